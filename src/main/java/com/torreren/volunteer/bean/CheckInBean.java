/*
 * Maps the check-in reply: status fields from BeanObject, plus a Data block whose state tells a
 * new check-in from a repeat on the same day and whose days is the streak.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：签到
 * {success, code, msg, data:{state, days}}
 */

public class CheckInBean extends BeanObject {

    /**
     * Null when the reply has no data key.
     */
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private int state;  // 0:本次签到成功 其他:今日已签到
        private int days;   // 连续签到天数

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }
    }
}
