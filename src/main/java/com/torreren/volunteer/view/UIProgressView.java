/*
 * Builds a modal dialog whose content is an indeterminate ProgressBar inside a padded, rounded,
 * translucent black box. Callers construct it once, may set its cancel behaviour, call show() and
 * later dismiss() on the same instance. Every method forwards to the one Dialog created in the
 * constructor.
 */
package com.torreren.volunteer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torreren.volunteer.R;

/**
 * Small modal spinner shown while a request runs. show() returns this view so it can be kept for
 * the later dismiss().
 */
public class UIProgressView {

    private final Dialog dialog;

    public UIProgressView(Context context) {
        // Padding and corner radius are given in dp and scaled by the screen density: at density 3
        // the padding is 60 px and the radius 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        FrameLayout box = new FrameLayout(context);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC makes the black box about 80 percent opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar);

        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the rounded box visible around the
            // spinner.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public UIProgressView show() {
        dialog.show();
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
