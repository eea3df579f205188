package game_engine;

import gui.GameCanvas;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The main game engine class, which stores the game state.
 * It populates its fields from a record store on load and serializes itself
 * to a record store when saving.
 */
public class GameEngine {

    private int day;
    private PlayerState player;
    private Location location;
    private TradeScreen market;
    private RumourScreen rumours;
    private ActionMenu actionMenu;
    private LabelShop labelShop;
    private ClothingShop clothes;

    /**
     * Private default constructor.
     */
    private GameEngine() {
    }
    /**
     * Constructor used on a new game.
     */
    public GameEngine (final String name, final GameCanvas c) {
        // Days run from 0; isOver turns true after day 30, when getDaysLeft becomes negative.
        day = 0;
        player = new PlayerState(name, c);
        location = new Location(c);
        market = new TradeScreen(c);
        rumours = new RumourScreen(c);
        actionMenu = new ActionMenu(c);
        labelShop = new LabelShop(c);
        clothes = new ClothingShop(c);
        c.setScreen(actionMenu.createMissionWindow());
    }
    public final boolean isOver() {
        return day > 30;
    }
    public final Location getLocation() {
        return location;
    }
    public final TradeScreen getMarket() {
        return market;
    }
    public final PlayerState getPlayer() {
        return player;
    }
    public final RumourScreen getRumours() {
        return rumours;
    }
    public final ActionMenu getActionMenu() {
        return actionMenu;
    }
    public final LabelShop getLabelShop() {
        return labelShop;
    }
    public final ClothingShop getClothes() {
        return clothes;
    }
    public final int getDay() {
        return day;
    }
    public final int getDaysLeft() {
        return 30 - day;
    }
    public final void nextDay() {
        day++;
        market.advanceDays(day);
        rumours.prepare();
        labelShop.rollOffer();
        actionMenu.reset();
        clothes.refreshSelection();
        // Garbage collect.
        System.gc();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) { }
    }
    /**
     * A missing store counts as already deleted; other store errors are only logged.
     */
    public static final void deleteSave() {
        try {
            RecordStore.deleteRecordStore("GAME_ENGINE_RECORD_STORE");
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            System.out.println("GameEngine.deleteSave()");
            System.out.println(e.toString());
        }
    }
    /**
     * Calculates the total number of bytes in the serialization of the
     * engine state alone.
     * @return Total serialized size (in bytes).
     */
    private int getTotalSaveSize() {
        // The 1 is the day byte. The parts and their order must match save() and the loading
        // constructor, or later fields are read at wrong offsets.
        return 1 + player.getSaveSize() + location.getSaveSize()
                + clothes.getSaveSize() + market.getSaveSize()
           + rumours.getSaveSize() + labelShop.getSaveSize();
    }
    /**
     * Saves the game engine to a byte array.
     * @param b The buffer to save the engine state into.
     * @throws An ArrayIndexOutOfBound exception
     *  if getTotalSaveSize() doesn't point out the correct
     *  size of the engine.
     */
    private void save (byte[] b) {
        // First byte is day.
        int i = 0;
        // The day fits in one byte because the game ends at day 31.
        b[i] = (byte)day;
        ++i;
        player.save(b, i);
        i += player.getSaveSize();
        location.save(b, i);
        i += location.getSaveSize();
        clothes.save(b, i);
        i += clothes.getSaveSize();
        market.save(b, i);
        i += market.getSaveSize();
        rumours.save(b, i);
        i += rumours.getSaveSize();
        labelShop.save(b, i);
        i += labelShop.getSaveSize();
        System.out.println("GameEngine.save(): offset = " + i);
        System.out.println("GameEngine.save(): length = " + b.length);
    }
    /**
     * Saves the game state to a record store.
     */
    public final void saveGame() {
        RecordStore store = null;
        byte[] buffer;

        // Deleting first leaves the store with a single record, which is the only one load()
        // reads.
        deleteSave();
        try {
            store = RecordStore.openRecordStore("GAME_ENGINE_RECORD_STORE", true);
            buffer = new byte[getTotalSaveSize()];
            save(buffer);
            store.addRecord(buffer, 0, buffer.length);
        } catch (RecordStoreNotFoundException ex) {
            System.out.println(ex.toString());
        } catch (RecordStoreFullException ex) {
            System.out.println(ex.toString());
        } catch (RecordStoreException ex) {
            System.out.println(ex.toString());
        } finally {
            // Keep closing until the store reports that it is no longer open.
            if (store != null)
                for ( ; ; )
                    try {
                        // A record store opened several times closes only after as many
                        // closeRecordStore calls, so the loop runs until it reports it is not
                        // open.
                        store.closeRecordStore();
                    } catch (RecordStoreNotOpenException ex) {
                        break;
                    } catch (RecordStoreException ex) {
                        System.out.println(ex.toString());
                    }
        }
    }
    /**
     * Loads the saved game from a record store.
     * @param c Canvas to use.
     * @return A game engine with loaded data. If no saved game exists,
     *  null is returned and no other error occurs. If a saved game is
     *  found, its data is loaded into a fresh game engine object.
     */
    public final static GameEngine load(final GameCanvas c) {
        RecordStore store = null;
        byte[] buffer;
        RecordEnumeration items = null;
        GameEngine engine = null;
        try {
            // false: the store is not created, so a missing save returns null.
            store = RecordStore.openRecordStore("GAME_ENGINE_RECORD_STORE", false);
            items = store.enumerateRecords(null, null, false);
            // Just load the first game as there is but one.
            buffer = items.nextRecord();
            engine = new GameEngine(buffer, c);
            // Handle errors.
        } catch (RecordStoreNotFoundException ex) {
            return null;
        } catch (RecordStoreFullException ex) {
            System.out.println(ex.toString());
            return engine;
        } catch (RecordStoreNotOpenException ex) {
            System.out.println(ex.toString());
            return engine;
        } catch (InvalidRecordIDException ex) {
            System.out.println(ex.toString());
            return engine;
        } catch (RecordStoreException ex) {
            System.out.println(ex.toString());
        } finally {
            // Runs on every return path above, so the enumeration and the store are released even
            // when loading fails.
            if (items != null)
                items.destroy();
            if (store != null)
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                } catch (RecordStoreException ex) {
                    System.out.println("GameEngine.load(): finally:\n" + ex.toString());
                }
        }
            return engine;
    }
    /**
     * Constructor for loading engine state from a byte array
     * (presumably containing record data of a saved game).
     * @param b Saved game data.
     * @param c Canvas to use.
     */
    private GameEngine (byte[] b, GameCanvas c) {
        // Reads the parts in the same order and with the same sizes as save(). The action menu is
        // not saved and is always rebuilt.
        int i = 0;
        day = b[i];
        ++i;

        player = new PlayerState(b, i, c);
        i += player.getSaveSize();
        location = new Location(b, i, c);
        i += location.getSaveSize();
        clothes = new ClothingShop(b, i, c);
        i += clothes.getSaveSize();
        market = new TradeScreen(b, i, c);
        i += market.getSaveSize();
        rumours = new RumourScreen(b, i, c);
        i += rumours.getSaveSize();
        actionMenu = new ActionMenu(c);
        labelShop = new LabelShop(b, i, c);
        i += labelShop.getSaveSize();
        System.out.println("GameEngine(): offset = " + i);
        System.out.println("GameEngine(): length = " + b.length);
    }
}
