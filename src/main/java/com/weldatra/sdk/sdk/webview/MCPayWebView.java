package com.weldatra.sdk.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.base.BaseMVPActivity;
import com.weldatra.sdk.utils.InflaterUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MCPayWebView extends BaseMVPActivity {

    private final static String TAG = "MCPayWebView ";


    private WebView mWebView;
    private int payChannel; //JumpWebUrl为alipay和wxpay的网页支付时，payChannel=1表示微信wap支付，payChannel=2表示支付宝wap支付
    /**
     * Result codes set for the caller; the "code" extra on the returned intent carries the detail.
     */
    public static final int RESULT_CODE_CANCEL = 298;
    public static final int RESULT_CODE_FINISHED = 299;
    private String param = "";


    private String extra_or_url = "";
    private String referer = "";

    private boolean isShowTopView;

    /**
     * Used by the header arrow and gives the same result as onBackPressed.
     */
    private final View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("code", "0");
            MCPayWebView.this.setResult(RESULT_CODE_CANCEL, intent);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(InflaterUtils.getLayout(MCPayWebView.this, "sdk_webview_pay"));
        // "zfbpay" holds optional text that is later passed to the page's submit function; the
        // header bar is shown unless "isshowtop" is false.
        param = getIntent().getStringExtra("zfbpay");
        isShowTopView = getIntent().getBooleanExtra("isshowtop", true);
        Lg.d(TAG + "_MCPayWebView.onCreate param = " + param);
        // The order matters: initView reads payChannel, and initWebView reads extra_or_url and
        // referer, which are all filled in by getDataFromIntent.
        getDataFromIntent();
        initView();
        initWebView();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the cancel code.
        intent.putExtra("code", "0");
        setResult(RESULT_CODE_CANCEL, intent);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
            // Clearing the field makes the delayed submit in initWebView skip a destroyed view.
            mWebView = null;
        }
    }


    /**
     * 接收intent中数据，根据数据确定Referer和支付方式
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        // A missing channel extra means 2. Channel 2 reads the ZFBWapPay extras and 1 reads the
        // WechatWapPay extras; any other value leaves extra_or_url and referer at their initial
        // values.
        payChannel = intent.getIntExtra("WapPayChannel", 2);
        Lg.d(TAG + "MCPayWebView.getDataFromIntent payChannel : "
                + payChannel);

        if (2 == payChannel) {
            extra_or_url = intent.getStringExtra("ZFBWapPayExtra");
            referer = intent.getStringExtra("ZFBWapPayRefresh");
        }
        if (1 == payChannel) {
            extra_or_url = intent.getStringExtra("WechatWapPayExtra");
            referer = intent.getStringExtra("WechatWapPayRefresh");
        }
        Lg.d(TAG + "MCPayWebView.getDataFromIntent extra_or_url : "
                + extra_or_url);
        Lg.d(TAG + "MCPayWebView.getDataFromIntent referer : "
                + referer);
    }

    /**
     * 获取webview的header值
     */
    private Map<String, String> getExtraHeaders() {
        // The map holds only Referer, which is null when the intent lacked the matching extra; the
        // loop below only logs each value.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", referer);

        Iterator<String> iter = extraHeaders.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String val = extraHeaders.get(key);
            Lg.d(TAG + "MCPayWebView.getDataFromIntent getExtraHeaders : "
                    + val);
        }
        return extraHeaders;
    }


    /**
     * 支付对象，供js使用，进行回调finish方法
     */
    public class JavaScriptObject {
        Context mContext;

        public JavaScriptObject(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void noticepayresult(String str) {
            finish();
        }
    }


    /**
     * 重写支付宝wap支付返回
     */
    public class ZFBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            Lg.d(TAG + "MCPayWebView.shouldOverrideUrlLoading --url : "
                    + url);
            String scheme = "mengchuang://";
            if (url.startsWith(scheme)) {
                Lg.d(TAG + "MCPayWebView.shouldOverrideUrlLoading 1--");
                String urlNoProtocol = url.substring(scheme.length(),
                        url.length());
                String[] strings = urlNoProtocol.split("\\?");
                if (strings.length == 2) {
                    Lg.d(TAG + "MCPayWebView.shouldOverrideUrlLoading 2--");
                    String methodName = strings[0];
                    String parameter = strings[1];
                    String methodNameCall = methodName.split("_")[0];
                    String[] params = parameter.split("\\&");
                    Lg.d(TAG
                            + "MCPayWebView.shouldOverrideUrlLoading --methodName : "
                            + methodName + " parameter : " + parameter
                            + " methodNameCall : " + methodNameCall
                            + " params[0] : " + params[0] + " params[1] : "
                            + (params.length > 1 ? params[1] : ""));
                    // Only links with exactly two parameters, whose method name before the first
                    // underscore is showWapPayResult, are acted on; other mengchuang links fall
                    // through to the checks below.
                    if (params.length == 2) {
                        if (methodNameCall.equals("showWapPayResult")) {
                            Lg.d(TAG
                                    + "MCPayWebView.shouldOverrideUrlLoading 3--");
                            showWapPayResult(params[0], params[1]);
                            return true;
                        }
                    }
                }
            }

            try {
                // Upper-casing makes the scheme prefixes match in any letter case.
                String urlTemp = url.toUpperCase();
                if (urlTemp.startsWith("WEIXIN://") ||
                        urlTemp.startsWith("ALIPAY://") ||
                        urlTemp.startsWith("ALIPAYS://") ||
                        urlTemp.startsWith("MAILTO:") ||
                        urlTemp.startsWith("TEL:")) {

                    Lg.d(TAG + "MCPayWebView.shouldOverrideUrlLoading ---app-url : "
                            + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    // If no app can take the intent, startActivity throws, and the catch returns
                    // false so the WebView handles the link itself.
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            String urlTemp = url.toUpperCase();
            // "HTTPS" also starts with "HTTP", so every http or https link is loaded with the
            // Referer header; any other text goes to loadData as HTML.
            if (urlTemp.startsWith("HTTP") || urlTemp.startsWith("HTTPS")) {
                mWebView.loadUrl(url, getExtraHeaders());
            } else {
                mWebView.loadData(url, "text/html;charset=UTF-8", null);
            }
            // Returning true tells the WebView that this method has handled the navigation itself.
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = findViewById(InflaterUtils.getId(
                MCPayWebView.this, "wv_mch_pay"));
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is needed here both for the payment page and for the zfbPay bridge added
        // below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        mWebView.addJavascriptInterface(new JavaScriptObject(
                MCPayWebView.this), "zfbPay");

        mWebView.setWebViewClient(webViewClient);

        // A null target, which is what a missing extra for the chosen channel gives, closes the
        // screen at once.
        if (extra_or_url != null) {
            String urlTemp = extra_or_url.toUpperCase();
            if (urlTemp.startsWith("HTTP") || urlTemp.startsWith("HTTPS")) {
                mWebView.loadUrl(extra_or_url, getExtraHeaders());
            } else {
                mWebView.loadData(extra_or_url, "text/html;charset=UTF-8",
                        null);
            }

        } else {
            finish();
        }
        // After 1000 ms, an http target receives javascript:submit with param wrapped in single
        // quotes and escaped by escapeJsString; a non-http target is instead loaded again as HTML.
        if (!TextUtils.isEmpty(param)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Lg.d("MCPayWebView --------param---------= " + param);
                    // The screen may be gone by now; onDestroy nulls mWebView.
                    if (mWebView != null && extra_or_url != null) {
                        String urlTemp = extra_or_url.toUpperCase();
                        if (urlTemp.startsWith("HTTP")
                                || urlTemp.startsWith("HTTPS")) {
                            mWebView.loadUrl("javascript:submit('" + escapeJsString(param) + "')");
                        } else {
                            mWebView.loadData(extra_or_url,
                                    "text/html;charset=UTF-8", null);
                        }

                    }
                }
            }, 1000);

        } else {
            Lg.d("MCPayWebView --------param---------=== null");
        }

    }

    private void initView() {
        LinearLayout topView = findViewById(InflaterUtils.getId(this, "mch_webview_top"));
        // The header bar's visibility follows the "isshowtop" extra.
        if (isShowTopView) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
        TextView txtTitle = findViewById(InflaterUtils.getId(this, "tv_mch_header_title"));
        // The title follows the channel: 2 and 1 get their own payment titles, and any other value
        // gets "请选择充值方式".
        if (payChannel == 2) {
            txtTitle.setText("支付宝付款");
        } else if (payChannel == 1) {
            txtTitle.setText("微信付款");
        } else {
            txtTitle.setText("请选择充值方式");
        }
        TextView ivBack = findViewById(InflaterUtils.getId(this, "iv_mch_header_back"));
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(backClick);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 支付成功后的提示
    private void showWapPayResult(String result, String feedback) {
        if (result.equals("1")) {
        }
        // Only feedback "back" returns RESULT_CODE_FINISHED, with result as the "code" extra, and
        // closes the page; any other feedback leaves it open.
        if (feedback.equals("back")) {
            Intent intent = new Intent();
            intent.putExtra("code", result);
            setResult(RESULT_CODE_FINISHED, intent);
            finish();
        }
    }


}
