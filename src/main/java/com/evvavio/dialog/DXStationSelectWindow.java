/*
 * Full-screen popup built entirely in code that shows one of two screens. The first is a station
 * picker below a figure-8 calibration animation; the second is a locating screen with a loading
 * animation and a hint to turn on Bluetooth and GPS. showStations is the entry point for the
 * picker: it stores the list, gets a Glide RequestManager for the activity, builds the layout and
 * loads an animated GIF into the shared loadingImage. Tapping a station reports its index to the
 * listener once and dismisses the popup, and dismiss also drops the listener. loadGif does nothing
 * until glideManager is set, which in this class happens only in showStations.
 */
package com.evvavio.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXSelectDialogListener;
import com.evvavio.utlis.ViewUtils;

import java.util.List;

public class DXStationSelectWindow extends PopupWindow {
    protected Activity activity;
    protected Fragment fragment;
    /**
     * Target of loadGif. Each build method replaces it with a new ImageView, so loadGif must be
     * called after the build method whose view should show the animation.
     */
    protected ImageView loadingImage;

    /**
     * Set in this class only by showStations, from the activity; while it is null, loadGif skips
     * loading.
     */
    protected RequestManager glideManager = null;

    /**
     * Must be non-null before buildStationLayout runs, because that method iterates it;
     * showStations assigns it first. Tap handlers also look up items in it by their text.
     */
    List<String> stations = null;
    private String title = null;
    /**
     * Set to null after it receives a selection and whenever the popup is dismissed, so a later
     * tap cannot reach a stale listener.
     */
    protected DXSelectDialogListener listener;

    /**
     * Stays -1 until a station is tapped; after that it holds the first index in stations whose
     * text matches the tapped item.
     */
    int selectedIndex = -1;

    public DXStationSelectWindow(Activity activity, DXSelectDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Builds the picker screen. A light-blue upper part holds a back button, the calibration
     * prompt and the animation view. A lower part holds a white panel with a header, a thin
     * divider and a scrolling list with one rounded item per station. The content becomes the
     * popup's view and fills the screen; nothing is displayed until the caller shows the popup.
     */
    public void buildStationLayout() {
        LinearLayout all = new LinearLayout(activity);
        LinearLayout.LayoutParams allLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        all.setLayoutParams(allLayoutParams);
        all.setOrientation(LinearLayout.VERTICAL);
        all.setBackgroundColor(UiUtils.colorLightBlue);
        {
            LinearLayout upperPart = new LinearLayout(activity);
            upperPart.setBackgroundColor(UiUtils.colorLightBlue);
            upperPart.setGravity(Gravity.TOP);
            upperPart.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams upperPartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            upperPartParams.gravity = Gravity.TOP;
            upperPart.setLayoutParams(upperPartParams);
            {
                ImageView backButton = new ImageView(activity);
                backButton.setImageBitmap(BitmapManager.getInstance().getBitmap("go_back_white_3x.png"));
                LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(25), UiUtils.dpToPx(25));
                backButtonParams.leftMargin = UiUtils.dpToPx(15);
                backButtonParams.topMargin = UiUtils.dpToPx(15);
                backButtonParams.bottomMargin = UiUtils.dpToPx(50);
                upperPart.addView(backButton, backButtonParams);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when ViewUtils.isFastClick() is true, so rapid repeated
                        // taps on the back button are ignored.
                        if (ViewUtils.isFastClick()){
                            return;
                        }
                        // Back finishes the activity held by MapViewController, which need not be
                        // the activity passed to this popup; the popup itself is not dismissed
                        // here.
                        MapViewController.getInstance().activity.finish();
                    }
                });

                TextView title = new TextView(activity);
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                title.setTextColor(UiUtils.colorWhite);
                title.setTextSize(16);
                // The prompt asks the user to shake the phone in a figure 8 to calibrate, as
                // pictured below.
                title.setText("请摇\"8\"字校准手机，如下图");

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.topMargin = UiUtils.dpToPx(30);
                upperPart.addView(title, titleParams);

