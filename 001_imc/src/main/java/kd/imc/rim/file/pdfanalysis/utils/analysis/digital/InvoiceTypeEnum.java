/*
 * The two electronic invoice kinds: name is the title searched for on the page, and each is paired
 * with a two-digit code.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 全电发票类型，name为票面标题
 */
public enum InvoiceTypeEnum {
    DIGITAL_SPECIAL("81", "电子发票（增值税专用发票）"),
    DIGITAL_NORMAL("82", "电子发票（普通发票）");

    private final String code;
    private final String name;

    InvoiceTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
