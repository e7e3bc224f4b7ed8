/*
 * Each test sets up AppActivity, prepares what Robolectric reports or serves (installed packages,
 * alarms, a local HTTP server, a temporary folder), calls one of NetworkConnector's static
 * methods, and checks the started intent, the written file, the log, or the script calls the game
 * received. Script calls are read through Game.calls, which first runs the main looper. Game.await
 * is used instead when the work finishes on another thread. The TemporaryFolder rule gives each
 * test its own empty directory and removes it afterwards.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Other apps, game files, images, download, game world data and the daily gift. */
@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void otherAppsOpenInstalledElseTheirStorePage() {
        // The package is registered with a main activity that answers the launcher intent, so a
        // launch intent can be resolved for it; the other package name is never installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "vn.installed.game";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("vn.installed.game", "vn.installed.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ShadowActivity shadow = shadowOf(activity);

        NetworkConnector.openURL("https://news.example/today");
        assertEquals("https://news.example/today", shadow.getNextStartedActivity().getDataString());
        // An installed package opens its launcher activity, and a missing one opens its page on
        // the Play store web address.
        NetworkConnector.openBCOnline("vn.installed.game");
        assertEquals(main, shadow.getNextStartedActivity().getComponent());
        NetworkConnector.openBCOnline("vn.missing.game");
        assertEquals("https://play.google.com/store/apps/details?id=vn.missing.game",
                shadow.getNextStartedActivity().getDataString());
        // The argument is a package name, a comma, then a fallback address that may itself hold
        // commas; the expected address keeps ,b, so only the first comma separates the two.
        NetworkConnector.openGooglePlay("vn.installed.game,https://store.example/a,b");
        assertEquals(main, shadow.getNextStartedActivity().getComponent());
        NetworkConnector.openGooglePlay("vn.missing.game,https://store.example/a,b");
        assertEquals("https://store.example/a,b", shadow.getNextStartedActivity().getDataString());
        // With the package missing and no fallback address, nothing is started.
        NetworkConnector.openGooglePlay("vn.missing.game");
        assertNull(shadow.getNextStartedActivity());

        NetworkConnector.makeACall("19001000");
        Intent call = shadow.getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:19001000", call.getDataString());
        NetworkConnector.sendSMS("8x77", "NAP 100");
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("8x77", sms.getStringExtra("address"));
        assertEquals("NAP 100", sms.getStringExtra(Intent.EXTRA_TEXT));
        NetworkConnector.showLog("shown");
        // The shown text is written to the log under the connector's tag.
        assertEquals("shown", ShadowLog.getLogsForTag("NetworkConnector").get(0).msg);
    }

    @Test
    public void gameFilesAreWrittenListedAndReported() throws Exception {
        // The trailing slash is needed because saveFile gets a directory prefix and the manifest
        // name is appended to it.
        String dir = folder.getRoot().getPath() + "/";
        NetworkConnector.saveFile("{\"version\":\"2\"}", dir);
        File manifest = new File(dir + "project.android.manifest");
        assertEquals("{\"version\":\"2\"}", new String(Files.readAllBytes(manifest.toPath()), "UTF-8"));
        folder.newFolder("sub");
        File nested = folder.newFile("sub/fish.png");

        // The expected list opens with Mobile.start('') ahead of preloadNewFiles. The check on a
        // missing file adds no call, while startGame reports both files and passes 'true' or
        // 'false' as a quoted string for whether the file exists.
        NetworkConnector.checkFile2Load(manifest.getPath(), "m1");
        NetworkConnector.checkFile2Load(dir + "missing", "m2");
        NetworkConnector.startGame(manifest.getPath(), "m1");
        NetworkConnector.startGame(dir + "missing", "m2");
        assertEquals("[Mobile.start(''), Mobile.preloadNewFiles('" + manifest.getPath() + "', 'm1', false), "
                + "Mobile.startGame('" + manifest.getPath() + "', 'm1', 'true'), "
                + "Mobile.startGame('" + dir + "missing', 'm2', 'false')]", Game.calls().toString());

        // Cleared so that only the listing's lines remain under the connector's tag.
        ShadowLog.clear();
        NetworkConnector.listFileSD(folder.getRoot().getPath());
        List<String> listed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkConnector")) {
            listed.add(item.msg);
        }
        // Sorted because the order of a directory listing is not fixed; the nested file shows that
        // the listing descends into subfolders.
        listed.sort(null);
        assertEquals("[" + manifest.getAbsolutePath() + ", " + nested.getAbsolutePath() + "]", listed.toString());
    }

    @Test
    public void imageIsWrittenOnceAsPng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 3 PNG is encoded as a data URL, the form passed to saveImage.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        File written = new File(folder.getRoot(), "avatar.png");
        NetworkConnector.saveImage(image, written.getPath(), "avatarLoaded", "lobby");
        // Decoding the written file and checking its width shows that the base64 part was written
        // out as a valid image.
        assertEquals(4, BitmapFactory.decodeFile(written.getPath()).getWidth());

        File existing = folder.newFile("kept.png");
        Files.write(existing.toPath(), new byte[] {7});
        // A file that already exists keeps its one byte, yet the completion call is still sent
        // with the same two extra arguments.
        NetworkConnector.saveImage(image, existing.getPath(), "avatarLoaded", "lobby");
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(existing.toPath()));
        assertEquals("[Game.saveImageCompleted('" + written.getPath() + "', 'avatarLoaded', 'lobby'), "
                + "Game.saveImageCompleted('" + existing.getPath() + "', 'avatarLoaded', 'lobby')]", Game.calls().toString());
    }

    @Test
    public void downloadPutsTheServedBytesInTheFileAndReportsOnlyThat() throws Exception {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free loopback port; only /world.zip has a handler, so
        // /gone.zip gets the server's not-found reply.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/world.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            File file = new File(folder.getRoot(), "world.zip");
            // A failing download runs first. The loop waits up to five seconds for a line under
            // the tag Error: , so that failure has finished before the real download starts, and
            // the check below shows it added no completion call.
            NetworkConnector.downloadFile("http://127.0.0.1:" + http.getAddress().getPort() + "/gone.zip", file.getPath() + ".gone");
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Error: ").isEmpty(); i++) {
                Thread.sleep(10);
            }
            NetworkConnector.downloadFile("http://127.0.0.1:" + http.getAddress().getPort() + "/world.zip", file.getPath());
            // Exactly one completion call is expected, for the served file, and the file must hold
            // all 20000 bytes in order, because each byte is its index mod 256.
            assertEquals("[Game.downloadGameWorldCompleted('" + file.getPath() + "')]",
                    Game.await("Game.downloadGameWorldCompleted", 1).toString());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void gameWorldDataIsSentFromTheAsset() throws Exception {
        // The asset's text reaches the game with its trailing newline escaped as \n, followed by
        // the number 3.
        NetworkConnector.getConfigGameWorld();
        assertEquals("[NetworkManager.getGameWorldDataFromNative('{}\\n', 3)]",
                Game.await("NetworkManager.getGameWorldDataFromNative", 1).toString());
    }

    @Test
    public void dailyGiftPostsTheNotificationWhenTheAlarmFires() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        // Parameters without a title schedule no alarm.
        NetworkConnector.setDailyGiftNotification(3600, "{\"content\":\"Come back\"}");
        assertNull(shadowAlarms.getNextScheduledAlarm());

        NetworkConnector.setDailyGiftNotification(3600, "{\"title\":\"Daily gift\",\"content\":\"Come back\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        // The alarm is timed on elapsed time since boot and wakes the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Sending the alarm's pending intent plays the part of the alarm firing; Game.calls is
        // called only to run the main looper, so the work started by the intent is done before the
        // notification is read.
        alarm.operation.send();
        Game.calls();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(NotificationPublisher.ID_DAILYGIFT);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
