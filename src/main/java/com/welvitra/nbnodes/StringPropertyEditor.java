/*
 * A text field bound to a single node property. It shows the property's value when built, writes
 * each text change back through a document listener, and fires a "value" property change. Failures
 * to read or write the property are reported through ErrorManager and never thrown.
 */
package com.welvitra.nbnodes;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.ErrorManager;
import org.openide.nodes.Node;

/**
 * Text field that edits a node property in place (the custom properties of an item).
 */
public class StringPropertyEditor extends JTextField implements CustomPropertyEditor {

    protected Node.Property property;

    /** Creates a new instance of StringPropertyEditor */
    public StringPropertyEditor(Node.Property property) {
        this.property = property;
        initComponent();
    }

    protected void initComponent() {
        Object value = null;
        try {
            value = property.getValue();
        } catch (InvocationTargetException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (IllegalAccessException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        // A null value, or one that failed to load, shows as empty text.
        setText(value == null ? "" : value.toString());
        // Every insert or remove, and so every keystroke, writes the whole text back.
        // changedUpdate only reports attribute changes and is ignored.
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateValue(getText());
            }
            public void removeUpdate(DocumentEvent e) {
                updateValue(getText());
            }
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Writes the edited value into the property. */
    protected void updateValue(Object newValue) {
        try {
            Object oldValue = property.getValue();
            // An unchanged value is neither written nor announced.
            if (newValue == null ? oldValue == null : newValue.equals(oldValue))
                return;
            property.setValue(newValue);
            firePropertyChange("value", oldValue, newValue);
        } catch (InvocationTargetException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (IllegalAccessException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public void setPropertyValue(final Object value) {
        // setText triggers the listener, which writes the text as a String first. The next call
        // then stores the given object, so it is the final value even when it is not a String.
        setText(value == null ? "" : value.toString());
        updateValue(value);
    }

    public Object getPropertyValue() {
        try {
            return property.getValue();
        } catch (InvocationTargetException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (IllegalAccessException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        // null means the property could not be read.
        return null;
    }
}
