/*
 * Response carrying a list of quarterly records, each with a year, quarter, count, a long date and
 * a state code held as a string.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：读取走行月份接口
 */

public class CarRollBean extends BeanObject implements Serializable {
    public ArrayList<Data> data;
    public class Data implements Serializable {
        public int year;
        public int quarter;
        public int count;
        public long date;
        public String state;  // 0:未生成  1：记录未上传 2：已上传 3:等待修改 4： 已修改 5：审核通过
    }
}
