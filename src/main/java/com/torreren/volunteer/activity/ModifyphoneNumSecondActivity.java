/*
 * Lets the user change the account's bound phone number by entering a new number, an SMS
 * verification code and the account password. Tapping the send-code button checks the number,
 * disables the button and requests a code. A successful request starts the 60-second
 * ChronometerView countdown, and its tick listener keeps the button disabled and labelled with the
 * seconds left. The confirm button checks the fields in order and posts them with the stored
 * token. On success the number, after Utils.replacePhoneNum, is saved to the "user" preferences, a
 * completion screen is opened, and this screen returns RESULT_OK and closes.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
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

/**
 * 修改手机号-填写手机号和验证码
 */
public class ModifyphoneNumSecondActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_img;
    private TextView sure_btn;
    private ChronometerView sendcode;
    private EditText et_phone;
    private EditText verifycode;
    private EditText pwd;
    private ImageView delete_num;
    private CheckBox pwdshow;
    private Context context;
    /**
     * Request code for the completion screen; onActivityResult acts only on a RESULT_OK that comes
     * back with this code.
     */
    private static final int FINISH = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phonenum_second);
        // Kept so the anonymous HTTP callbacks, where this means the callback object, can still
        // reach the activity for preferences and intents.
        context = this;
        findviewByid();
        init();
    }

    private void findviewByid() {
        sure_btn = (TextView) findViewById(R.id.sure_btn);
        back_img = (ImageView) findViewById(R.id.back_img);
        sendcode = (ChronometerView) findViewById(R.id.send_sms_code_btn);
        et_phone = (EditText) findViewById(R.id.et_phone);
        verifycode = (EditText) findViewById(R.id.verifycode);
        pwd = (EditText) findViewById(R.id.pwd);
        delete_num = (ImageView) findViewById(R.id.delete_num);
        pwdshow = (CheckBox) findViewById(R.id.pwdshow);
        sure_btn.setOnClickListener(this);
        back_img.setOnClickListener(this);
        sendcode.setOnClickListener(this);
        delete_num.setOnClickListener(this);
        // When checked, the password field shows plain text; when unchecked, it goes back to
        // masked dots.
        pwdshow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    private void init() {
        // The tick listener compares against the same 60. A value strictly between 0 and 60, such
        // as 42, disables the button and shows "42s后重发". A value of 0 or 60 re-enables it and
        // restores the "获取验证码" label.
        sendcode.setBaseSeconds(60L);
        sendcode.setOnTickChangeListener((view, timeInSeconds) -> {
            if (timeInSeconds < 60 && timeInSeconds > 0) {
                view.setEnabled(false);
                view.setText((timeInSeconds) + "s后重发");
            } else {
                view.setEnabled(true);
                view.setText("获取验证码");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.sure_btn) {
            // The checks run in order, so only the first failing field's message is shown and the
            // request is sent only when all four pass.
            if (TextUtils.isEmpty(et_phone.getText())) {
                showError(1, "手机号不能为空");
            } else if (et_phone.getText().length() != 11) {
                showError(1, "请输入正确的手机号");
            } else if (TextUtils.isEmpty(verifycode.getText())) {
                showError(1, "验证码不能为空");
            } else if (TextUtils.isEmpty(pwd.getText())) {
                showError(1, "密码不能为空");
            } else {
                changeNum();
            }
        } else if (resId == R.id.back_img) {
            finish();
        } else if (resId == R.id.send_sms_code_btn) {
            if (smsCodeCheck()) {
                if (getNetState()) {
                    showProgressDialog();
                    // The button is disabled before the request goes out, so repeated taps cannot
                    // queue more sends. The failure callback re-enables it, and a successful send
                    // hands control to the countdown.
                    sendcode.setEnabled(false);
                    sendSmsCode();
                    //预先加上焦距
                    verifycode.requestFocus();
                } else {
                    showError(1, "请检查网络");
                }
            }
        } else if (resId == R.id.delete_num) {
            et_phone.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the completion screen's OK result on to this screen's caller and then closes.
        if (requestCode == FINISH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean smsCodeCheck() {
        if (TextUtils.isEmpty(et_phone.getText())) {
            showError(1, "手机号不能为空");
            return false;
        } else if (!Utils.isMobilPhoneNumber(et_phone.getText().toString())) {
            showError(1, "请您输入正确的手机号");
            return false;
        }
        return true;
    }

    private void changeNum() {
        // With no network, nothing is sent and no progress dialog is shown.
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        // The token comes from the "user" preferences and is an empty string if none is stored.
        map.put("token", SharedPreferencesUtils.getValue(context, "user", "token", ""));
        map.put("ApiVersion", BuildConfig.ApiVersion + "");
        map.put("phone", et_phone.getText().toString());
        map.put("verify", verifycode.getText().toString());
        map.put("pwd", pwd.getText().toString());
        OkHttpHelper.getInstance().post(API.ModifyPhoneNum(), map, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(2, "修改失败，请检查网络");
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                dismissProgressDialog();
                if (beanObject.success) {
                    // The preference is written from the text field again at response time, not
                    // from the value that was posted.
                    String phone = Utils.replacePhoneNum(et_phone.getText().toString());
                    SharedPreferencesUtils.putValue(context, "user", "phone", phone);
                    Intent intent = new Intent(context, ModifyPhoneNumCompleteActivity.class);
                    // The completion screen is started for a result, and then this screen sets
                    // RESULT_OK and finishes right away.
                    startActivityForResult(intent, FINISH);
                    //完成修改
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError(beanObject.code, beanObject.msg);
                    // On a server-side failure the send-code button is re-enabled so the user can
                    // ask for a new code.
                    sendcode.setEnabled(true);
                }
            }
        });
    }

    /**
     * 发送验证码
     */

    private void sendSmsCode() {
        Map<String, String> map = new HashMap<>();
        // Only the number is sent; the send-code check has already validated it.
        map.put("mobile", et_phone.getText().toString());
        //是否检查手机号是否被其它账号绑定
        map.put("checkrepeat","1");
        OkHttpHelper.getInstance().get(API.PostSendSmsCode(), map,
                new BaseCallback<BeanObject>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        dismissProgressDialog();
                        showError(2, "验证码发送失败");
                        sendcode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response response, BeanObject t) {
                        dismissProgressDialog();
                        if (t.success) {
                            // The countdown starts only after the server confirms the send. On a
                            // rejected send, stop() is called and the server's code and message
                            // are shown.
                            sendcode.start();
                        } else {
                            showError(t.code, t.msg);
                            sendcode.stop();
                        }
                    }
                });
    }

}
