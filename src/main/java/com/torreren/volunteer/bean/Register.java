/*
 * Registration response whose data carries an id, a uuid and a token of its own, next to the
 * inherited token field.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：注册返回的数据包装类
 */

public class Register extends BeanObject implements Serializable
{
    public Item data;

    public class Item
    {
        public String id; // 用户id
        public String uuid; // 二维码id
        public String token;
    }
}
