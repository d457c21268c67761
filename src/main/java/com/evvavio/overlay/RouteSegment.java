package com.evvavio.overlay;

import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 某种交通方式的一段行驶路线。
 */
public class RouteSegment implements Serializable {
    /**
     * Keeping this value fixed lets serialized segments be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3302825163841104114L;
    /**
     * 行驶路线经过的坐标点集合。
     */
    public List<DXLatLonPoint> points = new ArrayList<DXLatLonPoint>();

    /**
     * 线路段所需要的时间。
     */
    public long duration = 0;

    /**
     * 行驶路线的距离，单位：米。
     */
    public float distance = 0;

    /**
     * 行驶的具体指导说明。
     */
    public String instruction = "";

    /**
     * 道路名称。
     */
    public String roadName = "";

    /**
     * 动作提示。
     */
    public String tip = "";

    /**
     * 附加提示。
     */
    public String note = "";




    /**
     * 获取行驶路线经过的坐标点集合。
     *
     * @return List<DXLatLonPoint> 行驶路线经过的坐标点集合
     */
    public List<DXLatLonPoint> getPoints() {
        // Returns the live list, so changes made by the caller change this segment. All fields
        // default to empty values rather than null.
        return points;
    }

    /**
     * 获取行驶路线的距离。单位：米。
     *
     * @return float 行驶路线的距离
     */
    public float getDistance() {
        return distance;
    }

    /**
     * 获取线路段所需要的时间。
     *
     * @return long 线路段所需要的时间
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 获取行驶的具体指导说明。
     *
     * @return String 行驶的具体指导说明
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     * 获取 行驶的道路名称。
     *
     * @return String 行驶的道路名称
     */
    public String getRoadName() {
        return roadName;
    }

    /**
     * 获取 行驶的动作提示。
     *
     * @return String 行驶的动作提示
     */
    public String getTip() {
        return tip;
    }

    /**
     * 获取 行驶的附加提示。
     *
     * @return String 行驶的附加提示
     */
    public String getNote() {
        return note;
    }
}
