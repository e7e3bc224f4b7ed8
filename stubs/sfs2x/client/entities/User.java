/*
 * Stand-in for a SmartFox 2X user as the client knows it: id, name, whether it is this client's
 * own user, and the user variables that the server sent.
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.variables.Variable;

public class User {
    private final int id;
    private final String name;
    private final boolean itMe;
    private final SFSObject variables = new SFSObject();

    public User(int id, String name, boolean itMe) {
        this.id = id;
        this.name = name;
        this.itMe = itMe;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isItMe() {
        return itMe;
    }

    public Variable getVariable(String name) {
        return variables.containsKey(name) ? new Variable(variables.get(name)) : null;
    }

    /** Puts each variable of the given object, keeping the others. */
    public void setVariables(ISFSObject values) {
        variables.putAll(values);
    }
}
