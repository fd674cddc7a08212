/** The frame's time step and the framed boxes the round and result screens draw. */
public final class Game {
    /** The frame's dt in ms, set by the start's loop. */
    public static long frameTime;

    /** The same boxes as Images.frames. */
    public static MenuLayout[] panels;
}
