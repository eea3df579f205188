/*
 * Drives the game canvas with key codes. The digits 2, 8, 5, 1 and 3 act as up, down, fire and the
 * two soft keys, and of the held keys only left and right repeat.
 */
package gui;

import static gui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The phone's keys on the game canvas: digits stand in for the direction pad, and only left and
 * right repeat while held.
 */
public class ControlsTest {

    @Test
    public void digitsActAsTheDirectionPadAndSoftKeys() throws Exception {
        Phone.start();
        newGame("bob");
        key('5');
        assertEquals("BUY & SELL RECORDS", ((DialogPanel) screen()).selectedOption());
        key('8');
        assertEquals("BUY WHITE LABEL", ((DialogPanel) screen()).selectedOption());
        // Going up twice from the second entry wraps past the top to the last entry.
        key('2', '2');
        assertEquals("GO SOMEWHERE ELSE", ((DialogPanel) screen()).selectedOption());
        key('1');
        assertEquals("GO SOMEWHERE ELSE", subtitle());
        key('3', '3');
        assertNull(screen());
    }

    @Test
    public void onlyLeftAndRightRepeat() throws Exception {
        Phone.start();
        newGame("bob");
        give(5000);
        action("BUY & SELL RECORDS");
        // Held DOWN does nothing, so held RIGHT still buys record 0 twice.
        hold(DOWN, DOWN);
        hold(RIGHT, RIGHT);
        assertEquals(2, player().getItemCount(0));
        hold(LEFT);
        assertEquals(1, player().getItemCount(0));
        // Held FIRE and RIGHT_SOFT are ignored, and the market stays shown.
        hold(FIRE, RIGHT_SOFT);
        assertSame(world().getMarket(), screen());
    }
}
