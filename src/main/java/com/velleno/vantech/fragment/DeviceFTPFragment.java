/*
 * Lets the user view and edit a device's FTP upload settings. initData sends a GET request for the
 * device chosen by position and shows a blocking dialog, and the broadcast receiver matches
 * replies by device id, fills the form from the parsed FTP object and dismisses the matching
 * dialog. Saving, from the Apply button or the activity's save hook, copies the form into mFpt
 * through getData, builds XML with responseXmlString and sends a PUT, while Test sends a test
 * request. Each request arms a 10-second timeout that posts TIME_OUT to the handler if its dialog
 * is still showing. mFpt is the shared state: it stays null until the GET reply is parsed, and
 * saving does nothing before then.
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
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.FTP;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

public class DeviceFTPFragment extends BaseFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;
    /**
     * Request lines passed to cmd902; the *_XML constants below are substrings looked for in
     * replies to tell them apart.
     */
    private static final String GET_FTP = "GET /Network/FTP";
    private static final String PUT_FTP = "PUT /Network/FTP";
    private static final String TEST_FTP = "PUT /System/SendTestFTP";
    /**
     * GET replies are recognised by body content containing this text, PUT and test replies by the
     * requestURL of their ResponseStatus.
     */
    private static final String GET_FTP_XML = "FTP";
    private static final String PUT_FTP_XML = "/Network/FTP";
    private static final String TEST_FTP_XML = "/System/SendTestFTP";

    private Activity mActivity;
    private Spinner spFTP;
    private Spinner spMode;
    private Spinner spContent;
    private EditText etPort;
    private EditText etServer;
    private EditText etUsername;
    private EditText etPwd;
    private EditText etFile;
    private TextView etStatus;
    private Button btnTest;
    private Button btnSave;
    private Dialog exitDialog;
    private Dialog saveDialog;
    private Dialog testDialog;
    /**
     * Kept as a single instance, unlike the load and save timeouts, so onClick can cancel a
     * pending test timeout before arming a new one.
     */
    private final Runnable testTimeout = new Runnable() {
        @Override
        public void run() {
            if (testDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    private LinearLayout layoutShow;
    /**
     * Index into FList; it must be set through setPosition before initData reads it.
     */
    private int position;
    private DeviceInfo dev;
    /**
     * Null until the GET reply is parsed; getData, responseXmlString and the password watcher all
     * read or write this one object.
     */
    private FTP mFpt;
    private boolean arrayEnable[] = {true, false};


    /**
     * Only TIME_OUT is handled. The dialogs are checked in a fixed order and only the first one
     * showing is dismissed; a timeout on the initial load also finishes the activity, since the
     * form has no data to edit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else if (testDialog.isShowing()) {
                        testDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_ftp, container, false);
        spFTP = v.findViewById(R.id.frag_dev_ftp_set_sp);
        spMode = v.findViewById(R.id.frag_dev_ftp_model_sp);
        spContent = v.findViewById(R.id.frag_dev_ftp_content_sp);
        etPort = v.findViewById(R.id.frag_dev_ftp_port_et);
        etServer = v.findViewById(R.id.frag_dev_ftp_server_et);
        etUsername = v.findViewById(R.id.frag_dev_ftp_mane_et);
        etPwd = v.findViewById(R.id.frag_dev_ftp_pwd_et);
        etFile = v.findViewById(R.id.frag_dev_ftp_file_et);
        etStatus = (TextView) v.findViewById(R.id.frag_dev_ftp_status_tv);
        btnTest = v.findViewById(R.id.frag_dev_ftp_test);
        btnSave = v.findViewById(R.id.frag_dev_ftp_apply);
        layoutShow = v.findViewById(R.id.dev_set_ftp_control);


        // getData never reads etPwd, so this watcher is the only way a typed password reaches
        // mFpt, and typing is ignored until mFpt exists. setData never fills this field, so the
        // password stays empty unless typed and responseXmlString then leaves it out.
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFpt != null) {
                    mFpt.pwd = s.toString().trim();
                }
            }
        });
        return v;

    }

    @Override
    protected void initData() {
        mActivity = this.getActivity();
        regFilter();
        this.dev = FList.getInstance().get(position);
        String cmd = GET_FTP;
        // The command text is passed both as the command and as the tag argument.
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, cmd);
        // All three dialogs share one layout and are non-cancelable, so only a reply, a timeout or
        // onDestroy removes them; the null checks stop a repeated initData from creating
        // duplicates.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        if (saveDialog == null) {
            saveDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }

        if (testDialog == null) {
            testDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }

        exitDialog.show();
        // 10000 ms is 10 seconds; if the GET reply has already dismissed exitDialog, the check
        // makes this a no-op.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
        // Position 1 means disabled, matching getData and setSpData, so it hides the detail
        // fields; any other position shows them.
        spFTP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ftp_test:
                String cmdTest = TEST_FTP;
                DevicesManage.getInstance().cmd902(dev.getDid(), cmdTest, cmdTest);
                testDialog.show();
                // Removing first means repeated taps leave just one pending test timeout, measured
                // from the latest tap.
                handler.removeCallbacks(testTimeout);
                handler.postDelayed(testTimeout, 10000);
                break;
            case R.id.frag_dev_ftp_apply:
                // getData returns false while mFpt is null, so Apply does nothing before the
                // settings have loaded.
                if (getData()) {
                    // The request line, a blank line and the XML body, laid out like an HTTP
                    // message; the tag passed is the bare PUT_FTP.
                    String cmd = PUT_FTP + "\r\n\r\n" + responseXmlString();
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_FTP);
                    saveDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registered on the host activity so replies reach the receiver below; onDestroy unregisters
     * it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices are ignored, as are those without a device id.
                    if (did != null && did.equals(dev.getDid())) {
                        // A reply that fails checkInvalid ends the screen with an unsupported
                        // message instead of being parsed.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String devContent = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                        if (devContent != null) {
                            // The "FTP" test runs first, so any content containing that text is
                            // parsed as settings, and only content without it reaches the
                            // ResponseStatus branch.
                            if (devContent.contains(GET_FTP_XML)) {
                                exitDialog.dismiss();
                                mFpt = XmlUtils.parseFTP(HttpUtils.getResponseXML(http));
                                if (mFpt != null)
                                    setData(mFpt);
                            } else if (devContent.contains("ResponseStatus")) {

                                // A ResponseStatus reply is routed by requestURL: the FTP path
                                // dismisses saveDialog, the test path dismisses testDialog, and
                                // status code "0" counts as success in both.
                                RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                if (response.requestURL.contains(PUT_FTP_XML)) {
                                    saveDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity,
                                                getString(R.string.modify_success));
                                        Intent intent2 = new Intent();
                                        // On a successful save the caller receives the enable flag
                                        // that was just sent, and the screen closes.
                                        intent2.putExtra("ftp_enable", mFpt.enable);
                                        mActivity.setResult(Activity.RESULT_OK, intent2);
                                        mActivity.finish();
                                    } else {
                                        ToastUtil.showToast(mActivity,
                                                getString(R.string.modify_error));
                                    }
                                } else if (response.requestURL.contains(TEST_FTP_XML)) {
                                    testDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity,
                                                getString(R.string.dev_ftp_senderFTPsuc));
                                    } else {
                                        ToastUtil.showToast(mActivity,
                                                getString(R.string.dev_ftp_senderFTPerror));
                                    }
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

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Builds the PUT body from mFpt in three parts so the Password element can be left out.
     * Example: enable true, userName "cam", pwd "", server "srv", port "21" gives
     * <Enable>true</Enable>, <UserName>cam</UserName>, no Password element, then
     * <IPAddress>srv</IPAddress> and <Port>21</Port>. Only userName, pwd and file pass through
     * XmlUtils.escapeXml; server, port, mask, mode and status are inserted as they are.
     */
    private String responseXmlString() {
        String str1 =
                "<FTP Version=\"1.0\" xmlns=\"http://schema.example/ver10/XMLSchema\">\n" +
                        "    <Enable>%1$s</Enable>\n" +
                        "    <UserName>%2$s</UserName>\n";
        String str2 = "<Password>%1$s</Password>";
        String str3 =
                "    <IPAddress>%1$s</IPAddress>\n" +
                        "    <Port>%2$s</Port>\n" +
                        "    <TransferContentTypeMask>%3$s</TransferContentTypeMask>\n" +
                        "    <FTPMode>%4$s</FTPMode>\n" +
                        "    <StorageDirectory>%5$s</StorageDirectory>\n" +
                        "    <Status>%6$s</Status>\n" +
                        "</FTP>\n";
        // The password element is only sent when a password was entered
        if (mFpt.pwd.length() > 0) {
            str2 = String.format(str2, XmlUtils.escapeXml(mFpt.pwd));
        } else {
            str2 = "";
        }

        return String.format(str1, mFpt.enable, XmlUtils.escapeXml(mFpt.userName)) +
                str2 + String.format(str3, mFpt.server, mFpt.port, mFpt.contentMask, mFpt.mode, XmlUtils.escapeXml(mFpt.file), mFpt.status);
    }

    /**
     * Fills the text fields and spinners from a parsed reply; the password field is left
     * untouched.
     */
    public void setData(FTP obj) {
        etPort.setText(obj.port);
        etServer.setText(obj.server);
        etUsername.setText(obj.userName);
        etFile.setText(obj.file);
        // Only the exact text "not connect" shows the disconnected label; any other value, null
        // included, shows connected.
        if ("not connect".equals(obj.status)) {
            etStatus.setText(getString(R.string.tips_wifi_disconnect));
        } else {
            etStatus.setText(getString(R.string.tips_wifi_connected));
        }
        setSpData(obj);

    }

    /**
     * Copies the spinners and text fields into mFpt and returns true, or returns false without
     * changes when nothing has loaded yet. Text fields are trimmed, so " 21 " is saved as "21".
     */
    public boolean getData() {
        if (mFpt == null) {
            return false;
        }
        if (spFTP.getSelectedItemPosition() == 0) {
            this.mFpt.enable = true;
        } else {
            this.mFpt.enable = false;
        }

        // Positions 0, 1 and 2 map to masks "01", "10" and "11"; any other position keeps the mask
        // from the device.
        if (spContent.getSelectedItemPosition() == 0) {
            this.mFpt.contentMask = "01";
        } else if (spContent.getSelectedItemPosition() == 1) {
            this.mFpt.contentMask = "10";
        } else if (spContent.getSelectedItemPosition() == 2) {
            this.mFpt.contentMask = "11";
        }

        // Position 0 is Passive and any other position is Active, the reverse of setSpData.
        if (spMode.getSelectedItemPosition() == 0) {
            this.mFpt.mode = "Passive";
        } else {
            this.mFpt.mode = "Active";
        }
        this.mFpt.server = etServer.getText().toString().trim();
        this.mFpt.port = etPort.getText().toString().trim();
        this.mFpt.userName = etUsername.getText().toString().trim();
        this.mFpt.file = etFile.getText().toString().trim();

        return true;
    }

    /**
     * Reverses getData's mappings. A mode other than "Active" selects Passive, and a contentMask
     * other than the three known values leaves spContent where it was.
     */
    public void setSpData(FTP obj) {
        if (obj.enable) {
            spFTP.setSelection(0);
        } else {
            spFTP.setSelection(1);
        }

        if ("Active".equals(obj.mode)) {
            spMode.setSelection(1);
        } else {
            spMode.setSelection(0);
        }

        if ("01".equals(obj.contentMask)) {
            spContent.setSelection(0);
        } else if ("10".equals(obj.contentMask)) {
            spContent.setSelection(1);
        } else if ("11".equals(obj.contentMask)) {
            spContent.setSelection(2);
        }

    }

    /**
     * Pending timeouts are dropped first so none fires after the dialogs are dismissed and the
     * receiver is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Save hook called by DeviceConfigActivity; it runs the same steps as the Apply button,
     * including the 10-second save timeout.
     */
    @Override
    public void callback() {

        if (getData()) {
            String cmd = PUT_FTP + "\r\n\r\n" + responseXmlString();
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_FTP);
            saveDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (saveDialog.isShowing()) {
                        handler.sendEmptyMessage(TIME_OUT);
                    }
                }
            }, 10000);
        }
    }
}
