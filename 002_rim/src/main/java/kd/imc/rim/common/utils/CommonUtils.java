/*
 * Splits comma-separated text into trimmed, non-empty values. null gives an empty list, and "A,
 * ,B," gives [A, B].
 */
package kd.imc.rim.common.utils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * 逗号分隔的多个值，如 "A,B," 得到 [A, B]
     */
    public static List<String> getMultiValues(String values) {
        List<String> list = new ArrayList<>(8);
        if (values != null) {
            for (String value : values.split(",")) {
                if (!value.trim().isEmpty()) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }
}
