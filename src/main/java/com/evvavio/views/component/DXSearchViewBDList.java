/*
 * Builds a tap-only bar for picking a station: inside a rounded white 40dp strip sit, left to
 * right, a back icon, a fixed prompt with a small down arrow, a weighted hint area and a blue
 * search icon, separated by three gray dividers. Four regions are tappable, each handing this view
 * to its own BdList click listener class; the arrow has no listener of its own. setHint updates
 * the stored and displayed hint.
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

public class DXSearchViewBDList extends RelativeLayout {
    /**
     * Mutable static default, copied into hint per instance at construction.
     */
    public static String defaultHint = "输入要查询位置";
    protected int noId = -1;
    protected int heightDp = 44;

    /**
     * Stored only; the click listener classes receive this view rather than the listener.
     */
    protected BdListListener listener;

    protected int rootId = 0x0F010003;
    protected int backButtonId = 0x0F020001;
    protected int searchIconId = 0x0F020002;
    protected int voiceButtonId = 0x0F020004;

    private TextView hintView;
    protected String hint = defaultHint;

    /**
     * Builds the bar at once, so hintView exists before setHint can be called.
     */
    public DXSearchViewBDList(Context context) {
        super(context);
        this.buildLayout();
    }

    /**
     * Unlike DXSearchView, the back and search icons take taps themselves, so their hit area is
     * the 20dp icon without its margins. Each call appends another bar.
     */
    public void buildLayout() {
        Context context = getContext();

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setId(rootId);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(UiUtils.dpToPx(10));
        drawable.setColor(Color.parseColor("#ffffff"));
        rootLayout.setBackground(drawable);
        // 40dp tall with 10dp margins on all sides.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));
        layoutParams.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        rootLayout.setLayoutParams(layoutParams);
        // Icons, dividers and text blocks sit in one horizontal row, in the order they are added
        // below.
        LinearLayout rootLayoutInner = new LinearLayout(context);
        rootLayoutInner.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(rootLayoutInner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView backButton = new ImageView(context);
        backButton.setId(backButtonId);
        backButton.setImageBitmap(BitmapManager.getInstance().getBitmap("go_back_gray_3x.png"));
        backButton.setOnClickListener(new BdListBackClickListener(this));
        LinearLayout.LayoutParams  layoutParamsInner =  new LinearLayout.LayoutParams(UiUtils.dpToPx(20),UiUtils.dpToPx(20));
        layoutParamsInner.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));

        rootLayoutInner.addView(backButton, layoutParamsInner);

        RelativeLayout separator1 = new RelativeLayout(context);
        separator1.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        separator1.setPadding(0,UiUtils.dpToPx(10),0,UiUtils.dpToPx(10));
        // 1dp wide, inset 7dp top and bottom.
        layoutParamsInner = new LinearLayout.LayoutParams(UiUtils.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(0, UiUtils.dpToPx(7), 0, UiUtils.dpToPx(7));
        rootLayoutInner.addView(separator1, layoutParamsInner);
        // WRAP_CONTENT width with no weight, so the prompt block is only as wide as its text plus
        // margins.
        LinearLayout keySearch = new LinearLayout(context);
        keySearch.setOrientation(LinearLayout.HORIZONTAL);
        layoutParamsInner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayoutInner.addView(keySearch, layoutParamsInner);

        // Tapping the prompt block calls BdListSearchClickListener; the arrow sits outside this
        // block, so taps on it do not reach it.
        keySearch.setOnClickListener(new BdListSearchClickListener(this));
        TextView mainMsg = new TextView(context);
        mainMsg.setText("请选择站点");
        mainMsg.setTextColor(UiUtils.colorDarkText);
        mainMsg.setTextSize(14);
        mainMsg.setGravity(Gravity.CENTER);
        // Single line, so a long prompt does not wrap.
        mainMsg.setSingleLine(true);
        layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsInner.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        keySearch.addView(mainMsg, layoutParamsInner);

        ImageView mapButton = new ImageView(context);
        mapButton.setId(voiceButtonId);
        mapButton.setImageBitmap(BitmapManager.getInstance().getBitmap("down.png"));
        // An 8dp square arrow, centered vertically with 3dp on each side.
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(UiUtils.dpToPx(8), UiUtils.dpToPx(8));
        layoutParamsButton.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsButton.setMargins(UiUtils.dpToPx(3),0,UiUtils.dpToPx(3),0);

        rootLayoutInner.addView(mapButton, layoutParamsButton);
        RelativeLayout separator2 = new RelativeLayout(context);
        separator2.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        separator2.setPadding(0,UiUtils.dpToPx(10),0,UiUtils.dpToPx(10));
        layoutParamsInner = new LinearLayout.LayoutParams(UiUtils.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(0, UiUtils.dpToPx(7), 0, UiUtils.dpToPx(7));
        rootLayoutInner.addView(separator2, layoutParamsInner);

        LinearLayout searchLayout = new LinearLayout(context);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 2 lets the hint area take the width left over after the fixed-size views.
        layoutParamsInner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        rootLayoutInner.addView(searchLayout, layoutParamsInner);

        this.hintView = new TextView(context);
        this.hintView.setText(hint);
        this.hintView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        this.hintView.setTextSize(16);
        this.hintView.setGravity(Gravity.CENTER);
        // 查询框
        searchLayout.setOnClickListener(new BdListClearClickListener(this));
        // Unlike DXSearchView, the hint here only wraps its height, with 10dp top and bottom
        // margins.
        layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsInner.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        searchLayout.addView(this.hintView, layoutParamsInner);

        // A third divider separates the hint area from the search icon.
        RelativeLayout separator3 = new RelativeLayout(context);
        separator3.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        separator3.setPadding(0,UiUtils.dpToPx(10),0,UiUtils.dpToPx(10));
        layoutParamsInner = new LinearLayout.LayoutParams(UiUtils.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsInner.setMargins(0, UiUtils.dpToPx(7), 0, UiUtils.dpToPx(7));
        rootLayoutInner.addView(separator3, layoutParamsInner);


        // Shows the blue search icon; taps go to BdListMapClickListener.
        ImageView voiceButton = new ImageView(context);
        voiceButton.setId(voiceButtonId);
        voiceButton.setImageBitmap(BitmapManager.getInstance().getBitmap("search_icon_blue.png"));
        voiceButton.setOnClickListener(new BdListMapClickListener(this));
        layoutParamsButton = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        layoutParamsButton.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));

        rootLayoutInner.addView(voiceButton, layoutParamsButton);

        // rootLayout keeps the RelativeLayout params set on it earlier.
        this.addView(rootLayout);
    }

    public void setListener(BdListListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the field read by getHint and the visible hint text.
     */
    public void setHint(String hint) {
        this.hint = hint;
        this.hintView.setText(hint);
    }

    public String getHint() {
        return hint;
    }
}
