/*
 * Builds sample bills and stored rows, runs each validator through validate the way the host
 * platform does, and prints the messages each bill gets. main checks plan orders first, then calls
 * storeRows to fill the data store that the warehouse definition and material plan scope checks
 * query, then tries import matching through importMatch. The tests reuse these builders. storeRows
 * must run before any validator or importMatch call that reads stored rows. It clears the store
 * first, so each call starts from the same rows.
 */
package kd.mpscmm.msplan.example;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.mpscmm.msplan.mrp.opplugin.planexecute.PlanOrderValidator;
import kd.mpscmm.msplan.opplugin.planscpoe.MatPlanScopRelaValidator;
import kd.mpscmm.msplan.opplugin.planscpoe.PlanScopWarHouDefSaveValidator;
import kd.mpscmm.msplan.opplugin.planscpoe.PlanScopeDefImportPlugin;

/**
 * Does the host platform's part: builds bills, runs each plug-in as the platform would and prints what
 * comes back.
 */
public class PlanPluginsExample {

    /**
     * Prints one section per check, each headed by a title line, so the output of the four checks
     * can be told apart.
     */
    public static void main(String[] args) {
        DynamicObject complete = planOrder("PO-0001");
        // Differs from complete only in its bill number.
        DynamicObject noBillno = planOrder("");
        // Each operation key is a separate run; the tests show that submit reports zero quantities
        // that save leaves alone.
        for (String operateKey : new String[]{"save", "submit"}) {
            // A new validator for each run, because validate initializes it with these bills and
            // this key.
            print("PlanOrderValidator " + operateKey, new PlanOrderValidator(), operateKey, complete, noBillno);
        }

        // Must come before the warehouse definition and material plan scope checks, which read the
        // rows it stores.
        storeRows();
        // Scope 11 is stored enabled and audited, and warehouse 32 has no stored definition, so
        // this bill is expected to pass.
        DynamicObject newWarehouse = planScopeWarehouse(11L, 32L, false);
        // Scope 12 is stored disabled, and warehouse 31 already has stored definition 41 under
        // scope 11, so the test expects both the scope message and the one-scope-per-warehouse
        // message.
        DynamicObject takenWarehouse = planScopeWarehouse(12L, 31L, false);
        print("PlanScopWarHouDefSaveValidator save", new PlanScopWarHouDefSaveValidator(), "save", newWarehouse, takenWarehouse);
        // The save writes invorg onto the bill; the test expects 200 for warehouse 32, whose
        // warehouse setup row belongs to org B.
        System.out.println("invorg filled: " + newWarehouse.get("invorg") + ", " + takenWarehouse.get("invorg"));

        System.out.println("== PlanScopeDefImportPlugin import");
        // Both rows use scope 11 and effect type A. The first shares warehouse 31 with stored row
        // 41 and is expected to match it; the second names warehouse 33, which no stored row uses.
        for (DynamicObject imported : new DynamicObject[]{planScopeWarehouse(11L, 31L, true), planScopeWarehouse(11L, 33L, true)}) {
            DynamicObject stored = importMatch(new PlanScopeDefImportPlugin(), "msplan_planscope_whs", imported);
            System.out.println("warehouse " + imported.getLong("warehouse.id") + ": " + (stored == null ? "new" : "matches stored row " + stored.getLong("id")));
        }

        // A passing scopeEntry row plus a reorder-point row (plan type A). In the test, a similar
        // bill reports nothing and has its supplier_warehouse cleared by save.
        DynamicObject passes = materialPlanScope(scopeEntry(), row(0L, "plantype", "A", "reorder", BigDecimal.TEN,
                "planscope", ref(11L, "Scope 11"), "inter_assist_type", ref(92L, "Type 92"),
                "supplier_warehouse", ref(32L, "WH32"), "in_storage_shipping", ref(321L, "Location 321")));
        // Scope 13 is stored with type A, operator 82 sits only in the MPS business area, and org
        // A is stored as not an inventory org; tests show each of these giving a message.
        DynamicObject mistakes = materialPlanScope(row(0L, "plantype", "B", "max", BigDecimal.TEN, "min", BigDecimal.TEN,
                "planscope", ref(13L, "Scope 13"), "operator", ref(82L, "Operator 82"),
                "supplier_org", ref(100L, "Org A"), "in_storage_warehouse", ref(32L, "WH32")));
        // Both bills go in one batch and still get separate message lists.
        print("MatPlanScopRelaValidator save", new MatPlanScopRelaValidator(), "save", passes, mistakes);
        // Shows what save wrote back: the material attribute on the bill, and the in-storage org,
        // its id and any cleared fields on each row.
        for (DynamicObject bill : new DynamicObject[]{passes, mistakes}) {
            System.out.println("materialattr " + bill.get("materialattr") + ", rows after save:");
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrymatplanscop")) {
                System.out.println("  in_storage_org " + entry.getString("in_storage_org.name") + " (" + entry.get("in_storage_org_id")
                        + "), inter_assist_type " + entry.getString("inter_assist_type.name") + ", supplier_warehouse "
                        + entry.getString("supplier_warehouse.name") + ", in_storage_shipping " + entry.getString("in_storage_shipping.name"));
            }
        }
    }

    /**
     * Runs a validator as the platform does and returns each bill's messages.
     */
    public static List<List<String>> validate(AbstractValidator validator, String operateKey, DynamicObject... bills) {
        // One wrapper per bill, in argument order, so the returned list lines up with bills by
        // index.
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills[i]);
        }
        // initialize must come before validate: it gives the validator its bills and the operation
        // key, and the key changes which messages appear.
        validator.initialize(dataEntities, operateKey);
        validator.validate();
        List<List<String>> messages = new ArrayList<>();
        // Messages are read only after the whole batch is validated, which lets a check compare
        // bills of one batch, as the warehouse conflict test shows.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            messages.add(validator.getErrorMessages(dataEntity));
        }
        return messages;
    }

    /**
     * Prints the title, then "passed" or the indented messages for each bill, numbered from 1.
     */
    private static void print(String title, AbstractValidator validator, String operateKey, DynamicObject... bills) {
        System.out.println("== " + title);
        List<List<String>> messages = validate(validator, operateKey, bills);
        for (int i = 0; i < bills.length; i++) {
            System.out.println("bill " + (i + 1) + (messages.get(i).isEmpty() ? ": passed" : ":"));
            messages.get(i).forEach(message -> System.out.println("  " + message));
        }
    }

    /**
     * Does the import's matching: the stored row whose key fields, as the plug-in names them, equal the
     * imported row's, or null when the imported row is new.
     */
    public static DynamicObject importMatch(BatchImportPlugin plugin, String entity, DynamicObject imported) {
        // One equality filter per comma-separated key field, against the imported row's value of
        // that field; DynamicObject.get reads a dotted name through the referenced object.
        List<QFilter> filters = new ArrayList<>();
        for (String field : plugin.getDefaultKeyFields().split(",")) {
            filters.add(new QFilter(field, QCP.equals, imported.get(field)));
        }
        // Only id is selected, so the returned row is good for getLong("id") and not for other
        // fields.
        return QueryServiceHelper.queryOne(entity, "id", filters.toArray(new QFilter[0]));
    }

    /**
     * Fills the stand-in's store: org A (100) creates the bills; org B (200) is an inventory org.
     */
    public static void storeRows() {
        // Clearing first undoes any in-place edits a previous test made to stored rows.
        DataStore.clear();
        // Scope 11 is enabled, audited and of type B, scope 12 is disabled, and scope 13 has type
        // A. Tests expect scope 12 to fail the scope check and scope 13 to fail the relation's
        // plan scope type check.
        DataStore.rows("msplan_planscope").addAll(List.of(
                row(11L, "createorg", ref(100L, "Org A"), "enable", "1", "status", "C", "type", "B"),
                row(12L, "createorg", ref(100L, "Org A"), "enable", "0", "status", "C", "type", "B"),
                row(13L, "createorg", ref(100L, "Org A"), "enable", "1", "status", "C", "type", "A")));
        // Setup rows 51 and 52 (warehouse + 20) put warehouses 31 and 32 under inventory org B,
        // with start status, init status and enable all set. A test changes the first row's
        // initstatus to make warehouse 31 fail.
        for (long warehouse = 31L; warehouse <= 32L; warehouse++) {
            DataStore.rows("im_warehousesetup").add(row(warehouse + 20L, "warehouse", ref(warehouse, "WH" + warehouse),
                    "org", ref(200L, "Org B"), "startstatus", "B", "initstatus", "B", "enable", "1"));
        }
        DynamicObject strategy = row(21L);
        // Strategy 21, which planScopeWarehouse uses, lists storage orgs 100 and 200; the loop
        // runs 100 and 200 and stops at 300.
        for (long storageOrg = 100L; storageOrg <= 200L; storageOrg += 100L) {
            strategy.getDynamicObjectCollection("entryentity").add(row(0L, "storageorg", ref(storageOrg, "Org " + storageOrg)));
        }
        DataStore.rows("mrp_stocksupply_policy").add(strategy);
        // Stored definition 41 has scope 11, warehouse 31, effect type A, the in-storage flag on
        // and inventory org 200; conflict and import tests compare new bills with it.
        DynamicObject saved = planScopeWarehouse(11L, 31L, true);
        saved.set("id", 41L);
        saved.set("invorg", 200L);
        DataStore.rows("msplan_planscope_whs").add(saved);

        // Org A is not an inventory org, while B and C are; tests flip fisinventory to steer the
        // supplier org check.
        DataStore.rows("bos_org").addAll(List.of(row(100L, "name", "Org A", "fisinventory", false),
                row(200L, "name", "Org B", "fisinventory", true), row(300L, "name", "Org C", "fisinventory", true)));
        // Plan info 61 gives material 5001 in org A the attribute 10030; tests change its enable
        // flag or attribute in place.
        DataStore.rows("mpdm_materialplan").add(row(61L, "masterid", 5001L, "createorg", ref(100L, "Org A"),
                "enable", "1", "status", "C", "materialattr", "10030"));
        // Demand group 71 puts operator 81 under MRP and operator 82 under MPS, and only 81 passes
        // the operator check.
        DynamicObject demandGroup = row(71L, "createorg", ref(100L, "Org A"), "enable", "1");
        demandGroup.getDynamicObjectCollection("entryentity").addAll(List.of(
                row(0L, "businessarea", "MRP", "operator", ref(81L, "Operator 81")),
                row(0L, "businessarea", "MPS", "operator", ref(82L, "Operator 82"))));
        DataStore.rows("mpdm_demandgroup").add(demandGroup);
        // Collaboration type 91 has type A and 92 has type B, both in org A; for attribute 10040
        // only 92 is expected to pass.
        for (long type = 91L; type <= 92L; type++) {
            DataStore.rows("mpdm_inter_collabortype").add(row(type, "createorg", ref(100L, "Org A"),
                    "status", "C", "enable", "1", "type", type == 91L ? "A" : "B"));
        }
        for (long warehouse = 31L; warehouse <= 32L; warehouse++) {
            DynamicObject locations = row(warehouse);
            // Locations run from warehouse*10+1 to warehouse*10+2, so warehouse 31 holds 311 and
            // 312 and warehouse 32 holds 321 and 322.
            for (long location = warehouse * 10 + 1; location <= warehouse * 10 + 2; location++) {
                locations.getDynamicObjectCollection("entryentity").add(row(0L, "location", ref(location, "Location " + location)));
            }
            DataStore.rows("bd_warehouse").add(locations);
        }
        // One relation from org 100 in view 04 to org 200 in view 05; the supplier org test clears
        // it and then expects org C to pass.
        DataStore.rows(OrgUnitServiceHelper.RELATION_ENTITY).add(row(0L, "fromorg", 100L, "fromviewtype", "04",
                "toorg", 200L, "toviewtype", "05"));
    }

    /**
     * A material and plan scope relation bill of org A for material 5001.
     */
    public static DynamicObject materialPlanScope(DynamicObject... entries) {
        DynamicObject bill = row(0L, "createorg", ref(100L, "Org A"), "material", ref(5001L, "Material 5001"));
        // getDynamicObjectCollection creates the entry collection on first use, so the bill starts
        // with exactly the given rows.
        bill.getDynamicObjectCollection("entrymatplanscop").addAll(List.of(entries));
        return bill;
    }

    /**
     * An entry row that passes: max-min stock, plan scope 11, operator 81, assisted by type 91, supplied by
     * org B from warehouse 31 and stored into warehouse 31.
     */
    public static DynamicObject scopeEntry() {
        // Max 100 above min 10 keeps the max-min checks quiet; a test sets min to 0 to get a
        // message.
        return row(0L, "plantype", "B", "max", new BigDecimal("100"), "min", BigDecimal.TEN,
                "planscope", ref(11L, "Scope 11"), "operator", ref(81L, "Operator 81"),
                "is_inter_assist", true, "inter_assist_type", ref(91L, "Type 91"),
                "supplier_org", ref(200L, "Org B"), "supplier_warehouse", ref(31L, "WH31"), "supplier_shipping", ref(311L, "Location 311"),
                "in_storage_warehouse", ref(31L, "WH31"), "in_storage_shipping", ref(312L, "Location 312"));
    }

    /**
     * A plan scope warehouse definition of org A under strategy 21, effect type A.
     */
    public static DynamicObject planScopeWarehouse(long planScope, long warehouse, boolean ininvWhs) {
        // Id 0 marks a new record; a test sets id 41 to show an edited row is not compared with
        // its own stored copy.
        return row(0L, "createorg", ref(100L, "Org A"), "inv_supply_strategy", ref(21L, "Strategy 21"),
                "planscope", ref(planScope, "Scope " + planScope), "warehouse", ref(warehouse, "WH" + warehouse),
                "effectuate_type", "A", "is_ininv_whs", ininvWhs);
    }

    /**
     * Takes the id, then alternating name-value pairs; an odd count makes set read past the end
     * and throw.
     */
    public static DynamicObject row(long id, Object... namesAndValues) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        return set(row, namesAndValues);
    }

    /**
     * Sets the given names to the values that follow them, and returns the row.
     */
    public static DynamicObject set(DynamicObject row, Object... namesAndValues) {
        // Steps by two and casts each even position to a String name, so a non-String name throws
        // ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * A self-made plan order (order type 10030) that passes save and submit, with two entry rows.
     */
    public static DynamicObject planOrder(String billno) {
        DynamicObject order = new DynamicObject();
        order.set("billno", billno);
        order.set("billtype", "PLO-STD");
        order.set("org", ref(100L, "Org A"));
        order.set("proorpurorg", ref(100L, "Org A"));
        order.set("material", material(2001L, "1"));
        order.set("ordertype", "10030");
        order.set("orderqty", new BigDecimal("10"));
        order.set("yield", BigDecimal.ONE);
        order.set("unit", ref(1L, "pcs"));
        order.set("endproqty", new BigDecimal("10"));
        // The order date is later in the day than the start date, yet the order passes, because
        // the tests expect the comparison to use calendar days.
        order.set("orderdate", date("2026-12-01T14:00"));
        order.set("startdate", date("2026-12-01T09:00"));
        order.set("enddate", date("2026-12-05T18:00"));
        order.set("availabledate", date("2026-12-06T09:00"));
        order.set("bom", ref(3001L, "BOM-2001"));
        order.set("unfoldbomdate", date("2026-12-01T09:00"));
        // Components 2002 and 2003 each get scrap rate 0.05, inside the range from 0 up to but not
        // including 1, plus quantities above 0, so submit also passes.
        for (long component = 2002L; component <= 2003L; component++) {
            DynamicObject entry = new DynamicObject();
            entry.set("entrymode", "A");
            entry.set("entrymaterial", material(component, "1"));
            entry.set("entryrequiredate", date("2026-12-01T09:00"));
            entry.set("entryscraprate", new BigDecimal("0.05"));
            entry.set("entryrequireqty", new BigDecimal("20"));
            entry.set("entrystandqty", new BigDecimal("2"));
            order.getDynamicObjectCollection("entryentity").add(entry);
        }
        return order;
    }

    /**
     * configproperties "1" is the plain case; tests switch to "2" to make a configured code
     * required.
     */
    public static DynamicObject material(long id, String configproperties) {
        DynamicObject material = ref(id, "Material " + id);
        material.set("configproperties", configproperties);
        return material;
    }

    /**
     * masterid equals id, so checks keyed on either see the same number.
     */
    public static DynamicObject ref(long id, String name) {
        return row(id, "masterid", id, "name", name);
    }

    /**
     * Reads the text as wall-clock time in the JVM's default zone, so the instant depends on the
     * machine, but calendar-day comparisons in that zone do not.
     */
    public static Date date(String localDateTime) {
        return Date.from(LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant());
    }
}
