/*
 * Map marker value that writes itself as JSON text and wraps that text in MapCommand objects that
 * create, remove, highlight or toggle the marker. The constructor copies latitude and longitude
 * out of a GeoPoint3. buildToggleCommand expresses visibility by choosing create or remove rather
 * than sending the visibility JSON.
 */
package com.velsanix.scene;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapCommand;

public class WebMapMarker {

	protected String markerId;
	protected String text;
	protected double longitude = 0.0;
	protected double latitude = 0.0;
	protected String floorId = "";
	protected String category = "";
	protected String poiId = "";
	/**
	 * Inserted into the JSON without quotes, so it must be numeric text such as the default "0".
	 */
	protected String markerType = "0";
	protected String iconName = "";
	protected String iconPath = "";

	protected boolean highlighted = false;
	protected boolean visible = true;

	// 构造函数
	public WebMapMarker(String markerId, String text, GeoPoint3 geoPoint3, String floorId, String poiId, String iconName,
			String iconPath, int width, int height) {

		this.markerId = markerId;
		this.text = text;
		this.longitude = geoPoint3.getLongitude();
		this.latitude = geoPoint3.getLatitude();
		this.floorId = floorId;
		this.poiId = poiId;
		this.iconName = iconName;
		this.iconPath = iconPath;
		this.highlighted = false;
	}

	public String getMarkerId() {
		return this.markerId;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	// 获取创建该标记的JSON字符串
	public String toJson() {
		// Built by concatenation: id, floorId, poiId and text are quoted; lat, lon and type are
		// bare; and highlight is the quoted string "true" or "false". For id "m1" at latitude 31.2
		// this yields "id":"m1" and "lat":31.2.
		String json = "{\n" + "\t\"id\":\"" + markerId + "\",\n" + "\t\"floorId\":\"" + floorId + "\",\n" + "\t\"lat\":"
				+ latitude + ",\n" + "\t\"type\":" + markerType + ",\n" + "\t\"lon\":" + longitude + ",\n"
				+ "\t\"poiId\":\"" + poiId + "\",\n" + "\t\"text\":\"" + text + "\",\n" + "\t\"highlight\":\""
				+ (highlighted ? "true" : "false") + "\"\n" + "}";

		return json;
	}

	public void setMarkerType(String type) {
		this.markerType = type;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	// 获取删除该标记的JSON字符串
	public String toRemoveJson() {
		// Removal and highlight payloads are identical, holding only the id; the command name
		// tells them apart.
		return "{\"id\":\"" + this.markerId + "\"}";
	}

	// 获取高亮该标记的JSON字符串
	public String toHighlightJson() {
		return "{\"id\":\"" + this.markerId + "\"}";
	}

	// 获取设置可见性的JSON字符串
	public String toVisibilityJson() {
		// visible is a bare JSON boolean here, unlike highlight in toJson.
		return "{\"id\":\"" + this.markerId + "\",\"visible\":" + (this.visible ? "true" : "false") + "}";
	}

	// 生成创建该标记的图层命令对象
	public MapCommand buildCreateCommand() {
		MapCommand cmd = MapCommand.create("createMarkers");
		// Every command built here carries pushToStack "false" and canCombine "true" as strings.
		cmd.put("pushToStack", (Object) "false");
		cmd.put("canCombine", (Object) "true");
		cmd.put("command", (Object) this.toJson());
		return cmd;
	}

	// 生成删除该标记的图层命令对象
	public MapCommand buildRemoveCommand() {
		MapCommand cmd = MapCommand.create("removeMarker");
		cmd.put("pushToStack", (Object) "false");
		cmd.put("canCombine", (Object) "true");
		cmd.put("command", (Object) this.toRemoveJson());
		return cmd;
	}

	// 生成高亮该标记的图层命令对象
	public MapCommand buildHighlightCommand() {
		MapCommand cmd = MapCommand.create("highlightMarker");
		cmd.put("pushToStack", (Object) "false");
		cmd.put("canCombine", (Object) "true");
		cmd.put("command", (Object) this.toHighlightJson());
		return cmd;
	}

	// 生成更改该标记可见性的图层命令对象
	public MapCommand buildToggleCommand() {
		if (this.visible) {
			return this.buildCreateCommand();
		} else {
			return this.buildRemoveCommand();
		}
	}

}
