/*
 * Builds every row first and writes them all in a single save call. An empty list still reaches
 * save, as an empty array.
 */
package kd.imc.rim.common.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 发票操作日志(rim_invoice_log)，每个流水号一条
 */
public class InvoiceLog {

    public static void insert(String operation, List<String> serialNos, String content) {
        DynamicObject[] logs = new DynamicObject[serialNos.size()];
        for (int i = 0; i < logs.length; i++) {
            logs[i] = BusinessDataServiceHelper.newDynamicObject("rim_invoice_log");
            logs[i].set("serial_no", serialNos.get(i));
            logs[i].set("operation", operation);
            logs[i].set("content", content);
            // A new Date is created per row, so rows written in one call can differ by
            // milliseconds.
            logs[i].set("createtime", new Date());
        }
        SaveServiceHelper.save(logs);
    }
}
