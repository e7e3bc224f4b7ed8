/*
 * Stand-in for a SmartFox 2X client request: the message that SmartFox.send writes to the server.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public abstract class BaseRequest {
    final SFSObject message = new SFSObject();

    BaseRequest(String type) {
        message.putUtfString("t", type);
    }

    public SFSObject getMessage() {
        return message;
    }
}
