/** The strip of lane items: per lane its item and state (0 charging, 1 pop, 2 ready, 3 firing), per item its charge. */
public final class LaneState {
    /** Pieces of an item's kind to clear before it pops. */
    public static final int FULL = 12;
    private static final int[] items = new int[5], states = new int[5], charges = new int[5];
    private static int count;

    static void init(int[] list) {
        // At most five lanes; any extra items in the list are dropped.
        count = Math.min(list.length, 5);
        for (int i = 0; i < 5; i++) {
            // Slots past the last lane hold -1.
            items[i] = i < count ? list[i] : -1;
            states[i] = 0;
            charges[i] = 0;
        }
    }

    public static int getCount() {
        return count;
    }

    /** The lane's item, or -1 past the last lane. */
    public static int getItem(int lane) {
        return lane >= 0 && lane < count ? items[lane] : -1;
    }

    /** The lane's state, or -1 past the last lane. */
    public static int getState(int lane) {
        return lane >= 0 && lane < count ? states[lane] : -1;
    }

    public static void setState(int lane, int s) {
        states[lane] = s;
    }

    public static int getCharge(int item) {
        return charges[item];
    }

    /** Adds n (negative empties) to the item's charge, kept within 0..FULL. */
    static void charge(int item, int n) {
        // Clamped: charging a full item leaves it at 12, and draining never goes below 0.
        charges[item] = Math.max(0, Math.min(FULL, charges[item] + n));
    }

    /** A charge as 0..1024 of a full one. */
    public static int toFillRatio(int charge) {
        // For example, charge 6 gives 512, which is half full.
        return charge * 1024 / FULL;
    }

    /** The lane leaves the strip; later lanes close up. */
    public static void remove(int lane) {
        // Charges are kept per item rather than per lane, so they survive the shift.
        count--;
        for (int i = lane; i < count; i++) {
            items[i] = items[i + 1];
            states[i] = states[i + 1];
        }
    }
}
