/*
 * Hosts the phone and email sign-up pages under two tabs, shown in register_content. One onClick
 * serves both tabs. The tapped tab is disabled so it shows as selected and cannot be tapped again,
 * the other tab is enabled, and a new fragment of the chosen kind replaces the current one.
 */
package com.velleno.vantech.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.fragment.EmailFragment;
import com.velleno.vantech.fragment.PhoneFragment;

/**
 * 注册: 手机号(PhoneFragment)或邮箱(EmailFragment)两页; 手机注册成功(RRGISTER_SUCCESS)后关闭
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
	private View tabPhone, tabEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ImageView mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.iv_right_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.wizard));
		tabPhone = findViewById(R.id.register_tab_phone);
		tabEmail = findViewById(R.id.register_tab_email);
		tabPhone.setOnClickListener(this);
		tabEmail.setOnClickListener(this);
		// Called only after both tab fields are set, because onClick reads them; this makes the
		// phone page the one that opens first.
		onClick(tabPhone);
		registerReceiver(receiver, new IntentFilter("RRGISTER_SUCCESS"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left_back) {
			finish();
			return;
		}
		tabPhone.setEnabled(v != tabPhone);
		tabEmail.setEnabled(v != tabEmail);
		// Only the back button and the two tabs use this listener, so any view other than the
		// phone tab means the email page.
		Fragment page = v == tabPhone ? new PhoneFragment() : new EmailFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.register_content, page).commit();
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
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
