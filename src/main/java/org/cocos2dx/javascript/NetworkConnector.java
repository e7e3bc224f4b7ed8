/*
 * Connects a Cocos2d-x JavaScript game to Android services and to a SmartFoxServer client.
 * JavaScript calls the static methods, which reach the Activity stored in sContext by onCreate,
 * post UI work with runOnUiThread, and report back by building a JavaScript call string that
 * Cocos2dxJavascriptJavaBridge.evalString runs on the GL thread. For the server, connectSmartfox
 * creates the client and registers the singleton as its listener, sendMessage turns JSON from the
 * game into SFSObject requests, and dispatch turns server events into JSON passed to
 * NetworkManager.nativeResponse. getInstance and onCreate must run before the other methods,
 * because almost all of them dereference or cast sContext, and connectSmartfox must run before
 * login, sendMessage or the query methods. The remaining methods cover analytics events, shared
 * preferences, files, downloads, device information and a scheduled notification.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import bc.st.jp2017.R;

import com.facebook.appevents.AppEventsLogger;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/**
 * Singleton that holds the bridge's shared static state and implements IEventListener, so SmartFox
 * events for every registered type arrive in its dispatch method.
 */
public class NetworkConnector implements IEventListener {
    /**
     * Logcat tag for the Log calls made throughout the class.
     */
    private static String TAG = "NetworkConnector";
    /**
     * Set by the constructor; static methods use it to reach instance members such as
     * deviceTokenResult, getUserJsonObject and makeGameWorldDataJS.
     */
    private static NetworkConnector network;
    /// preferences
    private static final String PREFS_NAME = "BCDX_PREFS";
    /**
     * Operator codes compared in getCarrierID against TelephonyManager.getNetworkOperator; each
     * one maps to a short tag returned to the game.
     */
    private static final String VENDOR_MOBI_ID = "45201";
    private static final String VENDOR_VINA_ID = "45202";
    private static final String VENDOR_VIETTEL_ID = "45204";

    /// facebook
    private static AppEventsLogger logger = null;


    /**
     * The Activity passed to onCreate; methods cast it to Cocos2dxActivity and AppActivity, so it
     * has to be an AppActivity that extends Cocos2dxActivity.
     */
    private static Context sContext = null;
    /**
     * The instance that enable() registers as the SmartFox listener, so getInstance must have been
     * called before connectSmartfox.
     */
    private static NetworkConnector mInstance = null;

    /// smartfox
    private static SmartFox sfsClient;
    private static Room roomJoined;


    /**
     * Destination path of the latest download, written in doInBackground and read back in
     * onPostExecute to build the completion call.
     */
    private static String pathFileGameWorld = "";

