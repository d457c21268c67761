/*
 * Logs a volunteer in by mobile number or ID number plus password, and remembers the last
 * successful account so it can be shown masked on the next visit. onResume fills the account field
 * with a masked form of the saved number while sbText keeps the real one. A TextWatcher copies
 * each later edit of the field into sbText, so goLogin can send the true value. A successful login
 * stores the returned profile fields, then getpersonstatus checks the account status and either
 * opens MainActivity or clears the token and shows a blocked-account dialog. The screen also
 * offers password visibility, a forgotten-password link and a registration entry that depends on a
 * server check.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.EnableRegisterBean;
import com.torreren.volunteer.bean.User;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.AppManager;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.HideStringUtil;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PreferencesSetUtil;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Set to false by onResume just before it writes the masked number, so that insertion is not
     * copied into sbText. It becomes true after the next change to the account field. Deletions are
     * mirrored whatever its value.
     */
    boolean isOk =false;
    /**
     * 背景层
     */
    private RelativeLayout messageLy;
    private EditText userTv;
    private EditText pswTv;
    private CheckBox canshow;


    InputMethodManager manager;
    /**
     * Real account text behind the masked field, built from the saved number and edited in step
     * with the field by the watcher. When it is empty, goLogin falls back to the field text.
     */
    StringBuilder sbText;
    /**
     * The saved number, or empty when no number type was saved. It is read once in onCreate and
     * decides whether the watcher copies edits at all.
     */
    String updateNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        messageLy = findViewById(R.id.message_ly);
        userTv = findViewById(R.id.username);
        pswTv = findViewById(R.id.password);

        // Drawable alpha runs from 0 to 255, so 20 leaves the background about 8% opaque.
        messageLy.getBackground().setAlpha(20);

        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.volunteer_application_tv).setOnClickListener(this);
        findViewById(R.id.format_psw).setOnClickListener(this);
        canshow=findViewById(R.id.canshow);
        canshow.setOnCheckedChangeListener((buttonView, isChecked)->{
            if (isChecked) {
                //选中显示密码
                pswTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //反之隐藏密码
                pswTv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        updateNum = TextUtils.isEmpty(PreferencesSetUtil.getNumType()) ? "" : PreferencesSetUtil.getNum();
        // If no number was saved, or it has no type and so is never shown, the watcher below does
        // nothing and goLogin reads the field text
        // directly.
        sbText = new StringBuilder(updateNum);

        // 跟踪输入框的修改，同步到保存的真实账号中
        userTv.addTextChangedListener(new TextWatcher() {
            CharSequence text1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(updateNum)) {
                    // count 0 means characters were only removed, and start and before give the
                    // removed range. For example, one backspace at the end of an 11-character
                    // field gives start 10 and before 1, so deleteCharAt(10) drops the last real
                    // digit.
                    if (count == 0) {
                        if (before == 1)
                            sbText.deleteCharAt(start);
                        else
                            sbText.delete(start, start + before);
                    } else if (count > 0 && isOk) {
                        text1 = s.subSequence(start, start + count);
                        if (before > 0) {
                            sbText.replace(start, start + before, text1.toString());
                        } else {
                            sbText.insert(start, text1);
                        }
                    }
                    isOk = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.login_btn:
                //登录接口
                if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                if (check()) {
                    goLogin();
                }
                break;
            case R.id.format_psw:
                startActivity(new Intent(this, ForgetOldPassWordActivity.class));
                break;
            case R.id.volunteer_application_tv:
                //志愿者申请
                isEnableRegister();
                break;
        }
    }

    private void goLogin() {
        // The progress dialog is shown before the network check, so every early return below has
        // to dismiss it.
        showProgressDialog();
        if (!getNetState()){
            showError(1, "请检查您的网络");
            dismissProgressDialog();
            return;
        }

        final String num;
        // sbText wins whenever it holds anything, since the field may only show the masked form of
        // the saved number.
        if (sbText.length()!=0) {
            num = sbText.toString();
        } else {
                num = userTv.getText().toString().trim();
        }
        // Any '*' in the number stops the login. The field is cleared, and when a number was saved
        // the watcher sees that deletion and empties sbText too, so the next attempt reads only
        // what the user types.
        if (num.contains("*")){
            userTv.setText("");
            showError(1, "请重新输入账号");
            dismissProgressDialog();
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();

            // More than 11 characters is sent as an ID number under pid, anything else as a mobile
            // number. So 11 digits goes as mobile, and 15 or 18 as pid.
            if (num.length()>11) {//身份证
                params.put("pid", num);//用户名
            } else {//电话
                params.put("mobile", num);//用户名
            }

            params.put("pwd", pswTv.getText().toString());//密码
            OkHttpHelper.getInstance().get(API.PostLogin(), params, new BaseCallback<User>() {
                @Override
                public void onRequestBefore(Request request) {
                    super.onRequestBefore(request);
                    showProgressDialog();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    showError(2, "登录失败");
                }

                @Override
                public void onSuccess(Response response, User network) {
                    dismissProgressDialog();
                    if (network != null && network.success) {//登录成功
                        if (network.data != null) {

                            // The saved type follows the exact length: 11 gives tel, 15 gives
                            // id15, 18 gives id18. Any other length saves an empty type, so
                            // onResume will not prefill the field and the watcher stays off on the
                            // next launch.
                            int length=num.length();
                            String numType= "";
                            switch (length){
                                case 11:
                                    numType="tel";
                                    break;
                                case 15:
                                    numType="id15";
                                    break;
                                case 18:
                                    numType="id18";
                                    break;
                            }
                            PreferencesSetUtil.setNumType(numType);
                            PreferencesSetUtil.setNum(num);
                            // The token and profile fields are written before the status check;
                            // getpersonstatus blanks token and loginFlag again if that check fails
                            // or the account is blocked.
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "token", network.data.token);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "Setting", "loginFlag", network.data.status!=null?network.data.status:"");
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "nick", network.data.nick);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "avatar", network.data.avatar);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "line", network.data.line);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "station", network.data.station);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "phone", network.data.phone);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "uuid", network.data.uuid);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "gender", network.data.gender);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "name", network.data.name);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "signup", network.data.signup);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "jobtype", network.data.jobtype);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "pid", network.data.pid);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "code", network.data.code);
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "photo", network.data.photo);//头像
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "squadron_name", network.data.squadron_name);

                            // Login only completes after the account status check; success here
                            // alone does not open MainActivity.
                            getpersonstatus(network.data.token);




                        }
                    } else {//登录失败
                        // A null body shows nothing; the progress dialog was already dismissed
                        // above.
                        if (network != null) {
                            showError(network.code, network.msg);
                        }
                    }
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
    protected void onResume() {
        super.onResume();

        String numType=PreferencesSetUtil.getNumType();
       // An empty type means no number was saved or its length had no type; the field is then left
       // as it was.
       if (!TextUtils.isEmpty(numType)) {
           String num = PreferencesSetUtil.getNum();
           switch (numType){
               case "tel":
                    num=HideStringUtil.HindTel(num);
                   break;
               case "id15":

                    num=HideStringUtil.HindId15(num);
                   break;
               case "id18":
                    num=HideStringUtil.HindId18(num);
                   break;

           }
           // sbText is rebuilt from the full saved number on each resume, discarding earlier
           // unsent edits.
           sbText = new StringBuilder(PreferencesSetUtil.getNum());
           // Must be false before setText, so the watcher skips the masked characters instead of
           // writing them into sbText, which would double or overwrite the real number.
           isOk = false;
           userTv.setText(num);
           // The cursor goes at the end so the first backspace removes the last character, which
           // the watcher maps to the last real digit.
           userTv.setSelection(userTv.length());
       }


    }

    /**账号绑定*/
    private void bindTag() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService!=null){
            // Binds the push account to the uuid stored at login, read with an empty default.
            pushService.bindAccount(SharedPreferencesUtils.getValue(this, "user", "uuid", ""), new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
        }
    }

    /**
     * 验证输入
     */
    private boolean check() {
        // The account is only checked for emptiness; its length later decides mobile or ID in
        // goLogin.
        if (TextUtils.isEmpty(userTv.getText())) {
            showError(1, "请您输入账号");
            return false;
        }
        if (TextUtils.isEmpty(pswTv.getText())) {
            showError(1, "请您输入密码");
            return false;
        }
        if (pswTv.getText().length()<6||pswTv.getText().length()>20) {
            showError(1, "密码6-20位");
            return false;
        }
        // matches needs the whole password to fit the pattern, so "abc_12" passes but "abc-12"
        // fails.
        if (!pswTv.getText().toString().matches("[A-Za-z0-9_]+")) {
            showError(1, "密码由字母、数字、下划线组成");
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
        // space closes the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        return super.onTouchEvent(event);
    }

    /**
     * Status codes that block the account, matched by exact string equality in getpersonstatus.
     */
    private String [] disable={"US_014","US_015","US_020","US_021"};
    /**
     * 检查用户账号状态
     * @param token
     */
    private void getpersonstatus(String token) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token",token);
        OkHttpHelper.getInstance().get(API.getPersonStatus(), params, new BaseCallback<User>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // A failed status request undoes the login by blanking the stored token and
                // loginFlag, while the other profile values from goLogin remain.
                SharedPreferencesUtils.putValue(LoginActivity.this, "user", "token", "");
                SharedPreferencesUtils.putValue(LoginActivity.this, "Setting", "loginFlag", "");
                showError(2, "登录失败");
            }

            @Override
            public void onSuccess(Response response, User network) {
                dismissProgressDialog();
                if (network!=null){
                    // If the body, its data or its status is null, nothing further happens: the
                    // user stays on this screen with the token from goLogin still stored.
                    if (network.data!=null&&network.data.status!=null){
                        if (Arrays.asList(disable).contains(network.data.status)){
                            // Asks AppManager to finish MainActivity, then blanks token and
                            // loginFlag so the blocked account is no longer logged in.
                            AppManager.finishActivity(MainActivity.class);//销毁MainActivity
                            SharedPreferencesUtils.putValue(LoginActivity.this, "user", "token", "");
                            SharedPreferencesUtils.putValue(LoginActivity.this, "Setting", "loginFlag", "");
                            DialogParmin(network.data.blockmsg);
                        }else {
                            // Push binding reads the uuid saved in goLogin, so it has to come
                            // after those writes; then MainActivity replaces the login screen.
                            bindTag();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            }
        });
    }

    @Override
    public void DialogParmin(String msg) {
        // Shows fixed text; both buttons only dismiss it, leaving the user on the login screen.
        ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, "据系统检测并经确认，当前用户账号由于不符合平安地铁志愿者相关要求，已被停用。", "", "确定", false);
        dialog.show();
        dialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                dialog.dismiss();
            }


            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }
    /**
     * 检查开启关闭志愿者申请
     */
    public void isEnableRegister(){
        // Sends null params; only a response whose data is present leads anywhere.
        OkHttpHelper.getInstance().get(API.isEnableRegister(), null, new BaseCallback<EnableRegisterBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(2, "请求失败");
            }

            @Override
            public void onSuccess(Response response, EnableRegisterBean network) {
                if (network!=null&&network.getData()!=null){
                    // When registration is open, RegisterActivity replaces the login screen;
                    // otherwise the server's message is shown.
                    if(network.getData().isRegister()){
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        showError(1,network.getData().getMessage());
                    }
                }
            }
        });
    }
}
