/*
 * Shows and edits the on-screen display settings (a name label and a time stamp, each with an
 * enable switch and an X/Y position) for one channel of the device chosen by position. initData
 * sends a GET for channel 1 through DevicesManage.cmd902 and shows a blocking dialog; the device's
 * reply comes back as a broadcast that the receiver matches by device id and uses to fill the
 * form. Apply checks the fields, builds an XML body and sends a PUT, whose ResponseStatus reply is
 * shown as a toast. Every request arms a 10 second timer that, if the dialog is still up when it
 * fires, reports a timeout and closes the activity. The host's callback opens a channel picker,
 * and a different channel chosen there triggers a fresh GET.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.OSD;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import com.velleno.vantech.view.SwitchButton;

/*
 * OSD配置界面
 */
public class DeviceOSDFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener {

	/**
	 * GET_OSD and PUT_OSD are only passed to cmd902 as tags; the request line itself is built from
	 * curChannel.
	 */
	private static final String GET_OSD = "GET /Pictures/1/OSD";
	private static final String PUT_OSD = "PUT /Pictures/1/OSD";
	/**
	 * Substrings looked for in the reply: "OSD" in the XML header marks a GET reply, "/OSD" in a
	 * ResponseStatus requestURL marks a PUT reply.
	 */
	private static final String GET_OSD_XML = "OSD";
	private static final String PUT_OSD_XML = "/OSD";
	private static final int TIME_OUT = 0x00;
	/**
	 * Taken from the device in initData and handed to the channel picker as a string.
	 */
	private int channelSize = 0;
	/**
	 * The 1-based channel number, kept as text because it is put straight into the request path.
	 */
	private String curChannel = "1";
	/**
	 * Index into FList; setPosition must run before initData reads it.
	 */
	private int position;
	private EditText etName, etNameX, etNameY, etTimeX, etTimeY;
	private Button btnApply;
	private Activity mActivity;
	private DeviceInfo dev;
	private SwitchButton sbName, sbTime;
	/**
	 * Replies for other devices are ignored. A reply that fails HttpUtils.checkInvalid closes the
	 * screen as unsupported; otherwise the XML header decides whether it is a GET reply (fill the
	 * form) or a PUT status.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String result = intent.getStringExtra("http");
				intent.getStringExtra("tag");
				String deviceId = intent.getStringExtra("deviceId");
				if (deviceId != null && deviceId.equals(dev.getDid())) {
					if (!HttpUtils.checkInvalid(result)) {
						exitDialog.dismiss();
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						mActivity.finish();
						return;
					}
					// The body is read out of the raw reply again for each parse step below, so
					// result itself is never changed.
					String xmlHead = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(result));
					if (xmlHead != null) {
						if (xmlHead.contains(GET_OSD_XML)) {
							exitDialog.dismiss();
							OSD osd = XmlUtils.parseOSD(HttpUtils.getResponseXML(result));
							if (osd != null) {

								etName.setText("" + osd.displayName.name);
								etNameX.setText("" + osd.displayName.posX);
								etNameY.setText("" + osd.displayName.posY);

								// Each switch follows its enable value, so the reply for another
								// channel turns it off as well as on.
								sbName.setChecked("true".equals(osd.displayName.enable));

								etTimeX.setText("" + osd.displayTime.posX);
								etTimeY.setText("" + osd.displayTime.posY);
								sbTime.setChecked("true".equals(osd.displayTime.enable));

							} else {
								ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
								mActivity.finish();
							}
						} else if (xmlHead.contains("ResponseStatus")) {
							RESPONSESTATUS stu = XmlUtils.parseResponse(HttpUtils.getResponseXML(result));
							// Only status replies whose request URL names the OSD resource are
							// handled here; a statusCode of "0" counts as success and any other
							// value as failure.
							if (stu.requestURL.contains(PUT_OSD_XML)) {
								exitDialog.dismiss();
								if ("0".equals(stu.statusCode)) {
									ToastUtil.showToast(mActivity, getString(R.string.modify_success));
								} else {
									ToastUtil.showToast(mActivity, getString(R.string.modify_error));
								}
							}
						}
					}
				}
				break;

			}
		}
	};

	/**
	 * Only sends TIME_OUT while the dialog is still showing, so a reply that arrived in time and
	 * dismissed it makes the timer do nothing.
	 */
	private Runnable exitRunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
				exitDialog.dismiss();
				mActivity.finish();
				break;
			}
		};
	};

	private Dialog exitDialog;;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dev_osd, container, false);
		etName = (EditText) v.findViewById(R.id.frag_dev_osd_name);
		etNameX = (EditText) v.findViewById(R.id.frag_dev_osd_namex);
		etNameY = (EditText) v.findViewById(R.id.frag_dev_osd_namey);
		etTimeX = (EditText) v.findViewById(R.id.frag_dev_osd_timex);
		etTimeY = (EditText) v.findViewById(R.id.frag_dev_osd_timey);
		btnApply = (Button) v.findViewById(R.id.frag_dev_osd_apply);
		sbName = (SwitchButton) v.findViewById(R.id.frag_dev_osd_name_enable);
		sbTime = (SwitchButton) v.findViewById(R.id.frag_dev_osd_time_enable);
		return v;
	}

	@Override
	protected void initData() {
		// mActivity has to be set before regFilter, which registers the receiver on it.
		mActivity = getActivity();		
		btnApply.setOnClickListener(this);
		sbName.setOnCheckedChangeListener(this);
		sbTime.setOnCheckedChangeListener(this);

		regFilter();

		// Reads the device from FList using the index given to setPosition.
		dev = FList.getInstance().get(position);
		channelSize = dev.getChannelSize();
		
		String base64Nmae =  "GET /Pictures/" + curChannel + "/OSD";
		DevicesManage.getInstance().cmd902(dev.getDid(), base64Nmae, GET_OSD);
		// The dialog is built once and shown again for each later request.
		if (exitDialog == null) {
			exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// Starts the 10 s reply window; the later requests remove any pending runnable first so
		// the window restarts instead of stacking.
		handler.postDelayed(exitRunable, 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_dev_osd_apply:// 保存按钮

			checkValue();

			break;

		}
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		mActivity.registerReceiver(receiver, filter);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Fills a fixed XML template through positional specifiers: %1$s and %5$s take the enable
	 * text, %4$s the name, and the %d slots take the four coordinates. For example enable "true",
	 * X 10, Y 20 give <Enable>true</Enable>, <PosX>10</PosX>, <PosY>20</PosY> inside DisplayName.
	 */
	private String responseXmlString(String displayNameEnable, int displayNameX, int displayNameY, String displayName, String displayTimeEnable,
			int displayTimeX, int displayTimeY) {
		//@formatter:off
		String xmlString = "<OSD Version=\"1.0\">\n<DisplayName Version=\"1.0\">\n   <Enable>" + "%1$s</Enable>\n   <PosX>" + "%2$d</PosX>\n   <PosY>"
				+ "%3$d</PosY>\n   <Name>" + "%4$s</Name>\n</DisplayName>\n<DisplayTime Version=\"1.0\">\n   <Enable>" + "%5$s</Enable>\n   <PosX>" + "%6$d</PosX>\n   <PosY>"
				+ "%7$d" + "</PosY>\n   </DisplayTime>\n   </OSD>\n";
		String temp = String.format(xmlString, HttpUtils.defaultValue(displayNameEnable), HttpUtils.defaultValue(displayNameX),
				HttpUtils.defaultValue(displayNameY), HttpUtils.defaultValue(displayName), HttpUtils.defaultValue(displayTimeEnable),
				HttpUtils.defaultValue(displayTimeX), HttpUtils.defaultValue(displayTimeY));
		//@formatter:on
		return temp;
	}

	/**
	 * Reads the form, checks the coordinates and sends the PUT. The switches are read only here,
	 * which is why onCheckedChanged does nothing.
	 */
	private void checkValue() {

		String enableName, enableTime;
		enableName = (sbName.isChecked()) ? "true" : "false";
		enableTime = (sbTime.isChecked()) ? "true" : "false";

		int namex = 0, namey = 0;
		int timex = 0, timey = 0;
		// An empty field counts as 0; any other text goes to Integer.parseInt as it is.
		namex = etNameX.getText().toString().length() == 0 ? 0 : Integer.parseInt(etNameX.getText().toString());
		namey = etNameY.getText().toString().length() == 0 ? 0 : Integer.parseInt(etNameY.getText().toString());
		timex = etTimeX.getText().toString().length() == 0 ? 0 : Integer.parseInt(etTimeX.getText().toString());
		timey = etTimeY.getText().toString().length() == 0 ? 0 : Integer.parseInt(etTimeY.getText().toString());

		// X values above 703 and Y values above 505 stop the save with a param_error toast and
		// send nothing: X 703 passes, X 704 is refused.
		if (namex>703) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		
		}
		if (namey>505) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		if (timex>703) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		
		}
		if (timey>505) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		
		// The request is the method line, an empty line (two CRLFs), then the XML body. The name
		// is passed through escapeXml first so its text cannot break the template.
		String base64Str = "PUT /Pictures/" + curChannel + "/OSD" + "\r\n" + "\r\n" + responseXmlString(enableName, namex, namey, XmlUtils.escapeXml(etName.getText().toString()), enableTime, timex, timey);
		LogManager.e("dev_", base64Str);
		DevicesManage.getInstance().cmd902(dev.getDid(), base64Str, PUT_OSD);
		exitDialog.show();
		handler.removeCallbacks(exitRunable);
		handler.postDelayed(exitRunable, 10000);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both the pending runnable and any TIME_OUT already queued, so a late timeout
		// cannot toast or finish the activity after the fragment is gone.
		handler.removeCallbacks(exitRunable);
		handler.removeMessages(TIME_OUT);
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void callback() {
		Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
		intent.putExtra("channelSize", channelSize + "");
		intent.putExtra("index", Integer.parseInt(curChannel) - 1);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				// The picker returns a 1-based channel. Only a positive value that differs from
				// curChannel sends a new GET: picking 2 while on "1" requests /Pictures/2/OSD,
				// while picking 1 again does nothing.
				int selectChannel = (Integer) data.getExtras().get("channel");
				if (selectChannel > 0) {
					if (!curChannel.equals(selectChannel + "")) {
						curChannel = selectChannel + "";
						
						String base64Nmae = "GET /Pictures/" + curChannel + "/OSD";
						DevicesManage.getInstance().cmd902(dev.getDid(), base64Nmae, GET_OSD);
						exitDialog.show();
						handler.removeCallbacks(exitRunable);
						handler.postDelayed(exitRunable, 10000);
					}				
				}
			}
			break;
		}
	}
}
