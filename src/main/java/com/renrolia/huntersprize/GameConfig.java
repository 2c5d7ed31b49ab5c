/*
 * Runs the hunting mode. enterState prepares each of game states 101 to 106 when it is entered,
 * updateGame advances input and logic once per frame, and render draws the current state and its
 * subState. The player walks a tilemap read from /scenario.dat, with positions in 24.8 fixed
 * point. Animals exist only as tracks of up to 20 map points that grow one step at a time.
 * Standing near a track's newest point and confirming opens a catch prompt, then the aiming state
 * 104, which passes aimChance on to state 200. Catches move from roundCatches and catchCounts[1]
 * into catchCounts[0] through shiftScores, and into totalCatches through flushRound. Every text
 * panel shares slideOffset, pageIndex, charIndex and textFinished, so only one panel can run at a
 * time.
 */
package com.renrolia.huntersprize;

import java.io.DataInputStream;
import java.util.Random;
import unnamed.Canvas2;
import unnamed.Image;

/**
 * All members are static. GameScreen.menuChoice selects the mode throughout: 1 is a timed level
 * with levelTargets, and 0 is a free hunt. moveUp, moveDown, moveLeft, moveRight, hunterSlots,
 * bagCapacity and levelCount are used unqualified or through LevelData, so they come from the
 * supertype.
 */
public final class GameConfig extends LevelData {
	/**
	 * Set when the pause menu's last row is chosen. After the panel has fully slid out, updateGame
	 * switches to the exit-confirm subState 3 and clears this flag.
	 */
	private static boolean exitRequested = false;
	/**
	 * Row count of the pause menu, rebuilt by togglePauseMenu. render sizes the panel from it, and
	 * updateGame treats row menuCount - 2 as the vibration option.
	 */
	private static int menuCount;
	/**
	 * Parallel to menuTextKeys; togglePauseMenu picks matching entries.
	 */
	static final byte[] menuPrefixKeys = { -1, -1, 49, 50, -1 };
	/**
	 * Each row lists string indexes. Rows 2 and 3 have two entries, so they become option rows
	 * that render draws as prefix plus the selected value, with arrows. Single-entry rows are
	 * plain actions.
	 */
	static final short[][] menuTextKeys = { { 58 }, { 65 }, { 52, 53 }, { 52, 53 }, { 45 } };
	/**
	 * Each inner short[] is one page, and stepText and drawTextPanel read only its index 0 as a
	 * GameCanvas.strings index. Entry 0 is shown when a free hunt starts, entry 1 when a level
	 * starts, and entry 2 on the first entry into aiming.
	 */
	public static final short[][][] tipPages = { { { 3 }, { 4 } }, { { 5 } }, { { 6 }, { 7 } }, { { 8 } } };
	private static int headerGap = 4;
	/**
	 * pageIndex, charIndex and textFinished, together with slideOffset, are the shared cursor of
	 * whichever panel is open. Each stepper resets them once its panel has slid fully out.
	 * charIndex is also reused as the typing counter for the score label in drawTargetBars.
	 */
	private static short pageIndex = 0;
	private static int charIndex;
	/**
	 * One counter per kind, incremented on each frame a target row qualifies in drawTargetBars.
	 * initRoundBars zeroes them.
	 */
	private static int[] hitCounts = { 0, 0, 0, 0, 0 };
	private static boolean textFinished = false;
	/**
	 * Vertical slide of the text and choice panels. 320 means fully off screen and 0 means in
	 * place, because panels are drawn at y = 40 - slideOffset.
	 */
	private static int slideOffset = 320;
	/**
	 * Slide offset of the pause menu panel, with the same 0..320 meaning as slideOffset. It is
	 * animated in the panelOpen branch of updateGame.
	 */
	public static int panelY = 320;
	private static String[] catchPromptLines;
	private static short[][] refusalPages;
	/**
	 * hudHeight, playHeight and viewPadY are computed on entering state 101. The play area is 220
	 * px wide at x 10, runs from y hudHeight for playHeight px, and viewPadY is half its height.
	 */
	private static int hudHeight;
	public static int playHeight;
	private static int viewPadY;
	/**
	 * Player position in map pixels shifted left by 8 (24.8 fixed point). The screen position is
	 * recomputed from it by drawWorld and drawPlayerMarker.
	 */
	public static int playerX = 0;
	public static int playerY = 0;
	private static int playerScreenX = 0;
	private static int playerScreenY = 0;
	/**
	 * Height of sprite 12, read in loadStateAssets for state 101. It sets the size of the shading
	 * tiles and the clear square around the player, and half of it is the aim radius.
	 */
	private static int aimBoxSize;
	/**
	 * Aim tip in 24.8 map coordinates, written while state 104 renders. Each axis updates only
	 * while the tip lies on the map, and -1 means no aim has been drawn since entering state 101.
	 */
	public static int targetX = -1;
	public static int targetY = -1;
	private static Random rng = new Random();
	private static int animalSlots;
	private static int[] animalDirs;
	private static int moveTries;
	private static int animalTotal = 0;
	/**
	 * Set when the player confirms at an animal's track, whether a prompt or a refusal follows.
	 * While set, that animal cannot make nearAnimal true, and updateGame clears it 100 frames
	 * after animalCatchTime.
	 */
	public static boolean[] animalCaught;
	private static int[] animalCatchTime;
	private static int pressedAnimal = 0;
	private static int[] animalKinds;
	private static int[] animalSteps;
	/**
	 * animalPaths is indexed [animal][point 0..19][x, y] in plain map pixels. A point at (0, 0)
	 * counts as empty. Point 0 starts as the spawn position, moveAnimal writes point animalSteps,
	 * and once all 20 points are used it shifts the track so the oldest point drops off.
	 */
	private static int[][][] animalPaths;
	private static int[] animalScores;
	public static int aimChance = 0;
	/**
	 * Frames between track steps for each kind. For example, kind 0 steps when frameCounter % 24
	 * == 0.
	 */
	private static int[] animalPeriods = { 24, 32, 40, 32, 32 };
	/**
	 * One and a half tile widths. With 16 px tiles this is 16 + 8 = 24, which bounds the per-step
	 * move in moveAnimal.
	 */
	private static int wanderRange = SpriteTable.tileSetInfo[0][3] + (SpriteTable.tileSetInfo[0][3] >> 1);
	/**
	 * The joystick origin and the current pointer point in screen pixels. updateDrag sets them and
	 * zeroes all four on release, and render shows the joystick only while all four are nonzero.
	 */
	public static int pressX = 0;
	public static int pressY = 0;
	public static int dragX = 0;
	public static int dragY = 0;
	/**
	 * The knob and base sizes are the widths of sprites 52 and 53, read only when the pointer is
	 * enabled.
	 */
	private static int joyKnobSize = 0;
	private static int joyCenterX = 0;
	private static int joyCenterY = 0;
	private static int joyBaseSize = 0;

	// Level data
	public static short[] levelStars = new short[12];
	/**
	 * Set after a timed level is failed and confirmed, so the next entry to state 101 keeps the
	 * banked catchCounts[0] and scoreCounts[0]. It is cleared when time runs out or the level is
	 * left.
	 */
	public static boolean retrying;
	/**
	 * Seconds left in a timed level, loaded from levelTimes unless retrying, and decremented by
	 * tickTimer.
	 */
	public static int timeLeft;
	public static int huntersLeft;
	public static int maxLevelReached;
	public static int currentLevel;
	public static int[] totalCatches;
	public static int[] totalScore;
	/**
	 * Row 0 holds catches banked from earlier tries of this level. Row 1 holds catches of the
	 * current try that still count toward a target. Both are indexed by animal kind 0..4.
	 */
	public static int[][] catchCounts = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	/**
	 * The score-target counterpart of catchCounts: [0][0] is the banked score and [1][0] is this
	 * try's score, capped so their sum does not exceed the target.
	 */
	public static int[][] scoreCounts = { { 0 }, { 0 } };
	/**
	 * Catches and points that do not count toward a target: all catches in a free hunt, and extras
	 * beyond the target in a timed level. drawHud shows them added to catchCounts[1].
	 */
	private static int[] roundCatches = { 0, 0, 0, 0, 0 };
	private static int[] roundScore = { 0 };
	/**
	 * One-shot tip flags. Index 0 guards the free-hunt intro, 1 the level intro and 2 the aiming
	 * tip. Once set, the tip is skipped on later visits.
	 */
	public static boolean[] tipShown = { false, false, false, false, false, false };
	/**
	 * Kind and score of the animal whose catch prompt was last opened, copied from the animal
	 * arrays in updateGame.
	 */
	public static int catchKind;
	public static int catchValue;

	// Level config
	private static short[] levelTimes = { 240, 240, 240, 240, 240, 360, 360, 360, 480, 480, 480, 480, 600, 360 };
	/**
	 * A row with five entries gives per-kind catch targets, while a one-entry row is a score
	 * target; many methods branch on length > 1. levelTimes, above, holds the seconds allowed for
	 * each level.
	 */
	private static short[][] levelTargets = { { 2, 0, 0, 0, 0 }, { 0, 2, 0, 0, 0 }, { 0, 1, 1, 0, 0 },
			{ 2, 1, 1, 0, 0 }, { 700 }, { 900 }, { 0, 2, 2, 0, 0 }, { 0, 1, 1, 3, 0 }, { 1100 },
			{ 2, 2, 1, 3, 0 }, { 1300 }, { 0, 0, 0, 0, 3 } };
	/**
	 * Score range {min, max} per kind. pickAnimalScores draws min + |rand % (max - min)|, so kind
	 * 1 gets 90..149.
	 */
	private static short[][] animalRanges = { { 1, 4 }, { 90, 150 }, { 150, 250 }, { 300, 650 }, { 180, 320 } };
	/**
	 * Number of animals spawned per level in timed mode or on a retry.
	 */
	private static short[] levelAnimals = { 5, 5, 5, 7, 3, 4, 5, 4, 7, 10, 5, 3 };

	private static String[] briefingLines;
	/**
	 * 0 while the briefing text shows, and 1 once the first confirm switches state 105 to the
	 * target bars.
	 */
	private static int briefingPhase;
	/**
	 * Results-screen phase: 0 while the opening text runs, then 1 for the score or results view.
	 */
	private static int endPhase;
	private static boolean levelDone;
	/**
	 * Aim direction in 512 units per turn. sinTable[heading % 512] gives the y component and
	 * sinTable[(heading + 128) % 512] the x component, both as fractions of 65536.
	 */
	public static int heading;
	private static int aimAngle;
	private static boolean canShoot;
	private static int tipY;
	/**
	 * Cell size of the shot pixelation. Firing resets it to 2, and render doubles it on each frame
	 * of subState 8, giving cells of 4, 8, 16 and then 32 px.
	 */
	private static int shotStep = 2;
	/**
	 * Random direction chosen on entering state 101. The HUD compass needle points along it, and
	 * the aim score in subState 8 measures heading against it.
	 */
	private static int goalAngle;
	private static int wobble;
	private static int hudMargin = 20;
	/**
	 * Recomputed each play frame. It is true when some uncaught animal's newest track point is
	 * within 15 px on both axes, and it shows the extra soft key.
	 */
	private static boolean nearAnimal;
	/**
	 * Width of the clip that opens the results screen from its centre. It grows by 17 px per frame
	 * until it reaches 240.
	 */
	private static int slideProgress = 0;

	// Compass arrow shape
	private static final int[][] arrowPoints = { { 13, 0, 5, 7, 5, -7 }, { 6, 2, 6, -2, -7, -2, -7, 2 },
			{ 0, 0, -3, 7 }, { -3, 0, -6, 7 }, { -6, 0, -9, 7 } };

	private static int idleTicks = 0;
	/**
	 * Passed to TextRenderer.drawParagraph by the panel drawers and cleared straight after. It is
	 * therefore true for exactly one draw after a page or panel changes.
	 */
	public static boolean redrawNeeded;
	/**
	 * One-element arrays, so updateMenuChoice can write the current yes/no selection back to its
	 * caller. The catch prompt starts with yes selected.
	 */
	private static boolean[] choiceFlag = { false };
	private static boolean[] confirmFlag = { false };
	private static int pressSide = 0;
	private static int pointerSide = 0;
	/**
	 * Touch commit for the yes/no buttons. armed is set while the pointer is down in the button
	 * band, and armedExit on the first release frame when the press and the current point are on
	 * the same half. The choice is taken on the following frame.
	 */
	private static boolean armed;
	private static boolean armedExit;
	/**
	 * Bar widths in 24.8 fixed pixels, where 144 px is a full bar. Row [0] is the banked part and
	 * row [1] this try's part, per kind for slotFill and a single value for scoreFill.
	 */
	private static int[][] slotFill;
	private static int[][] slotFillRef;
	private static int[][] scoreFill;
	private static int[][] scoreFillRef;
	/**
	 * Animated copies for the free-hunt results. Row 0 starts at the totals and row 1 at this
	 * round's catches, and drawResultsPanel moves one unit at a time from row 1 to row 0.
	 */
	private static int[][] displayCounts = new int[2][5];
	private static int[] displayTotals = new int[2];
	private static boolean[] flashed = new boolean[4];
	/**
	 * Per-row text and icon scale, where 256 is normal size. Rows with new catches start at 600,
	 * jump to 700 on each counted catch, and decay by 24 per frame back to 256.
	 */
	private static int[] flashScale = new int[4];
	/**
	 * Scroll offset of the results and briefing lists. It is 0 at the top, and updateScroll keeps
	 * it between scrollMin (zero or negative) and 0.
	 */
	public static int scrollPos;
	public static int scrollMin;
	private static int bannerX;
	/**
	 * panelOpen stays true while the pause panel is visible or sliding. menuOpen picks the slide
	 * direction: true slides it in, false slides it out, and panelOpen drops once it has reached
	 * 320.
	 */
	public static boolean menuOpen = false;
	public static boolean panelOpen = false;
	private static long lastTickMs;
	/**
	 * Scroll drag state. dragStartY trails the pointer by halving the gap each frame, and on
	 * release the remaining gap becomes dragVelocity, which then decays.
	 */
	private static boolean dragging;
	private static int dragVelocity;
	private static int dragStartY;
	// Tilemap layers
	public static int[][][] layers = new int[16][][];
	/**
	 * Shared scan cursors used by drawWorld's full redraw and by its strip redraws.
	 */
	private static int tileCol;
	private static int tileRow;
	private static byte layerCount;
	/**
	 * The tile size comes from the first tile set's info row, so layers, collision and camera all
	 * use the same grid.
	 */
	public static final int tileWidth = SpriteTable.tileSetInfo[0][3];
	public static final int tileHeight = SpriteTable.tileSetInfo[0][4];
	/**
	 * Camera offset, zero or negative. A map pixel x appears on screen at x + mapOffsetX + 10, and
	 * y at y + mapOffsetY + hudHeight.
	 */
	private static int mapOffsetX;
	private static int mapOffsetY;
	private static final int[] markerColors = { -16733795, -16733795 };
	private static final int tickWidth = 2;
	public static final int dotSize = tickWidth << 1;
	private static int colorPhase;
	private static boolean blinkOn;
	private static boolean blinkToggled;
	/**
	 * Cache of tile layers 1 and up, covering the view plus one tile on every side. drawWorld
	 * redraws it fully when mapDirty is set; otherwise it shifts it by the camera move through
	 * mapImageBack and fills only the uncovered column and row.
	 */
	public static Image mapImage;
	public static Image mapImageBack;
	/**
	 * Forces a full rebuild of mapImage on the next drawWorld. It is set on entering state 101 and
	 * on returning to 102 from state 200 or above.
	 */
	private static boolean mapDirty;
	/**
	 * Camera offsets the cache was last drawn for, compared each frame to detect a scroll.
	 */
	private static int lastMapX;
	private static int lastMapY;
	/**
	 * Straight-line step per frame in 24.8 fixed point: tileWidth / 8 + 1 px. With 16 px tiles
	 * that is 3 px, or 768.
	 */
	private static int walkStep = (tileWidth / 8 + 1) << 8;
	/**
	 * Diagonal step per axis: walkStep scaled by one sine-table entry read as a fraction of 65536.
	 */
	private static int runStep = walkStep * SpriteTable.sinTable[172] >> 16;

	/**
	 * Records a catch without going through the prompt. A kind of -1 picks a random kind 0..4, and
	 * a score of -1 draws a value from the kind's animalRanges entry.
	 */
	public static void addCatch(int kind, int score) {
		int kindIndex = kind == -1 ? GameCanvas.randomRange(0, 4) : kind;
		int value = score == -1 ? GameCanvas.randomRange(animalRanges[kindIndex][0], animalRanges[kindIndex][1])
				: score;
		// On a timed catch-target level, a catch counts in catchCounts[1] until banked plus try
		// reach the kind's target; any further catch goes to roundCatches. The score always goes
		// to roundScore.
		if (GameScreen.menuChoice == 1) {
			if (levelTargets[currentLevel].length > 1) {
				if (catchCounts[0][kindIndex] + catchCounts[1][kindIndex] < levelTargets[currentLevel][kindIndex]) {
					catchCounts[1][kindIndex]++;
				} else {
					roundCatches[kindIndex]++;
				}
				roundScore[0] += value;
				return;
			}
			// Score-target level: the value is added to the try, then clamped so banked plus try
			// equals the target, and the surplus goes to roundScore. Example with target 700,
			// banked 500, try 150 and value 100: try becomes 250, the sum 750 is over by 50, try
			// is set to 200 and roundScore gains 50.
			scoreCounts[1][0] += value;
			if (scoreCounts[0][0] + scoreCounts[1][0] > levelTargets[currentLevel][0]) {
				int overflow = scoreCounts[0][0] + scoreCounts[1][0] - levelTargets[currentLevel][0];
				scoreCounts[1][0] = levelTargets[currentLevel][0] - scoreCounts[0][0];
				roundScore[0] += overflow;
			}
			roundCatches[kindIndex]++;
			return;
		}
		// Free hunt: every catch and point is round-only.
		roundScore[0] += value;
		roundCatches[kindIndex]++;
	}

