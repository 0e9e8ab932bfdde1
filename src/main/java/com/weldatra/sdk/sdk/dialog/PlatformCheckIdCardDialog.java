/*
 * Shows a real-name verification form as a frameless dialog fragment and sends the entered name
 * and ID number to a CheckIdCardPresenter, which reports back through showCheckIdCardResult or
 * ShowMsg. A submit goes through a double-click guard, empty checks, the separator and length
 * rules of checkChineseNameInput, and an optional ID pattern check before checkIdCardReq shows the
 * progress overlay and fires the request. The allow_closed flag, read from the arguments that
 * Builder fills, decides whether the close controls and the back key dismiss the dialog or hand
 * off to the SDK exit dialog. The con field holds the host Activity from onAttach and is used for
 * resources, toasts and exit calls.
 */
package com.weldatra.sdk.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.weldatra.sdk.sdk.login.CheckIdCardContract;
import com.weldatra.sdk.sdk.login.CheckIdCardPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.IdentityUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

@SuppressLint("NewApi")
public class PlatformCheckIdCardDialog extends DialogFragment implements CheckIdCardContract.View{

    private static final String TAG = "PlatformCheckIdCardDialog ";

    private String mParam1;
    private String mParam2;

    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";
    protected static final String KEY_ALLOW_CLOSED = "mc_allow_closed";

    /**
     * Host activity, reset in onAttach, so it is set before onCreate uses it for the style lookup
     * and before any view is built.
     */
    private Activity con;

    private EditText txtName;
    private EditText txtIdCard;
    /**
     * Defaults to false when no arguments were supplied, which lets the close controls dismiss the
     * dialog.
     */
    private boolean allow_closed = false;

    private RelativeLayout rl_progressBar;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onStart() {
        super.onStart();
    }

    private CheckIdCardPresenter checkIdCardPresenter;

    /**
     * No-argument constructor that the framework uses when it re-creates the fragment; con is then
     * filled by onAttach.
     */
    public PlatformCheckIdCardDialog(){

    }

    @SuppressLint("ValidFragment")
    public PlatformCheckIdCardDialog(Activity con) {
        this.con = con;
    }

