/*
 * Scheduled job that processes async deduction-selection logs: rim_select_log rows whose
 * handle_status is "3". Each run takes a distributed lock and skips all work if another holder has
 * it. It then reads the logs page by page, ordered by id, and hands each page to handle. Depending
 * on configuration, handle processes logs one by one on the calling thread, or groups them by
 * tax_no and runs one AsyncDeductServiceTask per group on a shared three-thread pool. Paging stops
 * at the first short page or after the configured page count.
 */
package kd.imc.rim.schedule.deduction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.invoice.deduction.AsyncDeductHelper;
import kd.imc.rim.common.invoice.deduction.AsyncDeductSelectService;
import kd.imc.rim.common.invoice.deduction.AsyncDeductServiceTask;
import kd.imc.rim.common.utils.RimConfigUtils;

/***
 * 定时任务处理异步勾选结果命令
 */

public class AsyncDeductSelectTask extends AbstractTask {

    /**
     * The pool is static, so every run of the task shares the same three threads. THREADPOOL_SIZE
     * also sets how many tasks are submitted before handle waits.
     */
    private static final Log LOGGER = LogFactory.getLog(AsyncDeductSelectTask.class);
    private static final int THREADPOOL_SIZE = 3;
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("AsyncDeductSelectTask", THREADPOOL_SIZE);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        LOGGER.info("异步勾选结果查询定时任务执行开始... ");

        // tryLock does not wait. A run that finds the lock held only logs and ends, and the
        // finally block still closes the lock.
        DLock lock = DLock.create("AsyncDeductSelectTask", "AsyncDeductSelectTask");
        try {
            if (lock.tryLock()) {
                //批次拉取数据,每页大小
                int pageSize = InvoiceDownloadConstant.getPageSizeFromConfig(500, "async_deduct_size");
                //每定时任务最多拉取页数
                int countPages = InvoiceDownloadConstant.getPageSizeFromConfig(100, "async_deduct_count_page");
                // With the defaults of 500 rows and 100 pages, one run reads at most 50,000 logs.
                for (int pageNo = 1; pageNo <= countPages; pageNo++) {
                    int result = queryLogAndHandle(pageNo, pageSize, requestContext);
                    // 0 means the last page was short or empty, so there is nothing more to read.
                    if (result < 1) {
                        break;
                    }
                }
            } else {
                LOGGER.info("AsyncDeductSelectTask-Lock");
            }
        } finally {
            if (lock != null) {
                lock.close();
            }
        }

        LOGGER.info("异步勾选结果查询定时任务执行结束... ");
    }

    /**
     * Returns 1 only when the page came back full, signalling that another page may exist.
     */
    private int queryLogAndHandle(int pageNo, int pageSize, RequestContext rc) {
        ORM orm = ORM.create();
        DataSet ds = null;
        int result = 0;
        try {
            // Row offset of the page. For example, page 3 with pageSize 500 starts at row 1000.
            int from = (pageNo - 1) * pageSize;
            QFilter handleStatusFilter = new QFilter("handle_status", "=", "3");

            ds = orm.queryDataSet("rim.schedule.AsyncDeductSelectTask",
                    "rim_select_log", "id,tax_no", new QFilter[]{handleStatusFilter}, "id",
                    from, pageSize);

            // The rows are copied into a collection before the DataSet is closed in the finally
            // block.
            DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(ds, "rim_select_log");
            if (collection != null) {
                handle(collection, rc);
                if (collection.size() >= pageSize) {
                    result = 1;
                }
            }
        } finally {
            if(ds != null) {
                ds.close();
            }
        }
        return result;
    }

    private void handle(DynamicObjectCollection collection, RequestContext rc) {

        // Only a value of "0" selects single-threaded handling. Any other value, including an
        // unset one, uses the pool.
        String isSinglethread = RimConfigUtils.getConfig("rim_deduction", "sync_deduct_thread");

        if ("0".equals(isSinglethread)) {
            singleThread(collection);
            return;
        }
        // Logs with an empty tax_no are left out here, unlike in singleThread, which takes every
        // row.
        Map<String, List<DynamicObject>> logGroupMap = collection.stream().filter(s -> StringUtils.isNotEmpty(s.getString("tax_no"))).collect(Collectors.groupingBy(s -> s.getString("tax_no")));
        if (!CollectionUtils.isEmpty(logGroupMap)) {
            Set<Map.Entry<String, List<DynamicObject>>> entrySet = logGroupMap.entrySet();
            List<Future<Boolean>> futureList = new ArrayList<>(8);
            int index = 0;
            for (Map.Entry<String, List<DynamicObject>> entry : entrySet) {
                List<DynamicObject> logs = entry.getValue();
                if (CollectionUtils.isEmpty(logs)) {
                    continue;
                }
                // One task per tax number, carrying only the log ids of that group.
                Object[] ids = logs.stream().map(s -> s.get("id")).toArray();
                AsyncDeductServiceTask task = new AsyncDeductServiceTask(rc, ids);
                futureList.add(threadPool.submit(task));
                index++;
                // After every third submission, all pending futures are awaited, so at most three
                // of this run's tasks are in flight. Task exceptions are swallowed. With 7 tax
                // numbers, it waits after the 3rd and 6th, and the final loop waits for the 7th.
                if (!futureList.isEmpty() && (index % THREADPOOL_SIZE == 0)) {
                    for (Future<Boolean> future : futureList) {
                        try {
                            future.get();
                        } catch (Exception ignored) {
                        }
                    }
                    futureList.clear();
                }
            }
            // Waits for the tasks left over when the group count is not a multiple of three.
            if (!futureList.isEmpty()) {
                for (Future<Boolean> future : futureList) {
                    try {
                        future.get();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Reloads the full log objects by id, because the paged query only fetched id and tax_no. Each
     * log is then handled in turn on the calling thread.
     */
    private void singleThread(DynamicObjectCollection collection) {
        Object[] ids = collection.stream().map(s -> s.get("id")).toArray();
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] logs = AsyncDeductSelectService.getSelectLogObjects(new QFilter[]{qFilter});
        if (ObjectUtils.isEmpty(logs)) {
            return;
        }
        for (DynamicObject log : logs) {
            AsyncDeductHelper.handleAsyncLog(log);
        }
    }

}
