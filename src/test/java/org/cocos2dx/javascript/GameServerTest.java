/*
 * Tests the connector's link to a game server running in the same process: connecting, losing the
 * connection, login and room joins, commands sent to the server, and server messages turned into
 * JSON for the game. Before each test, start sets up AppActivity and a new GameServer; afterwards,
 * stop disconnects the connector and stops the server, so no connection carries over into the next
 * test. The game's replies are read as NetworkManager.nativeResponse calls through responses.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/** The game server connection, login, commands and server messages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    private static final String ZONE = "FishZone";
    private GameServer server;

    @Before
    public void start() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        server = new GameServer(ZONE, 2);
    }

    @After
    public void stop() throws Exception {
        NetworkConnector.disconnect();
        server.stop();
    }

    /** What the game received from NetworkManager.nativeResponse for cmd, once count have come. */
    private static List<String> responses(String cmd, int count) throws InterruptedException {
        // Calls build up in the log for the whole test, so count is the total for that command so
        // far, not the number of new ones.
        List<String> calls = Game.await("NetworkManager.nativeResponse('{\"cmd\":\"" + cmd + "\"", count);
        // Keeps only the JSON: it cuts the leading NetworkManager.nativeResponse(' and the closing
        // two characters ') so that NetworkManager.nativeResponse('{"cmd":"zzz"}') becomes
        // {"cmd":"zzz"}.
        calls.replaceAll(call -> call.substring("NetworkManager.nativeResponse('".length(), call.length() - 2));
        return calls;
    }

    private void loginAs(String name) throws InterruptedException {
        // Waits for the connection reply before logging in, then for the room join, so the caller
        // starts already in the room.
        NetworkConnector.connectSmartfox("127.0.0.1", server.getPort(), ZONE);
        responses("connection", 1);
        NetworkConnector.login(name, "", ZONE);
        responses("roomJoin", 1);
    }

    @Test
    public void connectionSucceedsFailsAndIsLost() throws Exception {
        loginAs("ann");
        // The connection seen here is the one from loginAs, which is still the only one.
        assertEquals("[{\"cmd\":\"connection\",\"success\":true}]", responses("connection", 1).toString());
        // The server drops the user, which the game must see as connectionLost.
        server.drop("ann");
        assertEquals(1, responses("connectionLost", 1).size());

        int closedPort;
        // The socket closes on leaving the try block, so its port refuses the next connection.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        NetworkConnector.connectSmartfox("127.0.0.1", closedPort, ZONE);
        // Index 1, because the success from loginAs is still the first entry.
        assertEquals("{\"cmd\":\"connection\",\"success\":false}", responses("connection", 2).get(1));

        NetworkConnector.connectSmartfox("127.0.0.1", server.getPort(), ZONE);
        responses("connection", 3);
        NetworkConnector.disconnect();
        // After a disconnect that the client asked for, the count of connectionLost must stay at
        // 1; the sleep gives a late report time to show up.
        Thread.sleep(300);
        assertEquals(1, responses("connectionLost", 1).size());
    }

    @Test
    public void loginJoinsTheRoomWithItsUsers() throws Exception {
        loginAs("ann");
        // With no user variables set, display name and avatar are empty, coin is 0, and position
        // and weapon are -1.
        String ann = "{\"id\":1,\"name\":\"ann\",\"isItMe\":true,\"displayName\":\"\",\"avatar\":\"\",\"coin\":0,\"position\":-1,\"weapon\":-1}";
        assertEquals("[{\"cmd\":\"login\",\"user\":" + ann + "}]", responses("login", 1).toString());
        assertEquals("[{\"cmd\":\"roomJoin\",\"isGame\":true,\"variables\":{\"t\":{\"value\":2}}}]",
                responses("roomJoin", 1).toString());
        assertEquals("{\"user\":" + ann + "}", NetworkConnector.getMySelf());
        assertEquals(2, NetworkConnector.getRoomType());

        // A second plain client logs in as bob, so ann's connector sees him enter and then leave
        // the room.
        SmartFox other = new SmartFox(false);
        ConfigData config = new ConfigData();
        config.setHost("127.0.0.1");
        config.setPort(server.getPort());
        other.connect(config);
        for (int i = 0; i < 500 && !other.isConnected(); i++) {
            Thread.sleep(10);
        }
        other.send(new LoginRequest("bob", "", ZONE));
        String bob = "{\"id\":2,\"name\":\"bob\",\"isItMe\":false,\"displayName\":\"\",\"avatar\":\"\",\"coin\":0,\"position\":-1,\"weapon\":-1}";
        assertEquals("{\"cmd\":\"userEnterRoom\",\"isGame\":true,\"user\":" + bob + "}", responses("userEnterRoom", 1).get(0));
        assertEquals("[" + ann + "," + bob + "]", NetworkConnector.getAllUsers());
        other.disconnect();
        assertEquals("{\"cmd\":\"userExitRoom\",\"isGame\":true,\"user\":" + bob + "}", responses("userExitRoom", 1).get(0));
        assertEquals("[" + ann + "]", NetworkConnector.getAllUsers());

        NetworkConnector.connectSmartfox("127.0.0.1", server.getPort(), ZONE);
        responses("connection", 2);
        // The connector connects again first, and responses asks for 2 because the first success
        // is still logged; a wrong zone then gives loginError with errorCode 2.
        NetworkConnector.login("cid", "", "OtherZone");
        assertEquals("{\"cmd\":\"loginError\",\"errorCode\":2}", responses("loginError", 1).get(0));
    }

    @Test
    public void commandsReachTheServerTyped() throws Exception {
        loginAs("ann");
        // Values are typed by key: i and a arrive as shorts, t and l as doubles, f as a short
        // array. 40000 is outside the short range and wraps to 40000 - 65536 = -25536.
        NetworkConnector.sendMessage("rh", "{\"i\":7,\"t\":12.5,\"l\":3.25,\"f\":[4,5,40000]}");
        // This JSON lacks its closing brace and never reaches the server, since the request
        // received after rh is the complete rs.
        NetworkConnector.sendMessage("rs", "{\"t\":1.5,\"a\":90");
        NetworkConnector.sendMessage("rs", "{\"t\":1.5,\"a\":90,\"i\":3}");
        // An unknown command still reaches the server, but with an empty parameter object.
        NetworkConnector.sendMessage("xyz", "{\"ignored\":1}");

        ISFSObject rh = received("rh");
        assertEquals(Short.valueOf((short) 7), rh.getShort("i"));
        assertEquals(12.5, rh.getDouble("t"), 0);
        assertEquals(3.25, rh.getDouble("l"), 0);
        assertEquals(Arrays.asList((short) 4, (short) 5, (short) -25536), rh.getShortArray("f"));
        ISFSObject rs = received("rs");
        assertEquals(1.5, rs.getDouble("t"), 0);
        assertEquals(Short.valueOf((short) 90), rs.getShort("a"));
        assertEquals(Short.valueOf((short) 3), rs.getShort("i"));
        assertEquals(0, received("xyz").size());
    }

    private ISFSObject received(String command) throws InterruptedException {
        // Requests are taken in the order the server received them, so checks must follow the send
        // order.
        SFSObject request = server.requests.poll(5, TimeUnit.SECONDS);
        assertEquals(command, request.getUtfString("c"));
        return request.getSFSObject("p");
    }

    /**
     * Builds one item with u fixed at 1, in the shape used by the ebs message.
     */
    private static SFSObject item(int id, int type, int duration, double time) {
        SFSObject item = new SFSObject();
        item.putInt("id", id);
        item.putInt("u", 1);
        item.putInt("i", type);
        item.putInt("dt", duration);
        item.putDouble("t", time);
        return item;
    }

    @Test
    public void serverMessagesReachTheGameAsJson() throws Exception {
        loginAs("ann");
        SFSObject shot = new SFSObject();
        shot.putDouble("t", 2.5);
        shot.putShort("a", (short) 45);
        SFSArray shots = new SFSArray();
        shots.addSFSObject(shot);
        SFSObject es = new SFSObject();
        // Keys 1 and 99 are both sent, but only 1 appears in the expected JSON.
        es.putSFSArray("1", shots);
        es.putSFSArray("99", shots);
        server.sendExtensionResponse("es", es);

        SFSObject item = item(5, 1, 30, 4.5);
        SFSObject d = new SFSObject();
        d.putInt("f", 9);
        item.putSFSObject("d", d);
        SFSArray items = new SFSArray();
        items.addSFSObject(item);
        items.addSFSObject(item(6, 2, 10, 5.5));
        SFSArray routes = new SFSArray();
        routes.addShortArray(Arrays.asList((short) 1, (short) 2));
        // The expected JSON renames st, fs, id, n, t and r to beginSeasonTime, fishStateBits,
        // SeasonId, SeasonName, scheduleTimes and scheduleRouteData, keeps i and fd, turns bytes
        // into a number array, and gives an item without d an empty d object.
        SFSObject ebs = new SFSObject();
        ebs.putDouble("st", 100.5);
        ebs.putByteArray("fs", new byte[] {1, 0});
        ebs.putInt("id", 3);
        ebs.putUtfString("n", "Spring");
        ebs.putShortArray("t", Arrays.asList((short) 10, (short) 20));
        ebs.putSFSArray("r", routes);
        ebs.putSFSArray("i", items);
        ebs.putDouble("fd", 0.5);
        server.sendExtensionResponse("ebs", ebs);

        // In the game's JSON, _i and _r lose their underscore, and d, a string holding JSON,
        // arrives as a nested object.
        SFSObject rg = new SFSObject();
        rg.putInt("_i", 11);
        rg.putShort("_r", (short) 1);
        rg.putUtfString("d", "{\"gold\":50}");
        rg.putUtfString("n", "Gift");
        server.sendExtensionResponse("rg", rg);
        // An unknown command still reaches the game, carrying cmd only.
        server.sendExtensionResponse("zzz", new SFSObject());

        SFSObject variables = new SFSObject();
        variables.putInt("c", 500);
        variables.putUtfString("n", "Ann");
        // The update reaches the game with the user rebuilt, c filling coin and n filling
        // displayName, and the changed names listed.
        server.setUserVariables("ann", variables);

        assertEquals("{\"cmd\":\"es\",\"1\":[{\"t\":2.5,\"a\":45}]}", responses("es", 1).get(0));
        assertEquals("{\"cmd\":\"ebs\",\"beginSeasonTime\":100.5,\"fishStateBits\":[1,0],\"SeasonId\":3,"
                + "\"SeasonName\":\"Spring\",\"scheduleTimes\":[10,20],\"scheduleRouteData\":[[1,2]],"
                + "\"i\":[{\"id\":5,\"u\":1,\"i\":1,\"dt\":30,\"t\":4.5,\"d\":{\"f\":9}},"
                + "{\"id\":6,\"u\":1,\"i\":2,\"dt\":10,\"t\":5.5,\"d\":{}}],\"fd\":0.5}", responses("ebs", 1).get(0));
        assertEquals("{\"cmd\":\"rg\",\"i\":11,\"r\":1,\"d\":{\"gold\":50},\"n\":\"Gift\"}", responses("rg", 1).get(0));
        assertEquals("{\"cmd\":\"zzz\"}", responses("zzz", 1).get(0));
        assertEquals("{\"cmd\":\"userVariablesUpdate\",\"user\":{\"id\":1,\"name\":\"ann\",\"isItMe\":true,"
                + "\"displayName\":\"Ann\",\"avatar\":\"\",\"coin\":500,\"position\":-1,\"weapon\":-1},"
                + "\"changedVars\":[\"c\",\"n\"]}", responses("userVariablesUpdate", 1).get(0));
    }
}
