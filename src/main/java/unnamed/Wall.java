package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * A wall obstacle. Type 0 moves downwards, type 1 stays in place
 * and also draws a column of tiles above itself.
 */
public final class Wall implements Actor {

    // The location of the obstacle
    public int x, y;
    // Health, which Board lowers with each blow
    public int health;
    // Type of column
    // 0 - for moving downwards, 
    // 1 - for stationary
    public byte type;

    /**
     * Only type 0 walls move; reset sets this from the type.
     */
    public boolean moving;

    // Visual effects
    public int tick, sway;

    // Object status
    public byte stateId, flip;
    // We will use an animator to implement the obstacle
    public Animator animator;
    // Does it hit bheema?
    public boolean hit;

    // Constructors
    public Wall(GameWorld model, int x, int y, byte type, int health) {
        // Store the location
        this.x = x;
        this.y = y;
        this.type = type;
        this.health = health;
        try
        {
            // Instantiate the behavior
            animator = new Animator(model, this);
            // set to initial state
           
            setState((byte) 0);
        }
        catch(Exception ex)
        {
            System.out.println("Wall() const error = "+ex);
        }
        // Reset the column
        reset();
    }

    /**
     * Returns to state 0 with no hit, and clears the sway effect.
     */
    private void reset() {
        // Set state to moving
        setState((byte) 0);
        flip = 0;

        hit = false;

        if (type == 0)
        {
            moving = true;

        } else if (type == 1) {
            moving = false;
        }


        // Visuals
        tick = 0;

        sway = 0;

    }


    public void paint(Graphics g) {
        // Stack the column tiles, shifting every other one sideways.
        if (type == 1) {
            // Draws 14 tiles stacked upwards in 20-pixel steps starting 20 above y, with odd rows
            // shifted 4 pixels left.
            for (int i = 0; i < 14; i++) {

                if (i % 2 == 0) {
                    g.drawImage(Board.spikeImage, x + 36, y - 20 - (i * 20), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(Board.spikeImage, x + 36 - 4, y - 20 - (i * 20), Graphics.TOP | Graphics.LEFT);
                }
            }

        }
        animator.paintAll(g);
       
    }

    public void setState(byte s) {
        stateId = s;
        // Only state 0 loops, all others play once
		switch (s) {
			case 0:
				animator.loops = 0;
				break;
			case 1:
				animator.loops = -1;
				break;
			case 2:
				animator.loops = -1;
				break;
			case 3:
				animator.loops = -1;
				break;
			case 4:
				animator.loops = -1;
				break;
			case 5:
				animator.loops = -1;
				break;
		}
        // Setup the animation
        animator.setSequence(s);

    }

    public void update() {
        // Process behavior
        animator.nextFrame();

        // Movement states
        switch (stateId) {
            case 0:
                if (moving) {
                    // Drops 40 pixels per update; at 320 or below it stops and switches to state
                    // 5.
                    move(0, 40);
                    // If it goes beyond the scene, kill it
                    if (y >= 320) {
                        moving = false;
                        setState((byte) 5);
                    }
                }
        }

        // While the world shakes, y alternates +2 and -2 so the wall bobs without drifting
        // overall.
        if (Board.world.shaking) {
            // Update the visual effect
            if (sway % 2 == 0) {
                y += 2;

            } else {
                y -= 2;
            }

            sway++;
        } else {
            sway = 0;
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public byte getFlip() {
        return flip;
    }

    public void move(int x, int y) {
        this.x += x;
        this.y += y;
    }

    public void onLoopEnd() {
        switch(animator.current) {
            case 0:
                break;
            case 1:
                hit = false;
                break;
            case 2:
                hit = false;
                break;
            case 3:
                hit = false;
                break;
            case 4:
                break;
            case 5:
                // Mode 5 sets state 0 again, restarting the cycle.
                setState((byte) 0);
        }

    }
}
