/*
 * Checks the SDK's login and heartbeat rules table by table on the started SDK. Each row's left
 * part sets UserCenter's user type, real-name flag, age, bound phone and play minutes and moves
 * the wall clock; one MCHApiFactory check then runs, and its outcome is compared with the row's
 * right part through RulesJobsTest.seen(). The @Config makes the listed packages read the
 * looper-driven clock, so clockAt controls the time of day the SDK sees. startGame installs the Rx
 * hooks and sets the clock before the base start, resetHooks removes them after each test, and
 * closeAll clears every dialog between rows so that each row is judged on its own.
 */
package com.weldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import rx.plugins.RxJavaHooks;

/**
 * The real-name and play-time rules by table on the started SDK: each row sets UserCenter's state
 * and the time of day (RulesJobsTest's clock), runs a check and reads RulesJobsTest.seen(). Then
 * UserCenter.getExpires/isLogin and AppUtil.isBelongTime.
 */
@Config(instrumentedPackages = {"com.weldatra.sdk.open", "com.weldatra.sdk.utils", "rx.Scheduler"})
public class PlayRulesTest extends GameTestBase {
    private MCHApiFactory api;

    @Override
    @Before
    public void startGame() throws Exception {
        // The hooks and the clock must be in place before the base start, so that anything the
        // start schedules already runs on the main looper at 12:00.
        RulesJobsTest.useLooperClock();
        RulesJobsTest.clockAt("12:00");
        super.startGame();
        api = MCHApiFactory.getMCApi();
    }

    @After
    public void resetHooks() {
        // Restores Rx's default schedulers, so the hooks do not carry over into later tests in the
        // same run.
        RxJavaHooks.reset();
    }

    /**
     * "type checked age phone HH:mm minutes | ...": type 0 account, 1 visitor; phone "-" for none.
     */
    private static void state(String row) {
        // Only the text before "|" is parsed, and fields are split on runs of spaces so the
        // columns can be aligned. "-" becomes an empty phone, while "0" is passed as given. For
        // example, "0 yes 17 0 21:59 85" is a checked 17-year-old account with phone "0", at
        // 21:59, with 85 minutes played.
        String[] f = row.split("\\|")[0].trim().split(" +");
        UserCenter.getInstance().setUserType(f[0]);
        UserCenter.getInstance().setCheckIdCard("yes".equals(f[1]));
        UserCenter.getInstance().setAge(Integer.parseInt(f[2]));
        UserCenter.getInstance().setBindPhone(f[3].replace("-", ""));
        RulesJobsTest.clockAt(f[4]);
        UserCenter.getInstance().setPlayTime(Integer.parseInt(f[5]));
    }

    private static String expected(String row) {
        // An empty right part expects no dialog and no heartbeat.
        return row.split("\\|")[1].trim();
    }

    // Dismisses the plain dialogs, then the two dialog fragments through the API, and idles the
    // looper so the dismissals have taken effect before the next row is read.
    private void closeAll() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        api.dismissCheckIdCardDialog();
        api.dismissBindPhoneDialog();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterLoginSuccCheckFieldByUserTypeRealNameAgePhoneTimeAndMinutes() throws Exception {
        // The 07:59/08:00 and 21:59/22:00 pairs show that minors are blocked from 22:00 until
        // 08:00. At login a minor sees the near-limit dialog at 86 minutes and the forced one at
        // 90, a visitor at 56 and 60, and an age of -1 behaves like a minor's row with 0 minutes.
        String[] table = {
                "0 no  30 -   12:00 0   | check!",
                "0 no  12 138 23:00 95  | check!",
                "0 yes 30 0   23:00 200 | phone",
                "0 yes 30 138 12:00 0   | ",
                "0 yes 17 138 07:59 0   | night!",
                "0 yes 17 138 08:00 0   | used0 +beat",
                "0 yes 17 0   21:59 85  | phone used85 +beat",
                "0 yes 17 138 22:00 0   | night!",
                "0 yes 17 138 12:00 86  | near +beat",
                "0 yes 17 0   12:00 90  | out!",
                "0 yes -1 138 12:00 0   | used0 +beat",
                "1 no  0  -   23:00 55  | v-used55 +beat",
                "1 no  0  0   12:00 56  | v-near +beat",
                "1 no  0  0   12:00 60  | v-out!",
                "1 yes 0  0   12:00 0   | v-bind!",
                "1 yes 0  138 12:00 0   | +beat",
        };
        for (String row : table) {
            state(row);
            api.afterLoginSuccCheckField();
            assertEquals(row, expected(row), RulesJobsTest.seen());
            closeAll();
        }
    }

