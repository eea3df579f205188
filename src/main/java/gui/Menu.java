/*
 * Holds the state every on-screen menu shares: placement, soft-key labels, a key listener, and an
 * option list with per-option enabled flags and a cursor. moveUp and moveDown step the cursor with
 * wrap-around and skip disabled options. setEnabled and setCursor push the cursor off a disabled
 * entry. paintAt translates to the menu origin and hands drawing to the subclass's paintContent.
 */
package gui;

import javax.microedition.lcdui.Graphics;

public abstract class Menu {

    protected GameCanvas canvas;

    /**
     * Receives keys through GameCanvas.keyPressed; while it is null, keys sent to this menu are
     * dropped.
     */
    private KeyListener listener;
    
    protected byte mode;

    private int originX;
    private int originY;
    protected int width;
    protected int height;

    protected String selectLabel;
    protected String backLabel;
    
    protected boolean selectShown;
    protected boolean backShown;
    
    protected String[] options;
    /**
     * Parallel to options and the same length, and null whenever options is null. setEnabled and
     * setCursor therefore need options to be set first.
     */
    protected boolean[] enabledFlags;

    /**
     * Byte-sized index into options; subclasses such as ClothingShop also reset it directly.
     */
    protected byte cursor;

    public Menu(GameCanvas canvas,
                int originX,
                int originY,
                int width,
                int height) {
        this.canvas = canvas;

        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;

        selectLabel = "SELECT";
        backLabel = "BACK";
         
        selectShown = true;
        backShown = true;
        
        
        listener = null;
        options = null;
    }
    
    public String getSelectLabel() {
        return selectLabel;
    }
    
    public String getBackLabel() {
        return backLabel;
    }

    public void setSelectLabel(String value) {
        selectLabel = value;
    }

    public void setBackLabel(String value) {
        backLabel = value;
    }
    
    public boolean isSelectShown() {
        return selectShown;
    }
    
    public boolean isBackShown() {
        return backShown;
    }
    
    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
    
    public void setListener(KeyListener listener) {
        this.listener = listener;
    }
    
    public KeyListener getListener() {
        return listener;
    }
    
    /**
     * Each new option list starts with every entry enabled; the cursor is not reset.
     */
    public void setOptions(String[] options) {
        if (options == null) {
            this.options = null;
            this.enabledFlags = null;
        } else {
            this.options = options;
            enabledFlags = new boolean[options.length];
            
            for (int i=0; i<enabledFlags.length; i++) {
                enabledFlags[i] = true;
            }
        }
    }

    /**
     * Disabling the option under the cursor moves the cursor down to the next enabled one. If no
     * enabled option is left, the cursor stays where it is.
     */
    public void setEnabled(int index, boolean value) {
        enabledFlags[index] = value;
        
        if (cursor == index) {
            moveDown();
        }
    }

    public void moveUp() {
        if (options == null) {
            return;
        }
        // The allDisabled check stops the recursion below from running forever.
        if (allDisabled()) {
            return;
        }
        
        cursor --;
        
        if (cursor < 0) {
            cursor = (byte) (options.length-1);
        }
        
        // Recursion skips disabled entries. With flags {true,false,true} and cursor 0, moveUp
        // wraps to 2 and stops, while moveDown tries 1 and then lands on 2.
        if (!enabledFlags[cursor]) {
            moveUp();
        }
    }

    public void moveDown() {
        if (options == null) {
            return;
        }
        if (allDisabled()) {
            return;
        }
        
        cursor ++;
        if (cursor == options.length) {
            cursor = 0;
        }
        
        if (!enabledFlags[cursor]) {
            moveDown();
        }
    }

    public byte getCursor() {
        return cursor;
    }

    /**
     * Lands on value, or on the next enabled option after it when value itself is disabled.
     */
    public final void setCursor(int value) {
        cursor = (byte) value;
        
        if (!enabledFlags[value]) {
            moveDown();
        }
    }

    public final void paintAt(Graphics g) {
        // The translate is undone afterwards, so later drawing on the same Graphics is unaffected.
        g.translate(originX, originY);
        paintContent(g);
        g.translate(-originX, -originY);
    }

    protected abstract void paintContent(Graphics g);
    
    private boolean allDisabled() {
        for (int i=0; i<enabledFlags.length; i++) {
            if (enabledFlags[i]) {
                return false;
            }
        }
        
        return true;
    }
}
