/*
 * Training response whose data counts unstarted, in-progress and done lessons and lists lessons,
 * each with an id, state, title and a Float size that may be null.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：培训帮助 轮播图
 */

public class TrainBean extends BeanObject implements Serializable {
    public Data data;
    public class Data {
        public int unstart;
        public int learning;
        public int done;
        public ArrayList<Lesson> lesson;

        public class Lesson implements Serializable {
            public int id;
            public int state;
            public String title;
            public Float size;
        }
    }
}
