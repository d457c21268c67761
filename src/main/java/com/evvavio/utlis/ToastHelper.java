package com.evvavio.utlis;

import android.content.Context;
import android.widget.Toast;

import com.velsanix.foundation.utils.UiUtils;

/**
 * Short toasts placed on the screen.
 */
public class ToastHelper {

    /** Shows text for a short time at gravity, lifted yOffsetDp from that position. */
    public static void show(Context context, String text, int gravity, int yOffsetDp) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, UiUtils.dpToPx(yOffsetDp));
        toast.show();
    }
}
