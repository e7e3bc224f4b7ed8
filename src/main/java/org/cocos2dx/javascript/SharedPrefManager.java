package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token that the app got when it registered.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "BCDX_PUSH";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private SharedPrefManager(Context context) {
        // Holds the application context, so an activity passed in is not kept alive by this
        // object.
        mContext = context.getApplicationContext();
    }

    /**
     * The token's store is the application's own, so any instance for the same app reads it.
     */
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public boolean storeToken(String token) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, so the token is on
        // disk before onCreate goes on.
        return prefs.edit().putString(KEY_TOKEN, token).commit();
    }

    /**
     * Returns null when no token has been stored.
     */
    public String getDeviceToken() {
        // Same file and key as storeToken, so the value read here is the one written there.
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
