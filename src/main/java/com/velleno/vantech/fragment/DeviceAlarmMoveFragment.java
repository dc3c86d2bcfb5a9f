/*
 * Edits one camera channel's motion-alarm settings. These are an on/off switch, sensitivity, an
 * all-day or weekly hourly schedule, alarm actions (mail, snapshot, FTP, record, push) and a 16 by
 * 12 cell detection area drawn over live video. Loading is a chain driven by the broadcast
 * receiver: initData asks for the device capabilities, that reply asks for the channel's Motion
 * settings, that reply asks for its RegionsV2 grid, and that reply asks for the P2P list. Saving
 * sends PUT RegionsV2 and then, on a zero status, PUT Motion; a zero status on that finishes the
 * activity with the enable flag as its result. The schedule lives in the adapter's recordmap and
 * the area in dateSet, and both become MOVE and MOVE_REGIONSV2 strings only at save time, while
 * one progress dialog and a delayed runnable end the page if a reply is late.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.activity.SubDeviceActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.model.xmlconfig.MOVE;
import com.velleno.vantech.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.vantech.model.xmlconfig.P2PV2;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;
import com.velleno.vantech.view.CustomDialog;
import com.velleno.vantech.view.CustomNewRectView;
import com.velleno.vantech.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The save-icon listener's callback here opens the channel picker rather than saving. Saving is
 * done by the page's own save button through onClick.
 */
