/*
 * Shows an about screen with a title, a back arrow that closes the screen, a hidden right button
 * and a version line, filled through the three setup hooks of BaseActivity.
 */
package com.velleno.vantech.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;

public class AboutActivity  extends BaseActivity{

	private TextView mVersion;
	private ImageView mLeftBtn,mRightBtn;
	private TextView mTitle;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void setUpView() {
		mVersion = (TextView) findViewById(R.id.tv_version);
		mLeftBtn = (ImageView)findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView)findViewById(R.id.iv_right_back);
		mTitle = (TextView)findViewById(R.id.tv_top_title);
	}

	/**
	 * Uses the views found in setUpView, so that method must run first or these calls throw
	 * NullPointerException.
	 */
	@Override
	public void setUpListeners() {

		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRightBtn.setVisibility(View.GONE);

		mTitle.setText(getString(R.string.about));
		// The version suffix is fixed text rather than read from the package, so it must be edited
		// by hand when the version changes.
		mVersion.setText(getResources().getText(R.string.version)+" V1.0.4.180915");
	}
}
