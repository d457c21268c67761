/*
 * Builds a tap-only search bar: a rounded white 40dp strip holding, left to right, a back icon, a
 * gray divider, a search icon with hint text, another divider and a voice icon. There is no text
 * input. Each tappable region hands this view to its own click listener class, and the stored
 * SearchViewListener is left for those classes to reach. setHint changes both the stored hint and
 * the visible text.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

public class DXSearchView extends RelativeLayout {
    /**
     * Static and mutable; hint copies it when a view is constructed, so a change affects only
     * views built later.
     */
    public static String defaultHint = "输入要查询位置";
    protected int noId = -1;
    protected int heightDp = 44;

    protected SearchViewListener listener;

    /**
     * Fixed view ids set on the root, back icon and voice icon in buildLayout.
     */
    protected int rootId = 0x0F010003;
    protected int backButtonId = 0x0F020001;
    protected int searchIconId = 0x0F020002;
    protected int voiceButtonId = 0x0F020004;

    private TextView hintView;
    protected String hint = defaultHint;

    /**
     * Field initializers run before this body, so buildLayout already sees hint set and leaves
     * hintView non-null for setHint.
     */
    public DXSearchView(Context context) {
        super(context);
        this.buildLayout();
    }

    /**
     * Each call appends another complete bar to this view, and the constructor already calls it
     * once.
     */
    public void buildLayout() {
        Context context = getContext();

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setId(rootId);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(UiUtils.dpToPx(10));
        drawable.setColor(Color.parseColor("#ffffff"));
        rootLayout.setBackground(drawable);
        // 40dp tall with 10dp margins on every side, so the bar needs 60dp of vertical space in
        // this view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));
        layoutParams.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        rootLayout.setLayoutParams(layoutParams);
        LinearLayout rootLayoutInner = new LinearLayout(context);
        rootLayoutInner.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(rootLayoutInner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout backButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper layout, not the icon, takes the tap, so the hit area includes the icon's
        // margins: 8+20+8 dp wide and the full row height.
        backButtonLayout.setOnClickListener(new SearchViewBackClickListener(this));

        ImageView backButton = new ImageView(context);
        backButton.setId(backButtonId);
        backButton.setImageBitmap(BitmapManager.getInstance().getBitmap("go_back_gray_3x.png"));

        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        layoutParamsButton.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        backButtonLayout.addView(backButton, layoutParamsButton);
        rootLayoutInner.addView(backButtonLayout, layoutParamsInner);

        RelativeLayout separator1 = new RelativeLayout(context);
        separator1.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        separator1.setPadding(0,UiUtils.dpToPx(10),0,UiUtils.dpToPx(10));
        // A 1dp-wide gray line, inset 7dp from the top and bottom of the row.
        layoutParamsInner = new LinearLayout.LayoutParams(UiUtils.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(0, UiUtils.dpToPx(7), 0, UiUtils.dpToPx(7));
        rootLayoutInner.addView(separator1, layoutParamsInner);
        RelativeLayout searchLayout = new RelativeLayout(context);
        // Weight 2 lets the search area take the row width left after the fixed-size back and
        // voice areas.
        layoutParamsInner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        rootLayoutInner.addView(searchLayout, layoutParamsInner);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("search_icon_3x.png"));
        RelativeLayout.LayoutParams layoutParamsInner2 = new RelativeLayout.LayoutParams(UiUtils.dpToPx(18), UiUtils.dpToPx(18));
        layoutParamsInner2.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        layoutParamsInner2.addRule(CENTER_VERTICAL);
        searchLayout.addView(searchIcon, layoutParamsInner2);




        this.hintView = new TextView(context);
        this.hintView.setText(hint);
        this.hintView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        this.hintView.setTextSize(16);
        this.hintView.setGravity(Gravity.CENTER);
        // 查询框
        searchLayout.setOnClickListener(new SearchViewClearClickListener(this));
        layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        // The hint is added after the icon, so it draws over it; Gravity.CENTER centers the text
        // across the full hint width.
        searchLayout.addView(this.hintView, layoutParamsInner);
        RelativeLayout separator2 = new RelativeLayout(context);
        separator2.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        separator2.setPadding(0,UiUtils.dpToPx(10),0,UiUtils.dpToPx(10));
        layoutParamsInner = new LinearLayout.LayoutParams(UiUtils.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(0, UiUtils.dpToPx(7), 0, UiUtils.dpToPx(7));
        rootLayoutInner.addView(separator2, layoutParamsInner);
        LinearLayout voiceButtonLayout = new LinearLayout(context);
        layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Taps on the voice icon area go to SearchViewSearchClickListener.
        voiceButtonLayout.setOnClickListener(new SearchViewSearchClickListener(this));

        ImageView voiceButton = new ImageView(context);
        voiceButton.setId(voiceButtonId);
        voiceButton.setImageBitmap(BitmapManager.getInstance().getBitmap("voice_search_3x.png"));

        layoutParamsButton = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        layoutParamsButton.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));

        voiceButtonLayout.addView(voiceButton, layoutParamsButton);
        rootLayoutInner.addView(voiceButtonLayout, layoutParamsInner);

        // rootLayout already carries its RelativeLayout params, so the 40dp height and margins
        // apply here.
        this.addView(rootLayout);
    }

    /**
     * Only stores the listener; the click listener classes get this view, not the listener.
     */
    public void setListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        this.hint = hint;
        this.hintView.setText(hint);
    }

    public String getHint() {
        return hint;
    }
}
