package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：月度积分明细
 */

public class ScoreMonthListBean extends BeanObject implements Serializable {
    public ScoreMonth data;

    public class ScoreMonth {
        public int upload;// 上传总积分
        public int task;// 上岗积分
        public int training;// 培训积分
        public int examination; // 考核积分
        public int monthTotal;// 本月积分总和
        public int total; // 用户总积分
        public int serviceTotal; // 志愿服务总积分
        public int checkin; // 当天签到积分
        /**
         * Null unless the response fills it; check before iterating.
         */
        public List<Event> events; // event列表
    }

    public class Event {
        /**
         * Event fields use boxed types, so a missing number reads as null, not 0; unboxing it
         * throws NullPointerException.
         */
        public Long timestamp; // timestamp
        public Integer scoreevent_id;
        public Integer event_type; // 事件类型1. 进站培训、2.考核 3.出站培训 4.上岗 6.执勤结束 7.台账值班 8.台账发车  9.网络课堂
        public String vol_sqrd;   //志愿者所属工区
        public String vol_uuid;//志愿者id
        public String vol_dtch;// 志愿者部门
        public String vol_name; // 志愿者姓名
        public String sup_eventtype_name; //一级事件分类名字
        public Integer type1score; // 培训积分
        public String vol_code;//志愿者工号
        public String mgr_code;// 管理者工号
        public Integer score_type; //积分类型 1: 培训积分、2.考核积分 3. 上岗积分
        public Integer sup_eventtype_id;// 一级事件id
        public Integer record_id; //台账ID
        public String sub_eventtype_name; // 二级事件名
        public Integer event_id;//事件id
        public String event_name;// 事件名称
        public Integer score_value;//积分
        /**
         * type2total is a String here, unlike the int totals elsewhere; compare codes like "1" as
         * text.
         */
        public String type2total;// 事件类型 1:发车 2：值班
        public String mgr_name; // 管理员名字
        public String mgr_dtch; // 管理员部门
        public Integer type2score; //服务积分
        public String mgr_sqrd;// 管理员所属工区
        public Integer type1total;// 培训总积分
    }
}
