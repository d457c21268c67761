package com.velsanix.navigation.location.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One result of the offline locating engine, or a fix handed to the page's IndoorLocation plugin.
 * x/y and longitude/latitude are degrees; layer is the engine's floor layer, -1 or below when the
 * engine has no fix.
 */
public class PositionResult {
    public double x;
    public double y;
    public double z;
    public double heading;
    public double radius;
    public int accuracy;
    public int weight;
    public double layer = -1;
    public int locationType;
    public long timestamp;
    public double matchedX;
    public double matchedY;
    public double rawX;
    public double rawY;
    public int locationState;
    /** 4 entered geofenceName, 5 left it. */
    public int geofenceEvent;
    public String geofenceName = "";
    public int quality;
    public int mapId;
    public String checkPointResult = "";
    public List<Double> coordinates = new ArrayList<>();
    public String debugInfo = "";
    public boolean valid;
    public String floorId = "";
    public String resultName = "";
    public String resultId = "";
    public double latitude;
    public double longitude;
    public double routeX;
    public double routeY;
    public float angle;
    public int sourceType;
    public int sensorFlag;
    public String label = "";
    public String statusCode;
    public String summary = "";
    public ArrayList<Double> scanValues = new ArrayList<>();

    public PositionResult() {
    }

    public PositionResult(double longitude, double latitude, int floor, float angle, int accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.x = longitude;
        this.y = latitude;
        this.layer = floor;
        this.angle = angle;
        this.heading = angle;
        this.accuracy = accuracy;
    }
}
