/*
 * Wraps the shared DailyReportAction instance from SystemAction.get in a toolbar button, with a
 * tooltip read from the message bundle under this class's key.
 */
package com.welvitra.controls.toolbarbuttons;

import com.welvitra.common.BWMBundle;
import com.welvitra.nbnodes.actions.DailyReportAction;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class DailyReportButton extends ToolbarButton
{	
	public DailyReportButton()
	{
		super((CallableSystemAction)SystemAction.get(DailyReportAction.class));
		setToolTipText(BWMBundle.getMessage(this.getClass(), "btnDailyReport.toolTipText"));
	}

}
