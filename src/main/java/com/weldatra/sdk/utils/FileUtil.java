/*
 * Finds the channel configuration JSON and copies its game, channel and package fields into the
 * instance. The Context constructor reads a string cached in the SDK's shared-preference store
 * under a key that includes the SDK version. If that is empty, it takes the first non-empty line
 * of assets/mch_channel.properties and caches it. The no-arg constructor instead reads the same
 * file as a classpath resource. parseValueConfig then fills the fields; a field stays "" when its
 * key is missing or the string is empty or not valid JSON.
 */
package com.weldatra.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    private static final String TAG         = "FileUtil";
    /**
     * Both lookups share one file name; the Path constants are classpath resource names with a
     * leading slash, while the Flag constants are zip entry names without one.
     */
    private static final String config_Channel = "mch_channel.properties";
    private static final String config_Path1 = "/META-INF/" + config_Channel;
    private static final String config_Path2 = "/assets/" + config_Channel;
    private static final String start_Flag1  = "META-INF/" + config_Channel;
    private static final String start_Flag2  = "assets/" + config_Channel;

    /**
     * Raw config text as read; getValueByKey parses it again on every call.
     */
    private String              gameAndChannelStr = "";
    /**
     * Each parsed field starts as "" and keeps that value unless the config contains its key.
     */
    private String              gameId            = "";
    private String              gameName          = "";
    private String              channelId         = "";
    private String              channelName       = "";
    private String              packageId         = "";

    public FileUtil() {
        gameAndChannelStr = getConfigStr();

        parseValueConfig(gameAndChannelStr);
    }
    public FileUtil(Context ctx) {
        gameAndChannelStr = getChannel(ctx);

        parseValueConfig(gameAndChannelStr);
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Returns "" when the stored string is empty, not valid JSON, or lacks the key, because
     * getString throws JSONException for a missing key and the catch resets the value.
     */
    private String getValueByKey(String key) {
        String valueStr = "";

        if (TextUtils.isEmpty(gameAndChannelStr)) {
            return valueStr;
        }

        try {
            JSONObject js = new JSONObject(this.gameAndChannelStr);
            valueStr = js.getString(key);
            Log.w(TAG, key + ":" + valueStr);
        } catch (JSONException e) {
            valueStr = "";
        }

        return valueStr;
    }

    /**
     * Guarding each read with has() means one absent key does not stop the others from being read.
     * An exception partway through keeps the fields already assigned.
     */
    private void parseValueConfig(String channelConfigStr) {
        if (TextUtils.isEmpty(channelConfigStr)) {
            Log.d("lm_", "channel config is empty.");
            return;
        }

        Log.d("lm_", "channel config json:" + channelConfigStr);

        try {
            JSONObject js = new JSONObject(channelConfigStr);

            if(js.has("game_id")) {
                gameId = js.getString("game_id");
            }
            if(js.has("game_name")) {
                 gameName = js.getString("game_name");
            }
            if(js.has("channel_id")) {
                 channelId = js.getString("channel_id");
            }
            if(js.has("channel_name")) {
                 channelName = js.getString("channel_name");
            }
            if(js.has("package_id")) {
                 packageId = js.getString("package_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read assets/mch_channel.properties
     * @return String
     */
    private String getConfigStr() {
        String str;

        StringBuilder sb = new StringBuilder();

        InputStream is = null;
        BufferedReader reader = null;

        // getResourceAsStream resolves "/assets/..." from the classpath root. If the resource is
        // absent it returns null, building the reader throws, and the catch returns "".
        try {
            is = this.getClass().getResourceAsStream(config_Path2);
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line keeps a trailing newline; the JSON parser treats it as whitespace.
                sb.append(line + "\n");
            }

            str = sb.toString();
        } catch (Exception e) {
            str = "";
        } finally {
            try {
                if (reader != null) reader.close();
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Read the cached channel config, falling back to assets/mch_channel.properties
     * @param context
     * @return String
     */
    private String getChannel(Context context) {

        // This local shadows the channelName field and holds the raw config string, not a parsed
        // channel name.
        String channelName = "";

        if(context == null) {
            return channelName;
        }

        try {
            // The key embeds the SDK version, e.g. "Ver4.0_SP_DEFAULT_KEY_CHANNEL_NAME_", so after
            // a version change the old cached value is not found and the asset is read again.
            channelName = SharePrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_ACTIVE_")
                    .getString("Ver" + Environment.getSdkVersion() + "_SP_DEFAULT_KEY_CHANNEL_NAME_", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(channelName)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(config_Channel);

                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                // Because of the condition order, readLine runs only while nothing non-empty has
                // been read. The loop therefore stops at the first non-empty line, and at end of
                // file channelName becomes null.
                while (TextUtils.isEmpty(channelName) && (channelName = br.readLine()) != null ) {
                    //如果 channelName 不符合要求，即 继续读下一行
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only a non-empty result is cached; the else branch turns a null from end of file
            // back into "" so callers never get null.
            if(!TextUtils.isEmpty(channelName)) {
                try {
                    SharePrefsUtils.get(context, "_SP_DEFAULT_FILE_ENCRYPT_ACTIVE_")
                            .putString("Ver" + Environment.getSdkVersion() + "_SP_DEFAULT_KEY_CHANNEL_NAME_",channelName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                channelName = "";
            }
        }

        return channelName;
    }

    /**
     * Returns the rest of the first entry name that starts with META-INF/mch_channel.properties,
     * without reading the entry's content. For example, an entry named
     * "META-INF/mch_channel.properties_1001" gives "_1001".
     */
    private static String getChannelMsg(Context context) {
        String config = ""; // 返回内容

        ZipFile appFile = null;

        try {
            ApplicationInfo app_info = context.getApplicationInfo();

            String sourceDir = app_info.sourceDir; // 注意：这里指定源文件路径

            // sourceDir is the installed APK path, opened as a zip to list its entries; the
            // finally block closes it even after a failure.
            appFile = new ZipFile(sourceDir);
            Enumeration<?> entries = appFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName(); // 遍历所有条目名

                if (entryName.startsWith(start_Flag1)) {

                    config = entryName.replace(start_Flag1, "");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appFile != null) {
                try {
                    appFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // config为null或者空的情况下取默认配置
        if (config == null || config.length() <= 0) {
            config = "";
        }

        Log.d("lm_", "getChannelMsg config = " + config);
        return config;
    }

    /**
     * Joins every line of the assets config entry with no separator, so a multi-line JSON file
     * comes back as one line. An entry whose reported size is 0 or unknown (-1) yields "".
     */
    private static String getChannelMsg2(Context context) {
        StringBuilder config = new StringBuilder(); // 返回内容

        ZipFile appFile = null;
        String sourceDir;
        try {

            ApplicationInfo app_info = context.getApplicationInfo();

            sourceDir = app_info.sourceDir; // 注意：这里指定源文件路径

            Log.d("lm_","getChannelMsg2 app_info.sourceDir = " + sourceDir);
            appFile = new ZipFile(sourceDir);
            Enumeration<?> entries = appFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName(); // 遍历所有条目名

                Log.d("lm_","getChannelMsg2 config entryName = " + entryName);
                if (entryName.startsWith(start_Flag2)) {
                    long size = entry.getSize();
                    if (size > 0) {

                        BufferedReader br = new BufferedReader(new InputStreamReader(appFile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            config.append(line);
                        }
                    }
                    // Scanning stops at the first matching entry, whether or not its content was
                    // read.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appFile != null) {
                try {
                    appFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // config为null或者空的情况下取默认配置
        if (config == null || config.length() <= 0) {
            config = new StringBuilder();
        }

        Log.d("lm_", "getChannelMsg2 config = " + config.toString());
        return config.toString();
    }
}
