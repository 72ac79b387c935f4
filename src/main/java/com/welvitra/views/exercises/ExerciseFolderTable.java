package com.welvitra.views.exercises;

import com.welvitra.controls.tables.BWMListTable;

import org.openide.explorer.ExplorerManager;

public class ExerciseFolderTable extends BWMListTable
{
    /**
     * Called when the component is added to a toplevel component.
     * This initializes ExplorerManager.
     */

    @Override
    public void addNotify()
    {
        super.addNotify();
        explorer = ExplorerManager.find(this);
    }

    /**
     * Called when the component is removed from a toplevel component.
     * This nullifies the Explorer Manager reference.
     */
    @Override
    public void removeNotify()
    {
        explorer = null;
        super.removeNotify();
    }
}
