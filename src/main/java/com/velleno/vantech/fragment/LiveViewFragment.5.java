package com.velleno.vantech.fragment;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.SharedPreferenceUtil;
import com.velleno.vantech.view.ChannelVO;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private static enum ChannelType {ONE, FOUR, NINE, HEX}


    private SlidingMenu mSlidingMenu;
    private RelativeLayout mHeaderBar;
    private RelativeLayout mControlBar;
    private FrameLayout mModeBar;
    private ImageView mImgStopAll;
    private RelativeLayout mLandModeBar;
    private HorizontalScrollView mLandControlBar;
    private ImageView mImgStopAllLand;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private MonitorView monitorView;
    private boolean fullScreen = false;
    private boolean isHidden = false;

    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private MonitorInfo curSelectedMonitor;
    private Timer mTimer;
    //PTZ
    private RelativeLayout showPtz;
    private CheckBox ptz_zoom, ptz_focus, ptz_auto;
    private RelativeLayout land_showPtz;
    private CheckBox land_ptz_focus, land_ptz_focal_length, land_ptz_auto;
    private PopupWindow ptzPop;
    private boolean isSupportPTZ = false;
    private LinearLayout id_layout_ptz_operate, id_layout_ptz_operate_focus, id_land_layout_ptz_operate, id_land_layout_ptz_operate_focus;
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> playDevices;
	private int channelCurSelected = 0;
	/**
	 * 记录是显示几通道模式
     */
	private int channelTotal = 4; 
	private SharedPreferences session;
	private ChannelType channelType;
	private ChannelType isInitMode;
	
	private int hiddenSelected = 0;
	private List<Integer> offLineDidPositions = new ArrayList<>();
	
	
	private boolean isChannelChange = false;
	/**
	 * -1 means no slot has its audio open yet.
	 */
	private int channelSupportAudio = -1;
	private Boolean isBackByLandscape = false;
	private boolean isSupportAudio = false;
	private ArrayList<MonitorInfo> totalDevices;

	/**
	 * Action 0 steps back one slot and 1 steps forward. The selection stays within 0 to
	 * channelTotal - 1, and at an edge isChannelChange is reset instead of switching.
	 */
	private void doSingleResult(int action) {
		switch (action) {
		case 0:
			channelCurSelected--;
			if (channelCurSelected < 0) {
				channelCurSelected = 0;
				isChannelChange = false;
				return;
			}
			curChannelStreamByOnes();
			viewOneChannel();
			break;
		case 1:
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

    private void doMoreResult(int action){
    	// Pages hold four slots. With channelCurSelected 6 and channelTotal 16, the page is 1.
    	// Moving forward selects 10 on page 2, and from page 3 (slots 12 to 15) forward is
    	// refused. The offset within the page is kept.
    	int curPage = channelCurSelected / 4;
    	switch (action) {
		case 0:
			curPage = curPage - 1;
			if (curPage < 0) {
				// At either end nothing moves, and isChannelChange is reset so no audio swap
				// follows.
				isChannelChange = false;
				return;
			}
			channelCurSelected -= 4;
    		viewFourChannel();
    		curChannelStreamByOnes(4);
			break;
		case 1:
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

	private void cutMonitor(int channel) {
		monitorView.isSelectedChannel(channel);
		if (isSupportAudio) {
			// channelSupportAudio is the devices index whose audio is open and must be valid here.
			// The audio moves from that slot to the current one, and the index follows the
			// selection.
			if (isChannelChange) {
				DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), String.valueOf(devices.get(channelSupportAudio).getChannel()));
				DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
				
				channelSupportAudio = channelCurSelected;
			}
		}
		// Cleared on every call so a later cutMonitor without a move leaves the audio where it is.
		isChannelChange = false;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        // Rotation is ignored while hidden. isBackByLandscape triggers the portrait layout on show
        // instead.
        if (!isHidden) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
            handler.sendEmptyMessage(14000);
        }
    }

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
        // A PTZ panel open in portrait is moved to its landscape counterpart with the matching
        // button selected, and the portrait focus controls are closed.
        if (isSupportPTZ) {
            land_showPtz.setVisibility(View.VISIBLE);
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
        // A PTZ panel open in landscape is moved back to its portrait counterpart in the same way.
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
     * Edge touch opens the sliding menu only outside full screen; in full screen it is turned off.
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
        if (((MainActivity) mActivity).mLastPosition == 2) {
        	checkIsAutoPlay();
		} 
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
        	FList.getInstance().clearLiveViews();
        	// The layout is saved only when something was started. Each slot that is playing or
        	// has a did goes into FList with its playing state, so checkIsAutoPlay can restart it.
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
        		// Kept so startAutoPlayByHidden can restore the selected slot.
        		hiddenSelected = channelCurSelected;
        		if (FList.getInstance().getLiveViewsSize() > 0) {
        			// Saved as 4 or 9 for those modes; any other mode, HEX included, is saved as
        			// 16.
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
        				edit.commit();
					}
				}
			}
			if (ChannelType.FOUR == isInitMode) {
        		closeAllVideo(true, false);
			}else{
				closeAllVideoByInitMode(true, isInitMode, false);
			}
            mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Hiding in landscape is remembered so that showing again rebuilds the portrait
            // layout.
            if (isScreenLandscape()) {
            	isBackByLandscape = true;
            }else{
            	isBackByLandscape = false;
            }
            if (!offLineDidPositions.isEmpty()) {
            	offLineDidPositions.clear();
            }
			// Pending messages are dropped so none of them act on the closed views while hidden.
			handler.removeCallbacksAndMessages(null);
        } else {
        	if (((MainActivity) mActivity).mLastPosition == 2) {
            	checkIsAutoPlay();
			} 
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Lets the activity follow the device's rotation again.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (isBackByLandscape) {
            	isBackByLandscape = false;
            	if (isInitMode == ChannelType.FOUR) {
            		portraitScreen();
				}else{
					portraitScreenByInitMode();
				}
            	handler.sendEmptyMessage(14000);
    		}
            // goLiveview is consumed once. The slot matching the did and channel becomes the
            // selection, and the layout is switched for it.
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
        isHidden = hidden;
    }

    /**
	 * 检查设备添加删除，是否需要自动重启播放
	 */
	private void checkIsAutoPlay() {
		// The device-management flag chooses a fresh start from slot 0 over restoring the hidden
		// selection. The flag is reset after either path.
		if (FList.getInstance().getLiveViewsSize() > 0 ) {
			if (FList.isDeviceMenegment()) {
				startAutoPlay(FList.getInstance().getLiveViewLists());
			}else{
				startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
			}
			FList.setDeviceMenegment(false);
		}else {
			if (isInitMode == ChannelType.FOUR) {
				openNoDataPlay();
			}else{
				openNoDataPlayByInitMode(isInitMode);
			}
		}
	}
	private void startAutoPlayByHidden(List<ChannelInfo> liveViewLists) {
		if (liveViewLists == null || liveViewLists.size() == 0) {
			return;
		}
		channelCurSelected = hiddenSelected;
		hiddenSelected = 0;
		selectedDevices.clear();
		playDevices.clear();
		totalDevices.clear();
		devices.clear();
		// FList is cleared only after getSelectedDevices and totalDevices have taken the entries.
		getSelectedDevices(liveViewLists);
		totalDevices.addAll(selectedDevices);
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
		// After entries were removed, the saved selection may point past the rebuilt list, so it
		// is moved to the last selected device.
		if (channelCurSelected > devices.size() - 1) {
			channelCurSelected = selectedDevices.size() -1;
		}
		curSelectedMonitor = devices.get(channelCurSelected);
		Iterator<MonitorInfo> iterator = devices.iterator();
		while (iterator.hasNext()) {
			MonitorInfo waitPlayDid = iterator.next();
			if (waitPlayDid.isPlaying()) {
				Monitor monitor = waitPlayDid.monitor;
				String m_did = monitor != null ? monitor.getDID() : null;
				if (monitor != null && !TextUtils.isEmpty(m_did)) {
					monitorView
							.setViewVisibility(15000, View.GONE, waitPlayDid.getPosition());
					monitorView
							.setViewVisibility(16000, View.VISIBLE, waitPlayDid.getPosition());
					
					DevicesManage.getInstance().regAVListener(m_did, monitor.getMchannel(), monitor);
					registerDevice(m_did, this);
					curPageDevices.add(waitPlayDid);
				}
			}
		}
		if (!curPageDevices.isEmpty()) {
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
					// ChannelVOs that compare equal are merged, so a device with several channels
					// on the page gets one VO listing all of them.
					if (channelList.contains(vo)) {
						vo = channelList.get(channelList.indexOf(vo));
						vo.channels.add(channel);
					}else{
						channelList.add(vo);
					}
				}else{
					// One entry without DeviceInfo ends the whole method. No stream is opened, and
					// playDevices, the page indicators, the stop-all buttons and the timer stay as
					// they were.
					return;
				}
			}
			// A masked device opens one stream for all its channels using a mask string, or "0"
			// when it has a single channel. Otherwise each channel opens its own stream.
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
				playDevices.add(monitorInfo);
				monitorInfo.setPlaying(true);
			}
		}
		// The page index is the selection divided by the page size. In NINE mode, selection 10 is
		// on page 1.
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
		// The portrait and landscape stop-all buttons are kept in the same state.
		if(!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			mImgStopAllLand.setSelected(true);
		}
		// Only one timer is created. It runs CodeRateTimerTask after 1 s and then every 1.5 s.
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
		// The single-entry check must run before clearLiveViews, which brings the size to 0.
		if (FList.getInstance().getLiveViewsSize() == 1) {
			isIPC = true;
		}
		FList.getInstance().clearLiveViews();
		// The four-slot layout is built whatever isInitMode is.
		initMonitor();
		runAutoPlay(isIPC);

	}

	private void runAutoPlay(boolean isIPC) {
		int page = channelCurSelected / 4;
		curSelectedMonitor = devices.get(channelCurSelected);
		List<MonitorInfo> curPageDevices = new ArrayList<MonitorInfo>(4);
		// Reads the page's four slots from devices, which must hold at least (page + 1) * 4
		// entries.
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
				// size counts curPageDevices entries from 0, and that list holds at most four, so
				// size / 4 is 0 here. startAutoPlay sets channelCurSelected to 0, so page is 0 and
				// every entry is merged.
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

		// channelCurSelected is 0 here, so it also serves as page index 0.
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
	 * Builds "mask" plus one digit per channel index from 0 to size - 1: 1 where that channel is
	 * in the list, 0 where it is not. Channels [0, 2] with size 4 give "mask1010". The capacity
	 * size + 4 covers the four-letter prefix and the digits. Channels at or above size are left
	 * out.
	 */
	private static String getChannel(List<Integer> channels,int size){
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
}
