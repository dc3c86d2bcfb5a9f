/*
 * Registers a new account by email from a form with email, password and confirmation fields. On a
 * register click, the stored or language-based service area (1 or 2) picks one of two copies of
 * the validation routine. When validation passes, the routine opens a modal progress dialog and
 * starts a matching AsyncTask that posts JSON to that area's endpoint. The task's UI-thread
 * callback maps the server reply to a toast and, on success, saves the account, broadcasts an
 * action string and closes the screen.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.constants.ErpConstants;
import com.lingdian.common.tools.util.Tools;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

public class RegisterByEmaliActivity extends Activity implements View.OnClickListener{

	private static final String TAG = RegisterByEmaliActivity.class.getSimpleName();
	
	/**
	 * Shown while a registration request runs; each task dismisses it in onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Gate read by both tasks' onPostExecute; it is set to true before each task starts, and the
	 * callbacks do nothing unless it is true.
	 */
	private boolean progressShow = true;
	
	private SharedPreferences session;
	private EditText email,pwd,confirm_pwd;
	Button register;
	private Context mContext;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;
	private String chooseArea;
	/**
	 * 1 routes clicks to register(), 2 to registerByInternational(); any other value makes the
	 * register button do nothing.
	 */
	private int serviceArea;
	
	/**
	 * Action of the broadcast sent through the application object after a successful registration.
	 */
	private String REGISTER_ACTION = "RRGISTER_CHOOSE_AREA_SUCCESS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_email);
		mContext = this;
		
		session = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		initCompent();
		initDatas();
	}

	private void initCompent() {
		
		email = (EditText) findViewById(R.id.email);
		pwd = (EditText) findViewById(R.id.pwd);
		// Password input types can switch an EditText to a monospace font, so the default typeface
		// is set again to match the email field.
		pwd.setTypeface(Typeface.DEFAULT);
		confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
		confirm_pwd.setTypeface(Typeface.DEFAULT);
		register = (Button) findViewById(R.id.register);
		
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
	}

	private void initDatas() {
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.wizard));
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterByEmaliActivity.this.finish();
			}
		});
		
		register.setOnClickListener(this);
		Intent intent = getIntent();
		if(intent != null){
			// May stay null when the extra is absent; it is sent only by the international task,
			// as "country".
			chooseArea = intent.getStringExtra("chooseAreaId");
		}
		
		// A stored "serviceArea" preference wins; without one, a Simplified Chinese language
		// setting defaults to 1 and any other language to 2.
		if(LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
			//如果是中文
			serviceArea = session.getInt("serviceArea", 1);//大陆=1，国际=2；
		}else{
			serviceArea = session.getInt("serviceArea", 2);//大陆=1，国际=2；
		}

	}
	
	
	@Override
	public void onClick(View view) {
		
		// Ignores the click when DoubleClickAble reports it as a fast repeat, so one tap does not
		// start two requests.
		if(DoubleClickAble.isFastDoubleClick()){
			return;
		}
		int vid = view.getId();
		if (R.id.register == vid) {
			if(serviceArea == 1){
				 register();
			}else if(serviceArea == 2){
				 registerByInternational();
			}
		}
	}
	
	private void register(){
		String email_str = email.getText().toString();
		String pwd_str = pwd.getText().toString();
		String confirm_pwd_str = confirm_pwd.getText().toString();
		
		// An empty email skips the format check but still fails the length check below, because 0
		// < 5.
		if(!Tools.isEmpty(email_str)){
			boolean mobileExp = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email_str);
			if(!mobileExp){
				Toast.makeShort(mContext, getString(R.string.email_fmt_error));
				return;
			}
		}
		if (email_str.length() > 100 || email_str.length() < 5) {
			Toast.makeShort(mContext, R.string.email_too_long);
			return;
		}
		if(pwd_str == null || "".equals(pwd_str)){
			Toast.makeShort(mContext,R.string.inputpassword);
			return;
		}
		if(pwd_str.length() > 20){
			Toast.makeShort(mContext, R.string.password_length_error);
			return;
		}
		// EditText.length() is the length of its text, so passwords must be 6 to 20 characters;
		// "abc12" (5) is rejected here.
		if(pwd.length()<6){
			Toast.makeShort(mContext, R.string.password_length_short_error);
			return;
		}
		if(confirm_pwd_str == null || "".equals(confirm_pwd_str)){
			Toast.makeShort(mContext,R.string.reinputpassword);
			return;
		}
		// The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
		if(!pwd_str.equals(confirm_pwd_str)){
			Toast.makeShort(mContext,R.string.differentpassword);
			return;
		}
		progressShow = true;
        // The dialog is indeterminate and not cancelable, so the form stays blocked until the
        // task's callback dismisses it.
        pd = ProgressDialog.show(mContext, null,getString(R.string.loading), true, false);
        // The entered strings are captured when the task is built, so edits made while the request
        // runs do not change what is sent.
        new RegisterTask(email_str, pwd_str).execute();
	}
	
	private void registerByInternational(){
		// Same checks and order as register(); only the task it starts differs.
		String email_str = email.getText().toString();
		String pwd_str = pwd.getText().toString();
		String confirm_pwd_str = confirm_pwd.getText().toString();
		
		if(!Tools.isEmpty(email_str)){
			boolean mobileExp = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email_str);
			if(!mobileExp){
				Toast.makeShort(mContext, getString(R.string.email_fmt_error));
				return;
			}
		}
		if (email_str.length() > 100 || email_str.length() < 5) {
			Toast.makeShort(mContext, R.string.email_too_long);
			return;
		}
		if(pwd_str == null || "".equals(pwd_str)){
			Toast.makeShort(mContext,R.string.inputpassword);
			return;
		}
		if(pwd_str.length() > 20){
			Toast.makeShort(mContext, R.string.password_length_error);
			return;
		}
		if(pwd.length()<6){
			Toast.makeShort(mContext, R.string.password_length_short_error);
			return;
		}
		if(confirm_pwd_str == null || "".equals(confirm_pwd_str)){
			Toast.makeShort(mContext,R.string.reinputpassword);
			return;
		}
		if(!pwd_str.equals(confirm_pwd_str)){
			Toast.makeShort(mContext,R.string.differentpassword);
			return;
		}
		progressShow = true;
        pd = ProgressDialog.show(mContext, null,getString(R.string.loading), true, false);
        new RegisterTaskByInternational(email_str, pwd_str).execute();
	}
	
	
	/**
	 * Posts to the international host and includes the chosen area as "country".
	 */
	class RegisterTaskByInternational extends AsyncTask{
			String email,pwd;
			
			public RegisterTaskByInternational(String email,String pwd){
				this.email = email;
				this.pwd = pwd;
			}
		
			@Override
			protected Object doInBackground(Object... params){
				String url = "http://erp.sgp.cloud.example:8090/p6s/api/mgr/terminal/register/" + ErpConstants.WELTEREN_APPKEY;
				JSONObject jsonData = new JSONObject();
				String resultString = "";
				// On a JSON error the failure is only logged, and whatever fields were already
				// added are still posted.
				try {
					jsonData.accumulate("account", email);
					jsonData.accumulate("email", email);
					jsonData.accumulate("pwd", pwd);
					// "source" is always sent as the string "1".
					jsonData.accumulate("source", "1");
					jsonData.accumulate("country", chooseArea);
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
			    }
				resultString = MyHttpOperate.requestPost(url, jsonData.toString());
				return resultString;
			}
			@Override
			protected void onPostExecute(Object object) {
					if(progressShow){
						pd.dismiss();
						String result = (String)object;
						// The status code is read through DataUtils.getData before the null and
						// "-1" checks below, which test the raw reply rather than the code.
						String data = DataUtils.getData(result);
						// A null reply or the literal "-1" counts as a server data error, and
						// nothing is saved.
						if (object == null || "-1".equals(object)) {
							Toast.makeShort(mContext, getString(R.string.server_data_exception));
						} else{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = object;
							try {
								// Status codes: "2" enterprise serial error, "3" email already
								// registered, "0" generic failure; any other value, including
								// null, is treated as success.
								if ("2".equals(data)) {
									Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
								} else if("3".equals(data)){ //邮箱已经被其他用户注册
									Toast.makeShort(mContext, getString(R.string.email_used));
								} else if("0".equals(data)){
									Toast.makeShort(mContext, getString(R.string.register_fail));
								} else {
									Toast.makeShort(mContext, getString(R.string.email_registe_success));
									// Stores the email under "account" in default shared
									// preferences, where other screens can read it.
									session.edit().putString("account", email).commit();
									Intent mIntent = new Intent();
									// Sent without extras, so listeners get only the action; the
									// activity then finishes and leaves the register screen.
									mIntent.setAction(REGISTER_ACTION);
									MyApplication.app.sendBroadcast(mIntent);
									RegisterByEmaliActivity.this.finish();
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString(), e);
							}
						}
					}
			}
		}
	
	
	/**
	 * Mirrors RegisterTaskByInternational but uses the mainland host and sends no "country" field.
	 */
	class RegisterTask extends AsyncTask{
		String email,pwd;
		
		public RegisterTask(String email,String pwd){
			this.email = email;
			this.pwd = pwd;
		}
	
		@Override
		protected Object doInBackground(Object... params){
			// Same path and app-key suffix as the international URL; only the host and port
			// differ.
			String url = "http://erp.cloud.example:8080/p6s/api/mgr/terminal/register/" + ErpConstants.WELTEREN_APPKEY;
			JSONObject jsonData = new JSONObject();
			String resultString = "";
			try {
				jsonData.accumulate("account", email);
				jsonData.accumulate("email", email);
				jsonData.accumulate("pwd", pwd);
				jsonData.accumulate("source", "1");
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
		    }
			resultString = MyHttpOperate.requestPost(url, jsonData.toString());
			return resultString;
		}
		@Override
		protected void onPostExecute(Object object) {
				if(progressShow){
					pd.dismiss();
					String result = (String)object;
					String data = DataUtils.getData(result);
					// Same handling as the international task: null or "-1" shows the server data
					// error and leaves the form open for a retry.
					if (object == null || "-1".equals(object)) {
						Toast.makeShort(mContext, getString(R.string.server_data_exception));
					} else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = object;
						try {
							// Same status-code mapping as the international task, so a change to
							// either response format must be made in both places.
							if ("2".equals(data)) {
								Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
							} else if("3".equals(data)){ //邮箱已经被其他用户注册
								Toast.makeShort(mContext, getString(R.string.email_used));
							} else if("0".equals(data)){
								Toast.makeShort(mContext, getString(R.string.register_fail));
							} else {
								Toast.makeShort(mContext, getString(R.string.email_registe_success));
								// commit() writes the preference before the broadcast is sent, so
								// a listener that reads "account" sees the new email.
								session.edit().putString("account", email).commit();
								Intent mIntent = new Intent();
								mIntent.setAction(REGISTER_ACTION);
								MyApplication.app.sendBroadcast(mIntent);
								RegisterByEmaliActivity.this.finish();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
						}
					}
				}
		}
	}

}
