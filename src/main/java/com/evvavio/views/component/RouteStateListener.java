package com.evvavio.views.component;

import com.evvavio.model.PoiItem2;

/**
 * 路线状态改变事件回调接口
 */

public interface RouteStateListener {

    /**
     * 路线打开时
     *
     * @param item 当前路线
     */
    void onOpened(PoiItem2 item);

    /**
     * 路线关闭时
     *
     * @param item 当前路线
     */
    void onClosed(PoiItem2 item);

    /**
     * 退出导航时
     *
     * @param item 当前路线
     */
    void onExited(PoiItem2 item);

}
