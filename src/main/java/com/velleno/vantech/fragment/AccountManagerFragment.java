/*
 * Shows the account screen inside MainActivity's sliding menu and handles its clicks. initView
 * inflates the layout and keeps view references, and initData then fills those views from the
 * default SharedPreferences, so initView must run first. onClick routes each click by view ID. The
 * back icon toggles the secondary menu, the logout button confirms and then clears stored login
 * data before opening LoginActivity, the password row opens ModifyPasswordActivity, and the device
 * row asks the MENU-tagged MenuFragment to switch items.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.LoginActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.activity.ModifyPasswordActivity;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.FileOperation;
import com.velleno.vantech.util.LanguageTypeUtils;

import java.io.File;

public class AccountManagerFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle, accountTxt, serverTxt, countryTxt;
    /**
     * Set in initData from getActivity(), so it is null before initData runs.
     */
    private Activity context;
    private SharedPreferences session;
    private SlidingMenu mSlidingMenu;
    /**
     * Read once in initData for display; clearSubData reads the preference again instead of using
     * this field.
     */
    private String account;
    private LinearLayout btnAccountManager;
    private RelativeLayout rl_password_change, rl_myDevice;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_account_manager, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        btnAccountManager = (LinearLayout) view.findViewById(R.id.btnAccountManager);
        rl_password_change = (RelativeLayout) view.findViewById(R.id.rl_password_change);
        accountTxt = (TextView) view.findViewById(R.id.account);
        serverTxt = (TextView) view.findViewById(R.id.tv_server);
        countryTxt = (TextView) view.findViewById(R.id.tv_country);
        rl_myDevice = (RelativeLayout) view.findViewById(R.id.rl_myDevice);
        return view;
    }

    @Override
    protected void initData() {
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.login_manager));
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        btnAccountManager.setOnClickListener(this);
        rl_password_change.setOnClickListener(this);

        context = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(context);
        account = session.getString("account", "");
        // For third-party logins the stored name is shown (with a literal fallback) and the
        // password change row is hidden.
        if (session.getBoolean("thirdPartyLogin", false)) {
            accountTxt.setText(session.getString("thirdPartyName", "三方账号"));
            rl_password_change.setVisibility(View.GONE);
        } else {
            accountTxt.setText(account);
        }

        // The default service area depends on the language: 1 for Simplified Chinese and 2
        // otherwise. A stored value other than 1 or 2 leaves serverTxt with its layout text.
        if (LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            int serviceArea = session.getInt("serviceArea", 1);
            if (serviceArea == 1) {
                serverTxt.setText("server-a.example");
            } else if (serviceArea == 2) {
                serverTxt.setText("server-b.example");
            }

        } else {
            int serviceArea = session.getInt("serviceArea", 2);
            if (serviceArea == 1) {
                serverTxt.setText("server-a.example");
            } else if (serviceArea == 2) {
                serverTxt.setText("server-b.example");
            }
        }

        // The region is expected as "name_resId". For "Japan_123" the underscore sits at index 5,
        // so "Japan" is shown next to getString(123). A suffix that is not numeric makes parseInt
        // throw NumberFormatException.
        String country = session.getString("region", "");
        if (TextUtils.isEmpty(country) || "null".equals(country)) {
            countryTxt.setText("中国," + getString(R.string.asia));
        } else {
            int split = country.indexOf("_");
            // split > 0 needs an underscore that is not the first character. A missing or leading
            // underscore falls back to the same China/Asia text as an empty or "null" value.
            if (split > 0)
                countryTxt.setText(country.substring(0, split) + "," + getString(Integer.parseInt(country.substring(split + 1))));
            else
                countryTxt.setText("中国," + getString(R.string.asia));
        }
        // Registered last, after the preferences are read, but like the other listeners it only
        // dispatches into onClick.
        rl_myDevice.setOnClickListener(this);
    }

    /**
     * The left button's listener is attached here; initData attaches the listeners for the
     * remaining clickable views.
     */
    private void setUpListener() {
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (!DoubleClickAble.isFastDoubleClick()) {
            Intent intent;
            int id = v.getId();
            if (id == R.id.iv_left_back) {
                // Toggles the menu: it closes the secondary menu if it is open and opens it
                // otherwise.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
            } else if (id == R.id.btnAccountManager) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getText(R.string.tips_log_out_confirm))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // This must run before "account" is removed below, because
                                        // clearSubData builds the file name from the stored
                                        // account.
                                        clearSubData();
                                        // 删除本地用户令牌
                                        session.edit().remove("USER_ID").commit();
                                        session.edit().remove("cid").commit();
                                        session.edit().remove("account").commit();
                                        session.edit().remove("password").commit();
                                        session.edit().remove("isLogin").commit();
                                        session.edit().remove("thirdPartyLogin").commit();
                                        session.edit().remove("thirdPartyName").commit();
                                        Intent intent = new Intent(mActivity, LoginActivity.class);
                                        // LoginActivity receives logOut=true so it can tell this
                                        // launch apart from a normal start.
                                        intent.putExtra("logOut", true);
                                        startActivity(intent);
                                        mActivity.overridePendingTransition(android.R.anim.fade_in,
                                                android.R.anim.fade_out);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getText(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else if (id == R.id.rl_password_change) {
                intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
            } else if (id == R.id.rl_myDevice) {
                // If no fragment is tagged "MENU", the click does nothing.
                MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                        "MENU");
                if (null != menuFragment) {
                    menuFragment.jump2DeviceFragmentItem();
                }
            }
        }
    }

    /**
     * Deletes the per-account file named FileOperation.SubFile + account + ".txt" in the app files
     * directory, and removes DPS_TOKEN from the private "P6SPro" preferences. With no stored
     * account the name becomes SubFile + ".txt".
     */
    private void clearSubData() {
        File file = new File(mActivity.getFilesDir(), FileOperation.SubFile + session.getString("account", "") + ".txt");
        // delete() is called only when the file exists, and its boolean result is ignored.
        if (file.exists())
            file.delete();
        SharedPreferences settings = mActivity.getSharedPreferences("P6SPro", Activity.MODE_PRIVATE);
        settings.edit().remove("DPS_TOKEN").commit();
    }
}
