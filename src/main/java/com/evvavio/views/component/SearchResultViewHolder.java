/*
 * Builds one search-result row in code and fills it from the adapter's items list on each bind.
 * The constructor creates a fixed tree: contentLayout holds the icon, a name and address column, a
 * details button and a route button, in that order. bind reaches these only by child index 0 to 3,
 * styles them by whether the row is the adapter's selected position, and retags them with the
 * position for click listeners that forward to the adapter's listener.
 */
package com.evvavio.views.component;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.model.PoiListItem;

class SearchResultViewHolder {
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public ImageView iconView;
    public TextView nameView;
    public TextView addressView;

    final DXSearchResultAdapter adapter;

    /**
     * The index argument only seeds the initial tags, and bind overwrites them. Inserting a child
     * into contentLayout would shift the getChildAt indices that bind depends on.
     */
    public SearchResultViewHolder(DXSearchResultAdapter adapter, View rootView, int index) {
        this.adapter = adapter;

        rootLayout = new LinearLayout(adapter.context);
        int p5  = UiUtils.dpToPx(5);

        contentLayout = new LinearLayout(adapter.context);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams vg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins place the card 14 dp in from each side, with 3 dp above and below.
        vg.setMargins(UiUtils.dpToPx(14), UiUtils.dpToPx(3), UiUtils.dpToPx(14), UiUtils.dpToPx(3));
        rootLayout.addView(contentLayout, vg);

        iconView = new ImageView(adapter.context);
        // This is the default marker. bind replaces it according to the item's label and falls
        // back to this same image for any other label.
        iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("select_poi_3x.png"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(16), UiUtils.dpToPx(16));
        lp.setMargins(UiUtils.dpToPx(15), 0, UiUtils.dpToPx(5), 0);
        contentLayout.addView(iconView, lp);
        iconView.setTag(index);

        LinearLayout textLayout = new LinearLayout(adapter.context);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text column is the only child of contentLayout with a weight; the icon is fixed at
        // 16 dp and the two buttons wrap their content.
        lp.weight = 6;
        lp.setMargins(p5, p5, p5, p5);
        contentLayout.addView(textLayout, lp);

        nameView = new TextView(adapter.context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, p5, 0, p5);
        lp.gravity = Gravity.LEFT;
        textLayout.addView(nameView, lp);

        addressView = new TextView(adapter.context);
        addressView.setTextSize(12);
        addressView.setSingleLine(true);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setTextColor(Color.DKGRAY);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        lp.setMargins(0, 0, 0, p5);
        textLayout.addView(addressView, lp);

        // This column is child 1. SearchResultItemClickListener reads this tag, so a tap on the
        // name or address is reported like a tap on the icon.
        textLayout.setTag(index);

        // Child 2 is the details button. Its white label shows against the rounded background that
        // bind sets here; the constructor sets no background on it.
        LinearLayout detailLayout = new LinearLayout(adapter.context);
        detailLayout.setTag(index);
        detailLayout.setGravity(Gravity.RIGHT);
        detailLayout.setPadding(p5, 0, p5, 0);
        detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, UiUtils.dpToPx(10), 0);
        contentLayout.addView(detailLayout, lp);

        TextView detailTextView = new TextView(adapter.context);
        detailTextView.setText("详情");
        detailTextView.setTextColor(Color.WHITE);
        detailTextView.setIncludeFontPadding(false);
        detailTextView.setTextSize(14);
        detailTextView.setBackground(null);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(p5, p5, p5, p5);
        lp.gravity =  Gravity.CENTER_VERTICAL;
        detailLayout.addView(detailTextView, lp);

