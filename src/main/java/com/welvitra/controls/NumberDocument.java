package com.welvitra.controls;

/**
 * Document of a text field that accepts only a number; the value is read
 * back from the field's text.
 */
@SuppressWarnings("serial")
public class NumberDocument extends AbstractNumberDocument {

    public void updateFieldValue(Object newValue) {
    }
}
