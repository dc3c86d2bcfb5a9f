/*
 * Loads and edits one device's IP settings, and for a wireless card lets the user move the camera
 * to another access point. initData asks DevicesManage for the card info, then the receiver chains
 * the replies. The card type sets mode and, for Wi-Fi, also requests the Wi-Fi info and the AP
 * list. The network config then picks the interface and sets channel, and an HTTP-style GET of
 * that interface's IPAddress fills mIp and the form. Saving copies the form back into mIp and
 * sends a PUT with an XML body on the same channel. Every request shares one non-cancelable
 * waiting dialog and a 10-second timeout runnable.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.adapter.WifiConfigAdapter;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.IPADDRESS;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.List;

/**
 * Implementing OnSaveIVClickListener lets the host activity's title-bar save icon call callback()
 * as the save button does.
 */
public class DeviceNetworkFragment extends BaseFragment implements View.OnClickListener,DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Index into FList used by initData to pick the device, so setPosition must run before
     * initData.
     */
    private int position;
    private DeviceInfo dev;
    private Activity mAcitivity;
    private EditText etIp;
    private EditText etMask;
    private EditText etGateway;
    private EditText etPriDNS;
    private EditText etSecDNS;
    private EditText etMac;
    private Spinner spIpType;
    private LinearLayout layoutManual;
    private Button btnSave;
    // Wi-Fi list, shown for a wireless card: the access points the camera sees, the one it uses marked
    private ListView lvWifi;
    private List<APListVO> aps;
    /**
     * mac comes from the card-info reply and is needed for every Wi-Fi get or set; ssid and
     * wifiPwd come from the Wi-Fi info reply and drive markWifi.
     */
    private String mac = "", ssid = "", wifiPwd = "";
    /**
     * Parsed IPAddress reply; it stays null until the GET answer arrives, and callback ignores
     * saves while it is null.
     */
    private IPADDRESS mIp;
    /**
     * Set by the card-info reply to TYPE_WIRE or TYPE_WIRELESS; the network-config handler reads
     * it to choose the interface.
     */
    private String mode = "";
    // interface id: 1 = wired, 2 = wireless
    private int channel = 0;
    /**
     * Waiting dialog shown for each request; a reply or the timeout dismisses it.
     */
    private Dialog exitDialog;
    private final static int TIME_OUT = 0x0;


    private static final String TYPE_WIRE =  "wire";
    private static final String TYPE_WIRELESS = "wireless";

    /**
     * Request lines are built by concatenation, for example GET_NETWORK_ID + 2 + GET_NETWORK_ID_IP
     * gives "GET /Network/Interfaces/2/IPAddress".
     */
    private static final String GET_NETWORK = "GET /Network/Interfaces";
    private static final String GET_NETWORK_ID = "GET /Network/Interfaces/";
    /**
     * Matched against the reply body to recognise the answer to the IPAddress GET.
     */
    private static final String GET_NETWORK_ID_IP_XML = "IPAddress";
    private static final String GET_NETWORK_ID_IP = "/IPAddress";

    private static final String PUT_NETWORK_ID = "PUT /Network/Interfaces/";
    private static final String PUT_NETWORK_ID_IP_XML = "/IPAddress";

    private static final String RESULT_OK = "ok";
    private static final String RESUME_OK = "ok";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_network,container,false);
        etIp = (EditText) v.findViewById(R.id.frag_dev_net_ip_et);
        etMask = (EditText) v.findViewById(R.id.frag_dev_net_mask_et);
        etGateway = (EditText) v.findViewById(R.id.frag_dev_net_gateway_et);
        etPriDNS = (EditText) v.findViewById(R.id.frag_dev_net_pridns_et);
        etSecDNS = (EditText) v.findViewById(R.id.frag_dev_net_secdns_et);
        etMac = (EditText) v.findViewById(R.id.frag_dev_net_mac_et);
        spIpType = (Spinner) v.findViewById(R.id.frag_dev_net_type_sp);
        layoutManual = (LinearLayout) v.findViewById(R.id.dev_manual_layout);

        btnSave = (Button) v.findViewById(R.id.frag_net_save);
        lvWifi = (ListView) v.findViewById(R.id.frag_dev_net_wifi_lv);
        // position indexes aps, whose adapter is set only after a non-null AP list arrives, so
        // clicks can only follow that reply.
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                joinWifi(aps.get(position).getSsid());
            }
        });

        btnSave.setOnClickListener(this);

        // Position 0 is DHCP (getDatas maps it to DHCP_Enable "true") and locks IP, mask and
        // gateway; position 1 is manual and unlocks them. The DNS fields stay editable either way.
        spIpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    etIp.setEnabled(false);
                    etMask.setEnabled(false);
                    etGateway.setEnabled(false);
                }else{
                    etIp.setEnabled(true);
                    etMask.setEnabled(true);
                    etGateway.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        dev = FList.getInstance().get(position);
        // The receiver is registered before the first request so its reply cannot be missed.
        regFilter();
        // Starts the reply chain; the card-info answer arrives as RET_GET_NETWORK_INFO.
        DevicesManage.getInstance().getNetcardInfo(dev.getDid());

        // The dialog is built once and reused by every later request.
        if(exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        exitDialog.show();
        // After 10 seconds dialogRun reports a timeout only if no reply has dismissed the dialog
        // yet.
        handler.postDelayed(dialogRun, 10000);
    }

    @Override
    public void onClick(View v) {
        // The save button writes the form, as the title bar's save icon does.
        switch (v.getId()){
            case R.id.frag_net_save:
                callback();
                break;
        }
    }

    private void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        // From Android 13, a runtime-registered receiver must declare whether it is exported; not
        // exported limits it to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAcitivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAcitivity.registerReceiver(receiver,filter);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action= intent.getAction();
            // result may be absent; RESULT_OK.equals(result) treats null as failure without
            // throwing.
            String result=intent.getStringExtra("result");
            switch (action){
                case "com.welteren.gcd10000.RET_GET_NETCFG":{
                    if(RESULT_OK.equals(result)){
                        List<NetworkVO> netInfos = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if(netInfos!=null){
                            // Every entry matching mode sends its own GET, and channel keeps the
                            // last match; if none matches, nothing is sent and the dialog waits
                            // for the timeout.
                            for(NetworkVO item:netInfos){
                                // The config is requested only once RET_GET_NETWORK_INFO has set
                                // mode, so the card type is known here.
                                if(TYPE_WIRELESS.equals(mode)){
                                    if(TYPE_WIRELESS.equals(item.getType())){
                                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NETWORK_ID + 2 + GET_NETWORK_ID_IP, GET_NETWORK_ID_IP);
                                        channel = 2;
                                    }
                                }else{
                                    if(TYPE_WIRE.equals(item.getType())){
                                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NETWORK_ID + 1 + GET_NETWORK_ID_IP, GET_NETWORK_ID_IP);
                                        channel = 1;
                                    }
                                }
                            }
                        }else{
                            // A missing interface list or a failed result closes the dialog and
                            // leaves the screen.
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mAcitivity.finish();
                        }
                    }else{
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                        mAcitivity.finish();
                    }
                }
                break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    // Only the value "wifi" selects wireless; any other card type is handled as
                    // wired.
                    if (intent.getStringExtra("netcardType").equals("wifi") ){
                        mode = TYPE_WIRELESS;
                        mac = intent.getStringExtra("mac");
                        // Wi-Fi info and the AP list are requested together, so their replies can
                        // come in either order; markWifi runs after each and returns early while
                        // aps is null.
                        DevicesManage.getInstance().getWifiInfo(dev.getDid(), mac);
                        DevicesManage.getInstance().getAPList(dev.getDid());
                    }else {
                        mode = TYPE_WIRE;
                    }
                    // Sent for both card types, after mode is set, so RET_GET_NETCFG can choose
                    // the interface.
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    break;
                case "com.welteren.gcd10000.RET_GET_AP_LIST":
                    aps = (List<APListVO>) intent.getSerializableExtra("apList");
                    // With no list, the Wi-Fi list stays hidden and nothing can be clicked.
                    if (aps == null) break;
                    lvWifi.setAdapter(new WifiConfigAdapter(mAcitivity, aps));
                    lvWifi.setVisibility(View.VISIBLE);
                    markWifi();
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    // A failed reply keeps the previous ssid and password, so the current mark
                    // stays.
                    if (!RESULT_OK.equals(result)) break;
                    ssid = intent.getStringExtra("ssid");
                    wifiPwd = intent.getStringExtra("password");
                    markWifi();
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    // Whether or not the join succeeded, Wi-Fi info is fetched again so markWifi
                    // shows the access point the camera really uses.
                    exitDialog.dismiss();
                    ToastUtil.showToast(mActivity, getString(RESULT_OK.equals(result) ? R.string.modify_success : R.string.modify_error));
                    DevicesManage.getInstance().getWifiInfo(dev.getDid(), mac);
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":{
                    String http=intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices are dropped; return rather than break exits the
                    // receiver at once.
                    if(did==null || !did.equals(dev.getDid())) return;
                    // An invalid HTTP reply means the device does not support this request, so the
                    // screen closes.
                    if (!HttpUtils.checkInvalid(http)){
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // The body type tells the two requests apart: an IPAddress body answers the
                    // GET, while a ResponseStatus body answers the PUT.
                    String str = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    if (str != null) {
                        if (str.contains(GET_NETWORK_ID_IP_XML)) {
                            exitDialog.dismiss();
                            // Any status other than 200 is shown as unsupported and closes the
                            // screen.
                            if (200 == HttpUtils.getResponseCode(http)) {
                                mIp = XmlUtils.parseIPAddress(HttpUtils.getResponseXML(http));
                                if (mIp != null) {
                                    initViews();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mAcitivity.finish();
                                }
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mAcitivity.finish();
                            }
                        } else if (str.contains("ResponseStatus")){
                            RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            // Only status replies whose request URL contains "/IPAddress" end the
                            // wait; statusCode "0" is success and any other value is an error.
                            if (response.requestURL.contains(GET_NETWORK_ID_IP)) {
                                exitDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }
                    }
                }
        }
    }
};

    private void initViews(){
        // Only "false" selects manual; otherwise the spinner keeps its default DHCP entry. Its
        // listener then sets which fields are editable.
        if("false".equals(mIp.DHCP_Enable))spIpType.setSelection(1);
        etIp.setText(mIp.ipAddress);
        etMask.setText(mIp.SubnetMask);
        etGateway.setText(mIp.Gateway);
        etPriDNS.setText(mIp.DNS_PrimaryDNS);
        etSecDNS.setText(mIp.DNS_SecondaryDNS);
        etMac.setText(mIp.MacAddress);
        // MAC is shown read-only, but getDatas still reads it back into mIp, so the PUT echoes the
        // value received.
        etMac.setEnabled(false);
    }


    /** Marks the access point the camera uses, and whether it holds its password. */
    private void markWifi(){
        if (aps == null) return;
        for (APListVO ap : aps) {
            // Exactly the APs whose name equals the camera's current ssid become selected.
            ap.setSelected(ap.getSsid().equals(ssid));
            // The saved-password flag is set only on a selected AP and only when a non-empty
            // password was reported.
            ap.setSavePassword(ap.isSelected() && wifiPwd != null && !wifiPwd.isEmpty());
        }
        ((WifiConfigAdapter) lvWifi.getAdapter()).notifyDataSetChanged();
    }

    /** Asks for the password and sends the camera to the picked access point. */
    private void joinWifi(final String apSsid){
        final EditText etPwd = new EditText(mAcitivity);
        etPwd.setHint(R.string.dev_net_wifi_pwd);
        new AlertDialog.Builder(mAcitivity).setTitle(apSsid).setView(etPwd)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the mac from the card-info reply; the answer arrives as
                        // RET_SET_WIFI_INFO.
                        DevicesManage.getInstance().setWifiInfo(dev.getDid(), mac, apSsid, "", etPwd.getText().toString());
                        // Clearing the pending timeout first stops an earlier 10-second timer from
                        // cutting this new wait short.
                        handler.removeCallbacks(dialogRun);
                        exitDialog.show();
                        handler.postDelayed(dialogRun, 10000);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void getDatas(){
        // Spinner position 1 maps to "false"; any other position maps to "true".
        if(spIpType.getSelectedItemPosition()==1)mIp.DHCP_Enable = "false"; else mIp.DHCP_Enable = "true";
        mIp.ipAddress = etIp.getText().toString().trim();
        mIp.SubnetMask = etMask.getText().toString().trim();
        mIp.Gateway = etGateway.getText().toString().trim();
        mIp.DNS_PrimaryDNS = etPriDNS.getText().toString().trim();
        mIp.DNS_SecondaryDNS = etSecDNS.getText().toString().trim();
        mIp.MacAddress = etMac.getText().toString().trim();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot fire after the fragment is gone.
        handler.removeCallbacks(dialogRun);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        // Balances the registration made in regFilter from initData.
        if(receiver!=null)getActivity().unregisterReceiver(receiver);

    }

    @Override
    public void callback() {

        // Before the GET reply mIp is null, so a save press sends nothing.
        if(mIp!=null){
            getDatas();
            // For channel 1 this gives "PUT /Network/Interfaces/1/IPAddress", a blank line, then
            // the XML body from responseXmlString.
            String cmd = PUT_NETWORK_ID + channel + PUT_NETWORK_ID_IP_XML + "\r\n\r\n" + responseXmlString();
            Log.e("put",cmd);
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_NETWORK_ID);
            handler.removeCallbacks(dialogRun);
            // The same dialog and timeout as the load wait until the ResponseStatus reply
            // dismisses the dialog.
            exitDialog.show();
            handler.postDelayed(dialogRun, 10000);
        }
    }

    private String responseXmlString(){
        // Each %n$s picks the nth argument of the format call below, so the eleven mIp fields must
        // stay in this order; a null field is written as the text "null".
        String xmlStr = "<IPAddress Version=\"1.0\">\n" +
                "<ipVersion>%1$s</ipVersion>\n" +
                "<ipAddress>%2$s</ipAddress>\n" +
                "<SubnetMask>%3$s</SubnetMask>\n" +
                "<Gateway>%4$s</Gateway>\n" +
                "<MacAddress>%5$s</MacAddress>\n" +
                "<IPAdaptive>%6$s</IPAdaptive>\n" +
                "<DHCP Version=\"1.0\">\n" +
                "<Enable>%7$s</Enable>\n" +
                "<Status>%8$s</Status>\n" +
                "</DHCP>\n" +
                "<DNS Version=\"1.0\">\n" +
                "<Enable>%9$s</Enable>\n" +
                "<PrimaryDNS>%10$s</PrimaryDNS>\n" +
                "<SecondaryDNS>%11$s</SecondaryDNS>\n" +
                "</DNS>\n" +
                "</IPAddress>";
        return String.format(xmlStr,
                mIp.ipVersion,
                mIp.ipAddress,
                mIp.SubnetMask,
                mIp.Gateway,
                mIp.MacAddress,
                mIp.IPAdaptive,
                mIp.DHCP_Enable,
                mIp.DHCP_Status,
                mIp.DNS_Enable,
                mIp.DNS_PrimaryDNS,
                mIp.DNS_SecondaryDNS);
    }

    /**
     * Created without a Looper, so it runs on the thread that built the fragment, normally the
     * main thread, where the toast and dismiss must run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };

    private Runnable dialogRun = new Runnable() {
        @Override
        public void run() {
            // A reply that already dismissed the dialog suppresses the timeout toast.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
}