    /**
     * Stores the two given strings as arguments; Builder.create replaces this bundle right
     * afterwards with its own.
     */
    static PlatformCheckIdCardDialog newInstance(String param1, String param2) {
        PlatformCheckIdCardDialog fragment = new PlatformCheckIdCardDialog();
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
        View containerView = inflater.inflate(InflaterUtils.getLayout(con,"sdk_dialog_platform_check_idcard"), container, false);
        Bundle bundle = getArguments();
        // Only the allow-closed flag is read back; the stored account and password keys are not
        // read anywhere in this class.
        if (bundle != null){
            allow_closed = bundle.getBoolean(KEY_ALLOW_CLOSED, false);
        }

        /*填写姓名输入框*/
        txtName = containerView.findViewById(InflaterUtils.getId(con,"txt_mc_check_pername"));
        /*实名认证输入框*/
        txtIdCard = containerView.findViewById(InflaterUtils.getId(con,"txt_mc_check_peridcard"));

        TextView btnBackRegister = containerView.findViewById(
                InflaterUtils.getId(con,"btn_mc_platform_quickregistertologin"));
        btnBackRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When closing is allowed by the flag and the dialog is still visible on a live
                // activity, it is only dismissed; in every other case, including allow_closed
                // being true, control passes to the SDK exit dialog with its exit callback.
                if (!allow_closed && con != null && !con.isFinishing() && getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                } else {
                    if (con != null) {
                        MCHApiFactory.getMCApi().exitDialog(con,
                                false, MCHApiFactory.getMCApi().getExitCallback());
                    }
                }
            }
        });

        TextView btnCancel = containerView.findViewById(
                InflaterUtils.getId(con,"btn_mc_platform_cancel_quickregister"));

        // The label follows the same branch as the click handler: with allow_closed false the
        // button just postpones verification, otherwise it leads to the exit dialog.
        if(!allow_closed){
            btnCancel.setText("暂不认证");
        }else {
            btnCancel.setText("退出游戏");
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same decision as the back-to-register button, so both buttons behave the same
                // way.
                if (!allow_closed && con != null && !con.isFinishing() && getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                } else {
                    if (con != null) {
                        MCHApiFactory.getMCApi().exitDialog(con,
                                false, MCHApiFactory.getMCApi().getExitCallback());
                    }
                }
            }
        });

        // 过滤特殊字符，只能输入中文
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Each inserted chunk is checked on its own; returning an empty string drops the
                // whole chunk, while null keeps the typed text as is.
                if (!IdentityUtil.checkNameChinese(String.valueOf(source))) {
                    return "";
                }
                return null;
            }
        };

        txtName.setFilters(new InputFilter[]{filter});

		/*提交认证按钮*/
        TextView btnRegister = containerView.findViewById(InflaterUtils.getId(con,"btn_mc_platform_quickregister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //check double click
                if (AppUtil.isDoubleClick(3000))
                    return;

                // The account is read only to be logged in checkIdCardReq; it is not sent with the
                // request.
                String userName = UserCenter.getInstance().getAccount(con);

                // 获取真实姓名
                String personName = txtName.getText().toString().trim();

                if (TextUtils.isEmpty(personName)) {
                    ToastUtil.show(con, "请输入您的姓名");
                    return;
                }

                // 获取身份证号
                String idcard = txtIdCard.getText().toString().trim();
                if (TextUtils.isEmpty(idcard)) {
                    ToastUtil.show(con, "请输入您的身份证号");
                    return;
                }

                // 判断是否合法的中文姓名
                if (checkChineseNameInput(personName)) {
                    if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(idcard)) {
                        if (TextUtils.isEmpty(personName)) {
                            ToastUtil.show(con, "请输入您的姓名");
                        }else {
                            ToastUtil.show(con, "请输入您的身份证号");
                        }
                        return;
                    }else {
                        // A switch value of "0" skips the ID number pattern check and sends the
                        // number as typed; any other value requires IdentityUtil.isRegexIdCard to
                        // pass first.
                        if ("0".equals(UserCenter.getInstance().getIdCheckSwitch())) {
                            checkIdCardReq(userName, personName, idcard);

                        } else if (IdentityUtil.isRegexIdCard(idcard)) {
                            checkIdCardReq(userName, personName, idcard);
                        } else {
                            ToastUtil.show(con, "请输入正确的身份证号");
                        }
                    }
                }

            }
        });

        // Relies on the dialog already existing while the view is being created; the listener is
        // set on each view creation.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With allow_closed true the back key does nothing visible, yet it is still
                    // consumed, so the dialog cannot be closed that way.
                    if (!allow_closed && con != null && !con.isFinishing() && getDialog() != null && getDialog().isShowing()) {
                        dismissAllowingStateLoss();
                    }
                    // 返回键始终被消费
                    handled = true;
                }
                return handled;
            }
        });

        rl_progressBar = containerView.findViewById(InflaterUtils.getId(con,"rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        // Passing null still marks the overlay clickable, so while it is shown it takes the taps
        // instead of the form controls below it.
        rl_progressBar.setOnClickListener(null);

        return containerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with a transparent theme looked up by name through the attached
        // activity.
        setStyle( STYLE_NO_FRAME, InflaterUtils.getStyleId(con,"myTransparent") );

    }

    /**
     * 显示实名验证结果
     * @param isValidate
     * @param real_num
     */
    @Override
    public void showCheckIdCardResult(String isValidate, String real_num) {

        // 返回值为"1"表示认证通过
        UserCenter.getInstance().setCheckIdCard(!TextUtils.isEmpty(isValidate) && isValidate.equals("1"));
        // 根据证件号设置年龄
        UserCenter.getInstance().setAge(IdentityUtil.getAgeByPsptNo(real_num));

        // The dismissal is guarded so a finishing activity or an already closed dialog is not
        // touched, but the login follow-up below runs in every case.
        if (con != null && !con.isFinishing() && getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }

        // 实名验证完成后，回调
        MCHApiFactory.getMCApi().afterLoginSuccCheckField();
    }

    /**
     * 实名认证失败，对错误结果做处理
     * @param code
     * @param msg
     */
    @Override
    public void ShowMsg(int code, String msg) {

        // The overlay is hidden 1.5 seconds later rather than at once, for every error code.
        if (rl_progressBar != null) {
            rl_progressBar.postDelayed(new Runnable() {
                public void run() {
                    rl_progressBar.setVisibility(View.GONE);
                }
            }, 1500);
        }

        // The first group of codes shows the server message as is; codes 21, 152 and 153 show
        // fixed texts, and any other code shows nothing.
        switch (code) {
            case 9:
            case 22:
            case 37:
            case 48:
            case 51:
            case 41:
            case 40:
                ToastUtil.show(con, msg);
                break;
            case 21:
                ToastUtil.show(con, "实名认证失败");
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
     * 实名认证检测中文姓名，去除某些特殊符号
     * @param name
     */
    private boolean checkChineseNameInput(String name) {
        boolean isLegalName = false;

        if (!TextUtils.isEmpty(name)) {
            // The middle dot is the only separator allowed, used between parts of transliterated
            // names.
            String searchChar =  "·";
            if (name.startsWith(searchChar)) {
                ToastUtil.show(con, "姓名不能以分隔·符号开头");
            } else if (name.endsWith(searchChar)) {
                ToastUtil.show(con, "姓名不能以分隔·符号结尾");
            } else {
                // The length is counted with the separator included, so the 2 to 32 limits apply
                // to the raw text.
                int originNameLength = name.length();

                if(originNameLength<2){
                    ToastUtil.show(con, "姓名最少2个中文汉字组成");
                }else if(originNameLength>32){
                    ToastUtil.show(con, "姓名最多32个中文汉字组成");
                }else {
                    String newName = name.replace(searchChar, "");
                    int newNameLength = newName.length();
                    //判断被拿走的是否大于1个
                    if (originNameLength - newNameLength > 1) {
                        ToastUtil.show(con, "姓名只能出现1次分隔·符号");
                    } else {
                        isLegalName = true;
                    }
                }
            }
        }
        return isLegalName;
    }

    /**
     * Collects the dialog arguments in one bundle; show is the only public way to build the dialog
     * through it.
     */
    public static class Builder {
        private Bundle mmBundle;

        public Builder() {
            mmBundle = new Bundle();
        }


        /**
         * @param account 账号
         * @return Builder 链式调用
         */
        public Builder  setAccount(final CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        /**
         * @param pwd 密码
         * @return Builder 链式调用
         */
        public Builder setPassword(final CharSequence pwd) {
            mmBundle.putCharSequence(KEY_PASSWORD, pwd);
            return this;
        }

        /**
         * @param allowClosed 是否可以关闭设置
         * @return Builder 链式调用
         */

        public Builder setForceClosed(final boolean allowClosed) {
            mmBundle.putBoolean(KEY_ALLOW_CLOSED, allowClosed);
            return this;
        }

        /**
         * 创建对话框对象
         *
         * @return PlatformCheckIdCardDialog 对话框对象
         */
        private PlatformCheckIdCardDialog create() {
            PlatformCheckIdCardDialog dialog = PlatformCheckIdCardDialog.newInstance(ARG_PARAM1, ARG_PARAM2);
            // Replaces the bundle set by newInstance, so only the builder's keys reach the
            // fragment.
            dialog.setArguments(mmBundle);
            Lg.d(TAG + "show fragment manager dialog = " + dialog);
            return dialog;
        }

        /**
         * 显示对话框
         *
         * @param fm FragmentManager
         * @return PlatformCheckIdCardDialog 对象，fm为空时返回null
         */
        public PlatformCheckIdCardDialog show(final FragmentManager fm) {
            PlatformCheckIdCardDialog dialog = null;
            // With no FragmentManager nothing is shown and null is returned, so callers must check
            // the result.
            if (fm == null) {
                Lg.d(TAG + "show fragment manager is null.");
            } else {
                dialog = create();
                Lg.d(TAG + "show PlatformCheckIdCardDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                // Commits even after the activity has saved its state, which avoids the exception
                // a plain commit would throw then, at the cost of the dialog not being restored.
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }
    }

    /**
     * username is only logged.
     */
    private void checkIdCardReq(String username,String personName, String idCard){
        Lg.d(TAG + "checkIdCardReq account = " + username);
        // The presenter is created lazily on the first submit and reused for later ones.
        if (checkIdCardPresenter == null) {
            checkIdCardPresenter = new CheckIdCardPresenter(this);
        }
        // The overlay stays up until ShowMsg hides it or the dialog is dismissed on success.
        rl_progressBar.setVisibility(View.VISIBLE);
        checkIdCardPresenter.requestCheckIdCard("check_id_card", personName , idCard);

    }
}
