/*
 * Data holder for a circular fence on a building floor, carrying display text, style and reference
 * fields through plain setters and getters. Center and radius have no setters of their own:
 * setFenceConfig parses them from a "lat,lon,radius" string, and isWithinRadius measures a point's
 * great-circle distance from that center through GeoMath. Until a config with three parts is set,
 * center and radius stay 0.
 */
package com.velsanix.foundation.geo;

import com.velsanix.foundation.utils.GeoMath;

public class GeoFence {

	// 基本信息
	private String zoneId;// 围栏编号
	private String name;// 名称
	private String tagName;// 标注
	private String subtitle;// 副标题
	private String title;// 标题
	private String noteText;// 描述
	private String category;// 类别
	// 绘制样式
	private String zoneType; // 围栏样式类型
	private String styleName;// 样式表名
	// 参考系信息
	private String buildingId;// 建筑物编号
	private String floorId;// 楼层编号
	/**
	 * Raw text kept exactly as given, even when it could not be parsed into latitude, longitude
	 * and radius.
	 */
	private String fenceConfig;// 范围配置："纬度,经度,半径"
	// 范围属性配置
	private String colorCode;// 着色码
	private boolean enabled;// 启用状态

	private double latitude;
	private double longitude;
	private double radius;

	public void setName(String name) {
		this.name = name;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public void setFenceConfig(String fenceConfig) {
		// A null argument fails here with NullPointerException before anything is stored.
		String[] position = fenceConfig.split(",");

		// Exactly three parts are required: "31.2,121.5,50" gives latitude 31.2, longitude 121.5
		// and radius 50, while "31.2,121.5" leaves the previous values untouched. A non-numeric
		// part throws NumberFormatException, and fenceConfig is then not updated.
		if (position.length == 3) {
			this.latitude = Double.valueOf(position[0]);
			this.longitude = Double.valueOf(position[1]);
			this.radius = Double.valueOf(position[2]);
		}

		this.fenceConfig = fenceConfig;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getRadius() {
		return this.radius;
	}

	// 辅助方法
	public boolean isWithinRadius(double latitude, double longitude) {
		// GeoMath takes longitude before latitude for both points; the radius must be in whatever
		// unit this distance comes back in.
		double distance = GeoMath.greatCircleDistance(this.longitude, this.latitude, longitude, latitude);

		// Strictly less than, so a point exactly on the edge is outside, and with the default
		// radius 0 no point is inside.
		if (distance < this.radius) {
			return true;
		}
		return false;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getName() {
		return this.name;
	}

	public String getBuildingId() {
		return this.buildingId;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getFloorId() {
		return this.floorId;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public String getZoneType() {
		return this.zoneType;
	}

	public String getTitle() {
		return this.title;
	}

	public String getCategory() {
		return this.category;
	}

	public String getFenceConfig() {
		return this.fenceConfig;
	}

	public String getColorCode() {
		return this.colorCode;
	}

	public String getStyleName() {
		return this.styleName;
	}

	public String getTagName() {
		return this.tagName;
	}

	public String getNoteText() {
		return this.noteText;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

}
