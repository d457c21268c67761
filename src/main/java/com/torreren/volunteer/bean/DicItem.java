/*
 * Named dictionary entry holding a list of DicItemItem children.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：字典数据
 */

public class DicItem implements Serializable
{
    public String name;
    public List<DicItemItem> subDict;
}
