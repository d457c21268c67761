/*
 * Click listener that passes a click on to onNoDoubleClick only when more than the throttle
 * interval has passed since the last accepted click.
 */
package com.torreren.volunteer.basebanner;

import android.view.View;

/**
 * 防重复点击的监听类
 */

public abstract class RuuByPayOnNoDoubleClickListener implements View.OnClickListener
{
    private int mThrottleFirstTime = 1000;

    private long mLastClickTime = 0;

    public RuuByPayOnNoDoubleClickListener()
    {

    }

    /**
     * @param throttleFirstTime 设置每次有效点击的间隔时间 单位毫秒
     */
    public RuuByPayOnNoDoubleClickListener(int throttleFirstTime)
    {
        mThrottleFirstTime = throttleFirstTime;
    }

    @Override
    public void onClick(View v)
    {
        long currentClickTime = System.currentTimeMillis();
        // With the default 1000 and a last accepted click at 5000, a click at 5800 is dropped and
        // one at 6001 passes. Dropped clicks do not move mLastClickTime.
        if (currentClickTime - mLastClickTime > mThrottleFirstTime) {
            mLastClickTime = currentClickTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
