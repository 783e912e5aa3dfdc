/*
 * Checks the input invoice download chain. Each test adds rim_down_log rows and rim_config values,
 * registers the batches TaxBureau hands back, runs the tasks in pipeline order (cache the ready
 * batch ids, download them, then deal with the invoices) and reads back statuses, pool rows and
 * the cached id list. A downloaded log is expected to move from gov_status 2 to 3; one that fails
 * or isn't reached stays at 2 and is cached again.
 */
package kd.imc.rim.schedule.invoicedownload.task;

import static kd.imc.rim.schedule.TaskTestData.config;
import static kd.imc.rim.schedule.TaskTestData.row;
import static kd.imc.rim.schedule.TaskTestData.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.common.utils.CacheHelper;
import kd.imc.rim.common.utils.DateUtils;
import kd.imc.rim.schedule.TaskTestData;
import kd.imc.rim.schedule.invoicedownload.service.InvoiceDownTaskHelper;
import taxbureau.TaxBureau;

class InputDownloadTaskTest {
    /**
     * Key that InputDownCacheBatchNoTask fills and getDownIds reads; the last test expects it gone
     * once every cached log is done.
     */
    private static final String CACHE = "invoice_full_down_cache";

    @BeforeEach
    void clear() {
        TaskTestData.clear();
    }

    /**
     * Adds a log at gov_status 2, the state the caching task picks up, created daysAgo days before
     * now, and returns its id.
     */
    static long log(String taxNo, String batchNo, int daysAgo) {
        return row("rim_down_log", "tax_no", taxNo, "batch_no", batchNo, "gov_status", "2", "createtime",
            DateUtils.addDay(new Date(), -daysAgo));
    }

    /**
     * Invoice with code C and total 113; per the first test, inout 1 and 7 end in rim_invoice and
     * 2 in rim_down_input.
     */
    static JSONObject invoice(String no, String inout) {
        return JSONObject.parseObject("{invoice_code:'C',total_amount:113,invoice_no:'" + no + "',inout:'" + inout + "'}");
    }

    static List<Object> status(long... ids) {
        return TaskTestData.get("rim_down_log", "gov_status", ids);
    }

    @Test
    void downloadedInvoicesReachThePool() {
        // Pool row matching downloaded invoice 1 but with amount 1; it is expected to be updated
        // to 113 in place, keeping serial S1, with no second row added.
        long old = row("rim_invoice", "serial_no", "S1", "invoice_code", "C", "invoice_no", "1", "total_amount", 1);
        long id = log("T1", "B1", 1);
        TaxBureau.putBatch("T1", "B1", invoice("1", "1"), invoice("2", "7"), invoice("3", "2"));
        run(new InputDownCacheBatchNoTask(), new InputDownloadTask(), new InputInvoiceDownDealTask());
        assertEquals(Arrays.asList("3"), status(id));
        assertEquals(Arrays.asList("S1"), TaskTestData.get("rim_invoice", "serial_no", old));
        assertEquals("[rim_invoice{invoice_no=1, total_amount=113}, rim_invoice{invoice_no=2, total_amount=113}]",
            QueryServiceHelper.query("rim_invoice", "invoice_no,total_amount", null).toString());
        QFilter waiting = new QFilter("sync_status", "=", "2");
        assertEquals("[rim_down_input{invoice_no=3}]", QueryServiceHelper.query("rim_down_input", "invoice_no",
            waiting.toArray()).toString());
    }

    @Test
    void unknownBatchGetsSecondPassAndStaysReady() {
        // With a limit of 1 per tax number the first pass takes only BX, which TaxBureau has no
        // batch for, so it stays at 2.
        config("taxno_down_max_size", "1");
        long unknown = log("T1", "BX", 1);
        long second = log("T1", "B1", 1);
        long third = log("T1", "B2", 1);
        TaxBureau.putBatch("T1", "B1");
        TaxBureau.putBatch("T1", "B2");
        run(new InputDownCacheBatchNoTask(), new InputDownloadTask());
        // 第2次最多2个（taxno_down_max_size2默认）：BX再失败，B1下载
        assertEquals(Arrays.asList("2", "3", "2"), status(unknown, second, third));
        // Caching only, no download: the expected list is the two logs still at 2, in creation
        // order.
        run(new InputDownCacheBatchNoTask());
        assertEquals(Arrays.asList(unknown, third), InvoiceDownTaskHelper.getDownIds(CACHE));
    }

    @Test
    void singleThreadDownloadsEveryTaxNo() {
        // T2's batch holds no invoices, yet it is expected to finish too.
        config("down_singlethread", "1");
        long first = log("T1", "B1", 1);
        long second = log("T2", "B2", 1);
        TaxBureau.putBatch("T1", "B1", invoice("1", "1"));
        TaxBureau.putBatch("T2", "B2");
        run(new InputDownCacheBatchNoTask(), new InputDownloadTask());
        assertEquals(Arrays.asList("3", "3"), status(first, second));
    }

    @Test
    void onlyReadyLogsWithinTheDaysAreCached() {
        config("inoutput_down_dates", "5");
        // Five days back is inside the five-day window and six is outside; the status 3 row is
        // skipped whatever its age.
        long inside = log("T1", "B1", 5);
        log("T1", "B2", 6);
        row("rim_down_log", "tax_no", "T1", "gov_status", "3", "createtime", new Date());
        run(new InputDownCacheBatchNoTask());
        assertEquals(Arrays.asList(inside), InvoiceDownTaskHelper.getDownIds(CACHE));
    }

    @Test
    void pageSizeSmallerThanTheCachedList() {
        // With a page of 1, each download run takes one cached id; the rest stay at 2 and cached
        // until the next run, after which the key is cleared.
        config("inoutput_down_size", "1");
        long first = log("T1", "B1", 1);
        long second = log("T1", "B2", 1);
        TaxBureau.putBatch("T1", "B1");
        TaxBureau.putBatch("T1", "B2");
        run(new InputDownCacheBatchNoTask(), new InputDownloadTask());
        assertEquals(Arrays.asList("3", "2"), status(first, second));
        assertEquals(Arrays.asList(second), InvoiceDownTaskHelper.getDownIds(CACHE));
        run(new InputDownCacheBatchNoTask(), new InputDownloadTask());
        assertEquals(Arrays.asList("3"), status(second));
        assertNull(CacheHelper.get(CACHE));
    }
}
