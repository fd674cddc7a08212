/*
 * Draws a row of five lanes of items and the bar that shows a name and a score. The constructor
 * builds sprites for each item (idle, pop, and up to three effect slots) and places the five lanes
 * in a row centred across the width. paintLanes either draws a shrinking panel (mode 0) or, in
 * mode 1, draws each lane's item as its LaneState state dictates, registers a touch area and a
 * charge meter for the lane, and then advances the sprites. After drawing it moves finished pops
 * to the held state and removes lanes whose effect is over. paintRow and getBarSize read the
 * static scoreFrame that the constructor loads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LaneRenderer {
    private int frameCounter;
    /**
     * Vertical offset added to every y this class draws for the lanes and the mode 0 panel.
     */
    int offsetY;
    private int width;
    int height;
    /**
     * Fixed-point one (1024) for progress values; products are scaled back with >> 10.
     */
    private int fullScale;
    int[] laneX;
    int[] laneShift;
    int[] laneY;
    /**
     * Idle sprites, indexed by item rather than by lane, so lanes that hold the same item share
     * one sprite.
     */
    private Sprite[] laneSprites;
    /**
     * Effect sprites for each item, up to three layered slots. Slot 0 is set for every item and
     * also sizes the lane's touch area; slots 1 and 2 are set only for items 2 and 3.
     */
    private Sprite[][] laneSlots;
    Sprite[] laneAnimated;
    /**
     * Static so that getBarSize can read it without an instance; it stays null until a constructor
     * reaches its load.
     */
    private static ImageResource scoreFrame;
    private Image meterFrame;
    private Image meterFill;
    private int frameCapWidth;
    private int frameHeight;
    private int frameFillWidth;
    private int barHeight;

    /**
     * The outer try swallows any exception, so a failure leaves the remaining fields at their
     * defaults instead of aborting construction.
     */
    public LaneRenderer(int width, int height) {
        try {
            this.laneSprites = new Sprite[5];
            this.laneSlots = new Sprite[5][3];
            this.laneAnimated = new Sprite[5];
            this.laneX = new int[5];
            this.laneShift = new int[5];
            this.laneY = new int[5];
            this.width = width;
            this.height = height;
            this.fullScale = 1024;
            this.frameCounter = 0;
            this.offsetY = 0;
            int i = 0;
            while (i < 5) {
                this.laneSprites[i] = new Sprite(Resources.laneImages[i], ScreenInfo.idleFrames, true, true);
                this.laneAnimated[i] = new Sprite(Resources.popImages[i], ScreenInfo.popFrames, true, false);
                i++;
            }
            this.laneSlots[0][0] = Resources.firstLaneEffect[0];
            this.laneSlots[0][1] = null;
            this.laneSlots[0][2] = null;
            this.laneSlots[1][0] = Resources.secondLaneEffect[0];
            this.laneSlots[1][1] = null;
            this.laneSlots[1][2] = null;
            this.laneSlots[2][0] = Resources.thirdLaneEffect[0];
            this.laneSlots[2][1] = Resources.thirdLaneEffect[1];
            this.laneSlots[2][2] = Resources.thirdLaneEffect[2];
            this.laneSlots[3][0] = Resources.fourthLaneEffect[0];
            this.laneSlots[3][1] = Resources.fourthLaneEffect[1];
            this.laneSlots[3][2] = Resources.fourthLaneEffect[2];
            this.laneSlots[4][0] = Resources.fifthLaneEffect[0];
            this.laneSlots[4][1] = null;
            this.laneSlots[4][2] = null;
            int spriteWidth = this.laneSprites[0].image.frameWidth;
            // Lanes are spaced one idle frame width apart, using item 0's frame for all five, and
            // the row is centred. With width 240 and frame width 40, startX is (240 - 200) >> 1 =
            // 20, giving laneX values 20, 60, 100, 140 and 180.
            int startX = (width - (spriteWidth * 5)) >> 1;
            i = 0;
            while (i < 5) {
                this.laneX[i] = startX + (spriteWidth * i);
                i++;
            }
            // The meter images are read in their own try, so a failure here only leaves the meter
            // sizes at zero and construction goes on.
            try {
                this.meterFrame = Resources.meterFrame;
                this.meterFill = Resources.meterFill;
                this.frameCapWidth = this.meterFrame.getWidth();
                this.frameHeight = this.meterFrame.getHeight();
                this.frameFillWidth = this.meterFill.getWidth();
            } catch (Exception ignored) {

            }

            // Each new instance reassigns this shared frame for the static methods.
            scoreFrame = new ImageResource("/gfxgame/bar/score_frame.png");

            for(i = 0; i < this.laneY.length; i++) {
                this.laneY[i] = Resources.laneImages[i].height / 3;
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * In mode 0 progress shrinks a panel from full width at 0 to nothing at fullScale. In mode 1
     * progress times each lane's hop, and the lanes are drawn, metered and then animated. Any
     * other mode draws nothing.
     */
    public final void paintLanes(Graphics graphics, int mode, int progress) {
        if (mode == 0) {
            // Example: width 240 and progress 256 give 240 * 768 >> 10 = 180; the panel is then
            // inset by its border on each side.
            int fillWidth = this.width * (this.fullScale - progress) >> 10;
            int border = Game.panels[6].getBorder();
            Game.panels[6].paint(graphics, border, this.offsetY + border, fillWidth - (border << 1), this.height - (border << 1));
        } else if (mode == 1) {
            int laneIndex;
            for(laneIndex = 0; laneIndex < LaneState.getCount(); ++laneIndex) {
                // Each lane starts 30 progress units after the one before it and stays at rest
                // until then.
                int elapsed = progress - laneIndex * 30;
                if (elapsed < 0) {
                    elapsed = 0;
                }

                // vertical hop of the lane item, staggered per lane
                int hop = 0;
                // A parabola in elapsed e for frame width w: -(4w*e - 12w*e*e/1024)/1024. It is
                // zero at e = 0, highest near e = 171 and back to zero near e = 341, after which
                // it turns positive and the item drops below its rest line. With w = 40 and e =
                // 100: 16000 - 4687 = 11313, and -11313 >> 10 = -12, so the item sits 12 pixels
                // up.
                if (elapsed > 0) {
                    hop = -((this.laneSprites[laneIndex].image.frameWidth << 2) * elapsed - (this.laneSprites[laneIndex].image.frameWidth * 12 * elapsed * elapsed >> 10)) >> 10;
                }

                int item = LaneState.getItem(laneIndex);
                // The state picks the sprite: 0 is idle, 1 and 2 are pop, and 3 layers every
                // non-null effect slot at one spot. Any other state draws nothing here but still
                // gets a touch area and a meter below.
                switch(LaneState.getState(laneIndex)) {
                    case 0:
                        this.laneSprites[item].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        break;
                    case 1:
                        this.laneAnimated[item].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        break;
                    case 2:
                        this.laneAnimated[item].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        break;
                    case 3:
                        if (this.laneSlots[item][0] != null) {
                            this.laneSlots[item][0].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        }

                        if (this.laneSlots[item][1] != null) {
                            this.laneSlots[item][1].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        }

                        if (this.laneSlots[item][2] != null) {
                            this.laneSlots[item][2].paint(graphics, this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, 3);
                        }
                }

                // The touch area follows the item's drawn position, including the hop, and is a
                // square whose side is the item's slot 0 frame width.
                TouchAreas.addArea(this.laneX[laneIndex] + this.laneShift[laneIndex], this.offsetY + this.laneY[laneIndex] + hop, this.laneSlots[item][0].image.frameWidth, this.laneSlots[item][0].image.frameWidth, 3, 27, laneIndex);
                int meterX = this.laneX[laneIndex] + this.laneShift[laneIndex];
                // The meter's bottom edge sits half an idle frame width below the lane centre, and
                // the frame is centred horizontally on the lane.
                int meterBottom = this.offsetY + this.laneY[laneIndex] + hop + (this.laneSprites[item].image.frameWidth >> 1);
                int charge = LaneState.getCharge(item);
                // Reset first so that a clip left by the sprite painting cannot cut the meter
                // frame.
                graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                int meterTop = meterBottom - this.frameHeight;
                int meterLeft = meterX - (this.frameCapWidth >> 1);
                graphics.drawImage(this.meterFrame, meterLeft, meterTop, 20);
                // The ratio is treated as a fraction of 1024: a 60-pixel fill image at ratio 512
                // shows 30 pixels. The inset of half the width difference centres the fill inside
                // the frame, and the clip reveals only its left part.
                int fillWidth = this.frameFillWidth * LaneState.toFillRatio(charge) >> 10;
                int fillInset = this.frameCapWidth - this.frameFillWidth >> 1;
                graphics.setClip(meterLeft + fillInset, meterTop, fillWidth, this.frameHeight);
                graphics.drawImage(this.meterFill, meterLeft + fillInset, meterTop, 20);
                graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            }

            int frameTime = (int)Game.frameTime;

            // Animations advance after drawing. The loop covers all five lanes whatever getCount
            // returns and skips lanes whose item is negative. A shared item sprite advances once
            // for each lane that holds that item.
            for(laneIndex = 0; laneIndex < 5; ++laneIndex) {
                if (LaneState.getItem(laneIndex) >= 0) {
                    switch(LaneState.getState(laneIndex)) {
                        case 0:
                            this.laneSprites[LaneState.getItem(laneIndex)].update(frameTime);
                            break;
                        case 1:
                            this.laneAnimated[LaneState.getItem(laneIndex)].update(frameTime);
                            // When the pop finishes, the lane moves to state 2, where the same pop
                            // sprite keeps updating and drawing.
                            if (this.laneAnimated[LaneState.getItem(laneIndex)].finished) {
                                LaneState.setState(laneIndex, 2);
                            }
                            break;
                        case 2:
                            this.laneAnimated[LaneState.getItem(laneIndex)].update(frameTime);
                            break;
                        case 3:
                            if (this.laneSlots[LaneState.getItem(laneIndex)][0] != null) {
                                this.laneSlots[LaneState.getItem(laneIndex)][0].update(frameTime);
                            }

                            if (this.laneSlots[LaneState.getItem(laneIndex)][1] != null) {
                                this.laneSlots[LaneState.getItem(laneIndex)][1].update(frameTime);
                            }

                            if (this.laneSlots[LaneState.getItem(laneIndex)][2] != null) {
                                this.laneSlots[LaneState.getItem(laneIndex)][2].update(frameTime);
                            }

                            // Slot 0 decides when the effect is over. Every slot is reset so the
                            // shared sprites start from the beginning next time, and then the lane
                            // is removed from LaneState.
                            if (this.laneSlots[LaneState.getItem(laneIndex)][0] != null && this.laneSlots[LaneState.getItem(laneIndex)][0].finished) {
                                if (this.laneSlots[LaneState.getItem(laneIndex)][0] != null) {
                                    this.laneSlots[LaneState.getItem(laneIndex)][0].reset();
                                }

                                if (this.laneSlots[LaneState.getItem(laneIndex)][1] != null) {
                                    this.laneSlots[LaneState.getItem(laneIndex)][1].reset();
                                }

                                if (this.laneSlots[LaneState.getItem(laneIndex)][2] != null) {
                                    this.laneSlots[LaneState.getItem(laneIndex)][2].reset();
                                }

                                LaneState.remove(laneIndex);
                            }
                    }
                }
            }
        }

    }

    /**
     * Draws a three-part bar: frame 0 at wX, frame 2 at wX + wLen, and frame 1 tiled between them
     * in steps of one frame width. With frame width 16 and wLen 100, the middle tiles land at
     * offsets 16, 32, 48, 64 and 80.
     */
    private static void drawScoreBar(Graphics g, int wX, int wY, int wLen) {
        scoreFrame.drawFrame(g, wX, wY, 0, 0);
        int end = scoreFrame.frameWidth;
        scoreFrame.drawFrame(g, wX + wLen, wY, 2, 24);

        for(int i = end; i < wLen - end; i += end) {
            scoreFrame.drawFrame(g, wX + i, wY, 1, 20);
        }

    }

    /**
     * Screens 128 wide or less use the small font's height, compact layout uses one frame width,
     * and anything else uses two and a half frame widths (40 for a 16-pixel frame). The font
     * height is also the fallback before scoreFrame is loaded.
     */
    public static int getBarSize() {
        if (scoreFrame != null) {
            return ScreenInfo.width <= 128 ? Resources.smallFont.metrics.getHeight() : (Settings.compactLayout ? scoreFrame.frameWidth : scoreFrame.frameWidth * 5 / 2);
        } else {
            return Resources.smallFont.metrics.getHeight();
        }
    }

    /**
     * Draws the bar at wY across the full screen width and stores its height in barHeight.
     */
    public final void paintRow(Graphics g, int wX, int wY, String name, int score) {
        if (ScreenInfo.width <= 128 || Settings.compactLayout) {
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            int wLen = ScreenInfo.width;
            // Compact path: the name and score are vertically centred on the bar, with the score
            // one frame width in from the right edge.
            this.barHeight = getBarSize();
            Painter.fillGradient(g, 0, wY, wLen, this.barHeight, 1, 3875, 1396102);
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            int textY = wY + (this.barHeight >> 1);
            Resources.mainFont.drawString(g, " " + name, 0, textY, 6);
            Resources.mainFont.drawString(g, "" + score, wLen - scoreFrame.frameWidth, textY, 10);
        } else {
            int wLen = ScreenInfo.width;
            // Full layout: the bar is two and a half frame widths high, with a 3-pixel strip along
            // its bottom edge.
            this.barHeight = scoreFrame.frameWidth * 5 / 2;
            Painter.fillGradient(g, 0, wY, wLen, this.barHeight, 50, 3875, 1396102);
            g.setColor(7387135);
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            g.fillRect(0, wY + this.barHeight - 3, wLen, 3);
            // The tiled frame appears only on screens wider than 176. It is inset a quarter frame
            // width from the left and centred vertically on the bar.
            if (ScreenInfo.width > 176 && !Settings.compactLayout) {
                drawScoreBar(g, scoreFrame.frameWidth >> 2, wY + (this.barHeight >> 1), wLen - (scoreFrame.frameWidth >> 1));
            }

            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            // Labels are skipped when hidesLabels() is true; the values under them are always
            // drawn.
            if (!InputState.hidesLabels()) {
                Resources.mainFont.drawString(g, Texts.strings[29], scoreFrame.frameWidth, wY + (scoreFrame.frameWidth >> 2), 0);
            }

            // Centres the name under its label: the label starts one frame width in, so its centre
            // is half its width past that point.
            int x = (Resources.mainFont.stringWidth(Texts.strings[29]) >> 1) + scoreFrame.frameWidth;
            Resources.mainFont.drawString(g, name, x, wY + (this.barHeight * 3 >> 2), 3);
            if (!InputState.hidesLabels()) {
                Resources.mainFont.drawString(g, Texts.strings[27], wLen - scoreFrame.frameWidth, wY + (scoreFrame.frameWidth >> 2), 24);
            }

            Resources.mainFont.drawString(g, "" + score, wLen - scoreFrame.frameWidth, wY + (this.barHeight * 3 >> 2), 10);
        }

    }
}
