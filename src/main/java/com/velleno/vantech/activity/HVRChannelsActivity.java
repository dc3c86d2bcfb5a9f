/*
 * Shows a list of channel numbers and returns the one the user taps to the calling activity. The
 * "channelSize" extra sets how many rows are shown, and the "index" extra marks one row as the
 * current choice. Tapping a row sets the result to RESULT_OK with a one-based "channel" extra and
 * closes the screen; the back button closes it with no result set.
 */
package com.velleno.vantech.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.util.DoubleClickAble;

public class HVRChannelsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mLeftBtn, mRightBtn;
	private TextView mTitle;
	/**
	 * Number of channels as a decimal string from the "channelSize" extra; it must parse as an
	 * int, or Integer.parseInt throws while the list is built.
	 */
	String count = "";
	private ListView mLv;
	/**
	 * Zero-based row to mark as selected, from the "index" extra; the default is 0.
	 */
	private int index = 0;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hvr_channel);
	}

	@Override
	public void setUpView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);

		mLv = (ListView) findViewById(R.id.hvr_lv);
	}

	@Override
	public void setUpListeners() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mTitle.setText(getString(R.string.ple_select_channel));
		count = getIntent().getStringExtra("channelSize");
		index = getIntent().getIntExtra("index", 0);
		ChannelAdapter adapter = new ChannelAdapter(this, Integer.parseInt(count));
		mLv.setAdapter(adapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Rows are zero-based but channels are one-based, so tapping the third row
				// (position 2) returns channel 3.
				intent.putExtra("channel", position + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Fast repeat taps are ignored, so one tap closes the screen once.
		if (!DoubleClickAble.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.iv_left_back:
				finish();
				break;
			}
		}
	}

	/**
	 * Row count comes straight from size; rows hold no data of their own, and each shows its
	 * position plus one.
	 */
	class ChannelAdapter extends BaseAdapter {
		private Context mContext;
		private int size;
		private LayoutInflater inflater;

		public ChannelAdapter(Context context, int size) {
			this.mContext = context;
			this.size = size;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return size;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_listview_hvr_channel, null);
			TextView tvChannle = (TextView) view.findViewById(R.id.item_hvr_channel);
			ImageView ivSelect = (ImageView) view.findViewById(R.id.item_lv_sub_iv);
			// Only the row equal to index shows the tick, so index 1 marks the row labelled "2".
			if (index == position) {
				ivSelect.setVisibility(View.VISIBLE);
			}
			tvChannle.setText("" + (position + 1));
			return view;
		}
	}
}
