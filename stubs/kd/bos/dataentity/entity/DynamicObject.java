// Stand-in for the host platform: a property bag for a bill, an entry row, a stored row or a query result row.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A dotted name is followed through referenced objects, unless this bag holds that exact key.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object reference = dot > 0 ? values.get(name.substring(0, dot)) : null;
        return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null || value.toString().isEmpty() ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = getString(name);
        return text == null ? 0L : Long.parseLong(text);
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(String.valueOf(get(name)));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * An empty collection is held and returned where none is held yet.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        if (!(get(name) instanceof DynamicObjectCollection)) {
            set(name, new DynamicObjectCollection());
        }
        return (DynamicObjectCollection) get(name);
    }
}
