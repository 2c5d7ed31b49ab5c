/*
 * Runs a first-person hunting scene. initLevel, in game state 200, reads the map cells around the
 * player to choose background variants and a 3x3 grid of props, loads the sprite sheets and the
 * animal, then requests state 201. tick runs each frame of state 201: the animal's state machine,
 * crosshair wobble and recoil, direction input, shooting through checkHit, scrolling through
 * scrollWorld, the ending dialogs and the sliding pause menu. render draws the same state through
 * drawWorld and adds the crosshair, HUD and panels. Every field is static and shared by these
 * paths, so initLevel must run before any state-201 tick or render.
 */
package com.renrolia.huntersprize;

import unnamed.Animal;
import unnamed.Canvas2;
import unnamed.Image;

/**
 * Hunting scene: parallax landscape built from the map cells around the
 * player, the animal being hunted, the crosshair and the pause menu.
 */
public final class HuntScene {

	/**
	 * Set to true by render after the first state-201 frame is drawn. The shoot condition in tick
	 * requires it, so a shot cannot fire before the scene has been shown once. Nothing in this
	 * class sets it back to false.
	 */
	public static boolean hasDrawn = false;

	// floating sprites (10 x {x, y, direction, vertical mode, type, speed, vertical speed, frame})
	private static int[][] scrollers;
	// sprites spawned after the first shot (12 x {x, y, direction, vertical mode, speed x, speed y, frame})
	private static int[][] bushes;
	/**
	 * False after initLevel. The first shot calls spawnBushes and sets it to true; from then on
	 * moveScrollers moves the bushes and drawLayer draws them.
	 */
	private static boolean bushesActive;
	/**
	 * Facing sector 1..4 taken from GameConfig.heading in initLevel. It selects which map cells
	 * the prop scan and the variant pickers read, and which far variant solazo returns.
	 */
	private static int huntSide = 0;
	// overlap between stacked background layers
	private static int layerOverlap = 15;

	// base positions of the background layers
	private static int farX = 0;
	/**
	 * initLevel computes the Y values bottom-up by stacking each layer on the one below it. It
	 * sets every X value here to 0.
	 */
	private static int farY = 0;
	private static int hillsX = 0;
	private static int hillsY = 0;
	private static int midX = 0;
	private static int midY = 0;
	private static int nearX = 0;
	private static int nearY = 0;
	private static int groundX = 0;
	private static int groundY = 0;

	/**
	 * With stepSize 3 and baseDepth 1, initLevel derives depth1 = 1 + 3 = 4, depth2 = 4 + 6 = 10,
	 * depth3 = 10 + 9 = 19 and depth4 = 19 + 12 = 31.
	 */
	private static int stepSize = 0;
	private static int baseDepth = 0;
	private static int depth1 = 0;
	private static int depth2 = 0;
	private static int depth3 = 0;
	private static int depth4 = 0;

	// map cell of the player
	private static int playerCol = 0;
	/**
	 * Tile coordinates into GameConfig.layers, indexed as [layer][row][column]. They come from the
	 * target point when one is set, otherwise from the player's pixel position.
	 */
	private static int playerRow = 0;

	// crosshair wobble
	private static int crosshairOffsetX = 0;
	/**
	 * Added to crosshairX and crosshairY both for drawing and for aiming, so the wobble changes
	 * where a shot lands. The limits are the turning points. tick rolls the X limit from
	 * randomBelow(7) and the Y limit from randomBelow(10), with alternating sign. checkHit also
	 * reuses the Y limit as the recoil target.
	 */
	private static int crosshairOffsetY = 0;
	private static int crosshairOffsetXLimit = 0;
	private static int crosshairOffsetYLimit = 0;

	// y positions of the three prop rows
	private static int nearRowY = 0;
	/**
	 * initLevel copies nearY, midY and hillsY into these. drawWorld draws prop row 0 at farRowY,
	 * row 1 at midRowY and row 2 at nearRowY, each plus the shake.
	 */
	private static int midRowY = 0;
	private static int farRowY = 0;

	// x positions of the three lanes
	private static int laneLeft = 0;
	/**
	 * initLevel sets the lanes to -120, 120 and 360, which are 240 apart, one screen width. The
	 * middle lane sits at the centre of the 240-wide screen, and the outer lanes come into view
	 * only by scrolling.
	 */
	private static int laneMid = 0;
	private static int laneRight = 0;

	// crosshair position
	private static int crosshairX = 120;
	/**
	 * Starts at the centre (120, 160) of the 240x320 screen. initLevel resets it there for each
	 * level.
	 */
	private static int crosshairY = 160;

	// parallax offsets per layer
	private static int farOffset = 0;
	/**
	 * scrollWorld accumulates these at different rates so the layers move at different speeds.
	 * Scrolling stops once midOffset has reached 240 or -240.
	 */
	private static int hillsOffset = 0;
	private static int midOffset = 0;
	private static int nearOffset = 0;
	private static int groundOffset = 0;
	private static int nearPropOffset = 0;

	// speeds per animal: {idle step, running step}
	private static short[][] animalTable = { {1, 3}, {1, 3}, {2, 4}, {2, 4}, {2, 4} };
	/**
	 * 4 << 2 = 16, the cap for accel.
	 */
	private static final int maxAccel = animalTable[2][1] << 2;
	/**
	 * Pixels per frame for crosshair movement and scrolling. tick sets it to 0 when no direction
	 * flag is set. Otherwise it grows by 1 every third frame, or every frame while animState is 3.
	 * At that rate it takes about 48 frames, or 16 frames, to reach 16.
	 */
	private static int accel;

	// collision data: {sprite, x, y} of the prop under the crosshair
	private static int[] hitInfo = {-1, -1, -1};
	// colour of the pixel that was hit
	private static int[] hitResult = {-1};
	/**
	 * Alpha of the sampled prop pixel, taken as the top byte of the ARGB value with >>> 24. Below
	 * 127 the prop counts as see-through, and a shot can still hit the animal behind it.
	 */
	private static int hitAlpha = 0;
	/**
	 * True from a shot until the recoil returns. While it is set, a new shot cannot fire,
	 * drawWorld shakes the scene and the escape check in tick is skipped.
	 */
	private static boolean recoiling;
	/**
	 * Frame of the last particle burst. render draws the particles only for 50 frames after it.
	 */
	private static int lastHitFrame = 0;

	/**
	 * Created in initLevel. tick, drawWorld, scrollWorld and checkHit call it without a null
	 * check, so the level relies on that load succeeding.
	 */
	private static Animal animal;

	// pause menu
	private static int menuCount;
	/**
	 * menuOpen stays true while the panel is on screen or sliding. menuShowing picks the slide
	 * direction, true for in and false for out. confirmMode makes the finished slide-out open the
	 * confirmation in subState 14.
	 */
	private static boolean menuOpen = false;
	private static boolean menuShowing = false;
	private static boolean confirmMode = false;
	/**
	 * One-element flag array passed to GameConfig.updateMenuChoice and drawChoicePanel, so both
	 * work on the same choice state.
	 */
	private static boolean[] chosen = {false};

	/**
	 * In phase 0 the recoil lifts the crosshair by 5 per frame until it reaches
	 * crosshairOffsetYLimit. Phase 1 then lowers it by 5 per frame toward a limit of 0 and ends
	 * the recoil.
	 */
	private static int recoilPhase;
	/**
	 * Set by checkHit. While it is true, render fills the whole screen with white. The next recoil
	 * tick clears it.
	 */
	private static boolean flashing = false;

	// layer positions including the shake offset
	private static int farDrawX = 0;
	/**
	 * drawWorld recomputes these each frame as offset or base plus the current shake.
	 */
	private static int hillsDrawX = 0;
	private static int midDrawX = 0;
	private static int nearDrawX = 0;
	private static int groundDrawX = 0;
	private static int farDrawY = 0;
	private static int hillsDrawY = 0;
	private static int midDrawY = 0;
	private static int nearDrawY = 0;
	private static int groundDrawY = 0;

	// chosen graphic variant per background layer
	private static int farVariant = -1;
	/**
	 * -1 means not chosen yet. initLevel fills them through the picker methods, and drawWorld
	 * calls the picker itself for any that are still -1.
	 */
	private static int hillsVariant = -1;
	private static int midVariant = -1;
	private static int nearVariant = -1;
	private static int groundVariant = -1;

	// props around the player: {map value, lane, row}
	private static int[][] props = new int[9][3];
	// screen shake
	private static int shake;

