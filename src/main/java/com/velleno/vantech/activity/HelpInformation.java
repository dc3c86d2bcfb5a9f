/*
 * Shows one help page in a WebView. The page is chosen by the "position" extra and the app
 * language, and the title comes from the "positionTitle" extra. onCreate finds the views, reads
 * the language, then loads the page in initDatas, which depends on both having been set.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.LanguageTypeUtils;

public class HelpInformation extends Activity implements View.OnClickListener {
	private ImageView backBtn;
	private TextView mTitle;
	private WebView webView;
	private LanguageTypeUtils.LanguageType languageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_information);

		initViews();
		// Must be set before initDatas, which uses it to choose between the English and the
		// Chinese pages.
		languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
		initDatas();
	}

	private void initDatas() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript is turned on before any page is loaded, so the help pages' scripts run.
		webSettings.setJavaScriptEnabled(true);
		if (getIntent() != null) {
			// The position uses the same 0–8 numbering that HelpAssetsActivity sends; any other
			// value loads no page.
			int position = getIntent().getIntExtra("position", 0);// 接受传递来的值
			String title = getIntent().getStringExtra("positionTitle");
			mTitle.setText(title);
			// Both simplified and traditional Chinese get the Chinese pages, and every other
			// language gets the English ones.
			if (languageType != LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE && languageType != LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
				// The page file numbers differ from the position numbers, so for example position
				// 1 (icon) loads file 09.
				if (position == 0) {
					webView.loadUrl("file:///android_asset/html_en/01-announce.html");
				} else if (position == 1) {
					webView.loadUrl("file:///android_asset/html_en/09-icon.html");
				} else if (position == 2) {
					webView.loadUrl("file:///android_asset/html_en/04-device.html");
				} else if (position == 3) {
					webView.loadUrl("file:///android_asset/html_en/02-live.html");
				} else if (position == 4) {
					webView.loadUrl("file:///android_asset/html_en/03-playback.html");
				} else if (position == 5) {
					webView.loadUrl("file:///android_asset/html_en/05-picture.html");
				} else if (position == 6) {
					webView.loadUrl("file:///android_asset/html_en/06-video.html");
				} else if (position == 7) {
					webView.loadUrl("file:///android_asset/html_en/08-system.html");
				} else if (position == 8) {
					webView.loadUrl("file:///android_asset/html_en/07-account.html");
				}
			} else {
				if (position == 0) {
					webView.loadUrl("file:///android_asset/html_zh/01-announce.html");
				} else if (position == 1) {
					webView.loadUrl("file:///android_asset/html_zh/09-icon.html");
				} else if (position == 2) {
					webView.loadUrl("file:///android_asset/html_zh/04-device.html");
				} else if (position == 3) {
					webView.loadUrl("file:///android_asset/html_zh/02-live.html");
				} else if (position == 4) {
					webView.loadUrl("file:///android_asset/html_zh/03-playback.html");
				} else if (position == 5) {
					webView.loadUrl("file:///android_asset/html_zh/05-picture.html");
				} else if (position == 6) {
					webView.loadUrl("file:///android_asset/html_zh/06-video.html");
				} else if (position == 7) {
					webView.loadUrl("file:///android_asset/html_zh/08-system.html");
				} else if (position == 8) {
					webView.loadUrl("file:///android_asset/html_zh/07-account.html");
				}
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.activity_webview);
	}

	@Override
	public void onClick(View v) {
		if (!DoubleClickAble.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.iv_left_back:
				finish();
				break;
			}
		}
	}
}
