/*
 * Stand-in for the SmartFox 2X client's login request: user name, password and zone.
 */
package sfs2x.client.requests;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName) {
        super("login");
        message.putUtfString("u", userName);
        message.putUtfString("p", password);
        message.putUtfString("z", zoneName);
    }
}
