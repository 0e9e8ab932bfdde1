/*
 * Opens every account dialog, activity, alert layout and toast of the SDK on the game activity,
 * and returns the root view of each window in opening order. First, the eight dialog fragments are
 * shown through their Builders, and the main looper runs so the dialogs attach. Next, five
 * activities are started through Robolectric from intents that carry their extras, and the loading
 * dialog of the pay-select screen is opened by reflection. Last come three alert layouts from
 * DialogUtil, each checked for four views, and a toast. The single test only checks how many roots
 * come back.
 */
package com.weldatra.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.weldatra.sdk.sdk.base.BaseMVPActivity;
import com.weldatra.sdk.sdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.sdk.sdk.dialog.PlatformChangePwdDialog;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.dialog.PlatformForgetPwdDialog;
import com.weldatra.sdk.sdk.dialog.PlatformLoginDialog;
import com.weldatra.sdk.sdk.dialog.PlatformPhoneLoginDialog;
import com.weldatra.sdk.sdk.dialog.PlatformPhoneRegisterDialog;
import com.weldatra.sdk.sdk.dialog.PlatformQuickRegisterDialog;
import com.weldatra.sdk.sdk.view.PaySelectActivity;
import com.weldatra.sdk.sdk.view.PersonalInfoActivity;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.sdk.webview.MCPayWebView;
import com.weldatra.sdk.utils.DialogUtil;
import com.weldatra.sdk.utils.Toasts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Every screen opens from the code that opens it, with each view its code looks up: a missing
 * view stops the screen's own set-up.
 */
public class ScreensTest extends GameTestBase {

    /**
     * Opens each screen and hands back its window's root view.
     */
    public static List<View> openEveryScreen(Activity game) throws Exception {
        List<View> roots = new ArrayList<>();
        FragmentManager fm = game.getFragmentManager();
        // Each Builder's show(fm) returns its DialogFragment, but the fragment transaction runs
        // later on the main looper, so the dialogs are not created yet when this array is built.
        DialogFragment[] dialogs = {
                new PlatformLoginDialog.Builder().setAccount("player01").show(fm),
                new PlatformPhoneRegisterDialog.Builder().show(fm),
                new PlatformQuickRegisterDialog.Builder().show(fm),
                new PlatformPhoneLoginDialog.Builder().show(fm),
                new PlatformForgetPwdDialog.Builder().show(fm),
                new PlatformChangePwdDialog.Builder().setAccount("player01").show(fm),
                new PlatformBindPhoneDialog.Builder().setAccount("player01").setPassword("").show(fm),
                new PlatformCheckIdCardDialog.Builder().setAccount("").setPassword("").show(fm)};
        // Runs the pending fragment transactions; without it getDialog() below would not yet give
        // a showing dialog.
        shadowOf(Looper.getMainLooper()).idle();
        for (DialogFragment dialog : dialogs) {
            // The simple class name is the failure message, so a failure names the dialog that did
            // not show.
            assertTrue(dialog.getClass().getSimpleName(), dialog.getDialog().isShowing());
            roots.add(dialog.getDialog().getWindow().getDecorView());
        }

        Intent web = new Intent(game, MCHWebView.class).putExtra("JumpWebType", 1)
                .putExtra("JumpWebUrl", "http://127.0.0.1/api/helps").putExtra("JumpWebTitle", "帮助");
        Intent pay = new Intent(game, MCPayWebView.class).putExtra("WapPayChannel", 2)
                .putExtra("ZFBWapPayExtra", "<form></form>").putExtra("ZFBWapPayRefresh", "http://127.0.0.1");
        // A copy of the help intent with JumpWebType changed from 1 to 2, so MCHWebView is opened
        // once for each type.
        Intent fullWeb = new Intent(web).putExtra("JumpWebType", 2);
        // screens and intents are parallel arrays: entry i of one is started with entry i of the
        // other, so both must keep the same length and order.
        Class<?>[] screens = {PersonalInfoActivity.class, PaySelectActivity.class, MCHWebView.class, MCHWebView.class, MCPayWebView.class};
        Intent[] intents = {new Intent(game, PersonalInfoActivity.class), new Intent(game, PaySelectActivity.class), web, fullWeb, pay};
        for (int i = 0; i < screens.length; i++) {
            // The cast only satisfies buildActivity's generic type; setup() takes each activity
            // through create, start and resume before get() returns it.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screens[i], intents[i]).setup().get();
            roots.add(activity.getWindow().getDecorView());
            if (activity instanceof PaySelectActivity) {
                // getDeclaredMethod searches only the class it is called on, so the method is
                // looked up on BaseMVPActivity, which declares it, and not on PaySelectActivity.
                Method loading = BaseMVPActivity.class.getDeclaredMethod("showLoadingDialog");
                loading.setAccessible(true);
                loading.invoke(activity);
                // The dialog shown last is the loading dialog that the reflective call just
                // opened.
                roots.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
        }

        for (String layout : new String[]{"sdk_dialog_mch_alert_custom_main_light",
                "sdk_dialog_mch_alert_custom_main_light2", "sdk_dialog_mch_alert_exit_main_light"}) {
            Dialog alert = DialogUtil.showCustomMessage(game, "温馨提示", "提示内容", "确定", "取消", null, layout);
            for (String id : new String[]{"title", "dialog_message", "ok", "cancel"}) {
                // Ids are resolved by name at run time through getIdByName, and the message pairs
                // the layout with the id, so a failure names the layout that lacks that view.
                assertNotNull(layout + " " + id, alert.findViewById(DialogUtil.getIdByName(game, "id", id)));
            }
            roots.add(alert.getWindow().getDecorView());
        }

        Toasts.getInstance(game).show("欢迎回来", 5000);
        later();
        // The toast is read only after later() has returned.
        roots.add(ShadowToast.getLatestToast().getView());
        return roots;
    }

    @Test
    public void everyScreenOpensWithTheViewsItsCodeLooksUp() throws Exception {
        // The floor of 18 is 8 dialogs, 5 activities, 1 loading dialog, 3 alerts and 1 toast.
        assertTrue(openEveryScreen(game).size() >= 18);
    }
}
