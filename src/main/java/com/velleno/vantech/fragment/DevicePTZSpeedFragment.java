/*
 * Lets the user pick a pan/tilt sensitivity level from 1 to 10 and keeps it in the default
 * SharedPreferences under "ptz_speed". Ten rows each carry a check image, and at most one image is
 * visible at a time. initView restores the saved level (5 if none is stored) and marks it. Tapping
 * a row marks and saves that level, then closes the activity at once.
 */
package com.velleno.vantech.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.vantech.R;

/*
 * 云台设置\灵敏度设置
 */
public class DevicePTZSpeedFragment extends BaseFragment implements View.OnClickListener {

	private static final String RESUME_NEED_REBOOT = "need_reboot";
	private static final String RESUME_OK = "ok";
	private static final String RESUME_OTHER_ERROR = "other error";

	private static final int TIME_OUT = 0x00;
	private static final int SET_INFO_PREPARE = 0x01;

	private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;

	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
	/**
	 * Holds the ten check images in order, so level n maps to ivs[n - 1].
	 */
	private ImageView[] ivs;
	private SharedPreferences session;
	/**
	 * The level read from preferences in initView; clicks pass their level straight to resetIvs
	 * instead of using this field.
	 */
	private int curIndex = 0;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dev_ptz_speed, container, false);
		layout1 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_1);
		layout2 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_2);
		layout3 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_3);
		layout4 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_4);
		layout5 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_5);
		layout6 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_6);
		layout7 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_7);
		layout8 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_8);
		layout9 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_9);
		layout10 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_10);

		iv1 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_1_iv);
		iv2 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_2_iv);
		iv3 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_3_iv);
		iv4 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_4_iv);
		iv5 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_5_iv);
		iv6 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_6_iv);
		iv7 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_7_iv);
		iv8 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_8_iv);
		iv9 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_9_iv);
		iv10 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_10_iv);

		ivs = new ImageView[] { iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10 };
		
		// The stored level is loaded when the view is built, so it is shown before any listener is
		// attached in initData.
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		curIndex = session.getInt("ptz_speed", 5);
		resetIvs(curIndex);
		return v;
	}

	@Override
	protected void initData() {
		registerListener();
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to a fixed level from 1 to 10. The choice is written in resetIvs before
		// finish, so the value is already stored when the activity closes.
		switch (v.getId()) {
		case R.id.dev_set_ptz_speed_1:
			resetIvs(1);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_2:
			resetIvs(2);
			mActivity.finish();
			break;

		case R.id.dev_set_ptz_speed_3:
			resetIvs(3);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_4:
			resetIvs(4);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_5:
			resetIvs(5);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_6:
			resetIvs(6);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_7:
			resetIvs(7);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_8:
			resetIvs(8);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_9:
			resetIvs(9);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_10:
			resetIvs(10);
			mActivity.finish();
			break;
		}
	}

	/**
	 * Hides all ten images, then shows the one for index and commits index to preferences. Index
	 * is expected to be 1 to 10; zero or below leaves every image hidden and stores nothing. On
	 * start-up it writes back the value it just read.
	 */
	private void resetIvs(int index){
		for(int i = 0;i < ivs.length;i++){
			ivs[i].setVisibility(View.GONE);
		}
		if(index > 0){
			ivs[index - 1].setVisibility(View.VISIBLE);
			session.edit().putInt("ptz_speed", index).commit();
		}
	}

	/**
	 * All ten rows share this fragment's onClick, which tells them apart by view id.
	 */
	private void registerListener() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		layout10.setOnClickListener(this);
	}

}
