// Stand-in for the host platform: a condition on one property of a row ("=", "!=", "in", ">", ">=", "<", "<=").
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object v = row.get(property);
        if ("=".equals(cp)) {
            return same(v, value);
        }
        if ("!=".equals(cp)) {
            return !same(v, value);
        }
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(x -> same(v, x));
        }
        if (v == null || value == null) {
            return false;
        }
        int c = compare(v, value);
        switch (cp) {
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            // Operators beyond these seven, such as like or not in, which the platform's QFilter
            // accepts, fail here with IllegalArgumentException, and only when a row is tested.
            default: throw new IllegalArgumentException(cp);
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : b != null && (a instanceof Number && b instanceof Number
                ? compare(a, b) == 0 : a.toString().equals(b.toString()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
