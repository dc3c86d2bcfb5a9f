/*
 * Walks the app's account screens under Robolectric: registration by e-mail and by phone, login
 * with right, wrong and empty credentials, login from saved credentials, Twitter sign-in, local
 * devices without an account, area choice, password reset and change, and logout. serve starts the
 * account server before each test. waitFor advances the main looper in 100 ms steps while polling
 * a condition for up to ten seconds of real time. click first idles a second. started and open
 * take the next activity the app started, and open builds it from that same intent.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MyHttpOperate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubaccount.AccountServer;

/** The account screens as the user reaches them from the launcher, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The app's default shared preferences, where the tests read the saved account, login flag,
     * region, service area and third-party name.
     */
    private SharedPreferences session;

    @Before
    public void serve() throws Exception {
        AccountServer.start();
        session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Setting the field with a null target works only because lastClickTime is static, so its
        // value lasts from one test to the next unless reset here.
        java.lang.reflect.Field last = DoubleClickAble.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, -1000L); // each test's clock starts anew; the guard's last click must not lie ahead of it
    }

    /** Runs the main looper (moving its clock on) until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop ends on real time and sleeps 20 ms between rounds so work on other threads can
        // finish, while each round also moves the looper's own clock 100 ms so delayed posts fire.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Because every click idles a full second first, delayed work posted by the previous click
     * also runs before this one.
     */
    static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the next activity the app starts, which must be of this class */
    static Intent started(Class<?> c) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see the
        // started activities in order.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails, showing both class names, if the app started a different screen first.
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Class<T> c) throws Exception {
        // The activity gets the very intent the app sent, extras included.
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static LoginActivity logIn(String account, String pwd) throws Exception {
        return logIn(login(), account, pwd);
    }

    static LoginActivity logIn(LoginActivity login, String account, String pwd) throws Exception {
        type(login, R.id.et_login, account);
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    static void register(String email, String pwd) {
        // Registers through the register endpoint without any screen; any reply other than this
        // exact body fails the test before its screens run.
        assertEquals("{\"code\":0,\"data\":\"1\"}", MyHttpOperate.requestPost("http://erp.sgp.cloud.example:8090/p6s/api/mgr/terminal/register/vantech",
                "{\"account\":\"" + email + "\",\"email\":\"" + email + "\",\"pwd\":\"" + pwd + "\",\"source\":\"1\"}"));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField does not search superclasses, so the field must be declared in the
        // object's runtime class.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void registerByEmailThenLogIn() throws Exception {
        LoginActivity login = login();
        click(login, R.id.register_new_user);
        RegisterChooseAreaActivity area = open(RegisterChooseAreaActivity.class);
        ((ListView) area.findViewById(R.id.area_list)).performItemClick(null, 1, 1);
        RegisterByEmaliActivity reg = open(RegisterByEmaliActivity.class);
        type(reg, R.id.email, "ann@mail.example");
        type(reg, R.id.pwd, "secret1");
        type(reg, R.id.confirm_pwd, "secret1");
        click(reg, R.id.register);
        toast("Registered");
        // Success closes the registration page at once; the area page behind it closes as well,
        // possibly later, hence the wait.
        assertTrue(reg.isFinishing());
        waitFor(area::isFinishing);

        logIn("ann@mail.example", "wrong1");
        toast("Wrong account or password");
        logIn("ann@mail.example", "secret1");
        started(MainActivity.class);
        assertEquals("Japan_" + R.string.asia, session.getString("region", null));

        login(); // saved credentials log in at start
        started(MainActivity.class);

        // Built with the logOut extra, as the account page's logout starts it; the drop-down arrow
        // then shows the saved accounts popup, whose first row fills in the account field.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logOut", true)).setup().get();
        click(login, R.id.ll_down_arrow);
        // The popup is not in the view tree, so it is read from the activity's private field.
        PopupWindow saved = (PopupWindow) field(login, "loginSpinerPopWindow");
        assertTrue(saved.isShowing());
        ((ListView) saved.getContentView()).performItemClick(null, 0, 0);
        assertEquals("ann@mail.example", ((EditText) login.findViewById(R.id.et_login)).getText().toString());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        logIn("", "secret1");
        toast("Enter the account");
        logIn("bob@mail.example", "");
        toast("Enter the password");
        // Both refusals came as toasts only: no dialog of any kind was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void twitterSignInRegistersThenLogsIn() throws Exception {
        // The Twitter sign-in takes its id and name from these properties: the saved account is
        // the id followed by @qq.com and the saved third-party name is the name.
        System.setProperty("umeng.uid", "tw4711");
        System.setProperty("umeng.name", "Tess");
        LoginActivity login = login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_en_layout).getVisibility()); // the row of this language
        assertEquals(View.GONE, login.findViewById(R.id.login_ch_layout).getVisibility());
        click(login, R.id.login_btn_twitter);
        started(MainActivity.class);
        assertEquals("tw4711@qq.com", session.getString("account", null));
        assertEquals("Tess", session.getString("thirdPartyName", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the wait's time-out: it ended already
        assertEquals(login.getString(R.string.email_registe_success), ShadowToast.getTextOfLatestToast());
    }

    /** A Twitter account whose address is taken fails; the account typed next is the one sent. */
    @Test
    public void typedAccountAfterAFailedTwitterSignIn() throws Exception {
        // Registering the address that the Twitter id turns into makes the sign-in's own
        // registration fail with the address-in-use toast.
        register("tw4712@qq.com", "another1");
        register("fay@mail.example", "secret1");
        System.setProperty("umeng.uid", "tw4712");
        LoginActivity login = login();
        click(login, R.id.login_btn_twitter);
        toast(login.getString(R.string.email_used));
        // The same login screen is reused, so the account saved afterwards must be the typed one,
        // not the Twitter address.
        logIn(login, "fay@mail.example", "secret1");
        started(MainActivity.class);
        assertEquals("fay@mail.example", session.getString("account", null));
    }

    @Test
    public void localDevicesWithoutAccount() throws Exception {
        // Local-device entry opens the main screen without logging in; isLogin is read with true
        // as default, so an absent key would fail too.
        click(login(), R.id.btn_local_device);
        started(MainActivity.class);
        assertFalse(session.getBoolean("isLogin", true));

        // Once the Wi-Fi connection reports this SSID, a fresh login screen finishes itself at
        // creation and starts the main screen, with no typing or clicks.
        WifiInfo ap = ShadowWifiInfo.newInstance();
        shadowOf(ap).setSSID("ZWAP_0042");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ap);
        assertTrue(login().isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void areaChoicePicksTheServer() throws Exception {
        register("cy@mail.example", "secret1");
        LoginActivity login = login();
        // The right arrow shows the area popup, held in the private field window; choosing China
        // stores serviceArea 1 and changes the account hint to also accept phone numbers.
        click(login, R.id.iv_right_back);
        ((PopupWindow) field(login, "window")).getContentView().findViewById(R.id.china_area).performClick();
        assertEquals(1, session.getInt("serviceArea", 0));
        assertEquals("Phone number or e-mail", ((EditText) login.findViewById(R.id.et_login)).getHint().toString());
        type(login, R.id.et_login, "cy@mail.example");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        started(MainActivity.class);
    }

    /**
     * Under this locale the Chinese login row shows and the English one is gone, the reverse of
     * twitterSignInRegistersThenLogsIn, and the wrong-code toast below is in Chinese.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void registerByPhone() throws Exception {
        LoginActivity login = login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_ch_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_en_layout).getVisibility());
        click(login, R.id.iv_right_back);
        ((PopupWindow) field(login, "window")).getContentView().findViewById(R.id.china_area).performClick();
        click(login, R.id.register_new_user);
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.account_name, "13800138000");
        click(reg, R.id.next);
        PhoneVerifyActivity verify = open(PhoneVerifyActivity.class);
        type(verify, R.id.verify_code, "wrong");
        type(verify, R.id.pwd, "secret1");
        type(verify, R.id.confirm_pwd, "secret1");
        click(verify, R.id.next);
        toast("验证码错误");
        // The code the server sent to the number is read back and typed over the wrong one.
        type(verify, R.id.verify_code, AccountServer.lastMessage("13800138000"));
        click(verify, R.id.next);
        // On success the phone registration page and the first login screen both finish.
        waitFor(reg::isFinishing);
        assertTrue(login.isFinishing());
        open(LoginActivity.class); // logs in with the new account at once
        started(MainActivity.class);
    }

    /** The phone page is turned while the code is asked for: the answer finds the page gone, the rebuilt one works. */
    @Test
    public void phonePageTurnedWhileTheCodeIsAskedFor() throws Exception {
        ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(reg.get(), R.id.account_name, "13900139000");
        click(reg.get(), R.id.next);
        // Polls real time until the server has issued a code for the number, meaning the first
        // page's request has arrived.
        while (AccountServer.lastMessage("13900139000") == null) {
            Thread.sleep(20);
        }
        Thread.sleep(300); // the answer is on its way to the page
        // recreate destroys the page and builds a new one, as a rotation does; idling then runs
        // any main-thread work still pending from the destroyed page.
        reg.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        type(reg.get(), R.id.account_name, "13900139000");
        // The rebuilt page sends its own request and must reach the verification screen.
        click(reg.get(), R.id.next);
        started(PhoneVerifyActivity.class);
    }

    @Test
    public void resetThenChangePassword() throws Exception {
        register("dan@mail.example", "secret1");
        LoginActivity login = login();
        type(login, R.id.et_login, "dan@mail.example");
        // The account typed on the login screen reaches the forgot-password page, whose next
        // button is pressed without typing anything there.
        click(login, R.id.forget_Password);
        ForgetPasswordByEmailActivity forget = open(ForgetPasswordByEmailActivity.class);
        click(forget, R.id.btn_email_next);
        toast("A new password was sent to the e-mail address");
        assertTrue(forget.isFinishing());
        // The new password mailed by the server is read back and used to log in.
        logIn("dan@mail.example", AccountServer.lastMessage("dan@mail.example"));
        started(MainActivity.class);

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.old_pwd, "secret1");
        type(modify, R.id.new_pwd, "secret2");
        type(modify, R.id.re_new_pwd, "secret2");
        click(modify, R.id.btn_save);
        // After the reset secret1 is no longer the password, hence the refusal.
        toast("The old password is wrong");
        // The server is stopped before the right old password is sent, so the request itself
        // fails; once it runs again, the same form succeeds unchanged.
        AccountServer.stop();
        type(modify, R.id.old_pwd, AccountServer.lastMessage("dan@mail.example"));
        click(modify, R.id.btn_save);
        toast("Parameter error"); // the request failed
        AccountServer.start();
        click(modify, R.id.btn_save);
        toast("Password changed. Log in again.");
        // The change ends the session and starts the login screen, where secret2 now works.
        logIn(open(LoginActivity.class), "dan@mail.example", "secret2");
        started(MainActivity.class);
    }

    @Test
    public void accountPageLogsOut() throws Exception {
        register("eve@mail.example", "secret1");
        logIn("eve@mail.example", "secret1");
        MainActivity main = open(MainActivity.class);
        // switchItem(0) shows the account page; the fragment is then found by its type among all
        // attached fragments.
        main.switchItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.velleno.vantech.fragment.AccountManagerFragment).findFirst().get();
        assertEquals("eve@mail.example", ((TextView) page.getView().findViewById(R.id.account)).getText().toString());
        page.getView().findViewById(R.id.btnAccountManager).performClick();
        // Confirming the dialog starts the login screen with the logOut extra and removes the
        // saved account from the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(started(LoginActivity.class).getBooleanExtra("logOut", false));
        assertNull(session.getString("account", null));
    }
}
