/*
 * Runs the record trading screen: seven records, each with a generated name and its own
 * PriceCurve, plus a record-bag row at index 7. The constructor draws names from static prefix and
 * suffix pools. advanceDays moves every curve to a new day, and setRange opens a hot window on one
 * record. paintBody draws the price table from the curves and the player's holdings. onKey moves
 * the cursor and calls the player's buy, sell and tier methods at the current price. save() and
 * the byte-array constructor share a 15-byte header followed by seven curve blocks.
 */
package game_engine;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import utilities.ByteUtil;

public class TradeScreen extends DialogPanel implements KeyListener {

    /**
     * First day of a three-day span in which getPrice halves prices; the initial -3 covers days -3
     * to -1. It is saved as a single byte.
     */
    private int windowStart = -3;
    /**
     * Name part ids of the seven records; -1 and -2 mark the two fixed names.
     */
    private int[][] recordPairs = new int[7][];
    /**
     * Data for seven different kinds of records (i.e. prices etc.).
     */
    private PriceCurve[] records = new PriceCurve[7];
    /**
     * Name parts that are combined into record names.
     */
    private static final String[] prefixes = {"JR.",
        "MR.",
        "MAD",
        "EASY",
        "RAS",
        "LITTLE",
        "EARL",
        "JAH",
        "JOHNNY",
        "MEGA",
        "CUTTY",
        "ELEPHANT",
        "ADMIRAL",
        "LADY",
        "ONE",
        "BOBBY",
        "BUSTY",
        "COUNT",
        "DELROY",
        "DON",
        "DR.",
        "FUNKY",
        "GENERAL",
        "JACKIE",
        "KING",
        "MAX",
        "SIR",
        "YELLOW"
    };
    /**
     * Suffixes pair with prefixes by index, and buildName joins one of each with a space; for
     * example prefix 4 and suffix 12 give "RAS DREAD".
     */
    private static final String[] suffixes = {"IRIE",
        "JAH",
        "REBEL",
        "MOSES",
        "DERRICK",
        "SATTA",
        "RASTA",
        "YOUTH",
        "FIRE",
        "SALESSI",
        "RAY",
        "ROOTS",
        "DREAD",
        "GORGON",
        "RAT",
        "DUKE",
        "PROPHET",
        "DUB",
        "AFRICA",
        "STAR",
        "TA-FAR-I"
    };
    /**
     * Collections of "Name Parts" not used yet
     */
    private static Vector availablePrefixes;
    /**
     * Static and shared by all instances; the pools exist only between initPools and clearPools,
     * which the constructor calls around drawing names.
     */
    private static Vector availableSuffixes;
    /**
     * Cursor row: 0 to 6 are records, and 7 is the record-bag row.
     */
    private int m_selectedIndex;

    /**
     * Sets 7 different record names and 7 different price curves.
     *
     * @param canvas owning canvas
     */
    public TradeScreen(GameCanvas canvas) {
        super(canvas);

        // Pick two items to be special
        int oneIndex = ByteUtil.random(7);
        // The loop redraws until the second special index differs from the first, so exactly two
        // distinct records get fixed names.
        int twoIndex;

        do {
            twoIndex = ByteUtil.random(7);

        } while (twoIndex == oneIndex);

        // Create Record Names
        initPools();

        // Five ordinary records draw pairs, and removal from the pools means no prefix or suffix
        // repeats among them.
        for (int i = 0; i < 7; i++) {
            if (i == oneIndex) { // special one
                recordPairs[i] = new int[]{-1, -1};

            } else if (i == twoIndex) { // special two
                recordPairs[i] = new int[]{-2, -2};

            } else { // ordinary record storage

                recordPairs[i] = drawPair();
            }

            // The index fixes kind and shape: shape 0 is the sine wave, 1 square, 2 triangle.
            switch (i) { // Create seven different price histories
                case 0:
                    records[i] = PriceCurve.createBlues(0);
                    break;
                case 1:
                    records[i] = PriceCurve.createSoul(2);
                    break;
                case 2:
                    records[i] = PriceCurve.createSoul(0);
                    break;
                case 3:
                    records[i] = PriceCurve.createFunk(2);
                    break;
                case 4:
                    records[i] = PriceCurve.createFunk(1);
                    break;
                case 5:
                    records[i] = PriceCurve.createPunk(0);
                    break;
                default:
                    records[i] = PriceCurve.createPunk(1);
                    break;
            }
        }

        // Pools are dropped once names are drawn; a later drawPair call would hit null pools.
        clearPools();
        setupUi();
    }

