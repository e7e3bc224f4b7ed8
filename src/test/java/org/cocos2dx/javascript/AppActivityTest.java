/*
 * Starts AppActivity under Robolectric and drives it through NetworkConnector's static calls,
 * checking the launch wiring, the message and loading dialogs, and the phone login prompt. Each
 * test sets up its own activity first, because onCreate is where the connector gets that activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startWiresTheBridgeTheLoggerAndThePushToken() {
        // The launch intent is resolved from the app's manifest, so this checks that AppActivity
        // is the launcher entry for the package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("bc.st.jp2017");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        // These calls run after setup, so they act on the activity built above; the dial intent is
        // recorded by the shadow activity instead of being started.
        NetworkConnector.makeACall("19001000");
        assertEquals("tel:19001000", shadowOf(activity).getNextStartedActivity().getDataString());
        NetworkConnector.logEvent("start", "");
        // An empty parameter string shows up as an empty bundle in the logged event text.
        assertEquals("start Bundle[{}]", ShadowLog.getLogsForTag(AppEventsLogger.TAG).get(0).msg);
        // onCreate has already stored the token, and in this environment it is not null.
        assertNotNull(SharedPrefManager.getInstance(activity).getDeviceToken());
    }

    @Test
    public void messagesAndLoading() {
        Robolectric.setupActivity(AppActivity.class);
        NetworkConnector.showMessage("Gift received");
        ShadowAlertDialog message = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Information", message.getTitle());
        assertEquals("Gift received", message.getMessage());

        NetworkConnector.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        NetworkConnector.hideLoading();
        assertFalse(loading.isShowing());
        // A second hide with nothing showing must not throw.
        NetworkConnector.hideLoading();
    }

    @Test
    public void phoneLoginHandsTheNumberToTheGameAndRefusesAnEmptyOne() {
        Robolectric.setupActivity(AppActivity.class);
        NetworkConnector.loginByPhone();
        // Pressing OK with the field left empty must send nothing to the game and show the toast
        // instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Game.calls().isEmpty());
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());

        NetworkConnector.loginByPhone();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("0912 345 678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one call is expected, carrying the number with its inner spaces kept.
        assertEquals("[Mobile.loginByPhoneCompleted('0912 345 678')]", Game.calls().toString());
    }
}
