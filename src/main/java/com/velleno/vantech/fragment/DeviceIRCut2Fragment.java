/*
 * Loads a device's IR-cut filter and motion-sensitivity settings over a command channel, shows
 * them in spinners, seek bars and a text field, and writes user edits back to the device. initData
 * sends a capability query; the replies arrive as broadcasts, and each one triggers the next
 * query, from capabilities to IR-cut to motion. Once motion arrives, the wait dialog closes and
 * initViewsByData fills the widgets. Widget listeners write edits straight into the shared ircut
 * and move objects. Saving through callback sends the IR-cut XML, and only a successful status
 * reply for it sends the motion XML. Devices that answer through the legacy setting broadcast get
 * a reduced layout and are saved through setIRcutSetting instead.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.model.xmlconfig.MOVE;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

/**
 * The host activity's save button reaches this fragment through OnSaveIVClickListener.callback().
 * Clicks on the two time labels come back through onClick.
 */
public class DeviceIRCut2Fragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener{
    /**
     * Each GET command string is also passed as the request tag when it is sent.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String GET_INTELLI = "GET /Pictures/1/Motion";
    /**
     * These are substrings searched for in a reply's XML info to tell which query the reply
     * answers. "IrCutFillter" is spelled the same as the root element that getIrcutXML writes.
     */
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_IRCUT_XML = "IrCutFillter";
    private static final String GET_INTELLI_XML = "Motion";

    /**
     * A PUT is sent as this request line, a blank line ("\r\n\r\n") and then the XML body.
     */
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String PUT_INTELLI = "PUT /Pictures/1/Motion";
    /**
     * These paths are matched against the requestURL of a ResponseStatus reply to tell which PUT
     * it acknowledges.
     */
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String PUT_IRCUT_XML = "/IrCutFilter";
    private static final String PUT_INTELLI_XML = "/Motion";

    /**
     * These are the Mode values for spIrMode positions 1 and 2. Position 0 instead takes its Mode
     * from the normal-mode spinner.
     */
    private static final String MODE_COLOR = "color";
    private static final String MODE_INTELLIGENT = "intelligent";

    /**
     * The values are in the same order as normalModeArray, so spNormalMode positions 0 to 4 map
     * onto them.
     */
    private static final String NORMAL_PASSIVE = "passivity";
    private static final String NORMAL_DAY = "day";
    private static final String NORMAL_NIGHT = "night";
    private static final String NORMAL_ACTIVE = "initiative";
    private static final String NORMAL_TIME = "time";

    /**
     * Compared against the "mode" and "result" extras of the legacy setting broadcasts.
     */
    private static final String OLD_IRCUT_MODE_UNSUPPORT = "unsupport";
    private static final String RESULT_OK = "ok";

    /**
     * spReverse position 0 stores REVERSE_OPEN, and any other position stores REVERSE_CLOSE.
     */
    private static final String REVERSE_OPEN = "reverse";
    private static final String REVERSE_CLOSE = "positive";

    private static final int SET_IRCUT_PREPARE = 1;

    private static final int NORMAL_SWITCH_MAX = 12;

    private TextView tvStartTime, tvEndTime;
    private LinearLayout layoutNormal, layoutIntelli, layoutReverse, layoutNormalTime, layoutSB;
    /**
     * The hour and minute values used to pre-fill the time pickers. getTime and splidTime set them
     * from loaded data.
     */
    private int startH, startM, endH, endM;
    /**
     * Stored as unpadded "H:M" text, for example "7:5". getPutData pads it to "07:05:00" before
     * sending.
     */
    private String startTime = "00:00";
    private String endTime = "00:00";
    private Spinner spIrMode, spNormalMode, spIntelliSharp, spReverse, spOldNormalMode;
    private TextView tvNormalSharp, tvNormalSwitch;
    private SeekBar sbNormalSharp, sbNormalSwitch;
    private EditText etIntelliDelay;

