/*
 * Completes a phone sign-up or password reset once the SMS code has arrived. The phone and country
 * code come from the caller and are shown as a header such as "+86 12345678". Pressing next
 * validates the password locally, shows a blocking progress dialog and runs VerifyTask. VerifyTask
 * posts to the register or resetPwd endpoint depending on isForgetPassword. On status "1" the
 * account and password are stored and the earlier screens are closed by broadcast; any other
 * status shows a toast and leaves the form open for another try.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

/**
 * 手机验证: 输入短信验证码和密码, 注册手机号账号(isForgetPassword 时重设其密码);
 * 成功后保存账号密码, 发 RRGISTER_SUCCESS 关闭注册/找回页面, 重新打开登录页自动登录
 */
public class PhoneVerifyActivity extends Activity implements View.OnClickListener {
	private EditText et_code, et_pwd, et_confirm_pwd;
	private String phone, countryCode;
	private boolean isForgetPassword;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);
		phone = getIntent().getStringExtra("phone");
		countryCode = getIntent().getStringExtra("countryCode");
		// This flag picks the title, the endpoint and the JSON fields VerifyTask sends.
		isForgetPassword = getIntent().getBooleanExtra("isForgetPassword", false);
		ImageView mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.iv_right_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(isForgetPassword ? R.string.forget_pwd : R.string.wizard));
		((TextView) findViewById(R.id.verify_phone)).setText("+" + countryCode + " " + phone);
		et_code = (EditText) findViewById(R.id.verify_code);
		et_pwd = (EditText) findViewById(R.id.pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left_back) {
			finish();
			return;
		}
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		// Checks run in the order empty, over 20, under 6, mismatch, and the first failure wins:
		// "abc12" (5 characters) gets password_length_short_error. The code field is not checked
		// here; a wrong code comes back from the server as status "4".
		String pwd = et_pwd.getText().toString();
		if (pwd.length() == 0) {
			Toast.makeShort(this, R.string.inputpassword);
		} else if (pwd.length() > 20) {
			Toast.makeShort(this, R.string.password_length_error);
		} else if (pwd.length() < 6) {
			Toast.makeShort(this, R.string.password_length_short_error);
		} else if (!pwd.equals(et_confirm_pwd.getText().toString())) {
			Toast.makeShort(this, R.string.differentpassword);
		} else {
			// Not cancelable; onPostExecute dismisses it whatever the result.
			pd = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
			new VerifyTask(et_code.getText().toString(), pwd).execute();
		}
	}

	class VerifyTask extends AsyncTask<Object, Object, String> {
		String code, pwd;

		VerifyTask(String code, String pwd) {
			this.code = code;
			this.pwd = pwd;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				// Both requests carry phone, code and countryCode. A reset adds the new password
				// as npwd. A registration also sends the phone as account, the password as pwd and
				// source "1".
				json.put("phone", phone).put("code", code).put("countryCode", countryCode);
				if (isForgetPassword) {
					json.put("npwd", pwd);
				} else {
					json.put("account", phone).put("pwd", pwd).put("source", "1");
				}
			} catch (Exception e) {
			}
			// The same flag picks the last path segment, so a reset and a registration differ only
			// in endpoint and body.
			String call = isForgetPassword ? "resetPwd" : "register";
			return MyHttpOperate.requestPost("http://erp.example:8080/p6s/api/mgr/terminal/" + call + "/" + ErpConstants.WELTEREN_APPKEY, json.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			String data = DataUtils.getData(result);
			if ("1".equals(data)) {
				Toast.makeShort(PhoneVerifyActivity.this, isForgetPassword ? R.string.reset_pwd_success : R.string.email_registe_success);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PhoneVerifyActivity.this).edit();
				// commit writes synchronously, so the account and password are stored before
				// LoginActivity is started.
				editor.putString("account", phone).putString("password", pwd).commit();
				// Sent through the application; ForgetPasswordActivity and RegisterActivity finish
				// when it arrives, so back from the login page does not lead to them.
				MyApplication.app.sendBroadcast(new Intent("RRGISTER_SUCCESS"));
				startActivity(new Intent(PhoneVerifyActivity.this, LoginActivity.class));
				finish();
			} else if ("3".equals(data)) {
				// Status "3" reads differently per mode: phone_not_registered for a reset,
				// phone_number_used for a registration.
				Toast.makeShort(PhoneVerifyActivity.this, isForgetPassword ? R.string.phone_not_registered : R.string.phone_number_used);
			} else if ("4".equals(data)) {
				Toast.makeShort(PhoneVerifyActivity.this, R.string.verify_code_error);
			} else {
				Toast.makeShort(PhoneVerifyActivity.this, R.string.server_data_exception);
			}
		}
	}
}
