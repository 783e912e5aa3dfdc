/*
 * Recomputes the voucher number and expense status of rim_invoice rows from rim_vouch_relation
 * after relations change, then saves them in one batch.
 */
package kd.imc.rim.common.expense.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 发票主表的报销与入账状态
 */
public class ExpenseService {

    public static final String VOUCHED = "65";

    /**
     * 发票主表跟随其凭证关联：有关联时凭证号为关联的凭证号、状态为已入账；
     * 最后一张凭证删除后，已入账的发票回到 unVouchStatus
     */
    public void updateInvoiceMain(List<String> serialNos, String unVouchStatus) {
        DynamicObject[] invoices = BusinessDataServiceHelper.load("rim_invoice", "serial_no,vouch_no,expense_status",
                new QFilter[]{new QFilter("serial_no", "in", serialNos)});
        for (DynamicObject invoice : invoices) {
            List<String> vouchNos = QueryServiceHelper.query("rim_vouch_relation", "vouch_no",
                    new QFilter[]{new QFilter("billid", "=", invoice.getString("serial_no"))})
                    .stream().map(r -> r.getString("vouch_no")).collect(Collectors.toList());
            // vouch_no becomes the comma-joined voucher numbers in query order, so V1 and V2 give
            // 'V1,V2'; when no relations remain it is an empty string.
            invoice.set("vouch_no", String.join(",", vouchNos));
            if (!vouchNos.isEmpty()) {
                invoice.set("expense_status", VOUCHED);
            } else if (VOUCHED.equals(invoice.getString("expense_status"))) {
                invoice.set("expense_status", unVouchStatus);
            }
        }
        SaveServiceHelper.save(invoices);
    }
}
