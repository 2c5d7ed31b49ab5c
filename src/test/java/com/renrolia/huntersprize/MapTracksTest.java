/*
 * Plays level 4 in the emulator to check two animal behaviours: an animal whose newest track point
 * is boxed in by wall tiles makes no further step, and a lone reset slot respawns within set
 * bounds. The test sets GameCanvas.paused while it reads or edits the shared path and tile arrays,
 * so the loop never changes them mid-check.
 */
package com.renrolia.huntersprize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTracksTest {

	@Test
	public void aWalledInAnimalStaysPutAndALateSlotRespawnsInItsRegion() throws Exception {
		Phone.start();
		// saved progress that opens level 4, which has seven animals
		GameConfig.maxLevelReached = 3;
		GameConfig.totalCatches = new int[5];
		GameConfig.totalScore = new int[1];
		SaveManager.openStore("HTPLY", 0);
		Phone.toMenu(false);
		MapPlay.toLevel();
		assertEquals(3, GameConfig.currentLevel);

		// walls all round an animal's newest track point: it stays there, and the game goes on
		final int[][][] paths = (int[][][]) MapPlay.field("animalPaths");
		final int[] steps = (int[]) MapPlay.field("animalSteps");
		final int[] a = { -1 };
		Phone.await("a track well inside the map", new Phone.Condition() {
			public boolean holds() {
				for (int i = 0; i < paths.length; i++) {
					// Math.min keeps the index inside the path once the step count has run past
					// its last point.
					int[] head = paths[i][Math.min(steps[i], paths[i].length - 1)];
					if (steps[i] > 0 && head[0] > 48 && head[1] > 48
							&& head[0] < GameConfig.layers[0][0].length * GameConfig.tileWidth - 48
							&& head[1] < GameConfig.layers[0].length * GameConfig.tileHeight - 48) {
						a[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000);
		GameCanvas.paused = true;
		// The short sleep lets the loop finish the frame it is in before the arrays are touched.
		Phone.sleep(100);
		int s = steps[a[0]];
		// A copy, so a later change made in place to the live point still shows as a difference.
		int[] head = paths[a[0]][Math.min(s, paths[a[0]].length - 1)].clone();
		int row = head[1] / GameConfig.tileHeight, col = head[0] / GameConfig.tileWidth;
		for (int r = row - 2; r <= row + 2; r++) {
			for (int c = col - 2; c <= col + 2; c++) {
				// Fills the 5x5 block of tiles centred on the head's tile in the first layer.
				GameConfig.layers[0][r][c] = 75;
			}
		}
		final int frame = GameCanvas.frameCounter;
		GameCanvas.paused = false;
		Phone.await("three of the animal's steps", new Phone.Condition() {
			public boolean holds() {
				// Counting frames rather than wall time gives the animal the same chances to move
				// on a slow machine.
				return GameCanvas.frameCounter > frame + 130;
			}
		}, 15000);
		GameCanvas.paused = true;
		Phone.sleep(100);
		assertEquals(s, steps[a[0]]);
		assertArrayEquals(head, paths[a[0]][Math.min(s, paths[a[0]].length - 1)]);

		// the sixth animal, reset alone, respawns in the first of the five spawn regions
		GameConfig.resetAnimal(5);
		Thread respawn = new Thread() {
			public void run() {
				GameConfig.respawnAnimals();
			}
		};
		respawn.setDaemon(true);
		respawn.start();
		// Running the respawn on a daemon thread with a bounded join turns a respawn that never
		// returns into a failed assertion, not a hung JVM.
		respawn.join(3000);
		assertFalse("respawning returns", respawn.isAlive());
		int[] start = paths[5][0];
		assertTrue(start[0] >= 1 && start[0] <= 238 && start[1] >= 1 && start[1] <= 318);
		GameCanvas.paused = false;
	}
}
