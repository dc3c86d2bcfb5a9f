/*
 * Help menu screen: each tapped section row opens HelpInformation with a section index and a
 * title. initList fills helpList so that each index maps to its section's title string. The click
 * handler maps each row id to an index from 0 to 8, and start2Activity sends the index and the
 * matching title as extras. HelpInformation uses the same index to pick the page to load.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpAssetsActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RelativeLayout account, device, announce, icon, picture, playBack, live, video, system;
	private ImageView backBtn;
	private TextView mTitle;
	/**
	 * The order must match the indexes in onClick, because start2Activity uses the index both as
	 * the "position" extra and to look up the title here.
	 */
	private List<String> helpList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_assets);
		initViews();
		initDatas();
	}

	private void initDatas() {
		initList();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initList() {
		// Index order: 0 announce, 1 icon, 2 device, 3 live preview, 4 playback, 5 pictures, 6
		// video, 7 system settings, 8 account.
		String[] helpString = new String[] { getString(R.string.announce), getString(R.string.icon), getString(R.string.device_equipment), getString(R.string.real_preview), getString(R.string.playback), getString(R.string.image_manager), getString(R.string.video_manager), getString(R.string.system_setting), getString(R.string.login_manager) };
		Collections.addAll(helpList, helpString);
	}

	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mTitle.setText(R.string.help);
		backBtn.setOnClickListener(this);

		announce = (RelativeLayout) findViewById(R.id.announce);
		live = (RelativeLayout) findViewById(R.id.live);
		icon = (RelativeLayout) findViewById(R.id.icon);
		playBack = (RelativeLayout) findViewById(R.id.playBack);
		device = (RelativeLayout) findViewById(R.id.device);
		picture = (RelativeLayout) findViewById(R.id.picture);
		video = (RelativeLayout) findViewById(R.id.video);
		system = (RelativeLayout) findViewById(R.id.system);
		account = (RelativeLayout) findViewById(R.id.account);

		announce.setOnClickListener(this);
		live.setOnClickListener(this);
		icon.setOnClickListener(this);
		playBack.setOnClickListener(this);
		device.setOnClickListener(this);
		picture.setOnClickListener(this);
		video.setOnClickListener(this);
		system.setOnClickListener(this);
		account.setOnClickListener(this);
		live.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fast repeat taps are ignored, which keeps a double tap from opening two help pages.
		if (!DoubleClickAble.isFastDoubleClick()) {

			switch (v.getId()) {
			case R.id.announce:
				start2Activity(HelpInformation.class, 0);
				break;
			case R.id.icon:
				start2Activity(HelpInformation.class, 1);
				break;
			case R.id.device:
				start2Activity(HelpInformation.class, 2);
				break;
			case R.id.live:
				start2Activity(HelpInformation.class, 3);
				break;
			case R.id.playBack:
				start2Activity(HelpInformation.class, 4);
				break;
			case R.id.picture:
				start2Activity(HelpInformation.class, 5);
				break;
			case R.id.video:
				start2Activity(HelpInformation.class, 6);
				break;
			case R.id.system:
				start2Activity(HelpInformation.class, 7);
				break;
			case R.id.account:
				start2Activity(HelpInformation.class, 8);
				break;
			case R.id.iv_left_back:
				finish();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 opens nothing, and every other row is shifted down by one, so row 3 opens section
		// 2.
		if (position != 0) {// 其他
			start2Activity(HelpInformation.class, position - 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * The index must lie from 0 to 8; helpList.get throws for any other value.
	 */
	private void start2Activity(Class clazz, int position) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("position", position);
		intent.putExtra("positionTitle", helpList.get(position));
		startActivity(intent);
	}
}
