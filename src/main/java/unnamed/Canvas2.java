package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapper of an lcdui Graphics (the screen, or an off-screen image) that adds a global alpha,
 * image scaling and ARGB colours. MIDP 2.0 Graphics has no alpha, so faded or scaled draws are
 * built as ARGB arrays and drawn as RGB images; opaque, unscaled draws use the plain lcdui calls.
 */
public final class Canvas2 {

	public Graphics graphics;
	// A rectangle marked dirty that the next setGraphics clips to; cleared when the whole screen
	// has to be redrawn.
	public boolean clipPending;

	private int width, height;
	private int color, alpha = 255, scaleX = 256, scaleY = 256;
	private int[] savedClip = new int[4], dirty = new int[4];
	// The box of the current faded fill and its alpha (255 = plain lcdui fill).
	private int boxX, boxY, boxW, boxH, fade;
	// Work buffers shared by all canvases: the fill mask and an ARGB pixel buffer.
	private static javax.microedition.lcdui.Image scratch;
	private static int[] buffer = new int[0];

	public Canvas2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setGraphics(Graphics g) {
		graphics = g;
		g.setColor(color & 0xFFFFFF);
		if (clipPending) {
			g.setClip(dirty[0], dirty[1], dirty[2], dirty[3]);
			clipPending = false;
		}
	}

	// A top byte of 0 counts as opaque; otherwise it fades fills together with setAlpha.
	public void setColor(int argb) {
		color = argb;
		graphics.setColor(argb & 0xFFFFFF);
	}

	public void setRgb(int r, int g, int b) {
		setColor(0xFF000000 | r << 16 | g << 8 | b);
	}

	public void setAlpha(int a) {
		alpha = a;
	}

	public void setScale(int sx, int sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void setBlendColor(int c1, int c2, int t) {
		setColor(blend(c1, c2, t));
	}

	// Mixes each channel, alpha included: t = 0 gives c1, t = 256 gives c2.
	public static int blend(int c1, int c2, int t) {
		t = Math.max(0, Math.min(t, 256));
		int c = 0;
		for (int s = 0; s < 32; s += 8) {
			int a = c1 >>> s & 0xFF;
			c |= a + (((c2 >>> s & 0xFF) - a) * t >> 8) << s;
		}
		return c;
	}

	public void setFont(BitmapFont f) {
		graphics.setFont(f.font);
	}

	public void drawString(String s, int x, int y, int anchor) {
		graphics.drawString(s, x, y, anchor);
	}

	public void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		graphics.clipRect(x, y, w, h);
	}

	public void saveClip() {
		savedClip[0] = graphics.getClipX();
		savedClip[1] = graphics.getClipY();
		savedClip[2] = graphics.getClipWidth();
		savedClip[3] = graphics.getClipHeight();
	}

	public void restoreClip() {
		graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	public void fillRect(int x, int y, int w, int h) {
		mask(x, y, w, h).fillRect(x, y, w, h);
		blit();
	}

	public void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		mask(x, y, w, h).fillRoundRect(x, y, w, h, aw, ah);
		blit();
	}

	public void fillOval(int x, int y, int w, int h) {
		mask(x, y, w, h).fillArc(x, y, w, h, 0, 360);
		blit();
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		int x = Math.min(x1, Math.min(x2, x3)), y = Math.min(y1, Math.min(y2, y3));
		mask(x, y, Math.max(x1, Math.max(x2, x3)) - x + 1, Math.max(y1, Math.max(y2, y3)) - y + 1)
				.fillTriangle(x1, y1, x2, y2, x3, y3);
		blit();
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		graphics.drawLine(x1, y1, x2, y2);
		graphics.drawLine(x2, y2, x3, y3);
		graphics.drawLine(x3, y3, x1, y1);
	}

	// Anchor 0 means TOP|LEFT, as in lcdui.
	public void drawImage(Image img, int x, int y, int anchor) {
		if (alpha == 255 && scaleX == 256 && scaleY == 256) {
			graphics.drawImage(img.image, x, y, anchor);
		} else {
			drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
		}
	}

	// Transform 0 or 2 (mirror). The scale keeps the anchor point in place.
	public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		if (alpha == 255 && scaleX == 256 && scaleY == 256) {
			graphics.drawRegion(img.image, sx, sy, sw, sh, transform, x, y, anchor);
			return;
		}
		int w = sw * scaleX >> 8, h = sh * scaleY >> 8;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] src = new int[sw * sh];
		img.getRGB(src, 0, sw, sx, sy, sw, sh);
		int[] dst = buffer(w * h);
		// Nearest source pixel for each target pixel, its alpha scaled by the global alpha.
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int u = i * sw / w;
				int p = src[j * sh / h * sw + (transform == 2 ? sw - 1 - u : u)];
				dst[j * w + i] = (p >>> 24) * alpha / 255 << 24 | p & 0xFFFFFF;
			}
		}
		drawArgb(dst, x, y, w, h);
	}

	// Stores a rectangle that the next setGraphics (or flushDirty) clips to, so the first
	// paint after it draws only there.
	public void markDirty(int x, int y, int w, int h) {
		dirty[0] = x;
		dirty[1] = y;
		dirty[2] = w;
		dirty[3] = h;
		clipPending = true;
	}

	// Re-applies this canvas's colour and any rectangle marked dirty to g, and draws on g.
	public void flushDirty(Graphics g) {
		setGraphics(g);
	}

	// Where a fill is drawn: the lcdui Graphics itself when the fill is opaque, else a
	// white-on-black mask of the fill's box (cut to the clip) that blit() then draws in the
	// colour at the fill's alpha.
	private Graphics mask(int x, int y, int w, int h) {
		int a = color >>> 24;
		fade = (a == 0 ? 255 : a) * alpha / 255;
		if (fade == 255) {
			return graphics;
		}
		Graphics g = graphics;
		boxX = Math.max(x, Math.max(g.getClipX(), 0));
		boxY = Math.max(y, Math.max(g.getClipY(), 0));
		boxW = Math.min(x + w, Math.min(g.getClipX() + g.getClipWidth(), width)) - boxX;
		boxH = Math.min(y + h, Math.min(g.getClipY() + g.getClipHeight(), height)) - boxY;
		if (scratch == null || scratch.getWidth() < boxW || scratch.getHeight() < boxH) {
			scratch = javax.microedition.lcdui.Image.createImage(width, height);
		}
		g = scratch.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, boxW, boxH);
		g.setColor(0xFFFFFF);
		g.translate(-boxX, -boxY);
		return g;
	}

	private void blit() {
		if (fade == 255 || boxW <= 0 || boxH <= 0) {
			return;
		}
		int n = boxW * boxH;
		int[] p = buffer(n);
		scratch.getRGB(p, 0, boxW, 0, 0, boxW, boxH);
		for (int i = 0; i < n; i++) {
			p[i] = (p[i] & 0xFF) * fade / 255 << 24 | color & 0xFFFFFF;
		}
		drawArgb(p, boxX, boxY, boxW, boxH);
	}

	// MicroEmulator's drawRGB stores the pixels without blending them or honouring the clip, so
	// ARGB pixels are drawn through an image.
	private void drawArgb(int[] p, int x, int y, int w, int h) {
		graphics.drawImage(javax.microedition.lcdui.Image.createRGBImage(p, w, h, true), x, y, 0);
	}

	private static int[] buffer(int n) {
		if (buffer.length < n) {
			buffer = new int[n];
		}
		return buffer;
	}
}
