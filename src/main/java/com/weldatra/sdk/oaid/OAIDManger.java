package com.weldatra.sdk.oaid;

/**
 * Holds the device's OAID. No OAID service exists here and nothing fetches one, so the value stays
 * "" and callers fall back to the saved value and then to the device UUID.
 */
public class OAIDManger {

    private static volatile OAIDManger instance;
    private final String oaid = "";

    private OAIDManger() {
    }

    public static OAIDManger getInstance() {
        if (instance == null) {
            synchronized (OAIDManger.class) {
                if (instance == null) {
                    instance = new OAIDManger();
                }
            }
        }
        return instance;
    }

    public String getOaId() {
        return oaid;
    }
}
