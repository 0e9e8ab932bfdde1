/*
 * Runs the rules end to end against the local server: logins at given ages and play minutes, the
 * heartbeat, token refresh on resume, testLoginVerify, the device identifiers sent with visitor
 * and register requests, and analytics calls that depend on the switches. It also provides the
 * helpers PlayRulesTest reuses: useLooperClock and clockAt control time, and seen() condenses the
 * showing dialogs and the heartbeat into a short string that tables can compare. localServer gives
 * a test its own HTTP endpoint to answer or record requests, and inFlight counts the SDK client's
 * outstanding calls so that "nothing sent" can be asserted. analyticsOn is read by switches() when
 * the game restarts within the analytics test.
 */
package com.weldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldatra.sdk.net.OkHttpImpl;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.login.UserRegisterModel;
import com.weldatra.sdk.sdk.login.VisitorLoginModel;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.view.PersonalInfoActivity;
import com.weldatra.sdk.utils.DeviceUuidFactory;
import com.weldatra.sdk.utils.EncrKeyUtil;
import com.zallazo.sdk.OnlySDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Real-name and play-time rules, token refresh, testLoginVerify, device ids and analytics, from
 * the example's start.
 *
 * <p>The clock: in the packages named below, Robolectric turns System.currentTimeMillis() into the
 * clock its looper drives (SystemClock.uptimeMillis(), set as wall time by clockAt). That covers
 * the SDK's time of day and token window, and rx.Scheduler's now(), which Observable.interval
 * uses to space its ticks. The heartbeat's interval runs on the main looper (computation hook);
 * the io hook makes each request start at once, so "nothing sent" can be checked on the spot.
 */
@Config(instrumentedPackages = {"com.weldatra.sdk.open", "com.weldatra.sdk.utils", "rx.Scheduler"})
public class RulesJobsTest extends GameTestBase {
    // The rule dialogs' labels, by a part of their message.
    private static final String[][] LABELS = {
            {"check", "完成实名认证"}, {"night", "22:00到次日8:00"}, {"out", "今日游戏时间已经用尽"},
            {"near", "1.5小时游戏，您的游戏时间即将用尽"}, {"used", "1.5小时游戏，您已使用"},
            {"phone", "建议您到个人中心绑定手机号"}, {"v-out", "该游客账号游戏时间已用尽"},
            {"v-near", "1小时游戏，您的游戏时间即将用尽"}, {"v-used", "付费功能将受限，您已使用"},
            {"v-bind", "游客账号游戏时长及付费将受限"}, {"v-remind", "付费功能将受限，如需继续游玩"},
            {"exit", "确定要退出游戏吗"}};

    // Stays false until the analytics test sets it, just before it restarts the server and the
    // game.
    private boolean analyticsOn;

    @Override
    protected int[] switches() {
        return analyticsOn ? new int[]{1, 1, 1} : super.switches();
    }

    @Override
    @Before
    public void startGame() throws Exception {
        useLooperClock();
        clockAt("12:00");
        super.startGame();
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    static void useLooperClock() {
        // Both hooks stay in force until resetHooks clears them; PlayRulesTest installs them
        // through this same method.
        RxJavaHooks.setOnComputationScheduler(s -> AndroidSchedulers.mainThread());
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.trampoline());
    }

