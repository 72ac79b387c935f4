/*
 * Column setup for diary entries in a node table: fixed property-name lists for default,
 * always-shown and never-shown columns, a reformatted value for the CT column, and a template node
 * that is built once from a fixed journal record and shared.
 */
package com.welvitra.bwmdesk.dayform;

import javax.swing.JTable;

public class DiaryTableNodeModel extends com.welvitra.controls.tables.TableNodeModel  {

    public DiaryTableNodeModel(com.welvitra.bwmdesk.api.AFolderNode node, JTable table) {
        // The table must be a BWMListTable, or the cast throws ClassCastException.
        super(node, (com.welvitra.controls.tables.BWMListTable)table);
    }

    private static final String[] ALWAYS_COLUMNS_PROPNAME = {
        "name"
    };

    private static final String[] DEFAULT_COLUMNS_PROPNAME = {
        "name", "defServingSize", "calories", "CT"
    };

    private static final String[] NEVER_COLUMNS_PROPNAME = {
        "UOM",  "rating", "counted", 
        "weight", "burnRate1", "burnRate2",
        "amount", "UOM2"
    };

    @Override
    public String[] getDefaultPropertyNames() {
        return DEFAULT_COLUMNS_PROPNAME;
    }

    @Override
    public String[] getAlwaysInColumnPropertyNames() {
        return ALWAYS_COLUMNS_PROPNAME;
    }

    @Override
    public String[] getNeverShowPropertyNames() {
        return NEVER_COLUMNS_PROPNAME;
    }

    @Override
    protected Object getChildNodeObject(com.welvitra.nbnodes.PropNode n, String colName) {
        // CT holds a timestamp string in yyyyMMddHHmmssSSS form; it is parsed and reformatted with
        // the inherited timePartFormat, and a null value stays null.
        if (colName.equals("CT")) {
            Object retValue = n.getNodePropertyValue(colName);
            if (retValue != null) {
                retValue = timePartFormat.format(com.welvitra.utils.Utils.parseTime_yyyyMMddHHmmssSSS((String) retValue));
            }
            return retValue;
        }
        if (colName.equals("defServingSize")) {
        }
        return super.getChildNodeObject(n, colName);
    }

    private static com.welvitra.nbnodes.JournalItemNode dummy = null;

    @Override
    protected com.welvitra.bwmdesk.api.ALeafNode findTemplateNode() {
        // Built on first use and then shared by every instance through the static field.
        if (dummy == null) {
            com.welvitra.db.JournalFoodItemRecord rec = com.welvitra.db.JournalFoodItemRecord.DUMMY;
            dummy = new com.welvitra.nbnodes.JournalItemNode(rec);
        }
        return dummy;
    }
}
