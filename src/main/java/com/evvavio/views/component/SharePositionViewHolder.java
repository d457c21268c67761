/*
 * Builds one member row in code and binds it from the adapter's members list. contentLayout holds
 * an icon, a name and distance column, a details button and a route button as children 0 to 3, and
 * bind addresses them by index. bind shows only the distance and hides the details button on every
 * row. It also hides the route button for the own position, styles the row by selection and tags
 * each child with the position for its click listener.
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

class SharePositionViewHolder {
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public ImageView iconView;
    public TextView nameView;
    public TextView addressView;

    final DXSharePositionMemberAdapter adapter;

    /**
     * index only seeds the tags that bind replaces. Keep the four children of contentLayout in
     * this order, because bind uses getChildAt(0) to getChildAt(3).
     */
    public SharePositionViewHolder(DXSharePositionMemberAdapter adapter, View rootView, int index) {
        this.adapter = adapter;

        rootLayout = new LinearLayout(adapter.context);
        int p5  = UiUtils.dpToPx(5);

        contentLayout = new LinearLayout(adapter.context);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams vg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no side margin here, only 3 dp above and below, unlike the 14 dp sides of the
        // search-result row.
        vg.setMargins(0, UiUtils.dpToPx(3), 0, UiUtils.dpToPx(3));
        rootLayout.addView(contentLayout, vg);

        iconView = new ImageView(adapter.context);
        iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("share_person_3x.png"));
        // A 32 dp icon, with 10 dp before it and 5 dp after it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(32), UiUtils.dpToPx(32));
        lp.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(5), 0);
        contentLayout.addView(iconView, lp);
        iconView.setTag(index);

        LinearLayout textLayout = new LinearLayout(adapter.context);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the only weighted child of contentLayout; the icon is fixed and both buttons
        // wrap their content.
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

        textLayout.setTag(index);

        // Child 2 is built like a details button, but bind sets it GONE on every row.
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

        // Child 3 is the route button, holding a 20 dp path image inside 10 dp of side padding and
        // 5 dp of vertical padding.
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
        lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        lp.gravity = Gravity.CENTER_VERTICAL;
        pathView.setBackground(null);
        routeLayout.addView(pathView, lp);
    }

    /**
     * Reads members rather than items; a position at or past its end returns without changing the
     * row.
     */
    public void bind(int position) {
        if (position >= adapter.members.size()) return;

        PoiListItem info = adapter.members.get(position);

        nameView.setText(info.getName());

        // Only the distance text is shown, with no address.
        String dis = info.getDistanceText();
        addressView.setText(dis);

        // The own position has no distance and no route button
        if (info.getName().equals("[我的位置]")) {
            addressView.setText("0米");
            contentLayout.getChildAt(3).setVisibility(View.GONE);
        } else {
            // This branch restores visibility because bind may run again on this holder for
            // another member after an earlier call hid the button.
            contentLayout.getChildAt(3).setVisibility(View.VISIBLE);
        }

        GradientDrawable back1, back2;
        // Uses the same selection styling as the search-result row: white on blue with deep-blue
        // buttons when selected, and black and dark-gray on white-gray with gray buttons
        // otherwise.
        if (position == adapter.getSelectedPosition()) {
            nameView.setTextColor(UiUtils.colorWhite);
            addressView.setTextColor(UiUtils.colorWhite);

            GradientDrawable back = UiUtils.createRoundedBackground(UiUtils.colorBlue, UiUtils.dpToPx(6));
            contentLayout.setBackground(back);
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

        contentLayout.getChildAt(2).setBackground(back1);
        // The route button's background is set even while it is GONE, so it is already styled if a
        // later bind shows it.
        contentLayout.getChildAt(3).setBackground(back2);

        // Each tag gets the position so the listeners can parse it at click time;
        // SharePositionIconClickListener forwards an icon tap to onItemClick2.
        contentLayout.getChildAt(0).setTag(position);
        contentLayout.getChildAt(0).setOnClickListener(new SharePositionIconClickListener(this));
        contentLayout.getChildAt(1).setTag(position);
        contentLayout.getChildAt(1).setOnClickListener(new RouteItemClickListener(this));
        // A GONE view receives no taps, so the tag and RouteDeleteClickListener set next take
        // effect only once the view is shown again.
        contentLayout.getChildAt(2).setVisibility(View.GONE);
        contentLayout.getChildAt(2).setTag(position);
        contentLayout.getChildAt(2).setOnClickListener(new RouteDeleteClickListener(this));
        contentLayout.getChildAt(3).setTag(position);
        contentLayout.getChildAt(3).setOnClickListener(new RouteSelectClickListener(this));
    }
}
