/*
 * Labels and regular expressions for reading fields from text pulled out of digital invoice PDFs.
 * The label strings match table headers and cell text. DigitalPdfRead uses GOODS_NAME_COMMENT to
 * start reading line items, and the 小, 合, 计 and 小计/合计 labels to stop. Each pattern with named
 * groups is paired with a KEYS array listing those group names. A caller gives both to
 * PdfReadUtil.setPatternMatchValue. Renaming a group therefore means changing its KEYS array as
 * well. The patterns expect the half-width colon ":".
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.Arrays;
import java.util.List;

/**
 * 全电PDF相关常量
 *
 */
public class DigitalPdfConstants {

    /** 商品名称 */
    public static final String GOODS_NAME_COMMENT = "项目名称";
    /** 商品名称 */
    public static final String GOOD_NAME_COMMENT = "名称";
    /** 规格型号 */
    public static final String SPEC_MODEL_COMMENT = "规格型号";
    /** 产权证号 */
    public static final String HOUSE_CERTIFICATE_NUMBER = "产权证号";
    /** 发生地点 */
    public static final String OCCURRED_SITE = "建筑服务发生地";
    /** 车牌号 */
    public static final String TOLL_SPEC_MODEL = "车牌号";
    /** 单位 */
    public static final String UNIT_COMMENT = "单位";
    /** 建筑项目名称 */
    public static final String OCCURRED_NAME = "建筑项目名称";
    /** 收费项目类型 */
    public static final String TOLL_UNIT = "类型";
    /** 数量 */
    public static final String NUM_COMMENT = "数量";
    /** 通行日期起 */
    public static final String START_DATE = "通行日期起";
    /** 单价 */
    public static final String UNIT_PRICE_COMMENT = "单价";
    /** 通行日期止 */
    public static final String END_DATE = "通行日期止";
    /** 金额 */
    public static final String DETAIL_AMOUNT_COMMENT = "金额";
    /** 税率 */
    public static final String TAX_RATE_COMMENT = "税率";
    /** 税额 */
    public static final String TAX_AMOUNT_COMMENT = "税额";

    /** 发票号码 */
    public static final String INVOICE_NO_COMMENT = "发票号码";
    /** 开票日期 */
    public static final String INVOICE_DATE_COMMENT = "开票日期";
    /** 名称 */
    public static final String NAME_COMMENT = "名称";
    /** 纳税人识别号 */
    public static final String TAX_NO_COMMENT = "纳税人识别号";
    /** 价税合计 */
    public static final String TOTAL_AMOUNT_COMMENT = "价税合计";
    /** 开票人 */
    public static final String DRAWER_COMMENT = "开票人";
    /** 合 */
    public static final String COMBINE_COMMENT = "合";
    /** 小 */
    public static final String SUB_COMMENT = "小";
    /** 计 */
    public static final String CALCULATE_COMMENT = "计";
    /** 小计 */
    public static final String SUB_TOTAL_COMMENT = "小计";
    /** 合计 */
    public static final String COMBINE_TOTAL_COMMENT = "合计";

    /** ¥*/
    public static final String RMB_SYMBOL = "\u00A5";
    /** 中文冒号 */
    public static String CN_COLON = "：";
    /** 英文冒号 */
    public static String EN_COLON = ":";


    public static String ZERO_STR = "0";

