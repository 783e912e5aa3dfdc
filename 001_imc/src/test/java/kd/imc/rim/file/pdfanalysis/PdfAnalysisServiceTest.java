/*
 * Runs PdfAnalysisService.analysis on InvoicePdf documents and checks the parsed fields, the total
 * filled in for a two-page invoice, and the error for a missing invoice number.
 */
package kd.imc.rim.file.pdfanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class PdfAnalysisServiceTest {

    @Test
    void analysisDocument() throws Exception {
        try (PDDocument document = new InvoicePdf().page("24442000000012345678", "合计", "113.00").document) {
            JSONObject invoice = PdfAnalysisService.analysis(document).getJSONObject("invoice");
            JSONObject expected = JSON.parseObject("{'invoiceNo':'24442000000012345678','invoiceDate':'2024-03-15',"
                    + "'buyerName':'北京甲科技有限公司','buyerTaxNo':'91110000MA01ABCD1X','salerName':'上海乙贸易有限公司',"
                    + "'salerTaxNo':'91310000MA1K2345XY','invoiceAmount':'100.00','totalTaxAmount':'13.00','totalAmount':'113.00',"
                    + "'remark':'合同编号HT2024001','drawer':'王五','items':[{'name':'*信息技术服务*软件开发服务','spec':'V1.0',"
                    + "'unit':'项','num':'1','unitPrice':'100.00','amount':'100.00','taxRate':'13%','taxAmount':'13.00'}]}");
            // Only keys in expected are compared, so extra result fields do not fail the test.
            expected.forEach((key, value) -> assertEquals(value, invoice.get(key), key));
        }
    }

    @Test
    void analysisBytesFillsTotal() throws Exception {
        // 两页发票，小写金额缺失
        byte[] bytes = new InvoicePdf().page("24442000000012345678", "小计", null).page("24442000000012345678", "合计", null).bytes();
        // Both modes should give one invoice object, since both pages carry the same invoice
        // number.
        for (boolean more : new boolean[]{false, true}) {
            JSONObject invoice = PdfAnalysisService.analysis(bytes, more).getJSONObject("invoice");
            // The total is expected as a BigDecimal equal to 100.00 plus 13.00, even though no
            // lowercase amount is printed.
            assertEquals(new BigDecimal("113.00"), invoice.get("totalAmount"));
            assertEquals("24442000000012345678", invoice.getString("invoiceNo"));
            assertEquals(2, invoice.getJSONArray("items").size());
        }
    }

    @Test
    void missingInvoiceNo() throws Exception {
        try (PDDocument document = new InvoicePdf().page(null, "合计", "113.00").document) {
            // The error message is expected to be the name of the missing field.
            assertEquals("invoiceNo", PdfAnalysisService.analysis(document).getString("errMsg"));
        }
    }
}
