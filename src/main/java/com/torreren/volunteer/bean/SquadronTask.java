package com.torreren.volunteer.bean;

import java.util.List;

/**
 * 描述：任务列表 (mySquadron.do, allTask.do, myTask.do)
 * {success, code, msg, data:[TaskBean]}
 */

public class SquadronTask extends BeanObject {

    private List<TaskBean> data;

    public List<TaskBean> getData() {
        return data;
    }

    public void setData(List<TaskBean> data) {
        this.data = data;
    }
}
