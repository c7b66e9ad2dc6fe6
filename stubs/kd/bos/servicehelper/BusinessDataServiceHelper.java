// Stand-in for the host platform: loads a stored row from DataStore.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    /**
     * @return the stored row of that entity with that id, or null
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        for (DynamicObject row : DataStore.rows(entity)) {
            if (String.valueOf(row.get("id")).equals(String.valueOf(pk))) {
                return row;
            }
        }
        return null;
    }
}
