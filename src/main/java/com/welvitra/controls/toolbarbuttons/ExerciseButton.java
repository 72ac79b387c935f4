/*
 * Builds a toolbar button driven by the shared ExerciseAction instance, cast to
 * CallableSystemAction for the ToolbarButton constructor.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.nbnodes.actions.ExerciseAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class ExerciseButton extends ToolbarButton
{

	public ExerciseButton()
	{
		super((CallableSystemAction)SystemAction.get(ExerciseAction.class));
	}

}
