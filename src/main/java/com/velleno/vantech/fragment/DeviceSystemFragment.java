/*
 * Shows the system-maintenance buttons for one device, picked from FList by position, and sends
 * each chosen command to it. Each confirmed action calls DevicesManage, shows the shared
 * non-cancelable progress dialog and arms a 10-second runnable. The broadcast receiver registered
 * in initData closes that dialog and toasts the outcome when a matching reply arrives. If the
 * dialog is still up when the runnable fires, it sends TIME_OUT through the handler, which reports
 * a timeout. setPosition has to come before initData for the right device to be chosen, and
 * onDestroy clears the pending timeout, the dialog and the receiver.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

/**
 * 设备信息-系统
 * 
 */
public class DeviceSystemFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Values of the "result" extra checked on the RET_* actions; for factory reset both values are
	 * reported as success.
	 */
	private static final String RESUME_NEED_REBOOT = "need_reboot";
	private static final String RESUME_OK = "ok";
	
	/**
	 * Request paths, matched by substring against the requestURL of the device's ResponseStatus
	 * reply to tell which command that reply answers.
	 */
	private static final String PUT_DEFAULT_XML = "/System/FactoryDefault";
	private static final String PUT_RESET_XML = "/System/FactoryDefaultV2";
	private static final String PUT_REBOOT_XML = "/System/Reboot";
	private static final String PUT_ALARM_CLEAR_XML = "/RemoteAlarmOutClear/";
	
	/**
	 * Full command strings passed to cmd902; for example PUT_ALARM_CLEAR comes out as "PUT
	 * /System/1/RemoteAlarmOutClear/0".
	 */
	private static final String PUT_DEFAULT = "PUT " + PUT_DEFAULT_XML;
	private static final String PUT_RESET = "PUT " + PUT_RESET_XML;
	private static final String PUT_REBOOT = "PUT " + PUT_REBOOT_XML;
	private static final String PUT_ALARM_CLEAR = "PUT /System/1" + PUT_ALARM_CLEAR_XML + "0";

	/**
	 * The only message the handler acts on; the timeout runnable sends it.
	 */
	private static final int TIME_OUT = 0;

	private Button btnFactory;
	private Button btnDefault;
	private Button btnReboot;
	private Button btnAP;
	private Button btnAlarmClear;
	
	/**
	 * Target device, read from FList at index position during initData; every command and the
	 * receiver's device-id check use its id.
	 */
	private DeviceInfo dev;
	/**
	 * Set through setPosition before initData runs; left at 0 otherwise, which selects FList's
	 * first entry.
	 */
	private int position;
	private boolean ipc = true;
	
	private Activity mActivity;
	
	/**
	 * Reports a timeout: when the runnable fires while the progress dialog is still showing, this
	 * toasts the timeout text and dismisses the dialog.
	 */
	private Handler handler = new Handler() {
        
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
				if (defaultDialog.isShowing()) {
					defaultDialog.dismiss();
				}
				break;
			}
		}
		
	};
	
	/**
	 * One progress dialog shared by every command, created once in initData and made
	 * non-cancelable, so only a reply, the timeout or onDestroy closes it.
	 */
	private Dialog defaultDialog;
	/**
	 * Handles the replies to every command: the intent action picks the case, and most cases
	 * dismiss the dialog and then toast the outcome taken from the "result" extra.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			switch (intent.getAction()) {	
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String http = intent.getStringExtra("http");
				String tag = intent.getStringExtra("tag");
				String did = intent.getStringExtra("deviceId");
				// Only this action is filtered by device id, so an HTTP reply for another device
				// leaves the dialog open until the timeout.
				if(did == null || !did.equals(dev.getDid())){
					return;
				}
				
				// When checkInvalid returns false the reply is treated as a failed or unsupported
				// request and the waiting dialog is closed at once.
				if(!HttpUtils.checkInvalid(http)){
					//设置失败
					defaultDialog.dismiss();
					ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
					return;
				}
				String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
				if(xmlInfo != null && xmlInfo.contains("ResponseStatus")){
					//有返回document
					RESPONSESTATUS responseStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
					// FactoryDefault is a prefix of FactoryDefaultV2, so a reset URL such as
					// /System/FactoryDefaultV2 contains both; the second test keeps it out of this
					// restore-default branch.
					if(responseStatus.requestURL.contains(PUT_DEFAULT_XML) && !responseStatus.requestURL.contains(PUT_RESET_XML)){
						//恢复默认
						defaultDialog.dismiss();
						
						// A statusCode of "0" counts as success for each of the four commands; any
						// other code, null included, counts as failure.
						if("0".equals(responseStatus.statusCode)){
							ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_succ));
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_error));
						}
					} else if(responseStatus.requestURL.contains(PUT_RESET_XML)){
						//恢复出厂
						defaultDialog.dismiss();
						
						if("0".equals(responseStatus.statusCode)){
							ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
						}
					} else if(responseStatus.requestURL.contains(PUT_REBOOT_XML)){
						//重启
						defaultDialog.dismiss();
						
						if("0".equals(responseStatus.statusCode)){
							ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
						} else {
							// A failed HTTP reboot is not toasted here; the reboot is tried again
							// through DevicesManage.remoteReboot, and the dialog is already
							// closed.
							DevicesManage.getInstance().remoteReboot(dev.getDid());
						}
					} else if(responseStatus.requestURL.contains(PUT_ALARM_CLEAR_XML)){
						defaultDialog.dismiss();
						
						if("0".equals(responseStatus.statusCode)){
							ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_succ));
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_error));
						}
					}
				}
				break;
			// These actions are not filtered by device id, and the receiver is registered before
			// the dialog is created in initData, hence the null checks.
			case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
				if(defaultDialog != null){
					defaultDialog.dismiss();
				}
				if(RESUME_OK.equals(result)){
					ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
				} else {
					ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
				}
				break;
			case "com.welteren.gcd10000.RET_RESUME_FACTORY":
				if(defaultDialog != null){
					defaultDialog.dismiss();
				}
				if(RESUME_OK.equals(result)){
					ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
				} else if(RESUME_NEED_REBOOT.equals(result)){
					ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
				} else {
					ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
				}
				break;		
			// Reply to the getNetcardInfo call that initData makes for single-channel devices.
			case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
				defaultDialog.dismiss();
				if(RESUME_OK.equals(result)){
					String netcardType = intent.getStringExtra("netcardType");
					String apMode = intent.getStringExtra("apMode");
					
					// The AP button is made visible only when the reported mode is neither "AP"
					// nor "unknown"; nothing here hides it again.
					if(!apMode.equals("AP") && !apMode.equals("unknown")){
						btnAP.setVisibility(View.VISIBLE);
					}
				}
				
				break;

			case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
				if(defaultDialog != null){
					defaultDialog.dismiss();
				}
				if(RESUME_OK.equals(result)){
					ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_successfully));
				} else {
					ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_failed));
				}			
				break;
			}
		}
	};

	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dev_system, container, false);

		btnFactory = (Button) v.findViewById(R.id.frag_dev_info_resume_factory);
		btnDefault = (Button) v.findViewById(R.id.frag_dev_info_resume_default);
		btnReboot = (Button) v.findViewById(R.id.frag_dev_info_remote_reboot);
		btnAlarmClear =  (Button) v.findViewById(R.id.frag_dev_info_alarm_clear);
		btnAP = (Button) v.findViewById(R.id.frag_dev_info_ap);
		
		return v;
	}

	@Override
	protected void initData() {
		// mActivity is only set here, so the handler's and receiver's toasts rely on initData
		// having run.
		mActivity = getActivity();
		btnFactory.setOnClickListener(this);
		btnDefault.setOnClickListener(this);
		btnReboot.setOnClickListener(this);
		btnAlarmClear.setOnClickListener(this);
		btnAP.setOnClickListener(this);
		
		dev = FList.getInstance().get(position);
		
		// Registering before the command is sent means a fast reply to getNetcardInfo is not
		// missed.
		regFilter();
		if(defaultDialog == null){
			defaultDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
			defaultDialog.setContentView(R.layout.dialog_layout);
			defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			defaultDialog.setCancelable(false);
		}
		// Multi-channel devices get the alarm-clear button; single-channel ones instead query
		// network info behind the progress dialog, and its reply decides whether the AP button
		// appears.
		if(dev.getChannelSize() > 1){
			btnAlarmClear.setVisibility(View.VISIBLE);
		} else {
			DevicesManage.getInstance().getNetcardInfo(dev.getDid());
			
			// Arms the 10-second timeout for the network-info query.
			handler.postDelayed(runnable, 10000);
			defaultDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_dev_info_resume_factory:
			new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_resume_confirm))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Factory reset is refused for devices with more than one channel, and nothing
					// is sent to them.
					if(dev.getChannelSize() > 1){
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
					} else {
						//恢复出厂
						String contentAsString = PUT_RESET;
						DevicesManage.getInstance().cmd902(dev.getDid(), contentAsString, contentAsString);
						
						// Removing the pending runnable before posting again keeps one timeout at
						// a time and restarts the 10-second window for the new command.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 10000);
						defaultDialog.show();
					}
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
			
			break;
			
		case R.id.frag_dev_info_resume_default:
			new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_default_confirm))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//恢复默认
					String contentAsString = PUT_DEFAULT;
					DevicesManage.getInstance().cmd902(dev.getDid(), contentAsString, contentAsString);
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 10000);
					defaultDialog.show();
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
			
			break;
			
		case R.id.frag_dev_info_remote_reboot:
			new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_reboot_confirm))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//设备重启
					String contentAsString = PUT_REBOOT;
					DevicesManage.getInstance().cmd902(dev.getDid(), contentAsString, contentAsString);
					
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 10000);
					defaultDialog.show();
					
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
			
			break;
		
		case R.id.frag_dev_info_alarm_clear:
			new AlertDialog.Builder(mActivity)
			.setTitle(getString(R.string.dev_cleanAlarm_confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//清除报警
							String contentAsString = PUT_ALARM_CLEAR;
							DevicesManage.getInstance().cmd902(dev.getDid(),
									contentAsString, contentAsString);
	
							handler.removeCallbacks(runnable);
							handler.postDelayed(runnable, 10000);
							defaultDialog.show();
						}
					})
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) { }
					}).show();

			break;

		// Entering AP mode is sent at once, with no confirmation dialog, under the same 10-second
		// timeout.
		case R.id.frag_dev_info_ap:
			DevicesManage.getInstance().enterAPMode(dev.getDid());
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 10000);
			defaultDialog.show();
			break;
		}
	}
	
	/**
	 * Fires 10 s after a command; it does nothing if a reply has already closed the dialog.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(defaultDialog.isShowing()){
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};
	
	/**
	 * Registers on the activity for the five reply actions the receiver handles; onDestroy
	 * unregisters it.
	 */
	private void regFilter() {
		IntentFilter iFilter;
		iFilter = new IntentFilter();
		iFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		iFilter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
		iFilter.addAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
		iFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
		iFilter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
		mActivity.registerReceiver(receiver, iFilter);
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the pending runnable and any queued TIME_OUT message stops a late timeout toast
		// from appearing after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		handler.removeMessages(TIME_OUT);
		if (defaultDialog != null && defaultDialog.isShowing()) {
			defaultDialog.dismiss();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	
}
