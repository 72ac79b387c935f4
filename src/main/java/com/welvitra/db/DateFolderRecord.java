package com.welvitra.db;

/**
 * The class represents date folder in the DB
 */

public class DateFolderRecord extends BFolderRecord {

}
