/*
 * Records voucher information for the invoices selected in a list view, through a dialog whose
 * result is saved back. operate loads the selected invoices and stores their serial numbers in the
 * page cache under "add_vouch_serials" and, for the ones already vouched, "is_vouch_serials". It
 * then blocks, asks for confirmation, or opens the "rim_add_vouch" dialog directly.
 * confirmCallBack and closedCallBack read the cached serials back, so operate must run first in
 * the same page. closedCallBack replaces the old voucher relations, saves the new voucher, logs it
 * and refreshes the list.
 */
package kd.imc.rim.formplugin.query.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.common.expense.service.ExpenseService;
import kd.imc.rim.common.expense.service.VoucherService;
import kd.imc.rim.common.service.InvoiceLog;
import kd.imc.rim.common.utils.DateUtils;
import kd.imc.rim.common.utils.ViewUtil;
import kd.imc.rim.formplugin.query.OpenVoucherDetailService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The plugin and type fields come from InvoiceOperateService. type is also the callback id for
 * both the confirm box and the dialog, so the callbacks here only react to this operation's own
 * events.
 */
public class VouchOperateService extends InvoiceOperateService {

    public VouchOperateService(String type, AbstractFormPlugin plugin) {
        this.plugin = plugin;
        this.type = type;
    }