	// head cell of each animal's animation frames
	private static byte[][][] headParts = {
		{{-1}},
		{{-1}},
		{{-1}},
		{{5, 3, 3, 4, 4, 4, 4, 4},
		{3, 5, 5, 3, 3, 3, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
		{3, 6, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 6, 6, 6, 6, 6, 6},
		{5, 4, 3, 5},
		{5, 5, 4, 5, 2, 0}},
		{{4, 4, 3, 2, 3, 3, 3, 3, 2},
		{2, 2, 4, 4, 4, 4},
		{5, 4, 5, 4, 5, 5, 5, 5, 4},
		{4, 3, 3, 3, 3, 4, 3, 3, 3, 3, 2, 3},
		{0, 0, 0, 0, 0, 0}}
	};

	/**
	 * Ranges over 0..4 and is also the animation index passed to animal.setAnim. States 0 and 3
	 * move the animal by the first and second entry of animalTable. State 2 decides the next
	 * state, and state 4 ends the hunt with the prize dialog.
	 */
	private static int animState;
	/**
	 * -1 means the animation for animState still has to be started. Once started it equals
	 * animState. A different value queues a change that is applied when the current animation
	 * finishes.
	 */
	private static int animNextState;

	/**
	 * Hits needed, indexed by GameConfig.catchKind. The value is copied into hitsLeft when a level
	 * starts.
	 */
	private static int[] animalLives = {1, 1, 1, 2, 2};
	/**
	 * Counts down in checkHit, by 2 for a head shot on catch kinds above 2. At 0 or below the
	 * animal dies.
	 */
	private static int hitsLeft;

	/**
	 * Built when the death animation ends, as one page of four lines, for the subState 12 panel.
	 */
	private static String[][] dialogText;

	/**
	 * Loads the level corresponding to the current state.
	 */
	public static void initLevel() {
		// State 200 builds the whole level and requests state 201. When state 201 is entered, only
		// the recoil flag is cleared.
		switch (GameCanvas.currentState) {

		case 200:
			// Releases the map before the scene's sprites are loaded. Later, createMapBuffers
			// makes sure the map buffers exist again before the return to state 102.
			GameConfig.releaseMap();
			props = new int[9][3];

			// Splits the heading into four 128-wide sectors; the sector for side 3 wraps round
			// zero (448..511 and 0..63). A value outside 0..511 matches no branch, so huntSide
			// keeps the value from the previous level.
			if ((GameConfig.heading >= 448 && GameConfig.heading < 512) || (GameConfig.heading >= 0 && GameConfig.heading < 64)) {
				huntSide = 3;
			} else if (GameConfig.heading >= 64 && GameConfig.heading < 192) {
				huntSide = 1;
			} else if (GameConfig.heading >= 192 && GameConfig.heading < 320) {
				huntSide = 4;
			} else if (GameConfig.heading >= 320 && GameConfig.heading < 448) {
				huntSide = 2;
			}

			// A target coordinate of -1 means no target is set, so the player's own position is
			// used.
			if (GameConfig.targetX != -1) {
				playerCol = GameConfig.pixelToTileX(GameConfig.targetX);
			} else {
				playerCol = GameConfig.pixelToTileX(GameConfig.playerX);
			}

			if (GameConfig.targetY != -1) {
				playerRow = GameConfig.pixelToTileY(GameConfig.targetY);
			} else {
				playerRow = GameConfig.pixelToTileY(GameConfig.playerY);
			}

			// Clears the old slots. The props array is then replaced by cells, whose slots that no
			// in-map cell reaches stay 0, and 0 matches no prop case.
			for (int i = 0; i < props.length; i++) {
				props[i][0] = -1;
				props[i][1] = -1;
				props[i][2] = -1;
			}

			// Each picker reads huntSide, playerRow and playerCol, so they must run after those
			// are set above. They also store their result in the matching field themselves.
			farVariant = solazo();
			hillsVariant = arboles();
			midVariant = rocas();
			nearVariant = hierba();
			groundVariant = montaña();

			// index counts only cells that lie inside the map, so near an edge the labels shift.
			// Example for case 1 with playerCol 0: each row gives only two cells, so slot 2 holds
			// the first cell of the next row but is labelled row 0, lane 2.
			int[][] cells = new int[9][3];
			int index = 0;

			// collect the 3x3 cells in front of the player, depending on the facing side
			switch (huntSide) {
			// Reads the three cells two rows back, then the row between, then the player's own
			// row. Each row goes through columns playerCol - 1 to playerCol + 1. Layer 4 wins over
			// layer 3 when both are non-zero.
			case 1:
				for (int i = playerRow - 2; i <= playerRow; i++) {
					if (i >= 0 && i < GameConfig.layers[0].length) {
						for (int c = playerCol - 1; c <= playerCol + 1; c++) {
							if (c >= 0 && c < GameConfig.layers[0][0].length) {
								if (GameConfig.layers[4][i][c] != 0) {
									cells[index][0] = GameConfig.layers[4][i][c];
								} else if (GameConfig.layers[3][i][c] != 0) {
									cells[index][0] = GameConfig.layers[3][i][c];
								}

								// The row label comes from index / 3. Slots 0..2 are row 0, the
								// farthest; 3..5 are row 1 and 6..8 are row 2. The lane comes from
								// index % 3.
								if (index >= 0 && index < 3) {
									cells[index][2] = 0;
								} else if (index >= 3 && index < 6) {
									cells[index][2] = 1;
								} else if (index >= 6 && index < 9) {
									cells[index][2] = 2;
								}

								if (index % 3 == 0) {
									cells[index][1] = 0;
								} else if (index % 3 == 1) {
									cells[index][1] = 1;
								} else if (index % 3 == 2) {
									cells[index][1] = 2;
								}

								index++;
							}
						}
					}
				}
				break;

			// Mirror of case 1. It starts two rows forward and walks columns from playerCol + 1
			// down, so slots 0..2 again hold the row two cells away from the player.
			case 2:
				for (int i = playerRow + 2; i >= playerRow; i--) {
					if (i >= 0 && i < GameConfig.layers[0].length) {
						for (int c = playerCol + 1; c >= playerCol - 1; c--) {
							if (c >= 0 && c < GameConfig.layers[0][0].length) {
								if (GameConfig.layers[4][i][c] != 0) {
									cells[index][0] = GameConfig.layers[4][i][c];
								} else if (GameConfig.layers[3][i][c] != 0) {
									cells[index][0] = GameConfig.layers[3][i][c];
								}

								if (index >= 0 && index < 3) {
									cells[index][2] = 0;
								} else if (index >= 3 && index < 6) {
									cells[index][2] = 1;
								} else if (index >= 6 && index < 9) {
									cells[index][2] = 2;
								}

								if (index % 3 == 0) {
									cells[index][1] = 0;
								} else if (index % 3 == 1) {
									cells[index][1] = 1;
								} else if (index % 3 == 2) {
									cells[index][1] = 2;
								}

								index++;
							}
						}
					}
				}
				break;

			// Same 3x3 scan turned sideways: the outer loop walks columns from playerCol - 2
			// towards the player, the inner loop walks rows from playerRow + 1 down to
			// playerRow - 1.
			case 3:
				for (int c = playerCol - 2; c <= playerCol; c++) {
					if (c >= 0 && c < GameConfig.layers[0][0].length) {
						for (int i = playerRow + 1; i >= playerRow - 1; i--) {
							if (i >= 0 && i < GameConfig.layers[0].length) {
								if (GameConfig.layers[4][i][c] != 0) {
									cells[index][0] = GameConfig.layers[4][i][c];
								} else if (GameConfig.layers[3][i][c] != 0) {
									cells[index][0] = GameConfig.layers[3][i][c];
								}

								if (index >= 0 && index < 3) {
									cells[index][2] = 0;
								} else if (index >= 3 && index < 6) {
									cells[index][2] = 1;
								} else if (index >= 6 && index < 9) {
									cells[index][2] = 2;
								}

								if (index % 3 == 0) {
									cells[index][1] = 0;
								} else if (index % 3 == 1) {
									cells[index][1] = 1;
								} else if (index % 3 == 2) {
									cells[index][1] = 2;
								}

								index++;
							}
						}
					}
				}
				break;

			// Mirror of case 3: columns from playerCol + 2 down to playerCol, rows from
			// playerRow - 1 up to playerRow + 1.
			case 4:
				for (int c = playerCol + 2; c >= playerCol; c--) {
					if (c >= 0 && c < GameConfig.layers[0][0].length) {
						for (int i = playerRow - 1; i <= playerRow + 1; i++) {
							if (i >= 0 && i < GameConfig.layers[0].length) {
								if (GameConfig.layers[4][i][c] != 0) {
									cells[index][0] = GameConfig.layers[4][i][c];
								} else if (GameConfig.layers[3][i][c] != 0) {
									cells[index][0] = GameConfig.layers[3][i][c];
								}

								if (index >= 0 && index < 3) {
									cells[index][2] = 0;
								} else if (index >= 3 && index < 6) {
									cells[index][2] = 1;
								} else if (index >= 6 && index < 9) {
									cells[index][2] = 2;
								}

								if (index % 3 == 0) {
									cells[index][1] = 0;
								} else if (index % 3 == 1) {
									cells[index][1] = 1;
								} else if (index % 3 == 2) {
									cells[index][1] = 2;
								}

								index++;
							}
						}
					}
				}
				break;

			default:
				// An unset huntSide of 0 reads no cells, so every slot keeps map value 0 and no
				// props appear.
				break;
			}

			// From here on, each prop slot holds {map value, lane 0..2, row 0..2}. checkHit and
			// drawWorld read it in this form.
			props = cells;

			// The depth values follow the progression shown on the stepSize field.
			stepSize = 3;
			baseDepth = 1;
			depth1 = baseDepth <= 0 ? 1 : baseDepth + 1 * stepSize;
			depth2 = depth1 <= 0 ? 1 : depth1 + 2 * stepSize;
			depth3 = depth2 <= 0 ? 1 : depth2 + 3 * stepSize;
			depth4 = depth3 <= 0 ? 1 : depth3 + 4 * stepSize;

			// Starts from an empty table. It loads the animal sheet 43 + catchKind and the fixed
			// sheets. render uses sprite 4 as the crosshair, scrollWorld uses the height of 15,
			// and drawLayer draws ids 4..11 for the floating sprites.
			SpriteTable.unloadAll();
			SpriteTable.load(43 + GameConfig.catchKind);
			SpriteTable.load(15);
			SpriteTable.load(51);
			SpriteTable.load(11);
			SpriteTable.load(2);
			SpriteTable.load(3);
			SpriteTable.load(4);
			SpriteTable.load(49);
			SpriteTable.load(50);
			// Sheets 52 and 53 are loaded only when pointer input is enabled.
			if (GameCanvas.pointerEnabled) {
				SpriteTable.load(52);
				SpriteTable.load(53);
			}

			SpriteTable.load(17);

			// The sheet ids match drawParallaxLayer: hills 18 + variant, mid 20 + variant, near 22
			// + variant and ground 26 + variant.
			if (hillsVariant == 0) {
				SpriteTable.load(18);
			} else if (hillsVariant == 1) {
				SpriteTable.load(19);
			}

			if (midVariant == 0) {
				SpriteTable.load(20);
			} else if (midVariant == 1) {
				SpriteTable.load(21);
			}

			if (nearVariant == 0) {
				SpriteTable.load(22);
			} else if (nearVariant == 1) {
				SpriteTable.load(23);
			} else if (nearVariant == 2) {
				SpriteTable.load(24);
			} else if (nearVariant == 3) {
				SpriteTable.load(25);
			}

			if (groundVariant == 0) {
				SpriteTable.load(26);
			} else if (groundVariant == 1) {
				SpriteTable.load(27);
			}

			// props: map values come from signed bytes, so both forms are checked
			for (int i = 0; i < props.length; i++) {
				if (props[i][0] == 71 || props[i][0] + 128 == 71 || props[i][0] == 72 || props[i][0] + 128 == 72) {
					SpriteTable.load(28);
					SpriteTable.load(29);
					SpriteTable.load(30);
				} else if (props[i][0] == 62 || props[i][0] + 128 == 62) {
					SpriteTable.load(31);
					SpriteTable.load(32);
				} else if (props[i][0] == 61 || props[i][0] + 128 == 61) {
					SpriteTable.load(33);
					SpriteTable.load(35);
					SpriteTable.load(36);
				} else if (props[i][0] == 63 || props[i][0] + 128 == 63) {
					SpriteTable.load(34);
					SpriteTable.load(37);
					SpriteTable.load(38);
				} else if (props[i][0] == 60 || props[i][0] + 128 == 60) {
					SpriteTable.load(39);
					SpriteTable.load(40);
				}
			}

			// Must run before the getHeight calls below, which read the loaded sprites.
			SpriteTable.finishLoading(true);

			// stack the layers from the ground upwards
			groundX = 0;
			// Example: a ground sprite 80 high gives groundY 240. A near sprite 100 high then
			// gives nearY = 240 - 100 + 30 = 170, and a mid sprite 60 high gives midY = 170 - 60 +
			// 15 = 125.
			if (groundVariant == 0) {
				groundY = 320 - SpriteTable.sprites[26].getHeight();
			} else if (groundVariant == 1) {
				groundY = 320 - SpriteTable.sprites[27].getHeight();
			}

			nearX = 0;
			if (nearVariant == 0) {
				// The near layer overlaps the ground by layerOverlap << 1 = 30 px; the mid, hills
				// and far layers overlap by 15 px.
				nearY = groundY - SpriteTable.sprites[22].getHeight() + (layerOverlap << 1);
			} else if (nearVariant == 1) {
				nearY = groundY - SpriteTable.sprites[23].getHeight() + (layerOverlap << 1);
			} else if (nearVariant == 2) {
				nearY = groundY - SpriteTable.sprites[24].getHeight() + (layerOverlap << 1);
			} else if (nearVariant == 3) {
				nearY = groundY - SpriteTable.sprites[25].getHeight() + (layerOverlap << 1);
			}

			midX = 0;
			if (midVariant == 0) {
				midY = nearY - SpriteTable.sprites[20].getHeight() + layerOverlap;
			} else if (midVariant == 1) {
				midY = nearY - SpriteTable.sprites[21].getHeight() + layerOverlap;
			}

			hillsX = 0;
			if (hillsVariant == 0) {
				hillsY = midY - SpriteTable.sprites[18].getHeight() + layerOverlap;
			} else if (hillsVariant == 1) {
				hillsY = midY - SpriteTable.sprites[19].getHeight() + layerOverlap;
			}

			farX = 0;
			// The far layer falls back to y 0 when sprite 17 is not loaded.
			if (SpriteTable.sprites[17] != null) {
				farY = hillsY - SpriteTable.sprites[17].getHeight() + layerOverlap;
			} else {
				farY = 0;
			}

			// Props in rows 0, 1 and 2 sit on the tops of the hills, mid and near layers.
			nearRowY = nearY;
			midRowY = midY;
			farRowY = hillsY;

			// These values also reset any scrolling left from the previous level, together with
			// the offsets below.
			laneLeft = -120;
			laneMid = 120;
			laneRight = 360;
			crosshairX = 120;
			crosshairY = 160;

			farOffset = 0;
			hillsOffset = 0;
			midOffset = 0;
			nearOffset = 0;
			groundOffset = 0;
			nearPropOffset = 0;

			// Clears any flash left from a shot in the previous level.
			flashing = false;

			// The animal is cleared before loading, so a failed load cannot leave the previous
			// level's animal in place. Exceptions are swallowed and the level still starts.
			try {
				Animal.reset();
				animal = null;

				// Picks the animation file by catchKind. Any other value keeps the empty name.
				String anuFile = "";
				switch (GameConfig.catchKind) {
				case 0:
					anuFile = "/conejo.anu";
					break;
				case 1:
					anuFile = "/jabali.anu";
					break;
				case 2:
					anuFile = "/ciervo.anu";
					break;
				case 3:
					anuFile = "/oso.anu";
					break;
				case 4:
					anuFile = "/bigfoot.anu";
					break;
				default:
					break;
				}

				(animal = new Animal(0, 43 + GameConfig.catchKind, anuFile, 0, 0, 1)).setFacing(GameCanvas.randomRange(0, 1) == 0);
				// The facing is random. Kinds 0..3 facing right move left in tick, so they start
				// at x 180; kind 4 moves the other way, so its start is mirrored. Either way the
				// animal begins on one side and walks toward the screen centre.
				if (GameConfig.catchKind != 4) {
					animal.setX(animal.facesRight() ? 180 : 60);
				} else {
					animal.setX(!animal.facesRight() ? 180 : 60);
				}

				// Puts the animal's y at the bottom edge of the mid layer, 7 px higher.
				int animalY = midVariant == 0 ? midY + SpriteTable.sprites[20].getHeight() : midY + SpriteTable.sprites[21].getHeight();
				animalY -= 7;
				animal.setY(animalY);

				animState = 0;
				animNextState = -1;
				// Fresh hit count for the new animal. The kind 3 bear and the kind 4 animal need 2
				// body hits.
				hitsLeft = animalLives[GameConfig.catchKind];

			} catch (Exception e) {
			}

			// The first hunt shows tip page 3 in subState 10 before play starts in subState 9.
			// Later hunts go straight to play.
			if (!GameConfig.tipShown[3]) {
				GameConfig.redrawNeeded = true;
				GameCanvas.subState = 10;
				GameConfig.tipShown[3] = true;
			} else {
				GameCanvas.subState = 9;
			}

			// Ten floating sprites. Side 0 starts left of the screen (x -240..0) and moves right;
			// side 1 starts at 240..480 and moves left. Type 0 gets speed 2..10 and type 1 gets
			// 1..7, with a vertical speed between half and all of it.
			scrollers = new int[10][8];
			for (int i = 0; i < scrollers.length; i++) {
				int side = GameCanvas.randomRange(0, 1);
				int verticalMode = GameCanvas.randomRange(2, 3);

				scrollers[i][0] = side == 0 ? GameCanvas.randomRange(-240, 0) : GameCanvas.randomRange(240, 480);
				scrollers[i][1] = GameCanvas.randomRange(-160, 80);
				scrollers[i][2] = side;
				scrollers[i][3] = verticalMode;
				scrollers[i][4] = GameCanvas.randomRange(0, 1);

				int speed;
				if (scrollers[i][4] == 0) {
					speed = GameCanvas.randomRange(2, 10);
				} else {
					speed = GameCanvas.randomRange(1, 7);
				}
				scrollers[i][5] = speed;
				scrollers[i][6] = GameCanvas.randomRange(speed >> 1, speed);
				scrollers[i][7] = 0;
			}

			// Only allocated here. spawnBushes fills the entries on the first shot.
			bushes = new int[12][7];
			bushesActive = false;

			// Sound 2 plays on a kill and sound 1 on the return to the map.
			SoundEffects.prepare((byte) 1);
			SoundEffects.prepare((byte) 2);

			// Returns instead of breaking, so state 201 is entered only through the pending state
			// and recoiling is reset there.
			GameCanvas.setPendingState(201);
			return;

		case 201:
			// The shot recoil is cleared whenever the scene enters state 201.
			recoiling = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Fills all 12 entries. x is random within 120 of accel, y starts at 160, and mode 2 makes
	 * moveScrollers move them upward. x and y speeds are 1..7 each.
	 */
	private static void spawnBushes() {
		for (int i = 0; i < bushes.length; i++) {
			int side = GameCanvas.randomRange(0, 1);

			bushes[i][0] = GameCanvas.randomRange(accel - 120, accel + 120);
			bushes[i][1] = 160;
			bushes[i][2] = side;
			bushes[i][3] = 2;
			bushes[i][4] = GameCanvas.randomRange(1, 7);
			bushes[i][5] = GameCanvas.randomRange(1, 7);
			bushes[i][6] = 0;
		}
	}

	/**
	 * Each frame, side 0 moves right and side 1 moves left by the sprite's x speed. Every 4th
	 * frame, mode 2 moves up and mode 3 moves down by the vertical speed. Every 3rd frame the
	 * animation frame becomes frameCounter % 4.
	 */
	private static void moveScrollers() {
		for (int i = 0; i < scrollers.length; i++) {
			scrollers[i][0] += scrollers[i][2] == 0 ? scrollers[i][5] : -scrollers[i][5];

			// Vertical motion runs at a quarter of the frame rate, so a vertical speed of 4 gives
			// about 1 px per frame.
			if (GameCanvas.frameCounter % 4 == 0) {
				scrollers[i][1] += scrollers[i][3] == 2 ? -scrollers[i][6] : scrollers[i][6];
			}

			if (GameCanvas.frameCounter % 3 == 0) {
				scrollers[i][7] = GameCanvas.frameCounter % 4;
			}
		}

		if (bushesActive) {
			for (int i = 0; i < bushes.length; i++) {
				bushes[i][0] += bushes[i][2] == 0 ? bushes[i][4] : -bushes[i][4];
				bushes[i][1] += bushes[i][3] == 2 ? -bushes[i][5] : bushes[i][5];

				if (GameCanvas.frameCounter % 3 == 0) {
					bushes[i][6] = GameCanvas.frameCounter % 4;
				}
			}
		}

		// respawn the ones that went too far off screen
		for (int i = 0; i < scrollers.length; i++) {
			// A sprite is reset only when it has drifted 1920 px past the origin in its own
			// direction of travel, using the same random setup as initLevel. Bushes are never
			// reset here.
			if (scrollers[i][2] == 0) {
				if (scrollers[i][0] > 1920) {
					int side = GameCanvas.randomRange(0, 1);
					int verticalMode = GameCanvas.randomRange(2, 3);

					scrollers[i][0] = side == 0 ? GameCanvas.randomRange(-240, 0) : GameCanvas.randomRange(240, 480);
					scrollers[i][1] = GameCanvas.randomRange(-160, 80);
					scrollers[i][2] = side;
					scrollers[i][3] = verticalMode;
					scrollers[i][4] = GameCanvas.randomRange(0, 1);

					int speed;
					if (scrollers[i][4] == 0) {
						speed = GameCanvas.randomRange(2, 10);
					} else {
						speed = GameCanvas.randomRange(1, 7);
					}
					scrollers[i][5] = speed;
					scrollers[i][6] = GameCanvas.randomRange(speed >> 1, speed);
					scrollers[i][7] = 0;
				}
			} else if (scrollers[i][0] < -1920) {
				int side = GameCanvas.randomRange(0, 1);
				int verticalMode = GameCanvas.randomRange(2, 3);

				scrollers[i][0] = side == 0 ? GameCanvas.randomRange(-240, 0) : GameCanvas.randomRange(240, 480);
				scrollers[i][1] = GameCanvas.randomRange(-160, 80);
				scrollers[i][2] = side;
				scrollers[i][3] = verticalMode;
				scrollers[i][4] = GameCanvas.randomRange(0, 1);

				int speed;
				if (scrollers[i][4] == 0) {
					speed = GameCanvas.randomRange(2, 10);
				} else {
					speed = GameCanvas.randomRange(1, 7);
				}
				scrollers[i][5] = speed;
				scrollers[i][6] = GameCanvas.randomRange(speed >> 1, speed);
				scrollers[i][7] = 0;
			}
		}
	}

	// draws the floating sprites (layer 0) or the bushes (layer 1)
	private static void drawLayer(Canvas2 g, int layer) {
		// Type 0 floating sprites use ids 4..7 (4 + frame) and type 1 use 8..11. Bushes always use
		// 8 + frame. Sprites on side 1 get flag 2 and side 0 get 0.
		if (layer == 0) {
			for (int i = 0; i < scrollers.length; i++) {
				SpriteTable.drawSprite(scrollers[i][4] == 0 ? 4 + scrollers[i][7] : 8 + scrollers[i][7], scrollers[i][0], scrollers[i][1], scrollers[i][2] == 1 ? 2 : 0);
			}
		}

		if (layer == 1 && bushesActive) {
			for (int i = 0; i < bushes.length; i++) {
				SpriteTable.drawSprite(8 + bushes[i][6], bushes[i][0], bushes[i][1], bushes[i][2] == 1 ? 2 : 0);
			}
		}

		// Leaves the clip at the full 240x320 screen for the drawing that follows.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Updates the level logic each frame.
	 */
	public static void tick() {
		// While the pause menu is open, only the menu logic below runs. The animal, the crosshair
		// and the timer are frozen.
		if (!menuOpen) {
			// When time has run out in a mode with menuChoice other than 0, text 77 is stepped
			// until stepText returns false. Then state 14 is requested and sound 0 plays looped.
			if (GameConfig.timeLeft <= 0 && GameScreen.menuChoice != 0) {
				if (!GameConfig.stepText(new short[][] { { 77 } })) {
					GameCanvas.setPendingState(14);
					SoundEffects.play((byte) 0, true, 0);
					GameConfig.retrying = false;
				}
			} else {
				switch (GameCanvas.currentState) {

				case 201:
					switch (GameCanvas.subState) {

					case 9:
						// Once out of shots, with no recoil running and the animal not dying, the
						// game moves to subState 11. That state shows text 9 and returns to the
						// map.
						if (GameConfig.huntersLeft <= 0 && !recoiling && animState != 4 && !recoiling) {
							GameConfig.redrawNeeded = true;
							GameCanvas.subState = 11;
						}

						// recoil of the crosshair after a shot
						if (recoiling) {
							if (flashing) {
								flashing = false;
							}

							// The recoil finishes only when both phases have met their limits.
							// Because the wobble below also moves the same offset and limit, the
							// number of frames can vary.
							switch (recoilPhase) {
							case 0:
								if (crosshairOffsetY > crosshairOffsetYLimit) {
									crosshairOffsetY -= 5;
									break;
								}
								recoilPhase = 1;
								crosshairOffsetYLimit = 0;
								break;
							case 1:
								if (crosshairOffsetY < crosshairOffsetYLimit) {
									crosshairOffsetY += 5;
									break;
								}
								recoiling = false;
								break;
							default:
								break;
							}
						}

						// The animal advances its animation first. Its x is then moved by a step
						// chosen from animState and facing.
						animal.tick();
						int animalX = animal.x();
						int step;

						// Only states 0 and 3 move the animal; all other states give step 0.
						// Example: kind 2 running while facing right gives step -4, so x drops by
						// 4 each frame. Kind 4 uses the opposite sign.
						switch (GameConfig.catchKind) {
						case 0:
							step = animState == 0 ? animal.facesRight() ? -animalTable[0][0] : animalTable[0][0]
									: animState == 3 ? animal.facesRight() ? -animalTable[0][1] : animalTable[0][1] : 0;
							break;
						case 1:
							step = animState == 0 ? animal.facesRight() ? -animalTable[1][0] : animalTable[1][0]
									: animState == 3 ? animal.facesRight() ? -animalTable[1][1] : animalTable[1][1] : 0;
							break;
						case 2:
							step = animState == 0 ? animal.facesRight() ? -animalTable[2][0] : animalTable[2][0]
									: animState == 3 ? animal.facesRight() ? -animalTable[2][1] : animalTable[2][1] : 0;
							break;
						case 3:
							step = animState == 0 ? animal.facesRight() ? -animalTable[3][0] : animalTable[3][0]
									: animState == 3 ? animal.facesRight() ? -animalTable[3][1] : animalTable[3][1] : 0;
							break;
						default:
							step = animState == 0 ? animal.facesRight() ? animalTable[4][0] : -animalTable[4][0]
									: animState == 3 ? animal.facesRight() ? animalTable[4][1] : -animalTable[4][1] : 0;
							break;
						}

						animal.setX(animalX + step);

						// In states 0, 1 and 3 the first tick starts the animation. After that a
						// queued change is applied only when the animation reports done, so a walk
						// cycle is never cut short.
						switch (animState) {
						case 0:
							if (animNextState == -1) {
								animNextState = animState;
								animal.setAnim(0);
								break;
							}
							if (animal.isDone() && animNextState != animState) {
								animState = animNextState;
								animNextState = -1;
							}
							break;

						case 1:
							if (animNextState == -1) {
								animNextState = animState;
								animal.setAnim(1);
								break;
							}
							if (animal.isDone() && animNextState != animState) {
								animState = animNextState;
								animNextState = -1;
							}
							break;

						// When the transition finishes, the animal runs with chance about
						// aimChance in 51; otherwise it picks state 0 or 1 at random.
						case 2:
							if (animNextState == -1) {
								animal.setAnim(2);
								animNextState = animState;
								break;
							}
							if (animal.isDone()) {
								if (GameCanvas.randomRange(0, 50) < GameConfig.aimChance) {
									animState = 3;
								} else {
									animState = GameCanvas.randomRange(0, 1);
								}
								animNextState = -1;
							}
							break;

						case 3:
							// animState 3 is entered from state 2 or from a shot in checkHit. It
							// moves the animal at the running step until another state is queued.
							if (animNextState == -1) {
								animNextState = animState;
								animal.setAnim(3);
								break;
							}
							if (animal.isDone() && animNextState != animState) {
								animState = animNextState;
								animNextState = -1;
							}
							break;

						case 4:
							// killed: show the prize once the death animation ends
							if (animNextState == -1) {
								animNextState = animState;
								animal.setAnim(4);
								break;
							}
							// The prize page lists string 78, a blank line, string 12 with the
							// animal name 16 + catchKind, and string 13 with the catch value. All
							// sounds are stopped before the kill sound plays.
							if (animal.isDone()) {
								(dialogText = new String[1][4])[0][0] = GameCanvas.strings[78];
								dialogText[0][1] = " ";
								dialogText[0][2] = GameCanvas.strings[12] + " " + GameCanvas.strings[16 + GameConfig.catchKind];
								dialogText[0][3] = GameCanvas.strings[13] + " " + GameConfig.catchValue;

								GameConfig.redrawNeeded = true;
								GameCanvas.subState = 12;
								SoundEffects.stopAll();
								SoundEffects.play((byte) 2, false, 0);
								recoiling = false;
							}
							break;

						default:
							break;
						}

						// random change between walking states
						if (animState < 2 && animNextState == animState && (animState == 0 || animState == 1) && GameCanvas.frameCounter % 50 == 0) {
							// Checked every 50 frames and only when no change is queued. Above
							// aimChance the animal stops into state 2; otherwise, half the time,
							// it picks walking state 0 or 1.
							if (GameCanvas.randomRange(0, 50) > GameConfig.aimChance) {
								animNextState = 2;
							} else if (GameCanvas.randomRange(0, 100) > 50) {
								animNextState = GameCanvas.randomRange(0, 1);
							}
						}

						// crosshair wobble
						if (crosshairOffsetXLimit > 0) {
							// X climbs by 1 per frame up to a positive limit, then falls by 1 per
							// frame to a new negative limit, and so on. Each limit is rolled when
							// the previous one is reached.
							if (++crosshairOffsetX >= crosshairOffsetXLimit) {
								crosshairOffsetXLimit = -GameCanvas.randomBelow(7);
							}
						} else if (--crosshairOffsetX <= crosshairOffsetXLimit) {
							crosshairOffsetXLimit = GameCanvas.randomBelow(7);
						}

						// The wobble shares crosshairOffsetY and crosshairOffsetYLimit with the recoil
						// above, so it keeps nudging the crosshair and can replace the limit while
						// a recoil runs.
						if (crosshairOffsetYLimit > 0) {
							if (++crosshairOffsetY >= crosshairOffsetYLimit) {
								crosshairOffsetYLimit = -GameCanvas.randomBelow(10);
							}
						} else if (--crosshairOffsetY <= crosshairOffsetYLimit) {
							crosshairOffsetYLimit = GameCanvas.randomBelow(10);
						}

						// With pointer input, GameConfig.updateDrag handles the drag each frame.
						// It is only called here; its results are read elsewhere.
						if (GameCanvas.pointerEnabled) {
							GameConfig.updateDrag();
						}

						// Each direction accepts two key codes. The LevelData flags are read by
						// the acceleration check below and by scrollWorld, and
						// GameConfig.clearInput runs after scrollWorld.
						if (GameCanvas.consumeKey((byte) 14, false) || GameCanvas.consumeKey((byte) 2, false)) {
							LevelData.moveLeft = true;
						}
						if (GameCanvas.consumeKey((byte) 16, false) || GameCanvas.consumeKey((byte) 3, false)) {
							LevelData.moveRight = true;
						}
						if (GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 0, false)) {
							LevelData.moveUp = true;
						}
						if (GameCanvas.consumeKey((byte) 18, false) || GameCanvas.consumeKey((byte) 1, false)) {
							LevelData.moveDown = true;
						}

						// With no direction held, accel drops straight to 0, so the crosshair
						// stops at once.
						if (!LevelData.moveLeft && !LevelData.moveRight && !LevelData.moveDown && !LevelData.moveUp) {
							accel = 0;
						} else if (animState != 3) {
							if (accel < maxAccel && GameCanvas.frameCounter % 3 == 0) {
								accel++;
							}
						} else if (accel < maxAccel) {
							accel++;
						}

						// shoot
						if ((GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeTouchZone(0))
								&& !recoiling && GameConfig.huntersLeft > 0 && hasDrawn) {
							// The shot spends one of GameConfig.huntersLeft, vibrates for 150 ms
							// and plays effect 4 before checkHit resolves the hit. The first shot
							// of the level also releases the bushes.
							GameConfig.huntersLeft = GameConfig.huntersLeft > 0 ? GameConfig.huntersLeft - 1 : GameConfig.huntersLeft;

							if (!bushesActive) {
								spawnBushes();
								bushesActive = true;
							}

							GameCanvas.vibrate(150);
							SoundEffects.playEffect((byte) 4);

							checkHit();
						}

						// scrollWorld must run before clearInput, because it reads the direction
						// flags set above.
						scrollWorld();
						GameConfig.clearInput();
						moveScrollers();

						// the animal escaped out of view
						if (animal.x() <= 495 + nearOffset && animal.x() >= -255 + nearOffset || recoiling) {
							break;
						}
						// Reached when the animal's x lies outside -255..495 relative to
						// nearOffset and no recoil runs. This opens subState 13 with text 79. With
						// nearOffset 0 the window spans 750 px around the screen.
						GameConfig.redrawNeeded = true;
						GameCanvas.subState = 13;
						break;

					case 10:
						// Stays on the tip until stepText reports the pages are done.
						if (!GameConfig.stepText(GameConfig.tipPages[3])) {
							GameCanvas.subState = 9;
						}
						break;

					case 11:
						// After text 9 the game goes back to map state 102. It makes sure the map
						// buffers exist and restarts the looped music 1.
						if (!GameConfig.stepText(new short[][] { { 9 } })) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(102);
							createMapBuffers();
							SoundEffects.play((byte) 1, true, 0);
						}
						break;

					case 12:
						// The prize dialog leads back to the map the same way as the out-of-shots
						// dialog. It also resets the caught animals and respawns the animals.
						if (!GameConfig.stepTextLines(dialogText)) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(102);
							createMapBuffers();
							SoundEffects.stopAll();
							SoundEffects.play((byte) 1, true, 0);

							// Resets every animal flagged in animalCaught, on every way out of
							// the hunt.
							for (int t = 0; t < GameConfig.animalCaught.length; t++) {
								if (GameConfig.animalCaught[t]) {
									GameConfig.resetAnimal(t);
								}
							}
							GameConfig.respawnAnimals();
						}
						break;

					case 13:
						// The escape dialog ends the hunt with the same resets as a kill.
						if (!GameConfig.stepText(new short[][] { { 79 } })) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(102);
							createMapBuffers();
							SoundEffects.stopAll();
							SoundEffects.play((byte) 1, true, 0);

							for (int t = 0; t < GameConfig.animalCaught.length; t++) {
								if (GameConfig.animalCaught[t]) {
									GameConfig.resetAnimal(t);
								}
							}
							GameConfig.respawnAnimals();
						}
						break;

					case 14:
						// A result of 2 returns to play and 1 leaves the hunt. Any other value
						// keeps the confirmation open.
						int answer = GameConfig.updateMenuChoice(chosen);
						if (answer == 2) {
							GameCanvas.subState = 9;
							break;
						}
						if (answer == 1) {
							GameCanvas.subState = 1;
							GameCanvas.setPendingState(102);
							createMapBuffers();
							SoundEffects.stopAll();
							SoundEffects.play((byte) 1, true, 0);

							for (int t = 0; t < GameConfig.animalCaught.length; t++) {
								if (GameConfig.animalCaught[t]) {
									GameConfig.resetAnimal(t);
								}
							}
							GameConfig.respawnAnimals();
						}
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}

				// The timer advances only while the menu is closed and time has not run out in
				// timed mode.
				GameConfig.tickTimer();
			}
		} else {
			// pause menu sliding in and out
			boolean wasShowing = menuShowing;
			// wasShowing is read before ListMenu.update, so this frame slides the menu the way it
			// was going before any change below.
			ListMenu.update();

			if (wasShowing) {
				// Sliding in halves panelY each frame: 320, 159, 79, 39, 19, 9, 4, 1, 0. Sliding
				// out adds 41 per frame, 0 to 328 in 8 frames. The next frame clamps it to 320 and
				// closes the menu.
				if (GameConfig.panelY > 0) {
					GameConfig.panelY -= (GameConfig.panelY >> 1) + 1;
				} else {
					GameConfig.panelY = 0;
				}
			} else if (GameConfig.panelY < 320) {
				GameConfig.panelY += 41;
			} else {
				GameConfig.panelY = 320;
				menuOpen = false;
				if (confirmMode) {
					GameConfig.redrawNeeded = true;
					GameCanvas.subState = 14;
					confirmMode = false;
				}
			}

			// Row 0 closes the menu. The last row, index 3 with vibration and 2 without, closes it
			// and asks for confirmation in subState 14 once the panel is gone.
			if (ListMenu.done) {
				if (ListMenu.cursor == 0) {
					menuShowing = false;
				} else if (ListMenu.cursor == (GameCanvas.vibrateSupported ? 3 : 2)) {
					menuShowing = false;
					confirmMode = true;
				}
				ListMenu.done = false;
			} else if (ListMenu.valueChanged) {
				// Row 1 is music, where option 0 means on.
				if (ListMenu.cursor == 1) {
					SoundEffects.musicOn = ListMenu.selectedIndex[1] == 0;
				}
				// The assignment inside the condition runs only when the cursor is on the
				// vibration row. It stores the new setting and gives a 150 ms test buzz when
				// vibration is switched on.
				if (GameCanvas.vibrateSupported && ListMenu.cursor == menuCount - 2 && (GameCanvas.vibrateEnabled = ListMenu.selectedIndex[menuCount - 2] == 0)) {
					GameCanvas.vibrate(150);
				}
			}
		}

		// The pause key or touch zone 1 toggles the menu. It has no effect when time is up in
		// timed mode or while a dialog subState 10..13 is shown. Passing menuOpen makes an open
		// menu slide out.
		if ((GameCanvas.consumeKey((byte) 6, true) || GameCanvas.consumeTouchZone(1)) && (GameConfig.timeLeft > 0 || GameScreen.menuChoice == 0)
				&& GameCanvas.subState != 10 && GameCanvas.subState != 11 && GameCanvas.subState != 13 && GameCanvas.subState != 12) {
			togglePauseMenu(menuOpen);
		}
	}

	/**
	 * Renders the current level.
	 */
	public static void render(Canvas2 g) {
		// State 200 only blanks the screen while the level loads.
		switch (GameCanvas.currentState) {

		// Fills the whole 240x320 screen with opaque black.
		case 200:
			g.setColor(0xFF000000);
			g.fillRect(0, 0, 240, 320);
			return;

		case 201:
			switch (GameCanvas.subState) {

			// The crosshair is centred on its position plus wobble by subtracting half of sprite
			// 4's width and height.
			case 9:
				drawWorld(g);

				// crosshair
				g.drawImage(SpriteTable.sprites[4], crosshairX + crosshairOffsetX - (SpriteTable.sprites[4].getWidth() >> 1), crosshairY + crosshairOffsetY - (SpriteTable.sprites[4].getHeight() >> 1), 0);

				// The joystick is drawn only while all press and drag coordinates are non-zero.
				if (GameCanvas.pointerEnabled && GameConfig.pressX != 0 && GameConfig.dragX != 0 && GameConfig.pressY != 0 && GameConfig.dragY != 0) {
					GameConfig.drawJoystick(g);
				}

				// The hit particles show only during the recoil, within 50 frames of the shot, and
				// only when a colour was sampled.
				if (recoiling && GameCanvas.frameCounter - lastHitFrame < 50 && hitResult[0] != -1) {
					SpriteTable.drawParticles(g, true);
				}

				// muzzle flash
				if (flashing) {
					g.setClip(0, 0, 240, 320);
					g.setRgb(255, 255, 255);
					g.fillRect(0, 0, 240, 320);
				}

				GameConfig.drawHud(g);

				if (menuOpen) {
					SpriteTable.drawPanel(g, 15, 160 - (ListMenu.rowHeight * menuCount >> 1) - GameConfig.panelY - 10, 210, ListMenu.rowHeight * menuCount + 20);

					// The panel top is 160 - half the row block - panelY - 10, so a panelY of 320
					// keeps it above the screen. It moves down as panelY shrinks.
					int rowCenterY = ListMenu.firstRowY;

					// The rows are drawn only once the panel has fully arrived, at panelY 0.
					if (GameConfig.panelY == 0) {
						for (int i = 0; i < ListMenu.itemCount; i++) {
							if (ListMenu.cursor == i) {
								g.setBlendColor(-8775168, -5353674, GameScreen.blinkAlpha);
								g.fillRect(15, rowCenterY - (ListMenu.rowHeight >> 1), 210, ListMenu.rowHeight);
							}

							// Rows with several values show prefix plus the current value. On the
							// cursor row they also get arrows for 3 of every 4 frames, when
							// frameCounter & 3 is non-zero.
							if (ListMenu.optionValues[i].length > 1) {
								String rowText = GameCanvas.strings[ListMenu.itemPrefixIndex[i]] + " " + GameCanvas.strings[ListMenu.optionValues[i][ListMenu.selectedIndex[i]]];

								TextRenderer.drawString(g, ListMenu.normalFont, rowText, 120, rowCenterY, ListMenu.textAnchor, -1);

								// The arrows sit 20 px beyond each end of the measured text and
								// are 7 px triangles pointing outward.
								int arrowSpan = TextRenderer.measureText(0, rowText) + 40;
								g.setColor(-1839);

								// blinking arrows around the selected option
								if (i == ListMenu.cursor && (GameCanvas.frameCounter & 3) > 0) {
									g.fillTriangle(120 - (arrowSpan >> 1) - 7, rowCenterY, 120 - (arrowSpan >> 1), rowCenterY - 7, 120 - (arrowSpan >> 1), rowCenterY + 7);
									g.fillTriangle(120 + (arrowSpan >> 1), rowCenterY - 7, 120 + (arrowSpan >> 1) + 7, rowCenterY, 120 + (arrowSpan >> 1), rowCenterY + 7);
								}
							} else {
								TextRenderer.drawString(g, ListMenu.normalFont, GameCanvas.strings[ListMenu.optionValues[i][ListMenu.selectedIndex[i]]], 120, rowCenterY, ListMenu.textAnchor, -1);
							}

							rowCenterY += ListMenu.rowHeight;
						}
						g.setAlpha(255);
					}

					// pulse of the highlight
					if (GameScreen.blinkDirection == 0) {
						if ((GameScreen.blinkAlpha += 30) > 255) {
							GameScreen.blinkAlpha = 255;
							GameScreen.blinkDirection = 1;
						}
					} else if ((GameScreen.blinkAlpha -= 30) <= 0) {
						GameScreen.blinkAlpha = 1;
						GameScreen.blinkDirection = 0;
					}

					GameCanvas.drawSoftKeys(g, 2, 3);
					break;
				}

				// The right soft key is hidden once time is up in timed mode.
				if (GameConfig.timeLeft <= 0 && GameScreen.menuChoice != 0) {
					GameCanvas.drawSoftKeys(g, 4, -1);
					break;
				}
				GameCanvas.drawSoftKeys(g, 4, 1);
				break;

			case 10:
			case 11:
			case 12:
			case 13:
				drawWorld(g);
				GameConfig.drawHud(g);

				// Each dialog subState draws its own text panel over the frozen scene.
				if (GameCanvas.subState == 10) {
					GameConfig.drawTextPanel(g, GameConfig.tipPages[3], (short) 21);
				} else if (GameCanvas.subState == 11) {
					GameConfig.drawTextPanel(g, new short[][] { { 9 } }, (short) -1);
				} else if (GameCanvas.subState == 12) {
					GameConfig.drawLinesPanel(g, dialogText, (short) -1);
				} else if (GameCanvas.subState == 13) {
					GameConfig.drawTextPanel(g, new short[][] { { 79 } }, (short) -1);
				}

				GameCanvas.drawSoftKeys(g, 2, -1);
				break;

			case 14:
				drawWorld(g);
				GameConfig.drawHud(g);
				GameConfig.drawChoicePanel(g, new String[] { GameCanvas.strings[81] }, chosen);
				GameCanvas.drawSoftKeys(g, 2, 3);
				break;

			default:
				break;
			}

			// The time-up panel is drawn on top of any subState. It also sets redrawNeeded on
			// every frame while it shows.
			if (GameScreen.menuChoice == 1 && GameConfig.timeLeft == 0) {
				GameConfig.redrawNeeded = true;
				GameConfig.drawTextPanel(g, new short[][] { { 77 } }, (short) 76);
			}

			// Arms the shoot check in tick.
			if (!hasDrawn) {
				hasDrawn = true;
			}
			break;

		default:
			break;
		}
	}

	// resolves a shot at the crosshair position
	private static void checkHit() {
		// Any exception while resolving the shot is caught below and cancels the recoil and flash.
		try {
			recoiling = true;
			recoilPhase = 0;
			// Recoil phase 0 lifts the crosshair 20 px above its current wobble offset.
			crosshairOffsetYLimit = crosshairOffsetY - 20;
			flashing = true;

			// Clears the results of the previous shot, so later checks see -1 for no prop and no
			// colour.
			hitInfo[0] = -1;
			hitInfo[1] = -1;
			hitInfo[2] = -1;
			hitAlpha = 0;
			hitResult[0] = -1;

			int[] hitCollision = {-1, -1, -1};

			// The aim point includes the wobble, so the shot lands where the crosshair is drawn.
			int xTarget = crosshairX + crosshairOffsetX;
			int yTarget = crosshairY + crosshairOffsetY;

			// find the prop under the crosshair
			for (int i = 0; i < props.length; i++) {
				// Only props in rows 1 and 2 are tested; row 0 props cannot block a shot. A later
				// slot that also matches overwrites the earlier result. hitCollision keeps the
				// sprite id and the pixel inside that sprite.
				switch (props[i][0]) {

				case -68:
				case 60:
					// A map value of 60, or its byte form -68, is tested only in row 1, against
					// sprite 39 drawn with nearOffset. Example: laneLeft -120, nearOffset 0 and
					// width 100 give x from -170 to -70, so the prop is on screen only after
					// scrolling.
					if (props[i][2] == 1 && SpriteTable.sprites[39] != null) {
						int propW = SpriteTable.sprites[39].getWidth();
						int propH = SpriteTable.sprites[39].getHeight();

						if (props[i][1] == 0) {
							if (xTarget >= nearOffset + laneLeft - (propW >> 1) && xTarget <= nearOffset + (laneLeft + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
									&& yTarget <= midRowY + (propH >> 1)) {
								hitCollision[0] = 39;
								hitCollision[1] = (propW >> 1) + (xTarget - (nearOffset + laneLeft));
								hitCollision[2] = yTarget - (midRowY - (propH >> 1));
							}
						} else if (props[i][1] == 1) {
							if (xTarget >= nearOffset + laneMid - (propW >> 1) && xTarget <= nearOffset + (laneMid + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
									&& yTarget <= midRowY + (propH >> 1)) {
								hitCollision[0] = 39;
								hitCollision[1] = xTarget - nearOffset;
								hitCollision[2] = yTarget - (midRowY - (propH >> 1));
							}
						} else if (props[i][1] == 2 && xTarget >= nearOffset + laneRight - (propW >> 1) && xTarget <= nearOffset + (laneRight + (propW >> 1))
								&& yTarget >= midRowY - (propH >> 1) && yTarget <= midRowY + (propH >> 1)) {
							hitCollision[0] = 39;
							hitCollision[1] = (propW >> 1) + (xTarget - (nearOffset + laneRight));
							hitCollision[2] = yTarget - (midRowY - (propH >> 1));
						}
					}
					break;

				case -67:
				case 61:
					// Value 61, or -67, uses sprite 35 with groundOffset in row 1, and sprite 33
					// with nearPropOffset in row 2. These match the offsets drawWorld uses for the
					// same prop.
					if (props[i][2] == 1) {
						if (SpriteTable.sprites[35] != null) {
							int propW = SpriteTable.sprites[35].getWidth();
							int propH = SpriteTable.sprites[35].getHeight();

							if (props[i][1] == 0) {
								if (xTarget >= groundOffset + laneLeft - (propW >> 1) && xTarget <= groundOffset + (laneLeft + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
										&& yTarget <= midRowY + (propH >> 1)) {
									hitCollision[0] = 35;
									hitCollision[1] = (propW >> 1) + (xTarget - (groundOffset + laneLeft));
									hitCollision[2] = yTarget - (midRowY + propH - 320);
								}
							} else if (props[i][1] == 1) {
								if (xTarget >= groundOffset + laneMid - (propW >> 1) && xTarget <= groundOffset + (laneMid + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
										&& yTarget <= midRowY + (propH >> 1)) {
									hitCollision[0] = 35;
									hitCollision[1] = xTarget - groundOffset;
									hitCollision[2] = yTarget - (midRowY + propH - 320);
								}
							} else if (props[i][1] == 2 && xTarget >= groundOffset + laneRight - (propW >> 1) && xTarget <= groundOffset + (laneRight + (propW >> 1))
									&& yTarget >= midRowY - (propH >> 1) && yTarget <= midRowY + (propH >> 1)) {
								hitCollision[0] = 35;
								hitCollision[1] = (propW >> 1) + (xTarget - (groundOffset + laneRight));
								hitCollision[2] = yTarget - (midRowY + propH - 320);
							}
						}
						break;
					}

					// The row 2 pixel y is yTarget - height / 8.
					if (props[i][2] == 2 && SpriteTable.sprites[33] != null) {
						int propW = SpriteTable.sprites[33].getWidth();
						int propH = SpriteTable.sprites[33].getHeight();

						if (props[i][1] == 0) {
							if (xTarget >= nearPropOffset + laneLeft - (propW >> 1) && xTarget <= nearPropOffset + (laneLeft + (propW >> 1)) && yTarget >= nearRowY - (propH >> 1)
									&& yTarget <= nearRowY + (propH >> 1)) {
								hitCollision[0] = 33;
								hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneLeft));
								hitCollision[2] = yTarget - (propH >> 3);
							}
						} else if (props[i][1] == 1) {
							if (xTarget >= nearPropOffset + laneMid - (propW >> 1) && xTarget <= nearPropOffset + (laneMid + (propW >> 1)) && yTarget >= nearRowY - (propH >> 1)
									&& yTarget <= nearRowY + (propH >> 1)) {
								hitCollision[0] = 33;
								hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneMid));
								hitCollision[2] = yTarget - (propH >> 3);
							}
						} else if (props[i][1] == 2 && xTarget >= nearPropOffset + laneRight - (propW >> 1) && xTarget <= nearPropOffset + (laneRight + (propW >> 1))
								&& yTarget >= nearRowY - (propH >> 1) && yTarget <= nearRowY + (propH >> 1)) {
							hitCollision[0] = 33;
							hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneRight));
							hitCollision[2] = yTarget - (propH >> 3);
						}
					}
					break;

				case -65:
				case 63:
					// Value 63, or -65, uses sprite 37 in row 1 and sprite 34 in row 2, in the
					// same way as value 61.
					if (SpriteTable.sprites[37] != null) {
						if (props[i][2] == 1) {
							int propW = SpriteTable.sprites[37].getWidth();
							int propH = SpriteTable.sprites[37].getHeight();

							if (props[i][1] == 0) {
								if (xTarget >= groundOffset + laneLeft - (propW >> 1) && xTarget <= groundOffset + (laneLeft + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
										&& yTarget <= midRowY + (propH >> 1)) {
									hitCollision[0] = 37;
									hitCollision[1] = (propW >> 1) + (xTarget - (groundOffset + laneLeft));
									hitCollision[2] = yTarget - (midRowY + propH - 320);
								}
							} else if (props[i][1] == 1) {
								if (xTarget >= groundOffset + laneMid - (propW >> 1) && xTarget <= groundOffset + (laneMid + (propW >> 1)) && yTarget >= midRowY - (propH >> 1)
										&& yTarget <= midRowY + (propH >> 1)) {
									hitCollision[0] = 37;
									hitCollision[1] = xTarget - groundOffset;
									hitCollision[2] = yTarget - (midRowY + propH - 320);
								}
							} else if (props[i][1] == 2 && xTarget >= groundOffset + laneRight - (propW >> 1) && xTarget <= groundOffset + (laneRight + (propW >> 1))
									&& yTarget >= midRowY - (propH >> 1) && yTarget <= midRowY + (propH >> 1)) {
								hitCollision[0] = 37;
								hitCollision[1] = (propW >> 1) + (xTarget - (groundOffset + laneRight));
								hitCollision[2] = yTarget - (midRowY + propH - 320);
							}
							break;
						}

						if (props[i][2] == 2) {
							int propW = SpriteTable.sprites[34].getWidth();
							int propH = SpriteTable.sprites[34].getHeight();

							if (props[i][1] == 0) {
								if (xTarget >= nearPropOffset + laneLeft - (propW >> 1) && xTarget <= nearPropOffset + (laneLeft + (propW >> 1)) && yTarget >= nearRowY - (propH >> 1)
										&& yTarget <= nearRowY + (propH >> 1)) {
									hitCollision[0] = 34;
									hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneLeft));
									hitCollision[2] = yTarget - (propH >> 3);
								}
							} else if (props[i][1] == 1) {
								if (xTarget >= nearPropOffset + laneMid - (propW >> 1) && xTarget <= nearPropOffset + (laneMid + (propW >> 1)) && yTarget >= nearRowY - (propH >> 1)
										&& yTarget <= nearRowY + (propH >> 1)) {
									hitCollision[0] = 34;
									hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneMid));
									hitCollision[2] = yTarget - (propH >> 3);
								}
							} else if (props[i][1] == 2 && xTarget >= nearPropOffset + laneRight - (propW >> 1) && xTarget <= nearPropOffset + (laneRight + (propW >> 1))
									&& yTarget >= nearRowY - (propH >> 1) && yTarget <= nearRowY + (propH >> 1)) {
								hitCollision[0] = 34;
								hitCollision[1] = (propW >> 1) + (xTarget - (nearPropOffset + laneRight));
								hitCollision[2] = yTarget - (propH >> 3);
							}
						}
					}
					break;

