/*
 * Exports either the whole root category or a chosen set of records to a file, as XML or as CSV
 * depending on the file's extension. doit resets the cancel flag and the error, runs doExport,
 * closes the progress monitor and then shows either the counts or the error message. doExport sets
 * the progress size from folder counts, then walks the folders depth-first through loadChildren.
 * In XML it writes nested elements; in CSV it writes one line per item. The counters nLeaves and
 * nFolders, the progress value, the cancel state and the loader rl come from AbExchange and are
 * shared by all the write methods.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.openide.ErrorManager;

/**
 * Writes a category (the chosen records or the whole root) to a file.
 * The XML file holds the records as ModelUtils.getXMLRecordList does (DATAPACKET/DATA/pk/R);
 * every record of the pk element is the category the exported records lie in, with the
 * path of its names from the root in the attribute "path", and the exported records nested in it,
 * each folder holding its subfolders and items.
 * The CSV file holds the items (the leaves of all levels) under the header AbExchange.csvHeader.
 */
public class Export extends AbExchange {

   /** root category of the view */
   AFolderRecord rootRecord = null;
   /** exported records, null for the whole root */
   ARecord[] records = null;
   /**
    * Target file; only its extension decides the format.
    */
   File file = null;
   /**
    * Set by doExport; true when the file extension equals the bundle's CSV extension, ignoring
    * case.
    */
   boolean bCSVFormat = false;
   /**
    * Opened by doExport and used by every write method; it must be open before any of them runs,
    * and doExport closes it at the end.
    */
   Writer out = null;

   /** Constructor. Used into user interface. */
   public Export(AFolderRecord rootRecord, ARecord[] records, File file, Component comp, String mainTitle, String topic){
      super(comp,mainTitle,topic);
      this.rootRecord = rootRecord;
      this.records = records;
      this.file = file;
   }

   /** Constructor. Used for testing purpose */
   public Export(AFolderRecord rootRecord, ARecord[] records, File file){
      super();
      this.rootRecord = rootRecord;
      this.records = records;
      this.file = file;
   }

   public void run(){
      doit();
   }

   public void doit(){
      // Both are reset first so that running the same Export again does not carry over a previous
      // cancel or error.
      bBreak = false;
      errormsg = null;
      try{
         doExport();
         // The monitor is closed before the counts or error dialog appears; the finally block
         // closes it too when doExport throws.
         if(pmonitor!=null){
            pmonitor.close();
            pmonitor = null;
         }
         // doExport leaves an error text after an IOException or a cancel, and then the error
         // message is shown instead of the counts.
         if(null == getError()){
            showStaticstic(BWMBundle.getMessage(getClass(),"ExportProcessComplited"),
               BWMBundle.getMessage(getClass(),"ItemsWhereExported"));
         }else{
            showErrorMessage(BWMBundle.getMessage(getClass(),"CTL_ExportAction"));
         }
      }catch(DBException ex){
         ErrorManager.getDefault().notify(ex);
      }finally{
         if(pmonitor!=null){
            pmonitor.close();
            pmonitor = null;
         }
      }
   }

