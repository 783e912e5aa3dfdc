/*
 * Checks the scheduled select task. Each log registers a reply in TaxBureau plus a waiting select
 * log, the task runs once, and handle_status is compared per log. In handle_status, "1" is
 * success, "2" is failure and "3" is still waiting.
 */
package kd.imc.rim.schedule.deduction;

import static kd.imc.rim.schedule.TaskTestData.config;
import static kd.imc.rim.schedule.TaskTestData.get;
import static kd.imc.rim.schedule.TaskTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.imc.rim.schedule.TaskTestData;
import taxbureau.TaxBureau;

class AsyncDeductSelectTaskTest {

    @BeforeEach
    void clear() {
        TaskTestData.clear();
    }

    /** result：税局的结果，null为处理中，"unknown"为税局不知此请求 */
    static long log(String taxNo, String requestId, String result) {
        if (!"unknown".equals(result)) {
            TaxBureau.putSelectResult(requestId, result == null ? null : JSONArray.parseArray(result));
        }
        return row("rim_select_log", "tax_no", taxNo, "handle_status", "3", "request_id", requestId);
    }

    static List<Object> runAndStatus(long... ids) {
        TaskTestData.run(new AsyncDeductSelectTask());
        return get("rim_select_log", "handle_status", ids);
    }

    @Test
    void resultsReachLogsAndInvoices() {
        long selected = row("rim_invoice", "invoice_code", "C", "invoice_no", "1", "select_status", "0");
        long failed = row("rim_invoice", "invoice_code", "C", "invoice_no", "2", "select_status", "0");
        long ok = log("T1", "R1", "[{invoice_code:'C',invoice_no:'1',select_status:'1',success:true}]");
        long fail = log("T2", "R2", "[{invoice_code:'C',invoice_no:'2',select_status:'1',success:false}]");
        long noTaxNo = log(null, "R3", "[]");
        // With default settings, the log without a tax number stays waiting, while R1 succeeds and
        // R2 fails.
        assertEquals(Arrays.asList("1", "2", "3"), runAndStatus(ok, fail, noTaxNo));
        // Only the successful result reaches its invoice; the failed one keeps select status "0".
        assertEquals(Arrays.asList("1", "0"), get("rim_invoice", "select_status", selected, failed));
    }

    @Test
    void singleThreadTakesLogsWithoutTaxNo() {
        // With sync_deduct_thread set to "0", a log without a tax number is handled.
        config("sync_deduct_thread", "0");
        assertEquals(Arrays.asList("1"), runAndStatus(log(null, "R1", "[]")));
    }

    @Test
    void resultNotReadyKeepsTheLogWaiting() {
        assertEquals(Arrays.asList("3"), runAndStatus(log("T1", "R1", null)));
    }

    @Test
    void unknownRequestFails() {
        long id = log("T1", "RX", "unknown");
        // A request TaxBureau does not know fails, and the bureau's not-found message is stored on
        // the log.
        assertEquals(Arrays.asList("2"), runAndStatus(id));
        assertEquals(Arrays.asList("勾选请求不存在"), get("rim_select_log", "handle_msg", id));
    }

    @Test
    void pagingStopsAtTheCountOfPages() {
        config("async_deduct_size", "1");
        config("async_deduct_count_page", "2");
        long waiting = log("T1", "R1", null);
        // With one log per page and two pages per run, R1 still waits and R2 succeeds. R3 is never
        // reached, so it stays waiting too.
        assertEquals(Arrays.asList("3", "1", "3"), runAndStatus(waiting, log("T1", "R2", "[]"), log("T1", "R3", "[]")));
    }
}
