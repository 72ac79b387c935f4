package com.welvitra.model;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Default Preferences model, stores values in the user preferences.
 * Should NOT be instantiated, but used as a super class for user specific models.
 */
public abstract  class DefaultPreferencesModel extends AbstractModel{

    
    /**
     * Where will store global values, and user defs
     */
    private static Preferences modelPrefs = Preferences.userNodeForPackage(com.welvitra.model.spi.Model.class);

    private long currentUserID  = 0;
    /**
     * The db loader get from DB
     */
    protected ARecordLoader loader  = null;

     /**
     * The db id of the model folder, taken at the moment of initiation
     */
    protected long modelID = 0 ;

    /**
     * clear the model
     * USE WELL this function !!!
     *
     * Function removes the preferences, for model
     */
    public synchronized void cleanModel() throws DBException{
        try {
        modelPrefs.removeNode();
        modelPrefs = null;
        modelPrefs = Preferences.userNodeForPackage(com.welvitra.model.spi.Model.class);
        } catch(BackingStoreException ex){
            throw new DBException(ex);
        }
    }

    private String __readValue(String key, String defaultValue) throws DBException {
        assert modelPrefs  != null : modelPrefs;

        String nodePath = key.replace('.', '/');
        Preferences prefNode = modelPrefs.node(nodePath);

        String value = prefNode.get("value", defaultValue);
        return value;
    }
    
    /**
     *  Read value for the key, where key is node in preferences node
     *
     */
    protected String _readValue(String key, String defaultValue) throws DBException{

        return __readValue(key, defaultValue);


    }

    /**
     * Write the value to the node, specified by key, if node does not exist
     * it will be created
     * @param key String, local name of a preference setting, example =  last.path
     * @param value
     * @return the previous value
     */
    protected String _writeValue(String key, String value) throws DBException{
        assert modelPrefs  != null : modelPrefs;
        String errMsg = null;
        if(null != (errMsg = isValid(key, value))){
            throw new DBException(errMsg);
        }
        String nodePath = key.replace('.', '/');
        Preferences prefNode = modelPrefs.node(nodePath);
        String oldValue = prefNode.get("value", "");
        prefNode.put("value", value);
        try {
        prefNode.sync();
        }catch(java.util.prefs.BackingStoreException ex){
            throw new DBException(ex);
        }
        return  oldValue;
    }

    protected String[] parseString(String key){
        int size = 0;
        for(int i = 0; i < key.length(); i++){
            if(key.charAt(i)=='.'){
                size++;
            }
        }
        String[] res = new String[size+1];
        int seek = 0;
        int begin = 0;
        for(int i = 0; i < key.length(); i++){
            if(key.charAt(i) == '.' || i == (key.length() -1)){
                if(i == key.length() -1 ){
                    res[seek] = key.substring(begin);
                    return res;
                }
                res[seek] = key.substring(begin, i);
                begin = i+1;
                seek++;
            }
        }
        return res;
    }



    public AUser getUser(String name){

        assert false : "getUser not implemented ";

        return  null;

    }
    /**
     * Stores the current user ID and writes it to the preference key
     * local.current.userdir.id
     * @param id
     */
    public void setCurrentUserID(long id){
        currentUserID = id;
        try {
            _writeValue("local.current.userdir.id", String.valueOf(id));
        }catch (com.welvitra.db.api.DBException ex) {
            assert false: ex;
        }
    }

    public abstract long createNewUser(String userName, String serialNumber) throws DBException;

    /**
     * Specific Initializing
     * @throws com.welvitra.db.api.DBException
     */
    abstract protected void initModel() throws DBException  ;

    /**
     * Returns the db ID of the folder specific for the current user; if no valid
     * user is stored, a new user is created for the OS user name.
     */
    public long getCurrentUserID(){
        if(currentUserID != 0l) return currentUserID;

        synchronized (this) {
            try {
                String sID = "0";
                initModel();
                sID = __readValue("local.current.userdir.id", "");
                if (sID.length() == 0) {
                    // create a user and a user dir for him
                    currentUserID = createNewUser(System.getProperty("user.name", "<username>"), "");
                    assert currentUserID != 0l : "user creatrion failed";
                    setCurrentUserID(currentUserID);

                } else {
                    long userID = Long.parseLong(sID);
                    assert userID != 0l : "user creatrion failed";
                    AFolderRecord userRecord = loader.loadFolderByID(userID);
                    if (userRecord == null || !userRecord.getName().startsWith("user:")) {
                        currentUserID = createNewUser(System.getProperty("user.name", "<username>"), "");
                        setCurrentUserID(currentUserID);
                    } else {
                        currentUserID = userID;
                    }
                }


            } catch (DBException ex) {
                throw new java.lang.Error(ex);
            }
        }
        

        return currentUserID;
    }

    public AUser getUser(long id){
        assert false : "getUser(long) not implemented " ;

        return null;
    }
         
}
