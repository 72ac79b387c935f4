/*
 * Supplies the actions available in a table cell and computes the horizontal position of each
 * action's icon.
 */
package com.welvitra.bwmdesk.api;

import org.openide.util.actions.CallableSystemAction;

public interface ActionsProvider
{
    CallableSystemAction[] getActionsProvidedAtCell(int rowIndex, int colIndex);
    
    int getActionIconLocationX(int cellRectX, int cellRectWidth, int actionsNumber, int iconNumber);
}
