/*
 * Gives a node table its food-specific column configuration and a template row. The parent
 * TableNodeModel reads three property-name lists from it: columns shown by default, columns that
 * are always present, and columns that are never offered. The template node is built once from an
 * empty food record and then shared.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.controls.tables.BWMListTable;
import com.welvitra.controls.tables.TableNodeModel;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.nbnodes.FoodNode;
import com.welvitra.nbnodes.PropNode;

import javax.swing.JTable;

public class FoodTableModel extends TableNodeModel {
	
	/**
	 * "name" is the only column that cannot be removed.
	 */
	private static final String[] ALWAYS_COLUMNS_PROPNAME = {"name"};
    private static final String[] DEFAULT_COLUMNS_PROPNAME = {"name",
                                                              "defServingSize",
															  "calories",
															  "rating",};
    /**
     * These properties are excluded from the column choices even though food records carry them.
     */
    private static final String[] NEVER_COLUMNS_PROPNAME = {"UOM",
														   "weight",
														   "counted",
														   "burnRate1",
														   "burnRate2",
														   "amount",
														   "UOM2"};
	
    /**
     * The table must be a BWMListTable, or the cast throws ClassCastException.
     */
    public FoodTableModel(AFolderNode node, JTable table)  {
		super(node, (BWMListTable)table);
	}
	

    public String[] getDefaultPropertyNames() { return DEFAULT_COLUMNS_PROPNAME; }
    public String[] getAlwaysInColumnPropertyNames() { return ALWAYS_COLUMNS_PROPNAME; }
    public String[] getNeverShowPropertyNames() { return NEVER_COLUMNS_PROPNAME; }	
	
    protected Object getChildNodeObject(PropNode n, String colName) {
        return super.getChildNodeObject(n, colName);
    }

    /**
     * Static, so every FoodTableModel instance shares one template node.
     */
    private static FoodNode dummy= null;
	protected ALeafNode findTemplateNode() {
		AbRecord rec= BLeafRecord.EMPTY_FOOD_AGG_LEAF;
		// The node is created lazily on the first call, and later calls return that same instance.
		if (dummy == null) dummy= new FoodNode(rec);
		return dummy;
	}
}
