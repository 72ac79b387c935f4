/*
 * Wraps the shared MoveToTrashAction in a toolbar button, passed uncast, with the flag true.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.nbnodes.actions.MoveToTrashAction;

import org.openide.util.actions.SystemAction;

public class MoveToTrashButton extends ToolbarButton
{	
	public MoveToTrashButton()
	{
		super(SystemAction.get(MoveToTrashAction.class), true);
	}

}
