/*
 * Builds the in-game dialog windows (location action list, help, white-label play and its outcome,
 * time-up, mission and hurry briefings) and registers itself as the key listener of each one.
 * Every window is a DialogPanel tagged with a mode byte. onKey moves the cursor on up or down and
 * then dispatches on that byte, so a creator method and its handler must agree on the number.
 * Handlers switch windows by passing a new panel to the owner's setScreen, or null to close the
 * dialog.
 */
package game_engine;

import gui.DialogPanel;
import gui.GameCanvas;
import gui.KeyListener;
import gui.KeyMapper;
import gui.Menu;
import midlet.JDMidlet;
import utilities.MathUtil;

/**
 * Builds the action, help and story windows of the game and handles their
 * keys.
 */
public class ActionMenu implements KeyListener {

    /**
     * Index-aligned with HELP_TEXTS: the row picked in the help list selects both the subtitle
     * here and the lines there, so the two arrays must keep the same order and length.
     */
    private static final String[] HELP_TITLES = {
        "TRADING RECORDS",
        "HOT RECORDS",
        "BUYING CLOTHES",
        "WHITE LABELS",
        "RUMOURS",
        "WORLD"
    };

    private static final String[][] HELP_TEXTS = {
        {
            "BUY WITH RIGHT KEY, SELL",
            "WITH LEFT KEY. BUY OR SELL",
            "MAXIMUM AMOUNT WITH LEFT",
            "SOFT KEY."
        },
        {
            "WHEN AN ARTIST BECOMES",
            "HOT, PRICES FOR HIS OR HER",
            "RECORDS ARE SKY-ROCKETING."
        },
        {
            "CLOTHES ARE VERY IMPORTANT",
            "FOR YOUR STATUS. SOME",
            "CLOTHES MAKE YOU COOLER,",
            "SOME MAKE YOU LESS COOL!"
        },
        {
            "A WHITE LABEL IS A RECORD",
            "WHERE THE ARTIST'S NAME",
            "HAS BEEN REMOVED.",
            "",
            "YOUR COOL HELPS YOU",
            "DECIDE IF A WHITE LABEL",
            "IS GOOD OR NOT."
        },
        {
            "IF YOU LISTEN TO PEOPLE",
            "HANGING OUT YOU MAY",
            "HEAR USEFUL HINTS",
            "ABOUT ARTISTS WHO ARE",
            "ON THE VERGE OF GETTING",
            "REALLY POPULAR!"
        },
        {
            "USE THE \"GO SOMEWHERE",
            "ELSE\" ACTION TO MOVE",
            "BETWEEN PLACES.",
            "",
            "ONE MOVE TAKES ONE DAY!"
        }
    };
    /**
     * Shown in mode 5 when the player is not busy; that window has an empty select label, and its
     * handler reacts to back only.
     */
    private static final String[] DJ_LINES = {
        "THE DJ TELLS YOU:",
        "",
        "\"HEY DISCSTA, COME BACK",
        "IF YOU HAVE A WHITE LABEL!\"",
        "",
        "HIS FRIENDS DRAG YOU AWAY",
        "FROM THE DJ BOOTH."
    };
    /**
     * Text for result mode 6; the matching cool loss and payout are applied later in applySale,
     * not when this window is built.
     */
    private static final String[] FAILURE_TEXT = {
        "ONLY STUPID TOURISTS DANCE",
        "AND YOU SNEAK AWAY AS",
        "EVERYBODY GIGGLE...",
        "",
        "YOU FEEL LESS COOL",
        "THAN BEFORE!"
    };
    /**
     * The 5000 and 8000 amounts in SUCCESS_TEXT and BASHMENT_TEXT are only text; the sums actually
     * credited are the finishJob arguments in applySale, so the two must be changed together.
     */
    private static final String[] SUCCESS_TEXT = {
        "THE CROWD LIKES IT AND THE",
        "DJ BUYS THE RECORD FOR",
        "5000 BUCKS!",
        "",
        "EVERYBODY IS LOOKING AT",
        "YOU WITH ADMIRATION.",
        "",
        "YOU GET COOLER!"
    };
    private static final String[] BASHMENT_TEXT = {
        "THE CROWD GOES WILD!",
        "",
        "THE DJ BUYS THE RECORD",
        "FOR 8000 BUCKS AND YOU",
        "GET TO PLAY THE REST OF",
        "THE NIGHT!",
        "",
        "YOU GET MUCH COOLER!"
    };
    /**
     * Shown by createTimeUpWindow when moving is picked with zero days left.
     */
    private static final String[] NO_DAYS_TEXT = {
        "NO DAYS LEFT. COME TO JAH!"
    };
    /**
     * Canvas that hosts every window built here; all screen changes go through its setScreen.
     */
    private GameCanvas owner;
    /**
     * actionSelection keeps the cursor of the action list and helpSelection that of the help topic
     * list. Each list reopens at its remembered row.
     */
    private int actionSelection;
    private int helpSelection;