    @Test
    public void afterBeatIntervalCheckFieldForcesOnlyPastTheLimits() throws Exception {
        // Each row logs in first at 12:00 with 0 minutes and a bound phone (which starts the
        // heartbeat of minors and visitors), then beats in the row's state.
        String[] table = {
                "1 no  0  0   12:00 60  | +beat",
                "1 no  0  0   12:00 61  | v-out!",
                "1 yes 0  138 12:00 0   | v-remind +beat",
                "1 yes 0  0   12:00 0   | v-bind!",
                "0 yes 17 138 21:59 90  | +beat",
                "0 yes 17 138 12:00 91  | out!",
                "0 yes 17 138 22:00 0   | night!",
                "0 yes 0  138 07:59 0   | night!",
                "0 yes -1 138 23:00 200 | +beat",
                "0 yes 30 138 23:00 200 | ",
                "0 no  17 138 23:00 200 | ",
        };
        for (String row : table) {
            String[] f = row.trim().split(" +");
            // Keeps the row's type, real-name flag and age, but logs in at 12:00 with 0 minutes
            // and phone 138; this starts the heartbeat without any dialog coming from the row's
            // own values.
            state(f[0] + " " + f[1] + " " + f[2] + " 138 12:00 0");
            api.afterLoginSuccCheckField();
            closeAll();
            state(row);
            api.afterBeatIntervalCheckField();
            // Compared with the login table, the heartbeat forces only past the limits: 61 minutes
            // for a visitor rather than 60, and 91 for a minor rather than 90.
            assertEquals(row, expected(row), RulesJobsTest.seen());
            closeAll();
        }
    }

    @Test
    public void ruleDialogButtonsLeadToTheCheckTheBindingOrTheExitDialog() throws Exception {
        String[] table = {
                "0 no  30 -   12:00 0   | cancel | exit!",
                "0 no  30 -   12:00 0   | ok     | check-fragment",
                "1 no  0  0   12:00 60  | cancel | exit!",
                "1 no  0  0   12:00 60  | ok     | bind-fragment",
                "0 yes 30 0   12:00 0   | ok     | bind-fragment",
        };
        // Twice: a dialog shown first uses its own callback, shown again the listeners bound anew.
        for (int round = 0; round < 2; round++) {
            for (String row : table) {
                state(row);
                api.afterLoginSuccCheckField();
                String button = row.split("\\|")[1].trim();
                // The button is found by the resource name written in the row, ok or cancel, and
                // the idle lets the click's posted work run before the result is read.
                ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier(
                        button, "id", game.getPackageName())).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Joins the dialog labels with a note of which fragment is now attached, so a
                // single string covers both the exit dialog and the opened check or binding
                // screen.
                String now = RulesJobsTest.seen()
                        + (fragment(game, PlatformCheckIdCardDialog.class) != null ? "check-fragment" : "")
                        + (fragment(game, PlatformBindPhoneDialog.class) != null ? "bind-fragment" : "");
                assertEquals(round + ": " + row, row.split("\\|")[2].trim(), now);
                closeAll();
            }
        }
    }

    @Test
    public void getExpiresAndIsLoginRules() {
        UserCenter uc = UserCenter.getInstance();
        String[] table = {
                // expires in memory, stored; account, token, login account | getExpires, isLogin
                "3600 3600 a1 t1 a1 | 3600 true",
                "0    7200 a1 t1 a1 | 7200 true",
                "-    7200 a1 t1 a1 | 7200 true",
                "3600 0    a1 t1 a1 | 3600 true",
                "0    0    a1 t1 a1 | 0 false",
                "3600 3600 a1 -  a1 | 3600 false",
                "3600 3600 -  t1 a1 | 3600 false",
                "3600 3600 a1 t1 -  | 3600 false",
        };
        for (String row : table) {
            // "-" becomes an empty value. The fields are, in order: in-memory expires, stored
            // expires, account, token and login account; setToken receives the token together with
            // the stored expires.
            String[] f = Arrays.stream(row.split("\\|")[0].trim().split(" +")).map(v -> v.replace("-", "")).toArray(String[]::new);
            uc.setToken(game, f[3], f[1]);
            uc.getUserInfo().setExpires(f[0]);
            uc.setAccount(game, f[2]);
            uc.setLoginAccount(f[4]);
            // By the rows: getExpires uses the in-memory value unless it is 0 or empty, in which
            // case it falls back to the stored one. isLogin needs an account, a token, a login
            // account and a non-zero expiry.
            assertEquals(row, expected(row), uc.getExpires(game) + " " + api.isLogin());
        }
        uc.clear();
        // After clear, the last row's stored 3600 is still returned, but isLogin reports false;
        // with a null context getExpires gives 0.
        assertEquals("clear keeps what is stored but logs out", "3600 false", uc.getExpires(game) + " " + api.isLogin());
        assertEquals(0, uc.getExpires(null));
    }

    @Test
    public void isBelongTimeIsAHalfOpenRangeThatMayRunOverMidnight() {
        // Each row is the current time, the start, the end and the expected answer. The start is
        // included and the end excluded, and when the start comes later than the end the range
        // wraps past midnight: 23:30 lies within 22:00 to 08:00, but 12:00 does not.
        String[] table = {
                "07:59 08:00 22:00 false", "08:00 08:00 22:00 true", "21:59 08:00 22:00 true",
                "22:00 08:00 22:00 false", "23:30 22:00 08:00 true", "07:59 22:00 08:00 true",
                "08:00 22:00 08:00 false", "12:00 22:00 08:00 false",
        };
        for (String row : table) {
            String[] f = row.split(" ");
            RulesJobsTest.clockAt(f[0]);
            assertEquals(row, Boolean.parseBoolean(f[3]), AppUtil.isBelongTime(f[1], f[2]));
        }
    }
}
