package com.weldatra.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The floating button shown over the game activity after login: the app's icon, at the left
 * edge, half-way down. It is added to the activity's decor view, so it needs no window
 * permission and goes away with the activity.
 */
public class FloatingView extends ImageView {

    private static final int SIZE_DP = 48;

    public FloatingView(Context context) {
        super(context);
        int icon = context.getApplicationInfo().icon;
        setImageResource(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    /**
     * Shows the button; does nothing when it is already showing or the context is not an
     * Activity.
     */
    public void showFloat() {
        if (getParent() != null || !(getContext() instanceof Activity)) return;
        Activity activity = (Activity) getContext();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                Gravity.START | Gravity.CENTER_VERTICAL);
        decor.addView(this, lp);
    }

    public void dismissFloatView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
