/*
 * Maps the home banner reply: a Data block with the slides in list order, each an Info with a
 * click target and an image address, plus the slide interval in seconds.
 */
package com.torreren.volunteer.bean;

import java.util.List;

/**
 * 描述：首页轮播图
 * {success, code, msg, data:{list:[{url, image}], interval}}
 */

public class BannerBean extends BeanObject {

    /**
     * Null when the reply has no data key.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null when the reply leaves out list.
         */
        private List<Info> list;
        /**
         * Seconds between slides; 0 keeps the banner's own interval.
         */
        private int interval;

        public List<Info> getList() {
            return list;
        }

        public void setList(List<Info> list) {
            this.list = list;
        }

        /**
         * A missing key also reads as 0, because an int field defaults to 0. So an absent interval
         * behaves like an explicit 0.
         */
        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }
    }

    public static class Info {
        private String url;     // 点击打开的页面
        private String image;   // 图片地址

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
