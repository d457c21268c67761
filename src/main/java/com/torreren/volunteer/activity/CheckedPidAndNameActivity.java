/*
 * Collects an ID-card number and a name and submits them to API.BindInfo(). As soon as it opens,
 * it shows a dialog saying the ID number and name did not match and asking for them again.
 * checkinfo validates the ID length (15 or 18) and that the name is all Chinese characters, then
 * checks connectivity. It then posts the token, ApiVersion, pid, name and an empty phone. Success
 * simply closes the screen, while a rejected reply or a transport error shows a message.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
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
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CheckedPidAndNameActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_img;
	private TextView sure_btn;
	private EditText pid, name;
	private Context context;
	private static final int FINISH = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkpidandname);
		context = this;

		findviewByid();
		// The mismatch notice appears on every onCreate, before any input, including when the
		// activity is recreated.
		showTipDailog();
	}

	private void showTipDailog() {
		// 提示身份证号与姓名不符，两个按钮都只关闭窗口
		final ConfirmDialog dialog = new ConfirmDialog(
				CheckedPidAndNameActivity.this,
				"经验证，您的身份证号与姓名不符，请您重新输入", "", "确定", false);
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

	private void findviewByid() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		sure_btn = (TextView) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
		pid = (EditText) findViewById(R.id.pid);
		name = (EditText) findViewById(R.id.name);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sure_btn) {
			checkinfo();
		} else if (id == R.id.back_img) {
			finish();
		}

	}

	private void checkinfo() {
		if (pid.getText().toString().trim().length() != 15
				&& pid.getText().toString().trim().length() != 18) {
			showError(1, "请输入正确身份证号");
			return;
		}
		// The untrimmed name must be one or more characters in the range U+4E00 to U+9FA5. Leading
		// or trailing spaces therefore fail here even though the value sent is trimmed. A
		// two-character Chinese name passes; one containing a Latin letter or a middle dot fails.
		if (!name.getText().toString().matches("[\\u4e00-\\u9fa5]+")) {
			showError(1, "请输入由汉字组成的真实姓名");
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
		params.put("pid", pid.getText().toString().trim());
		params.put("name", name.getText().toString().trim());
		// phone is always sent, as an empty string.
		params.put("phone","");
		OkHttpHelper.getInstance().post(API.BindInfo(), params,
				new BaseCallback<User>() {

					@Override
					public void onFailure(Request resquest, IOException arg1) {
						dismissProgressDialog();
						showError(1, "请检查网络");
					}

					@Override
					public void onSuccess(Response response, User user) {
						dismissProgressDialog();
						if (user.success) {
							// Closes without calling setResult.
							finish();
						} else {
							// A rejected bind shows the server's message with code 2 and leaves
							// the fields filled for correction.
							showError(2, user.msg);
						}
					}
				});

	}
}
