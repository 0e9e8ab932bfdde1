/*
 * Shows one web page chosen by intent extras and closes when its back button is tapped.
 * JumpWebType picks the layout: 1 or a missing extra gives sdk_webview_none, and any other value
 * gives the full layout. JumpWebUrl is loaded, and JumpWebTitle labels the header.
 */
package com.weldatra.sdk.sdk.webview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.base.BaseMVPActivity;
import com.weldatra.sdk.utils.InflaterUtils;

public class MCHWebView extends BaseMVPActivity {

    private final static String TAG = "MCHWebView ";

    private WebView mWebView;

    private int type = 1;

    private String url = "";
    private String title = "";
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because type decides which layout is inflated.
        getDataFromIntent();
            if (type == 1){
                setContentView(InflaterUtils
                        .getLayout(MCHWebView.this, "sdk_webview_none"));
            } else {
                setContentView(InflaterUtils.getLayout(MCHWebView.this, "sdk_webview_none_full"));
            }
        initWebView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the view and destroys it, ignoring anything destroy throws, then clears the
        // field.
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
            mWebView = null;
        }
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        type = intent.getIntExtra("JumpWebType", 1);
        url = intent.getStringExtra("JumpWebUrl");
        title = intent.getStringExtra("JumpWebTitle");
        Lg.d(TAG + "MCHWebView.getDataFromIntent url : "
                + url +", title : " + title);
    }

    private void initWebView() {
        mWebView = findViewById(InflaterUtils.getId(
                MCHWebView.this, "wv_mch_pay"));
        tvTitle = findViewById(InflaterUtils.getId(this, "tv_person_center"));
        
        // JavaScript is not turned on here, so the page runs with the WebView default, which has
        // it off.
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // A null or empty title falls back to "隐私政策".
        tvTitle.setText(TextUtils.isEmpty(title)? "隐私政策" : title);
        TextView btnBackRegister = findViewById(
                InflaterUtils.getId(this, "btn_mc_platform_quickregistertologin"));
        btnBackRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCHWebView.this.finish();
            }
        });
        mWebView.loadUrl(url, null);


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
        // AppLog is told of resume only while SdkConfigs reports it on, matching the check in
        // onPause.
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onResume(this);
        }

    }
}
