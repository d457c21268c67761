/*
 * Builds in code a horizontal, slightly translucent dark bar: an icon on the left, a thin divider,
 * a label taking the remaining width, and an empty 50 dp spacer on the right. The icon and label
 * each get their own click listener built with this view, and navListener stores a
 * NaviExitConfirmDialog those listeners can reach. The setters change only the label's text or
 * color and the icon's image.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;

public class DXNaviButtonView extends LinearLayout {

    protected String label = "";
    protected NaviExitConfirmDialog navListener = null;
    private ImageView iconView = null;
    private View dividerView = null;
    private TextView labelView = null;


    public DXNaviButtonView(Context ctxt) {
        super(ctxt);
        this.initViews();
    }

    public void initViews() {
        // 230 / 255 is about 0.90, so the bar is slightly see-through.
        this.setAlpha(230.0F / 255.0F);
        this.setBackgroundColor(Color.parseColor("#5A5963"));
        int iconPadding = UiUtils.dpToPx(7);
        this.iconView = new ImageView(this.getContext());
        this.iconView.setImageResource(android.R.drawable.ic_lock_idle_alarm);
        this.iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        this.iconView.setOnClickListener(new NaviButtonContextClickListener(this));
        // The icon is 48 dp wide and -1 (MATCH_PARENT) tall, padded 7 dp on every side.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(UiUtils.dpToPx(48), -1);
        this.addView(this.iconView, param1);
        int dividerMargin = UiUtils.dpToPx(2);
        this.dividerView = new View(this.getContext());
        this.dividerView.setBackgroundColor(Color.parseColor("#393442"));
        // A 2 dp wide divider, inset 2 dp at top and bottom so it stops short of the bar's edges.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(UiUtils.dpToPx(2), -1);
        param2.setMargins(0, dividerMargin, 0, dividerMargin);
        this.addView(this.dividerView, param2);
        this.labelView = new TextView(this.getContext());
        // -1 is the color int 0xFFFFFFFF, opaque white.
        this.labelView.setTextColor(-1);
        this.labelView.setTextSize(16.0F);
        // Weight 1 makes the label take whatever width the 48 dp icon, 2 dp divider and 50 dp
        // spacer leave.
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(-1, -1, 1.0F);
        // Gravity 17 centers the label text both horizontally and vertically.
        this.labelView.setGravity(17);
        int labelPadding = UiUtils.dpToPx(5);
        this.labelView.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
        this.addView(this.labelView, param3);
        this.labelView.setOnClickListener(new NaviButtonClickListener(this));
        // An empty TextView that only reserves 50 dp at the right edge.
        TextView spacer = new TextView(this.getContext());
        spacer.setText("");
        this.addView(spacer, new LinearLayout.LayoutParams(UiUtils.dpToPx(50), -1));
    }

    public void setLabelColor(int color) {
        this.labelView.setTextColor(color);
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconView.setImageBitmap(bitmap);
    }

    public void setNavListener(NaviExitConfirmDialog navConfirmListener) {
        this.navListener = navConfirmListener;
    }

    public void setLabelText(String text) {
        this.labelView.setText(text);
    }

    public void setIconResource(int resID) {
        this.iconView.setImageResource(resID);
    }
}
