/*
 * Verifies the user's current password before a new one is set. The entered password is trimmed,
 * checked for emptiness and connectivity, then posted with the stored token and the build's
 * ApiVersion to API.CheckedPwd(). On success the returned pwdtoken is saved to the user
 * preferences and SetNewPasswordActivity is started for a result. When that screen reports
 * RESULT_OK, this activity passes RESULT_OK back to its own caller and closes. A checkbox switches
 * the field between plain and masked text, and a delete icon clears it.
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
import com.torreren.volunteer.bean.User;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CheckOldPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_img;
	private TextView next_btn;
	private Context context;
	/**
	 * Request code for SetNewPasswordActivity. onActivityResult reacts only to this code combined
	 * with RESULT_OK.
	 */
	private static final int FINISH = 11;
	private EditText oldpwd;
	private CheckBox canshow;
	private ImageView delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkold_password);
		context = this;
		findviewByid();
	}

	private void findviewByid() {
		back_img = (ImageView) findViewById(R.id.back_img);
		next_btn = (TextView) findViewById(R.id.next_btn);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		back_img.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		
		delete= (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		canshow = (CheckBox) findViewById(R.id.canshow);
		// Checked shows the typed characters; unchecked masks them again.
		canshow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    oldpwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                } else {
                    oldpwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        );
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.next_btn) {
			checkoldpwd();
		} else if (id == R.id.delete) {
			oldpwd.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes success outward so the whole password-change sequence closes together. A
		// cancelled or any other result leaves this screen open for another try.
		if (requestCode == FINISH && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void checkoldpwd() {
		// Input made only of whitespace counts as empty. The same trimmed value is what gets sent
		// as pwd.
		if (oldpwd.getText().toString().trim().equals("")) {
			showError(1, "请输入原密码");
			return;
		}

		if (!getNetState()) {
			showError(1, "请检查网络");
			return;
		}
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put(
				"token",
				SharedPreferencesUtils.getValue(context, "user", "token", ""));
		params.put("ApiVersion", "" + BuildConfig.ApiVersion);
		params.put("pwd", oldpwd.getText().toString().trim());
		OkHttpHelper.getInstance().post(API.CheckedPwd(), params,
				new BaseCallback<User>() {

					@Override
					public void onSuccess(Response response, User user) {
						dismissProgressDialog();
						// The dialog is dismissed before branching, so both outcomes leave the
						// screen interactive.
						if (user.success) {
							SharedPreferencesUtils.putValue(context, "user",
									"pwdtoken", user.data.pwdtoken);
							Intent i = new Intent(context,
									SetNewPasswordActivity.class);
							startActivityForResult(i, FINISH);
						} else {
							showError(2, user.msg);
						}
					}

					@Override
					public void onFailure(Request resquest, IOException arg1) {
						dismissProgressDialog();
						showError(1, "验证原密码失败");
					}
				});

	}
}
