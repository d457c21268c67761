/*
 * Builds a horizontal row of tabs, one cell per RouteOption, each holding an icon and a title, in
 * the constructor. A click on a cell goes through TabClickListener, which passes the cell's
 * Integer tag to selectTab. selectTab restyles every cell, enlarges and colours the chosen one and
 * tells the listener. The row is hidden when there are fewer than two tabs.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选项卡栏
 */
public class TabBarView extends RelativeLayout {

	public List<RouteOption> tabs;
	public List<LinearLayout> tabViews = new ArrayList<>();

	private OnTabSelectedListener listener = null;

	// 防止因为点击可能快速触发（选项卡切换）
	private boolean updating = false;

	// 选项卡标题的默认字号（像素）
	private float defaultTextSize;

	// 标记选中的tab
	void selectTab(int index, boolean notifyListener) {
		// A call made while a selection is running returns at once, for example from a listener
		// that selects again.
		if (updating) {
			return;
		}
		// Indexes past the end are ignored, while -1 clears every highlight and skips the
		// listener.
		if (index > tabViews.size() - 1)
			return;
		updating = true;
		LinearLayout child;
		TextView tabTitle;
		for (int i = 0; i < tabViews.size(); i++) {
			child = tabViews.get(i);
			// Index 1 is the title because buildTabs adds the icon first.
			tabTitle = (TextView) child.getChildAt(1);

			GradientDrawable background = null;
			if (i == index) {
				tabTitle.setTextColor(Color.parseColor("#FFFFFF"));
				// setTextSize(float) is in sp, while unselected tabs go back to the pixel size
				// recorded in buildTabs.
				tabTitle.setTextSize(16f);
				background = UiUtils.createRoundedBackground(UiUtils.colorBlue, (float) UiUtils.dpToPx(20));
			} else {
				tabTitle.setTextColor(Color.parseColor("#333333"));
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
			}
			child.setBackground(background);
			child.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
		}

		if (this.listener != null && notifyListener) {
			if (index >= 0)
				listener.onTabSelected(tabs.get(index));
		}
		updating = false;
	}

	private void selectTabByName(String tab, boolean notifyListener) {
		// An empty or null name clears the selection, and a name that matches nothing changes
		// nothing. Duplicate names call selectTab once per match, so the last match ends up
		// selected.
		if (tab == null || tab.length() == 0) {
			selectTab(-1, notifyListener);
		} else {
			int index = -1;
			for (int i = 0; i < tabs.size(); i++) {
				if (tab.equals(tabs.get(i).name)) {
					index = i;
					selectTab(index, notifyListener);
				}
			}
		}
	}

	public void buildTabs() {
		this.setFocusable(true);
		this.setClickable(true);
		Context c = getContext();
		LinearLayout lr = new LinearLayout(c);
		lr.setOrientation(LinearLayout.HORIZONTAL);
		lr.setBackgroundColor(UiUtils.colorWhite);
		lr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout childLayout = new LinearLayout(c);
		childLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		llps.setMargins(0, UiUtils.dpToPx(10), 0, 0);
		childLayout.setLayoutParams(llps);
		lr.addView(childLayout);
		LinearLayout cell;
		for (int i = 0; i < tabs.size(); i++) {
			cell = new LinearLayout(c);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// All cells have the same weight, so spare width is split evenly between them.
			llp.weight = 2;
			llp.gravity = Gravity.CENTER;
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(llp);
			cell.setOrientation(LinearLayout.HORIZONTAL);
			RouteOption tab = tabs.get(i);
			ImageView icon = new ImageView(getContext());
			icon.setImageBitmap(BitmapManager.getInstance().getDensityBitmap(tab.iconName));
			RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
			imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			icon.setLayoutParams(imageLayoutParam);
			cell.addView(icon);
			TextView tv = new TextView(c);
			tv.setGravity(Gravity.RIGHT);
			tv.setText(tab.name);
			cell.setTag(i);
			tv.setTextColor(Color.parseColor("#333333"));
			// This records the TextView's default size before any tab is styled, and selectTab
			// uses it to restore unselected titles.
			defaultTextSize = tv.getTextSize();
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvLayoutParams.gravity = Gravity.CENTER;
			tv.setLayoutParams(tvLayoutParams);
			cell.setOnClickListener(new TabClickListener(this));
			cell.addView(tv);
			childLayout.addView(cell);
			tabViews.add(cell);
		}
		// With one tab or none the row is hidden, but it is still added.
		if (tabViews.size() <= 1) {
			lr.setVisibility(View.GONE);
		}
		this.addView(lr);
	}

	public TabBarView(Context c, List<RouteOption> tabs) {
		super(c);
		this.tabs = tabs;
		buildTabs();
	}

	public void setSelectedTab(int index, boolean notifyListener) {
		selectTab(index, notifyListener);
	}

	public void setOnTabSelectListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void setSelectedTabByName(String tab, boolean notifyListener) {
		selectTabByName(tab, notifyListener);
	}
}
