/*
 * Bridges OnlySDK's login, logout, exit and payment calls to the API returned by MCHApiFactory,
 * and reports results back through OnlySDK. init must run first: it reads gameName, gameId and
 * address, initializes the API, reports code 1, and installs an activity callback that forwards
 * pause, resume, stop and destroy. Startup setup then runs at once or, when READ_PHONE_STATE must
 * be requested, later from the permission result. login and logout reuse the shared
 * userInfoCallback and logoutCallback fields.
 */
package com.zallazo.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.LoginResult;
import com.weldatra.sdk.open.bean.OrderInfo;
import com.weldatra.sdk.open.callback.ExitCallback;
import com.weldatra.sdk.open.callback.LogoutCallback;
import com.weldatra.sdk.open.callback.PayCallback;
import com.weldatra.sdk.open.callback.UserInfoCallback;

import org.json.JSONObject;

public class WWSDK {

    /**
     * Created on the first getInstance call and reused afterwards, so state such as firstcall and
     * gameId lasts across calls.
     */
    private static WWSDK instance;
    private WWSDK(){}
    public static WWSDK getInstance() {
        if(null == instance){
            instance = new WWSDK();
        }
        return instance;
    }

    /**
     * Passed to requestPermission and matched in onRequestPermissionResult to pick out this
     * READ_PHONE_STATE request for logging.
     */
    private final int REQUEST_CODE_READ_PHONE_STATE = 202;
    /**
     * Set by init from the gameId SDK param; stays empty until init runs.
     */
    private String gameId = "";


