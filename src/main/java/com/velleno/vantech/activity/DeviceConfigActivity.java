/*
 * Builds one device-settings screen, chosen by the "tag" string extra. setContentView inflates the
 * layout and reads that tag. setUpView then matches the tag against the TAG_ constants, sets the
 * title, creates the matching fragment, passes it the "position" extra and adds it to the frame
 * container in one committed transaction. For some screens the title bar's right image is wired so
 * that a click is forwarded to the fragment through the shared clickListener field. The left image
 * finishes the activity once setUpView completes. setUpView reads tag, so it depends on
 * setContentView having run first.
 */
package com.velleno.vantech.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.fragment.DeviceAlarmMoveFragment;
import com.velleno.vantech.fragment.DeviceAudioFragment;
import com.velleno.vantech.fragment.DeviceCGIRecordFragment;
import com.velleno.vantech.fragment.DeviceDiskFragment;
import com.velleno.vantech.fragment.DeviceEmailFragment;
import com.velleno.vantech.fragment.DeviceExceptionFragment;
import com.velleno.vantech.fragment.DeviceFTPFragment;
import com.velleno.vantech.fragment.DeviceIRCut2Fragment;
import com.velleno.vantech.fragment.DeviceImageFragment;
import com.velleno.vantech.fragment.DeviceInfoFragment;
import com.velleno.vantech.fragment.DeviceMirrorFragment;
import com.velleno.vantech.fragment.DeviceNetworkFragment;
import com.velleno.vantech.fragment.DeviceOSDFragment;
import com.velleno.vantech.fragment.DevicePTZSpeedFragment;
import com.velleno.vantech.fragment.DeviceSDCardFragment;
import com.velleno.vantech.fragment.DeviceSecurityFragment;
import com.velleno.vantech.fragment.DeviceStreamFragment;
import com.velleno.vantech.fragment.DeviceSystemFragment;
import com.velleno.vantech.fragment.DeviceTimeFragment;

public class DeviceConfigActivity extends BaseActivity {
    /**
     * Each activity instance assigns at most one of these fragment fields, the one matching the
     * received tag. The others stay null, so code added later must not assume any particular one
     * is set.
     */
    private DeviceTimeFragment timeFrag;
    private DeviceSecurityFragment securityFragment;
    private DeviceMirrorFragment mirrorFragment;
    private DeviceIRCut2Fragment irCutFragment;
    private DeviceInfoFragment infoFragment;
    private DeviceSystemFragment systemFragment;
    private DevicePTZSpeedFragment ptzFragment;
    private DeviceOSDFragment osdFragment;
    private DeviceStreamFragment streamFragment;
    private DeviceCGIRecordFragment recordFragment;
    private DeviceEmailFragment emailFragment;
    private DeviceAlarmMoveFragment moveFragment;
    private DeviceFTPFragment ftpFragment;
    private DeviceSDCardFragment sdCardFragment;
    private DeviceNetworkFragment netFragment;
    private DeviceAudioFragment audioFragment;
    private DeviceImageFragment imageFragment;
    private DeviceExceptionFragment exceptionFragment;
    private DeviceDiskFragment diskFragment;
    /**
     * Starts as an empty string but is overwritten in setContentView with the intent extra, which
     * is null if the extra is absent. A String switch on null throws NullPointerException, so
     * callers must always supply the "tag" extra.
     */
    String tag = "";
    private FrameLayout fragmentContainer;
    private TextView tvTitle;
    private ImageView ivBack;
    /**
     * The click handlers read this field when the click happens, not when they are created, so
     * they call whichever fragment was stored here last. Every fragment type assigned to it must
     * implement OnSaveIVClickListener, or the assignment would not compile.
     */
    public OnSaveIVClickListener clickListener;

    // Invoked when the title bar's right button is pressed
    public interface OnSaveIVClickListener{
        /**
         * Runs the fragment's own action for the title bar's right image. Depending on the screen,
         * that image is shown as a save, select or refresh control.
         */
        void callback();
    }

