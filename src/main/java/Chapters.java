/** The worlds open so far: the first from the start, each next one once the one before is won. */
public final class Chapters {
    private static int open = 1;

    public static int count() {
        return open;
    }

    /** Counts world (0..2) and those before it as open. */
    public static void open(int world) {
        // Max keeps a replayed earlier world from closing the later ones.
        open = Math.max(open, world + 1);
    }
}
