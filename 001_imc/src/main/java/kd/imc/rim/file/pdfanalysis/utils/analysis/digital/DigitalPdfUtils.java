/*
 * Maps detail-table text blocks to item fields by column. Header blocks are recognised by prefix
 * against ITEM_HEADS, each data block goes to the header whose horizontal center is nearest, and
 * blocks in the same column are joined. setModelItemData then folds name-only rows into the item
 * above, and formatDate turns printed Chinese dates into ISO form.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 全电pdf明细与格式工具
 */
public class DigitalPdfUtils {

    /** 表头 -> 明细字段，特殊票种的表头与常规表头同列 */
    private static final String[][] ITEM_HEADS = {
            {DigitalPdfConstants.GOODS_NAME_COMMENT, "name"},
            {DigitalPdfConstants.SPEC_MODEL_COMMENT, "spec"},
            {DigitalPdfConstants.HOUSE_CERTIFICATE_NUMBER, "spec"},
            {DigitalPdfConstants.OCCURRED_SITE, "spec"},
            {DigitalPdfConstants.TOLL_SPEC_MODEL, "spec"},
            {DigitalPdfConstants.UNIT_COMMENT, "unit"},
            {DigitalPdfConstants.OCCURRED_NAME, "unit"},
            {DigitalPdfConstants.TOLL_UNIT, "unit"},
            {DigitalPdfConstants.NUM_COMMENT, "num"},
            {DigitalPdfConstants.START_DATE, "num"},
            {DigitalPdfConstants.UNIT_PRICE_COMMENT, "unitPrice"},
            {DigitalPdfConstants.END_DATE, "unitPrice"},
            {DigitalPdfConstants.DETAIL_AMOUNT_COMMENT, "amount"},
            {DigitalPdfConstants.TAX_RATE_COMMENT, "taxRate"},
            {DigitalPdfConstants.TAX_AMOUNT_COMMENT, "taxAmount"}};

    /**
     * Single-letter month and day still parse two-digit input, so 2024年03月15日 becomes 2024-03-15.
     */
    private static final DateTimeFormatter CN_DATE = DateTimeFormatter.ofPattern("uuuu年M月d日");

    public static String replaceSpaceToEmpty(String content) {
        return StringUtils.deleteWhitespace(content);
    }

    /**
     * Returns the field of the first ITEM_HEADS entry whose header is a prefix of the
     * whitespace-free text, or null, so entry order matters when one header starts another.
     */
    private static String getItemField(String head) {
        String content = replaceSpaceToEmpty(head);
        for (String[] itemHead : ITEM_HEADS) {
            if (content.startsWith(itemHead[0])) {
                return itemHead[1];
            }
        }
        return null;
    }

    /**
     * 明细表头行中的列头
     */
    public static List<PdfTextCode> getItemHeadList(List<PdfTextCode> xList) {
        return xList.stream().filter(code -> getItemField(code.getContent()) != null).collect(Collectors.toList());
    }

    /**
     * 每个文本块归入中心最近的列头，keepSpace为false时去掉空格
     */
    public static VatInvoiceItem getItemByXList(List<PdfTextCode> xList, List<PdfTextCode> headList, boolean keepSpace) {
        JSONObject itemJson = new JSONObject();
        for (PdfTextCode code : xList) {
            BigDecimal center = getCenter(code);
            // Collections.min keeps the first header at a tie: with header centers 100 and 200, a
            // block centered at 150 goes to the one listed first. An empty headList throws
            // NoSuchElementException.
            PdfTextCode head = Collections.min(headList, Comparator.comparing((PdfTextCode h) -> getCenter(h).subtract(center).abs()));
            String field = getItemField(head.getContent());
            String content = keepSpace ? code.getContent() : replaceSpaceToEmpty(code.getContent());
            // Text is appended to what the field already holds, in xList order, so a cell split
            // into several blocks is rejoined from left to right.
            itemJson.put(field, StringUtils.defaultString(itemJson.getString(field)) + content);
        }
        return itemJson.toJavaObject(VatInvoiceItem.class);
    }

    private static BigDecimal getCenter(PdfTextCode code) {
        // Dividing by 2 always terminates, so no rounding mode is needed; x 100.00 and width 30.00
        // give center 115.00.
        return code.getX().add(code.getWidth().divide(BigDecimal.valueOf(2)));
    }

    /**
     * 发票取得明细的副本；只有名称的行是上一条明细名称的续行
     */
    public static void setModelItemData(VatInvoice invoice, List<VatInvoiceItem> initItemList) {
        // A new list is built, but merged items are shared with initItemList and the last kept
        // item's name is changed in place.
        List<VatInvoiceItem> items = new ArrayList<>();
        for (VatInvoiceItem item : initItemList) {
            // A row is a continuation only if it has a name, an item is already kept and every
            // other field is null or empty. Rows *信息技术服务*软件开发 and then 服务 alone give one item
            // named *信息技术服务*软件开发服务.
            if (!items.isEmpty() && item.name != null && StringUtils.isAllEmpty(item.spec, item.unit, item.num,
                    item.unitPrice, item.amount, item.taxRate, item.taxAmount)) {
                VatInvoiceItem last = items.get(items.size() - 1);
                last.name = StringUtils.defaultString(last.name) + item.name;
                continue;
            }
            items.add(item);
        }
        invoice.items = items;
    }

    /**
     * 2024年03月15日 -> 2024-03-15
     */
    public static String formatDate(String date) {
        // Null or blank input is returned as is; any other text must match the whole pattern, or
        // LocalDate.parse throws DateTimeParseException.
        return StringUtils.isBlank(date) ? date : LocalDate.parse(date, CN_DATE).toString();
    }
}
