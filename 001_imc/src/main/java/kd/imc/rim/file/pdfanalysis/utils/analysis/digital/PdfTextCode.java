/*
 * An immutable positioned text block. Coordinates are PDFBox direction-adjusted values, so y grows
 * downward from the page top.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * pdf文本块：内容、左端x、基线y(自页顶向下)与宽度
 */
public class PdfTextCode {

    private final String content;
    private final BigDecimal x;
    private final BigDecimal y;
    private final BigDecimal width;

    public PdfTextCode(String content, float x, float y, float width) {
        this.content = content;
        // Rounding half-up to 2 decimals removes the float-to-BigDecimal noise, so blocks at equal
        // positions compare equal.
        this.x = BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP);
        this.y = BigDecimal.valueOf(y).setScale(2, RoundingMode.HALF_UP);
        this.width = BigDecimal.valueOf(width).setScale(2, RoundingMode.HALF_UP);
    }

    public String getContent() {
        return content;
    }

    public BigDecimal getX() {
        return x;
    }

    public BigDecimal getY() {
        return y;
    }

    public BigDecimal getWidth() {
        return width;
    }
}
