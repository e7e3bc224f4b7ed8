/*
 * Stand-in for the game's SmartFox server, which is not rebuilt: one zone with one game room,
 * on a loopback port, speaking the client replacement's protocol (serialized SFSObjects). No
 * game rules. A login to its zone with a user name gets "login" and then "roomJoin", and the
 * room's other users get "userEnterRoom" (and "userExitRoom" when that user leaves); any other
 * login gets "loginError". Each extension request is kept in requests for whoever runs the
 * server to read; they may send extension responses, change a user's variables, or drop a user.
 */
package gameserver;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer {
    /** Each extension request received: "c" its command, "p" its parameters. */
    public final BlockingQueue<SFSObject> requests = new LinkedBlockingQueue<>();
    private final String zone;
    private final int roomType;
    private final ServerSocket serverSocket;
    private final List<Client> players = new CopyOnWriteArrayList<>();
    private int nextUserId = 1;

    /** Listens on a free loopback port; roomType is the game room's variable "t". */
    public GameServer(String zone, int roomType) throws IOException {
        this.zone = zone;
        this.roomType = roomType;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> new Client(socket).serve()).start();
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Client player : players) {
            player.socket.close();
        }
    }

    /** Sends an extension response to every user in the room. */
    public synchronized void sendExtensionResponse(String command, ISFSObject params) {
        SFSObject message = message("extensionResponse");
        message.putUtfString("c", command);
        message.putSFSObject("p", params);
        sendToAll(message);
    }

    /** Changes the named user's variables; every user in the room gets the change. */
    public synchronized void setUserVariables(String userName, ISFSObject variables) {
        for (Client player : players) {
            if (player.user.getUtfString("n").equals(userName)) {
                ((SFSObject) player.user.getSFSObject("v")).putAll(variables);
                SFSObject changed = user(player.user.getInt("id"), userName);
                changed.putSFSObject("v", variables);
                SFSObject message = message("userVariablesUpdate");
                message.putSFSObject("user", changed);
                sendToAll(message);
            }
        }
    }

    /** Closes the named user's connection, as the server does when it drops a client. */
    public void drop(String userName) throws IOException {
        for (Client player : players) {
            if (player.user.getUtfString("n").equals(userName)) {
                player.socket.close();
            }
        }
    }

    private synchronized void login(Client client, SFSObject request) {
        String name = request.getUtfString("u");
        if (!zone.equals(request.getUtfString("z")) || name == null || name.isEmpty()) {
            SFSObject error = message("loginError");
            error.putShort("errorCode", (short) 2);
            client.send(error);
            return;
        }
        client.user = user(nextUserId++, name);
        SFSObject login = message("login");
        login.putSFSObject("user", client.user);
        client.send(login);

        SFSObject entered = message("userEnterRoom");
        entered.putSFSObject("user", client.user);
        sendToAll(entered);
        players.add(client);

        SFSArray users = new SFSArray();
        for (Client player : players) {
            users.addSFSObject(player.user);
        }
        SFSObject variables = new SFSObject();
        variables.putInt("t", roomType);
        SFSObject room = new SFSObject();
        room.putBool("g", true);
        room.putSFSObject("v", variables);
        room.putSFSArray("u", users);
        SFSObject join = message("roomJoin");
        join.putSFSObject("room", room);
        client.send(join);
    }

    private synchronized void leave(Client client) {
        if (players.remove(client)) {
            SFSObject exit = message("userExitRoom");
            exit.putSFSObject("user", client.user);
            sendToAll(exit);
        }
    }

    private void sendToAll(SFSObject message) {
        for (Client player : players) {
            player.send(message);
        }
    }

    private static SFSObject message(String type) {
        SFSObject message = new SFSObject();
        message.putUtfString("t", type);
        return message;
    }

    private static SFSObject user(int id, String name) {
        SFSObject user = new SFSObject();
        user.putInt("id", id);
        user.putUtfString("n", name);
        user.putSFSObject("v", new SFSObject());
        return user;
    }

    private class Client {
        final Socket socket;
        ObjectOutputStream output;
        SFSObject user;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                output = new ObjectOutputStream(socket.getOutputStream());
                output.flush();
                ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
                while (true) {
                    SFSObject request = (SFSObject) input.readObject();
                    if ("login".equals(request.getUtfString("t"))) {
                        login(this, request);
                    } else {
                        requests.add(request);
                    }
                }
            } catch (IOException | ClassNotFoundException closed) {
                leave(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(SFSObject message) {
            try {
                output.writeObject(message);
                output.reset();
                output.flush();
            } catch (IOException e) {
                // the connection is gone; its reader ends it
            }
        }
    }
}
