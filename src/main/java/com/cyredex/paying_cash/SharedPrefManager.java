package com.cyredex.paying_cash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token that MyFirebaseMessagingService receives, for Util.sendTokenToServer.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";

    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context.getApplicationContext());
    }

    public void saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }
}
