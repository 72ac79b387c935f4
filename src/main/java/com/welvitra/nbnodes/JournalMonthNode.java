/*
 * Builds a NetBeans explorer folder node for one month of a journal, named after that month. Its
 * children object loads the journal's records for the month when the node is expanded. It turns
 * leaf records into leaf nodes and the others into day nodes, clears its keys when released, and
 * can merge new records into its current list. The node passes record and database requests to its
 * parent node and exposes a lookup backed by an InstanceContent it can edit. The SQL and
 * copy-paste folder methods throw UnsupportedOperationException, and aggregate requests return a
 * shared empty leaf record.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.RecordSorter;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class JournalMonthNode extends org.openide.nodes.AbstractNode implements AFolderNode
{

    /**
     * Holds Calendar.MONTH, which is zero-based (0 to 11), unlike the month digits used in the
     * load pattern.
     */
    private int month = 0;
    private int year = 0;
    protected InstanceContent content;
    private String monthName;

    /**
     * Builds its own children, so the month's records load lazily on first expansion through the
     * given loader.
     */
    public JournalMonthNode(ARecordLoader loader, long journal_id, Date date)
    {
        this(new JournalMonthNodeChildren(journal_id, date, loader), date);
    }

    public JournalMonthNode(Children ch, Date date)
    {
        this(ch, date, new InstanceContent());
    }

    /**
     * The lookup wraps the given content, so objects added to content later become visible through
     * getLookup().
     */
    public JournalMonthNode(Children ch, Date date, InstanceContent content)
    {
        super(ch, new AbstractLookup(content));
        this.content = content;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // The display name is the month name in the shared format, so nodes for the same month in
        // two years get the same name.
        monthName = BWMUtils.MonthNameFormat.format( calendar.getTime());
        setName(monthName);
    }

    /**
     * Removes one existing instance of the object's class (or a subtype) from the lookup first, so
     * repeated adds of one class replace rather than pile up.
     */
    public void addContent(Object obj)
    {
        removeClassInstancesFromContent(obj.getClass());
        content.add(obj);
    }

    public void removeContent(Object obj)
    {
        content.remove(obj);
    }

    public void removeClassInstancesFromContent(Class clazz)
    {
        Object obj = getLookup().lookup(clazz);
        if( obj != null) content.remove(obj);

    }

    public String getHtmlDisplayName()
    {
        return "<font color='202070'><b>" + this.getDisplayName() + "</b></font>";
    }

    //implement AFoldernode
    public boolean isFolder()
    {
        return true;
    }

    /**
     * The parent must implement ARecordBasedNode; a parent of another type causes a
     * ClassCastException.
     */
    public com.welvitra.db.AbRecord getRecord()
    {
        return ((ARecordBasedNode) getParentNode()).getRecord();
    }

    public ALeafNode newDefaultItemNode()
    {
        assert false : "can not create item here";
        return null;
    }

    public boolean isShared()
    {
        return false;
    }

    public void setShared(boolean bShared)
    {
    }

    /**
     * The parent must also be an AExplorerRootNode here, so both casts hold only if the parent
     * implements both interfaces.
     */
    public BWMdb getDB() throws DBException
    {
        return ((AExplorerRootNode) getParentNode()).getDB();
    }

    //
    //SQL methods
    //
    public String getCreateFilteredLeavesSQL()
    {
        throw new UnsupportedOperationException("getCreateFilteredLeavesSQL() is not implements");
    }

    public String getCreateFilteredFoldersSQL()
    {
        throw new UnsupportedOperationException("getCreateFilteredFoldersSQL() is not implements");
    }

    public String getSelectFilteredFoldersSQL()
    {
        throw new UnsupportedOperationException("getSelectFilteredFoldersSQL() is not implements");
    }

    public String getSelectFilteredLeavesSQL()
    {
        throw new UnsupportedOperationException("getSelectFilteredLeavesSQL() is not implements");
    }

    public ARecord getAggregate()
    {
        return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
    }

    public APropNode doCopyPaste(APropNode dropNode) throws DBException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    //
    //
    //model holder
    //
    //
    static public class JournalMonthNodeChildren extends Children.Keys implements AChildren
    {

        /**
         * Loader, journal id and date are set only by the public constructor; addNotify needs all
         * three to be non-null.
         */
        private transient ARecordLoader loader;
        private transient long journal_id;
        private transient Date date;
        private transient ARecord aggregate;

        private JournalMonthNodeChildren()
        {
        }

        public JournalMonthNodeChildren(long journal_id, Date date, ARecordLoader loader)
        {
            this.journal_id = journal_id;
            this.loader = loader;
            this.date = date;
        }

        protected void addNotify()
        {
            try
            {
                // The '%' is not a pattern letter, so it passes through literally: a date in the
                // third month of a year gives the four-digit year, then 03, then %, a prefix match
                // for that month's keys.
                SimpleDateFormat mf = new SimpleDateFormat("yyyyMM%");
                String mounthLike = mf.format(date);
                // When the first load reports zero records, the same load runs once more before
                // the list is read.
                if(0 == loader.loadByParentIDLike(journal_id, mounthLike))
                {
                    loader.loadByParentIDLike(journal_id, mounthLike);
                }
                // The keys are the loader's record list after loading, and createNodes receives
                // each record from it.
                setKeys(loader.getRecordList());
            }
            catch (DBException ex)
            {
                org.openide.ErrorManager.getDefault().notify(ex);
            }
        }

        /**
         * Keys must be AbRecord instances; any other key type fails with a ClassCastException.
         */
        protected Node[] createNodes(Object key)
        {
            AbRecord rec = (AbRecord) key;
            if (rec.isLeaf())
            {
                return BNode.createLeafNode(rec);
            }
            return new Node[]
                    {
                        new JournalDayNode(rec, loader)
                    };
        }

        /**
         * Clearing the keys on release drops the child nodes until the next addNotify reloads
         * them.
         */
        protected void removeNotify()
        {
            setKeys(java.util.Collections.EMPTY_SET);
        }

        public void setEmpty()
        {
            removeNotify();
        }

        public void setCustomKeys(Collection list)
        {
            setKeys(list);
        } 

        /**
         * Merges the records behind the current child nodes with the given keys, dropping deleted
         * or null entries and duplicates by equals; for example, current A,B and keys B,C yield
         * A,B,C, which are then sorted.
         */
        public void refreshChildrenKeys(ARecord[] keys)
        {
            Node[] nodes = getNodes();

            java.util.List list = new java.util.LinkedList();
            for (int i = 0; i < nodes.length; ++i)
            {
                if (nodes[i] != null && (nodes[i] instanceof ARecordBasedNode))
                {
                    AbRecord temprec = ((ARecordBasedNode) nodes[i]).getRecord();
                    if (temprec != null && !temprec.isDeleted())
                    {
                        list.add(temprec);
                    }
                }
            }

            for (int i = 0; i < keys.length; ++i)
            {
                ARecord rec = keys[i];
                if (rec != null && !rec.isDeleted())
                {
                    if (!list.contains(rec))
                    {
                        list.add(rec);
                    }
                }
            }

            // Sorting after the merge keeps the child order independent of whether a record was
            // already shown or newly passed in.
            Collections.sort(list, new RecordSorter());
            setKeys(list);
        }

        public ARecord recalcAgregate()
        {
            return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
        }

        public ARecord getAggregate()
        {
            return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
        }
    }
}