	/**
	 * Called when GameCanvas.currentState changes. It sets up the fields the new state's render
	 * and update code read, loading that state's sprite set through loadStateAssets.
	 */
	static void enterState() {
		switch (GameCanvas.currentState) {
		case 101: {
			try {
				loadStateAssets();
				// The HUD is the two stacked sprites plus 10 px, rounded up to an even height. For
				// example, 30 + 21 + 10 = 61 becomes 62, giving playHeight 320 - 62 - 15 = 243 and
				// viewPadY 121.
				hudHeight = 10 + (SpriteTable.sprites[15].getHeight() + SpriteTable.sprites[16].getHeight());
				hudHeight += hudHeight % 2;
				playHeight = 320 - hudHeight - 15;
				viewPadY = playHeight >> 1;
				// The map cache covers the 220 px view plus one tile on each side. With 16 px
				// tiles and playHeight 243 it is 252 x 275.
				int imgW = 220 + (tileWidth << 1);
				int imgH = playHeight + (tileHeight << 1);

				// The images are kept across entries; releaseMap nulls them, so they are recreated
				// here.
				if (mapImage == null) {
					mapImage = Image.createImage(imgW, imgH);
				}
				if (mapImageBack == null) {
					mapImageBack = Image.createImage(imgW, imgH);
				}

				mapDirty = true;
				// scenario.dat layout: four header bytes, the third being the layer count, then
				// for each layer two skipped bytes, a row count, a column count and rows x cols
				// tile bytes, row by row. Tile bytes are signed, so ids above 127 are stored
				// negative. Any read error is swallowed and leaves the layers read so far.
				layers = new int[16][][];
				DataInputStream scenDis = new DataInputStream(HUNT.ms_vInstance.getClass()
						.getResourceAsStream("/scenario.dat"));
				try {
					scenDis.readByte();
					scenDis.readByte();
					layerCount = scenDis.readByte();
					scenDis.readByte();

					// Layer 0 is only read by tileAt for collision and triggers. drawWorld draws
					// layers 1 and up.
					for (int i = 0; i < layerCount; i++) {
						scenDis.skipBytes(2);
						byte rows, cols;
						rows = scenDis.readByte();
						cols = scenDis.readByte();
						layers[i] = new int[rows][cols];

						for (int j = 0; j < rows; j++) {
							for (int k = 0; k < cols; k++) {
								byte tileId = scenDis.readByte();
								layers[i][j][k] = tileId;
							}
						}
					}
					scenDis.close();
				} catch (Exception e) {
				}

				// Positions are 24.8 fixed point (pixels << 8). The player starts two tiles in
				// from the top-left corner. playerScreenX and playerScreenY are the player's screen
				// position: 10 px left border plus map X, and HUD height plus map Y.
				playerX = tileWidth << 1 << 8;
				playerY = tileHeight << 1 << 8;
				playerScreenX = (playerX >> 8) + 10;
				playerScreenY = (playerY >> 8) + hudHeight;
				targetX = -1;
				targetY = -1;

				// Joystick sizes are only needed, and the sprites only loaded, when touch input is
				// enabled.
				if (GameCanvas.pointerEnabled) {
					joyBaseSize = SpriteTable.sprites[53].getWidth();
					joyKnobSize = SpriteTable.sprites[52].getWidth();
				}

				// This must run after the map is loaded, because spawn positions use the size of
				// layer 0 and isSolidTile.
				spawnAnimals();
				// Free hunts continue to the play state 102. Timed levels later override this and
				// enter the briefing 105 directly.
				GameCanvas.setPendingState(102);
				SoundEffects.stopAll();
				SoundEffects.play((byte) 1, true, 0);
				catchPromptLines = new String[5];

				slideOffset = 320;
				charIndex = 0;
				pageIndex = 0;
				textFinished = false;
				panelOpen = false;
				levelDone = false;
				bannerX = -240;

				// A zero-length flag array would break the tipShown[0..2] reads below.
				if (tipShown.length == 0) {
					tipShown = new boolean[6];
				}

				// goalAngle is at least 28 heading units.
				goalAngle = GameCanvas.randomBelow(492) + 28;
				// A previous try that ran out of time does not count as a retry, so the level
				// restarts fresh.
				if (timeLeft <= 0) {
					retrying = false;
				}

				// A fresh start reloads the timer (timed mode only) and clears the round and
				// banked counters. A retry keeps timeLeft and the banked row 0.
				if (!retrying) {
					if (GameScreen.menuChoice == 1) {
						timeLeft = levelTimes[currentLevel];
					}
					roundCatches = new int[5];
					for (int i = 0; i < roundCatches.length; i++) {
						roundCatches[i] = 0;
					}
					roundScore = new int[1];
					for (int i = 0; i < roundScore.length; i++) {
						roundScore[i] = 0;
					}
					catchCounts = new int[2][5];
					for (int i = 0; i < catchCounts.length; i++) {
						catchCounts[0][i] = 0;
					}
					scoreCounts = new int[2][1];
					for (int i = 0; i < scoreCounts.length; i++) {
						scoreCounts[0][0] = 0;
					}
				}

				// Every try, retry or not, refills the hunters and clears this try's row 1 and the
				// round-only counts.
				huntersLeft = hunterSlots;
				for (int i = 0; i < catchCounts.length; i++) {
					catchCounts[1][i] = 0;
				}
				for (int i = 0; i < scoreCounts.length; i++) {
					scoreCounts[1][0] = 0;
				}
				roundCatches = new int[5];
				for (int i = 0; i < roundCatches.length; i++) {
					roundCatches[i] = 0;
				}
				roundScore = new int[1];
				for (int i = 0; i < roundScore.length; i++) {
					roundScore[i] = 0;
				}
				// A free hunt can start before the menu has read the saved progress; saving
				// without it would overwrite the store.
				if (totalCatches == null) {
					SaveManager.openStore("HTPLY", 1);
				}
				if (totalCatches == null) {
					totalCatches = new int[5];
				}
				if (totalScore == null) {
					totalScore = new int[1];
				}
				// Builds the briefing text: a header, a blank line, then the body. For catch
				// targets there is one "name = count" line per kind with a target above 0; level 2
				// ({0,1,1,0,0}) gives strings[17] + " = 1" and strings[18] + " = 1". Score targets
				// give one line, such as "700 " followed by strings[71].
				if (GameScreen.menuChoice == 1) {
					int count = 0;
					String header;
					String[] body;
					if (levelTargets[currentLevel].length > 1) {
						header = GameCanvas.strings[1];
						for (int k = 0; k < levelTargets[currentLevel].length; k++) {
							if (levelTargets[currentLevel][k] > 0) {
								count++;
							}
						}
						body = new String[count];
						int j = 0;
						int i = 0;
						while (i < count) {
							if (levelTargets[currentLevel][j] > 0) {
								body[i] = GameCanvas.strings[j + 16] + " = " + levelTargets[currentLevel][j];
								i++;
							}
							j++;
						}
					} else {
						header = GameCanvas.strings[2];
						body = new String[1];
						body[0] = "" + levelTargets[currentLevel][0] + " " + GameCanvas.strings[71];
					}

					// briefingLines is the header, a spacer and then the body lines copied in
					// order.
					briefingLines = new String[body.length + 2];
					briefingLines[0] = header;
					briefingLines[1] = " ";

					System.arraycopy(body, 0, briefingLines, 2, body.length);
					briefingPhase = 0;
				}
			} catch (Exception e) {
			}

			// When coming back from a state numbered above 200, sound 1 and 2 are prepared and 0,
			// 3 and 4 released.
			if (GameCanvas.previousState > 200) {
				SoundEffects.prepare((byte) 1);
				SoundEffects.prepare((byte) 2);
				SoundEffects.release((byte) 3);
				SoundEffects.release((byte) 0);
				SoundEffects.release((byte) 4);
			}

			// The bars must be rebuilt from the current counts before any results or briefing
			// frame reads slotFill or displayCounts.
			if (GameScreen.menuChoice == 1) {
				initRoundBars();
			} else {
				snapshotRound();
			}

			// Timed levels go straight to the briefing. The pending switch to 102 is cancelled and
			// 105 is entered by recursing into enterState.
			if (GameScreen.menuChoice == 0) {
				if (!tipShown[0]) {
					redrawNeeded = true;
					GameCanvas.subState = 0;
					tipShown[0] = true;
				} else {
					GameCanvas.subState = 1;
				}
			} else {
				GameCanvas.currentState = 105;
				GameCanvas.pendingState = 105;
				GameCanvas.stateChangePending = false;
				enterState();
			}
			break;
		}
		// Returning to play. The shot effect in state 104 paints directly into mapImage, and
		// states from 200 up follow the shot, so the cache must be rebuilt.
		case 102: {
			if (GameCanvas.previousState >= 200) {
				mapDirty = true;
			}
			// States 103 to 106 load different sprite sets, so the play set is reloaded after any
			// of them.
			if (GameCanvas.previousState >= 103) {
				loadStateAssets();
			}
			HuntScene.hasDrawn = false;
			break;
		}
		case 103: {
			GameCanvas.resetKeys();
			GameCanvas.resetPointers();
			dragStartY = 0;
			dragVelocity = 0;
			dragging = false;
			endPhase = 0;
			slideProgress = 0;
			redrawNeeded = true;

			if (GameScreen.menuChoice == 1) {
				initRoundBars();
			} else {
				snapshotRound();
			}

			loadStateAssets();
			layoutScroll();
			GameCanvas.screen.markDirty(119, 0, 1, 320);
			break;
		}
		// Aiming starts toward the map's vertical middle. Heading 128 gives x = sin 256 = 0 and y
		// = sin 128 = 1, pointing down the screen, and 384 points up when the player is in the
		// lower half.
		case 104: {
			heading = 128;
			if (playerY > (tileHeight * layers[0].length - 1 << 8) >> 1) {
				heading = 384;
			}
			// The aim tip box goes to the bottom when the player is high on the screen and to the
			// top otherwise, so it does not cover the player.
			tipY = (playerScreenY < 150) ? 240 : 53;
			break;
		}
		// Briefing entry. The bars or snapshot are rebuilt, the briefing text is shown first, and
		// scroll limits are set for the row count.
		case 105: {
			GameCanvas.resetKeys();
			GameCanvas.resetPointers();
			dragStartY = 0;
			dragVelocity = 0;
			dragging = false;
			if (GameScreen.menuChoice == 1) {
				initRoundBars();
			} else {
				snapshotRound();
			}

			briefingPhase = 0;

			redrawNeeded = true;
			loadStateAssets();
			layoutScroll();
			break;
		}
		// The ending screen needs only its own sprite set.
		case 106: {
			loadStateAssets();
			break;
		}
		}
	}

	/**
	 * Each state's sprite set replaces the previous one entirely, because unloadAll runs first.
	 * The 101 set matches 102 apart from the variant load, and only 101 derives the aim size from
	 * sprite 12.
	 */
	private static void loadStateAssets() {
		SpriteTable.unloadAll();
		switch (GameCanvas.currentState) {
		case 101: {
			SpriteTable.load(7);
			SpriteTable.load(15);
			SpriteTable.load(16);
			SpriteTable.load(14);
			SpriteTable.load(51);
			SpriteTable.load(41);
			if (GameCanvas.pointerEnabled) {
				SpriteTable.load(52);
				SpriteTable.load(53);
			}
			SpriteTable.load(12);
			SpriteTable.load(13);
			SpriteTable.load(11);
			SpriteTable.load(2);
			SpriteTable.load(3);
			SpriteTable.load(42);
			SpriteTable.finishLoading(true);
			// The aim radius passed to SpriteTable is half the square size, matching the aimRadius
			// computed in render and updateGame.
			aimBoxSize = SpriteTable.sprites[12].getHeight();
			SpriteTable.setAimRadius((short) (aimBoxSize >> 1));
			break;
		}
		case 102: {
			SpriteTable.load(7);
			SpriteTable.load(15);
			SpriteTable.load(16);
			SpriteTable.load(14);
			SpriteTable.load(51);
			SpriteTable.load(41);
			if (GameCanvas.pointerEnabled) {
				SpriteTable.load(52);
				SpriteTable.load(53);
			}
			SpriteTable.load(12);
			SpriteTable.load(13);
			SpriteTable.load(11);
			SpriteTable.load(2);
			SpriteTable.load(3);
			SpriteTable.load(42);
			// The play state alone loads a variant of sprite 42 on top of the base set.
			SpriteTable.loadVariant(42, new byte[] { -1, 0 });
			SpriteTable.finishLoading(false);
			break;
		}
		case 103:
		case 105: {
			SpriteTable.load(10);
			SpriteTable.load(14);
			SpriteTable.load(15);
			SpriteTable.load(16);
			SpriteTable.load(41);
			SpriteTable.load(9);
			SpriteTable.load(51);
			SpriteTable.load(12);
			SpriteTable.load(13);
			SpriteTable.load(11);
			SpriteTable.load(2);
			SpriteTable.load(3);
			SpriteTable.load(42);
			SpriteTable.finishLoading(false);
			break;
		}
		case 106: {
			SpriteTable.load(48);
			SpriteTable.load(12);
			SpriteTable.load(13);
			SpriteTable.load(11);
			SpriteTable.load(2);
			SpriteTable.load(3);
			SpriteTable.load(42);
			SpriteTable.finishLoading(false);
			break;
		}
		}
	}

	/**
	 * Catches in the bag this try, compared against LevelData.bagCapacity.
	 */
	private static int countCaught() {
		int sum = 0;
		// In timed mode the bag holds this try's counted catches plus the extras. In a free hunt
		// only roundCatches exist.
		if (GameScreen.menuChoice == 1) {
			for (int k = 0; k < catchCounts[1].length; k++) {
				sum += catchCounts[1][k] + roundCatches[k];
			}
		} else {
			for (int k = 0; k < roundCatches.length; k++) {
				sum += roundCatches[k];
			}
		}
		return sum;
	}

	/**
	 * Draws the current state. Within each case later calls paint over earlier ones, so the world
	 * comes first and panels and soft keys last. The time-up panel at the end overlays every
	 * state.
	 */
	static void render(Canvas2 g) {
		switch (GameCanvas.currentState) {
		case 102: {
			switch (GameCanvas.subState) {
			// Intro tip over the frozen world; updateGame's subState 0 steps the same tipPages
			// entry.
			case 0: {
				drawWorld(g);
				drawBorder(g);
				drawHud(g);
				drawPlayerMarker(g);
				if (GameScreen.menuChoice == 0) {
					drawTextPanel(g, tipPages[0], (short) 21);
				} else if (GameScreen.menuChoice != 0) {
					drawTextPanel(g, tipPages[1], (short) 21);
				}
				GameCanvas.drawSoftKeys(g, 2, -1);
				break;
			}
			case 1: {
				drawWorld(g);
				drawAnimals(g);
				drawPlayerMarker(g);
				drawBorder(g);
				// The joystick appears only while updateDrag holds both a press point and a drag
				// point, all four coordinates nonzero.
				if (GameCanvas.pointerEnabled && pressX != 0 && dragX != 0 && pressY != 0 && dragY != 0) {
					drawJoystick(g);
				}

				drawHud(g);

				// The pause panel is centred around y 160 and raised by panelY while sliding. Its
				// rows are drawn only once panelY reaches 0.
				if (panelOpen) {
					int arrowSpan;
					int y;
					SpriteTable.drawPanel(g, 15, 160 - (ListMenu.rowHeight * menuCount >> 1) - 10 - panelY,
							210, ListMenu.rowHeight * menuCount + 20);
					int rowCenterY = ListMenu.firstRowY;
					// Rows are centred from ListMenu.firstRowY, one rowHeight apart. The highlight
					// bar uses the shared blinking alpha.
					if (panelY == 0) {
						for (int i = 0; i < ListMenu.itemCount; i++) {
							if (ListMenu.cursor == i) {
								g.setBlendColor(-8775168, -5353674, GameScreen.blinkAlpha);
								g.fillRect(15, rowCenterY - (ListMenu.rowHeight >> 1), 210, ListMenu.rowHeight);
							}

							if (ListMenu.optionValues[i].length > 1) {
								String rowText = GameCanvas.strings[ListMenu.itemPrefixIndex[i]] + " "
										+ GameCanvas.strings[ListMenu.optionValues[i][ListMenu.selectedIndex[i]]];
								TextRenderer.drawString(g, ListMenu.normalFont, rowText, 120, rowCenterY,
										ListMenu.textAnchor, -1);
								// The side arrows sit 20 px beyond each end of the text and are 7
								// px long. They show on three of every four frames, whenever
								// frameCounter & 3 is nonzero.
								arrowSpan = TextRenderer.measureText(0, rowText) + 40;
								y = rowCenterY;

								g.setColor(-1839);
								if (i == ListMenu.cursor && (GameCanvas.frameCounter & 3) > 0) {
									g.fillTriangle(120 - (arrowSpan >> 1) - 7, y, 120 - (arrowSpan >> 1), y - 3,
											120 - (arrowSpan >> 1), y + 3);
									g.fillTriangle(120 + (arrowSpan >> 1), y - 3, 120 + (arrowSpan >> 1) + 7, y,
											120 + (arrowSpan >> 1), y + 3);
								}
							} else {
								TextRenderer.drawString(g, ListMenu.normalFont,
										GameCanvas.strings[ListMenu.optionValues[i][ListMenu.selectedIndex[i]]], 120,
										rowCenterY, ListMenu.textAnchor, -1);
							}

							rowCenterY += ListMenu.rowHeight;
						}
						g.setAlpha(255);
					}
					// The highlight alpha moves 30 per frame between 1 and 255, turning at the
					// ends. drawChoicePanel advances the same pair of GameScreen fields.
					if (GameScreen.blinkDirection == 0) {
						GameScreen.blinkAlpha += 30;
						if (GameScreen.blinkAlpha > 255) {
							GameScreen.blinkAlpha = 255;
							GameScreen.blinkDirection = 1;
						}
					} else {
						GameScreen.blinkAlpha -= 30;
						if (GameScreen.blinkAlpha <= 0) {
							GameScreen.blinkAlpha = 1;
							GameScreen.blinkDirection = 0;
						}
					}

					GameCanvas.drawSoftKeys(g, 2, 3);
				} else {
					// Once a timed level's time is up, only the close key is offered, because
					// updateGame is then just stepping the time-up text.
					if (timeLeft <= 0 && GameScreen.menuChoice != 0) {
						GameCanvas.drawSoftKeys(g, 2, -1);
					} else {
						GameCanvas.drawSoftKeys(g, nearAnimal ? 4 : -1, 1);
					}
				}
				break;
			}
			// The catch prompt over the world, with choiceFlag as the highlighted button. The
			// player marker is not drawn here.
			case 2: {
				drawWorld(g);
				drawAnimals(g);
				drawBorder(g);
				drawHud(g);
				drawChoicePanel(g, catchPromptLines, choiceFlag);
				GameCanvas.drawSoftKeys(g, 2, -1);
				break;
			}
			// Exit confirmation after the pause menu's exit row.
			case 3: {
				drawWorld(g);
				drawBorder(g);
				drawHud(g);
				drawChoicePanel(g, new String[] { GameCanvas.strings[75] }, confirmFlag);
				GameCanvas.drawSoftKeys(g, 2, 3);
				break;
			}
			// Shows the refusal pages picked when the bag is full or no hunters are left.
			case 4: {
				drawWorld(g);
				drawBorder(g);
				drawHud(g);
				drawTextPanel(g, refusalPages, (short) -1);
				GameCanvas.drawSoftKeys(g, 2, -1);
				break;
			}
			}
			break;
		}
		// The results screen opens from the centre. The clip grows 17 px per frame, so at 34 it
		// spans x 103..137, and it reaches the full 240 after 15 frames. The HUD and text appear
		// only then.
		case 103: {
			if (endPhase == 0) {
				if (slideProgress < 240) {
					slideProgress += 17;
				}
				g.setClip(120 - (slideProgress >> 1), 0, slideProgress, 320);
				drawBackdrop(g);
				if (slideProgress >= 240) {
					drawHud(g);
				}
				if (slideProgress >= 240) {
					drawTextPanel(g, new short[][] { { 67 } }, (short) -1);
				}
			} else {
				drawBackdrop(g);
				if (GameScreen.menuChoice == 1) {
					drawTargetBars(g);
					g.setClip(0, 0, 240, 320);
					// The banner is a translucent strip 240 px wide with strings[73] centred on y
					// 160, moved horizontally by bannerX.
					if (levelDone) {
						TextRenderer.layoutLines(new String[] { GameCanvas.strings[73] }, 180, 1);
						int panelH = (TextRenderer.lineCount + 2) * TextRenderer.fontHeight(1);
						int panelTop = 160 - (panelH >> 1);
						g.setColor(-9339100);
						g.setAlpha(221);
						g.fillRect(bannerX, panelTop, 240, panelH);
						g.setAlpha(255);
						TextRenderer.drawParagraph(g, 1, null, 120 + bannerX, 160, 120, TextRenderer.fontHeight(1),
								17, 2, -1, false);
					}
				} else if (GameScreen.menuChoice == 0) {
					drawResultsPanel(g);
				}
				if (slideProgress >= 240) {
					drawHud(g);
				}
			}
			if (slideProgress >= 240) {
				GameCanvas.drawSoftKeys(g, 2, -1);
			}
			// The final clip stays at the opening width until the slide completes, then resets to
			// the full screen.
			g.setClip(120 - (slideProgress >> 1), 0, slideProgress, 320);
			if (slideProgress >= 240) {
				g.setClip(0, 0, 240, 320);
			}
			break;
		}
		// Aiming view: the world with tracks, the aim triangle around the player, then the HUD and
		// the subState overlay.
		case 104: {
			drawWorld(g);
			drawBorder(g);
			drawAnimals(g);

			int aimRadius = aimBoxSize >> 1;

			// Aim marker triangle. Its tip is aimRadius - aimOffset along the heading. The two base
			// corners are aimRadius + aimOffset out, 16 units (1/32 turn) either side of the
			// heading. Adding 128, a quarter turn, turns the sine lookup into a cosine.
			int arrowTipX = (aimRadius - SpriteTable.aimOffset) * SpriteTable.sinTable[(heading + 128) % 512] >> 16;
			int arrowTipY = (aimRadius - SpriteTable.aimOffset) * SpriteTable.sinTable[heading % 512] >> 16;
			int corner1X = (aimRadius + SpriteTable.aimOffset) * SpriteTable.sinTable[(heading + 112) % 512] >> 16;
			int corner1Y = (aimRadius + SpriteTable.aimOffset) * SpriteTable.sinTable[(heading + 496) % 512] >> 16;
			int corner2X = (aimRadius + SpriteTable.aimOffset) * SpriteTable.sinTable[(heading + 16 + 128) % 512] >> 16;
			int corner2Y = (aimRadius + SpriteTable.aimOffset) * SpriteTable.sinTable[(heading + 16) % 512] >> 16;

			// The aim tip is stored in 24.8 map coordinates, and each axis is stored only while it
			// lies on the map, so the previous value stays at the edges.
			if (playerX + arrowTipX >> 8 >= 0 && playerX + arrowTipX >> 8 < layers[0][0].length * tileWidth) {
				targetX = playerX + arrowTipX;
			}
			if (playerY + arrowTipY >> 8 >= 0 && playerY + arrowTipY >> 8 < layers[0].length * tileHeight) {
				targetY = playerY + arrowTipY;
			}

			// From here on the triangle is in screen space, offset by the player's screen
			// position.
			arrowTipX += playerScreenX;
			arrowTipY += playerScreenY;
			corner1X += playerScreenX;
			corner1Y += playerScreenY;
			corner2X += playerScreenX;
			corner2Y += playerScreenY;

			// When a shot is possible, the triangle blends the target animal's palette colour in 8
			// steps of 32, cycling every 8 frames; otherwise it is grey.
			if (canShoot)
				g.setBlendColor(GameCanvas.palette[animalKinds[pressedAnimal]], -1,
						(GameCanvas.frameCounter % 8) << 5);
			else
				g.setColor(-7829368);

			g.fillTriangle(arrowTipX, arrowTipY, corner1X, corner1Y, corner2X, corner2Y);
			g.setColor(0xffffff);
			g.drawTriangle(arrowTipX, arrowTipY, corner1X, corner1Y, corner2X, corner2Y);

			drawHud(g);
			switch (GameCanvas.subState) {
			case 6: {
				drawTextPanel(g, tipPages[2], (short) 21);
				GameCanvas.drawSoftKeys(g, 2, -1);
				break;
			}
			case 7: {
				SpriteTable.drawPanel(g, 15, tipY, 210, 40);
				TextRenderer.drawString(g, 1, GameCanvas.strings[74], 120, tipY + 20, 3, -1);
				GameCanvas.drawSoftKeys(g, (canShoot) ? 2 : -1, 3);
				break;
			}
			// Shot effect: each frame the cell size doubles, and every cell of mapImage is filled
			// with the colour of the pixel 5 px inside it. This pixelates the cached map in place,
			// which is why returning to play later rebuilds the cache.
			case 8: {
				shotStep <<= 1;
				Canvas2 pixelGraphics = mapImage.getGraphics();
				// Cells start at 10,10 and cover the view plus one tile on each axis.
				for (int gridX = 10; gridX < 220 + tileWidth; gridX += shotStep) {
					for (int gridY = 10; gridY < playHeight + tileHeight; gridY += shotStep) {
						int[] colorBuffer = new int[1];
						mapImage.getRGB(colorBuffer, 0, 1, gridX + 5, gridY + 5, 1, 1);
						pixelGraphics.setColor(colorBuffer[0]);
						pixelGraphics.fillRect(gridX, gridY, shotStep, shotStep);
					}
				}
				GameCanvas.drawSoftKeys(g, (canShoot) ? 2 : -1, 3);
				break;
			}
			}
			break;
		}
		case 105: {
			drawBackdrop(g);
			if (briefingPhase == 0) {
				TextRenderer.layoutLines(briefingLines, 195, 0);
				int panelH = TextRenderer.fontHeight(0) * (TextRenderer.lineCount + 1);
				SpriteTable.drawPanel(g, 15, 160 - (panelH >> 1) + SpriteTable.sprites[15].getCenterY(),
						210, panelH);
				TextRenderer.drawParagraph(g, 0, briefingLines, 120, 160 + SpriteTable.sprites[15].getCenterY(),
						210, TextRenderer.fontHeight(0), 17, 2, -1, false);
			} else if (briefingPhase == 1) {
				drawTargetBars(g);
			}

			GameCanvas.drawSoftKeys(g, 2, -1);
			drawHud(g);
			break;
		}
		case 106: {
			g.drawImage(SpriteTable.sprites[48], 0, 0, 0);
			int prevColor = TextRenderer.getColor(0);
			TextRenderer.setColor(0, -64251);
			TextRenderer.drawParagraph(g, 0, new String[] { GameCanvas.strings[80] }, 120,
					160 + (SpriteTable.sprites[2].getWidth() >> 1), 184, TextRenderer.fontHeight(0), 3, 2,
					charIndex, true);
			TextRenderer.setColor(0, prevColor);
			GameCanvas.drawSoftKeys(g, 2, -1);
			break;
		}
		}

		// With zero seconds left in a timed level, the time-up panel is drawn over any state and
		// the pause menu is told to close.
		if (GameScreen.menuChoice == 1 && timeLeft == 0) {
			redrawNeeded = true;
			menuOpen = false;

			drawTextPanel(g, new short[][] { { 77 } }, (short) 76);
		}
	}

