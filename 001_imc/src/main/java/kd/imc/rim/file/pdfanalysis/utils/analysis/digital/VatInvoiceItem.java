/*
 * One detail row with every column as raw text, filled from JSON keys of the same names.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 发票明细
 */
public class VatInvoiceItem {
    public String name;
    public String spec;
    public String unit;
    public String num;
    public String unitPrice;
    public String amount;
    public String taxRate;
    public String taxAmount;
}