        // Child 3 is the route button. With p5*2, it gets 10 dp of padding left and right and 5 dp
        // top and bottom around a 15 dp path image.
        LinearLayout routeLayout = new LinearLayout(adapter.context);
        routeLayout.setTag(index);
        routeLayout.setGravity(Gravity.RIGHT);
        routeLayout.setPadding(p5*2, p5, p5*2, p5);
        routeLayout.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, UiUtils.dpToPx(10), 0);
        contentLayout.addView(routeLayout, lp);

        ImageView pathView = new ImageView(adapter.context);
        pathView.setImageBitmap(BitmapManager.getInstance().getBitmap("poi_path_3x.png"));
        lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        lp.gravity = Gravity.CENTER_VERTICAL;
        pathView.setBackground(null);
        routeLayout.addView(pathView, lp);
    }

    /**
     * Must run after the constructor, because it indexes the children of contentLayout. It
     * replaces text, colors, backgrounds, icon, tags and listeners on every call, so a holder can
     * be rebound to another position.
     */
    public void bind(int position) {
        // A position at or past the end of items returns without touching any view, so the row
        // keeps what it showed before.
        if (position >= adapter.items.size()) return;

        PoiListItem info = adapter.items.get(position);

        nameView.setText(info.getName());

        // Distance and address share one ellipsized line, joined by four spaces and a tab. For
        // example, a distance text of 300m and an address of Main St give 300m, the four spaces,
        // the tab, then Main St.
        addressView.setText(info.getDistanceText() + "    \t" + info.getAddress());

        GradientDrawable back1, back2;
        // The selected row gets white text on a blue card with deep-blue buttons. Any other row
        // gets black and dark-gray text on a white-gray card with gray buttons.
        if (position == adapter.getSelectedPosition()) {
            nameView.setTextColor(UiUtils.colorWhite);
            addressView.setTextColor(UiUtils.colorWhite);

            GradientDrawable back = UiUtils.createRoundedBackground(UiUtils.colorBlue, UiUtils.dpToPx(6));
            contentLayout.setBackground(back);
            // Each button gets its own new drawable. Cards use a 6 dp corner radius and buttons
            // use 20 dp.
            back1 = UiUtils.createRoundedBackground(UiUtils.colorDeepBlue, UiUtils.dpToPx(20));
            back2 = UiUtils.createRoundedBackground(UiUtils.colorDeepBlue, UiUtils.dpToPx(20));
        } else {
            nameView.setTextColor(Color.BLACK);
            addressView.setTextColor(Color.DKGRAY);

            GradientDrawable back = UiUtils.createRoundedBackground(UiUtils.colorWhiteGray, UiUtils.dpToPx(6));
            contentLayout.setBackground(back);
            back1 = UiUtils.createRoundedBackground(UiUtils.colorGray, UiUtils.dpToPx(20));
            back2 = UiUtils.createRoundedBackground(UiUtils.colorGray, UiUtils.dpToPx(20));
        }

        // Children of contentLayout: 0 icon, 1 texts, 2 detail button, 3 route button
        contentLayout.getChildAt(2).setBackground(back1);
        contentLayout.getChildAt(3).setBackground(back2);

        // Each tag is set to the current position because its listener parses that tag at click
        // time to learn which item was tapped. Taps on children 0 and 1 both end in onItemClick2,
        // child 2 in onDetailClick and child 3 in onPathClick.
        contentLayout.getChildAt(0).setTag(position);
        contentLayout.getChildAt(0).setOnClickListener(new SearchResultIconClickListener(this));
        contentLayout.getChildAt(1).setTag(position);
        contentLayout.getChildAt(1).setOnClickListener(new SearchResultItemClickListener(this));
        contentLayout.getChildAt(2).setTag(position);
        contentLayout.getChildAt(2).setOnClickListener(new SearchResultDetailClickListener(this));
        contentLayout.getChildAt(3).setTag(position);
        contentLayout.getChildAt(3).setOnClickListener(new SearchResultPathClickListener(this));

        // label must be non-null here. The labels 推荐 and 无障碍 each switch to a white icon on the
        // selected row and a gray one on other rows.
        if (info.label.equals("推荐")) {
            if (position == adapter.getSelectedPosition())
                iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("suggest_white.png"));
            else
                iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("suggest_gray.png"));
        } else if (info.label.equals("无障碍")) {
            if (position == adapter.getSelectedPosition())
                iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("barrier_free_white.png"));
            else
                iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("barrier_free_gray.png"));
        } else {
            // Any other label shows the default marker whatever the selection, which replaces an
            // icon left over from an earlier bind.
            iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("select_poi_3x.png"));
        }
    }
}
