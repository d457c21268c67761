/*
 * Shows a dark horizontal tip bar: an icon on the left, a thin vertical divider, and centred white
 * text filling the rest. setupViews creates the three children and keeps them in fields.
 * setIconResource, setIconBitmap and setTipText therefore depend on it having run, which the
 * constructor ensures. The icon starts as a platform alarm drawable until a caller replaces it.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;

public class DXNaviTipView extends LinearLayout {

    private ImageView iconView = null;
    private View divider = null;
    private TextView textView = null;

    public DXNaviTipView(Context context) {
        super(context);
        setupViews();
    }

    public void setupViews() {
        setBackgroundColor(Color.parseColor("#282C37"));
        int padding = UiUtils.dpToPx(15);
        iconView = new ImageView(getContext());
        iconView.setImageResource(android.R.drawable.ic_lock_idle_alarm);
        iconView.setPadding(padding, padding, padding, padding);
        // The icon column is a fixed 120dp wide with 15dp padding on every side, which leaves 90dp
        // of width for the image itself.
        LayoutParams lp1 = new LayoutParams(UiUtils.dpToPx(120), LayoutParams.MATCH_PARENT);
        addView(iconView, lp1);


        int paddingh =UiUtils.dpToPx(5);
        divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#393442"));
        lp1 = new LayoutParams(UiUtils.dpToPx(2), LayoutParams.MATCH_PARENT);
        // 5dp margins on the top, bottom and right keep the 2dp divider off the bar's edges and
        // away from the text. There is no left margin, so it sits directly against the icon
        // column.
        lp1.setMargins(0, paddingh, paddingh, paddingh);
        addView(divider, lp1);

        textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        // MATCH_PARENT width lets the text take whatever space remains after the icon and the
        // divider.
        lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, lp1);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconBitmap(Bitmap bm){
        iconView.setImageBitmap(bm);
    }

    public void setTipText(String text) {
        textView.setText(text);
    }


}
