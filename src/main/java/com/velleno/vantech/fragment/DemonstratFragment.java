/*
 * Shows a web page in a WebView inside a sliding-menu screen and picks the page address from the
 * app's language setting. initView inflates the layout, finds the title, buttons and WebView, and
 * wires the two top buttons; initData relies on those views, so it must run after initView.
 * initData configures the WebView, installs a client that records load errors and a chrome client
 * that drives a horizontal progress dialog, then loads the page. On mobile data it first asks the
 * user, unless the activity's allowMobNet flag is already true. Showing the fragment again reloads
 * only after a recorded error, while the refresh button reloads at any time.
 */
package com.velleno.vantech.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.velleno.vantech.util.NetConnUtil;

public class DemonstratFragment extends BaseFragment implements View.OnClickListener {

    private SlidingMenu             mSlidingMenu;
    private WebView                 webView;
    private ProgressDialog          dialog             = null;
    /**
     * Starts as Simplified Chinese and is replaced in initData; initWebViewData loads nothing for
     * any value other than ENGLISH_K or the two Chinese types.
     */
    private LanguageTypeUtils.LanguageType languageType = LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE;
    private ImageView               mLeftBtn;
    private ImageView               mRightBtn;
    private TextView                mTitle;

    // 页面加载出错时置为true，再次显示时重新加载
    private boolean                 isShowErrorPage    = false;
    /**
     * Setting any WebViewClient keeps clicked links inside this WebView. The override only raises
     * the flag; the reload itself happens later in onHiddenChanged.
     */
    WebViewClient                   webClient          = new WebViewClient() {
                                                           @Override
                                                           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                                               isShowErrorPage = true;
                                                           }
                                                       };
    /**
     * Created in initData, so onHiddenChanged can only use it after initData has run.
     */
    private NetConnUtil             netConn;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demonstart, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.title_refresh_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.activity_webview);
        return view;
    }

    @Override
    protected void initData() {
        mTitle.setText(getString(R.string.demonstrat_center));
        languageType = LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext());
        // The hosting activity must be a MainActivity, or this cast throws.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        WebSettings setting = webView.getSettings();
        setSettings(setting);

        // 点击webview中的链接 继续在webview中访问
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page finished, so the dialog closes; any lower value
                // opens or updates it.
                if (newProgress == 100) {
                    closeDialog(newProgress);
                } else {
                    openDialog(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            private void openDialog(int newProgress) {
                // A null dialog means none is showing. The first progress below 100 creates and
                // shows one, and later values only move its bar. closeDialog nulls the field so
                // the next page load starts a fresh dialog.
                if (dialog == null) {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getString(R.string.loading));
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(newProgress);
                    dialog.show();
                } else {
                    dialog.setProgress(newProgress);
                }

            }

            private void closeDialog(int newProgress) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        netConn = new NetConnUtil(mActivity);

        // 2: 移动网络
        if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title))
                               .setMessage(getString(R.string.dialog_net_check_message))
                               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       initWebViewData();
                                       ((MainActivity) mActivity).allowMobNet = true;
                                   }
                               })
                               .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       return;
                                   }
                               })
                               .setCancelable(false)
                               .show();
        } else {
            initWebViewData();
        }

    }

    /**
     * ENGLISH_K loads the English path, and both Chinese types share one address. Any other
     * language type leaves the WebView unchanged.
     */
    private void initWebViewData() {
        if (languageType == LanguageTypeUtils.LanguageType.ENGLISH_K) {
            webView.loadUrl("http://vendor.example/en/zbapp");
        } else if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE
                   || languageType == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
            webView.loadUrl("http://vendor.example/zbapp");
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before either button acts.
        if(DoubleClickAble.isFastDoubleClick())
            return;
        switch (v.getId()) {
        case R.id.iv_left_back:
            // The left button toggles the sliding menu's secondary menu: it closes the menu when
            // open and opens it otherwise.
            if (mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();
            } else {
                mSlidingMenu.showSecondaryMenu();
            }
            break;

        case R.id.iv_right_back:
            // Refresh clears back history, then reloads the page for the stored language without
            // the mobile data prompt.
            webView.clearHistory();
            initWebViewData();
            break;

        default:
            break;
        }
    }


    /**
     * Turns on JavaScript, DOM storage and database storage. It allows pinch zoom while hiding the
     * on-screen zoom buttons, and uses a wide viewport with overview mode so the page fits the
     * screen width.
     */
    @SuppressLint("NewApi")
    private void setSettings(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }

    /**
     * Reloads only when the fragment becomes visible after a load error. The flag is cleared
     * before reloading so that a new failure can set it again, and the same mobile data check as
     * in initData applies.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isShowErrorPage) {
                isShowErrorPage = false;
                if (2 == netConn.checkConn()&& !((MainActivity) mActivity).allowMobNet) {
                    new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title))
                            .setMessage(getString(R.string.dialog_net_check_message))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initWebViewData();
                                    ((MainActivity) mActivity).allowMobNet = true;
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    initWebViewData();
                }
            }
        }

    }

}
