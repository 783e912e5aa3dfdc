/*
 * Reads a digital invoice PDF into VatInvoice objects wrapped in a result JSON of type "2". Header
 * fields come from two sources. Some are regex matches on a page's joined text. Others are read
 * from coordinate regions around special labels such as buyer info, seller info and the total.
 * Line items are the rows between the 项目名称 header row and a 小计/合计 row. read builds one invoice,
 * taking its header from the last page and its items from every page. readArray splits a document
 * into several invoices and closes each one on the page where an invoice amount is found. On any
 * exception both return an error message with null data.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * 全电pdf解析
 *
 */

public class DigitalPdfRead implements IPdfRead {

    private static Log log = LogFactory.getLog(DigitalPdfRead.class);

    @Override
    public JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType){
        try {
            // Pages are numbered from 1, so passing the page count fetches the last page.
            int totalPageNum = document.getPages().getCount();
            // Header fields for the single invoice come only from the last page.
            List<List<PdfTextCode>> lastContentList = PdfReadUtil.getContentListByPageNum(document, totalPageNum);
            VatInvoice invoice = new VatInvoice(invoiceType.getCode());
            setVatInvoice(invoice, lastContentList);
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            // Pages 1 to count-1 first, then the last page, so items stay in page order. With one
            // page the loop is skipped.
            for (int i = 1; i < totalPageNum; i++) {
                List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, i);
                setFirstItemList(contentList, initItemList);
            }
            setFirstItemList(lastContentList, initItemList);
            DigitalPdfUtils.setModelItemData(invoice, initItemList);
            return PdfReadUtil.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), null, invoice);
        } catch (Exception e) {
            log.error("解析全电pdf出错", e);
            return PdfReadUtil.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), ResManager.loadKDString("解析全电pdf出错", "DigitalPdfRead_1", "imc-rim-file"), null);
        }
    }

    @Override
    public JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType) {
        List<VatInvoice> invoiceList = new ArrayList<>();
        try {
            List<List<PdfTextCode>> contentList;
            int totalPageNum = document.getPages().getCount();
            VatInvoice invoice = new VatInvoice(invoiceType.getCode());
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            for (int i = 1; i <= totalPageNum; i++) {
                contentList = PdfReadUtil.getContentListByPageNum(document, i);
                // Header parsing repeats on each page until an amount is found. Fields found on
                // earlier pages carry over. Example: with 3 pages and an amount on page 2, the
                // first invoice gets the items of pages 1–2, and page 3 starts a new one. An
                // invoice enters the list only once its amount is set.
                if(invoice.getInvoiceAmount() == null) {
                    setVatInvoice(invoice, contentList);
                }
                setFirstItemList(contentList, initItemList);
                if(invoice.getInvoiceAmount() != null) {
                    DigitalPdfUtils.setModelItemData(invoice, initItemList);
                    invoiceList.add(invoice);
                    // The next invoice keeps the same type code.
                    invoice = new VatInvoice(invoice.getInvoiceType());
                    initItemList.clear();
                }
            }
            return PdfReadUtil.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), null, invoiceList);
        } catch (Exception e) {
            log.error("解析全电pdf出错", e);
            return PdfReadUtil.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), ResManager.loadKDString("解析全电pdf出错", "DigitalPdfRead_1", "imc-rim-file"), null);
        }
    }

    /**
     * Appends to the caller's list, so items from several pages add up. Rows before the 项目名称
     * header are skipped; a page without that header adds nothing. Each row must have at least one
     * cell, because its first cell is read with spaces removed.
     */
    public void setFirstItemList(List<List<PdfTextCode>> contentList, List<VatInvoiceItem> initItemList) {
        String everyFirstContent;
        boolean detailFlag = false;
        List<PdfTextCode> headList = null;
        for (List<PdfTextCode> xList : contentList) {
            everyFirstContent = DigitalPdfUtils.replaceSpaceToEmpty(xList.get(0).getContent());
            if (everyFirstContent.contains(DigitalPdfConstants.GOODS_NAME_COMMENT)) {
                // 项目名称开启明细抓取
                detailFlag = true;
                headList = DigitalPdfUtils.getItemHeadList(xList);
                // The header row sets the columns for the rows after it and is not an item itself.
                continue;
            }
            if (!detailFlag) {
                continue;
            }
            // Stops this page's scan so rows after the totals are never read as items.
            if (isDetailEnd(xList, everyFirstContent)) {
                break;
            }
            initItemList.add(DigitalPdfUtils.getItemByXList(xList, headList, false));
        }
    }

    /**
     * True when the first cell is exactly 小计 or 合计, or when it is 小 or 合 and the next cell is 计.
     * Example: cells "合","计" give true; "合","同" gives false. A row whose first cell is 小 or 合 must
     * have a second cell.
     */
    public boolean isDetailEnd(List<PdfTextCode> xList, String content) {
        if (content.equals(DigitalPdfConstants.SUB_TOTAL_COMMENT) || content.equals(DigitalPdfConstants.COMBINE_TOTAL_COMMENT)) {
            // 明细结束
            return true;
        }
        if (!DigitalPdfConstants.SUB_COMMENT.equals(content) && !DigitalPdfConstants.COMBINE_COMMENT.equals(content)) {
            return false;
        }
        PdfTextCode nextPdfTextCode = xList.get(1);
        String nextContent = DigitalPdfUtils.replaceSpaceToEmpty(nextPdfTextCode.getContent());
        if (DigitalPdfConstants.CALCULATE_COMMENT.equals(nextContent)) {
            // 明细结束
            return true;
        }
        return false;
    }

    /**
     * 最后一页填充发票
     */
    public void setVatInvoice(VatInvoice invoice, List<List<PdfTextCode>> lastContentList) {
        // specialMap maps special-label codes to their text positions; allText is the page text
        // that the patterns search.
        JSONObject dataJson = PdfReadUtil.getDataJsonByList(lastContentList);
        Map<String, PdfTextCode> specialMap = (Map<String, PdfTextCode>) dataJson.get("specialMap");
        String allText = dataJson.getString("allText");
        // 发票号码:22229999999999999999|开票日期:XXXX年XX月XX日
        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.INVOICE_CODE_REG, DigitalPdfConstants.INVOICE_CODE_KEYS);
        // 合计¥  1234
        PdfReadUtil.setInvoiceAmount(invoice, allText);
        // (小写)¥1234 -> (小写)1234 特殊
        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_REG, DigitalPdfConstants.AMOUNT_KEYS);
        // The pattern without ¥ runs only if the ¥ form set no total.
        if(invoice.getTotalAmount() == null){
            PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_SPECIAL_REG, DigitalPdfConstants.AMOUNT_KEYS);
        }
        // 开票人:xxx
        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.DRAWER_REG, DigitalPdfConstants.DRAWER_KEYS);
        // 日期处理
        invoice.setInvoiceDate(DigitalPdfUtils.formatDate(invoice.getInvoiceDate()));
        setSpecialDataToInvoice(specialMap, invoice, lastContentList);
    }


    /**
     * Fills the buyer, seller and remark fields by position. The buyer band runs from the buyer
     * label's right edge to the seller label's x. It covers rows whose y lies strictly between the
     * invoice-date and tax-rate labels. The seller side has no right bound. Remark text is taken
     * from rows with y greater than the total label's y, until a line starts with 开票人. If any of
     * the five labels is missing from specialMap, getX throws, and read or readArray returns its
     * error JSON.
     */
    private void setSpecialDataToInvoice(Map<String, PdfTextCode> specialMap, VatInvoice invoice, List<List<PdfTextCode>> contentList){
        // 购买方信息
        PdfTextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
        // 销售方信息
        PdfTextCode salerInfoCode = specialMap.get(SpecialCodeEnum.SALER_INFO.getCode());
        // 发票日期
        PdfTextCode invoiceDateCode = specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode());
        // 税率
        PdfTextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());
        // 合计
        PdfTextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());

        // 购买方 x
        BigDecimal buyerLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        // 销售方 x
        BigDecimal buyerRightX = salerInfoCode.getX();
        // 购买方 top
        BigDecimal buyerTopY = invoiceDateCode.getY();
        // 购买方 bottom
        BigDecimal buyerBottomY = taxRateCode.getY();
        BigDecimal saleLeftX = salerInfoCode.getX().add(buyerInfoCode.getWidth());
        // 备注 x
        BigDecimal remarkLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        // 备注 y
        BigDecimal remarkTopY = totalAmountCode.getY();
        StringBuilder remarkBuilder = new StringBuilder();
        for (List<PdfTextCode> pdfTextCodeList : contentList) {
            PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            // Strict bounds leave out the rows holding the date and tax-rate labels. Each row in
            // the band is read once for the buyer side and once for the seller side.
            if(y.compareTo(buyerTopY) > 0 && y.compareTo(buyerBottomY) < 0){
                setInfoData(invoice, pdfTextCodeList, buyerLeftX, buyerRightX, true);
                setInfoData(invoice, pdfTextCodeList, saleLeftX, null, false);
            }
            // Rows at or before the total label's y are never part of the remark.
            if(y.compareTo(remarkTopY) <= 0) {
                continue;
            }

            // 获取备注信息
            String lineContent = PdfReadUtil.getLineText(pdfTextCodeList, remarkLeftX, null, null);
            if (StringUtils.isBlank(lineContent)) {
                continue;
            }
            if (lineContent.startsWith(DigitalPdfConstants.DRAWER_COMMENT)) {
                break;
            }
            remarkBuilder.append(lineContent);
        }
        // Set even when empty, so each call replaces any earlier remark.
        invoice.setRemark(remarkBuilder.toString());
    }

    /**
     * A row sets only the fields it holds: the tax-number row keeps the name read from the row
     * above it.
     */
    private void setInfoData(VatInvoice invoice, List<PdfTextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, boolean buyerFlag){
        String lineContent = PdfReadUtil.getLineText(pdfTextCodeList, leftX, rightX, null);
        if (StringUtils.isBlank(lineContent)) {
            return;
        }
        // ReUtil.get gives group 1 of the first match. Example: the line "名称:xxx" sets the name to
        // "xxx", and the tax number keeps its earlier value.
        String name = StringUtils.defaultString(ReUtil.get(DigitalPdfConstants.NAME_REG, lineContent, 1), buyerFlag ? invoice.getBuyerName() : invoice.getSalerName());
        String taxNo = StringUtils.defaultString(ReUtil.get(DigitalPdfConstants.TAX_NO_REG, lineContent, 1), buyerFlag ? invoice.getBuyerTaxNo() : invoice.getSalerTaxNo());
        if(buyerFlag) {
            // 标记购买方名称
            invoice.setBuyerName(name);
            invoice.setBuyerTaxNo(taxNo);
        }else{
            // 标记销售方名称
            invoice.setSalerName(name);
            invoice.setSalerTaxNo(taxNo);
        }
    }


}
