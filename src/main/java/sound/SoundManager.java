package sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays the game's sounds as short tones. Sounds are numbered 0 to 8; sound is on at first.
 */
public class SoundManager {

    /** MIDI note of each sound, indexed by sound number. */
    private static final int[] NOTES = {84, 48, 76, 72, 52, 67, 88, 79, 64};
    private static final int DURATION = 150;
    private static final int VOLUME = 80;

    private boolean enabled;
    private boolean released;

    public SoundManager() {
        enabled = true;
        released = false;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final void playSound(int n) {
        if (!enabled || released) {
            return;
        }
        try {
            Manager.playTone(NOTES[n], DURATION, VOLUME);
        } catch (MediaException e) {
            System.out.println("SoundManager.playSound(): " + e.toString());
        }
    }

    /**
     * Nothing plays after this.
     */
    public final void release() {
        released = true;
    }
}
