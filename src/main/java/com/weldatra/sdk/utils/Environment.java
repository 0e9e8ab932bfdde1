/*
 * Holds fixed build settings for the SDK plus two values read from the app at run time: the
 * version name and the UI language code. init must run first so that getAppLocaleLanguage has a
 * Context to read; until then it returns "zh-CN". The version name is looked up once and then
 * cached in a static field.
 */
package com.weldatra.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class Environment {
    /**
     * Holds the application context obtained from the caller's Context, so a passed Activity is
     * not kept alive by this static field.
     */
    private static Context appContext    = null;

    /**
     * Filled on the first getVersionName call; later calls return the cached value.
     */
    private static String  versionName   = null;

    private static final String ENVIRONMENT  = "prd";
    private static final String PUSH_TYPE    = "xiaomi";
    private static final String DEVICE_TYPE  = "ANDROID";
    private static final String CHANNEL_NAME = "ZH_CN";
    private static final String PRODUCT      = "SDK_ZH_CN";
    private static final String SDK_VERSION  = "4.0";

	public static void init(final Context ctx) {
	    appContext = ctx.getApplicationContext();
	}

	/**
	 * Both checks compare against the fixed ENVIRONMENT constant, so with "prd" isStg returns
	 * false and isPrd returns true.
	 */
	public static boolean isStg() {
		return ("stg").equalsIgnoreCase(ENVIRONMENT);
	}

    public static boolean isPrd() {
        return ("prd").equalsIgnoreCase(ENVIRONMENT);
    }

    public static String getEnvironment() {
        return ENVIRONMENT;
    }

    public static String getPushType() {
        return PUSH_TYPE;
    }

    public static String getDeviceType() {
        return DEVICE_TYPE;
    }

    public static String getChannel() {
        return CHANNEL_NAME;
    }

    public static String getProduct() {
        return PRODUCT;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getVersionName() {
        // If AppUtil yields null, nothing is cached and the lookup runs again on the next call.
        if (versionName == null) {
            versionName =AppUtil.getVersionName(appContext);
        }
        return versionName;
    }
    /**
     * Maps the preferred locale to a language code: "en" for locales starting with EN, "zh-Hant"
     * for Chinese locales naming TW or HK, and "zh-CN" for everything else, e.g. fr_FR gives
     * "zh-CN".
     */
    public static String getAppLocaleLanguage() {
        String lan="zh-CN";
        if (appContext == null) {
            return lan;
        } else {
            Resources res = appContext.getResources();
            Configuration config = res.getConfiguration();
            Locale loc;
            // From API 24 the configuration holds a locale list whose first entry is the preferred
            // one; older releases expose only the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                loc = config.getLocales().get(0);
            }else{
                loc = config.locale;
            }
            if (loc == null) {
                return lan;
            }
            String value = loc.toString();
            if (value.toUpperCase().startsWith("EN")) {
                    lan = "en";
            }else if (value.toUpperCase().startsWith("ZH")) {
                 // The region test looks at the whole locale string, so zh_TW and zh_HK give
                 // "zh-Hant" while zh_CN keeps "zh-CN".
                 if (value.toUpperCase().contains("TW") ||value.toUpperCase().contains("HK")) {
                     lan = "zh-Hant";
                 }
            }
        }
        return lan;
    }
}
