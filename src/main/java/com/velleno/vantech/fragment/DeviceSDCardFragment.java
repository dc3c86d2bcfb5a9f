/*
 * Shows the first disk the device lists and lets the user format it, with requests and replies
 * carried as HTTP-style text through cmd902 and one broadcast action. request sends a command,
 * shows the wait dialog and arms a 10 s timeout. The receiver parses the reply's XML root. A
 * DiskList closes the dialog, stores the first disk and redraws; a ResponseStatus for /Format
 * reports the result and reloads on success. While the disk reports formatting, showDisk queues a
 * reload one second later, and request drops any queued reload before sending. disk is null until
 * a DiskList with an entry arrives, and format does nothing while it is.
 */
package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.DISK;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * SD card state (GET /Disk, first disk) and format (PUT /Disk/{id}/Format). The title bar's button
 * reloads; while the card reports DiskFormatStatus 1 (formatting) the page reloads every second.
 */
public class DeviceSDCardFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Sent as both command and tag; its reply's XML root is DiskList.
     */
    private static final String GET_DISK = "GET /Disk";
    /**
     * Suffix of the format request's path, also matched against requestURL to pick out that
     * request's status reply.
     */
    private static final String FORMAT_XML = "/Format";
    private int position;
    private DeviceInfo dev;
    /**
     * First disk of the last DiskList, or null if it had none; onClick needs it for DiskID.
     */
    private DISK disk;
    private Dialog waitDialog;
    private TextView tvStatus, tvTotal, tvFree;
    private Button btnFormat;
    /**
     * Carries both the timeout and the reload; onDestroy clears everything on it.
     */
    private final Handler handler = new Handler();

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
            }
        }
    };

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            // Polls through callback, which shows the dialog and restarts the timeout each time.
            callback();
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_sdcard, container, false);
        tvStatus = (TextView) v.findViewById(R.id.frag_sdcard_status_tv);
        tvTotal = (TextView) v.findViewById(R.id.frag_sdcard_total_tv);
        tvFree = (TextView) v.findViewById(R.id.frag_sdcard_free_tv);
        btnFormat = (Button) v.findViewById(R.id.frag_sdcard_format);
        return v;
    }

    @Override
    protected void initData() {
        dev = FList.getInstance().get(position);
        waitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
        waitDialog.setContentView(R.layout.dialog_layout);
        waitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        waitDialog.setCancelable(false);
        btnFormat.setOnClickListener(this);
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // From API 33 a runtime receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
        // First load; until its reply disk stays null.
        callback();
    }

    /** The title bar's refresh button: load the card's state again. */
    @Override
    public void callback() {
        request(GET_DISK);
    }

    private void request(String cmd) {
        // Drops a reload queued by showDisk so a manual refresh or format request does not also
        // trigger it.
        handler.removeCallbacks(reload);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, cmd);
        waitDialog.show();
        // One timeout window, restarted by each request.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 10000);
    }

    @Override
    public void onClick(View v) {
        // Nothing to format before a disk is known.
        if (disk == null) {
            return;
        }
        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.sdcard_format_confirm))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // e.g. DiskID 1 gives PUT /Disk/1/Format; disk is read when OK is pressed,
                        // so it is the disk of the latest DiskList by then.
                        request("PUT /Disk/" + disk.DiskID + FORMAT_XML);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies to this action name the device in deviceId, not DID; replies for other
            // devices are ignored.
            if (!dev.getDid().equals(intent.getStringExtra("deviceId"))) {
                return;
            }
            String xml = HttpUtils.getResponseXML(intent.getStringExtra("http"));
            String root = HttpUtils.getHttpXmlInfo(xml);
            if ("DiskList".equals(root)) {
                waitDialog.dismiss();
                List<DISK> list = XmlUtils.parseDiskList(xml);
                // A null or empty list leaves disk null, which shows no card and disables format.
                disk = list == null || list.isEmpty() ? null : list.get(0);
                showDisk();
            } else if ("ResponseStatus".equals(root)) {
                RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                // Status replies for other requests are ignored and leave the dialog up until the
                // timeout.
                if (response.requestURL.endsWith(FORMAT_XML)) {
                    waitDialog.dismiss();
                    // Status code "0" is success; any other code, including null, is reported as
                    // an error.
                    boolean ok = "0".equals(response.statusCode);
                    ToastUtil.showToast(mActivity, getString(ok ? R.string.sdcard_format_success : R.string.sdcard_format_error));
                    if (ok) {
                        // Reloading after a successful format shows the formatting state and
                        // starts the one-second polling.
                        callback();
                    }
                }
            }
        }
    };

    private void showDisk() {
        btnFormat.setEnabled(disk != null);
        if (disk == null) {
            tvStatus.setText(getString(R.string.sdcard_set_status_none));
            tvTotal.setText("");
            tvFree.setText("");
            return;
        }
        // DiskFormatStatus "1" wins over the storage attribute, so a formatting card never shows
        // as read-only.
        boolean formatting = "1".equals(disk.DiskFormatStatus);
        tvStatus.setText(getString(formatting ? R.string.sdcard_set_status_formatting
                : "readonly".equals(disk.DiskStorageAttribute) ? R.string.sdcard_set_status_ro : R.string.sdcard_set_status_rw));
        tvTotal.setText(gb(disk.TotalCapacity));
        tvFree.setText(gb(disk.AvailableCapacity));
        if (formatting) {
            // Each DiskList queues one more reload until the status leaves "1"; every reload shows
            // the wait dialog again.
            handler.postDelayed(reload, 1000);
        }
    }

    /** MB to GB with one decimal, as DeviceDiskFragment shows it. */
    private static String gb(String mb) {
        try {
            // e.g. "30436" MB is 29.72 GB and shows as "29.7"; text that is not a number leaves
            // the field empty.
            return new BigDecimal(Double.parseDouble(mb) / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes both the timeout and a queued reload.
        handler.removeCallbacksAndMessages(null);
        waitDialog.dismiss();
        getActivity().unregisterReceiver(receiver);
    }
}
