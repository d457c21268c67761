/*
 * Response holding orders under data.list. Each item records start and end stations by code and
 * name, their dates and statuses, and create and update times.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：实名制上岗数据
 */

public class OrdersBean extends BeanObject implements Serializable {
    public Orders data;

    public class Orders implements Serializable {
        public ArrayList<OrdersItem> list;
    }

    public class OrdersItem implements Serializable {
        public String end_station_name;
        public String start_station;
        /**
         * miss_order_num is text, not a number type, so it is compared as a string.
         */
        public String miss_order_num;
        public int end_status;
        public int type;// 0:正常 1: 漏刷
        public long end_date;
        public String end_station;
        public String start_station_name;
        public long update_at;
        public long start_date;
        public int start_status;// 0:未签退  1：已签退
        public String coupon_id;
        public long create_at;
        public String order_id;
    }
}