    private Dialog exitDialog;
    /**
     * Each object stays null until its reply is parsed. move is assigned last in the load chain,
     * so a non-null move means loading has finished.
     */
    private CAP_ALARM cap;
    private IRCUT ircut;
    private MOVE move;

    private DeviceInfo dev;
    private Activity activity;
    /**
     * The index into FList of the device being edited. It must be set through setPosition before
     * initData runs.
     */
    private int position;
    private String curPutTag = "";
    /**
     * The order of each array must match the item order of its spinner, because listeners index
     * the arrays by the selected position.
     */
    private String[] normalModeArray = {"passivity", "day", "night", "initiative", "time"};
    private String[] intelliModeArray = {"lowest", "low", "middle", "high", "highest"};
    private String[] oldModeArray;
    /**
     * Stays empty until the legacy spinner reports a selection. callback uses a non-empty value to
     * choose the legacy save path when ircut was never loaded.
     */
    private String curOldMode = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the view and caches its widgets only. Listeners and data are attached later in
        // initData.
        View v = inflater.inflate(R.layout.fragment_dev_ircut_new, container, false);
        layoutNormal = (LinearLayout) v.findViewById(R.id.ircut_normal_layout);
        layoutIntelli = (LinearLayout) v.findViewById(R.id.ircut_intelli_layout);
        layoutNormalTime = (LinearLayout) v.findViewById(R.id.frag_dev_ircut_time);
        layoutSB = (LinearLayout) v.findViewById(R.id.ircut_normal_sb_layout);
        layoutReverse = (LinearLayout) v.findViewById(R.id.ircut_reverse_layout);

        spIrMode = (Spinner) v.findViewById(R.id.ircut_night_mode);
        spNormalMode = (Spinner) v.findViewById(R.id.ircut_normal_mode);
        spIntelliSharp = (Spinner) v.findViewById(R.id.ircut_intelli_sharp);
        spReverse = (Spinner)v.findViewById(R.id.ircut_reverse);
        spOldNormalMode = (Spinner)v.findViewById(R.id.ircut_normal_old_mode);


        sbNormalSharp = (SeekBar) v.findViewById(R.id.ircut_normal_sharp_sb);
        sbNormalSwitch = (SeekBar) v.findViewById(R.id.ircut_normal_switch_sb);
        etIntelliDelay = (EditText) v.findViewById(R.id.ircut_intelli_et);
        tvNormalSharp = (TextView) v.findViewById(R.id.ircut_normal_sharp_tv);
        tvNormalSwitch = (TextView) v.findViewById(R.id.ircut_normal_switch_tv);

