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
import kd.mpscmm.msplan.mrp.opplugin.planexecute.PlanOrderValidator;

/**
 * Does the host platform's part: builds bills, runs each plug-in as the platform would and prints what
 * comes back.
 */
public class PlanPluginsExample {

    public static void main(String[] args) {
        DynamicObject complete = planOrder("PO-0001");
        DynamicObject noBillno = planOrder("");
        for (String operateKey : new String[]{"save", "submit"}) {
            print("PlanOrderValidator " + operateKey, new PlanOrderValidator(), operateKey, complete, noBillno);
        }
    }

    /**
     * Runs a validator as the platform does and returns each bill's messages.
     */
    public static List<List<String>> validate(AbstractValidator validator, String operateKey, DynamicObject... bills) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills[i]);
        }
        validator.initialize(dataEntities, operateKey);
        validator.validate();
        List<List<String>> messages = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            messages.add(validator.getErrorMessages(dataEntity));
        }
        return messages;
    }

    private static void print(String title, AbstractValidator validator, String operateKey, DynamicObject... bills) {
        System.out.println("== " + title);
        List<List<String>> messages = validate(validator, operateKey, bills);
        for (int i = 0; i < bills.length; i++) {
            System.out.println("bill " + (i + 1) + (messages.get(i).isEmpty() ? ": passed" : ":"));
            messages.get(i).forEach(message -> System.out.println("  " + message));
        }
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
        order.set("orderdate", date("2026-12-01T14:00"));
        order.set("startdate", date("2026-12-01T09:00"));
        order.set("enddate", date("2026-12-05T18:00"));
        order.set("availabledate", date("2026-12-06T09:00"));
        order.set("bom", ref(3001L, "BOM-2001"));
        order.set("unfoldbomdate", date("2026-12-01T09:00"));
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

    public static DynamicObject material(long id, String configproperties) {
        DynamicObject material = ref(id, "Material " + id);
        material.set("configproperties", configproperties);
        return material;
    }

    public static DynamicObject ref(long id, String name) {
        DynamicObject reference = new DynamicObject();
        reference.set("id", id);
        reference.set("masterid", id);
        reference.set("name", name);
        return reference;
    }

    public static Date date(String localDateTime) {
        return Date.from(LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant());
    }
}
