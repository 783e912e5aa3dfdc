/*
 * Tests DigitalPdfRead directly: readArray must split a three-page document into invoices by
 * number, and read on a page without region labels must report an error and no invoice.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.rim.file.pdfanalysis.InvoicePdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class DigitalPdfReadTest {

    @Test
    void readArray() throws Exception {
        InvoicePdf pdf = new InvoicePdf().page("24442000000000000001", "小计", "113.00")
                .page("24442000000000000001", "合计", "113.00").page("24442000000000000002", "合计", "113.00");
        try (PDDocument document = pdf.document) {
            JSONArray invoices = new DigitalPdfRead().readArray(document, InvoiceTypeEnum.DIGITAL_NORMAL).getJSONArray("invoice");
            // Pages one and two share a number and form one invoice with two items; page three is
            // a second invoice.
            assertEquals(2, invoices.size());
            assertEquals("24442000000000000001", invoices.getJSONObject(0).getString("invoiceNo"));
            assertEquals(2, invoices.getJSONObject(0).getJSONArray("items").size());
            assertEquals("24442000000000000002", invoices.getJSONObject(1).getString("invoiceNo"));
            assertEquals(1, invoices.getJSONObject(1).getJSONArray("items").size());
        }
    }

    @Test
    void pageWithoutLabels() throws Exception {
        try (PDDocument document = new InvoicePdf().blank().document) {
            JSONObject result = new DigitalPdfRead().read(document, InvoiceTypeEnum.DIGITAL_NORMAL);
            // blank prints only the title and number, so no region label is found.
            assertEquals("解析全电pdf出错", result.getString("errMsg"));
            assertNull(result.get("invoice"));
        }
    }
}