	/**
	 * Draws the top bar: hunter icons, the compass, four catch counters (not on states 103, 105
	 * and 201), and the timer in timed mode. It restores the caller's font set at the end.
	 */
	public static void drawHud(Canvas2 g) {
		int prevFontSet, hudCenterY;
		hudCenterY = SpriteTable.sprites[15].getCenterY();
		// The HUD always uses font set 1, and the previous set is restored at the end.
		prevFontSet = TextRenderer.getFontSet();
		TextRenderer.setFontSet(1);
		g.setClip(0, 0, 240, 320);
		g.drawImage(SpriteTable.sprites[15], 0, 0, 0);
		if (GameCanvas.currentState != 103 && GameCanvas.currentState != 105 && GameCanvas.currentState != 201) {
			g.drawImage(SpriteTable.sprites[16], 0, SpriteTable.sprites[15].getHeight(), 0);
		}

		// Sprite 11 holds two half-width frames side by side. Each hunter slot clips to one half
		// and shifts the image left by half its width for used hunters, so remaining and used
		// hunters show different frames.
		int slot = SpriteTable.sprites[11].getWidth() >> 1;
		for (int j = 0; j < hunterSlots; j++) {
			g.setClip(hudMargin + slot * j, 0, SpriteTable.sprites[11].getWidth() >> 1, 320);
			if (j < huntersLeft) {
				g.drawImage(SpriteTable.sprites[11], hudMargin + slot * j,
						SpriteTable.sprites[15].getCenterY() - (SpriteTable.sprites[11].getHeight() >> 1), 0);
			} else {
				g.drawImage(SpriteTable.sprites[11],
						-(SpriteTable.sprites[11].getWidth() >> 1) + hudMargin + slot * j,
						SpriteTable.sprites[15].getCenterY() - (SpriteTable.sprites[11].getHeight() >> 1), 0);
			}
		}
		g.setClip(0, 0, 240, 320);
		// The compass background is one half-width part of sprite 51, clipped and placed left of
		// the ring.
		int s = SpriteTable.sprites[51].getWidth() / 5;

		g.setClip(206 - (SpriteTable.sprites[51].getWidth() >> 2) - (SpriteTable.sprites[51].getWidth() >> 1)
				- s, hudCenterY - (SpriteTable.sprites[51].getHeight() >> 1),
				SpriteTable.sprites[51].getWidth() >> 1, SpriteTable.sprites[51].getHeight());

		g.drawImage(SpriteTable.sprites[51], 206 - (SpriteTable.sprites[51].getWidth() >> 1)
				- (SpriteTable.sprites[51].getWidth() >> 2) - s, hudCenterY, 3);
		g.setClip(0, 0, 240, 320);
		g.setColor(-3885163);
		// A 16 px circle at x 198..214 centred on the compass point (206, hudCenterY).
		int ringSize = 16;
		int ringX = 198;
		int ringY = hudCenterY - (ringSize >> 1);
		g.graphics.drawRoundRect(ringX, ringY, ringSize, ringSize, ringSize, ringSize);

		g.setColor(-1672958);
		for (int p = 0; p < arrowPoints.length; p++) {
			// Rotates each arrow point around the compass centre (206, hudCenterY). The needle
			// jitters by up to 8 units, about 1/64 turn, each frame.
			int cos = SpriteTable.sinTable[(goalAngle + wobble + 128) % 512];
			int sin = SpriteTable.sinTable[(goalAngle + wobble) % 512];
			int[] rotated = new int[arrowPoints[p].length];
			for (int idx = 0; idx < arrowPoints[p].length; idx += 2) {
				rotated[idx] = 206 + (arrowPoints[p][idx] * cos >> 16) - (arrowPoints[p][idx + 1] * sin >> 16);
				rotated[idx + 1] = hudCenterY + (arrowPoints[p][idx] * sin >> 16) + (arrowPoints[p][idx + 1] * cos >> 16);
			}
			if (arrowPoints[p].length == 4) {
				g.drawLine(rotated[0], rotated[1], rotated[2], rotated[3]);
			} else if (arrowPoints[p].length == 6) {
				g.fillTriangle(rotated[0], rotated[1], rotated[2], rotated[3], rotated[4], rotated[5]);
			} else if (arrowPoints[p].length == 8) {
				g.fillTriangle(rotated[0], rotated[1], rotated[2], rotated[3], rotated[4], rotated[5]);
				g.fillTriangle(rotated[0], rotated[1], rotated[4], rotated[5], rotated[6], rotated[7]);
			}
		}
		// A new jitter is drawn after the needle, so the next frame's needle is offset.
		wobble = GameCanvas.randomRange(-8, 8);

		// Catch counters
		if (GameCanvas.currentState != 103 && GameCanvas.currentState != 105 && GameCanvas.currentState != 201) {
			// Only kinds 0..3 get a HUD counter. Each slot clips one seventh of sprite 14, with
			// sprite 41 behind the number.
			for (int i = 0; i < 4; i++) {
				g.setClip(120 - (SpriteTable.sprites[14].getWidth() / 7 << 1)
						- (SpriteTable.sprites[41].getWidth() << 1) - (SpriteTable.sprites[41].getWidth() >> 1)
						+ (SpriteTable.sprites[14].getWidth() / 7 + SpriteTable.sprites[41].getWidth()
								+ (SpriteTable.sprites[41].getWidth() >> 2)) * i,
						SpriteTable.sprites[15].getHeight() + (SpriteTable.sprites[16].getHeight() >> 1)
								- (SpriteTable.sprites[14].getHeight() >> 1),
						SpriteTable.sprites[14].getWidth() / 7, SpriteTable.sprites[14].getHeight());
				// The strip is shifted so that, with anchor 3 centring it, frame i of the seven
				// lands inside slot i's clip.
				g.drawImage(SpriteTable.sprites[14],
						120 - (SpriteTable.sprites[14].getWidth() / 7 << 1)
								- (SpriteTable.sprites[41].getWidth() << 1)
								- (SpriteTable.sprites[41].getWidth() >> 1)
								+ (SpriteTable.sprites[14].getWidth() / 7 + SpriteTable.sprites[41].getWidth()
										+ (SpriteTable.sprites[41].getWidth() >> 2)) * i
								- (SpriteTable.sprites[14].getWidth() / 7 >> 1)
								+ (SpriteTable.sprites[14].getWidth() / 7 << 2)
								- i * (SpriteTable.sprites[14].getWidth() / 7),
						SpriteTable.sprites[15].getHeight() + (SpriteTable.sprites[16].getHeight() >> 1), 3);

				g.setClip(0, 0, 240, 320);
				g.drawImage(SpriteTable.sprites[41],
						120 - (SpriteTable.sprites[14].getWidth() / 7 << 1)
								- (SpriteTable.sprites[41].getWidth() >> 1)
								+ (SpriteTable.sprites[41].getWidth() >> 2)
								+ (SpriteTable.sprites[14].getWidth() / 7 + SpriteTable.sprites[41].getWidth()
										+ (SpriteTable.sprites[41].getWidth() >> 2)) * i,
						SpriteTable.sprites[15].getHeight() + (SpriteTable.sprites[16].getHeight() >> 1), 3);

				// The shown count is this try's counted catches plus the extras, which in a free
				// hunt is roundCatches alone.
				TextRenderer.drawString(g, 0, "" + (catchCounts[1][i] + roundCatches[i]),
						120 - (SpriteTable.sprites[14].getWidth() / 7 << 1)
								- (SpriteTable.sprites[41].getWidth() >> 1)
								+ (SpriteTable.sprites[41].getWidth() >> 2)
								+ (SpriteTable.sprites[14].getWidth() / 7 + SpriteTable.sprites[41].getWidth()
										+ (SpriteTable.sprites[41].getWidth() >> 2)) * i,
						SpriteTable.sprites[15].getHeight() + (SpriteTable.sprites[16].getHeight() >> 1), 3,
						-1);
			}
		}

		// Only timed levels show the clock; its number is timeLeft in seconds.
		if (GameScreen.menuChoice == 1) {
			g.setClip(120 - (SpriteTable.sprites[51].getWidth() >> 1),
					hudCenterY - (SpriteTable.sprites[51].getHeight() >> 1),
					SpriteTable.sprites[51].getWidth() >> 1, SpriteTable.sprites[51].getHeight());
			g.drawImage(SpriteTable.sprites[51], 120 - (SpriteTable.sprites[51].getWidth() >> 1),
					hudCenterY - (SpriteTable.sprites[51].getHeight() >> 1), 0);
			g.setClip(0, 0, 240, 320);
			TextRenderer.drawString(g, 0, "" + timeLeft, 120 + (SpriteTable.sprites[51].getWidth() >> 2), hudCenterY,
					6, -1);
		}

		TextRenderer.setFontSet(prevFontSet);
	}

