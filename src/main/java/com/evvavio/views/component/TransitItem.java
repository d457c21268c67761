package com.evvavio.views.component;

/**
 * The data model for each transit item
 */
public class TransitItem {
    /**
     * the item number
     */
    public Integer number;
    /**
     * the title text
     */
    public String title;
    /**
     * the subtitle text
     */
    public String subtitle;
    /**
     * the value text
     */
    public String value;
    /**
     * extra information
     */
    public Object extra;

}
