/*
 * Builds the recipe view for one folder node: an ingredients table above an editable notes area in
 * a vertical split, with a column of action buttons on the right. A document listener copies each
 * edit of the notes into a shared buffer. That buffer is written to the folder record's comment
 * property when the notes area loses focus or the panel is removed. The buttons create a new
 * recipe, register the recipe's child nodes, copy the folder's aggregate into a new food record,
 * or delete the folder after confirmation. Only the folder constructor builds the widgets; the
 * no-argument constructor leaves the panel empty with a null folder.
 */
package com.welvitra.recipes;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.AbRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.PFolderNode;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.nbnodes.actions.RegisterAction;
import com.welvitra.utils.Utils;
import com.welvitra.views.BWMBeanTreeView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Time;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Panel displays folder represents a recipe.
 *
 */
public class RecipePanel extends javax.swing.JPanel  implements FocusListener {

    /**
     * The actions cast this to PFolderNode, and focusLost also casts it to PropNode, so a folder
     * of another kind makes those calls throw ClassCastException.
     */
    private AFolderNode folder = null;
    private RecipeNodeTablePanel recepieTablePanel;
    private JPanel controlPanel;
	private JPanel commentsPanel;
        private JTextArea commentsTextArea;
        /**
         * Latest notes text seen by the document listener. It stays empty until the first edit, so
         * the placeholder text is never saved unless the user edits it.
         */
        private StringBuffer commentsText;
	/**
	 * Vertical split with the ingredients table on top and the notes panel below.
	 */
	private JSplitPane horizSplit;

    /** Creates new form RecipePanel */
    public RecipePanel() {
        // Calls the empty no-argument initComponents, so a panel built this way has no children,
        // and its handlers return early because folder is null.
        initComponents();
    }


    @Override
    public void removeNotify()
    {
        // Saves the buffered notes before the panel leaves its container, since it can be removed
        // without the notes area ever losing focus; the event is unused, so null is passed.
        this.focusLost(null);
        super.removeNotify();
    }

    @Override
    public void setVisible(boolean aFlag)
    {
        super.setVisible(aFlag);
    }



