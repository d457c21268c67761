// Stand-in for es.dmoral:toasty (Toasty), which is not served here. Written from the app's calls
// only: info/warning/error/success(Context, CharSequence, int) give a real android.widget.Toast
// with the text and duration (a plain system text toast; the styled icon view of the library is
// not rebuilt), and Toasty.Config records the global settings. allowQueue(false) cancels the toast
// still showing when the next one is made; with true (the app's setting) toasts queue up.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private static boolean tintIcon = true;
    private static int textSize = 16;
    private static boolean allowQueue = true;
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    private static Toast make(Context context, CharSequence message, int duration) {
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        Toast toast = Toast.makeText(context, message, duration);
        lastToast = toast;
        return toast;
    }

    /**
     * Global settings, applied to the toasts made after apply().
     */
    public static class Config {

        private boolean tintIcon = Toasty.tintIcon;
        private int textSize = Toasty.textSize;
        private boolean allowQueue = Toasty.allowQueue;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.textSize = textSize;
            Toasty.allowQueue = allowQueue;
        }
    }
}
