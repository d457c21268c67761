/*
 * Shows one TransitItem as three centred rows of text (title, bold value and subtitle) and keeps a
 * selected flag that recolours all three. The constructor stores the item, builds the rows through
 * bind, then blocks children from taking focus so the whole view is the focus target. A direct
 * onClick call and each delivered touch event both flip the flag, recolour through setSelected and
 * pass this view to the stored click listener. That listener is kept in a private field rather
 * than registered with the framework.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;

public class TransitItemView extends LinearLayout implements View.OnClickListener {
    final DXRouteTransitListView owner;

    /**
     * Colours for the two states; bind applies the unselected ones once, and later changes to
     * these fields show only on the next setSelected call.
     */
    public int titleSelectedColor = Color.rgb(59, 153, 253);
    public int titleColor = Color.GRAY;
    public int valueSelectedColor = Color.rgb(59, 153, 253);
    public int valueColor = Color.BLACK;
    public int subtitleSelectedColor = Color.rgb(59, 153, 253);
    public int subtitleColor = Color.GRAY;
    public int dividerColor = Color.rgb(200, 200, 200);
    public int highlightColor = Color.rgb(59, 153, 253);
    /**
     * Read by isChosen and flipped by onClick and onTouchEvent; it is kept apart from View's own
     * selected state.
     */
    public boolean selected = false;
    /**
     * Receives this view after every toggle; it is set only through the overridden
     * setOnClickListener.
     */
    private OnClickListener clickListener = null;
    public int accentColor = Color.BLUE;
    public int textColor = Color.BLACK;

    private TextView titleView = null;
    private TextView valueView = null;
    private TextView subtitleView = null;
    private TransitItem item;

    public TransitItemView(DXRouteTransitListView owner,
                              Context context,
                              TransitItem item) {

        super(context);
        this.owner = owner;
        // The item must be assigned before bind, because bind reads this.item rather than its
        // parameter.
        this.item = item;
        bind(item);
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Builds the rows from this.item and ignores its argument; each call appends three more text
     * views, and in the shown code it runs once, from the constructor.
     */
    public void bind(TransitItem item) {

        setFocusable(true);
        Context context = getContext();
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(true);
        LayoutParams p = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(p);
        final int margin = UiUtils.dpToPx(2);

        titleView = new TextView(context);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(tp);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setId(1);
        titleView.setText(this.item.title);
        titleView.setTextSize(12);
        titleView.setTextColor(this.titleColor);
        titleView.setSingleLine(true);
        this.addView(titleView);

        valueView = new TextView(context);
        LinearLayout.LayoutParams tpl = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valueView.setLayoutParams(tpl);
        // The margins still take effect after setLayoutParams because the view keeps this same
        // params object.
        tpl.setMargins(margin, margin, margin, margin);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(18);
        valueView.setId(2);
        valueView.setText(this.item.value);
        valueView.setTextColor(this.valueColor);
        valueView.setTypeface(valueView.getTypeface(), Typeface.BOLD);
        this.addView(valueView);

        subtitleView = new TextView(context);
        LinearLayout.LayoutParams st = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleView.setLayoutParams(st);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setId(3);
        subtitleView.setTextSize(13);
        subtitleView.setTextColor(this.subtitleColor);
        subtitleView.setText(this.item.subtitle);
        this.addView(subtitleView);

        // Goes through the override below, so clickListener starts as this view until a caller's
        // own setOnClickListener call replaces it.
        this.setOnClickListener(this);
    }

    /**
     * @return true if this mode is selected
     */
    public boolean isChosen() {
        return this.selected;
    }


    public TransitItem getItem() {
        return this.item;
    }

    @Override
    public void onClick(View view) {

        // Flips the flag, so a selected view becomes unselected and the reverse, then passes this
        // view to the stored listener.
        this.setSelected(!this.selected);
        this.clickListener.onClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for each delivered touch event, not only a finished tap; returning false on
        // ACTION_DOWN means Android sends no further events of that gesture here, so one press
        // toggles once.
        this.setSelected(!this.selected);
        this.clickListener.onClick(this);
        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stores the listener instead of calling super, so Android's own click dispatch never
        // invokes it; only onClick and onTouchEvent call it.
        this.clickListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so View's selected and drawable state stay unchanged; only the
        // three text colours follow the flag.
        this.selected = selected;
        if (selected) {
            subtitleView.setTextColor(subtitleSelectedColor);
            valueView.setTextColor(valueSelectedColor);
            titleView.setTextColor(titleSelectedColor);
        } else {
            subtitleView.setTextColor(subtitleColor);
            valueView.setTextColor(valueColor);
            titleView.setTextColor(titleColor);
        }
        // Requests a redraw so the new colours appear.
        this.invalidate();
    }
}
