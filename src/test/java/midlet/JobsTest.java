/*
 * Runs each job of the game through the MIDlet as a player would, using Phone's keys and commands.
 * Outcomes are checked on the screens, on the live player and world, and on pixels painted
 * off-screen. Each test starts on the main menu with an empty record store, and the
 * exit-and-restart tests check what the save keeps. Reflection reads two private fields, the main
 * menu list and the sound flag; paint, pixel and same sample a 128x128 image of the canvas.
 */
package midlet;

import static gui.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import game_engine.ClothingShop;
import game_engine.GameEngine;
import game_engine.LabelShop;
import game_engine.TradeScreen;
import gui.Phone;
import utilities.MathUtil;

/**
 * One test a job of the game, each driving the running MIDlet as a player does.
 */
public class JobsTest {

    private JDMidlet midlet;

    @Before
    public void startPhone() throws Exception {
        midlet = Phone.start();
    }

    private void assertMainMenu() throws Exception {
        // Compares the shown screen with the MIDlet's private menu list by identity, so a
        // different list with the same entries would fail.
        java.lang.reflect.Field f = JDMidlet.class.getDeclaredField("menuList");
        f.setAccessible(true);
        assertSame(f.get(midlet), current());
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        assertMainMenu();
        assertEquals(Arrays.asList("New game", "Sound Options", "High scores", "Instructions", "About",
                "Credits"), entries((List) current()));
    }

    @Test
    public void newGameNeedsANameThenShowsTheMissionAndTheLocationView() throws Exception {
        // as on a phone whose list hands back a copy of the entry's text
        ((List) current()).set(0, new String("New game"), null);
        // The entry is matched by its text, so the copied string must still start a game.
        choose("New game");
        // With no name typed, START stays on the text box.
        command("START");
        assertTrue(current() instanceof TextBox);

        ((TextBox) current()).setString("Bob");
        command("START");
        assertEquals("YOUR MISSION", subtitle());
        key(FIRE);
        assertNull(screen());
        // The typed name is stored in capitals, and a new game starts with 500 money and 30 days.
        assertEquals("BOB", player().getName());
        assertEquals(500, player().getMoney());
        assertEquals(30, world().getDaysLeft());
    }

    @Test
    public void pauseGoesToTheMenuAndResumeReturnsToTheSameGame() throws Exception {
        newGame("bob");
        GameEngine game = world();
        // Right soft on the location view pauses to a menu headed by Resume game.
        key(RIGHT_SOFT);
        assertEquals("Resume game", ((List) current()).getString(0));
        choose("Resume game");
        // Resuming keeps the same engine object rather than starting a new game.
        assertSame(game, world());
    }

    @Test
    public void soundOptionsSwitchTheSounds() throws Exception {
        choose("Sound Options");
        choose("Sound Off");
        assertMainMenu();
        assertFalse(soundOn());
        choose("Sound Options");
        choose("Sound On");
        assertTrue(soundOn());
        choose("Sound Options");
        command("BACK");
        assertMainMenu();
    }

    private static boolean soundOn() throws Exception {
        // Reads the private enabled flag of the shared SoundManager.
        java.lang.reflect.Field f = sound.SoundManager.class.getDeclaredField("enabled");
        f.setAccessible(true);
        return f.getBoolean(JDMidlet.getSoundManager());
    }

    @Test
    public void highScoresListTheFinishedGameAndResetAsks() throws Exception {
        newGame("bob");
        midlet.showGameOver();
        sync();
        command("MENU");
        choose("High scores");
        assertEquals("1. score: 530\ncool: 6%\nBOB\n\n", text());
        // CANCEL on the confirmation keeps the scores; a second RESET clears them.
        command("RESET");
        command("CANCEL");
        assertEquals("1. score: 530\ncool: 6%\nBOB\n\n", text());
        command("RESET");
        command("RESET");
        assertEquals("HIGH SCORES", title());
        assertEquals("", text());
        command("BACK");
        assertMainMenu();
    }

    @Test
    public void textScreensShowTheirTextAndGoBack() throws Exception {
        // Each row holds a menu entry, the expected title and a phrase expected in its text.
        String[][] screens = {{"Instructions", "INSTRUCTIONS", "30 days"}, {"About", "ABOUT", "v1.00"},
            {"Credits", "CREDITS", "Developer team"}};
        for (String[] s : screens) {
            choose(s[0]);
            assertEquals(s[1], title());
            assertTrue(text().contains(s[2]));
            command("BACK");
            assertMainMenu();
        }
    }

