package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordFactory;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.ErrorManager;

/**
 * This class implements operations of the importing records to the database.
 * Condition of importing for all kind of records is following:
 * -  record can't be imported if exists record with the same name and parentID.
 *    In this case import ignoring this record and records on all levels below current item.
 *    To check of exists of the same record we call the method isEqualTo of the leaf records.
 */
public abstract class AbImport extends AbExchange{
  
   /** destination folder */
   long parentID = 0;
   int category = 0;
   /** if true, record should be placed to the original location, otherwise under destination folder */
   boolean absolutePath = false;
   File file = null;

   protected Factory leafFactory = null;
   protected Factory folderFactory = null;
   /**
    * One-parent cache of leaves. It starts empty for parent 0, so getLeaves(0) before any other
    * parent returns the empty list without loading.
    */
   long curLeavesParentID = 0;
   ArrayList curLeavesList = new ArrayList();
   
   // statistic
   int nInsertedFolders = 0;
   int nInsertedLeaves = 0;
   /**
    * Shown as inserted/total, e.g. "3/5" when 3 of the 5 folders read were inserted.
    */
   public String getFoldersCount(){
      return new StringBuffer()
      .append(String.valueOf(nInsertedFolders))
      .append("/")
      .append(String.valueOf(nFolders)).toString();
   }
   public String getLeavesCount(){
      return new StringBuffer()
      .append(String.valueOf(nInsertedLeaves))
      .append("/")
      .append(String.valueOf(nLeaves)).toString();
   }
   StringBuffer topicName;
   
   /** Constructor. Used into user interface. */
   protected AbImport(long parentID,int category,boolean absolutePath,File file,Component comp,String mainTitle,String topic){
      super(comp,mainTitle,topic);
      topicName = new StringBuffer();
      this.parentID = parentID;
      this.category = category;
      this.absolutePath = absolutePath;
      this.file = file;
   }

   /** Constructor. Used for testing purpose */
   protected AbImport(long parentID,int category,boolean absolutePath,File file){
      super();
      topicName = new StringBuffer();
      this.parentID = parentID;
      this.category = category;
      this.absolutePath = absolutePath;
      this.file = file;
   }

   public void run(){
      doit();
   } 
   
   /**
    * Resets state so the same object can run again. The monitor is closed before any result
    * dialog, and the finally block closes it if an exception escaped. Exceptions other than
    * DBException and SQLException propagate after the finally block.
    */
   public void doit(){
      bBreak = false;
      errormsg = null;
      try{
         doImport();
         if(pmonitor!=null){
            pmonitor.close();
            pmonitor = null;
         }
         if(null == getError()){
            showStaticstic(BWMBundle.getMessage(getClass(),"ImportProcessComplited"),
               BWMBundle.getMessage(getClass(),"ItemsWhereImported"));
         }else{
            showErrorMessage(BWMBundle.getMessage(getClass(),"CTL_ImportAction"));
         }
      }catch(DBException ex){
         ErrorManager.getDefault().notify(ex);
      } catch(SQLException ex){
         ErrorManager.getDefault().notify(ex);
      }finally{
         if(pmonitor!=null){
            pmonitor.close();
            pmonitor = null;
         }
         // invokeAndWait throws when called on the event thread, so refresh runs directly there.
         // From a worker thread it waits until the tree is refreshed.
         if(EventQueue.isDispatchThread()){
            refresh();
         }else{
            try{
               SwingUtilities.invokeAndWait( new Runnable(){ 
                  public void run(){ 
                     refresh(); 
                  } 
               });
            }catch (InterruptedException ex) {
               ErrorManager.getDefault().notify(ex);
            }catch (InvocationTargetException ex){
               ErrorManager.getDefault().notify(ex);
            }
            
         }
      }
   }   


