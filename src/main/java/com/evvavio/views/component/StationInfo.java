/*
 * Plain mutable data holder for a transit station: id, name, address, type and sort order, exposed
 * as public fields and through getters and setters.
 */
package com.evvavio.views.component;

/**
 * 站点信息
 */
public class StationInfo {

    /**
     * 站点id
     **/
    public int id;
    /**
     * 站点名称
     **/
    public String name;
    /**
     * 站点位置
     **/
    public String address;
    /**
     * 站点类型
     **/
    public int type;
    /**
     * 站点排序位置
     **/
    public int order;

    /**
     * The argument order differs from the field order: order comes third and address fourth,
     * before type, so callers must pass them in this sequence.
     */
    public StationInfo(int id, String name, int order, String address, int type) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.address = address;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }


}
