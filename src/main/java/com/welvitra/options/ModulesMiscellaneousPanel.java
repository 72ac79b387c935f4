/*
 * Lists module version strings from BWMUtils.getModuleVersions in a scrollable list, with a
 * checkbox under it that switches the query mode. load() fills the list with mode 1. The checkbox
 * handler refills it with mode 3 when ticked and mode 1 when cleared. store() writes nothing back,
 * so the panel only displays. The constructor builds the components before anything can call
 * initList, which needs jList1 to exist.
 */
package com.welvitra.options;

import com.welvitra.common.BWMUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.awt.Mnemonics;

final class ModulesMiscellaneousPanel extends AbOptionsPanel {

    ModulesMiscellaneousPanel(AbOptionsPanelController controller) {
        super(controller);

        // jList1 and jCheckBox2 stay null until this runs, and both initList and the checkbox
        // handler use them.
        initComponents();
    }

    private void addElement(DefaultListModel m, String name) {
        m.addElement(name);
    }


    /**
     * Builds a new model holding each string from getModuleVersions(mode), in the order returned,
     * and swaps it into jList1. An empty result leaves the list empty, and an element that is not
     * a String throws ClassCastException at the cast.
     */
    private void initList(int mode)
    {
        

        java.util.ArrayList lst = BWMUtils.getModuleVersions(mode);

        final DefaultListModel model = new DefaultListModel();
        model.clear();

        for(int i = 0; i < lst.size(); ++i)
        {
            addElement(model, (String)lst.get(i));
        }

        jList1.setModel(model);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        jList1 = new JList();
        jCheckBox2 = new JCheckBox();

        setBackground(Color.white);
        jScrollPane1.setViewportView(jList1);

        Mnemonics.setLocalizedText(jCheckBox2, "Show all modules");
        jCheckBox2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBox2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox2.setOpaque(false);
        jCheckBox2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally the checkbox sits at the left with a stretchable gap (preferred 263) after
        // it, while the scroll pane spans the full width (preferred 372).
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jCheckBox2)
                .addContainerGap(263, Short.MAX_VALUE))
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
        );
        // Vertically the scroll pane takes the spare height (preferred 321), and the checkbox is
        // pinned below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBox2))
        );
    }//GEN-END:initComponents

    private void jCheckBox2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox2ActionPerformed
        // Ticked gives mode 3 and cleared gives mode 1, the same mode load uses, so clearing the
        // box restores the initial list.
        initList(jCheckBox2.isSelected() ? 3 : 1);
    }//GEN-LAST:event_jCheckBox2ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox jCheckBox2;
    private JList jList1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

    public void load() {
        // Always uses mode 1, even if the checkbox is still ticked from an earlier visit.
        initList(1);
    }

    /**
     * Left empty, so nothing on this panel is persisted.
     */
    public void store() {
    }

}
