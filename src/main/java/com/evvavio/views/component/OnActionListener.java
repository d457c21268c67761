package com.evvavio.views.component;

/**
 * 自定义事件动作回调接口
 */

public interface OnActionListener {
    /**
     * 点击事件
     */
    void onAction();
}
