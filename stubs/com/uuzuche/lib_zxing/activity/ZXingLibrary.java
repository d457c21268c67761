// Stand-in for com.uuzuche:lib_zxing's ZXingLibrary, which is not served here. The app only calls
// initDisplayOpinion(Context) at start-up, which in the library records the screen's display
// metrics for its scanner screen; this stand-in records them and does nothing else.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    private static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
