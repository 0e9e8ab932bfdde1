package example;

import android.app.Application;

import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.SDKParams;
import com.zallazo.sdk.WWApplication;

/**
 * The aggregator's part at application start, as its proxy application does it: the host holds
 * the application and the params the game is packaged with, then the plug-in's application
 * listener is attached and created.
 */
public class ExampleGame {

    public static void attach(Application app, String address, int trackSwitch, int ttSwitch, int gdtSwitch) {
        OnlySDK.getInstance().setApplication(app);
        SDKParams params = OnlySDK.getInstance().getSDKParams();
        params.put("gameName", "示例游戏");
        params.put("gameId", "1");
        params.put("address", address);
        params.put("trackSwitch", trackSwitch);
        params.put("ttSwitch", ttSwitch);
        params.put("gdtSwitch", gdtSwitch);
        params.put("trackappkey", "example-track-key");
        params.put("trackChannel", "example");
        params.put("toutiaoAppid", "100001");
        params.put("toutiaoChannel", "example");
        params.put("gdtAppid", "200001");
        params.put("gdtAppSecret", "example-secret");
        params.put("gdtChannel", "example");

        WWApplication proxy = new WWApplication();
        proxy.onProxyAttachBaseContext(app);
        proxy.onProxyCreate();
    }
}