    /**
     * setUpView compares the "tag" extra with these values using String equality in its switch. A
     * sender must pass exactly one of these strings; any other value matches no case.
     */
    private static final String TAG_TIME = "tag_time";
    private static final String TAG_SECURITY = "tag_security";
    private static final String TAG_MIRROR = "tag_mirror";
    private static final String TAG_IRCUT = "tag_ircut";
    private static final String TAG_INFO = "tag_info";
    private static final String TAG_SYSTEM = "tag_system";
    private static final String TAG_PTZ = "tag_ptz";
    private static final String TAG_OSD = "tag_osd";
    private static final String TAG_STREAM = "tag_stream";
    private static final String TAG_RECORD = "tag_record";
    private static final String TAG_EMAIL = "tag_email";
    private static final String TAG_MOVE = "tag_move";
    private static final String TAG_FTP = "tag_ftp";
    private static final String TAG_SDCARD = "tag_sdcard";
    private static final String TAG_NET = "tag_net";
    private static final String TAG_AUDIO = "tag_audio";
    private static final String TAG_IMAGE = "tag_image";
    private static final String TAG_EXCEPTION = "tag_exception";
    private static final String TAG_DISK = "tag_disk";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // The layout must be set before setUpView looks up the title views and the fragment
        // container by id.
        setContentView(R.layout.activity_dev_config);
        // Stored in a field because setUpView runs as a separate call and needs this value to
        // choose the screen.
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    public void setUpView() {
        // Defaults to -1 when the "position" extra is missing, and that value is passed on
        // unchanged. The OSD, stream, record and motion-alarm cases also use it as an index into
        // FList.getInstance(), so they need a real position.
        int position = getIntent().getIntExtra("position",-1);
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        // The right image is only given a listener in the cases that wire clickListener. In the
        // other cases it is left as the layout defines it, with no click action added here.
        ImageView ivSave = (ImageView) findViewById(R.id.iv_right_back);
        ivBack.setImageResource(R.drawable.top_back_left_selector);

        fragmentContainer = (FrameLayout) findViewById(R.id.acti_dev_config_frame);
        FragmentManager fragManager = getSupportFragmentManager();
        // A single transaction is opened for whichever case matches. If the tag matches no case,
        // it is never committed and the container stays empty, with no title set.
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        switch (tag) {
            case TAG_TIME:
                tvTitle.setText(getString(R.string.dev_set_time));
                timeFrag = new DeviceTimeFragment();
                timeFrag.setPosition(position);
                // Uses add rather than replace because the container starts empty and only one
                // fragment is ever added per activity instance.
                fragTransaction.add(R.id.acti_dev_config_frame, timeFrag);
                fragTransaction.commit();
                break;
            case TAG_SECURITY:
                tvTitle.setText(getString(R.string.dev_set_security));
                securityFragment = new DeviceSecurityFragment();
                securityFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, securityFragment);
                fragTransaction.commit();
                break;
            case TAG_MIRROR:
                tvTitle.setText(getString(R.string.dev_set_mirror));
                mirrorFragment = new DeviceMirrorFragment();
                mirrorFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, mirrorFragment);
                fragTransaction.commit();
                break;
            case TAG_IRCUT:
                tvTitle.setText(getString(R.string.dev_set_ircut));
                irCutFragment = new DeviceIRCut2Fragment();
                irCutFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, irCutFragment);
                fragTransaction.commit();
                // From this point on, a tap on the right image calls the IR-cut fragment's
                // callback. The image gets the storage-style background, the same one used by the
                // email, FTP and network screens.
                clickListener = irCutFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_INFO:
                tvTitle.setText(getString(R.string.dev_info));
                infoFragment = new DeviceInfoFragment();
                // setIpc(false) is called only when the "ipc" extra is false or absent. When the
                // extra is true, setIpc is not called and the fragment keeps whatever value it
                // starts with.
                if (! getIntent().getBooleanExtra("ipc", false)) {
                    infoFragment.setIpc(false);
                }
                infoFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, infoFragment);
                fragTransaction.commit();
                break;
            case TAG_SYSTEM:
                tvTitle.setText(getString(R.string.dev_set_info));
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, systemFragment);
                fragTransaction.commit();
                break;
            case TAG_PTZ:
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                // This is the only case that does not call setPosition, and it wires no
                // right-image action.
                ptzFragment = new DevicePTZSpeedFragment();
                fragTransaction.add(R.id.acti_dev_config_frame, ptzFragment);
                fragTransaction.commit();
                break;
            case TAG_OSD:
                tvTitle.setText(getString(R.string.dev_set_osd));
                osdFragment = new DeviceOSDFragment();
                osdFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, osdFragment);
                fragTransaction.commit();
                // The right image becomes a select control only for multi-channel devices. For
                // example, a device with getChannelSize() of 4 gets the listener, while one with 1
                // leaves the right image without a handler. The same check is used by the stream,
                // record and motion-alarm cases.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = osdFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_STREAM:
                tvTitle.setText(getString(R.string.dev_stream));
                streamFragment = new DeviceStreamFragment();
                streamFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, streamFragment);
                fragTransaction.commit();
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = streamFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_SDCARD:
                tvTitle.setText(getString(R.string.sdcard_set));
                sdCardFragment = new DeviceSDCardFragment();
                sdCardFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, sdCardFragment);
                fragTransaction.commit();
                clickListener = sdCardFragment;
                // Unlike the other cases, this one sets the image source rather than the
                // background, giving a refresh icon whose tap reaches the SD-card fragment's
                // callback.
                ivSave.setImageResource(R.drawable.refresh_bg_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_RECORD:
                tvTitle.setText(getString(R.string.record_set));
                recordFragment = new DeviceCGIRecordFragment();
                recordFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, recordFragment);
                fragTransaction.commit();
                // Forwards the select tap to the record fragment only when the device at position
                // has more than one channel. Otherwise clickListener stays null and no handler is
                // set.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = recordFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_EMAIL:
                tvTitle.setText(getString(R.string.dev_mail_set));
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, emailFragment);
                fragTransaction.commit();
                // The email, FTP and network cases always wire the right image, whatever the
                // channel count, because their fragments use it as a save action.
                clickListener = emailFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_FTP:
                tvTitle.setText(getString(R.string.dev_ftp_set));
                ftpFragment = new DeviceFTPFragment();
                ftpFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, ftpFragment);
                fragTransaction.commit();
                clickListener = ftpFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_MOVE:
                tvTitle.setText(getString(R.string.dev_alarm_set));
                moveFragment = new DeviceAlarmMoveFragment();
                moveFragment.setPosition(position);
                // This fragment also receives a device looked up by the "did" extra, separately
                // from position. The two extras are expected to describe the same device, though
                // nothing here checks that they agree.
                moveFragment.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did")));
                fragTransaction.add(R.id.acti_dev_config_frame, moveFragment);
                fragTransaction.commit();
                // Same multi-channel check as in the OSD case. A single-channel device gets no
                // right-image handler for motion alarm settings.
                if (FList.getInstance().get(position).getChannelSize() > 1) {
                    clickListener = moveFragment;
                    ivSave.setBackgroundResource(R.drawable.top_select_right_selector);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_NET:
                tvTitle.setText(getString(R.string.dev_network_set));
                netFragment = new DeviceNetworkFragment();
                netFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, netFragment);
                fragTransaction.commit();
                clickListener = netFragment;
                ivSave.setBackgroundResource(R.drawable.device_storage_selector);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_AUDIO:
                tvTitle.setText(getString(R.string.dev_set_audio));
                audioFragment = new DeviceAudioFragment();
                audioFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, audioFragment);
                // The audio, image, exception and disk screens only set a title and add their
                // fragment. They install no right-image action.
                fragTransaction.commit();
                break;
            case TAG_IMAGE:
                tvTitle.setText(getString(R.string.dev_config_picture));
                imageFragment = new DeviceImageFragment();
                imageFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, imageFragment);
                fragTransaction.commit();
                break;

            case TAG_EXCEPTION:
                tvTitle.setText(getString(R.string.dev_config_exception));
                exceptionFragment = new DeviceExceptionFragment();
                exceptionFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, exceptionFragment);
                fragTransaction.commit();
                break;
            case TAG_DISK:
                tvTitle.setText(getString(R.string.dev_config_disk));
                diskFragment = new DeviceDiskFragment();
                diskFragment.setPosition(position);
                fragTransaction.add(R.id.acti_dev_config_frame, diskFragment);
                fragTransaction.commit();
                break;
        }
        // Registered after the switch so the back action is installed whichever case ran,
        // including when no fragment was added. finish() closes the activity along with its hosted
        // fragment.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty because every listener this screen needs is attached inside setUpView, next to
     * the views that case configures.
     */
    @Override
    public void setUpListeners() {

    }

}
