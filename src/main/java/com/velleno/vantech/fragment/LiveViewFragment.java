package com.velleno.vantech.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.model.xmlconfig.IMAGE;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.util.NetConnUtil;
import com.velleno.vantech.view.CustomDialog;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.welteren.core.utils.PublicFunction;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.activity.AddSingleChannelActivity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import com.welteren.gcd10000.core.device.custom.Monitor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import com.velleno.vantech.util.SharedPreferenceUtil;
import com.velleno.vantech.view.ChannelVO;
import java.util.Iterator;
import android.support.v4.content.ContextCompat;
import com.velleno.vantech.activity.AddMoreChannelActivity;
import com.velleno.vantech.util.DoubleClickAble;
import android.os.Environment;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.velleno.vantech.util.MediaManager;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.EditText;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import java.io.File;
import java.util.TimerTask;

/**
 * 监控预览
 *
 * Live view screen. Handles the portrait and landscape control bars, PTZ, quality, IR-cut,
 * recording and split-screen layouts of one, four, nine or sixteen windows.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener,
		IAVListener {
	private static final String TAG = "LiveViewFragment";
	private TextView mTitle;// title
	private MonitorView monitorView;
	private LinearLayout monitorContent;
	/**
	 * Shown only in landscape. hideOrShowLandscape toggles it together with mLandModeBar on a
	 * single tap, and portraitScreen hides both again, so the two landscape bars are always shown
	 * or hidden as a pair.
	 */
	private HorizontalScrollView mLandControlBar;// 设备控制的几种状态的按钮 Bar
	private RelativeLayout mLandModeBar;
	/**
	 * Hidden by both landscape methods and shown again by both portrait methods; the height of
	 * monitorContent is then reapplied through the UPDATE_MONIOR_VIEW_PARAMS message.
	 */
	private RelativeLayout mHeaderBar;// title bar
	private RelativeLayout mControlBar;// 设备控制的几种状态的按钮 Bar
	/**
	 * Portrait holder of the layout buttons and page dots; landscapeScreen hides it and shows
	 * mLandModeBar instead, and portraitScreen does the reverse.
	 */
	private FrameLayout mModeBar;// 沉浸式状态栏
	private ImageView mLeftBtn, mRightBtn;
	/**
	 * Each portrait button has a landscape twin declared further down. The change...Status helpers
	 * always set the selected state on both views of a pair, so the two bars show the same state
	 * when the screen rotates.
	 */
	private LinearLayout mLlQuality, mLlSound, mLlSpeak, mLlPtz, mLlCapture,
			mLlRecord, mLlZoomOut, mLlDeleteCamera, mLlIrcut, mLlPlaback;
	// 高清流畅自动三个分别切换
    private TextView lowQuality, midQuality, highQuality; // 质量
	// 横向高清流畅自动三个分别切换
    private TextView lowQualityLand, midQualityLand, highQualityLand; // 全屏质量
	/**
	 * Created only by the start paths and only when null, so at most one CodeRateTimerTask is
	 * scheduled at a time. closeAllVideo, closeAllVideoByInitMode, closeSingleVideo (when its last
	 * stream goes) and onDestroy cancel it and set it back to null, so the next start schedules a
	 * fresh task.
	 */
	private Timer mTimer;
	/**
	 * The selected state of the stop-all button and its landscape twin is set by every start path
	 * and cleared by every close-all path; the button's click handler itself decides by
	 * playDevices.size(), not by this state.
	 */
	private ImageView mImgOne, mImgFour, mImgNine, mImgHex, mImgStopAll;
	private ImageView mImgRecord;
    private LinearLayout modeLLayout; //画面切割设置
    private LinearLayout modeLLayoutLand; //画面切割设置
    /**
     * resetControlBarStatus makes exactly one of the quality, mode, PTZ and filter layouts visible
     * in each orientation, chosen by controlBarView.
     */
    private LinearLayout qualityLLayout;  //视频质量设置框
    private LinearLayout qualityLLayoutLand; //视频质量设置框
	private ImageView land_iv_plus;
	private ImageView land_iv_reduce;
	private ImageView land_iv_plus_foucus;
	private ImageView land_iv_reduce_focus;
	/**
	 * These four portrait lens buttons, like the four landscape ones above, get ptzListener as a
	 * touch listener in setViewClickListener rather than a click listener, so pressing starts a
	 * zoom or focus move and releasing stops it.
	 */
	ImageView mPlus;
	ImageView mPlus_foucs;
	ImageView mReduce;
	ImageView mReduce_focus;
	/**
	 * Landscape PTZ checkboxes. onClick sends ptzControlLand type 1, 2 or 3 when the box is not
	 * selected and type 4 when it is, so a second click clears the panel and brings back the
	 * pointer arrows.
	 */
	private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    /**
     * Inflated lazily by showPtzPointer and set back to null by closeOperateFocus and
     * closeOperateFocusLand, so the next showPtzPointer call inflates a new layout and wires its
     * four arrows to ptzListener again.
     */
    private RelativeLayout ptzPointerLayout1;// 上一次 点击云台旋转的控制窗体
	private LinearLayout ptzLLayout, id_layout_ptz_operate,
			id_layout_ptz_operate_focus;
	private LinearLayout ptzLLayoutLand, id_land_layout_ptz_operate,
			id_land_layout_ptz_operate_focus;
	/**
	 * One listener instance is shared by the portrait, landscape and pointer-arrow views; it keeps
	 * the isPtz... flags between events so that the release stops the same move the press started.
	 */
	PTZListener ptzListener;
	/**
	 * Non-null only while the preset keypad popup is open; its dismiss listener sets it back to
	 * null. The orientation switches test it to carry the auto checkbox state across to the other
	 * bar.
	 */
	private PopupWindow ptzPop;

	// 图像设置布局
    private LinearLayout ircutlayout;  //滤光片设置框
    private LinearLayout ircutLayoutLand; //滤光片设置框
	private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand,
			mImgStopAllLand;
	private LinearLayout mLlQualityLand;
	// 云台
	private CheckBox ptz_auto, ptz_zoom, ptz_focus;
	private LinearLayout mLlSpeakLand, mLlPtzLand, mLlCaptureLand,
			mLlRecordLand, mLlZoomOutLand, mLlPlabackLand;
	private TextView ircutNormalLand, ircutColorLand, ircutIntelliLand;
	private LinearLayout mLlSoundLand;
	private ImageView mImgRecordLand, mImgDeleteCamera;
    //PTZ
    private RelativeLayout land_showPtz;
    private RelativeLayout showPtz;// 显示控制的窗体
    private RelativeLayout curPressView;
	private IMAGE mImage;
	/**
	 * Last filter settings parsed from a GET reply. The three filter buttons overwrite its Mode in
	 * place and setIrcut sends the whole object back as XML; it stays null until the first
	 * successful read, and the buttons do nothing before that.
	 */
	private IRCUT ircut;
	private TextView ircutNormal, ircutColor, ircutIntelli;
	private CustomDialog imageSetDialog;
	private LinearLayout mLlIrcutLand;
	/**
	 * Set when the fragment is hidden in landscape, so that showing it again lays out the portrait
	 * bars once and then resets the flag; it is a Boolean object that Java unboxes in each test.
	 */
	private Boolean isBackByLandscape = false;

	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String RATE_LINK = "-";
	private static final String RATE_KB = "KB/s";

	/**
	 * One wait dialog shared by quality, filter and preset requests. SET_QUILITY_PREPARE builds it
	 * on first use and shows it; the matching reply or the 10 s SET_QUILITY_FINISHED timeout
	 * dismisses it. The quality-query reply also checks whether it is showing.
	 */
	private Dialog exitDialog;
	/**
	 * Kept so stopVideoImage can stop the portrait record animation; the landscape animation is
	 * held only in a local variable in startVideoImage.
	 */
	private AnimationDrawable animation;
	/**
	 * checkConn() returning 2 is the case for which the connectivity handler and onActivityResult
	 * ask before playing, unless MainActivity.allowMobNet is already true.
	 */
	private NetConnUtil netConn;

	/**
	 * Same string that screenShotsByDevice uses as the broadcast action after a device snapshot is
	 * saved.
	 */
	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";
	/**
	 * Request codes for the single and multiple channel pickers; onActivityResult switches on
	 * them. UPDATE_MONIOR_VIEW_PARAMS is a handler message, not a request code.
	 */
	private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
	private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	/**
	 * A fling with x below -20 pixels is LEFT_SLIP and moves forward one window or page; above +20
	 * it is RIGHT_SLIP and moves back, as the doSingleResult and doMoreResult methods show by
	 * incrementing or decrementing the index.
	 */
	private static final int LEFT_SLIP = 1;
	private static final int RIGHT_SLIP = 0;
	private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
	private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	private static final String PUT_PTZ_SET = "PUT /PTZ/1/Presets/Set";
	private static final String PUT_PTZ_GO = "PUT /PTZ/1/Presets/Goto";

	private static final int FLING_MIN_DISTANCE = 20;
	/**
	 * Static, so it outlives this instance; switchBackView sets it to true before asking
	 * MenuFragment to open playback.
	 */
	public static boolean goPlayback = false;

