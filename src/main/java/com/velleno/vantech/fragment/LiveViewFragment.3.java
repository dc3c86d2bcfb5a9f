package com.velleno.vantech.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.AddSingleChannelActivity;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

/**
 * 监控预览
 */

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private int defaultHeight;

    private LinearLayout monitorContent;

    private MonitorView monitorView;

    private ImageView mImgOne;

    private ImageView mImgFour;

    private ImageView mImgNine;

    private ImageView mImgHex;

    private PageIndicatorsView indicatorsView;

    private PageIndicatorsView indicatorsViewLand;

    private LinearLayout qualityLLayout;  //视频质量设置框

    private LinearLayout qualityLLayoutLand; //视频质量设置框

    private LinearLayout ircutlayout;  //滤光片设置框

    private LinearLayout ircutLayoutLand; //滤光片设置框

    private LinearLayout modeLLayout; //画面切割设置

    private LinearLayout modeLLayoutLand; //画面切割设置

    private FrameLayout mModeBar;
    private RelativeLayout mHeaderBar;
    private RelativeLayout mControlBar;
    private RelativeLayout mLandModeBar;
    private HorizontalScrollView mLandControlBar;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private ImageView mImgRecord;
    private ImageView mImgStopAll;
    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgNineLand;
    private ImageView mImgHexLand;
    private ImageView mImgRecordLand;
    private ImageView mImgStopAllLand;
    private TextView lowQuality;
    private TextView midQuality;
    private TextView highQuality;

    private TextView lowQualityLand;
    private TextView midQualityLand;
    private TextView highQualityLand;

    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;

    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private LinearLayout ptzLLayout;
    private LinearLayout ptzLLayoutLand;
    private CheckBox ptz_auto;
    private CheckBox ptz_zoom;
    private CheckBox ptz_focus;

    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_focal_length;
    private CheckBox land_ptz_focus;

    private RelativeLayout showPtz;
    private LinearLayout id_layout_ptz_operate;
    private LinearLayout id_layout_ptz_operate_focus;
    ImageView mPlus;
    ImageView mReduce;
    ImageView mPlus_foucs;
    ImageView mReduce_focus;

    private RelativeLayout land_showPtz;
    private LinearLayout id_land_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus;
    private ImageView land_iv_plus;
    private ImageView land_iv_reduce;
    private ImageView land_iv_plus_foucus;
    private ImageView land_iv_reduce_focus;

    private LinearLayout mLlCapture;
    private LinearLayout mLlRecord;
    private LinearLayout mLlPtz;
    private LinearLayout mLlQuality;
    private LinearLayout mLlSound;
    private LinearLayout mLlSpeak;
    private LinearLayout mLlZoomOut;
    private LinearLayout mLlIrcut;
    private LinearLayout mLlPlaback;
    private LinearLayout mLlCaptureLand;
    private LinearLayout mLlRecordLand;
    private LinearLayout mLlPtzLand;
    private LinearLayout mLlQualityLand;
    private LinearLayout mLlSoundLand;
    private LinearLayout mLlSpeakLand;
    private LinearLayout mLlZoomOutLand;
    private LinearLayout mLlIrcutLand;
    private LinearLayout mLlPlabackLand;
    private LinearLayout mLlDeleteCamera;
    private ImageView mImgDeleteCamera;

    private Dialog exitDialog;

    private boolean fullScreen = false;

    /**
     * Positions still awaiting offline display; entries are consumed by message 160.
     */
    private List<Integer> offLineDidPositions = new ArrayList<>();

    /**
     * -1 means no cell has the filter panel open.
     */
    private int preIrcutMonitorPositon = -1;
    /**
     * 触摸控件的相关变量
     */
    private boolean isLongPress = false;
    private RelativeLayout curPressView;
    private int startX;
    private int startY;
    private LinearLayout.LayoutParams m_LinearParams;
    /**
     * Reused by getLocationOnScreen to avoid allocating on every long press.
     */
    private int[] location = new int[2];
    /**
     * Computed on long press. It is 0 in full screen, when there is no header above the grid.
     */
    private int deleteHeight = 0;
    private LinearLayout.LayoutParams params;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 130: // 通道请求中，显示等待框
                    // Built once and reused for later requests.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Schedules the timeout 10 s (10 * 1000 ms) after showing. The dialog cannot
                    // be cancelled by the user, so only this timeout or other code dismisses it.
                    handler.sendEmptyMessageDelayed(140, 10 * 1000);
                    break;
                case 140: // 通道请求超时
                    // exitDialog is never null here, because 140 is only posted from 130 after the
                    // dialog exists. If the dialog was already dismissed, the timeout does
                    // nothing.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case 160:
                    // Acts only while some positions are still pending offline handling. Each
                    // handled position is dropped from the list, so a repeat message for it still
                    // updates the views but removes nothing.
                    if (!offLineDidPositions.isEmpty()) {
                        int position1 = (int) msg.arg1;
                        // arg1 must be a valid index into devices.
                        MonitorInfo monitorInfo1 = devices.get(position1);
                        if (monitorInfo1.isOffLine) {
                            monitorView.setViewVisibility(19000,
                                    View.VISIBLE, position1);
                            monitorView.setViewVisibility(16000,
                                    View.GONE, position1);
                        }
                        if (offLineDidPositions.contains(position1)) {
                            // Removes by index found through indexOf because remove(position1)
                            // with an int would remove by index, not by value. Only the first
                            // matching entry goes.
                            offLineDidPositions.remove(offLineDidPositions.indexOf(position1));
                        }
                    }
                    break;
                case 170:
                    int position = msg.arg1;
                    MonitorInfo monitor = devices.get(position);
                    // arg1 indexes devices; the cell at that position is closed.
                    closeSingleVideoByOnline(monitor);
                    break;
                case 180: // 更新title
                    int p = msg.arg1;
                    // msg.obj must be a String, or this cast throws.
                    String str = (String) msg.obj;
                    monitorView.setTextTitle(p, str);
                    break;
                case 190:
                    // Hides the same child view that 160 hides for offline cells.
                    monitorView.setViewVisibility(16000, View.GONE, msg.arg1);
                    break;
                case 14000:
                    // The parent of monitorContent must be a RelativeLayout for this cast. This
                    // local shadows the field params, which holds the long-pressed cell's
                    // LinearLayout params.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorContent.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // Full screen lets the grid fill its parent; otherwise it returns to the
                    // stored defaultHeight.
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
     * 20 is the default state of the control bar; 40 means the filter panel is open, and closing
     * it sets the value back to 20.
     */
    private int controlBarView = 20;
    private ChannelType channelType;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;


    /**
     * Grid sizes of 1, 4, 9 and 16 cells.
     */
    private enum ChannelType{
        ONE, FOUR , NINE , HEX
    }

    private ChannelType isInitMode;//标示初始弹窗状态,用做返回一个画面时判断是四画面还是九画面
    /**
     * 16 is only the initial capacity, matching the largest grid; the list can still grow.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);// 设备信息列表
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;
    /**
     * Starts as a four-cell grid.
     */
    private int channelTotal = 4;  // 默认播放通道为4

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
           // All fling handling is delegated, including the decision whether to consume it.
           return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With zoom support the cell handles the double tap itself and the grid layout never
            // changes.
            if (isSupportZoom){// 支持缩放时由画面自身处理双击
                curSelectedMonitor.monitor.gestureListener.onDoubleTap(e);
            }else {
                // PTZ-capable cameras skip the layout toggle entirely. Otherwise a double tap
                // switches between a single cell and the grid size given by isInitMode.
                if (!curSelectedMonitor.monitor.isPTZCap){
                    if (isInitMode == ChannelType.FOUR){
                        // Four-cell mode returns through viewOneChannel, while nine and sixteen
                        // use viewOneChannelbyInitMode.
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
                    // Runs even when isInitMode matches no branch and the layout is unchanged.
                    reQueryQuality();
                }
            }
            // Always consumes the event. curSelectedMonitor must be non-null before any gesture
            // reaches here.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 40: 滤光片设置框打开时切换到其他画面则收起
            if (controlBarView == 40 &&
                    curSelectedMonitor.getPosition() != preIrcutMonitorPositon){
                resetIrcutTv(0);
                controlBarView = 20;
                resetControlBarStatus();
            }
            // Four-cell mode selects with cutMonitor; every other mode goes through
            // cutMonitorByInitMode.
            if (channelType == ChannelType.FOUR){
                cutMonitor(channelCurSelected);
            }else {
                cutMonitorByInitMode(channelCurSelected);
            }
            reQueryQuality();
            if (devices != null
                    && !curSelectedMonitor.isPlaying()){
                Intent intent = new Intent(getActivity(),AddSingleChannelActivity.class);
                startActivityForResult(intent, 11000);
                getActivity().overridePendingTransition(R.anim.anim_zoom_in,R.anim.anim_zoom_out);
            }
            // Runs after selection so the landscape bars reflect the newly selected cell.
            hideOrShowLandscape();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            isLongPress = true;
            // Raw screen coordinates, so later moves compare in the same space regardless of which
            // cell was pressed.
            startX = (int) event.getRawX();
            startY = (int) event.getRawY();
            if (m_LinearParams == null) {
                // Created once with weight 1.0 so the cell takes an equal share of its row.
                m_LinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            }
            // Looks up the selected cell's container, which must be a RelativeLayout.
            curPressView = (RelativeLayout) monitorView.findView(13000, channelCurSelected);
            params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();
            // The delete area appears only when the pressed cell passes this check; otherwise the
            // press still records the cell and start point.
            if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)){
                mLlDeleteCamera.setVisibility(View.VISIBLE);
                if (!fullScreen){
                    monitorContent.getLocationOnScreen(location);
                    // Top edge of the grid on screen minus 50 dp. For example, a grid top at 300
                    // px on a 3x density screen gives 300 - 150 = 150 px. In full screen the value
                    // is 0.
                    deleteHeight = location[1] - PublicFunction.dip2px(MyApplication.app , 50);
                }else {
                    deleteHeight = 0;
                }

            }
        }
    };


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen awake while this window is showing live video.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Not attached here; the fragment host attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);
        // Both portrait and landscape controls are looked up from one layout, so every id here
        // must exist in fragment_live_view.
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


}
