/*
 * Runs the first step of password recovery: the user enters a mobile number, asks for an SMS code,
 * then submits the number and the code for checking. Asking for a code checks the number, sends a
 * GET with the stored user token, and starts a countdown on the send button only after the server
 * reports success. Submitting posts the number, code, token and API version. The reply decides
 * which screen opens next, after a token from the reply is stored in the user preferences.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.bean.CheckMobile;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.ChronometerView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ForgetOldPassWordActivity extends BaseActivity implements OnClickListener {

    private TextView next_btn;
    private ImageView back_img, delete;
    private EditText phone, verifycode;
    private ChronometerView sendcode;
    private Context context;
    /**
     * Request code checked in onActivityResult; a RESULT_OK that comes back under it is passed on
     * to this screen's own caller.
     */
    private static final int FINISH = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetoldpassword);
        // Kept so the network callbacks and preference helpers below can use the activity as their
        // context.
        context = this;
        // Views must be bound before init(), because init configures the send button found here.
        findviewByid();
        init();
    }

    private void findviewByid() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        next_btn = (TextView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.phone);
        verifycode = (EditText) findViewById(R.id.verify);
        sendcode = (ChronometerView) findViewById(R.id.send_sms_code_btn);
        sendcode.setOnClickListener(this);
        delete = (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(this);
    }

    private void init() {
        // The countdown base is 60 seconds; the tick listener below checks against this same
        // bound.
        sendcode.setBaseSeconds(60L);
        sendcode.setOnTickChangeListener((chronometer, seconds) ->
        {
            // The button is locked and shows the remaining seconds only strictly between 0 and 60.
            // For example, 45 gives a disabled button labelled with 45s, while at 60 or 0 it is
            // enabled again with the default label.
            if (seconds < 60 && seconds > 0L) {
                chronometer.setEnabled(false);
                chronometer.setText(seconds + "s" + "后重发");
            } else {
                chronometer.setEnabled(true);
                chronometer.setText("获取验证码");
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {
            checkmobile();
        } else if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.send_sms_code_btn) {
            // A code is requested only for a non-empty number that passes the mobile format check.
            if (smsCodeCheck()) {
                if (getNetState()) {
                    showProgressDialog();
                    // Disabling the button before the request stops more taps from sending a
                    // second code while the first is in flight; the callbacks then re-enable it or
                    // start the countdown.
                    sendcode.setEnabled(false);
                    sendSmsCode();
                    // Focus moves to the code field so the user can type the code when it arrives.
                    verifycode.requestFocus();
                } else {
                    showError(1, "请检查网络");
                }
            }
        } else if (id == R.id.delete) {
            phone.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for FINISH closes this screen and reports success upward; any other
        // result leaves it open.
        if (requestCode == FINISH) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns true only for a non-empty number accepted by Utils.isMobilPhoneNumber; each failure
     * shows its own message first.
     */
    private boolean smsCodeCheck() {
        if (TextUtils.isEmpty(phone.getText())) {
            showError(1, "手机号不能为空");
            return false;
        } else if (!Utils.isMobilPhoneNumber(phone.getText().toString())) {
            showError(1, "请您输入正确的手机号");
            return false;
        }
        return true;
    }

    private void sendSmsCode() {
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("mobile", phone.getText().toString());
        // The stored token defaults to an empty string when nothing has been saved under
        // user/token.
        params.put("token", SharedPreferencesUtils.getValue(context, "user",
                "token", ""));

        OkHttpHelper.getInstance().get(API.PostSendSmsCode(), params,
                new BaseCallback<BeanObject>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // On a transport failure the progress dialog is closed and the button is
                        // enabled again so the user can retry.
                        dismissProgressDialog();
                        showError(2, "验证码发送失败");
                        sendcode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response response, BeanObject result) {
                        dismissProgressDialog();
                        // Only a successful reply starts the countdown; a refusal shows the
                        // server's message and stops the chronometer instead.
                        if (result.success) {
                            sendcode.start();
                        } else {
                            showError(2, result.msg);
                            sendcode.stop();
                        }

                    }
                });
    }

    private void checkmobile() {

        // Only emptiness is checked here, after trimming; the number format is checked when the
        // code is requested.
        String phoneString = phone.getText().toString().trim();
        String verifyString = verifycode.getText().toString().trim();

        if (phoneString.equals("")) {
            showError(1, "请输入手机号");
            return;
        }
        if (verifyString.equals("")) {
            showError(1, "请输入验证码");
            return;
        }

        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("token", SharedPreferencesUtils.getValue(context, "user",
                "token", ""));
        // ApiVersion comes from the build configuration and is sent as a string.
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("mobile", phone.getText().toString().trim());
        params.put("verify", verifycode.getText().toString().trim());
        OkHttpHelper.getInstance().post(API.CheckMobile(), params,
                new BaseCallback<CheckMobile>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        showError(2, "请检查网络");
                    }

                    @Override
                    public void onSuccess(Response response, CheckMobile result) {
                        if (result.success) {
                            Intent intent = new Intent();
                            // The applied flag picks the next step. True stores pidtoken and opens
                            // CheckedPidActivity; false stores pwdtoken and opens
                            // SetNewPasswordActivity. This screen closes either way.
                            if (result.data.applied) {
                                SharedPreferencesUtils.putValue(context, "user",
                                        "pidtoken", result.data.pidtoken);
                                intent.setClass(context, CheckedPidActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                SharedPreferencesUtils.putValue(context, "user",
                                        "pwdtoken", result.data.pwdtoken);
                                intent.setClass(context, SetNewPasswordActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            showError(2, result.msg);
                            // A rejected check enables the send button again so a new code can be
                            // requested.
                            sendcode.setEnabled(true);
                        }
                    }

                });
    }

}
