/*
 * Builds a route header entirely in code: a back button, start and end labels with flag icons and
 * a swap icon, a row of route tabs from transitOptions, a hidden container for a TabBarView of
 * options, and a marquee strip below. The constructor builds the tree once through buildLayout,
 * keeping references to the labels, containers and tabs that the setters later change. Taps go to
 * small listener classes that read the package-private listener field and forward to a
 * RouteHeaderListener. Tab taps and selectTab both go through highlightTab, which recolours the
 * tabs and reports the chosen RouteInfo.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the transit directions panel
 */
public class RouteHeaderView extends RelativeLayout {
    /**
     * One tab is built per entry, and a tab's position here is the same index used in tabViews and
     * in the tab's tag.
     */
    public final List<RouteInfo> transitOptions;

    /**
     * Filled by buildLayout in option order; each entry holds the icon at child 0 and the label at
     * child 1, which highlightTab relies on.
     */
    public List<LinearLayout> tabViews = new ArrayList<LinearLayout>();
    /**
     * Package-private because the click listener classes read it directly; while it is null, every
     * header tap is ignored.
     */
    RouteHeaderListener listener = null;
    /**
     * Only handed to the TabBarView inside setOptions, so it must be set before that call to reach
     * the option bar.
     */
    private OnTabSelectedListener callback = null;

    /**
     * Created hidden in buildLayout and made visible by setOptions, which also refills it.
     */
    RelativeLayout optionContainer = null;
    /**
     * Stays null until setOptions runs, so setOptionSelection does nothing before then.
     */
    TabBarView optionList = null;

    /**
     * Read and rewritten by SwapPointsClickListener when the points are swapped.
     */
    TextView startPointView;
    TextView endPointView;
    RelativeLayout marqueeContainer;

    /**
     * View ids that let RelativeLayout rules such as RIGHT_OF and BELOW point at sibling views;
     * within one parent they must differ from each other.
     */
    protected int backId = 0x0f020001;
    protected int flagsId = 0x0f020002;
    protected int reversalId = 0x0f020003;
    protected int startPointId = 0x0f020004;
    protected int endPointId = 0x0f020005;
    protected int dividerId = 0x0f020006;
    protected int headerRowId = 0x0f020007;
    protected int tabRowId = 0x0f020008;
    private MarqueeView marqueeView;

    /**
     * Class constructor
     *
     * @param context the application context
     */
    public RouteHeaderView(Context context, List<RouteInfo> transitOptions) {
        super(context);
        // The list is assigned before buildLayout because the layout code creates the tabs from
        // it.
        this.transitOptions = transitOptions;
        buildLayout();
    }

    /**
     * Highlights the tab at the specified index and calls the listener
     *
     * @param index the index of the tab position
     */
    final void highlightTab(int index) {
        // Out-of-range indexes return with no colour change and no callback; with three tabs,
        // index 3 or -1 is ignored.
        if (index < 0 || index > tabViews.size() - 1) return;

        for (int i = 0; i < tabViews.size(); i++) {
            LinearLayout v = tabViews.get(i);

            // Index 1 is the label because the icon was added to the tab first.
            TextView t = (TextView) v.getChildAt(1);
            GradientDrawable shapeDrawable = null;

            if (i == index) {
                t.setTextColor(Color.parseColor("#FFFFFF"));
                // Only the chosen tab gets a blue rounded background with a 20dp radius; every
                // other tab gets a null background and dark grey text.
                shapeDrawable = UiUtils.createRoundedBackground(UiUtils.colorBlue, UiUtils.dpToPx(20));
            } else {
                t.setTextColor(Color.parseColor("#333333"));
            }
            v.setBackground(shapeDrawable);
            // Reapplied on each pass so selected and unselected tabs keep the same 5dp vertical
            // padding.
            v.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        }

        RouteInfo rti = transitOptions.get(index);

        // The listener is told even when the tab was already highlighted, so reselecting the same
        // index reports the same RouteInfo again.
        if (listener != null) {
            listener.onRouteSelected(rti);
        }
    }