    public final void advanceDays(int day) {
        for (int i = 0; i < records.length; i++) {
            // Each curve recomputes its value for the new day, and restarts its wave if the day is
            // its window start.
            records[i].advance(day);
        }

        // Reset menu position
        m_selectedIndex = 0;
    }

    /**
     * Gives the name of the record at the given index.
     */
    public final String getRecordName(int index) {
        int[] recordPair;
        recordPair = recordPairs[index];

        // -1 and -2 are markers for the two fixed names; other pairs hold prefix and suffix
        // indexes.
        if (recordPair[0] == -1) {
            return "LADY AK";

        } else if (recordPair[0] == -2) {
            return "FRED THE DREAD";

        } else {
            return buildName(recordPair[0], recordPair[1]);
        }
    }

    /**
     * Price of a record on a day; halved while the day lies in the hot window.
     */
    public final int getPrice(int day, int index) {
        int price = records[index].getValue();

        // The halving uses the screen-wide windowStart, which is separate from each curve's own
        // hot window that doubles its value; a curve value of 140 shows as 70 inside this span.
        if (isHot(day)) {
            return (price / 2);

        } else {
            return price;
        }
    }

    public final void setRange(int day, int rIndex, int offset, int length) {
        // Example: day 5, offset 2 and length 3 give a window of days 7 to 9 (end 10 is
        // exclusive). With offset 0 the window starts today, and advance restarts the wave at
        // once.
        int start = day + offset;
        PriceCurve r;

        r = records[rIndex];
        r.setWindow(start, start + length);
        // Recomputes at once so the current day's price already reflects the new window.
        r.advance(day);
    }

    public final boolean isRecordWaiting(int day, int rIndex) {
        return records[rIndex].isWaiting(day);
    }

    public final boolean isRecordActive(int day, int rIndex) {
        return records[rIndex].isActive(day);
    }

    public final int randomRecordIndex() {
        return ByteUtil.random(7);
    }

    public final boolean isHot(int day) {
        // Three-day half-open span: windowStart 4 covers days 4, 5 and 6.
        return ((day >= windowStart) && (day < (windowStart + 3)));
    }

    public static final void initPools() {
        // Each pool holds the Integer indexes 0 to length - 1 of its name array, and drawPair
        // removes the ones it uses.
        availablePrefixes = new Vector(prefixes.length);
        availableSuffixes = new Vector(suffixes.length);

        for (int i = 0; i < prefixes.length; i++) {
            availablePrefixes.addElement(new Integer(i));
        }

        for (int i = 0; i < suffixes.length; i++) {
            availableSuffixes.addElement(new Integer(i));
        }
    }

    public static final void clearPools() {
        availablePrefixes = null;
        availableSuffixes = null;
    }

    public static final int[] drawPair() {
        // Both pools must have been filled by initPools. removeElement matches by equals, so the
        // drawn Integer value leaves its pool.
        Integer prefixId = pickRandom(availablePrefixes);
        Integer suffixId = pickRandom(availableSuffixes);

        availablePrefixes.removeElement(prefixId);
        availableSuffixes.removeElement(suffixId);

        return new int[]{prefixId.intValue(), suffixId.intValue()};
    }

    public static final String buildName(int prefixId, int suffixId) {
        return new StringBuffer().append(prefixes[prefixId]).append(" ").append(suffixes[suffixId]).toString();
    }

    private static final Integer pickRandom(Vector v) {
        // Returns the element at a random position by counting along the enumeration.
        int index = ByteUtil.random(v.size());
        int i = 0;

        Enumeration e = v.elements();

        while (e.hasMoreElements()) {
            Integer o = (Integer) e.nextElement();

            if (i == index) {
                return o;
            }

            i++;
        }

        throw new RuntimeException("getRandomElement()");
    }

    private final void setupUi() {
        m_selectedIndex = 0;

        setBgColor(0x9F1000);
        setSubtitle("TRADE RECORDS");
        setListener(this);
    }

