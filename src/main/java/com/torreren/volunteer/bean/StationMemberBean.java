/*
 * Cached station entry holding a station name, line-number text and sort letters, each a private
 * string with a getter and setter.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：本地缓存的站点信息的bean，缓存手机端存入使用
 */

public class StationMemberBean
{
    private String stationName;
    private String stationLinesNum;
    private String sortLetters;

    /**
     * The no-argument constructor leaves every field null until a setter is called.
     */
    public StationMemberBean()
    {
    }

    /**
     * The arguments come in the order name, sortLetters, then linesNum, which is not the field
     * order. Swapping the last two still compiles but stores the values in the wrong fields.
     */
    public StationMemberBean(String stationName, String sortLetters, String stationLinesNum)
    {
        this.stationName = stationName;
        this.sortLetters = sortLetters;
        this.stationLinesNum = stationLinesNum;
    }

    public String getStationName()
    {
        return stationName;
    }

    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    public String getStationLinesNum()
    {
        return stationLinesNum;
    }

    public void setStationLinesNum(String stationLinesNum)
    {
        this.stationLinesNum = stationLinesNum;
    }

    public String getSortLetters()
    {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters)
    {
        this.sortLetters = sortLetters;
    }
}
