/** One board cell: its piece kind (-1 empty), lock, goal and blocked flags, and the drawn offset. */
public final class Cell {
    public int kind = -1;
    public boolean locked, goalItem, blocked;
    /** Where the piece is drawn relative to the cell, in 1/1024 of a cell; 0 when still. */
    public int offX, offY;
    /** The far end of a there-and-back on its way out (0 when none); Board.advance steers offX/offY there first. */
    int goX, goY;
    /** In a run that the next resolve removes. */
    boolean marked;

    public boolean isLocked() {
        return locked;
    }

    public boolean hasGoalItem() {
        return goalItem;
    }

    public boolean isMoving() {
        // Moving while any drawn offset or a pending far end is nonzero; a piece is still only
        // when all four are 0.
        return (offX | offY | goX | goY) != 0;
    }

    public void setKind(int k) {
        kind = k;
    }
}
