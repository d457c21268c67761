/*
 * Shows a location-sharing group screen over the map: a title bar with the member count, group
 * code and copy button, and a bottom sliding panel that holds the member list. setupViews locks
 * map zoom and touch, builds the title bar and then the panel, seeds the list with the user's own
 * position and starts a refresh thread. A sharePosition command given to onPendingCall stores
 * groupId and userId in SharePositionManager, registers a member update listener, and places or
 * moves the user's marker in the scene group named 位置共享. Hiding the screen clears running and the
 * listener; showing it replays that command and restarts the thread if none is alive.
 */
package com.evvavio.views.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.ResponseListener;
import com.velsanix.location.api.SharePositionManager;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.ResultListener;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.model.PoiListItem;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.component.DXScrollLayout;
import com.evvavio.views.component.DXSelectPointResultAdapter;
import com.evvavio.views.component.DXSharePositionMemberListView;
import com.evvavio.views.component.SelectPointActionListener;
import com.evvavio.views.component.SlidingPanelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the listener methods, onItemClick, onResult, onDetailClick and onPathClick are empty; only
 * onItemClick2 acts on a selection.
 */
public class DXSharePositionViewController extends DXBaseViewController implements AdapterView.OnItemClickListener, ResultListener, SelectPointActionListener {

    /**
     * Taken from MapViewController in setupViews and used by every later map call, so those calls
     * depend on setupViews having run first.
     */
    DXMapViewFragment mapFragment = null;

    protected int zoomLevel = 12;
    protected ImageView headerIcon;
    protected int requestCode = 1999;

    private ListView listView;
    private DXSelectPointResultAdapter resultAdapter;
    private TextView memberCountText = null;
    private TextView groupCodeText = null;

    LinearLayout locationRow;
    TextView locationText;
    ImageView dropDownIcon;
    LinearLayout divider;

    boolean pendingRefresh = false;
    protected MessageDialog confirmDialog = null;
    /**
     * Group service URL from MapConfigManager with quitFromGroup appended.
     */
    String quitAction = MapConfigManager.getInstance().getSharePositionGroupUrl() + "quitFromGroup";

    ArrayList<PoiListItem> members = new ArrayList<>();

    DXSharePositionMemberListView memberListView = null;

    TextView viewMembersText;

    DXScrollLayout scrollLayout = null;
    LinearLayout contentLayout = null;

    /**
     * Set true before each refresh thread is started, and false on hide and on destroy.
     */
    boolean running = true;

    /**
     * Keeps the last started refresh thread so onHiddenChanged can check whether it is still alive
     * before starting another.
     */
    private Thread refreshThread = null;

    /**
     * groupId and userId start empty and are filled by a sharePosition command; onHiddenChanged
     * sends them back through onPendingCall when the screen reappears.
     */
    String groupId = "";

    String userId = "";
    int memberCount = 0;

    Handler handler =new ShareHandler(this);

    public DXSharePositionViewController() {
        keepAlive = true;
    }

    // Lets the helper classes of this package update the member list.
    static void updateMemberList(DXSharePositionViewController controller, List list) {
        controller.updateMembers(list);
    }

    /**
     * Replaces the list view's members and rewrites the title count from the list size, so an
     * empty list shows 0. memberCountText must already exist, which means buildTitleBar has to
     * have run.
     */
    private void updateMembers(List<PoiListItem> list)
    {
        memberListView.setMembers(list);
        memberCount = list.size();
        memberCountText.setText("我的队伍("+memberCount+"人)");
    }
    /**
     * Seeds the member list with a single entry for the user at the latest integrated location
     * result, so the count reads 1. On that item, floorId takes resultName and buildingId takes
     * resultId.
     */
    private void loadSelfMember()
    {
        ArrayList<PoiListItem> list = new ArrayList<>();

        double lat = DXIntegratedLocationManager.getInstance().mLocationResult.latitude;
        double lng = DXIntegratedLocationManager.getInstance().mLocationResult.longitude;

        PoiListItem poi = new PoiListItem("[我的位置]",new GeoPoint(lat,lng),userId,0.0);
        poi.floorId = DXIntegratedLocationManager.getInstance().mLocationResult.resultName;
        poi.buildingId = DXIntegratedLocationManager.getInstance().mLocationResult.resultId;
        list.add(poi);


        updateMembers(list);
    }

