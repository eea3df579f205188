/*
 * Checks the high-score table both on its own and through the running MIDlet. It covers descending
 * order, the limit of ten entries, a tie with the lowest score qualifying, and scores and their
 * reset persisting across restarts.
 */
package midlet;

import static gui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import gui.Phone;

/**
 * The high-score table: its order, who qualifies, and what survives a restart of the MIDlet.
 */
public class HighScoresTest {

    private JDMidlet midlet;

    @Before
    public void startPhone() throws Exception {
        midlet = Phone.start();
    }

    @Test
    public void theTableKeepsTheTenHighestInOrderAndATieQualifies() throws Exception {
        HighScoreManager table = new HighScoreManager(null);
        table.addScore(200, 1, "B");
        table.addScore(300, 2, "C");
        table.addScore(100, 3, "A");
        // Entries show in descending order of score, whatever order they were added in.
        assertTrue(text((Form) table.createScoreForm()).startsWith(
                "1. score: 300\ncool: 2%\nC\n\n2. score: 200\ncool: 1%\nB\n\n3. score: 100\ncool: 3%\nA\n\n"));

        for (int i = 0; i < 7; i++) {
            table.addScore(1000 + i, 0, "X");
        }
        // The table now holds ten entries with a lowest score of 100: 99 fails, and 100 ties and
        // qualifies.
        assertFalse(table.isQualifying(99));
        assertTrue(table.isQualifying(100));
        table.addScore(99, 0, "LOW");
        table.addScore(100, 0, "TIE");
        String shown = text((Form) table.createScoreForm());
        // TIE takes tenth place and pushes out A's older 100, while LOW never enters.
        assertTrue(shown.endsWith("10. score: 100\ncool: 0%\nTIE\n\n"));
        assertFalse(shown.contains("LOW"));
        assertTrue(shown.startsWith("1. score: 1006\n"));
    }

    @Test
    public void scoresAndTheirResetSurviveARestart() throws Exception {
        newGame("bob");
        midlet.showGameOver();
        sync();
        command("MENU");
        command("EXIT");
        // Exiting, then restarting, reads the table back from the record store.
        Phone.restart();
        choose("High scores");
        assertEquals("1. score: 530\ncool: 6%\nBOB\n\n", text());

        // The first RESET asks for confirmation, and the second confirms.
        command("RESET");
        command("RESET");
        command("BACK");
        command("EXIT");
        Phone.restart();
        choose("High scores");
        assertEquals("", text());
    }
}
