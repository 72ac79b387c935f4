/*
 * Declares a handler that reports a key and serves string reads and writes for a user directory ID
 * through a record loader.
 */
package com.welvitra.model;

import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;

public interface ModelKeyHandler {

    public String getKey();

    public String handleRead(String key,long userDirID,ARecordLoader loader) throws DBException;

    public String handleWrite(String key,String value,long userDirID,ARecordLoader loader) throws DBException;
}