/**
 * One 1x1 RGB_565 bitmap shared by every instance; a closed channel's frame is replaced with it so
 * the tile no longer shows the last decoded picture.
 *
     * A single shared 1x1 bitmap is drawn into windows whose stream was closed.
     *
     * One shared 1x1 bitmap is used to blank a closed cell.
     *
	 * Static, so one 1x1 RGB_565 bitmap is created once when the class loads and is shared by
	 * every instance; at 2 bytes per pixel it holds 2 bytes of pixel data.
	 */
	private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1,
			Bitmap.Config.RGB_565);

    /**
     * liveViewLists is filled by the stop-all button with the windows to save, or set to the
     * restored list; liveViewListsTemp holds the list read back from preferences while
     * checkRestorePlay vets it.
     */
    private List<ChannelInfo> liveViewLists, liveViewListsTemp; // 需要重连的数据对象

    /**
     * playDevices holds the entries currently streaming, a subset of the windows in devices.
     */
    //当前正在播放的设备列表
    private ArrayList<MonitorInfo> openLists;//需要开启的码流列表
    /**
     * Scratch list refilled by every page or layout change with the non-empty windows of the page
     * about to be shown; openLists and closeLists are then its difference with playDevices in each
     * direction.
     */
    private ArrayList<MonitorInfo> nextDecices;//下一页的设备
    private ArrayList<MonitorInfo> closeLists;//需要关闭的码流列表
	private ArrayList<MonitorInfo> playDevices;// 正在播放的集合
    /**
     * The real chosen entries in window order. The ...ByOther rebuilds keep exactly
     * totalDevices.size() leading windows, and the init methods reattach the new Monitor objects
     * to these same entries.
     */
    private ArrayList<MonitorInfo> totalDevices;//选择的总设备集合
    /**
     * Set from devices.get(channelCurSelected) each time the index changes. Many methods
     * dereference curSelectedMonitor.monitor without a null test, so it has to be assigned before
     * any control is used.
     */
    private MonitorInfo curSelectedMonitor;//持有当前选中窗口的引用,用来预览和ptz操作

	/**
	 * params holds the dragged tile's original layout parameters, restored on ACTION_UP;
	 * m_LinearParams is the moving copy, created on the first long press and reused for every drag
	 * after that.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams m_LinearParams;
    /**
     * True between a landscape and a portrait switch. The handler sizes monitorContent from it,
     * and control() receives its inverse to decide whether the sliding menu can be swiped open.
     */
    private boolean fullScreen = false;// 全屏标识
	/**是否隐藏*/
	private boolean isHidden = false;
	/**
	 * Default SharedPreferences of the app. Read for ptz_speed (default 5) and written with
	 * lastPlayInformation, lastPlayInitMode and the live2back keys.
	 */
	private SharedPreferences session;
	/**
	 * Time of the last accepted record tap, used to ignore record taps that come less than 3 s
	 * after it.
	 */
	private long lastClickTime = 0;
    /**
     * True while PTZ mode is on for the selected tile; the orientation switches use it to move any
     * open PTZ panel to the other bar.
     */
    private boolean isSupportPTZ = false;// mark whether the video supports pan-tilt or not
	/**
	 * Position of the selected window among the non-empty windows only, counted when the fragment
	 * is hidden and used once by startAutoPlayByHidden, which sets it back to 0.
	 */
	private int hiddenSelected = 0;
	/**
	 * Receives events forwarded by each tile's touch listener, so the callbacks in
	 * onGestureListener always act on the tile that listener has just made current.
	 */
	private GestureDetector gestureDetector;
    /**
     * Positions still awaiting offline display; entries are consumed by message 160.
     */
    //仅仅用于界面的处理
	private List<Integer> offLineDidPositions = new ArrayList<Integer>();
	/**
	 * Previous value of channelCurSelected; comparing the two sets isChannelChange, which decides
	 * whether audio has to follow the selection.
	 */
	private int channelOldSelected = 0;
    /**
     * Read by cutMonitor and cutMonitorByInitMode: when listening is on and this is true, the
     * audio stream moves to the newly selected tile. Both methods clear it afterwards, whether or
     * not audio moved.
     */
    private boolean isChannelChange = false;//通道是否切换
	/**
	 * -1 means no slot has its audio open yet.
	 *
     * Index in devices of the channel whose audio is open, or -1 before any.
     *
	 * Starts at -1 until a value is assigned.
	 *
     * -1 means audio has not been opened on any window.
     */
    private int channelSupportAudio = -1;// channel on which audio was opened
	//清晰度文字
	private String quality_hd, quality_smooth, quality_distinct;

    /* 模式选择工具*/
    /**
     * These are the layouts with 1, 4, 9 and 16 windows.
     *
     * HEX is the sixteen-tile layout, as its page math divides by 16.
     *
	 * Used by both channelType and isInitMode, which start as null until one of the four values is
	 * assigned.
	 */
	private enum ChannelType {
		/**
		 * isInitMode is only ever given FOUR, NINE or HEX by the init, close and restore paths;
		 * ONE appears only as a channelType value for the single-window view.
		 */
		ONE, FOUR, NINE, HEX;
	}

    /**
     * Starts null, so the first initMonitor call finds it different from FOUR and runs modeChange
     * to paint the layout icons.
     */
    private ChannelType channelType;// 当前的窗口模式
    /**
     * The layout the windows were built in. channelType is the mode currently shown.
     *
     * Layout the grid was last built with, which can differ from channelType, the layout being
     * shown.
     */
    private ChannelType isInitMode;//标示初始弹窗状态,用做返回一个画面时判断是四画面还是九画面

    /**
     * Obtained from MainActivity in initData; control() switches its above-content touch mode
     * between margin and none.
     */
    private SlidingMenu mSlidingMenu;//侧边菜单
	/**
	 * True between the DOWN and UP of a push-to-talk touch; SpeakListener uses it to know that a
	 * release must stop talking.
	 */
	private boolean isSpeak = false;

	/**
	 * Height of the video area in portrait, set once in initData to three quarters of the screen's
	 * shorter side; UPDATE_MONIOR_VIEW_PARAMS applies it whenever fullScreen is false.
	 */
	private int defaultHeight;
	/**
	 * Raw screen coordinates of the long-press point; every ACTION_MOVE offset of the dragged tile
	 * is measured from them.
	 */
	private int startY;
	private int startX;
	/**
	 * Each flag records which move a PTZListener press started, and the release branch sends the
	 * matching stop and clears it. The flag follows the direction string sent, not the arrow:
	 * iv_ptz_up sends "down" and sets isPtzDown.
	 */
	private boolean isPtzLeft = false;
	private boolean isPtzRight = false;
	private boolean isPtzUp = false;
	private boolean isPtzDown = false;
	private boolean isPtzPlus = false;
	private boolean isPtzReduce = false;
	private boolean isPtzPlusFoucus = false;
	private boolean isPtzReduceFoucus = false;
	/** 上次获取或设置的红外模式* */
	private String preIrcutMode = "";
	/** 红外命令操作的窗口* */
    /**
     * -1 means no cell has the filter panel open.
     *
	 * Starts at -1 with an empty preIrcutMode until an IrCut mode is first recorded.
	 */
	private int preIrcutMonitorPositon = -1;

	/**
	 * Page dots for portrait and landscape; every caller updates both with the same values so
	 * either shows the right page after a rotation.
	 */
	private PageIndicatorsView indicatorsView;
	private PageIndicatorsView indicatorsViewLand;

	/**
	 * Values of controlBarView. resetControlBarStatus shows the bar that matches; any other value
	 * falls through to its default case and leaves the bars as they are.
	 */
	private static final int CONTROL_BAR_VIEW_QUALITY = 10;
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PTZ = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;

    /**
     * 触摸控件的相关变量
     */
	private boolean isLongPress = false;
	// 中间线程消息标识
	private static final int CLOSE_SINGLE_DEVICE = 170;
	/**
	 * Handler message codes. 130 shows the wait dialog and queues 140 as a 10 s timeout; 160 ends
	 * a 15 s reconnect wait; 170, 180 and 190 are queued by the rate timer to mark a stalled tile
	 * offline, set a title and hide view 16000.
	 */
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	private static final int SET_RECONNECT_FINISHED = 160;
	private static final int SET_TEXT_TITLE = 180;
	private static final int SET_PROGRESSBAR_GONE = 190;

    /**
     * Reused by getLocationOnScreen to avoid allocating on every long press.
     *
	 * Two slots hold an x and a y coordinate.
	 */
	private int[] location = new int[2];
	/**
	 * Screen y above which a dragged tile counts as over the delete bar: top of monitorContent
	 * minus 50 dp in portrait, 0 in full screen. Example: content top at 400 px on a density-3
	 * screen gives 400 - 150 = 250.
	 */
	private int deleteHeight = 0;
	/**
	 * True while the dragged tile is over the delete bar; ACTION_UP closes the stream only when it
	 * is still true, then resets it.
	 */
	private boolean isTouchDelete = false;


	/** 预设镜像控制条的状态* */
    /**
     * 20 is the default state of the control bar; 40 means the filter panel is open, and closing
     * it sets the value back to 20.
     *
	 * 20 is the idle state; closeSingleVideoByOnline compares against it to decide whether the
	 * control bar needs resetting.
	 */
    private int controlBarView = CONTROL_BAR_VIEW_SPLITE; //默认显示实时预览控制条
	/** 是否支持音频 */
	private boolean isSupportAudio = false;
    /**
     * This holds one entry per window, indexed by window position.
     *
     * 16 is only the starting capacity. Multi-page nine or sixteen layouts grow past it.
     *
	 * Initial capacity 16 matches the largest grid (HEX); the list can still grow past it.
	 *
     * 16 is only the initial capacity, matching the largest grid; the list can still grow.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);// 设备信息列表
    /**
     * Index into devices of the selected window, not a device channel number. Paging divides it by
     * the page size, so index 10 in the nine layout lies on page 10 / 9 = 1.
     */
    private int channelCurSelected = 0;//当前选中的通道

	/**
	 * Registered in regFilter and unregistered only in onDestroy, so it keeps receiving while the
	 * fragment is hidden; the isHidden test makes it do nothing during that time.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isHidden) {
				return;
			}
			String action = intent.getAction();
			// Each case is one of the actions added in regFilter;
			// ConnectivityManager.CONNECTIVITY_ACTION is the constant for the
			// android.net.conn.CONNECTIVITY_CHANGE string registered there.
			switch (action) {
				// Quality query reply: finds the playing tile with this DID and channel, stores
				// the quality on it and rewrites its title; only a reply with result ok is used.
				case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
					String state = intent.getStringExtra("result");
					if ("ok".equals(state)) {
						String did = intent.getStringExtra("DID");
						String channel = intent.getStringExtra("channel");
						Bundle b = intent.getExtras();
						ImageQualityVO iqv = (ImageQualityVO) b.get("imageQuality");
						if (iqv == null || iqv.getVideo() == null) {
							break;
						}
						// The quality arrives as a string inside the video object; Integer.valueOf
						// throws NumberFormatException for a non-numeric value, and the channel
						// extra is parsed the same way.
						int quality = Integer.valueOf(iqv.getVideo().getQuality());
						int ichannel = Integer.parseInt(channel);
						MonitorInfo myMonitorInfo = null;
						// Only playDevices is searched, so a reply for a stream that was closed
						// meanwhile finds nothing and is dropped at the null test below.
						for (MonitorInfo monitor : playDevices) {
							if (monitor.getChannel() == ichannel && monitor.getDid().equals(did)) {
								myMonitorInfo = monitor;
								break;
							}
						}
						if (myMonitorInfo == null)
							break;
						// 等改画质的应答时 (等待框在), 选中画面此前查询的画质已过时, 不盖过用户的选择
						if (myMonitorInfo == curSelectedMonitor && exitDialog != null && exitDialog.isShowing())
							break;
						// The capacity is only a size hint: nickname length plus label length plus
						// 4 for separators and a channel digit.
						StringBuilder title = new StringBuilder(myMonitorInfo.getNickName().length()+quality_smooth.length()+4);
						title.append(myMonitorInfo.getNickName());
						myMonitorInfo.setQuality(quality);
						// Only the selected tile repaints the quality buttons; other tiles just
						// get their title text.
						if (myMonitorInfo.getPosition() == channelCurSelected) {
							/**设置清晰度图标**/
							resetImageQuality(quality);
						}
						// Multi-channel devices show the 1-based channel: channel 0 of an
						// 8-channel device appears as Name-1.
						if (myMonitorInfo.getChannelSize()>1) {
							title.append("-").append(ichannel+1);
						}
						// Grouping used by every title builder: 5, 4 and 0 add the smooth label,
						// 3, 2 and 1 the distinct label, 6 the hd label. Any other value adds no
						// suffix in this switch.
						switch (quality) {
							case 5:
							case 4:
							case 0:
								title.append("-").append(quality_smooth);
								break;
							case 3:
							case 2:
							case 1:
								title.append("-").append(quality_distinct);
								break;
							case 6:
								title.append("-").append(quality_hd);
								break;
						}
						monitorView.setTextTitle(myMonitorInfo.getPosition(), title.toString());
					}
					break;
				// Quality change reply: closes the wait dialog and removes its pending timeout
				// before looking at the result, so the timeout toast cannot follow a reply.
				case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
						handler.removeMessages(SET_QUILITY_FINISHED);
					}
					state = intent.getStringExtra("result");
					if ("ok".equals(state)) {
						// The value comes from curSelectedMonitor, which setImageQuality updated
						// before sending, so the buttons and title show the quality the user
						// pressed.
						resetImageQuality(curSelectedMonitor.getQuality());
						ToastUtil.showToast(mActivity, getString(R.string.set_quality_success));
						StringBuilder title = new StringBuilder(curSelectedMonitor.getNickName().length()+quality_smooth.length()+4);
						title.append(curSelectedMonitor.getNickName());
						if (curSelectedMonitor.getChannelSize() > 1) {
							title.append("-").append(curSelectedMonitor.getChannel() + 1);
						}
						int quality = curSelectedMonitor.getQuality();
						switch (quality) {
							case 5:
							case 4:
							case 0:
								title.append("-").append(quality_smooth);
								break;
							case 3:
							case 1:
							case 2:
								title.append("-").append(quality_distinct);
								break;
							case 6:
								title.append("-").append(quality_hd);
								break;
						}
						monitorView.setTextTitle(curSelectedMonitor.getPosition(), title.toString());
						// When listening is on, the audio stream of the selected tile is opened
						// again after a successful quality change.
						if (isSupportAudio) {
							DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
						}
					} else {
						ToastUtil.showToast(mActivity, getString(R.string.set_quality_failed));
					}
					break;
				// Stream open reply: asks for the new stream's quality and marks its channels used
				// in FList. The channel extra can be a plain number or a mask string;
				// getVideoQuility handles both.
				case "com.welteren.gcd10000.RET_OPENSTREAM":
					String state1 = intent.getStringExtra("result");
					if ("ok".equals(state1)) {
						String channel = intent.getStringExtra("channel");
						String did = intent.getStringExtra("DID");
						getVideoQuility(did, channel);
					}
					break;
				// Status poll reply, acted on only while some tile waits to reconnect. Status 1
				// triggers a fresh verification with the stored user name and password, and the
				// RET_AUTH reply below then restarts the waiting tiles of that device.
				case "com.welteren.gcd10000.GET_DEVICES_STATE":
					if (!offLineDidPositions.isEmpty()) {
						String did = intent.getStringExtra("DID");
						int status = intent.getIntExtra("status", 0);
						if (1 == status) {
							/**设备在线，对处于离线状态的设备进行重新认证**/
							DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
							DevicesManage.getInstance().verification(did, dev.getUserName(), dev.getPassWord());
						}
					}
					break;
				// Auth reply: every waiting position whose tile has this DID is restarted.
				// Positions are collected in a separate list and removed after the loop, because
				// removing from offLineDidPositions inside its own for-each would throw
				// ConcurrentModificationException.
				case "com.welteren.gcd10000.RET_AUTH":
					String result = intent.getStringExtra("result");
					if ("ok".equals(result) && !offLineDidPositions.isEmpty()) {
						String did = intent.getStringExtra("DID");
						List<Integer> list = new ArrayList<Integer>();
						for (int p : offLineDidPositions) {
							MonitorInfo info = devices.get(p);
							if (info.getDid().equals(did)) {
								/**重新播放视频**/
								startPlayByReconncet(info);
								/**记录已经播放视频的在线设备position**/
								list.add(p);
							}
						}
						/**将已经播放视频的在线设备从offLineDid所对应的list中删除**/
						offLineDidPositions.removeAll(list);
						// Once nothing waits any more, the pending 15 s reconnect timeouts are
						// dropped.
						if (offLineDidPositions.isEmpty()) {
							handler.removeMessages(SET_RECONNECT_FINISHED);
						}
					}
					break;
				// Replies to cmd902 requests, matched by the tag sent with the request; replies
				// for any device other than the selected tile's are ignored.
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
					String did = intent.getStringExtra("deviceId");
					if (curSelectedMonitor == null || !did.equals(curSelectedMonitor.getDid())) {
						break;
					}
					String http = intent.getStringExtra("http");
					String tag = intent.getStringExtra("tag");
					// Tags containing & are skipped before any matching.
					if (tag.contains("&")) {
						break;
					} else if ("GET /System/DeviceCapLiveViewFragment".equals(tag)) {
						preIrcutMonitorPositon = curSelectedMonitor.getPosition();
						if (200 == HttpUtils.getResponseCode(http)) {
							CAP_ALARM cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
							if (cap != null && cap.ColorNight && cap.IntelligentNight) {
								StringBuilder http_ircut = new StringBuilder("GET /Images/");
								http_ircut.append(devices.get(channelCurSelected).getChannel() + 1);
								http_ircut.append("/IrCutFilter");
								DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), http_ircut.toString(), "GET /Images/1/IrCutFilterLiveViewFragment");
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
								exitDialog.dismiss();
								controlBarView = CONTROL_BAR_VIEW_SPLITE;
								resetControlBarStatus();
							}
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							exitDialog.dismiss();
							controlBarView = CONTROL_BAR_VIEW_SPLITE;
							resetControlBarStatus();
						}
						break;
					} else if ("GET /Images/1/IrCutFilterLiveViewFragment".equals(tag)) {
						preIrcutMonitorPositon = curSelectedMonitor.getPosition();
						if (exitDialog != null) {
							exitDialog.dismiss();
						}
						if (200 == HttpUtils.getResponseCode(http)) {
							ircut = XmlUtils.parseIRCUT(HttpUtils.getResponseXML(http));
							if (ircut != null) {
								preIrcutMode = ircut.Mode;
								if ("color".equals(ircut.Mode)) {
									resetIrcutTv(1);
								} else if ("intelligent".equals(ircut.Mode)) {
									resetIrcutTv(2);
								} else {
									resetIrcutTv(0);
								}
							}
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							controlBarView = CONTROL_BAR_VIEW_SPLITE;
							resetControlBarStatus();
							break;
						}
						break;
					} else if ("PUT /Images/1/IrCutFilter".equals(tag)) {
						if (exitDialog != null) {
							exitDialog.dismiss();
						}
						RESPONSESTATUS res = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
						if (200 == HttpUtils.getResponseCode(http) && res != null && "0".equals(res.statusCode)) {
							// 修改成功
							ToastUtil.showToast(mActivity, getString(R.string.modify_success));
						} else {
							// 　修改失败
							if ("color".equals(preIrcutMode)) {
								resetIrcutTv(1);
							} else if ("intelligent".equals(preIrcutMode)) {
								resetIrcutTv(2);
							} else {
								resetIrcutTv(0);
							}
							ToastUtil.showToast(mActivity, getString(R.string.modify_error));
						}
						break;
					} else if("PUT /PTZ/1/Presets/Goto".equals(tag) || "PUT /PTZ/1/Presets/Set".equals(tag)){
						if (exitDialog != null) {
							exitDialog.dismiss();
						}
						RESPONSESTATUS res = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
						if (200 == HttpUtils.getResponseCode(http) && res != null && "0".equals(res.statusCode)) {
							// 修改成功
							ToastUtil.showToast(mActivity, getString(R.string.modify_success));
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.modify_error));
						}
					}
					break;
				// Connectivity change: the state is read per type for mobile and Wi-Fi. When
				// mobile info exists but Wi-Fi info is null, no branch below matches and nothing
				// happens.
				case ConnectivityManager.CONNECTIVITY_ACTION://网络状态发生变化

					ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Both types present: if neither is connected every online stream is closed
					// and marked offline; if either is connected the offline ones are queued for
					// reconnection.
					if (mobNetInfo != null && wifiNetInfo != null) {
						// 移动网络和WIFI都存在
						if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
							// 网络断开
							ToastUtil.showToast(mActivity, getString(R.string.network_change));
							// closeSingleVideoByOnline does not add to or remove from playDevices,
							// so it can be called for each entry of this for-each.
							for (MonitorInfo info : playDevices) {
								//未断开的
								if (!info.isOffLine) {
									closeSingleVideoByOnline(info);
								}
							}
						} else {
							// 网络为已连接状态，网络正常，可添加进行视频肯定
							if (playDevices.size() > 0) {
								// 网络发生变化，而且已经点播视频
								if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
									// 连上的网为GPRS网，且没有进行过提示
									new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title)).setMessage(getString(R.string.dialog_net_check_message))
											.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, final int which) {
													for (MonitorInfo info : playDevices) {
														if (info.isOffLine) {
															autoConnect(info);
														}
													}
													((MainActivity) mActivity).allowMobNet = true;
												}
											}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setCancelable(false).show();
								} else {
									// 已上连的网为WIFI或GPRS网，且已做过提示
									for (MonitorInfo info : playDevices) {
										if (info.isOffLine) {
											autoConnect(info);
										}
									}
								}
							}
						}
					} else if (mobNetInfo == null && wifiNetInfo != null) {
						// 移动网络不存在，且WIFI存在
						if (!wifiNetInfo.isConnected()) {
							// 网络断开
							ToastUtil.showToast(mActivity, getString(R.string.network_change));
							for (MonitorInfo info : playDevices) {
								//未断开的
								if (!info.isOffLine) {
									closeSingleVideoByOnline(info);
								}
							}
						} else {
							// 网络为已连接状态，网络正常，可添加进行视频肯定
							if (playDevices.size() > 0) {
								// 网络发生变化，而且已经点播视频
								for (MonitorInfo info : playDevices) {
									if (info.isOffLine) {
										autoConnect(info);
									}
								}
							}
						}
					}
					break;
				// Handled as a reconnect request for the given position: it swaps view 19000 for
				// 16000, sends a status check, adds the position to the wait list, arms the 15 s
				// timeout and then makes that tile the selected one.
				case "MonitorView_RECORD_DEVICE_SUCCESS":
					int myPosition = intent.getIntExtra("position",-1);
					if (myPosition == -1) {
						break;
					}
					MonitorInfo mi = devices.get(myPosition);
					DevicesManage.getInstance().checkStatus(mi.getDid());
					monitorView.setViewVisibility(19000, View.GONE, myPosition);
					monitorView.setViewVisibility(16000, View.VISIBLE, myPosition);
					if (!offLineDidPositions.contains(myPosition)) {
						offLineDidPositions.add(myPosition);
					}
					Message msg = Message.obtain();
					msg.what = SET_RECONNECT_FINISHED;
					msg.arg1 = myPosition;
					// After 15 s message 160 shows the offline view again if the tile is still
					// offline and takes the position off the wait list.
					handler.sendMessageDelayed(msg, 15 * 1000);

					channelOldSelected = channelCurSelected;
					channelCurSelected = myPosition;
					if (channelOldSelected!= channelCurSelected) {
						isChannelChange = true;
					}
					curSelectedMonitor = devices.get(channelCurSelected);
					cutMonitor(channelCurSelected);
					break;
			}
		}
	};

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment; the timer
     * posts its work here so it runs on that thread, and all the delayed timeouts are queued here
     * as well.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_QUILITY_PREPARE: // 通道请求中，显示等待框
                    // The dialog is built once and reused; it is not cancelable, so only a reply
                    // or the 10 s timeout below closes it.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Every prepare arms its own 10 s timeout; queryIrcut and setIrcut remove a
                    // pending 140 before sending a new prepare so an earlier timeout cannot close
                    // the new wait.
                    handler.sendEmptyMessageDelayed(SET_QUILITY_FINISHED, 10 * 1000);
                    break;
                case SET_QUILITY_FINISHED: // 通道请求超时
                    // exitDialog is non-null here because 140 is only ever queued by the 130
                    // branch, after it has built the dialog.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case SET_RECONNECT_FINISHED:
                    // The position comes in arg1. The tile returns to its offline view only if it
                    // is still offline, so a reconnect that succeeded within 15 s is left as it
                    // is.
                    if (!offLineDidPositions.isEmpty()) {
                        int position1 = msg.arg1;
                        MonitorInfo monitorInfo1 = devices.get(position1);
                        if (monitorInfo1.isOffLine) {
                            monitorView.setViewVisibility(19000,
                                    View.VISIBLE, position1);
                            monitorView.setViewVisibility(16000,
                                    View.GONE, position1);
                        }
                        if (offLineDidPositions.contains(position1)) {
                            offLineDidPositions.remove(offLineDidPositions.indexOf(position1));
                        }
                    }
                    break;
                // Queued by the rate timer after more than 20 ticks without data; marks the tile
                // offline while keeping it in playDevices.
                case CLOSE_SINGLE_DEVICE:
                    int position = msg.arg1;
                    MonitorInfo monitor = devices.get(position);
                    closeSingleVideoByOnline(monitor);
                    break;
                case SET_TEXT_TITLE: // 更新title
                    int p = msg.arg1;
                    String str = (String) msg.obj;
                    monitorView.setTextTitle(p, str);
                    break;
                case SET_PROGRESSBAR_GONE:
                    monitorView.setViewVisibility(16000, View.GONE, msg.arg1);
                    break;
                // Full screen fills the parent; portrait uses the fixed defaultHeight from
                // initData. Sent after initData, orientation changes and showing the fragment
                // again.
                case UPDATE_MONIOR_VIEW_PARAMS:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorContent.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = defaultHeight;
                    }
                    monitorContent.setLayoutParams(params);
                    break;
            }
        }
    };

    /**
     * Only one recording runs at a time: this flag is global, while each MonitorInfo's
     * setRecording marks which tile records. Touches, layout changes and most controls refuse to
     * act while it is true.
     */
    private boolean isRecording = false;//是否正在录制
    /**
     * True while the selected tile's Monitor handles pinch and double tap itself; flings are
     * ignored and layout buttons other than ONE are refused meanwhile.
     */
    private boolean isSupportZoom = false;//support electronic amplification or not
    //监视已选择的设备列表
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);// selected channel info

    /**
     * Always a multiple of 4; it is used for paging and window switching.
     *
	 * 记录是显示几通道模式
     *
     * In FOUR mode the page count is channelTotal / 4; for example, 4 windows make 1 page.
     *
     * initMonitorNine and initMonitorHex set this to the cell count across all pages, not just one
     * page.
     *
     * Count of entries including placeholders, always a multiple of the current page size after a
     * rebuild.
     *
     * Starts as a four-cell grid.
     */
    private int channelTotal = 4;  // 默认播放通道为4

    /**
     * Callbacks run after the tile touch listener has already set channelCurSelected and
     * curSelectedMonitor to the touched tile.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
           return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isSupportZoom){// 支持缩放时由画面自身处理双击
                curSelectedMonitor.monitor.gestureListener.onDoubleTap(e);
            }else {
                // Double tap toggles between the single view and the layout the grid was built in;
                // nothing happens while PTZ is on for the tile.
                if (!curSelectedMonitor.monitor.isPTZCap){
                    if (isInitMode == ChannelType.FOUR){
                        if (channelType == ChannelType.ONE){
                            viewFourChannel();
                        }else {
                            viewOneChannel();
                        }
                    }else if (isInitMode == ChannelType.NINE){
                        if (channelType == ChannelType.ONE){
                            viewNineChannel();
                        }else {
                            viewOneChannelbyInitMode();
                        }

                    }else if (isInitMode == ChannelType.HEX){
                        if (channelType == ChannelType.ONE){
                            viewHexChannel();
                        }else {
                            viewOneChannelbyInitMode();
                        }

                    }
                    // Keeps the quality bar in step with the tile now shown, or closes it if that
                    // tile is not playing.
                    reQueryQuality();
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 40: 滤光片设置框打开时切换到其他画面则收起
            if (controlBarView == CONTROL_BAR_VIEW_IRCUT &&
                    curSelectedMonitor.getPosition() != preIrcutMonitorPositon){
                resetIrcutTv(0);
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }
            // Highlights the tapped tile: cutMonitor when the view is the four layout,
            // cutMonitorByInitMode otherwise; both also move audio if the selection changed.
            if (channelType == ChannelType.FOUR){
                cutMonitor(channelCurSelected);
            }else {
                cutMonitorByInitMode(channelCurSelected);
            }
            reQueryQuality();
            // Tapping a tile with no playing stream opens the single-channel picker;
            // onActivityResult then starts the picked channel in the tile at channelCurSelected.
            if (devices != null
                    && !curSelectedMonitor.isPlaying()){
                Intent intent = new Intent(getActivity(),AddSingleChannelActivity.class);
                startActivityForResult(intent, REQUEST_ADD_SINGLE_CHANNEL);
                getActivity().overridePendingTransition(R.anim.anim_zoom_in,R.anim.anim_zoom_out);
            }
            // In full screen a tap also shows or hides the landscape bars.
            hideOrShowLandscape();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // Starts a drag: from here on the tile listener handles MOVE and UP itself until the
            // finger lifts.
            isLongPress = true;
            startX = (int) event.getRawX();
            startY = (int) event.getRawY();
            if (m_LinearParams == null) {
                m_LinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            }
            // Looks up view 13000 of the selected tile and keeps its current layout parameters in
            // params, to be put back on release.
            curPressView = (RelativeLayout) monitorView.findView(13000, channelCurSelected);
            params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();
            // Only a playing tile shows the delete bar and gets a drop threshold; other tiles can
            // still be dragged but nothing is deleted.
            if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)){
                mLlDeleteCamera.setVisibility(View.VISIBLE);
                if (!fullScreen){
                    monitorContent.getLocationOnScreen(location);
                    deleteHeight = location[1] - PublicFunction.dip2px(MyApplication.app , 50);
                }else {
                    deleteHeight = 0;
                }

            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on while live view is shown; hiding the fragment clears the flag and
        // showing it sets it again.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only looks up views here; listeners, the grid and the receiver are set up in initData.
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);
        // Container for the MonitorView grid; every rebuild removes all its views before creating
        // new tiles.
        monitorContent = (LinearLayout) view.findViewById(R.id.ll_monitor_content);

        mImgOne = (ImageView) view.findViewById(R.id.liveview_page_one_img);
        mImgFour = (ImageView) view.findViewById(R.id.liveview_page_four_img);
        indicatorsView = (PageIndicatorsView) view.findViewById(R.id.liveview_pageindicator);
        indicatorsViewLand = (PageIndicatorsView) view.findViewById(R.id.land_liveview_pageindicator);
        qualityLLayout = (LinearLayout) view.findViewById(R.id.ll_quality_change);
        ircutlayout = (LinearLayout) view.findViewById(R.id.ll_ircut_change);
        modeLLayout = (LinearLayout) view.findViewById(R.id.ll_mode_change);
        ptzLLayout = (LinearLayout) view.findViewById(R.id.ptz_control_bar);
        ptzLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ptz_control_bar);
        mHeaderBar = (RelativeLayout) view.findViewById(R.id.layout_header);
        mModeBar = (FrameLayout) view.findViewById(R.id.fl_mode_change);
        mControlBar = (RelativeLayout) view.findViewById(R.id.hscroll_bottom);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mImgRecord = (ImageView) view.findViewById(R.id.iv_record);
        mImgStopAll = (ImageView) view.findViewById(R.id.iv_all_stop);
        lowQuality = (TextView) view.findViewById(R.id.tv_quality_low);
        midQuality = (TextView) view.findViewById(R.id.tv_quality_mid);
        highQuality = (TextView) view.findViewById(R.id.tv_quality_high);
        ircutNormal = (TextView) view.findViewById(R.id.tv_ircut_normal);
        ircutColor = (TextView) view.findViewById(R.id.tv_ircut_color);
        ircutIntelli = (TextView) view.findViewById(R.id.tv_ircut_intelli);
        ircutNormalLand = (TextView) view.findViewById(R.id.land_tv_ircut_normal);
        ircutColorLand = (TextView) view.findViewById(R.id.land_tv_ircut_color);
        ircutIntelliLand = (TextView) view.findViewById(R.id.land_tv_ircut_intelli);

        mLandModeBar = (RelativeLayout) view.findViewById(R.id.land_fl_mode_change);
        mLandControlBar = (HorizontalScrollView) view.findViewById(R.id.land_hscroll_bottom);
        mImgOneLand = (ImageView) view.findViewById(R.id.land_btn_split_1);
        mImgFourLand = (ImageView) view.findViewById(R.id.land_btn_split_4);
        qualityLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_quality_change);
        ircutLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_ircut_change);
        modeLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_mode_change);
        mImgRecordLand = (ImageView) view.findViewById(R.id.land_iv_record);
        mImgStopAllLand = (ImageView) view.findViewById(R.id.land_iv_all_stop);
        lowQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_low);
        midQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_mid);
        highQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_high);
        ptz_auto = (CheckBox) view.findViewById(R.id.ptz_auto);
        ptz_zoom = (CheckBox) view.findViewById(R.id.ptz_zoom);
        ptz_focus = (CheckBox) view.findViewById(R.id.ptz_focus);
        land_ptz_auto = (CheckBox) view.findViewById(R.id.land_ptz_auto);
        land_ptz_focal_length = (CheckBox) view.findViewById(R.id.land_ptz_focal_length);
        land_ptz_focus = (CheckBox) view.findViewById(R.id.land_ptz_focus);

        mImgNine = (ImageView) view.findViewById(R.id.liveview_page_nine_img);
        mImgHex = (ImageView) view.findViewById(R.id.liveview_page_hex_img);
        mImgNineLand = (ImageView) view.findViewById(R.id.land_btn_split_9);
        mImgHexLand = (ImageView) view.findViewById(R.id.land_btn_split_16);

        showPtz = (RelativeLayout) view.findViewById(R.id.showPtz);
        id_layout_ptz_operate = (LinearLayout) view.findViewById(R.id.id_layout_ptz_operate);
        id_layout_ptz_operate_focus = (LinearLayout) view.findViewById(R.id.id_layout_ptz_operate_focus);
        mPlus = (ImageView) view.findViewById(R.id.iv_plus);
        mReduce = (ImageView) view.findViewById(R.id.iv_reduce);
        mPlus_foucs = (ImageView) view.findViewById(R.id.iv_plus_foucus);
        mReduce_focus = (ImageView) view.findViewById(R.id.iv_reduce_focus);

        land_showPtz = (RelativeLayout) view.findViewById(R.id.land_showPtz);
        id_land_layout_ptz_operate = (LinearLayout) view.findViewById(R.id.id_land_layout_ptz_operate);
        id_land_layout_ptz_operate_focus = (LinearLayout) view.findViewById(R.id.id_land_layout_ptz_operate_focus);
        land_iv_plus = (ImageView) view.findViewById(R.id.land_iv_plus);
        land_iv_reduce = (ImageView) view.findViewById(R.id.land_iv_reduce);
        land_iv_plus_foucus = (ImageView) view.findViewById(R.id.land_iv_plus_foucus);
        land_iv_reduce_focus = (ImageView) view.findViewById(R.id.land_iv_reduce_focus);

        mLlDeleteCamera = (LinearLayout) view.findViewById(R.id.ll_delete_camera);
        mImgDeleteCamera = (ImageView) view.findViewById(R.id.iv_delete_camera);

        mLlCapture = (LinearLayout) view.findViewById(R.id.ll_capture);
        mLlRecord = (LinearLayout) view.findViewById(R.id.ll_record);
        mLlPtz = (LinearLayout) view.findViewById(R.id.ll_ptz);
        mLlQuality = (LinearLayout) view.findViewById(R.id.ll_quality);
        mLlSound = (LinearLayout) view.findViewById(R.id.ll_sound);
        mLlSpeak = (LinearLayout) view.findViewById(R.id.ll_speak);
        mLlZoomOut = (LinearLayout) view.findViewById(R.id.ll_zoom_out);
        mLlIrcut = (LinearLayout) view.findViewById(R.id.ll_port_ircut);
        mLlPlaback = (LinearLayout) view.findViewById(R.id.ll_port_back);

        mLlCaptureLand = (LinearLayout) view.findViewById(R.id.land_ll_capture);
        mLlRecordLand = (LinearLayout) view.findViewById(R.id.land_ll_record);
        mLlPtzLand = (LinearLayout) view.findViewById(R.id.land_ll_ptz);
        mLlQualityLand = (LinearLayout) view.findViewById(R.id.land_ll_quality);
        mLlSoundLand = (LinearLayout) view.findViewById(R.id.land_ll_sound);
        mLlSpeakLand = (LinearLayout) view.findViewById(R.id.land_ll_speak);
        mLlZoomOutLand = (LinearLayout) view.findViewById(R.id.land_ll_zoom_out);
        mLlIrcutLand = (LinearLayout) view.findViewById(R.id.land_ll_ircut);
        mLlPlabackLand = (LinearLayout) view.findViewById(R.id.land_ll_back);

        return view;
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        // Registers receiver first; it stays registered until onDestroy, including while the
        // fragment is hidden.
        regFilter();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
        mTitle.setText(R.string.real_preview);
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        // Capacity 16 matches the largest layout; these lists grow if more entries are added.
        totalDevices = new ArrayList<MonitorInfo>(16);
        playDevices = new ArrayList<MonitorInfo>(16);
        nextDecices = new ArrayList<MonitorInfo>(16);
        openLists = new ArrayList<MonitorInfo>(16);
        closeLists = new ArrayList<MonitorInfo>(16);

        // Builds the default four-window grid of placeholder entries, since selectedDevices is
        // still empty at this point.
        initMonitor();
        setViewClickListener();
        // fullScreen starts false, so the sliding menu starts in margin touch mode.
        control(!fullScreen);
        // -1 is the value of SCREEN_ORIENTATION_UNSPECIFIED, which lets the system rotate the
        // screen.
        mActivity.setRequestedOrientation(-1);

        netConn = new NetConnUtil(mActivity);
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        }

        // Labels are read once here because the title builders use them on every timer tick.
        quality_smooth = getString(R.string.quality_smooth);
        quality_distinct = getString(R.string.quality_distinct);
        quality_hd = getString(R.string.quality_hd);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Three quarters of the shorter side either way: a 1080 x 1920 screen gives 810 pixels in
        // portrait and also in landscape.
        if (PlayBackFragment.isScreenOriatationPortrait(mActivity)) {
            defaultHeight = dm.widthPixels * 3 / 4;
        } else {
            defaultHeight = dm.heightPixels * 3 / 4;
        }

        // Applies defaultHeight to monitorContent through the handler.
        handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
    }

    /**
     * 设置控件监听
     */
    private void setViewClickListener() {
        // 为操作按钮设置监听事件
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        lowQuality.setOnClickListener(this);
        midQuality.setOnClickListener(this);
        highQuality.setOnClickListener(this);

        ircutNormal.setOnClickListener(this);
        ircutColor.setOnClickListener(this);
        ircutIntelli.setOnClickListener(this);

        ircutNormalLand.setOnClickListener(this);
        ircutColorLand.setOnClickListener(this);
        ircutIntelliLand.setOnClickListener(this);

        mImgStopAll.setOnClickListener(this);
        mImgOne.setOnClickListener(this);
        mImgFour.setOnClickListener(this);

        mImgStopAllLand.setOnClickListener(this);
        mImgOneLand.setOnClickListener(this);
        mImgFourLand.setOnClickListener(this);

        lowQualityLand.setOnClickListener(this);
        midQualityLand.setOnClickListener(this);
        highQualityLand.setOnClickListener(this);

        ptz_auto.setOnClickListener(this);
        ptz_zoom.setOnClickListener(this);
        ptz_focus.setOnClickListener(this);
        land_ptz_auto.setOnClickListener(this);
        land_ptz_focal_length.setOnClickListener(this);
        land_ptz_focus.setOnClickListener(this);

        mImgNine.setOnClickListener(this);
        mImgHex.setOnClickListener(this);

        mImgNineLand.setOnClickListener(this);
        mImgHexLand.setOnClickListener(this);

        // Lens buttons use touch rather than click, so holding moves the lens and releasing stops
        // it; the same listener also serves the pointer arrows inflated later by showPtzPointer.
        ptzListener = new PTZListener();
        mPlus.setOnTouchListener(ptzListener);
        mReduce.setOnTouchListener(ptzListener);
        mPlus_foucs.setOnTouchListener(ptzListener);
        mReduce_focus.setOnTouchListener(ptzListener);

        land_iv_plus.setOnTouchListener(ptzListener);
        land_iv_reduce.setOnTouchListener(ptzListener);
        land_iv_plus_foucus.setOnTouchListener(ptzListener);
        land_iv_reduce_focus.setOnTouchListener(ptzListener);

        // Speak is push-to-talk: SpeakListener's touch handler does the work and its onClick is
        // empty.
        SpeakListener speakListener = new SpeakListener();

        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlPtz.setOnClickListener(this);
        mLlQuality.setOnClickListener(this);
        mLlSound.setOnClickListener(this);

        mLlSpeak.setOnClickListener(speakListener);
        mLlSpeak.setOnTouchListener(speakListener);

        mLlZoomOut.setOnClickListener(this);
        mLlIrcut.setOnClickListener(this);
        mLlPlaback.setOnClickListener(this);

        mLlCaptureLand.setOnClickListener(this);
        mLlRecordLand.setOnClickListener(this);
        mLlPtzLand.setOnClickListener(this);
        mLlQualityLand.setOnClickListener(this);
        mLlSoundLand.setOnClickListener(this);

        mLlSpeakLand.setOnClickListener(speakListener);
        mLlSpeakLand.setOnTouchListener(speakListener);

        mLlZoomOutLand.setOnClickListener(this);
        mLlIrcutLand.setOnClickListener(this);
        mLlPlabackLand.setOnClickListener(this);
    }

    /**
     * Registers the actions that receiver handles, on the activity; onDestroy unregisters it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        // 认证成功广播
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        // 视频数据接收广播
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        // 正在录像广播
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        // 网络变化广播
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");

        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 录像时候，开始广播后的动画显示
     */
    public void startVideoImage() {
        // Swaps the record icon for an animated drawable in both bars and starts it; the casts
        // need each drawable resource to be an animation list.
        mImgRecord.setImageResource(R.drawable.fg_video_recode);
        animation = (AnimationDrawable) mImgRecord.getDrawable();
        animation.start();

        mImgRecordLand.setImageResource(R.drawable.fg_video_recode_land);
        AnimationDrawable animationLand = (AnimationDrawable) mImgRecordLand
                .getDrawable();
        animationLand.start();

        ToastUtil.showToast(mActivity, getString(R.string.record_ing));

        mLlRecord.setSelected(true);
        mLlRecordLand.setSelected(true);
    }

    /**
     * 停止录像，恢复录像时候的动画停止显示
     */
    public void stopVideoImage() {
        // Setting a new image resource below takes the animated drawable out of both views.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        mImgRecord.setImageResource(R.drawable.liveview_recording);
        mImgRecordLand.setImageResource(R.drawable.fullscreen_recording);
        ToastUtil.showToast(mActivity, getString(R.string.record_cancel));

        mLlRecord.setSelected(false);
        mLlRecordLand.setSelected(false);
    }

    /**
     * Builds the four-layout grid from selectedDevices, appending to devices, so every caller has
     * emptied devices first or it is still empty.
     */
    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int size = selectedDevices.size();
        if (size == 0) {//没有选中的设备，四路模式
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                // Placeholders have an empty DID and channel -1; the code treats an empty DID as
                // an empty window throughout.
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {//有选中的设备，按4的整数倍补齐空窗口
            // Rounds the entry count up to a multiple of 4: 5 entries give (1 + 1) * 4 = 8
            // windows, with placeholders at positions 5 to 7.
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        // MonitorView creates one Monitor per window; they are attached by index only when the two
        // counts match.
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        if (monitors.size() == devices.size()) {
            int totalDevicesSize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                // After startAutoPlay, totalDevices holds the same objects as the start of
                // devices, so this sets the same monitors again through the second list.
                if (i < totalDevicesSize) {
                    totalDevices.get(i).monitor = monitors.get(i);
                }
            }
        }
        touchOperateListener(monitors);

        // isInitMode records the layout the grid was built in; channelType moves to FOUR and the
        // layout icons follow.
        isInitMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    /**
     * Every tile gets one listener that first makes the touched tile current, then either drives a
     * drag or passes the event to the gesture detector.
     */
    private void touchOperateListener(List<Monitor> views) {
        for (Monitor view : views) {
            // Digital zoom starts off on every new tile; resetSupportZoom turns it on for the
            // selected one.
            view.support_zoom = false;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // While recording, every tile touch is consumed, so the selection cannot move
                    // away from the recording tile.
                    if (isRecording) {
                        ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                        return true;
                    }
                    // 如果多个窗口，则每次点击（触摸）时更新通道号
                    channelOldSelected = channelCurSelected;
                    // Tile view ids are MonitorView.MONITOR_ID plus the window index, so
                    // subtracting gives the index into devices.
                    channelCurSelected = v.getId() - MonitorView.MONITOR_ID;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    curSelectedMonitor = devices.get(channelCurSelected);

                    if (isLongPress) {
                        if (curPressView == null) {
                            // A long press was flagged but no tile was captured, so events keep
                            // going to the gesture detector.
                            isLongPress = true;
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    // Release puts the tile back in place; the stream is closed
                                    // only if the tile was released over the delete bar and is
                                    // still playing, with isAddChannel true so the grid is kept.
                                    curPressView.setLayoutParams(params);
                                    isLongPress = false;
                                    curPressView = null;
                                    params = null;

                                    mLlDeleteCamera.setVisibility(View.GONE);
                                    mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                    mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);
                                    if (isTouchDelete && checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                        closeSingleVideo(curSelectedMonitor, true);
                                    }

                                    isTouchDelete = false;

                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Offsets are measured from the long-press point, and both
                                    // margins shift so the tile keeps its size: a 30 px drag right
                                    // gives leftMargin + 30 and rightMargin - 30.
                                    int offsetX = (int) event.getRawX() - startX;
                                    int offsetY = (int) event.getRawY() - startY;
                                    m_LinearParams.leftMargin = params.leftMargin + offsetX;
                                    m_LinearParams.rightMargin = params.rightMargin - offsetX;
                                    m_LinearParams.topMargin = params.topMargin + offsetY;
                                    m_LinearParams.bottomMargin = params.bottomMargin - offsetY;

                                    curPressView.setLayoutParams(m_LinearParams);

                                    // The tile's screen position after the move decides the delete
                                    // highlight; the bar is repainted only when the state changes.
                                    curPressView.getLocationOnScreen(location);

                                    // 拖动到删除区域时高亮删除栏
                                    if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                        if (location[1] < deleteHeight) {
                                            if (!isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundColor(Color.RED);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_2);
                                                isTouchDelete = true;
                                            }
                                        } else {
                                            if (isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);
                                                isTouchDelete = false;
                                            }
                                        }
                                    }

                                    break;

                                default:
                                    break;
                            }
                            return true;
                        }
                    } else {
                        return gestureDetector.onTouchEvent(event);
                    }
                }
            });
        }
    }

    /**
     * Fling handling: with PTZ on, the dominant axis sends a camera move; otherwise the horizontal
     * distance pages through windows. Nothing happens while zoomed, and the fling is always
     * consumed.
     */
    private boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        float x = e2.getX() - e1.getX();
        if (!isSupportZoom) {
            if (curSelectedMonitor.monitor.isPTZCap) {//云台控制切换
                float y = e2.getY() - e1.getY();
                float y_abs = Math.abs(y);
                float x_abs = Math.abs(x);
                // Only the dominant axis counts, and only beyond 20 px: a fling of x = +50, y =
                // +10 sends "left". Equal distances on both axes send nothing.
                if (x > 20.0 && x_abs > y_abs) {
                    ptzAuto("left");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzleft));
                } else if (x < -20.0 && x_abs > y_abs) {
                    ptzAuto("right");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzright));
                }

                // Vertical is tested separately, but both axes cannot dominate at once, so at most
                // one command goes out per fling.
                if (y > 20.0 && y_abs > x_abs) {
                    ptzAuto("up");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzup));
                } else if (y < -20.0 && y_abs > x_abs) {
                    ptzAuto("down");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzdown));
                }
            } else {// 其他手势操作
                // Any open control bar is closed before paging; resetIrcutTv(0) also puts the
                // filter buttons back to their first state.
                if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                    resetIrcutTv(0);
                    controlBarView = CONTROL_BAR_VIEW_SPLITE;
                    resetControlBarStatus();
                }
                // A swipe right of more than 20 px goes back one window or page; a swipe left goes
                // forward.
                if (x > 20.0) {
                    isChannelChange = true;
                    // The single view pages with the four-layout method or the nine/sixteen one,
                    // depending on the layout the grid was built in.
                    if (channelType == ChannelType.ONE) {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(RIGHT_SLIP);
                        } else {
                            doSingleResultByInitMode(RIGHT_SLIP);
                        }
                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(RIGHT_SLIP);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(RIGHT_SLIP);
                    } else {
                        doMoreResultByHex(RIGHT_SLIP);
                    }
                } else if (x < -20.0) {
                    isChannelChange = true;
                    if (channelType == ChannelType.ONE) {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(LEFT_SLIP);
                        } else {
                            doSingleResultByInitMode(LEFT_SLIP);
                        }
                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(LEFT_SLIP);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(LEFT_SLIP);
                    } else {
                        doMoreResultByHex(LEFT_SLIP);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends nothing to the device: with the quality bar open it repaints the buttons from the new
     * tile's stored quality, or closes the bar if that tile is not playing.
     */
    private void reQueryQuality() {
        if (controlBarView == CONTROL_BAR_VIEW_QUALITY) {
            if (curSelectedMonitor.isPlaying()) {
                resetImageQuality(curSelectedMonitor.getQuality());
            } else {
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }
        }
    }

    /**
     * Used after paging; unlike reQueryQuality it leaves the bar open when the new tile is not
     * playing.
     */
    private void reQueryQualityByFling() {
        if (controlBarView == CONTROL_BAR_VIEW_QUALITY
                && devices.get(channelCurSelected).isPlaying()) {
            resetImageQuality(devices.get(channelCurSelected).getQuality());
        }
    }

    /**
     * Shows the four-window page holding the selected index; page = index / 4, so index 6 of 8
     * windows shows page 1 of 2.
     */
    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    /**
     * In the single view the indicator counts windows, not pages: index 6 of 8 windows shows dot 6
     * of 8.
     */
    private void viewOneChannel() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);

        monitorView.viewSingle(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

	/**
	 * Steps one window in the single view. At either end the index is clamped, isChannelChange is
	 * cleared and no stream changes.
	 */
	private void doSingleResult(int action) {
		switch (action) {
		case RIGHT_SLIP:
			channelCurSelected--;
			if (channelCurSelected < 0) {
				channelCurSelected = 0;
				isChannelChange = false;
				return;
			}
			// Rebalances streams for the page of the new index before the view changes.
			curChannelStreamByOnes();
			viewOneChannel();
			break;
		case LEFT_SLIP:
			channelCurSelected++;
			if (channelCurSelected >= channelTotal) {
				channelCurSelected = channelTotal - 1;
				isChannelChange = false;
				return;
			}
			curChannelStreamByOnes();
			viewOneChannel();
			break;
		default:
			break;
		}
	}

    /**
     * Pages the four layout while keeping the same slot: index 5 becomes 9 going forward or 1
     * going back; the first and last pages stop the move.
     */
    private void doMoreResult(int action){
    	int curPage = channelCurSelected / 4;
    	switch (action) {
		case RIGHT_SLIP:
			curPage = curPage - 1;
			if (curPage < 0) {
				isChannelChange = false;
				return;
			}
			channelCurSelected -= 4;
    		viewFourChannel();
    		// Here the view changes first and the streams follow, the reverse of the order in
    		// doSingleResult.
    		curChannelStreamByOnes(4);
			break;
		case LEFT_SLIP:
			curPage = curPage + 1;
			if (curPage >= channelTotal / 4) {
				isChannelChange = false;
				return;
			}
			channelCurSelected += 4;
    		viewFourChannel();
    		curChannelStreamByOnes(4);
			break;
		default:
			break;
		}
    }

	/**
	 * Highlights the tile; when listening is on and the selection changed, audio is closed on the
	 * tile at channelSupportAudio and opened on the new one.
	 */
	private void cutMonitor(int channel) {
		monitorView.isSelectedChannel(channel);
		if (isSupportAudio) {
			if (isChannelChange) {
				// resetSupportAudio sets channelSupportAudio whenever it turns listening on, so it
				// holds an index whenever isSupportAudio is true.
				DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), String.valueOf(devices.get(channelSupportAudio).getChannel()));
				DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
				
				channelSupportAudio = channelCurSelected;
			}
		}
		// Cleared here whether or not audio moved, so the next selection change is detected anew.
		isChannelChange = false;
	}

    /**
     * Android calls this only when the activity handles orientation changes itself. While hidden
     * nothing changes here; showing the fragment restores portrait instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        if (!isHidden) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	// The four layout and the nine/sixteen layouts use different MonitorView
            	// full-screen calls, chosen by isInitMode.
            	if (isInitMode == ChannelType.FOUR) {
            		landscapeScreen();
				}else{
					landscapeScreenByInitMode();
				}
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            	if (isInitMode == ChannelType.FOUR) {
            		portraitScreen();
				}else{
					portraitScreenByInitMode();
				}
            }
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }
    }

    /**
     * Hides the portrait bars, shows the landscape ones, lays the tiles out for full screen and
     * disables the sliding menu swipe; an open PTZ panel is moved to its landscape twin.
     */
    private void landscapeScreen(){
        fullScreen = true;
        MyApplication.showOrHideFullScreen(getActivity(), true);
        mHeaderBar.setVisibility(View.GONE);
        mControlBar.setVisibility(View.GONE);
        mModeBar.setVisibility(View.GONE);
        mLandModeBar.setVisibility(View.VISIBLE);
        mLandControlBar.setVisibility(View.VISIBLE);
        monitorView.fullScreenView(channelTotal, fullScreen);
        control(!fullScreen);
        if (isSupportPTZ) {
            land_showPtz.setVisibility(View.VISIBLE);
            // Whichever portrait PTZ panel is open decides which landscape checkbox is selected;
            // closeOperateFocus then hides every portrait panel and drops the pointer layout.
            if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
                id_layout_ptz_operate.setVisibility(View.GONE);
                id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
                land_ptz_focal_length.setSelected(true);
                closeOperateFocus();
            }else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
                id_layout_ptz_operate_focus.setVisibility(View.GONE);
                id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
                land_ptz_focus.setSelected(true);
                closeOperateFocus();
			}else if (ptzPop != null && ptzPop.isShowing()) {
                land_ptz_auto.setSelected(true);
                closeOperateFocus();
            }
        }
	}

    private void portraitScreen(){
        fullScreen = false;
        MyApplication.showOrHideFullScreen(getActivity(), false);
        mHeaderBar.setVisibility(View.VISIBLE);
        mControlBar.setVisibility(View.VISIBLE);
        mModeBar.setVisibility(View.VISIBLE);
        mLandModeBar.setVisibility(View.GONE);
        mLandControlBar.setVisibility(View.GONE);
        monitorView.fullScreenView(channelTotal, fullScreen);
        control(!fullScreen);
        if (isSupportPTZ) {
            showPtz.setVisibility(View.VISIBLE);
            if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
            	id_land_layout_ptz_operate.setVisibility(View.GONE);
                id_layout_ptz_operate.setVisibility(View.VISIBLE);
                ptz_zoom.setSelected(true);
                closeOperateFocusLand();
			}else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
                id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
                ptz_focus.setSelected(true);
                closeOperateFocusLand();
			}else if (ptzPop != null && ptzPop.isShowing()) {
                ptz_auto.setSelected(true);
                closeOperateFocusLand();
            }
        }
    }

    /**
     * isStop true lets the menu be opened from the screen edge, false stops swiping it open; every
     * caller passes !fullScreen.
     */
    private void control(boolean isStop){
        if (isStop) {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores streams only when MainActivity's mLastPosition is 2.
        if (((MainActivity) mActivity).mLastPosition == 2) {
        	checkIsAutoPlay();
		} 
    }

    /**
     * Hide saves the tile list to FList and preferences, closes every stream and drops pending
     * messages. Show restores streams, keeps the screen on, puts back the portrait layout if
     * needed and jumps to a tile requested by PlayBackFragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
        	// FList's list is rebuilt from scratch, but only when something is playing: playing
        	// windows are saved with play true, other non-empty windows with play false, and
        	// placeholders are left out.
        	FList.getInstance().clearLiveViews();
        	if (playDevices.size() > 0) {
        		for (int i = 0; i < devices.size(); i++) {
        			MonitorInfo deviceInfo = devices.get(i);
				boolean isPlay = deviceInfo.isPlaying();
				if (isPlay) {
					ChannelInfo channelInfo = new ChannelInfo(deviceInfo.getDid(), deviceInfo.getChannel(), false, deviceInfo.getName(), deviceInfo.getNickName(), deviceInfo.getChannelSize(), true);
					FList.getInstance().addLiveViewData(channelInfo);
				}else {
					if (!TextUtils.isEmpty(deviceInfo.getDid())) {
        					ChannelInfo channelInfo = new ChannelInfo(deviceInfo.getDid(), deviceInfo.getChannel(), false, deviceInfo.getName(), deviceInfo.getNickName(), deviceInfo.getChannelSize(), false);
        					FList.getInstance().addLiveViewData(channelInfo);
    					}
				}
			}
        		// Kept so startAutoPlayByHidden can restore the selected slot: its place among the
        		// saved windows, which leave out the empty ones.
        		hiddenSelected = 0;
        		// Counts non-empty windows before the selected one: with windows [A, empty, B] and
        		// B selected, hiddenSelected is 1, which is B's index in the saved list.
        		for (int i = 0; i < channelCurSelected; i++) {
        			if (!TextUtils.isEmpty(devices.get(i).getDid())) hiddenSelected++;
        		}
        		if (FList.getInstance().getLiveViewsSize() > 0) {
        			// Saved as 4, 9 or 16; it starts at 16 so HEX needs no branch of its own.
        			int last_play_init_mode = 16;
        			String jsonToString = SharedPreferenceUtil.listToString(FList.getInstance().getLiveViewLists());
        			if (jsonToString != null) {
        				SharedPreferences.Editor edit = session.edit();
        				edit.putString("lastPlayInformation", jsonToString);
        				if (isInitMode == ChannelType.FOUR) {
        					last_play_init_mode = 4;
        				}else if (isInitMode == ChannelType.NINE) {
        					last_play_init_mode = 9;
        				}
        				edit.putInt("lastPlayInitMode", last_play_init_mode);
        				// commit writes the preferences synchronously on this thread before the
        				// streams are closed.
        				edit.commit();
					}
				}
			}
			// needClearView true empties the grid; isInitView false leaves it without monitors
			// until a restore rebuilds it.
			if (ChannelType.FOUR == isInitMode) {
        		closeAllVideo(true, false);
			}else{
				closeAllVideoByInitMode(true, isInitMode, false);
			}
            mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Remembered so that showing the fragment again lays out the portrait bars once.
            if (isScreenLandscape()) {
            	isBackByLandscape = true;
            }else{
            	isBackByLandscape = false;
            }
            if (!offLineDidPositions.isEmpty()) {
            	offLineDidPositions.clear();
            }
			// Drops pending timeouts, reconnect waits and posted timer ticks so none of them run
			// while hidden.
			handler.removeCallbacksAndMessages(null);
        } else {
        	if (((MainActivity) mActivity).mLastPosition == 2) {
            	checkIsAutoPlay();
			} 
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (isBackByLandscape) {
            	isBackByLandscape = false;
            	if (isInitMode == ChannelType.FOUR) {
            		portraitScreen();
				}else{
					portraitScreenByInitMode();
				}
            	handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
    		}
            // PlayBackFragment can ask to come back to a DID and channel; if that stream is in
            // playDevices its tile becomes selected and the view then toggles between single and
            // grid as a double tap would.
            if (PlayBackFragment.goLiveview) {
                PlayBackFragment.goLiveview = false;
                if (!TextUtils.isEmpty(PlayBackFragment.goLiveviewDid)) {
                	for (MonitorInfo monitorInfo : playDevices) {
						if (PlayBackFragment.goLiveviewDid.equals(monitorInfo.getDid()) && PlayBackFragment.goLiveviewChannel == monitorInfo.getChannel()) {
							int position = monitorInfo.getPosition();
							channelCurSelected = position;
							curSelectedMonitor = devices.get(channelCurSelected);
							if (isInitMode == ChannelType.FOUR) {
								if (channelType == ChannelType.ONE) {
									viewFourChannel();
								}else{
									viewOneChannel();
								}
							}else if (isInitMode == ChannelType.NINE) {
								if (channelType == ChannelType.ONE) {
		                				viewNineChannel();
								}else{
		                				viewOneChannelbyInitMode();
								}
							}else if (isInitMode == ChannelType.HEX) {
								if (channelType == ChannelType.ONE) {
		                				viewHexChannel();
								}else{
		                				viewOneChannelbyInitMode();
								}
							}
							break;
						}
					}
                	PlayBackFragment.goLiveviewDid = null;
				}
            }
        }
        // Stored last, so the code above still sees the previous value.
        isHidden = hidden;
    }

    /**
	 * 检查设备添加删除，是否需要自动重启播放
	 */
	private void checkIsAutoPlay() {
		// A non-empty FList list means there is something to restore: after device management it
		// is replayed from window 0 in the four layout, otherwise the hidden layout and selection
		// come back. An empty list only makes sure the empty tiles exist.
		if (FList.getInstance().getLiveViewsSize() > 0 ) {
			if (FList.isDeviceMenegment()) {
				startAutoPlay(FList.getInstance().getLiveViewLists());
			}else{
				startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
			}
			// The device-management flag is reset as soon as it has been read, so it affects a
			// single restore.
			FList.setDeviceMenegment(false);
		}else {
			if (isInitMode == ChannelType.FOUR) {
				openNoDataPlay();
			}else{
				openNoDataPlayByInitMode(isInitMode);
			}
		}
	}

	/**
	 * Rebuilds devices from the saved list in the layout of isInitMode and opens every entry saved
	 * as playing, on every page, not only the page in view.
	 */
	private void startAutoPlayByHidden(List<ChannelInfo> liveViewLists) {
		if (liveViewLists == null || liveViewLists.size() == 0) {
			return;
		}
		// hiddenSelected is used once and reset.
		channelCurSelected = hiddenSelected;
		hiddenSelected = 0;
		selectedDevices.clear();
		playDevices.clear();
		totalDevices.clear();
		devices.clear();
		getSelectedDevices(liveViewLists);
		totalDevices.addAll(selectedDevices);
		// FList's copy is cleared once it has been turned into MonitorInfo entries.
		FList.getInstance().clearLiveViews();
		List<MonitorInfo> curPageDevices = null;
		if (isInitMode == ChannelType.FOUR) {
			initMonitor();
			curPageDevices = new ArrayList<MonitorInfo>(4);
		}else if (isInitMode == ChannelType.NINE) {
			initMonitorNine();
			curPageDevices = new ArrayList<MonitorInfo>(9);
		}else {
			initMonitorHex();
			curPageDevices = new ArrayList<MonitorInfo>(16);
		}
		// If the saved index lies beyond the rebuilt list, the last real entry is selected
		// instead.
		if (channelCurSelected > devices.size() - 1) {
			channelCurSelected = selectedDevices.size() -1;
		}
		curSelectedMonitor = devices.get(channelCurSelected);
		Iterator<MonitorInfo> iterator = devices.iterator();
		while (iterator.hasNext()) {
			MonitorInfo waitPlayDid = iterator.next();
			// isPlaying here is the play flag saved with the entry; placeholders and entries saved
			// as not playing stay idle.
			if (waitPlayDid.isPlaying()) {
				Monitor monitor = waitPlayDid.monitor;
				String m_did = monitor != null ? monitor.getDID() : null;
				if (monitor != null && !TextUtils.isEmpty(m_did)) {
					monitorView
							.setViewVisibility(15000, View.GONE, waitPlayDid.getPosition());
					monitorView
							.setViewVisibility(16000, View.VISIBLE, waitPlayDid.getPosition());
					
					// Each Monitor listens for its own channel; the fragment also registers for
					// the device through registerDevice, which uses the fixed value 10000.
					DevicesManage.getInstance().regAVListener(m_did, monitor.getMchannel(), monitor);
					registerDevice(m_did, this);
					curPageDevices.add(waitPlayDid);
				}
			}
		}
		if (!curPageDevices.isEmpty()) {
			// contains and indexOf use ChannelVO.equals; a match adds the channel to the earlier
			// object, so a mask device gets one open request covering all its channels.
			List<ChannelVO> channelList = new ArrayList<ChannelVO>(1);
			for (MonitorInfo minfo : curPageDevices) {
				ChannelVO vo = new ChannelVO();
				String did = minfo.getDid();
				DeviceInfo info = minfo.getDeviceInfo();
				if (null != info) {
					Monitor p2p = minfo.monitor;
					int channel = p2p.getMchannel();
					vo.did = did;
					vo.size = info.getChannelSize();
					vo.channels.add(channel);
					vo.isMask = info.isOpenMask();
					if (channelList.contains(vo)) {
						vo = channelList.get(channelList.indexOf(vo));
						vo.channels.add(channel);
					}else{
						channelList.add(vo);
					}
				}else{
					// An entry without DeviceInfo ends the whole restore before any stream is
					// opened, so playDevices stays empty in that case.
					return;
				}
			}
			for (ChannelVO vo : channelList) {
				// Mask devices get one open for all their channels as a mask string; the others
				// get one open per channel. Every open asks for quality 5.
				if (vo.isMask) {
					String channels = "0";
					if (vo.size>1) {
						channels = getChannel(vo.channels,vo.size);
					}
					openVideoStream(vo.did, channels, 5);
				}else{
					for (int channel : vo.channels) {
						openVideoStream(vo.did, String.valueOf(channel), 5);
					}
				}
			}
			for (MonitorInfo monitorInfo : curPageDevices) {
				playDevices.add(monitorInfo);
				monitorInfo.setPlaying(true);
			}
		}
		// A restore with exactly one playing entry goes straight to the single view.
		if (isInitMode == ChannelType.FOUR) {
			indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
			indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
			
			if(curPageDevices.size() == 1) {
				viewOneChannel();
			}else{
				viewFourChannel();
			}
		}else if (isInitMode == ChannelType.NINE) {
			indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
			indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
			
			if(curPageDevices.size() == 1) {
				viewOneChannelbyInitMode();
			}else{
				viewNineChannel();
			}
		}else if (isInitMode == ChannelType.HEX) {
			indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
			indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
			
			if(curPageDevices.size() == 1) {
				viewOneChannelbyInitMode();
			}else{
				viewHexChannel();
			}
		}
		// Marks the stop-all button selected now that streams are open.
		if(!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			mImgStopAllLand.setSelected(true);
		}
		// The timer first fires after 1 s and then every 1.5 s.
		if(mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
		}
	}

	/**
	 * 启动播放
	 * 
	 * @param liveViewLists
	 */
	private void startAutoPlay(List<ChannelInfo> liveViewLists) {
		// Used for picker and device-management results: always the four layout, starting at
		// window 0, and runAutoPlay opens only the first page.
		if (liveViewLists == null || liveViewLists.size() == 0) {
			return;
		}
		channelCurSelected = 0;
		selectedDevices.clear();
		devices.clear();
		playDevices.clear();
		totalDevices.clear();
		getSelectedDevices(liveViewLists);
		totalDevices.addAll(selectedDevices);
		boolean isIPC = false;
		// A single chosen channel is shown in the single view.
		if (FList.getInstance().getLiveViewsSize() == 1) {
			isIPC = true;
		}
		FList.getInstance().clearLiveViews();
		initMonitor();
		runAutoPlay(isIPC);

	}

	private void runAutoPlay(boolean isIPC) {
		// Opens the page holding channelCurSelected, which startAutoPlay sets to 0 before calling,
		// so that is page 0.
		int page = channelCurSelected / 4;
		curSelectedMonitor = devices.get(channelCurSelected);
		List<MonitorInfo> curPageDevices = new ArrayList<MonitorInfo>(4);
		// Indexes page * 4 to page * 4 + 3 exist because initMonitor makes channelTotal a multiple
		// of 4.
		for (int i = page * 4, max = ((page + 1) * 4); i < max; i++) {
			MonitorInfo m_monitorInfo = devices.get(i);
			Monitor monitor = m_monitorInfo.monitor;
			String did = monitor != null ? monitor.getDID() : null;
			if (monitor != null && !TextUtils.isEmpty(did)) {
				monitorView
						.setViewVisibility(15000, View.GONE, m_monitorInfo.getPosition());
				monitorView
						.setViewVisibility(16000, View.VISIBLE, m_monitorInfo.getPosition());
						
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
				registerDevice(did, this);
				curPageDevices.add(m_monitorInfo);
			}
		}
		//同一个did 合并为一个对象
		if (!curPageDevices.isEmpty()) {
			List<ChannelVO> channelList = new ArrayList<ChannelVO>(1);
			int size = 0;
			for (MonitorInfo minfo : curPageDevices) {
				ChannelVO vo = new ChannelVO();
				String did = minfo.getDid();
				DeviceInfo info = minfo.getDeviceInfo();
				Monitor p2p = minfo.monitor;
				int channel = p2p.getMchannel();
				vo.did = did;
				vo.size = info.getChannelSize();
				vo.channels.add(channel);
				vo.isMask = info.isOpenMask();
				// size counts entries of curPageDevices from 0, and there are at most four of
				// them, so size / 4 is always 0 and every entry passes when page is 0.
				if (size++ / 4 == page) {
					if (channelList.contains(vo)) {
						vo = channelList.get(channelList.indexOf(vo));
						vo.channels.add(channel);
					}else{
						channelList.add(vo);
					}
				}
			}
			//开始播放
			for (ChannelVO vo : channelList) {
				if (vo.isMask) {
					String channels = "0";
					if (vo.size>1) {
						channels = getChannel(vo.channels,vo.size);
					}
					openVideoStream(vo.did, channels, 5);
				}else{
					for (int channel : vo.channels) {
						openVideoStream(vo.did, String.valueOf(channel), 5);
					}
				}
			}
			for (MonitorInfo monitorInfo : curPageDevices) {
				monitorInfo.setPlaying(true);
				playDevices.add(monitorInfo);
			}
		}

		indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
		if(isIPC) {
			viewOneChannel();
		}
		if(mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 1000,1500);
		}
		if(!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			mImgStopAllLand.setSelected(true);
		}
	}

	/**
	 * Builds "mask" followed by one digit per channel of the device, 1 for each channel in the
	 * list: channels [0, 2] of a 4-channel device give mask1010. getVideoQuility reads the digits
	 * back from index 4.
	 */
	private static String getChannel(List<Integer> channels,int size){
		// Capacity is 4 for the prefix plus one character per channel.
		StringBuilder sb = new StringBuilder(size + 4);
		sb.append("mask");
		for (int i = 0; i < size; i++) {
			if (channels.contains(i)) {
				sb.append("1");
			}else{
				sb.append("0");
			}
		}
		return sb.toString();
		
	}

    @Override
    public void onClick(View v) {
       int id= v.getId();
        // The PTZ checkboxes are handled first and skip the double-click guard; every other id
        // goes through DoubleClickAble.
        if (id == R.id.land_ptz_auto) {//云台自动
            // PTZ actions need a playing, online tile. Clicking a selected box sends type 4, which
            // clears all three and shows the pointer arrows.
            if (checkCurrentItemStatus(channelCurSelected)) {
                if (!land_ptz_auto.isSelected()) {// 从未选中---变成选中
                    ptzControlLand(1);
                } else {// 选中--变成未选中
                    ptzControlLand(4);
                }
            }
        } else if (id == R.id.ptz_auto) {//云台自动

            if(checkCurrentItemStatus(channelCurSelected)){
                if (!ptz_auto.isSelected()) {//未选中--->选中

                    ptzControl(1);
                } else {//从选中变为未选中
                    ptzControl(4);
                }
            }

            } else if (id == R.id.land_ptz_focal_length) {// 焦距
                if (checkCurrentItemStatus(channelCurSelected)) {
                    if (!land_ptz_focal_length.isSelected()) {
                        ptzControlLand(2);
                    } else {
                        ptzControlLand(4);
                    }
                }
            } else if (id == R.id.ptz_zoom) {
                if(checkCurrentItemStatus(channelCurSelected)){

                    if(!ptz_zoom.isSelected()){

                        ptzControl(2);

                    }else{
                        ptzControl(4);
                    }

                }

            } else if (id == R.id.land_ptz_focus) {// 聚焦

                if (checkCurrentItemStatus(channelCurSelected)) {// 底部显示
                    if (!land_ptz_focus.isSelected()) {
                        ptzControlLand(3);
                    } else {
                        ptzControlLand(4);
                    }
                }
            } else if (id == R.id.ptz_focus) {// 聚焦
                if(checkCurrentItemStatus(channelCurSelected)){
                    if(!ptz_focus.isSelected()){

                        ptzControl(3);

                    }else{
                        ptzControl(4);
                    }
                }

            } else {
                // isFastDoubleClick returning true drops this click.
                if (DoubleClickAble.isFastDoubleClick()) { // 防止双击
                    return;
                }
                switch (id) {
                    case R.id.iv_left_back:
                        // 录制时不能切换
                        if (isRecording) {
                            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                            return;
                        }
                        // The left button toggles the secondary sliding menu; it is blocked while
                        // recording.
                        if (mSlidingMenu.isSecondaryMenuShowing()) {
                            mSlidingMenu.showContent();
                        } else {
                            mSlidingMenu.showSecondaryMenu();
                        }
                        break;

                    case R.id.iv_right_back:
                        // Multi-channel picker; onActivityResult replaces every stream with its
                        // result.
                        Intent addChannelIntent = new Intent(getActivity(), AddMoreChannelActivity.class);
                        startActivityForResult(addChannelIntent, REQUEST_ADD_MORE_CHANNEL);
                        break;
                    case R.id.land_ll_capture:// 截图
                    case R.id.ll_capture:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // A snapshot needs a decoded frame; convertBitmap builds the bitmap
                            // from the last YUV data and its width and height.
                            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                                screenShots(mActivity, curSelectedMonitor.getDid(),
                                        channelCurSelected,
                                        Monitor.convertBitmap(
                                                curSelectedMonitor.monitor.m_yuvDatas,
                                                curSelectedMonitor.monitor.m_width,
                                                curSelectedMonitor.monitor.m_height),
                                        curSelectedMonitor.getNickName());
                            }
                        }

                        break;

                    case R.id.land_ll_record:// 录制
                    case R.id.ll_record:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // Record toggles must be at least 3 s apart: a second tap 2 s after
                            // the first is ignored. A negative difference, from a clock set back,
                            // is let through.
                            long time = System.currentTimeMillis();
                            long temp = time - lastClickTime;
                            if (temp > 0 && temp < 3 * 1000) {
                                return;
                            }
                            lastClickTime = time;
                            singleRecording();
                        }
                        break;
                    case R.id.land_ll_ptz:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            resetPTZControlLand();
                        }
                        break;
                    case R.id.ll_ptz:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            resetPTZControl();
                        }
                        break;
                    case R.id.land_ll_quality:// 画质
                    case R.id.ll_quality:// 画质
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // Toggles the quality bar; opening it asks the device for the current
                            // quality, and the reply paints the buttons.
                            queryVideoQuality(devices.get(channelCurSelected));
                        }

                        break;
                    case R.id.land_ll_sound:// 声音
                    case R.id.ll_sound:// 声音
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            resetSupportAudio();
                        }
                        break;
                    case R.id.land_ll_ircut:// 镜像
                    case R.id.ll_port_ircut:// 镜像
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            String did = devices.get(channelCurSelected).getDid();
                            // DIDs starting with this prefix get the unsupported toast without any
                            // request.
                            if (did.startsWith("p6s---")) {
                                ToastUtil.showToast(mActivity, LiveViewFragment.this.getString(R.string.mirror_toast_unsupport));
                                return;
                            }
                            DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                            // Single-channel devices need isDoubleIrcut for the filter;
                            // multi-channel devices are checked against the capability reply
                            // instead.
                            if (dev != null && dev.getChannelSize() == 1 && !dev.isDoubleIrcut){
                                ToastUtil.showToast(mActivity, LiveViewFragment.this.getString(R.string.mirror_toast_unsupport));
                                return;
                            }
                            queryIrcut(devices.get(channelCurSelected), dev);
                        }

                        break;
                    case R.id.liveview_page_one_img:
                    case R.id.land_btn_split_1:
                        // The single view is always allowed; the other layout buttons are refused
                        // while zoomed (see resetSpliteModeByInitMode).
                        if (channelType != ChannelType.ONE) {
                            resetSpliteModeByInitMode(ChannelType.ONE);
                        }
                        break;
                    case R.id.liveview_page_four_img:
                    case R.id.land_btn_split_4:
                        if (channelType != ChannelType.FOUR) {
                            resetSpliteModeByInitMode(ChannelType.FOUR);
                        }
                        break;
                    case R.id.liveview_page_nine_img:
                    case R.id.land_btn_split_9:
                        if (channelType != ChannelType.NINE) {
                            resetSpliteModeByInitMode(ChannelType.NINE);
                        }
                        break;
                    case R.id.liveview_page_hex_img:
                    case R.id.land_btn_split_16:
                        if (channelType != ChannelType.HEX) {
                            resetSpliteModeByInitMode(ChannelType.HEX);
                        }
                        break;
                    case R.id.land_ll_zoom_out: // 全屏模式下的数字缩放
                    case R.id.ll_zoom_out:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // 录制时不能切换
                            if (isRecording) {
                                ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                                return;
                            }
                            resetSupportZoom();
                        }
                        break;
                    case R.id.land_tv_quality_low:// 低质量
                    case R.id.tv_quality_low:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // Low writes 5, mid 1 and high 6; nothing is sent when the tile
                            // already has that value. The wait dialog is shown after the request.
                            if (curSelectedMonitor.getQuality() != 5) {
                                setImageQuality(5);
                                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                            }
                        }

                        break;
                    case R.id.land_tv_quality_mid:// 中质量
                    case R.id.tv_quality_mid:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            if (curSelectedMonitor.getQuality() != 1) {
                                setImageQuality(1);
                                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                            }
                        }

                        break;
                    case R.id.land_tv_quality_high:// 高质量
                    case R.id.tv_quality_high:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            if (curSelectedMonitor.getQuality() != 6) {
                                // High first repaints the buttons, then keepOnlyHigh moves one
                                // other playing tile that has 6 down to 5, then requests 6 for
                                // this tile.
                                resetImageQuality(6);
                                keepOnlyHigh();
                                setImageQuality(6);
                                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                            }
                        }

                        break;
                    case R.id.land_iv_all_stop:// 关闭所有视频
                    case R.id.iv_all_stop:// 关闭所有视频
                        // With nothing playing the button restores the saved list, and returns
                        // early unless every saved DID is still known by FList.
                        if (playDevices.size() <= 0) {
                            session = PreferenceManager
                                    .getDefaultSharedPreferences(mActivity);
                            String lastPlayInformation = session.getString(
                                    "lastPlayInformation", null);
                            if (lastPlayInformation != null) {
                                liveViewListsTemp = SharedPreferenceUtil
                                        .StringToList(lastPlayInformation);
                                if (!checkRestorePlay(liveViewListsTemp)) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        if (liveViewLists == null) {
                            liveViewLists = new ArrayList<>();
                        }
                        // Something is playing: the window list is saved, everything closes and an
                        // empty grid of the same layout is shown.
                        if (playDevices.size() > 0) {// 有已连接成功视频
                            liveViewLists.clear();
                            // Saved as in onHiddenChanged: playing windows with play true, and
                            // windows whose DID FList knows with play false.
                            for (MonitorInfo mInfo : devices) {

                                if (mInfo.isPlaying()) {
                                    ChannelInfo cInfo = new ChannelInfo(mInfo.getDid(),
                                            mInfo.getChannel(),
                                            false, mInfo.getName(), mInfo.getNickName(),
                                            mInfo.getChannelSize(), true);
                                    liveViewLists.add(cInfo);
                                } else {
                                    if (FList.getInstance().getDeviceInfoById(mInfo.getDid()) != null) {
                                        ChannelInfo cInfo = new ChannelInfo(mInfo.getDid(),
                                                mInfo.getChannel(),
                                                false, mInfo.getName(), mInfo.getNickName(),
                                                mInfo.getChannelSize(), false);
                                        liveViewLists.add(cInfo);
                                    }
                                }

                            }

                            if (ChannelType.FOUR == isInitMode) {
                                closeAllVideo(true, true);
                                if (isScreenLandscape()) {// 全屏状态时只有一个窗口
                                    landscapeScreen();
                                }
                            } else {
                                closeAllVideoByInitMode(true, isInitMode, true);
                                if (isScreenLandscape()) {// 全屏状态时只有一个窗口
                                    landscapeScreenByInitMode();
                                }
                            }

                            // Pending timeouts and reconnect waits are dropped along with the
                            // streams.
                            handler.removeCallbacksAndMessages(null);
                            if (liveViewLists.size() > 0) {
                                String info = SharedPreferenceUtil.listToString(liveViewLists);
                                if (info != null) {
                                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                    SharedPreferences.Editor editor = session.edit();
                                    editor.putString("lastPlayInformation", info);
                                    // Stores the layout as 4, 9 or 16 for the restore branch
                                    // below.
                                    int initModeCount = 4;
                                    if (isInitMode == ChannelType.FOUR) {
                                        initModeCount = 4;
                                    } else if (isInitMode == ChannelType.NINE) {
                                        initModeCount = 9;
                                    } else {
                                        initModeCount = 16;
                                    }
                                    editor.putInt("lastPlayInitMode", initModeCount);
                                    editor.commit();
                                }
                            }
                        } else {// 恢复播放上次连接的视频

                            session = PreferenceManager
                                    .getDefaultSharedPreferences(mActivity);
                            String lastPlayInformation = session.getString(
                                    "lastPlayInformation", null);
                            if (lastPlayInformation != null) {
                                liveViewListsTemp = SharedPreferenceUtil
                                        .StringToList(lastPlayInformation);
                                if (!checkRestorePlay(liveViewListsTemp)) {
                                    return;
                                }
                            }
                            // A missing value defaults to 4; any value other than 4 or 9 restores
                            // the sixteen layout.
                            int initModeCount = session.getInt("lastPlayInitMode", 4);
                            if (initModeCount == 4) {
                                isInitMode = ChannelType.FOUR;
                            } else if (initModeCount == 9) {
                                isInitMode = ChannelType.NINE;
                            } else {
                                isInitMode = ChannelType.HEX;
                            }
                            if (lastPlayInformation != null) {
                                liveViewLists = liveViewListsTemp;
                                if (liveViewLists != null && liveViewLists.size() > 0) {
                                    // Restores with the saved layout and with hiddenSelected,
                                    // which is 0 unless a hide has set it since its last use.
                                    startAutoPlayByHidden(liveViewLists);
                                    // The in-memory list is cleared after use; the preferences
                                    // still hold the saved copy.
                                    liveViewLists.clear();
                                    if (isScreenLandscape()) {// 全屏状态时只有一个窗口
                                        landscapeScreen();
                                    }
                                } else {
                                    ToastUtil.showToast(getActivity(), "没有可以恢复的通道");
                                }
                            }
                        }

                        break;
                    case R.id.land_tv_ircut_normal: // 镜像正常
                    case R.id.tv_ircut_normal:
                        // The current mode is kept in preIrcutMode before it is overwritten and
                        // sent. These buttons have no checkCurrentItemStatus guard; they do
                        // nothing until ircut has been loaded.
                        if (ircut == null) break;
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "passivity";
                        resetIrcutTv(0);
                        setIrcut();
                        break;
                    case R.id.land_tv_ircut_color: // 镜像彩色
                    case R.id.tv_ircut_color:
                        if (ircut == null) break;
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "color";
                        resetIrcutTv(1);
                        setIrcut();
                        break;
                    case R.id.land_tv_ircut_intelli: // 镜像智能
                    case R.id.tv_ircut_intelli:
                        if (ircut == null) break;
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "intelligent";
                        resetIrcutTv(2);
                        setIrcut();
                        break;

                    case R.id.land_ll_back:
                    case R.id.ll_port_back:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // Opens playback for the selected tile through MenuFragment.
                            switchBackView();
                        }
                        break;
                }
            }
        }

        /**
         * 自动
         */
        private void ptzAuto(final String action) {
            // Sends a single pan command for a fling direction at the saved ptz_speed (default 5),
            // with no start/stop pair, unlike PTZListener; the reply is not handled.
            MonitorInfo device = devices.get(channelCurSelected);
            if(device == null){
                ToastUtil.showToast(mActivity, getString(R.string.ple_select_channel));
                return;
            }
            String did = device.getDid();
            if (!TextUtils.isEmpty(did)) {
                DevicesManage.getInstance().ptzNormal(did, device.getChannel() + "", action, session.getInt("ptz_speed", 5) + "", "500", null);// 未做结果回调
            }
        }

        /**
         * 关闭焦距聚焦窗口
         */
        private void closeOperateFocus() {
            // Hides the portrait zoom and focus panels and the PTZ area, hides the pointer arrows
            // and drops the inflated pointer layout so it is inflated again next time.
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            ptz_zoom.setSelected(false);
            showPtz.setVisibility(View.GONE);
            showPtzPointer(false);
            ptzPointerLayout1 = null;
        }

        /**
         * 关闭焦距聚焦窗口
         */
        private void closeOperateFocusLand() {
            id_land_layout_ptz_operate_focus
                    .setVisibility(View.GONE);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            land_ptz_focal_length.setSelected(false);
            land_showPtz.setVisibility(View.GONE);
            showPtzPointer(false);
            ptzPointerLayout1 = null;
        }

        // 显示或隐藏全屏下的控制栏
        public void hideOrShowLandscape() {
            // Acts only in full screen; the two landscape bars are shown or hidden together,
            // decided by the control bar's visibility.
            if (fullScreen) {// 全屏
                if (mLandControlBar.getVisibility() == View.VISIBLE) {// 隐藏
                    mLandModeBar.setVisibility(View.GONE);
                    mLandControlBar.setVisibility(View.GONE);
                } else {// 显示
                    mLandModeBar.setVisibility(View.VISIBLE);
                    mLandControlBar.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * 切换导航按钮状态
         *
         * @param zoom 按钮
         */
        private void changeZoomStatus(boolean zoom) {
            if (zoom) {
                mLlZoomOut.setSelected(true);
                mLlZoomOutLand.setSelected(true);
            } else {
                mLlZoomOut.setSelected(false);
                mLlZoomOutLand.setSelected(false);
            }
        }

        /**
         * Gate for most controls: the window must be playing and not offline.
         */
        private boolean checkCurrentItemStatus(int position) {
            MonitorInfo device = devices.get(position);
            if (device != null) {
                if (device.isPlaying() && !device.isOffLine) {   //设备必须处于播放状态,且不能处于离线状态
                    return true;

                }
            }
            return false;
        }

        /**
         * Looser gate for the delete drag: playing is enough, so an offline tile can still be
         * dragged to the delete bar.
         */
        private boolean checkCurrentItemStatusByCloseSingVideo(int position) {
            MonitorInfo device = devices.get(position);
            if (device != null) {
                if (device.isPlaying()) {   //设备必须处于播放状态
                    return true;
                }
            }
            return false;
        }

        /**
         * 切换导航按钮状态
         *
         * @param ptz 按钮
         */
        private void changePtzStatus(boolean ptz) {
            if (ptz) {
                mLlPtz.setSelected(true);
                mLlPtzLand.setSelected(true);
            } else {
                mLlPtz.setSelected(false);
                mLlPtzLand.setSelected(false);
            }
        }

        /**
         * 切换导航按钮状态
         *
         * @param quality 按钮
         */
        private void changeQualityStatus(boolean quality) {
            if (quality) {
                mLlQuality.setSelected(true);
                mLlQualityLand.setSelected(true);
            } else {
                mLlQuality.setSelected(false);
                mLlQualityLand.setSelected(false);
            }
        }

        /**
         * 切换导航按钮状态
         *
         * @param ircut 按钮
         */
        private void changeIrcutStatus(boolean ircut) {
            if (ircut) {
                mLlIrcut.setSelected(true);
                mLlIrcutLand.setSelected(true);
            } else {
                mLlIrcut.setSelected(false);
                mLlIrcutLand.setSelected(false);
            }
        }

        /**
         * Lights one of the three quality labels in both bars with the primary color and paints
         * the others black in portrait and white in landscape, with the same grouping as the
         * titles; other values leave the colors as they are.
         */
        private void resetImageQuality(int quality) {
            int idColorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
            switch (quality) {
                case 0:
                case 4:
                case 5:
                    lowQuality.setTextColor(idColorPrimary);
                    midQuality.setTextColor(Color.BLACK);
                    highQuality.setTextColor(Color.BLACK);
                    lowQualityLand.setTextColor(idColorPrimary);
                    midQualityLand.setTextColor(Color.WHITE);
                    highQualityLand.setTextColor(Color.WHITE);
                    break;
                case 1:
                case 2:
                case 3:
                    lowQuality.setTextColor(Color.BLACK);
                    midQuality.setTextColor(idColorPrimary);
                    highQuality.setTextColor(Color.BLACK);
                    lowQualityLand.setTextColor(Color.WHITE);
                    midQualityLand.setTextColor(idColorPrimary);
                    highQualityLand.setTextColor(Color.WHITE);
                    break;
                case 6:

                    lowQuality.setTextColor(Color.BLACK);
                    midQuality.setTextColor(Color.BLACK);
                    highQuality.setTextColor(idColorPrimary);
                    lowQualityLand.setTextColor(Color.WHITE);
                    midQualityLand.setTextColor(Color.WHITE);
                    highQualityLand.setTextColor(idColorPrimary);
                    break;
            }
        }

    /**
     * show the control bar matching controlBarView (10 quality, 20 mode, 30 pan/tilt, 40 ircut)
     */
    private void resetControlBarStatus() {
        // Each case sets all four portrait and all four landscape layouts plus the three button
        // states, so two panels are never visible together.
        switch (controlBarView) {
            case CONTROL_BAR_VIEW_QUALITY:
                qualityLLayout.setVisibility(View.VISIBLE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);

                qualityLLayoutLand.setVisibility(View.VISIBLE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(true);
                changeIrcutStatus(false);
                break;
            case CONTROL_BAR_VIEW_SPLITE:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.VISIBLE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);

                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.VISIBLE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                break;
            case CONTROL_BAR_VIEW_PTZ:
                ptzLLayout.setVisibility(View.VISIBLE);
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);

                ptzLLayoutLand.setVisibility(View.VISIBLE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                changePtzStatus(true);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                break;
            case CONTROL_BAR_VIEW_IRCUT:
                ptzLLayout.setVisibility(View.GONE);
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.VISIBLE);

                ptzLLayoutLand.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.VISIBLE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(true);
                break;
            default:
                break;
        }
    }

    /**
     * 设置1，4，9，16
     *
     * @param mode
     */
    public void modeChange(ChannelType mode) {
        // Only paints the eight layout icons; it changes neither channelType nor the grid.
        if (mode == ChannelType.ONE) {
            mImgOne.setSelected(true);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(true);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (mode == ChannelType.FOUR) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(true);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(true);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (mode == ChannelType.NINE) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(true);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(true);
            mImgHexLand.setSelected(false);
        } else if (mode == ChannelType.HEX) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(true);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing is done.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_ADD_SINGLE_CHANNEL:// single selection
                    // Single pick: if that DID and channel already play in some window it is
                    // closed and emptied first, then started in the selected window.
                    final ChannelInfo channelInfo = (ChannelInfo) data.getExtras().get("singleInfo");
                    final String did = channelInfo.getDid();
                    final int channel = channelInfo.getChannel();
                    if (devices.size() > 0) {
                        int size = devices.size();
                        for (int i = 0; i < size; i++) {
                            MonitorInfo info = devices.get(i);
                            String odid = info.getDid();
                            int ochannel = info.getChannel();
                            if (null != odid && odid.equals(did) && ochannel == channel) {// 如果选中的是当前已播放的设备
                                closeSingleVideo(info, true);
                                // clear() resets the entry in place, and set(i, info) stores the
                                // same object back.
                                info.clear();
                                devices.set(i, info);
                                break;
                            }
                        }
                    }
                    // The first play on mobile data asks for permission; a confirmed answer is
                    // kept in MainActivity.allowMobNet and the play happens in the dialog
                    // callback.
                    if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title)).setMessage(getString(R.string.dialog_net_check_message)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPlay(channelCurSelected, did, channel, channelInfo.getName(), channelInfo.getNickName(), channelInfo.getChannelSize());
                                ((MainActivity) mActivity).allowMobNet = true;
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
                    } else {
                        startPlay(channelCurSelected, did, channel, channelInfo.getName(), channelInfo.getNickName(), channelInfo.getChannelSize());
                    }
                    break;
                case REQUEST_ADD_MORE_CHANNEL:// multiple selection
                    // A multiple pick replaces everything: open streams close without clearing the
                    // grid, then startAutoPlay rebuilds it from the picked list.
                    if (!playDevices.isEmpty()) {
                        if (isInitMode == ChannelType.FOUR) {
                            closeAllVideo(false, false);
                        } else {
                            closeAllVideoByInitMode(false, isInitMode, false);
                        }
                    }
                    final List<ChannelInfo> selectedInfos = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
                    if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title)).setMessage(getString(R.string.dialog_net_check_message)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAutoPlay(selectedInfos);
                                ((MainActivity) mActivity).allowMobNet = true;
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
                    } else {
                        startAutoPlay(selectedInfos);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换音频播放
     *
     * @param show
     */
    private void changeAudioStatus(boolean show) {
        if (mLlSound != null) {
            mLlSound.setSelected(show);
            mLlSoundLand.setSelected(show);
        }
    }

    /**
     * 切换录像状态
     *
     * @param show
     */
    private void changeRecordStatus(boolean show) {
        if (show) {
            startVideoImage();
        } else {
            stopVideoImage();
        }
    }

    /**
     * 重置监控设备音频播放
     */
    private void resetSupportAudio() {
        // Listening is one toggle: turning it on opens audio on the selected tile and records that
        // index in channelSupportAudio so cutMonitor can move it later; turning it off closes
        // audio on the selected tile.
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
        } else {
            isSupportAudio = true;
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
            changeAudioStatus(true);
        }
    }

    /**
     * 云台切换按钮状态
     */
    private void resetPTZControl() {
        // Entering PTZ leaves zoom, switches to the single view and shows the pointer arrows
        // through type 4; leaving restores the grid of isInitMode. Refused while recording.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }

        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            // isPTZCap on the tile's Monitor turns flings into camera moves and stops double taps
            // from changing the layout.
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControl(4);
        } else {
            closeOperateFocus();
            isSupportPTZ = false;
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isInitMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }
        }
        resetControlBarStatus();
    }

    /**
     * 横屏云台
     */
    private void resetPTZControlLand() {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }

        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else if (channelType == ChannelType.NINE) {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);
        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            closeOperateFocusLand();
            isSupportPTZ = false;
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isInitMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }
        }
        resetControlBarStatus();
    }

    /**
     * Full teardown for the four layout: stops the timer, recording, zoom, bars, PTZ and audio,
     * snapshots the selected tile, closes every stream in playDevices, optionally rebuilds an
     * empty four grid, then empties the three device lists.
     */
    private void closeAllVideo(boolean needClearView, boolean isInitView) {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        // cancel selected state
        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // display four channels
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        // cancel recording status
        if (isRecording) {// when close all videos, the current page is recording
            if (curSelectedMonitor.isRecording())
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());// stop recording
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;// false the current recording status
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());// hide recording indicator
        }

        // cancel support digital zoom
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        // close control bar
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }

        // cancel support pan/tilt
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        // cancel supporting audio
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
        }

        // bitmap data for the current capture screen
        if (checkCurrentItemStatus(channelCurSelected) && (null != curSelectedMonitor.monitor.m_yuvDatas)) {
            screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
        }


        // close all videos
        String did;
        int channel;
        // For each stream: stop delivery to its Monitor and to the fragment, close it, paint the
        // 1x1 bitmap, free the channel in FList and clear the entry.
        for (MonitorInfo monitorInfo : playDevices) {
            did = monitorInfo.getDid();
            channel = monitorInfo.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);
            unregisterDevice(did, this);
            DevicesManage.getInstance().closeVideoStream(did, String.valueOf(channel));
            monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);// close all videos
            monitorInfo.clear();
        }

        // horizontal screen to switch
        if (isScreenLandscape()) {
            landscapeScreen();
        }

        // whether to clear video window
        if (needClearView) {
            // A new MonitorView with placeholder entries but no monitors yet; openNoDataPlay
            // creates them only when isInitView is true.
            channelCurSelected = 0;
            channelTotal = 4;// all clear then default four windows
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);// entirely new
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
            // display 'no data' views
            if (isInitView) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }
        // The lists are cleared after the loop over playDevices has finished, not during it.
        playDevices.clear();
        totalDevices.clear();// all clear so the temp marked device should be clear
        selectedDevices.clear();// all clear so the temp marked device to add should be clear
    }

    /**
     * display all monitors with 'NO DATA' view in four windows
     */
    private void openNoDataPlay() {
        // Creates the four-grid monitors only when the first entry has none, as after a clear.
        if (!devices.isEmpty()) {
            MonitorInfo initInfo = devices.get(0);
            if (initInfo.monitor == null) {// monitor is null, the rest also null
                List<Monitor> doubleVideoList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
                for (int i = 0; i < channelTotal; i++) {
                    devices.get(i).monitor = doubleVideoList.get(i);
                }
                touchOperateListener(doubleVideoList);
            }
        }
    }

    /**
     * according to the initialization mode to close the video
     */
    private void closeAllVideoByInitMode(boolean needClearView, ChannelType initMode, boolean isInitView) {
        // Same teardown for the nine and sixteen layouts; when clearing, channelTotal becomes 9 or
        // 16 by initMode and the grid is rebuilt with that many placeholders.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        // cancel selected state
        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // display channels
        if (channelType != initMode) {
            modeChange(initMode);
            channelType = initMode;
            isInitMode = initMode;
        }

        // cancel recording status
        if (isRecording) {// when close all videos, the current page is recording
            if (curSelectedMonitor.isRecording())
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());// stop recording
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;// false the current recording status
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());// hide recording indicator
        }

        // cancel support digital zoom
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        // close control bar
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }

        // cancel support pan/tilt
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        // cancel supporting audio
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
        }

        // bitmap data for the current capture screen
        if (checkCurrentItemStatus(channelCurSelected) && (null != curSelectedMonitor.monitor.m_yuvDatas)) {
            screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
        }


        // close all videos
        String did;
        int channel;
        for (MonitorInfo monitorInfo : playDevices) {
            did = monitorInfo.getDid();
            channel = monitorInfo.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);
            unregisterDevice(did, this);
            DevicesManage.getInstance().closeVideoStream(did, String.valueOf(channel));
            monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);// close all videos
            monitorInfo.clear();
        }

        // whether to clear video window
        if (needClearView) {
            channelCurSelected = 0;
            if (initMode == ChannelType.NINE) {// entirely new to nine windows
                channelTotal = 9;
            } else if (initMode == ChannelType.HEX) {// entirely new to sixteen windows
                channelTotal = 16;
            }
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);// entirely new
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
            // display 'no data' views
            if (isInitView) {
                openNoDataPlayByInitMode(initMode);
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }
        playDevices.clear();
        totalDevices.clear();// all clear so the temp marked device should be clear
        selectedDevices.clear();// all clear so the temp marked device to add should be clear
    }

    /**
     * play videos according to the initialization mode
     */
    private void openNoDataPlayByInitMode(ChannelType initMode) {
        if (!devices.isEmpty()) {
            MonitorInfo initInfo = devices.get(0);
            if (initInfo.monitor == null) {// monitor is null, the rest also null
                List<Monitor> doubleVideoList = null;
                if (initMode == ChannelType.NINE) {
                    doubleVideoList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
                } else if (initMode == ChannelType.HEX) {
                    doubleVideoList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
                }
                for (int i = 0; i < channelTotal; i++) {
                    devices.get(i).monitor = doubleVideoList.get(i);
                }
                touchOperateListener(doubleVideoList);
            }
        }
    }

    /**
     * Toggles recording on the selected tile after closing zoom, the bars and PTZ. Starting also
     * asks the device for a key frame and saves a first-frame image named after the record file.
     */
    private void singleRecording() {
        int channel;
        final DeviceInfo deviceInfo = curSelectedMonitor.getDeviceInfo();
        if (deviceInfo != null) {
            channel = curSelectedMonitor.getChannel();
            // The channel must have been marked used after a successful stream open (see
            // getVideoQuility); otherwise a loading toast is shown and nothing starts.
            if (!deviceInfo.isChannelUsed(channel)) {
                ToastUtil.showToast(mActivity, getString(R.string.loading));
                return;
            }
            //数字变焦
            if (isSupportZoom) {
                curSelectedMonitor.monitor.support_zoom = false;
                changeZoomStatus(false);
                isSupportZoom = false;
                mTitle.setText(R.string.real_preview);
            }
            if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }

            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
                isSupportPTZ = false;
            }
            if (isRecording) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
                curSelectedMonitor.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;

                monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
            } else {
                changeRecordStatus(true);
                isRecording = true;
                monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                curSelectedMonitor.setRecording(true);
                // recordPrepareProtocol returns the file path; the image saved below takes the
                // last path segment as its name.
                String recordFileName = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
                DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),
                        recordFileName);
                // DIDs with this prefix use P2PNewDevProtocol; others get a cmd902 request with
                // the 1-based channel, so channel 0 sends PUT /System/1/RemoteForceIFrame.
                if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                    P2PNewDevProtocol.getInstance().remoteForceIFrame(
                            curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
                } else {
                    String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
                            cmd, "RemoteForceIFrame" + curSelectedMonitor.getChannel());
                }
                screenShotsByVideo(mActivity, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        recordFileName.substring(recordFileName.lastIndexOf("/") + 1));
            }
        }
    }

    /**
     * Closes one window's stream and empties it. With isAddChannel false and nothing left playing,
     * the grid is rebuilt as an empty four layout and the timer stops.
     */
    private void closeSingleVideo(MonitorInfo curSelinfo, boolean isAddChannel) {
        // Null entries and empty windows are ignored.
        if (curSelinfo == null) return;
        if (TextUtils.isEmpty(curSelinfo.getDid())) return;
        if (isRecording) {
            //关闭该通道视频后，需将录像状态恢复为关闭
            if (curSelinfo.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelinfo.getDid());
            }
            curSelinfo.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;

            monitorView.setViewVisibility(18000, View.GONE, curSelinfo.getPosition());
        }
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }
        if (isSupportZoom) {
            curSelinfo.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (isSupportPTZ) {
            curSelinfo.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        String did = curSelinfo.getDid();
        int channel = curSelinfo.getChannel();
        DeviceInfo info = curSelinfo.getDeviceInfo();
        String channelStr = String.valueOf(channel);
        // A snapshot is saved only when the closed window is the selected one and is playing and
        // online.
        if (channelCurSelected == curSelinfo.getPosition()) {
            if (checkCurrentItemStatus(channelCurSelected)) {
                if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                    screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected,
                            Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                    curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                            curSelectedMonitor.getNickName());
                }
            }
        }
        DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
        // Multi-channel mask devices close by a mask string with only this channel set: channel 1
        // of 4 gives mask0100.
        if (info.getChannelSize() > 1) {
            if (info.isOpenMask()) {
                List<Integer> list = new ArrayList<>(1);
                list.add(channel);
                channelStr = getChannel(list, info.getChannelSize());
            }
        }
        // Listening is turned off, and the audio close is sent for this window's DID and channel.
        if (isSupportAudio) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, String.valueOf(channel));
        }
        DevicesManage.getInstance().closeVideoStream(did, channelStr);
        curSelinfo.monitor.updateMoreVFrame(did, channel, initBitmap);
        // The entry leaves playDevices; totalDevices is only emptied when the grid is rebuilt
        // below.
        if (playDevices.contains(curSelinfo)) {
            playDevices.remove(curSelinfo);//移出当前正在播放的设备列表
        }
        monitorView.setViewVisibility(15000, View.VISIBLE, curSelinfo.getPosition());
        monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
        monitorView.setViewVisibility(19000, View.GONE, curSelinfo.getPosition());
        monitorView.setTextTitle(curSelinfo.getPosition(), "");
        FList.getInstance().setChannelIsUsed(did, channel, false);
        curSelinfo.clear();
        boolean hasAnyOne = false;
        if (!playDevices.isEmpty()) {
            hasAnyOne = true;
        }
        if (!hasAnyOne) {
            // Every built grid has at least four entries, so the size test passes whenever
            // isAddChannel is false.
            if (devices.size() >= 4 && !isAddChannel) {
                //清空重新加载四宫格
                channelCurSelected = 0;
                channelTotal = 4;
                devices.clear();
                monitorContent.removeAllViews();
                monitorView = new MonitorView(mActivity);
                for (int i = 0; i < channelTotal; i++) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
                List<Monitor> monitors = monitorView.createFourMonitor(monitorContent,
                        devices, channelCurSelected, channelTotal);
                for (int i = 0; i < channelTotal; i++) {
                    devices.get(i).monitor = monitors.get(i);
                }
                touchOperateListener(monitors);
                indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
                indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
                if (channelType != ChannelType.FOUR) {
                    channelType = ChannelType.FOUR;
                    isInitMode = ChannelType.FOUR;
                    modeChange(ChannelType.FOUR);
                }
                totalDevices.clear();
                selectedDevices.clear();
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mImgStopAll.isSelected()) {
                    mImgStopAll.setSelected(false);
                    mImgStopAllLand.setSelected(false);
                }
                if (isScreenLandscape()) {
                    landscapeScreen();
                }
            }
        }
    }

    /**
     * Turning zoom on switches to the single view and lets the tile's Monitor handle gestures;
     * turning it off resets the zoom and returns to the built layout unless PTZ keeps the single
     * view.
     */
    private void resetSupportZoom() {
        if (isSupportZoom) {
            curSelectedMonitor.monitor.setZoomOut();
            changeZoomStatus(false);
            isSupportZoom = false;
            if (!isSupportPTZ) {
                //恢复到初始宫格模式
                if (isInitMode == ChannelType.FOUR) {
                    viewFourChannel();
                } else if (isInitMode == ChannelType.NINE) {
                    viewNineChannel();
                } else if (isInitMode == ChannelType.HEX) {
                    viewHexChannel();
                }
            }
            mTitle.setText(R.string.real_preview);
        } else {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.support_zoom = true;
            changeZoomStatus(true);
            isSupportZoom = true;
            mTitle.setText(R.string.electronic_enlargement);
        }
    }

    /**
     * Saves a snapshot to external storage; a toast reports missing storage, success or failure.
     */
    private static final void screenShots(Context context, String did, int position, Bitmap bitmap, String nickName) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
        } else {
            if (MediaManager.saveScreenShot(context, did, position, bitmap, nickName)) {
                ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
            } else {
                ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
            }
        }
    }

    /**
     * Registers the fragment for device-wide callbacks using the fixed value 10000 in place of a
     * channel; the fragment's IAVListener methods are empty.
     */
    private static final void registerDevice(String did, IAVListener listener) {
        DevicesManage.getInstance().regAVListener(did, 10000, listener);
    }

    private static final void unregisterDevice(String did, IAVListener listener) {
        DevicesManage.getInstance().unregAVListener(did, 10000, listener);
    }

    /**
     * At most one other stream is moved from 6 to 5 per call, since the loop stops at the first
     * match.
     */
    private void keepOnlyHigh() {
        for (MonitorInfo info : playDevices) {
            if (info.getQuality() == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    private void setImageQuality(MonitorInfo info, int quality) {
        final String json = String.valueOf(quality);
        info.setQuality(quality);
        DevicesManage.getInstance().setDeviceImageQuality(info.getDid(), info.getChannel(), json);
    }

    /**
     * Shows view 16000 on the tile while the change takes effect; the rate timer hides it once
     * frame data is present.
     */
    private void setImageQuality(int quality) {
        final String json = String.valueOf(quality);
        curSelectedMonitor.setQuality(quality);
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),
                curSelectedMonitor.getChannel(), json);
    }

    /**
     * Toggles the quality bar; opening it also leaves PTZ mode and asks the device for the tile's
     * current quality. Refused while recording.
     */
    private void queryVideoQuality(final MonitorInfo info) {
        //录像状态时
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (controlBarView != CONTROL_BAR_VIEW_QUALITY) {
            controlBarView = CONTROL_BAR_VIEW_QUALITY;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }
            //获取当前清晰度
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, String.valueOf(channel));
        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
        }
        resetControlBarStatus();
    }

    /**
     * Opening the filter bar shows the wait dialog and reads the settings: single-channel devices
     * directly, others through a capability check first. receiver matches both replies by their
     * tags.
     */
    private void queryIrcut(final MonitorInfo info, DeviceInfo dev) {
        //录像状态时
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (controlBarView != CONTROL_BAR_VIEW_IRCUT) {
            controlBarView = CONTROL_BAR_VIEW_IRCUT;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }
            handler.removeMessages(SET_QUILITY_FINISHED);
            handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            // The channel count comes from DeviceInfo when it is known, otherwise from the window
            // entry.
            if ((dev != null ? dev.getChannelSize() : info.getChannelSize()) == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter",
                        "GET /Images/1/IrCutFilterLiveViewFragment");
            } else {
                String cmd = "GET /System/DeviceCap/" + (info.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd,
                        "GET /System/DeviceCapLiveViewFragment");
            }

        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
        }
        resetControlBarStatus();
    }

    /**
     * Runs the open on DevicesManage's cached thread pool, so the caller does not wait; nothing is
     * returned, and receiver handles RET_OPENSTREAM.
     */
    private final void openVideoStream(String did, String channels, int quality) {
        final String name = did;
        final String chann = channels;
        final int qua = quality;
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().openVideoStream(name, chann, String.valueOf(qua), null);

            }
        });
    }

    /**
     * Reads a mask by position: for mask0110 the digits at indexes 4 to 7 are 0, 1, 1, 0, so
     * channels 1 and 2 are marked used.
     */
    private void getVideoQuility(String did, String channels) {
        //查询视频清晰度
        DevicesManage.getInstance().getDeviceImageQuality(did, channels);
        // A string without the "mask" prefix is taken as the channel number itself.
        if (!channels.startsWith("mask")) {
            FList.getInstance().setChannelIsUsed(did, Integer.valueOf(channels), true);
        } else {
            for (int i = 4, len = channels.length(); i < len; i++) {
                String sub = channels.substring(i, i + 1);
                if ("1".equals(sub)) {
                    FList.getInstance().setChannelIsUsed(did, i - 4, true);
                }
            }
        }
    }

    /**
     * Fills window curPos with the picked channel and opens it at the window's stored quality; a
     * window without a Monitor gets the data but no stream.
     */
    private void startPlay(int curPos, String did, int channel, String name, String nickName, int channelSize) {
        if (TextUtils.isEmpty(did)) return;
        MonitorInfo monitorInfo = devices.get(curPos);
        monitorInfo.setName(name);
        monitorInfo.setPosition(curPos);
        monitorInfo.setDid(did);
        monitorInfo.setChannel(channel);
        monitorInfo.setNickName(nickName);
        monitorInfo.setChannelSize(channelSize);
        Monitor monitor = monitorInfo.monitor;
        // Each list gets the entry only once, even when the same window is filled again.
        if (!totalDevices.contains(monitorInfo)) {
            totalDevices.add(monitorInfo);
        }
        if (!playDevices.contains(monitorInfo)) {
            playDevices.add(monitorInfo);
        }
        if (monitor != null) {
            monitor.setDID(did);
            monitor.setMchannel(channel);
            monitorView.setViewVisibility(15000, View.GONE, curPos);
            monitorView.setViewVisibility(16000, View.VISIBLE, curPos);
            monitorInfo.setPlaying(true);
            DevicesManage.getInstance().regAVListener(did, channel, monitor);
            registerDevice(did, LiveViewFragment.this);
            openVideoStream(did, String.valueOf(channel), monitorInfo.getQuality());
        }
        if (!mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(true);
            mImgStopAllLand.setSelected(true);
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
    }

    /**
     * The fragment implements IAVListener only to register through registerDevice; frames go to
     * each Monitor, so these methods do nothing.
     */
    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height, int version, String ss) {
    }

    @Override
    public void updateAVInfo(String did, int channel, int codeInfo, int errCode, String strInfo) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] datas, int nAVDataSize, int iAVflag, int iVPts, int iAPts, int sampleRate, int codecId) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int year, byte month) {

    }

    /**
     * Unregisters receiver, stops a recording, closes every stream and the timer, then sets the
     * lists to null; updateCodeRate tests playDevices for null before using it.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
        }
        if (playDevices != null && playDevices.size() > 0) {
            for (MonitorInfo info : playDevices) {
                DevicesManage.getInstance().unregAVListener(info.getDid(), info.getChannel(), info.monitor);
                unregisterDevice(info.getDid(), this);
                DevicesManage.getInstance().closeVideoStream(info.getDid(), String.valueOf(info.getChannel()));

            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        // Drops any posted work before the fragment goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Like initMonitor with pages of nine: 10 entries give 2 pages, channelTotal 18, and
     * placeholders at positions 10 to 17.
     */
    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int ys = size / 9;
            if (size % 9 != 0) ys += 1;
            channelTotal = 9 * ys;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            // Each totalDevices entry gets the monitor at its own index.
            for (int i = 0, len = totalDevices.size(); i < len; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
    }

    /**
     * Like initMonitorNine with pages of sixteen: 20 entries give channelTotal 32.
     */
    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int ys = size / 16;
            if (size % 16 != 0) ys += 1;
            channelTotal = 16 * ys;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            for (int i = 0, len = totalDevices.size(); i < len; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
    }

    /**
     * Single view for grids built in the nine or sixteen layout; the indicator counts windows
     * rather than pages.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * Selection highlight for nine and sixteen grids, plus the same audio move as cutMonitor.
     */
    private void cutMonitorByInitMode(int channelCur) {
        if (isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channelCur);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channelCur);
        }

        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), String.valueOf(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * Shows the nine-window page of the selected index: index 13 of 18 windows shows page 1 of 2.
     */
    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    /**
     * Shows the sixteen-window page of the selected index: index 20 of 32 windows shows page 1 of
     * 2.
     */
    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    /**
     * The split changes (view...ByOther) keep the first totalDevices.size() windows. The chosen windows
     * (totalDevices) are moved there first, in their order, and numbered again, wherever the user had put them.
     */
    private void keepChosenWindowsFirst() {
        // removeAll then addAll(0, ...) moves the chosen entries to the front in totalDevices
        // order: [empty, A, empty, B] with totalDevices [A, B] becomes [A, B, empty, empty].
        devices.removeAll(totalDevices);
        devices.addAll(0, totalDevices);
        // Positions are renumbered so getPosition matches each entry's new index.
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setPosition(i);
        }
    }

    /**
     * Rebuilds the four layout from the entries already in devices, dropping everything past
     * totalDevices.size() and padding to a multiple of 4; unlike initMonitor it neither reads
     * selectedDevices nor changes channelType.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();

        // drop entries beyond the real device count before padding again
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds up to whole pages: 7 kept entries give (1 + 1) * 4 = 8 windows.
            int num = (size % 4) == 0 ? 0 : 1;
            channelTotal = (size / 4 + num) * 4;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        isInitMode = ChannelType.FOUR;
    }

    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // 17 kept entries give (1 + 1) * 16 = 32 windows.
            int num = (size % 16) == 0 ? 0 : 1;
            channelTotal = (size / 16 + num) * 16;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        isInitMode = ChannelType.HEX;
    }

    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // 10 kept entries give (1 + 1) * 9 = 18 windows.
            int num = (size % 9) == 0 ? 0 : 1;
            channelTotal = (size / 9 + num) * 9;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        isInitMode = ChannelType.NINE;
    }

    /**
     * Switches a grid built in another layout to nine: moves the chosen windows first, clamps the
     * selection, works out the streams the target page needs, closes the rest, rebuilds the grid,
     * points still-playing streams at the new monitors and opens the missing ones.
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        keepChosenWindowsFirst();
        // Clamp example: index 6 with 3 chosen windows becomes 2.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        // The page ends at the smaller of (page + 1) * 9 and the list size.
        int pageIndex = channelCurSelected / 9;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 9) {
            endIndex = (pageIndex + 1) * 9;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*9;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            // An empty DID marks a placeholder.
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        // Streams not on the target page close before the old grid is removed.
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        // The rebuild creates new Monitor objects; the registration loop below points the streams
        // that stay open at them.
        initMonitorNineByOther();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        // Offline entries that stayed in playDevices are restarted on their new monitors.
        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        // New streams open last, against the new monitors.
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // The page count rounds up: 10 windows would give 2 pages.
        int indicatorTotal = devices.size();
        if (indicatorTotal % 9 == 0) {
            indicatorTotal = indicatorTotal / 9;
        } else {
            indicatorTotal = indicatorTotal / 9 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /9, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /9, indicatorTotal);
    }

    /**
     * Four-layout version of viewNineChannelByOther, with the same steps and pages of four.
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        keepChosenWindowsFirst();
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        int pageIndex = channelCurSelected / 4;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 4) {
            endIndex = (pageIndex + 1) * 4;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*4;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        initFourMonitorByNine();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int indicatorTotal = devices.size();
        if (indicatorTotal % 4 == 0) {
            indicatorTotal = indicatorTotal / 4;
        } else {
            indicatorTotal = indicatorTotal / 4 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /4, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /4, indicatorTotal);
    }

    /**
     * Sixteen-layout version of viewNineChannelByOther, with the same steps and pages of sixteen.
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
        keepChosenWindowsFirst();
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        int pageIndex = channelCurSelected / 16;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 16) {
            endIndex = (pageIndex + 1) * 16;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*16;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        initMonitorHexByOther();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int indicatorTotal = devices.size();
        if (indicatorTotal % 16 == 0) {
            indicatorTotal = indicatorTotal / 16;
        } else {
            indicatorTotal = indicatorTotal / 16 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /16, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /16, indicatorTotal);
    }

    /**
     * Single-view step for grids built in nine or sixteen; streams are rebalanced only when the
     * grid has more than one page.
     */
    private void doSingleResultByInitMode(int action) {
        switch (action) {
            case RIGHT_SLIP:
                --channelCurSelected;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }

                break;
            case LEFT_SLIP:
                ++channelCurSelected;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }

                break;
            default:
                break;

        }
    }

    /**
     * Pages the nine layout keeping the same slot (index 4 becomes 13 going forward); streams are
     * rebalanced only for multi-page grids.
     */
    private void doMoreResultByNine(int action) {
        int curPage = 0;
        switch (action) {
            case RIGHT_SLIP:
                curPage = channelCurSelected / 9;
                --curPage;
                if (curPage < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected - 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case LEFT_SLIP:
                curPage = channelCurSelected / 9;
                ++curPage;
                // The last page is channelTotal / 9 - 1, so 18 windows have pages 0 and 1.
                if (curPage >= channelTotal / 9) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pages the sixteen layout in the same way, keeping the same slot: index 3 becomes 19 going
     * forward.
     */
    private void doMoreResultByHex(int action) {
        int curPage = 0;
        switch (action) {
            case RIGHT_SLIP:
                curPage = channelCurSelected / 16;
                --curPage;
                if (curPage < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected - 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            case LEFT_SLIP:
                curPage = channelCurSelected / 16;
                ++curPage;
                if (curPage >= channelTotal / 16) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Layout buttons: ONE is just a view over the current grid; FOUR, NINE and HEX rebuild the
     * grid through the ...ByOther method when it was built in another layout, then show it. Zoom
     * refuses all but ONE.
     */
    private void resetSpliteModeByInitMode(ChannelType splieteMode) {
        if (splieteMode == ChannelType.ONE) {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
        } else if (splieteMode == ChannelType.FOUR) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.FOUR) {
                // The ...ByOther call rebuilds the grid and sets isInitMode; viewFourChannel then
                // pages the view and sets the highlight.
                viewFourChannelByOther();
                viewFourChannel();
                if (isRecording) {
                    // keep the recording overlay visible after rebuilding the grid
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                viewFourChannel();
            }
        } else if (splieteMode == ChannelType.NINE) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.NINE) {
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                modeChange(ChannelType.NINE);
                viewNineChannel();
            }
        } else if (splieteMode == ChannelType.HEX) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.HEX) {
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                viewHexChannel();
            }
        }
        // After a rebuild in landscape the full-screen tile layout is applied again.
        if (isScreenLandscape()) {
            if (isInitMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }
        }
    }

	/**
	 * 通过type取出设备
	 */
	private void curChannelStreamByOnes() {
		// Makes playDevices exactly the non-empty windows on the selected index's page in the
		// built layout: windows on the page that are not playing are opened, playing ones off the
		// page are closed.
		if (isInitMode == ChannelType.NINE) {
			int page = channelCurSelected / 9;
			// The page end is capped at the list size: index 11 of 14 entries in the nine layout
			// gives page 1, covering 9 to 13.
			int size = devices.size() > ((page + 1) * 9) ? ((page + 1) * 9) : devices.size();
			int start = page * 9;
			nextDecices.clear();
			for (int position = start; position < size; position++) {
				if (!devices.get(position).getDid().equals("")) {
					nextDecices.add(devices.get(position));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {
				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {
				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}

		} else if (isInitMode == ChannelType.FOUR) {
			int page = channelCurSelected / 4;
			int size = devices.size() > ((page + 1) * 4) ? ((page + 1) * 4) : devices.size();
			int start = page * 4;

			nextDecices.clear();
			for (int position = start; position < size; position++) {
				if (!devices.get(position).getDid().equals("")) {
					nextDecices.add(devices.get(position));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {

				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {

				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}

		} else if (isInitMode == ChannelType.HEX) {
			int page = channelCurSelected / 16;
			int size = devices.size() > ((page + 1) * 16) ? ((page + 1) * 16) : devices.size();
			int start = page * 16;

			nextDecices.clear();
			for (int i = start; i < size; i++) {

				if (!devices.get(i).getDid().equals("")) {

					nextDecices.add(devices.get(i));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {

				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {

				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}
		// The quality bar follows the new selection.
		reQueryQualityByFling();
	}

	/**
	 * 通过type取出设备
	 * 
	 * @param type
	 */
	private void curChannelStreamByOnes(int type) {

		// Same as the overload above with the page size passed in; the callers pass 4, 9 or 16 to
		// match isInitMode.
		if (isInitMode == ChannelType.NINE) {

			int page = channelCurSelected / type;

			int size = devices.size() > ((page + 1) * type) ? ((page + 1) * type) : devices.size();
			int start = page * type;

			nextDecices.clear();
			for (int position = start; position < size; position++) {

				if (!devices.get(position).getDid().equals("")) {

					nextDecices.add(devices.get(position));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {

				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {

				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		} else if (isInitMode == ChannelType.FOUR) {

			int page = channelCurSelected / type;

			int size = devices.size() > ((page + 1) * type) ? ((page + 1) * type) : devices.size();
			int start = page * type;

			nextDecices.clear();
			for (int position = start; position < size; position++) {
				if (!devices.get(position).getDid().equals("")) {
					nextDecices.add(devices.get(position));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {
				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {
				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}

		} else if (isInitMode == ChannelType.HEX) {
			int page = channelCurSelected / type;
			int size = devices.size() > ((page + 1) * type) ? ((page + 1) * type) : devices.size();
			int start = page * type;

			nextDecices.clear();
			for (int i = start; i < size; i++) {

				if (!devices.get(i).getDid().equals("")) {

					nextDecices.add(devices.get(i));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {

				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			for (MonitorInfo monitoinfo : playDevices) {

				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}
		reQueryQualityByFling();
	}

	/**
	 * 全屏显示界面
	 */
	private void landscapeScreenByInitMode() {

		// Nine and sixteen version of landscapeScreen; a grid built in the four layout gets no
		// tile relayout here.
		fullScreen = true;
		MyApplication.showOrHideFullScreen(getActivity(), fullScreen);

		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);

		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);

		if (isInitMode == ChannelType.NINE)
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		else if (isInitMode == ChannelType.HEX)
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);

		control(!fullScreen);

		if (isSupportPTZ) {
			land_showPtz.setVisibility(View.VISIBLE);
			if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate.setVisibility(View.GONE);
				id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
				land_ptz_focal_length.setSelected(true);
				closeOperateFocus();
			} else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				land_ptz_focus.setSelected(true);
				closeOperateFocus();
			} else if (ptzPop != null && ptzPop.isShowing()) {
				land_ptz_auto.setSelected(true);
				closeOperateFocus();
			}

		}

	}

	/**
	 * 重置窗口
	 */
	private void portraitScreenByInitMode() {
		// Nine and sixteen version of portraitScreen, moving any open landscape PTZ panel back to
		// its portrait twin.
		fullScreen = false;
		MyApplication.showOrHideFullScreen(getActivity(), fullScreen);

		mHeaderBar.setVisibility(View.VISIBLE);
		mControlBar.setVisibility(View.VISIBLE);
		mModeBar.setVisibility(View.VISIBLE);

		mLandModeBar.setVisibility(View.GONE);
		mLandControlBar.setVisibility(View.GONE);

		if (isInitMode == ChannelType.NINE) {
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		} else if (isInitMode == ChannelType.HEX) {
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);
		}
		control(!fullScreen);

		if (isSupportPTZ) {
			showPtz.setVisibility(View.VISIBLE);
			if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate.setVisibility(View.GONE);
				id_layout_ptz_operate.setVisibility(View.VISIBLE);
				ptz_zoom.setSelected(true);
				closeOperateFocusLand();

			} else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				ptz_focus.setSelected(true);
				closeOperateFocusLand();

			} else if (ptzPop != null && ptzPop.isShowing()) {
				ptz_auto.setSelected(true);
				closeOperateFocusLand();
			}
		}
	}

	/**
	 * 屏幕是否横向
	 * 
	 * @return
	 */
	public boolean isScreenLandscape() {
		// Reads the current resource configuration; any orientation other than landscape counts as
		// not landscape.
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_PORTRAIT)
			return false;
		else if (ori == Configuration.ORIENTATION_LANDSCAPE)
			return true;

		return false;
	}

	/**
	 * 获取设备对应视频截图并保存
	 * 
	 * @param context
	 * @param did
	 * @param position
	 * @param bitmap
	 * @param fileNames
	 */
	private static final void screenShotsByVideo(Context context, String did, int position, Bitmap bitmap, String fileNames) {
		// Silent on success; only missing storage or a failed save is reported.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
			return;
		}
		if (!MediaManager.saveScreenShotByVideo(context, did, position, bitmap, fileNames))
			ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
	}

	/**
	 * 关闭单独一个视频
	 * 
	 * @param curSelinfo
	 */
	private void closeSingleVideoByOnline(MonitorInfo curSelinfo) {

		// Marks a window offline without emptying it: stream and listener close but DID, channel
		// and playDevices membership stay, so a reconnect can restart it, and view 19000 is shown.
		// Recording, bars, zoom, PTZ and audio are reset only for the selected window.
		if (curSelinfo != null && !TextUtils.isEmpty(curSelinfo.getDid())) {

			// 如果暂停的是当前通道重置各控件、数据状态
			if (channelCurSelected == curSelinfo.getPosition()) {
				// 通道处于正处于录像中
				if (isRecording) {
					// 还在当前通道，停止录像
					if (curSelinfo.isRecording()) {
						DevicesManage.getInstance().stopRecord(curSelinfo.getDid());
					}

					curSelinfo.setRecording(false);
					changeRecordStatus(false);
					isRecording = false;
					monitorView.setViewVisibility(18000, View.GONE, curSelinfo.getPosition());
				}

				// 通道处于控制条可见状态，重置控制条
				if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {

					controlBarView = CONTROL_BAR_VIEW_SPLITE;

					resetControlBarStatus();
				}
				// 通道原来处于支持数字变焦状态，重置变焦
				if (isSupportZoom) {
					curSelinfo.monitor.support_zoom = false;
					changeZoomStatus(false);
					isSupportZoom = false;
					mTitle.setText(R.string.real_preview);
				}

				if (isSupportPTZ) {
					curSelinfo.monitor.isPTZCap = false;
					if (isScreenLandscape()) {
						closeOperateFocusLand();
					} else {
						closeOperateFocus();
					}

					isSupportPTZ = false;
				}

				// 保存当前通道的截图
				if (checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {

					screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected,
							Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width,
									curSelectedMonitor.monitor.m_height),
							curSelectedMonitor.getNickName());
				}
			}

			String did = curSelinfo.getDid();
			int channel = curSelinfo.getChannel();
			String channelStr = String.valueOf(channel);

			if (isSupportAudio) {
				// 如果开启了监听
				if (channelCurSelected == curSelinfo.getPosition()) {
					isSupportAudio = false;
					changeAudioStatus(false);
					DevicesManage.getInstance().closeAudioStream(did, channelStr);
				}
			}

			DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, channelStr);
			// NotDataTime goes back to 0 so the rate timer counts afresh after a reconnect, and
			// m_yuvDatas is cleared so old data does not count as arriving frames.
			curSelinfo.isOffLine = true;
			curSelinfo.monitor.NotDataTime = 0;
			curSelinfo.monitor.m_yuvDatas = null;
			curSelinfo.monitor.updateMoreVFrame(did, channel, initBitmap);
			monitorView.setViewVisibility(15000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(19000, View.VISIBLE, curSelinfo.getPosition());

			FList.getInstance().setChannelIsUsed(did, channel, false);
		}
	}

	/**
	 * 重新播放状态
	 */
	private void startPlayByReconncet(MonitorInfo monitorInfo) {
		// Reopens an offline window at its stored quality and clears isOffLine; the Monitor must
		// still carry a DID, as one that was never started does not.
		Monitor monitor = monitorInfo.monitor;
		if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
			monitor.setDID(monitorInfo.getDid());
			monitor.setMchannel(monitorInfo.getChannel());
			monitorView.setViewVisibility(15000, View.GONE, monitorInfo.getPosition());
			monitorView.setViewVisibility(16000, View.VISIBLE, monitorInfo.getPosition());
			monitorView.setViewVisibility(19000, View.GONE, monitorInfo.getPosition());

			// 状态开始
			monitorInfo.setPlaying(true);

			// 注册监听事件
			DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			registerDevice(monitorInfo.getDid(), this);

			openVideoStream(monitorInfo.getDid(), String.valueOf(monitorInfo.getChannel()), monitorInfo.getQuality());

			if (!playDevices.contains(monitorInfo)) {
				playDevices.add(monitorInfo);
			}

			monitorInfo.isOffLine = false;
		}

	}

	/**
	 * 开启播放
	 * 
	 * @param monitorInfos
	 */
	private final void startAutoPlayByFling(List<MonitorInfo> monitorInfos) {

		// Registers listeners, opens streams merged per device at quality 5 and shows the loading
		// view; the callers add the list to playDevices themselves.
		for (MonitorInfo monitorInfo : monitorInfos) {
			Monitor monitor = monitorInfo.monitor;
			String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
				registerDevice(did, LiveViewFragment.this);
			}
		}

		List<ChannelVO> channelList = new ArrayList<ChannelVO>(1);

		for (MonitorInfo minfo : monitorInfos) {

			ChannelVO vo = new ChannelVO();

			String did = minfo.getDid();
			DeviceInfo info = minfo.getDeviceInfo();
			Monitor p2p = minfo.monitor;
			int channel = p2p.getMchannel();
			vo.did = did;
			vo.size = info.getChannelSize();
			vo.channels.add(channel);
			vo.isMask = info.isOpenMask();

			if (channelList.contains(vo)) {
				vo = channelList.get(channelList.indexOf(vo));
				vo.channels.add(channel);
			} else {
				channelList.add(vo);
			}
		}

		for (ChannelVO vo : channelList) {
			if (vo.isMask) {
				String channels = "0";
				if (vo.size > 1) {
					channels = getChannel(vo.channels, vo.size);
				}
				openVideoStream(vo.did, channels, 5);
			} else {
				for (int channel : vo.channels) {
					openVideoStream(vo.did, String.valueOf(channel), 5);
				}
			}

		}

		for (MonitorInfo monitorInfo : monitorInfos) {
			int position = monitorInfo.getPosition();
			monitorInfo.setPlaying(true);
			monitorView.setViewVisibility(15000, View.GONE, position);
			monitorView.setViewVisibility(16000, View.VISIBLE, position);
		}

	}

    /**
     * Reverse of startAutoPlayByFling: also shows the empty view and clears frame data, but keeps
     * each entry's DID so the window reopens when its page comes back.
     */
    private final void closeAutoPlayByFling(List<MonitorInfo> info) {
        for (MonitorInfo monitorInfo : info) {
            Monitor monitor = monitorInfo.monitor;
            if (null != monitor && !TextUtils.isEmpty(monitor.getDID())) {
                DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        List<ChannelVO> channels = new ArrayList<>(1); //初始容量为1
        for (MonitorInfo minfo : info) {
            ChannelVO vo = new ChannelVO();
            String did = minfo.getDid();
            DeviceInfo dinfo = minfo.getDeviceInfo();
            Monitor p2p = minfo.monitor;
            int channel = p2p.getMchannel();
            vo.did = did;
            vo.size = dinfo.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = dinfo.isOpenMask();
            if (channels.contains(vo)) {
                vo = channels.get(channels.indexOf(vo));
                vo.channels.add(channel);
            } else {
                channels.add(vo);
            }
        }

        for (ChannelVO vo : channels) {
            if (vo.isMask) {
                String channel = "0"; //NVR掩码的情况下，将所在关闭的channel关闭掉,
                if (vo.size > 1) {
                    channel = getChannel(vo.channels, vo.size);
                }
                DevicesManage.getInstance().closeVideoStream(vo.did, channel);
            } else {
                for (int channel : vo.channels) {
                    DevicesManage.getInstance().closeVideoStream(vo.did, String.valueOf(channel));
                }
            }
        }
        for (MonitorInfo monitorInfo : info) {
            int position = monitorInfo.getPosition();
            monitorInfo.setPlaying(false);
            monitorInfo.isOffLine = false;
            monitorInfo.monitor.NotDataTime = 0;
            monitorInfo.monitor.m_yuvDatas = null;
            monitorInfo.monitor.m_width = 0;
            monitorInfo.monitor.m_height = 0;
            monitorView.setViewVisibility(15000, View.VISIBLE, position);
            monitorView.setViewVisibility(16000, View.GONE, position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setTextTitle(position, "");
            FList.getInstance().setChannelIsUsed(monitorInfo.getDid(), monitorInfo.getChannel(), false);
        }
        try {
            // The 100 ms sleep blocks the calling thread.
            Thread.sleep(100); //暂停100毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the device for its status and waits up to 15 s; the GET_DEVICES_STATE and RET_AUTH
     * broadcasts then restart the window. The status request is sent every time, but a position
     * already waiting gets no second entry or timeout.
     */
    private void autoConnect(MonitorInfo monitorInfo) {
        DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
        int myPosition = monitorInfo.getPosition();
        if (!offLineDidPositions.contains(myPosition)) {
            offLineDidPositions.add(myPosition);
            monitorView.setViewVisibility(19000, View.GONE, myPosition);
            monitorView.setViewVisibility(16000, View.VISIBLE, myPosition);
            Message message = Message.obtain();
            message.what = SET_RECONNECT_FINISHED;
            message.arg1 = myPosition;
            handler.sendMessageDelayed(message, 15 * 1000);
        }
    }

    /**
     * Turns saved ChannelInfo entries into MonitorInfo objects whose position is their index in
     * the list, keeping each play flag.
     */
    private final void getSelectedDevices(List<ChannelInfo> devices) {
        for (ChannelInfo channelInfo : devices) {
            String did = channelInfo.getDid();
            int channel = channelInfo.getChannel();
            String name = channelInfo.getName();
            String nickName = channelInfo.getNickName();
            int channelSize = channelInfo.getChannelSize();
            int position = devices.indexOf(channelInfo);
            boolean isPlay = channelInfo.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name, position, nickName, channelSize, isPlay));
        }
    }

    private void changeSpeakStatus(boolean speakStatus) {
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(speakStatus);
            mLlSpeakLand.setSelected(speakStatus);
        }
    }

    /**
     * 0 lights normal, 1 color and 2 intelligent, matching the passivity, color and intelligent
     * modes set in onClick; other values change nothing.
     */
    private void resetIrcutTv(int status) {
        int idColorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        switch (status) {
            case 0:
                //normal
                ircutNormal.setTextColor(idColorPrimary);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                //normal 横屏
                ircutNormalLand.setTextColor(idColorPrimary);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;

            case 1:
                //color
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(idColorPrimary);
                ircutIntelli.setTextColor(Color.BLACK);
                //color 横屏
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(idColorPrimary);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;

            case 2:
                //intelli
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(idColorPrimary);
                //intelli 横屏
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(idColorPrimary);
                break;
        }
    }

    /**
     * Sends the whole ircut object as XML after a blank line, to /Images/1 for single-channel
     * devices or to the 1-based channel otherwise (channel 3 gives /Images/4/IrCutFilter); both
     * use the same reply tag.
     */
    private void setIrcut() {
        if (ircut != null) {
            handler.removeMessages(SET_QUILITY_FINISHED);
            handler.sendEmptyMessage(SET_QUILITY_PREPARE);

            if (devices.get(channelCurSelected).getChannelSize() == 1) {
                // ch1
                String CMD = "PUT /Images/1/IrCutFilter" +
                        "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /Images/1/IrCutFilter");
            } else {
                // nvr
                String CMD = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter" +
                        "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /Images/1/IrCutFilter");
            }
        }
    }

    /**
     * Saves the selected DID and channel under live2backDid and live2backChannel and asks
     * MenuFragment to switch to playback; if the MENU fragment is not found only the flag and
     * preferences change.
     */
    private void switchBackView() {
        goPlayback = true;
        final SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        editor.commit();

        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
        if (menuFragment != null) {//menu打开中
            menuFragment.jump2PlayBackItem();
        }
    }

    /**
     * Arrows are inflated once and reused until closeOperateFocus drops the layout; each arrow
     * uses the shared ptzListener.
     */
    private void showPtzPointer(boolean visible) {
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, visible);
    }

    /**
     * Keypad popup for preset numbers 1 to 256; the typed number is sent 0-based, so typing 5
     * sends Param1=4.
     */
    private void showPopPtzPointer() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_live_ptz_position, null);
        TextView tvSet = (TextView) view.findViewById(R.id.ptz_pointer_set);//set
        TextView tvGoto = (TextView) view.findViewById(R.id.ptz_pointer_goto);//goto
        TextView tvDelete = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        TextView tv0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView tv1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView tv2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView tv3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView tv4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView tv5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView tv6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView tv7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView tv8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView tv9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);
        final EditText etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        final StringBuffer ptzStr = new StringBuffer();//set数据
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or zero entry shows a tip instead of sending.
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else if (Integer.parseInt(ptzStr.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else {
                    // Sent to the 1-based channel, but always with the fixed tag that receiver
                    // matches.
                    String CMD = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set" +
                            "\r\n\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /PTZ/1/Presets/Set");
                    handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                }
            }

        });
        tvGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else if (Integer.parseInt(ptzStr.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else {
                    String CMD = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto" +
                            "\r\n\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /PTZ/1/Presets/Goto");
                    handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // Each digit is appended and taken off again if the number would pass 256: 25 then
                // 7 gives 257 and is refused, 25 then 6 gives 256 and is kept.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        //创建PopupWindow对象，指定宽度和高度
        ptzPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置window背景
        ptzPop.setFocusable(true);
        // A transparent background together with setFocusable lets the popup close on a touch
        // outside it.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);

        //获得窗体属性，调暗背景
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to half alpha; the dismiss listener sets it back to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                // Dismiss also clears both auto checkboxes and brings back the pointer arrows for
                // the current orientation.
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);

                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }
            }
        });

    }

    /**
     * type 1 opens the preset keypad, 2 the zoom panel, 3 the focus panel, and 4 clears all three
     * and shows the pointer arrows; the PTZ area is made visible first in every case.
     */
    private void ptzControl(int type) {
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (type == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }

    }

    /**
     * Landscape version of ptzControl with the same four types.
     */
    private void ptzControlLand(int type) {
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }

        if (1 == type) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);

            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);

        } else if (2 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);

            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);

            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);

            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * A press sends a start command and sets a flag; a later UP or CANCEL reaching this listener
     * sends the matching stop. Lens moves use fixed arguments 10 and 100, arrows the saved speed
     * and 500.
     */
    class PTZListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (id) {
                case R.id.land_iv_plus:
                case R.id.iv_plus:
                    int action = event.getAction();
                    // Returning true on DOWN keeps the rest of the gesture, including the release,
                    // coming to this listener.
                    if (action == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce:
                case R.id.iv_reduce:
                    int action1 = event.getAction();
                    if (action1 == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                case R.id.iv_plus_foucus:

                    int action3 = event.getAction();
                    if (action3 == MotionEvent.ACTION_DOWN) {

                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                case R.id.iv_reduce_focus:
                    int action4 = event.getAction();
                    if (action4 == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
                // Arrow views send the opposite direction string: the up arrow sends "down", the
                // left arrow "right".
                case R.id.iv_ptz_up:
                    int action5 = event.getAction();
                    if (action5 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "down",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_left:
                    int action6 = event.getAction();
                    if (action6 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "right",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_right:
                    int action7 = event.getAction();
                    if (action7 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "left",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    int action8 = event.getAction();
                    if (action8 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "up",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
            }

            // Only one flag is handled per event, in this order, and the stop repeats the
            // direction and arguments of its start.
            if (isPtzDown) {
                int action9 = event.getAction();
                if (action9 == MotionEvent.ACTION_UP
                        || action9 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "down",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzDown = false;
                }
            } else if (isPtzRight) {
                int action10 = event.getAction();
                if (action10 == MotionEvent.ACTION_UP
                        || action10 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "right",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzRight = false;
                }
            } else if (isPtzLeft) {
                int action12 = event.getAction();
                if (action12 == MotionEvent.ACTION_UP
                        || action12 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "left",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzLeft = false;
                }
            } else if (isPtzUp) {
                int action14 = event.getAction();
                if (action14 == MotionEvent.ACTION_UP
                        || action14 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "up",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzUp = false;
                }
            } else if (isPtzPlus) {
                int action14 = event.getAction();
                if (action14 == MotionEvent.ACTION_UP
                        || action14 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "zoomin", "10",
                                    "100", "stop");
                    isPtzPlus = false;
                }
            } else if (isPtzReduce) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "zoomout", "10",
                                    "100", "stop");
                    isPtzReduce = false;
                }
            } else if (isPtzPlusFoucus) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "focus_far", "10",
                                    "100", "stop");
                    isPtzPlusFoucus = false;
                }

            } else if (isPtzReduceFoucus) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "focus_near", "10",
                                    "100", "stop");
                    isPtzReduceFoucus = false;
                }
            }
            return true;

        }
    }

    /**
     * Push-to-talk: DOWN pauses listening and starts talking, UP or CANCEL stops talking and
     * resumes listening if it was on.
     */
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (R.id.ll_speak == id || R.id.land_ll_speak == id) {
                // Touches on a tile that is not playing or is offline are consumed and ignored.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (isSupportAudio) {
                        String did = curSelectedMonitor.getDid();
                        DevicesManage.getInstance().closeAudioStream(
                                did,
                                String.valueOf(curSelectedMonitor.getChannel()));
                    }

                    ToastUtil.showToast(mActivity,
                            getString(R.string.start_talk));
                    DevicesManage.getInstance().startTalk(
                            curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(
                            curSelectedMonitor.getDid(), "start");
                    isSpeak = true;
                    changeSpeakStatus(isSpeak);
                    // Returning false lets the clickable view handle the event too, so it keeps
                    // receiving the rest of the gesture.
                    return false;
                }
            }


            if (isSpeak) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    ToastUtil.showToast(mActivity,
                            getString(R.string.stop_talk));
                    DevicesManage.getInstance().stopTalk(
                            curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(
                            curSelectedMonitor.getDid(), "stop");
                    isSpeak = false;
                    changeSpeakStatus(isSpeak);

                    if (isSupportAudio) {
                        String did = curSelectedMonitor.getDid();
                        DevicesManage.getInstance().openAudioStream(
                                did,
                                String.valueOf(curSelectedMonitor.getChannel()));
                    }
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Periodic task that refreshes each online window's label and drives the no-data mask. The
     * timer fires off the UI thread, so each tick is posted to handler and runs on the UI thread;
     * UI work is sent as messages: 180 sets the label, 170 shows the mask, 190 closes it.
     */
    class CodeRateTimerTask extends TimerTask {
        /**
         * One builder reused across ticks; each title is copied out with toString before the
         * message is queued.
         */
        private StringBuilder nickName = new StringBuilder();
        private Message message;

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateCodeRate();
                }
            });
        }

        private void updateCodeRate() {
            if (playDevices == null) return; // a tick posted before onDestroy
            // Runs on the UI thread, the same thread that changes playDevices, so the list cannot
            // change while it is iterated.
            synchronized (playDevices) {
                for (MonitorInfo monitorInfo : playDevices) {
                    // Offline windows get no title update and no stall counting.
                    if (!monitorInfo.isOffLine) {
                        nickName.setLength(0);
                        nickName.append(monitorInfo.getNickName());
                        if (monitorInfo.getChannelSize() > 1) {
                            nickName.append("-").append(
                                    monitorInfo.getChannel() + 1);
                        }
                        // 视屏质量
                        int quality = monitorInfo.getQuality();
                        if (quality == 5
                                || quality == 4
                                || quality == 0) {
                            nickName.append("-").append(quality_smooth);

                        } else if (quality == 3
                                || quality == 1
                                || quality == 2) {
                            nickName.append("-").append(quality_distinct);

                        } else {
                            nickName.append("-").append(quality_hd);
                        }

                        // Title example: channel 1 of a 4-channel device at quality 6 with a code
                        // rate of 120 gives Name-2-hd label-120KB/s.
                        nickName.append("-").append(monitorInfo.monitor.codeRate).append("KB/s");
                            int position = monitorInfo.getPosition();
                        message = Message.obtain();
                        message.what = SET_TEXT_TITLE;
                        message.arg1 = position;
                        message.obj = nickName.toString();
                        handler.sendMessage(message);

                        // Count ticks without data; past 20 the mask view is shown
                        monitorInfo.monitor.NotDataTime++;
                        // Nothing in this class resets NotDataTime while a stream plays, so,
                        // counting from the timer's start, more than 20 ticks is at least 31 s at
                        // the 1.5 s period.
                        if (monitorInfo.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = CLOSE_SINGLE_DEVICE;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                        // Data is arriving while the mask is visible: close it
                        if (monitorInfo.monitor.m_yuvDatas != null
                                && monitorView.getViewVisibility(
                                16000, position) == View.VISIBLE) {
                            message = Message.obtain();
                            message.what = SET_PROGRESSBAR_GONE;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * 屏幕截图，按设备维度(Capture the screen)
     *
     * @param context   Context上下文
     * @param uid       string设备唯一标识
     * @param pos       int视频播放窗口索引
     * @param bitmap    Bitmap 图透
     * @param nickName  string设备名
     */
    public static final void screenShotsByDevice(Context context, String uid, int pos, Bitmap bitmap, String nickName) {
        //  保存文件所需要的sd目录是否可用
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                ) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        // Keeps one device snapshot per DID: the first file whose name starts with the DID is
        // deleted before saving, and a broadcast announces the new one.
        File file = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        // File.list() returns null when the folder does not exist or cannot be read.
        String[] fileList = file.list();
        if (fileList != null) {
            for (String f : fileList) {
                if (f.startsWith(uid)) {
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH + f);
                    break;
                }
            }
        }

        if (MediaManager.saveScreenShotByDevice(context, uid, pos, bitmap, nickName)) {
            Intent mIntent = new Intent();
            mIntent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            // Sent through the application object with the literal SAVE_DEVICE_SNAPSHOT_SUCCESS
            // action.
            MyApplication.app.sendBroadcast(mIntent);
        }
    }

    /**
     * 删除截图，根据图片名(delete screen)
     * @param imagePath 图片名称
     */
    public static final void deleteImageByPath(String imagePath) {
        File file = new File(imagePath);
        // The result of delete() is ignored; a missing file just returns false.
        file.delete();
    }

    /**
     * 检查恢复播放的设备是否存在
     *
     * @return 是否全部存在
     */
    private boolean checkRestorePlay(List<ChannelInfo> liveViewLists) {
        // A restore needs every saved DID to still be known by FList; one removed device blocks
        // the whole restore.
        if (liveViewLists == null || liveViewLists.size() == 0) {
            return false;
        }
        for (int i = 0; i < liveViewLists.size(); i++) {
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(liveViewLists.get(i).getDid());
            if (deviceInfo == null) {
                return false;
            }
        }
        return true;
    }

}
