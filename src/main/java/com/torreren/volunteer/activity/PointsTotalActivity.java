/*
 * Shows the user's all-time contribution values in seven views, from the overall total down to the
 * individual categories. uiInit reads the token, sizes and hides the empty-state text, resets
 * every value to "--" and calls getData. getData sends the same GET to API.scoreTotal as the
 * overall points screen, but fills all seven fields of ScoreTotalBean.data. The response callbacks
 * dismiss the progress dialog, and each failure path shows the message and resets the values.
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

// 累计贡献值
public class PointsTotalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The token is read from the "user" preferences and is the only request parameter.
     */
    private String token;
    /**
     * This full-height message replaces the values when the device is offline or the request
     * fails.
     */
    private TextView empty;

    private TextView total_point;
    private TextView total_service_point;
    private TextView total_task_point;
    private TextView total_upload_point;
    private TextView total_train_point;
    private TextView total_sign_point;
    private TextView total_kaoshi_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_total);
        uiInit();
    }

    protected void uiInit() {
        token = SharedPreferencesUtils.getValue(this, "user", "token", "");

        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.integral_rule).setOnClickListener(this);

        empty = findViewById(R.id.empty);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) empty.getLayoutParams();
        // The height is the display height minus 258 dp; for example, a 1920 px display where that
        // call returns 774 px gives 1146 px.
        emptyParams.height = windowManager.getDefaultDisplay().getHeight() - Utils.dip2px(this, 258);
        empty.setLayoutParams(emptyParams);
        // The message starts hidden and is shown only by a failure path.
        empty.setVisibility(View.GONE);

        total_point = findViewById(R.id.total_point);
        total_service_point = findViewById(R.id.total_service_point);
        total_task_point = findViewById(R.id.total_task_point);
        total_upload_point = findViewById(R.id.total_upload_point);
        total_train_point = findViewById(R.id.total_train_point);
        total_sign_point = findViewById(R.id.total_sign_point);
        total_kaoshi_point = findViewById(R.id.total_kaoshi_point);

        // The values show "--" until the response arrives.
        clearPoint();
        getData();
    }

    private void clearPoint() {
        total_point.setText("--");
        total_service_point.setText("--");
        total_task_point.setText("--");
        total_upload_point.setText("--");
        total_train_point.setText("--");
        total_sign_point.setText("--");
        total_kaoshi_point.setText("--");
    }

    private void getData() {
        empty.setVisibility(View.GONE);
        // When offline, no request is made, the dialog is never shown, and the values stay "--".
        if (!getNetState()) {
            clearPoint();
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            return;
        }

        // The dialog is shown only after the network check; each of the three callbacks dismisses
        // it.
        showProgressDialog();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);

            // This is the same endpoint and token parameter as the overall points screen, so both
            // screens read the same totals.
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
                    // All three conditions must hold before the data fields are read.
                    if (reponse != null && reponse.data != null && reponse.success) {
                        // Appending "" turns each value into text, so setText never treats a
                        // numeric value as a resource id.
                        total_point.setText(reponse.data.total + "");
                        total_service_point.setText(reponse.data.serviceTotal + "");
                        total_task_point.setText(reponse.data.task + "");
                        total_upload_point.setText(reponse.data.upload + "");
                        total_train_point.setText(reponse.data.training + "");
                        total_sign_point.setText(reponse.data.checkin + "");
                        total_kaoshi_point.setText(reponse.data.examination + "");
                    } else {
                        // The same check-in prompt covers every unsuccessful or empty response.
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
                    // The base handling runs first, then the screen falls back to the offline
                    // message with the values reset.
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

            case R.id.integral_rule:
                Intent webIntent = new Intent(this, WebViewActivity.class);
                // The rules page opens with the same extras as on the other points screens.
                webIntent.putExtra("shownotoken", true);
                webIntent.putExtra("webTitle", "贡献值规则");
                webIntent.putExtra("webUrl", "https://points.example/rules/index.html");
                startActivity(webIntent);
                break;

            default:
                break;
        }

    }

}
