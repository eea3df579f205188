package game_engine;

import gui.GameCanvas;
import gui.Menu;

/**
 * Static access to the game's canvas, its world and its shown menu.
 */
public class GameApp {

    private static GameCanvas canvas;

    public static final void setCanvas(GameCanvas c) {
        canvas = c;
    }

    public static final GameEngine getEngine() {
        return canvas.getWorld();
    }

    public static final void show(Menu menu) {
        canvas.setScreen(menu);
    }
}
