package com.weldatra.sdk.sdk.base;

import android.app.Activity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity that keeps its Rx subscriptions and ends them all in onDestroy, so no callback reaches
 * a destroyed screen.
 */
public abstract class BaseRxFragmentActivity extends Activity {

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    protected void subscribe(Subscription subscription) {
        if (subscription != null) {
            compositeSubscription.add(subscription);
        }
    }

    @Override
    protected void onDestroy() {
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
