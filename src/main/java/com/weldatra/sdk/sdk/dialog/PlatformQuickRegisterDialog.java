/*
 * Runs a username-and-password registration dialog that checks input locally, hands it to
 * UserRegisterPresenter and reacts to the results through the UserRegisterContract.View callbacks.
 * Views and resources are looked up by name through InflaterUtils against the host Activity held
 * in con, so con must be set before onCreate and onCreateView run. A register tap passes the
 * agreement check, a repeat-tap guard, empty-field, pattern and confirmation checks, then shows a
 * progress overlay and calls the presenter. ShowMsg hides the overlay and reports the result,
 * while getRegisterUserInfo stores the new credentials and opens login. The nested Builder creates
 * the dialog and adds it through a fragment transaction.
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
import com.weldatra.sdk.sdk.login.UserRegisterContract;
import com.weldatra.sdk.sdk.login.UserRegisterPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.sdk.webview.MCHWebView;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 极速注册对话框
 */

@SuppressLint("NewApi")
public class PlatformQuickRegisterDialog extends DialogFragment implements UserRegisterContract.View { 

    /**
     * Argument keys used by newInstance; the Builder later replaces the whole arguments bundle
     * with its own.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText txtAccount;
    private EditText txtPassword;
    private EditText txt_mc_platform_quickregister_password_two;
    private TextView btnRead;

    private RelativeLayout rl_progressBar;
    /**
     * Agreement-accepted flag, checked by the register button; it starts true, matching the "set"
     * drawable applied in onCreateView.
     */
    private boolean isRead = true;
    private UserRegisterPresenter userRegisterPresenter;

    private static final String TAG = "PlatformQuickRegisterDialog ";
    public PlatformQuickRegisterDialog() {
    }

