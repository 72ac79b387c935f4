/*
 * Wraps the shared AddNewItemAction instance, cast to CallableSystemAction, in a toolbar button
 * with the flag true.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.nbnodes.actions.AddNewItemAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class NewItemButton extends ToolbarButton
{	
	public NewItemButton()
	{
		super((CallableSystemAction)SystemAction.get(AddNewItemAction.class), true);
	}

}