    /**
     * Creates the user's marker in the sharing group. Its look comes from a small view, a bubble
     * label above a 30x34 icon, that is turned into the marker bitmap. The marker is created with
     * userId, the same key onPendingCall later passes to findMarker.
     */
    private void addLocationMarker(SceneManager sceneManager,SceneGroup group)
    {


        SceneMarker marker = OverlayFactory.getInstance().createSceneMarker(IdGenerator.generateId(),userId);
        float defScale = SceneObject.defaultWeight;
        // A non-empty resultId switches the scale from SceneObject.defaultWeight to
        // SceneObject.defaultLayer.
        if(DXIntegratedLocationManager.getInstance().mLocationResult.resultId.length()!=0)
            defScale = SceneObject.defaultLayer;

        marker.setScale(defScale);

        marker.setSize(30,34);
        marker.setLabel(DXIntegratedLocationManager.getInstance().mLocationResult.resultId);
        marker.setIconName(DXIntegratedLocationManager.getInstance().mLocationResult.resultName);
        marker.setBdId(userId);


        marker.setTitle("share_group_poi_3x.png");
        marker.setSnippet("poi_selected.png");
        marker.setCategory("我的位置");
        marker.setPosition(new GeoPoint3(DXIntegratedLocationManager.getInstance().mLocationResult.latitude, DXIntegratedLocationManager.getInstance().mLocationResult.longitude));
        // The marker is added hidden; nothing in this method makes it visible.
        marker.setVisible(false);
        LinearLayout linearLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        BubbleTextView textView = new BubbleTextView(this,getActivity());
        int leftPadding = 22;
        int rightPadding = 22;
        int bottomPadding = 0;
        int topPadding = 10;

        // Padding is 22 on the left and right and 10 on top, with none at the bottom, as raw
        // pixels because setPadding takes pixels.
        textView.setPadding(leftPadding,topPadding,rightPadding,bottomPadding);
        textView.setTextSize(14);
        textView.setSingleLine(true);
        textView.setTextColor(UiUtils.colorWhite);
        textView.setText("我的位置");
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                UiUtils.dpToPx(42));
        textLayoutParams.gravity = Gravity.CENTER;
        linearLayout.addView(textView,textLayoutParams);

        ImageView imageView = new ImageView(getActivity());
        // The icon is resized with the same 30 and 34 values passed to setSize above.
        Bitmap marketIcon = BitmapManager.getInstance().getResizedBitmap("share_group_poi_3x.png",30,34);
        imageView.setImageBitmap(marketIcon);

        LinearLayout.LayoutParams markerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        markerLayoutParams.gravity = Gravity.CENTER;

        linearLayout.addView(imageView,markerLayoutParams);
        // fromView renders the whole layout, label and icon together, into the descriptor added to
        // the marker.
        marker.addMarker(BitmapDescriptorFactory.fromView(linearLayout));
        sceneManager.addChild(group,marker);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResult(Object data) {

    }


    @Override
    public void onDetailClick(int index) {

    }

    @Override
    public void onPathClick(int index) {

    }

    /**
     * Centers the map on the tapped entry at zoom 14 with user tracking off, then marks that row
     * as selected and redraws the adapter. setLocationWithMode takes longitude before latitude.
     */
    @Override
    public void onItemClick2(int index) {
        PoiListItem poi = (PoiListItem) resultAdapter.getItem(index);
        mapFragment.setLocationWithMode(poi.location.lng,poi.location.lat,poi.buildingId,poi.floorId,14.0, UserTrackingMode.DXUserTrackingModeNone);

        this.resultAdapter.setSelectedPosition(index);
        this.resultAdapter.notifyDataSetChanged();
    }

    /**
     * Binding a command callback goes straight to the quit confirmation, with backClick false.
     */
    @Override
    public void onBind(MapCommandCallback cb)
    {

        showQuitConfirm(false,cb);

    }
    /**
     * Shows at most one quit dialog: while confirmDialog is non-null, further calls return at
     * once, so a new dialog can appear only after the field has been cleared again.
     */
    private void showQuitConfirm(final boolean backClick, final MapCommandCallback callback)
    {
        if(confirmDialog != null)
            return;
        // The dialog's buttons are handled by ShareGroupDialogListener, which gets this controller
        // and the caller's callback.
        confirmDialog = new MessageDialog(getActivity(), "确定退出组队？", "确定", "取消", new ShareGroupDialogListener(this, callback));
        confirmDialog.show();

    }
    /**
     * Shares the single-dialog guard with onBind, passing backClick through.
     */
    @Override
    public void handleResult(boolean backClick, MapCommandCallback callback) {
        showQuitConfirm(backClick,callback);
    }


    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Tests a screen point against the view's on-screen rectangle, with edges counting as inside.
     * For example, with left at 100 and a width of 200, x = 300 is inside and x = 301 is outside.
     * x and y must be screen coordinates, as getLocationOnScreen returns.
     */
    final boolean isPointOutside(View view,float x,float y)
    {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return x < left || x > left + view.getWidth() || y < top
                || y > top + view.getHeight();
    }

