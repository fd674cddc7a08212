import javax.microedition.media.Manager;

/** The device: whether it has a touch screen, and the short tones played for game events. */
public final class Device {
    public static boolean touch;

    /** MIDI note per event id (0: silent), loaded by Assets.loadSounds. */
    static int[] tones = new int[0];

    /** Plays the event's tone (6 a swap, 9 a match); silent when the device refuses. */
    public static void event(int id, int param) {
        // Ids past the loaded table, or with note 0, play nothing.
        if (id < tones.length && tones[id] > 0) {
            try {
                // The note sounds for 80 ms at volume 60 of 100.
                Manager.playTone(tones[id], 80, 60);
            } catch (Exception refused) {
            }
        }
    }
}
