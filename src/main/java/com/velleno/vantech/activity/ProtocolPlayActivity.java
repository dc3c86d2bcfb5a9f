/*
 * Plays a locally recorded video file whose path and preview-image path arrive as intent extras.
 * It offers play/pause, seeking, an audio toggle, snapshots, sharing, export and delete. Playback
 * runs through DevicesManage, keyed by did, which is parsed from the file name; single_monitor and
 * this activity are registered as its listeners. Timestamp callbacks come back through
 * updateMoreDataAVInfoDate into msgHandler to move the seek bars, and a playback-finish broadcast
 * resets the view to the preview image. Portrait and landscape each have their own header and
 * seek-bar pair, and exitDialog is a shared blocking dialog used by export and seeking.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.fragment.PlayBackFragment;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Implements IAVListener so it can be registered with DevicesManage for the same did as
 * single_monitor; only the timestamp callback does any work.
 */
public class ProtocolPlayActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, IAVListener {
    private TextView mtvTime, mtvDate;
    private ImageView mLeftBtn;
    private Monitor single_monitor;
    private LinearLayout ll_share_photo, ll_del_photo, ll_export_photo;
    private RelativeLayout mHeaderBar, land_header_bar;
    private ImageButton playBtn, screenShotBtn, audioBtn;
    private Dialog exitDialog;
    private SeekBar seekBar;
    private TextView currTime, countTime;
    private boolean isFullScreen = false;
    /**
     * Filled in initData with the text between "_deviceName" and the last dot of VIDEO_URL;
     * screenShots passes it to MediaManager.saveScreenShot.
     */
    private String nickName = "";
    private LinearLayout ll_seekbar, land_ll_seekbar;
    private SeekBar land_seekBar;
    private TextView land_currTime, land_countTime;

    private LinearLayout land_ll_share_photo, land_ll_export_photo, land_ll_del_photo;// 分享、导出、删除
    private LinearLayout fl_bottom;
    private ImageView land_iv_left_back;
    private TextView land_mtvDate;

    /**
     * Screen width in pixels when started in portrait, or the display height when started in
     * landscape. monitorHeight is three quarters of it, e.g. 1080 gives 810, and showSmallSurface
     * restores that height on return to portrait.
     */
    private int width;
    private int monitorHeight;
    private String VIDEO_URL, IMAGE_URL;
    private ImageView video_image, image_Play; // 图片视图
    
    /**
     * Kept across stop and restart: when playback starts again from state 0 with this true, audio
     * is switched on again.
     */
    private boolean isPlayAuido = false;
    private String did;

    /**
     * LOCAL_PLAY_TIME_CHANGE and SEARCH_PREPARE share the value 100 without clashing because they
     * go to different handlers, msgHandler and mhandler.
     */
    private static final int LOCAL_PLAY_TIME_CHANGE = 100;
    /**
     * Current position as an offset from firstSec, written by updateMoreDataAVInfoDate and read by
     * msgHandler.
     */
    private int m_curTimes;
    private GestureDetector gestureDetector;
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    public static final String DEL_VIDEO_SUCCESS = "MP4PlayActivity_DEL_VIDEO_SUCCESS";
    /**
     * First nonzero timestamp seen by updateMoreDataAVInfoDate; bar positions are offsets from it,
     * and seeks add it back.
     */
    private int firstSec = 0;