				case -58:
				case -56:
				case 71:
				case 72:
					// Values 71 and 72 use sprite 29 in row 1. The outer lanes are moved 60 px
					// toward the centre, as drawWorld draws them. The hit range is top-anchored
					// from midRowY to midRowY + height.
					if (props[i][2] == 1 && SpriteTable.sprites[29] != null) {
						int propW = SpriteTable.sprites[29].getWidth();
						int propH = SpriteTable.sprites[29].getHeight();

						if (props[i][1] == 0) {
							if (xTarget >= 60 + nearOffset + laneLeft - (propW >> 1) && xTarget <= 60 + nearOffset + (laneLeft + (propW >> 1)) && yTarget >= midRowY
									&& yTarget <= midRowY + propH) {
								hitCollision[0] = 29;
								hitCollision[1] = xTarget - (nearOffset + laneLeft) - 30;
								hitCollision[2] = yTarget - (nearRowY - (propH >> 1));
							}
						} else if (props[i][1] == 1) {
							if (xTarget >= nearOffset + laneMid - (propW >> 1) && xTarget <= nearOffset + (laneMid + (propW >> 1)) && yTarget >= midRowY && yTarget <= midRowY + propH) {
								hitCollision[0] = 29;
								hitCollision[1] = (propW >> 1) + (xTarget - (nearOffset + laneMid));
								hitCollision[2] = yTarget - (nearRowY - (propH >> 1));
							}
						} else if (props[i][1] == 2 && xTarget >= -60 + nearOffset + laneRight - (propW >> 1) && xTarget <= -60 + nearOffset + (laneRight + (propW >> 1))
								&& yTarget >= midRowY && yTarget <= midRowY + propH) {
							hitCollision[0] = 29;
							hitCollision[1] = xTarget - (-60 + nearOffset + laneRight - (propW >> 1));
							hitCollision[2] = yTarget - (nearRowY - (propH >> 1));
						}
					}
					break;

