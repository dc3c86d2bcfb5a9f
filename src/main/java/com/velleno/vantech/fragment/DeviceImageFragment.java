/*
 * Fetches a device channel's image colour settings (brightness, contrast, saturation, hue,
 * sharpness), shows them on five seek bars next to a live video preview, and writes any change
 * back to the device. initData sends a GET command through DevicesManage.cmd902, shows a blocking
 * dialog and arms a 10-second timeout. Replies come back as broadcasts to the receiver: an Image
 * reply is parsed into mImage, which fills the views and starts the video, while a ResponseStatus
 * reply to a PUT shows a success or error toast. Slider releases are debounced for 2 seconds,
 * after which the handler sends a PUT built from the current mImage. onDestroy cancels the
 * timeout, unregisters the receiver and closes the video stream.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.IMAGE;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备颜色调节
 */
public class DeviceImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Matched as a substring of the reply's XML info to recognise the answer to the GET request.
     */
    private static final String GET_IMAGE_XML = "Image";
    /**
     * Request-line prefixes; the 1-based channel number is appended, and the same prefix is passed
     * to cmd902 as its last argument.
     */
    private static final String GET_IMAGE = "GET /Images/";
    private static final String PUT_IMAGE = "PUT /Images/";
    /**
     * Matched as a substring of a ResponseStatus requestURL to recognise the answer to a PUT.
     */
    private static final String PUT_IMAGE_XML = "/Images/";

    /**
     * Each bar runs from 0 to 100 once initViews sets its max, and each bar's value is mirrored
     * into the TextView of the same order.
     */
    private SeekBar sbBright, sbContrast, sbSaturability, sbChroma, sbAcutance;//明度，对比度，饱和度，色度，清晰度
    private TextView tvBright, tvcontrast, tvsaturability, tvchroma, tvacutance;
    private TextView tvReset;

    private Activity mAcitivity;
    private DeviceInfo dev;
    private Monitor mMonitor;

    /**
     * Index into FList used by initData to find the device, so setPosition must be called before
     * initData runs.
     */
    private int position;

    /**
     * Handler message codes: TIME_OUT closes the screen, SET_IMAGE_HANDLER sends the PUT.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_IMAGE_HANDLER = 2;
    private Dialog defaultDialog;
    /**
     * Null until an Image reply is parsed; after that the slider listeners edit its strings in
     * place and the PUT serialises it.
     */
    private IMAGE mImage;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_image, container, false);
        sbBright = (SeekBar) v.findViewById(R.id.live_sb_bright);
        sbContrast = (SeekBar) v.findViewById(R.id.live_sb_contrast);
        sbSaturability = (SeekBar) v.findViewById(R.id.live_sb_saturability);
        sbChroma = (SeekBar) v.findViewById(R.id.live_sb_chroma);
        sbAcutance = (SeekBar) v.findViewById(R.id.live_sb_acutance);

        tvBright = (TextView) v.findViewById(R.id.live_bright_tv);
        tvcontrast = (TextView) v.findViewById(R.id.live_contrast_tv);
        tvsaturability = (TextView) v.findViewById(R.id.live_saturability_tv);
        tvchroma = (TextView) v.findViewById(R.id.live_chroma_tv);
        tvacutance = (TextView) v.findViewById(R.id.live_acutance_tv);
        tvReset = (TextView) v.findViewById(R.id.live_image_reset);

        mMonitor = (Monitor) v.findViewById(R.id.dev_image_monitor);
        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        // The monitor needs the device id here because startPlay returns early when it is empty.
        dev = FList.getInstance().get(position);
        mMonitor.setDID(dev.getDid());
        regFilter();
        // The channel index is zero-based but the device path is one-based, so index 0 gives "GET
        // /Images/1".
        final String cmd = GET_IMAGE + (dev.getChannelIndex() + 1);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_IMAGE);
        // Built once and reused; it cannot be cancelled by the user, so only a reply or the
        // timeout dismisses it.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // After 10 seconds the runnable posts TIME_OUT only if the dialog is still showing, so a
        // reply that dismissed it in time cancels the effect.
        handler.postDelayed(runnable, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices, or with no deviceId, are ignored.
                    if (did != null && did.equals(dev.getDid())) {
                        // A reply that HttpUtils rejects is treated as unsupported: the dialog
                        // closes, a toast shows and the host activity finishes.
                        if (!HttpUtils.checkInvalid(http)) {
                            defaultDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                        if (xmlInfo != null) {
                            // Reply type is chosen by substring: text containing "Image" is taken
                            // as the GET answer before the ResponseStatus branch is tried.
                            if (xmlInfo.contains(GET_IMAGE_XML)) {
                                defaultDialog.dismiss();
                                mImage = XmlUtils.parseImage(HttpUtils.getResponseXML(http));
                                if (mImage != null) {
                                    // Views are filled before playback starts, and nothing happens
                                    // if parsing returned null.
                                    initViews();
                                    startPlay(mMonitor);
                                }
                            } else if (xmlInfo.contains("ResponseStatus")) {
                                RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                // Only status replies whose request URL contains "/Images/" are
                                // handled here; a statusCode of "0" counts as success and any
                                // other value as an error.
                                if (response.requestURL.contains(PUT_IMAGE_XML)) {
                                    defaultDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // Shown whenever TIME_OUT arrives, but the activity is finished only when the
                    // dialog exists.
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                case SET_IMAGE_HANDLER:
                    // Request line, a blank line ("\r\n\r\n"), then the XML body built from
                    // mImage; for channel index 0 this starts "PUT /Images/1" followed by the
                    // body.
                    final String cmd = PUT_IMAGE + (dev.getChannelIndex() + 1) + "\r\n\r\n" + PutXMLString.getImagePutString(mImage);
                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_IMAGE);
                    break;

            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An open dialog means no reply has arrived yet.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Registered on the activity rather than the fragment, so it stays active until onDestroy
     * unregisters it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout from finishing the activity after the fragment is gone.
        handler.removeCallbacks(runnable);
        if (defaultDialog != null)
            defaultDialog.dismiss();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        // Channel size and mask flag decide whether the stream is closed by plain channel number
        // or by mask string.
        closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask()); //关闭视频
    }

    /**
     * Integer.parseInt throws NumberFormatException if a parsed field is not an integer string, so
     * the device must report whole numbers.
     */
    private void initViews() {
        tvBright.setText(mImage.Color_Brightness);
        tvcontrast.setText(mImage.Color_Contrast);
        tvsaturability.setText(mImage.Color_Saturation);
        tvchroma.setText(mImage.Color_Hue);
        tvacutance.setText(mImage.Color_Sharpness);

        //滑动条相关
        sbBright.setMax(100);
        // setProgress also fires onProgressChanged, which writes the same value back into mImage
        // and the label.
        sbBright.setProgress(Integer.parseInt(mImage.Color_Brightness));
        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Releasing the thumb cancels any pending send and schedules a new one 2 seconds
            // later, so several quick adjustments on any bars produce one PUT carrying all current
            // values.
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                // Every step updates the label and mImage locally; nothing is sent until the thumb
                // is released.
                tvBright.setText(progress + "");
                mImage.Color_Brightness = progress + "";
            }
        });

        //滑动条相关
        sbContrast.setMax(100);
        sbContrast.setProgress(Integer.parseInt(mImage.Color_Contrast));
        sbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                tvcontrast.setText(progress + "");
                mImage.Color_Contrast = progress + "";
            }
        });

        //滑动条相关
        sbSaturability.setMax(100);
        sbSaturability.setProgress(Integer.parseInt(mImage.Color_Saturation));
        sbSaturability.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                tvsaturability.setText(progress + "");
                mImage.Color_Saturation = progress + "";
            }
        });

        //滑动条相关
        sbChroma.setMax(100);
        sbChroma.setProgress(Integer.parseInt(mImage.Color_Hue));
        sbChroma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                tvchroma.setText(progress + "");
                mImage.Color_Hue = progress + "";
            }
        });

        //滑动条相关
        sbAcutance.setMax(100);
        sbAcutance.setProgress(Integer.parseInt(mImage.Color_Sharpness));
        sbAcutance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                tvacutance.setText(progress + "");
                mImage.Color_Sharpness = progress + "";
            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setProgress call runs the listener, which already stores "50" in mImage and
                // the label.
                sbBright.setProgress(50);
                sbContrast.setProgress(50);
                sbSaturability.setProgress(50);
                sbChroma.setProgress(50);
                sbAcutance.setProgress(50);
                // Sets all five fields to "50" directly as well, so mImage holds the reset values
                // regardless of listener order.
                mImage.Color_Sharpness = mImage.Color_Hue = mImage.Color_Saturation = mImage.Color_Contrast = mImage.Color_Brightness = "50";
                // Reset uses the same 2-second debounce as the sliders.
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
    }

    /**
     * Posts a message instead of sending directly, so the PUT is built on the handler's thread
     * from the latest mImage.
     */
    private Runnable ImageRunnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(SET_IMAGE_HANDLER);
        }
    };

    /**
     * Registers the monitor as the audio/video listener for channel 0 of the device, then opens
     * that channel's stream with quality 5 on a worker thread.
     */
    private void startPlay(Monitor monitor) {
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        // Fixed at 0 here, independent of dev.getChannelIndex().
        int channel = 0;

        if (monitor != null) {
            DevicesManage.getInstance().regAVListener(did, channel, monitor);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    private void openVideoStream(String did, String channel, int quality) {
        // Starts a new thread on each call.
        new Thread(new StartVideo(did, channel, String.valueOf(quality))).start();
    }

    private void closeSingleVideo(Monitor monitor, int ChannelSize, boolean isOpenMask) {
        if (monitor == null)
            return;
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        // Uses the monitor's own channel rather than the one startPlay opened.
        int channel = monitor.getMchannel();
        String mChannel = String.valueOf(channel);

        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
        // For multi-channel devices with masking enabled, the channel argument becomes a mask
        // string naming only this channel.
        if (ChannelSize > 1 && isOpenMask) {    //是否支持多通道和判定是否打开了掩码

            List<Integer> playChannels = new ArrayList<Integer>();
            playChannels.add(channel);
            mChannel = getChannel(playChannels, ChannelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, mChannel);
        // Clears the frame size and YUV buffer held by the monitor.
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;

    }

    /**
     * Holds the arguments for one openVideoStream call, letting it run off the calling thread.
     */
    public final class StartVideo implements Runnable {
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
            // The fourth argument is passed as null.
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * Builds "mask" plus one character per channel from 0 to size - 1: '1' if the list contains
     * that channel, '0' otherwise. With list [1] and size 4 the result is "mask0100"; size 0 gives
     * just "mask".
     */
    private String getChannel(List<Integer> list, int size) {
        StringBuffer sb = new StringBuffer();
        sb.append("mask");
        for (int i = 0; i < size; i++) {
            if (list.contains(i)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

}