    /**
     * True while the user drags a seek bar, so timestamp callbacks don't move the thumb under the
     * finger.
     */
    private boolean isSetProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_play);
        // initViews must run first, since initData uses the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mtvDate = (TextView) findViewById(R.id.tv_top_date);
        mtvTime = (TextView) findViewById(R.id.tv_top_time);
        single_monitor = (Monitor) findViewById(R.id.single_monitor);
        video_image = (ImageView) findViewById(R.id.id_video_image);
        image_Play = (ImageView) findViewById(R.id.id_image_Play);
        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);
        ll_export_photo = (LinearLayout) findViewById(R.id.ll_export_photo);
        mHeaderBar = (RelativeLayout) findViewById(R.id.video_header);
        fl_bottom = (LinearLayout) findViewById(R.id.fl_bottom);
        land_header_bar = (RelativeLayout) findViewById(R.id.land_fl_mode_change);
        playBtn = (ImageButton) findViewById(R.id.playBtn);
        screenShotBtn = (ImageButton) findViewById(R.id.screenShotBtn);
        audioBtn = (ImageButton) findViewById(R.id.audioBtn);
        ll_seekbar = (LinearLayout) findViewById(R.id.ll_seekbar);
        land_ll_seekbar = (LinearLayout) findViewById(R.id.land_ll_seekbar);

        land_ll_share_photo = (LinearLayout) findViewById(R.id.land_ll_share_photo);
        land_ll_export_photo = (LinearLayout) findViewById(R.id.land_ll_export_photo);
        land_ll_del_photo = (LinearLayout) findViewById(R.id.land_ll_del_photo);
        land_iv_left_back = (ImageView) findViewById(R.id.land_iv_left_back);
        land_mtvDate = (TextView) findViewById(R.id.land_tv_top_date);
    }

    private void initData() {

        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        image_Play.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        screenShotBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currTime = (TextView) findViewById(R.id.curr_time);
        countTime = (TextView) findViewById(R.id.count_time);

        land_ll_share_photo.setOnClickListener(this);
        land_ll_export_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        land_iv_left_back.setBackgroundResource(R.drawable.top_back_left_selector);
        land_iv_left_back.setOnClickListener(this);

        land_seekBar = (SeekBar) findViewById(R.id.land_seekBar);
        land_currTime = (TextView) findViewById(R.id.land_curr_time);
        land_countTime = (TextView) findViewById(R.id.land_count_time);

        // Both extras are needed: VIDEO_URL is parsed below and IMAGE_URL is loaded as the
        // preview; a null VIDEO_URL throws at the first indexOf.
        VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");// 获得视频和图片URL

        // 获取录像时间
        int position = VIDEO_URL.indexOf("_");
        // Date and time are read at fixed offsets from the first underscore p. Characters p+1 to
        // p+10 become the date, with underscores turned into slashes, and characters p+12 to p+16
        // become the time, with underscores turned into colons. The name must therefore reach at
        // least p+17 characters.
        String recordDate = VIDEO_URL.substring(position + 1, position + 11).replace("_", "/");
        String recordTime = VIDEO_URL.substring(position + 12, position + 17).replace("_", ":");
        mtvDate.setText(recordDate);
        mtvTime.setText(recordTime);
        land_mtvDate.setText(recordDate + " " + recordTime);

        // 获取截图或文件命名方式，方便以后查找
        nickName = VIDEO_URL.substring(VIDEO_URL.indexOf("_deviceName") + 11, VIDEO_URL.lastIndexOf("."));
        // did is the text between the last slash and the first underscore, so that underscore must
        // come after the last slash; did keys every DevicesManage call. nickName above skips the
        // 11 characters of "_deviceName".
        did = VIDEO_URL.substring(VIDEO_URL.lastIndexOf("/") + 1, VIDEO_URL.indexOf("_"));
        ImageLoader.getInstance().displayImage("file://" + IMAGE_URL, video_image);

        // The receiver registered here is unregistered in onDestroy.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_export_photo.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        land_seekBar.setOnSeekBarChangeListener(this);

        // 保持常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The total length sets the max of both seek bars, so progress values and the times
        // formatTime shows are in that same unit.
        int totalTime = DevicesManage.getInstance().getLocalPlayTotolTime(did, VIDEO_URL);
        seekBar.setMax(totalTime);
        countTime.setText(formatTime(totalTime));
        currTime.setText(formatTime(0));
        land_seekBar.setMax(totalTime);
        land_countTime.setText(formatTime(totalTime));
        land_currTime.setText(formatTime(0));

        gestureDetector = new GestureDetector(this, onGestureListener);
        // Gestures reach gestureDetector only in full screen, where a tap toggles the landscape
        // controls. Zoom is switched off before every event, and the monitor's own touch handling
        // decides the return value.
        single_monitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFullScreen) {
                    gestureDetector.onTouchEvent(event);
                }
                single_monitor.support_zoom = false;
                return single_monitor.onTouchEvent(event);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.width = LayoutParams.MATCH_PARENT;
        // In portrait the video gets the full width and a 4:3 height, e.g. 1080 pixels wide gives
        // 810. When started in landscape it fills the screen, and landscapeScreen is applied here
        // because onConfigurationChanged is not called for the starting orientation.
        if (PlayBackFragment.isScreenOriatationPortrait(this)) {
            width = dm.widthPixels;
            params.height = width * 3 / 4;
        } else {
            width = dm.heightPixels;
            params.height = LayoutParams.MATCH_PARENT;
            landscapeScreen();
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
        monitorHeight = width * 3 / 4;

        // exitDialog is not cancelable, so only code closes it: the export result or timeout, the
        // finish broadcast, or the next timestamp after a seek.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are dropped.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_left_back:
                case R.id.land_iv_left_back:
                    finish();
                    break;
                case R.id.id_image_Play:
                case R.id.playBtn: {
                    // The value from isLocalPlaying picks the action. 0 starts playback from the
                    // file, registering single_monitor under channel 0 and this activity under
                    // 10000, the pair onDestroy unregisters. 1 pauses, and any other value
                    // resumes.
                    int position = DevicesManage.getInstance().isLocalPlaying(did);
                    if (position == 0) {
                        image_Play.setVisibility(View.GONE);
                        video_image.setVisibility(View.GONE);
                        single_monitor.setVisibility(View.VISIBLE);
                        single_monitor.setDID(did);
                        single_monitor.setMchannel(0);
                        DevicesManage.getInstance().regAVListenerPlayBack(did, 0, single_monitor);
                        DevicesManage.getInstance().regAVListenerPlayBack(did, 10000, this);

                        DevicesManage.getInstance().startLocalPalyBack(did, VIDEO_URL);
                        playBtn.setBackground(getResources().getDrawable(R.drawable.video_pause_selector));
                        // Audio is turned back on if it was on before the previous stop.
                        if (isPlayAuido) {
                            DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                        }
                    } else if (position == 1) {
                        DevicesManage.getInstance().setLocalPause(did, true);
                        image_Play.setVisibility(View.VISIBLE);
                        playBtn.setBackground(getResources().getDrawable(R.drawable.video_play_selector));
                    } else {
                        DevicesManage.getInstance().setLocalPause(did, false);
                        image_Play.setVisibility(View.GONE);
                        playBtn.setBackgroundResource(R.drawable.pause);
                        playBtn.setBackground(getResources().getDrawable(R.drawable.video_pause_selector));
                    }
                }
                break;
                case R.id.screenShotBtn:
                    // m_yuvDatas is null before playback starts and after the finish broadcast
                    // clears it, so snapshot and audio do nothing at those times.
                    if (single_monitor.m_yuvDatas != null) {
                        screenShots(this, did, 0, Monitor.convertBitmap(single_monitor.m_yuvDatas,
                                single_monitor.m_width, single_monitor.m_height));
                    }
                    break;
                case R.id.audioBtn:
                    if (single_monitor.m_yuvDatas != null) {
                        if (isPlayAuido) {
                            isPlayAuido = false;
                            DevicesManage.getInstance().setLocalPlayAudio(did, false);
                            audioBtn.setSelected(false);
                        } else {
                            isPlayAuido = true;
                            DevicesManage.getInstance().setLocalPlayAudio(did, true);
                            audioBtn.setSelected(true);
                        }
                    }
                    break;
                case R.id.land_ll_share_photo:
                case R.id.ll_share_photo:
                    // The video file itself is offered as a file URI with a video MIME type
                    // through the system chooser.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(VIDEO_URL)));
                    shareIntent.setType("video/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    break;
                case R.id.land_ll_export_photo:
                case R.id.ll_export_photo:
                    // Export shows the blocking dialog and arms a five-second timeout. The copy
                    // then runs on its own thread, and its result closes the dialog.
                    new AlertDialog.Builder(this).setMessage(R.string.export_files)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (exitDialog == null) {
                                        exitDialog = new Dialog(ProtocolPlayActivity.this, R.style.CommonDialogStyle);
                                        exitDialog.setContentView(R.layout.dialog_layout);
                                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                                        exitDialog.setCancelable(false);
                                    }
                                    exitDialog.show();
                                    // SEARCH_PREPARE arms the timeout before exportFile starts its
                                    // thread.
                                    mhandler.sendEmptyMessage(SEARCH_PREPARE);
                                    exportFile();
                                }
                            }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                case R.id.land_ll_del_photo:
                case R.id.ll_del_photo:
                    new AlertDialog.Builder(this).setMessage(R.string.sure_to_delete)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The preview image and the video are deleted without checking
                                    // results; then DEL_VIDEO_SUCCESS is broadcast and the
                                    // activity closes. With either path null, only the dialog
                                    // closes.
                                    if (VIDEO_URL != null && IMAGE_URL != null) {
                                        deleteImageByPath(IMAGE_URL);
                                        deleteImageByPath(VIDEO_URL);

                                        delVideoSuccess();
                                        finish();// 留完删除图片等一系列操作后关掉当前Activity
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;

                default:
                    break;
            }
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        // Only the local-playback finish action is handled.
        filter.addAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH": {
                    // On playback finish the preview image and play overlay come back and the
                    // monitor is hidden. Both bars and labels go to zero, and a dialog left open
                    // by a seek is closed.
                    video_image.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);
                    single_monitor.setVisibility(View.INVISIBLE);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.video_play_selector));
                    // Clearing the frame data disables snapshot and audio until playback starts
                    // again.
                    single_monitor.m_yuvDatas = null;
                    currTime.setText(formatTime(0));
                    seekBar.setProgress(0);
                    land_currTime.setText(formatTime(0));
                    land_seekBar.setProgress(0);
                    m_curTimes = 0;
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }
                break;
            }
        }
    };


    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Five seconds after export starts, a dialog that is still showing means no result
                // arrived, so SEARCH_FINISHED shows the timeout toast and closes it. If the export
                // already closed it, the delayed check does nothing.
                case SEARCH_PREPARE:
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                mhandler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 5000);
                    break;
                case SEARCH_FINISHED:
                    if (exitDialog.isShowing()) {
                        Toast.makeText(ProtocolPlayActivity.this, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除
     *
     * @param path
     */
    private void deleteImageByPath(String path) {
        File picFile = new File(path);
        picFile.delete();
    }

    private void delVideoSuccess() {
        Intent mIntent = new Intent();
        mIntent.setAction(DEL_VIDEO_SUCCESS);
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * 导出文件
     */
    private void exportFile() {
        final String oldPath = VIDEO_URL;
        // indexOf("videos") + 7 skips the six letters and the separator after them, so a path
        // ending in videos/a.mp4 becomes ALBUM_PATH + a.mp4. The album folder is created first so
        // the copy can open its target.
        final String newPath = MediaManager.ALBUM_PATH
                + oldPath.substring(oldPath.indexOf("videos") + 7);
        new File(MediaManager.ALBUM_PATH).mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copyFile(oldPath, newPath);
                // scanFile only broadcasts when the copy exists, so a failed copy adds nothing to
                // the gallery.
                scanFile(ProtocolPlayActivity.this, newPath);
                // The dialog and toast are UI work, so they run on the main thread; which message
                // is shown follows copyFile's result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        ToastUtil.showToast(ProtocolPlayActivity.this, getString(copied ? R.string.export_files_success : R.string.export_files_fail));
                    }
                });
            }
        }).start();
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            // A missing source file or an I/O error (logged) gives false.
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                BufferedInputStream inBuff = new BufferedInputStream(inStream);
                FileOutputStream fs = new FileOutputStream(newPath);
                BufferedOutputStream outBuff = new BufferedOutputStream(fs);
                // Copies in 5 KB chunks until read returns -1; true is returned only after every
                // stream has closed without error.
                byte[] b = new byte[1024 * 5];
                int len;
                while ((len = inBuff.read(b)) != -1) {
                    outBuff.write(b, 0, len);
                }
                outBuff.flush();    // 刷新此缓冲的输出流
                // 关闭流
                inBuff.close();
                outBuff.close();
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("copyFile", "复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param context             应用上下文环境
     * @param fileAbsolutePath    需要扫描的文件路径
     */
    private static void scanFile(Context context, String fileAbsolutePath) {
        File file = new File(fileAbsolutePath);
        if (file.exists()) {
            // The media-scanner broadcast with the file URI makes the copied video visible to
            // gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(fileAbsolutePath));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeScreen();
        } else {//portrait
            portraitScreen();
        }
    }

    /**
     * Hides the system bars through MyApplication, makes the video fill the screen and swaps the
     * portrait header, bottom bar and seek bar for the landscape ones. isFullScreen then lets taps
     * toggle those controls.
     */
    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(ProtocolPlayActivity.this, true);
        showFullSurface();
        mHeaderBar.setVisibility(View.GONE);
        fl_bottom.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.GONE);
        land_header_bar.setVisibility(View.VISIBLE);
        land_ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = true;
    }

    private void showFullSurface() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
    }

    /**
     * Undoes landscapeScreen and shrinks the video back to monitorHeight.
     */
    private void portraitScreen() {
        MyApplication.showOrHideFullScreen(this, false);
        showSmallSurface();
        mHeaderBar.setVisibility(View.VISIBLE);
        fl_bottom.setVisibility(View.VISIBLE);
        land_header_bar.setVisibility(View.GONE);
        land_ll_seekbar.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = false;
    }

    private void showSmallSurface() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.height = monitorHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
       // Unregistering uses the same did and channels, 0 and 10000, that the play branch
       // registered.
       DevicesManage.getInstance().unregAVListenerPlayBack(did, 0, single_monitor);
        DevicesManage.getInstance().unregAVListenerPlayBack(did, 10000, this);
        // Both listeners are removed and local playback stopped for this did.
        DevicesManage.getInstance().stopLocalPalyBack(did);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Both time labels follow either bar, including setProgress calls from msgHandler and the
        // finish receiver, so the hidden orientation's label stays current.
        currTime.setText(formatTime(progress));
        land_currTime.setText(formatTime(progress));
        Log.e("test_seekPosition", "onProgressChanged " + seekBar.getProgress() + "  " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging sets isSetProgress so incoming timestamps are ignored, and tells DevicesManage
        // a seek is under way.
        isSetProgress = true;
        DevicesManage.getInstance().setlocalPlaySeek(did, true);
        Log.e("test_seekPosition", "onStartTrackingTouch " + seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DevicesManage.getInstance().setlocalPlaySeek(did, false);
        // A seek is sent only while isLocalPlaying reports 1. The bar holds an offset, so firstSec
        // is added back: progress 30 with firstSec 120 seeks to 150. Pending bar updates are
        // dropped so an older position can't jump the thumb back, and exitDialog stays up until
        // the next timestamp callback closes it.
        if (DevicesManage.getInstance().isLocalPlaying(did) == 1) {
            DevicesManage.getInstance().localPlaySeekToTime(did, seekBar.getProgress() + firstSec);
            msgHandler.removeMessages(LOCAL_PLAY_TIME_CHANGE);
            exitDialog.show();
        }
        Log.e("test_seekPosition", "onStopTrackingTouch " + (seekBar.getProgress() + firstSec) + " " + seekBar.getProgress());
        isSetProgress = false;
    }

    private void screenShots(Context context, String did, int slot,
                             Bitmap bmp) {
        // Snapshots need mounted external storage; otherwise a toast is shown and nothing is
        // saved.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(ProtocolPlayActivity.this, getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, slot, bmp, nickName)) {
            ToastUtil.showToast(ProtocolPlayActivity.this, getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(ProtocolPlayActivity.this, getText(R.string.tips_snapshot_failed).toString());
        }
    }

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCAL_PLAY_TIME_CHANGE: {
                    // Only the bar of the current orientation is moved; onProgressChanged then
                    // updates both labels.
                    if (isFullScreen) {
                        land_currTime.setText(formatTime(m_curTimes));
                        land_seekBar.setProgress(m_curTimes);
                    } else {
                        currTime.setText(formatTime(m_curTimes));
                        seekBar.setProgress(m_curTimes);
                    }
                }
                break;
            }
        }
    };

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05. Hours are not
     * wrapped, so 90000 gives 25:00:00.
     */
    private static String formatTime(int seconds) {
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / (60 * 60);
        String stime = String.format("%02d:%02d:%02d", hour, minute, second);
        return stime;
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas,
                                   int width, int height, int codeRate, String key) {

    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

    }

    @Override
    public void updateAVInfo(String did, int channel, int type, int value,
                             String key) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int width, int height, int codeRate, int frameType, int timestamp, int flags) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {

        // Timestamps are ignored while a bar is dragged. The first nonzero timestamp becomes
        // firstSec, and a zero leaves it unset. Each later timestamp becomes an offset, e.g.
        // firstSec 120 and timestamp 150 give 30, and the view update goes through msgHandler so
        // it runs on the main thread.
        if (!isSetProgress) {
            // This is what closes the dialog shown after a seek.
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            if (firstSec == 0) {
                firstSec = in_iMsec;
                Log.e("test_seekbar", "firstSec = " + firstSec);
            }
            m_curTimes = (in_iMsec - firstSec);
            msgHandler.sendEmptyMessage(LOCAL_PLAY_TIME_CHANGE);
            Log.e("test_seekbar", "m_curTimes = " + m_curTimes + " in_iMsec = " + in_iMsec);
        }
    }

    /**
     * 全屏单击事件监听器
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the landscape controls; in portrait hideOrShowLandscape does
            // nothing.
            hideOrShowLandscape();
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Header and seek bar hide or show together, chosen by the header's current visibility.
     */
    public void hideOrShowLandscape() {
        if (isFullScreen) {
            if (land_header_bar.getVisibility() == View.VISIBLE) {
                land_header_bar.setVisibility(View.GONE);
                land_ll_seekbar.setVisibility(View.GONE);
            } else {
                land_header_bar.setVisibility(View.VISIBLE);
                land_ll_seekbar.setVisibility(View.VISIBLE);
            }
        }
    }
}
