/*
 * Builds the zoom strip of the progress chart and turns clicks into changes of the column count of
 * the shared ChartModel. Each period button passes its index into periods to showPeriod, which
 * clamps positive day counts to the model's range and hands 0 or -1 through unchanged; the zoom
 * buttons add or remove one column. After every change selectButton redraws the period buttons so
 * that only the chosen one looks selected, or none after a one-day zoom. One mouse listener shared
 * by all period buttons switches them between hover and selected looks.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.BWMBundle;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The zoom strip of the progress chart: the period buttons (a week, a month,
 * the diet, all days) and the zoom out/in buttons that add or remove one day
 * (held pressed they keep zooming).
 */
@SuppressWarnings("serial")
public class ZoomChartPanel extends JPanel {

    /** Column counts of the period buttons; 0 the diet period, -1 all days */
    static final int[] periods = {7, 28, 0, -1};
    /**
     * Label keys of the period buttons, index for index with periods.
     */
    static final String[] periodKeys = {"ZoomChartPanel.week", "ZoomChartPanel.month", "ZoomChartPanel.diet", "ZoomChartPanel.all"};

    private ChartModel model;
    /**
     * One button per entry of periods, at the same index, so selectButton can match a button to a
     * period index.
     */
    private ChartsButton[] buttons = new ChartsButton[periods.length];

    public ZoomChartPanel(ChartModel model) {
        this.model = model;
        setOpaque(false);
        setLayout(new BorderLayout(2, 0));

        NavigationButton btnZoomOut = createZoomButton("/com/welvitra/images/zoom_out.png", "ZoomChartPanel.zoomOut");
        btnZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        });
        NavigationButton btnZoomIn = createZoomButton("/com/welvitra/images/zoom_in.png", "ZoomChartPanel.zoomIn");
        btnZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        });

        JPanel periodPanel = new JPanel(new GridLayout(1, periods.length));
        periodPanel.setOpaque(false);
        // One listener serves every period button; the button is taken from the event source.
        MouseAdapter hover = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                ChartsButton b = (ChartsButton) e.getSource();
                // Entering keeps a selection visible: a selected button becomes cursor-selected,
                // any other state becomes plain cursor.
                b.setState(b.getState() == ChartsButton.ON_SELECTED ? ChartsButton.ON_CURSOR_SELECTED : ChartsButton.ON_CURSOR);
                b.repaint();
            }

            public void mouseExited(MouseEvent e) {
                ChartsButton b = (ChartsButton) e.getSource();
                int state = b.getState();
                // Leaving turns either selected look back into selected and every other state
                // (cursor, clicked) into default.
                b.setState(state == ChartsButton.ON_CURSOR_SELECTED || state == ChartsButton.ON_SELECTED ? ChartsButton.ON_SELECTED : ChartsButton.ON_DEFAULT);
                b.repaint();
            }
        };
        for (int i = 0; i < periods.length; i++) {
            // Copied into a final local so that each button's listener keeps its own index.
            final int index = i;
            buttons[i] = new ChartsButton(BWMBundle.getMessage(ZoomChartPanel.class, periodKeys[i]));
            // Same font face as the button's own, shrunk to 10 point plain to fit four buttons in
            // one row.
            buttons[i].setFont(new Font(buttons[i].getFont().getFontName(), Font.PLAIN, 10));
            buttons[i].setMargin(new Insets(0, 0, 0, 0));
            buttons[i].setFocusable(false);
            buttons[i].addMouseListener(hover);
            buttons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showPeriod(index);
                }
            });
            periodPanel.add(buttons[i]);
        }

        add(btnZoomOut, BorderLayout.WEST);
        add(periodPanel, BorderLayout.CENTER);
        add(btnZoomIn, BorderLayout.EAST);
    }

    private NavigationButton createZoomButton(String imagePath, String tipKey) {
        NavigationButton b = new NavigationButton(imagePath);
        b.setToolTipText(BWMBundle.getMessage(ZoomChartPanel.class, tipKey));
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
        b.setFocusable(false);
        return b;
    }

    /**
     * Shows the period of the given button: its number of days (no more than the
     * chart has), the diet period or all days.
     */
    public void showPeriod(int index) {
        int count = periods[index];
        if (count > 0) {
            // Only real day counts are clamped; e.g. with a model range of 10 to 20 columns the
            // week gives max(10, min(7, 20)) = 10 and the month gives 20, while 0 and -1 go to the
            // model as they are.
            count = Math.max(model.getMinColumnCount(), Math.min(count, model.getMaxColumnCount()));
        }
        model.setColumnCount(count);
        selectButton(index);
    }

    /** One day more */
    public void zoomOut() {
        model.addColumn();
        // -1 matches no button index, so every period button goes back to default: the shown span
        // no longer equals a preset period.
        selectButton(-1);
    }

    /** One day less */
    public void zoomIn() {
        model.removeColumn();
        selectButton(-1);
    }

    private void selectButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            // setState only stores the value, so each button is repainted to show it.
            buttons[i].setState(i == index ? ChartsButton.ON_SELECTED : ChartsButton.ON_DEFAULT);
            buttons[i].repaint();
        }
    }
}
