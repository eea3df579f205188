/*
 * Checks the game's rules directly on the live objects of a running game: trading against money
 * and free slots, record bags, clothes, white-label jobs and offers, a save round trip, price
 * curves and the final score. Each test starts the MIDlet on an empty record store with a new game
 * named bob, then calls PlayerState, LabelShop, PriceCurve and GameEngine directly. travel and
 * action still go through the canvas wherever a rule fires on a screen. Money comes from give,
 * which sells one added record at the asked price.
 */
package game_engine;

import static gui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import gui.Phone;
import midlet.JDMidlet;
import utilities.MathUtil;

/**
 * The rules the jobs rest on, in a running game.
 */
public class RulesTest {

    private JDMidlet midlet;

    /**
     * Phone.start wipes the stored records first, so every test begins with 500 money and no save.
     */
    @Before
    public void startGame() throws Exception {
        midlet = Phone.start();
        newGame("bob");
    }

    @Test
    public void buyingAndSellingStayWithinMoneyFreeSlotsAndOwnedRecords() {
        // With 500 money, an order of 10 at 120 buys only 4 (480), leaving 20. The 5 free slots
        // left of 9 then cap the next order at 5, which costs 5 and leaves 15.
        PlayerState p = player();
        p.buyItems(0, 10, 120);
        assertEquals(4, p.getItemCount(0));
        assertEquals(20, p.getMoney());

        p.buyItems(1, 10, 1);
        assertEquals(5, p.getItemCount(1));
        assertEquals(0, p.getFreeSlots());
        assertEquals(15, p.getMoney());

        // Asking to sell 10 sells only the 4 owned: 15 + 4 × 100 = 415.
        p.sellItems(0, 10, 100);
        assertEquals(0, p.getItemCount(0));
        assertEquals(5, p.getItemTotal());
        assertEquals(415, p.getMoney());
    }

    @Test
    public void recordBagsNeedMoneyAndNineFreeSlots() {
        PlayerState p = player();
        // 500 money cannot pay for the 600 bag, and tier 1 has no bag to sell, so both calls leave
        // the tier at 1.
        p.upgradeTier(600);
        assertEquals(1, p.getTier());
        p.downgradeTier(600);
        assertEquals(1, p.getTier());

        // After give, money is 10500; the upgrade costs 600 and doubles capacity to 18.
        give(10000);
        p.upgradeTier(600);
        assertEquals(18, p.getCapacity());
        p.addItem(0, 10);
        // Ten records in 18 slots leave 8 free, so the downgrade is refused. Selling one record
        // (at price 0) frees the ninth slot, and the downgrade then refunds 600, bringing money
        // back to 10500.
        p.downgradeTier(600);
        assertEquals(2, p.getTier());
        p.sellItems(0, 1, 0);
        p.downgradeTier(600);
        assertEquals(1, p.getTier());
        assertEquals(10500, p.getMoney());

        // Twelve tries stop at tier 11, so only ten of them are paid.
        for (int i = 0; i < 12; i++) {
            p.upgradeTier(600);
        }
        assertEquals(11, p.getTier());
        assertEquals(10500 - 10 * 600, p.getMoney());
    }

    @Test
    public void clothesMoveCoolByTheirQualityAndNeedTheMoney() {
        PlayerState p = player();
        int cool = p.getCool();
        // A refused purchase returns false and changes neither the outfit nor the money.
        assertFalse(p.buyOutfit(1, 2, 600));
        assertEquals(0, p.getOutfit(1));
        assertEquals(500, p.getMoney());

        give(1000);
        assertTrue(p.buyOutfit(1, 2, 600));
        // Cool rises by the quality of the bought level, 0.55 for level 2 here.
        assertEquals(cool + MathUtil.fraction(55, 100), p.getCool());
        // The level-1 piece replaces the level-2 one. Cool ends at the start plus 0.25, not plus
        // 0.80, and nothing is refunded: 1500 − 600 − 100 = 800.
        assertTrue(p.buyOutfit(1, 1, 100));
        assertEquals(1, p.getOutfit(1));
        assertEquals(cool + MathUtil.fraction(25, 100), p.getCool());
        assertEquals(800, p.getMoney());
    }

