// Stand-in for Realm's query builder (io.realm.RealmQuery) over the in-memory store. Conditions are
// ANDed; or() starts a new ANDed group, and a row matches if any group matches. A field name may be
// a path through links and lists ("attrs.sattrs.id"): the condition holds if any value reached by
// the path meets it. Numbers compare by value whatever their boxed type.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public class RealmQuery<E> {
    private final Realm realm;
    private final Supplier<List<E>> source;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> valueEquals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> valueEquals(v, value));
    }

    /**
     * An empty values array makes the condition match no row here, unlike Realm, which throws
     * IllegalArgumentException when in() is given no values.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, v -> {
            for (String value : values) if (valueEquals(v, value)) return true;
            return false;
        });
    }

    /** '*' matches any run of characters, '?' any one character. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*') regex.append(".*");
            else if (c == '?') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        // Case-insensitive matching here folds letters across all of Unicode, unlike Realm, where
        // Case.INSENSITIVE folds only Latin-1 characters.
        int flags = Pattern.DOTALL | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        return add(fieldName, v -> v instanceof String && pattern.matcher((String) v).matches());
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<List<Predicate<Object>>> groups = new ArrayList<>();
        for (List<Predicate<Object>> group : this.groups) groups.add(new ArrayList<>(group));
        Comparator<E> order = comparator();
        return new RealmResults<>(realm, () -> {
            List<E> rows = new ArrayList<>();
            for (E row : source.get()) if (matches(row, groups)) rows.add(row);
            if (order != null) rows.sort(order);
            return rows;
        });
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        String[] path = fieldName.split("\\.");
        groups.get(groups.size() - 1).add(row -> {
            List<Object> values = new ArrayList<>();
            collect(row, path, 0, values);
            for (Object value : values) if (valueTest.test(value)) return true;
            return false;
        });
        return this;
    }

    private static boolean matches(Object row, List<List<Predicate<Object>>> groups) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /** Adds the non-null values that the path reaches from object, stepping into every list element. */
    private static void collect(Object object, String[] path, int index, List<Object> out) {
        if (object == null) return;
        if (object instanceof Collection) {
            for (Object element : (Collection<?>) object) collect(element, path, index, out);
        } else if (index == path.length) {
            out.add(object);
        } else {
            collect(fieldValue(object, path[index]), path, index + 1, out);
        }
    }

    private static Object fieldValue(Object object, String name) {
        for (Field field : Realm.fields(object.getClass())) {
            if (!field.getName().equals(name)) continue;
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // A field name that does not exist is reported only when the results are read and some row
        // reaches this step, so a query over no rows never throws, unlike Realm, which throws
        // IllegalArgumentException as soon as the condition is added.
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + object.getClass().getSimpleName());
    }

    private static boolean valueEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compareValues(a, b) == 0;
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1; // nulls first
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean whole = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return whole ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private Comparator<E> comparator() {
        Comparator<E> order = null;
        for (int i = 0; i < sortFields.size(); i++) {
            String[] path = sortFields.get(i).split("\\.");
            Comparator<E> byField = (x, y) -> compareValues(first(x, path), first(y, path));
            if (sortOrders.get(i) == Sort.DESCENDING) byField = byField.reversed();
            order = order == null ? byField : order.thenComparing(byField);
        }
        return order;
    }

    private static Object first(Object row, String[] path) {
        List<Object> values = new ArrayList<>();
        collect(row, path, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }
}
