package com.renrolia.huntersprize;

import static org.junit.Assert.assertTrue;

/**
 * Test helper for the map game (GameConfig, states 101 to 106): reaches a level, finds cells of
 * the logic layer (layer 0 of scenario.dat), moves the hunter and finds the animals' tracks.
 */
final class MapPlay {

	// From the menu through Play, Levels, the newest level and its targets (105), to walking.
	static void toLevel() {
		Phone.pressUntil(Phone.FIRE, 13, 5000);
		Phone.press(Phone.FIRE);
		Phone.awaitState(14, 3000);
		Phone.pressUntil(Phone.FIRE, 105, 5000);
		Phone.pressUntil(Phone.FIRE, 102, 5000);
		confirmUntil(1);
	}

	// Confirms tips until the sub-state is reached: 1 walks in 102, 7 aims in 104.
	static void confirmUntil(int sub) {
		for (int i = 0; GameCanvas.subState != sub; i++) {
			assertTrue("the tips end", i < 20);
			Phone.press(Phone.FIRE);
			Phone.sleep(300);
		}
	}

	static void awaitSub(final int sub) {
		Phone.await("sub-state " + sub + " (now " + GameCanvas.subState + ")", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.subState == sub;
			}
		}, 3000);
	}

	// Holds a key down, as a player walks or turns the aim.
	static void hold(int key, long ms) {
		GameCanvas.instance.keyPressed(key);
		Phone.sleep(ms);
		GameCanvas.instance.keyReleased(key);
		Phone.sleep(100);
	}

	// The first cell {row, column} of the logic layer holding a value in from..to whose neighbour
	// (row + dr, column + dc) is open ground (0), not on the border.
	static int[] find(int from, int to, int dr, int dc) {
		int[][] l = GameConfig.layers[0];
		for (int r = 1; r < l.length - 1; r++) {
			for (int c = 1; c < l[r].length - 1; c++) {
				if (l[r][c] >= from && l[r][c] <= to && l[r + dr][c + dc] == 0) {
					return new int[] { r, c };
				}
			}
		}
		throw new AssertionError("no such cell in scenario.dat");
	}

	// Puts the hunter on the centre of a cell.
	static void placeAt(int row, int col) {
		GameConfig.playerX = (col * GameConfig.tileWidth + (GameConfig.tileWidth >> 1)) << 8;
		GameConfig.playerY = (row * GameConfig.tileHeight + (GameConfig.tileHeight >> 1)) << 8;
	}

	static int row() {
		return GameConfig.pixelToTileY(GameConfig.playerY);
	}

	static int col() {
		return GameConfig.pixelToTileX(GameConfig.playerX);
	}

	// Puts the hunter on the newest track point of an animal not pressed yet, inside the map;
	// returns the animal.
	static int standOnTrack() {
		final int[] found = { -1 };
		Phone.await("a fresh track in the map", new Phone.Condition() {
			public boolean holds() {
				int[][][] paths = (int[][][]) field("animalPaths");
				int[] steps = (int[]) field("animalSteps");
				int w = GameConfig.layers[0][0].length * GameConfig.tileWidth;
				int h = GameConfig.layers[0].length * GameConfig.tileHeight;
				for (int i = 0; i < paths.length; i++) {
					int[] head = paths[i][Math.min(steps[i], paths[i].length - 1)];
					if (steps[i] > 0 && !GameConfig.animalCaught[i] && head[0] > 16 && head[0] < w - 16
							&& head[1] > 16 && head[1] < h - 16) {
						GameConfig.playerX = head[0] << 8;
						GameConfig.playerY = head[1] << 8;
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000);
		return found[0];
	}

	// A private field of GameConfig.
	static Object field(String name) {
		try {
			return Phone.field(GameConfig.class, name).get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
