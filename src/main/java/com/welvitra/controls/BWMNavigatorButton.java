/*
 * Paints a navigator button with a gradient fill chosen by its current state, a thin outline and a
 * centered caption, and keeps a lazily created list of toolbar components tied to the button.
 * paintComponent picks a gradient from getState() and the getColors slots, then calls paintBorder.
 * It runs the superclass painting only when superPaint is set, and finally draws the text itself.
 * The text constructor fetches its caption from the message bundle, using this class and the given
 * text as the lookup.
 */
package com.welvitra.controls;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMColorUtil;
import com.welvitra.common.Colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for creating navigator buttons for switching between different views
 */
@SuppressWarnings("serial")
public class BWMNavigatorButton extends PaintedButton {
	private String buttonName;

	/**
	 * Stays null until the first addToolbarComponent call, so getToolbarComponents returns null
	 * for a button that never received a component.
	 */
	private ArrayList toolbarComponents = null;

	/**
	 * When true, paintComponent also runs the superclass painting over the custom gradient; both
	 * constructors set it to false.
	 */
	protected boolean superPaint = true;

	public boolean isSuperPaint() {
		return superPaint;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setSuperPaint(boolean superPaint) {
		this.superPaint = superPaint;
	}

	/**
	 * Create a BWMNavigatorButton with empty caption
	 */
	public BWMNavigatorButton() {
		setSuperPaint(false);
		setContentAreaFilled(false);
		setFont(new Font(getFont().getFontName(), Font.BOLD, 14));
		setDoubleBuffered(true);
		initRenderingHints();
	}

	public void addToolbarComponent(Component comp) {
		if (this.toolbarComponents == null) {
			toolbarComponents = new ArrayList();
		}
		toolbarComponents.add(comp);
	}

	public List getToolbarComponents() {
		return toolbarComponents;
	}

	/**
	 * Create a BWMNavigatorButton with given caption
	 * 
	 * @param text the button name, also used as the bundle key of the caption
	 */
	public BWMNavigatorButton(String text) {
		// The raw text is the bundle key: buttonName keeps the key, while the displayed text is
		// the looked-up message. The Class object is resolved once by name and cached in the
		// static field.
		super(BWMBundle.getMessage(
				(bwmNavigatorButtonClass != null) ? bwmNavigatorButtonClass
						: (bwmNavigatorButtonClass = classForName("com.welvitra.controls.BWMNavigatorButton")),
				text));
		buttonName = text;
		setContentAreaFilled(true);
		setSuperPaint(false);
		setHorizontalAlignment(CENTER);
		setFont(new Font(getFont().getFontName(), Font.BOLD, 14));
		setMargin(new Insets(6, 2, 6, 2));
		setForeground(Color.WHITE);
		setDoubleBuffered(true);
		initRenderingHints();
		getName();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(renH);

		Dimension dim = new Dimension();

		dim = getSize(dim);
		Rectangle rv = new Rectangle(dim);
		// A state outside 0 to 4 falls to default and leaves the background unpainted.
		switch (getState()) {
		// -- not selected button state drawing
		case 0:
			BWMColorUtil.vistaFillRectGradient(g2d, rv,
					getColors(0),
					getColors(1).brighter()
							.brighter(),
					getColors(1),
					getColors(1)
							.brighter().brighter().brighter());
			break;

		// -- selected button state drawing
		case 1:
			BWMColorUtil.vistaFillRectGradient(g2d, rv,
					getColors(2)
							.brighter(),
					getColors(2)
							.darker(),
					getColors(3),
					getColors(3)
							.darker());
			break;
		// -- pressed button state drawing
		case 2:
			BWMColorUtil.vistaFillRectGradient(g2d, rv,
					getColors(6).brighter(),
					getColors(6),
					getColors(7),
					getColors(7)
							.darker());
			break;
		// -- hovering mouse state drawing
		case 3:
			BWMColorUtil.vistaFillRectGradient(g2d, rv,
					getColors(0).brighter(),
					getColors(0).darker(),
					getColors(0).darker().darker(),
					getColors(0).darker());
			break;
		// -- pressed or hovered selected button state drawing
		case 4:
			BWMColorUtil.vistaFillRectGradient(g2d, rv,
					getColors(6)
							.brighter(),
					getColors(6),
					getColors(7),
					getColors(7)
							.darker());
			break;
		default:
			break;
		}

		/**
		 * paint button's borders
		 */
		paintBorder(g2d);
		if (isSuperPaint()) {
			super.paintComponent(g);
		}

		String text = getText();
		Rectangle2D r2d = g2d.getFontMetrics().getStringBounds(text, g2d);
		// With width 100, string width 40, height 30 and string height 16, x0 is (100-40)/2 = 30
		// and the baseline y0 is (30+8)/2 = 19.
		double x0 = (rv.getWidth() - r2d.getWidth()) / 2;
		double y0 = (rv.getHeight() + r2d.getHeight() / 2) / 2;
		if (getState() == 0) {
			g2d.setColor(Color.WHITE);
		} else {
			g2d.setColor(Color.BLACK);
		}
		g2d.drawString(text, (float) x0, (float) y0);

	}

	protected void paintBorder(Graphics2D g2d) {
		if (!isBorderPainted()) {
			return;
		}
		// This also changes the foreground as a side effect of painting; in state 1 no outline
		// rectangle is drawn.
		if (getState() == 1) {
			setForeground(getColors(8));
		} else {
			if (getState() == 0) {
				setForeground(Color.WHITE);
			} else {
				setForeground(Colors.BASIC_UI_COLOR.darker());
			}
			g2d.setColor(Color.BLACK);

			g2d.setStroke(new BasicStroke(0.75f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_BEVEL));

			// Subtracting one keeps the right and bottom edges of the outline inside the component
			// bounds.
			g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * No actions here
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * No actions here
	 */
	public void mouseMoved(MouseEvent e) {
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an error, keeping the original exception as
			// its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	static Class bwmNavigatorButtonClass;

}
