import javax.microedition.lcdui.Image;

/** Loads the game's parts: images, fonts, the text and level tables, tones, the sine table and the chosen world's theme. */
public final class Assets {
    /** tiles[0]: the pieces, one frame a kind (its frameWidth is the cell size); tiles[1]: lock, goal item, hint, flash. */
    public static ImageResource[] tiles;
    /** The three worlds' icons. */
    public static Image[] icons;
    public static Font smallFont, largeFont;
    /** The menu's box: border width, fill colour, edge colour. */
    public static int[] layoutData;

    /** The menu footer and the framed boxes (Images.frames and Game.panels, box 6). */
    public static void loadBase() {
        Images.footer = Text.loadImage("/gfxmenu/footer.png");
        // Images.frames and Game.panels are one array. Only box 6 is built here.
        Images.frames = Game.panels = new MenuLayout[7];
        Images.frames[6] = new MenuLayout(new int[] { 2, 0x3C78B4, 0x0A1E3C });
    }

    public static void loadFonts() {
        smallFont = new Font(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN);
        largeFont = new Font(javax.microedition.lcdui.Font.SIZE_LARGE, javax.microedition.lcdui.Font.STYLE_BOLD);
        Resources.smallFont = smallFont;
        Resources.mainFont = new BitmapFont(javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.STYLE_PLAIN);
        Resources.largeFont = largeFont;
        // The title and large fonts are the same object.
        Resources.titleFont = largeFont;
    }

    /** The string table: "index=text" lines of /texts.txt, each at its index. */
    public static void loadMenus() {
        String[] lines = Text.readLines("/texts.txt");
        // Texts.strings and Labels.texts are one array. Every index in the file must lie in
        // 0..127, or this throws.
        Texts.strings = Labels.texts = new String[128];
        for (int i = 0; i < lines.length; i++) {
            // Lines with no '=', or starting with one, are skipped. The text keeps everything
            // after the first '=', so it may itself hold '='.
            int split = lines[i].indexOf('=');
            if (split > 0) {
                Texts.strings[Integer.parseInt(lines[i].substring(0, split))] = lines[i].substring(split + 1);
            }
        }
    }

    public static void loadIcons() {
        icons = new Image[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = Text.loadImage("/gfxmenu/world" + i + ".png");
        }
    }

    public static void loadLevels() {
        Levels.load();
    }

    /** The tone of each event: 6 a swap, 9 a match. */
    public static void loadSounds() {
        // Indexed by event number, so events 0..9 all have an entry.
        Device.tones = new int[] { 0, 0, 0, 0, 0, 0, 72, 0, 0, 79 };
    }

    public static void loadImages() {
        // The order is fixed: BoardView draws the pieces from tiles[0] and the overlays from
        // tiles[1].
        tiles = new ImageResource[] { image("pieces"), image("overlays") };
        Resources.laneImages = new ImageResource[5];
        Resources.popImages = new ImageResource[5];
        for (int i = 0; i < 5; i++) {
            Resources.laneImages[i] = image("lanes/item" + i);
            Resources.popImages[i] = image("lanes/pop" + i);
        }
        // The second argument is the layer count, loading files effect<item>_0 up to
        // effect<item>_<layers-1>.
        Resources.firstLaneEffect = effect(0, 1);
        Resources.secondLaneEffect = effect(1, 1);
        Resources.thirdLaneEffect = effect(2, 3);
        Resources.fourthLaneEffect = effect(3, 3);
        Resources.fifthLaneEffect = effect(4, 1);
        Resources.meterFrame = Text.loadImage("/gfxgame/bar/meter_frame.png");
        Resources.meterFill = Text.loadImage("/gfxgame/bar/meter_fill.png");
        Resources.medalImage = Text.loadImage("/gfxgame/result/medal.png");
        // The frame list is (frame, ms) pairs: frame 0 for 200 ms, then frame 1 for 200 ms.
        Resources.medalSprite = new Sprite(image("result/medal_shine"), new int[] { 0, 200, 1, 200 }, true, true);
        Resources.barBackground = Text.loadImage("/gfxgame/result/bar.png");
        Resources.barFill = Text.loadImage("/gfxgame/result/bar_fill.png");
        Resources.sparkImage = Text.loadImage("/gfxgame/result/spark.png");
        Resources.failImage = image("result/fail");
        Resources.buttons = new ImageResource[] { image("result/button_left"), image("result/button_right") };
    }

    private static ImageResource image(String name) {
        return new ImageResource("/gfxgame/" + name + ".png");
    }

    /** An item's firing effect: layers sprites playing their strip once. */
    private static Sprite[] effect(int item, int layers) {
        Sprite[] sprites = new Sprite[layers];
        for (int i = 0; i < layers; i++) {
            // Four frames at 120 ms each make a 480 ms strip.
            sprites[i] = new Sprite(image("lanes/effect" + item + "_" + i), new int[] { 0, 120, 1, 120, 2, 120, 3, 120 }, true, false);
        }
        return sprites;
    }

    /** The menu's box. */
    public static void loadData() {
        layoutData = new int[] { 4, 0x0E3A5C, 0x93C8FF };
    }

    /** The sine table and the lane items' idle and pop sequences. */
    public static void loadTables() {
        ScreenInfo.sineTable = new int[360];
        for (int i = 0; i < 360; i++) {
            // One entry per degree, scaled by 1024. The cast truncates toward zero: 90 gives 1024,
            // and 30 gives 511, not 512.
            ScreenInfo.sineTable[i] = (int) (Math.sin(Math.toRadians(i)) * 1024);
        }
        // (frame, ms) pairs: idle is two frames of 400 ms each, pop is four frames of 80 ms each
        // (320 ms).
        ScreenInfo.idleFrames = new int[] { 0, 400, 1, 400 };
        ScreenInfo.popFrames = new int[] { 0, 80, 1, 80, 2, 80, 3, 80 };
    }

    /** The chosen world's theme. */
    public static void loadStage(int slot) {
        // The constructor loads the world's picture, so each call reads the file again.
        Painter.theme = new Background(slot);
    }
}