    public final String getSelectLabel() {
        PlayerState p = GameApp.getEngine().getPlayer();

        // The bag row has no buy-all or sell-all action, so its label is empty and onKey ignores
        // fire there.
        if (m_selectedIndex == 7) {
            return "";
        }

        if (p.getItemCount(m_selectedIndex) > 0) {
            return "SELL ALL";
        }

        return "BUY ALL";
    }

    public final String getBackLabel() {
        return "DONE";
    }

    protected final void paintBody(Graphics g) {
        paintSubtitle(g);
        paintRecords(g);
        paintBags(g);

        ByteUtil.drawCenteredText("< SELL   BUY >", 56, 85, g);
    }

    /**
     * Paints the price table with the player's amount of each record.
     *
     * @param g
     */
    private final void paintRecords(Graphics g) {
        GameEngine state = GameApp.getEngine();
        PlayerState p = state.getPlayer();

        int day = state.getDay();

        for (int i = 0; i < 7; i++) {
            // Rows are 8 pixels apart from y = 14, so record 6 sits at 62 and the bag row at 74
            // just below it.
            int y = 14 + (i * 8);

            String label = getRecordName(i);
            String price = "$" + getPrice(day, i);
            String amount = "...";

            int itemCount = p.getItemCount(i);

            // Zero holdings show as "..." rather than 0.
            if (itemCount > 0) {
                amount = "" + itemCount;
            }

            // HOT! marks the curve's own active window, while its value is doubled.
            if (isRecordActive(day, i)) {
                label = "HOT! " + label;
            }

            // Shorten names that do not fit
            if (label.length() > 14) {
                // Labels over 14 characters keep their first 11 plus "..."; for example "HOT!
                // LITTLE TA-FAR-I" becomes "HOT! LITTLE...".
                label = label.substring(0, 11) + "...";
            }

            if (i == m_selectedIndex) { // highlight selected data
                ByteUtil.drawSelectedText(label, 0, y, g);
                ByteUtil.drawSelectedText(price, 75, y, g); // price
                ByteUtil.drawSelectedText(amount, 105, y, g); // amount

            } else { // normal
                ByteUtil.drawText(label, 0, y, g);
                ByteUtil.drawText(price, 75, y, g); // price
                ByteUtil.drawText(amount, 105, y, g); // amount
            }
        }
    }

    /**
     * Paints the record bag row at the bottom of the trade screen, where bags
     * can be bought or sold.
     *
     * @param g
     */
    private final void paintBags(Graphics g) { // Tier Menu
        PlayerState p;

        p = GameApp.getEngine().getPlayer();

        String title = "RECORD BAGS";
        String price = "$600";
        // The amount column of the bag row shows the player's tier.
        String amount = "" + p.getTier();

        if (m_selectedIndex == 7) { // highlight selected data

            ByteUtil.drawSelectedText(title, 0, 74, g);
            ByteUtil.drawSelectedText(price, 75, 74, g); // price
            ByteUtil.drawSelectedText(amount, 105, 74, g); // amount

        } else { // normal

            ByteUtil.drawText(title, 0, 74, g);
            ByteUtil.drawText(price, 75, 74, g); // price
            ByteUtil.drawText(amount, 105, 74, g); // amount
        }
    }

