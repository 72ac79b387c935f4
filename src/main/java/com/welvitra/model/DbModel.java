/*
 * Stores settings under dotted keys in three places: keys starting with "local." go to the
 * inherited preferences, keys claimed by a handler from AbstractModelKeyHandler.getHandler go to
 * that handler, and all other keys go to database folder records. For a database key, getFolderID
 * maps every element before the last to a chain of folders and returns the last element as the
 * property name, while a trailing dot selects the whole folder's property map. Keys starting with
 * "user." are rooted at the current user's folder, and all other keys are rooted at the "model"
 * folder that initModel creates lazily before any read or write. Virtual bean properties are saved
 * as an index under "user.vproperty." by registerVirtualProperty and rebuilt by
 * restoreVirtualProperties, which getCurrentUser runs once when it first builds the user.
 */
package com.welvitra.model;

import com.welvitra.db.AddVirtalPropertyListener;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.ExtendableBeanInfoSupport;
import com.welvitra.db.PropertyDescriptorEx;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Model backed by the database: a key is translated to a folder record path, the
 * last element of the key is the property name stored in the folder's properties.
 * Keys starting with "local." are kept in the preferences.
 */
public class DbModel extends DefaultPreferencesModel implements  AddVirtalPropertyListener{



    /**
     * Database handle set by initModel and closed in finalize; null until the first read or write.
     */
    private BWMdb db = null;

    /**
     * Cached result of getCurrentUser; while it is set, no user is loaded again and no virtual
     * properties are restored again.
     */
    private AUser currentUser = null;

    /**
     * Splits keys on literal dots; String.split drops trailing empty strings, so "a.b." yields the
     * same two elements as "a.b".
     */
    private static final Pattern keyPattern = Pattern.compile("\\.");

    /**
     * Creation time used by getRegisteredUserID when "local.user.ct" has never been stored.
     */
    private static final String ZerroTimeStamp = "20070101235959999";

    public BWMdb getDB() {return db;}

    /**
     * A handler's non-null result wins; a null result falls through to the database, and a
     * database miss yields defaultValue.
     */
    @Override
    protected synchronized String _readValue(String key, String defaultValue) throws DBException {
        String value = null;
        initModel();
        if (key.startsWith("local.")) {
            // Both branches read the preferences the same way; on Windows the startup key takes an
            // early return with the same result.
            if (key.endsWith("startup") && Utils.isWindowsOS()) {
                value = super._readValue(key, defaultValue);    // must use super else infinit loop
                return value == null ? defaultValue : value;
            }
            value = super._readValue(key, defaultValue);    // must use super else infinit loop
            return value == null ? defaultValue : value;
        }
        ModelKeyHandler handler = AbstractModelKeyHandler.getHandler(key);
        if (handler != null) {
            value = handler.handleRead(key, getCurrentUserID(), loader);
            if (value != null) {
                return value;
            }
        }

        value = _readDbValue(key, defaultValue);
        if (value == null) {
            return defaultValue;
        }
        return value;


    }

    @Override
    protected synchronized String _writeValue(String key, String value) throws DBException {
        String oldValue = "";
        initModel();
        if (key.startsWith("local.")) {
            // Startup keys go to the preferences on every platform; the Windows check adds
            // nothing.
            if (key.endsWith("startup")) {
                if (Utils.isWindowsOS()) {


                }
                return super._writeValue(key, value);
            }
            value =  super._writeValue(key, value);
            return value;            
        }
        ModelKeyHandler handler = AbstractModelKeyHandler.getHandler(key);
        if (handler != null) {
            // A handler takes over the write completely, so the database is not touched for that
            // key.
            oldValue = handler.handleWrite(key, value, getCurrentUserID(), loader);
            return oldValue;
        }
        oldValue = _writeDbValue(key, value);
        return oldValue;
    }

