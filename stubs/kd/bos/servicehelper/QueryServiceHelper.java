// Stand-in for the host platform: queries over the rows held in DataStore.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Rows of the entity that pass all filters. A name whose first part is an entry collection gives one
     * result row per entry row, and a filter on it is tested per entry row. A selected reference yields
     * its id; result rows are keyed by the names as written in selectFields.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(field.trim());
        }
        List<String> names = new ArrayList<>(fields);
        for (QFilter filter : filters) {
            names.addAll(filter.getProperties());
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.rows(entity)) {
            String entry = entryName(row, names);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> valueOf = name -> entry != null && name.startsWith(entry + ".")
                        ? entryRow.get(name.substring(entry.length() + 1)) : row.get(name);
                boolean matched = true;
                for (QFilter filter : filters) {
                    matched &= filter.matches(valueOf);
                }
                if (matched) {
                    DynamicObject resultRow = new DynamicObject();
                    for (String field : fields) {
                        Object value = valueOf.apply(field);
                        resultRow.set(field, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
                    }
                    result.add(resultRow);
                }
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return queryOne(entity, "id", filters) != null;
    }

    private static String entryName(DynamicObject row, List<String> names) {
        for (String name : names) {
            String first = name.split("\\.")[0];
            if (name.contains(".") && row.get(first) instanceof DynamicObjectCollection) {
                return first;
            }
        }
        return null;
    }
}
