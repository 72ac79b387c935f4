/*
 * Builds the read-only summary for the final step once, at construction time, from the current
 * user's stored personal data and diet plan. initModelProp collects twelve values and fills them
 * into the bundle pattern "UserVisualSummaryPanel.summary", then sets the result on one label. If
 * a value in the model changes after the panel is built, the label keeps the old text.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.DBException;
import com.welvitra.model.BMR;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.openide.ErrorManager;

/**
 * The last step of the set up and new diet wizards: shows the personal data and the
 * diet plan entered in the steps before; Finish saves them.
 */
public class UserVisualSummaryPanel extends JPanel {

    /** Creates new form UserVisualSummaryPanel */
    public UserVisualSummaryPanel() {
        // The components must exist before initModelProp runs, because it writes into lbSummary.
        initComponents();
        try {
            initModelProp();
        } catch (BWMException ex) {
            // Only reported, not rethrown, so the wizard step still opens, with an empty summary.
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
        }
    }

    public String getName() {
        return BWMBundle.getMessage(UserVisualSummaryPanel.class, "UVP_SummaryName");
    }

    private void initComponents() {
        lbTitle = new JLabel();
        jSeparator1 = new JSeparator();
        lbSummary = new JLabel();

        // The fixed 400 x 311 size matches the preferred size of the welcome step, so the wizard
        // keeps one size across its steps.
        setMaximumSize(new java.awt.Dimension(400, 311));
        setMinimumSize(new java.awt.Dimension(400, 311));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(400, 311));
        setLayout(new BorderLayout(0, 6));

        lbTitle.setText(BWMBundle.getMessage(UserVisualSummaryPanel.class, "UserVisualSummaryPanel.lbTitle.text"));
        lbTitle.setFont(lbTitle.getFont().deriveFont(Font.BOLD));
        lbSummary.setVerticalAlignment(SwingConstants.TOP);
        lbSummary.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 0));

        JPanel top = new JPanel(new BorderLayout(0, 4));
        top.setOpaque(false);
        top.add(lbTitle, BorderLayout.NORTH);
        top.add(jSeparator1, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(lbSummary, BorderLayout.CENTER);
    }

    /**
     * Before the setup is complete the model throws SetupIsNotCompleated; it is wrapped in
     * BWMException so the constructor reports it, and no text is set.
     */
    protected void initModelProp() throws BWMException {
        AUser user = Model.Factory.getInstance().getCurrentUser();
        AUserPersonalInfo personal = null;
        ADietPlan plan = null;
        try {
            personal = user.getUserPersonalInfo();
            plan = user.getDietPlan();
        } catch (DBException.SetupIsNotCompleated ex) {
            throw new BWMException(ex);
        }
        boolean imperial = personal.isImperial();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String units = getMessage(imperial ? "WD_LbInS" : "WD_KgInS");

        String height;
        int allcm = personal.getHeight();
        // Height is stored in centimetres. In imperial it is shown in feet and inches, so if
        // CmToInch returns 71, that gives 5 ft 11 in. In metric, 180 cm gives 1 m 80 cm.
        if (imperial) {
            long allinch = Utils.CmToInch(allcm);
            height = (allinch / 12) + " " + getMessage("USP_Ft") + " " + (allinch % 12) + " " + getMessage("USP_In"); // NOI18N
        } else {
            height = (allcm / 100) + " " + getMessage("USP_Meter") + " " + (allcm % 100) + " " + getMessage("USP_CMeter"); // NOI18N
        }

        String goalType;
        if (plan.isKeepWeight()) {
            goalType = getMessage("USP_GoalTypeKeep");
        } else if (plan.isGainWeight()) {
            goalType = getMessage("USP_GoalTypeIncrease");
        } else {
            goalType = getMessage("USP_GoalTypeDecrease");
        }

        String activity = personal.getDefActivityLevel();
        // The BMR uses the start weight of the plan and the index of the user's default activity
        // level.
        BMR bmr = new BMR(allcm, plan.getStartWeight(), personal.getAge(), personal.isMale(),
                ModelUtils.getActivityLevelIndex(activity));

        // The order here sets placeholders {0} to {11} of the bundle pattern, so reordering it
        // mixes up the summary. A null birthday shows as empty text, and a plan that keeps the
        // weight shows a weekly change of "0" whatever is stored.
        Object[] args = new Object[] {
            personal.getUserName(),
            getMessage(personal.isMale() ? "USP_Male" : "USP_Female"),
            personal.getBirthday() == null ? "" : df.format(personal.getBirthday()),
            height,
            getWeight(plan.getStartWeight(), imperial) + " " + units, // NOI18N
            getMessage(activity),
            goalType,
            getWeight(plan.getEndWeight(), imperial) + " " + units, // NOI18N
            (plan.isKeepWeight() ? "0" : getWeight(plan.getWeeklyChange(), imperial)) + " " + units, // NOI18N
            df.format(plan.getStartDate()),
            df.format(plan.getEndDate()),
            String.valueOf(Math.round(bmr.getValue()))
        };
        lbSummary.setText(MessageFormat.format(getMessage("UserVisualSummaryPanel.summary"), args));
    }

    /**
     * Weights are stored in kg and converted to pounds only for display, then passed through
     * Utils.roundValue with 1.
     */
    private static String getWeight(double weightKg, boolean imperial) {
        double value = imperial ? Utils.KgToLbs(weightKg, false) : weightKg;
        return String.valueOf(Utils.roundValue(value, 1));
    }

    private static String getMessage(String key) {
        return BWMBundle.getMessage(UserVisualSummaryPanel.class, key);
    }

    private JLabel lbTitle;
    private JSeparator jSeparator1;
    private JLabel lbSummary;
}