    /**
     * Finds (on read) or creates (on write) the folder holding the given key.
     * @param keyBuffer the key; on return it contains the last component of the key
     * @param isRead true to only look up the folder
     * @return the folder ID, 0 if not found
     */
    private long getFolderID(StringBuffer keyBuffer, boolean isRead) throws DBException {
        long keyID = 0;
        
        String[] path = null;

        // Worked example: "ui.window.width" gives path [ui, window, width], so size is 2, the
        // folders are ui/window and keyBuffer becomes "width".
        long parentID = modelID;

        String key = keyBuffer.toString();

        boolean isUserKey = key.startsWith("user.");
        // For "user.prefs.color" the leading "user" element is skipped and prefs is looked up
        // under the current user's folder.
        parentID = isUserKey ? getCurrentUserID() : modelID;
         path = keyPattern.split(key); // find how many items are inside

        // A key with fewer than two dot-separated elements, such as "width", is rejected because
        // it has no folder part.
        int count = path.length;
       if (path == null || count < 2) {
            throw new DBException.InvalidModelKeyException("key: " + key);
        }
        
        // a key can be ended with .
        // in this case all path items are used for the folder path.
        //
        // if is not ended with . all path items will be included in path BUT NOT
        // the last element.

        int size = count - (isUserKey ? 2 : 1) + (key.endsWith(".") ? 1 : 0);
        // With size 0, which only happens for "user.x" keys, the property sits directly on the
        // user's folder.
        keyID = parentID; //default
        //
        // keyBuffer will contain the name of the last component of the path
        keyBuffer.setLength(0);
        // For a key ending in a dot the last element names the folder itself, for example
        // "ui.window." gives folders ui/window and keyBuffer "window".
        keyBuffer.append(path[count-1]);

        if(size > 0){ // make a path to the parent record.
        String[] path2 = new String[size];
        System.arraycopy(path, isUserKey ? 1 : 0, path2, 0, size);

            // A read never creates folders and returns 0 when the path is absent; a write creates
            // any missing folders.
            if (isRead) {
                keyID = db.folderExists(parentID, path2);
            } else {
                keyID = db.makeDirs(parentID, path2);
            }
       }
        return keyID; 
    }

    /**
     * Returns all of the folder's properties as one serialized string when the key ends in a dot,
     * otherwise one property's text; any miss returns defaultValue.
     */
    protected String _readDbValue(String key, String defaultValue) throws DBException {
        initModel();

        String value = null;
        StringBuffer keyb = new StringBuffer(key);
        long keyID = getFolderID(keyb, true);
        if (keyID == 0) {// not found , return default
            return defaultValue;
        }

        // The shared loader is locked and its list cleared so the folder load does not mix with
        // records from another call.
        synchronized (loader) {
            loader.clearList();
            BFolderRecord fld = (BFolderRecord) loader.loadFolderByID(keyID);
            if (fld == null) {
                return defaultValue;
            }
            
            if (key.endsWith(".")) {
                Map props = fld.getProps();
                if (props == null || props.size() == 0) {
                    return defaultValue;
                }
                value = Utils.buildPropertyString(props);
                
            } else {

                Object obj = fld.getVProperty(keyb.toString()); //  check if it is exist
                if (obj == null) {
                    return defaultValue; // no  such property !!!
                }
                value = obj.toString();
                
            }
             return value;
        }

    }

    /**
     * Returns the previous value: the serialized map for a dot key, or the single old property,
     * which is null if it was unset.
     */
    protected String _writeDbValue(String key, String value) throws DBException {
        initModel();
        StringBuffer key2 = new StringBuffer(key);
        long keyID = getFolderID(key2, false);
        if (keyID == 0) {
            return "";
        }
        String oldValue = "";
        synchronized (loader) {
            loader.clearList();
            BFolderRecord folder = (BFolderRecord) loader.loadFolderByID(keyID);
            if (folder == null) {
                throw new DBException("Can find folder for key: " + key );
            }

        // Only the "XL" field of the folder record is written back, holding the serialized
        // property map.
        String[] fields = new String[]{"XL"};
        String[] values = null;
        if (key.endsWith(".")) {
            
            oldValue = Utils.buildPropertyString(folder.createProps());
            Map newPairs = Utils.parseKeyValueEntries(value);
            // Unparseable input leaves the folder unchanged and returns the current map.
            if (newPairs == null) {
                return oldValue;
            }
            // New pairs are merged into the existing map, so keys that are not mentioned keep
            // their old values.
            folder.getProps().putAll(newPairs);
            String xml = Utils.buildPropertyString(folder.getProps());
            values = new String[]{xml};
            folder.setXml(value);
        } else {

            // createProps is used here rather than getProps, which a read treats as possibly null.
            oldValue = (String) folder.createProps().get(key2.toString());

            folder.createProps().put(key2.toString(), value);

            String xml = Utils.buildPropertyString(folder.getProps());
            folder.setXml(xml);
            values = new String[]{xml};
        }

        db.updateFields(folder, fields, values);
        return oldValue;

        }
    }

