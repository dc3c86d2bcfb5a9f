/*
 * Reads a phone number, checks its length and requests a verification code in a background task,
 * then turns the reply into a toast or a move to PhoneVerifyActivity. getPhoneCode shows a
 * non-cancelable progress dialog and starts GetPhoneCodeTask. onPostExecute dismisses the dialog
 * once and reads the reply code through DataUtils.getData. The country code is taken from the
 * label that initCompent fills.
 */
package com.velleno.vantech.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.PhoneVerifyActivity;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MyHttpOperate;

import org.json.JSONObject;

/**
 * 手机号注册：获取验证码
 */

public class PhoneFragment extends com.welteren.module.fragment.BaseFragment implements OnClickListener {
	private static final String TAG = PhoneFragment.class.getSimpleName();

	private EditText phoneNum;
	private Button mNext;
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Guards the progress dialog so that it is dismissed only once; it is set true again each time
	 * a request starts.
	 */
	private boolean progressShow = true;
	private TextView dfault_count;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
		mContext = getActivity();
		initCompent(view);
		return view;
	}

	public void initCompent(View view) {
		mNext = (Button) view.findViewById(R.id.next);
		phoneNum = (EditText) view.findViewById(R.id.account_name);
		dfault_count = (TextView) view.findViewById(R.id.count);
		// The label is read back by getPhoneCode, which drops its first character to get the
		// country code.
		dfault_count.setText("+86");
		mNext.setOnClickListener(this);
	}

	public void onClick(View v) {
		// 重複点封印
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		int iViewId = v.getId();
		switch (iViewId) {
		case R.id.next:
			getPhoneCode();
			break;

		default:
			break;
		}
	}

	private void getPhoneCode() {
		String phone = phoneNum.getText().toString();
		// An empty field shows the input_phone toast and sends nothing.
		if (phone != null && !"".equals(phone)) {
			// 号码长度须在6到15位之间
			if (phone.length() < 6 || phone.length() > 15) {
				Toast.makeShort(mContext, R.string.phone_too_long);
				return;
			}

			progressShow = true;
			pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);
			//获取地域号
			String count = dfault_count.getText().toString();
			// The first character of the label is dropped, so "+86" becomes "86"; the label must
			// hold at least one character.
			new GetPhoneCodeTask(count.substring(1, count.length()), phone).execute();
		} else {
			Toast.makeShort(mContext, R.string.input_phone);
		}
	}

	class GetPhoneCodeTask extends AsyncTask {
		String countryCode;
		String phoneNO;

		public GetPhoneCodeTask(String countryCode, String phoneNO) {
			this.countryCode = countryCode;
			this.phoneNO = phoneNO;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			StringBuffer url = new StringBuffer();
			url.append("http://erp.example:8080/p6s/api/mgr/terminal/code").append("/").append(ErpConstants.WELTEREN_APPKEY);
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.accumulate("phone", phoneNO);
				jsonData.accumulate("type", 1);
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			String requestGet = MyHttpOperate.requestGet(url.toString(), jsonData.toString());
			return requestGet;
		}

		@Override
		protected void onPostExecute(Object object) {
			// A page that was left or rebuilt meanwhile has no screen to answer on.
			if (!isAdded()) {
				return;
			}
			if (progressShow) {
				progressShow = false;
				pd.dismiss();
			}
			final String result = (String) object;
			// A null reply and the string "-1" both show the server-data toast.
			if (object == null || "-1".equals(object)) {
				Toast.makeShort(getActivity(), getString(R.string.server_data_exception));
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = object;
				// The code from DataUtils.getData picks the outcome: "2" means a bad format, "3" a
				// number already in use and "5" too many requests. "1" and "4" both open
				// PhoneVerifyActivity with the phone and country code, and "1" also passes
				// isForgetPassword as false. Any other code does nothing.
				String data = DataUtils.getData(result);
				if ("2".equals(data)) {
					Toast.makeShort(mContext, getString(R.string.phone_format_error));
				} else if ("3".equals(data)) {
					Toast.makeShort(mContext, getString(R.string.phone_number_used));
				} else if ("4".equals(data)) {
					Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
					intent.putExtra("phone", phoneNO);
					intent.putExtra("countryCode", countryCode);
					startActivity(intent);
				} else if ("5".equals(data)) {
					Toast.makeShort(mContext, getString(R.string.get_phone_code_too_times));
				} else if ("1".equals(data)) {
					Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
					intent.putExtra("phone", phoneNO);
					intent.putExtra("countryCode", countryCode);
					intent.putExtra("isForgetPassword", false);
					startActivity(intent);
				}
			}
		}
	}

}
