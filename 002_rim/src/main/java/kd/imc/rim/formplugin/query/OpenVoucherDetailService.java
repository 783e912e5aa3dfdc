/*
 * Opens and maintains the vouchers linked to invoices, joined through rim_vouch_relation rows
 * whose billid holds the invoice serial_no. The two lookup entry points load an invoice and pass
 * it to openView, which reads its relation rows. If any row is an entered voucher (resource "1")
 * it opens the entry dialogs; otherwise it opens the gl_voucher bill or list. updateVouch and
 * deleteVouch write relation changes back through VoucherService or the data helpers, and
 * showVouchDetail reopens one voucher from dialog return data. Every method is static and no state
 * is kept between calls.
 */
package kd.imc.rim.formplugin.query;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.expense.service.ExpenseService;
import kd.imc.rim.common.expense.service.VoucherService;
import kd.imc.rim.common.message.exception.MsgException;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.DateUtils;
import kd.imc.rim.common.utils.DynamicObjectUtil;
import kd.imc.rim.common.utils.ViewUtil;
import kd.imc.rim.file.utils.BigDecimalUtil;

import org.apache.commons.collections.CollectionUtils;

public class OpenVoucherDetailService {
    /**
     * 跳转到凭证页面
     *
     * @param plugin plugin
     * @param mainId mainId
     * @param type   类型
     */
    public static void openVoucherViewByMainId(AbstractFormPlugin plugin, Long mainId, String type) {
        // queryOne yields null when no invoice has this id, and openView then does nothing, with
        // no notification.
        QFilter filter = new QFilter("id", "=", mainId);

        DynamicObject invoice = QueryServiceHelper.queryOne("rim_invoice", "id,serial_no,vouch_no", new QFilter[]{filter});

        openView(plugin, invoice, type);
    }

    /**
     * 跳转到凭证页面
     *
     * @param plugin
     * @param serialNo
     * @param type
     */
    public static void openVoucherViewBySerialNo(AbstractFormPlugin plugin, String serialNo, String type) {
        // Same lookup keyed by serial number; a missing or empty serial number likewise ends
        // silently in openView.
        QFilter filter = new QFilter("serial_no", "=", serialNo);
        DynamicObject invoice = QueryServiceHelper.queryOne("rim_invoice", "id,serial_no,vouch_no", new QFilter[]{filter});

        openView(plugin, invoice, type);

    }


