/*
 * Builds the arrival panel shown when navigation ends. It has a close icon pinned top right, a
 * title announcing arrival, a summary line with total time and distance, and a rounded card
 * listing the start and destination names beside start and end flag icons. All content is read
 * once, in the constructor, from the NavigationSession singleton's current route and the
 * MapViewController singleton's start and target names. Later changes to those values are not
 * reflected unless setupViews runs again. Taps on the close icon are handled by a
 * NaviEndExitClickListener that receives this view.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.RouteOption;

public class DXNaviEndInfoView extends RelativeLayout {
    public DXNaviEndInfoView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Each call adds a fresh set of children and never removes existing ones, so calling it again
     * after construction stacks a second panel inside this layout.
     */
    public void setupViews() {
        ImageView imgExit = new ImageView(getContext());
        imgExit.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_close.png"));
        // The listener is given this view, so it can act on the panel itself when the icon is
        // tapped.
        imgExit.setOnClickListener(new NaviEndExitClickListener(this));
        LayoutParams lp1 = new LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        lp1.topMargin = UiUtils.dpToPx(10);
        lp1.rightMargin = UiUtils.dpToPx(10);
        // ALIGN_PARENT_RIGHT plus the 10dp top and right margins keeps the 20dp icon in the top
        // right corner, independent of the content below it.
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(imgExit, lp1);

        // layout1 is the column holding the title, the summary and the card. Its vertical
        // orientation is only set at the end, but that is still before it is attached, so its
        // children stack vertically.
        LinearLayout layout1 = new LinearLayout(getContext());

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText("您已到达目的地，导航结束");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(UiUtils.colorBlue);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        tvTitle.setSingleLine(true);

        layout1.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // With no current route, distance and duration stay 0 and the summary line is still shown,
        // formatted from those zero values.
        RouteOption route = NavigationSession.getInstance().getCurrentRoute();
        float dis = 0;
        long duration = 0;
        if (route != null) {
            // The route's score field is what feeds the distance text below, and duration comes
            // from the route's duration field.
            dis = route.score;
            duration = route.duration;
        }

        String strDistance = UiUtils.formatDistance(dis);
        String strDuration = UiUtils.formatTime(duration);
        TextView tvTitle1 = new TextView(getContext());
        // The summary reads total time first and distance second, built by concatenating the two
        // formatted strings.
        tvTitle1.setText("总耗时" + strDuration + "，距离" + strDistance);
        tvTitle1.setTextSize(14);
        tvTitle1.setTextColor(UiUtils.colorGray);
        tvTitle1.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle1.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        tvTitle1.setSingleLine(true);

        layout1.addView(tvTitle1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // layout2 is the grey rounded card. Its stroke and fill use the same colour, so the border
        // blends into the background, and the 30dp side margins inset it from the panel edges.
        LinearLayout layout2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(UiUtils.dpToPx(30), 0, UiUtils.dpToPx(30), UiUtils.dpToPx(10));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UiUtils.dpToPx(5));
        gradientDrawable.setStroke(UiUtils.dpToPx(1), UiUtils.colorWhiteGray);
        gradientDrawable.setColor(UiUtils.colorWhiteGray);
        layout2.setBackground(gradientDrawable);


        // layout3 is a vertical column with the start flag above the end flag, each 20dp with 8dp
        // vertical margins. This puts each flag level with the matching name row in layout4 beside
        // it.
        LinearLayout layout3 = new LinearLayout(getContext());
        ImageView imgStart = new ImageView(getContext());
        imgStart.setImageBitmap(BitmapManager.getInstance().getBitmap("start_flag_3x.png"));
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        lp4.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
        layout3.addView(imgStart, lp4);
        ImageView imgEnd = new ImageView(getContext());
        imgEnd.setImageBitmap(BitmapManager.getInstance().getBitmap("end_flag_3x.png"));
        lp4 = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        lp4.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
        layout3.addView(imgEnd, lp4);
        layout3.setOrientation(LinearLayout.VERTICAL);

        layout2.addView(layout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // layout4 stacks the start name, a 1dp divider and the destination name. Its MATCH_PARENT
        // width fills the card space to the right of the flag column.
        LinearLayout layout4 = new LinearLayout(getContext());
        layout4.setOrientation(LinearLayout.VERTICAL);
        layout4.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        // Both names are read straight from public fields on the controller singleton at build
        // time.
        String startName = MapViewController.getInstance().startName;
        String targetName = MapViewController.getInstance().targetName;

        TextView textView1 = new TextView(getContext());
        textView1.setText(startName);
        textView1.setTextSize(16);
        textView1.setTextColor(UiUtils.colorPrimaryBlue);
        textView1.setSingleLine(true);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
        textView1.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        layout4.addView(textView1, lp5);

        LinearLayout layout5 = new LinearLayout(getContext());
        layout5.setOrientation(LinearLayout.HORIZONTAL);
        // The divider is a 1dp-high horizontal strip with a 15dp right margin, so it stops short
        // of the card's right edge.
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
        layout5.setBackgroundColor(UiUtils.colorLightAsh);
        lp6.setMargins(0, 0, UiUtils.dpToPx(15), 0);
        layout5.setLayoutParams(lp6);
        layout4.addView(layout5);

        TextView textView2 = new TextView(getContext());
        textView2.setText(targetName);
        textView2.setTextSize(16);
        textView2.setTextColor(UiUtils.colorRed);
        textView2.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        textView2.setSingleLine(true);
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp7.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
        layout4.addView(textView2, lp7);
        layout2.addView(layout4);

        layout1.addView(layout2, lp2);

        layout1.setOrientation(LinearLayout.VERTICAL);
        addView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
