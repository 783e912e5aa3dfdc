/*
 * Caches the ids of recent download-log records for InputDownloadTask, which reads them back
 * through InvoiceDownTaskHelper.getDownIds under the same cache key "invoice_full_down_cache".
 * Each run takes a distributed lock without waiting. Only when that key is empty does it query
 * rim_down_log for records whose gov_status is in ALLOW_DOWN_STATUS and whose createtime falls
 * within a configured day window. It then stores their ids as a JSON list with a configured
 * lifetime. While the cached list lives, later runs do nothing.
 */
package kd.imc.rim.schedule.invoicedownload.task;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.utils.CacheHelper;
import kd.imc.rim.common.utils.DateUtils;

/**
 * <p>
 * title:进项下载完成批次号内存中任务
 * </p>
 */
public class InputDownCacheBatchNoTask extends AbstractTask {
    /**
     * Day count handed to getPageSizeFromConfig together with CONFIG_INPUT_DOWN_KEY; it sets how
     * far back createtime is searched.
     */
    private final static Log LOGGER = LogFactory.getLog(InputDownCacheBatchNoTask.class);
    private final static Integer MAX_INPUT_DOWN_DEAL_DATE = 60;
    private final static String CONFIG_INPUT_DOWN_KEY = "inoutput_down_dates";
    /**
     * gov_status values accepted by the query, matched with an "in" filter.
     */
    private final static Set<String> ALLOW_DOWN_STATUS = new HashSet<String>(8) {

        private static final long serialVersionUID = -2012333430055776732L;

        {
            add("2");
            add("6");
        }
    };

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("获取下载批次号定时任务执行开始... ");
        long start = System.currentTimeMillis();
        try (DLock lock = DLock.create("InputDownCacheBatchNoTask", "InputDownCacheBatchNoTask锁")) {
            // tryLock does not block, so if another node holds the lock this run only logs and
            // ends; try-with-resources releases the lock either way.
            if (lock.tryLock()) {
                this.putCacheHeadDownload();
            } else {
                LOGGER.info("InputDownCacheBatchNoTask-Lock");
            }
        }
        long end = System.currentTimeMillis();
        LOGGER.info("获取下载批次号定时任务执行结束,耗时：" + (end - start));
    }

    private void putCacheHeadDownload() {
        String cache = CacheHelper.get("invoice_full_down_cache");
        // A non-empty cache means the previous list has not expired, so the query is skipped until
        // the entry times out.
        if (StringUtils.isEmpty(cache)) {
            int maxDownDates = InvoiceDownloadConstant.getPageSizeFromConfig(MAX_INPUT_DOWN_DEAL_DATE,
                CONFIG_INPUT_DOWN_KEY);
            // The window starts at the beginning of a day: with 60 days and a run at 10:30, it
            // begins at 00:00 sixty days earlier, so the whole of that day is included.
            Date maxDate = DateUtils.getDayStart(DateUtils.addDay(new Date(), -maxDownDates));
            QFilter dateFilter = new QFilter("createtime", ">=", maxDate);
            QFilter govStatusFilter = new QFilter("gov_status", "in", ALLOW_DOWN_STATUS);
            DynamicObjectCollection collection = QueryServiceHelper.query("rim_down_log", "id",
                new QFilter[] {govStatusFilter, dateFilter});
            // When nothing matches, nothing is cached, so the next run queries again.
            if (!CollectionUtils.isEmpty(collection)) {
                List<Long> idList = collection.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
                int maxHours = InvoiceDownloadConstant.getPageSizeFromConfig(36, "invoice_full_down_cache_hours");
                // The lifetime is given in hours and converted to seconds, so 36 hours becomes
                // 129600.
                CacheHelper.put("invoice_full_down_cache", SerializationUtils.toJsonString(idList),
                    maxHours * 60 * 60);
            }
        }
    }
}