    @Test
    public void exitSavesAnUnfinishedGameForTheNextStart() throws Exception {
        newGame("bob");
        // Travelling uses up a day, so the save must hold 29 days and location 1, the BEACH.
        travel("BEACH");
        key(RIGHT_SOFT);
        command("EXIT");
        Phone.restart();
        choose("Resume game");
        assertEquals("BOB", player().getName());
        assertEquals(500, player().getMoney());
        assertEquals(29, world().getDaysLeft());
        assertEquals(1, world().getLocation().getLocation());
    }

    @Test
    public void eachPlaceHasItsOwnActionList() throws Exception {
        newGame("bob");
        key(FIRE);
        assertEquals("RECORD SHACK", subtitle());
        assertEquals(Arrays.asList("BUY & SELL RECORDS", "BUY WHITE LABEL", "VIEW HELP", "VIEW CHARACTER", "",
                "GO SOMEWHERE ELSE"), Arrays.asList(options()));
        // Up from the first entry wraps to the last. The next up skips the blank fifth entry and
        // lands on VIEW CHARACTER.
        key(UP);
        assertEquals("GO SOMEWHERE ELSE", ((gui.DialogPanel) screen()).selectedOption());
        key(UP);
        assertEquals("VIEW CHARACTER", ((gui.DialogPanel) screen()).selectedOption());
        // Right soft closes the dialog and returns to the location view.
        key(RIGHT_SOFT);
        assertNull(screen());
        travel("DANCEHALL");
        key(FIRE);
        assertEquals("DANCEHALL", subtitle());
        assertEquals("LISTEN TO RUMOURS", options()[0]);
    }

    @Test
    public void buyAndSellRecordsAndBags() throws Exception {
        newGame("bob");
        give(5000);
        action("BUY & SELL RECORDS");
        TradeScreen market = world().getMarket();
        assertSame(market, screen());
        int price = market.getPrice(0, 0);

        // RIGHT buys one of the selected record and LEFT sells it back at the same price, so money
        // returns to 5500.
        key(RIGHT);
        assertEquals(1, player().getItemCount(0));
        assertEquals(5500 - price, player().getMoney());
        key(LEFT);
        assertEquals(0, player().getItemCount(0));
        assertEquals(5500, player().getMoney());

        // Left soft buys as many as fit: nine free slots or as many as 5500 pays for, whichever is
        // fewer. Pressed again, it sells them all.
        key(LEFT_SOFT);
        assertEquals(Math.min(9, 5500 / price), player().getItemTotal());
        key(LEFT_SOFT);
        assertEquals(0, player().getItemTotal());
        assertEquals(5500, player().getMoney());

        // UP moves to the bag row. RIGHT buys a bag for 600, doubling capacity, and LEFT sells it
        // back for 600.
        key(UP, RIGHT);
        assertEquals(18, player().getCapacity());
        assertEquals(4900, player().getMoney());
        key(LEFT);
        assertEquals(9, player().getCapacity());
        assertEquals(5500, player().getMoney());

        key(RIGHT_SOFT);
        assertEquals("RECORD SHACK", subtitle());
    }

    @Test
    public void buyWhiteLabelRefusesGrumblesOrSells() throws Exception {
        newGame("bob");
        action("BUY WHITE LABEL");
        LabelShop shop = world().getLabelShop();
        assertSame(shop, screen());
        // Without enough cool, the shop explains why on its seventh line and offers nothing.
        assertEquals("YOU NEED MORE COOL TO GET", lines()[6]);
        key(RIGHT_SOFT);

        player().addCool(MathUtil.toFixed(1));
        give(5000);
        // With enough cool and money but no offer, the shop grumbles, and FIRE starts no job.
        shop.setOffered(false);
        pick("BUY WHITE LABEL");
        assertEquals("BARRY GRUMBLES:", lines()[0]);
        key(FIRE);
        assertFalse(player().isBusy());
        key(RIGHT_SOFT);

        // Rolls until an offer stands.
        do {
            shop.rollOffer();
        } while (!"BUY".equals(shop.getSelectLabel()));
        pick("BUY WHITE LABEL");
        assertEquals("BARRY OFFERS YOU A", lines()[0]);
        // The price is read from the digits on the offer's second line.
        int price = Integer.parseInt(lines()[1].replaceAll("[^0-9]", ""));
        key(FIRE);
        assertTrue(player().isBusy());
        assertEquals(5500 - price, player().getMoney());
        assertEquals("RECORD SHACK", subtitle());
    }

