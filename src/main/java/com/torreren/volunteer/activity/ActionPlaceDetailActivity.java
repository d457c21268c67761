/*
 * Lets the user pick where an event happened inside a station and hands that choice back to the
 * caller. onCreate builds three label-to-id maps from station and line data (exits, transfers, and
 * carriages for each travel direction) and turns each map into a collapsible radio list; the
 * zhanTai and zhanTing rows are fixed single choices. Every selection writes the shared fields
 * placeDetail, position_id, position_type and direction, and the confirm button returns those four
 * as result extras. position_type is 0 for a carriage, 1 for an exit, 2 for zhanTing, 3 for
 * zhanTai and 4 for a transfer, and the incoming place and position_type preselect the matching
 * entry.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.UpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ActionPlaceDetailActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup exit, access, metroBox;
    private String placeDetail, direction;
    private int position_id, position_type;
    private CheckBox ck_exit, ck_access, ck_metroBox, zt, zTing;
    private ImageView exit_iv, access_iv, metroBox_iv;
    private RelativeLayout zhanTai, zhanTing, rl_access, rl_exit, rl_metroBox;
    /**
     * Label passed in by the caller; initData compares every label it builds against it to find
     * the entry to preselect.
     */
    private String place;
    /**
     * The button whose label equals place. When several labels match, the last one built by
     * initData so far wins.
     */
    private RadioButton rb;

    /**
     * The keys are display labels and the values become radio button ids; initData orders the
     * buttons by value, not by key.
     */
    private Map<String, Integer> mapExit = new TreeMap<>();
    private Map<String, Integer> mapTransfer = new TreeMap<>();
    private Map<String, Integer> mapCarriage = new TreeMap<>();

    /**
     * Two maps, one per travel direction. Their keys are station names that go into the carriage
     * labels, and their values are the direction strings returned on confirm.
     */
    private List<Map<String, String>> strList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionplacedetail);
        myFindViewById();
        String lineCode = getIntent().getStringExtra("lineCode");
        String stationId = getIntent().getStringExtra("stationCode");
        // Without extras, the selection defaults to type 1 (exit) with id 1.
        position_type = getIntent().getIntExtra("position_type", 1);
        position_id = getIntent().getIntExtra("position_id", 1);
        place = getIntent().getStringExtra("place");


        UpdateInfo.StationItem station = getStation(stationId);
        // If there is no station or no exit list, mapExit stays empty and the exit group gets no
        // buttons.
        if (station != null && station.exits != null)
            for (int i = 0; i < station.exits.size(); i++) {
                mapExit.put(station.exits.get(i).exit, station.exits.get(i).id);
            }
        if (station != null && station.transfers != null)
            for (int i = 0; i < station.transfers.size(); i++) {
                mapTransfer.put(station.transfers.get(i).name, station.transfers.get(i).id);
            }
        // With no transfers the whole transfer row is hidden, so it cannot be expanded.
        if (mapTransfer.size() < 1) {
            rl_access.setVisibility(View.GONE);
        }

        List<UpdateInfo.CarriageItem> carriageItems = getCarriageByLine(lineCode);
        strList = getLeftandRightSation(lineCode, stationId);
        if (carriageItems != null) {
            // Each non-empty station name gets one label per carriage. For example, carNumber "3"
            // and name "X" give "3-开往X方向" with the carriage's own id.
            Set<String> leftSet = strList.get(0).keySet();
            for (String s : leftSet) {
                if (!s.equals("")) {
                    for (int i = 0; i < carriageItems.size(); i++) {
                        mapCarriage.put(carriageItems.get(i).carNumber + "-开往" + s + "方向", carriageItems.get(i).id);
                    }
                }
            }
            // ids of the second direction are offset by 1000 to keep them distinct
            Set<String> rightSet = strList.get(1).keySet();
            for (String s : rightSet) {
                if (!s.equals("")) {
                    for (int i = 0; i < carriageItems.size(); i++) {
                        mapCarriage.put(carriageItems.get(i).carNumber + "-开往" + s + "方向", carriageItems.get(i).id + 1000);
                    }
                }
            }
        }

        // Buttons are built only after all three maps are filled. These calls are also what sets
        // rb when a label matches place.
        initData(exit, mapExit);
        initData(access, mapTransfer);
        initData(metroBox, mapCarriage);
        // Types 3 and 2 need no list entry: performClick runs the matching onClick branch, which
        // sets all four result fields.
        if (position_type == 3) {
            zhanTai.performClick();
        }
        if (position_type == 2) {
            zhanTing.performClick();
        }
        // Checking rb fires that group's change listener, which fills placeDetail, position_id and
        // direction, and performClick then expands the group. If no label matched place, rb stays
        // null, placeDetail stays null, and confirm asks for a choice.
        if (rb != null) {
            if (position_type == 0) {
                metroBox.check(rb.getId());
                rl_metroBox.performClick();
            }
            if (position_type == 1) {
                exit.check(rb.getId());
                rl_exit.performClick();
            }
            if (position_type == 4) {
                access.check(rb.getId());
                rl_access.performClick();
            }
        }

    }

    private void myFindViewById() {
        ImageView back = findViewById(R.id.back_img);
        TextView sure = findViewById(R.id.sure_btn);
        exit = findViewById(R.id.exit);
        access = findViewById(R.id.access);
        metroBox = findViewById(R.id.metrobox);
        ck_exit = findViewById(R.id.ck_exit);
        ck_access = findViewById(R.id.ck_access);
        ck_metroBox = findViewById(R.id.ck_metrobox);
        zt = findViewById(R.id.zt);
        zTing = findViewById(R.id.zting);
        exit_iv = findViewById(R.id.exit_iv);
        access_iv = findViewById(R.id.access_iv);
        metroBox_iv = findViewById(R.id.metrobox_iv);
        zhanTai = findViewById(R.id.zhantai);
        zhanTing = findViewById(R.id.zhanting);
        rl_access = findViewById(R.id.rl_access);
        rl_exit = findViewById(R.id.rl_exit);
        rl_metroBox = findViewById(R.id.rl_metrobox);
        zhanTai.setOnClickListener(this);
        zhanTing.setOnClickListener(this);
        rl_access.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        rl_metroBox.setOnClickListener(this);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        // Selecting an exit checks only the exit marker and clears direction. Rebuilding the other
        // two groups with fresh buttons removes any earlier check in them, so only one list shows
        // a selection.
        exit.setOnCheckedChangeListener((group, checkedId) -> {
            direction = "";
            ck_exit.setVisibility(View.VISIBLE);
            ck_exit.setChecked(true);
            ck_access.setChecked(false);
            ck_metroBox.setChecked(false);
            zt.setChecked(false);
            zTing.setChecked(false);
            RadioButton rb = ActionPlaceDetailActivity.this.findViewById(exit.getCheckedRadioButtonId());
            placeDetail = rb.getText().toString();

            // A label missing from the map keeps the previous position_id.
            Integer id = mapExit.get(placeDetail);
            if (id != null) {
                position_id = id;
            }
            position_type = 1;
            access.removeAllViews();
            metroBox.removeAllViews();
            initData(access, mapTransfer);
            initData(metroBox, mapCarriage);
        });
        access.setOnCheckedChangeListener((group, checkedId) -> {
            direction = "";
            ck_access.setVisibility(View.VISIBLE);
            ck_access.setChecked(true);
            ck_exit.setChecked(false);
            ck_metroBox.setChecked(false);
            zt.setChecked(false);
            zTing.setChecked(false);
            RadioButton rb = access.findViewById(access.getCheckedRadioButtonId());
            placeDetail = rb.getText().toString();
            Integer id = mapTransfer.get(placeDetail);
            if (id != null) {
                position_id = id;
            }
            position_type = 4;
            exit.removeAllViews();
            metroBox.removeAllViews();
            initData(exit, mapExit);
            initData(metroBox, mapCarriage);
        });
        // direction is not cleared here because it is derived from the chosen label below.
        metroBox.setOnCheckedChangeListener((group, checkedId) -> {
            ck_metroBox.setVisibility(View.VISIBLE);
            ck_metroBox.setChecked(true);
            ck_exit.setChecked(false);
            ck_access.setChecked(false);
            zt.setChecked(false);
            zTing.setChecked(false);
            exit.removeAllViews();
            access.removeAllViews();
            RadioButton rb = ActionPlaceDetailActivity.this.findViewById(metroBox.getCheckedRadioButtonId());
            placeDetail = rb.getText().toString();
            Integer id;
            if (mapCarriage != null) {
                id = mapCarriage.get(placeDetail);
                if (id != null) {
                    position_id = id;
                }
            }
            // Ids from the second direction were stored with 1000 added, so this restores the
            // carriage id: 1005 is returned as 5. The button itself keeps the offset id.
            if (position_id >= 1000) {
                position_id = position_id - 1000;
            }
            // Cuts the station name out of the label by skipping the dash plus the two characters
            // after it and dropping the two-character suffix. In "3-开往X方向" the dash sits at index
            // 1 and the length is 7, so substring(4, 5) gives "X".
            String vename = placeDetail.substring(placeDetail.indexOf("-") + 3, placeDetail.length() - 2);
            // The first direction map is preferred. If it has no non-empty value for the name, the
            // second map is used, and a name missing there leaves direction null.
            if (strList.get(0) != null && strList.get(0).get(vename) != null && !StringUtil.isEmpty(strList.get(0).get(vename))) {
                direction = strList.get(0).get(vename);
            } else {
                direction = strList.get(1).get(vename);
            }
            position_type = 0;
            initData(exit, mapExit);
            initData(access, mapTransfer);
        });
    }

    /**
     * Adds one radio button per map entry, sorted by ascending id, each followed by a 1-pixel
     * divider view. Each button's view id is the entry's value, which is why the change listeners
     * can map the checked id back to a label. Callers clear the group first on every rebuild after
     * onCreate.
     */
    private void initData(RadioGroup radioGroup, Map<String, Integer> listData) {
        // One LayoutParams object is shared by all buttons, and the same for all dividers; each
        // loop sets the same margins again.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup.LayoutParams viewParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        List<Map.Entry<String, Integer>> list = new ArrayList<>(listData.entrySet());
        Collections.sort(list, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
        for (Map.Entry<String, Integer> mapping : list) {
            RadioButton rb = new RadioButton(this);
            rb.setId(mapping.getValue());
            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.bg_radiobutton);
            if (drawable != null) {
                // Sizes the custom indicator to about 20dp square, because setCompoundDrawables
                // draws only drawables that have bounds.
                drawable.setBounds(1, 1, dip2px(this, 20), dip2px(this, 20));
            }
            // Removes the default radio circle so that only the custom drawable on the left shows.
            rb.setButtonDrawable(null);
            rb.setCompoundDrawables(drawable, null, null, null);
            rb.setPadding(dip2px(this, 15), dip2px(this, 9), 0, dip2px(this, 9));
            rb.setText(mapping.getKey());
            if (place != null) {
                if (place.equals(mapping.getKey())) {
                    ActionPlaceDetailActivity.this.rb = rb;
                }
            }
            rb.setTextColor(getResources().getColor(R.color.color_999999));
            rb.setTextSize(15);
            params.setMargins(dip2px(this, 48), 0, 0, 0);
            rb.setLayoutParams(params);
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.color_EEEEEE));
            viewParams.setMargins(dip2px(this, 48), 0, 0, 0);
            view.setLayoutParams(viewParams);

            radioGroup.addView(rb);
            radioGroup.addView(view);
        }
    }

    /**
     * Converts dp to whole pixels, rounding half up by adding 0.5 before truncation. For example,
     * 20dp gives 40 at density 2.0 and 30 at density 1.5.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_img) {
            finish();
        } else if (i == R.id.sure_btn) {
            // A null or empty label means nothing was chosen, so the error is shown and the screen
            // stays open.
            if (placeDetail == null || placeDetail.equals("")) {
                showError(1, "请选择发生地点");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("place", placeDetail);
            intent.putExtra("position_id", position_id);
            intent.putExtra("position_type", position_type);
            intent.putExtra("direction", direction);
            // These four extras are the whole result, and direction is empty for every type except
            // a carriage.
            setResult(RESULT_OK, intent);
            finish();
        } else if (i == R.id.zhantai) {
            // A fixed choice: position_id is always 1, and only the zt marker stays checked.
            direction = "";
            placeDetail = "站台";
            position_id = 1;
            position_type = 3;
            zt.setChecked(true);
            ck_access.setChecked(false);
            ck_exit.setChecked(false);
            ck_metroBox.setChecked(false);
            zTing.setChecked(false);
        } else if (i == R.id.zhanting) {
            // Same as above for zhanTing, with type 2 and only zTing checked.
            direction = "";
            placeDetail = "站厅";
            position_id = 1;
            position_type = 2;
            zt.setChecked(false);
            ck_access.setChecked(false);
            ck_exit.setChecked(false);
            ck_metroBox.setChecked(false);
            zTing.setChecked(true);
        } else if (i == R.id.rl_exit) {
            // The three list rows act as an accordion. Opening one hides the other two and points
            // their arrows down, while clicking the row of a list that is already open collapses
            // it.
            if (exit.getVisibility() == View.GONE) {
                access.setVisibility(View.GONE);
                metroBox.setVisibility(View.GONE);

                exit.setVisibility(View.VISIBLE);
                access_iv.setImageResource(R.drawable.arrowdown);
                metroBox_iv.setImageResource(R.drawable.arrowdown);
                exit_iv.setImageResource(R.drawable.arrowup);
            } else {
                exit.setVisibility(View.GONE);
                exit_iv.setImageResource(R.drawable.arrowdown);
            }
        } else if (i == R.id.rl_access) {
            if (access.getVisibility() == View.GONE) {
                access.setVisibility(View.VISIBLE);
                metroBox.setVisibility(View.GONE);
                exit.setVisibility(View.GONE);

                access_iv.setImageResource(R.drawable.arrowup);
                metroBox_iv.setImageResource(R.drawable.arrowdown);
                exit_iv.setImageResource(R.drawable.arrowdown);
            } else {
                access.setVisibility(View.GONE);
                access_iv.setImageResource(R.drawable.arrowdown);
            }
        } else if (i == R.id.rl_metrobox) {
            if (metroBox.getVisibility() == View.GONE) {

                access.setVisibility(View.GONE);
                metroBox.setVisibility(View.VISIBLE);
                exit.setVisibility(View.GONE);

                access_iv.setImageResource(R.drawable.arrowdown);
                metroBox_iv.setImageResource(R.drawable.arrowup);
                exit_iv.setImageResource(R.drawable.arrowdown);
            } else {
                metroBox.setVisibility(View.GONE);
                metroBox_iv.setImageResource(R.drawable.arrowdown);
            }
        }
    }
}
