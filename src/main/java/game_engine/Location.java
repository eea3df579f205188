/*
 * Keeps the player's current location as a byte index into five names, disables that entry in its
 * own menu and loads an image for it. getMenuItems gives per-location options. Confirming a
 * destination moves there, advances the day through the engine and shows either the hurry window
 * or nothing. The state saves as one byte.
 */
package game_engine;

import javax.microedition.lcdui.Image;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import midlet.JDMidlet;
import utilities.ByteUtil;

/**
 * Holds the player's current location and lets the player choose where to go.
 */
public class Location extends DialogPanel implements KeyListener {

    /**
     * Positions matter: location bytes, image file names and the getMenuItems cases all index by
     * this order.
     */
    private static final String[] locationNames = {"RECORD SHACK", "BEACH",
        "MARKET", "DANCEHALL", "UPTOWN"};
    private byte location;
    private Image image;
    public Location (GameCanvas c) {
        super(c);
        setSubtitle("GO SOMEWHERE ELSE");
        setOptions(locationNames);
        setBgColor(0x2A201D);
        setListener(this);
        setLocation((byte)0);
    }
    public final byte getLocation() {
        return location;
    }
    public final void setLocation (final byte l) {
        // Disable menu item for current location.
        setEnabled(location, true);
        setEnabled(l, false);
        location = l;
        setCursor(l);
        loadImage();
    }
    public final String getLocationName (final byte i) {
        return locationNames[i];
    }
    public final String[] getMenuItems() {
        final String[] items;
        // Any value outside 0 to 3 falls to the default, which is the menu for index 4; each menu
        // has six entries with an empty fifth.
        switch (location) {
        case 0:
            items = new String[]{ "BUY & SELL RECORDS", "BUY WHITE LABEL",
            "VIEW HELP", "VIEW CHARACTER", "",
            "GO SOMEWHERE ELSE" };
            break;
        case 1:
            items = new String[]{  "BUY & SELL RECORDS", "GIVE WHITE LABEL TO DJ",
            "VIEW HELP", "VIEW CHARACTER", "",
            "GO SOMEWHERE ELSE" };
            break;
        case 2:
            items = new String[]{  "BUY & SELL RECORDS", "BUY CLOTHES",
            "VIEW HELP", "VIEW CHARACTER", "",
            "GO SOMEWHERE ELSE" };
            break;
        case 3:
            items = new String[]{ "LISTEN TO RUMOURS", "GIVE WHITE LABEL TO DJ",
            "VIEW HELP", "VIEW CHARACTER", "",
            "GO SOMEWHERE ELSE" };
            break;
        default:
            items = new String[]{"LISTEN TO RUMOURS", "BUY CLOTHES",
            "VIEW HELP", "VIEW CHARACTER", "",
            "GO SOMEWHERE ELSE" };
            break;
        }
        return items;
    }
    public final Image getImage() {
        return image;
    }
    private final void loadImage() {
        // Location 1 loads "/BEACH.png".
        image = ByteUtil.loadImage("/" + locationNames[location] + ".png");
    }
    public final void onKey (int key, Menu menu) {
        final GameEngine engine = GameApp.getEngine();
        final ActionMenu actions = engine.getActionMenu();
        final PlayerState player = engine.getPlayer();
        final int action = KeyMapper.mapKey(key);
        if (action == 0)
            moveUp();
        if (action == 1)
            moveDown();
        if (action == 5)
            GameApp.show(actions.createActionWindow());
        if (action == 4) {
            setLocation(cursor);
            engine.nextDay();
            // nextDay has already incremented the day, so reaching day 27 gives 30 - 27 = 3 and
            // shows the hurry window.
            if (engine.getDaysLeft() == 3)
                GameApp.show(actions.createHurryWindow());
            else
                GameApp.show(null);

            JDMidlet.getSoundManager().playSound(5);
        }
    }
    public int getSaveSize() {
        return 1;
    }
    public final void save(byte[] b, int start) {
        // Writes exactly the one byte reported by getSaveSize.
        b[start] = location;
    }
    public Location(byte[] b, int start, GameCanvas c) {
        this(c);
        // Going through setLocation keeps the disabled entry, cursor and image consistent with the
        // loaded value.
        setLocation(b[start]);
    }
}
