/*
 * Sets calories on a blank leaf record and reads the value back through the generic property
 * getter. It then writes a new value through the property setter and prints the typed getter's
 * result.
 */
package com.welvitra.nbnodes;

import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.Development;

public class TestRecordClass
{
    public TestRecordClass()
    {
    }
    
    public static void getSetValueRecord()
    {
        BLeafRecord rec = new BLeafRecord(0, 0, 0, "", "");
        rec.setCalories(532.1);
        Object ob = null;
        try
        {
            // A DBException from either property call is printed and ends the run.
            ob = rec.getPropertyValue("calories");
            Development.println("Object ob = getPropertyValue():"+ob.toString());
            rec.setPropertyValue("calories",new Double(765.3));
            Development.println("result:"+rec.getCalories());
        }catch (DBException ex) { ex.printStackTrace();}
    }
    
    
}
