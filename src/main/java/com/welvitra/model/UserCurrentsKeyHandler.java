/*
 * Key handler whose read and write both return null for any key, user directory or loader, without
 * using the loader.
 */
package com.welvitra.model;

import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;

public class UserCurrentsKeyHandler extends AbstractModelKeyHandler {

	public String handleRead(String key, long userDirID, ARecordLoader loader)throws DBException{
		return null;
	}

	public String handleWrite(String key, String value, long userDirID, ARecordLoader loader)throws DBException{
		return null;
	}
}
