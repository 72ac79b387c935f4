/*
 * Wraps a NetBeans BeanTreeView around an ExplorerManager, keeps a multi-selection from mixing
 * leaf and non-leaf nodes, and saves and restores the selected node as a path of record IDs.
 * initView must run first: it stores the manager that the selection, ID and refresh methods use,
 * restores the last selection and registers the selection listener. The selected path is written
 * as comma-separated IDs under "local.view.lastnode." plus the view name when the view is removed.
 * It is read back in initView and viewOpened. refresh swaps in a new root built from a filter and
 * then reselects by those IDs.
 */
package com.welvitra.views;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.tables.TableTransferHandler;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.utils.Utils;

import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.BeanTreeView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public abstract class BWMBeanTreeView extends BeanTreeView implements ExplorerWindowView {

  /**
   * Set only by initView. childNodeSelected checks it for null, but the other methods that use it
   * assume it is already set.
   */
  protected ExplorerManager manager;
  protected Node currentViewNode = null;

  public BWMBeanTreeView(){
    super();
    this.tree.setShowsRootHandles(false);
    ComponentUI ui = this.tree.getUI();
    // The child indent is changed only for a BasicTreeUI: 0 on macOS and 11 on other systems.
    if(ui instanceof BasicTreeUI ){
        if(Utils.isMacOSX()){
            ((BasicTreeUI)ui).setRightChildIndent(0);
        }else {
            ((BasicTreeUI)ui).setRightChildIndent(11);
        }
    }
    
  }

  boolean isTest=false;
  
 public JTree getJTree(){
  return this.tree;
  }

 /**
  * Makes the node both the explored context and the single selection, then starts editing at the
  * resulting selection path. If the change is vetoed, the exception is swallowed and no editing
  * starts.
  */
 public void selectAndStartEditingAtNode(Node node) {
  try {
		this.manager.setExploredContextAndSelection(node, new Node[] { node });
        this.getJTree().requestFocus();
        this.getJTree().startEditingAtPath(this.getJTree().getSelectionPath());
    } catch (PropertyVetoException ex) {
    }

 }

 public void repaintNode(Node node){
   Rectangle rect = getNodeBounds(node);
   if(rect!=null) getJTree().repaint(rect);
 }

/**
 * Scans every visible row, so a node inside a collapsed parent yields null. If several rows map to
 * the node, the bounds of the last one are returned.
 */
public Rectangle getNodeBounds(Node node){
  
    int rowCount = getJTree().getRowCount();
    Rectangle nodeRect=null;
    for (int i = 0; i < rowCount; i++) {
        TreePath path = tree.getPathForRow(i);
        if (path != null) {
          Object last = path.getLastPathComponent();
           Node temp = Visualizer.findNode(last);
           if(temp.equals(node))
              nodeRect = tree.getRowBounds(i);
        }
    }
   return nodeRect;
}

 @Override
public int getAllowedDropActions() {
    return super.getAllowedDropActions();
}

 @Override
public void addNotify(){
  super.addNotify();
}

 @Override
public void removeNotify(){
  super.removeNotify();
   // Saving here stores the selection path each time the view leaves the component hierarchy.
   writeSelectedNodePath();
}

/**
 * Keeps the selection all leaves or all non-leaves. For example, with two folders selected, moving
 * the lead to a leaf makes comparePath false, so the leaf kind is taken from the new lead; both
 * folders differ from it, so only leaves stay selected.
 */
public void treeSelectionEvent(TreeSelectionEvent e){
      if(isTest==true) return;
        TreePath newPath = e.getNewLeadSelectionPath();
        TreePath oldPath = e.getOldLeadSelectionPath();
         boolean isLeaf=true;
        TreePath[] selPath = tree.getSelectionPaths();
        if(selPath==null) return;
        
        //Saving old selected nodes
         Node[]oldNodes = getSelectedTreeNodes(selPath);

         //Detect if old and new nodes are in the same path group
        if(comparePath(oldPath, newPath)){
         isLeaf =  oldNodes[0].isLeaf();
        }else{
            Object focusedComponent = newPath.getLastPathComponent();
            Node node = Visualizer.findNode(focusedComponent);
            isLeaf = node.isLeaf();
        }
       //Checking if the some old nodes has different leaf attribute - update
       // it to prevent mixing leaf's and not leafs nodes inside selection
       boolean needUpdate = false;
      for(int i=0; i<oldNodes.length; i++) {
        if(oldNodes[i].isLeaf()!=isLeaf) {needUpdate=true;break;}
      }
       if(!needUpdate) return;
       Node[] newNodes = filterNodesByType(oldNodes, isLeaf);
        try{
          // The filtered selection goes to the active explorer from BWMUtils, not necessarily to
          // this view's manager.
          ExplorerManager em = BWMUtils.getActiveExplorer();
          Node[]explorerNodes =  em.getSelectedNodes();
          if(explorerNodes.length==newNodes.length){
             em.setSelectedNodes(newNodes);
            }else{
             em.setSelectedNodes(newNodes);
          }
        }catch (java.beans.PropertyVetoException ex){
          ex.printStackTrace();
        }

  }

 /**
  * The manager must be stored before readSelectedNodePath, which restores the selection through
  * it. The listener is added last, so the restore does not trigger the leaf filtering.
  */
 public void initView(ExplorerManager manager) {
    this.manager=manager;
    setRootVisible(false);
    this.setDropTarget(true);
    this.setDragSource(true);
    this.setEnabled(true);
      this.tree.setExpandsSelectedPaths(true);
      readSelectedNodePath(manager);
    this.setName(getClassName());
    super.setAllowedDropActions(DnDConstants.ACTION_COPY_OR_MOVE);
    this.setTransferHandler(new TableTransferHandler());
       getJTree().addTreeSelectionListener(new TreeSelectionListener(){
          public void valueChanged(TreeSelectionEvent e) {
              treeSelectionEvent(e); 
           }
       });
 }

 /**
  * Returns true for a missing old lead, the identical path, or two leaf leads. Returns false for a
  * missing new lead and for every other pair.
  */
 private boolean comparePath(TreePath oldPath, TreePath newPath){
      boolean result = false;
        if(oldPath==null) return true;
        if(newPath==null) return false;
        if(oldPath==newPath) return true;
        Node oldNode = Visualizer.findNode(oldPath.getLastPathComponent());
        Node newNode = Visualizer.findNode(newPath.getLastPathComponent());
        if(newNode.isLeaf()&&oldNode.isLeaf()) return true;
      return result;
 }

 /**
  * Maps each selected path to its node, keeping the selection order.
  */
 private Node[] getSelectedTreeNodes(TreePath[]paths){
    ArrayList currentSelected = new ArrayList();
     for(int i=0; i<paths.length; i++){
         Object ob = paths[i].getLastPathComponent();
          Node n = Visualizer.findNode(ob);
          currentSelected.add(n);
     }
         currentSelected.iterator();
         Node[] oldNodes = new Node[currentSelected.size()];
         for(int i=0; i<currentSelected.size(); i++) oldNodes[i]=(Node)currentSelected.get(i);
 return oldNodes;
 }

 /**
  * Keeps only the nodes whose leaf flag equals isLeafs, in input order. It returns an empty array
  * when none match.
  */
 protected Node[] filterNodesByType(Node[]newNodes, boolean isLeafs){
    ArrayList acceptedNodes = new ArrayList();
    for(int i=0; i<newNodes.length; i++){
     if(newNodes[i].isLeaf()==isLeafs){
         acceptedNodes.add(newNodes[i]);
     }
    }
    Node[]result = new Node[acceptedNodes.size()];
     for(int i=0; i<result.length; i++){
          result[i]=(Node)acceptedNodes.get(i);
     }
 return result;
}


 /**
  * Only the first node is used. The selection is replaced only when the current first selection is
  * not an APropNode with the same ID, which avoids reselecting the same record.
  */
 public void childNodeSelected(APropNode[] nodes) {
        APropNode node = nodes[0];
       if(manager!=null){
      try {
          Node[] selectedNodes = manager.getSelectedNodes();
         if(selectedNodes==null||selectedNodes.length==0||!(selectedNodes[0] instanceof APropNode)||!((APropNode)selectedNodes[0]).equalsByID(node))
          manager.setSelectedNodes(new Node[] { (Node) node });
      } catch (PropertyVetoException ex) {
        ErrorManager.getDefault().notify(ex);
      }
       }
    }

    /**
     * Returns null when nothing is selected; otherwise returns the ID path of the first selected
     * node.
     */
    public long[] getSelectedNodeIDs(){
         Node[] nodes = manager.getSelectedNodes();
         if(nodes==null||nodes.length==0) return null;
                 Node node = nodes[0];
                  return getNodeIDs(node);
    }

    /**
     * Counts the node's depth including the root, then drops the root. For root→A→B, n is 3, then
     * 2, giving IDs[0]=A's ID and IDs[1]=B's ID; the root itself gives null. For nodes that are
     * not APropNode, the array keeps Java's default zeros.
     */
    public long[] getNodeIDs(Node fnode){
         Node node = fnode;
         long[] IDs;
         int n=0;
         while(node!=null){
           n++;node=node.getParentNode();
         }
            if(n<=1) return null;
            n--;node = fnode;
            IDs = new long[n];

           if(fnode instanceof APropNode)
                for(int i=n-1; i>=0 && node!=null; node = node.getParentNode(),i--){
                       IDs[i] = ((PropNode)node).getRecord().getID();
           }

        return IDs;
    }


    /**
     * Descends from the root one ID per level, expanding each node before searching its children.
     * It stops at the first ID not found, keeping the deepest match; for {5,9}, child 5 and then
     * its child 9 are selected. With null or empty IDs, the root's first child is selected
     * instead.
     */
    public Node selectNodeByIDs(long[] IDs){
         Node selectednode=null;
        Node node = manager.getRootContext();
        if(IDs!=null)
        for(int i=0; i< IDs.length&&node!=null; i++){
            expandNode(node);
            node = findChildNodeByID(node, IDs[i]);
            if(node==null) break;
              else selectednode=node;
        }

        if(selectednode==null&&node!=null){
          Children children = node.getChildren();
          if(children!=null&&children.getNodes().length!=0)
            selectednode = node.getChildren().getNodes()[0];
        }

        if (selectednode!=null){
          try{
                    manager.setSelectedNodes(new Node[]{selectednode});
                    expandNode(selectednode);
          }catch(PropertyVetoException ex){
                ErrorManager.getDefault().notify(ex);
          }
        }

        return  selectednode;
    }

    /**
     * A linear search of the node's children by record ID, returning null when none matches.
     */
    public Node findChildNodeByID(Node node, long ID){
        Node nodes[] = node.getChildren().getNodes();
        for(int i=0; i<nodes.length; i++){
            if(((PropNode)nodes[i]).getRecord().getID()==ID){
                return nodes[i];
            }
        }
        return null;
    }

    public void unselectNode(){
        try{
           manager.setSelectedNodes(new Node[0]);
         }catch(PropertyVetoException ex){
           ErrorManager.getDefault().notify(ex);
         }
    }

    /**
     * Captures the current selection path before the root is replaced, so the same record is
     * reselected afterwards.
     */
    public Node refresh(AFilter filter){
            return refresh(filter, getSelectedNodeIDs());
    }

    public Node refresh(AFilter filter, long[] IDs){
      Node node=null;
        try{
         manager.setRootContext(getRootContext(filter));
         node = selectNodeByIDs(IDs);
        } catch (Exception ex){
           ErrorManager.getDefault().notify(ex);
        }
          return node;
    }

    public void readSelectedNodePath(ExplorerManager manager){
        Node[] nodes = manager.getRootContext().getChildren().getNodes();
         // Nothing is restored when the root has no children or its first child is not an
         // APropNode.
         if(nodes.length==0) return;
        Node node = nodes[0];
        if(node==null||!(node instanceof APropNode)) return;

        long id = ((APropNode)node).getRecord().getID();
        // With no stored value, the default is the first top-level node's ID, so that node is
        // selected.
        String defValue = String.valueOf(id);
       String value = ModelUtils.getCurrnetUser().getModel().readValue(new StringBuffer().append("local.view.lastnode.").append(getName()).toString(), defValue);

       // Each comma-separated part must parse as a long. For example, "3,17" becomes {3,17}.
       String[]path = value.split(",");

        long[]ids = new long [path.length];
        for(int i=0; i<path.length; i++ ){
           ids[i] = Long.parseLong(path[i]);
        }
        selectNodeByIDs(ids);
    }
    
    /**
     * Joins the ID path with commas, for example {3,17} becomes "3,17". Nothing is written when no
     * node, or only the root, is selected.
     */
    public void writeSelectedNodePath(){
      StringBuffer buf = new StringBuffer();
      long[]ids = getSelectedNodeIDs();
      if(ids==null) return;
        for(int i=0; i<ids.length; i++){
         buf.append(ids[i]);
         if(i!=ids.length-1)
             buf.append(",");
        }

      try {
            ModelUtils.getCurrnetUser().getModel().writeValue(new StringBuffer().append("local.view.lastnode.").append(getName()).toString(), buf.toString());
        } catch (DBException ex) {
           ErrorManager.getDefault().notify(ex);
        }

    }

    /**
     * Strips the package, for example "a.b.FooView" becomes "FooView". initView uses it as the
     * view name, which also forms the storage key.
     */
    private String getClassName(){
        String className = getClass().getName();
    return className.substring(className.lastIndexOf(".")+1);
    }

     /**
      * Restores the stored selection each time the window is opened.
      */
     public void viewOpened(ExplorerManager manager){
       readSelectedNodePath(manager);
    }
}
