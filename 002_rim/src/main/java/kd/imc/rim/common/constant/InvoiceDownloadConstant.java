/*
 * Constants for invoice download work under the rim_deduction configuration type, plus a positive
 * page size read from that configuration.
 */
package kd.imc.rim.common.constant;

import kd.imc.rim.common.utils.RimConfigUtils;

/**
 * 发票下载常量与参数
 */
public class InvoiceDownloadConstant {
    public static final String CONFIG_TYPE = "rim_deduction";
    /** rim_down_log.gov_status：批次已全部下载 */
    public static final String GOV_STATUS_DOWNLOADED = "3";
    /** rim_down_input.sync_status：已下载待处理、已处理 */
    public static final String SYNC_STATUS_DOWNLOADED = "2";
    public static final String SYNC_STATUS_DEALT = "3";
    /** 下载数据与发票池共用的发票字段 */
    public static final String[] INVOICE_FIELDS = {"invoice_code", "invoice_no", "invoice_date", "saler_tax_no",
        "buyer_tax_no", "invoice_amount", "tax_amount", "total_amount"};

    /** 参数值为大于0的整数时取参数值，否则取默认值 */
    public static int getPageSizeFromConfig(int defaultSize, String key) {
        String value = RimConfigUtils.getConfig(CONFIG_TYPE, key);
        try {
            // Null, blank, non-numeric, zero or negative values all fall back to defaultSize; ' 50
            // ' gives 50.
            int size = Integer.parseInt(value == null ? "" : value.trim());
            return size > 0 ? size : defaultSize;
        } catch (NumberFormatException e) {
            return defaultSize;
        }
    }
}
