/*
 * Leaf dictionary entry with a name and a bianma string, listed under a DicItem.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述： 子节点
 */

public class DicItemItem implements Serializable
{
    public String name;
    public String bianma;
}
