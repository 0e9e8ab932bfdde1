/*
 * Keeps the current user's login and session state in one process-wide object, backed by three
 * SharedPreferences files. In-memory fields live in a UserInfo. Getters for user id, account and
 * token fall back to the stored copy when the in-memory value is empty. Setters write to memory
 * first and then to storage. The account and the save-password flag go through SharePrefsUtils,
 * while the password, token and expiry go through SharedPrefsUtils in a different file. Storage
 * exceptions are printed and swallowed, so a failed read returns the default and a failed write
 * leaves only the in-memory value changed.
 */
package com.weldatra.sdk.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.weldatra.sdk.open.bean.LoginResult;
import com.weldatra.sdk.utils.SharePrefsUtils;
import com.weldatra.sdk.utils.SharedPrefsUtils;
import com.weldatra.sdk.utils.ToastUtil;

public class UserCenter {
    /**
     * volatile makes the instance written inside the lock visible to threads that take the
     * unlocked fast path in getInstance.
     */
    private static volatile UserCenter instance = null;
    /**
     * Both holders are created in the private constructor and never reassigned in this class, so
     * the userInfo == null branches below do not run in practice.
     */
    private LoginResult loginResult;
    private UserInfo userInfo;

    private static final Object lock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static UserCenter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserCenter();
                }
            }
        }
        return instance;
    }

    private UserCenter() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (loginResult == null) {
            loginResult = new LoginResult();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * 保存用户登录信息
     *
     * @param con
     * @param account
     * @param password
     * @param isSavedPWD
     */
    public void saveUserInfo(Context con, String account, String password, boolean isSavedPWD) {
        // With a null context nothing is written. Only a non-empty account and a non-empty
        // password together honour isSavedPWD. For example, ("a","p",true) stores account "a",
        // savepwd "1" and password "p", while ("a","",true) stores account "a", savepwd "0" and an
        // empty password.
        if (con != null) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                this.setAccount(con, account);
                if (isSavedPWD) {
                    this.setAutoSavePwd(con, "1");
                    this.setUserPwd(con, password);
                } else {
                    this.setAutoSavePwd(con, "0");
                    this.setUserPwd(con, "");
                }

            } else {
                // A missing account is stored as "" rather than skipped, so an earlier stored
                // account is overwritten too.
                if (!TextUtils.isEmpty(account)) {
                    this.setAccount(con, account);
                } else {
                    this.setAccount(con, "");
                }
                this.setAutoSavePwd(con, "0");
                this.setUserPwd(con, "");
            }
        }

    }

    /**
     * Returns "" for a null context. Otherwise it uses the in-memory id, then the stored
     * "cus_user_id".
     */
    public String getUserId(Context context) {
        String ret = "";
        if (context == null || userInfo == null) {

        } else {
            ret = userInfo.getUserId();
            if (TextUtils.isEmpty(ret)) {
                try {
                    // The stored value is not copied back into userInfo, so every call reads
                    // storage again until setUserId runs.
                    ret = SharePrefsUtils.get(context, "_SP_userInfo_FILE_ENCRYPT_").getString("cus_user_id", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Unlike setAccount this does not check the context. The in-memory id is set before the write,
     * so if storage throws, memory and file disagree.
     */
    public void setUserId(Context context, String user_id) {
        if (userInfo != null) {
            userInfo.setUserId(user_id);
            try {
                SharePrefsUtils.get(context,
                        "_SP_userInfo_FILE_ENCRYPT_")
                        .putString("cus_user_id",
                                user_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup order as getUserId, using the "account" key of the same file.
     */
    public String getAccount(Context context) {
        String ret = "";
        if (context == null || userInfo == null) {

        } else {
            ret = userInfo.getAccount();
            if (TextUtils.isEmpty(ret)) {
                try {
                    ret = SharePrefsUtils.get(context, "_SP_userInfo_FILE_ENCRYPT_").getString("account", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * A null context skips both the in-memory and the stored update.
     */
    public void setAccount(Context context, String account) {
        if (context != null && userInfo != null) {
            userInfo.setAccount(account);
            try {
                SharePrefsUtils.get(context, "_SP_userInfo_FILE_ENCRYPT_").putString("account", account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Memory only: the login account is never persisted, so it is "" after clear() or a new
     * process.
     */
    public String getLoginAccount() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getLoginAccount();
    }

    public void setLoginAccount(String loginAccount) {
        if (userInfo != null) {
            userInfo.setLoginAccount(loginAccount);
        }
    }

    /**
     * saveUserInfo writes "1" or "0" here, and isAutoSavePwd reads it back as a string.
     */
    public void setAutoSavePwd(Context context, String value) {
        if (context != null) {
            try {
                SharePrefsUtils.get(context, "_SP_userInfo_FILE_ENCRYPT_").putString("savepwd", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" both for a null context and when the flag was never written, so callers cannot
     * tell "0" from "never saved" unless they compare with "1".
     */
    public String isAutoSavePwd(Context context) {
        String ret = "";
        try {
            if (context == null) {
            } else {
                ret = SharePrefsUtils.get(context, "_SP_userInfo_FILE_ENCRYPT_").getString(
                        "savepwd", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Written through SharedPrefsUtils into the default file, not the user-info file that holds
     * the account.
     */
    public void setUserPwd(Context context, String pwd) {
        if (context != null) {
            try {
                SharedPrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_").putString("password", pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getUserPwd(Context context) {
        String ret = "";
        try {
            if (context == null) {
            } else {
                ret = SharedPrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_").getString("password", "");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Token lookup: the in-memory value first, then "_SP_DEFAULT_TOKEN_KEY_" from the default
     * file, with "" when both are empty.
     */
    public String getToken(Context context) {
        String token = "";
        if (context == null || userInfo == null) {

        } else {
            token = userInfo.getToken();
            if (TextUtils.isEmpty(token)) {
                try {
                    token = SharedPrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_").getString(
                            "_SP_DEFAULT_TOKEN_KEY_", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return token;
    }


    /**
     * Memory only and null until set, unlike the other fields, which default to non-null values.
     */
    private String isCreateNewUser;

    public void setIsCreateNewUser(String isCreate_NewUser) {
        isCreateNewUser = isCreate_NewUser;
    }

    public String getIsCreateNewUser() {
        return isCreateNewUser;
    }

    /**
     * An expiry of "0" is treated as missing, just like "". The method then reads
     * "_SP_DEFAULT_EXPIRES_IN_KEY_" with default "0". For example, memory "0" and stored "3600"
     * give 3600, and nothing stored gives 0.
     */
    public int getExpires(Context context) {
        int time = 0;
        if (context == null) {

        } else {
            String expires = userInfo.getExpires();
            if (TextUtils.isEmpty(expires) || expires.equals("0")) {
                try {
                    expires = SharedPrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_").getString(
                            "_SP_DEFAULT_EXPIRES_IN_KEY_", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The parse sits outside the try block, so only storage errors are swallowed here.
            time = Integer.parseInt(expires);
        }
        return time;
    }

    public String getExpiresString(Context context) {
        return String.valueOf(getExpires(context));
    }

    /**
     * The token and the expiry are updated together. Both stored writes share one try block, so if
     * the first write throws, the second is skipped.
     */
    public void setToken(Context context, String token, String expires) {
        if (context != null && userInfo != null) {
            userInfo.setToken(token);
            userInfo.setExpires(expires);
            try {
                SharedPrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_").putString(
                        "_SP_DEFAULT_TOKEN_KEY_", token);
                SharedPrefsUtils.get(context,
                        "_SP_DEFAULT_FILE_ENCRYPT_").putString(
                        "_SP_DEFAULT_EXPIRES_IN_KEY_",
                        expires);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No setter for the sign exists in this class; the value comes from whatever set it on the
     * UserInfo directly.
     */
    public String getSign() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getSign();
    }

    /**
     * The fallbacks here and in getUserType, getIdCheckSwitch and getPlayTimeInterval match the
     * defaults that UserInfo's constructor and clear() assign.
     */
    public String getBindPhone() {
        if (userInfo == null) {
            return "0";
        }
        return userInfo.getBindPhone();
    }

    public void setBindPhone(String bindPhone) {
        if (userInfo != null) {
            userInfo.setBindPhone(bindPhone);
        }
    }

    public boolean isCheckIdCard() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.isCheckIdCard();
    }

    public void setCheckIdCard(boolean checkIdCard) {
        if (userInfo != null) {
            userInfo.setCheckIdCard(checkIdCard);
        }
    }

    public void setUserType(String userType) {
        if (userInfo != null) {
            userInfo.setUserType(userType);
        }
    }

    public String getUserType() {
        if (userInfo == null) {
            return "1";
        }
        return userInfo.getUserType();
    }

    public int getAge() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getAge();
    }

    public void setAge(int age) {
        if (userInfo != null) {
            userInfo.setAge(age);
        }
    }

    public int getPlayTime() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getPlayTime();
    }

    public void setPlayTime(int play_Time) {
        if (userInfo != null) {
            userInfo.setPlayTime(play_Time);
        }
    }

    public int getPlayTimeInterval() {
        if (userInfo == null) {
            return 60;
        }
        return userInfo.getPlayTimeInterval();
    }

    public void setPlayTimeInterval(int playTimeInterval) {
        if (userInfo != null) {
            userInfo.setPlayTimeInterval(playTimeInterval);
        }
    }

    public void setIdCheckSwitch(String idCheckSwitch) {
        if (userInfo != null) {
            userInfo.setIdCheckSwitch(idCheckSwitch);
        }
    }

    public String getIdCheckSwitch() {
        if (userInfo == null) {
            return "1";
        }
        return userInfo.getIdCheckSwitch();
    }

    /**
     * Uses a separate file with caller-chosen keys, so these entries survive clearUserLoginInfo
     * and clear().
     */
    public void setGameActive(Context context, String key, String value) {
        if (context != null) {
            try {
                SharePrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_ACTIVE_").putString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "0" only for a null context. A missing key yields "", not "0".
     */
    public String isGameActive(Context context, String key) {
        String ret = "0";
        try {
            if (context == null) {
            } else {
                ret = SharePrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_ACTIVE_").getString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Resets memory only. The stored id, account, token and password remain, so the fallback
     * getters can still return them.
     */
    public void clear() {
        if (userInfo != null) {
            userInfo.clear();
        }
    }

    /**
     * 清除用户登录信息
     * @param context
     */
    public void clearUserLoginInfo(Context context) {
        // A user counts as logged in only when the in-memory user id is non-empty. Unlike clear(),
        // this also blanks the stored user id and token.
        if (context != null) {
            if (userInfo == null) {
                ToastUtil.show(context, "用户未登录");
            } else {
                if (TextUtils.isEmpty(userInfo.getUserId())) {
                    ToastUtil.show(context, "用户未登录");
                } else {
                    // Resetting memory first matters: the getters then see empty values, and the
                    // writes below blank the stored fallbacks as well.
                    userInfo.clear();
                    setUserId(context, "");
                    // Storing expiry "0" makes a later getExpires fall back to storage, which now
                    // also holds "0", so it returns 0.
                    setToken(context, "", "0");
                    ToastUtil.show(context, "已退出登录");
                }
            }
        }

    }
}
