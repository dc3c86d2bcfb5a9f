/*
 * Edits a device's clock and NTP settings through HTTP-style text carried by cmd902, with one
 * receiver for every reply. initData sends both GETs and shows the wait dialog, which closes once
 * mTime and mNtp are both parsed and no save is pending, or when TIME_OUT fires after 10 s. Save
 * copies the fields into the two parsed objects, sets pending to 2 and failed to false, and sends
 * both PUTs. Each status reply for a /System/Time URL lowers pending, and the last one shows the
 * toast. A reply that fails checkInvalid, has no XML root or does not parse as Time or NTP closes
 * the page as unsupported.
 */
package com.velleno.vantech.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.model.xmlconfig.TIME;
import com.velleno.vantech.model.xmlconfig.TIME_NTP;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import com.velleno.vantech.view.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device time and NTP: GET /System/Time and /System/Time/NTP fill the page; save PUTs both and shows one
 * toast once both status replies are in (an error if either is non-zero).
 */
public class DeviceTimeFragment extends BaseFragment implements View.OnClickListener {

    private static final int TIME_OUT = 0;
    private static final String GET_TIME = "GET /System/Time";
    private static final String GET_NTP = "GET /System/Time/NTP";
    private static final String PUT_TIME = "PUT /System/Time";
    private static final String PUT_NTP = "PUT /System/Time/NTP";
    /**
     * Matched with contains, so it covers the status replies of both PUT /System/Time and PUT
     * /System/Time/NTP.
     */
    private static final String PUT_TIME_XML = "/System/Time";
    /** SystemTime as the device reads and writes it: its local time */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private int position;
    private DeviceInfo dev;
    /**
     * Null until its GET reply parses; save does nothing while either object is null.
     */
    private TIME mTime;
    private TIME_NTP mNtp;
    private int pending;                                                  // status replies still awaited
    /**
     * Set when any status reply of the current save has a non-zero code; reset at each save.
     */
    private boolean failed;
    private Dialog defaultDialog;
    private EditText etTime, etServer, etZone, etInterval;
    private SwitchButton sbNtp;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String http = intent.getStringExtra("http");
            String did = intent.getStringExtra("deviceId");
            // The deviceId extra may be missing, so it is checked for null before equals.
            if (did == null || !did.equals(dev.getDid())) {
                return;
            }
            String xml = HttpUtils.getResponseXML(http);
            String xmlTag = HttpUtils.getHttpXmlInfo(xml);
            // Checked before the root tag, so any reply checkInvalid rejects ends the page,
            // whatever it holds.
            if (!HttpUtils.checkInvalid(http) || xmlTag == null) {
                unsupported();
            } else if ("Time".equals(xmlTag)) {
                mTime = XmlUtils.parseTime(xml);
                if (mTime == null) {
                    unsupported();
                    return;
                }
                etTime.setText(mTime.SystemTime);
            } else if ("NTP".equals(xmlTag)) {
                mNtp = XmlUtils.parseNTP(xml);
                if (mNtp == null) {
                    unsupported();
                    return;
                }
                sbNtp.setChecked("true".equals(mNtp.Enable));
                etServer.setText(mNtp.ServerName);
                etZone.setText(mNtp.TimeZone);
                etInterval.setText(mNtp.TimeSyncInterval);
            } else if ("ResponseStatus".equals(xmlTag) && pending > 0) {
                RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                if (response.requestURL.contains(PUT_TIME_XML)) {
                    // e.g. codes "0" then "4" leave failed true, so the toast after the second
                    // reply reports an error.
                    failed |= !"0".equals(response.statusCode);
                    if (--pending == 0) {
                        ToastUtil.showToast(mActivity, getString(failed ? R.string.modify_error : R.string.modify_success));
                    }
                }
            }
            // Runs after every branch; the load waits for both GETs and a save for both status
            // replies.
            if (mTime != null && mNtp != null && pending == 0) {
                defaultDialog.dismiss();
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT && defaultDialog.isShowing()) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                defaultDialog.dismiss();
                // Zeroing pending makes the receiver ignore this save's later status replies.
                pending = 0;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_time, container, false);
        etTime = (EditText) v.findViewById(R.id.dev_time_system);
        sbNtp = (SwitchButton) v.findViewById(R.id.dev_time_ntp_enable);
        etServer = (EditText) v.findViewById(R.id.dev_time_ntp_server);
        etZone = (EditText) v.findViewById(R.id.dev_time_zone);
        etInterval = (EditText) v.findViewById(R.id.dev_time_ntp_interval);
        v.findViewById(R.id.dev_time_sync).setOnClickListener(this);
        v.findViewById(R.id.dev_time_save).setOnClickListener(this);
        return v;
    }

    @Override
    protected void initData() {
        dev = FList.getInstance().get(position);
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
        defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
        defaultDialog.setContentView(R.layout.dialog_layout);
        defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        defaultDialog.setCancelable(false);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, GET_TIME);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, GET_NTP);
        waitReply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_time_sync:
                // Fills the field with the phone's current time in TIME_FORMAT; Locale.US keeps
                // the digits ASCII, and nothing is sent until save.
                etTime.setText(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()));
                break;
            case R.id.dev_time_save:
                // Save needs both objects from the GETs because the PUT bodies are built from
                // them.
                if (mTime == null || mNtp == null) {
                    break;
                }
                mTime.SystemTime = etTime.getText().toString().trim();
                mNtp.Enable = sbNtp.isChecked() ? "true" : "false";
                mNtp.ServerName = etServer.getText().toString().trim();
                mNtp.TimeZone = etZone.getText().toString().trim();
                mNtp.TimeSyncInterval = etInterval.getText().toString().trim();
                // Set before sending so that both status replies are counted.
                pending = 2;
                failed = false;
                // Request line, a blank line, then the XML body; the tag passed is the bare PUT
                // line.
                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime), PUT_TIME);
                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(mNtp), PUT_NTP);
                waitReply();
                break;
        }
    }

    /** Shows the wait dialog; a timeout toast follows if it is still up after 10 s. */
    private void waitReply() {
        defaultDialog.show();
        // Removing the earlier TIME_OUT keeps one 10 s window, counted from this wait.
        handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
    }

    private void unsupported() {
        defaultDialog.dismiss();
        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
        // Closes the whole activity, not only this page.
        mActivity.finish();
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
        getActivity().unregisterReceiver(receiver);
    }
}
