/** The lane items' fire flags (set by Board.fireLane, cleared by GameScene) and the strip's size. */
public final class Input {
    /**
     * One flag per lane slot, matching LaneState's five lanes.
     */
    public static final boolean[] pressed = new boolean[5];

    /** Puts the stage's lane items on the strip and clears the flags. */
    public static void init(int[] items) {
        LaneState.init(items);
        // Flags left from the previous stage must not fire in the new one.
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
    }

    public static int size() {
        return LaneState.getCount();
    }
}
