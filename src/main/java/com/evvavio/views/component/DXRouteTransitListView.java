/*
 * Builds a panel that shows one of three areas: a loading spinner, a bold message, or a row of
 * transit items with action buttons beneath it. It also reports item choices to a
 * TransitItemListener. initViews creates every child once, and setItems, showLoading and
 * showMessage then only switch which area is visible and refill the item row. Taps on items reach
 * onClick, which moves the selection and passes the whole list plus the chosen item's number to
 * the listener; selectItem does the same from code. The list given to the constructor or setItems
 * is kept by reference, not copied.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

import java.util.List;

public class DXRouteTransitListView  extends LinearLayout implements android.view.View.OnClickListener
{
    private List<TransitItem> items;
    /**
     * Item view currently drawn as selected. It starts null, and onClick returns early while it is
     * null, so only selectItem can make the first selection.
     */
    TransitItemView selectedView;

    private LinearLayout itemContainer;
    private ProgressBar progressBar;
    private LinearLayout buttonRow;
    private LinearLayout contentLayout;
    private LinearLayout startNavButton;
    TransitItemListener listener;
    private TextView messageView;

    public DXRouteTransitListView(Context context)
    {
        super(context);
        selectedView = null;
        itemContainer = null;
        progressBar = null;
        buttonRow = null;
        contentLayout = null;
        startNavButton = null;
        listener = null;
        messageView = null;
        items = null;
        initViews();
    }
    public DXRouteTransitListView(Context context, List<TransitItem> transitItems) {
        super(context);
        selectedView = null;
        itemContainer = null;
        progressBar = null;
        buttonRow = null;
        contentLayout = null;
        startNavButton = null;
        listener = null;
        messageView = null;
        items = transitItems;
        // initViews must run before setItems, because setItems fills itemContainer, which
        // initViews creates.
        initViews();
        setItems(transitItems);  // ✅ 初始化数据
    }

    /**
     * Both constructors call this. It only appends children, so calling it a second time would add
     * a second spinner, message and content area.
     */
    public void initViews()
    {
        setFocusable(true);
        setClickable(true);

        LinearLayout.LayoutParams messageLayout;
        int margin_16dp;
        // Centred (gravity 17) message view that starts GONE (8). showMessage is what reveals it.
        messageView = new TextView(getContext());
        messageLayout = new LinearLayout.LayoutParams(-1, -2);
        messageLayout.gravity = 17;
        margin_16dp = UiUtils.dpToPx(15);
        messageLayout.setMargins(margin_16dp, margin_16dp, margin_16dp, margin_16dp);
        messageView.setGravity(17);
        messageView.setVisibility(8);
        messageView.setTextSize(16);
        messageView.setTypeface(messageView.getTypeface(), Typeface.BOLD);
        messageView.setTextColor(UiUtils.colorPrimaryBlue);
        addView(messageView, messageLayout);

        int margin_4dp = UiUtils.dpToPx(3);

        progressBar = new ProgressBar(getContext());
        // Full-width spinner whose height is fourteen times the dpToPx(3) value.
        LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(-1, margin_4dp * 14);
        progressLayout.gravity = 16;
        addView(progressBar, progressLayout);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(1);
        contentLayout.setVisibility(8);
        // Weight 1 lets the content area take the height left after the message and spinner. It
        // stays GONE until setItems runs.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1, 1);
        addView(contentLayout, contentParams);
        itemContainer = new LinearLayout(getContext());
        // Horizontal orientation places the items side by side, and each item's weight of 1 splits
        // the row evenly.
        itemContainer.setOrientation(0);
        itemContainer.setClickable(true);
        LinearLayout.LayoutParams itemParamsLayout = new LinearLayout.LayoutParams(-1, -2, 1);
        itemParamsLayout.setMargins(0, UiUtils.dpToPx(5), 0, 0);
        contentLayout.addView(itemContainer, itemParamsLayout);
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(0);
        // Gray separator one pixel high between the item row and the button row.
        LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(-1, 1);
        line.setBackgroundColor(UiUtils.colorGray);
        contentLayout.addView(line, lineLayout);
        buttonRow = new LinearLayout(getContext());
        buttonRow.setOrientation(0);
        buttonRow.setPadding(0, UiUtils.dpToPx(4), 0, UiUtils.dpToPx(4));
        LinearLayout.LayoutParams buttonRowLayout = new LinearLayout.LayoutParams(-1, -2);
        contentLayout.addView(buttonRow, buttonRowLayout);

        // 路线详情按钮：创建但不加入 buttonRow
        LinearLayout detailButton = new LinearLayout(getContext());
        detailButton.setOrientation(0);
        detailButton.setGravity(16);
        detailButton.setClickable(true);
        new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(40), 0.333f)
                .setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(2), UiUtils.dpToPx(3), UiUtils.dpToPx(2));
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(BitmapManager.getInstance().getBitmap("route_detailed_3x.png"));
        LinearLayout.LayoutParams iconContainerLayout = new LinearLayout.LayoutParams(UiUtils.dpToPx(16), UiUtils.dpToPx(16));
        iconContainerLayout.setMargins(UiUtils.dpToPx(10), 0, 0, 0);
        detailButton.addView(iv, iconContainerLayout);
        TextView tv = new TextView(getContext());
        tv.setText("路线详情");
        tv.setTextSize(16);
        tv.setTextColor(UiUtils.colorDarkText);
        detailButton.addView(tv, new LinearLayout.LayoutParams(-2, -2));

        // ✅ 设置按钮点击事件
        detailButton.setOnClickListener(new NoOpClickListener(this));

        LinearLayout simulateContainer = new LinearLayout(getContext());
        simulateContainer.setOrientation(0);
        simulateContainer.setClickable(true);
        // The simulate and start buttons each get weight 0.333 with wrap width, so they share the
        // button row between them.
        LinearLayout.LayoutParams simulateButtonLayout = new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(40), 0.333f);
        simulateButtonLayout.setMargins(UiUtils.dpToPx(13), UiUtils.dpToPx(2), UiUtils.dpToPx(3), UiUtils.dpToPx(2));
        simulateContainer.setBackground(
            UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(20), 1, UiUtils.colorBlue));
        simulateContainer.setGravity(17);
        TextView simulateText = new TextView(getContext());
        simulateText.setText("模拟导航");
        simulateText.setTextSize(18);
        simulateText.setTextColor(UiUtils.colorBlue);
        simulateContainer.addView(simulateText, new LinearLayout.LayoutParams(-2, -2));
        simulateContainer.setOnClickListener(new TransitItemPrimaryClickListener(this));
        buttonRow.addView(simulateContainer, simulateButtonLayout);
        startNavButton = new LinearLayout(getContext());
        startNavButton.setOrientation(0);
        startNavButton.setGravity(17);
        startNavButton.setClickable(true);
        LinearLayout.LayoutParams startNavButtonLayout = new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(40), 0.333f);
        startNavButtonLayout.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(2), UiUtils.dpToPx(13), UiUtils.dpToPx(2));
        GradientDrawable bgDrawable =
            UiUtils.createRoundedBackground(UiUtils.colorBlue, (float)UiUtils.dpToPx(20));
        startNavButton.setBackground(bgDrawable);
        ImageView navIcon = new ImageView(getContext());
        navIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("startNavi_3x.png"));
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(UiUtils.dpToPx(18), UiUtils.dpToPx(18));
        startNavButton.addView(navIcon, iconLayout);
        TextView navText = new TextView(getContext());
        navText.setText("开始导航");
        navText.setTextSize(18);
        navText.setTextColor(UiUtils.colorWhite);
        LinearLayout.LayoutParams layoutParamsLayout = new LinearLayout.LayoutParams(-2, -2);
        startNavButton.addView(navText, layoutParamsLayout);
        // This listener stays attached for good. setStartNavEnabled only switches clickability and
        // the background colour.
        startNavButton.setOnClickListener(new TransitItemSecondaryClickListener(this));
        buttonRow.addView(startNavButton, startNavButtonLayout);

    }

    public void selectItem(int index)
    {
        // The child count includes the divider views that setItems places between items.
        int count = itemContainer.getChildCount();
        if( index >= 0 && index < count )
        {
            if( selectedView != null )
                selectedView.setSelected(false);
            selectedView = (TransitItemView)itemContainer.getChildAt(index);
            selectedView.setSelected(true);
            
            TransitItemListener listenerLocal = listener;
            if( listenerLocal != null )
            {
                // The listener gets the item's own number field, not the position in the list.
                int itemNumber = selectedView.getItem().number.intValue();
                listenerLocal.onItemsChanged(items, itemNumber);
            }
        }
    }

    public void setListener(TransitItemListener listener)
    {
        this.listener = listener;
    }

    public void showMessage(String message)
    {
        messageView.setVisibility(View.VISIBLE);
        // The list and the item views are left as they are; they are only hidden.
        progressBar.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        messageView.setText(message);
    }

    public void setItems(List<TransitItem> transitItems)
    {

        int margin_4dp = UiUtils.dpToPx(3);
        items = transitItems;
        // Drops the old item views and dividers before rebuilding. A null list leaves the row
        // empty, but the content area is still shown below.
        itemContainer.removeAllViewsInLayout();
        
        if( items != null )
        {
            for(int i = 0; i < items.size(); i++)
            {
                TransitItem item = items.get(i);
                TransitItemView itemView = new TransitItemView(this,getContext(), item);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1, 1);
                params.setMargins(margin_4dp, UiUtils.dpToPx(1), margin_4dp, margin_4dp);
                // The view id equals the list index, so item views carry ids 0 to n-1.
                itemView.setId(i);
                itemView.setOnClickListener(this);
                itemContainer.addView(itemView, params);
                // A divider follows every item except the last. Three items therefore give five
                // children, with the items at positions 0, 2 and 4.
                if(i < items.size() - 1)
                {
                    LinearLayout divider = new LinearLayout(getContext());
                    divider.setOrientation(1);
                    // The divider is one pixel wide and full height, inset by 6 dp at top and
                    // bottom.
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, -1);
                    divider.setBackgroundColor(UiUtils.colorGray);
                    dividerParams.setMargins(0, UiUtils.dpToPx(6), 0, UiUtils.dpToPx(6));
                    itemContainer.addView(divider, dividerParams);
                }
            }
        }
        
        progressBar.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    /**
     * Disabling makes the start button ignore taps and gives it a gray background; enabling
     * restores the blue one.
     */
    public void setStartNavEnabled(boolean enabled)
    {
        startNavButton.setClickable(enabled);
        
        GradientDrawable background;
        if(enabled)
        {
            background = UiUtils.createRoundedBackground(UiUtils.colorBlue, (float)UiUtils.dpToPx(20));
        } else
        {
            background = UiUtils.createRoundedBackground(UiUtils.colorGray, (float)UiUtils.dpToPx(20));
        }
        startNavButton.setBackground(background);
    }

    public void showLoading()
    {
        progressBar.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        messageView.setVisibility(GONE);
        messageView.setText("");
        
        // The list is cleared in place. Because setItems stores the caller's reference, the
        // caller's list is emptied too.
        if( items != null )
            items.clear();
        
        itemContainer.removeAllViewsInLayout();
    }

    @Override
    public void onClick(View v)
    {
        // Taps are ignored until a first selection exists.
        TransitItemView last = selectedView;
        if( last == null )
            return;
        else
        {
            last.setSelected(false);
            // Only item views registered in setItems use this listener, so v is always a
            // TransitItemView.
            selectedView = (TransitItemView)v;
            selectedView.setSelected(true);
            
            TransitItemListener listenerLocal = listener;
            if( listenerLocal != null )
            {
                List<TransitItem> itemList = items;
                int itemNumber = selectedView.getItem().number.intValue();
                listenerLocal.onItemsChanged(itemList, itemNumber);
            }
            return;
        }
    }
}
