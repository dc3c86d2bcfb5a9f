/*
 * Changes the logged-in account's password: the save button validates three masked fields, then a
 * background task posts the account, old password and confirmed new password as JSON to an
 * endpoint chosen from the stored service area. A non-cancelable progress dialog covers the
 * request, and the result handler dismisses it before mapping the reply's code and data pair to a
 * message. On success it removes the stored USER_ID, stores the new password and opens
 * LoginActivity with a logOut extra before finishing.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;
	Context mContext;
	SharedPreferences session;
	Button btn_save;
	EditText et_old_pwd, et_new_pwd, et_re_new_pwd;
	private static final String TAG = ModifyPasswordActivity.class
			.getSimpleName();
	String password_old, password_new, password_re_new;
	private Dialog exitDialog;
	/**
	 * Set before each request and cleared by onPostExecute, so the progress dialog is dismissed
	 * once per request.
	 */
	boolean progressShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		initView();
	}

	public void initView() {
		btn_save = (Button) findViewById(R.id.btn_save);
		et_old_pwd = (EditText) findViewById(R.id.old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.new_pwd);
		et_re_new_pwd = (EditText) findViewById(R.id.re_new_pwd);
		et_old_pwd.setTypeface(Typeface.DEFAULT);
		et_new_pwd.setTypeface(Typeface.DEFAULT);
		et_re_new_pwd.setTypeface(Typeface.DEFAULT);
		et_old_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		et_new_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		et_re_new_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		btn_save.setOnClickListener(this);

		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);

		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.modify_pwd));
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {

		// A second tap within the fast-click window is ignored, so one save cannot start two
		// requests.
		if (!DoubleClickAble.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.btn_save:
				password_old = et_old_pwd.getText().toString();
				password_new = et_new_pwd.getText().toString();
				password_re_new = et_re_new_pwd.getText().toString();
				// Checks run in order and only the first failure shows a message. Emptiness is
				// tested after trimming but lengths on the raw text; example: a new password "abc"
				// passes the empty check and then fails the minimum of 6.
				if ("".equals(password_old.trim())) {
					Toast.makeShort(mContext,
							getString(R.string.input_old_pwd));
				}
				else if ("".equals(password_new.trim())) {
					Toast.makeShort(mContext,
							getString(R.string.input_new_pwd));
				}
				else if (password_old.length() > 20) {
					Toast.makeShort(mContext,
							getString(R.string.old_pwd_too_long));
				}
				else if (password_new.length() > 20) {
					Toast.makeShort(mContext,
							getString(R.string.new_pwd_too_long));
				}
				else if (password_new.length() < 6) {
					Toast.makeShort(mContext,
							R.string.new_pwd_too_short);
				}
				else if ("".equals(password_re_new.trim())) {
					Toast.makeShort(mContext,
							getString(R.string.input_re_new_pwd));
				}
				else if (!password_re_new.equals(password_new)) {
					Toast.makeShort(mContext,
							getString(R.string.pwd_inconsistence));
				} else {
					progressShow = true;
					// Created once and reused on later saves.
					if (exitDialog == null) {
						exitDialog = new Dialog(this, R.style.CommonDialogStyle);
						exitDialog.setContentView(R.layout.dialog_layout);
						exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
						exitDialog.setCancelable(false);
					}
					exitDialog.show();
					// An empty account is sent if none was stored.
					String account = session.getString("account", "");
					new ModifyPasswordTask(account, password_old,
							password_new, password_re_new).execute();
				}
				break;
			}
		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns the response String, or null, as an Object for
	 * onPostExecute.
	 */
	class ModifyPasswordTask extends AsyncTask {

		String account;
		String oldPwd;
		String newPwd;
		String rePwd;

		public ModifyPasswordTask(String account, String oldPwd, String newPwd,
								  String rePwd) {
			this.account = account;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
			this.rePwd = rePwd;
		}

		@Override
		protected Object doInBackground(Object... params) {
			StringBuffer url = new StringBuffer();
			// The stored service area wins; when none is stored, simplified Chinese defaults to 1
			// and other languages to 2.
			int serviceArea = 1;
			if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
				serviceArea = session.getInt("serviceArea", 1);
			}else {
				serviceArea = session.getInt("serviceArea", 2);
			}
			// Each area has its own host with the app key constant as the last path segment; any
			// other stored value leaves the URL empty.
			if (serviceArea == 1) {
				url.append("http://erp.cloud-service.example:8080/p6s/api/mgr/terminal/modifyPwd").append("/").append(ErpConstants.WELTEREN_APPKEY);
			}else if (serviceArea == 2) {
				url.append("http://erp.sgp.cloud-service.example:8090/p6s/api/mgr/terminal/modifyPwd").append("/").append(ErpConstants.WELTEREN_APPKEY);
			}
			JSONObject json = new JSONObject();
			try {
				json.accumulate("account", account);
				json.accumulate("pwd", oldPwd);
				// The confirmation value is sent as the new password; validation has already made
				// it equal to newPwd.
				json.accumulate("npwd", rePwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			String requestPost = MyHttpOperate.requestPost(
					url.toString(), json.toString());
			return requestPost;
		}

		@Override
		protected void onPostExecute(Object object) {
			// Dismissed before any result handling, so the dialog closes on every outcome.
			if (progressShow) {
				progressShow = false;
				exitDialog.dismiss();
			}
			// A null reply is reported as a server data error.
			if (object == null) {
				Toast.makeShort(mContext, getString(R.string.server_data_exception));
			} else {
				try {

					// The string -1 returned by the request helper is shown as a parameter error
					// without parsing.
					if ("-1".equals(object)) {
						Toast.makeShort(mContext,
								getString(R.string.param_error));
					} else {
						// Missing code or data keys, or a non-JSON reply, throw and are reported
						// by the catch below as a server data error.
						JSONObject json = new JSONObject(object.toString());
						String data = json.getString("data");
						String code = json.getString("code");
						// Code 1 with data 1 is a parameter error, code 1 with data 2 a wrong old
						// password, code 0 with data 1 success; any other pair shows nothing and
						// the screen stays open.
						if ("1".equals(code) && "1".equals(data)) {
							Toast.makeShort(mContext,
									getString(R.string.param_error));
						} else if ("1".equals(code) && "2".equals(data)) {
							Toast.makeShort(mContext,
									getString(R.string.old_pwd_error));
						} else if ("0".equals(code) && "1".equals(data)) {
							Toast.makeShort(mContext,
									getString(R.string.modify_pwd_success));
							// USER_ID is cleared and the new password saved so the following login
							// uses the changed credentials.
							session.edit().remove("USER_ID").commit();
							session.edit().putString("password", rePwd)
							.commit();
		                    Intent intent = new Intent(ModifyPasswordActivity.this,
									LoginActivity.class);
							intent.putExtra("logOut", true);
							startActivity(intent);
							finish();
						}

					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
					Toast.makeShort(mContext, getString(R.string.server_data_exception));
				}
			}
		}
	}
}
