/*
 * Keeps string values in a process-wide concurrent map with an absolute expiry time. Expired
 * entries are dropped lazily, when get finds them.
 */
package kd.imc.rim.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存，值到期即失效
 */
public class CacheHelper {
    /** key -> {value, 到期毫秒} */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public static String get(String key) {
        Object[] entry = CACHE.get(key);
        if (entry != null && (Long) entry[1] <= System.currentTimeMillis()) {
            // The two-argument remove deletes only this exact expired array, never a value put
            // again meanwhile.
            CACHE.remove(key, entry);
            return null;
        }
        return entry == null ? null : (String) entry[0];
    }

    public static void put(String key, String value, int seconds) {
        // Multiplying by 1000L keeps the math in long. For example, put("k","v",60) at 1,000 ms
        // stores expiry 61,000, and get returns null from 61,000 on.
        CACHE.put(key, new Object[] {value, System.currentTimeMillis() + seconds * 1000L});
    }

    /** 换值，到期时间不变；已无此值时不放入 */
    public static void replace(String key, String value) {
        // Expiry is not checked here, so an expired value is swapped and then dropped by the next
        // get.
        CACHE.computeIfPresent(key, (k, entry) -> new Object[] {value, entry[1]});
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
