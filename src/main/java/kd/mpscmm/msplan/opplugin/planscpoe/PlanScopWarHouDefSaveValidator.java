/*
 * Checks a batch of plan-scope default warehouse records on save and adds errors to records that
 * break its rules. It queries the stored rows of the batch's creating organizations and turns each
 * batch record into a row of master ids, so records of one batch are also checked against each
 * other. checkout compares each record with those rows. The plan scope must belong to the creating
 * org. A warehouse may map to only one plan scope per key. Only one row per key may carry the
 * inbound-warehouse flag. Rows of one org and effect type must share one supply strategy. It also
 * fills invorg from the strategy's storage orgs.
 */
package kd.mpscmm.msplan.opplugin.planscpoe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 库存供应策略与计划范围默认仓库约束保存校验器
 */
public class PlanScopWarHouDefSaveValidator extends AbstractValidator {

    public static final String SAVE = "save";

    private static final String EFFECTUATE_TYPE = "effectuate_type";

    private static final String CREATEORG = "createorg";

    private static final String INV_SUPPLY_STRATEGY = "inv_supply_strategy";

    private static final String PLANSCOPE = "planscope";

    private static final String WAREHOUSE = "warehouse";

    private static final String IS_ININV_WHS = "is_ininv_whs";

    @Override
    public void validate() {

        // Only the "save" operation runs any checks; every other operation passes unchecked.
        String operate = getOperateKey();

        if(SAVE.equals(operate)){

            ExtendedDataEntity[] objs = getDataEntities();

            // These names feed the IN filter of the stored-row query; a repeated org name only
            // repeats a value in the list.
            List<String> createOrgNames = new ArrayList<>(objs.length);

            // Each record of the batch as a row shaped like the stored ones (master ids), so that the
            // records of one batch are also checked against each other.
            Map<ExtendedDataEntity, DynamicObject> batchRows = new LinkedHashMap<>();

            for(ExtendedDataEntity obj : objs){

                // Precondition: createorg is filled on every record, since its name is read
                // directly.
                DynamicObject createOrgValue = (DynamicObject)obj.getDataEntity().get(CREATEORG);
                String createOrgName = createOrgValue.getString("name");
                createOrgNames.add(createOrgName);

                // Batch rows hold master ids, not the referenced objects, so checkout can read
                // them with getLong exactly as it reads stored rows.
                DynamicObject batchRow = new DynamicObject();
                for(String name : new String[]{CREATEORG, INV_SUPPLY_STRATEGY, PLANSCOPE, WAREHOUSE}){
                    DynamicObject value = (DynamicObject) obj.getDataEntity().get(name);
                    batchRow.set(name, value == null ? null : value.get("masterid"));
                }
                batchRow.set(EFFECTUATE_TYPE, obj.getDataEntity().get(EFFECTUATE_TYPE));
                batchRow.set(IS_ININV_WHS, obj.getDataEntity().get(IS_ININV_WHS));
                batchRows.put(obj, batchRow);
            }

            // These rows are shared by every entity in the batch and are compared by id and master
            // ids in checkout, together with the rows of the batch's other records.
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("msplan_planscope_whs",
                    "inv_supply_strategy,createorg,effectuate_type,planscope,warehouse,is_ininv_whs,id",
                    new QFilter[] {
                            new QFilter("createorg.name", QCP.in, createOrgNames)});

            for(ExtendedDataEntity obj : objs){

                // A fresh collection per record holds the stored rows plus every other batch row
                // but never its own, so a new record with id 0 cannot conflict with itself.
                DynamicObjectCollection rows = new DynamicObjectCollection();
                rows.addAll(dynamicObjectCollection);
                batchRows.forEach((other, batchRow) -> {
                    if(other != obj){
                        rows.add(batchRow);
                    }
                });
                checkout(rows,obj);
            }
        }
    }

