/*
 * Downloads invoices for the download-log records whose ids InputDownCacheBatchNoTask cached,
 * grouped by taxpayer number, under a distributed lock. execute reads the cached ids, loads up to
 * a configured page of rim_down_log objects, and passes them to downInvoice. downInvoice groups
 * them by tax_no and runs one InvoiceDownServiceTask per group through down. It then runs a
 * second, smaller pass for only the tax numbers that addFailTaxNo picked out of non-success
 * results. Tasks run either inline or on a static pool of six threads that every execution of this
 * class shares.
 */
package kd.imc.rim.schedule.invoicedownload.task;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.constant.ResultContant;
import kd.imc.rim.common.invoice.download.InvoiceDownService;
import kd.imc.rim.common.invoice.download.InvoiceDownServiceFactory;
import kd.imc.rim.common.invoice.download.InvoiceDownServiceTask;
import kd.imc.rim.common.utils.RimConfigUtils;
import kd.imc.rim.schedule.invoicedownload.service.InvoiceDownTaskHelper;

/**
 * <p>
 * title:进项下载
 * </p>
 */
public class InputDownloadTask extends AbstractTask {

    private final static Log LOGGER = LogFactory.getLog(InputDownloadTask.class);
    private final static String CONFIG_KEY = "inoutput_down_size";
    private final static int THREADPOOL_SIZE = 6;
    /**
     * Static, so all runs in the same JVM submit to one six-thread pool named
     * "InputOutputDownloadTask".
     */
    private static ThreadPool threadPool =
        ThreadPools.newFixedThreadPool("InputOutputDownloadTask", THREADPOOL_SIZE);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("下载进项发票数据定时任务执行开始... ");
        long start = System.currentTimeMillis();
        try (DLock lock = DLock.create("InputDownloadLockTask", "InputDownloadLockTask锁")) {
            if (lock.tryLock()) {
                // 获取下载日志
                List<Long> downLogIds = InvoiceDownTaskHelper.getDownIds("invoice_full_down_cache");
                // Upper bound handed to getDownDynamicObject for how many log records one run
                // loads, with 900 passed alongside CONFIG_KEY.
                int pageSize = InvoiceDownloadConstant.getPageSizeFromConfig(900, CONFIG_KEY);
                // 获取下载日志数据
                DynamicObject[] downLogDynamicObjects = InvoiceDownTaskHelper.getDownDynamicObject("rim_down_log",
                    downLogIds, pageSize, "invoice_full_down_cache");
                this.downInvoice(requestContext, downLogDynamicObjects);
            } else {
                LOGGER.info("InputDownloadLockTask-Lock");
            }
        }
        long end = System.currentTimeMillis();
        LOGGER.info("下载进项发票数据定时任务执行结束,耗时：" + (end - start));
    }

    /**
     * 发票下载，按税号分组下载
     */
    private void downInvoice(RequestContext requestContext, DynamicObject[] downLogDynamicObject) {
        // Nothing was loaded, so there is nothing to download.
        if (ObjectUtils.isEmpty(downLogDynamicObject)) {
            return;
        }
        String isSinglethread = RimConfigUtils.getConfig("rim_deduction", "down_singlethread");
        List<DynamicObject> downLogList = new ArrayList<>(Arrays.asList(downLogDynamicObject));
        // 按税号分组
        Map<String, List<DynamicObject>> logGroupMap = downLogList.stream()
            .filter(s -> StringUtils.isNotEmpty(s.getString("tax_no")))
            .collect(Collectors.groupingBy(s -> s.getString("tax_no")));
        // Passed to each InvoiceDownServiceTask for the first pass; the retry pass below uses a
        // separate setting.
        int downMaxNum = InvoiceDownloadConstant.getPageSizeFromConfig(10, "taxno_down_max_size");
        // 下载失败的税号
        Set<String> failTaxNos = new CopyOnWriteArraySet<>();
        this.down(requestContext, isSinglethread, logGroupMap, failTaxNos, downMaxNum);
        // 下载失败的税号第2次执行
        if (!failTaxNos.isEmpty()) {
            // The keys are removed through the map's key set, so after this loop logGroupMap holds
            // only the groups whose tax number failed. For example, with groups A, B and C where
            // only B failed, the second call to down re-runs B alone.
            Iterator<String> iterator = logGroupMap.keySet().iterator();
            while (iterator.hasNext()) {
                String taxNo = iterator.next();
                if (!failTaxNos.contains(taxNo)) {
                    iterator.remove();
                }
            }
            // 失败税号第2次下载时的最大下载次数
            int downMaxNum2 = InvoiceDownloadConstant.getPageSizeFromConfig(2, "taxno_down_max_size2");
            this.down(requestContext, isSinglethread, logGroupMap, failTaxNos, downMaxNum2);
        }
    }

    /**
     * Runs one InvoiceDownServiceTask per tax-number group and records failing tax numbers in
     * failTaxNos. A task that throws, or whose future fails, is only logged, so its tax number is
     * not added and will not be retried.
     */
    private void
        down(RequestContext requestContext, String isSinglethread, Map<String, List<DynamicObject>> logGroupMap,
            Set<String> failTaxNos, int downMaxNum) {
        if (CollectionUtils.isEmpty(logGroupMap)) {
            return;
        }
        Set<Map.Entry<String, List<DynamicObject>>> entrySet = logGroupMap.entrySet();
        List<Future<JSONObject>> futureList = new ArrayList<>(8);
        int index = 0;
        for (Map.Entry<String, List<DynamicObject>> entry : entrySet) {
            InvoiceDownService downService =
                InvoiceDownServiceFactory.newInstanceForDown("in_output", entry.getKey());
            InvoiceDownServiceTask task =
                new InvoiceDownServiceTask(requestContext, downService, entry.getValue(), downMaxNum);
            // 单线程执行
            if ("1".equals(isSinglethread)) {
                try {
                    JSONObject object = task.call();
                    this.addFailTaxNo(object, failTaxNos);
                } catch (Exception e) {
                    LOGGER.error("下载进项发票失败", e);
                }
            } else {
                // 多线程处理
                futureList.add(threadPool.submit(task));
                index++;
                if (!futureList.isEmpty()) {
                    // At most THREADPOOL_SIZE tasks are in flight: after every sixth submission
                    // the loop waits for all of them. With 14 groups it waits after the 6th and
                    // 12th, and the last two are collected after the loop.
                    if (index % THREADPOOL_SIZE == 0) {
                        for (Future<JSONObject> future : futureList) {
                            try {
                                JSONObject object = future.get();
                                this.addFailTaxNo(object, failTaxNos);
                            } catch (Exception e) {
                                LOGGER.error("下载进项发票失败", e);
                            }
                        }
                        futureList.clear();
                    }
                }
            }
        }
        // Collects the last partial batch, whose size is below THREADPOOL_SIZE.
        if (!futureList.isEmpty()) {
            for (Future<JSONObject> future : futureList) {
                try {
                    JSONObject object = future.get();
                    this.addFailTaxNo(object, failTaxNos);
                } catch (Exception e) {
                    LOGGER.error("下载进项发票失败", e);
                }
            }
        }
    }

    /**
     * Only a non-null result that ResultContant.isSuccess rejects counts as a failure. Its tax
     * number must be present under data.taxNo, otherwise the failure is not retried.
     */
    private void addFailTaxNo(JSONObject result, Set<String> failTaxNos) {
        if (failTaxNos == null) {
            return;
        }
        if (result != null && !ResultContant.isSuccess(result)) {
            JSONObject data = result.getJSONObject("data");
            if (data != null && StringUtils.isNotEmpty(data.getString("taxNo"))) {
                String taxNo = data.getString("taxNo");
                failTaxNos.add(taxNo);
            }
        }
    }
}