    /**
     * Creates the instance on first call and returns the same object afterwards; because the
     * constructor also sets network, both statics refer to this object.
     */
    public static NetworkConnector getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkConnector();
        }
        return mInstance;
    }

    /**
     * Must run before any other method: it stores the Activity that every bridge call uses and
     * creates the analytics logger bound to it.
     */
    public void onCreate(Activity activity) {
        sContext = activity;
        logger = AppEventsLogger.newLogger(activity);
    }

    /**
     * Each construction overwrites network, so network points to the most recently built instance
     * while mInstance keeps the one built by getInstance.
     */
    public NetworkConnector() {
        network = this;
    }

    /**
     * Dialogs must be built on the UI thread, while JavaScript calls arrive on the GL thread, so
     * the builder runs inside runOnUiThread.
     */
    public static void showMessage(final String msg) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(sContext)
                        .setTitle("Information")
                        .setMessage(msg).show();
            }
        });
    }

    /**
     * Forwards to AppActivity on the UI thread; hideLoading and loginByPhone below follow the same
     * pattern.
     */
    public static void showLoading() {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) sContext).showLoading();
            }
        });
    }

    public static void hideLoading() {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) sContext).hideLoading();
            }
        });
    }

    public static void loginByPhone() {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) sContext).loginByPhone();
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// notification
    FutureTask<String> deviceTokenResult = new FutureTask<>(new Callable<String>() {
        @Override
        public String call() throws Exception {
            return SharedPrefManager.getInstance(sContext).getDeviceToken();
        }
    });

    /**
     * Queues the task on the UI thread and blocks in get() until it has run. A FutureTask runs its
     * callable at most once, so every later call returns the value read by the first one.
     */
    public static String getDeviceToken() throws InterruptedException {
        String returnValue = "";
        try {
            ((Cocos2dxActivity) sContext).runOnUiThread(network.deviceTokenResult);
            returnValue = network.deviceTokenResult.get();

        } catch (ExecutionException wrappedException) {
            final Throwable cause = wrappedException.getCause();
            Log.e("Error", "Call has thrown an exception", cause);
        }
        return returnValue;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// event logging
    public static void logEvent(String eventName, String params) {
        try {
            Log.v(TAG, eventName + " - " + params);
            Bundle parameters = new Bundle();
            // An empty params string means no parameters, so JSON parsing is skipped and an empty
            // Bundle is logged.
            if (params.length() > 0) {
                JSONObject json = new JSONObject(params);

                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getString converts numbers and booleans to their text form, so every Bundle
                    // entry is a String.
                    parameters.putString(key, json.getString(key));
                }
            }
            logger.logEvent(eventName, parameters);
        } catch (Exception ex) {
            Log.e(TAG, "logEvent" + ex.getMessage());
        }
    }

    /**
     * Same JSON-to-Bundle conversion as logEvent, with valueToSum passed as the event's numeric
     * value.
     */
    public static void logEventWithValue(String eventName, double valueToSum, String params) {
        try {
            Bundle parameters = new Bundle();
            if (params.length() > 0) {
                JSONObject json = new JSONObject(params);

                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    parameters.putString(key, json.getString(key));
                }
            }
            logger.logEvent(eventName, valueToSum, parameters);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Parameters are converted as in logEvent. currency must be an ISO 4217 code such as "USD";
     * otherwise Currency.getInstance throws IllegalArgumentException, which is caught and logged,
     * and no purchase is recorded.
     */
    public static void logPurchase(float value, String currency, String params) {
        try {
            Bundle parameters = new Bundle();
            if (params.length() > 0) {
                JSONObject json = new JSONObject(params);

                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    parameters.putString(key, json.getString(key));
                }
            }
            // Going through Float.toString keeps the decimal the game sent: 0.99f becomes
            // BigDecimal 0.99, whereas new BigDecimal(0.99f) would carry the float's binary
            // expansion 0.9900000095367431640625.
            logger.logPurchase(new BigDecimal(Float.toString(value)), Currency.getInstance(currency), parameters);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /// commond function

    public static void openURL(String url) {
        // Opens the URL with any app that handles ACTION_VIEW for it, in a new task and document.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sContext.startActivity(myIntent);
    }

    /**
     * url is a package name here: the app is launched if it is installed, otherwise its store page
     * is opened. Every exception is swallowed, including the one startActivity throws when
     * getLaunchIntentForPackage returns null for a package without a launcher activity.
     */
    public static void openBCOnline(String url) {
        try {
            if (hasInstallApp(url) == 1) {
                Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(url);
                sContext.startActivity(intent);
            } else {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sContext.startActivity(myIntent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 1 when the package manager knows the package and 0 when getPackageInfo throws
     * NameNotFoundException.
     */
    static int hasInstallApp(String url) {
        PackageManager pm = sContext.getPackageManager();
        int app_installed = 0;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = 1;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = 0;
        }
        return app_installed;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public static void makeACall(String phoneNumber) {
        Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        sContext.startActivity(intent);
    }

    /**
     * Lets JavaScript write verbose lines to logcat under this class's tag.
     */
    public static void showLog(String data) {
        Log.v(TAG, data);
    }

    /**
     * On API 19 and later, a plain-text ACTION_SEND is sent with the number in the "address"
     * extra, pinned to the default SMS app when one exists. Older versions use an "smsto:" view
     * intent with the message in the "sms_body" extra.
     */
    public static void sendSMS(String number, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(sContext); // Need to change the build to API 19

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.putExtra("address", number);

            if (defaultSmsPackageName != null) {// Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
                sendIntent.setPackage(defaultSmsPackageName);
            }
            sContext.startActivity(sendIntent);

        } else // For early versions, do what worked for you before.
        {
            Uri sms_uri = Uri.parse("smsto:");
            Intent sms_intent = new Intent(Intent.ACTION_VIEW, sms_uri);
            sms_intent.putExtra("address", number);
            sms_intent.putExtra("sms_body", msg);
            sms_intent.setType("vnd.android-dir/mms-sms");
            sContext.startActivity(sms_intent);
        }
    }

    /**
     * Writes content to path + "project.android.manifest" and then calls Mobile.start('') in
     * JavaScript. persistFile queues the write as its own UI-thread task, so it runs after this
     * runnable has finished.
     */
    public static void saveFile(String content, final String path) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String filename = "project.android.manifest";

                    persistFile(content, path, filename);

                    // jscall
                    final String jsCallStr = String.format("Mobile.start('%s')", "");
                    ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                        }
                    });

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * path is joined to filename with no separator, so it must end with one, e.g. "/data/game/" +
     * "a.json". The stream is opened with append set to false, so an existing file is replaced.
     * getBytes uses the platform default charset.
     */
    public static void persistFile(String content, final String path, String filename) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File file = new File(path + filename);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // using filestream to write file
                    FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                    fileOutputStream.write(content.getBytes());
                    fileOutputStream.close();

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Calls Mobile.preloadNewFiles only when path exists; when it does not, JavaScript gets no
     * call at all.
     */
    public static void checkFile2Load(final String path, final String manifest) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        // jscall
                        final String jsCallStr = String.format("Mobile.preloadNewFiles('%s', '%s', false)", escapeJsString(path), escapeJsString(manifest));
                        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                            }
                        });
                    }

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Logs the absolute path of every file under path. Each subdirectory is handled by a recursive
     * call that queues another UI-thread task. A path that is not a directory makes listFiles
     * return null, and the resulting exception is caught and logged.
     */
    public static void listFileSD(final String path) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File root = new File(path);
                    File[] listFile = root.listFiles();
                    for (int i = 0; i < listFile.length; i++) {

                        if (listFile[i].isDirectory()) {
                            listFileSD(listFile[i].toString());
                        } else {
                            if (listFile[i].exists()) {
                                Log.v(TAG, listFile[i].getAbsolutePath());
                            }
                        }
                    }

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Unlike checkFile2Load, this always calls JavaScript and passes the file's existence as the
     * text 'true' or 'false'.
     */
    public static void startGame(final String path, final String manifest) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File file = new File(path);
                    // jscall
                    final String jsCallStr = String.format("Mobile.startGame('%s', '%s', '%s')", escapeJsString(path), escapeJsString(manifest), String.valueOf(file.exists()));
                    ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                        }
                    });

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * msg must be a JSON object with "title" and "content" strings. A notification is built here,
     * and an alarm set for seconds from now hands it to NotificationPublisher by broadcast. The
     * PendingIntent reuses request code ID_DAILYGIFT with FLAG_UPDATE_CURRENT, so a new call
     * replaces the alarm scheduled by an earlier one.
     */
    public static void setDailyGiftNotification(final int seconds, final String msg) {
        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(msg);

                    Bitmap icon = BitmapFactory.decodeResource(sContext.getResources(),
                            R.mipmap.gift_box);

                    Intent intent = new Intent(sContext, AppActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    // Tapping the notification opens AppActivity as a launcher start, as if
                    // started from the home screen.
                    PendingIntent contentIntent = PendingIntent.getActivity(sContext, NotificationPublisher.ID_DAILYGIFT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(json.getString("title"));
                    bigPictureStyle.setSummaryText(json.getString("content"));
                    bigPictureStyle.bigPicture(icon);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext);

                    builder.setSmallIcon(R.mipmap.gift_box)
                            .setStyle(bigPictureStyle)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(json.getString("title"))
                            .setLargeIcon(BitmapFactory.decodeResource(sContext.getResources(),
                                    R.mipmap.ic_launcher))
                            .setContentText(json.getString("content"))
                            .setOnlyAlertOnce(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build();


                    Notification notification = builder.build();

                    // The built Notification and its id travel as extras, so the receiver can post
                    // them without rebuilding anything.
                    Intent notificationIntent = new Intent(sContext, NotificationPublisher.class);
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NotificationPublisher.ID_DAILYGIFT);
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

                    // The multiplication is done in int before widening to long, so seconds must
                    // stay at or below 2147483; for example, 86400 gives 86,400,000 ms after the
                    // current elapsed time.
                    long futureInMillis = SystemClock.elapsedRealtime() + seconds * 1000;

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, NotificationPublisher.ID_DAILYGIFT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);

                    // ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, so the
                    // alarm is unaffected by wall-clock changes and wakes the device when it
                    // fires.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);


                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Delegates to EmulatorDetector and returns its answer unchanged.
     */
    public static boolean isEmulator() {
        return EmulatorDetector.isEmulator();
    }

    /**
     * Reads this app's own versionCode; a NameNotFoundException is rethrown as RuntimeException
     * instead of returning a default.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the app's versionName, or "1.0" when the package lookup fails.
     */
    public static String getVersionName() {
        String s = "1.0";
        try {
            PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            s = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * Builds a UUID from three identifiers: the ANDROID_ID hash forms the high 64 bits, and the
     * device-id hash shifted left 32 OR'd with the SIM serial hash forms the low 64 bits.
     * Concatenating with "" turns a null identifier into the text "null", so the hash still has a
     * value.
     */
    public static String getDeviceID() {
        final TelephonyManager tm = (TelephonyManager) ((ContextWrapper) sContext).getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(sContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Returns "WIFI", "2G", "3G" or "4G", "?" for other or unknown connection types, and "-" when
     * there is no connected network. For example, a mobile network with subtype HSPAP gives "3G".
     */
    public static String getNetworkType() {
        String s;
        ConnectivityManager connManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                s = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = info.getSubtype();

                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        s = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        s = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        s = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        s = "?";
                }
            } else {
                s = "?";
            }

        } else {
            s = "-";
        }
        return s;

    }

    /**
     * getNetworkOperator returns the operator's code, which is matched against the three
     * constants; any other code, including an empty one when no network is registered, returns "".
     */
    public static String getCarrierID() {
        TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierID = telephonyManager.getNetworkOperator();
        if (carrierID.equals(VENDOR_MOBI_ID)) {
            return "VMS";
        } else if (carrierID.equals(VENDOR_VINA_ID)) {
            return "VNP";
        } else if (carrierID.equals(VENDOR_VIETTEL_ID)) {
            return "VTT";
        }
        return "";

    }

    /**
     * url holds "package,fallback-uri", split at the first comma only. The package is launched if
     * installed; otherwise the fallback URI is opened. Without a comma, temp[1] throws, the catch
     * swallows it, and nothing opens.
     */
    public static void openGooglePlay(String url) {
        try {
            String[] temp = url.split(",", 2);
            if (hasInstallApp(temp[0]) == 1) {

                Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(temp[0]);
                sContext.startActivity(intent);
            } else {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp[1]));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sContext.startActivity(myIntent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * commit() writes to disk synchronously before returning, so the value is persisted by the
     * time the call returns to JavaScript.
     */
    public static void setDataDefault(String key, String value) {
        Log.v(TAG, "set data: " + key + ":" + value);
        SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // Commit the edits!
        editor.commit();
    }

    /**
     * A key that was never set returns the empty string.
     */
    public static String getDataDefault(String key) {
        Log.v(TAG, "get data: " + key);
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Decodes Base64 with default flags and builds a String from the bytes in the platform default
     * charset. Input that is not valid Base64 throws IllegalArgumentException, which is not caught
     * here.
     */
    public static String decodeString(String data) {
        byte[] dataDecoded = Base64.decode(data, Base64.DEFAULT);
        return new String(dataDecoded);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////SMARTFOXSERVER SERVICE
    private static boolean isConnected() {
        // Reports false when no client exists, so callers need not check for null themselves.
        return sfsClient != null ? sfsClient.isConnected() : false;
    }

    /**
     * connectSmartfox calls this on every connect, so sfsClient always refers to the client
     * created most recently.
     */
    private static void initialize() {
        sfsClient = new SmartFox(false);
        enable();
    }

    /**
     * Listeners are removed before disconnect, so the events the disconnect raises reach no
     * listener and nothing is forwarded to JavaScript; the field is then cleared.
     */
    private static void dispose() {
        if (sfsClient != null) {
            disable();

            /// close connection before make to NULL
            sfsClient.disconnect();
            sfsClient = null;
        }
    }

    private static void disable() {
        if (sfsClient != null)
            sfsClient.removeAllEventListeners();
    }

    /**
     * Registers the singleton for 14 event types; dispatch only handles 9 of them, so resume,
     * retry, socket-error, logout and room-join-error events are received but ignored.
     */
    private static void enable() {
        if (sfsClient != null) {
            sfsClient.addEventListener(SFSEvent.CONNECTION, mInstance);
            sfsClient.addEventListener(SFSEvent.CONNECTION_LOST, mInstance);
            sfsClient.addEventListener(SFSEvent.CONNECTION_RESUME, mInstance);
            sfsClient.addEventListener(SFSEvent.CONNECTION_RETRY, mInstance);
            sfsClient.addEventListener(SFSEvent.SOCKET_ERROR, mInstance);
            sfsClient.addEventListener(SFSEvent.LOGIN, mInstance);
            sfsClient.addEventListener(SFSEvent.LOGIN_ERROR, mInstance);
            sfsClient.addEventListener(SFSEvent.LOGOUT, mInstance);
            sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, mInstance);
            sfsClient.addEventListener(SFSEvent.ROOM_JOIN, mInstance);
            sfsClient.addEventListener(SFSEvent.ROOM_JOIN_ERROR, mInstance);

            sfsClient.addEventListener(SFSEvent.USER_VARIABLES_UPDATE, mInstance);

            sfsClient.addEventListener(SFSEvent.USER_ENTER_ROOM, mInstance);
            sfsClient.addEventListener(SFSEvent.USER_EXIT_ROOM, mInstance);
        }
    }

    /**
     * Always builds a fresh client. connect returns at once, and the outcome later reaches
     * JavaScript as a CONNECTION event through connectionResponse.
     */
    public static void connectSmartfox(final String host, final int port, final String zone) {
        initialize();
        ConfigData config = new ConfigData();
        config.setHost(host);
        config.setPort(port);
        config.setDebug(false);
        config.setZone(zone);

        sfsClient.connect(config);

    }

    /**
     * Removes listeners, closes the connection and clears the client; a later connectSmartfox
     * starts over from nothing.
     */
    public static void disconnect() {
        dispose();
    }

    /**
     * Requires a connected client; the result arrives later as a LOGIN or LOGIN_ERROR event,
     * handled by loginResponse or loginErrorResponse.
     */
    public static void login(final String username, final String password, final String zonename) {
        sfsClient.send(new LoginRequest(username, password, zonename));

        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * command selects which keys are read from the JSON in data and which SFS types they are sent
     * as; unlisted commands send empty parameters. A missing key or bad JSON throws a
     * JSONException, which is caught and logged, and then nothing is sent.
     */
    public static void sendMessage(final String command, final String data) {
        try {
            // compareTo(...) == 0 is an exact, case-sensitive match, while extensionResponse
            // compares incoming commands ignoring case.
            if (command.compareTo("rcw") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();
                // The int is narrowed to a byte, so only -128..127 passes through unchanged; for
                // example, 300 is sent as 44.
                sfsObj.putByte("w", (byte) json.getInt("w"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rs") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putDouble("t", json.getDouble("t"));
                // Values are narrowed to short, so only -32768..32767 passes through unchanged.
                sfsObj.putShort("a", (short) json.getInt("a"));
                sfsObj.putShort("i", (short) json.getInt("i"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rcp") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putByte("p", (byte) json.getInt("p"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rh") == 0) {
                // Example: {"i":5,"t":1.5,"l":2.0,"f":[3,7]} becomes i=(short)5, t=1.5, l=2.0 and
                // a short array f=[3,7].
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                //// transfer data from json to ArrayList
                List<Short> list = new ArrayList<Short>();
                // Each array element is narrowed to short before the list is stored with
                // putShortArray.
                JSONArray array = json.getJSONArray("f");
                for (int i = 0; i < array.length(); i++) {
                    list.add((short) array.getInt(i));
                }

                sfsObj.putShort("i", (short) json.getInt("i"));
                sfsObj.putDouble("t", json.getDouble("t"));
                sfsObj.putDouble("l", json.getDouble("l"));
                sfsObj.putShortArray("f", list);

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rg") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                // "_i" goes as an int, and "d" and "n" as UTF strings, with no conversion of their
                // text.
                sfsObj.putInt("_i", json.getInt("_i"));
                sfsObj.putUtfString("d", json.getString("d"));
                sfsObj.putUtfString("n", json.getString("n"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rci") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putInt("_i", json.getInt("_i"));
                sfsObj.putInt("i", json.getInt("i"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rbi") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putInt("_i", json.getInt("_i"));
                sfsObj.putUtfString("s", json.getString("s"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rfu") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putDouble("t", json.getDouble("t"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rltu") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putDouble("t", json.getDouble("t"));
                sfsObj.putInt("f", json.getInt("f"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else if (command.compareTo("rltc") == 0) {
                JSONObject json = new JSONObject(data);
                SFSObject sfsObj = new SFSObject();

                sfsObj.putInt("f", json.getInt("f"));

                sfsClient.send(new ExtensionRequest(command, sfsObj));
            } else {
                // Any other command, e.g. one that only needs a trigger, goes out with an empty
                // SFSObject; data is not read.
                sfsClient.send(new ExtensionRequest(command, new SFSObject()));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns {"user":{...}} built by getUserJsonObject, or "" when the user cannot be converted.
     * Any exception, such as a missing client, is logged and also yields "".
     */
    public static String getMySelf() {
        String returnValue = "";
        try {
            User user = sfsClient.getMySelf();
            JSONObject userObj = network.getUserJsonObject(user);
            if (userObj == null) {
                returnValue = "";
            } else {
                JSONObject json = new JSONObject();
                json.put("user", userObj);
                returnValue = json.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Returns a JSON array with one object per player in the last joined room, "[]" when no room
     * is joined, or "" if an exception occurs.
     */
    public static String getAllUsers() {
        String returnValue = "";
        try {
            JSONArray array = new JSONArray();
            if (sfsClient.getLastJoinedRoom() == null) {
                returnValue = array.toString();
            } else {
                List<User> allUsers = sfsClient.getLastJoinedRoom().getPlayerList();
                for (int i = 0; i < allUsers.size(); i++) {
                    User u = allUsers.get(i);
                    JSONObject userObj = network.getUserJsonObject(u);
                    array.put(userObj);
                }
                returnValue = array.toString();
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Returns the int room variable "t" of the last joined room, -1 when there is no room or no
     * such variable, and 0 when an exception occurs, e.g. when sfsClient is null.
     */
    public static int getRoomType() throws InterruptedException {
        try {
            if (sfsClient.getLastJoinedRoom() == null) {
                return -1;
            } else {
                Room room = sfsClient.getLastJoinedRoom();
                if (room.getVariable("t") == null)
                    return -1;
                else {
                    return room.getVariable("t").getIntValue();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return 0;
        }

    }

    /**
     * Starts the DownloadFileFromURL task; the copy runs in its background method, and JavaScript
     * is told in onPostExecute.
     */
    public static void downloadFile(final String url, final String path) {
        new Thread(new Runnable() {
            public void run() {
                new DownloadFileFromURL().execute(url, path);
            }
        }).start();
    }

    /**
     * Reads res/data/gameworld.json from the assets as UTF-8 and sends it to JavaScript in pieces
     * through makeGameWorldDataJS, on a separate thread so the caller is not held up by the read.
     */
    public static void getConfigGameWorld() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream is = sContext.getAssets().open("res/data/gameworld.json");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String json = new String(buffer, "UTF-8");
                    boolean flag = true;

                    int len = json.length();
                    int start = 0;

                    // send the content to JS in chunks of 10000 characters; the last chunk carries the total length
                    while(flag) {
                        // Every piece but the last carries eof 0; the last carries the total
                        // length. For 25000 characters: [0,10000) with 0, [10000,20000) with 0,
                        // then [20000,25000) with 25000. Exactly 10000 characters go in one call
                        // with 10000, and an empty file sends one empty piece with 0.
                        if (start + 10000 > len - 1) {
                            String subString = json.substring(start);
                            network.makeGameWorldDataJS(subString, len);
                            flag = false;
                        } else {
                            String subString = json.substring(start, start + 10000);
                            network.makeGameWorldDataJS(subString, 0);
                            start += 10000;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Downloads a URL to a file path in the background and tells JavaScript when it is done.
     */
    static class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * f_url[0] is the source URL and f_url[1] is the destination path. The path is stored in a
         * static field so that onPostExecute can report it, and a new download overwrites it. The
         * path is returned when the whole file is written, and null when the download fails.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Stored before the transfer starts, so onPostExecute can report this path.
                pathFileGameWorld = f_url[1];

                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file into the output stream; both are closed however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(f_url[1])) {

                    // Copies in 8192-byte blocks; count is the number of bytes the last read
                    // actually returned, so a short final block is written exactly.
                    byte data[] = new byte[8192];

                    while ((count = input.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
                // Returned only after the whole stream was copied and both streams were closed by
                // the try-with-resources block.
                return f_url[1];

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task. file_url is null when the download failed, and then
         * JS is not told.
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            if (file_url == null) {
                return;
            }
            // jscall
            final String jsCallStr = String.format("Game.downloadGameWorldCompleted('%s')", escapeJsString(pathFileGameWorld));
            ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });

        }

    }

    /////////////////////////////////////////////////////////////////////////////////////
    // smartfox communication
    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        // Compares the event type ignoring case and routes it to one handler; an event type with
        // no matching branch is ignored.
        if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
            connectionResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION_LOST)) {
            connectionLostResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
            loginResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
            loginErrorResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.USER_VARIABLES_UPDATE)) {
            userVariableUpdateResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            extensionResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
            roomJoinResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.USER_ENTER_ROOM)) {
            // Entering and leaving a room share one handler; the "cmd" field in the JSON tells
            // JavaScript which of the two it was.
            userRoomResponse(event);

        } else if (event.getType().equalsIgnoreCase(SFSEvent.USER_EXIT_ROOM)) {
            userRoomResponse(event);

        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// SMARTFOX ULTILITY FUNCTION - JAVA TO JSSDK
    private void responseJS(String data) {
        // escape so the data stays inside the single-quoted JS string literal
        String escaped = escapeJsString(data);
        // jscall
        final String jsCallStr = String.format("NetworkManager.nativeResponse('%s')", escaped);
        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // evalString runs on the GL thread, where the JavaScript engine lives, so every
                // call back into the game is posted there with runOnGLThread.
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * Makes text safe inside a single-quoted JavaScript literal; null becomes "". Backslashes are
     * doubled first, so the backslashes added for quotes and newlines are not doubled again: a\b'c
     * becomes a\\b\'c, and a line break becomes \n.
     */
    static String escapeJsString(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void makeGameWorldDataJS(String data, int eof) {
        // eof is written as a bare number, so JavaScript receives 0 for middle pieces and the
        // total length on the last.
        final String jsCallStr = String.format("NetworkManager.getGameWorldDataFromNative('%s', %d)", escapeJsString(data), eof);
        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * Converts a SmartFox user to JSON, using defaults for missing variables: displayName "",
     * avatar "", coin 0, position -1, weapon -1. A user with only "c"=500 gives coin 500 and the
     * other defaults. Returns null only on JSONException.
     */
    private JSONObject getUserJsonObject(User user) {
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("id", user.getId());
            userObj.put("name", user.getName());
            userObj.put("isItMe", user.isItMe());
            if (user.getVariable("n") != null) {
                userObj.put("displayName", user.getVariable("n").getStringValue());
            } else {
                userObj.put("displayName", "");
            }

            if (user.getVariable("a") != null) {
                userObj.put("avatar", user.getVariable("a").getStringValue());
            } else {
                userObj.put("avatar", "");
            }

            if (user.getVariable("c") != null) {
                userObj.put("coin", user.getVariable("c").getIntValue());
            } else {
                userObj.put("coin", 0);
            }

            if (user.getVariable("p") != null) {
                userObj.put("position", user.getVariable("p").getIntValue());
            } else {
                userObj.put("position", -1);
            }
            if (user.getVariable("w") != null) {
                userObj.put("weapon", user.getVariable("w").getIntValue());
            } else {
                userObj.put("weapon", -1);
            }


            return userObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// SMARTFOX LISTENER RESPONSE
    private void connectionResponse(BaseEvent event) {
        try {

            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            // "success" is copied from the event arguments without being converted.
            json.put("success", event.getArguments().get("success"));

            ///response to JS
            responseJS(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void connectionLostResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            // The disconnection reason is copied from the event arguments to JavaScript without
            // being converted.
            json.put("reason", event.getArguments().get("reason"));

            ///response to JS
            responseJS(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"cmd":..., "user":{...}} for the user who logged in; if the user cannot be converted,
     * nothing is sent.
     */
    private void loginResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            User user = (User) event.getArguments().get("user");
            JSONObject userObj = getUserJsonObject(user);
            if (userObj != null) {
                json.put("user", userObj);
                responseJS(json.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginErrorResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            // The server's error code is forwarded as given in the event arguments.
            json.put("errorCode", event.getArguments().get("errorCode"));
            responseJS(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's full object together with the names of the changed variables that are
     * handled: "c", "a", "p", "n" and "w". For changedVars ["c","x"], coin is refreshed and
     * changedVars is ["c"]; "x" is left out.
     */
    private void userVariableUpdateResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            User user = (User) event.getArguments().get("user");
            JSONObject userObj = getUserJsonObject(user);
            if (userObj != null) {
                List<String> changedVars = (List<String>) event.getArguments().get("changedVars");
                JSONArray changedVarsArray = new JSONArray();
                for (int i = 0; i < changedVars.size(); i++) {
                    if (changedVars.get(i).equalsIgnoreCase("c")) {
                        changedVarsArray.put("c");
                        userObj.put("coin", user.getVariable("c").getIntValue());
                    }
                    if (changedVars.get(i).equalsIgnoreCase("a")) {
                        // A change to "a" is reported only while the avatar variable still exists
                        // on the user.
                        if (user.getVariable("a") != null) {
                            changedVarsArray.put("a");
                            userObj.put("avatar", user.getVariable("a").getStringValue());
                        }
                    }
                    if (changedVars.get(i).equalsIgnoreCase("p")) {
                        changedVarsArray.put("p");
                        userObj.put("position", user.getVariable("p").getIntValue());
                    }
                    if (changedVars.get(i).equalsIgnoreCase("n")) {
                        changedVarsArray.put("n");
                        userObj.put("displayName", user.getVariable("n").getStringValue());
                    }
                    if (changedVars.get(i).equalsIgnoreCase("w")) {
                        changedVarsArray.put("w");
                        userObj.put("weapon", user.getVariable("w").getIntValue());
                    }
                }
                json.put("user", userObj);
                json.put("changedVars", changedVarsArray);
                responseJS(json.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys each command needs from "params" and sends {"cmd":..., ...} to JavaScript; a
     * command with no branch below is sent with "cmd" alone. Only JSONException is caught here.
     */
    private void extensionResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            String cmd = (String) event.getArguments().get("cmd");
            json.put("cmd", cmd);
            ISFSObject sfsObject = (SFSObject) event.getArguments().get("params");

            if (cmd.equalsIgnoreCase("rst")) {
                // "t" is passed through as a double.
                json.put("t", sfsObject.getDouble("t"));
            } else if (cmd.equalsIgnoreCase("rbg")) {
                // Both short arrays "p" and "x" are copied element by element into JSON arrays
                // under the same keys.
                Collection<Short> arrayP = sfsObject.getShortArray("p");
                JSONArray p = new JSONArray();
                for (Short _p : arrayP) {
                    p.put(_p);
                }
                json.put("p", p);

                Collection<Short> arrayX = sfsObject.getShortArray("x");
                JSONArray x = new JSONArray();
                for (Short _x : arrayX) {
                    x.put(_x);
                }
                json.put("x", x);
            } else if (cmd.equalsIgnoreCase("es")) {
                // Keys in params are user ids as text. Each known user whose id is present gets an
                // array of {"t","a"} objects under that id; for example, "12":[{"t":1.0,"a":45}].
                // Ids that match no known user are dropped.
                List<User> allUsers = sfsClient.getUserManager().getUserList();
                for (User u : allUsers) {
                    int id = u.getId();
                    if (sfsObject.containsKey(String.valueOf(id))) {
                        ISFSArray shootData = sfsObject.getSFSArray(String.valueOf(id));
                        JSONArray arrayShootData = new JSONArray();
                        for (int j = 0; j < shootData.size(); j++) {
                            JSONObject obj = new JSONObject();
                            obj.put("t", shootData.getSFSObject(j).getDouble("t"));
                            obj.put("a", shootData.getSFSObject(j).getShort("a"));

                            arrayShootData.put(obj);
                        }
                        json.put(String.valueOf(id), arrayShootData);
                    }
                }
            } else if (cmd.equalsIgnoreCase("ekf")) {
                // "u", "f" and "p" are added only when "u" matches a user known to the client;
                // otherwise only "cmd" and "t" are sent.
                json.put("t", sfsObject.getDouble("t"));
                int uid = sfsObject.getInt("u");
                List<User> allUsers = sfsClient.getUserManager().getUserList();
                for (User u : allUsers) {
                    int id = u.getId();

                    if (id == uid) {
                        json.put("u", sfsObject.getInt("u"));
                        Collection<Short> arrayFishIds = sfsObject.getShortArray("f");
                        JSONArray fishIds = new JSONArray();
                        for (Short fishId : arrayFishIds) {
                            fishIds.put(fishId);
                        }
                        json.put("f", fishIds);
                        Collection<Integer> arrayFishPrices = sfsObject.getIntArray("p");
                        JSONArray fishPrices = new JSONArray();
                        for (Integer fishPrice : arrayFishPrices) {
                            fishPrices.put(fishPrice);
                        }
                        json.put("p", fishPrices);
                    }
                }
            } else if (cmd.equalsIgnoreCase("ebs")) {
                // Keys are renamed for JavaScript: st to beginSeasonTime, fs to fishStateBits, id
                // to SeasonId, n to SeasonName, t to scheduleTimes and r to scheduleRouteData; "i"
                // and "fd" keep their names.
                json.put("beginSeasonTime", sfsObject.getDouble("st"));

                byte[] arrayFishState = sfsObject.getByteArray("fs");
                JSONArray fishStateJson = new JSONArray();

                for (int i = 0; i < arrayFishState.length; i++) {
                    // Bytes are stored as signed numbers, so a byte with all bits set appears as
                    // -1 in the JSON.
                    fishStateJson.put(arrayFishState[i]);
                }

                json.put("fishStateBits", fishStateJson);
                json.put("SeasonId", sfsObject.getInt("id"));
                json.put("SeasonName", sfsObject.getUtfString("n"));

                Collection<Short> arrayScheduleTimes = sfsObject.getShortArray("t");
                JSONArray scheduleTimes = new JSONArray();
                for (Short time : arrayScheduleTimes) {
                    scheduleTimes.put(time);
                }
                json.put("scheduleTimes", scheduleTimes);

                ISFSArray arrayScheduleRouteData = sfsObject.getSFSArray("r");
                JSONArray scheduleRouteData = new JSONArray();

                for (int i = 0; i < arrayScheduleRouteData.size(); i++) {
                    // Each entry of "r" is itself a short array, giving a nested JSON array per
                    // route.
                    Collection<Short> routeData = arrayScheduleRouteData.getShortArray(i);
                    JSONArray routeArray = new JSONArray();
                    for (Short route : routeData) {
                        routeArray.put(route);
                    }
                    scheduleRouteData.put(routeArray);
                }

                json.put("scheduleRouteData", scheduleRouteData);

                ISFSArray allItemsData = sfsObject.getSFSArray("i");
                JSONArray allItems = new JSONArray();
                for (int i = 0; i < allItemsData.size(); i++) {
                    ISFSObject itemData = allItemsData.getSFSObject(i);
                    JSONObject itemDic = new JSONObject();
                    itemDic.put("id", itemData.getInt("id"));
                    itemDic.put("u", itemData.getInt("u"));
                    itemDic.put("i", itemData.getInt("i"));
                    itemDic.put("dt", itemData.getInt("dt"));
                    itemDic.put("t", itemData.getDouble("t"));
                    JSONObject objD = new JSONObject();
                    // The "d" object carries "f" only for items whose "i" is 1; for every other
                    // item it is sent empty.
                    if (itemData.getInt("i") == 1) {
                        objD.put("f", itemData.getSFSObject("d").getInt("f"));
                    }
                    itemDic.put("d", objD);
                    allItems.put(itemDic);
                }
                json.put("i", allItems);

                json.put("fd", sfsObject.getDouble("fd"));
            } else if (cmd.equalsIgnoreCase("rtc")) {
                // "_r" is copied as a short; "c" and "d" as ints.
                json.put("_r", sfsObject.getShort("_r"));
                json.put("c", sfsObject.getInt("c"));
                json.put("d", sfsObject.getInt("d"));
            } else if (cmd.equalsIgnoreCase("ekg")) {
                // Copies t, p, g and u, then the short array "f" as a JSON array.
                json.put("t", sfsObject.getDouble("t"));
                json.put("p", sfsObject.getInt("p"));
                json.put("g", sfsObject.getShort("g"));
                json.put("u", sfsObject.getInt("u"));
                Collection<Short> arrayFishes = sfsObject.getShortArray("f");
                JSONArray fishes = new JSONArray();
                for (Short f : arrayFishes) {
                    fishes.put(f);
                }
                json.put("f", fishes);
            } else if (cmd.equalsIgnoreCase("ewj")) {
                // Copies the two strings "i" and "n" and the two ints "v" and "j" unchanged.
                json.put("i", sfsObject.getUtfString("i"));
                json.put("n", sfsObject.getUtfString("n"));
                json.put("v", sfsObject.getInt("v"));
                json.put("j", sfsObject.getInt("j"));

            } else if (cmd.equalsIgnoreCase("ees")) {
                // "t" is sent as a byte value.
                json.put("t", sfsObject.getByte("t"));
            } else if (cmd.equalsIgnoreCase("rg")) {
                // Renames "_i" to "i" and "_r" to "r"; "d" must be the text of a JSON object,
                // because it is parsed and nested as an object, and text that does not parse
                // aborts the whole response.
                json.put("i", sfsObject.getInt("_i"));
                json.put("r", sfsObject.getShort("_r"));
                JSONObject d = new JSONObject(sfsObject.getUtfString("d"));
                json.put("d", d);
                json.put("n", sfsObject.getUtfString("n"));

            } else if (cmd.equalsIgnoreCase("eg")) {
                // Unlike "rg", "d" is passed on as a plain string without parsing.
                json.put("d", sfsObject.getUtfString("d"));
                json.put("n", sfsObject.getUtfString("n"));

            } else if (cmd.equalsIgnoreCase("ehl")) {
                // Copies the ints u and p, the short f and the double t.
                json.put("u", sfsObject.getInt("u"));
                json.put("p", sfsObject.getInt("p"));
                json.put("f", sfsObject.getShort("f"));
                json.put("t", sfsObject.getDouble("t"));
            } else if (cmd.equalsIgnoreCase("rci")) {
                // The reply keeps "_i" as sent in the request, with the server's int "a" beside
                // it.
                json.put("_i", sfsObject.getInt("_i"));
                json.put("a", sfsObject.getInt("a"));
            } else if (cmd.equalsIgnoreCase("rbi")) {
                // These replies carry the short result field "_r", and "rbi" adds "_i" and "a".
                json.put("_r", sfsObject.getShort("_r"));
                json.put("_i", sfsObject.getInt("_i"));
                json.put("a", sfsObject.getInt("a"));
            } else if (cmd.equalsIgnoreCase("rltu")) {
                json.put("_r", sfsObject.getShort("_r"));
            } else if (cmd.equalsIgnoreCase("rltc")) {
                json.put("_r", sfsObject.getShort("_r"));
            } else if (cmd.equalsIgnoreCase("rfu")) {
                json.put("_r", sfsObject.getShort("_r"));
            } else if (cmd.equalsIgnoreCase("edi")) {
                // Copies five int fields with their keys unchanged.
                json.put("id", sfsObject.getInt("id"));
                json.put("u", sfsObject.getInt("u"));
                json.put("i", sfsObject.getInt("i"));
                json.put("a", sfsObject.getInt("a"));
                json.put("f", sfsObject.getInt("f"));
            } else if (cmd.equalsIgnoreCase("eui")) {
                // Builds the same item shape as the entries of the "i" list in "ebs", including
                // the "d" object that holds "f" only when "i" is 1.
                json.put("id", sfsObject.getInt("id"));
                json.put("u", sfsObject.getInt("u"));
                json.put("i", sfsObject.getInt("i"));
                json.put("dt", sfsObject.getInt("dt"));
                json.put("t", sfsObject.getDouble("t"));

                JSONObject objD = new JSONObject();
                if (sfsObject.getInt("i") == 1) {
                    objD.put("f", sfsObject.getSFSObject("d").getInt("f"));
                }
                json.put("d", objD);

            }

            /// response to JS
            responseJS(json.toString());

        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
        }
    }

    /**
     * Sends {"cmd":..., "isGame":..., "variables":{"t":{"value":n}}}; the joined room is expected
     * to have an int room variable "t".
     */
    private void roomJoinResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            SFSRoom room = (SFSRoom) event.getArguments().get("room");

            json.put("isGame", room.isGame());
            JSONObject value = new JSONObject();
            value.put("value", room.getVariable("t").getIntValue());
            JSONObject variables = new JSONObject();
            variables.put("t", value);
            json.put("variables", variables);

            responseJS(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void userRoomResponse(BaseEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", event.getType());
            // The "room" argument is cast to SFSRoom to read isGame.
            json.put("isGame", ((SFSRoom) event.getArguments().get("room")).isGame());
            User user = (User) event.getArguments().get("user");
            JSONObject userObj = getUserJsonObject(user);
            if (userObj != null) {
                json.put("user", userObj);
                responseJS(json.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * imgBase64 is a data URI such as "data:image/png;base64,<payload>"; the part after the first
     * comma is decoded and saved as PNG at path. An existing file is left as it is, but
     * Game.saveImageCompleted is still called with the path, event name and layer.
     */
    public static void saveImage(final String imgBase64, final String path, final String eventName, final String layer) {

        ((Cocos2dxActivity) sContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    File file = new File(path);

                    if (!file.exists()) {
                        // split(",")[1] takes the text after the first comma; a string without a
                        // comma throws here, and the exception is caught and logged, so JavaScript
                        // is not called.
                        byte[] decodedString = Base64.decode(imgBase64.split(",")[1], Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        FileOutputStream outStream = new FileOutputStream(path);
                        // PNG is lossless, so the quality argument 100 does not change the output.
                        image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    }

                    final String jsCallStr = String.format("Game.saveImageCompleted('%s', '%s', '%s')", escapeJsString(path), escapeJsString(eventName), escapeJsString(layer));
                    ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                        }
                    });

                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        });

    }
}
