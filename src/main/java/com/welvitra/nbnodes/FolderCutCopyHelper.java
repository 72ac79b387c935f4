package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.AbRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.DBException;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;

public class FolderCutCopyHelper {
	/**
	 * move a node into a folder
	 * @param targetNode a folder
	 * @param dropNode the node to move
	 * @return the node shown under the target folder, or null
	 * @throws DBException
	 */
	public static APropNode doCut(AFolderNode targetNode, APropNode dropNode) throws DBException {
		AbRecord dropRecord = dropNode.getRecord();
		if(dropRecord==null) {
			return null;
		}
		//refresh parent of previous location (to let it know, that child moved out)
		dropRecord.setDeleted(true);
		AChildren oldParentChildren = (AChildren) dropNode.getParentNode().getChildren();
		oldParentChildren.refreshChildrenKeys(new ARecord[]{dropRecord});
		
		//move
		dropRecord.setDeleted(false);
		String newName = dropNode.getDB().findNewName(targetNode.getRecord().getID(), dropRecord.isLeaf(), dropRecord.getName(), dropRecord.getID());
		dropNode.setName(newName);
		dropRecord.setParentID(targetNode.getRecord().getID());
		String updSQL = dropRecord.buildUpdateSQL(new String[]{"K2", "NM"}, 
				new Object[]{new Long(dropRecord.getParentID()), newName});
		targetNode.getDB().execSql(updSQL);
                
		//refresh /reload of target
		AChildren newParentChildren = (AChildren) targetNode.getChildren();
		newParentChildren.refreshChildrenKeys(new ARecord[] {dropRecord});
		newParentChildren = (AChildren) targetNode.getChildren();
		Node[] newNodes = newParentChildren.getNodes(false);
		for(int i=0; i< newNodes.length; i++) {
			APropNode node = (APropNode)newNodes[i];
			if(node.getRecord().getID()==dropRecord.getID()) {
				return node;
			}
		}
		return null;
	}//end of doCut()
	
	
	/**
	 * copy 1 node and its subtree into
	 * @param targetNode parent folder
	 * @param dropNode child node to copy
	 * @return the copied node shown under the target folder, or null
	 * @throws DBException
	 */
	public static APropNode doCopy(Component comp, AFolderNode targetNode, APropNode dropNode) throws DBException {
		ARecord newRec = pasteNodeDB(comp, targetNode, dropNode);
		if(newRec==null) return null;
		return pasteNodeView(targetNode, newRec, dropNode);
	}
	
	public static APropNode pasteNodeView(AFolderNode targetNode, ARecord newNodeRec, APropNode dropNode) 
		throws DBException {
		if(newNodeRec==null) return null;
		AChildren newParentChildren = (AChildren) targetNode.getChildren();
		newParentChildren.refreshChildrenKeys(new ARecord[] {newNodeRec});
		newParentChildren = (AChildren) targetNode.getChildren();
		Node[] newNodes = newParentChildren.getNodes(false);
		for(int i=0; i< newNodes.length; i++) {
			APropNode node = (APropNode)newNodes[i];
			if(node.getRecord().getID()==newNodeRec.getID()) {
				return node;
			}
		}
		return null;
	}

	/**
	 * put node and its subtree into DB
	 * @param targetNode parent
	 * @param dropNode child to copy
	 * @return newly inserted record
	 * @throws DBException
	 */
	public static synchronized ARecord pasteNodeDB(Component comp, AFolderNode targetNode, APropNode dropNode) throws DBException {
		ARecord result = null;
		String title = new StringBuffer().append("Copy \"").append(dropNode.getDisplayName())
			.append("\" into \"").append(targetNode.getDisplayName()).append("\"").toString();
		NodeCopying copying = new NodeCopying(comp, targetNode, dropNode, title, dropNode.getDisplayName());
		if(!EventQueue.isDispatchThread()) {
			copying.doit();
			result = copying.getNewHeadRecord();
		} else {
			RequestProcessor.getDefault().post(copying);
			// wait on the dropped node until the background copy publishes its result or an error
			synchronized (dropNode) { 
				try {
					if(null == (result=copying.getNewHeadRecord())) {
						do {
							if(copying.getErrorException()==null) dropNode.wait();
							result =  copying.getNewHeadRecord();
							Exception ex=null;
							if(null!=(ex=copying.getErrorException())) {
								throw new DBException(ex);
							}
						} while(result==null);
					}
				} catch (InterruptedException ex) {
				}
			}
		}
		return result;
	}//end of pasteNodeDB()



	public static void showCopyMovePopup(final Component comp,int x,int y, final AFolderNode targetNode,final PropNode dropNode) {
		JPopupMenu pop= new JPopupMenu();
		String where= new StringBuffer().append("\"").append(dropNode.getName()).append("\"")
		.append(" into \"").append(targetNode.getName()).append("\"")
		.toString();
		JMenuItem copyItem= new JMenuItem(new StringBuffer().append("Copy ").append(where).toString());
		JMenuItem moveItem= new JMenuItem(new StringBuffer().append("Move ").append(where).toString());
		JMenuItem cancelItem= new JMenuItem("Cancel");
		copyItem.addActionListener(new ActionListener() {
                    
			public void actionPerformed(ActionEvent e) {
				try {
                                    final APropNode resultNode = doCopy(BWMUtils.getParentForDialog(), targetNode, dropNode);
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							if(resultNode!=null) {
								try {
									BWMUtils.getActiveExplorer().setSelectedNodes(new Node[] { (Node)resultNode } );
								} catch (PropertyVetoException ex) {
									ErrorManager.getDefault().notify(ex);
								}
							}
						}
					});

				} catch (DBException ex) {
					ErrorManager.getDefault().notify(ex);
				}
			}
		});
		moveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					doCut(targetNode, dropNode);
				} catch (DBException ex) {
					ErrorManager.getDefault().notify(ex);
				}
			}
		});
		pop.add(copyItem);
		pop.add(copyItem);
		pop.add(moveItem);
		pop.add(new JSeparator());
		pop.add(cancelItem);
		pop.show(comp, x, y);
	}


}//end of class
