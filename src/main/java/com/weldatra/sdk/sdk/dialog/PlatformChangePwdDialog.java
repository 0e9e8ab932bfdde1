/*
 * Shows a frameless dialog where the user enters the old password and a new one twice, checks the
 * input locally, then passes the change to ChangePWDPresenter and reacts through the
 * ChangePWDContract.View callbacks. Builder puts the account and password into the arguments and
 * adds the fragment with a transaction that tolerates state loss. onAttach stores the activity,
 * onCreate picks the style, and onCreateView reads the arguments and wires the buttons and back
 * key. Submitting shows a progress overlay; ShowMsg hides it 1.5 s later and toasts by result
 * code, while showChangePWDResult saves the user and closes the dialog.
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
import com.weldatra.sdk.sdk.login.ChangePWDContract;
import com.weldatra.sdk.sdk.login.ChangePWDPresenter;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.weldatra.sdk.utils.AppUtil;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PlatformChangePwdDialog extends DialogFragment implements ChangePWDContract.View{
	
	
	
	/**
	 * 接收跳转过来的账号信息.
	 */
	protected static final String KEY_ACCOUNT = "mc_account";
	/**
	 * 接收跳转过来的密码信息.
	 */
	protected static final String KEY_PASSWORD = "mc_password";
	
	/**
	 * Old, new and confirm fields; they are assigned in onCreateView and read when the submit
	 * button is clicked.
	 */
	private EditText txtOldPassword,txtPassword,txtPassword_two;
	private String account = "";
	private String pwd = "";
	/**
	 * Created lazily on the first valid submit and reused for later submits from the same dialog.
	 */
	private ChangePWDPresenter changePWDPresenter;
	
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Used as the context for resource lookups and toasts, and checked before each dismiss so a
     * finishing activity is not touched.
     */
    private Activity con;
    
    private RelativeLayout rl_progressBar;
    
    private static final String TAG = "PlatformChangePwdDialog ";
    
    public PlatformChangePwdDialog() {
        // Required empty public constructor
    }
    
    @SuppressLint("ValidFragment")
	public PlatformChangePwdDialog(Activity con){
    	this.con = con;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlatformChangePwdDialog.
     */
    static PlatformChangePwdDialog newInstance(String param1, String param2) {
    	PlatformChangePwdDialog fragment = new PlatformChangePwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// onAttach runs before onCreate, so con is already set when onCreate looks up the style id
    	// through it.
    	con = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Missing keys fall back to "", so account is never null when passed to startChangePwd.
    	Bundle bundle = getArguments();
    	if (bundle != null) {
    		this.account = bundle.getString(KEY_ACCOUNT, "");
            this.pwd = bundle.getString(KEY_PASSWORD, "");
		}
    	
    	View containerView = inflater.inflate(InflaterUtils.getLayout(con, "sdk_dialog_platform_modify_pwd"),
                container, false);

        // 获得xml UI控件
    	txtOldPassword = containerView.findViewById(InflaterUtils.getId(con, "txt_mc_platform_quickregister_password_old")); // 旧密码
    	txtPassword = containerView.findViewById(InflaterUtils.getId(con,"txt_mc_platform_quickregister_password")); // 新密码
    	txtPassword_two = containerView.findViewById(InflaterUtils.getId(con, "txt_mc_platform_quickregister_password_two")); // 确认密码
        
        TextView btnBackRegister = containerView.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregistertologin"));
        // 后退按钮
        btnBackRegister.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// The dismiss only happens while the activity is alive and the dialog is showing,
        		// so repeated taps after closing do nothing.
        		if (con != null && !con.isFinishing() && getDialog() != null
                        && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }
        	}
    	});
        
        
        TextView btnRegister = containerView.findViewById(InflaterUtils.getId(con, "btn_mc_platform_quickregister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that the helper reports as repeats within its 3000 ms window are ignored,
				// which avoids sending duplicate requests.
				if (!AppUtil.isDoubleClick(3000)) {
					String oldPassword = txtOldPassword.getText().toString().trim();
					String password = txtPassword.getText().toString().trim();
					String rePwd = txtPassword_two.getText().toString().trim();
					if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(rePwd)) {
						
						if (TextUtils.isEmpty(account)) {
						}
						// Only the first empty field gets a toast, checked in order: old, then
						// new, then confirm.
						if (TextUtils.isEmpty(oldPassword)) {
							ToastUtil.show(con, "旧密码不能为空");
						}else if(TextUtils.isEmpty(password)){
							ToastUtil.show(con, "新密码不能为空");
						}else if (TextUtils.isEmpty(rePwd)) {
							ToastUtil.show(con, "确认密码不能为空");
						}
					}else{
						// Accepts only letters, digits and underscore, 6 to 20 characters; for
						// example "abc_12" passes and "abc-12" fails.
						String reg = "^[a-zA-Z0-9_]{6,20}$";
		                Pattern pattern = Pattern.compile(reg);
		                Matcher matcher_oldpwd = pattern.matcher(oldPassword);
		                Matcher matcher_newpwd = pattern.matcher(password);
		                boolean b_opwd = matcher_oldpwd.matches();
		                boolean b_npwd = matcher_newpwd.matches();
		                if (!b_opwd) {
							ToastUtil.show(con, "请输入旧密码,6-16位");
						}else if (!b_npwd) {
							ToastUtil.show(con, "请输入新密码,6-16位");
						}else if (!password.equals(rePwd)){
							ToastUtil.show(con, "新密码与确认密码不一致");
						}else{
							//开始修改密码
							startChangePwd(account, oldPassword, password);
							
						}	
					}
				}
			}
		});
        
        //dialog监听后退事件，关闭
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {  
	        @Override 
	        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	            // The back key is consumed on both its down and up events; the first dismisses the
	            // dialog and the second is swallowed because the showing check fails.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {  
	                if (con != null && !con.isFinishing() && getDialog() != null
	                        && getDialog().isShowing()) {
	                    dismissAllowingStateLoss();
	                }
	                return true;  
	            } else {  
	                return false;
	            }  
	        }  
	    }); 
        
		// getDialog() was dereferenced above, so this view must be built while the fragment is
		// shown as a dialog.
		rl_progressBar = containerView.findViewById(InflaterUtils.getId(con, "rl_progressBar_vv"));
        rl_progressBar.setVisibility(View.GONE);
        
        // Registering even a null listener makes the overlay clickable, so while visible it
        // absorbs touches meant for the form beneath.
        rl_progressBar.setOnClickListener(null);
        return containerView;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless style, with its theme resolved by name at runtime like the layout and view
		// ids.
		setStyle(DialogFragment.STYLE_NO_FRAME,
                InflaterUtils.getStyleId(con, "myTransparent"));
	}

    @Override
    public void onStart() {
    	super.onStart();
    }

	@Override
	public void showChangePWDResult(String response, String name, String pwd) {
		// The last flag is true only for a non-null, non-empty password. Here pwd is the
		// parameter, which shadows the field of the same name.
		UserCenter.getInstance().saveUserInfo(
				con, name, pwd, pwd != null && !"".equals(pwd));
		
		if (con != null && !con.isFinishing() && getDialog() != null
                && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
	}

	@Override
	public void ShowMsg(int result, final String msg) {
		
		if (rl_progressBar != null) {
			// The overlay stays visible for 1500 ms after any result before it is hidden, whatever
			// the code.
			rl_progressBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_progressBar.setVisibility(View.GONE);
				}
			}, 1500);
		}
		
		
		// Codes 9, 22, 37, 49, 50 and 51 show the message passed in; 21, 152 and 153 show fixed
		// texts; any other code shows nothing.
		switch (result) {
		case 9:
			ToastUtil.show(con, msg);
			break;
		case 21:
		    ToastUtil.show(con, "修改密码失败");
		    break;
		case 22:
			ToastUtil.show(con, msg);
			break;
		case 37:
			ToastUtil.show(con, msg);
			break;
		case 49:
			ToastUtil.show(con, msg);
			break;
		case 50:
			ToastUtil.show(con, msg);
			break;
		case 51:
			ToastUtil.show(con, msg);
			break;
		case 152:
			ToastUtil.show(con, "服务器异常");
			
			break;
		case 153:
			ToastUtil.show(con, "网络异常");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始修改密码
	 * @param name
	 * @param oldpwd
	 * @param newpwd
	 */
	private void startChangePwd(String name,String oldpwd,String newpwd){
		Lg.d(TAG + "startChangePwd "+"name = " + name);
		
		// One presenter per dialog, built with this view so its results come back to ShowMsg and
		// showChangePWDResult.
		if (changePWDPresenter == null) {
			changePWDPresenter = new ChangePWDPresenter(this);
		}
		// The overlay is shown before the request so the form is covered until ShowMsg hides it.
		rl_progressBar.setVisibility(View.VISIBLE);
		changePWDPresenter.requestChangePWD("change_pwd",
				 name, oldpwd, newpwd);
	}
	public static class Builder {

		/**
		 * Collects the account and password that onCreateView later reads back through KEY_ACCOUNT
		 * and KEY_PASSWORD.
		 */
		private Bundle mmBundle = new Bundle();

		public Builder setAccount(CharSequence account) {
			mmBundle.putCharSequence(PlatformChangePwdDialog.KEY_ACCOUNT, account);
			return this;
		}

		public Builder setPassword(CharSequence pwd) {
			mmBundle.putCharSequence(PlatformChangePwdDialog.KEY_PASSWORD, pwd);
			return this;
		}

		private PlatformChangePwdDialog create() {
			PlatformChangePwdDialog dialog = PlatformChangePwdDialog.newInstance(ARG_PARAM1, ARG_PARAM2);
			// This replaces the bundle newInstance set, so only the account and password entries
			// reach the fragment.
			dialog.setArguments(mmBundle);
			Lg.d(TAG + "show fragment manager dialog = " + dialog);
			return dialog;
		}

		public PlatformChangePwdDialog show(FragmentManager fm) {
			PlatformChangePwdDialog dialog = null;
			// With no FragmentManager nothing is created and null is returned, so callers must
			// handle a null dialog.
			if (fm == null) {
				Lg.d(TAG + "show fragment manager is null.");
			} else {
				dialog = create();
				Lg.d(TAG + "show PlatformChangePwdDialog.");
				FragmentTransaction ft = fm.beginTransaction();
				// Added under TAG with no container, so it appears only as a dialog;
				// commitAllowingStateLoss lets this run even after the activity has saved its
				// state.
				ft.add(dialog, TAG);
				ft.show(dialog);
				ft.commitAllowingStateLoss();
			}
			return dialog;
		}

	}
}
