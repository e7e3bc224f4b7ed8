/*
 * Stand-in for the SmartFox 2X client's extension request: a command and its typed parameters.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String command, ISFSObject params) {
        super("ext");
        message.putUtfString("c", command);
        message.putSFSObject("p", params);
    }
}
