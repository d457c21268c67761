/*
 * Lets the user submit a written suggestion. The text, the saved token and the build's API version
 * are posted to the server, and the result is shown with showError.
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

/**
 * The back image closes the screen and the confirm button submits; both go through onClick.
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back_img;
    private TextView sure_btn;
    private EditText suggestion;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        context=this;
        findviewByid() ;
    }

    private void findviewByid() {
        back_img=(ImageView)findViewById(R.id.back_img);
        sure_btn=(TextView)findViewById(R.id.sure_btn);
        suggestion=(EditText)findViewById(R.id.suggestion) ;
        back_img.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.sure_btn) {
            commitinfo();
        }
    }

    private void commitinfo() {
        // Only a completely empty field is rejected; text made only of spaces is sent.
        if(suggestion.getText().toString().equals("")){
            showError(1, "请写下您的建议");
            return;
        }
        showProgressDialog();
        Map<String,String> params = new HashMap<String, String>();
        // Uses the token saved under "user", falling back to an empty string when none is saved.
        params.put("token", SharedPreferencesUtils.getValue(context, "user", "token", ""));
        params.put("ApiVersion", BuildConfig.ApiVersion+"");
        params.put("message",suggestion.getText().toString());
        OkHttpHelper.getInstance().post(API.Suggestion(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(1, "提交失败");
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                dismissProgressDialog();
                if(beanObject.success){
                    showError(1, "提交成功");
                    // The field is cleared only when the server reports success, so a rejected
                    // suggestion stays in place for another try.
                    suggestion.setText("");
                }else{
                    showError(2, beanObject.msg);
                }
            }
        });
    }
}
