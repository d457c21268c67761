/*
 * Rule tree node holding its parent id, its own id, a name and a child list that the constructor
 * creates empty.
 */
package com.torreren.volunteer.bean;

import java.util.ArrayList;

/**
 * 描述：积分规则 树形结构
 */

public class RuleItemTree
{
    public int pid;
    public int id;
    public String name;
    public ArrayList<RuleItemTree> child;

    public RuleItemTree(int pid, int id, String name)
    {
        this.id = id;
        this.pid = pid;
        this.name = name;
        child = new ArrayList<>();
    }

    public boolean hasItem(int anotherid)
    {
        // Scans direct children only, so grandchildren are never matched. An empty child list
        // returns false.
        for (int i = 0; i < child.size(); i++)
        {
            if (child.get(i).id == anotherid)
            {
                return true;
            }
        }
        return false;
    }
}
