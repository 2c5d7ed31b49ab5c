package unnamed;

import javax.microedition.lcdui.Font;

/** A device font: the lcdui Font under the names the game uses. */
public final class BitmapFont {

	public Font font;

	private BitmapFont(Font font) {
		this.font = font;
	}

	public static BitmapFont load(int face, int style, int size) {
		return new BitmapFont(Font.getFont(face, style, size));
	}

	public static BitmapFont getInstance() {
		return new BitmapFont(Font.getDefaultFont());
	}

	public int getHeight() {
		return font.getHeight();
	}

	// Height of the glyphs above the baseline, used to centre digits on a row.
	public int getCharHeight() {
		return font.getBaselinePosition();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	// The size in pixels (lcdui Font.getSize() is a size constant).
	public int getSize() {
		return font.getHeight();
	}
}
