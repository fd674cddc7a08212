import javax.microedition.lcdui.Image;

/** The round's and the result screen's images, sprites and fonts, loaded by Assets; the round's end figures. */
public final class Resources {
    public static ImageResource[] laneImages, popImages;
    public static Sprite[] firstLaneEffect, secondLaneEffect, thirdLaneEffect, fourthLaneEffect, fifthLaneEffect;
    public static Image meterFrame, meterFill, medalImage, barBackground, barFill, sparkImage;
    public static Sprite medalSprite;
    /** The lost round's animation strip. */
    public static ImageResource failImage;
    /** The left and right soft-key buttons. */
    public static ImageResource[] buttons;
    public static BitmapFont smallFont, mainFont, largeFont, titleFont;

    /** Fills ScoreStats at game over: the board's score and the time left. */
    public static void onRoundEnd() {
        ScoreStats.score = RoundController.getScore();
        // The time left, not the time spent, is what the result's medal thresholds measure.
        ScoreStats.playTime = Timers.timeLeft;
    }
}
