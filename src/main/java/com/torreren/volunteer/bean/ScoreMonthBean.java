/*
 * Monthly score response whose data holds upload, task, training and examination scores, the month
 * sum, the overall total, the service total and the check-in score.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：月度积分接口
 */

public class ScoreMonthBean extends BeanObject implements Serializable {
    public ScoreItem data;

    public class ScoreItem {
        public int upload;// 上传总积分
        public int task;// 上岗积分
        public int training;// 培训积分
        public int examination; // 考核积分
        public int monthTotal;// 本月积分总和
        public int total; // 用户总积分
        public int serviceTotal; // 志愿服务总积分
        public int checkin; // 当天签到积分
    }
}