    @Test
    public void whiteLabelJobsPayAndChangeCoolByTheirOutcome() throws Exception {
        PlayerState p = player();
        // A job costing more than the player's money does not start. A second job while busy is
        // ignored, so job 0 stays, with a single payment of 100.
        p.startJob(0, 600);
        assertFalse(p.isBusy());
        p.startJob(0, 100);
        p.startJob(2, 100);
        assertEquals(0, p.getJobId());
        assertEquals(400, p.getMoney());

        travel("BEACH");
        int cool = p.getCool();
        // At the DJ, job 0 ends in FAILURE: no pay, and cool drops by 0.1.
        action("GIVE WHITE LABEL TO DJ");
        key(FIRE);
        assertEquals("FAILURE", subtitle());
        key(FIRE);
        assertEquals(400, p.getMoney());
        assertEquals(cool - MathUtil.fraction(1, 10), p.getCool());
        // The job is already over, so a late finishJob pays nothing.
        p.finishJob(5000);
        assertEquals(400, p.getMoney());

        p.startJob(2, 100);
        // Cool does not go below 0.
        p.addCool(-MathUtil.toFixed(1));
        assertEquals(0, p.getCool());
        action("GIVE WHITE LABEL TO DJ");
        key(FIRE);
        // Job 2 ends in BASHMENT: the 300 left after paying 100, plus 8000. Cool rises from 0 to
        // 0.30.
        assertEquals("BASHMENT", subtitle());
        key(FIRE);
        assertEquals(8300, p.getMoney());
        assertEquals(MathUtil.fraction(30, 100), p.getCool());
    }

    @Test
    public void whiteLabelsAreOfferedOnlyToCoolIdlePlayersAndOnlyOnce() {
        PlayerState p = player();
        LabelShop shop = world().getLabelShop();
        // At the starting cool, no roll ever offers a label, and the select label stays empty.
        for (int i = 0; i < 30; i++) {
            shop.rollOffer();
            assertEquals("", shop.getSelectLabel());
        }
        p.addCool(MathUtil.toFixed(1));
        // After cool rises by 1, rolling repeats until an offer shows BUY.
        do {
            shop.rollOffer();
        } while (!"BUY".equals(shop.getSelectLabel()));
        // Starting a job withdraws the shown offer, and no roll offers another while the player is
        // busy.
        p.startJob(1, 0);
        assertEquals("", shop.getSelectLabel());
        for (int i = 0; i < 30; i++) {
            shop.rollOffer();
            assertEquals("", shop.getSelectLabel());
        }
    }

    @Test
    public void aSavedGameLoadsBackEqual() throws Exception {
        PlayerState p = player();
        give(3000);
        p.upgradeTier(600);
        p.buyItems(3, 5, 10);
        p.buyOutfit(2, 1, 100);
        p.startJob(2, 50);
        travel("MARKET");
        world().getMarket().setRange(world().getDay(), 4, 0, 3);
        world().getLabelShop().setOffered(true);

        // Saves, reads the single record back, loads a new engine from it and saves again. Equal
        // bytes show that every saved field survives the round trip.
        GameEngine saved = world();
        saved.saveGame();
        byte[] bytes = savedRecord();
        GameEngine loaded = GameEngine.load(canvas());
        loaded.saveGame();
        assertArrayEquals(bytes, savedRecord());

        PlayerState q = loaded.getPlayer();
        assertEquals(saved.getDay(), loaded.getDay());
        // Location 2 is the MARKET the player travelled to, and the name comes back in capitals.
        assertEquals(2, loaded.getLocation().getLocation());
        assertEquals("BOB", q.getName());
        assertEquals(p.getMoney(), q.getMoney());
        assertEquals(p.getCool(), q.getCool());
        assertEquals(2, q.getTier());
        assertEquals(5, q.getItemCount(3));
        assertEquals(5, q.getItemTotal());
        assertEquals(1, q.getOutfit(2));
        assertTrue(q.isBusy());
        assertEquals(2, q.getJobId());
        for (int i = 0; i < 7; i++) {
            assertEquals(saved.getMarket().getRecordName(i), loaded.getMarket().getRecordName(i));
            assertEquals(saved.getMarket().getPrice(1, i), loaded.getMarket().getPrice(1, i));
        }
        // The hot window set with setRange is still active for record 4 after loading.
        assertTrue(loaded.getMarket().isRecordActive(1, 4));
    }

