package com.velleno.vantech.fragment;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.NetConnUtil;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
    /**
     * The layout the windows were built in. channelType is the mode currently shown.
     */
    private ChannelType isInitMode;// 用于标记是一路显示还是4路显示
    private ChannelType channelType;// 当前的窗口模式

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private TextView lowQuality, midQuality, highQuality;
    private TextView lowQualityLand, midQualityLand, highQualityLand;
    private TextView ircutNormal, ircutColor, ircutIntelli;
    private TextView ircutNormalLand, ircutColorLand, ircutIntelliLand;
    private ImageView mImgStopAll, mImgOne, mImgFour, mImgNine, mImgHex;
    private ImageView mImgStopAllLand, mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;
    private ImageView mImgRecord, mImgRecordLand;
    private LinearLayout mLlDeleteCamera, mLlCapture, mLlCaptureLand;
    private LinearLayout mLlRecord, mLlRecordLand, mLlPtz, mLlPtzLand, mLlQuality, mLlQualityLand;
    private LinearLayout mLlSound, mLlSoundLand, mLlSpeak, mLlSpeakLand, mLlZoomOut, mLlZoomOutLand, mLlIrcut, mLlIrcutLand;
    private LinearLayout mLlPlaback, mLlPlabackLand;
    private ImageView mImgDeleteCamera;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;

    private AnimationDrawable animation;
    private CheckBox ptz_auto, ptz_focus, ptz_zoom, land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    ImageView mReduce, mPlus, mPlus_foucs, mReduce_focus;
    private ImageView land_iv_plus, land_iv_reduce, land_iv_plus_foucus, land_iv_reduce_focus;

    PTZListener ptzListener;

    private LinearLayout.LayoutParams params, m_LinearParams;
    private RelativeLayout curPressView;

    private MonitorInfo curSelectedMonitor;//持有当前选中窗口的引用,用来预览和ptz操作
    private ArrayList<MonitorInfo> openLists, closeLists;// 需要打开的列表数据和需要关闭的列表数据

    private boolean isChannelChange = false;//通道是否切换
    private int channelOldSelected = 0, channelCurSelected = 0;//老通道号，当前选中的通道号
    /**
     * Always a multiple of 4; it is used for paging and window switching.
     */
    private int channelTotal = 4;//控制窗口切换、分页

    private MonitorView monitorView;
    private NetConnUtil netConn;
    private SharedPreferences session;

    private String quality_smooth, quality_distinct, quality_hd;

    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
    private ArrayList<MonitorInfo> playDevices, nextDecices;
    private GestureDetector gestureDetector;
    private SlidingMenu mSlidingMenu;

    private int startX, startY, deleteHeight = 0;
    private boolean isLongPress = false, isTouchDelete = false;
    private int[] location = new int[2];

    private int defaultHeight;

    private int controlBarView = 20;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;

    private LinearLayout monitorContent;

    /* 模式选择工具*/
    private static enum ChannelType {
        ONE, FOUR, NINE, HEX,
    }

    private boolean fullScreen = false;

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        regFilter();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
        mTitle.setText(R.string.real_preview);
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        totalDevices = new ArrayList<MonitorInfo>(16);
        playDevices = new ArrayList<MonitorInfo>(16);
        nextDecices = new ArrayList<MonitorInfo>(16);
        openLists = new ArrayList<MonitorInfo>(16);
        closeLists = new ArrayList<MonitorInfo>(16);

        // Lists must exist before initMonitor, which fills devices and totalDevices.
        initMonitor();
        setViewClickListener();
        control(!fullScreen);
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose the orientation
        // again.
        mActivity.setRequestedOrientation(-1);

        netConn = new NetConnUtil(mActivity);
        // Preferences are fetched only once and kept across later initData calls.
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        }

        quality_smooth = getString(R.string.quality_smooth);
        quality_distinct = getString(R.string.quality_distinct);
        quality_hd = getString(R.string.quality_hd);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (PlayBackFragment.isScreenOriatationPortrait(mActivity)) {
            // A 4:3 box across the short side of the screen. For example, 1080 px wide in portrait
            // gives 810 px.
            defaultHeight = dm.widthPixels * 3 / 4;
        } else {
            defaultHeight = dm.heightPixels * 3 / 4;
        }

        handler.sendEmptyMessage(14000);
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

        ptzListener = new PTZListener();
        // PTZ buttons use touch rather than click listeners, so both press and release reach the
        // listener.
        mPlus.setOnTouchListener(ptzListener);
        mReduce.setOnTouchListener(ptzListener);
        mPlus_foucs.setOnTouchListener(ptzListener);
        mReduce_focus.setOnTouchListener(ptzListener);

        land_iv_plus.setOnTouchListener(ptzListener);
        land_iv_reduce.setOnTouchListener(ptzListener);
        land_iv_plus_foucus.setOnTouchListener(ptzListener);
        land_iv_reduce_focus.setOnTouchListener(ptzListener);

        SpeakListener speakListener = new SpeakListener();

        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlPtz.setOnClickListener(this);
        mLlQuality.setOnClickListener(this);
        mLlSound.setOnClickListener(this);

        // The same listener receives both click and touch events of the speak button.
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
        mImgRecord.setImageResource(R.drawable.fg_video_recode);
        // The portrait animation is kept in a field so stopVideoImage can stop it.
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
        // The guard lets stopVideoImage run before any recording has started.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        mImgRecord.setImageResource(R.drawable.liveview_recording);
        mImgRecordLand.setImageResource(R.drawable.fullscreen_recording);
        ToastUtil.showToast(mActivity, getString(R.string.record_cancel));

        mLlRecord.setSelected(false);
        mLlRecordLand.setSelected(false);
    }

    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int size = selectedDevices.size();
        if (size == 0) {//没有选中的设备，四路模式
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                // Placeholder window with id -1 for a slot that has no device.
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {//有选中的设备，按4的整数倍补齐空窗口
            // Round the selected count up to a whole number of 4-window pages. For example, 5
            // devices give (1 + 1) * 4 = 8 windows and 8 devices give exactly 8; the loop below
            // fills the gap with empty windows.
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        // Monitors are attached only when one was created per entry. On a size mismatch, devices
        // keep no monitor reference.
        if (monitors.size() == devices.size()) {
            int totalDevicesSize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                // totalDevices may be shorter than channelTotal, so only its first entries get a
                // monitor.
                if (i < totalDevicesSize) {
                    totalDevices.get(i).monitor = monitors.get(i);
                }
            }
        }
        touchOperateListener(monitors);

        // After a rebuild the layout is always in four-window mode. modeChange runs only if the
        // current mode differs, so the mode buttons are not reset twice.
        isInitMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    private void touchOperateListener(List<Monitor> views) {
        for (Monitor view : views) {
            view.support_zoom = false;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // While recording, every touch is consumed, so switching channels, dragging
                    // and flinging are all blocked.
                    if (isRecording) {
                        ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                        return true;
                    }
                    // 如果多个窗口，则每次点击（触摸）时更新通道号
                    channelOldSelected = channelCurSelected;
                    // The channel index is the view id minus 14000, so monitor view ids must be
                    // 14000 plus their index in devices. Any other id makes devices.get below
                    // throw or pick the wrong window.
                    channelCurSelected = v.getId() - 14000;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    // Set before the gesture detector sees the event, so the fling handler can
                    // rely on curSelectedMonitor being non-null.
                    curSelectedMonitor = devices.get(channelCurSelected);

                    // A long press with no dragged view still goes to the gesture detector.
                    if (isLongPress) {
                        if (curPressView == null) {
                            isLongPress = true;
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    // On release, put the dragged window back at its original
                                    // layout and clear all drag state. The window is closed only
                                    // if it was released over the delete bar and its state allows
                                    // closing.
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
                                    int offsetX = (int) event.getRawX() - startX;
                                    int offsetY = (int) event.getRawY() - startY;
                                    // Shift the window by the finger's offset from the press
                                    // point, measured from the saved original params. Left/right
                                    // and top/bottom margins move in opposite directions so the
                                    // window keeps its size.
                                    m_LinearParams.leftMargin = params.leftMargin + offsetX;
                                    m_LinearParams.rightMargin = params.rightMargin - offsetX;
                                    m_LinearParams.topMargin = params.topMargin + offsetY;
                                    m_LinearParams.bottomMargin = params.bottomMargin - offsetY;

                                    curPressView.setLayoutParams(m_LinearParams);

                                    curPressView.getLocationOnScreen(location);

                                    // 拖动到删除区域时高亮删除栏
                                    if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                        // The window's top on screen is above the bottom of the
                                        // delete bar.
                                        if (location[1] < deleteHeight) {
                                            // Change the bar's look only when the over-delete
                                            // state flips, not on every move event.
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

    private boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        float x = e2.getX() - e1.getX();
        // With zoom supported, flings do nothing but are still reported as handled.
        if (!isSupportZoom) {
            if (curSelectedMonitor.monitor.isPTZCap) {//云台控制切换
                float y = e2.getY() - e1.getY();
                float y_abs = Math.abs(y);
                float x_abs = Math.abs(x);
                // A fling counts only beyond 20 px along its dominant axis. A rightward swipe
                // sends "left" and a leftward swipe sends "right".
                if (x > 20.0 && x_abs > y_abs) {
                    ptzAuto("left");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzleft));
                } else if (x < -20.0 && x_abs > y_abs) {
                    ptzAuto("right");
                    ToastUtil.showToast(mActivity,
                            getString(R.string.ptzright));
                }

                // Vertical is tested separately, but the dominant-axis checks mean at most one
                // direction is sent. A fling with equal x and y movement sends nothing.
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
                // Any open control bar is reset to state 20 before paging to another channel.
                if (controlBarView != 20) {
                    resetIrcutTv(0);
                    controlBarView = 20;
                    resetControlBarStatus();
                }
                // Direction 0 is a swipe to the right and 1 is a swipe to the left. The handler
                // depends on the window mode, and in single mode also on whether the layout was
                // built as four windows.
                if (x > 20.0) {
                    isChannelChange = true;
                    if (channelType == ChannelType.ONE) {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(0);
                        } else {
                            doSingleResultByInitMode(0);
                        }
                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(0);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(0);
                    } else {
                        doMoreResultByHex(0);
                    }
                } else if (x < -20.0) {
                    isChannelChange = true;
                    if (channelType == ChannelType.ONE) {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(1);
                        } else {
                            doSingleResultByInitMode(1);
                        }
                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(1);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(1);
                    } else {
                        doMoreResultByHex(1);
                    }
                }
            }
        }
        // Always reports the fling as consumed.
        return true;
    }

    private void reQueryQuality() {
        if (controlBarView == 10) {
            // Refresh the quality bar for a playing channel. If the channel is not playing, close
            // the bar instead.
            if (curSelectedMonitor.isPlaying()) {
                resetImageQuality(curSelectedMonitor.getQuality());
            } else {
                controlBarView = 20;
                resetControlBarStatus();
            }
        }
    }

    private void reQueryQualityByFling() {
        // Reads the device at the current channel directly; nothing changes when the bar is not in
        // state 10 or the channel is idle.
        if (controlBarView == 10
                && devices.get(channelCurSelected).isPlaying()) {
            resetImageQuality(devices.get(channelCurSelected).getQuality());
        }
    }

    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal);
        // Four windows per page. For example, channel 5 of 8 shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    private void viewOneChannel() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);

        monitorView.viewSingle(channelCurSelected, channelTotal);
        // In single mode each channel is its own page, so channel 5 of 8 is page 5 of 8.
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

}
