package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf发票读取
 */
public interface IPdfRead {

    /** 整个文件为一张发票 */
    JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType);

    /** 文件可含多张发票 */
    JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType);
}