        tvStartTime = (TextView) v.findViewById(R.id.frag_dev_ircut_time_start);
        tvEndTime = (TextView) v.findViewById(R.id.frag_dev_ircut_time_end);
        return v;
    }

    @Override
    protected void initData() {
        activity = mActivity;
        // dev is resolved and the receiver registered before the first command is sent, so the
        // capability reply cannot arrive unheard.
        dev = FList.getInstance().get(position);
        regFilter();
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);

        spIrMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the normal-mode panel, position 1 (colour) hides both panels,
                // and position 2 shows the intelligent panel.
                if (position == 0){
                    curPutTag = PUT_IRCUT;
                    layoutNormal.setVisibility(View.VISIBLE);
                    layoutIntelli.setVisibility(View.GONE);
                }else if (position == 1){
                    if (ircut != null) {
                        // The colour mode is written at once, and getPutData writes Mode again
                        // from the spinner at save time.
                        ircut.Mode = MODE_COLOR;
                    }
                    layoutNormal.setVisibility(View.GONE);
                    layoutIntelli.setVisibility(View.GONE);
                }else if (position == 2){
                    curPutTag = PUT_INTELLI;
                    layoutNormal.setVisibility(View.GONE);
                    layoutIntelli.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 4 is "time", the only normal mode that uses the start/end range, so the
                // range row is shown only for it.
                if (position == 4) {
                    layoutNormalTime.setVisibility(View.VISIBLE);
                } else {
                    layoutNormalTime.setVisibility(View.GONE);
                }
                // move is set when the load ends: a selection before that (the first layout) must
                // not overwrite the values being loaded.
                if (ircut != null && move != null) {
                    ircut.Mode = normalModeArray[position];
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spReverse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ircut != null && move != null){
                    if (position == 0){
                        // spReverse holds only two states, so any position other than 0 counts as
                        // positive.
                        ircut.IrCutReverse = REVERSE_OPEN;
                    }else {
                        ircut.IrCutReverse = REVERSE_CLOSE;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spIntelliSharp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (move != null){
                    // For example, position 2 stores "middle". Before motion data has loaded there
                    // is nothing to update.
                    move.senstive = intelliModeArray[position];
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The order matches both the legacy spinner items and the mode strings that the legacy
        // get-reply maps to positions 0 to 3.
        oldModeArray = new String[]{"auto", "day", "night", "time"};
        spOldNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting curOldMode here makes callback's legacy branch usable. Position 3
                // ("time") also shows the range row with the current text.
                curOldMode = oldModeArray[position];
                if (3==position){
                    layoutNormalTime.setVisibility(View.VISIBLE);
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                }else{
                    layoutNormalTime.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Sensitivity is kept as a decimal string of the progress, from 0 to 100. For example,
        // progress 42 is stored as "42".
        sbNormalSharp.setMax(100);
        sbNormalSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalSharp.setText(progress+"");
                if (ircut != null) {
                    ircut.Sensitivity = progress + "";
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Switch time ranges from 3 to 3 + NORMAL_SWITCH_MAX
        sbNormalSwitch.setMax(NORMAL_SWITCH_MAX);
        sbNormalSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 5 is shown and stored as "8".
                tvNormalSwitch.setText((progress + 3) + "");
                if (ircut != null) {
                    ircut.SwitchTime = (progress + 3) + "";
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        // A single dialog is created and reused as the wait indicator for both loading and saving.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
        // The load chain gets 15 seconds. If the dialog is still showing when the runnable fires,
        // a timeout toast is posted.
        handler.postDelayed(runnable,15 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ircut_time_start:
                // Opens a 24-hour picker pre-filled with startH and startM. The chosen time is
                // stored unpadded, so 7:05 becomes "7:5".
                TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startTime = hourOfDay + ":" + minute;
                        tvStartTime.setText(startTime);
                    }
                }, startH, startM, true);
                timeDialog.show();
                break;
            case R.id.frag_dev_ircut_time_end:
                // Same as the start picker, but for the end of the range.
                TimePickerDialog timeDialog1 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTime = hourOfDay + ":" + minute;
                        tvEndTime.setText(endTime);
                    }
                }, endH, endM, true);
                timeDialog1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when the motion reply arrives, after cap, ircut and move have been parsed. It
     * copies their values into the widgets. The setSelection calls can fire the spinner listeners,
     * and those now write back because move is set.
     */
    private void initViewsByData(){
        if (cap == null){
            spIrMode.setEnabled(false);
        }else{
            // Any Mode other than colour or intelligent leaves spIrMode on its current position,
            // and the normal-mode mapping below handles it.
            if (MODE_COLOR.equals(ircut.Mode)){
                spIrMode.setSelection(1);
            }else if (MODE_INTELLIGENT.equals(ircut.Mode)){
                spIrMode.setSelection(2);
            }

            // Each senstive string selects the same index it has in intelliModeArray. An unknown
            // value leaves the spinner unchanged.
            if ("lowest".equals(move.senstive)){
                spIntelliSharp.setSelection(0);
            }else if("low".equals(move.senstive)){
                spIntelliSharp.setSelection(1);
            }else if ("middle".equals(move.senstive)){
                spIntelliSharp.setSelection(2);
            }else if ("high".equals(move.senstive)) {
                spIntelliSharp.setSelection(3);
            }
            else if ("highest".equals(move.senstive)) {
                spIntelliSharp.setSelection(4);
            }
        }

        // Sensitivity and SwitchTime must be decimal integer strings, or parseInt throws
        // NumberFormatException.
        sbNormalSharp.setProgress(Integer.parseInt(ircut.Sensitivity));
        // This undoes the +3 offset of the switch bar. For example, SwitchTime "8" becomes
        // progress 5.
        sbNormalSwitch.setProgress(Integer.parseInt(ircut.SwitchTime) - 3);
        if (NORMAL_PASSIVE.equals(ircut.Mode)){
            spNormalMode.setSelection(0);
        }else if (NORMAL_DAY.equals(ircut.Mode)){
            spNormalMode.setSelection(1);
        }else if (NORMAL_NIGHT.equals(ircut.Mode)){
            spNormalMode.setSelection(2);
        }else if (NORMAL_ACTIVE.equals(ircut.Mode)){
            spNormalMode.setSelection(3);
        }else if (NORMAL_TIME.equals(ircut.Mode)){
            spNormalMode.setSelection(4);
        }

        // Loaded times look like "06:30:00". getTime turns that into startH 6, startM 30 and
        // startTime "6:30".
        getTime(ircut.DayStartTime, ircut.DayEndTime);
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        if (REVERSE_OPEN.equals(ircut.IrCutReverse)){
            spReverse.setSelection(0);
        }else{
            spReverse.setSelection(1);
        }
        etIntelliDelay.setText(ircut.ColorLastTime+"");
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_IRCUT_SETTING");
        filter.addAction("com.welteren.gcd10000.RET_SET_IRCUT_SETTING");
        getActivity().registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // One action carries replies to the GET/PUT commands. The other two carry legacy
            // IR-cut get and set results.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    LogManager.logE("dev_",http);
                    // Replies without a device id are dropped, and replies for other devices fall
                    // through without any effect.
                    if (did == null) {
                        return;
                    }
                    if (did.equals(dev.getDid())) {
                        // A reply that fails the validity check ends the whole screen with an
                        // "unsupported" toast.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));

                        // Replies chain: capabilities -> IR-cut settings -> motion settings
                        if (xmlInfo != null) {
                            // The branches are tested in order and the first match wins. The next
                            // query is sent before the current reply is parsed.
                            if (xmlInfo.contains(GET_DEVCAP_XML)) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
                                cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
                            }else if (xmlInfo.contains(GET_IRCUT_XML)) {
                                ircut = XmlUtils.parseIRCUT(HttpUtils.getResponseXML(http));
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_INTELLI, GET_INTELLI);

                            }else if (xmlInfo.contains(GET_INTELLI_XML)) {
                                // The motion reply is the last link of the load chain, so the
                                // dialog closes and the widgets are filled.
                                exitDialog.dismiss();
                                move = XmlUtils.parseMove(HttpUtils.getResponseXML(http));
                                initViewsByData();
                            }
                            else if (xmlInfo.contains("ResponseStatus")) {
                                // Status replies acknowledge the PUTs sent by callback. Status "0"
                                // means success.
                                RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                if (response.requestURL.contains(PUT_IRCUT_XML)) {
                                    // Only success on the IR-cut PUT sends the motion PUT. A
                                    // failure ends the save with an error toast, and the motion
                                    // settings are left unsent.
                                    if ("0".equals(response.statusCode)) {
                                        String cmd = PUT_INTELLI + "\r\n\r\n" + getMoveXML();
                                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_INTELLI);
                                    } else {
                                        exitDialog.dismiss();
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }else if (response.requestURL.contains(PUT_INTELLI_XML)) {
                                    // The motion PUT is the last step of a save, so its status
                                    // decides the final toast.
                                    exitDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }
                                else if (response.requestURL.contains(PUT_DEVCAP_XML)) {
                                    // Acknowledging a capability PUT re-reads the IR-cut settings.
                                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
                                }
                            }
                        }
                    }break;
                case "com.welteren.gcd10000.RET_GET_IRCUT_SETTING":
                    String result = intent.getStringExtra("result");
                    String mode = intent.getStringExtra("mode");
                    // The dialog closes whatever the result, because this reply ends the legacy
                    // load.
                    exitDialog.dismiss();
                    if (RESULT_OK.equals(result)) {
                        // The "unsupport" mode only shows a toast and leaves the full layout in
                        // place.
                        if (OLD_IRCUT_MODE_UNSUPPORT.equals(mode)){
                            ToastUtil.showToast(activity, getString(R.string.mirror_toast_unsupport));
                        }else{
                            // Switches to the reduced legacy layout, with the old-mode spinner
                            // replacing the normal one and the seek bars and reverse row hidden.
                            spIrMode.setEnabled(false);
                            spNormalMode.setVisibility(View.GONE);
                            spOldNormalMode.setVisibility(View.VISIBLE);
                            layoutSB.setVisibility(View.GONE);
                            layoutReverse.setVisibility(View.GONE);
                            if ("auto".equals(mode)){
                                spOldNormalMode.setSelection(0);
                            }else if("day".equals(mode)){
                                spOldNormalMode.setSelection(1);
                            }else if("night".equals(mode)){
                                spOldNormalMode.setSelection(2);
                            }else if("time".equals(mode)){
                                spOldNormalMode.setSelection(3);
                                // Only time mode carries the range extras. splidTime seeds the
                                // picker defaults from them.
                                startTime = intent.getStringExtra("startTime");
                                endTime = intent.getStringExtra("endTime");
                                tvStartTime.setText(startTime);
                                tvEndTime.setText(endTime);
                                splidTime(startTime,endTime);
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity, getString(R.string.channel_request_timeout));
                    }break;
                case "com.welteren.gcd10000.RET_SET_IRCUT_SETTING":
                    // The legacy save ends here, and the result extra chooses the toast.
                    exitDialog.dismiss();
                    String result2 = intent.getStringExtra("result");
                    if (RESULT_OK.equals(result2)) {
                        ToastUtil.showToast(activity, getString(R.string.mirror_toast_success));
                    } else {
                        ToastUtil.showToast(activity, getString(R.string.modify_error));
                    }break;
                default:
                    break;
            }
        }
    };

    /**
     * The Handler is created on the fragment's thread, so the toast runs there. The toast appears
     * only if no reply has already closed the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    }
                    break;
            }
        }

    };

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before the fragment reaches initData, which reads the device at this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        // Pending timeouts are cancelled first so that no toast fires against a destroyed
        // fragment. The receiver is released last.
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
    private static final int TIME_OUT = 0;
    /**
     * The runnable checks the dialog before posting, and handleMessage checks it again when the
     * message is handled.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Expects "H:M" with optional further parts, as in "06:30:00". Any seconds are dropped, and
     * startTime/endTime are rewritten unpadded, for example "6:30". A string without a colon
     * throws ArrayIndexOutOfBoundsException.
     */
    private void getTime(String startSrc, String endSrc){
            String sh = startSrc.split(":")[0];
            String sm = startSrc.split(":")[1];
            String eh = endSrc.split(":")[0];
            String em = endSrc.split(":")[1];

            startH = Integer.parseInt(sh);
            startM = Integer.parseInt(sm);
            endH = Integer.parseInt(eh);
            endM = Integer.parseInt(em);
            startTime = startH + ":" + startM;
            endTime = endH + ":" + endM;
    }
    /**
     * If ircut has loaded, the new protocol is used. Otherwise the legacy call is used if an old
     * mode was picked. With neither, the save does nothing.
     */
    @Override
    public void callback() {
        if (ircut != null) {
            getPutData();
            String cmd = PUT_IRCUT + "\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_IRCUT);
            exitDialog.show();
            // The earlier timeout is removed before a fresh 10-second one is armed, so only one is
            // pending at a time.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10 * 1000);
        } else if (curOldMode.length() > 0) {
            DevicesManage.getInstance().setIRcutSetting(dev.getDid(),"0", curOldMode, startTime, endTime);
            exitDialog.show();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10 * 1000);
        }
    }
    /**
     * Copies the current widget state into ircut just before it is serialised.
     */
    private void getPutData(){
        if (spIrMode.getSelectedItemPosition() == 1){
            ircut.Mode = MODE_COLOR;
        }else if (spIrMode.getSelectedItemPosition() == 2){
            ircut.Mode = MODE_INTELLIGENT;
        }else{
            // Position 0 of spIrMode means normal mode, so Mode comes from the normal-mode
            // spinner.
            ircut.Mode = normalModeArray[spNormalMode.getSelectedItemPosition()];
        }

        ircut.ColorLastTime = etIntelliDelay.getText().toString();
        // An empty delay field defaults to "10".
        if (ircut.ColorLastTime == null || ircut.ColorLastTime.length() == 0){
            ircut.ColorLastTime = "10";
        }
        if (ircut.ColorLastTime != null && ircut.ColorLastTime.length() > 0){
            // Clamps the delay to 10–600, so "5" becomes "10" and "900" becomes "600". Text that
            // is not a number makes parseInt throw.
            if (Integer.parseInt(ircut.ColorLastTime) > 600){
                ircut.ColorLastTime = "600";
            }else if(Integer.parseInt(ircut.ColorLastTime) < 10){
                ircut.ColorLastTime = "10";
            }
        }

        // Pads the hour and minute to two digits and appends seconds, so "7:5" becomes "07:05:00"
        // and "18:30" becomes "18:30:00".
        ircut.DayStartTime = String.format("%02d", Integer.parseInt(startTime.split(":")[0]))+":"+ String.format("%02d", Integer.parseInt(startTime.split(":")[1]))+":00";
        ircut.DayEndTime = String.format("%02d", Integer.parseInt(endTime.split(":")[0]))+":"+String.format("%02d", Integer.parseInt(endTime.split(":")[1]))+":00";
    }
    private String getIrcutXML() {
        // The arguments are positional (%1$s to %7$s), so the argument order in String.format must
        // match the tag order.
        String strIrcut = "<IrCutFillter Version=\"1.0\">\n" +
                "<Mode>%1$s</Mode>\n" +
                "<DayStartTime>%2$s</DayStartTime>\n" +
                "<DayEndTime>%3$s</DayEndTime>\n" +
                "<Sensitivity>%4$s</Sensitivity>\n" +
                "<SwitchTime>%5$s</SwitchTime>\n" +
                "<IrCutReverse>%6$s</IrCutReverse>\n" +
                "<ColorLastTime>%7$s</ColorLastTime>\n" +
                "</IrCutFillter>";
        return String.format(strIrcut, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime, ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime);
    }

    private String getMoveXML() {
        // Only enable and senstive are sent back, and both come from the parsed move object as
        // edited.
        String strMove = "<Motion Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Senstive>%2$s</Senstive>\n" +
                "</Motion>";
        return String.format(strMove, move.enable, move.senstive);
    }

    /**
     * Unlike getTime, this changes only the picker defaults, not startTime/endTime. It does
     * nothing if either string is null or lacks a colon.
     */
    private void splidTime(String starttime, String endtime){
        if (starttime != null && endtime != null){
            String[] startArray = starttime.split(":");
            String[] endArray = endtime.split(":");
            if (startArray.length > 1 && endArray.length > 1){
                startH = Integer.parseInt(startArray[0]);
                startM = Integer.parseInt(startArray[1]);
                endH = Integer.parseInt(endArray[0]);
                endM = Integer.parseInt(endArray[1]);
            }
        }
    }

}