public class DeviceAlarmMoveFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private GridView gvRecord, gvWeek;
    private Spinner spMove, spSharp, spTime, spSharpNew;
    private LinearLayout layoutShow1, layoutShow2;
    private RelativeLayout layoutEmail, layoutSnap, layoutFtp, layoutRecord, layoutPush, layoutArea;
    private ImageView ivMail, ivSnap, ivFtp, ivRecord, ivPush;
    private Button btnSave;
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    /**
     * Labels for gvWeek. Index 0 is the select-all entry, and indexes 1 to 7 are Sun to Sat,
     * lining up with columns 1 to 7 of the 192-cell schedule grid.
     */
    private List<String> weekList = new ArrayList<>();
    /**
     * Maps day index 0 to 6 to the loaded MOVE's timeBlock_0 to timeBlock_6. It is refilled on
     * every Motion reply and then decoded into the grid by getString2Map.
     */
    private Map<Integer, String> getMap = new HashMap<>();
    /**
     * State of the select-all header. While it is false, the next tap marks every day cell active;
     * after that tap it turns true, and the next tap marks them all disabled.
     */
    private boolean all = false;
    /**
     * Boolean copy of mMove.push, which is held as the text "true" or "false". The push row
     * toggles this and then writes the text back.
     */
    private boolean isPush = false;

    private DeviceInfo dev;
    private CustomNewRectView rectView;
    private Dialog exitDialog;

    private List<CustomRectView.MyRect> listData = new ArrayList<>();

    /**
     * Read from the device once in initData. It is passed to the channel picker, hides the FTP row
     * when it is above 1, and sizes the mask string when the video is closed.
     */
    private int channelSize = 0;
    /**
     * One-based channel number as text. It is put into every Motion and RegionsV2 path and, minus
     * one, used as the video channel; it only changes through onActivityResult.
     */
    private String curChannel = "1";
    /**
     * Area cells marked active, as (column, row) pairs. It is filled from the RegionsV2 reply,
     * replaced when the area dialog is confirmed, cleared on a channel switch and written back by
     * set2String.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();

    /**
     * The *_XML constants are substrings the receiver looks for in a reply's XML info or in a
     * ResponseStatus request URL to route it. The request-line constants are also passed as
     * cmd902's third argument, while Motion and RegionsV2 paths are built from curChannel at each
     * call.
     */
    private static final String PUT_ALARM_XML = "/Motion";
    private static final String GET_ALARM_XML = "Motion";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String GET_UUID_XML = "P2PList";
    private static final String GET_UUID = "GET /Network/P2PV2";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    /**
     * Set only from a DeviceCap reply with code 200. Null selects the three-level spSharp spinner,
     * and non-null selects the five-level spSharpNew, in both setData and getDate.
     */
    private CAP_ALARM cap;

    /**
     * The channel's Motion settings. Toggles, getDate and map2String all write into it, and it is
     * serialised for the PUT. It stays null until the first Motion reply, so clicking the action
     * rows before then is not guarded.
     */
    private MOVE mMove;
    /**
     * Null until a RegionsV2 reply with code 200 arrives, and reset to null when one fails. While
     * it is null the area row does nothing and a save skips the regions PUT.
     */
    private MOVE_REGIONSV2 mRegions;
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";

    /**
     * Index into FList, used in initData to pick the device. The value -1 means the device was
     * handed over through setDev instead. If setPosition is never called, the int default 0
     * selects FList's first entry.
     */
    private int position;

    /**
     * Width and height of the coordinate space that region rectangles use on the device.
     * getListByData and getdataByList scale between these and the view's pixel size.
     */
    public static final float MOVE_WIDTH = 703;
    public static final float MOVE_HEIGHT = 575;

    /**
     * The only two values stored in recordmap. Cells whose key is absent are drawn and treated the
     * same as MOVE_DISABLE.
     */
    public static final String MOVE_DISABLE = "disable";
    public static final String MOVE_ACTIVE = "move";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row layout and the save button share this fragment as their click listener, so
        // their ids are all dispatched in onClick.
        View v = inflater.inflate(R.layout.fragment_alarm_move, container, false);
        gvRecord = (GridView) v.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) v.findViewById(R.id.frag_record_gv_week);
        spMove = (Spinner) v.findViewById(R.id.alarm_move_sp);
        spSharp = (Spinner) v.findViewById(R.id.alarm_move_sharp_sp);
        spTime = (Spinner) v.findViewById(R.id.alarm_move_time_sp);
        spSharpNew = (Spinner) v.findViewById(R.id.alarm_move_sharp_sp_cap);
        layoutShow1 = (LinearLayout) v.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = (LinearLayout) v.findViewById(R.id.frag_move_show2_layout);
        ivMail = (ImageView) v.findViewById(R.id.dev_alarm_move_email_iv);
        ivSnap = (ImageView) v.findViewById(R.id.dev_alarm_move_snap_iv);
        ivFtp = (ImageView) v.findViewById(R.id.dev_alarm_move_ftp_iv);
        ivPush = (ImageView) v.findViewById(R.id.dev_alarm_move_push_iv);
        ivRecord = (ImageView) v.findViewById(R.id.dev_alarm_move_record_iv);
        layoutEmail = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_email);
        layoutSnap = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_record);
        layoutPush = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_push);
        layoutArea = (RelativeLayout) v.findViewById(R.id.dev_alarm_move_area);
        btnSave = (Button) v.findViewById(R.id.dev_alarm_save);
        layoutEmail.setOnClickListener(this);
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        return v;
    }

    @Override
    protected void initData() {
        // weekList must be filled before textAdapter wraps it. The receiver is registered before
        // the first cmd902 call so the DeviceCap reply can be caught.
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);

        regFilter();

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The All header flips every day cell in all 24 rows between active and disabled.
                // It skips keys divisible by 8, which are the hour-label column.
                if (position == 0) {
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            if (all) {
                                adapter.recordmap.put(i, MOVE_DISABLE);
                            } else {
                                adapter.recordmap.put(i, MOVE_ACTIVE);
                            }
                        }
                    }
                    all = !all;
                } else {
                    // A day header k marks that day's column active in every hour: keys k, 8+k and
                    // so on up to 184+k. For example, Mon (k = 2) sets 2, 10, …, 186. It never
                    // clears cells.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // When position is -1, dev must already be set through setDev, or the next line has no
        // device to read.
        if (position != -1) {
            dev = FList.getInstance().get(position);
        }
        channelSize = dev.getChannelSize();

        // The FTP action row is offered only on single-channel devices.
        if (dev.getChannelSize() > 1) {
            layoutFtp.setVisibility(View.GONE);
        }
        /**
         * 判断是否为新设备
         */
        String cmd = GET_DEVCAP;
        // Starts the load chain. The DeviceCap reply is handled in the receiver, which then
        // requests Motion for curChannel.
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_DEVCAP);
        // Created once and made non-cancelable, so only a reply handler, onPause or the timeout
        // closes it. Later loads and saves reuse it.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the dialog is still showing 10 seconds later, exitRunable triggers TIME_OUT, which
        // finishes the activity.
        handler.postDelayed(exitRunable, 10000);

        spMove.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the disabled state, matching getDate, which sets enable only for
                // position 0. The action and schedule sections are hidden while motion detection
                // is off.
                if (position == 1) {
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                } else {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the scheduled mode, matching getDate's allday = false. Only then
                // are the hour grid and the day headers shown.
                if (position == 1) {
                    gvWeek.setVisibility(View.VISIBLE);
                    gvRecord.setVisibility(View.VISIBLE);
                } else {
                    gvWeek.setVisibility(View.GONE);
                    gvRecord.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void callback() {
        // The picker receives the channel count as text and the current channel as a 0-based
        // index. Request code 1 is the one onActivityResult handles.
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", "" + channelSize);
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // regFilter registers only this action, so every broadcast reaching here is a
            // configuration reply.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies are shared by all devices, so anything not carrying this page's
                    // device id is ignored.
                    if (did != null && did.equals(dev.getDid())) {
                        LogManager.e("dev_", http);

                        // An invalid reply finishes the page and is not routed any further.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String strCommand = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));

                        if (strCommand != null) {
                            // Routing is by substring, and the tests run in this order: DeviceCap,
                            // RegionsV2, Motion, P2P list, ResponseStatus. RegionsV2 must be
                            // tested before Motion because "MotionRegionListV2" also contains
                            // "Motion".
                            if (strCommand.contains(GET_DEVCAP_XML)) {
                                // Motion is requested whatever the response code. cap is parsed
                                // only on 200; otherwise it stays null and the page falls back to
                                // the three-level sensitivity spinner.
                                String cmd = "GET /Pictures/" + curChannel + "/Motion";
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
                                if (200 == HttpUtils.getResponseCode(http)) {
                                    cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
                                }
                            } else if (strCommand.contains(GET_REGIONSV2_XML)) {
                                // RegionsV2 is the last reply of the load chain that the user
                                // waits for, so the progress dialog ends here. The P2P request
                                // that follows runs without it.
                                exitDialog.dismiss();
                                // null when the request failed, so a save never writes another channel's grid
                                mRegions = 200 == HttpUtils.getResponseCode(http) ? XmlUtils.parseMoveRegionsV2(HttpUtils.getResponseXML(http)) : null;
                                // the camera's area, which a save keeps when the editor is not opened
                                if (mRegions != null) string2Set();

                                // Sent with an empty third argument. Its reply only decides
                                // whether the push row becomes visible.
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");

                            } else if (strCommand.contains(GET_ALARM_XML)) {
                                // A null parse result, for example from an unreadable reply, ends
                                // the page, because every later step reads mMove.
                                mMove = XmlUtils.parseMove(HttpUtils.getResponseXML(http));
                                if (mMove != null) {
                                    String cmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                                    // RegionsV2 is requested before the widgets are filled. Its
                                    // reply comes through the receiver later, after this branch
                                    // has finished.
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_REGIONSV2);

                                    setData(mMove);
                                    getMap.put(0, mMove.timeBlock_0);
                                    getMap.put(1, mMove.timeBlock_1);
                                    getMap.put(2, mMove.timeBlock_2);
                                    getMap.put(3, mMove.timeBlock_3);
                                    getMap.put(4, mMove.timeBlock_4);
                                    getMap.put(5, mMove.timeBlock_5);
                                    getMap.put(6, mMove.timeBlock_6);
                                    // Cleared first so that cells of a previously loaded channel
                                    // do not survive where the new strings are shorter or hold
                                    // other characters.
                                    adapter.recordmap.clear();
                                    Iterator iterator = getMap.entrySet().iterator();

                                    while (iterator.hasNext()) {
                                        Map.Entry<Integer, String> map = (Map.Entry<Integer, String>) iterator.next();
                                        getString2Map(map.getKey(), map.getValue());
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mActivity.finish();
                                }
                            } else if (strCommand.contains(GET_UUID_XML)) {
                                // When several entries carry id "1", the loop keeps the last one.
                                // The push row is made visible only if that entry's uuid contains
                                // "#"; nothing here hides it again.
                                if (200 == HttpUtils.getResponseCode(http)) {
                                    List<P2PV2> p2p = XmlUtils.parseP2p(HttpUtils.getResponseXML(http));
                                    P2PV2 data = null;
                                    for (int i = 0; i < p2p.size(); i++) {
                                        if ("1".equals(p2p.get(i).id)) {
                                            data = p2p.get(i);
                                        }
                                    }

                                    if (data != null && data.uuid != null && data.uuid.contains("#")) {
                                        layoutPush.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (strCommand.contains("ResponseStatus")) {
                                RESPONSESTATUS responseStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                // A reply to a DeviceCap PUT reloads the channel's Motion
                                // settings.
                                if (responseStatus.requestURL.contains(PUT_DEVCAP_XML)) {
                                    String cmd = "GET /Pictures/" + curChannel + "/Motion";
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
                                } else if (responseStatus.requestURL.contains(PUT_REGIONSV2_XML)) {
                                    // Status "0" means the area grid was stored, and only then is
                                    // the Motion PUT sent. Any other status ends the save there
                                    // with an error toast, leaving the dialog closed and the page
                                    // open.
                                    if ("0".equals(responseStatus.statusCode)) {
                                        String cmd = "PUT /Pictures/" + curChannel + "/Motion" + "\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
                                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);
                                    } else {
                                        exitDialog.dismiss();
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                } else if (responseStatus.requestURL.contains(PUT_ALARM_XML)) {
                                    // The final step of a save. On success the caller receives
                                    // move_enable as the result and the page closes; on failure
                                    // the page stays open for another try.
                                    exitDialog.dismiss();
                                    if ("0".equals(responseStatus.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));

                                        Intent in = new Intent();
                                        in.putExtra("move_enable", mMove.enable);
                                        mActivity.setResult(Activity.RESULT_OK, in);

                                        mActivity.finish();
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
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
     * Copies a loaded MOVE into the widgets. The old spinner maps middle to 1 and low to 2; the
     * new one maps low, middle, high and highest to 1 to 4. A value outside the active table
     * leaves that spinner's selection where it was.
     */
    public void setData(MOVE move) {
        if (!move.enable) {
            spMove.setSelection(1);
        } else {
            spMove.setSelection(0);
        }
        if (cap == null) {
            spSharp.setVisibility(View.VISIBLE);
            spSharpNew.setVisibility(View.GONE);
            if ("middle".equals(move.senstive)) {
                spSharp.setSelection(1);
            } else if ("low".equals(move.senstive)) {
                spSharp.setSelection(2);
            }
        } else {
            spSharp.setVisibility(View.GONE);
            spSharpNew.setVisibility(View.VISIBLE);
            if ("low".equals(move.senstive)) {
                spSharpNew.setSelection(1);
            } else if ("middle".equals(move.senstive)) {
                spSharpNew.setSelection(2);
            } else if ("high".equals(move.senstive)) {
                spSharpNew.setSelection(3);
            } else if ("highest".equals(move.senstive)) {
                spSharpNew.setSelection(4);
            }
        }
        // Only the scheduled case is applied. When allday is true, spTime keeps its current
        // selection.
        if (!move.allday) {
            spTime.setSelection(1);
        }

        // Each icon follows the loaded value, so reloading for another channel updates them all.
        if (move.mail) {
            ivMail.setVisibility(View.VISIBLE);
        } else {
            ivMail.setVisibility(View.GONE);
        }
        if (move.snapshot) {
            ivSnap.setVisibility(View.VISIBLE);
        } else {
            ivSnap.setVisibility(View.GONE);
        }
        if (move.ftp) {
            ivFtp.setVisibility(View.VISIBLE);
        } else {
            ivFtp.setVisibility(View.GONE);
        }
        if (move.record) {
            ivRecord.setVisibility(View.VISIBLE);
        } else {
            ivRecord.setVisibility(View.GONE);
        }
        // isPush must be set from the loaded value so that the first tap on the push row flips the
        // right state.
        isPush = "true".equals(move.push);
        if ("true".equals(move.push)) {
            ivPush.setVisibility(View.VISIBLE);
        } else {
            ivPush.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the dialog is no longer showing, a pending exitRunable finds it closed and does not
        // post TIME_OUT.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Pairs with regFilter, which registered through mActivity, the same activity that
            // getActivity returns here.
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * The order must stay All, Sun … Sat, because header position k selects grid column k and
     * column k holds timeBlock_(k-1).
     */
    private void initWeekList() {
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    /**
     * Schedule grid of 24 rows by 8 columns, with position = hour * 8 + column. Column 0 shows the
     * hour label and columns 1 to 7 are day cells, coloured from recordmap; a missing key is drawn
     * white, like MOVE_DISABLE.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Shared with the fragment, which fills it from the Motion reply and reads it in
         * map2String. Keys are grid positions 0 to 191.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            //默认均无录像
        }

        public int getCount() {
            // Fixed size of 24 hours times 8 columns, independent of recordmap's contents.
            return 192;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHoler;

            if (convertView == null) {
                viewHoler = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                viewHoler.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                viewHoler.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHolder) convertView.getTag();
            }
            // The hour is position / 8, padded to two digits below 10. For example, position 72
            // gives 9 and "09:00", and position 80 gives "10:00".
            if (position % 8 == 0) {
                //显示时间
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);
                int i = position / 8;
                if (i > 9) {
                    String str = i + ":00";
                    viewHoler.tvTime.setText(str);
                } else {
                    String str = "0" + i + ":00";
                    viewHoler.tvTime.setText(str);
                }
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks keys position+1 to position+8. The last of these is the next row's
                        // label column, or 192 after the last row; map2String skips it because it
                        // only collects keys with key % 8 from 1 to 7.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                final ViewHolder holder = viewHoler;
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);

                // Set to white first because convertView is recycled, and a reused view may still
                // carry another cell's colour.
                viewHoler.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    String str = recordmap.get(position);
                    if (MOVE_ACTIVE.equals(str)) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else {
                        viewHoler.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap repaints only this holder and writes recordmap without
                        // notifyDataSetChanged. A missing key counts as inactive, so the first tap
                        // on it makes the cell active.
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            holder.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    /**
     * One grid cell with its position and state, sortable by position, so that list2String can
     * walk a day's hours in order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            // Ascending by grid position. Within one day column this is ascending by hour, because
            // positions there differ by multiples of 8.
            return position < another.position ? -1 : (position > another.position ? 1 : 0);
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    /**
     * Decodes one day's timeBlock string into grid column day + 1, reading two characters per hour
     * and using only the first. For example, "1100" on day 0 gives key 1 active and key 9
     * disabled. Characters other than '0' and '1' leave the key absent, and a null string adds
     * nothing.
     */
    private void getString2Map(int day, String data) {
        int curDay = day + 1;
        if (data != null) {
            for (int i = 0; i < data.length() / 2; i++) {
                char cur = data.substring(i * 2, i * 2 + 1).charAt(0);
                if ('0' == cur) {
                    this.adapter.recordmap.put(i * 8 + curDay, MOVE_DISABLE);
                }

                if ('1' == cur) {
                    this.adapter.recordmap.put(i * 8 + curDay, MOVE_ACTIVE);
                }

            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the spinners back into mMove. For the new spinner, position 0 or any value not listed
     * becomes "lowest"; for the old one, any position other than 1 or 2 becomes "high".
     */
    public void getDate() {
        if (spMove.getSelectedItemPosition() == 0) {
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }

        if (cap == null) {
            if (spSharp.getSelectedItemPosition() == 1) {
                mMove.senstive = "middle";
            } else if (spSharp.getSelectedItemPosition() == 2) {
                mMove.senstive = "low";
            } else {
                mMove.senstive = "high";
            }
        } else {
            if (spSharpNew.getSelectedItemPosition() == 1) {
                mMove.senstive = "low";
            } else if (spSharpNew.getSelectedItemPosition() == 2) {
                mMove.senstive = "middle";
            } else if (spSharpNew.getSelectedItemPosition() == 3) {
                mMove.senstive = "high";
            } else if (spSharpNew.getSelectedItemPosition() == 4) {
                mMove.senstive = "highest";
            } else {
                mMove.senstive = "lowest";

            }
        }

        if (spTime.getSelectedItemPosition() == 1) {
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }
    }

    /**
     * Rebuilds timeBlock_0 to timeBlock_6 from recordmap. Entries are grouped by column (key % 8
     * from 1 to 7, so labels are skipped), each group is sorted by position, and each group is
     * encoded by list2String.
     */
    public String map2String() {
        List<RecordInfo> list1 = new ArrayList<>();
        List<RecordInfo> list2 = new ArrayList<>();
        List<RecordInfo> list3 = new ArrayList<>();
        List<RecordInfo> list4 = new ArrayList<>();
        List<RecordInfo> list5 = new ArrayList<>();
        List<RecordInfo> list6 = new ArrayList<>();
        List<RecordInfo> list7 = new ArrayList<>();
        Iterator iterator = adapter.recordmap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> map = (Map.Entry<Integer, String>) iterator.next();
            int key = map.getKey();
            if (key % 8 == 1) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list1.add(data);
            } else if (key % 8 == 2) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list2.add(data);
            } else if (key % 8 == 3) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list3.add(data);
            } else if (key % 8 == 4) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list4.add(data);
            } else if (key % 8 == 5) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list5.add(data);
            } else if (key % 8 == 6) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list6.add(data);
            } else if (key % 8 == 7) {
                RecordInfo data = new RecordInfo();
                data.position = key;
                data.type = map.getValue();
                list7.add(data);
            }
        }
        Collections.sort(list1);
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);
        Collections.sort(list5);
        Collections.sort(list6);
        Collections.sort(list7);

        mMove.timeBlock_0 = list2String(list1);
        mMove.timeBlock_1 = list2String(list2);
        mMove.timeBlock_2 = list2String(list3);
        mMove.timeBlock_3 = list2String(list4);
        mMove.timeBlock_4 = list2String(list5);
        mMove.timeBlock_5 = list2String(list6);
        mMove.timeBlock_6 = list2String(list7);

        // The results are written into mMove; the save path ignores the return value.
        return null;
    }

    /**
     * Writes two characters per hour, "11" for active and "00" otherwise, with "00" for hours that
     * have no entry before a known one. For example, entries at 1 (active) and 17 (disabled) give
     * "11" + "00" + "00" = "110000". Hours after the last entry are not written.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer sb = new StringBuffer();
        int hour = 0;
        for (int i = 0; i < list.size(); i++) {
            for (; hour < list.get(i).position / 8; hour++) {
                sb.append("00");
            }
            if (MOVE_ACTIVE.equals(list.get(i).type)) {
                sb.append("11");
            } else {
                sb.append("00");
            }
            hour++;
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_alarm_save:
                // Both calls write into mMove, so they must run before PutXMLString serialises it,
                // here or later in the receiver after the regions PUT succeeds.
                getDate();
                map2String();
                if (mRegions == null) {
                    // The regions request failed: there is no grid to write, so only Motion is saved.
                    String cmd = "PUT /Pictures/" + curChannel + "/Motion" + "\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);
                } else {
                    // Rebuilds the RegionX strings from dateSet. Without opening the editor, that
                    // is the grid loaded from the camera.
                    set2String();
                    String cmdRegions = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2" + "\r\n\r\n" + PutXMLString.getMove_RegionsXml(mRegions);
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmdRegions, PUT_REGIONSV2);
                }
                // The save gets a longer 15-second window because it may take two round trips. Any
                // earlier timeout is removed first so it cannot close the page mid-save.
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 15000);
                break;
            case R.id.dev_alarm_move_email:
                // Each action row only flips its flag in mMove and its tick icon; nothing is sent
                // until save.
                mMove.mail = mMove.mail ? false : true;
                if (mMove.mail) {
                    ivMail.setVisibility(View.VISIBLE);
                } else {
                    ivMail.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_snap:
                mMove.snapshot = mMove.snapshot ? false : true;
                if (mMove.snapshot) {
                    ivSnap.setVisibility(View.VISIBLE);
                } else {
                    ivSnap.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_ftp:
                mMove.ftp = mMove.ftp ? false : true;
                if (mMove.ftp) {
                    ivFtp.setVisibility(View.VISIBLE);
                } else {
                    ivFtp.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_record:
                mMove.record = mMove.record ? false : true;
                if (mMove.record) {
                    ivRecord.setVisibility(View.VISIBLE);
                } else {
                    ivRecord.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_push:
                // Turning push on also opens SubDeviceActivity for this device. Turning it off
                // only updates the flag.
                isPush = isPush ? false : true;
                if (isPush) {
                    ivPush.setVisibility(View.VISIBLE);
                    mMove.push = "true";
                    startActivity(new Intent(mActivity, SubDeviceActivity.class).putExtra("did", dev.getDid()));
                } else {
                    ivPush.setVisibility(View.GONE);
                    mMove.push = "false";
                }
                break;
            case R.id.dev_alarm_move_area:
                // The editor needs mRegions to save into, so the row does nothing until a
                // RegionsV2 reply has loaded.
                if (mRegions != null) {
                    showAreaDialog();
                }
                break;
        }
    }

    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Triggered by exitRunable only while the dialog still shows. It closes the dialog
                // and the whole activity.
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                case UPDATE_VIEW:
                    // Delayed from showAreaDialog so that rectView exists and has been laid out
                    // before it receives the cells.
                    getDateSet();
                    break;
            }
        }
    };

    private static final int TIME_OUT = 0;
    private static final int UPDATE_VIEW = 1;
    /**
     * Posted after every request that shows the dialog. It checks isShowing when it runs, so
     * replies that dismissed the dialog make it do nothing.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Scales device-space corners to view pixels. For example, TopLeftX 351 on a 1406-pixel-wide
     * view gives 351 / 703 * 1406 = 702. The list is replaced only when move has at least one
     * region.
     */
    private void getListByData(MOVE move, CustomRectView rectView) {
        if (move.regionList != null && move.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < move.regionList.size(); i++) {
                MOVE.Region region = move.regionList.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
                rect.x0 = (int) (Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * rectView.getWidth());
                rect.y0 = (int) (Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * rectView.getHeight());
                rect.x1 = (int) (Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * rectView.getWidth());
                rect.y1 = (int) (Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * rectView.getHeight());
                listData.add(rect);
            }
            rectView.setList(listData);
        }
    }

    /**
     * The inverse of getListByData: pixels are scaled back to the 703 by 575 space and truncated
     * to int. Regions are numbered from 1 in list order.
     */
    private void getdataByList() {
        if (mMove != null) {
            if (mMove.regionList != null) {
                mMove.regionList.clear();
            }
        }

        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                MOVE.Region region = new MOVE.Region();
                region.ID = "" + (i + 1);
                region.TopLeftX = String.valueOf((int) ((float) rect.x0 / rectView.getWidth() * MOVE_WIDTH));
                region.TopLeftY = String.valueOf((int) ((float) rect.y0 / rectView.getHeight() * MOVE_HEIGHT));
                region.BottomRightX = String.valueOf((int) ((float) rect.x1 / rectView.getWidth() * MOVE_WIDTH));
                region.BottomRightY = String.valueOf((int) ((float) rect.y1 / rectView.getHeight() * MOVE_HEIGHT));
                mMove.regionList.add(region);
            }
        }
    }

    /**
     * Each opening creates a new dialog, a new rectView and a new live video stream for
     * curChannel. The stream is tied to this dialog's lifetime by the dismiss listener.
     */
    private void showAreaDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);

        // dateSet already holds the loaded or last confirmed selection.
        // The set is handed to rectView 500 ms after the dialog is shown, via UPDATE_VIEW.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        }, 500);

        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        // startPlay reads the DID set on the line above, and without it no stream is opened.
        startPlay(monitor);

        TextView tvClear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_move_sure);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear and All change only the view's own selection. dateSet stays unchanged
                // unless the user confirms, so dismissing by back or an outside touch discards the
                // edits.
                rectView.clearSet();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.putAllSet();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the view's cells instead of keeping its set, so later edits in a new
                // dialog start from what was confirmed here.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                dialog.dismiss();
            }
        });
        // The stream is closed here whenever the dialog goes away, by confirm, back or an
        // outside touch.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    /**
     * Turns the twelve RegionX strings into (column, row) cells. Each '1' at index col in row r
     * adds (col, r); for example, "0010…" in RegionX_2 adds (2, 2). It adds to dateSet without
     * clearing, so a channel switch must clear the set before the reply arrives.
     */
    private void string2Set() {
        for (int row = 0; row < 12; row++) {
            String curStr = "";
            if (row == 0) {
                curStr = mRegions.RegionX_0;
            } else if (row == 1) {
                curStr = mRegions.RegionX_1;
            } else if (row == 2) {
                curStr = mRegions.RegionX_2;
            } else if (row == 3) {
                curStr = mRegions.RegionX_3;
            } else if (row == 4) {
                curStr = mRegions.RegionX_4;
            } else if (row == 5) {
                curStr = mRegions.RegionX_5;
            } else if (row == 6) {
                curStr = mRegions.RegionX_6;
            } else if (row == 7) {
                curStr = mRegions.RegionX_7;
            } else if (row == 8) {
                curStr = mRegions.RegionX_8;
            } else if (row == 9) {
                curStr = mRegions.RegionX_9;
            } else if (row == 10) {
                curStr = mRegions.RegionX_10;
            } else if (row == 11) {
                curStr = mRegions.RegionX_11;
            }
            for (int col = 0; col < curStr.length(); col++) {
                char c = curStr.charAt(col);
                if (1 == (Integer.parseInt(c + ""))) {
                    CustomNewRectView.XYLocation data = new CustomNewRectView.XYLocation(col, row);
                    dateSet.add(data);
                }
            }
        }
    }

    /**
     * Every row is reset to 16 zeros and the selected cells are then set. A cell removed in the
     * editor therefore ends up as '0', and an empty dateSet writes an all-zero grid.
     */
    private void set2String() {
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";

        if (dateSet.size() != 0) {
            Iterator<CustomNewRectView.XYLocation> iterator = dateSet.iterator();
            while (iterator.hasNext()) {
                CustomNewRectView.XYLocation data = iterator.next();
                if (data.indexY == 0) {
                    mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, data.indexX);
                } else if (data.indexY == 1) {
                    mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, data.indexX);
                } else if (data.indexY == 2) {
                    mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, data.indexX);
                } else if (data.indexY == 3) {
                    mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, data.indexX);
                } else if (data.indexY == 4) {
                    mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, data.indexX);
                } else if (data.indexY == 5) {
                    mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, data.indexX);
                } else if (data.indexY == 6) {
                    mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, data.indexX);
                } else if (data.indexY == 7) {
                    mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, data.indexX);
                } else if (data.indexY == 8) {
                    mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, data.indexX);
                } else if (data.indexY == 9) {
                    mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, data.indexX);
                } else if (data.indexY == 10) {
                    mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, data.indexX);
                } else if (data.indexY == 11) {
                    mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, data.indexX);
                }
            }
        }
    }

    /**
     * Returns the 16-character row with position index replaced by '1'. For example, index 3 turns
     * "0000000000000000" into "0001000000000000". Indexes 0 and 15 are handled separately because
     * one side of the split is empty there.
     */
    private String handleStringByIndex(String str, int index) {
        String s = "";
        if (index == 0) {
            String curStr = str.substring(1, 16);
            s = "1" + curStr;
            return s;
        } else if (index == 15) {
            String curStr = str.substring(0, 15);
            s = curStr + "1";
            return s;
        } else {
            String str1 = str.substring(0, index);
            String str2 = str.substring(index + 1, 16);
            s = str1 + "1" + str2;
            return s;
        }
    }

    private void getDateSet() {
        // Hands dateSet itself to the view. tvSure clears and refills this same set from the
        // view's set, so the view's getDateSet must return its own collection for the copy to
        // survive.
        rectView.setDateSet(dateSet);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: if (data != null) {
                int channel = (int) data.getExtras().get("channel");
                // "channel" is read as a 1-based number. Choosing the channel already shown, or a
                // value of 0 or below, changes nothing.
                if (channel > 0 && !curChannel.equals("" + channel)) {
                    curChannel = "" + channel;
                    // Restarts the load chain at Motion for the new channel. DeviceCap is not
                    // fetched again, so cap keeps the first reply's value.
                    String cmd = "GET /Pictures/" + curChannel + "/Motion";
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);

                    exitDialog.show();
                    handler.removeCallbacks(exitRunable);
                    handler.postDelayed(exitRunable, 10000);

                    // Region cells belong to the old channel. They are reloaded from the new
                    // RegionsV2 reply.
                    dateSet.clear();
                }
            }
        }
    }

    /**
     * Plays the page's channel (curChannel is 1-based) at quality 5. The stream is opened off the
     * main thread.
     */
    private void startPlay(Monitor monitor) {
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            int channel = Integer.parseInt(curChannel) - 1;
            if(monitor != null) {
                monitor.setMchannel(channel);
                DevicesManage.getInstance().regAVListener(did, channel, monitor);
                openVideoStream(did, String.valueOf(channel), 5);
            }
        }
    }

    /**
     * Each call starts a new thread that only issues the open request. Errors in it do not reach
     * the UI.
     */
    private void openVideoStream(String did, String channel, int quality) {
        Thread thread = new Thread(new StartVideo(did, channel, String.valueOf(quality)));
        thread.start();
    }

    /**
     * Unregisters the monitor from the stream and closes it. On multi-channel devices with the
     * mask on, the channel is sent as a mask string, otherwise as its plain index. The frame size
     * and YUV buffer are reset afterwards so a reused monitor draws nothing stale.
     */
    private void closeSingleVideo(Monitor monitor, int ChannelSize, boolean isOpenMask) {
        if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            int channel = monitor.getMchannel();
            String channels = String.valueOf(channel);
            DevicesManage.getInstance().unregAVListener(did, channel, monitor);
            if (ChannelSize > 1 && isOpenMask) {
                List<Integer> channelList = new ArrayList<>();
                channelList.add(channel);
                channels = getChannel(channelList, ChannelSize);
            }
            DevicesManage.getInstance().closeVideoStream(did, channels);
            monitor.m_height = 0;
            monitor.m_width = 0;
            monitor.m_yuvDatas = null;
        }
    }

    /**
     * Builds "mask" followed by one digit per channel, '1' for channels in the list. For example,
     * channel 2 of 4 gives "mask0010".
     */
    private String getChannel(List<Integer> channelList, int channelNum) {
        StringBuffer channels = new StringBuffer();
        channels.append("mask");
        for (int i = 0; i < channelNum; i++) {
            if (channelList.contains(i)) {
                channels.append("1");
            } else {
                channels.append("0");
            }
        }
        return channels.toString();
    }

    /**
     * Carries the arguments of one open request into the thread started by openVideoStream. The
     * last argument passed to openVideoStream is null.
     */
    public final class StartVideo implements Runnable{
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }
}
