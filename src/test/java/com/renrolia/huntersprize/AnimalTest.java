package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Animal;
import unnamed.Image;

/**
 * The animation rules HuntScene rests on, with the bear of /oso.anu: one frame a tick, the walk
 * loops and the kill stops, and a hit names the part on top, mirrored by the facing.
 */
public class AnimalTest {

	private static Animal bear() throws Exception {
		if (SpriteTable.sprites == null) {
			SpriteTable.sprites = new Image[54];
		}
		Animal a = new Animal(0, 46, "/oso.anu", 0, 0, 1);
		a.setX(100);
		a.setY(200);
		return a;
	}

	@Test
	public void theWalkLoopsAndIsDoneOnlyOnItsWrapWhileTheKillStopsDoneOnItsLastFrame() throws Exception {
		Animal a = bear();
		a.setAnim(0);
		for (int f = 1; f < 8; f++) {
			a.tick();
			assertEquals(f, a.currentFrame());
			assertFalse(a.isDone());
		}
		a.tick();
		assertEquals(0, a.currentFrame());
		assertTrue(a.isDone());
		a.tick();
		assertEquals(1, a.currentFrame());
		assertFalse(a.isDone());

		a.setAnim(4);
		assertEquals(4, a.currentAnim());
		assertEquals(0, a.currentFrame());
		for (int f = 0; f < 5; f++) {
			a.tick();
		}
		assertFalse(a.isDone());
		a.tick();
		a.tick();
		assertEquals(5, a.currentFrame());
		assertTrue(a.isDone());
	}

	@Test
	public void aHitNamesThePartOnTopSoTheHeadIsTheHeadPartsEntryMirroredByTheFacing() throws Exception {
		Animal a = bear();
		a.setAnim(0);
		// headParts names part 5 as the head in the walk's first frame: the 16x14 head, drawn over
		// the body, in front of the 40 px wide body (to the right, unmirrored).
		int[] head = partBox(a, 5);
		assertEquals(16 * 14, head[4]);
		assertEquals(16, head[2] - head[0] + 1);
		assertEquals(14, head[3] - head[1] + 1);
		assertTrue(head[0] >= 100 + 20);

		a.setFacing(true);
		int[] mirrored = partBox(a, 5);
		assertEquals(200 - head[2] - 1, mirrored[0]);
		assertEquals(head[1], mirrored[1]);
		assertEquals(head[4], mirrored[4]);

		assertFalse(a.hitTest(0, 0, 1, 1));
		assertEquals(-1, a.hitPart());

		// In the walk's second frame the hind legs, parts 4 and 5, cross at x 87..90 (unmirrored):
		// the one drawn later is hit.
		a.setFacing(false);
		a.tick();
		assertTrue(a.hitTest(88, 195, 1, 1));
		assertEquals(5, a.hitPart());
	}

	// {left, top, right, bottom, count} of the screen points whose hit names the part
	private static int[] partBox(Animal a, int part) {
		int[] box = { 240, 320, -1, -1, 0 };
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 240; x++) {
				if (a.hitTest(x, y, 1, 1) && a.hitPart() == part) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
					box[4]++;
				}
			}
		}
		return box;
	}
}
