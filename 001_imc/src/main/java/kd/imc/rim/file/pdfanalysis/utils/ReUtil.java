/*
 * Small regex helper that returns one capture group of the first match.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class ReUtil {

    /**
     * 第一个匹配的分组，无匹配为null
     */
    public static String get(String regex, CharSequence content, int groupIndex) {
        // The pattern is compiled on every call; a group that took no part in the match also
        // yields null.
        Matcher matcher = Pattern.compile(regex).matcher(content);
        return matcher.find() ? matcher.group(groupIndex) : null;
    }
}
