/*
 * Lets the user request a password email for an account. onCreate binds the views, prefills the
 * address from the "account" extra and registers a broadcast receiver. The Next button runs
 * emailSubmit, which checks the address, shows a blocking dialog and starts EmailSubmitTask. The
 * task sends the address to a regional endpoint off the main thread, then dismisses the dialog and
 * reports the server's reply as a toast. The receiver closes the screen on REGISTER_ACTION and is
 * unregistered in onDestroy.
 */
package com.velleno.vantech.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

public class ForgetPasswordByEmailActivity extends Activity implements View.OnClickListener {
	private ImageView mRightBtn, mLeftBtn;
	private TextView mTitle;
	private LinearLayout ll_email;
	private Context mContext;
	/**
	 * Read by onPostExecute, which handles the result only while this is true; emailSubmit sets it
	 * to true before each request.
	 */
	private boolean progressShow = true;
	/**
	 * Built once on the first valid submit and reused by later submits; onPostExecute dismisses it
	 * when the request finishes.
	 */
	private Dialog exitDialog;
	private EditText et_email_find;
	private Button btn_email_next;
	/**
	 * Default preferences, assigned at the end of setUpView; EmailSubmitTask reads the stored
	 * "serviceArea" from here.
	 */
	private SharedPreferences session;
	private static final String TAG = ForgetPasswordByEmailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_email);
		mContext = this;
		initView();
		setUpView();
	}

	protected void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);

		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_email.setOnClickListener(this);
		et_email_find = (EditText) findViewById(R.id.et_email_find);
		btn_email_next = (Button) findViewById(R.id.btn_email_next);
		btn_email_next.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	protected void setUpView() {
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.forget_pwd));
		// Registers the receiver and sets isRegFilter, so onDestroy unregisters it exactly once.
		regFilter();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		if (intent != null) {
			String account = intent.getStringExtra("account");
			if (!TextUtils.isEmpty(account)) {
				et_email_find.setText(account);
			}
		}
		// Must be assigned before any submit, because the background task reads serviceArea from
		// it.
		session = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email_next:
			emailSubmit();
			break;
		}
	}

	/**
	 * Rejects an empty address and then one that fails the pattern, each with its own toast, so a
	 * request starts only for a well-formed address.
	 */
	private void emailSubmit() {
		String email = et_email_find.getText().toString();
		if (null == email || "".equals(email)) {
			Toast.makeShort(mContext, R.string.input_email);
		} else if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
			Toast.makeShort(mContext, R.string.email_fmt_error);
		} else {
			progressShow = true;
			if (exitDialog == null) {
				exitDialog = new Dialog(this, R.style.CommonDialogStyle);
				exitDialog.setContentView(R.layout.dialog_layout);
				exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
				// Not cancelable, so the user stays on this screen until onPostExecute dismisses
				// the dialog.
				exitDialog.setCancelable(false);
			}
			exitDialog.show();
			new EmailSubmitTask(email).execute();

		}
	}

	/**
	 * Runs the request on a background thread and handles the reply on the UI thread; each submit
	 * starts a new instance that holds its own address.
	 */
	class EmailSubmitTask extends AsyncTask<Object, Object, Object> {
		private String email;

		public EmailSubmitTask(String email) {
			this.email = email;
		}

		@Override
		protected Object doInBackground(Object... params) {
			StringBuffer url = new StringBuffer();
			int serviceArea;
			// service area 1 = China, 2 = Singapore
			if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
				// The default applies only when no "serviceArea" value is stored, so a saved
				// choice overrides the language-based default.
				serviceArea = session.getInt("serviceArea", 1);
			} else {
				serviceArea = session.getInt("serviceArea", 2);
			}
			// Any stored value other than 1 or 2 leaves the URL empty.
			if (serviceArea == 1) {
				url.append("http://service.example:8080/p6s/api/mgr/terminal/sendmsg").append("/").append(ErpConstants.WELTEREN_APPKEY);
			} else if (serviceArea == 2) {
				url.append("http://service-sg.example:8090/p6s/api/mgr/terminal/sendmsg").append("/").append(ErpConstants.WELTEREN_APPKEY);
			}

			JSONObject jsonData = new JSONObject();
			try {
				// The request body is a JSON object with a single "email" field.
				jsonData.accumulate("email", email);
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			String requestGet = MyHttpOperate.requestGet(url.toString(), jsonData.toString());
			return requestGet;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressShow) {
				exitDialog.dismiss();
				// The request result "-1" and a null result both get the same server-error toast.
				if (result == null || "-1".equals(result)) {
					Toast.makeShort(mContext, getString(R.string.server_data_exception));
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					String results = (String) result;
					// The code taken from the reply picks the message: "2" means a bad format, "3"
					// gives the email_exist message, and "1" means the mail was sent and closes
					// the screen. Any other code shows nothing and leaves the screen open.
					String data = DataUtils.getData(results);
					if ("2".equals(data)) {
						Toast.makeShort(mContext, getString(R.string.email_fmt_error));
					} else if ("3".equals(data)) {
						Toast.makeShort(mContext, getString(R.string.email_exist));
					} else if ("1".equals(data)) {
						Toast.makeShort(mContext, getString(R.string.email_sended));
						finish();
					}
				}
			}
		}
	}

	private String REGISTER_ACTION = "RRGISTER_SUCCESS";
	/**
	 * Closes this screen when a broadcast with REGISTER_ACTION arrives; other actions are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(REGISTER_ACTION)) {
				finish();
			}
		}
	};

	public void regFilter() {
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(REGISTER_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * Field initializers run before onCreate, so this is false until regFilter sets it, even
	 * though it is declared below that method.
	 */
	private boolean isRegFilter = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}
}
