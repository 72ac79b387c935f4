/*
 * Imports food items from a UTF-8 CSV file into the folder parentID. importFile requires the first
 * line to equal csvHeader. It then reads records with readValues, which can join a quoted value
 * across lines, skips blank lines and stops on any row with the wrong column count. Each row goes
 * to importItem, which builds a leaf through leafFactory and inserts it only when no equal leaf is
 * already in the folder. getSize supplies the progress total, and addValue(1) advances it by one
 * per record.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Imports the food items of a CSV file (the columns of AbExchange.csvHeader) into the destination folder.
 */
public class CSVImport extends AbImport {

   /** Constructor. Used into user interface. */
   public CSVImport(long parentID,int category,boolean absolutePath,File file,Component comp,String mainTitle,String topic){
      super(parentID,category,absolutePath,file,comp,mainTitle,topic);
   }

   /** Constructor. Used for testing purpose */
   public CSVImport(long parentID,int category,boolean absolutePath,File file){
      super(parentID,category,absolutePath,file);
   }

   /** number of the lines of the file */
   protected long getSize(){
      // Counts physical lines, header included; a value broken across lines adds to this count
      // more than once.
      long n = 0;
      try{
         BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
         try{
            while(in.readLine() != null)
               n++;
         }finally{
            in.close();
         }
      }catch(IOException ex){
         // A read error gives a size of 0 instead of an exception.
         return 0;
      }
      return n;
   }

   protected void importFile() throws BWMException{
      try{
         BWMdb db = getRecordLoader().getDb();
         // Built per import; importItem turns each row's field array into a leaf record through
         // it.
         leafFactory = new Factory("FL", ALeafRecord.fldList, new BLeafRecord.LeafRecFactory());
         BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
         try{
            String header = in.readLine();
            // The header has to match exactly, and an empty file, with no header at all, fails the
            // same way.
            if(header == null || !header.equals(csvHeader)){
               throw new BWMException(MessageFormat.format(BWMBundle.getMessage(getClass(), "UnknownDataType"),
                  file.getAbsolutePath()));
            }
            String[] values;
            while((values = readValues(in)) != null){
               if(isCanceled())
                  throw new BWMException(BWMBundle.getMessage(getClass(), "ProcessIsCanceled"));
               // Progress moves forward for every record read, before the blank and column-count
               // checks.
               addValue(1);
               // An empty line comes back from readValues as one empty value, so it is skipped
               // rather than rejected.
               if(values.length == 1 && values[0].length() == 0)
                  continue;
               // A single malformed row stops the whole import with UnknownDataType.
               if(values.length != csvHeaderSize){
                  throw new BWMException(MessageFormat.format(BWMBundle.getMessage(getClass(), "UnknownDataType"),
                     file.getAbsolutePath()));
               }
               importItem(db, values);
            }
         }finally{
            in.close();
         }
      }catch(IOException ex){
         throw new BWMException(ex);
      }catch(NumberFormatException ex){
         throw new BWMException(ex);
      }catch(DBException ex){
         throw new BWMException(ex);
      }
   }

   /** inserts the item of one line unless the same item is already in the folder */
   protected void importItem(BWMdb db, String[] values) throws DBException{
      // nLeaves counts every row handed in and nInsertedLeaves only the inserted ones, so their
      // difference is the rows skipped as duplicates.
      nLeaves++;
      // Positions follow ALeafRecord.fldList; any field not set here stays null. Column order: 0
      // name, 1 comment, 2 serving size, 3 unit, 4 weight, 5 second unit, 6 to 11 the nutrients.
      String[] data = new String[ALeafRecord.fldList.length];
      data[ARecord.ifldID] = "0";
      data[ARecord.ifldParentID] = String.valueOf(parentID);
      data[ARecord.ifldName] = values[0];
      data[ARecord.ifldComment] = values[1];
      data[ALeafRecord.ifldDefServingSize] = toNumber(values[2]);
      // The unit name is turned into an ID and masked, so only the bits of JORNAL_ITEM_UOM_MASK
      // are stored.
      data[ALeafRecord.ifldUOM] = String.valueOf(UnitOfMeasure.getUomID(values[3]) & AJournalItem.JORNAL_ITEM_UOM_MASK);
      data[ALeafRecord.ifldWeight] = toNumber(values[4]);
      data[ALeafRecord.ifldCalories] = toNumber(values[6]);
      data[ALeafRecord.ifldCarbohydrate] = toNumber(values[7]);
      data[ALeafRecord.ifldFiber] = toNumber(values[8]);
      data[ALeafRecord.ifldProtein] = toNumber(values[9]);
      data[ALeafRecord.ifldFat] = toNumber(values[10]);
      data[ALeafRecord.ifldSFat] = toNumber(values[11]);
      ALeafRecord leaf = (ALeafRecord)leafFactory.newRecord(data, parentID);
      // The second unit is optional and is set on the built record only when its column is not
      // empty.
      if(values[5].length() > 0)
         ((BLeafRecord)leaf).setUOM2(UnitOfMeasure.getUomID(values[5]) & AJournalItem.JORNAL_ITEM_UOM_MASK);
      setTopic(leaf.getName());
      if(findEqualLeaf(leaf) == null){
         // isNewNameAllowed decides the uniqueName flag given to insertRecord.
         db.insertRecord(leaf, isNewNameAllowed(parentID, leaf.getName()));
         addLeaf(leaf);
         nInsertedLeaves++;
      }
   }

   /**
    * Only trims and does no parsing: " 12.5 " gives "12.5", while a blank value gives null so that
    * the field stays empty.
    */
   static String toNumber(String value){
      value = value.trim();
      return value.length() == 0 ? null : value;
   }

   /** values of the next line, a quoted value may hold commas, quotes (doubled) and line breaks;
    *  null at the end of the file */
   static String[] readValues(BufferedReader in) throws IOException{
      // Example: the line a,"b,""c""",d gives a, then b,"c" (the doubled quotes become one), then
      // d.
      String line = in.readLine();
      if(line == null)
         return null;
      ArrayList values = new ArrayList();
      StringBuffer sb = new StringBuffer();
      boolean quoted = false;
      for(int i=0; ; i++){
         // At the end of a line an unquoted record is finished. Inside quotes the next line is
         // read and joined with '\n', and i = -1 makes the loop increment start it at 0.
         if(i == line.length()){
            if(!quoted)
               break;
            // a line break inside a quoted value
            line = in.readLine();
            // If the file ends inside an open quote, the record keeps what was read so far.
            if(line == null)
               break;
            sb.append('\n');
            i = -1;
            continue;
         }
         char c = line.charAt(i);
         if(quoted){
            if(c == '"'){
               if(i+1 < line.length() && line.charAt(i+1) == '"'){
                  sb.append('"');
                  i++;
               }else{
                  quoted = false;
               }
            }else{
               sb.append(c);
            }
         }else if(c == '"'){
            quoted = true;
         }else if(c == ','){
            values.add(sb.toString());
            sb.setLength(0);
         }else{
            sb.append(c);
         }
      }
      // The last value is added after the loop, so n commas always give n+1 values and an empty
      // line gives one empty value.
      values.add(sb.toString());
      return (String[])values.toArray(new String[values.size()]);
   }
}
