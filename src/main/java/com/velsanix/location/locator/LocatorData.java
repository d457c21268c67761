/*
 * Plain holder for one fix: floor, heading, x/y/z coordinates, score and label.
 */
package com.velsanix.location.locator;

public class LocatorData {
	public int floor;
	public double heading;
	public double xCoord;
	public double yCoord;
	public double zCoord;
	public double score;
	public String label;
}
