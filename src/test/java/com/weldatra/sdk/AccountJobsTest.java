/*
 * Drives the SDK's account screens end to end under Robolectric. Each test opens dialogs from the
 * game's login button or from the floating button, types into fields looked up by resource-id
 * name, clicks, and then waits on a toast, on UserCenter state or on the in-process SdkServer that
 * GameTestBase starts. The helpers build on each other: loginChecked registers on the server, logs
 * in, accepts the dialog shown after login and passes the real-name check, so later tests start
 * from a logged-in, checked account. Every helper click first moves the looper clock so the SDK's
 * click-interval guard lets it through. The last four tests feed rows of refused input into one
 * dialog and match each row against the toast it raises.
 */
package com.weldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatra.sdk.open.FloatingView;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.sdk.sdk.dialog.PlatformChangePwdDialog;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.dialog.PlatformForgetPwdDialog;
import com.weldatra.sdk.sdk.dialog.PlatformLoginDialog;
import com.weldatra.sdk.sdk.dialog.PlatformPhoneLoginDialog;
import com.weldatra.sdk.sdk.dialog.PlatformPhoneRegisterDialog;
import com.weldatra.sdk.sdk.dialog.PlatformQuickRegisterDialog;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.view.PersonalInfoActivity;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.utils.EncrKeyUtil;
import com.weldatra.sdk.utils.IdentityUtil;
import com.zallazo.sdk.OnlySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Registration, phone login, the password, phone and real-name screens and the personal centre,
 * from the example's start, on the real screens; then the input and storage rules they rest on.
 */
public class AccountJobsTest extends GameTestBase {
    /**
     * ID number used for every successful real-name check; the visitor test derives the expected
     * age from it through IdentityUtil instead of repeating a number.
     */
    static final String ADULT_ID = "11010519491231002X";
    /**
     * Read through the getter on each use because GameTestBase drops the singleton before every
     * test, so a cached reference would belong to an earlier test.
     */
    static UserCenter user() {
        return UserCenter.getInstance();
    }

