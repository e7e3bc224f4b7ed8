/*
 * Stand-in for the SmartFox 2X client (no registry serves it): a TCP connection to the server
 * named by ConfigData, over which requests and the server's events travel as serialized
 * SFSObjects. Each event is dispatched, on the connection's thread, to the listeners of its
 * type. The client keeps its own user, the users it knows and the last room it joined.
 */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile boolean disconnecting;
    private ObjectOutputStream output;
    private User mySelf;
    private SFSRoom lastJoinedRoom;

    /**
     * The debug flag is ignored here; the real client uses it to switch on its debug logging.
     */
    public SmartFox(boolean debug) {
    }

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /** Connects on a thread of its own, which then reads the server's events until the connection ends. */
    public void connect(final ConfigData config) {
        new Thread(() -> {
            ObjectInputStream input;
            try {
                Socket connection = new Socket(config.getHost(), config.getPort());
                output = new ObjectOutputStream(connection.getOutputStream());
                output.flush();
                input = new ObjectInputStream(connection.getInputStream());
                socket = connection;
            } catch (IOException e) {
                dispatch(SFSEvent.CONNECTION, "success", false);
                return;
            }
            dispatch(SFSEvent.CONNECTION, "success", true);
            try {
                while (true) {
                    receive((SFSObject) input.readObject());
                }
            } catch (IOException | ClassNotFoundException e) {
                socket = null;
                dispatch(SFSEvent.CONNECTION_LOST, "reason", disconnecting ? "manual" : "unknown");
            }
        }).start();
    }

    public void disconnect() {
        disconnecting = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void send(BaseRequest request) {
        try {
            synchronized (this) {
                output.writeObject(request.getMessage());
                output.reset();
                output.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Not connected", e);
        }
    }

    public User getMySelf() {
        return mySelf;
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    public UserManager getUserManager() {
        return new UserManager();
    }

    /** The users that this client knows. */
    public class UserManager {
        public List<User> getUserList() {
            return new ArrayList<>(users.values());
        }
    }

    private void receive(SFSObject message) {
        String type = message.getUtfString("t");
        switch (type) {
            case SFSEvent.LOGIN:
                mySelf = user(message.getSFSObject("user"));
                dispatch(type, "user", mySelf);
                break;
            case SFSEvent.LOGIN_ERROR:
                dispatch(type, "errorCode", message.getShort("errorCode"));
                break;
            case SFSEvent.ROOM_JOIN:
                ISFSObject roomData = message.getSFSObject("room");
                SFSRoom room = new SFSRoom(roomData.getBool("g"), (SFSObject) roomData.getSFSObject("v"));
                ISFSArray players = roomData.getSFSArray("u");
                for (int i = 0; i < players.size(); i++) {
                    room.getPlayerList().add(user(players.getSFSObject(i)));
                }
                lastJoinedRoom = room;
                dispatch(type, "room", room);
                break;
            case SFSEvent.USER_ENTER_ROOM:
                User entered = user(message.getSFSObject("user"));
                lastJoinedRoom.getPlayerList().add(entered);
                dispatch(type, "user", entered, "room", lastJoinedRoom);
                break;
            case SFSEvent.USER_EXIT_ROOM:
                User left = user(message.getSFSObject("user"));
                users.remove(left.getId());
                lastJoinedRoom.getPlayerList().remove(left);
                dispatch(type, "user", left, "room", lastJoinedRoom);
                break;
            case SFSEvent.USER_VARIABLES_UPDATE:
                ISFSObject userData = message.getSFSObject("user");
                User updated = user(userData);
                dispatch(type, "user", updated, "changedVars", new ArrayList<>(userData.getSFSObject("v").getKeys()));
                break;
            case SFSEvent.EXTENSION_RESPONSE:
                dispatch(type, "cmd", message.getUtfString("c"), "params", message.getSFSObject("p"));
                break;
            // Any other message type is dropped without an event, so logout, room join errors,
            // reconnection and socket errors are never dispatched here, though the real client
            // fires events for them.
            default:
        }
    }

    /** The known user with the data's id, made when it is new, with the data's variables put. */
    private User user(ISFSObject data) {
        int id = data.getInt("id");
        User user = users.computeIfAbsent(id, i -> new User(i, data.getUtfString("n"), mySelf == null || mySelf.getId() == i));
        user.setVariables(data.getSFSObject("v"));
        return user;
    }

    private void dispatch(String type, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        SFSEvent event = new SFSEvent(type, map);
        for (IEventListener listener : listeners.getOrDefault(type, new ArrayList<>())) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                e.printStackTrace();
            }
        }
    }
}