    /**
     * Draws the layout
     */
    public void buildLayout() {
        // Each call adds another header row and marquee to this view and appends to tabViews; in
        // the shown code it runs once, from the constructor.
        setFocusable(true);
        setClickable(true);
        Context context = getContext();

        // Outer white row that holds the back/points row, the tab container and the option
        // container.
        RelativeLayout headerRowLayout = new RelativeLayout(context);
        headerRowLayout.setId(headerRowId);
        RelativeLayout.LayoutParams hp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerRowLayout.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        headerRowLayout.setLayoutParams(hp);
        headerRowLayout.setBackgroundColor(UiUtils.colorWhite);


        RelativeLayout tabRowLayout = new RelativeLayout(context);
        tabRowLayout.setId(tabRowId);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabRowLayout.setPadding(0, 0, UiUtils.dpToPx(10), 0);
        tabRowLayout.setLayoutParams(tp);

        // left icon is back button
        LinearLayout backIconContainer = new LinearLayout(context);

        // Other views position themselves against this id; the text block is placed RIGHT_OF it.
        backIconContainer.setId(backId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(40));
        lp.setMargins(0, 0, UiUtils.dpToPx(10), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The container and the icon below each get a listener; the icon's handles taps on the
        // image, the container's handles taps in the margins around it.
        backIconContainer.setOnClickListener(new BackClickListener(this));

        ImageView backIcon = new ImageView(context);
        backIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("go_back_gray_3x.png"));
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        ip.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(10));
        backIconContainer.addView(backIcon, ip);

        backIcon.setOnClickListener(new BackIconClickListener(this));

        tabRowLayout.addView(backIconContainer, lp);

        //中间段  起点终点 旗帜 中间线条
        RelativeLayout textOuter = new RelativeLayout(context);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fills the width to the right of the back button.
        tlp.addRule(RelativeLayout.RIGHT_OF, backId);

        GradientDrawable outerShapeDrawable = new GradientDrawable();
        outerShapeDrawable.setCornerRadius(UiUtils.dpToPx(5));
        outerShapeDrawable.setStroke(UiUtils.dpToPx(1), Color.parseColor("#fff6f6f6"));
        outerShapeDrawable.setColor(Color.parseColor("#fff6f6f6"));
        textOuter.setBackground(outerShapeDrawable);
        textOuter.setLayoutParams(tlp);

        // flag icons
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setId(flagsId);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams il = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        il.setMargins(0, 0, 0, 0);

