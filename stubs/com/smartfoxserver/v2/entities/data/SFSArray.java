/*
 * Stand-in for the SmartFox 2X client's typed array: see ISFSArray.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SFSArray implements ISFSArray, Serializable {
    private final List<Object> data = new ArrayList<>();

    public int size() {
        return data.size();
    }

    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) data.get(index);
    }

    @SuppressWarnings("unchecked")
    public Collection<Short> getShortArray(int index) {
        return (Collection<Short>) data.get(index);
    }

    public void addSFSObject(ISFSObject value) {
        data.add(value);
    }

    public void addShortArray(Collection<Short> value) {
        data.add(new ArrayList<>(value));
    }
}