   /** Export all data */
   public void doExport() throws DBException{
      ARecordLoader loader = getRecordLoader();
      // The choice rests on the extension alone: a name ending in the CSV extension gives CSV, and
      // any other extension gives XML.
      bCSVFormat = BWMBundle.getMessage(getClass(), "CSVFilterExt").equalsIgnoreCase(getFileExt(file.getName()));
      try{
         // UTF-8 is named explicitly, so the output does not depend on the platform's default
         // encoding.
         out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
         try{
            if(records == null){
               // The progress total is the root's subfolder count plus one. For example, 4
               // subfolders give 5, and each folder written adds 1 to the progress.
               setSize(loader.getDb().getSubfoldersCount(rootRecord.getID())+1);
               if(bCSVFormat){
                  out.write(csvHeader);
                  out.write("\n");
                  // CSV is flat: folders only lead the recursion to their items and produce no
                  // line of their own.
                  writeCSVRecords(loadChildren(rootRecord.getID()));
               }else{
                  out.write(ModelUtils.addXMLHead(new StringBuffer()).toString());
                  writeContainer(rootRecord);
                  writeXMLRecords(loadChildren(rootRecord.getID()));
                  out.write("</R>");
                  out.write(ModelUtils.addXMLTail(new StringBuffer()).toString());
               }
            }else{
               // A folder adds its subfolder count plus one and a leaf adds 0, and one more is
               // added at the end. For example, one leaf and one folder with 2 subfolders give 0 +
               // 3 + 1 = 4.
               long size = 0;
               for(int i=0; i<records.length; i++){
                  size += records[i].isLeaf() ? 0 : loader.getDb().getSubfoldersCount(records[i].getID())+1;
               }
               setSize(size+1);
               if(bCSVFormat){
                  out.write(csvHeader);
                  out.write("\n");
                  writeCSVRecords(records);
               }else{
                  out.write(ModelUtils.addXMLHead(new StringBuffer()).toString());
                  // the records of one parent are written into the element of that parent
                  for(int i=0; i<records.length && !bBreak; i++){
                     // Adjacent records with the same parent share one container element, and a
                     // change of parent closes the previous container. For example, parents A, A,
                     // B give container A holding two records, then container B. Records of one
                     // parent that are not adjacent get separate containers.
                     if(i == 0 || records[i].getParentID() != records[i-1].getParentID()){
                        if(i != 0)
                           out.write("</R>");
                        // A parent that is the root uses rootRecord itself instead of loading it
                        // again.
                        writeContainer(records[i].getParentID() == rootRecord.getID() ? rootRecord
                              : loader.loadFolderByID(records[i].getParentID()));
                     }
                     writeXMLRecords(new ARecord[]{records[i]});
                  }
                  // Closes the last container; with an empty array no container was opened, so
                  // nothing is closed.
                  if(records.length > 0)
                     out.write("</R>");
                  out.write(ModelUtils.addXMLTail(new StringBuffer()).toString());
               }
            }
         }finally{
            // The writer is closed even when a write or a database call throws.
            out.close();
         }
      }catch(IOException ex){
         // An IOException's message becomes the error that doit shows. An exception with no
         // message is rethrown as a DBException instead.
         errormsg = ex.getMessage();
         if(errormsg == null)
            throw new DBException(ex);
      }
      // A cancelled run with no other error reports the cancel message.
      if(bBreak && errormsg == null)
         errormsg = BWMBundle.getMessage(getClass(), "ProcessIsCanceled");
   }

   /** open the element of the category which holds the exported records */
   protected void writeContainer(AFolderRecord folder) throws DBException, IOException{
      StringBuffer sbPath = new StringBuffer();
      try{
         sbPath.append(attrNamePATH).append("=\"")
            .append(com.welvitra.utils.Utils.toAttributeValue(getNamePath(folder)))
            .append("\"");
      }catch(java.io.CharConversionException ex){
         throw new DBException(ex);
      }
      out.write(folder.prepareXMLElementStr(new StringBuffer(), sbPath, false).toString());
   }

   /** path of the folder's names from the root (the root itself gives an empty path) */
   protected String getNamePath(AFolderRecord folder) throws DBException{
      StringBuffer sb = new StringBuffer();
      long id = folder.getID();
      // folder 1 is the "*ROOT" of all the trees
      while(id != rootRecord.getID() && id > 1){
         AFolderRecord f = rl.loadFolderByID(id);
         if(f == null)
            break;
         if(sb.length() > 0)
            sb.insert(0, '\\');
         sb.insert(0, f.getName());
         id = f.getParentID();
      }
      return sb.toString();
   }