    /**
     * Moves the wall clock forward to the next "HH:mm" (from 2 March 2026 on).
     */
    static void clockAt(String hhmm) {
        // Starts at a fixed date at the given time in the system zone, then adds days until that
        // moment is later than the looper's current time, so the clock only ever moves forward:
        // clockAt("21:00") after "12:00" stays on the same day, while a later "12:00" moves to the
        // next day.
        ZonedDateTime t = LocalDate.of(2026, 3, 2).atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault());
        while (t.toInstant().toEpochMilli() <= SystemClock.uptimeMillis()) t = t.plusDays(1);
        SystemClock.setCurrentTimeMillis(t.toInstant().toEpochMilli());
    }

    /**
     * The showing dialogs' labels (minutes added, "!" when it cannot be dismissed), sorted, and
     * "+beat" while the heartbeat runs.
     */
    static String seen() throws Exception {
        List<String> labels = new ArrayList<>();
        // The set removes repeated entries from the shown list while keeping their order; hidden
        // dialogs and dialogs without a dialog_message view are skipped.
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            TextView text = d.findViewById(d.getContext().getResources().getIdentifier(
                    "dialog_message", "id", d.getContext().getPackageName()));
            if (!d.isShowing() || text == null) continue;
            String msg = text.getText().toString();
            // A message that matches no entry in LABELS keeps "?" plus its full text, so a failing
            // assertion shows what appeared.
            String label = "?" + msg;
            for (String[] l : LABELS) {
                if (msg.contains(l[1])) {
                    // The first matching entry wins, and any "已使用N分钟" count is appended to the
                    // label, so a message with 30 minutes becomes "used30".
                    Matcher m = Pattern.compile("已使用(\\d+)分钟").matcher(msg);
                    label = l[0] + (m.find() ? m.group(1) : "");
                    break;
                }
            }
            // "!" is added when a touch outside the dialog does not cancel it.
            labels.add(label + (shadowOf(d).isCancelableOnTouchOutside() ? "" : "!"));
        }
        // Sorting makes the result independent of the order in which the dialogs were shown;
        // "+beat" is appended afterwards, so it always comes last.
        Collections.sort(labels);
        // The heartbeat counts as running while MCHApiFactory's private subscriptionLBI field,
        // read here by reflection, is non-null.
        Field beat = MCHApiFactory.class.getDeclaredField("subscriptionLBI");
        beat.setAccessible(true);
        if (beat.get(MCHApiFactory.getMCApi()) != null) labels.add("+beat");
        return String.join(" ", labels);
    }

    private static HttpServer localServer(Function<HttpExchange, String> answer) throws Exception {
        // Port 0 lets the system choose a free loopback port. Every request gets status 200 with
        // the function's answer as its UTF-8 body, and the caller is responsible for stopping the
        // server.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", exchange -> {
            byte[] out = answer.apply(exchange).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        s.start();
        return s;
    }

    // With the io hook a request is queued before the call that sends it returns.
    private static int inFlight() {
        Dispatcher d = new OkHttpImpl().getClient().dispatcher();
        // Adds the queued and running calls of the dispatcher belonging to the client that
        // OkHttpImpl returns.
        return d.queuedCallsCount() + d.runningCallsCount();
    }

    private void loginAs(String name) throws Exception {
        typeAndLogin(openLoginDialog(), name, "secret01");
        // The wait ends as soon as OnlySDK holds any login result, whether a success or a failure.
        waitFor("login result", () -> OnlySDK.getInstance().getLastLoginResult() != null);
    }

    private JSONObject post(String path, String token, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request.Builder request = new Request.Builder().url(server.getAddress() + path).post(form.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Registers the account and passes its real-name check on the server with an ID of this age.
     */
    private void registerChecked(String name, int age) throws Exception {
        registerOnServer(name, "secret01");
        String token = post("/api/authorizations", null, "name", name, "password",
                EncrKeyUtil.stringToMD5("secret01")).getJSONObject("data").getString("access_token");
        // The same 17-digit construction as idAged in PayJobsTest, but with birth exactly the
        // given number of years ago, so the birthday falls today; the check character is chosen
        // the same way.
        String id17 = "110105" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id17.charAt(i) - '0') * weights[i];
        post("/api/authorizations/checkidcard", token, "real_name", "张小明", "real_num", id17 + "10X98765432".charAt(sum % 11));
    }

    @Test
    public void minorLoginShowsTheMinutesAndTheHeartbeatForcesTheLimit() throws Exception {
        registerChecked("minor01", 12);
        server.setPlayTime("minor01", 30);
        clockAt("21:00");
        loginAs("minor01");
        // A 12-year-old with 30 minutes at 21:00 sees the phone advice and the minutes used, and
        // the heartbeat starts.
        assertEquals("phone used30 +beat", seen());
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        server.setPlayTime("minor01", 60);
        // Nothing is sent at 59 seconds, and exactly one request goes out at 60, which is the
        // heartbeat's interval here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("no heartbeat before play_time_interval", 0, inFlight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, inFlight());
        waitFor("first heartbeat", () -> UserCenter.getInstance().getPlayTime() == 60);
        assertFalse(screen.isFinishing());

        // At the next beat, 91 minutes brings up the forced dialog and closes the open
        // personal-info screen; five more minutes with no request shows that the interval was
        // unsubscribed.
        server.setPlayTime("minor01", 91);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("forced dialog", () -> UserCenter.getInstance().getPlayTime() == 91);
        assertEquals("out!", seen());
        assertTrue("the SDK screen is closed", screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("the heartbeat has stopped", 0, inFlight());
    }

    @Test
    public void resumeRefreshesTheTokenAfterThreeHoursAndNotWhenLoggedOut() throws Exception {
        registerOnServer("player21", "secret01");
        loginAs("player21");
        String old = UserCenter.getInstance().getToken(game);
        // At 179 minutes a resume sends nothing; at 180 minutes it sends one refresh, after which
        // the old token is rejected with 401 and the new one accepted with 200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(179));
        controller.pause().resume();
        assertEquals(0, inFlight());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        controller.pause().resume();
        assertEquals(1, inFlight());
        waitFor("new token", () -> !old.equals(UserCenter.getInstance().getToken(game)));
        String fresh = UserCenter.getInstance().getToken(game);
        assertEquals(401, post("/api/authorizations/userplaytime", old).getInt("code"));
        assertEquals(200, post("/api/authorizations/userplaytime", fresh).getInt("code"));

        game.logout.performClick();
        waitFor("logged out", () -> UserCenter.getInstance().getToken(game).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        // Once logged out, a resume even three hours later sends no request and only shows the
        // not-logged-in toast.
        controller.pause().resume();
        assertEquals("nothing is sent when logged out", 0, inFlight());
        assertEquals("用户未登录", lastToast());
    }

    @Test
    public void testLoginVerifyGetsTheGameUrlWithTokenAndUserId() throws Exception {
        // The server echoes the request method and the token and userId headers, so the answer
        // reveals how testLoginVerify sends them; the callback receives that body after a fixed
        // prefix.
        HttpServer gameServer = localServer(exchange -> exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("token") + " " + exchange.getRequestHeaders().getFirst("userId"));
        try {
            registerOnServer("player22", "secret01");
            loginAs("player22");
            JSONObject host = new JSONObject(OnlySDK.getInstance().getLastLoginResult());
            AtomicReference<String> answer = new AtomicReference<>();
            MCHApiFactory.getMCApi().testLoginVerify("http://127.0.0.1:" + gameServer.getAddress().getPort() + "/verify",
                    host.getString("token"), host.getString("userId"), answer::set);
            waitFor("verify answer", () -> answer.get() != null);
            assertEquals("验证CP登录结果成功end:GET " + host.getString("token") + " " + host.getString("userId"), answer.get());
        } finally {
            gameServer.stop(0);
        }
    }

    @Test
    public void deviceIdentifiersAreStableAndReachTheVisitorAndRegisterRequests() throws Exception {
        MCHApiFactory api = MCHApiFactory.getMCApi();
        String oaid = api.getOaid();
        // No OAID service here: the OAID falls back to the device UUID, which is kept across starts.
        assertEquals(new DeviceUuidFactory(game).getDeviceUuid().toString(), oaid);
        // The device number is the name-based UUID of the OAID's UTF-8 bytes, so it stays the same
        // for as long as the OAID does.
        assertEquals(UUID.nameUUIDFromBytes(oaid.getBytes(StandardCharsets.UTF_8)).toString(), api.getDeviceNo());
        // A TreeMap keeps the keys sorted, so the comparison at the end does not depend on the
        // order of entries.
        Map<String, String> ids = new TreeMap<>(Map.of("oaid", oaid, "uuid", api.getDeviceNo(), "_imei", api.getImei(),
                "_androidid", api.getAndroidId(), "_deviceid", api.getDeviceId(), "_mac", api.getAdresseMAC()));
        assertEquals("unknown", ids.get("_deviceid"));
        assertTrue(ids.get("_mac").matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        List<Map<String, String>> sent = new ArrayList<>();
        HttpServer recorder = localServer(exchange -> {
            // The form body is appended as a query string to a dummy URL, so HttpUrl decodes each
            // parameter; only the six identifier names are kept.
            HttpUrl form = HttpUrl.get("http://form/?" + new BufferedReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining()));
            Map<String, String> got = new TreeMap<>();
            for (String name : ids.keySet()) got.put(name, form.queryParameter(name));
            sent.add(got);
            return "{}";
        });
        try {
            // Points the SDK's configuration at the recorder. The "{}" answer is not a usable
            // response, so errors from both calls are swallowed and only the requests themselves
            // matter.
            SdkConfigs.setSdkConfigs("示例游戏", "1", "http://127.0.0.1:" + recorder.getAddress().getPort());
            new VisitorLoginModel().login().subscribe(r -> { }, e -> { });
            new UserRegisterModel().register("player23", "secret01", false).subscribe(r -> { }, e -> { });
            waitFor("both requests", () -> sent.size() == 2);
        } finally {
            recorder.stop(0);
        }
        // The visitor request and the register request must each carry all six identifiers with
        // the same values.
        assertEquals(List.of(ids, ids), sent);
    }

    @Test
    public void analyticsReachTheStandInsOnlyWithTheirSwitchesOn() throws Exception {
        // The first pass runs with the switches off and must leave all five call lists empty; the
        // second pass waits for requests to finish, turns the switches on, and restarts the server
        // and the game before the same login.
        for (boolean on : new boolean[]{false, true}) {
            if (on) {
                // Requests in flight finish before the stand-in stops.
                waitFor("idle", () -> inFlight() == 0);
                analyticsOn = true;
                stopServer();
                startGame();
            }
            registerOnServer("player24", "secret01");
            loginAs("player24");
            // The pause and resume are what produce the onPause and onResume entries expected
            // below.
            controller.pause().resume();
            String calls = List.of(Tracking.CALLS, AppLog.CALLS, GameReportHelper.CALLS, GDTAction.CALLS, ActionUtils.CALLS).toString();
            if (!on) {
                assertEquals("[[], [], [], [], []]", calls);
                continue;
            }
            for (String call : List.of("initWithKeyAndChannelId(example-track-key, example)", "setLoginSuccessBusiness(player24)",
                    "onResume(GameActivity)", "onPause(GameActivity)", "setUserUniqueID(player24)", "onEventLogin(player24, true)",
                    "logAction(START_APP)", "setUserUniqueId(player24)", "onLogin(player24, true)")) {
                assertTrue(calls, calls.contains(call));
            }
        }
    }
}
