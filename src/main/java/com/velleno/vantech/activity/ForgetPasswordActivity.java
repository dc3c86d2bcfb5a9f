/*
 * Lets a user with a phone account request a reset code, then hands over to verification. onCreate
 * prefills the phone box only when the caller marks the account as a phone number. It also
 * registers a receiver that closes this screen on the RRGISTER_SUCCESS broadcast, which
 * PhoneVerifyActivity sends after a successful reset. Pressing next checks the length, shows a
 * blocking progress dialog and starts GetPhoneCodeTask, whose reply either opens
 * PhoneVerifyActivity with country code 86 or shows an error toast.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

/**
 * 找回密码(大陆区): 手机号取验证码(type 2)后到 PhoneVerifyActivity 重设; 邮箱账号转 ForgetPasswordByEmailActivity
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText phoneNum;
	private String account;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		ImageView mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.iv_right_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.forget_pwd));
		phoneNum = (EditText) findViewById(R.id.account_name);
		account = getIntent().getStringExtra("account");
		if (getIntent().getBooleanExtra("isPhone", false)) {
			phoneNum.setText(account);
		}
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.forget_by_email).setOnClickListener(this);
		registerReceiver(receiver, new IntentFilter("RRGISTER_SUCCESS"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left_back) {
			finish();
		} else if (id == R.id.forget_by_email) {
			Intent intent = new Intent(this, ForgetPasswordByEmailActivity.class);
			// The account goes to the email screen only when it was not marked as a phone number,
			// so an email account arrives there prefilled.
			if (account != null && !getIntent().getBooleanExtra("isPhone", false)) {
				intent.putExtra("account", account);
			}
			startActivity(intent);
			// Finishing here means back from the email screen does not return to this one.
			finish();
		} else if (!DoubleClickAble.isFastDoubleClick()) {
			String phone = phoneNum.getText().toString();
			if (phone.length() == 0) {
				Toast.makeShort(this, R.string.input_phone);
			} else if (phone.length() < 6 || phone.length() > 15) {
				Toast.makeShort(this, R.string.phone_too_long);
			} else {
				// The dialog is indeterminate and not cancelable, so the user waits until
				// onPostExecute dismisses it.
				pd = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
				new GetPhoneCodeTask(phone).execute();
			}
		}
	}

	class GetPhoneCodeTask extends AsyncTask<Object, Object, String> {
		String phone;

		GetPhoneCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				// Type 2 goes with the phone in the JSON; PhoneVerifyActivity later submits the
				// received code against the same phone.
				json.put("phone", phone).put("type", 2);
			} catch (Exception e) {
			}
			// Runs off the main thread; the raw response string is then passed to onPostExecute on
			// the main thread.
			return MyHttpOperate.requestGet("http://erp.example:8080/p6s/api/mgr/terminal/code/" + ErpConstants.WELTEREN_APPKEY, json.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// Both "1" and "4" continue to verification, "2", "3" and "5" each get their own
			// toast, and anything else, including a null status, gets server_data_exception.
			String data = DataUtils.getData(result);
			if ("1".equals(data) || "4".equals(data)) {
				Intent intent = new Intent(ForgetPasswordActivity.this, PhoneVerifyActivity.class);
				intent.putExtra("phone", phone);
				// Country code is fixed at 86 here; PhoneVerifyActivity shows it before the phone
				// and sends it with the code.
				intent.putExtra("countryCode", "86");
				// With this flag PhoneVerifyActivity calls resetPwd instead of register; this
				// screen stays open behind it until the success broadcast arrives.
				intent.putExtra("isForgetPassword", true);
				startActivity(intent);
			} else if ("2".equals(data)) {
				Toast.makeShort(ForgetPasswordActivity.this, R.string.phone_format_error);
			} else if ("3".equals(data)) {
				Toast.makeShort(ForgetPasswordActivity.this, R.string.phone_not_registered);
			} else if ("5".equals(data)) {
				Toast.makeShort(ForgetPasswordActivity.this, R.string.get_phone_code_too_times);
			} else {
				Toast.makeShort(ForgetPasswordActivity.this, R.string.server_data_exception);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
}
