/*
 * Builds a four-tab home screen whose tab contents are activities supplied by subclasses through
 * the four abstract getters, and switches tabs from a radio group by tag rather than through the
 * tab widget. onCreate adds the tabs in a fixed order, selects the first one, wires the radio
 * listener and starts a Wi-Fi-only Umeng update check. onResume reapplies the radio button icons,
 * picking the settings icon variant from a stored preference. The tab host and radio group live in
 * public static fields that each onCreate overwrites.
 */
package com.eldevik.library;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主页面<br>
 * 需要继承该Activity的子类：
 * <ol>
 * <li>实现父类：getStartActivity,getPlanActivity,getHistoryActivity,getSettingActivity方法</li>
 * </ol>
 */
public abstract class MainActivity extends TabActivity {
	/**
	 * Static, so it is shared by every instance and always points at the views of the most
	 * recently created activity.
	 */
	public static RadioGroup radioGroup;
	public static TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();

		// 开始页面
		Intent startIntent = new Intent().setClass(this, getStartActivity());
		// The same string serves as tag and indicator label, and the radio listener below selects
		// tabs by this tag, so the strings in both places must stay identical.
		TabSpec startSpec = tabHost.newTabSpec("\u5f00\u59cb").setIndicator("\u5f00\u59cb")
				.setContent(startIntent);
		tabHost.addTab(startSpec);

		Intent planIntent = new Intent().setClass(this, getPlanActivity());
		TabSpec planSpec = tabHost.newTabSpec("\u8ba1\u5212").setIndicator("\u8ba1\u5212")
				.setContent(planIntent);
		tabHost.addTab(planSpec);

		// 历史页面
		Intent historyIntent = new Intent().setClass(this, getHistoryActivity());
		TabSpec historySpec = tabHost.newTabSpec("\u5386\u53f2").setIndicator("\u5386\u53f2")
				.setContent(historyIntent);
		tabHost.addTab(historySpec);

		// 我的页面
		Intent setIntent = new Intent().setClass(this, getSettingActivity());
		TabSpec setSpec = tabHost.newTabSpec("\u6211").setIndicator("\u6211")
				.setContent(setIntent);
		tabHost.addTab(setSpec);

		// 设置第一个Tag页面为当前的页面
		tabHost.setCurrentTab(0);
		// findViewById returns null if the layout lacks main_tab_group, and the next line would
		// then throw a NullPointerException.
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching none of the four buttons leaves the current tab unchanged.
				if (checkedId == R.id.main_sport) {
					tabHost.setCurrentTabByTag("\u5f00\u59cb");
				} else if (checkedId == R.id.main_plan) {
					tabHost.setCurrentTabByTag("\u8ba1\u5212");
				} else if (checkedId == R.id.main_history) {
					tabHost.setCurrentTabByTag("\u5386\u53f2");
				} else if (checkedId == R.id.main_set) {
					tabHost.setCurrentTabByTag("\u6211");
				}
			}
		});

		// 友盟自动在线更新
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		// Because setUpdateOnlyWifi(true) is called first, this check is limited to Wi-Fi
		// connections.
		UmengUpdateAgent.update(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Icons are reapplied on every resume so they reflect the preference after the user
		// returns from another screen.
		RadioButton start = (RadioButton) findViewById(R.id.main_sport);
		RadioButton plan = (RadioButton) findViewById(R.id.main_plan);
		RadioButton history = (RadioButton) findViewById(R.id.main_history);
		RadioButton set = (RadioButton) findViewById(R.id.main_set);

		// Both branches set the same first three icons; only the settings button differs, getting
		// the _dot variant while hasUsedRestingHeartRate is false.
		if (PreferencesManager.hasUsedRestingHeartRate()) {
			start.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_0));
			plan.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_1));
			history.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_2));
			set.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_3));
		} else {
			start.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_0));
			plan.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_1));
			history.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_2));
			set.setButtonDrawable(getResources().getDrawable(R.drawable.main_checkbox_icon_menu_3_dot));
		}

	}

	/**
	 * Each getter returns the activity class launched inside its tab, and onCreate calls each one
	 * once, in the order start, plan, history, setting.
	 */
	protected abstract Class<?> getStartActivity();

	protected abstract Class<?> getPlanActivity();

	protected abstract Class<?> getHistoryActivity();

	protected abstract Class<?> getSettingActivity();

}
