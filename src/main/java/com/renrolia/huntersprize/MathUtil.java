package com.renrolia.huntersprize;

/**
 * Integer angle helper for CLDC, which has no atan2.
 */
public final class MathUtil {

	// half a turn in atan2's unit, which is the sine table's step: 512 per turn
	public static final int angleUnit = 256;

	/**
	 * Angle of (x, y) in 0..511: 0 is +x and 128 is +y (y grows downwards). The first quadrant is
	 * found by a binary search on the sine table; (0, 0) gives 0.
	 */
	public static int atan2(int x, int y) {
		long ax = Math.abs(x);
		long ay = Math.abs(y);
		int[] sin = SpriteTable.sinTable;
		// smallest a in 0..128 whose direction is at or past (ax, ay)
		int lo = 0;
		int hi = 128;
		while (lo < hi) {
			int mid = (lo + hi) >> 1;
			if (ax * sin[mid] < ay * sin[mid + 128]) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		// ay*cos(a) - ax*sin(a) grows with the angle between a and (ax, ay): take the nearer step
		if (lo > 0 && ay * sin[lo + 127] - ax * sin[lo - 1] < ax * sin[lo] - ay * sin[lo + 128]) {
			lo--;
		}
		if (x < 0) {
			lo = angleUnit - lo;
		}
		if (y < 0) {
			lo = 512 - lo;
		}
		return lo & 511;
	}
}
