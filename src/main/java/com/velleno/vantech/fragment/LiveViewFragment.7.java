package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.NetConnUtil;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    /**
     * A single shared 1x1 bitmap is drawn into windows whose stream was closed.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);


    private Timer mTimer;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;
    private ImageView mImgOne, mImgFour, mImgNine, mImgHex, mImgStopAll,
            mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand, mImgStopAllLand;
    private TextView mTitle;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private MonitorInfo curSelectedMonitor;
    /**
     * channelType is the layout on screen; isInitMode is the grid that pan/tilt returns to after
     * showing one channel.
     */
    private ChannelType channelType, isInitMode;
    private LinearLayout ptzLLayout, qualityLLayout, modeLLayout, mLlSound, ircutlayout, ptzLLayoutLand, qualityLLayoutLand, modeLLayoutLand, mLlSoundLand, ircutLayoutLand;
    /**
     * playDevices holds the entries currently streaming, a subset of the windows in devices.
     */
    private ArrayList<MonitorInfo> playDevices, totalDevices;

    private NetConnUtil netConn;
    private boolean isSupportPTZ = false;// mark whether the video supports pan-tilt or not
    /**
     * -1 means audio has not been opened on any window.
     */
    private int channelSupportAudio = -1;// channel on which audio was opened
    private int controlBarView = 20;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;//support electronic amplification or not
    private boolean isSupportAudio = false;
    /**
     * This holds one entry per window, indexed by window position.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);// selected channel info
    private int channelCurSelected = 0;
    /**
     * In FOUR mode the page count is channelTotal / 4; for example, 4 windows make 1 page.
     */
    private int channelTotal = 4;// temp channel total


    /**
     * show the control bar matching controlBarView (10 quality, 20 mode, 30 pan/tilt, 40 ircut)
     */
    private void resetControlBarStatus() {
        // Any value other than 10, 20, 30 or 40 leaves every bar as it was. Portrait and landscape
        // bars are set together so both orientations match.
        switch (controlBarView) {
            case 10:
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
            case 20:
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
            case 30:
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
            case 40:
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
        // This only updates the selected state of the layout buttons; callers set channelType
        // themselves. A mode that matches no branch changes nothing.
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
        // A result without data is ignored, and resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                case 11000:// single selection
                    final ChannelInfo channelInfo = (ChannelInfo) data.getExtras().get("singleInfo");
                    final String did = channelInfo.getDid();
                    final int channel = channelInfo.getChannel();
                    if (devices.size() > 0) {
                        int size = devices.size();
                        for (int i = 0; i < size; i++) {
                            MonitorInfo info = devices.get(i);
                            String odid = info.getDid();
                            int ochannel = info.getChannel();
                            // A channel that is already playing in some window is closed and
                            // cleared there first, so it is not streamed twice; it then plays in
                            // the selected window.
                            if (null != odid && odid.equals(did) && ochannel == channel) {// 如果选中的是当前已播放的设备
                                closeSingleVideo(info, true);
                                info.clear();
                                // The cleared entry stays in its slot, so window positions keep
                                // their indices.
                                devices.set(i, info);
                                break;
                            }
                        }
                    }
                    // For checkConn value 2, playback waits for the user unless
                    // MainActivity.allowMobNet is already set. OK plays and sets the flag so later
                    // selections skip the dialog, and Cancel plays nothing.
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
                // Everything playing is closed first without rebuilding the views; FOUR uses
                // closeAllVideo, and other layouts close while keeping isInitMode.
                case 12000:// multiple selection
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
        // Each call toggles the audio of curSelectedMonitor, which must not be null. Closing uses
        // the did and channel of whichever monitor is selected at that moment.
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
        } else {
            isSupportAudio = true;
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            // This records the window index where audio was opened.
            channelSupportAudio = channelCurSelected;
            changeAudioStatus(true);
        }
    }

    /**
     * 云台切换按钮状态
     */
    private void resetPTZControl() {
        // Pan/tilt cannot be toggled while recording.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }

        // Digital zoom is turned off before pan/tilt is shown, so the two are never on at once
        // here.
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        if (controlBarView != 30) {
            controlBarView = 30;
            // Pan/tilt shows the selected channel alone; from FOUR the single view is built
            // directly, and from other layouts it goes by the init mode.
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControl(4);
        } else {
            closeOperateFocus();
            isSupportPTZ = false;
            controlBarView = 20;
            curSelectedMonitor.monitor.isPTZCap = false;
            // On leaving pan/tilt the grid of isInitMode is restored; for ONE no grid view is
            // called.
            if (isInitMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }
        }
        // This applies the bar for the new controlBarView, 30 on entry and 20 on exit.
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

        if (controlBarView != 30) {
            controlBarView = 30;
            // Only FOUR and NINE switch to a single view here; in other modes the layout is left
            // as it is.
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else if (channelType == ChannelType.NINE) {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);
        } else {
            controlBarView = 20;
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
     * Stops every playing stream and resets recording, zoom, pan/tilt and audio state, always
     * ending in FOUR mode. needClearView rebuilds four empty windows, and isInitView also shows
     * their no-data views.
     */
    private void closeAllVideo(boolean needClearView, boolean isInitView) {
        // The timer is cancelled and dropped first, so no scheduled task runs while the streams
        // are torn down.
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
            // The device recording is stopped only if the monitor reports it; the local flags are
            // cleared either way.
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
        if (controlBarView != 20) {
            controlBarView = 20;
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
        // For each playing entry, the listener is removed before the stream is closed and the
        // blank frame is drawn, so the blank frame is the last image the window shows.
        for (MonitorInfo monitorInfo : playDevices) {
            did = monitorInfo.getDid();
            channel = monitorInfo.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);
            unregisterDevice(did, this);
            DevicesManage.getInstance().closeVideoStream(did, String.valueOf(channel));
            // This replaces the last decoded frame with the shared 1x1 bitmap, so a closed window
            // does not keep showing its old picture.
            monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);
            // The channel is marked unused so that it can be picked again in a later selection.
            FList.getInstance().setChannelIsUsed(did, channel, false);// close all videos
            monitorInfo.clear();
        }

        // horizontal screen to switch
        if (isScreenLandscape()) {
            landscapeScreen();
        }

        // whether to clear video window
        if (needClearView) {
            channelCurSelected = 0;
            channelTotal = 4;// all clear then default four windows
            devices.clear();
            monitorContent.removeAllViews();
            // A new MonitorView and fresh placeholder entries (empty did, channel -1, position i)
            // replace the old ones; openNoDataPlay builds monitors only while the first entry has
            // none.
            monitorView = new MonitorView(mActivity);// entirely new
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
            // display 'no data' views
            if (isInitView) {
                openNoDataPlay();
            }
            // The old entries were dropped, so the selection must point into the rebuilt list.
            curSelectedMonitor = devices.get(channelCurSelected);
            // channelTotal is 4 here, so this shows page 0 of 4 / 4 = 1 page.
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }
        // These lists are emptied even when needClearView is false, so the windows stay in devices
        // but nothing counts as playing.
        playDevices.clear();
        totalDevices.clear();// all clear so the temp marked device should be clear
        selectedDevices.clear();// all clear so the temp marked device to add should be clear
    }

    /**
     * display all monitors with 'NO DATA' view in four windows
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty()) {
            MonitorInfo initInfo = devices.get(0);
            // Only the first entry is checked; all entries are expected to gain monitors together
            // in the loop below.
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
        // Same as closeAllVideo, but the layout ends in initMode, which also becomes isInitMode,
        // and a rebuild creates 9 or 16 windows on a single page.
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
        if (controlBarView != 20) {
            controlBarView = 20;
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
            // Only NINE and HEX set a new total; for any other mode channelTotal keeps its current
            // value.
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
            // With channelCurSelected just reset to 0, this always gives page 0 of 1; for example,
            // channelTotal 9 gives setPageInfo(0, 1).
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
     * These are the layouts with 1, 4, 9 and 16 windows.
     */
    private enum ChannelType {ONE, FOUR, NINE, HEX}

}
