package com.torreren.volunteer.bean;

/**
 * 描述：任务列表项 (mySquadron.do, allTask.do, myTask.do)
 * Field names are the reply's JSON keys.
 */

public class TaskBean {

    private long taskId;            // 任务id
    private long scheduleId;        // 排班id（我的任务）
    private String name;            // 任务名
    private int isEmergency;        // 0志愿者任务 1应急任务 2随手任务
    private int isNew;              // 1为新任务
    private String stationName;     // 排班车站（我的任务）
    /**
     * Stations of the task; "" means any station. Never null unless the reply sends null.
     */
    private String stations = "";
    private long taskBegin;         // 任务开始时间 ms
    private long taskEnd;           // 任务结束时间 ms
    private long enrollEnd;         // 报名截止时间 ms
    private long beginTime;         // 排班开始时间 ms（我的任务）
    private long endTime;           // 排班结束时间 ms（我的任务）
    private long checkInTime;       // 签到时间 ms，0为未签到
    private long checkOutTime;      // 签退时间 ms，0为未签退
    private String coverImg;        // 封面图
    private String status;          // 排班状态，见SchedulesBean
    private int score;              // 积分
    /**
     * Non-null once the task was reported; only tested against null.
     */
    private Object upload;
    /**
     * Set on squadron entries that are information, not tasks; only tested against null.
     */
    private Object infoId;

    public long getTaskId() {
        return taskId;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public String getName() {
        return name;
    }

    public int getIsEmergency() {
        return isEmergency;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStations() {
        return stations;
    }

    public long getTaskBegin() {
        return taskBegin;
    }

    public long getTaskEnd() {
        return taskEnd;
    }

    public long getEnrollEnd() {
        return enrollEnd;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCheckInTime() {
        return checkInTime;
    }

    public long getCheckOutTime() {
        return checkOutTime;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public Object getUpload() {
        return upload;
    }

    public Object getInfoId() {
        return infoId;
    }
}
