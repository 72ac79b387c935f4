/*
 * Builds a toolbar button driven by the single shared EatAction instance that SystemAction.get
 * returns.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.nbnodes.actions.EatAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class EatButton extends ToolbarButton
{
	public EatButton()
	{
		super((CallableSystemAction)SystemAction.get(EatAction.class));
	}
}
