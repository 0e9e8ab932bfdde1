/*
 * Shows a phone-number login dialog that takes a number and an SMS code, sends the code request
 * and the login through two presenters, and stores the returned account before closing. The
 * get-code click checks the number, starts a countdown and then asks for a code, while the login
 * click validates both fields before the login call. Timer ticks set timerRunning, which the back
 * key and the back-to-login link read to decide whether closing is allowed. The presenters report
 * back through the contract callbacks, which save the user, show result toasts or reset the code
 * button. Callers build the dialog with Builder, whose bundle carries the account that pre-fills
 * the phone field.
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
import android.widget.TextView;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.login.GetCodeContract;
import com.weldatra.sdk.sdk.login.GetCodePresenter;
import com.weldatra.sdk.sdk.login.PhoneRegisterContract;
import com.weldatra.sdk.sdk.login.PhoneRegisterPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.Timer;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the view for both presenters and as the countdown listener, so results and ticks all
 * land on this one fragment.
 */
@SuppressLint("NewApi")
public class PlatformPhoneLoginDialog extends DialogFragment implements
		PhoneRegisterContract.View, Timer.OnTimeCallBack, GetCodeContract.View {
	private static final String TAG = "PlatformPhoneLoginDialog ";

	/**
	 * Each presenter is created on first use and reused for later requests.
	 */
	private PhoneRegisterPresenter phoneRegisterPresenter;
	private GetCodePresenter getCodePresenter;

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	protected static final String KEY_ACCOUNT = "mc_account";
	protected static final String KEY_PASSWORD = "mc_password";

	private String mParam1;
	private String mParam2;
	/**
	 * Used for resource lookup, toasts and finishing checks; it is set by the Activity constructor
	 * and replaced in onAttach.
	 */
	private Activity con;

	private EditText txtPhone;
	private EditText txtCode;
	private TextView tvCode;
	private TextView btnLogin;

	/**
	 * True while the countdown blocks closing; onTiming, onTimeUp and onDestroy change it.
	 */
	private boolean timerRunning = false;

	private Timer timer;

	public PlatformPhoneLoginDialog() {

	}

	/**
	 * Keeps the activity before attach so it is set before onAttach runs.
	 */
	@SuppressLint("ValidFragment")
	public PlatformPhoneLoginDialog(Activity con) {
		this.con = con;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment PlatformPhoneLoginDialog.
	 */
	static PlatformPhoneLoginDialog newInstance(String param1, String param2) {
		PlatformPhoneLoginDialog fragment = new PlatformPhoneLoginDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Refreshes the activity reference on every attach, including when the system recreates
		// the fragment with the empty constructor.
		con = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View containerView = inflater.inflate(
				InflaterUtils.getLayout(con, "sdk_dialog_platform_phone_login"),
				container, false);
		txtPhone = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_regph_phone"));
		txtCode = containerView
				.findViewById(InflaterUtils.getId(con, "txt_mc_regph_code"));
		tvCode = containerView
				.findViewById(InflaterUtils.getId(con, "btn_mc_regph_getcode"));

		// Only the account value is used; when it is non-empty it pre-fills the phone field.
		String account = "";
		Bundle bundle = getArguments();
		if (null != bundle) {
			account = bundle.getString(KEY_ACCOUNT, "");
			bundle.getString(KEY_PASSWORD, "");
		}
		if (!TextUtils.isEmpty(account)) {
			txtPhone.setText(account);
		}

		// The countdown writes to the get-code text view and calls back into onTiming and
		// onTimeUp.
		timer = new Timer(con, tvCode, 60);
		timer.setTimeUpCallBack(this);

		tvCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String string_phone = txtPhone.getText().toString().trim();
				if (!TextUtils.isEmpty(string_phone)) {
					// Allows an optional +86 or 86 prefix and then 11 digits starting 1 and then 3
					// to 9; for example "+8613812345678" matches, while "12345678901" fails on its
					// second digit.
					String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
			        Pattern pattern = Pattern.compile(reg);
			        Matcher matcher_phone = pattern.matcher(string_phone);
			        boolean b_phone = matcher_phone.matches();
			        if (!b_phone) {
			        	ToastUtil.show(con,"请输入正确的手机号码");
			        } else {
						// The countdown starts before the request, so the button is locked even if
						// the request fails at once.
						if (null != timer) {
							timer.startTimer();
						}
						getCode(string_phone);
			        }
				} else {
					ToastUtil.show(con,"手机号不能为空");
				}
			}
		});

		// 返回登录
		TextView btnBackRegister = containerView
				.findViewById(InflaterUtils.getId(con,
						"btn_mc_platform_quickregistertologin"));
		btnBackRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前Dialog
				if (!timerRunning) {
					// Dismisses only while the activity is alive and the dialog is showing, so a
					// late click does not touch a finished window.
					if (con != null && !con.isFinishing() && null != getDialog() && getDialog().isShowing()) {
						dismissAllowingStateLoss();
					}
					// Hands control to the account login flow using the callback the API already
					// holds.
					MCHApiFactory.getMCApi().toUserLogin(
							MCHApiFactory.getMCApi().getUserInfoCallback());
				}else {
					ToastUtil.show(con,"请稍等片刻~");
				}
			}
		});

		btnLogin = containerView.findViewById(InflaterUtils
				.getId(con, "btn_mc_platform_quickregister"));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String string_phone = txtPhone.getText().toString().trim();
				String string_code = txtCode.getText().toString().trim();

				// Login always goes with an empty password, so only the phone number and code
				// identify the user.
				if (checkInputFields("", string_phone, string_code, "")) {
					phoneLogin(string_phone, string_code, "");
				}
			}
		});
		
		// Set here rather than in onCreate because getDialog() is only available once the dialog
		// has been created.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!timerRunning) {
						// 关闭当前Dialog
						if (con != null && !con.isFinishing() && null != getDialog() && getDialog().isShowing()) {
							dismissAllowingStateLoss();
						}
					}
					// The back key is consumed even when closing is blocked, so the system never
					// cancels the dialog during the countdown lock.
					handled = true;
				}

				return handled;
			}
		});

		return containerView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The style id is looked up by name through the activity, so con must already be set when
		// onCreate runs.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				InflaterUtils.getStyleId(con, "myTransparent"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep calling into views of a destroyed fragment.
		timerRunning = false;
		if (null != timer) {
			timer.stopTimer();
		}
	}

	@Override
	public void getPhoneRegisterUserInfo(String account, String phone,
			String pwd) {
		handleSaveInfo(account, phone, pwd);
	}
	
	private void handleSaveInfo(String account, String phone,
			String pwd) {
		// The last flag is true only when a password came back; the saved user is then requested
		// again before the dialog closes.
		UserCenter.getInstance().saveUserInfo(con, account, pwd,
				!TextUtils.isEmpty(pwd));
		MCHApiFactory.getMCApi().requestUserInfo();
		if (con != null && !con.isFinishing() && null != getDialog() && getDialog().isShowing()) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void ShowMsg(int result, String msg) {
		// Codes 21, 32, 152 and 153 show fixed messages, the other listed codes show the server
		// message, and any unlisted code shows nothing.
		switch (result) {
		case 8:
			ToastUtil.show(con,msg);
			break;
		case 9:
			ToastUtil.show(con,msg);
			break;
		case 20:
			ToastUtil.show(con,msg);
			break;
		case 21:
			ToastUtil.show(con,"注册失败");
			break;
		case 22:
			ToastUtil.show(con,msg);
			break;
		case 32:
			ToastUtil.show(con,"获取验证码失败");
			break;
		case 33:
			ToastUtil.show(con,msg);
			break;
		case 35:
			ToastUtil.show(con,msg);
			break;
		case 36:
			ToastUtil.show(con,msg);
			break;
		case 37:
			ToastUtil.show(con,msg);
			break;
		case 54:
			ToastUtil.show(con,msg);
			break;
		case 55:
			ToastUtil.show(con,msg);
			break;
		case 56:
			ToastUtil.show(con,msg);
			break;
		case 152:
			ToastUtil.show(con,"服务器响应失败");
			break;
		case 153:
			ToastUtil.show(con,"网络异常");
			break;
		default:
			break;
		}
	}

	@Override
	public void handCodeResult(String response) {
		// Any code result, whatever the response, ends the countdown and re-enables the get-code
		// button.
		onTimeUp();
	}

	@Override
	public void onTiming(long time) {
		timerRunning = true;
		// Closing stays blocked only at the start of the countdown: with the timer built from 60,
		// a tick of 55 keeps the dialog locked, while 49 unlocks it and the text keeps counting.
		if (time < 50) {
			timerRunning = false;
		}
		tvCode.setEnabled(false);
		tvCode.setText("重新获取(" + time + ")");
	}

	@Override
	public void onTimeUp() {
		// Clears the lock and restores the button label, whether reached by the timer or by a code
		// result.
		timerRunning = false;
		if (null != timer) {
			timer.stopTimer();
		}
		tvCode.setEnabled(true);
		tvCode.setText("获取验证码");
	}

	/**
	 * Checks fields in order and shows only the first failure's toast; account and password are
	 * accepted but not read.
	 */
	private boolean checkInputFields(String account, String phone, String code,
			String password) {
		String reg = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
        Pattern pattern = null;
        Matcher matcher_account = null;
        boolean b_account = false;
        
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(con,"手机号不能为空");
		} else {
	        pattern = Pattern.compile(reg);
	        matcher_account = pattern.matcher(phone);
	        b_account = matcher_account.matches();
	        if (!b_account) {
	        	ToastUtil.show(con,"请输入正确的手机号码");
	        } else {
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(con,"手机验证码不能为空");
				} else {
					// The code must be 4 to 8 digits, so "1234" passes and "12a4" or "123" fails.
					reg = "^[0-9]{4,8}$";
			        pattern = Pattern.compile(reg);
			        matcher_account = pattern.matcher(code);
			        b_account = matcher_account.matches();
			        if (!b_account) {
			        	ToastUtil.show(con,"请输入正确的验证码");
				    } else {
				        return true;
				    }
				}
	        }
		}
		
		return false;
	}
	
	private void getCode(String string_phone) {
		Lg.d(TAG + "getCode Phone = " + string_phone);
		if (null == getCodePresenter) {
			getCodePresenter = new GetCodePresenter(this);
		}
		
		String regPhone = AppUtil.regexPhoneNum(string_phone);
		// The action name and the "phologin" scene tell the presenter which kind of code to
		// request.
		getCodePresenter.requestCode("get_phone_code", regPhone, "phologin");
	}

	private void phoneLogin(String string_phone, String string_code,
			String string_password) {
		Lg.d(TAG + "phone login phone = " + string_phone);
		if (null == phoneRegisterPresenter) {
			phoneRegisterPresenter = new PhoneRegisterPresenter(this);
		}
		
		String regPhone = AppUtil.regexPhoneNum(string_phone);
		// The presenter's result comes back through getPhoneRegisterUserInfo on success or ShowMsg
		// otherwise.
		phoneRegisterPresenter.phoneRegister("phone_login", regPhone, string_code,
				string_password);
	}

	/**
	 * Gathers account and password into a bundle that becomes the dialog's arguments.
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

		private PlatformPhoneLoginDialog create() {
			PlatformPhoneLoginDialog dialog = PlatformPhoneLoginDialog
					.newInstance(ARG_PARAM1, ARG_PARAM2);
			// Replaces the bundle that newInstance set, so only the account and password keys
			// reach onCreateView.
			dialog.setArguments(mmBundle);
			Lg.d(TAG + "show fragment manager dialog = " + dialog);
			return dialog;
		}

		public PlatformPhoneLoginDialog show(FragmentManager fm) {
			PlatformPhoneLoginDialog dialog = null;
			// With a null manager nothing is shown and null is returned, so callers must check the
			// result.
			if (null == fm) {
				Lg.d(TAG + "show fragment manager is null.");
			} else {
				dialog = create();
				Lg.d(TAG + "show PlatformPhoneLoginDialog.");
				 FragmentTransaction ft = fm.beginTransaction();
				 ft.add(dialog, TAG);
				 ft.show(dialog);
				// Allows committing after state save, so showing from a paused activity does not
				// throw, though the dialog may be lost on restore.
				ft.commitAllowingStateLoss();
			}

			return dialog;
		}
	}

}
