/*
 * Hosts the game screen: it holds the world and at most one current Menu, paints them, and routes
 * key presses. paint clears the display, draws the location image when no menu is open, then the
 * status bar, then the current menu and its soft-key labels. keyPressed passes keys to the current
 * menu's listener, and setScreen swaps the menu and repaints at once. setWorld must be called
 * before the first paint, since paint always reads world for the status bar.
 */
package gui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import game_engine.GameEngine;
import midlet.JDMidlet;
import utilities.ByteUtil;

public class GameCanvas extends FullCanvas {
    
    private JDMidlet midlet;
    
    /**
     * Null means no dialog is open and the plain location view is shown.
     */
    private Menu currentScreen;
    private GameEngine world;

    /**
     * While false, keys are ignored and soft-key labels are not drawn.
     */
    private boolean active;

    public GameCanvas(JDMidlet midlet) {
        this.midlet = midlet;

        currentScreen = null;
        world = null;
        
        active = true;
    }
    
    /**
     * Runs whenever the canvas is shown, so the sound request repeats on each return to it.
     */
    protected void showNotify() {
        // start playing
        JDMidlet.getSoundManager().playSound(3);
    }
    
    public final void setWorld(GameEngine world) {
        this.world = world;
    }

    public final GameEngine getWorld() {
        return world;
    }
    
    public final void setScreen(Menu screen) {
        currentScreen = screen;
        // serviceRepaints blocks until the paint is done, so the new screen is drawn before
        // setScreen returns.
        repaint();
        serviceRepaints();
    }

    public final JDMidlet getMidlet() {
        return midlet;
    }

    protected final void paint(Graphics g) {

        // Nothing of the previous screen stays around the layout.
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Everything after this point is drawn within the 128x128 game area.
        g.setClip(0, 0, 128, 128);

        g.setColor(0x000000);
        // Black strip at the bottom where the soft-key labels are drawn at y 117.
        g.fillRect(0, 115, 128, 14); 

        // background
        if (currentScreen == null) {
            // The location picture is drawn only when no menu covers it.
            g.drawImage(world.getLocation().getImage(),
                        0,
                        17, Graphics.LEFT|Graphics.TOP);
        }

        // status bar
        StatusBar.paintStatusBar(world, g);
         
        // current menu
        if (currentScreen != null) {
            currentScreen.paintAt(g);
            
            if (active) {
                drawSoftKeys(currentScreen.getSelectLabel(), 
                        currentScreen.isSelectShown(),
                        currentScreen.getBackLabel(),
                        currentScreen.isBackShown(),g);
            }
        } else {
            if (active) {
                drawSoftKeys("ACTIONS", true, "PAUSE", true, g);
            }
        }
    }

    /**
     * Keys go to the shown menu's listener. With no menu, select opens the action list and the
     * right soft key pauses.
     */
    protected final void keyPressed(int keyCode) {
        if (!active) {
            return;
        }
        
        if (currentScreen != null) {
            KeyListener kl = currentScreen.getListener();

            if (kl != null) {
                kl.onKey(keyCode, currentScreen);
            }
        } else {
            int action = KeyMapper.mapKey(keyCode);
            
            // OPEN ACTIONS
            if (action == 4) {
                Menu actions = world.getActionMenu().createActionWindow();
                setScreen(actions);
            }
            
            // PAUSE GAME
            if (action == 5) {
                midlet.showMainMenu();
            }
        }
        
        // Repainting after every key lets listeners change state without repainting themselves.
        repaint();
        serviceRepaints();
    }

    protected final void keyRepeated(int keyCode) {
        int action = KeyMapper.mapKey(keyCode);

        // only left and right repeat
        if (action == 2 || 
            action == 3) {

            // Held left and right keys go through the same path as a fresh press; other held keys
            // act only once.
            keyPressed(keyCode);
        }
    }
    
    /**
     * Labels sit at y 117, select left-aligned at x 5 and back right-aligned at x 122. Each is
     * greyed when its shown flag is false.
     */
    private final void drawSoftKeys(String selectLabel,
            boolean selectShown,
            String backLabel,
            boolean backShown,
            Graphics g) {

        if (selectShown) {
            ByteUtil.drawText(selectLabel, 5, 117, g);
        } else {
            ByteUtil.drawDisabledText(selectLabel, 5, 117, g);
        }

        if (backShown) {
            ByteUtil.drawRightText(backLabel, 122, 117, g);
        } else {
            ByteUtil.drawDisabledRightText(backLabel, 122, 117, g);
        }
    }
}
