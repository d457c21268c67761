package com.velsanix.location.constant;

/**
 * How the locator picks its data: AUTO chooses by what is available.
 */
public enum IndoorMode {
    AUTO
}
