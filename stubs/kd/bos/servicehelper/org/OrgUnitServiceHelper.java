// Stand-in for the host platform: org relations, read from the rows of RELATION_ENTITY in DataStore
// (fromorg, fromviewtype, toorg, toviewtype).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    public static final String RELATION_ENTITY = "bos_org_relation";

    /**
     * @return "data": a list of maps with "orgId", the orgs related to the param's org from its from-view
     * type to its to-view type; direction "fromorg" reads the relations the other way round
     */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        boolean toOrg = !"fromorg".equals(param.getDirectViewType());
        String self = toOrg ? "fromorg" : "toorg";
        String other = toOrg ? "toorg" : "fromorg";
        QFilter filter = new QFilter(self, QCP.equals, param.getOrgId())
                .and("fromviewtype", QCP.equals, param.getFromViewType())
                .and("toviewtype", QCP.equals, param.getToViewType());
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject relation : QueryServiceHelper.query(RELATION_ENTITY, other, new QFilter[]{filter})) {
            data.add(Map.of("orgId", relation.getLong(other)));
        }
        return Map.of("data", data);
    }
}
