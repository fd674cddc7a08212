/** The menu's slot effects: a settled slot becomes a touch area. */
public final class Effects {
    public static void highlight(int x, int y, int w, int h, int id, int param) {
        // The id and param return from TouchAreas.find as area[0] and area[1].
        TouchAreas.setArea(x, y, w, h, id, param);
    }
}
