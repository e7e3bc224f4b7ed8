/*
 * Stand-in for the SmartFox 2X client's typed array: values kept in order, each read back by
 * its index with the type it was added with.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSArray {
    int size();

    ISFSObject getSFSObject(int index);

    Collection<Short> getShortArray(int index);

    void addSFSObject(ISFSObject value);

    void addShortArray(Collection<Short> value);
}
