package com.weldatra.sdk.bisbus.entity;

import android.os.Bundle;

/**
 * An event on the bus: an id saying what happened and a Bundle of details.
 */
public class BusEvent {

    private final int id;
    private final Bundle extra;

    public BusEvent(int id, Bundle extra) {
        this.id = id;
        this.extra = extra != null ? extra : new Bundle();
    }

    public int getId() {
        return id;
    }

    public Bundle getExtra() {
        return extra;
    }
}
