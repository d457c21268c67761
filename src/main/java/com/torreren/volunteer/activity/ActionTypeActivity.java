/*
 * Builds a three-level picker from rules cached in shared preferences and returns the chosen leaf
 * to the caller. onCreate keeps only type 1 rules whose id is not 101 or 102, groups them by
 * event_type2_id and then by event_type1_id into a RuleItemTree, and turns each level into views:
 * a heading, a clickable row with a checkbox and arrow, and a hidden RadioGroup of leaves. View
 * tags join these pieces, so onClick can go from a row to its group, checkbox and arrow, and from
 * a radio button back to its three tree nodes. onClick keeps at most one group open and one leaf
 * selected across all groups. Confirming puts the leaf's names and ids into the result intent.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.RuleItem;
import com.torreren.volunteer.bean.RuleItemTree;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ocrui.util.DimensionUtil;

import java.util.ArrayList;

public class ActionTypeActivity extends Activity implements View.OnClickListener {
    /**
     * The leaf chosen last; it stays null until a radio button is handled in onClick, and
     * confirming does nothing while it is null.
     */
    private RadioButton selectedRadio;
    /**
     * These three lists each get one entry per second-level row, in creation order, so onClick can
     * reset every other row's checkbox, group and arrow.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<RadioGroup> radioGroups = new ArrayList<>();
    private ArrayList<ImageView> arrows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiontype);
        //接受intent值
        Intent intent = getIntent();
        // When the extra is absent, -1 is used, and a leaf is pre-selected only if its rule id
        // equals this value.
        int id = intent.getIntExtra("code", -1);
        LinearLayout actionlist = findViewById(R.id.action_type_list);
        ImageView back_img = findViewById(R.id.back_img);
        TextView sure_btn = findViewById(R.id.sure_btn);
        back_img.setOnClickListener(this);
        sure_btn.setOnClickListener(this);


        //获取保存的updateInfo数据
        UpdateInfo updateInfo = (UpdateInfo) SharedPreferencesUtils.readObject(this, "updateInfos");
        //生成树结构
        RuleItemTree TreeCata = new RuleItemTree(0, 0, "");
        // A missing cache or rule list leaves the tree empty, so no rows are built.
        if (updateInfo != null && updateInfo.data != null && updateInfo.data.ruleList != null) {
            // Each new first-level and second-level node rescans the whole rule list, so the three
            // nested loops cost up to the cube of the list size.
            for (int i = 0; i < updateInfo.data.ruleList.size(); i++) {
                RuleItem rule = updateInfo.data.ruleList.get(i);
                //选择Type==1的添加
                if (rule.type == 1 && rule.id != 101 && rule.id != 102) {
                    //不是重复的id添加一级节点
                    if (!TreeCata.hasItem(rule.event_type2_id)) {
                        RuleItemTree classification = new RuleItemTree(0, rule.event_type2_id, rule.event_type2_name);
                        //遍历所有的二级节点
                        for (int j = 0; j < updateInfo.data.ruleList.size(); j++) {
                            RuleItem twoRule = updateInfo.data.ruleList.get(j);
                            // The same type and id filter is repeated here, so second-level nodes
                            // come only from rules the outer loop would also accept, limited to
                            // this classification.
                            if (twoRule.type == 1 && twoRule.id != 101 && twoRule.id != 102 && twoRule.event_type2_id == classification.id && !classification.hasItem(twoRule.event_type1_id)) {
                                RuleItemTree Dir = new RuleItemTree(classification.id, twoRule.event_type1_id, twoRule.event_type1_name);
                                //生成基层列表
                                for (int k = 0; k < updateInfo.data.ruleList.size(); k++) {
                                    RuleItem attribute = updateInfo.data.ruleList.get(k);
                                    if (attribute.id != 101 && attribute.id != 102
                                            && attribute.type == 1 && attribute.event_type2_id == classification.id
                                            && attribute.event_type1_id == Dir.id && !Dir.hasItem(attribute.id)) {
                                        // The leaf id is the rule id; it becomes the RadioButton
                                        // id and the returned "code".
                                        RuleItemTree attri = new RuleItemTree(Dir.id, attribute.id, attribute.event_name);
                                        Dir.child.add(attri);
                                    }
                                }
                                classification.child.add(Dir);
                            }
                        }
                        TreeCata.child.add(classification);
                    }
                }
            }
        }

        // The matching leaf is only recorded here and applied after every row exists, because
        // onClick walks radioGroups and checkBoxes to clear the other rows.
        RadioButton checkedRadio = null;

        //dp转换px
        Resources r = getResources();
        // Split line thickness is 5dp in px, truncated, then divided by 10. At density 3.0 that is
        // 15/10 = 1px. At density 1.5 it is 7/10 = 0px, which is raised to a 1px minimum.
        int listViewMarginTop = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics()) / 10);
        int textViewPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, r.getDisplayMetrics());
        int textViewMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        int textLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
        int textViewMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
        int imageViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
        int textViewMargin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
        int textViewRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
        int radioIndent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());

        // For each first-level node the list gets a heading, then for each of its children a row,
        // a divider and a hidden radio group, in that order.
        for (int i = 0; i < TreeCata.child.size(); i++) {
            RuleItemTree class1 = TreeCata.child.get(i);
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(textLeft, textLeft, 0, 0);
            textView.setLayoutParams(textViewParams);
            textView.setText(class1.name);
            textView.setTextColor(r.getColor(R.color.color_3789C2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            actionlist.addView(textView);
            for (int j = 0; j < class1.child.size(); j++) {
                RuleItemTree class2 = class1.child.get(j);
                RelativeLayout linearLayout = new RelativeLayout(this);
                linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                actionlist.addView(linearLayout);
                // The row is the tap target that opens or closes its group; tag6 is set on it
                // after the group is built.
                linearLayout.setOnClickListener(this);

                CheckBox checkBox = new CheckBox(this);
                RelativeLayout.LayoutParams checkBoxParms = new RelativeLayout.LayoutParams(textLeft, textLeft);
                checkBoxParms.addRule(RelativeLayout.CENTER_VERTICAL);
                checkBoxParms.setMargins(textLeft, 0, 0, 0);
                checkBox.setLayoutParams(checkBoxParms);
                // The checkbox ignores taps, so they reach the row; it only shows which row holds
                // the selection and is set from onClick.
                checkBox.setClickable(false);
                // The default box is removed and the background drawable shows the state, sized
                // 20dp by both its layout params and setWidth/setHeight.
                checkBox.setButtonDrawable(null);
                checkBox.setBackgroundResource(R.drawable.check_action_style);
                checkBox.setWidth(DimensionUtil.dpToPx(20));
                checkBox.setHeight(DimensionUtil.dpToPx(20));
                linearLayout.addView(checkBox);
                checkBoxes.add(checkBox);

                TextView textView1 = new TextView(this);
                LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The side margins leave room for the checkbox on the left and the arrow on the
                // right.
                textViewParams1.setMargins(textViewMargin2, 0, textViewRight, 0);
                textView1.setLayoutParams(textViewParams1);
                textView1.setPadding(textLeft, textViewMargin, 0, textViewMargin);
                textView1.setText(class2.name);
                textView1.setTextColor(r.getColor(R.color.color_333333));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                linearLayout.addView(textView1);

                ImageView arrow = new ImageView(this);
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth);
                arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowParams.setMargins(0, 0, textViewMarginRight, 0);
                arrow.setLayoutParams(arrowParams);
                arrow.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.arrowdown));
                linearLayout.addView(arrow);
                arrows.add(arrow);


                View splitLine = new View(this);
                LinearLayout.LayoutParams splitLineParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listViewMarginTop);
                splitLineParms.setMargins(textLeft, 0, 0, 0);
                splitLine.setLayoutParams(splitLineParms);
                splitLine.setBackgroundColor(r.getColor(R.color.color_EEEEEE));
                actionlist.addView(splitLine);


                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // These two parameter objects are shared by every button and divider in this
                // group.
                RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rbParams.setMargins(radioIndent, 0, 0, 0);
                RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1);
                lineParams.setMargins(radioIndent, 0, 0, 0);
                for (int k = 0; k < class2.child.size(); k++) {
                    RuleItemTree class3 = class2.child.get(k);
                    RadioButton radioButton = new RadioButton(this);
                    // Using the leaf id as the view id lets it be compared with the incoming code
                    // and gives RadioGroup a distinct id for each button.
                    radioButton.setId(class3.id);

                    // Each button gets its own drawable, and its bounds are set so
                    // setCompoundDrawables can draw it, starting at 1,1 and ending at 20dp.
                    Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.bg_radiobutton);
                    if (drawable != null) {
                        drawable.setBounds(1, 1, ActionPlaceDetailActivity.dip2px(this, 20), ActionPlaceDetailActivity.dip2px(this, 20));
                    }
                    radioButton.setButtonDrawable(null);
                    radioButton.setCompoundDrawables(drawable, null, null, null);
                    radioButton.setPadding(textViewMarginRight, textViewPadding, 0, textViewPadding);
                    radioButton.setText(class3.name);
                    radioButton.setTextColor(r.getColor(R.color.color_999999));
                    // The single-argument setTextSize uses sp, matching the 15sp of the row text.
                    radioButton.setTextSize(15);
                    radioButton.setLayoutParams(rbParams);
                    if (radioButton.getId() == id) {
                        checkedRadio = radioButton;
                    }
                    // These tags let onClick and the confirm step recover the first-, second- and
                    // third-level nodes and the owning group without any search.
                    radioButton.setTag(R.integer.tag1, class1);
                    radioButton.setTag(R.integer.tag2, class2);
                    radioButton.setTag(R.integer.tag3, class3);
                    radioButton.setTag(R.integer.tag7, radioGroup);
                    radioGroup.addView(radioButton);
                    radioButton.setOnClickListener(this);

                    // A divider follows each button, including the last one in the group.
                    View split = new View(this);
                    split.setBackgroundColor(r.getColor(R.color.color_EEEEEE));
                    split.setLayoutParams(lineParams);
                    radioGroup.addView(split);

                }
                // Every group starts collapsed until its row is tapped.
                radioGroup.setVisibility(View.GONE);
                actionlist.addView(radioGroup);

                radioGroup.setTag(R.integer.tag4, checkBox);
                radioGroup.setTag(R.integer.tag5, arrow);
                linearLayout.setTag(R.integer.tag6, radioGroup);
                radioGroups.add(radioGroup);

            }
        }
        // Passing the pre-selected button to onClick runs the radio branch, which marks its row's
        // checkbox and stores selectedRadio; the group stays collapsed because only rows carry
        // tag6.
        if (checkedRadio != null) {
            checkedRadio.setChecked(true);
            onClick(checkedRadio);
        }

    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag(R.integer.tag6);
        if (obj != null) {
            RadioGroup group = (RadioGroup) obj;
            ImageView img = (ImageView) group.getTag(R.integer.tag5);
            // Opening a group collapses all others and resets their arrows, so at most one group
            // is visible; tapping an open row just collapses it.
            if (group.getVisibility() == View.GONE) {
                for (int i = 0; i < radioGroups.size(); i++) {
                    RadioGroup group1 = radioGroups.get(i);
                    if (group != group1) {
                        group1.setVisibility(View.GONE);
                    }
                }
                group.setVisibility(View.VISIBLE);
                for (int i = 0; i < arrows.size(); i++) {
                    ImageView img1 = arrows.get(i);
                    if (img1 != img) {
                        img1.setImageResource(R.drawable.arrowdown);
                    }
                }
                img.setImageResource(R.drawable.arrowup);
            } else {
                group.setVisibility(View.GONE);
                img.setImageResource(R.drawable.arrowdown);
            }
        } else {
            obj = v.getTag(R.integer.tag1);
            if (obj != null) {
                RadioButton rb = (RadioButton) v;
                // A RadioGroup keeps only one button checked within itself, so the other groups
                // are cleared here to keep a single selection on the whole screen; tapping the
                // current choice again skips this.
                if (selectedRadio != rb) {
                    RadioGroup group = (RadioGroup) rb.getTag(R.integer.tag7);
                    for (int i = 0; i < radioGroups.size(); i++) {
                        RadioGroup group1 = radioGroups.get(i);
                        if (group1 != group) {
                            group1.clearCheck();
                        }
                    }
                    CheckBox checkBox = (CheckBox) group.getTag(R.integer.tag4);
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        CheckBox checkBox1 = checkBoxes.get(i);
                        if (checkBox1 != checkBox) {
                            checkBox1.setChecked(false);
                        }
                    }
                    checkBox.setChecked(true);
                    selectedRadio = rb;
                }
            }
        }
        int viewId = v.getId();
        if (viewId == R.id.back_img) {
            finish();
        } else if (viewId == R.id.sure_btn) {
            // Confirming with nothing selected leaves the screen open and sets no result.
            if (selectedRadio == null) {
                return;
            } else {
                RuleItemTree aclass1 = (RuleItemTree) selectedRadio.getTag(R.integer.tag1);
                RuleItemTree aclass2 = (RuleItemTree) selectedRadio.getTag(R.integer.tag2);
                RuleItemTree aclass3 = (RuleItemTree) selectedRadio.getTag(R.integer.tag3);
                String action = selectedRadio.getText().toString();
                int code = aclass3.id;
                String actionParent1 = aclass2.name;
                String actionParent2 = aclass1.name;
                int actionParentId = aclass1.id;
                // A leaf whose second-level name is null or empty cannot be confirmed; the screen
                // stays open.
                if (actionParent1 == null || actionParent1.equals("")) {
                    return;
                }
                // For example, a leaf under top level "A" with id 5 and second level "B" returns
                // event_type1_name "B", event_type2_name "A", event_type2_id 5 and its own rule id
                // as code.
                Intent intent = new Intent();
                intent.putExtra("action", action);
                intent.putExtra("code", code);
                intent.putExtra("event_type1_name", actionParent1);
                intent.putExtra("event_type2_name", actionParent2);
                intent.putExtra("event_type2_id", actionParentId);
                this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
