/*
 * Checks the material plan scope relation validator against the rows storeRows stores before each
 * test. Tests edit those rows in place to steer single checks. Each test saves a bill around a
 * scopeEntry row, which passes, with one or two fields replaced through entry. Besides the
 * expected messages, the tests read back what save writes onto the bill and its rows, such as the
 * material attribute, the in-storage org and cleared fields.
 */
package kd.mpscmm.msplan.opplugin.planscpoe;

import static kd.mpscmm.msplan.example.PlanPluginsExample.materialPlanScope;
import static kd.mpscmm.msplan.example.PlanPluginsExample.ref;
import static kd.mpscmm.msplan.example.PlanPluginsExample.row;
import static kd.mpscmm.msplan.example.PlanPluginsExample.scopeEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.mpscmm.msplan.example.PlanPluginsExample;

class MatPlanScopRelaValidatorTest {

    private static final String NO_PLAN_INFO = "“创建组织”下未维护“已审核”、“可用”的“物料计划信息”，不允许新增“物料与计划范围关系表”。";
    private static final String OPERATOR = "“计划员”数据不存在，请检查：1、“计划员”对应的“计划业务组”是否“已审核”且“可用”。2、当前“创建组织”有“计划员”的控制策略权限 3、“计划员”对应的“计划业务组”的“业务领域”为“MRP”。";
    private static final String SUPPLIER_ORG = "“供货组织”不存在于生产委托库存供应中的“受托方”和“创建组织”本身。";

    @BeforeEach
    void store() {
        // Rebuilding the store before each test undoes the in-place edits of the test before.
        PlanPluginsExample.storeRows();
    }

    private static List<String> save(DynamicObject entry) {
        return run("save", materialPlanScope(entry));
    }

    private static List<String> run(String operateKey, DynamicObject bill) {
        return PlanPluginsExample.validate(new MatPlanScopRelaValidator(), operateKey, bill).get(0);
    }

    private static DynamicObject entry(Object... namesAndValues) {
        // Starts from a new passing entry each time, so only the named fields differ.
        return PlanPluginsExample.set(scopeEntry(), namesAndValues);
    }

    @Test
    void saveChecksPlanInfoAndFillsEntryRows() {
        DynamicObject entry = scopeEntry();
        // Row 2 is a reorder-point row that names a supplier warehouse; it passes, and save clears
        // that field.
        DynamicObject bill = materialPlanScope(entry, row(0L, "plantype", "A", "reorder", BigDecimal.TEN, "supplier_warehouse", ref(32L, "WH32")));
        assertEquals(List.of(), run("save", bill));
        assertEquals("10030", bill.get("materialattr"));
        // Warehouse 31's setup row belongs to org B, so save copies org B and its id 200 onto the
        // row.
        assertEquals("Org B", entry.getString("in_storage_org.name"));
        assertEquals(200L, entry.get("in_storage_org_id"));
        assertNull(bill.getDynamicObjectCollection("entrymatplanscop").get(1).get("supplier_warehouse"));

        assertEquals(List.of(OPERATOR), save(entry("operator", ref(82L, "Operator 82"))));

        // Disabling plan info 61 makes save report the missing plan info message, while submit of
        // the same bill reports nothing.
        DataStore.rows("mpdm_materialplan").get(0).set("enable", "0");
        DynamicObject unplanned = materialPlanScope(scopeEntry());
        assertEquals(List.of(NO_PLAN_INFO), run("save", unplanned));
        assertEquals(List.of(), run("submit", unplanned));
    }

    @Test
    void planTypesAndPlanScopeType() {
        // Min 0 on a max-min row gives the min message and also the "reorder point not editable"
        // message, because reorder is set.
        assertEquals(List.of("当“计划方式”=“最大最小库存”时，“最小库存”必须大于0。", "当“计划方式”=“最大最小库存”时，“再订货点”不可编辑。"),
                save(entry("min", BigDecimal.ZERO, "reorder", BigDecimal.ONE)));
        // Lowercase "a" is taken as the reorder-point plan, as both expected messages show.
        assertEquals(List.of("当“计划方式”=“再订货点”时，“再订货点”必须大于0。", "当“计划方式”=“再订货点”时，“最大库存”、 “最小库存”不可编辑。"),
                save(entry("plantype", "a", "reorder", BigDecimal.ZERO)));
        // Scope 13 is stored with type A, which the message calls the business org type.
        assertEquals(List.of("“计划范围”的类型为“业务组织”时不允许引入数据。"), save(entry("planscope", ref(13L, "Scope 13"), "in_storage_warehouse", null)));
    }

