/*
 * Shows the sign-in screen and handles three ways in: account and password login against one of
 * two regional servers, login through a social platform via the UMShareAPI SDK, and a local-device
 * mode that skips the server. onCreate builds the views, then the response handler, then loads
 * saved state, which may log in automatically from the saved account and password. login() checks
 * the input, shows a blocking dialog and posts JSON through MyHttpOperate with mhandler.
 * handleMessage reads the reply code and, on success, saves the session to the default
 * SharedPreferences, broadcasts LOGIN_ACTION and opens MainActivity. For social logins, the
 * account and password come from the platform id, and a wrong-credentials reply makes
 * QQRegisterTask register that account and log in again.
 */
package com.velleno.vantech.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.constants.ErpConstants;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.util.DataUtils;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.velleno.vantech.util.MyHttpOperate;
import com.velleno.vantech.util.NetworkUtils;
import com.velleno.vantech.util.SharedPreferenceUtil;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.LoginSpinerPopWindow;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler subclasses created in this activity, each of which
 * holds a reference to it.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements OnClickListener {

    /**
     * Set from the "logOut" intent extra; when true, initData skips both the hotspot check and the
     * auto-login from saved credentials.
     */
    boolean isLogOut = false;
    /**
     * Set from the "logIn" intent extra; when false, the back key and the back button ask for
     * confirmation before leaving, and when true they just finish.
     */
    boolean isLogin = false;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private Button btn_login;
    private Button btn_local_device;
    private TextView ll_forget_pwd;
    private EditText et_login;
    private EditText et_password;
    private LinearLayout ll_down_arrow;
    private ImageView downArroImageView;
    /**
     * Receives login responses; it is created in initHandler before initData can call login(),
     * which hands it to MyHttpOperate.
     */
    private Handler mhandler;
    /**
     * Credentials used by login(): read from the text fields for a password login, or set by
     * umAuthListener for a social login; saved to preferences after a successful login.
     */
    private String account;
    private String password;
    /**
     * Non-cancelable waiting dialog for login(), created lazily there and dismissed by each result
     * branch of handleMessage.
     */
    private Dialog exitDialog;
    /**
     * Non-cancelable waiting dialog shown during social authorization and during the delayed exit;
     * created in initData and recreated in the exit handlers if it is null.
     */
    private Dialog exitDialogback;
    /**
     * Default SharedPreferences holding serviceArea, mid, saved credentials, USER_ID, cid, region
     * and the login flags.
     */
    private SharedPreferences session;
    /**
     * Recent-account dropdown, built on the first tap of the arrow and reused afterwards.
     */
    private LoginSpinerPopWindow loginSpinerPopWindow;
    private RelativeLayout rl_login_popwindow;
    /**
     * Recent accounts loaded through SharedPreferenceUtil; before adding one, handleMessage drops
     * the oldest entry if the list already holds 10 or more.
     */
    private List<String> loginList;
    /**
     * Language detected once in initView; it decides which social buttons appear and, in area 1,
     * which register and forgot-password screens open.
     */
    private LanguageTypeUtils.LanguageType languageType;
    private PopupWindow window;
    /**
     * Either 1 or 2; it selects the server used by login() and QQRegisterTask, and which register
     * and forgot-password screens open.
     */
    private int serviceArea;
    /**
     * True once regFilter has registered receiver, so onDestroy unregisters it only when a
     * registration actually happened.
     */
    private boolean isRegFilter = false;

    /**
     * Action that makes this activity finish once receiver has been registered by regFilter.
     */
    private final String REGISTER_ACTION = "RRGISTER_SUCCESS";
    private Button btnQQ;
    private Button btnTwitter;
    private Button btnWeixin;
    /**
     * 第三方登录标志位
     */
    private boolean thirdPartyLogin = false;
    /**
     * Display name from the social profile, saved under thirdPartyName after a successful social
     * login.
     */
    private String thirdPartyName = "";

    private ImageView iv_pwd_visiable;
    /**
     * 是否可见
     */
    private boolean pwdVisiable = false;
    private LinearLayout ll_pwd_visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is only allowed before the
        // content is set.
        setTitleColor();
        setContentView(R.layout.activity_login);
        // Order matters: initData writes into the text fields bound by initView, and its
        // auto-login passes mhandler, so initHandler must run before it.
        initView();
        initHandler();
        initData();
    }

    /**
     * Progress dialog shown by the QQRegisterTask constructor and dismissed in its onPostExecute.
     */
    private ProgressDialog pd;

    /**
     * Loads state once the views and the handler exist: stores the area, reads the intent flags,
     * may route straight to MainActivity or log in automatically, then prepares the back dialog,
     * the dropdown, and the area icon and hint.
     */
    private void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes serviceArea 2 on every create, so the getInt calls below and in login() read 2
        // until the area popup stores another value.
        session.edit().putInt("serviceArea", 2).commit();

        // 是否从退出登录过来
        isLogOut = getIntent().getBooleanExtra("logOut", false);
        isLogin = getIntent().getBooleanExtra("logIn", false);
        if (!isLogOut) {
            String wifiName = NetworkUtils.getWifiName(getApplicationContext());
            if (!TextUtils.isEmpty(wifiName)) {

                if (wifiName.startsWith("ZWAP_")) {
                    // 当前连接是ZWAP_设备热点，直接进入mainActivity
                    Intent mIntent = new Intent();
                    // Broadcasting LOGIN_ACTION and storing isLogin as false matches the
                    // local-device button: MainActivity opens without a server session.
                    mIntent.setAction(LOGIN_ACTION);
                    MyApplication.app.sendBroadcast(mIntent);
                    startActivity(new Intent(this, MainActivity.class));
                    session.edit().putBoolean("isLogin", false).commit();
                    finish();
                } else {
                    // On any other Wi-Fi network the saved credentials are shown, and login() runs
                    // only if both are non-empty.
                    account = session.getString("account", "");
                    et_login.setText(account);
                    password = session.getString("password", "");
                    et_password.setText(password);
                    if (!account.equals("") && !password.equals("")) {
                        login();
                    }
                }
            } else {
                // With no Wi-Fi name, the same auto-login from saved credentials is tried.
                account = session.getString("account", "");
                et_login.setText(account);
                password = session.getString("password", "");
                et_password.setText(password);
                if (!account.equals("") && !password.equals("")) {
                    login();
                }
            }

        }

        // Created here because the social buttons wired in initView show this dialog when tapped,
        // and taps can only come after onCreate finishes.
        if (exitDialogback == null) {
            exitDialogback = new Dialog(this, R.style.CommonDialogStyle);
            exitDialogback.setContentView(R.layout.dialog_layout);
            exitDialogback.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialogback.setCancelable(false);
        }

        loginList = SharedPreferenceUtil.loadLoginArray(getApplicationContext());
        // Tapping the arrow opens the recent-account list at the width of its container and flips
        // the arrow icon up; dismissListener flips it back.
        ll_down_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (loginSpinerPopWindow == null) {
                    initPopupWindow();
                }
                loginSpinerPopWindow.setWidth(rl_login_popwindow.getWidth());
                loginSpinerPopWindow.showAsDropDown(rl_login_popwindow);
                downArroImageView.setBackgroundResource(R.drawable.arraw_up);
            }
        });
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        // The language only changes the default value; the value initData stored above decides the
        // result.
        if (LanguageTypeUtils
                .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        // Area 1 shows the China map icon; area 2 shows the world map and switches the account
        // hint to email.
        if (serviceArea == 1) {
            mRightBtn.setBackgroundResource(R.drawable.china_map);
        } else if (serviceArea == 2) {
            et_login.setHint(getString(R.string.email));
            mRightBtn.setBackgroundResource(R.drawable.world_map);
        }
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setText(getString(R.string.login));
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Reads the login response. A null obj means no reply and shows a network toast. Otherwise
        // the value from DataUtils.getData decides: "2" means wrong credentials and starts
        // auto-registration for a social login, "0" is a general failure, a longer value is parsed
        // as the user JSON, and any other value only closes the dialog.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.obj == null) {
                        exitDialog.dismiss();
                        Toast.makeShort(LoginActivity.this, getString(R.string.check_network));
                    } else {
                        final String result = (String) msg.obj;
                        final String data = DataUtils.getData(result);
                        if ("2".equals(data)) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            Toast.makeShort(LoginActivity.this, getString(R.string.user_pwd_error));
                            // A social account unknown to the server is registered with the
                            // derived account and password, and QQRegisterTask then calls login()
                            // again.
                            if (thirdPartyLogin) {
                                new QQRegisterTask(account, password).execute();
                            }
                        } else if ("0".equals(data)) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            Toast.makeShort(LoginActivity.this, getString(R.string.login_fail));
                        } else if (data != null && data.length() > 1) {
                            // The success work runs 500 ms later; if the userId, cid or country
                            // key is missing, JSONException is caught below before commit, so none
                            // of these values are saved.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject json = new JSONObject(data);
                                        String userId = json.getString("userId");
                                        String cid = json.getString("cid");
                                        SharedPreferences.Editor editor = session.edit();
                                        editor.putString("USER_ID", userId);
                                        editor.putString("cid", cid);
                                        editor.putString("account", account);
                                        editor.putString("password", password);
                                        // mid is reset to the built-in WELTEREN_MID on each
                                        // successful login, and login() reads it back on the next
                                        // attempt.
                                        editor.putString("mid", ErpConstants.WELTEREN_MID);
                                        editor.putBoolean("isLogin", true);
                                        String region = json.getString("country");
                                        editor.putString("region", region);
                                        // A social account is flagged by a boolean preference
                                        // keyed by the account string itself, which keeps it out
                                        // of the recent-account list on later password logins.
                                        if (thirdPartyLogin) {
                                            editor.putBoolean("thirdPartyLogin", true);
                                            editor.putString("thirdPartyName", thirdPartyName.length() > 0 ? thirdPartyName : "");
                                            editor.putBoolean(account, true);
                                        } else {
                                            boolean isThridAccount = session.getBoolean(account, false);
                                            // Only a password-login account not already listed is
                                            // added. With 10 entries, index 0 (the oldest) is
                                            // removed and the new account appended, so 10 entries
                                            // become 9 and then 10 again, and the list is then
                                            // persisted.
                                            if (!isThridAccount && !loginList.contains(account)) {
                                                if (loginList.size() >= 10) {
                                                    loginList.remove(0);
                                                }
                                                loginList.add(account);
                                                SharedPreferenceUtil.saveLoginArray(getApplicationContext(), loginList);
                                            }
                                        }
                                        // One commit writes all the values above together, before
                                        // the broadcast and the navigation.
                                        editor.commit();
                                        Intent mIntent = new Intent();
                                        mIntent.setAction(LOGIN_ACTION);
                                        MyApplication.app.sendBroadcast(mIntent);
                                        if (exitDialog != null) {
                                            exitDialog.dismiss();
                                        }
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));

                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        } else {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling, such as a failed cast of msg.obj, is logged
                    // and not rethrown.
                    Log.e(TAG, e.toString(), e);
                }
            }
        };
    }

    /**
     * Binds views and click listeners. The social row shown depends on the language: Simplified
     * Chinese shows the QQ and WEIXIN buttons, and any other language shows TWITTER.
     */
    private void initView() {
        btn_login = (Button) findViewById(R.id.btn_login);
        ll_forget_pwd = (TextView) findViewById(R.id.forget_Password);
        et_login = (EditText) findViewById(R.id.et_login);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTypeface(Typeface.DEFAULT);
        btn_local_device = (Button) findViewById(R.id.btn_local_device);
        iv_pwd_visiable = (ImageView) findViewById(R.id.login_iv_pwd_visible);
        ll_pwd_visible = (LinearLayout) findViewById(R.id.login_ll_pwd_visible);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        // The left back button is hidden here, though onClick still has a case for its id.
        mLeftBtn.setVisibility(View.GONE);
        btn_login.setOnClickListener(this);
        ll_forget_pwd.setOnClickListener(this);
        btn_local_device.setOnClickListener(this);
        ll_pwd_visible.setOnClickListener(this);
        findViewById(R.id.register_new_user).setOnClickListener(this);
        ll_down_arrow = (LinearLayout) findViewById(R.id.ll_down_arrow);
        downArroImageView = (ImageView) findViewById(R.id.down_arrow);
        rl_login_popwindow = (RelativeLayout) findViewById(R.id.rl_login_popwindow);
        languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());

        if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.login_ch_layout);
            layout.setVisibility(View.VISIBLE);
            btnQQ = (Button) findViewById(R.id.login_btn_qq);
            btnWeixin = (Button) findViewById(R.id.login_btn_weixin);
            // Each social button shows exitDialogback, asks the SDK to authorize on the profile
            // fetch, and then requests the profile; the result arrives in umAuthListener.
            btnQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, com.umeng.socialize.bean.SHARE_MEDIA.QQ, umAuthListener);
                }
            });

            btnWeixin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, umAuthListener);
                }
            });
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.login_en_layout);
            layout.setVisibility(View.VISIBLE);
            btnTwitter = (Button) findViewById(R.id.login_btn_twitter);
            btnTwitter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, com.umeng.socialize.bean.SHARE_MEDIA.TWITTER, umAuthListener);

                    // 超时后关闭等待框并提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 10000 ms the dialog is closed with a timeout toast only if no
                            // auth callback has closed it yet; otherwise isShowing is false and
                            // nothing happens.
                            if (exitDialogback != null && exitDialogback.isShowing()) {
                                exitDialogback.dismiss();
                                Toast.makeShort(LoginActivity.this, getString(R.string.channel_request_timeout));
                            }

                        }
                    }, 10000);
                }
            });
        }
    }

    /**
     * Handles every click registered with this activity as listener; a fast repeated click is
     * ignored entirely.
     */
    @Override
    public void onClick(View view) {
        if (!DoubleClickAble.isFastDoubleClick()) {// 防止连续多次点击事件
            switch (view.getId()) {
                case R.id.btn_login:
                    // Clearing the flag makes login() read the text fields instead of reusing a
                    // social account.
                    thirdPartyLogin = false;
                    login();
                    break;
                case R.id.register_new_user:
                    // Registered before opening the register screen, so a REGISTER_ACTION
                    // broadcast finishes this login screen.
                    regFilter();
                    if (LanguageTypeUtils
                            .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                        serviceArea = session.getInt("serviceArea", 1);
                    } else {
                        serviceArea = session.getInt("serviceArea", 2);
                    }
                    // In area 1 the screen depends on language: RegisterActivity for Simplified
                    // Chinese, RegisterByEmaliActivity otherwise. Area 2 always opens
                    // RegisterChooseAreaActivity.
                    if (serviceArea == 1) {
                        if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                            startActivity(new Intent(this, RegisterActivity.class));
                        } else {
                            startActivity(new Intent(this, RegisterByEmaliActivity.class));
                        }
                    } else if (serviceArea == 2) {
                        startActivity(new Intent(this, RegisterChooseAreaActivity.class));
                    }
                    break;
                case R.id.forget_Password:
                    regFilter();
                    if (LanguageTypeUtils
                            .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                        serviceArea = session.getInt("serviceArea", 1);
                    } else {
                        serviceArea = session.getInt("serviceArea", 2);
                    }
                    // Area 1 with Simplified Chinese opens ForgetPasswordActivity and pre-fills
                    // the typed account only if it matches the phone or email pattern, passing
                    // isPhone to say which. Every other case opens ForgetPasswordByEmailActivity
                    // and pre-fills only a valid email.
                    if (serviceArea == 1) {
                        if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                            String m_account = et_login.getText().toString();
                            if (!TextUtils.isEmpty(m_account)) {
                                // The phone pattern's alternatives cover an 11-digit number and
                                // hyphenated forms of a 7 to 8 digit number with a 3 to 4 digit
                                // prefix and a 1 to 4 digit extension; the email pattern needs
                                // word characters around an @ and a dotted domain.
                                boolean isPhone = ValidateUtil.check("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", m_account);
                                boolean isEmail = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", m_account);
                                if (isPhone || isEmail) {
                                    intent.putExtra("account", m_account);
                                    intent.putExtra("isPhone", isPhone);
                                }
                            }
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, ForgetPasswordByEmailActivity.class);
                            String m_account = et_login.getText().toString();
                            if (!TextUtils.isEmpty(m_account)) {
                                boolean isEmail = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", m_account);
                                if (isEmail) {
                                    intent.putExtra("account", m_account);
                                }
                            }
                            startActivity(intent);
                        }
                    } else if (serviceArea == 2) {
                        Intent intent = new Intent(this, ForgetPasswordByEmailActivity.class);
                        String m_account = et_login.getText().toString();
                        if (!TextUtils.isEmpty(m_account)) {
                            boolean isEmail = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", m_account);
                            if (isEmail) {
                                intent.putExtra("account", m_account);
                            }
                        }
                        startActivity(intent);
                    }
                    break;
                // Enters MainActivity without a server login: LOGIN_ACTION is still broadcast and
                // isLogin is stored as false.
                case R.id.btn_local_device:
                    Intent mIntent = new Intent();
                    mIntent.setAction(LOGIN_ACTION);
                    MyApplication.app.sendBroadcast(mIntent);
                    session.edit().putBoolean("isLogin", false).commit();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
                case R.id.login_ll_pwd_visible:
                    pwdVisiable = !pwdVisiable;
                    iv_pwd_visiable.setSelected(pwdVisiable);
                    if (pwdVisiable) {
                        //设置输入框的编辑样式 记住要设置光标哦
                        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //设置输入框的编辑样式 记住要设置光标哦
                        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Swapping the transformation method moves the cursor, so it is placed back
                    // after the last character.
                    et_password.setSelection(et_password.getText().length());
                    break;

                case R.id.iv_left_back:// 后退按钮
                    // Before login, leaving needs confirmation; once confirmed, the waiting dialog
                    // shows for 500 ms and then the activity finishes. Unlike the back-key path,
                    // no LOGIN_ACTION is broadcast here.
                    if (!isLogin) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.app_name)
                                .setIcon(android.R.drawable.ic_lock_power_off)
                                .setMessage(
                                        getResources().getString(R.string.confirm_exit))
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int i) {
                                                dialog.dismiss();
                                                if (exitDialogback == null) {
                                                    exitDialogback = new Dialog(
                                                            LoginActivity.this,
                                                            R.style.CommonDialogStyle);
                                                    exitDialogback
                                                            .setContentView(R.layout.dialog_layout);
                                                    exitDialogback
                                                            .getWindow()
                                                            .setBackgroundDrawableResource(
                                                                    R.color.cache);
                                                    exitDialogback
                                                            .setCancelable(false);
                                                }
                                                exitDialogback.show();
                                                new Handler().postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (exitDialogback != null) {
                                                                    exitDialogback.dismiss();
                                                                    finish();
                                                                }
                                                            }
                                                        }, 500);
                                            }
                                        })
                                .setNegativeButton(R.string.btnCancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int i) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else {
                        this.finish();
                    }
                    break;
                case R.id.iv_right_back:// 登陆区域切换按钮
                    showChooseArea();
                    break;
            }
        }
    }

    /**
     * Checks the input and sends a login request. A password login reads the text boxes; a social
     * login uses the account and password set by umAuthListener as they are. An empty account, an
     * account matching neither the phone nor the email pattern, or an empty password each stop
     * with a toast before any dialog or request.
     */
    private void login() {
        if (!thirdPartyLogin) {
            account = et_login.getText().toString();
            password = et_password.getText().toString();
        }
        if (TextUtils.isEmpty(account)) {
            Toast.makeShort(this, getString(R.string.user_null));
            return;
        } else {
            if (!ValidateUtil.check("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", account)
                    && !ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", account)) {
                Toast.makeShort(this, getString(R.string.user_format));
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeShort(this, getString(R.string.pwd_null));
            return;

        }
        // Created once on the first attempt and reused for every later one.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_login_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.accumulate("account", account);
            jsonData.accumulate("password", password);
            // mid comes from preferences when present, else from the built-in WELTEREN_MID.
            String mid = session.getString("mid", null);
            if (mid == null) {
                jsonData.accumulate("mid", ErpConstants.WELTEREN_MID);
            } else {
                jsonData.accumulate("mid", mid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        if (LanguageTypeUtils
                .initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        // Areas 1 and 2 each post to their own server with mhandler, so handleMessage gets the
        // reply; any other stored value sends no request.
        if (serviceArea == 1) {
            url = "http://erp.service.example:8080/p6s/api/mgr/terminal/loginVerify/YOUR_APP_KEY";
            MyHttpOperate.request(mhandler, url, 1, jsonData.toString());
        } else if (serviceArea == 2) {
            url = "http://erp.sgp.service.example:8090/p6s/api/mgr/terminal/loginVerify/YOUR_APP_KEY";
            MyHttpOperate.request(mhandler, url, 1, jsonData.toString());

        }
    }

    /**
     * Broadcast through MyApplication.app after a successful login, on local-device entry, and
     * when exit is confirmed with the back key.
     */
    public static final String LOGIN_ACTION = "LOGIN_SUCCESS";
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Catches the back key before login to confirm exit and returns true to consume it; every
     * other key, or back after login, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean rtv = true;
        if (!isLogin && keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setIcon(android.R.drawable.ic_lock_power_off)
                    .setMessage(
                            getResources().getString(R.string.confirm_exit))
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int i) {
                                    dialog.dismiss();
                                    if (exitDialogback == null) {
                                        exitDialogback = new Dialog(
                                                LoginActivity.this,
                                                R.style.CommonDialogStyle);
                                        exitDialogback
                                                .setContentView(R.layout.dialog_layout);
                                        exitDialogback
                                                .getWindow()
                                                .setBackgroundDrawableResource(
                                                        R.color.cache);
                                        exitDialogback
                                                .setCancelable(false);
                                    }
                                    exitDialogback.show();
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (exitDialogback != null) {
                                                        exitDialogback.dismiss();
                                                        // On this exit path, LOGIN_ACTION is broadcast
                                                        // before the activity finishes.
                                                        Intent mIntent = new Intent();
                                                        mIntent.setAction(LOGIN_ACTION);
                                                        MyApplication.app.sendBroadcast(mIntent);
                                                        finish();
                                                    }
                                                }
                                            }, 500);
                                }
                            })
                    .setNegativeButton(R.string.btnCancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int i) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            rtv = super.onKeyDown(keyCode, event);
        }
        return rtv;
    }

    /**
     * Registers receiver for REGISTER_ACTION and records that onDestroy must unregister it; called
     * each time the register or forgot-password screen is opened.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(REGISTER_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Finishes this activity when a REGISTER_ACTION broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REGISTER_ACTION)) {
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking the flag avoids the IllegalArgumentException that unregisterReceiver throws for
        // a receiver that was never registered.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * 视图切换回来调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so the authorization started by getPlatformInfo can
        // reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the dropdown over the shared loginList, with the row-selection and dismiss listeners
     * defined below.
     */
    private void initPopupWindow() {
        loginSpinerPopWindow = new LoginSpinerPopWindow(this, loginList, itemClickListene);
        loginSpinerPopWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Picking a row closes the dropdown and copies that account into the login field; the password
     * field is left as it is.
     */
    private AdapterView.OnItemClickListener itemClickListene = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            loginSpinerPopWindow.dismiss();
            et_login.setText(loginList.get(position));
        }
    };
    /**
     * Receives social authorization results; every callback except onStart dismisses
     * exitDialogback.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            Log.e(TAG, "auth start.......");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Map<String, String> data) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_success));
            // A non-empty unionid is preferred over uid as the id from which the account and
            // password are built.
            String uid = data.get("uid");
            String unionID = data.get("unionid");
            String accessToken = data.get("accessToken");
            thirdPartyName = data.get("name");
            String iconUrl = data.get("iconurl");

            // The account is the id plus a fixed suffix, which gives it the shape login()'s email
            // pattern checks. The password is the id cut to 16 characters: a 28-character id gives
            // its first 16, and a 10-character id is used whole.
            if (unionID != null && unionID.length() > 0) {
                account = unionID + "@qq.com";
                if (unionID.length() > 16) {
                    password = unionID.substring(0, 16);
                } else {
                    password = unionID;
                }
            } else {
                account = uid + "@qq.com";
                if (uid.length() > 16) {
                    password = uid.substring(0, 16);
                } else {
                    password = uid;
                }
            }

            // Setting the flag before login() makes it keep these values instead of reading the
            // text fields, and tells handleMessage to auto-register on a wrong-credentials reply.
            thirdPartyLogin = true;
            login();
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Throwable t) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_fail));
            // Cleared so the next login() and handleMessage treat the attempt as a password login.
            thirdPartyLogin = false;
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform, int action) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_cancel));
            thirdPartyLogin = false;
        }
    };

    /**
     * Registers the derived social account with the selected server in the background, then logs
     * in with it; it is created only from handleMessage after a social login got the
     * wrong-credentials code.
     */
    class QQRegisterTask extends AsyncTask {
        String email;
        String pwd;

        public QQRegisterTask(String email, String pwd) {
            // Built on the main thread inside handleMessage, so it can show the non-cancelable
            // progress dialog here; onPostExecute dismisses it.
            pd = ProgressDialog.show(LoginActivity.this, null, getString(R.string.automatic_register), true, false);
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String url, json;
            // Area 2 uses its own server, and any other value, including 1, uses the area 1
            // server. The body sends the derived account as both account and email, the password
            // as pwd, and source "1".
            if (serviceArea == 2) {
                url = "http://erp.sgp.service.example:8090/p6s/api/mgr/terminal/register/"
                        + ErpConstants.WELTEREN_APPKEY;
            } else {
                url = "http://erp.service.example:8080/p6s/api/mgr/terminal/register/"
                        + ErpConstants.WELTEREN_APPKEY;
            }
            JSONObject jsonData = new JSONObject();
            try {

                jsonData.accumulate("account", email);
                jsonData.accumulate("email", email);
                jsonData.accumulate("pwd", pwd);
                jsonData.accumulate("source", "1");

            } catch (Exception e) {
            }
            json = jsonData.toString();
            // Runs off the main thread; the value returned by MyHttpOperate.requestPost is passed
            // unchanged to onPostExecute.
            String requestPost = MyHttpOperate.requestPost(url, json);

            return requestPost;
        }

        @Override
        protected void onPostExecute(Object obj) {
            pd.dismiss();
            String result = (String) obj;
            String data = DataUtils.getData(result);
            // null or "-1" means no usable reply; codes "2", "3" and "0" show specific failures,
            // and any other value counts as success.
            if (obj == null || "-1".equals(obj)) {
                Toast.makeShort(LoginActivity.this, getString(R.string.server_data_exception));
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = obj;
                try {
                    if ("2".equals(data)) {
                        Toast.makeShort(LoginActivity.this, getString(R.string.enterprise_serial_error));
                    } else if ("3".equals(data)) {
                        Toast.makeShort(LoginActivity.this, getString(R.string.email_used));
                    } else if ("0".equals(data)) {
                        Toast.makeShort(LoginActivity.this, getString(R.string.register_fail));
                    } else {
                        Toast.makeShort(LoginActivity.this, getString(R.string.email_registe_success));
                        // Saves the new account; login() then reuses the account and password
                        // fields, because thirdPartyLogin is still true.
                        session.edit().putString("account", email).commit();
                        login();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }

    }

    /**
     * Puts the down arrow back whenever the recent-account dropdown closes.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            downArroImageView.setBackgroundResource(R.drawable.arraw_down);
        }
    };

    /**
     * Shows the area picker at the bottom of the screen and dims the activity window to half
     * opacity; the dismiss listener sets alpha back to 1.
     */
    private void showChooseArea() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_choose_area, null);
        initPopView(view);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.choose_area_anim_style);
        window.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focus together with a background drawable lets the back key and outside taps dismiss the
        // popup, which then runs the alpha restore below.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(et_login, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = LoginActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                LoginActivity.this.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Wires the two area choices: each sets the map icon, stores and caches serviceArea, changes
     * the account hint and closes the popup. The listeners use the window field, which
     * showChooseArea assigns right after this call and before any tap can happen.
     */
    private void initPopView(View view) {
        view.findViewById(R.id.china_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightBtn.setBackgroundResource(R.drawable.china_map);
                session.edit().putInt("serviceArea", 1).commit();
                serviceArea = 1;
                et_login.setHint(getString(R.string.login_user));
                window.dismiss();
            }
        });
        view.findViewById(R.id.world_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightBtn.setBackgroundResource(R.drawable.world_map);
                session.edit().putInt("serviceArea", 2).commit();
                serviceArea = 2;
                et_login.setHint(getString(R.string.email));
                window.dismiss();
            }
        });
    }

    /**
     * Removes the title bar and, on KitKat and later, makes the status bar translucent and adds a
     * colorPrimary view of status-bar height at the top of the decor view to tint it.
     */
    public void setTitleColor() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(getWindow().getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            decorViewGroup.addView(statusBarView);
        }
    }
}
