/*
 * Picks the invoice type by looking for each type's printed title in the first page's text, then
 * hands the document to DigitalPdfRead. With more false the single-invoice result is returned as
 * is. With more true the multi-invoice result is returned, but a one-element invoice array is
 * unwrapped so the caller sees the same shape as read. A document with no known title gets a
 * not-electric result with a localized message.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.rim.file.pdfanalysis.PdfAnalysisService;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfRead;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfTextCode;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf发票解析
 */
public class PDFAnalysisUtil {

    /**
     * 解析全电发票
     */
    public static JSONObject analysisAllDP(PDDocument document) throws IOException {
        return analysisAllDP(document, false);
    }

    /**
     * 按首页打印的票种解析。more为true时文件可含多张发票，只读到一张时invoice与read的结果相同
     */
    public static JSONObject analysisAllDP(PDDocument document, boolean more) throws IOException {
        // Rows are joined with no separator and with spaces removed, so a title split across
        // several text blocks still matches.
        StringBuilder text = new StringBuilder();
        for (List<PdfTextCode> row : PdfReadUtil.getContentListByPageNum(document, 1)) {
            text.append(PdfReadUtil.getLineText(row, null, null, null));
        }
        // Enum order breaks ties: a page containing both titles is read as the type listed first.
        for (InvoiceTypeEnum type : InvoiceTypeEnum.values()) {
            if (text.indexOf(type.getName()) < 0) {
                continue;
            }
            if (!more) {
                return new DigitalPdfRead().read(document, type);
            }
            JSONObject result = new DigitalPdfRead().readArray(document, type);
            JSONArray invoices = result.getJSONArray("invoice");
            // A null array or one with several invoices is left untouched.
            if (invoices != null && invoices.size() == 1) {
                result.put("invoice", invoices.get(0));
            }
            return result;
        }
        return PdfReadUtil.getReturnJson(PdfAnalysisService.IS_NOT_ELECTRIC, null, ResManager.loadKDString("非全电发票", "PDFAnalysisUtil_0", "imc-rim-file"), null);
    }
}
