/*
 * Shows and edits one device channel's weekly recording schedule as a grid of 24 hour rows by 8
 * columns. Column 0 holds the hour labels and columns 1 to 7 hold the days. initData sends a GET
 * through DevicesManage.cmd902, and the reply arrives later as a broadcast. The receiver parses it
 * into mRecord and decodes each day string with getString2Map into the adapter's recordmap, which
 * the grid then draws. The user picks a mode tag and paints cells, rows or columns; Save
 * re-encodes recordmap into mRecord through map2Json and sends a PUT, whose ResponseStatus
 * broadcast reports the outcome. Each request shows exitDialog and arms the ten-second exitRuna
 * timeout.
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
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的用途：
 * 时间表的数据格式 串 ：11 33 22 00 。
 *
 */
public class DeviceCGIRecordFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Passed as the tag argument of cmd902; the request line actually sent is built with
     * curChannel instead of the fixed channel 1.
     */
    private static final String GET_RECORD = "GET /Record/1/RecordSchedule";
    private static final String PUT_RECORD = "PUT /Record/1/RecordSchedule";
    /**
     * Substrings matched in the receiver: the PUT path against a ResponseStatus requestURL, the
     * GET name against the reply's XML name.
     */
    private static final String PUT_RECORD_XML = "/RecordSchedule";
    private static final String GET_RECORD_XML = "RecordSchedule";
    /**
     * Tag values stored in recordmap; getString2Map and list2String translate them to and from the
     * digits 0 to 3.
     */
    public static final String RECORD_DISABLE = "disable";
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_ACTIVE = "active";
    public static final String QUALITY_SD = "firstsubstream";
    public static final String QUALITY_HD = "mainstream";
    /**
     * The Message.what value that exitRuna sends when a request has gone unanswered.
     */
    private static final int TIME_OUT = 0;
    public static final String RESULT_OK = "ok";
    public static final String CGI_QUALITY_hdsub = "hdsub";
    public static final String CGI_QUALITY_main = "main";
    public static final String CGI_QUALITY_sub = "sub";
    private GridView gvRecord, gvWeek;
    private ArrayAdapter<String> textAdapter;
    private WeekRecordAdapter adapter;
    private List<String> weekList = new ArrayList<String>();
    private RelativeLayout btnTime, btnAlarm, btnActive, btnDisable;
    private ImageView ivTime, ivAlarm, ivActive, ivDisable, ivHD, ivSD;
    private Button btnSave;
    private DeviceInfo dev;

    private RECORD_SCHEDULE mRecord;

    /**
     * Maps a day index 0 to 6 to that day's TimeBlock string from the last GET reply; it is filled
     * before decoding into recordmap.
     */
    private Map<Integer, String> getMap = new HashMap<>();
    /**
     * The mode that every cell, row or column tap writes; it starts as timer, matching ivTime
     * being made visible in initData.
     */
    private String curTag = RECORD_TIME;
    /**
     * Copied into mRecord.StreamType on save only when it is non-empty.
     */
    private String curQuality = "";
    private String channel = "";
    /**
     * One-based channel number kept as text, used in request paths and passed to the channel
     * picker as a zero-based index.
     */
    private String curChannel="1";
    private Dialog exitDialog, setDialog;
    /**
     * Index into FList used by initData to find the device, so setPosition must be called before
     * initData runs.
     */
    private int position;
    private LinearLayout layoutIpcSmooth;
    private int channelSize;
    private List<RecordInfo> list;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_record, container, false);
        gvRecord = (GridView) v.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) v.findViewById(R.id.frag_record_gv_week);
        layoutIpcSmooth = (LinearLayout) v.findViewById(R.id.dev_record_ipc_layout);
        btnTime = (RelativeLayout) v.findViewById(R.id.frag_record_timer);
        btnAlarm = (RelativeLayout) v.findViewById(R.id.frag_record_alarm);
        btnActive = (RelativeLayout) v.findViewById(R.id.frag_record_active);
        btnDisable = (RelativeLayout) v.findViewById(R.id.frag_record_disable);
        ivTime = (ImageView) v.findViewById(R.id.frag_record_timer_iv);
        ivAlarm = (ImageView) v.findViewById(R.id.frag_record_alarm_iv);
        ivActive = (ImageView) v.findViewById(R.id.frag_record_active_iv);
        ivDisable = (ImageView) v.findViewById(R.id.frag_record_disable_iv);
        ivHD = (ImageView) v.findViewById(R.id.frag_record_quality_HD_iv);
        ivSD = (ImageView) v.findViewById(R.id.frag_record_quality_SD_iv);
        btnSave = (Button) v.findViewById(R.id.dev_record_save);
        return v;
    }

    @Override
    protected void initData() {
        // Header labels: index 0 means all days, and indices 1 to 7 run from Sunday so each header
        // lines up with grid column index.
        initWeekList();

        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);

        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);

        // The receiver is registered before the GET goes out so the reply broadcast cannot be
        // missed.
        regFilter();

        btnTime.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnActive.setOnClickListener(this);
        btnDisable.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ivHD.setOnClickListener(this);
        ivSD.setOnClickListener(this);

        ivTime.setVisibility(View.VISIBLE);

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // Index 0 paints every day cell, skipping the label column (i % 8 == 0); any other
                // index paints that one column, e.g. index 3 writes cells 3, 11, 19 … 187.
                if (index == 0) {
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, curTag);
                        }
                    }
                } else {
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + index, curTag);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The device is looked up by position here, so later sends and the receiver's device-id
        // check depend on it.
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();
        // A single-channel device shows the stream-quality layout, whose HD/SD icons write
        // mRecord.StreamType.
        if (channelSize == 1) {
            layoutIpcSmooth.setVisibility(View.VISIBLE);
        }

        // Fetch the schedule; the reply is handled asynchronously in the receiver.
        String cmd = "GET /Record/" + curChannel + "/RecordSchedule";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_RECORD);
        // The dialog is built once, non-cancelable, and reused as the busy indicator for every
        // later request.
        if (exitDialog ==null){
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);

        }

        exitDialog.show();
        // If the dialog is still showing after ten seconds, exitRuna raises the timeout.
        handler.postDelayed(exitRuna, 10000);

    }

    @Override
    public void callback() {
        // Opens the channel picker with the current channel as a zero-based index; its choice
        // comes back in onActivityResult under request code 1.
        Intent intent = new Intent(mActivity,HVRChannelsActivity.class);
        intent.putExtra("channelSize",channelSize + "");
        intent.putExtra("index",Integer.parseInt(curChannel)-1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_record_save:
                // map2Json must run first because it writes the TimeBlock fields into mRecord that
                // the XML below is built from; mRecord is set only by a parsed GET reply.
                map2Json();
                if (curQuality.length() > 0) {
                    mRecord.StreamType = curQuality;
                }

                // The request is the method line, then a blank line, then the XML body, separated
                // by CRLF.
                String cmd = "PUT /Record/" + curChannel + "/RecordSchedule"+"\r\n"+"\r\n"+ PutXMLString.getRecordScheXml(mRecord);
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_RECORD);
                exitDialog.show();

                // Any earlier timeout is cancelled so only this request's ten-second window
                // applies.
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10 * 1000);

                break;
            // Sets the stream type directly on mRecord; resetIvQulity then redraws the HD/SD
            // choice icons from it.
            case R.id.frag_record_quality_HD_iv:
                mRecord.StreamType = "main";
                resetIvQulity();
                break;
            case R.id.frag_record_quality_SD_iv:
                mRecord.StreamType = "sub";
                resetIvQulity();
                break;
            // Each mode button only changes curTag and which tick icon is visible; cells already
            // painted keep their mode.
            case R.id.frag_record_timer:
                curTag = RECORD_TIME;
                resetIvByClick();
                break;
            case R.id.frag_record_alarm:
                curTag = RECORD_ALARM;
                resetIvByClick();
                break;
            case R.id.frag_record_active:
                curTag = RECORD_ACTIVE;
                resetIvByClick();
                break;
            case R.id.frag_record_disable:
                curTag = RECORD_DISABLE;
                resetIvByClick();
                break;
        }
    }


    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        getActivity().registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles both the schedule read and the save reply, told apart by the XML name in the
            // HTTP response.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices are ignored because the action is shared.
                    if (did == null || !did.equals(dev.getDid())) break;
                    // A response that fails HttpUtils.checkInvalid is treated as the device not
                    // supporting this feature, and the screen closes.
                    if(!HttpUtils.checkInvalid(http)){
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                    }
                    String xmlName = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    if (xmlName == null) break;
                    // Schedule read: dismissing the dialog stops exitRuna from firing a timeout
                    // for this request.
                    if (xmlName.contains(GET_RECORD_XML)) {
                        exitDialog.dismiss();
                        mRecord = XmlUtils.parseRecordSche(HttpUtils.getResponseXML(http));
                        // A reply that cannot be parsed closes the screen, because saving needs a
                        // non-null mRecord.
                        if (mRecord == null) {
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mActivity.finish();
                            return;
                        }
                        resetIvQulity();
                        // Day 0 comes from TimeBlock_0 and is decoded into grid column 1 by
                        // getString2Map.
                        getMap.put(0, mRecord.TimeBlock_0);
                        getMap.put(1, mRecord.TimeBlock_1);
                        getMap.put(2, mRecord.TimeBlock_2);
                        getMap.put(3, mRecord.TimeBlock_3);
                        getMap.put(4, mRecord.TimeBlock_4);
                        getMap.put(5, mRecord.TimeBlock_5);
                        getMap.put(6, mRecord.TimeBlock_6);
                        // recordmap is cleared before decoding. Hours missing from a shorter
                        // block stay empty.
                        adapter.recordmap.clear();
                        for (Map.Entry<Integer, String> map : getMap.entrySet()) {
                            getString2Map(map.getKey(), map.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    } else if (xmlName.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                        if (responseStatus.requestURL.contains(PUT_RECORD_XML)) {
                            exitDialog.dismiss();
                            // Only statusCode "0" counts as success; any other code, including
                            // null, shows the error toast.
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (data == null) {
                        return;
                    }
                // The picker returns a one-based channel; 0 or less means nothing was chosen.
                int channel = (int) data.getExtras().get("channel");
                if (channel<=0){
                    return;
                }
                // A reload happens only when the channel changes, and it replaces the grid through
                // the same receiver path as the first load.
                if (!curChannel.equals(channel+"")){
                    curChannel = channel+"";
                    String cmd = "GET /Record/" + curChannel + "/RecordSchedule";
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_RECORD);
                    exitDialog.show();
                    handler.removeCallbacks(exitRuna);
                    handler.postDelayed(exitRuna, 10 * 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout callbacks are removed so exitRuna and TIME_OUT cannot touch dialogs or
        // the activity after destruction.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (setDialog != null) {
            setDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Eight labels, matching the 8 columns of the schedule grid.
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
     * Draws the 192-cell schedule grid: 24 rows of one hour-label cell followed by 7 day cells.
     * recordmap maps a cell position (hour * 8 + column) to its mode tag.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Cells with no entry draw as white and are left out when map2Json encodes the schedule.
         */
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();

        @Override
        public int getCount() {
            // 24 hours times 8 columns (label plus 7 days).
            return 24 * 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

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
            // Column 0 is the hour label; e.g. position 40 gives hour 5 and text "05:00", position
            // 80 gives "10:00".
            if (position % 8 == 0) {
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);

                int sum = position / 8;
                if (sum > 9) {
                    viewHoler.tvTime.setText(sum + ":00");
                } else {
                    viewHoler.tvTime.setText("0" + sum + ":00");
                }

                // Tapping an hour label paints that hour's row with curTag; any label-column key
                // written here is ignored by map2Json, which only groups remainders 1 to 7.
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });

            } else {
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);
                // Views are recycled, so the background is reset before the mapped mode colour is
                // applied.
                viewHoler.ivRecord.setBackgroundResource(R.color.white); // 初始背景全部设置未选中

                if (recordmap.get(position) != null) {
                    String tag = recordmap.get(position);
                    if (RECORD_TIME.equals(tag)) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(tag)) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(tag)) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(tag)) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.white);
                    }
                }

                // A cell tap recolours only this view and updates recordmap, without a full
                // notifyDataSetChanged.
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (RECORD_TIME.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.colorPrimary);
                        } else if (RECORD_ALARM.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.colorAccent);
                        } else if (RECORD_ACTIVE.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                        } else if (RECORD_DISABLE.equals(curTag)) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.white);
                        }
                        recordmap.put(position, curTag);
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
     * Decodes one day string into recordmap column day + 1. Each hour takes two characters, and
     * only the first is read: '0' disable, '1' timer, '2' active, '3' alarm. For example, "1133"
     * sets hour 0 to timer and hour 1 to alarm. A null block leaves the column untouched, and any
     * other digit leaves that cell unset.
     */
    private void getString2Map(int day, String block) {
        int column = day + 1;
        if (block == null) return;
        for (int i = 0; i < block.length() / 2; i++) {
            // The pair index i is the hour, so the cell is at row i: position i * 8 + column.
            char state = block.substring(i * 2, i * 2 + 1).charAt(0);
            if ('0' == state) {
                adapter.recordmap.put(i * 8 + column, RECORD_DISABLE);
            } else if ('1' == state) {
                adapter.recordmap.put(i * 8 + column, RECORD_TIME);
            } else if ('2' == state) {
                adapter.recordmap.put(i * 8 + column, RECORD_ACTIVE);
            } else if ('3' == state) {
                adapter.recordmap.put(i * 8 + column, RECORD_ALARM);
            }
        }
    }

    /**
     * Runs on the main thread; on TIME_OUT it shows a toast and either closes exitDialog and
     * finishes the activity, or, when setDialog exists, only dismisses setDialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    if (setDialog == null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else {
                        setDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Reports a timeout only if exitDialog is still showing; a reply that dismissed it in time
     * makes this a no-op.
     */
    private Runnable exitRuna = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Shows exactly one tick icon, the one for the current curTag.
     */
    private void resetIvByClick() {
        if (RECORD_TIME.equals(curTag)) {
            ivTime.setVisibility(View.VISIBLE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_ALARM.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.VISIBLE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.VISIBLE);
            ivDisable.setVisibility(View.GONE);
        } else if (RECORD_DISABLE.equals(curTag)) {
            ivTime.setVisibility(View.GONE);
            ivAlarm.setVisibility(View.GONE);
            ivActive.setVisibility(View.GONE);
            ivDisable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A StreamType other than "main" or "sub" leaves both icons unchanged.
     */
    private void resetIvQulity() {
        if (CGI_QUALITY_main.equals(mRecord.StreamType)) {
            ivHD.setBackgroundResource(R.drawable.image_choose);
            ivSD.setBackgroundResource(R.drawable.image_not_chose);
        } else if (CGI_QUALITY_sub.equals(mRecord.StreamType)) {
            ivHD.setBackgroundResource(R.drawable.image_not_chose);
            ivSD.setBackgroundResource(R.drawable.image_choose);
        }
    }

    /**
     * Groups recordmap entries by day column (position % 8 from 1 to 7), sorts each group by
     * position, encodes each group with list2String and stores the results as mRecord.TimeBlock_0
     * to TimeBlock_6. It then returns the same seven strings as a JSON array of {day, time}
     * objects.
     */
    private String map2Json() {
        List<RecordInfo> list1 = new ArrayList<RecordInfo>();
        List<RecordInfo> list2 = new ArrayList<RecordInfo>();
        List<RecordInfo> list3 = new ArrayList<RecordInfo>();
        List<RecordInfo> list4 = new ArrayList<RecordInfo>();
        List<RecordInfo> list5 = new ArrayList<RecordInfo>();
        List<RecordInfo> list6 = new ArrayList<RecordInfo>();
        List<RecordInfo> list7 = new ArrayList<RecordInfo>();

        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int position = entry.getKey();
            // Remainder 1 is day 0 (TimeBlock_0) through remainder 7 as day 6; label cells
            // (remainder 0) fall through.
            if (position % 8 == 1) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list1.add(item);
            } else if (position % 8 == 2) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list2.add(item);
            } else if (position % 8 == 3) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list3.add(item);
            } else if (position % 8 == 4) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list4.add(item);
            } else if (position % 8 == 5) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list5.add(item);
            } else if (position % 8 == 6) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list6.add(item);
            } else if (position % 8 == 7) {
                RecordInfo item = new RecordInfo();
                item.position = position;
                item.type = entry.getValue();
                list7.add(item);
            }
        }
        // list2String needs ascending positions, i.e. ascending hours, so the padding it adds
        // keeps each cell at its hour.
        Collections.sort(list1);
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);
        Collections.sort(list5);
        Collections.sort(list6);
        Collections.sort(list7);

        StringBuffer stringBuffer = new StringBuffer();
        // Logs day 0's entries; the buffer filled here is not used for the encoded result.
        for (int i = 0; i < list1.size(); i++) {
            Log.e("TAG,,", list1.get(i).toString());
            stringBuffer.append(list1.get(i).type + list1.get(i).type);
        }
        String TimeBlock_0 = list2String(list1);
        String TimeBlock_1 = list2String(list2);
        String TimeBlock_2 = list2String(list3);
        String TimeBlock_3 = list2String(list4);
        String TimeBlock_4 = list2String(list5);
        String TimeBlock_5 = list2String(list6);
        String TimeBlock_6 = list2String(list7);

        // These writes are what the PUT in onClick sends, since the XML is built from mRecord.
        mRecord.TimeBlock_0 = TimeBlock_0;
        mRecord.TimeBlock_1 = TimeBlock_1;
        mRecord.TimeBlock_2 = TimeBlock_2;
        mRecord.TimeBlock_3 = TimeBlock_3;
        mRecord.TimeBlock_4 = TimeBlock_4;
        mRecord.TimeBlock_5 = TimeBlock_5;
        mRecord.TimeBlock_6 = TimeBlock_6;

        // A JSONException from put is only printed, so the returned array may be partly filled.
        JSONArray array = new JSONArray();
        JSONObject obj1 = new JSONObject();
        JSONObject obj2 = new JSONObject();
        JSONObject obj3 = new JSONObject();
        JSONObject obj4 = new JSONObject();
        JSONObject obj5 = new JSONObject();
        JSONObject obj6 = new JSONObject();
        JSONObject obj7 = new JSONObject();
        try {
            obj1.put("day", "0");
            obj1.put("time", TimeBlock_0);
            obj2.put("day", "1");
            obj2.put("time", TimeBlock_1);
            obj3.put("day", "2");
            obj3.put("time", TimeBlock_2);
            obj4.put("day", "3");
            obj4.put("time", TimeBlock_3);
            obj5.put("day", "4");
            obj5.put("time", TimeBlock_4);
            obj6.put("day", "5");
            obj6.put("time", TimeBlock_5);
            obj7.put("day", "6");
            obj7.put("time", TimeBlock_6);
            array.put(obj1);
            array.put(obj2);
            array.put(obj3);
            array.put(obj4);
            array.put(obj5);
            array.put(obj6);
            array.put(obj7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Encodes a sorted day list as two identical digits per hour: timer "11", alarm "33", active
     * "22", disable "00". This mirrors getString2Map. Entries with any other type add nothing. Hours
     * before a cell that was never put into recordmap are filled with "00", so each cell keeps its
     * hour; after the last cell the string ends, so it can hold fewer than 24 hours.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer stringBuffer = new StringBuffer();
        int hour = 0;
        for (int i = 0; i < list.size(); i++) {
            // Pads skipped hours with "00"; e.g. a timer cell at position 9 (hour 1) then an alarm
            // cell at 25 (hour 3) gives "00" + "11" + "00" + "33".
            for (; hour < list.get(i).position / 8; hour++) {
                stringBuffer.append("00");
            }
            String s = list.get(i).type;
            if (RECORD_TIME.equals(s)) {
                stringBuffer.append("11");
            } else if (RECORD_ALARM.equals(s)) {
                stringBuffer.append("33");
            } else if (RECORD_ACTIVE.equals(s)) {
                stringBuffer.append("22");
            } else if (RECORD_DISABLE.equals(s)) {
                stringBuffer.append("00");
            }
            // Advances past the hour just written, so the next entry pads only the hours in
            // between.
            hour++;
        }
        return stringBuffer.toString();
    }

    /**
     * Index into FList for the device this fragment edits.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * One recordmap entry: cell position and mode tag, ordered by position so a day's cells sort
     * into hour order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            // Returns -1, 0 or 1 by comparing positions, so equal positions compare as equal.
            int compareResult = 0;
            if (this.position < another.position) {
                compareResult = -1;
            } else if (this.position > another.position) {
                compareResult = 1;
            }
            return compareResult;
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }
}