    /**
     * Needs a prior read or write, since this method does not call initModel itself. Returns the
     * ID of the new folder model/user:serial:timestamp.
     */
    public synchronized long createNewUser(String userName, String serialNumber) throws DBException {

        
        if (db == null || modelID == 0) {
            throw new DBException("Could not find model root");
        }
        if (userName == null || userName.length() == 0) {
            throw new DBException("UserName can not be empty");
        }

        // Any one of the listed punctuation characters in the name rejects it with a message
        // naming that character.
        for(int i = 0; i < "<~=>/*\\:;#@%^\"'".length(); i++){
            if(userName.indexOf("<~=>/*\\:;#@%^\"'".charAt(i)) != -1){
                throw new DBException("Invalid "+" username, the: [" +
                        "<~=>/*\\:;#@%^\"'".charAt(i) + "]"+ "  is not allowed");
                    
            }
        }
        String createTimeStamp = Utils.getTime_yyyyMMddHHmmssSSS();

        // Without a serial number, one is obtained from the database, keyed by the creation time.
        if (serialNumber == null || serialNumber.length() == 0) {
            serialNumber = db.getService247(createTimeStamp, null);
        }

        String userModelDir = buildUserDirName(serialNumber, createTimeStamp);
        String[] path = new String[]{"model", userModelDir};
        // The path starts at record 1 and passes through "model", so the new folder is a sibling
        // of the other "model" children that modelID addresses.
        long userID = db.makeDirs(1, path); // one == "*ROOT"
        // store the user dir name, serial number, creation time and user name locally
        super._writeValue("local.current.userdir", userModelDir);
        // These writes go straight to the preferences, so they skip the key routing in
        // _writeValue.
        super._writeValue("local.user.sn", serialNumber);
        super._writeValue("local.user.ct", createTimeStamp);
        super._writeValue("local.current.username", userName);



        return userID;
    }

    /**
     * Builds "user:" + serial + ":" + timestamp, the folder name shared by createNewUser and
     * getRegisteredUserID.
     */
    private String buildUserDirName(String serialNumber, String createTimeStamp) {
        StringBuffer userDir = new StringBuffer();
        userDir.append("user:");
        userDir.append(serialNumber);
        userDir.append(":");
        userDir.append(createTimeStamp);

        return userDir.toString();
    }

    /**
     * A nonzero modelID marks the model as ready, so later calls return at once.
     */
    protected void initModel() throws DBException {

        if (modelID != 0) {
            return;
        }

        synchronized (this) {
            db = BWMdb.Factory.getDefault();
            loader = db.getRecordLoader();
            String[] path = new String[]{"model"};
            // makeDirs creates the "model" folder under the root on the first run and finds it
            // after that.
            modelID = db.makeDirs(1, path); // one == "*ROOT
            if (modelID == 0) {
                throw new DBException("Could not find model root");
            }
            
            
        }
    }

    private final boolean isValidUser(String userName, String serialNumber, String serialNumberStored,
            String creationTime) throws DBException.EnterValidNumberException {
        
        return true;


    }

