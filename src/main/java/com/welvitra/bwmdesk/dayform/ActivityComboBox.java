/*
 * Combo box that lists user activity levels by localized name and shows each level's localized
 * description as an HTML tooltip. The tooltip appears both on the list rows and on the selected
 * item. Names are kept in a list by index and in a map from name to description. The renderer and
 * the item listener both look up descriptions through these two collections.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.model.spi.Model;
import com.welvitra.options.panels.UserVisualActivityPanel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ActivityComboBox extends JComboBox implements ItemListener
{
    public ActivityComboBox()
    {
        // Items are loaded before the listener is attached, so the selection changes caused by
        // filling the box do not reach itemStateChanged.
        initComponent();
        addItemListener(this);
    }
    
    private void initComponent()
    {
        removeAllItems();
        for (int i = 0; i < Model.USER_ACTIVITY_LEVEL_LIST.length; i++)
        {
            String name = BWMBundle.getMessage(UserVisualActivityPanel.class, Model.USER_ACTIVITY_LEVEL_LIST[i]);
            String desc = BWMBundle.getMessage(UserVisualActivityPanel.class, Model.USER_ACTIVITY_LEVEL_LIST[i]+"_desc");
            itemsList.add(name);
            // If two levels have the same localized name, the later description replaces the
            // earlier one in the map.
            displayMap.put(name, desc);
            addItem(name);
        }
        setRenderer(new ToolTipComboBoxRenderer());
    }    
    
    class ToolTipComboBoxRenderer extends BasicComboBoxRenderer 
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus ); 
            // Index -1 is the closed box's own display area, which has no list row to look up.
            if (index != -1) 
            { 
                String toolTip = (String)displayMap.get(itemsList.get(index));
                toolTip = parseTooltip(toolTip);
                setToolTipText(toolTip); 
            } 

            // Adds three pixels of padding on the left and right each time a cell is rendered.
            setBorder(new EmptyBorder(0,3,0,3));
            return this;
        }
    }
    
    ArrayList itemsList = new ArrayList();
    HashMap displayMap = new HashMap();

    public void setSelectedIndex(int anIndex)
    {
        super.setSelectedIndex(anIndex);
    }

    public void itemStateChanged(ItemEvent e)
    {
        // The selected index matches a position in itemsList because the box and the list were
        // filled in the same loop order.
        int selectedIdnex = getSelectedIndex();
        String toolTip = (String)displayMap.get(itemsList.get(selectedIdnex));
        toolTip = parseTooltip(toolTip);
        setToolTipText(toolTip);
    }

    // turns "!-"-separated description parts into multi-line HTML
    private String parseTooltip(String str)
    {
        // For example, "Light work!-Walks daily" splits into two parts and becomes "<html>Light
        // work<br>Walks daily</html>".
        String[] tips = str.split("!-");
        StringBuffer buf = new StringBuffer("<html>");
        for (int i = 0; i < tips.length; i++)
        {
            String string = tips[i];
            buf.append(string);
            // The closing tag takes the place of a break after the last part, so the result never
            // ends with a trailing <br>.
            if (i == tips.length - 1)
                buf.append("</html>");
            else
                buf.append("<br>");
        }
        return buf.toString();
        
    }

}
