/*
 * Builds in code a rounded, translucent pill showing a name beside a small triangle icon, starting
 * with the Chinese prompt "please select a station" that resetName restores. A tap on the pill
 * goes to a BuildListClickListener built with this view, which can read the Callback3 stored by
 * setBuildingListener. The title TextView is the only stored child; setCurrentName and resetName
 * write its text and getCurrentName reads it back.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

public class DXCurrBuildingView extends RelativeLayout {
    /**
     * Fixed view ids; buildLayout assigns titleId so the icon can be placed relative to the title.
     */
    protected int bgId = 251789314;
    protected int headerId = 251789315;
    protected int titleId = 251789316;
    protected Callback3 buildingListener;
    TextView titleView;

    public DXCurrBuildingView(Context ctxt) {
        super(ctxt);
        this.buildLayout();
    }

    public void buildLayout() {
        Context ctxt = this.getContext();
        int padding = UiUtils.dpToPx(5);
        UiUtils.dpToPx(2);
        RelativeLayout mainBackground = new RelativeLayout(ctxt);
        // Gravity 17 is Gravity.CENTER, centering the title and icon inside the pill.
        mainBackground.setGravity(17);
        mainBackground.setPadding(padding, 0, padding, 0);
        mainBackground.setAlpha(0.8F);
        // 9 dp corner radius; with the 0.8 alpha set above, the white-gray fill is partly
        // see-through.
        Drawable bgDrawable = UiUtils.createRoundedBackground(UiUtils.colorWhiteGray, (float)UiUtils.dpToPx(9));
        mainBackground.setBackground(bgDrawable);
        this.titleView = new TextView(ctxt);
        this.titleView.setId(this.titleId);
        this.titleView.setText("请选择站点");
        this.titleView.setSingleLine(true);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setTextSize(16.0F);
        this.titleView.setTextColor(UiUtils.colorDarkText);
        // -2 is WRAP_CONTENT for both width and height.
        RelativeLayout.LayoutParams titleParams = UiUtils.createRelativeLayoutParams(-2, -2);
        // With padding 5 dp, the left margin is 10 dp and the other sides are 5 dp.
        titleParams.setMargins(padding * 2, padding, padding, padding);
        mainBackground.addView(this.titleView, titleParams);
        ImageView triangleIcon = new ImageView(ctxt);
        triangleIcon.setImageBitmap(BitmapManager.getInstance().getResizedBitmap("trangle.png", 15, 15));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-2, -2);
        iconParams.setMargins(0, 0, padding, 0);
        // Rule 1 is RIGHT_OF the title and rule 15 is CENTER_VERTICAL, so the 15 by 15 triangle
        // sits just right of the title, centered vertically.
        iconParams.addRule(1, this.titleId);
        iconParams.addRule(15);
        mainBackground.addView(triangleIcon, iconParams);
        mainBackground.setOnClickListener(new BuildListClickListener(this));
        this.addView(mainBackground);
    }

    public void setBuildingListener(Callback3 callback3) {
        this.buildingListener = callback3;
    }

    public void setCurrentName(String name) {
        this.titleView.setText(name);
    }

    public void resetName() {
        this.titleView.setText("请选择站点");
    }

    /**
     * After resetName this returns the prompt text, not an empty string.
     */
    public String getCurrentName() {
        return this.titleView.getText().toString();
    }
}