    /**
     * Rebuilds the folder name from the locally stored creation time and looks it up under the
     * model folder; 0 means no such user.
     */
    private long getRegisteredUserID(String userName, String serialNumber) throws DBException {
        initModel();

        String timeStamp = super._readValue("local.user.ct", ZerroTimeStamp);
        String userDirName = buildUserDirName(serialNumber, timeStamp);
        String[] path = new String[]{userDirName};
        return (db.folderExists(modelID, path));

    }


    /**
     * Releases the loader before the database that supplied it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (loader != null) {
            loader.close();
            loader = null;
        }
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Writes three keys that together form the index read by restoreVirtualProperties: the class
     * under "user.vproperty", the property name under that class, and the descriptor map under the
     * property.
     */
    public void registerVirtualProperty(PropertyDescriptorEx pd) {
        // Dots are turned into underscores so that a class such as a.b.Pump stays one path
        // element, "a_b_Pump", instead of three folders.
        String clazzName = pd.getBeanCass().getName().replace('.', '_');
        StringBuffer key = new StringBuffer().append("user.vproperty.").append(clazzName).append(".").append(".");

        Map map = new HashMap();
        map.put("beanInfo", pd.getBeanInfo().getClass().getName());
        map.put("propName", pd.getName());
        map.put("propType", pd.getPropertyType().getName());
        map.put("dispName", pd.getDisplayName());
        map.put("shortDesc", pd.getShortDescription());
        map.put("isExpert", pd.isExpert() ? "true" : "false");
        map.put("isHidden", pd.isHidden() ? "true" : "false");
        // Optional descriptor values are stored only when present: scaleFc as the text of a
        // Double, virtUnits as a String.
        Object scaleFcValue = pd.getValue("scaleFc");


        if (scaleFcValue != null) {
            map.put("scaleFc", ((Double)scaleFcValue).toString());
        }

        scaleFcValue = pd.getValue("virtUnits");

        if(scaleFcValue != null){
            map.put("virtUnits", (String) scaleFcValue);
        }
        String propDescr = Utils.buildPropertyString(map);

        try {
            key = new java.lang.StringBuffer();
            key.append("user.vproperty.");
            key.append(clazzName);
            // Stores class=1 on the vproperty folder of the current user, which makes the class
            // appear in the "user.vproperty." map.
            _writeDbValue(key.toString(), "1");
            key.append(".");
            key.append( pd.getName());
            // Stores propName=1 on the folder named after the class, listing this property under
            // it.
            _writeDbValue( key.toString(), "1");
            key.append(".");
            // The trailing dot merges the descriptor pairs into the property's own folder.
            _writeDbValue( key.toString(),  propDescr);
        } catch(com.welvitra.db.api.DBException ex){
            ex.printStackTrace();
        }
    }
    public void setVirtualPropertyHidden(PropertyDescriptorEx pd){
        registerVirtualProperty(pd);
    }

    /**
     * Reads a dot-terminated group key and parses it into a map; an empty or missing group gives
     * null.
     */
    protected Map getGroupeKeyProperties(String key) throws DBException{
        String text = _readDbValue(key, "");
        if(text == null || text.length() == 0 ){
            return null;
        }
        return Utils.parseKeyValueEntries(text);
    }
    
