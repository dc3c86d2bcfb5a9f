/*
 * Edits a device's SMTP email-alert settings. On start it registers a broadcast receiver, asks the
 * device for its current config through DevicesManage.cmd902, and blocks the screen with a dialog
 * until the reply arrives or 10 seconds pass. Replies come back as broadcasts carrying an
 * HTTP-style text. The receiver parses the XML body into the shared EMAIL object mEmail and fills
 * the form. Saving, from the Apply button or the host activity's save icon, copies and validates
 * the form into mEmail, serialises it to XML and sends a PUT; a later ResponseStatus broadcast
 * then closes the matching dialog. Each of the three dialogs is paired with a TIME_OUT message, so
 * a silent device never leaves the screen blocked.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.lingdian.common.tools.util.Tools;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.EMAIL;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on one device, picked from the global device list by the index passed to setPosition,
 * which must be set before initData runs.
 */
public class DeviceEmailFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Only inflates the layout, binds the views and wires the password watcher; the spinner and
     * button listeners are attached later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_email, container, false);
        spEmail = (Spinner) v.findViewById(R.id.frag_dev_email_set_sp);
        spEncrypt = (Spinner) v.findViewById(R.id.frag_dev_email_encript_sp);
        spImg = (Spinner) v.findViewById(R.id.frag_dev_email_pic_sp);
        spInterval = (Spinner) v.findViewById(R.id.frag_dev_email_interval_sp);
        etPort = (EditText) v.findViewById(R.id.frag_dev_email_port_tv);
        etServer = (EditText) v.findViewById(R.id.frag_dev_mail_server_tv);
        etSenderAdd = (EditText) v.findViewById(R.id.frag_dev_mail_sender_tv);
        etSenderPwd = (EditText) v.findViewById(R.id.frag_dev_mail_pwd_tv);
        etTopic = (EditText) v.findViewById(R.id.frag_dev_mail_topic_tv);
        etMessage = (EditText) v.findViewById(R.id.frag_dev_mail_message_tv);
        etReceiver1 = (EditText) v.findViewById(R.id.frag_dev_mail_address1);
        etReceiver2 = (EditText) v.findViewById(R.id.frag_dev_mail_address2);
        etReceiver3 = (EditText) v.findViewById(R.id.frag_dev_mail_address3);
        btnTest = (Button) v.findViewById(R.id.frag_dev_email_test);
        btnSave = (Button) v.findViewById(R.id.frag_dev_email_apply);
        layoutShow = (LinearLayout) v.findViewById(R.id.dev_set_email_control);
        // setData never fills the password field and getData never reads it, so this watcher is
        // the only path from the field into mEmail.senderPwd. Text typed before the GET reply
        // arrives is not stored, because mEmail is still null at that point.
        etSenderPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEmail != null) {
                    mEmail.senderPwd = s.toString().trim();
                }
            }
        });

        return v;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        // The receiver must be registered before the GET is sent, so the reply broadcast cannot
        // arrive before anyone is listening.
        regFilter();
        // position comes from setPosition and indexes FList; if it was never set it stays 0.
        dev = FList.getInstance().get(position);
        String cmd = GET_EMAIL;
        // The request line is passed both as the command and as its tag, as the test request also
        // does.
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, cmd);

        // 创建加载框
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        // 创建加载框
        if (saveDialog == null) {
            saveDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        // 创建加载框
        if (testDialog == null) {
            testDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }
        // The initial fetch blocks the UI. If the dialog is still showing after 10 s, TIME_OUT is
        // sent and the handler closes the screen.
        exitDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 1000 * 10);

        spEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the disabled entry (arrayEnable[1] is false), so the server,
                // sender and receiver block is hidden; position 0 shows it.
                if (position == 1) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        // getData fills this with validated receivers, and responseXmlString empties it after each
        // PUT body is built.
        listReceiver = new ArrayList<>();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_email_test:
                String cmdTest = TEST_EMAIL;
                DevicesManage.getInstance().cmd902(dev.getDid(), cmdTest, cmdTest);
                testDialog.show();
                // Removing the runnable before reposting keeps only one test timeout pending, so
                // repeated taps restart the 10 s window instead of stacking timeouts.
                handler.removeCallbacks(testTimeout);
                handler.postDelayed(testTimeout, 1000 * 10);
                break;
            case R.id.frag_dev_email_apply:
                // getData returns false when mEmail is still null (config not loaded) or an
                // address fails validation; in that case nothing is sent.
                if (getData()) {
                    // 加载中
                    String cmd = PUT_EMAIL + HTTP_KEY_SEGMENT + responseXmlString();
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_EMAIL);
                    saveDialog.show();
                    // Unlike the test timeout, each save posts a new runnable. An older one firing
                    // later only acts while saveDialog is showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 1000 * 10);
                }
                break;
        }

    }

    private Activity mActivity;
    private DeviceInfo dev;
    private Dialog exitDialog;
    private Dialog saveDialog;
    private Dialog testDialog;
    /**
     * Kept as a field so onClick can cancel this exact runnable by identity before posting it
     * again.
     */
    private final Runnable testTimeout = new Runnable() {
        @Override
        public void run() {
            if (testDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * The only what value the handler reacts to.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;
    private LinearLayout layoutShow;
    private EditText etPort, etServer, etSenderAdd, etSenderPwd, etTopic, etMessage, etReceiver1, etReceiver2, etReceiver3;
    private Button btnTest, btnSave;
    private Spinner spEmail, spEncrypt, spImg, spInterval;
    // spEncrypt 对应数组中的string值
    private String[] arrayEncrypt = {"off", "on", "TLS", "STARTTLS"};
    // spEmail spImg 对应数组中的 enable 值
    private boolean[] arrayEnable = {true, false};
    // spInterval 对应数组中的interval值
    private int[] arrayInterval = {1, 3, 5, 10};
    /**
     * Shared state: created by the GET reply, changed by getData and the password watcher, and
     * read by responseXmlString and the save-success branch.
     */
    private EMAIL mEmail;
    private List<String> listReceiver;
    /**
     * Request lines sent to the device. The *_XML constants below are substrings matched against
     * replies to tell which request a reply answers.
     */
    private static final String GET_EMAIL = "GET /Network/Email";
    private static final String PUT_EMAIL = "PUT /Network/Email";
    private static final String TEST_EMAIL = "PUT /System/SendTestEmail";
    private static final String GET_EMAIL_XML = "EMail";
    private static final String PUT_EMAIL_XML = "/Network/Email";
    private static final String TEST_EMAIL_XML = "/System/SendTestEmail";
    /**
     * Broadcast action used for every device HTTP reply, with the extras http, tag and deviceId.
     */
    private static final String DEV_GET_SET_CONFIG_HTTP = "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP";
    private static final String RESPONSESTATUS_XML = "ResponseStatus";
    private static final String HTTP_KEY_SEGMENT = "\r\n\r\n";
    /**
     * Word-character local part and domain joined by -, + or ., with at least one dot after the @.
     * getData also limits each address to 5..31 characters.
     */
    private static final String REG_MAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DEV_GET_SET_CONFIG_HTTP:
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");

                    String did = intent.getStringExtra("deviceId");
                    // Replies from other devices share the same action, so a reply with a missing
                    // or different deviceId is ignored.
                    if (did == null || !did.equals(dev.getDid()))
                        break;
                    // An invalid reply is treated as the device not supporting email config: the
                    // fetch dialog closes and the screen finishes.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        break;
                    }
                    String xmlTag = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    // If no XML root is found, the reply is dropped silently and any open dialog
                    // is left to its timeout.
                    if (xmlTag == null)
                        return;
                    // The root tag routes the reply: GET replies carry EMail, and both PUT replies
                    // carry ResponseStatus.
                    if (xmlTag.contains(GET_EMAIL_XML)) {
                        exitDialog.dismiss();
                        mEmail = XmlUtils.parseEmail(HttpUtils.getResponseXML(http));
                        if (mEmail != null)
                            setData(mEmail);
                    } else if (xmlTag.contains(RESPONSESTATUS_XML)) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                        // requestURL echoes the path being answered, so save and test replies each
                        // close their own dialog.
                        if (responsestatus.requestURL.contains(PUT_EMAIL_XML)) {
                            saveDialog.dismiss();
                            // Status code "0" means success; any other value shows an error toast
                            // and keeps the form open so the user can retry.
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent resultIntent = new Intent();
                                // Returns the enable flag that was just saved to the caller along
                                // with RESULT_OK, then finishes.
                                resultIntent.putExtra("email_enable", mEmail.enable);
                                mActivity.setResult(Activity.RESULT_OK, resultIntent);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (responsestatus.requestURL.contains(TEST_EMAIL_XML)) {
                            testDialog.dismiss();
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendersuc));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendererror));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    // Dialogs are checked in order, so only the first one showing is dismissed. A
                    // timed-out initial fetch also closes the screen because the form has no data,
                    // while save and test timeouts only unblock it.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else if (testDialog.isShowing()) {
                        testDialog.dismiss();
                    }
                    break;
            }


        }
    };

    /**
     * Registers on the activity rather than the fragment; onDestroy unregisters through
     * getActivity().
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DEV_GET_SET_CONFIG_HTTP);
        mActivity.registerReceiver(receiver, filter);
    }

    private int position;

    /**
     * Must be called before initData, which reads position to pick the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Builds the PUT body from mEmail and listReceiver, so it relies on a successful getData just
     * before it. The templates use positional %n$s slots, and String.format prints booleans as
     * true or false.
     */
    private String responseXmlString() {
        String emailXml = "<EMail Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<SMTPServer>%2$s</SMTPServer>\n" +
                "<SMTPPort>%3$s</SMTPPort>\n" +
                "<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n" +
                "<SenderEmailAddress>%4$s</SenderEmailAddress>\n";
        String senderPwdXml = "<SenderEmailPassword>%1$s</SenderEmailPassword>";
        String smtpXml = "<AttachedSnapshot>%1$s</AttachedSnapshot>\n" +
                "<RefreshIntervals>%2$s</RefreshIntervals>\n" +
                "<Topic>%3$s</Topic>\n" +
                "<Message>%4$s</Message>\n" +
                "<SMTPTLSConfig Version=\"1.0\">\n" +
                "<SMTPTLS>%5$s</SMTPTLS>\n" +
                "</SMTPTLSConfig>\n";
        // Always emits exactly three Receiver entries with IDs 1 to 3, filled from listReceiver in
        // order, with the rest blank. Because getData skips empty fields, gaps close up: if only
        // fields 2 and 3 are filled, those addresses are sent as IDs 1 and 2.
        String receiverXml = "";
        if (listReceiver.size() > 0) {
            if (listReceiver.size() == 1) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 2) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 3) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(2) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            }
        } else {
            receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>1</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>2</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>3</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "</ReceiverList>";
        }
        // The schedule is fixed: AllDay is true and all seven TimeBlock entries carry the same
        // constant string; this fragment also closes the EMail root element.
        String scheduleXml = "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>000000000000000000000000000000000000000000000000</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";
        // Cleared so the next getData starts from an empty list; the receivers are already in
        // receiverXml by this point.
        listReceiver.clear();
        // An empty password leaves the SenderEmailPassword element out, so no password is sent
        // unless the user typed one.
        if (mEmail.senderPwd.length() > 0) {
            senderPwdXml = String.format(senderPwdXml, XmlUtils.escapeXml(mEmail.senderPwd));
        } else {
            senderPwdXml = "";
        }
        // Topic, message and password go through XmlUtils.escapeXml. Server, port and sender
        // address are inserted as entered; the sender address has already passed REG_MAIL when it
        // is not empty.
        return String.format(emailXml, mEmail.enable, mEmail.smtpServer, mEmail.smtpPort, mEmail.senderAdd) +
                senderPwdXml +
                String.format(smtpXml, mEmail.img, mEmail.interval, XmlUtils.escapeXml(mEmail.topic), XmlUtils.escapeXml(mEmail.message), mEmail.smtpTLS) +
                receiverXml +
                scheduleXml;
    }

    /**
     * Fills the text fields and spinners from a parsed config. The password field is left as it
     * is.
     */
    public void setData(EMAIL obj) {
        etPort.setText(obj.smtpPort);
        etServer.setText(obj.smtpServer);
        etSenderAdd.setText(obj.senderAdd);
        etTopic.setText(obj.topic);
        etMessage.setText(obj.message);
        etReceiver1.setText(obj.receiver1);
        etReceiver2.setText(obj.receiver2);
        etReceiver3.setText(obj.receiver3);
        setSpData(obj);
    }

    /**
     * Copies the form into mEmail and validates the addresses. Spinner values, port, server, topic
     * and message are written before validation, so a failed call still leaves them updated.
     * Sender and receiver addresses are stored only after every check passes.
     */
    public boolean getData() {
        if (mEmail == null) {
            return false;
        }
        mEmail.enable = arrayEnable[spEmail.getSelectedItemPosition()];
        mEmail.smtpTLS = arrayEncrypt[spEncrypt.getSelectedItemPosition()];
        mEmail.img = arrayEnable[spImg.getSelectedItemPosition()];
        mEmail.interval = arrayInterval[spInterval.getSelectedItemPosition()] * 60;
        mEmail.smtpPort = etPort.getText().toString().trim();
        mEmail.smtpServer = etServer.getText().toString().trim();
        mEmail.topic = etTopic.getText().toString().trim();
        mEmail.message = etMessage.getText().toString().trim();
        String senderAdd = etSenderAdd.getText().toString().trim();
        String receiver1 = etReceiver1.getText().toString().trim();
        String receiver2 = etReceiver2.getText().toString().trim();
        String receiver3 = etReceiver3.getText().toString().trim();
        if (!(Tools.isEmpty(senderAdd)) && senderAdd.length() > 0) {
            if (!ValidateUtil.check(REG_MAIL, senderAdd)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return false;
            } else {
                if (senderAdd.length() > 31 || senderAdd.length() < 5) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                    return false;
                }
            }
        }
        if (!(Tools.isEmpty(receiver1)) && receiver1.length() > 0) {
            if (!ValidateUtil.check(REG_MAIL, receiver1)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                // Each failure clears listReceiver, so entries added earlier in this call do not
                // carry over into the next attempt.
                listReceiver.clear();
                return false;
            } else {
                if (receiver1.length() > 31 || receiver1.length() < 5) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                    listReceiver.clear();
                    return false;
                } else {
                    listReceiver.add(receiver1);
                }
            }
        }
        if (!(Tools.isEmpty(receiver2)) && receiver2.length() > 0) {
            if (!ValidateUtil.check(REG_MAIL, receiver2)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            } else {
                if (receiver2.length() > 31 || receiver2.length() < 5) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                    listReceiver.clear();
                    return false;
                } else {
                    listReceiver.add(receiver2);
                }
            }
        }
        if (!(Tools.isEmpty(receiver3)) && receiver3.length() > 0) {
            if (!ValidateUtil.check(REG_MAIL, receiver3)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            } else {
                if (receiver3.length() > 31 || receiver3.length() < 5) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                    listReceiver.clear();
                    return false;
                } else {
                    listReceiver.add(receiver3);
                }
            }
        }
        mEmail.senderAdd = senderAdd;
        mEmail.receiver1 = receiver1;
        mEmail.receiver2 = receiver2;
        mEmail.receiver3 = receiver3;
        return true;
    }

    /**
     * Maps config values back to spinner positions; any value it does not recognise selects
     * position 0.
     */
    public void setSpData(EMAIL obj) {
        if (obj.enable) {
            spEmail.setSelection(0);
        } else {
            spEmail.setSelection(1);
        }
        // SSL, TLS and STARTTLS map to positions 1, 2 and 3; any other string, including null,
        // selects 0.
        if ("SSL".equals(obj.smtpTLS)) {
            spEncrypt.setSelection(1);
        } else if ("TLS".equals(obj.smtpTLS)) {
            spEncrypt.setSelection(2);
        } else if ("STARTTLS".equals(obj.smtpTLS)) {
            spEncrypt.setSelection(3);
        } else {
            spEncrypt.setSelection(0);
        }
        if (obj.img) {
            spImg.setSelection(0);
        } else {
            spImg.setSelection(1);
        }
        // The interval arrives in seconds and is converted with integer division before an exact
        // match. For example, 600 -> 10 -> position 3, while 120 -> 2 matches nothing and selects
        // 1 minute.
        int min = obj.interval / 60;
        if (min == 3) {
            spInterval.setSelection(1);
        } else if (min == 5) {
            spInterval.setSelection(2);
        } else if (min == 10) {
            spInterval.setSelection(3);
        } else {
            spInterval.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending timeouts first, so none can show a toast or call finish() after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        if (testDialog != null) {
            testDialog.dismiss();
        }
        if (receiver != null) {
            // Balances the registration made in regFilter.
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Called by DeviceConfigActivity's save icon. It follows the same path as the Apply button:
     * validate, send the PUT, and block with saveDialog under a 10 s timeout.
     */
    @Override
    public void callback() {
        if (getData()) {
            // 加载中
            String cmd = PUT_EMAIL + HTTP_KEY_SEGMENT + responseXmlString();
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_EMAIL);
            saveDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (saveDialog.isShowing()) {
                        handler.sendEmptyMessage(TIME_OUT);
                    }
                }
            }, 1000 * 10);
        }
    }
}
