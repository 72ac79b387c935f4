/*
 * Wraps the shared AddNewCategoryAction instance, cast to CallableSystemAction, in a toolbar
 * button with the flag true.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.nbnodes.actions.AddNewCategoryAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class NewCategoryButton extends ToolbarButton
{	
	public NewCategoryButton()
	{
		super((CallableSystemAction)SystemAction.get(AddNewCategoryAction.class), true);
	}

}
