package com.evvavio.views.ui;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        MapScreens.server();
        DXMapActivity a = MapScreens.launch();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3786);
        fix.setLatitude(39.8712);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) a.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        MapScreens.settle(300);
        MapScreens.settle(3000);
        System.out.println("PROBE fix " + com.velsanix.location.api.DXIntegratedLocationManager.getInstance().mLocationResult.longitude + " started? " + org.robolectric.Shadows.shadowOf((android.location.LocationManager) a.getSystemService(android.location.LocationManager.class)).getLocationUpdateListeners());
        System.out.println("PROBE texts " + Screens.texts(a));
        Screens.tap(a.getWindow().getDecorView(), "输入要查询位置");
        MapScreens.settle(300);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState());
        MapPage search = MapPage.find(a, "map/searchPage.html");
        System.out.println("PROBE url " + search.url());
        search.open();
        search.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "OK").put("keyword", "卫生间").put("dataType", "1").put("arealType", "outdoor").put("resultList", "").put("searchCenterType", "city_station"));
        MapScreens.settle(300);
        System.out.println("PROBE methods " + search.methods());
        search.invokeCallback("goBackCallback", new JSONObject());
        MapScreens.settle(2000);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState());
        System.out.println("PROBE texts " + Screens.texts(a));
        Screens.tap(a.getWindow().getDecorView(), "详情");
        MapScreens.settle(1000);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState());
        System.out.println("PROBE texts " + Screens.texts(a));
        com.evvavio.views.component.DXPoiDetailView dv = find(a.getWindow().getDecorView(), com.evvavio.views.component.DXPoiDetailView.class);
        System.out.println("PROBE detail " + (dv == null ? null : org.robolectric.Shadows.shadowOf(dv).getLastLoadedUrl()));
        MapPage.bridge(dv, "poi", "onPoiClick", new JSONObject().put("lon", 116.379).put("lat", 39.8652).put("text", "电梯").put("floorId", "F1").put("poiId", "DXB000A11DAN0007").put("bdid", "B000A11DAN"));
        MapScreens.settle(1000);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState());
        System.out.println("PROBE texts " + Screens.texts(a));
        Screens.tap(a.getWindow().getDecorView(), "路线");
        MapScreens.settle(3000);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState());
        System.out.println("PROBE texts " + Screens.texts(a));
        for (String tab : new String[]{"驾车", "打车", "地铁", "公交", "步行"}) {
            MapScreens.tap(findText(a.getWindow().getDecorView(), tab));
            MapScreens.settle(1500);
            System.out.println("PROBE tab " + tab + " " + Screens.texts(a));
        }
    }

    static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
            while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
