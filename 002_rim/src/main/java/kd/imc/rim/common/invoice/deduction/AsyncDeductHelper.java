/*
 * Polls the tax bureau for the outcome of an asynchronous select request kept in a rim_select_log
 * row. It copies each invoice's returned select status onto the matching rim_invoice row, then
 * records the outcome on the log. While the bureau is still working, the log is left untouched.
 */
package kd.imc.rim.common.invoice.deduction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import taxbureau.TaxBureau;

/**
 * 异步勾选：取税局的勾选结果，写发票勾选状态(rim_invoice.select_status)与日志处理状态
 */
public class AsyncDeductHelper {
    private static final Log LOGGER = LogFactory.getLog(AsyncDeductHelper.class);
    /** rim_select_log.handle_status：成功、失败（"3"为等待税局结果） */
    public static final String HANDLE_SUCCESS = "1";
    public static final String HANDLE_FAIL = "2";

    /** 税局处理中时日志保持等待；返回false表示日志处理失败 */
    public static boolean handleAsyncLog(DynamicObject log) {
        JSONObject answer = TaxBureau.querySelectResult(log.getString("request_id"));
        String code = answer.getString("code");
        // Returning true without saving keeps handle_status as it was, so the log is picked up
        // again later. A caller that ANDs results sees no failure.
        if (TaxBureau.WORKING.equals(code)) {
            LOGGER.info("勾选请求{}税局处理中", log.getString("request_id"));
            return true;
        }
        // An OK reply whose data array is empty still marks the log successful.
        boolean success = TaxBureau.OK.equals(code);
        String msg = answer.getString("msg");
        // 税局未知此请求时无结果可写，日志置为失败
        for (Object obj : success ? answer.getJSONArray("data") : new JSONArray()) {
            JSONObject result = (JSONObject) obj;
            if (result.getBooleanValue("success")) {
                setSelectStatus(result);
            } else {
                // One failed invoice fails the whole log, but invoices already written stay
                // written. msg ends up naming the last failing invoice.
                success = false;
                msg = "发票" + result.getString("invoice_no") + "勾选失败";
            }
        }
        log.set("handle_status", success ? HANDLE_SUCCESS : HANDLE_FAIL);
        log.set("handle_msg", msg);
        SaveServiceHelper.save(new DynamicObject[] {log});
        LOGGER.info("勾选请求{}处理{}", log.getString("request_id"), success ? "成功" : "失败:" + msg);
        return success;
    }

    private static void setSelectStatus(JSONObject result) {
        // Only select_status is loaded. An invoice not found by code and number is skipped and
        // does not change the log's outcome.
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("rim_invoice", "select_status",
            new QFilter[] {new QFilter("invoice_code", "=", result.get("invoice_code")),
                new QFilter("invoice_no", "=", result.get("invoice_no"))});
        if (invoice != null) {
            invoice.set("select_status", result.getString("select_status"));
            SaveServiceHelper.save(new DynamicObject[] {invoice});
        }
    }
}
