/*
 * Turns a tap on a tab cell into selectTab on its bar, using the cell's Integer tag, unless
 * ViewUtils.isFastClick rejects it.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

class TabClickListener implements View.OnClickListener {
	final TabBarView tabBar;

	TabClickListener(TabBarView tabbarview) {
		tabBar = tabbarview;
	}

	@Override
	public void onClick(View view) {
		if (ViewUtils.isFastClick()) {
			return;
		}
		tabBar.selectTab(((Integer) view.getTag()).intValue(), true);
	}
}
