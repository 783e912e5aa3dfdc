/*
 * Post-processes the result of parsing a digital invoice PDF, given either as a loaded PDFBox
 * document or as raw bytes; both overloads run the same steps. Results whose "type" is not "2"
 * come back untouched. For type "2" the "invoice" object is changed in place: the ¥ sign is
 * stripped from three amount fields and a missing total is rebuilt from net amount plus tax. A
 * check then adds an "errMsg" naming any blank invoice number or date. Any exception along the way
 * is logged and turns into a null return.
 */
package kd.imc.rim.file.pdfanalysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.StringJoiner;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.analysis.PDFAnalysisUtil;
import kd.imc.rim.file.utils.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * 解析pdf服务
 *
 */
public class PdfAnalysisService {

    private static Log logger = LogFactory.getLog(PdfAnalysisService.class);

    /**
     * Type codes read from the parse result's "type" field; only IS_ELECTRIC results get the
     * amount clean-up and field check below.
     */
    public static final String IS_NOT_ELECTRIC = "1";
    public static final String IS_ELECTRIC = "2";

    /**
     * 解析全电发票
     */
    public static JSONObject analysis(PDDocument document){
        try{
            // If the parser returns null, the getString call below throws, and the catch turns
            // that into a null return.
            JSONObject invoiceData = PDFAnalysisUtil.analysisAllDP(document);

            if(!IS_ELECTRIC.equals(invoiceData.getString("type"))){
                return invoiceData;
            }

            // 去掉金额中的¥并补全价税合计
            JSONObject invoice = invoiceData.getJSONObject("invoice");
            String totalAmount = invoice.getString("totalAmount");
            String invoiceAmount = invoice.getString("invoiceAmount");
            String totalTaxAmount = invoice.getString("totalTaxAmount");
            // Null fields are left absent. replaceAll removes every ¥, so "¥1900.00" becomes
            // "1900.00".
            if (totalAmount != null) {
                invoice.put("totalAmount", totalAmount.replaceAll("\u00A5", ""));
            }
            if (invoiceAmount != null) {
                invoice.put("invoiceAmount", invoiceAmount.replaceAll("\u00A5", ""));
            }
            if (totalTaxAmount != null) {
                invoice.put("totalTaxAmount", totalTaxAmount.replaceAll("\u00A5", ""));
            }
            // Rebuilds the total only when the parsed total is zero and the parts are not.
            // Example: invoiceAmount "100.00" and totalTaxAmount "13.00" with a zero total store
            // 113.00 as a BigDecimal, not a string. A non-zero total that differs from the sum is
            // kept.
            BigDecimal total1 = BigDecimalUtil.transDecimal(invoice.get("totalAmount"));
            BigDecimal total2 = BigDecimalUtil.transDecimal(invoice.get("invoiceAmount")).
                    add(BigDecimalUtil.transDecimal(invoice.get("totalTaxAmount")));
            if(total1.compareTo(BigDecimal.ZERO) == 0 && total2.compareTo(BigDecimal.ZERO) != 0){
                invoice.put("totalAmount", total2);
            }
            // An empty result means both checked fields are present. Otherwise the result names
            // the missing fields and is returned as errMsg beside the parsed invoice.
            String result = verifyInvoiceData(invoice);
            if(result.length() == 0) {
                return invoiceData;
            }else{
                logger.info("全电发票校验失败{},{}", result, invoice);
                // fluentPut adds errMsg to invoiceData itself and returns it, so the caller still
                // gets the parsed invoice.
                return invoiceData.fluentPut("errMsg", result);
            }
        }catch (Exception e){
            // A type "2" result without an "invoice" object also ends here, because invoice is
            // null at the first getString.
            logger.error("解析pdf失败", e);
            return null;
        }
    }

    /**
     * 解析全电发票
     */
    public static JSONObject analysis(byte[] fileBytes, boolean more){
        try{
            // Same steps as the document overload; the bytes and the more flag go to the parser
            // unchanged.
            JSONObject invoiceData = PdfUtil.getAllDigitalVatInvoice(fileBytes, more);

            if(!IS_ELECTRIC.equals(invoiceData.getString("type"))){
                return invoiceData;
            }

            // 去掉金额中的¥并补全价税合计
            JSONObject invoice = invoiceData.getJSONObject("invoice");
            String totalAmount = invoice.getString("totalAmount");
            String invoiceAmount = invoice.getString("invoiceAmount");
            String totalTaxAmount = invoice.getString("totalTaxAmount");
            if (totalAmount != null) {
                invoice.put("totalAmount", totalAmount.replaceAll("\u00A5", ""));
            }
            if (invoiceAmount != null) {
                invoice.put("invoiceAmount", invoiceAmount.replaceAll("\u00A5", ""));
            }
            if (totalTaxAmount != null) {
                invoice.put("totalTaxAmount", totalTaxAmount.replaceAll("\u00A5", ""));
            }
            BigDecimal total1 = BigDecimalUtil.transDecimal(invoice.get("totalAmount"));
            BigDecimal total2 = BigDecimalUtil.transDecimal(invoice.get("invoiceAmount")).
                    add(BigDecimalUtil.transDecimal(invoice.get("totalTaxAmount")));
            if(total1.compareTo(BigDecimal.ZERO) == 0 && total2.compareTo(BigDecimal.ZERO) != 0){
                invoice.put("totalAmount", total2);
            }
            String result = verifyInvoiceData(invoice);
            if(result.length() == 0) {
                return invoiceData;
            }else{
                logger.info("全电发票校验失败{},{}", result, invoice);
                return invoiceData.fluentPut("errMsg", result);
            }
        }catch (Exception e){
            logger.error("解析pdf失败", e);
            return null;
        }
    }

    /**
     * 校验发票数据是否解析正确
     */
    private static String verifyInvoiceData(JSONObject invoiceData){
        // Missing field names are joined with "|". Both blank gives "invoiceNo|invoiceDate"; none
        // blank, or a null invoice, gives "", which the callers treat as a pass.
        StringJoiner result = new StringJoiner("|");
        if(invoiceData != null) {
            // The double negative means blank: null, empty or whitespace-only counts as missing.
            if(!StringUtils.isNotBlank(invoiceData.getString("invoiceNo"))){
                result.add("invoiceNo");
            }
            if(!StringUtils.isNotBlank(invoiceData.getString("invoiceDate"))){
                result.add("invoiceDate");
            }
        }
        return result.toString();
    }

}