    /**
     * Shows a tip only when relation rows are absent; a null invoice or empty serial_no returns
     * without any message.
     */
    private static void openView(AbstractFormPlugin plugin, DynamicObject invoice, String type) {
        if (invoice != null) {
            // 获取关联的凭证信息
            String serialNo = invoice.getString("serial_no");
            if (StringUtils.isNotEmpty(serialNo)) {
                QFilter billidFilter = new QFilter("billid", "=", serialNo);
                DynamicObjectCollection list = QueryServiceHelper.query("rim_vouch_relation", "resource,vouch_no,vouchid,billid,account_time",
                        new QFilter[]{billidFilter});
                if (CollectionUtils.isEmpty(list)) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("没有凭证单信息", "OpenVoucherDetailService_0", "imc-rim-formplugin"), 2000);
                } else {
                    List<Long> voucherIdList = new ArrayList<>(list.size());
                    List<String> voucherEnterList = new ArrayList<>(list.size());
                    for (DynamicObject vouch : list) {
                        String vouchid = vouch.getString("vouchid");
                        // Rows with resource "1" are entered vouchers whose vouchid is kept as
                        // text and never parsed as a number.
                        if ("1".equals(vouch.getString("resource"))) {
                            // 录入
                            voucherEnterList.add(vouchid);
                            continue;
                        }
                        // Standard rows parse vouchid through BigDecimalUtil; for example "1234"
                        // adds 1234, while "0" or a negative value is dropped.
                        Long pkId = BigDecimalUtil.transDecimal(vouchid).longValue();
                        if (pkId > 0L) {
                            voucherIdList.add(pkId);
                        }
                    }

                    // One entered row is enough to send the whole relation list, standard rows
                    // included, to the entry dialogs; voucherEnterList serves only as this flag.
                    if (!voucherEnterList.isEmpty()) {
                        // 存在录入凭证时打开录入凭证
                        showEnterVouch(plugin, list, serialNo, type);
                    } else {
                        showStandardVouch(plugin, voucherIdList);
                    }

                }

            }
        }

    }


    /**
     * 显示录入凭证单
     *
     * @param plugin   plugin
     * @param list     凭证关系
     * @param serialNo 单据流水号
     * @param type     类型
     */
    private static void showEnterVouch(AbstractFormPlugin plugin, DynamicObjectCollection list, String serialNo, String type) {
        // Repeats the empty check so the method stays guarded on its own; openView never reaches
        // here with an empty list.
        if (CollectionUtils.isEmpty(list)) {
            plugin.getView().showTipNotification(ResManager.loadKDString("没有凭证单信息", "OpenVoucherDetailService_0", "imc-rim-formplugin"), 2000);
            return;
        }
        Map<String, Object> customParams = new HashMap<>(8);
        // The openInvoice parameter is set only when type is exactly "openInvoice", so the dialog
        // can tell how it was opened.
        if ("openInvoice".equals(type)) {
            customParams.put("openInvoice", type);
        }

        customParams.put("serials", serialNo);
        // A single relation opens the rim_add_vouch dialog prefilled with its voucher id, number
        // and account time, the time formatted or sent as an empty string when null.
        if (list.size() == 1) {
            DynamicObject vouch = list.get(0);
            customParams.put("vouchid", vouch.get("vouchid"));
            customParams.put("vouch_no", vouch.get("vouch_no"));
            Date accountTime = vouch.getDate("account_time");
            String accountTimeStr = accountTime != null ? DateUtils.format(accountTime) : "";
            customParams.put("account_time", accountTimeStr);
            ViewUtil.openDialog(plugin, ResManager.loadKDString("查看入账信息", "OpenVoucherDetailService_1", "imc-rim-formplugin"),
                    customParams, "rim_add_vouch", type);
        } else {
            // Several relations are converted to a list of maps and shown in rim_vouch_list
            // without a title.
            List<Map<String, Object>> vouchList = DynamicObjectUtil.dynamicObjectColletction2ListMap(list);
            customParams.put("vouch", vouchList);
            ViewUtil.openDialog(plugin, null, customParams, "rim_vouch_list", type);
        }
    }


    /**
     * 显示标准凭证单
     *
     * @param plugin
     * @param voucherIdList
     */
    private static void showStandardVouch(AbstractFormPlugin plugin, List<Long> voucherIdList) {

        if (CollectionUtils.isEmpty(voucherIdList)) {
            plugin.getView().showTipNotification(ResManager.loadKDString("没有凭证单信息", "OpenVoucherDetailService_0", "imc-rim-formplugin"), 2000);
            return;
        }

        // Only the ids of standard vouchers reach here; entered vouchers never open gl_voucher.
        QFilter filter1 = new QFilter("id", "in", voucherIdList);

        // Keeps only ids that still exist in gl_voucher, capped at the requested count; for ids 10
        // and 11 where 11 is gone, pkList is [10] and the single-bill branch runs.
        List<Object> pkList = QueryServiceHelper.queryPrimaryKeys("gl_voucher", new QFilter[]{filter1}, null, voucherIdList.size());

        if (CollectionUtils.isEmpty(pkList)) {
            plugin.getView().showTipNotification(ResManager.loadKDString("没有凭证单信息", "OpenVoucherDetailService_0", "imc-rim-formplugin"), 2000);
            return;
        }

        // Exactly one existing voucher opens directly as a read-only bill in a new main tab.
        if (pkList.size() == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkList.get(0));
            showParameter.setFormId("gl_voucher");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            plugin.getView().showForm(showParameter);
        } else {
            // Several vouchers open as a gl_voucher list restricted to the found keys, with filter
            // panels hidden and org and booktype passed as empty custom parameters.
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("gl_voucher");
            List<QFilter> qFilters = new ArrayList<>(1);
            qFilters.add(new QFilter("id", "in", pkList));
            showParameter.getListFilterParameter().setQFilters(qFilters);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            showParameter.getCustomParams().put("org", "");
            showParameter.getCustomParams().put("booktype", "");
            plugin.getView().showForm(showParameter);
        }

    }


    /**
     * 更新凭证单
     *
     * @param returnData 数据
     */
    @SuppressWarnings(value = {"unchecked"})
    public static void updateVouch(Map<String, Object> returnData) {
        // A null map is ignored; serials holds one or more serial numbers that
        // CommonUtils.getMultiValues splits into a list.
        if (returnData != null) {
            String oldVouchid = (String) returnData.get("old_vouchid");
            String vouchid = (String) returnData.get("vouchid");
            String serials = (String) returnData.get("serials");
            List<String> serialNos = CommonUtils.getMultiValues(serials);
            // 凭证ID相同，则只更新入账日期
            if (StringUtils.isNotEmpty(oldVouchid) && oldVouchid.equals(vouchid)) {

                // Matches only relation rows that belong to both the unchanged voucher and the
                // given serial numbers.
                QFilter vouchidFilter = new QFilter("vouchid", "=", oldVouchid);

                QFilter billidFilter = new QFilter("billid", "in", serialNos);

                DynamicObject[] vouchRelations = BusinessDataServiceHelper.load("rim_vouch_relation",
                        "id,account_time", new QFilter[]{vouchidFilter, billidFilter});
                // When no relation row matches, a MsgException with code 0101 is thrown and
                // nothing is saved.
                if (vouchRelations.length > 0) {
                    // The account date is moved to the first day of its month, so any day in a
                    // month stores the same value; a null date clears account_time.
                    Date accountDate = (Date) returnData.get("account_date");
                    if (accountDate != null) {
                        accountDate = DateUtils.getFirstDateOfMonth(accountDate);
                    }
                    for (DynamicObject vouchRelation : vouchRelations) {
                        vouchRelation.set("account_time", accountDate);
                    }
                    // Relation rows are saved before updateInvoiceMain runs, so the invoice update
                    // sees the new account time.
                    SaveServiceHelper.save(vouchRelations);
                    ExpenseService expenseService = new ExpenseService();
                    expenseService.updateInvoiceMain(serialNos, null);
                } else {
                    // 凭证数据为空
                    throw new MsgException("0101", ResManager.loadKDString("凭证信息数据为空", "OpenVoucherDetailService_2", "imc-rim-formplugin"));
                }


            } else {
                // 凭证ID不同，删除原凭证单并生成新的凭证关系

                // 删除原凭证单
                VoucherService voucherService = new VoucherService();
                // A changed voucher id first removes the old entered voucher link, resource "1",
                // for these serials; an empty old id skips the deletion and only a new link is
                // saved.
                if (StringUtils.isNotEmpty(oldVouchid)) {
                    JSONObject delParam = new JSONObject();
                    delParam.put("vouchId", oldVouchid);
                    delParam.put("resource", "1");
                    delParam.put("serialNoArray", serialNos);
                    voucherService.deleteVoucher(delParam);
                }

                Map<String, Object> param = new HashMap<>(8);

                param.put("serialNoArray", serialNos);

                JSONObject voucherInfo = new JSONObject();
                voucherInfo.put("vouchId", vouchid);
                voucherInfo.put("vouchNo", returnData.get("vouch_no"));
                // accountDate stays an empty string when no date was returned, and otherwise is
                // the formatted first day of its month.
                String accountDateStr = "";
                Date accountDate = (Date) returnData.get("account_date");
                if (accountDate != null) {
                    accountDate = DateUtils.getFirstDateOfMonth(accountDate);
                    accountDateStr = DateUtils.format(accountDate);
                }
                voucherInfo.put("accountDate", accountDateStr);
                voucherInfo.put("resource", "1");

                param.put("voucherInfo", voucherInfo);

                // The new relation is written as an entered voucher (resource "1") for every
                // serial number in the list.
                voucherService.saveVoucher(param);

            }

        }
    }


    /**
     * 显示凭证详情
     *
     * @param plugin     plugin
     * @param returnData 数据
     * @param type       类型
     */
    public static void showVouchDetail(AbstractFormPlugin plugin, Map<String, Object> returnData, String type) {
        if (returnData != null) {
            // resource decides between the entry dialog and the standard gl_voucher view; a null
            // map does nothing.
            String resource = (String) returnData.get("resource");
            String vouchid = (String) returnData.get("vouchid");
            if ("1".equals(resource)) {
                // 录入凭证
                Map<String, Object> customParams = new HashMap<>(8);
                customParams.put("vouchid", vouchid);
                customParams.put("vouch_no", returnData.get("vouch_no"));
                customParams.put("serials", returnData.get("serials"));
                // account_time must be a Date here, unlike the text dialog parameter it is
                // converted into.
                Date accountTime = (Date) returnData.get("account_time");
                String accountTimeStr = accountTime != null ? DateUtils.format(accountTime) : "";
                customParams.put("account_time", accountTimeStr);
                customParams.put("openInvoice", returnData.get("openInvoice"));


                ViewUtil.openDialog(plugin, ResManager.loadKDString("查看入账信息", "OpenVoucherDetailService_1", "imc-rim-formplugin"),
                        customParams, "rim_add_vouch", type);
            } else {
                // 标准凭证
                List<Long> voucherIdList = new ArrayList<>(1);
                // A vouchid that parses to zero or less leaves the list empty, so
                // showStandardVouch shows the no-voucher tip.
                Long pkId = BigDecimalUtil.transDecimal(vouchid).longValue();
                if (pkId > 0L) {
                    voucherIdList.add(pkId);
                }
                showStandardVouch(plugin, voucherIdList);
            }
        }
    }


    /**
     * 删除凭证
     *
     * @param isVouchSerials 待删除的流水号
     */
    public static void deleteVouch(String[] isVouchSerials) {
        // A null or empty array returns before any query or delete.
        if (ObjectUtils.isEmpty(isVouchSerials)) {
            return;
        }
        QFilter serialNoFilter = new QFilter("billid", "in", isVouchSerials);
        DynamicObjectCollection billList = QueryServiceHelper.query("rim_vouch_relation", "id,vouchid,resource,billid", new QFilter[]{serialNoFilter});
        List<Object> pkIds = new ArrayList<>(billList.size());
        // Groups serial numbers by vouchid so that entry links are removed once per voucher
        // instead of once per row.
        Map<String, List<String>> vouchMap = new HashMap<>(billList.size());
        for (DynamicObject obj : billList) {
            pkIds.add(obj.get("id"));
            String vouchid = obj.getString("vouchid");
            List<String> serialNos = vouchMap.get(vouchid);
            // The first row for a voucher creates its list; put then stores it again for later
            // rows without harm.
            if (serialNos == null) {
                serialNos = new ArrayList<>(8);
            }
            serialNos.add(obj.getString("billid"));
            vouchMap.put(vouchid, serialNos);
        }
        QFilter deleteFlilter = new QFilter("id", "in", pkIds);

        // Relation rows for all given serials are deleted first, in one call, whatever their
        // resource.
        DeleteServiceHelper.delete("rim_vouch_relation", deleteFlilter.toArray());

        // 按凭证删除发票与凭证的分录关联
        VoucherService voucherService = new VoucherService();
        for (Map.Entry<String, List<String>> entry : vouchMap.entrySet()) {
            List<String> serialNos = entry.getValue();
            String vouchid = entry.getKey();
            // Each voucher's group of serials is passed with resource "1" to drop the invoice's
            // voucher entry links.
            voucherService.deleteInvoiceVouchEntry(serialNos, "1", vouchid);
        }
        ExpenseService expenseService = new ExpenseService();
        // Refreshes the invoice main data for every requested serial, including those that had no
        // relation rows.
        expenseService.updateInvoiceMain(Arrays.asList(isVouchSerials), null);

    }


}
