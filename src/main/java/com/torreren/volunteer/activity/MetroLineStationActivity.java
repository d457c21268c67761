/*
 * Lets the user pick a metro line and then one of its stations, either to save the choice on the
 * server or to hand it back to the caller. Line and station data come from an UpdateInfo cached in
 * shared preferences. When that cache has no station list, the data comes from the bundled
 * update.json, and the cache and its update times are rewritten. Clicking a line refills stations
 * for TheLineStationAdapter; clicking a station records stationCode and enables the confirm
 * button. The "flag" extra picks the confirm action: true posts to the change-station endpoint,
 * false returns lineCode and stationCode as the result.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.LineStation;
import com.torreren.volunteer.bean.Update;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.bean.User;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroLineStationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context context;
    private ImageView back_img;
    private TextView sure;
    private View lineContainer;
    private ListView lineLv;
    private ListView lineDetailLv;
    private List<UpdateInfo.StationItem> stations;
    private TheLineStationAdapter lineDetailAdapter;
    private ArrayAdapter<String> lineAdapter;
    private String lines_station;
    /**
     * Static, so the index of the last clicked line is shared by every instance of this activity;
     * onItemClick uses it to look up the chosen station.
     */
    private static int pos = 0;
    private List<String> lins;
    private String lineName;
    /**
     * The codes default to "0", are replaced by incoming extras, and are then updated by user
     * clicks.
     */
    private String lineCode = "0";
    private String stationCode = "0";
    private UpdateInfo info;
    private List<LineStation> lss;
    /**
     * Index of the highlighted station row, -1 for none; the adapter compares each position
     * against it.
     */
    private int mCurrentPos = -1; // 当前点击item的position
    private boolean flag = true;
    /**
     * Index of the line to select on open; it stays 0 when no line matches lineCode.
     */
    private int linepos = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_metro_linestation);
        this.context = this;
        this.findviewByID();
        //flag=true 直接更改，flag=false 回传所选线路车站
        if (this.getIntent().hasExtra("flag")) {
            this.flag = this.getIntent().getBooleanExtra("flag", true);
        }
        if (this.getIntent().hasExtra("lineCode")) {
            this.lineCode = this.getIntent().getStringExtra("lineCode");
        }
        if (this.getIntent().hasExtra("stationCode")) {
            this.stationCode = this.getIntent().getStringExtra("stationCode");
        }
        // initdata has to run after the extras are read, since it searches for lineCode, and
        // before init, which builds the line adapter from lins and preselects linepos.
        this.initdata();
        this.init();
    }

    private void findviewByID() {
        this.back_img = (ImageView) this.findViewById(R.id.back_img);
        this.back_img.setOnClickListener(this);
        this.sure = (TextView) this.findViewById(R.id.sure);
        // The confirm button starts disabled and is enabled only once a station is chosen in
        // onItemClick.
        this.sure.setEnabled(false);
        this.sure.setOnClickListener(this);
    }

    private void initdata() {
        this.lins = new ArrayList<>();
        this.stations = new ArrayList<>();
        //线路和车站列表缓存信息
        this.info = (UpdateInfo) SharedPreferencesUtils.readObject(this.context, "updateInfos");
        // The bundled file is used when there is no cache, no data or no station list, and the
        // rebuilt object is saved so later opens read the cache.
        if (this.info == null || this.info.data == null || this.info.data.stationList == null) {
            final UpdateInfo info1 = new Gson()
                    .fromJson(Utils.getjsonfromlocal(this.context, "update.json").toString(), UpdateInfo.class);
            this.info = new UpdateInfo();
            //线路车站
            if (info1.data.stationList != null && info1.data.stationList.size() > 0) {
                if (this.info.data == null) {
                    this.info.data = new Update();
                }
                if (this.info.data.stationList == null) {
                    this.info.data.stationList = new ArrayList<>();
                }
                this.info.data.stationList = info1.data.stationList;
                SharedPreferencesUtils.putValue(this.context, "update", "stationUpdateTime", info1.data.stationUpdateTime);
            }
            //规则
            if (info1.data.ruleList != null && info1.data.ruleList.size() > 0) {
                this.info.data.ruleList = info1.data.ruleList;
                SharedPreferencesUtils.putValue(this.context, "update", "ruleListUpdateTime", info1.data.ruleListUpdateTime);
            }
            if (info1.data.dicList != null && info1.data.dicList.size() > 0) {
                if (this.info.data.dicList == null) {
                    this.info.data.dicList = new ArrayList<>();
                }
                this.info.data.dicList = info1.data.dicList;
                SharedPreferencesUtils.putValue(this.context, "update", "dicUpdateTime", info1.data.dicUpdateTime);
            }
            SharedPreferencesUtils.saveObject(this.context, "updateInfos", this.info);
        }
        if (this.info != null) {
            // Line names go into lins in order, so line list position i matches stationList index
            // i; if several lines share lineCode, the last match becomes linepos.
            for (int i = 0; i < this.info.data.stationList.size(); i++) {
                if (this.info.data.stationList.get(i).lineCode.equals(this.lineCode)) {
                    this.linepos = i;
                }
                this.lins.add(this.info.data.stationList.get(i).lineName);
            }
        }
    }

    private void init() {
        this.lineContainer = this.findViewById(R.id.search_station_line_container);
        this.lineLv = (ListView) this.findViewById(R.id.search_station_linelist);
        this.lineLv.setItemsCanFocus(true);
        this.lineLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.lineAdapter = new ArrayAdapter<>(this, R.layout.activity_searchstation_line_item, this.lins);
        this.lineLv.setAdapter(this.lineAdapter);
        // Choosing a line clears the previous station highlight, disables confirm and refills
        // stations; a station carrying the remembered stationCode is clicked programmatically,
        // which highlights it again and re-enables confirm.
        this.lineLv.setOnItemClickListener((parent, view, pos, id) -> {
            if (this.info != null && this.info.data != null) {
                this.lineName = this.info.data.stationList.get(pos).lineName;
                this.lineCode = this.info.data.stationList.get(pos).lineCode;
                this.mCurrentPos = -1;//点击线路列表，置空车站列表上次选中车站
                this.sure.setEnabled(false);
                this.sure.setTextColor(this.getResources().getColor(R.color.color_999999));
                MetroLineStationActivity.pos = pos;
                this.stations.clear();
                for (int i = 0; i < this.info.data.stationList.get(pos).stationList.size(); i++) {
                    this.stations.add(this.info.data.stationList.get(pos).stationList.get(i));
                    //更改线路判断已选车站
                    if (this.info.data.stationList.get(pos).stationList.get(i).stationCode.equals(this.stationCode)) {
                        //实现标注
                        this.lineDetailLv.performItemClick(this.lineDetailLv.getChildAt(i), i, this.lineDetailLv.getItemIdAtPosition(i));
                    }
                }
                // The redraw after the loop shows the new stations together with any restored
                // highlight.
                this.lineDetailAdapter.notifyDataSetChanged();
            }
        });
        //车站列表
        this.lineDetailLv = (ListView) this.findViewById(R.id.TheLine_StationLv);
        this.lineDetailAdapter = new TheLineStationAdapter(this, this.stations);
        this.lineDetailLv.setAdapter(this.lineDetailAdapter);
        this.lineDetailLv.setVisibility(View.VISIBLE);
        //车站列表点击
        this.lineDetailLv.setOnItemClickListener(this);
        //设置所选线路车站
        this.lineLv.performItemClick(this.lineLv.getChildAt(this.linepos), this.linepos, this.lineLv.getItemIdAtPosition(this.linepos));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.sure:
                if (this.sure.isEnabled()) {
                    // With flag true the choice is saved on the server first; otherwise the codes
                    // go straight back to the caller with no request.
                    if (this.flag) {
                        this.changestation();
                    } else {
                        final Intent intent = new Intent();
                        intent.putExtra("lineCode", this.lineCode); // 将计算的值回传回去
                        intent.putExtra("stationCode", this.stationCode);
                        this.setResult(RESULT_OK, intent);
                        this.finish();
                    }
                } else {
                    // Shows a prompt to choose a station first.
                    this.showError(1, "请选择车站");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        this.mCurrentPos = position;
        //点击车站列表
        this.lineDetailAdapter.notifyDataSetChanged();
        // stations holds the same items as the station list of line pos, so position picks the
        // matching station code.
        this.stationCode = this.info.data.stationList.get(pos).stationList.get(position).stationCode;
        this.sure.setEnabled(true);
        this.sure.setTextColor(this.getResources().getColor(R.color.color_3789C2));
    }

    private void changestation() {
        // Without a network connection no request is made and the error prompt is shown.
        if (!this.getNetState()) {
            this.showError(1, "请检查网络");
            return;
        }
        final String token = SharedPreferencesUtils.getValue(this.context, "user", "token", "");

        final Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // Sends the token, the build's ApiVersion and the chosen line and station codes as form
        // fields.
        map.put("ApiVersion", BuildConfig.ApiVersion + "");
        map.put("line", this.lineCode);
        map.put("station", this.stationCode);

        OkHttpHelper.getInstance().post(API.ChangStation(), map, new BaseCallback<User>() {
            @Override
            public void onFailure(Request request, IOException e) {
                MetroLineStationActivity.this.showError(1, "修改失败");
            }

            @Override
            public void onSuccess(final Response response, final User stationResult) {
                // On success the new line, the station and the returned squadron_name are stored
                // in the "user" preferences, and the codes go back to the caller as in the
                // flag-false path.
                if (stationResult.success) {
                    MetroLineStationActivity.this.showError(1, "修改成功");
                    SharedPreferencesUtils.putValue(MetroLineStationActivity.this, "user", "line", MetroLineStationActivity.this.lineCode);
                    SharedPreferencesUtils.putValue(MetroLineStationActivity.this, "user", "station", MetroLineStationActivity.this.stationCode);
                    SharedPreferencesUtils.putValue(MetroLineStationActivity.this, "user", "squadron_name", stationResult.data.squadron_name);
                    final Intent intent = new Intent();
                    intent.putExtra("lineCode", MetroLineStationActivity.this.lineCode); // 将计算的值回传回去
                    intent.putExtra("stationCode", MetroLineStationActivity.this.stationCode);
                    MetroLineStationActivity.this.setResult(RESULT_OK, intent);
                    MetroLineStationActivity.this.finish();
                } else {
                    // A server-side failure shows the returned message and keeps the screen open
                    // for another try.
                    MetroLineStationActivity.this.showError(2, stationResult.msg);
                }
            }
        });
    }

    /**
     * 点击线路后，加载该线路车站列表
     */
    public class TheLineStationAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Refers to the activity's stations list, so the refills done by the line click show up
         * after notifyDataSetChanged.
         */
        private List<UpdateInfo.StationItem> list = null;

        public TheLineStationAdapter(final Context mContext, final List<UpdateInfo.StationItem> list2) {
            this.mContext = mContext;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list2;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(final int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_search_thelinestation_member, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row at mCurrentPos uses color_3789C2; every other row is reset to
            // color_666666, which matters because rows are recycled.
            if (position == MetroLineStationActivity.this.mCurrentPos) {
                holder.tvTitle.setTextColor(MetroLineStationActivity.this.getResources().getColor(R.color.color_3789C2));
            } else {
                holder.tvTitle.setTextColor(MetroLineStationActivity.this.getResources().getColor(R.color.color_666666));
            }
            holder.tvTitle.setText(this.list.get(position).name);
            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
        }
    }

}
