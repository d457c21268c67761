/*
 * Response whose data is an Update. Its nested types describe lines, where each line holds
 * stations and carriages, and each station holds halls, transfers, exits and platforms.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：更新线路、站点信息的数据bean
 */

public class UpdateInfo extends BeanObject implements Serializable
{
    public Update data;

    /**
     * Update refers to this type as UpdateInfo.Line_Station. Because it is an inner non-static
     * class, each instance needs an enclosing UpdateInfo.
     */
    public class Line_Station implements Serializable
    {
        public String lineName;
        public String lineCode;
        /**
         * isCircle is a primitive boolean, so it reads false when never set.
         */
        public boolean isCircle;
        public List<StationItem> stationList;
        public List<CarriageItem> carriageList; // 车厢数量
    }

    public class StationItem implements Serializable
    {
        public String name;
        /**
         * isTransfer is text here too, and name and stationCode match the fields of Station.
         */
        public String isTransfer;
        public String stationCode;
        public List<HallsItem> stationHalls;       // 车站周围关键数据
        public List<TransferItem> transfers;
        public List<ExitsItem> exits;
        public List<PlatItem> platforms;
    }

    public class HallsItem implements Serializable
    {
        public int id;
        public String name;
        public String desc;
    }

    public class PlatItem implements Serializable
    {
        public int id;
        public String name;
        public String desc;
    }

    public class ExitsItem implements Serializable
    {
        /**
         * exit holds the exit label as a string, while id is numeric and defaults to 0.
         */
        public String exit;
        public int id;
    }

    public class TransferItem implements Serializable
    {
        public int id;
        public String name;
    }

    public class CarriageItem implements Serializable
    {
        public int id;
        /**
         * carNumber is a string, not a count.
         */
        public String carNumber;
    }
}
