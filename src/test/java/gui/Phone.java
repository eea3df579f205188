package gui;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game_engine.GameEngine;
import game_engine.PlayerState;
import midlet.JDMidlet;

/**
 * Test helper: starts midlet.JDMidlet in MicroEmulator, in-process and headless, with the record
 * store in files under target/, so that a restart finds what the last run saved, and drives it
 * as a player does: the commands of the menu screens and key codes on the game canvas.
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    private static final File HOME = new File("target/phone-home").getAbsoluteFile();

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", HOME.getPath());
    }

    private static JDMidlet midlet;

    /** Starts the MIDlet on an empty record store. */
    public static JDMidlet start() throws Exception {
        wipe(new File(HOME, ".microemulator"));
        return restart();
    }

    /** Starts the MIDlet again on the record store as the last run left it. */
    public static JDMidlet restart() throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "midlet.JDMidlet"});
        midlet = (JDMidlet) MIDletBridge.getCurrentMIDlet();
        sync();
        return midlet;
    }

    private static void wipe(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                wipe(c);
            }
        }
        if (f.getName().endsWith(".rs")) {
            f.delete();
        }
    }

    /** Waits until the display has handled every event queued so far, and what they queued. */
    public static void sync() throws Exception {
        for (int i = 0; i < 3 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await();
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static String title() {
        return current().getTitle();
    }

    /** Presses the screen's command with this label, as the soft keys do. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector) m.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Picks an entry of the shown List and presses SELECT. */
    public static void choose(String entry) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(entries(list).indexOf(entry), true);
        command("SELECT");
    }

    public static java.util.List<String> entries(List list) {
        java.util.List<String> all = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            all.add(list.getString(i));
        }
        return all;
    }

    /** The text of the shown Form. */
    public static String text() {
        return text((Form) current());
    }

    public static String text(Form form) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            sb.append(((StringItem) form.get(i)).getText());
        }
        return sb.toString();
    }

    public static void key(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            sync();
        }
    }

    /** Holds each key down long enough for the phone to repeat it. */
    public static void hold(int... codes) throws Exception {
        for (int code : codes) {
            display().keyRepeated(code);
            sync();
        }
    }

    public static GameCanvas canvas() {
        return (GameCanvas) current();
    }

    public static GameEngine world() {
        return canvas().getWorld();
    }

    public static PlayerState player() {
        return world().getPlayer();
    }

    /** The menu on the game canvas, null on the location view. */
    public static Menu screen() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return (Menu) f.get(canvas());
    }

    public static String subtitle() throws Exception {
        return ((DialogPanel) screen()).subtitle;
    }

    public static String[] lines() throws Exception {
        return ((DialogPanel) screen()).lines;
    }

    public static String[] options() throws Exception {
        return screen().options;
    }

    /** From the main menu: a new game under this name, past the mission window. */
    public static void newGame(String name) throws Exception {
        choose("New game");
        ((TextBox) current()).setString(name);
        command("START");
        key(FIRE);
    }

    /** From the location view: opens the action list and picks this entry. */
    public static void action(String entry) throws Exception {
        key(FIRE);
        pick(entry);
    }

    /** Moves the cursor of the shown dialog down to this entry and selects it. */
    public static void pick(String entry) throws Exception {
        DialogPanel panel = (DialogPanel) screen();
        for (int i = 0; i < panel.options.length && !entry.equals(panel.selectedOption()); i++) {
            key(DOWN);
        }
        if (!entry.equals(panel.selectedOption())) {
            throw new AssertionError("no entry " + entry);
        }
        key(FIRE);
    }

    /** From the location view: goes to this place, which ends the day. */
    public static void travel(String place) throws Exception {
        action("GO SOMEWHERE ELSE");
        pick(place);
    }

    /** Gives the player money through the game's own trade: owned records sold at this price. */
    public static void give(int money) {
        player().addItem(0, 1);
        player().sellItems(0, 1, money);
    }

    /** Paints the game canvas as the display would. */
    public static void paint(GameCanvas canvas, javax.microedition.lcdui.Graphics g) {
        canvas.paint(g);
    }
}
