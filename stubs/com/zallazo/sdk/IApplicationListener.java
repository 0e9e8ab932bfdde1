// Stand-in for the aggregator host's application hooks, written for this project: the host's
// Application forwards these to the channel plug-in.
package com.zallazo.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
