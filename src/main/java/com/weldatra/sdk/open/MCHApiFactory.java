/*
 * Serves as the one entry point a game calls into this Android SDK: init stores the context and
 * configuration, and login, payment, ad reporting, token refresh and lifecycle calls then share
 * one lazily built instance. Presenters get this object as their view, so their results come back
 * through its contract methods. showUserInfo adds the floating button, runs the real-name and
 * play-time checks and passes a LoginResult to the game. Those checks reuse a handful of dialogs
 * and may start a heartbeat timer whose ticks re-run them. Call init first with an Activity,
 * because most flows cast mContext and use its factory and HTTP client.
 */
package com.weldatra.sdk.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.weldatra.sdk.bisbus.ILibBisBusContract;
import com.weldatra.sdk.bisbus.entity.BusEvent;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.net.BasicHttp;
import com.weldatra.sdk.net.OkHttpImpl;
import com.weldatra.sdk.nornet.NORBasicHttp;
import com.weldatra.sdk.oaid.ADLog;
import com.weldatra.sdk.oaid.OAIDManger;
import com.weldatra.sdk.oaid.OUtil;
import com.weldatra.sdk.open.bean.ChannelConfigs;
import com.weldatra.sdk.open.bean.LoginResult;
import com.weldatra.sdk.open.bean.OrderInfo;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.open.callback.ChangePlayerLevelCallback;
import com.weldatra.sdk.open.callback.ChangePlayerRoleNameCallback;
import com.weldatra.sdk.open.callback.ExitCallback;
import com.weldatra.sdk.open.callback.LoginVerifyCallback;
import com.weldatra.sdk.open.callback.LogoutCallback;
import com.weldatra.sdk.open.callback.PayCallback;
import com.weldatra.sdk.open.callback.UserInfoCallback;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.dialog.PlatformLoginDialog;
import com.weldatra.sdk.sdk.login.CheckorderContract;
import com.weldatra.sdk.sdk.login.CheckorderPresenter;
import com.weldatra.sdk.sdk.login.GetActiveContract;
import com.weldatra.sdk.sdk.login.GetActivePresenter;
import com.weldatra.sdk.sdk.login.RefreshTokenContract;
import com.weldatra.sdk.sdk.login.RefreshTokenPresenter;
import com.weldatra.sdk.sdk.login.UserInfoContract;
import com.weldatra.sdk.sdk.login.UserInfoPresenter;
import com.weldatra.sdk.sdk.login.UserLogoutContract;
import com.weldatra.sdk.sdk.login.UserLogoutPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.view.PaySelectActivity;
import com.weldatra.sdk.sdk.view.PersonalInfoActivity;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.sdk.webview.MCPayWebView;
import com.weldatra.sdk.utils.AppManager;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.DeviceUuidFactory;
import com.weldatra.sdk.utils.DialogUtil;
import com.weldatra.sdk.utils.Environment;
import com.weldatra.sdk.utils.ToastUtil;
import com.weldatra.sdk.utils.Toasts;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Each presenter is created lazily on first use with this object as its view, so one instance
 * receives token, logout, user-info, activation and order-check results through the overrides
 * further down.
 */
