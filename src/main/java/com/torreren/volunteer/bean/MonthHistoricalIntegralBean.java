package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：历史积分/月 bean
 */

public class MonthHistoricalIntegralBean extends BeanObject implements Serializable {

    public Data data;

    public class Data implements Serializable {

        /**
         * int scores default to 0 when a value is missing.
         */
        public int type1score;// 考核积分
        public int type1count;// 考核次数
        public int type1total;// 考核总积分
        public int type2score;// 上岗次数
        public int type2count;// 上岗积分
        public int type2total;// 志愿服务过程积分
        public int type3score;// 台账数量
        public int type3count;// 志愿服务成果积分
        public int type3total;// 志愿服务其他积分

        /**
         * Null when absent; check before iterating.
         */
        public ArrayList<Events> events;

        /**
         * Shares most fields with IntegralBean.Events but is a distinct class; copy field by field
         * to convert between them.
         */
        public class Events implements Serializable {

            public int event_id;// 事件类别编号
            public int event_type;// 事件类型
            public int score_value;// 积分
            public int score_type;// 积分类别
            public long timestamp;// 时间戳
            public String event_name;// 事件名称
            public String mgr_sqrd;// 管理员所属工区
            public String mgr_uuid;// 管理员ID
            public String mgr_dtch;// 管理员部门
            public String mgr_name;// 管理员姓名
            public int scoreevent_id;// 事件ID
            public String sup_eventtype_name;// 事件类型名
            public int record_id;// 记录ID
        }

    }

}
