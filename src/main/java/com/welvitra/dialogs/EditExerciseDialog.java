package com.welvitra.dialogs;

import com.welvitra.common.BWMUtils;
import com.welvitra.nbnodes.ExerciseNode;

/**
 * Editor of an exercise item: the exercise panel of EditNodeDialog.
 */
public class EditExerciseDialog extends EditNodeDialog {

    public EditExerciseDialog(boolean modal, ExerciseNode node) {
        super(BWMUtils.getMainWindow(), modal, node);
    }

    public void setVisible(boolean visible) {
        if (visible)
            showDialog();
        else
            super.setVisible(false);
    }
}
