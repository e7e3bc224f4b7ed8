package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game's scripts receive: the calls that the stand-in engine logs. */
final class Game {
    private Game() {
    }

    static List<String> calls() {
        // Running the main looper first delivers work that was posted there, so its calls are in
        // the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        // Each evaluated script string is one log entry under the bridge's tag, in the order of
        // evaluation.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits up to five seconds for calls that start with the prefix, as work on other threads ends. */
    static List<String> await(String prefix, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // 500 rounds of 10 ms give the five seconds; it stops early once count calls are found.
        for (int i = 0; i < 500 && found.size() < count; i++) {
            Thread.sleep(10);
            // Each round recounts from the whole log, which only grows, so matches from earlier
            // rounds are not counted twice.
            found.clear();
            for (String call : calls()) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        // On a timeout the shorter list comes back without failing; callers compare its content.
        return found;
    }
}
