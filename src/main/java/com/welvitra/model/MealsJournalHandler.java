/*
 * Serves the meals journal entries for one day: a read returns the day folder's leaf records as an
 * XML data packet, and a write parses an XML command document whose R elements each ask to eat
 * (add), remove or update a journal item. Both entry points call clear() first and then fill the
 * inherited fields dayFldID, keyParts and dates, which the later steps read. After each change the
 * day's balance is rebuilt through DayBalance and handed to the current user only when the changed
 * date is the user's active date.
 */
package com.welvitra.model;

import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MealsJournalHandler extends AbstractDatePropertieslHandler {
    //====< operations >===
    private static final String opEat="eat";
    
    private static final String opRemove="remove";

    private static final String opUpdate="update";

    public String getKey() {
        return "user.journal.meals.";
    }

    public String getHandlerPropertyName() {
        return "meals";
    }


    public String handleRead(String key,long userDirID,ARecordLoader loader) throws DBException {
        // Reset first so folder and date state from an earlier request cannot carry over; the base
        // read must leave dayFldID set, as the assertion below checks.
        clear();
        super.handleRead(key, userDirID, loader);
        assert(dayFldID!=0):"MealsJournalHandler Error:Could not load folder record";
        loader.loadByParentID(dayFldID, ARecordLoader.LOAD_LEAVES);
        // Mask 2 keeps leaf records only, so folders under the day are left out of the packet.
        StringBuffer sb=ModelUtils.getXMLRecordList(loader.getRecordList(),2);
        return  sb.toString();
    }

    public String handleWrite(String key,String value,long userDirID,ARecordLoader loader) throws DBException {
        clear();
        keyParts=splitKeyParts(key);
        if( keyParts.length < 2 && keyParts[0] == null ){
            throw new DBException("incompleate key:"+key);
        }
        // keyParts[1] is the date text; it is both parsed into dates and used below as the day
        // folder's name.
        dates=parseDates(keyParts[1]);
        // makeDir is used for the journal folder and then for the day folder inside it, so both
        // exist before any item is stored.
        long journal_id=loader.getDb().makeDir(userDirID, "journal", AFolderRecord.enJournalCategory);
        // Only a single-date key, with no second date, is written; a date range is ignored and the
        // empty reply is still returned.
        if( dates[1]==null ){
            dayFldID=loader.getDb().makeDir(journal_id, keyParts[1], AFolderRecord.enJournalCategory);
            assert(dayFldID!=0);
            fld=loader.loadFolderByID(dayFldID);
            if( fld==null ){
                throw new DBException("cannot create day folder");
            }
            assert(dayFldID!=0):"MealsJournalHandler Error:Could not load folder record";
            StringReader strRdr=new StringReader(value);
            InputSource is=new InputSource(strRdr);
            Document cmdDoc=null;
            try {
                // The command value is an XML document; parse failures are rethrown as DBException
                // so the caller sees one error type.
                cmdDoc = Utils.parseXMLDocument(is,false,false,null,null);
            } catch (SAXException ex) {
                throw new DBException( "MealsJournalHandler Error:", ex );
            } catch (IOException ex) {
                throw new DBException( "MealsJournalHandler Error:", ex );
            }
            Date date=dates[0];
            Element root=cmdDoc.getDocumentElement();
            assert (root!=null):"MealsJournalHandler Error: no root element in meals  write request";
            // Every R element at any depth under the root is one request, handled in document
            // order; an empty or unrecognized op attribute is skipped without error.
            NodeList nl=root.getElementsByTagName("R");
            for(int i=0;i < nl.getLength();i++ ){
               Element requiest=(Element)nl.item(i);
               String operation=requiest.getAttribute("op");
               if( operation==null || operation.length()==0 ){
                   /* nothing to do */
               }
               else if( opEat.equals(operation) ){
                   doEat(requiest, date, loader);
               }
               else if( opRemove.equals(operation) ){
                   doRemove(requiest, date, loader);
               }
               else if( opUpdate.equals(operation) ){
                   doUpdate(requiest, date, loader);
               }
            }
        }
        // The write replies with an empty string whatever the requests did.
        return "";
    }

    /**
     * Adds one item to the day: with a K1 attribute the leaf with that id is loaded; otherwise, if
     * an NM attribute is present, a new leaf is built from the request's attributes. The item goes
     * under the folder from user.makeDayFolder(date) through the current user's database rather
     * than the loader's, and the day balance is then rebuilt.
     */
    private void doEat(Element requiest,Date date,ARecordLoader loader) throws DBException {
        String idstr=requiest.getAttribute("K1");
        BLeafRecord leaf=null;
        if( idstr!=null && idstr.length() > 0 ){
            leaf=(BLeafRecord)loader.loadLeafByID(Long.parseLong(idstr));
        }
        else if(  requiest.hasAttribute("NM")){
            //===
            //   make leaf from XML item
            //===
            BLeafRecord.LeafRecFactory factory=new BLeafRecord.LeafRecFactory();
            // Each attribute becomes a column with its text as the value, e.g. <R op="eat"
            // NM="x"/> gives columns {op, NM} and data {"eat", "x"} in the attribute map's order;
            // types stay null.
            NamedNodeMap attrMap= requiest.getAttributes();
            int size=attrMap.getLength();
            String[] columns=new String[size];
            String[] data=new String[size];
            for(int i=0;i < columns.length;i++ ){
                columns[i]=((Attr)attrMap.item(i)).getName();
                data[i]=((Attr)attrMap.item(i)).getNodeValue();
            }
            String[] types=null;
            factory.initFactory(columns, types);
            leaf=(BLeafRecord)factory.newrecord(data);
        }
        if( leaf!=null ){
            Model model=Model.Factory.getInstance();
            AUser user=model.getCurrentUser();
            long day_id=user.makeDayFolder(date);
            // prepareJournalItem yields the record stored under day_id; that record, not the
            // source leaf, is inserted.
            BLeafRecord etleaf=(BLeafRecord)BLeafRecord.prepareJournalItem(leaf, user.getDB(), day_id);
            user.getDB().insertRecord(etleaf, true);
            //=====
            //   fire event from metods ( updateDateBalance )
            //=====
            ADateBalance balance=DayBalance.createInstance(user, date);
            // Only the active date's balance is replaced, so editing another day leaves the user's
            // current balance alone.
            if( Utils.istheSameDate(balance.getDate(), user.getActiveDate() )){
                user.setActiveDateBalance(balance);
            }
        }
        else {
            // Neither K1 nor NM: with assertions disabled the request is dropped silently.
            assert(false):"No leaf found";
        }
    }

    /**
     * Deletes the FL row whose K1 equals the request's K1; a missing, empty, zero or negative id
     * does nothing, and a non-numeric one throws NumberFormatException out of handleWrite.
     */
    private void doRemove(Element requiest,Date date,ARecordLoader loader) throws DBException {
        BWMdb db=loader.getDb();
        String idstr=requiest.getAttribute("K1");
        if( idstr!=null && idstr.length() != 0 && Long.parseLong(idstr)>0 ){
            String sql="DELETE FROM FL WHERE K1="+Long.parseLong(idstr);
             db.execSql(sql);
            //=====
            //   fire event from metods ( updateDateBalance )
            //=====
            Model model=Model.Factory.getInstance();
            AUser user=model.getCurrentUser();
             ADateBalance balance=DayBalance.createInstance(user, date);
             if( Utils.istheSameDate(balance.getDate(), user.getActiveDate() )){
                 user.setActiveDateBalance(balance);
             }
        }
    }

    /**
     * Changes fields of an existing record: every attribute except ID and op, compared
     * case-insensitively, is passed to db.updateFields as a field name with its text value, for
     * the record whose id comes from K1.
     */
    private void doUpdate(Element requiest,Date date,ARecordLoader loader) throws DBException {
        Development.println( "doUpdate()..." );
        BWMdb db=loader.getDb();
        String idstr=requiest.getAttribute("K1");
        if( idstr==null || idstr.length() == 0 ){
            return;
        }
        else if( Long.parseLong(idstr)>0 ){
            // Only the id is taken from the request; the other constructor arguments are zero and
            // empty strings.
            BLeafRecord rec=new BLeafRecord(Long.parseLong(idstr), 0, 0, "","");
            NamedNodeMap attrmap=requiest.getAttributes();
            ArrayList fldList=new ArrayList();
            ArrayList valList=new ArrayList();
            int lenght=attrmap.getLength();
            // For example <R op="update" K1="42" NM="x"/> yields fields {K1, NM} and values {"42",
            // "x"} in attribute map order, since only ID and op are skipped.
            for(int i=0;i < lenght;i++ ){
                Node attr=attrmap.item(i);
                String fld=attr.getNodeName();
                if( fld.equalsIgnoreCase("ID") || fld.equalsIgnoreCase("op") ){
                    continue;
                }
                String value=attr.getNodeValue();
                fldList.add(fld);
                valList.add(value);
            }
            // With nothing to change, neither the update nor the balance refresh runs.
            if( fldList.size() == 0 ){
                return;
            }
            String[] flds=(String[])fldList.toArray(new String[fldList.size()]);
            String[] values=(String[])valList.toArray(new String[valList.size()]);
            db.updateFields(rec, flds, values);
            //=====
            //   fire event from metods ( updateDateBalance )
            //=====
            Model model=Model.Factory.getInstance();
            AUser user=model.getCurrentUser();
            ADateBalance balance=DayBalance.createInstance(user, date);
            if( Utils.istheSameDate(balance.getDate(), user.getActiveDate() )){
                user.setActiveDateBalance(balance);
            }
        }
    }
}
