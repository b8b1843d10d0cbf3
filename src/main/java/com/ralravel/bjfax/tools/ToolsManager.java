/*
 * Facade that forwards to FileUtils, ColorUtils and DateUtils so callers reach these helpers
 * through a single class.
 */
package com.ralravel.bjfax.tools;

import com.ralravel.bjfax.object.AppInfo;

import java.io.File;

public class ToolsManager {

    public static boolean deleteDirectory(File path) {
        return FileUtils.deleteDirectory(path);
    }

    /**
     * 取得淡色彩
     *
     * @return 淡色彩 ColorInt
     */
    public static int getDefaultThemeColorLight() {
        // The hex alpha "20" is 32 of 255, about 12.5% opacity of the default theme color; a theme
        // color of six characters or fewer yields white instead.
        return ColorUtils.getLightColor(AppInfo.DEF_DEFAULT_THEME_COLOR, "20");
    }

    public static String convertTimestamp2String(long timestamp, String template) {
        return DateUtils.convertTimestamp2String(timestamp, template);
    }
}
