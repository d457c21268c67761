/*
 * Lets the user type a new password twice, checks it on the device, and posts it to the
 * set-new-password endpoint along with the stored "token" and "pwdtoken" values. If the server
 * reports success, it opens ModifyPassWordSuccessActivity for a result. When that screen returns
 * RESULT_OK, this activity returns RESULT_OK to its own caller and closes. findviewByid wires the
 * two fields, their clear buttons and their show/hide checkboxes. onClick sends button taps to the
 * right action.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_img;
    private TextView next_btn;
    private EditText pwd1;
    private EditText pwd2;
    private ImageView delete_pwd1;
    private ImageView delete_pwd2;
    private CheckBox pwd1show;
    private CheckBox pwd2show;
    /**
     * Request code used by the startActivityForResult call in setnewpwd and checked in
     * onActivityResult, so both sides always agree.
     */
    private final static int FINISH = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        // Kept so the network callback and the SharedPreferences reads can use this activity as
        // their Context.
        context = this;
        findviewByid();
    }

    private void findviewByid() {
        back_img = (ImageView) findViewById(R.id.back_img);
        next_btn = (TextView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        pwd1 = (EditText) findViewById(R.id.pwd1);
        pwd2 = (EditText) findViewById(R.id.pwd2);
        delete_pwd1 = (ImageView) findViewById(R.id.delete_pwd1);
        delete_pwd2 = (ImageView) findViewById(R.id.delete_pwd2);
        back_img.setOnClickListener(this);
        delete_pwd1.setOnClickListener(this);
        delete_pwd2.setOnClickListener(this);
        pwd1show = (CheckBox) findViewById(R.id.pwd1show);
        pwd2show = (CheckBox) findViewById(R.id.pwd2show);

        // When checked, HideReturnsTransformationMethod shows the typed characters in plain text;
        // when unchecked, PasswordTransformationMethod masks them again. The field's text itself
        // is not changed.
        pwd1show.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        pwd2show.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The next button validates and submits, each delete icon clears only its own field, and
        // the back image closes the screen without setting a result.
        int id = v.getId();
        if (id == R.id.next_btn) {
            setnewpwd();
        } else if (id == R.id.delete_pwd1) {
            pwd1.setText("");
        } else if (id == R.id.delete_pwd2) {
            pwd2.setText("");
        } else if (id == R.id.back_img) {
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the success screen passes through to this activity's caller. Any
        // other result leaves this screen open.
        if (requestCode == FINISH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setnewpwd() {
        // The checks run in order, and the first one that fails shows its message and stops. The
        // order is: empty after trim, length 6 to 20, allowed characters, second field empty,
        // fields unequal, no network.
        if (pwd1.getText().toString().trim().equals("")) {
            showError(1, "请输入新登录密码");
        } else if (pwd1.getText().length() < 6 || pwd1.getText().length() > 20) {
            showError(1, "请按规定格式设置密码");
        } else if (!pwd1.getText().toString().matches("[A-Za-z0-9_]+")) {
            showError(1, "请按规定格式设置密码");
        } else if (pwd2.getText().toString().trim().equals("")) {
            showError(1, "请再次输入新登录密码");
        } else if (!pwd2.getText().toString().trim().equals(pwd1.getText().toString().trim())) {
            showError(1, "您两次输入的登录密码不一致，请重新确认");
        } else if (!getNetState()) {
            showError(1, "请检查网络");
        } else {
            // The progress dialog opens before the request, and both the failure and the success
            // callbacks close it.
            showProgressDialog();
            // Both tokens are read from the "user" preferences and default to "" when they are
            // absent.
            String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("ApiVersion", BuildConfig.ApiVersion + "");
            // The raw text is sent, which is the same text the length and character checks
            // accepted.
            params.put("pwd", pwd1.getText().toString());
            params.put("pwdtoken", SharedPreferencesUtils.getValue(context, "user", "pwdtoken", ""));
            OkHttpHelper.getInstance().post(API.SetNewPwd(), params, new BaseCallback<BeanObject>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    showError(1, "请检查网络");
                }

                @Override
                public void onSuccess(Response response, BeanObject bean) {
                    dismissProgressDialog();
                    if (bean.success) {
                        Intent intent = new Intent(context, ModifyPassWordSuccessActivity.class);
                        // Started for a result with FINISH so that onActivityResult can close this
                        // screen once the success screen finishes.
                        startActivityForResult(intent, FINISH);
                    } else {
                        showError(2, bean.msg);
                    }
                }

            });
        }
    }

}
