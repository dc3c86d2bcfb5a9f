/*
 * Reads and writes the mirror/flip mode of one device channel through request and reply
 * broadcasts. initData resolves the device and its channel index, registers for both replies and
 * asks for the current mode; the save button sends the spinner's position as the new mode. request
 * shows a non-cancelable dialog and arms a 10 s TIME_OUT message on the Handler. The receiver
 * closes the dialog on any reply for this device. A get reply that fails or names a mode with no
 * spinner entry closes the activity as unsupported.
 */
package com.velleno.vantech.fragment;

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
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.util.ToastUtil;

/**
 * 画面镜像 / 翻转: P2P commands 210 (get) and 211 (set) for the device's channel. The mode is the
 * spinner position: 0 normal, 1 mirror, 2 flip, 3 mirror and flip.
 */
public class DeviceMirrorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The Message.what value of the timeout; request and onDestroy remove pending messages by this
     * code.
     */
    private static final int TIME_OUT = 0;

    private int position;
    private DeviceInfo dev;
    /**
     * Channel index as text, the form getMirrorMode and setMirrorMode take.
     */
    private String channel;
    private Spinner spMode;
    private Dialog defaultDialog;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!dev.getDid().equals(intent.getStringExtra("DID"))) {
                return;
            }
            // Both get and set replies end the wait, whatever their result.
            defaultDialog.dismiss();
            boolean ok = "ok".equals(intent.getStringExtra("result"));
            if ("com.welteren.gcd10000.RET_GET_MIRROR_MODE".equals(intent.getAction())) {
                // A failed reply counts as an unknown mode, so both lead to the unsupported
                // branch.
                int mode = ok ? modeIndex(intent.getStringExtra("mode")) : -1;
                if (mode < 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    // The page closes since there is no mode to show or edit.
                    mActivity.finish();
                } else {
                    spMode.setSelection(mode);
                }
            } else {
                // Any other action here is the set reply.
                ToastUtil.showToast(mActivity, getString(ok ? R.string.mirror_toast_success : R.string.modify_error));
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A dialog still showing means no reply came; after a reply the message does nothing.
            if (msg.what == TIME_OUT && defaultDialog.isShowing()) {
                defaultDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
            }
        }
    };

    /** The spinner position of a mode text, -1 for anything else. */
    private int modeIndex(String mode) {
        // Matches the text against 0 to count-1, so with four entries "2" gives 2, while "4", " 2"
        // or null give -1.
        for (int i = 0; i < spMode.getCount(); i++) {
            if (String.valueOf(i).equals(mode)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_mirror, container, false);
        spMode = (Spinner) v.findViewById(R.id.dev_mirror_mode);
        v.findViewById(R.id.dev_mirror_save).setOnClickListener(this);
        return v;
    }

    @Override
    protected void initData() {
        dev = FList.getInstance().get(position);
        channel = String.valueOf(dev.getChannelIndex());
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
        mActivity.registerReceiver(receiver, filter);
        defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
        defaultDialog.setContentView(R.layout.dialog_layout);
        defaultDialog.setCancelable(false);
        // The get reply sets the spinner; until it arrives the spinner shows its default entry.
        request(DevicesManage.getInstance().getMirrorMode(dev.getDid(), channel));
    }

    @Override
    public void onClick(View v) {
        // The selected position goes as the mode text, e.g. position 3 as "3".
        request(DevicesManage.getInstance().setMirrorMode(dev.getDid(), channel, String.valueOf(spMode.getSelectedItemPosition())));
    }

    /** Shows the dialog until the reply, at most 10 s; a command that could not be sent fails at once. */
    private void request(int sent) {
        // A negative return means the command was not sent, so no dialog or timeout is started.
        if (sent < 0) {
            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
            return;
        }
        defaultDialog.show();
        // Clearing an earlier TIME_OUT keeps a single 10 s window, counted from this request.
        handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so it cannot run after the fragment is gone.
        handler.removeMessages(TIME_OUT);
        defaultDialog.dismiss();
        mActivity.unregisterReceiver(receiver);
    }
}
