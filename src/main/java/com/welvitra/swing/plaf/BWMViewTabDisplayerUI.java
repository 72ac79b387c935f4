/*
 * Supplies a NetBeans tab displayer UI in which every tab is painted by one shared panel instead
 * of per-tab cells. That panel adds an HTML tips pane and an image button straight onto the
 * displayer, and lays them out against the displayer's bounds. It rotates tips from UpgradeTips on
 * a Swing timer, and each shown tip restarts the timer with its own duration. It also listens to
 * the current user so the button and tips can be updated when the trial mode changes. Preferred
 * height comes from the button icon plus the tab-area insets, and width follows the first tab's
 * component.
 */
package com.welvitra.swing.plaf;

import com.welvitra.bwmdesk.api.ATooltipsAction;
import com.welvitra.bwmdesk.api.ATooltipsDisplayer;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ATrialModeListener;
import com.welvitra.nbnodes.actions.RegistrationAction;
import com.welvitra.upgradeservice.UpgradeService;
import com.welvitra.upgradeservice.UpgradeTips;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.netbeans.swing.tabcontrol.plaf.BasicTabDisplayerUI;
import org.netbeans.swing.tabcontrol.plaf.DefaultTabLayoutModel;
import org.netbeans.swing.tabcontrol.plaf.TabCellRenderer;
import org.netbeans.swing.tabcontrol.plaf.TabLayoutModel;
import org.openide.ErrorManager;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class BWMViewTabDisplayerUI extends BasicTabDisplayerUI {
   /**
    * Only bottom and right are non-zero, so the pair adds 2 px to the preferred height and nothing
    * to the top.
    */
   private Insets taInsets = new Insets(0, 0, 2, 2);

	public BWMViewTabDisplayerUI(TabDisplayer tabDisplaer) {
		super(tabDisplaer);
	}

	protected TabCellRenderer createDefaultRenderer() {
		return new PanelTabPainter();
	}

	public Insets getTabAreaInsets() {
		return taInsets;
	}

    protected TabLayoutModel createLayoutModel() {
        return new DefaultTabLayoutModel (displayer.getModel(), displayer);
    }

	public static ComponentUI createUI(JComponent c) {
		return new BWMViewTabDisplayerUI((TabDisplayer)c);
	}

	/**
	 * Width starts as the displayer's width and becomes the first tab component's width minus 2
	 * when that component is wider than 10 px. Height always uses the mode-0 icon, whatever the
	 * user's mode is. It is forced odd: an icon 20 px high plus insets 0 and 2 gives 22, which is
	 * bumped to 23.
	 */
	public Dimension getPreferredSize(JComponent c) {
        int prefHeight = 28;
		Rectangle rc = new Rectangle();
        int prefWidth = this.displayer.getWidth();
		if (c instanceof TabDisplayer) {
			TabDisplayer tabDisplayer = (TabDisplayer)c;
			TabData tdata = tabDisplayer.getModel().size() > 0 ? tabDisplayer.getModel().getTab(0) : null;
			if (null != tdata) {
				JComponent jc = (JComponent)tdata.getComponent();
				jc.getBounds(rc);
				if (rc.width > 10) {
					prefWidth = rc.width - 2;
				}
			}
		}
        Insets ins = getTabAreaInsets();
		prefHeight = (getButtonImage(0).getIconHeight()) + ins.top + ins.bottom;
        if (prefHeight % 2 == 0) {
            prefHeight += 1;
        }
		return new Dimension(prefWidth, prefHeight);
	}

	/**
	 * The superclass positions the tab, then the width is replaced with the preferred width so the
	 * single tab spans the whole strip.
	 */
	public Rectangle getTabRect(int tab, java.awt.Rectangle destination) {
		if (null == destination) {
			destination = new Rectangle();
			destination.width = destination.height = destination.y = destination.x = 0;
		}
        destination = super.getTabRect(tab,destination);
		Dimension dim = getPreferredSize(this.displayer);
        destination.width = dim.width;
		return destination;
	}

	/**
	 * Any mode of zero or below picks the first image, and every positive mode picks the second.
	 */
	private ImageIcon getButtonImage(int mode) {
		if (mode <= 0) {
			return new ImageIcon(BWMViewTabDisplayerUI.class.getResource("/com/welvitra/images/x-click-but21.gif"));
		} else {
			return new ImageIcon(BWMViewTabDisplayerUI.class.getResource("/com/welvitra/images/x-click-buy.gif"));
		}
	}

	/**
	 * The displayer asks this single instance for every tab, so the tips pane, button and timer
	 * fields are shared state across all tabs.
	 */
	private class PanelTabPainter extends GradientPaintPanel implements TabCellRenderer, ATooltipsDisplayer, ATrialModeListener {
		javax.swing.Timer tipsTimer = null;
		javax.swing.JEditorPane tipsPane = null;
		javax.swing.JButton button = null;

        /**
         * The pane and button must exist before recalcBounds, which dereferences tipsPane. The
         * timer starts last, so the first tip is requested after one second.
         */
        public PanelTabPainter() {
			ModelUtils.getCurrentUser().addTrialModeListener(this);
			addPane();
			addButton();
			recalcBounds();
			addSizeListener();
			startTimer(1000);
        }

        public String getCommandAtPoint(Point p, int tabState, Rectangle bounds) {
            return "aaaaaaaa";
        }

		public String getCommandAtPoint(
        		java.awt.Point p, int tabState, java.awt.Rectangle bounds,
        		int mouseButton, int eventType, int modifiers)
        {
			return "bbbbbbbbbb";
		}

        public Dimension getPadding() {
            return new Dimension(23,8);
        }

        public int getPixelsToAddToSelection() {
            return 3;
        }

        /**
         * The same panel is returned whatever the tab data or state.
         */
        public JComponent getRendererComponent(TabData data, Rectangle bounds, int state) {
            return this;
        }

        public Color getSelectedActivatedBackground() {
            return com.welvitra.common.Colors.BASIC_UI_COLOR_HIGHLIGHT;
        }

        public Color getSelectedBackground() {
            return com.welvitra.common.Colors.BASIC_UI_COLOR_LIGHT;
        }

        public Polygon getTabShape(int tabState, Rectangle bounds) {
			// Resizing the panel here fires componentResized, which moves the pane and button to
			// match the new tab bounds.
			setBounds(bounds);
            // The corners are inclusive, so bounds (0,0,100,23) give x 0..99 and y 0..22.
            return new Polygon (
                    new int[] {bounds.x, bounds.x + bounds.width - 1, bounds.x + bounds.width -1, bounds.x},
                    new int[] {bounds.y, bounds.y, bounds.y + bounds.height - 1, bounds.y + bounds.height - 1},
                    4
            );
        }

        public boolean isShowCloseButton() {
            return false;
        }

        public void setShowCloseButton(boolean val) {
        }

		private void addPane() {
			tipsPane = new javax.swing.JEditorPane();
			tipsPane.setContentType("text/html");
            tipsPane.setEditable(false);
            tipsPane.setOpaque(false);
			tipsPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
				public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
					// Only activation (a click) is acted on; hover enter and exit events are
					// ignored.
					if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
						javax.swing.text.AttributeSet as = evt.getSourceElement().getAttributes();
						javax.swing.text.AttributeSet anchor = (javax.swing.text.AttributeSet)as.getAttribute(javax.swing.text.html.HTML.Tag.A);
						if (anchor != null) {
							String href = (String)anchor.getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
							if (null != href  &&  href.length() > 0) {
								// The rest of a "run:" link is a class name, loaded without
								// initialization by this class's loader. Classes that are not
								// SystemAction subclasses are silently ignored.
								if (href.startsWith("run:")) {
									String name = href.substring("run:".length());
									try {
										Class clazz = Class.forName(name, false, BWMViewTabDisplayerUI.class.getClassLoader());
										if (!SystemAction.class.isAssignableFrom(clazz)) {
											return;
										}
										SystemAction action = SystemAction.get(clazz.asSubclass(SystemAction.class));
										if (null != action) {
											// Tooltip-aware actions receive this panel so they can
											// drive the tips display, while plain actions are
											// invoked with a null event.
											if (action instanceof ATooltipsAction) {
												((ATooltipsAction)action).performAction(PanelTabPainter.this);
											} else {
												action.actionPerformed(null);
											}
										}
									} catch (ClassNotFoundException ex) {
										ErrorManager.getDefault().notify(ex);
									}
									return;
								} else if (href.startsWith("swing:")) {
									href = href.substring("swing:".length());
									try {
										tipsPane.setPage(href);
									} catch (IOException ex) {
										ErrorManager.getDefault().notify(ex);
									}
									return;
								}
							}
							// Any link not consumed by the two prefixes above is handed to the
							// external browser launcher.
							com.welvitra.common.BWMUtils.BareBonesBrowserLaunch.openURL(href);
						}
					}
				}
			});
			displayer.add(tipsPane);
		}

		private void addButton() {
			// The icon reflects the user's mode at creation time, and trialModeCahanged updates it
			// later.
			int mode = ModelUtils.getCurrentUser().getTM();
			ImageIcon image = getButtonImage(mode);
			button = new javax.swing.JButton(image);
			button.setOpaque(false);
			button.setBorderPainted(false);
			button.setBorder(null);

			button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The mode is read again on each click, so the branch follows the current
					// value rather than the value at creation.
					if (ModelUtils.getCurrentUser().getTM() <= 0) {
                        BWMUtils.BareBonesBrowserLaunch.openURL("http://www.vendor.example/litedonation.html");
					} else {
						CallableSystemAction action = (CallableSystemAction)CallableSystemAction.get(RegistrationAction.class) ;
						action.performAction();						
					}
				}
			});
			displayer.add(button);

			UpgradeService us = UpgradeService.getInstance();
			// The button stays visible only for a lite version whose pro edition is unavailable.
			if (!(us.isLiteVersion() && ! us.isProAvailable())) {
				button.setVisible(false);
			}

			// A mode of 4 or more hides the button regardless of the version check.
			if (ModelUtils.getCurrnetUser().getTM() >= 4) {
				button.setVisible(false);
			}
		}

		/**
		 * The button is right-aligned 2 px from the edge and vertically centred, and the tips pane
		 * ends where the button begins. With a displayer 300 wide and 23 high and a 60x21 button,
		 * x is 238 and y is 1. A hidden button still reserves its space, because the field stays
		 * non-null.
		 */
		private void recalcBounds() {
            Rectangle rc = displayer.getBounds();
			int x = rc.x + rc.width;
			if (null != button) {
				Dimension size = button.getPreferredSize();
				x = rc.width - size.width - 2;
				int y = (rc.height - size.height) / 2;
				button.setBounds(x, y, size.width, size.height);
			}
			tipsPane.setBounds(rc.x, rc.y, x, rc.height);
		}

		private void addSizeListener() {
			this.addComponentListener(new java.awt.event.ComponentListener() {
				public void componentHidden(java.awt.event.ComponentEvent e) {
				}

				public void componentMoved(java.awt.event.ComponentEvent e) {
				}

				public void componentResized(java.awt.event.ComponentEvent e) {
					recalcBounds();
				}

				public void componentShown(java.awt.event.ComponentEvent e) {
				}
			});
		}

		private void startTimer(int delay) {
			// Each call builds a new timer, so callers stop the old one first. A Swing Timer
			// repeats by default, so the new timer keeps firing every delay until showMessage
			// replaces it or showNextMessage returns false.
			tipsTimer = new javax.swing.Timer(delay, new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (! showNextMessage())
						tipsTimer.stop();
				}
			});
			tipsTimer.start();
		}

		public boolean showNextMessage() {
			return showMessage(UpgradeTips.getNextTips());
		}

		public boolean showPrevMessage() {
			return showMessage(UpgradeTips.getPrevTips());
		}

		// A tip may be prefixed with its display time in seconds: "<seconds>:<text>"
		private boolean showMessage(String message) {
			// With no tip available, polling continues only while UpgradeTips is not stopped.
			if (message == null) {
				return ! UpgradeTips.isStoped();
			}
			String msg = message;
			tipsTimer.stop();
			tipsTimer.setRepeats(false);
			// Without a prefix a tip stays 237000 ms. For example, "15:Hello" shows "Hello" for
			// 15000 ms, and a non-numeric prefix shows the whole text with the default time.
			int ss = 237000;
			int ndx = message.indexOf(':');
			if (ndx != -1) {
				try {
					ss = 1000 * Integer.parseInt(message.substring(0, ndx));
					msg = message.substring(ndx + 1);
				} catch (Exception e) {
					msg = message;
				}
			}
			tipsPane.setText(msg);
			startTimer(ss);
			return true;
		}

		/**
		 * Clears the current tip, resets the tip source and resumes one-second polling until a new
		 * tip appears.
		 */
		public void refreshTips() {
			tipsTimer.stop();
			tipsTimer.setRepeats(false);
			tipsPane.setText("");
			UpgradeTips.refresh();
			startTimer(1000);
		}

		public void trialModeCahanged(int mode) {
			// Mode 4 or more hides the button; lower modes only swap the icon and do not make a
			// hidden button visible again.
			if (mode >= 4) {
				button.setVisible(false);
			} else {
				button.setIcon(getButtonImage(mode));
			}
			recalcBounds();
			refreshTips();
		}		
    }

}
