/*
 * Returns null when no row matches the group and key, so callers must handle null. The test helper
 * stores deduction settings under group rim_deduction.
 */
package kd.imc.rim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 发票池参数配置：rim_config 中按分组(type)与键(key)保存的值(value)
 */
public class RimConfigUtils {

    public static String getConfig(String type, String key) {
        DynamicObject config = QueryServiceHelper.queryOne("rim_config", "value",
                new QFilter[]{new QFilter("type", "=", type), new QFilter("key", "=", key)});
        return config == null ? null : config.getString("value");
    }
}
