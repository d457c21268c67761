/*
 * Cached upload record with a line, station, position, direction, date, event, score and detail as
 * strings, photo and video lists, a review state, a deny message and numeric ids.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：存缓存的上传记录详情
 */

public class UploadBean implements Serializable
{
    public String line;// 线路号
    public String station;// 站点
    public String position;// 点位
    public String direction;
    public String date;
    public String id;
    public String event;
    public String score;
    public String detail;
    public List<String> photo;
    public List<String> video;
    public List<ImgAndVideoBean> templist;// 暂时不需要写入缓存   uri
    public String state;
    public int code;
    public String first_name;
    public String sec_name;
    public String denymsg;
    /**
     * position_id, position_type and first_id are ints, so they read 0 when never set.
     */
    public int position_id;

    public int position_type;

    public int first_id;
}