    /**
     * Opens the store without creating it and expects exactly one record, the save.
     */
    private static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GAME_ENGINE_RECORD_STORE", false);
        assertEquals(1, store.getNumRecords());
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        byte[] data = records.nextRecord();
        records.destroy();
        store.closeRecordStore();
        return data;
    }

    @Test
    public void aHotWindowDoublesThePriceForItsDaysOnly() {
        // Base 100, amplitude 20, a period of 4 days, shape 1.
        PriceCurve curve = new PriceCurve(MathUtil.toFixed(100), MathUtil.toFixed(20), MathUtil.toFixed(4), 0, 1);
        curve.setWindow(5, 7);
        // Day 4 lies before the window that starts on day 5, so the record is waiting but not
        // active.
        assertFalse(curve.isActive(4));
        assertTrue(curve.isWaiting(4));
        curve.advance(5);
        // Inside the window the value is doubled. Shape 1 gives 120 on the window's first day and
        // the next, so the value is 240 on days 5 and 6.
        assertEquals(240, curve.getValue());
        curve.advance(6);
        assertEquals(240, curve.getValue());
        curve.advance(7);
        // Day 7 ends the window, so the plain value of 80 shows.
        assertFalse(curve.isActive(7));
        assertEquals(80, curve.getValue());
    }

    @Test
    public void pricesFollowTheirWaveShape() {
        // The three shapes over one 4-day period, counted from the window's first day. The
        // tolerance of 1 allows for rounding in the fixed-point sine.
        int[][] expected = {{100, 120, 100, 80}, {120, 120, 80, 80}, {120, 100, 80, 100}};
        for (int shape = 0; shape < 3; shape++) {
            PriceCurve curve = new PriceCurve(MathUtil.toFixed(100), MathUtil.toFixed(20), MathUtil.toFixed(4), 0,
                    shape);
            // A window of no days fixes day 10 as the first day of the wave while doubling no
            // price.
            curve.setWindow(10, 10);
            for (int day = 10; day < 14; day++) {
                curve.advance(day);
                assertEquals("shape " + shape + " day " + day, expected[shape][day - 10], curve.getValue(), 1);
            }
        }
    }

    @Test
    public void theEndScoresMoneyPlusTheCoolBonusAndLeavesNoSave() throws Exception {
        give(1500);
        // Sets cool to exactly 1.5 by adding the difference.
        player().addCool(MathUtil.toFixed(3) / 2 - player().getCool());
        // Takes 31 day ends; the game is not over before the last one.
        for (int day = 0; day < 31; day++) {
            assertFalse(world().isOver());
            world().nextDay();
        }
        assertTrue(world().isOver());
        midlet.showGameOver();
        sync();
        // Money is 500 + 1500; the score adds a cool bonus of 1000 to it.
        assertEquals("Money: $2000\nCool(50%): 1000\n\nScore: 3000", text());

        command("MENU");
        command("EXIT");
        // After exiting and restarting, the first entry is New game rather than Resume game, so
        // the finished game left no save.
        Phone.restart();
        assertEquals("New game", ((List) current()).getString(0));
    }
}
