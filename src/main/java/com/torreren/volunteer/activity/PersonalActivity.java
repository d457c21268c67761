/*
 * Shows the signed-in user's profile from stored preferences and handles the screen's entries from
 * one click handler. onResume rereads the "user" and "config" preference files each time, so edits
 * made on other screens show on return. Push on/off, cache clearing and logout each run from
 * onClick. The push choice is written to preferences only after the push service confirms it.
 * Logout posts the token to the server and, on a successful reply, clears the stored token and
 * login flag before the login screen opens.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DataCleanManager;
import com.torreren.volunteer.utils.GlideCircleTransform;
import com.torreren.volunteer.utils.HideStringUtil;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PreferencesSetUtil;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心: the user's avatar, nickname and account, and the entries to personal info, account,
 * points, messages, feedback, the points rule and the agreement; push on/off, cache clearing and
 * logout.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of prefs config/tuisong; MyApplication reads the same strings at start-up.
     */
    private static final String PUSH_ON = "已开启";
    /**
     * switchPush turns the channel on only when the stored value equals PUSH_OFF. Any other value,
     * including a missing key read as PUSH_ON, makes it turn the channel off.
     */
    private static final String PUSH_OFF = "已关闭";

    /**
     * This activity itself. It is set before findviewByid and used for every later preference
     * read, Glide load and Intent.
     */
    private Context context;
    private ImageView avatar;
    private TextView nick;
    private TextView account;
    private TextView pushState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        context = this;
        // Must follow setContentView; otherwise the lookups return null and the setOnClickListener
        // calls throw.
        findviewByid();
    }

    private void findviewByid() {
        avatar = findViewById(R.id.avatar);
        nick = findViewById(R.id.nick);
        account = findViewById(R.id.account);
        pushState = findViewById(R.id.push_state);
        // Every entry shares this activity as its listener, and onClick tells them apart by view
        // id. A new entry needs a line here and a branch there.
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.rl_personal_info).setOnClickListener(this);
        findViewById(R.id.rl_account).setOnClickListener(this);
        findViewById(R.id.rl_points).setOnClickListener(this);
        findViewById(R.id.rl_message).setOnClickListener(this);
        findViewById(R.id.rl_idea).setOnClickListener(this);
        findViewById(R.id.rl_integral_rule).setOnClickListener(this);
        findViewById(R.id.rl_agreement).setOnClickListener(this);
        findViewById(R.id.rl_push).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so changes made in the personal info screen show on return.
        nick.setText(SharedPreferencesUtils.getValue(context, "user", "nick", ""));
        String avatarUrl = SharedPreferencesUtils.getValue(context, "user", "avatar", "");
        // The placeholder and the error image are both default_bg, so an empty or failing avatar
        // URL shows the default. The image is sized to 200x200 and cut into a circle.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_bg).error(R.drawable.default_bg).override(200, 200).transform(new GlideCircleTransform(context));
        Glide.with(context).load(avatarUrl).apply(options).into(avatar);
        account.setText(getAccount());
        // A missing key shows PUSH_ON, the same default switchPush reads.
        pushState.setText(SharedPreferencesUtils.getValue(context, "config", "tuisong", PUSH_ON));
    }

    /**
     * The login account, masked the way the login screen shows it.
     */
    private String getAccount() {
        String numType = PreferencesSetUtil.getNumType();
        String num = PreferencesSetUtil.getNum();
        // If either the account type or the number is empty, the stored phone value is shown as it
        // is, unmasked.
        if (TextUtils.isEmpty(numType) || TextUtils.isEmpty(num)) {
            return SharedPreferencesUtils.getValue(context, "user", "phone", "");
        }
        // numType is known to be non-empty here, so the String switch cannot throw. Any type other
        // than the three listed returns num unmasked.
        switch (numType) {
            case "tel":
                return HideStringUtil.HindTel(num);
            case "id15":
                return HideStringUtil.HindId15(num);
            case "id18":
                return HideStringUtil.HindId18(num);
            default:
                return num;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.rl_personal_info) {
            startActivity(new Intent(context, ModifyPersonalInfoActivity.class));
        } else if (id == R.id.rl_account) {
            startActivity(new Intent(context, AccountIndexActivity.class));
        } else if (id == R.id.rl_points) {
            startActivity(new Intent(context, PointsActivity.class));
        } else if (id == R.id.rl_message) {
            startActivity(new Intent(context, MessageListActivity.class));
        } else if (id == R.id.rl_idea) {
            startActivity(new Intent(context, IdeaActivity.class));
        } else if (id == R.id.rl_integral_rule) {
            startActivity(new Intent(context, IntegralRuleActivity.class));
        } else if (id == R.id.rl_agreement) {
            startActivity(new Intent(context, AgreementActivity.class));
        } else if (id == R.id.rl_push) {
            switchPush();
        } else if (id == R.id.rl_clear_cache) {
            clearCache();
        } else if (id == R.id.logout) {
            logout();
        }
    }

    /**
     * Turns the push channel off when it is on and on when it is off; the choice is stored only
     * once the push service accepts it.
     */
    private void switchPush() {
        // Example: a stored "已开启" gives turnOn false, so turnOffPushChannel runs, and on success
        // PUSH_OFF is stored and shown.
        final boolean turnOn = PUSH_OFF.equals(SharedPreferencesUtils.getValue(context, "config", "tuisong", PUSH_ON));
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        CommonCallback callback = new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // Both callbacks post their work to the UI thread, whatever thread the push
                // service calls back on, because they update pushState and show messages.
                runOnUiThread(() -> {
                    String state = turnOn ? PUSH_ON : PUSH_OFF;
                    SharedPreferencesUtils.putValue(context, "config", "tuisong", state);
                    pushState.setText(state);
                    showError(3, turnOn ? "消息推送已开启" : "消息推送已关闭");
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                runOnUiThread(() -> showError(2, "设置失败，请稍后重试"));
            }
        };
        // Only onSuccess changes the stored state. After a failure the preference and label stay
        // as they were, so the next tap tries the same direction again.
        if (turnOn) {
            pushService.turnOnPushChannel(callback);
        } else {
            pushService.turnOffPushChannel(callback);
        }
    }

    /**
     * Deletes the files in the app's internal and external cache directories.
     */
    private void clearCache() {
        // Removes the files under the internal cache path. The message at the end is shown
        // whatever the deletes did.
        DataCleanManager.deleteFolderFile(getCacheDir().getAbsolutePath());
        File externalCache = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; only the internal
        // cache is cleared then.
        if (externalCache != null) {
            DataCleanManager.deleteFolderFile(externalCache.getAbsolutePath());
        }
        showError(3, "缓存已清除");
    }

    /**
     * 退出登录: tells the server, then clears the token and status like a 3010 reply does and opens
     * the login screen.
     */
    private void logout() {
        // With no network the method returns before any dialog or request, so the user stays
        // logged in.
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        // Each of the three callbacks below dismisses this dialog before doing anything else.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // A missing token is sent as an empty string.
        params.put("token", SharedPreferencesUtils.getValue(context, "user", "token", ""));
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        OkHttpHelper.getInstance().post(API.LogOut(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(1, "退出失败");
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                dismissProgressDialog();
                // On success the token and loginFlag are set to empty strings, not removed.
                // finish() takes this screen off the back stack so the user cannot go back into
                // it. On failure the server's own code and message are shown and the stored data
                // is kept.
                if (beanObject.success) {
                    SharedPreferencesUtils.putValue(context, "user", "token", "");
                    SharedPreferencesUtils.putValue(context, "Setting", "loginFlag", "");
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                } else {
                    showError(beanObject.code, beanObject.msg);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dismissProgressDialog();
                showError(1, "退出失败");
            }
        });
    }
}
