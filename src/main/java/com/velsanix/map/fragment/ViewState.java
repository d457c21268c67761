/*
 * Holds one integer mode, zero by default; NavigationController's openPage passes null instead.
 */
package com.velsanix.map.fragment;

public class ViewState {
    public int mode = 0;
}
