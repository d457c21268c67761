/*
 * Runs the phone-number sign-up screen: the user asks for an SMS code, fills in the password
 * fields, then confirms a timed dialog before the registration request is sent. A send-code tap
 * validates the number, disables the countdown button and calls sendSmsCode. That callback starts
 * the 60-second countdown on success, or stops it on failure. A register tap runs check(), stops
 * and disables the countdown, and shows TermDialog, whose confirm calls toRegister. A successful
 * registration stores the number type, token and uuid, binds the uuid as the push account, and
 * opens the camera for the ID card front.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.bean.Register;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.FileUtil;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PreferencesSetUtil;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.view.ProgressDialogHandler;
import com.torreren.volunteer.widgets.ChronometerView;
import com.torreren.volunteer.widgets.TermDialog;
import com.torreren.volunteer.widgets.ocrui.camera.CameraActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText psw, verificationCodeTv, fimPsw, mobileTv;
    private TextView register;
    private ChronometerView sendSmsCodeBtn;
    ProgressDialogHandler mProgressDialogHandler;
    /**
     * Used only by onTouchEvent to hide the soft keyboard of whatever view has focus.
     */
    InputMethodManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mProgressDialogHandler = new ProgressDialogHandler(this, false);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mobileTv = (EditText) findViewById(R.id.mobile_tv);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(this);
        verificationCodeTv = (EditText) findViewById(R.id.verification_code_tv);
        psw = (EditText) findViewById(R.id.psw);
        fimPsw = (EditText) findViewById(R.id.fim_psw);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);


        sendSmsCodeBtn = (ChronometerView) findViewById(R.id.send_sms_code_btn);
        sendSmsCodeBtn.setOnClickListener(this);
        // With 60 as the base, the tick listener below keeps the button disabled only while 0 < i
        // < 60. For example, i = 45 shows "45s后重发". At 0 or 60 the button is re-enabled and gets
        // its original label back.
        sendSmsCodeBtn.setBaseSeconds(60);//设置开始秒
        sendSmsCodeBtn.setOnTickChangeListener((chronometerView, i) -> {
            if (i < 60 && i > 0) {
                chronometerView.setEnabled(false);
                chronometerView.setText(i + "s后重发");
            } else {
                chronometerView.setEnabled(true);
                chronometerView.setText("获取验证码");
            }
        });
    }

    /**
     * Sends a GET with the number and checkrepeat=1. onClick has already shown the progress dialog
     * and disabled the button, so both callbacks must dismiss the dialog.
     */
    private void sendSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileTv.getText().toString());
        params.put("checkrepeat", "1");

        OkHttpHelper.getInstance().get(API.PostSendSmsCode(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                Toasty.error(getApplicationContext(), "请检查您的网络", Toast.LENGTH_LONG).show();
                // The countdown never started, so the button is re-enabled here to allow a retry.
                sendSmsCodeBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, BeanObject object) {
                dismissProgressDialog();
                if (object.success) {
                    // On success the countdown begins, and the tick listener keeps the button
                    // disabled until it runs out.
                    sendSmsCodeBtn.start();
                } else {
                    // Server code 3001 gets its own message telling the user this number already
                    // has an account. Any other failure passes the server's msg to showError.
                    if (3001 == object.code) {
                        Toasty.error(getApplicationContext(), "该手机号已存在，请直接登录", Toast.LENGTH_LONG).show();
                    } else {
                        showError(2, object.msg);
                    }
                    sendSmsCodeBtn.stop();
                }
            }
        });
    }

    /**
     * Called only from the dialog's confirm. It sends the confirmation password; check() has
     * already required it to equal psw, so both fields hold the same value.
     */
    private void toRegister() {
        Map<String, String> params = new HashMap<>();
        params.put("ApiVersion", "" + BuildConfig.ApiVersion);
        params.put("mobile", mobileTv.getText().toString());
        params.put("verify", verificationCodeTv.getText().toString());
        params.put("pwd", fimPsw.getText().toString());
        OkHttpHelper.getInstance().post(API.Register(), params, new BaseCallback<Register>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                Toasty.error(getApplicationContext(), "请检查您的网络", Toast.LENGTH_LONG).show();
                // Re-enables the send button, which onClick disabled before the dialog was shown.
                sendSmsCodeBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, Register object) {
                dismissProgressDialog();
                if (object.success) {
                    String numType = "";
                    // Maps the input length to a type: 11 gives "tel", 15 gives "id15", 18 gives
                    // "id18", and any other length gives an empty string. Input that passed
                    // check() is 11 characters, for example 13800000000, so it takes the "tel"
                    // branch.
                    int num = mobileTv.getText().toString().length();
                    if (num == 11) {
                        numType = "tel";
                    } else if (num == 15) {
                        numType = "id15";
                    } else if (num == 18) {
                        numType = "id18";
                    } else {
                        numType = "";
                    }
                    PreferencesSetUtil.setNumType(numType);
                    PreferencesSetUtil.setNum(mobileTv.getText().toString());
                    SharedPreferencesUtils.putValue(RegisterActivity.this, "Setting", "loginFlag", "US_000");
                    // The uuid must be saved before bindTag(), because bindTag reads it back from
                    // the "user" preferences.
                    SharedPreferencesUtils.putValue(RegisterActivity.this, "user", "token", object.data.token);
                    SharedPreferencesUtils.putValue(RegisterActivity.this, "user", "uuid", object.data.uuid);
                    bindTag();
                    // Opens the camera with a save path and the ID-card-front content type.
                    // finish() removes this screen, so Back does not return to registration.
                    Intent actIntent = new Intent(RegisterActivity.this, CameraActivity.class);
                    actIntent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                    actIntent.putExtra("contentType", "IDCardFront");
                    startActivity(actIntent);
                    finish();

                } else {
                    showError(2, object.msg);
                    sendSmsCodeBtn.setEnabled(true);
                }

            }
        });
    }

    /**
     * Any touch-down on the activity hides the keyboard of the focused view. The event still goes
     * to the superclass, so normal touch handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { //获取触摸动作，如果ACTION_DOWN
            if (this.getCurrentFocus() != null) { //判断当前页面是否存在焦点，如编辑框
                if (this.getCurrentFocus().getWindowToken() != null) { //判断焦点视图的窗口令牌是否存在
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), //隐藏输入法
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event); //返回父类event
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.register) {
            if (check()) {
                // The running countdown is stopped before the button is disabled, so later ticks
                // cannot re-enable it or change its label while registration is pending.
                if (sendSmsCodeBtn.isStarted()) {
                    sendSmsCodeBtn.stop();
                }
                sendSmsCodeBtn.setEnabled(false);
                // 倒计时30
                showTermDialog();
            }
        } else if (id == R.id.send_sms_code_btn) {
            if (smsCodeCheck()) {
                // When there is no network, only a toast is shown; no progress dialog appears and
                // the button state is left alone.
                if (getNetState()) {
                    showProgressDialog();
                    sendSmsCodeBtn.setEnabled(false);
                    sendSmsCode();
                    // Moves focus to the code field so the user can type the SMS code as soon as
                    // it arrives.
                    verificationCodeTv.requestFocus();
                } else {
                    Toasty.error(getApplicationContext(), "请检查您的网络", Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    /**
     * Only confirm goes on to register; cancel just dismisses, leaving the send button disabled. A
     * touch outside cannot close the dialog, and the timer is started after show().
     */
    private void showTermDialog() {
        TermDialog dialog = new TermDialog(this, "倒计时");
        dialog.setClickListener(new TermDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                dialog.dismiss();
                toRegister();

            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.startTimer(0, 30);
    }

    /**
     * Used before sending a code. It checks only that the number is non-empty and that
     * Utils.isMobilPhoneNumber accepts it.
     */
    private boolean smsCodeCheck() {
        if (TextUtils.isEmpty(mobileTv.getText())) {
            Toasty.error(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Utils.isMobilPhoneNumber(mobileTv.getText().toString())) {
            Toasty.error(getApplicationContext(), "请您输入正确的手机号", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Rules run in order, and the first failure shows its toast and returns false, so only one
     * message appears at a time. For example, "abc12" fails the 6–20 length rule. "abc-123" in
     * both fields passes length and match, then fails the pattern because '-' is not in
     * [A-Za-z0-9_].
     */
    private boolean check() {
        if (TextUtils.isEmpty(mobileTv.getText())) {
            Toasty.error(getApplicationContext(), "账号不能为空", Toast.LENGTH_LONG).show();
            return false;
        }

        // Registration requires exactly 11 characters here, in addition to the format check done
        // before sending the code.
        if (mobileTv.getText().length() != 11) {
            Toasty.error(getApplicationContext(), "请您输入正确的手机号", Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(verificationCodeTv.getText())) {
            Toasty.error(getApplicationContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(psw.getText())) {
            Toasty.error(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(fimPsw.getText())) {
            Toasty.error(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_LONG).show();
            return false;
        }

        if (psw.getText().length() < 6 || psw.getText().length() > 20) {
            Toasty.error(getApplicationContext(), "密码6-20位", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!psw.getText().toString().equals(fimPsw.getText().toString())) {
            Toasty.error(getApplicationContext(), "您两次输入的登录密码不一致，请重新确认", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!psw.getText().toString().matches("[A-Za-z0-9_]+")) {
            Toasty.error(getApplicationContext(), "请您按规定形式输入密码", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the uuid stored by toRegister, or an empty string if none is stored, and binds it as
     * the cloud push account. Both callbacks are empty, so the outcome does not change the flow.
     */
    private void bindTag() {
        final String uuid = SharedPreferencesUtils.getValue(this,"user","uuid","");
        PushServiceFactory.getCloudPushService().bindAccount(uuid, new CommonCallback() {
            @Override
            public void onSuccess(String tag) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }
}
