package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 用于检测数据同步
 */

public class DetectionUpdate extends BeanObject implements Serializable {
    public Timestamps timestamps;

    public class Timestamps {
        /**
         * Each timestamp is kept as a String, so compare values as text.
         */
        public String broadcast;// 宣传栏资讯数据更新时间戳
        public String carousel;// banner图更新时间戳
        public String eventtype;// 事件类别更新时间戳
        public String lines;// 线路站点 电梯二维码时间戳
        public String joblist;// 报名信息 消息信息 已经不需要判断
    }
}
