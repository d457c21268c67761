/*
 * Sync payload pairing update-time strings for stations, station areas, the dictionary and rules
 * with the station-line, dictionary and rule lists.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：更新线路、站点信息的数据bean
 */

public class Update implements Serializable
{
    public String stationUpdateTime;
    public String stationAreaUpdateTime;
    public String dicUpdateTime;
    public String ruleListUpdateTime;
    public List<UpdateInfo.Line_Station> stationList;
    public List<DicItem> dicList;
    public List<RuleItem> ruleList;
}
