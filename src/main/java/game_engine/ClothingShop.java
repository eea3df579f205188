/*
 * Runs a clothing shop dialog that offers one outfit level for each of three slots (0 headgear, 1
 * shirt, 2 pants) and lets the player buy them. refreshSelection fills selections from the
 * player's current outfits. paintBody draws one row per slot from selections. onKey moves
 * slotCursor among unsold slots and buys through the player's buyOutfit, marking a bought slot -1.
 * The panel is its own key listener, and selections is the only state that save() and the byte
 * constructor carry, as three bytes in slot order.
 */
package game_engine;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import utilities.ByteUtil;
import utilities.MathUtil;

public class ClothingShop extends DialogPanel
        implements KeyListener {

    /**
     * Indexed by outfit level 0..2, the same index that PRICES and the sprite column in
     * drawClothes use.
     */
    private static final String[] LEVEL_NAMES = {
        "SATTA", "ITAL", "OVERSTANDING"
    };
    
    /**
     * Price per level, looked up by priceOf and isSelectShown; for example, level 1 (ITAL) costs
     * 5600.
     */
    private static final int[] PRICES = {
        2400, 5600, 9600
    };
    
    public static final int[] INITIAL_QUALITIES = {
        MathUtil.fraction(0, 10), MathUtil.fraction(25, 100), MathUtil.fraction(55, 100)
    };
    
    private static final String[] SLOT_NAMES = {
        "HEADGEAR", "SHIRT", "PANTS"
    };
    
    /**
     * Sprite sheet shared by every instance and by the static drawClothes. It is loaded on first
     * draw and dropped by refreshSelection, so the next draw reloads it.
     */
    private static Image clothesImage;

    /**
     * Offered level per slot, indexed 0 headgear, 1 shirt, 2 pants. A value of -1 marks a slot
     * already bought, until the next refreshSelection.
     */
    private int[] selections;

    /**
     * Slot row whose offer BUY acts on, in 0..2. onKey keeps it off sold slots while any unsold
     * slot remains.
     */
    private int slotCursor;

    public ClothingShop(GameCanvas canvas) {
        super(canvas);
        
        // Registering itself means GameCanvas.keyPressed routes this panel's keys to its own
        // onKey.
        setListener(this);
        // Left soft-key label; isSelectShown decides whether it is drawn enabled or greyed.
        selectLabel = "BUY";

        slotCursor = 0;
        this.selections = new int[] { 0, 0, 0 };
    }
    
    private int priceOf(int day, int level) {
        return PRICES[level];
    }

    /**
     * Restocks all three slots, sold ones included, from the player's current outfits. It resets
     * the inherited option cursor but leaves slotCursor where it was.
     */
    public final void refreshSelection() {
        cursor = 0;

        // Clearing the shared image forces drawClothes to reload it on the next paint.
        clothesImage = null;
        
        // at location 4 the best slot gets a random level and the others an upgrade
        if (GameApp.getEngine().getLocation().getLocation() == 4)
        {
            switch(dearestSlot()) {
                case 0: // HEADGEAR
                    selections[0] = randomOtherLevel(0);
                    selections[1] = improvedLevel(1);
                    selections[2] = improvedLevel(2);        
                    break;
                    
                case 1: // SHIRT
                    selections[0] = improvedLevel(0);
                    selections[1] = randomOtherLevel(1);
                    selections[2] = improvedLevel(2);        
                    break;
                    
                default: // PANTS
                    selections[0] = improvedLevel(0);
                    selections[1] = improvedLevel(1);
                    selections[2] = randomOtherLevel(2);        
                    break;
            }
        } else {
            // Elsewhere the weakest slot gets an upgrade and the other two get a random different
            // level. For example, outfits {2,0,1} give shirt 1, headgear anything but 2, and pants
            // anything but 1.
            switch(cheapestSlot()) {
                case 0: // HEADGEAR
                    selections[0] = improvedLevel(0);
                    selections[1] = randomOtherLevel(1);
                    selections[2] = randomOtherLevel(2);        
                    break;

                case 1: // SHIRT
                    selections[0] = randomOtherLevel(0);
                    selections[1] = improvedLevel(1);
                    selections[2] = randomOtherLevel(2);        
                    break;

                default: // PANTS
                    selections[0] = randomOtherLevel(0);
                    selections[1] = randomOtherLevel(1);
                    selections[2] = improvedLevel(2);        
                    break;
            }
        }
    }
    
    /**
     * Returns the slot with the lowest outfit level. The comparison is strict, so on a tie the
     * earlier slot wins; for example, {1,0,0} gives 1.
     */
    private final int cheapestSlot() {
        int index = 4711;
        int quality = Integer.MAX_VALUE;
        
        for (int i=0; i<3; i++) {
            int q = GameApp.getEngine().getPlayer().getOutfit(i);
            if (q < quality) {
                quality = q;
                index = i;
            }
        }
        
        return index;
    }

    /**
     * Mirror of cheapestSlot for the highest level. The strict comparison keeps the earlier slot
     * on a tie, so {2,2,1} gives 0.
     */
    private final int dearestSlot() {
        int index = 4711;
        int quality = Integer.MIN_VALUE;
        
        for (int i=0; i<3; i++) {
            int q = GameApp.getEngine().getPlayer().getOutfit(i);
            if (q > quality) {
                quality = q;
                index = i;
            }
        }
        
        return index;
    }

    /**
     * Offers one level above the current outfit, capped at 2. For example, an outfit at 2 is
     * offered 2 again and shows no COOL tag.
     */
    private final int improvedLevel(int slot) {
        return Math.min(GameApp.getEngine().getPlayer().getOutfit(slot)+1, 2);
    }

    /**
     * Keeps drawing from random(3) until the level differs from the current one, so a slot at
     * level 1 is offered 0 or 2.
     */
    private final int randomOtherLevel(int slot) {
        int curLevel = GameApp.getEngine().getPlayer().getOutfit(slot);

        int newLevel;
        do {
            newLevel = ByteUtil.random(3);
        } while (newLevel == curLevel);
        
        return newLevel;
    }

    /**
     * BUY is only enabled while the offer under slotCursor is unsold and costs no more than the
     * player's money.
     */
    public final boolean isSelectShown() {
        int level = selections[slotCursor];
        
        if (level == -1) {
            return false;
        } else {
            return PRICES[level] <=
                    GameApp.getEngine().getPlayer().getMoney();
        }
    }

    public final void paintBody(Graphics g) {
        int day = GameApp.getEngine().getDay();
        
        // subtitle
        paintSubtitle(g);
        
        // info about each slot
        for (int i=0; i<3; i++) {
            // Rows are 28 pixels apart starting at y 12, matching the 28-pixel sprite height; slot
            // 2 sits at y 68.
            int yPos = 12+i*28;
            
            int level = selections[i];
            int quality = GameApp.getEngine().getPlayer().getOutfit(i);
            
            // Translating lets drawClothes and the text use row-local coordinates. The opposite
            // translate at the end of the loop must stay paired with this one.
            g.translate(0, yPos);

            // A sold slot shows the player's current outfit for that slot instead of an offer.
            if (level == -1) {
                drawClothes(i, quality, false, g);
                ByteUtil.drawDisabledText("SOLD", 
                            55,8,g);
            } else {
                drawClothes(i, level, false, g);
                
                // The tag compares the offered level with the current one. Offering 2 to a slot at
                // 1 shows +COOL, and an equal level shows no tag.
                String coolIncrease = "";
                if(quality > level) {
                    coolIncrease = "-COOL";
                }
                if(quality < level) {
                    coolIncrease = "+COOL";
                }
                
                if (slotCursor == i) {
                    ByteUtil.drawSelectedText("$"+
                                priceOf(day, level),
                                55,0,g);
                    ByteUtil.drawSelectedText(
                            LEVEL_NAMES[level],
                            55,8,g);
                    ByteUtil.drawSelectedText(coolIncrease,
                            55,16,g);
                } else {
                    ByteUtil.drawText("$"+
                                priceOf(day, level),
                            55,0,g);
                    ByteUtil.drawText(
                            LEVEL_NAMES[level],
                            55,8,g);
                    ByteUtil.drawText(coolIncrease,
                            55,16,g);
                }
            }
            
            g.translate(0,-yPos);
        }
    }

    /**
     * Draws one 40x28 cell of a sheet laid out with the slot as row and the level as column. The
     * image is shifted so that cell lands at the origin, and the clip hides the rest; for example,
     * slot 1 level 2 draws the image at (-80,-28).
     */
    public static final void drawClothes(int slot, int quality,boolean translucent,Graphics g) {
        
        if (clothesImage == null) {
            clothesImage = ByteUtil.loadImage("/clothes_player.png");
        }

        int top = -slot * 28;
        int left = -quality * 40;
        int clipWidth = 40;
        int clipHeight = 28;

        // The caller's clip is saved and restored so the row text drawn afterwards is not cut to
        // the 40x28 box.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();

        g.setClip(0, 0, clipWidth, clipHeight);
        g.drawImage(clothesImage, left, top, Graphics.TOP |
                    Graphics.LEFT);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }

    public final void onKey(int keyCode, Menu menu) {
        GameEngine engine = GameApp.getEngine();
        PlayerState player = engine.getPlayer();
        
        int action = KeyMapper.mapKey(keyCode);
        
        // previous item
        if (action == 0 && !allSold()) {
            // The allSold guard keeps this wrap-around search from looping forever once every slot
            // is -1. It steps back, from 0 round to 2, until it reaches an unsold slot.
            do {
                slotCursor --;
                if (slotCursor < 0) {
                    slotCursor = selections.length-1;
                }
            } while (selections[slotCursor] == -1);
        }

        // next item
        if (action == 1 && !allSold()) {
            do {
                slotCursor ++;
                if (slotCursor == selections.length) {
                    slotCursor = 0;
                }
            } while (selections[slotCursor] == -1);
        }

        boolean bought = false;
        
        // clothing bought
        if (action == 4
                && !allSold()) {
            int day = GameApp.getEngine().getDay();
            int level = selections[slotCursor];
            // The result of buyOutfit decides whether the slot is marked sold. A refused buy
            // leaves both selections and slotCursor unchanged.
            bought = player.buyOutfit(
                    slotCursor, 
                    level,
                    priceOf(day, level));

            if (bought) {
                selections[slotCursor] = -1;
            }

            // After a purchase the cursor moves forward to the next unsold slot, wrapping at the
            // end, so it never rests on a -1 entry while any unsold slot remains.
            if (bought && !allSold()) {
                do {
                    slotCursor ++;
                    if (slotCursor == selections.length) {
                        slotCursor = 0;
                    }
                } while (selections[slotCursor] == -1);
            }
        }
        
        // return
        if (action == 5) {
            // Leaves the shop by showing a fresh action window; selections keep their sold marks.
            GameApp.show(engine.getActionMenu().createActionWindow());
        }
    }
    
    /**
     * True once all three slots are -1. The cursor loops in onKey need at least one unsold slot to
     * finish.
     */
    private final boolean allSold() {
        return selections[0] == -1
            && selections[1] == -1
            && selections[2] == -1;
    }

    public int getSaveSize() { return 3; }

    public final void save(byte[] data,
            int offSet) {

        // Levels 0..2 and the sold marker -1 all fit in a signed byte. The constructor reads them
        // back with sign extension, so -1 returns as -1.
        data[offSet] = (byte) selections[0];
        data[offSet+1] = (byte) selections[1];
        data[offSet+2] = (byte) selections[2];
    }

    public ClothingShop(byte[] data,
            int offSet,
            GameCanvas canvas) {

        this(canvas);

        // Must read the three bytes in the same order save() wrote them.
        selections[0] = data[offSet+0];
        selections[1] = data[offSet+1];
        selections[2] = data[offSet+2];

        // The cursor starts on the first unsold slot, so a buy never prices a sold one.
        while (slotCursor < 2 && selections[slotCursor] == -1) {
            slotCursor++;
        }
    }
}
