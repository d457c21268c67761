package com.evvavio.views.component;

import com.evvavio.model.PoiListItem;

/**
 * 路线状态改变事件回调接口
 */

public interface RouteStateListener {

    /**
     * 路线打开时
     *
     * @param item 当前路线
     */
    void onOpened(PoiListItem item);

    /**
     * 路线关闭时
     *
     * @param item 当前路线
     */
    void onClosed(PoiListItem item);

    /**
     * 退出导航时
     *
     * @param item 当前路线
     */
    void onExited(PoiListItem item);

}
