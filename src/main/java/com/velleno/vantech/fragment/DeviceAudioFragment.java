/*
 * Reads and edits one device's audio settings (input method, input volume and output volume)
 * through a request and reply exchange carried by broadcasts. initData picks the device at the set
 * position, registers the receiver, sends the GET request through DevicesManage and shows a
 * blocking dialog with a 10-second timeout. The receiver parses replies for this device: an audio
 * reply fills mAudio and the controls, and a status reply reports whether a save worked. The seek
 * bars and spinner write changes straight into mAudio, and the save button sends mAudio back as a
 * PUT with the same dialog and timeout. setPosition must be called before initData to target the
 * right device.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.xmlconfig.AUDIO;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

public class DeviceAudioFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message code for the timeout; the 10000 ms delay itself is passed to postDelayed.
     */
    private static final int TIME_OUT         = 0;                                                    // 请求超时
    /**
     * The request line also serves as the tag of the GET call; GET_AUDIO_XML is matched against a
     * reply's XML tag name.
     */
    private static final String GET_AUDIO     = "GET /Streams/AudioStream";
    private static final String GET_AUDIO_XML = "AudioStream";
    private static final String PUT_AUDIO     = "PUT /Streams/AudioStream";
    /**
     * Matched against the requestURL of a status reply, so that only replies to the audio PUT
     * count as save results.
     */
    private static final String PUT_AUDIO_XML = "/Streams/AudioStream";

    private Dialog         defaultDialog;
    private DeviceInfo     dev;
    /**
     * Index into FList; stays 0 unless setPosition is called first.
     */
    private int            position;
    /**
     * Stays null until a GET reply parses. Until then the listeners and the save button leave it
     * alone.
     */
    private AUDIO          mAudio;
    private Button         btnSave;

    private Spinner        spAudioType;                                                              // 声音类型
    private SeekBar        sbInput;                                                                  // 声音输入
    private SeekBar        sbOutput;                                                                 // 声音输出

    private TextView       tvAudioFormat;
    private TextView       tvInput;
    private TextView       tvOutput;
    /**
     * Set in initData from getActivity(), and used for registering the receiver and for the
     * timeout toast.
     */
    private Activity mAcitivity;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RESPONSESTATUS reponse;
            switch (action) {
            case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                // 通过HTTP请求参数
                String http = intent.getStringExtra("http");
                intent.getStringExtra("tag");
                String did = intent.getStringExtra("deviceId");
                // Broadcasts for other device ids, or with no id at all, are ignored.
                if (null != did && did.equals(dev.getDid())) {
                    // When checkInvalid returns false the device is treated as unsupported: the
                    // dialog closes, a toast is shown and the whole activity finishes.
                    if (!HttpUtils.checkInvalid(http)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        break;
                    }

                    // A reply whose tag matches neither branch is ignored and the dialog stays up,
                    // so the timeout toast appears after 10 seconds.
                    String xmlTag = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    if (xmlTag != null) {
                        // 获取音频项
                        if (xmlTag.contains(GET_AUDIO_XML)) {
                            defaultDialog.dismiss();
                            // A null parse result is treated the same as an unsupported device.
                            mAudio = XmlUtils.parseAudio(HttpUtils.getResponseXML(http));

                            if (mAudio == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                                break;
                            }
                            // 根据音频参数刷新界面
                            initViewByDate();
                        } else if (xmlTag.contains("ResponseStatus")) {
                            // A status code of "0" means the save succeeded; any other code shows
                            // the error toast.
                            reponse = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            if (reponse.requestURL.contains(PUT_AUDIO_XML)) {
                                defaultDialog.dismiss();
                                if ("0".equals(reponse.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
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

    /** Handler机制 */
    private Handler handler            = new Handler() {
                                           // The timeout shows a toast and closes the dialog, if
                                           // one exists.
                                           public void handleMessage(Message msg) {
                                               super.handleMessage(msg);
                                               switch (msg.what) {
                                               case TIME_OUT:
                                                   ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                                                   if (null != defaultDialog) {
                                                       defaultDialog.dismiss();
                                                   }
                                                   break;
                                               }
                                           };
                                       };

    /**
     * Runs 10 seconds after a request. It raises TIME_OUT only if the dialog is still showing, so
     * a reply that already dismissed the dialog suppresses the toast without removing this
     * callback.
     */
    private Runnable       runnable           = new Runnable() {

                                                  @Override
                                                  public void run() {
                                                      if (defaultDialog.isShowing()) {
                                                          handler.sendEmptyMessage(TIME_OUT);
                                                      }
                                                  }
                                              };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_audio, container, false);
        tvAudioFormat = (TextView) v.findViewById(R.id.dev_audio_code);
        tvInput = (TextView) v.findViewById(R.id.dev_audio_tv_input);
        tvOutput = (TextView) v.findViewById(R.id.dev_audio_tv_output);

        sbInput = (SeekBar) v.findViewById(R.id.dev_audio_sb_input);
        sbOutput = (SeekBar) v.findViewById(R.id.dev_audio_sb_output);

        spAudioType = (Spinner) v.findViewById(R.id.dev_audio_type);
        btnSave = (Button) v.findViewById(R.id.frag_audio_save);

        // With a maximum of 100, each progress value is used directly as the volume string.
        sbInput.setMax(100);
        sbOutput.setMax(100);

        sbInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires when initViewByDate sets the progress, which writes the same
                // value back. For example, progress 75 stores "75" in AudioInVolume and shows
                // "75".
                if (mAudio != null) {
                    mAudio.AudioInVolume = String.valueOf(progress);
                }
                tvInput.setText("" + progress);
            }
        });

        sbOutput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mAudio != null) {
                    mAudio.AudioOutVolume = String.valueOf(progress);
                }
                tvOutput.setText("" + progress);
            }
        });

        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mAudio != null) {
                    // Position 0 maps to "microphone" and any other position to "line-in";
                    // initViewByDate applies the reverse mapping.
                    if (position == 0) {
                        mAudio.AudioInMethod = "microphone";
                    } else {
                        mAudio.AudioInMethod = "line-in";
                    }
                }

            }
        });

        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnSave.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        regFilter();
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, GET_AUDIO);
        // Built once and reused for both GET and PUT. It is not cancelable, so the user waits for
        // a reply or the timeout.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        handler.postDelayed(runnable, 10000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.frag_audio_save:
            // Nothing is sent before the device's audio settings have loaded.
            if (mAudio != null) {
                // The command is the request line, a blank line ("\r\n\r\n") and then the XML body
                // built from mAudio. The old timer is removed so that the 10 seconds count from
                // this save.
                String cmd = PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudio(mAudio);
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_AUDIO);
                defaultDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
            }
            break;
        }
    }

    private void initViewByDate() {
        tvAudioFormat.setText(mAudio.AudioInCodec);
        // AudioInVolume must hold a decimal integer, or parseInt throws. An empty AudioOutVolume
        // leaves the output bar where it was.
        sbInput.setProgress(Integer.parseInt(mAudio.AudioInVolume));
        if (mAudio.AudioOutVolume.length() > 0) {
            sbOutput.setProgress(Integer.parseInt(mAudio.AudioOutVolume));
        }
        if ("line-in".equals(mAudio.AudioInMethod)) {
            spAudioType.setSelection(1);
        } else {
            spAudioType.setSelection(0);
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // From API 33 (Tiramisu) the receiver is registered as not exported, so it gets only
        // broadcasts from this app; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAcitivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAcitivity.registerReceiver(receiver, filter);
        }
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
        // Removing the timer and any queued TIME_OUT keeps the timeout toast from appearing after
        // destruction. The receiver is unregistered from getActivity(), which must still be
        // attached at this point.
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        if (defaultDialog != null) {
            defaultDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
