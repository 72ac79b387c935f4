/*
 * Root node of the full view, backed by a folder record built from the database's top-level
 * directory call. The database is placed in the node's content so getDB can fetch it through the
 * lookup, and new items created under this root are food items with the default unit.
 */
package com.welvitra.views.fullview;

import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.BNode;

import java.util.MissingResourceException;

public class FullViewRootNode extends BNode
{
	static final String[] path = new String[0];

	public FullViewRootNode(ARecordLoader rl)
		throws BWMException, DBException, MissingResourceException
	{
		// The value makeDirs returns for parent 0 and the empty path is narrowed to int and
		// becomes the record's first argument; the title comes from the resource bundle, so a
		// missing key throws MissingResourceException.
		super(
            new BFolderRecord( 
                        (int)rl.getDb().makeDirs( 0L, path ),
							0L,
                            BWMBundle.getMessage( FullViewRootNode.class, "Full_View_title" ), 0),
			rl);

		content.add(rl.getDb());
        setIconBaseWithExtension( "com/welvitra/nbnodes/folder16_16_8.png" );
    }

	public String getHtmlDisplayName()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "<strong>" );
		sb.append(  BWMBundle.getMessage( FullViewRootNode.class, "Full_View_title" ) );
		sb.append( "</strong>" );
		return sb.toString();
	}

	@Override
	public String getDisplayName()
	{
		return BWMBundle.getMessage( FullViewRootNode.class, "Full_View_title" );
	}
	
    /**
     * Returns null if the lookup holds no AbRecord.
     */
    public AbRecord getRecord(){ return this.getLookup().lookup( AbRecord.class ); }

    public ALeafNode newDefaultItemNode()
    {
        FoodItemRecord newRec = new FoodItemRecord();
        newRec.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
        // createLeafNode returns an array; only its first element is used, cast to ALeafNode.
        return (ALeafNode) BNode.createLeafNode(newRec)[0];
    }

    public boolean isShared(){ return false; }
    public void setShared( boolean bShared ){}
    public BWMdb getDB() throws DBException
    {
        return this.getLookup().lookup( BWMdb.class );
    }

    public ARecord getAggregate() { return BLeafRecord.EMPTY_FOOD_AGG_LEAF; }

	public APropNode doCopyPaste(APropNode dropNode) throws DBException { throw new UnsupportedOperationException("Not supported yet."); }
}
