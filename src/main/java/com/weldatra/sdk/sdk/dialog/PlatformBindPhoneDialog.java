/*
 * Runs the bind-phone form as a DialogFragment. The Builder packs the account, password and a
 * close flag into the arguments and adds the fragment through a transaction; onCreateView reads
 * them, looks up every view by resource name, and wires three buttons plus the back key. The
 * get-code button checks the phone, starts the countdown Timer and asks GetCodePresenter for a
 * code, while the bind button checks all fields, shows the progress overlay and calls
 * BindPhonePresenter. Presenters answer through showBindPhoneResult, handCodeResult and ShowMsg,
 * and Timer drives onTiming and onTimeUp. The timerRunning flag set by those timer callbacks
 * decides whether the back link and back key may close anything.
 */
package com.weldatra.sdk.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.login.BindPhoneContract;
import com.weldatra.sdk.sdk.login.BindPhonePresenter;
import com.weldatra.sdk.sdk.login.GetCodeContract;
import com.weldatra.sdk.sdk.login.GetCodePresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.Timer;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号中心->绑定手机
 */
@SuppressLint("NewApi")
public class PlatformBindPhoneDialog extends DialogFragment implements BindPhoneContract.View,
    GetCodeContract.View, Timer.OnTimeCallBack {

    /**
     * Form fields and the get-code button are assigned in onCreateView; the click handlers and
     * callbacks read them, so they stay null until the view exists.
     */
    private EditText txtPassword;
    private EditText txtPhone;
    private EditText txtCode;
    private TextView tvCode;
    /**
     * Overlay that bindPhone shows and ShowMsg hides 1.5 seconds after a result.
     */
    private RelativeLayout rl_progressBar;

    /**
     * Both presenters are created on first use by bindPhone and getCode and get this fragment as
     * their view.
     */
    private BindPhonePresenter bindPhonePresenter;
    private GetCodePresenter getCodePresenter;

    /**
     * Built in onCreateView with tvCode and 60; it reports each tick to onTiming and the end to
     * onTimeUp.
     */
    private Timer timer;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Argument keys that Builder writes and onCreateView reads.
     */
    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";
    protected static final String KEY_ALLOW_CLOSED = "mc_allow_closed";

    private String mParam1;
    private String mParam2;

    /**
     * Activity used as the Context for every resource lookup and toast; onAttach assigns it and
     * runs before onCreate and onCreateView, so both can rely on it.
     */
    private Activity con;

    private TextView btnRegister;

    /**
     * Read from KEY_ALLOW_CLOSED; when true, the back link and back key open the SDK exit dialog
     * instead of dismissing this one.
     */
    private boolean allow_closed = false;
    /**
     * True while onTiming reports a time of 50 or more; while it is set, the back link only shows
     * a wait toast and the back key is swallowed with no action.
     */
    private boolean timerRunning = false;

    private static final String TAG = "PlatformBindPhoneDialog ";

    public PlatformBindPhoneDialog() {
    }

    /**
     * onAttach replaces the activity passed here with the one the fragment is attached to.
     */
    @SuppressLint("ValidFragment")
    public PlatformBindPhoneDialog(Activity con) {
        this.con = con;

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlatformBindPhoneDialog.
     */
    static PlatformBindPhoneDialog newInstance(String param1, String param2) {
        // Puts both strings under ARG_PARAM1 and ARG_PARAM2; Builder.create then replaces this
        // whole bundle with its own through setArguments.
        PlatformBindPhoneDialog fragment = new PlatformBindPhoneDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        con = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and ids are found by name through InflaterUtils, so renaming a resource
        // breaks the lookup at runtime, not at compile time.
        View containerView = inflater.inflate(InflaterUtils.getLayout(con,
            "sdk_dialog_platform_bind_account"), container, false);

        final TextView tvAccount = containerView.findViewById(InflaterUtils.getId(con,
            "txt_mc_platform_quickregister_account"));
        txtPassword = containerView.findViewById(InflaterUtils.getId(con,
            "txt_mc_platform_quickregister_password"));
        txtPhone = containerView.findViewById(InflaterUtils.getId(con,
            "txt_mc_regph_phone"));
        txtCode = containerView.findViewById(InflaterUtils.getId(con,
            "txt_mc_regph_code"));
        tvCode = containerView.findViewById(InflaterUtils.getId(con,
            "btn_mc_regph_getcode"));

        // Without arguments, the account label shows "unknown" and allow_closed stays false.
        Bundle bundle = getArguments();
        String account = "";
        if(bundle != null){
            account = bundle.getString(KEY_ACCOUNT, "");
            bundle.getString(KEY_PASSWORD, "");
            allow_closed = bundle.getBoolean(KEY_ALLOW_CLOSED, false);
        }
        if(!TextUtils.isEmpty(account)){
            tvAccount.setText(account);
        }else{
            tvAccount.setText("unknown");
        }

        View tvLine = containerView.findViewById(InflaterUtils.getId(con,
                "personal_bind_phone_line_v"));
        // The password row and its divider are visible only when UserCenter reports user type "1";
        // the checks below use the same test to decide whether an empty password is allowed.
        LinearLayout llPassword = containerView.findViewById(InflaterUtils.getId(con,
                "personal_bind_phone_ll_pwd"));
        //不是游客账号时不显示密码和分割线
        if(UserCenter.getInstance().getUserType().equals("1")){
            llPassword.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
        }else{
            llPassword.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }

        timer = new Timer(con, tvCode, 60);
        timer.setTimeUpCallBack(this);
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查重复提交
                if(!AppUtil.isDoubleClick(3000)) {
                    // The phone is checked first; only a matching number goes on to the password
                    // check, the timer start and the request.
                    String phone = txtPhone.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        // Accepts an optional +86 or 86 prefix, then 11 digits that start with 1
                        // and a second digit from 3 to 9: "+8613812345678" and "13812345678"
                        // match, while "12812345678" fails on its second digit.
                        String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
                        Pattern pattern = Pattern.compile(reg);
                        Matcher matcher_phone = pattern.matcher(phone);
                        boolean b_phone = matcher_phone.matches();
                        if (!b_phone) {
                            ToastUtil.show(con, "请输入正确的手机号码");
                        } else {
                            String password = txtPassword.getText().toString().trim();
                            // An empty password passes only when the user type is not "1"; for
                            // type "1" an empty password falls through to the pattern and fails
                            // it.
                            if(TextUtils.isEmpty(password) && !UserCenter.getInstance().getUserType().equals("1")) {

                            }else {
                                // Allows 6 to 20 letters, digits or underscores: "abc_123" passes,
                                // while "abc12" (5 characters) and "abc-123" fail.
                                String reg2 = "^[a-zA-Z0-9_]{6,20}$";
                                Pattern pattern2 = Pattern.compile(reg2);
                                Matcher matcher_pwd = pattern2.matcher(password);
                                boolean b_pwd = matcher_pwd.matches();
                                if(!b_pwd){
                                    ToastUtil.show(con, "请输入6-16位数字/字母密码");
                                    return;
                                }
                            }

                            // The countdown starts before the request is sent and disables tvCode
                            // through onTiming; handCodeResult ends it early once the code request
                            // completes.
                            if (timer != null) {
                                timer.startTimer();
                            }
                            getCode(phone);
                        }
                    } else {
                        ToastUtil.show(con, "手机号不能为空");
                    }
                }
            }
        });


        TextView btnBackRegister = containerView.findViewById(InflaterUtils.getId(con,
            "btn_mc_platform_quickregistertologin"));
        btnBackRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same closing rule as the back key below: nothing closes while
                // timerRunning is set.
                if(!timerRunning) {
                    // Dismisses only when closing is not flagged and the activity is alive with
                    // the dialog showing; every other case, including allow_closed being true,
                    // falls through to the SDK exit dialog.
                    if(!allow_closed && con != null && !con.isFinishing() &&
                            getDialog() != null && getDialog().isShowing()) {
                        PlatformBindPhoneDialog.this.dismissAllowingStateLoss();

                    }else {
                        if(con != null){
                            MCHApiFactory.getMCApi().exitDialog(con, false,
                                    MCHApiFactory.getMCApi().getExitCallback());
                        }
                    }
                }else{
                    ToastUtil.show(con, "请稍等片刻~");
                }
            }
        });

        btnRegister = containerView.findViewById(InflaterUtils.getId(con,
            "btn_mc_platform_quickregister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查重复提交
                if(!AppUtil.isDoubleClick(3000)) {
                    //获取账号
                    String account = tvAccount.getText().toString().trim();
                    //获取手机号
                    String phone = txtPhone.getText().toString().trim();
                    //获取验证码
                    String code = txtCode.getText().toString().trim();
                    //从输入框中获取密码
                    String password = txtPassword.getText().toString().trim();
                    // checkInputFields shows its own toast for the first field that fails, so a
                    // false result needs no further message here.
                    if(checkInputFields(account, phone, code, password)) {
                        // Users whose type is not "1" have the password row hidden and may leave
                        // it empty; in that case the password stored by UserCenter is sent
                        // instead.
                        if (TextUtils.isEmpty(password)) {
                            password = UserCenter.getInstance().getUserPwd(con);
                        }
                        bindPhone(account, phone, code, password);
                    }
                }
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(!timerRunning) {
                        if(!allow_closed && con != null && !con.isFinishing() &&
                                getDialog() != null && getDialog().isShowing()) {
                            PlatformBindPhoneDialog.this.dismissAllowingStateLoss();

                        }else {
                            if(con != null){
                                MCHApiFactory.getMCApi().exitDialog(con, false,
                                        MCHApiFactory.getMCApi().getExitCallback());
                            }
                        }
                    }
                    // Returning true for every back-key event consumes it, so the dialog's default
                    // cancel never runs and closing goes only through the rule above.
                    return true;
                } else {
                    return false;
                }
            }

        });

        rl_progressBar = containerView.findViewById(InflaterUtils.getId(con,
            "rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        // Setting even a null listener marks the overlay clickable, so while it is visible it
        // takes taps instead of letting them reach the form beneath.
        rl_progressBar.setOnClickListener(null);

        return containerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style id is resolved by name, which needs the con that onAttach has already set.
        setStyle(DialogFragment.STYLE_NO_FRAME, InflaterUtils.getStyleId(con,
            "myTransparent"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the closing lock and stops the countdown along with the fragment.
        timerRunning = false;
        if(timer != null) {
            timer.stopTimer();
        }
    }

    @Override
    public void showBindPhoneResult(String response, String name, String phone, String pwd) {
        // The third argument records whether a password was supplied, so it is false when pwd is
        // empty.
        UserCenter.getInstance().saveUserInfo(con, name, pwd, !TextUtils.isEmpty(pwd));
        // Masks the 4th to 7th characters, so "13812345678" becomes "138****5678"; phone must have
        // at least 7 characters or substring throws.
        UserCenter.getInstance().setBindPhone(phone.substring(0, 3) + "****" + phone.substring(7));
        // The user type becomes "5" after a successful bind, so a later opening of this dialog
        // hides the password row.
        UserCenter.getInstance().setUserType("5");
        if(con != null && !con.isFinishing() && getDialog() != null
                && getDialog().isShowing()) {
            PlatformBindPhoneDialog.this.dismissAllowingStateLoss();
        }
        // Runs even when the dialog could not be dismissed because the activity is finishing or
        // the dialog is already hidden.
        MCHApiFactory.getMCApi().afterLoginSuccCheckField();
    }

    @Override
    public void ShowMsg(int result, String msg) {
        if(rl_progressBar != null) {
            // The overlay is hidden after a 1500 ms delay for every result, including codes that
            // show no toast.
            rl_progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_progressBar.setVisibility(View.GONE);
                }
            }, 1500);
        }

        // Codes 21, 32, 152 and 153 show fixed text, the other listed codes show the message
        // passed in, and any other code shows nothing.
        switch(result) {
            case 8:
                ToastUtil.show(con, msg);
                break;
            case 9:
                ToastUtil.show(con, msg);
                break;
            case 21:
                ToastUtil.show(con, "绑定手机失败");
                break;
            case 22:
                ToastUtil.show(con, msg);
                break;
            case 32:
                ToastUtil.show(con, "获取验证码失败");
                break;
            case 33:
                ToastUtil.show(con, msg);
                break;
            case 35:
                ToastUtil.show(con, msg);
                break;
            case 36:
                ToastUtil.show(con, msg);
                break;
            case 37:
                ToastUtil.show(con, msg);
                break;
            case 38:
                ToastUtil.show(con, msg);
                break;
            case 39:
                ToastUtil.show(con, msg);
                break;
            case 51:
                ToastUtil.show(con, msg);
                break;
            case 54:
                ToastUtil.show(con, msg);
                break;
            case 55:
                ToastUtil.show(con, msg);
                break;
            case 56:
                ToastUtil.show(con, msg);
                break;
            case 152:
                ToastUtil.show(con, "服务器响应失败");
                break;
            case 153:
                ToastUtil.show(con, "网络异常");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTiming(long time) {
        timerRunning = true;
        // The lock covers only ticks where time is 50 or more; for any time below 50 the close
        // paths work again, though the button stays disabled until onTimeUp.
        if(time < 50){
            timerRunning = false;
        }
        tvCode.setEnabled(false);
        tvCode.setText("重新获取(" + time + ")");
    }

    @Override
    public void onTimeUp() {
        // Also reached from handCodeResult, so the countdown ends and the button text returns to
        // "获取验证码" as soon as the code request completes, not only when the time runs out.
        timerRunning = false;
        if(timer != null) {
            timer.stopTimer();
        }
        tvCode.setEnabled(true);
        tvCode.setText("获取验证码");
    }

    @Override
    public void handCodeResult(String response) {
        //告知Timer当前请求接口已经完成
        onTimeUp();
    }

    /**
     * 对绑定手机号界面的字段进行校验
     * @param phone
     * @param code
     * @param password
     * @return
     */
    private boolean checkInputFields(String account, String phone, String code, String password){
        // Checks phone, then password, then code, and stops at the first failure with a toast; the
        // account argument is not checked. The phone and password rules match the get-code
        // button's, so input accepted there is accepted here.
        String reg;
        Pattern pattern;
        Matcher matcher_phone;
        Matcher matcher_code;
        boolean b_phone;
        boolean b_code;
        if(TextUtils.isEmpty(phone)) {
            ToastUtil.show(con, "手机号不能为空");
            return false;
        }else {
            reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
            pattern = Pattern.compile(reg);
            matcher_phone = pattern.matcher(phone);
            b_phone = matcher_phone.matches();
            if(!b_phone){
                ToastUtil.show(con, "请输入正确的手机号码");
                return false;
            }else{
                if(TextUtils.isEmpty(password) && !UserCenter.getInstance().getUserType().equals("1")) {

                }else {
                    String reg2 = "^[a-zA-Z0-9_]{6,20}$";
                    Pattern pattern2 = Pattern.compile(reg2);
                    Matcher matcher_pwd2 = pattern2.matcher(password);
                    boolean b_pwd2 = matcher_pwd2.matches();
                    if(!b_pwd2){
                        ToastUtil.show(con, "请输入6-16位数字/字母密码");
                        return false;
                    }
                }

                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(con, "手机验证码不能为空");
                    return false;
                }else{
                    // The code must be 4 to 8 digits: "123456" passes, while "12a456" and "123"
                    // fail.
                    pattern = Pattern.compile("^[0-9]{4,8}$");
                    matcher_code = pattern.matcher(code);
                    b_code = matcher_code.matches();
                    if(!b_code) {
                        ToastUtil.show(con, "请输入正确的验证码");
                        return false;
                    }else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * 获取验证码
     * @param phone
     */
    private void getCode(String phone){
        Lg.d(TAG + "getCode Phone = " + phone);
        if(getCodePresenter == null){
            getCodePresenter = new GetCodePresenter(this);
        }
        // The check ran on the trimmed input; the presenter receives the value that
        // AppUtil.regexPhoneNum returns for it.
        phone = AppUtil.regexPhoneNum(phone);
        getCodePresenter.requestCode("get_phone_code", phone, "bindpho");
    }

    /**
     * 绑定手机号
     * @param name
     * @param phone
     * @param code
     * @param pwd
     */
    private void bindPhone(String name, String phone, String code, String pwd){
        Lg.d(TAG + "bindPhone string_name = " + name + ", phone = " + phone + ", code = "
                + code);

        // Created once and reused for later bind attempts.
        if(bindPhonePresenter ==  null){
            bindPhonePresenter = new BindPhonePresenter(this);
        }
        phone = AppUtil.regexPhoneNum(phone);
        // The overlay appears before the request; ShowMsg hides it, while a successful bind
        // dismisses the whole dialog instead.
        rl_progressBar.setVisibility(View.VISIBLE);
        bindPhonePresenter.requestBindPhone("bind_phone", name, phone, code, pwd);
    }

    public static class Builder{
        /**
         * Holds the arguments; each setter returns the builder, so calls can be chained before
         * show.
         */
        private Bundle mmBundle = new Bundle();

        public Builder setAccount(CharSequence account){
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setPassword(CharSequence pwd){
            mmBundle.putCharSequence(KEY_PASSWORD, pwd);
            return this;
        }

        /**
         * Stores the value under KEY_ALLOW_CLOSED; true makes the back link and back key open the
         * exit dialog instead of dismissing this one.
         */
        public Builder setForceClosed(boolean allowClosed){
            mmBundle.putBoolean(KEY_ALLOW_CLOSED, allowClosed);
            return this;
        }

        private PlatformBindPhoneDialog create(){
            PlatformBindPhoneDialog dialog = newInstance(ARG_PARAM1, ARG_PARAM2);
            // Replaces the param1/param2 bundle from newInstance, so the fragment sees only the
            // builder's keys.
            dialog.setArguments(mmBundle);
            Lg.d(TAG + "show fragment manager dialog = " + dialog);
            return dialog;
        }

        public PlatformBindPhoneDialog show(FragmentManager fm){
            PlatformBindPhoneDialog dialog;
            // A null FragmentManager returns null and shows nothing, so callers must check the
            // result.
            if(fm == null) {
                Lg.d(TAG + "show fragment manager is null.");
                return null;
            }else{
                dialog = create();
                Lg.d(TAG + "show PlatformBindPhoneDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                // Committing with state loss allowed lets show run after the activity has saved
                // its state, but the add is then lost if the activity is restored.
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }
    }

}
