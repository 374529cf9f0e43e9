/*
 * Plays a one-shot spawn animation and then a repeating idle animation, with the pair chosen by
 * type: type 0 uses sequences 0 then 1, and type 1 uses 3 then 4. onLoopEnd makes the switch when
 * a spawn sequence finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gem implements Actor {

	public int x;
	public int y;
	public Animator animator;
	public byte mode;
	public int kind;
	public byte direction;

	public Gem(GameWorld gameWorld, int x, int y, byte type) {
		this.x = x;
		this.y = y;
		kind = type;
		direction = 0;
		try {
			animator = new Animator(gameWorld, this);
			// A type other than 0 or 1 sets no sequence and leaves mode at 0.
			if (type == 0) {
				setMode((byte) 0);
			} else if (type == 1) {
				setMode((byte) 3);
			}

		} catch (Exception ex) {
			System.out.println("Gem() const error = " + ex);
		}
	}

	public final void paint(Graphics g) {
		animator.paintAll(g);
	}

	public final void setMode(byte newMode) {
		mode = newMode;
		// Spawn and despawn get loops -1 and idle gets 0.
		switch (newMode) {
			case 0: // spawn
				animator.loops = -1;
				break;
			case 1: // idle
				animator.loops = 0;
				break;
			case 2: // despawn
				animator.loops = -1;
				break;
			case 3: // spawn
				animator.loops = -1;
				break;
			case 4: // idle
				animator.loops = 0;
				break;
		}
		// Mode is used directly as the sequence index, so onLoopEnd reads animator.current as the
		// mode with no offset.
		animator.setSequence(newMode);
	}

	public final void update() {
		animator.nextFrame();
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final byte getFlip() {
		return direction;
	}

	public final void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public final void onLoopEnd() {
		byte sequence = (byte) animator.current;

		switch (sequence) {
			case 0: // finished spawning
				// go to idle animation
				setMode((byte) 1);
				break;
			case 1: // finished idle
				break;
			// Despawn ends without changing mode.
			case 2: // finished despawn
				break;
			case 3: // finished spawning
				// go to idle animation
				setMode((byte) 4);
				break;
		}
	}
}
