/*
 * Shows a device's disks as a table. On start it looks up the device by list position, sends a
 * disk query and shows a blocking dialog with a ten-second timeout. A broadcast receiver,
 * registered before the query is sent, takes the HTTP reply, parses it into DISK entries and
 * builds one table row per disk. Because the receiver dismisses the dialog, the timeout then does
 * nothing. The save callback opens a channel picker, and its result updates curChannel;
 * setPosition must be called before initData runs.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.DISK;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.math.BigDecimal;
import java.util.List;

public class DeviceDiskFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener {

    private TableLayout layoutContent;
    private Button btnApply;

    /**
     * Shorthands for the layout params used when each row is added to the table.
     */
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

    private DeviceInfo dev;
    private Activity mActivity;

    /**
     * Disks parsed from the latest GET_DISK reply; null until that reply arrives, and
     * initTableLayout reads it.
     */
    private List<DISK> mList;
    /**
     * GET_DISK is passed to cmd902 both as the request and as the third argument, and the receiver
     * only handles broadcasts whose tag extra equals it.
     */
    private static final String GET_DISK = "GET /Disk";
    private static final String PUT_DISK = "PUT /Disk";
    private Dialog exitDialog;
    private static final int TIME_OUT = 0;
    private Handler handler;
    private Runnable exitRunable;

    /**
     * Raw DiskStorageAttribute values as the code compares them; each maps to a localized label in
     * initTableLayout, and any other value leaves the attribute cell blank.
     */
    private static final String DISK_STATUS_IDLE = "idle";
    private static final String DISK_STATUS_WRITTING = "writting";
    private static final String DISK_STATUS_READING = "reading";
    private static final String DISK_STATUS_EXCE = "diskexception";
    private static final String DISK_STATUS_ERROR = "diskerror";
    private static final String DISK_STATUS_READONLY = "readonly";
    private static final String DISK_STATUS_READWRITE = "readwrite";


    public DeviceDiskFragment() {
        // Created with no explicit Looper, so it binds to the thread that constructs the fragment;
        // on TIME_OUT it shows a toast, closes the dialog and finishes the host activity.
        handler = new Handler() {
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

        exitRunable = new Runnable() {
            public void run() {
                // Runs ten seconds after initData; since the receiver dismisses the dialog when a
                // reply comes, this only acts if no reply arrived in that time.
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        };
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_disk, container, false);
        layoutContent = (TableLayout) v.findViewById(R.id.dev_disk_layout);
        return v;
    }

    /**
     * Index into FList, set by setPosition; it stays 0 if setPosition is never called.
     */
    private int position;

    @Override
    protected void initData() {
        // mActivity must be set before regFilter, which registers on it, and registering before
        // cmd902 means an early reply is not missed.
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
        channelSize = dev.getChannelSize();
        // Built once and reused if initData runs again; it is not cancelable, so only the reply or
        // the timeout closes it.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Same ten-second delay that exitRunable's check depends on.
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Appends one row per disk without clearing earlier rows, so a second reply adds rows below
     * the first set; columns are id, type, attribute, total, available and a sixth empty cell.
     */
    private void initTableLayout() {
        layoutContent.setStretchAllColumns(true);
        for (int row = 0; row < mList.size(); row++) {
            TableRow tableRow = new TableRow(mActivity);
            tableRow.setGravity(Gravity.CENTER);
            TextView tvId = new TextView(mActivity);
            TextView tvType = new TextView(mActivity);
            TextView tvAttr = new TextView(mActivity);
            TextView tvTotal = new TextView(mActivity);
            TextView tvLeft = new TextView(mActivity);
            TextView tvHandle = new TextView(mActivity);
            // 设置边框
            tvId.setBackgroundResource(R.drawable.disk_bg);
            tvType.setBackgroundResource(R.drawable.disk_bg);
            tvAttr.setBackgroundResource(R.drawable.disk_bg);
            tvTotal.setBackgroundResource(R.drawable.disk_bg);
            tvLeft.setBackgroundResource(R.drawable.disk_bg);
            tvHandle.setBackgroundResource(R.drawable.disk_bg);
            // 设置对齐方式
            tvId.setGravity(Gravity.CENTER);
            tvType.setGravity(Gravity.CENTER);
            tvAttr.setGravity(Gravity.CENTER);
            tvTotal.setGravity(Gravity.CENTER);
            tvLeft.setGravity(Gravity.CENTER);
            tvHandle.setGravity(Gravity.CENTER);

            // 设置边距
            tvId.setPadding(0, 10, 0, 10);
            tvType.setPadding(0, 10, 0, 10);
            tvAttr.setPadding(0, 10, 0, 10);
            tvTotal.setPadding(0, 10, 0, 10);
            tvLeft.setPadding(0, 10, 0, 10);
            tvHandle.setPadding(0, 10, 0, 10);
            // 赋值
            tvId.setText(mList.get(row).DiskID);
            tvType.setText(mList.get(row).DiskTypeName);
            String status = mList.get(row).DiskStorageAttribute;
            if (DISK_STATUS_IDLE.equals(status)) {
                tvAttr.setText(getString(R.string.channel_status_disabled));
            } else if (DISK_STATUS_WRITTING.equals(status)) {
                tvAttr.setText(getString(R.string.dev_config_disk_writing));
            } else if (DISK_STATUS_READING.equals(status)) {
                tvAttr.setText(getString(R.string.dev_config_disk_reading));
            } else if (DISK_STATUS_EXCE.equals(status)) {
                tvAttr.setText(getString(R.string.dev_config_disk_exception));
            } else if (DISK_STATUS_ERROR.equals(status)) {
                tvAttr.setText(getString(R.string.push_Device_Disk_Error));
            } else if (DISK_STATUS_READONLY.equals(status)) {
                tvAttr.setText(getString(R.string.sdcard_set_status_ro));
            } else if (DISK_STATUS_READWRITE.equals(status)) {
                tvAttr.setText(getString(R.string.sdcard_set_status_rw));
            }
            // Each capacity string is divided by 1024 and rounded half up to one decimal, e.g.
            // "1536" gives 1.5 and "1000" gives 0.9765625, shown as "1.0"; a non-numeric string
            // throws NumberFormatException.
            double d = Double.parseDouble(mList.get(row).TotalCapacity) / 1024.0f;
            d = new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            tvTotal.setText(d + "");
            d = Double.parseDouble(mList.get(row).AvailableCapacity) / 1024.0f;
            d = new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            tvLeft.setText(d + "");
            tvHandle.setText("");
            tableRow.addView(tvId);
            tableRow.addView(tvType);
            tableRow.addView(tvAttr);
            tableRow.addView(tvTotal);
            tableRow.addView(tvLeft);
            tableRow.addView(tvHandle);
            layoutContent.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
        }
    }

    /**
     * From Android 13 (TIRAMISU) a runtime receiver must state whether it is exported, and
     * RECEIVER_NOT_EXPORTED keeps it to this app's broadcasts; older versions use the plain call.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
    }

    /**
     * One-based channel number starting at "1"; callback turns it into a zero-based index for the
     * picker.
     */
    private String curChannel = "1";

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void setPosition(int posistion) {
        this.position = posistion;
    }

    /**
     * Pending timeout work is removed first so it cannot finish the activity or touch the dialog
     * after destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(exitRunable);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Dismissed for every broadcast with this action, whatever its tag, which also
                    // disarms the timeout.
                    exitDialog.dismiss();
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    if (GET_DISK.equals(tag)) {
                        // A null parse result skips table building and leaves the table empty.
                        mList = XmlUtils.parseDiskList(HttpUtils.getResponseXML(http));
                        if (mList != null) {
                            initTableLayout();
                        }
                        Log.e("dev_", http);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void callback() {
        // channelSize is sent as a string and index as an int, e.g. curChannel "3" gives index 2;
        // request code 1 is the one onActivityResult handles.
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", "" + channelSize);
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Reads the picker's result as an Integer under "channel", unboxed to int.
                    int channel = (Integer) bundle.get("channel");

                    // Zero, negative or unchanged channels return early and keep curChannel;
                    // otherwise, e.g., 4 replaces "1" with "4".
                    if (channel <= 0 || curChannel.equals("" + channel)) {
                        return;
                    }
                    curChannel = "" + channel;
                }
                break;

            default:
                break;
        }
    }

    private int channelSize = 0;
}
