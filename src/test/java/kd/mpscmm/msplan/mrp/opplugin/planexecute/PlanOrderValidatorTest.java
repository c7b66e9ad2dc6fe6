/*
 * Runs the plan order validator on one order at a time and compares its messages with exact lists,
 * so both the wording and the order are fixed. Each test starts from planOrder, which passes, and
 * breaks one or two fields. One test registers an extension for the must-input scene. The
 * AfterEach hook then registers the scene with no implementations, so later tests see the default
 * checks.
 */
package kd.mpscmm.msplan.mrp.opplugin.planexecute;

import static kd.mpscmm.msplan.example.PlanPluginsExample.date;
import static kd.mpscmm.msplan.example.PlanPluginsExample.material;
import static kd.mpscmm.msplan.example.PlanPluginsExample.planOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.mpscmm.msplan.business.custom.ext.IIsCheckBomAndMaterialMustInput;
import kd.mpscmm.msplan.example.PlanPluginsExample;
import kd.mpscmm.msplan.mrp.business.helper.PlanOrderHelper;

class PlanOrderValidatorTest {

    private static final String SCENE = "MRP_CHECK_BOM_MATERIAL_MUSTINPUT";

    @AfterEach
    void unregister() {
        // Runs after every test, even one that failed midway, so a registered extension cannot
        // leak into the next test.
        PluginProxy.register(SCENE);
    }

    private static List<String> run(String operateKey, DynamicObject order) {
        // Each run holds a single bill, so only the first message list is read.
        return PlanPluginsExample.validate(new PlanOrderValidator(), operateKey, order).get(0);
    }

    private static DynamicObject entry(DynamicObject order, int index) {
        return order.getDynamicObjectCollection("entryentity").get(index);
    }

    @Test
    void saveReportsEveryHeaderErrorThenEntryRowsByNumber() {
        assertEquals(List.of(), run("save", planOrder("PO-1")));

        // Null bill number, unit and end date, plus no material on row 1. Only the three header
        // messages are expected, so the missing row material gives no message of its own here.
        DynamicObject header = planOrder(null);
        header.set("unit", null);
        header.set("enddate", null);
        entry(header, 0).set("entrymaterial", null);
        assertEquals(List.of("单据编号不能为空。", "计量单位不能为空。", "计划完成日期不能为空。"), run("save", header));

        // Row 2 gets no required date, a scrap rate of exactly 1 and a zero required quantity.
        // Save reports the first two, counting rows from 1, and leaves the zero quantity to
        // submit.
        DynamicObject rows = planOrder("PO-2");
        entry(rows, 1).set("entryrequiredate", null);
        entry(rows, 1).set("entryscraprate", BigDecimal.ONE);
        entry(rows, 1).set("entryrequireqty", BigDecimal.ZERO);
        assertEquals(List.of("订单物料第2行，需求日期不能为空，请重新录入需求时间。",
                "订单物料第2行，变动损耗率超出大于等于0小于1的范围，请修改。"), run("save", rows));
    }

    @Test
    void submitAlsoNeedsQuantitiesUnlessReplacePlan() {
        DynamicObject order = planOrder("PO-3");
        entry(order, 0).set("entryrequireqty", BigDecimal.ZERO);
        entry(order, 1).set("entrystandqty", BigDecimal.ZERO);
        assertEquals(List.of("订单物料第1行，需求数量必须大于0，请重新录入需求数量。",
                "订单物料第2行，标准用量必须大于0，请重新录入标准用量。"), run("submit", order));

        // A replace plan on row 1 drops its quantity message, while row 2's standard quantity is
        // still reported.
        entry(order, 0).set("entryreplaceplan", PlanPluginsExample.ref(9L, "plan"));
        assertEquals(List.of("订单物料第2行，标准用量必须大于0，请重新录入标准用量。"), run("submit", order));
    }

