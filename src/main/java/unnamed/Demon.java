package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy whose stats and animation set depend on difficulty 0 or 1; any other difficulty leaves
 * health and attackPower unset.
 */
public final class Demon extends GameCharacter implements Actor {

	public int difficulty;
	public int idleTicks;
	public int hitCount;

	public Demon(GameWorld gameWorld, int x, int y, int diff) {
		super(gameWorld, x, y);
		difficulty = diff;
		try {
			animator = new Animator(gameWorld, this);
			setMode((byte) 0);
		} catch (Exception ex) {
			System.out.println("Demon() const error = " + ex);
		}

		initState();
	}

	private void initState() {
		// Facing is set only for spawns at or beyond a screen edge; a spawn strictly inside keeps
		// whatever facing GameCharacter gives it.
		if (x <= 0) {
			facing = 1; // right
			direction = 1;
		} else if (x >= Board.anchorX) {
			facing = 0; // left
			direction = 0;
		}

		// Lane follows from the spawn y, 16 pixels per lane: 300 is lane 0, 268 is lane 2. Any
		// other y leaves lane unchanged.
		if (super.y == 300) {
			lane = 0;
		} else if (super.y == 284) {
			lane = 1;
		} else if (super.y == 268) {
			lane = 2;
		}

		cooldown = 0;
		tick = 0;
		idleTicks = 0;
		hitCount = 0;

		if (difficulty == 0) {
			health = 30;
			attackPower = 5;
		} else if (difficulty == 1) {
			health = 50;
			attackPower = 10;
		}

		hit = false;
		flashing = false;
		finished = false;
	}

	public final void setDirection(byte dir) {
		facing = dir;
		if (dir == 0) {
			direction = 0;
		} else if (dir == 1) {
			direction = 1;
		}
	}

	public final void paint(Graphics g) {
		if (flashing) {
			// blink: draw only every fourth tick
			int i = tick % 4;
			if (i == 0) {
				animator.paintAll(g);
			}
		} else {
			animator.paintAll(g);
		}

		int hpRatio = 0;

		if (difficulty == 0) {
			// Health as a percent of the starting value, e.g. 15 of 30 gives 50, then 50 * 36 /
			// 100 = 18 pixels of a 36 pixel bar.
			hpRatio = (health * 100) / 30;
		} else if (difficulty == 1) {
			hpRatio = (health * 100) / 50;
		}

		int hpWidth = (hpRatio * 36) / 100;

		g.setColor(0, 255, 0);
		// The bar is centred on x, 18 pixels each side, and drawn 100 pixels above y.
		g.fillRect(x-18, y - 100, hpWidth, 2);
	}

	public final void setMode(byte newMode) {
		mode = newMode;
		switch (newMode) {
			case 0: // idle
				animator.loops = 0;
				break;
			case 1: // lower guard
				animator.loops = -1;
				break;
			case 2: // run
				animator.loops = 0;
				break;
			case 3: // attack
				animator.loops = -1;
				break;
			case 4: // hit
				animator.loops = -1;
				break;
			case 5: // move down a lane
				animator.loops = -1;
				break;
			case 6: // move up a lane
				animator.loops = -1;
				break;
		}
		// multiply the starting index by 7 to account for different difficulties, and add the mode
		animator.setSequence( (difficulty * 7) + newMode);
	}

	public final void update() {
		animator.nextFrame();
		switch (mode) {
			case 0: // idle
				// idleTicks is never changed here, so this only counts when another class sets it
				// to 30.
				if (idleTicks == 30) {
					cooldown++;
				}
				break;
			case 1: // lower guard
				break;
			case 2: // run
				if (facing == 1) {
					move(4, 0);
				} else {
					if (facing == 0) {
						move(-4, 0);
					}
				}
				break;
			case 3: // attack
				break;
			case 4: // hit
				// flash colors
				tick++;
				// The hit state ends after 31 ticks; finished tells the owner the demon is done.
				if (tick > 30) {
					flashing = false;
					finished = true;
				}
				break;
			case 5: // move down a lane
				move(0, 4);
				break;
			case 6: // move up a lane
				move(0, -4);
				break;
		}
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
		// Strips the offset added in setMode, valid only while difficulty is 0 or 1.
		if (sequence >= 7) {
			sequence -= 7; // difficulty offset
		}

		switch (sequence) {
			case 0: // finished idle
				break;
			case 1: // finished lowering guard
				// set state
				setMode((byte) 0);
				cooldown = 0;
				tick = 0;
				break;
			case 2: // finished running
				break;
			case 3: // finished attack
				setMode((byte) 0);
				hit = false;
				break;
			case 4: // finished hit
				flashing = true;
				break;
			case 5: // finished moving down a lane
				// go to idle animation
				setMode((byte) 0);
				// Moving down decrements lane while y grows by 4 per tick, matching lower lanes
				// having larger y.
				lane--;
				tick = 0;
				break;
			case 6: // finished moving up a lane
				// go to idle animation
				setMode((byte) 0);
				lane++;
				tick = 0;
				break;
		}
	}
}