    // 机器编号|发票代码|发票号码|开票日期|校验码
    public static final String MACHINE_REG = "机器编号:(?<machineNo>\\d{12})|发票代码:(?<invoiceCode>\\d{12})|发票号码:(?<invoiceNo>\\d{8})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)|校验码:(?<checkCode>\\d{20})";
    /**
     * Must list exactly the group names in MACHINE_REG. Because the pattern is an alternation,
     * each match fills only one of them.
     */
    public static final String[] MACHINE_KEYS = new String[]{"machineNo", "invoiceCode", "invoiceNo", "invoiceDate", "checkCode"};
    // 发票号码：22229999999999999999|开票日期：XXXX年XX月XX日
    public static final String INVOICE_CODE_REG = "发票号码:(?<invoiceNo>\\d{20})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)";
    /**
     * Group names of INVOICE_CODE_REG. Its invoice number is 20 digits, against 8 in MACHINE_REG.
     * The trailing comma still leaves two elements.
     */
    public static final String[] INVOICE_CODE_KEYS = new String[]{"invoiceNo", "invoiceDate",};
    // (小写)¥1900.00|收|款 -> (小写)1900.00 特殊
    public static final String AMOUNT_REG =  "\\u0028小写\\u0029¥(?<totalAmount>\\S*)\\s";
    /**
     * Fallback for totals printed without ¥. DigitalPdfRead tries it only when AMOUNT_REG set no
     * total. AMOUNT_REG needs the ¥ and a following whitespace, so "(小写)¥1900.00 " yields 1900.00,
     * while "(小写)1900.00" only matches here.
     */
    public static final String AMOUNT_SPECIAL_REG =  "\\u0028小写\\u0029(?<totalAmount>\\S*)";
    /**
     * Shared by both amount patterns, which use the same group name.
     */
    public static final String[] AMOUNT_KEYS =  new String[]{"totalAmount"};
    // 收款人:_复核:_开票人:_销|售|方
    public static final String LAST_REG =  "收款人:(?<payee>\\S*)复核:(?<reviewer>\\S*)开票人:(?<drawer>\\S*)销售方";
    /**
     * LAST_REG without the trailing 销售方 anchor, for text where that label does not follow the
     * drawer.
     */
    public static final String LAST_NO_SIGN =  "收款人:(?<payee>\\S*)复核:(?<reviewer>\\S*)开票人:(?<drawer>\\S*)";
    /**
     * Group names for both LAST_REG and LAST_NO_SIGN.
     */
    public static final String[] LAST_KEYS = new String[]{"payee", "reviewer", "drawer"};
    /**
     * Captures every non-whitespace character after the label, so "开票人:xxx" gives "xxx".
     */
    public static final String DRAWER_REG =  "开票人:(?<drawer>\\S*)";
    public static final String[] DRAWER_KEYS = new String[]{"drawer"};
    // 名称:______名|称:______|纳|税|人|识|别|号:______1212121212
    public static final String INFO_REG =  "名称:(?<name>\\S*)|纳税人识别号:(?<taxNo>\\S*)|地址、电话:(?<addressPhone>\\S*)|开户行及账号:(?<bankAccount>\\S*)";
    // 合计¥166.53 -> 合计 166.53
    public static final String TOTAL_AMOUNT_REG = "合计¥(?<invoiceAmount>\\S*)";
    // 名称:xxx
    public static final String NAME_REG = "名称:(?<name>\\S*)";
    // 纳税人识别号:xxx
    public static final String TAX_NO_REG = "纳税人识别号:(?<taxNo>\\S*)";


    /**
     * Single characters of the buyer and seller labels, for text where a label is split into
     * one-character cells.
     */
    public static final List<String> INFO_KEYS = Arrays.asList("销", "售", "购", "买", "方");
    /**
     * INFO_KEYS plus the characters of 信息, 密码区 and 备注.
     */
    public static final List<String> SPECIAL_KEYS = Arrays.asList("销", "售", "购", "买", "方", "信", "息", "密", "码", "区", "备", "注");

    public static final List<String> SPECIAL_STR_KEYS = Arrays.asList("销售方", "购买方", "密码区", "备注", "销售方信息", "购买方信息");

    /**
     * The four special-label codes: buyer info, seller info, code area and remark.
     */
    public static final List<SpecialCodeEnum> SPECIAL_ENUMS = Arrays.asList(SpecialCodeEnum.BUYER_INFO, SpecialCodeEnum.SALER_INFO, SpecialCodeEnum.CODE_AREA, SpecialCodeEnum.REMARK);

}
