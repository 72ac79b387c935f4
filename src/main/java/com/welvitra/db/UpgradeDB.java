/*
 * Creates a database schema: folder records (FF), leaf records (FL), next-id seeds (SQ), a sync
 * log and a folder tree table, plus triggers that keep FF and FL flags in step. upgradeTables
 * creates each table only when tableExists reports it missing, so repeated runs add only what is
 * absent. upgradeTriggers adds the triggers, which attach to FF and FL, so those tables must exist
 * before it runs. Several statements contain %q placeholders and are passed to execSql together
 * with field-name arrays.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.AUpgradeDB;
import com.welvitra.db.api.DBException;

import java.sql.SQLException;

public final class UpgradeDB implements AUpgradeDB
{ 
	UpgradeDB()
	{
	}

	//
	// Folder 'Icon' records
	//
	public static final String sqlCreateFF  = "CREATE TABLE IF NOT EXISTS FF (%q integer,%q integer,%q text,%q integer,%q text,%q text,%q integer,%q integer,%q integer,%q integer,%q integer,%q integer, CONSTRAINT FOLDER_PRIMARY_KEY PRIMARY KEY (K1))";
	/**
	 * Folder names must be unique among rows that share the same K2 value.
	 */
	public static final String sqlCreateFF_K2_NM_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS FF_K2_NM_INDEX ON FF (K2,NM);";
	/**
	 * The first five %q take column names and the next five take values; only the NM value is
	 * quoted.
	 */
	public static final String sqlInsertFOODRecord = "INSERT INTO FF (%q,%q,%q,%q,%q) values(%q,%q,'%q',%q,%q);";
	
	//
	// Food/Recipe records
	//
	public static final String sqlCreateFL = "CREATE TABLE IF NOT EXISTS FL (%q integer,%q integer,%q text,%q integer,%q text,%q text,%q integer,%q double,%q integer,%q double,%q double,%q double,%q double,%q double,%q double,%q double,%q integer, CONSTRAINT LEAVES_PRIMARY_KEY PRIMARY KEY (K1))";
	/**
	 * FL is part of the unique key, so a copy of a row that differs only in FL (as the FL update
	 * trigger inserts) is allowed.
	 */
	public static final String sqlCreateFL_K2_NM_FL_INDEX="CREATE UNIQUE INDEX IF NOT EXISTS FL_K2_NM_FL_INDEX ON FL (K2,NM,FL);";
	
	//
	// Max IDs for FF & FL
	//
	public static final String sqlCreateMAXID = "CREATE TABLE IF NOT EXISTS SQ ( TN text, K1 integer );";
	/**
	 * Seeds each table's next id with MAX(K1)+1; on an empty table MAX is NULL, so the stored K1
	 * is NULL.
	 */
	public static final String sqlInitMAXID = "INSERT INTO SQ(TN,K1) values ('FF',(select MAX(K1)+1 from FF));INSERT INTO SQ(TN,K1) values ('FL',(select MAX(K1)+1 from FL));";
    
	//
	// Sync Log
	//
    public static final String sqlCreateSyncLog = "CREATE TABLE SyncLog (SyncTimeID integer,HHUserName text,SyncResult integer,CONSTRAINT SYNCLOG_PRIMARY_KEY PRIMARY KEY (SyncTimeID));";
    
    //
    // Tree structure on folders FF_TREE
    //
    public static final String sqlCreateFF_TREE = "CREATE TABLE FF_TREE (ID INTEGER, CONSTRAINT TREE_PRIMARY_KEY PRIMARY KEY (ID))";
    
    //
    // TRIGGERS ON FOLDERS & FOOD/RECIPES
    //
    private static final String sqlCreateTrigger_POPULATE_CATEGORY =
		"CREATE TRIGGER IF NOT EXISTS POPULATE_CATEGORY AFTER INSERT ON FF FOR EACH ROW " +
		"BEGIN " +
		"UPDATE FF SET CY = IFNULL((SELECT CY FROM FF WHERE K1 = new.K2 AND CY <> 0 AND CY <> 4),new.CY) WHERE FF.K1 = new.K1;" +
		"END; ";
	/**
	 * Copies SY from the row whose K1 equals the new row's K2. If no such row exists, the subquery
	 * yields NULL.
	 */
	private static final String sqlCreateTrigger_POPULATE_SY =
		"CREATE TRIGGER IF NOT EXISTS POPULATE_SY AFTER INSERT ON FF FOR EACH ROW " +
		"BEGIN " +
		"UPDATE FF SET SY = (SELECT  SY FROM FF WHERE  K1 = new.K2) WHERE FF.K1 = new.K1;" +
		"END; ";
	/**
	 * MD is not among the watched columns, so the trigger's own UPDATE of MD does not match it.
	 */
	private static final String sqlCreateTrigger_UPDATE_FF_RECORD =
		"CREATE TRIGGER IF NOT EXISTS UPDATE_FF_RECORD UPDATE OF K2,NM,IM,XL,CM,RT ON FF FOR EACH ROW " +
		"BEGIN " +
		"UPDATE FF SET MD = 1 WHERE K1 = new.K1; " +
		"END; ";
	/**
	 * Fires only if neither bit 2 nor bit 8 is set (mask 10) and the parent folder has SY = 1. It
	 * marks the row with bit 2, inserts a copy of the old values under a GETNEWID id with bit 8,
	 * and sets LC on both the old and new parent. Example: a row with FL NULL ends with FL 2, and
	 * its copy gets FL 8; neither matches the WHEN clause again, so only the first edit makes a
	 * copy.
	 */
	private static final String sqlCreateTrigger_UPDATE_FL_RECORD =
		"CREATE TRIGGER IF NOT EXISTS UPDATE_FL_RECORD UPDATE OF K2,NM,IM,XL,CM,SS,UM,WT,CL,CA,FI,PR,FT,ST,RT ON FL FOR EACH ROW WHEN " +
		"(" +
		"old.FL IS NULL OR (old.FL & 10) = 0" + 
		") " +
		"AND EXISTS(SELECT K1 FROM FF WHERE (K1 = old.K2 AND FF.SY = 1)) " + 
		"BEGIN " +
		"UPDATE FL SET FL = (IFNULL(old.FL,0) | 2) WHERE K1 = old.K1; " +
		"INSERT INTO FL(K1,K2,NM,IM,XL,CM,SS,UM,WT,CL,CA,FI,PR,FT,ST,RT,FL) values (GETNEWID('FL'),old.K2,old.NM,old.IM,old.XL,old.CM,old.SS,old.UM,old.WT,old.CL,old.CA,old.FI,old.PR,old.FT,old.ST,old.RT,(8|IFNULL(old.FL,0))); " +
		"UPDATE FF SET LC = 1 WHERE K1 = old.K2; " +
		"UPDATE FF SET LC = 1 WHERE K1 = new.K2; " +
		"END; ";
	
	/**
	 * The root folder row is inserted only in the same run that creates FF, so later runs never
	 * duplicate it.
	 */
	public void upgradeTables(AbstractDB db) throws DBException, SQLException
	{
		//
		// Folder 'Icon' records
		//
		if (!db.tableExists("FF"))
		{
			// fldList supplies the column names for the %q slots in the CREATE statement.
			db.execSql(UpgradeDB.sqlCreateFF ,AFolderRecord.fldList);
			db.execSql(UpgradeDB.sqlCreateFF_K2_NM_INDEX);
			
			// Insert root folder
			db.execSql(UpgradeDB.sqlInsertFOODRecord,new String[]{
					"K1","K2","NM","SI","SY",
					Integer.toString(AFolderRecord.FOOD_ROOT_ID), Integer.toString(AFolderRecord.ROOT_ID), "FOOD", Integer.toString(1), "1"});
		}
		
		//
		// Food/Recipe records
		//
		if (!db.tableExists("FL"))
		{
			db.execSql(UpgradeDB.sqlCreateFL,ALeafRecord.fldList);
			db.execSql(UpgradeDB.sqlCreateFL_K2_NM_FL_INDEX);
		}
		
		//
		// Max IDs for FF & FL
		//
		if (!db.tableExists("SQ"))
		{
			db.execSql(UpgradeDB.sqlCreateMAXID);
			// Runs after FF and FL are ensured, because the seed queries read MAX(K1) from both.
			db.execSql(UpgradeDB.sqlInitMAXID);
		}
		
		//
		// Sync Log
		//
		if (!db.tableExists("SyncLog"))
		{
			db.execSql(UpgradeDB.sqlCreateSyncLog);
		}
		
		//
		// Tree structure on folders (FF_TREE)
		//
		if (!db.tableExists("FF_TREE"))
		{
			db.execSql(UpgradeDB.sqlCreateFF_TREE);
		}
	}
	
	public void upgradeTriggers(AbstractDB db) throws DBException
	{
	    // Both FF insert triggers read the parent row via new.K2; each uses IF NOT EXISTS, so
	    // calling this again keeps existing triggers.
	    db.execSql(UpgradeDB.sqlCreateTrigger_POPULATE_CATEGORY);
		db.execSql(UpgradeDB.sqlCreateTrigger_POPULATE_SY);
		db.execSql(UpgradeDB.sqlCreateTrigger_UPDATE_FF_RECORD);
		db.execSql(UpgradeDB.sqlCreateTrigger_UPDATE_FL_RECORD);
	}
}
