/*
 * Serves a Swing table model that shows the leaf children of a folder node as rows and a chosen
 * subset of node properties as columns. The constructor binds the model to the table and builds
 * the property list from a template leaf picked by the folder's category. It then installs a
 * renderer for each column. Column layout lives in columnMap, a map from column index to property;
 * the other visible properties go to attachToNameProps, whose values are folded into the text of
 * the default column. Column positions are read from and written to user preferences under the
 * table's key prefix. The nested sorter reorders the cached leaves array, which getLeafNodeAtRow
 * reads while holding the sorter's monitor.
 */
package com.welvitra.controls.tables;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.ANodeTableModel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.controls.tables.renderers.BWMTableCellRenderer;
import com.welvitra.controls.tables.renderers.BWMTableHeaderRenderer;
import com.welvitra.controls.tables.renderers.NameColumnCellRenderer;
import com.welvitra.controls.tables.renderers.RatingCellRenderer;
import com.welvitra.db.AddVirtalPropertyListener;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExtendableBeanInfoSupport;
import com.welvitra.db.PropertyDescriptorEx;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.nbnodes.AHtmlNameSupport;
import com.welvitra.nbnodes.ExerciseNode;
import com.welvitra.nbnodes.FoodNode;
import com.welvitra.nbnodes.PropNode;

import java.util.HashMap;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * Concrete subclasses decide which properties appear, through the name-list methods this class
 * calls but does not define.
 */
public abstract class TableNodeModel extends javax.swing.table.AbstractTableModel implements ANodeTableModel, AddVirtalPropertyListener
{

	public static final java.awt.Color menuItemsColor = new java.awt.Color( 0xF5, 0xF5, 0xF5 );	
	
	/**
	 * Five placeholder headers, used only while parentNode is null; getColumnCount then reports 5.
	 */
	private static final String[] columnNames = new String[] {"","", "", "", ""};
	
	public static final String UNDEF_COLUMN_NAME = "?";	
	
	/**
	 * Shared short date-time format that renders CT values, both in the CT column and in the
	 * default column summary.
	 */
	protected static final java.text.DateFormat dateTimeShortFormat = java.text.DateFormat.getDateTimeInstance(
							java.text.DateFormat.SHORT, 
							java.text.DateFormat.SHORT);
	protected static final java.text.DateFormat timePartFormat = java.text.DateFormat.getTimeInstance(
							java.text.DateFormat.SHORT);	
	
	
	//
	// Keeps parent folder node 
	//
	protected AFolderNode parentNode = null;
	/**
	 * Cached children of parentNode, possibly reordered by the sorter; unless a sort has run, it
	 * can also hold non-leaf children, which getLeafNodeAtRow skips.
	 */
	protected org.openide.nodes.Node [] leaves = null;
	
	private BWMListTable table = null;
	
	/**
	 * Visible properties of the template node in descriptor order, rebuilt by each setProperties
	 * call.
	 */
	private java.util.ArrayList propList = new java.util.ArrayList();
        
