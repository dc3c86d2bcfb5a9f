/*
 * Lists every channel of every device and keeps the chosen one in selected. Choosing a channel or
 * turning the calendar page clears the day marks and asks the device which days of that month have
 * recordings. The answer arrives as a broadcast whose queryResult sets the marked days. The
 * calendar callback keeps year, month and day in step with the page shown, and two wheels give the
 * hour and minute. Confirming needs both a channel and a day; it then sends everything in one
 * broadcast and closes.
 */
package com.velleno.vantech.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.dvr.calendar.UpdateCalendarInterface;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.vantech.R;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.WheelView;
import com.velleno.vantech.view.viewinterface.OnWheelChangedListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 回放选择: 选设备通道 (附带 did / channel 时预先选中), 在日历上选一天 (有录像的日子带标记), 用滚轮选开始时间;
 * 确定后以广播 ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS 交给 PlayBackFragment
 */
public class AddSingleChannelByPlayBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Receivers match the action text, not the constant's name.
	 */
	private static final String RET_GET_PLAYBACK_TIME_SUCCESS = "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS";
	private ImageView mLeftBtn, mRightBtn;
	private TextView mTitle, mMonthText, mTimeText;
	private ListView mLv;
	private CalendarView calendarView;
	private WheelView wvHour, wvMinute;
	private final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
	private ChannelInfo selected;
	/**
	 * month is 1-based, so January is 1. day is 0 while no day has been chosen on the page shown.
	 */
	private int year, month, day;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_channel_by_playback);
	}

	@Override
	public void setUpView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		mLv = (ListView) findViewById(R.id.lv_playback_channel);
		mMonthText = (TextView) findViewById(R.id.tv_current_time);
		mTimeText = (TextView) findViewById(R.id.time_select_date);
		calendarView = (CalendarView) findViewById(R.id.calendarview);
		wvHour = (WheelView) findViewById(R.id.hour);
		wvMinute = (WheelView) findViewById(R.id.minute);
	}

	@Override
	public void setUpListeners() {
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(R.string.ple_select_channel);
		for (int id : new int[] { R.id.iv_previous_year, R.id.iv_previous_month, R.id.iv_next_month, R.id.iv_next_year, R.id.bt_next_play }) {
			findViewById(id).setOnClickListener(this);
		}
		// The optional did and channel extras preselect a row. Without them channel is -1, which
		// matches no channel index.
		String did = getIntent().getStringExtra("did");
		int channel = getIntent().getIntExtra("channel", -1);
		List<String> names = new ArrayList<String>();
		for (DeviceInfo info : FList.getInstance().list()) {
			for (int i = 0; i < info.getChannelSize(); i++) {
				ChannelInfo item = new ChannelInfo(info.getDid(), i, false, String.format("%s %d", getString(R.string.channel), i + 1),
						info.getNickName(), info.getChannelSize());
				channels.add(item);
				names.add(info.getNickName() + " - " + item.getName());
				// A null did never equals a device id, so nothing is preselected then.
				if (info.getDid().equals(did) && i == channel) {
					selected = item;
				}
			}
		}
		mLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// indexOf finds the preselected row. When no row matched, the call passes false, so
		// nothing is checked.
		mLv.setItemChecked(channels.indexOf(selected), selected != null);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = channels.get(position);
				// Old marks are cleared and redrawn first, so the previous channel's days don't
				// stay on screen while the new query is pending.
				calendarView.mRecordTimeInfo.nDayBits.clear();
				calendarView.updateCalendar();
				searchMonth();
			}
		});

		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added here, and setInitSelectedCalender below is
		// given month - 1.
		month = today.get(Calendar.MONTH) + 1;
		mMonthText.setText(String.format("%d/%d", year, month));
		calendarView.setUpdateCalendarInterface(new UpdateCalendarInterface() {
			@Override
			public void updateCalendar(int y, int m) {
				year = y;
				month = m;
				// Turning the page resets day, so a day picked on the previous page cannot be
				// confirmed.
				day = 0;
				calendarView.mRecordTimeInfo.nDayBits.clear();
				calendarView.updateCalendar();
				searchMonth();
			}

			@Override
			public void selectDay(int y, int m, int d, boolean bRecord) {
				day = d;
			}
		});
		calendarView.setInitSelectedCalender(year, month - 1, today.get(Calendar.DAY_OF_MONTH));

		OnWheelChangedListener timeListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both wheels share this listener, which reads both current items, so a change on
				// either wheel redraws the whole time.
				mTimeText.setText(PowerDateUtils.getDateStr(wvHour.getCurrentItem(), wvMinute.getCurrentItem()));
			}
		};
		int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_4);
		// The hour wheel runs 0 to 23 and the minute wheel 0 to 59. Being cyclic, 59 wraps back to
		// 0.
		int[] max = { 23, 59 };
		String[] labels = { getString(R.string.hour), getString(R.string.minute) };
		WheelView[] wheels = { wvHour, wvMinute };
		for (int i = 0; i < 2; i++) {
			wheels[i].setAdapter(new NumericWheelAdapter(0, max[i]));
			wheels[i].setCyclic(true);
			wheels[i].setLabel(labels[i]);
			wheels[i].TEXT_SIZE = textSize;
			wheels[i].addChangingListener(timeListener);
		}
		mTimeText.setText(PowerDateUtils.getDateStr(0, 0));
		// The receiver is registered before the first searchMonth, so that query's reply cannot be
		// missed. onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH"));
		searchMonth();
	}

	/** 查询所选通道在所显示月份的录像日 */
	private void searchMonth() {
		if (selected != null) {
			StringBuilder mask = new StringBuilder();
			for (int i = 0; i < selected.getChannelSize(); i++) {
				// The mask has one character per channel of the device, with '1' only at the
				// chosen index. Channel 2 of 4 gives "0010".
				mask.append(i == selected.getChannel() ? '1' : '0');
			}
			// Year and month are sent as text, with the 1-based month shown on screen, for example
			// "3" for March.
			DevicesManage.getInstance().getRecordinfoByMonth(selected.getDid(), mask.toString(), "all",
					String.valueOf(year), String.valueOf(month));
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String days = intent.getStringExtra("queryResult");
			// Replies for another device, or without queryResult, are ignored.
			if (selected == null || !selected.getDid().equals(intent.getStringExtra("DID")) || days == null) {
				return;
			}
			calendarView.mRecordTimeInfo.nDayBits.clear();
			for (int i = 0; i < days.length(); i++) {
				if (days.charAt(i) == '1') {
					// Character i stands for day i + 1, so "0110" marks days 2 and 3.
					calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
				}
			}
			// The marks are tagged with the year and month this screen is showing.
			calendarView.mRecordTimeInfo.nYear = year;
			calendarView.mRecordTimeInfo.nMonth = month;
			calendarView.updateCalendar();
		}
	};

	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped, which also stops a double tap on confirm from sending
		// two broadcasts.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_left_back:
				finish();
				break;
			case R.id.iv_previous_year:
				// Each paging method returns the label for the new page, which replaces the month
				// text.
				mMonthText.setText(calendarView.setPrevViewYearItem());
				break;
			case R.id.iv_previous_month:
				mMonthText.setText(calendarView.setPrevViewMonthItem());
				break;
			case R.id.iv_next_month:
				mMonthText.setText(calendarView.setNextViewMonthItem());
				break;
			case R.id.iv_next_year:
				mMonthText.setText(calendarView.setNextViewYearItem());
				break;
			case R.id.bt_next_play:
				if (selected == null) {
					ToastUtil.showToast(this, getString(R.string.ple_select_channel));
				} else if (day == 0) {
					ToastUtil.showToast(this, getString(R.string.plz_select_date));
				} else {
					Intent intent = new Intent(RET_GET_PLAYBACK_TIME_SUCCESS);
					intent.putExtra("singleInfo", selected);
					// Hour and minute are sent as strings while year, month and day are ints, so
					// the receiver must read each extra with the matching getter.
					intent.putExtra("hour", String.valueOf(wvHour.getCurrentItem()));
					intent.putExtra("minute", String.valueOf(wvMinute.getCurrentItem()));
					intent.putExtra("iMonthViewCurrentYear", year);
					intent.putExtra("iMonthViewCurrentMonth", month);
					intent.putExtra("iMonthViewCurrentDay", day);
					sendBroadcast(intent);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
