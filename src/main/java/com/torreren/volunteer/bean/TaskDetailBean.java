/*
 * Task detail response whose data is a TaskDetail holding an id, name, brief, content, enrollment
 * end, event rule name and number, score, album, emergency flag and schedules map. Every field is
 * private behind a getter and setter pair with no checks, so values are returned exactly as
 * stored.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 描述：任务详情
 */

public class TaskDetailBean extends BeanObject implements Serializable {

    private TaskDetail data;

    public TaskDetail getData() {
        return data;
    }

    public void setData(TaskDetail data) {
        this.data = data;
    }

    /**
     * Inner non-static class, so an instance is tied to an enclosing TaskDetailBean.
     */
    public class TaskDetail {
        private long taskId;           // 任务id
        private String name;           // 任务名
        private String brief;          // 任务简介
        private String content;        // 任务内容
        /**
         * enrollEnd is a long that defaults to 0 when never set.
         */
        private long enrollEnd;       // 报名截止时间
        private String eventRule;      // 正常事件规则名
        private int ruleInfo;         // 正常事件规则
        private int score;             // 可获取积分
        /**
         * album is an Integer, so it can be null, and unboxing a null into an int throws
         * NullPointerException.
         */
        private Integer album;             // 照片url
        /**
         * Schedules are grouped by a string key, each key mapping to a list of SchedulesBean. The
         * map is null until set.
         */
        private Map<String, List<SchedulesBean>> schedules;
        /**
         * isEmergency is an int, not a boolean, so it is tested against a number and reads 0 when
         * never set.
         */
        private int isEmergency; // 是否是紧急任务

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getEnrollEnd() {
            return enrollEnd;
        }

        public void setEnrollEnd(long enrollEnd) {
            this.enrollEnd = enrollEnd;
        }

        public String getEventRule() {
            return eventRule;
        }

        public void setEventRule(String eventRule) {
            this.eventRule = eventRule;
        }

        public int getRuleInfo() {
            return ruleInfo;
        }

        public void setRuleInfo(int ruleInfo) {
            this.ruleInfo = ruleInfo;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public Integer getAlbum() {
            return album;
        }

        public void setAlbum(Integer album) {
            this.album = album;
        }

        /**
         * Returns the stored map itself, so changes made through it alter this object.
         */
        public Map<String, List<SchedulesBean>> getSchedules() {
            return schedules;
        }

        /**
         * Keeps the given map reference rather than copying it.
         */
        public void setSchedules(Map<String, List<SchedulesBean>> schedules) {
            this.schedules = schedules;
        }

        public int getIsEmergency() {
            return isEmergency;
        }

        public void setIsEmergency(int isEmergency) {
            this.isEmergency = isEmergency;
        }
    }
}
