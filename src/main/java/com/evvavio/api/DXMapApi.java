/*
 * Keeps a stack of named map page states and sends commands to them. States are registered by name
 * into a pool, pushed onto a stack whose top is tracked as the current state, and popped by the
 * goBack family only inside the top state's openPage callback. Location updates, route completion
 * and commands go to the current state. Search requests fetch a JSON result and push a POI state
 * built from it. Going back from the last state does not pop it; instead it posts an onExitApp
 * command and notifies EvvaVio.
 */
package com.evvavio.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.mapstate.MapState;
import com.evvavio.utlis.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DXMapApi {

    /**
     * Created lazily by getInstance; the constructor is public, but showPoiByDeptId pushes through
     * this shared instance.
     */
    private static DXMapApi __instance = null;

    /**
     * MapData Init flag
     */
    private boolean mMapDataReady = false;

    private String bdid = "";
    /**
     * Pushed states in order, with the last element as the top; the same pooled instance can
     * appear more than once because pushMapState adds whatever the pool holds for a name.
     */
    ArrayList<MapState> mapStateStack = new ArrayList<>();
    /**
     * States keyed by registration name; pushMapState and resetCurrentState look states up here,
     * so a name missing from the pool makes a push return null without changing the stack.
     */
    private HashMap<String, MapState> mapStatePool = new HashMap<>();

    private DXLocationChangedListener   mLocationChangedListener = null;

    /**
     * Follows the stack's top after each push or pop; resetCurrentState leaves it null when it
     * removes the only state and the re-push then fails.
     */
    MapState m_curMapState = null;

    /**
     * MapAPI singleton
     */
    public static DXMapApi getInstance() {

        if (null == __instance) {
            __instance = new DXMapApi();
        }

        return __instance;
    }

    public DXMapApi ()
    {
    }

    public void setLocationChangedListener(DXLocationChangedListener c)
    {
        mLocationChangedListener = c;
    }

    /**
     * Both type arguments are ignored: any change calls onResume on the current state, and nothing
     * happens when no state is current.
     */
    public void HandleLocationTypeChangedEvent(int oldType, int newType) {
        if (m_curMapState != null)
            m_curMapState.onResume();
    }

    /**
     * Sends an onNavigationFinished message to the current state; nothing happens when no state is
     * current.
     */
    public void HandleMapRouteFinished() {
        if (m_curMapState != null) {
            MapCommand p = MapCommand.create("onNavigationFinished");
            m_curMapState.onMessage(p);
        }
    }

    /**
     * Also empties the pool, so every state must be registered again before pushMapState can find
     * it.
     */
    public void clearMapStates() {
        m_curMapState = null;
        mapStateStack.clear();
        mapStatePool.clear();
    }

    public String getBDID() {
        return bdid;
    }

    public MapState getCurrentState() {
        return m_curMapState;
    }

    public int getMapStateStackCount()
    {
        return mapStateStack.size();
    }

    public void goBack() {
        goBack(false, null);
    }

    /**
     * With two or more states, the top state's openPage runs with reset; once it calls back, that
     * state is paused and popped, and the new top becomes current before callback gets openPage's
     * command. With exactly one state nothing is popped: the command passed on is a new onExitApp
     * carrying ret 1 while a building change is in progress, which also forces reset, or ret 0
     * otherwise.
     */
    public void goBack(boolean reset, final MapCommandCallback callback) {
        // An empty stack ignores the call, and no callback runs.
        if (mapStateStack.size() == 0) return;
        if (mapStateStack.size() == 1) {
            final MapCommand exitCommand = MapCommand.invokeCallback("onExitApp");

            boolean resetState = reset;
            if (EvvaVio.getInstance().getIsChangeBuilding()) {
                exitCommand.put("ret", 1);
                resetState = true;
            } else {
                exitCommand.put("ret", 0);
            }

            final MapState state = mapStateStack.get(mapStateStack.size() - 1);
            if (state != null) {
                state.openPage(resetState, new MapCommandCallback() {
                    @Override
                    public void run(MapCommand r) {
                        state.onPause();
                        // This normally fails because the stack held one entry, so the last state
                        // stays on the stack and remains current.
                        if (mapStateStack != null && mapStateStack.size() > 1) {
                            mapStateStack.remove(mapStateStack.size() - 1);
                            m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
                        }

                        // A Handler built without a Looper binds to the thread running this
                        // callback, so that thread needs a Looper; the exit command is delivered
                        // through its message queue rather than called inline.
                        Handler returnOldView = new Handler() {
                            public void handleMessage(Message msg) {
                                MapCommand b = (MapCommand) msg.obj;

                                if (callback != null)
                                    callback.run(b);

                                // A ret of 0 (plain exit) clears the cached views; either value is
                                // passed on to notifyPageGoback.
                                int reset = (int) b.get("ret");
                                if (reset == 0) {
                                    MapViewController.getInstance().clearCachedViewsBatch();
                                }

                                EvvaVio.getInstance().notifyPageGoback(reset);
                            }
                        };

                        returnOldView.obtainMessage(0, exitCommand).sendToTarget();
                    }
                });
            }

        } else {

            final MapState state = mapStateStack.get(mapStateStack.size() - 1);
            // A null top ends the call without running callback.
            if (state == null) return;

            state.openPage(reset, new MapCommandCallback() {

                @Override
                public void run(MapCommand r) {
                    state.onPause();
                    // Pops only when another state remains below, so this branch never removes the
                    // bottom state.
                    if (mapStateStack != null) {
                        if (mapStateStack.size() > 1) {
                            mapStateStack.remove(mapStateStack.size() - 1);
                            m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
                        }
                    } else {
                        Log.e("DXMapApi", "Error :0 == mapStateStack.size()");
                    }

                    if (callback != null)
                        callback.run(r);
                }

            });
        }
    }

    /**
     * Same steps as goBack(boolean, MapCommandCallback). goBackToState uses this one.
     */
    public void goBack2(boolean reset, final MapCommandCallback callback) {
        if (mapStateStack.size() == 0) return;
        if (mapStateStack.size() == 1) {
            final MapCommand exitCommand = MapCommand.invokeCallback("onExitApp");

            boolean resetState = reset;
            if (EvvaVio.getInstance().getIsChangeBuilding()) {
                exitCommand.put("ret", 1);
                resetState = true;
            } else {
                exitCommand.put("ret", 0);
            }

            final MapState state = mapStateStack.get(mapStateStack.size() - 1);
            if (state != null) {
                state.openPage(resetState, new MapCommandCallback() {
                    @Override
                    public void run(MapCommand r) {
                        state.onPause();
                        if (mapStateStack != null && mapStateStack.size() > 1) {
                            mapStateStack.remove(mapStateStack.size() - 1);
                            m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
                        }

                        Handler returnOldView = new Handler() {
                            public void handleMessage(Message msg) {
                                MapCommand b = (MapCommand) msg.obj;

                                if (callback != null)
                                    callback.run(b);

                                int reset = (int) b.get("ret");
                                if (reset == 0) {
                                    MapViewController.getInstance().clearCachedViewsBatch();
                                }

                                EvvaVio.getInstance().notifyPageGoback(reset);
                            }
                        };

                        returnOldView.obtainMessage(0, exitCommand).sendToTarget();
                    }
                });
            }

        } else {

            final MapState state = mapStateStack.get(mapStateStack.size() - 1);
            if (state == null) return;

            state.openPage(reset, new MapCommandCallback() {
                @Override
                public void run(MapCommand p) {
                    state.onPause();
                    if (mapStateStack != null) {
                        if (mapStateStack.size() > 1) {
                            mapStateStack.remove(mapStateStack.size() - 1);
                            m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
                        }
                    } else {
                        Log.e("DXMapApi", "Error :0 == mapStateStack.size()");
                    }

                    if (callback != null)
                        callback.run(p);
                }
            });
        }
    }


    /**
     * Pops at once without openPage, pausing the top state first; it never removes the bottom
     * state, and it does nothing when the top is null.
     */
    public void goBackOnlyMapStateStack() {

        if (mapStateStack != null && mapStateStack.size()> 1) {

            MapState state = mapStateStack.get(mapStateStack.size() - 1);

            if (state == null) return;

            state.onPause();
            mapStateStack.remove(mapStateStack.size() - 1);
            m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
        }
    }

    /**
     * Pops one state per openPage round trip and recurses until the top state's stateName equals
     * stateName or only one state remains. stateName must be non-null.
     */
    public void goBackToState(final String stateName) {
        if (mapStateStack.size() <= 1) return;
        if (stateName.equals(mapStateStack.get(this.mapStateStack.size() - 1).stateName)) {
            return;
        } else {
            // Example: with the stack [MapStateScan, MapStatePoi, route state] and stateName
            // MapStateScan, it pops the route state, recurses, pops MapStatePoi, recurses and
            // stops at the match; a name that is absent pops until one state remains.
            goBack2(false, new MapCommandCallback() {
                @Override
                public void run(MapCommand p) {
                    goBackToState(stateName);
                }
            });
        }
    }

    /**
     * Unlike the other overload, this one runs callback (with null) only when the name is found,
     * so callback must be non-null then; if the name is absent, popping stops at one state and
     * callback never runs. An empty stack returns at once.
     */
    public void goBackToState(final String stateName, final MapCommandCallback callback) {
        if (mapStateStack.size() == 0) return;
        if (stateName.equals(mapStateStack.get(this.mapStateStack.size() - 1).stateName)) {
            callback.run(null);

            return;
        } else if (mapStateStack.size() > 1) {
            goBack2(false, new MapCommandCallback() {
                @Override
                public void run(MapCommand p) {
                    goBackToState(stateName, callback);
                }
            });
        }
    }

    public void nofityMessageUpdate(int type,String message) {
        EvvaVio.getInstance().nofityMessageUpdate(type,message);
    }

    /**
     * The current state gets the update first, then the listener; each is skipped when null.
     */
    public void onLocationChanged(LocationState l) {
        if (m_curMapState != null)
            m_curMapState.updateLocation(l);

        if (null != mLocationChangedListener){
            mLocationChangedListener.onLocationChanged(l);
        }
    }

    /**
     * A msg.what equal to STATUS_LOADING is taken as the arrival of a response string under
     * "result"; any other what value reports message 21 and pushes the scan map.
     */
    public void parseSearchResult(DXEvvaVioListener d,Message msg) {
        if (msg.what == AppConfig.STATUS_LOADING) {
            Bundle data = msg.getData();
            String val = data.getString("result");

            // Search finished;
            try {
                JSONObject jo = new JSONObject(val);
                // A nonzero error_code reports message 18 and pushes the scan map.
                if (!jo.getString("error_code").equals("0")) {
                    d.onMessageUpdate(0,MessageUtils.getMessage(18));
                    showMap();
                }

                JSONArray data_list = jo.getJSONArray("data");
                String poiIds = "";
                String keyword = "";
                // Joins poiid values with commas and no trailing comma, so ids a, b and c give
                // "a,b,c"; keyword ends up as the last entry's deptname, or a fixed placeholder
                // text when that is absent. An empty data array gives an empty id list.
                for (int i = 0; i < data_list.length(); i++) {
                    JSONObject tmp = data_list.getJSONObject(i);

                    String poiId = tmp.getString("poiid");
                    keyword = tmp.optString("deptname","输入要查询位置");
                    poiIds += poiId;

                    if (i < (data_list.length() - 1)) {
                        poiIds += ",";
                    }
                }

                showPoiByDeptId(poiIds, "indoor", "MapPage", keyword, "", "");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            d.onMessageUpdate(0,MessageUtils.getMessage(21));
            showMap();
        }
    };

    public MapState pushMapState(String stateName) {
        return pushMapState(stateName, null);
    }

    /**
     * Returns null without touching the stack when stateName was never registered; otherwise the
     * pooled state becomes current and top before onEnter gets args, so onEnter already runs as
     * the current state.
     */
    public MapState pushMapState(String stateName, MapCommand args) {
        MapState state = mapStatePool.get(stateName);
        if (state == null) return null;

        m_curMapState = state;
        mapStateStack.add(m_curMapState);
        m_curMapState.onEnter(args);

        return m_curMapState;
    }

    public void registerMapState(String stateName, MapState state) {
        mapStatePool.put(stateName, state);
    }

    /**
     * Reopens the top state with reset set to true; after the callback it pops that state,
     * clearing current if it was the only one, and pushes it back by its stateName, so onEnter
     * runs again with null args before callback gets openPage's command. The re-push only succeeds
     * when stateName matches the key the state was registered under.
     */
    public void resetCurrentState(final MapCommandCallback callback) {
        if (mapStateStack.size() == 0) return;

        final MapState state = mapStateStack.get(mapStateStack.size() - 1);
        if (state == null) return;

        state.openPage(true, new MapCommandCallback() {
            @Override
            public void run(MapCommand r) {
                state.onPause();
                if (mapStateStack != null) {
                    if (mapStateStack.size() > 1) {
                        mapStateStack.remove(mapStateStack.size() - 1);
                        m_curMapState = mapStateStack.get(mapStateStack.size() - 1);
                    } else {
                        mapStateStack.remove(mapStateStack.size() - 1);
                        m_curMapState = null;
                    }
                } else {
                    Log.e("DXMapApi", "Error :0 == mapStateStack.size()");
                }

                pushMapState(state.stateName);

                if (callback != null)
                    callback.run(r);

            }
        });
    }

    /**
     * Commands named invokeCallback go through postMessage and all others go straight to
     * onMessage; with no current state the command is dropped.
     */
    public void runCommand(MapCommand p) {
        if (m_curMapState != null) {
            if (p.command.equals("invokeCallback")) {
                m_curMapState.postMessage(p);
            } else {
                m_curMapState.onMessage(p);
            }
        }
    }

    public void setBDID(String id) {
        bdid = id;
    }

    public void showMap() {
        // When MapStateScan is not registered, nothing changes.
        pushMapState("MapStateScan");
    }

    public void showMapToLocation(String floorId, double x, double y, String name, int accuracy) {
        // Flies to (x, y) in the building set through setBDID, with the accuracy as the view range.
        MapViewController.getInstance().getMapFragment().setLocation(x,y,bdid,floorId,accuracy);
    }


    /**
     * Sends type=1 with the ids in the deptids parameter to the search URL; the Handler, created
     * on the calling thread, passes the response message to parseSearchResult with the same
     * listener.
     */
    public void showPoiByDeptId(final DXEvvaVioListener d,String bdid,String targetids) {
        String url = MapConfig.getInstance().transferSearchUrl+"bdid="+bdid+"&type=1&deptids="+targetids;

        DownloadUtils.startRequestThread(url, new Handler() {
            public void handleMessage(Message msg) {
                parseSearchResult(d,msg);
            }
        });
    }

    /**
     * Only poiIds and keyword come from the arguments; every other entry is a fixed value, for
     * example dataType "1" and pushToStack "false".
     */
    public void showPoiByDeptId(String poiIds,String areaType,String closeBtnTitle,String keyword,String sort,String dataType) {

        MapCommand p = MapCommand.create("showPois");
        p.put("arealType", (Object) "indoor");
        p.put("keyword", (Object) keyword);
        p.put("view", (Object) "MapPage");
        p.put("poiIds", (Object) poiIds);
        p.put("value", (Object) "");
        p.put("type", (Object) "");
        p.put("sort", (Object) "");
        p.put("dataType", (Object) "1");
        p.put("resultList", (Object) "");
        p.put("pushToStack", (Object) "false");

        DXMapApi.getInstance().pushMapState("MapStatePoi",p);
    }

    /**
     * Same request as the id variant, but with type=2 and the name placed in the deptids
     * parameter.
     */
    public void showPoiByName(final DXEvvaVioListener d,String bdid,String targetName) {
        String url = MapConfig.getInstance().transferSearchUrl+"bdid="+bdid+"&type=2&deptids="+targetName;

        DownloadUtils.startRequestThread(url,new Handler() {
            public void handleMessage(Message msg) {
                parseSearchResult(d,msg);
            }
        });
    }

    /**
     * The route starts from the current position ("myPosition"). A new MapStateScan entry opens
     * and runs the command, which pushes the route state over it.
     */
    public void showRouteByPoiId( String poiId,String targetName,double targetLon,double targetLat,String targetFloorId) {

        MapCommand p = MapCommand.create("takeToThere");
        p.put("endPosMode", (Object) "");
        p.put("funcName", (Object) "showRoutePoswithPos");
        p.put("targetName", (Object) targetName);
        p.put("targetPoiType", (Object) "indoor");
        p.put("targetAddress", (Object) "");
        p.put("targetLon", targetLon);
        p.put("targetFloorId", (Object) targetFloorId);
        p.put("startPosMode", (Object) "myPosition");
        p.put("targetLat", targetLat);

        pushMapState("MapStateScan", p);
        // takeToThere is not invokeCallback, so runCommand passes it to the onMessage of the state
        // just pushed; if MapStateScan is not registered, the push returns null and the command
        // goes to whichever state was current before.
        runCommand(p);
    }



    /**
     * Set through setLocationChangedListener; receives each location update after the current map
     * state.
     */
    public interface DXLocationChangedListener {

        void onLocationChanged(LocationState l);
    }
}
