package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.server.SdkServer;
import com.zallazo.sdk.OnlySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example's start under Robolectric (run by the README's start command, not by the tests):
 * the account server's stand-in on 127.0.0.1, the host's application set-up, the game activity,
 * the permission answer, then the game's login button, which leaves the SDK's login dialog open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(Integer.getInteger("sdk.server.port", 8765));
        server.start();
        try {
            System.out.println("[example] account server stand-in at " + server.getAddress());
            ExampleGame.attach(RuntimeEnvironment.getApplication(), server.getAddress(), 0, 0, 0);

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            System.out.println("[example] init reported " + OnlySDK.getInstance().getLastResultCode()
                    + " " + OnlySDK.getInstance().getLastResultMsg());
            String asked = shadowOf(game).getLastRequestedPermission() == null ? null
                    : String.join(",", shadowOf(game).getLastRequestedPermission().requestedPermissions);
            System.out.println("[example] permission asked: " + asked);
            game.onRequestPermissionsResult(202, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            settle(2000);
            System.out.println("[example] first-start activation stored: Game_1_0="
                    + UserCenter.getInstance().isGameActive(game, "Game_1_0"));

            game.login.performClick();
            settle(500);
            Fragment dialog = game.getFragmentManager().findFragmentByTag("PlatformLogin ");
            System.out.println("[example] login dialog shown: " + (dialog != null && dialog.isAdded()));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper while the SDK's requests are answered on other threads, for up to
     * millis of real time.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
