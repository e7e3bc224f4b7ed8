/*
 * Checks how NetworkConnector reads device and app state through AppActivity. Each case first
 * changes that state through Robolectric shadows, settings or the manifest, then compares the
 * connector's return value, or what it wrote under a log tag, with the expected text. start builds
 * a fresh activity before every test, so onCreate has already passed it to the connector and
 * stored the push token.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** Device facts, the push token, stored values, decoding and event logging. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void pushTokenIsTheOneStoredAtStart() throws Exception {
        String token = NetworkConnector.getDeviceToken();
        // The token is not empty and equals what onCreate stored, so the connector reads the same
        // preference.
        assertFalse(token.isEmpty());
        assertEquals(SharedPrefManager.getInstance(activity).getDeviceToken(), token);
    }

    @Test
    public void eventsReachTheLoggerAndBadJsonIsLogged() {
        NetworkConnector.logEvent("level_up", "{\"level\":3}");
        NetworkConnector.logEventWithValue("spend", 250, "{\"item\":\"gun\"}");
        NetworkConnector.logPurchase(0.99f, "USD", "");
        // Malformed JSON: this event must not reach the event logger, but must leave an error line
        // under the connector's tag that starts with logEvent.
        NetworkConnector.logEvent("broken", "{level");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG)) {
            events.add(item.msg);
        }
        // Each logged line holds the name, then the value for logEventWithValue or the amount and
        // currency for logPurchase, then the parsed parameters. The int 250 prints as 250.0, and
        // the broken event is absent.
        assertEquals("[level_up Bundle[{level=3}], spend 250.0 Bundle[{item=gun}], purchase 0.99 USD Bundle[{}]]",
                events.toString());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkConnector")) {
            logged |= item.type == Log.ERROR && item.msg.startsWith("logEvent");
        }
        assertTrue(logged);
    }

    @Test
    public void emulatorIsToldFromADevice() {
        // Every build value is set to a real phone's, so none of the emulator checks match; then
        // only the hardware is switched to a value the detector lists.
        ShadowBuild.setFingerprint("samsung/starltexx/starlte:10/QP1A.190711.020/G960FXXU9ETF5:user/release-keys");
        ShadowBuild.setModel("SM-G960F");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("starlte");
        ShadowBuild.setProduct("starltexx");
        ShadowBuild.setHardware("samsungexynos9810");
        assertFalse(NetworkConnector.isEmulator());
        ShadowBuild.setHardware("ranchu");
        assertTrue(NetworkConnector.isEmulator());
    }

    @Test
    public void versionComesFromTheManifest() {
        // Both values are read from the app's manifest.
        assertEquals(1, NetworkConnector.getVersionCode());
        assertEquals("1.0.1", NetworkConnector.getVersionName());
    }

    @Test
    public void deviceIdIsTheSameForTheSameDeviceOnly() {
        // The permission is granted and the secure id, telephony device id and SIM serial are set,
        // so the id is built from known values.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setSimSerialNumber("8984040000000000001");
        String id = NetworkConnector.getDeviceID();
        // The same inputs give the same id twice, and changing only the telephony device id
        // changes the result.
        assertEquals(id, NetworkConnector.getDeviceID());
        telephony.setDeviceId("356938035643810");
        assertNotEquals(id, NetworkConnector.getDeviceID());
    }

    @Test
    public void networkTypeAndCarrier() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a connectivity type and a mobile subtype; the expected list maps them to
        // WIFI, 2G, 3G and 4G, the last row gives ?, and a null active network gives -.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
        };
        List<String> types = new ArrayList<>();
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            types.add(NetworkConnector.getNetworkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        types.add(NetworkConnector.getNetworkType());
        assertEquals("[WIFI, 2G, 3G, 4G, ?, -]", types.toString());

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        List<String> carriers = new ArrayList<>();
        // The first three operator codes map to the short names asserted below, and the fourth
        // maps to an empty string.
        for (String operator : new String[] {"45201", "45202", "45204", "45205"}) {
            telephony.setNetworkOperator(operator);
            carriers.add(NetworkConnector.getCarrierID());
        }
        assertEquals("[VMS, VNP, VTT, ]", carriers.toString());
    }

    @Test
    public void storedValuesAreReadBack() {
        NetworkConnector.setDataDefault("bestScore", "1200");
        assertEquals("1200", NetworkConnector.getDataDefault("bestScore"));
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", NetworkConnector.getDataDefault("missing"));
    }

    @Test
    public void decodesBase64() {
        assertEquals("Xin chào", NetworkConnector.decodeString("WGluIGNow6Bv"));
    }
}
