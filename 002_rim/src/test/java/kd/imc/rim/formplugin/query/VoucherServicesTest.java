/*
 * Drives the invoice list's vouch flow against the ListView and DataStore. It clicks the vouch
 * button, answers the confirm box and closes the dialog through its recorded callback. It then
 * reads back relations, invoices and logs. Later tests call OpenVoucherDetailService directly to
 * open voucher views and to update or delete vouchers.
 */
package kd.imc.rim.formplugin.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.common.message.exception.MsgException;
import kd.imc.rim.common.utils.DateUtils;
import kd.imc.rim.schedule.TaskTestData;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoucherServicesTest {

    private final InvoiceListPlugin plugin = new InvoiceListPlugin();
    private final ListView view = new ListView();

    @BeforeEach
    void setUp() {
        // Only the store needs resetting. JUnit builds a new test object per method, so plugin and
        // view are new each time.
        DataStore.clear();
        plugin.setView(view);
    }

    private static DynamicObjectCollection rows(String entity) {
        // An empty field list and no filters give every row of the entity.
        return QueryServiceHelper.query(entity, "", null);
    }

    private static Date date(String date) {
        return DateUtils.stringToDate(date);
    }

    private long invoice(String serialNo, String expenseStatus) {
        // billno is "B" plus the serial number, which the refusal test looks for in the message.
        return TaskTestData.row("rim_invoice", "serial_no", serialNo, "billno", "B" + serialNo, "expense_status", expenseStatus);
    }

    private void relation(String serialNo, String vouchid, String resource) {
        // Every relation made here has vouch_no "No." plus the voucher id and the same
        // account_time, which openVoucherViewAndDetail expects back as text.
        TaskTestData.row("rim_vouch_relation", "billid", serialNo, "vouchid", vouchid, "vouch_no", "No." + vouchid,
                "resource", resource, "account_time", date("2024-03-05"));
    }

    private void closeDialog(String vouchid, Date accountDate) {
        Map<String, Object> data = new HashMap<>();
        data.put("vouchid", vouchid);
        data.put("vouch_no", "No." + vouchid);
        data.put("account_date", accountDate);
        // Fires the last opened form's close callback with the data a voucher dialog would return.
        CloseCallBack callBack = view.forms.get(view.forms.size() - 1).closeCallBack;
        callBack.plugin.closedCallBack(new ClosedCallBackEvent(callBack.actionId, data));
    }

    @Test
    void vouchFromInvoiceList() {
        // Invoices with no expense status need no confirm, so the dialog opens at once.
        view.selectedRows.add(invoice("S1", null));
        view.selectedRows.add(invoice("S2", null));
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        FormShowParameter dialog = view.forms.get(0);
        assertEquals("rim_add_vouch", dialog.formId);
        // Each serial number ends with a comma, the format CommonUtils.getMultiValues splits.
        assertEquals("S1,S2,", dialog.getCustomParams().get("serials"));

        closeDialog("V1", date("2024-03-17"));
        DynamicObjectCollection relations = rows("rim_vouch_relation");
        assertEquals(2, relations.size());
        assertEquals("S2", relations.get(1).getString("billid"));
        assertEquals("1", relations.get(1).getString("resource"));
        // There is one relation per invoice, with resource "1". The account date on the 17th is
        // stored as the 1st of that month.
        assertEquals("2024-03-01", DateUtils.format(relations.get(1).getDate("account_time")));
        for (DynamicObject invoice : rows("rim_invoice")) {
            assertEquals("No.V1", invoice.getString("vouch_no"));
            assertEquals("65", invoice.getString("expense_status"));
        }
        // One log row per serial number, then one list refresh and a cleared selection.
        assertEquals(2, rows("rim_invoice_log").size());
        assertEquals(1, view.billList.refreshCount);
        assertTrue(view.selectedRows.isEmpty());
    }

    @Test
    void revouchReplacesOldRelation() {
        // An invoice already tied to voucher V1 makes the click ask for confirmation instead of
        // opening the dialog.
        view.selectedRows.add(invoice("S1", "65"));
        relation("S1", "V1", "1");
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        assertEquals(1, view.confirms.size());
        assertTrue(view.forms.isEmpty());

        // Answering Yes opens the dialog with the already vouched serial numbers under
        // isVouchSerials.
        plugin.confirmCallBack(new MessageBoxClosedEvent(view.confirmListener.getCallBackId(), MessageBoxResult.Yes));
        assertEquals("S1", view.forms.get(0).getCustomParams().get("isVouchSerials"));
        // A null account date is accepted, and the old relation is replaced rather than joined by
        // a second one.
        closeDialog("V2", null);
        DynamicObjectCollection relations = rows("rim_vouch_relation");
        assertEquals(1, relations.size());
        assertEquals("V2", relations.get(0).getString("vouchid"));
        assertEquals("No.V2", rows("rim_invoice").get(0).getString("vouch_no"));
    }

    @Test
    void vouchRefusedWithoutSelectionOrForLedgerVoucher() {
        // With nothing selected, the click only shows a tip.
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        assertEquals(1, view.tips.size());

        view.selectedRows.add(invoice("S1", "65"));
        // Resource "0" ties the invoice to a ledger voucher. The click then only shows a message
        // naming bill BS1, with no confirm and no dialog.
        relation("S1", "100", "0");
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        assertTrue(view.messages.get(0).contains("BS1"));
        assertTrue(view.confirms.isEmpty() && view.forms.isEmpty());
    }

    @Test
    void openVoucherViewAndDetail() {
        long id = invoice("S1", null);
        OpenVoucherDetailService.openVoucherViewByMainId(plugin, id, "openInvoice");
        assertEquals(1, view.tips.size());

        relation("S1", "V1", "1");
        // One relation opens rim_add_vouch with the voucher id and the account date as yyyy-MM-dd
        // text. The last argument is stored under its own value as key.
        OpenVoucherDetailService.openVoucherViewByMainId(plugin, id, "openInvoice");
        Map<String, Object> params = view.forms.get(0).getCustomParams();
        assertEquals("rim_add_vouch", view.forms.get(0).formId);
        assertEquals("V1", params.get("vouchid"));
        assertEquals("2024-03-05", params.get("account_time"));
        assertEquals("openInvoice", params.get("openInvoice"));

        relation("S1", "V2", "1");
        // Two relations open rim_vouch_list with their rows under vouch. showVouchDetail then
        // opens the chosen row.
        OpenVoucherDetailService.openVoucherViewBySerialNo(plugin, "S1", null);
        assertEquals("rim_vouch_list", view.forms.get(1).formId);
        List<Map<String, Object>> vouchList = (List<Map<String, Object>>) view.forms.get(1).getCustomParams().get("vouch");
        assertEquals(2, vouchList.size());
        OpenVoucherDetailService.showVouchDetail(plugin, vouchList.get(1), null);
        assertEquals("V2", view.forms.get(2).getCustomParams().get("vouchid"));
        assertEquals("2024-03-05", view.forms.get(2).getCustomParams().get("account_time"));

        invoice("S2", null);
        long glId = TaskTestData.row("gl_voucher");
        // With resource "0", vouchid is a gl_voucher id. One relation opens that bill; more than
        // one opens the gl_voucher list, even when one id matches no voucher.
        relation("S2", String.valueOf(glId), "0");
        OpenVoucherDetailService.openVoucherViewBySerialNo(plugin, "S2", null);
        assertEquals(glId, ((BillShowParameter) view.forms.get(3)).pkId);
        relation("S2", String.valueOf(TaskTestData.row("gl_voucher")), "0");
        relation("S2", "99999", "0");
        OpenVoucherDetailService.openVoucherViewBySerialNo(plugin, "S2", null);
        ListShowParameter list = (ListShowParameter) view.forms.get(4);
        assertEquals("gl_voucher", list.billFormId);
    }

    @Test
    void updateAndDeleteVouch() {
        invoice("S1", "65");
        relation("S1", "V1", "1");
        // S2 has a relation but no invoice row.
        relation("S2", "V1", "1");
        Map<String, Object> data = new HashMap<>();
        data.put("old_vouchid", "V1");
        data.put("vouchid", "V1");
        data.put("serials", "S1,S2,");
        data.put("account_date", date("2024-04-17"));
        // When the old and new voucher ids are the same, only account_time changes, moving to the
        // 1st of the month on both relations.
        OpenVoucherDetailService.updateVouch(data);
        assertEquals("2024-04-01", DateUtils.format(rows("rim_vouch_relation").get(0).getDate("account_time")));
        assertEquals("2024-04-01", DateUtils.format(rows("rim_vouch_relation").get(1).getDate("account_time")));

        data.put("vouchid", "V2");
        data.put("vouch_no", "No.V2");
        // A new voucher id moves both relations and sets the invoice's vouch_no.
        OpenVoucherDetailService.updateVouch(data);
        DynamicObjectCollection relations = rows("rim_vouch_relation");
        assertEquals(2, relations.size());
        assertEquals("V2", relations.get(0).getString("vouchid"));
        assertEquals("V2", relations.get(1).getString("vouchid"));
        assertEquals("No.V2", rows("rim_invoice").get(0).getString("vouch_no"));

        data.put("old_vouchid", "V9");
        data.put("vouchid", "V9");
        // An old voucher id with no relations throws code 0101.
        assertEquals("0101", assertThrows(MsgException.class, () -> OpenVoucherDetailService.updateVouch(data)).getErrorCode());

        // Deleting clears the relations, empties vouch_no and sets expense_status back to null.
        OpenVoucherDetailService.deleteVouch(new String[]{"S1", "S2"});
        assertTrue(rows("rim_vouch_relation").isEmpty());
        assertEquals("", rows("rim_invoice").get(0).getString("vouch_no"));
        assertNull(rows("rim_invoice").get(0).get("expense_status"));
    }
}
