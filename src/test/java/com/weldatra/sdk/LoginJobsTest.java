/*
 * Runs the SDK's start-up, login, logout and exit paths from the example game activity and checks
 * three things: what reaches the host through OnlySDK (result code, login result JSON, logout
 * count), what UserCenter stores, and whether the floating button was added to the decor view.
 * loginAs registers an account on the server and logs in through the dialog, giving most tests a
 * logged-in start. The auto-login test rebuilds the activity in the same process with only the
 * plug-in's entry singleton dropped, so the stored login carries over.
 */
package com.weldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.sdk.open.FloatingView;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.ChannelConfigs;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.dialog.PlatformLoginDialog;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.Toasts;
import com.zallazo.sdk.OnlySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.GameActivity;

/**
 * Application set-up, init, account, visitor and auto login, logout and exit, from the example's
 * start.
 */
public class LoginJobsTest extends GameTestBase {

    private void loginAs(String name, String password) throws Exception {
        registerOnServer(name, password);
        typeAndLogin(openLoginDialog(), name, password);
        // The host only receives a login result on success, so waiting for it proves the login
        // finished.
        waitFor("login result", () -> OnlySDK.getInstance().getLastLoginResult() != null);
    }

    private static boolean floatingViewShown(GameActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatingView) return true;
        }
        return false;
    }

    @Test
    public void setUpAndInitReadTheHostParamsAndReportActivationOnce() throws Exception {
        // The channel ids, tracking switch and server address come from the example host's set-up,
        // and result code 1 is what init reported to the host.
        assertEquals("1", ChannelConfigs.getInstance().getGameId());
        assertEquals("1", ChannelConfigs.getInstance().getChannelId());
        assertEquals("1", ChannelConfigs.getInstance().getPackageId());
        assertFalse(SdkConfigs.isTrackingOpen());
        assertEquals(server.getAddress(), MCHApiFactory.getMCApi().getSdkDomainAddress());
        assertEquals(1, OnlySDK.getInstance().getLastResultCode());
        // Activation is recorded under the "Game_1_0" key only after the server answers, hence the
        // wait.
        waitFor("activation", () -> "1".equals(UserCenter.getInstance().isGameActive(game, "Game_1_0")));
        MCHApiFactory.getMCApi().setOrder("60钻石", "60颗钻石", "1", "p60", server.getAddress(), 600);
        assertEquals("示例游戏", SdkConfigs.getGameName());

        // The game asked for READ_PHONE_STATE. The exit callback is cleared before a denial is
        // delivered, so finding it set again shows the SDK starts on a denial too.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        MCHApiFactory.getMCApi().setExitCallback(null);
        game.onRequestPermissionsResult(202, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull("a denial starts the SDK up as well", MCHApiFactory.getMCApi().getExitCallback());
    }

    @Test
    public void accountLoginStoresTheTokenFillsTheUserAndCallsTheHost() throws Exception {
        loginAs("player01", "secret01");

        JSONObject result = new JSONObject(OnlySDK.getInstance().getLastLoginResult());
        String token = UserCenter.getInstance().getToken(game);
        assertEquals(token, result.getString("token"));
        assertEquals(UserCenter.getInstance().getUserId(game), result.getString("userId"));
        assertEquals("player01", UserCenter.getInstance().getLoginAccount());
        assertTrue(MCHApiFactory.getMCApi().isLogin());
        assertTrue(floatingViewShown(game));
    }

    @Test
    public void wrongInputIsRefusedWithTheDialogsToast() throws Exception {
        registerOnServer("player02", "secret02");
        PlatformLoginDialog dialog = openLoginDialog();
        // Empty and short passwords are refused locally, so those toasts are read at once.
        typeAndLogin(dialog, "player02", "");
        assertEquals("密码不能为空", lastToast());
        typeAndLogin(dialog, "player02", "abc");
        assertEquals("请输入6-16位数字/字母密码", lastToast());
        typeAndLogin(dialog, "player02", "wrongpass");
        // A wrong password is refused by the server, and no login result reaches the host.
        waitFor("refusal", () -> "密码错误".equals(lastToast()));
        assertNull(OnlySDK.getInstance().getLastLoginResult());
    }

    @Test
    public void visitorLoginGoesThroughTheConfirmDialog() throws Exception {
        PlatformLoginDialog dialog = openLoginDialog();
        view(dialog, "btn_mc_platform_toquickregister").performClick();
        // The quick-register button opens a plain confirm Dialog, not a DialogFragment, so its
        // "ok" is found through ShadowDialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(game.getResources().getIdentifier("ok", "id", game.getPackageName())).performClick();
        waitFor("visitor login result", () -> OnlySDK.getInstance().getLastLoginResult() != null);

        // Visitor accounts carry user type "1".
        assertEquals("1", UserCenter.getInstance().getUserType());
        assertTrue(MCHApiFactory.getMCApi().isLogin());
    }

    @Test
    public void autoLoginWelcomesBackWithoutADialog() throws Exception {
        loginAs("player03", "secret03");
        String token = UserCenter.getInstance().getToken(game);
        // The first activity is destroyed, while UserCenter and the stored token are left as they
        // are.
        controller.pause().stop().destroy();

        // The activity starts again in the same process, and the host loads the plug-in anew.
        java.lang.reflect.Field f = com.zallazo.sdk.WWSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        again.login.performClick();

        // No login dialog appears; later() lets the welcome toast post, and its text is read from
        // the custom layout's toast_tv view.
        assertNull(fragment(again, PlatformLoginDialog.class));
        later();
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(
                again.getResources().getIdentifier("toast_tv", "id", again.getPackageName()));
        assertEquals("欢迎 player03 回来", welcome.getText().toString());
        assertEquals("200", UserCenter.getInstance().getLoginResult().getCode());
        // The host receives the same token as in the first login.
        assertEquals(token, new JSONObject(OnlySDK.getInstance().getLastLoginResult()).getString("token"));
        assertTrue(floatingViewShown(again));
    }

    @Test
    public void logoutEndsTheTokenAndTellsTheHost() throws Exception {
        loginAs("player04", "secret04");
        String token = UserCenter.getInstance().getToken(game);
        game.logout.performClick();

        // The logout count is already 1 right after the click, while the token is cleared only
        // once the server answers.
        assertEquals(1, OnlySDK.getInstance().getLogoutCount());
        waitFor("token cleared", () -> UserCenter.getInstance().getToken(game).isEmpty());
        assertFalse(MCHApiFactory.getMCApi().isLogin());
        assertNotNull(token);
    }

    @Test
    public void clearingTheLoginInfoForgetsTheStoredTokenAndUserId() throws Exception {
        loginAs("player05", "secret05");
        // Clearing the login info empties the stored token and user id.
        UserCenter.getInstance().clearUserLoginInfo(game);
        assertEquals("", UserCenter.getInstance().getToken(game));
        assertEquals("", UserCenter.getInstance().getUserId(game));
    }

    @Test
    public void aToastShorterThanItsDelayLeavesTheNextOneFree() throws Exception {
        // A 1000 toast followed by four seconds of virtual time leaves the toast slot free, so the
        // second toast's text is the one shown.
        Toasts.getInstance(game).show("短", 1000);
        later();
        Toasts.getInstance(game).show("欢迎回来", 5000);
        later();
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(
                game.getResources().getIdentifier("toast_tv", "id", game.getPackageName()));
        assertEquals("欢迎回来", shown.getText().toString());
    }

    @Test
    public void exitDialogConfirmFinishesTheGameAndCancelLeavesIt() throws Exception {
        int cancel = game.getResources().getIdentifier("cancel", "id", game.getPackageName());
        int ok = game.getResources().getIdentifier("ok", "id", game.getPackageName());
        game.exit.performClick();
        // "cancel" closes the exit dialog and the game keeps running; "ok" finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(cancel).performClick();
        assertFalse(game.isFinishing());

        game.exit.performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(ok);
        confirm.performClick();
        assertTrue(game.isFinishing());
    }
}
