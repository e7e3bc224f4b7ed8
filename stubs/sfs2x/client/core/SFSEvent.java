/*
 * Stand-in for the SmartFox 2X client's event names.
 */
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String CONNECTION_RESUME = "connectionResume";
    public static final String CONNECTION_RETRY = "connectionRetry";
    public static final String SOCKET_ERROR = "socketError";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String ROOM_JOIN_ERROR = "roomJoinError";
    public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";
    public static final String USER_ENTER_ROOM = "userEnterRoom";
    public static final String USER_EXIT_ROOM = "userExitRoom";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
