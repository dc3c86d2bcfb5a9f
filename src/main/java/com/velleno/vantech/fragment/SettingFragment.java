/*
 * Builds the settings screen. initView attaches one click listener to the back button and to five
 * entries. A click opens the main menu, the language dialog, the PTZ, help or about activity, or
 * the demo fragment, which appears in place of the entries. The language dialog lists three
 * locales with the current one marked, saves the chosen tag to the default shared preferences,
 * applies it and recreates the activity. When the screen is hidden, onHiddenChanged removes the
 * demo and shows the entries again.
 */
package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.AboutActivity;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HelpAssetsActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.adapter.LanguageListAdapter;
import com.velleno.vantech.model.LanguageModel;
import com.velleno.vantech.util.LanguageTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设置页 (菜单第 6 项): 语言, 云台速度, 帮助, 关于, 演示中心
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/** 语言列表, 与 LanguageTypeUtils 的三种语言一一对应 */
	private static final Locale[] LANGUAGES = { Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };
	/**
	 * Matched to LANGUAGES by index; showLanguageList pairs LANGUAGES[i] with LANGUAGE_TYPES[i],
	 * so both arrays must keep the same length and order.
	 */
	private static final LanguageTypeUtils.LanguageType[] LANGUAGE_TYPES = { LanguageTypeUtils.LanguageType.ENGLISH_K,
			LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE, LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE };

	/**
	 * Holds the setting entries; hidden while the demo is shown, and made visible again in
	 * onHiddenChanged.
	 */
	private View mEntries;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		mEntries = view.findViewById(R.id.ll_setting);
		ImageView leftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
		leftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		((TextView) view.findViewById(R.id.tv_top_title)).setText(R.string.setting);
		// Every id must exist in the layout; a missing one makes findViewById return null, and
		// setOnClickListener then throws.
		int[] ids = { R.id.iv_left_back, R.id.tv_setting_language, R.id.tv_setting_ptz, R.id.tv_setting_help, R.id.tv_setting_about, R.id.tv_setting_demo };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			((MainActivity) mActivity).toggleStatus();
			break;
		case R.id.tv_setting_language:
			showLanguageList();
			break;
		case R.id.tv_setting_ptz:
			startActivity(new Intent(mActivity, DeviceConfigActivity.class).putExtra("tag", "tag_ptz"));
			break;
		case R.id.tv_setting_help:
			startActivity(new Intent(mActivity, HelpAssetsActivity.class));
			break;
		case R.id.tv_setting_about:
			startActivity(new Intent(mActivity, AboutActivity.class));
			break;
		case R.id.tv_setting_demo:
			// replace swaps out whatever fragment is in fl_setting_demo, so repeated taps do not
			// stack demo fragments.
			mEntries.setVisibility(View.GONE);
			getChildFragmentManager().beginTransaction().replace(R.id.fl_setting_demo, new DemonstratFragment()).commit();
			break;
		}
	}

	private void showLanguageList() {
		// The current language type is used only to mark the matching row as checked.
		LanguageTypeUtils.LanguageType current = LanguageTypeUtils.initLanguageActivity(mActivity.getApplicationContext());
		List<LanguageModel> models = new ArrayList<LanguageModel>();
		for (int i = 0; i < LANGUAGES.length; i++) {
			// Each name is shown in its own language; for example, Locale.ENGLISH displays as
			// English. A row is checked when LANGUAGE_TYPES[i] equals current.
			models.add(new LanguageModel(LANGUAGES[i].getDisplayName(LANGUAGES[i]), LANGUAGE_TYPES[i] == current));
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.language)
				.setAdapter(new LanguageListAdapter(mActivity, models), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, so it indexes LANGUAGES directly; commit writes
						// synchronously, so the tag is stored before applyLanguage and recreate
						// run.
						PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
								.putString("language", LANGUAGES[which].toLanguageTag()).commit();
						LanguageTypeUtils.applyLanguage(mActivity);
						// recreate rebuilds the activity, so its views reload their strings in the
						// new language.
						mActivity.recreate();
					}
				}).show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 离开设置页时收起演示中心, 回来时显示设置项
		Fragment demo = getChildFragmentManager().findFragmentById(R.id.fl_setting_demo);
		// Only the hide case acts; when the screen is shown again the entries are already visible.
		if (hidden && demo != null) {
			getChildFragmentManager().beginTransaction().remove(demo).commit();
			mEntries.setVisibility(View.VISIBLE);
		}
	}
}
