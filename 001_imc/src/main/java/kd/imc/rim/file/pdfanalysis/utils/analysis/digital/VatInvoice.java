/*
 * Mutable result of one invoice parse, with every value kept as printed text. The public fields
 * are set by reflection from regex named groups, so a group name must equal a field name exactly.
 * Getters and setters exist only for some of the fields.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.List;

/**
 * 全电发票，字段名即正则的分组名
 */
public class VatInvoice {
    public String invoiceType;
    public String invoiceNo;
    public String invoiceDate;
    public String buyerName;
    public String buyerTaxNo;
    public String salerName;
    public String salerTaxNo;
    public String invoiceAmount;
    public String totalTaxAmount;
    public String totalAmount;
    public String remark;
    public String drawer;
    public List<VatInvoiceItem> items;

    /**
     * Only the type is set here; every other field stays null until parsing fills it.
     */
    public VatInvoice(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() { return invoiceType; }
    public String getInvoiceDate() { return invoiceDate; }
    public void setInvoiceDate(String invoiceDate) { this.invoiceDate = invoiceDate; }
    public String getInvoiceAmount() { return invoiceAmount; }
    public String getTotalAmount() { return totalAmount; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getBuyerName() { return buyerName; }
    public void setBuyerName(String buyerName) { this.buyerName = buyerName; }
    public String getBuyerTaxNo() { return buyerTaxNo; }
    public void setBuyerTaxNo(String buyerTaxNo) { this.buyerTaxNo = buyerTaxNo; }
    public String getSalerName() { return salerName; }
    public void setSalerName(String salerName) { this.salerName = salerName; }
    public String getSalerTaxNo() { return salerTaxNo; }
    public void setSalerTaxNo(String salerTaxNo) { this.salerTaxNo = salerTaxNo; }
}
