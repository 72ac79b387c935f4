/*
 * Wraps a database record in an explorer node: the record sits in the node's lookup content, and
 * computeProperties sorts its bean properties into normal, expert and hidden groups, of which the
 * first two feed the property sheet. Renames and property edits go through updatePropertyChange,
 * which, in auto-save mode, rebuilds the record's property string and writes the edited field (and
 * the XL field when that string changed) through the BWMdb found on this node or an ancestor.
 * setModified puts a SaveCookie in the lookup to mark unsaved edits; doSave and doRestore write or
 * reload the whole record, then clear that mark and notify save/restore listeners. The node is
 * also its own Transferable for clipboard and drag, and builds default item records for a folder's
 * category.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.PropertyText;
import com.welvitra.utils.Utils;
import com.welvitra.views.ExplorerWindowView;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;

import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Abstract base for record-backed nodes; it serves at once as the node, the APropNode view used by
 * other code, and the Transferable returned for its own flavors.
 */
public abstract class PropNode extends AbstractNode implements AHtmlNameSupport, APropNode, Transferable {
    /**
     * Shared empty array returned by getNewTypes, so no node of this kind offers "new" actions.
     */
    private static final NewType[] NO_NEW_TYPES = new NewType[0];
    
    /**
     * Key under which clipboardCopy and clipboardCut accumulate NodeTransfer bits with setValue.
     */
    public static String ON_ACTION = "ON_ACTION";
    
    /**
     * Kept in step with the SaveCookie in the lookup: setModified sets it when it adds the cookie
     * and clears it when it removes one.
     */
    protected boolean modified = false;
    /**
     * When true, updatePropertyChange writes each change to the database at once; setName turns it
     * on only for the duration of a rename.
     */
    private boolean autoSaveMode = false;
    /**
     * Backs the node's lookup, so adding or removing objects here changes what getLookup returns:
     * the record, the save cookie and anything added through addContent.
     */
    InstanceContent content;
    /**
     * Listener list created lazily by addSaveRestoreListener; null means no listener was ever
     * added.
     */
    ArrayList saveRestoreListeners = null;
    /** <code>NODE_FLAVOR</code> is the flavor for transferring <code>PropNode</code> instances */
    public static final DataFlavor NODE_FLAVOR = new DataFlavor(PropNode.propNodeClass == null ? (PropNode.propNodeClass = classForName("com.welvitra.nbnodes.PropNode")) : PropNode.propNodeClass, "NodeFlavor");
    
    /**
     * Created lazily by createOpenIDElavor on the first flavor query, and then reused.
     */
    public static DataFlavor OPENIDE_DND_FLAVOR = null;
    
    /**
     * These Class fields start null and are filled by classForName at the first use site, then
     * reused on later calls.
     */
    static Class recordClass;
    static Class bwmdbClass;
    static Class uomEditorClass;
    static Class ratingEditorClass;
    static Class timeEditorClass;
    static Class stringClass;
    static Class stringEditorClass;
    static Class propNodeClass;
    static Class renameActionClass;
    static Class copyActionClass;
    static Class cutActionClass;
    static Class saveActionClass;
    static Class deleteActionClass;
    static Class saveCookieClass;
    static Class explorerWindowViewClass;
    
    /** Creates a new instance of PropNode */
    public PropNode(Children ch, ARecord rec, InstanceContent content) {
        // The lookup is built over the given content, so the record added next becomes visible
        // through getLookup and getRecord.
        super(ch, new AbstractLookup(content));
        this.content = content;
        content.add(rec);
        
        //put node properties and expert properties
        getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        getSheet();
        Sheet.Set exset = Sheet.createExpertSet();
        Descriptor d;
        // Hidden properties come back in d.hidden and are put into neither set, so they never show
        // on the sheet.
        d = computeProperties(this, rec, rec.findBeanInfo());
        pset.put(d.property);
        exset.put(d.expert);
        
        // Sheet.put replaces any set of the same name, which is how updateSheet later swaps these
        // sets out.
        getSheet().put(pset);
        getSheet().put(exset);
        // super.setName is used because this class's setName validates the name and writes it back
        // to the database.
        super.setName(rec.getName());
        
        setShortDescription(rec.getComment());
    }
    
