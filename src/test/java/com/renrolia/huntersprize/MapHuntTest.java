package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapHuntTest {

	@Test
	public void aFreshTrackAsksToHuntThenTheAimTurnsGoesBackOrFiresIntoTheHunt() {
		Phone.start();
		Phone.toMenu(false);
		Phone.toFreeHunt();

		// on an animal's newest track point, fire asks "go after it?"; yes aims (104)
		MapPlay.standOnTrack();
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(2);
		Phone.press(Phone.FIRE);
		Phone.awaitState(104, 3000);
		MapPlay.confirmUntil(7);
		int heading = GameConfig.heading;
		MapPlay.hold(Phone.RIGHT, 300);
		assertTrue(GameConfig.heading != heading);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(102, 3000);
		assertEquals(1, GameCanvas.subState);

		// again, and fire: the hunt begins
		MapPlay.standOnTrack();
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(2);
		Phone.press(Phone.FIRE);
		Phone.awaitState(104, 3000);
		assertEquals(7, GameCanvas.subState);
		// no shot while the aim points into a blocking tile: turn until it is clear
		for (int i = 0; !((Boolean) MapPlay.field("canShoot")).booleanValue(); i++) {
			assertTrue("a clear aim", i < 64);
			MapPlay.hold(i < 32 ? Phone.RIGHT : Phone.LEFT, 100);
		}
		Phone.press(Phone.FIRE);
		Phone.await("the hunt", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.currentState >= 200;
			}
		}, 3000);
	}
}
