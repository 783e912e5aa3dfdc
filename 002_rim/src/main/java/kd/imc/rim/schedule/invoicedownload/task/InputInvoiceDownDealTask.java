/*
 * Processes downloaded input-invoice rows from rim_down_input in repeated passes. execute calls
 * inputDeal up to ten times and stops early when a pass handles no rows. Each inputDeal takes its
 * own distributed lock and fetches a page of primary keys whose sync_status is
 * SYNC_STATUS_DOWNLOADED and whose inout is "1" or "7". It hands each key to
 * InputInvoiceDealService on a static ten-thread pool and waits for every task before releasing
 * the lock.
 */
package kd.imc.rim.schedule.invoicedownload.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.invoice.download.impl.InputInvoiceDealService;

/**
 * <p>
 * 处理进项发票数据，处理同步状态为2的进项下载数据。
 * </p>
 *
 */
public class InputInvoiceDownDealTask extends AbstractTask {

    private final static int THREADPOOL_SIZE = 10;
    /**
     * Static, so all runs of this task in the same JVM share these ten threads.
     */
    private static ThreadPool inputThreadPool =
        ThreadPools.newFixedThreadPool("InputInvoiceDownDealTask_input", THREADPOOL_SIZE);
    private static final Log LOGGER = LogFactory.getLog(InputInvoiceDownDealTask.class);
    private final static String CONFIG_KEY = "deal_input_invoice_size";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("InputInvoiceDownDealTask开始... ");
        // Page size passed to queryPrimaryKeys, with 300 given alongside CONFIG_KEY; at that size
        // one execute handles at most 10 × 300 = 3000 keys.
        int pageSize = InvoiceDownloadConstant.getPageSizeFromConfig(300, CONFIG_KEY);
        for (int i = 0; i < 10; i++) {
            int count = this.inputDeal(requestContext, pageSize);
            // A return of 0 means no rows matched, the lock was held elsewhere, or an exception
            // was caught, and any of these ends the run.
            if (count < 1) {
                break;
            }
        }
        LOGGER.info("InputInvoiceDownDealTask结束... ");
    }

    public int inputDeal(RequestContext requestContext, int pageSize) {
        // The lock is taken and released around each pass, so another node may take over between
        // passes.
        try (DLock lock = DLock.create("rim.inputDeal", "进项数据处理");) {
            // Returning 0 here makes execute stop instead of retrying the lock.
            if (!lock.tryLock()) {
                return 0;
            }
            long start = System.currentTimeMillis();
            QFilter filter = new QFilter("sync_status", "=", InvoiceDownloadConstant.SYNC_STATUS_DOWNLOADED);
            // 只处理inout为1、7的数据
            QFilter infilter = new QFilter("inout", "in", new String[] {"1", "7"});
            // Each pass re-runs the same query, so it fetches whatever rows still match when it
            // runs.
            List<Object> inputList = QueryServiceHelper.queryPrimaryKeys("rim_down_input",
                new QFilter[] {filter, infilter}, null, pageSize);
            List<Future<Boolean>> futureList = new ArrayList<>(8);
            int index = 0;
            for (Object obj : inputList) {
                InputInvoiceDealService task = new InputInvoiceDealService(RequestContext.get(), obj);
                futureList.add(inputThreadPool.submit(task));
                index++;
                if (futureList.isEmpty()) {
                    continue;
                }
                // Tasks are submitted in batches of 10, and each batch is awaited before the next
                // is submitted. Failures from a task are logged here.
                if (index % THREADPOOL_SIZE == 0) {
                    for (Future<Boolean> future : futureList) {
                        try {
                            future.get();
                        } catch (Exception e) {
                            LOGGER.error("处理进项发票错误", e);
                        }
                    }
                    futureList.clear();
                }
            }
            // Waits for the final partial batch, for example the last 4 keys when 34 were fetched.
            if (!futureList.isEmpty()) {
                for (Future<Boolean> future : futureList) {
                    try {
                        future.get();
                    } catch (Exception e) {
                        LOGGER.error("处理进项发票错误", e);
                    }
                }
            }

            LOGGER.info("处理{}张进项发票,耗时:{}", CollectionUtils.isEmpty(inputList) ? 0 : inputList.size(),
                System.currentTimeMillis() - start);
            // This counts keys fetched, not keys processed successfully, because task failures are
            // only logged.
            return inputList.size();
        } catch (Exception e) {
            // Any failure in the query or submission is logged and the pass reports 0.
            LOGGER.error("处理进项发票错误", e);
        }
        return 0;
    }
}
