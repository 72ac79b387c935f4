package com.welvitra.model;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;

/**
 * Answers model reads for keys beginning "shared.". "shared.food" and "shared.exercise" load the
 * shared folders of that category, while any other suffix is parsed as a parent ID whose leaf
 * children are loaded. The loaded list is returned as the string from ModelUtils.getXMLRecordList,
 * and writes change nothing and return an empty string.
 */
public class SharedHandler implements ModelKeyHandler {


	public String getKey(){
		return "shared." ;
	}

	public String handleRead(String key, long userDirID, ARecordLoader loader)throws DBException{
        
		loader.clearList();
		
		if(key.equals("shared.food")){
			loader.loadSharedFolders(AFolderRecord.enFoodCategory);
		}else
			if(key.equals("shared.exercise")){
				loader.loadSharedFolders(AFolderRecord.enExerciseCategory);
			}else{

				String sID =  key.substring("shared.".length());

				// A bare "shared." leaves the cleared list empty, and a non-numeric suffix throws
				// NumberFormatException.
				if(sID.length()> 0){
					int ID = Integer.parseInt(sID);
					loader.loadByParentID(ID , ARecordLoader.LOAD_LEAVES );
				}
			} 

		return ModelUtils.getXMLRecordList(loader.getRecordList(), 3).toString();

	}

	public String handleWrite(String key, String value, long userDirID, ARecordLoader loader)throws DBException{
		return "";
	}
}
