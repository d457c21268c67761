/*
 * Shows a list of floor names as a vertical scrolling picker with the middle row highlighted.
 * setItems or setItemArray pads the list with blankCount empty strings at each end, and
 * refreshItems then adds the entries to the single inner container in reverse order. The first
 * item view measured fixes itemHeight, and this view's height becomes itemHeight * visibleCount.
 * Every scroll change calls updateHighlight with the scroll offset to restyle the centre row.
 * Lifting a finger calls scheduleSnap, and scrollToItem sets selectedIndex and posts a scroll to a
 * named floor.
 */
package com.evvavio.views.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class IndoorFloorSwitchView extends ScrollView {

    public static final String TAG = "IndoorFloorSwitchView";
    int screenWidth;
    /**
     * Set only in scheduleSnap, to the scroll offset at the moment snapRunnable is posted.
     */
    int savedScrollY;
    Bitmap indicatorBitmap = null;
    Runnable snapRunnable;// 滚动停止后的位置处理
    private static final int MODE_NONE = 0;
    private static final int MODE_ACTIVE = 1;
    /**
     * Starts at -1, and after the first scroll change it is 1 when the offset grew and 0
     * otherwise.
     */
    private int lastScrollDirection = -1;
    /**
     * 自身用于显示的list
     */
    private List<String> items;
    private IndexListener indexListener;// 回调
    private Context mContext;
    private LinearLayout container;
    int itemHeight;// item高度
    private int visibleCount;
    int highlightColor;// 高亮颜色
    int dividerColor;// 分隔线颜色

    /**
     * 补充几个按钮位置为空，里面的按钮才能正常居中
     */
    int blankCount;

    /**
     * 自身list的选中下标
     */
    int selectedIndex;

    /**
     * 滚动完成后处理方法延时
     */
    int snapDelay;

    public static int measuredHeightOf(View childView) {
        forceMeasure(childView);
        return childView.getMeasuredHeight();
    }

    private void init(Context context) {
        itemHeight = 0;
        highlightColor = Color.parseColor("#eeffffff");
        dividerColor = Color.parseColor("#44383838");
        selectedIndex = 1;
        snapDelay = 50;
        edgePadding = 4;
        blankCount = 1;
        mContext = context;
        items = new ArrayList<>();
        setVerticalScrollBarEnabled(false);
        indicatorBitmap = BitmapManager.getInstance().getBitmap("map_indoor_select.png");
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // ScrollView takes one direct child, so every item view goes into container and never into
        // this view.
        addView(container);
        // 滚动停止后进行位置处理的runnable
        snapRunnable = new ScrollSnapRunnable(this);
    }

    int edgePadding;

    public IndoorFloorSwitchView(Context context) {
        super(context);
        init(context);
    }

    public IndoorFloorSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndoorFloorSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 根据滚动位置高亮处于中间的条目
     */
    private void updateHighlight(int centerY) {
        // centerY is the scroll offset, and it is rounded to the nearest row and shifted down by
        // blankCount rows. With itemHeight 40 and blankCount 1, 50 gives quotient 1 and remainder
        // 10, so child 2 is highlighted, while 70 leaves remainder 30 (> 20) and gives child 3.
        int onScreen = (centerY / itemHeight) + blankCount;
        int pos = (centerY % itemHeight);
        int quotient = centerY / itemHeight;
        onScreen = quotient + blankCount;
        if (pos == 0) {
            onScreen = quotient + blankCount;
        } else if (pos > (itemHeight / 2)) {
            onScreen = quotient + blankCount + 1;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children are the TextViews built by createItemView. Only the child at onScreen gets
            // the blue text and indicator background, and every other child goes grey with no
            // background.
            TextView tv = (TextView) container.getChildAt(i);
            if (tv == null) {
                return;
            }
            Drawable bg = null;
            if (onScreen == i) {
                tv.setTextColor(Color.parseColor("#0288ce"));
                bg = new BitmapDrawable(indicatorBitmap);
            } else {
                tv.setTextColor(Color.parseColor("#bbbbbb"));
            }
            tv.setBackground(bg);
        }
    }

    public static void forceMeasure(View view) {
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Width is unspecified and height has a very large AT_MOST bound, so the view reports its
        // natural size.
        int heightMS = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        view.measure(widthMS, heightMS);
    }

    public static int measuredWidthOf(View childView) {
        forceMeasure(childView);
        return childView.getMeasuredWidth();
    }

    private TextView createItemView(String text) {
        TextView itemView = new TextView(mContext);
        itemView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setSingleLine(true);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView.setText(text);
        itemView.setGravity(Gravity.CENTER);
        itemView.getPaint().setFakeBoldText(true);
        itemView.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(7), UiUtils.dpToPx(10), UiUtils.dpToPx(7));
        // Only the first item created is measured. Its height sizes both the container and this
        // view, so with 40 px and blankCount 1 the view is 120 px tall.
        if (itemHeight == 0) {
            itemHeight = measuredHeightOf(itemView);
            container.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            itemHeight * visibleCount));
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    itemHeight * visibleCount));
        }
        itemView.setOnClickListener(new FloorSelectClickListener(this, text));
        return itemView;
    }

    private void refreshItems() {
        if (items == null || items.size() == 0) {
            return;
        }
        container.removeAllViews();
        // Set before the loop because createItemView reads visibleCount when it sizes the view.
        visibleCount = (blankCount * 2) + 1;
        // Reverse order puts the last entry at the top, so ["", "B1", "1F", "2F", ""] shows from
        // top to bottom "", "2F", "1F", "B1", "".
        for (int i = items.size() - 1; i >= 0; i--) {
            container.addView(createItemView(items.get(i)));
        }
        // At scroll 0 the highlighted child is the one at index blankCount, just below the top
        // padding.
        updateHighlight(0);
    }

    private List<String> getItems() {
        return items;
    }

    final int[] getVisibleRange() {
        // Gives the container-space Y span of the middle row, so itemHeight 40 and blankCount 1
        // give [40, 80].
        return new int[]{itemHeight * blankCount, itemHeight * (blankCount + 1)};
    }

    final void notifyIndexChanged() {
        if (indexListener != null) {
            // Any Throwable from the listener is dropped here, so it never reaches the scroll code
            // that called this.
            try {
                indexListener.onIndexChanged(getSelectedIndex());
            } catch (Throwable tr) {
            }
        }
    }

    public void recycleBitmap() {
        if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            indicatorBitmap.recycle();
            indicatorBitmap = null;
        }
    }

    public String getSelectedItem() {
        // Reads the list from the end because the container holds it reversed, so with 5 entries
        // and selectedIndex 1 it returns items[3].
        return items.get(items.size() - 1 - selectedIndex);
    }

    public int getSelectedIndex() {
        if (items == null || items.size() == 0) {
            return 0;
        }
        // The reversed position is converted and clamped to [0, size - 2 * blankCount]. With 3
        // floors plus 2 blanks and selectedIndex 1, 5 - 1 - 1 - 1 gives 2.
        int index = items.size() - 1 - selectedIndex - blankCount;
        return Math.min(items.size() - blankCount * 2, Math.max(0, index));
    }

    public IndexListener getIndexListener() {
        return indexListener;
    }

    public void setItems(List<String> stateList) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // The given entries are copied into the existing list and then padded. An empty list still
        // leaves 2 * blankCount blanks, so refreshItems goes on to build the blank rows.
        this.items.clear();
        this.items.addAll(stateList);
        for (int i = 0; i < blankCount; i++) {
            this.items.add(0, "");// 首尾使用空字符串填充
            this.items.add("");
        }
        refreshItems();
    }

    public void setItemArray(String[] array) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        for (int i = 0; i < array.length; i++) {
            this.items.add(array[i]);
        }
        for (int i = 0; i < blankCount; i++) {
            this.items.add(0, "");
            this.items.add("");
        }
        refreshItems();
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * 记录当前滚动位置，并延时进行滚动停止后的处理
     */
    public void scheduleSnap() {
        // The same snapRunnable instance is posted each time, snapDelay ms later (50 by default).
        savedScrollY = getScrollY();
        this.postDelayed(snapRunnable, snapDelay);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (screenWidth == 0) {
            // mContext must be an Activity here, and the display width is looked up only while
            // screenWidth is still 0.
            screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        }
        if (d == null) {
            // A null drawable is replaced by an IndicatorDrawable bound to this view.
            d = new IndicatorDrawable(this);
        }
        super.setBackgroundDrawable(d);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateHighlight(t);
        lastScrollDirection = (t > oldt) ? 1 : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // screenWidth is set first, so the Activity lookup in setBackgroundDrawable runs only when
        // the new width is 0.
        screenWidth = w;
        Drawable drawable = UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(8), 1, UiUtils.colorGray);
        setBackgroundDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // Only the final lift of the finger is handled, and the event still reaches ScrollView
            // below.
            case MotionEvent.ACTION_UP:
                scheduleSnap();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Fling speed is cut to a third, so 3000 px/s scrolls like 1000 px/s.
        super.fling(velocityY / 3);
    }

    public void scrollToItem(String floorName) {
        if (items == null || items.size() == 0) {
            return;
        }
        // With floors ["B1", "1F", "2F"] and blankCount 1, size is 5. Asking for "1F" gives
        // foundIndex 2, _floated 3 and startIndex 1, and one row of scroll centres child 2, which
        // holds "1F". The first match wins on duplicates.
        int foundIndex = items.indexOf(floorName);
        int _floated = items.size() - blankCount - 1;
        int startIndex = (_floated - foundIndex);
        selectedIndex = startIndex + blankCount;
        // 滚动到楼层
        post(new ScrollToFloorRunnable(this, startIndex));
    }

    public int getBlankCount() {
        return blankCount;
    }

    public void setBlankCount(int blankCount) {
        // Existing padding is not rebuilt here, so the new count takes effect only at the next
        // setItems or setItemArray.
        this.blankCount = blankCount;
    }

    public void setIndicatorBitmap(Bitmap indicatorBitmap) {
        this.indicatorBitmap = indicatorBitmap;
    }

    public void setShown(boolean visable) {
        // Hiding uses GONE, so the picker gives up its layout space, and a call that matches the
        // current state does nothing.
        final int newState = visable ? View.VISIBLE : View.GONE;
        if (visable) {
            if (isViewVisible()) {
                return;
            }
        } else {
            if (!isViewVisible()) {
                return;
            }
        }
        setVisibility(newState);
    }

    public boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }
	
}
