package com.renrolia.huntersprize;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound manager. Ids: 0 menu music, 1 game music, 2 success jingle, 3 cursor move, 4 shot/confirm,
 * each read from /snd<id>.wav. Where no player can be made the game goes on silently.
 */
public final class SoundEffects {

	public static boolean musicOn;
	// set while a player is being made or started; hideNotify waits on it
	public static boolean busy;
	static Player[] players;
	// per id: 0 not started since made, 1 started once, 2 started looped (restarted by resume);
	// set even where no player could be made
	static byte[] started;

	public static void init() {
		players = new Player[5];
		started = new byte[5];
	}

	public static void update() {
	}

	public static void prepare(byte id) {
		busy = true;
		make(id);
		busy = false;
	}

	public static void release(byte id) {
		if (players[id] != null) {
			players[id].close();
			players[id] = null;
		}
		started[id] = 0;
	}

	public static void play(byte id, boolean loop, int unused) {
		start(id, loop);
	}

	// A one-shot effect; a sound already looping (the menu music on Back) goes on as it is.
	public static void playEffect(byte id) {
		if (id < 0 || started[id] != 2) {
			start(id, false);
		}
	}

	public static void stopAll() {
		stop(true);
	}

	public static void pause() {
		stop(false);
	}

	public static void resume() {
		for (byte i = 0; i < 5; i++) {
			if (started[i] == 2) {
				start(i, true);
			}
		}
	}

	private static void make(byte id) {
		if (players[id] == null) {
			try {
				Player p = Manager.createPlayer(SoundEffects.class.getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
				p.realize();
				p.prefetch();
				players[id] = p;
			} catch (Exception e) {
				// no audio on this device
			}
		}
	}

	private static void start(byte id, boolean loop) {
		if (musicOn && id >= 0) {
			busy = true;
			// A player that has been started is made again: MicroEmulator closes it when it stops.
			if (started[id] != 0) {
				release(id);
			}
			make(id);
			started[id] = (byte) (loop ? 2 : 1);
			try {
				// a new player plays once by default
				if (loop) {
					players[id].setLoopCount(-1);
				}
				players[id].start();
			} catch (Exception e) {
			}
			busy = false;
		}
	}

	// stops every player; forget drops the looped music from what resume restarts
	private static void stop(boolean forget) {
		for (int i = 0; i < 5; i++) {
			try {
				if (players[i] != null) {
					players[i].stop();
				}
			} catch (Exception e) {
			}
			if (forget && started[i] == 2) {
				started[i] = 1;
			}
		}
	}
}
