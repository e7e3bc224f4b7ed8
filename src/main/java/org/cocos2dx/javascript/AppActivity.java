/*
 * Starts the game's Android activity and connects it to the rest of the app. onCreate first runs
 * the engine's own setup, then hands this activity to NetworkConnector and saves the current push
 * registration token. The activity also offers a loading dialog and a phone-number prompt. One
 * field holds the loading dialog, so repeated show calls reuse it and hide can tell whether one is
 * up. The prompt sends the number to the game's scripts by evaluating a script call on the
 * engine's GL thread.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The app's start: wires the game's bridge to this activity and registers for push messages.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Non-null only while a dialog made by showLoading is up; hideLoading sets it back to null, so
     * the next showLoading builds a new one.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkConnector.getInstance().onCreate(this);
        // Stores whatever token the instance ID service has at this moment, which can be null
        // before registration completes.
        SharedPrefManager.getInstance(this).storeToken(FirebaseInstanceId.getInstance().getToken());
    }

    public void showLoading() {
        if (loading == null) {
            // The dialog is indeterminate and not cancelable, so only hideLoading closes it; the
            // null check stops a second call from stacking another dialog.
            loading = ProgressDialog.show(this, null, "Loading...", true, false);
        }
    }

    /**
     * Does nothing when no loading indicator shows.
     */
    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * Asks for the phone number and hands it to the game. An empty number is refused.
     */
    public void loginByPhone() {
        final EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle("Phone number")
                .setView(phone)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that a field holding only spaces counts as empty; spaces
                        // inside the number stay as typed.
                        String number = phone.getText().toString().trim();
                        if (number.isEmpty()) {
                            Toast.makeText(AppActivity.this, "Please enter your phone number", Toast.LENGTH_SHORT).show();
                            // The dialog still closes on OK, so the user has to open the prompt
                            // again.
                            return;
                        }
                        // jscall
                        final String jsCallStr = String.format("Mobile.loginByPhoneCompleted('%s')", NetworkConnector.escapeJsString(number));
                        // The script text is built here on the UI thread with the number escaped
                        // for a single-quoted string, but it is evaluated on the GL thread, where
                        // the engine runs scripts.
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