    /**
     * Recomputes the panel heights from the measured height, so it needs a finished layout pass;
     * before one, getMeasuredHeight is 0. Example: with a height of 1800 and dpToPx(280) at 840,
     * the open height is 960; with dpToPx(40) at 120, the exit offset is 1680.
     */
    final void resizeScrollLayout()
    {

        int height = scrollLayout.getMeasuredHeight();
        scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        scrollLayout.setOpenHeight(height-UiUtils.dpToPx(280));
        scrollLayout.setExitOffset(height-UiUtils.dpToPx(40));
    }
    /**
     * Order matters. mapFragment is fetched before anything uses it, and buildTitleBar runs before
     * buildContentView because buildContentView ends in loadSelfMember, which writes to
     * memberCountText created by the title bar.
     */
    @Override
    protected void setupViews() {

        mapFragment = MapViewController.getInstance().getMapFragment();
        mapFragment.setZoomEnabled(false);
        mapFragment.setTouchEnabled(false);
        // Passes the 280 dp panel offset, converted to pixels, to setFloorIndex.
        mapFragment.setFloorIndex(UiUtils.dpToPx(280));

        mapFragment.setPadding(100,100,100,280);
        super.setupViews();

        buildTitleBar();
        buildContentView();

        running = true;
        // Started once per setupViews; a hide-then-show cycle may start another one through
        // onHiddenChanged.
        refreshThread = new Thread(new LocationRefreshRunnable(this));
        refreshThread.start();
    }

