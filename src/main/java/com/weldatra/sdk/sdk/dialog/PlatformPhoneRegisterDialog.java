/*
 * Shows a phone-number registration dialog where the user enters a phone number, a password and a
 * verification code. The get-code button checks the phone number and password, starts the Timer
 * countdown and asks GetCodePresenter for a code. The register button checks all three fields and
 * passes them to PhoneRegisterPresenter. The presenters report back through handCodeResult,
 * ShowMsg and getPhoneRegisterUserInfo; the last one stores the new account and returns to the
 * login flow. The timerRunning flag, driven by the Timer callbacks, gates the navigation buttons
 * and the back key while a countdown is early on.
 */
package com.weldatra.sdk.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.login.GetCodeContract;
import com.weldatra.sdk.sdk.login.GetCodePresenter;
import com.weldatra.sdk.sdk.login.PhoneRegisterContract;
import com.weldatra.sdk.sdk.login.PhoneRegisterPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.Timer;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
@SuppressLint("NewApi")
public class PlatformPhoneRegisterDialog extends DialogFragment implements PhoneRegisterContract.View, GetCodeContract.View, Timer.OnTimeCallBack{
    /**
     * Bundle keys written by newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Used both as the log prefix and as the fragment tag in Builder.show.
     */
    private static final String TAG="PlatformPhoneRegisterDialog ";
    /**
     * Bundle keys under which the Builder setters store the account and password.
     */
    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";

    private String mParam1;
    private String mParam2;
    private EditText txtPhone;
    private EditText txtCode;
    private TextView tvCode;
    private EditText txtPassword;
    private TextView btnRegister;
    private TextView btnRead;
    /**
     * Starts true, so the agreement counts as accepted until the user toggles it off through
     * readClick.
     */
    private boolean isRead = true;
    /**
     * Set by the Activity constructor and again in onAttach. Every layout lookup, resource lookup
     * and toast goes through it.
     */
    private Activity con; 
    private Timer timer; 

    private GetCodePresenter getCodePresenter;
    private PhoneRegisterPresenter phoneRegisterPresenter;

    /**
     * Set true by onTiming while the countdown is at 50 or more. It is cleared below 50, in
     * onTimeUp and in onDestroy.
     */
    private boolean timerRunning = false;
    private RelativeLayout rl_progressBar;

	public PlatformPhoneRegisterDialog(){

	}
	/**
	 * Stores the activity before attachment so con is usable even before onAttach runs.
	 */
	@SuppressLint("ValidFragment")
	public PlatformPhoneRegisterDialog(Activity activity) {
        con = activity;
	}

