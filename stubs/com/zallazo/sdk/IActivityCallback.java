// Stand-in for the aggregator host's activity callback, written for this project: the host calls
// it from the game activity's lifecycle and permission result.
package com.zallazo.sdk;

public interface IActivityCallback {

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
