/*
 * Moves one downloaded rim_down_input row, found by primary key, into the invoice pool. It looks
 * the invoice up by code and number and creates it if absent. It then copies the shared invoice
 * fields onto it and marks the download row as dealt, saving both in one call.
 */
package kd.imc.rim.common.invoice.download.impl;

import java.util.UUID;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.InvoiceDownloadConstant;

/**
 * 一条进项下载数据入发票池rim_invoice（新增，或按代码号码更新同一张发票），并置为已处理
 */
public class InputInvoiceDealService implements Callable<Boolean> {
    /**
     * Comma-joined field list, used to load both the download row and the pool invoice.
     */
    private static final String FIELDS = String.join(",", InvoiceDownloadConstant.INVOICE_FIELDS);
    private final Object pk;

    /** 本进程只有一个请求上下文，rc不需另行传给线程 */
    public InputInvoiceDealService(RequestContext rc, Object pk) {
        this.pk = pk;
    }

    @Override
    public Boolean call() {
        DynamicObject input = BusinessDataServiceHelper.loadSingle("rim_down_input", FIELDS + ",sync_status",
            new QFilter("id", "=", pk).toArray());
        // A missing row, or one whose sync_status is not the downloaded state, returns false
        // without writing anything.
        if (input == null || !InvoiceDownloadConstant.SYNC_STATUS_DOWNLOADED.equals(input.getString("sync_status"))) {
            return false;
        }
        // 同一张发票的两条数据不同时新增
        synchronized (InputInvoiceDealService.class) {
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("rim_invoice", FIELDS,
                new QFilter[] {new QFilter("invoice_code", "=", input.get("invoice_code")),
                    new QFilter("invoice_no", "=", input.get("invoice_no"))});
            if (invoice == null) {
                invoice = BusinessDataServiceHelper.newDynamicObject("rim_invoice");
                // Only a new invoice gets a serial number: a random UUID with its dashes removed,
                // which is 32 hex characters. An existing invoice keeps its own.
                invoice.set("serial_no", UUID.randomUUID().toString().replace("-", ""));
            }
            for (String field : InvoiceDownloadConstant.INVOICE_FIELDS) {
                invoice.set(field, input.get(field));
            }
            input.set("sync_status", InvoiceDownloadConstant.SYNC_STATUS_DEALT);
            // The save stays inside the lock so the next thread's lookup already finds this
            // invoice instead of creating a second one.
            SaveServiceHelper.save(new DynamicObject[] {invoice, input});
        }
        return true;
    }
}
