/*
 * Creates and deletes invoice-to-voucher relation rows and then has ExpenseService resync the
 * affected invoices. Both saveVoucher and deleteVoucher write the relations first and resync
 * second, because the resync reads the relation table to set the new state.
 */
package kd.imc.rim.common.expense.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.utils.DateUtils;

/**
 * 发票与凭证的关联(rim_vouch_relation，billid 为发票流水号)
 */
public class VoucherService {

    public DynamicObjectCollection queryVouchRelationBySerialNos(JSONArray serialNos) {
        return QueryServiceHelper.query("rim_vouch_relation", "id,billid,vouchid,vouch_no,resource,account_time",
                new QFilter[]{new QFilter("billid", "in", serialNos)});
    }

    /**
     * 每个流水号生成一条凭证关联，参数：serialNoArray，voucherInfo(vouchId,vouchNo,accountDate,resource)
     */
    @SuppressWarnings("unchecked")
    public void saveVoucher(Map<String, Object> param) {
        // The casts throw ClassCastException if serialNoArray is not a List or voucherInfo is not
        // a JSONObject; a missing voucherInfo throws NullPointerException on the next line.
        List<String> serialNos = (List<String>) param.get("serialNoArray");
        JSONObject voucherInfo = (JSONObject) param.get("voucherInfo");
        String accountDate = voucherInfo.getString("accountDate");
        DynamicObject[] relations = new DynamicObject[serialNos.size()];
        for (int i = 0; i < relations.length; i++) {
            relations[i] = BusinessDataServiceHelper.newDynamicObject("rim_vouch_relation");
            relations[i].set("billid", serialNos.get(i));
            relations[i].set("vouchid", voucherInfo.getString("vouchId"));
            relations[i].set("vouch_no", voucherInfo.getString("vouchNo"));
            relations[i].set("resource", voucherInfo.getString("resource"));
            // An empty or missing accountDate stores null; other text is parsed by
            // DateUtils.stringToDate.
            relations[i].set("account_time", accountDate == null || accountDate.isEmpty() ? null : DateUtils.stringToDate(accountDate));
        }
        SaveServiceHelper.save(relations);
        // Every saved serial now has a relation, so each matching invoice becomes 65 and the null
        // argument has no effect.
        new ExpenseService().updateInvoiceMain(serialNos, null);
    }

    /**
     * 删除原凭证与发票的关联，参数：vouchId，resource，serialNoArray
     */
    public void deleteVoucher(JSONObject delParam) {
        List<String> serialNos = delParam.getJSONArray("serialNoArray").toJavaList(String.class);
        deleteInvoiceVouchEntry(serialNos, delParam.getString("resource"), delParam.getString("vouchId"));
        // Runs after the delete, so an invoice whose last relation is gone loses its voucher
        // number and, if it was vouched, gets a null status.
        new ExpenseService().updateInvoiceMain(serialNos, null);
    }

    public void deleteInvoiceVouchEntry(List<String> serialNos, String resource, String vouchid) {
        // The three filters are combined, so only this voucher's relations from this source are
        // removed for the listed bills.
        DeleteServiceHelper.delete("rim_vouch_relation", new QFilter[]{new QFilter("billid", "in", serialNos),
                new QFilter("resource", "=", resource), new QFilter("vouchid", "=", vouchid)});
    }
}
