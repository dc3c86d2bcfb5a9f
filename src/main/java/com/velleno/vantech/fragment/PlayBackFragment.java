/*
 * Remote playback screen for recorded video on one device channel. A channel and day are picked
 * through a channel-picker activity, the pop-up calendar, an alarm push or a jump from live view,
 * and the month and day record lists are then requested from DevicesManage. The replies arrive as
 * broadcasts handled by receiver. A day reply fills remoteFileList and the timeline range, starts
 * playback, and registers both the Monitor view and this fragment as AV listeners, whose progress
 * callbacks move the rule views through msgHandler. Releasing a rule-view drag seeks the device.
 * Each path that switches channel calls stopPlayBack first when a device id is set, which
 * unregisters the listeners and resets all playback fields.
 */
package com.velleno.vantech.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.dvr.calendar.UpdateCalendarInterface;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.util.DateConvertUtils;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.AddSingleChannelActivity;
import com.velleno.vantech.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.model.RemoteFile;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.NetConnUtil;
import com.velleno.vantech.util.TimeUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.RuleView;
import com.velleno.vantech.view.WheelView;
import com.velleno.vantech.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 远程回放
 *
 */
public class PlayBackFragment extends BaseFragment implements View.OnClickListener,
		IAVListener {


	/**
	 * Set by the live button in onClick for other screens to read; goLiveviewDid and
	 * goLiveviewChannel are filled only when the current channel is already in the live-view list.
	 */
	public static boolean  goLiveview = false;
	public static String goLiveviewDid = null;
	public static int goLiveviewChannel = -1;
	private static final String TAG = "PlayBackFragment";
	private static final int INTENT_REQUEST_ADD_CHANNEL = 160;
	/**
	 * Separator placed between the device nickname and the channel name in mChannelName.
	 */
	private static final String PLAYBACK_LINK = " -> ";
	private ProgressBar progressBar;
	private LinearLayout bottomLayout;
	private ImageView mLeftBtn, mRightBtn, addMonitor, mImgPlay, mImgRecord;
	private TextView mTitle;
	private Monitor mSingleMonitor;
	private ChannelInfo channelInfo;
	private GestureDetector gestureDetector;
	private TextView mChannelName, mDataContent;
	/**
	 * Start of the first and end of the last recorded segment of the loaded day, in epoch millis.
	 * Both are 0 when no day list is loaded, and controlPlay checks this before restarting from
	 * the stopped state.
	 */
	private long startTimeByMills = 0;
	private long endTimeByMills = 0;
	/**
	 * Time shown at the middle of the rule view. It is set to the day's start when a list arrives
	 * and then to each reported playback position.
	 */
	private long middleTimeLong;
	private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
	/**
	 * Last progress value seen in updateMoreDataAVInfoDate. 0 means none yet, and a repeat of the
	 * same value is ignored.
	 */
	private int in_iMsec = 0;
	/**
	 * True from a rule-view seek request until the device answers RET_PLAYBACK_SEEK with "ok".
	 * While it is set, progress callbacks leave the timeline alone.
	 */
	private boolean isOpenSeek = false;
	private TextView mPlaybackTime;
	private RuleView mRuleView;
	private RelativeLayout headerLayout;
	private NetConnUtil netConn;

	/**
	 * Playback state machine driven by controlPlay: STOPPED goes to PLAYING through startPlayBack,
	 * PLAYING and PAUSED toggle through myPlaybackPause, and stopPlayBack returns to STOPPED.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private int mediaCurState = MEDIA_STATE_STOPPED;
	/**
	 * Channel index being played; stopPlayBack sets it to -1. selectChannel mirrors it and is
	 * passed to the channel-picker activities.
	 */
	private int ichannel = 0;
	private int selectChannel = -1;
	/**
	 * Date parts of the day being played, kept as decimal strings and parsed with Integer.valueOf
	 * in startPlayBack. myHour and myMinute give the start time within the day and are reset to
	 * "00" after each start.
	 */
	private String myYear;
	private String myMonth;
	private String myDay;
	private String myHour = "00";
	private String myMinute = "00";
	private TextView mlandPlaybackTime;
	private RuleView mlandRuleview;
	/**
	 * Broadcast action that carries a newly chosen channel and date; it is handled in receiver.
	 */
	private final String RET_GET_PLAYBACK_TIME_SUCCESS = "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS";
	/**
	 * Set while the fragment is paused. Record-list replies that arrive in that window are
	 * dropped.
	 */
	private boolean isPause = false;
	private LinearLayout mLlStop;
	private LinearLayout mLlPlay;
	private LinearLayout mLlCapture;
	private LinearLayout mLlRecord;
	private LinearLayout mLlSound;
	private boolean isRecording = false;
	/**
	 * Minimum gap in milliseconds between two accepted record-button presses, enforced by
	 * cheakRecordable.
	 */
	private final int recordTimeout = 3000;
	private long lastClickTime = 0;
	private boolean fullScreen = false;
	private LinearLayout llPlaybackTime;
	/**
	 * Screen width in portrait whatever the current orientation, because the landscape branch of
	 * initData takes heightPixels. It is used for the 4:3 monitor height.
	 */
	private int width;
	/**
	 * Marks that the next day-list reply comes from an alarm push, so playback starts at
	 * m_pushPlayBackData instead of the chosen hour and minute.
	 */
	private boolean isPushData = false;
	private DeviceInfo deviceInfo = null;
	/**
	 * Playback range strings in the form yyyyMMdd HH:mm:ss, passed to playbackStart.
	 */
	private String ppcsStartTime;
	private String ppcsEndTime;
	private MonitorInfo curSelectedMonitor;
	private String channel;
	private String did;
	private SlidingMenu mSlidingMenu;
	/**
	 * Alarm time in epoch millis, parsed from the pushed date parts in getPushData.
	 */
	private long m_pushPlayBackData;
	/**
	 * Negated sum of the zone and DST offsets, in millis. It is added to absolute progress seconds
	 * in updateMoreDataAVInfoDate.
	 */
	private int m_timezoneOffset;
	private static final String RECORD_QUREY_ALL = "all";
	/**
	 * Message codes. 130 and 120 each appear twice, but the playback codes go only to msgHandler
	 * and the calendar codes only to mHandler, so each handler sees only its own meaning; a new
	 * code must keep to that split.
	 */
	private static final int REMOTE_PLAYBACK_PREPARE = 100;
	private static final int REMOTE_PLAYBACK_START = 110;
	private static final int REMOTE_PLAYBACK_FINISHED = 120;
	private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 130;
	private static final int SEARCH_MONTH_START = 130;
	private static final int SEARCH_MONTH_FINISHED = 140;
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 150;
	private static final int UPTATE_TOP_TIME_TEXT = 120;
	/**
	 * Codes for optHandler, which hides or shows the monitor view when the fragment is hidden or
	 * shown.
	 */
	private static final int PLAYBACK_SHOW = 2000;
	private static final int PLAYBACK_HIDDEN = 1000;
	private Dialog progressDialog;

	/**
	 * Epoch millis of ppcsStartTime. It is the base for progress values under 1000, which are
	 * treated as seconds from the start.
	 */
	private long startTime = 0;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the screen on while the fragment is in use; onHiddenChanged clears the flag when
		// hidden and sets it again when shown.
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(R.layout.fragment_remote_play, container, false);
		mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
		mTitle = (TextView) view.findViewById(R.id.tv_top_title);
		progressBar = (ProgressBar) view.findViewById(R.id.window_progressbar);
		mSingleMonitor = (Monitor) view.findViewById(R.id.single_monitor);
		addMonitor = (ImageView) view.findViewById(R.id.iv_add_monitor);
		mImgPlay = (ImageView) view.findViewById(R.id.remote_playback_controlbar_play);
		mImgRecord = (ImageView) view.findViewById(R.id.remote_playback_controlbar_record);
		mPlaybackTime = (TextView) view.findViewById(R.id.tv_play_back_time);
		// Both time labels start at the current time until a day list loads.
		mPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		mRuleView = (RuleView) view.findViewById(R.id.remote_ruleview);
		bottomLayout = (LinearLayout) view.findViewById(R.id.base_toolbar_inner_layout);
		headerLayout = (RelativeLayout) view.findViewById(R.id.remote_header);
		mChannelName = (TextView) view.findViewById(R.id.tv_channel_name);
		mDataContent = (TextView) view.findViewById(R.id.tv_data_content);
		mlandRuleview = (RuleView) view.findViewById(R.id.land_remote_ruleview);
		mlandPlaybackTime = (TextView) view.findViewById(R.id.tv_land_playback_time);
		mlandPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		llPlaybackTime = (LinearLayout) view.findViewById(R.id.ll_play_back_time);
		mLlStop = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_stop);
		mLlPlay = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_play);
		mLlCapture = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_capture);
		mLlRecord = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_record);
		mLlSound = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_soundopen);
		mLlLive = (LinearLayout) view.findViewById(R.id.ll_remote_playback_controlbar_live);
		return view;
	}

	private AnimationDrawable recordAnimation;
	private LinearLayout mLlLive;

	@Override
	protected void initData() {
		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.remote_play);
		// Assumes the host is MainActivity; onClick and getRecordData cast mActivity the same way.
		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		// The receiver is registered here and unregistered in onDestroy, so every record and
		// playback reply reaches it while the fragment exists.
		regFilter();
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		addMonitor.setOnClickListener(this);
		mPlaybackTime.setOnClickListener(this);
		mLlStop.setOnClickListener(this);
		mLlPlay.setOnClickListener(this);
		mLlCapture.setOnClickListener(this);
		mLlRecord.setOnClickListener(this);
		mLlSound.setOnClickListener(this);
		mLlLive.setOnClickListener(this);
		mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
		mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
		netConn = new NetConnUtil(mActivity);
		gestureDetector = new GestureDetector(getActivity(), onGestureListener);
		// Gestures, and so the tap that toggles the timeline, are used only in full screen. Every
		// touch is still passed to the monitor view with zoom turned off first.
		mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (fullScreen) {
					gestureDetector.onTouchEvent(event);
				}
				mSingleMonitor.support_zoom = false;
				return mSingleMonitor.onTouchEvent(event);
			}
		});

		// Must run before any progress callback, because updateMoreDataAVInfoDate uses m_calendar
		// and m_timezoneOffset set here. It also seeds the calendar's year and month.
		initCurrentTime();// Initialize the current time attributes
		// The dialog is built once and shared by seeks, month searches and stopPlayBack, which all
		// dismiss it.
		if (progressDialog == null) {
			progressDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			progressDialog.setContentView(R.layout.dialog_layout);
			// 设定背景颜色
			progressDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			progressDialog.setCancelable(false);
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each rule view gets the screen length it will fill. In portrait the landscape view is
		// given heightPixels, and in landscape the roles swap, so either view is sized for its own
		// orientation.
		if (isScreenOriatationPortrait(mActivity)) {
			width = dm.widthPixels;
			mlandRuleview.mViewWidth = dm.heightPixels;
			mRuleView.mViewWidth = dm.widthPixels;
		} else {
			width = dm.heightPixels;
			mlandRuleview.mViewWidth = dm.widthPixels;
			mRuleView.mViewWidth = dm.heightPixels;
			// Starting in landscape goes straight to full screen and resizes the monitor, as
			// onConfigurationChanged does on rotation.
			landscapeScreen();
			msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
		}
	}

	/**
	 * Feedback from both rule views: while dragging only the labels follow, and on release the
	 * device is asked to seek to the chosen time.
	 */
	private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {
		@Override
		public void updatePlay(long time, boolean isScroll) {
			// During a scroll only the labels change; no device call is made until the drag ends.
			if (isScroll) {
				mPlaybackTime.setText(TimeUtils.long2String(time));
				mlandPlaybackTime.setText(TimeUtils.long2String(time));
			} else {
				// Seeks are ignored while paused, so the position reported on resume stays in step
				// with the device.
				if (mediaCurState != MEDIA_STATE_PAUSED) {
					isOpenSeek = true;//Start file switch
					// The next two progress callbacks are skipped so that stale positions sent
					// before the seek takes effect do not snap the timeline back.
					seekTimeCount = 2;//Skip the next two time updates after seeking
					String seekTime = TimeUtils.formatP6SToString(time);
					// Single-channel devices are sent an unpause with the string "false" before
					// the seek; multi-channel devices receive only the seek.
					if (deviceInfo.getChannelSize() == 1) {
						DevicesManage.getInstance().playbackPause(deviceInfo.getDid(), "false");
					}
					DevicesManage.getInstance().playbackSeek(did, seekTime);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					// Safety timeout: the dialog is dismissed after 5 seconds even if no progress
					// arrives to dismiss it in updateMoreDataAVInfoDate.
					msgHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, 5000);
				}
			}
		}
	};

	/**
	 * Listens for the device-library replies used here plus the channel-selection action. The five
	 * playback and audio actions that have empty cases still get delivered.
	 */
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
		filter.addAction("com.welteren.gcd10000.RET_AUDIOSTART");
		filter.addAction("com.welteren.gcd10000.RET_AUDIOSTOP");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
		filter.addAction(RET_GET_PLAYBACK_TIME_SUCCESS);
		mActivity.registerReceiver(receiver, filter);
	}

	/**
	 * UI-thread handler for playback events. Progress callbacks post here so that views are
	 * touched only on the main thread.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REMOTE_PLAYBACK_PREPARE:
					progressBar.setVisibility(View.VISIBLE);
					addMonitor.setVisibility(View.GONE);
					mDataContent.setVisibility(View.GONE);
					// Fallback in case no frame arrives: START is sent 5 seconds later to hide the
					// spinner. Frames also send START from updateMoreYUVFrame.
					msgHandler.sendEmptyMessageDelayed(REMOTE_PLAYBACK_START, 5 * 1000);
					break;
				case REMOTE_PLAYBACK_START:
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
					// Marks the monitor entry as playing, which cheakRecordable needs before it
					// allows recording.
					if (curSelectedMonitor != null) {
						curSelectedMonitor.setPlaying(true);
					}
					break;
				// Sent when a progress time equals endTimeByMills exactly; the dialog only
				// informs, and playback state is not changed.
				case REMOTE_PLAYBACK_FINISHED:
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.app_name)
							.setIcon(R.mipmap.ic_launcher)
							.setMessage(getText(R.string.tips_play_record_end))
							.setNegativeButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							})
							.show();
					break;
				// Moves whichever rule view is visible to middleTimeLong and redraws the recorded
				// segments of remoteFileList between the day's start and end.
				case REMOTE_PLAYBACK_BLUE_RECT_CHANGE:
					String currentTime = TimeUtils.long2String(middleTimeLong);
					if (!fullScreen) {
						mRuleView.setMiddleTime(currentTime, startTimeByMills, endTimeByMills, remoteFileList);
						mPlaybackTime.setText(currentTime);
					} else {
						mlandRuleview.setMiddleTime(currentTime, startTimeByMills, endTimeByMills, remoteFileList);
						mlandPlaybackTime.setText(currentTime);
					}
					break;
				// Resizes the monitor: it fills the screen in landscape (orientation value 2, the
				// landscape constant) and is 4:3 in portrait.
				case UPDATE_MONIOR_VIEW_PARAMS:
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSingleMonitor
							.getLayoutParams();
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					if (getResources().getConfiguration().orientation == 2) {
						params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					} else {
						// For example, width 1080 gives a height of 1080 * 3 / 4 = 810 pixels.
						params.height = width * 3 / 4;
					}
					mSingleMonitor.setLayoutParams(params);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * When checkConn returns 2 and MainActivity.allowMobNet is false, the user must confirm first.
	 * Confirming fetches the list and sets allowMobNet so later calls skip the dialog; cancel
	 * fetches nothing.
	 */
	private void getRecordData() {
		if (2 == netConn.checkConn() && !((MainActivity)mActivity).allowMobNet){
			new AlertDialog.Builder(mActivity)
					.setTitle(getString(R.string.dialog_net_check_title))
					.setMessage(getString(R.string.dialog_net_check_message))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getRecordDataNew();
							((MainActivity)mActivity).allowMobNet = true;
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.show();
		}else{
			getRecordDataNew();
		}
	}

	/**
	 * Shows the loading state and asks for the day's record list. The reply arrives as
	 * RET_GET_RECORDINFO_BY_DAY, and playback starts from there.
	 */
	private void getRecordDataNew(){
		msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
		if(!TextUtils.isEmpty(did)){
			DevicesManage.getInstance().getRecordInfoByDay(did,channel, RECORD_QUREY_ALL, myYear, myMonth, myDay);
		}
	}

	/**
	 * Swaps between portrait and landscape layouts and posts the monitor resize. The resize is
	 * posted rather than run directly, so the new layout is applied first.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/* Screen switching screen */
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitScreen();
		}
		msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
	}

	/**
	 * Hides the portrait timeline and bars, shows the landscape timeline, and closes the calendar
	 * pop-up, since that pop-up is tied to a portrait label.
	 */
	private void landscapeScreen() {
		MyApplication.showOrHideFullScreen(getActivity(),true);
		mRuleView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		mlandRuleview.setVisibility(View.VISIBLE);
		mlandPlaybackTime.setVisibility(View.VISIBLE);
		llPlaybackTime.setVisibility(View.GONE);
		if (window != null) {
			window.dismiss();
			window = null;
		}
		fullScreen = true;
	}

	private void portraitScreen() {
		MyApplication.showOrHideFullScreen(getActivity(),false);
		mRuleView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		mlandRuleview.setVisibility(View.GONE);
		mlandPlaybackTime.setVisibility(View.GONE);
		llPlaybackTime.setVisibility(View.VISIBLE);
		if (window != null) {
			window.dismiss();
			window = null;
		}
		fullScreen = false;
	}

	/**
	 * Handles every reply registered in regFilter on the main thread, the default for a receiver
	 * registered without a handler.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
							  android.content.Intent intent) {
			// Most replies report status in the "result" extra; only "ok" counts as success.
			String val = intent.getStringExtra("result");
			String action = intent.getAction();
			switch (action) {
				// Month reply: queryResult holds one character per day, and a "1" marks a day with
				// recordings.
				case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
					if (!isPause) {
						if ("ok".equals(val)) {
							String queryResult = intent.getStringExtra("queryResult");
							if (queryResult == null) {
								Log.e(TAG, "queryResult = null");
								return;
							}
							if (calendarView == null) {
								Log.e(TAG, "calendarView = null");
								return;
							}
							// Each character at index i maps to day i + 1. For example "0110" adds
							// days 2 and 3 to nDayBits, and the calendar highlights them.
							int nSize = queryResult.length();
							String AlreadyVideo = "1";
							for (int i = 0; i < nSize; i++) {
								String m_Day = queryResult.substring(i, i + 1);
								if (AlreadyVideo.equals(m_Day)) {
									calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
								}
							}
							calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
							calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
							calendarView.updateCalendar();
							// isFirst is set each time the pop-up opens, so only the first month
							// reply after that preselects myDay (month passed zero-based). Later
							// month changes do not move the selection.
							if (isFirst) {
								isFirst = false;
								calendarView.setInitSelectedCalender(iMonthViewCurrentYear, iMonthViewCurrentMonth - 1, Integer.valueOf(myDay));
							}
							// Ends the 10-second loading dialog started by SEARCH_MONTH_START.
							mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
						} else {
							ToastUtil.showToast(mActivity,
									getString(R.string.no_record_history));
						}
					}
					break;
				// Day reply: the records become RemoteFile segments in millis. The first start and
				// last end bound the timeline, and playback begins.
				case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":
					if (!isPause) {
						if ("ok".equals(val)) {
							@SuppressWarnings("unchecked")
							List<RecordListVO> list = (List<RecordListVO>) intent.getSerializableExtra("recordList");
							// Cleared before the empty check, so a day without records also
							// removes the old segments from the timeline.
							remoteFileList.clear();
							if (list == null || list.isEmpty()) {
								mDataContent.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								return;
							}
							for (RecordListVO vo : list) {
								remoteFileList
										.add(new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()),
												TimeUtils.formatP6SToMills(vo.getEnd_time())));
							}
							// The list is read in the order received: element 0 gives the start
							// and the last element gives ppcsEndTime. That end is used instead of
							// the 23:59:59 default in startPlayBack.
							ppcsStartTime = list.get(0).getStart_time();
							startTimeByMills = remoteFileList.get(0).getStartT();
							middleTimeLong = startTimeByMills;
							ppcsEndTime = list.get(list.size() - 1).getEnd_time();
							endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
							// For a push, playback starts only if the alarm time lies strictly
							// inside a segment. A time equal to a segment's start or end counts as
							// missing.
							if (isPushData) {
								isPushData = false;
								boolean isContainData = false;
								for (RemoteFile remoteFile : remoteFileList) {
									if (remoteFile.getStartT() < m_pushPlayBackData && remoteFile.getEndT() > m_pushPlayBackData) {
										isContainData = true;
										break;
									}
								}
								if (isContainData) {
									startPlayBackByPush();
									msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
								} else {
									mDataContent.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
								}
							} else {
								// Normal selection: start at myHour:myMinute of the chosen day,
								// then draw the timeline at the day start.
								startPlayBack();
								msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
							}
						} else {
							mDataContent.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
						}
					}
					break;
				// Only failure acts here. Success just hides the "no data" text, and the spinner
				// waits for a frame or the 5-second fallback.
				case "com.welteren.gcd10000.RET_PLAYBACK_START":// Start playback
					if ("ok".equals(val)) {
						mDataContent.setVisibility(View.GONE);
					} else {
						mDataContent.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						ToastUtil.showToast(mActivity,
								getString(R.string.ple_select_date));
					}
					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_CLOSE":

					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_PAUSE":

					break;
				case "com.welteren.gcd10000.RET_AUDIOSTART":

					break;
				case "com.welteren.gcd10000.RET_AUDIOSTOP":

					break;
				// Clearing isOpenSeek lets progress callbacks move the timeline again; a failed
				// seek leaves them blocked until the next successful seek.
				case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
					if ("ok".equals(val)) {
						isOpenSeek = false;
					}
					break;
				// A new channel and date were picked elsewhere. Any running playback is stopped
				// first, so its listeners are removed before the device id is replaced.
				case "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS":
					if (did != null) stopPlayBack();
					channelInfo = (ChannelInfo) intent.getExtras().get("singleInfo");
					myHour = intent.getStringExtra("hour");
					myMinute = intent.getStringExtra("minute");
					iMonthViewCurrentYear = intent.getIntExtra("iMonthViewCurrentYear", 0);
					iMonthViewCurrentMonth = intent.getIntExtra("iMonthViewCurrentMonth", 0);
					iMonthViewCurrentDay = intent.getIntExtra("iMonthViewCurrentDay", 0);
					did = channelInfo.getDid();
					ichannel = channelInfo.getChannel();
					selectChannel = channelInfo.getChannel();
					deviceInfo = FList.getInstance().getDeviceInfoById(did);
					// Builds the per-channel 0/1 mask for the day query from the device's channel
					// count.
					channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
					String nickName = deviceInfo.getNickName();
					mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
					// Zeroed so controlPlay cannot restart with the old day's range before the new
					// list arrives.
					startTimeByMills = endTimeByMills = 0;
					curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, nickName, 1);
					myYear = String.valueOf(iMonthViewCurrentYear);
					myMonth = String.valueOf(iMonthViewCurrentMonth);
					myDay = String.valueOf(iMonthViewCurrentDay);
					getRecordData();
					break;
				default:
					break;
			}

		};
	};

	/**
	 * Hides or shows the monitor view as the fragment's visibility changes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler optHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case PLAYBACK_HIDDEN:
					if (mSingleMonitor != null) {
						mSingleMonitor.setVisibility(View.GONE);
					}
					break;
				case PLAYBACK_SHOW:
					// The monitor is shown again only when MainActivity.mLastPosition is 3.
					if (((MainActivity) mActivity).mLastPosition == 3) {
						mSingleMonitor.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Full-screen gestures; only the tap-up behaviour is changed.
	 */
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Toggles the landscape timeline and time label together, so a single tap clears the
			// picture and the next brings them back.
			int visib = (mlandRuleview.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
			mlandPlaybackTime.setVisibility(visib);
			mlandRuleview.setVisibility(visib);
			return super.onSingleTapUp(e);
		}

	};

	/**
	 * All clicks, including those in the calendar pop-up wired by setCalendarUpListeners, come
	 * here. Fast repeat clicks are dropped by the DoubleClickAble check.
	 */
	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_left_back:
				if (mSlidingMenu.isSecondaryMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showSecondaryMenu();
				}
				break;
			case R.id.iv_right_back:
				Intent intent = new Intent(mActivity,
						AddSingleChannelByPlayBackActivity.class);
				intent.putExtra("channel", selectChannel);
				intent.putExtra("did", did);
				startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
				break;
			// "Play" in the calendar pop-up: load the selected day for the current channel,
			// starting at the time set on the wheels.
			case R.id.bt_next_play:
				if (TextUtils.isEmpty(did) || channelInfo == null) {
					return;
				} else if (iMonthViewCurrentDay != 0 && calendarView.mRecordTimeInfo.nDayBits.contains(iMonthViewCurrentDay)) {
					stopPlayBack();
					did = channelInfo.getDid();
					ichannel = channelInfo.getChannel();
					selectChannel = channelInfo.getChannel();
					deviceInfo = FList.getInstance().getDeviceInfoById(did);
					channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
					String nickName = deviceInfo.getNickName();
					mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
					startTimeByMills = endTimeByMills = 0;
					myYear = String.valueOf(iMonthViewCurrentYear);
					myMonth = String.valueOf(iMonthViewCurrentMonth);
					myDay = String.valueOf(iMonthViewCurrentDay);
					getRecordData();
					// Splits selectTime at its first colon into hour and minute. The day reply is
					// delivered through the receiver on the main thread after this handler
					// returns, so these values are in place when startPlayBack reads them.
					myHour = selectTime.substring(0, selectTime.indexOf(":")) + "";
					myMinute = selectTime.substring(selectTime.indexOf(":") + 1) + "";
					if (window != null) {
						window.dismiss();
						window = null;
					}
					// Listeners are attached again after a new day is loaded.
					mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
					mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
				} else {
					ToastUtil.showToast(mActivity, getString(R.string.plz_select_date));
				}
				break;
			// Calendar navigation moves the view by a year or month and posts the new title.
			// Record data for the new month is requested through updateCalendarInterface.
			case R.id.iv_previous_year:
				currentTime = calendarView.setPrevViewYearItem();
				mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.iv_previous_month:
				currentTime = calendarView.setPrevViewMonthItem();
				mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.iv_next_month:
				currentTime = calendarView.setNextViewMonthItem();
				mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.iv_next_year:
				currentTime = calendarView.setNextViewYearItem();
				mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			// Asks again for record days of the month shown.
			case R.id.remote_playback_title_button_refresh:// Refresh
				if (!TextUtils.isEmpty(did)) {
					searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
				}
				break;
			case R.id.bt_to_select:
				Intent todata = new Intent(mActivity, AddSingleChannelActivity.class);
				todata.putExtra("channel", selectChannel);
				todata.putExtra("did", did);
				startActivityForResult(todata, INTENT_REQUEST_ADD_CHANNEL);
				break;
			case R.id.iv_add_monitor:
				Intent dataintent = new Intent(mActivity, AddSingleChannelByPlayBackActivity.class);
				dataintent.putExtra("channel", selectChannel);
				dataintent.putExtra("did", did);
				startActivityForResult(dataintent, INTENT_REQUEST_ADD_CHANNEL);
				break;
			// Opens the date pop-up only in portrait and only when a channel has been chosen, then
			// reloads the month's record days.
			case R.id.tv_play_back_time:
				if (channelInfo == null) {
					ToastUtil.showToast(mActivity, getText(R.string.ple_select_channel)
							.toString());
					return;
				}
				if (!TextUtils.isEmpty(did) && isScreenOriatationPortrait(mActivity)) {
					showPopCalendar();
					repeatLoadData(channelInfo);
				}

				break;
			case R.id.ll_remote_playback_controlbar_stop:
				stopPlayBack();
				break;
			case R.id.ll_remote_playback_controlbar_play:
				controlPlay();
				break;
			case R.id.ll_remote_playback_controlbar_capture:
				if(!TextUtils.isEmpty(did)){
					// Capture and record need a decoded frame; m_yuvDatas stays null until the
					// monitor has received one.
					if (mSingleMonitor.m_yuvDatas != null) {
						screenShots(mActivity, did, ichannel, Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), deviceInfo.getNickName());
					}
				}
				break;
			case R.id.ll_remote_playback_controlbar_record:
				if(!TextUtils.isEmpty(did)){
					if (mSingleMonitor.m_yuvDatas != null) {
						recordControl(isRecording);
					}
				}
				break;
			case R.id.ll_remote_playback_controlbar_soundopen:
				controlSound();
				break;
			// Switches to live view for the same channel. If the channel is not already in the
			// live list, the list is replaced by this single channel.
			case R.id.ll_remote_playback_controlbar_live:
				if (!TextUtils.isEmpty(did)){
					goLiveview = true;
					boolean isContain = false;
					if (FList.getInstance().getLiveViewsSize() > 0) {
						List<ChannelInfo> liveViewLists = FList.getInstance()
								.getLiveViewLists();
						for (ChannelInfo channelInfo : liveViewLists) {
							if (channelInfo.getDid().equals(did)&& channelInfo.getChannel() == ichannel) {
								isContain = true;
								goLiveviewDid = did;
								goLiveviewChannel = ichannel;
								break;
							}
						}
					}
					if (!isContain) {
						FList.getInstance().clearLiveViews();
						String  childName = String.format("%s %d",getString(R.string.channel),ichannel+1);
						FList.getInstance().addLiveViewData(new ChannelInfo(did, ichannel, false, childName, deviceInfo.getNickName(), 1));
						FList.setDeviceMenegment(true);
					}
					// The menu fragment found by the tag "MENU" performs the switch; if it is
					// absent, only the list and flags change.
					MenuFragment menuFragment = (MenuFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag("MENU");
					if (menuFragment != null) {
						menuFragment.jump2PlayItem();
					}
				}
				break;
		}
	}

	/**
	 * Allows recording only when the monitor is playing and at least recordTimeout ms have passed
	 * since the last accepted press. Rejected presses do not move lastClickTime.
	 */
	private boolean cheakRecordable() {
		boolean isRecord = false;
		long currentClickTime = System.currentTimeMillis();
		long timeInterval = currentClickTime - lastClickTime;
		// For example, a press 1500 ms after the last accepted one is refused, while one at 3000
		// ms or later is checked for playing state. A zero or negative gap, such as after a clock
		// change, is also let through.
		if (timeInterval > 0 && timeInterval < recordTimeout) {
			isRecord = false;
		} else {
			lastClickTime = currentClickTime;
			if (curSelectedMonitor!=null&&curSelectedMonitor.isPlaying()) {
				isRecord = true;
			}
		}
		return isRecord;

	}

	/**
	 * The parameter is the field's current value passed from onClick: true stops the recording and
	 * false starts one.
	 */
	private void recordControl(boolean isRecording) {
		if (cheakRecordable()) {
			if (isRecording) {// stop record now
				DevicesManage.getInstance().stopRecord(
						curSelectedMonitor.getDid());
				curSelectedMonitor.setRecording(false);
				this.isRecording = false;
			} else {// start record now
				this.isRecording = true;
				curSelectedMonitor.setRecording(true);
				String recordFileName = MediaManager.recordPrepareProtocol(
						curSelectedMonitor.getDid(),
						curSelectedMonitor.getChannel(),
						curSelectedMonitor.getNickName());
				DevicesManage.getInstance().startRecord(
						curSelectedMonitor.getDid(),
						curSelectedMonitor.getChannel(), recordFileName);
				// A still frame is saved next to the recording, named after the last path segment
				// of the record file name.
				screenShotsByVideo(
						mActivity,
						curSelectedMonitor.getDid(),
						curSelectedMonitor.getChannel(),
						Monitor.convertBitmap(mSingleMonitor.m_yuvDatas,
								mSingleMonitor.m_width, mSingleMonitor.m_height),
						recordFileName.substring(recordFileName.lastIndexOf("/") + 1));
			}
			// Button image and both rule views follow the new recording state.
			recordImgChange(this.isRecording);
			mRuleView.isRecording = this.isRecording;
			mlandRuleview.isRecording = this.isRecording;
		}
	}

	/**
	 * Switches the record button between its animated and idle images and shows a toast each time.
	 */
	private void recordImgChange(boolean isRecording) {
		if (isRecording) {
			mImgRecord.setImageResource(R.drawable.fg_video_recode);
			recordAnimation = (AnimationDrawable) mImgRecord
					.getDrawable();
			recordAnimation.start();
			ToastUtil.showToast(getActivity(),
					getString(R.string.record_ing));
			mLlRecord.setSelected(true);
		} else {
			// Stopping the animation only when it is running lets this run safely from
			// stopPlayBack when recording never started the animation.
			if (recordAnimation != null && recordAnimation.isRunning()) {
				recordAnimation.stop();
			}
			mImgRecord.setImageResource(R.drawable.liveview_recording);
			ToastUtil.showToast(mActivity,
					getString(R.string.record_cancel));
			mLlRecord.setSelected(false);

		}

	}

	private boolean isOpenSound = false;

	/**
	 * Acts only while playing. Passing true to playAudioClose turns sound off and false turns it
	 * on, and isOpenSound is flipped to match.
	 */
	private void controlSound() {
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did,
						String.valueOf(ichannel), true);
				mLlSound.setSelected(false);
			} else {
				DevicesManage.getInstance().playAudioClose(did,
						String.valueOf(ichannel), false);
				mLlSound.setSelected(true);
			}
			isOpenSound = !isOpenSound;
		}
	}

	/**
	 * Play button: pauses or resumes through myPlaybackPause with sound following, or restarts
	 * playback from the stopped state.
	 */
	private void controlPlay() {
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			DevicesManage.getInstance().myPlaybackPause(did, true);
			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did,
						String.valueOf(ichannel), true);
			}
			mediaCurState = MEDIA_STATE_PAUSED;
			mImgPlay.setSelected(false);

		} else if (mediaCurState == MEDIA_STATE_STOPPED) {
			// After a stop the day bounds are zero, so the button does nothing until a day list is
			// loaded again.
			if (startTimeByMills != 0 && endTimeByMills != 0) {
				msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
				startPlayBack();
			}
		} else if (mediaCurState == MEDIA_STATE_PAUSED) {
			DevicesManage.getInstance().myPlaybackPause(did, false);
			mediaCurState = MEDIA_STATE_PLAYING;
			mImgPlay.setSelected(true);
			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did,
						String.valueOf(ichannel), false);
			}
		}
	}

	/**
	 * Opens playback on the device for the loaded day, from myHour:myMinute to ppcsEndTime, and
	 * registers the monitor for frames and this fragment for progress.
	 */
	private void startPlayBack() {
		if (!TextUtils.isEmpty(did)) {
			mSingleMonitor.setDID(did);
			// For example, month "3", day "7", hour "9" and minute "5" become yyyy0307 09:05:00
			// after the four-digit year.
			ppcsStartTime = String.format("%04d%02d%02d %02d:%02d:00", Integer.valueOf(myYear), Integer.valueOf(myMonth),
					Integer.valueOf(myDay), Integer.valueOf(myHour), Integer.valueOf(myMinute));
			// Reset so that a later restart through controlPlay begins at the day's midnight
			// unless a new time is picked.
			myHour = "00";
			myMinute = "00";
			// ppcsEndTime normally comes from the day list; the 23:59:59 end of the day is used
			// only when it is empty.
			if (TextUtils.isEmpty(ppcsEndTime)) {
				ppcsEndTime = String.format("%04d%02d%02d 23:59:59", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
			}
			mSingleMonitor.setMchannel(ichannel);
			// The monitor gets frames for ichannel, while this fragment is registered under the
			// fixed channel value 10000. stopPlayBack removes both with the same values.
			DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
			DevicesManage.getInstance().regAVListener(did, 10000, this);
			DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel);
			mediaCurState = MEDIA_STATE_PLAYING;
			mImgPlay.setSelected(true);
			// Base time for relative progress values in updateMoreDataAVInfoDate.
			startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
		}
	}

	/**
	 * Ends a running recording, closes playback and listeners, saves a last frame, and resets
	 * every playback field. It does nothing further once did is null.
	 */
	private void stopPlayBack() {
		// Stopping a recording clears curSelectedMonitor, so record controls stay off until a new
		// channel is loaded.
		if (isRecording && curSelectedMonitor != null) {
			DevicesManage.getInstance().stopRecord(
					curSelectedMonitor.getDid());
			ToastUtil.showToast(getActivity(),
					getText(R.string.record_cancel).toString());
			isRecording = false;
			curSelectedMonitor = null;
			mRuleView.isRecording = isRecording;
			mlandRuleview.isRecording = isRecording;
			recordImgChange(isRecording);
		}
		if (!TextUtils.isEmpty(did)) {
			DevicesManage.getInstance().playbackClose(did, ichannel);
			DevicesManage.getInstance().unregAVListener(did, ichannel, mSingleMonitor);
			DevicesManage.getInstance().unregAVListener(did, 10000, this);

			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
				isOpenSound = false;
			}
			// A last frame is saved through LiveViewFragment before clearDraw wipes the monitor.
			if (mSingleMonitor.m_yuvDatas != null) {
				LiveViewFragment.screenShotsByDevice(getActivity(),
						mSingleMonitor.getDID(),
						mSingleMonitor.getMchannel(),
						Monitor.convertBitmap(mSingleMonitor.m_yuvDatas,
								mSingleMonitor.m_width, mSingleMonitor.m_height),
						deviceInfo.getNickName());
			}
			if (progressDialog.isShowing()) {
			   progressDialog.dismiss();
		    }
			in_iMsec = 0;
			mediaCurState = MEDIA_STATE_STOPPED;
			selectChannel = -1;
			mChannelName.setText("");
			remoteFileList.clear();
			mSingleMonitor.clearDraw();
			addMonitor.setVisibility(View.VISIBLE);
			mDataContent.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			mImgPlay.setSelected(false);
			// Sends an unpause with the old id before did is cleared.
			DevicesManage.getInstance().myPlaybackPause(did, false);
			mLlSound.setSelected(false);
			String currentTime = TimeUtils.long2String(System.currentTimeMillis());
			mRuleView.setMiddleTime(currentTime, 0, 0, null);
			mPlaybackTime.setText(currentTime);
			mlandRuleview.setMiddleTime(currentTime, 0, 0, null);
			mlandPlaybackTime.setText(currentTime);
			seekTimeCount = 0;
			// Zeroing the bounds and clearing did makes controlPlay and later stopPlayBack calls
			// do nothing until a new channel is chosen.
			middleTimeLong = startTimeByMills = endTimeByMills = 0L;
			selectChannel = ichannel = -1;
			did = null;
            mSingleMonitor.setZoomOut();
		}
	}

	@Override
	public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

	}

	@Override
	public void updateMoreYUVFrame(String did, int channel, byte[] Frame,
								   int Width, int iHeight, int advalue, String fw) {
		// Any frame for the played channel hides the spinner.
		if (did.equals(this.did) && ichannel == channel) {
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
		}
	}

	private int seekTimeCount = 0;

	/**
	 * Progress callback: turns the device time into epoch millis, moves the timeline, and reports
	 * the end when the last segment's end is reached.
	 */
	@Override
	public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec,
										 byte cPositionId) {
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			// Only new values are handled, and only while playing and while neither rule view is
			// being dragged and no seek is pending.
			if (this.in_iMsec == 0 || this.in_iMsec != in_iMsec) {
				if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek) {
					this.in_iMsec = in_iMsec;
					// Values under 1000 count as seconds from the start, so 5 gives startTime +
					// 5000 ms. Larger values count as epoch seconds shifted by m_timezoneOffset;
					// in a zone eight hours ahead, 28,800,000 ms is subtracted.
					if (in_iMsec < 1000) {
						m_calendar.setTimeInMillis(in_iMsec*1000L+startTime);
					} else {
						m_calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
					}

					// Uses up the two skips set by a seek. The dialog is dismissed only on the
					// first real position after that.
					if (seekTimeCount > 0) {
						seekTimeCount--;
					} else {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						middleTimeLong = m_calendar.getTimeInMillis();
						msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
						// Needs an exact millisecond match, so a last position that falls past or
						// short of endTimeByMills shows no end dialog.
						if (middleTimeLong == endTimeByMills) {
							msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channel, byte[] Frame,
									 int length, int frmNo, int Width, int iHeight, int timestamp,
									 int advalue) {

	}

	@Override
	public void updateAVInfo(String did, int channel, int iType, int iNo,
							 String strInfo) {
	}

	/**
	 * State of the calendar pop-up. window is null whenever it is closed, which landscapeScreen
	 * and portraitScreen rely on.
	 */
	private PopupWindow window;
	private String currentTime;
	private String selectTime;
	private TextView time_select_date;
	public CalendarView calendarView;
	private TextView currentTimeText;
	private int iMonthViewCurrentYear;
	private int iMonthViewCurrentMonth;
	private int hour, minute;
	private boolean isFirst = true;

	/**
	 * Builds the calendar and time-wheel pop-up at the bottom of the screen, anchored to the
	 * portrait time label.
	 */
	private void showPopCalendar() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_remote_playback,
				null);
		initCalendarView(view);
		window = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		// 设置SelectPicPopupWindow弹出窗体的背景
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);

		// 添加pop窗口关闭事件
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				window = null;
			}
		});

		// Lets the next month reply preselect the day.
		isFirst = true;
	}

	/**
	 * Day picked in the calendar; 0 means none, which bt_next_play refuses.
	 */
	private int iMonthViewCurrentDay = 0;

	/**
	 * Binds the pop-up's title and calendar and resets the time wheels to 00:00.
	 */
	public void initCalendarView(View view) {

		currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
		calendarView = (CalendarView) view.findViewById(R.id.calendarview);

		initCurrentTitle();
		setCalendarUpListeners(view);
		hour = 0;
		minute = 0;
		initTimePickerData(view);
	}

	public void setCalendarUpListeners(View rootView) {
		rootView.findViewById(R.id.iv_previous_year).setOnClickListener(this);
		rootView.findViewById(R.id.iv_previous_month).setOnClickListener(this);
		rootView.findViewById(R.id.iv_next_month).setOnClickListener(this);
		rootView.findViewById(R.id.iv_next_year).setOnClickListener(this);
		rootView.findViewById(R.id.bt_next_play).setOnClickListener(this);
		calendarView.setUpdateCalendarInterface(updateCalendarInterface);
	}

	/**
	 * Changing month clears the marked days and requests the new month; picking a day only records
	 * it.
	 */
	private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
		@Override
		public void updateCalendar(int year, int month) {
			iMonthViewCurrentYear = year;
			iMonthViewCurrentMonth = month;
			iMonthViewCurrentDay = 0;
			calendarView.mRecordTimeInfo.nDayBits.clear();
			calendarView.updateCalendar();

			// Search the record data of the current month
			if (!TextUtils.isEmpty(did)) {
				searchRecordMonth(iMonthViewCurrentYear,
						iMonthViewCurrentMonth);
			}
		}

		@Override
		public void selectDay(int year, int month, int day, boolean bRecord) {
			iMonthViewCurrentDay = day;
		}
	};

	/**
	 * Opens the pop-up on the current month: old marks or another month are cleared, the day
	 * selection is dropped, and the month's record days are requested.
	 */
	private void repeatLoadData(ChannelInfo singleInfo) {
		Calendar m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		int curYear = m_calendar.get(Calendar.YEAR);
		int curMonth = m_calendar.get(Calendar.MONTH) + 1;
		// Resets when days are marked or when the calendar shows another month, so marks from an
		// earlier channel or month are not kept.
		if (calendarView.mRecordTimeInfo.nDayBits.size() > 0
				|| calendarView.getCurrentYear() != curYear || calendarView.getCurrentMonth() != curMonth) {
			iMonthViewCurrentMonth = curMonth;
			iMonthViewCurrentYear = curYear;
			iMonthViewCurrentDay = 0;
			calendarView.mRecordTimeInfo.nDayBits.clear();
			calendarView.updateCalendar();
		}
		iMonthViewCurrentDay = 0;
		DeviceInfo queryDeviceInfo = FList.getInstance()
				.getDeviceInfoById(singleInfo.getDid());
		String nickName = queryDeviceInfo.getNickName();
		mChannelName.setText(nickName + PLAYBACK_LINK + singleInfo.getName());
		searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
	}

	// Search the record data of the given month
	private void searchRecordMonth(int myYear, int myMonth) {
		mHandler.sendEmptyMessage(SEARCH_MONTH_START);
		if (TextUtils.isEmpty(channel)) {
			channel = RECORD_QUREY_ALL;
		}
		DevicesManage.getInstance().getRecordinfoByMonth(did, channel, RECORD_QUREY_ALL, String.valueOf(myYear), String.valueOf(myMonth));

	}

	/**
	 * Builds one character per device channel, with "1" only at the chosen index. For example
	 * channel 2 of 4 gives "0010"; an index outside the range gives all zeros, and a count of 0
	 * gives "".
	 */
	private static String makeNeedQueryChannel(int channel, int totalChannelCount) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < totalChannelCount; i++) {
			if (i == channel) {
				stringBuffer.append("1");
			} else {
				stringBuffer.append("0");
			}
		}
		return stringBuffer.toString();
	}

	private Calendar m_calendar;
	private int m_pushHour, m_pushMinute, m_pushSec;

	/** 初始化当前年月及时区偏移 */
	private void initCurrentTime() {
		m_calendar = Calendar.getInstance();
		// For a zone eight hours ahead with no DST this is -28,800,000 ms.
		m_timezoneOffset = -(m_calendar.get(Calendar.DST_OFFSET) + m_calendar
				.get(Calendar.ZONE_OFFSET));
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		iMonthViewCurrentYear = m_calendar.get(Calendar.YEAR);
		iMonthViewCurrentMonth = m_calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Title of the pop-up as year/month, with the month 1-based.
	 */
	private void initCurrentTitle() {
		currentTime = String.format("%d/%d", iMonthViewCurrentYear,
				iMonthViewCurrentMonth);
		currentTimeText.setText(currentTime);
	}

	/**
	 * Hour (0-23) and minute (0-59) wheels, both cyclic. Each change rewrites selectTime, which
	 * bt_next_play splits at the colon.
	 */
	private void initTimePickerData(View view) {
		time_select_date = (TextView) view.findViewById(R.id.time_select_date);
		selectTime = PowerDateUtils.getDateStr(hour, minute);
		time_select_date.setText(selectTime);
		// hour
		WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
		wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hour.setCyclic(true);
		wv_hour.setLabel(getString(R.string.hour));
		wv_hour.setCurrentItem(hour);

		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hour = newValue;
				selectTime = PowerDateUtils.getDateStr(hour, minute);
				time_select_date.setText(selectTime);
			}
		};
		wv_hour.addChangingListener(wheelListener_hour);

		// minute
		WheelView wv_minute = (WheelView) view.findViewById(R.id.minute);
		wv_minute.setVisibility(View.VISIBLE);
		wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
		wv_minute.setCyclic(true);
		wv_minute.setLabel(getString(R.string.minute));
		wv_minute.setCurrentItem(minute);

		OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minute = newValue;
				selectTime = PowerDateUtils.getDateStr(hour, minute);
				time_select_date.setText(selectTime);
			}
		};
		wv_minute.addChangingListener(wheelListener_minute);

		int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_4);
		wv_hour.TEXT_SIZE = textSize;
		wv_minute.TEXT_SIZE = textSize;
	}

	/**
	 * UI-thread handler for the calendar title and the month-search dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPTATE_TOP_TIME_TEXT:
					currentTimeText.setText(currentTime);
					break;
				// The dialog is reopened and its 10-second timeout restarted, so repeated searches
				// do not close it early.
				case SEARCH_MONTH_START:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog.show();
					mHandler.removeMessages(SEARCH_MONTH_FINISHED);
					mHandler.sendEmptyMessageDelayed(SEARCH_MONTH_FINISHED, 10000);
					break;
				case SEARCH_MONTH_FINISHED:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Reads the current configuration, so it reflects a rotation once the configuration has
	 * updated.
	 */
	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Resumes replies and handles any pending alarm push or live-view jump. Each flag is cleared
	 * so it is handled once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		if (AlarmFragment.isPush) {
			getPushData(AlarmFragment.did,AlarmFragment.channel, AlarmFragment.year, AlarmFragment.month, AlarmFragment.day,
					AlarmFragment.hour, AlarmFragment.minute, AlarmFragment.sec);
			AlarmFragment.isPush = false;
		}

		if(LiveViewFragment.goPlayback){
			LiveViewFragment.goPlayback = false;
			getLiveJumpData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	/**
	 * Hidden: stop playback and release keep-screen-on. Shown: handle pending jumps, then show the
	 * monitor again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			optHandler.sendEmptyMessage(PLAYBACK_HIDDEN);
			stopPlayBack();
			// setFlags with value 0 and the keep-on mask clears only that flag.
			mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (AlarmFragment.isPush) {
				AlarmFragment.isPush = false;
				getPushData(AlarmFragment.did, AlarmFragment.channel,
						AlarmFragment.year, AlarmFragment.month, AlarmFragment.day,
						AlarmFragment.hour, AlarmFragment.minute, AlarmFragment.sec);
			}
			if(LiveViewFragment.goPlayback){
				LiveViewFragment.goPlayback = false;
				getLiveJumpData();
			}
			optHandler.sendEmptyMessage(PLAYBACK_SHOW);
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Stops playback and unregisters the receiver; an unregister failure is only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayBack();
		// progressDialog is set to null only when it was showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(receiver != null) {
			try {
				if(mActivity!= null) {
					mActivity.unregisterReceiver(receiver);
				}
			}catch (Exception e){
				Log.e(TAG, e.getMessage().toString());
			}
		}

	}

	/**
	 * Saves a snapshot only when external storage is mounted, with a toast for each outcome.
	 */
	private static final void screenShots(Context context, String did, int position, Bitmap bmp,String nickName) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
		} else {
			if(MediaManager.saveScreenShot(context,did,position,bmp,nickName)) {
				ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
			}else{
				ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
			}
		}
	}

	/**
	 * Like screenShots but keyed to a recording's file name; it toasts only on failure.
	 */
	private static final void screenShotsByVideo(Context context, String did, int position, Bitmap bmp,String fileNames) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
		} else {
			if(!MediaManager.saveScreenShotByVideo(context,did,position,bmp,fileNames)) {
				ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
			}
		}
	}

	/**
	 * Loads the day of an alarm push and marks it, so the day reply starts playback at the alarm's
	 * second.
	 */
	private void getPushData(String m_did, int m_channel, int year, int month, int day, int hour, int minite, int sec) {
		if (did != null) {
			stopPlayBack();
		}
		isPushData = true;
		String m_pishdata = String.format("%04d%02d%02d %02d:%02d:%02d", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day),
				Integer.valueOf(hour), Integer.valueOf(minite), Integer.valueOf(sec));
		m_pushPlayBackData = TimeUtils.formatP6SToMills(m_pishdata);
		m_pushHour = hour;
		m_pushMinute = minite;
		m_pushSec = sec;
		did = m_did;
		ichannel = m_channel;
		selectChannel = m_channel;
		deviceInfo = FList.getInstance().getDeviceInfoById(did);
		// An unknown device clears did, so stopPlayBack and later actions skip it. A device with
		// no channels keeps did but requests nothing.
		if (deviceInfo == null) {
			did = null;
			ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
		} else if (deviceInfo.getChannelSize() <= 0) {
			ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
		} else {
			channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
			String nickName = deviceInfo.getNickName();
			mChannelName.setText(nickName + PLAYBACK_LINK + getString(R.string.channel) + (m_channel + 1));
			startTimeByMills = endTimeByMills = 0;
			curSelectedMonitor = new MonitorInfo(did, ichannel, getString(R.string.channel) + (m_channel + 1), 0, nickName,
					1);
			myYear = String.valueOf(year);
			myMonth = String.valueOf(month);
			myDay = String.valueOf(day);
			getRecordData();
		}
	}

	/**
	 * Like startPlayBack, but starts at the pushed hour, minute and second, leaves myHour and
	 * myMinute alone, and asks the monitor to redraw.
	 */
	private void startPlayBackByPush() {
		if (!TextUtils.isEmpty(did)) {
			mSingleMonitor.setDID(did);
			ppcsStartTime = String.format("%04d%02d%02d %02d:%02d:%02d", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay),
					Integer.valueOf(m_pushHour), Integer.valueOf(m_pushMinute), Integer.valueOf(m_pushSec));
			if (TextUtils.isEmpty(ppcsEndTime)) {
				ppcsEndTime = String.format("%04d%02d%02d 23:59:59", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
			}
			mSingleMonitor.setMchannel(ichannel);
			DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
			DevicesManage.getInstance().regAVListener(did, 10000, this);
			DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel);
			mediaCurState = MEDIA_STATE_PLAYING;
			mImgPlay.setSelected(true);
			startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
			mSingleMonitor.postInvalidate();
		}
	}

	/**
	 * Jump from live view: play the stored device and channel from ten minutes ago today, with the
	 * device id and channel read from default preferences.
	 */
	private void getLiveJumpData(){
		Calendar liveJumpBack = Calendar.getInstance();
		liveJumpBack.setTimeInMillis(System.currentTimeMillis());
		iMonthViewCurrentYear = liveJumpBack.get(Calendar.YEAR);
		iMonthViewCurrentMonth = liveJumpBack.get(Calendar.MONTH) + 1;
		iMonthViewCurrentDay = liveJumpBack.get(Calendar.DAY_OF_MONTH);
		int hour= liveJumpBack.get(Calendar.HOUR_OF_DAY);
		int minute = liveJumpBack.get(Calendar.MINUTE);
		// Examples: 14:30 gives 14:20, 14:05 gives 13:55, and 00:05 gives 0:0. The day is not
		// rolled back to the previous one.
		if(minute < 10 && hour == 0){
			myHour = "0";
			myMinute = "0";
		}else if(minute < 10){
			hour = hour -1;
			minute = minute+60-10;
			myHour = String.valueOf(hour);
			myMinute = String.valueOf(minute);
		}else{
			myHour = String.valueOf(hour);
			myMinute = String.valueOf(minute-10);
		}

		SharedPreferences session = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		String m_did = session.getString("live2backDid", "");
		int m_channel = session.getInt("live2backChannel", 0);

		// Any running playback stops before the stored channel replaces it.
		if (did != null) {
			stopPlayBack();
		}
		did = m_did;
		ichannel = m_channel;
		selectChannel = m_channel;
		deviceInfo = FList.getInstance().getDeviceInfoById(did);

		if (deviceInfo == null) {
			ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
		} else if (deviceInfo.getChannelSize() <= 0) {
			ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
		} else {
			String childName = String.format("%s %d",getString(R.string.channel),m_channel+1);
			channelInfo = new ChannelInfo(did,ichannel,false,childName,deviceInfo.getNickName(),deviceInfo.getChannelSize());
			channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
			String nickName = deviceInfo.getNickName();
			mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
			startTimeByMills = endTimeByMills = 0;
			curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, nickName,
					1);
			myYear = String.valueOf(iMonthViewCurrentYear);
			myMonth = String.valueOf(iMonthViewCurrentMonth);
			myDay = String.valueOf(iMonthViewCurrentDay);
			getRecordData();
		}
	}
}
