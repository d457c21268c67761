package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：任务的一个排班（车站+时段）
 * Element of TaskDetailBean's schedules map (showDetail.do) and MyTaskDetailBean's data
 * (myTask/detail.do). Field names are the reply's JSON keys.
 */

public class SchedulesBean implements Serializable {

    private long scheduleId;        // 排班id
    private String name;            // 任务名
    private String content;         // 任务内容
    private int isEmergency;        // 0志愿者任务 1应急任务 2随手任务
    /**
     * "00" in review, "10" approved, "11" in progress, "12"/"13" done awaiting score, "14"
     * settled, "15" expired, "20" rejected, "30" cancelled.
     */
    private String status;
    private String stationName;     // 车站名
    private String eventRule;       // 事件规则名
    private long beginTime;         // 开始时间 ms
    private long endTime;           // 结束时间 ms
    private Integer score;          // 积分，可为null
    private long checkinTime;       // 签到时间 ms，0为未签到
    private long checkoutTime;      // 签退时间 ms，0为未签退
    /**
     * Valid service hours as the server sends them; null until settled.
     */
    private String validTime;
    private String isReport;        // "0"未上报 "1"已上报
    private Integer album;          // 1可从相册选择
    private String demoPhoto;       // 示例图片（相对路径）
    private String hintPhoto;       // 拍照提示
    private String demoVideo;       // 示例视频（相对路径）
    private String hintVideo;       // 录像提示
    private boolean joined;         // 已报名
    private int enrolled;           // 已报名人数
    private int total;              // 可报名人数

    public long getScheduleId() {
        return scheduleId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getIsEmergency() {
        return isEmergency;
    }

    public String getStatus() {
        return status;
    }

    public String getStationName() {
        return stationName;
    }

    public String getEventRule() {
        return eventRule;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Integer getScore() {
        return score;
    }

    public long getCheckinTime() {
        return checkinTime;
    }

    public long getCheckoutTime() {
        return checkoutTime;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getIsReport() {
        return isReport;
    }

    public Integer getAlbum() {
        return album;
    }

    public String getDemoPhoto() {
        return demoPhoto;
    }

    public String getHintPhoto() {
        return hintPhoto;
    }

    public String getDemoVideo() {
        return demoVideo;
    }

    public String getHintVideo() {
        return hintVideo;
    }

    public boolean isJoined() {
        return joined;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public int getTotal() {
        return total;
    }
}
