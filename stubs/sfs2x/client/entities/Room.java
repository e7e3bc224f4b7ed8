/*
 * Stand-in for a SmartFox 2X room as the client knows it.
 */
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.Variable;

public interface Room {
    boolean isGame();

    Variable getVariable(String name);

    List<User> getPlayerList();
}