    /**
     * Waits until the fragment is added and its view is inflated, since view() reads getView() and
     * would throw on a fragment that is attached but not yet laid out.
     */
    private <T extends DialogFragment> T open(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> fragment(game, type) != null && fragment(game, type).getView() != null);
        return fragment(game, type);
    }

    /**
     * The id must name an EditText; an unknown id name gives a null view and a
     * NullPointerException here.
     */
    private static void type(DialogFragment d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    /**
     * later() advances the main looper four seconds first, so two clicks in a row are not
     * swallowed by the double-click guard, and any posted work runs before the click.
     */
    private static void click(View v) {
        later();
        v.performClick();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Presses a button by id name in the most recently shown plain Dialog, such as the confirm
     * dialog with "ok" and "cancel"; an older dialog still on screen is not reached.
     */
    private void tapDialog(String button) {
        ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier(button, "id", game.getPackageName())).performClick();
    }

    /** Asks for a code in an open dialog and types what the server sent. */
    private void getCode(DialogFragment d, String phone) throws Exception {
        type(d, "txt_mc_regph_phone", phone);
        click(view(d, "btn_mc_regph_getcode"));
        // The code is read only after the sent toast appears, because the request is answered on
        // another thread and the server may not have recorded a code for the number yet.
        waitFor("code for " + phone, () -> "验证码已发送".equals(lastToast()));
        type(d, "txt_mc_regph_code", server.lastCode(phone));
    }

    private void login(PlatformLoginDialog d, String name, String password) throws Exception {
        type(d, "edt_mc_platform_login_account", name);
        type(d, "edt_mc_platform_login_password", password);
        click(view(d, "btn_mc_platform_login"));
        // Success is judged by UserCenter's login account matching the typed name, so a refused
        // login times out inside waitFor and fails the test.
        waitFor("login of " + name, () -> name.equals(user().getLoginAccount()));
    }

    /** Registers and logs in an account and passes the real-name prompt that follows with an adult's ID. */
    private void loginChecked(String name, String password) throws Exception {
        checkId(loginToRealNamePrompt(name, password), "张三", ADULT_ID);
        // The check is answered off the main thread, so the helper waits for UserCenter to record
        // it before the caller goes on.
        waitFor("real name", () -> user().isCheckIdCard());
    }

    /**
     * Registers the account straight on the server, logs in through the dialog, presses "ok" on
     * the dialog that follows login and returns the real-name dialog that then opens, still empty
     * for the caller to fill.
     */
    private PlatformCheckIdCardDialog loginToRealNamePrompt(String name, String password) throws Exception {
        registerOnServer(name, password);
        login(openLoginDialog(), name, password);
        tapDialog("ok");
        return open(PlatformCheckIdCardDialog.class);
    }

    /**
     * Does not wait after submitting, so callers read a local validation toast at once or wait for
     * the server's toast themselves.
     */
    private static void checkId(PlatformCheckIdCardDialog d, String name, String id) {
        type(d, "txt_mc_check_pername", name);
        type(d, "txt_mc_check_peridcard", id);
        click(view(d, "btn_mc_platform_quickregister"));
    }

    /**
     * Looks only at direct children of the decor view and returns null once the button is removed,
     * which the long-press test relies on.
     */
    private FloatingView floatingView() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatingView) return (FloatingView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Idling first lets pending startActivity calls run; the next recorded intent must target the
     * given class, and the activity is built from that same intent so its extras reach it. With
     * nothing started, the intent is null and this throws.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The personal centre is reached by clicking the floating button and building the activity
     * that click started.
     */
    private PersonalInfoActivity personalCentre() {
        floatingView().performClick();
        return started(game, PersonalInfoActivity.class);
    }

    /**
     * Builds the MCHWebView activity the previous click started and returns the URL its web view
     * last loaded, so a test can check which server page a link opens.
     */
    private static String page(Activity from) {
        return shadowOf((android.webkit.WebView) view(started(from, MCHWebView.class), "wv_mch_pay")).getLastLoadedUrl();
    }

    @Test
    public void phoneRegistration() throws Exception {
        click(view(openLoginDialog(), "btn_mc_platform_toregister"));
        PlatformPhoneRegisterDialog reg = open(PlatformPhoneRegisterDialog.class);
        type(reg, "txt_mc_platform_quickregister_password", "secret11");
        type(reg, "txt_mc_regph_phone", "1380000001");
        click(view(reg, "btn_mc_regph_getcode"));
        // A ten-digit number is refused locally, so the toast is there right after the click
        // without waiting.
        assertEquals("请输入正确的手机号码", lastToast());

        getCode(reg, "13800000011");
        View getCode = view(reg, "btn_mc_regph_getcode");
        // After a code is sent the button counts down from 60; ten seconds of virtual looper time
        // takes it to 50, and it stays disabled meanwhile.
        assertEquals("重新获取(60)", text(getCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重新获取(50)", text(getCode));
        assertFalse(getCode.isEnabled());

        click(view(reg, "txt_mc_agreement"));
        // The agreement link opens the web view on the server's agreement page.
        assertTrue(page(game).endsWith("/api/agreement"));

        // Submitting closes the registration dialog and reopens login with the phone number and
        // password already filled in, which the test then logs in with.
        click(view(reg, "btn_mc_platform_quickregister"));
        waitFor("back to login", () -> fragment(game, PlatformPhoneRegisterDialog.class) == null);
        PlatformLoginDialog back = open(PlatformLoginDialog.class);
        assertEquals("13800000011", text(view(back, "edt_mc_platform_login_account")));
        assertEquals("secret11", text(view(back, "edt_mc_platform_login_password")));
        login(back, "13800000011", "secret11");
    }

    @Test
    public void accountRegistration() throws Exception {
        // The name is taken on the server first, so the first submit gets the already-registered
        // toast; the second try only changes the name and keeps both typed passwords.
        registerOnServer("taken01", "secret01");
        click(view(openLoginDialog(), "btn_mc_platform_toregister"));
        // Account registration is reached through the account link inside the phone registration
        // dialog.
        click(view(open(PlatformPhoneRegisterDialog.class), "btn_mc_platform_register_account"));
        PlatformQuickRegisterDialog reg = open(PlatformQuickRegisterDialog.class);
        type(reg, "txt_mc_platform_quickregister_account", "taken01");
        type(reg, "txt_mc_platform_quickregister_password", "secret12");
        type(reg, "txt_mc_platform_quickregister_password_two", "secret12");
        click(view(reg, "btn_mc_platform_quickregister"));
        waitFor("refusal", () -> "该账号已被注册".equals(lastToast()));

        type(reg, "txt_mc_platform_quickregister_account", "newplayer12");
        click(view(reg, "btn_mc_platform_quickregister"));
        waitFor("back to login", () -> fragment(game, PlatformQuickRegisterDialog.class) == null);
        PlatformLoginDialog back = open(PlatformLoginDialog.class);
        assertEquals("newplayer12", text(view(back, "edt_mc_platform_login_account")));
        assertEquals("secret12", text(view(back, "edt_mc_platform_login_password")));
        login(back, "newplayer12", "secret12");
    }

    @Test
    public void phoneLogin() throws Exception {
        click(view(openLoginDialog(), "btn_mc_platform_phone_login"));
        PlatformPhoneLoginDialog dialog = open(PlatformPhoneLoginDialog.class);
        getCode(dialog, "13800000021");
        click(view(dialog, "btn_mc_platform_quickregister"));
        waitFor("login result", () -> OnlySDK.getInstance().getLastLoginResult() != null);

        // The login result handed to the host carries the same token and user id UserCenter
        // stores, and the bound phone comes back masked, so 13800000021 reads 138****0021.
        JSONObject result = new JSONObject(OnlySDK.getInstance().getLastLoginResult());
        assertEquals(user().getToken(game), result.getString("token"));
        assertEquals(user().getUserId(game), result.getString("userId"));
        assertEquals("13800000021", user().getLoginAccount());
        assertEquals("138****0021", user().getBindPhone());
        assertTrue(MCHApiFactory.getMCApi().isLogin());
    }

    @Test
    public void forgotPassword() throws Exception {
        // The phone account is created by calling the server's SMS and mobile-register endpoints
        // directly, with the password hashed through EncrKeyUtil.stringToMD5 as the SDK sends it;
        // each response is closed to free its connection.
        OkHttpClient http = new OkHttpClient();
        String api = server.getAddress() + "/api/";
        http.newCall(new Request.Builder().url(api + "sms/verifycode").post(new FormBody.Builder()
                .add("mobile", "13800000031").add("getCodeType", "reg").build()).build()).execute().close();
        http.newCall(new Request.Builder().url(api + "authorizations/mobiregister").post(new FormBody.Builder()
                .add("mobile", "13800000031").add("code", server.lastCode("13800000031"))
                .add("password", EncrKeyUtil.stringToMD5("oldpass31")).build()).build()).execute().close();

        click(view(openLoginDialog(), "btn_mc_platform_forgment_pwd"));
        PlatformForgetPwdDialog dialog = open(PlatformForgetPwdDialog.class);
        type(dialog, "txt_mc_platform_quickregister_account", "13800000031");
        getCode(dialog, "13800000031");
        type(dialog, "txt_mc_platform_quickregister_password", "newpass31");
        click(view(dialog, "btn_mc_platform_quickregister"));
        // The reset is answered by the server, so the test waits for its toast; the login dialog
        // then opens with the new password filled in.
        waitFor("reset", () -> "密码已重置".equals(lastToast()));

        PlatformLoginDialog back = open(PlatformLoginDialog.class);
        assertEquals("newpass31", text(view(back, "edt_mc_platform_login_password")));
        login(back, "13800000031", "newpass31");
    }

    @Test
    public void changePassword() throws Exception {
        // The change-password dialog is reached from the personal centre, which needs a logged-in
        // account with the real-name check passed.
        loginChecked("player41", "oldpass41");
        click(view(personalCentre(), "perin_modify_pwd"));
        PlatformChangePwdDialog dialog = open(PlatformChangePwdDialog.class);
        type(dialog, "txt_mc_platform_quickregister_password_old", "oldpass41");
        type(dialog, "txt_mc_platform_quickregister_password", "newpass41");
        type(dialog, "txt_mc_platform_quickregister_password_two", "newpass41");
        click(view(dialog, "btn_mc_platform_quickregister"));
        waitFor("changed", () -> "密码修改成功".equals(lastToast()));

        // Logging out and back in with the new password shows the server kept the change, not only
        // the local state.
        logout();
        login(openLoginDialog(), "player41", "newpass41");
    }

    @Test
    public void bindPhone() throws Exception {
        loginChecked("player51", "secret51");
        PersonalInfoActivity centre = personalCentre();
        // Before binding, the centre shows the unbound label, and the bind dialog opens with the
        // account name filled in.
        assertEquals("未绑定", text(view(centre, "perin_phone_unknown")));
        click(view(centre, "perin_bind_phone"));
        PlatformBindPhoneDialog dialog = open(PlatformBindPhoneDialog.class);
        assertEquals("player51", text(view(dialog, "txt_mc_platform_quickregister_account")));
        getCode(dialog, "13800000051");
        click(view(dialog, "btn_mc_platform_quickregister"));
        waitFor("bound", () -> "手机号绑定成功".equals(lastToast()));

        logout();
        login(openLoginDialog(), "player51", "secret51");
        // After a fresh login the centre shows the bound number masked, which comes from the
        // server rather than from the earlier dialog.
        assertEquals("138****0051", text(view(personalCentre(), "perin_phone_unknown")));
    }

    @Test
    public void realNameCheckFromAVisitorsPersonalCentre() throws Exception {
        // Visitor login is the quick-register button plus "ok" on its confirm dialog; "cancel"
        // then dismisses the dialog shown after the visitor login.
        click(view(openLoginDialog(), "btn_mc_platform_toquickregister"));
        tapDialog("ok");
        waitFor("visitor login", () -> OnlySDK.getInstance().getLastLoginResult() != null);
        tapDialog("cancel");
        PersonalInfoActivity centre = personalCentre();
        assertEquals("未认证", text(view(centre, "perin_idcard_unknown")));
        click(view(centre, "perin_check_idcard"));
        checkId(open(PlatformCheckIdCardDialog.class), "李四", ADULT_ID);
        waitFor("checked", () -> "实名认证成功".equals(lastToast()));

        logout();
        click(view(openLoginDialog(), "btn_mc_platform_toquickregister"));
        tapDialog("ok");
        // A second visitor login on the same device comes back already checked, and the age the
        // SDK holds equals the one IdentityUtil computes from the ID.
        waitFor("visitor again", () -> user().isCheckIdCard());
        assertEquals(IdentityUtil.getAgeByPsptNo(ADULT_ID), user().getAge());
    }

    @Test
    public void personalCentreShowsTheAccountHelpVersionAndSwitchesAccount() throws Exception {
        loginChecked("player61", "secret61");
        PersonalInfoActivity centre = personalCentre();
        assertEquals("player61", text(view(centre, "txt_mc_platform_quickregister_account")));
        assertEquals("已认证", text(view(centre, "perin_idcard_unknown")));
        // The help link opens the server's help page, and a long press on the centre's title shows
        // the version toast.
        view(centre, "perin_contact_kefu").performClick();
        assertTrue(page(centre).endsWith("/api/helps"));
        view(centre, "tv_person_center").performLongClick();
        assertEquals("Version:4.0", lastToast());

        // This button in the centre finishes the activity and reports exactly one logout to the
        // host.
        view(centre, "btn_mc_platform_register_account").performClick();
        assertTrue(centre.isFinishing());
        assertEquals(1, OnlySDK.getInstance().getLogoutCount());
    }

    @Test
    public void longPressOnTheFloatingButtonHidesIt() throws Exception {
        loginChecked("player71", "secret71");
        FloatingView button = floatingView();
        // A down and up at one point with no delay count as a click and start the personal centre.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Builds the centre the click started; the loop after it drains any further recorded
        // intents, so the final null check sees only what the long press starts.
        started(game, PersonalInfoActivity.class);
        while (shadowOf(game).getNextStartedActivity() != null) ;
        // MCHApiFactory times the press on the wall clock, so the test waits on it too.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The 2.1-second real sleep makes the second press long, and the up event's time of 2100
        // matches it.
        Thread.sleep(2100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs posted work so the button's removal happens before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatingView());
        assertNull("no click after a long press", shadowOf(game).getNextStartedActivity());
    }

    // The input and storage rules these screens rest on.

    @Test
    public void codeDialogsTakeMainlandMobileNumbersAndCodesOfFourToEightDigits() throws Exception {
        click(view(openLoginDialog(), "btn_mc_platform_phone_login"));
        PlatformPhoneLoginDialog dialog = open(PlatformPhoneLoginDialog.class);
        // Each row is phone, code and expected toast. All are caught locally, so the toast is read
        // right after the click: 12812345678 is refused although it has eleven digits, 1381234567
        // is refused at ten, and codes of three, nine or non-digit characters are refused.
        String[][] refused = {{"", "1234", "手机号不能为空"}, {"12812345678", "1234", "请输入正确的手机号码"},
                {"1381234567", "1234", "请输入正确的手机号码"}, {"13812345678", "", "手机验证码不能为空"},
                {"13812345678", "123", "请输入正确的验证码"}, {"13812345678", "123456789", "请输入正确的验证码"},
                {"13812345678", "12a4", "请输入正确的验证码"}};
        for (String[] input : refused) {
            type(dialog, "txt_mc_regph_phone", input[0]);
            type(dialog, "txt_mc_regph_code", input[1]);
            click(view(dialog, "btn_mc_platform_quickregister"));
            assertEquals(input[0] + "/" + input[1], input[2], lastToast());
        }
        // Four- and eight-digit codes pass the local check and reach the server, which refuses
        // them; ShadowToast.reset clears the toast so the next round cannot match the previous
        // answer.
        for (String code : new String[]{"1234", "12345678"}) {
            type(dialog, "txt_mc_regph_code", code);
            click(view(dialog, "btn_mc_platform_quickregister"));
            waitFor("the server's answer to " + code, () -> "验证码错误或已失效".equals(lastToast()));
            ShadowToast.reset();
        }
        // A number with the +86 prefix is taken, and the server records the code under the number
        // without the prefix.
        type(dialog, "txt_mc_regph_phone", "+8613812345679");
        click(view(dialog, "btn_mc_regph_getcode"));
        waitFor("a code for the number without +86", () -> server.lastCode("13812345679") != null);
    }

    @Test
    public void registrationTakesPasswordsOfSixToTwentyAndNamesNotAllDigits() throws Exception {
        click(view(openLoginDialog(), "btn_mc_platform_toregister"));
        PlatformPhoneRegisterDialog phone = open(PlatformPhoneRegisterDialog.class);
        type(phone, "txt_mc_regph_phone", "13812345678");
        // The password is checked when a code is requested: five characters, a hyphen, and 21
        // characters are each refused.
        for (String password : new String[]{"abc12", "abc-123", "abcdefghij0123456789x"}) {
            type(phone, "txt_mc_platform_quickregister_password", password);
            click(view(phone, "btn_mc_regph_getcode"));
            assertEquals(password, "请输入6-16位数字/字母密码", lastToast());
        }
        // A 20-character password with an underscore is accepted, so the code request goes
        // through.
        type(phone, "txt_mc_platform_quickregister_password", "abcdefghij012345678_");
        getCode(phone, "13812345678");
        // The account registration link waits out the countdown's first ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        click(view(phone, "btn_mc_platform_register_account"));
        PlatformQuickRegisterDialog reg = open(PlatformQuickRegisterDialog.class);
        // Rows are account, password, repeat and toast: an all-digit name, five characters and
        // seventeen characters are refused as names, and the last row passes the name check but
        // the two passwords differ.
        String[][] refused = {{"123456", "secret99", "secret99", "请输入6-16位数字/字母账号"},
                {"abc12", "secret99", "secret99", "请输入6-16位数字/字母账号"},
                {"abcdefgh012345678", "secret99", "secret99", "请输入6-16位数字/字母账号"},
                {"player99", "secret99", "secret98", "两次输入密码不一致"}};
        for (String[] input : refused) {
            type(reg, "txt_mc_platform_quickregister_account", input[0]);
            type(reg, "txt_mc_platform_quickregister_password", input[1]);
            type(reg, "txt_mc_platform_quickregister_password_two", input[2]);
            click(view(reg, "btn_mc_platform_quickregister"));
            assertEquals(input[0], input[3], lastToast());
        }
    }

    @Test
    public void realNameDialogTakesChineseNamesWithAtMostOneInnerDot() throws Exception {
        PlatformCheckIdCardDialog dialog = loginToRealNamePrompt("player81", "secret81");
        type(dialog, "txt_mc_check_pername", "Tom");
        // Latin letters never reach the name field, which stays empty after typing, so this rule
        // acts on input rather than on submit.
        assertEquals("", text(view(dialog, "txt_mc_check_pername")));
        // Each name is refused locally with its own toast: a leading dot, a trailing dot, two
        // dots, and a single character.
        String[][] refused = {{"·张三", "姓名不能以分隔·符号开头"}, {"张三·", "姓名不能以分隔·符号结尾"},
                {"张·三·四", "姓名只能出现1次分隔·符号"}, {"张", "姓名最少2个中文汉字组成"}};
        for (String[] input : refused) {
            checkId(dialog, input[0], ADULT_ID);
            assertEquals(input[0], input[1], lastToast());
        }
        // An ID that differs from the adult one only in its last character is refused, so the
        // number is checked beyond its length and character set.
        checkId(dialog, "张三", "110105194912310021");
        assertEquals("请输入正确的身份证号", lastToast());
    }

    @Test
    public void passwordIsKeptOnlyWhenAskedAndTheTokenWithItsExpiry() throws Exception {
        registerOnServer("player91", "secret91");
        PlatformLoginDialog dialog = openLoginDialog();
        // One click on the save-password toggle before login leaves saving off, so afterwards the
        // flag reads "0" and no password is stored.
        view(dialog, "btn_mc_save_password").performClick();
        login(dialog, "player91", "secret91");
        assertEquals("0", user().isAutoSavePwd(game));
        assertEquals("", user().getUserPwd(game));
        String token = user().getToken(game);
        // clear() leaves the stored token in place, and the stored expiry is 604800.
        user().clear();
        assertEquals(token, user().getToken(game));
        assertEquals(604800, user().getExpires(game));

        // Saving with an empty password keeps the flag at "0" even when asked to save; with a real
        // password the password is stored.
        user().saveUserInfo(game, "player91", "", true);
        assertEquals("0", user().isAutoSavePwd(game));
        user().saveUserInfo(game, "player91", "secret91", true);
        assertEquals("secret91", user().getUserPwd(game));
        // Storing an empty token with expiry "0" ends the login and sets the stored expiry to 0.
        user().setToken(game, "", "0");
        assertFalse(MCHApiFactory.getMCApi().isLogin());
        assertEquals(0, user().getExpires(game));
    }
}
