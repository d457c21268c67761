/*
 * Lets the signed-in user delete their account. The page shows the stored avatar and asks for
 * confirmation in a ConfirmDialog, then posts the saved token and API version to the cancelAccount
 * endpoint. On success it starts CancelAccountSuccessActivity, returns RESULT_OK and finishes. On
 * failure it shows a warning, or the server's message as an error, through showError.
 * onActivityResult also passes a RESULT_OK from the success page back to this page's caller.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.GlideCircleTransform;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CancelAccountActivity extends BaseActivity implements View.OnClickListener {
    private Context context;//上下文


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        context = this;
        myFindViewById();
    }

    private void myFindViewById() {
        ImageView back_img = (ImageView) findViewById(R.id.back_img);
        TextView next_btn = (TextView) findViewById(R.id.next_btn);
        ImageView tux = (ImageView) findViewById(R.id.tux);
        back_img.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        //加载头像
        String avatarUrl = SharedPreferencesUtils.getValue(context, "user", "avatar", "1111");
        // The image is sized to 400×400 and passed through GlideCircleTransform before it is
        // placed in tux.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_bg).error(R.drawable.default_bg).override(400, 400).transform(new GlideCircleTransform(context));
        Glide.with(context).load(avatarUrl).apply(options).into(tux);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {//返回上一页
            finish();
        } else if (id == R.id.next_btn) {//确认注销
            initDialog("注销账号会清空所有信息和数据，\n您是否确认注销？");
        }
    }


    // 注销成功页返回成功结果时，同样返回成功并关闭本页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reacts to the FINISH request code and RESULT_OK. A cancelled or other result leaves
        // this page open.
        if (requestCode == FINISH) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Request code that links startActivityForResult in checkOldPassword to the check in
     * onActivityResult.
     */
    private static final int FINISH = 11;

    /**
     * 注销账号
     */
    private void checkOldPassword() {
        // The progress dialog is shown before the request and dismissed in both callbacks, so it
        // closes whether the call fails or succeeds.
        showProgressDialog();
        String url = API.cancelAccount();//注销账号
        Map<String, String> param = new HashMap<>();
        param.put("token", SharedPreferencesUtils.getValue(context, "user", "token", ""));
        param.put("ApiVersion", BuildConfig.ApiVersion + "");

        OkHttpHelper.getInstance().post(url, param, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // A network or IO failure shows a fixed warning-level message instead of the
                // server's text.
                showError(1, "帐户注销失败");
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                dismissProgressDialog();
                // setResult comes before finish so the caller receives RESULT_OK. When success is
                // false, the server's msg is shown as an error; a null or empty msg shows nothing.
                if (beanObject.success) {
                    Intent intent = new Intent(context, CancelAccountSuccessActivity.class);
                    startActivityForResult(intent, FINISH);
                    setResult(RESULT_OK);
                    finish();
                } else
                    showError(2, beanObject.msg);

            }
        });

    }

    public void initDialog(String msg) {
        //构造确认对话框
        ConfirmDialog Dlg = new ConfirmDialog(context, msg, "我再想想", "狠心离开", true);
        //显示对话框
        Dlg.show();
        Dlg.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Confirm only starts the request and does not dismiss the dialog itself, unlike
                // doCancel.
                checkOldPassword();//注销账号
            }

            @Override
            public void doCancel() {
                Dlg.dismiss();
            }
        });
    }

}
