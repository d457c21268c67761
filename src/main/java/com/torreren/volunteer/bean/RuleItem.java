package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：积分规则 表格
 */

public class RuleItem implements Serializable
{
    public int id;
    public String event_type1_name;// 一级事件名称
    public int event_type1_id;// 一级事件id
    public String event_type2_name;// 二级事件名称
    public int event_type2_id;// 二级事件id
    public String event_name;// 积分细则
    /**
     * Codes skip 4: only 1, 2, 3 and 5 are listed.
     */
    public int type;  // 积分类别 1：考核积分 2：上岗积分 3：志愿服务积分 5：扣分事件
}
