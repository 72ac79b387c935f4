/*
 * Three update overloads: array, single record, or none; each returns int.
 */
package com.welvitra.db.api;

public interface ARecordUpdater {
    int update(ARecord[] records)throws DBException;

    int update(ARecord rec)throws DBException;

    int update()throws DBException;
}
