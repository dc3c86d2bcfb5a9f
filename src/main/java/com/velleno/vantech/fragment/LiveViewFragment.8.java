package com.velleno.vantech.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private ImageView mImgStopAll;
    private ImageView mImgStopAllLand;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private TextView mTitle;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private ChannelType channelType;
    private ChannelType isInitMode;
    //当前正在播放的设备列表
    private ArrayList<MonitorInfo> playDevices;
    private Timer mTimer;
    private boolean isSupportPTZ = false;
    private int controlBarView = 20; //默认显示实时预览控制条
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    private MonitorInfo curSelectedMonitor;//当前选中设备
    /**
     * One shared 1x1 bitmap is used to blank a closed cell.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * 16 is only the starting capacity. Multi-page nine or sixteen layouts grow past it.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);//加载到布局上的设备集合
    private ArrayList<MonitorInfo> totalDevices;//选择的总设备集合
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);//选择的设备集合
    private ArrayList<MonitorInfo> nextDecices;//下一页的设备
    private ArrayList<MonitorInfo> openLists;//需要开启的码流列表
    private ArrayList<MonitorInfo> closeLists;//需要关闭的码流列表

    private int channelCurSelected = 0; //当前选中的通道号
    /**
     * initMonitorNine and initMonitorHex set this to the cell count across all pages, not just one
     * page.
     */
    private int channelTotal = 4;//一页中最多显示的通道数量

    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    /**
     * Toggles recording on the selected cell. Before toggling it turns off digital zoom, returns
     * the control bar to 20 and turns off PTZ, so recording never runs alongside those modes.
     */
    private void singleRecording() {
        int channel;
        final DeviceInfo deviceInfo = curSelectedMonitor.getDeviceInfo();
        if (deviceInfo != null) {
            channel = curSelectedMonitor.getChannel();
            // A channel not yet marked as used only gets a loading toast. Recording state is left
            // untouched.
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
            if (controlBarView != 20) {
                controlBarView = 20;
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
                String recordFileName = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
                DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),
                        recordFileName);
                // Dids starting with "p6s---" get the I-frame request through P2PNewDevProtocol
                // with the zero-based channel. All others go through cmd902.
                if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                    P2PNewDevProtocol.getInstance().remoteForceIFrame(
                            curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
                } else {
                    // The command path is one-based while getChannel() is zero-based: channel 0
                    // gives "PUT /System/1/RemoteForceIFrame". The tag suffix keeps the zero-based
                    // value, "RemoteForceIFrame0".
                    String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
                            cmd, "RemoteForceIFrame" + curSelectedMonitor.getChannel());
                }
                // The snapshot name is the part of the record path after the last "/", for example
                // "a/b/c.mp4" gives "c.mp4". A path without "/" is used whole, since lastIndexOf
                // returns -1 and the substring starts at 0.
                screenShotsByVideo(mActivity, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        recordFileName.substring(recordFileName.lastIndexOf("/") + 1));
            }
        }
    }

    /**
     * Closes one cell's stream and resets the shared recording, zoom, PTZ, audio and control-bar
     * state. Null cells and cells with an empty did are ignored. When isAddChannel is false and
     * nothing is left playing, the layout falls back to one empty four-cell page.
     */
    private void closeSingleVideo(MonitorInfo curSelinfo, boolean isAddChannel) {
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
        if (controlBarView != 20) {
            controlBarView = 20;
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
        // A final snapshot is taken only when the closed cell is the selected position and frame
        // data exists. It reads from curSelectedMonitor, not from curSelinfo.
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
        // The per-channel listener is removed before the stream is closed. The cell is then
        // blanked with the shared 1x1 bitmap.
        DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
        // For multi-channel devices with isOpenMask set, the close request uses the string built
        // by getChannel instead of the plain channel number. The audio close below always uses the
        // plain number.
        if (info.getChannelSize() > 1) {
            if (info.isOpenMask()) {
                List<Integer> list = new ArrayList<>(1);
                list.add(channel);
                channelStr = getChannel(list, info.getChannelSize());
            }
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, String.valueOf(channel));
        }
        DevicesManage.getInstance().closeVideoStream(did, channelStr);
        curSelinfo.monitor.updateMoreVFrame(did, channel, initBitmap);
        if (playDevices.contains(curSelinfo)) {
            playDevices.remove(curSelinfo);//移出当前正在播放的设备列表
        }
        monitorView.setViewVisibility(15000, View.VISIBLE, curSelinfo.getPosition());
        monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
        monitorView.setViewVisibility(19000, View.GONE, curSelinfo.getPosition());
        monitorView.setTextTitle(curSelinfo.getPosition(), "");
        // did and channel were read into locals earlier, so they stay valid here. clear() on the
        // next line wipes the MonitorInfo.
        FList.getInstance().setChannelIsUsed(did, channel, false);
        curSelinfo.clear();
        boolean hasAnyOne = false;
        if (!playDevices.isEmpty()) {
            hasAnyOne = true;
        }
        if (!hasAnyOne) {
            // The grid is rebuilt only if it had at least 4 cells and this close is not part of
            // adding a channel. The rebuild gives four placeholders with positions 0 to 3 and
            // drops all selections.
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
                // channelTotal / 4 is 1 here, so the indicators show page 0 of a single page.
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
     * Toggles digital zoom. Turning it off restores the grid that isInitMode records, but only
     * when PTZ is not active. Turning it on switches to a single-channel view first.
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

    private static final void registerDevice(String did, IAVListener listener) {
        // The fragment listener is keyed on 10000 rather than a video channel. unregisterDevice
        // must use the same value.
        DevicesManage.getInstance().regAVListener(did, 10000, listener);
    }

    private static final void unregisterDevice(String did, IAVListener listener) {
        DevicesManage.getInstance().unregAVListener(did, 10000, listener);
    }

    /**
     * Lowers at most one device from quality 6 to 5, the first one found in playDevices. Any other
     * device at 6 is left as it is.
     */
    private void keepOnlyHigh() {
        for (MonitorInfo info : playDevices) {
            if (info.getQuality() == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    /**
     * The quality goes to the device as its decimal string, so 5 is sent as "5". The local value
     * is set before the request, whatever its outcome.
     */
    private void setImageQuality(MonitorInfo info, int quality) {
        final String json = String.valueOf(quality);
        info.setQuality(quality);
        DevicesManage.getInstance().setDeviceImageQuality(info.getDid(), info.getChannel(), json);
    }

    private void setImageQuality(int quality) {
        final String json = String.valueOf(quality);
        curSelectedMonitor.setQuality(quality);
        // Unlike the per-device overload, this one also makes view 16000 visible on the selected
        // cell.
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),
                curSelectedMonitor.getChannel(), json);
    }

    /**
     * Blocked while recording. A second call with the bar already at 10 returns it to 20. Opening
     * the bar turns PTZ off before the quality query is sent.
     */
    private void queryVideoQuality(final MonitorInfo info) {
        //录像状态时
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (controlBarView != 10) {
            controlBarView = 10;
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
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    /**
     * Same toggle pattern as queryVideoQuality, using bar value 40.
     */
    private void queryIrcut(final MonitorInfo info, DeviceInfo dev) {
        //录像状态时
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (controlBarView != 40) {
            controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);
            // Single-channel devices are queried on the fixed path /Images/1. Multi-channel
            // devices use the one-based channel, so channel 2 gives "GET /System/DeviceCap/3".
            if (dev.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter",
                        "GET /Images/1/IrCutFilterLiveViewFragment");
            } else {
                String cmd = "GET /System/DeviceCap/" + (info.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd,
                        "GET /System/DeviceCapLiveViewFragment");
            }

        } else {
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    /**
     * The open request runs on the shared cached thread pool, not on the calling thread. Callers
     * cannot assume the stream is open when this returns.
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

    private void getVideoQuility(String did, String channels) {
        //查询视频清晰度
        DevicesManage.getInstance().getDeviceImageQuality(did, channels);
        // A one-character string is taken as the channel number itself.
        if (channels.length() == 1) {
            FList.getInstance().setChannelIsUsed(did, Integer.valueOf(channels), true);
        } else {
            for (int i = 0, len = channels.length(); i < len; i++) {
                String sub = channels.substring(i, i + 1);
                if ("1".equals(sub)) {
                    FList.getInstance().setChannelIsUsed(did, Integer.valueOf(sub), true);
                }
            }
        }
    }

    /**
     * curPos must index an existing entry of devices. An empty did is ignored. The cell is added
     * to totalDevices and playDevices at most once.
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
        if (!totalDevices.contains(monitorInfo)) {
            totalDevices.add(monitorInfo);
        }
        if (!playDevices.contains(monitorInfo)) {
            playDevices.add(monitorInfo);
        }
        // Listeners are registered and the stream is opened only when a Monitor is attached to the
        // cell. The list and button updates below happen either way.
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
        // One timer serves all cells: first run after 1000 ms, then every 1500 ms. It is cancelled
        // when the grid resets or the fragment is destroyed.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
    }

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
     * Recording stops before streams close. For each playing device the per-channel listener and
     * the fragment listener are removed, then the stream is closed by its plain channel number.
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
        // These lists are nulled only after the timer is cancelled. Any later call that touches
        // them throws.
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Pages are rounded up to whole multiples of 9. With 10 selected devices ys becomes 2, so
     * channelTotal is 18: 10 selected entries plus 8 placeholders at positions 10 to 17. Entries
     * are appended to devices, which is not cleared here.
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
        // Monitors are attached only when the view returned one per entry in devices. Otherwise
        // every entry keeps its previous monitor. totalDevices gets monitors by index.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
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
     * Same layout rule as initMonitorNine with pages of 16. For example, 17 selected devices give
     * channelTotal 32.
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
}
