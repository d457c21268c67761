/*
 * Static helpers for layouts built in code: shared colors, dp and px conversion, layout and
 * drawable factories, usable screen height, and Chinese time and distance text. displayDensity
 * starts at 1.0 and changes only in initDisplayDensity, so every conversion is unscaled until that
 * runs.
 */
package com.velsanix.foundation.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class UiUtils {
    /**
     * ARGB hex text with alpha FF, unlike the int colors below.
     */
    public static String primaryColorHex = "#FF537edc";
    public static int colorWhite = Color.WHITE;
    public static int colorBlueGray = Color.rgb(213, 224, 230);
    public static int colorLightAsh = Color.rgb(230, 230, 230);
    public static int colorDarkText = Color.rgb(51, 51, 51);
    public static int colorPrimaryBlue = Color.rgb(36, 157, 221);
    public static int colorDeepBlue = Color.rgb(34, 84, 254);
    public static int colorRed = Color.rgb(245, 99, 88);
    public static int colorLightBlue = Color.rgb(40, 171, 242);
    public static int colorSilver = Color.rgb(206, 206, 206);
    public static int colorWhiteGray = Color.rgb(241, 241, 241);
    public static int colorGray = Color.rgb(200, 200, 200);
    public static int colorBlue = Color.rgb(59, 153, 253);

    /**
     * Public and mutable; shared by both dpToPx overloads and pxToDp, and by the MessageDialog
     * corner radii.
     */
    public static float displayDensity = 1.0f;

    public static void initDisplayDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        displayDensity = metrics.density;
    }

    public static int dpToPx(int dp) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        float px = (dp * displayDensity) + 0.5f;
        return (int)px;
    }

    public static int pxToDp(int px) {
        // Truncates instead of rounding: 28 px at 2.75 is about 10.18, giving 10.
        int dp = (int) ((float)px / displayDensity);
        return dp;
    }

    /**
     * The float overload lets fractional dp values such as 0.5 use the same rounding.
     */
    public static int dpToPx(float dp) {
        float px = (dp * displayDensity) + 0.5f;
        return (int)px;
    }

    public static LinearLayout createLinearLayout(Context context, int width, int height) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    public static LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        return layoutParams;
    }

    public static RelativeLayout createRelativeLayout(Context context, int width, int height) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        relativeLayout.setLayoutParams(layoutParams);

        return relativeLayout;
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        return layoutParams;
    }

    public static int getAvailableScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int statusBarHeight = 0;
        // Looks up the platform status bar height resource by name; when it is not found, 0 is
        // subtracted.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return metrics.heightPixels - statusBarHeight;
    }

    public static GradientDrawable createRoundedBackground(int backgroundColor, float cornerRadius) {
        // An outline width of 0 means only the fill is drawn.
        return createRoundedBackground(backgroundColor, cornerRadius, 0, Color.TRANSPARENT);
    }

    public static GradientDrawable createRoundedBackground(int backgroundColor, float cornerRadius, int outlineSize, int outlineColor) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(cornerRadius);
        border.setStroke(outlineSize, outlineColor);
        border.setColor(backgroundColor);
        return border;
    }

    public static RoundRectShape createRoundRectShape(float cornerRadius, float stripWidth, boolean fill
            , boolean leftTopRound, boolean topRightRound, boolean bottomRightRound, boolean bottomLeftRound) {
        float[] radiusList = new float[8];
        // Each corner fills two array slots, an x and a y radius; a false flag sets that corner to
        // 0.
        radiusList[0] = radiusList[1] = cornerRadius * (leftTopRound ? 1 : 0);
        radiusList[2] = radiusList[3] = cornerRadius * (topRightRound ? 1 : 0);
        radiusList[4] = radiusList[5] = cornerRadius * (bottomRightRound ? 1 : 0);
        radiusList[6] = radiusList[7] = cornerRadius * (bottomLeftRound ? 1 : 0);

        // The cast truncates: radius 10 and strip 3.5 give 6.
        int insetSize = (int) (cornerRadius - stripWidth);

        // When fill is true an inner rect inset by insetSize on every side is cut out, leaving a
        // ring; when false the inner rect is null and the shape is solid.
        RectF rect = fill ? new RectF(insetSize, insetSize, insetSize, insetSize) : null;
        float[] rect_radiusList = new float[8];
        rect_radiusList[0] = rect_radiusList[1] = stripWidth * (leftTopRound ? 1 : 0);
        rect_radiusList[2] = rect_radiusList[3] = stripWidth * (topRightRound ? 1 : 0);
        rect_radiusList[4] = rect_radiusList[5] = stripWidth * (bottomRightRound ? 1 : 0);
        rect_radiusList[6] = rect_radiusList[7] = stripWidth * (bottomLeftRound ? 1 : 0);

        RoundRectShape shape = new RoundRectShape(radiusList, rect, rect_radiusList);

        return shape;
    }

    public static ArrayList<String> singletonList(String value) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(value);
        return list;
    }

    public static String formatTime(long value) {
        // The value is in seconds and leftover seconds are dropped: 3725 s gives 62 minutes, shown
        // as 1 hour 2 minutes.
        int totalMins = (int) value / 60;
        int hour = totalMins / 60;
        int min = totalMins % 60;
        String timeStr = "";
        // Under one minute, such as 45 s, shows 1 minute rather than 0; once there are hours,
        // minutes are always shown, even when 0.
        if (hour == 0)
            timeStr = min == 0 ? "1分钟" : (Integer.toString(min) + "分钟");
        else
            timeStr = Integer.toString(hour) + "小时" + Integer.toString(min) + "分钟";

        return  timeStr;
    }

    public static String formatDistance(float meters) {
        String distanceStr = "";
        // From 1000 m the text is kilometres with two decimals, so 1234 gives 1.23; below that
        // metres are truncated, so 999.9 gives 999.
        if (meters >= 1000) {
            distanceStr = String.format("%.2f", meters / 1000.0f) + "公里";
        } else {
            distanceStr = Integer.toString(((int)meters)) + "米";
        }

        return distanceStr;
    }
}
