/*
 * Creates a new category folder under a given folder node and then starts an inline rename on it.
 * create builds the record from the parent folder's record and inserts it into the database. It
 * then refreshes the parent's children with the new record as the key and selects the matching
 * child for editing. getName supplies the localized label shown for the action.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.datatransfer.NewType;

public class NewFolderType extends NewType {
    private AFolderNode fldNode;
    
   public NewFolderType(AFolderNode fldNode){
       this.fldNode=fldNode;
   }
   
   public void create() throws IOException{
       BFolderRecord newRec=null;
    try {
               BWMdb db=fldNode.getDB();
               // The new record takes its ID from db.getMaxID and its parent from the folder's
               // record. Its name starts as the fixed text that the child lookup below searches
               // for, and its category is copied from the parent folder.
               newRec= new BFolderRecord(
                  db.getMaxID("FF",1L),
                  fldNode.getRecord().getID(),
                  "New Category", 
                  ((AFolderRecord)fldNode.getRecord()).getCategory()
                ); 
                  newRec.setCategory(((AFolderRecord)fldNode.getRecord()).getCategory());
            db.insertRecord(newRec, true);
            /* add node to tree and start rename action */
            AChildren oldChildren=(AChildren)fldNode.getChildren();
            oldChildren.refreshChildrenKeys(new ARecord[]{newRec});
            // The child is found by name, so the lookup depends on the name given when the record
            // was built. If no node is found, or the node is not an APropNode, no rename starts.
            Node newNode=((Children)oldChildren).findChild(newRec.getName());
            if(newNode!=null && newNode instanceof APropNode){
                ((APropNode)newNode).getExplorerView().selectAndStartEditingAtNode(newNode);
            }
        } catch(DBException ex) {
            // Database failures are reported and swallowed, so create returns normally and the
            // tree is not refreshed.
            ErrorManager.getDefault().notify(ex); 
        } 
   }

    public String getName() {
        return BWMBundle.getMessage(this.getClass(),"add_newCategory");
    }

}
