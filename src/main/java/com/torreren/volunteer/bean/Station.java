/*
 * Local station record with a name, a transfer flag and a station code, all private strings behind
 * getters and setters.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：本地站点信息
 */

public class Station implements Serializable
{
    private String name;
    /**
     * isTransfer is a String, not a boolean, so callers compare its text.
     */
    private String isTransfer;
    private String stationCode;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIsTransfer()
    {
        return isTransfer;
    }

    public void setIsTransfer(String isTransfer)
    {
        this.isTransfer = isTransfer;
    }

    public String getStationCode()
    {
        return stationCode;
    }

    public void setStationCode(String stationCode)
    {
        this.stationCode = stationCode;
    }
}
