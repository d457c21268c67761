/*
 * Callback receiving a result of any type as an Object.
 */
package com.velsanix.map.fragment;

public interface ResultListener {
    void onResult(Object obj);
}
