/*
 * Holds two summary-report flags and persists them as "true"/"false" strings in the model from
 * Model.Factory. readProperties builds an instance from the stored keys, and writeProperties
 * stores an instance's current values back. The private constructor means instances come only from
 * readProperties.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;

import org.openide.ErrorManager;

//----------------------------------------------------------------------------------------------------------------------
//    Class SummaryReportProperties
//----------------------------------------------------------------------------------------------------------------------

public class SummaryReportProperties implements ReportProperties
{
    private boolean nutritions;
    private boolean customProperties;

    public static SummaryReportProperties readProperties()
    {
        SummaryReportProperties properties = new SummaryReportProperties();

        Model model = Model.Factory.getInstance();

        // The second argument is the fallback: "false" for custom properties and "true" for
        // nutritions.
        String isCustomProperties = model.readValue("local.reports.summary.customprops", String.valueOf(false));
        String isNutrtuions = model.readValue("local.reports.summary.nutritions", String.valueOf(true));

        // Boolean.valueOf gives true only for "true" in any letter case, so a stored "yes" or "1"
        // reads as false.
        properties.setCustomProperties(Boolean.valueOf(isCustomProperties));
        properties.setNutritions(Boolean.valueOf(isNutrtuions));
        return properties;
    }

    public static void writeProperties(SummaryReportProperties properties)
    {
        Model model = Model.Factory.getInstance();
        // A DBException goes to ErrorManager and is not rethrown. If the first write fails, the
        // second is skipped.
        try {
            model.writeValue("local.reports.summary.customprops", String.valueOf(properties.isCustomProperties()));
            model.writeValue("local.reports.summary.nutritions", String.valueOf(properties.isNutritions())); 
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    private SummaryReportProperties()
    {
    }

    public boolean isNutritions() {
        return nutritions;
    }

    public void setNutritions(boolean nutritions) {
        this.nutritions = nutritions;
    }

    public boolean isCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(boolean customProperties) {
        this.customProperties = customProperties;
    }


}
