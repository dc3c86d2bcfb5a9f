/*
 * Lists a device's cloud firmware versions and runs a firmware upgrade over a request and reply
 * channel. Requests go out through DevicesManage cmd902 with the device id, and replies come back
 * as broadcasts that one receiver sorts by the XML content of the reply. Tapping a version sends a
 * download-start request, and a success reply opens a three-step progress dialog and polls the
 * download status every 2 s. Download status "2" sends the start-upgrade request, whose success
 * polls the result until status "0" marks step three and closes the screen. A blocking loading
 * dialog and a delayed handler runnable give request timeouts, shared preferences keep a passport
 * between attempts, and onDestroy releases the receiver and timers.
 */
package com.velleno.vantech.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.vantech.R;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.vantech.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vantech.model.xmlconfig.UPDATE_STATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import com.velleno.vantech.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn;//左边按钮
    private ImageView mRightBtn;//右边按钮
    private TextView mTitle;//标题

    private LinearLayout layoutMore;//加载更多布局
    private ListView lv;
    private UpdateAdapter adapter;
    /**
     * Replaced in setContentView by the intent's serializable "list" extra; UpdateAdapter reads
     * this field live, so later updates must change it in place and then call
     * notifyDataSetChanged.
     */
    private List<UPDATE_FIRMWARE> listData = new ArrayList<>();
    private Map<Integer, Boolean> selectMap = new HashMap<>();
    /**
     * Firmware Name of the last tapped row; the right-button branch in onClick acts only when this
     * is non-empty.
     */
    private String curFirm = "";//选中的版本

    /**
     * Used as the cmd902 tag for the full-list request; its reply is recognised by
     * GET_LIST_ALL_XML appearing in the reply content.
     */
    private static final String GET_LIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";//请求云端对应云端设备的最新固件
    private static final String GET_LIST_ALL_XML = "FirmwareList";

    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";//请求云端对应云端设备的最新固件
    /**
     * A 10-character prefix of a random UUID, such as "3f2a9c1e-4" (eight hex digits, a hyphen and
     * one more digit); download start, status polling, upgrade start, result polling and terminate
     * all carry it to tie them to one upgrade.
     */
    private String curPassport = "";//当前选择版本/操作对应的passport
    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";//请求升级包下载
    /**
     * The *_XML forms drop the HTTP method because they are matched with contains against the
     * requestURL of a ResponseStatus reply.
     */
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";//请求执行升级
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private static final String PUT_CANCEL = "PUT /System/CloudUpgradeDownloadTerminate";//请求取消下载
    private static final String PUT_CANCEL_XML = "/System/CloudUpgradeDownloadTerminate";

    /**
     * Non-cancelable loading dialog; the timeout runnable only reports a timeout while this is
     * still showing, so dismissing it when a reply arrives disarms the timeout.
     */
    private Dialog defaultDialog;
    private Timer mTimer;
    private static final int TIME_OUT = 0;

    /**
     * Device id from the intent; replies whose deviceId extra differs are ignored by the receiver.
     */
    private String did = "";

    /**
     * Holds the three progress steps once showStepDialog runs; the upgrade, result and
     * download-status reply branches return early while it is empty, and updateList needs indices
     * 0 to 2 to exist.
     */
    private List<StepBean> lvList = new ArrayList<>();
    private ListView stepLv;
    private StepAdapter stepAdapter;
    private CustomDialog stepDialog;
    /**
     * Set to "one" when status polling starts and "two" once upgrade start is accepted; passed to
     * the background service so it knows the current step.
     */
    private String serviceStep = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update);
        listData = (ArrayList<UPDATE_FIRMWARE>) getIntent().getSerializableExtra("list");
        did = getIntent().getStringExtra("did");
        // The receiver is registered before any request can be sent so no reply is missed;
        // onDestroy unregisters it.
        regFilter();

        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }

        session = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);

        layoutMore = (LinearLayout) findViewById(R.id.dev_update_more);
        lv = (ListView) findViewById(R.id.acti_update_lv);
        adapter = new UpdateAdapter(this);
        lv.setAdapter(adapter);


    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutMore.setOnClickListener(this);

        mTitle.setText(getString(R.string.dev_cloud_upgrad));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_back:
                if (curFirm.length() > 0) {
                    // Unlike the list-row tap, this path always makes a fresh passport and does
                    // not touch the stored one.
                    curPassport = UUID.randomUUID().toString().substring(0, 10);
                    String putxml = PUT_DOWNSTART +
                            "\r\n\r\n" +
                            getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, putxml, PUT_DOWNSTART);
                    defaultDialog.show();
                    // Removing any pending runnable first keeps a single timeout armed, so an
                    // earlier request's timer cannot fire 10 s after it and dismiss this one's
                    // dialog early.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                }
                break;
            case R.id.dev_update_more:
                // Sent as a raw request line ending in HTTP/1.1; the tag GET_LIST_ALL is passed
                // alongside it.
                String getxml = "GET /System/CloudUpgradeFirmwareList?VersionType=all HTTP/1.1";
                DevicesManage.getInstance().cmd902(did, getxml, GET_LIST_ALL);
                defaultDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    // content is the XML info of the reply body; a null content drops the
                    // broadcast.
                    String content = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    // This local did shadows the field, hence the comparison against
                    // UpdateActivity.this.did.
                    String did = intent.getStringExtra("deviceId");
                    if (did != null && did.equals(UpdateActivity.this.did)) {
                        if (content != null) {
                            LogManager.e("dev_", http);
                            // The checks are ordered by substring: "FirmwareList", then
                            // "ResponseStatus", then "UpgradeStatus", then bare "Status". Both
                            // earlier status names contain "Status", so the download-status branch
                            // must stay last or it would capture their replies.
                            if (content.contains(GET_LIST_ALL_XML)) {
                                defaultDialog.dismiss();
                                XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                // Only an HTTP 200 reply updates the list; a 200 with no versions
                                // shows the no-data toast, and a loaded list hides the load-more
                                // row.
                                if (200 == HttpUtils.getResponseCode(http)) {
                                    List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares(HttpUtils.getResponseXML(http));
                                    if (list != null && list.size() > 0) {
                                        layoutMore.setVisibility(View.GONE);
                                        listData.clear();
                                        listData.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_no_data));
                                    }
                                }
                            } else if (content.contains("ResponseStatus")) {
                                // A ResponseStatus reply answers one of the PUT requests, and its
                                // requestURL decides which branch handles the statusCode.
                                RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                if (status.requestURL.contains(PUT_DOWNSTART_XML)) {
                                    defaultDialog.dismiss();
                                    // Status "0" opens the step dialog, which also starts the 2 s
                                    // download-status polling.
                                    if ("0".equals(status.statusCode)) {
                                        //升级包下载
                                        showStepDialog();
                                    } else if (status.statusCode.equals("18028")) {
                                        //空间不足
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_big));
                                        // Setting this flag makes the next list-row tap reuse the
                                        // passport stored under "update_big" instead of making a
                                        // new one.
                                        session.edit().putBoolean("update_big_false",true).commit();
                                    } else if (status.statusCode.equals("18013")) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_conflict));
                                        finish();
                                    } else {
                                        // Other codes starting with "180" are shown in a long
                                        // toast with the code formatted into the message; any
                                        // other code is dropped, with the loading dialog already
                                        // dismissed.
                                        if (status.statusCode.startsWith("180")) {
                                            Toast.makeText(UpdateActivity.this, String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else if (status.requestURL.contains(PUT_UPGRADE_XML)) {
                                    // Upgrade replies are ignored unless a step dialog is in
                                    // progress; a confirmed cancel clears lvList and so also stops
                                    // this branch.
                                    if (lvList.size() == 0) {
                                        return;
                                    }
                                    if ("0".equals(status.statusCode)) {
                                        //升级开始
                                        serviceStep = "two";
                                        // Marks step two active via updateList, which replaces
                                        // only the middle entry.
                                        StepBean bean = new StepBean("two", getString(R.string.dev_cloud_upgrade_set), true);
                                        updateList("two", bean);
                                        resultTimer = new Timer();
                                        // The upgrade result is first polled after 30 s, then
                                        // every 5 s, until an UpgradeStatus reply with status 0
                                        // arrives.
                                        resultTimer.schedule(new ResultTask(), 30 * 1000, 5 * 1000);
                                    } else if (status.statusCode.equals("18034")) {
                                        // Code 18034 closes the step dialog and the screen; any
                                        // other non-zero code from the upgrade request is not
                                        // handled here.
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_version_error));
                                        if (stepDialog != null) {
                                            stepDialog.dismiss();
                                        }
                                        finish();
                                    }
                                } else if (status.requestURL.contains(PUT_CANCEL_XML)) {
                                    // The cancel reply only closes the loading dialog; the step
                                    // dialog was already dismissed when the cancel was confirmed.
                                    if (defaultDialog != null) {
                                        defaultDialog.dismiss();
                                    }
                                    if ("0".equals(status.statusCode)) {
                                    }
                                } else if (status.statusCode.equals("18015")) {
                                    if (statusTimer != null) statusTimer.cancel(); // none when the firmware list request is refused
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_net_error));
                                    finish();
                                } else {
                                    if (status.statusCode.startsWith("180")) {
                                        Toast.makeText(UpdateActivity.this, String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode),
                                                Toast.LENGTH_LONG).show();
                                        if (statusTimer != null) statusTimer.cancel();
                                    }
                                }
                            } else if (content.contains(GET_RESULT_XML)) {
                                // Result replies are ignored unless an upgrade is in progress in
                                // the step dialog.
                                if (lvList.size() == 0) {
                                    return;
                                }
                                // Polling stops at the first result reply with status "0", which
                                // moves on to step three and closes the screen after 3 s.
                                UPDATE_RESULT result = XmlUtils.parseUpdateResult(HttpUtils.getResponseXML(http));
                                // A non-200 reply, a null parse or a status other than "0" leaves
                                // resultTimer polling every 5 s.
                                if (200 == HttpUtils.getResponseCode(http) && result != null) {
                                    if ("0".equals(result.Status)) {
                                        resultTimer.cancel();
                                        //升级设置成功
                                        StepBean bean = new StepBean("three", getString(R.string.dev_cloud_upgrad_suc), true);
                                        updateList("three", bean);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                stepDialog.dismiss();
                                                finish();
                                            }
                                        }, 3000);
                                    }
                                }
                            } else if (content.contains("Status")) {
                                if (lvList.size() == 0) {
                                    return;
                                }
                                // Download status values: "1" updates the percentage, "2" finishes
                                // the download, "3" fails it, and "0" or any other value is
                                // ignored.
                                if (200 == HttpUtils.getResponseCode(http)) {
                                    UPDATE_STATUS status = XmlUtils.parseUpdateStatus(HttpUtils.getResponseXML(http));
                                    if (status.Status.equals("1")) {
                                        //下载中
                                        float num = Integer.parseInt(status.SentSize) / (float) Integer.parseInt(status.TotalSize) * 100;
                                        num = (float) Math.round(num*10)/10;
                                        StepBean bean = new StepBean("one", getString(R.string.dev_cloud_downing) + " " + num + "%", true);
                                        updateList("one", bean);

                                    } else if (!status.Status.equals("0")) {

                                        if (status.Status.equals("2")) {
                                            //下载完毕
                                            StepBean bean = new StepBean("one", getString(R.string.dev_cloud_download), true);
                                            updateList("one", bean);
                                            // Polling stops before the upgrade request is sent, so
                                            // no further status replies drive this branch.
                                            statusTimer.cancel();
                                            isDownloaded = true; // the download can no longer be cancelled

                                            String startxml = PUT_UPGRADE +
                                                    "\r\n\r\n" +
                                                    getUpdateStartXml(curPassport);
                                            // The upgrade start is sent without the loading dialog
                                            // or a timeout; its reply is handled in the
                                            // PUT_UPGRADE_XML branch above.
                                            DevicesManage.getInstance().cmd902(did, startxml, PUT_UPGRADE);
                                        } else if (status.Status.equals("3")) {
                                            //下载失败
                                            ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_download_fail));
                                            // On failure polling stops and both the step dialog
                                            // and the screen close.
                                            statusTimer.cancel();
                                            if (stepDialog != null) {
                                                stepDialog.dismiss();
                                            }
                                            finish();
                                        }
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
     * Fills the positional placeholders: Name "fw_a.bin" and passport "3f2a9c1e-4" give an Action
     * element with FirmwareName fw_a.bin and Passport 3f2a9c1e-4.
     */
    private String getDownloadStartXml(String strFirm, String strPass) {
        String xml = "<Action>\n" +
                "<FirmwareName>%1$s</FirmwareName>\n" +
                "<Passport>%2$s</Passport>\n" +
                "</Action>\n";

        return String.format(xml, strFirm, strPass);
    }

    /**
     * Reads the curPassport field, so it terminates the download for the passport set at the last
     * download start.
     */
    private String getTerminateXml() {
        String xml = "<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n";

        return String.format(xml, curPassport);
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Cancelling both timers here stops polling requests from being sent for a device after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        if (resultTimer != null) {
            resultTimer.cancel();
        }
    }

    /**
     * 升级版本List适配器
     */
    class UpdateAdapter extends BaseAdapter {

        /**
         * Inflates each firmware row layout; the counts and items come straight from the outer
         * listData.
         */
        private LayoutInflater mInflater;

        public UpdateAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final UPDATE_FIRMWARE firmware = listData.get(position);

            // Standard ViewHolder recycling: a new row inflates and caches its views in the tag,
            // while a reused row takes them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_new, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_update_name);
                viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.item_update_desc);
                viewHolder.tvSize = (TextView) convertView.findViewById(R.id.item_update_size);
                viewHolder.tvDownload = (TextView) convertView.findViewById(R.id.item_update_start);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvName.setText(firmware.Version);
            // The eight leading spaces indent the English description text in the row.
            viewHolder.tvDesc.setText("        " + firmware.langEn);
            // Integer division truncates to whole MiB: TotalSize "52428800" gives 52428800 / 1024
            // / 1024 = 50, shown "50 Mb", and any size under 1048576 bytes shows "0 Mb".
            int size = Integer.parseInt(firmware.TotalSize) / 1024 / 1024;
            viewHolder.tvSize.setText(size + " Mb");

            // The listener is attached again on every bind, so a recycled row always acts on the
            // firmware at its current position.
            viewHolder.tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curFirm = firmware.Name;

                    //已发起过下载时沿用保存的passport，否则生成新的passport
                    if (!session.getBoolean("update_big_false",false)) {
                        // Runs only while "update_big_false" is false; the new passport is saved
                        // under "update_big" so a later tap can reuse it.
                        curPassport = UUID.randomUUID().toString().substring(0, 10);
                        session.edit().putString("update_big", curPassport).commit();
                        session.edit().putBoolean("update_big_false",false).commit();

                    } else {
                        curPassport = session.getString("update_big", "");
                    }

                    String putxml = PUT_DOWNSTART +
                            "\r\n\r\n" +
                            getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, putxml, PUT_DOWNSTART);

                    // After any tap the flag is true, so every later tap reuses the stored
                    // passport, since the only write of false happens before this line inside the
                    // first branch.
                    session.edit().putBoolean("update_big_false",true).commit();
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    // This path waits 15 s for the reply, while the other requests wait 10 s.
                    handler.postDelayed(runnable, 15000);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
            public TextView tvDesc;
            public TextView tvSize;
            public TextView tvDownload;

        }

    }


    /**
     * 升级进度对话框
     */
    private void showStepDialog() {
        // Step one starts active and steps two and three inactive; updateList later swaps
        // individual entries.
        lvList.add(new StepBean("one", getString(R.string.dev_cloud_downing), true));
        lvList.add(new StepBean("two", getString(R.string.dev_cloud_upgrade_set), false));
        lvList.add(new StepBean("three", getString(R.string.dev_cloud_upgrad_suc), false));

        // The dialog cannot be dismissed by back or an outside touch, so only its background and
        // cancel buttons leave it.
        stepDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_update);
        stepDialog.setCanceledOnTouchOutside(false);
        stepDialog.setCancelable(false);
        stepDialog.show();
        stepLv = (ListView) stepDialog.findViewById(R.id.dialog_update_lv);
        stepAdapter = new StepAdapter(this);
        stepLv.setAdapter(stepAdapter);

        // Hands the upgrade over to a background service with device id, passport and current
        // step, then stops both timers and closes the screen so polling does not run twice.
        stepDialog.findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.torbemex.ppcs.api.Update_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("did",did);
                intent.putExtra("passport",curPassport);
                intent.putExtra("step",serviceStep);
                startService(intent);

                stepDialog.dismiss();
                if (statusTimer != null) {
                    statusTimer.cancel();
                }
                if (resultTimer!=null) {
                    resultTimer.cancel();
                }
                finish();
            }
        });

        stepDialog.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After status "2" the download can no longer be terminated, so cancel only shows
                // a toast.
                if (isDownloaded) {
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_upgrade_set));
                } else {
                    new AlertDialog.Builder(UpdateActivity.this)
                            .setMessage(R.string.dev_update_cancel_alert)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String putxml = PUT_CANCEL +
                                            "\r\n\r\n" +
                                            getTerminateXml();
                                    DevicesManage.getInstance().cmd902(did, putxml, PUT_CANCEL);
                                    // Keeps the passport reusable for the next download attempt
                                    // from the list.
                                    session.edit().putBoolean("update_big_false",true).commit();
                                    stepDialog.dismiss();

                                    // Clearing lvList makes the receiver ignore any late status,
                                    // upgrade or result replies for this attempt.
                                    statusTimer.cancel();
                                    lvList.clear();

                                    // The loading dialog stays up until the terminate reply
                                    // dismisses it or the 10 s timeout fires.
                                    if (defaultDialog != null) {
                                        defaultDialog.show();
                                        handler.removeCallbacks(runnable);
                                        handler.postDelayed(runnable, 10 * 1000);
                                    }

                                }
                            })
                            .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });

        // The first status poll runs after 2 s and then every 2 s until status "2", "3", a cancel,
        // the background button or onDestroy stops it.
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
        serviceStep = "one";

    }

    /**
     * Builds the upgrade-start body with only the passport, as that identifies the downloaded
     * package.
     */
    private String getUpdateStartXml(String strPass) {
        String xml = "<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n";

        return String.format(xml, strPass);
    }

    /**
     * statusTimer is created in showStepDialog and resultTimer when upgrade start is accepted;
     * their tasks run on the Timer thread and only send requests, while replies are handled by the
     * receiver on the main thread.
     */
    Timer statusTimer;
    Timer resultTimer;

    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            // With passport "3f2a9c1e-4" this sends "GET
            // /System/CloudUpgradeDownloadStatus?Passport=3f2a9c1e-4 HTTP/1.1".
            String getxml = GET_DOWNSTATE + curPassport;
            DevicesManage.getInstance().cmd902(did, getxml + " HTTP/1.1", GET_DOWNSTATE);
        }
    }

    class ResultTask extends TimerTask {

        @Override
        public void run() {
            // Same form as the status poll but against the upgrade result URL; its reply content
            // contains GET_RESULT_XML.
            String getxml = GET_RESULT + curPassport;
            DevicesManage.getInstance().cmd902(did, getxml + " HTTP/1.1", GET_RESULT);
        }
    }

    private SharedPreferences session;
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML = "Status";

    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String GET_RESULT_XML = "UpgradeStatus";

    /**
     * Becomes true when download status "2" arrives and is read by the step dialog's cancel
     * button.
     */
    private boolean isDownloaded = false;

    /**
     * 刷新进度条
     */
    public void updateList(String step, StepBean bean) {
        // All three entries are read first, so lvList must hold at least three items; the list is
        // rebuilt replacing only the entry for the given step, and an unknown step leaves it
        // unchanged but still refreshes the adapter.
        StepBean bean1 = lvList.get(0);
        StepBean bean2 = lvList.get(1);
        StepBean bean3 = lvList.get(2);
        if ("one".equals(step)) {
            lvList.clear();
            lvList.add(bean);
            lvList.add(bean2);
            lvList.add(bean3);
        } else if ("two".equals(step)) {
            lvList.clear();
            lvList.add(bean1);
            lvList.add(bean);
            lvList.add(bean3);
        } else if ("three".equals(step)) {
            lvList.clear();
            lvList.add(bean1);
            lvList.add(bean2);
            lvList.add(bean);
        }

        stepAdapter.notifyDataSetChanged();
    }

    /**
     * One progress row: step is "one", "two" or "three", desc is the text shown and operate marks
     * the row as active.
     */
    class StepBean {
        public String step;
        public String desc;
        public boolean operate;

        public StepBean(String step,String desc,boolean operate) {
            this.step = step;
            this.desc = desc;
            this.operate = operate;
        }

    }

    /**
     * 升级进度步骤适配器
     */
    class StepAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public StepAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvList.size();
        }

        @Override
        public Object getItem(int position) {
            return lvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final StepBean bean = lvList.get(position);
            if (convertView == null) {
                viewHolder = new StepAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_step, null);
                viewHolder.ivCur = (ImageView) convertView.findViewById(R.id.item_update_step_iv);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_update_step_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StepAdapter.ViewHolder) convertView.getTag();
            }

            viewHolder.tvTitle.setText(bean.desc);
            // Active steps get primary-colour text and the selected circle drawable.
            if (bean.operate) {
                viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.ivCur.setBackgroundResource(R.drawable.lv_update_circle_sel);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView ivCur;
            public TextView tvTitle;

        }

    }


    /********************************************************************
     *Handler
     ********************************************************************/

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fires only through the runnable below, after a request's 10 s or 15 s wait
                // passes with the loading dialog still showing.
                case TIME_OUT:
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.channel_request_timeout));
                    if (defaultDialog.isShowing()) {
                        defaultDialog.dismiss();
                    }
                    break;
                // Returns the current passport to the caller with result code -1
                // (Activity.RESULT_OK) and closes the screen.
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("passport",curPassport);
                    setResult(-1, intent);
                    finish();
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A reply that already dismissed the loading dialog turns this into a no-op, so no
            // timeout toast follows a successful reply.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

}
