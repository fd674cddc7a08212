/*
 * Runs a three-slot world-selection screen plus a static animated title logo. init lays out three
 * vertical slots, and paint draws icons that slide in from alternate sides while updateScroll
 * shrinks the shared fixed-point offset; setting selected (via confirmSelection, setSelected or
 * advance) stops that slide and overlays a detail panel. setChapterLevel must precede the loadStep
 * calls, which spread asset loading and round start over successive frames. The static logo
 * methods run in two phases: loadLogo builds letter movers and looping animations, updateLogo runs
 * the movers until the title sprite finishes, then drops them and plays the loops that paintLogo
 * draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMenu {

	private MenuLayout menuLayout;

	private Font smallFont;

	private Font largeFont;

	private int itemWidth;

	private int itemHeight;

	// horizontal slide-in offset, fixed point with 10 fractional bits
	private int scrollOffset;

	/**
	 * Index of the chosen slot, or -1 while the player is still browsing; updateScroll and paint
	 * both branch on -1.
	 */
	private int selected = -1;

	private int spareCounter = 0;

	private int firstSlotY = 0;

	private int labelWidth = 0;

	private int slotSpacing = 0;

	private int margin = 0;

	private int[] slotY;

	private int cursor;

	/**
	 * Indices into Labels.texts, one per slot; slot i shows label labelIds[i].
	 */
	public static final int labelIds[] = {
			62,
			63, 64 };

	private int loadStep;

	private int chapter;

	private int level;

	private static SpriteMover logoSprites[];

	private static SpriteMover titleSprite;

	private static int logoX[];

	private static int logoTotalWidth;

	private static int logoHeight;

	private static final String logoNames[] = { "l_a", "l_r", "l_c", "l_a2",
			"l_d", "l_i", "l_u", "l_s" };

	private static AnimSprite logoAnims[];

	private static AnimSprite titleAnim;

	/**
	 * Set only at the end of a successful loadLogo, so the update and paint methods skip a
	 * partially built logo.
	 */
	private static boolean logoLoaded;

	public final void init() {
		cursor = 0;
		menuLayout = new MenuLayout(Assets.layoutData);
		smallFont = Assets.smallFont;
		largeFont = Assets.largeFont;
		margin = menuLayout.margin();
		for (int i = 0; i < labelIds.length; i++)
			smallFont.width(Labels.texts[labelIds[i]]);

		itemWidth = Assets.icons[0].getWidth();
		if (ScreenInfo.width <= 128)
			if (Assets.icons == null || Assets.icons[0] == null)
				itemHeight = 0;
			else
				itemHeight = Assets.icons[0].getHeight();
		else
			itemHeight = Assets.icons[0].getHeight();
		// Starting one full screen width away, in 10-bit fixed point, places every item off screen
		// before the slide.
		scrollOffset = ScreenInfo.width << 10;
		selected = -1;
		slotY = new int[3];
		// Slots start two font heights down, or one and a half on screens up to 320 tall, and
		// split what remains above half the footer into three equal steps. Example: height 320,
		// font 12, footer 40 gives start 18, step (320-20-18)/3=94, slots at 18, 112 and 206.
		int slotStart = smallFont.metrics.height() << 1;
		if (ScreenInfo.height <= 320)
			slotStart = 3 * smallFont.metrics.height() >> 1;
		int slotStep = (ScreenInfo.height - (Images.footer.getHeight() >> 1) - slotStart) / 3;
		for (int i = 0; i < 3; i++) {
			slotY[i] = slotStart;
			slotStart += slotStep;
		}

	}

	public final void paint(Graphics g) {
		g.setColor(0x185A7B);
		g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
		for (int i = 0; i < 3; i++) {
			// In compact mode the highlight covers the whole item; otherwise it is a strip one
			// font height tall directly above slotY, where the label sits.
			if (Options.highlight && cursor == i)
				if (Options.compact) {
					g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
					g.setColor(0x93C8FF);
					g.fillRect(2, slotY[i], ScreenInfo.width - 4, itemHeight);
				} else {
					g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
					g.setColor(0x93C8FF);
					g
							.fillRect(
									2,
									slotY[i]
											- smallFont.metrics.height(),
									ScreenInfo.width - 4,
									smallFont.metrics
											.height());
				}
			int offset = scrollOffset >> 10;
			// Even slots come in from the left and odd slots from the right, so the offset's sign
			// alternates.
			if (i % 2 == 0)
				offset = -offset;
			int x = ((ScreenInfo.width - itemWidth) >> 1) + offset;
			// The chosen slot is left out here because the panel below stands in for it.
			if (selected != i || selected == -1) {
				if (i < Chapters.count()) {
					paintItem(g, x, slotY[i], i);
					// The effect is only started once the slide has fully finished.
					if (scrollOffset == 0)
						Effects.highlight(x, slotY[i], itemWidth, itemHeight, 24, i);
				} else {
					// Slots at or beyond Chapters.count() get frame 6 drawn over them, inset by
					// the frame's own padding on every side.
					paintItem(g, x, slotY[i], i);
					int pad = Images.frames[6].inset();
					Images.frames[6].draw(g, x + pad, slotY[i] + pad, itemWidth
							- (pad << 1), itemHeight - (pad << 1));
				}
			}
			g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		}

		// Panel fills the screen minus margin on each side and titles the choice with its 1-based
		// number, e.g. "2. " plus the second label.
		if (selected >= 0) {
			int x1 = margin;
			int y1 = margin;
			int x2 = ScreenInfo.width - margin;
			int y2 = ScreenInfo.height - margin;
			menuLayout.draw(g, x1, y1, x2 - x1, y2 - y1, -1);
			Text.draw(g, smallFont, "" + (selected + 1) + ". "
					+ Labels.texts[labelIds[selected]], x1, y1
					+ (itemHeight >> 1), itemWidth, 6);
			g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		}
	}

	private void paintItem(Graphics g, int x, int y, int index) {
		// Three layouts: compact on narrow screens with small text, compact on wider screens with
		// large text over a dark bar, and non-compact with the label anchored above the icon.
		// Anchor 20 on drawImage is TOP|LEFT.
		if (Options.compact)
			if (ScreenInfo.width < 176) {
				int textX = (Assets.icons[index].getWidth() >> 1) + x;
				g.drawImage(Assets.icons[index], x, y, 20);
				Text.draw(g, smallFont, Labels.texts[labelIds[index]], textX,
						y, Assets.icons[index].getWidth(), 17);
			} else {
				int textX = (Assets.icons[index].getWidth() >> 1) + x;
				g.drawImage(Assets.icons[index], x, y, 20);
				g.setColor(0x303030);
				int stringWidth = largeFont
						.width(Labels.texts[labelIds[index]]);
				int iconWidth = Assets.icons[index].getWidth();
				// The backing bar is clamped to the icon width so long labels cannot widen it past
				// the icon.
				if (stringWidth > iconWidth)
					stringWidth = iconWidth;
				int iconHeight = Assets.icons[index].getHeight();
				g
						.fillRect(ScreenInfo.width - stringWidth >> 1, y
								+ (iconHeight - largeFont.metrics.height() >> 1),
								stringWidth, largeFont.metrics
										.height());
				Text.draw(g, largeFont, Labels.texts[labelIds[index]], textX, y
						+ (Assets.icons[index].getHeight() >> 1), Assets.icons[index]
						.getWidth(), 3);
			}
		else {
			int textX = (Assets.icons[index].getWidth() >> 1) + x;
			Text.draw(g, smallFont, Labels.texts[labelIds[index]], textX, y,
					ScreenInfo.width, 33);
			g.drawImage(Assets.icons[index], x, y, 20);
		}
	}

	public final int updateScroll(int dt) {
		// Slides only while nothing is selected, returning -1; returns 0 once a slot is chosen.
		if (selected == -1) {
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				return -1;
			}
			// One full screen width is removed per 230 units of dt. Example: width 240, dt 23
			// gives 240*1024*23/230 = 24576, which is 24 pixels.
			scrollOffset -= (ScreenInfo.width << 10) * dt / 230;
			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}
			return -1;
		}
		return 0;
	}

	public final int getSelected() {
		return selected;
	}

	public final void setSelected(int index) {
		selected = index;
	}

	public final int getChapter() {
		return chapter;
	}

	public final int getLevel() {
		return level;
	}

	public final void setChapterLevel(int chp, int lvl) {
		System.out.println((new StringBuffer(
				"initLoadingScreen : chapter = ")).append(chp).toString());
		chapter = chp;
		level = lvl;
		// Rewinds the loader so the next loadStep call starts again from step 0.
		loadStep = 0;
	}

	/**
	 * Each call runs one step and advances the counter. Steps 0 to 6 do work, steps 7 to 10 do
	 * nothing, and the eleventh call is the first to return true. Step 5 uses selected rather than
	 * chapter.
	 */
	public final boolean loadStep() {
		switch (loadStep) {
		case 0:
			Assets.loadBase();
			break;
		case 1:
			Assets.loadFonts();
			Assets.loadMenus();
			break;
		case 2:
			Assets.loadIcons();
			Assets.loadLevels();
			break;
		case 3:
			Assets.loadSounds();
			Assets.loadImages();
			break;
		case 4:
			Assets.loadData();
			Assets.loadTables();
			break;
		case 5:
			Assets.loadStage(selected);
			break;
		case 6:
			RoundController.start(chapter, level);
			break;
		}
		loadStep++;
		if (loadStep > 10)
			return true;
		else
			return false;
	}

	public static void loadLogo() {
		logoLoaded = false;
		logoSprites = new SpriteMover[logoNames.length];
		Image imgs[] = new Image[logoNames.length];
		logoX = new int[logoNames.length];
		for (int i = 0; i < logoNames.length; i++) {
			imgs[i] = Text.loadImage((new StringBuffer("/gfxmenu/logo/"))
					.append(logoNames[i]).append(".png").toString());
			// Each letter adds its width minus 3, so neighbouring letters overlap by 3 pixels.
			logoTotalWidth += imgs[i].getWidth() - 3;
		}

		int baseY = imgs[0].getHeight() >> 1;
		int startX;
		if (imgs[0] == null)
			return;
		// Centres the row of overlapping letters and stores each letter's left edge.
		startX = ScreenInfo.width - logoTotalWidth >> 1;
		for (int i = 0; i < logoNames.length; i++) {
			logoX[i] = startX;
			startX += imgs[i].getWidth() - 3;
		}

		logoHeight = imgs[0].getHeight();
		for (int i = 0; i < logoNames.length; i++) {
			int path[] = { 0, 100 };
			int sx = -ScreenInfo.width >> 1;
			// Even letters start from half a screen left of the edge, odd ones from three quarters
			// across, all from three quarters down.
			if (i % 2 == 1)
				sx = ScreenInfo.width * 3 >> 2;
			int sy = ScreenInfo.height * 3 >> 2;
			logoSprites[i] = new SpriteMover(new Sprite(new ImageResource(
					imgs[i], true), path, true, true), sx, sy, logoX[i], baseY,
					20, 1000, -1);
		}

		int dPath[] = { 0, 100, 1, 100, 2, 100, 3, 100, 4, 100, 5, 100, 4,
				100, 3, 100, 4, 100, 3, 2100, 4, 100, 5, 100, 4, 100, 3, 100,
				2, 100, 1, 100 };
		// The title sprite is placed at letter 4's centre, shifted 3 pixels left, and moves in
		// from y = -100.
		int absX = logoX[4] + (imgs[4].getWidth() >> 1) - 3;
		int absY = baseY + (imgs[4].getHeight() >> 1);
		Sprite s = new Sprite(
				new ImageResource("/gfxmenu/logo/d_char.png"),
				dPath, true, false);
		titleSprite = new SpriteMover(s, absX, -100, absX, absY, 3, 1200, 500);
		logoAnims = new AnimSprite[logoNames.length];
		int iniPath[] = { 0, 100 };
		for (int i = 0; i < logoNames.length; i++) {
			// 15 keyframes (time, x, y) of a sine wave, phase-shifted per letter
			int offp[] = new int[45];
			for (int j = 0; j < 15; j++) {
				// Keyframes are 60 units apart. The sine argument advances 24 per keyframe and 12
				// per letter, and the result is scaled by a quarter of the logo height and shifted
				// right by 10.
				offp[j * 3] = j * 60;
				offp[j * 3 + 1] = 0;
				offp[j * 3 + 2] = -(ScreenInfo.sine((180 * i + 360 * j) / 15)
						* logoHeight >> 2) >> 10;
			}

			// offp[42] is the last keyframe's time, 14*60 = 840.
			logoAnims[i] = new AnimSprite(new Sprite(new ImageResource(imgs[i],
					true), iniPath, true, true), logoX[i], baseY, offp, 20,
					offp[42]);
			// The title reuses letter 4's offsets so that it bobs in step with that letter.
			if (i == 4)
				titleAnim = new AnimSprite(s, absX, absY, offp, 3, offp[42]);
		}

		logoLoaded = true;
	}

	public static void updateLogo(int dt) {
		if (!logoLoaded)
			return;
		// Once the intro title finishes, the movers are discarded; from then on paintLogo sees a
		// null titleSprite and draws the animations instead.
		if (titleSprite == null || titleSprite.isFinished()) {
			titleSprite = null;
			logoSprites = null;
			for (int i = 0; i < logoNames.length; i++)
				logoAnims[i].update(dt);

			// When the last letter's animation ends, all letters are stopped together.
			if (logoAnims[logoNames.length - 1].isFinished()) {
				for (int i = 0; i < logoNames.length; i++)
					logoAnims[i].setPlaying(false);

			}
			titleAnim.update(dt);
			if (titleAnim.isFinished())
				titleAnim.setPlaying(false);
		} else {
			for (int i = 0; i < logoSprites.length; i++)
				logoSprites[i].update(dt);

			titleSprite.update(dt);
		}
	}

	public static void paintLogo(Graphics g) {
		if (!logoLoaded)
			return;
		if (titleSprite != null) {
			for (int i = 0; i < logoSprites.length; i++)
				logoSprites[i].paint(g);

			titleSprite.paint(g);
		} else if (titleAnim != null) {
			for (int i = 0; i < logoNames.length; i++)
				logoAnims[i].paint(g);

			titleAnim.paint(g);
		}
	}

	public static boolean isLogoLoaded() {
		return logoLoaded;
	}

	public static int getLogoHeight() {
		return logoHeight << 1;
	}

	public final int advance(int dt) {
		// Acts as a frame counter: the caller passes back the returned value until it reaches 20.
		// After that, each call moves selected forward by one, up to slot 2, and sets chapter to
		// match; it returns -1 when selected is already 2.
		if (dt < 20)
			return dt + 1;
		if (selected < 2) {
			selected++;
			chapter = selected;
			return 0;
		} else {
			return -1;
		}
	}

	public final void selectNext() {
		cursor++;
		// The cursor wraps around over Chapters.count() entries in both directions.
		if (cursor >= Chapters.count())
			cursor = 0;
	}

	public final void selectPrevious() {
		cursor--;
		if (cursor < 0)
			cursor = Chapters.count() - 1;
	}

	public final void confirmSelection() {
		System.out.println((new StringBuffer("SeLECTED WORLD ")).append(cursor)
				.toString());
		// Setting selected stops the slide in updateScroll and makes paint show the panel.
		selected = cursor;
	}
}
