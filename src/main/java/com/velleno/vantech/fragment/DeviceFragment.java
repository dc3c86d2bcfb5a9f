/*
 * Shows the devices held in FList as the home list and keeps their state current through a chain
 * of broadcasts. initData loads the account's saved devices into FList, registers the receiver and
 * asks each device for its status. An online answer triggers authentication, and a good password
 * triggers requests for device info and capabilities, each answer updating FList and refreshing
 * the rows. Row buttons open the live view, settings, edit or delete, and each change is written
 * back with saveDevices. Recorders open a DeviceHVRFragment overlay, closed again through the menu
 * button.
 */
package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.SharedPreferenceUtil;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表 (首页): FList 的设备及其在线状态; 添加, 编辑, 删除, 设置, 实时预览.
 * 列表按账号存在默认 SharedPreferences 里 (未登录时账号为 ""), 登录时的设备即云端设备.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {

	/** 当前账号的设备 (未登录时为空); 文件管理按设备分组时以此区分云端与本地设备 */
	public static List<DeviceInfo> cloudDevices = new ArrayList<DeviceInfo>();

	/** 摄像机的设置页: 标题与 DeviceConfigActivity 的 tag */
	private static final int[] IPC_TITLES = { R.string.dev_info, R.string.dev_set_time, R.string.dev_set_security,
			R.string.dev_config_picture, R.string.dev_set_mirror, R.string.dev_set_ircut, R.string.dev_set_osd,
			R.string.dev_stream, R.string.record_set, R.string.dev_alarm_set, R.string.dev_mail_set, R.string.dev_ftp_set,
			R.string.sdcard_set, R.string.dev_network_set, R.string.dev_set_audio, R.string.system_setting };
	/**
	 * Parallel to IPC_TITLES: the index picked in the settings dialog selects the tag, so both
	 * arrays need an entry at the same position (alarm_set pairs with tag_move).
	 */
	private static final String[] IPC_TAGS = { "tag_info", "tag_time", "tag_security", "tag_image", "tag_mirror",
			"tag_ircut", "tag_osd", "tag_stream", "tag_record", "tag_move", "tag_email", "tag_ftp", "tag_sdcard", "tag_net",
			"tag_audio", "tag_system" };

	private ListView mListView;
	private ImageView ivMenu;
	private TextView tvTitle;
	private View hvrLayout;
	/**
	 * Stays null until initData has registered the receiver; onDestroy relies on this.
	 */
	private DeviceAdapter adapter;
	private SharedPreferences session;
	private boolean isLogin;
	private String account;
	private DeviceHVRFragment hvrFragment;
	/** 录像机菜单打开时问过通道列表 (1100) 的设备, 应答到了就清空 */
	private String channelListDid;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_device);
		mListView.setEmptyView(view.findViewById(R.id.tv_device_empty));
		ivMenu = (ImageView) view.findViewById(R.id.iv_device_menu);
		tvTitle = (TextView) view.findViewById(R.id.tv_device_title);
		hvrLayout = view.findViewById(R.id.fl_device_hvr);
		ivMenu.setOnClickListener(this);
		view.findViewById(R.id.tv_device_add).setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		isLogin = session.getBoolean("isLogin", false);
		// A logged-out user's devices are stored under the empty account, kept apart from any
		// account's list.
		account = isLogin ? session.getString("account", "") : "";
		// Both lists are cleared first so a rebuilt view does not add the stored devices a second
		// time; cloudDevices is static and survives fragment instances.
		FList.getInstance().clear();
		cloudDevices.clear();
		for (String item : SharedPreferenceUtil.loadDeviceArray(mActivity, account)) {
			try {
				// A stored item without "did" throws and is skipped; the other keys default to "",
				// so {"did":"A1"} gives a device with empty name, user and password.
				JSONObject json = new JSONObject(item);
				DeviceInfo dev = new DeviceInfo();
				dev.setDid(json.getString("did"));
				dev.setNickName(json.optString("name"));
				dev.setUserName(json.optString("user"));
				dev.setPassWord(json.optString("password"));
				FList.getInstance().put(dev);
				if (isLogin) {
					cloudDevices.add(dev);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter = new DeviceAdapter();
		// The adapter reads FList directly, so notifyDataSetChanged is enough after any change to
		// FList.
		mListView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
		filter.addAction("com.welteren.gcd10000.RET_AUTH");
		filter.addAction("com.welteren.gcd10000.RET_DEVICE_INFO");
		filter.addAction("com.welteren.gcd10000.RET_GET_CHANNEL_LIST");
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		// Registered on the activity and removed in onDestroy; each action is handled in receiver.
		mActivity.registerReceiver(receiver, filter);
		// Starts the chain: each status answer arrives as GET_DEVICES_STATE.
		checkAll();
	}

	/** 问每台设备的状态 (掉线的 SDK 不会自己报), 在线的再认证 (GET_DEVICES_STATE -> RET_AUTH) */
	private void checkAll() {
		for (DeviceInfo dev : FList.getInstance().list()) {
			DevicesManage.getInstance().checkStatus(dev.getDid());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置页 (如设备密码) 改过 FList 时也存下来
		saveDevices();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, the rows are redrawn and every device is asked for its
		// status anew.
		if (!hidden) {
			adapter.notifyDataSetChanged();
			checkAll();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when initData ran, since unregistering a receiver that was never
		// registered throws.
		if (adapter != null) {
			mActivity.unregisterReceiver(receiver);
		}
	}

	private void saveDevices() {
		List<String> items = new ArrayList<String>();
		for (DeviceInfo dev : FList.getInstance().list()) {
			try {
				// Uses the same four keys initData reads back, in FList order, under the current
				// account.
				items.add(new JSONObject().put("did", dev.getDid()).put("name", dev.getNickName())
						.put("user", dev.getUserName()).put("password", dev.getPassWord()).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferenceUtil.saveDeviceArray(mActivity, account, items);
	}

	/**
	 * Sent with the capability request and matched on the reply, so only answers to this
	 * fragment's own request are parsed here.
	 */
	private static final String DEVCAP_TAG = "GET /System/DeviceCapDeviceFragment";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String did = intent.getStringExtra("DID");
			DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
			// Broadcasts for DIDs no longer in FList, such as a deleted device, are ignored.
			if (dev == null) {
				return;
			}
			String result = intent.getStringExtra("result");
			switch (intent.getAction()) {
			case "com.welteren.gcd10000.GET_DEVICES_STATE":
				// A missing status counts as 0; only status 1 leads to authentication with the
				// stored user and password, answered as RET_AUTH.
				int status = intent.getIntExtra("status", 0);
				FList.getInstance().setState(did, status);
				if (status == 1) {
					DevicesManage.getInstance().verification(did, dev.getUserName(), dev.getPassWord());
				}
				break;
			case "com.welteren.gcd10000.RET_AUTH":
				// validPwd is true only for the result "ok"; the row shows a wrong password
				// otherwise.
				FList.getInstance().setValidPwd(did, "ok".equals(result));
				if ("ok".equals(result)) {
					// 通道数 (录像机大于 1) 在设备信息里
					DevicesManage.getInstance().getDeviceInfo(did);
					// 双滤光 (彩色和智能夜视) 在设备能力里, 预览页的红外切换要用 (p6s--- 设备预览页不切换红外)
					if (!did.startsWith("p6s---")) {
						DevicesManage.getInstance().cmd902(did, "GET /System/DeviceCap", DEVCAP_TAG);
					}
				}
				break;
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String http = intent.getStringExtra("http");
				// The night-vision flag is set true only when the reply has code 200, parses, and
				// reports both ColorNight and IntelligentNight; any other parsed reply sets it
				// false.
				if (DEVCAP_TAG.equals(intent.getStringExtra("tag")) && 200 == HttpUtils.getResponseCode(http)) {
					CAP_ALARM cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
					FList.getInstance().setIrcutDeicice(did, cap != null && cap.ColorNight && cap.IntelligentNight);
				}
				break;
			case "com.welteren.gcd10000.RET_DEVICE_INFO":
				String channelNum = intent.getStringExtra("channelNum");
				if ("ok".equals(result) && channelNum != null) {
					// The channel count stored here decides later whether openSettings shows the
					// recorder menu and how many channels watchLive adds.
					FList.getInstance().setChannelAndDevType(did, Integer.parseInt(channelNum), intent.getStringExtra("model"));
				}
				break;
			case "com.welteren.gcd10000.RET_GET_CHANNEL_LIST":
				// 录像机答得出通道列表就有通道管理
				if (did.equals(channelListDid)) {
					channelListDid = null;
					if ("ok".equals(result)) {
						mActivity.sendBroadcast(new Intent(DeviceHVRFragment.INTENT_CHANNEL_MANAGER).putExtra("result", "ok"));
					}
				}
				break;
			}
			// Each handled broadcast for a known device redraws the rows.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_menu:
			// While the recorder menu is open the menu button acts as back and closes it;
			// otherwise it toggles MainActivity's side menu.
			if (hvrFragment != null) {
				closeHVR();
			} else {
				((MainActivity) mActivity).toggleStatus();
			}
			break;
		case R.id.tv_device_add:
			showEditDialog(null);
			break;
		}
	}

	/** 添加 (dev 为 null) 或编辑一台设备; ID 为空时提示且不关闭 */
	private void showEditDialog(final DeviceInfo dev) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_device, null);
		final EditText etId = (EditText) view.findViewById(R.id.et_device_id);
		final EditText etName = (EditText) view.findViewById(R.id.et_device_name);
		final EditText etUser = (EditText) view.findViewById(R.id.et_device_user);
		final EditText etPassword = (EditText) view.findViewById(R.id.et_device_password);
		if (dev != null) {
			etId.setText(dev.getDid());
			// The DID identifies the device in FList and the SDK, so it cannot be changed while
			// editing.
			etId.setEnabled(false);
			etName.setText(dev.getNickName());
			etUser.setText(dev.getUserName());
			etPassword.setText(dev.getPassWord());
		}
		final AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(dev == null ? R.string.device_add_title : R.string.device_edit_title).setView(view)
				.setPositiveButton(R.string.confirm, null).setNegativeButton(R.string.btnCancel, null).show();
		// The listener is replaced after show() because the dialog's own handler would dismiss it
		// on any click; this way a failed check keeps it open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String did = etId.getText().toString().trim();
				String name = etName.getText().toString().trim();
				if (TextUtils.isEmpty(did)) {
					ToastUtil.showToast(mActivity, getString(R.string.device_id_empty));
					return;
				}
				// A blank name falls back to the ID: ID "ABC123" with no name is listed as
				// "ABC123".
				if (TextUtils.isEmpty(name)) {
					name = did;
				}
				if (dev == null) {
					// When FList.isLocalDevice reports the DID, a duplicate is refused and the
					// dialog stays open.
					if (FList.getInstance().isLocalDevice(did)) {
						ToastUtil.showToast(mActivity, getString(R.string.device_exists));
						return;
					}
					DeviceInfo added = new DeviceInfo();
					added.setDid(did);
					added.setNickName(name);
					added.setUserName(etUser.getText().toString().trim());
					// The user name is trimmed but the password is kept as typed, spaces included.
					added.setPassWord(etPassword.getText().toString());
					FList.getInstance().add(added);
					if (isLogin) {
						cloudDevices.add(added);
					}
				} else {
					FList.getInstance().setDevNewInfo(did, name, etUser.getText().toString().trim(),
							etPassword.getText().toString());
					// 重新登录, 以新的用户和密码认证
					DevicesManage.getInstance().disconnectDevice(did);
					// State 0 shows the row as connecting until the new status arrives.
					FList.getInstance().setState(did, 0);
				}
				saveDevices();
				// Restarts the status, authentication and info chain for this DID only, with its
				// new credentials.
				DevicesManage.getInstance().checkStatus(did);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	private void deleteDevice(final DeviceInfo dev) {
		new AlertDialog.Builder(mActivity).setTitle(dev.getNickName()).setMessage(R.string.device_delete_confirm)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The connection is dropped before the device leaves FList, which locates
						// it by its current index.
						DevicesManage.getInstance().disconnectDevice(dev.getDid());
						FList.getInstance().delete(dev, FList.getInstance().list().indexOf(dev));
						cloudDevices.remove(dev);
						// 预览页据此从剩下的通道重新开始
						FList.setDeviceMenegment(true);
						saveDevices();
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.btnCancel, null).show();
	}

	/** 摄像机: 选一个设置页; 录像机: 在列表上打开录像机菜单 (DeviceHVRFragment) */
	private void openSettings(final DeviceInfo dev) {
		// The list index is what DeviceHVRFragment and DeviceConfigActivity receive to find the
		// device.
		final int position = FList.getInstance().list().indexOf(dev);
		if (dev.getChannelSize() > 1) {
			hvrFragment = new DeviceHVRFragment();
			hvrFragment.setPosition(position);
			// commitNow attaches the fragment synchronously, before the overlay becomes visible.
			getChildFragmentManager().beginTransaction().replace(R.id.fl_device_hvr, hvrFragment).commitNow();
			hvrLayout.setVisibility(View.VISIBLE);
			ivMenu.setImageResource(R.drawable.top_back_left_selector);
			tvTitle.setText(dev.getNickName());
			// Recorded before asking, so the RET_GET_CHANNEL_LIST answer can be matched to this
			// menu.
			channelListDid = dev.getDid();
			DevicesManage.getInstance().getChanelList(dev.getDid(), "0");
			return;
		}
		String[] titles = new String[IPC_TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(IPC_TITLES[i]);
		}
		new AlertDialog.Builder(mActivity).setTitle(dev.getNickName()).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
				intent.putExtra("did", dev.getDid());
				intent.putExtra("tag", IPC_TAGS[which]);
				intent.putExtra("position", position);
				intent.putExtra("ipc", true);
				startActivity(intent);
			}
		}).show();
	}

	private void closeHVR() {
		// Reverses openSettings; clearing channelListDid means a channel list answer arriving
		// after closing is not forwarded.
		getChildFragmentManager().beginTransaction().remove(hvrFragment).commitNow();
		hvrFragment = null;
		channelListDid = null;
		hvrLayout.setVisibility(View.GONE);
		ivMenu.setImageResource(R.drawable.top_menu_left_selector);
		tvTitle.setText(R.string.device_list_title);
	}

	/** 把设备的各通道交给预览页 (同回放页的 "实时预览") */
	private void watchLive(DeviceInfo dev) {
		// Previous live views are dropped so the live page shows only this device's channels.
		FList.getInstance().clearLiveViews();
		int size = dev.getChannelSize();
		for (int i = 0; i < size; i++) {
			// A 4-channel recorder gets names like "<device_channel> 1" to "<device_channel> 4"; a
			// single-channel device uses its nickname.
			String name = size > 1 ? getString(R.string.device_channel) + " " + (i + 1) : dev.getNickName();
			FList.getInstance().addLiveViewData(new ChannelInfo(dev.getDid(), i, false, name, dev.getNickName(), size));
		}
		FList.setDeviceMenegment(true);
		// Without the MENU fragment nothing switches pages, but the live views are already set.
		MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
		if (menuFragment != null) {
			menuFragment.jump2PlayItem();
		}
	}

	private class DeviceAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return FList.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return FList.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_device, parent, false);
			}
			DeviceInfo dev = FList.getInstance().get(position);
			((TextView) convertView.findViewById(R.id.tv_item_device_name)).setText(dev.getNickName());
			((TextView) convertView.findViewById(R.id.tv_item_device_id)).setText(dev.getDid());
			TextView state = (TextView) convertView.findViewById(R.id.tv_item_device_state);
			// Status 1 shows online (green) or wrong password (red) by validPwd; status 0 shows
			// connecting and any other status offline, both grey.
			if (dev.getStatus() == 1) {
				state.setText(dev.validPwd ? R.string.device_online : R.string.device_wrong_password);
				state.setTextColor(dev.validPwd ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
			} else {
				state.setText(dev.getStatus() == 0 ? R.string.device_connecting : R.string.device_offline);
				state.setTextColor(Color.GRAY);
			}
			// Tags and listeners are set again on every call because recycled rows would otherwise
			// point at the device they showed before.
			int[] buttons = { R.id.tv_item_device_live, R.id.tv_item_device_set, R.id.tv_item_device_edit,
					R.id.tv_item_device_delete };
			for (int id : buttons) {
				View button = convertView.findViewById(id);
				button.setTag(dev);
				button.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag set in getView tells which device's button was pressed.
			DeviceInfo dev = (DeviceInfo) v.getTag();
			switch (v.getId()) {
			case R.id.tv_item_device_live:
				watchLive(dev);
				break;
			case R.id.tv_item_device_set:
				openSettings(dev);
				break;
			case R.id.tv_item_device_edit:
				showEditDialog(dev);
				break;
			case R.id.tv_item_device_delete:
				deleteDevice(dev);
				break;
			}
		}
	}
}
