package com.evvavio.views.ui;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.torreren.volunteer.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Probe2Test {
    @Test
    public void probe() throws Exception {
        MapScreens.server();
        DXMapActivity a = MapScreens.launch();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3745);
        fix.setLatitude(39.8790);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) a.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        MapScreens.settle(300);
        Screens.tap(a.getWindow().getDecorView(), "输入要查询位置");
        MapPage search = MapPage.find(a, "map/searchPage.html").open();
        search.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "OK").put("keyword", "候车室").put("dataType", "1").put("arealType", "indoor").put("resultList", "").put("searchCenterType", "city_station"));
        search.invokeCallback("goBackCallback", new JSONObject());
        MapScreens.settle(1500);
        System.out.println("PROBE texts " + Screens.texts(a));
        Screens.tap(a.getWindow().getDecorView(), "详情");
        MapScreens.settle(500);
        Screens.tap(a.getWindow().getDecorView(), "路线");
        MapScreens.settle(1500);
        System.out.println("PROBE route " + Screens.texts(a));
        MapScreens.tap(ProbeTest.findText(a.getWindow().getDecorView(), "地铁"));
        MapScreens.settle(3000);
        System.out.println("PROBE subway " + Screens.texts(a));
        com.evvavio.api.DXNextTrainManager ntm = com.evvavio.api.DXNextTrainManager.getInstance();
        System.out.println("PROBE ntm stop=" + org.robolectric.util.ReflectionHelpers.getField(ntm, "mStopId") + " url=" + org.robolectric.util.ReflectionHelpers.getField(ntm, "REQUEST_NEXT_TRAIN_URL"));
        com.evvavio.views.component.RouteHeaderView hv = ProbeTest.find(a.getWindow().getDecorView(), com.evvavio.views.component.RouteHeaderView.class);
        Object mq = org.robolectric.util.ReflectionHelpers.getField(hv, "marqueeView");
        System.out.println("PROBE marquee " + mq.getClass() + " " + org.robolectric.util.ReflectionHelpers.getField(hv, "marqueeContainer").toString() + " vis=" + ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(hv, "marqueeContainer")).getVisibility() + " " + Screens.texts((android.view.View) mq));
        for (int i = 0; i < ((android.view.ViewGroup) mq).getChildCount(); i++) System.out.println("PROBE marq " + org.robolectric.util.ReflectionHelpers.getField(((android.view.ViewGroup) mq).getChildAt(i), "text"));
        com.evvavio.views.component.RouteHeaderView header = ProbeTest.find(a.getWindow().getDecorView(), com.evvavio.views.component.RouteHeaderView.class);
        MapScreens.tap(header.findViewById(0x0f020003));
        MapScreens.settle(3000);
        System.out.println("PROBE swapped " + Screens.texts(a));
        MapScreens.tap(header.findViewById(0x0f020005));
        MapScreens.settle(500);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState() + " " + Screens.texts(a));
        java.nio.file.Files.write(new java.io.File(a.getFilesDir(), "amap_places.json").toPath(), ("{\"places\":[{\"title\":\"陶然亭公园东门\",\"lon\":116.3805,\"lat\":39.8780,\"adName\":\"西城区\",\"snippet\":\"太平街\",\"type\":\"生活服务;公园\"},"
            + "{\"title\":\"远处\",\"lon\":116.45,\"lat\":39.95,\"adName\":\"朝阳区\",\"snippet\":\"x\",\"type\":\"生活服务\"}]}").getBytes("UTF-8"));
        MapPage sel = MapPage.find(a, "map/selectPointPage.html");
        System.out.println("PROBE sel " + (sel == null ? null : sel.url()));
        sel.open();
        sel.post("openSelectPointPage", new JSONObject().put("pointType", "endPoint").put("arealType", "outdoor").put("targetLon", "116.3745").put("targetLat", "39.879"));
        MapScreens.settle(1500);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState() + " " + Screens.texts(a));
        MapScreens.settle(1500);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState() + " " + Screens.texts(a));
        java.util.List<android.view.View> sets = new java.util.ArrayList<>();
        all(a.getWindow().getDecorView(), "设为终点", sets);
        MapScreens.tap(sets.get(1));
        MapScreens.settle(500);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState() + " " + Screens.texts(a) + " selmethods " + sel.methods());
        sel.invokeCallback("goBackCallback", new JSONObject());
        MapScreens.settle(2000);
        System.out.println("PROBE state " + DXMapApi.getInstance().getCurrentState() + " " + Screens.texts(a));
    }

    static void all(android.view.View v, String text, java.util.List<android.view.View> out) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all(((android.view.ViewGroup) v).getChildAt(i), text, out);
    }

    static void dump(android.view.View v, String ind) {
        if (!v.isShown()) return;
        String t = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
        if (v.hasOnClickListeners() || !t.isEmpty()) System.out.println("PROBE v " + ind + v.getClass().getSimpleName() + " id=" + Integer.toHexString(v.getId()) + " click=" + v.hasOnClickListeners() + " '" + t + "'");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
