/*
 * Checks the plan scope warehouse definition save against stored definition 41 and the scopes from
 * storeRows, and checks import matching through importMatch. Row 41 has scope 11, warehouse 31,
 * effect type A and the in-storage flag on. Several tests validate two bills in one call, which
 * shows that new records of one batch are compared with each other as well as with stored rows.
 */
package kd.mpscmm.msplan.opplugin.planscpoe;

import static kd.mpscmm.msplan.example.PlanPluginsExample.planScopeWarehouse;
import static kd.mpscmm.msplan.example.PlanPluginsExample.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msplan.example.PlanPluginsExample;

class PlanScopWarHouDefSaveValidatorTest {

    private static final String SCOPE = "“计划范围”应选择“创建组织”下已审核、可用的计划范围。";
    private static final String WAREHOUSE = "“创建组织”+“库存供应策略”+“计划范围”+“仓库”+“生效类型”相同时，一个“仓库”只能存在一个“计划范围”。";
    private static final String ININV = "“创建组织”+“库存供应策略”+“计划范围”+“生效类型”相同时，多条数据中只能勾选一个“是否入库仓库”。";
    private static final String STRATEGY = "“创建组织”+“生效类型”相同时，这一组数据应使用同一个“库存供应策略”。";

    @BeforeEach
    void store() {
        PlanPluginsExample.storeRows();
    }

    private static List<String> save(DynamicObject bill) {
        return PlanPluginsExample.validate(new PlanScopWarHouDefSaveValidator(), "save", bill).get(0);
    }

    @Test
    void saveChecksScopeAndWarehouseAndFillsInvorg() {
        DynamicObject passes = planScopeWarehouse(11L, 32L, false);
        DynamicObject breaks = planScopeWarehouse(12L, 31L, false);
        // Results come back per bill in argument order. The first bill passes; the second fails on
        // disabled scope 12 and on warehouse 31, which row 41 already uses.
        assertEquals(List.of(List.of(), List.of(SCOPE, WAREHOUSE)),
                PlanPluginsExample.validate(new PlanScopWarHouDefSaveValidator(), "save", passes, breaks));
        assertEquals(200L, passes.get("invorg"));

        DynamicObject other = planScopeWarehouse(12L, 33L, false);
        // Submit reports nothing for disabled scope 12 and leaves invorg unset, so both the check
        // and the fill are expected only on save.
        assertEquals(List.of(), PlanPluginsExample.validate(new PlanScopWarHouDefSaveValidator(), "submit", other).get(0));
        assertNull(other.get("invorg"));
    }

    @Test
    void importMatchesByCreateorgWarehouseAndEffectType() {
        PlanScopeDefImportPlugin plugin = new PlanScopeDefImportPlugin();
        // Scope 13 differs from row 41's scope 11, yet the bill still matches it, so the plan
        // scope is not an import key field.
        DynamicObject sameKeys = planScopeWarehouse(13L, 31L, false);
        assertEquals(41L, PlanPluginsExample.importMatch(plugin, "msplan_planscope_whs", sameKeys).getLong("id"));
        sameKeys.set("effectuate_type", "B");
        assertNull(PlanPluginsExample.importMatch(plugin, "msplan_planscope_whs", sameKeys));
    }

    @Test
    void conflictRules() {
        // Row 41 already marks scope 11's in-storage warehouse under the same org, strategy and
        // effect type.
        assertEquals(List.of(ININV), save(planScopeWarehouse(11L, 32L, true)));
        DynamicObject otherStrategy = planScopeWarehouse(11L, 31L, false);
        // Strategy 22 under the same create org and effect type A as row 41's strategy 21.
        otherStrategy.set("inv_supply_strategy", ref(22L, "Strategy 22"));
        assertEquals(List.of(STRATEGY), save(otherStrategy));
        DynamicObject otherEffect = planScopeWarehouse(11L, 32L, true);
        // Effect type B matches nothing stored, so this bill passes alone; validated together with
        // sameBatch, both get the in-storage message.
        otherEffect.set("effectuate_type", "B");
        assertEquals(List.of(), save(otherEffect));
        // Two new records of one batch are checked against each other too.
        DynamicObject sameBatch = PlanPluginsExample.set(planScopeWarehouse(11L, 33L, true), "effectuate_type", "B");
        assertEquals(List.of(List.of(ININV), List.of(ININV)),
                PlanPluginsExample.validate(new PlanScopWarHouDefSaveValidator(), "save", otherEffect, sameBatch));
    }

    @Test
    void editedRowIsNotComparedWithItself() {
        DynamicObject edited = planScopeWarehouse(13L, 31L, true);
        // With id 41 the bill is the stored row itself and passes; with id 0 it is new and clashes
        // with row 41 over warehouse 31.
        edited.set("id", 41L);
        assertEquals(List.of(), save(edited));
        edited.set("id", 0L);
        assertEquals(List.of(WAREHOUSE), save(edited));
    }

    @Test
    void planScopeCheckSkippedForMasterIdZero() {
        // Scope 0 gives masterid 0, which skips the scope check; scope 14 is not stored and fails
        // it.
        DynamicObject noScope = planScopeWarehouse(0L, 33L, false);
        assertEquals(List.of(), save(noScope));
        noScope.set("planscope", ref(14L, "Scope 14"));
        assertEquals(List.of(SCOPE), save(noScope));
    }
}