    /**
     * Sets the game canvas
     */
    public ActionMenu(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Puts both remembered cursors back on the first row, so the next action and help lists open
     * at the top.
     */
    public final void reset() {
        actionSelection = 0;
        helpSelection = 0;
    }

    /**
     * Creates the action list of the current location.
     *
     * @return
     */
    public final DialogPanel createActionWindow() {
        DialogPanel window = new DialogPanel(this.owner);
        // The options and subtitle come from the current location, so the list differs from place
        // to place.
        Location location = owner.getWorld().getLocation();
        String[] options = location.getMenuItems();

        window.setSubtitle(location.getLocationName(location.getLocation()));
        window.setOptions(options);
        // The option at index length - 2, second from last, is shown but greyed out; with five
        // options that is index 3.
        window.setEnabled(options.length - 2, false);
        // Mode 0 routes this window's keys to handleActionWindow.
        window.setMode((byte) 0);
        window.setBgColor(0x2A201D);
        window.setListener(this);
        // Reopens at the row last picked or backed out from, as stored by handleActionWindow.
        window.setCursor(actionSelection);

        return (window);
    }

    /**
     * Help List window Contains HelpTopics list.
     *
     * @return
     */
    private final DialogPanel createHelpWindow() {
        DialogPanel window = new DialogPanel(this.owner);

        window.setSubtitle("HELP TOPICS");
        window.setOptions(ActionMenu.HELP_TITLES);
        // Mode 2 routes keys to handleHelpWindow, which stores the cursor in helpSelection.
        window.setMode((byte) 2);
        window.setListener(this);
        window.setCursor(helpSelection);

        return (window);
    }

    /**
     * Help Topic window showing the text of one topic under its title.
     *
     * @param code topic index
     * @return
     */
    private final DialogPanel createHelpTopic(int code) {
        DialogPanel window = new DialogPanel(owner);

        // code is the help list's cursor row and indexes both parallel arrays; a row outside 0 to
        // 5 would throw ArrayIndexOutOfBoundsException.
        window.setSubtitle(ActionMenu.HELP_TITLES[code]);
        window.setLines(ActionMenu.HELP_TEXTS[code]);
        // Mode 3: in handleHelpTopic, fire returns to the action list and back returns to the help
        // list.
        window.setMode((byte) 3);
        window.setSelectLabel("DONE");
        window.setListener(this);

        return (window);
    }

    /**
     * Create Window Playing of whitelabels.
     *
     * @return
     */
    private final DialogPanel createGiveLabelWindow() {
        DialogPanel window = new DialogPanel(owner);
        PlayerState p = owner.getWorld().getPlayer();

        window.setSubtitle("PLAY WHITE LABEL");
        window.setListener(this);

        // Only a busy player gets the hand-over text, with the player's name spliced into the DJ's
        // introduction; otherwise the DJ sends the player away.
        if (p.isBusy()) {
            String[] lines = new String[]{
                "YOU GIVE YOUR WHITE LABEL",
                "TO THE DJ.",
                "",
                "HE INTRODUCES THE TUNE AS",
                p.getName() + "'S SPECIAL!",
                "",
                "YOU NERVOUSLY AWAIT THE",
                "CROWD\u2019S REACTION..."
            };

            // Mode 4 waits for fire, which opens the result window; the empty back label offers no
            // way out.
            window.setMode((byte) 4);
            window.setLines(lines);
            window.setSelectLabel("CONTINUE");
            window.setBackLabel("");

        } else {
            // Mode 5 clears the select label, and handleNoLabel returns to the action list on back
            // only.
            window.setMode((byte) 5);
            window.setLines(DJ_LINES);
            window.setSelectLabel("");
        }

        return window;
    }

    /**
     * Window that displays results of whitelabels playing in World.
     *
     * @param code
     * @return
     */
    private final DialogPanel createResultWindow(int code) {
        DialogPanel window = new DialogPanel(owner);
        window.setListener(this);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");

        // code is the player's job id, passed from handleLabelPlayed: 0 gives failure, 1 success,
        // and any other value bashment. The mode set here is what applySale later switches on to
        // pay out.
        switch (code) {
            case 0:
                window.setSubtitle("FAILURE");
                window.setLines(FAILURE_TEXT);
                window.setMode((byte) 6);

                JDMidlet.getSoundManager().playSound(1);
                break;

            case 1:
                window.setSubtitle("SUCCESS");
                window.setLines(SUCCESS_TEXT);
                window.setMode((byte) 7);

                JDMidlet.getSoundManager().playSound(7);
                break;

            default:
                window.setSubtitle("BASHMENT");
                window.setLines(BASHMENT_TEXT);
                window.setMode((byte) 8);

                JDMidlet.getSoundManager().playSound(0);
                break;
        }

        return window;
    }

    /**
     * Window Displayed in the case the player has no moves on a move Action in
     * World.
     *
     * @return
     */
    private final DialogPanel createTimeUpWindow() {
        DialogPanel window = new DialogPanel(owner);
        window.setSubtitle("TIME IS UP!");
        window.setListener(this);
        // Mode 17: fire ends the game in handleTimeUp, and back returns to the action list.
        window.setMode((byte) 17);
        window.setLines(ActionMenu.NO_DAYS_TEXT);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("BACK");
        window.setBgColor(0x2A201D);

        return window;
    }

    public final void onKey(int key, Menu window) {
        int action = KeyMapper.mapKey(key);

        // Cursor movement happens for every window before the mode switch, so list handlers read
        // an already updated cursor.
        if (action == 0) { // up
            window.moveUp();
        }

        if (action == 1) { // down
            window.moveDown();
        }

        // Dispatch uses the mode byte set at creation; a mode not listed here throws instead of
        // being ignored.
        switch (window.getMode()) {
            case 0: // actions
                handleActionWindow(action, (DialogPanel) window);
                break;

            case 2: // help topics
                handleHelpWindow(action, (DialogPanel) window);
                break;

            case 3: // help topic
                handleHelpTopic(action);
                break;

            case 4: // white label played
                handleLabelPlayed(action);
                break;

            case 5: // no white label
                handleNoLabel(action);
                break;

            case 6: // failure
            case 7: // success
            case 8: // bashment
                applySale(action, window.getMode());
                break;

            case 17: // time is up
                handleTimeUp(action);
                break;

            case 18: // mission
            case 19: // hurry up
                handleMissionAction(action);
                break;

            default:
                throw new RuntimeException("ActionMenu.onKey(): unknown window type");
        }
    }

    /**
     * Handles keys in the action list window.
     *
     * @param key
     * @param window
     */
    private final void handleActionWindow(int key, DialogPanel window) {
        GameEngine state = owner.getWorld();

        // Fire first stores the cursor so the list reopens on this row. It then matches the
        // selected option text against the known action labels.
        if (key == 4) { // fire
            actionSelection = window.getCursor();

            String action = window.selectedOption();

            if (action == "BUY & SELL RECORDS") {
                owner.setScreen(state.getMarket());

            } else if (action == "BUY WHITE LABEL") {
                owner.setScreen(state.getLabelShop());

            } else if (action == "LISTEN TO RUMOURS") {
                owner.setScreen(state.getRumours().createPanel());

            } else if (action == "GIVE WHITE LABEL TO DJ") {
                owner.setScreen(createGiveLabelWindow());

            } else if (action == "VIEW HELP") {
                owner.setScreen(createHelpWindow());

            } else if (action == "GO SOMEWHERE ELSE") { // Handle game turn
                // With zero days left, moving is replaced by the time-up window; otherwise the
                // location picker is shown.
                if (state.getDaysLeft() == 0) {
                    owner.setScreen(createTimeUpWindow());

                } else {
                    owner.setScreen(state.getLocation());
                }

            } else if (action == "BUY CLOTHES") {
                DialogPanel clothesWindow = state.getClothes();

                // The shared clothes panel takes the chosen option text as its subtitle before it
                // is shown.
                clothesWindow.setSubtitle(action);

                owner.setScreen(clothesWindow);

            } else if (action == "VIEW CHARACTER") {
                owner.setScreen(state.getPlayer());
            } else {
                // Option text with no branch here throws, so a new location menu item needs a
                // matching branch.
                throw new RuntimeException("ActionMenu.handleActionWindow(): unknown action");
            }

        } else if (key == 5) { // back
            // Back also saves the cursor, then closes the dialog by setting no screen.
            actionSelection = window.getCursor();
            owner.setScreen(null);
        }
    }

    /**
     * Handles keys in the help topics list.
     *
     * @param key
     * @param window
     */
    private final void handleHelpWindow(int key, DialogPanel window) {
        if (key == 4) {
            // The cursor row doubles as the topic index passed to createHelpTopic.
            helpSelection = window.getCursor();

            byte code = window.getCursor();
            owner.setScreen(createHelpTopic(code));
        }

        if (key == 5) {
            helpSelection = window.getCursor();
            owner.setScreen(createActionWindow());
        }
    }

    private final void handleHelpTopic(int key) {
        if (key == 4) {
            owner.setScreen(createActionWindow());
        }

        if (key == 5) {
            owner.setScreen(createHelpWindow());
        }
    }

    /**
     * Shows the crowd's reaction to the played white label.
     *
     * @param key
     */
    private final void handleLabelPlayed(int key) {
        PlayerState player = owner.getWorld().getPlayer();
        if (key == 4) {
            // The player's job id picks failure, success or bashment in createResultWindow.
            owner.setScreen(createResultWindow(player.getJobId()));
        }
    }

    private final void handleNoLabel(int key) {
        if (key == 5) {
            owner.setScreen(createActionWindow());
        }
    }

    /**
     * Applies the result of playing a white label to the player.
     *
     * @param key
     * @param code window mode of the result window
     */
    private final void applySale(int key, int code) {
        // Only fire settles the outcome; other keys leave the result window open.
        if (key != 4) {
            return;
        }

        PlayerState player = owner.getWorld().getPlayer();

        // Mode 6 pays 0 and lowers cool by one tenth. Mode 7 pays 5000 and adds 20/100. Any other
        // mode, which from onKey can only be 8, pays 8000 and adds 30/100.
        switch (code) {
            case 6: // failure
                player.finishJob(0);
                player.addCool(-MathUtil.fraction(1, 10));

                JDMidlet.getSoundManager().playSound(4);
                break;

            case 7: // success
                player.finishJob(5000);
                player.addCool(MathUtil.fraction(20, 100));

                JDMidlet.getSoundManager().playSound(2);
                break;

            default:
                player.finishJob(8000);
                player.addCool(MathUtil.fraction(30, 100));

                JDMidlet.getSoundManager().playSound(2);
                break;
        }

        owner.setScreen(null);
    }

    /**
     * Handles TIme Up Window action.
     *
     * @param key
     */
    private final void handleTimeUp(int key) {
        // Fire closes the dialog, advances to the next day, and only then asks the midlet for the
        // game-over screen.
        if (key == 4) {
            owner.setScreen(null);
            owner.getWorld().nextDay();
            owner.getMidlet().showGameOver();

            return;
        }

        if (key == 5) {
            owner.setScreen(createActionWindow());
        }
    }
    /**
     * Briefing text; the 30-day limit it names is only text and is not read by this class.
     */
    private static final String[] MISSION_TEXT
            = {
                "DO YOU HAVE WHAT IT TAKES",
                "TO MAKE A FORTUNE SELLING",
                "RECORDS IN KINGSTON?",
                "",
                "YOU HAVE 30 DAYS TO GET",
                "RICH AND POPULAR!"
            };

    /**
     * Creates a Mission Briefing.
     *
     * @return
     */
    public final DialogPanel createMissionWindow() {
        DialogPanel window = new DialogPanel(owner);

        window.setSubtitle("YOUR MISSION");
        window.setLines(ActionMenu.MISSION_TEXT);
        // Modes 18 and 19 share handleMissionAction, where fire closes the dialog and every other
        // key is ignored.
        window.setMode((byte) 18);
        window.setListener(this);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");

        return (window);
    }
    private static final String[] HURRY_TEXT
            = {
                "IN THREE DAYS YOUR TIME",
                "IS UP! ARE YOU RICH AND",
                "COOL ENOUGH YET?",
                "",
                "MAKE SURE YOU SELL OFF",
                "EVERYTHING BEFORE THE END."
            };

    /**
     * Creates a window saying that game has only three day left
     *
     * @return
     */
    public final DialogPanel createHurryWindow() {
        DialogPanel window = new DialogPanel(owner);

        window.setSubtitle("HURRY UP");
        window.setLines(ActionMenu.HURRY_TEXT);
        window.setMode((byte) 19);
        window.setListener(this);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");

        // The sound plays when the window is built, not when it is dismissed.
        JDMidlet.getSoundManager().playSound(3);

        return (window);
    }

    /**
     * Handles Mission action.
     *
     * @param key
     */
    private final void handleMissionAction(int key) {
        if (key == 4) {
            owner.setScreen(null);
        }
    }
}
