/*
 * Stand-in for a SmartFox 2X room: whether it is a game room, its variables and its players,
 * which the client keeps current as users enter and leave.
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.Variable;

public class SFSRoom implements Room {
    private final boolean game;
    private final SFSObject variables;
    private final List<User> players = new CopyOnWriteArrayList<>();

    public SFSRoom(boolean game, SFSObject variables) {
        this.game = game;
        this.variables = variables;
    }

    public boolean isGame() {
        return game;
    }

    public Variable getVariable(String name) {
        return variables.containsKey(name) ? new Variable(variables.get(name)) : null;
    }

    public List<User> getPlayerList() {
        return players;
    }
}