    /**
     * Looks the record up by the ARecord interface and casts it to AbRecord; lookup yields null
     * when the content holds no record.
     */
    public AbRecord getRecord() {
        AbRecord record = (AbRecord)getLookup().lookup(recordClass == null ? (recordClass = classForName("com.welvitra.db.api.ARecord")) : recordClass);
        return record;
    }
    
    /**
     * The old record is removed before the new one is added so the lookup holds one record;
     * setName then goes through the override, which validates the name and, with auto-save forced
     * on, writes the name field of the new record.
     */
    protected void replaceRecord(AbRecord newRecord) {
        content.remove(getRecord());
        content.add(newRecord);
        setName(newRecord.getName());
    }
    
    /* (non-Javadoc)
     * @see org.openide.nodes.Node#drag()
     */
    public Transferable drag() throws IOException {
        return super.drag();
    }
    

    /**
     * Removes from the lookup content an instance of the given class, if any.
     */
    public void removeClassInstancesFromContent(Class clazz) {
        // Lookup returns at most one instance, so only the first match is removed even if several
        // are present.
        Object obj = getLookup().lookup(clazz);
        if(null != obj)
            content.remove(obj);
    }
    
    public void addContent(Object obj) {
        content.add(obj);
    }
    
    public void removeContent(Object obj) {
        content.remove(obj);
    }
    
    /**
     * Rebuilds and replaces the properties and expert sets from the descriptor; its hidden array
     * is ignored.
     */
    public void updateSheet(PropNode.Descriptor newDescriptor) {
        getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        getSheet();
        Sheet.Set exset = Sheet.createExpertSet();
        pset.put(newDescriptor.property);
        exset.put(newDescriptor.expert);
        getSheet().put(pset);
        getSheet().put(exset);
    }
    /**
     * Returns an instance of <code>BWMdb</code> from this node or its parents,
     * or the default one if none of them has it.
     */
    public BWMdb getDB() throws DBException {
        // Walks from this node up through its parents, taking the first BWMdb found in a lookup,
        // and falls back to the factory default when none has one.
        BWMdb db = null;
        Node node = this;
        while(db == null && node != null) {
            db = (BWMdb)node.getLookup().lookup(bwmdbClass == null ? (bwmdbClass = classForName("com.welvitra.db.api.BWMdb")) : bwmdbClass);
            node = node.getParentNode();
        }
        if(db == null)
            db = BWMdb.Factory.getDefault();        
        return db;
    }
    /**
     * Returns the record comment with separator sequences replaced by spaces.
     */    
    public String getShortDescription() {
        String str = getRecord().getComment();
        if(str == null || str.length() == 0)
            return "";
        // replaceAll takes a regular expression, but '=' is literal there, so each run of nine
        // equal signs becomes one space: "a=========b" gives "a b".
        return str.replaceAll("=========", " ");
    }
    
    /**
     * Finds node property by name and returns its value.
     */
    public Object getNodePropertyValue(String propName) {
        // Scans every property set in order and returns the first property whose name matches; if
        // reading it throws, the error is reported and the scan goes on, so the result may be
        // null.
        Node.PropertySet[] sets = getPropertySets();
        for(int i = 0; i < sets.length; i++) {
            Node.PropertySet set = sets[i];
            Node.Property[] nproperies = set.getProperties();
            for(int j = 0; j < nproperies.length; j++) {
                Node.Property np = nproperies[j];
                if(np.getName().equals(propName)) {
                    try {
                        return np.getValue();
                    } catch (InvocationTargetException ex) {
                        org.openide.ErrorManager.getDefault().notify(ex);
                    } catch (IllegalAccessException ex) {
                        org.openide.ErrorManager.getDefault().notify(ex);
                    }                    
                }
            }
        }
        return null;
    }
    /**
     * Returns node property by name.
     */
    public Node.Property getNodeProperty(String propName) {
        Node.PropertySet[] sets = getPropertySets();
        for(int i = 0; i < sets.length; i++) {
            Node.PropertySet set = sets[i];
            Node.Property[] nproperies = set.getProperties();
            for(int j = 0; j < nproperies.length; j++) {
                Node.Property np = nproperies[j];
                if(np.getName().equals(propName)) {
                    return np;
                }
            }
        }
        return null;
    }
    /**
     * Sets a property value by property name.
     */
    public void setNodePropertyValue(String propName, Object value) {
        // The break leaves only the inner loop, so a same-named property in a later set is also
        // set; if setting one throws, the error is reported and the scan continues.
        Node.PropertySet[] sets = getPropertySets();
        for(int i = 0; i < sets.length; i++) {
            Node.PropertySet set = sets[i];
            Node.Property[] nproperies = set.getProperties();
            for(int j = 0; j < nproperies.length; j++) {
                Node.Property np = nproperies[j];
                if(np.getName().equals(propName)) {
                    try {
                        np.setValue(value);
                        break;
                    } catch (InvocationTargetException ex) {
                        org.openide.ErrorManager.getDefault().notify(ex);
                    } catch (IllegalAccessException ex) {
                        org.openide.ErrorManager.getDefault().notify(ex);
                    }                    
                }
            }
        }
    }
    
