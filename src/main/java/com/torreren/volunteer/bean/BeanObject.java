/*
 * Common response fields that each response bean extending it inherits: a success flag, code,
 * message and tokens.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：网络请求 JavaBean基类
 */

public class BeanObject {

    public boolean success;
    public String token;
    public String pwdtoken;// 修改密码校验token
    public int code;
    public String msg;
    public boolean modifiable; // 是否可以修改

}
