/*
 * A bottom-docked panel that shows alternative transit routes as swipeable pages. It also holds a
 * dot indicator, an embedded route detail view, and a bottom bar with a title and navigation
 * buttons. setRoutes drives the main flow: clearRoutes, then buildPages (one page and one dot per
 * route), then setupAdapter, updateScrollHeights, and finally opening the scroll layout and
 * revealing the content. selectedIndex is the shared cursor that ties the routes list, the
 * indicator dots, the selection callbacks and the JSON answer given to the detail view in
 * onRouteQuery. showLoading, showMessage, clearRoutes and setRoutes each switch which of the
 * status text, progress bar, loading overlay and content area is visible.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.apkfuns.jsbridge.module.JBCallback;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DXSubwayRouteTransitListView extends RelativeLayout implements ViewPager.OnPageChangeListener, RouteDetailCallback,
        RouteDetailLayoutListener {
    DXScrollLayout scrollLayout = null;
    List<TransitRouteInfo> routes = null;
    List<RelativeLayout> pageViews = null;
    ContentViewPager viewPager = null;
    LinearLayout indicatorLayout = null;
    TextView statusText = null;
    private ProgressBar progressBar = null;
    private RelativeLayout bottomBar = null;
    private RelativeLayout contentLayout = null;
    private RelativeLayout startNaviButton = null;
    private RelativeLayout simulateNaviButton = null;
    private RelativeLayout detailContainer = null;
    DXRouteDetailView routeDetailView = null;
    private TextView titleText = null;
    private TextView simulateText = null;
    private ImageView iconView = null;
    /**
     * Stays -1 until buildPages runs with at least one route, which sets it to 0. Range checks
     * against routes.size() or pageViews.size() guard every read except onPageSelected.
     */
    int selectedIndex = -1;
    /**
     * Stays -1 until setStepIndex receives a non-negative value. onRouteQuery sends it to the
     * detail view as routeStepIndex.
     */
    int stepIndex = -1;
    boolean initialized = false;
    private boolean autoLoad = false;
    private boolean showNaviButtons = true;
    RouteTransitCallback selectionListener = null;
    protected OnActionListener listener;

    /**
     * Fixed ids let the RelativeLayout rules (ABOVE, BELOW, LEFT_OF, RIGHT_OF) refer to sibling
     * views built in code. simulateButtonId is assigned to the start-navigation button, so the
     * simulate button is laid out LEFT_OF it.
     */
    private int iconId = 1001;
    private int startIconId = 1002;
    private int simulateButtonId = 1003;
    private int bottomBarId = 1004;
    private int detailContainerId = 1005;
    private int scrollLayoutId = 1006;
    private int dividerId = 1007;
    private int indicatorId = 1008;
    private int viewPagerId = 1009;

    int pageIndex = 0;
    /**
     * Read together in refreshNaviButtons. When transitEnabled is false, both buttons are disabled
     * whatever startNaviEnabled says.
     */
    boolean transitEnabled = true;
    boolean startNaviEnabled = true;
    private LoadingView loadingView;
    private float scrollOffset = 0.0F;
    /**
     * Registered on scrollLayout in initViews as its sliding listener.
     */
    private SlidingPanelListener scrollListener = new ScrollStatusListener(this);

    /**
     * Keeps a reference to the caller's list without building pages, so the pager stays empty
     * until setRoutes. Because clearRoutes empties the held list in place, this list is emptied on
     * the next clearRoutes or setRoutes call. The field defaults leave autoLoad false and
     * showNaviButtons true here.
     */
    public DXSubwayRouteTransitListView(Context context, List<TransitRouteInfo> list) {
        super(context);
        this.routes = list;
        this.initViews();
    }

    /**
     * autoLoad makes initViews end by calling scrollLayout.exit(). showNaviButtons picks between
     * the simulate/start button pair and a single exit button.
     */
    public DXSubwayRouteTransitListView(Context context, boolean autoLoad, boolean showNaviButtons) {
        super(context);
        this.autoLoad = autoLoad;
        this.showNaviButtons = showNaviButtons;
        this.initViews();
    }

    void updateHeader(String title, String iconPath) {
        this.setTitle(title);
        this.setIconImage(iconPath);
    }

    /**
     * Compares screen coordinates against the view's on-screen rectangle, counting both edges as
     * inside. Example: a view at (100, 200) that is 50 wide and 40 tall accepts x from 100 to 150
     * and y from 200 to 240.
     */
    final boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return !(x < left) && !(x > left + view.getWidth()) && !(y < top) && !(y > top + view.getHeight());
    }

    private void setTitle(String title) {
        this.titleText.setText(title);
    }

    /**
     * The bitmap comes from the shared BitmapManager cache by path and replaces the default route
     * icon set in initViews.
     */
    private void setIconImage(String imagePath) {
        BitmapManager manager = BitmapManager.getInstance();
        Bitmap bitmap = manager.getBitmap(imagePath);
        this.iconView.setImageBitmap(bitmap);
    }

    private void initViews() {
        this.setGravity(Gravity.BOTTOM);
        this.statusText = new TextView(this.getContext());
        // The status text takes a 208dp strip pinned to the bottom. It is added last (after the
        // bottom bar), so it draws over the other children.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, UiUtils.dpToPx(208));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int height = UiUtils.dpToPx(15);
        this.statusText.setGravity(Gravity.CENTER);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setTextSize(16.0F);
        this.statusText.setBackgroundColor(android.graphics.Color.WHITE);
        this.statusText.setTypeface(this.statusText.getTypeface(), Typeface.BOLD);
        this.statusText.setTextColor(UiUtils.colorPrimaryBlue);
        this.statusText.setOnClickListener(new ListTransitClickListener(this));
        int offset = UiUtils.dpToPx(3);
        this.progressBar = new ProgressBar(this.getContext());
        // Height is 14 × 3dp = 42dp, pinned to the bottom like the status text.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, 14 * offset);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.progressBar.setVisibility(View.VISIBLE);
        this.addView(this.progressBar, progressParams);
        this.scrollLayout = new DXScrollLayout(this.getContext());
        this.scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new InitLayoutListener(this));
        // These starting values assume nothing about the measured height. updateScrollHeights
        // later turns the 310dp and 170dp offsets into heights measured from the layout's actual
        // size.
        this.scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        this.scrollLayout.setOpenedOffset(UiUtils.dpToPx(310));
        this.scrollLayout.setExitOffsetFromBottom(UiUtils.dpToPx(170));
        this.scrollLayout.setPointerInterceptAllowed(true);
        this.scrollLayout.jumpToOpenedLayout();
        this.scrollLayout.setSlidingListener(this.scrollListener);
        this.scrollLayout.setId(this.scrollLayoutId);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, -1);
        // The bottom bar is added later. RelativeLayout resolves the ABOVE rule by id at layout
        // time, so the add order does not matter.
        scrollParams.addRule(RelativeLayout.ABOVE, this.bottomBarId);
        this.addView(this.scrollLayout, scrollParams);
        this.contentLayout = new RelativeLayout(this.getContext());
        this.contentLayout.setBackgroundColor(android.graphics.Color.WHITE);
        this.contentLayout.setGravity(Gravity.BOTTOM);
        // Hidden until setRoutes shows it; clearRoutes and showMessage hide it again.
        this.contentLayout.setVisibility(View.GONE);
        this.contentLayout.setOnTouchListener(new MapTouchBlockListener(this));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
        this.scrollLayout.addView(this.contentLayout, contentParams);
        int padding = UiUtils.dpToPx(5);
        // The pager reports page changes to this view's onPageSelected, which keeps the dots,
        // selectedIndex and the selection listener in step.
        this.viewPager = new ContentViewPager(this, this.getContext());
        this.viewPager.setId(this.viewPagerId);
        this.viewPager.setOnPageChangeListener(this);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(-1, -2);
        pagerParams.setMargins(padding, padding, padding, padding);
        this.contentLayout.addView(this.viewPager, pagerParams);
        this.indicatorLayout = new LinearLayout(this.getContext());
        this.indicatorLayout.setId(this.indicatorId);
        this.indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(-1, -2);
        indicatorParams.setMargins(0, UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10));
        // The indicator row sits under the pager, and the divider and detail container chain BELOW
        // it by id in turn.
        indicatorParams.addRule(RelativeLayout.BELOW, this.viewPagerId);
        this.indicatorLayout.setGravity(Gravity.CENTER);
        this.contentLayout.addView(this.indicatorLayout, indicatorParams);
        RelativeLayout divider = new RelativeLayout(this.getContext());
        divider.setBackgroundColor(android.graphics.Color.RED);
        divider.setId(this.dividerId);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, 1);
        dividerParams.addRule(RelativeLayout.BELOW, this.indicatorId);
        divider.setBackgroundColor(UiUtils.colorGray);
        this.contentLayout.addView(divider, dividerParams);
        this.detailContainer = new RelativeLayout(this.getContext());
        this.detailContainer.setId(this.detailContainerId);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(-1, -1);
        detailParams.addRule(RelativeLayout.BELOW, this.dividerId);
        // The detail view reports back through this view's callback methods, for example asking
        // for route data in onRouteQuery. loadRoute runs once here and again on every
        // onPageSelected.
        this.routeDetailView = new DXRouteDetailView(this.getContext());
        this.routeDetailView.setupChromeClient();
        this.routeDetailView.setFocusable(true);
        this.routeDetailView.setFocusableInTouchMode(true);
        this.routeDetailView.setListener(this);
        this.routeDetailView.setScrollListener(this);
        this.routeDetailView.loadRoute();
        RelativeLayout.LayoutParams detailViewParams = new RelativeLayout.LayoutParams(-1, -2);
        this.detailContainer.addView(this.routeDetailView, detailViewParams);
        this.contentLayout.addView(this.detailContainer, detailParams);
        this.bottomBar = new RelativeLayout(this.getContext());
        this.bottomBar.setId(this.bottomBarId);
        this.bottomBar.setBackgroundColor(android.graphics.Color.WHITE);
        this.bottomBar.setPadding(0, UiUtils.dpToPx(4), 0, UiUtils.dpToPx(4));
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, -2);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomBar.setOnTouchListener(new ListTouchBlockListener(this));
        this.addView(this.bottomBar, barParams);
        RelativeLayout titleBar = new RelativeLayout(this.getContext());
        titleBar.setGravity(Gravity.LEFT);
        titleBar.setClickable(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(2), UiUtils.dpToPx(3), UiUtils.dpToPx(2));
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.iconView = new ImageView(this.getContext());
        this.iconView.setId(this.iconId);
        this.iconView.setImageBitmap(BitmapManager.getInstance().getBitmap("route_detailed_3x.png"));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(16), UiUtils.dpToPx(16));
        iconParams.setMargins(UiUtils.dpToPx(10), 0, 0, 0);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(this.iconView, iconParams);
        this.titleText = new TextView(this.getContext());
        this.titleText.setText("路线详情");
        this.titleText.setTextSize(16.0F);
        this.titleText.setTextColor(UiUtils.colorDarkText);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(-2, -2);
        titleTextParams.setMargins(20, UiUtils.dpToPx(6), UiUtils.dpToPx(10), UiUtils.dpToPx(6));
        titleTextParams.addRule(RelativeLayout.RIGHT_OF, this.iconId);
        titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(this.titleText, titleTextParams);
        titleBar.setOnClickListener(new ToggleMapClickListener(this));
        this.bottomBar.addView(titleBar, titleParams);
        // startNaviButton and simulateText are created only on this branch, and refreshNaviButtons
        // dereferences both. That makes the enable setters usable only when showNaviButtons is
        // true.
        if (this.showNaviButtons) {
            this.simulateNaviButton = new RelativeLayout(this.getContext());
            this.simulateNaviButton.setClickable(true);
            RelativeLayout.LayoutParams simulateParams = new RelativeLayout.LayoutParams(-2, -2);
            // LEFT_OF simulateButtonId places this button just left of the start button, which
            // carries that id (set below).
            simulateParams.addRule(RelativeLayout.LEFT_OF, this.simulateButtonId);
            simulateParams.addRule(RelativeLayout.CENTER_VERTICAL);
            simulateParams.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(2), UiUtils.dpToPx(3), UiUtils.dpToPx(2));
            GradientDrawable simulateBg = UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(20), 1, UiUtils.colorBlue);
            this.simulateNaviButton.setBackground(simulateBg);
            this.simulateNaviButton.setGravity(Gravity.CENTER);
            this.simulateText = new TextView(this.getContext());
            this.simulateText.setText("模拟导航");
            this.simulateText.setTextSize(16.0F);
            this.simulateText.setTextColor(UiUtils.colorBlue);
            RelativeLayout.LayoutParams simulateTextParams = new RelativeLayout.LayoutParams(-2, -2);
            simulateTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            simulateTextParams.setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(6), UiUtils.dpToPx(13), UiUtils.dpToPx(6));
            this.simulateNaviButton.addView(this.simulateText, simulateTextParams);
            this.simulateNaviButton.setOnClickListener(new ItemSelectClickListener(this));
            this.bottomBar.addView(this.simulateNaviButton, simulateParams);
            this.startNaviButton = new RelativeLayout(this.getContext());
            this.startNaviButton.setId(this.simulateButtonId);
            this.startNaviButton.setGravity(Gravity.RIGHT);
            this.startNaviButton.setClickable(true);
            RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(-2, -2);
            startParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            startParams.addRule(RelativeLayout.CENTER_VERTICAL);
            startParams.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(2), UiUtils.dpToPx(13), UiUtils.dpToPx(2));
            GradientDrawable startBg = UiUtils.createRoundedBackground(UiUtils.colorBlue, (float) (UiUtils.dpToPx(20)));
            this.startNaviButton.setBackground(startBg);
            ImageView startIcon = new ImageView(this.getContext());
            startIcon.setId(this.startIconId);
            startIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("startNavi_3x.png"));
            RelativeLayout.LayoutParams startIconParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(18), UiUtils.dpToPx(18));
            startIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            startIconParams.setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(6), UiUtils.dpToPx(2), UiUtils.dpToPx(6));
            this.startNaviButton.addView(startIcon, startIconParams);
            TextView startText = new TextView(this.getContext());
            startText.setText("开始导航");
            startText.setTextSize(16.0F);
            startText.setTextColor(UiUtils.colorWhite);
            RelativeLayout.LayoutParams startTextParams = new RelativeLayout.LayoutParams(-2, -2);
            startTextParams.addRule(RelativeLayout.RIGHT_OF, this.startIconId);
            startTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            startTextParams.setMargins(UiUtils.dpToPx(2), UiUtils.dpToPx(6), UiUtils.dpToPx(13), UiUtils.dpToPx(6));
            this.startNaviButton.addView(startText, startTextParams);
            this.startNaviButton.setOnClickListener(new ItemActionClickListener(this));
            this.bottomBar.addView(this.startNaviButton, startParams);
        } else {
            // Without navigation buttons, the simulateNaviButton field holds a right-aligned exit
            // button with a locate listener instead, and startNaviButton stays null.
            this.simulateNaviButton = new RelativeLayout(this.getContext());
            this.simulateNaviButton.setClickable(true);
            RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(-2, -2);
            exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            exitParams.addRule(RelativeLayout.CENTER_VERTICAL);
            exitParams.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(2), UiUtils.dpToPx(3), UiUtils.dpToPx(2));
            GradientDrawable exitBg = UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(20), 1, UiUtils.colorBlue);
            this.simulateNaviButton.setBackground(exitBg);
            this.simulateNaviButton.setGravity(Gravity.CENTER);
            TextView exitText = new TextView(this.getContext());
            exitText.setText("退出导航");
            exitText.setTextSize(16.0F);
            exitText.setTextColor(UiUtils.colorBlue);
            RelativeLayout.LayoutParams exitTextParams = new RelativeLayout.LayoutParams(-2, -2);
            exitTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            exitTextParams.setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(6), UiUtils.dpToPx(13), UiUtils.dpToPx(6));
            this.simulateNaviButton.addView(exitText, exitTextParams);
            this.simulateNaviButton.setOnClickListener(new LocateClickListener(this));
            this.bottomBar.addView(this.simulateNaviButton, exitParams);
        }

        // Adding the status text after everything else puts it on top of the progress bar and
        // bottom bar within the same bottom strip.
        this.addView(this.statusText, layoutParams);
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewHeightListener(this));
        // autoLoad is read only here, during construction, so setAutoLoad has no shown effect
        // afterwards.
        if (this.autoLoad) {
            this.scrollLayout.exit();
        }

    }

    /**
     * Converts the fixed dp offsets into heights measured from the scroll layout's measured
     * height. Example at 2 px per dp with a measured height of 1200px: the open height is 1200 −
     * 620 = 580 and the exit offset is 1200 − 340 = 860. Before the first measure, the measured
     * height is 0 and both results are negative.
     */
    final void updateScrollHeights() {
        int measuredHeight = this.scrollLayout.getMeasuredHeight();
        this.scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        this.scrollLayout.setOpenHeight(measuredHeight - UiUtils.dpToPx(310));
        this.scrollLayout.setExitOffset(measuredHeight - UiUtils.dpToPx(170));
    }

    /**
     * With no routes it returns before touching the pager, leaving whatever adapter was set
     * before.
     */
    private void setupAdapter() {
        int routeCount = this.routes.size();

        if (routeCount == 0) {
            return;
        }

        RoutePagerAdapter adapter = new RoutePagerAdapter(this);
        this.viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Starting on item 0 matches buildPages, which marks dot 0 blue and sets selectedIndex to
        // 0.
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Builds one wrapped page per route, then one indicator dot per route, so page i and dot i
     * always line up. It does not remove old dots; setRoutes relies on clearRoutes having emptied
     * indicatorLayout first. With an empty list, no pages or dots are added and selectedIndex
     * keeps its old value.
     */
    private void buildPages() {
        this.pageViews = new ArrayList<>();

        RelativeLayout pageContainer;

        for (int index = 0; index < this.routes.size(); ++index) {
            TransitRouteInfo route = this.routes.get(index);
            pageContainer = new RelativeLayout(this.getContext());
            pageContainer.addView(this.createRoutePage(route));
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -2);
            containerParams.addRule(RelativeLayout.ABOVE, this.dividerId);
            pageContainer.setLayoutParams(containerParams);
            this.pageViews.add(pageContainer);
        }

        int dotSize = UiUtils.dpToPx(6);
        // The same LayoutParams instance is shared by every dot, giving each a 6dp square with 6dp
        // margins on both sides.
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        indicatorParams.gravity = Gravity.CENTER;
        indicatorParams.leftMargin = dotSize;
        indicatorParams.rightMargin = dotSize;

        for (int i = 0; i < this.routes.size(); ++i) {
            int color = UiUtils.colorGray;

            if (i == 0) {
                this.selectedIndex = 0;
                color = UiUtils.colorPrimaryBlue;
            }

            CircleDotView dot = new CircleDotView(this, this.getContext(), color);
            // Dots start disabled. onPageSelected enables a dot when it becomes selected and
            // recolours by index.
            dot.setEnabled(false);
            this.indicatorLayout.addView(dot, indicatorParams);
        }

    }

    final String getTitle() {
        return this.titleText.getText().toString();
    }

    /**
     * Builds a vertical page with a summary row (route label plus one chip per line segment), a
     * divider, the station chips and icons, and an instruction line. If the route has no stations,
     * it returns the empty layout and skips every other part, segments included.
     */
    public View createRoutePage(TransitRouteInfo routeInfo) {
        ArrayList<StationInfo> stations = routeInfo.stations;
        ArrayList<LineSegment> segments = routeInfo.segments;
        LinearLayout pageLayout = new LinearLayout(this.getContext());
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        if (stations.size() < 1) {
            return pageLayout;
        }

        LinearLayout summaryRow = new LinearLayout(this.getContext());
        summaryRow.setOrientation(LinearLayout.HORIZONTAL);
        summaryRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
        summaryParams.gravity = Gravity.CENTER_VERTICAL;
        summaryParams.setMargins(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        summaryRow.setLayoutParams(summaryParams);
        pageLayout.addView(summaryRow);
        TextView routeNameText = new TextView(this.getContext());
        // The label is a fixed prefix followed by routeInfo.routeColor.
        routeNameText.setText("全程 " + routeInfo.routeColor);
        routeNameText.setTextSize(17.0F);
        routeNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        routeNameText.setTextColor(android.graphics.Color.BLACK);
        routeNameText.setSingleLine(true);
        LinearLayout.LayoutParams routeNameParams = new LinearLayout.LayoutParams(-2, -2);
        routeNameParams.gravity = Gravity.LEFT;
        routeNameParams.setMargins(UiUtils.dpToPx(7), 0, UiUtils.dpToPx(5), 0);
        summaryRow.addView(routeNameText, routeNameParams);
        DXWarpLayout segmentWarpLayout = new DXWarpLayout(this.getContext());
        segmentWarpLayout.setAlignment(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        segmentWarpLayout.setPadding(UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5), 0);

        for (int i = 0; i < segments.size(); ++i) {
            LineSegment segment = segments.get(i);
            TextView segmentText = new TextView(this.getContext());
            segmentText.setText(segment.getName());
            // getStartPos supplies the text colour. getEndPos and getLength go into the same
            // background slots that the buttons use for the fill and border colours. The max width
            // of 300 is in pixels, not dp.
            segmentText.setTextColor(segment.getStartPos());
            segmentText.setTextSize(12.0F);
            segmentText.setPadding(UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5), 0);
            segmentText.setMaxWidth(300);
            segmentText.setSingleLine(true);
            segmentText.setEllipsize(TextUtils.TruncateAt.END);
            GradientDrawable segmentBg = UiUtils.createRoundedBackground(segment.getEndPos(), UiUtils.dpToPx(3),
                    1, segment.getLength());
            segmentText.setBackground(segmentBg);
            segmentWarpLayout.addView(segmentText);
        }

        summaryRow.addView(segmentWarpLayout, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout dividerLayout = new LinearLayout(this.getContext());
        dividerLayout.setId(this.dividerId);
        dividerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 1);
        dividerLayout.setBackgroundColor(UiUtils.colorGray);
        dividerParams.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(5), UiUtils.dpToPx(7), UiUtils.dpToPx(8));
        pageLayout.addView(dividerLayout, dividerParams);
        DXWarpLayout stationWarpLayout = new DXWarpLayout(this.getContext());
        stationWarpLayout.setPadding(UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5), 0);
        stationWarpLayout.setMinimumHeight(UiUtils.dpToPx(60));
        stationWarpLayout.setAlignment(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        stations.size();

        // The station order value selects what is drawn. 0 is skipped, 1 is a white chip with a
        // blue border, 2 and 3 are 26×26 icons loaded from getAddress, and 5 is a white-text chip
        // filled with getType's colour. 4 and any other value add nothing.
        for (int i = 0; stations.size() > i; ++i) {
            StationInfo station = stations.get(i);
            if (station.getOrder() == 0) {
                continue;
            }

            TextView stationText;
            GradientDrawable stationBg;
            if (station.getOrder() != 1) {
                if (station.getOrder() == 2) {
                    ImageView startIcon = new ImageView(this.getContext());
                    startIcon.setImageBitmap(BitmapManager.getInstance().getResizedBitmap(station.getAddress(), 26, 26));
                    stationWarpLayout.addView(startIcon);
                } else if (station.getOrder() == 3) {
                    ImageView endIcon = new ImageView(this.getContext());
                    endIcon.setImageBitmap(BitmapManager.getInstance().getResizedBitmap(station.getAddress(), 26, 26));
                    stationWarpLayout.addView(endIcon);
                } else if (station.getOrder() != 4) {
                    if (station.getOrder() == 5) {
                        String stationName = station.getName();
                        stationText = new TextView(this.getContext());
                        stationText.setText(stationName);
                        stationText.setTextSize(15.0F);
                        // Padding and width limits here are raw pixels. Long names are cut in the
                        // middle so both ends stay readable.
                        stationText.setPadding(40, 8, 40, 8);
                        stationText.setMinWidth(150);
                        stationText.setMaxWidth(450);
                        stationText.setSingleLine(true);
                        stationText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        stationText.setTextColor(UiUtils.colorWhite);
                        stationBg = UiUtils.createRoundedBackground(station.getType(), UiUtils.dpToPx(4), 1,
                                station.getType());
                        stationText.setBackground(stationBg);
                        stationWarpLayout.addView(stationText);
                    }
                }
            } else {
                // Order 1 draws a white chip with a blue border 3 wide. The order-5 branch above
                // draws a filled chip, so the two kinds of station name are visually distinct.
                stationText = new TextView(this.getContext());
                stationText.setText(station.getName());
                stationText.setTextSize(15.0F);
                stationText.setPadding(40, 8, 40, 8);
                stationText.setMinWidth(150);
                stationText.setMaxWidth(450);
                stationText.setSingleLine(true);
                stationText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                stationText.setTextColor(UiUtils.colorBlue);
                stationBg = UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(4), 3,
                        UiUtils.colorBlue);
                stationText.setBackground(stationBg);
                stationWarpLayout.addView(stationText);
            }
        }

        pageLayout.addView(stationWarpLayout);
        TextView instructionText = new TextView(this.getContext());
        // The bottom line of the page shows routeInfo.routeName on a single line.
        instructionText.setText(routeInfo.routeName);
        instructionText.setTextSize(14.0F);
        instructionText.setTextColor(android.graphics.Color.BLACK);
        instructionText.setSingleLine(true);
        LinearLayout.LayoutParams instructionParams = new LinearLayout.LayoutParams(-1, -2);
        instructionParams.gravity = Gravity.CENTER;
        instructionParams.setMargins(UiUtils.dpToPx(5), UiUtils.dpToPx(5), UiUtils.dpToPx(5), UiUtils.dpToPx(5));
        pageLayout.addView(instructionText, instructionParams);
        return pageLayout;
    }

    @Override
    public void onRouteRefresh() {

    }

    @Override
    public void onRouteSelected(int index) {
    }

    @Override
    public void onBoundsChanged(int left, int top, int right, int bottom) {
        // routeDetailView is null after releaseDetailView.
        if (this.routeDetailView == null) {
            return;
        }

        boolean scrolledDown = this.routeDetailView.canScrollVertically(1);
        boolean scrolledUp = this.routeDetailView.canScrollVertically(-1);
    }

    /**
     * Answers the detail view's request for the selected route. With a valid selection it sends an
     * object such as {"routeJson": {...}, "routeStepIndex": 2}. routeJson is parsed from the
     * route's direction string. Otherwise it sends "{}". If direction is not valid JSON, the
     * exception fires before either key is put, so an empty object is sent. Every path replies
     * through successCallback.
     */
    @Override
    public void onRouteQuery(JBCallback successCallback, JBCallback errorCallback) {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.routes.size()) {
            TransitRouteInfo currentRoute = this.routes.get(this.selectedIndex);
            JSONObject result = new JSONObject();

            try {
                JSONObject directionJson = new JSONObject(currentRoute.direction);
                result.put("routeJson", directionJson);
                result.put("routeStepIndex", this.stepIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            successCallback.apply(result.toString());
        } else {
            successCallback.apply("{}");
        }

    }

    public void setListener(OnActionListener actionListener) {
        this.listener = actionListener;
    }

    public void setSelectionListener(RouteTransitCallback callback) {
        this.selectionListener = callback;
    }

    /**
     * Replaces the content with a status message and removes any loading overlay. It then tells
     * the selection listener that index 0 is selected. selectedIndex and the routes list are left
     * unchanged.
     */
    public void showMessage(String msg) {
        this.statusText.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        this.statusText.setText(msg);
        if (this.loadingView != null) {
            this.loadingView.clearAnimation();
            this.removeView(this.loadingView);
        }

        if (this.selectionListener != null) {
            this.selectionListener.onIndexSelected(0);
        }

    }

    /**
     * The order matters. clearRoutes empties the previously held list in place and removes the old
     * dots before buildPages adds new ones. If the same list object that is already held is passed
     * in, it is emptied before pages are built, and no pages result. The heights are recomputed
     * before open() so the layout opens to the measured position.
     */
    public void setRoutes(List<TransitRouteInfo> routeList) {
        this.clearRoutes();
        if (this.loadingView != null) {
            this.loadingView.clearAnimation();
            this.removeView(this.loadingView);
        }

        this.routes = routeList;
        this.buildPages();
        this.setupAdapter();
        this.updateScrollHeights();
        this.scrollLayout.open();
        this.statusText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    public void setAutoLoad(boolean autoLoadEnabled) {
        this.autoLoad = autoLoadEnabled;
    }

    @Override
    public void onStateChanged(boolean expanded, boolean collapsed) {
        if (expanded) {
            this.scrollLayout.setPointerInterceptAllowed(true);
            this.scrollLayout.setUpAllowed(true);
            this.scrollLayout.setDownAllowed(false);
        }

        if (collapsed) {
            this.scrollLayout.setPointerInterceptAllowed(true);
            this.scrollLayout.setUpAllowed(false);
            this.scrollLayout.setDownAllowed(true);
        }

    }

    /**
     * Each call replaces any earlier overlay, and the field keeps only the latest one. setRoutes
     * and showMessage remove that instance.
     */
    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.clearAnimation();
            this.removeView(this.loadingView);
        }

        this.loadingView = new LoadingView(this.getContext());
        // The overlay covers the same 208dp bottom strip as the status text and is added after it,
        // so it draws on top.
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(-1, UiUtils.dpToPx(208));
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.loadingView.setBackgroundColor(UiUtils.colorWhite);
        this.addView(this.loadingView, loadingParams);
        this.loadingView.startLoading();
    }

    /**
     * Forwards the step change with the currently selected route. It does nothing when no valid
     * route is selected. It does not update stepIndex, which only setStepIndex sets.
     */
    @Override
    public void onRouteStepChanged(int stepIndex) {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.routes.size()) {
            TransitRouteInfo currentRoute = this.routes.get(this.selectedIndex);
            if (this.selectionListener != null) {
                this.selectionListener.onRouteSelectedAt(currentRoute, stepIndex);
            }
        }
    }

    /**
     * Scans every route and keeps the last one whose segments match the name. Example: if routes 0
     * and 2 both match, route 2 is chosen. No match, or a match on the page already selected,
     * leaves everything as is.
     */
    public void selectRouteByName(String routeName) {
        int selected = -1;
        int routeCount = this.routes.size();

        for (int i = 0; i < routeCount; ++i) {
            TransitRouteInfo route = this.routes.get(i);
            if (route.hasSegment(routeName)) {
                selected = i;
            }
        }

        if (selected != -1 && selected != this.selectedIndex) {
            this.viewPager.setCurrentItem(selected);
            // setCurrentItem can already have run onPageSelected through the pager listener, which
            // updates selectedIndex. This re-check then skips a second dot update and listener
            // call.
            if (this.selectedIndex != selected) {
                this.onPageSelected(selected);
            }
        }
    }

    public void setStartNaviEnabled(boolean enabled) {
        this.startNaviEnabled = enabled;
        this.refreshNaviButtons();
    }

    /**
     * Requires the navigation-button layout (see initViews). With transit disabled, both buttons
     * turn grey and unclickable. Otherwise the simulate button is blue and clickable, and the
     * start button follows startNaviEnabled for both clickability and colour.
     */
    public void refreshNaviButtons() {
        GradientDrawable enabledBg;
        if (!this.transitEnabled) {
            this.startNaviButton.setClickable(false);
            enabledBg = UiUtils.createRoundedBackground(UiUtils.colorGray, (float) (UiUtils.dpToPx(20)));
            this.startNaviButton.setBackground(enabledBg);
            this.simulateNaviButton.setClickable(false);
            GradientDrawable simulateBg = UiUtils.createRoundedBackground(UiUtils.colorWhite,
                    UiUtils.dpToPx(20), 1, UiUtils.colorGray);
            this.simulateNaviButton.setBackground(simulateBg);
            this.simulateText.setTextColor(UiUtils.colorGray);
        } else {
            this.simulateNaviButton.setClickable(true);
            enabledBg = UiUtils.createRoundedBackground(UiUtils.colorWhite,
                    UiUtils.dpToPx(20), 1, UiUtils.colorBlue);
            this.simulateNaviButton.setBackground(enabledBg);
            this.simulateText.setTextColor(UiUtils.colorBlue);
            this.startNaviButton.setClickable(this.startNaviEnabled);
            GradientDrawable startBg = UiUtils.createRoundedBackground(
                    this.startNaviEnabled ? UiUtils.colorBlue : UiUtils.colorGray,
                    (float) (UiUtils.dpToPx(20)));
            this.startNaviButton.setBackground(startBg);
        }
    }

    @Override
    public void onRouteScrolled(int index) {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.routes.size()) {
            TransitRouteInfo currentRoute = this.routes.get(this.selectedIndex);
            if (this.selectionListener != null) {
                this.selectionListener.onRouteSelectedAt(currentRoute, index);
            }
        }
    }

    public void setTransitEnabled(boolean enabled) {
        this.transitEnabled = enabled;
        this.refreshNaviButtons();
    }

    /**
     * Empties the held routes list in place, which may be the caller's own list. It shows the
     * progress bar with the content and status hidden, drops the page views and removes the dots.
     * selectedIndex is not reset; buildPages sets it back to 0 only when the next list is
     * non-empty.
     */
    public void clearRoutes() {
        if (this.routes != null) {
            this.routes.clear();
        }

        this.progressBar.setVisibility(View.VISIBLE);
        this.contentLayout.setVisibility(View.GONE);
        this.statusText.setVisibility(View.GONE);
        this.statusText.setText("");
        if (this.pageViews != null) {
            this.pageViews.clear();
            RoutePagerAdapter adapter = (RoutePagerAdapter) this.viewPager.getAdapter();
        }

        this.indicatorLayout.removeAllViewsInLayout();
    }

    /**
     * Negative and out-of-range indexes are ignored. When the pager already shows the requested
     * item, setCurrentItem does not report a page change, so onPageSelected is called directly to
     * still refresh the dots and notify the listener.
     */
    public void selectPage(int pageIndex) {
        if (pageIndex < 0) {
            return;
        }

        if (pageIndex < this.pageViews.size()) {
            boolean samePage = this.viewPager.getCurrentItem() == pageIndex;
            this.viewPager.setCurrentItem(pageIndex);
            if (samePage) {
                this.onPageSelected(pageIndex);
            }
            this.selectedIndex = pageIndex;
        }
    }

    /**
     * Re-applies the current selection. Because selectedIndex equals the target, the listener
     * receives the same route as both new and previous, and the detail view reloads.
     */
    public void refreshSelection() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.pageViews.size()) {
            this.viewPager.setCurrentItem(this.selectedIndex);
            this.onPageSelected(this.selectedIndex);
        }
    }

    /**
     * Negative indexes are ignored. The stored value is what onRouteQuery sends as routeStepIndex,
     * and the detail view also highlights the matching segment right away.
     */
    public void setStepIndex(int stepIndex) {
        if (stepIndex < 0) {
            return;
        }

        this.stepIndex = stepIndex;
        if (this.routeDetailView != null) {
            this.routeDetailView.highlightSegment(stepIndex);
        }
    }

    /**
     * After this, routeDetailView is null. onPageSelected calls loadRoute on it without a check,
     * so no page selection may follow.
     */
    public void releaseDetailView() {
        if (this.routeDetailView != null) {
            this.routeDetailView.destroy();
            this.routeDetailView = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int pageCount = this.pageViews.size();
        // Keeps the position inside the page range. Example: with 3 pages, position 4 maps to 1.
        int selectedPosition = position % pageCount;
        CircleDotView unselectedDot = (CircleDotView) this.indicatorLayout.getChildAt(this.selectedIndex);
        unselectedDot.setColor(UiUtils.colorGray);
        View selectedDot = this.indicatorLayout.getChildAt(selectedPosition);
        selectedDot.setEnabled(true);
        CircleDotView selectedDotView = (CircleDotView) this.indicatorLayout.getChildAt(selectedPosition);
        selectedDotView.setColor(UiUtils.colorPrimaryBlue);
        if (this.selectionListener != null) {
            this.selectionListener.onRouteChanged(this.routes.get(selectedPosition), this.routes.get(this.selectedIndex));
        }

        // Reloads the detail view so that its next onRouteQuery call returns the newly selected
        // route.
        this.routeDetailView.loadRoute();
        this.selectedIndex = selectedPosition;
    }
}
