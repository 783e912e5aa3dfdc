// Stand-in for the tax bureau's invoice service: issued invoices per tax number and batch, results of selection requests.
package taxbureau;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answers {code, msg, data}: code OK with the data, WORKING while a selection request is not done, UNKNOWN for a
 * batch or request it does not hold.
 */
public class TaxBureau {
    public static final String OK = "0000";
    public static final String WORKING = "0001";
    public static final String UNKNOWN = "1001";
    private static final Map<String, JSONArray> BATCHES = new HashMap<>();
    private static final Map<String, JSONArray> SELECTS = new HashMap<>();

    public static synchronized void clear() {
        BATCHES.clear();
        SELECTS.clear();
    }

    /** The invoices of a batch: invoice fields as the download names them, and inout. */
    public static synchronized void putBatch(String taxNo, String batchNo, JSONObject... invoices) {
        JSONArray list = new JSONArray();
        for (JSONObject invoice : invoices) {
            list.add(invoice);
        }
        BATCHES.put(taxNo + "/" + batchNo, list);
    }

    public static synchronized JSONObject download(String taxNo, String batchNo) {
        JSONArray list = BATCHES.get(taxNo + "/" + batchNo);
        return answer(list == null ? UNKNOWN : OK, list == null ? "批次不存在" : "", list);
    }

    /** result: [{invoice_code, invoice_no, select_status, success}], or null while the bureau is still working. */
    public static synchronized void putSelectResult(String requestId, JSONArray result) {
        SELECTS.put(requestId, result);
    }

    public static synchronized JSONObject querySelectResult(String requestId) {
        if (!SELECTS.containsKey(requestId)) {
            return answer(UNKNOWN, "勾选请求不存在", null);
        }
        JSONArray result = SELECTS.get(requestId);
        return answer(result == null ? WORKING : OK, result == null ? "处理中" : "", result);
    }

    private static JSONObject answer(String code, String msg, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