        // Top point flag icon
        ImageView startIcon = new ImageView(context);
        startIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("start_flag_3x.png"));

        LinearLayout.LayoutParams start = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        start.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(10), UiUtils.dpToPx(8), UiUtils.dpToPx(9));

        iconLayout.addView(startIcon, start);

        // Bottom point flag icon
        ImageView endIcon = new ImageView(context);
        endIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("end_flag_3x.png"));

        LinearLayout.LayoutParams end = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        end.setMargins(UiUtils.dpToPx(8), UiUtils.dpToPx(9), UiUtils.dpToPx(8), UiUtils.dpToPx(10));

        iconLayout.addView(endIcon, end);

        textOuter.addView(iconLayout, il);

        RelativeLayout textlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams ttlp = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The reverse icon is added later, but RelativeLayout resolves these rules at measure
        // time, so the forward reference to reversalId still works.
        ttlp.addRule(RelativeLayout.LEFT_OF, reversalId);
        ttlp.addRule(RelativeLayout.RIGHT_OF, flagsId);
        textlayout.setLayoutParams(ttlp);

        startPointView = new TextView(context);
        // Placeholder label; setStartText leaves it in place when given an empty string.
        startPointView.setText("起点");
        startPointView.setId(startPointId);
        startPointView.setTextSize(16);
        startPointView.setTextColor(UiUtils.colorPrimaryBlue);
        startPointView.setSingleLine(true);
        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpl.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));

        textlayout.addView(startPointView, lpl);
        startPointView.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        startPointView.setOnClickListener(new StartPointClickListener(this));

        RelativeLayout dividerLayout = new RelativeLayout(context);
        dividerLayout.setId(dividerId);

        RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
        // Divider sits below the start label and the end label below the divider, giving the
        // stacked start, line, end order.
        dlp.addRule(RelativeLayout.BELOW, startPointId);
        dividerLayout.setBackgroundColor(Color.parseColor("#FFd2d2d2"));

        dividerLayout.setLayoutParams(dlp);

        textlayout.addView(dividerLayout);


        endPointView = new TextView(context);
        endPointView.setText("终点");
        endPointView.setId(endPointId);
        endPointView.setTextSize(16);
        endPointView.setTextColor(UiUtils.colorRed);
        endPointView.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        endPointView.setSingleLine(true);

        RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        elp.addRule(RelativeLayout.BELOW, dividerId);
        elp.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));

        textlayout.addView(endPointView, elp);

        endPointView.setOnClickListener(new EndPointClickListener(this));

        textOuter.addView(textlayout);

        // add reverse icon
        ImageView reverseIcon = new ImageView(context);
        reverseIcon.setId(reversalId);
        reverseIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("reversal_3x.png"));
        RelativeLayout.LayoutParams ri = new RelativeLayout.LayoutParams(
                UiUtils.dpToPx(24), UiUtils.dpToPx(34));
        // The swap icon is pinned to the right edge and vertically centred, and the text block
        // sits to its left.
        ri.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ri.addRule(RelativeLayout.CENTER_VERTICAL);
        ri.setMargins(UiUtils.dpToPx(8), 0, UiUtils.dpToPx(8), 0);
        reverseIcon.setLayoutParams(ri);
        reverseIcon.setOnClickListener(new SwapPointsClickListener(this));

        textOuter.addView(reverseIcon);
        tabRowLayout.addView(textOuter);

        headerRowLayout.addView(tabRowLayout);

        // Tab container layout
        RelativeLayout tabContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams tcp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tab container sits below the back/points row inside the header row.
        tcp.addRule(RelativeLayout.BELOW, tabRowId);
        tabContainer.setLayoutParams(tcp);

        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setBackgroundColor(UiUtils.colorWhite);

        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabRow.setLayoutParams(cp);
        tabContainer.addView(tabRow);
        headerRowLayout.addView(tabContainer);

        // layout for tabs
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams tp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp2.setMargins(0, UiUtils.dpToPx(10), 0, 0);
        layout.setLayoutParams(tp2);

        tabRow.addView(layout);

        // One tab per route option, in list order, so tab i always maps back to
        // transitOptions.get(i).
        for (int i = 0; i < transitOptions.size(); i++) {
            // layout for a tab
            LinearLayout temp = new LinearLayout(context);
            LinearLayout.LayoutParams tp22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every tab has the same weight, so leftover width in the row is split evenly among
            // the tabs.
            tp22.weight = 2;
            tp22.gravity = Gravity.CENTER;
            temp.setGravity(Gravity.CENTER);
            temp.setLayoutParams(tp22);
            temp.setOrientation(LinearLayout.HORIZONTAL);

            RouteInfo rti = transitOptions.get(i);

            ImageView imageView = new ImageView(getContext());
            // The icon comes from the option's icon name through getDensityBitmap, drawn at 20dp
            // square.
            Bitmap iconBitmap = BitmapManager.getInstance().getDensityBitmap(rti.icon);
            imageView.setImageBitmap(iconBitmap);
            RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
                    UiUtils.dpToPx(20), UiUtils.dpToPx(20) );
            ilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageView.setLayoutParams(ilp);
            temp.addView(imageView);

            // a tab label
            TextView textView = new TextView(context);
            String adapted = rti.name;
            textView.setGravity(Gravity.RIGHT);
            textView.setText(adapted);
            textView.setTextSize(16);
            // Position in transitOptions, read back by RouteHeaderTabClickListener and passed to
            // highlightTab.
            temp.setTag(i);
            textView.setTextColor(Color.parseColor("#333333"));
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp.gravity = Gravity.CENTER;
            textView.setLayoutParams(vp);
            // Each tab gets its own listener instance; the index comes from the tag, not from the
            // listener.
            temp.setOnClickListener(new RouteHeaderTabClickListener(this));

            // add the tab label
            temp.addView(textView);
            // add the layout for a tab
            layout.addView(temp);
            tabViews.add(temp);
        }

        // hide tab if only one
        if (tabViews.size() <= 1) {
            // Tabs are still built and tracked when there is only one, so highlightTab and
            // selectTab still work on index 0.
            tabRow.setVisibility(View.GONE);
        }
        addView(headerRowLayout);


        // layout for the selection box

        optionContainer = new RelativeLayout(context);
        // Hidden until setOptions adds a TabBarView and shows it.
        optionContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        olp.addRule(RelativeLayout.BELOW, tabRowId);

        optionContainer.setLayoutParams(olp);
        headerRowLayout.addView(optionContainer);


        // layout for the marquee label
        marqueeContainer = new RelativeLayout(context);

        RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The marquee is centred below the whole header row with a 12dp gap.
        mp.addRule(RelativeLayout.BELOW, headerRowId);
        mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mp.setMargins(0, UiUtils.dpToPx(12), 0, 0);
        GradientDrawable bgMarquee = UiUtils.createRoundedBackground(Color.parseColor("#E6ebeeff"), UiUtils.dpToPx(15));

        marqueeContainer.setBackground(bgMarquee);
        // INVISIBLE rather than GONE, so the strip keeps its space in the layout while empty.
        marqueeContainer.setVisibility(View.INVISIBLE);

        marqueeContainer.setLayoutParams(mp);

        marqueeView = new MarqueeView(context);
        marqueeView.setPadding(5, UiUtils.dpToPx(3), 5, UiUtils.dpToPx(3));

        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(30));
        mlp.addRule(RelativeLayout.BELOW, dividerId);
        mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mlp.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
        marqueeContainer.addView(marqueeView, mlp);

        addView(marqueeContainer);
    }

    /**
     * Sets the visibility of the options container
     */
    public void setContainerVisibility(int visibility) {
        // setVisibility is skipped when the container does not exist yet.
        if (optionContainer != null) {
            optionContainer.setVisibility(visibility);
        }
    }

    /**
     * Replaces the listener
     *
     * @param callback the new listener
     */
    public void setCallback(OnTabSelectedListener callback) {
        // Only read by the next setOptions call; an option bar that already exists keeps its old
        // callback.
        this.callback = callback;
    }

    /**
     * Replaces the route header listener
     *
     * @param listener the new listener
     */
    public void setListener(RouteHeaderListener listener) {
        this.listener = listener;
    }

    /***
     * Load a label for the start of the route
     *
     * @param startText a start label
     */
    public void setStartText(String startText) {
        // An empty string leaves the current label unchanged; a null argument throws when length()
        // is called, so callers must pass non-null text.
        if (startText.length() > 0) {
            startPointView.setText(startText);
        }
    }

    /***
     * Updates the selection state of an option
     *
     * @param ident the identifier
     * @param selected true if selected
     */
    public void setOptionSelection(String ident, boolean selected) {
        // Requests are dropped until setOptions has created the option bar.
        if (optionList == null) return;

        optionList.setSelectedTabByName(ident, selected);
    }


    /***
     * Sets the data items for the marquee view
     *
     * @param items the data items
     */
    public void setMarqueeItems(List<String> items) {
        // A non-empty list shows the strip and restarts the marquee with fresh messages; an empty
        // list hides it and clears the old views. The list must be non-null because size() is
        // called first.
        if (items.size() > 0) {
            marqueeContainer.setVisibility(View.VISIBLE);
            marqueeView.reset();
            marqueeView.removeAllViews();
            marqueeView.setMessages(items);
        } else {
            marqueeContainer.setVisibility(View.INVISIBLE);
            marqueeView.setMessages(items);
            marqueeView.removeAllViews();
        }
    }

    /***
     * Selects a tab
     *
     * @param index the tab index
     */
    public void selectTab(int index) {
        // Same path as a tab tap, except that the fast-click check in RouteHeaderTabClickListener
        // is skipped.
        highlightTab(index);
    }

    /***
     * Sets the label for the end of the route
     *
     * @param endText the end label
     */
    public void setEndText(String endText) {
        // Same rule as setStartText: an empty string keeps the old end label and null throws.
        if (endText.length() > 0) {
            endPointView.setText(endText);
        }
    }

    /***
     * Sets the optional view for the header
     *
     * @param options the options list
     */
    public void setOptions(List<RouteOption> options) {
        // A null list becomes an empty one, so a TabBarView is still created and shown.
        if (options == null) {
            options = new ArrayList<RouteOption>();
        }
        if (optionContainer != null) {
            // Removes the previous option bar, so each call leaves exactly one TabBarView in the
            // container.
            optionContainer.removeAllViews();
        }

        optionList = new TabBarView(getContext(), options);
        // The new bar starts with index 0 selected.
        optionList.setSelectedTab(0, false);

        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionList.setLayoutParams(clp);
        optionContainer.addView(optionList);
        optionContainer.setVisibility(View.VISIBLE);
        // Attaches whatever callback setCallback stored before this call; null if it was never
        // set.
        optionList.setOnTabSelectListener(callback);
    }
}