   /** Import all data */
   public void doImport() throws DBException,SQLException{
      // The whole file goes in one transaction, and any exception rolls back every inserted
      // record. Its message is kept in errormsg for doit to show; an exception without a message
      // is rethrown wrapped in DBException.
      BWMdb db = getRecordLoader().getDb();
      db.beginTransaction();
      setSize(getSize());
      try{
         importFile();
      }catch(Exception ex){
         errormsg = ex.getMessage();
         db.rollbackTransaction();
         if(errormsg == null)
            throw new DBException(ex);
         return;
      }
      db.commitTransaction();
   }

   /** size of the import, used for the progress monitor */
   protected long getSize(){
      // Subclasses must override this and importFile.
      throw new UnsupportedOperationException("Not yet implemented: getSize");
   }

   /** Import all data */
   protected void importFile() throws BWMException{
      throw new UnsupportedOperationException("Not yet implemented: importFile");
   }

   /** return leaf record if it already exists into the destination folder */
   protected ARecord findEqualLeaf(ALeafRecord record) throws DBException{
      
      // Only the record's own parent is searched. Deleted leaves are skipped, and the first leaf
      // isEqualTo accepts is returned.
      Iterator it = getLeaves(record.getParentID()).iterator();
      while(it.hasNext()){
         ALeafRecord leaf = (ALeafRecord)it.next();
         if(leaf.isDeleted()) continue;
         if(leaf.isEqualTo(record)) return leaf;
      }
      return null;
   }
   
   /**
    * Returns the shared cache list, which is cleared and refilled when another parent is asked
    * for, so callers must not keep it across calls. Uses rl directly, so getRecordLoader must have
    * run first, as doImport does.
    */
   protected List getLeaves(long parentID) throws DBException{
      if(curLeavesParentID == parentID)
         return curLeavesList;
      curLeavesList.clear();
      curLeavesParentID = parentID;
      if(rl.loadByParentID(parentID,ARecordLoader.LOAD_LEAVES)<1)
         return curLeavesList;
      List list = rl.getRecordList();
      if(list==null)
         return curLeavesList;
      curLeavesList.addAll(list);
      return curLeavesList;
  }


   /** check if here is a leaf with the same name in the destination folder */
   protected boolean isNewNameAllowed(long parentID,String name)throws DBException{
      Iterator it = getLeaves(parentID).iterator();
      while(it.hasNext()){
         ALeafRecord leaf = (ALeafRecord)it.next();
         if(leaf.isDeleted()) continue;
         if(leaf.getName()!=null && leaf.getName().equals(name))
            return true;
      }
      return false;
   }
   
   /** add a leaf to the internal list */
   protected void addLeaf(ALeafRecord leaf) throws DBException{
      // Keeps the cache in step with inserts. A leaf for another parent is not cached; it is
      // loaded on the next getLeaves for that parent.
      if(curLeavesParentID == leaf.getParentID())
         curLeavesList.add(leaf);
   }


   
   protected class Factory{
      
      String[] columns = null;
      String[] types = null;
      String tblName;
      ARecordFactory factory;
      final int sizeAllocID = 50;
      int allocIDs = 0;
      
      Factory(String tblName,String[] fldList,ARecordFactory factory) throws DBException{
         this.tblName = tblName;
         columns = fldList;
         this.factory = factory;
         // types is sized to match columns before initFactory receives both.
         types = new String[columns.length];
         // create and initialize factory
         factory.initFactory(columns,types);
      }

      ARecord newRecord(String[] data,long parentID) throws DBException{
         ARecord record = factory.newrecord(data);
         // ID stays 0 until setNewID assigns one.
         record.setID(0);
         record.setParentID(parentID);
         record.getVProperty("XL");
         return record;
      }
      
      void setNewID(ARecord record) throws DBException{
         record.setID(getNewID());
      }
      
      protected long getNewID() throws DBException{
         // Queries the database through rl on every call.
         return rl.getDb().getMaxID(tblName, 1);
      }
   }

}
