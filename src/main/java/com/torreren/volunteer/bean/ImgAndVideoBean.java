package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：待上报的一张图片或一段视频（及其所属任务）
 * Passed between screens as the intent extra "bean" and cached inside UploadBean.templist.
 */

public class ImgAndVideoBean implements Serializable {

    /**
     * "" for a photo, "video" for a video. Never null, callers compare it directly.
     */
    private String type = "";
    private String imgsrc;          // 图片路径（视频时为首帧缩略图）
    private String videosrc;        // 视频路径
    private long scheduleId;        // 任务排班id
    private long beginTime;         // 任务开始时间 ms
    private long endTime;           // 任务结束时间 ms
    private String stationName;     // 任务车站
    private String eventRule;       // 任务事件规则名
    /**
     * 1 allows picking from the album; may be null.
     */
    private Integer album;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getVideosrc() {
        return videosrc;
    }

    public void setVideosrc(String videosrc) {
        this.videosrc = videosrc;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getEventRule() {
        return eventRule;
    }

    public void setEventRule(String eventRule) {
        this.eventRule = eventRule;
    }

    public Integer getAlbum() {
        return album;
    }

    public void setAlbum(Integer album) {
        this.album = album;
    }
}
