/*
 * Keeps the map screen's page stack on top of NavigationController. Pages come from factories
 * registered in DXFactoryManager and are pushed onto fragmentStack and made root. They are popped
 * either at once or, for keep-alive pages, only when the page runs a callback. A keyed
 * fragmentCache can be cleared in bulk. The controller also holds a route's start and target
 * endpoints, filled from a MapCommand, the location manager or MapConfig, and derives direction
 * and trip modes from them. Commands are relayed through a Handler to the CommandReceiver given to
 * attachToActivity.
 */
package com.velsanix.map.interfaces;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.DXGenericWebViewFactory;
import com.velsanix.map.factory.SelectPointViewFactory;
import com.velsanix.map.factory.ViewFactory;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.DXWebViewController;
import com.velsanix.map.fragment.NavListener;
import com.velsanix.map.fragment.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapViewController extends NavigationController implements NavListener, CommandReceiver {
   /**
    * Lazily created by getInstance; the constructor is public, so instances made directly are not
    * stored here.
    */
   public static MapViewController instance;
   /**
    * Page last set through setRootFragment; popFragment returns it and dispatchCommand acts on it.
    */
   public Fragment currentFragment;
   /**
    * Derived from startType and targetType by applyRouteParams and swapRouteEndpoints; null before
    * either runs.
    */
   public DirectionMode directionMode;
   public String defaultBuildingId = "";
   public String pageTitle = "";
   /**
    * Start endpoint fields; startType is compared with equals, so it must stay non-null, and
    * applyRouteParams sets it to "indoor" or "outdoor".
    */
   public String startBuildingId = "";
   public double startLon = 0.0D;
   public double startLat = 0.0D;
   public String startFloorId = "";
   public String startId = "";
   public String startName = "";
   public String startAddress = "";
   public String startType = "";
   public String startPosMode = "";
   /**
    * Target endpoint fields, mirroring the start fields and filled the same way.
    */
   public String targetBuildingId = "";
   public double targetLon = 0.0D;
   public double targetLat = 0.0D;
   public String targetFloorId = "";
   public String targetId = "";
   public String targetName = "";
   public String targetAddress = "";
   public String targetType = "";
   public String targetPosMode = "";
   /**
    * Null until resolveTripMode sets it.
    */
   public TripMode tripMode;
   /**
    * Pages in push order with the top last; attachToActivity puts the root first, openPage2 pushes
    * and popFragment removes from the end.
    */
   public List<Fragment> fragmentStack = new ArrayList();
   /**
    * Fragments by caller-chosen key, separate from fragmentStack; removing an entry here does not
    * pop the page.
    */
   public HashMap<String, Fragment> fragmentCache = new HashMap();
   /**
    * A second registration under the same key replaces the first.
    */
   public HashMap<String, MapCommandCallback> callbacks = new HashMap();
   private MapViewListener viewListener = null;
   /**
    * Package-private so CommandHandler can read it; null until attachToActivity, and commands
    * arriving meanwhile are dropped.
    */
   CommandReceiver commandListener = null;
   /**
    * Built with the default Handler constructor, so it binds to the looper of the thread
    * constructing this controller.
    */
   private Handler commandHandler;
   /**
    * onReceiveCommand and CommandHandler use the literal 0 rather than this constant.
    */
   protected static final int MSG_COMMAND = 0;

   public static MapViewController getInstance() {
      if (instance == null) {
         instance = new MapViewController();
      }

      return instance;
   }

   public MapViewController() {
      this.commandHandler = new CommandHandler(this);
   }

   public MapViewListener getViewListener() {
      return this.viewListener;
   }

   /**
    * Starts from the current tripMode, or taxi when none is set. Both endpoints indoor give
    * indoor. Otherwise walk is chosen when the endpoints lie within 2000 by greatCircleDistance
    * and MapConfig.tripModes contains walk's code 2. For example, 1500 apart with tripModes {0, 2}
    * gives walk, while 2500 apart keeps the earlier mode. Call it after the endpoints are set.
    */
   public void resolveTripMode() {
      TripMode mode = this.tripMode;
      if (mode == null) {
         mode = TripMode.TripModeTypeTaxi;
      }

      this.tripMode = mode;
      if (this.startType.equals("indoor") && this.targetType.equals("indoor")) {
         this.tripMode = TripMode.TripModeTypeIndoor;
      } else {
         // Longitude comes before latitude for both points.
         Double dd = GeoMath.greatCircleDistance(this.startLon, this.startLat, this.targetLon, this.targetLat);
         // walking is only offered for short distances when the configuration allows it
         if (dd <= 2000.0D) {
            for(int i = 0; i < MapConfig.getInstance().tripModes.length; ++i) {
               if (MapConfig.getInstance().tripModes[i] == TripMode.TripModeTypeWalk.getCode()) {
                  this.tripMode = TripMode.TripModeTypeWalk;
                  break;
               }
            }
         }
      }

   }

   public void setViewListener(MapViewListener viewListener) {
      this.viewListener = viewListener;
   }

   public void cacheFragment(String key, Fragment frag) {
      this.fragmentCache.put(key, frag);
   }

   public void registerCallback(String key, MapCommandCallback callback) {
      this.callbacks.put(key, callback);
   }

   /**
    * Unloads every cached web page and detaches pages from the navigation view controller and the
    * child fragment manager. With isRelease true, retained web pages are unloaded but stay cached
    * and attached. Only web pages leave fragmentCache; other DXBaseViewController pages keep their
    * entry. fragmentStack is not changed.
    */
   public void clearCachedViewControllerFromLayout(boolean isRelease) {
      Log.e("DXMapViewController", "clearCachedViewControllerFromLayout");

      try {
         // Removal happens after the loop, since removing from the HashMap during keySet iteration
         // throws ConcurrentModificationException.
         List<String> keys = new ArrayList();

         for (String key : this.fragmentCache.keySet()) {
            Fragment f = (Fragment)this.fragmentCache.get(key);
            if (f != null) {
               if (f instanceof DXWebViewController) {
                  ((DXWebViewController)f).unloadPage(isRelease);
                  if (isRelease && ((DXWebViewController)f).retained) {
                     continue;
                  }

                  keys.add(key);
                  this.navViewController.removeFromStack(f);
                  // Transactions are committed only while the activity is neither finishing nor
                  // destroyed; the stack removal above happens either way.
                  if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                     this.navViewController.getChildFragmentManager().beginTransaction().remove(f).commit();
                  }
               } else if (f instanceof DXBaseViewController) {
                  this.navViewController.removeFromStack(f);
                  if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                     this.navViewController.getChildFragmentManager().beginTransaction().remove(f).commit();
                  }
               }
            }
         }

         for(int i = 0; i < keys.size(); ++i) {
            this.removeCachedFragment((String)keys.get(i));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Unloads each cached web page with unloadKeepView and drops non-retained ones from
    * fragmentCache only, leaving the navigation stack and fragment manager untouched.
    */
   public void clearCachedViewsBatch() {
      Log.e("DXMapViewController", "clearCachedViewControllerBatch");
      List<String> keys = new ArrayList();

      try {
         for (String key : this.fragmentCache.keySet()) {
            Fragment f = (Fragment)this.fragmentCache.get(key);
            if (f != null) {
               if (f instanceof DXWebViewController) {
                  ((DXWebViewController)f).unloadKeepView();
                  if (!((DXWebViewController)f).retained) {
                     keys.add(key);
                  }
               } else if (f instanceof DXBaseViewController) {
                  ;
               }
            }
         }

         for(int i = 0; i < keys.size(); ++i) {
            this.removeCachedFragment((String)keys.get(i));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void clearCachedViews(boolean isRelease) {
      this.clearCachedViewControllerFromLayout(isRelease);
   }

   /**
    * Returns null both for a missing key and for a key mapped to null.
    */
   public Fragment getCachedFragment(String key) {
      Fragment frag = null;
      if (this.fragmentCache.containsKey(key)) {
         frag = (Fragment)this.fragmentCache.get(key);
      }

      return frag;
   }

   /**
    * Returns the mapped fragment or null; the entry is removed either way, but the fragment is not
    * detached.
    */
   public Fragment removeCachedFragment(String key) {
      Fragment frag = null;
      if (this.fragmentCache.containsKey(key)) {
         frag = (Fragment)this.fragmentCache.get(key);
      }

      this.fragmentCache.remove(key);
      return frag;
   }

   /**
    * Only the navigation view controller's stack changes; fragmentStack and fragmentCache keep the
    * fragment.
    */
   public void detachFragment(Fragment frag) {
      this.navViewController.removeFromStack(frag);
   }

   /**
    * Passing false for isHandleResult means a keep-alive top page is asked through onBind, not
    * handleResult.
    */
   public void popPage(boolean isRelease, MapCommandCallback callBack) {
      this.popPageInternal(isRelease, false, callBack);
   }

   /**
    * With an empty stack the callback gets pageCount 0. A top page that is not a
    * DXBaseViewController stays and the callback never runs. A keep-alive page, unless isRelease
    * is true, gets a callback and decides when the pop happens. Otherwise the page is popped at
    * once and the callback gets the new size. With three pages the immediate path therefore
    * reports 2, while the deferred path reports 3, the size captured before the pop.
    */
   public void popPageInternal(boolean isRelease, boolean isHandleResult, MapCommandCallback callBack) {
      int pageCount = this.fragmentStack.size();
      if (pageCount == 0) {
         if (callBack != null) {
            MapCommand cmd = new MapCommand();
            cmd.put("pageCount", pageCount);
            callBack.run(cmd);
         }

      } else {
         Fragment fragment = (Fragment)this.fragmentStack.get(pageCount - 1);
         if (fragment instanceof DXBaseViewController) {
            DXBaseViewController vc = (DXBaseViewController)fragment;
            // pages kept alive decide themselves when the pop may happen
            if (!isRelease && vc.keepAlive) {
               if (isHandleResult) {
                  vc.handleResult(isHandleResult, new PopPageCallback(this, callBack, pageCount));
               } else {
                  vc.onBind(new PopPageRetryCallback(this, callBack, pageCount));
               }

            } else {
               // Popping first means onLoadFinished runs on a page already off the stack and the
               // count excludes it.
               this.popFragment();
               vc.onLoadFinished();
               if (callBack != null) {
                  MapCommand cmd = new MapCommand();
                  cmd.put("pageCount", this.fragmentStack.size());
                  callBack.run(cmd);
               }

            }
         }
      }
   }

   /**
    * Removes the top page and makes the new top root. A removed page that is not retained is
    * marked destroyed and removed from the fragment manager while the activity is alive.
    * commitAllowingStateLoss avoids the exception commit throws after state is saved. With [root,
    * A, B] it removes B, sets A as root and returns A. If the stack ends empty, currentFragment
    * still points at the removed page.
    */
   public Fragment popFragment() {
      try {
         if (this.fragmentStack.size() > 0) {
            Fragment f = (Fragment)this.fragmentStack.remove(this.fragmentStack.size() - 1);
            if (f instanceof DXBaseViewController && !((DXBaseViewController)f).retained && this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
               ((DXBaseViewController)f).markDestroyed();
               this.navViewController.getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
         }

         Fragment f = null;
         if (this.fragmentStack.size() > 0) {
            f = (Fragment)this.fragmentStack.get(this.fragmentStack.size() - 1);
         }

         if (f != null) {
            this.setRootFragment(f);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return this.currentFragment;
   }

   /**
    * Clears only fragmentCache; fragmentStack and the route fields keep their contents.
    */
   @Override
   public void onDestroy() {
      Log.e("DXMapViewController", "onDestroy");
      this.fragmentCache.clear();
   }

   public void onMapShown() {
   }

   public void onMapHidden() {
   }

   /**
    * Registers the default page factories under fixed names, setting flags on each before
    * registration. 2DSearchResult, 2DRoute, 2DSimulate and 2DNavi each get a factory named MapPage
    * on mapPage.html; 2DSimulate adds simulate=true. SelectPoint's factory is cast to
    * DXGenericWebViewFactory, so createSelectPointFactory must return that type. BuildingListPage
    * is registered disabled.
    */
   public void registerDefaultFactories() {
      DXFactoryManager manager = DXFactoryManager.getInstance();
      DXGenericWebViewFactory factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MainPoiPage", "map/mainPoiPage.html?page=MainPoiPage");
      factory.retainOnRelease = true;
      factory.hideNavBar = true;
      manager.registerFactory("MainPoiPage", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("BuildingListPage", "map/stationList.html");
      factory.retainOnRelease = true;
      factory.hideNavBar = true;
      factory.enabled = false;
      manager.registerFactory("BuildingListPage", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("SearchPage", "map/searchPage.html?page=SearchPage");
      factory.retainOnRelease = true;
      factory.hideNavBar = true;
      factory.keepAlive = true;
      manager.registerFactory("SearchPage", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("VoiceSearchPage", "map/voiceSearchPage.html?page=VoiceSearchPage");
      manager.registerFactory("VoiceSearchPage", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("SelectDest", "map/mapPage.html?page=SelectDestPage");
      manager.registerFactory("SelectDest", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MapPage", "map/mapPage.html");
      factory.keepAlive = true;
      manager.registerFactory("MapPage", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MapPage", "map/mapPage.html");
      factory.keepAlive = true;
      manager.registerFactory("2DSearchResult", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MapPage", "map/mapPage.html");
      factory.keepAlive = true;
      manager.registerFactory("2DRoute", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MapPage", "map/mapPage.html?simulate=true");
      factory.keepAlive = true;
      manager.registerFactory("2DSimulate", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("MapPage", "map/mapPage.html");
      factory.keepAlive = true;
      manager.registerFactory("2DNavi", factory);
      factory = (DXGenericWebViewFactory)SelectPointViewFactory.createSelectPointFactory("MapPage", "map/mapPage.html");
      factory.keepAlive = false;
      factory.retainOnRelease = false;
      manager.registerFactory("SelectPoint", factory);
      factory = (DXGenericWebViewFactory)DXGenericWebViewFactory.createNamed("ChangeStartEndPointPage", "map/selectPointPage.html");
      factory.keepAlive = true;
      factory.retainOnRelease = true;
      factory.hideNavBar = true;
      manager.registerFactory("ChangeStartEndPoint", factory);
   }

   /**
    * A null command does nothing. Each endpoint takes one source: position mode myPosition, then
    * defaultPosition, then explicit fields when its PoiType key is present. When none applies, it
    * keeps its previous values. Missing values then become empty strings and directionMode follows
    * from both types.
    */
   public void applyRouteParams(MapCommand param) {
      if (param != null) {
         DXIntegratedLocationManager lm = DXIntegratedLocationManager.getInstance();
         String sourceType = (String)param.get("startPoiType");
         // startPosMode changes only when supplied, so an earlier mode persists; targetPosMode
         // below is overwritten even with null.
         if ((String)param.get("startPosMode") != null) {
            this.startPosMode = (String)param.get("startPosMode");
         }

         if (this.startPosMode != null && this.startPosMode.equals("myPosition")) {
            // With outdoorEnabled the location result is used as is. Otherwise the type is always
            // indoor, and outside a building the configured start position and floor are used
            // while startBuildingId keeps its old value.
            if (MapConfig.getInstance().outdoorEnabled) {
               this.startBuildingId = lm.mLocationResult.resultId;
               this.startId = "";
               this.startLon = lm.mLocationResult.longitude;
               this.startLat = lm.mLocationResult.latitude;
               this.startName = "我的位置";
               this.startAddress = "";
               this.startType = lm.isIndoor() ? "indoor" : "outdoor";
               this.startFloorId = lm.mLocationResult.resultName;
            } else {
               this.startId = "";
               if (lm.isIndoor()) {
                  this.startBuildingId = lm.mLocationResult.resultId;
                  this.startLon = lm.mLocationResult.longitude;
                  this.startLat = lm.mLocationResult.latitude;
                  this.startFloorId = MapConfig.getInstance().getFloorName(lm.mLocationResult.floor);
               } else {
                  this.startLon = MapConfig.getInstance().startPosition.lng;
                  this.startLat = MapConfig.getInstance().startPosition.lat;
                  this.startFloorId = MapConfig.getInstance().startFloor;
               }

               this.startName = "我的位置";
               this.startAddress = "";
               this.startType = "indoor";
            }
         } else if (this.startPosMode != null && this.startPosMode.equals("defaultPosition")) {
            this.startBuildingId = MapConfig.getInstance().buildingId;
            this.startId = "";
            this.startLon = MapConfig.getInstance().center.lng;
            this.startLat = MapConfig.getInstance().center.lat;
            this.startFloorId = MapConfig.getInstance().startFloor;
            this.startName = "默认位置";
            this.startAddress = "";
            this.startType = "indoor";
         } else if (sourceType != null) {
            // Coordinates go through toString before parsing, so numbers and numeric strings both
            // work, and a missing coordinate throws.
            this.startBuildingId = param.getString("startBDID", "");
            this.startId = String.valueOf(param.get("startId"));
            this.startLon = Double.parseDouble(param.get("startLon").toString());
            this.startLat = Double.parseDouble(param.get("startLat").toString());
            this.startFloorId = String.valueOf(param.get("startFloorId"));
            this.startName = param.get("startName") + "";
            this.startAddress = (String)param.get("startAddress");
            this.startType = sourceType.equals("indoor") ? "indoor" : "outdoor";
         }

         // String.valueOf and + "" turn a missing value into the text "null", hence the text
         // comparison besides the null check.
         if (this.startId == null || this.startId.equals("null")) {
            this.startId = "";
         }

         if (this.startFloorId == null || this.startFloorId.equals("null")) {
            this.startFloorId = "";
         }

         if (this.startName == null || this.startName.equals("null")) {
            this.startName = "";
         }

         if (this.startAddress == null) {
            this.startAddress = "";
         }

         sourceType = (String)param.get("targetPoiType");
         this.targetPosMode = (String)param.get("targetPosMode");
         // A myPosition target always takes the location result, whatever outdoorEnabled says.
         if (this.targetPosMode != null && this.targetPosMode.equals("myPosition")) {
            this.targetBuildingId = lm.mLocationResult.resultId;
            this.targetId = "";
            this.targetLon = lm.mLocationResult.longitude;
            this.targetLat = lm.mLocationResult.latitude;
            this.targetName = "我的位置";
            this.targetAddress = "";
            this.targetType = lm.isIndoor() ? "indoor" : "outdoor";
            this.targetFloorId = lm.mLocationResult.resultName;
         } else if (this.targetPosMode != null && this.targetPosMode.equals("defaultPosition")) {
            this.targetBuildingId = MapConfig.getInstance().buildingId;
            this.targetId = "";
            this.targetLon = MapConfig.getInstance().center.lng;
            this.targetLat = MapConfig.getInstance().center.lat;
            this.targetFloorId = MapConfig.getInstance().startFloor;
            this.targetName = "默认位置";
            this.targetAddress = "";
            this.targetType = "indoor";
         } else if (sourceType != null) {
            this.targetBuildingId = param.getString("targetBDID", "");
            this.targetId = String.valueOf(param.get("targetId"));
            this.targetLon = Double.parseDouble(param.get("targetLon").toString());
            this.targetLat = Double.parseDouble(param.get("targetLat").toString());
            this.targetFloorId = String.valueOf(param.get("targetFloorId"));
            this.targetName = param.get("targetName") + "";
            this.targetAddress = (String)param.get("targetAddress");
            this.targetType = sourceType.equals("indoor") ? "indoor" : "outdoor";
         }

         if (this.targetId == null || this.targetId.equals("null")) {
            this.targetId = "";
         }

         if (this.targetFloorId == null || this.targetFloorId.equals("null")) {
            this.targetFloorId = "";
         }

         if (this.targetName == null || this.targetName.equals("null")) {
            this.targetName = "";
         }

         if (this.targetAddress == null || this.targetAddress.equals("null")) {
            this.targetAddress = "";
         }

         // Any other pair, including empty or unknown types, ends as OutdoorToIndoor; start ""
         // with target "indoor" gives OutdoorToIndoor.
         if (this.startType.equals("indoor") && this.targetType.equals("indoor")) {
            this.directionMode = DirectionMode.DirectionModeIndoorToIndoor;
         } else if (this.startType.equals("indoor") && this.targetType.equals("outdoor")) {
            this.directionMode = DirectionMode.DirectionModeIndoorToOutdoor;
         } else if (this.startType.equals("outdoor") && this.targetType.equals("outdoor")) {
            this.directionMode = DirectionMode.DirectionModeOutdoorToOutdoor;
         } else {
            if (this.startType.equals("outdoor") && this.targetType.equals("indoor")) {
               ;
            }

            this.directionMode = DirectionMode.DirectionModeOutdoorToIndoor;
         }

      }
   }

   /**
    * Exchanges every start field with its target counterpart, including position mode and type.
    * directionMode is then derived with the same mapping, so IndoorToOutdoor becomes
    * OutdoorToIndoor. tripMode is not recomputed.
    */
   public void swapRouteEndpoints() {
      String bid = this.startBuildingId;
      String sid = this.startId;
      double slon = this.startLon;
      double slat = this.startLat;
      String starFloor = this.startFloorId;
      String sname = this.startName;
      String saddr = this.startAddress;
      String stype = this.startType;
      String spos = this.startPosMode;
      this.startBuildingId = this.targetBuildingId;
      this.startId = this.targetId;
      this.startLon = this.targetLon;
      this.startLat = this.targetLat;
      this.startFloorId = this.targetFloorId;
      this.startName = this.targetName;
      this.startAddress = this.targetAddress;
      this.startPosMode = this.targetPosMode;
      this.startType = this.targetType;
      this.targetBuildingId = bid;
      this.targetId = sid;
      this.targetLon = slon;
      this.targetLat = slat;
      this.targetFloorId = starFloor;
      this.targetName = sname;
      this.targetAddress = saddr;
      this.targetPosMode = spos;
      this.targetType = stype;
      if (this.startType.equals("indoor") && this.targetType.equals("indoor")) {
         this.directionMode = DirectionMode.DirectionModeIndoorToIndoor;
      } else if (this.startType.equals("indoor") && this.targetType.equals("outdoor")) {
         this.directionMode = DirectionMode.DirectionModeIndoorToOutdoor;
      } else if (this.startType.equals("outdoor") && this.targetType.equals("outdoor")) {
         this.directionMode = DirectionMode.DirectionModeOutdoorToOutdoor;
      } else {
         if (this.startType.equals("outdoor") && this.targetType.equals("indoor")) {
            ;
         }

         this.directionMode = DirectionMode.DirectionModeOutdoorToIndoor;
      }

   }

   /**
    * Always returns null; callers must handle that.
    */
   @Override
   public List<MapCommand> getCommandQueue() {
      return null;
   }

   /**
    * The command is dropped when the current page is not a DXBaseViewController.
    */
   public void dispatchCommand(MapCommand command) {
      if (this.currentFragment != null && this.currentFragment instanceof DXBaseViewController) {
         ((DXBaseViewController)this.currentFragment).addPendingCall(command);
      }

   }

   /**
    * Posting moves the listener call onto the handler's looper thread, whatever thread calls this.
    */
   @Override
   public void onReceiveCommand(MapCommand command) {
      this.commandHandler.obtainMessage(0, command).sendToTarget();
   }

   /**
    * Keeps currentFragment in step with the page last set as root.
    */
   @Override
   public void setRootFragment(Fragment fragment) {
      super.setRootFragment(fragment);
      this.currentFragment = fragment;
   }

   public boolean registerPageFactory(String pagename, ViewFactory factory) {
      return DXFactoryManager.getInstance().registerFactory(pagename, factory);
   }

   public boolean unregisterPageFactory(String pagename) {
      return DXFactoryManager.getInstance().unregisterFactory(pagename);
   }

   /**
    * An unknown page name does nothing. A null params becomes an empty MapCommand and is stored on
    * the factory itself until the next open. The created page is made root before being pushed,
    * and web pages also receive the params as a pending call.
    */
   public void openPage2(String pagename, MapCommand params) {
      ViewFactory factory = DXFactoryManager.getInstance().getFactory(pagename);
      if (params == null) {
         params = new MapCommand();
      }

      Fragment fragment = null;
      if (factory != null) {
         factory.params = params;
         fragment = factory.createFragment();
         if (fragment != null) {
            this.setRootFragment(fragment);
            this.fragmentStack.add(fragment);
            if (fragment instanceof DXWebViewController) {
               ((DXWebViewController)fragment).addPendingCall(factory.params);
            }
         }
      }

   }

   /**
    * Opens the page only after the pop's callback runs. A keep-alive top page delays the open, and
    * a top page that is not a DXBaseViewController prevents it.
    */
   public void popAndOpenPage(String prepageName, MapCommand prepageParams) {
      this.popPage(false, new OpenPageCallback(this, prepageName, prepageParams));
   }

   /**
    * Passes the flag to setPaused unchanged.
    */
   public void setCurrentPageSelected(boolean isCurrentPageSelected) {
      if (this.currentFragment != null && this.currentFragment instanceof DXBaseViewController) {
         ((DXBaseViewController)this.currentFragment).setPaused(isCurrentPageSelected);
      }

   }

   public DXMapViewFragment getMapFragment() {
      return this.navViewController.getMapFragment();
   }

   @Override
   public void onRelease() {
   }

   @Override
   public void onCreate() {
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }

   @Override
   public void onResume() {
   }

   @Override
   public void onPause() {
   }

   /**
    * Pops directly, skipping keep-alive deferral, onLoadFinished and any callback.
    */
   public void goBack() {
      this.popFragment();
   }

   @Override
   public void onFragmentAttached(Fragment frag) {
   }

   /**
    * Skipped while the navigation view controller has no map fragment.
    */
   public void updateLocation(LocationState ls) {
      DXMapViewFragment mapFragment = this.getMapFragment();
      if (mapFragment != null) {
         mapFragment.onLocationChanged(ls);
      }

   }

   /**
    * Initialises the base, stores the receiver, pushes rootView at the bottom of fragmentStack and
    * registers this as navigation listener; each call pushes rootView again.
    */
   public void attachToActivity(CommandReceiver cr, FragmentActivity activity, Fragment rootView) {
      super.init(activity, rootView);
      this.commandListener = cr;
      this.fragmentStack.add(rootView);
      this.navViewController.setListener(this);
   }
}
