// Stand-in for the aggregator host's callback adapter, written for this project: every hook does
// nothing, so a plug-in overrides only the ones it needs.
package com.zallazo.sdk;

public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