    /**
     * Reads folder.getRecord() at once, so folder must not be null here; the table is bound to it
     * only at the end, once every widget exists.
     */
    private void initComponents(AFolderNode folder)
    {
        this.folder = folder;

        recepieTablePanel = new RecipeNodeTablePanel();
        controlPanel = new GradientPaintPanel();
        commentsPanel = new JPanel();

        recepieTablePanel.setPreferredSize(new Dimension(200,96));
        commentsPanel.setPreferredSize(new Dimension(200,35));
        commentsPanel.setLayout(new BoxLayout(commentsPanel, BoxLayout.PAGE_AXIS));
        commentsText = new StringBuffer ();
        String text = folder.getRecord().getComment();
        // A missing or empty comment is shown as a placeholder; commentsText stays empty, so
        // focusLost writes nothing until the user types.
        if (text == null || text.length() == 0)
            text  = "Cooking details...";
        commentsTextArea = new JTextArea(text );
        commentsTextArea.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1),"Recipe Notes",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,getFont().deriveFont(Font.BOLD)));
        recepieTablePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1),"Ingredients",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,getFont().deriveFont(Font.BOLD)));

        commentsTextArea.setLineWrap(true);
        commentsTextArea.setWrapStyleWord(true);

        JScrollPane areaScrollPane = new JScrollPane(commentsTextArea);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Losing focus in the notes area calls focusLost, which is the point where edits reach the
        // record.
        commentsTextArea.addFocusListener(this);
        enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        commentsPanel.add(areaScrollPane);

        // Insert, remove and attribute changes all funnel into handleChanges. It copies the full
        // document text into commentsText only when it differs from the buffer, so the record is
        // not touched on each keystroke.
        commentsTextArea.getDocument().addDocumentListener(new DocumentListener()
        {

            private void handleChanges(DocumentEvent e)
            {
                Document doc = e.getDocument();
                try
                {
                    String text = doc.getText(0,doc.getLength());
                    if (RecipePanel.this.folder != null && text != null &&  ! commentsText.toString().equals(text))
                    {
                        // at least something changed
                        commentsText.setLength(0);
                        commentsText.append(text);
                    }
                }
                catch (BadLocationException ex)
                {
                    ErrorManager.getDefault().notify(ex);
                }
            }

            public void insertUpdate(DocumentEvent e)
            {
                handleChanges(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                handleChanges(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                handleChanges(e);
            }
        });


        // Five equal rows with 8-pixel gaps hold the four buttons added at indexes 0 to 3; the
        // fifth row stays empty.
        GridLayout buttonLayout = new GridLayout(5,1,8,8);
        controlPanel.setBorder(new EmptyBorder(12,5,8,5));
        controlPanel.setLayout(buttonLayout);

        // create new recipe in the database
        JButton button = new JButton("New Recepie");
        button.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							newRecepie();
						}
        });
        controlPanel.add(button,0);

        // delete
        JButton delRecipeButton = new JButton("Delete");
        delRecipeButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                delRecipe();
                        }
        });
        controlPanel.add(delRecipeButton,1);

        // create aggregate from recipe
        button = new JButton("Aggregate");
        controlPanel.add(button,2);
        button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aggregateRecipe();
            }
        });

        //register
        button = new JButton("Eat");
        controlPanel.add(button,3);
        button.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                eatRecipe();
                        }
        });


        setLayout (new BorderLayout());

        horizSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT , true);
        // The divider starts 128 pixels from the top, giving the ingredients table most of the
        // initial height.
        horizSplit.setDividerLocation(128);
        horizSplit.setTopComponent(recepieTablePanel);
        horizSplit.setBottomComponent(commentsPanel);

        add(horizSplit,BorderLayout.CENTER);
        add(controlPanel,BorderLayout.EAST);

        setRecipeFolder(folder);
    }

    public RecipePanel(AFolderNode folder)
    {
        initComponents(folder);
    }

    private void newRecepie()
    {
        // The action class is loaded by name on first use and cached in newRecipeActionClass; if
        // it cannot be found, loadClass throws NoClassDefFoundError.
        CallableSystemAction action = (CallableSystemAction)SystemAction.get(newRecipeActionClass == null ? (newRecipeActionClass = loadClass("com.welvitra.nbnodes.actions.NewRecipeAction")) : newRecipeActionClass);
        action.performAction();
    }

    /**
     * Runs RegisterAction with the folder's current child nodes, wrapped in a fixed lookup, as its
     * context. If the folder has no children, nothing happens.
     */
    private void eatRecipe()
    {
        RegisterAction action = (RegisterAction)SystemAction.get(registerActionClass == null ? (registerActionClass = loadClass("com.welvitra.nbnodes.actions.RegisterAction")) : registerActionClass);
        if (action == null || ! (action instanceof RegisterAction)) return ;

        Lookup		actionContext;
        Action              ctxaction;
        PFolderNode     pfolder = (PFolderNode)folder;
        Node[] tnodes = pfolder.getChildren() .getNodes();
        if (tnodes == null || tnodes.length <= 0) return ;

        actionContext = Lookups.fixed(tnodes);
        ctxaction = action.createContextAwareInstance(actionContext);
        ctxaction.actionPerformed(null);

    }


    /**
     * Copies the folder's aggregate into a new food record and stores it in a folder named by the
     * Recipe.AggregateFolderName bundle message under food. If the food tree view is not current,
     * it then switches to that view and refreshes it at the new folder and record. A DBException
     * is reported and nothing further runs.
     */
    private void aggregateRecipe()
    {
        if (folder == null) return ;

        try
        {
            PFolderNode pfolder = (PFolderNode)folder;
            ALeafRecord rec = (ALeafRecord)pfolder.getAggregate();
            ALeafRecord aggRecord = (ALeafRecord)rec.createCopy();

            // Clears the copied ID; after insertRecord, getID is read back as the inserted
            // record's ID for the view refresh.
            aggRecord.setID(0L);
            // A zero serving size becomes one serving in the default unit, e.g. 0 becomes 1.0 with
            // UnitOfMeasure.DEFAULT_UOM_INDEX; a nonzero size is kept.
            if (aggRecord.getDefServingSize() == 0)
            {
                aggRecord.setDefServingSize(1.0d);
                aggRecord.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
            }
            ((AbRecord)aggRecord).setCT(new Time (Utils.getTodayDate().getTime()));
            String aggregate_folder_name = BWMBundle.getMessage(getClass(), "Recipe.AggregateFolderName");
            String path[] = new String[] {"food",aggregate_folder_name};
            // makeDirs is given ID 1 and the two-element path; the ID it returns becomes the
            // copy's parent and the first ID passed to refresh.
            long aggregate_folder_id = pfolder.getDatabase().makeDirs(1L, path, 0);
            aggRecord.setParentID(aggregate_folder_id);
            // For a folder named Soup, the copy is named Soup[aggregate of recipe].
            aggRecord.setName(new StringBuffer ().append(pfolder.getName()).append("[aggregate of recipe]").toString());
            pfolder.getDatabase().insertRecord(aggRecord,true);
            long insertRecord_id = aggRecord.getID();
            
            BWMBeanTreeView view = getCurrentView();
            String viewName = "com.welvitra.views.food.FoodTreeView";
            // The view is switched and refreshed only when there is no current view or its class
            // is not FoodTreeView; if that view is already current, no refresh happens.
            if (view == null || ! view.getClass().getName().equals(viewName))
            {
                CallableSystemAction action = (CallableSystemAction)SystemAction.get(switchViewActionClass == null ? (switchViewActionClass = loadClass("com.welvitra.nbnodes.actions.SwitchViewAction")) : switchViewActionClass);
                if (action != null)
                {
                    action.putValue("AViewNavigator.buttonName", viewName);
                    action.performAction();
                    long[] IDs = new long[] { aggregate_folder_id, insertRecord_id};
                    view = getCurrentView();
                    view.refresh(null, IDs);
                }
            }
            
            
        }
        catch (DBException ex)
        {
                ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Asks for OK/Cancel confirmation showing the folder's display name. Only OK removes the panel
     * and destroys the folder node, and any exception is reported through ErrorManager.
     */
    private void delRecipe()
    {
        if (folder == null) return ;

        try
        {


            NotifyDescriptor.Confirmation confirm = new NotifyDescriptor.Confirmation(
                                new StringBuffer().append(BWMBundle.getMessage(getClass(), "RecipePanel.deleteComfirmationMessage")).append(" \"").append(folder.getDisplayName()).append("\" ?").toString(),
                                BWMBundle.getMessage(getClass(), "RecipePanel.deleteComfirmationTitle"),
                                NotifyDescriptor.OK_CANCEL_OPTION);
            if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(confirm)))
            {
                // Removing the panel first means that, while it is displayed, removeNotify runs
                // focusLost and saves the notes before the folder is destroyed.
                getParent().remove(this);
                ((PFolderNode)folder).destroy();
            }
        }
        catch (Exception ex)
        {
                ErrorManager.getDefault().notify(ex);
        }

    }

    /**
     * A null folder leaves the table unchanged; otherwise the folder is cast to APropNode and
     * becomes the table's selected node.
     */
    public void setRecipeFolder(AFolderNode folder)
    {
        if (folder != null)
            recepieTablePanel.setSelectedNode((APropNode)folder);
    }

     /**
      * Looks up the tree view in the root node's lookup by class; returns null when there is no
      * root node or no view in that lookup.
      */
     private BWMBeanTreeView getCurrentView()
     {
         Node node = BWMUtils.getRootNode();
         if (node == null) return null;

         Object view = node.getLookup().lookup(bwmBeanTreeViewClass == null ? (bwmBeanTreeViewClass = loadClass ("com.welvitra.views.BWMBeanTreeView")) : bwmBeanTreeViewClass);
         if (view == null) return null;

         return (BWMBeanTreeView)view;
     }
     
    public void focusGained(FocusEvent e)
    {
    }

    /**
     * Writes the buffered notes as the comment property, turning auto-save on for that one update
     * and off again afterwards. Nothing is written while the buffer is empty, which holds before
     * the first edit and after the text is cleared.
     */
    public void focusLost(FocusEvent e)
    {
        if (folder != null && commentsText.length() != 0)
        {
            //update comments of folder record
            ((PFolderNode)folder).setAutoSaveMode(true);
            ((PropNode)folder).updatePropertyChange("comment","",commentsText.toString());
            ((PFolderNode)folder).setAutoSaveMode(false);
        }
    }

    /**
     * Empty; only the no-argument constructor calls it.
     */
    private void initComponents() {
    }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
   * callers that look up action classes by name need no checked-exception handling.
   */
  static Class  loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Each field caches one class loaded by name: set on first use by the lookups above and reused
   * afterwards.
   */
  static Class newRecipeActionClass;
  static Class registerActionClass;
  static Class switchViewActionClass;
  static Class bwmBeanTreeViewClass;

}
