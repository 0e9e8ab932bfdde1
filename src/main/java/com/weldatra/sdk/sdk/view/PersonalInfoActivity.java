/*
 * Shows the signed-in user's account screen: the account name, the bound phone and whether an ID
 * check has passed, with rows that lead to other SDK screens. Views and click targets are found by
 * resource name through InflaterUtils, so the same names drive both the wiring in initView and the
 * dispatch in onClick. The password, phone and ID rows show a dialog on the host Activity held by
 * MCHApiFactory and then finish this screen, so the dialog stays up after it closes. onResume
 * refreshes the phone and ID labels each time the screen comes back to the front.
 */
package com.weldatra.sdk.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.base.BaseMVPActivity;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.sdk.sdk.dialog.PlatformChangePwdDialog;
import com.weldatra.sdk.sdk.dialog.PlatformCheckIdCardDialog;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.utils.Environment;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

public class PersonalInfoActivity extends BaseMVPActivity implements View.OnClickListener {

    private final static String TAG = "PersonalInfoActivity ";
    private TextView btnBackRegister;
    private TextView changePWD;
    private TextView bindPhone;
    private TextView unknownPhone;
    private TextView checkIdCard;
    private TextView unknownIdCard;
    private TextView tvAccount;

    private TextView tv_PersonCenter;
    private TextView tvKefu;

