/*
 * A leaf node for one record that shows its name in HTML, coloured from a label and bolded while
 * modified, and deletes that record from the database when destroyed. The display colour is worked
 * out lazily by getColorStr, from the parent LabelNode or else from the current user's leaf
 * colours, with a fixed default as fallback. replaceRecord keeps this class's typed record in step
 * with the base class.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.db.AbRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.Action;

import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.util.lookup.InstanceContent;

public class PLeafNode extends PropNode implements ALeafNode {

    /**
     * Cached colour string; null or empty means "not yet worked out" for getColorStr.
     */
    String colorStr = null;

    private static final String DefaultColorString = "202000";

    private static final StringBuffer buff = new StringBuffer();

    private ALeafRecord record = null;

    public PLeafNode(ARecord rec) {
        super(Children.LEAF, rec, new InstanceContent());
        // The record must be an ALeafRecord; any other ARecord fails this cast.
        this.record = (ALeafRecord) rec;
        setIconBaseWithExtension("com/welvitra/images/FoodItem.png");
    }

    public void setColorStr(String colorStr) {
        // Sets the current name again after the colour changes, so the name-setting path runs once
        // more with the new colour in place.
        String oldName = getName();
        this.colorStr = colorStr;
        setName(oldName);
    }

    /**
     * Only computes a colour for labelled records; an empty cached string on an unlabelled record
     * is returned as it is, since the null fallback below does not cover it.
     */
    public String getColorStr() {
        if (this.colorStr == null || this.colorStr.length() == 0) {
            if (this.record.isLabeled()) {
                if (getParentNode() instanceof LabelNode) {
                    this.colorStr = Utils.color2String(buff, ((LabelNode) getParentNode()).getColor());
                } else {
                    Color[] colors = null;
                    try {
                        // Used when the node is not under a LabelNode; only the first of the
                        // returned colours is used.
                        colors = LabelNode.getLeafColors(ModelUtils.getCurrentUser(), this.record);
                        if (colors != null && colors.length > 0 && colors[0] != null) {
                            this.colorStr = Utils.color2String(buff, colors[0]);
                        }
                    } catch (DBException ex) {
                        // A lookup failure is reported and falls back to the default, so a colour
                        // is still returned.
                        ErrorManager.getDefault().notify(ex);
                        this.colorStr = DefaultColorString;
                    }
                }
            }
        }
        if (this.colorStr == null) {
            this.colorStr = DefaultColorString;
        }
        return this.colorStr;
    }

    public String getHtmlDisplayName() {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        // Identity comparison: the font tag is left out only when the field holds the default
        // constant itself.
        if (getColorStr() != DefaultColorString) {
            sb.append("<font color='");
            sb.append(getColorStr());
            sb.append("'>");
        }
        if (modified) {
            sb.append("<strong>");
        }
        sb.append(getDisplayName());
        if (modified) {
            sb.append("</strong>");
        }
        if (getColorStr() != DefaultColorString) {
            sb.append("</font>");
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * @see org.openide.nodes.Node#getActions(boolean).
     */
    public Action[] getActions(boolean popup) {
        return super.getActions(popup);
    }

    /**
     * @see org.openide.nodes.Node#canCut()
     */
    public boolean canCut() {
        return true;
    }

    /**
     * @see org.openide.nodes.Node#canDestroy().
     */
    public boolean canDestroy() {
        return true;
    }

    /**
     * @see org.openide.nodes.Node#canCopy()
     */
    public boolean canCopy() {
        return true;
    }

    /*
     * @see org.openide.nodes.Node#drag().
     */
    public Transferable drag() throws IOException {
        return super.drag();
    }

    /**
     * @see org.openide.nodes.Node#destroy()
     */
    public void destroy() throws IOException {
        // The record is deleted first; if the SQL fails, the method returns early and the node is
        // not destroyed.
        String sql = getRecord().buildDeleteSQL();

        try {
            getDB().execSql(sql);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ErrorManager.ERROR, ex);
            return;
        }
        super.destroy();

    }

    /**
     * Overridden method.
     * 
     * @see com.welvitra.nbnodes.BNode#getRecord()
     */
    public AbRecord getRecord() {
        return (AbRecord) this.record;
    }

    /** Performs replacing of the current record on the new one. */
    protected void replaceRecord(AbRecord newRecord) {
        super.replaceRecord(newRecord);
        // Keeps the typed field in step so getRecord and getColorStr see the new record.
        this.record = ((ALeafRecord) newRecord);
    }

    public ALeafNode newDefaultItemNode() {
        return this;
    }

}
