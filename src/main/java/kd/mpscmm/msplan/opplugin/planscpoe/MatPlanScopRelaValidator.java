/*
 * Validates the material-to-plan-scope relation bill when it is saved, and clears some of its
 * entry fields. validate does nothing unless the operation key is "save". For each bill it first
 * runs saveCheck, which checks that an enabled, audited material plan exists for the create org
 * and material and copies that plan's materialattr onto the bill header. It then runs
 * entitySaveCheck on every row of the entrymatplanscop entry, whose materialattr rules read that
 * header value, so the two must run in this order. Each broken rule adds an error message to the
 * bill and checking goes on; row fields are cleared in place where the rules require.
 */
package kd.mpscmm.msplan.opplugin.planscpoe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @Description 物料与计划范围关系表校验插件
 * @className MatPlanScopRelaValidator
 */
public class MatPlanScopRelaValidator extends AbstractValidator {

    /**
     * Operation key compared with getOperateKey(); any other operation passes through validate
     * with no checks and no field changes.
     */
    public static final String SAVE = "save";

    @Override
    public void validate() {
        String operate = this.getOperateKey();
        if (SAVE.equals(operate)) {
            ExtendedDataEntity[] objs = this.getDataEntities();
            // Each bill is handled on its own and errors are attached to the ExtendedDataEntity
            // being checked, so one failing bill does not stop the checks on the others.
            for (ExtendedDataEntity obj : objs) {
                // 物料计划信息是否存在检验
                this.saveCheck(obj);
                //获取单据数据
                DynamicObject entryData = obj.getDataEntity();
                //获取分录数据
                DynamicObjectCollection entrymatplanscop = entryData.getDynamicObjectCollection("entrymatplanscop");
                // Rows run after saveCheck so their materialattr rules see the attribute just
                // copied from the material plan; an empty entry collection runs no row checks.
                for (DynamicObject dynamicObject : entrymatplanscop) {
                    this.entitySaveCheck(dynamicObject, obj);
                }
            }
        }
    }