    @Test
    public void giveWhiteLabelToDj() throws Exception {
        newGame("bob");
        travel("BEACH");
        // With no white label in hand, the DJ refuses, and FIRE leads to the PLAY WHITE LABEL
        // screen.
        action("GIVE WHITE LABEL TO DJ");
        assertEquals("THE DJ TELLS YOU:", lines()[0]);
        key(FIRE);
        assertEquals("PLAY WHITE LABEL", subtitle());
        key(RIGHT_SOFT);
        assertEquals("BEACH", subtitle());

        // Job 1 at 100 leaves 400. SUCCESS then adds 5000 and 0.2 cool, and ends the job.
        player().startJob(1, 100);
        pick("GIVE WHITE LABEL TO DJ");
        assertEquals("TO THE DJ.", lines()[1]);
        key(FIRE);
        assertEquals("SUCCESS", subtitle());
        int cool = player().getCool();
        key(FIRE);
        assertNull(screen());
        assertFalse(player().isBusy());
        assertEquals(5400, player().getMoney());
        assertEquals(cool + MathUtil.fraction(20, 100), player().getCool());
    }

    @Test
    public void buyClothesChangesOutfitMoneyAndCool() throws Exception {
        newGame("bob");
        give(40000);
        travel("MARKET");
        action("BUY CLOTHES");
        ClothingShop shop = world().getClothes();
        assertSame(shop, screen());
        assertEquals("BUY CLOTHES", subtitle());
        int cool = player().getCool();
        // FIRE buys the first slot's offered level; the price and the cool gain depend on that
        // level.
        key(FIRE);
        int level = player().getOutfit(0);
        assertEquals(40500 - new int[]{2400, 5600, 9600}[level], player().getMoney());
        assertEquals(cool + ClothingShop.INITIAL_QUALITIES[level], player().getCool());
        assertTrue(shop.isSelectShown());

        // a saved shop with the headgear sold resumes on an offer still for sale
        key(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        // Three right softs leave the shop, the market dialog and the location view, reaching the
        // pause menu, whose EXIT saves the game.
        command("EXIT");
        Phone.restart();
        choose("Resume game");
        action("BUY CLOTHES");
        shop = world().getClothes();
        assertTrue(shop.isSelectShown());
        // Two more purchases fill the other slots, after which the shop has nothing left to
        // select.
        key(FIRE, FIRE);
        assertTrue(player().getOutfit(1) > 0 && player().getOutfit(2) > 0);
        assertFalse(shop.isSelectShown());
        key(RIGHT_SOFT);
        assertEquals("MARKET", subtitle());
    }

    @Test
    public void aRumourTipMakesItsRecordHotLater() throws Exception {
        newGame("bob");
        travel("DANCEHALL");
        TradeScreen market = world().getMarket();
        int day = world().getDay();
        int tipped = -1;
        // A listen may or may not tip a record. prepare readies a fresh rumour, and the loop
        // repeats until some record starts waiting for its hot window.
        while (tipped < 0) {
            world().getRumours().prepare();
            action("LISTEN TO RUMOURS");
            assertEquals("RUMOURS", subtitle());
            assertEquals("YOU HEAR SOMEONE SAY:", lines()[0]);
            key(RIGHT_SOFT, RIGHT_SOFT);
            for (int i = 0; i < 7; i++) {
                if (market.isRecordWaiting(day, i)) {
                    tipped = i;
                }
            }
        }
        // Finds the day the tipped window ends by scanning forward.
        int end = windowEnd(market, day, tipped);
        // Twenty more listens must not move or restart that window.
        for (int i = 0; i < 20; i++) {
            action("LISTEN TO RUMOURS");
            key(RIGHT_SOFT, RIGHT_SOFT);
        }
        assertEquals("a heard rumour tips once", end, windowEnd(market, day, tipped));
        // One day later the record is not yet hot; two days later it is.
        travel("UPTOWN");
        assertFalse(market.isRecordActive(world().getDay(), tipped));
        travel("DANCEHALL");
        assertTrue(market.isRecordActive(world().getDay(), tipped));
    }

    private static int windowEnd(TradeScreen market, int day, int record) {
        // Counts forward while the record is waiting or hot; the first day that is neither ends
        // the window.
        while (market.isRecordWaiting(day, record) || market.isRecordActive(day, record)) {
            day++;
        }
        return day;
    }

    @Test
    public void viewHelpTopics() throws Exception {
        newGame("bob");
        action("VIEW HELP");
        assertEquals("HELP TOPICS", subtitle());
        pick("HOT RECORDS");
        assertEquals("HOT RECORDS", subtitle());
        assertEquals("WHEN AN ARTIST BECOMES", lines()[0]);
        key(RIGHT_SOFT);
        assertEquals("HELP TOPICS", subtitle());
        // FIRE then LEFT_SOFT on the topic list lead back to the shack's dialog.
        key(FIRE, LEFT_SOFT);
        assertEquals("RECORD SHACK", subtitle());
    }

    @Test
    public void viewCharacter() throws Exception {
        newGame("bob");
        action("VIEW CHARACTER");
        assertSame(player(), screen());
        Image shown = paint();
        boolean rating = false;
        // Looks for any white pixel in the area x 85 to 127, y 25 to 34.
        for (int x = 85; x < 128; x++) {
            for (int y = 25; y < 35; y++) {
                rating |= pixel(shown, x, y) == 0xffffff;
            }
        }
        assertTrue("no cool rating text", rating);
        key(RIGHT_SOFT);
        assertEquals("RECORD SHACK", subtitle());
    }

    @Test
    public void travelMovesThePlayerAndStartsTheNextDay() throws Exception {
        newGame("bob");
        action("GO SOMEWHERE ELSE");
        assertEquals("GO SOMEWHERE ELSE", subtitle());
        // The travel list opens with BEACH selected.
        assertEquals("BEACH", ((gui.DialogPanel) screen()).selectedOption());
        // Travelling closes the dialog and uses one of the 30 days.
        key(FIRE);
        assertNull(screen());
        assertEquals(29, world().getDaysLeft());
        key(FIRE);
        assertEquals("BEACH", subtitle());
        assertEquals("GIVE WHITE LABEL TO DJ", options()[1]);
        key(RIGHT_SOFT);
        travel("MARKET");
        key(FIRE);
        assertEquals("BUY CLOTHES", options()[1]);
    }

    @Test
    public void timeUpEndsTheGame() throws Exception {
        newGame("bob");
        String[] places = {"RECORD SHACK", "BEACH"};
        for (int day = 1; day <= 30; day++) {
            // Alternates between BEACH and RECORD SHACK, so each trip goes to a place other than
            // the current one.
            travel(places[day % 2]);
            // Only the 27th trip, with three days left, raises the HURRY UP dialog, which FIRE
            // closes.
            assertEquals(day == 27 ? "HURRY UP" : null, screen() == null ? null : subtitle());
            if (day == 27) {
                key(FIRE);
            }
        }
        assertEquals(0, world().getDaysLeft());
        action("GO SOMEWHERE ELSE");
        // With no days left, trying to travel ends the game.
        assertEquals("TIME IS UP!", subtitle());
        key(FIRE);
        assertTrue(current() instanceof Form);
        assertEquals("HIGH SCORE!", title());
        // The end shows a HIGH SCORE! form with money still at 500. MENU returns to a main menu
        // without Resume game.
        assertTrue(text().startsWith("Money: $500\n"));
        command("MENU");
        assertEquals("New game", ((List) current()).getString(0));

        midlet.showGameOver();
        sync();
        // PLAY on the game-over form restarts under the same name with a full 30 days.
        command("PLAY");
        assertEquals("BOB", player().getName());
        assertEquals(30, world().getDaysLeft());
    }

    @Test
    public void statusBarShowsMoneyItemsDaysCoolAndBusyClock() throws Exception {
        newGame("bob");
        Image before = paint();
        give(1000);
        player().addItem(1, 5);
        world().nextDay();
        Image after = paint();
        // Changes to money, records and the day alter the three text areas of the top bar.
        assertFalse(same(before, after, 19, 2, 20, 5));
        assertFalse(same(before, after, 76, 2, 20, 5));
        assertFalse(same(before, after, 119, 2, 8, 5));

        // The cool bar starts with a green pixel at x 21, and x 61 shows the same colour as x 30.
        // One more whole point of cool paints x 61 yellow.
        assertEquals(0xbb00, pixel(after, 21, 12));
        assertEquals(pixel(after, 30, 12), pixel(after, 21 + 40, 12));
        player().addCool(MathUtil.toFixed(1));
        assertEquals(0xffff00, pixel(paint(), 21 + 40, 12));

        // The busy sign appears at x 121, y 27 only once a job is under way.
        assertNotEquals(0xffffff, pixel(after, 121, 27));
        player().startJob(0, 100);
        assertEquals(0xffffff, pixel(paint(), 121, 27));
    }

    private static Image paint() throws Exception {
        // Renders into an off-screen 128x128 image through Phone.paint, so that its pixels can be
        // read.
        Image image = Image.createImage(128, 128);
        Phone.paint(canvas(), image.getGraphics());
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /**
     * True when every pixel in the w×h rectangle at x, y matches.
     */
    private static boolean same(Image a, Image b, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (pixel(a, i, j) != pixel(b, i, j)) {
                    return false;
                }
            }
        }
        return true;
    }
}
