// Stand-in for the host platform: a query condition, "=" or "in", with the conditions ANDed to it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    /**
     * Host part: the property names this condition and its ANDed ones test.
     */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(List.of(property));
        ands.forEach(filter -> properties.addAll(filter.getProperties()));
        return properties;
    }

    /**
     * Host part: tests this condition and its ANDed ones on the values that valueOf gives for a property.
     * A reference is compared by its id, other values by their text.
     */
    public boolean matches(Function<String, Object> valueOf) {
        String actual = text(valueOf.apply(property));
        boolean matched = QCP.in.equals(compare)
                ? ((Collection<?>) value).stream().anyMatch(candidate -> Objects.equals(text(candidate), actual))
                : Objects.equals(text(value), actual);
        return matched && ands.stream().allMatch(filter -> filter.matches(valueOf));
    }

    private static String text(Object value) {
        Object plain = value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
        return plain == null ? null : plain.toString();
    }
}
