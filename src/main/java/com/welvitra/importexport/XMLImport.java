/*
 * Imports records from an XML file shaped DATAPACKET/DATA/pk/R by streaming it through a SAX
 * parser, and inserts each record as the file is read. getSize makes a first pass that only counts
 * records for the progress display. importFile makes a second pass in which RecordSink keeps two
 * parallel stacks: parents holds destination folder IDs and folders says whether each open element
 * pushed one. Each record waits in pending until its first child element opens or it closes, so a
 * folder is inserted, and gets its ID, before anything nested in it. A folder that already exists
 * gets -1, and its whole subtree is skipped.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.common.BWMSAXParser;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Imports the XML file written by Export (DATAPACKET/DATA/pk/R).
 * Every record of the pk element is the category its nested records come from: they go
 * to the category of its "path" under the root when the import keeps the original location,
 * otherwise to the destination folder.
 */
public class XMLImport extends AbImport {

   /** Constructor. Used into user interface. */
   public XMLImport(long parentID,int category,boolean absolutePath,File file,Component comp,String mainTitle,String topic){
      super(parentID,category,absolutePath,file,comp,mainTitle,topic);
   }

   /** Constructor. Used for testing purpose */
   public XMLImport(long parentID,int category,boolean absolutePath,File file){
      super(parentID,category,absolutePath,file);
   }