    /**
     * Stores the Activity early, but onAttach overwrites con with whatever Activity the fragment
     * is actually attached to.
     */
    @SuppressLint("ValidFragment")
    public PlatformQuickRegisterDialog(Activity con) {
        this.con = con;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlatformQuickRegisterDialog.
     */
    static PlatformQuickRegisterDialog newInstance(String param1, String param2) {
        PlatformQuickRegisterDialog fragment = new PlatformQuickRegisterDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host Activity used for resource lookups, toasts, UserCenter storage and fragment
     * transactions; it is null until attached or passed to the constructor.
     */
    private Activity con;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        con = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(InflaterUtils.getLayout(con,
                "sdk_dialog_platform_quickregister"), container, false);

        txtAccount = containerView.findViewById(InflaterUtils.getId(con,
                "txt_mc_platform_quickregister_account"));
        txtPassword = containerView.findViewById(InflaterUtils.getId(con,
                "txt_mc_platform_quickregister_password"));
        txt_mc_platform_quickregister_password_two = containerView.findViewById(InflaterUtils.getId(con,
                "txt_mc_platform_quickregister_password_two"));
        btnRead = containerView.findViewById(InflaterUtils.getId(con,
                "btn_mc_read"));
        // Starts the checkbox in the accepted state so the drawable agrees with isRead = true.
        btnRead.setBackgroundResource(InflaterUtils.getDrawable(con, "sdk_remember_bg_set"));
        btnRead.setOnClickListener(readClick);
        containerView.findViewById(InflaterUtils.getId(con, "txt_mc_read")).
                setOnClickListener(readClick);
        containerView.findViewById(InflaterUtils.getId(con, "txt_mc_agreement")).
                setOnClickListener(readClick);
        TextView btnIntoRegister = containerView.findViewById(
                InflaterUtils.getId(con, "btn_mc_platform_register_account"));
        btnIntoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when AppUtil.isDoubleClick reports a repeat within 1500 ms, so a
                // fast double tap cannot open two phone-registration dialogs.
                if(AppUtil.isDoubleClick(1500L)){
                    return;
                }
                // Dismisses only while the Activity is alive and the dialog is showing; the phone
                // dialog is opened inside this check, so nothing happens if the check fails.
                if (con != null && !con.isFinishing() && getDialog() != null &&
                        getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                    new PlatformPhoneRegisterDialog.Builder().show(con.getFragmentManager());//进入手机注册界面
                }
            }
        });
        TextView btnBackRegister = containerView.findViewById(
                InflaterUtils.getId(con, "btn_mc_platform_quickregistertologin"));
        btnBackRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (con != null && !con.isFinishing() && getDialog() != null &&
                        getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }
                // Login is opened even if the dismiss check above failed, using the user-info
                // callback held by the API object.
                MCHApiFactory.getMCApi().toUserLogin(
                        MCHApiFactory.getMCApi().getUserInfoCallback());
            }
        });
        TextView btnRegister = containerView.findViewById(
                InflaterUtils.getId(con, "btn_mc_platform_quickregister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check runs before the 3000 ms repeat-tap guard, so a refused tap
                // still shows its message right away.
                if(!isRead){
                    ToastUtil.show(con, "请先阅读用户注册许可协议");
                    return;
                }
                if (AppUtil.isDoubleClick(3000L)) {
                    return;
                }
                Lg.d(TAG + "btnRegister... isRead = " + isRead);
                String userName = txtAccount.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();
                String rePwd = txt_mc_platform_quickregister_password_two.getText().toString().trim();

                // Empty fields are reported before any pattern check; the confirmation field is
                // checked later, after the password pattern passes.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    if (TextUtils.isEmpty(userName)) {
                        ToastUtil.show(con, "用户名不能为空");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(con, "密码不能为空");
                    }else{
                        ToastUtil.show(con, "确认密码不能为空");
                    }
                    return;
                }


                // Account: 6 to 16 letters, digits or underscores, not all digits; "123456" fails
                // the lookahead and "abc123" passes.
                String reg = "^(?![0-9]+$)[a-zA-Z0-9_]{6,16}$";
                // Password: 6 to 20 letters, digits or underscores with no other rule, so "123456"
                // passes here.
                String reg2 = "^[a-zA-Z0-9_]{6,20}$";
                Pattern pattern = Pattern.compile(reg);
                Pattern pattern2 = Pattern.compile(reg2);
                Matcher matcher_acc = pattern.matcher(userName);
                Matcher matcher_pwd = pattern2.matcher(password);
                boolean b_acc = matcher_acc.matches();
                boolean b_pwd = matcher_pwd.matches();
                if (!b_acc) {
                    ToastUtil.show(con, "请输入6-16位数字/字母账号");
                } else if (!b_pwd) {
                    ToastUtil.show(con, "请输入6-16位数字/字母密码");
                } else {
                    // Mismatch with an empty confirmation gets the "cannot be empty" message,
                    // otherwise the mismatch message; registration starts only when both entries
                    // are equal.
                    if(!password.equals(rePwd)){
                        if(!TextUtils.isEmpty(rePwd)){
                            ToastUtil.show(con, "两次输入密码不一致");
                        } else {
                            ToastUtil.show(con, "确认密码不能为空");
                        }
                    } else {
                        userRegister(userName, password);
                    }
                }
            }
        });

        // getDialog() is already non-null here because DialogFragment creates its dialog before
        // onCreateView.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed (returns true): the dialog closes and login opens instead of
                // the default cancel; other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (con != null && !con.isFinishing() && getDialog() != null &&
                            getDialog().isShowing()) {
                        dismissAllowingStateLoss();
                    }
                    MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
                    return true;
                } else {
                    return false;
                }
            }
        });

        rl_progressBar = containerView.findViewById(InflaterUtils.getId(con,
                "rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        // Setting a listener, even null, makes the overlay clickable, so while it is visible it
        // takes taps meant for the views beneath it.
        rl_progressBar.setOnClickListener(null);

        return containerView;
    }

    /**
     * Shared by the checkbox, its label and the agreement link, so a tap on any of them changes
     * the accepted state.
     */
    private View.OnClickListener readClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the flag first; for the agreement link the next branch forces it back to true,
            // so opening the agreement always counts as accepting it.
            isRead = !isRead;
            // Compares the tapped view's id with the resource looked up by name, so only the
            // agreement link opens the web view.
            if(InflaterUtils.getId(con,"txt_mc_agreement") == v.getId()){
                isRead = true;
                Bundle bundle = new Bundle();
                bundle.putInt("JumpWebType", 1);
                bundle.putString("JumpWebUrl", UrlMgr.getUserAgreementUrl());
                bundle.putString("JumpWebTitle", "注册许可协议");
                Intent intent = new Intent(con, MCHWebView.class);
                intent.putExtras(bundle);
                con.startActivity(intent);
            }
            // Redraws the checkbox from the final flag value, so the picture follows both toggles
            // and forced acceptance.
            if(isRead){
                btnRead.setBackgroundResource(
                        InflaterUtils.getDrawable(con, "sdk_remember_bg_set"));
            }else{
                btnRead.setBackgroundResource(InflaterUtils.getDrawable(
                        con, "sdk_remember_bg_unset"));
            }

        }
    };

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Runs after onAttach, so con is available for looking up the transparent style by name.
        setStyle(DialogFragment.STYLE_NO_FRAME, InflaterUtils.getStyleId(con, "myTransparent"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void getRegisterUserInfo(String userName, String password, boolean isSavedPWD) {
        // Clears the stored user id, account and token before saving, so no earlier session's
        // values are left behind with the new credentials.
        UserCenter.getInstance().setUserId(con, "");
        UserCenter.getInstance().setAccount(con, "");
        UserCenter.getInstance().setToken(con, "", "0");

        // Saves the name and password just registered, with the flag the presenter passes back.
        UserCenter.getInstance().saveUserInfo(con, userName, password, isSavedPWD);
        if (con != null && !con.isFinishing() && getDialog() != null &&
                getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
        // After success the user is sent straight to login, whether or not the dismiss check
        // passed.
        MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
    }

    @Override
    public void ShowMsg(int result, String msg) {
        if(rl_progressBar != null) {
            // Hides the overlay 1500 ms later rather than at once, so it stays up while the result
            // message appears.
            rl_progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_progressBar.setVisibility(View.GONE);
                }
            }, 1500L);
        }
        // Codes 153 and 152 show fixed network or server messages, 9, 22, 8, 36 and 37 show the
        // message passed in, 21 and 20 show fixed failure or success text, and any other code
        // shows nothing.
        switch (result) {
            case 153:
                ToastUtil.show(con, "网络异常");
                break;
            case 152:
                ToastUtil.show(con, "服务器异常");
                break;
            case 9:
                ToastUtil.show(con, msg);
                break;
            case 22:
                ToastUtil.show(con, msg);
                break;
            case 8:
                ToastUtil.show(con, msg);
                break;
            case 36:
                ToastUtil.show(con, msg);
                break;
            case 37:
                ToastUtil.show(con, msg);
                break;
            case 21:
                ToastUtil.show(con, "注册失败");
                break;
            case 20:
                ToastUtil.show(con, "注册成功");
                break;
            // Codes not listed show no message, though the overlay is still hidden by the delayed
            // task above.
            default:
                break;
        }
    }

    private void userRegister(String string_name, String string_password) {
        Lg.d(TAG + "userRegister string_name = " + string_name);
        // Creates the presenter on the first registration only and reuses it for later attempts in
        // the same fragment.
        if (userRegisterPresenter == null) {
            userRegisterPresenter = new UserRegisterPresenter(this);
        }
        // Shows the overlay before the call; ShowMsg is the only shown path that hides it again.
        rl_progressBar.setVisibility(View.VISIBLE);
        userRegisterPresenter.register(string_name, string_password, true);
    }

    /**
     * Collects account and password text in a bundle that becomes the dialog's arguments when show
     * is called.
     */
    public static class Builder {
        private Bundle mmBundle;

        public Builder() {
            mmBundle = new Bundle();
        }

        public PlatformQuickRegisterDialog.Builder setAccount(CharSequence text) {
            mmBundle.putCharSequence(KEY_ACCOUNT, text);
            return this;
        }

        public PlatformQuickRegisterDialog.Builder setPassword(CharSequence text) {
            mmBundle.putCharSequence(KEY_PASSWORD, text);
            return this;
        }

        private PlatformQuickRegisterDialog create() {
            PlatformQuickRegisterDialog dialog
                    = PlatformQuickRegisterDialog.newInstance(ARG_PARAM1, ARG_PARAM2);
            // Replaces the arguments newInstance set, so the dialog ends up holding only the
            // Builder's bundle.
            dialog.setArguments(mmBundle);

            Lg.d(TAG + "show fragment manager dialog = " + dialog);
            return dialog;
        }

        public PlatformQuickRegisterDialog show(FragmentManager fm) {
            PlatformQuickRegisterDialog dialog = null;
            // With no FragmentManager nothing is created and null is returned, so callers must
            // handle a null dialog.
            if (fm == null) {
                Lg.d(TAG + "show fragment manager is null.");
                return dialog;
            } else {
                dialog = create();
            }

            Lg.d(TAG + "show PlatformQuickRegisterDialog.");

            FragmentTransaction ft = fm.beginTransaction();
            // Adds the fragment under the TAG string with no container, so it appears only as a
            // dialog.
            ft.add(dialog, TAG);
            ft.show(dialog);
            // Commits even after the Activity saved its state, avoiding the exception commit would
            // throw then, at the risk of the change being lost if state is restored.
            ft.commitAllowingStateLoss();
            return dialog;
        }

    }

    /**
     * Keys the Builder uses to store account and password text in the fragment arguments.
     */
    protected final static String KEY_ACCOUNT = "mc_account";
    protected final static String KEY_PASSWORD = "mc_password";
}
