package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：新的积分接口
 */

public class IntegralBean extends BeanObject implements Serializable
{
    public IntegralItem data;

    public class IntegralItem implements Serializable
    {
        public int year;// 年
        public int month;// 月
        public int type1total;// 考核积分
        public int type1count;// 考核次数
        public int type1score;// 考核总积分
        public int type1today;// 今日考核积分
        public int type2total;// 上岗积分
        public int type2count;// 上岗次数
        public int type2score;// 志愿服务过程积分
        public int type2today;//今日上岗积分
        public int type3total;// 志愿服务成果积分
        public int type3count;// 台账数量
        public int type3score;// 志愿服务其他积分
        public int type3today;// 今日上传总积分
        public int checkin_days;// 用户月签到总天数
        /**
         * A boolean flag here, whereas ScoreMonthBean.ScoreItem.checkin is an int score; don't mix
         * them.
         */
        public boolean checkin; // 当天是否签到
        /**
         * Null when not set, so check it before iterating.
         */
        public List<Events> events;
    }

    public class Events implements Serializable
    {
        public int event_id;// 事件类别编号
        public String event_name;// 事件类别名称
        public String sub_eventtype_name;// 二级事件名称
        public String mgr_name;// 管理员姓名
        public String mgr_dtch; //管理员部门
        public String mgr_sqrd;//管理员所属工区
        public String mgr_uuid; //管理员id
        public long timestamp;//Unix时间戳 时间
        public int score_value;// 积分值
        /**
         * score_type picks the score group (1, 2 or 3); event_type below is an independent code.
         */
        public int score_type;// 积分  1.考核积分 2.上岗积分 3.台账积分
        public int event_type;// 事件类型 1. 进站培训、2.考核 3.出站培训 4.上岗 6.执勤结束 7.台账值班 8.台账发车  11.健康台账ID 12.签到
        public int record_id;//台账id
        private int scoreevent_id;
        public int sup_eventtype_id;// 一级事件类别id
    }
}
