/*
 * Parses HTML into styled Spanned text in legacy mode, treating a null source as empty.
 */
package com.alvalix.sounds.util;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public final class HtmlUtils {
    private HtmlUtils() {
    }

    public static Spanned fromHtml(String source) {
        return HtmlCompat.fromHtml(source == null ? "" : source, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
