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

public class LiveViewFragment extends BaseFragment implements View.OnClickListener,
		IAVListener {
	private static final String TAG = "LiveViewFragment";
	private TextView mTitle;
	private MonitorView monitorView;
	private LinearLayout monitorContent;
	private HorizontalScrollView mLandControlBar;
	private RelativeLayout mHeaderBar, mLandModeBar;
	private RelativeLayout mControlBar;
	private FrameLayout mModeBar;
	private ImageView mLeftBtn, mRightBtn;
	private LinearLayout mLlQuality, mLlSound, mLlSpeak, mLlPtz, mLlCapture,
			mLlRecord, mLlZoomOut, mLlDeleteCamera, mLlIrcut, mLlPlaback;
	// 高清流畅自动三个分别切换
	private TextView highQuality, midQuality, lowQuality;
	// 横向高清流畅自动三个分别切换
	private TextView highQualityLand, midQualityLand, lowQualityLand;
	private Timer mTimer;
	private ImageView mImgOne, mImgFour, mImgNine, mImgHex, mImgStopAll;
	private ImageView mImgRecord;
	private LinearLayout modeLLayout;
	private LinearLayout modeLLayoutLand;
	private LinearLayout qualityLLayout;
	private LinearLayout qualityLLayoutLand;
	private ImageView land_iv_plus;
	private ImageView land_iv_reduce;
	private ImageView land_iv_plus_foucus;
	private ImageView land_iv_reduce_focus;
	ImageView mPlus;
	ImageView mPlus_foucs;
	ImageView mReduce;
	ImageView mReduce_focus;
	private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
	private RelativeLayout ptzPointerLayout1;
	private LinearLayout ptzLLayout, id_layout_ptz_operate,
			id_layout_ptz_operate_focus;
	private LinearLayout ptzLLayoutLand, id_land_layout_ptz_operate,
			id_land_layout_ptz_operate_focus;
	PTZListener ptzListener;
	private PopupWindow ptzPop;

	// 图像设置布局
	private LinearLayout ircutlayout;
	private LinearLayout ircutLayoutLand;
	private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand,
			mImgStopAllLand;
	private LinearLayout mLlQualityLand;
	private CheckBox ptz_auto, ptz_zoom, ptz_focus;
	private LinearLayout mLlSpeakLand, mLlPtzLand, mLlCaptureLand,
			mLlRecordLand, mLlZoomOutLand, mLlPlabackLand;
	private TextView ircutNormalLand, ircutColorLand, ircutIntelliLand;
	private LinearLayout mLlSoundLand;
	private ImageView mImgRecordLand, mImgDeleteCamera;
	private RelativeLayout land_showPtz, showPtz, curPressView;
	private IMAGE mImage;
	private IRCUT ircut;
	private TextView ircutNormal, ircutColor, ircutIntelli;
	private CustomDialog imageSetDialog;
	private LinearLayout mLlIrcutLand;
	/**
	 * Boxed Boolean, so it starts at false; unboxing it would throw a NullPointerException if it
	 * were ever set to null.
	 */
	private Boolean isBackByLandscape = false;

	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String RATE_LINK = "-";
	private static final String RATE_KB = "KB/s";

	private Dialog exitDialog;
	private AnimationDrawable animation;
	private NetConnUtil netConn;

	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";
	/**
	 * The two request codes differ, so a returned result can be told apart by its code.
	 */
	private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
	private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	private static final int LEFT_SLIP = 1;
	private static final int RIGHT_SLIP = 0;
	/**
	 * Each request string is a method and a resource path separated by one space; these IrCut and
	 * PTZ paths are fixed at index 1.
	 */
	private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
	private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	private static final String PUT_PTZ_SET = "PUT /PTZ/1/Presets/Set";
	private static final String PUT_PTZ_GO = "PUT /PTZ/1/Presets/Goto";

	private static final int FLING_MIN_DISTANCE = 20;
	/**
	 * Public and static, so one value is shared by every instance and any class can read or change
	 * it for as long as the process lives.
	 */
	public static boolean goPlayback = false;

	/**
	 * Static, so one 1x1 RGB_565 bitmap is created once when the class loads and is shared by
	 * every instance; at 2 bytes per pixel it holds 2 bytes of pixel data.
	 */
	private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1,
			Bitmap.Config.RGB_565);

	private List<ChannelInfo> liveViewLists, liveViewListsTemp;

	private ArrayList<MonitorInfo> openLists, nextDecices, closeLists,
			playDevices, totalDevices;
	private MonitorInfo curSelectedMonitor;

	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams m_LinearParams;
	private boolean fullScreen = false;
	private boolean isHidden = false;
	private SharedPreferences session;
	private long lastClickTime = 0;
	private boolean isSupportPTZ = false;
	private int hiddenSelected = 0;
	private GestureDetector gestureDetector;
	/**
	 * Created with the fragment, so this list is never null before first use.
	 */
	private List<Integer> offLineDidPositions = new ArrayList<Integer>();
	private int channelOldSelected = 0;
	private boolean isChannelChange = false;
	/**
	 * Starts at -1 until a value is assigned.
	 */
	private int channelSupportAudio = -1;
	private String quality_hd, quality_smooth, quality_distinct;

	/**
	 * Used by both channelType and isInitMode, which start as null until one of the four values is
	 * assigned.
	 */
	private enum ChannelType {
		ONE, FOUR, NINE, HEX;
	}

	private ChannelType channelType;
	private ChannelType isInitMode;

	private SlidingMenu mSlidingMenu;
	private boolean isSpeak = false;

	private int defaultHeight;
	private int startY;
	private int startX;
	private boolean isPtzLeft = false;
	private boolean isPtzRight = false;
	private boolean isPtzUp = false;
	private boolean isPtzDown = false;
	private boolean isPtzPlus = false;
	private boolean isPtzReduce = false;
	private boolean isPtzPlusFoucus = false;
	private boolean isPtzReduceFoucus = false;
	private String preIrcutMode = "";
	/**
	 * Starts at -1 with an empty preIrcutMode until an IrCut mode is first recorded.
	 */
	private int preIrcutMonitorPositon = -1;

	private PageIndicatorsView indicatorsView;
	private PageIndicatorsView indicatorsViewLand;

	/**
	 * Control bar view codes are spaced 10 apart and must stay distinct from each other.
	 */
	private static final int CONTROL_BAR_VIEW_QUALITY = 10;
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PTZ = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;

	private boolean isLongPress = false;
	// 中间线程消息标识
	private static final int CLOSE_SINGLE_DEVICE = 170;
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	private static final int SET_RECONNECT_FINISHED = 160;
	private static final int SET_TEXT_TITLE = 180;
	private static final int SET_PROGRESSBAR_GONE = 190;

	/**
	 * Two slots hold an x and a y coordinate.
	 */
	private int[] location = new int[2];
	private int deleteHeight = 0;
	private boolean isTouchDelete = false;

}
