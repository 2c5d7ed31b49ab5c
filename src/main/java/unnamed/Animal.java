package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.renrolia.huntersprize.SpriteTable;

/**
 * Plays an animation from a .anu file with parts cut from one sprite. The file holds signed bytes:
 * the animation count; per animation a loop flag (1 loops, 0 stops on its last frame) and the frame
 * count; per frame the part count; per part the source rectangle x, y, w, h in the sprite and the
 * offset dx, dy of its top left corner from the anchor at the animal's feet.
 */
public class Animal {

	private Image image;
	// [animation][frame] = 6 bytes per part: sx, sy, w, h, dx, dy
	private byte[][][] frames;
	private boolean[] loops;
	private int anim, frame, part;
	private boolean done;
	private boolean facing;
	private int x, y;

	/**
	 * Layer and speed are not used: the scene draws the animal itself and ticks it once per frame.
	 */
	public Animal(int layer, int spriteId, String anuResource, int x, int y, int speed) throws IOException {
		image = SpriteTable.sprites[spriteId];
		this.x = x;
		this.y = y;
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(anuResource));
		frames = new byte[in.readByte()][][];
		loops = new boolean[frames.length];
		for (int a = 0; a < frames.length; a++) {
			loops[a] = in.readByte() != 0;
			frames[a] = new byte[in.readByte()][];
			for (int f = 0; f < frames[a].length; f++) {
				in.readFully(frames[a][f] = new byte[in.readByte() * 6]);
			}
		}
		in.close();
	}

	/**
	 * Animals share no state, so there is nothing to clear.
	 */
	public static void reset() {
	}

	public void setFacing(boolean right) {
		facing = right;
	}

	public boolean facesRight() {
		return facing;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int x() {
		return x;
	}

	/**
	 * Advances one frame. Past the last frame a looping animation starts again and is done for
	 * that tick only; any other stays on its last frame and stays done.
	 */
	public void tick() {
		done = false;
		if (++frame == frames[anim].length) {
			done = true;
			frame = loops[anim] ? 0 : frame - 1;
		}
	}

	public void setAnim(int n) {
		anim = n;
		frame = 0;
		done = false;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Tests a rectangle against the parts of the current frame; the last part hit (the one drawn
	 * on top) is kept for hitPart, -1 on a miss.
	 */
	public boolean hitTest(int x, int y, int w, int h) {
		byte[] p = frames[anim][frame];
		part = -1;
		for (int i = 0; i < p.length; i += 6) {
			int px = partX(p, i);
			int py = this.y + p[i + 5];
			if (x < px + p[i + 2] && px < x + w && y < py + p[i + 3] && py < y + h) {
				part = i / 6;
			}
		}
		return part >= 0;
	}

	public int currentAnim() {
		return anim;
	}

	public int currentFrame() {
		return frame;
	}

	public int hitPart() {
		return part;
	}

	public void draw(Canvas2 g) {
		byte[] p = frames[anim][frame];
		for (int i = 0; i < p.length; i += 6) {
			g.drawRegion(image, p[i], p[i + 1], p[i + 2], p[i + 3], facing ? 2 : 0, partX(p, i), y + p[i + 5], 0);
		}
	}

	// screen x of the part's left edge; mirroring flips its offset around the anchor
	private int partX(byte[] p, int i) {
		return facing ? x - p[i + 4] - p[i + 2] : x + p[i + 4];
	}
}
