/*
 * Fills a device-details page from two asynchronous replies and offers a firmware-upgrade entry.
 * initData reads the device from FList at the position set earlier and registers one receiver for
 * the info reply and the config replies. It then shows a non-cancelable wait dialog and sends the
 * info request and a DeviceCap query. The receiver drops broadcasts for other devices, routes
 * config replies to config by XML root, and lets the info reply close the dialog and fill the
 * fields. One Runnable on the Handler closes the dialog after 10 s, and onClick reuses the same
 * dialog and timeout for the firmware list query.
 */
package com.velleno.vantech.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.UpdateActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.DEVICECAP;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.ArrayList;

/**
 * 设备信息: the device's ID and name from FList, and its model, firmware, clock and running time from its
 * answer to command 200 (RET_DEVICE_INFO). A recorder (setIpc(false)) also shows its channel count.
 * A device whose DeviceCap names cloud_upgrade gets the cloud upgrade button: it asks for the firmware the
 * cloud offers and opens UpdateActivity with it.
 */
public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed as both command and tag to cmd902; the reply comes back as a GET_SET_CONFIG_BY_HTTP
     * broadcast whose XML root is Device.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Its reply's XML root is FirmwareList, which config turns into the upgrade screen.
     */
    private static final String GET_FIRMWARES = "GET /System/CloudUpgradeFirmwareList?VersionType=latest HTTP/1.1";
    /**
     * Index into FList; setPosition must be called before initData, which reads the device at this
     * index.
     */
    private int position;
    /**
     * Defaults to true, which hides the channel row; setIpc(false) has to come before initData to
     * show it.
     */
    private boolean ipc = true;
    private DeviceInfo dev;
    private Dialog defaultDialog;
    private TextView tvDid, tvName, tvModel, tvFirmware, tvChannels, tvTime, tvUptime;
    private View layoutChannels, btnUpgrade;
    /**
     * Built on the thread that creates the fragment, so the timeout Runnable runs there and may
     * touch the dialog.
     */
    private final Handler handler = new Handler();

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIpc(boolean isIpc) {
        ipc = isIpc;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_info, container, false);
        tvDid = (TextView) v.findViewById(R.id.frag_dev_info_did);
        tvName = (TextView) v.findViewById(R.id.frag_dev_info_name);
        tvModel = (TextView) v.findViewById(R.id.frag_dev_info_model);
        tvFirmware = (TextView) v.findViewById(R.id.frag_dev_info_firmware);
        tvChannels = (TextView) v.findViewById(R.id.frag_dev_info_channels);
        tvTime = (TextView) v.findViewById(R.id.frag_dev_info_time);
        tvUptime = (TextView) v.findViewById(R.id.frag_dev_info_uptime);
        layoutChannels = v.findViewById(R.id.frag_dev_info_channels_layout);
        // Its visibility is left to config once the DeviceCap reply arrives.
        btnUpgrade = v.findViewById(R.id.frag_dev_info_upgrade);
        btnUpgrade.setOnClickListener(this);
        return v;
    }

    @Override
    protected void initData() {
        // dev is read once here; every request and the receiver's DID filter use it from now on.
        dev = FList.getInstance().get(position);
        tvDid.setText(dev.getDid());
        tvName.setText(dev.getNickName());
        layoutChannels.setVisibility(ipc ? View.GONE : View.VISIBLE);
        // One receiver serves both actions; onReceive tells them apart by the action's suffix.
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.RET_DEVICE_INFO");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
        defaultDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
        defaultDialog.setContentView(R.layout.dialog_layout);
        defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        defaultDialog.setCancelable(false);
        // Stays up until the info reply or the timeout; the DeviceCap reply does not close it.
        defaultDialog.show();
        DevicesManage.getInstance().getDeviceInfo(dev.getDid());
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);
        // If no info reply arrives within 10000 ms, the timeout closes the dialog with a toast.
        handler.postDelayed(timeout, 10000);
    }

    @Override
    public void onClick(View v) {
        // The firmware list reply is used only while the dialog is showing, so the dialog is shown
        // right after sending.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FIRMWARES, GET_FIRMWARES);
        defaultDialog.show();
        // Removing the earlier timeout first leaves one 10 s window, counted from this click.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 10000);
    }

    /** DeviceCap shows the upgrade button; the firmware list asked for by it (the dialog up) opens the upgrade screen. */
    private void config(String http) {
        String xml = HttpUtils.getResponseXML(http), root = HttpUtils.getHttpXmlInfo(xml);
        if ("Device".equals(root)) {
            DEVICECAP cap = XmlUtils.parseCap(xml);
            // Hidden when the capability cannot be parsed or cloud_upgrade is anything but the
            // exact text true.
            btnUpgrade.setVisibility(cap != null && "true".equals(cap.cloud_upgrade) ? View.VISIBLE : View.GONE);
        } else if ("FirmwareList".equals(root) && defaultDialog.isShowing()) {
            defaultDialog.dismiss();
            // The list goes into an ArrayList, which putExtra takes as a Serializable extra.
            startActivity(new Intent(mActivity, UpdateActivity.class).putExtra("did", dev.getDid())
                    .putExtra("list", new ArrayList<>(XmlUtils.parseFirmwares(xml))));
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Does nothing if a reply already closed the dialog.
            if (defaultDialog.isShowing()) {
                defaultDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other devices are ignored; a missing DID extra also fails this test.
            if (!dev.getDid().equals(intent.getStringExtra("DID"))) return;
            // Config replies return here so they never close the dialog that waits for the info
            // reply.
            if (intent.getAction().endsWith("GET_SET_CONFIG_BY_HTTP")) {
                config(intent.getStringExtra("http"));
                return;
            }
            // Any other action is the info reply, which ends the wait whatever its result.
            defaultDialog.dismiss();
            if (!"ok".equals(intent.getStringExtra("result"))) {
                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                return;
            }
            tvModel.setText(intent.getStringExtra("model"));
            tvFirmware.setText(intent.getStringExtra("firmware"));
            tvChannels.setText(intent.getStringExtra("channelNum"));
            tvTime.setText(intent.getStringExtra("time"));
            String uptime = intent.getStringExtra("uptime");
            // uptime is a count of seconds, e.g. 3725 shows as 1:02:05; a missing extra leaves the
            // field blank.
            tvUptime.setText(uptime == null ? "" : DateUtils.formatElapsedTime(Long.parseLong(uptime)));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so it cannot run after the fragment is gone.
        handler.removeCallbacks(timeout);
        defaultDialog.dismiss();
        getActivity().unregisterReceiver(receiver);
    }
}
