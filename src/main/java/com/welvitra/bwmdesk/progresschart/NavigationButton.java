/*
 * Repeats the button's action while the mouse is held: a press starts a Swing timer, each tick
 * re-fires the button's action event, and release stops the timer.
 */
package com.welvitra.bwmdesk.progresschart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A button used for navigation. Unlike regular button, supports constantly firing events when hold pressed
 *
 */
public class NavigationButton extends JButton  implements MouseListener, ActionListener {

	Timer timer = null;

	/**
	 * Also the wait before the first repeat, so a 300 ms hold gives two repeats.
	 */
	int delay = 120; // milliseconds

	public NavigationButton(Icon icon) {
		super(icon);
		addMouseListener(this);
	}

	public NavigationButton(String imagePath) {
		// Resolved relative to this class's package unless the path starts with a slash.
		URL url = getClass().getResource(imagePath);
		ImageIcon backImage = new ImageIcon(url);
		setIcon(backImage);
		addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		timer = new Timer(delay, this);
		timer.start();
	}

	public void mouseReleased(MouseEvent e) {
		if (timer != null) {
			timer.stop();
		}
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void actionPerformed(ActionEvent e) {
		// Tick events come from the timer, so this re-sends them with the button as source and its
		// action command.
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.getActionCommand()));
	}

}
