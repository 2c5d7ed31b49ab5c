package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Animal;

/**
 * The hunt from the free hunt's map: entered as the map's aim (state 104) leaves it, played to a
 * kill or an escape, and back to the map. Each test starts and ends in the map.
 */
public class HuntTest {

	@BeforeClass
	public static void toTheMap() {
		Phone.start();
		Phone.toMenu(false);
		Phone.toFreeHunt();
	}

	@Test
	public void oneShotOnTheBearsHeadKillsItAndTheCatchIsRecorded() throws Exception {
		int hunters = GameConfig.huntersLeft;
		int bears = ((int[]) Phone.field(GameConfig.class, "roundCatches").get(null))[3];
		Animal bear = hunt(3);
		// the bear has two lives; a head shot counts two hits
		GameCanvas.paused = true;
		Phone.sleep(100);
		byte[] heads = ((byte[][][]) Phone.field(HuntScene.class, "headParts").get(null))[3][bear.currentAnim()];
		int[] at = partCentre(bear, heads[bear.currentFrame()]);
		shootAt(at[0], at[1]);
		awaitSubState(12, 3000);
		assertEquals(hunters - 1, GameConfig.huntersLeft);
		assertEquals(bears + 1, ((int[]) Phone.field(GameConfig.class, "roundCatches").get(null))[3]);
		backToTheMap();
	}

	@Test
	public void aMissMakesTheAnimalRunAndItsEscapeEndsTheHunt() throws Exception {
		int hunters = GameConfig.huntersLeft;
		final Animal rabbit = hunt(0);
		GameCanvas.paused = true;
		Phone.sleep(100);
		shootAt(120, 310);
		Phone.await("the rabbit runs", new Phone.Condition() {
			public boolean holds() {
				return rabbit.currentAnim() == 3;
			}
		}, 2000);
		assertEquals(hunters - 1, GameConfig.huntersLeft);
		awaitSubState(13, 8000);
		backToTheMap();
	}

	@Test
	public void aHuntBeginsNearTheLowerEdgeOfAWideMapAndAShotHitsAMidRowPropWhereItIsDrawn() throws Exception {
		// a map of 20 rows and 32 columns, the hunter on its row 18 aiming down (side 2): the
		// cells in front reach past the last row; a prop 71 on his own cell stands in the middle
		// lane of the middle row
		int[][][] layers = GameConfig.layers;
		int[][][] wide = new int[layers.length][][];
		for (int k = 0; k < layers.length; k++) {
			wide[k] = layers[k] == null ? null : Arrays.copyOf(layers[k], 20);
		}
		int x = GameConfig.playerX, y = GameConfig.playerY, prop = layers[4][18][10];
		GameConfig.layers = wide;
		wide[4][18][10] = 71;
		MapPlay.placeAt(18, 10);
		GameConfig.targetX = GameConfig.targetY = -1;
		GameConfig.heading = 384;
		try {
			hunt(0);
		} finally {
			GameConfig.layers = layers;
			layers[4][18][10] = prop;
			GameConfig.playerX = x;
			GameConfig.playerY = y;
		}

		// the world scrolls to its left end, and the shot goes at the prop's right part, 30 of its
		// 40 px right of its centre
		GameCanvas.instance.keyPressed(Phone.LEFT);
		Phone.await("the world scrolls", new Phone.Condition() {
			public boolean holds() {
				try {
					return Phone.field(HuntScene.class, "midOffset").getInt(null) >= 240;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}, 5000);
		GameCanvas.instance.keyReleased(Phone.LEFT);
		GameCanvas.paused = true;
		Phone.sleep(100);
		int propX = Phone.field(HuntScene.class, "nearOffset").getInt(null) + 120;
		int propY = Phone.field(HuntScene.class, "midRowY").getInt(null);
		shootAt(propX + 30, propY + 28);
		Phone.sleep(100);
		assertEquals(29, ((int[]) Phone.field(HuntScene.class, "hitInfo").get(null))[0]);
		Phone.await("the hunt ends", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.subState == 12 || GameCanvas.subState == 13;
			}
		}, 10000);
		backToTheMap();
	}

	// As the aim (state 104) leaves the map after a yes to the animal in slot 0; a gauge of 0 makes
	// the animal run only once shot at. Returns the animal once the hunt is played.
	private static Animal hunt(int kind) throws Exception {
		GameConfig.catchKind = kind;
		GameConfig.catchValue = 100;
		GameConfig.animalCaught[0] = true;
		GameConfig.aimChance = 0;
		GameCanvas.setPendingState(200);
		Phone.awaitState(201, 5000);
		// the first hunt opens on a tip
		for (int i = 0; GameCanvas.subState == 10; i++) {
			assertTrue("the tip closes", i < 10);
			Phone.press(Phone.FIRE);
			Phone.sleep(300);
		}
		assertEquals(9, GameCanvas.subState);
		return (Animal) Phone.field(HuntScene.class, "animal").get(null);
	}

	// Fires with the game loop held: the crosshair, whose wobble adds to its position, is put on
	// the point and FIRE is down when the loop goes on.
	private static void shootAt(int x, int y) throws Exception {
		Phone.field(HuntScene.class, "crosshairX").setInt(null, x - Phone.field(HuntScene.class, "crosshairOffsetX").getInt(null));
		Phone.field(HuntScene.class, "crosshairY").setInt(null, y - Phone.field(HuntScene.class, "crosshairOffsetY").getInt(null));
		GameCanvas.instance.keyPressed(Phone.FIRE);
		GameCanvas.paused = false;
		Phone.sleep(150);
		GameCanvas.instance.keyReleased(Phone.FIRE);
	}

	// Closes the ending message: the map comes back.
	private static void backToTheMap() {
		for (int i = 0; GameCanvas.currentState != 102 || GameCanvas.stateChangePending; i++) {
			assertTrue("back to the map", i < 10);
			Phone.press(Phone.FIRE);
			Phone.sleep(300);
		}
	}

	private static int[] partCentre(Animal a, int part) {
		int sx = 0, sy = 0, n = 0;
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 240; x++) {
				if (a.hitTest(x, y, 1, 1) && a.hitPart() == part) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		assertTrue("the part is on screen", n > 0);
		return new int[] { sx / n, sy / n };
	}

	private static void awaitSubState(final int sub, long ms) {
		Phone.await("sub-state " + sub, new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.subState == sub;
			}
		}, ms);
	}
}
