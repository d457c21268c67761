/*
 * Horizontal bar of shortcut buttons, each an icon plus a label, drawn on a white rounded card.
 * setItems rebuilds the whole bar from the given list. Each item becomes a weighted child view,
 * tagged with its ShortcutItem and wired to a PoiShortcutClickListener that holds this view. The
 * tapped item can then be read from the clicked view's tag. Until setItems is called the view has
 * no children.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.ShortcutItem;
import com.velsanix.foundation.utils.UiUtils;

import java.util.List;

public class DXPoiShortcutView extends RelativeLayout {

    protected int selectedIndex = -1;
    protected int itemHeight = 44;
    protected int normalColor = 0x0f020001;
    protected int selectedColor = 0x0f020002;
    protected int accentColor = 0x0f020004;
    protected PoiShortcutCallback listener;
    /**
     * Holds the list most recently passed to setItems; the caller's list object itself is kept.
     */
    private List<ShortcutItem> items = null;

    public DXPoiShortcutView(Context context) {
        super(context);
    }

    public void setListener(PoiShortcutCallback listener) {
        this.listener = listener;
    }


    /**
     * The list must be non-null because its size is read in the loop. An empty list produces just
     * the empty white card.
     */
    public void setItems(List<ShortcutItem> items) {
        this.items = items;
        // The bar of the earlier items goes.
        removeAllViews();

        RelativeLayout shortcutLayout = new RelativeLayout(getContext());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UiUtils.dpToPx(6));
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        shortcutLayout.setBackground(gradientDrawable);
        // 12dp top and bottom margins separate the card from the surrounding content.
        LayoutParams sparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sparams.setMargins(UiUtils.dpToPx(0), UiUtils.dpToPx(12), UiUtils.dpToPx(0), UiUtils.dpToPx(12));
        shortcutLayout.setLayoutParams(sparams);

        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.CENTER_VERTICAL;
        shortcutLayout.addView(itemLayout, llparams);

        // Each pass adds one button and, for every item except the last, a divider after it, so n
        // items give n buttons and n-1 dividers. For example, 3 items yield button, line, button,
        // line, button.
        for (int i = 0; i < this.items.size(); i++) {

            LinearLayout child = new LinearLayout(getContext());
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every button gets the same weight, so any spare width in the row is shared equally
            // among them.
            childParams.weight = 2;
            child.setLayoutParams(childParams);
            child.setPadding(0, UiUtils.dpToPx(12), 0, UiUtils.dpToPx(12));
            child.setOrientation(LinearLayout.HORIZONTAL);
            child.setGravity(Gravity.CENTER);

            ShortcutItem item = this.items.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(BitmapManager.getInstance().getBitmap(item.iconName));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(UiUtils.dpToPx(18), UiUtils.dpToPx(18));
            lp1.setMargins(UiUtils.dpToPx(4), 0, UiUtils.dpToPx(4), 0);
            imageView.setLayoutParams(lp1);
            child.addView(imageView);

            TextView tv = new TextView(getContext());
            tv.setText(item.name);
            tv.setTextSize(15);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            child.addView(tv);

            // The tag is how the click listener tells which item was tapped, since a separate
            // listener instance is attached to each button.
            child.setTag(item);
            child.setOnClickListener(new PoiShortcutClickListener(this));

            // 添加到 itemLayout
            itemLayout.addView(child);
            //添加线
            if (i != this.items.size() - 1) {
                LinearLayout districtChildLine = new LinearLayout(this.getContext());
                // A 0.7dp width passed through dpToPx as a float gives a hairline divider. The
                // 12dp top and 11dp bottom margins keep it shorter than the buttons it separates.
                LinearLayout.LayoutParams familyLpLine = new LinearLayout.LayoutParams(UiUtils.dpToPx(.7f), LayoutParams.MATCH_PARENT);
                familyLpLine.setMargins(0, UiUtils.dpToPx(12), 0, UiUtils.dpToPx(11));
                districtChildLine.setLayoutParams(familyLpLine);
                districtChildLine.setBackgroundColor(Color.parseColor("#cc424242"));
                itemLayout.addView(districtChildLine);
            }

        }

        addView(shortcutLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

}
