/*
 * Checks the user's ID-card number with the server as a step before setting a new password. The
 * trimmed input must be 15 or 18 characters long. After a connectivity check it is posted to
 * API.CheckPid() together with the stored token, the pidtoken and the ApiVersion. On success the
 * returned pwdtoken is saved, SetNewPasswordActivity is opened with startActivity, and this screen
 * finishes. A server rejection shows the returned code and message.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class CheckedPidActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_img;
	private TextView next_btn;
	private EditText pid;
	private Context context;
	private static final int FINISH = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkpid);
		context = this;
		findviewByid();
	}

	private void findviewByid() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		next_btn = (TextView) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		pid = (EditText) findViewById(R.id.pid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.next_btn) {
			checkmobile();
		} else if (id == R.id.back_img) {
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FINISH && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void checkmobile() {
		// Only the length is checked. For example, 15 or 18 characters of any kind pass and 16
		// fails, so the content itself is left to the server.
		if (pid.getText().toString().trim().length() != 15 && pid.getText().toString().trim().length() != 18) {
			showError(1, "请输入正确身份证号");
			return;
		}

		if (!getNetState()) {
			showError(1, "请检查网络");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(
				"token",
				SharedPreferencesUtils.getValue(context, "user", "token", ""));
		params.put("ApiVersion", "" + BuildConfig.ApiVersion);
		params.put("pid", pid.getText().toString().trim());
		// pidtoken is read from the same user preferences as the token and falls back to an empty
		// string when absent.
		params.put(
				"pidtoken",
				SharedPreferencesUtils.getValue(context, "user", "pidtoken", ""));
		// This flow shows no progress dialog. A transport failure in onFailure shows a network
		// error message.
		OkHttpHelper.getInstance().post(API.CheckPid(), params,
				new BaseCallback<User>() {

					@Override
					public void onFailure(Request resquest, IOException arg1) {
						showError(1, "请检查网络");
					}

					@Override
					public void onSuccess(Response response, User user) {
						if (user.success) {
							// The new pwdtoken is saved before leaving. Because this screen
							// finishes right after starting SetNewPasswordActivity, going back
							// from that screen does not return here.
							SharedPreferencesUtils.putValue(context, "user",
									"pwdtoken", user.data.pwdtoken);
							Intent i = new Intent(context,
									SetNewPasswordActivity.class);
							startActivity(i);
							finish();
						} else {
							// Unlike the other checks, a rejection passes the server's own code to
							// showError.
							showError(user.code, user.msg);
						}
					}
				});

	}
}
