/*
 * Paints a single-line label as a state-dependent vertical gradient, with HTML-capable text drawn
 * on top and the label sized to its text. A caller sets the state and text, Swing asks
 * getPreferredSize for layout, and then Swing calls paintComponent. Both methods write the cached
 * preferedWidth, so the last measured width survives when the text later becomes empty. Text is
 * drawn by the org.openide HtmlRenderer, never by the JLabel UI.
 */
package com.welvitra.controls.tables.renderers;

/**
 *
 * Class CellLabel  gradient text JLabel
 * with state dependent color gradients, can be enabled/disabled
 *
 */
public class CellLabel extends javax.swing.JLabel implements ACellTextRendererControl, com.welvitra.common.Colors {

    /**
     * Static and shared by every CellLabel; the first constructor fills it and later instances
     * reuse it.
     */
    protected static java.awt.RenderingHints renH = null;
    private java.awt.Dimension prefSize = null;
    /**
     * Last measured text width in pixels, kept between calls; it is 0 until the first measurement.
     */
    private int preferedWidth = 0;
    protected int state = 0;

    public CellLabel(String text) {
        super(text);
        initRenderingHints();
        setOpaque(false);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    //Gradient colors indexed by the ACellTextRendererControl Color* constants
    private final java.awt.Color[] colors = new java.awt.Color[]{
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorDefaultFirst,
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorDefaultSecond,

                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorSelectedFirst,
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorSelectedSecond,

                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorCursorFirst,
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorCursorSecond,

                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorCursorSelectedFirst,
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorCursorSelectedSecond,


                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorDefaultFirstAlternated,
                com.welvitra.controls.tables.renderers.CellLabel.CellGradColorDefaultSecondAlternated

            };

    public void updateUI() {
        super.updateUI();
    }

    /**
     * Font line height plus a 2-pixel pad; a font height of 15 gives 17.
     */
    public int getPreferredHeight() {
        return getFontMetrics(getFont()).
                getHeight() + 2;
    }

    public java.awt.Dimension getPreferredSize() {
        String text = getText();
        // Null or empty text skips measuring and keeps the previous preferedWidth.
        if (text != null && text.length() != 0) {
            java.awt.FontMetrics fm = getFontMetrics(getFont());
            // getGraphics returns null until the label is displayable, so the width then falls
            // back to plain FontMetrics, which counts any HTML markup as ordinary characters.
            java.awt.Graphics g = getGraphics();
            if (g != null) {
                // With its last argument false, renderString only measures; the returned width,
                // bounded by the 5000-pixel limit passed, plus 2 pixels of padding becomes
                // preferedWidth.
                preferedWidth=(int)Math.round(org.openide.awt.HtmlRenderer.renderString(text,g,
                0,fm.getHeight()+2,5000,
                getPreferredHeight(),getFont(),getForeground(),
                org.openide.awt.HtmlRenderer.STYLE_TRUNCATE,false))+2; 
            } else {
                preferedWidth = fm.stringWidth(text)+2;
            }
        }
        int w = preferedWidth;
        // When no width is known yet, the code falls back to the parent's width minus 2, or to the
        // label's own width when it has no parent; a parent 120 pixels wide gives 118.
        if (w <= 0) {
            java.awt.Container cont = getParent();
            if (cont != null) {
                w = (int) cont.getSize().getWidth() - 2;
            } else {
                w = getWidth();
            }
        }
        // Last resort, so layout never receives a zero or negative width.
        if (w <= 0) {
            w = 10;
        }
        preferedWidth = w;
        prefSize = new java.awt.Dimension(preferedWidth, getPreferredHeight());
        return prefSize;
    }

    /**
     * Runs from each constructor but builds the static hints only when none exist yet:
     * antialiasing, plus quality rendering and quality color rendering.
     */
    protected void initRenderingHints() {
        if (renH != null) {
            return;
        }
        renH = new java.awt.RenderingHints(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }
    private static final float float0 = 0.0f;

    /**
     * Does not call super.paintComponent, so the JLabel UI never draws; background and text are
     * both painted here.
     */
    public void paintComponent(java.awt.Graphics g) {

        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        g2d.setRenderingHints(renH);

        //gradient background for the current state
        java.awt.GradientPaint gradPaint = null;

        // A state outside the six constants leaves gradPaint null. Graphics2D.setPaint ignores
        // null, so the fill then uses whatever paint the context already holds.
        switch (getState()) {
            case ACellTextRendererControl.ON_DEFAULT:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorDefaultFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorDefaultSecond));
                break;

            case ACellTextRendererControl.ON_SELECTED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorSelectedSecond));
                break;

            // ON_CLICKED shares the cursor-selected color pair with ON_CURSOR_SELECTED.
            case ACellTextRendererControl.ON_CLICKED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSelectedSecond));
                break;
            case ACellTextRendererControl.ON_CURSOR:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSecond));
                break;
            case ACellTextRendererControl.ON_CURSOR_SELECTED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSelectedSecond));
                break;

            case ACellTextRendererControl.ON_DEFAULT_ALTERNATED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorDefaultFirstAlternated), float0, getHeight(), getColor(ACellTextRendererControl.ColorDefaultSecondAlternated));
                break;
        }

        g2d.setPaint(gradPaint);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        java.awt.FontMetrics fm = getFontMetrics(getFont());

        // Baseline that centers the glyphs vertically. With ascent 12, max descent 3 and height
        // 20, (12 - 3 + 20) / 2 = 14.5, which rounds to 15.
        int ibloff = Math.round((fm.getAscent() - fm.getMaxDescent() + getHeight()) / 2f);
        int xoffset=2, textWitdth=0;

        // Centered text needs its width first, so a measuring pass (last argument false) runs
        // before the painting pass; a 40-pixel text in a 100-pixel cell then starts at x = 30.
        if (getHorizontalAlignment() == javax.swing.SwingConstants.CENTER) {
            textWitdth = (int)Math.round(org.openide.awt.HtmlRenderer.renderString(getText(),g2d,
                xoffset,ibloff,getWidth() - xoffset,getHeight(),
                getFont(),getForeground(), org.openide.awt.HtmlRenderer.STYLE_TRUNCATE,false));
            xoffset = (getWidth() - textWitdth) / 2;
        }
        // This pass paints, truncating any text that does not fit between xoffset and the right
        // edge.
        textWitdth= (int)org.openide.awt.HtmlRenderer.renderString(getText(),g2d,
                xoffset,ibloff,getWidth() - xoffset,getHeight(),
                getFont(),getForeground(), org.openide.awt.HtmlRenderer.STYLE_TRUNCATE,true);

        // Records the painted width, so a later getPreferredSize with empty text reuses it.
        preferedWidth = textWitdth+1;


    }
    /**
     * Ids must lie in 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public java.awt.Color getColor(int colorId) {
        return colors[colorId];
    }

    /**
     * Replaces one slot in this instance's own array, so other labels keep their colors; the
     * change shows on the next paint.
     */
    public void setColor(int colorId, java.awt.Color colors) {
        this.colors[colorId] = colors;
    }

    public void setText(String s) {
        super.setText(s);
    }
}