    @Test
    void extensionPointSwitchesOffTheMustInputChecks() {
        DynamicObject noBom = planOrder("PO-4");
        noBom.set("bom", null);
        assertEquals(List.of("订单类型为自制、外协时，BOM不能为空。"), run("save", noBom));
        DynamicObject noEntries = planOrder("PO-5");
        noEntries.getDynamicObjectCollection("entryentity").clear();
        assertEquals(List.of("订单类型为自制、外协时，订单物料分录不能为空。"), run("save", noEntries));

        // Turning off only the BOM check clears the BOM message; the entry check still answers
        // true and keeps reporting empty entries.
        PluginProxy.register(SCENE, new IIsCheckBomAndMaterialMustInput() {
            public boolean isCheckBomMustInput() {
                return false;
            }

            public boolean isCheckMaterialMustInput() {
                return true;
            }
        });
        assertEquals(List.of(), run("save", noBom));
        assertEquals(List.of("订单类型为自制、外协时，订单物料分录不能为空。"), run("save", noEntries));
    }

    @Test
    void zeroYieldAndFinishedQuantityOnlyForPurchasedParts() {
        DynamicObject order = planOrder("PO-6");
        // Zero yield and zero finished quantity on the default order type 10030 are each reported.
        order.set("yield", BigDecimal.ZERO);
        order.set("endproqty", BigDecimal.ZERO);
        assertEquals(List.of("成品率不能为空。", "成品数量不能为空。"), run("save", order));

        // With order type 10040, the purchased part code, the same zeros and a missing BOM all
        // pass.
        order.set("ordertype", "10040");
        order.set("bom", null);
        assertEquals(List.of(), run("save", order));
    }

    @Test
    void startDateIsComparedByCalendarDay() {
        DynamicObject order = planOrder("PO-7");
        // A start one minute before midnight on the day before the order date fails. The sample's
        // start, earlier on the same day as the order date, passes.
        order.set("startdate", date("2026-11-30T23:59"));
        assertEquals(List.of("计划准备日期 > 计划开始日期，请修改。"), run("save", order));
    }

    @Test
    void scrapRateMustLieFromZeroBelowOne() {
        DynamicObject order = planOrder("PO-8");
        // Zero is inside the range, so only row 2's negative rate is reported.
        entry(order, 0).set("entryscraprate", BigDecimal.ZERO);
        entry(order, 1).set("entryscraprate", new BigDecimal("-0.01"));
        assertEquals(List.of("订单物料第2行，变动损耗率超出大于等于0小于1的范围，请修改。"), run("save", order));
    }

    @Test
    void configuredCodeAndPlanAffectingAuxPropertyOfConfigurableMaterials() {
        // configproperties "2" on the header and on both rows. Row 2 uses entry mode B and is
        // never reported, so the row-level configured code message is expected only for mode A
        // rows.
        DynamicObject order = planOrder("PO-9");
        order.set("material", material(2001L, "2"));
        entry(order, 0).set("entrymaterial", material(2002L, "2"));
        entry(order, 1).set("entrymode", "B");
        entry(order, 1).set("entrymaterial", material(2003L, "2"));
        assertEquals(List.of("配置号不能为空。"), run("save", order));

        order.set("configuredcode", PlanPluginsExample.ref(5L, "CFG-5"));
        assertEquals(List.of("订单物料第1行，配置号不能为空。"), run("save", order));
    }

    @Test
    void auxPropertyIsMissingOnlyWhenItAffectsPlanning() {
        // Steps through dealAuxptyEntry's cases: no auxiliary rows, a row that does not affect
        // planning, one that does, and an entered auxiliary property, which always gives false.
        DynamicObject material = material(2001L, "1");
        assertFalse(PlanOrderHelper.dealAuxptyEntry(material, null));
        DynamicObject auxpty = new DynamicObject();
        auxpty.set("isaffectplan", false);
        material.getDynamicObjectCollection("auxptyentry").add(auxpty);
        assertFalse(PlanOrderHelper.dealAuxptyEntry(material, null));
        auxpty.set("isaffectplan", true);
        assertTrue(PlanOrderHelper.dealAuxptyEntry(material, null));
        assertFalse(PlanOrderHelper.dealAuxptyEntry(material, new DynamicObject()));

        // A material with a plan-affecting auxiliary property and no auxproperty on the order is
        // expected to give the missing auxiliary property message.
        DynamicObject order = planOrder("PO-10");
        order.set("material", material);
        assertEquals(List.of("影响计划的辅助属性不能为空。"), run("save", order));
    }
}
