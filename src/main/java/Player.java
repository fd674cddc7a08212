/** The stage's goal (goal items still to collect) and the player's items. */
public final class Player {
    public int goal, total;
    /** ms left of the goal counter's pulse after a consume. */
    public int pulse;
    private final boolean gravity;

    Player(int goal, boolean gravity) {
        this.goal = goal;
        // total keeps the starting goal for the progress bar.
        this.total = goal;
        this.gravity = gravity;
    }

    /** Item 5 is the level's gravity turns; items 0..4 are those on the lane strip. */
    public boolean hasItem(int i) {
        if (i == 5) {
            return gravity;
        }
        for (int lane = 0; lane < LaneState.getCount(); lane++) {
            if (LaneState.getItem(lane) == i) {
                return true;
            }
        }
        return false;
    }

    /** One goal item arrived. */
    public void consume() {
        // Arrivals after the goal is met change nothing; a starting goal of 0 also avoids dividing
        // by a total of 0.
        if (goal > 0) {
            goal--;
            // The collected fraction in 1/1024: total 10 with goal now 7 gives 307.
            Timers.barTarget = (total - goal) * 1024 / total;
            pulse = 400;
        }
    }

    public boolean isDepleted() {
        return goal <= 0;
    }

    public void tick(int dt) {
        pulse = Math.max(0, pulse - dt);
    }
}
