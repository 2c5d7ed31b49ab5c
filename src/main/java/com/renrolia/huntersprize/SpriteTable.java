package com.renrolia.huntersprize;

import java.io.IOException;

import unnamed.Canvas2;
import unnamed.Image;

/**
 * Sprite manager: sprites by id (resource /s<id>.png), the loading bar state read by
 * GameCanvas.paint, the sine and frame tables, and small drawing helpers.
 */
public final class SpriteTable {

	// sprites by id, null while not loaded
	public static Image[] sprites;
	// ids requested since the last unloadAll
	private static boolean[] requested;

	// loading bar: in progress, frames painted, count loaded, total to load, repaint pending
	public static boolean loading;
	public static int loadingFrames;
	public static int loadedCount;
	public static int loadTotal;
	public static boolean repaintPending;

	// 512 steps per turn, 16.16 fixed point; index + 128 gives the cosine
	public static int[] sinTable = new int[512];
	// tile set: {sprite, x, y, tile width, tile height}, tiles laid out in rows on the sprite
	public static int[][] tileSetInfo = { { 7, 0, 0, 16, 16 } };
	// frames: {sprite, x, y, width, height}
	public static int[][] frameTable = {
		{ 9, 0, 0, 18, 18 }, { 9, 18, 0, 18, 18 }, { 9, 36, 0, 14, 14 }, { 9, 50, 0, 14, 14 },
		{ 49, 0, 0, 20, 16 }, { 49, 20, 0, 20, 16 }, { 49, 40, 0, 20, 16 }, { 49, 60, 0, 20, 16 },
		{ 50, 0, 0, 16, 16 }, { 50, 16, 0, 16, 16 }, { 50, 32, 0, 16, 16 }, { 50, 48, 0, 16, 16 },
	};
	// locked level icon, open level icon, empty star, full star
	public static int[] frameIndex = { 0, 1, 2, 3 };

	public static int aimOffset;

	// particles: {x, y, vx, vy, ax, ay, size, life, argb}, positions and speeds in 24.8
	private static int[][] particles;
	private static int particleCount;

	static {
		for (int i = 0; i < 512; i++) {
			sinTable[i] = (int) Math.floor(65536 * Math.sin(Math.PI * i / MathUtil.angleUnit) + 0.5);
		}
	}

	public static void init() {
		sprites = new Image[54];
		requested = new boolean[54];
		particles = new int[32][9];
		particleCount = 0;
	}

	/**
	 * Begins a request set: sprites not requested again before finishLoading are freed.
	 */
	public static void unloadAll() {
		for (int i = 0; i < requested.length; i++) {
			requested[i] = false;
		}
	}

	public static void load(int id) {
		requested[id] = true;
	}

	/**
	 * Placeholder art has no variants, so this requests the plain sprite.
	 */
	public static void loadVariant(int id, byte[] v) {
		load(id);
	}

	/**
	 * Frees the sprites not requested and loads the requested ones that are missing, or all of
	 * them when force is set, showing the loading bar meanwhile. A sprite that fails to load stays
	 * null.
	 */
	public static void finishLoading(boolean force) {
		int total = 0;
		for (int i = 0; i < sprites.length; i++) {
			if (!requested[i] || force) {
				sprites[i] = null;
			}
			if (requested[i] && sprites[i] == null) {
				total++;
			}
		}
		if (total == 0) {
			return;
		}
		loadTotal = total;
		loadedCount = 0;
		loadingFrames = 0;
		loading = true;
		showProgress();
		for (int i = 0; i < sprites.length; i++) {
			if (requested[i] && sprites[i] == null) {
				try {
					sprites[i] = Image.createImage("/s" + i + ".png");
				} catch (IOException e) {
				}
				loadedCount++;
				showProgress();
			}
		}
		loading = false;
	}

	// paints one loading bar frame; GameCanvas.instance is null until the canvas is built
	private static void showProgress() {
		if (GameCanvas.instance != null) {
			repaintPending = true;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
		}
	}

