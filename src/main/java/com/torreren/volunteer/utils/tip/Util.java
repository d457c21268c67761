/*
 * Shows a tip popup at the top of an activity with a title and summary. The popup closes on an
 * upward swipe, on a tap that opens MessageDetailActivity with the same text, or on a timer. The
 * popup lives in a static field shared by all instances, so each new tip replaces the previous one
 * and dissPop closes the current one. The touch handler reads this instance's context, title and
 * summary fields, so it uses the values from this instance's latest showTips call.
 */
package com.torreren.volunteer.utils.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.MessageDetailActivity;

public class Util {
    private Context context;

    private static PopupWindow reportVideoPopwindow;
    /**
     * Y of the last press, compared on release to tell a swipe from a tap.
     */
    private float startY;
    private String title;
    private String summary;
    public void showTips(Activity activity, String ttl, String smry) {
        context = activity;
        title = ttl;
        summary = smry;
        // 获取根布局，用于定位弹窗
        ViewGroup frameLayout = activity.findViewById(android.R.id.content);
        // The content frame's first child is the anchor; without one the popup is built but not
        // shown, though the timer still runs.
        View contentView = frameLayout.getChildAt(0);
        View view_popupwindow_main =  LayoutInflater.from(activity).inflate(R.layout.activity_popupwindow_tips, null);

        TextView textView = view_popupwindow_main.findViewById(R.id.tv_video_title);
        TextView tv_video_summary = view_popupwindow_main.findViewById(R.id.tv_video_content);
        textView.setText(ttl);
        tv_video_summary.setText(smry);

        if (reportVideoPopwindow != null) {
            reportVideoPopwindow.dismiss();
        }
        reportVideoPopwindow = new PopupWindow(activity);
        // This local keeps the listener and timer tied to this popup after the static field is
        // replaced.
        final PopupWindow popup = reportVideoPopwindow;
        reportVideoPopwindow.setContentView(view_popupwindow_main);
        reportVideoPopwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        reportVideoPopwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        reportVideoPopwindow.setBackgroundDrawable(dw);
        // 在屏幕顶部显示
        if (contentView != null) {
            reportVideoPopwindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        }
        // 加载动画
        reportVideoPopwindow.setAnimationStyle(R.style.PopWindowAnimStyle);
        reportVideoPopwindow.update();

        // 上滑关闭弹窗，点击打开消息详情
        RelativeLayout rl_tips = view_popupwindow_main.findViewById(R.id.rl_tips);
        rl_tips.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Upward travel over 50 px closes the popup: pressed at y=120 and released at y=60
                // moves 60 and dismisses, while a release at y=90 moves 30 and opens the detail
                // screen.
                if (startY - event.getY() > 50) {
                    popup.dismiss();
                } else {
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("summary", summary);
                    context.startActivity(intent);
                    if (popup != null) {
                        popup.dismiss();
                    }
                }
            }
            // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
            return true;
        });
        // Auto-dismisses after 10000 ms (10 s). The task closes only the popup created by this
        // call, even if showTips was called again meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (popup != null) {
                popup.dismiss();
            }
        },10000);
    }

    public void dissPop(){
        if (reportVideoPopwindow != null) {
            reportVideoPopwindow.dismiss();
        }
    }
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, leaving the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private float dip2px(Context context, int i) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest once the caller truncates: 10 dp at density 2.0 gives 20.5.
        return i * scale + 0.5f;
    }
}
