/*
 * Robolectric tests that drive the account screens through their views, as a user would, then
 * check the cached login state, user and car info, and the account fields the server side
 * recorded. Activities are started and waited on through helpers inherited from AppTest, and each
 * waitFor carries a label and the condition it waits for. The private helpers here type into
 * fields, press buttons and read the latest dialog's title and message. Most tests log in or
 * register as 13800000000 or 13700000000.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.PersonalActivity;
import com.qualelia.carneeds.activity.RegistOrForgetActivity;
import com.qualelia.carneeds.activity.TabMyActivity;
import com.qualelia.carneeds.util.CacheTools;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register, reset and change the password, log out, forced re-login (J5-J10, N3). */
public class AccountTest extends AppTest {
    /** The password "abcdef" as the app sends it (MD5, characters 4-23). */
    private static final String ABCDEF = "5017098950fc58aad83c";

    /**
     * Application context used for the CacheTools reads and the string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void logInCachesUserAndCarsAndRegistersTheDevice() {
        LoginActivity login = logIn("13800000000", "123456");
        // Success shows up as the login screen finishing.
        waitFor("login", login::isFinishing);
        assertTrue(CacheTools.getLoginState(app));
        JsonObject user = json(CacheTools.getUserInfo(app));
        assertEquals("1", user.get("userId").getAsString());
        assertEquals("13800000000", user.get("account").getAsString());
        assertTrue(CacheTools.getMyCarInfo(app).contains("云A12345"));
        // The device's registration id is read once and compared with the token recorded for the
        // account.
        String token = UmengRegistrar.getRegistrationId(app);
        waitFor("device token", () -> token.equals(stored("13800000000", "appDeviceToken")));
        assertEquals(app.getString(R.string.Channel), stored("13800000000", "appChannel"));
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessage() {
        // A password of a single space gets the empty-field message, so whitespace-only input
        // counts as empty.
        logIn("13800000000", " ");
        assertEquals("您输入的手机号码或密码不能为空", message());
        LoginActivity login = logIn("13800000000", "654321");
        // The server's refusal shows both as a toast and as a dialog message; the screen stays
        // open and nothing is cached.
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", message());
        assertFalse(CacheTools.getLoginState(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithAnSmsCodeLogsTheNewUserIn() {
        // The stateFR extra puts the shared screen in registration mode, which shows the shop id
        // field.
        RegistOrForgetActivity regist = start(RegistOrForgetActivity.class, new Intent().putExtra("stateFR", "state_regist"));
        assertEquals("注册", text(regist, R.id.tv_actionbar_title));
        assertTrue(shown(regist, R.id.layout_regist_shopid));
        String code = requestCode(regist, "13700000000", "注册");
        // While the countdown runs the label reads 0 to 59 followed by 秒 and the button is
        // disabled.
        waitFor("countdown", () -> text(regist, R.id.tv_regist_get_test_number).matches("[1-5]?\\d秒"));
        assertFalse(regist.findViewById(R.id.tv_regist_get_test_number).isEnabled());

        submit(regist, code, "abcdef");
        // Submitting resets the countdown label at once, before the registration reply arrives.
        assertEquals("获取验证码", text(regist, R.id.tv_regist_get_test_number));
        waitFor("registration", regist::isFinishing);
        assertTrue(CacheTools.getLoginState(app));
        JsonObject user = json(CacheTools.getUserInfo(app));
        assertEquals("13700000000", user.get("account").getAsString());
        assertEquals(stored("13700000000", "userId"), user.get("userId").getAsString());
        // The password is recorded only in the form the app sends, never as typed.
        assertEquals(ABCDEF, stored("13700000000", "password"));
        assertEquals("3", stored("13700000000", "shopId"));
    }

    @Test
    public void registerChecksTheFormAndTheCodeAndLinksTheAgreement() {
        RegistOrForgetActivity regist = start(RegistOrForgetActivity.class, new Intent().putExtra("stateFR", "state_regist"));
        regist.findViewById(R.id.tv_regist_xieyi).performClick();
        // The agreement link opens the web view screen with the agreement page URL.
        Intent page = started(regist);
        assertEquals(OtherWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/csm/html/userprotocol.html"));
        assertEquals("用户协议", text(start(OtherWebViewActivity.class, page), R.id.tv_actionbar_title));

        regist.findViewById(R.id.tv_regist_get_test_number).performClick();
        assertEquals("输入手机号码不能为空", message());
        String code = requestCode(regist, "13700000000", "注册");
        // Each form check is hit in turn: empty code, then a password only five characters long.
        submit(regist, "", "abcdef");
        assertEquals("输入验证码或密码为空", message());
        submit(regist, code, "12345");
        assertEquals("输入的密码长度有误", message());
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        submit(regist, code.equals("000000") ? "111111" : "000000", "abcdef");
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", message());
        assertFalse(CacheTools.getLoginState(app));
        // A refused code must create no account on the server.
        assertEquals(null, server.account("13700000000"));
    }

    @Test
    public void resetAForgottenPasswordThenLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        // The forget link leaves the login screen and starts the reset screen with the intent it
        // built.
        login.findViewById(R.id.tv_login_forget_pswd).performClick();
        assertTrue(login.isFinishing());
        RegistOrForgetActivity reset = start(RegistOrForgetActivity.class, started(login));
        assertEquals("重置密码", text(reset, R.id.tv_actionbar_title));
        assertFalse(shown(reset, R.id.layout_regist_shopid));
        // A successful reset logs the user in, so the same caches and device token as a normal
        // login are checked.
        submit(reset, requestCode(reset, "13800000000", "重置密码"), "abcdef");
        waitFor("login", reset::isFinishing);
        assertEquals(ABCDEF, stored("13800000000", "password"));
        assertTrue(CacheTools.getLoginState(app));
        assertEquals("1", json(CacheTools.getUserInfo(app)).get("userId").getAsString());
        assertTrue(CacheTools.getMyCarInfo(app).contains("云A12345"));
        waitFor("device token", () -> UmengRegistrar.getRegistrationId(app).equals(stored("13800000000", "appDeviceToken")));
    }

    @Test
    public void changeThePasswordFromTheMyTab() {
        login();
        TabMyActivity my = start(TabMyActivity.class);
        my.findViewById(R.id.layout_tab_my_editpassword).performClick();
        RegistOrForgetActivity change = start(RegistOrForgetActivity.class, started(my));
        // Changing the password from the My tab uses the reset screen and ends with a success
        // toast.
        submit(change, requestCode(change, "13800000000", "重置密码"), "abcdef");
        waitFor("change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isFinishing());
        assertEquals(ABCDEF, stored("13800000000", "password"));
    }

    @Test
    public void theMyTabShowsTheAccountAndLogsOut() {
        login();
        TabMyActivity my = start(TabMyActivity.class);
        assertEquals("13800000000", text(my, R.id.tv_tab_my_phone));
        assertTrue(shown(my, R.id.layout_tab_my_logout));
        my.findViewById(R.id.layout_tab_my_logout).performClick();
        assertEquals("确定退出登陆?", message());
        // Logging out takes a confirmation; idling the main looper runs the posted work before the
        // view checks.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CacheTools.getLoginState(app));
        assertEquals("点击登录", text(my, R.id.tv_tab_my_phone));
        assertFalse(shown(my, R.id.layout_tab_my_logout));
    }

    @Test
    public void aRefusedTokenSendsTheUserBackToLogIn() {
        login();
        // Waits until the device token is recorded, then swaps the cached token for "stale" so the
        // next request is refused.
        waitFor("device token", () -> stored("13800000000", "appDeviceToken") != null);
        JsonObject user = json(CacheTools.getUserInfo(app));
        user.addProperty("token", "stale");
        CacheTools.setUserInfo(app, user.toString());
        PersonalActivity personal = start(PersonalActivity.class);
        // Saving the profile sends a request with the stale token; the refusal must close the
        // screen, open login and clear the login state.
        personal.findViewById(R.id.btn_persional_save).performClick();
        waitFor("E00012", personal::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(personal).getComponent().getClassName());
        assertEquals("身份验证失败请重新登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheTools.getLoginState(app));
    }

    /**
     * Only types and clicks; callers wait on the returned screen for the outcome.
     */
    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_login_get_phone_number, phone);
        type(login, R.id.edit_login_get_password, password);
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    /** Asks for a code as the user does (confirm dialog, "验证码发送中") and reads it from the SMS stand-in. */
    private static String requestCode(Activity screen, String phone, String title) {
        type(screen, R.id.edit_regist_get_phone_number, phone);
        screen.findViewById(R.id.tv_regist_get_test_number).performClick();
        // The confirm dialog's title is the screen's own title, and its message names the phone
        // number.
        assertEquals(title, ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("发送到此手机号码:\n" + phone, message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("code", () -> "验证码发送中".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from what the server side recorded for this phone.
        return server.smsCode(phone);
    }

    private static void submit(Activity screen, String code, String password) {
        type(screen, R.id.edit_regist_get_test_number, code);
        type(screen, R.id.edit_regist_password, password);
        // Shop id "3" is typed on every screen, including the reset and change screens where that
        // field is hidden.
        type(screen, R.id.edit_regist_shopid, "3");
        screen.findViewById(R.id.btn_regist_regist).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the message of the latest dialog, which is where these screens show errors.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** A field of the account as the stub server stored it. */
    private static String stored(String phone, String key) {
        // Missing keys give null, which lets tests wait for a field to appear.
        JsonObject account = json(server.account(phone));
        return account.has(key) ? account.get(key).getAsString() : null;
    }
}
