/*
 * Lets the user view and edit the encoding settings (stream type, codec, resolution, frame rate,
 * bitrate mode, bitrate and quality) of the main, sub or third video stream of one channel on a
 * device. Requests go out as HTTP-style command strings through DevicesManage.cmd902, and the
 * fragment expects replies as broadcasts, which `receiver` sorts into config, capability or status
 * replies. On the first load of a channel, the stream config and then the capability list must
 * both arrive before the buttons and spinners are built. Each spinner writes its choice back into
 * `tmpConfig`, which `putValue` turns into XML and sends as a PUT. A blocking dialog and a
 * 10-second `exitRuna`/`handler` pair cover each pending request.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HVRChannelsActivity;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.model.xmlconfig.STREAMS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.LogManager;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the save listener of DeviceConfigActivity: its `callback` opens the channel picker
 * instead of saving.
 */
public class DeviceStreamFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * The `what` code of the only message `handler` acts on; it is sent when a request has gone
     * unanswered for 10 seconds.
     */
    private static final int TIME_OUT = 0;
    /**
     * GET_CAP, GET_CONFIG and PUT_CONFIG are only passed as the tag argument of cmd902; the real
     * request paths are built with `curChannel` where each request is sent.
     */
    private static final String GET_CAP = "GET /Streams/1/CapabilityV2";
    private static final String GET_CONFIG = "GET /Streams/1/";
    private static final String PUT_CONFIG = "PUT /Streams/1/";
    /**
     * Substring looked for in a status reply's request URL, to tell a stream PUT result apart from
     * other status replies.
     */
    private static final String PUT_CONFIG_XML = "/Streams/";
    /**
     * GET_CAP_XML and GET_CONFIG_XML are searched for in the reply XML to tell a capability reply
     * from a config reply.
     */
    private static final String GET_CAP_XML = "StreamCapability";
    private static final String GET_CONFIG_XML = "StreamConfig";

    /**
     * Values for `curOPT`. OPT_APPLY marks a pending save, so a status reply gives a success or
     * error toast and a timeout does not roll back the selected stream button.
     */
    private static final int OPT_MAIN = 101;
    private static final int OPT_SUB = 103;
    private static final int OPT_SEC = 105;
    private static final int OPT_APPLY = 107;
    private Spinner spType, spTypeCode, spResolution, spFrame, spBitrate_ctl, spBitrate, spBitrate_pre, spQuality;
    private Button btnApply, btnMain, btnSub, btnSec;

    private Activity mActivity;


    /**
     * Index into the FList device list; it must be set through setPosition before initData runs,
     * because initData looks up `dev` with it.
     */
    private int position;
    private DeviceInfo dev;

    /**
     * Last operation started by the user, which decides how status replies and timeouts are
     * handled.
     */
    private int curOPT = OPT_MAIN;
    private LinearLayout layoutBitrate, layoutBitrate_cus, layoutQuality;
    private TextView tvBitrateInfo;
    private EditText etBitrateCus;
    /**
     * Set once a stream config reply with code 200 has been parsed; `getCap` does the same for the
     * capability reply. Only when both are set, and `firstLoad` is still true, is the screen
     * built.
     */
    private boolean getConfig = false;
    private boolean getCap = false;
    /**
     * Stream being edited: "main", "sub" or "sec", which map to stream numbers 1, 2 and 3 in the
     * request paths. `preTag` keeps the previous one so a timed-out switch can restore the button
     * highlight.
     */
    private String tag = "main";
    private String preTag = "main";
    /**
     * True while a channel's first config and capability replies are still pending. In that state,
     * replies do not close the dialog and a timeout closes the activity.
     */
    private boolean firstLoad = true;

    private List<String> typeList = Arrays.asList("VideoAndAudio", "Video");
    private List<String> resolutionList = new ArrayList<String>();
    private List<String> frameList = new ArrayList<String>();
    private List<String> bitrateCtlList = Arrays.asList("VBR", "CBR");
    /**
     * Preset CBR bitrates in Kbps for the main stream. The first and last entries also bound a
     * custom value, giving 128 to 12288 here and 64 to 2048 for the sub and third streams.
     */
    private List<String> bitrate_pre_main = Arrays.asList("128", "256", "512", "1024",
            "1536", "2048", "3072", "4096", "5120", "6144", "8192", "10240", "12288");
    private List<String> bitrate_pre_sub = Arrays.asList("64", "128", "256", "512",
            "1024", "1536", "2048");
    private List<String> codecStringList = new ArrayList<>();
    /**
     * Fixed-quality levels offered in VBR mode, matched as strings against the config's
     * FixedQuality.
     */
    private List<String> qualityList = Arrays.asList("0", "1", "2", "3", "4", "5");
    /**
     * Capability sets from the CapabilityV2 reply. Each map holds "main", "sub" and (for
     * three-stream devices) "sec" resolution lists, and the first "main" entry identifies the set
     * by its resolution.
     */
    private List<Map<String, List<STREAMS.Capability>>> dateList = new ArrayList<Map<String, List<STREAMS.Capability>>>();
    private List<STREAMS.CodecCapability> codecList = new ArrayList<STREAMS.CodecCapability>();
    /**
     * `mConfig` is the main-stream config captured on the channel's first load and is used only to
     * pick `capIndex`. `tmpConfig` is the stream currently on screen: the spinners edit it and
     * putValue sends it.
     */
    private STREAMS.StreamConfig mConfig = new STREAMS.StreamConfig();
    private STREAMS.StreamConfig tmpConfig = new STREAMS.StreamConfig();
    /**
     * Spinner positions found from `tmpConfig`; clearLists sets them all back to 0 before each new
     * config is shown.
     */
    private int typeIndex, typeCodecIndex, resolutionIndex, bitrateCtlIndex, bitrateIndex, qualityIndex, capIndex;
    /**
     * Highest frame rate allowed for the chosen resolution, kept as a decimal string and parsed by
     * initFrameSpinner to build the choices 1..max.
     */
    private String maxFrameRate;
    private int channelSize = 0;
    /**
     * One-based channel number as a string, inserted directly into every request path.
     */
    private String curChannel = "1";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_streams, container, false);
        spType = (Spinner) v.findViewById(R.id.frag_dev_stream_type);
        spTypeCode = (Spinner) v.findViewById(R.id.frag_dev_stream_type_code);
        spResolution = (Spinner) v.findViewById(R.id.frag_dev_stream_resolution);
        spFrame = (Spinner) v.findViewById(R.id.frag_dev_stream_frame);
        spBitrate_ctl = (Spinner) v.findViewById(R.id.frag_dev_stream_bitrate_ctl);
        spBitrate = (Spinner) v.findViewById(R.id.frag_dev_stream_bitrate);
        spBitrate_pre = (Spinner) v.findViewById(R.id.frag_dev_stream_bitrate_pre);
        spQuality = (Spinner) v.findViewById(R.id.frag_dev_stream_quality);
        btnApply = (Button) v.findViewById(R.id.frag_dev_stream_apply);
        btnMain = (Button) v.findViewById(R.id.frag_dev_stream_btn_main);
        btnSub = (Button) v.findViewById(R.id.frag_dev_stream_btn_sub);
        btnSec = (Button) v.findViewById(R.id.frag_dev_stream_btn_sec);
        layoutQuality = (LinearLayout) v.findViewById(R.id.dev_set_stream_quality_layout);
        layoutBitrate = (LinearLayout) v.findViewById(R.id.frag_dev_stream_bitrate_layout);
        layoutBitrate_cus = (LinearLayout) v.findViewById(R.id.frag_dev_stream_quality_pre_cus_layout);
        tvBitrateInfo = (TextView) v.findViewById(R.id.frag_dev_stream_bitrate_cus_tv);
        etBitrateCus = (EditText) v.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        return v;
    }

    @Override
    protected void initData() {
        this.mActivity = getActivity();
        this.btnApply.setOnClickListener(this);
        this.btnMain.setOnClickListener(this);
        this.btnSub.setOnClickListener(this);
        this.btnSec.setOnClickListener(this);
        // The receiver must be registered before the first request is sent, so that its reply is
        // not missed.
        regFilter();
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();

        // The first request always asks for stream 1 (main) of the current channel; its reply then
        // triggers the capability request.
        String cmd = "GET /Streams/" + curChannel + "/1";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);

        // The dialog is created once and reused for every later request. It cannot be cancelled,
        // so it stays up until a reply or the timeout dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If no reply has dismissed the dialog within 10 seconds, exitRuna raises TIME_OUT; while
        // `firstLoad` is true that closes the activity.
        handler.postDelayed(exitRuna, 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_stream_btn_main:
                // Each stream button saves the old tag for timeout rollback, highlights the new
                // button right away, then requests that stream's config. The earlier timeout is
                // removed first, so only one 10-second check is pending.
                preTag = tag;
                curOPT = OPT_MAIN;
                tag = "main";
                resetButton();
                String cmd1 = "GET /Streams/" + curChannel + "/1";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd1, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_dev_stream_btn_sub:
                preTag = tag;
                curOPT = OPT_SUB;
                tag = "sub";
                resetButton();
                String cmd2 = "GET /Streams/" + curChannel + "/2";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd2, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_dev_stream_btn_sec:
                preTag = tag;
                curOPT = OPT_SEC;
                tag = "sec";
                resetButton();
                String cmd3 = "GET /Streams/" + curChannel + "/3";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd3, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_dev_stream_apply:
                putValue();
                break;
            default:
                break;
        }
    }

    /**
     * Registers on the activity, which is why onDestroy unregisters from the activity as well.
     */
    private void regFilter() {
        // 注册返回广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }



    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The number of stream lists in the first capability set decides which buttons are shown: 2
     * shows the sub button, 3 shows sub and third. Any other count leaves their visibility as set
     * in the layout.
     */
    private void initButton() {
        if (dateList == null || dateList.size() == 0) return;
        int size = dateList.get(0).size();
        if (size == 2) { // 双码流
            btnSub.setVisibility(View.VISIBLE);
        } else if (size == 3) { //三码流
            btnSub.setVisibility(View.VISIBLE);
            btnSec.setVisibility(View.VISIBLE);
        }
        resetButton();
    }

    /**
     * Called with `firstLoad` still true after the first config reply, in which case it does
     * nothing until the capability reply arrives. Otherwise it picks the capability set and
     * frame-rate limit, then fills every spinner from `tmpConfig`.
     */
    private void initSpinner(boolean firstLoad) {

        if (firstLoad) return;

        String width = mConfig.ResolutionWidth;
        String height = mConfig.ResolutionHeigth;
        if (width == null || height == null) return;
        if (dateList == null || dateList.size() == 0) return;

        // Finds the capability set whose first main resolution equals the main stream's resolution
        // in `mConfig`. If none matches, `capIndex` keeps its reset value of 0.
        for (int i = 0; i < dateList.size(); i++) {
            STREAMS.Capability config = dateList.get(i).get("main").get(0);
            String tempW = config.ResolutionWidth;
            String tempH = config.ResolutionHeigth;
            if (width.equals(tempW) && height.equals(tempH)) {
                capIndex = i;
                break;
            }
        }

        // For the sub and third streams, the frame-rate limit comes from the entry in that set
        // with the same resolution as the shown stream. If none matches, `maxFrameRate` keeps its
        // previous value.
        if (!"main".equals(tag)) {
            String subWidth = tmpConfig.ResolutionWidth;
            String subHeight = tmpConfig.ResolutionHeigth;
            for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                STREAMS.Capability config = dateList.get(capIndex).get(tag).get(i);
                if (subWidth.equals(config.ResolutionWidth) && subHeight.equals(config.ResolutionHeigth)) {
                    maxFrameRate = config.MaxFrameRate;
                    break;
                }
            }
        } else {
            // For the main stream, each set carries its main limit in its first entry.
            STREAMS.Capability mCap = dateList.get(capIndex).get(tag).get(0);
            maxFrameRate = mCap.MaxFrameRate;
        }


        // The resolution spinner must run after the codec spinner: initCodecTypeSpinner fills
        // `codecStringList`, which clearLists emptied, and initResolutionSpinner appends to
        // `resolutionList` in the same way.
        initTypeSpinner();
        initCodecTypeSpinner();
        initFrameSpinner();
        initResolutionSpinner();
        initBitrateCtlSpinner();
        initQualitySpinner();
        initBitrateSpinnner();
        initBitratePreSpinner();
        resetButton();
    }

    /**
     * The selection stays at `typeIndex` (0 after clearLists) when the config's StreamType is not
     * in `typeList`.
     */
    private void initTypeSpinner() {
        for (int i = 0; i < typeList.size(); i++) {
            if (tmpConfig.StreamType.equals(typeList.get(i))) {
                typeIndex = i;
                break;
            }
        }
        spType.setSelection(typeIndex);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.StreamType = typeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds the codec names from the capability reply, appending to the list that clearLists
     * emptied. When several codecs match the config, the last match is selected.
     */
    private void initCodecTypeSpinner() {
        for (int i = 0; i < codecList.size(); i++) {
            String codec = codecList.get(i).Codec;
            if (OPT_SEC == curOPT) {
                // For the third stream, the third codec entry is shown and saved as "MJPEG"
                // whatever name the capability reply gave it.
                if (2 == i) {
                    codec = "MJPEG";
                }
            }
            codecStringList.add(codec);
            if (tmpConfig.VideoCodecType.equals(codec)) {
                typeCodecIndex = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, codecStringList);
        spTypeCode.setAdapter(adapter);
        spTypeCode.setSelection(typeCodecIndex);
        spTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.VideoCodecType = codecStringList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Main-stream choices are the first main resolution of every capability set, written as
     * "width*height". Sub and third-stream choices are all resolutions of that stream in the set
     * chosen by `capIndex`.
     */
    private void initResolutionSpinner() {

        if ("main".equals(tag)) {
            for (int i = 0; i < dateList.size(); i++) {
                STREAMS.Capability cap = dateList.get(i).get(tag).get(0);
                String width = cap.ResolutionWidth;
                String height = cap.ResolutionHeigth;
                resolutionList.add(width + "*" + height);
            }
        } else if ("sub".equals(tag) || "sec".equals(tag)) {
            List<STREAMS.Capability> capList = dateList.get(capIndex).get(tag);
            for (int i = 0; i < capList.size(); i++) {
                String width = capList.get(i).ResolutionWidth;
                String height = capList.get(i).ResolutionHeigth;
                resolutionList.add(width + "*" + height);
            }
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, resolutionList);

        spResolution.setAdapter(adapter);

        // Selects the entry equal to the config's "width*height"; with no match, `resolutionIndex`
        // stays 0.
        for (int i = 0; i < resolutionList.size(); i++) {
            String string = tmpConfig.ResolutionWidth + "*" + tmpConfig.ResolutionHeigth;
            if (string.equals(resolutionList.get(i))) {
                resolutionIndex = i;
                break;
            }
        }
        spResolution.setSelection(resolutionIndex);
        spResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "*" is put in brackets because split takes a regex. For example, "1920*1080"
                // gives width "1920" and height "1080".
                tmpConfig.ResolutionWidth = resolutionList.get(position).split("[*]")[0];
                tmpConfig.ResolutionHeigth = resolutionList.get(position).split("[*]")[1];

                // A new main resolution moves to another capability set, so `capIndex` and the
                // frame limit are looked up again. For the other streams only the limit changes.
                // Either way the frame spinner is rebuilt with the new limit.
                if ("main".equals(tag)) {
                    for (int i = 0; i < dateList.size(); i++) {
                        String width = tmpConfig.ResolutionWidth;
                        String height = tmpConfig.ResolutionHeigth;
                        STREAMS.Capability config = dateList.get(i).get("main").get(0);
                        String tempW = config.ResolutionWidth;
                        String tempH = config.ResolutionHeigth;
                        if (width.equals(tempW) && height.equals(tempH)) {
                            capIndex = i;
                            break;
                        }
                    }
                    STREAMS.Capability mCap = dateList.get(capIndex).get(tag).get(0);
                    maxFrameRate = mCap.MaxFrameRate;
                } else {
                    String subWidth = tmpConfig.ResolutionWidth;
                    String subHeight = tmpConfig.ResolutionHeigth;
                    for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                        STREAMS.Capability config = dateList.get(capIndex).get(tag).get(i);
                        if (subWidth.equals(config.ResolutionWidth) && subHeight.equals(config.ResolutionHeigth)) {
                            maxFrameRate = config.MaxFrameRate;
                            break;
                        }
                    }
                }
                initFrameSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * `FrameRate` is stored as the frame rate times 100, so the list holds 1..max and each
     * position is a value minus one.
     */
    private void initFrameSpinner() {
        int max = Integer.parseInt(maxFrameRate);
        if (frameList.size() > 0) {
            frameList.clear();
        }
        for (int i = 1; i <= max; i++) {
            String curRate = String.valueOf(i);
            frameList.add(curRate);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, frameList);
        spFrame.setAdapter(adapter);
        // For example, FrameRate "2500" with a maximum of 30 selects position 24 ("25"). With a
        // maximum of 20, 25 exceeds the list size, so the last position, "20", is selected.
        spFrame.setSelection(Integer.parseInt(tmpConfig.FrameRate) / 100 > frameList.size() ? frameList.size() - 1 : Integer.parseInt(tmpConfig.FrameRate) / 100 - 1);
        spFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Turns the choice back into the stored form: position 14 is "15" and is saved as
                // "1500".
                tmpConfig.FrameRate = frameList.get(position) + "00";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Any BitrateType other than "VBR" is shown as CBR.
     */
    private void initBitrateCtlSpinner() {
        if (tmpConfig.BitrateType.equals(bitrateCtlList.get(0))) {
            bitrateCtlIndex = 0;
        } else {
            bitrateCtlIndex = 1;
        }
        spBitrate_ctl.setSelection(bitrateCtlIndex);
        spBitrate_ctl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // VBR shows only the quality row. CBR hides it and shows the bitrate rows instead, and
            // getBitrate reads a bitrate only in CBR mode.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutQuality.setVisibility(View.VISIBLE);
                    layoutBitrate.setVisibility(View.GONE);
                    layoutBitrate_cus.setVisibility(View.GONE);
                } else {
                    layoutQuality.setVisibility(View.GONE);
                    layoutBitrate.setVisibility(View.VISIBLE);
                    layoutBitrate_cus.setVisibility(View.VISIBLE);
                }
                tmpConfig.BitrateType = bitrateCtlList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * There is no break, so the last matching quality level wins; with no match the index stays 0.
     */
    private void initQualitySpinner() {
        for (int i = 0; i < qualityList.size(); i++) {
            if (tmpConfig.FixedQuality.equals(qualityList.get(i))) {
                qualityIndex = i;
            }
        }
        spQuality.setSelection(qualityIndex);
        spQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.FixedQuality = qualityList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * `spBitrate` chooses between preset mode (position 0) and custom entry. The preset list's
     * first and last values are kept in the final array so the listener can show the allowed
     * range, for example "128-12288(Kbps)" for the main stream.
     */
    private void initBitrateSpinnner() {
        final String strArray[] = new String[2];
        List<String> list;
        if ("main".equals(tag)) {
            list = bitrate_pre_main;
            strArray[0] = list.get(0);
            strArray[1] = list.get(list.size() - 1);
        } else {
            list = bitrate_pre_sub;
            strArray[0] = list.get(0);
            strArray[1] = list.get(list.size() - 1);
        }
        // Starts in preset mode. initBitratePreSpinner, which runs next, switches to custom mode
        // when the config's bitrate is not a preset.
        spBitrate.setSelection(0);

        spBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tvBitrateInfo.setText("(Kbps)");
                    etBitrateCus.setVisibility(View.GONE);
                    spBitrate_pre.setVisibility(View.VISIBLE);
                } else {
                    tvBitrateInfo.setText(strArray[0] + "-" + strArray[1] + "(Kbps)");
                    etBitrateCus.setVisibility(View.VISIBLE);
                    spBitrate_pre.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The preset list is chosen by stream. The listener keeps `bitrateIndex` in step with the
     * selection, because getBitrate reads the preset by that index.
     */
    private void initBitratePreSpinner() {
        final List<String> curList;
        if ("main".equals(tag)) {
            curList = bitrate_pre_main;
        } else {
            curList = bitrate_pre_sub;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, curList);
        if (curList.contains(tmpConfig.Bitrate)) {
            for (int i = 0; i < curList.size(); i++) {
                if (tmpConfig.Bitrate.equals(curList.get(i))) {
                    bitrateIndex = i;
                    break;
                }
            }
        } else {
            //遍历码流列表中无匹配
            bitrateIndex = -1;
            // A bitrate not among the presets, such as "3000" on the main stream, switches to
            // custom mode with the value already in the edit box.
            spBitrate.setSelection(1);
            etBitrateCus.setText(tmpConfig.Bitrate);
        }
        spBitrate_pre.setAdapter(adapter);
        if (bitrateIndex >= 0) {
            spBitrate_pre.setSelection(bitrateIndex);
        }
        spBitrate_pre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.Bitrate = curList.get(position);
                bitrateIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void callback() {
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
                    int channel = (int) data.getExtras().get("channel");
                    // Reloads only when a positive channel other than the current one was picked.
                    // The reload is treated as a first load: `getCap` is cleared, so the
                    // capability list is fetched again for the new channel before the screen is
                    // rebuilt.
                    if (channel > 0 && !curChannel.equals("" + channel)) {
                        curChannel = "" + channel;
                        String cmd = "GET /Streams/" + curChannel + "/1";
                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
                        firstLoad = true;
                        getCap = false;
                        tag = "main";
                        exitDialog.show();
                        // This timeout fires TIME_OUT only if the dialog is still showing and the
                        // new channel's first load has not finished, so a late check after a
                        // finished load does nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exitDialog.isShowing()) {
                                    if (firstLoad) {
                                        handler.sendEmptyMessage(TIME_OUT);
                                    }
                                }
                            }
                        }, 10000);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns {value, min, max} for the custom bitrate, with min and max taken from the stream's
     * preset list. An out-of-range value shows a toast and gives 0 as the value; an empty box
     * gives the minimum. For example, "3000" on the sub stream (64 to 2048) gives {0, 64, 2048}.
     */
    private int[] checkBitrateValue() {
        int min;
        int max;
        if ("main".equals(tag)) {
            min = Integer.parseInt(bitrate_pre_main.get(0));
            max = Integer.parseInt(bitrate_pre_main.get(bitrate_pre_main.size() - 1));
        } else {
            min = Integer.parseInt(bitrate_pre_sub.get(0));
            max = Integer.parseInt(bitrate_pre_sub.get(bitrate_pre_sub.size() - 1));
        }
        if (etBitrateCus.getText().toString().length() > 0) {
            // Integer.parseInt throws if the box holds text that is not a whole number.
            int cur = Integer.parseInt(etBitrateCus.getText().toString());
            if (cur >= min && cur <= max) {
                return new int[]{cur, min, max};
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                return new int[]{0, min, max};
            }
        } else {
            return new int[]{min, min, max};
        }
    }

    /**
     * Returns false only when a CBR custom value is out of range, which makes putValue skip the
     * request. In VBR mode the Bitrate from the last config is sent unchanged.
     */
    private boolean getBitrate() {
        //CBR模式才有码流数值
        if ("CBR".equals(tmpConfig.BitrateType)) {
            if (spBitrate.getSelectedItemId() == 1) {
                //码流列表选中自定义，需检测自定义码流值
                if (checkBitrateValue()[0] == 0) return false;
                tmpConfig.Bitrate = String.valueOf(checkBitrateValue()[0]);
            } else {
                //码流列表选中列表中的任一value
                if ("main".equals(tag)) {
                    // Preset mode takes the value at `bitrateIndex` from the current stream's
                    // list, so the index must fit that list.
                    tmpConfig.Bitrate = bitrate_pre_main.get(bitrateIndex);
                } else {
                    tmpConfig.Bitrate = bitrate_pre_sub.get(bitrateIndex);
                }
            }
        }
        return true;
    }

    /**
     * Setting OPT_APPLY first lets the receiver show the save result and keeps a timeout from
     * rolling back the tag.
     */
    private void putValue() {
        curOPT = OPT_APPLY;
        String stream = "";
        if ("main".equals(tag)) {
            stream = "1";
        } else if ("sub".equals(tag)) {
            stream = "2";
        } else if ("sec".equals(tag)) {
            stream = "3";
        }

        if (!getBitrate()) return;
        String cmd = "PUT /Streams/" + curChannel + "/" + stream;
        String str = PutXMLString.getStreamXml(tmpConfig);
        // The PUT body goes after a blank line ("\r\n\r\n"), following the command line, in the
        // same way as an HTTP request.
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd + "\r\n\r\n" + str, PUT_CONFIG);
        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10000);
    }

    /**
     * Must run before a new config is shown, because the init methods append to these lists
     * instead of replacing them.
     */
    private void clearLists() {
        resolutionList.clear();
        frameList.clear();
        codecStringList.clear();
        etBitrateCus.setText("");
        capIndex = 0;
        typeIndex = 0;
        typeCodecIndex = 0;
        resolutionIndex = 0;
        bitrateCtlIndex = 0;
        bitrateIndex = 0;
        qualityIndex = 0;
    }

    /**
     * Highlights the button for the current tag and sets the other two to normal; an unknown tag
     * changes nothing.
     */
    private void resetButton() {
        if ("main".equals(tag)) {
            btnMain.setBackgroundResource(R.drawable.button_register_press);
            btnSub.setBackgroundResource(R.drawable.button_register_normal);
            btnSec.setBackgroundResource(R.drawable.button_register_normal);
        } else if ("sub".equals(tag)) {
            btnSub.setBackgroundResource(R.drawable.button_register_press);
            btnMain.setBackgroundResource(R.drawable.button_register_normal);
            btnSec.setBackgroundResource(R.drawable.button_register_normal);
        } else if ("sec".equals(tag)) {
            btnSec.setBackgroundResource(R.drawable.button_register_press);
            btnSub.setBackgroundResource(R.drawable.button_register_normal);
            btnMain.setBackgroundResource(R.drawable.button_register_normal);
        }
    }


    /*
    异步回调
    */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http"); //config的response
                    intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    LogManager.e("dev_", http);
                    // Replies for other devices are ignored, since the broadcast action is shared.
                    if (did == null || !did.equals(dev.getDid())) break;
                    // A reply that HttpUtils.checkInvalid rejects is treated as an unsupported
                    // feature and closes the activity.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        break;
                    }
                    String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    if (xmlInfo == null) break;
                    // Any recognized reply closes the dialog once the first load is over. During a
                    // first load, only the branch at the end closes it, after both config and
                    // capability have arrived.
                    if ((xmlInfo.contains(GET_CONFIG_XML) || xmlInfo.contains(GET_CAP_XML) || xmlInfo.contains("ResponseStatus")) && !firstLoad) {
                        exitDialog.dismiss();
                    }
                    //返回状态码
                    if (OPT_APPLY == curOPT && xmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                        if (responsestatus.requestURL.contains(PUT_CONFIG_XML)) {
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }

                    if (xmlInfo.contains(GET_CONFIG_XML)) {
                        if (200 == HttpUtils.getResponseCode(http)) {
                            clearLists();
                            getConfig = true;
                            // A new config replaces `tmpConfig`, so any unsaved spinner edits are
                            // lost. clearLists runs first so the spinners are rebuilt from empty
                            // lists.
                            tmpConfig = XmlUtils.parseSTREAMSConfig(HttpUtils.getResponseXML(http));
                            if (tmpConfig == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                break;
                            }
                            // On a first load this config is the main stream's and becomes
                            // `mConfig`. The capability request chains from it, and
                            // initSpinner(true) then returns without doing anything.
                            if (firstLoad) {
                                mConfig = tmpConfig;
                                String cmd = "GET /Streams/" + curChannel + "/CapabilityV2";
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CAP);
                            }
                            initSpinner(firstLoad);
                        } else {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    } else if (xmlInfo.contains(GET_CAP_XML)) {
                        if (200 == HttpUtils.getResponseCode(http)) {
                            getCap = true;
                            STREAMS streams = XmlUtils.parseSTREAMS(HttpUtils.getResponseXML(http));
                            // The capability reply only stores data; building the screen waits for
                            // the check below, because the config may arrive in either order
                            // relative to this.
                            dateList = streams.capList;
                            codecList = streams.codecList;

                        } else {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    }
                    // Runs once for each first load, when both replies have been parsed. Clearing
                    // `firstLoad` before initSpinner makes that call actually fill the spinners.
                    if (getConfig && getCap && firstLoad) {
                        exitDialog.dismiss();
                        firstLoad = false;
                        initButton();
                        initSpinner(firstLoad);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /*
        超时检测
     */
    private Handler handler = new Handler() {

        // Handles only TIME_OUT. A timeout during a first load closes the activity. A timed-out
        // stream switch restores the previous button highlight, but `tmpConfig` stays as it was.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    if (firstLoad) {
                        mActivity.finish();
                    }
                    if (curOPT != OPT_APPLY) {
                        tag = preTag;
                        resetButton();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted 10 seconds after each request. A reply that dismissed the dialog turns it into a
     * no-op.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private Dialog exitDialog;

    @Override
    public void onPause() {
        super.onPause();
        // Only hides the dialog; pending timeouts stay posted and do nothing once they see it is
        // not showing.
        if (exitDialog != null) exitDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // Unregisters from the activity that regFilter registered with.
            this.getActivity().unregisterReceiver(receiver);
        }
    }
}
