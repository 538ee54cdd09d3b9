/*
 * Sets a TextView's text so that a null never shows as "null".
 */
package com.cn.belnotix.baselib.util;

import android.widget.TextView;

public class TextViewUtil {
    /**
     * A null text shows as "" rather than "null".
     */
    public static void setText(TextView textView, String text) {
        textView.setText(text != null ? text : "");
    }
}
