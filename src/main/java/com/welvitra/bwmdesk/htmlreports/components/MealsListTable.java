/*
 * Builds the HTML table of a daily report's food entries: one row per food record, then a summary
 * row taken from the day's balance. generateTable picks the native columns from the report
 * properties. It can add custom (virtual) properties that at least one record has a value for,
 * writes the header, then renders each food record through addPropertyRow. addPropertyRow sends
 * each column either to getVirtualPropertyCell or to getPropertyCell. The virtual-property maps
 * and the food-row counter are instance state filled during generateTable and read by the cell
 * builders, so those builders rely on generateTable having run first.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.PropertyDescriptorEx;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.ErrorManager;

//----------------------------------------------------------------------------------------------------------------------
//    Class MealsListTable
//----------------------------------------------------------------------------------------------------------------------

public class MealsListTable extends ListHTMLTable
{
    /**
     * Each entry is both a bundle key for the header text and the property name read from each
     * record; generateTable uses this short set unless the report asks for food nutritions.
     */
    String[] basicColumns = {"name", "defServingSize", "calories"};
    String[] allColumns   = {"name", "defServingSize", "calories", "carbohydrate", "protein", "fat", "SFat", "fiber"};
    /**
     * Virtual property names that are never turned into columns; only the one-argument constructor
     * fills this list, so the two-argument constructor leaves it empty.
     */
    ArrayList disablingProperies = new ArrayList();
    /**
     * Maps a chosen virtual property name to its display name, so the header uses that name
     * instead of a bundle lookup.
     */
    HashMap virtualPropertiesNames = new HashMap();
    /**
     * Maps a chosen virtual property name to its descriptor; a column whose name is a key here is
     * rendered by getVirtualPropertyCell.
     */
    HashMap virtualProperties = new HashMap();

    public MealsListTable(String style) {
        super(style);
        disablingProperies.add("CT");
        disablingProperies.add("counted");
    }

    public MealsListTable(String style, String attributes)
    {
        super(style, attributes);
    }
    /**
     * Counts the food rows rendered, for the meal count that getPropertyCell shows in the summary
     * row's name cell.
     */
    int count = 0;

    /**
     * The given record is used only to get the bean info and its virtual descriptors. A property
     * becomes a column only if some record in recordsList returns a non-null value for it. For
     * example, if only the third of five records sets a property, it is still added, after the
     * native columns and in descriptor order.
     */
    protected void initVirtualProperties(ARecord record, ArrayList propertiesNames, List recordsList) {
        ExtendableLeafBeanInfo bInfo = (ExtendableLeafBeanInfo) record.findBeanInfo();
        Object[] virtProperties = bInfo.getVirtualPropertiesDescriptors();
        for (int i = 0; i < virtProperties.length; i++) {
            PropertyDescriptorEx desc = (PropertyDescriptorEx) virtProperties[i];
            String name = desc.getName();

            // The scan stops at the first non-null value, so the cost is at most one read per
            // record for each candidate property.
            if (!disablingProperies.contains(name)) {                
                Iterator it = recordsList.iterator();
                boolean isSet = false;
                while (it.hasNext()) {
                    BLeafRecord rec = (BLeafRecord) it.next();
                    Object value = rec.getVProperty(name);
                    if (value != null) {
                        isSet = true;
                        break;
                    }
                }
                if (isSet) {
                    propertiesNames.add(name);
                    virtualPropertiesNames.put(name, desc.getDisplayName());
                    virtualProperties.put(name,desc);
                }
            }
        }
    }

    public void generateTable(ResourceBundle bundle, List recordsList, ADateBalance balance, DailyReportProperties props)
    {
        String[] columns = null;

        if(props.isFoodNutritions()){
            columns = allColumns;
        } else {
            columns = basicColumns;
        }
        ArrayList propertiesNames = new ArrayList();

        for (int i = 0; i < columns.length; i++) //init native properties
        {
            propertiesNames.add(columns[i]);
        }

        // Bean info comes from the first food record; if the list holds no food record, no virtual
        // columns are added.
        if(recordsList.size() > 0 && props.isCustomProperties()){ //init virtual properties
            ARecord record = null;
            Iterator recordsIterator = recordsList.iterator();
            while (recordsIterator.hasNext()){
                BLeafRecord rec = (BLeafRecord)recordsIterator.next();
                if(rec.isFood()){
                    record = rec;
                    break;
                }
            }
            if(record != null){
                initVirtualProperties(record, propertiesNames, recordsList);
            }
        }
        
        // Column order here fixes the cell order in every row, because addPropertyRow walks this
        // same array.
        Object[] columnsNames = propertiesNames.toArray();
        for (int i = 0; i < columnsNames.length; i++) //fill header
        {
            String name = columnsNames[i].toString();
            if(virtualPropertiesNames.containsKey(name)){
                addHeader((String)virtualPropertiesNames.get(name));
            } else {
                addHeader(bundle.getString(name));
            }
        }
        insertHeader();

        Iterator recordsIterator = recordsList.iterator();
        boolean added = false;
        // i flips between -1 and 1 after each food row, so colours alternate: first row color2 (i
        // is -1), then color1 (i is 1), then color2 again; non-food records do not flip it.
        int i = -1;
        String color = "";

        while (recordsIterator.hasNext())
        {
            BLeafRecord rec = (BLeafRecord)recordsIterator.next();

            if (rec.isFood())
            {
                if (i > 0)
                {
                    color = color1; // 0.91
                }
                else
                {
                    color = color2;
                }

                i *= -1;

                addPropertyRow(rec, columnsNames, bundle, color, CSSStyles.ReportListStyle, CSSStyles.ListTableValuesStyle, false);
                added = true;
                count++;
            }

        }

        // With no food rows, clearHTML drops the header already written and a single empty-list
        // message row replaces the table.
        if (!added)
        {
            clearHTML();
            addEmptyRow(bundle.getString("Empty_List"));
        }
        else // add summary row
        {
            // The summary values come from the balance's food summary rather than being summed
            // from the rendered rows.
            BLeafRecord summRecord = (BLeafRecord) balance.getFoodSummary();

            addPropertyRow(summRecord, columnsNames, bundle, "", CSSStyles.ReportSummaryStyle, CSSStyles.ReportSummaryStyle, true);
        }

    }

    /**
     * Builds one cell per column in tableColumns order and adds them as one row; parameters is
     * passed both as row attributes and on to getPropertyCell.
     */
    private void addPropertyRow(BLeafRecord record, Object[] tableColumns, ResourceBundle bundle, String parameters,
                                String style1, String style2, boolean isSummary) {
        String[] columnTexts = new String[tableColumns.length];
        for (int i = 0; i < tableColumns.length; i++) {
            String propName = tableColumns[i].toString();

            if (virtualProperties.containsKey(propName)) {
                columnTexts[i] = getVirtualPropertyCell(propName, record, style2, isSummary);
            } else {
                columnTexts[i] = getPropertyCell(record, propName, bundle, parameters, style1, style2, isSummary);
            }

        }
        String recordRow = HTMLTag.getTableRowTag(columnTexts, parameters);
        addRow(recordRow);
    }

    /**
     * Reads the property as text, then wraps it by column kind: name uses style1 and nameWidth,
     * the other columns use style2 and columnsWidth. Numeric columns other than calories are
     * parsed from that text and rounded to one decimal.
     */
    private String getPropertyCell(BLeafRecord record, String propName, ResourceBundle bundle, String parameters,
            String style1, String style2, boolean isSummary) {
        StringBuffer result = new StringBuffer();
        Object value = null;
        try {
            value = record.getPropertyValue(propName);
            if(value != null){
                result.append(value.toString());
            }
        } catch (DBException ex) {
            // On a DBException the error is reported and the cell text stays empty.
            ErrorManager.getDefault().notify(ex);
        }

        if (propName.equals("name")) {
            if (isSummary) {
                // With count 3 the text reads the Cat_Meals_Summary string, then "(3 " plus the
                // Meals_Count label and ")"; a count of 1 or less uses the Meals_Count1 label
                // instead.
                String lable = count > 1 ? bundle.getString("Meals_Count") : bundle.getString("Meals_Count1");
                String summaryName = bundle.getString("Cat_Meals_Summary") + " (" + count + " " + lable + ")";
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style1, summaryName, "width=\""+nameWidth+"\""));
            } else {
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style1, result.toString(), "width=\""+nameWidth+"\""));
            }
        } else if (propName.equals("calories")) {
            result.append(" ").append(bundle.getString("dcalories"));
            result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, result.toString(), "width=\""+columnsWidth+"\""));
        } else if (propName.equals("defServingSize")) {
            // The serving size is rounded to one decimal, replacing the raw text already appended;
            // the summary row still shows only a non-breaking space here.
            double roundedValue = Utils.roundValue(Double.parseDouble(value.toString()), 1);
            result.setLength(0);
            result.append(roundedValue);
            if (isSummary) {
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, "&nbsp"));
            } else {
                // XOR with the journal-item flag toggles that bit, so a unit stored with the flag
                // set yields the plain index for the display-name lookup.
                result.append(" " + UnitOfMeasure.getDisplayNameByIndex(record.getUOM() ^ AJournalItem.JORNAL_ITEM_UOM_FLAG));
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, result.toString(), "width=\""+columnsWidth+"\""));
            }
        } else {
            // Nutrient columns such as carbohydrate or fat: the value text is parsed, rounded to
            // one decimal and given the grams label, for example 12.34 becomes "12.3" plus that
            // label.
            String units = bundle.getString("gramms");
            result = new StringBuffer(Double.toString(Utils.roundValue(Double.parseDouble(result.toString()), 1)));
            result.append(" " + units);
            result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, result.toString(), "width=\""+columnsWidth+"\""));
        }
        return result.toString();
    }

    /**
     * The value and the units come from the stored descriptor ("virtUnits"), so this only works
     * for names that initVirtualProperties put into virtualProperties.
     */
    private String getVirtualPropertyCell(String propName, BLeafRecord record, String style, boolean isSummary) {
        StringBuffer result = new StringBuffer("");
        
        PropertyDescriptorEx desc = (PropertyDescriptorEx) virtualProperties.get(propName);
        Object value = record.getVProperty(propName);

        Object units = desc.getValue("virtUnits"); // get units
        Object scaleFactor = desc.getValue("scaleFc");

        // In the summary row a virtual cell stays blank unless its descriptor has a non-zero
        // "scaleFc" value.
        if (isSummary && (scaleFactor == null || Double.parseDouble(scaleFactor.toString()) == 0)) {
            return HTMLTag.getStyledTableCellTag(style, result.toString(), "width=\""+columnsWidth+"\"");
        }
        if (value != null) {
            result.append(value.toString());
            result.append(units == null ? "" : " " + units.toString());
        } else {
            result.append("");
        }
        result = new StringBuffer(HTMLTag.getStyledTableCellTag(style, result.toString(), "width=\""+columnsWidth+"\""));

        return result.toString();
    }
}
