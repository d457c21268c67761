package com.evvavio.views.component;

/**
 * 回调事件接口
 */
public interface RouteTransitCallback {

    /**
     * 导航到线路时回调
     *
     * @param transitRouteInfo 线路
     */
    void onRouteSelected(TransitRouteInfo transitRouteInfo);

    /**
     * 选中站点导航到另一线路时回调事件
     *
     * @param last 之前的线路
     * @param now  当前线路
     */
    void onRouteChanged(TransitRouteInfo last, TransitRouteInfo now);

    /**
     * 导航到线路具体站点时回调
     *
     * @param transitRouteInfo 线路
     * @param pos              选中的站点索引值
     */
    void onRouteSelectedAt(TransitRouteInfo transitRouteInfo, int pos);

    /**
     * 视图状态改变时回调
     *
     * @param index 不同视图状态，0:退出导航，1：半屏模式，2：全屏模式
     */
    void onIndexSelected(int index);

    /**
     * @param transitRouteInfo 线路
     */
    void onRouteDeselected(TransitRouteInfo transitRouteInfo);

    /**
     * @param transitRouteInfo 线路
     * @param index            站点索引值
     */
    void onRouteDeselectedAt(TransitRouteInfo transitRouteInfo, int index);

    /**
     * 视图高度变化时回调事件
     *
     * @param pos 当前视图高度
     */
    void onIndexChanged(int pos);

    /**
     * 点击刷新时回调事件
     */
    void onRefresh();

}
