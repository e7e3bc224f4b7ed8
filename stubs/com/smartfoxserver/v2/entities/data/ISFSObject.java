/*
 * Stand-in for the SmartFox 2X client's typed object (the client is not served by any registry):
 * values kept under string keys, each read back with the type it was put with.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

public interface ISFSObject {
    boolean containsKey(String key);

    Set<String> getKeys();

    int size();

    Boolean getBool(String key);

    Byte getByte(String key);

    Short getShort(String key);

    Integer getInt(String key);

    Double getDouble(String key);

    String getUtfString(String key);

    byte[] getByteArray(String key);

    Collection<Short> getShortArray(String key);

    Collection<Integer> getIntArray(String key);

    ISFSObject getSFSObject(String key);

    ISFSArray getSFSArray(String key);

    void putBool(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putByteArray(String key, byte[] value);

    void putShortArray(String key, Collection<Short> value);

    void putIntArray(String key, Collection<Integer> value);

    void putSFSObject(String key, ISFSObject value);

    void putSFSArray(String key, ISFSArray value);
}