   /** number of the records of the file */
   protected long getSize(){
      // A one-element array lets the anonymous Sink increment a count that the enclosing method
      // still reads.
      final long[] count = new long[1];
      BWMSAXParser parser = new BWMSAXParser();
      try{
         parser.parse(file, parser.new Sink(){
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
               super.startElement(uri, localName, qName, attributes);
               // Only elements below the category level (level 4) that isModelChild rejects count
               // as records; this matches the elements RecordSink turns into records.
               if(level > 4 && !isModelChild())
                  count[0]++;
            }
         });
      }catch(Exception ex){
         // Any parse failure gives 0 rather than a partial count.
         return 0;
      }
      return count[0];
   }

   protected void importFile() throws BWMException{
      try{
         BWMdb db = getRecordLoader().getDb();
         // Both factories must exist before parsing starts, because insertPending builds every
         // record through them.
         leafFactory = new Factory("FL", ALeafRecord.fldList, new BLeafRecord.LeafRecFactory());
         folderFactory = new Factory("FF", AFolderRecord.fldList, new BFolderRecord.FolderRecFactory());
         BWMSAXParser parser = new BWMSAXParser();
         parser.parse(file, new RecordSink(parser, db));
      }catch(SAXException ex){
         // RecordSink wraps its failures in SAXException; a wrapped BWMException is rethrown
         // unchanged, and any other wrapped failure becomes a BWMException with the message, or
         // with toString() when the message is null.
         if(ex.getException() instanceof BWMException)
            throw (BWMException)ex.getException();
         throw new BWMException(ex.getMessage() == null ? ex.toString() : ex.getMessage());
      }catch(IOException ex){
         throw new BWMException(ex);
      }catch(ParserConfigurationException ex){
         throw new BWMException(ex);
      }catch(DBException ex){
         throw new BWMException(ex);
      }
   }

   /** inserts the records while the file is parsed */
   class RecordSink extends BWMSAXParser.Sink{
      BWMdb db;
      /** destination folder of each open folder element, -1 for a folder which is not imported */
      ArrayList parents = new ArrayList();
      /** true for each open R element which is a folder */
      ArrayList folders = new ArrayList();
      /** the record whose element is open and which is not inserted yet */
      String[] pending = null;
      boolean pendingFolder = false;
      /**
       * One buffer is reused for every comment element and is cleared when each one opens.
       */
      StringBuffer comment = new StringBuffer();
      boolean inComment = false;

      RecordSink(BWMSAXParser parser, BWMdb db){
         // Sink is an inner class of BWMSAXParser, so it needs the parser instance as its outer
         // object.
         parser.super();
         this.db = db;
      }

      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
         super.startElement(uri, localName, qName, attributes);
         // The first three levels must be DATAPACKET, DATA and pk. Any other name aborts the parse
         // with the UnknownDataType message naming the file, and importFile reports it as a
         // BWMException.
         if(level == 1 && !qName.equals("DATAPACKET") ||
            level == 2 && !qName.equals("DATA") ||
            level == 3 && !qName.equals("pk")){
            throw new SAXException(MessageFormat.format(BWMBundle.getMessage(XMLImport.class, "UnknownDataType"),
               file.getAbsolutePath()));
         }
         if(level < 4)
            return;
         // Child elements of a record are not records; a comment child starts collecting text only
         // while a record is pending.
         if(isModelChild()){
            if(qName.equals(ARecord._fldComment) && pending != null){
               inComment = true;
               comment.setLength(0);
            }
            return;
         }
         try{
            // A level-4 element is a category. It pushes a destination folder but is never made
            // pending, so it is not inserted itself.
            if(level == 4){
               // the category of the records
               long id = parentID;
               String path = attributes.getValue(attrNamePATH);
               // The original location is kept only with absolutePath and a non-empty path. The
               // path is split at the separator and makeDirs resolves the folder chain under
               // parentID; for a path of two names A and B, records go into B inside A. Otherwise
               // they go straight into parentID.
               if(absolutePath && path != null && path.length() > 0){
                  id = db.makeDirs(parentID, path.split(ARecord.NAME_PATH_SEPARATOR), category);
               }
               parents.add(new Long(id));
               folders.add(Boolean.TRUE);
               return;
            }
            // A nested R has opened, so its pending parent is flushed first; this gives a parent
            // folder its ID before its children need it.
            insertPending();
            // Cancellation is checked once per record, and throwing stops the parse at once.
            if(isCanceled())
               throw new SAXException(BWMBundle.getMessage(XMLImport.class, "ProcessIsCanceled"));
            // An R element is a folder when it carries the category attribute. Its attributes are
            // read by name in fldList order, and missing ones stay null.
            boolean isFolder = attributes.getValue(AFolderRecord._fldCategory) != null;
            String[] fields = isFolder ? AFolderRecord.fldList : ALeafRecord.fldList;
            pending = new String[fields.length];
            for(int i=0; i<fields.length; i++){
               pending[i] = attributes.getValue(fields[i]);
            }
            pendingFolder = isFolder;
            // Every R pushes an entry so that endElement knows whether to pop parents too.
            folders.add(Boolean.valueOf(isFolder));
         }catch(DBException ex){
            throw new SAXException(ex);
         }
      }

      public void characters(char[] ch, int start, int length) throws SAXException {
         if(inComment)
            comment.append(ch, start, length);
      }

      public void endElement(String uri, String localName, String qName) throws SAXException {
         // At the end of a comment element, its text goes into the comment slot of the pending
         // record.
         if(inComment && qName.equals(ARecord._fldComment)){
            inComment = false;
            if(pending != null)
               pending[ARecord.ifldComment] = comment.toString();
         }else if(level >= 4 && qName.equals("R")){
            try{
               insertPending();
            }catch(DBException ex){
               throw new SAXException(ex);
            }
            if(((Boolean)folders.remove(folders.size()-1)).booleanValue())
               parents.remove(parents.size()-1);
         }
         super.endElement(uri, localName, qName);
      }

      /** inserts the record of the open element, a folder before its content */
      void insertPending() throws DBException{
         // pending is null when a child element has already flushed this record.
         if(pending == null)
            return;
         String[] data = pending;
         // pending is cleared before inserting, so the later call from endElement cannot insert
         // the record twice.
         pending = null;
         long parent = ((Long)parents.get(parents.size()-1)).longValue();
         // addValue is called once for every record, whether it is inserted or skipped.
         addValue(1);
         if(pendingFolder){
            nFolders++;
            // -1 stays when the parent was skipped or the folder already exists; the parent != -1
            // checks then skip every descendant.
            long id = -1;
            if(parent != -1){
               AFolderRecord folder = (AFolderRecord)folderFactory.newRecord(data, parent);
               setTopic(folder.getName());
               // a folder which is already there is not imported, nor anything in it
               if(db.folderExists(parent, folder.getName()) == 0){
                  // The import's category replaces whatever the file gave the folder.
                  folder.setCategory(category);
                  db.insertRecord(folder, false);
                  // The new ID is pushed below, and nested records use it as their parent.
                  id = folder.getID();
                  nInsertedFolders++;
               }
            }
            parents.add(new Long(id));
         }else{
            // nFolders and nLeaves count every record read; the nInserted counters count only the
            // records actually written.
            nLeaves++;
            if(parent != -1){
               ALeafRecord leaf = (ALeafRecord)leafFactory.newRecord(data, parent);
               leaf.setLabeled(false);
               // A leaf is skipped when findEqualLeaf finds a matching one.
               if(findEqualLeaf(leaf) == null){
                  db.insertRecord(leaf, isNewNameAllowed(parent, leaf.getName()));
                  addLeaf(leaf);
                  nInsertedLeaves++;
               }
            }
         }
      }
   }
}
