/*
 * Shows a static rules page. onCreate reads the "flag" extra, binds the views, then initdata picks
 * a title and a set of paragraphs and adds one TextView per paragraph to the content container.
 * Flag "1" selects the ride-voucher rules; any other value selects the reporting notice. The back
 * image closes the screen.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class RuleActivity extends Activity implements View.OnClickListener {


	private Context context;
	private LinearLayout content;
	private TextView head;
	private ImageView back_img;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		context=this;
		flag=getIntent().getStringExtra("flag");
		findviewbyid();
		initdata();
	}

	private void findviewbyid() {
		content=(LinearLayout)findViewById(R.id.content);
		head=(TextView)findViewById(R.id.title);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
	}

	private void initdata() {
		String[] str = null;
		if(flag.equals("1")){
			head.setText("乘车券规则");
		// The final empty string still adds an empty TextView, which takes up its margins.
		str=new String[]{
				"1.\n每季度初，已审核通过的志愿者会收到来自各自所属站区的推送通知，提示志愿者在指定时间到指定车站领取该季度的乘车券。",
				"2.\n乘车券的发放数量为6张/月，即18张/季度，若志愿者审核通过不足一季度，则以审核通过的月份为准，可获得该月份及该月之后的乘车券。对于这类新审核通过的志愿者，站区将另行发送推送通知，通知领取乘车券的时间与地点。",
				"3.\n每位志愿者在同一季度内只能领取一次乘车券，乘车券不累计到下一季度。若超出领取时间，则未领取的乘车券变为过期乘车券，请志愿者注意领取乘车券的时间。",
				""
				};
		}else{
			head.setText("上报须知");
		str=new String[]{
				"1.\n当志愿者在北京地铁遇到突发状况、异常情况或其他不文明、不规范的行为时，可使用上报功能，上报的材料通过北京地铁志愿者管理中心审核通过后将会获得相应贡献值（详见贡献值规则）。",
				"2.\n上报时，志愿者可选择图片或视频中的一种，单次上传中，图片不得超过9张，视频不得超过10秒。",
				"3.\n请广大志愿者积极服务于身边的乘客，合理上报地铁上的不文明行为，感谢大家为北京地铁平安运行作出的努力贡献。",
				"4.\n历史上报事件已留存，相应的历史积分已导入至本系统，感谢您的贡献！"
				};
		}
		// All TextViews share one params object, with 30/20/30/10 dp margins converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(dip2px(this, 30), dip2px(this, 20), dip2px(this, 30), dip2px(this, 10));
		for (String s : str) {
			TextView tv = new TextView(this);
			tv.setText(s);
			tv.setTextColor(getResources().getColor(R.color.color_000000));
			tv.setLayoutParams(params);
			content.addView(tv);
			}
	}

	/**
	 * Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel. For
	 * example, 30 dp at density 1.5 gives 45.5, which becomes 45.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    /**
     * Does the same rounding with scaledDensity, so it follows the user's font-size setting. For
     * example, 14 sp at 2.0 gives 28.5, which becomes 28.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

}
