/*
 * Shows one message and reports it to the server as read as soon as the screen opens. The text
 * comes either from notification extras or from a MessageItem passed in the intent. The item wins
 * when both are present, and its uuid is the one marked read. Leaving the screen either opens
 * MainActivity, when flag is set, or returns the list position to the caller.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.MessageBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private MessageBean.MessageItem item;
    private boolean flag = false;//是否从通知栏跳转
    /**
     * Position in the caller's list, 0 by default, sent back unchanged on return.
     */
    private int postion;
    private Context context;

    /**
     * 消息标题
     */
    private TextView title;

    /**
     * 消息内容
     */
    private TextView content;

    /**
     * 消息时间
     */
    private TextView createdAt;

    /**
     * 消息id
     */
    private String uuid;

    private String notificationTitle;
    private String notificationSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);
        notificationTitle = (String) getIntent().getSerializableExtra("title");
        notificationSummary = (String) getIntent().getSerializableExtra("summary");
        uuid = (String) getIntent().getSerializableExtra("uuid");
        item = (MessageBean.MessageItem) getIntent().getSerializableExtra("messageItem");
        flag = getIntent().getBooleanExtra("flag", false);
        postion = getIntent().getIntExtra("pos", 0);
        context = this;
        findviewByid();
        redMessage();
    }


    private void findviewByid() {
        findViewById(R.id.back_img).setOnClickListener(this);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        createdAt = findViewById(R.id.created_at);

        // Notification text is used unless either extra equals the empty string; an absent extra
        // is null and still passes these checks.
        if (!"".equals(notificationTitle) && !"".equals(notificationSummary)) {
            title.setText(notificationTitle);
            content.setText(notificationSummary);
            createdAt.setVisibility(View.GONE);
        }

        if (item != null) {
            // The item overrides both the notification text and the uuid from the intent, so
            // redMessage marks this item's id.
            uuid = item.uuid;
            title.setText(item.title);
            content.setText(item.content);
            createdAt.setText(DateUtils.getFourDateFormat(item.created_at / 1000L));
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                onBackPressed();
                break;
        }
    }

    /**
     * 设置已读
     */
    private void redMessage() {
        // Without a connection the read mark is not sent at all.
        if (!getNetState()){
            showError(1, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        // uuid is whichever value findviewByid left, since redMessage runs after it in onCreate.
        params.put("messageUuid", uuid);
        OkHttpHelper.getInstance().get(API.RedMessage(), params, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, String network) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        if (flag) {
            // With flag set, MainActivity is started and no result is set before this screen
            // closes.
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        } else {
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller would not receive pos.
            Intent intent = new Intent();
            intent.putExtra("pos", postion);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
