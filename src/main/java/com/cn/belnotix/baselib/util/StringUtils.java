/*
 * Null-tolerant checks for strings, collections and mainland mobile numbers.
 */
package com.cn.belnotix.baselib.util;

import java.util.Collection;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * True for a non-null string with at least one character. Callers trim first when spaces
     * should count as empty.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isPhone(String str) {
        // matches() needs the whole string to fit, so a number with spaces, a country prefix or
        // twelve digits fails.
        return str != null && PHONE.matcher(str).matches();
    }
}
