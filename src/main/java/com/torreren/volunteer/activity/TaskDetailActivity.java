/*
 * Shows one task's details, fetched from the server by the id passed in the starting intent, and
 * lets the user enrol in chosen time slots. onCreate reads the id and calls getTaskDetail, which
 * fills the header, builds one station row per entry of the task's schedules map and shows the
 * first station's slots through fillTime. fillTime rebuilds the slot rows, records which schedule
 * ids are ticked in selectedList and sets the canJoin and alreadyJoin flags that enable or dim the
 * join button. The button opens a confirm dialog, whose confirm runs joinTask; a successful join
 * clears the selection and fetches the details again.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.SchedulesBean;
import com.torreren.volunteer.bean.TaskDetailBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic for one task: detail fetch, station and slot pickers, and the enrolment request.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView name, content, next_btn, tv_type, tv_timeLong, tv_point, occupation_tv, textMore;
    private LinearLayout ll_station, ll_time;
    private ImageView icon_down;
    // Entries are "scheduleKey+stationName"
    private List<String> stationList = new ArrayList<>();
    /**
     * Slot lists keyed by the same key that prefixes each stationList entry; fillTime looks rows
     * up here, and it stays null until a fetch succeeds.
     */
    private Map<String, List<SchedulesBean>> addressMap;
    /**
     * Ticked schedule ids from every station; it survives station switches, so fillTime can
     * re-tick boxes when a station is shown again.
     */
    private List<Long> selectedList = new ArrayList<>();
    private String title, text;
    private long taskid;
    /**
     * canJoin is set when a shown slot still has room; alreadyJoin is only ever set to true in
     * this class, so once any joined schedule is seen the join button stays disabled for this
     * screen's lifetime.
     */
    private boolean canJoin = false, alreadyJoin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetail);
        context = this;
        myFindViewById();
        // Falls back to the field's current value, which is 0 because nothing has set it yet.
        taskid = getIntent().getLongExtra("taskid", taskid);
        getTaskDetail(taskid);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void myFindViewById() {
        ImageView back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        next_btn = (TextView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_timeLong = (TextView) findViewById(R.id.tv_timelong);
        tv_point = (TextView) findViewById(R.id.tv_point);
        occupation_tv = (TextView) findViewById(R.id.occupation_tv);
        ll_station = (LinearLayout) findViewById(R.id.ll_station);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        icon_down = (ImageView) findViewById(R.id.icon_down);
        // Expands or collapses the station list and swaps the arrow image to match.
        icon_down.setOnClickListener(view -> {
            if (ll_station.getVisibility() == View.GONE) {
                ll_station.setVisibility(View.VISIBLE);
                icon_down.setImageResource(R.drawable.arrowup);
            } else {
                ll_station.setVisibility(View.GONE);
                icon_down.setImageResource(R.drawable.arrowdown);
            }
        });
        textMore = (TextView) findViewById(R.id.textmore);
        textMore.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // Nothing is sent here; joinTask runs only when the dialog is confirmed.
                initDialog("是否确认报名参加？");
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.textmore:
                // Passes the name and content saved by the last successful fetch; both are null if
                // none has finished.
                Intent intent = new Intent(context, TaskDetailALLActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("text", text);
                startActivity(intent);
                break;
        }
    }

    private void getTaskDetail(long taskId) {
        // Cleared before the request; fillTime sets it again while building the slot rows.
        canJoin = false;
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("taskId", taskId + "");
        // Sent as form parameters; the token comes from the "user" preferences and is an empty
        // string when none is stored.
        OkHttpHelper.getInstance().post(API.getTaskDetail(), params, new BaseCallback<TaskDetailBean>() {
            public void onFailure(Request request, IOException e) {
                showError(2, e.getMessage());
            }

            public void onSuccess(Response response, TaskDetailBean taskDetailBean) {
                // A null result closes the screen instead of showing an empty one.
                if (taskDetailBean == null) {
                    finish();
                    return;
                }
                stationList.clear();
                int isEmergency = taskDetailBean.getData() != null ? taskDetailBean.getData().getIsEmergency() : 0;
                if (taskDetailBean.success) {
                    if (taskDetailBean.getData() != null) {
                        name.setText(taskDetailBean.getData().getName());
                        title = taskDetailBean.getData().getName();
                        content.setText(taskDetailBean.getData().getContent());
                        text = taskDetailBean.getData().getContent();
                        // A value of 2 switches to the fixed type label and a plain score; any
                        // other value shows the event rule and a per-hour score.
                        if (isEmergency == 2) {
                            tv_type.setText("随手任务");
                            tv_point.setText(taskDetailBean.getData().getScore() + "分");
                        } else {
                            tv_type.setText(taskDetailBean.getData().getEventRule());
                            tv_point.setText(taskDetailBean.getData().getScore() + "分／小时");
                        }
                        tv_timeLong.setText(DateUtils.formateDate(taskDetailBean.getData().getEnrollEnd(), "yyyy年MM月dd日 HH:mm"));
                        addressMap = taskDetailBean.getData().getSchedules();
                        // Only the first schedule of each entry supplies the station name and the
                        // joined flag, so an entry with an empty list throws on get(0).
                        for (Map.Entry<String, List<SchedulesBean>> stringListEntry : addressMap.entrySet()) {
                            String endpoint = stringListEntry.getKey();
                            final String endpointName = stringListEntry.getValue().get(0).getStationName();
                            if (stringListEntry.getValue().get(0).isJoined()) {
                                alreadyJoin = true;
                            }
                            // Key and name are joined with "+", for example key "12" and name
                            // "East" give "12+East"; later code splits on the escaped "+" to read
                            // index 0 as the key and index 1 as the name.
                            stationList.add(endpoint + "+" + endpointName);
                        }
                        // The first station is selected by default; an empty schedules map makes
                        // get(0) throw.
                        occupation_tv.setText(stationList.get(0).split("\\+")[1]);
                        fillTime(stationList.get(0).split("\\+")[0]);
                        // The expand arrow appears only when there is more than one station to
                        // choose from.
                        if (stationList.size() > 1) {
                            icon_down.setVisibility(View.VISIBLE);
                        }
                        ll_station.removeAllViews();
                        for (int i = 0; i < stationList.size(); i++) {
                            View view = LayoutInflater.from(context).inflate(R.layout.item_task_station, null);
                            TextView station = view.findViewById(R.id.station);
                            station.setText(stationList.get(i).split("\\+")[1]);
                            // The row index is stored as a tag so the shared click lambda can find
                            // the matching stationList entry.
                            view.setTag(i);
                            view.setOnClickListener(v -> {
                                // Reset so fillTime recomputes availability from the newly chosen
                                // station's slots only.
                                canJoin = false;
                                int tag = (int) v.getTag();
                                occupation_tv.setText(stationList.get(tag).split("\\+")[1]);
                                fillTime(stationList.get(tag).split("\\+")[0]);
                            });
                            ll_station.addView(view);
                        }
                        // The line count is known only after layout, so it is checked just before
                        // drawing; the listener removes itself to run once, and returning false
                        // cancels that one drawing pass.
                        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                content.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (content.getLineCount() > 4) {
                                    textMore.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        });
                    }
                } else {
                    showError(taskDetailBean.code, taskDetailBean.msg);
                }
            }
        });
    }

    /**
     * Rebuilds the time rows for one station key, then sets the join button from the canJoin and
     * alreadyJoin flags; an unknown key leaves the list empty and only updates the button.
     */
    public void fillTime(String key) {
        ll_time.removeAllViews();
        List<SchedulesBean> allLine = addressMap.get(key);
        if (allLine != null) {
            for (int i = 0; i < allLine.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_task_time, null);
                String begin = DateUtils.formateDate(allLine.get(i).getBeginTime(), "MM月dd日 HH:mm");
                String end = DateUtils.formateDate(allLine.get(i).getEndTime(), "MM月dd日 HH:mm");
                ((TextView) view.findViewById(R.id.endtime)).setText(begin + "\n" + end);
                ((TextView) view.findViewById(R.id.endtime)).setTextColor(Color.parseColor("#333333"));
                CheckBox checkBox = ((CheckBox) view.findViewById(R.id.select));
                // Restores ticks for ids chosen earlier, so switching stations and back keeps the
                // selection visible.
                if (selectedList != null && selectedList.size() > 0) {
                    for (int j = 0; j < selectedList.size(); j++) {
                        if (allLine.get(i).getScheduleId() == selectedList.get(j)) {
                            checkBox.setChecked(true);
                        }
                    }
                }
                final int position = i;
                // Attached after setChecked, so restoring ticks above does not add the same id to
                // selectedList a second time.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        selectedList.add(allLine.get(position).getScheduleId());
                    } else {
                        // The id is boxed, so this removes the first equal value rather than an
                        // element at an index.
                        selectedList.remove(allLine.get(position).getScheduleId());
                    }
                });
                ((TextView) view.findViewById(R.id.state)).setTextColor(Color.parseColor("#333333"));
                // Joined slots show a label instead of a checkbox and mark the task as joined.
                if (allLine.get(i).isJoined() == true) {
                    ((TextView) view.findViewById(R.id.state)).setText("(已报名)");
                    checkBox.setVisibility(View.GONE);
                    alreadyJoin = true;
                } else {
                    // A slot is full when enrolled equals total, for example 5 of 5; it is greyed
                    // and loses its checkbox, while 3 of 5 shows "(3/5人)" and sets canJoin.
                    if (allLine.get(i).getEnrolled() == allLine.get(i).getTotal()) {
                        ((TextView) view.findViewById(R.id.endtime)).setTextColor(Color.parseColor("#999999"));
                        ((TextView) view.findViewById(R.id.state)).setTextColor(Color.parseColor("#E65F2E"));
                        ((TextView) view.findViewById(R.id.state)).setText("(已报满)");
                        checkBox.setVisibility(View.GONE);
                    } else {
                        canJoin = true;
                        String str = allLine.get(i).getEnrolled() + "/" + allLine.get(i).getTotal();
                        ((TextView) view.findViewById(R.id.state)).setText("(" + str + "人)");
                    }
                }
                ll_time.addView(view);
            }
        }
        // The button works only when some shown slot is open and nothing is joined; otherwise it
        // is dimmed to 0.3 alpha and disabled.
        if (canJoin == true && alreadyJoin == false) {
            next_btn.setAlpha(1f);
            next_btn.setEnabled(true);
        } else {
            next_btn.setAlpha(0.3f);
            next_btn.setEnabled(false);
        }
    }

    public void joinTask() {
        // With no ticked slot a message is shown and no request is sent.
        if (selectedList == null || selectedList.size() == 0) {
            showError(2, "请选择服务时间");
        } else {
            String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
            JSONObject object = new JSONObject();
            try {
                object.put("token", token);
                object.put("ApiVersion", BuildConfig.ApiVersion + "");
                // The body is JSON carrying the ticked schedule ids as an array, unlike the form
                // parameters used for the detail fetch.
                object.put("schedules", new JSONArray(selectedList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts the JSON text as the request body rather than a parameter map.
            OkHttpHelper.getInstance().post(API.joinTask(), object.toString(), new BaseCallback<String>() {
                public void onFailure(Request request, IOException e) {
                    showError(2, e.getMessage());
                }

                public void onSuccess(Response response, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "success" field throws, and the catch below only prints it, so
                        // no message is shown; optInt and optString fall back to 0 and an empty
                        // string.
                        boolean success = jsonObject.getBoolean("success");
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (success) {
                            // Clearing the selection before the refetch keeps fillTime from
                            // re-ticking slots that are now joined; alreadyJoin keeps the button
                            // disabled meanwhile.
                            selectedList.clear();
                            getTaskDetail(taskid);
                            alreadyJoin = true;
                            showError(3, "报名成功！");
                        } else {
                            showError(code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void initDialog(String str) {
        // Built with the question text, the cancel label, the confirm label and a false flag; the
        // listener is set right after show().
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, str, "取消", "报名参加", false);
        confirmDialog.show();
        confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            // The dialog is closed before the request starts, so it does not stay open while the
            // server answers.
            public void doConfirm() {
                confirmDialog.dismiss();
                joinTask();
            }

            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }
}
