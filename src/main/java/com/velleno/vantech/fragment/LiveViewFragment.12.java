package com.velleno.vantech.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class LiveViewFragment extends BaseFragment implements
        View.OnClickListener, IAVListener {
    private MonitorView monitorView;
    private ArrayList<MonitorInfo> playDevices;
    private List<ChannelInfo> liveViewLists;
    private LinearLayout id_land_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus;
    private ImageView land_iv_plus;
    private ImageView land_iv_reduce;
    private ImageView land_iv_plus_foucus;
    private ImageView land_iv_reduce_focus;
    private RelativeLayout land_showPtz;
    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_focal_length;
    private CheckBox land_ptz_focus;
    private boolean isSpeak = false;
    private boolean isPtzLeft = false, isPtzRight = false, isPtzUp = false,
            isPtzDown = false, isPtzPlus = false, isPtzReduce = false,
            isPtzPlusFoucus = false, isPtzReduceFoucus = false;


    /**
     * Switches the landscape PTZ panel between modes. 1 is auto, 2 is focal-length zoom, 3 is
     * focus, and 4 shows the pointer only. The chosen checkbox is marked selected and the other
     * two cleared. Any other type only makes the panel visible.
     */
    private void ptzControlLand(int type) {
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }

        if (1 == type) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);

            // In auto mode the popup pointer is shown, and the in-panel pointer is hidden after
            // it.
            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);

        } else if (2 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);

            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);

            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);

            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * Handles press-and-hold PTZ buttons. ACTION_DOWN sends a "start" command and sets a flag. A
     * later ACTION_UP or ACTION_CANCEL sends the matching "stop" and clears the flag. Stop must
     * repeat the exact command name that start sent, because the flag only records which command
     * is running.
     */
    class PTZListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (id) {
                case R.id.land_iv_plus:
                case R.id.iv_plus:
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        // Consuming ACTION_DOWN keeps the rest of the gesture on this view, so the
                        // UP or CANCEL that stops the motion reaches this listener.
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce:
                case R.id.iv_reduce:
                    int action1 = event.getAction();
                    if (action1 == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                case R.id.iv_plus_foucus:

                    int action3 = event.getAction();
                    if (action3 == MotionEvent.ACTION_DOWN) {

                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                case R.id.iv_reduce_focus:
                    int action4 = event.getAction();
                    if (action4 == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                String.valueOf(curSelectedMonitor.getChannel()),
                                "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
                // The vertical and horizontal buttons send the opposite direction name: iv_ptz_up
                // starts "down", iv_ptz_left starts "right", and so on. The flags follow the
                // command sent, not the button pressed. Change a button's command, flag and stop
                // branch together.
                case R.id.iv_ptz_up:
                    int action5 = event.getAction();
                    // Pan and tilt read speed from the "ptz_speed" preference, default 5, with
                    // "500" as the next argument. Zoom and focus always send the fixed "10" and
                    // "100".
                    if (action5 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "down",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_left:
                    int action6 = event.getAction();
                    if (action6 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "right",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_right:
                    int action7 = event.getAction();
                    if (action7 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "left",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    int action8 = event.getAction();
                    if (action8 == MotionEvent.ACTION_DOWN) {
                        DevicesManage
                                .getInstance()
                                .ptzNormal(
                                        curSelectedMonitor.getDid(),
                                        String.valueOf(curSelectedMonitor
                                                .getChannel()),
                                        "up",
                                        session.getInt("ptz_speed", 5) + "",
                                        "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
            }

            // This is an else-if chain, so only the first set flag is stopped per event. It relies
            // on at most one PTZ motion running at a time. If two flags were ever set, the second
            // would stop only on a later UP or CANCEL.
            if (isPtzDown) {
                int action9 = event.getAction();
                if (action9 == MotionEvent.ACTION_UP
                        || action9 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "down",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzDown = false;
                }
            } else if (isPtzRight) {
                int action10 = event.getAction();
                if (action10 == MotionEvent.ACTION_UP
                        || action10 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "right",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzRight = false;
                }
            } else if (isPtzLeft) {
                int action12 = event.getAction();
                if (action12 == MotionEvent.ACTION_UP
                        || action12 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "left",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzLeft = false;
                }
            } else if (isPtzUp) {
                int action14 = event.getAction();
                if (action14 == MotionEvent.ACTION_UP
                        || action14 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()),
                                    "up",
                                    session.getInt("ptz_speed", 5) + "", "500",
                                    "stop");
                    isPtzUp = false;
                }
            } else if (isPtzPlus) {
                int action14 = event.getAction();
                if (action14 == MotionEvent.ACTION_UP
                        || action14 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "zoomin", "10",
                                    "100", "stop");
                    isPtzPlus = false;
                }
            } else if (isPtzReduce) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "zoomout", "10",
                                    "100", "stop");
                    isPtzReduce = false;
                }
            } else if (isPtzPlusFoucus) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "focus_far", "10",
                                    "100", "stop");
                    isPtzPlusFoucus = false;
                }

            } else if (isPtzReduceFoucus) {
                int action15 = event.getAction();
                if (action15 == MotionEvent.ACTION_UP
                        || action15 == MotionEvent.ACTION_CANCEL) {
                    DevicesManage
                            .getInstance()
                            .ptzNormal(
                                    curSelectedMonitor.getDid(),
                                    String.valueOf(curSelectedMonitor
                                            .getChannel()), "focus_near", "10",
                                    "100", "stop");
                    isPtzReduceFoucus = false;
                }
            }
            // Every event is consumed, including moves and events on views with no case above.
            return true;

        }
    }

    /**
     * Push-to-talk: talking runs while the button is held. The live audio stream is closed during
     * talk and reopened after, but only when isSupportAudio is true.
     */
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (R.id.ll_speak == id || R.id.land_ll_speak == id) {
                // When the selected channel fails the status check, the event is consumed and talk
                // never starts.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (isSupportAudio) {
                        String did = curSelectedMonitor.getDid();
                        // The audio stream is closed before startTalk so the device's own audio is
                        // not playing while the user speaks.
                        DevicesManage.getInstance().closeAudioStream(
                                did,
                                String.valueOf(curSelectedMonitor.getChannel()));
                    }

                    ToastUtil.showToast(mActivity,
                            getString(R.string.start_talk));
                    DevicesManage.getInstance().startTalk(
                            curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(
                            curSelectedMonitor.getDid(), "start");
                    isSpeak = true;
                    changeSpeakStatus(isSpeak);
                    // Returning false lets the view's own touch handling run as well.
                    return false;
                }
            }


            // Stopping is guarded by isSpeak, so an UP or CANCEL without a prior start sends no
            // stop commands.
            if (isSpeak) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    ToastUtil.showToast(mActivity,
                            getString(R.string.stop_talk));
                    DevicesManage.getInstance().stopTalk(
                            curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(
                            curSelectedMonitor.getDid(), "stop");
                    isSpeak = false;
                    changeSpeakStatus(isSpeak);

                    // The stream is reopened only after stopTalk and the "stop" speak call,
                    // mirroring the order used at start.
                    if (isSupportAudio) {
                        String did = curSelectedMonitor.getDid();
                        DevicesManage.getInstance().openAudioStream(
                                did,
                                String.valueOf(curSelectedMonitor.getChannel()));
                    }
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Periodic task that refreshes each online window's label and drives the no-data mask. It runs
     * off the UI thread, so UI work is posted to handler as messages: 180 sets the label, 170
     * shows the mask, 190 closes it.
     */
    class CodeRateTimerTask extends TimerTask {
        private StringBuilder nickName = new StringBuilder();
        private Message message;

        @Override
        public void run() {
            // Iterates under the playDevices lock. Code that changes this list elsewhere must lock
            // the same object, or iteration can fail with a concurrent modification.
            synchronized (playDevices) {
                for (MonitorInfo monitorInfo : playDevices) {
                    if (!monitorInfo.isOffLine) {
                        // The builder is reused across windows and ticks. It is cleared first, and
                        // toString() takes a copy before the message is sent.
                        nickName.setLength(0);
                        nickName.append(monitorInfo.getNickName());
                        // The channel number is appended 1-based, and only for multi-channel
                        // devices. For example, channel index 1 on a 4-channel device named Cam
                        // gives "Cam-2".
                        if (monitorInfo.getChannelSize() > 1) {
                            nickName.append("-").append(
                                    monitorInfo.getChannel() + 1);
                        }
                        // 视屏质量
                        int quality = monitorInfo.getQuality();
                        // Quality codes 0, 4 and 5 show as smooth, 1 to 3 as distinct, and any
                        // other value as HD.
                        if (quality == 5
                                || quality == 4
                                || quality == 0) {
                            nickName.append("-").append(quality_smooth);

                        } else if (quality == 3
                                || quality == 1
                                || quality == 2) {
                            nickName.append("-").append(quality_distinct);

                        } else {
                            nickName.append("-").append(quality_hd);
                        }

                        // Full label example: "Cam-2-" plus the smooth text, then "-128KB/s" when
                        // codeRate is 128.
                        nickName.append("-").append(monitorInfo.monitor.codeRate).append("KB/s");
                            int position = monitorInfo.getPosition();
                        // A new Message is obtained for each send, because a message already
                        // queued on handler must not be reused.
                        message = Message.obtain();
                        message.what = 180;
                        message.arg1 = position;
                        message.obj = nickName.toString();
                        handler.sendMessage(message);

                        // Count ticks without data; past 20 the mask view is shown
                        monitorInfo.monitor.NotDataTime++;
                        // The counter rises once per tick and is not reset here. The mask message
                        // repeats on every tick once the counter is past 20.
                        if (monitorInfo.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = 170;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                        // Data is arriving while the mask is visible: close it
                        if (monitorInfo.monitor.m_yuvDatas != null
                                && monitorView.getViewVisibility(
                                16000, position) == View.VISIBLE) {
                            message = Message.obtain();
                            message.what = 190;
                            message.arg1 = position;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * 屏幕截图，按设备维度(Capture the screen)
     *
     * @param context   Context上下文
     * @param uid       string设备唯一标识
     * @param pos       int视频播放窗口索引
     * @param bitmap    Bitmap 图透
     * @param nickName  string设备名
     */
    public static final void screenShotsByDevice(Context context, String uid, int pos, Bitmap bitmap, String nickName) {
        //  保存文件所需要的sd目录是否可用
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                ) {
            // Without mounted external storage nothing is deleted or saved.
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        File file = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        // list() returns null when the directory is missing or unreadable. Deletion is then
        // skipped and the save is still attempted.
        String[] fileList = file.list();
        if (fileList != null) {
            for (String f : fileList) {
                // Only the first file whose name starts with uid is removed. This keeps one stored
                // snapshot per device, as long as at most one already exists.
                if (f.startsWith(uid)) {
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH + f);
                    break;
                }
            }
        }

        // The success broadcast is sent only when the save reports true. A failed save sends no
        // broadcast and shows no message.
        if (MediaManager.saveScreenShotByDevice(context, uid, pos, bitmap, nickName)) {
            Intent mIntent = new Intent();
            mIntent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(mIntent);
        }
    }

    /**
     * 删除截图，根据图片名(delete screen)
     * @param imagePath 图片名称
     */
    public static final void deleteImageByPath(String imagePath) {
        File file = new File(imagePath);
        // The result of delete() is ignored, so a missing or undeletable file passes silently.
        file.delete();
    }

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private int channelCurSelected = 0;

    private MonitorInfo curSelectedMonitor;

    private SharedPreferences session;

    /**
     * 检查恢复播放的设备是否存在
     *
     * @return 是否全部存在
     */
    private boolean checkRestorePlay(List<ChannelInfo> liveViewLists) {
        // A null or empty list returns false, so there is nothing to restore.
        if (liveViewLists == null || liveViewLists.size() == 0) {
            return false;
        }
        for (int i = 0; i < liveViewLists.size(); i++) {
            // Returns false as soon as one saved channel's device is no longer in FList. Restore
            // is all-or-nothing.
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(liveViewLists.get(i).getDid());
            if (deviceInfo == null) {
                return false;
            }
        }
        return true;
    }

    private boolean isSupportAudio = false;

    private String quality_hd;
    private String quality_distinct;

    private String quality_smooth;
}
