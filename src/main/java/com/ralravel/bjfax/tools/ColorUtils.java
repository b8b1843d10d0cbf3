/*
 * Builds a translucent variant of a hex color string by replacing its alpha byte with one chosen
 * by the caller.
 */
package com.ralravel.bjfax.tools;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 取得淡色彩
     * @param strColor = "#00000000"
     * @param alpha= 透明度 00~FF
     * @return 淡色彩 ColorInt
     */
    public static int getLightColor(String strColor, String alpha) {
        String strThemeColor = strColor;
        int themeColorLight;

        // Keeps only the last six hex digits (the RGB part) and prefixes the new alpha. For
        // example, "#FF3366CC" with alpha "20" gives "#203366CC". A string of six characters or
        // fewer falls back to white.
        if (strThemeColor.length() > 6) {
            strThemeColor = strThemeColor.substring((strThemeColor.length() - 6), strThemeColor.length());
            themeColorLight = Color.parseColor("#" + alpha + strThemeColor);
            return themeColorLight;
        } else {
            return Color.WHITE;
        }
    }
}
