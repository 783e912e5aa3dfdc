/*
 * Turns a PDF page into rows of positioned text blocks and pulls invoice fields from them.
 * getContentListByPageNum records each string PDFBox emits with its position and width, then
 * groups the blocks into rows. getDataJsonByList flattens the rows into one normalised text and
 * records the label blocks that mark page regions. setPatternMatchValue and setInvoiceAmount then
 * fill VatInvoice from that text by regex, and getReturnJson wraps the outcome in the type,
 * typeName, errMsg and invoice shape.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * 全电pdf读取工具
 */
public class PdfReadUtil {

    /** 同一行文本y的最大偏差 */
    private static final BigDecimal ROW_OFFSET = new BigDecimal("2");

    /**
     * 读取第pageNo页(从1开始)的文本块，按行自上而下，行内自左而右
     */
    public static List<List<PdfTextCode>> getContentListByPageNum(PDDocument document, int pageNo) throws IOException {
        List<PdfTextCode> codes = new ArrayList<>();
        // Strings that are only whitespace are dropped; the width runs from the first glyph's left
        // edge to the last glyph's right edge.
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                if (StringUtils.isBlank(text)) {
                    return;
                }
                TextPosition first = positions.get(0);
                TextPosition last = positions.get(positions.size() - 1);
                codes.add(new PdfTextCode(text, first.getXDirAdj(), first.getYDirAdj(),
                        last.getXDirAdj() + last.getWidthDirAdj() - first.getXDirAdj()));
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageNo);
        stripper.setEndPage(pageNo);
        stripper.getText(document);
        // Sorting the whole page by y and then x lets rows be grouped in a single pass.
        codes.sort(Comparator.comparing(PdfTextCode::getY).thenComparing(PdfTextCode::getX));
        List<List<PdfTextCode>> contentList = new ArrayList<>();
        List<PdfTextCode> row = null;
        for (PdfTextCode code : codes) {
            // The offset is measured from the row's first block, so blocks at y 100.00, 101.50 and
            // 102.00 share a row, while 102.01 starts a new one; a slow drift cannot chain rows
            // together.
            if (row == null || code.getY().subtract(row.get(0).getY()).compareTo(ROW_OFFSET) > 0) {
                row = new ArrayList<>();
                contentList.add(row);
            }
            row.add(code);
        }
        // Each row is sorted again by x, because blocks up to 2 apart in y can arrive out of x
        // order.
        contentList.forEach(line -> line.sort(Comparator.comparing(PdfTextCode::getX)));
        return contentList;
    }

    /**
     * allText：每行去空格、中文冒号与括号转英文后以换行连接；specialMap：定位区域的标签文本块
     */
    public static JSONObject getDataJsonByList(List<List<PdfTextCode>> contentList) {
        StringBuilder allText = new StringBuilder();
        Map<String, PdfTextCode> specialMap = new HashMap<>();
        // 逐字竖排的标签，按列(x)收集
        Map<BigDecimal, List<PdfTextCode>> columnMap = new HashMap<>();
        for (List<PdfTextCode> row : contentList) {
            allText.append(getLineText(row, null, null, null)).append('\n');
            for (PdfTextCode code : row) {
                String content = DigitalPdfUtils.replaceSpaceToEmpty(code.getContent());
                if (DigitalPdfConstants.SPECIAL_KEYS.contains(content)) {
                    // Rounding x to a whole number puts the characters of one column in the same
                    // bucket despite small jitter; the column is checked after each addition.
                    List<PdfTextCode> column = columnMap.computeIfAbsent(code.getX().setScale(0, RoundingMode.HALF_UP), k -> new ArrayList<>());
                    column.add(code);
                    putColumnLabel(specialMap, column);
                } else if (content.startsWith(SpecialCodeEnum.INVOICE_DATE.getCode())) {
                    specialMap.putIfAbsent(SpecialCodeEnum.INVOICE_DATE.getCode(), code);
                } else if (content.startsWith(SpecialCodeEnum.TAX_RATE.getCode())) {
                    specialMap.putIfAbsent(SpecialCodeEnum.TAX_RATE.getCode(), code);
                } else if (content.startsWith(SpecialCodeEnum.TOTAL_AMOUNT.getCode())) {
                    specialMap.put(SpecialCodeEnum.TOTAL_AMOUNT.getCode(), code);
                } else if (content.equals(DigitalPdfConstants.SUB_TOTAL_COMMENT)) {
                    // 多页发票的前几页没有价税合计，以小计行代替
                    specialMap.putIfAbsent(SpecialCodeEnum.TOTAL_AMOUNT.getCode(), code);
                }
            }
        }
        JSONObject dataJson = new JSONObject();
        // Full-width parentheses become ASCII so regexes can use plain ones; getLineText has
        // already changed the colons.
        dataJson.put("allText", allText.toString().replace("（", "(").replace("）", ")"));
        dataJson.put("specialMap", specialMap);
        return dataJson;
    }

    /**
     * 一列竖排字以某标签结尾时，记下该标签的第一个字
     */
    private static void putColumnLabel(Map<String, PdfTextCode> specialMap, List<PdfTextCode> column) {
        // The block key-length places from the end is taken as the label's first character, which
        // holds only while each block is one character; putIfAbsent keeps the first block found
        // for each code.
        StringBuilder text = new StringBuilder();
        column.forEach(code -> text.append(DigitalPdfUtils.replaceSpaceToEmpty(code.getContent())));
        for (String key : DigitalPdfConstants.SPECIAL_STR_KEYS) {
            if (text.toString().endsWith(key)) {
                for (SpecialCodeEnum specialCode : DigitalPdfConstants.SPECIAL_ENUMS) {
                    if (key.startsWith(specialCode.getCode())) {
                        specialMap.putIfAbsent(specialCode.getCode(), column.get(column.size() - key.length()));
                    }
                }
            }
        }
    }

    /**
     * 按正则的命名分组给发票同名字段赋值
     */
    public static void setPatternMatchValue(VatInvoice invoice, String text, String regex, String[] keys) {
        // Matches are applied in order, so the last non-null group wins. A key that is not a named
        // group makes Matcher.group throw, and a key with no public VatInvoice field is rethrown
        // as IllegalArgumentException.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            for (String key : keys) {
                String value = matcher.group(key);
                if (value == null) {
                    continue;
                }
                try {
                    VatInvoice.class.getField(key).set(invoice, value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(key, e);
                }
            }
        }
    }

    /**
     * 合计行：合计¥金额¥税额
     */
    public static void setInvoiceAmount(VatInvoice invoice, String allText) {
        // The capture is split by RMB_SYMBOL as a regex: the first piece is the amount, the
        // second, if any, the tax. With no match both fields stay unchanged.
        String amounts = ReUtil.get(DigitalPdfConstants.TOTAL_AMOUNT_REG, allText, 1);
        if (amounts != null) {
            String[] values = amounts.split(DigitalPdfConstants.RMB_SYMBOL);
            invoice.invoiceAmount = values[0];
            invoice.totalTaxAmount = values.length > 1 ? values[1] : null;
        }
    }

    /**
     * 行内 leftX <= x < rightX 的文本(边界为null不限)，以separator连接，去空格、中文冒号转英文
     */
    public static String getLineText(List<PdfTextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, String separator) {
        List<String> texts = new ArrayList<>();
        for (PdfTextCode code : pdfTextCodeList) {
            // Only the block's left x is tested, so a block starting inside the range is kept even
            // if it runs past rightX.
            if ((leftX == null || code.getX().compareTo(leftX) >= 0) && (rightX == null || code.getX().compareTo(rightX) < 0)) {
                texts.add(code.getContent());
            }
        }
        // A null separator joins with nothing between; any whitespace in the separator is removed
        // as well.
        String text = DigitalPdfUtils.replaceSpaceToEmpty(StringUtils.join(texts, separator));
        return text.replace(DigitalPdfConstants.CN_COLON, DigitalPdfConstants.EN_COLON);
    }

    /**
     * 解析结果，data转为JSON放在invoice下
     */
    public static JSONObject getReturnJson(String type, String typeName, String errMsg, Object data) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        result.put("typeName", typeName);
        result.put("errMsg", errMsg);
        // JSON.toJSON turns a bean or list into a fastjson tree, and null data gives a null
        // invoice.
        result.put("invoice", JSON.toJSON(data));
        return result;
    }
}
