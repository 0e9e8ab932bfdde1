/*
 * Shows an account-and-password login dialog and sends the user on to registration, phone login,
 * password reset or visitor login. A Builder packs an optional account and password into the
 * fragment arguments, and onCreateView reads them to prefill the fields. The login button checks
 * input with checkLogin, shows a blocking progress overlay and hands off to a lazily created
 * UserLoginPresenter. The visitor path first asks for confirmation through a cached alert and then
 * calls VisitorLoginPresenter. The presenters report back through the contract view methods:
 * ShowMsg hides the overlay and shows a message, while getLoginUserInfo and getVisitorUserInfo
 * save the credentials and dismiss the dialog.
 */
package com.weldatra.sdk.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.callback.ExitCallback;
import com.weldatra.sdk.sdk.login.UserLoginContract;
import com.weldatra.sdk.sdk.login.UserLoginPresenter;
import com.weldatra.sdk.sdk.login.VisitorLoginContract;
import com.weldatra.sdk.sdk.login.VisitorLoginPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.DialogUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(11)
public class PlatformLoginDialog extends DialogFragment implements UserLoginContract.View, VisitorLoginContract.View, TextWatcher,View.OnLongClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "PlatformLogin " ;

    private String mParam1;
    private String mParam2;
    /**
     * Context used for every resource lookup, toast and fragment manager in this class; it is set
     * either by the Activity constructor or by onAttach.
     */
    private Activity mContent;
    private EditText edtAccount;
    private EditText edtPassword;
    private  RelativeLayout  rl_progressBar;
    private TextView btnSavePwd;
    private UserLoginPresenter userLoginPresenter;
    private VisitorLoginPresenter visitorLoginPresenter;
    private Dialog visitorEntryDialog;
    /**
     * Starts true so it matches the "set" drawable that onCreateView first gives the
     * remember-password button; savePwdClick flips both together.
     */
    private boolean isSavePwd = true;

    /**
     * Argument keys shared by the Builder, which writes them, and onCreateView, which reads them
     * to prefill the fields.
     */
    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlatformLoginDialog.
     */
    static PlatformLoginDialog newInstance(String param1, String param2) {
        // The arguments set here are replaced by Builder.create, which calls setArguments again
        // with its own bundle.
        PlatformLoginDialog fragment = new PlatformLoginDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No-argument constructor the framework needs to recreate the fragment; in that case mContent
     * comes from onAttach instead.
     */
    public PlatformLoginDialog(){

    }

    @SuppressLint("ValidFragment")
    public PlatformLoginDialog(Activity con) {
        mContent = con;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before onCreate, so the style lookup in onCreate has a context even when the
        // no-argument constructor was used.
        mContent = activity;
    }

    @SuppressLint("NewApi") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View containerView = inflater.inflate(InflaterUtils.getLayout(mContent,"sdk_dialog_platform_login2"),container,false);

        // Filled by the Builder; a missing bundle or key leaves the field empty rather than
        // setting text.
        Bundle bundle = getArguments();
        String account = "";
        String pwd = "";
        if(bundle != null) {
            account = bundle.getString(KEY_ACCOUNT,"");
            pwd = bundle.getString(KEY_PASSWORD,"");
        }


        edtAccount = containerView.findViewById(InflaterUtils.getId(mContent,"edt_mc_platform_login_account"));
        if(!TextUtils.isEmpty(account)) {
            edtAccount.setText(account);
        }

        edtPassword = containerView.findViewById(InflaterUtils.getId(mContent,"edt_mc_platform_login_password"));
        if(!TextUtils.isEmpty(pwd)) {
            edtPassword.setText(pwd);
        }

        TextView txtSavePwd = containerView.findViewById(InflaterUtils.getId(mContent,"txt_mc_save_password"));
        txtSavePwd.setOnClickListener(savePwdClick);

        btnSavePwd = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_save_password"));
        btnSavePwd.setBackgroundResource(InflaterUtils.getDrawable(mContent,"sdk_remember_bg_set"));
        btnSavePwd.setOnClickListener(savePwdClick);



        TextView btnRegister = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_toregister"));

        // Reads the layout text and writes it back trimmed, dropping leading and trailing
        // whitespace.
        String registerText = btnRegister.getText().toString().trim();
        btnRegister.setText(registerText);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The handler acts only when AppUtil.isDoubleClick(1500) returns false; the same
                // guard with different windows sits on the other buttons.
                if (!AppUtil.isDoubleClick(1500)) {
                    Lg.i(TAG+ "点击注册按钮..");
                    // This dialog is dismissed before the next one is shown, and only while the
                    // activity is alive and the dialog is still showing, so a second dismiss is
                    // not attempted.
                    if(mContent != null && !mContent.isFinishing() && getDialog() != null && getDialog().isShowing()){
                        dismissAllowingStateLoss();
                    }
                    // The register dialog goes to the activity's fragment manager, not to this
                    // fragment's, so it does not depend on this fragment staying added.
                    new PlatformPhoneRegisterDialog.Builder().show(mContent.getFragmentManager());
                }
            }
        });

        TextView btnPhoneLogin = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_phone_login"));

        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!AppUtil.isDoubleClick(1500)) {
                    Lg.i(TAG+ "点击手机登录按钮..");
                    if(mContent != null && !mContent.isFinishing() && getDialog() != null && getDialog().isShowing()){
                        dismissAllowingStateLoss();
                    }
                    new PlatformPhoneLoginDialog.Builder().show(mContent.getFragmentManager());
                }
            }
        });

        TextView btnQuickRegister = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_toquickregister"));
        btnQuickRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only the callback result "1" from the confirmation alert starts visitor login;
                // any other result does nothing.
                if (!AppUtil.isDoubleClick(3000)) {
                    showVisitorEntryDialog(new ExitCallback() {
                        public void callback(String result) {
                            if ("1".equals(result)) {
                                visitorLogin();
                            }
                        }
                    });
                }
            }
        });


        TextView btnFacebookLogin = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_facebook_login"));
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });



        TextView btnGoogleLogin = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_google_login"));
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });



        TextView btnForgetPwd = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_forgment_pwd"));

        String strBtnForgetPwd = btnForgetPwd.getText().toString().trim();
        btnForgetPwd.setText(strBtnForgetPwd);

        btnForgetPwd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!AppUtil.isDoubleClick(1500)) {

                Lg.i(TAG+ "点击忘记按钮..");
                if(mContent != null && !mContent.isFinishing() && getDialog() != null && getDialog().isShowing()){
                    dismissAllowingStateLoss();
                }
                // The reset dialog is prefilled with the account UserCenter has stored and an
                // empty password.
                String account = UserCenter.getInstance().getAccount(mContent);
                new PlatformForgetPwdDialog.Builder().setAccount(account).setPassword("").show(mContent.getFragmentManager());
                }
            }
        });



        TextView btnLogin = containerView.findViewById(InflaterUtils.getId(mContent,"btn_mc_platform_login"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wider 3000 ms window here and on visitor login keeps repeated taps from
                // starting overlapping login requests.
                if (!AppUtil.isDoubleClick(3000)) {
                    Lg.d(TAG+"btnLogin... isSavePwd = "+isSavePwd);
                    String name = edtAccount.getText().toString().trim();
                    String password = edtPassword.getText().toString().trim();
                    // Login starts only when checkLogin returns true, and isSavePwd is passed as
                    // it stands at the moment of the tap.
                    if(checkLogin(name,password)) {
                        startUserLogin(name, password, isSavePwd);
                    }
                }
            }

        });


        // getDialog() is already set when onCreateView runs for a DialogFragment shown as a
        // dialog.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                // Returning true for the back key consumes it, so the dialog's own cancel handling
                // is skipped and the dismiss here is the only close path; other keys return false
                // and keep their default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){

                    if(mContent != null && !mContent.isFinishing() && getDialog() != null && getDialog().isShowing()){
                        dismissAllowingStateLoss();
                    }

                    return true;
                }
                return false;
            }
        });

        rl_progressBar = containerView.findViewById(InflaterUtils.getId(mContent,"rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        // Setting a listener, even null, makes the view clickable, so while the overlay is visible
        // it takes touches meant for the views beneath it.
        rl_progressBar.setOnClickListener(null);
        return containerView;


    }
    private void showVisitorEntryDialog(ExitCallback alertVisitorLoginCallback){
        if(mContent == null){
            Lg.d(TAG+"fun#showVisitorEntryDialog context is null");
            return;
        }

        // The alert is built once and then reused, so only the callback passed on the first call
        // is ever attached to it.
        if(visitorEntryDialog == null) {
            visitorEntryDialog = DialogUtil.showCustomMessage(mContent
                    ,DialogUtil.getString(mContent,"mch_main_tips_user_submit_tips")
                    ,DialogUtil.getString(mContent,"mch_main_user_account_notice_security_tips")
                    ,DialogUtil.getString(mContent,"mch_main_user_submit_entry_tips")
                    ,DialogUtil.getString(mContent,"mch_main_cancel_user_submit_tips")
                    , alertVisitorLoginCallback
                    , "sdk_dialog_mch_alert_custom_main_light");

        }

        visitorEntryDialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mContent, which onAttach has already set by the time onCreate runs.
        setStyle(STYLE_NO_TITLE, InflaterUtils.getStyleId(mContent,"myTransparent"));
    }

    @SuppressLint("NewApi") @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onLongClick(View v) {

        Lg.i(TAG+"长按事件..");

        // Returning false leaves the long press unconsumed, so normal handling continues after the
        // log line.
        return false;
    }

    public static class Builder {
        /**
         * Collects the prefill values; it becomes the shown fragment's arguments in create().
         */
        private Bundle mmBundle = new Bundle();

        public Builder setAccount(CharSequence account){
            mmBundle.putCharSequence(KEY_ACCOUNT,account);
            return this;
        }

        public Builder setPassword(CharSequence pwd){
            mmBundle.putCharSequence(KEY_PASSWORD,pwd);
            return this;
        }

        private PlatformLoginDialog create(){
            PlatformLoginDialog dialog = PlatformLoginDialog.newInstance(ARG_PARAM1, ARG_PARAM2);
            // Replaces the bundle that newInstance set, so onCreateView sees only the account and
            // password keys.
            dialog.setArguments(mmBundle);
            Lg.d(TAG+"show fragment manager dialog = "+dialog);
            return dialog;
        }
        public PlatformLoginDialog show(FragmentManager fm){
            PlatformLoginDialog dialog = null;
            // With a null FragmentManager nothing is shown and show() returns null, so callers
            // must check the result.
            if(fm == null) {
                Lg.d(TAG+"show fragment manager is null.");
            }else {
                dialog = create();

                Lg.d(TAG+"show PlatformLoginDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where commit would throw an IllegalStateException.
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Attached both to the text label and to the button, so tapping either one toggles the flag
     * and swaps the button's drawable between set and unset.
     */
    private View.OnClickListener savePwdClick = new View.OnClickListener() {
        public void onClick(View v) {
            isSavePwd= !isSavePwd;
            if(isSavePwd) {
                btnSavePwd.setBackgroundResource(InflaterUtils.getDrawable(mContent,"sdk_remember_bg_set"));
            }else {
                btnSavePwd.setBackgroundResource(InflaterUtils.getDrawable(mContent,"sdk_remember_bg_unset"));
            }
        }
    };


    @Override
    public void getLoginUserInfo(String name, String password, boolean isSavedPWD) {
        handleSaveInfo(name,password,isSavedPWD);
    }

    @Override
    public void getVisitorUserInfo(String name, String pwd, boolean isSavedPWD) {
        handleSaveInfo(name,pwd,isSavedPWD);
    }

    /**
     * Called from both presenter callbacks; it saves the user through UserCenter, asks the API for
     * user info and then dismisses only while the dialog is still live.
     */
    private void handleSaveInfo(String name, String password, boolean isSavedPWD) {
        UserCenter.getInstance().saveUserInfo(mContent,name,password,isSavedPWD);
        MCHApiFactory.getMCApi().requestUserInfo();
        if(mContent != null && !mContent.isFinishing() && getDialog() != null && getDialog().isShowing()){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void ShowMsg(int result, String msg) {
        // The overlay is hidden 1500 ms later for every result code, including codes with no case
        // below, so the spinner never stays up after a reply.
        if (rl_progressBar != null) {
            rl_progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_progressBar.setVisibility(View.GONE);
                }
            }, 1500);
        }
        // Each listed code either shows a toast (fixed text or the server msg) or, for 24, opens
        // the API's child-exit dialog with msg; unlisted codes show nothing.
        switch (result){
            case 17:
                ToastUtil.show(mContent,"登录成功");
                break;
            case 18:
                ToastUtil.show(mContent,"登录失败");
                break;
            case 152:
                ToastUtil.show(mContent,"服务器响应失败");
                break;
            case 8:
            case 9:
                ToastUtil.show(mContent,msg);
                break;
            case 19:

                ToastUtil.show(mContent,msg);
                break;
            case 153:
                ToastUtil.show(mContent,"网络异常");
                break;

            case 24:
                MCHApiFactory.getMCApi().showChildMustExitGameDialog(true,msg,"知道了","取消");
                break;
            case 37:
            case 50:
                ToastUtil.show(mContent,msg);
                break;
            case 51:
                ToastUtil.show(mContent,msg);
                break;
        }
    }


    //登录方法函数
    private Boolean checkLogin(String account,String password) {
        //判断账号是不是空的
        if (TextUtils.isEmpty(account)) {
            // Only the first failing check shows a toast: an empty account stops the check before
            // the password is looked at.
            ToastUtil.show(mContent, "用户名不能为空");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(mContent, "密码不能为空");

        } else {

            //创建正则表达式
            String reg = "^[a-zA-Z0-9_]{6,20}$";
            // The same pattern checks both fields: 6 to 20 letters, digits or underscores. For
            // example, "abc_123" (7 characters) passes, while "abc" (too short) or "me@mail"
            // (contains @) fails.
            Pattern pattern = Pattern.compile(reg);
            Matcher accountMatcher = pattern.matcher(account);
            Matcher passwordMatcher =pattern.matcher(password);
            //匹配账号和密码

            boolean isAccount = accountMatcher.matches();
            boolean isPassword = passwordMatcher.matches();
            // The account is checked before the password, so a bad account hides any password
            // problem until it is fixed.
            if (!isAccount) {
                ToastUtil.show(mContent, "请输入6-16位数字/账号/手机号");
            } else if (!isPassword) {
                ToastUtil.show(mContent, "请输入6-16位数字/字母密码");
            } else {
                return true;
            }

        }
        // Reached for an empty field or a failed pattern match, after the matching toast has been
        // shown.
        return  false;
    }

    private void startUserLogin(String name,String password,boolean isSavePwd) {
        Lg.d(TAG+"string_name = "+name
                +", savePWD = "+isSavePwd);
        // The presenter is created on the first login and reused afterwards; it receives this
        // fragment as its view for the callbacks.
        if(userLoginPresenter == null) {
            userLoginPresenter = new UserLoginPresenter(this);
        }

        // The overlay is shown before the request starts so it blocks input at once; ShowMsg hides
        // it again.
        rl_progressBar.setVisibility(View.VISIBLE);
        userLoginPresenter.login(name,password,isSavePwd);
    }


    /**
     * 游客登录
     */
    private void visitorLogin() {
        Lg.i(TAG+"点击游客登录按钮..");
        // Created lazily in the same way as the user presenter, so repeated visitor logins share
        // one instance.
        if(visitorLoginPresenter == null) {
            visitorLoginPresenter = new VisitorLoginPresenter(this);
        }

        // Shown here and hidden by ShowMsg, the same as on the account login path.
        rl_progressBar.setVisibility(View.VISIBLE);
        visitorLoginPresenter.login();

    }



}
