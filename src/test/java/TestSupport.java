import org.microemu.app.Headless;

/** Starts the MIDP host headless in this JVM, once, and loads the game's parts as the start does. */
final class TestSupport {
    private static boolean booted;

    static synchronized void boot() {
        // The emulator starts only once per JVM; the assets reload on every call, so each test
        // class starts from fresh static state.
        if (!booted) {
            Headless.main(new String[] { "--resizableDevice", "240", "320" });
            booted = true;
        }
        // Matches the 240 by 320 device the emulator was started with.
        ScreenInfo.width = 240;
        ScreenInfo.height = 320;
        Assets.loadBase();
        Assets.loadFonts();
        Assets.loadMenus();
        Assets.loadIcons();
        Assets.loadLevels();
        Assets.loadSounds();
        Assets.loadImages();
        Assets.loadData();
        Assets.loadTables();
        Assets.loadStage(0);
    }
}
