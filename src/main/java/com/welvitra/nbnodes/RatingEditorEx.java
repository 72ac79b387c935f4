package com.welvitra.nbnodes;

import com.welvitra.common.Colors;
import com.welvitra.controls.GradientPaintPanel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.openide.ErrorManager;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.PropertyModel;
import org.openide.util.Utilities;

/**
 * OnRatingEditor to be used inside the Rating Property of BRecord
 * Use "rated_full_star.png" image for "On" Star
 * "empty_star.png" for "Off" Star
 */
public class RatingEditorEx extends PropertyEditorSupport implements ExPropertyEditor, InplaceEditor.Factory
{
    /**
     * This is created once per RatingEditorEx and reused; each connect() reloads its value.
     */
    private InplaceEditor ed = null;

    public RatingEditorEx() {}

    /** Attach environment
     * @see ExPropertyEditor */
    public void attachEnv(PropertyEnv env)
    {
        // Registering this factory makes the property sheet use the star panel for inline editing.
        env.registerInplaceEditorFactory(this);
    }

    /** Implementation of the InplaceEditor.Factory interface */
    public InplaceEditor getInplaceEditor()
    {
        // The value passed here only seeds the first instance.
        if (ed == null) ed = new RatingInplaceEditor((Integer)getValue());
        return ed;
    }

