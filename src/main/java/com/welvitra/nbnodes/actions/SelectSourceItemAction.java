/*
 * Finds the stored record behind a chosen food or exercise leaf node and selects it in the
 * matching tree view. The node comes from setSelectedNode rather than from the activated nodes,
 * and enable checks only that field. performAction walks the finder's matches, switches views if
 * needed, and for each match builds a folder-ID path for the view to select, stopping at the first
 * leaf whose ID matches. Otherwise a warning is shown, and database errors go to the ErrorManager.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecordFinder;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.views.BWMBeanTreeView;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;

public class SelectSourceItemAction extends NodeAction {
    protected Node selectedNode = null;
    
    public void setSelectedNode( Node selectedNode ) {
        this.selectedNode = selectedNode;
    }
    
    protected void performAction(Node[] activatedNodes) {
        if ( !enable( activatedNodes ) ){
            assert false : "enable()";
            return;
        }
        
        try {
            AUser user = ModelUtils.getCurrentUser();
            ARecordFinder finder =  user.getDB().getRecordFinder();

            ALeafRecord record = (ALeafRecord)((ALeafNode)selectedNode).getRecord();
            ALeafRecord oRecord = null;
            // findFirst and the later findNext calls walk the matches in turn; a null from
            // findFirst goes straight to the warning.
            if( null != (oRecord = finder.findFirst(record)) ) {
                StringBuffer idPath = new StringBuffer();
                
                // A null view means the food or exercise view could not be made current, and the
                // warning is shown.
                BWMBeanTreeView view = selectRecordView(record);
                if( null != view ) {
                    do {
                        // Cleared on each pass so that the previous match's path is not carried
                        // into this one.
                        idPath.setLength(0);
                        int n = user.getDB().getFoldersPath( oRecord.getParentID(), idPath, null);                   
                       
                        // getFoldersPath returns the folder count n and writes comma-separated
                        // IDs; the array holds those n IDs followed by the record's ID, so "3,17"
                        // with n=2 and record 42 gives {3,17,42}.
                        long[] arr = new long[n+1];
                        String[] IDs = idPath.toString().split(",");
                        
                        for( int i = 0 ; i < n; i++) {
                            arr[i] = Long.parseLong( IDs[i]);
                        }

                        arr[n] = oRecord.getID();                                            
                        
                        Node node = view.selectNodeByIDs(arr);
                        // Stops only when the view selected a leaf for this exact record;
                        // otherwise the next match is tried.
                        if( null != node && node instanceof ALeafNode && ( ((ALeafNode)node).getRecord().getID() == oRecord.getID()) ) {
                            return;
                        }
                    } 
                    while ( null != (oRecord = finder.findNext() ));  
               }
           }
           
           showMessage();
        }        
        catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }                
    }
    
    protected boolean enable(Node[] activatedNodes) {
        return null != selectedNode && selectedNode instanceof ALeafNode;
    }
    
    public String getName() {
        return NbBundle.getMessage(FindStartAction.class, "CTL_SelectSourceItemAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    private void showMessage() {
        String message = BWMBundle.getMessage( SelectSourceItemAction.class, "SelectSourceItemAction.NotFound");
        
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(message, NotifyDescriptor.DEFAULT_OPTION, 
                NotifyDescriptor.WARNING_MESSAGE));
    }
    
    /**
     * Reads the tree view from the root node's lookup; returns null when there is no root node or
     * the lookup holds no view.
     */
    private BWMBeanTreeView getCurrentView() {
        Node node = BWMUtils.getRootNode();
        
        if( null == node ) {
            return null;
        }
        
        Object view = node.getLookup().lookup( BWMBeanTreeView.class );
        
        if( null == view ) {
            return null;
        }

        return (BWMBeanTreeView)view;
    }
    
    /**
     * Picks the view class by record kind, switches views through SwitchViewAction when the
     * current one differs, then reads the current view again so the result reflects the switch.
     */
    private BWMBeanTreeView selectRecordView( ALeafRecord record) {
        String viewName = null;

        if( record.isFood() ) {
            viewName = "com.welvitra.views.food.FoodTreeView";
        }
        else if( record.isExercise() ) {
            viewName = "com.welvitra.views.exercises.ExerciseTreeView";
        }
        else {
            assert false : "record is not food/exercise" ;
            return null;
        }
       
        BWMBeanTreeView view = getCurrentView();
        if( null == view || !view.getClass().getName().equals(viewName)) {
            CallableSystemAction action = (CallableSystemAction) SystemAction.get( SwitchViewAction.class );
            if( null!=action) {
                action.putValue("AViewNavigator.buttonName", viewName);
                action.performAction();
            }
        }
              
        return getCurrentView();        
    }
}