   /**
    * rl gathers the loaded records in a list that is cleared right after it is copied. Nested
    * recursive calls therefore each start from an empty list. A null array becomes an empty one.
    */
   protected ARecord[] loadChildren(long folderID) throws DBException{
      rl.loadByParentID(folderID, ARecordLoader.LOAD_ALL);
      ARecord[] recs = rl.toRecordArray();
      rl.clearList();
      return recs == null ? new ARecord[0] : recs;
   }

   protected void writeXMLRecords(ARecord[] recs) throws DBException, IOException{
      // Depth-first. A deleted leaf is skipped and not counted. A folder counts itself, advances
      // the progress by 1, shows its name as the topic, opens its element, writes its children and
      // then closes the element.
      for(int i=0; i<recs.length; i++){
         // On cancel the method returns at once; the callers still write their closing tags.
         if(isCanceled())
            return;
         ARecord rec = recs[i];
         if(rec.isLeaf()){
            if(rec.isDeleted())
               continue;
            nLeaves++;
            out.write(rec.prepareXMLElementStr(new StringBuffer()).toString());
         }else{
            nFolders++;
            addValue(1);
            setTopic(rec.getName());
            out.write(rec.prepareXMLElementStr(new StringBuffer(), null, false).toString());
            writeXMLRecords(loadChildren(rec.getID()));
            out.write("</R>");
         }
      }
   }

   protected void writeCSVRecords(ARecord[] recs) throws DBException, IOException{
      // The same walk as writeXMLRecords, except that folders write nothing and only items become
      // lines.
      for(int i=0; i<recs.length; i++){
         if(isCanceled())
            return;
         ARecord rec = recs[i];
         if(rec.isLeaf()){
            if(rec.isDeleted())
               continue;
            nLeaves++;
            writeCSVLine((ALeafRecord)rec);
         }else{
            nFolders++;
            addValue(1);
            setTopic(rec.getName());
            writeCSVRecords(loadChildren(rec.getID()));
         }
      }
   }

   /** one item in the columns of csvHeader */
   protected void writeCSVLine(ALeafRecord leaf) throws IOException{
      // Indexes 0 to 11 are filled below in the column order of csvHeader, which must have
      // csvHeaderSize columns.
      String[] values = new String[csvHeaderSize];
      values[0] = leaf.getName();
      values[1] = leaf.getComment();
      values[2] = String.valueOf(leaf.getDefServingSize());
      values[3] = UnitOfMeasure.getDisplayNameByIndex(leaf.getUOM());
      values[4] = String.valueOf(leaf.getWeight());
      // The second unit is left empty when the weight is 0; reading it requires the leaf to be a
      // BLeafRecord.
      values[5] = leaf.getWeight() == 0 ? "" : UnitOfMeasure.getDisplayNameByIndex(((BLeafRecord)leaf).getUOM2());
      values[6] = String.valueOf(leaf.getCalories());
      values[7] = String.valueOf(leaf.getCarbohydrate());
      values[8] = String.valueOf(leaf.getFiber());
      values[9] = String.valueOf(leaf.getProtein());
      values[10] = String.valueOf(leaf.getFat());
      values[11] = String.valueOf(leaf.getSFat());
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<values.length; i++){
         if(i != 0)
            sb.append(',');
         sb.append(toCSVValue(values[i]));
      }
      sb.append("\n");
      out.write(sb.toString());
   }

   /** quotes the value when it holds a comma, a quote or a line break */
   public static String toCSVValue(String value){
      if(value == null)
         return "";
      if(value.indexOf(',') == -1 && value.indexOf('"') == -1 && value.indexOf('\n') == -1 && value.indexOf('\r') == -1)
         return value;
      StringBuffer sb = new StringBuffer("\"");
      for(int i=0; i<value.length(); i++){
         char c = value.charAt(i);
         if(c == '"')
            sb.append('"');
         sb.append(c);
      }
      return sb.append('"').toString();
   }
}
