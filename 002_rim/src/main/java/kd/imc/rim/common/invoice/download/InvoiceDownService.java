/*
 * Downloads one batch of invoices for a single tax number from the tax bureau. Each returned
 * invoice becomes a rim_down_input row, and the batch's download log is marked downloaded. The tax
 * number is fixed per instance and exposed through getTaxNo so a task can tag its result. down
 * handles one log and reports the outcome as a ResultContant result.
 */
package kd.imc.rim.common.invoice.download;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;
import kd.imc.rim.common.constant.ResultContant;
import taxbureau.TaxBureau;

/**
 * 按税号从税局下载批次发票到rim_down_input
 */
public class InvoiceDownService {
    private static final Log LOGGER = LogFactory.getLog(InvoiceDownService.class);
    private final String taxNo;

    public InvoiceDownService(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getTaxNo() {
        return taxNo;
    }

    /** 下载日志的批次：发票存为待处理数据，日志置为已下载；失败时日志不变 */
    public JSONObject down(DynamicObject log) {
        String batchNo = log.getString("batch_no");
        JSONObject answer = TaxBureau.download(taxNo, batchNo);
        // Because nothing is saved here, the log keeps a gov_status other than downloaded, and
        // InvoiceDownServiceTask tries it again on a later call.
        if (!TaxBureau.OK.equals(answer.getString("code"))) {
            LOGGER.info("税号{}批次{}下载失败:{}", taxNo, batchNo, answer.getString("msg"));
            return ResultContant.createResult(ResultContant.FAIL, answer.getString("msg"), null);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (Object obj : answer.getJSONArray("data")) {
            JSONObject invoice = (JSONObject) obj;
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("rim_down_input");
            for (String field : InvoiceDownloadConstant.INVOICE_FIELDS) {
                // A field missing from the reply is set to null.
                row.set(field, invoice.get(field));
            }
            row.set("inout", invoice.getString("inout"));
            row.set("tax_no", taxNo);
            row.set("batch_no", batchNo);
            row.set("sync_status", InvoiceDownloadConstant.SYNC_STATUS_DOWNLOADED);
            rows.add(row);
        }
        log.set("gov_status", InvoiceDownloadConstant.GOV_STATUS_DOWNLOADED);
        // The log is written in the same save call as its invoices. With three invoices, four
        // objects are saved and the line below reports 3.
        rows.add(log);
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        LOGGER.info("税号{}批次{}下载{}张发票", taxNo, batchNo, rows.size() - 1);
        return ResultContant.createResult(ResultContant.SUCCESS, "", null);
    }
}
