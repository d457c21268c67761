/*
 * Score record response with a type, status, an integralNumber held as text, and point data and
 * message.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：积分数据
 */

public class Integral extends BeanObject implements Serializable
{
    public int type;
    public String integralNumber;
    public int status;
    public String pointData;
    public String pointMessage;
}
