/*
 * Builds point-selection rows in code: a pin icon, a title and subtitle column, and a rounded blue
 * action button labelled with buttonText. The detail column and the button each carry a row index
 * in their tag. They pass taps to SelectPointItemClickListener and SelectPointActionClickListener,
 * both constructed with this adapter, whose listener is reachable through getListener. Text
 * binding is left to SelectPointViewHolder.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.model.PoiListItem;

import java.util.ArrayList;
import java.util.List;

public class DXSelectPointResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read only when getView builds a new row, so set it before rows are created.
     */
    private String buttonText = "设为起点";

    /**
     * Stored for callers; getView itself does not read it.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(SelectPointActionListener listener) {
        this.listener = listener;
    }

    SelectPointActionListener listener = null;

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Stores the list reference. A null list makes getCount throw, and changes need
     * notifyDataSetChanged to show.
     */
    public void setItems(List<PoiListItem> items) {
        this.items = items;
    }

    List<PoiListItem> items = null;

    public SelectPointActionListener getListener() {
        return listener;
    }

    public DXSelectPointResultAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<PoiListItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectPointViewHolder holder = null;
        // With no recycled view, the whole row is built here, and later recycled rows reuse it
        // through the tag.
        if (convertView == null) {

            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView topIcon = new ImageView(this.context);
            topIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("select_poi_3x.png"));
            LinearLayout.LayoutParams layoutParamsInner =  new LinearLayout.LayoutParams(UiUtils.dpToPx(16), UiUtils.dpToPx(16));
            // A 16dp icon with 10dp left and 5dp right margins.
            layoutParamsInner.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(5), 0);
            linearLayout.addView(topIcon, layoutParamsInner);

            LinearLayout detail = new LinearLayout(this.context);
            detail.setGravity(Gravity.CENTER_HORIZONTAL);
            detail.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 6 on a MATCH_PARENT width lets the detail column take the width left after
            // the icon and button.
            layoutParams.weight = 6;
            int padding = UiUtils.dpToPx(5);
            layoutParams.setMargins(padding,padding,padding,padding);
            linearLayout.addView(detail, layoutParams);


            TextView mainMsg = new TextView(this.context);
            // Both text lines are single-line and ellipsized at the end, so long names do not wrap
            // onto extra lines.
            mainMsg.setSingleLine(true);
            mainMsg.setEllipsize(TextUtils.TruncateAt.END);
            mainMsg.setTextSize(16);
            mainMsg.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0,padding,0,padding);
            layoutParams2.gravity = Gravity.LEFT;
            detail.addView(mainMsg, layoutParams2);

            TextView summaryMsg = new TextView(this.context);
            summaryMsg.setTextSize(12);
            summaryMsg.setSingleLine(true);
            summaryMsg.setEllipsize(TextUtils.TruncateAt.END);
            summaryMsg.setTextColor(Color.GRAY);
            layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.LEFT;
            detail.addView(summaryMsg, layoutParams2);

            // This tag records the position when the row is first built; the recycled branch below
            // does not touch it.
            detail.setTag(Integer.valueOf(position));
            detail.setOnClickListener(new SelectPointItemClickListener(this));

            int buttonPadding = UiUtils.dpToPx(10);
            TextView setButton = new TextView(this.context);
            // Button taps go to SelectPointActionClickListener; the button's tag is set to the
            // same build-time position.
            setButton.setOnClickListener(new SelectPointActionClickListener(this));
            setButton.setText(this.buttonText);
            setButton.setTag(Integer.valueOf(position));
            setButton.setTextColor(Color.WHITE);
            setButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            LinearLayout.LayoutParams layoutParamsInner2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsInner2.setMargins(UiUtils.dpToPx(5), UiUtils.dpToPx(3), UiUtils.dpToPx(5), 0);
            setButton.setIncludeFontPadding(false);
            setButton.setTextSize(14);
            // Rounded background made by UiUtils with 20dp radii, filled in the primary blue.
            RoundRectShape roundRectShape = UiUtils.createRoundRectShape(UiUtils.dpToPx(20), UiUtils.dpToPx(20), false, true, true, true, true);
            ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
            drawable.getPaint().setColor(UiUtils.colorPrimaryBlue);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            // Replaces the margins set above: with padding at 5dp this gives 10dp left, 15dp right
            // and none top or bottom.
            layoutParamsInner2.setMargins(padding*2,0,padding*3,0);
            setButton.setBackgroundDrawable(drawable);
            linearLayout.addView(setButton, layoutParamsInner2);

            // convertView is still null here, so the holder's title and subtitle views are
            // assigned directly afterward.
            SelectPointViewHolder holder2 = new SelectPointViewHolder(this, convertView);
            holder2.titleView = mainMsg;
            holder2.subtitleView = summaryMsg;
            linearLayout.setClickable(true);
            // The holder goes in the row's tag so the else branch can fetch it for a recycled row.
            linearLayout.setTag(holder2);
            holder = holder2;
            convertView = linearLayout;
        } else {
            holder = (SelectPointViewHolder) convertView.getTag();
        }

        // Binding happens on both paths, so every returned row shows the data for position.
        holder.bind(position);
        return convertView;
    }


}
