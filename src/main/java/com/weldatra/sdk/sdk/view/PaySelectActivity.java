/*
 * Shows a payment-method picker for the current order and starts a web (WAP) payment through
 * Alipay or WeChat. Taps on a row or its checkbox set selectType and redraw the choice. The pay
 * button, once the user is logged in, asks a presenter for payment data, and the reply comes back
 * through offerAlipayInfo or offerWechatPayInfo. A usable reply is posted through handler, which
 * captures the order number and opens MCPayWebView; error text goes to a reused dialog or a toast.
 * onActivityResult turns the web page's result into the game's PayCallback, sends the captured
 * order number on the bus and then clears it.
 */
package com.weldatra.sdk.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.weldatra.sdk.bisbus.ILibBisBusContract;
import com.weldatra.sdk.bisbus.entity.BusEvent;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.open.callback.PayCallback;
import com.weldatra.sdk.sdk.base.BaseMVPActivity;
import com.weldatra.sdk.sdk.pay.AlipayContract;
import com.weldatra.sdk.sdk.pay.AlipayPresenter;
import com.weldatra.sdk.sdk.pay.PayTypeEntity;
import com.weldatra.sdk.sdk.pay.WechatPayContract;
import com.weldatra.sdk.sdk.pay.WechatPayPresenter;
import com.weldatra.sdk.sdk.response.AlipayResponse;
import com.weldatra.sdk.sdk.response.WechatPayResponse;
import com.weldatra.sdk.sdk.webview.MCPayWebView;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.DialogUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付弹框
 *
 */
