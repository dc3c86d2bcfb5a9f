package com.velleno.vantech.fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.ChannelVO;
import java.util.ArrayList;
import java.util.List;

/**
 * One 1x1 RGB_565 bitmap shared by every instance; a closed channel's frame is replaced with it so
 * the tile no longer shows the last decoded picture.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	private static enum ChannelType {
		ONE, FOUR, NINE, HEX
	}

	private FrameLayout mModeBar;// 沉浸式状态栏
	private RelativeLayout mLandModeBar;

	private RelativeLayout mHeaderBar;// title bar
	private RelativeLayout mControlBar;// 设备控制的几种状态的按钮 Bar
	private HorizontalScrollView mLandControlBar;// 设备控制的几种状态的按钮 Bar
	private RelativeLayout land_showPtz;
	private RelativeLayout showPtz;
	private boolean fullScreen = false;
	private boolean isSupportPTZ = false;
	private TextView mTitle;// title

	private MonitorView monitorView;

	/**
	 * 20 is the idle state; closeSingleVideoByOnline compares against it to decide whether the
	 * control bar needs resetting.
	 */
	private int controlBarView = 20;// 控制Bar状态(默认后退状态)
	private boolean isRecording = false; // 是否正在录像中

	private boolean isSupportZoom = false;
	private boolean isSupportAudio = false;

	/**
	 * Initial capacity 16 matches the largest grid (HEX); the list can still grow past it.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> nextDecices;// 下时候播放的集合
	private ArrayList<MonitorInfo> closeLists;// 需要暂停的集合
	private ArrayList<MonitorInfo> openLists;// 需要开启的集合
	private ArrayList<MonitorInfo> playDevices;// 正在播放的集合

	private int channelCurSelected = 0;// 当前选定的通道
	private int channelTotal = 4; // 一屏几个通道
	private ChannelType isInitMode;// 默认i初始化模式

	// 云台
	private CheckBox ptz_zoom;
	private CheckBox ptz_focus;
	private CheckBox ptz_auto;
	private LinearLayout id_layout_ptz_operate_focus;
	private LinearLayout id_layout_ptz_operate;
	private LinearLayout id_land_layout_ptz_operate_focus;
	private LinearLayout id_land_layout_ptz_operate;
	private CheckBox land_ptz_auto;
	private CheckBox land_ptz_focal_length;
	private CheckBox land_ptz_focus;

	private PopupWindow ptzPop;

	private MonitorInfo curSelectedMonitor; // 当前单个预览的详情

	/**
	 * 通过type取出设备
	 */
	private void curChannelStreamByOnes() {
		if (isInitMode == ChannelType.NINE) {
			// Page size is 9 here; e.g. channelCurSelected = 10 gives page 1, covering positions 9
			// to 17, capped at devices.size().
			int page = channelCurSelected / 9;
			int size = devices.size() > ((page + 1) * 9) ? ((page + 1) * 9) : devices.size();
			int start = page * 9;
			nextDecices.clear();
			for (int position = start; position < size; position++) {
				// Slots with an empty DID are skipped; a null DID would throw here, so every entry
				// needs a non-null DID.
				if (!devices.get(position).getDid().equals("")) {
					nextDecices.add(devices.get(position));
				}
			}

			// 包含在即播放队列集合中，否者在暂停队列中
			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitoinfo : nextDecices) {
				// openLists ends up as the page minus what already plays, so running streams are
				// not reopened.
				if (playDevices.contains(monitoinfo)) {

				} else {
					openLists.add(monitoinfo);
				}
			}

			// closeLists ends up as what plays but is off the page.
			for (MonitorInfo monitoinfo : playDevices) {
				if (nextDecices.contains(monitoinfo)) {

				} else {
					closeLists.add(monitoinfo);
				}
			}

			// 循环休眠
			if (!closeLists.isEmpty()) {
				// Streams are closed before new ones open, and playDevices is updated only after
				// each call, so it always mirrors what was actually requested.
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
		reQueryQualityByFling();
	}

	/**
	 * 通过type取出设备
	 * 
	 * @param type
	 */
	private void curChannelStreamByOnes(int type) {

		if (isInitMode == ChannelType.NINE) {

			int page = channelCurSelected / type;

			// e.g. type = 4, channelCurSelected = 5: page 1, start 4, end min(8, devices.size()).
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
			// Whichever PTZ panel was open in portrait is reopened as its landscape twin with the
			// matching check box selected. The portrait panels are then closed.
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
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_PORTRAIT)
			return false;
		else if (ori == Configuration.ORIENTATION_LANDSCAPE)
			return true;

		// Undefined or square orientations count as portrait.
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

		// A null info or empty DID makes this a no-op.
		if (curSelinfo != null && !TextUtils.isEmpty(curSelinfo.getDid())) {

			// 如果暂停的是当前通道重置各控件、数据状态
			if (channelCurSelected == curSelinfo.getPosition()) {
				// 通道处于正处于录像中
				if (isRecording) {
					// 还在当前通道，停止录像
					if (curSelinfo.isRecording()) {
						// Recording is stopped only if this tile itself records; the fragment-wide
						// flag is cleared either way.
						DevicesManage.getInstance().stopRecord(curSelinfo.getDid());
					}

					curSelinfo.setRecording(false);
					changeRecordStatus(false);
					isRecording = false;
					monitorView.setViewVisibility(18000, View.GONE, curSelinfo.getPosition());
				}

				// 通道处于控制条可见状态，重置控制条
				if (controlBarView != 20) {

					controlBarView = 20;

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

			// Audio belongs to the selected channel only, so closing another tile leaves listening
			// on.
			if (isSupportAudio) {
				// 如果开启了监听
				if (channelCurSelected == curSelinfo.getPosition()) {
					isSupportAudio = false;
					changeAudioStatus(false);
					DevicesManage.getInstance().closeAudioStream(did, channelStr);
				}
			}

			// The listener is unregistered before the stream is closed so no frames arrive for a
			// tile already marked offline.
			DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, channelStr);
			curSelinfo.isOffLine = true;
			curSelinfo.monitor.NotDataTime = 0;
			curSelinfo.monitor.m_yuvDatas = null;
			curSelinfo.monitor.updateMoreVFrame(did, channel, initBitmap);
			monitorView.setViewVisibility(15000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(19000, View.VISIBLE, curSelinfo.getPosition());

			// Frees the channel in FList so it can be opened again.
			FList.getInstance().setChannelIsUsed(did, channel, false);
		}
	}

	/**
	 * 重新播放状态
	 */
	private void startPlayByReconncet(MonitorInfo monitorInfo) {
		// Requires the monitor to already carry a non-empty DID. Its DID and channel are then
		// overwritten from monitorInfo.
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

			// Guards against duplicates, since reconnects can repeat for a tile that is still
			// listed.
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

		// Listeners are registered for all tiles before any stream opens, so early frames have a
		// receiver.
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
			// The new ChannelVO already holds this channel. If an equal one is in the list, the
			// channel is added to that one instead and the new object is dropped.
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
			// Masked devices get one combined stream request per DID. A single-channel device
			// always asks for channel "0". Others open one stream per channel.
			if (vo.isMask) {
				String channels = "0";
				if (vo.size > 1) {
					channels = getChannel(vo.channels, vo.size);
				}
				// Auto-play always opens with quality 5; startPlayByReconncet uses the tile's own
				// quality instead.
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

}
