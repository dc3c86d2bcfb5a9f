/*
 * Changes the login password of the device at FList's position, checking input locally before
 * sending. initView already reads the device, so setPosition must come before the view is built.
 * initData only registers the reply receiver and builds the wait dialog. onClick keeps the new
 * password in newPwd, sends it with the old one and the user name, and waits up to 10 s. The
 * receiver stores that same newPwd in FList only when the reply's result is ok.
 */
package com.velleno.vantech.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.util.ToastUtil;

/**
 * 设备密码: the device checks the old password and takes the new one (command 12, RET_MODIFY_PWD); on
 * success FList keeps the new password so the app goes on logging in with it.
 */
public class DeviceSecurityFragment extends BaseFragment implements View.OnClickListener {
    private int position;
    private DeviceInfo dev;
    private Dialog defaultDialog;
    private EditText etOld, etNew, etConfirm;
    /**
     * Password of the last request sent; the receiver saves this, not the field, so edits made
     * while waiting do not change what is stored.
     */
    private String newPwd;
    private final Handler handler = new Handler();

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_security, container, false);
        etOld = (EditText) v.findViewById(R.id.frag_dev_security_old);
        etNew = (EditText) v.findViewById(R.id.frag_dev_security_new);
        etConfirm = (EditText) v.findViewById(R.id.frag_dev_security_confirm);
        v.findViewById(R.id.frag_dev_security_save).setOnClickListener(this);
        // Read here, not in initData, because this view shows the user name.
        dev = FList.getInstance().get(position);
        ((TextView) v.findViewById(R.id.frag_dev_security_user)).setText(dev.getUserName());
        return v;
    }

    @Override
    protected void initData() {
        mActivity.registerReceiver(receiver, new IntentFilter("com.welteren.gcd10000.RET_MODIFY_PWD"));
        defaultDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
        defaultDialog.setContentView(R.layout.dialog_layout);
        defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        defaultDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        newPwd = etNew.getText().toString();
        // An empty new password is refused before sending; the old password is passed on as typed
        // for the device to judge.
        if (newPwd.isEmpty()) {
            ToastUtil.showToast(mActivity, getString(R.string.dev_security_empty));
        } else if (!newPwd.equals(etConfirm.getText().toString())) {
            ToastUtil.showToast(mActivity, getString(R.string.dev_security_mismatch));
        } else if (DevicesManage.getInstance().modifyPwd(dev.getDid(), dev.getUserName(), etOld.getText().toString(), newPwd) < 0) {
            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
        } else {
            defaultDialog.show();
            // Clearing the earlier timeout keeps one 10 s window, counted from this click.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 10000);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the reply already closed the dialog.
            if (defaultDialog.isShowing()) {
                defaultDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!dev.getDid().equals(intent.getStringExtra("DID"))) return;
            // Any reply for this device ends the wait.
            defaultDialog.dismiss();
            if ("ok".equals(intent.getStringExtra("result"))) {
                // Nick name and user name go back unchanged; only the stored password changes.
                FList.getInstance().setDevNewInfo(dev.getDid(), dev.getNickName(), dev.getUserName(), newPwd);
                // Fields are cleared only on success, so a failed attempt can be retried with what
                // was typed.
                etOld.setText("");
                etNew.setText("");
                etConfirm.setText("");
                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so it cannot run after the fragment is gone.
        handler.removeCallbacks(timeout);
        defaultDialog.dismiss();
        getActivity().unregisterReceiver(receiver);
    }
}
