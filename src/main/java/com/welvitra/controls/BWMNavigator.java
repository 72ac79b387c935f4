/*
 * Builds a navigator bar of view buttons and a context toolbar row from the "TabNavigator" folder
 * of the default file system. Each subfolder's lookup supplies ExplorerWindowView instances, which
 * become buttons named by their class names, and ExploreViewToolbarComponent instances, which are
 * attached to those buttons. Buttons are sorted by their position in defButtonsLabels. A mouse
 * release on a button runs switchView, which passes through a vetoable change, setSelectedTab and
 * a property change. The mouse handlers set each button's numeric state, and removeNotify stores
 * the selected button name in the model.
 */
package com.welvitra.controls;

import com.welvitra.bwmdesk.api.AViewNavigator;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.Colors;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.actions.SwitchViewAction;
import com.welvitra.options.NewDietAction;
import com.welvitra.views.ExplorerWindowView;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.FolderLookup;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

/**
 * The toolbar like bar that lets you switcing between different views
 */
@SuppressWarnings("serial")
public class BWMNavigator extends JPanel implements AViewNavigator,
		MouseListener, MouseMotionListener {

	/**
	 * The default label list
	 */
	public static final String[] defButtonsLabels = { "com.welvitra.views.food.FoodTreeView",
			"com.welvitra.views.journal.JournalView",
			"com.welvitra.views.exercises.ExerciseTreeView",
			"com.welvitra.views.labelsview.LabelView",
			"com.welvitra.views.fullview.FullView",
			"btn_Goal",
			"btn_MyTopRatedFood",
			"btn_Drugs",
	};

	/**
	 * Starts empty and is changed only by setStates. It is the value behind the "currButtonName"
	 * property events and the value that removeNotify saves.
	 */
	public String currButtonName = "";

	/**
	 * The constructor overwrites the passed labels with the sorted button names.
	 */
	private String[] currButLabels = null;

	/**
	 * Kept in sorted tab order, which is also the left-to-right order in the layout.
	 */
	private BWMNavigatorButton buttons[] = null;

	/**
	 * Stays null until setStates first runs, and the mouse handlers call equals on it, so a tab
	 * must be selected before the buttons get mouse events.
	 */
	private BWMNavigatorButton currButton;

	private Model model;

	private GradientPaintPanel ctxToolBarPanel;

	/**
	 * Returns the position of the name in defButtonsLabels, or Integer.MAX_VALUE when it is not
	 * listed, so unlisted names sort last; for example "com.welvitra.views.journal.JournalView"
	 * gives 1.
	 */
	private int findIndex(String className) {
		for (int i = 0; i < defButtonsLabels.length; i++) {
			if (className.equals(defButtonsLabels[i])) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Linear search by name that returns null when no button matches.
	 */
	private BWMNavigatorButton findButtonByName(String buttonName) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttonName.equals(buttons[i].getButtonName())) {
				return buttons[i];
			}
		}
		return null;
	}

	public BWMNavigator(String[] labels) {
		currButLabels = labels;
		model = Model.Factory.getInstance();

		FileObject f = Repository.getDefault().getDefaultFileSystem().getRoot()
				.getFileObject("TabNavigator");

		FileObject[] arr = f.getChildren();
		ArrayList tabbutons = new ArrayList(10);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				// Only subfolders are read; plain files directly under "TabNavigator" are ignored.
				if (arr[i].isFolder()) {
					DataFolder fld = DataFolder.findFolder(arr[i]);

					FolderLookup lkp = new FolderLookup(fld);

					// The Class object is resolved once and cached in a static field for later
					// calls.
					Lookup.Result res = lkp.getLookup().lookup(
							new Lookup.Template(
									(explorerWindowViewClass != null) ? explorerWindowViewClass
											: (explorerWindowViewClass = classForName("com.welvitra.views.ExplorerWindowView"))));

					Collection col = res.allInstances();
					for (Iterator it = col.iterator(); it.hasNext();) {
						ExplorerWindowView elem = (ExplorerWindowView) it.next();
						// The runtime class name serves as the button's identity and is the key
						// that findIndex and the bundle lookup use.
						final String buttonName = elem.getClass().getName();
						final BWMNavigatorButton b = new BWMNavigatorButton(
								buttonName);

						tabbutons.add(b);

						// Toolbar components come from the same folder lookup, so every view found
						// in a folder gets all of that folder's toolbar components.
						res = lkp.getLookup().lookup(
								new Lookup.Template(
										(exploreViewToolbarComponentClass != null) ? exploreViewToolbarComponentClass
												: (exploreViewToolbarComponentClass = classForName("com.welvitra.controls.ExploreViewToolbarComponent"))));
						Collection btCollection = res.allInstances();

						for (Iterator it2 = btCollection.iterator(); it2
								.hasNext();) {
							ExploreViewToolbarComponent btn = (ExploreViewToolbarComponent) it2
									.next();
							b.addToolbarComponent((Component) btn);
						}
					}
				}
			}
		}

		Collections.sort(tabbutons, new TabOrderComparator());

		buttons = (BWMNavigatorButton[]) tabbutons
				.toArray(new BWMNavigatorButton[tabbutons.size()]);
		// Rebuilt after sorting so the labels match the button order.
		currButLabels = new String[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			currButLabels[i] = buttons[i].getButtonName();
		}
		initComponents();

		// Passes this navigator to SwitchViewAction under the key "AViewNavigator" so the action
		// can reach it.
		SwitchViewAction action = (SwitchViewAction) SystemAction
				.get((switchViewActionClass != null) ? switchViewActionClass
						: (switchViewActionClass = classForName("com.welvitra.nbnodes.actions.SwitchViewAction")));
		if (action != null) {
			action.putValue("AViewNavigator", this);
		}
	}

	/**
	 * buttonName must name an existing button. A veto throws before anything changes, and the
	 * exception is then reported.
	 */
	public void switchView(String buttonName) {
		try {
			final BWMNavigatorButton b = findButtonByName(buttonName);
			fireVetoableChange("currButtonName", currButtonName, buttonName);
			// Captured before setSelectedTab, because setStates replaces currButtonName; equal old
			// and new values produce no event.
			String oldButtonName = currButtonName;
			setSelectedTab(buttonName);
			// setSelectedTab has already subscribed the newly shown toolbar components, so they
			// receive this event and the removed ones do not.
			firePropertyChange("currButtonName", oldButtonName, currButtonName);

			List compList = b.getToolbarComponents();

			if (compList != null) {
				for (Iterator it = compList.iterator(); it.hasNext();) {
					Component elem = (Component) it.next();
					if (elem instanceof ExploreViewToolbarComponent)
						((ExploreViewToolbarComponent) elem).viewChanged();
				}
			}

		} catch (PropertyVetoException ex) {
			ErrorManager.getDefault().notify(ErrorManager.ERROR, ex);
		}
	}

	public String getcurrButtonName() {
		return this.currButtonName;
	}

	/**
	 * Looks up the display text in BWMBundle with the button name as key, and returns "?" if the
	 * lookup throws NullPointerException.
	 */
	public String getCurrButtonText() {
		try {
			return (currButtonName == null) ? "???" : BWMBundle.getMessage(
					(bwmNavigatorClass != null) ? bwmNavigatorClass
							: (bwmNavigatorClass = classForName("com.welvitra.controls.BWMNavigator")),
					currButtonName);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return "?";
		}
	}

	/**
	 * Buttons share one GridBag row with equal horizontal weight, and the last one ends the row
	 * with REMAINDER. The context toolbar panel fills the whole next row and takes all extra
	 * height.
	 */
	public void initComponents() {
		setDoubleBuffered(true);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;

		c.weightx = 1.0;
		c.gridheight = 1;
		setLayout(gridbag);

		c.gridheight = 1;

		// The same constraints object is reused for each button; setConstraints stores a copy, so
		// changing gridwidth for the last button leaves earlier buttons unchanged.
		for (int i = 0; i < buttons.length; i++) {
			if (i == buttons.length - 1) {
				c.gridwidth = GridBagConstraints.REMAINDER;
			}
			gridbag.setConstraints(buttons[i], c);
			this.add(buttons[i]);
			// The navigator itself handles every button's mouse events.
			buttons[i].addMouseListener(this);
			buttons[i].addMouseMotionListener(this);
		}

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;

		ctxToolBarPanel = new GradientPaintPanel();
		ctxToolBarPanel.setColors(Colors.BASIC_UI_COLOR.darker(),
				Colors.BASIC_UI_COLOR.darker().darker(), 0);

		BoxLayout bxl = new BoxLayout(ctxToolBarPanel, BoxLayout.X_AXIS);
		ctxToolBarPanel.setLayout(bxl);
		gridbag.setConstraints(ctxToolBarPanel, c);
		add(ctxToolBarPanel);
		setPreferredSize(new java.awt.Dimension(320, 76));
	}

	/**
	 * Saves the selected button name under "ui.navigator.button" when the bar leaves the component
	 * hierarchy.
	 */
	public void removeNotify() {
		super.removeNotify();
		try {
			model.writeValue("ui.navigator.button", currButtonName);
		} catch (DBException ex) {
			ErrorManager.getDefault().notify(ex);
		}
	}

	/*
	 * Selects the button with the given name and shows its toolbar
	 * components in the context toolbar panel.
	 */
	public void setSelectedTab(String buttonName) {
		// Reselecting the current tab does nothing. Because the name starts empty, any non-empty
		// name passes the first time.
		if (currButtonName != null && buttonName.equals(currButtonName)) {
			return;
		}
		// Resets the minimum height to the 38 pixel baseline before it may grow below.
		ctxToolBarPanel.setMinimumSize(new java.awt.Dimension(320, 38));
		Component[] arc = ctxToolBarPanel.getComponents();
		// Unsubscribes only those listeners that are components currently shown in the panel,
		// compared by identity, so old toolbar components stop receiving events.
		PropertyChangeListener[] listeners = getPropertyChangeListeners("currButtonName");
		for (int j = 0; j < arc.length; j++) {
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] == arc[j]) {
					removePropertyChangeListener("currButtonName", listeners[i]);
					break;
				}
			}
		}
		ctxToolBarPanel.removeAll();

		int i, maxHeight = 38;

		for (i = 0; i < buttons.length; i++) {
			if (buttons[i].getButtonName().equals(buttonName)) {
				setStates(buttons[i]);

				BoxLayout bxl = new BoxLayout(ctxToolBarPanel,
						BoxLayout.X_AXIS);
				ctxToolBarPanel.setLayout(bxl);

				// One pixel above the button's maximum height. For example, a height of 40 gives
				// 41, which exceeds 38 and sets a minimum size of 320x45.
				int ht = (int) (buttons[i].getMaximumSize().getHeight() + 1);
				if (maxHeight < ht) {
					ctxToolBarPanel.setMinimumSize(new java.awt.Dimension(320,
							ht + 4));
					maxHeight = ht;
				}
				List compList = buttons[i].getToolbarComponents();
				if (compList != null) {
					for (Iterator it = compList.iterator(); it.hasNext();) {
						Component elem = (Component) it.next();
						// An 8 pixel gap comes before each toolbar component.
						ctxToolBarPanel
								.add(Box.createHorizontalStrut(8));
						ctxToolBarPanel.add(elem);
						if (elem instanceof PropertyChangeListener) {
							this.addPropertyChangeListener("currButtonName",
									(PropertyChangeListener) elem);
						}
						// Called here before the change event; switchView calls viewChanged after
						// the event.
						if (elem instanceof ExploreViewToolbarComponent) {
							((ExploreViewToolbarComponent) elem)
									.viewIsChanging();
						}
					}
				}
				ctxToolBarPanel.revalidate();
				// Stops at the first match. With no match, the panel stays empty and the button
				// states are unchanged.
				break;
			}
		}
		repaint();
	}

	/*
	 * setStates(BWMNavigatorButton b) description: param b, the button with the
	 * state == 1 that is, should be pressed, others should be 0 return: none
	 */
	private void setStates(BWMNavigatorButton b) {
		// The matching button gets state 1 and becomes current, and every other button gets 0.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getButtonName().equals(b.getButtonName())) {
				currButtonName = b.getButtonName();
				currButton = buttons[i];
				currButton.setState(1);
			} else {
				buttons[i].setState(0);
			}
		}
		// Clears the press flag, so a later release on this button takes the state 3 branch in
		// mouseReleased.
		b.isPressed = false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	/*
	 * description: shows the pressed appearance of the button; the current
	 * button gets its own pressed state
	 */
	public void mousePressed(MouseEvent e) {
		BWMNavigatorButton b = (BWMNavigatorButton) e.getSource();
		b.isPressed = true;
		// The current button shows state 4 when pressed and the others show state 2.
		if (currButton.equals(b)) {
			b.setState(4);
		} else {
			b.setState(2);
		}
		// Paints at once through getGraphics instead of waiting for a repaint.
		b.paintComponent(b.getGraphics());
	}

	/*
	 * description: in response to mouse click on one of buttons in the
	 * navigator, the view of the clicked button is selected; the goal button
	 * runs the new diet action instead
	 */
	public void mouseReleased(MouseEvent e) {
		BWMNavigatorButton b = (BWMNavigatorButton) e.getSource();
		// The press flag is missing, so only the state 3 appearance is restored.
		if (!b.isPressed) {
			b.setState(3);
		} else if ("btn_Goal".equals(b.getButtonName())) {
			final BWMNavigatorButton prev = currButton;
			setStates(b);
			NewDietAction a = (NewDietAction) SystemAction
					.get((newDietActionClass != null) ? newDietActionClass
							: (newDietActionClass = classForName("com.welvitra.options.NewDietAction")));
			if (a != null)
				a.performAction();
			setStates(prev);

		} else {
			switchView(b.getButtonName());
			b.isPressed = false;
		}
	}

	public void mouseEntered(MouseEvent e) {
		BWMNavigatorButton b = (BWMNavigatorButton) e.getSource();
		// On hover the current button shows state 4 and the others show state 3.
		if (currButton.equals(b)) {
			b.setState(4);
		} else {
			b.setState(3);
		}
		b.paintComponent(b.getGraphics());
	}

	public void mouseExited(MouseEvent e) {
		BWMNavigatorButton b = (BWMNavigatorButton) e.getSource();
		// On exit the button returns to 1 if it is current, otherwise to 0.
		if (currButton.equals(b)) {
			b.setState(1);
		} else {
			b.setState(0);
		}
		b.paintComponent(b.getGraphics());
	}

	/*
	 * description: dragging over a button shows the same state as hovering
	 */
	public void mouseDragged(MouseEvent e) {
		BWMNavigatorButton b = (BWMNavigatorButton) e.getSource();

		b.setState(3);
		b.paintComponent(b.getGraphics());
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Null sorts first. Otherwise the lower findIndex comes first, and equal indices, such as two
	 * unlisted names, give 1, so 0 is never returned.
	 */
	private class TabOrderComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 != null && o2 == null) {
				return 1;
			}

			if (o1 == null && o2 != null) {
				return -1;
			}

			if (findIndex(((BWMNavigatorButton) o1).getButtonName()) < findIndex(((BWMNavigatorButton) o2)
					.getButtonName())) {
				return -1;
			}

			return 1;

		}

	}
	/**
	 * Turns a missing class into NoClassDefFoundError and keeps the original exception as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	/**
	 * This and the following Class fields are filled on first use by the conditional expressions
	 * above and then reused.
	 */
	static Class explorerWindowViewClass;

	static Class exploreViewToolbarComponentClass;

	static Class switchViewActionClass;

	static Class bwmNavigatorClass;

	static Class newDietActionClass;

}
