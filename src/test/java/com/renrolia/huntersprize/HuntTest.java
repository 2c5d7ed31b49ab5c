package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
		int hunters = GameConfig.visibleHunters;
		int bears = ((int[]) field(GameConfig.class, "roundCatches").get(null))[3];
		Animal bear = hunt(3);
		// the bear has two lives; a head shot counts two hits
		GameCanvas.paused = true;
		Phone.sleep(100);
		byte[] heads = ((byte[][][]) field(HuntScene.class, "limbTable").get(null))[3][bear.cellX()];
		int[] at = partCentre(bear, heads[bear.cellY()]);
		shootAt(at[0], at[1]);
		awaitSubState(12, 3000);
		assertEquals(hunters - 1, GameConfig.visibleHunters);
		assertEquals(bears + 1, ((int[]) field(GameConfig.class, "roundCatches").get(null))[3]);
		backToTheMap();
	}

	@Test
	public void aMissMakesTheAnimalRunAndItsEscapeEndsTheHunt() throws Exception {
		int hunters = GameConfig.visibleHunters;
		final Animal rabbit = hunt(0);
		GameCanvas.paused = true;
		Phone.sleep(100);
		shootAt(120, 310);
		Phone.await("the rabbit runs", new Phone.Condition() {
			public boolean holds() {
				return rabbit.cellX() == 3;
			}
		}, 2000);
		assertEquals(hunters - 1, GameConfig.visibleHunters);
		awaitSubState(13, 8000);
		backToTheMap();
	}

	// As the aim (state 104) leaves the map after a yes to the animal in slot 0; a gauge of 0 makes
	// the animal run only once shot at. Returns the animal once the hunt is played.
	private static Animal hunt(int kind) throws Exception {
		GameConfig.catchKind = kind;
		GameConfig.catchValue = 100;
		GameConfig.animalCaught[0] = true;
		GameConfig.gaugeValue = 0;
		GameCanvas.setPendingState(200);
		Phone.awaitState(201, 5000);
		// the first hunt opens on a tip
		for (int i = 0; GameCanvas.scratchCounter == 10; i++) {
			assertTrue("the tip closes", i < 10);
			Phone.press(Phone.FIRE);
			Phone.sleep(300);
		}
		assertEquals(9, GameCanvas.scratchCounter);
		return (Animal) field(HuntScene.class, "hunter").get(null);
	}

	// Fires with the game loop held: the crosshair, whose wobble adds to its position, is put on
	// the point and FIRE is down when the loop goes on.
	private static void shootAt(int x, int y) throws Exception {
		field(HuntScene.class, "sceneX").setInt(null, x - field(HuntScene.class, "releaseOffsetX").getInt(null));
		field(HuntScene.class, "sceneY").setInt(null, y - field(HuntScene.class, "releaseOffsetY").getInt(null));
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
				if (a.hitTest(x, y, 1, 1) && a.cellZ() == part) {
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
				return GameCanvas.scratchCounter == sub;
			}
		}, ms);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
