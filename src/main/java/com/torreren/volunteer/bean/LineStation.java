package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：线路车站
 * Only declared as an element type (MetroLineStationActivity); no member is read or written.
 */

public class LineStation implements Serializable {
}
