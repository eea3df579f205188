/*
 * Entry point of the application: it builds the game canvas, the sound manager and the high-score
 * manager once, then drives the menu screens and routes commands between them. startApp
 * initialises only on its first call and then shows the main menu. Each show method drops the
 * earlier screens before building a new one, and commandAction dispatches by comparing the
 * displayable with the screen fields. At game over it turns the player's money and cool into a
 * score and records it. destroyApp saves the running game or deletes its save, depending on
 * whether the game is over.
 */
package midlet;

import game_engine.GameApp;
import game_engine.GameEngine;
import game_engine.PlayerState;

import gui.GameCanvas;

import sound.SoundManager;

import utilities.MathUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class JDMidlet extends MIDlet implements CommandListener {
	// commands
	private Command exitCommand = new Command("EXIT", Command.EXIT, 1);
	private Command selectCommand = new Command("SELECT", Command.SCREEN, 1);
	private Command startCommand = new Command("START", Command.SCREEN, 1);
	private Command backCommand = new Command("BACK", Command.BACK, 1);
	private Command playCommand = new Command("PLAY", Command.SCREEN, 1);
	private Command menuCommand = new Command("MENU", Command.BACK, 1);

	// managers
	private static SoundManager soundManager;
	private HighScoreManager highScores;

	// forms
	private List menuList;
	private TextBox nameBox;
	private List soundList;
	private Form infoForm;
	private Form resultForm;

	// display
	private Display display;

	// canvas
	private GameCanvas canvas;

	// constants
	private static final String[] soundOptions = {"Sound On", "Sound Off"};

	// player
	private String playerName;

	/**
	 * The name starts empty, so the first name box opens blank; later boxes are prefilled with the
	 * last accepted name.
	 */
	public JDMidlet() {
		playerName = "";
	}

	// MIDlet specific methods

	protected void startApp() {
		// display doubles as the initialised flag. startApp can run again after a pause, and only
		// the first call builds the canvas and managers and loads the saved scores and game.
		if (display == null) {
			display = Display.getDisplay(this);
			initGame();
		}
		showMainMenu();
	}

	private final void initGame() {
		canvas = new GameCanvas(this);
		GameApp.setCanvas(canvas);
		soundManager = new SoundManager();
		highScores = new HighScoreManager(canvas);
		highScores.load();
		// The world comes from GameEngine.load. A non-null, unfinished world makes the main menu
		// offer Resume.
		canvas.setWorld(GameEngine.load(canvas));
	}

	protected void pauseApp() {
	}

	/**
	 * A finished game has its save deleted and an unfinished one is saved through saveGame. Sound
	 * resources are released last.
	 */
	protected void destroyApp(boolean unconditional) {
		GameEngine world = canvas.getWorld();
		if (world != null) {
			if (world.isOver())
				GameEngine.deleteSave();
			else
				world.saveGame();
		}
		soundManager.release();
	}

	// sound manager
	public static final SoundManager getSoundManager() {
		// Static so that callers without a midlet reference can reach it. It is null until
		// initGame runs.
		return soundManager;
	}

	// screens

	private final void clearScreens() {
		// Nulling the screen fields makes commandAction ignore events from screens that are no
		// longer shown, and lets their memory be reclaimed before a new screen is built.
		menuList = null;
		nameBox = null;
		infoForm = null;
		resultForm = null;
		System.gc();
	}

	public final void showMainMenu() {
		clearScreens();
		menuList = new List("JAMAICAN DISCSTA", List.IMPLICIT);
		menuList.addCommand(selectCommand);
		menuList.addCommand(exitCommand);
		menuList.setCommandListener(this);
		GameEngine world = canvas.getWorld();
		// Resume is offered only for a loaded, unfinished game, which shifts the positions of
		// later items. handleMainMenu therefore matches options by label, not by index.
		if (world != null && !world.isOver())
			menuList.append("Resume game", null);
		menuList.append("New game", null);
		menuList.append("Sound Options", null);
		menuList.append("High scores", null);
		menuList.append("Instructions", null);
		menuList.append("About", null);
		menuList.append("Credits", null);
		display.setCurrent(menuList);
	}

	private final void showNameEntry() {
		clearScreens();
		// Names are capped at 10 characters, and constraint 0 accepts any text.
		nameBox = new TextBox("ENTER PLAYER NAME", playerName, 10, 0);
		nameBox.addCommand(startCommand);
		nameBox.addCommand(backCommand);
		nameBox.setCommandListener(this);
		display.setCurrent(nameBox);
	}

	private final void showSoundOptions() {
		clearScreens();
		soundList = new List("SOUND OPTIONS", List.IMPLICIT, soundOptions, null);
		soundList.addCommand(selectCommand);
		soundList.addCommand(backCommand);
		soundList.setCommandListener(this);
		display.setCurrent(soundList);
	}

	public final void showGameOver() {
		clearScreens();
		PlayerState p = canvas.getWorld().getPlayer();
		// cool is the player's cool as a percentage of PlayerState.coolGoal, computed with
		// MathUtil's fixed-point helpers. The bonus adds that percentage of money: money 1000 at
		// cool 50 gives a bonus of 500 and a score of 1500.
		int cool = MathUtil.toInt(MathUtil.mul(MathUtil.div(p.getCool(), PlayerState.coolGoal), MathUtil.toFixed(100)));
		int money = p.getMoney();
		int coolBonus = (money*cool)/100;
		int score = money + coolBonus;
		// Qualification is checked before addScore, because adding the score changes the list the
		// check compares against.
		boolean qualifying = highScores.isQualifying(score);
		if (qualifying)
			resultForm = new Form("HIGH SCORE!");
		else
			resultForm = new Form("GAME OVER");

		highScores.addScore(score, cool, p.getName());
		// Saving right away keeps the record store up to date even if the application is closed
		// from this screen.
		highScores.save();
		resultForm.addCommand(playCommand);
		resultForm.addCommand(menuCommand);
		resultForm.setCommandListener(this);
		resultForm.append("Money: $"+money+"\n");
		resultForm.append("Cool("+cool+"%): "+coolBonus+"\n\n");
		resultForm.append("Score: "+score);
		display.setCurrent(resultForm);
	}

	private final void showInfo(String title, String info) {
		clearScreens();
		infoForm = new Form(title);
		infoForm.append(info);
		infoForm.addCommand(backCommand);
		infoForm.setCommandListener(this);
		display.setCurrent(infoForm);
	}

	// command action and help methods

	public final void commandAction(Command command, Displayable displayable) {
		// main menu
		if (displayable == menuList)
			handleMainMenu(command);

		// name entry
		if (displayable == nameBox)
			handleNameEntry(command);

		// sound options
		if (displayable == soundList)
			handleSoundOptions(command);

		// result form
		if (displayable == resultForm)
			handleResultCommand(command);

		// info form
		if (displayable == infoForm)
			handleInfoCommand(command);
	}

	private final void handleMainMenu(Command command) {
		if (command == selectCommand) {
			// The selected option is identified by its label, so these strings must match those
			// appended in showMainMenu.
			String option = menuList.getString(menuList.getSelectedIndex());

			// resume game
			if (option.equals("Resume game"))
				display.setCurrent(canvas);

			// new game
			if (option.equals("New game"))
				showNameEntry();

			// sound options
			if (option.equals("Sound Options"))
				showSoundOptions();

			// high scores
			if (option.equals("High scores"))
				display.setCurrent(highScores.createScoreForm());

			// instructions
			if (option.equals("Instructions"))
				showInfo("INSTRUCTIONS", "You have 30 "+
				"days to become the richest and coolest " +
				"record dealer in Kingston!\n\n"+
				"Buy and sell records to make money and "+
				"buy clothes to get cooler. "+
				"Listen to rumours to get hints on good deals!"+
				"\n\nMore help available in the game!");

			// about
			if (option.equals("About"))
				showInfo("ABOUT", "Jamaican Discsta v1.00 Silver"+
				"\n\nDeveloped by Nightfang Studio, distributed by Brightline Media"+
				"\n\nCopyright 2004 Nightfang Studio"+
				"\n\nFor support, email support@nightfang.example\n");

			// credits
			if (option.equals("Credits"))
				showInfo("CREDITS", "Developer team:\n\n"+
				"Erik Falk\n"+
				"Per Strand\n"+
				"Magnus Dahl\n"+
				"Olof Berg\n"+
				"Maria Lund\n"+
				"Henrik Lund\n"+
				"Tomas Ek\n"+
				"The Harbour Crew\n\n"+
				"Special thanks to friends, family and the "+
				"magnificent music culture of Jamaica!"+
				"\n\nMay Jah be with you all!");

		}

		// destroyApp is called directly because notifyDestroyed does not invoke it; this is what
		// saves the game on exit.
		if (command == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	private final void handleNameEntry(Command command) {
		if (command == startCommand) {
			String name = nameBox.getString();
			// An empty name leaves the box open with no message.
			if (name.equals(""))
				return;
			playerName = name;
			System.out.println(playerName);
			// The remembered name keeps the case as typed for the next box, while the game
			// receives it in upper case.
			GameEngine world = new GameEngine(name.toUpperCase(), canvas);
			canvas.setWorld(world);
			display.setCurrent(canvas);
		}
		if (command == backCommand)
			showMainMenu();
	}

	private final void handleSoundOptions(Command command) {
		// SELECT and BACK both return to the main menu, but only SELECT applies the choice; index
		// 0 is Sound On.
		if (command == selectCommand)
			getSoundManager().setEnabled(soundList.getSelectedIndex() == 0);
		showMainMenu();
	}

	private final void handleResultCommand(Command command) {
		if (command == playCommand) {
			// PLAY starts a new game under the finished world's player name, skipping name entry.
			String name = canvas.getWorld().getPlayer().getName();
			GameEngine game = new GameEngine(name, canvas);
			canvas.setWorld(game);
			display.setCurrent(canvas);
		}
		if (command == menuCommand) {
			showMainMenu();
		}
	}

	private final void handleInfoCommand(Command command) {
		// Info screens carry only BACK, which returns to the rebuilt main menu.
		if (command == backCommand)
			showMainMenu();
	}
}
