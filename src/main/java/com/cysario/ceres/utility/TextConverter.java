package com.cysario.ceres.utility;

import android.text.Html;

/**
 * Turns text the old API sends HTML-escaped (&amp;amp;, &amp;#39;, ...) into plain text for display.
 */
public class TextConverter {

    public static String convert(String text) {
        if (text == null || text.indexOf('&') < 0) return text;
        return Html.fromHtml(text).toString();
    }
}
