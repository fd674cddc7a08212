/*
 * Runs one round of play in static state and then drives its result screen. start creates a fresh
 * GameScene, so it must come before paint, advance or the input forwarding methods that call it.
 * When the engine first reports game over, advance fills result and keeps the engine running for a
 * 1500 grace period, then returns true. updateAnimation and paintResult read result, so they need
 * that game-over frame to have passed. A win stages texts, medals, a filling bar and a spark burst
 * through phases 0 to 3, while a loss only plays a fail animation.
 */
import javax.microedition.lcdui.Graphics;

public final class RoundController {
    private static boolean isActive = false;
    private static GameScene engine;
    public static RoundState result;
    /**
     * Set on the game-over frame, so the game-over check and the building of result happen once.
     */
    private static boolean ended;
    /**
     * Grace time left after game over, in the same units as deltaTime.
     */
    private static int timer = 0;
    private static boolean completed = false;

    /**
     * Clears result and the end flags so a previous round's outcome cannot carry into this one.
     */
    public static void start(int world, int stage) {
        InputState.reset();
        ended = false;
        engine = new GameScene();
        engine.startGame(world, stage);
        result = null;
        completed = false;
    }

    /**
     * Clears to white, renders the scene, and resets the clip before registering a 30 by 30 touch
     * area at the top-left corner.
     */
    public static void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, ScreenInfo.getWidth(), ScreenInfo.getHeight());
        engine.render(g);
        g.setClip(0, 0, ScreenInfo.getWidth(), ScreenInfo.getHeight());
        TouchAreas.setArea(0, 0, 30, 30, 31, 0);
    }

    /**
     * Passes through three stages. While the round is not ended, the engine updates and is checked
     * for game over. After that it keeps updating while timer counts down. Once timer is at or
     * below zero, completed is set and true is returned. With deltaTime 50, draining the 1500
     * takes 30 calls after the game-over call, and the call after those returns true.
     */
    public static boolean advance(int deltaTime) {
        boolean gameOver = false;
        if (!ended) {
            gameOver = engine.update(deltaTime);
            if (gameOver) {
                timer = 1500;
            }
        } else if (timer > 0) {
            timer -= deltaTime;
            engine.update(deltaTime);
        } else {
            completed = true;
        }

        // The result is built once, on the frame the engine first reports game over, because
        // ended blocks any later pass here.
        if (gameOver) {
            ended = true;
            Resources.onRoundEnd();
            // A game-over reason of 1 counts as a win; any other reason is a loss.
            boolean won = GameScene.getGameOverReason() == 1;
            result = new RoundState(won, 6000, engine.getLayout());
            result.score = ScoreStats.score;
            result.time = ScoreStats.playTime;
        }

        if (ended && completed) {
            return true;
        }

        return false;
    }

    public static void updateAnimation(int deltaTime) {
        RoundState state = result;
        state.elapsed += deltaTime;
        // The layout below is built once, on the first call after an eighth of the duration,
        // because adding the texts makes the list non-empty.
        if (state.won) {
            // lay out the result screen once the slide-in has progressed far enough
            if (state.texts.size() == 0 && state.elapsed > state.duration / 8) {
                state.particleImage = new ImageResource(Resources.sparkImage);
                state.particles = new ParticleSystem(3, state.particleImage);
                BitmapFont font = Resources.mainFont;
                BitmapFont scoreFont = Resources.largeFont;
                // The score gets the large font only on screens wider than 176, and under compact
                // layout only from width 240 up.
                if (ScreenInfo.width <= 176 || Settings.compactLayout && ScreenInfo.width < 240) {
                    scoreFont = font;
                }
                int wideWidth = font.stringWidth("WW");
                int lineHeight = font.metrics.getHeight();
                int textY = wideWidth << 1;
                if (ScreenInfo.width <= 128) {
                    textY >>= 1;
                    lineHeight -= 2;
                }
                // The title flies in from one screen width past the left edge and the score from
                // twice the width; both end centred on their own rows.
                FlyingText title = new FlyingText(Texts.strings[117], font, -ScreenInfo.width, textY, ScreenInfo.width >> 1, textY, 17, 500);
                state.texts.addElement(title);
                int scoreY = textY + lineHeight;
                FlyingText scoreText = new FlyingText("" + state.score, scoreFont, ScreenInfo.width << 1, scoreY, ScreenInfo.width >> 1, scoreY,
                        17, 500);
                state.texts.addElement(scoreText);
                int textBottom = scoreY + lineHeight;
                // Centres a block of one medal plus two bar heights between the text and the
                // bottom buttons, then adds half a medal height so medalY is the medal's centre.
                // The bar sits one bar height below the medal's bottom edge.
                state.medalY = textBottom + (ScreenInfo.height - Resources.buttons[0].image.getHeight() - textBottom - (Resources.medalImage.getHeight() + (Resources.barBackground.getHeight() << 1))
                        >> 1) + (Resources.medalImage.getHeight() >> 1);
                state.barY = state.medalY + (Resources.medalImage.getHeight() >> 1) + Resources.barBackground.getHeight();
                state.barHeight = Resources.barBackground.getHeight();
                state.barWidth = Resources.barBackground.getWidth();
                state.medalX = new int[3];
                int medalWidth = Resources.medalImage.getWidth();
                int gap = medalWidth >> 2;
                // Three medals separated by quarter-width gaps form a centred row. At width 240
                // with 40-pixel medals the row is 140 wide, so the centres are 50 + 20 = 70, then
                // 120 and 170.
                state.medalX[0] = (ScreenInfo.width - (medalWidth * 3 + (gap << 1)) >> 1) + (medalWidth >> 1);
                state.medalX[1] = state.medalX[0] + gap + medalWidth;
                state.medalX[2] = state.medalX[1] + gap + medalWidth;
                state.barProgress = 0;
                state.barTarget = (int) state.time;
                // Uses 10 fraction bits. The + binds before <<, so the panels start one border
                // width past the right edge.
                state.panelX = ScreenInfo.width + Game.panels[6].getBorder() << 10;
                state.panelTop = Game.panels[6].getBorder() * 3 >> 1;
                state.panelHeight = textBottom - state.panelTop;
                state.lowerPanelTop = state.medalY - (Resources.medalImage.getHeight() >> 1);
                state.lowerPanelHeight = state.barY + state.barHeight - state.lowerPanelTop;
                state.phase = 0;
            }
            switch (state.phase) {
                case 0:
                    // When the texts report done, three medal movers are made, each starting half
                    // a screen past the right edge and ending at its medal slot. barX starts at
                    // the right edge, and the return skips the rest of this call.
                    if (state.updateTexts(deltaTime)) {
                        state.phase = 1;
                        int[] frameTimes = {0, 100};
                        Sprite medal = new Sprite(new ImageResource(Resources.medalImage), frameTimes, true, false);
                        state.medalMovers = new Mover[3];
                        state.medalSprites = new Sprite[3];
                        for (int m = 0; m < 3; m++) {
                            state.medalMovers[m] = new Mover(medal.copy(), ScreenInfo.width * 3 / 2, state.medalY, state.medalX[m], state.medalY, 3, 600 - m * 140, 1000);
                            state.medalSprites[m] = Resources.medalSprite.copy();
                        }
                        state.barX = ScreenInfo.width << 10;
                        return;
                    }
                    break;
                case 1:
                    {
                        // Phase 1 ends only when every mover sits exactly on its target and the
                        // bar has reached barTargetX.
                        boolean arrived = true;
                        for (int m = 0; m < 3; m++) {
                            state.medalMovers[m].update(deltaTime);
                            Mover mover = state.medalMovers[m];
                            arrived &= mover.x == mover.targetX && mover.y == mover.targetY;
                        }
                        if (state.barX > state.barTargetX) {
                            // Moves the bar one screen width per 500 time units: at width 240 and
                            // deltaTime 50 that is 24576, or 24 pixels. An overshoot is snapped to
                            // the target on the next call, and only then can the phase end, so
                            // barX equals barTargetX from phase 2 on.
                            state.barX -= (ScreenInfo.width << 10) * deltaTime / 500;
                            arrived = false;
                        } else {
                            state.barX = state.barTargetX;
                        }
                        if (arrived) {
                            state.phase = 2;
                            new ImageResource(Resources.sparkImage);
                            return;
                        }
                        break;
                    }
                case 2:
                case 3:
                    if (state.phase != 3) {
                        // Grows by barTarget over about 2000 time units: target 60000 at deltaTime
                        // 50 adds 1500 per call. Progress must pass the target, not just reach it,
                        // to enter phase 3, so a target of zero never gets there.
                        state.barProgress += state.barTarget * deltaTime / 2000;
                    }
                    if (state.barProgress > state.barTarget) {
                        state.barProgress = state.barTarget;
                        // Progress 300000 spans the full bar width, so the sparks come from the
                        // fill's right end. Phase 3 stops the growth, so this burst happens once.
                        int fillWidth = state.barProgress * state.barWidth / 300000;
                        int sparkX = (state.barX >> 10) + fillWidth;
                        state.particles.setImage(5, state.particleImage);
                        state.particles.emit(sparkX, state.barY, 1024, 330, 360, 150, 500, 0, 2048);
                        state.phase = 3;
                    }
                    for (int m = 0; m < 3; m++) {
                        // A medal appears once progress reaches its threshold and animates from
                        // the following call on.
                        if (state.medalShown[m]) {
                            state.medalSprites[m].update(deltaTime);
                        } else if (state.medalThresholds[m] <= state.barProgress) {
                            state.medalShown[m] = true;
                        }
                    }
                    if (state.phase == 3) {
                        state.particles.update(deltaTime);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (state.failAnimation != null) {
            state.failAnimation.update(deltaTime);
        }
    }

    public static void onPointerPressed(int x, int y) {
        engine.onPointerPressed(x, y);
    }

    public static void fireLane(int lane) {
        engine.fireLane(lane);
    }

    /**
     * slide grows from 0 to the screen height over duration, and offset = slide - height lowers
     * content from above the screen. Halfway through on a 320-high screen, slide is 160 and offset
     * is -160.
     */
    public static void paintResult(Graphics g) {
        RoundState state = result;
        if (state.won) {
            int slide;
            if (state.elapsed < state.duration) {
                slide = state.elapsed * ScreenInfo.height / state.duration;
            } else {
                slide = ScreenInfo.height;
            }
            int offset = slide - ScreenInfo.height;
            if (!Settings.skipBackground) {
                Background.paint(g, 1, Painter.theme.getBackgroundId());
            }
            Game.panels[6].paint(g, state.panelX >> 10, state.panelTop, ScreenInfo.width - (Game.panels[6].getBorder() << 2), state.panelHeight);
            Game.panels[6].paint(g, state.panelX >> 10, state.lowerPanelTop, ScreenInfo.width - (Game.panels[6].getBorder() << 2), state.lowerPanelHeight);
            // On large screens the title slides down with offset; otherwise it stays fixed near
            // the top.
            if (ScreenInfo.width > 176 && !Settings.compactLayout) {
                int titleY = offset + Resources.titleFont.metrics.getHeight();
                Resources.titleFont.drawString(g, Texts.strings[124], ScreenInfo.width >> 1, titleY, 17);
            } else {
                int titleY = Resources.titleFont.metrics.getHeight() >> 1;
                Resources.titleFont.drawString(g, Texts.strings[124], ScreenInfo.width >> 1, titleY, 17);
            }
            state.scoreBar.paintRow(g, 0, slide, Texts.strings[29], state.score);
            if (state.texts != null) {
                // Texts are drawn last-added first. On narrow or compact screens the width limit
                // depends on anchor bits: with bit 4 it is the room right of x, with bit 8 it is x
                // itself, and otherwise it is the screen width less 6.
                for (int index = state.texts.size() - 1; index >= 0; index--) {
                    FlyingText text = (FlyingText) state.texts.elementAt(index);
                    if (ScreenInfo.width > 128 && !Settings.compactLayout) {
                        text.paint(g);
                    } else if ((text.anchor & 4) != 0) {
                        int x = text.x >> 10;
                        Painter.drawText(g, text.font, text.text, x, text.y >> 10, ScreenInfo.width - x, text.anchor);
                    } else if ((text.anchor & 8) != 0) {
                        int x = text.x >> 10;
                        Painter.drawText(g, text.font, text.text, x, text.y >> 10, x, text.anchor);
                    } else {
                        int x = text.x >> 10;
                        Painter.drawText(g, text.font, text.text, x, text.y >> 10, ScreenInfo.width - 6, text.anchor);
                    }
                }
            }
            if (state.phase != 0) {
                if (state.phase == 1) {
                    g.drawImage(Resources.barBackground, state.barX >> 10, state.barY, 20);
                    for (int m = 0; m < 3; m++) {
                        state.medalMovers[m].paint(g);
                    }
                } else if (state.phase == 2 || state.phase == 3) {
                    g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                    for (int m = 0; m < 3; m++) {
                        state.medalMovers[m].paint(g);
                    }
                    for (int m = 0; m < 3; m++) {
                        if (state.medalShown[m]) {
                            state.medalSprites[m].paint(g, state.medalX[m], state.medalY, 3);
                        }
                    }
                    g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                    // From phase 2 barX equals barTargetX, so the clip shows the fill from the
                    // bar's left edge out to the progress width; sparks show only in phase 3.
                    g.drawImage(Resources.barBackground, state.barTargetX >> 10, state.barY, 20);
                    int fillWidth = state.barProgress * state.barWidth / 300000;
                    g.setClip(state.barX >> 10, 0, fillWidth, ScreenInfo.height);
                    g.drawImage(Resources.barFill, state.barTargetX >> 10, state.barY, 20);
                    g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                    if (state.phase != 2) {
                        state.particles.paint(g);
                    }
                }
            }
            state.paintOverlay(g, 0);
            return;
        }
        int slide;
        if (state.elapsed < state.duration) {
            slide = state.elapsed * ScreenInfo.height / state.duration;
        } else {
            slide = ScreenInfo.height;
        }
        int offset = slide - ScreenInfo.height;
        // Loss screen: the gradient and message slide down with offset, while the overlay's offset
        // shrinks from the full height to zero.
        int textY = (ScreenInfo.height >> 1) + offset;
        Painter.fillGradient(g, 0, offset, ScreenInfo.width, ScreenInfo.height, 50, 3875, 1396102);
        Resources.titleFont.drawString(g, Texts.strings[125], ScreenInfo.width >> 1, textY, 17);
        state.failAnimation.paint(g, ScreenInfo.width >> 1, textY, 33);
        state.scoreBar.paintRow(g, 0, slide, Texts.strings[29], state.score);
        state.paintOverlay(g, ScreenInfo.height - slide);
    }

    public static void onDrag(int x1, int y1, int x2, int y2) {
        engine.onDrag(x1, y1, x2, y2);
    }

    /**
     * Returns the engine's step count.
     */
    public static int getScore() {
        return engine.getSteps();
    }

    public static int getTurns() {
        return engine.getTurns();
    }

    public static void moveCursorLeft() {
        engine.moveCursorLeft();
    }

    public static void moveCursorRight() {
        engine.moveCursorRight();
    }

    public static void moveCursorUp() {
        engine.moveCursorUp();
    }

    public static void moveCursorDown() {
        engine.moveCursorDown();
    }

    public static void confirmSelection() {
        engine.confirmSelection();
    }

    public static int getGameOverReason() {
        return GameScene.getGameOverReason();
    }
}