    /**
     * Builds one NodePropertyDescriptorSupport per bean property of rec; descriptors with a null
     * property type (indexed-only properties) are skipped. The returned Descriptor always has a
     * property array, possibly empty, while expert and hidden stay null when no property falls
     * into them.
     */
    public static PropNode.Descriptor computeProperties(APropNode node, Object rec, BeanInfo recBeanInfo) {
        ArrayList property = new ArrayList();
        ArrayList expert = null;
        ArrayList hidden = null;
        PropertyDescriptor[] propertyDescriptor = recBeanInfo.getPropertyDescriptors();
        for(int i = 0, k = propertyDescriptor.length; i < k; i++) {
            if(propertyDescriptor[i].getPropertyType() != null) {
                PropertyDescriptor p = propertyDescriptor[i];
                NodePropertyDescriptorSupport support = new NodePropertyDescriptorSupport(node, p);
                // The name checks come before the type check, so a String property named "CT" gets
                // the time editor, not the string editor.
                if(p.getName().equals("UOM"))
                    support.setPropertyEditorClass(uomEditorClass == null ? (uomEditorClass = classForName("com.welvitra.nbnodes.UOMEditor")) : uomEditorClass);
                else if(p.getName().equals("rating"))
                    support.setPropertyEditorClass(ratingEditorClass == null ? (ratingEditorClass = classForName("com.welvitra.nbnodes.RatingEditorEx")) : ratingEditorClass);
                else if(p.getName().equals("CT"))
                    support.setPropertyEditorClass(timeEditorClass == null ? (timeEditorClass = classForName("com.welvitra.nbnodes.PropNode$TimeEditor")) : timeEditorClass);
                else if(p.getPropertyType() == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass))
                    support.setPropertyEditorClass(stringEditorClass == null ? (stringEditorClass = classForName("com.welvitra.nbnodes.StringEditor")) : stringEditorClass);
                // Display text is keyed by the record's runtime class and the property name; when
                // none is found, the support keeps its defaults.
                PropertyText ptext = PropertyText.getPropertyText(rec.getClass(), p.getName());
                if(null != ptext) {
                    support.setDisplayName(ptext.propDisplayName);
                    if(ptext.propShortDescription != null) {
                        support.setShortDescription(ptext.propShortDescription);
                    }
                }
                // hidden is checked before expert
                if(support.isHidden()) {
                    if(hidden == null)
                        hidden = new ArrayList();
                    hidden.add(support);
                } else
                    if(support.isExpert()) {
                        if(expert == null)
                            expert = new ArrayList();
                        expert.add(support);
                    } else {
                        property.add(support);
                    }
            }
        }
        return new PropNode.Descriptor(property, expert, hidden);
    }    
    
    
    
    /**
     * Tests the invalid substrings in array order and returns the first one contained in name, or
     * null when none is; name must not be null.
     */
    public static String getInvalidSubstringInNodeName(String name) {
        for(int i = 0; i < Model.INVALID_SUBSTRINGS_IN_NODE_NAME.length;i++) {
            if(name.indexOf(Model.INVALID_SUBSTRINGS_IN_NODE_NAME[i]) != -1) {
                return Model.INVALID_SUBSTRINGS_IN_NODE_NAME[i];
            }
        }
        return null;
    }
    
    /**
     * Returns null for a valid name. A null or blank name yields the empty-name message, chosen
     * for item or category by isLeaf; a name holding an invalid substring yields the item or
     * category text followed by every invalid substring, each quoted and comma-separated, e.g.
     * entries A and B append "A", "B".
     */
    public String getInvalidNameMessage(String name) {
        if(name == null || name.trim().length() == 0) {
            if(isLeaf())
                return BWMBundle.getMessage(getClass(), "CTL_EmptyItemName");
            else
                return BWMBundle.getMessage(getClass(), "CTL_EmptyCategoryName");
        }
        String str = getInvalidSubstringInNodeName(name);
        // A whitespace-only entry in the invalid list is treated as no match, so it never produces
        // a message.
        if(null == str || str.trim().length() == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        if(isLeaf())
            sb.append(BWMBundle.getMessage(getClass(), "CTL_InvalidSubstringInItemName"));
        else
            sb.append(BWMBundle.getMessage(getClass(), "CTL_InvalidSubstringInCategoryName"));
        for(int i = 0; i < Model.INVALID_SUBSTRINGS_IN_NODE_NAME.length; i++) {
            if(i == 0)
                sb.append("\"");
            else
                sb.append(", \"");
            sb.append(Model.INVALID_SUBSTRINGS_IN_NODE_NAME[i]);
            sb.append("\"");
        }
        return sb.toString();
    }
    
    public void validate() throws DBException {
        validateName(this.getName());
    }

    /**
     * Turns any non-blank message from getInvalidNameMessage into a NameNotValid exception; a null
     * or blank message means the name is accepted.
     */
    public void validateName(String name) throws DBException {
        String msg = getInvalidNameMessage(name);
        if(null != msg && msg.trim().length() != 0) {
            throw new DBException.NameNotValid(msg);
        }
    }
    
    public static void showInvalidNameMessage(String message) {
        // Built as an error-type confirmation with the default option set, titled from the bundle
        // entry looked up by the PropNode class.
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message, 
                BWMBundle.getMessage(propNodeClass == null ? (propNodeClass = classForName("com.welvitra.nbnodes.PropNode")) : propNodeClass, "CTL_InvalidNameTitle"), NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE);
        org.openide.DialogDisplayer.getDefault().notify(nd);
    }
    
    /** Sets new name for the node after validating it and saves the change.
     * Shows a message if the name is not valid.
     * @param newName new name
     */
    public void setName(String newName) {
        // An invalid name raises no exception to the caller; it shows a dialog and leaves the name
        // unchanged. Auto-save is forced on so the rename is written immediately, and the previous
        // mode is put back afterwards.
        try {
            validateName(newName);
            boolean mode = isAutoSaveMode();
            setAutoSaveMode(true);
            updatePropertyChange("name", getRecord().getName(), newName);
            setAutoSaveMode(mode);
        } catch (DBException ex) {
            showInvalidNameMessage(ex.getMessage());
        }
    }
    
    public Node cloneNode() {
        return super.cloneNode();
    }
    
    public HelpCtx getHelpCtx() {
        // No help context is offered for these nodes.
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.openide.nodes.Node#getPropertySets()
     */
    public Node.PropertySet[] getPropertySets() {
        return super.getPropertySets();
    }
    
    
    public NewType[] getNewTypes() {
        return NO_NEW_TYPES;
    }
    
    public boolean hasCustomizer() {
        return false;
    }
    
    public Component getCustomizer() {
        return null;
    }
    
    public Node.Handle getHandle() {
        // A null handle means the node cannot be stored and recreated through a handle.
        return null;
    }
    
    @SuppressWarnings("deprecation")
    public Transferable clipboardCopy() throws IOException {        
        // COPY is ORed into whatever bits ON_ACTION already holds, e.g. a cut (MOVE) followed by a
        // copy leaves MOVE | COPY; nothing here clears the value.
        Integer oldValue =  (Integer)getValue(ON_ACTION);
        if(oldValue != null)
            setValue(ON_ACTION, new Integer(NodeTransfer.COPY |  oldValue.intValue()));
        else
            setValue(ON_ACTION, new Integer(NodeTransfer.COPY));
        
        return super.clipboardCopy();
    }
    
    @SuppressWarnings("deprecation")
    public Transferable clipboardCut() throws IOException {
        // Same accumulation as clipboardCopy, with the MOVE bit.
        Integer oldValue =  (Integer)getValue(ON_ACTION);
        if(oldValue != null)
            setValue(ON_ACTION, new Integer(NodeTransfer.MOVE |  oldValue.intValue()));
        else
            setValue(ON_ACTION, new Integer(NodeTransfer.MOVE));
        return super.clipboardCut();
    }    
    
    /**
     * The record and node name are changed before any database write, so they stay changed even
     * when a write fails and false is returned. With auto-save off, or when no BeanInfo is found,
     * nothing is written but the change event still fires and true is returned.
     */
    public boolean updatePropertyChange(String propName, Object oldValue, Object newValue) {
        if(propName.equals("name")) {
            super.getName();
            getRecord().setName(newValue.toString());
            super.setName((String)newValue);
        }
        if(isAutoSaveMode()) {
            AbRecord record = getRecord();
            BeanInfo binfo = record.findBeanInfo();
            if(binfo != null) {
                boolean updateXml = false;
                // The property string is rebuilt from the record's props and stored only if it
                // differs from the current XML, and updateXml records that difference for the
                // writes below.
                String xl = Utils.buildPropertyString(record.getProps());
                String oldXml = record.getXml();
                if(xl != null) {
                    if(!xl.equals(oldXml)) {
                        updateXml = true;
                        record.setXml(xl);
                    }
                }
                BWMdb db = null;
                try {
                    db = getDB();
                } catch (DBException ex) {
                    org.openide.ErrorManager.getDefault().notify(ex);
                }
                // Only in development mode does a missing database end the method here with false.
                if(null == db && Development.isOn()) {
                    org.openide.ErrorManager.getDefault().log(org.openide.ErrorManager.ERROR, "non of parents own BWMdb instance");
                    return false;
                }
                PropertyDescriptor[] descriptors = binfo.getPropertyDescriptors();
                int i = 0;
                for(; i < descriptors.length; i++) {
                    if(descriptors[i].getName().equals(propName)) {
                        // The database column comes from the descriptor's ".dbField" attribute;
                        // when that column is XL, the rebuilt property string is written instead
                        // of newValue.
                        String fldName = (String)descriptors[i].getValue(".dbField");
                        Object value = newValue;
                        if(fldName.equals("XL"))
                            value = xl;
                        try {
                            // When the XML changed and the edited column is not XL, both are
                            // written in one updateFields call.
                            if(updateXml && !fldName.equals("XL")) {
                                db.updateFields(record, new String[] {fldName, "XL"}, new Object[] {value, xl});
                                updateXml = false;
                            } else
                                db.updateFields(record, new String[] {fldName}, new Object[] {value});
                        } catch (DBException ex) {
                            org.openide.ErrorManager.getDefault().notify(ex);
                            return false;
                        }
                        break;
                    }
                }
                // i equals the array length only when no descriptor matched propName, and i != 0
                // rules out an empty descriptor array; then a changed XML string is written on its
                // own.
                if(i == descriptors.length && i != 0 && updateXml) {
                    try {
                        db.updateFields(record, new String[] {"XL"}, new Object[] {xl});
                    } catch (DBException ex) {
                        org.openide.ErrorManager.getDefault().notify(ex);
                        return false;
                    }
                }
            }
        }
        firePropertyChange(propName, oldValue, newValue);
        return true;
    }
    /**
     * The flavor carries the OpenIDE node drag-and-drop MIME type for Node with a mask parameter
     * of 3; creation failure is reported and leaves the field null.
     */
    static private void createOpenIDElavor() {
        if(OPENIDE_DND_FLAVOR == null)
            try {
                OPENIDE_DND_FLAVOR = new DataFlavor("application/x-java-openide-nodednd;class=org.openide.nodes.Node;mask=3");
            } catch (ClassNotFoundException ex) {
                org.openide.ErrorManager.getDefault().notify(ex);
            }
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        createOpenIDElavor();
        // Offered in this order: the PropNode flavor, the OpenIDE node flavor, then plain text.
        DataFlavor[] flavors = new DataFlavor[] { NODE_FLAVOR, OPENIDE_DND_FLAVOR, DataFlavor.stringFlavor };
        return flavors;
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        createOpenIDElavor();
        if(flavor.equals(NODE_FLAVOR))
            return true;
        // The OpenIDE flavor is matched by comparing MIME type strings rather than with equals.
        if(flavor.getMimeType().equals(OPENIDE_DND_FLAVOR.getMimeType()))
            return true;
        if(flavor.equals(DataFlavor.stringFlavor))
            return true;
        
        return false;
    }
    
    /**
     * Returns text for the string flavor and the node itself for either node flavor; any other
     * flavor yields null rather than an UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
        createOpenIDElavor();
        if(df.equals(DataFlavor.stringFlavor))
            return getStringFlavorData();
        if(df.equals(NODE_FLAVOR))
            return this;
        if(df.getSubType().equals("x-java-openide-nodednd") && df.getPrimaryType().equals("application")) {
            try {
                // The mask parameter is parsed but its value is not used; the node itself is
                // returned whatever the mask.
                Integer.valueOf(df.getParameter("mask")).intValue();
            } catch(ClassCastException cce) {
                org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, cce);
                return null;
            }
            return this;
        }
        return null;
    }
    
    public String getStringFlavorData() {
        // Produces text such as "Name: Apple, ID: 42" from the node name and record ID.
        return new StringBuffer().append("Name: ").append(this.getName()).append(", ID: ").append(getRecord().getID()).toString();
    }
    
    
    public boolean canRename() {
        return true;
    }
    
    public boolean canDestroy() {
        return super.canDestroy();
    }
    
    public Action[] getActions(boolean popup) {
        
        // The null entries appear as separators in the menu built from these actions.
        return new Action[] {
            SystemAction.get(renameActionClass == null ? (renameActionClass = classForName("org.openide.actions.RenameAction")) : renameActionClass),
            null,
            SystemAction.get(copyActionClass == null ? (copyActionClass = classForName("org.openide.actions.CopyAction")) : copyActionClass),
            SystemAction.get(cutActionClass == null ? (cutActionClass = classForName("org.openide.actions.CutAction")) : cutActionClass),
            SystemAction.get(saveActionClass == null ? (saveActionClass = classForName("org.openide.actions.SaveAction")) : saveActionClass),
            null,
            SystemAction.get(deleteActionClass == null ? (deleteActionClass = classForName("org.openide.actions.DeleteAction")) : deleteActionClass)
        };
    }
    
    /**
     * Rebuilds the property string, then writes every field named by getFieldsList in one call; if
     * that write throws, listeners are not notified and the node stays modified.
     */
    public void doSave() throws IOException, DBException {
        AbRecord record = getRecord();
        String xl = Utils.buildPropertyString(record.getProps());
        record.setXml(xl);
        String[] fields = record.getFieldsList();
        Object[] values = record.getFieldValues(fields);
        getDB().updateFields(record, fields, values);
        fireNodeSaved();
        setModified(false);
    }
    
    /**
     * Reloads the record by ID as a leaf or folder according to isLeaf; when the loader returns
     * null the node keeps its current record and modified state.
     */
    public synchronized void doRestore() throws IOException, DBException {
        ARecord record = getRecord();
        ARecordLoader loader = getDB().getRecordLoader();
        ARecord restoredRecord = null;
        if(record != null) {
            if(isLeaf())
                restoredRecord = loader.loadLeafByID(record.getID());
            else
                restoredRecord = loader.loadFolderByID(record.getID());
            if(restoredRecord != null) {
                replaceRecord((AbRecord)restoredRecord);
                fireNodeRestored();
                setModified(false);
            }
        }
    }
    
    /**
     * Adding is skipped when already modified, so repeated calls never stack cookies. Clearing
     * removes whichever SaveCookie the lookup holds and resets the flag only when one was found.
     */
    public void setModified(boolean needSave) {
        if(needSave) {
            if(!modified) {
                content.add(new SaveCookie() {
                    public void save() throws IOException {
                        try {
                            doSave();
                        } catch (DBException ex) {
                            // The DBException is printed and rewrapped as an IOException with the
                            // same message, as SaveCookie.save only declares IOException.
                            ex.printStackTrace();
                            throw new IOException(ex.getMessage());
                        }
                    }
                });
                modified = true;
            }
        } else {
            SaveCookie cookie = (SaveCookie)getLookup().lookup(saveCookieClass == null ? (saveCookieClass = classForName("org.openide.cookies.SaveCookie")) : saveCookieClass);
            if(null != cookie) {
                content.remove(cookie);
                modified = false;
            }
        }
    }
    public boolean isAutoSaveMode() {
        return autoSaveMode;
    }
    
    public void setAutoSaveMode(boolean autoSaveMode) {
        this.autoSaveMode = autoSaveMode;
    }
    
    // Compares nodes by record ID and by leaf/folder kind, not by name.
    public boolean equalsByID(APropNode other) {
        if(other == null)
            return false;
        return ((other.getRecord().getID() == getRecord().getID()) && (other.isLeaf() == isLeaf()));
    }
    
    
    public boolean isFood() {
        // Folders are never food; for leaves the record is cast to ALeafRecord to ask.
        if(isLeaf())
            return ((com.welvitra.db.api.ALeafRecord)(getRecord())).isFood();
        return false;
    }
    
    public boolean isExercise() {
        if(isLeaf())
            return getRecord().isExercise();
        return false;
    }
    /*
     Registers a listener notified when this node is saved or restored.
     */
    public void addSaveRestoreListener(NodeSaveRestoreListener listener) {
        // The list is created on first use, and a listener already present (by equals) is not
        // added again.
        if(saveRestoreListeners == null)
            saveRestoreListeners = new ArrayList();
        if(!saveRestoreListeners.contains(listener))
            saveRestoreListeners.add(listener);
    }
    
    public void removeSaveRestoreListener(NodeSaveRestoreListener listener) {
        if(saveRestoreListeners == null)
            return;
        saveRestoreListeners.remove(listener);        
    }
    
    /**
     * Returns before the aggregate recalculation when no listener was ever added; once the list
     * exists, even if emptied, the parent's AChildren aggregate is recalculated before listeners
     * are told.
     */
    protected void fireNodeSaved() {
        if(saveRestoreListeners == null)
            return;
        AFolderNode p = getParentFolderNode();
        if(p != null) {
                Children ch = p.getChildren();
                if(ch != null && ch instanceof AChildren) {
                    ((AChildren)ch).recalcAgregate();
                }
        }
        for (Iterator it = saveRestoreListeners.iterator(); it.hasNext();) {
            ((NodeSaveRestoreListener)it.next()).nodeSaved();
        }
    }
    
    /**
     * Same early return and aggregate recalculation as fireNodeSaved, then each listener gets
     * nodeRestored.
     */
    protected void fireNodeRestored() {
        if(saveRestoreListeners == null)
            return;
        AFolderNode p = getParentFolderNode();
        if(p != null) {
                Children ch = p.getChildren();
                if(ch != null && ch instanceof AChildren) {
                    ((AChildren)ch).recalcAgregate();
                }
        }
        for (Iterator it = saveRestoreListeners.iterator(); it.hasNext();) {
            ((NodeSaveRestoreListener)it.next()).nodeRestored();
        }
    }
    /**
     * Returns null when there is no parent or the parent is not an AFolderNode.
     */
    public AFolderNode getParentFolderNode() {
        Node pn = getParentNode();
        if(pn != null && pn instanceof AFolderNode)
            return (AFolderNode)pn;
        return null;
    }
    
    /**
     * A leaf returns its own record object, not a new one. A folder builds a fresh record for its
     * category; every branch of the switch assigns newRec, so the result of newDefaultLeafRecord
     * is always replaced.
     */
    public BLeafRecord newDefaultItemRecord() {
        if(isLeaf()) {
            return ((BLeafRecord)getRecord());
        }
        int currFolderCategory = ((AFolderRecord)getRecord()).getCategory();
        BLeafRecord newRec = (BLeafRecord)((AFolderRecord)getRecord()).newDefaultLeafRecord();
        switch(currFolderCategory) {
            case AFolderRecord.enFoodCategory:
                newRec = new FoodItemRecord();
                try {
                    // Imperial users get the default unit with a serving size of 1, others unit 12
                    // with a serving size of 100; if setup is incomplete, the error is reported
                    // and the food record is returned without these settings.
                    if(ModelUtils.getCurrnetUser().getUserPersonalInfo().isImperial()) {
                        newRec.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
                        newRec.setDefServingSize(1);
                    } else {
                        newRec.setUOM(12);
                        newRec.setDefServingSize(100);
                    }
                } catch (DBException.SetupIsNotCompleated ex) {
                    org.openide.ErrorManager.getDefault().notify(ex);
                }
                break;
            case AFolderRecord.enJournalCategory:
                newRec = new JournalFoodItemRecord();
                break;
            case AFolderRecord.enExerciseCategory:
                // Exercise items start with burn rates 10 and 0 and an amount of 30.
                newRec = new ExerciseItemRecord();
                ((ExerciseItemRecord)newRec).setBurnRate2(10);
                ((ExerciseItemRecord)newRec).setBurnRate1(0);
                ((ExerciseItemRecord)newRec).setAmount(30);
                break;            
            default:
                newRec = new BLeafRecord(0, 0, UnitOfMeasure.DEFAULT_UOM_INDEX, "", "Generic Record nodefault type");
        }
        return newRec;
    }
    
    public ALeafNode newDefaultItemNode() {
        return newDefaultItemNode(newDefaultItemRecord());
    }
    
    private PLeafNode newDefaultItemNode(BLeafRecord newRec) {
        // Takes the first node that createLeafNode returns and casts it to PLeafNode.
        return (PLeafNode)BNode.createLeafNode(newRec)[0];
    }
    /*
     Marks the record as deleted and refreshes the keys of the parent's children.
     */
    public void destroy() throws IOException {
        AbRecord record = getRecord();
        if(null != record) {
            // The record is flagged deleted before the parent's AChildren refresh their keys for
            // it, then the node itself is destroyed.
            record.setDeleted(true);
            if(getParentNode() != null) {
                Children ch = getParentNode().getChildren();
                if(ch != null && ch instanceof AChildren) {
                    ARecord[] recs = new ARecord[] {record};
                    ((AChildren)ch).refreshChildrenKeys(recs);
                }
                
            }
        }
        super.destroy();
    }
    
    
    // Returns the nearest ancestor that is an AExplorerRootNode, or null if there is none.
    public org.openide.nodes.Node getRootNode() {
        // The search starts at the parent, so this node is never returned even if it is a root;
        // the loop only falls through when node is null, so the final return yields null.
        org.openide.nodes.Node node =  getParentNode();
        do {
            if(node == null)
                return null;
            if(node instanceof AExplorerRootNode)
                return node;
        } while((null != (node = node.getParentNode())));
        return node;
    }
    
    /*
     * Gets the root node and returns the explorer view from its lookup.
     */
    public ExplorerWindowView getExplorerView() {
        // Null when there is no root ancestor or when the root's lookup holds no
        // ExplorerWindowView.
        org.openide.nodes.Node root = getRootNode();
        if(root == null)
            return null;
        ExplorerWindowView view = (ExplorerWindowView)root.getLookup().lookup(explorerWindowViewClass == null ? (explorerWindowViewClass = classForName("com.welvitra.views.ExplorerWindowView")) : explorerWindowViewClass);
        return view;
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached, so a missing
     * class fails as an error at first use of the cached field.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**
     * Carries the three property groups from computeProperties; each array stays null when its
     * list was null.
     */
    public static final class Descriptor {
        public Node.Property[] property = null;
        public Node.Property[] expert = null;
        public Node.Property[] hidden = null;
        
        Descriptor(ArrayList p, ArrayList e, ArrayList h) {
            if(p != null) {
                property = new Node.Property[p.size()];
                p.toArray(property);
            }
            
            if(e != null) {
                expert = new Node.Property[e.size()];
                e.toArray(expert);
            }
            if(h != null) {
                hidden = new Node.Property[h.size()];
                h.toArray(hidden);
            }
        }
    }

    /**
     * Displays a timestamp string in the yyyyMMddHHmmssSSS form, parsed by Utils, as hours and
     * minutes; a null value shows "0". Only getAsText is overridden.
     */
    public static class TimeEditor extends java.beans.PropertyEditorSupport {
        /**
         * One formatter is shared by all instances of this editor.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public String getAsText() {
            Object obj = getValue();
            if(obj == null)
                return "0";
            // The value must be a String; any other type fails the cast.
            java.util.Date t = Utils.parseTime_yyyyMMddHHmmssSSS((String)obj);
            return timeFormat.format(t);
        }
    }
}