        /**
         * Column index to property; getColumnCount uses its size and lookups use get(col), so keys
         * are expected to run 0..n-1, which normalizeMap guarantees after renumbering.
         */
        private java.util.Map columnMap = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap());
        
	/**
	 * Property name to property for visible properties without a column;
	 * buildDefaultColumnPropertiesInfo appends their values to the default column text.
	 */
	private java.util.Map attachToNameProps = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap());
        
	private org.openide.nodes.Node.Property defaultProperty = null;
	
	/**
	 * Besides sorting, this object's monitor guards reads and swaps of leaves.
	 */
	private TableNodeSorter tableNodeSorter = new TableNodeSorter(this);
	
	/**
	 * One placeholder row returned by getValueAt while parentNode is null.
	 */
	private Object[][] data = 
		{
			{ "", "", "", "", "" }
		};
 
	
	public TableNodeModel(AFolderNode node, BWMListTable table)
	{
		super();
		
		this.table = table;
		
		table.saveColumns();
		
		// Must run before setModel: while parentNode is null, getColumnCount returns the
		// placeholder count of 5 instead of the columnMap size.
		this.setParentNode(node);
		
    table.setModel(this);
    // Columns are auto-created from the model, so view column i lines up with model column i in
    // the loop below.
    table.setAutoCreateColumnsFromModel(true);
    javax.swing.table.TableColumnModel columnModel = table.getColumnModel();
    com.welvitra.controls.tables.BWMTableHeader th = new BWMTableHeader(columnModel, this);
    table.setTableHeader(th);
    
		int colummCount = getColumnCount();
		for (int i=0; i < colummCount; ++i)
		{
			
			javax.swing.table.TableColumn column = columnModel.getColumn(i);
			column.setHeaderRenderer( new BWMTableHeaderRenderer());
			
			
			javax.swing.table.TableCellRenderer crndr = null;
			
			String colName = getColumnPropertyName(i, false);
		 
			// Compared by programmatic name; an unmapped index yields "?" and falls through to the
			// generic renderer.
			if (colName.equals(this.getTableDefaultPropertyName()))
			{
				 
                            
				crndr = new NameColumnCellRenderer();
                                
                                table.addColumnListenerAdapter(column);				                                                                                                 
                                                                                                                                                                                                                       
			} 
			else
			if (colName.equals("rating"))
			{
				// The rating column gets both a renderer and an editor; isCellEditable allows
				// edits only where getValueAt returns the rating Property itself.
				crndr = new RatingCellRenderer(null);                
				column.setCellEditor(new RatingCellRenderer.RatingCellEditor(null));
			}
			else
			{
				crndr = new BWMTableCellRenderer();
			}
			
			column.setCellRenderer(crndr);
						
		}
		 
		
		table.restoreColumns();
		
		table.invalidate();
		
		table.updateTable();
		
		// After registration, registerVirtualProperty and setVirtualPropertyHidden queue
		// descriptors, which updateBeanChanges applies later.
		ExtendableBeanInfoSupport.addNewVirtualPropertyListener(this);
		
	}
	
    /**
     * Keeps only non-hidden properties that isVisible accepts, records the default property, and
     * applies any display-name and description overrides to the given Property objects themselves.
     * It then rebuilds the columns.
     */
    public void setProperties (Node.Property[] pp)
	{
		propList.clear();
		
		Node.Property[] nproperies = pp;
		
		for (int j = 0; j < nproperies.length; ++j)
		{
			Node.Property np = nproperies[j];
			if (np.isHidden() || !isVisible(np))
			{
				continue;
			}
			
			if (np.getName().equals(getTableDefaultPropertyName()))
			{
				setTableDefaultProperty(np);								                    
			}
			
			// The lookup is keyed by the runtime subclass, so each concrete model can carry its
			// own labels; null or empty texts leave the existing names in place.
			com.welvitra.utils.PropertyText ptext = 
                                com.welvitra.utils.PropertyText.getPropertyText(this.getClass(), np.getName());
			
			if (null != ptext)
			{
				if (ptext.propDisplayName != null && ptext.propDisplayName.length() != 0)
				{
					np.setDisplayName(ptext.propDisplayName);
				}
				
				if (ptext.propShortDescription != null && ptext.propShortDescription.length() != 0)
				{
					np.setShortDescription(ptext.propShortDescription);
				}
			
			}
			
			propList.add(np);                                                
		}
			
		// buildColumns reads propList, so it must follow the loop.
		buildColumns();
		
	}

	public AFolderNode getParentFolder()
	{
        return parentNode;
	}

    /**
     * Starts with the folder's default item node and replaces it with a node wrapping an empty
     * aggregate record for categories 1 and 2; any other category keeps the default node.
     */
    protected ALeafNode findTemplateNode()
    {
        int category = ((AFolderRecord)parentNode.getRecord()).getCategory();
        ALeafNode dummy = parentNode.newDefaultItemNode();
        // 1 - food folder, 2 - exercise folder
        if (category == 1)
        {
            com.welvitra.db.AbRecord rec = BLeafRecord.EMPTY_FOOD_AGG_LEAF;
            dummy = new FoodNode(rec);
        }
        else
        if (category == 2)
        {
            com.welvitra.db.ExerciseItemRecord record = BLeafRecord.EMPTY_EXERCISE_AGG_LEAF;
            dummy = new ExerciseNode(record);
        }

        return dummy;
    }

	private void setParentNode(AFolderNode node)
	{
		parentNode = node;
		
		int category = ((AFolderRecord)parentNode.getRecord()).getCategory();
		
		// Fills the leaves cache before columns exist, so row lookups have an array on the first
		// paint.
		this.getChildrenNodes(true);
                
                ALeafNode dummy = findTemplateNode();
		
		// The instanceof test already rejects null; only property-bearing nodes can supply column
		// descriptors.
		if (dummy != null && dummy instanceof APropNode)
		{
                        com.welvitra.db.AbRecord rec = dummy.getRecord();
                        PropNode.Descriptor d = PropNode.computeProperties(dummy, rec, rec.findBeanInfo());
			setProperties(d.property);
		}
		else
		{
			assert false : "Folder is not PropNode";
		}
					
		
	}
	
	/**
	 * Subclass hook; returning false drops the property from propList, so it shows neither as a
	 * column nor in the summary.
	 */
	public boolean isVisible(Node.Property np)
	{
		return true;
	}
	
	public boolean showInColumnList (int col)
	{
		return false;
	}
        
        /**
         * Copies entries into a TreeMap to order them by Integer key, then refills the same map
         * with keys 0..n-1 in that order. For example, keys {2, 5, 9} become {0, 1, 2}. With
         * clean, the stored preferences are wiped first; with save, each new index is written
         * under prefix + "_pos_" + property name. Keys must be Integer or the cast throws.
         */
        public void normalizeMap (java.util.Map map, boolean clean, boolean save)
        { 
          java.util.prefs.Preferences tablePrefs = java.util.prefs.Preferences.userNodeForPackage(table.getClass());  
          if (clean)
          {
            try
            {
              // removeNode drops the whole package node, including keys stored under other table
              // prefixes in the same package.
              tablePrefs.removeNode();
            }
            catch (java.util.prefs.BackingStoreException ex)
            {
              org.openide.ErrorManager.getDefault().notify(ex);
            }
            
            // A removed Preferences node throws IllegalStateException on use, so a fresh node is
            // fetched.
            tablePrefs = java.util.prefs.Preferences.userNodeForPackage(table.getClass());  
          } 
          
          // The copy must be taken before clear, because callers keep using the same map object.
          java.util.TreeMap tmap = new java.util.TreeMap(map);
          map.clear();
          
          java.util.Set keys = tmap.keySet();
          
          String tblClassName = table.getTableKeyPrefix();          
          
          int i = 0;
          for (java.util.Iterator it = keys.iterator(); it.hasNext(); ++i)
          {
            Integer key = (Integer) it.next();
            org.openide.nodes.Node.Property np = (org.openide.nodes.Node.Property) tmap.get(key);
            map.put(new Integer(i), np);
    
            if (save)
              tablePrefs.putInt(tblClassName + "_pos_" + np.getName(), i);
          }
        }
        
	public boolean isAlwaysInColumnProperty (String propName)
	{
            String[] names = getAlwaysInColumnPropertyNames();
            
            for (int i=0; i < names.length; ++i)
            {
                    if (propName.equals(names[i])) return true;
            }
            
            return false;
	}	
        
	/**
	 * Gives the index of the name in the default list, used as the initial column index when no
	 * layout is saved; returns -1 when absent.
	 */
	public int getDefaultColumnNumProperty (String propName)
	{
            String[] names = getDefaultPropertyNames();
            for (int i=0; i < names.length; ++i)
            {
                if (propName.equals(names[i]))
                    return i;
            }

            return -1;
	}	
	
	public boolean isNeverInColumnProperty (String propName)
	{
            String[] names = getNeverShowPropertyNames();
            for (int i=0; i < names.length; ++i)
            {
                if (propName.equals(names[i])) return true;
            }
            
            return false;
	}	
        
	/**
	 * Linear scan of the values using Property equality.
	 */
	public boolean isPropertyInColumn (org.openide.nodes.Node.Property np)
	{ 
            return columnMap.containsValue(np);
	}
    
	/**
	 * Returns the live list; getColumns and getAttachToNameColumns likewise hand out the internal
	 * maps, so callers' changes affect the table directly.
	 */
	public java.util.ArrayList getPropList()
	{ 
            return propList;            
	}
	
	public java.util.Map getColumns()
	{ 
            return columnMap;            
	}	
        
        public java.util.Map getAttachToNameColumns()
	{ 
            return attachToNameProps;            
	}
        
        /**
         * Picks one of two paths. With a saved layout, each property not on the never-show list
         * takes its saved position as its key unchanged, or goes to the summary map if it has
         * none. Otherwise the default name list sets the columns, and the result is renumbered and
         * persisted.
         */
        private void buildColumns()
        {
          java.util.prefs.Preferences tablePrefs = java.util.prefs.Preferences.userNodeForPackage(table.getClass());  
          
          columnMap.clear();
          attachToNameProps.clear();
          
          String tblClassName = table.getTableKeyPrefix();  
        
          // This first read only tests whether a layout was ever saved for this table, judged by
          // the default property's key.
          int pos = tablePrefs.getInt(tblClassName + "_pos_" + getTableDefaultPropertyName(), -1);
          if (pos != -1)
          {
            for (java.util.Iterator it = propList.iterator(); it.hasNext(); )
            {
              Node.Property np = (Node.Property)it.next();
              if (!isNeverInColumnProperty(np.getName()))
              {
                pos = tablePrefs.getInt(tblClassName + "_pos_" + np.getName(), -1);
                if (pos != -1)
                {
                  columnMap.put(new Integer(pos), np);
                }
                else
                {
                  attachToNameProps.put(np.getName(), np);
                }                
              }
            }
            
          }
          else
          {
            for (java.util.Iterator it = propList.iterator(); it.hasNext(); )
            { 
              Node.Property np = (Node.Property)it.next();								        
              
              // On this path, membership in the default list wins over the never-show list, while
              // the saved path checks never-show first.
              int colNum = getDefaultColumnNumProperty(np.getName());
              if (colNum != -1)
              {
                columnMap.put(new Integer(colNum), np);
              }
              else if (!isNeverInColumnProperty(np.getName()))
              {          
                attachToNameProps.put(np.getName(), np);
              }              
            }

            // Compacts the keys and writes them, so the next build takes the saved path. For
            // example, if the default names are name, energy and fat but propList lacks energy,
            // keys {0, 2} become {0, 1}, saved as name=0 and fat=1.
            normalizeMap(columnMap, true, true);
          }
        }
	
    public synchronized int getColumnCount() 
	{
		if (parentNode == null)
		{
			return columnNames.length;
		}
		
		return columnMap.size();
    }
 
    /**
     * Counts leaves among the parent's live children rather than the cached leaves array, so the
     * two can differ until the cache is refreshed.
     */
    public synchronized int getRowCount() 
	{
                Children children = parentNode.getChildren();
                Node[] ch = children.getNodes(true); 
                
                int leafCount = 0;
                for (int i=0; i < ch.length; ++i)
                {
                    if (ch[i].isLeaf())
                      ++leafCount;
                }
                
	        return leafCount;                
	}

    public String getColumnName(int col) 
	{
		return getColumnPropertyName(col, true);
    }
	
    /**
     * The index is a columnMap key; the property moves into the summary map and its text then
     * appears in the default column.
     */
    public synchronized void removeColumn (int index)
    {
      Integer modelindex = new Integer(index);
      Node.Property np = (Node.Property) columnMap.get(modelindex);
      if (np == null)
        return;
      
      columnMap.remove(modelindex);

      attachToNameProps.put(np.getName(), np);
      
      saveColumsModel();      
    }
    
    /**
     * Matches each view column's header text to a property display name and uses the view index as
     * key. Because normalizeMap runs with clean true and save false, it only clears the stored
     * preferences and the renumbered tempMap is discarded. The next buildColumns therefore falls
     * back to the default layout.
     */
    void saveColumsModel()
    {
      java.util.HashMap tempMap = new java.util.HashMap();
      java.util.Map columsPropMap = getColumns();
           
      int cc = table.getColumnModel().getColumnCount();      
      for (int  i = 0; i < cc; ++i)
      {
        javax.swing.table.TableColumn column = table.getColumnModel().getColumn(i);
        // If two properties share a display name, the later one overwrites key i.
        String cName = (String) column.getHeaderValue();
     
        java.util.Set set = columsPropMap.entrySet();
        for (java.util.Iterator it = set.iterator(); it.hasNext();)
        {
          java.util.Map.Entry elem = (java.util.Map.Entry)it.next();
          org.openide.nodes.Node.Property np = (org.openide.nodes.Node.Property) elem.getValue();

          if (np.getDisplayName().equals(cName))
          {
            tempMap.put(new Integer(i), np);
          }             
        }
        
      }
                
      normalizeMap(tempMap, true, false);      
    }        
    
    /**
     * Returns the display or programmatic name of the mapped property, a placeholder header before
     * a parent is set, or "?" when no property holds that index.
     */
    public synchronized String getColumnPropertyName(int col, boolean dispalyName)
	{ 

		if (parentNode == null)
		{
			return columnNames[col];
		}
                
                org.openide.nodes.Node.Property np = (org.openide.nodes.Node.Property) columnMap.get(new Integer(col));
                if (np != null)
                  return (dispalyName)? np.getDisplayName() : np.getName();
                
                return UNDEF_COLUMN_NAME;
                                
	}
        
    /**
     * Returns the row-th leaf, skipping non-leaf children. For example, for cached children
     * [folder, leafA, leafB], row 1 gives leafB. Returns null when nothing is cached or the row is
     * out of range.
     */
    public Node getLeafNodeAtRow (int row)
    {
		if (this.parentNode == null )
		{
			assert false : "no parent yet ?";
			return null;
		}
                
                Node [] ch = null;

                synchronized (tableNodeSorter)
				{
					ch = leaves;
					
					if ( ch == null )
					{
						System.err.println("~ ch=" + ((ch == null)? "null" : "" + ch.length));
						return null;
					}
					
					if ( row >= ch.length )
					{
						// A forced refresh replaces leaves with the unsorted live children, which
						// discards any sort order.
						ch = getChildrenNodes(true);
						if ( ch == null || row >= ch.length )
						{
							System.err.println("! ch.lenght=" + ((ch == null)? "null" : "" + ch.length) );
							System.err.println("!leaves are not assigned yet or row index out of bounds row=" + row);
							return null;
						}
					}
					
					
					for (int i=0, leafCount = 0; i< ch.length; ++i) 
					{
						if (ch[i].isLeaf()) 
						{
							if (leafCount == row)
							{
								return ch[i];
							}
							++leafCount;
						}
					}

				}
				
                return null;                
    }
	
    /**
     * Returns raw placeholder data before a parent is set and "" for a missing row. Otherwise it
     * formats through getChildNodeObject for property nodes and reads node attributes for others.
     * Doubles are rounded to one decimal, so 3.14159 becomes the Double nearest 3.1.
     */
    public Object getValueAt(int row, int col) 
	{ 
		Object retValue = "N/A";
		
		if (parentNode == null )
		{
			return data[row][col];
		}
                
                Node n = getLeafNodeAtRow (row);
                if (n == null)
                  return "";

		String colName = getColumnPropertyName(col, false);
        
				if ( n instanceof APropNode )
				{
					retValue = getChildNodeObject( (PropNode) n, colName );
				}
				else
				{
					retValue = n.getValue( colName );
				}

							// Exact class match, so only Double values are rounded; Float and
							// other Number types pass through unchanged.
							if (retValue != null && retValue.getClass() == (doubleClass == null ? (doubleClass = TableNodeModel.classForName("java.lang.Double")) : doubleClass))
							{
								double roundedValue = com.welvitra.utils.Utils.roundValue(((Double) retValue).doubleValue(), 1);
								retValue = new Double(roundedValue);
								
							}

        return retValue;
	}
	
    /**
     * Appends the HTML or plain node name, a newline, then "; "-separated display=value pairs for
     * summary properties. For example, with protein 0.3, fat 0 and comment "crisp", the text after
     * the name is "Protein=0.3" followed by a new line holding the quoted "crisp"; fat is skipped
     * as zero. Returns the whole buffer, including anything the caller put there first.
     */
    protected String buildDefaultColumnPropertiesInfo (PropNode n, StringBuffer sb)
    { 
      if (n instanceof AHtmlNameSupport)
      { 
        AHtmlNameSupport bn = (AHtmlNameSupport)n;
        sb.append(bn.getHtmlDisplayName());

      }
      else
      {
        sb.append(n.getName());
      }

      sb.append("\n");

						java.util.Set entries = attachToNameProps.entrySet();
						boolean firstp = true;

			for (java.util.Iterator it = entries.iterator(); it.hasNext();)
			{
				java.util.Map.Entry elem = (java.util.Map.Entry)it.next();
				org.openide.nodes.Node.Property np = (org.openide.nodes.Node.Property) elem.getValue();

				// updateBeanChanges can add properties that also hold a column, so those are
				// skipped here.
				if (isPropertyInColumn(np)) continue;

                                if (np.isExpert())
                                {
                                  System.err.println(" np.isExpert() = " + np.getName());
                                }

				if (np.isHidden() || np.isExpert()) continue;

				BLeafRecord rec = (BLeafRecord) n.getRecord ();


				 String propName = np.getName();

				 Object pv = n.getNodePropertyValue(propName);

				 String notes = null;

				 if (pv != null)
				 {

					String displayName = np.getDisplayName();

					// The comment value is not listed as a pair; it is kept as notes and added on
					// its own quoted line.
					if ( ! propName.equals ("comment")
					) {

						if ( propName.equals ("CT") && pv instanceof String && ((String) pv).length() != 0)
						{
							pv = dateTimeShortFormat.format(com.welvitra.utils.Utils.parseTime_yyyyMMddHHmmssSSS((String) pv));
						}
						else
						if ( rec.isExercise() && propName.equals ("carbohydrate"))
						{
							com.welvitra.db.ExtendableLeafBeanInfo beanInfo = (com.welvitra.db.ExtendableLeafBeanInfo) rec.findBeanInfo();
							if (beanInfo == null) continue;
							java.beans.PropertyDescriptor pd = beanInfo.findPropertyDescriptor("amount");
							if (pd == null) continue;

							displayName = pd.getDisplayName();

							StringBuffer sb2 = new StringBuffer();

							sb2.append ( ((com.welvitra.db.ExerciseItemRecord)rec).getAmount () );
							sb2.append (" ");

							// Only the low seven bits of the unit code pick the unit, so a code of
							// 0x83 selects index 3.
							sb2.append(com.welvitra.db.UnitOfMeasure.getExerciseUnitNameByIndex(0x7f & rec.getUOM()));

							pv = sb2.toString();
						}
						else
						if ( !rec.isExercise() || !propName.equals ("amount"))
						{
							if (pv instanceof Number)
							{
								if (((Number)pv).doubleValue() == (double) 0)
								{
									continue;
								}
							}
						}


						if ( firstp ) firstp = false;
						else	sb.append ("; ");

						sb.append (displayName);
						sb.append ('=');
						sb.append (pv);

					}
					else
					{
						 notes = (String) pv;
					}


				}

				// The quoted notes go right after the position of the comment property in the
				// iteration, which follows the insertion order of attachToNameProps.
				if ( notes != null && notes.length() != 0 )
				{
					sb.append ("\n \"");
					sb.append ( notes );
					sb.append ("\"");
				}

			}

      return sb.toString();
    }
	
	
	/**
	 * Formats one cell of a property node by column name. The default column gets the summary
	 * text, serving size and amount get value plus unit, rating returns the Property object and CT
	 * a formatted date. Other columns return the raw value, shaped by the scaleFc rules below.
	 */
	protected Object getChildNodeObject ( PropNode n, String colName )
	{ 
		Object retValue = "";
		
		if (colName.equals(this.getTableDefaultPropertyName()))
		{
                  StringBuffer sb = new StringBuffer();
                  retValue = buildDefaultColumnPropertiesInfo(n, sb);
                }
				else
				if ( colName.equals("defServingSize"))
				{
					BLeafRecord rec = (BLeafRecord)n.getRecord();
					StringBuffer sb = new StringBuffer();

					if ( rec.isFood () )
					{
						sb.append ( com.welvitra.utils.Utils.roundValue( rec.getDefServingSize() , 1));
						sb.append (" ");
						sb.append ( com.welvitra.db.UnitOfMeasure.getDisplayNameByIndex
					( 0x7f & rec.getUOM() ) );
					}
					else
					if ( rec.isExercise () )
					{
						sb.append ( com.welvitra.utils.Utils.roundValue(((com.welvitra.db.ExerciseItemRecord)rec).getAmount() , 1) );
						sb.append (" ");
						sb.append ( com.welvitra.db.UnitOfMeasure.getExerciseUnitNameByIndex
					( 0x7f & rec.getUOM() ) );
					}

					retValue = sb.toString ();
				}
				else
		        if ( colName.equals("amount") )
				{
					BLeafRecord rec = (BLeafRecord)n.getRecord();

					// Food records show nothing in the amount column.
					if ( rec.isExercise () )
					{
						StringBuffer sb = new StringBuffer();

						sb.append ( ((com.welvitra.db.ExerciseItemRecord)rec).getAmount () );
						sb.append (" ");

						sb.append ( com.welvitra.db.UnitOfMeasure.getExerciseUnitNameByIndex
					( 0x7f & rec.getUOM() ) );
						retValue = sb.toString ();
					}
					else
					{
						retValue = "";
					}
				}
				else
				if ( colName.equals ("rating")) 
				{
					// Returns the Property itself, not its value; isCellEditable and the rating
					// renderer and editor depend on this, and getColumnClass then reports the
					// Property's class.
					return n.getNodeProperty("rating");
				}
				else
				if ( colName.equals("CT") )
				{
					// A stored CT string is parsed and reformatted; without one, the record's own
					// CT supplies the date.
					retValue = (String) n.getNodePropertyValue(colName);
					if (retValue != null && retValue instanceof String && ((String) retValue).length() > 0)
					{
						retValue = dateTimeShortFormat.format(com.welvitra.utils.Utils.parseTime_yyyyMMddHHmmssSSS((String) retValue));
					}
					else
					{
						retValue =  dateTimeShortFormat.format(n.getRecord().getCT());
					}
					return retValue;
				}
				else
				{
					try
					{
						retValue = n.getNodePropertyValue(colName);
						if ( retValue == null )
						{
							return retValue;
						}

						// Without a scaleFc attribute the raw value is returned, zeros included.
						// With it, zero numbers become "", non-expert values pass through, and
						// expert ones become "".
						if ( n.getNodeProperty( colName).getValue("scaleFc") == null )
						{
							return retValue;
						}

						if ( retValue instanceof Number)
						{
							if (((Number)retValue).doubleValue() == (double) 0)
							{
								return "";
							}
						}

						if ( ! n.getNodeProperty( colName).isExpert() )
						{
							return retValue;
						}

						retValue = "";
					}
					catch (Throwable ex)
					{
						org.openide.ErrorManager.getDefault().notify(ex);
					}
				}
		return retValue;
	}
	
	private static Class stringClass;	
	
    /**
     * Infers the class from row 0, so it can change with the first row's content; an empty folder
     * yields "" from getValueAt and hence String.
     */
    public Class getColumnClass(int c) 
	{
		if (parentNode == null)
		{
		   return stringClass == null ? ( stringClass = classForName("java.lang.String"))  : stringClass;
		}

		Object o = getValueAt(0, c);

        if (o == null)
        {	
             return stringClass == null ? ( stringClass = classForName("java.lang.String"))  : stringClass;
        }
        
		return o.getClass();
    }
	
    public boolean isCellEditable(int row, int col) 
	{
        Object o = getValueAt(row, col);
		if (o instanceof Node.Property)
		{
			Node.Property np = (Node.Property)o;
			if (np.getName().equals("rating"))
			{
				return true;
			}
		}
		
		return false;
        
    }
	
    /**
     * Stores nothing; it only notifies listeners, so the cell repaints and re-reads getValueAt.
     */
    public void setValueAt(Object value, int row, int col) 
	{
        fireTableCellUpdated(row, col);
    }	
	
	/**
	 * Returns the cache unless forced or the cache is empty; a refresh replaces any sorted order,
	 * and an empty array stands in for null.
	 */
	public org.openide.nodes.Node [] getChildrenNodes(boolean forceGetChildren)
	{
		if (!forceGetChildren && leaves != null && leaves.length != 0)
		{
			return leaves;
		}
		
		if (parentNode != null)
		{ 
			leaves = parentNode.getChildren().getNodes(true);
		}
		
		if (leaves != null) return leaves;
		return new org.openide.nodes.Node[] {};
	}
	
	/**
	 * Uses the selected view index directly as a leaf index.
	 */
	public org.openide.nodes.Node getSelectedNode ()
	{
		int selectedRow = table.getSelectedRow();
		
		if (selectedRow >= 0 && selectedRow <= this.getRowCount())
		{
                    org.openide.nodes.Node [] nodes = getChildrenNodes(false);
			if (selectedRow >= nodes.length)
			{
				return null;
			}
			
			org.openide.nodes.Node selectedNode = getLeafNodeAtRow(selectedRow);
			return selectedNode;
		}
		return null;
	}
	
	public Node.Property getTableDefaultProperty()
	{
		return defaultProperty; 
	}
	
	/**
	 * The first always-in-column name is the default column, so that list must be non-empty.
	 */
	public String getTableDefaultPropertyName ()
	{
		return this.getAlwaysInColumnPropertyNames () [0];
	}	

	
	public void setTableDefaultProperty (Node.Property np)
	{
		defaultProperty = np;
	}
	
	
	/**
	 * Pending descriptors keyed by name; a later one for the same name replaces the earlier.
	 */
	HashMap newProperties = new HashMap();			
	
	/**
	 * Applies each queued descriptor to the matching non-expert property of the selected node,
	 * copying its hidden flag and adding it to the summary map. The queue is cleared even when no
	 * node is selected, so those changes are dropped.
	 */
	public void updateBeanChanges ()
	{
		if ( newProperties.isEmpty () ) return;
						
		Node node = getSelectedNode ();
		if (node != null)
		{
			java.util.Set set = newProperties.entrySet();
			for (java.util.Iterator it = set.iterator(); it.hasNext();)
			{
				java.util.Map.Entry elem = (java.util.Map.Entry)it.next();
                PropertyDescriptorEx pd = (PropertyDescriptorEx) elem.getValue();
				String name = pd.getName();
				if (name == null || name.length () == 0) continue; 
				
				Node.Property prop = findNodeProperty(name, node);
				if (prop != null)
				{ 
					prop.setHidden(pd.isHidden());
					attachToNameProps.put(name, prop);
				}
			}
		}
		
		newProperties.clear();
		
	}
	
	public void registerVirtualProperty (PropertyDescriptorEx pd)
	{
		if ( pd != null )
		{
			newProperties.put(pd.getName(), pd);
		}
	}
	
	public void setVirtualPropertyHidden (PropertyDescriptorEx pd)
	{
		if ( pd != null )
		{
			newProperties.put(pd.getName(), pd);
		}
	}
	
	/**
	 * Returns the first non-expert property with that name across all property sets, or null.
	 */
	private static Node.Property findNodeProperty (String name, Node node)
	{
		Node.PropertySet[] set = node.getPropertySets();
		for (int i=0;  i < set.length; ++i)
		{
			Node.Property[] props = set [i].getProperties ();
			for (int j=0;  j < props.length; ++j)
			{
				if (props [j].isExpert()) continue;
				
				String propName = props [j].getName();
				if ( propName.equals( name ) )			
				{
					return props [j]; 
				}
			}
		}
		
		return null;
	}
	
	private static Class doubleClass;   
       
        
	/**
	 * Orders nodes by the current sort column, reading values the same way the cells do for most
	 * columns; each trigger flips the direction.
	 */
	public static class TableNodeSorter implements java.util.Comparator
	{

		private TableNodeModel	tableNodeModel = null;
		
		private String sortedColumn = null;
		private boolean ascending = false;
		
		private TableNodeSorter(TableNodeModel tableNodeModel)
		{
			this.tableNodeModel = tableNodeModel;
		}		
		
		/**
		 * With no sort column the input is returned as is, folders included; otherwise only leaves
		 * are kept and stably sorted by Collections.sort.
		 */
		public org.openide.nodes.Node[] getSortedNodes (org.openide.nodes.Node[] notSortedNodes)
		{
			org.openide.nodes.Node[] nodes = notSortedNodes;  
																				
			if (this.sortedColumn != null)
			{
				java.util.ArrayList list = new java.util.ArrayList();
				
				for (int i=0;  i < notSortedNodes.length; ++i)
				{
					org.openide.nodes.Node node = notSortedNodes[i]; 
					if (node.isLeaf())
					{
						list.add(node);
					}
				}
				
				java.util.Collections.sort(list, this);

				nodes = (org.openide.nodes.Node[]) list.toArray(new org.openide.nodes.Node[list.size ()]);
			}			
			return nodes;
		}

		
		public void triggerSortedColumn(String sortByColumn)
		{
			synchronized (this)
			{ 
				if (sortByColumn == null || sortByColumn.length () == 0)
				{
					return;
				}
				
				// The direction flips on every call, even when switching to another column; since
				// it starts false, the first call sorts ascending.
				ascending = !ascending;
				sortedColumn = sortByColumn;
				
				
				org.openide.nodes.Node selectedNode = null;
		  
				org.openide.nodes.Node [] ch = tableNodeModel.getChildrenNodes(false);
				if (ch != null && ch.length != 0)
				{ 
					boolean repaintdone = false;
					
                                        int selectedRow = tableNodeModel.table.getSelectedRow();
                                        if (selectedRow != -1)
                                          selectedNode = tableNodeModel.getLeafNodeAtRow(selectedRow);
                                                                          
					
					org.openide.nodes.Node [] sorted = getSortedNodes(ch);
					// Installing the sorted array as the cache makes row lookups follow the new
					// order.
					tableNodeModel.leaves = sorted;
					
					// If the selected node moved, selection follows it to its new index;
					// sorted[selectedRow] assumes the old index still fits in the sorted array.
					if (selectedNode != null && sorted [selectedRow] != selectedNode)
					{ 
						int i = 0;
						for ( ;  i < sorted.length; ++i)
						{
							org.openide.nodes.Node node = sorted [i];
							if (selectedNode == node)
							{ 
								int newselrowindex = i;
								
								tableNodeModel.table.getSelectionModel().setSelectionInterval(newselrowindex, newselrowindex);
						
								tableNodeModel.table.updateSelectedRow(newselrowindex, false);
															
														
                                                                                                tableNodeModel.table.repaint();
								
								repaintdone = true;
								
								break;
							}
						}
						
						if (i == sorted.length)
						{
						}
					}
					
					if ( repaintdone )
					{
						tableNodeModel.table.repaint ();
					}
						
					
				}
				
			}
		}
		
		public String getSortedColumn()
		{ 
			return sortedColumn;	
		}
		
		public boolean isAscending()
		{
			return ascending;
		}
						
		/**
		 * Compares node names for "name" and raw property values for rating and CT; CT is
		 * therefore compared as the stored string rather than the displayed date. Same-class
		 * Comparables use compareTo, and mixed types compare their strings. Nulls sort first when
		 * ascending and last when descending.
		 */
		public int compare(Object o1, Object o2) 
		{					
			if (sortedColumn == null)
			{
				return 0;
			}
			
			if (o1 == null && o2 == null)
			{
				return 0;
			}
			
			if (o1 != null && o2 != null)
			{
				if (o1	== o2)
				{
					return 0;
				}
				
				
				org.openide.nodes.Node n1 = (org.openide.nodes.Node) o1;
				org.openide.nodes.Node n2 = (org.openide.nodes.Node) o2;
				
				if ("name".equals(sortedColumn))
				{
					o1 = n1.getName();
					o2 = n2.getName();					
				}
				else
				if ("rating".equals(sortedColumn) || "CT".equals(sortedColumn))
				{
					o1 = ((APropNode) n1).
						getNodePropertyValue(sortedColumn);
					o2 = ((APropNode) n2).
						getNodePropertyValue(sortedColumn);
				}
				else
				{
					if ( n1 instanceof APropNode)
					{
						o1 = tableNodeModel.getChildNodeObject((PropNode) n1, sortedColumn);				
					}
					else
					{
						o1 = n1.getValue(sortedColumn);
					}					

                                         
										if ( n2 instanceof APropNode)
										{ 
											o2 = tableNodeModel.getChildNodeObject((PropNode) n2, sortedColumn);
										}
										else
										{
											o2 = n2.getValue(sortedColumn);
										}
				}
				
				if (o1 == null && o2 == null)
				{ 
					return 0;
				}

				if (o1 != null && o2 != null)
				{
					if (o1	== o2)
					{
						return 0;
					}
					
					// Mixed types fall back to string order: a Double 10.0 against "" compares
					// "10.0" with "".
					if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
					{
						return isAscending() ? ((Comparable)o1).compareTo(o2) : ((Comparable)o2).compareTo(o1);
					}
					
					return isAscending() ? o1.toString().compareTo(o2.toString()) : o2.toString().compareTo(o1.toString ());
				}
				
				if (o2 == null)
				{
					return isAscending() ? 1 : -1;
				}

				return isAscending() ? -1 : 1;				
			}
			
			if (o2 == null)
			{ 
				return isAscending() ? 1 : -1;
			}
			
			return isAscending() ? -1 : 1;
						
		}
	}

	public TableNodeSorter getTableNodeSorter()
	{
		return tableNodeSorter;
	}
       
        
        /**
         * Turns a missing class into NoClassDefFoundError with the original cause; used to fill
         * the lazy String and Double class caches.
         */
        static Class classForName(String className) {
                try {
                        return Class.forName(className);
                } catch (ClassNotFoundException e) {
                        throw (NoClassDefFoundError)
                                new NoClassDefFoundError().initCause(e);
                }
        }
	
	
}
