/*
 * Shows the signed-in volunteer's welfare summary for the current month and hands welfare
 * redemption off to an external app. onCreate loads the stored ryxid and wires the views. onResume
 * reruns getData each time the screen returns; getData fetches the month's score, total and
 * available counts with the stored token and enables the FRM button only while something is
 * available. A welfare click first checks the network. It then either uses the stored ryxid or,
 * once the agreement box is ticked, asks the server through bindRuubypay for the bound id; both
 * paths end in goRuubypay, which starts the other app with a type tag.
 */
package com.torreren.volunteer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BindBean;
import com.torreren.volunteer.bean.WelfareBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.StartAppWithPackageName;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WelfareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "user" preferences only in onCreate, so an id saved later is not picked up
     * until the activity is recreated. Empty means the welfare buttons must go through the
     * agreement box and bindRuubypay.
     */
    private String ryxid;
    private TextView empiricalValue;
    private TextView totalCount;
    private TextView count;
    private TextView frmWelfare;
    private RelativeLayout rlGrantAuthorization;
    /**
     * Must be checked before a user with an empty ryxid can trigger bindRuubypay; checking it also
     * opens the agreement screen.
     */
    private CheckBox agrreSelect;
    private TextView rule;
    private ImageView what;
    private TextView timeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
        ryxid = SharedPreferencesUtils.getValue(this, "user", "ryxid", "");
        uiInit();

    }

    private void uiInit() {
        timeTv = findViewById(R.id.time);
        empiricalValue = (TextView) findViewById(R.id.empirical_value);
        totalCount = (TextView) findViewById(R.id.total_count);
        count = (TextView) findViewById(R.id.count);
        frmWelfare = (TextView) findViewById(R.id.frm_welfare);
        rlGrantAuthorization = (RelativeLayout) findViewById(R.id.rl_grant_authorization);
        agrreSelect = (CheckBox) findViewById(R.id.agrre_select);

        rule = (TextView) findViewById(R.id.rule);
        rule.setOnClickListener(this);
        what = (ImageView) findViewById(R.id.what);
        what.setOnClickListener(this);
        //返回
        findViewById(R.id.back_img).setOnClickListener(this);
        //历史福利
        findViewById(R.id.history_welfare).setOnClickListener(this);
        //FRM放福利
        frmWelfare.setOnClickListener(this);
        //如果没有FRM接入商户权限的不能显示该按钮
        if (SharedPreferencesUtils.getValue(this, "user", "pb001", false))
            frmWelfare.setVisibility(View.VISIBLE);
        SharedPreferencesUtils.getValue(this, "user", "pb002", false);

        // Only a change to checked opens GrantAuthorizationActivity. Unchecking just clears the
        // box, which then blocks the welfare buttons again for users without a stored ryxid.
        agrreSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //跳转到授权协议
                startActivity(new Intent(WelfareActivity.this, GrantAuthorizationActivity.class));
            }
        });
        // The label uses the yyyy年MM月 form from getTime, so it names the current year and month
        // followed by 志愿者票.
        String time = getTime();
        timeTv.setText(time+"志愿者票");
        // The authorization row holding the agreement box is shown only when no ryxid is stored;
        // users with a stored id never see it.
        if (TextUtils.isEmpty(ryxid)) {
            rlGrantAuthorization.setVisibility(View.VISIBLE);
        } else {
            rlGrantAuthorization.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshing here rather than in onCreate reloads the counts each time the activity returns to
     * the foreground, including after the screens started from it close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * 后台获取福利信息
     */
    private void getData() {
        try {
            showProgressDialog();
            // The month key is the yyMM string from getDate, so the request only asks about the
            // current month.
            String date = getDate();
            String token = SharedPreferencesUtils.getValue(this, "user", "token", "");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("date", date);
            // The progress dialog shown above is closed in each of the three callbacks below, so
            // any new branch added to them must still reach dismissProgressDialog.
            OkHttpHelper.getInstance().get(API.getCoupon(),
                    map, new BaseCallback<WelfareBean>() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(Response response, WelfareBean result) {
                            Log.d("tfl", "onSuccess");
                            // A failed result shows the server's code and message. A successful
                            // one with null data changes nothing on screen but still clears the
                            // dialog.
                            if (result.success) {
                                // The score gets a leading plus and the total gets 张. The FRM
                                // button is enabled only when available is above zero: available 0
                                // disables it, and 3 enables it.
                                if (result.data != null) {
                                    //经验值
                                    empiricalValue.setText("+" + result.data.score);
                                    //累积福利张数
                                    totalCount.setText(result.data.total + "张");
                                    //可用福利张数
                                    count.setText(String.valueOf(result.data.available));
                                    //是否可以FRM放福利
                                    frmWelfare.setEnabled(result.data.available > 0);
                                }
                            } else {

                                showError(result.code, result.msg);
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            // Keeps the base callback's error handling, then closes the dialog.
                            super.onError(response, code, e);
                            dismissProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询该会员号是否绑定商户
     */
    private void bindRuubypay(String s) {
        try {
            showProgressDialog();
            String token = SharedPreferencesUtils.getValue(this, "user", "token", "");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Asks the server which member id is bound to this token. The parameter s is not sent;
            // it only carries the type tag on to goRuubypay.
            OkHttpHelper.getInstance().get(API.getBind(),
                    map, new BaseCallback<BindBean>() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            dismissProgressDialog();

                        }

                        @Override
                        public void onSuccess(Response response, BindBean result) {
                            Log.d("tfl", "onSuccess");
                            // Success with data launches the external app with the server's ryxId
                            // rather than the stored field, and success without data is reported
                            // as an error.
                            if (result.success) {
                                if (result.data != null) {
                                    goRuubypay(result.data.ryxId, "enfc.metro.main.OpenQrGuideActivity",s);
                                } else {
                                    showError(result.code, result.msg);
                                }
                            } else {
                                // Code 6002 opens CheckedPidAndNameActivity instead of showing an
                                // error; every other failure code goes to showError.
                                if (result.code == 6002) {
                                    //跳转到实名认证
                                    startActivity(new Intent(WelfareActivity.this, CheckedPidAndNameActivity.class));
                                } else {
                                    showError(result.code, result.msg);
                                }
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            super.onError(response, code, e);
                            dismissProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Each welfare branch checks getNetState first and
        // reports 网络异常 when it is false, before any request or launch.
        int id = view.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.rule) {//使用规则
            Intent intent = new Intent(WelfareActivity.this, WebViewActivity.class);
            intent.putExtra("webTitle", "使用规则");
            intent.putExtra("webUrl", "http://static.example/score/use_rules/index.html");
            // The title, page address and shownotoken flag travel as extras for WebViewActivity to
            // read.
            intent.putExtra("shownotoken", true);
            startActivity(intent);
        } else if (id == R.id.qrcode_welfare) {//QR码放福利
            if (getNetState()) {
                // Users without a stored id need the agreement box ticked and then go through
                // bindRuubypay. Users with one launch straight away with the stored ryxid and the
                // QR tag.
                if (TextUtils.isEmpty(ryxid)) {
                    if (agrreSelect.isChecked()) {
                        bindRuubypay("QR");

                    } else {
                        showError(1, "请您同意授权");
                    }
                } else {
                    goRuubypay(ryxid, "enfc.metro.main.OpenQrGuideActivity","QR");
                }
            } else {
                showError(1, "网络异常");
            }
        } else if (id == R.id.frm_welfare) {//FRM放福利

            if (getNetState()) {
                // Same flow as the QR branch, but with the FAM tag, which reaches the external app
                // through goRuubypay.
                if (TextUtils.isEmpty(ryxid)) {
                    if (agrreSelect.isChecked()) {
                        bindRuubypay("FAM");

                    }else {
                        showError(1, "请您同意授权");
                    }
                } else {
                    goRuubypay(ryxid, "enfc.metro.main.OpenQrGuideActivity","FAM");
                }
            } else {
                showError(1, "网络异常");
            }
        } else if (id == R.id.history_welfare) {//历史福利

            startActivity(new Intent(WelfareActivity.this, HistoricalJourneyActivity.class));

        } else if (id == R.id.what) {
            DialogShow();
        }

    }


    /**
     * Starts the external app by package name. The target activity name goes in clickRuubyPay, the
     * member id in s, and the QR or FAM tag in type.
     */
    private void goRuubypay(String s, String clickRuubyPay,String type) {
        StartAppWithPackageName.doStartApplicationWithPackageName
                (this, "enfc.metro", clickRuubyPay, s, type);
    }

    /**
     * A new SimpleDateFormat per call keeps this static helper free of shared formatter state, and
     * the China locale fixes the year-month text.
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Formats the month as the six characters yyyyMM and keeps characters 2 to 5, dropping the
     * century digits. The result is the four-character yyMM form sent as date.
     */
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String format = sdf.format(new Date());
        return format.substring(2, 6);
    }

    /**
     * Shows a one-button notice that service contribution points can be exchanged for volunteer
     * tickets.
     */
    public void DialogShow() {
        ConfirmDialog cd = new ConfirmDialog(this,
                "服务贡献值可换志愿者票", "", "确定", false);
        cd.show();
        // The listener is set after show(). Both confirm and cancel only dismiss the dialog, so it
        // carries no other action.
        cd.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                cd.dismiss();
            }

            @Override
            public void doCancel() {
                cd.dismiss();

            }
        });
    }


}
