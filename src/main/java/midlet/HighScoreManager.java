/*
 * Keeps up to ten high-score entries (score, cool percentage, name) in three parallel arrays
 * sorted by descending score, and shows them on a form with a reset confirmation screen. load
 * rebuilds the list from a record store by passing each stored record through addScore. save
 * replaces the whole store with one record per entry, so the arrays and the store match only after
 * save runs. commandAction serves both the score form and the reset form, and goes back to the
 * main menu through the canvas's midlet.
 */
package midlet;

import gui.GameCanvas;

import utilities.ByteUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HighScoreManager implements CommandListener {
	/**
	 * Parallel arrays: index i of scores, cools and names describes one entry. Only the first
	 * count slots are live, and sortScores keeps them in descending score order.
	 */
	private int[] scores;
	private int[] cools;
	private String[] names;
	private int count;
	private GameCanvas canvas;
	private Form resetForm;
	private Command resetCommand = new Command("RESET", Command.SCREEN, 1);
	private Command backCommand = new Command("BACK", Command.BACK, 1);
	private Command cancelCommand = new Command("CANCEL", Command.BACK, 1);

	public HighScoreManager(GameCanvas canvas) {
		this.canvas = canvas;
		scores = new int[10];
		cools = new int[10];
		names = new String[10];
		count = 0;
		resetForm = new Form("RESET HIGHSCORES");
		resetForm.append("This will delete all high scores. Are you sure?");
		resetForm.addCommand(resetCommand);
		resetForm.addCommand(cancelCommand);
		resetForm.setCommandListener(this);
	}

	// screen
	public final Displayable createScoreForm() {
		Form scoreForm = new Form("HIGH SCORES");
		// Entries are already sorted, so rank is position plus one, and slots beyond count are
		// skipped.
		for (int i = 0; i < count; i++)
			scoreForm.append(formatEntry(i+1, names[i], cools[i], scores[i]));
		scoreForm.addCommand(resetCommand);
		scoreForm.addCommand(backCommand);
		scoreForm.setCommandListener(this);
		return scoreForm;
	}

	private final String formatEntry(int rank, String name, int cool, int score) {
		// Example: rank 1, score 1500, cool 40 and name BOB give "1. score: 1500", "cool: 40%" and
		// "BOB" on separate lines, then a blank line before the next entry.
		return rank +". score: " + score+"\ncool: " + cool+"%\n"+name+"\n\n";
	}

	public final void commandAction(Command command, Displayable displayable) {
		Display display = Display.getDisplay(canvas.getMidlet());
		
		// Any screen other than the reset form is treated as the score form: BACK goes to the main
		// menu and RESET asks for confirmation. On the reset form, RESET empties and stores the
		// list, and either choice shows a freshly built score form.
		if (displayable != resetForm) {
			if (command == backCommand)
				canvas.getMidlet().showMainMenu();
			if (command == resetCommand)
				display.setCurrent(resetForm);
		} else {
			if (command == resetCommand) {
				clearScores();
				save();
			}
			display.setCurrent(createScoreForm());
		}
	}

	public final void addScore(int score, int cool, String name) {
		// When the list is full, the new entry replaces the lowest one only if it ties or beats
		// it. For example, a new 200 displaces a stored lowest 200, while a lower score is dropped
		// without notice.
		if (count == 10) {
			int lowest = lowestScoreIndex();
			if (score >= scores[lowest]) {
				scores[lowest] = score;
				cools[lowest] = cool;
				names[lowest] = name;
				sortScores();
			}
		} else {
			scores[count] = score;
			cools[count] = cool;
			names[count] = name;
			count++;
			// Appending and then re-sorting keeps the descending order. Each insert runs a full
			// selection sort over at most ten entries.
			sortScores();
		}
	}

	public final boolean isQualifying(int score) {
		// Uses the same rule as addScore: any score qualifies while fewer than ten are stored;
		// otherwise it must equal or beat at least one stored score.
		if (count < 10)
			return true;
		for (int i = 0; i < 10; i++)
			if (score >= scores[i])
				return true;
		return false;
	}

	// sort the scores in descending order
	private final void sortScores() {
		// Selection sort: each pass finds the highest score from i onward and swaps it into slot i
		// together with its cool and name. Because the comparison is strict, the earliest of equal
		// scores is chosen.
		for (int i = 0; i < count; i++) {
			int max = Integer.MIN_VALUE;
			int index = i;
			for (int j = i; j < count; j++) {
				if (scores[j] > max) {
					max = scores[j];
					index = j;
				}
			}
			int tmpscore = scores[i];
			int tmpcool = cools[i];
			String tmpname = names[i];

			scores[i] = scores[index];
			cools[i] = cools[index];
			names[i] = names[index];

			scores[index] = tmpscore;
			cools[index] = tmpcool;
			names[index] = tmpname;
		}
	}

	private final int lowestScoreIndex() {
		int lowest = 0;
		int min = Integer.MAX_VALUE;
		// Called only when count is 10. The scan stops at the first null name and returns index 0
		// if nothing was scanned.
		for (int i = 0; i < scores.length; i++) {
			if (names[i] == null)
				break;
			if (scores[i] < min) {
				min = scores[i];
				lowest = i;
			}
		}
		return lowest;
	}

	private final void clearScores() {
		// Only count is reset. The old array contents stay but are ignored because every reader
		// stops at count, so save then writes an empty store.
		count = 0;
		save();
	}

	// use record stores for persistence
	public final void load() {
		RecordStore scoreStore = null;
		RecordEnumeration scoreRecords = null;
		try {
			// Resetting count first lets addScore rebuild the sorted list from scratch out of the
			// stored records.
			count = 0;
			// The store is opened without creating it. A missing store means no scores yet; that
			// exception is caught silently and the list stays empty.
			scoreStore = RecordStore.openRecordStore("SCORE_RECORD_STORE", false);
			scoreRecords = scoreStore.enumerateRecords(null, null, false);
			while (scoreRecords.hasNextElement()) {
				byte[] data = scoreRecords.nextRecord();
				int score = ByteUtil.readInt(data, 0);
				int cool = ByteUtil.readInt(data, 4);
				// Record layout, matching save: bytes 0-3 hold the score, 4-7 the cool value, byte
				// 8 the name length, and the name starts at byte 9.
				String s = ByteUtil.readString(data, 9, data[8]);
				addScore(score, cool, s);
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreFullException e) {
			System.out.println("HighScoreManager.load()\n" + e.toString());
		} catch (RecordStoreNotOpenException e) {
			System.out.println("HighScoreManager.load()\n" + e.toString());
		} catch (InvalidRecordIDException e) {
			System.out.println("HighScoreManager.load()\n" + e.toString());
		} catch (RecordStoreException e) {
			System.out.println("HighScoreManager.load()\n" + e.toString());
		} finally {
			// The enumeration and the store are released in finally, whether or not reading
			// failed.
			if (scoreRecords != null)
				scoreRecords.destroy();
			if (scoreStore != null) {
				try {
					scoreStore.closeRecordStore();
				} catch (RecordStoreException e) {
					System.out.println("HighScoreManager.load(): finally\n" + e.toString());
				}
			}
		}
	}

	public final void save() {
		try {
			// The store is deleted and rebuilt rather than updated, so record ids never need
			// tracking. A missing store is fine, but any other deletion failure abandons the save.
			RecordStore.deleteRecordStore("SCORE_RECORD_STORE");
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException e) {
			System.out.println("HighScoreManager.save(): could not delete previous info");
			System.out.println(e.toString());
			return;
		}
		RecordStore scoreStore = null;
		try {
			scoreStore = RecordStore.openRecordStore("SCORE_RECORD_STORE", true);
			for (int i = 0; i < count; i++) {
				// The record is sized as 8 bytes for the two ints, one length byte, and one byte
				// per name character. For example, BOB gives a 12-byte record.
				byte[] data = new byte[8 + names[i].length() + 1];
				ByteUtil.writeInt(scores[i], data, 0);
				ByteUtil.writeInt(cools[i], data, 4);
				data[8] = (byte)names[i].length();
				ByteUtil.writeString(names[i], data, 9);
				scoreStore.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreNotFoundException e) {
			System.out.println("HighScoreManager.save(): could not create record store");
			System.out.println(e.toString());
		} catch (RecordStoreFullException e) {
			System.out.println("HighScoreManager.save(): record store full");
			System.out.println(e.toString());
		} catch (RecordStoreNotOpenException e) {
			System.out.println("HighScoreManager.save(): record store not open");
			System.out.println(e.toString());
		} catch (RecordStoreException e) {
			System.out.println("HighScoreManager.save(): could not create record store");
			System.out.println(e.toString());
		} finally {
			if (scoreStore != null) {
				try {
					scoreStore.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
				} catch (RecordStoreException e) {
					System.out.println("HighScoreManager.save(): could not close record store");
					System.out.println(e.toString());
				}
			}
		}
	}
}
