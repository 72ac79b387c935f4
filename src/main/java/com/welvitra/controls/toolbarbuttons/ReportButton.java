/*
 * Wraps the shared ReportAction instance in a toolbar button and sets its tooltip from the message
 * bundle under this class's key.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.common.BWMBundle;
import com.welvitra.nbnodes.actions.ReportAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class ReportButton extends ToolbarButton
{	
	public ReportButton()
	{
		super((CallableSystemAction)SystemAction.get(ReportAction.class));
		setToolTipText(BWMBundle.getMessage(this.getClass(), "btnReport.toolTipText"));
	}
}