public class MCHApiFactory implements RefreshTokenContract.View,
        UserLogoutContract.View, UserInfoContract.View,
        GetActiveContract.View, CheckorderContract.View {
    private static final String TAG = "MCHApiFactory ";

    /**
     * Volatile so the double-checked creation in getMCApi never hands another thread a reference
     * before the constructor's writes are visible.
     */
    private static volatile MCHApiFactory instance;
    private static final Object lock = new Object();
    /**
     * Read once when the class loads; init passes it to the log, HTTP and Tracking layers as their
     * debug flag.
     */
    private static final boolean TYPE_DEBUG = Environment.isStg();

    /**
     * Created in init. getOaid, getUUID and getImei dereference it without a null check, so they
     * need init to have run first, while getDeviceId, getAndroidId and getAdresseMAC return
     * fallback values instead.
     */
    private DeviceUuidFactory factory;
    /**
     * Caches filled on first read and kept for the life of the instance: mOaid by getOaid, mUuid
     * by getUUID from that OAID, and mDeviceNo as the UUID's string form.
     */
    private String mOaid;
    private UUID mUuid;
    private String mDeviceNo;
    /**
     * Set only by init, and only with a non-null value; the login, pay and dialog paths cast it to
     * Activity, so it must be one for those flows.
     */
    private Context mContext;
    private OkHttpImpl okHttp;
    private PayCallback payCallback;
    private LogoutCallback logoutCallback;
    private ExitCallback exitCallback;
    /**
     * Created empty by initOrder, filled in place by setOrder, and replaced wholesale by the
     * OrderInfo passed to pay; showOrderResult reads its name, description and amount for purchase
     * reports.
     */
    private OrderInfo order;
    private UserInfoCallback userInfoCallback;
    /**
     * Kept so dismissBindPhoneDialog and dismissCheckIdCardDialog can remove an open bind or ID
     * dialog before a new one is shown over it.
     */
    private PlatformBindPhoneDialog bindPhoneDialog;
    private PlatformCheckIdCardDialog checkIdCardDialog;
    /**
     * Heartbeat timer from startLiveBeatInterval; stopLiveBeatInterval unsubscribes and clears it,
     * and every restart stops the previous timer first so only one runs.
     */
    private Subscription subscriptionLBI;
    /**
     * Holds the bus subscription and each heartbeat. Its null state tells init whether the bus
     * still needs registering, and unsubscribeAll resets it to null.
     */
    private CompositeSubscription compositeSubscription;
    private GetActivePresenter getActivePresenter;
    private RefreshTokenPresenter refreshTokenPresenter;
    private UserLogoutPresenter userLogoutPresenter;
    private UserInfoPresenter userInfoPresenter;
    private CheckorderPresenter checkorderPresenter;
    /**
     * Each of these dialogs is built once by DialogUtil and then reused: later calls rewrite its
     * texts and rebind its listeners. showVisitorTimeEndDialog, showExitOrCheckIdDialog and
     * showChildMustExitGameDialog dismiss the other four before showing their own.
     */
    private Dialog exitGameDialog;
    private Dialog childMustExitGameDialog;
    private Dialog exitOrCheckIdDialog;
    private Dialog phoneTipDialog;
    private Dialog visitorTimeEndDialog;
    /**
     * At most one floating view exists: showFloatingView builds it only when this is null, and
     * exitFloatingView removes it and clears the reference.
     */
    private FloatingView floatingView;
    /**
     * Time of the last ACTION_DOWN on the floating view, used on ACTION_UP to measure how long it
     * was held.
     */
    private long then = 0;
    /**
     * Set on the first welcome toast and never cleared, so startAppAndCheckLogin greets a
     * returning user once per instance.
     */
    private boolean welcomeToastShown = false;

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours; onResume refreshes the token once this much
     * time has passed since updateTokenTime.
     */
    private static final long TOKEN_REFRESH = 3 * 60 * 60 * 1000;
    /**
     * Reset only by init and by refreshSuccess, so after a failed refresh each later onResume past
     * the three hours tries again.
     */
    private long updateTokenTime = 0L;

    public static MCHApiFactory getMCApi() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test under the lock stops two threads that both saw null from each building
        // one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MCHApiFactory();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * MCHApiFactory 初始化游戏上下文
     * @param con 平台上下文
     * @param sdk_gameName  游戏名称
     * @param sdk_gameId  游戏ID
     * @param sdk_address  后台地址
     */
    public void init(Context con, String sdk_gameName, String sdk_gameId, String sdk_address) {
        // A null context returns before anything is stored; state from any earlier init stays as
        // it was.
        if (con == null) {
            Log.e("lm_", TAG + "初始化上下文为空");
            return;
        } else {
            mContext = con;

            Lg.init(mContext, "", TYPE_DEBUG);
            Environment.init(mContext);
            ADLog.setADLogDebug(TYPE_DEBUG, TAG);
            Lg.d(TAG + "init is activity: " + (mContext instanceof Activity));

            // Repeated init calls keep the existing OkHttpImpl rather than building a second one.
            if (okHttp == null) {
                okHttp = new OkHttpImpl();
            }
            okHttp.getClient();
            BasicHttp.setDebug(TYPE_DEBUG);
            NORBasicHttp.setDebug(TYPE_DEBUG);
            if(SdkConfigs.isTrackingOpen()){
                Tracking.setDebugMode(TYPE_DEBUG);
            }
            // Stores game name, game id and server address in SdkConfigs, which
            // getSdkDomainAddress and setOrder read later.
            initOrder(sdk_gameName, sdk_gameId, sdk_address);

            //获取唯一标识
            factory = new DeviceUuidFactory(mContext);

            // getOaid and getImei use the factory created just above; moving this log before that
            // line would dereference a null factory on a first init.
            Log.d("lm_", TAG + "[Oaid:" + getOaid() +
                    ", Imei:" + getImei() +
                    ", AndroidId:" + getAndroidId() +
                    ", DeviceId:" + getDeviceId() + "]");

            //记录时间
            updateTokenTime = System.currentTimeMillis();
            //注册事件通信总线，再次 init 时不重复注册
            if (compositeSubscription == null) {
                // After onDestroy's unsubscribeAll the field is null again, so the next init
                // registers the bus anew.
                registerBus();
            }
        }
    }

    public void sendReportTranslateApi() {
    }


    /**
     *  初始化 Tracking SDK
     * @param app_Context
     */
    public void initTracking(Application app_Context) {
        if(SdkConfigs.isTrackingOpen()){
            Tracking.initWithKeyAndChannelId(app_Context, SdkConfigs.getTrackingAppKey(), SdkConfigs.getTrackingChannel());
        }
    }

    public void exitTrackingSdk() {
        if(SdkConfigs.isTrackingOpen()){
            Tracking.exitSdk();
        }
    }

    public void startTouTiaoAppLog(Context app_Context, String msg_app_id, String msg_app_name) {

    }

    /**
     * Activation is requested only while the value stored under "Game_" + packageId + "_0" is not
     * "1"; for packageId "12" the key is "Game_12_0", and offerActiveInfo writes the server's code
     * under that same key.
     */
    public void maskAppStartUpLog() {
        // 进入游戏时检测是否已激活，是否需要做激活事件的上报
        if (!"1".equals(UserCenter.getInstance().isGameActive(mContext, "Game_" + getPackageId() + "_0"))) {// 首次启动事件
            Lg.d(TAG + "设备激活getActiveInfo...");
            // 第一次启动上传激活事件
            if (getActivePresenter == null) {
                // Created once and reused by later calls.
                getActivePresenter = new GetActivePresenter(this);
            }
            getActivePresenter.getActiveInfo();
        }
    }

    /**
     * Unlike logActionAppStart, this does not test SdkConfigs.isGdtOpen; the callers in logout and
     * pay test it themselves before calling.
     */
    public void logAction(String event) {
        GDTAction.logAction(event);
    }

    /**
     * Called from every onResume, so with GDT enabled START_APP is logged on each resume, not only
     * on the first launch.
     */
    public void logActionAppStart() {
        // 统计激活数据上报
        if(SdkConfigs.isGdtOpen()){
            GDTAction.logAction("START_APP");
        }
    }

    public void logActionRegister(String accountType) {
        ActionUtils.onRegister(accountType, true);
    }

    public void logActionLogin(String accountType) {
        ActionUtils.onLogin(accountType, true);
    }

    public void logActionOrder(String productType, String productName, String productId,
                               int productCount, boolean isVirtualCurrency, String virtualCurrencyType,
                               String currency, boolean paySuccess) {
        ActionUtils.onCheckout(productType, productName, productId, productCount,
                isVirtualCurrency, virtualCurrencyType, currency, paySuccess);
    }


    /**
     * Passes totalAmount through unchanged; showOrderResult hands it the raw order amount, while
     * the GameReportHelper report beside it gets the amount divided by 100.
     */
    public void logActionPurchase(String productType, String productName, String productId,
                                  int productCount, String paymentType, String currency,
                                  int totalAmount, boolean paySuccess) {
        ActionUtils.onPurchase(productType, productName, productId, productCount,
                paymentType, currency, totalAmount, paySuccess);
    }

    public void setUserUniqueId(String customUserId) {
        GDTAction.setUserUniqueId(customUserId);
    }

    /**
     * 购买初始化信息
     *
     * @param sdk_gameName
     * @param sdk_gameId
     * @param sdk_address
     */
    private void initOrder(String sdk_gameName, String sdk_gameId, String sdk_address) {
        // Keeps an existing OrderInfo across repeated init calls; only the SdkConfigs values are
        // overwritten.
        if (order == null) {
            order = new OrderInfo();
        }
        SdkConfigs.setSdkConfigs(sdk_gameName, sdk_gameId, sdk_address);
    }

    /**
     * 设置购买信息
     *
     * @param productName 商品名字
     * @param productDesc 商品描述
     * @param gameId 游戏ID
     * @param productId 商品ID
     * @param serverIpAddress 后台地址
     * @param amount 总额度
     */
    public void setOrder(String productName, String productDesc, String gameId, String productId, String serverIpAddress, int amount) {
        // Does nothing before init has created the order. The game name already in SdkConfigs is
        // kept, while gameId and serverIpAddress replace the values init stored.
        if (order != null) {
            order.setProductName(productName);
            order.setProductDesc(productDesc);
            SdkConfigs.setSdkConfigs(SdkConfigs.getGameName(), gameId, serverIpAddress);
            order.setProductId(productId);
            order.setAmount(amount);
        }
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * 获取GameId
     * @return
     */
    public String getGameId() {
        // These getters read ChannelConfigs, not the game id and name given to init, which live in
        // SdkConfigs.
        return ChannelConfigs.getInstance().getGameId();
    }

    /**
     * 获取GameName
     * @return
     */
    public String getGame() {
        return ChannelConfigs.getInstance().getGameName();
    }

    /**
     * 获取 ChannelId
     * @return
     */
    public String getChannelId() {
        return ChannelConfigs.getInstance().getChannelId();
    }

    /**
     * 获取 ChannelName
     * @return
     */
    public String getChannelName() {
        return ChannelConfigs.getInstance().getChannelName();
    }

    /**
     * 获取 PackageId
     * @return
     */
    public String getPackageId() {
        return ChannelConfigs.getInstance().getPackageId();
    }

    /**
     * 获取服务端地址
     * @return
     */
    public String getSdkDomainAddress() {
        // Falls back to UrlMgr's domain when init or setOrder left the address empty or null.
        String sdk_Address = SdkConfigs.getSdkAddress();
        if (TextUtils.isEmpty(sdk_Address)) {
            sdk_Address = UrlMgr.getSdkDomainAddressUrl();
        }
        return sdk_Address;
    }

    private String readOaid() {
        // Prefers the live value from OAIDManger and falls back to the string saved under
        // "meryOaid"; the result can still be empty, which every caller checks.
        String insOaid = OAIDManger.getInstance().getOaId();
        String oaid ;
        if (TextUtils.isEmpty(insOaid)) {
            oaid = OUtil.getSavedString(mContext, "meryOaid");
        } else {
            oaid = insOaid;
        }
        return oaid;
    }

    public String getOaid() {
        // Computed once and cached: the OAID if any, otherwise the factory's device UUID string,
        // so later calls return the same value even if an OAID becomes available afterwards.
        if (TextUtils.isEmpty(mOaid)) {
            String oaid = readOaid();
            if (TextUtils.isEmpty(oaid)) {
                oaid = factory.getDeviceUuid().toString();
            }
            mOaid = oaid;
        }
        return mOaid;
    }

    public String getDeviceNo() {
        // The device number is the string form of the UUID built from the cached OAID, so the
        // three values are derived in one chain.
        if (TextUtils.isEmpty(mDeviceNo)) {
            mDeviceNo = getUUID().toString();
        }
        return mDeviceNo;
    }

    public UUID getUUID() {
        if (mUuid == null) {
            // factory.getUUID receives the cached OAID, which on a device without one is the
            // factory's own device UUID string.
            mUuid = factory.getUUID(getOaid());
        }
        return mUuid;
    }

    public String getImei() {
        // Tries Tracking's device id first when Tracking is on, then the factory's IMEI, then the
        // OAID; "unknown" in any letter case counts as missing at each step. With Tracking off the
        // start value is "unknown", which falls straight through to the factory.
        String imei = "unknown";
        if(SdkConfigs.isTrackingOpen()){
            imei = Tracking.getDeviceId();
        }
        if (TextUtils.isEmpty(imei) || "unknown".equalsIgnoreCase(imei)) {
            imei = factory.getPhoneIMEI(mContext);
            Lg.d(TAG + "factory get imei = " + imei);
            if (TextUtils.isEmpty(imei) || "unknown".equalsIgnoreCase(imei)) {
                imei = readOaid();
            }
        }
        Lg.d(TAG + "get imei = " + imei);
        return imei;
    }

    public String getDeviceId() {
        // Returns "" before init, since both mContext and factory are needed. The order here is
        // factory id, then Tracking's id, then the OAID; for example a factory "unknown" with
        // Tracking off yields the OAID, and an empty final value becomes "unknown".
        if (mContext == null || factory == null) return "";
        String deviceId = factory.getDeviceId(mContext);
        Lg.d(TAG + "factory get deviceId = " + deviceId);
        if (TextUtils.isEmpty(deviceId) || "unknown".equalsIgnoreCase(deviceId)) {
            if(SdkConfigs.isTrackingOpen()){
                deviceId = Tracking.getDeviceId();
            }
            if (TextUtils.isEmpty(deviceId) || "unknown".equalsIgnoreCase(deviceId)) {
                deviceId = readOaid();
            }
        }
        Lg.d(TAG + "get deviceId = " + deviceId);
        return !TextUtils.isEmpty(deviceId) ? deviceId : "unknown";
    }

    public String getAndroidId() {
        // Same fallback chain and "unknown" ending as getDeviceId, starting from the factory's
        // Android ID.
        if (mContext == null || factory == null) return "";
        String androidId = factory.getAndroidId(mContext);
        Lg.d(TAG + "factory get androidId = " + androidId);
        if (TextUtils.isEmpty(androidId) || "unknown".equalsIgnoreCase(androidId)) {
            if(SdkConfigs.isTrackingOpen()){
                androidId = Tracking.getDeviceId();
            }
            if (TextUtils.isEmpty(androidId) || "unknown".equalsIgnoreCase(androidId)) {
                androidId = readOaid();
            }
        }
        Lg.d(TAG + "get androidId = " + androidId);
        return !TextUtils.isEmpty(androidId) ? androidId : "unknown";
    }

    public String getAdresseMAC() {
        // Before init it returns the fixed 02:00:00:00:00:00 value instead of asking the factory.
        if (mContext == null || factory == null) return "02:00:00:00:00:00";
        return factory.getAdresseMAC(mContext);
    }

    public String getTimeZone() {
        //东八区
        return "+8";
    }

    public String getStringFromXml(int resId) {
        // Returns "Unknown" before init rather than touching a null context.
        return mContext == null ? "Unknown" : mContext.getString(resId);
    }

    public void onResume() {
        //统计激活数据上报
        logActionAppStart();

        if (SdkConfigs.isTouTiaoOpen()) {
            // This return also skips the token check below, so with Toutiao enabled and no context
            // the token is not refreshed.
            if (mContext == null) return;
            // 头条
            AppLog.onResume(mContext);
        }

        // Passing false lets refreshToken show the not-logged-in toast. Example: init at time t
        // and a resume at t + 3 h gives exactly TOKEN_REFRESH elapsed, so a refresh starts.
        if (System.currentTimeMillis() - updateTokenTime >= TOKEN_REFRESH) {
            refreshToken(false);
        }
    }

    public void onPause() {
        if (SdkConfigs.isTouTiaoOpen()) {
            // 头条
            if (mContext != null)
                AppLog.onPause(mContext);
        }
    }

    public void onStop() {
    }

    /**
     * Teardown order: close Tracking, cancel any in-flight order check under the
     * "user_check_order" tag that onRxBus uses, drop the bus and heartbeat subscriptions, remove
     * the floating view, then call AppManager.exitApp. init must run again to re-register the bus.
     */
    public void onDestroy() {
        if(SdkConfigs.isTrackingOpen()){
            exitTrackingSdk();
        }
        if (okHttp != null) {
            okHttp.cancel("user_check_order");
        }
        unsubscribeAll();
        exitFloatingView();
        exitApp();
    }

    /**
     * 将Activity添加到栈中去
     * @param activity
     */
    public void addActivity(Activity activity) {
        AppManager.getInstance().addActivity(activity);
    }

    /**
     * 结束出栈的activity
     * @param activity
     */
    public void finishActivity(Activity activity) {
        AppManager.getInstance().finishActivity(activity);
    }

    /**
     * 退出App
     */
    public void exitApp() {
        AppManager.getInstance().exitApp();
    }

    /**
     * 上报角色等级
     * @param role_level
     * @param serverId
     * @param serverName
     */
    public void changePlayerLevel(String role_level, String serverId, String serverName, ChangePlayerLevelCallback roleLevelCallback) {
        if (role_level == null) {
            Lg.d(TAG + "fun#changePlayerLevel role_level is null");
        }
    }

    /**
     * 上报角色名称
     * @param role_name
     * @param serverId
     * @param serverName
     */
    public void changeRoleName(String role_name, String serverId, String serverName, ChangePlayerRoleNameCallback roleNamecallback) {
        if (role_name == null) {
            Lg.d(TAG + "fun#changeRoleName role_name is null");
        }
    }

    /**
     * Both stores must agree: UserCenter's login account must be non-empty, then isLogined needs
     * the context-backed account and token non-empty and expires above 0. A saved token with
     * expires 0, for example, counts as logged out.
     */
    public boolean isLogin() {
        String account = UserCenter.getInstance().getLoginAccount();
        if(TextUtils.isEmpty(account)) return false;
        return isLogined();
    }

    private boolean isLogined() {
        String account = UserCenter.getInstance().getAccount(mContext);
        String token = UserCenter.getInstance().getToken(mContext);
        int expires = UserCenter.getInstance().getExpires(mContext);
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || expires <= 0){
            return false;
        }
        return true;
    }

    /**
     * 注销
     */
    public void logout() {
        // The server-side logout and the Toutiao and GDT steps need getToken to still return a
        // value after UserCenter.clear; without one only the toast is shown.
        UserCenter.getInstance().clear();
        if (!isLogin()) {
            if (userLogoutPresenter == null) {
                userLogoutPresenter = new UserLogoutPresenter(this);
            }
            if (!TextUtils.isEmpty(getToken())) {
                userLogoutPresenter.logoutInfo();
                // 头条
                if(SdkConfigs.isTouTiaoOpen()){
                    AppLog.setUserUniqueID(null);
                }
                if(SdkConfigs.isGdtOpen()){
                    logAction("event_exit");
                }
            }
            ToastUtil.show(mContext, "已注销");
        } else {
            Lg.d(TAG + "用户已经注销...");
            ToastUtil.show(mContext, "用户未登录");
        }
    }

    /**
     * 注销
     */
    public void logout(LogoutCallback callback) {
        // Unlike logout(), this also stops the heartbeat and reports to the LogoutCallback instead
        // of showing a toast.
        setLogoutCallback(callback);
        UserCenter.getInstance().clear();
        stopLiveBeatInterval();
        if (!isLogin()) {
            if (userLogoutPresenter == null) {
                userLogoutPresenter = new UserLogoutPresenter(this);
            }
            if (!TextUtils.isEmpty(getToken())) {
                userLogoutPresenter.logoutInfo();
                // 头条
                if (SdkConfigs.isTouTiaoOpen()) {
                    AppLog.setUserUniqueID(null);
                }
                if (SdkConfigs.isGdtOpen()) {
                    logAction("event_exit");
                }
            }
            // LogoutCallback.Result.OK is reported on this branch; LogoutCallback.Result.FAIL on the other.
            onLogoutCallback(LogoutCallback.Result.OK);
        } else {
            Lg.d(TAG + "用户已经注销...");
            onLogoutCallback(LogoutCallback.Result.FAIL);
        }
    }

    /**
     * No-op when no callback has been set.
     */
    private void onLogoutCallback(String result) {
        if (logoutCallback != null) {
            logoutCallback.onFinish(result);
        }
    }

    public void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    public LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void signOut() {
        Lg.d(TAG + "facebook解绑-->准备正式解绑本地的facebook登录信息");
    }

    public void signOutGp() {

    }

    public String getToken() {
        return mContext == null ? "" : UserCenter.getInstance().getToken(mContext);
    }

    /**
     * 更新Token的接口
     * @param isAppStartEvent 是否是第一次启动游戏
     */
    public void refreshToken(boolean isAppStartEvent) {
        // The presenter is created even when the user is not logged in, so later calls reuse it.
        // isAppStartEvent true silences the not-logged-in toast; onResume passes false.
        if (refreshTokenPresenter == null) {
            refreshTokenPresenter = new RefreshTokenPresenter(this);
        }

        if (isLogin()) {
            refreshTokenPresenter.getRefreshToken();
        } else if(!isAppStartEvent) {
            ToastUtil.show(mContext, "用户未登录");
        }
    }

    //游戏登录接口
    public void userLogin(UserInfoCallback userInfo_Callback) {
        // userLogin and toUserLogin behave the same: each replaces the stored callback and opens
        // the login dialog even when already logged in, and nothing happens before init.
        Lg.d(TAG + "userLogin...");
        if (mContext != null) {
            this.userInfoCallback = userInfo_Callback;
            //登录
            showLoginDialog();
        }
    }

    //游戏登录接口
    public void toUserLogin(UserInfoCallback userInfo_Callback) {
        Lg.d(TAG + "toUserLogin...");
        if (mContext != null) {
            this.userInfoCallback = userInfo_Callback;
            //登录
            showLoginDialog();
        }
    }

    //游戏登录接口
    public void startAppAndCheckLogin(UserInfoCallback userInfo_Callback) {
        // Opens the login dialog only when isLogin fails; otherwise it restores the logged-in
        // state without a network call, adding the floating view and replying at once with a
        // LoginResult built from stored values.
        Lg.d(TAG + "startAppAndCheckLogin...");
        if (mContext != null) {
            this.userInfoCallback = userInfo_Callback;
            if (!isLogin()) {
                //登录
                showLoginDialog();
            } else {
                if (!welcomeToastShown) {
                    welcomeToastShown = true;
                    Toasts.getInstance(mContext).show("欢迎 " + UserCenter.getInstance().getAccount(mContext) + " 回来", 5 * 1000);
                }
                showFloatingView();
                setLoginResultCallBack();
            }
        }
    }


    /**
     * 已经登录过的 返回对象
     */
    private void setLoginResultCallBack() {
        // Fills the shared LoginResult from UserCenter and sets code "200", since it is only
        // reached for a user already treated as logged in; it is skipped without a context or
        // callback.
        if (mContext == null) return;
        if (userInfoCallback == null) return;
        LoginResult loginResult = UserCenter.getInstance().getLoginResult();
        loginResult.setCode("200");
        loginResult.setUserid(UserCenter.getInstance().getUserId(mContext));
        loginResult.setAccount(UserCenter.getInstance().getAccount(mContext));
        loginResult.setToken(UserCenter.getInstance().getToken(mContext));
        loginResult.setExpires(UserCenter.getInstance().getExpiresString(mContext));
        userInfoCallback.onFinish(loginResult);
    }

    public UserInfoCallback getUserInfoCallback() {
        return userInfoCallback;
    }

    private void onExitCallback(String result) {
        if (exitCallback != null) {
            exitCallback.callback(result);
        }
    }

    public void setExitCallback(ExitCallback callback) {
        exitCallback = callback;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public void dismissBindPhoneDialog() {
        // Casts mContext to Activity and skips the dismissal while that Activity is finishing,
        // leaving the reference in place; dismissAllowingStateLoss lets the dialog go even after
        // the Activity has saved its state.
        if (bindPhoneDialog != null && mContext != null && !((Activity) mContext).isFinishing()) {
            bindPhoneDialog.dismissAllowingStateLoss();
            bindPhoneDialog = null;
        }
    }
    public void setPlatformBindPhoneDialog(PlatformBindPhoneDialog bindPhoneDialog) {
        this.bindPhoneDialog = bindPhoneDialog;
    }

    public void dismissCheckIdCardDialog() {
        // Same rules as dismissBindPhoneDialog, applied to the ID-card dialog.
        if (checkIdCardDialog != null && mContext != null && !((Activity) mContext).isFinishing()) {
            checkIdCardDialog.dismissAllowingStateLoss();
            checkIdCardDialog = null;
        }
    }
    public void setCheckIdCardDialog(PlatformCheckIdCardDialog checkIdCardDialog){
        this.checkIdCardDialog = checkIdCardDialog;
    }

    public void exitDialog(boolean cancelable, ExitCallback exitCallback) {
        exitDialog(mContext, cancelable, exitCallback);
    }

    /**
     * The confirm button reports ExitCallback.Result.OK and the cancel button reports
     * ExitCallback.Result.CANCEL. A cancelable dialog is dismissed by outside touches and the back
     * key; the forced-exit flows pass false, which makes the prompt impossible to dismiss.
     */
    public void exitDialog(Context context, boolean cancelable, ExitCallback exitCallback) {
        // The dialog is built on mContext whatever context is passed; before init only a log line
        // is written and the callback is not stored.
        if (mContext == null) {
            Lg.d(TAG + "fun#exitDialog context is null");
        } else {
            setExitCallback(exitCallback);
            // The first call builds the dialog through DialogUtil. Later calls reuse it, so the
            // listeners are bound again below to pick up this call's callback and cancelable.
            if (exitGameDialog == null) {
                exitGameDialog = DialogUtil.showCustomMessage(mContext, cancelable,
                        DialogUtil.getString(mContext, "mch_main_tips_user_submit_tips"),
                        DialogUtil.getString(mContext, "mch_main_exit_user_submit_tips"),
                        DialogUtil.getString(mContext, "mch_main_register_user_confirm_tips"),
                        DialogUtil.getString(mContext, "mch_main_cancel_user_submit_tips"),
                        exitCallback, "sdk_dialog_mch_alert_exit_main_light");
            } else {
                exitGameDialog.findViewById(DialogUtil.getIdByName(this.mContext, "id", "ok")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGameDialog.dismiss();
                        if (exitCallback != null) {
                            exitCallback.callback(ExitCallback.Result.OK);
                        }
                    }
                });
                exitGameDialog.setCanceledOnTouchOutside(cancelable);
                // Returning true consumes every key, not only back, so a non-cancelable prompt
                // ignores all key input; false leaves normal key handling.
                exitGameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if (!cancelable)
                            return true;
                        return false;
                    }
                });
                exitGameDialog.findViewById(DialogUtil.getIdByName(this.mContext, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGameDialog.dismiss();
                        if (exitCallback != null) {
                            exitCallback.callback(ExitCallback.Result.CANCEL);
                        }
                    }
                });
                exitGameDialog.show();
            }
        }
    }

    public void exitDialog(ExitCallback exitCallback) {
        exitDialog(mContext, exitCallback);
    }

    public void exitDialog(Context context, ExitCallback exitCallback) {
        // Defaults to a cancelable prompt.
        exitDialog(context, true, exitCallback);
    }

    private void showLoginDialog() {
        // The saved account pre-fills the dialog; the password only when isAutoSavePwd equals "1"
        // ignoring case, otherwise it stays empty.
        String account = UserCenter.getInstance().getAccount(mContext);
        String pwd = "";
        if (UserCenter.getInstance().isAutoSavePwd(mContext).equalsIgnoreCase("1")) {
            pwd = UserCenter.getInstance().getUserPwd(mContext);
        }

         // mContext must be an Activity here, because its FragmentManager hosts the dialog.
         new PlatformLoginDialog.Builder().setAccount(account).setPassword(pwd).show(((Activity) mContext).getFragmentManager());

        thirdLoginType();

    }

    private void thirdLoginType() {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingView() {
        // Built once; repeated calls while it exists do nothing.
        if (floatingView == null && mContext != null) {
            floatingView = new FloatingView(mContext);
            floatingView.showFloat();
            floatingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false on ACTION_DOWN keeps the gesture going so a click can still
                    // fire. On ACTION_UP after more than 2000 ms the view is removed and true
                    // consumes the event, so no click follows; a 1500 ms press falls through to
                    // onClick.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        then = System.currentTimeMillis();
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        //判断是否按了两秒
                        if (System.currentTimeMillis() - then > 2 * 1000) {
                            exitFloatingView();
                            return true;
                        }
                    }
                    return false;
                }
            });
            floatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens PersonalInfoActivity only for: user type "1" without an ID check and
                    // at most 60 minutes played (60 opens, 61 does not), user type "1" with an ID
                    // check and a bound phone other than "0", or any other type after the ID
                    // check. Otherwise the tap does nothing.
                    if (!isLogin()) {
                        ToastUtil.show(mContext, "用户未登录");
                        return;
                    }
                    if (UserCenter.getInstance().getUserType().equals("1")) {
                        if (!UserCenter.getInstance().isCheckIdCard()) {
                            int time = UserCenter.getInstance().getPlayTime();
                            if (time <= 60) {
                                Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                                mContext.startActivity(intent);
                            }
                        } else {
                            if (!TextUtils.isEmpty(UserCenter.getInstance().getBindPhone()) && !"0".equals(UserCenter.getInstance().getBindPhone())) {
                                Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    } else {
                        if (UserCenter.getInstance().isCheckIdCard()) {
                            Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private void exitFloatingView() {
        if (floatingView != null) {
            floatingView.dismissFloatView();
            floatingView = null;
        }
    }

    public void pay(OrderInfo productinfo, PayCallback callback) {
        pay(mContext, productinfo, callback);
    }

    public void pay(Context context, OrderInfo productinfo, PayCallback callback) {
        // Checks run in order: context, login, user type "1" (blocked with the upgrade prompt), ID
        // check (opens a forced ID-card dialog), then age limits; only a request passing all of
        // them stores the order and callback and opens PaySelectActivity.
        if (mContext == null) {
            Lg.d(TAG + "fun#pay context is null");
        } else {
            if (!isLogin()) {
                ToastUtil.show(mContext, "用户未登录");
            } else {
                Lg.d(TAG + "pay...");
                if (UserCenter.getInstance().getUserType().equals("1")) {
                    showVisitorTimeEndDialog(false, "根据国家相关规定，游客账号付费功能将受限，如需付费请前往绑定手机升级成为正式账号。", "前往升级", "取消充值");
                } else {
                    if (!UserCenter.getInstance().isCheckIdCard()) {
                        dismissCheckIdCardDialog();
                        dismissBindPhoneDialog();
                        // Any open ID-card or bind-phone dialog is removed first so the new forced
                        // ID-card dialog is not stacked on it.
                        checkIdCardDialog = new PlatformCheckIdCardDialog.Builder().setAccount("").setPassword("").setForceClosed(true).show(((Activity) mContext).getFragmentManager());
                    } else {
                        int age = UserCenter.getInstance().getAge();
                        // Amounts are in hundredths of a yuan, matching the messages: 5000 is 50
                        // yuan. Example: age 12 with amount 6000 is refused, age 17 with 8000
                        // passes, under 8 is refused at any amount, and a negative age or 18 and
                        // over skips these limits.
                        if (age >= 0 && age < 18) {
                            if (age < 8) {
                                showChildMustExitGameDialog(false, "根据国家相关规定，未满8岁的玩家不能进行游戏充值消费。", "知道了", "取消");
                                return;
                            } else if (age < 16) {
                                if (productinfo.getAmount() > 5000) {
                                    showChildMustExitGameDialog(false, "根据国家相关规定，8~16岁玩家单笔最多充值50元，每月累积最多充值200元。", "知道了", "取消");
                                    return;
                                }
                            } else {
                                if (productinfo.getAmount() > 10000) {
                                    showChildMustExitGameDialog(false, "根据国家相关规定，16~18岁玩家单笔最多充值100元，每月累积最多充值400元。", "知道了", "取消");
                                    return;
                                }
                            }
                        }
                        if(SdkConfigs.isGdtOpen()){
                            logAction("event_into_pay");
                        }
                        // The whole order object is replaced, so showOrderResult later reports
                        // this product's fields; payCallback is kept for getPayCallback.
                        order = productinfo;
                        payCallback = callback;
                        Intent intent = new Intent(mContext, PaySelectActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    }

    private void registerBus() {
        //构造成员变量 compositeSubscription
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        // Events are delivered on the main thread, and an exception thrown inside onRxBus is
        // caught and logged so the subscription stays alive.
        Subscription subscription = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                               @Override
                               public void call(BusEvent event) {
                                   try {
                                       onRxBus(event);
                                   } catch (Exception e) {
                                       Lg.e(TAG + " registerBus Exception ", e);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Lg.e(TAG + " registerBus Throwable ", throwable);
                                // An error terminates this subscription, so registerBus subscribes
                                // again and adds the new one to the composite; the terminated one
                                // stays in it until unsubscribeAll.
                                registerBus();
                            }
                        }
                );
        subscribe(subscription);
    }

    private void subscribe(Subscription subscription) {
        // Drops the subscription when unsubscribeAll has already cleared the composite; a
        // heartbeat started then is still tracked by subscriptionLBI.
        if (subscription != null) {
            if (compositeSubscription != null) {
                compositeSubscription.add(subscription);
            }
        }
    }

    private void unsubscribeAll() {
        if (compositeSubscription != null) {
            // Unsubscribes the bus listener and any heartbeat together; nulling the field lets the
            // next init register the bus again.
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    /**
     * 事件的处理
     *
     * @param event
     */
    private void onRxBus(BusEvent event) {
        if (event != null) {
            // 6: 查询订单
            if (event.getId() == 6) {
                if (checkorderPresenter == null) {
                    checkorderPresenter = new CheckorderPresenter(this);
                }
                // The check runs 2 seconds after the event, on the main thread; this timer is not
                // added to the composite, so unsubscribeAll does not cancel it.
                Observable
                        .timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        // type and no are read from the event's extras only when
                                        // the timer fires; an empty order number skips the
                                        // request, and "user_check_order" is the tag onDestroy
                                        // cancels.
                                        String payType = event.getExtra().getString("type");
                                        String no = event.getExtra().getString("no");
                                        Lg.i(TAG + "CheckOrder order_no:" + no);
                                        if (!TextUtils.isEmpty(no)) {
                                            checkorderPresenter.requestCheckOrder("user_check_order", no, payType);
                                        }
                                    }
                                }
                        );
            }
        }
    }

    /**
     * 心跳请求接口
     */
    private void startLiveBeatInterval(long initSecond, long secondInterval) {
        // 先停止原来的心跳；
        stopLiveBeatInterval();
        // Callers pass 60 and getPlayTimeInterval, so with an interval of 300 the ticks come at 60
        // s, 360 s, 660 s and so on; each tick runs requestUserBeatInterval on the main thread.
        subscriptionLBI = Observable
                .interval(initSecond, secondInterval, TimeUnit.SECONDS)//initSecond秒后执行，每secondInterval秒执行一次
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        Lg.i(TAG + "LiveBeatInterval aLong:" + aLong);
                        requestUserBeatInterval();
                    }
                });
        // Added to the composite as well, so unsubscribeAll also stops the heartbeat.
        subscribe(subscriptionLBI);
    }

    private void stopLiveBeatInterval() {
        if (subscriptionLBI != null) {
            subscriptionLBI.unsubscribe();
            subscriptionLBI = null;
        }
    }

    @Override
    public void showOrderResult(String result, String order_no, String payType) {
        // Only result "1" counts as paid; anything else, including null or empty, is reported as a
        // failed purchase. payType "100" is labelled alipay and "101" wechat, and other types
        // report nothing. Toutiao gets the amount under integer division by 100 (648 becomes 6)
        // while GDT gets the raw 648.
        if (!TextUtils.isEmpty(result) && result.equals("1")) {
            if(payType.equals("100")) {
                if (SdkConfigs.isTouTiaoOpen()) {
                    // getMCApi() returns this same instance, so these reads see the order stored
                    // by pay or setOrder.
                    GameReportHelper.onEventPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no,
                            1,
                            "alipay",
                            "¥",
                            true,
                            MCHApiFactory.getMCApi().getOrder().getAmount()/100);
                }
                if (SdkConfigs.isGdtOpen()) {
                    logActionPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no, 1, "alipay", "¥", MCHApiFactory.getMCApi().getOrder().getAmount(), true);
                }
            } else if(payType.equals("101")){
                if (SdkConfigs.isTouTiaoOpen()) {
                    GameReportHelper.onEventPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no,
                            1,
                            "wechat",
                            "¥",
                            true,
                            MCHApiFactory.getMCApi().getOrder().getAmount() / 100);
                }
                if (SdkConfigs.isGdtOpen()) {
                    logActionPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no, 1, "wechat", "¥", MCHApiFactory.getMCApi().getOrder().getAmount(), true);
                }
            }
        } else {
            if(payType.equals("100")) {
                if (SdkConfigs.isTouTiaoOpen()) {
                    GameReportHelper.onEventPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no,
                            1,
                            "alipay",
                            "¥",
                            false,
                            MCHApiFactory.getMCApi().getOrder().getAmount()/100);
                }
                if (SdkConfigs.isGdtOpen()) {
                    logActionPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no, 1, "alipay", "¥", MCHApiFactory.getMCApi().getOrder().getAmount(), false);
                }
            } else if(payType.equals("101")){
                if (SdkConfigs.isTouTiaoOpen()) {
                    GameReportHelper.onEventPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no,
                            1,
                            "wechat",
                            "¥",
                            false,
                            MCHApiFactory.getMCApi().getOrder().getAmount()/100);
                }
                if (SdkConfigs.isGdtOpen()) {
                    logActionPurchase(MCHApiFactory.getMCApi().getOrder().getProductDesc(),
                            MCHApiFactory.getMCApi().getOrder().getProductName(),
                            order_no, 1, "wechat", "¥", MCHApiFactory.getMCApi().getOrder().getAmount(), false);
                }
            }
        }
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    /**
     * Asks the presenter for the user's info; showUserInfo is the view method that handles its
     * result with the floating view and the checks.
     */
    public void requestUserInfo() {
        if (userInfoPresenter == null) {
            userInfoPresenter = new UserInfoPresenter(this);
        }
        Lg.d(TAG + "requestUserInfo...");
        userInfoPresenter.requestUserInfo();
    }

    private void requestUserBeatInterval() {
        // Ticks while logged out send nothing, but the timer keeps running until stopped.
        if (userInfoPresenter == null) {
            userInfoPresenter = new UserInfoPresenter(this);
        }
        if (isLogin()) {
            Lg.d(TAG + "requestUserBeatInterval...");
            userInfoPresenter.requestUserBeatInterval();
        }
    }

    @Override
    public void showUserBeatInterval(String response) {
        // Each heartbeat result re-runs the play-time rules, which may close SDK screens, stop the
        // timer and force the exit path.
        afterBeatIntervalCheckField();
    }

    /**
     * Runs after a login result: floating view first, then the checks, which may show a prompt and
     * start the heartbeat, and last the LoginResult to the game's callback.
     */
    @Override
    public void showUserInfo(LoginResult response) {
        //添加浮标
        showFloatingView();
        //检查实名与游客信息
        afterLoginSuccCheckField();
        //登录成功回调
        setLoginResultCallBack();
    }

    private void dismissSomeAllActivity() {
        // Looks only at the current top activity and passes its class to finishActivity when it is
        // one of four SDK screens, tested in the order listed; only that one class is passed.
        if (AppManager.getInstance().currentActivity() instanceof PersonalInfoActivity) {
            AppManager.getInstance().finishActivity(PersonalInfoActivity.class);
        } else if (AppManager.getInstance().currentActivity() instanceof PaySelectActivity) {
            AppManager.getInstance().finishActivity(PaySelectActivity.class);
        } else if (AppManager.getInstance().currentActivity() instanceof MCHWebView) {
            AppManager.getInstance().finishActivity(MCHWebView.class);
        } else if (AppManager.getInstance().currentActivity() instanceof MCPayWebView) {
            AppManager.getInstance().finishActivity(MCPayWebView.class);
        }
    }

    /**
     * 登录成功后检查实名信息
     */
    public void afterLoginSuccCheckField() {
        // Stops any earlier heartbeat first, so each path below starts at most one new timer.
        stopLiveBeatInterval();
        // Path for user types other than "1": without an ID check the forced check-or-exit prompt
        // appears; with one, minors get the time rules and anyone without a bound phone gets the
        // optional bind tip.
        if (!UserCenter.getInstance().getUserType().equals("1")) {
            if (!UserCenter.getInstance().isCheckIdCard()) {
                showExitOrCheckIdDialog(true, "根据国家相关规定，完成实名认证才能正常继续游戏，否则将强制退出游戏，是否前往实名认证？", "前往认证","退出游戏");
            } else {
                // Any age below 18 enters here, negative values included, while pay and the
                // heartbeat check limit only ages 0 to 17.
                if(UserCenter.getInstance().getAge() < 18){
                    if (!AppUtil.isBelongTime("08:00", "22:00")) {
                        showChildMustExitGameDialog(true, "根据国家相关规定，未成年玩家在22:00到次日8:00之间不能游玩游戏，请于次日8:00后游玩游戏。", "知道了", "取消");
                        return;
                    }
                    int time = UserCenter.getInstance().getPlayTime();
                    // Worked numbers: 90 minutes or more forces the exit prompt; 86 to 89 shows
                    // the almost-used-up text; 40 shows that 40 minutes are used. The last two
                    // show a dismissible dialog and start the heartbeat.
                    if (time >= 90) {
                        showChildMustExitGameDialog(true, "亲爱的玩家，由于您今日游戏时间已经用尽，将会强制退出游戏。请于次日8:00后再登录游戏。", "知道了", "取消");
                        return;
                    }
                    String msg = "根据国家相关规定，未成年玩家每日不得超过1.5小时游戏，您已使用" + time + "分钟，游玩时间到达后将会强制退出游戏。";
                    if (time > 85) {
                        msg = "根据国家相关规定，未成年玩家每日不得超过1.5小时游戏，您的游戏时间即将用尽，游玩时间到达后将会强制退出游戏。";
                    }
                    showChildMustExitGameDialog(false, msg, "知道了", "取消");
                    //启动游戏时间的定时器
                    startLiveBeatInterval(60,UserCenter.getInstance().getPlayTimeInterval());
                }
                // Reached by adults and by minors still within their time; showPhoneTipDialog does
                // not close other dialogs, so for a minor the bind tip is shown without closing
                // the time notice.
                if (TextUtils.isEmpty(UserCenter.getInstance().getBindPhone()) || "0".equals(UserCenter.getInstance().getBindPhone())) {
                    showPhoneTipDialog(false, "为了保障您的账号安全，建议您到个人中心绑定手机号，绑定后可使用手机号+密码登录及找回个人密码。", "绑定手机", "关闭");
                }
            }
        } else {
            // Path for user type "1": without an ID check, 60 minutes or more forces the
            // upgrade-or-exit prompt and starts no heartbeat, while 56 to 59 and lower show a
            // dismissible upgrade prompt and start it. With an ID check, no bound phone forces the
            // upgrade prompt, otherwise only the heartbeat starts.
            if (!UserCenter.getInstance().isCheckIdCard()) {
                int time = UserCenter.getInstance().getPlayTime();
                if (time >= 60) {
                    showVisitorTimeEndDialog(true, "根据国家相关规定，该游客账号游戏时间已用尽，如需继续游玩请前往绑定手机升级成为正式账号。", "前往升级", "退出游戏");
                    return;
                } else if (time > 55) {
                    showVisitorTimeEndDialog(false, "根据国家相关规定，游客账号游玩不得超过1小时游戏，您的游戏时间即将用尽，如需继续游玩请升级成为正式账号。", "前往升级", "暂不升级");
                } else {
                    showVisitorTimeEndDialog(false, "根据国家相关规定，游客账号游玩不得超过1小时游戏，且付费功能将受限，您已使用" + time + "分钟，如需继续游玩请升级成为正式账号。", "前往升级", "暂不升级");
                }
                //启动游戏时间的定时器
                startLiveBeatInterval(60,UserCenter.getInstance().getPlayTimeInterval());
            } else {
                if (TextUtils.isEmpty(UserCenter.getInstance().getBindPhone()) || "0".equals(UserCenter.getInstance().getBindPhone())) {
                    showVisitorTimeEndDialog(true, "根据国家相关规定，游客账号游戏时长及付费将受限，如需继续游玩请前往绑定手机升级成为正式账号。", "前往升级", "退出游戏");
                } else {
                    startLiveBeatInterval(60,UserCenter.getInstance().getPlayTimeInterval());
                }
            }
        }
    }

    public void afterBeatIntervalCheckField() {
        // Uses strict limits: user type "1" is stopped only above 60 minutes (61 stops, 60 does
        // not) and a minor only above 90, one minute past the login-time thresholds of 60 and 90.
        if (UserCenter.getInstance().getUserType().equals("1")) {
            if (!UserCenter.getInstance().isCheckIdCard()) {
                int time = UserCenter.getInstance().getPlayTime();
                if (time > 60) {
                    //关闭所有弹出页面
                    dismissSomeAllActivity();
                    stopLiveBeatInterval();
                    showVisitorTimeEndDialog(true, "根据国家相关规定，该游客账号游戏时间已用尽，如需继续游玩请前往绑定手机升级成为正式账号。", "前往升级", "退出游戏");
                    return;
                }
            } else {
                // ID-checked type "1" user with a bound phone: the heartbeat keeps running, and
                // each tick closes SDK screens and re-shows the dismissible upgrade prompt.
                // Without a bound phone the heartbeat stops and the prompt is forced.
                if (!TextUtils.isEmpty(UserCenter.getInstance().getBindPhone()) && !"0".equals(UserCenter.getInstance().getBindPhone())) {
                    //关闭所有弹出页面
                    dismissSomeAllActivity();
                    showVisitorTimeEndDialog(false, "根据国家相关规定，游客账号游玩不得超过1小时游戏，且付费功能将受限，如需继续游玩请升级成为正式账号。", "前往升级", "暂不升级");
                } else {
                    //关闭所有弹出页面
                    dismissSomeAllActivity();
                    stopLiveBeatInterval();
                    showVisitorTimeEndDialog(true, "根据国家相关规定，游客账号游戏时长及付费将受限，如需继续游玩请前往绑定手机升级成为正式账号。", "前往升级", "退出游戏");
                }
            }
        } else if (UserCenter.getInstance().isCheckIdCard()) {
            // Other user types with an ID check: only ages 0 to 17 are limited, first by the 08:00
            // to 22:00 window and then by the 90-minute cap; both stop the heartbeat and force the
            // exit prompt.
            int age = UserCenter.getInstance().getAge();
            if (age >= 0 && age < 18) {
                if (!AppUtil.isBelongTime("08:00", "22:00")) {
                    //关闭所有弹出页面
                    dismissSomeAllActivity();
                    stopLiveBeatInterval();
                    showChildMustExitGameDialog(true, "根据国家相关规定，未成年玩家在22:00到次日8:00之间不能游玩游戏，请于次日8:00后游玩游戏。", "知道了", "取消");
                    return;
                }
                if(UserCenter.getInstance().getPlayTime() > 90){
                    //关闭所有弹出页面
                    dismissSomeAllActivity();
                    stopLiveBeatInterval();
                    showChildMustExitGameDialog(true, "亲爱的玩家，由于您今日游戏时间已经用尽，将会强制退出游戏。请于次日8:00后再登录游戏。", "知道了", "取消");
                }
            }
        }
    }

    /**
     * @param isExit             是否退出游戏类型
     * @param msg                提示语
     * @param confirmStr         确定
     * @param cancelStr          取消
     */
    private void showVisitorTimeEndDialog(boolean isExit, String msg, String confirmStr, String cancelStr) {
        // The four other SDK dialogs are closed first so this prompt is not stacked on one of
        // them.
        if (exitGameDialog != null) {
            exitGameDialog.dismiss();
        }
        if (childMustExitGameDialog != null) {
            childMustExitGameDialog.dismiss();
        }
        if (exitOrCheckIdDialog != null) {
            exitOrCheckIdDialog.dismiss();
        }
        if (phoneTipDialog != null) {
            phoneTipDialog.dismiss();
        }
        if (visitorTimeEndDialog == null) {
            // cancelable is passed as !isExit. The callback built here captures the first call's
            // isExit, which is why the reuse branch below replaces the listeners to apply later
            // values.
            visitorTimeEndDialog = DialogUtil.showCustomMessage(mContext, !isExit,
                    DialogUtil.getString(mContext, "mch_main_tips_user_submit_tips"),
                    msg, confirmStr, cancelStr, new ExitCallback() {
                        @Override
                        public void callback(String result) {
                            // OK opens the bind-phone dialog, forced closed when isExit; any other
                            // result leads to the exit prompt only when isExit, otherwise nothing
                            // further happens.
                            if (ExitCallback.Result.OK.equals(result)) {
                                String account = UserCenter.getInstance().getAccount(mContext);
                                dismissCheckIdCardDialog();
                                dismissBindPhoneDialog();
                                bindPhoneDialog = new PlatformBindPhoneDialog.Builder().setAccount(account).setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                            } else {
                                if (isExit) {
                                    // !isExit is false here, so the exit prompt cannot be
                                    // dismissed; it reports to the callback last set with
                                    // setExitCallback.
                                    exitDialog(mContext, !isExit, getExitCallback());
                                }
                            }
                        }
                    }, "sdk_dialog_mch_alert_custom_main_light");
        } else {
            ((TextView) visitorTimeEndDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "dialog_message"))).setText(msg);
            ((TextView) visitorTimeEndDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok"))).setText(confirmStr);
            ((TextView) visitorTimeEndDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel"))).setText(cancelStr);
            visitorTimeEndDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitorTimeEndDialog.dismiss();
                    String account = UserCenter.getInstance().getAccount(mContext);
                    dismissCheckIdCardDialog();
                    dismissBindPhoneDialog();
                    bindPhoneDialog = new PlatformBindPhoneDialog.Builder().setAccount(account).setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                }
            });
            visitorTimeEndDialog.setCanceledOnTouchOutside(!isExit);
            visitorTimeEndDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Returning isExit consumes every key, back included, when the prompt is
                    // forced.
                    return isExit;
                }
            });
            visitorTimeEndDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitorTimeEndDialog.dismiss();
                    if (isExit) {
                        exitDialog(mContext, !isExit, getExitCallback());
                    }
                }
            });
            visitorTimeEndDialog.show();
        }
    }


    public void showExitOrCheckIdDialog(boolean isExit, String msg, String confirmStr, String cancelStr) {
        if (exitGameDialog != null) {
            exitGameDialog.dismiss();
        }
        if (childMustExitGameDialog != null) {
            childMustExitGameDialog.dismiss();
        }
        if (phoneTipDialog != null) {
            phoneTipDialog.dismiss();
        }
        if (visitorTimeEndDialog != null) {
            visitorTimeEndDialog.dismiss();
        }
        // Same build-once pattern as showVisitorTimeEndDialog, but OK leads to the ID-card dialog
        // instead of phone binding.
        if (exitOrCheckIdDialog == null) {
            exitOrCheckIdDialog = DialogUtil.showCustomMessage(mContext, !isExit,
                    DialogUtil.getString(mContext, "mch_main_tips_user_submit_tips"),
                    msg, confirmStr, cancelStr, new ExitCallback() {
                        @Override
                        public void callback(String result) {
                            // OK replaces any open ID-card or bind-phone dialog with a new ID-card
                            // dialog whose forced-closed flag follows isExit; cancel on a forced
                            // prompt goes to the non-cancelable exit prompt.
                            if (ExitCallback.Result.OK.equals(result)) {
                                dismissCheckIdCardDialog();
                                dismissBindPhoneDialog();
                                checkIdCardDialog = new PlatformCheckIdCardDialog.Builder().setAccount("").setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                            } else {
                                if (isExit) {
                                    exitDialog(mContext, !isExit, getExitCallback());
                                }
                            }
                        }
                    }, "sdk_dialog_mch_alert_custom_main_light");
        } else {
            ((TextView) exitOrCheckIdDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "dialog_message"))).setText(msg);
            ((TextView) exitOrCheckIdDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok"))).setText(confirmStr);
            ((TextView) exitOrCheckIdDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel"))).setText(cancelStr);
            // Reuse path: texts and listeners are replaced so they follow this call's isExit and
            // strings, not the first call's.
            exitOrCheckIdDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitOrCheckIdDialog.dismiss();
                    dismissCheckIdCardDialog();
                    dismissBindPhoneDialog();
                    checkIdCardDialog = new PlatformCheckIdCardDialog.Builder().setAccount("").setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                }
            });
            exitOrCheckIdDialog.setCanceledOnTouchOutside(!isExit);
            exitOrCheckIdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return isExit;
                }
            });
            exitOrCheckIdDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitOrCheckIdDialog.dismiss();
                    if (isExit) {
                        exitDialog(mContext, !isExit, getExitCallback());
                    }
                }
            });
            exitOrCheckIdDialog.show();
        }
    }

    /**
     * 未成年玩家限制提示
     *  @param isExit             是否强制退出游戏
     * @param msg                提示语
     * @param confirmStr         确定
     * @param cancelStr          取消
     */
    public void showChildMustExitGameDialog(boolean isExit, String msg, String confirmStr, String cancelStr) {
        if (exitGameDialog != null) {
            exitGameDialog.dismiss();
        }
        if (exitOrCheckIdDialog != null) {
            exitOrCheckIdDialog.dismiss();
        }
        if (phoneTipDialog != null) {
            phoneTipDialog.dismiss();
        }
        if (visitorTimeEndDialog != null) {
            visitorTimeEndDialog.dismiss();
        }
        if (childMustExitGameDialog == null) {
            // Built with no callback when isExit is false, so a dismissible notice attaches no
            // follow-up action; when forced, any result passed to the callback opens the
            // non-cancelable exit prompt.
            childMustExitGameDialog = DialogUtil.showCustomMessage(mContext, !isExit,
                    DialogUtil.getString(mContext, "mch_main_tips_user_submit_tips"),
                    msg, confirmStr, cancelStr,
                    isExit ? new ExitCallback() {
                        @Override
                        public void callback(String result) {
                            if (isExit) {
                                exitDialog(mContext, !isExit, getExitCallback());
                            }
                        }
                    } : null, "sdk_dialog_mch_alert_exit_main_light");
        } else {
            ((TextView) childMustExitGameDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "dialog_message"))).setText(msg);
            ((TextView) childMustExitGameDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok"))).setText(confirmStr);
            ((TextView) childMustExitGameDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel"))).setText(cancelStr);
            // On reuse both buttons act alike: dismiss, then the exit prompt only if isExit.
            childMustExitGameDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childMustExitGameDialog.dismiss();
                    if (isExit) {
                        exitDialog(mContext, !isExit, getExitCallback());
                    }
                }
            });
            childMustExitGameDialog.setCanceledOnTouchOutside(!isExit);
            childMustExitGameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return isExit;
                }
            });
            childMustExitGameDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childMustExitGameDialog.dismiss();
                    if (isExit) {
                        exitDialog(mContext, !isExit, getExitCallback());
                    }
                }
            });
            childMustExitGameDialog.show();
        }
    }

    /**
     * @param isExit 固定false
     * @param msg    提示语
     * @param ok     确定
     * @param cancel 取消
     */
    private void showPhoneTipDialog(boolean isExit, String msg, String ok, String cancel) {
        // Uses the DialogUtil overload without a cancelable flag. Its only caller passes isExit
        // false, so on reuse cancel just closes it.
        if (mContext == null) {
            Lg.d(TAG + "fun#showPhoneTipDialog context is null");
        } else if (phoneTipDialog == null) {
            phoneTipDialog = DialogUtil.showCustomMessage(mContext,
                    DialogUtil.getString(mContext, "mch_main_tips_user_submit_tips"),
                    msg, ok, cancel,
                    new ExitCallback() {
                        @Override
                        public void callback(String result) {
                            // OK closes the ID-card, bind-phone, minor, check-or-exit and guest
                            // prompts before opening a fresh bind-phone dialog.
                            if (ExitCallback.Result.OK.equals(result)) {
                                String account = UserCenter.getInstance().getAccount(mContext);
                                dismissCheckIdCardDialog();
                                dismissBindPhoneDialog();
                                if (childMustExitGameDialog != null) {
                                    childMustExitGameDialog.dismiss();
                                }
                                if (exitOrCheckIdDialog != null) {
                                    exitOrCheckIdDialog.dismiss();
                                }
                                if (visitorTimeEndDialog != null) {
                                    visitorTimeEndDialog.dismiss();
                                }
                                bindPhoneDialog = new PlatformBindPhoneDialog.Builder().setAccount(account).setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                            } else {
                                if (isExit) {
                                    exitDialog(mContext, !isExit, getExitCallback());
                                }
                            }
                        }
                    }, "sdk_dialog_mch_alert_custom_main_light2");
            // The transparent window background is set only when the dialog is first built; reuse
            // keeps the same window.
            phoneTipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            ((TextView) phoneTipDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "dialog_message"))).setText(msg);
            ((TextView) phoneTipDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok"))).setText(ok);
            ((TextView) phoneTipDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel"))).setText(cancel);
            phoneTipDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneTipDialog.dismiss();
                    String account = UserCenter.getInstance().getAccount(mContext);
                    dismissCheckIdCardDialog();
                    dismissBindPhoneDialog();
                    if (childMustExitGameDialog != null) {
                        childMustExitGameDialog.dismiss();
                    }
                    if (exitOrCheckIdDialog != null) {
                        exitOrCheckIdDialog.dismiss();
                    }
                    if (visitorTimeEndDialog != null) {
                        visitorTimeEndDialog.dismiss();
                    }
                    bindPhoneDialog = new PlatformBindPhoneDialog.Builder().setAccount(account).setPassword("").setForceClosed(isExit).show(((Activity) mContext).getFragmentManager());
                }
            });
            phoneTipDialog.setCanceledOnTouchOutside(!isExit);
            phoneTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return isExit;
                }
            });
            phoneTipDialog.findViewById(DialogUtil.getIdByName(mContext, "id", "cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneTipDialog.dismiss();
                    if (isExit) {
                        exitDialog(mContext, !isExit, getExitCallback());
                    }
                }
            });
            phoneTipDialog.show();
        }
    }


    /**
     * View callback that wipes the stored session and writes an empty token, after which isLogined
     * fails on the empty token.
     */
    @Override
    public void clearUserInfo() {
        //清除保留的用户信息
        UserCenter.getInstance().clear();
        UserCenter.getInstance().setToken(mContext, "", "0");

    }

    @Override
    public void refreshSuccess(String token) {
        // Restarts the three-hour window that onResume measures; the token itself is only logged
        // here.
        updateTokenTime = System.currentTimeMillis();
        Lg.d(TAG + "token refreshSuccess...= " + token);
    }

    @Override
    public void offerActiveInfo(String code) {
        // Writes the returned code as is; any value other than "1" leaves maskAppStartUpLog
        // requesting activation again next time.
        Lg.d(TAG + "设备激活成功仅执行1次Active Success...");
        UserCenter.getInstance().setGameActive(mContext, "Game_" + getPackageId() + "_0",code);
    }


    public boolean isNeedRequestPermission() {
        return AppUtil.isNeedRequestPermission();
    }


    /**
     * 是否获取到指定的权限
     *
     * @param context
     * @param permission
     * @return
     */
    public boolean checkSelfPermission(Context context, String permission) {
        return AppUtil.checkSelfPermission(context, permission);
    }

    /**
     * 申请权限
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {
        AppUtil.requestPermission(activity, permissions, requestCode);
    }

    /**
     * 验证游戏登陆结果
     * @param url
     * @param token
     * @param userId
     * @param callback
     */
    public void testLoginVerify(String url,String token,String userId,LoginVerifyCallback callback){
        // Sends a GET to url with token and userId headers on an io thread and delivers the
        // outcome on the main thread. Both outcomes reach callback.onFinish as one string with a
        // success or failure prefix. Needs init to have created okHttp.
        Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        Response response = null;
                        String resp = "";
                        try {
                            Request.Builder builder = new Request.Builder();
                            builder.addHeader("token", token);
                            builder.addHeader("userId", userId);
                            builder.url(url);
                            Request request = builder.build();
                            // execute blocks until the response arrives, which is why the work
                            // runs under subscribeOn(Schedulers.io()).
                            response = okHttp.getClient().newCall(request).execute();
                            // A non-2xx status becomes IOException("HTTP " + code), so it takes
                            // the same onError path as a network failure; a 404, for example,
                            // reaches the callback with "HTTP 404".
                            if (response.isSuccessful()) {
                                resp = response.body().string();
                                Lg.d(TAG + "请求成功resp: " + resp);
                            } else {
                                throw new IOException("HTTP " + response.code());
                            }
                        } catch (Exception e) {
                            Lg.e(TAG + "Exception: ", e);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(e);
                            }
                            // return skips onNext and onCompleted; the finally block still closes
                            // the response.
                            return;
                        } finally {
                            // The body was already read into resp before this close, since a
                            // closed response can no longer be read.
                            if(response != null) {
                                response.close();
                            }
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Lg.d(TAG + "验证CP登录结果失败: "+ e);
                        callback.onFinish("验证CP登录结果失败:"+e);
                    }
                    @Override
                    public void onNext(String resp) {
                        Lg.d(TAG + "验证CP登录结果成功end: "+ resp);
                        callback.onFinish("验证CP登录结果成功end:"+resp);
                    }
                });
    }
}
