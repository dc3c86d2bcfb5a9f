/*
 * Registers a new account by email. The register button, guarded against fast double clicks,
 * validates the three fields on the UI thread, shows a blocking progress dialog and starts
 * RegisterTask. The task posts the email and password as JSON in the background. Back on the UI
 * thread it maps the server's reply code to a toast; on success it saves the email under "account"
 * in the default shared preferences and finishes the hosting activity.
 */
package com.velleno.vantech.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.constants.ErpConstants;
import com.lingdian.common.tools.util.Tools;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

public class EmailFragment extends com.welteren.module.fragment.BaseFragment implements View.OnClickListener {
    private static final String TAG = PhoneFragment.class.getSimpleName();
    private Context mContext;
    private EditText email;
    private EditText pwd;
    private EditText confirm_pwd;
    Button register;
    private ProgressDialog pd;
    private boolean progressShow = true;
    /**
     * Default shared preferences of the app; a successful registration stores the email here under
     * "account".
     */
    private SharedPreferences session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        mContext = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        initCompent(view);
        return view;

    }


    private void initCompent(View view) {
        email = (EditText) view.findViewById(R.id.email);
        pwd = (EditText) view.findViewById(R.id.pwd);
        pwd.setTypeface(Typeface.DEFAULT);
        confirm_pwd = (EditText) view.findViewById(R.id.confirm_pwd);
        confirm_pwd.setTypeface(Typeface.DEFAULT);
        register = (Button) view.findViewById(R.id.register);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickAble counts as a fast double click are ignored, so one tap starts
        // one registration.
        if (!DoubleClickAble.isFastDoubleClick()) {
            int iViewId = v.getId();
            if (R.id.register == iViewId) {
                register();
            }
        }
    }

    private void register() {
        String email_str = email.getText().toString();
        String pwd_str = pwd.getText().toString();
        String confirm_pwd_str = confirm_pwd.getText().toString();

        // The pattern is only checked on non-empty input; an empty address falls through to the
        // length check, where 0 < 5 rejects it.
        if (!Tools.isEmpty(email_str)) {
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email_str)) {

                Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                return;
            }
        }
        if (email_str.length() > 31 || email_str.length() < 5) {
            Toast.makeShort(mContext, R.string.email_too_long);
            return;
        }


        if (pwd_str == null || "".equals(pwd_str)) {
            Toast.makeShort(mContext, R.string.inputpassword);
            return;

        }

        if (pwd_str.length() > 20) {
            Toast.makeShort(mContext, R.string.password_length_error);
            return;
        }

        // pwd.length() is the field's text length, the same as pwd_str's, so with the check above
        // passwords of 6 to 20 characters pass.
        if (pwd.length() < 6) {
            Toast.makeShort(mContext, R.string.password_length_short_error);
            return;
        }

        if (confirm_pwd_str == null || "".equals(confirm_pwd_str)) {
            Toast.makeShort(mContext, R.string.reinputpassword);
            return;

        }

        // The confirmation must match the password exactly, case included.
        if (!pwd_str.equals(confirm_pwd_str)) {
            Toast.makeShort(mContext, R.string.differentpassword);
            return;

        }


        progressShow = true;
        // Indeterminate and non-cancelable, so it stays up until onPostExecute dismisses it.
        pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);
        new RegisterTask(email_str, pwd_str).execute();
    }

    /**
     * Raw AsyncTask: execute() runs doInBackground off the UI thread and hands its return value to
     * onPostExecute on the UI thread.
     */
    class RegisterTask extends AsyncTask {
        String email;
        String pwd;

        public RegisterTask(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;

        }

        @Override
        protected Object doInBackground(Object... params) {

            // The endpoint ends with the app key from ErpConstants.
            String url = "http://erp.example:8080/p6s/api/mgr/terminal/register/" + ErpConstants.WELTEREN_APPKEY;
            JSONObject jsonData = new JSONObject();
            try {

                // On a fresh JSONObject accumulate acts like put, so the body has four string
                // keys, with the email sent as both account and email and source fixed to "1".
                jsonData.accumulate("account", email);
                jsonData.accumulate("email", email);
                jsonData.accumulate("pwd", pwd);
                jsonData.accumulate("source", "1");
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            // The server's raw reply string is returned unchanged and becomes the argument of
            // onPostExecute.
            String requestPost = MyHttpOperate.requestPost(url, jsonData.toString());
            return requestPost;
        }

        @Override
        protected void onPostExecute(Object object) {
            // A page that was left or rebuilt meanwhile has no screen to answer on.
            if (!isAdded()) {
                return;
            }
            if (progressShow == true) {
                pd.dismiss();
                String result = (String) object;
                String data = DataUtils.getData(result);
                // A null reply or the literal "-1" is reported as a server data error.
                if (object == null || "-1".equals(object)) {
                    Toast.makeShort(mContext, getString(R.string.server_data_exception));
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = object;
                try {
                    //返回结果：0:注册失败，2:注册码有误，3:邮箱已经被注册，其余:注册成功
                    if ("2".equals(data)) {
                        Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                        return;
                    } else if ("3".equals(data)) {
                        Toast.makeShort(mContext, getString(R.string.email_used));
                        return;
                    } else if ("0".equals(data)) {
                        Toast.makeShort(mContext, getString(R.string.register_fail));
                        return;
                    } else {
                        Toast.makeShort(mContext, getString(R.string.email_registe_success));
                        // commit saves the account synchronously before finish() closes the
                        // hosting activity.
                        session.edit().putString("account", email).commit();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
    }

}
