/*
 * Wraps a WelfareData holding whole-number counts and a score, plus a fractional expire value.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

public class WelfareBean extends BeanObject implements Serializable {

    public WelfareData data;

    public class WelfareData {
        /**
         * All these primitive fields read 0 until assigned.
         */
        public int total;
        public int available;
        public int used;
        public int expired;
        public int score;
        public double expire;
    }
}
