package unnamed;

import java.io.IOException;

/** A sprite loaded from a resource, or a mutable off-screen image. */
public final class Image {

	final javax.microedition.lcdui.Image image;

	private Image(javax.microedition.lcdui.Image image) {
		this.image = image;
	}

	public static Image createImage(int w, int h) {
		return new Image(javax.microedition.lcdui.Image.createImage(w, h));
	}

	public static Image createImage(String resource) throws IOException {
		return new Image(javax.microedition.lcdui.Image.createImage(resource));
	}

	// A new drawing surface over this (mutable) image.
	public Canvas2 getGraphics() {
		Canvas2 c = new Canvas2(getWidth(), getHeight());
		c.setGraphics(image.getGraphics());
		return c;
	}

	public void getRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h) {
		image.getRGB(rgb, offset, scan, x, y, w, h);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	// Sheets hold 2x2 or 2x1 frames: a frame is half the image.
	public int getFrameWidth() {
		return getWidth() >> 1;
	}

	public int getFrameHeight() {
		return getHeight() >> 1;
	}

	public int getCenterY() {
		return getHeight() >> 1;
	}
}
