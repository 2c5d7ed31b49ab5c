package com.renrolia.huntersprize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SoundTest {

	@Test
	public void soundOffStartsNothingSoundOnStartsTheMusicAndEffectsAndHidingStopsThem() throws Exception {
		Phone.start();
		// No at the sound prompt: neither the title's confirm effect nor the menu music starts
		Phone.toMenu(false);
		assertArrayEquals(new byte[5], SoundEffects.started);

		// Options, sound on: the menu music loops; a cursor move is an effect
		Phone.press(Phone.DOWN);
		Phone.pressUntil(Phone.FIRE, 6, 3000);
		Phone.press(Phone.RIGHT);
		assertEquals(2, SoundEffects.started[0]);
		Phone.press(Phone.DOWN);
		assertEquals(1, SoundEffects.started[3]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.UP);
		Phone.toFreeHunt();
		assertEquals(2, SoundEffects.started[1]);

		// This machine has no audio device, so no player is made: one that records its calls
		// stands for the game music.
		final List<String> calls = new ArrayList<String>();
		SoundEffects.players[1] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						calls.add(m.getName());
						return null;
					}
				});
		MIDletAccess app = MIDletBridge.getMIDletAccess(HUNT.ms_vInstance);
		app.pauseApp();
		assertEquals("[stop]", calls.toString());
		// shown again, the looped music is made anew and started
		app.startApp();
		assertEquals("[stop, close]", calls.toString());
		assertEquals(2, SoundEffects.started[1]);
	}
}
