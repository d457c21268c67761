package com.velsanix.location.util;

/**
 * The device id (UTDID) read by UtdidXmlHandler.
 */
class UtdidStore {
    static boolean isReadingUtdid = false;
    static String utdid = "";
}
