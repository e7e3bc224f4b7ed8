/*
 * Runs one short session the way the game's scripts would. It connects to a local game server,
 * logs in, sends an rs command, receives an rst message and asks for the game world data, waiting
 * after each step for the script call that confirms it. It then prints what the server received,
 * what the connector returns and every call the game got. It asserts nothing, so it serves as a
 * walk-through you can run.
 */
package org.cocos2dx.javascript;

import com.smartfoxserver.v2.entities.data.SFSObject;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as its users run it (README): Robolectric launches AppActivity, and this does
 * the part of the game's scripts, which the missing engine would run, against the stand-in game
 * server. It prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {
    @Test
    public void play() throws Exception {
        GameServer server = new GameServer("FishZone", 1);
        Robolectric.setupActivity(AppActivity.class);

        NetworkConnector.connectSmartfox("127.0.0.1", server.getPort(), "FishZone");
        // Each wait is for the matching nativeResponse, so login starts only after the connection
        // is up and the command only after the room join.
        Game.await("NetworkManager.nativeResponse('{\"cmd\":\"connection\"", 1);
        NetworkConnector.login("player1", "", "FishZone");
        Game.await("NetworkManager.nativeResponse('{\"cmd\":\"roomJoin\"", 1);
        NetworkConnector.sendMessage("rs", "{\"t\":1.5,\"a\":90,\"i\":3}");
        // take blocks until the server holds the request, so the print below always has it.
        SFSObject request = server.requests.take();
        SFSObject time = new SFSObject();
        time.putDouble("t", 12.25);
        server.sendExtensionResponse("rst", time);
        NetworkConnector.getConfigGameWorld();
        Game.await("NetworkManager.getGameWorldDataFromNative", 1);
        Game.await("NetworkManager.nativeResponse('{\"cmd\":\"rst\"", 1);

        System.out.println("The server received: " + request.getUtfString("c") + " " + request.getSFSObject("p").getKeys());
        System.out.println("getMySelf: " + NetworkConnector.getMySelf());
        System.out.println("getRoomType: " + NetworkConnector.getRoomType());
        System.out.println("getDeviceToken: " + NetworkConnector.getDeviceToken());
        System.out.println("getVersionName: " + NetworkConnector.getVersionName());
        System.out.println("The game received:");
        for (String call : Game.calls()) {
            System.out.println("  " + call);
        }
        NetworkConnector.disconnect();
        server.stop();
    }
}
