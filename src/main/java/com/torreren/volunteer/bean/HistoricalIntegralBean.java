package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：历史积分数据
 */

public class HistoricalIntegralBean extends BeanObject implements Serializable {

    public long Timestamp;// 时间戳
    public String date;// fromat日期格式“2018-07-13”
    public int year;// 年
    public int month;// 月
    /**
     * These scores are plain ints, so an absent value stays 0 rather than null.
     */
    public int total; // 总积分
    public int type1score;// 考核积分
    public int type1count;// 考核次数
    public int type1total;// 考核总积分
    public int type2score;// 上岗次数
    public int type2count;// 上岗积分
    public int type2total;// 志愿服务过程积分
    public int type3score;// 台账数量
    public int type3count;// 志愿服务成果积分
    public int type3total;// 志愿服务其他积分
}