	/**
	 * Draws a frame of frameTable centred on (x, y) on the screen; transform 2 mirrors it. Nothing
	 * is drawn while the frame's sprite is not loaded.
	 */
	public static void drawSprite(int frame, int x, int y, int transform) {
		int[] f = frameTable[frame];
		if (sprites[f[0]] != null) {
			GameCanvas.screen.drawRegion(sprites[f[0]], f[1], f[2], f[3], f[4], transform, x, y, 3);
		}
	}

	/**
	 * Translucent panel in the colour of the menu panels, with light lines along the top and
	 * bottom like the loading bar's panel.
	 */
	public static void drawPanel(Canvas2 g, int x, int y, int w, int h) {
		g.setColor(0xFF3C4314);
		g.setAlpha(221);
		g.fillRoundRect(x, y, w, h, 20, 20);
		g.setAlpha(255);
		g.setColor(0xFFFFF8D1);
		g.fillRect(x + 10, y, w - 20, 1);
		g.fillRect(x + 10, y + h - 1, w - 20, 1);
	}

	/**
	 * Draws tile number tile (map value - 1) at (x, y). Map values above 127 arrive negative and
	 * draw nothing.
	 */
	public static void drawTile(Canvas2 g, int tile, int x, int y) {
		if (tile < 0) {
			return;
		}
		int[] t = tileSetInfo[0];
		Image img = sprites[t[0]];
		int cols = (img.getWidth() - t[1]) / t[3];
		g.drawRegion(img, t[1] + tile % cols * t[3], t[2] + tile / cols * t[4], t[3], t[4], 0, x, y, 0);
	}

	/**
	 * Draws a 3 px track mark centred on (x, y), or a 5 px one with a black outline for the newest
	 * point. Every mark is drawn wherever the player is.
	 */
	public static void drawTrackMark(Canvas2 g, int x, int y, int playerX, int playerY, int argb, boolean newest) {
		if (newest) {
			g.setColor(0xFF000000);
			g.fillRect(x - 3, y - 3, 7, 7);
			g.setColor(argb);
			g.fillRect(x - 2, y - 2, 5, 5);
		} else {
			g.setColor(argb);
			g.fillRect(x - 1, y - 1, 3, 3);
		}
	}

	public static void setAimRadius(short r) {
		aimOffset = r;
	}

	/**
	 * Adds a particle at (x, y) with speed (vx, vy) and acceleration (ax, ay), all in 24.8, drawn
	 * as a size x size square for life frames. kind and flag are not used. Once 32 particles live,
	 * new ones are dropped.
	 */
	public static void spawnParticle(int x, int y, int vx, int vy, int ax, int ay, int size, int kind, byte life, int argb, byte flag) {
		if (particleCount < particles.length) {
			int[] p = particles[particleCount++];
			p[0] = x;
			p[1] = y;
			p[2] = vx;
			p[3] = vy;
			p[4] = ax;
			p[5] = ay;
			p[6] = size;
			p[7] = life;
			p[8] = argb;
		}
	}

	public static void clearParticles() {
		particleCount = 0;
	}

	/**
	 * Moves the particles one frame when update is set, drops the dead ones and draws the rest.
	 */
	public static void drawParticles(Canvas2 g, boolean update) {
		int live = 0;
		for (int i = 0; i < particleCount; i++) {
			int[] p = particles[i];
			if (update) {
				p[0] += p[2];
				p[1] += p[3];
				p[2] += p[4];
				p[3] += p[5];
				p[7]--;
			}
			if (p[7] > 0) {
				g.setColor(p[8]);
				g.fillRect((p[0] >> 8) - (p[6] >> 1), (p[1] >> 8) - (p[6] >> 1), p[6], p[6]);
				// keep the live particles at the front
				particles[i] = particles[live];
				particles[live++] = p;
			}
		}
		particleCount = live;
	}
}
