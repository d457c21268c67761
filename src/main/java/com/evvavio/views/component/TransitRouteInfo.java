/*
 * Data holder for one transit route: its id, name, stations, line segments, direction, color and a
 * free-form tag.
 */
package com.evvavio.views.component;

import java.util.ArrayList;

/**
 * 公交路线数据
 */
public class TransitRouteInfo {

    /**
     * 路线id
     */
    public Integer routeId;
    /**
     * 路线名称
     */
    public String routeName;
    /**
     * 路线站点信息
     */
    public ArrayList<StationInfo> stations;
    /**
     * 存储当前路线所经过的线路名称.方向等
     */
    public ArrayList<LineSegment> segments;
    /**
     * 线路方向
     **/
    public String direction;
    /**
     * 渲染线路颜色值
     */
    public String routeColor;
    /**
     * 其他参数
     */
    public Object tag;

    /**
     * 检测路线中是否存在指定线路
     *
     * @param segName 指定线路名
     * @return
     */
    public boolean hasSegment(String segName) {
        // Linear scan by segment name; segments and each name must be non-null, and an empty list
        // returns false.
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getName().equals(segName))
                return true;
        }
        return false;
    }
}