    @Override
    public void operate() {
        // When checkPermission returns false the method does nothing and shows no tip.
        if (checkPermission()) {
            AbstractListPlugin plugin = (AbstractListPlugin) this.plugin;
            ListSelectedRowCollection selectCollection = ((IListView) plugin.getView()).getSelectedRows();
            if (CollectionUtils.isEmpty(selectCollection)) {
                plugin.getView().showTipNotification(ResManager.loadKDString("请先选择发票", "VouchOperateService_2", "imc-rim-formplugin"),
                        2000);
                return;
            }

            // The selected primary keys are re-queried so expense_status and billno come from
            // stored data, not from the list row.
            QFilter filte = new QFilter("id", "in", selectCollection.getPrimaryKeyValues());
            DynamicObjectCollection invoiceCollection = QueryServiceHelper.query("rim_invoice", "id,serial_no,expense_status,total_amount,billno", new QFilter[]{filte});
            StringBuilder serialNos = new StringBuilder();

            Set<String> vouchSerialNos = new HashSet<>(8);
            // Maps serial_no to billno. It also deduplicates, so each serial is appended to
            // serialNos only once.
            Map<String, String> invoiceMap = new HashMap<>(invoiceCollection.size());
            for (DynamicObject object : invoiceCollection) {
                String expense_status = object.getString("expense_status");
                String serial_no = object.getString("serial_no");
                // Only invoices whose expense_status is VOUCHED go into vouchSerialNos, and only
                // those trigger the relation check and the confirmation below.
                if (!StringUtils.isEmpty(expense_status) && ExpenseService.VOUCHED.equals(expense_status)) {
                    vouchSerialNos.add(serial_no);
                }
                if (!invoiceMap.containsKey(serial_no)) {
                    // Every serial ends with a comma, for example "A,B,". closedCallBack strips
                    // the last character before splitting.
                    serialNos.append(serial_no).append(',');
                    invoiceMap.put(serial_no, object.getString("billno"));
                }

            }
            // Stored in the page cache because the confirm and dialog callbacks arrive later,
            // after this method has returned.
            plugin.getPageCache().put("add_vouch_serials", serialNos.toString());
            plugin.getPageCache().put("is_vouch_serials", String.join(",", vouchSerialNos));
            if (!CollectionUtils.isEmpty(vouchSerialNos)) {
                VoucherService voucherService = new VoucherService();
                // The Set is turned into a JSONArray by a JSON round trip, the form the
                // VoucherService query takes.
                DynamicObjectCollection collection = voucherService.queryVouchRelationBySerialNos(JSONArray.parseArray(JSON.toJSONString(vouchSerialNos)));
                StringBuilder message = new StringBuilder();
                if (!CollectionUtils.isEmpty(collection)) {
                    for (DynamicObject dynamicObject : collection) {
                        String resource = dynamicObject.getString("resource");
                        // A resource of "1" is what closedCallBack writes for vouchers saved here.
                        // Each relation with any other value adds one message line.
                        if (!"1".equals(resource)) {
                            String msg = String.format(ResManager.loadKDString("发票:%1$s 非全票池手工维护入账信息,不允许修改", "VouchOperateService_4", "imc-rim-formplugin"), invoiceMap.get(dynamicObject.getString("billid")));
                            message.append(msg).append(ViewUtil.LINE_SEPARATOR);
                        }
                    }
                }
                String messageStr = message.toString();
                // A single such line blocks the whole operation, and no dialog is opened.
                if (StringUtils.isNotBlank(messageStr)) {
                    ViewUtil.showMessage(this.plugin, message.toString());
                    return;
                } else {
                    // Answered in confirmCallBack with callback id this.type. Only Yes continues.
                    this.plugin.getView().showConfirm(ResManager.loadKDString("存在部分发票已入账，请确认是否修改入账信息?", "VouchOperateService_3", "imc-rim-formplugin"), "",
                            MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(this.type), null);
                }
            } else {
                // When no invoice is already vouched, the dialog opens at once and gets no
                // isVouchSerials parameter.
                Map<String, Object> customParams = new HashMap<>(1);
                customParams.put("serials", serialNos.toString());
                ViewUtil.openDialog(this.plugin, null, customParams, "rim_add_vouch", this.type);
            }
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Events from other operations sharing the plugin are ignored, and a No answer does
        // nothing.
        if (this.type.equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                Map<String, Object> customParams = new HashMap<>(1);
                String serials = plugin.getPageCache().get("add_vouch_serials");
                String isVouchSerials = plugin.getPageCache().get("is_vouch_serials");
                customParams.put("serials", serials);
                customParams.put("isVouchSerials", isVouchSerials);
                ViewUtil.openDialog(this.plugin, null, customParams, "rim_add_vouch", this.type);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Return data of the "rim_add_vouch" dialog. It is null when the dialog closes without
        // returning data, and then nothing happens.
        Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (data != null) {
            Object updateBillList = data.get("updateBillList");
            // An updateBillList of "1" means the dialog handled the change itself, so the list is
            // only refreshed and nothing is saved here.
            if ("1".equals(updateBillList)) {
                BillList billlist = this.plugin.getControl("billlistap");
                billlist.clearSelection();
                billlist.refresh();
                return;
            }
            String serials = plugin.getPageCache().get("add_vouch_serials");
            // The already-vouched list comes from the page cache that operate filled. It may be
            // empty, leaving isVouchSerials null.
            String isVouchSerialsStr = plugin.getPageCache().get("is_vouch_serials");
            String[] isVouchSerials = null;
            if (StringUtils.isNotEmpty(isVouchSerialsStr)) {
                isVouchSerials = isVouchSerialsStr.split(",");
            }
            // Removes the trailing comma from operate, for example "A,B," becomes "A,B" and then
            // ["A", "B"].
            String[] serialnos = serials.substring(0, serials.length() - 1).split(",");
            if (ObjectUtils.isEmpty(serialnos)) {
                return;
            }
            // Relations of invoices that were already vouched are removed before the new voucher
            // is saved. null is passed when none were vouched.
            OpenVoucherDetailService.deleteVouch(isVouchSerials);
            String vouch_no = (String) data.get("vouch_no");
            String vouchid = (String) data.get("vouchid");

            Map<String, Object> param = new HashMap<>(8);
            List<String> serialList = new ArrayList<>(Arrays.asList(serialnos));
            param.put("serialNoArray", serialList);
            JSONObject voucherInfo = new JSONObject();
            voucherInfo.put("vouchId", vouchid);
            voucherInfo.put("vouchNo", vouch_no);
            String accountDateStr = "";
            // The account date is moved to the first day of its month. With no date, accountDate
            // is sent as an empty string.
            Date accountDate = (Date) data.get("account_date");
            if (accountDate != null) {
                accountDate = DateUtils.getFirstDateOfMonth(accountDate);
                accountDateStr = DateUtils.format(accountDate);
            }
            voucherInfo.put("accountDate", accountDateStr);
            // Marks the voucher as maintained from this screen, which is the value operate's check
            // accepts on later edits.
            voucherInfo.put("resource", "1");
            param.put("voucherInfo", voucherInfo);

            VoucherService voucherService = new VoucherService();
            voucherService.saveVoucher(param);
            // One log entry of type "voucher" is written for the saved serials with the voucher
            // number.
            InvoiceLog.insert("voucher", serialList, vouch_no);

            BillList billlist = this.plugin.getControl("billlistap");
            billlist.clearSelection();
            billlist.refresh();
        }
    }
}