    private TextView tvVersion;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(InflaterUtils.getLayout(this, "sdk_activity_person_info"));
        // context must be set before initView, which reads the account with it and uses it to
        // start the help page.
        context = this;
        initView();
    }

    private void initView() {
        tv_PersonCenter = findViewById(InflaterUtils.getId(this, "tv_person_center"));
        tvAccount = findViewById(InflaterUtils.getId(this, "txt_mc_platform_quickregister_account"));
        changePWD = findViewById(InflaterUtils.getId(this, "perin_modify_pwd"));

        bindPhone = findViewById(InflaterUtils.getId(this, "perin_bind_phone"));
        unknownPhone = findViewById(InflaterUtils.getId(this, "perin_phone_unknown"));
        checkIdCard = findViewById(InflaterUtils.getId(this, "perin_check_idcard"));
        unknownIdCard = findViewById(InflaterUtils.getId(this, "perin_idcard_unknown"));
        btnBackRegister = findViewById(
                InflaterUtils.getId(this, "btn_mc_platform_quickregistertologin"));
        tvKefu = findViewById(InflaterUtils.getId(this, "perin_contact_kefu"));
        btnBackRegister.setOnClickListener(this);
        changePWD.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
        unknownPhone.setOnClickListener(this);
        checkIdCard.setOnClickListener(this);
        unknownIdCard.setOnClickListener(this);
        // A null or empty account shows "unknown" rather than a blank label.
        String acc = UserCenter.getInstance().getAccount(context);
        tvAccount.setText(TextUtils.isEmpty(acc) ? "unknown" : acc);
        tvKefu.setText(InflaterUtils.getString(this, "mch_main_user_center_customer_service_tips"));
        tvKefu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // JumpWebType 2 makes MCHWebView inflate its full layout, because it uses the
                // plain layout only for type 1.
                Bundle bundle = new Bundle();
                bundle.putInt("JumpWebType", 2);
                bundle.putString("JumpWebUrl", UrlMgr.getKefuUrl());
                bundle.putString("JumpWebTitle", "常见问题");
                Intent intent = new Intent(context, MCHWebView.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        tv_PersonCenter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.show(PersonalInfoActivity.this, "Version:" + Environment.getSdkVersion() );
                return true;
            }
        });


        TextView btnIntoRegister = findViewById(InflaterUtils.getId(this, "btn_mc_platform_register_account"));

        btnIntoRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this screen first, then logs out through the callback already registered
                // with MCHApiFactory.
                PersonalInfoActivity.this.finish();
                // 退出到登陆界面
                MCHApiFactory.getMCApi().logout(MCHApiFactory.getMCApi().getLogoutCallback());
            }
        });
    }


    /**
     * A phone that is null, empty or the string "0" counts as unbound and shows "未绑定"; any other
     * value is shown as is.
     */
    private void checkBindLabelText() {
        if (TextUtils.isEmpty(UserCenter.getInstance().getBindPhone()) || "0".equals(UserCenter.getInstance().getBindPhone())) {
            unknownPhone.setText("未绑定");
        } else {
            unknownPhone.setText(UserCenter.getInstance().getBindPhone());
        }

        if (UserCenter.getInstance().isCheckIdCard()) {
            unknownIdCard.setText("已认证");
        } else {
            unknownIdCard.setText("未认证");
        }
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name at run time, so they are not constants and cannot be switch
        // labels; an id matching no branch does nothing.
        int id = v.getId();
        if (id == InflaterUtils
                .getId(PersonalInfoActivity.this, "btn_mc_platform_quickregistertologin")) {
            PersonalInfoActivity.this.finish();
        } else if (id == InflaterUtils.getId(this, "perin_modify_pwd")) {
            //修改密码
            if (UserCenter.getInstance().getUserType().equals("1")) {
                // User type "1" only gets a toast asking to bind a phone first, and the screen
                // stays open.
                ToastUtil.show(this, "游客不支持修改密码,请先绑定手机");
            } else {
                String account = UserCenter.getInstance().getAccount(this);
                // The dialog goes on the fragment manager of the context held by MCHApiFactory, so
                // that context must be an Activity or the cast fails.
                new PlatformChangePwdDialog.Builder().setAccount(account).setPassword("")
                        .show(((Activity) (MCHApiFactory.getMCApi().getContext())).getFragmentManager());

                PersonalInfoActivity.this.finish();
            }
        } else if (id == InflaterUtils.getId(this, "perin_bind_phone") || id == InflaterUtils.getId(this, "perin_phone_unknown")) {
            String account = UserCenter.getInstance().getAccount(this);
            // Any open ID-check or bind-phone dialog is dismissed first, so only one of them is up
            // at a time.
            MCHApiFactory.getMCApi().dismissCheckIdCardDialog();
            MCHApiFactory.getMCApi().dismissBindPhoneDialog();
            PlatformBindPhoneDialog bindPhoneDialog = new PlatformBindPhoneDialog.Builder().setAccount(account).setPassword("")

                    .setForceClosed(false)

                    .show(((Activity) (MCHApiFactory.getMCApi().getContext())).getFragmentManager());

            // Registering the dialog lets later dismissBindPhoneDialog calls close it.
            MCHApiFactory.getMCApi().setPlatformBindPhoneDialog(bindPhoneDialog);
            PersonalInfoActivity.this.finish();
        } else if (id == InflaterUtils.getId(this, "perin_check_idcard") || id == InflaterUtils.getId(this, "perin_idcard_unknown")) {
            // An already verified user gets a toast and stays here; otherwise the same dismiss,
            // show, register and finish steps run as for the phone row.
            if (UserCenter.getInstance().isCheckIdCard()) {
                ToastUtil.show(this, "已通过实名认证");
            } else {
                MCHApiFactory.getMCApi().dismissBindPhoneDialog();
                MCHApiFactory.getMCApi().dismissCheckIdCardDialog();
                PlatformCheckIdCardDialog checkIdCardDialog = new PlatformCheckIdCardDialog.Builder().setAccount("").setPassword("")

                        .setForceClosed(false)

                        .show(((Activity) (MCHApiFactory.getMCApi().getContext())).getFragmentManager());
                MCHApiFactory.getMCApi().setCheckIdCardDialog(checkIdCardDialog);
                PersonalInfoActivity.this.finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // AppLog hears about resume and pause only while SdkConfigs reports it on.
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onResume(this);
        }
        // Runs on every resume, so the labels pick up a phone bound or an ID verified while this
        // screen was hidden.
        checkBindLabelText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SdkConfigs.isTouTiaoOpen()) {
            AppLog.onPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
