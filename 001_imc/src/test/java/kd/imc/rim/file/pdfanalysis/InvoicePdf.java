/*
 * Test helper that draws synthetic electronic invoice pages with PDFBox, writing each character as
 * its own text object so extraction sees many small positioned blocks. page adds an invoice page
 * that ends with either a subtotal row or the total block with amount in words, remark and drawer;
 * blank adds a page with only the title and number. Pages accumulate in one document, which
 * callers use directly or turn into bytes.
 */
package kd.imc.rim.file.pdfanalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * 画全电发票(普通发票)，每段文字单独输出
 */
public class InvoicePdf {
    /**
     * Callers give y from the top; text converts it to PDF's bottom-up y as HEIGHT minus y.
     */
    private static final float HEIGHT = 300;
    public final PDDocument document = new PDDocument();
    private final PDFont font;
    private PDPageContentStream stream;

    public InvoicePdf() throws IOException {
        // A CJK font is loaded from a fixed system path, so construction throws IOException where
        // that file is missing.
        font = PDType0Font.load(document, new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf"));
    }

    /** 一页发票：end为小计或合计；合计页另有价税合计(total为null时不印小写金额)、备注、开票人 */
    public InvoicePdf page(String invoiceNo, String end, String total) throws IOException {
        PDPage page = new PDPage(new PDRectangle(700, HEIGHT));
        document.addPage(page);
        // stream is replaced for each page and closed before page returns; text can only run
        // between these two points.
        stream = new PDPageContentStream(document, page);
        text(250, 30, "电子发票（普通发票）", 480, 30, "发票号码：", 530, 30, invoiceNo, 480, 45, "开票日期：", 530, 45, "2024年03月15日");
        vertical(20, 62, "购买方信息");
        vertical(350, 62, "销售方信息");
        text(40, 75, "名称：", 70, 75, "北京甲科技有限公司", 370, 75, "名称：", 400, 75, "上海乙贸易有限公司");
        text(40, 100, "统一社会信用代码/纳税人识别号：", 190, 100, "91110000MA01ABCD1X", 370, 100, "统一社会信用代码/纳税人识别号：", 520, 100, "91310000MA1K2345XY");
        text(60, 130, "项目名称", 200, 130, "规格型号", 270, 130, "单位", 320, 130, "数量", 380, 130, "单价", 450, 130, "金额", 510, 130, "税率/征收率", 600, 130, "税额");
        // The 服务 at y 157 is a second detail row holding only a name, which parsing merges into
        // the item above.
        text(20, 145, "*信息技术服务*软件开发", 200, 145, "V1.0", 272, 145, "项", 330, 145, "1", 380, 145, "100.00", 450, 145, "100.00", 520, 145, "13%", 600, 145, "13.00", 20, 157, "服务");
        text(450, 180, "¥100.00", 600, 180, "¥13.00");
        if ("小计".equals(end)) {
            text(60, 180, end);
        } else {
            // With a null total the lowercase amount is left out, because text skips null strings.
            text(60, 180, "合", 100, 180, "计", 20, 200, "价税合计（大写）", 150, 200, "壹佰壹拾叁圆整", 450, 200, "（小写）", 500, 200, total == null ? null : "¥" + total);
            vertical(20, 225, "备注");
            text(40, 225, "合同编号HT2024001", 40, 260, "开票人：", 80, 260, "王五");
        }
        stream.close();
        return this;
    }

    /** 没有票面标签的一页 */
    public InvoicePdf blank() throws IOException {
        PDPage page = new PDPage(new PDRectangle(700, HEIGHT));
        document.addPage(page);
        stream = new PDPageContentStream(document, page);
        text(250, 30, "电子发票（普通发票）", 480, 30, "发票号码：", 530, 30, "24442000000012345678");
        stream.close();
        return this;
    }

    /** 保存并关闭 */
    public byte[] bytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        // The document is closed here, so no more pages can be added afterwards.
        document.close();
        return out.toByteArray();
    }

    private void vertical(float x, float y, String label) throws IOException {
        for (int i = 0; i < label.length(); i++) {
            // Draws one character every 12 units downward, forming the stacked labels the parser
            // collects by column.
            text(x, y + 12 * i, label.substring(i, i + 1));
        }
    }

    /** 参数为 x, y(自上而下), 文字 的重复；拉丁字符用Helvetica */
    private void text(Object... args) throws IOException {
        // Arguments come in triples; x advances by the glyph width in thousandths times the
        // 9-point size, so a 500-unit glyph moves it 4.5.
        for (int i = 0; i < args.length; i += 3) {
            float x = ((Number) args[i]).floatValue();
            String text = (String) args[i + 2];
            for (int c = 0; text != null && c < text.length(); c++) {
                String ch = text.substring(c, c + 1);
                PDFont charFont = ch.charAt(0) < 0x100 ? PDType1Font.HELVETICA : font;
                stream.beginText();
                stream.setFont(charFont, 9);
                stream.newLineAtOffset(x, HEIGHT - ((Number) args[i + 1]).floatValue());
                stream.showText(ch);
                stream.endText();
                x += charFont.getStringWidth(ch) / 1000 * 9;
            }
        }
    }
}
