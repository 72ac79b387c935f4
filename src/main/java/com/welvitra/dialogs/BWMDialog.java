package com.welvitra.dialogs;

import com.welvitra.common.BWMUtils;

import javax.swing.JDialog;

/**
 * The parent of every BWM dialog: owned by the main window, it keeps the button that closed it.
 */
public class BWMDialog extends JDialog {

    public static final int OK_BUTTON = 0;
    public static final int CANCEL_BUTTON = 1;

    protected int result = CANCEL_BUTTON;

    public BWMDialog() {
        this(true, false);
    }

    public BWMDialog(boolean modal, boolean resizable) {
        super(BWMUtils.getMainWindow(), modal);
        setResizable(resizable);
    }

    public int getResult() {
        return result;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }
}
