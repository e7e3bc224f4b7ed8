/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here. No game
 * scripts run: each call that the engine would evaluate is written to the Android log under
 * this class's name, so a run shows what the game receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
