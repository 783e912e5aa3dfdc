/*
 * Converts loose values to BigDecimal for amount arithmetic.
 */
package kd.imc.rim.file.utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * 金额转换
 */
public class BigDecimalUtil {

    /**
     * 转为BigDecimal，null或空白为0
     */
    public static BigDecimal transDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? null : value.toString().trim();
        // Other values go through their trimmed toString, so ' 12.50 ' gives 12.50 and non-numeric
        // text throws NumberFormatException.
        return StringUtils.isEmpty(text) ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
