/*
 * Renders a journal's non-food records as an HTML list table with one row per exercise, plus a
 * closing summary row. generateTable first adds the localized headers, then filters the records
 * and hands each exercise to addPropertyRow. addPropertyRow formats the name, amount-with-unit and
 * calories cells and appends the row. Row colors and column widths come from fields of
 * ListHTMLTable. If no exercise is found, the built content is cleared and replaced by a single
 * empty-list row.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.ErrorManager;

public class ExercisesListTable extends ListHTMLTable {
    /**
     * Each entry is a record property name and also a bundle key for its header; addPropertyRow
     * matches on these exact strings to format each cell.
     */
    String[] columns = { "name", "amount", "calories" };

    /**
     * Creates a new instance of ExercisesListTable
     */
    public ExercisesListTable(String style) {
        super(style);
    }

    public ExercisesListTable(String style, String attr) {
        super(style, attr);
    }

    public void generateTable(ResourceBundle bundle, List records,
                              ADateBalance balance) {
        for (int i = 0; i < columns.length; i++)
            this.addHeader(bundle.getString(columns[i]));
        insertHeader();
        boolean added = false;
        // i flips sign on each added row to alternate colors: it starts at -1, so row 1 gets
        // color2 and sets i to 1, row 2 gets color1 and sets i to -1, and so on.
        int i = -1;
        String color = "";
        int count = 0;
        for (Iterator it = records.iterator(); it.hasNext();) {
            BLeafRecord rec = (BLeafRecord) it.next();
            // Food records are skipped, so only exercises are counted and shown.
            if (!rec.isFood()) {
                if (i > 0)
                    color = color1;
                else
                    color = color2;
                i = i * -1;
                addPropertyRow(rec, columns, bundle, color,
                               CSSStyles.ReportListStyle,
                               CSSStyles.ListTableValuesStyle);
                added = true;
                count++;
            }
        }
        if (!added) {
            // Called only when every record was food or the list was empty; the headers added
            // earlier are part of what it clears.
            clearHTML();
            addEmptyRow(bundle.getString("Empty_List"));
        } else {
            // A count of 1 takes the singular key Exercises_Count1, and any larger count takes
            // Exercises_Count. With 3 rows the summary reads as the Cat_Exercises_Summary text
            // followed by "(3 <label>)".
            String lable = (count > 1) ? bundle.getString("Exercises_Count") :
                bundle.getString("Exercises_Count1");
            String summaryName =
                new StringBuffer().append(bundle.getString("Cat_Exercises_Summary")).append(" (").append(count).append(" ").append(lable).append(")").toString();
            String exercise =
                new StringBuffer().append(Utils.roundValue(balance.getExercise(),
                                                           1)).append(" ").append(bundle.getString("dcalories")).toString();
            String sumRow =
                HTMLTag.getTableRowTag(new String[] {
                                       HTMLTag.getStyledTableCellTag(CSSStyles.ReportSummaryStyle,
                                                                     summaryName),
                                       HTMLTag.getStyledTableCellTag(CSSStyles.ReportSummaryStyle,
                                                                     "&nbsp"),
                                       HTMLTag.getStyledTableCellTag(CSSStyles.ReportSummaryStyle,
                                                                     exercise)
            });
            addRow(sumRow);
        }

    }

    /**
     * parameters is the row color from generateTable and goes to the tr tag. style1 is applied to
     * the name cell and style2 to the amount and calories cells.
     */
    private void addPropertyRow(BLeafRecord record, String[] tableColumns,
                                ResourceBundle bundle, String parameters,
                                String style1, String style2) {

        String[] columnTexts = new String[tableColumns.length];
        for (int i = 0; i < tableColumns.length; i++) {
            String propName = tableColumns[i];
            StringBuffer result = new StringBuffer();

            try {
                result.append(record.getPropertyValue(propName).toString());
            } catch (DBException ex) {
                // The error is only reported; the cell carries on with whatever text was appended,
                // which may be none.
                ErrorManager.getDefault().notify(ex);

            }
            if (propName.equals("name")) {
                result =
                        new StringBuffer(HTMLTag.getStyledTableCellTag(style1,
                                                                       result.toString(),new StringBuffer().append("width=\"").append(nameWidth).append("\"").toString()));
            } else if (propName.equals("amount")) {
                // XOR removes the journal UOM flag bit when it is set, giving the plain unit index
                // used in ExerciseUOMS.
                int uom = record.getUOM() ^ AJournalItem.JORNAL_ITEM_UOM_FLAG;
                String uomStr = "";
                for (int z = 0;
                     z < ExerciseItemRecord.ExerciseUOMS.length; z++) {
                    // A unit name is looked up only when the index is one of ExerciseUOMS; any
                    // other value leaves the amount with no unit text.
                    if (ExerciseItemRecord.ExerciseUOMS[z] ==
                        uom) {
                        uomStr = UnitOfMeasure.getExerciseUnitNameByIndex(uom);
                        break;
                    }
                }
                result.append(new StringBuffer().append(" ").append(uomStr).toString());
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, result.toString(), new StringBuffer().append("width=\"").append(columnsWidth).append("\"").toString()));
            } else if (propName.equals("calories")) {
                // The calories property is read as text, parsed to a double and passed to
                // Utils.roundValue with 1 before the unit label is added.
                double calories =
                    Utils.roundValue(Double.parseDouble(result.toString()), 1);
                result = new StringBuffer();
                result.append(calories);
                result.append(" ");
                result.append(bundle.getString("dcalories"));
                result = new StringBuffer(HTMLTag.getStyledTableCellTag(style2, result.toString(), new StringBuffer().append("width=\"").append(columnsWidth).append("\"").toString()));
            }
            columnTexts[i] = result.toString();
        }
        
        String recordRow = HTMLTag.getTableRowTag(columnTexts, parameters);
        addRow(recordRow);
    }
}
