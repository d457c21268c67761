/*
 * Response whose data is a single SchedulesBean, kept private behind a getter and setter.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：我的任务详情页面
 */

public class MyTaskDetailBean extends BeanObject {

    private SchedulesBean data;

    public SchedulesBean getData() {
        return data;
    }

    public void setData(SchedulesBean data) {
        this.data = data;
    }
}
