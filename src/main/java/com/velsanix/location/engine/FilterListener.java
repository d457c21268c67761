/*
 * Receives each location that a StateFilter's dispatch passes on.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.LocationState;

public interface FilterListener {
    void onLocation(LocationState locationState);
}