                // Animation target that loadGif fills; the 80dp side margins keep it narrowed to
                // the middle of the screen.
                loadingImage = new ImageView(activity);
                LinearLayout.LayoutParams calibrationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                calibrationLayoutParams.leftMargin = UiUtils.dpToPx(80);
                calibrationLayoutParams.rightMargin = UiUtils.dpToPx(80);
                calibrationLayoutParams.topMargin = UiUtils.dpToPx(30);
                calibrationLayoutParams.bottomMargin = UiUtils.dpToPx(30);
                upperPart.addView(loadingImage, calibrationLayoutParams);
            }
            all.addView(upperPart);


            LinearLayout lowerPart = new LinearLayout(activity);
            lowerPart.setBackgroundColor(UiUtils.colorLightBlue);
            lowerPart.setGravity(Gravity.BOTTOM);
            lowerPart.setOrientation(LinearLayout.VERTICAL);
            // MATCH_PARENT height makes the lower part take all the height left below the upper
            // part. Its BOTTOM gravity pushes the station panel down to the bottom edge.
            LinearLayout.LayoutParams lowerPartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lowerPartParams.gravity = Gravity.BOTTOM;
            all.addView(lowerPart, lowerPartParams);
            {
                LinearLayout stationPart = new LinearLayout(activity);
                stationPart.setBackgroundColor(UiUtils.colorWhite);
                stationPart.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                stationPart.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams stationPartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                stationPartParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lowerPart.addView(stationPart, stationPartParams);
                {
                    TextView stationTextView = new TextView(activity);
                    stationTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    stationTextView.setTextColor(UiUtils.colorDarkText);
                    stationTextView.setTextSize(19);
                    // The header text asks the user to choose a station.
                    stationTextView.setText("请选择车站");
                    LinearLayout.LayoutParams stationTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    stationTextViewParams.topMargin = UiUtils.dpToPx(10);
                    stationTextViewParams.bottomMargin = UiUtils.dpToPx(10);
                    stationPart.addView(stationTextView, stationTextViewParams);

                    LinearLayout splitPart = new LinearLayout(activity);
                    // A half-transparent gray line, 0.5dp tall, separates the header from the
                    // list.
                    splitPart.setBackgroundColor(Color.argb(128, 181, 181, 181));
                    stationPart.addView(splitPart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(0.5f)));

                    ScrollView stationScrollView = new ScrollView(activity);
                    stationScrollView.setSmoothScrollingEnabled(true);
                    stationPart.addView(stationScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    {
                        LinearLayout stationScrollViewPart = new LinearLayout(activity);
                        stationScrollViewPart.setBackgroundColor(UiUtils.colorWhite);
                        stationScrollViewPart.setOrientation(LinearLayout.VERTICAL);
                        stationScrollView.addView(stationScrollViewPart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        {

                            // An empty list leaves only the header and divider. A null list throws
                            // NullPointerException before setContentView; showStations catches and
                            // prints it, and the popup is left without content.
                            for (int i = 0; i < stations.size(); ++i) {
                                String station = stations.get(i);
                                TextView item = new TextView(activity);
                                item.setText(station);
                                item.setGravity(Gravity.CENTER);
                                item.setTextSize(16);
                                item.setTextColor(UiUtils.colorDarkText);
                                // Each item gets its own drawable with 6dp rounded corners and a
                                // white-gray fill.
                                GradientDrawable shape = new GradientDrawable();
                                shape.setCornerRadius(UiUtils.dpToPx(6));
                                shape.setColor(UiUtils.colorWhiteGray);
                                item.setBackground(shape);
                                item.setPadding(UiUtils.dpToPx(6), UiUtils.dpToPx(6), UiUtils.dpToPx(6), UiUtils.dpToPx(6));
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(UiUtils.dpToPx(14), UiUtils.dpToPx(3), UiUtils.dpToPx(14), UiUtils.dpToPx(3));
                                item.setLayoutParams(lp);
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The index comes from the item's text rather than the
                                        // loop variable, so with duplicate names indexOf gives the
                                        // first match. For example, with [A, B, A] a tap on the
                                        // third item reports 0.
                                        String station = (String) ((TextView) v).getText();
                                        selectedIndex = stations.indexOf(station);
                                        if (listener != null) {
                                            listener.onSelectChanged(selectedIndex);
                                            // Dropping the listener right after reporting stops a
                                            // second tap, made before the popup closes, from
                                            // reporting again.
                                            listener = null;
                                        }
                                        dismiss();
                                    }
                                });
                                stationScrollViewPart.addView(item);
                            }
                        }
                    }
                }
            }
        }


        setContentView(all);

        // The implicit PopupWindow() constructor leaves width and height at zero, so both are set
        // to MATCH_PARENT to cover the screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Appends gifName to the EvvaVio.bundle/location_switch_android folder under the app's assets
     * and loads that image into the current loadingImage. onStart is then called on the manager so
     * its requests run.
     */
    public void loadGif(String gifName){
        String drawableUrl = "file:///android_asset/EvvaVio.bundle/location_switch_android/" + gifName;
        if(glideManager != null) {
            glideManager.load((Object) drawableUrl).into(loadingImage);
            glideManager.onStart();
        }
    }
    /**
     * Stores the list and title before the activity check, so they are kept even when nothing is
     * built.
     */
    public void showStations(List<String> stations, String title) {
        this.stations = stations;
        this.title = title;

        // Stops on a null, finishing or destroyed activity, because Glide.with rejects a destroyed
        // activity.
        if (null == this.activity || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }

        // Any exception from Glide, the layout or the load is printed and swallowed. This method
        // does not show the popup; the caller must call showAtLocation afterwards.
        try {
            glideManager = Glide.with(this.activity);
            buildStationLayout();
            loadGif("initialize_loading_2x.gif");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the locating screen. The upper part holds the calibration prompt, the animation view
     * and a loading message. A fixed 130dp lower part holds a satellite icon, a status label, a
     * separator and a hint to turn on Bluetooth and GPS. Unlike showStations, this method does not
     * set glideManager or load a GIF.
     */
    public void buildLocatingLayout() {

        LinearLayout all = new LinearLayout(activity);
        LinearLayout.LayoutParams allLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        all.setLayoutParams(allLayoutParams);
        all.setOrientation(LinearLayout.VERTICAL);
        all.setBackgroundColor(UiUtils.colorWhite);
        all.setGravity(Gravity.BOTTOM);
        allLayoutParams.gravity = Gravity.BOTTOM;

        LinearLayout upperPart = new LinearLayout(activity);
        upperPart.setBackgroundColor(UiUtils.colorLightBlue);
        upperPart.setGravity(Gravity.CENTER);
        upperPart.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT height with weight 9, as the only weighted child: LinearLayout shrinks it
        // by the overflow, so it ends up at the full height minus the 130dp lower part.
        LinearLayout.LayoutParams upperPartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 9);
        all.addView(upperPart, upperPartParams);

        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(UiUtils.colorWhite);
        title.setTextSize(17);
        title.setText("请摇\"8\"字校准手机，如下图");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = UiUtils.dpToPx(30);
        upperPart.addView(title, titleParams);

        loadingImage = new ImageView(activity);
        LinearLayout.LayoutParams calibrationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        calibrationLayoutParams.leftMargin = UiUtils.dpToPx(80);
        calibrationLayoutParams.rightMargin = UiUtils.dpToPx(80);
        calibrationLayoutParams.topMargin = UiUtils.dpToPx(30);
        upperPart.addView(loadingImage, calibrationLayoutParams);

        TextView loadingTextView = new TextView(activity);
        loadingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingTextView.setTextColor(UiUtils.colorWhite);
        loadingTextView.setTextSize(17);
        // The message says data is loading and asks the user to wait.
        loadingTextView.setText("正在加载数据，请稍等...");
        LinearLayout.LayoutParams loadingTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingTextViewParams.topMargin = UiUtils.dpToPx(20);
        upperPart.addView(loadingTextView, loadingTextViewParams);

        LinearLayout lowerPart = new LinearLayout(activity);
        lowerPart.setBackgroundColor(UiUtils.colorWhite);
        lowerPart.setGravity(Gravity.BOTTOM);
        lowerPart.setOrientation(LinearLayout.VERTICAL);
        // The fixed 130dp height here is what the weighted upper part gives up.
        all.addView(lowerPart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(130)));

        LinearLayout statusLayout = new LinearLayout(activity);
        statusLayout.setBackgroundColor(UiUtils.colorWhite);
        statusLayout.setGravity(Gravity.CENTER);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusLayoutParams.gravity = Gravity.CENTER;
        lowerPart.addView(statusLayout, statusLayoutParams);



        ImageView stateView = new ImageView(activity);
        stateView.setImageBitmap(BitmapManager.getInstance().getBitmap("satellite.png"));
        LinearLayout.LayoutParams stateViewParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(25), UiUtils.dpToPx(25));
        stateViewParams.topMargin = UiUtils.dpToPx(10);
        stateViewParams.bottomMargin = UiUtils.dpToPx(10);
        stateViewParams.rightMargin = UiUtils.dpToPx(10);
        statusLayout.addView(stateView, stateViewParams);


        TextView stateTextView = new TextView(activity);
        stateTextView.setTextColor(UiUtils.colorBlue);
        stateTextView.setTextSize(17);
        // The status label says that locating is in progress.
        stateTextView.setText("定位中");
        LinearLayout.LayoutParams stateTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateTextViewParams.topMargin = UiUtils.dpToPx(10);
        stateTextViewParams.bottomMargin = UiUtils.dpToPx(10);
        statusLayout.addView(stateTextView, stateTextViewParams);

        LinearLayout separator = new LinearLayout(activity);
        separator.setBackgroundColor(Color.rgb(230, 230, 230));
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
        separatorParams.leftMargin = UiUtils.dpToPx(20);
        separatorParams.rightMargin = UiUtils.dpToPx(20);
        lowerPart.addView(separator, separatorParams);

        TextView tip = new TextView(activity);
        tip.setGravity(Gravity.CENTER_HORIZONTAL);
        tip.setTextColor(UiUtils.colorDarkText);
        tip.setTextSize(17);
        // The hint asks the user to turn on Bluetooth and GPS location.
        tip.setText("请打开蓝牙和GPS定位");
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = UiUtils.dpToPx(40);
        lowerPart.addView(tip, tipParams);
        setContentView(all);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (parent == null)
        {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
