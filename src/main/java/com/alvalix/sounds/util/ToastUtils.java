/*
 * Shows short or long toasts from a string resource or from text, returning silently when the
 * context or the text is null. Both paths switch to the application context. On API 23 and lower
 * the toast uses a hand-built rounded TextView placed near the bottom; newer platforms get the
 * default toast.
 */
package com.alvalix.sounds.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(Context context, int messageRes) {
        // This check is needed here because getString runs before show() can test the context.
        if (context == null) return;
        show(context, context.getString(messageRes), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int messageRes) {
        if (context == null) return;
        show(context, context.getString(messageRes), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence message, int duration) {
        if (context == null || message == null) return;
        Context appContext = context.getApplicationContext();
        // The application context keeps the toast from holding an Activity; the given context is
        // kept if the application context is null.
        if (appContext != null) context = appContext;
        // Older platforms get a custom-styled toast view
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14f);
            text.setGravity(Gravity.CENTER);
            text.setMaxLines(3);
            // Padding, corner radius and offset are given in dp and converted to pixels for the
            // device by dp() below.
            int pad = dp(context, 18);
            int padY = dp(context, 10);
            text.setPadding(pad, padY, pad, padY);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE62B2B2B);
            background.setCornerRadius(dp(context, 10));
            text.setBackground(background);

            Toast toast = new Toast(context);
            toast.setDuration(duration);
            // Sits 72 dp above the bottom edge, centred horizontally.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(context, 72));
            toast.setView(text);
            toast.show();
        } else {
            Toast.makeText(context, message, duration).show();
        }
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 18 dp at density 1.5 gives 27 px, and at density 2.0 gives
        // 36 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
