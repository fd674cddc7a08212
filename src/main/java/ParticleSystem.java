import javax.microedition.lcdui.Graphics;

/** Bursts of sparks: up to count bursts of eight particles live at once, drawn with slot images. */
public final class ParticleSystem {
    private final ImageResource[] images = new ImageResource[8];
    // Each particle: x, y (px <<10), vx, vy (px <<10 per ms), age, life (ms), gravity, size, slot.
    final int[][] particles;
    private int next, slot;

    public ParticleSystem(int count, ImageResource image) {
        // Room for count bursts of eight; the ring holds count*8 particles.
        particles = new int[count << 3][9];
        images[0] = image;
    }

    /** Puts image in slot (0..7); the bursts emitted from now on draw with it. */
    public void setImage(int slot, ImageResource image) {
        images[slot] = image;
        this.slot = slot;
    }

    /**
     * emit(x, y, speed, from, to, reach, life, gravity, size): eight particles leave (x, y) (px) at
     * random angles from..to degrees (y grows down: 330..360 fans up and right), each covering a
     * random half to all of reach px, scaled by speed/1024, over life ms; gravity pulls them down in
     * px/s^2; size/1024 is the px width of the dot drawn when the slot has no image.
     */
    public void emit(int x, int y, int speed, int from, int to, int reach, int life, int gravity, int size) {
        for (int i = 0; i < 8; i++) {
            int angle = ScreenInfo.randomBetween(from, to);
            int v = ScreenInfo.randomBetween(reach >> 1, reach) * speed / life;
            // v is in px<<10 per ms: reach 40, speed 1024 and life 400 give 102, which covers 40
            // px in 400 ms. The >>10 removes the sine's scale, and the sine of angle+90 gives the
            // x part.
            particles[next] = new int[] {x << 10, y << 10, ScreenInfo.sine(angle + 90) * v >> 10,
                    ScreenInfo.sine(angle) * v >> 10, 0, life, gravity, size, slot};
            // The ring wraps, so once it is full a new burst overwrites the oldest particles.
            next = (next + 1) % particles.length;
        }
    }

    public void update(int dt) {
        for (int i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            // A particle is live while age < life. Fresh slots have life 0 and count as dead.
            if (p[4] < p[5]) {
                p[4] += dt;
                p[0] += p[2] * dt;
                p[1] += p[3] * dt;
                // Converts gravity from px/s^2 to px<<10 per ms^2, hence the factor 1024/1000000.
                p[3] += p[6] * dt * 1024 / 1000000;
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xFFE080);
        for (int i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            if (p[4] < p[5]) {
                ImageResource image = images[p[8]];
                if (image != null) {
                    // The frame follows age, so the strip plays once over the particle's life;
                    // anchor 3 centres it.
                    image.drawFrame(g, p[0] >> 10, p[1] >> 10, p[4] * image.frames / p[5], 3);
                } else {
                    // The dot is at least 1 px wide.
                    int s = Math.max(1, p[7] >> 10);
                    g.fillRect((p[0] >> 10) - (s >> 1), (p[1] >> 10) - (s >> 1), s, s);
                }
            }
        }
    }
}
