// Stand-in for the host platform: object helpers.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;

public class ObjectUtils {
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.getClass().isArray() && Array.getLength(obj) == 0;
    }
}
