package com.velsanix.foundation.geo;

import java.util.ArrayList;

public class ZoneGroup {

	// 分组信息
	public String groupName;// 名称
	public String groupCode;// 编码
	public String groupType;// 类别
	public String groupIcon;// 图标
	/**
	 * Boxed Boolean that defaults to null. Unboxing it without a check throws
	 * NullPointerException.
	 */
	public Boolean groupVisible;// 启用状态

	// 分组内的围栏
	public ArrayList<GeoFence> zones = new ArrayList<>();

}
