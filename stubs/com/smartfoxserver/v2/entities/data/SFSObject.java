/*
 * Stand-in for the SmartFox 2X client's typed object: see ISFSObject. It is Serializable, which
 * is how the client replacement and the stand-in game server pass it over their connection.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject, Serializable {
    private final Map<String, Object> data = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) data.get(key);
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    /** Puts each value of the other object under its key. */
    public void putAll(ISFSObject other) {
        for (String key : other.getKeys()) {
            put(key, ((SFSObject) other).get(key));
        }
    }

    public synchronized boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public synchronized Set<String> getKeys() {
        return new LinkedHashSet<>(data.keySet());
    }

    public synchronized int size() {
        return data.size();
    }

    public Boolean getBool(String key) { return get(key); }

    public Byte getByte(String key) { return get(key); }

    public Short getShort(String key) { return get(key); }

    public Integer getInt(String key) { return get(key); }

    public Double getDouble(String key) { return get(key); }

    public String getUtfString(String key) { return get(key); }

    public byte[] getByteArray(String key) { return get(key); }

    public Collection<Short> getShortArray(String key) { return get(key); }

    public Collection<Integer> getIntArray(String key) { return get(key); }

    public ISFSObject getSFSObject(String key) { return get(key); }

    public ISFSArray getSFSArray(String key) { return get(key); }

    public void putBool(String key, boolean value) { put(key, value); }

    public void putByte(String key, byte value) { put(key, value); }

    public void putShort(String key, short value) { put(key, value); }

    public void putInt(String key, int value) { put(key, value); }

    public void putDouble(String key, double value) { put(key, value); }

    public void putUtfString(String key, String value) { put(key, value); }

    public void putByteArray(String key, byte[] value) { put(key, value.clone()); }

    public void putShortArray(String key, Collection<Short> value) { put(key, new ArrayList<>(value)); }

    public void putIntArray(String key, Collection<Integer> value) { put(key, new ArrayList<>(value)); }

    public void putSFSObject(String key, ISFSObject value) { put(key, value); }

    public void putSFSArray(String key, ISFSArray value) { put(key, value); }
}