    /**
     * Handles only sharePosition; other commands are ignored, and a missing groupId or userId
     * becomes an empty string. Repeated calls are expected: the group is looked up by name and the
     * marker by userId before anything new is created, so later calls reuse them.
     */
    @Override
    public void onPendingCall(MapCommand action) {
        if(action.command.equals("sharePosition"))
        {
            groupId = action.getString("groupId", "");
            userId = action.getString("userId", "");
            groupCodeText.setText("队伍口令 " + groupId);
            SharePositionManager.getInstance().setGroupId(groupId);
            SharePositionManager.getInstance().setUserId(userId);
            SceneManager sceneManager = mapFragment.getLocationManager();
            // The 位置共享 node is created under the scene root only when the name lookup finds none,
            // so repeated calls keep one group.
            SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(),"位置共享");
            if(group == null) {
                group = OverlayFactory.getInstance().createSceneNode(IdGenerator.generateId(),"位置共享");
                sceneManager.addChild(sceneManager.getRoot(),group);
            }
            // Each call installs a new GroupMemberUpdateListener bound to this scene manager.
            SharePositionManager.getInstance().setListener(new GroupMemberUpdateListener(this,sceneManager));
            DXIntegratedLocationManager.getInstance().setSharePositionGroup(true);

            // An existing marker for this user is only moved to the current location; its look
            // stays as it was built.
            SceneMarker marker = SceneVisitors.markerFinder.findMarker(sceneManager,group,userId);
            if(marker == null)
            {
                addLocationMarker(sceneManager,group);

            } else {
                marker.setPosition(new GeoPoint3(DXIntegratedLocationManager.getInstance().mLocationResult.latitude, DXIntegratedLocationManager.getInstance().mLocationResult.longitude));

            }
        }

    }

    /**
     * Built when the field is initialized, so it already exists when buildContentView hands it to
     * the scroll layout.
     */
    private SlidingPanelListener scrollListener = new SharePanelSlideListener(this);

    /**
     * Builds the bottom sliding panel, a white card holding the location row, a divider, a hidden
     * view-members label and the member list, and adds it to container. It ends with
     * loadSelfMember, so the title bar must already exist.
     */
    protected void buildContentView() {

        scrollLayout = new DXScrollLayout(getActivity());

        // InitialLayoutListener is attached before the panel is laid out, so it sees the first
        // global layout.
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new InitialLayoutListener(this));

        // Reuses the inherited closeButtonId as the panel's view id.
        scrollLayout.setId(closeButtonId);
        final int cornerSize = UiUtils.dpToPx(10);
        GradientDrawable bgDrawable = new GradientDrawable();

        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded by 10 dp.
        bgDrawable.setCornerRadii(new float[]{cornerSize,cornerSize,
                cornerSize,cornerSize, 0,0, 0, 0});

        bgDrawable.setColor(Color.parseColor("#ffffff"));

        scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        scrollLayout.setOpenedOffset(UiUtils.dpToPx(280));
        scrollLayout.setExitOffsetFromBottom(UiUtils.dpToPx(40));
        scrollLayout.setPointerInterceptAllowed(true);
        // The panel starts opened at the 280 dp offset set above, with fling turned off.
        scrollLayout.jumpToOpenedLayout();
        scrollLayout.setSlidingListener(scrollListener);
        scrollLayout.setFlingEnabled(false);
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(bgDrawable);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout.setLayoutParams(layoutParams);

        scrollLayout.addView(contentLayout,layoutParams);

        locationRow = new LinearLayout(getActivity());
        locationRow.setOrientation(LinearLayout.HORIZONTAL);

        locationRow.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(40));

        layoutParams.gravity = Gravity.CENTER;


        contentLayout.addView(locationRow, layoutParams);

        // Taps on the card that no child view consumes go to ExpandPanelClickListener.
        contentLayout.setOnClickListener(new ExpandPanelClickListener(this));

        locationText = new TextView(getActivity());
        locationText.setText("未获取到当前位置");
        locationText.setTextSize(16);
        // locationText and viewMembersText both start GONE, so at first the location row shows
        // only the drop-down icon.
        locationText.setVisibility(View.GONE);
        locationText.setTextColor(UiUtils.colorGray);
        locationText.setSingleLine(true);
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationRow.addView(locationText);
        dropDownIcon = new ImageView(getActivity());
        Bitmap bitmap = BitmapManager.getInstance().getBitmap("drop_down_3x.png");
        dropDownIcon.setImageBitmap(bitmap);
        layoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(UiUtils.dpToPx(7),UiUtils.dpToPx(7),UiUtils.dpToPx(7),UiUtils.dpToPx(7));

        locationRow.addView(dropDownIcon, layoutParams);

        divider = new LinearLayout(getActivity());
        divider.setBackgroundColor(Color.rgb(230,230,230));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(1));
        contentLayout.addView(divider, layoutParams);

        viewMembersText = new TextView(getActivity());
        viewMembersText.setBackgroundColor(UiUtils.colorWhite);
        viewMembersText.setVisibility(View.GONE);

        viewMembersText.setText("点击查看其他成员");
        viewMembersText.setTextColor(UiUtils.colorGray);
        viewMembersText.setTextSize(18);

        // Taps on the view-members label go to CollapsePanelClickListener.
        viewMembersText.setOnClickListener(new CollapsePanelClickListener(this));




        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                UiUtils.dpToPx(26));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        layoutParams.setMargins(UiUtils.dpToPx(7),UiUtils.dpToPx(7),UiUtils.dpToPx(7),UiUtils.dpToPx(7));
        contentLayout.addView(viewMembersText, layoutParams);

        memberListView = new DXSharePositionMemberListView(getActivity());


        // Member selections from the list go to MapPositionActionListener.
        memberListView.setSelectionListener(new MapPositionActionListener(this));



        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        memberListView.setPadding(UiUtils.dpToPx(14),0,UiUtils.dpToPx(14),0);
        memberListView.setBackgroundColor(UiUtils.colorWhite);
        contentLayout.addView(memberListView, layoutParams);


        RelativeLayout.LayoutParams containerParams;

        containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel is sized to the whole container and pinned to its bottom.
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        container.addView(scrollLayout,containerParams);

        // Runs last, once memberListView exists and has been added to the card.
        loadSelfMember();
    }

    /**
     * Builds the 60 dp white title bar and adds it to container. On the left is a back button
     * handled by ShareBackClickListener, in the middle a column with the member count and group
     * code, and on the right a bordered copy button handled by CopyGroupCodeClickListener.
     */
    protected void buildTitleBar() {

        FragmentActivity context = getActivity();
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(UiUtils.colorWhite);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,UiUtils.dpToPx(60)));
        container.addView(titleBar);


        LinearLayout titleLinearLayout = new LinearLayout(context);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        titleBar.addView(titleLinearLayout,layoutParams);


        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setId(titleId);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        ImageView backIcon = new ImageView(context);

        Bitmap bitmap = BitmapManager.getInstance().getBitmap("go_back_gray_3x.png");
        backIcon.setImageBitmap(bitmap);

        headerLayout.setOnClickListener(new ShareBackClickListener(this));

        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(20),UiUtils.dpToPx(20));
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayoutParams.setMargins(UiUtils.dpToPx(8),UiUtils.dpToPx(10),UiUtils.dpToPx(8),UiUtils.dpToPx(10));
        headerLayout.addView(backIcon,iconLayoutParams);

        titleLinearLayout.addView(headerLayout,layoutParams);

        LinearLayout textLinearLayout = new LinearLayout(context);
        textLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 2 lets the text column take the width left between the back button and the copy
        // button.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2);
        titleLinearLayout.addView(textLinearLayout,textLayoutParams);

        memberCountText = new TextView(context);

        // Starts from the current memberCount and groupId, at first 0 and empty; updateMembers and
        // onPendingCall rewrite these texts later.
        memberCountText.setText("我的队伍（"+memberCount+"人)");
        memberCountText.setTextSize(18);
        memberCountText.setGravity(Gravity.CENTER);
        memberCountText.setTextColor(UiUtils.colorDarkText);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UiUtils.dpToPx(10),UiUtils.dpToPx(5),UiUtils.dpToPx(10),0);
        textLinearLayout.addView(memberCountText,layoutParams);


        groupCodeText = new TextView(context);
        groupCodeText.setText("队伍口令 "+groupId);
        groupCodeText.setTextSize(12);
        groupCodeText.setGravity(Gravity.CENTER);
        groupCodeText.setTextColor(Color.GRAY);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UiUtils.dpToPx(10),0,UiUtils.dpToPx(10),UiUtils.dpToPx(5));
        textLinearLayout.addView(groupCodeText,layoutParams);

        LinearLayout copyLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams copyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        copyLayoutParams.gravity = Gravity.CENTER_VERTICAL;


        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Stroke width 3 and corner radius 15 are raw pixel values, unlike the dp-converted sizes
        // around them.
        drawable.setStroke(3, Color.GRAY);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(15);


        Button button = new Button(context);
        button.setText("复制口令");
        button.setBackground(drawable);

        button.setTextSize(12);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.GRAY);
        button.setPadding(UiUtils.dpToPx(4),UiUtils.dpToPx(4),UiUtils.dpToPx(4),UiUtils.dpToPx(4));
        button.setOnClickListener(new CopyGroupCodeClickListener(this));
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(UiUtils.dpToPx(4),UiUtils.dpToPx(8),UiUtils.dpToPx(4),UiUtils.dpToPx(8));

        copyLinearLayout.addView(button,buttonLayoutParams);
        titleLinearLayout.addView(copyLinearLayout,copyLayoutParams);

    }




    /**
     * Clears running only; the refresh thread is neither interrupted nor joined here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * Hiding clears running and the update listener and resets map settings; showing reloads the
     * map, restores the selection and replays the share setup.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden)
        {
            Log.i("refreshThread", "hidden");
            running = false;
            // The cast makes the null argument pick the ResponseListener overload of setListener,
            // clearing the update listener.
            SharePositionManager.getInstance().setListener((ResponseListener) null);

            // The map is only touched while the inherited destroyed flag is false.
            if(!destroyed) {
                mapFragment.loadCity("位置共享", false);
                mapFragment.getHistory(false);
                mapFragment.setZoomEnabled(false);
                mapFragment.setTouchEnabled(false);
            }
        }
        else
        {
            mapFragment.loadCity("位置共享",true);
            mapFragment.onMarkerTap();

            running = true;
            // Reapplies the list's stored selection now that the screen is visible again.
            memberListView.selectPosition(memberListView.getSelectedPosition());
            MapCommand command = new MapCommand();
            command.command = "sharePosition";
            command.put("groupId",groupId);
            command.put("userId",userId);
            // Replaying sharePosition with the stored ids restores the update listener, the group
            // node if it is missing, and the user's marker.
            onPendingCall(command);
            // A new thread, built on LocationRefreshTask rather than the runnable setupViews uses,
            // is made only when none exists or the last one has ended, so showing the screen while
            // the old thread still runs keeps a single thread.
            if (refreshThread == null || !refreshThread.isAlive()) {
                refreshThread = new Thread(new LocationRefreshTask(this));
                refreshThread.start();
            }

        }
    }
}
