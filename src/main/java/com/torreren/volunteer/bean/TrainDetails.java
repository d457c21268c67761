/*
 * Training detail response with a title, detail text, long date, type, like count, study state,
 * url and a liked flag.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：培训帮助 详情
 */

public class TrainDetails extends BeanObject implements Serializable {

    public Data data;

    public class Data {
        public String title;
        public String detail;
        public long date;
        public int type;
        public int like;
        public int state; // 0. 未学过 1.学习中 2. 学习完成
        public String url;
        public boolean liked;// 是否点赞过

    }
}
