package com.velleno.vantech.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.R;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.ChannelVO;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
    public static boolean goPlayback = false;

    private MonitorInfo curSelectedMonitor;

    private MonitorView monitorView;
    //仅仅用于界面的处理
    private List<Integer> offLineDidPositions = new ArrayList<>();
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    //监视已选择的设备列表
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);

    private int channelCurSelected = 0;

    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;
    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private PopupWindow ptzPop;
    private RelativeLayout showPtz;

    private RelativeLayout ptzPointerLayout1;

    private LinearLayout mLlSpeak;

    private CheckBox ptz_auto;
    private CheckBox ptz_zoom;

    private CheckBox ptz_focus;
    private LinearLayout id_layout_ptz_operate;
    private LinearLayout id_layout_ptz_operate_focus;

    private CheckBox land_ptz_auto;
    private LinearLayout mLlSpeakLand;

    private LinearLayout monitorContent;
    private IRCUT ircut;
    private SharedPreferences session;

    /**
     * Stops every given monitor. Listeners are unregistered first, then streams are closed per
     * device, then each slot's state and overlays are reset. It ends by blocking the calling
     * thread for 100 ms.
     */
    private final void closeAutoPlayByFling(List<MonitorInfo> info) {
        for (MonitorInfo monitorInfo : info) {
            Monitor monitor = monitorInfo.monitor;
            if (null != monitor && !TextUtils.isEmpty(monitor.getDID())) {
                // Unregister before closing the stream so this monitor gets no more frames once
                // its state is cleared below.
                DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        List<ChannelVO> channels = new ArrayList<>(1); //初始容量为1
        for (MonitorInfo minfo : info) {
            ChannelVO vo = new ChannelVO();
            String did = minfo.getDid();
            DeviceInfo dinfo = minfo.getDeviceInfo();
            Monitor p2p = minfo.monitor;
            // This reads monitor without the null check used in the first loop, so every entry
            // needs a non-null monitor here.
            int channel = p2p.getMchannel();
            vo.did = did;
            vo.size = dinfo.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = dinfo.isOpenMask();
            // Merging depends on ChannelVO's equals. Matching entries collect every channel of the
            // same did, so each device is closed once below.
            if (channels.contains(vo)) {
                vo = channels.get(channels.indexOf(vo));
                vo.channels.add(channel);
            } else {
                channels.add(vo);
            }
        }

        for (ChannelVO vo : channels) {
            if (vo.isMask) {
                // Masked devices get a single close call per device rather than one per channel; a
                // single-channel device always closes "0".
                String channel = "0"; //NVR掩码的情况下，将所在关闭的channel关闭掉,
                if (vo.size > 1) {
                    channel = getChannel(vo.channels, vo.size);
                }
                DevicesManage.getInstance().closeVideoStream(vo.did, channel);
            } else {
                for (int channel : vo.channels) {
                    DevicesManage.getInstance().closeVideoStream(vo.did, String.valueOf(channel));
                }
            }
        }
        for (MonitorInfo monitorInfo : info) {
            int position = monitorInfo.getPosition();
            monitorInfo.setPlaying(false);
            monitorInfo.isOffLine = false;
            // Drops the last frame buffer and size so a later start does not draw a stale frame.
            monitorInfo.monitor.NotDataTime = 0;
            monitorInfo.monitor.m_yuvDatas = null;
            monitorInfo.monitor.m_width = 0;
            monitorInfo.monitor.m_height = 0;
            // Reverses the overlay state set by autoConnect: 16000 is hidden again and 15000 is
            // shown.
            monitorView.setViewVisibility(15000, View.VISIBLE, position);
            monitorView.setViewVisibility(16000, View.GONE, position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setTextTitle(position, "");
            // Clears the in-use flag so the channel can be selected again.
            FList.getInstance().setChannelIsUsed(monitorInfo.getDid(), monitorInfo.getChannel(), false);
        }
        try {
            // Runs on the caller's thread. An interrupt is only printed and the method returns
            // normally.
            Thread.sleep(100); //暂停100毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 160 for a slot only when that slot is not already in offLineDidPositions.
     * Repeated calls therefore schedule one 15 s check per slot until the position leaves the
     * list.
     */
    private void autoConnect(MonitorInfo monitorInfo) {
        DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
        int myPosition = monitorInfo.getPosition();
        if (!offLineDidPositions.contains(myPosition)) {
            offLineDidPositions.add(myPosition);
            monitorView.setViewVisibility(19000, View.GONE, myPosition);
            monitorView.setViewVisibility(16000, View.VISIBLE, myPosition);
            Message message = Message.obtain();
            message.what = 160;
            message.arg1 = myPosition;
            // 15 * 1000 = 15000 ms; arg1 carries the slot position for the handler.
            handler.sendMessageDelayed(message, 15 * 1000);
        }
    }

    /**
     * Appends to selectedDevices without clearing it, so calling this twice duplicates entries.
     */
    private final void getSelectedDevices(List<ChannelInfo> devices) {
        for (ChannelInfo channelInfo : devices) {
            String did = channelInfo.getDid();
            int channel = channelInfo.getChannel();
            String name = channelInfo.getName();
            String nickName = channelInfo.getNickName();
            int channelSize = channelInfo.getChannelSize();
            // indexOf returns the first equal element, so entries that compare equal share one
            // position. It also makes the loop quadratic in list size.
            int position = devices.indexOf(channelInfo);
            boolean isPlay = channelInfo.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name, position, nickName, channelSize, isPlay));
        }
    }

    private void changeSpeakStatus(boolean speakStatus) {
        // Only the portrait view is checked; the landscape view is assumed to be bound whenever it
        // is.
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(speakStatus);
            mLlSpeakLand.setSelected(speakStatus);
        }
    }

    /**
     * Highlights status 0 (normal), 1 (color) or 2 (intelli); any other value leaves all colors
     * unchanged. Inactive items are black in portrait and white in landscape.
     */
    private void resetIrcutTv(int status) {
        int idColorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        switch (status) {
            case 0:
                //normal
                ircutNormal.setTextColor(idColorPrimary);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                //normal 横屏
                ircutNormalLand.setTextColor(idColorPrimary);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;

            case 1:
                //color
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(idColorPrimary);
                ircutIntelli.setTextColor(Color.BLACK);
                //color 横屏
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(idColorPrimary);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;

            case 2:
                //intelli
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(idColorPrimary);
                //intelli 横屏
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(idColorPrimary);
                break;
        }
    }

    private void setIrcut() {
        if (ircut != null) {
            // Drops any pending 140 before posting 130, so a queued 140 cannot run after this
            // request starts.
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);

            // channelCurSelected must be a valid index into devices, or get() throws.
            if (devices.get(channelCurSelected).getChannelSize() == 1) {
                // ch1
                String CMD = "PUT /Images/1/IrCutFilter" +
                        "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /Images/1/IrCutFilter");
            } else {
                // nvr
                String CMD = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter" +
                        "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /Images/1/IrCutFilter");
            }
        }
    }

    private void switchBackView() {
        // This static flag is shared by every instance and is set before the prefs are written.
        goPlayback = true;
        final SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        // commit() writes synchronously, so the did and channel are stored before the playback
        // screen is reached.
        editor.commit();

        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
        // Navigation happens only if a fragment tagged "MENU" is attached; otherwise only the
        // prefs and the flag change.
        if (menuFragment != null) {//menu打开中
            menuFragment.jump2PlayBackItem();
        }
    }

    private void showPtzPointer(boolean visible) {
        // Inflated once and reused, so the touch listeners are attached only on the first call.
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, visible);
    }

    private void showPopPtzPointer() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_live_ptz_position, null);
        TextView tvSet = (TextView) view.findViewById(R.id.ptz_pointer_set);//set
        TextView tvGoto = (TextView) view.findViewById(R.id.ptz_pointer_goto);//goto
        TextView tvDelete = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        TextView tv0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView tv1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView tv2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView tv3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView tv4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView tv5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView tv6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView tv7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView tv8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView tv9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);
        final EditText etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        // Holds the typed preset digits. Every digit handler rejects a digit that would push the
        // value above 256, so the value always stays within 0–256.
        final StringBuffer ptzStr = new StringBuffer();//set数据
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty buffer or 0 is rejected. Otherwise the one-based preset is sent
                // zero-based, e.g. typed 12 sends Param1=11 and typed 256 sends 255.
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else if (Integer.parseInt(ptzStr.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else {
                    // The channel path is one-based, like setIrcut.
                    String CMD = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set" +
                            "\r\n\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /PTZ/1/Presets/Set");
                    handler.sendEmptyMessage(130);
                }
            }

        });
        tvGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks and the same minus-one mapping as Set.
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else if (Integer.parseInt(ptzStr.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                } else {
                    String CMD = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto" +
                            "\r\n\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), CMD, "PUT /PTZ/1/Presets/Goto");
                    handler.sendEmptyMessage(130);
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // Leading zeros parse as 0, so "0" followed by "0" stays allowed. Only values
                // above 256 drop the new digit.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        //创建PopupWindow对象，指定宽度和高度
        ptzPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置window背景
        ptzPop.setFocusable(true);
        // A fully transparent background drawable is set so that the focusable popup can be
        // dismissed by touching outside it.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);

        //获得窗体属性，调暗背景
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup is open. onDismiss restores alpha to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                // Cleared so a new popup is built on the next open. All PTZ state then returns to
                // mode 4 in the current orientation.
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);

                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }
            }
        });

    }

    /**
     * 1 opens the preset popup, 2 shows the zoom controls, 3 shows the focus controls, and 4 shows
     * the direction pointer. Any other value only makes showPtz visible.
     */
    private void ptzControl(int type) {
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            // The pointer overlay is hidden in every mode except 4.
            showPtzPointer(false);
        } else if (type == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (type == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }

    }

    PTZListener ptzListener;

}
