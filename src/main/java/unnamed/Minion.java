package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The priest enemy of chapter 4. Its states are its animation sequences: 0 idle, 1 attack,
 * 2 knockback, 3 death, 4 up a lane, 5 down a lane and 6 walk. Board drives the states, and
 * the minion moves, counts its timers and fires a bolt along its lane when an attack ends.
 */
public final class Minion extends GameCharacter implements Actor {

    public int alert;
    public int flags;
    public boolean removed;
    public boolean projectileActive;
    public int projectileX;
    // the bolt's x, y, width and height on Board.priestEffectsImage
    public int[] boltBounds = {0, 0, 20, 12};

    public Minion(GameWorld gameWorld, int x, int y) {
        super(gameWorld, x, y);
        // it spawns past one screen edge and faces the other
        if (x <= 0) {
            facing = 1;
        } else if (x >= Board.anchorX) {
            facing = 0;
        }
        if (y == 300) {
            lane = 0;
        } else if (y == 284) {
            lane = 1;
        } else if (y == 268) {
            lane = 2;
        }
        health = 40;
        attackPower = 10;
        try {
            animator = new Animator(gameWorld, this);
            setState((byte) 0);
        } catch (Exception ex) {
            System.out.println("Minion() const error = " + ex);
        }
    }

    public final void setState(byte newMode) {
        mode = newMode;
        // idle and walk loop, every other state plays once
        animator.loops = (newMode == 0 || newMode == 6) ? 0 : -1;
        // Board tests the bolt against the minion's lane, so it ends when the minion is hit or
        // leaves its lane
        if (newMode >= 2 && newMode <= 5) {
            projectileActive = false;
        }
        animator.setSequence(newMode);
    }

    public final void update() {
        animator.nextFrame();
        switch (mode) {
            case 0:
                if (alert == 30) {
                    cooldown++;
                }
                break;
            case 3:
                tick++;
                if (tick > 30) {
                    removed = true;
                }
                break;
            case 4:
                move(0, -4);
                break;
            case 5:
                move(0, 4);
                break;
            case 6:
                move((facing == 1) ? 4 : -4, 0);
                break;
        }
        if (projectileActive) {
            projectileX += (facing == 1) ? 30 : -30;
            if (projectileX < 0 || projectileX > Board.anchorX) {
                projectileActive = false;
            }
        }
    }

    public final void paint(Graphics g) {
        // blinks while dying, like Demon
        if (!flashing || tick % 4 == 0) {
            animator.paintAll(g);
        }
        if (projectileActive) {
            int top = y - 40;
            g.setClip(projectileX, top, boltBounds[2], boltBounds[3]);
            g.drawImage(Board.priestEffectsImage, projectileX - boltBounds[0], top - boltBounds[1], Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, Board.anchorX, Board.anchorY);
        }
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final byte getFlip() {
        return facing;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public final void onLoopEnd() {
        switch (animator.current) {
            case 1:
                setState((byte) 0);
                cooldown = 0;
                tick = 0;
                projectileActive = true;
                projectileX = x;
                break;
            case 2:
                setState((byte) 0);
                hit = false;
                break;
            case 3:
                flashing = true;
                break;
            case 4:
                setState((byte) 0);
                lane++;
                tick = 0;
                break;
            case 5:
                setState((byte) 0);
                lane--;
                tick = 0;
                break;
        }
    }
}
