/*
 * Pages through download log ids kept as a JSON array in CacheHelper. getDownIds reads the ids
 * still pending. getDownDynamicObject loads one page and writes the rest back under the same key.
 */
package kd.imc.rim.schedule.invoicedownload.service;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.rim.common.utils.CacheHelper;

/**
 * 下载任务取缓存中的下载日志
 */
public class InvoiceDownTaskHelper {

    public static List<Long> getDownIds(String cacheKey) {
        String cache = CacheHelper.get(cacheKey);
        // A missing, expired or empty cache entry gives an empty list.
        return StringUtils.isEmpty(cache) ? new ArrayList<>() : JSON.parseArray(cache, Long.class);
    }

    /** 取前pageSize个id的日志，其余id留在缓存中待下次；用完则清除缓存 */
    public static DynamicObject[] getDownDynamicObject(String entity, List<Long> ids, int pageSize, String cacheKey) {
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        // pageSize must be at least 1. With 0, nothing is loaded and every id stays cached.
        int size = Math.min(pageSize, ids.size());
        if (size < ids.size()) {
            // Example: ids 1 to 5 with pageSize 2 loads 1 and 2 and leaves [3,4,5] cached. replace
            // keeps the old expiry and stores nothing if the entry has already expired.
            CacheHelper.replace(cacheKey, SerializationUtils.toJsonString(ids.subList(size, ids.size())));
        } else {
            CacheHelper.remove(cacheKey);
        }
        // Copying gives the filter its own list instead of a view of the caller's.
        QFilter idFilter = new QFilter("id", "in", new ArrayList<>(ids.subList(0, size)));
        return BusinessDataServiceHelper.load(entity, "tax_no,batch_no,gov_status", new QFilter[] {idFilter});
    }
}
