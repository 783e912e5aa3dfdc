/*
 * Every section shares one data layer, so each works on the rows the one before left: the tasks
 * fill rim_invoice, the list plug-in vouches those rows, and the voucher services rebind and
 * delete the resulting relation. The ListView given to the plug-in records each form, confirm and
 * tip it shows. main answers them in order, taking a dialog's CloseCallBack from the form shown
 * last and a confirm's call-back id from the listener recorded last, so each answer must follow
 * the call that opened it.
 */
package kd.imc.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListView;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.file.pdfanalysis.PdfAnalysisService;
import kd.imc.rim.formplugin.query.InvoiceListPlugin;
import kd.imc.rim.formplugin.query.OpenVoucherDetailService;
import kd.imc.rim.schedule.deduction.AsyncDeductSelectTask;
import kd.imc.rim.schedule.invoicedownload.task.InputDownCacheBatchNoTask;
import kd.imc.rim.schedule.invoicedownload.task.InputDownloadTask;
import kd.imc.rim.schedule.invoicedownload.task.InputInvoiceDownDealTask;

import org.apache.pdfbox.pdmodel.PDDocument;

import taxbureau.TaxBureau;

/**
 * Does the host's part, and no more: puts rows into the stand-in data layer and the tax bureau's
 * stand-in, runs the scheduled tasks, drives the invoice list plug-in through the vouch operation
 * and the voucher services, parses the invoice PDF named on the command line, and prints all.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        System.out.println("== scheduled tasks");
        // Same key the download test lowers to 1; at 5 it doesn't hold back the one ready log of
        // this tax number.
        row("rim_config", "type", "rim_deduction", "key", "taxno_down_max_size", "value", "5");
        // Only B1 is at gov_status 2, the ready state; B9 at 6 lets the printout show what the
        // tasks do with a log in another state.
        row("rim_down_log", "tax_no", "91110000MA01ABCD1X", "batch_no", "B1", "gov_status", "2", "createtime", new Date());
        row("rim_down_log", "tax_no", "91110000MA01ABCD1X", "batch_no", "B9", "gov_status", "6", "createtime", new Date());
        // As in the download test, invoices with inout 1 and 7 should reach rim_invoice and the
        // one with 2 rim_down_input.
        TaxBureau.putBatch("91110000MA01ABCD1X", "B1", invoice("00000001", "1"), invoice("00000002", "7"), invoice("00000003", "2"));
        // A select request R1 and the result TaxBureau returns for it, for AsyncDeductSelectTask
        // to pick up.
        row("rim_select_log", "tax_no", "91110000MA01ABCD1X", "handle_status", "3", "request_id", "R1");
        TaxBureau.putSelectResult("R1", JSON.parseArray("[{invoice_code:'011002400111',invoice_no:'00000001',select_status:'1',success:true}]"));
        // The order matters: ids are cached before the download reads them, and invoices are dealt
        // with only after they are downloaded.
        for (AbstractTask task : new AbstractTask[]{new InputDownCacheBatchNoTask(), new InputDownloadTask(),
                new InputInvoiceDownDealTask(), new AsyncDeductSelectTask()}) {
            task.execute(RequestContext.get(), new HashMap<>());
        }
        print("rim_down_log", "rim_down_input", "rim_invoice", "rim_select_log");

        System.out.println("\n== vouch the invoices from the list");
        InvoiceListPlugin plugin = new InvoiceListPlugin();
        ListView view = new ListView();
        plugin.setView(view);
        List<DynamicObject> invoices = QueryServiceHelper.query("rim_invoice", "id,serial_no", null);
        // Selects every pool invoice by id in view.selectedRows, the list the plug-in reads as its
        // selection.
        for (DynamicObject invoice : invoices) {
            view.selectedRows.add(invoice.get("id"));
        }
        // main relies on vouching opening a dialog with a CloseCallBack, which closeDialog then
        // answers with voucher V1.
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        closeDialog(view, "V1", "记-0001");
        print("rim_vouch_relation", "rim_invoice", "rim_invoice_log");
        // clearSelection on the list control empties this same selectedRows collection.
        System.out.println("list refreshed " + view.billList.refreshCount + " time(s), selection " + view.selectedRows);

        System.out.println("\n== vouch the first invoice again");
        // The first invoice already carries V1, and main expects the plug-in to ask first, since
        // the lines below read view.confirmListener, which only showConfirm sets.
        view.selectedRows.add(invoices.get(0).get("id"));
        plugin.itemClick(new ItemClickEvent(InvoiceListPlugin.VOUCH));
        System.out.println("confirm: " + view.confirms);
        // Answers Yes through the recorded call-back id, the way the host routes a confirm box's
        // answer.
        plugin.confirmCallBack(new MessageBoxClosedEvent(view.confirmListener.getCallBackId(), MessageBoxResult.Yes));
        closeDialog(view, "V2", "记-0002");
        print("rim_vouch_relation", "rim_invoice");

        String serialNo = invoices.get(0).getString("serial_no");
        System.out.println("\n== OpenVoucherDetailService");
        OpenVoucherDetailService.openVoucherViewBySerialNo(plugin, serialNo, "openInvoice");
        showLastForm(view);
        // Rebinds the invoice from V2 to V3, with the serials given as a comma-ended list of one.
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("old_vouchid", "V2");
        returnData.put("vouchid", "V3");
        returnData.put("vouch_no", "记-0003");
        returnData.put("serials", serialNo + ",");
        returnData.put("account_date", new Date());
        OpenVoucherDetailService.updateVouch(returnData);
        print("rim_vouch_relation");
        // Feeds the values of a stored relation row back as the data showVouchDetail opens from.
        returnData = QueryServiceHelper.queryOne("rim_vouch_relation", "resource,vouchid,vouch_no,billid,account_time", null).getValues();
        OpenVoucherDetailService.showVouchDetail(plugin, returnData, null);
        showLastForm(view);
        OpenVoucherDetailService.deleteVouch(new String[]{serialNo});
        print("rim_vouch_relation", "rim_invoice");
        // After deleteVouch no form is read; the tips are printed to show how this call answers.
        OpenVoucherDetailService.openVoucherViewBySerialNo(plugin, serialNo, null);
        System.out.println("tips: " + view.tips);

        // Needs the PDF path as its first argument; with none, args[0] throws before any parsing.
        System.out.println("\n== " + args[0]);
        byte[] bytes = Files.readAllBytes(Paths.get(args[0]));
        try (PDDocument document = PDDocument.load(bytes)) {
            System.out.println("analysis(document): " + PdfAnalysisService.analysis(document));
        }
        // The same bytes are analysed with the flag false and then true, so the three results can
        // be compared.
        System.out.println("analysis(bytes, false): " + PdfAnalysisService.analysis(bytes, false));
        System.out.println("analysis(bytes, true): " + PdfAnalysisService.analysis(bytes, true));
    }

    /**
     * Adds one row from alternating field name and value arguments: row("e", "a", 1, "b", 2) sets
     * a=1 and b=2. An odd count makes fieldValues[i + 1] throw, and a name that isn't a String
     * fails its cast.
     */
    private static void row(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static JSONObject invoice(String invoiceNo, String inout) {
        return JSON.parseObject("{invoice_code:'011002400111',invoice_date:'2024-03-15',total_amount:113.00,invoice_no:'"
                + invoiceNo + "',inout:'" + inout + "'}");
    }

    /** What the host does when the vouch dialog opened last is closed with voucher data. */
    private static void closeDialog(ListView view, String vouchid, String vouchNo) {
        showLastForm(view);
        Map<String, Object> data = new HashMap<>();
        data.put("vouchid", vouchid);
        data.put("vouch_no", vouchNo);
        data.put("account_date", new Date());
        // Takes the call-back from the form shown last, so the dialog must be the latest form; a
        // form without one throws here.
        CloseCallBack callBack = view.forms.get(view.forms.size() - 1).closeCallBack;
        callBack.plugin.closedCallBack(new ClosedCallBackEvent(callBack.actionId, data));
    }

    /**
     * Needs at least one shown form, or get(size - 1) throws.
     */
    private static void showLastForm(ListView view) {
        FormShowParameter form = view.forms.get(view.forms.size() - 1);
        System.out.println("form shown: " + form.formId + " " + form.getCustomParams());
    }

    private static void print(String... entities) {
        for (String entity : entities) {
            System.out.println(entity + ":");
            QueryServiceHelper.query(entity, "", null).forEach(row -> System.out.println("  " + row.getValues()));
        }
    }
}
