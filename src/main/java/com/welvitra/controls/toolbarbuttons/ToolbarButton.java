package com.welvitra.controls.toolbarbuttons;

import com.welvitra.common.BWMColorUtil;
import com.welvitra.common.Colors;
import com.welvitra.controls.ExploreViewToolbarComponent;
import com.welvitra.controls.PaintedButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.awt.Actions;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.NodeAction;

public class ToolbarButton extends PaintedButton implements ExploreViewToolbarComponent {

    

    Icon icon = null;
    private static ArrayList allButtons = new ArrayList(10);
    private static MouseMotionListener motionListener = null;
    private Action        action=null; 
    private boolean bLeftRound=true,bRightRound=true;
    
    
    public ToolbarButton(Action action)
    {
        this((String)((action instanceof NodeAction)? ((NodeAction)action).getName(): (
                (action instanceof CallableSystemAction)? ((CallableSystemAction)action).getName(): "")));
        connectAction(action);
    }
    
    public ToolbarButton(Action action, boolean noText)
    {
        this((String)((noText? "": (action instanceof NodeAction)? ((NodeAction)action).getName(): (
                (action instanceof CallableSystemAction)? ((CallableSystemAction)action).getName(): ""))));
        connectAction(action);
    }
    
    public ToolbarButton(Action action, String icon)
    {   
        this("");
        this.icon = new ImageIcon(getClass().getResource(icon));
        connectAction(action);
    }
    
    public void connectAction(Action action)
    {
        this.action = action;
        setIconTextGap(2);
        if(icon ==null)
            icon = (action instanceof NodeAction)? ((NodeAction)action).getIcon(true): null;
        setIcon(icon);
        icon = getIcon();
        if(icon!=null)
            setMaximumSize(new Dimension(getFontMetrics(getFont()).stringWidth(getText())+icon.getIconWidth()+getIconTextGap()
               +getInsets().left+getInsets().right+2,icon.getIconHeight()+getInsets().top+getInsets().bottom));
               
        Actions.connect(this,action);
    }

    private ToolbarButton() {
        super();
        setState(0);
        setMargin(new Insets(4,2,4,2));
        setBorderPainted(false);
        if(motionListener == null)
            motionListener = new MMotionListener();

        addMouseMotionListener(motionListener);
        addMouseListener((MouseListener)motionListener);

       
        setColors(4, Colors.BASIC_UI_COLOR_LIGHT.brighter());
        setColors(5, Colors.BASIC_UI_COLOR.darker());
    }
    
    public ToolbarButton(String text) {
        this();
        setText(text);
       
    }
    public ToolbarButton(String text, boolean bLeftRound, boolean bRightRound) {
        this();
        setText(text);
        this.bLeftRound=bLeftRound;
        this.bRightRound=bRightRound;
    }

    
    protected void paintComponent(Graphics g) 
    {
            Graphics2D g2d = (Graphics2D)g;
            if((g2d!=null) && isVisible())
            {					
                if(renH!=null)
                    g2d.setRenderingHints(renH);
                GradientPaint gradPaint = null;

                Dimension dim = new Dimension();
                dim = getSize(dim);
                
                Rectangle rect = new Rectangle(dim);
                Color color1, color2;

                // Pick the gradient colors for the current state
                color1 = getColors(0);
                color2 = getColors(1);

                switch(getState())
                {
                    case 1:
                             color1 = getColors(2);
                             color2 = getColors(3);
                    break;
                    case 2:
                             color1 = getColors(6);
                             color2 = getColors(7);
                    break;
                    case 3:
                          if(isEnabled()){
                             color1 = getColors(4);
                             color2 = getColors(5);
                          }
                    break;
                    case 4:
                             color1 = getColors(6);
                             color2 = getColors(7);
                    break;
                }

                gradPaint = BWMColorUtil.getGradientPaint(0,0,
                        color1,
                        0,getHeight(),
                        color2);

                int dwight = getWidth();
                if(bLeftRound && bRightRound)
                {
                    g2d.setPaint(gradPaint);
                    g2d.fillRoundRect(1,1, getWidth()-2, getHeight()-2, 22, 20);
                    g2d.setColor(Color.BLACK);
                    g2d.drawRoundRect(0,1, getWidth()-1,getHeight()-2, 22, 20);
                }
                else if(!bLeftRound && !bRightRound)
                {
                    g2d.setPaint(gradPaint);
                    g2d.fillRoundRect(1,1, getWidth()-2, getHeight()-1, 2, 2);
                    g2d.setColor(Color.BLACK);
                    g2d.drawRoundRect(0,1, getWidth()-1,getHeight()-2, 2, 2);
                }
                else
                {
                  // draw the outline, square on the side that is not rounded
                    g2d.setColor(Color.BLACK);
                    g2d.drawRoundRect(0,1, getWidth()-2,getHeight()-2, 22, 20);
                    if(!bLeftRound)
                        g2d.drawRoundRect(0,1, dwight/2,getHeight()-2, 2, 2);
                    else
                        g2d.drawRoundRect(dwight/2,1, dwight - dwight/2,getHeight()-2, 2, 2);

                    // fill the interior
                    g2d.setPaint(gradPaint);
                    g2d.fillRoundRect(1,2, dwight-3, getHeight()-1, 22, 20);
                    if(!bLeftRound)
                        g2d.fillRoundRect(0,2, dwight/2,getHeight()-1, 2, 2);
                    else
                        g2d.fillRoundRect(dwight/2,2, dwight - dwight/2,getHeight()-2, 2, 2);

                }
                // Now paint the border, if there is one
                if(isBorderPainted())
                    paintBorder(g2d);	
                g2d.setColor(Color.WHITE);
                super.paintComponent(g2d);  // Draws the icon and the text when active or inactive
            }
    }
    