    static public class RatingInplaceEditor
            extends GradientPaintPanel
            implements InplaceEditor, MouseListener
    {
        private PropertyEditor editor = null;
        protected Integer currentValue  = null;
        private PropertyModel model = null;

        public RatingInplaceEditor(Integer value)
        {
            super();
            currentValue = value;
            // A null property value is shown as zero stars.
            if (currentValue == null) currentValue = new Integer(0);
            initComponents();
        }


        /** Connect the inplace editor to the given propery editor.
         * @param propertyEditor property editor to work with
         */
        public void connect (PropertyEditor propertyEditor, PropertyEnv env)
        {
            editor = propertyEditor;
            // reset() parses the property editor's value from its text, so the editor must be
            // non-null and hold a value whose text is an integer, or this throws.
            reset();
        }

        /** Get the component which as representing the inplace editor.
         *
         * @return component representing the editor
         */
        public JComponent getComponent() {return this;}

        /** Clears the editor so it no longer keeps any references but the editor itself.
         * The cleared editor will passed to "free" the inplace editor which may cache it on
         * next call to getInplaceEditor.
         */
        public void clear() {editor = null;model = null;}

        /** Get the current value that is in the inplace editor.
         */
        public Object getValue() {return currentValue;}

        /** Set the current value that is in the inplace editor.
         * @param value value to set to the editor
         */
        public void setValue(Object value)
        {
            // A value that is not an Integer makes this cast throw.
            currentValue = (Integer) value;
            try
            {
                // The property model, when set, takes precedence over the property editor. With
                // neither set, only the local value changes.
                if (getPropertyModel() != null) getPropertyModel().setValue(currentValue);
                else if (editor != null) editor.setValue(currentValue);
            }
            catch (InvocationTargetException ex)
            {
                ErrorManager.getDefault().notify(ex);
            }
        }

        /** Whether the inplace editor really displays the value or just in the given place.
         * The typical example of <em>false</em> result is for a check box, which usually
         * only draws its checkmark.
         * @return true if the value is displayed
         */
        public boolean supportsTextEntry() {return false;}

        /** Reset any internal state.
         */
        public void reset() { currentValue = new Integer( editor.getValue().toString()); updateView(currentValue.intValue()); }

        /** Add/remove action listener
         */
        public void addActionListener(ActionListener al){}
        public void removeActionListener(ActionListener al){}

        /** Returns set of keystrokes that is used by the editor.
         * The keystrokes are typically used by passing them to an
         * {@link org.openide.explorer.propertysheet.InplaceEditor.InputMap}
         * which is used to message the editor. The editor usually does
         * some reaction based on the incoming event.
         *
         * @return keystrokes the editor uses
         */
        public KeyStroke[] getKeyStrokes(){ return new KeyStroke[0];}

        /** The property editor currently associated with this inplace editor.
         * This property editor cannot be changed. To attach to a different property editor
         * the clear() method must first be called, connect() later.
         */
        public PropertyEditor getPropertyEditor() {return  editor;}

        /** Get the property model that defines the component in the property sheet
         * where this inplace editor is curently attached to or null.
         */
        public PropertyModel getPropertyModel() {return model;}

        /** Useful when using TableUI and when the inplace editor is shared for multiple cells 
         * in the table. In such case the editor is shared and getPropertyModel returns null.
         */
        public void setPropertyModel(PropertyModel pm) {model=pm;}

        /** Determine whether the component is able to accept the inplace editor. If so
         * the component returns true, if not it passes the component to parent
         * component and asks the same question and so on.
         */
        public boolean isKnownComponent(Component comp) { return (comp == this); }


        private String selected_icon_path   = "com/welvitra/nbnodes/rated_full_star.png";
        private String unselected_icon_path = "com/welvitra/nbnodes/empty_star.png";
        private ImageIcon selectedIcon = null;
        private ImageIcon unselectedIcon = null;
        private JLabel[] iconStars = new JLabel[5];

        protected void initComponents()
        {
            Image image = Utilities.loadImage(selected_icon_path);
            selectedIcon = new ImageIcon(image);
            image = Utilities.loadImage(unselected_icon_path);
            unselectedIcon = new ImageIcon(image);
            setLayout(new GridLayout(1,5));
            for (int i=0; i < iconStars.length; i++)
            {
                iconStars[i] = new JLabel();
                iconStars[i].setIcon(selectedIcon);
                iconStars[i].setDisabledIcon(unselectedIcon);
                iconStars[i].addMouseListener(this);
                // The enabled flag is the star's state: enabled shows the full star and disabled
                // shows the empty one, so all stars begin off.
                iconStars[i].setEnabled(false);
                // the label name holds the rating it stands for (1..5)
                iconStars[i].setName( ""+(i+1));
                add(iconStars[i]);
            }
            setBackground(Colors.RATING_EDITOR_BG_COLOR);
            updateView(currentValue);
        }

        public void mouseClicked(MouseEvent e)  {}

        public void mousePressed(MouseEvent e)
        {
            Component source = e.getComponent();
            // Only plain JLabel sources are handled, which matches the star labels built in
            // initComponents.
            if (source == null || source.getClass() != JLabel.class) return;

            JLabel label = (JLabel) source;
            String index = label.getName();
            if (index == null || index.equals("")) return;
            setNewRating(index);

            invalidate();
        }

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e){}

        public void mouseExited(MouseEvent e){}


        private void setNewRating(String index)
        {
            int newRating = 0;
            // clicking the first star again clears the rating
            if (index.equals("1"))
            {
                // At rating 1, a click on star 1 gives 0; at any other rating it gives 1. Every
                // other star always sets its own number, so clicking star 3 at rating 3 keeps 3.
                if (currentValue.intValue()!=1) newRating=1;else newRating=0;
            }       
            else
            newRating = Integer.parseInt(index);
            setValue( new Integer(newRating));
           
            // This runs even when the property write failed, since setValue only reports that
            // error.
            updateView(newRating);
            
        }

        /**
         * newRating must lie within 0..5. A larger value runs past the five labels, and 0 or less
         * leaves every star off. For example, 3 lights stars 1 to 3.
         */
        public void updateView(int newRating)
        {
            // All stars go off first so that a lower rating also turns off the higher ones.
            for (int i=0; i < iconStars.length; i++)
                iconStars[i].setEnabled(false);
            for (int i=0; i<newRating;i++)
            {
                iconStars[i].setEnabled(true);
            }
        }


    }

}
