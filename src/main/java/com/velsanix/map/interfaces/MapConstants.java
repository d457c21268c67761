/*
 * Groups fixed page names, route and map mode names, scheme and command strings, and view ids as
 * static constants shared across the map module.
 */
package com.velsanix.map.interfaces;

/**
 * 地图相关常量定义
 */
public class MapConstants {
    // 页面常量
    public static final String MAIN_PAGE = "mainPage";
    public static final String MAP_PAGE = "mapPage";
    /**
     * MAP_PAGE_TAG and MAP_PAGE_CAMEL hold the same "MapPage" string that MapCommandDispatcher
     * uses as its fragment cache and factory key.
     */
    public static final String MAP_PAGE_TAG = "MapPage";
    public static final String START_EDIT_PAGE = "startEditPage";
    public static final String ROUTE_SELECT_PAGE = "routeSelectPage";
    public static final String SHARE_POSITION_PAGE = "SharePositionPage";
    public static final String MAP_PAGE_CAMEL = "MapPage";
    
    // 路由相关常量
    public static final String ROUTE_2D = "2DRoute";
    /**
     * The 2D group covers route display, navigation and simulation.
     */
    public static final String NAVI_2D = "2DNavi";
    public static final String SIMULATE_2D = "2DSimulate";
    public static final String AR_MAP = "ARMap";
    public static final String MAP_3D = "3DMap";
    
    // URL方案常量
    public static final String SCHEME_AMAP = "amap";
    public static final String HOST_AMAP = "amap";
    
    // 命令常量
    public static final String POI_COMMAND = "amapPoi";
    public static final String BD_LIST_COMMAND = "amapBDList";
    public static final String POI_DETAIL = "amapPoiDetail";
    public static final String POI_EXTRA = "amapPoiExtra";
    public static final String ROUTE = "amapRoute";
    /**
     * Travel-mode commands come in pairs, each Navi name with a matching Simulate name.
     */
    public static final String DRIVE_NAVI = "amapDriveNavi";
    public static final String DRIVE_SIMULATE = "amapDriveSimulate";
    public static final String BUS_NAVI = "amapBusNavi";
    public static final String BUS_SIMULATE = "amapBusSimulate";
    public static final String WALK_NAVI = "amapWalkNavi";
    public static final String WALK_SIMULATE = "amapWalkSimulate";
    public static final String TAXI_NAVI = "amapTaxiNavi";
    public static final String TAXI_SIMULATE = "amapTaxiSimulate";
    public static final String SUBWAY_NAVI = "amapSubwayNavi";
    public static final String SUBWAY_SIMULATE = "amapSubwaySimulate";
    public static final String INDOOR_WALK_NAVI = "indoorWalkNavi";
    public static final String INDOOR_WALK_SIMULATE = "indoorWalkSimulate";
    public static final String AB_ROUTE_NAVI = "ABRouteNavi";
    public static final String AB_ROUTE_SIMULATE = "ABRouteSimulate";
    public static final String DRIVE_AB = "driveab";
    public static final String SELECT_POINT = "AMap_Select_Point";
    
    // 视图ID常量
    public static final int VIEW_ID_MAIN = 267386880;
    /**
     * View ids are plain integer literals, not generated resource ids.
     */
    public static final int VIEW_ID_TOOLBAR = 252706817;
    public static final int VIEW_ID_MENU = 252706818;
    public static final int VIEW_ID_ROUTE = 253755393;
    public static final int VIEW_ID_SEARCH = 253755394;
    public static final int VIEW_ID_BUTTON = 253755395;
    /**
     * Container that MapCommandDispatcher adds the web map fragment into under the tag
     * "IndoorMap".
     */
    public static final int VIEW_ID_CONTAINER = 254803969;
    public static final int VIEW_ID_FLOAT = 251854849;
    public static final int VIEW_ID_INFO = 251854850;
    public static final int VIEW_ID_SETTINGS = 251854851;
}
