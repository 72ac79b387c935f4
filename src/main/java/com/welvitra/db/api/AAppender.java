/*
 * Contract for appending a batch of records, failing with DBException.
 */
package com.welvitra.db.api;

public interface AAppender {
    public void append(ARecord[] salvage)throws DBException;
}
