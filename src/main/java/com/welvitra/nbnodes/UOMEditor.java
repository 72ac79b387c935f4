package com.welvitra.nbnodes;

import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AJournalItem;

import java.beans.PropertyEditorSupport;

public class UOMEditor extends PropertyEditorSupport
 {
    
    /** Allows a String[] return value that specifies the list of simple values any single PropertyEditor supports.
     * @return A String[] containing Java source code expressions that represent every possible value that this PropertyEditor supports.
     *							If this PropertyEditor is not based on a discrete set of values the return value will be null.
     */
    public String[] getTags()
    {
        // The chosen name is passed to setAsText, which looks it up by name.
        return UnitOfMeasure.getUomNames();
    }
    
    /** Allows this PropertyEditor to provide a conversion of its value to text. The result should be a String that contains a Java source code expression of the value.
     * @return A string containing a String literal or null if the value can't be expressed as a String. If the return value is null, the hasCustomEditor flag of this PropertyEditor will be ignored.
     */
    public String getAsText()
    {
        Integer i = (Integer)super.getValue();
        try
        {
            // Only the bits under the mask pick the unit; the rest of the stored value is ignored
            // here.
            int u_i = i.intValue() & AJournalItem.JORNAL_ITEM_UOM_MASK;
            UnitOfMeasure uu = UnitOfMeasure.getUom(u_i);
            return uu.getDisplayName();
        }
        catch (Exception ex) {
            // A null value or any failure while resolving the unit shows this text instead of
            // throwing.
            return "Unknown UOM";
        }
    }
    
    /**
     * Allows the PropertyEditor to configure its value based on interpreting an input String.
     * @param text A String specifying a new value of the property.
     */
    public void setAsText(String text) throws IllegalArgumentException
    {
        if (text == null || text.length() == 0) throw new IllegalArgumentException();
        UnitOfMeasure uu = UnitOfMeasure.getUomByName(text);
        if (uu == null) throw new IllegalArgumentException();
        // The new value is the bare unit id, so no bits outside the mask are kept.
        super.setValue(new Integer(uu.getId()));
    }
    
}
