/*
 * Shows the signed-in user's overall, service and current-month contribution values, and links to
 * the total, monthly-history and rules screens. uiInit reads the stored token, sizes the
 * empty-state text, resets the three values to "--" and then calls getData. getData returns early
 * when getNetState reports no network; otherwise it sends one GET to API.scoreTotal. Its callbacks
 * dismiss the progress dialog and then either fill the values or show the empty-state text, and
 * every failure path resets the values to "--".
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.ScoreTotalBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// 我的积分
public class PointsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These three views are filled from ScoreTotalBean.data; "--" means the value has not been
     * loaded.
     */
    private TextView total_point;
    private TextView total_service_point;
    private TextView month_point;

    /**
     * This full-height message stands in for the values when the device is offline or the request
     * fails.
     */
    private TextView empty;

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        uiInit();
    }

    protected void uiInit() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The token is read from the "user" preferences and is the only parameter sent with the
        // request.
        token = SharedPreferencesUtils.getValue(this, "user", "token", "");

        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.integral_rule).setOnClickListener(this);

        empty = findViewById(R.id.empty);
        LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) empty.getLayoutParams();
        // The message fills the display height minus 258 dp; for example, a 1920 px display where
        // that call returns 774 px gives a height of 1146 px.
        emptyParams.height = windowManager.getDefaultDisplay().getHeight() - Utils.dip2px(this, 258);
        empty.setLayoutParams(emptyParams);

        total_point = findViewById(R.id.total_point);
        total_service_point = findViewById(R.id.total_service_point);
        month_point = findViewById(R.id.month_point);

        findViewById(R.id.monthly_historical_points).setOnClickListener(this);
        findViewById(R.id.layout_total_point).setOnClickListener(this);
        findViewById(R.id.layout_month_point).setOnClickListener(this);

        // The values are reset before the request so they show "--" until a response arrives.
        clearPoint();
        getData();
    }

    private void clearPoint() {
        total_point.setText("--");
        total_service_point.setText("--");
        month_point.setText("--");
    }

    private void getData() {
        // The message is hidden at the start of each load, and each failure path below makes it
        // visible again.
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            clearPoint();
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            return;
        }

        // The dialog is shown only after the network check, so the early return has nothing to
        // dismiss; each callback dismisses it.
        showProgressDialog();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);

            OkHttpHelper.getInstance().get(API.scoreTotal(), params, new BaseCallback<ScoreTotalBean>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    empty.setText("请检查您的网络");
                    empty.setVisibility(View.VISIBLE);
                    clearPoint();
                }

                @Override
                public void onSuccess(Response response, ScoreTotalBean reponse) {
                    dismissProgressDialog();
                    // All three conditions must hold before data is read; without them the field
                    // reads below would hit a null reference.
                    if (reponse != null && reponse.data != null && reponse.success) {
                        // Appending "" turns the value into text, so setText never treats a
                        // numeric value as a resource id.
                        total_point.setText(reponse.data.total + "");
                        total_service_point.setText(reponse.data.serviceTotal + "");
                        month_point.setText(reponse.data.monthTotal + "");
                    } else {
                        // This check-in prompt is shown for every unsuccessful or empty response,
                        // not only for a month with no points.
                        empty.setText("您本月暂未获得贡献值，先去签个到吧~");
                        empty.setVisibility(View.VISIBLE);
                        clearPoint();
                        if (reponse != null) {
                            // showError is called only when a body was parsed, because code and
                            // msg come from it.
                            showError(reponse.code, reponse.msg);
                        }
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    // The base handling runs first; the screen then shows the same offline state
                    // as onFailure.
                    super.onError(response, code, e);
                    dismissProgressDialog();
                    empty.setVisibility(View.VISIBLE);
                    empty.setText("请检查您的网络");
                    clearPoint();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.monthly_historical_points:
                startActivity(new Intent(PointsActivity.this, HistoricalIntegrationActivity.class));
                break;

            case R.id.integral_rule:
                Intent webIntent = new Intent(this, WebViewActivity.class);
                // The rules page opens with shownotoken set and a fixed title and address, the
                // same extras the other points screens use.
                webIntent.putExtra("shownotoken", true);
                webIntent.putExtra("webTitle", "贡献值规则");
                webIntent.putExtra("webUrl", "https://points.example/rules/index.html");
                startActivity(webIntent);
                break;

            case R.id.layout_total_point:
                // Tapping the total block opens the all-time breakdown, and tapping the month
                // block opens the current month's record list.
                startActivity(new Intent(this, PointsTotalActivity.class));
                break;

            case R.id.layout_month_point:
                startActivity(new Intent(this, PointsThisMonthActivity.class));
                break;

            default:
                break;
        }
    }
}