    // 实体校验
    private void entitySaveCheck(DynamicObject dynamicObject, ExtendedDataEntity obj) {
        // The plan type and the three quantities are read as raw values; a null quantity skips
        // every comparison that uses it, so only values that are present are checked.
        String planTypeValue = (String) dynamicObject.get("plantype");
        BigDecimal reorderValue = (BigDecimal) dynamicObject.get("reorder");
        BigDecimal maxValue = (BigDecimal) dynamicObject.get("max");
        BigDecimal minValue = (BigDecimal) dynamicObject.get("min");
        //计划方式选'最大最小库存'时，'最大库存'必须大于0，'最小库存'必须大于0， '再订货点'不可编辑
        if ("B".equalsIgnoreCase(planTypeValue)) {
            // '最大库存'必须大于0
            if (maxValue != null && maxValue.compareTo(BigDecimal.ZERO) <= 0) {
                // Example for type B: max 0 adds this message; max 100, min 20 and reorder 0 pass
                // all four type-B rules, while min 100 with max 100 fails only the min-below-max
                // rule.
                String maxError = ResManager.loadKDString("当“计划方式”=“最大最小库存”时，“最大库存”必须大于0。", "MatPlanScopRelaValidator_3", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, maxError);
            }
            // '最小库存'必须大于0
            if (minValue != null && minValue.compareTo(BigDecimal.ZERO) <= 0) {
                String minError = ResManager.loadKDString("当“计划方式”=“最大最小库存”时，“最小库存”必须大于0。", "MatPlanScopRelaValidator_4", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, minError);
            }

            // '最小库存'必须小于'最大库存'
            if (minValue != null && maxValue != null && minValue.compareTo(maxValue) >= 0) {
                String message = ResManager.loadKDString("当“计划方式”=“最大最小库存”时，必须使“最小库存” < “最大库存”。", "MatPlanScopRelaValidator_5", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
            //'再订货点'不可编辑
            if (reorderValue != null && reorderValue.compareTo(BigDecimal.ZERO) != 0) {
                // Under type B any non-zero reorder point, positive or negative, is rejected; zero
                // or null passes.
                String message = ResManager.loadKDString("当“计划方式”=“最大最小库存”时，“再订货点”不可编辑。", "MatPlanScopRelaValidator_6", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }

        //计划方式选择‘再订货点’时，‘再订货点’必须大于0，‘最大库存’，‘最小库存’必须=0
        if ("A".equalsIgnoreCase(planTypeValue)) {
            //'再订货点'大于0
            if (reorderValue != null && reorderValue.compareTo(BigDecimal.ZERO) <= 0) {
                // Example for type A: reorder 5 with max and min both 0 passes; reorder 0 or a
                // negative value adds this error.
                String reorderError = ResManager.loadKDString("当“计划方式”=“再订货点”时，“再订货点”必须大于0。", "MatPlanScopRelaValidator_1", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, reorderError);
            }
            //'最大库存'=0，'最小库存' = 0
            if ((maxValue != null && maxValue.compareTo(BigDecimal.ZERO) != 0) || (minValue != null && minValue.compareTo(BigDecimal.ZERO) != 0)) {
                // One message covers both quantities: max 10 with min 0, or max 0 with min 3, each
                // add this error once.
                String message = ResManager.loadKDString("当“计划方式”=“再订货点”时，“最大库存”、 “最小库存”不可编辑。", "MatPlanScopRelaValidator_7", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }
        // '计划范围'为业务组织类型时不允许引入数据
        long planscope = dynamicObject.getLong("planscope.id");
        // 0 means no plan scope is chosen.
        if (planscope != 0) {
            // 获取到类型
            DynamicObject type = QueryServiceHelper.queryOne("msplan_planscope", "type", new QFilter[]{new QFilter("id", "=", planscope)});
            // A 类型代表业务组织类型，不能引入
            if ("A".equals(type.getString("type"))) {
                // A plan scope whose type code is A rejects the row whatever its other values are;
                // a row with plan scope id 0 skips the lookup.
                String message = ResManager.loadKDString("“计划范围”的类型为“业务组织”时不允许引入数据。", "MatPlanScopRelaValidator_8", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }
        // 检查计划员是否能正常保存
        long operatorId = dynamicObject.getLong("operator.id");
        // The operator must be among the operator ids of enabled demand groups whose business area
        // is MRP and which the create org may use under the base-data filter; a row without an
        // operator skips this query.
        if (operatorId != 0L) {
            //获取当前创建组织下的业务领域是MRP的所有计划员
            List<Long> operatorList = new ArrayList<>();
            //获取单据数据
            DynamicObject data = obj.getDataEntity();
            //获取创建组织value
            long createorg = data.getLong("createorg.id");
            QFilter qFilterOrg = BaseDataServiceHelper.getBaseDataFilter("mpdm_demandgroup", createorg);
            //过滤生效、业务领域为MRP
            DynamicObjectCollection value = QueryServiceHelper.query("mpdm_demandgroup", "entryentity.operator.id",
                    new QFilter[]{new QFilter("entryentity.businessarea", "=", "MRP").and("enable", "=", "1").and(qFilterOrg)});
            for (DynamicObject operator : value) {
                // The id is read as a string and parsed to long so the list holds Long values,
                // which contains can match against the getLong value below.
                operatorList.add(Long.parseLong(operator.getString("entryentity.operator.id")));
            }
            //判断当前计划员是否集合中
            boolean isOperatorIn = operatorList.contains(dynamicObject.getLong("operator.id"));
            //无法保存提示信息
            if (!isOperatorIn) {
                String message = ResManager.loadKDString("“计划员”数据不存在，请检查：1、“计划员”对应的“计划业务组”是否“已审核”且“可用”。2、当前“创建组织”有“计划员”的控制策略权限 3、“计划员”对应的“计划业务组”的“业务领域”为“MRP”。", "MatPlanScopRelaValidator_9", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }

        // 物料属性为10050或10020时，清空是否内协及内协类型
        DynamicObject data = obj.getDataEntity();
        // 获取单据的物料属性
        long materialattr = data.getLong("materialattr");
        // materialattr here is the value saveCheck copied. For 10050 and 10020 the assist flag and
        // type are cleared before the is_inter_assist rule further down, so that rule then finds
        // the flag off and reports nothing.
        if (10050L == materialattr || 10020L == materialattr) {
            dynamicObject.set("is_inter_assist", false);
            dynamicObject.set("inter_assist_type", null);

        }

        // “内协类型”字段规则处理
        if (10040L == materialattr) {
            // 获取“内协类型”的id
            long interAssistType = dynamicObject.getLong("inter_assist_type.id");
            // For materialattr 10040 a chosen assist type must have type code B; a row with no
            // assist type passes.
            if (interAssistType != 0L) {
                // 物料属性为外购件时，“内协类型”只能选择'本组织生产, 受托组织供货'
                DynamicObject assisttype = QueryServiceHelper.queryOne("mpdm_inter_collabortype", "type", new QFilter[]{new QFilter("id", "=", interAssistType)});
                if (!"B".equals(assisttype.getString("type"))) {
                    String message = ResManager.loadKDString("“物料属性”为“外购件”时，“内协类型”只能选择“本组织生产，受托组织供货”。", "MatPlanScopRelaValidator_11", "mpscmm-msplan-opplugin");
                    this.addErrorMessage(obj, message);
                }
            }
        }
        // “内协类型”字段规则处理
        if (10030L == materialattr) {
            // 获取“内协类型”的id
            long interAssistType = dynamicObject.getLong("inter_assist_type.id");
            // 获取单据创建组织
            long createorg = data.getLong("createorg.id");
            // 已选择内协类型时
            if (interAssistType != 0L) {
                // For materialattr 10030 the chosen assist type must be one of the bill's create
                // org that is audited (status C) and enabled.
                QFilter qFilter1 = new QFilter("createorg", "=", createorg);
                QFilter qFilter2 = new QFilter("status", "=", "C");
                QFilter qFilter3 = new QFilter("enable", "=", "1");
                DynamicObjectCollection value = QueryServiceHelper.query("mpdm_inter_collabortype", "id", new QFilter[]{qFilter1.and(qFilter2).and(qFilter3)});
                List<Long> valueList = new ArrayList<>();
                for (DynamicObject val : value) {
                    valueList.add(val.getLong("id"));
                }
                // 不包含就提示
                if (!valueList.contains(interAssistType)) {
                    String message = ResManager.loadKDString("“内协类型”应选择“创建组织”下“已审核”、“可用”的数据。", "MatPlanScopRelaValidator_18", "mpscmm-msplan-opplugin");
                    this.addErrorMessage(obj, message);
                }
            }
        }

        // “是否内协”字段勾选时，“内协类型”字段必录；“是否内协”字段不勾选时，“内协类型”字段必须为空
        // 获取“是否内协”字段值
        boolean isInterAssist = dynamicObject.getBoolean("is_inter_assist");
        // When the flag is off, the type is cleared instead of reported, so an unflagged row does
        // not keep an assist type.
        if (isInterAssist) {
            if (dynamicObject.getLong("inter_assist_type.id") == 0L) {
                String message = ResManager.loadKDString("“是否内协”打开时，“内协类型”必录。", "MatPlanScopRelaValidator_10", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        } else {
            // 设置“内协类型”字段为空
            dynamicObject.set("inter_assist_type", null);
        }

        // 当“供货组织”为空时“供货仓库，供货仓位”也为空
        long supplierOrg = dynamicObject.getLong("supplier_org.id");
        // The clearing forms a chain: with no supply org, both supply warehouse and supply
        // location are cleared, and supplierWarehouse is read only after this step, so it reflects
        // the clearing.
        if (supplierOrg == 0L) {
            dynamicObject.set("supplier_warehouse", null);
            dynamicObject.set("supplier_shipping", null);
        }
        // 当‘供货仓库’为空时，供货仓位也为空
        long supplierWarehouse = dynamicObject.getLong("supplier_warehouse.id");
        // The location is cleared whenever the supply warehouse is empty, including the case
        // reached through the supply-org clearing above.
        if (supplierWarehouse == 0L) {
            dynamicObject.set("supplier_shipping", null);
        }

        // 当‘入库仓库’为空时,入库仓位为空
        long inStorageWarehouse = dynamicObject.getLong("in_storage_warehouse.id");
        // in_storage_shipping is read further down, after this clearing, so the in-storage
        // location rule reflects it.
        if (inStorageWarehouse == 0L) {
            dynamicObject.set("in_storage_shipping", null);
        }

        //入库仓库必填数据为‘计划范围仓库定义’中仓库
        if (inStorageWarehouse != 0L) {
            //获取计划范围 非空id
            long planScope = dynamicObject.getLong("planscope.id");
            //获取单据创建组织
            long createOrg = data.getLong("createorg.id");
            //查询计划范围仓库定义中当前创建组织为该计划范围维护的仓库
            DynamicObjectCollection value = QueryServiceHelper.query("msplan_planscope_whs","warehouse.id", new QFilter[]{
                    new QFilter("createorg", "=", createOrg).and("planscope","=",planScope)});
            // The in-storage warehouse must be listed in the plan scope warehouse definition for
            // this create org and the row's plan scope; a row without a plan scope queries with
            // plan scope id 0.
            List<Long> msplanPlanscopeWhsList = new ArrayList<>();
            for (DynamicObject msplanPlanscopeWhs : value) {
                msplanPlanscopeWhsList.add(msplanPlanscopeWhs.getLong("warehouse.id"));
            }
            if(!msplanPlanscopeWhsList.contains(inStorageWarehouse)){
                String message = ResManager.loadKDString("“入库仓库”中，请选择“计划范围仓库定义”中当前“创建组织”已维护的仓库数据。", "MatPlanScopRelaValidator_12", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }else {
                // 获取仓库下的组织
                QFilter qFilter = new QFilter("warehouse", "=", inStorageWarehouse).and("createorg", "=", createOrg).and("planscope", "=", planScope);
                // The inventory org is taken from the row of this create org and plan scope that
                // maintains the warehouse.
                DynamicObject invorg = QueryServiceHelper.queryOne("msplan_planscope_whs", "invorg", new QFilter[]{qFilter});
                // On a match, the inventory org of that definition row is loaded from cache and
                // written both as the in_storage_org reference and as the raw in_storage_org_id,
                // overwriting what the row held.
                long invorgId = invorg.getLong("invorg");
                // 构建组织对象
                DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(invorgId, "bos_org");
                // 设置入库组织字段
                dynamicObject.set("in_storage_org",org);
                // 设置入库组织id字段
                dynamicObject.set("in_storage_org_id",invorgId);
            }
        }

        //供货仓库必填数据为“仓库设置”中“库存组织”=供货组织，“初始化状态”为已初始化，“启用”状态为已使用，“仓库”为可用的仓库数据
        if (supplierWarehouse != 0L) {
            //initstatus已初始化 startstatus已启用
            QFilter qFilter1  = new  QFilter("initstatus", "=", "B");
            // The supply warehouse must appear in a warehouse setup row of the supply org that is
            // initialised (initstatus B), started (startstatus B) and enabled, with all four
            // filters joined by and.
            QFilter qFilter2 = new  QFilter("startstatus", "=", "B");
            QFilter qFilter3 = new  QFilter("enable", "=","1");
            //等于供货组织
            QFilter qFilter4 = new  QFilter("org","=",supplierOrg);
            //实体im_warehousesetup 仓库设置
            DynamicObjectCollection warehouse = QueryServiceHelper.query("im_warehousesetup", "warehouse.id", new QFilter[] {
                    qFilter1.and(qFilter2).and(qFilter3).and(qFilter4)});
            List<Long> imWareHouseSetupList = new ArrayList<>();
            for (DynamicObject imWarehousesetup : warehouse) {
                imWareHouseSetupList.add(imWarehousesetup.getLong("warehouse.id"));
            }
            if(!imWareHouseSetupList.contains(supplierWarehouse)){
                String message = ResManager.loadKDString("“供货仓库”中，请选择“仓库设置”中当前“库存组织”已初始化、已启用、可用的仓库数据。", "MatPlanScopRelaValidator_13", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }


        //入库仓位根据入库仓库字段过滤，从bd_warehouse仓库实体的仓位字段集合id找。
        long inStorageShipping = dynamicObject.getLong("in_storage_shipping.id");
        if (inStorageShipping != 0L) {
            // Locations come from the entry of the in-storage warehouse record, one result row per
            // location, so a warehouse with no locations gives an empty list and any chosen
            // location fails.
            QFilter qFilter  = new  QFilter("id", "=", inStorageWarehouse);

            DynamicObjectCollection location = QueryServiceHelper.query("bd_warehouse", "entryentity.location", new QFilter[] {
                    qFilter });
            List<Long> bdWarehouseList = new ArrayList<>();
            for (DynamicObject bdWarehouse : location) {
                bdWarehouseList.add(bdWarehouse.getLong("entryentity.location"));
            }
            if(!bdWarehouseList.contains(inStorageShipping)){
                String message = ResManager.loadKDString("“入库仓位”中，请选择当前“入库仓库”下的“入库仓位”。", "MatPlanScopRelaValidator_14", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }

        //供货仓位根据供货仓库过滤，从bd_warehouse仓库实体的仓位字段集合id找
        long supplierShipping = dynamicObject.getLong("supplier_shipping.id");
        if (supplierShipping != 0L) {
            // The supply side uses the same check, with the supply warehouse id read after the
            // clearing steps.
            QFilter supplierShippingFilter  = new  QFilter("id","=",supplierWarehouse);

            DynamicObjectCollection supplierShippingLocation = QueryServiceHelper.query("bd_warehouse", "entryentity.location", new QFilter[] {
                    supplierShippingFilter });
            List<Long> warehouseList = new ArrayList<>();
            for (DynamicObject bdWarehouse : supplierShippingLocation) {
                warehouseList.add(bdWarehouse.getLong("entryentity.location"));
            }
            if(!warehouseList.contains(supplierShipping)){
                String message = ResManager.loadKDString("“供货仓位”中，请选择当前“供货仓库”下的“供货仓位”。", "MatPlanScopRelaValidator_15", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }

        //'供货组织'中，需验证其存在于生产委托库存供应中的'受托方'和'创建组织'本身
        //供货组织职能类型应为库存组织，供货组织为创建组织或其关联的库存组织
        if (supplierOrg != 0L) {
            // 供货组织须为库存组织
           boolean supplierOrgExists = QueryServiceHelper.exists("bos_org",
                    new QFilter[]{new QFilter("fisinventory", "=", true).and("id", "=", supplierOrg)});

            // A supply org that is not an inventory org ends the row check here; this is the last
            // rule, so only the org-relation test below is skipped.
            if(!supplierOrgExists){
                String message = ResManager.loadKDString("请确认所选“供货组织”职能类型应为库存组织。", "MatPlanScopRelaValidator_17", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
                return;
            }

            // 当前创建组织
            long createOrg = data.getLong("createorg.id");
            // Related orgs come from the org service, starting at the create org, from view type
            // 04 to view type 05 in the toorg direction; the returned data list holds maps whose
            // orgId names each related org.
            OrgRelationParam param = new OrgRelationParam();
            // 创建组织id
            param.setOrgId(createOrg);
            // 起始视图类型
            param.setFromViewType("04");
            // 目标视图类型
            param.setToViewType("05");
            // 查询方向
            param.setDirectViewType("toorg");
            // 查询关联的组织
            Map<String, Object> map =OrgUnitServiceHelper.getOrgRelation(param);
            // 获取具体关联组织情况
            List<Map<String, Object>> orgRelations = (List)map.get("data");
            // 创建存储结果的集合
            List<Long> orgList = new ArrayList<>(orgRelations.size());
            // 遍历map数据放入orgList中
            for (Map<String, Object> orgRelation : orgRelations) {
                // Each orgId is cast to Long so that contains can match the boxed supply org id.
                orgList.add((Long)orgRelation.get("orgId"));
            }
            // 集合中非空
            if( orgList.size() != 0){
                // 判断创建组织是否为库存组织
                boolean orgExists = QueryServiceHelper.exists("bos_org",
                        new QFilter[]{new QFilter("fisinventory", "=", true).and("id", "=", createOrg)});
                // 创建组织是库存
                if(orgExists){
                    // 将创建组织加入
                    orgList.add(createOrg);
                    // When relations were found, the supply org must be one of them, or the create
                    // org itself if the create org is an inventory org; when none are returned,
                    // the supply org is not checked against any list.
                    if(! orgList.contains(supplierOrg)){
                        String message = ResManager.loadKDString("“供货组织”不存在于生产委托库存供应中的“受托方”和“创建组织”本身。", "MatPlanScopRelaValidator_16", "mpscmm-msplan-opplugin");
                        this.addErrorMessage(obj, message);
                    }
                }else {
                    // 创建组织不为库存
                    if(! orgList.contains(supplierOrg)){
                        // A create org that is not an inventory org is not added, so choosing it
                        // as supply org fails here unless it is also among the related orgs.
                        String message = ResManager.loadKDString("“供货组织”不存在于生产委托库存供应中的“受托方”和“创建组织”本身。", "MatPlanScopRelaValidator_16", "mpscmm-msplan-opplugin");
                        this.addErrorMessage(obj, message);
                    }
                }
            }

        }
    }

    // 物料计划信息是否存在检验
    private void saveCheck(ExtendedDataEntity obj) {
        // 获取单据数据
        DynamicObject data = obj.getDataEntity();
        // 创建组织
        DynamicObject createOrgValue = data.getDynamicObject("createorg");
        // 物料
        DynamicObject materialValue = data.getDynamicObject("material");
        // 过滤是生效、已审核的数据
        QFilter qFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        // Both create org and material must be set; otherwise neither the existence check nor the
        // attribute copy runs, and the header materialattr keeps its earlier value.
        if (createOrgValue != null && materialValue != null) {
            long createOrgId = createOrgValue.getLong("id");
            // 在当前创建组织下的id
            QFilter qFilterOrg = new QFilter("createorg", "=", createOrgId);
            long materialId = materialValue.getLong("id");
            // 在物料id上
            QFilter qFilterMaterial = new QFilter("masterid", "=", materialId);
            // The plan is matched on masterid with the chosen material's id and must be enabled
            // and audited (status C) under the create org; an error is added but the attribute
            // copy below still runs.
            if (!QueryServiceHelper.exists("mpdm_materialplan", new QFilter[]{qFilter, qFilterOrg, qFilterMaterial})) {
                String message = ResManager.loadKDString("“创建组织”下未维护“已审核”、“可用”的“物料计划信息”，不允许新增“物料与计划范围关系表”。", "MatPlanScopRelaValidator_0", "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
            // The attribute comes from the create org's material plan row, matched on masterid and
            // org, without the enable and status filters used in the existence check.
            DynamicObject materialattr = QueryServiceHelper.queryOne("mpdm_materialplan", "materialattr", new QFilter[]{new QFilter("masterid", "=", materialId), qFilterOrg});
            // 物料计划信息不存在时不设置物料属性
            if (materialattr != null) {
                // 获取到物料属性
                String materialattrId = materialattr.getString("materialattr");
                // The attribute is written to the header before any row is checked, and the row
                // rules keyed on 10020, 10030, 10040 and 10050 depend on it.
                data.set("materialattr",materialattrId);
            }
        }
    }
}