				default:
					break;
				}
			}

			// The colour is sampled only when a prop was found and the pixel's x is inside the
			// sprite with a non-negative y.
			hitInfo = hitCollision;
			if (hitCollision[0] != -1 && hitInfo[1] < SpriteTable.sprites[hitInfo[0]].getWidth() && hitInfo[1] >= 0 && hitInfo[1] < SpriteTable.sprites[hitInfo[0]].getWidth() && hitInfo[2] >= 0) {
				samplePixel(SpriteTable.sprites[hitInfo[0]], hitInfo[1], hitInfo[2]);
				hitAlpha = hitResult[0] >>> 24;
			}

			// the animal counts as hit unless an opaque prop covers it
			boolean hitAnimal = false;
			// The animal takes a 1x1 hit test at the aim point. A dying animal cannot be hit
			// again.
			if (animal.hitTest(crosshairX + crosshairOffsetX, crosshairY + crosshairOffsetY, 1, 1) && animState != 4 && (hitInfo[0] == -1 || hitAlpha < 127)) {
				int anim = animal.currentAnim();
				int frame = animal.currentFrame();
				int part = animal.hitPart();

				// Only items 3 and 4 have head data in headParts. A head shot costs 2 hits, so one
				// head shot kills either of them even though animalLives gives them 2.
				if (GameConfig.catchKind > 2) {
					if (headParts[GameConfig.catchKind][anim][frame] == part) {
						System.out.println("\u00a1CABEZA!");
						hitsLeft -= 2;
					} else {
						hitsLeft--;
					}
				} else {
					hitsLeft--;
				}

				hitAnimal = true;

				// At zero hits left the death animation is queued, and the catch is recorded at
				// once through GameConfig.addCatch.
				if (hitsLeft <= 0) {
					animNextState = -1;
					animState = 4;
					GameConfig.addCatch(GameConfig.catchKind, GameConfig.catchValue);
				}
				// Opaque red is the particle colour for an animal hit.
				hitResult[0] = 0xFFFF0000;
			}

			// Any shot that does not kill the animal, and does not land while it is already
			// running, makes it run: state 3, with its animation restarted. On a miss the colour
			// comes from the background.
			if (animState != 3 && animState != 4) {
				animNextState = -1;
				animState = 3;
				if (!hitAnimal) {
					hitResult[0] = sampleBackground();
				}
			}

			// If a prop was found but no colour is set yet, the prop's pixel is sampled.
			// Otherwise, when nothing opaque covers the aim point, the background layer supplies
			// the colour.
			if (hitInfo[0] != -1 && hitResult[0] == -1) {
				if (hitInfo[1] < SpriteTable.sprites[hitInfo[0]].getWidth() && hitInfo[1] >= 0 && hitInfo[1] < SpriteTable.sprites[hitInfo[0]].getWidth() && hitInfo[2] >= 0) {
					samplePixel(SpriteTable.sprites[hitInfo[0]], hitInfo[1], hitInfo[2]);
					hitAlpha = hitResult[0] >>> 24;
				}
			} else if (animState != 4 && !hitAnimal && (hitInfo[0] == -1 || hitAlpha < 127)) {
				hitResult[0] = sampleBackground();
			}

			// particles in the colour of what was hit
			if (hitResult[0] != -1) {
				// The particles start at the crosshair without the wobble, shifted left by 8. Each
				// velocity comes from nextInt() % 512, which in Java lies in -511..511, so the
				// burst spreads in all directions.
				lastHitFrame = GameCanvas.frameCounter;
				SpriteTable.clearParticles();

				for (int particles = 0; particles < 32; particles++) {
					SpriteTable.spawnParticle(crosshairX << 8, crosshairY << 8, GameCanvas.random.nextInt() % 512, GameCanvas.random.nextInt() % 512, 0, 0, 4, 1, (byte) 15, hitResult[0], (byte) 1);
				}
			}

		} catch (Exception e) {
			// Ends the recoil and flash so play continues after a failed shot.
			recoiling = false;
			flashing = false;
		}
	}

	// draws background layer 0..4 in the chosen variant, tiled horizontally
	private static void drawParallaxLayer(Canvas2 g, int layer, int variant) {
		// The far layer is drawn once, untiled, and only for variant 0. With variant 1 nothing is
		// drawn for it, and the sky fill shows instead.
		if (layer == 0) {
			switch (variant) {
			case 0:
				g.drawImage(SpriteTable.sprites[17], farDrawX, farDrawY, 0);
				break;
			default:
				break;
			}
			return;
		}

		// For layers 1..4 the sprite id is the layer's base id plus the variant, and the position
		// is the shaken draw position from drawWorld.
		int spriteId = 0;
		int baseX = 0;
		int baseY = 0;

		if (layer == 1) {
			spriteId = variant + 18;
			baseX = hillsDrawX;
			baseY = hillsDrawY;
		} else if (layer == 2) {
			spriteId = variant + 20;
			baseX = midDrawX;
			baseY = midDrawY;
		} else if (layer == 3) {
			spriteId = variant + 22;
			baseX = nearDrawX;
			baseY = nearDrawY;
		} else if (layer == 4) {
			spriteId = variant + 26;
			baseX = groundDrawX;
			baseY = groundDrawY;
		}

		int tileW = SpriteTable.sprites[spriteId].getWidth();

		int firstX;
		// Moves the first tile to start at or left of x 0. Example: baseX 50, tile width 200 gives
		// 50 - 200 = -150, then tiles at -150 and 50. baseX -250 gives -50, then -50 and 150.
		if ((firstX = baseX % tileW) > 0) {
			firstX -= tileW;
		}

		// Repeats the tile until its left edge passes the 240-wide screen.
		for (int i = firstX; i < 240; i += tileW) {
			g.drawImage(SpriteTable.sprites[spriteId], i, baseY, 0);
		}
	}

	private static int solazo() {
		// Sides 1 and 2 give variant 1 and sides 3 and 4 give 0. Any other huntSide leaves
		// farVariant as it was and returns that value.
		switch (huntSide) {
		case 1:
			farVariant = 1;
			break;
		case 2:
			farVariant = 1;
			break;
		case 3:
			farVariant = 0;
			break;
		case 4:
			farVariant = 0;
			break;
		default:
			break;
		}

		return farVariant;
	}

	private static int arboles() {
		// Reads the two cells 2 and 3 steps ahead of the player along the facing direction, in map
		// layers 1 and 2. A value in 51..60 gives variant 0. Only if neither cell has one is
		// 26..50 checked, for variant 1. The default is 1.
		switch (huntSide) {
		case 1:
			// The + 128 tests let a cell stored as a negative byte match too. Example: -70 + 128 =
			// 58, which falls in 51..60.
			for (int i = playerRow - 2; i > playerRow - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][i][playerCol] >= 51 && GameConfig.layers[1][i][playerCol] < 61
						|| GameConfig.layers[2][i][playerCol] >= 51 && GameConfig.layers[2][i][playerCol] < 61
						|| GameConfig.layers[1][i][playerCol] + 128 >= 51 && GameConfig.layers[1][i][playerCol] + 128 < 61
						|| GameConfig.layers[2][i][playerCol] + 128 >= 51 && GameConfig.layers[2][i][playerCol] + 128 < 61)) {
					hillsVariant = 0;
					return 0;
				}
			}
			for (int i = playerRow - 2; i > playerRow - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 51
						|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 51
						|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 51
						|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 51)) {
					hillsVariant = 1;
					return 1;
				}
			}
			break;

		case 2:
			for (int i = playerRow + 2; i < playerRow + 4; i++) {
				if (i < GameConfig.layers[0].length && (GameConfig.layers[1][i][playerCol] >= 51 && GameConfig.layers[1][i][playerCol] < 61
						|| GameConfig.layers[2][i][playerCol] >= 51 && GameConfig.layers[2][i][playerCol] < 61
						|| GameConfig.layers[1][i][playerCol] + 128 >= 51 && GameConfig.layers[1][i][playerCol] + 128 < 61
						|| GameConfig.layers[2][i][playerCol] + 128 >= 51 && GameConfig.layers[2][i][playerCol] + 128 < 61)) {
					hillsVariant = 0;
					return 0;
				}
			}
			for (int i = playerRow + 2; i < playerRow + 4; i++) {
				if (i < GameConfig.layers[0].length && (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 51
						|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 51
						|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 51
						|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 51)) {
					hillsVariant = 1;
					return 1;
				}
			}
			break;

		case 3:
			for (int i = playerCol - 2; i > playerCol - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][playerRow][i] >= 51 && GameConfig.layers[1][playerRow][i] < 61
						|| GameConfig.layers[2][playerRow][i] >= 51 && GameConfig.layers[2][playerRow][i] < 61
						|| GameConfig.layers[1][playerRow][i] + 128 >= 51 && GameConfig.layers[1][playerRow][i] + 128 < 61
						|| GameConfig.layers[2][playerRow][i] + 128 >= 51 && GameConfig.layers[2][playerRow][i] + 128 < 61)) {
					hillsVariant = 0;
					return 0;
				}
			}
			for (int i = playerCol - 2; i > playerCol - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 51
						|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 51
						|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 51
						|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 51)) {
					hillsVariant = 1;
					return 1;
				}
			}
			break;

		case 4:
			for (int i = playerCol + 2; i < playerCol + 4; i++) {
				if (i < GameConfig.layers[0][0].length && (GameConfig.layers[1][playerRow][i] >= 51 && GameConfig.layers[1][playerRow][i] < 61
						|| GameConfig.layers[2][playerRow][i] >= 51 && GameConfig.layers[2][playerRow][i] < 61
						|| GameConfig.layers[1][playerRow][i] + 128 >= 51 && GameConfig.layers[1][playerRow][i] + 128 < 61
						|| GameConfig.layers[2][playerRow][i] + 128 >= 51 && GameConfig.layers[2][playerRow][i] + 128 < 61)) {
					hillsVariant = 0;
					return 0;
				}
			}
			for (int i = playerCol + 2; i < playerCol + 4; i++) {
				if (i < GameConfig.layers[0][0].length && (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 51
						|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 51
						|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 51
						|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 51)) {
					hillsVariant = 1;
					return 1;
				}
			}
			break;

		default:
			break;
		}

		// Reached when neither range appears, or when huntSide is not 1..4.
		hillsVariant = 1;
		return 1;
	}

	private static int rocas() {
		// Reads the same two cells ahead as arboles. Each cell is checked fully before the farther
		// one: 26..34 gives variant 0 and 35..43 gives 1. The default is 1.
		switch (huntSide) {
		case 1:
			for (int i = playerRow - 2; i > playerRow - 4; i--) {
				if (i >= 0) {
					if (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 35
							|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 35
							|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 35
							|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 35) {
						midVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][i][playerCol] >= 35 && GameConfig.layers[1][i][playerCol] < 44
							|| GameConfig.layers[2][i][playerCol] >= 35 && GameConfig.layers[2][i][playerCol] < 44
							|| GameConfig.layers[1][i][playerCol] + 128 >= 35 && GameConfig.layers[1][i][playerCol] + 128 < 44
							|| GameConfig.layers[2][i][playerCol] + 128 >= 35 && GameConfig.layers[2][i][playerCol] + 128 < 44) {
						midVariant = 1;
						return 1;
					}
				}
			}
			break;

		case 2:
			for (int i = playerRow + 2; i < playerRow + 4; i++) {
				if (i < GameConfig.layers[0].length) {
					if (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 35
							|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 35
							|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 35
							|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 35) {
						midVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][i][playerCol] >= 35 && GameConfig.layers[1][i][playerCol] < 44
							|| GameConfig.layers[2][i][playerCol] >= 35 && GameConfig.layers[2][i][playerCol] < 44
							|| GameConfig.layers[1][i][playerCol] + 128 >= 35 && GameConfig.layers[1][i][playerCol] + 128 < 44
							|| GameConfig.layers[2][i][playerCol] + 128 >= 35 && GameConfig.layers[2][i][playerCol] + 128 < 44) {
						midVariant = 1;
						return 1;
					}
				}
			}
			break;

		case 3:
			for (int i = playerCol - 2; i > playerCol - 4; i--) {
				if (i >= 0) {
					if (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 35
							|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 35
							|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 35
							|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 35) {
						midVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][playerRow][i] >= 35 && GameConfig.layers[1][playerRow][i] < 44
							|| GameConfig.layers[2][playerRow][i] >= 35 && GameConfig.layers[2][playerRow][i] < 44
							|| GameConfig.layers[1][playerRow][i] + 128 >= 35 && GameConfig.layers[1][playerRow][i] + 128 < 44
							|| GameConfig.layers[2][playerRow][i] + 128 >= 35 && GameConfig.layers[2][playerRow][i] + 128 < 44) {
						midVariant = 1;
						return 1;
					}
				}
			}
			break;

		case 4:
			for (int i = playerCol + 2; i < playerCol + 4; i++) {
				if (i < GameConfig.layers[0][0].length) {
					if (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 35
							|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 35
							|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 35
							|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 35) {
						midVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][playerRow][i] >= 35 && GameConfig.layers[1][playerRow][i] < 44
							|| GameConfig.layers[2][playerRow][i] >= 35 && GameConfig.layers[2][playerRow][i] < 44
							|| GameConfig.layers[1][playerRow][i] + 128 >= 35 && GameConfig.layers[1][playerRow][i] + 128 < 44
							|| GameConfig.layers[2][playerRow][i] + 128 >= 35 && GameConfig.layers[2][playerRow][i] + 128 < 44) {
						midVariant = 1;
						return 1;
					}
				}
			}
			break;

		default:
			break;
		}

		// Variant 1 is the fallback when neither range is found.
		midVariant = 1;
		return 1;
	}

	private static int hierba() {
		// Reads four cells, from the player's own cell to 3 steps ahead. The first pass finds any
		// 9..17 for variant 1. The second pass goes cell by cell: 26..34 gives 0, 35..43 gives 2
		// and 44..50 gives 3. The default is 0.
		switch (huntSide) {
		case 1:
			for (int i = playerRow; i > playerRow - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][i][playerCol] >= 9 && GameConfig.layers[1][i][playerCol] < 18
						|| GameConfig.layers[2][i][playerCol] >= 9 && GameConfig.layers[2][i][playerCol] < 18
						|| GameConfig.layers[1][i][playerCol] + 128 >= 9 && GameConfig.layers[1][i][playerCol] + 128 < 18
						|| GameConfig.layers[2][i][playerCol] + 128 >= 9 && GameConfig.layers[2][i][playerCol] + 128 < 18)) {
					nearVariant = 1;
					return 1;
				}
			}
			// The first pass covers all four cells before this pass starts, so 9..17 anywhere in
			// range wins over a nearer cell of another kind.
			for (int i = playerRow; i > playerRow - 4; i--) {
				if (i >= 0) {
					if (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 35
							|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 35
							|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 35
							|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 35) {
						nearVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][i][playerCol] >= 35 && GameConfig.layers[1][i][playerCol] < 44
							|| GameConfig.layers[2][i][playerCol] >= 35 && GameConfig.layers[2][i][playerCol] < 44
							|| GameConfig.layers[1][i][playerCol] + 128 >= 35 && GameConfig.layers[1][i][playerCol] + 128 < 44
							|| GameConfig.layers[2][i][playerCol] + 128 >= 35 && GameConfig.layers[2][i][playerCol] + 128 < 44) {
						nearVariant = 2;
						return 2;
					}
					if (GameConfig.layers[1][i][playerCol] >= 44 && GameConfig.layers[1][i][playerCol] < 51
							|| GameConfig.layers[2][i][playerCol] >= 44 && GameConfig.layers[2][i][playerCol] < 51
							|| GameConfig.layers[1][i][playerCol] + 128 >= 44 && GameConfig.layers[1][i][playerCol] + 128 < 51
							|| GameConfig.layers[2][i][playerCol] + 128 >= 44 && GameConfig.layers[2][i][playerCol] + 128 < 51) {
						nearVariant = 3;
						return 3;
					}
				}
			}
			break;

		case 2:
			for (int i = playerRow; i < playerRow + 4; i++) {
				if (i < GameConfig.layers[0].length && (GameConfig.layers[1][i][playerCol] >= 9 && GameConfig.layers[1][i][playerCol] < 18
						|| GameConfig.layers[2][i][playerCol] >= 9 && GameConfig.layers[2][i][playerCol] < 18
						|| GameConfig.layers[1][i][playerCol] + 128 >= 9 && GameConfig.layers[1][i][playerCol] + 128 < 18
						|| GameConfig.layers[2][i][playerCol] + 128 >= 9 && GameConfig.layers[2][i][playerCol] + 128 < 18)) {
					nearVariant = 1;
					return 1;
				}
			}
			for (int i = playerRow; i < playerRow + 4; i++) {
				if (i < GameConfig.layers[0].length) {
					if (GameConfig.layers[1][i][playerCol] >= 26 && GameConfig.layers[1][i][playerCol] < 35
							|| GameConfig.layers[2][i][playerCol] >= 26 && GameConfig.layers[2][i][playerCol] < 35
							|| GameConfig.layers[1][i][playerCol] + 128 >= 26 && GameConfig.layers[1][i][playerCol] + 128 < 35
							|| GameConfig.layers[2][i][playerCol] + 128 >= 26 && GameConfig.layers[2][i][playerCol] + 128 < 35) {
						nearVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][i][playerCol] >= 35 && GameConfig.layers[1][i][playerCol] < 44
							|| GameConfig.layers[2][i][playerCol] >= 35 && GameConfig.layers[2][i][playerCol] < 44
							|| GameConfig.layers[1][i][playerCol] + 128 >= 35 && GameConfig.layers[1][i][playerCol] + 128 < 44
							|| GameConfig.layers[2][i][playerCol] + 128 >= 35 && GameConfig.layers[2][i][playerCol] + 128 < 44) {
						nearVariant = 2;
						return 2;
					}
					if (GameConfig.layers[1][i][playerCol] >= 44 && GameConfig.layers[1][i][playerCol] < 51
							|| GameConfig.layers[2][i][playerCol] >= 44 && GameConfig.layers[2][i][playerCol] < 51
							|| GameConfig.layers[1][i][playerCol] + 128 >= 44 && GameConfig.layers[1][i][playerCol] + 128 < 51
							|| GameConfig.layers[2][i][playerCol] + 128 >= 44 && GameConfig.layers[2][i][playerCol] + 128 < 51) {
						nearVariant = 3;
						return 3;
					}
				}
			}
			break;

		case 3:
			for (int i = playerCol; i > playerCol - 4; i--) {
				if (i >= 0 && (GameConfig.layers[1][playerRow][i] >= 9 && GameConfig.layers[1][playerRow][i] < 18
						|| GameConfig.layers[2][playerRow][i] >= 9 && GameConfig.layers[2][playerRow][i] < 18
						|| GameConfig.layers[1][playerRow][i] + 128 >= 9 && GameConfig.layers[1][playerRow][i] + 128 < 18
						|| GameConfig.layers[2][playerRow][i] + 128 >= 9 && GameConfig.layers[2][playerRow][i] + 128 < 18)) {
					nearVariant = 1;
					return 1;
				}
			}
			for (int i = playerCol; i > playerCol - 4; i--) {
				if (i >= 0) {
					if (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 35
							|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 35
							|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 35
							|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 35) {
						nearVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][playerRow][i] >= 35 && GameConfig.layers[1][playerRow][i] < 44
							|| GameConfig.layers[2][playerRow][i] >= 35 && GameConfig.layers[2][playerRow][i] < 44
							|| GameConfig.layers[1][playerRow][i] + 128 >= 35 && GameConfig.layers[1][playerRow][i] + 128 < 44
							|| GameConfig.layers[2][playerRow][i] + 128 >= 35 && GameConfig.layers[2][playerRow][i] + 128 < 44) {
						nearVariant = 2;
						return 2;
					}
					if (GameConfig.layers[1][playerRow][i] >= 44 && GameConfig.layers[1][playerRow][i] < 51
							|| GameConfig.layers[2][playerRow][i] >= 44 && GameConfig.layers[2][playerRow][i] < 51
							|| GameConfig.layers[1][playerRow][i] + 128 >= 44 && GameConfig.layers[1][playerRow][i] + 128 < 51
							|| GameConfig.layers[2][playerRow][i] + 128 >= 44 && GameConfig.layers[2][playerRow][i] + 128 < 51) {
						nearVariant = 3;
						return 3;
					}
				}
			}
			break;

		case 4:
			for (int i = playerCol; i < playerCol + 4; i++) {
				if (i < GameConfig.layers[0][0].length && (GameConfig.layers[1][playerRow][i] >= 9 && GameConfig.layers[1][playerRow][i] < 18
						|| GameConfig.layers[2][playerRow][i] >= 9 && GameConfig.layers[2][playerRow][i] < 18
						|| GameConfig.layers[1][playerRow][i] + 128 >= 9 && GameConfig.layers[1][playerRow][i] + 128 < 18
						|| GameConfig.layers[2][playerRow][i] + 128 >= 9 && GameConfig.layers[2][playerRow][i] + 128 < 18)) {
					nearVariant = 1;
					return 1;
				}
			}
			for (int i = playerCol; i < playerCol + 4; i++) {
				if (i < GameConfig.layers[0][0].length) {
					if (GameConfig.layers[1][playerRow][i] >= 26 && GameConfig.layers[1][playerRow][i] < 35
							|| GameConfig.layers[2][playerRow][i] >= 26 && GameConfig.layers[2][playerRow][i] < 35
							|| GameConfig.layers[1][playerRow][i] + 128 >= 26 && GameConfig.layers[1][playerRow][i] + 128 < 35
							|| GameConfig.layers[2][playerRow][i] + 128 >= 26 && GameConfig.layers[2][playerRow][i] + 128 < 35) {
						nearVariant = 0;
						return 0;
					}
					if (GameConfig.layers[1][playerRow][i] >= 35 && GameConfig.layers[1][playerRow][i] < 44
							|| GameConfig.layers[2][playerRow][i] >= 35 && GameConfig.layers[2][playerRow][i] < 44
							|| GameConfig.layers[1][playerRow][i] + 128 >= 35 && GameConfig.layers[1][playerRow][i] + 128 < 44
							|| GameConfig.layers[2][playerRow][i] + 128 >= 35 && GameConfig.layers[2][playerRow][i] + 128 < 44) {
						nearVariant = 2;
						return 2;
					}
					if (GameConfig.layers[1][playerRow][i] >= 44 && GameConfig.layers[1][playerRow][i] < 51
							|| GameConfig.layers[2][playerRow][i] >= 44 && GameConfig.layers[2][playerRow][i] < 51
							|| GameConfig.layers[1][playerRow][i] + 128 >= 44 && GameConfig.layers[1][playerRow][i] + 128 < 51
							|| GameConfig.layers[2][playerRow][i] + 128 >= 44 && GameConfig.layers[2][playerRow][i] + 128 < 51) {
						nearVariant = 3;
						return 3;
					}
				}
			}
			break;

		default:
			break;
		}

		// Variant 0 is the fallback when no range is found.
		nearVariant = 0;
		return 0;
	}

	private static int montaña() {
		// Looks only at the player's own cell in layers 1 and 2. Only 35..43 gives variant 1;
		// 26..34, 44..50 and everything else give 0.
		if (GameConfig.layers[1][playerRow][playerCol] >= 26 && GameConfig.layers[1][playerRow][playerCol] < 35
				|| GameConfig.layers[2][playerRow][playerCol] >= 26 && GameConfig.layers[2][playerRow][playerCol] < 35
				|| GameConfig.layers[1][playerRow][playerCol] + 128 >= 26 && GameConfig.layers[1][playerRow][playerCol] + 128 < 35
				|| GameConfig.layers[2][playerRow][playerCol] + 128 >= 26 && GameConfig.layers[2][playerRow][playerCol] + 128 < 35) {
			groundVariant = 0;
			return 0;
		}
		if (GameConfig.layers[1][playerRow][playerCol] >= 35 && GameConfig.layers[1][playerRow][playerCol] < 44
				|| GameConfig.layers[2][playerRow][playerCol] >= 35 && GameConfig.layers[2][playerRow][playerCol] < 44
				|| GameConfig.layers[1][playerRow][playerCol] + 128 >= 35 && GameConfig.layers[1][playerRow][playerCol] + 128 < 44
				|| GameConfig.layers[2][playerRow][playerCol] + 128 >= 35 && GameConfig.layers[2][playerRow][playerCol] + 128 < 44) {
			groundVariant = 1;
			return 1;
		}
		if (GameConfig.layers[1][playerRow][playerCol] >= 44 && GameConfig.layers[1][playerRow][playerCol] < 51
				|| GameConfig.layers[2][playerRow][playerCol] >= 44 && GameConfig.layers[2][playerRow][playerCol] < 51
				|| GameConfig.layers[1][playerRow][playerCol] + 128 >= 44 && GameConfig.layers[1][playerRow][playerCol] + 128 < 51
				|| GameConfig.layers[2][playerRow][playerCol] + 128 >= 44 && GameConfig.layers[2][playerRow][playerCol] + 128 < 51) {
			groundVariant = 0;
			return 0;
		}

		// Variant 0 is the fallback for any other cell value.
		groundVariant = 0;
		return 0;
	}

	// colour of the background layer under the crosshair, or -1 above the near layers
	private static int sampleBackground() {
		// Always reads column 120 of the layer image, whatever the scroll, and the row under the
		// crosshair relative to the layer top.
		int drawY;
		// The near layer covers nearY up to groundY and the ground layer covers groundY up to 320.
		// Above nearY the method returns -1 and no particles follow.
		if ((drawY = crosshairY + crosshairOffsetY) >= nearY && drawY < groundY) {
			if (nearVariant == 0 && SpriteTable.sprites[22] != null) {
				samplePixel(SpriteTable.sprites[22], 120, drawY - nearY);
			} else if (nearVariant == 1 && SpriteTable.sprites[23] != null) {
				samplePixel(SpriteTable.sprites[23], 120, drawY - nearY);
			} else if (nearVariant == 2 && SpriteTable.sprites[24] != null) {
				samplePixel(SpriteTable.sprites[24], 120, drawY - nearY);
			} else if (nearVariant == 3 && SpriteTable.sprites[25] != null) {
				samplePixel(SpriteTable.sprites[25], 120, drawY - nearY);
			}
			return hitResult[0];
		}

		// If no sprite branch runs, the method returns whatever hitResult already holds.
		if (drawY >= groundY && drawY < 320) {
			if (groundVariant == 0 && SpriteTable.sprites[26] != null) {
				samplePixel(SpriteTable.sprites[26], 120, drawY - groundY);
			} else if (groundVariant == 1 && SpriteTable.sprites[27] != null) {
				samplePixel(SpriteTable.sprites[27], 120, drawY - groundY);
			}
			return hitResult[0];
		}

		// -1 signals no background colour at this height.
		return -1;
	}

	// reads one pixel of the image into hitResult
	private static int[] samplePixel(Image image, int sX, int sY) {
		// Reads one ARGB pixel into hitResult[0], with scan length 1. The caller reads hitResult
		// afterwards.
		image.getRGB(hitResult, 0, 1, sX, sY, 1, 1);
		return hitResult;
	}

	// background layers, props and the animal
	private static void drawWorld(Canvas2 g) {
		// Clears the full screen to a light blue, which shows wherever no layer covers it.
		g.setClip(0, 0, 240, 320);
		g.setRgb(208, 246, 255);
		g.fillRect(0, 0, 240, 320);

		// shake while the shot recoils
		if (recoiling) {
			// The same shake is added to every layer and prop so the whole scene shakes together.
			// It is 0 when no recoil runs.
			if (shake > 0) {
				// Alternates direction each frame: after a positive shake the next value is -2..0,
				// otherwise 0..2.
				shake = GameCanvas.randomRange(-2, 0);
			} else {
				shake = GameCanvas.randomRange(0, 2);
			}
		} else {
			shake = 0;
		}

		// The X positions use the scroll offsets and the Y positions use the stacked layer tops.
		farDrawX = farOffset + shake;
		hillsDrawX = hillsOffset + shake;
		midDrawX = midOffset + shake;
		nearDrawX = nearOffset + shake;
		groundDrawX = groundOffset + shake;
		farDrawY = farY + shake;
		hillsDrawY = hillsY + shake;
		midDrawY = midY + shake;
		nearDrawY = nearY + shake;
		groundDrawY = groundY + shake;

		// Drawing order from back to front: far layer, bushes, hills, mid, near, ground, floating
		// sprites, then props and the animal. A variant still at -1 is chosen on the spot by its
		// picker.
		drawParallaxLayer(g, 0, farVariant != -1 ? farVariant : solazo());
		drawLayer(g, 1);
		drawParallaxLayer(g, 1, hillsVariant != -1 ? hillsVariant : arboles());
		drawParallaxLayer(g, 2, midVariant != -1 ? midVariant : rocas());
		drawParallaxLayer(g, 3, nearVariant != -1 ? nearVariant : hierba());
		drawParallaxLayer(g, 4, groundVariant != -1 ? groundVariant : montaña());
		drawLayer(g, 0);

		// Each prop row scrolls with its own layer offset: row 0 with midOffset, rows 1 and 2
		// with nearOffset, groundOffset or nearPropOffset depending on the prop.
		int midShift = midOffset + shake;
		int nearShift = nearOffset + shake;
		int groundShift = groundOffset + shake;
		int nearPropShift = nearPropOffset + shake;
		int farRow = farRowY + shake;
		int nearRow = nearRowY + shake;

		// The props are drawn in slot order, so row 0 goes first. The animal is drawn just before
		// slot 3, so the props in rows 1 and 2 can cover it.
		for (int i = 0; i < props.length; i++) {
			// the animal goes between the first and the second prop row
			if (i == 3) {
				animal.draw(g);
			}

			// Cases accept both the plain map value and its negative byte form, as in checkHit.
			switch (props[i][0]) {

			case -68:
			case 60:
				// Row 0 props scroll with the mid layer at farRow. Row 1 and 2 props use the near,
				// ground or near-prop offset given for their kind.
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[40] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[40], midShift + laneLeft - (SpriteTable.sprites[40].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[40], midShift + laneMid - (SpriteTable.sprites[40].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[40], midShift + laneRight - (SpriteTable.sprites[40].getWidth() >> 1), farRow, 0);
						}
					}
					break;
				}
				if (props[i][2] == 1 && SpriteTable.sprites[39] != null) {
					if (props[i][1] == 0) {
						g.drawImage(SpriteTable.sprites[39], nearShift + laneLeft - (SpriteTable.sprites[39].getWidth() >> 1), midRowY - (SpriteTable.sprites[39].getHeight() >> 1), 0);
					} else if (props[i][1] == 1) {
						g.drawImage(SpriteTable.sprites[39], nearShift + laneMid - (SpriteTable.sprites[39].getWidth() >> 1), midRowY - (SpriteTable.sprites[39].getHeight() >> 1), 0);
					} else if (props[i][1] == 2) {
						g.drawImage(SpriteTable.sprites[39], nearShift + laneRight - (SpriteTable.sprites[39].getWidth() >> 1), midRowY - (SpriteTable.sprites[39].getHeight() >> 1), 0);
					}
				}
				break;

			case -67:
			case 61:
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[36] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[36], midShift + laneLeft - (SpriteTable.sprites[36].getWidth() >> 1), farRow - (SpriteTable.sprites[36].getHeight() >> 1), 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[36], midShift + laneMid - (SpriteTable.sprites[36].getWidth() >> 1), farRow - (SpriteTable.sprites[36].getHeight() >> 1), 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[36], midShift + laneRight - (SpriteTable.sprites[36].getWidth() >> 1), farRow - (SpriteTable.sprites[36].getHeight() >> 1), 0);
						}
					}
					break;
				}
				if (props[i][2] == 1) {
					if (SpriteTable.sprites[35] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[35], groundShift + laneLeft - (SpriteTable.sprites[35].getWidth() >> 1), midRowY - (SpriteTable.sprites[35].getHeight() >> 1), 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[35], groundShift + laneMid - (SpriteTable.sprites[35].getWidth() >> 1), midRowY - (SpriteTable.sprites[35].getHeight() >> 1), 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[35], groundShift + laneRight - (SpriteTable.sprites[35].getWidth() >> 1), midRowY - (SpriteTable.sprites[35].getHeight() >> 1), 0);
						}
					}
					break;
				}
				if (props[i][2] == 2) {
					// Row 2 sprite 33 is placed at y 160 minus its centre offset, so its centre
					// sits on the screen's middle line.
					int prop33Y = 160 - SpriteTable.sprites[33].getCenterY() + shake;
					if (SpriteTable.sprites[33] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[33], nearPropShift + laneLeft - (SpriteTable.sprites[33].getWidth() >> 1), prop33Y, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[33], nearPropShift + laneMid - (SpriteTable.sprites[33].getWidth() >> 1), prop33Y, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[33], nearPropShift + laneRight - (SpriteTable.sprites[33].getWidth() >> 1), prop33Y, 0);
						}
					}
				}
				break;

			case -66:
			case 62:
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[31] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[31], midShift + laneLeft - (SpriteTable.sprites[31].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[31], midShift + laneMid - (SpriteTable.sprites[31].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[31], midShift + laneRight - (SpriteTable.sprites[31].getWidth() >> 1), farRow, 0);
						}
					}
					break;
				}
				if (props[i][2] == 1) {
					if (SpriteTable.sprites[31] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[31], nearShift + laneLeft - (SpriteTable.sprites[31].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[31], nearShift + laneMid - (SpriteTable.sprites[31].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[31], nearShift + laneRight - (SpriteTable.sprites[31].getWidth() >> 1), midRowY, 0);
						}
					}
					break;
				}
				if (props[i][2] == 2 && SpriteTable.sprites[32] != null) {
					if (props[i][1] == 0) {
						g.drawImage(SpriteTable.sprites[32], groundShift + laneLeft - (SpriteTable.sprites[32].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 1) {
						g.drawImage(SpriteTable.sprites[32], groundShift + laneMid - (SpriteTable.sprites[32].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 2) {
						g.drawImage(SpriteTable.sprites[32], groundShift + laneRight - (SpriteTable.sprites[32].getWidth() >> 1), nearRow, 0);
					}
				}
				break;

			case -65:
			case 63:
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[38] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[38], midShift + laneLeft - (SpriteTable.sprites[38].getWidth() >> 1), farRow - (SpriteTable.sprites[38].getHeight() >> 1), 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[38], midShift + laneMid - (SpriteTable.sprites[38].getWidth() >> 1), farRow - (SpriteTable.sprites[38].getHeight() >> 1), 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[38], midShift + laneRight - (SpriteTable.sprites[38].getWidth() >> 1), farRow - (SpriteTable.sprites[38].getHeight() >> 1), 0);
						}
					}
					break;
				}
				if (props[i][2] == 1) {
					if (SpriteTable.sprites[37] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[37], groundShift + laneLeft - (SpriteTable.sprites[37].getWidth() >> 1), midRowY - (SpriteTable.sprites[37].getHeight() >> 1), 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[37], groundShift + laneMid - (SpriteTable.sprites[37].getWidth() >> 1), midRowY - (SpriteTable.sprites[37].getHeight() >> 1), 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[37], groundShift + laneRight - (SpriteTable.sprites[37].getWidth() >> 1), midRowY - (SpriteTable.sprites[37].getHeight() >> 1), 0);
						}
					}
					break;
				}
				if (props[i][2] == 2 && SpriteTable.sprites[34] != null) {
					if (props[i][1] == 0) {
						// Sprite 34 is raised by half plus a sixteenth of its height above the
						// near row.
						g.drawImage(SpriteTable.sprites[34], nearPropShift + laneLeft - (SpriteTable.sprites[34].getWidth() >> 1),
								nearRow - ((SpriteTable.sprites[34].getHeight() >> 1) + (SpriteTable.sprites[34].getHeight() >> 4)), 0);
					} else if (props[i][1] == 1) {
						g.drawImage(SpriteTable.sprites[34], nearPropShift + laneMid - (SpriteTable.sprites[34].getWidth() >> 1),
								nearRow - ((SpriteTable.sprites[34].getHeight() >> 1) + (SpriteTable.sprites[34].getHeight() >> 4)), 0);
					} else if (props[i][1] == 2) {
						g.drawImage(SpriteTable.sprites[34], nearPropShift + laneRight - (SpriteTable.sprites[34].getWidth() >> 1),
								nearRow - ((SpriteTable.sprites[34].getHeight() >> 1) + (SpriteTable.sprites[34].getHeight() >> 4)), 0);
					}
				}
				break;

			// Values 71 and 72 draw alike. The outer lanes are moved 60 px inward, so these props
			// stand 180 px from the middle one instead of 240.
			case -58:
			case 71:
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[28] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[28], midShift + 60 + laneLeft - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[28], midShift + laneMid - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[28], midShift - 60 + laneRight - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						}
					}
					break;
				}
				if (props[i][2] == 1) {
					if (SpriteTable.sprites[29] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[29], nearShift + 60 + laneLeft - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[29], nearShift + laneMid - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[29], nearShift - 60 + laneRight - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						}
					}
					break;
				}
				if (props[i][2] == 2 && SpriteTable.sprites[30] != null) {
					if (props[i][1] == 0) {
						g.drawImage(SpriteTable.sprites[30], groundShift + 60 + laneLeft - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 1) {
						g.drawImage(SpriteTable.sprites[30], groundShift + laneMid - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 2) {
						g.drawImage(SpriteTable.sprites[30], groundShift - 60 + laneRight - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					}
				}
				break;

			case -56:
			case 72:
				if (props[i][2] == 0) {
					if (SpriteTable.sprites[28] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[28], midShift + 60 + laneLeft - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[28], midShift + laneMid - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[28], midShift - 60 + laneRight - (SpriteTable.sprites[28].getWidth() >> 1), farRow, 0);
						}
					}
					break;
				}
				if (props[i][2] == 1) {
					if (SpriteTable.sprites[29] != null) {
						if (props[i][1] == 0) {
							g.drawImage(SpriteTable.sprites[29], nearShift + 60 + laneLeft - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 1) {
							g.drawImage(SpriteTable.sprites[29], nearShift + laneMid - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						} else if (props[i][1] == 2) {
							g.drawImage(SpriteTable.sprites[29], nearShift - 60 + laneRight - (SpriteTable.sprites[29].getWidth() >> 1), midRowY, 0);
						}
					}
					break;
				}
				if (props[i][2] == 2 && SpriteTable.sprites[30] != null) {
					if (props[i][1] == 0) {
						g.drawImage(SpriteTable.sprites[30], groundShift + 60 + laneLeft - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 1) {
						g.drawImage(SpriteTable.sprites[30], groundShift + laneMid - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					} else if (props[i][1] == 2) {
						g.drawImage(SpriteTable.sprites[30], groundShift - 60 + laneRight - (SpriteTable.sprites[30].getWidth() >> 1), nearRow, 0);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	// moves the crosshair, or scrolls the world once the crosshair is centred
	private static void scrollWorld() {
		// The crosshair moves until it reaches the centre, then the world scrolls instead. Past
		// ±240 of midOffset the crosshair moves again, at accel + 1.
		if (LevelData.moveLeft) {
			// Left wins when both left and right flags are set, because right is only an else
			// branch.
			if (crosshairX > 120) {
				crosshairX -= accel;
			} else if (midOffset < 240) {
				// With accel 12 the offsets move 16, 15, 12, 9, 8 and 6. The animal and the
				// sprites move with midOffset so they stay fixed to the mid layer.
				farOffset += accel + accel / 3;
				hillsOffset += accel + accel / 4;
				midOffset += accel;
				nearOffset += accel - accel / 4;
				groundOffset += accel - accel / 3;
				nearPropOffset += accel - accel / 2;

				animal.setX(animal.x() + accel);

				for (int i = 0; i < scrollers.length; i++) {
					scrollers[i][0] += accel;
				}
				for (int i = 0; i < bushes.length; i++) {
					bushes[i][0] += accel;
				}
			} else if (crosshairX <= 120 && crosshairX > 0 && midOffset >= 240) {
				// animalTable[2][1] >> 2 is 4 >> 2 = 1, so past the scroll limit the crosshair
				// moves at accel + 1 until it reaches x 0.
				crosshairX -= accel + (animalTable[2][1] >> 2);
			}
		} else if (LevelData.moveRight) {
			// Mirror of the left branch. The offsets fall by the same amounts and stop once
			// midOffset has reached -240.
			if (crosshairX < 120) {
				crosshairX += accel;
			} else if (midOffset > -240) {
				farOffset -= accel + accel / 3;
				hillsOffset -= accel + accel / 4;
				midOffset -= accel;
				nearOffset -= accel - accel / 4;
				groundOffset -= accel - accel / 3;
				nearPropOffset -= accel - accel / 2;

				animal.setX(animal.x() - accel);

				for (int i = 0; i < scrollers.length; i++) {
					scrollers[i][0] -= accel;
				}
				for (int i = 0; i < bushes.length; i++) {
					bushes[i][0] -= accel;
				}
			} else if (crosshairX >= 120 && crosshairX < 240 && midOffset <= -240) {
				crosshairX += accel + (animalTable[2][1] >> 2);
			}
		}

		if (LevelData.moveUp) {
			// Upward movement stops once crosshairY is no longer below the height of sprite 15.
			// Downward movement stops at 320.
			if (crosshairY > SpriteTable.sprites[15].getHeight()) {
				crosshairY -= accel;
				return;
			}
		} else if (LevelData.moveDown && crosshairY < 320) {
			// Vertical movement does not scroll the layers; only the crosshair moves.
			crosshairY += accel;
		}
	}

	private static void createMapBuffers() {
		// Two buffers of 220 + 2 * tileWidth by playHeight + 2 * tileHeight, created only once
		// and reused afterwards.
		int bufferW = 220 + (GameConfig.tileWidth << 1);
		// Called on every way back to map state 102. Images are created only when missing, so
		// repeated hunts reuse them.
		int bufferH = GameConfig.playHeight + (GameConfig.tileHeight << 1);

		if (GameConfig.mapImage == null) {
			GameConfig.mapImage = Image.createImage(bufferW, bufferH);
		}
		if (GameConfig.mapImageBack == null) {
			GameConfig.mapImageBack = Image.createImage(bufferW, bufferH);
		}
	}

	/**
	 * Opens the pause menu, or starts closing it when it is already open.
	 */
	public static void togglePauseMenu(boolean menuShown) {
		// Called with true when the menu is already open. That only starts the slide-out, and tick
		// clears menuOpen when the panel reaches 320.
		if (menuShown) {
			menuShowing = false;
			return;
		}

		menuOpen = true;
		menuShowing = true;

		// The row count is 3, plus one when vibration is supported. The arrays are sized before
		// menuCount is reused as the fill index.
		menuCount = 2;
		menuCount++;
		if (GameCanvas.vibrateSupported) {
			menuCount++;
		}

		short[][] options = new short[menuCount][];
		short[] prefixes = new short[menuCount];

		// Row order is menu keys 0, 2, optional 3, then 4. tick relies on this: row 1 is music,
		// row menuCount - 2 is vibration, and the last row asks for confirmation.
		menuCount = 0;
		options[menuCount] = GameConfig.menuTextKeys[0];
		prefixes[menuCount] = GameConfig.menuPrefixKeys[0];
		menuCount++;

		options[menuCount] = GameConfig.menuTextKeys[2];
		prefixes[menuCount] = GameConfig.menuPrefixKeys[2];
		menuCount++;

		if (GameCanvas.vibrateSupported) {
			options[menuCount] = GameConfig.menuTextKeys[3];
			prefixes[menuCount] = GameConfig.menuPrefixKeys[3];
			menuCount++;
		}

		options[menuCount] = GameConfig.menuTextKeys[4];
		prefixes[menuCount] = GameConfig.menuPrefixKeys[4];
		menuCount++;

		// Each row is twice as high as font 1. The panel in render uses the same rowHeight and
		// menuCount.
		ListMenu.setup(GameCanvas.strings, options, prefixes, GameCanvas.strings, (short) -1, (short) 120, (short) 160, 0, menuCount, 3, 2, 1, 210, TextRenderer.fontHeight(1) << 1);
		// Shows the current music setting, 0 for on.
		ListMenu.setSelected(1, SoundEffects.musicOn ? 0 : 1);

		if (GameCanvas.vibrateSupported) {
			// With vibration supported, the vibration row shows its current setting, 0 for on.
			ListMenu.setSelected(menuCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
		}
	}

}
