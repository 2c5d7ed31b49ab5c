package com.renrolia.huntersprize;

/**
 * Turns Arabic letters into their contextual presentation forms (U+FE80 to U+FEFC) for a font
 * that has no shaping of its own.
 */
final class ArabicShaper {

	/**
	 * Forms per letter from U+0621 to U+064A in the presentation-forms block, where each letter's
	 * forms follow the previous letter's: 1 = isolated only, 2 = isolated and final (joins to the
	 * right only), 4 = isolated, final, initial and medial. 0 = no forms (U+063B to U+0640).
	 */
	private static final String FORMS = "12222424244444222244444444" + "000000" + "4444444224";

	private static int forms(char c) {
		return c >= 0x0621 && c <= 0x064A ? FORMS.charAt(c - 0x0621) - '0' : 0;
	}

	// First presentation form of a letter with forms.
	private static int base(char c) {
		int code = 0xFE80;
		for (char k = 0x0621; k < c; k++) {
			code += forms(k);
		}
		return code;
	}

	// Harakat between letters do not break the joining.
	private static boolean transparent(char c) {
		return c >= 0x064B && c <= 0x0652;
	}

	// The letter next to index i in direction step that is not transparent, or 0.
	private static char neighbour(String s, int i, int step) {
		for (i += step; i >= 0 && i < s.length(); i += step) {
			if (!transparent(s.charAt(i))) {
				return s.charAt(i);
			}
		}
		return 0;
	}

	static String shape(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int n = forms(c);
			if (n == 0) {
				out.append(c);
				continue;
			}
			char before = neighbour(s, i, -1);
			char after = neighbour(s, i, 1);
			// Joins the previous letter when that one can join forwards (4 forms or tatweel), and
			// the next letter when this one can and the next one joins at all.
			boolean joinsBefore = n > 1 && (forms(before) == 4 || before == 0x0640);
			boolean joinsAfter = n == 4 && (forms(after) > 1 || after == 0x0640);
			int form = joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
			out.append((char) (base(c) + form));
		}
		return out.toString();
	}
}
