/*
 * Stand-in for the SmartFox 2X client's exception, which a listener may throw.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
