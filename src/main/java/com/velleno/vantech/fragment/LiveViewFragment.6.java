package com.velleno.vantech.fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.AddMoreChannelActivity;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.SharedPreferenceUtil;
import com.velleno.vantech.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view screen. Handles the portrait and landscape control bars, PTZ, quality, IR-cut,
 * recording and split-screen layouts of one, four, nine or sixteen windows.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private boolean fullScreen = false;// 全屏标识
    private TextView lowQuality, midQuality, highQuality; // 质量
    private TextView lowQualityLand, midQualityLand, highQualityLand; // 全屏质量
    private RelativeLayout showPtz;// 显示控制的窗体
    private RelativeLayout ptzPointerLayout1;// 上一次 点击云台旋转的控制窗体
    private LinearLayout id_layout_ptz_operate_focus, id_land_layout_ptz_operate_focus, id_layout_ptz_operate,
            id_land_layout_ptz_operate;
    private CheckBox ptz_auto, ptz_focus, ptz_zoom, land_ptz_auto, land_ptz_focus,
            land_ptz_focal_length;

    private RelativeLayout land_showPtz;

    private long lastClickTime = 0;

    private ChannelType channelType;// 当前的视频播放窗口布局状态

    /**
     * liveViewLists holds the channels saved by all-stop and replayed by the next restore.
     */
    private List<ChannelInfo> liveViewLists, liveViewListsTemp; // 需要重连的数据对象
    private SharedPreferences session;

    private ChannelType isInitMode;// 初始化时的分屏模式

    private IRCUT ircut;
    private String preIrcutMode = "";
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private boolean isRecording = false;//是否正在录制
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);   //在线设备列表
    private int channelCurSelected = 0;//当前选中的通道
    private MonitorInfo curSelectedMonitor;//当前连接的实例
    private SlidingMenu mSlidingMenu;//侧边菜单

    private LinearLayout mLlPtzLand, mLlQualityLand, mLlIrcutLand, mLlZoomOutLand, mLlPtz, mLlQuality, mLlIrcut, mLlZoomOut;
    private RelativeLayout mLandModeBar;
    private HorizontalScrollView mLandControlBar;
    private ArrayList<MonitorInfo> playDevices;

    @Override
    public void onClick(View v) {
       int id= v.getId();
        // The PTZ toggles sit before the double-click guard, so they are never debounced.
        // Unselected sends the button's own code (1 auto, 2 focal length, 3 focus); selected sends
        // 4.
        if (id == R.id.land_ptz_auto) {//云台自动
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
                        if (mSlidingMenu.isSecondaryMenuShowing()) {
                            mSlidingMenu.showContent();
                        } else {
                            mSlidingMenu.showSecondaryMenu();
                        }
                        break;

                    case R.id.iv_right_back:
                        Intent addChannelIntent = new Intent(getActivity(), AddMoreChannelActivity.class);
                        // The request code 12000 must match the one handled in onActivityResult.
                        startActivityForResult(addChannelIntent, 12000);
                        break;
                    case R.id.land_ll_capture:// 截图
                    case R.id.ll_capture:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // With no decoded frame yet, the capture is skipped without any
                            // message.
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
                            long time = System.currentTimeMillis();
                            long temp = time - lastClickTime;
                            // The 3-second record debounce. Clicks at 10,000 ms and then 12,500 ms
                            // give 2,500, so the second is ignored. lastClickTime moves only on an
                            // accepted click, so repeated taps cannot stretch the window. A zero
                            // or negative gap (clock moved back) is let through.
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
                            // Passes the devices entry at channelCurSelected, not
                            // curSelectedMonitor.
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
                            // DIDs with this prefix are refused before any device lookup.
                            if (did.startsWith("p6s---")) {
                                ToastUtil.showToast(mActivity, LiveViewFragment.this.getString(R.string.mirror_toast_unsupport));
                                return;
                            }
                            DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                            // Single-channel devices without isDoubleIrcut are refused. When FList
                            // has no entry, dev is null and is passed on to queryIrcut as is.
                            if (dev != null && dev.getChannelSize() == 1 && !dev.isDoubleIrcut){
                                ToastUtil.showToast(mActivity, LiveViewFragment.this.getString(R.string.mirror_toast_unsupport));
                                return;
                            }
                            queryIrcut(devices.get(channelCurSelected), dev);
                        }

                        break;
                    case R.id.liveview_page_one_img:
                    case R.id.land_btn_split_1:
                        // Nothing happens when the chosen split mode is already active.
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
                            // Quality codes used here: 5 low, 1 mid, 6 high. resetImageQuality
                            // also treats 0 and 4 as low and 2 and 3 as mid.
                            if (curSelectedMonitor.getQuality() != 5) {
                                setImageQuality(5);
                                handler.sendEmptyMessage(130);
                            }
                        }

                        break;
                    case R.id.land_tv_quality_mid:// 中质量
                    case R.id.tv_quality_mid:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            if (curSelectedMonitor.getQuality() != 1) {
                                setImageQuality(1);
                                handler.sendEmptyMessage(130);
                            }
                        }

                        break;
                    case R.id.land_tv_quality_high:// 高质量
                    case R.id.tv_quality_high:
                        if (checkCurrentItemStatus(channelCurSelected)) {
                            // High quality is the only choice that recolours the labels and calls
                            // keepOnlyHigh before sending the setting. Low and mid only set the
                            // value and post 130.
                            if (curSelectedMonitor.getQuality() != 6) {
                                resetImageQuality(6);
                                keepOnlyHigh();
                                setImageQuality(6);
                                handler.sendEmptyMessage(130);
                            }
                        }

                        break;
                    case R.id.land_iv_all_stop:// 关闭所有视频
                    case R.id.iv_all_stop:// 关闭所有视频
                        // The all-stop button is a toggle. With nothing playing it restores the
                        // last saved session. If nothing is saved, or checkRestorePlay rejects it,
                        // the click does nothing.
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
                        // Snapshot of every window in devices order. A playing window is saved
                        // with true, an idle one with false. An idle one is saved only if FList
                        // still holds its device, so removed devices are dropped.
                        if (playDevices.size() > 0) {// 有已连接成功视频
                            liveViewLists.clear();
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

                            // FOUR closes through closeAllVideo; every other initial mode goes
                            // through closeAllVideoByInitMode with that mode.
                            if (ChannelType.FOUR == isInitMode) {
                                closeAllVideo(true, true);
                                // Landscape shows a single window, so the landscape layout is
                                // re-applied after the split is rebuilt.
                                if (isScreenLandscape()) {// 全屏状态时只有一个窗口
                                    landscapeScreen();
                                }
                            } else {
                                closeAllVideoByInitMode(true, isInitMode, true);
                                if (isScreenLandscape()) {// 全屏状态时只有一个窗口
                                    landscapeScreenByInitMode();
                                }
                            }

                            // Called after closing, so any pending handler messages, including a
                            // queued 130, are discarded and never run.
                            handler.removeCallbacksAndMessages(null);
                            if (liveViewLists.size() > 0) {
                                String info = SharedPreferenceUtil.listToString(liveViewLists);
                                if (info != null) {
                                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                    SharedPreferences.Editor editor = session.edit();
                                    editor.putString("lastPlayInformation", info);
                                    // Only FOUR and NINE get their own count. ONE, HEX and a null
                                    // mode are all stored as 16, and the restore branch reads 16
                                    // back as HEX.
                                    int initModeCount = 4;
                                    if (isInitMode == ChannelType.FOUR) {
                                        initModeCount = 4;
                                    } else if (isInitMode == ChannelType.NINE) {
                                        initModeCount = 9;
                                    } else {
                                        initModeCount = 16;
                                    }
                                    editor.putInt("lastPlayInitMode", initModeCount);
                                    // commit writes synchronously, so the saved session is on disk
                                    // before the click returns.
                                    editor.commit();
                                }
                            }
                        } else {// 恢复播放上次连接的视频

                            // Only reached when playDevices is empty. The block above has then
                            // already returned if no string was saved or checkRestorePlay failed,
                            // so this re-reads the same value.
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
                            // Defaults to 4 when the key is absent. Any value other than 4 or 9
                            // restores as HEX.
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
                                    startAutoPlayByHidden(liveViewLists);
                                    // liveViewLists is the same list object as liveViewListsTemp
                                    // here, so this clear empties both.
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
                        // sent. These buttons have no checkCurrentItemStatus guard, and ircut is
                        // dereferenced directly, so it must already be loaded.
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "passivity";
                        // The index passed to resetIrcutTv matches the mode just set: 0 passivity,
                        // 1 color, 2 intelligent.
                        resetIrcutTv(0);
                        setIrcut();
                        break;
                    case R.id.land_tv_ircut_color: // 镜像彩色
                    case R.id.tv_ircut_color:
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "color";
                        resetIrcutTv(1);
                        setIrcut();
                        break;
                    case R.id.land_tv_ircut_intelli: // 镜像智能
                    case R.id.tv_ircut_intelli:
                        preIrcutMode = ircut.Mode;
                        ircut.Mode = "intelligent";
                        resetIrcutTv(2);
                        setIrcut();
                        break;

                    case R.id.land_ll_back:
                    case R.id.ll_port_back:
                        if (checkCurrentItemStatus(channelCurSelected)) {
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
            // The null check only covers an empty slot. An out-of-range channelCurSelected throws
            // from get. session must already be set, because the PTZ speed is read from it with a
            // default of 5.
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
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            ptz_zoom.setSelected(false);
            showPtz.setVisibility(View.GONE);
            // The last PTZ pointer layout is cleared so a later tap does not reuse a hidden one.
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
            // This only acts in full screen. Both bars follow the control bar's current
            // visibility, so they always show or hide together.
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
            // The portrait and landscape buttons are always set together so both bars show the
            // same state.
            if (zoom) {
                mLlZoomOut.setSelected(true);
                mLlZoomOutLand.setSelected(true);
            } else {
                mLlZoomOut.setSelected(false);
                mLlZoomOutLand.setSelected(false);
            }
        }

        /**
         * A window is usable only if the slot is non-null, playing and not offline. Throws if
         * position is outside devices.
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
         * Like checkCurrentItemStatus but without the offline test, so an offline window that is
         * still playing passes.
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
         * Labels are recoloured in both orientations. The chosen one takes the primary colour; the
         * others go black in portrait and white in landscape. Codes outside 0 to 6 leave the
         * colours unchanged.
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
    }
