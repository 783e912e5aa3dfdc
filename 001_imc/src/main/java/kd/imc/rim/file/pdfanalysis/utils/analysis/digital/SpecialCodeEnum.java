/*
 * Labels that mark regions of the invoice; PdfReadUtil stores each label's block under its code.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 定位区域的票面标签，code为标签文字
 */
public enum SpecialCodeEnum {
    BUYER_INFO("购买方"),
    SALER_INFO("销售方"),
    CODE_AREA("密码区"),
    REMARK("备注"),
    INVOICE_DATE("开票日期"),
    TAX_RATE("税率"),
    TOTAL_AMOUNT("价税合计");

    private final String code;

    SpecialCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
