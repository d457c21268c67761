/*
 * Response to a mobile-number check, whose data says whether the number has applied and carries
 * two tokens.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：校验手机号是否已注册
 */

public class CheckMobile extends BeanObject implements Serializable {
    public Infodata data;

    public class Infodata {
        public boolean applied;// 1：已申请
        public String pidtoken;// 身份证已存在 不需填写
        public String pwdtoken;// 获取修改密码的操作码
    }
}
