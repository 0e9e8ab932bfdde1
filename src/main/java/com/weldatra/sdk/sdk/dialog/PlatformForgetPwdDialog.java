/*
 * Runs a password-reset dialog. The user enters an account, a phone number, an SMS code and a new
 * password, and local checks run before any request goes out. The code button starts a Timer and
 * asks GetCodePresenter for a code. Submit shows a progress overlay and hands the form to
 * ForgetPWDPresenter. Both presenters answer through the contract view methods below. Timer ticks
 * set timerRunning, and while it is set the back link and back key refuse to return to the login
 * screen. Builder puts the account into the arguments and adds the fragment through a transaction.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.login.ForgetPWDContract;
import com.weldatra.sdk.sdk.login.ForgetPWDPresenter;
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
 * 忘记密码界面
 *
 */
@SuppressLint("NewApi")
public class PlatformForgetPwdDialog extends DialogFragment implements
		ForgetPWDContract.View, Timer.OnTimeCallBack, GetCodeContract.View {
	private static final String TAG = "PlatformForgetPwdDialog ";
	/**
	 * Argument key whose value pre-fills the account field in onCreateView; Builder.setAccount
	 * writes it.
	 */
	protected static final String KEY_ACCOUNT = "mc_account";
	protected static final String KEY_PASSWORD = "mc_password";
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private RelativeLayout rl_progressBar;
	private String mParam1;
	private String mParam2;

	private EditText txtAccount; // 用户名
	private EditText txtPhone; // 手机号
	private Activity con;
	private ForgetPWDPresenter forgetPWDPresenter;
	private EditText txtCode; // 验证码
	private GetCodePresenter getCodePresenter;
	private TextView tvCode;
	private Timer timer;
	private EditText txtPassword; // 新密码
	private TextView btnRegister;
	/**
	 * Set by each timer tick whose time is 50 or more, and cleared by ticks below 50, by onTimeUp
	 * and by onDestroy.
	 */
	private boolean timerRunning = false;

	// 必须提供一个无参的公共构造函数
	public PlatformForgetPwdDialog() {

	}

	/**
	 * Builder.create calls this and then replaces the whole arguments bundle with its own, so
	 * these two entries do not survive that path.
	 */
	static PlatformForgetPwdDialog newInstance(String param1, String param2) {
		PlatformForgetPwdDialog fragment = new PlatformForgetPwdDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("ValidFragment")
	public PlatformForgetPwdDialog(Activity con) {
		this.con = con;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached activity replaces any activity given to the constructor; onCreate and
		// onCreateView resolve resources by name through con, so it must be set before they run.
		this.con = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState ) {
		// 绑定xml中view
		View containerView = inflater.inflate(InflaterUtils.getLayout(con, "sdk_dialog_platform_forget_pwd"), container, false);

		txtAccount = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_platform_quickregister_account"));
		txtPhone = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_regph_phone"));
		txtCode = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_regph_code"));
		tvCode = containerView
				.findViewById(InflaterUtils.getId(con, "btn_mc_regph_getcode"));

		txtPassword = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_platform_quickregister_password"));

		// A missing bundle or an empty account leaves the account field as the layout defines it.
		Bundle bundle = getArguments();
		String account = "";
		if (null != bundle) {
			account = bundle.getString(KEY_ACCOUNT, "");
		}
		if (!TextUtils.isEmpty(account)) {
			txtAccount.setText(account);
		}


		// 获取验证码
		timer = new Timer(con, tvCode, 60);
		// Timer reports back through onTiming and onTimeUp, which drive the code button's label,
		// its enabled state and timerRunning.
		timer.setTimeUpCallBack(this);
		tvCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that AppUtil.isDoubleClick(3000) flags are dropped, so repeated taps do
				// not send duplicate code requests.
				if (AppUtil.isDoubleClick(3000)) {
					return;
				}
				String phone = txtPhone.getText().toString().trim();
				if (!TextUtils.isEmpty(phone)) {
					// Accepts an optional +86 or 86 prefix, then 1, then a digit from 3 to 9, then
					// nine more digits; for example 8613912345678 matches, but 12345678901 fails
					// because its second digit is 2.
					String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
					Pattern pattern = Pattern.compile(reg);
					Matcher matcher_phone = pattern.matcher(phone);
					boolean b_phone = matcher_phone.matches();

					if (!b_phone) {
						ToastUtil.show(con, "请输入正确的手机号码");
					} else {
						if (null != timer) {
							// The timer starts before the request is sent, so the button is
							// disabled at once; handCodeResult later ends the countdown.
							timer.startTimer();
						}
						getCode(phone);
					}
				} else {
					ToastUtil.show(con, "手机号不能为空");
				}
			}
		});

		// 返回登录
		TextView btnBackRegister = containerView
				.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregistertologin"));
		btnBackRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While timerRunning is set, the user stays on this dialog and only sees a toast.
				if(!timerRunning){
					if (con != null && !con.isFinishing()) {
						if (getDialog() != null) {
							if (getDialog().isShowing()) {
								dismissAllowingStateLoss();
							}
						}
					}
					// The login screen is opened even when the dialog could not be dismissed
					// because the activity is finishing.
					MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
				}else{
					ToastUtil.show(con, "请稍等片刻~");
				}
				
			}
		});

		// 提交找回密码
		 btnRegister = containerView
				.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregister"));
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtil.isDoubleClick(3000)) {
					return;
				}
				// 获取用户输入的数据
				String account = txtAccount.getText().toString().trim();
				String phone = txtPhone.getText().toString().trim();
				String code = txtCode.getText().toString().trim();
				String password = txtPassword.getText().toString().trim();

				// 检测用户输入的数据
				if (checkInputFields(account,phone, code, password)) {
					forgetPwdCommit(account,phone, code, password);
				}
			}
		});

		// The back key is always consumed, even while timerRunning blocks leaving, so back never
		// cancels the dialog on its own; other keys pass through.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(!timerRunning){
						if (con != null && !con.isFinishing()) {
							if (getDialog() != null) {
								if (getDialog().isShowing()) {
									dismissAllowingStateLoss();
								}
							}
						}
						MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
					}
					return true;
				}
				return false;
			}
		});

		rl_progressBar = containerView.findViewById(InflaterUtils.getId(con, "rl_progressBar_vv"));
		rl_progressBar.setVisibility(View.GONE);
		// Setting even a null listener makes the overlay clickable, so while it is visible it
		// absorbs touches aimed at the fields beneath it.
		rl_progressBar.setOnClickListener(null);

		return containerView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is looked up by name through con, which onAttach has already set by this
		// point.
		setStyle(DialogFragment.STYLE_NO_TITLE, InflaterUtils.getStyleId(con, "myTransparent"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it no longer calls back into a destroyed fragment's views.
		timerRunning = false;
		if (timer != null){
			timer.stopTimer();
		}
	}

	@Override
	public void onTiming(long time) {
		timerRunning = true;
		// Only ticks with time 50 or more keep leaving blocked; for example, time 55 keeps the
		// flag set, and from 49 down the back link works again although the button stays disabled.
		if(time < 50){
			timerRunning = false;
		}
		tvCode.setEnabled(false);
		tvCode.setText("重新获取(" + time + ")");
	}

	@Override
	public void onTimeUp() {
		// Resets the flag and the button together, so a new code can be requested.
		timerRunning = false;
		if (timer != null){
			timer.stopTimer();
		}
		tvCode.setEnabled(true);
		tvCode.setText("获取验证码");
	}

	/******************** ForgetPWDContract.View 相关 start ********************/

	/**
	 * 检测用户输入
	 * 
	 * @return 输入是否有效
	 */
	private boolean checkInputFields(String string_name, String phone, String code, String pwd) {
		// 1. 判断手机号码是否有效
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(con, "手机号不能为空");
			return false;
		}
		// Checks run in this order: phone, then code, then password. The first failure shows a
		// single toast and returns false. The account argument is never checked.
		String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher_phone = pattern.matcher(phone);
		boolean b_phone = matcher_phone.matches();

		if (!b_phone) {
			ToastUtil.show(con, "请输入正确的手机号码");
			return false;
		}

		// 2. 判断验证码是否有效
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(con, "手机验证码不能为空");
			return false;
		}
		// The code must be 4 to 8 digits, such as 1234 or 12345678.
		Pattern pattern_code = Pattern.compile("^[0-9]{4,8}$");
		Matcher matcher_code = pattern_code.matcher(code);
		boolean b_code = matcher_code.matches();
		if(!b_code){
			ToastUtil.show(con, "请输入正确的验证码");
			return false;
		}

		// 3. 判断密码是否有效
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show(con, "密码不能为空");
			return false;
		}
		// The password may use letters, digits and underscore only, with a length of 6 to 20
		// characters.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]{6,20}$");
		Matcher m = p.matcher(pwd);
		boolean b_pwd = m.matches();
		if (!b_pwd) {
			ToastUtil.show(con, "请输入新密码,6-16位");
			return false;
		}
		return true;
	}

	@Override
	public void showForgetPWDResult(String response, String string_name, String pwd) {
		// Clears the stored token before saving the new credentials. The last argument to
		// saveUserInfo is true only when pwd is non-empty.
		UserCenter.getInstance().setToken(con, "", "0"); // 删除token
		UserCenter.getInstance().saveUserInfo(con, string_name, pwd,  !TextUtils.isEmpty(pwd)); // 保存用户信息
		// 找回密码成功, 关闭当前界面

		if (con != null && !con.isFinishing()) {
			if (getDialog() != null) {
				if (getDialog().isShowing()) {
					dismissAllowingStateLoss();
				}
			}
		}
		MCHApiFactory.getMCApi().toUserLogin(MCHApiFactory.getMCApi().getUserInfoCallback());
	}

	@Override
	public void ShowMsg(int result, String msg) {
		// Every message, success or failure, hides the progress overlay 1500 ms later.
		if (rl_progressBar != null) {
			rl_progressBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_progressBar.setVisibility(View.GONE);
				}
			}, 1500);
		}
		// Codes 32, 152, 153 and 21 show fixed text. The other listed codes show msg from the
		// presenter. Unlisted codes show nothing.
		switch (result) {
		case  32:
			ToastUtil.show(con, "获取验证码失败");
			break;
		case  33:
			ToastUtil.show(con, msg);
			break;
		case  34:
			ToastUtil.show(con, msg);
			break;
		case  35:
			ToastUtil.show(con, msg);
			break;
		case  37:
			ToastUtil.show(con, msg);
			break;
		case  8:
			ToastUtil.show(con, msg);
			break;
		case  9:
			ToastUtil.show(con, msg);
			break;
		case 22:
			ToastUtil.show(con, msg);
			break;
		case 51:
			ToastUtil.show(con, msg);
			break;
		case 52:
			ToastUtil.show(con, msg);
			break;
		case 53:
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
		case  152:
			ToastUtil.show(con, "服务器异常");
			break;
		case  153:
			ToastUtil.show(con, "网络异常");
			break;
		case 21:
			ToastUtil.show(con, "找回密码失败");
			break;

		default:
			break;
		}
	}

	/******************** ForgetPWDContract.View 相关 end ********************/

	/******************** GetCodeContract.View 相关 start ********************/
	@Override
	public void handCodeResult(String response) {
		// Any code response ends the countdown early, which re-enables the button and clears
		// timerRunning.
		onTimeUp();
	}
	/******************** GetCodeContract.View 相关 end ********************/

	private void getCode(String phone) {
		Lg.d(TAG + "getCode Phone = " + phone);
		if (null == getCodePresenter) {
			getCodePresenter = new GetCodePresenter(this);
		}
		// The number that passed validation is normalized by AppUtil.regexPhoneNum before it is
		// sent.
		phone = AppUtil.regexPhoneNum(phone);
		getCodePresenter.requestCode("get_phone_code", phone, "findpwd");
	}

	private void forgetPwdCommit(String name, String phone, String code, String pwd) {
		Lg.d(TAG + "forgetPwdCommit string_name = " + name + ", phone = " + phone + ", code = " + code);
		if (null == forgetPWDPresenter) {
			forgetPWDPresenter = new ForgetPWDPresenter(this);
		}
		phone = AppUtil.regexPhoneNum(phone);
		// The overlay stays visible until ShowMsg hides it or a successful result dismisses the
		// dialog.
		rl_progressBar.setVisibility(View.VISIBLE);
		forgetPWDPresenter.requestForgetPWD("forget_pwd", name, phone, code, pwd);
	}


	/**
	 * 用于dialog的静态构造
	 */
	public static class Builder {
		private Bundle mmBundle = new Bundle();

		Builder setAccount(CharSequence account){
			mmBundle.putCharSequence(KEY_ACCOUNT, account);
			return this;
		}

		Builder setPassword(CharSequence pwd){
			mmBundle.putCharSequence(KEY_PASSWORD, pwd);
			return this;
		}

		private PlatformForgetPwdDialog create(){
			PlatformForgetPwdDialog dialog = newInstance(ARG_PARAM1, ARG_PARAM2);
			// Replaces the arguments that newInstance set, so only the keys put in by this Builder
			// reach onCreateView.
			dialog.setArguments(mmBundle);
			Lg.d(TAG + "show fragment manager dialog = " + dialog);
			return dialog;
		}

		public PlatformForgetPwdDialog show(FragmentManager fm){
			PlatformForgetPwdDialog dialog = null;
			// With a null manager nothing is shown and show returns null.
			if(null == fm){
				Lg.d(TAG + "show fragment manager is null.");
			}else{
				dialog = create();
				Lg.d(TAG + "show PlatformForgetPwdDialog.");
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(dialog, TAG);
				ft.show(dialog);
				// The commit goes through even after the activity has saved its state, at the cost
				// of losing the transaction if that state is restored.
				ft.commitAllowingStateLoss();	// 允许丢失
			}
			return dialog;
		}
	}
}
