/*
 * Shared fixtures for the scheduled-task tests. They reset the data store, TaxBureau and the
 * full-download id cache, write rows and settings, run tasks and read fields back by id.
 */
package kd.imc.rim.schedule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.utils.CacheHelper;
import taxbureau.TaxBureau;

public class TaskTestData {

    public static void clear() {
        DataStore.clear();
        TaxBureau.clear();
        CacheHelper.remove("invoice_full_down_cache");
    }

    public static long row(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // values alternate field name and value, so they must come in pairs. For example,
        // row("rim_invoice", "serial_no", "S1") sets one field.
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row.getLong("id");
    }

    public static void config(String key, String value) {
        // Stores a setting in the rim_deduction group of rim_config.
        row("rim_config", "type", "rim_deduction", "key", key, "value", value);
    }

    public static void run(AbstractTask... tasks) {
        for (AbstractTask task : tasks) {
            // Tasks run in the given order, each with the current request context and an empty
            // parameter map.
            task.execute(RequestContext.get(), new HashMap<>());
        }
    }

    public static List<Object> get(String entity, String field, long... ids) {
        // One query per id, so values come back in the order the ids were given.
        return Arrays.stream(ids).mapToObj(id -> QueryServiceHelper.queryOne(entity, field,
            new QFilter("id", "=", id).toArray()).get(field)).collect(Collectors.toList());
    }
}