	/**
	 * 生成dialog实例
	 * @param param1
	 * @param param2
	 * @return
	 */
	static PlatformPhoneRegisterDialog newInstance(
            String param1, String param2) {
		PlatformPhoneRegisterDialog fragment = new PlatformPhoneRegisterDialog();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layouts, ids and drawables are resolved by name through InflaterUtils, so con must
        // already be set. onAttach runs before onCreateView and guarantees this.
        View containerView = inflater.inflate(InflaterUtils.getLayout(con, "sdk_dialog_platform_register_phone"), container, false);

        txtPhone = containerView.findViewById(InflaterUtils.getId(con, "txt_mc_regph_phone"));
        txtCode = containerView.findViewById(InflaterUtils.getId(con, "txt_mc_regph_code"));
        tvCode = containerView.findViewById(InflaterUtils.getId(con, "btn_mc_regph_getcode"));
        txtPassword = containerView.findViewById((InflaterUtils.getId(con, "txt_mc_platform_quickregister_password")));
        btnRead =  containerView.findViewById(InflaterUtils.getId(con, "btn_mc_read"));
        // The checkbox starts with the selected background to match the initial isRead value of
        // true.
        btnRead.setBackgroundResource(InflaterUtils.getDrawable(con, "sdk_remember_bg_set"));
        btnRead.setOnClickListener(readClick);

        // The label and the agreement link share readClick with the checkbox, so tapping any of
        // them changes isRead.
        containerView.findViewById(InflaterUtils.getId(con, "txt_mc_read")).setOnClickListener(readClick);
        containerView.findViewById(InflaterUtils.getId(con, "txt_mc_agreement")).setOnClickListener(readClick);

        // Binds a Timer to the get-code button with the value 60. This fragment receives onTiming
        // and onTimeUp from it.
        timer = new Timer(con, tvCode, 60);
        timer.setTimeUpCallBack(this);
        tvCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks that AppUtil.isDoubleClick reports within its 3000 window are ignored.
                if (!AppUtil.isDoubleClick(3000)) {
                    String phone = txtPhone.getText().toString().trim();
                    String password = txtPassword.getText().toString().trim();
                    // Both phone and password must be non-empty before a code is requested, even
                    // though getCode sends only the phone.
                    if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(password)){
                        // Accepts an optional +86 or 86 prefix, then 1, a digit from 3 to 9, and
                        // nine more digits. For example, 13812345678 passes, while 12812345678
                        // fails on its second digit.
                        String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
                        Pattern pattern = Pattern.compile(reg);
                        Matcher matcher_phone = pattern.matcher(phone);
                        boolean b_phone = matcher_phone.matches();
                        // Six to twenty letters, digits or underscores. For example, abc_12 passes
                        // and abc-12 fails.
                        String reg2 = "^[a-zA-Z0-9_]{6,20}$";
                        Pattern pattern2 = Pattern.compile(reg2);
                        Matcher matcher_pwd = pattern2.matcher(password);
                        boolean b_pwd = matcher_pwd.matches();

                        if(!b_phone) {
                            ToastUtil.show(con, "请输入正确的手机号码");
                        }else if(!b_pwd){
                            ToastUtil.show(con, "请输入6-16位数字/字母密码");
                        }else{
                            // The countdown starts before the request is sent; handCodeResult ends
                            // it early through onTimeUp once the presenter answers.
                            if (timer != null) {
                                timer.startTimer();
                            }
                            getCode(phone);
                        }

                    }else{
                        // When both fields are empty, only the phone message is shown.
                        if(TextUtils.isEmpty(phone)){
                            ToastUtil.show(con, "手机号不能为空");
                        }else {
                            ToastUtil.show(con, "密码不能为空");
                        }
                    }

                }
            }

        });

        TextView btnIntoRegister =  containerView.findViewById(InflaterUtils.getId(con, "btn_mc_platform_register_account"));
        btnIntoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isDoubleClick(1500)) {
                    // Switching to the quick-register dialog is refused while timerRunning is
                    // true.
                    if (!timerRunning) {
                        if(null!=con&&!con.isFinishing()&&null!=getDialog()&&getDialog().isShowing()){
                            dismissAllowingStateLoss();
                            // Opens the quick-register dialog through the activity's fragment
                            // manager after this one is dismissed.
                            new PlatformQuickRegisterDialog.Builder().show(con.getFragmentManager());
                        }
                    } else {
                        ToastUtil.show(con, "请稍等片刻~");
                    }
                }
            }
        });

        TextView btnBackRegister =  containerView.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregistertologin"));
        btnBackRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one has no double-click guard. It calls
                // toUserLogin whether or not the dialog was still showing.
                if (!timerRunning) {
                    if(null!=con&&!con.isFinishing()&&null!=getDialog()&&getDialog().isShowing()){
                        dismissAllowingStateLoss();
                    }
                    MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
                } else {
                    ToastUtil.show(con, "请稍等片刻~");
                }
            }
        });

        btnRegister =  containerView.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check comes before the double-click check, so the toast appears on
                // every tap while isRead is false.
                if (!isRead) {
                    ToastUtil.show(con, "请先阅读用户注册许可协议");

                } else if (!AppUtil.isDoubleClick(3000)) {
                    Lg.d(TAG + "btnRegister... isRead = " + isRead);
                    String phone = txtPhone.getText().toString().trim();
                    String code = txtCode.getText().toString().trim();
                    String password = txtPassword.getText().toString().trim();

                    // The empty account argument is never examined by checkInputFields.
                    if (checkInputFields("", phone, code, password)) {
                        registerPhone(phone, code, password);
                    }
                }
            }

        });

        //回退事件回调
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // The back key is always consumed. While timerRunning is true it does nothing
                // else, so back cannot close the dialog early in a countdown.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //按下返回键隐藏弹出框
                    if (!timerRunning) {
                        if (null != con && !con.isFinishing() && null != getDialog() && getDialog().isShowing()) {
                            dismissAllowingStateLoss();
                        }
                        MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The progress overlay starts hidden. registerPhone shows it and ShowMsg hides it again.
        rl_progressBar = containerView.findViewById(InflaterUtils.getId(con, "rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        rl_progressBar.setOnClickListener(null);
        return containerView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Runs after onAttach, so con is available to look up the transparent style.
    	setStyle(DialogFragment.STYLE_NO_FRAME, InflaterUtils.getStyleId(con, "myTransparent"));
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Clears the flag and stops the countdown so no Timer callback touches the views after
	        // destruction.
	        timerRunning = false;
	        if (timer != null) {
	            timer.stopTimer();
	        }
	    }
	
	@Override
	public void onTiming(long time) {
        timerRunning = true;
        // 倒计时剩余不足50秒时允许切换页面
        if(time < 50){
            timerRunning = false;
        }
		tvCode.setEnabled(false);
		tvCode.setText("重新获取(" + time + ")");
	}

	@Override
	public void onTimeUp() {
        // Also reached from handCodeResult, so the button is re-enabled as soon as the code
        // request answers, not only when the countdown ends.
        timerRunning = false;
		if (timer != null) {
			timer.stopTimer();
		}
		tvCode.setEnabled(true);
		tvCode.setText("获取验证码");
	}

    /**
     * 注册成功之后返回一个userInfo
     * @param account
     * @param phone
     * @param pwd
     */
    @Override
    public void getPhoneRegisterUserInfo(String account, String phone, String pwd){
        // Clears the stored user id, account and token before saving the new account. The save
        // flag is true only when pwd is non-empty.
        UserCenter.getInstance().setUserId(con, "");
        UserCenter.getInstance().setAccount(con, "");
        UserCenter.getInstance().setToken(con, "", "0");
        UserCenter.getInstance().saveUserInfo(con, account, pwd, !TextUtils.isEmpty(pwd));
        if (null != con && !con.isFinishing() && null != getDialog() && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
        // Hands control to the SDK login flow with the stored user-info callback, even if the
        // dialog was not showing.
        MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
    }

    @Override
    public void ShowMsg(int result, String msg) {
        if (rl_progressBar != null){
            rl_progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_progressBar.setVisibility(View.GONE);
                }
            }, 1500);
        }
        switch (result)
        {
            case 8:
                ToastUtil.show(con, msg);
                break;
            case 9:
                ToastUtil.show(con, msg);
                break;
            case 20:
                ToastUtil.show(con, msg);
                break;
            case 21:
                ToastUtil.show(con, "注册失败");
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

	/**
     * 获取验证后的回调接口
     */
    @Override
    public void handCodeResult(String response) {
        onTimeUp();
    }

    /**
     * Checks the fields in order: phone present, phone format, password present, password format,
     * code present, code format. Nesting stops at the first failure, so exactly one toast appears.
     * Returns true only when every check passes.
     */
    private boolean checkInputFields(String account,String phone,String code,String password){
        boolean isValid = true;
        if(TextUtils.isEmpty(phone)){
            isValid = false;
            ToastUtil.show(con,"手机号不能为空");
        }else{
            String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher_phone = pattern.matcher(phone);
            boolean b_phone = matcher_phone.matches();
            if(!b_phone) {
                isValid = false;
                ToastUtil.show(con, "请输入正确的手机号码");
            }else{
                if(TextUtils.isEmpty(password)){
                    isValid = false;
                    ToastUtil.show(con,"密码不能为空");
                }else{
                    String reg2 = "^[a-zA-Z0-9_]{6,20}$";
                    Pattern pattern2 = Pattern.compile(reg2);
                    Matcher matcher_pwd = pattern2.matcher(password);
                    boolean b_pwd = matcher_pwd.matches();
                    if(!b_pwd){
                        isValid = false;
                        ToastUtil.show(con,"请输入6-16位数字/字母密码");
                    }else{
                        if(TextUtils.isEmpty(code)){
                            isValid = false;
                            ToastUtil.show(con,"手机验证码不能为空");
                        }else{
                            // Codes must be 4 to 8 digits: 123 fails and 123456 passes. The phone
                            // pattern variable is reused here.
                            pattern = Pattern.compile("^[0-9]{4,8}$");
                            Matcher matcher_code = pattern.matcher(code);
                            boolean b_code = matcher_code.matches();
                            if(!b_code){
                                isValid = false;
                                ToastUtil.show(con,"请输入正确的验证码");
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    private void getCode(String phone){
        Lg.d(TAG + "getCode Phone = " + phone);
        // The presenter is created on first use and reused for later requests.
        if(getCodePresenter == null){
            getCodePresenter = new GetCodePresenter(this);
        }
        // The phone number is normalised by AppUtil.regexPhoneNum before sending, while the log
        // line shows the raw input.
        String regPhone = AppUtil.regexPhoneNum(phone);
        getCodePresenter.requestCode("get_phone_code", regPhone, "reg");
    }

    private void registerPhone(String string_phone, String string_code, String string_password) {
        Lg.d(TAG + "registerPhone phone = " + string_phone + ", code = " + string_code);
        // Created lazily and reused, like the code presenter.
        if (phoneRegisterPresenter == null) {
            phoneRegisterPresenter = new PhoneRegisterPresenter(this);
        }
        String regPhone = AppUtil.regexPhoneNum(string_phone);
        // The overlay is shown before the request; ShowMsg hides it 1500 ms after any reported
        // result.
        rl_progressBar.setVisibility(View.VISIBLE);
        phoneRegisterPresenter.phoneRegister("register_phone", regPhone, string_code, string_password);
    }

    /**
     * 同意按钮点击事件监听
     */
    private final View.OnClickListener readClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles isRead first. A tap on the agreement link then forces it back to true and
            // opens the agreement page in MCHWebView. For example, with isRead true, tapping the
            // checkbox sets it false and shows the unselected background; tapping the link
            // afterwards sets it true and opens the page.
            isRead = !isRead;
            if (InflaterUtils.getId(con, "txt_mc_agreement") == v.getId()) {
                isRead = true;
                Bundle bundle = new Bundle();
                bundle.putInt("JumpWebType", 1);
                bundle.putString("JumpWebUrl", UrlMgr.getUserAgreementUrl());
                bundle.putString("JumpWebTitle", "注册许可协议");
                Intent intent = new Intent(con, MCHWebView.class);
                intent.putExtras(bundle);
                con.startActivity(intent);
            }
            if (isRead) {
                btnRead.setBackgroundResource(InflaterUtils.getDrawable(con, "sdk_remember_bg_set"));
            } else {
                btnRead.setBackgroundResource(InflaterUtils.getDrawable(con, "sdk_remember_bg_unset"));
            }
        }
    };


	/**
	 * Collects optional account and password values, then creates and shows the dialog.
	 */
	public static class Builder {
        private Bundle mmBundle;

        public Builder() {
            mmBundle = new Bundle();
        }

        Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        Builder setPassword(CharSequence pwd) {
            mmBundle.putCharSequence(KEY_PASSWORD, pwd);
            return this;
        }

        private PlatformPhoneRegisterDialog create() {
            // newInstance fills the arguments with the two param keys, but setArguments then
            // replaces that Bundle with mmBundle. The dialog therefore ends up holding only the
            // keys the setters stored.
            PlatformPhoneRegisterDialog dialog = PlatformPhoneRegisterDialog.newInstance(ARG_PARAM1, ARG_PARAM2);
            dialog.setArguments(mmBundle);
            Lg.d(TAG + "show fragment manager dialog = " + dialog);
            return dialog;
        }

        public PlatformPhoneRegisterDialog show(FragmentManager fm) {

            PlatformPhoneRegisterDialog dialog = null;
            // With a null manager nothing is shown, and null is returned to the caller.
            if (fm == null) {

                Lg.d(TAG + "show fragment manager is null.");
            } else {
                dialog = create();
                Lg.d(TAG + "show PlatformPhoneRegisterDialog.");

                FragmentTransaction ft = fm.beginTransaction();
                // Adds the dialog under TAG and commits allowing state loss, so showing it does
                // not throw after the activity has saved its state.
                ft.add(dialog, TAG);
                ft.show(dialog);
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }
    }
}
