/*
 * Loads raw bytes into a PDFBox document and passes it to PDFAnalysisUtil to parse electronic
 * invoices.
 */
package kd.imc.rim.file.pdfanalysis;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import kd.imc.rim.file.pdfanalysis.utils.analysis.PDFAnalysisUtil;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf文件解析
 */
public class PdfUtil {

    /**
     * 解析全电发票，more为true时文件可含多张发票
     */
    public static JSONObject getAllDigitalVatInvoice(byte[] fileBytes, boolean more) throws IOException {
        // Try-with-resources closes the document even when loading succeeds but parsing throws.
        try (PDDocument document = PDDocument.load(fileBytes)) {
            return PDFAnalysisUtil.analysisAllDP(document, more);
        }
    }
}
