package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.NetConnUtil;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

	private Dialog exitDialog;
	/**是否隐藏*/
	private boolean isHidden = false;

	private ArrayList<MonitorInfo> playDevices;

	private List<Integer> offLineDidPositions = new ArrayList<Integer>();

	private int channelOldSelected = 0;

	private boolean isChannelChange = false;

	/** 上次获取或设置的红外模式* */
	private String preIrcutMode = "";

	/** 红外命令操作的窗口* */
	private int preIrcutMonitorPositon = -1;

	/** 预设镜像控制条的状态* */
	private int controlBarView = 20;

	/** 是否支持音频 */
	private boolean isSupportAudio = false;

	private NetConnUtil netConn;

	//清晰度文字
	private String quality_smooth,quality_distinct,quality_hd;

	private IRCUT ircut;

	private MonitorView monitorView;
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private int channelCurSelected = 0;
	private MonitorInfo curSelectedMonitor;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While hidden, every broadcast is dropped, including connectivity and auth results.
			// Nothing is queued for later.
			if (isHidden) {
				return;
			}
			String action = intent.getAction();
			switch (action) {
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
						int quality = Integer.valueOf(iqv.getVideo().getQuality());
						int ichannel = Integer.parseInt(channel);
						MonitorInfo myMonitorInfo = null;
						for (MonitorInfo monitor : playDevices) {
							if (monitor.getChannel() == ichannel && monitor.getDid().equals(did)) {
								myMonitorInfo = monitor;
								break;
							}
						}
						if (myMonitorInfo == null)
							break;
						// This is only a starting capacity, sized for the smooth label. The
						// builder grows if the channel number or a longer label is appended.
						StringBuilder title = new StringBuilder(myMonitorInfo.getNickName().length()+quality_smooth.length()+4);
						title.append(myMonitorInfo.getNickName());
						myMonitorInfo.setQuality(quality);
						if (myMonitorInfo.getPosition() == channelCurSelected) {
							/**设置清晰度图标**/
							resetImageQuality(quality);
						}
						if (myMonitorInfo.getChannelSize()>1) {
							// The channel is shown 1-based and only on multi-channel devices. For
							// example, channel 0 of a 4-channel device gives "Name-1-" before the
							// quality.
							title.append("-").append(ichannel+1);
						}
						// Quality codes 0, 4 and 5 show as smooth, 1 to 3 as distinct and 6 as HD.
						// Any other code leaves the title with no quality suffix.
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
				case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
					// Message 140 is removed only while the dialog is still showing. After it is
					// dismissed, a pending 140 stays queued.
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
						handler.removeMessages(140);
					}
					state = intent.getStringExtra("result");
					if ("ok".equals(state)) {
						// The result carries no DID, so the icon and title go to
						// curSelectedMonitor and its stored quality. The selection must not change
						// between sending the request and this reply.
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
						if (isSupportAudio) {
							DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
						}
					} else {
						ToastUtil.showToast(mActivity, getString(R.string.set_quality_failed));
					}
					break;
				case "com.welteren.gcd10000.RET_OPENSTREAM":
					String state1 = intent.getStringExtra("result");
					if ("ok".equals(state1)) {
						String channel = intent.getStringExtra("channel");
						String did = intent.getStringExtra("DID");
						// Each opened stream triggers a quality query, so the window title gets
						// its quality suffix.
						getVideoQuility(did, channel);
					}
					break;
				case "com.welteren.gcd10000.GET_DEVICES_STATE":
					// Status reports matter only while some window is offline. Status 1 means
					// online, and the device is then re-authenticated with its stored credentials.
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
				case "com.welteren.gcd10000.RET_AUTH":
					String result = intent.getStringExtra("result");
					if ("ok".equals(result) && !offLineDidPositions.isEmpty()) {
						String did = intent.getStringExtra("DID");
						// The matched positions are gathered first and removed after the loop,
						// because removing from offLineDidPositions inside the for-each would
						// throw ConcurrentModificationException.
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
						// removeMessages(160) clears every pending 160 message, whatever its arg1.
						// So it runs only once no window is still waiting to reconnect.
						if (offLineDidPositions.isEmpty()) {
							handler.removeMessages(160);
						}
					}
					break;
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
					String did = intent.getStringExtra("deviceId");
					if (curSelectedMonitor == null || !did.equals(curSelectedMonitor.getDid())) {
						break;
					}
					String http = intent.getStringExtra("http");
					String tag = intent.getStringExtra("tag");
					// Tags containing "&" are ignored.
					if (tag.contains("&")) {
						break;
					} else if ("GET /System/DeviceCapLiveViewFragment".equals(tag)) {
						preIrcutMonitorPositon = curSelectedMonitor.getPosition();
						if (200 == HttpUtils.getResponseCode(http)) {
							CAP_ALARM cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
							// The IR-cut query is sent only when the device reports both
							// ColorNight and IntelligentNight.
							if (cap != null && cap.ColorNight && cap.IntelligentNight) {
								StringBuilder http_ircut = new StringBuilder("GET /Images/");
								// The URL uses the 1-based channel, so channel 2 gives "GET
								// /Images/3/IrCutFilter". The reply tag is fixed, so matching does
								// not depend on the channel.
								http_ircut.append(devices.get(channelCurSelected).getChannel() + 1);
								http_ircut.append("/IrCutFilter");
								DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), http_ircut.toString(), "GET /Images/1/IrCutFilterLiveViewFragment");
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
								exitDialog.dismiss();
								controlBarView = 20;
								resetControlBarStatus();
							}
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							exitDialog.dismiss();
							controlBarView = 20;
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
								// The last read mode is kept so a failed PUT can restore the
								// displayed choice. The mapping is color to 1, intelligent to 2
								// and anything else to 0.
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
							controlBarView = 20;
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
				case ConnectivityManager.CONNECTIVITY_ACTION://网络状态发生变化

					ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Only states with Wi-Fi info present are handled. When getNetworkInfo returns
					// null for Wi-Fi, nothing happens.
					if (mobNetInfo != null && wifiNetInfo != null) {
						// 移动网络和WIFI都存在
						if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
							// 网络断开
							ToastUtil.showToast(mActivity, getString(R.string.network_change));
							// With both networks down, every window still marked online is closed.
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
				case "MonitorView_RECORD_DEVICE_SUCCESS":
					int myPosition = intent.getIntExtra("position",-1);
					// -1 is the default when the position extra is missing, and such broadcasts
					// are ignored.
					if (myPosition == -1) {
						break;
					}
					MonitorInfo mi = devices.get(myPosition);
					DevicesManage.getInstance().checkStatus(mi.getDid());
					monitorView.setViewVisibility(19000, View.GONE, myPosition);
					monitorView.setViewVisibility(16000, View.VISIBLE, myPosition);
					// A position is listed once even if the broadcast repeats. Each broadcast
					// still posts its own 160 message.
					if (!offLineDidPositions.contains(myPosition)) {
						offLineDidPositions.add(myPosition);
					}
					Message msg = Message.obtain();
					msg.what = 160;
					msg.arg1 = myPosition;
					// Message 160 with this position fires after 15 * 1000 = 15000 ms unless every
					// offline window reconnects first.
					handler.sendMessageDelayed(msg, 15 * 1000);

					channelOldSelected = channelCurSelected;
					channelCurSelected = myPosition;
					// isChannelChange is only set here, never cleared.
					if (channelOldSelected!= channelCurSelected) {
						isChannelChange = true;
					}
					curSelectedMonitor = devices.get(channelCurSelected);
					cutMonitor(channelCurSelected);
					break;
			}
		}
	};
}
