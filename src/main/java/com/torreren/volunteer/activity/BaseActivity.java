/*
 * Shared base for the app's activities: each instance registers with AppManager on create and
 * deregisters on destroy, shows and hides a progress dialog by posting messages to a
 * ProgressDialogHandler, and turns server result codes into coloured Toasty toasts. It also keeps
 * static caches, shared by every activity, of line, station and dictionary data read from the
 * "updateInfos" object in SharedPreferences. initLineAndStationMap fills the line and station
 * maps, and the name, station, carriage and neighbour lookups call it first when the maps are
 * missing. A map that was built empty is not refilled later, because initLineAndStationMap only
 * builds maps that are still null.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.DicItemItem;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.utils.AppManager;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.tip.Util;
import com.torreren.volunteer.view.ProgressDialogHandler;
import com.torreren.volunteer.widgets.ConfirmDialog;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any show call; dismissProgressDialog later sets it to null, and both
        // showProgressDialog overloads recreate it when needed.
        mProgressDialogHandler = new ProgressDialogHandler(this, false);
        // Paired with AppManager.finishActivity in onDestroy, so the activity is registered only
        // for its lifetime.
        AppManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Util().dissPop();
        AppManager.finishActivity(this);
    }

    public ProgressDialogHandler mProgressDialogHandler;

    /**
     * Shows the dialog with the default text "加载中", passed under the "detail" Bundle key with
     * message what 1.
     */
    public void showProgressDialog() {
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(this, false);
        }
        Bundle b = new Bundle();
        b.putString("detail", "加载中");
        // 1: show the progress dialog
        Message msg = mProgressDialogHandler
                .obtainMessage(1);
        msg.setData(b);
        msg.sendToTarget();
    }

    /**
     * Same as the no-argument overload, but the caller's text goes into the "detail" key.
     */
    public void showProgressDialog(String detail) {
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(this, false);
        }
        Bundle b = new Bundle();
        b.putString("detail", detail);
        // 1: show the progress dialog
        Message msg = mProgressDialogHandler
                .obtainMessage(1);
        msg.setData(b);
        msg.sendToTarget();
    }

    public void dismissProgressDialog() {
        // Sends what 2 and then drops the handler, so a second dismiss does nothing until a show
        // call creates a new handler.
        if (mProgressDialogHandler != null) {
            // 2: dismiss the progress dialog
            mProgressDialogHandler.obtainMessage(
                    2)
                    .sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    /**
     * Each put returns the same JSONObject, so after the loop str holds the JSON of every entry. A
     * null or empty map returns "". If a put throws, str keeps the JSON of the entries added
     * before it.
     */
    public String fromMap2Json(Map<String, String> msg) {
        JSONObject json = new JSONObject();
        String str = "";

        try {
            if (msg != null) {
                for (Map.Entry<String, String> entry : msg.entrySet()) {
                    str = json.put(entry.getKey(), entry.getValue()).toString();
                }
            }
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * 0 普通提示
     * 1 黄色提示
     * 2 红色提示
     * 3 绿色
     */
    public void showError(int code, String message) {
        // The first switch replaces the caller's message with fixed text and a severity for known
        // server codes. An unknown code keeps the caller's message and uses the code itself as the
        // severity, and returns without a toast when that message is null or empty. Example:
        // showError(1002, x) shows "操作过于频繁" as a warning, while showError(2, "网络错误") shows that
        // text as an error.
        switch (code) {
            case 1001:
                message = "服务器忙";
                code = 2;
                break;
            case 1002:
                message = "操作过于频繁";
                code = 1;
                break;
            case 1003:
                message = "信息不需要更新";
                code = 0;
                break;
            case 1009:
                message = "签到时间已结束";
                code = 2;
                break;
            case 1010:
                message = "签退时间已结束";
                code = 2;
                break;
            case 1011:
                message = "所选时段报名人数已满";
                code = 2;
                break;
            case 1012:
                message = "所选时段与已报名时段冲突";
                code = 2;
                break;
            case 1013:
                message = "帐号异常，请重新登录";
                code = 2;
                break;
            case 1014:
                message = "二维码异常";
                code = 2;
                break;
            case 1015:
                message = "未报名此时段任务";
                code = 2;
                break;
            case 1016:
                message = "未报名此任务";
                code = 2;
                break;
            case 1017:
                message = "非志愿者任务二维码";
                code = 2;
                break;
            case 2001:
                message = "发送验证码失败";
                code = 2;
                break;
            case 2002:
                message = "验证码错误";
                code = 2;
                break;
            case 2003:
                message = "手机号不存在";
                code = 2;
                break;
            case 2004:
                message = "手机号不正确";
                code = 2;
                break;
            case 3001:
                message = "手机号已注册";
                code = 2;
                break;
            case 3002:
                message = "手机号为空";
                code = 2;
                break;
            case 3003:
                message = "身份证号已注册";
                code = 2;
                break;
            case 3004:
                message = "身份证号为空";
                code = 2;
                break;
            case 3005:
                message = "参数不完整";
                code = 2;
                break;
            case 3006:
                code = 1;
                message = "昵称不合规范（可重名）";

                break;
            case 3007:
                message = "账号或密码错误";
                code = 2;
                break;
            case 3008:
                message = "密码错误且错误次数达到上限";
                code = 2;
                break;
            case 3009:
                message = "对不起，您本月的修改机会已用完，请您下月再试。";
                code = 2;
                break;
            // Code 3010 clears the saved token and default login account, opens LoginActivity and
            // finishes this activity. The message is left as passed in, so the toast below shows
            // the caller's text at info level.
            case 3010:
                SharedPreferencesUtils.putValue(this, "user", "token", "");//清空token
                SharedPreferencesUtils.putValue(this, "Setting", "loginFlag", "");//清空默认登录账号

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                code = 0;
                break;
            case 3011:
                message = "手机号格式错误";
                code = 2;
                break;
            case 3012:
                message = "身份证号格式错误";
                code = 2;
                break;
            case 3013:
                message = "志愿者状态异常";
                code = 2;
                break;
            case 3014:
                message = "志愿者年龄不在合适年龄段";
                code = 2;
                break;
            case 3015:
                message = "修改密码超时 / 为空";
                code = 2;
                break;
            case 3016:
                message = "验证身份证号超时 / 为空";
                code = 2;
                break;
            case 3017:
                message = "请输入正确的身份证号";
                code = 2;
                break;
            case 4001:
                message = "账号不存在";
                code = 2;
                break;
            case 4002:
                message = "指定事件不存在";
                code = 2;
                break;
            case 4003:
                message = "指定培训材料不存在";
                code = 2;
                break;
            case 4004:
                message = "培训材料状态改变不可用";
                code = 2;
                break;
            case 4005:
                message = "指定志愿者的积分记录不存在";
                code = 2;
                break;
            case 4006:
                message = "指定志愿者的优惠券记录不存在";
                code = 2;
                break;
            case 4007:
                message = "未指定志愿者/token为空";
                code = 2;
                break;
            case 4008:
                message = "指定支队/中队/路线/站点不存在";
                code = 2;
                break;
            case 5001:
                code = 2;
                message = "无操作权限";
                break;
            case 6001:
                message = "绑定失败";
                code = 2;
                break;
            case 6002:
                message = "绑定信息不匹配";
                code = 2;
                break;
            case 6003:
                message = "日期参数缺失";
                code = 2;
                break;
            case 6004:
                message = "不存在乘车劵记录";
                code = 2;
                break;
            case 6005:
                message = "不存在订单记录";
                code = 2;
                break;
            default:
                if (message == null || message.equals("")) {
                    return;
                }
                break;
        }
        // Severity 0 gives info, 1 warning, 2 error and 3 success; any other value falls back to
        // info. The duration 1 equals Toast.LENGTH_LONG.
        Toast toast;
        switch (code) {
            case 0:
                toast = Toasty.info(getApplicationContext(), message, 1);
                break;
            case 1:
                toast = Toasty.warning(getApplicationContext(), message, 1);
                break;
            case 2:
                toast = Toasty.error(getApplicationContext(), message, 1);
                break;
            case 3:
                toast = Toasty.success(getApplicationContext(), message, 1);
                break;
            default:
                toast = Toasty.info(getApplicationContext(), message, 1);
        }
        toast.show();
    }


    /**
     * Loaded from the "updateInfos" preference object the first time a lookup needs it. Being
     * static, it is shared by every activity.
     */
    public static UpdateInfo info;//所有信息
    /**
     * Keyed by lineCode. If two lines share a code, the later one in stationList replaces the
     * earlier.
     */
    public static Map<String, UpdateInfo.Line_Station> lineMap;//线路map
    public static Map<String, UpdateInfo.StationItem> stationMap;//站点map
    /**
     * Holds the result of the most recent getCarriageByLine call.
     */
    public static List<UpdateInfo.CarriageItem> listcarriage;//车厢


    /**
     * 初始化站点Map
     */
    public void initLineAndStationMap() {
        // Each map is built only while it is null, so it is filled at most once. When info or its
        // station list is missing, the maps are created empty and stay empty. Every line's
        // stationList must be non-null for the nested loop. A stationCode that appears on two
        // lines maps to the later line's item.
        if (info == null)
            info = (UpdateInfo) SharedPreferencesUtils.readObject(this, "updateInfos");

        if (lineMap == null) {
            lineMap = new HashMap<String, UpdateInfo.Line_Station>();
            if (info != null && info.data != null && info.data.stationList != null)
                for (int i = 0; i < info.data.stationList.size(); i++)
                    lineMap.put(info.data.stationList.get(i).lineCode, info.data.stationList.get(i));
        }

        if (stationMap == null) {
            stationMap = new HashMap<String, UpdateInfo.StationItem>();
            if (info != null && info.data != null && info.data.stationList != null)
                for (int i = 0; i < info.data.stationList.size(); i++)
                    for (int j = 0; j < info.data.stationList.get(i).stationList.size(); j++)
                        stationMap.put(info.data.stationList.get(i).stationList.get(j).stationCode, info.data.stationList.get(i).stationList.get(j));
        }
    }

    /**
     * 根据线路Code获得线路名称
     */
    public String getlineName(String lineCode) {
        // An empty code returns "" without touching the cache, and lineCode must be non-null. The
        // second size check returns "" when loading found no lines.
        if (lineCode.equals(""))
            return "";

        if (lineMap == null || lineMap.size() == 0)
            initLineAndStationMap();
        if (lineMap == null || lineMap.size() == 0)
            return "";

        UpdateInfo.Line_Station find = lineMap.get(lineCode);
        if (find != null)
            return find.lineName;
        return "";
    }

    /**
     * 根据站点Code获得站点名称
     */
    public String getStationName(String stationCode) {
        // Mirrors getlineName, using stationMap. An empty map, or a code that is not in it, yields
        // "".
        if (stationCode.equals(""))
            return "";

        if (stationMap == null || stationMap.size() == 0)
            initLineAndStationMap();
        if (stationMap == null || stationMap.size() == 0)
            return "";

        UpdateInfo.StationItem find = stationMap.get(stationCode);
        if (find != null) {
            return find.name;
        }
        return "";
    }

    /**
     * 根据线路信息去获取车厢信息
     */
    public List<UpdateInfo.CarriageItem> getCarriageByLine(String lineCode) {
        // initLineAndStationMap always leaves lineMap non-null, so the get is reached. An unknown
        // line returns null and also sets listcarriage to null.
        if (lineMap == null)
            initLineAndStationMap();
        UpdateInfo.Line_Station line = lineMap.get(lineCode);
        listcarriage = line != null ? line.carriageList : null;
        if (listcarriage != null && lineMap != null)
            return listcarriage;
        return null;
    }

    /**
     * 根据站点Code获得站点信息
     */
    public UpdateInfo.StationItem getStation(String stationCode) {
        // Returns null for an unknown code. Unlike getStationName, it does not retry loading when
        // the map exists but is empty.
        if (stationMap == null)
            initLineAndStationMap();

        if (stationMap == null)
            return null;

        UpdateInfo.StationItem find = stationMap.get(stationCode);
        if (find != null) {
            return find;
        }
        return null;
    }



    /**
     * dicList.subDict里的bianma和name
     */
    public static TreeMap<String, String> zhiyeMap;

    /**
     * @param subDictName dicList.subDict-name
     */
    public TreeMap<String, String> getzhiyeMapByName(String subDictName) {
        // Starts as an empty list, so a subDictName that matches no dictionary yields an empty
        // map.
        List<DicItemItem> subDict = new ArrayList<>();
        // zhiyeMap is static and rebuilt on every call, so it holds only the entries of the
        // requested subDictName. TreeMap keeps them sorted by bianma, and an equal bianma overwrites
        // the earlier name.
        zhiyeMap = new TreeMap<>();
        if (info == null) {
            info = (UpdateInfo) SharedPreferencesUtils.readObject(this, "updateInfos");
        }
        if (info != null && info.data != null && info.data.dicList != null) {
            for (int i = 0; i < info.data.dicList.size(); i++) {
                // Only the first dictionary whose name equals subDictName is used.
                if (info.data.dicList.get(i).name.equals(subDictName)) {
                    subDict = info.data.dicList.get(i).subDict;
                    break;
                }
            }
            for (int i = 0; i < subDict.size(); i++) {
                zhiyeMap.put(subDict.get(i).bianma, subDict.get(i).name);
            }
        }
        return zhiyeMap;
    }

    /**
     * 根据线路ID和站点ID，返回左右站点的名称和编号
     *
     * @return 两个map（站名 → 站点编号），第0个是左站，第1个是右站
     */
    public List<Map<String, String>> getLeftandRightSation(String lineCode, String stationCode) {
        // Returns null when the line is unknown. If stationCode is not on the line, index stays 0
        // and the neighbours of the first station are returned. Each result map holds one name →
        // stationCode entry.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (lineMap == null)
            initLineAndStationMap();

        UpdateInfo.Line_Station line = lineMap == null ? null : lineMap.get(lineCode);
        if (line == null)
            return null;
        boolean isCircle = line.isCircle;//判断是否为环线

        List<UpdateInfo.StationItem> list = line.stationList;
        int index = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).stationCode.equals(stationCode)) {
                index = i;
                break;
            }
        }

        Map<String, String> stationLMap = new HashMap<>();//左边
        Map<String, String> stationRMap = new HashMap<>();//右边
        // A ring line wraps around its ends. With 5 stations, index 0 gives left = station 4 and
        // right = station 1, and index 4 gives right = station 0. On a non-ring line, a missing
        // neighbour is the entry "" → "".
        if (isCircle) { // 判断左右站的索引是否越界
            // 左站
            if (index - 1 < 0) {
                stationLMap.put(list.get(list.size() - 1).name, list.get(list.size() - 1).stationCode);
            } else {
                stationLMap.put(list.get(index - 1).name, list.get(index - 1).stationCode);
            }
            result.add(stationLMap);

            if (index + 1 >= list.size()) {
                stationRMap.put(list.get(0).name, list.get(0).stationCode);
            } else {
                stationRMap.put(list.get(index + 1).name, list.get(index + 1).stationCode);
            }
            result.add(stationRMap);
        } else { // 判断左右站的索引是否越界
            // 左站
            if (index - 1 < 0) {
                stationLMap.put("", "");
            } else {
                stationLMap.put(list.get(index - 1).name, list.get(index - 1).stationCode);
            }
            result.add(stationLMap);
            // 右站
            if (index + 1 >= list.size()) {
                stationRMap.put("", "");
            } else {
                stationRMap.put(list.get(index + 1).name, list.get(index + 1).stationCode);
            }
            result.add(stationRMap);
        }
        return result;
    }

    /**
     * 获取网络状态
     *
     * @return true 网络正常   false 网络异常
     */
    public boolean getNetState() {
        // Returns true only when there is an active network and it reports itself connected. No
        // active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private int netMobile;

    @Override
    public void finish() {
        // Every finish, including the one in showError and those in subclasses, plays the slide
        // transition. overridePendingTransition has to follow finish for the transition to apply.
        super.finish();
        //设置activity的切入切出动画
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 提示权限配置弹窗，确认后跳转到应用详情设置页
     */
    public void DialogParmin(String message) {
        //构造确认对话框
        ConfirmDialog Dlg = new ConfirmDialog(this, message, "取消", "确定", false);
        Dlg.show();
        // The listener is attached after show. Confirm opens the system app-details settings page
        // for this package, built from getPackageName; cancel only closes the dialog.
        Dlg.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                Dlg.dismiss();
                Intent mIntent = new Intent();
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(mIntent);
            }

            @Override
            public void doCancel() {
                Dlg.dismiss();
            }
        });
    }
}