    class  MMotionListener implements MouseListener, MouseMotionListener
    {
         public void mouseEntered(MouseEvent e) {


                ToolbarButton b = (ToolbarButton)e.getSource();

                
                if(b.getState()==1)
                    b.setState(4);
                else
                    b.setState(3);
                
                Graphics2D g2d = (Graphics2D) b.getGraphics();
                
                if(g2d!=null)
                    b.paintComponent(g2d);
                b.setCursor(new Cursor(Cursor.HAND_CURSOR));
                // Set the other buttons back to normal
                Iterator it = allButtons.iterator();
                while(it.hasNext()){
                    ToolbarButton elem = (ToolbarButton)it .next();
                    if(elem == b)
                        continue;
                    elem.setState(0);
                    elem.paintComponent(elem.getGraphics());

                    elem.repaint();
                }
      }
   
    /** Invoked when the mouse button has been clicked (pressed
    * and released) on a component.
    */
   public void mouseClicked(MouseEvent e) {

   }
   /** Invoked when a mouse button is pressed on a component and then
    * dragged.  Mouse drag events will continue to be delivered to
    * the component where the first originated until the mouse button is
    * released (regardless of whether the mouse position is within the
    * bounds of the component).
    *
    * Due to platform-dependent Drag&Drop implementations,
    * <CODE>MOUSE_DRAGGED</CODE> events may not be delivered during a native
    * Drag&Drop operation.
    *
    */
   public void mouseDragged(MouseEvent e) {
       ToolbarButton b = (ToolbarButton)e.getSource();
       b.setState(3);

       b.setCursor(new Cursor(Cursor.HAND_CURSOR));
                
       b.repaint();


   }
   /** Invoked when the mouse cursor has been moved onto a component
    * but no buttons have been pushed.
    *
    * Due to platform-dependent Drag&Drop implementations,
    * <CODE>MOUSE_MOVED</CODE> events may not be delivered during a native
    * Drag&Drop operation.
    */
   public void mouseMoved(MouseEvent e) {
        
   }
   /** Invoked when a mouse button has been pressed on a component.
    */
   public void mousePressed(MouseEvent e) {
        
   }
   /** Invoked when a mouse button had been released on a component.
    */
   public void mouseReleased(MouseEvent e) {
        
       if((e.getSource() == this) && (ToolbarButton.this.isEnabled()) && (action!=null)) {
       }
       
   }
   /** Invoked when the mouse exits a component.
    */
   public void mouseExited(MouseEvent e) {
       ToolbarButton b = (ToolbarButton)e.getSource();
       b.setState(0);
       b.paintComponent(b.getGraphics());
       b.setCursor(Cursor.getDefaultCursor());      
       b.repaint();
   }   
    }

	public void viewIsChanging() {
	}

	public void viewChanged() {
	}
}
