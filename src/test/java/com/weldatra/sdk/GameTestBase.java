/*
 * Gives every Robolectric test a fresh SDK and game: resetSingletons nulls the SDK's static
 * instance fields and clears the calls the analytics classes recorded, then an SdkServer is
 * started, ExampleGame.attach hands its address and the switches to the application, and
 * GameActivity is built and sent a granted phone-state permission. The static helpers are shared
 * by the subclasses: waitFor pumps the main looper while network threads answer, later advances
 * virtual time, and fragment and view find screens by class and resource-id name.
 */
package com.weldatra.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.weldatra.sdk.sdk.dialog.PlatformLoginDialog;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.EncrKeyUtil;
import com.weldatra.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import example.ExampleGame;
import example.GameActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts each test the way the example does: the server stand-in in-process, the host's set-up,
 * the game activity with READ_PHONE_STATE granted. The SDK's singletons outlive a Robolectric
 * test, so they are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Set anew in startGame before each test; subclasses read them freely.
     */
    protected SdkServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    /**
     * The analytics switches the host sets: tracking, TouTiao, GDT.
     */
    protected int[] switches() {
        // The default keeps all three off; a subclass overrides this to test with a switch on,
        // since startGame reads it before attaching.
        return new int[]{0, 0, 0};
    }

    @Before
    public void startGame() throws Exception {
        // Must run before the server and activity start, so the new activity creates fresh SDK
        // objects instead of reusing the last test's.
        resetSingletons();
        server = new SdkServer(0);
        server.start();
        int[] s = switches();
        // Attaching comes before the activity is built, so the activity's set-up already sees the
        // server address and switches.
        ExampleGame.attach(RuntimeEnvironment.getApplication(), server.getAddress(), s[0], s[1], s[2]);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Robolectric does not answer the permission request on its own, so the grant is delivered
        // directly to the activity.
        game.onRequestPermissionsResult(202, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @After
    public void stopServer() {
        // Stopping the server after each test leaves the next test to start its own.
        server.stop();
    }

    static void resetSingletons() throws Exception {
        String[] holders = {"com.zallazo.sdk.WWSDK", "com.zallazo.sdk.OnlySDK",
                "com.weldatra.sdk.open.MCHApiFactory", "com.weldatra.sdk.sdk.user.UserCenter",
                "com.weldatra.sdk.open.bean.ChannelConfigs", "com.weldatra.sdk.utils.AppManager",
                "com.weldatra.sdk.utils.Toasts", "com.weldatra.sdk.oaid.OAIDManger",
                "com.weldatra.sdk.bisbus.ILibBisBusContract$Factory"};
        for (String holder : holders) {
            // Each listed class must hold its singleton in a static field named instance; a
            // missing field throws NoSuchFieldException and fails every test.
            setStatic(Class.forName(holder), "instance", null);
        }
        setStatic(com.weldatra.sdk.utils.ToastUtil.class, "toast", null);
        // Resets the click guard's last click time along with the toast field and the analytics
        // call lists, so no state from an earlier test blocks the first click.
        setStatic(com.weldatra.sdk.utils.AppUtil.class, "lastClickTime", -1L);
        AppLog.CALLS.clear();
        GameReportHelper.CALLS.clear();
        GDTAction.CALLS.clear();
        ActionUtils.CALLS.clear();
        Tracking.CALLS.clear();
    }

    /**
     * Reflection reaches private static fields; the null target works because every field set here
     * is static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds; requests are answered on other threads.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds of real time, idling the main looper each round so callbacks
        // posted from network threads run before the condition is read, and sleeps 10 ms between
        // rounds; on timeout it fails naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Moves the clock on, so that a button's double-click guard lets the next click through.
     */
    public static void later() {
        // Four seconds of virtual looper time also run delayed tasks due in that window, such as a
        // countdown's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    public static String lastToast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only added fragments count, so a dismissed dialog still listed by the manager is
            // skipped; the first match is returned.
            if (type.isInstance(f) && f.isAdded()) return (T) f;
        }
        return null;
    }

    public static View view(DialogFragment dialog, String idName) {
        View root = dialog.getView();
        // Ids are resolved by name in the app's package; an unknown name gives id 0 and a null
        // view.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    public static View view(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    protected PlatformLoginDialog openLoginDialog() throws Exception {
        game.login.performClick();
        // Waits only for the fragment to exist, not for its view to be inflated.
        waitFor("login dialog", () -> fragment(game, PlatformLoginDialog.class) != null);
        return fragment(game, PlatformLoginDialog.class);
    }

    /**
     * Types the account and password into the login dialog and presses its login button.
     */
    protected static void typeAndLogin(PlatformLoginDialog dialog, String name, String password) {
        ((EditText) view(dialog, "edt_mc_platform_login_account")).setText(name);
        ((EditText) view(dialog, "edt_mc_platform_login_password")).setText(password);
        // Moves the clock before pressing, so a click just before does not block this one.
        later();
        view(dialog, "btn_mc_platform_login").performClick();
    }

    /**
     * Logs out through the game's button and waits for the server's answer, which clears the token.
     */
    protected void logout() throws Exception {
        game.logout.performClick();
        // Done once the stored token is empty, which happens only after the server has answered.
        waitFor("logout", () -> UserCenter.getInstance().getToken(game).isEmpty());
    }

    /**
     * Registers an account straight on the server, as another device would have.
     */
    protected void registerOnServer(String name, String password) throws Exception {
        // The password goes out as an MD5 hash, the same way the SDK sends it, so a later login
        // through the dialog matches.
        Request request = new Request.Builder().url(server.getAddress() + "/api/register")
                .post(new FormBody.Builder().add("name", name).add("password", EncrKeyUtil.stringToMD5(password)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any answer without code 200 in its body, such as a name already taken, fails the
            // test.
            if (!response.body().string().contains("\"code\":200")) fail("register " + name);
        }
    }
}
