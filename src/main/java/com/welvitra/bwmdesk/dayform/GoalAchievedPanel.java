package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.options.NewDietAction;
import com.welvitra.options.UserWizardAction;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.actions.SystemAction;

/**
 * Panel of the "goal has been achieved" dialog: the user picks what to do next,
 * start a new diet or go through the user wizard again.
 */
@SuppressWarnings("serial")
public class GoalAchievedPanel extends JPanel {

    private JRadioButton rbNewDiet;
    private JRadioButton rbUserWizard;

    public GoalAchievedPanel() {
        setLayout(new GridLayout(3, 1, 0, 6));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        rbNewDiet = new JRadioButton(getMessage("GoalAchievedPanel.rbNewDiet.text"), true);
        rbUserWizard = new JRadioButton(getMessage("GoalAchievedPanel.rbUserWizard.text"));
        ButtonGroup group = new ButtonGroup();
        group.add(rbNewDiet);
        group.add(rbUserWizard);
        add(new JLabel(getMessage("GoalAchievedPanel.lbMessage.text")));
        add(rbNewDiet);
        add(rbUserWizard);
    }

    /**
     * @return the action the user chose
     */
    public UserWizardAction getSelectedAction() {
        if (rbNewDiet.isSelected()) {
            return (UserWizardAction) SystemAction.get(NewDietAction.class);
        }
        return (UserWizardAction) SystemAction.get(UserWizardAction.class);
    }

    private static String getMessage(String key) {
        return BWMBundle.getMessage(GoalAchievedPanel.class, key);
    }
}
