/*
 * Lets the user view and change a device's alarm actions (beep, notify, mail) for four event
 * types. initData sends a GET command through DevicesManage.cmd902, shows a non-cancelable wait
 * dialog and starts a 10-second timeout. The broadcast receiver handles payloads for this device:
 * it parses the fetched settings into mException or reports the result of a save. Each action is
 * shown as an on/off icon, and the icon's visibility is the only record of the user's choice until
 * save copies it back into mException and sends a PUT. setPosition must be called before initData,
 * because initData uses position to look up the device.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.EXCEPTION;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

/**
 * 告警设置
 *
 */

public class DeviceExceptionFragment extends BaseFragment implements
        View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener{

    /**
     * The selected position picks the event type, mapped the same way in resetExceptionIvs and
     * checkValue: 0 HddError, 1 IilegalAccess, 2 Brokenline, 3 HddFull.
     */
    private Spinner spEventType;
    private RelativeLayout layoutVoice, layoutFtp, layoutEmail;
    /**
     * VISIBLE means the action is enabled and GONE means it is disabled; checkValue turns this
     * back into "true"/"false" strings.
     */
    private ImageView ivVoice, ivFtp, ivEmail;
    private Button btnSave;
    /**
     * Null until a successful GET reply is parsed; the reset, check and save paths all read it
     * without a null check.
     */
    private EXCEPTION mException;
    private int channelSize = 0;
    /**
     * One-based channel number kept as a string; callback subtracts 1 to get the picker index.
     */
    private String curChannel = "1";
    private DeviceInfo dev;
    private Activity mActivity;
    /**
     * One dialog, created once in initData, is reused as the wait indicator for both the load and
     * the save.
     */
    private Dialog exitDialog;

    private static final int TIME_OUT = 0;
    private static final String GET_EXCEPTION = "GET /System/Exception";
    private static final String PUT_EXCEPTION = "PUT /System/Exception";
    private static final String PUT_EXCEPTION_XML = "/System/Exception";
    /**
     * Matched as a substring of the reply's XML info to recognise a GET reply, as opposed to a
     * ResponseStatus reply.
     */
    private static final String GET_EXCEPTION_XML = "exception";

    /**
     * Index into FList for the device being configured.
     */
    private int position;

    /**
     * Runs on the main thread, so the timeout path can safely show a toast and finish the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the config-by-HTTP action is handled; any other action falls through to default
            // and is ignored.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");

                    // Replies for other devices share this action, so anything without a matching
                    // deviceId is dropped before the dialog is touched.
                    if (null == did || !did.equals(dev.getDid())) {
                        return;
                    }
                    // An invalid payload is treated as the device not supporting this page, and
                    // the host activity is closed.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String httpMessage = HttpUtils.getResponseXML(http);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(httpMessage);

                    if (xmlInfo != null) {
                        // A GET reply is detected by the tag name; it clears the wait dialog, and
                        // the still-pending timeout then does nothing because it checks isShowing.
                        if (xmlInfo.contains(GET_EXCEPTION_XML)) {
                            exitDialog.dismiss();
                            int code = HttpUtils.getResponseCode(http);
                            // Any code other than 200 closes the page. With 200, a body that
                            // cannot be parsed into EXCEPTION also closes it.
                            if (200 == code) {

                                LogManager.logE("dev_", http);
                                String xmlData = HttpUtils.getResponseXML(http);
                                mException = XmlUtils.parseException(xmlData);
                                if (null == mException) {
                                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                    mActivity.finish();
                                    break;
                                }
                                initViewByData();
                                // The icons start out showing type 0 (HddError), which lines up
                                // with the spinner's first entry.
                                resetExceptionIvs(0);
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                            }
                        }else if (xmlInfo.contains("ResponseStatus")) {
                            exitDialog.dismiss();
                            String xmlData = HttpUtils.getResponseXML(http);
                            RESPONSESTATUS resp = XmlUtils.parseResponse(xmlData);
                            if (resp.requestURL.contains(PUT_EXCEPTION_XML)) {
                                if ("0".equals(resp.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires after 10 seconds. It only acts while the dialog is still showing, so a reply that
     * arrived in time makes it do nothing.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_exception, container, false);
        spEventType = (Spinner) v.findViewById(R.id.dev_exce_type);
        layoutVoice = (RelativeLayout) v.findViewById(R.id.dev_exce_voice_layout);
        layoutFtp = (RelativeLayout) v.findViewById(R.id.dev_exce_ftp_layout);
        layoutEmail = (RelativeLayout) v.findViewById(R.id.dev_exce_email_layout);
        ivVoice = (ImageView) v.findViewById(R.id.dev_exce_voice_iv);
        ivFtp = (ImageView) v.findViewById(R.id.dev_exce_ftp_iv);
        ivEmail = (ImageView) v.findViewById(R.id.dev_exce_email_iv);
        btnSave = (Button) v.findViewById(R.id.dev_exce_save);
        return v;
    }

    /**
     * Order matters: mActivity must be set before regFilter registers the receiver on it, and the
     * receiver must be registered before the GET is sent so the reply is not missed.
     */
    @Override
    protected void initData() {
        mActivity = getActivity();
        layoutVoice.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        regFilter();
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();
        // A load request: the request line "GET /System/Exception" is passed in both string
        // arguments.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EXCEPTION, GET_EXCEPTION);
        // Guarded so that calling initData again reuses the same dialog instead of creating a
        // second one.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // 10*1000 = 10000 ms before exitRunable checks whether the dialog is still showing.
        handler.postDelayed(exitRunable, 10*1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_exce_voice_layout:
                if (ivVoice.getVisibility() == View.VISIBLE) {
                    ivVoice.setVisibility(View.GONE);
                } else {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_ftp_layout:
                if (ivFtp.getVisibility() == View.VISIBLE) {
                    ivFtp.setVisibility(View.GONE);
                } else {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_email_layout:
                if (ivEmail.getVisibility() == View.VISIBLE) {
                    ivEmail.setVisibility(View.GONE);
                } else {
                    ivEmail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_save:
                // The icons must be copied into mException before the XML is built, or the saved
                // values would be the ones last fetched rather than what the user set.
                checkValue();
                String xml = PutXMLString.getExceptionXml(mException, spEventType.getSelectedItemPosition());
                // The request line and a blank CRLF line are put in front of the body, like an
                // HTTP request header followed by its body.
                xml = "PUT /System/Exception\r\n\r\n" + xml;
                DevicesManage.getInstance().cmd902(dev.getDid(), xml, PUT_EXCEPTION);
                exitDialog.show();
                // The old timeout is removed first so that only one 10-second timer is pending for
                // each save.
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10 * 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Only installs the spinner listener, so a change of event type redraws the icons from
     * mException; it is called after a successful parse so that mException is non-null.
     */
    private void initViewByData() {
        spEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                resetExceptionIvs(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * All three icons are hidden first, so for the chosen type only the fields equal to the exact
     * string "true" turn an icon on; null or any other value leaves it off.
     */
    private void resetExceptionIvs(int type) {
        ivVoice.setVisibility(View.GONE);
        ivFtp.setVisibility(View.GONE);
        ivEmail.setVisibility(View.GONE);
        if (1 == type) {
            if ("true".equals(mException.IilegalAccess_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else if (2 == type) {
            if ("true".equals(mException.Brokenline_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.Brokenline_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.Brokenline_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else if (3 == type) {
            if ("true".equals(mException.HddFull_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddFull_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddFull_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else {
            if ("true".equals(mException.HddError_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddError_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddError_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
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
     * Writes only the three fields of the selected event type, so the other types keep their
     * fetched values. A position outside 0 to 3 changes nothing.
     */
    private void checkValue() {
        int value = spEventType.getSelectedItemPosition();
        if (value == 0) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddError_BeepAlert = "true";
            } else {
                mException.HddError_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddError_Notify = "true";
            } else {
                mException.HddError_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddError_Mail = "true";
            } else {
                mException.HddError_Mail = "false";
            }
        } else if (value == 1) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_BeepAlert = "true";
            } else {
                mException.IilegalAccess_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Notify = "true";
            } else {
                mException.IilegalAccess_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Mail = "true";
            } else {
                mException.IilegalAccess_Mail = "false";
            }
        } else if (value == 2) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.Brokenline_BeepAlert = "true";
            } else {
                mException.Brokenline_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Notify = "true";
            } else {
                mException.Brokenline_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Mail = "true";
            } else {
                mException.Brokenline_Mail = "false";
            }
        } else if (value == 3) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddFull_BeepAlert = "true";
            } else {
                mException.HddFull_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddFull_Notify = "true";
            } else {
                mException.HddFull_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddFull_Mail = "true";
            } else {
                mException.HddFull_Mail = "false";
            }
        }
    }

    /**
     * Clearing all handler callbacks and messages stops a pending timeout from firing after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        Intent intent = new Intent(mActivity,
                HVRChannelsActivity.class);
        intent.putExtra("channelSize", "" + channelSize);
        // With curChannel "1" this passes index 0; after the picker returns channel 3 it passes 2.
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The picker returns a one-based channel; zero or negative values, and the
                    // channel already selected, leave curChannel as it is.
                    int channel = (Integer) data.getExtras().get("channel");
                    if (channel > 0 && !curChannel.equals("" + channel)) {
                        curChannel = "" + channel;
                    }
                }
                break;
        }
    }
}
