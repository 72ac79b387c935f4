/*
 * Supplies the column setup and template node that the inherited node-table model uses to show the
 * exercise nodes of a folder in a list table. Columns come from fixed name arrays: name is always
 * shown, name, calories and amount appear by default, and a set of nutrition and unit properties
 * is never offered as a column.
 */
package com.welvitra.views.exercises;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.controls.tables.BWMListTable;
import com.welvitra.controls.tables.TableNodeModel;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.ExerciseNode;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.utils.Utils;

import java.util.Date;

import javax.swing.JTable;

/** Model to use NodeTable to display nodes inside folder */
public class ExerciseNodeTableModel extends TableNodeModel
{     	
    /**
     * Shared by every instance and filled only by the first constructor call, so later instances
     * keep the weight guessed for the date of that first call.
     */
    private static Double weight = null;

	private static final String []	ALWAYS_COLUMNS_PROPNAME = {"name"};
	private static final String []	DEFAULT_COLUMNS_PROPNAME = {"name", "calories", "amount"};
	private static final String []	COLUMNS_PROPNAME_ALLOWED = 
										{
											"name", 
											"calories",
											"amount"
										};	
	private static final String []	NEVER_COLUMNS_PROPNAME =
										{
                                            "UOM",
                                            "defServingSize",
                                            "fat", 
                                            "SFat", 
                                            "protein", 
                                            "carbohydrate", 
                                            "fiber", 
                                            "weight", 
                                            "burnRate1", 
                                            "burnRate2", 
                                            "counted", 
                                            "UOM2"
                                        };

    public ExerciseNodeTableModel( AFolderNode folder, JTable table )
    {
        // The table argument must be a BWMListTable, or this cast throws ClassCastException.
        super( folder, (BWMListTable)table );
        if( weight == null )
        {
            Date today = Utils.getTodayDate();
            weight = new Double( ModelUtils.getCurrentUser().gessWeightForDate( today ) );
        }
    }
        
    @Override
	public String[] getDefaultPropertyNames() { return DEFAULT_COLUMNS_PROPNAME; }
    @Override
	public String[] getAlwaysInColumnPropertyNames() { return ALWAYS_COLUMNS_PROPNAME; }
    @Override
	public String[] getNeverShowPropertyNames() { return NEVER_COLUMNS_PROPNAME; }

    /**
     * Scans the never-show list in order and matches exact, case-sensitive names; a null propName
     * throws NullPointerException, since equals is called on it.
     */
    @Override
	public boolean isNeverInColumnProperty( String propName )
    {
        String [] names = getNeverShowPropertyNames();
        for( int i = 0; i < names.length; i++ )
            if( propName.equals(names[i]) )
                return true;
        return false;
    }

    /**
     * A single template node shared by all instances and created on the first findTemplateNode
     * call.
     */
    private static ExerciseNode dummy = null;
    
    @Override
	protected ALeafNode findTemplateNode()
    {
        ExerciseItemRecord record = BLeafRecord.EMPTY_EXERCISE_AGG_LEAF;
        if( dummy == null )
        {
            dummy = new ExerciseNode( record );
        }
        return dummy;
    }

    
    /**
     * Passes the call on unchanged to the inherited lookup of a node's value for the named column.
     */
    @Override
	protected Object getChildNodeObject( PropNode n, String colName )
    {
        return super.getChildNodeObject( n, colName );
    }

}
