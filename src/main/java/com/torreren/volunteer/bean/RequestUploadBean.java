package com.torreren.volunteer.bean;

import java.util.List;

/**
 * 描述：上报请求体 (ForUpload / emergencyUpload), written with Gson.
 * Fields left unset stay null and Gson leaves them out of the JSON, so each screen sends only
 * what it sets. Callers rename the key "apiVersion" to "ApiVersion" in the JSON text.
 */

public class RequestUploadBean {

    private Integer type;           // 事件类型 (event code)
    private Long date;              // 事件时间 ms
    private String detail;          // 描述
    private List<String> photo;     // 图片的OSS key
    private List<String> video;     // 视频的OSS key
    private String station;         // 车站编码
    private String position;        // 具体位置
    private Integer position_id;
    private Integer position_type;  // 0车厢 1出口 2站厅 3站台 4换乘
    private String direction;       // 方向（车站编码）
    private String token;
    private String apiVersion;
    private Long scheduleId;        // 任务排班id
    private Long taskId;            // 任务id

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public void setVideo(List<String> video) {
        this.video = video;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPosition_id(int position_id) {
        this.position_id = position_id;
    }

    public void setPosition_type(int position_type) {
        this.position_type = position_type;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
