/*
 * Starts with two empty names, so set at index 0 or 1 works before any add.
 */
package com.evvavio.mapstate;

import java.util.ArrayList;

class PageNameList extends ArrayList<String> {

	final MapState owner;
	PageNameList(MapState owner) {
		super();
		this.owner = owner;
		add("");
		add("");
	}
}
