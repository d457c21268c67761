/*
 * A state that keeps every MapState default and overrides nothing.
 */
package com.evvavio.mapstate;

public class DefaultMapState extends MapState {
	
}
