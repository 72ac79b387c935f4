/*
 * Edits a node property as text whose document is a private AbstractNumberDocument subclass.
 * initComponent installs that document, then shows the property's current value. The document
 * passes values back through updateFieldValue to the inherited updateValue.
 */
package com.welvitra.nbnodes;

import com.welvitra.controls.AbstractNumberDocument;

import java.lang.reflect.InvocationTargetException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;

public class NumberPropertyEditor extends StringPropertyEditor{

    /** Creates a new instance of NumberPropertyEditor */
    public NumberPropertyEditor(Node.Property property) {
        super(property);
    }
    
    protected void initComponent() {
        setDocument(new NumberPropertyDocument());
        Object value=null;
        try {
            value = property.getValue();
        } catch(InvocationTargetException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch(IllegalAccessException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        String text=null;
        // A null value, or one whose read failed and was reported, shows as an empty field rather
        // than the text "null".
        if (value==null)
            text="" ;
        else
            text=value.toString();
        setText(text);
    }
    
    private class NumberPropertyDocument extends AbstractNumberDocument {

        public NumberPropertyDocument() {
        }

        public void updateFieldValue(Object newValue) {
            // Forwards to the editor instance that owns this document.
            NumberPropertyEditor.this.updateValue(newValue);
        }

    }
    
}
