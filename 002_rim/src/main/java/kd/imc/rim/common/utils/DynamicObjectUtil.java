/*
 * Turns each row of a collection into its own HashMap of the row's values, keeping the
 * collection's order. Changing a map afterwards leaves the row as it was.
 */
package kd.imc.rim.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtil {

    public static List<Map<String, Object>> dynamicObjectColletction2ListMap(DynamicObjectCollection collection) {
        List<Map<String, Object>> list = new ArrayList<>(collection.size());
        for (DynamicObject obj : collection) {
            list.add(new HashMap<>(obj.getValues()));
        }
        return list;
    }
}