public class PaySelectActivity extends BaseMVPActivity implements View.OnClickListener,
        AlipayContract.View, WechatPayContract.View {

    /**
     * Ends with a space because every log line joins TAG directly to its message text.
     */
    private static final String TAG = "PaySelectActivity ";

    /**
     * Set to this in onCreate and used for toasts, resource lookups and dialogs; it is null before
     * onCreate runs.
     */
    private Context context;

    //支付类型
    private final int PAYTYPE_PTB = 0;
    /**
     * These codes are the values selectType takes, the tags set on each row and checkbox, and the
     * case labels in selectPayType.
     */
    private final int PAYTYPE_WX = 1;
    private final int PAYTYPE_ZFB = 2;
    private final int PAYTYPE_JBY = 3;
    private final int PAYTYPE_HFB = 4;

    /**
     * Message codes for handler: the first carries an AlipayResponse and the second a
     * WechatPayResponse.
     */
    private final int MSG_ALIPAY_INFO = 999;
    private final int MSG_WECHAT_PAY_INFO = 998;

    private LinearLayout llPTB;
    private CheckBox cb_ptb;
    private LinearLayout llZFB;
    private CheckBox cb_zfb;
    private LinearLayout llWX;
    private CheckBox cb_wx;
    private LinearLayout llJBY;
    private CheckBox cb_jby;
    private LinearLayout llHFB;
    private CheckBox cb_hfb;
    private TextView txtUserDiscount;
    private TextView btnPay;
    private TextView btnPtbPay;

    /**
     * Each presenter is created on the first pay attempt of its type and then reused for later
     * attempts.
     */
    private AlipayPresenter alipayPresenter;
    private WechatPayPresenter wechatPayPresenter;
    /**
     * Built on the first error message and reused for later ones; onDestroy dismisses it and sets
     * it to null.
     */
    private Dialog stopNextStepDialog;

    /**
     * Static, so every instance of this screen shares the same availability flags.
     */
    static PayTypeEntity gamePayTypeEntity = new PayTypeEntity();
    static String isHaveZFB = "1";
    static String isHaveWX = "1";
    static String isHaveJBY = "1";
    static String isHaveHFB = "0";
    static String isWapPay = "1";

    static {
        // Runs once at class load, and each flag is true only when its string equals "1". As
        // written, WAP pay, Alipay, WeChat and JBY are on and HFB is off. Changing the strings
        // afterwards does not update the entity.
        gamePayTypeEntity.setHaveZFB("1".equals(isHaveZFB));
        gamePayTypeEntity.setHaveWX("1".equals(isHaveWX));
        gamePayTypeEntity.setHaveJBY("1".equals(isHaveJBY));
        gamePayTypeEntity.setHaveHFB("1".equals(isHaveHFB));
        gamePayTypeEntity.setWapPay("1".equals(isWapPay));
    }

    /**
     * Filled from the payment data only when TouTiao or Gdt reporting is on. It is sent with the
     * result in onActivityResult and then reset to "".
     */
    private String order_no = "";
    /**
     * 选择支付网关TYPE(默认支付宝)
     */
    private int selectType = PAYTYPE_ZFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by resource name at run time, so the names in
        // the layout must match the strings used in this class.
        setContentView(InflaterUtils.getLayout(this, "sdk_activity_pay_select"));
        context = this;

        //初始化View 及 添加点击事件
        initView();
    }

    private void initView() {
        // Each row and its checkbox get the same tag and use this activity as click listener, but
        // onClick decides by view id, not by tag.
        llPTB = findViewById(InflaterUtils.getId(this, "ll_ptb"));
        cb_ptb = findViewById(InflaterUtils.getId(this, "cb_ptb"));
        cb_ptb.setTag(PAYTYPE_PTB);
        llPTB.setTag(PAYTYPE_PTB);
        cb_ptb.setOnClickListener(this);
        llPTB.setOnClickListener(this);

        llZFB = findViewById(InflaterUtils.getId(this, "ll_zfb"));
        cb_zfb = findViewById(InflaterUtils.getId(this, "cb_zfb"));
        cb_zfb.setTag(PAYTYPE_ZFB);
        llZFB.setTag(PAYTYPE_ZFB);
        cb_zfb.setOnClickListener(this);
        llZFB.setOnClickListener(this);

        llWX = findViewById(InflaterUtils.getId(this, "ll_wx"));
        cb_wx = findViewById(InflaterUtils.getId(this, "cb_wx"));
        llWX.setTag(PAYTYPE_WX);
        cb_wx.setTag(PAYTYPE_WX);
        cb_wx.setOnClickListener(this);
        llWX.setOnClickListener(this);

        llJBY = findViewById(InflaterUtils.getId(this, "ll_jby"));
        cb_jby = findViewById(InflaterUtils.getId(this, "cb_jby"));
        llJBY.setTag(PAYTYPE_JBY);
        cb_jby.setTag(PAYTYPE_JBY);
        cb_jby.setOnClickListener(this);
        llJBY.setOnClickListener(this);

        llHFB = findViewById(InflaterUtils.getId(this, "ll_hfb"));
        cb_hfb = findViewById(InflaterUtils.getId(this, "cb_hfb"));
        llHFB.setTag(PAYTYPE_HFB);
        cb_hfb.setTag(PAYTYPE_HFB);
        cb_hfb.setOnClickListener(this);
        llHFB.setOnClickListener(this);

        btnPay = findViewById(InflaterUtils.getId(this, "btn_mc_pay"));
        // The start state is the general pay button shown and the platform-coin button hidden,
        // which is the same state selectPayType sets for every type except PTB.
        btnPay.setVisibility(View.VISIBLE);
        btnPay.setOnClickListener(this);

        btnPtbPay = findViewById(InflaterUtils.getId(this, "btn_mc_ptb_pay"));
        btnPtbPay.setVisibility(View.GONE);
        btnPtbPay.setOnClickListener(this);
        TextView shopnameView = findViewById(InflaterUtils.getId(this, "tv_goodname"));
        TextView priceView = findViewById(InflaterUtils.getId(this, "textView5"));

        // Product name and price are read from the current order in MCHApiFactory, so an order
        // must already be set before this screen opens.
        shopnameView.setText(MCHApiFactory.getMCApi().getOrder().getProductName());
        priceView.setText(MCHApiFactory.getMCApi().getOrder().getGoodsPrice());
        TextView payBack = findViewById(InflaterUtils.getId(this, "iv_mch_pay_back"));
        payBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back tells the game the payment was cancelled before closing, as long as a PayCallback
        // is registered.
        if (id == InflaterUtils.getId(this, "iv_mch_pay_back")) {
            if (MCHApiFactory.getMCApi().getPayCallback() != null) {
                MCHApiFactory.getMCApi().getPayCallback().callback(PayCallback.Result.CANCEL);
            }
            finish();
        } else if (id  == InflaterUtils.getId(this, "ll_zfb")
                || id   == InflaterUtils.getId(this, "cb_zfb")) {
            // Only the Alipay, WeChat and JBY rows change the selection here. PTB and HFB rows
            // have listeners but no branch in this method, so tapping them does nothing.
            selectType = PAYTYPE_ZFB;
            selectPayType(selectType);
        } else if (id   == InflaterUtils.getId(this, "ll_wx")
                || id   == InflaterUtils.getId(this, "cb_wx")) {
            selectType = PAYTYPE_WX;
            selectPayType(selectType);
        } else if (id   == InflaterUtils.getId(this, "ll_jby")
                || id   == InflaterUtils.getId(this, "cb_jby")) {
            selectType = PAYTYPE_JBY;
            selectPayType(selectType);
        } else if (id   == InflaterUtils.getId(this, "btn_mc_pay")) {
            // 已经登录的状态，才可进行支付
            if (MCHApiFactory.getMCApi().isLogin()) {
                // Payment starts only for a logged-in user; otherwise the user sees a toast and
                // nothing is requested.
                Lg.d(TAG + "start pay");
                paySelect();
            } else {
                ToastUtil.show(context, "用户未登录");
            }
        }
    }

    /**
     * 调用平台支付
     */
    private void paySelect() {
        // event_1 goes to each enabled tracker on every press of pay, before the type is checked,
        // so it fires even for JBY or a missing client.
        Lg.d(TAG + "selectType = " + selectType);
        //分游戏，第一次请求支付的时候
        if (SdkConfigs.isTrackingOpen())
            Tracking.setEvent("event_1");
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onEventV3("event_1");
        }
        if (SdkConfigs.isGdtOpen()) {
            MCHApiFactory.getMCApi().logAction("event_1");
        }
        if (PAYTYPE_ZFB == selectType) {
            // isWapPay is true from the static block, so the web route is taken and the
            // installed-client flags are not read. The native branches only log.
            if (gamePayTypeEntity.isWapPay()) {
                zfbWapPayProcess();
            } else {
                if (gamePayTypeEntity.isHaveZFB()) {
                    zfbPayProcess();
                } else {
                    ToastUtil.show(context, "未安装支付宝客户端");
                }
            }
        } else if (PAYTYPE_WX == selectType) {
            if (gamePayTypeEntity.isWapPay()) {
                wechatWapPayProcess();
            } else {
                if (gamePayTypeEntity.isHaveWX()) {
                    wftPayProcess();
                } else {
                    ToastUtil.show(context, "未安装微信客户端");
                }
            }
        } else if (PAYTYPE_JBY == selectType) {
            // JBY shows a toast and starts no payment.
            ToastUtil.show(context, "聚宝云");
        }
    }

    //WAP网页支付处理
    private void zfbWapPayProcess() {
        Lg.d(TAG + "zfbWapPayProcess selectType = " + selectType);
        // showLoadingDialog comes before subscribe and is dismissed in offerAlipayInfo, whichever
        // way the reply turns out.
        if (null == alipayPresenter) {
            alipayPresenter = new AlipayPresenter(this);
        }
        //网络请求数据
        showLoadingDialog();
        //获取参数到服务器
        subscribe(alipayPresenter.getAlipayInfo(MCHApiFactory.getMCApi().getOrder().getExtendInfo(),
                MCHApiFactory.getMCApi().getOrder().getGoodsPrice()));
        // Order creation is reported as soon as the request is sent, before any reply arrives.
        Lg.d(TAG + "zfbWapPayProcess Wap ZFB create order...");
        if (SdkConfigs.isTouTiaoOpen()) {
            // The amount is divided by 100 before reporting, so an amount of 600 is reported as 6.
            GameReportHelper.onEventCheckOut("alipay_create_order",
                    MCHApiFactory.getMCApi().getOrder().getProductName(),
                    MCHApiFactory.getMCApi().getOrder().getProductId(), 1, true,
                    "¥", "¥", true, MCHApiFactory.getMCApi().getOrder().getAmount() / 100);
        }
        // Sends the channel name "alipay" with fixed item and currency labels; the wechat path
        // sends "wechat" instead.
        if (SdkConfigs.isGdtOpen()) {
            // 支付宝：alipay、微信：wechat
            MCHApiFactory.getMCApi().logActionOrder("alipay",
                    MCHApiFactory.getMCApi().getOrder().getProductName(),
                    MCHApiFactory.getMCApi().getOrder().getProductId(), 1,
                    true, "钻石", "CNY", true);
        }
    }

    //SDK原生集成支付宝
    private void zfbPayProcess() {
        // The native Alipay path only logs and starts no payment.
        Lg.d(TAG + "支付宝zfbPayProcess selectType = " + selectType);
    }

    //WAP网页支付处理
    private void wechatWapPayProcess() {
        //检测是否安装微信
        if (!AppUtil.isWeixinAvilible(this)) {
            // WeChat must be installed even for the web route. The check comes before the
            // presenter and loading dialog, so no request is sent without it.
            ToastUtil.show(context, "您还没有安装微信,请先安装微信");
        } else {
            Lg.d(TAG + "wechatWapPayProcess selectType = " + selectType);
            if (null == wechatPayPresenter) {
                // The presenter is made once and reused; the loading dialog is closed in
                // offerWechatPayInfo.
                wechatPayPresenter = new WechatPayPresenter(this);
            }
            //网络请求数据
            showLoadingDialog();
            //获取参数到服务器
            subscribe(wechatPayPresenter.getWechatPayInfo(MCHApiFactory.getMCApi().getOrder().getExtendInfo(), MCHApiFactory.getMCApi().getOrder().getGoodsPrice()));
            Lg.d(TAG + "wechatWapPayProcess Wap Wechat create order...");
            if (SdkConfigs.isTouTiaoOpen()) {
                GameReportHelper.onEventCheckOut("wechat_create_order",
                        MCHApiFactory.getMCApi().getOrder().getProductName(),
                        MCHApiFactory.getMCApi().getOrder().getProductId(), 1, true,
                        "¥", "¥", true, MCHApiFactory.getMCApi().getOrder().getAmount() / 100);
            }
            if (SdkConfigs.isGdtOpen()) {
                // 支付宝：alipay、微信：wechat
                MCHApiFactory.getMCApi().logActionOrder("wechat",
                        MCHApiFactory.getMCApi().getOrder().getProductName(),
                        MCHApiFactory.getMCApi().getOrder().getProductId(), 1,
                        true, "钻石", "CNY", true);
            }
        }
    }

    //SDK原生集成微信
    private void wftPayProcess() {
        // The native WeChat path only logs and starts no payment.
        Lg.d(TAG + "微富通wftPayProcess selectType = " + selectType);
    }

    private void jbyPayProcess() {
        // Only logs; onClick and paySelect do not call it, because JBY just shows a toast.
        Lg.d(TAG + "聚宝云jbyPayProcess selectType = " + selectType);
    }

    /**
     * 设置点击显示
     * @param selectPayType 选中的支付类型
     */
    private void selectPayType(int selectPayType) {
        Lg.i(TAG+ "selectPayType: " + selectPayType);
        // Both drawables are looked up by name on each call. getIdentifier returns 0 if a name is
        // missing, and a background of 0 shows nothing.
        int dselect = context.getResources().getIdentifier("sdk_choosepays_select", "drawable", context.getPackageName());
        int dunselect = context.getResources().getIdentifier("sdk_choosepays_unselect", "drawable", context.getPackageName());
        // All five checkboxes are reset first so that only one stays highlighted. For example,
        // choosing WX after ZFB clears cb_zfb and marks cb_wx.
        cb_ptb.setBackgroundResource(dunselect);
        cb_zfb.setBackgroundResource(dunselect);
        cb_wx.setBackgroundResource(dunselect);
        cb_jby.setBackgroundResource(dunselect);
        cb_hfb.setBackgroundResource(dunselect);
        // Buttons go back to the default state here, and only the PTB case swaps them.
        btnPay.setVisibility(View.VISIBLE);
        btnPtbPay.setVisibility(View.GONE);
        switch (selectPayType) {
            case PAYTYPE_PTB:
                cb_ptb.setBackgroundResource(dselect);
                //平台币支付，隐藏继续支付
                btnPay.setVisibility(View.GONE);
                btnPtbPay.setVisibility(View.VISIBLE);
                break;
            case PAYTYPE_ZFB:
                cb_zfb.setBackgroundResource(dselect);
                break;
            case PAYTYPE_WX:
                cb_wx.setBackgroundResource(dselect);
                break;
            case PAYTYPE_JBY:
                cb_jby.setBackgroundResource(dselect);
                break;
            case PAYTYPE_HFB:
                cb_hfb.setBackgroundResource(dselect);
                break;
        }
    }

    //WebView显示WAP微信
    private void handleWechatWapPayInfo(String extra, String refresh) {
        //分游戏，返回支付的时候，记录订单号
        if (SdkConfigs.isTouTiaoOpen() || SdkConfigs.isGdtOpen()) {
            // Takes everything after the last "&out_trade_no=" to the end of the string. For
            // example, "a=1&out_trade_no=W123" puts pos at "&", skips 13 characters plus the "=",
            // and gives "W123". Any later parameters would be included too.
            if (!TextUtils.isEmpty(extra) && extra.contains("&out_trade_no")) {
                //取值规则：字段为“&out_trade_no=”后面的值
                try {
                    int pos = extra.lastIndexOf("&out_trade_no");
                    order_no = extra.substring(pos + "&out_trade_no".length() + 1);
                } catch (Exception exception) {
                    // On failure order_no keeps whatever value it had, which is "" unless a value
                    // was captured earlier.
                    exception.printStackTrace();
                }
            }
        }

        Bundle bundle = new Bundle();
        // Channel 1 tells MCPayWebView to use the WeChat extras. Request code 101 comes back in
        // onActivityResult and is sent as the bus "type".
        bundle.putInt("WapPayChannel", 1);
        bundle.putString("WechatWapPayExtra", extra);
        bundle.putString("WechatWapPayRefresh", refresh);
        Intent intent = new Intent(context, MCPayWebView.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);

        // event_3 is reported right after the WeChat page is launched, not when payment finishes.
        if (SdkConfigs.isTrackingOpen())
            Tracking.setEvent("event_3");
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onEventV3("event_3");
        }
        if (SdkConfigs.isGdtOpen()) {
            MCHApiFactory.getMCApi().logAction("event_3");
        }
    }

    //WebView显示WAP支付宝
    private void handleZFBWapPayInfo(String extra, String refresh) {
        //分游戏，返回支付的时候，记录订单号
        if (SdkConfigs.isTouTiaoOpen() || SdkConfigs.isGdtOpen()) {
            // Capture needs both "biz_content" and "out_trade_no" in the text; otherwise order_no
            // stays as it was.
            if (!TextUtils.isEmpty(extra)
                    && extra.contains("biz_content") && extra.contains("out_trade_no")) {
                //取值规则：字段为“"out_trade_no":"”后面到下一个引号为止的值
                try {
                    int pos = extra.indexOf("out_trade_no");
                    // Skipping 15 characters from the start of out_trade_no passes over the key,
                    // its closing quote, the colon and the opening quote. For example,
                    // "out_trade_no":"A1" gives pos+15 at "A", and cutting at the next quote
                    // leaves "A1".
                    order_no = extra.substring(pos + 14 + 1);
                    order_no = order_no.substring(0, order_no.indexOf("\""));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        Bundle bundle = new Bundle();
        // Channel 2 makes MCPayWebView use the ZFB extras, and request code 100 marks an Alipay
        // result in onActivityResult.
        bundle.putInt("WapPayChannel", 2);
        bundle.putString("ZFBWapPayExtra", extra);
        bundle.putString("ZFBWapPayRefresh", refresh);
        Intent intent = new Intent(context, MCPayWebView.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);

        // event_2 is the Alipay counterpart of event_3 and is reported when the page opens.
        if (SdkConfigs.isTrackingOpen())
            Tracking.setEvent("event_2");
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onEventV3("event_2");
        }
        if (SdkConfigs.isGdtOpen()) {
            MCHApiFactory.getMCApi().logAction("event_2");
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the activity. Posting replies here
     * makes the web view start on that thread, and onDestroy drops any message still pending.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_INFO: {
                    // The cast holds because only offerAlipayInfo sends MSG_ALIPAY_INFO, and it
                    // always attaches an AlipayResponse.
                    AlipayResponse resp = (AlipayResponse) msg.obj;
                    handleZFBWapPayInfo(resp.extra, resp.refresh);
                    break;
                }
                case MSG_WECHAT_PAY_INFO: {
                    WechatPayResponse resp = (WechatPayResponse) msg.obj;
                    handleWechatWapPayInfo(resp.extra, resp.refresh);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void offerAlipayInfo(AlipayResponse response) {
        Lg.i(TAG + "offferAlipayInfo : " + response);
        // The loading dialog is closed first, whatever the outcome.
        dismissLoadingDialog();
        // Text starting with "<" (a page body) or "http" (a URL) is treated as web payment data.
        // Other non-empty text is parsed as JSON with a message, and null or empty text gets a
        // toast.
        if (response != null && null != response.extra && (response.extra.startsWith("<") || response.extra.startsWith("http"))) {
            Message message = Message.obtain();
            message.what = MSG_ALIPAY_INFO;
            message.obj = response;
            handler.sendMessage(message);
        } else if (response != null && null != response.extra && response.extra.length() > 0) {
            try {
                // A non-empty "message" is shown in the dialog; an empty one shows nothing at all.
                JSONObject jsonObject = new JSONObject(response.extra);
                // getString throws when "message" is absent; the user then gets the error toast.
                String responseMsg = jsonObject.getString("message");
                if (!TextUtils.isEmpty(responseMsg)) {
                    showStopNextStepDialog(context, false, responseMsg, "知道了", "取消");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Covers text that is not valid JSON as well as a missing "message".
                ToastUtil.show(context, "支付错误，请稍后重试");
            }
        } else {
            ToastUtil.show(context, "支付错误，请稍后重试");
        }

    }

    @Override
    public void offerWechatPayInfo(WechatPayResponse response) {
        Lg.i(TAG + "offerWechatPayInfo : " + response);
        // Follows the same three outcomes as offerAlipayInfo, but posts MSG_WECHAT_PAY_INFO.
        dismissLoadingDialog();
        if (response != null && null != response.extra && (response.extra.startsWith("<") || response.extra.startsWith("http"))) {
            Message message = Message.obtain();
            message.what = MSG_WECHAT_PAY_INFO;
            message.obj = response;
            handler.sendMessage(message);
        } else if (response != null && null != response.extra && response.extra.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(response.extra);
                String responseMsg = jsonObject.getString("message");
                if (!TextUtils.isEmpty(responseMsg)) {
                    showStopNextStepDialog(context, false, responseMsg, "知道了", "取消");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(context, "支付错误，请稍后重试");
            }
        } else {
            ToastUtil.show(context, "支付错误，请稍后重试");
        }
    }

    /**
     * 提示弹窗
     *
     * @param context 上下文
     * @param exitDia 是否为退出SDK的弹窗
     * @param msg 提示内容
     * @param ok 确定按钮文字
     * @param cancel 取消按钮文字
     */
    private void showStopNextStepDialog(final Context context, final boolean exitDia, String msg, String ok, String cancel) {
        // The first call creates the dialog through DialogUtil and returns. Later calls reuse it:
        // they update the message, rebind the buttons and key handling for exitDia, and show it.
        // The ok and cancel parameters are not passed on; the labels are fixed.
        if (stopNextStepDialog == null) {
            stopNextStepDialog = DialogUtil.showCustomMessage(context,
                    exitDia ? false : true,
                    DialogUtil.getString(context, "mch_main_tips_user_submit_tips"), msg,
                    "知道了", "取消", null, "sdk_dialog_mch_alert_exit_main_light");
        } else {
            ((TextView) stopNextStepDialog.findViewById(DialogUtil.getIdByName(context, "id", "dialog_message")))
                    .setText(msg);
            //确定按钮退出游戏或关闭Dialog
            stopNextStepDialog.findViewById(DialogUtil.getIdByName(context, "id", "ok"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When exitDia is true, closing also opens the SDK exit dialog with
                            // !exitDia, that is false.
                            stopNextStepDialog.dismiss();
                            if (exitDia) { // 退出SDK
                                MCHApiFactory.getMCApi().exitDialog(context, !exitDia,
                                        MCHApiFactory.getMCApi().getExitCallback());
                            }
                        }
                    });
            // 退出SDK时，触摸dialog外不可消失dialog
            stopNextStepDialog.setCanceledOnTouchOutside(exitDia ? false : true);
            // 退出SDK，不允许按键back取消dialog
            stopNextStepDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Returning true consumes every key, including Back, so an exit dialog cannot
                    // be dismissed that way. Both calls in this class pass false, so keys keep
                    // their default handling.
                    if (exitDia) {
                        return true;
                    }
                    return false;
                }
            });
            //取消按钮关闭Dialog
            stopNextStepDialog.findViewById(DialogUtil.getIdByName(context, "id", "cancel"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopNextStepDialog.dismiss();
                            if (exitDia) { // 退出SDK
                                MCHApiFactory.getMCApi().exitDialog(context, !exitDia,
                                        MCHApiFactory.getMCApi().getExitCallback());
                            }
                        }
                    });
            // Only the reuse path calls show here; the first call relies on
            // DialogUtil.showCustomMessage to display the dialog.
            stopNextStepDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppLog onResume and onPause are paired under the same flag, so both run or neither does.
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing queued messages stops a late payment reply from opening the web view after the
        // screen is gone. Dismissing the dialog releases its window.
        order_no = "";
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (null != stopNextStepDialog) {
            stopNextStepDialog.dismiss();
            stopNextStepDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lg.i(TAG + "onActivityResult requestCode :" + requestCode + ", resultCode :" + resultCode
                + ", data :" + data);
        // With no result Intent, the game gets no PayCallback at all. A "code" of "1" reports OK
        // and any other value reports FAIL.
        if (null != data) {
            if (data.getStringExtra("code").equals("1")) {
                if (MCHApiFactory.getMCApi().getPayCallback() != null) {
                    MCHApiFactory.getMCApi().getPayCallback().callback(PayCallback.Result.OK);
                }
            } else {
                if (MCHApiFactory.getMCApi().getPayCallback() != null) {
                    MCHApiFactory.getMCApi().getPayCallback().callback(PayCallback.Result.FAIL);
                }
            }
        }
        //分游戏，返回支付的时候，回传订单号
        if (SdkConfigs.isTouTiaoOpen() || SdkConfigs.isGdtOpen()) {
            // Event 6 carries the request code as text ("100" for Alipay, "101" for WeChat) and
            // order_no, which is "" if nothing was captured.
            Bundle bundle = new Bundle();
            bundle.putString("type", String.valueOf(requestCode));
            bundle.putString("no", order_no);//返回订单号返回
            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(6, bundle));
        }
        // Reset so the next order does not report this order's number.
        order_no = "";
        // Only RESULT_CODE_FINISHED closes this screen. With RESULT_CODE_CANCEL, or any other
        // code, the user stays here and can pick a pay type again.
        if (resultCode == MCPayWebView.RESULT_CODE_FINISHED) {
            //点击支付完成返回的，直接finish当前Activity
            finish();
        } else if (MCPayWebView.RESULT_CODE_CANCEL == resultCode) {
            //支付页返回的
            Lg.i(TAG + "支付Wap返回 click back...");
        }
    }

}