    public void init(){
        String gameName = OnlySDK.getInstance().getSDKParams().getString("gameName");
        String address = OnlySDK.getInstance().getSDKParams().getString("address");
        gameId = OnlySDK.getInstance().getSDKParams().getString("gameId");

        MCHApiFactory.getMCApi().addActivity(OnlySDK.getInstance().getContext());
        MCHApiFactory.getMCApi().init(OnlySDK.getInstance().getContext(),
                gameName,
                gameId,
                address);
        // When a permission dialog is needed, initStartUp runs later from the permission result,
        // so init returns and reports code 1 before startup setup has finished.
        checkPermissionAndReport();


        OnlySDK.getInstance().onResult(1,"suc");
        // Each override calls super first, then forwards the same lifecycle event to the API.
        OnlySDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

            @Override
            public void onPause() {
                super.onPause();
                MCHApiFactory.getMCApi().onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
                MCHApiFactory.getMCApi().onResume();
            }

            @Override
            public void onStop() {
                super.onStop();
                MCHApiFactory.getMCApi().onStop();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                MCHApiFactory.getMCApi().onDestroy();
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionResult(requestCode,permissions,grantResults);
                // The request code and grant outcome only choose which line is logged; they do not
                // change what runs next.
                if (requestCode == REQUEST_CODE_READ_PHONE_STATE) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.w("OnlySDK", "onRequest Result have permissionCheck do...");
                    } else {
                        Log.w("OnlySDK", "onRequest Result don't have permissionCheck do...");
                    }
                }
                // Runs for every permission result, granted or denied and whatever the request
                // code, so startup setup still happens when READ_PHONE_STATE is refused.
                initStartUp();
            }

        });
    }

    /**
     * 第一次申请权限
     */
    private void checkPermissionAndReport() {
        // 无需申请权限 或者 已有权限时直接执行
        if (!MCHApiFactory.getMCApi().isNeedRequestPermission()) {
            Log.w("OnlySDK", "less than 6.0 and have permissionCheck do...");
            initStartUp();
        } else {
            // A false result triggers the request; its outcome arrives asynchronously through
            // onRequestPermissionResult in the activity callback set by init.
            if (!MCHApiFactory.getMCApi().checkSelfPermission(OnlySDK.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE)) {
                Log.w("OnlySDK", "more than 6.0 and don't have permissionCheck");
                MCHApiFactory.getMCApi().requestPermission(OnlySDK.getInstance().getContext(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE_STATE);
            } else {
                Log.w("OnlySDK", "more than 6.0 and have permissionCheck do...");
                initStartUp();
            }
        }
    }

    private void initStartUp() {
        // Tracking is initialized with the application object, while the other API calls here take
        // the activity.
        MCHApiFactory.getMCApi().initTracking(OnlySDK.getInstance().getApplication());
        //关闭SDK的启动页.
        MCHApiFactory.getMCApi().maskAppStartUpLog();
        // The same logoutCallback field is passed by logout(), so logouts from either path reach
        // OnlySDK.onLogout.
        MCHApiFactory.getMCApi().setLogoutCallback(logoutCallback);
        MCHApiFactory.getMCApi().setExitCallback(new ExitCallback() {
            @Override
            public void callback(String errorcode) {
                // Only ExitCallback.Result.OK closes the game activity. Any other value leaves it open.
                if (ExitCallback.Result.OK.equals(errorcode)) {
                    OnlySDK.getInstance().getContext().finish();
                }
            }
        });
    }

    public void logout(){
        MCHApiFactory.getMCApi().logout(logoutCallback);
    }
    /**
     * Flips to false on the first login call and is never reset, so only the first login on this
     * instance uses startAppAndCheckLogin.
     */
    private boolean firstcall = true;
    public void login(){
        if(firstcall){
            // 首次登录走启动检查登录，之后走普通登录
            MCHApiFactory.getMCApi().startAppAndCheckLogin(userInfoCallback);

            firstcall = false;
        }else{
            MCHApiFactory.getMCApi().userLogin(userInfoCallback);
        }

    }

    UserInfoCallback userInfoCallback = new UserInfoCallback() {
        @Override
        public void onFinish(LoginResult loginResult) {
            // 返回码为200时表示登录成功，其他为失败
            if (loginResult.getCode().equalsIgnoreCase("200")) {
                // The code is compared case-insensitively; userid and token are wrapped as
                // {"userId": ..., "token": ...} for onLoginResult, and a JSON error or any other
                // code reports code 5 with "FAIL".
                String userid= loginResult.getUserid();
                String token = loginResult.getToken();

                try {
                    JSONObject json = new JSONObject();
                    json.put("userId", userid);
                    json.put("token", token);
                    OnlySDK.getInstance().onLoginResult(json.toString());
                } catch (Exception e) {
                    Log.e("OnlySDK", "login json err");
                    OnlySDK.getInstance().onResult(5,"FAIL");
                }

            } else {
                //登录失败
                OnlySDK.getInstance().onResult(5,"FAIL");
            }
        }
    };

    LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void onFinish(String s) {
            // Logout is forwarded only for LogoutCallback.Result.OK. Other results are ignored.
            if(LogoutCallback.Result.OK.equals(s)){
                OnlySDK.getInstance().onLogout();
            }

        }
    };

    public void exit(){
        MCHApiFactory.getMCApi().exitDialog(OnlySDK.getInstance().getContext(), new ExitCallback() {
            @Override
            public void callback(String errorcode) {
                // Unlike the exit callback set in initStartUp, this one rejects an empty code
                // before comparing; both close the activity only on ExitCallback.Result.OK.
                if(!TextUtils.isEmpty(errorcode) && ExitCallback.Result.OK.equals(errorcode)){
                    OnlySDK.getInstance().getContext().finish();
                }
            }
        });
    }

    public void pay(PayParams params){
        // Maps PayParams onto OrderInfo: the price becomes the amount and the order ID from
        // PayParams is carried as extend info.
        OrderInfo order = new OrderInfo();
        order.setProductName(params.getProductName());
        order.setProductDesc(params.getProductDesc());
        order.setProductId(params.getProductId());
        order.setAmount(params.getPrice());
        order.setExtendInfo(params.getOrderID());
        MCHApiFactory.getMCApi().pay(OnlySDK.getInstance().getContext(), order, new PayCallback() {
            @Override
            public void callback(String s) {
                // The pay result is only logged; nothing is reported back through OnlySDK here.
                Log.d("OnlySDK", s);
            }
        });

    }
}