    public final void onKey(int key, Menu menu) {
        GameEngine state = GameApp.getEngine();
        PlayerState p = state.getPlayer();
        ActionMenu actions = state.getActionMenu();
        int day = state.getDay();

        int action = KeyMapper.mapKey(key);

        switch (action) {

            // Up and down wrap between row 0 and the bag row 7.
            case 0: // up
                if (m_selectedIndex == 0) {
                    m_selectedIndex = 7;
                } else {
                    m_selectedIndex--;
                }
                break;

            case 1: // down
                if (m_selectedIndex == 7) {
                    m_selectedIndex = 0;
                } else {
                    m_selectedIndex++;
                }
                break;

            case 2: { // SELL LOGIC
                // On the bag row, left and right change the tier at 600 each instead of trading
                // records.
                if (m_selectedIndex == 7) {
                    p.downgradeTier(600);
                    break;
                }

                // Left sells one record at today's displayed price, including any halving from
                // isHot.
                int price = getPrice(day, m_selectedIndex);
                p.sellItems(m_selectedIndex, 1, price);
            }
            break;

            case 3: { // BUY LOGIC
                if (m_selectedIndex == 7) {
                    p.upgradeTier(600);
                    break;
                }

                int price = getPrice(day, m_selectedIndex);
                p.buyItems(m_selectedIndex, 1, price);
            }
            break;

            case 4: { // SELL ALL OR BUY ALL LOGIC
                if (m_selectedIndex == 7) {
                    return;
                }

                // Fire sells everything held, or buys with Integer.MAX_VALUE as the count when
                // nothing is held; the player's methods receive that amount as given.
                int price = getPrice(day, m_selectedIndex);

                int itemCount = p.getItemCount(m_selectedIndex);

                if (itemCount > 0) {
                    p.sellItems(m_selectedIndex, Integer.MAX_VALUE, price);
                } else {
                    p.buyItems(m_selectedIndex, Integer.MAX_VALUE, price);
                }
            }
            break;

            case 5: // back
                // Back returns to the current location's action list through a freshly built
                // window.
                GameApp.show(actions.createActionWindow());
                break;

            default:
                break;
        }
    }

    /**
     * With 36-byte curves this is 15 + 7 * 36 = 267 bytes, the span save() fills.
     */
    public int getSaveSize() {
        // 15 bytes of names and window start plus seven price curves
        return 15 + 7 * records[0].getSaveSize();
    }

    public final void save(byte[] rmsData, int i) {
        // Header: two bytes per record pair, then windowStart at offset 14. Name indexes and the
        // -1 and -2 markers all fit in a signed byte.
        rmsData[i] = (byte) recordPairs[0][0];
        rmsData[i + 1] = (byte) recordPairs[0][1];
        rmsData[i + 2] = (byte) recordPairs[1][0];
        rmsData[i + 3] = (byte) recordPairs[1][1];
        rmsData[i + 4] = (byte) recordPairs[2][0];
        rmsData[i + 5] = (byte) recordPairs[2][1];
        rmsData[i + 6] = (byte) recordPairs[3][0];
        rmsData[i + 7] = (byte) recordPairs[3][1];
        rmsData[i + 8] = (byte) recordPairs[4][0];
        rmsData[i + 9] = (byte) recordPairs[4][1];
        rmsData[i + 10] = (byte) recordPairs[5][0];
        rmsData[i + 11] = (byte) recordPairs[5][1];
        rmsData[i + 12] = (byte) recordPairs[6][0];
        rmsData[i + 13] = (byte) recordPairs[6][1];

        rmsData[i + 14] = (byte) windowStart;

        i += 15;

        // Curve blocks follow the header, and each one advances i by its own save size.
        for (int j = 0; j < 7; j++) {
            records[j].save(rmsData, i);
            i += records[j].getSaveSize();
        }
    }

    public TradeScreen(byte[] rmsData, int i, GameCanvas canvas) {
        // Runs the normal constructor first, which draws fresh names and curves. It then
        // overwrites every pair, windowStart and curve with saved data.
        this(canvas);

        // Bytes widen with sign, so saved -1 and -2 read back as the fixed-name markers. The order
        // must match save().
        recordPairs[0] = new int[]{rmsData[i + 0], rmsData[i + 1]};
        recordPairs[1] = new int[]{rmsData[i + 2], rmsData[i + 3]};
        recordPairs[2] = new int[]{rmsData[i + 4], rmsData[i + 5]};
        recordPairs[3] = new int[]{rmsData[i + 6], rmsData[i + 7]};
        recordPairs[4] = new int[]{rmsData[i + 8], rmsData[i + 9]};
        recordPairs[5] = new int[]{rmsData[i + 10], rmsData[i + 11]};
        recordPairs[6] = new int[]{rmsData[i + 12], rmsData[i + 13]};

        windowStart = rmsData[i + 14];

        i += 15;

        for (int j = 0; j < 7; j++) {
            // Each curve is rebuilt from its saved block, keeping its saved value, window and
            // seed.
            records[j] = new PriceCurve(rmsData, i);
            i += records[j].getSaveSize();
        }
    }
}
