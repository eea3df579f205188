/*
 * Shows one rumour and, when it is not chatter, schedules a market event for the artist it names.
 * prepare picks the artist, rolls chatter, clears heard and builds the text. createPanel calls
 * tryAdvance before building the dialog, so the event is scheduled the first time the panel is
 * shown after prepare. The screen is its own key listener and handles only the right soft key,
 * which returns to the action window.
 */
package game_engine;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import utilities.ByteUtil;

/**
 * One rumour about a randomly chosen artist. artistId, chatter and heard round-trip through
 * save() and the byte constructor.
 */
public class RumourScreen
        implements KeyListener {

    /**
     * Supplies the world, its market and the day, and is the target of setScreen when leaving.
     */
    private GameCanvas canvas;

    /**
     * Market record index that the rumour text names and that tryAdvance passes to setRange.
     */
    private int artistId;
    /**
     * Text of the chosen rumour. It is not saved, so after loading it is null until createPanel
     * rebuilds it, and the rebuild may pick a different entry from the same set.
     */
    private String[] lines;

    /**
     * Chatter rumours are flavour text and never schedule a market event.
     */
    private boolean chatter;
    /**
     * True once tryAdvance has scheduled the event for this rumour.
     */
    private boolean heard;

    public RumourScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void prepare() {
        GameEngine engine = canvas.getWorld();
        TradeScreen market = engine.getMarket();

        int day = engine.getDay();
        
        // Redraws until the artist's record is neither hot nor waiting to turn hot on the current
        // day. At least one such artist must exist, or this never ends.
        do {
            artistId = market.randomRecordIndex();
        } while (market.isRecordActive(day, artistId)
                || market.isRecordWaiting(day, artistId));
        
        // The rumour is only chatter when the roll exceeds 70.
        chatter = ByteUtil.random(100) > 70;
        // Clearing heard lets the next createPanel schedule this new rumour's event.
        heard = false;
        
        // chatter must already be set here, because it decides which text set buildLines draws
        // from.
        lines = buildLines();
    }

    /**
     * Calls tryAdvance before building, so opening the rumour is what schedules its event. The
     * returned panel has an empty select label and sends keys back to this screen.
     */
    public final DialogPanel createPanel() {
        // move forward if necessary
        tryAdvance();
        
        // create dialog
        DialogPanel dialogPanel =
                new DialogPanel(canvas);
        
        // create curr message
        if (lines == null) {
            // After the byte constructor, lines is null, so the text is rebuilt from the restored
            // artistId and chatter.
            lines = buildLines();
        }
        
        // config dialog
        dialogPanel.setSubtitle("RUMOURS");
        dialogPanel.setLines(lines);
        dialogPanel.setSelectLabel("");
        dialogPanel.setListener(this);
        
        return dialogPanel;
    }
    
    public final void onKey(int keyCode, Menu menu) {
        int action = KeyMapper.mapKey(keyCode);
        
        if (action == 5) {
            // Switches through canvas.setScreen, which also repaints at once.
            canvas.setScreen(canvas.getWorld().getActionMenu().createActionWindow());
        }
    }
    
    /**
     * Only a rumour that is neither heard nor chatter adds a market event. It does so once, then
     * marks the rumour heard.
     */
    private final void tryAdvance() {
        if (heard) {
            return;
        }
        if (chatter) {
            return;
        }

        GameEngine engine = canvas.getWorld();
        int day = engine.getDay();

        // The record turns hot 2 days out and stays hot for 2 days plus the roll, 2..4 days when
        // random(3) gives 0..2.
        int hotDays = (2+ByteUtil.random(3));
        engine.getMarket().setRange(day,
                artistId,
                2,
                hotDays);
        // Setting heard right after setRange stops repeated createPanel calls from stacking
        // further events.
        heard = true;
    }

    /**
     * Picks one entry at random from eleven chatter texts or four praise texts. Some entries
     * splice in the record name from the market.
     */
    private final String[] buildLines() {
        TradeScreen market =
                canvas.getWorld().getMarket();

        String[][] rumours;

        // Chatter is general talk. The other set all praise the artist's tune or tour,
        // matching the event that tryAdvance adds.
        if (chatter) {
            rumours = new String[][] {
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"I&I SHALL CONQUER AND",
                 "BABYLON SHALL FALL!\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"WORKERS IN RUM FACTORIES",
                 "ARE ANGRY. THERE WILL BE",
                 "A MASSIVE STRIKE AND",
                 "DEMONSTRATIONS IN THE",
                 "STREETS.\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"POLICE ARE GOING IN WITH",
                 "BULLDOZERS IN TRENCHTOWN.",
                 "THE CITY COUNCIL WANTS TO",
                 "CLEAN UP THE AREA AND",
                 "THE POOR FOLKS WILL HAVE",
                 "TO MOVE OUT.\""},
                
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"" + market.getRecordName(artistId) +
                    " WAS SEEN",
                 "PASSED OUT IN THE STREET",
                 "AFTER PARTYING WITH THE",
                 "FORMER DANCEHALL QUEEN.\""},
                
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"FEEL SORRY FI MAGA DOG,",
                 "HIM TURN ROUND BITE YOU.\""},
 
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"MAN, DID YOU SEE THE",
                 "NEW DANCEHALL QUEEN",
                 "COMPETITION WINNER? IS",
                 "SHE HOT OR WHAT?\""},
                
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"THEY SAY HIP-HOP IS THE",
                 "NEW DANCEHALL MUSIC.\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"EVERYONE IS BUSY PRE-",
                 "PARING FOR THE JONKANOO",
                 "FESTIVAL.\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"ONE ONE COCO FILL BASKET.\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"WE LIKKLE BUT WE",
                 "TALLAWAH.\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"I HEARD "
                    + market.getRecordName(artistId),
                 "GOT RIPPED OFF WORKING",
                 "WITH A HIP-HOP GROUP!\""}
            };

        } else {
            rumours = new String[][] {
                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"MAN, DID YOU HEAR THE NEW",
                 "TUNE BY WHAT'S THE NAME...",
                 market.getRecordName(artistId) + "?",
                 "THAT'S REALLY HOT!\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"" + market.getRecordName(artistId) + " IS",
                 "GONNA BUST THE CHARTS WITH",
                 "THAT NEW TUNE. MARK MY",
                 "WORDS!\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"EVERYBODY'S TALKING ABOUT",
                 "THIS VITAL NEW TUNE BY",
                 market.getRecordName(artistId) + ". I HEAR",
                 "IT'S REALLY HOT!\""},

                {"YOU HEAR SOMEONE SAY:",
                 "",
                 "\"" + market.getRecordName(artistId) + " IS",
                 "TOURING IN AFRICA! THAT'S",
                 "REALLY HOT!\""},
            };

        }

        // random(length) gives 0..length-1, so every entry can be picked; for the praise set that
        // is 0..3.
        return rumours[ByteUtil.random(rumours.length)];
    }

    public int getSaveSize() { return 3; }

    public final void save(byte[] data,
            int offSet) {

        // Each boolean is stored as 1 or 0, and the constructor treats any non-zero byte as true.
        data[offSet+0] = (byte) artistId;

        data[offSet+1] = (byte) (chatter ? 1 : 0);
        data[offSet+2] = (byte) (heard ? 1 : 0);
    }

    public RumourScreen(byte[] data,
            int offSet,
            GameCanvas canvas) {

        this(canvas);

        // The byte is sign-extended, so only indices 0..127 come back unchanged.
        artistId = data[offSet+0];

        chatter = data[offSet+1] != 0;
        heard = data[offSet+2] != 0;
    }
}
