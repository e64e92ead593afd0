package com.cyredex.paying_cash;

import android.content.Context;

/**
 * Keeps the push token that MyFirebaseMessagingService receives, for Util.sendTokenToServer.
 */
public class SharedPrefManager {
    private static final String TAG_TOKEN = "device_token";

    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context.getApplicationContext());
    }

    public void saveDeviceToken(String token) {
        Util.saveStringPreferences(mCtx, TAG_TOKEN, token);
    }

    /** The kept token, or null while none has been received. */
    public String getDeviceToken() {
        return Util.getStringPreferences(mCtx, TAG_TOKEN, null);
    }
}
