package com.evvavio.maproute;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The platform's Toast.makeText takes a null text that is set afterwards (the stop toasts of the
 * route steps do so); Robolectric's refuses it. This one takes it.
 */
@Implements(Toast.class)
public class TextLaterToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        if (text != null) {
            toast.setText(text);
        }
        return toast;
    }
}