    /**
     * The warehouse loop and the final loop each stop at their first conflict, so each of their
     * rules reports at most once per record.
     */
    private void checkout(DynamicObjectCollection dynamicObjectCollection,ExtendedDataEntity obj){

        DynamicObject createOrgValue = (DynamicObject) obj.getDataEntity().get(CREATEORG);
        // Create org, supply strategy and plan scope must all be filled, because their master ids
        // are parsed without a null check; only the warehouse may be empty.
        Long importCreateorg = Long.valueOf(createOrgValue.getString("masterid"));
        DynamicObject invValue = (DynamicObject) obj.getDataEntity().get(INV_SUPPLY_STRATEGY);
        Long importInvSupplyStrategy = Long.valueOf(invValue.getString("masterid"));
        DynamicObject planScopeValue = (DynamicObject) obj.getDataEntity().get(PLANSCOPE);
        Long importPlanScope = Long.valueOf(planScopeValue.getString("masterid"));
        String importEffectuateType = obj.getDataEntity().getString(EFFECTUATE_TYPE);
        Boolean importIsIninvWhs = (Boolean)obj.getDataEntity().get(IS_ININV_WHS);
        DynamicObject wareHouseValue  = (DynamicObject) obj.getDataEntity().get(WAREHOUSE);
        // Stored rows with this same non-zero id are the record's own saved copy and are skipped
        // below.
        long importId = (long) obj.getDataEntity().get("id");

        // A plan scope master id of 0 skips this check.
        if(importPlanScope != 0L){
            QFilter qFilter1 = new QFilter("createorg", QCP.equals,importCreateorg);
            QFilter qFilter2  = new QFilter("enable", QCP.equals,"1");
            QFilter qFilter3  = new QFilter("status", QCP.equals,"C");

            // Plan scopes of the creating org with enable "1" and status "C"; the record's plan
            // scope must be among their ids.
            DynamicObjectCollection planScopeRows = QueryServiceHelper.query("msplan_planscope", "id", new QFilter[]{qFilter1.and(qFilter2).and(qFilter3)});

            List<Long> planScopeIds = new ArrayList<>();

            for (DynamicObject dynamicObject : planScopeRows) {
                planScopeIds.add(dynamicObject.getLong("id"));
            }

            if(!planScopeIds.contains(importPlanScope)){

                String message = ResManager.loadKDString("“计划范围”应选择“创建组织”下已审核、可用的计划范围。",
                        "PlanScopWarHouDefSaveValidator_5",
                        "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
            }
        }

        // The warehouse rule and the invorg filling run only when a warehouse is set.
        if(wareHouseValue != null){

            Long importWareHouse = Long.valueOf(wareHouseValue.getString("masterid"));

            for(DynamicObject dynamicObject:dynamicObjectCollection){

                long originalId = dynamicObject.getLong("id");
                Long originalCreateorg = dynamicObject.getLong(CREATEORG);
                String originalEffectuateType = dynamicObject.getString(EFFECTUATE_TYPE);
                Long originalInvSupplyStrategy = dynamicObject.getLong(INV_SUPPLY_STRATEGY);
                Long originalPlanScope = dynamicObject.getLong(PLANSCOPE);
                Long originalWareHouse = dynamicObject.getLong(WAREHOUSE);

                // Example: editing stored row 42 skips row 42 itself, while a new record with id 0
                // is compared with every row.
                if(!(originalId == importId && importId != 0)){

                    // Example: two rows with the same org, effect type, strategy and warehouse W
                    // fail if one uses plan scope P1 and the other P2, but pass here if both use
                    // P1.
                    if(Objects.equals(importCreateorg, originalCreateorg) && Objects.equals(importEffectuateType, originalEffectuateType)
                            && Objects.equals(importInvSupplyStrategy, originalInvSupplyStrategy)
                            && Objects.equals(importWareHouse, originalWareHouse) && !Objects.equals(importPlanScope, originalPlanScope)){

                        String message = ResManager.loadKDString("“创建组织”+“库存供应策略”+“计划范围”+“仓库”+“生效类型”相同时，一个“仓库”只能存在一个“计划范围”。",
                                "PlanScopWarHouDefSaveValidator_3",
                                "mpscmm-msplan-opplugin");
                        this.addErrorMessage(obj, message);
                        break;
                    }
                }
            }

            QFilter qFilter = new QFilter("warehouse", QCP.equals,importWareHouse);
            QFilter qFilter1  = new QFilter("startstatus", QCP.equals,"B");
            QFilter qFilter2  = new QFilter("initstatus", QCP.equals,"B");

            // Orgs where this warehouse has startstatus and initstatus equal to "B".
            DynamicObjectCollection orgValue = QueryServiceHelper.query("im_warehousesetup", "org", new QFilter[]{qFilter.and(qFilter1).and(qFilter2)});

            List<Long> orgList = new ArrayList<>();

            if(orgValue != null){

                for (DynamicObject dynamicObject:orgValue){
                    orgList.add(dynamicObject.getLong("org"));
                }

                //获取“库存供应策略”中“存货组织”字段，根据获取到的值给当前单据“invorg”赋值
                DynamicObjectCollection storageorg = QueryServiceHelper.query("mrp_stocksupply_policy", "entryentity.storageorg",
                        new QFilter[]{new QFilter("id", QCP.equals, importInvSupplyStrategy)});

                if(storageorg != null){

                    for(DynamicObject dynamicObject:storageorg){

                        long storageOrg = dynamicObject.getLong("entryentity.storageorg");

                        // If several storage orgs of the strategy match, each match overwrites
                        // invorg, so the last one returned by the query is kept.
                        if(orgList.contains(storageOrg)){
                            obj.setValue("invorg", storageOrg);
                        }
                    }
                }
            }
        }

        // These rules apply to every record, with or without a warehouse.
        for(DynamicObject dynamicObject:dynamicObjectCollection){

            long originalId = dynamicObject.getLong("id");
            Long originalCreateorg = dynamicObject.getLong(CREATEORG);
            Long originalInvSupplyStrategy = dynamicObject.getLong(INV_SUPPLY_STRATEGY);
            Long originalPlanScope = dynamicObject.getLong(PLANSCOPE);
            String originalEffectuateType = dynamicObject.getString(EFFECTUATE_TYPE);
            Long originalWareHouse = dynamicObject.getLong(WAREHOUSE);
            Boolean originalIsIninvWhs = dynamicObject.getBoolean(IS_ININV_WHS);

            if(originalId == importId && importId != 0){
                continue;
            }


            // importIsIninvWhs is unboxed here, so the flag must not be null. Two rows with the
            // same org, effect type, plan scope and strategy that are both flagged fail. Because
            // the loop breaks on the first hit, the strategy rule below is then not tried for
            // later rows.
            if(Objects.equals(importCreateorg, originalCreateorg) && Objects.equals(importEffectuateType, originalEffectuateType)
                    && Objects.equals(importPlanScope, originalPlanScope)
                    && Objects.equals(importInvSupplyStrategy,originalInvSupplyStrategy) && importIsIninvWhs &&  originalIsIninvWhs){

                String message = ResManager.loadKDString("“创建组织”+“库存供应策略”+“计划范围”+“生效类型”相同时，多条数据中只能勾选一个“是否入库仓库”。",
                        "PlanScopWarHouDefSaveValidator_1",
                        "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
                break;
            }

            // Any row of the same org and effect type with another strategy fails, whatever its
            // plan scope or warehouse. For example, strategies S1 and S2 cannot both be used under
            // one org and effect type.
            if(Objects.equals(importCreateorg, originalCreateorg) && Objects.equals(importEffectuateType, originalEffectuateType)
                    && !Objects.equals(importInvSupplyStrategy, originalInvSupplyStrategy)){

                String message = ResManager.loadKDString("“创建组织”+“生效类型”相同时，这一组数据应使用同一个“库存供应策略”。",
                        "PlanScopWarHouDefSaveValidator_0",
                        "mpscmm-msplan-opplugin");
                this.addErrorMessage(obj, message);
                break;
            }
        }
    }
}
