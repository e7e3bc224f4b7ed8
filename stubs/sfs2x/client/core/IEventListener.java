/*
 * Stand-in for the SmartFox 2X client's listener: it gets each event of the types it was added for.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
