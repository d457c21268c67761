/*
 * Hosts two task tabs, a search list and the user's own tasks, as fragments that take turns in one
 * container, plus a QR scan button. On create it reattaches any restored fragments, registers a
 * receiver for the "FrshQR" broadcast, builds the UI on tab 0, and asks the task-check endpoint
 * whether the scan button should be shown. Each broadcast repeats that check. A scan goes through
 * the camera permission check to QRScanActivity, and the scanned code is posted to the QR-upload
 * endpoint; success opens QRScanSuccessActivity. The fragments report scrolling through
 * TaskScrollListener, which slides the scan button and toggles the back-to-top button.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.MyTaskDetailBean;
import com.torreren.volunteer.fragment.MyTaskFragment;
import com.torreren.volunteer.fragment.SearchTaskFragment;
import com.torreren.volunteer.listener.TaskScrollListener;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements View.OnClickListener, TaskScrollListener {

    private ImageView backImg;
    private TextView search_task;

    private TextView mytask;

    private ImageView qrscan, totop;
    /**
     * The list most recently reported by scrolltotop. It stays null until the first report, and
     * until then tapping totop does nothing.
     */
    private RefreshListView listview;

    private Context context;
    private FragmentManager fragmentManager;
    private SearchTaskFragment searchTaskFragment; // 搜索任务Fragment
    private MyTaskFragment myTaskFragment; // 我的任务Fragment
    /**
     * Matched in onRequestPermissionsResult to continue to the scanner once permission is granted.
     */
    private final static int REQUEST_CAMERA = 10; // 打开相机权限
    /**
     * True while the scan button sits in its shown position. It lets hidenQr animate only once per
     * hide, until showQr sets it back.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragments itself. Picking them up here
        // stops selectTab from adding a second instance to R.id.content, and makes the restored
        // instances report scrolling to this activity again.
        if (savedInstanceState != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                if (f instanceof SearchTaskFragment) {
                    searchTaskFragment = (SearchTaskFragment) f;
                    searchTaskFragment.setTaskScrollListener(this);
                } else if (f instanceof MyTaskFragment) {
                    myTaskFragment = (MyTaskFragment) f;
                    myTaskFragment.setListener(this);
                }
            }
        }
        context = this;
        // The receiver is registered for the life of the activity and removed in onDestroy. Each
        // "FrshQR" broadcast runs qrisdisplay again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("FrshQR");
        registerReceiver(receiver, filter);
        initui();
        // Runs after initui so that qrscan is already assigned when the callback changes its
        // visibility.
        qrisdisplay();

    }

    private void initui() {
        search_task = (TextView) findViewById(R.id.search_task);

        mytask = (TextView) findViewById(R.id.mytask);
        qrscan = (ImageView) findViewById(R.id.qrscan);

        totop = (ImageView) findViewById(R.id.totop);

        totop.setOnClickListener((v) -> {

            if (listview != null) {

                listview.smoothScrollToPosition(0);
            }
        });
        qrscan.setOnClickListener(this);
        qrscan.setOnClickListener((v) -> {
            // From API 23 the camera permission is checked at run time. If it is not granted, the
            // request's answer comes to onRequestPermissionsResult, which opens the scanner only
            // when permission is given. On older versions the scanner opens directly. Request code
            // 555 is handled in onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TaskActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    Intent intent2 = new Intent(context, QRScanActivity.class);
                    startActivityForResult(intent2, 555);
                }
            } else {
                Intent intent2 = new Intent(context, QRScanActivity.class);
                startActivityForResult(intent2, 555);
            }

        });

        search_task.setOnClickListener(this);
        mytask.setOnClickListener(this);
        backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener((v) -> TaskActivity.this.finish());

        // Starts on the search tab.
        selectTab(0);
    }

    /**
     * Hides every fragment that exists, then either adds the chosen one the first time or shows it
     * again. Each fragment is therefore created once and keeps its state across tab switches. An
     * index other than 0 or 1 commits a transaction that only hides, leaving the container empty.
     */
    private void selectTab(int index) {
        /**
         * 碎片交易是一系列的动作，其中添加，删除、替换等操作，之后通常调用commit提交事务
         */
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // 先隐藏所有fragment
        hideFragment(transaction);
        switch (index) {
            case 0:
                // 如果事务内没有该fragment
                if (searchTaskFragment == null) {
                    // 创建fragment并添加到事务中
                    searchTaskFragment = new SearchTaskFragment();
                    searchTaskFragment.setTaskScrollListener(this);
                    transaction.add(R.id.content, searchTaskFragment);
                } else {
                    // 已经存在事务中，则显示出来
                    transaction.show(searchTaskFragment);
                }
                break;

            case 1:
                if (myTaskFragment == null) {
                    myTaskFragment = new MyTaskFragment();
                    myTaskFragment.setListener(this);
                    transaction.add(R.id.content, myTaskFragment);
                } else {
                    transaction.show(myTaskFragment);
                }
                break;

            default:
                break;
        }
        /**
         * 提交事务
         */
        transaction.commit();
    }

    /**
     * 一次只显示其中一个fragment，所以其他要隐藏
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // 判断如果不为null，则在transaction中隐藏
        if (searchTaskFragment != null) {
            transaction.hide(searchTaskFragment);
        }
        if (myTaskFragment != null) {
            transaction.hide(myTaskFragment);
        }
    }

    @Override
    public void onClick(View v) {

        // Both tabs are reset to the unselected background and text colour before the tapped one
        // is highlighted. A click from any other view leaves both unselected and does not change
        // the fragment.
        search_task.setBackgroundResource(R.drawable.left_normal);

        mytask.setBackgroundResource(R.drawable.right_normal);

        // 文字颜色设置
        search_task.setTextColor(getResources().getColor(R.color.color_3789C2));

        mytask.setTextColor(getResources().getColor(R.color.color_3789C2));

        int id = v.getId();
        if (id == R.id.search_task) {
            search_task.setBackgroundResource(R.drawable.left_select);
            // 文字颜色设置
            search_task.setTextColor(getResources().getColor(R.color.color_ffffff));

            selectTab(0);
        } else if (id == R.id.mytask) {
            mytask.setBackgroundResource(R.drawable.right_select);
            // 文字颜色设置
            mytask.setTextColor(getResources().getColor(R.color.color_ffffff));

            selectTab(1);
        }
    }

    /**
     * Posts the token and ApiVersion to the task-check endpoint. The scan button becomes visible
     * only when success is true and data is not null, and it is hidden when data is null. A false
     * success shows the server message. A network failure changes nothing, so the button keeps its
     * current visibility.
     */
    public void qrisdisplay() {
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        OkHttpHelper.getInstance().post(API.taskCheck(), params, new BaseCallback<MyTaskDetailBean>() {

            @Override
            public void onSuccess(Response response, MyTaskDetailBean bean) {
                // Any exception in handling is printed and swallowed, so the button keeps its
                // current visibility.
                try {
                    if (bean.success) {

                        if (bean.getData() != null) {
                            qrscan.setVisibility(View.VISIBLE);
                        } else {
                            qrscan.setVisibility(View.GONE);
                        }
                    } else {
                        TaskActivity.this.showError(2, bean.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    @Override
    public void showQr() {
        flag = true;
        ObjectAnimator objectanimator = new ObjectAnimator();
        objectanimator = ObjectAnimator.ofFloat(qrscan, "translationX", qrscan.getTranslationX(), 0f);
        objectanimator.setDuration(500);
        objectanimator.start();
    }

    @Override
    public void hidenQr() {
        if (flag) {
            flag = false;
            ObjectAnimator objectanimator = new ObjectAnimator();
            objectanimator = ObjectAnimator.ofFloat(qrscan, "translationX", 120f);
            objectanimator.setDuration(500);
            objectanimator.start();
        }
    }

    @Override
    public void scrolltotop(RefreshListView listview, int y) {
        this.listview = listview;
        if (y > 3000) {
            if (totop.getVisibility() == View.GONE) {
                totop.setVisibility(View.VISIBLE);
            }
        } else {
            if (totop.getVisibility() == View.VISIBLE) {
                totop.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // 请求被中断时结果为空，按未授权处理
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showError(1, "请打开相机权限");
                } else {
                    Intent intent2 = new Intent(context, QRScanActivity.class);
                    startActivityForResult(intent2, 555);
                }
                break;
        }
    }

    //解析二维码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 555: // Qrcode
                //处理扫描结果
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        uploadqrresult(result);

                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(context, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the raw JSON reply itself. If "success" is missing, getBoolean throws, and the
     * JSONException is printed with nothing shown. An absent or null "data" shows msg and stops
     * before success is checked. Otherwise optInt reads data as an id, giving 0 if it is not a
     * number, and that id, flag true and msg go to the success screen under request 556.
     */
    public void uploadqrresult(final String code) {
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("ApiVersion", BuildConfig.ApiVersion + "");
        map.put("code", code);
        OkHttpHelper.getInstance().post(API.uploadQrResult(), map, new BaseCallback<String>() {
            @Override
            public void onSuccess(Response response, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // isNull is true both when "data" is absent and when it holds JSON null.
                    if (jsonObject.isNull("data")) {
                        showError(2, msg);
                        return;
                    }
                    int id = jsonObject.optInt("data");
                    if (success) {
                        Intent intent = new Intent(context, QRScanSuccessActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("flag", true);
                        intent.putExtra("msg", msg);
                        startActivityForResult(intent, 556);
                    } else {
                        showError(2, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the exception's own message is shown.
                showError(2, e.getMessage());
            }
        });
    }

    // 消息接收实体
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            qrisdisplay();
        }

    };

    /**
     * Unregisters the receiver that onCreate registered, ending the "FrshQR" updates with the
     * activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(receiver);
    }
}