	/**
	 * Per-frame driver for a drawTextPanel panel; it returns true while the panel is open and
	 * false once, when it has slid out. Sliding in removes half the offset plus 1 each frame: 320,
	 * 159, 79, 39, 19, 9, 4, 1, 0, which takes 8 frames. Sliding out adds 41 per frame until
	 * reaching 320.
	 */
	public static boolean stepText(short[][] textIds) {
		// Typewriter effect: once the panel is in place, one more character is revealed each
		// frame.
		if (slideOffset == 0) {
			charIndex++;
		}
		if (!textFinished) {
			// The offset halves on each step, so the slide-in decelerates toward zero.
			if (slideOffset > 0) {
				slideOffset -= (slideOffset >> 1) + 1;
			} else {
				slideOffset = 0;
				idleTicks++;
			}

			// Keys 5, 4, 15 or touch zone 0 advance. The first press shows the rest of the page if
			// it is still typing, the next turns the page, and on the last page it starts the
			// slide out.
			if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
					|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
				// Only the first string of a page controls typing progress, matching
				// drawTextPanel, which draws only that string.
				if (charIndex < GameCanvas.strings[textIds[pageIndex][0]].length() - 1) {
					charIndex = GameCanvas.strings[textIds[pageIndex][0]].length();
				} else if (pageIndex < textIds.length - 1) {
					charIndex = 0;
					pageIndex++;
					idleTicks = 0;
					redrawNeeded = true;
				} else {
					textFinished = true;
					slideOffset = 0;
				}
			}
		} else {
			// After sliding out, all shared panel fields are reset so the next panel starts at
			// page 0 off screen.
			if (slideOffset >= 320) {
				slideOffset = 320;
				charIndex = 0;
				idleTicks = 0;
				pageIndex = 0;
				textFinished = false;
				redrawNeeded = true;
				return false;
			}
			slideOffset += 41;
		}
		return true;
	}

	/**
	 * Same stepping as stepText, but the pages carry their own strings. The first line of each
	 * page drives the typing check, while drawLinesPanel draws all of the page's lines.
	 */
	public static boolean stepTextLines(String[][] textLines) {
		if (slideOffset == 0) {
			charIndex++;
		}
		if (!textFinished) {
			if (slideOffset > 0) {
				slideOffset -= (slideOffset >> 1) + 1;
			} else {
				slideOffset = 0;

				idleTicks++;
			}

			if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
					|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
				if (charIndex < textLines[pageIndex][0].length() - 1) {
					charIndex = textLines[pageIndex][0].length();
				} else if (pageIndex < textLines.length - 1) {
					charIndex = 0;
					pageIndex++;
					idleTicks = 0;
					redrawNeeded = true;
				} else {
					textFinished = true;
					slideOffset = 0;
				}
			}
		} else {
			if (slideOffset >= 320) {
				slideOffset = 320;
				charIndex = 0;
				pageIndex = 0;
				idleTicks = 0;
				textFinished = false;
				redrawNeeded = true;
				return false;
			}
			slideOffset += 41;
		}
		return true;
	}

	/**
	 * Yes/no dialog. It returns 0 while open, then 1 for the left choice or 2 for the right once
	 * the panel has slid out. leftSelected[0] holds the current selection. Keys 2/14 pick left
	 * and 3/16 pick right; key 6 or touch zone 1 answers with the right choice.
	 */
	public static int updateMenuChoice(boolean[] leftSelected) {
		if (!textFinished) {
			if (slideOffset > 0) {
				slideOffset -= (slideOffset >> 1) + 1;
				armed = false;
				armedExit = false;
			} else {
				slideOffset = 0;
				idleTicks++;
			}

			// Confirm keys close the dialog with whatever side is currently selected.
			if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
					|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
				textFinished = true;
				slideOffset = 0;
			}
			// Key 6 or touch zone 1 acts as "no": it selects the right side and closes.
			if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.consumeTouchZone(1)) {
				leftSelected[0] = false;
				textFinished = true;
				slideOffset = 0;
			}

			// Keys 2/14 and 3/16 only move the selection; they do not close.
			if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 14, true)) {
				leftSelected[0] = true;
			} else {
				if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 16, true)) {
					leftSelected[0] = false;
				}
			}

			// Second frame after a valid release: armed and armedExit are both set, so the dialog
			// closes with the side chosen by touch.
			if (!GameCanvas.isPointerActive(false, true)) {
				if (armed && armedExit) {
					armed = false;
					armedExit = false;
					textFinished = true;
					slideOffset = 0;
				}
			}

			if (GameCanvas.isPointerActive(false, true)) {
				armed = false;
				// Only touches in the button band, y 240 up to 280 plus one line of font 1, select
				// a side. The left half of the screen means leftSelected[0] = true.
				if (GameCanvas.ptry[0] > 240 && GameCanvas.ptry[0] < 280 + TextRenderer.fontHeight(1)) {
					armed = true;
					pressSide = (GameCanvas.ptrx1[0] > 0 && GameCanvas.ptrx1[0] < 120) ? 0 : 1;
					pointerSide = (GameCanvas.ptrx[0] > 0 && GameCanvas.ptrx[0] < 120) ? 0 : 1;

					leftSelected[0] = pointerSide == 0;
				}
			} else {
				// First frame after release: if the press point (ptrx1) and the current point were
				// on the same half, the release counts as a tap on that button.
				if (armed) {
					if (pressSide == pointerSide) {
						armedExit = true;
					}
				}
			}
		} else {
			// The result is returned once, after the panel is fully off screen. charIndex is left
			// as it is, unlike in stepText.
			if (slideOffset >= 320) {
				slideOffset = 320;
				pageIndex = 0;
				textFinished = false;
				idleTicks = 0;
				if (leftSelected[0]) {
					return 1;
				}
				return 2;
			}
			slideOffset += 41;
		}

		return 0;
	}

	/**
	 * Timed mode only: moves this try's counted catches and score into the banked row 0 and zeroes
	 * row 1, so isLevelWon can compare row 0 alone.
	 */
	private static void shiftScores() {
		if (GameScreen.menuChoice == 1) {
			for (int i = 0; i < 5; i++) {
				catchCounts[0][i] += catchCounts[1][i];
				catchCounts[1][i] = 0;
			}

			for (int i = 0; i < scoreCounts[1][0]; i++) {
				scoreCounts[0][0]++;
			}
			scoreCounts[1][0] = 0;
		}
	}

	/**
	 * Adds this round to the saved totals, then clears the round-only counters. In a timed retry
	 * only the extras are added. Otherwise a timed level also adds the banked row 0, which
	 * shiftScores has filled.
	 */
	private static void flushRound() {
		// Free hunts never take this branch, because retrying is only set with menuChoice 1.
		if (retrying && GameScreen.menuChoice != 0) {
			for (int i = 0; i < catchCounts[0].length; i++) {
				totalCatches[i] += roundCatches[i];
			}
			totalScore[0] += roundScore[0];
		} else {
			for (int i = 0; i < catchCounts[0].length; i++) {
				if (GameScreen.menuChoice == 1) {
					totalCatches[i] += catchCounts[0][i];
				}
				totalCatches[i] += roundCatches[i];
			}

			if (GameScreen.menuChoice == 1) {
				totalScore[0] += scoreCounts[0][0];
			}
			totalScore[0] += roundScore[0];
		}

		for (int i = 0; i < roundCatches.length; i++) {
			roundCatches[i] = 0;
		}
		for (int i = 0; i < roundScore.length; i++) {
			roundScore[i] = 0;
		}
	}

	/**
	 * Reads only the banked row 0, so shiftScores must run first. Catch targets need every kind's
	 * banked count to reach its target; level 0 ({2,0,0,0,0}) needs catchCounts[0][0] >= 2.
	 */
	private static boolean isLevelWon() {
		boolean result = true;

		if (levelTargets[currentLevel].length > 1) {
			for (int i = 0; i < levelTargets[currentLevel].length; i++) {
				if ((levelTargets[currentLevel][i] > catchCounts[0][i])) {
					result = false;
				}
			}
		} else {
			if (levelTargets[currentLevel][0] > scoreCounts[0][0]) {
				result = false;
			}
		}

		// A free hunt has no targets, so the result there is always false and the results confirm
		// returns to play.
		if (GameScreen.menuChoice == 1) {
			return result;
		}
		return false;
	}

	/**
	 * Rows are 5 for catch targets, 1 for a score target and 6 for free-hunt results, each sprite
	 * 14 height + 7 px apart. With sprite 14 45 px tall, 6 rows take 52 * 6 - 7 = 305 px; against
	 * a 290 px viewport scrollMin becomes 290 - 305 - 45 = -60.
	 */
	private static void layoutScroll() {
		int rows = GameScreen.menuChoice == 1 ? (levelTargets[currentLevel].length > 1 ? 5 : 1) : 6;
		int contentH = (SpriteTable.sprites[14].getHeight() + 7) * rows - 7;
		int viewport = 320 - SpriteTable.sprites[15].getHeight();
		if (contentH > viewport)
			scrollMin = (viewport - contentH) - SpriteTable.sprites[14].getHeight();
		else
			scrollMin = 0;
		scrollPos = 0;
	}

	/**
	 * Builds the bar widths from the counts. Banked counts are first capped at the target, and the
	 * try's count at whatever remains.
	 */
	private static void initRoundBars() {
		slotFill = new int[5][5];
		scoreFill = new int[2][1];
		if (levelTargets[currentLevel].length > 1) {
			for (int i = 0; i < 5; i++) {
				// Capping keeps the banked segment plus the try segment within the 144 px bar.
				if (catchCounts[0][i] > levelTargets[currentLevel][i]) {
					catchCounts[0][i] = levelTargets[currentLevel][i];
				}
				if (levelTargets[currentLevel][i] > 0) {
					// Width is 144 * count / target, kept in 24.8 fixed point. Banked 1 of a
					// target of 2 gives 72 px, stored as 18432.
					slotFill[0][i] = ((144 * catchCounts[0][i]) / levelTargets[currentLevel][i]) << 8;
				}
				if ((catchCounts[0][i] + catchCounts[1][i]) > levelTargets[currentLevel][i]) {
					catchCounts[1][i] = levelTargets[currentLevel][i] - catchCounts[0][i];
				}
				if (levelTargets[currentLevel][i] > 0) {
					slotFill[1][i] = ((144 * catchCounts[1][i]) / levelTargets[currentLevel][i]) << 8;
				}
			}
		} else {
			scoreFill[0][0] = ((144 * scoreCounts[0][0]) / levelTargets[currentLevel][0]) << 8;
			scoreFill[1][0] = ((144 * scoreCounts[1][0]) / levelTargets[currentLevel][0]) << 8;
		}

		// slotFillRef and scoreFillRef are the same arrays as slotFill and scoreFill, not copies.
		// When drawTargetBars drains the Ref row [1], the drawn current segment shrinks by the
		// same amount that row [0] grows.
		slotFillRef = slotFill;
		scoreFillRef = scoreFill;
		charIndex = 0;
		for (int i = 0; i < hitCounts.length; i++) {
			hitCounts[i] = 0;
		}
	}

	/**
	 * Copies the saved totals and this round's catches into the display arrays that
	 * drawResultsPanel animates, so the real counters are not changed by the animation.
	 */
	private static void snapshotRound() {
		for (int i = 0; i < 5; i++) {
			displayCounts[0][i] = totalCatches[i];
			displayCounts[1][i] = roundCatches[i];
		}
		for (int i = 0; i < flashed.length; i++) {
			flashed[i] = false;
		}
		for (int i = 0; i < flashScale.length; i++) {
			// Kinds caught this round start enlarged, while the others start at normal size.
			if (displayCounts[1][i] > 0) {
				flashScale[i] = 600;
			} else {
				flashScale[i] = 256;
			}
		}
		// displayTotals counts the round score into the total score one point per frame.
		displayTotals[0] = totalScore[0];
		displayTotals[1] = roundScore[0];
	}

	/**
	 * Free-hunt results: one bar per kind 0..3, an empty row, then the total score row. Each catch
	 * moves from the round count into the total count every 12 frames with a flash, and the score
	 * counts up one point per frame.
	 */
	private static void drawResultsPanel(Canvas2 g) {
		int slotW = SpriteTable.sprites[14].getWidth() / 7;
		int sideW = SpriteTable.sprites[2].getWidth() >> 2;
		int scrollW = SpriteTable.sprites[42].getWidth() >> 1;
		int contentW;
		int left;
		int gap;
		// When the list scrolls, the width reserves room for the scroll arrows and the spare space
		// is split around the content.
		if (scrollMin != 0) {
			contentW = scrollW + 144 + slotW;
			int halfSpare = (240 - sideW - contentW) >> 1;
			left = (sideW + 240 >> 1) - (contentW >> 1) - (halfSpare >> 1);
			gap = halfSpare - (halfSpare >> 1);
		} else {
			contentW = slotW + 144;
			gap = (240 - sideW - contentW) / 3;
			left = (sideW + 240 >> 1) - (contentW >> 1) - (gap >> 1);
		}
		int hudHalf = SpriteTable.sprites[15].getHeight() >> 1;
		int rowH = SpriteTable.sprites[14].getHeight() + 7;
		// Centres six sprite-14 rows on the area below the HUD and adds the current scroll offset.
		int y = hudHalf + 160 + scrollPos - 17 - (SpriteTable.sprites[14].getHeight() * 6 >> 1);
		if (scrollMin != 0) {
			y += SpriteTable.sprites[14].getCenterY();
		}
		for (int i = 0; i < 5; i++) {
			// The fifth kind is skipped on this screen
			if (i == 4) {
				i++;
			}
			int off = i >= 4 ? 1 : 0;
			g.setClip(0, 0, 240, 320);
			g.setColor(-1839);
			g.fillRect(left + gap + slotW - 3, y + scrollPos, 150, SpriteTable.sprites[14].getHeight());
			g.setColor(-144896);
			g.fillRect(left + gap + slotW, y + scrollPos + 3, 144, SpriteTable.sprites[14].getHeight() - 6);
			if (i < 4) {
				// Every 12th frame one round catch of this kind is added to the shown total and
				// the row flashes at scale 700.
				if (GameCanvas.frameCounter % 12 == 0 && displayCounts[1][i] > 0) {
					displayCounts[1][i]--;
					displayCounts[0][i]++;
					flashScale[i] = 700;
				}
				g.setClip(0, 0, 240, 320);
				int prevColor = TextRenderer.getColor(1);
				TextRenderer.setColor(1, -65022);
				if (TextRenderer.getFontSet() == 1) {
					TextRenderer.drawString(g, 1, "" + displayCounts[0][i], left + gap + slotW + 72,
							y + scrollPos + SpriteTable.sprites[14].getCenterY(), 3, -1, flashScale[i]);
				} else {
					TextRenderer.drawString(g, 1, "" + displayCounts[0][i], left + gap + slotW + 72,
							y + scrollPos + SpriteTable.sprites[14].getCenterY(), 3, -1);
				}
				TextRenderer.setColor(1, prevColor);
				// Scaling the icon is done only with font set 1, the same condition as the scaled
				// number above.
				if (TextRenderer.getFontSet() == 1) {
					g.setScale(256 + (flashScale[i] >> 3), 256 + (flashScale[i] >> 3));
				}
				g.drawRegion(SpriteTable.sprites[14], slotW * (i + off), 0, slotW,
						SpriteTable.sprites[14].getHeight(), 0, left + (slotW >> 1),
						y + scrollPos + (rowH >> 1) - 3, 3);
				if (TextRenderer.getFontSet() == 1) {
					g.setScale(256, 256);
				}
				// The flash shrinks by 24 per frame and stops at normal size 256.
				if (flashScale[i] > 256) {
					flashScale[i] -= 24;
					if (flashScale[i] < 256) {
						flashScale[i] = 256;
					}
				}
			}

			y += rowH;

			// After kind 3 an extra row is skipped. The loop's last pass (i = 5) draws only the
			// bar frame of the total row, whose number and sprite-14 frame 6 are drawn after the
			// loop one row above the final y.
			if (i == 3) {
				y += rowH;
			}
		}
		if (displayTotals[1] > 0) {
			displayTotals[1]--;
			displayTotals[0]++;
		}
		g.setClip(0, 0, 240, 320);
		int prevColor = TextRenderer.getColor(1);
		TextRenderer.setColor(1, -65022);
		TextRenderer.drawString(g, 1, "" + displayTotals[0], left + gap + slotW + 72,
				y + scrollPos - (rowH >> 1) - 3, 3, -1);
		TextRenderer.setColor(1, prevColor);
		// Frame 6 of sprite 14 marks the score row.
		g.drawRegion(SpriteTable.sprites[14], slotW * 6, 0, slotW, SpriteTable.sprites[14].getHeight(), 0,
				left, y + scrollPos - rowH, 0);
		GameScreen.drawArrows(g, left + contentW - scrollW + (gap << 1),
				SpriteTable.sprites[15].getHeight(), 0);
	}

	/**
	 * Timed-level bars: per kind, or a single score bar. Each bar shows the banked part, then this
	 * try's part, in a second colour. On the results state 103 this try's part drains into the
	 * banked part each frame, and a "reached" label appears when the target is met.
	 */
	private static void drawTargetBars(Canvas2 g) {
		int hudHalf = SpriteTable.sprites[15].getHeight() >> 1;
		int slotW = SpriteTable.sprites[14].getWidth() / 7;
		int sideW = SpriteTable.sprites[2].getWidth() >> 2;
		int scrollW = SpriteTable.sprites[42].getWidth() >> 1;
		int contentW;
		int left;
		int gap;
		if (scrollMin != 0) {
			contentW = scrollW + 150 + slotW;
			int halfSpare = (240 - sideW - contentW) / 2;
			left = (sideW + 240 >> 1) - (contentW >> 1) - (halfSpare >> 1);
			gap = halfSpare - (halfSpare >> 1);
		} else {
			contentW = slotW + 150;
			gap = (240 - sideW - contentW) / 3;
			left = (sideW + 240 >> 1) - (contentW >> 1) - (gap >> 1);
		}
		int rowH = SpriteTable.sprites[14].getHeight() + 7;
		int y = SpriteTable.sprites[15].getHeight() + (320 - SpriteTable.sprites[15].getHeight() >> 1)
				- (rowH * 5 >> 1);
		if (scrollMin != 0) {
			y += SpriteTable.sprites[14].getCenterY();
		}
		// Catch targets draw all five kinds. Kinds with no target get dim colours and sprite 0
		// over the bar.
		if (levelTargets[currentLevel].length > 1) {
			for (int i = 0; i < 5; i++) {
				g.setClip(left, y + scrollPos, slotW, SpriteTable.sprites[14].getHeight());
				// The fifth row uses the next icon frame, except on the last level.
				int imgSel = i == 4 && currentLevel < levelCount - 1 ? 1 : 0;
				g.drawImage(SpriteTable.sprites[14], left - slotW * (i + imgSel), y + scrollPos, 0);
				g.setClip(0, 0, 240, 320);
				// Brighter frame and background for kinds that have a target, dim ones for kinds
				// without.
				if (levelTargets[currentLevel][i] > 0) {
					g.setColor(-1839);
				} else {
					g.setColor(-10132124);
				}
				g.fillRect(left + gap + slotW - 3, y + scrollPos, 150, SpriteTable.sprites[14].getHeight());
				if (levelTargets[currentLevel][i] > 0) {
					g.setColor(-10209273);
				} else {
					g.setColor(-3881788);
				}
				g.fillRect(left + gap + slotW, y + scrollPos + 3, 144, SpriteTable.sprites[14].getHeight() - 6);
				if (levelTargets[currentLevel][i] == 0) {
					SpriteTable.drawSprite(0, left + gap + slotW + 72,
							y + scrollPos + SpriteTable.sprites[14].getCenterY(), 0);
				}
				// Banked width first, then this try's width starting where it ends.
				g.setColor(-144896);
				g.fillRect(left + gap + slotW, y + scrollPos + 3, slotFill[0][i] >> 8,
						SpriteTable.sprites[14].getHeight() - 6);
				g.setColor(-4755683);
				g.fillRect(left + gap + slotW + (slotFill[0][i] >> 8), y + scrollPos + 3, slotFill[1][i] >> 8,
						SpriteTable.sprites[14].getHeight() - 6);
				// On the results screen, banked plus try counts decide the label. In the briefing,
				// the banked count alone must reach the target, with no try part still shown.
				boolean qualify;
				if (GameCanvas.currentState == 103) {
					qualify = levelTargets[currentLevel][i] > 0
							&& catchCounts[0][i] + catchCounts[1][i] >= levelTargets[currentLevel][i];
				} else {
					qualify = levelTargets[currentLevel][i] > 0
							&& catchCounts[0][i] >= levelTargets[currentLevel][i] && slotFill[1][i] <= 0;
				}
				if (qualify) {
					// The label is strings[72] plus " + n" for extra catches. The suffix is
					// dropped when the text would reach the 144 px bar width, and nothing is drawn
					// if even the bare label is too wide.
					String label = (roundCatches[i] > 0) ? (" + " + roundCatches[i]) : "";

					if (TextRenderer.measureText(0, GameCanvas.strings[72] + label) >= 144) {
						label = "";
					}

					if (TextRenderer.measureText(0, GameCanvas.strings[72] + label) < 144) {
						int prevColor = TextRenderer.getColor(0);
						TextRenderer.setColor(0, -65022);
						TextRenderer.drawString(g, 0, GameCanvas.strings[72] + label, left + gap + slotW + 72,
								y + scrollPos + SpriteTable.sprites[14].getCenterY(), 3, -1);
						TextRenderer.setColor(0, prevColor);
					}

					hitCounts[i]++;
				}
				// slotFillRef is the same array as slotFill, so taking a quarter of the try part
				// plus 1 away and adding it to the banked part keeps the total width. 18432 moves
				// 4609, then 3456 and so on, until it reaches 0.
				if (GameCanvas.currentState == 103 && slotFill[1][i] > 0) {
					int growRate = (slotFillRef[1][i] >> 2) + 1;
					slotFillRef[1][i] -= growRate;
					slotFill[0][i] += growRate;
				}
				y += SpriteTable.sprites[14].getHeight() + 7;
			}
		} else {
			int barY = 160 + scrollPos + hudHalf - (SpriteTable.sprites[2].getHeight() >> 2)
					- (SpriteTable.sprites[14].getHeight() >> 1);
			int barH = SpriteTable.sprites[14].getHeight();
			g.setClip(left, barY, slotW, barH);
			g.drawImage(SpriteTable.sprites[14], left - slotW * 6, barY, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(-1839);
			g.fillRect(left + gap + slotW - 3, barY, 150, barH);
			g.setColor(-10209273);
			g.fillRect(left + gap + slotW, barY + 3, 144, barH - 6);
			g.setColor(-144896);
			int hitW = scoreFill[0][0] >> 8;
			if (scoreFill[0][0] < (144 << 8) && (scoreFill[0][0] >> 8) == 144) {
				hitW = (scoreFill[0][0] >> 8) - 1;
			}
			g.fillRect(left + gap + slotW, barY + 3, hitW, barH - 6);
			g.setColor(-4755683);
			g.fillRect(left + gap + slotW + (scoreFill[0][0] >> 8), barY + 3, scoreFill[1][0] >> 8, barH - 6);
			// Score bars check the opposite sums to the catch bars: the results screen uses the
			// banked score, the briefing banked plus try.
			boolean qualify;
			if (GameCanvas.currentState == 103) {
				qualify = scoreCounts[0][0] >= levelTargets[currentLevel][0];
			} else {
				qualify = scoreCounts[0][0] + scoreCounts[1][0] >= levelTargets[currentLevel][0];
			}
			if (qualify) {
				String data = (roundScore[0] > 0) ? (" + " + roundScore[0]) : "";

				if (TextRenderer.measureText(0, GameCanvas.strings[72] + data) >= 144) {
					data = "";
				}

				int prevColor = TextRenderer.getColor(0);
				TextRenderer.setColor(0, -65022);

				if (TextRenderer.measureText(0, GameCanvas.strings[72] + data) < 144) {
					TextRenderer.drawString(g, 0, GameCanvas.strings[72] + data, left + gap + slotW + 72,
							barY + (barH >> 1), 3, charIndex);
				}
				TextRenderer.setColor(0, prevColor);

				// The label is typed one character per frame, using the shared charIndex reset by
				// initRoundBars.
				charIndex++;
			}
			if (GameCanvas.currentState == 103 && scoreFill[1][0] > 0) {
				int growRate = (scoreFillRef[1][0] >> 2) + 1;
				scoreFillRef[1][0] -= growRate;
				scoreFill[0][0] += growRate;
			}
		}

		GameScreen.drawArrows(g, left + contentW - scrollW + (gap << 1),
				SpriteTable.sprites[15].getHeight(), 0);
	}

	/**
	 * The optional header takes 34 px plus headerGap off the 240 px panel. Body text is drawn
	 * only once the panel has fully slid in.
	 */
	public static void drawTextPanel(Canvas2 g, short[][] pages, short headerTxt) {
		g.saveClip();
		g.clipRect(0, 0, 240, 320);
		// The panel top slides with slideOffset. With headerGap 4 and the panel in place, the body
		// starts at y 78 and is 202 px tall; without a header it is 240 px tall from y 40.
		int y = 40 - slideOffset;
		int h = 240;
		if (headerTxt != -1) {
			SpriteTable.drawPanel(g, 15, y, 210, 34);
			TextRenderer.drawString(g, 1, GameCanvas.strings[headerTxt], 120, y + 17, 3, -1);
			y += 34 + headerGap;
			h = 240 - (34 + headerGap);
		}
		SpriteTable.drawPanel(g, 15, y, 210, h);
		// Body text is drawn only when the panel has stopped, revealed up to charIndex.
		// redrawNeeded is handed over once and cleared.
		if (slideOffset == 0) {
			int lineH = TextRenderer.fontHeight(0);
			// Only the page's first string is drawn, centred on the body, in a 184 px column.
			TextRenderer.drawParagraph(g, 0, new String[] { GameCanvas.strings[pages[pageIndex][0]] }, 120,
					y + (h >> 1), 184, lineH, 17, 2, charIndex, redrawNeeded);
			redrawNeeded = false;
		}
		g.restoreClip();
	}

	/**
	 * A header-less panel 240 px tall that draws every line of the current page. It leaves the
	 * clip at the full screen instead of restoring it.
	 */
	public static void drawLinesPanel(Canvas2 g, String[][] lineData, short headerTxt) {
		g.setClip(0, 0, 240, 320);
		int y = 40 - slideOffset;

		// Text appears only once the panel is in place, centred 120 px below its top.
		SpriteTable.drawPanel(g, 15, y, 210, 240);
		if (slideOffset == 0) {
			int lineH = TextRenderer.fontHeight(0);

			TextRenderer.drawParagraph(g, 0, lineData[pageIndex], 120, y + 120, 184, lineH, 17, 2, charIndex,
					redrawNeeded);
			redrawNeeded = false;
		}
	}

	/**
	 * The left button is highlighted while leftSelected[0] is true.
	 */
	public static void drawChoicePanel(Canvas2 g, String[] lines, boolean[] leftSelected) {
		// The body panel leaves room for a button row one font-1 line tall. With a 20 px font the
		// body is 219 px tall and, once in place, the buttons span y 260..280, inside the touch
		// band that updateMenuChoice checks.
		int buttonH = TextRenderer.fontHeight(1);
		int h = 240 - buttonH - 1;
		int y = 40 - slideOffset;
		int buttonY = y + h + 1;
		SpriteTable.drawPanel(g, 15, y, 209, h);
		SpriteTable.drawPanel(g, 15, buttonY, 105, buttonH);
		SpriteTable.drawPanel(g, 120, buttonY, 105, buttonH);
		TextRenderer.drawParagraph(g, 0, lines, 120, y + (h >> 1), 184, TextRenderer.fontHeight(0), 17, 2, -1,
				redrawNeeded);
		redrawNeeded = false;
		// The highlighted button is the selected one: left (x 15) when leftSelected[0] is true,
		// right (x 120) otherwise.
		if (leftSelected[0]) {
			g.setBlendColor(-144896, -4755683, GameScreen.blinkAlpha);
			g.fillRoundRect(15, buttonY, 105, buttonH, 20, 20);
		} else {
			g.setBlendColor(-144896, -4755683, GameScreen.blinkAlpha);
			g.fillRoundRect(120, buttonY, 105, buttonH, 20, 20);
		}

		buttonY += buttonH >> 1;
		// The labels are centred on the two 105 px buttons: 15 + 52 = 67 and 120 + 53 = 173.
		TextRenderer.drawString(g, 1, GameCanvas.strings[52], 67, buttonY, 3, -1);
		TextRenderer.drawString(g, 1, GameCanvas.strings[53], 173, buttonY, 3, -1);
		if (GameScreen.blinkDirection == 0) {
			GameScreen.blinkAlpha += 30;
			if (GameScreen.blinkAlpha > 255) {
				GameScreen.blinkAlpha = 255;
				GameScreen.blinkDirection = 1;
			}
		} else {
			GameScreen.blinkAlpha -= 30;
			if (GameScreen.blinkAlpha <= 0) {
				GameScreen.blinkAlpha = 1;
				GameScreen.blinkDirection = 0;
			}
		}
	}

	/**
	 * Counts the timed level's clock down by one second of wall time, only in the play and aiming
	 * states and only in subStates 1, 7 or 9. It is called once per updateGame frame.
	 */
	public static void tickTimer() {
		if (GameScreen.menuChoice == 1
				&& (GameCanvas.currentState == 102 || GameCanvas.currentState == 104 || GameCanvas.currentState == 201)) {
			if (GameCanvas.subState == 1 || GameCanvas.subState == 7 || GameCanvas.subState == 9) {
				// timeLeft drops once when more than 1000 ms have passed since the last tick,
				// however many frames that took.
				if (System.currentTimeMillis() > lastTickMs + 1000) {
					lastTickMs = System.currentTimeMillis();
					timeLeft--;
				}
			}
		}
	}

	/**
	 * Per-frame logic. While the pause panel is open only the menu runs. Otherwise, the time-up
	 * text takes over in a timed level at 0 seconds, and the current state and subState are
	 * handled before the timer ticks. The pause toggle check comes last.
	 */
	static void updateGame() {
		if (!panelOpen) {
			int i, j;
			int proceed;
			// Time is up. Once the time-up panel closes, the retry flag is dropped, the menu music
			// starts, state 14 is requested and progress is saved.
			if (timeLeft <= 0 && GameScreen.menuChoice != 0) {
				if (!stepText(new short[][] { { 77 } })) {
					retrying = false;
					SoundEffects.stopAll();
					SoundEffects.play((byte) 0, true, 0);
					GameCanvas.setPendingState(14);
					SaveManager.openStore("HTPLY", 0);
				}
			} else {
				switch (GameCanvas.currentState) {
				case 101: {
					clearInput();
					break;
				}
				case 102: {
					switch (GameCanvas.subState) {
					case 0: {
						if (GameScreen.menuChoice == 0) {
							if (!stepText(tipPages[0])) {
								GameCanvas.subState = 1;
							}
						} else {
							if (!stepText(tipPages[1])) {
								GameCanvas.subState = 1;
							}
						}
						break;
					}
					// Move flags are rebuilt every frame from keys and drag, so a released key
					// stops the player at once.
					case 1: {
						moveUp = false;
						moveDown = false;
						moveLeft = false;
						moveRight = false;
						nearAnimal = false;
						// Finds each animal's newest track point. If the last of the 20 slots is
						// filled, that slot is the newest; otherwise it is the point j whose
						// successor is still empty. The player is near when that point is within
						// 15 px on both axes.
						for (i = 0; i < animalTotal; i++) {
							for (j = 1; j < animalPaths[i].length - 1; j++) {
								// Full track: the newest point is the last slot.
								if (animalPaths[i][(animalPaths[i].length - 1)][0] != 0
										&& animalPaths[i][(animalPaths[i].length - 1)][1] != 0) {
									if (animalPaths[i][(animalPaths[i].length - 1)][0] > (playerX >> 8) - 15
											&& animalPaths[i][(animalPaths[i].length - 1)][0] < (playerX >> 8) + 15
											&& animalPaths[i][(animalPaths[i].length - 1)][1] > (playerY >> 8) - 15
											&& animalPaths[i][(animalPaths[i].length - 1)][1] < (playerY >> 8) + 15
											&& !animalCaught[i]) {
										nearAnimal = true;
									} else if (animalCaught[i]
											&& GameCanvas.frameCounter - animalCatchTime[i] > 100) {
										// A caught animal becomes available again 100 frames after
										// its catch time, except while its prompt is open, when
										// the time is renewed instead.
										if (GameCanvas.subState != 2) {
											pressedAnimal = 0;
											animalCaught[i] = false;
											animalCatchTime[i] = 0;
										} else {
											animalCatchTime[i] = GameCanvas.frameCounter;
										}
									}
								} else {
									// The point must be preceded by a filled point, so a lone
									// spawn point cannot be caught.
									if (animalPaths[i][j + 1][0] == 0 && animalPaths[i][j + 1][1] == 0) {
										if (animalPaths[i][j][0] > (playerX >> 8) - 15
												&& animalPaths[i][j][0] < (playerX >> 8) + 15
												&& animalPaths[i][j][1] > (playerY >> 8) - 15
												&& animalPaths[i][j][1] < (playerY >> 8) + 15
												&& animalPaths[i][j][0] != 0 && animalPaths[i][j][1] != 0
												&& animalPaths[i][j - 1][0] != 0 && animalPaths[i][j - 1][1] != 0
												&& !animalCaught[i]) {
											nearAnimal = true;
										} else if (animalCaught[i]
												&& GameCanvas.frameCounter - animalCatchTime[i] > 100) {
											pressedAnimal = 0;
											animalCaught[i] = false;
										}
									}
								}
								// This test runs inside the point loop, with i as the animal being
								// checked, so a confirm press acts on the animal whose track was
								// found near.
								if (nearAnimal && (GameCanvas.consumeKey((byte) 5, true)
										|| GameCanvas.consumeKey((byte) 4, true)
										|| GameCanvas.consumeKey((byte) 15, true)
										|| GameCanvas.consumeTouchZone(0))) {
									// A catch needs room in the bag and a hunter left. The prompt
									// lines list the kind name and the score, and the dialog opens
									// with yes selected.
									if (countCaught() < LevelData.bagCapacity && huntersLeft > 0) {
										catchKind = animalKinds[i];
										catchValue = animalScores[i];
										catchPromptLines[0] = GameCanvas.strings[11];
										catchPromptLines[1] = GameCanvas.strings[12] + " "
												+ GameCanvas.strings[16 + animalKinds[i]];
										catchPromptLines[2] = GameCanvas.strings[13] + " " + animalScores[i];
										catchPromptLines[3] = "";
										catchPromptLines[4] = GameCanvas.strings[14];

										GameCanvas.resetPointers();
										GameCanvas.resetKeys();
										GameCanvas.subState = 2;
										redrawNeeded = true;
										choiceFlag[0] = true;
									} else {
										// Refusal pages: 10 when the bag is full, 9 when no
										// hunters are left, and both in that order when both
										// apply.
										proceed = 0;
										if (countCaught() >= LevelData.bagCapacity) {
											proceed++;
										}
										if (huntersLeft <= 0) {
											proceed++;
										}
										refusalPages = new short[proceed][1];
										if (proceed > 1) {
											refusalPages[0][0] = 10;
											refusalPages[1][0] = 9;
										} else if (countCaught() >= LevelData.bagCapacity) {
											refusalPages[0][0] = 10;
										} else {
											refusalPages[0][0] = 9;
										}
										redrawNeeded = true;
										GameCanvas.subState = 4;
									}

									// The animal is marked whichever path was taken, so it cannot
									// trigger again until its timer runs out.
									pressedAnimal = i;
									animalCaught[i] = true;
									animalCatchTime[i] = GameCanvas.frameCounter;
								}
							}
						}

						// DRAG SYSTEM
						if (GameCanvas.pointerEnabled) {
							// The drag joystick sets the move flags before the keys, and either
							// input can add a direction.
							updateDrag();
						}

						// ARROW SYSTEM
						if (GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 0, false)) {
							// Keys 12/0 up, 18/1 down, 14/2 left, 16/3 right, all checked without
							// consuming, so held keys keep moving.
							moveUp = true;
						}

						if (GameCanvas.consumeKey((byte) 18, false) || GameCanvas.consumeKey((byte) 1, false)) {
							moveDown = true;
						}

						if (GameCanvas.consumeKey((byte) 14, false) || GameCanvas.consumeKey((byte) 2, false)) {
							moveLeft = true;
						}

						if (GameCanvas.consumeKey((byte) 16, false) || GameCanvas.consumeKey((byte) 3, false)) {
							moveRight = true;
						}

						// Diagonal moves use runStep on each axis. Each axis is tested and moved
						// separately, so a blocked axis does not stop sliding along the other.
						if (moveUp || moveDown || moveLeft || moveRight) {
							proceed = walkStep;
							if (moveLeft && moveUp || moveLeft && moveDown || moveRight && moveUp
									|| moveRight && moveDown) {
								proceed = runStep;
							}

							// Positions are clamped to the map after a move that isBlocked
							// allowed. Stepping onto tile 73 is refused and requests the results
							// state instead.
							if (moveLeft) {
								if (!isBlocked(playerX - (proceed), playerY)) {
									playerX -= proceed;
									if (playerX < 0) {
										playerX = 0;
									}
								}
							} else if (moveRight) {
								if (!isBlocked(playerX + (proceed), playerY)) {
									playerX += proceed;
									if (playerX > tileHeight * layers[0][0].length - 1 << 8) {
										playerX = tileHeight * layers[0][0].length - 1 << 8;
									}
								}
							}

							if (moveUp) {
								if (!isBlocked(playerX, playerY - (proceed))) {
									playerY -= proceed;
									if (playerY < 0) {
										playerY = 0;
									}
								}
							} else if (moveDown) {
								if (!isBlocked(playerX, playerY + (proceed))) {
									playerY += proceed;
									if (playerY > tileHeight * layers[0].length - 1 << 8) {
										playerY = tileHeight * layers[0].length - 1 << 8;
									}
								}
							}
						}

						// Each animal adds a track point every animalPeriods[kind] frames, so with
						// kind 0 that is every 24 frames.
						for (i = 0; i < animalTotal; i++) {
							if (animalKinds[i] >= 0
									&& GameCanvas.frameCounter % animalPeriods[animalKinds[i]] == 0) {
								animalSteps[i]++;
								moveAnimal(i);
							}
						}
						break;
					}
					// Catch prompt. "No" (2) returns to play and restarts the animals' 100-frame
					// lockout; "yes" (1) enters aiming, through the aim tip on its first use.
					case 2: {
						proceed = updateMenuChoice(choiceFlag);
						if (proceed == 2) {
							GameCanvas.subState = 1;
							for (i = 0; i < animalTotal; i++) {
								if (animalCaught[i]) {
									animalCatchTime[i] = GameCanvas.frameCounter;
								}
							}
						} else if (proceed == 1) {
							GameCanvas.setPendingState(104);
							if (!tipShown[2]) {
								redrawNeeded = true;
								GameCanvas.subState = 6;
								tipShown[2] = true;
							} else {
								GameCanvas.subState = 7;
							}
						}

						break;
					}
					// Exit confirmation: "yes" leaves to state 5 and drops the map caches.
					case 3: {
						proceed = updateMenuChoice(confirmFlag);
						if (proceed == 2) {
							GameCanvas.subState = 1;
						} else if (proceed == 1) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(5);
							releaseMap();
							SoundEffects.stopAll();
							SoundEffects.play((byte) 0, true, 0);
						}
						break;
					}
					// Closing the refusal text returns to play and restarts the lockout of caught
					// animals.
					case 4: {
						if (!stepText(refusalPages)) {
							GameCanvas.subState = 1;
							for (i = 0; i < animalTotal; i++) {
								if (animalCaught[i]) {
									animalCatchTime[i] = GameCanvas.frameCounter;
								}
							}
						}
						break;
					}
					case 5: {
						// Page 10 text that key 6 can also close early.
						if (stepText(new short[][] { { 10 } }) && !GameCanvas.consumeKey((byte) 6, true)) {
							break;
						}
						GameCanvas.subState = 1;
						break;
					}
					}
					break;
				}
				case 103: {
					// The results text waits for the clip to finish opening. While it shows, one
					// hunter icon refills every 8 frames, and closing it fills all hunters and
					// moves to phase 1.
					if (endPhase == 0) {
						if (slideProgress >= 240) {
							if (GameCanvas.frameCounter % 8 == 0 && huntersLeft < hunterSlots) {
								huntersLeft++;
							}
							if (!stepText(new short[][] { { 67 } })) {
								endPhase++;
								huntersLeft = hunterSlots;
							}
						}
						break;
					}
					// Phase 1: the first confirm banks the try and checks the win. Without a win
					// it goes back to play as a retry, adding the round to the totals and saving.
					if (endPhase > 0) {
						if (!levelDone) {
							if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
									|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
								// shiftScores must come before isLevelWon, which reads only the
								// banked row.
								shiftScores();
								// Stars come from the share of time left and are never lowered.
								// With 240 s, more than 120 left gives 3 and 60..120 gives 2;
								// below 60 gives 1 only if the level had no stars.
								if (isLevelWon()) {
									// Star rating by the share of time left
									if (timeLeft > levelTimes[currentLevel] * 50 / 100) {
										if (levelStars[currentLevel] < 3) {
											levelStars[currentLevel] = 3;
										}
									} else if (timeLeft <= levelTimes[currentLevel] * 50 / 100
											&& timeLeft >= levelTimes[currentLevel] * 25 / 100) {
										if (levelStars[currentLevel] < 2) {
											levelStars[currentLevel] = 2;
										}
									} else if (timeLeft >= levelTimes[currentLevel] * 25 / 100
											|| levelStars[currentLevel] <= 0) {
										levelStars[currentLevel] = 1;
									}

									levelDone = true;
									SoundEffects.stopAll();
									SoundEffects.play((byte) 2, false, 0);
								} else {
									// In a free hunt this is the only path, with retrying left
									// unchanged.
									GameCanvas.setPendingState(102);
									GameCanvas.subState = 1;
									if (GameScreen.menuChoice == 1) {
										retrying = true;
									}
									flushRound();
									SaveManager.openStore("HTPLY", 0);
								}
							}
						} else {
							boolean bannerMoving;
							// The banner eases in by half its distance plus 1 each frame: -240,
							// -119, -58, -28, -13, -5, -1, 1, then it is clamped to 0. Input is
							// taken only once it has stopped.
							if (levelDone) {
								if (bannerX >= 0) {
									bannerX = 0;
									bannerMoving = false;
								} else {
									bannerX += -((bannerX >> 1) - 1);
									bannerMoving = true;
								}
							} else {
								bannerMoving = true;
							}
							if (!bannerMoving && (GameCanvas.consumeKey((byte) 5, true)
									|| GameCanvas.consumeKey((byte) 4, true)
									|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0))) {
								// The next level unlocks only when the newest unlocked level is
								// finished, and never past the last level.
								if (maxLevelReached < levelCount - 1 && currentLevel == maxLevelReached) {
									maxLevelReached++;
								}

								retrying = false;
								flushRound();
								SaveManager.openStore("HTPLY", 0);
								// The last level goes to the ending screen 106; any other returns
								// to state 14, advancing currentLevel only if the next level is
								// unlocked.
								if (currentLevel == levelCount - 1) {
									SoundEffects.stopAll();
									SoundEffects.play((byte) 2, false, 0);
									GameCanvas.setPendingState(106);
									releaseMap();
								} else {
									if (currentLevel < maxLevelReached) {
										currentLevel++;
									}

									SoundEffects.stopAll();
									SoundEffects.play((byte) 0, true, 0);
									GameCanvas.setPendingState(14);
								}
							}
						}

						updateScroll();
					}

					break;
				}
				case 104: {
					switch (GameCanvas.subState) {
					// First-time aim tip; closing it starts aiming.
					case 6: {
						if (!stepText(tipPages[2])) {
							GameCanvas.subState = 7;
						}
						break;
					}
					case 7: {
						// The shot is allowed only if the point one aim radius along the heading
						// is not blocked. In state 104, isBlocked does not react to tile 73.
						int aimRadius = aimBoxSize >> 1;
						int aimX = aimRadius * SpriteTable.sinTable[(heading + 128) % 512] >> 16;
						int aimY = aimRadius * SpriteTable.sinTable[heading % 512] >> 16;
						canShoot = !isBlocked(playerX + (aimX << 8), playerY + (aimY << 8));
						// Key 6 or touch zone 1 cancels aiming and returns to play.
						if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.consumeTouchZone(1)) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(102);
						}
						// Firing starts the pixelation at a cell size of 2.
						if ((GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
								|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0))
								&& canShoot) {
							shotStep = 2;
							GameCanvas.subState = 8;
						}
						// Touch aiming: while the pointer is down and neither leftTouch nor
						// rightTouch is set, the heading follows the pointer's direction from the
						// player's screen position.
						if (GameCanvas.isPointerActive(false, true) && !GameCanvas.leftTouch
								&& !GameCanvas.rightTouch) {
							aimAngle = MathUtil.atan2((GameCanvas.ptrx[0] << 8) - (playerScreenX << 8),
									(GameCanvas.ptry[0] << 8) - (playerScreenY << 8));
							int oldHeading = heading;
							heading = (aimAngle << 8) / MathUtil.angleUnit;
							// Headings 0..25 are raised to 25.
							if (heading >= 0 && heading <= 25) {
								heading = 25;
							}
							int testX = aimRadius * SpriteTable.sinTable[(heading + 128) % 512] >> 16;
							int testY = aimRadius * SpriteTable.sinTable[heading % 512] >> 16;
							// A new heading whose aim point would leave the map is undone.
							if (isOutOfBounds(playerX + (testX << 8), playerY + (testY << 8))) {
								heading = oldHeading;
							}
						}
						// Keys turn by 8 of 512 units, 1/64 turn. Adding 512 keeps the result
						// non-negative before the modulo.
						if (GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 14, false)
								|| GameCanvas.consumeKey((byte) 0, false) || GameCanvas.consumeKey((byte) 2, false)) {
							int oldHeading = heading;
							heading = (heading - 8 + 512) % 512;
							int testX = aimRadius * SpriteTable.sinTable[(heading + 128) % 512] >> 16;
							int testY = aimRadius * SpriteTable.sinTable[heading % 512] >> 16;
							if (isOutOfBounds(playerX + (testX << 8), playerY + (testY << 8))) {
								heading = oldHeading;
							}
						}
						if (GameCanvas.consumeKey((byte) 16, false) || GameCanvas.consumeKey((byte) 18, false)
								|| GameCanvas.consumeKey((byte) 3, false) || GameCanvas.consumeKey((byte) 1, false)) {
							int oldHeading = heading;
							heading = (heading + 8) % 512;
							int testX = aimRadius * SpriteTable.sinTable[(heading + 128) % 512] >> 16;
							int testY = aimRadius * SpriteTable.sinTable[heading % 512] >> 16;
							if (isOutOfBounds(playerX + (testX << 8), playerY + (testY << 8))) {
								heading = oldHeading;
							}
						}
						break;
					}
					case 8: {
						// Waits until the pixelation in render has reached 32 px cells. aimChance
						// then comes from the angular distance d = |goalAngle - heading| and ends
						// in 0..50; for example, d = 128 gives 50 - |50 - 25| = 25. It is handed
						// on to state 200.
						if (shotStep >= 32) {
							if (Math.abs(goalAngle - heading) + 512 >= (goalAngle - 256) % 512
									&& Math.abs(goalAngle - heading) + 512 < (goalAngle + 256) % 512) {
								aimChance = ((Math.abs(goalAngle - heading) * 100) / 512);
							} else {
								aimChance = Math.abs(50 - ((Math.abs(goalAngle - heading) * 100) / 512));
							}
							aimChance = 50 - aimChance;
							GameCanvas.subState = 1;

							SoundEffects.stopAll();
							GameCanvas.setPendingState(200);
						}
						break;
					}
					}
					break;
				}
				case 105: {
					// Briefing: the first confirm switches from the text to the target bars. The
					// second leaves, for a free hunt back to the previous state, and for a timed
					// level into play with the first-time tip.
					if (briefingPhase == 0) {
						if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
								|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
							briefingPhase++;
						}
						break;
					}
					if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true)
							|| GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeTouchZone(0)) {
						if (GameScreen.menuChoice == 0) {
							GameCanvas.setPendingState(GameCanvas.previousState);
						} else {
							GameCanvas.setPendingState(102);
							if (!tipShown[1]) {
								redrawNeeded = true;
								GameCanvas.subState = 0;
								tipShown[1] = true;
							} else {
								GameCanvas.subState = 1;
							}
						}
					}
					updateScroll();
					break;
				}
				// The ending text types out. Closing it, or key 6, returns to state 5 with the
				// menu music.
				case 106: {
					if (stepTextLines(new String[][] { { GameCanvas.strings[80] } })
							&& !GameCanvas.consumeKey((byte) 6, true)) {
						break;
					}
					GameCanvas.setPendingState(5);
					SoundEffects.stopAll();
					SoundEffects.play((byte) 0, true, 0);
					break;
				}
				}
				// The clock ticks only while no pause panel is open and time remains.
				tickTimer();
			}
		} else {
			// Pause panel: it slides in the same way as text panels and out at 41 px per frame.
			boolean hadPanel = menuOpen;
			ListMenu.update();
			if (hadPanel) {
				if (panelY > 0) {
					panelY -= (panelY >> 1) + 1;
				} else {
					panelY = 0;
				}
			} else {
				if (panelY < 320) {
					panelY += 41;
				} else {
					panelY = 320;
					panelOpen = false;
					// The exit request waits until the panel is fully gone, then opens the yes/no
					// confirmation.
					if (exitRequested) {
						GameCanvas.resetPointers();
						GameCanvas.resetKeys();
						GameCanvas.subState = 3;
						redrawNeeded = true;
						exitRequested = false;
					}
				}
			}
			// Row 0 resumes and row 1 reopens the briefing in a timed level. The last row asks to
			// exit once the panel has closed.
			if (ListMenu.done) {
				if (ListMenu.cursor == 0) {
					menuOpen = false;
				} else if (ListMenu.cursor == 1 && GameScreen.menuChoice == 1) {
					menuOpen = false;
					GameCanvas.setPendingState(105);
				} else if (ListMenu.cursor == ListMenu.itemCount - 1) {
					menuOpen = false;
					exitRequested = true;
				}
				ListMenu.done = false;
			} else if (ListMenu.valueChanged) {
				// The sound option is item 1 without a time limit and item 2 with one, matching
				// togglePauseMenu. Vibration is always the second-to-last item.
				if (ListMenu.cursor == (GameScreen.menuChoice == 0 ? 1 : 2)) {
					SoundEffects.musicOn = ListMenu.selectedIndex[GameScreen.menuChoice == 0 ? 1 : 2] == 0;
					SoundEffects.stopAll();
					if (SoundEffects.musicOn) {
						SoundEffects.play((byte) 1, true, 0);
					}
				}
				// The vibration option is the second-to-last row, and index 0 means on. Changing
				// it vibrates for 150 ms.
				if (GameCanvas.vibrateSupported && ListMenu.cursor == menuCount - 2) {
					GameCanvas.vibrateEnabled = ListMenu.selectedIndex[menuCount - 2] == 0;
					GameCanvas.vibrate(150);
				}
			}
		}
		// Any pending key 19 press is discarded every frame.
		GameCanvas.consumeKey((byte) 19, true);
		// Key 6 or touch zone 1 opens or closes the pause menu, except on the results screen and
		// in the tip, catch-prompt, exit-confirm and aim-tip subStates (0, 2, 3 and 6).
		if ((GameCanvas.consumeKey((byte) 6, true) || GameCanvas.consumeTouchZone(1))) {
			if (GameCanvas.currentState != 103) {
				if (GameCanvas.subState != 0 && GameCanvas.subState != 2
						&& GameCanvas.subState != 3 && GameCanvas.subState != 6) {
					GameCanvas.resetPointers();
					GameCanvas.resetKeys();
					togglePauseMenu(panelOpen);
				}
			}
		}
	}

	/**
	 * Appends one track point for the animal. Directions are 1 = +x+y, 2 = -x+y, 3 = +x-y and 4 =
	 * -x-y. With wanderRange 24, stepX is |(rand % 24) >> 1|, so 0..12, and stepY = (24 - stepX)
	 * >> 1, so 6..12. When the next point lands on a solid tile, a new direction is drawn and the
	 * method recurses; after 32 tries in a row the animal stays where it is for this step.
	 */
	private static void moveAnimal(int slot) {
		// moveTries is shared by all animals and counts the retries of the current step. It is
		// reset after a successful step.
		if (++moveTries > 32) {
			moveTries = 0;
			animalSteps[slot]--;
			return;
		}
		// A new step size is drawn on every try, including retries.
		int stepX = Math.abs(rng.nextInt() % wanderRange >> 1);
		int stepY = Math.abs(wanderRange - stepX >> 1);

		// A track whose first point lies more than 60 px past the map's sides or 80 px past its
		// top or bottom is cleared and respawned instead of moved.
		if (animalPaths[slot][0][0] >= -60 && animalPaths[slot][0][1] >= -80
				&& animalPaths[slot][0][0] < layers[0][0].length * tileWidth + 60
				&& animalPaths[slot][0][1] < layers[0].length * tileHeight + 80) {
			if (animalDirs[slot] == 1) {
				if (isSolidTile(animalPaths[slot][animalSteps[slot] - 1][0] + stepX,
						animalPaths[slot][animalSteps[slot] - 1][1] + stepY)) {
					animalDirs[slot] = 1 + Math.abs(rng.nextInt() % 4);
					moveAnimal(slot);
					return;
				}
			} else if (animalDirs[slot] == 2) {
				if (isSolidTile(animalPaths[slot][animalSteps[slot] - 1][0] - stepX,
						animalPaths[slot][animalSteps[slot] - 1][1] + stepY)) {
					animalDirs[slot] = 1 + Math.abs(rng.nextInt() % 4);
					moveAnimal(slot);
					return;
				}
			} else if (animalDirs[slot] == 3) {
				if (isSolidTile(animalPaths[slot][animalSteps[slot] - 1][0] + stepX,
						animalPaths[slot][animalSteps[slot] - 1][1] - stepY)) {
					animalDirs[slot] = 1 + Math.abs(rng.nextInt() % 4);
					moveAnimal(slot);
					return;
				}
			} else if (animalDirs[slot] == 4) {
				if (isSolidTile(animalPaths[slot][animalSteps[slot] - 1][0] - stepX,
						animalPaths[slot][animalSteps[slot] - 1][1] - stepY)) {
					animalDirs[slot] = 1 + Math.abs(rng.nextInt() % 4);
					moveAnimal(slot);
					return;
				}
			}
		} else {
			resetAnimal(slot);
			respawnAnimals();
		}
		// From here the step is accepted; the target point was not solid.
		moveTries = 0;

		// A full track shifts every point down by one, dropping the oldest, so the new point is
		// written at index 19.
		if (animalSteps[slot] >= animalPaths[slot].length) {
			for (int m = 1; m < animalPaths[slot].length; m++) {
				animalPaths[slot][m - 1][0] = animalPaths[slot][m][0];
				animalPaths[slot][m - 1][1] = animalPaths[slot][m][1];
			}

			animalSteps[slot]--;
		}

		try {
			// After resetAnimal the step count is 0, so nothing is appended until respawnAnimals
			// places the animal again.
			if (animalSteps[slot] == 0) {
				return;
			}
			if (animalDirs[slot] == 1) {
				animalPaths[slot][animalSteps[slot]][0] = animalPaths[slot][animalSteps[slot] - 1][0] + stepX;
				animalPaths[slot][animalSteps[slot]][1] = animalPaths[slot][animalSteps[slot] - 1][1] + stepY;
			} else if (animalDirs[slot] == 2) {
				animalPaths[slot][animalSteps[slot]][0] = animalPaths[slot][animalSteps[slot] - 1][0] - stepX;
				animalPaths[slot][animalSteps[slot]][1] = animalPaths[slot][animalSteps[slot] - 1][1] + stepY;
			} else if (animalDirs[slot] == 3) {
				animalPaths[slot][animalSteps[slot]][0] = animalPaths[slot][animalSteps[slot] - 1][0] + stepX;
				animalPaths[slot][animalSteps[slot]][1] = animalPaths[slot][animalSteps[slot] - 1][1] - stepY;
			} else if (animalDirs[slot] == 4) {
				animalPaths[slot][animalSteps[slot]][0] = animalPaths[slot][animalSteps[slot] - 1][0] - stepX;
				animalPaths[slot][animalSteps[slot]][1] = animalPaths[slot][animalSteps[slot] - 1][1] - stepY;
			}
		} catch (Exception e) {
			// Out-of-range writes are caught and only logged with the slot and its step count.
			System.out.println("animal: " + slot);
			System.out.println("aMov: " + animalSteps[slot]);
		}
	}

	private static void spawnAnimals() {
		// The animal count comes from levelAnimals in timed mode or on a retry; a free hunt uses
		// half of the palette length minus one.
		if (retrying || GameScreen.menuChoice == 1) {
			animalSlots = levelAnimals[currentLevel];
		} else {
			// All per-animal arrays are reallocated at this size, replacing the previous hunt's
			// animals.
			animalSlots = (GameCanvas.palette.length - 1) >> 1;
		}

		animalKinds = new int[animalSlots];
		animalSteps = new int[animalSlots];
		animalDirs = new int[animalSlots];
		animalCaught = new boolean[animalSlots];
		animalCatchTime = new int[animalSlots];
		animalScores = new int[animalSlots];
		// Each animal gets 20 track points, all starting at (0, 0), which counts as empty.
		animalPaths = new int[animalSlots][20][2];
		animalTotal = animalSlots;

		for (int i = 0; i < animalPaths.length; i++) {
			animalKinds[i] = 0;
			animalSteps[i] = 0;
			animalCaught[i] = false;
			animalCatchTime[i] = 0;

			for (int j = 0; j < animalPaths[i].length; j++) {
				animalPaths[i][j][0] = 0;
				animalPaths[i][j][1] = 0;
			}
		}
		aimChance = 0;
		// Kinds are picked before scores, because the score range depends on the kind.
		pickAnimalKinds();
		pickAnimalScores();
		// Animals still without a direction get a random one from 1..4.
		for (int i = 0; i < animalDirs.length; i++) {
			if (animalDirs[i] == 0) {
				animalDirs[i] = 1 + Math.abs(rng.nextInt() % 4);
			}
		}

		int pathX = 0;
		int pathY = 0;

		// Start points cycle through five regions by slot % 5: the first screen area, right of x
		// 240, below y 320, the lower-right quarter and the upper-left quarter of the map.
		for (int a = 0; a < animalTotal; a++) {
			if (a % 5 == 0) {
				pathX = Math.abs(rng.nextInt() % 238) + 1;
				pathY = Math.abs(rng.nextInt() % 318) + 1;
			} else if (a % 5 == 1) {
				pathX = 240 + Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth - 240 - 2));
				pathY = Math.abs(rng.nextInt() % 318) + 1;
			} else if (a % 5 == 2) {
				pathX = Math.abs(rng.nextInt() % 238) + 1;
				pathY = 320 + Math.abs(rng.nextInt() % (layers[0].length * tileHeight - 320 - 2));
			} else if (a % 5 == 3) {
				pathX = (layers[0][0].length * tileWidth >> 1)
						+ Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth >> 1));
				pathY = (layers[0].length * tileHeight >> 1)
						+ Math.abs(rng.nextInt() % (layers[0].length * tileHeight) >> 1);
			} else if (a % 5 == 4) {
				pathX = Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth >> 1));
				pathY = Math.abs(rng.nextInt() % (layers[0].length * tileHeight >> 1));
			}

			// A start on a solid tile retries the same slot with a new random point until a free
			// tile is found.
			if (isSolidTile(pathX, pathY)) {
				a--;
			} else {
				animalPaths[a][0][0] = pathX;
				animalPaths[a][0][1] = pathY;
			}
		}
	}

	/**
	 * Re-rolls kind, score, direction and position for every animal whose step count is zero.
	 * Positions cycle through the same five spawn regions as spawnAnimals, by slot index % 5.
	 */
	public static void respawnAnimals() {
		int pathX = 0;
		int pathY = 0;
		for (int a = 0; a < animalTotal; a++) {
			if (animalSteps[a] == 0) {
				// One random draw is taken and discarded before the kind is chosen.
				try {
					Math.abs(rng.nextInt() % 9);
				} catch (Exception ex) {
				}

				int idx = a;
				int chance = Math.abs(rng.nextInt() % 9);
				// Kind weights match pickAnimalKinds. Free hunt uses |rand % 11|: 0..3 gives kind
				// 0, 4..6 kind 1, 7..8 kind 2, 9..10 kind 3.
				if (!retrying && GameScreen.menuChoice != 1) {
					if (animalSteps[idx] == 0) {
						try {
							chance = Math.abs(rng.nextInt() % 11);
						} catch (Exception ex) {
						}
						if (chance < 4) {
							animalKinds[idx] = 0;
						} else if (chance >= 4 && chance < 7) {
							animalKinds[idx] = 1;
						} else if (chance >= 7 && chance < 9) {
							animalKinds[idx] = 2;
						} else if (chance >= 9) {
							animalKinds[idx] = 3;
						}
					}
				} else {
					// Timed weights: with catch targets and no fifth-kind target, each kind weighs
					// 4 x target, or 2 if it has none. A fifth-kind target makes kind 4 the most
					// likely, and score levels favour kind 3.
					int[] weights = new int[5];
					if (levelTargets[currentLevel].length > 1) {
						if (levelTargets[currentLevel][levelTargets[currentLevel].length - 1] == 0) {
							for (int c = 0; c < levelTargets[currentLevel].length; c++) {
								if (levelTargets[currentLevel][c] != 0) {
									weights[c] = levelTargets[currentLevel][c] << 2;
								} else {
									weights[c] = 2;
								}
							}
							int pick = Math.abs(rng.nextInt() % (weights[0] + weights[1] + weights[2] + weights[3]));
							if (pick < weights[0]) {
								animalKinds[idx] = 0;
							} else if (pick >= weights[0] && pick < weights[0] + weights[1]) {
								animalKinds[idx] = 1;
							} else if (pick >= weights[0] + weights[1] && pick < weights[0] + weights[1] + weights[2]) {
								animalKinds[idx] = 2;
							} else if (pick >= weights[0] + weights[1] + weights[2]) {
								animalKinds[idx] = 3;
							}
						} else {
							int pick = Math.abs(rng.nextInt() % 9);
							if (pick < 6) {
								animalKinds[idx] = 4;
							} else if (pick >= 6 && pick < 7) {
								animalKinds[idx] = 0;
							} else if (pick >= 7 && pick < 8) {
								animalKinds[idx] = 1;
							} else if (pick >= 8 && pick < 9) {
								animalKinds[idx] = 0;
							} else if (pick >= 9) {
								animalKinds[idx] = 3;
							}
						}
					} else {
						int pick = Math.abs(rng.nextInt() % 9);
						if (pick < 4) {
							animalKinds[idx] = 3;
						} else if (pick >= 4 && pick < 6) {
							animalKinds[idx] = 0;
						} else if (pick >= 6 && pick < 8) {
							animalKinds[idx] = 1;
						} else if (pick >= 8) {
							animalKinds[idx] = 2;
						}
					}
				}
				// The score is drawn from the new kind's range, as in pickAnimalScores.
				idx = a;
				if (animalSteps[idx] == 0) {
					if (animalKinds[idx] == 0) {
						animalScores[idx] = animalRanges[0][0]
								+ Math.abs(rng.nextInt() % (animalRanges[0][1] - animalRanges[0][0]));
					} else if (animalKinds[idx] == 1) {
						animalScores[idx] = animalRanges[1][0]
								+ Math.abs(rng.nextInt() % (animalRanges[1][1] - animalRanges[1][0]));
					} else if (animalKinds[idx] == 2) {
						animalScores[idx] = animalRanges[2][0]
								+ Math.abs(rng.nextInt() % (animalRanges[2][1] - animalRanges[2][0]));
					} else if (animalKinds[idx] == 3) {
						animalScores[idx] = animalRanges[3][0]
								+ Math.abs(rng.nextInt() % (animalRanges[3][1] - animalRanges[3][0]));
					} else if (animalKinds[idx] == 4) {
						animalScores[idx] = animalRanges[4][0]
								+ Math.abs(rng.nextInt() % (animalRanges[4][1] - animalRanges[4][0]));
					}
				}
				// A fresh direction is drawn each time, unlike spawnAnimals, which keeps any
				// nonzero direction.
				animalDirs[a] = 1 + Math.abs(rng.nextInt() % 4);

				if (a % 5 == 0) {
					pathX = Math.abs(rng.nextInt() % 238) + 1;
					pathY = Math.abs(rng.nextInt() % 318) + 1;
				} else if (a % 5 == 1) {
					pathX = 240 + Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth - 240 - 2));
					pathY = Math.abs(rng.nextInt() % 318) + 1;
				} else if (a % 5 == 2) {
					pathX = Math.abs(rng.nextInt() % 238) + 1;
					pathY = 320 + Math.abs(rng.nextInt() % (layers[0].length * tileHeight - 320 - 2));
				} else if (a % 5 == 3) {
					pathX = (layers[0][0].length * tileWidth >> 1)
							+ Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth >> 1));
					pathY = (layers[0].length * tileHeight >> 1)
							+ Math.abs(rng.nextInt() % (layers[0].length * tileHeight) >> 1);
				} else if (a % 5 == 4) {
					pathX = Math.abs(rng.nextInt() % (layers[0][0].length * tileWidth >> 1));
					pathY = Math.abs(rng.nextInt() % (layers[0].length * tileHeight >> 1));
				}

				if (isSolidTile(pathX, pathY)) {
					a--;
				} else {
					animalPaths[a][0][0] = pathX;
					animalPaths[a][0][1] = pathY;
				}
			}
		}
	}

	/**
	 * Scrolls the results and briefing lists by keys (5 px per frame) or by drag with a decaying
	 * fling. The result stays within scrollMin..0.
	 */
	public static void updateScroll() {
		if (!dragging) {
			// Keys work only while no drag is active, and they stop any fling.
			if (GameCanvas.consumeKey((byte) 18, false) || GameCanvas.consumeKey((byte) 1, false)) {
				dragVelocity = 0;
				if (scrollMin != 0 && scrollPos > scrollMin) {
					scrollPos -= 5;
					scrollPos = (scrollPos < scrollMin) ? scrollMin : scrollPos;
				}
			} else if (GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 0, false)) {
				dragVelocity = 0;
				if (scrollPos < 0) {
					scrollPos += 5;
					scrollPos = (scrollPos > 0) ? 0 : scrollPos;
				}
			}
		}

		// A pointer down anywhere above the bottom half-height of sprite 2 drags the list.
		if (GameCanvas.isPointerInRect(0, 0, 240, 320 - (SpriteTable.sprites[2].getHeight() >> 1), false,
				true)) {
			if (!dragging) {
				dragVelocity = 0;
				dragStartY = GameCanvas.ptry[0];
			}

			// The list follows the pointer's movement since the last frame, and ptry1 is then
			// moved up to the current y.
			if (GameCanvas.ptry1 != GameCanvas.ptry) {
				scrollPos += GameCanvas.ptry[0] - GameCanvas.ptry1[0];
				GameCanvas.ptry1[0] = GameCanvas.ptry[0];
			}

			// dragStartY closes half its gap to the pointer each frame, so at release the gap
			// reflects the last few frames of motion.
			if (dragStartY != GameCanvas.ptry[0])
				dragStartY = (dragStartY + GameCanvas.ptry[0]) >> 1;
			dragging = true;
		} else if (dragging) {
			// On release the remaining gap becomes the fling speed, with the sign flipped by
			// scrollPos -= dragVelocity below.
			dragVelocity += dragStartY - GameCanvas.ptry[0];
			dragging = false;
		}

		// The fling slows by 1/12 of its speed plus 1, at most 10 per frame: 60 becomes 54, then
		// 49.
		if (dragVelocity > 0)
			dragVelocity -= Math.min(10, dragVelocity / 12 + 1);
		else if (dragVelocity < 0)
			dragVelocity += Math.min(10, -dragVelocity / 12 + 1);

		scrollPos -= dragVelocity;
		// Clamped to the scroll range; scrollPos never goes below scrollMin or above 0.
		if (scrollPos < scrollMin) {
			scrollPos = scrollMin;
			return;
		}
		if (scrollPos > 0) {
			scrollPos = 0;
		}
	}

	/**
	 * Clears the track and zeroes the step count, which makes moveAnimal return early and lets
	 * respawnAnimals re-roll this slot.
	 */
	public static void resetAnimal(int a) {
		for (int i = 0; i < animalPaths[a].length; i++) {
			animalPaths[a][i][0] = 0;
			animalPaths[a][i][1] = 0;
		}

		animalSteps[a] = 0;
		animalKinds[a] = 0;
		animalDirs[a] = 0;
	}

	/**
	 * Draws each track as marks at consecutive filled points. The tint cycles over 8 frames along
	 * the track, and the newest point is drawn with the last flag set.
	 */
	private static void drawAnimals(Canvas2 g) {
		int px, endX, py, endY;
		int weight;

		g.setClip(0, 0, 240, 320);
		for (int a = 0; a < animalTotal; a++) {
			g.setColor(GameCanvas.palette[animalKinds[a]]);

			// A segment is drawn only when both of its points are nonzero, so empty slots and (0,
			// 0) end the visible track.
			for (int j = 1; j < animalPaths[a].length - 1; j++) {
				if (animalPaths[a][j - 1][0] != 0 && animalPaths[a][j - 1][1] != 0 && animalPaths[a][j][0] != 0
						&& animalPaths[a][j][1] != 0) {
					// Map pixels to screen: the camera offset plus the 10 px left border, and the
					// HUD height on y.
					px = animalPaths[a][j - 1][0] + mapOffsetX + 10;
					py = animalPaths[a][j - 1][1] + mapOffsetY + hudHeight;

					endX = animalPaths[a][j][0] + mapOffsetX + 10;
					endY = animalPaths[a][j][1] + mapOffsetY + hudHeight;

					// The blend weight is 0..224 in steps of 32 and moves with frameCounter, so
					// the tint runs along the track.
					weight = (animalPaths[a].length - (j - 1) + GameCanvas.frameCounter) % 8;

					weight <<= 5;

					int tint = Canvas2.blend(GameCanvas.palette[animalKinds[a]], -1, weight);

					SpriteTable.drawTrackMark(g, px, py, playerScreenX, playerScreenY, tint, false);
					// The last possible segment, or one whose next point is empty, marks its end
					// point as the newest.
					if (j == animalPaths[a].length - 2) {
						SpriteTable.drawTrackMark(g, endX, endY, playerScreenX, playerScreenY, tint, true);
					} else {
						if (animalPaths[a][j + 1][0] == 0 && animalPaths[a][j + 1][1] == 0) {
							SpriteTable.drawTrackMark(g, endX, endY, playerScreenX, playerScreenY, tint, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Black frame around the play area: 10 px columns at both sides, a 10 px band under the HUD
	 * and the area below the view.
	 */
	private static void drawBorder(Canvas2 g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(-16777216);
		g.fillRect(0, SpriteTable.sprites[15].getHeight() + SpriteTable.sprites[16].getHeight(), 10, 320);

		g.fillRect(230, SpriteTable.sprites[15].getHeight() + SpriteTable.sprites[16].getHeight(), 10, 320);

		g.fillRect(0, SpriteTable.sprites[15].getHeight() + SpriteTable.sprites[16].getHeight(), 240, 10);

		g.fillRect(10, hudHeight + playHeight, 220, hudHeight);
	}

	/**
	 * Sets the camera so the player stays 110 px into the 220 px view, clamped at the map edges,
	 * then brings the tile cache up to date and draws it. Around the player's aim square the view
	 * is shaded with sprite 12, and the square itself is drawn with sprite 13.
	 */
	private static void drawWorld(Canvas2 g) {
		int mX = playerX >> 8;
		int mY = playerY >> 8;
		mapOffsetX = 0;
		mapOffsetY = 0;
		// On a 640 px wide map, mX 50 gives offset 0, 300 gives -190, and 600 (past 530) stays at
		// 110 - 530 = -420.
		if (mX > 110 && mX < layers[0][0].length * tileWidth - 110) {
			mapOffsetX = 110 - mX;
		} else if (mX >= layers[0][0].length * tileWidth - 110) {
			mapOffsetX = 110 - (layers[0][0].length * tileWidth - 110);
		}
		// The same rule vertically, with viewPadY instead of 110.
		if (mY > viewPadY && mY < layers[0].length * tileHeight - viewPadY) {
			mapOffsetY = viewPadY - mY;
		} else if (mY >= layers[0].length * tileHeight - viewPadY) {
			mapOffsetY = viewPadY - (layers[0].length * tileHeight - viewPadY);
		}

		// Without a cache, neither tiles nor a redraw happen, and only the shading is drawn.
		if (mapImage != null) {
			if (mapDirty) {
				Canvas2 tileGraphics = mapImage.getGraphics();
				tileGraphics.setClip(0, 0, 240, 320);
				// Full redraw: every non-empty tile of layers 1 and up within one tile of the view
				// is drawn.
				for (int l = 1; l < layerCount; l++) {
					if (layers[l] != null) {
						tileCol = 0;
						tileRow = 0;
						while (tileCol < layers[l][0].length && tileRow < layers[l].length) {
							int px;
							int py;
							// The tile is drawn only if it is non-empty and within one tile of the
							// view on both axes. px and py are assigned inside the test, so the
							// later bounds use them.
							if (layers[l][tileRow][tileCol] != 0 && (px = tileCol * tileWidth + mapOffsetX) > -tileWidth
									&& px < 220 + tileWidth && (py = tileRow * tileHeight + mapOffsetY) > -tileHeight
									&& py < playHeight + tileHeight) {
								// Tile id 0 is empty, so ids are passed minus 1. The image's
								// one-tile margin adds tileWidth and tileHeight.
								SpriteTable.drawTile(tileGraphics, layers[l][tileRow][tileCol] - 1, tileWidth + px,
										tileHeight + py);
							}
							if (++tileCol >= layers[l][0].length) {
								tileCol = 0;
								tileRow++;
							}
						}
					}
				}

				mapDirty = false;

				lastMapX = mapOffsetX;
				lastMapY = mapOffsetY;
			} else if (lastMapX != mapOffsetX || lastMapY != mapOffsetY) {
				// Shift the cached map and redraw only the uncovered column and row
				mapImageBack.getGraphics().drawImage(mapImage, mapOffsetX - lastMapX, mapOffsetY - lastMapY, 0);
				// The shifted copy in mapImageBack is copied back, leaving only the newly
				// uncovered strips to draw.
				Canvas2 graphics = mapImage.getGraphics();
				graphics.drawImage(mapImageBack, 0, 0, 0);

				boolean column = false;
				int startX = 0;
				// The camera moved toward the map's left edge and crossed a tile boundary, so a
				// new column is needed at the left.
				if (lastMapX < mapOffsetX && lastMapX / tileWidth != mapOffsetX / tileWidth) {
					startX = mapOffsetX % tileWidth + tileWidth;
					tileCol = -mapOffsetX / tileWidth;
					column = true;
				}

				int oldEdge = lastMapX - 220 % tileWidth;
				int newEdge = mapOffsetX - 220 % tileWidth;
				// Moving toward the right edge, the right-hand edge crossed a tile boundary, so a
				// new column is needed at the right.
				if (lastMapX > mapOffsetX && oldEdge / tileWidth != newEdge / tileWidth) {
					startX = 220 + tileWidth + newEdge % tileWidth;
					tileCol = (220 - mapOffsetX) / tileWidth;
					column = true;
				}

				// The column is drawn for every layer from one row above the view to one tile past
				// its bottom.
				if (column) {
					for (int l = 1; l < layerCount; l++) {
						int py = mapOffsetY % tileHeight;
						tileRow = -mapOffsetY / tileHeight - 1;
						if (layers[l] != null) {
							for (; py < playHeight + tileHeight + tileHeight; py += tileHeight) {
								if (tileRow >= 0 && tileRow < layers[l].length && tileCol >= 0
										&& tileCol < layers[l][tileRow].length
										&& layers[l][tileRow][tileCol] != 0) {
									SpriteTable.drawTile(graphics, layers[l][tileRow][tileCol] - 1, startX, py);
								}
								tileRow++;
							}
						}
					}
				}

				boolean row = false;
				int startY = 0;
				// The same strip logic on y: a new row at the top or bottom when the edge crosses
				// a tile boundary.
				if (lastMapY < mapOffsetY && lastMapY / tileHeight != mapOffsetY / tileHeight) {
					startY = mapOffsetY % tileHeight + tileHeight;
					tileRow = -mapOffsetY / tileHeight;
					row = true;
				}

				oldEdge = lastMapY - playHeight % tileHeight;
				newEdge = mapOffsetY - playHeight % tileHeight;
				if (lastMapY > mapOffsetY && oldEdge / tileHeight != newEdge / tileHeight) {
					startY = playHeight + tileHeight + newEdge % tileHeight;
					tileRow = (playHeight - mapOffsetY) / tileHeight;
					row = true;
				}

				if (row) {
					for (int l = 1; l < layerCount; l++) {
						int px = mapOffsetX % tileWidth;
						tileCol = -mapOffsetX / tileWidth - 1;
						if (layers[l] != null) {
							for (; px < 220 + tileWidth + tileWidth; px += tileWidth) {
								if (tileRow >= 0 && tileRow < layers[l].length && tileCol >= 0
										&& tileCol < layers[l][tileRow].length
										&& layers[l][tileRow][tileCol] != 0) {
									SpriteTable.drawTile(graphics, layers[l][tileRow][tileCol] - 1, px, startY);
								}
								tileCol++;
							}
						}
					}
				}

				lastMapX = mapOffsetX;
				lastMapY = mapOffsetY;
			}

			GameCanvas.screen.flushDirty(g.graphics);

			// Draw the cached tile layers
			g.setClip(10, hudHeight, 220, playHeight);
			// Drawing the cache one tile up and left cancels its margin; the clip limits it to the
			// 220 x playHeight view.
			g.drawImage(mapImage, 10 - tileWidth, hudHeight - tileHeight, 0);
		}

		// Player's screen position: it follows the player near map edges and stays at the view
		// centre otherwise. drawPlayerMarker repeats the same computation.
		if (playerScreenY > 0) {
			if (playerY >> 8 < viewPadY) {
				playerScreenY = (playerY >> 8) + hudHeight;
			} else if (playerY >> 8 >= tileHeight * layers[0].length - viewPadY) {
				playerScreenY = playHeight - (tileHeight * layers[0].length - (playerY >> 8)) + hudHeight;
			} else {
				playerScreenY = viewPadY + hudHeight;
			}
		}

		if (playerScreenX > 0) {
			if (playerX >> 8 < 110) {
				playerScreenX = (playerX >> 8) + 10;
			} else if (playerX >> 8 >= tileWidth * layers[0][0].length - 110) {
				playerScreenX = 220 - (tileWidth * layers[0][0].length - (playerX >> 8)) + 10;
			} else {
				playerScreenX = 120;
			}
		}

		// Shade the play area around the aim square
		int aimLeft = playerScreenX - (aimBoxSize >> 1);
		// The shading tiles cover the view above, beside and below the square around the player,
		// leaving the square clear.
		int aimTop = playerScreenY - (aimBoxSize >> 1);

		g.setClip(10, hudHeight, 220, aimTop - hudHeight);

		int py;
		// Rows above the square. The loop leaves py at the first row that reaches the square,
		// which the side bands and the lower part continue from.
		for (py = hudHeight; py < aimTop; py += aimBoxSize) {
			for (int px = 10; px < 230; px += aimBoxSize) {
				g.drawImage(SpriteTable.sprites[12], px, py, 0);
			}
		}
		// Two bands, each clipped to the square's height, fill the parts left and right of the
		// square.
		for (int band = 0; band < aimBoxSize << 1; band += aimBoxSize) {
			g.setClip(10, aimTop, aimLeft - 10, aimBoxSize);
			g.clipRect(10, hudHeight, 220, playHeight);
			int px;
			for (px = 10; px < aimLeft; px += aimBoxSize) {
				g.drawImage(SpriteTable.sprites[12], px, py + band - aimBoxSize, 0);
			}

			g.setClip(aimLeft + aimBoxSize, aimTop, 240, aimBoxSize);
			g.clipRect(10, hudHeight, 220, playHeight);
			for (; px < 230; px += aimBoxSize) {
				g.drawImage(SpriteTable.sprites[12], px, py + band - aimBoxSize, 0);
			}
		}
		// Everything below the square, clipped to the view.
		g.setClip(10, aimTop + aimBoxSize, 220, 320);
		g.clipRect(10, hudHeight, 220, playHeight);
		for (; py < hudHeight + playHeight; py += aimBoxSize) {
			for (int px = 0; px < 240; px += aimBoxSize) {
				g.drawImage(SpriteTable.sprites[12], px, py, 0);
			}
		}
		// The square sprite is drawn with transform 2 when the corner coordinates sum to an odd
		// number, and 0 otherwise.
		int transform = (aimLeft + aimTop) % 2 == 0 ? 0 : 2;

		g.setClip(10, hudHeight, 220, playHeight);
		if (SpriteTable.sprites[13] != null) {
			g.drawRegion(SpriteTable.sprites[13], 0, 0, aimBoxSize, aimBoxSize, transform, aimLeft, aimTop, 0);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Recomputes the player's screen position as drawWorld does, then draws the player dot, a
	 * bouncing pointer above it and four ticks around the aim square.
	 */
	private static void drawPlayerMarker(Canvas2 g) {
		if (playerScreenY > 0) {
			if (playerY >> 8 < viewPadY) {
				playerScreenY = (playerY >> 8) + hudHeight;
			} else if (playerY >> 8 >= tileHeight * layers[0].length - viewPadY) {
				playerScreenY = playHeight - (tileHeight * layers[0].length - (playerY >> 8)) + hudHeight;
			} else {
				playerScreenY = viewPadY + hudHeight;
			}
		}

		if (playerScreenX > 0) {
			if (playerX >> 8 < 110) {
				playerScreenX = (playerX >> 8) + 10;
			} else if (playerX >> 8 >= tileWidth * layers[0][0].length - 110) {
				playerScreenX = 220 - (tileWidth * layers[0][0].length - (playerX >> 8)) + 10;
			} else {
				playerScreenX = 120;
			}
		}

		if (GameCanvas.subState != 104) {
			int c = markerColors[colorPhase];
			// t follows a sine with a 64-frame period, between -4 and 10, and sets the pointer's
			// drop and size.
			int t = 3 + (7 * SpriteTable.sinTable[(GameCanvas.frameCounter << 3) % 512] >> 16);
			int size = 5;
			// blinkOn is set at t = 0 and cleared at t = 7. While on, the pointer shrinks, swaps
			// colour at t = 3 and grows back, and the colour phase swaps once per cycle.
			if (t == 0) {
				blinkOn = true;
			}
			if (t == 7) {
				blinkToggled = false;
				blinkOn = false;
			}
			if (blinkOn && t > 0) {
				if (t == 3 && !blinkToggled) {
					colorPhase = (1 - colorPhase);
					blinkToggled = true;
				}
				if (t < 3) {
					size = 5 - ((t * 5) / 3);
					c = Canvas2.blend(c, -1, (t * 255) / 3);
				} else if (t < 7) {
					size = (5 * (t - 3)) / 3;
					c = Canvas2.blend(-16777216, c, (t * 255) / 3);
				}
			}
			int tY = playerScreenY - 5;

			g.setColor(-1);
			// A white ring one pixel wider than the red dot outlines it.
			g.fillOval(playerScreenX - (dotSize >> 1) - 1, playerScreenY - (dotSize >> 1) - 1, dotSize + 2, dotSize + 2);

			g.setColor(-65536);
			g.fillOval(playerScreenX - (dotSize >> 1), playerScreenY - (dotSize >> 1), dotSize, dotSize);

			g.setColor(c);
			g.fillTriangle(playerScreenX, tY + t, playerScreenX - size, tY - 10 + t, playerScreenX + size, tY - 10 + t);

			g.setColor(-16777216);
			g.drawTriangle(playerScreenX, tY + t, playerScreenX - size, tY - 10 + t, playerScreenX + size, tY - 10 + t);

			g.setColor(-16777216);
			// Black 12 px outlines, then 10 px coloured ticks, at the four sides of the aim
			// square.
			g.fillRect(playerScreenX - (aimBoxSize >> 1) - 5 - 1, playerScreenY - (tickWidth >> 1) - 1, 12, tickWidth + 2);

			g.fillRect(playerScreenX + (aimBoxSize >> 1) - 5 - 1, playerScreenY - (tickWidth >> 1) - 1, 12, tickWidth + 2);

			g.fillRect(playerScreenX - (tickWidth >> 1) - 1, playerScreenY + (aimBoxSize >> 1) - 5 - 1, tickWidth + 2, 12);

			g.fillRect(playerScreenX - (tickWidth >> 1) - 1, playerScreenY - (aimBoxSize >> 1) - 5 - 1, tickWidth + 2, 12);

			g.setColor(markerColors[0]);
			g.fillRect(playerScreenX - (aimBoxSize >> 1) - 5, playerScreenY - (tickWidth >> 1), 10, tickWidth);

			g.fillRect(playerScreenX + (aimBoxSize >> 1) - 5, playerScreenY - (tickWidth >> 1), 10, tickWidth);

			g.fillRect(playerScreenX - (tickWidth >> 1), playerScreenY + (aimBoxSize >> 1) - 5, tickWidth, 10);

			g.fillRect(playerScreenX - (tickWidth >> 1), playerScreenY - (aimBoxSize >> 1) - 5, tickWidth, 10);
		}
	}

	/**
	 * Takes 24.8 fixed point, unlike isSolidTile, which takes plain pixels. With 16 px tiles, 48
	 * << 8 gives tile 3.
	 */
	public static int pixelToTileX(int pixelX) {
		return (pixelX >> 8) / tileWidth;
	}

	public static int pixelToTileY(int pixelY) {
		return (pixelY >> 8) / tileHeight;
	}

	/**
	 * Reads collision layer 0 and returns -1 for out-of-range cells and empty (0) tiles, so
	 * callers never see 0.
	 */
	private static int tileAt(int gridX, int gridY) {
		if (layers[0] != null) {
			if (gridX >= layers[0][0].length || gridX < 0 || gridY >= layers[0].length || gridY < 0) {
				return -1;
			}
			if (layers[0][gridY][gridX] != 0) {
				return layers[0][gridY][gridX];
			}
		}
		return -1;
	}

	private static boolean isBlocked(int x, int y) {
		int tile = tileAt(pixelToTileX(x), pixelToTileY(y));
		// Tile 73 leads to the results screen, tiles 74 to 77 block movement
		if (tile == 73) {
			// In any state but aiming, stepping onto tile 73 requests the results state, plays
			// effect 2 and refuses the move. In state 104 tile 73 counts as open.
			if (GameCanvas.currentState != 104) {
				GameCanvas.setPendingState(103);
				SoundEffects.playEffect((byte) 2);
				return true;
			}
		} else if (tile >= 74 && tile < 78) {
			return true;
		}
		return false;
	}

	/**
	 * True for negative coordinates or a tile index past the layer size. A tile index equal to the
	 * width or height still counts as inside.
	 */
	private static boolean isOutOfBounds(int x, int y) {
		if (x >= 0 && y >= 0 && pixelToTileX(x) <= layers[0][0].length
				&& pixelToTileY(y) <= layers[0].length) {
			return false;
		}

		return true;
	}

	/**
	 * Takes plain map pixels, used for animal tracks and spawns. Ids 9..21 and 75..77 are solid,
	 * ids read as negative bytes are mapped back by +128, and the -1 from tileAt for empty or
	 * off-map cells is not solid.
	 */
	private static boolean isSolidTile(int x, int y) {
		int val = tileAt(x / tileWidth, y / tileHeight);

		// Negative values are tile ids stored as signed bytes
		if ((val >= 9 && val < 18) || val == 0 || (val < 0 && val + 128 >= 9 && val + 128 < 18)) {
			return true;
		}

		if ((val >= 18 && val < 22) || (val < 0 && val + 128 >= 18 && val + 128 < 22)) {
			return true;
		}

		if (val == 75) {
			return true;
		}

		if (val == 76) {
			return true;
		}

		if (val == 77) {
			return true;
		}

		if (val >= 18 && val < 22) {
			return true;
		}

		return false;
	}

	/**
	 * Releases all four move flags, as state 101 does each frame.
	 */
	public static void clearInput() {
		moveRight = false;
		moveLeft = false;
		moveDown = false;
		moveUp = false;
	}

	/**
	 * Chooses every animal's starting kind by weighted chance. Free hunt is 4/11 kind 0, 3/11 kind
	 * 1, 2/11 kind 2 and 2/11 kind 3.
	 */
	private static void pickAnimalKinds() {
		int chance = Math.abs(rng.nextInt() % 9);
		// In a free hunt only animals with no steps get a kind, which at spawn is all of them.
		if (!retrying && GameScreen.menuChoice != 1) {
			for (int a = 0; a < animalTotal; a++) {
				if (animalSteps[a] == 0) {
					try {
						chance = Math.abs(rng.nextInt() % 11);
					} catch (Exception ex) {
					}
					if (chance < 4) {
						animalKinds[a] = 0;
					} else if (chance >= 4 && chance < 7) {
						animalKinds[a] = 1;
					} else if (chance >= 7 && chance < 9) {
						animalKinds[a] = 2;
					} else {
						animalKinds[a] = 3;
					}
				}
			}
		} else {
			int[] chances = new int[5];
			// Score levels: |rand % 9| gives 4/9 kind 3, 2/9 kind 0, 2/9 kind 1 and 1/9 kind 2.
			if (levelTargets[currentLevel].length <= 1) {
				for (int a = 0; a < animalTotal; a++) {
					chance = Math.abs(rng.nextInt() % 9);
					if (chance < 4) {
						animalKinds[a] = 3;
					} else if (chance >= 4 && chance < 6) {
						animalKinds[a] = 0;
					} else if (chance >= 6 && chance < 8) {
						animalKinds[a] = 1;
					} else {
						animalKinds[a] = 2;
					}
				}
				return;
			}
			// No fifth-kind target: weights are 4 x target, or 2 for kinds without one. Level 2
			// ({0,1,1,0,0}) gives 2, 4, 4, 2, so a draw below 2 is kind 0, 2..5 kind 1, 6..9 kind
			// 2 and 10..11 kind 3.
			if (levelTargets[currentLevel][levelTargets[currentLevel].length - 1] == 0) {
				for (int i = 0; i < levelTargets[currentLevel].length; i++) {
					if (levelTargets[currentLevel][i] != 0) {
						chances[i] = levelTargets[currentLevel][i] << 2;
					} else {
						chances[i] = 2;
					}
				}

				for (int a = 0; a < animalTotal; a++) {
					chance = Math.abs(rng.nextInt() % (chances[0] + chances[1] + chances[2] + chances[3]));
					if (chance < chances[0]) {
						animalKinds[a] = 0;
					} else if (chance >= chances[0] && chance < chances[0] + chances[1]) {
						animalKinds[a] = 1;
					} else if (chance >= chances[0] + chances[1] && chance < chances[0] + chances[1] + chances[2]) {
						animalKinds[a] = 2;
					} else if (chance >= chances[0] + chances[1] + chances[2]) {
						animalKinds[a] = 3;
					}
				}
			} else {
				// A fifth-kind target: 6/9 kind 4, 2/9 kind 0 and 1/9 kind 1.
				for (int a = 0; a < animalTotal; a++) {
					chance = Math.abs(rng.nextInt() % 9);
					if (chance < 6) {
						animalKinds[a] = 4;
					} else if (chance >= 6 && chance < 7) {
						animalKinds[a] = 0;
					} else if (chance >= 7 && chance < 8) {
						animalKinds[a] = 1;
					} else if (chance >= 8 && chance < 9) {
						animalKinds[a] = 0;
					} else {
						animalKinds[a] = 3;
					}
				}
			}
		}
	}

	/**
	 * Gives each animal with no steps a score of min + |rand % (max - min)| for its kind, so kind
	 * 1 gets 90..149. Exceptions are swallowed.
	 */
	private static void pickAnimalScores() {
		try {
			for (int a = 0; a < animalTotal; a++) {
				if (animalSteps[a] == 0) {
					if (animalKinds[a] == 0) {
						animalScores[a] = animalRanges[0][0]
								+ Math.abs(rng.nextInt() % (animalRanges[0][1] - animalRanges[0][0]));
					} else if (animalKinds[a] == 1) {
						animalScores[a] = animalRanges[1][0]
								+ Math.abs(rng.nextInt() % (animalRanges[1][1] - animalRanges[1][0]));
					} else if (animalKinds[a] == 2) {
						animalScores[a] = animalRanges[2][0]
								+ Math.abs(rng.nextInt() % (animalRanges[2][1] - animalRanges[2][0]));
					} else if (animalKinds[a] == 3) {
						animalScores[a] = animalRanges[3][0]
								+ Math.abs(rng.nextInt() % (animalRanges[3][1] - animalRanges[3][0]));
					} else if (animalKinds[a] == 4) {
						animalScores[a] = animalRanges[4][0]
								+ Math.abs(rng.nextInt() % (animalRanges[4][1] - animalRanges[4][0]));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void updateDrag() {
		// A new press below the HUD, when ptrState[0] is 1 and pointerCount is below 5, becomes
		// the joystick centre.
		if (GameCanvas.ptrState[0] == 1 && GameCanvas.pointerCount < 5
				&& GameCanvas.ptry1[0] > hudHeight) {
			pressX = GameCanvas.ptrx1[0];
			pressY = GameCanvas.ptry1[0];
			dragX = GameCanvas.ptrx[0];
			dragY = GameCanvas.ptry[0];
		} else if (GameCanvas.ptrState[0] == 2 || GameCanvas.ptrState[1] == 2
				|| GameCanvas.ptrState[0] == 1 || GameCanvas.ptrState[1] == 1) {
			// While the pointer moves, it sets the move flags relative to the centre. With a 64 px
			// base, a 32 px knob and a centre y of 200, y below 184 moves up and above 216 moves
			// down.
			dragX = GameCanvas.ptrx[0];
			dragY = GameCanvas.ptry[0];

			if (pressX != 0 && dragX != 0 && pressY != 0 && dragY != 0) {
				joyCenterX = pressX;
				joyCenterY = pressY;

				if (dragY > 0 && dragY < joyCenterY - (joyBaseSize >> 2)) {
					moveUp = true;
				} else if (dragY > joyCenterY + joyKnobSize - (joyBaseSize >> 2) && dragY < 320) {
					moveDown = true;
				}

				if (dragX > 0 && dragX < joyCenterX - (joyKnobSize >> 2)) {
					moveLeft = true;
				} else if (dragX > joyCenterX + joyKnobSize - (joyBaseSize >> 2) && dragX < 240) {
					moveRight = true;
				}
			}
		} else if (GameCanvas.ptrState[0] == 0 || GameCanvas.ptrState[1] == 0) {
			// When a pointer reports state 0, the joystick is cleared and render stops drawing it.
			dragX = 0;
			dragY = 0;
			pressX = 0;
			pressY = 0;
		}
	}

	/**
	 * Draws the joystick base centred on the press point, and the knob offset toward the active
	 * move flags.
	 */
	public static void drawJoystick(Canvas2 g) {
		g.setClip(0, 0, 240, 320);

		joyCenterX = pressX;
		joyCenterY = pressY;

		g.drawImage(SpriteTable.sprites[53], joyCenterX - (SpriteTable.sprites[53].getWidth() >> 1),
				joyCenterY - (SpriteTable.sprites[53].getHeight() >> 1), 0);

		// The resting knob sits base / 4 up and left of the centre. With a 64 px base it rests at
		// centre - 16, moves to centre - 40 for up or left, and to centre + 8 for down or right.
		int knobX = joyCenterX - (joyBaseSize >> 2);
		int knobY = joyCenterY - (joyBaseSize >> 2);

		// The knob moves only while the first pointer is down.
		if (GameCanvas.ptrState[0] != 0) {
			if (moveUp) {
				knobY = joyCenterY - (joyBaseSize >> 1) - (joyBaseSize >> 3);
			} else if (moveDown) {
				knobY = joyCenterY + (joyBaseSize >> 2) - (joyBaseSize >> 3);
			}

			if (moveLeft) {
				knobX = joyCenterX - (joyBaseSize >> 1) - (joyBaseSize >> 3);
			} else if (moveRight) {
				knobX = joyCenterX + (joyBaseSize >> 2) - (joyBaseSize >> 3);
			}
		}

		g.drawImage(SpriteTable.sprites[52], knobX, knobY, 0);
	}

	public static void drawBackdrop(Canvas2 g) {
		g.saveClip();
		g.clipRect(0, 0, 240, 320);
		// Uses the backdrop sprite when it is loaded. Otherwise 17 blended bands 20 px tall cover
		// the 320 px screen, with blend weights 0..256 in steps of 16.
		if (SpriteTable.sprites[10] != null) {
			g.drawImage(SpriteTable.sprites[10], 0, 0, 0);
		} else {
			g.setColor(-10268140);
			g.fillRect(0, 0, 240, 320);
			for (int i = 0; i < 17; i++) {
				g.setBlendColor(-6765467, -10268140, i << 4);
				g.fillRect(0, i * 20, 240, 20);
			}
		}
		g.restoreClip();
	}

	/**
	 * Dropping both map caches lets them be collected; enterState recreates them when null.
	 */
	public static void releaseMap() {
		mapImage = null;
		mapImageBack = null;
		System.gc();
	}

	/**
	 * Closes the pause menu if it is shown; otherwise opens it and builds its rows. The rows are
	 * resume, the briefing row in timed mode, sound, vibration when supported, and exit.
	 */
	public static void togglePauseMenu(boolean panelShown) {
		if (panelShown) {
			menuOpen = false;
			return;
		}
		panelOpen = true;
		menuOpen = true;
		// This first count sizes the arrays, which may be one longer than the rows actually filled
		// below.
		if (GameScreen.menuChoice == 0) {
			menuCount = 3;
		} else {
			menuCount = 4;
		}
		menuCount++;
		if (GameCanvas.vibrateSupported) {
			menuCount++;
		}

		short[][] subMenuKeys = new short[menuCount][];
		short[] prefixKeys = new short[menuCount];
		// menuCount is recounted as rows are filled, and that count is passed to ListMenu.setup.
		menuCount = 0;
		subMenuKeys[menuCount] = menuTextKeys[0];
		prefixKeys[menuCount] = menuPrefixKeys[0];
		menuCount++;
		if (GameScreen.menuChoice == 1) {
			subMenuKeys[menuCount] = menuTextKeys[1];
			prefixKeys[menuCount] = menuPrefixKeys[1];
			menuCount++;
		}
		subMenuKeys[menuCount] = menuTextKeys[2];
		prefixKeys[menuCount] = menuPrefixKeys[2];
		menuCount++;
		if (GameCanvas.vibrateSupported) {
			subMenuKeys[menuCount] = menuTextKeys[3];
			prefixKeys[menuCount] = menuPrefixKeys[3];
			menuCount++;
		}
		subMenuKeys[menuCount] = menuTextKeys[4];
		prefixKeys[menuCount] = menuPrefixKeys[4];
		menuCount++;
		ListMenu.setup(GameCanvas.strings, subMenuKeys, prefixKeys, GameCanvas.strings, (short) -1, (short) 120,
				(short) 160, 0, menuCount, 3, 2, 1, 210, TextRenderer.fontHeight(1) << 1);
		// The option rows start at the current settings, where index 0 means on. The sound row is
		// 1 in a free hunt and 2 in timed mode, and vibration is the second-to-last row, matching
		// updateGame's valueChanged handling.
		ListMenu.setSelected(GameScreen.menuChoice == 0 ? 1 : 2, SoundEffects.musicOn ? 0 : 1);
		if (GameCanvas.vibrateSupported) {
			ListMenu.setSelected(menuCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
		}
	}
}
