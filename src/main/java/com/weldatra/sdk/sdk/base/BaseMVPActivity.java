/*
 * Base activity that adds itself to AppManager on create, removes itself on destroy, and
 * subscribes to the shared bus so each BusEvent reaches onRxBus on the main thread. Subclasses
 * override onRxBus to react to events and call sendEvent to post events to the same bus. It also
 * holds at most one loading dialog at a time: showLoadingDialog closes any open one before
 * building a new one, and onDestroy dismisses it while the activity is finishing.
 */
package com.weldatra.sdk.sdk.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.weldatra.sdk.bisbus.ILibBisBusContract;
import com.weldatra.sdk.bisbus.entity.BusEvent;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.utils.AppManager;
import com.weldatra.sdk.utils.InflaterUtils;
import com.weldatra.sdk.utils.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseMVPActivity extends BaseRxFragmentActivity {

    /**
     * Uses the runtime subclass's simple name, so every log line names the concrete screen rather
     * than this base class.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected Context context = this;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lg.i(TAG + " BaseMVP onCreate...");
        AppManager.getInstance().addActivity(this);
        registerBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lg.i(TAG + " BaseMVP onResume...");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Lg.i(TAG + " BaseMVP onStop...");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lg.i(TAG + " BaseMVP onDestroy...");
        dismissLoadingDialog();
        AppManager.getInstance().finishActivity(this);
    }


    private void registerBus() {
        // observeOn moves delivery to the main thread, so onRxBus handlers may touch views even
        // when the event was sent from another thread.
        Subscription subscription = ILibBisBusContract.Factory.getSingleInstance()
                .toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        // Exceptions from a subclass handler are caught and logged here, so one
                        // failing event does not reach the error path and end the subscription.
                        try {
                            onRxBus(event);
                        } catch (Exception e) {
                            Lg.e(TAG + " BaseMVP Exception ", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e(TAG + " BaseMVP registerBus Throwable ", throwable);
                        // After an error the RxJava stream has ended and delivers nothing more, so
                        // a fresh subscription is made by calling registerBus again.
                        registerBus();
                    }
                });
        subscribe(subscription);
    }

    /**
     * The default handler only logs the event id; subclasses override it to act on specific ids.
     */
    protected void onRxBus(BusEvent event) {
        if (event != null) {
            int id = event.getId();
            Lg.i(TAG + " BaseMVP onEventBus id = " + id);
        }
    }

    protected void sendRxEvent(final BusEvent event) {
        // A null event is dropped rather than posted to the bus.
        if (event != null) {
            ILibBisBusContract.Factory.getSingleInstance().send(event);
        }
    }

    protected void toast(final String msg) {
        ToastUtil.show(context, msg);
    }

    /**
     * post一个event事件到event总线
     *
     * @param event
     */
    protected void sendEvent(BusEvent event) {
        sendRxEvent(event);
    }

    protected void showLoadingDialog() {
        // Each call builds a new dialog and overwrites the field, so the one before is closed first.
        dismissLoadingDialog();
        alertDialog = new AlertDialog.Builder(this).create();
        Window window = alertDialog.getWindow();
        ColorDrawable drawable = new ColorDrawable();
        window.setBackgroundDrawable(drawable);
        alertDialog.setCancelable(true);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed and does nothing while loading; every other key, back
                // included, passes through, and back can close the dialog because it is
                // cancelable.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
        // The loading layout is found by its resource name and set as content only after show().
        alertDialog.setContentView(InflaterUtils.getLayout(this, "sdk_loading_alert"));
        alertDialog.setCanceledOnTouchOutside(true);
    }

    protected void dismissLoadingDialog() {
        // Does nothing when no dialog was ever shown or the current one is already closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

}
