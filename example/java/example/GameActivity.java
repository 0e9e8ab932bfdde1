/*
 * Builds a four-button screen for the example game and drives the SDK from it: onCreate hands the
 * activity to OnlySDK, wires each button to a WWSDK call, then calls init. Every lifecycle and
 * permission callback after that is passed on to whatever IActivityCallback OnlySDK holds at that
 * moment, and is skipped while there is none.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallazo.sdk.IActivityCallback;
import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.WWSDK;

/**
 * The example game's one activity: it gives itself to the host, starts the plug-in, forwards its
 * lifecycle to the callback the plug-in registered, and offers login, pay, logout and exit.
 */
public class GameActivity extends Activity {
    public Button login;
    public Button pay;
    public Button logout;
    public Button exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init() at the end of onCreate, so the activity is already registered when
        // init runs.
        OnlySDK.getInstance().setContext(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        login = addButton(layout, "登录");
        pay = addButton(layout, "购买 60钻石 (6.00元)");
        logout = addButton(layout, "注销");
        exit = addButton(layout, "退出");
        setContentView(layout);

        // Each click calls WWSDK afresh, and diamonds() builds a new order on every pay click.
        login.setOnClickListener(v -> WWSDK.getInstance().login());
        pay.setOnClickListener(v -> WWSDK.getInstance().pay(diamonds()));
        logout.setOnClickListener(v -> WWSDK.getInstance().logout());
        exit.setOnClickListener(v -> WWSDK.getInstance().exit());

        WWSDK.getInstance().init();
    }

    static PayParams diamonds() {
        PayParams params = new PayParams();
        params.setProductId("diamond_60");
        params.setProductName("60钻石");
        params.setProductDesc("60颗钻石");
        params.setPrice(600);
        // The order id comes from the clock, so two pay clicks in the same millisecond would share
        // one id.
        params.setOrderID("game-order-" + System.currentTimeMillis());
        return params;
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    /**
     * Looked up on each call, not cached, so a callback that is registered or replaced later is
     * still reached.
     */
    private IActivityCallback callback() {
        return OnlySDK.getInstance().getActivityCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check keeps the activity working while no plug-in callback is registered.
        if (callback() != null) callback().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback() != null) callback().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callback() != null) callback().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback() != null) callback().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (callback() != null) callback().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
