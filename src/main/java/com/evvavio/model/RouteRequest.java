/*
 * One queued engine calculation, run by execute once the engine is ready.
 */
package com.evvavio.model;

public interface RouteRequest {
	void execute();
}
