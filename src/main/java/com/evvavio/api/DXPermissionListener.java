/*
 * Base listener with empty permission-result callbacks, so subclasses override only the ones they
 * need.
 */
package com.evvavio.api;

import java.util.List;

public class DXPermissionListener {

    public void hasPermission(List<String> mRequestPermission,boolean isAllGranted){

    }

    public void noPermission(List<String> mRequestPermission,boolean isAllDenied){

    }
}
