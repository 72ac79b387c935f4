/*
 * Copies a dropped node's record tree into a target folder as one database transaction, with a
 * progress monitor and cancellation. copy() gets the database and record loader, sizes the monitor
 * from the subfolder count, and runs writeNodesTree from the target folder's record.
 * writeNodesTree inserts each record under its new parent and recurses into folders, loading their
 * children by the old id. When the copy ends, threads waiting on the dropped node are woken and
 * the target's children are refreshed on the event thread.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.importexport.AbExchange;
import com.welvitra.model.ModelUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.nodes.Node;

public class NodeCopying extends AbExchange{
    private AFolderNode copyToNode;
    private APropNode dropNode;
    /**
     * Null until the first insert; afterwards its single slot holds the top-level copy, which is
     * the only one inserted with the true flag.
     */
    private ARecord[] newHeadRecords=null;
    boolean loadRecords=false;   
    BWMdb db;
    ARecordLoader loader;

    public NodeCopying(Component parent,AFolderNode copyTo,APropNode nodeFrom, 
    String canceldlgTitle, String waitMessage) {
        super(parent, canceldlgTitle, waitMessage);
        copyToNode=copyTo;
        dropNode=nodeFrom;
    }
    
    public void run() {
        copy();        
    }
   
    public Exception getErrorException() {
        return errorException;
    }

    public void doit() {
      copy();
    }
    
    /**
     * run() and doit() both end up here; errormsg and errorException are set only when the
     * transaction throws.
     */
    public  void  copy() {
        errormsg = null;	
        try {
            db=ModelUtils.getCurrnetUser().getDB();
            loader=db.getRecordLoader();
        } catch(DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
       
        long counted=getSubFoldersCount(dropNode);
        if (pmonitor != null)
            pmonitor.setSize(counted-1);
	  try {
             
             db.beginTransaction();
             writeNodesTree(copyToNode.getRecord(),
             new ARecord[]{dropNode.getRecord()}); 
             // A cancel stops new inserts, but rows already written are in the open transaction,
             // so rolling back removes the partial copy.
             if(bBreak)
                db.rollbackTransaction();
             else
                db.commitTransaction();
           
	  } catch (Exception e) {
              e.printStackTrace();
              try {
                db.rollbackTransaction();
              } catch (Exception ex) {
                  // A failed rollback is rethrown as an Error, so errorException and errormsg are
                  // not set; the finally block still runs.
                  throw new Error(ex);
              }
              errorException=e;
              errormsg = e.getMessage();
	 } finally {
            if (pmonitor != null) {
                pmonitor.close();
                pmonitor = null;
            }
            // Wakes waiters even when nothing was inserted, for example after a failure or a
            // cancel before the first insert.
            synchronized(dropNode){dropNode.notify();}
            // The children refresh touches the node tree, so off the event thread it is queued
            // with invokeLater.
            if(EventQueue.isDispatchThread())
               refreshTargetNodeAfterCoping(copyToNode, newHeadRecords);
            else 
                try {
                     SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                              refreshTargetNodeAfterCoping(copyToNode, newHeadRecords);
                          }
                      });
                   } catch (Exception ex) {
                       ErrorManager.getDefault().notify(ex);
            }
           
         } //finally         
    }
    
    /**
     * Returns the first inserted copy, or null if the copy never got that far.
     */
    public AbRecord getNewHeadRecord() {
        if(newHeadRecords==null)
            return null;
        else
            return (AbRecord)newHeadRecords[0];
        
    }
    
    public void refreshTargetNodeAfterCoping(AFolderNode folder,
    ARecord[] newRecords) {
         
        // The folder argument is not used; the refresh always targets copyToNode and is skipped
        // when nothing was inserted.
        if(null!=newRecords){
            AChildren newParentChildren=(AChildren)copyToNode.getChildren();
            newParentChildren.refreshChildrenKeys(null);
       }
    }
  
    
    protected void writeNodesTree(ARecord parentRec,  ARecord[] recsToCopy) 
    throws DBException, SQLException {
        long oldId, oldParentID, oldCopyOf ;
        // Checked once per call, so a cancel takes effect before the next folder's children are
        // written, not between siblings.
        if(isCanceled())
          return;  
        addValue(1);
        if (pmonitor != null) {
            pmonitor.setTopic(new StringBuffer().
             append("Copying : ").append(parentRec.getDisplayName()).toString());
        }
        
        for(int i=0;i<recsToCopy.length;i++){
          ARecord recordToCopy=recsToCopy[i];
          oldId=recordToCopy.getID();
          oldParentID=recordToCopy.getParentID();
          oldCopyOf=0;
          int oldUOM=0;
          boolean isLeaf;
          
          isLeaf=recordToCopy.isLeaf();
          // Leaves are written through the original object instead of a copy, so every field
          // changed here is put back in the finally block below.
          if(isLeaf){
              oldCopyOf=((ALeafRecord)recordToCopy).getCopyOf(); 
              ((ALeafRecord)recordToCopy).setCopyOf(oldId);
              // clear the 0x80 unit flag unless the target folder is of category 1
              oldUOM= ((ALeafRecord)recordToCopy).getUOM();
              if ((((ALeafRecord)recordToCopy).getUOM() & AJournalItem.JORNAL_ITEM_UOM_FLAG) != 0 &&   
                     ((BFolderRecord)parentRec).getCategory() != AFolderRecord.enJournalCategory) {                                
                 ((ALeafRecord)recordToCopy).setUOM(oldUOM & AJournalItem.JORNAL_ITEM_UOM_MASK);    
              }    
          } else {            
              // Folders are copied with createCopy, so the original folder record keeps its id and
              // parent.
              recordToCopy=recordToCopy.createCopy();
          }
                   
          // Id 0 marks the record as new for the insert.
          recordToCopy.setID(0);                
          recordToCopy.setParentID(parentRec.getID());
          try {
            if(newHeadRecords==null){
                db.insertRecord(recordToCopy,true);
                newHeadRecords=new ARecord[1];
                newHeadRecords[0]=recordToCopy;
                // Wakes threads waiting on the dropped node as soon as the head copy exists,
                // before the rest of the tree is written.
                synchronized(dropNode){dropNode.notify();}
            } else
                db.insertRecord(recordToCopy,false);
          } finally {
            // the leaf is the shown record itself: it gets its own values back, also when the insert fails
            if(isLeaf){ 
                ((ALeafRecord)recordToCopy).setCopyOf(oldCopyOf);              
                ((ALeafRecord)recordToCopy).setUOM(oldUOM);
                recordToCopy.setParentID(oldParentID);
                recordToCopy.setID(oldId);
            }
          }
          if(!isLeaf){
              // Children are loaded by the original id, and the recursion passes the copy as their
              // parent, so their parent id comes from the copy's id after insertRecord.
              loader.loadByParentID(oldId,ARecordLoader.LOAD_ALL);
              ARecord[] recs=loader.toRecordArray();
              // Clears the loader's list before recursing, since the recursive call reuses the
              // same loader.
              loader.clearList();
              writeNodesTree(recordToCopy, recs);
          }
      }
    }
    

    /**
     * Reads the record from the node's lookup and asks the database for its subfolder count; a
     * DBException is reported and 0 is returned.
     */
    private long getSubFoldersCount(APropNode dropNode) {
        AbRecord rec= ((AbRecord)((Node)dropNode).getLookup().
                    lookup(AbRecord.class));
        long count=0L;
        try {
            count=ModelUtils.getCurrnetUser().getDB().getSubfoldersCount(rec.getID());
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        return count;
    }
}
