package com.renrolia.huntersprize;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Canvas2;

/**
 * The text layer over the device font. Font sets: 0 body text, 1 headers and buttons, 2 menu
 * rows. layoutLines word-wraps paragraphs and keeps the lines for the following drawParagraph.
 */
public final class TextRenderer {

	// lcdui style and size per set: 0 small plain, 1 medium bold, 2 medium plain
	private static final int[] styles = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN};
	private static final int[] sizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_MEDIUM};
	private static BitmapFont[] fonts = new BitmapFont[3];
	private static int[] colors = {-1, -1, -1};
	public static int[] lineHeights = new int[3];
	public static int[] charWidths = new int[3];
	// SaveManager sets 1, or 0 for a script left to the device font; both draw alike here.
	private static int fontSet = 1;
	public static int lineCount;
	// characters in the kept layout, the goal of a typewriter reveal
	public static int progressTotal;
	private static String[] lines;
	private static String[] lastText;

	public static void load(int set) {
		fonts[set] = BitmapFont.load(Font.FACE_SYSTEM, styles[set], sizes[set]);
		lineHeights[set] = fonts[set].getHeight();
		charWidths[set] = fonts[set].stringWidth("W");
	}

	public static int getFontSet() {
		return fontSet;
	}

	public static void setFontSet(int mode) {
		fontSet = mode;
	}

	public static int getColor(int font) {
		return colors[font];
	}

	public static void setColor(int font, int argb) {
		colors[font] = argb;
	}

	public static int fontHeight(int font) {
		return lineHeights[font];
	}

	public static int measureText(int font, String s) {
		return fonts[font].stringWidth(s);
	}

	public static void drawString(Canvas2 g, int font, String s, int x, int y, int anchor, int chars) {
		drawString(g, fonts[font], colors[font], s, x, y, anchor, chars);
	}

	// Above 1.0 the text is drawn with the large size of the set's style.
	public static void drawString(Canvas2 g, int font, String s, int x, int y, int anchor, int chars, int scale) {
		drawString(g, scale > 256 ? BitmapFont.load(Font.FACE_SYSTEM, styles[font], Font.SIZE_LARGE) : fonts[font], colors[font], s, x, y, anchor, chars);
	}

	private static void drawString(Canvas2 g, BitmapFont f, int color, String s, int x, int y, int anchor, int chars) {
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		// lcdui text takes no VCENTER, so the line is moved up half its height and drawn from the top
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= f.getHeight() >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		// A partly shown line is drawn from where the whole line starts, so it does not shift.
		if (chars >= 0 && chars < s.length()) {
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= f.stringWidth(s) >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= f.stringWidth(s);
			}
			anchor = anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT;
			s = s.substring(0, chars);
		}
		g.setFont(f);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Breaks each paragraph at '\n' and at the last space that keeps a line within width. A
	 * word wider than width keeps a line of its own.
	 */
	public static int layoutLines(String[] text, int width, int font) {
		Vector<String> v = new Vector<String>();
		progressTotal = 0;
		for (int k = 0; k < text.length; k++) {
			String p = text[k];
			int start = 0;
			int space = -1;
			for (int i = 0; i <= p.length(); i++) {
				boolean end = i == p.length() || p.charAt(i) == '\n';
				if (end || p.charAt(i) == ' ') {
					if (space >= start && fonts[font].stringWidth(p.substring(start, i)) > width) {
						v.addElement(p.substring(start, space));
						progressTotal += space - start;
						start = space + 1;
					}
					space = i;
					if (end) {
						v.addElement(p.substring(start, i));
						progressTotal += i - start;
						start = i + 1;
					}
				}
			}
		}
		lines = new String[v.size()];
		v.copyInto(lines);
		lastText = text;
		return lineCount = lines.length;
	}

	/**
	 * Draws the kept lines lineH apart, each centred in its row at the anchor's horizontal
	 * place; vAlign 2 centres the block on y, otherwise it starts at y. chars counts across the
	 * lines, -1 shows all.
	 */
	public static void drawParagraph(Canvas2 g, int font, String[] text, int x, int y, int width, int lineH, int anchor, int vAlign, int chars, boolean relayout) {
		if (relayout) {
			layoutLines(text != null ? text : lastText, width, font);
		}
		if (vAlign == 2) {
			y -= lineCount * lineH >> 1;
		}
		for (int i = 0; i < lineCount && chars != 0; i++) {
			drawString(g, font, lines[i], x, y + i * lineH + (lineH >> 1), anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) | Graphics.VCENTER, chars);
			if (chars > 0) {
				chars = Math.max(0, chars - lines[i].length());
			}
		}
	}

	public static void drawIndexedLines(Canvas2 g, int font, String[] table, short[] ids, int x, int y, int width, int lineH, int anchor, int vAlign, int chars, boolean relayout) {
		String[] text = new String[ids.length];
		for (int k = 0; k < ids.length; k++) {
			text[k] = table[ids[k]];
		}
		drawParagraph(g, font, text, x, y, width, lineH, anchor, vAlign, chars, relayout);
	}
}
