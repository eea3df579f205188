package game_engine;

import javax.microedition.lcdui.Graphics;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.Menu;
import gui.KeyMapper;
import utilities.ByteUtil;
import utilities.MathUtil;

/**
 * Sells white labels, which start jobs for the player, and rolls
 * their prices and outlook.
 */
public class LabelShop extends DialogPanel implements KeyListener {

    private static final String[]
        grumbleText = new String[]{ "BARRY GRUMBLES:", "",
            "\"NO WHITE LABELS RIGHT", "NOW. WHY NOT BUY A REGULAR", "RECORD AND TEAR THE LABEL", "OFF YOURSELF? HE HE!\"", "",
            "YOU CAN'T BUY A WHITE LABEL", "RIGHT NOW. TRY LATER!" },
            refusalText = new String[]{ "BARRY LOOKS AT YOU AND", "SAYS:", "",
            "\"YOU DON'T LOOK COOL ENUFF", "TO BUY MY WHITE LABELS!\"",
            "", "YOU NEED MORE COOL TO GET", "WHITE LABELS!" };
    /** Needle drawing fields for the offer. */
    private int needleX, needleLength;
    /** Slot and price of the offered white label. */
    private int labelSlot, labelPrice;
    /**
     * True while the shop holds a white label that can be bought; startJob clears it.
     */
    private boolean offered = false;

    public LabelShop (GameCanvas c) {
        super(c);
        setBgColor(0x9F1000);
        setSubtitle("BUY WHITE LABEL");
        setListener(this);
    }
    /**
     * Rolls for an offer based on the player's state.
     */
    public final void rollOffer() {
        final PlayerState player = GameApp.getEngine().getPlayer();
        // No offer while a job is running or while the player's cool tier is 0. Otherwise an offer
        // is made when the roll lands below 70.
        if (player.isBusy() || player.getCoolTier() == 0)
            offered = false;
        else {
            offered = ByteUtil.random(100) < 70;
            if (offered) {
                labelPrice = randomPrice();
                labelSlot = ByteUtil.random(3);
                rollNeedle();
            }
        }
    }
    public final void setOffered (final boolean x) {
        offered = x;
    }
    private final int randomPrice() {
        // Rounds down to a multiple of 10: 800 + 357 = 1157 becomes 1150.
        return ((800 + ByteUtil.random(401)) / 10) * 10;
    }
    public final void onKey(int key, Menu m) {
        final GameEngine engine = GameApp.getEngine();
        final int action = KeyMapper.mapKey(key);
        if (action == 4)
            buyLabel();
        if (action == 5)
            GameApp.show(engine.getActionMenu().createActionWindow());
    }
    private final void buyLabel(){
        final GameEngine engine = GameApp.getEngine();
        final PlayerState player = engine.getPlayer();
        // startJob repeats the money and busy checks; the offered check stops purchases when
        // nothing is on offer.
        if (!offered || !canAfford())
            return;
        player.startJob(labelSlot, labelPrice);
        GameApp.show(engine.getActionMenu().createActionWindow());
    }
    public final String getSelectLabel() {
        return offered ? "BUY" : "";
    }
    public final boolean canAfford() {
        final PlayerState s = GameApp.getEngine().getPlayer();
        return labelPrice <= s.getMoney();
    }
    public final void paintBody (Graphics g) {
        final PlayerState player = GameApp.getEngine().getPlayer();
        paintSubtitle(g);
        if (player.getCoolTier() == 0)
            drawRefusal(g);
        else if (offered)
            drawOffer(g);
        else
            drawGrumble(g);
    }
    private final void drawRefusal (final Graphics dst) {
        setLines(refusalText);
        paintLines(dst);
    }
    private final void drawOffer(final Graphics dst) {
        setLines(new String[]{
            "BARRY OFFERS YOU A",
            "WHITE LABEL FOR $" + labelPrice + ".", "",
            "YOU LISTEN TO THE TUNE",
            "TO CHECK IF IT IS RUFF", "ENOUGH. YOUR COOL HELPS",
            "DETERMINE THE OUTLOOK:"});
        paintLines(dst);
        // Clamp the needle position to the left edge.
        needleX = Math.max(needleX, 0);
        ByteUtil.drawNeedle( 0, 80 - 1, needleX, needleLength, dst);
    }
    private final void drawGrumble(final Graphics dst) {
        setLines(grumbleText);
        paintLines(dst);
    }
    /**
     * Sets the needle length roughly in relation to the player's cool and places
     * it around the accompanying record slot location.
     */
    private final void rollNeedle() {
        // Length is at least 5, and the start is capped at 117 minus the length so the right end
        // stays inside the bar. Slot 2 with length 30 and shift 0 gives 98, which is capped to 87.
        if (!offered)
            return;
        needleLength = coolScore(GameApp.getEngine().getPlayer().getCool());
        needleLength = Math.max(5, needleLength);
        needleX = slotX(labelSlot, needleLength);
        // Keep the whole needle inside the bar.
        needleX = Math.min(needleX, 117 - needleLength);
    }
    /**
     * Computes the needle length from the player's cool.
     */
    private static final int coolScore(final int cool) {
        int initialScore = MathUtil.fraction(5, 6) + MathUtil.mul(-MathUtil.fraction(1, 6), cool);
        return MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(117), initialScore));
    }
    private static final int slotX(final int slot, final int length) {
        // A random shift in the range 0 to length - 1 moves the needle left of the slot anchor (20,
        // 59 or 98). Slot 0 with a shift of 25 gives -5. Slot values other than 0 and 1 are
        // treated as 2.
        int shift = ByteUtil.random(length);
        switch (slot) {
        case 0: return 20 - shift;
        case 1: return 59 - shift;
        default:
        case 2: return 98 - shift;
        }
    }
    public int getSaveSize() {
        // Four ints at 4 bytes each plus the offered flag; must match save() and the loading
        // constructor.
        return 17;
    }
    public final void save(byte[] b, int start) {
        int i = start;
        ByteUtil.writeInt(needleX, b, i);
        i += 4;
        ByteUtil.writeInt(needleLength, b, i);
        i += 4;
        ByteUtil.writeInt(labelSlot, b, i);
        i += 4;
        ByteUtil.writeInt(labelPrice, b, i);
        i += 4;
        b[i++] = (byte)(offered ? 1 : 0);
    }

    public LabelShop(byte[] b, int start, GameCanvas c) {
        // Fields are restored as saved rather than re-rolled, so an offer and its needle survive a
        // save and load.
        this(c);
        int i = start;
        needleX = ByteUtil.readInt(b, i);
        i += 4;
        needleLength = ByteUtil.readInt(b, i);
        i += 4;
        labelSlot = ByteUtil.readInt(b, i);
        i += 4;
        labelPrice = ByteUtil.readInt(b, i);
        i += 4;
        offered = b[i++] != 0;
    }
}
