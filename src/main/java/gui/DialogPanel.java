/*
 * Provides a bordered dialog panel at (0,14), 128 pixels wide, that draws a subtitle, text lines
 * and a vertical option list. Menu.paintAt translates to the panel origin and calls paintContent.
 * paintContent draws the frame, then calls paintBody inset by 5 pixels. Subclasses override
 * paintBody to draw other content, as ClothingShop does.
 */
package gui;

import javax.microedition.lcdui.Graphics;

import utilities.ByteUtil;

public class DialogPanel extends Menu {
    
    /**
     * Fill colour of the innermost rounded rectangle; setBgColor changes it.
     */
    protected int bgColor = 0x384d09;

    protected String subtitle = null;
    protected String[] lines = null;
    
    protected int optionsY;

    public DialogPanel(GameCanvas canvas) {
        super(canvas, 0, 14, 128, 105);
    }
    
    public void setSubtitle(String value) {
        this.subtitle = value;
    }
    
    public void setLines(String[] value) {
        this.lines = value;
    }
    
    public void setOptions(String[] value) {
        super.setOptions(value);
        
        if (options != null) {
            // Options are bottom-aligned. For example, 3 options give optionsY 71, with the last
            // row at 87.
            optionsY = 80+15-options.length*8;
        }
    }

    /**
     * Returns the option under the cursor, or null when no options are set.
     */
    public String selectedOption() {
        if (options == null) {
            return null;
        }
        
        return options[cursor];
    }
    
    public void setBgColor(int value) {
        this.bgColor = value;
    }

    protected final void paintContent(Graphics g) {
        // background
        g.setColor(0x000000);
        // Four nested rounded rectangles, each inset by one more pixel, form a black, yellow,
        // black border around the bgColor fill.
        g.fillRoundRect(0,0,128,135,10,10);
        
        g.setColor(0xf5ea6b);
        g.fillRoundRect(1,1,128-2,135-2,10,10);
        
        g.setColor(0x000000);
        g.fillRoundRect(2,2,128-4,135-4,10,10);

        g.setColor(bgColor);
        g.fillRoundRect(3,3,128-6,135-6,10,10);
        
        // contents
        g.translate(5,5);
        paintBody(g);
        g.translate(-5,-5);
    }

    protected void paintBody(Graphics g) {
         // subtitle
        paintSubtitle(g);
        
        // text lines
        paintLines(g);
        
        // options
        paintOptions(g);
    }
    
    protected void paintSubtitle(Graphics g) {
        if (subtitle != null) {
            ByteUtil.drawCenteredText(subtitle, 58, 2, g);
        }
    }

    protected void paintLines(Graphics g) {
        if (lines != null) {
            ByteUtil.drawLines(lines, 0,14, g);
        }
    }

    protected void paintOptions(Graphics g) {
        int fontHeight = 8;
        if (options != null) {
            int baseOptPos = optionsY;
            // Without text lines, the options start right under the subtitle at y 14 instead of at
            // the bottom-aligned optionsY.
            if (lines == null) {
                baseOptPos = 14;
            }
            
            for (int i=0; i<options.length; i++) {
                String option = options[i];
                int yPos = baseOptPos+i*fontHeight;
                
                // The cursor row is always drawn selected. The other rows are drawn enabled or
                // greyed according to enabledFlags.
                if (i == cursor) {
                    // current
                    ByteUtil.drawSelectedText(option, 0,yPos, g);
                } else if (enabledFlags[i]) {
                    // available
                    ByteUtil.drawText(option, 0,yPos, g);
                } else {
                    // disabled
                    ByteUtil.drawDisabledText(option, 0,yPos, g);
                }

            }
        }
    }
}
