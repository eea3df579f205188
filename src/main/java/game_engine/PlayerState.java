package game_engine;

import javax.microedition.lcdui.Graphics;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import midlet.JDMidlet;
import utilities.ByteUtil;
import utilities.MathUtil;

/**
 * Stores all player data.
 */
public class PlayerState extends DialogPanel implements KeyListener {

    /** Player name. */
    private String name;
    /**
     * Tier runs from 1 to 11 and sets capacity at 9 slots per tier, so a fresh player holds 9.
     */
    private int tier;
    /**
     * Seven counters indexed by record ID; itemTotal is kept equal to their sum by every method
     * that changes them.
     */
    private int[] items;
    private int itemTotal;
    private int money, cool;
    /**
     * Three clothes IDs, one per body slot, used as indexes into ClothingShop.INITIAL_QUALITIES;
     * cool already includes their qualities.
     */
    private int[] outfit;
    /** ID of the job the player is working on. */
    private int jobId;
    /** False when idle, true while carrying out a job. */
    private boolean busy;

    /** Starting cool rating (default). */
    private static final int startCool = MathUtil.fraction(2, 10);
    /** Cool rating at which a sound is played when it is reached. */
    public static final int coolGoal = MathUtil.toFixed(3);
    /** Cool rating limits for player description. */
    private static final int lowCoolLimit = MathUtil.toFixed(1), midCoolLimit = MathUtil.toFixed(2);
    private static final String[]
        lowCoolText = {"YOU ARE NOT TOO", "COOL. YOU CAN",
        "ONLY DREAM OF", "GETTING WHITE", "LABELS", "", "GO GET SOME NEW",
        "CLOTHES AND GET", "COOLER!"},
        mediumCoolText = {"YOU FEEL PRETTY",
        "COOL, BUT COULD", "STILL DO BETTER.", "", "MAYBE IF YOU", "PLAYED A WHITE",
        "LABEL AND GOT", "EVEN COOLER!"},
        highCoolText = {"YOU ARE ONE COOL", "DUDE. PEOPLE", "TURN THEIR HEADS", "TO LOOK AT YOU!", "",
        "TRACK DOWN MORE", "WHITE LABELS TO", "EARN MORE MONEY!"};
    /**
     * Private default constructor.
     */
    private PlayerState (GameCanvas c) {
        super (c);
        items = new int[7];
        outfit = new int[3];
        setListener(this);
        setSelectLabel("");
    }
    /**
     * Create a fresh player state.
     */
    public PlayerState (String name, GameCanvas c) {
        super(c);
        this.name = name;
        tier = 1;
        items = new int[7];
        itemTotal = 0;
        money = 500;
        cool = startCool;
        outfit = new int[]{0,0,0};
        selectLabel = "";
        bgColor= 0x6F5507;
        setListener (this);
    }
    public final String getName() {
        return name;
    }
    public int getMoney() {
        return money;
    }
    public final int getCool() {
        return cool;
    }
    /**
     * 0 below lowCoolLimit, 1 below midCoolLimit, 2 otherwise; tier 0 blocks white label offers.
     */
    public final int getCoolTier() {
        if (cool < lowCoolLimit)
            return 0;
        if (cool < midCoolLimit)
            return 1;
        return 2;
    }
    /**
     * Cool never drops below 0 here. The sound fires on reaching coolGoal from at or below it, so
     * it also fires when cool already equals the goal and does not fall.
     */
    public final void addCool (final int c) {
        final int prev = cool;
        cool += c;
        if (cool < 0)
            cool = 0;
        if (prev <= coolGoal && cool >= coolGoal)
            JDMidlet.getSoundManager().playSound(6);
    }
    /**
     * No capacity or sign check; the loading constructor relies on this to rebuild itemTotal from
     * the saved counts.
     */
    public final void addItem(int i, int qty) {
        items[i] += qty;
        itemTotal += qty;
    }
    public final boolean isBusy() {
        return busy;
    }
    public final int getJobId () {
        return jobId;
    }
    public final int getItemCount (int i) {
        return items[i];
    }
    public final int getItemTotal () {
        return itemTotal;
    }
    public final int getTier() {
        return tier;
    }
    /**
     * Silently does nothing at tier 11 or when the price cannot be paid; each step adds 9 slots.
     */
    public final void upgradeTier (final int price) {
        if (tier >= 11)
            return;
        if (money < price)
            return;
        money -= price;
        ++tier;
    }
    public final void downgradeTier (final int price) {
        if (tier == 1)
            return;
        // At least 9 free slots are required, so the slots lost with the tier are empty and
        // itemTotal never exceeds the new capacity.
        if (getFreeSlots() < 9)
            return;
        --tier;
        money += price;
    }
    public final void startJob (final int jobId, final int pay) {
        final LabelShop shop = GameApp.getEngine().getLabelShop();
        // There must be cash to pay for the job.
        if (pay > money || busy)
            return;
        // Pay is taken up front; finishJob returns money only when the job ends.
        money -= pay;
        busy = true;
        this.jobId = jobId;
        // Clearing the offer stops the same white label from being bought twice.
        shop.setOffered(false);
        JDMidlet.getSoundManager().playSound(8);
    }
    public final void finishJob (final int pay) {
        // Ignored when idle, so a payout cannot be collected twice.
        if (!busy)
            return;
        busy = false;
        money += pay;
    }
    public final int getFreeSlots() {
        return getCapacity() - itemTotal;
    }
    public final int getCapacity() {
        return 9 * tier;
    }
    /**
     * Buy items.
     * @param itemId Record ID.
     * @param qty Wanted amount; fewer are bought if space or money runs out.
     * @param price Unit price.
     */
    public final void buyItems(int itemId, final int qty, final int price) {
        final int bought;
        int affordable;
        // Price must be non-zero. Integer division: money 500 at price 120 allows 4.
        affordable = money / price;
        // Smallest of free slots, affordable count and wanted amount; with 3 free slots, 4
        // affordable and 10 wanted, 3 are bought for 360.
        bought = Math.min(Math.min(getFreeSlots(), affordable), qty);
        money -= bought * price;
        items[itemId] += bought;
        itemTotal += bought;
    }
    /**
     * Sell items.
     * @param i Record ID of the item.
     * @param qty Wanted amount; at most the owned amount is sold.
     * @param price Unit value.
     */
    public final void sellItems(final int i, int qty, final int price) {
        // Only owned items can be sold, so counts and itemTotal never go negative here.
        qty = Math.min(qty, items[i]);
        items[i] -= qty;
        itemTotal -= qty;
        money += qty * price;
    }
    public final int getOutfit(int i) {
        return outfit[i];
    }
    /**
     * Attempts to buy a clothes item and puts it on the character.
     * @param i Index of the outfit.
     * @param price Cost of the clothes.
     * @returns False if the purchase was not made due to inaffordance.
     */
    public final boolean buyOutfit (final int i, final int clothesId, final int price) {
        if (price > money)
            return false;
        // Any cool change comes from setOutfit; sound 8 plays on a gain, sound 4 on no change or a
        // loss.
        int oldCool = cool;
        money -= price;
        setOutfit(i, clothesId);
        if (oldCool < cool)
            JDMidlet.getSoundManager().playSound(8);
        else
            JDMidlet.getSoundManager().playSound(4);
        return true;
    }
    /**
     * Equips the character with a given outfit, replacing whatever is
     * there already.
     * @param i Outfit index.
     * @param clothesId New clothes.
     */
    public final void setOutfit (final int i, final int clothesId) {
        // Cool moves by the quality difference between new and old clothes; replacing quality 2
        // with quality 5 adds 3. Unlike addCool, nothing clamps it at 0.
        final int dc = ClothingShop.INITIAL_QUALITIES[clothesId]
            - ClothingShop.INITIAL_QUALITIES[outfit[i]];
        outfit[i] = clothesId;
        cool += dc;
    }
    /**
     * Paints the appearance of the dude itself and his cool rating.
     * @param g
     */
    public final void paintBody (Graphics g) {
        final String[] coolText;
        final String ratingText;
        g.translate(0, 6);
        ClothingShop.drawClothes(0, outfit[0], true, g);
        g.translate(0, 28);
        ClothingShop.drawClothes(1, outfit[1], true, g);
        g.translate(0, 28);
        ClothingShop.drawClothes(2, outfit[2], true, g);
        // The offsets 6 + 28 + 28 add up to 62, so this restores the origin before the text is
        // drawn.
        g.translate(0, -62);
        switch (getCoolTier()) {
            case 0:
                ratingText = "LOW COOL";
                coolText = lowCoolText;
                break;
            // getCoolTier returns only 0 to 2, so default never applies in practice.
            default:
            case 1:
                ratingText = "MEDIUM COOL";
                coolText = mediumCoolText;
                break;
            case 2:
                ratingText = "HIGH COOL";
                coolText = highCoolText;
                break;
        }
        ByteUtil.drawText(ratingText, 80, 6, g);
        ByteUtil.drawLines(coolText, 40, 20, g);
    }
    public final void onKey (int key, Menu menu) {
        if (KeyMapper.mapKey(key) == 5)
            GameApp.show(GameApp.getEngine().getActionMenu().createActionWindow());
    }
    public int getSaveSize() {
        // Must match the bytes save() writes, because GameEngine advances its offset by this value
        // on both save and load.
        return 23 + name.length();
    }
    public void save(byte[] b, int start) {
        int i;
        i = start;
        // Tier, job ID, outfit IDs and item counts are stored as one signed byte each and
        // round-trip only within -128..127.
        b[i++] = (byte)tier;
        b[i++] = (byte)jobId;
        b[i++] = (byte)outfit[0];
        b[i++] = (byte)outfit[1];
        b[i++] = (byte)outfit[2];
        b[i++] = (byte)items[0];
        b[i++] = (byte)items[1];
        b[i++] = (byte)items[2];
        b[i++] = (byte)items[3];
        b[i++] = (byte)items[4];
        b[i++] = (byte)items[5];
        b[i++] = (byte)items[6];
        b[i++] = (byte)(busy ? 1 : 0);
        ByteUtil.writeInt(money, b, i);
        i += 4;
        ByteUtil.writeInt(cool, b, i);
        i += 4;
        // The name length takes one byte, so only names of up to 127 characters load back intact.
        b[i++] = (byte)name.length();
        ByteUtil.writeString(name, b, i);
    }
    public PlayerState(byte[] b, int start, GameCanvas c) {
        // this(c) gives fresh arrays and a zero itemTotal; addItem then rebuilds itemTotal from
        // the saved counts.
        this(c);
        int i = start;
        tier = b[i++];
        jobId = b[i++];
        // Outfit is assigned directly, not through setOutfit, because the saved cool already
        // includes the clothes.
        outfit[0] = b[i++];
        outfit[1] = b[i++];
        outfit[2] = b[i++];
        addItem(0, b[i++]);
        addItem(1, b[i++]);
        addItem(2, b[i++]);
        addItem(3, b[i++]);
        addItem(4, b[i++]);
        addItem(5, b[i++]);
        addItem(6, b[i++]);
        busy = b[i++] != 0;
        money = ByteUtil.readInt(b, i);
        i += 4;
        cool = ByteUtil.readInt(b, i);
        i += 4;
        final int nameLength = b[i++];
        name = ByteUtil.readString(b, i, nameLength);
    }
}