    @Test
    void interAssistByMaterialAttribute() {
        // Kept to edit plan 61 later. The next row is inserted at index 0, ahead of plan 61, so a
        // lookup that ignored the create org would find attribute 10050 first.
        DynamicObject materialPlan = DataStore.rows("mpdm_materialplan").get(0);
        // The same material's plan info in another org does not give the attribute.
        DataStore.rows("mpdm_materialplan").add(0, row(62L, "masterid", 5001L, "createorg", ref(300L, "Org C"), "materialattr", "10050"));
        DynamicObject foreignType = row(93L, "createorg", ref(300L, "Org C"), "status", "C", "enable", "1", "type", "B");
        DataStore.rows("mpdm_inter_collabortype").add(foreignType);
        // Type 93 is audited and enabled but belongs to org C, not the bill's org A.
        assertEquals(List.of("“内协类型”应选择“创建组织”下“已审核”、“可用”的数据。"), save(entry("inter_assist_type", ref(93L, "Type 93"))));
        assertEquals(List.of("“是否内协”打开时，“内协类型”必录。"), save(entry("inter_assist_type", null)));

        // With purchased part code 10040, type 91 (type A) is rejected and type 92 (type B)
        // passes.
        materialPlan.set("materialattr", "10040");
        assertEquals(List.of("“物料属性”为“外购件”时，“内协类型”只能选择“本组织生产，受托组织供货”。"), save(entry()));
        assertEquals(List.of(), save(entry("inter_assist_type", ref(92L, "Type 92"))));

        // With attribute 10050, an empty type no longer fails; save turns is_inter_assist off
        // instead.
        materialPlan.set("materialattr", "10050");
        DynamicObject cleared = entry("inter_assist_type", null);
        assertEquals(List.of(), save(cleared));
        assertFalse(cleared.getBoolean("is_inter_assist"));
    }

    @Test
    void warehousesAndLocations() {
        // Location 321 belongs to warehouse 32, not the entry's warehouse 31, on both the
        // in-storage side and the supplier side.
        assertEquals(List.of("“入库仓位”中，请选择当前“入库仓库”下的“入库仓位”。", "“供货仓位”中，请选择当前“供货仓库”下的“供货仓位”。"),
                save(entry("in_storage_shipping", ref(321L, "Location 321"), "supplier_shipping", ref(321L, "Location 321"))));
        // Warehouse 31's setup row is no longer initialized, so the supplier side fails. Warehouse
        // 32 has no stored definition in org A, so the in-storage side fails too, and
        // in_storage_org stays null.
        DataStore.rows("im_warehousesetup").get(0).set("initstatus", "A");
        DynamicObject notSetUp = entry("in_storage_warehouse", ref(32L, "WH32"), "in_storage_shipping", null);
        assertEquals(List.of("“入库仓库”中，请选择“计划范围仓库定义”中当前“创建组织”已维护的仓库数据。",
                "“供货仓库”中，请选择“仓库设置”中当前“库存组织”已初始化、已启用、可用的仓库数据。"), save(notSetUp));
        assertNull(notSetUp.get("in_storage_org"));
    }

    @Test
    void supplierOrgMustBeARelatedInventoryOrg() {
        // Org C is an inventory org but is neither org A nor org A's related org; no supplier
        // warehouse is given.
        DynamicObject otherOrg = entry("supplier_org", ref(300L, "Org C"), "supplier_warehouse", null);
        assertEquals(List.of(SUPPLIER_ORG), save(otherOrg));
        // Once org A is an inventory org it may supply itself, while org C still fails.
        DataStore.rows("bos_org").get(0).set("fisinventory", true);
        assertEquals(List.of(), save(entry("supplier_org", ref(100L, "Org A"), "supplier_warehouse", null)));
        assertEquals(List.of(SUPPLIER_ORG), save(otherOrg));

        // With no org relations stored, org C is accepted.
        DataStore.rows(OrgUnitServiceHelper.RELATION_ENTITY).clear();
        assertEquals(List.of(), save(otherOrg));
    }
}
