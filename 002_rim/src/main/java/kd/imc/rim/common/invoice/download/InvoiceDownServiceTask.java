/*
 * Runs the downloads for one tax number as a Callable. It picks logs not yet marked downloaded, up
 * to downMaxNum of them, passes each to InvoiceDownService.down and folds the failures into one
 * result.
 */
package kd.imc.rim.common.invoice.download;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.constant.ResultContant;

/**
 * 一个税号的下载：最多下载downMaxNum个未下载的日志，有失败时结果data.taxNo为该税号
 */
public class InvoiceDownServiceTask implements Callable<JSONObject> {
    private final InvoiceDownService service;
    private final List<DynamicObject> logs;
    private final int downMaxNum;

    /** 本进程只有一个请求上下文，rc不需另行传给线程 */
    public InvoiceDownServiceTask(RequestContext rc, InvoiceDownService service, List<DynamicObject> logs,
        int downMaxNum) {
        this.service = service;
        this.logs = logs;
        this.downMaxNum = downMaxNum;
    }

    @Override
    public JSONObject call() {
        // 第2次执行时跳过第1次已下载的日志
        List<DynamicObject> todo = logs.stream()
            .filter(s -> !InvoiceDownloadConstant.GOV_STATUS_DOWNLOADED.equals(s.getString("gov_status")))
            .limit(downMaxNum).collect(Collectors.toList());
        int fail = 0;
        // Example: with five logs, two of them downloaded, and downMaxNum 2, the first two of the
        // remaining three are tried. down sets gov_status on these same objects, which is how a
        // later call sees them as done.
        for (DynamicObject log : todo) {
            fail += ResultContant.isSuccess(service.down(log)) ? 0 : 1;
        }
        JSONObject data = new JSONObject();
        data.put("taxNo", service.getTaxNo());
        // data carries the tax number on success as well as on failure. The failure message starts
        // with the count of failed batches.
        return fail == 0 ? ResultContant.createResult(ResultContant.SUCCESS, "", data)
            : ResultContant.createResult(ResultContant.FAIL, fail + "个批次下载失败", data);
    }
}