    /**
     * Walks the index in three levels, classes, then property names, then descriptors, and
     * recreates each virtual property through the bean's bean info. Any failure is rethrown as an
     * Error.
     */
    public void restoreVirtualProperties() {
        Development.println(">>>>>>>>>>> Enter restoreVirtualProperties");
        try {
            Map classes = getGroupeKeyProperties("user.vproperty.");
            if(classes != null){
                Set entries = classes.entrySet();
                Iterator it = entries.iterator();
                while(it.hasNext()){
                   Map.Entry elem = (Map.Entry)it.next();
                   if(elem.getKey() ==  null){
                       continue;
                   }
                   String class_name = (String)elem.getKey();
                    // Reverses the underscore encoding from registerVirtualProperty to get the
                    // class name back.
                    String clazzName = class_name.replace('_','.');
                    Class beanClass = null;
                    Object bean = null;
                    ExtendableBeanInfoSupport.Interface beanInfo = null;
                    try {
                        Development.println("ClassName=" + clazzName);
                        beanClass = Class.forName(clazzName);
                        try {
                            // The bean needs a public no-argument constructor; if creating it
                            // fails, the class is skipped.
                            bean = beanClass.newInstance();
                        } catch(java.lang.IllegalAccessException ex){
                            ex.printStackTrace();
                        } catch(java.lang.InstantiationException ex){
                            ex.printStackTrace();
                        }
                        // The bean must be an ARecord whose findBeanInfo returns an
                        // ExtendableBeanInfoSupport.Interface, or the cast throws and the whole
                        // restore fails.
                        beanInfo = (ExtendableBeanInfoSupport.Interface)((ARecord)bean).findBeanInfo();
                    } catch(java.lang.ClassNotFoundException ex){
                        ex.printStackTrace();
                    }
                    if(beanClass == null || bean == null){
                        continue;
                    }
                    // Reads user.vproperty.<class>., whose keys are the property names stored for
                    // that class.
                    Map  propNamesMap = getGroupeKeyProperties( new StringBuffer().append("user.vproperty.").
                            append(class_name).append(".").toString() );
                    if(propNamesMap == null){
                        Development.println("oooops!!!");
                        continue;
                    }
                    Set  propNameEntries = propNamesMap.entrySet();
                    Iterator it2 = propNameEntries.iterator();
                    while (it2.hasNext()) {
                        Map.Entry elem2 = (Map.Entry) it2.next();
                        String propName = (String) elem2.getKey();
                        Map propMap = getGroupeKeyProperties(new StringBuffer().append("user.vproperty.").
                                append(class_name).append(".")
                                .append(propName).append(".").toString());
                        if (propMap == null) {
                            Development.println("oooops2!!!");
                            continue;
                        }
                        //
                        // create virtual property
                        //
                        String retTypeName = (String) propMap.get("propType");
                        // A descriptor without a stored type is skipped.
                        if (retTypeName == null || retTypeName.length() == 0) {
                            continue;
                        }
                        Class retClass = null;
                        try {
                            // An unknown type class is printed and retClass stays null for the
                            // call below.
                            retClass = Class.forName(retTypeName);
                        } catch (java.lang.ClassNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        // The stored flags count as set only when they are exactly "true", and the
                        // property is bound to the "XL" field.
                        PropertyDescriptor pd = beanInfo.createVirtualProperty(beanClass, propName, retClass,
                                (String) propMap.get("dispName"), (String) propMap.get("shortDesc"),
                                "XL",
                                "true".equals(((String) propMap.get("isExpert"))),
                                "true".equals((String) propMap.get("isHidden")));
                        if (pd == null) {
                            continue;
                        }
                        // scaleFc is parsed back into the Double form that registerVirtualProperty
                        // stored.
                        String text = (String) propMap.get("scaleFc");
                        if (text != null && text.length() > 0) {
                            Double sf = Double.valueOf(text);
                            pd.setValue("scaleFc", sf);
                        }

                         text = (String) propMap.get("virtUnits");

                        if(text != null && text.length() > 0){
                            pd.setValue("virtUnits", text);
                        }
                  }

                }
            }
        } catch(Throwable ex){
            // Every failure, checked or not, becomes an Error that stops the caller.
            throw new Error(ex);
        }
        Development.println(" <<<<<< Leave restoreVirtualProperties");
    }


    /**
     * Builds the user only once: it loads the user through this model, then adds this model as a
     * virtual-property listener before restoring the stored virtual properties.
     */
    public AUser getCurrentUser(){
        if(currentUser != null){
            return currentUser;
        }

        currentUser = new User();
        currentUser.setID(getCurrentUserID());
        try {
            currentUser.load(this);
        } catch (DBException ex) {
            // A load failure becomes an Error, and currentUser stays set to the partly loaded
            // user.
            throw new java.lang.Error(ex);
        }

        ExtendableBeanInfoSupport.addNewVirtualPropertyListener(this);
        restoreVirtualProperties();
        return currentUser;
    }
}
