/**
 * The level table (levels.txt): per world and stage a header line "world stage goal hintMs placeMs
 * hints gravity lanes" (lanes: item digits) and eight layout rows ('.' open, '#' blocked, 'L' locked).
 */
public final class Levels {
    private static String[] lines;

    public static void load() {
        lines = Text.readLines("/levels.txt");
    }

    /** The header line of (world, stage), else of the world's first stage. */
    private static int find(int world, int stage) {
        int first = -1;
        for (int i = 0; i < lines.length; i++) {
            // Only lines starting with a digit are headers; layout rows start with '.', '#' or
            // 'L'.
            if (lines[i].length() > 0 && Character.isDigit(lines[i].charAt(0)) && field(i, 0) == world) {
                if (field(i, 1) == stage) {
                    return i;
                }
                // The world's first header is kept as a fallback for an unknown stage.
                if (first < 0) {
                    first = i;
                }
            }
        }
        // Returns -1 when the world has no header at all.
        return first;
    }

    private static String token(int line, int n) {
        String s = lines[line];
        int start = 0;
        for (; n > 0; n--) {
            // Each step moves past one space, so fields must be separated by exactly one space.
            start = s.indexOf(' ', start) + 1;
        }
        int end = s.indexOf(' ', start);
        // The last field runs to the end of the line.
        return s.substring(start, end < 0 ? s.length() : end);
    }

    private static int field(int line, int n) {
        return Integer.parseInt(token(line, n));
    }

    /** The stage's lane items, for Input.init. */
    public static int[] setup(int world, int stage) {
        String s = token(find(world, stage), 7);
        int[] items = new int[s.length()];
        for (int i = 0; i < items.length; i++) {
            // Each digit of the lanes field is one item; for example, "031" gives items 0, 3 and
            // 1.
            items[i] = s.charAt(i) - '0';
        }
        return items;
    }

    public static int goal(int world, int stage) {
        return field(find(world, stage), 2);
    }

    /** Period (ms) of the hint scatter. */
    public static int hintPeriod(int world, int stage) {
        return field(find(world, stage), 3);
    }

    /** Period (ms) of the goal item placement. */
    public static int placePeriod(int world, int stage) {
        return field(find(world, stage), 4);
    }

    public static int hintCount(int world, int stage) {
        return field(find(world, stage), 5);
    }

    /** The player has item 5: gravity turns with each committed swap. */
    public static boolean gravity(int world, int stage) {
        return field(find(world, stage), 6) == 1;
    }

    /** The layout character of cell (x, y). */
    public static char cell(int world, int stage, int x, int y) {
        // Layout rows follow the header directly, so row y is y+1 lines below it.
        return lines[find(world, stage) + 1 + y].charAt(x);
    }
}
