// Stand-in for the host platform: its data layer, kept in memory, the rows of each entity by its name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static long lastId;

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Copies of the rows that pass every filter, with the fields named (all when fields is empty). */
    public static synchronized DynamicObjectCollection select(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : TABLES.getOrDefault(entity, new ArrayList<>())) {
            if (passes(row, filters)) {
                DynamicObject copy = new DynamicObject(entity);
                if (fields == null || fields.trim().isEmpty()) {
                    copy.getValues().putAll(row.getValues());
                } else {
                    for (String field : fields.split(",")) {
                        copy.set(field.trim(), row.get(field.trim()));
                    }
                }
                result.add(copy);
            }
        }
        return result;
    }

    /** A row without an id gets a new one; the values of a row with an id go into the stored row. */
    public static synchronized void save(DynamicObject obj) {
        List<DynamicObject> rows = TABLES.computeIfAbsent(obj.getEntityName(), k -> new ArrayList<>());
        if (obj.getLong("id") == 0L) {
            obj.set("id", ++lastId);
        }
        for (DynamicObject row : rows) {
            if (row.getLong("id") == obj.getLong("id")) {
                row.getValues().putAll(obj.getValues());
                return;
            }
        }
        DynamicObject copy = new DynamicObject(obj.getEntityName());
        copy.getValues().putAll(obj.getValues());
        rows.add(copy);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = TABLES.getOrDefault(entity, new ArrayList<>());
        int count = rows.size();
        rows.removeIf(row -> passes(row, filters));
        return count - rows.size();
    }

    private static boolean passes(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
