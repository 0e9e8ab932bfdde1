package com.weldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.ActionUtils;
import com.weldatra.sdk.bisbus.ILibBisBusContract;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.response.AlipayResponse;
import com.weldatra.sdk.sdk.response.WechatPayResponse;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.view.PaySelectActivity;
import com.weldatra.sdk.sdk.webview.MCPayWebView;
import com.weldatra.sdk.utils.EncrKeyUtil;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.WWSDK;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Payment from the example's start: the gates, the pay screen, the WAP page and the
 * result on its way back to the game's PayCallback (WWSDK's, which logs it under "OnlySDK").
 */
public class PayJobsTest extends GameTestBase {
    /**
     * Gives switches() the running test's name, so the analytics switches can differ from one test
     * to the next.
     */
    @Rule
    public TestName test = new TestName();

    /** TouTiao and GDT on for the tests of the order check. */
    @Override
    protected int[] switches() {
        // Any test whose method name contains "OrderCheck" gets this array, which covers both the
        // purchase-report test and the order-number parsing test; every other test keeps the base
        // class's array.
        return test.getMethodName().contains("OrderCheck") ? new int[]{0, 1, 1} : super.switches();
    }

    /** An 18-digit ID number (GB 11643 check digit) of someone who turned years old yesterday. */
    static String idAged(int years) {
        // Builds 17 digits: a 6-digit prefix, the birth date as yyyyMMdd, then "001". Because the
        // date is the given number of years plus one day back, the birthday fell yesterday;
        // idAged(30) is therefore someone who has just turned 30.
        String body = "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 digits is multiplied by its weight and summed; sum % 11 is a value from 0
        // to 10 that indexes the check-character string, so a remainder of 2 appends 'X'.
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Sends kv as alternating name and value pairs in a form POST; an odd count makes kv[i + 1]
     * throw. A null token sends no Authorization header. A new client is built for each call, and
     * the response is closed after its body is read as a string.
     */
    private String post(String url, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The link the stand-in's pay page offers, as the page would report it. */
    private static String pageLink(String page) {
        Matcher m = Pattern.compile("href=\"(mengchuang://[^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Registers the account, real-name checks it on the server when id is given, logs in through the SDK's dialog. */
    private void login(String name, String id) throws Exception {
        // The token request sends the password as EncrKeyUtil.stringToMD5 returns it, while
        // typeAndLogin below types the plain password into the SDK's dialog.
        registerOnServer(name, "secret01");
        // With a null id the account is never real-name checked; the gate test relies on this to
        // reach the real-name dialog.
        if (id != null) {
            String token = new JSONObject(post(server.getAddress() + "/api/authorizations", null, "name", name,
                    "password", EncrKeyUtil.stringToMD5("secret01"))).getJSONObject("data").getString("access_token");
            post(server.getAddress() + "/api/authorizations/checkidcard", token, "real_name", "张三", "real_num", id);
        }
        typeAndLogin(openLoginDialog(), name, "secret01");
        // Login completes asynchronously, so the helper polls until UserCenter reports this
        // account as logged in.
        waitFor("login " + name, () -> name.equals(UserCenter.getInstance().getLoginAccount()));
    }

    /**
     * Reads the dialog_message text of the most recently shown dialog, looking up the view id by
     * name in that dialog's own package; it throws if no dialog has been shown or if the dialog
     * has no such view.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("dialog_message", "id",
                d.getContext().getPackageName()))).getText().toString();
    }

    /** The last result the game's PayCallback received (it logs it under "OnlySDK"). */
    private static String payResult() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OnlySDK");
        // Returns null before the callback has logged anything; otherwise it returns only the
        // newest entry, so each assertion sees the latest result.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private PaySelectActivity openPayScreen() throws Exception {
        // A checked 30-year-old passes every gate, so the pay button is sure to start the pay
        // screen.
        login("adult01", idAged(30));
        game.pay.performClick();
        // Robolectric only records the start; the screen is then built from that same intent so it
        // receives the order's extras, and clearing the queue leaves no stale start for later
        // checks.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(game).clearNextStartedActivities();
        return Robolectric.buildActivity(PaySelectActivity.class, started).setup().get();
    }

    /** Presses the pay button and opens the web view the screen starts for its order. */
    private MCPayWebView order(PaySelectActivity pay) throws Exception {
        // The order request is asynchronous. The helper waits until the pay screen has started
        // MCPayWebView for a result and only peeks at that start, leaving it queued so follow can
        // take it later with getNextStartedActivityForResult.
        view(pay, "btn_mc_pay").performClick();
        waitFor("order", () -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(MCPayWebView.class, shadowOf(pay).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Posts the Alipay form the web view holds, as the page would, and returns the link the page offers. */
    private String alipayLink(MCPayWebView web) throws Exception {
        // For Alipay the web view is given HTML data rather than a URL. The regex captures the
        // form's action and its single-quoted biz_content value, and posts them to the server the
        // same way the page's submit would.
        String form = shadowOf((WebView) view(web, "wv_mch_pay")).getLastLoadData().data;
        Matcher m = Pattern.compile("action=\"([^\"]+)\".*value='([^']+)'").matcher(form);
        assertTrue(form, m.find());
        return pageLink(post(m.group(1), null, "biz_content", m.group(2)));
    }

    /** Reports the page's link to the web view's client and hands its result back to the pay screen. */
    private void follow(PaySelectActivity pay, MCPayWebView web, String link) {
        WebView wv = (WebView) view(web, "wv_mch_pay");
        // The client must claim the link (return true) and finish the web view. Its result code
        // and result intent are then delivered to the pay screen under the original request
        // intent, just as a returning activity's result would arrive.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
        assertTrue(web.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** The host's own call, for amounts other than the game button's 6.00 yuan. */
    private void payFromHost(int fen) {
        // The price is given in fen: 5001 is 50.01 yuan and 10000 is 100.00 yuan.
        PayParams params = new PayParams();
        params.setProductName("钻石");
        params.setPrice(fen);
        WWSDK.getInstance().pay(params);
    }

    /** An order answer as the presenter hands it to the pay screen. */
    private static AlipayResponse answer(AlipayResponse response, String extra) {
        // Code 200 with an extra is what makes offerAlipayInfo and offerWechatPayInfo treat the
        // response as a placed order. The same object is returned, so the caller's cast back to
        // WechatPayResponse holds.
        response.code = 200;
        response.extra = extra;
        return response;
    }

    /**
     * The pay screen reads the web view's result from the "code" string extra, which MCPayWebView
     * fills in as the next test's assertion shows.
     */
    private static Intent code(String code) {
        return new Intent().putExtra("code", code);
    }

    @Test
    public void alipayGoesFromThePayButtonThroughTheWebViewBackToTheCallback() throws Exception {
        PaySelectActivity pay = openPayScreen();
        assertEquals("60钻石", ((TextView) view(pay, "tv_goodname")).getText().toString());
        assertEquals("6.00", ((TextView) view(pay, "textView5")).getText().toString());

        MCPayWebView web = order(pay);
        follow(pay, web, alipayLink(web));

        // "0" is the value the callback logged for the link the server's Alipay page offers.
        assertEquals("0", payResult());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatNeedsTheAppThenTakesTheSameWayThroughItsOwnOrder() throws Exception {
        PaySelectActivity pay = openPayScreen();
        // Without the com.tencent.mm package installed, pressing pay after choosing WeChat only
        // shows the not-installed toast and starts nothing; once a PackageInfo with that name is
        // installed, the same button places the order.
        view(pay, "ll_wx").performClick();
        view(pay, "btn_mc_pay").performClick();
        assertEquals("您还没有安装微信,请先安装微信", lastToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        MCPayWebView web = order(pay);
        WebView wv = (WebView) view(web, "wv_mch_pay");
        // Unlike Alipay, the WeChat order loads a server URL carrying out_trade_no, with a Referer
        // header set to the server's address; the page is then fetched directly to find its link.
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getAddress() + "/api/payment/page?type=wechat&out_trade_no="));
        assertEquals(server.getAddress(), shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            follow(pay, web, pageLink(page.body().string()));
        }
        assertEquals("0", payResult());
    }

    /** Links without a second value or a method suffix, the page's zfbPay bridge, and the delayed submit after the screen is gone. */
    @Test
    public void theWebViewTakesShortResultLinksItsBridgeAndAnEarlyExit() throws Exception {
        // Built by hand to skip the pay screen: channel 1, a zfbpay extra and a WeChat page URL
        // are enough for the web view to set itself up.
        Intent intent = new Intent(game, MCPayWebView.class).putExtra("WapPayChannel", 1).putExtra("zfbpay", "p")
                .putExtra("WechatWapPayExtra", server.getAddress() + "/api/payment/page?type=wechat");
        ActivityController<MCPayWebView> web = Robolectric.buildActivity(MCPayWebView.class, intent).setup();
        WebView wv = (WebView) view(web.get(), "wv_mch_pay");
        // A link with a suffix after showWapPayResult is claimed but leaves the activity open; the
        // plain form with "?1&back" finishes it and stores "1" under "code".
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mengchuang://showWapPayResult_pay?1"));
        assertFalse(web.get().isFinishing());
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mengchuang://showWapPayResult?1&back"));
        assertEquals("1", shadowOf(web.get()).getResultIntent().getStringExtra("code"));
        web.pause().stop().destroy();
        // Destroying first and then advancing the main looper one second runs any delayed work
        // against the gone activity; the test only needs this not to throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MCPayWebView page = Robolectric.buildActivity(MCPayWebView.class, intent).setup().get();
        // The object registered under "zfbPay" is reached by reflection. The test checks that
        // noticepayresult carries @JavascriptInterface, so page script could call it, and that
        // calling it with "1" finishes the activity.
        Object bridge = shadowOf((WebView) view(page, "wv_mch_pay")).getJavascriptInterface("zfbPay");
        Method notice = bridge.getClass().getMethod("noticepayresult", String.class);
        assertTrue(notice.isAnnotationPresent(JavascriptInterface.class));
        notice.invoke(bridge, "1");
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBackButtonReportsCancel() throws Exception {
        PaySelectActivity pay = openPayScreen();
        view(pay, "iv_mch_pay_back").performClick();
        // The back arrow reports "-1" to the callback and closes the screen without any web view
        // being involved.
        assertEquals("-1", payResult());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void withTouTiaoAndGdtOnTheOrderCheckReportsThePurchaseOnceAfterASecondInit() throws Exception {
        // A second init with the game's name, "1" and the server address runs before the payment;
        // the report below must still arrive exactly once.
        MCHApiFactory.getMCApi().init(game, "示例游戏", "1", server.getAddress());
        PaySelectActivity pay = openPayScreen();
        MCPayWebView web = order(pay);
        // The order number is read from the JSON inside the loaded form data, so it can be matched
        // against the report.
        Matcher m = Pattern.compile("out_trade_no\":\"(\\w+)").matcher(shadowOf((WebView) view(web, "wv_mch_pay")).getLastLoadData().data);
        assertTrue(m.find());
        String no = m.group(1);
        follow(pay, web, alipayLink(web));

        // Nothing is reported within 1900 ms of the result; the next 100 ms, which brings the
        // total to two seconds, lets the delayed check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(GameReportHelper.CALLS.toString(), GameReportHelper.CALLS.stream().noneMatch(c -> c.startsWith("onEventPurchase")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String report = "onEventPurchase(60颗钻石, 60钻石, " + no + ", 1, alipay, ¥, false, 6)";
        waitFor("purchase report", () -> GameReportHelper.CALLS.contains(report));
        // The sleep gives any second report from a background thread time to arrive, and idle runs
        // the main-thread work it posts; only then is the count required to be exactly 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GameReportHelper.CALLS.stream().filter(report::equals).count());
        // GDT's call receives the amount as 600, in fen, while the TouTiao report above receives
        // 6.
        assertTrue(ActionUtils.CALLS.toString(), ActionUtils.CALLS.contains("onPurchase(60颗钻石, 60钻石, " + no + ", 1, alipay, ¥, 600, false)"));
    }

    @Test
    public void aJsonExtraShowsItsMessageAndNoAnswerTheErrorToast() throws Exception {
        PaySelectActivity pay = openPayScreen();
        // A JSON extra carrying a message is shown as a dialog instead of being treated as a pay
        // page.
        pay.offerAlipayInfo(answer(new AlipayResponse(), "{\"message\":\"该商品今日已售罄\"}"));
        assertEquals("该商品今日已售罄", dialogMessage());

        // With the server stopped the order request fails, and the screen shows its error toast
        // instead of starting the web view.
        server.stop();
        view(pay, "btn_mc_pay").performClick();
        waitFor("error toast", () -> "支付错误，请稍后重试".equals(lastToast()));
    }

    /** Not logged in, visitor, no real-name check, under 8, 8-15 over 50 yuan, 16-17 over 100 yuan. */
    @Test
    public void theGatesStopEachAccountStateInTheirOrder() throws Exception {
        // Clears earlier starts, so the null check further down sees only what the gates let
        // through.
        shadowOf(game).clearNextStartedActivities();
        game.pay.performClick();
        assertEquals("用户未登录", lastToast());

        // The quick-register button, then the ok button of the dialog it opens, logs in a visitor,
        // whose user type is "1".
        view(openLoginDialog(), "btn_mc_platform_toquickregister").performClick();
        ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier("ok", "id", game.getPackageName())).performClick();
        waitFor("visitor login", () -> "1".equals(UserCenter.getInstance().getUserType()) && MCHApiFactory.getMCApi().isLogin());
        game.pay.performClick();
        assertTrue(dialogMessage(), dialogMessage().contains("游客账号付费功能将受限"));

        logout();
        login("gate00", null);
        // Logging in without a real-name check shows no ID dialog; only the pay attempt opens it.
        assertNull(fragment(game, PlatformCheckIdCardDialog.class));
        game.pay.performClick();
        waitFor("real-name dialog", () -> fragment(game, PlatformCheckIdCardDialog.class) != null);

        // Each row gives an age, a price in fen and a piece of the refusal text: 7 with 6.00 yuan,
        // 15 with 50.01 yuan, and 17 with 100.01 yuan, each just over its limit.
        String[][] limits = {{"7", "600", "未满8岁"}, {"15", "5001", "8~16岁"}, {"17", "10001", "16~18岁"}};
        for (String[] limit : limits) {
            logout();
            login("gate_" + limit[0], idAged(Integer.parseInt(limit[0])));
            payFromHost(Integer.parseInt(limit[1]));
            assertTrue(dialogMessage(), dialogMessage().contains(limit[2]));
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        // The 17-year-old at exactly 10000 fen, that is 100.00 yuan, gets through, so the limit
        // itself is allowed.
        payFromHost(10000);
        assertEquals(PaySelectActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOrderNumberIsParsedFromBothExtraFormsForTheOrderCheck() throws Exception {
        List<String> sent = new ArrayList<>();
        // Every bus event is recorded as "id type no", so the order check can be read without the
        // analytics calls.
        ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribe(e -> sent.add(e.getId() + " " + e.getExtra().getString("type") + " " + e.getExtra().getString("no")));
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class).setup().get();

        // The Alipay extra carries the number inside biz_content's JSON, while the WeChat extra
        // below carries it as a URL parameter; the recorded events show both are parsed.
        pay.offerAlipayInfo(answer(new AlipayResponse(), "<form action=\"http://pay.example/page\"><input name=\"biz_content\""
                + " value='{\"out_trade_no\":\"ZFB0001\",\"total_amount\":\"6.00\"}'/></form>"));
        shadowOf(Looper.getMainLooper()).idle();
        // Request codes 100 and 101 come back as the event's type, and a result with code "0"
        // under 298 is what sends the event.
        shadowOf(pay).callOnActivityResult(100, 298, code("0"));
        pay.offerWechatPayInfo((WechatPayResponse) answer(new WechatPayResponse(), "http://pay.example/page?type=wechat&out_trade_no=WX0002"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(pay).callOnActivityResult(101, 298, code("0"));
        assertEquals(List.of("6 100 ZFB0001", "6 101 WX0002"), sent);
    }

    @Test
    public void theResultMapsToTheCallbackAndOnly299ClosesTheScreen() throws Exception {
        PaySelectActivity pay = openPayScreen();
        // Code "1" is passed on unchanged, but code "2" reaches the callback as "0".
        shadowOf(pay).callOnActivityResult(100, 298, code("1"));
        assertEquals("1", payResult());
        shadowOf(pay).callOnActivityResult(100, 298, code("2"));
        assertEquals("0", payResult());
        int logged = ShadowLog.getLogsForTag("OnlySDK").size();
        // A null result intent logs nothing and keeps the screen open; only result code 299
        // finishes it.
        shadowOf(pay).callOnActivityResult(100, 298, null);
        assertEquals(logged, ShadowLog.getLogsForTag("OnlySDK").size());
        assertFalse(pay.isFinishing());
        shadowOf(pay).callOnActivityResult(101, 299, code("0"));
        assertEquals("0", payResult());
        assertTrue(pay.isFinishing());
    }
}
