/*
 * A lane-based character whose attack sends a trail image across the lanes by moving drawX 30
 * pixels per tick. Entering state 2 resets drawX to 150 and moveDir to 0, and update() sets
 * attacking while in state 2. From then on, each update() moves drawX: leftward after frame 5 when
 * moveDir is 0, or rightward on every tick when moveDir is 1. attacking is cleared only by reset()
 * or by entering state 3. While it is false, update() forces moveDir back to 0. onLoopEnd()
 * returns sequences 1, 2, 4 and 5 to state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sorceress extends GameCharacter implements Actor {
	
    /**
     * This is a source rectangle on Board.sorceressEffectsImage, given as x, y, width and height,
     * and drawTrail() draws it.
     */
    public    int[][]        clipBounds = new int[][]{{48,0,39,34}};
    /**
     * reset() zeroes this. While it is 1 in state 0, update() raises cooldown by one each tick.
     */
    public    int          comboCount;
    public    byte           targetLane;
    public    byte           moveDir;
    public    boolean        attacking;
    public    boolean        dodged;
    public    boolean        charged;
    
    public Sorceress(GameWorld resourceWrapper, int x, int y) {
        super(resourceWrapper, x ,y);
        try {
        	animator = new Animator(resourceWrapper, this);
            setState((byte) 0);
        }
        catch(Exception ex) {
            System.out.println("Sorceress() const error = " + ex);
        }
        this.reset();
    }
    
    public final void reset() {
        setState((byte) 0);
        flip = 0;
        frame = 0;

        // lane from the starting y position
        if(y==300) {
            lane = 0;
            targetLane = 0;
        } else if(y==284) {
            lane = 1; 
            targetLane = 1;
        } else if(y==268) {
            lane = 2;
            targetLane = 2;
        }
        cooldown = 0;
        tick = 0;
        comboCount = 0;
        
        health = 180;
        attackPower = 25;
        
        hit = false;
        drawX = 150;
        drawY = 83;
        this.moveDir = 0;
        this.attacking = false;
        this.dodged = false;
        charged = false;
    }
    
   public final void draw(javax.microedition.lcdui.Graphics g) {
		animator.paintAll(g);
        
        if(attacking) {
        	// With moveDir 0, the trail appears from frame 5, one frame before update() starts
        	// moving it. With moveDir 1, it is drawn on every tick.
        	if(animator.frame >= 5 && this.moveDir == 0) {
            	drawTrail(g);
            } else if(this.moveDir == 1) {
            	drawTrail(g);
            }
        }
    }
    
    private void drawTrail(Graphics g) {
        // When lane and targetLane match, one trail is drawn. Otherwise one is drawn in each lane
        // at the same drawX. Each draw clips to rectangle 0's size and offsets the sheet so that
        // only that rectangle shows.
        if(this.targetLane == lane) {
        	g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[0][2], clipBounds[0][3]);
        	g.drawImage(Board.sorceressEffectsImage, drawX - clipBounds[0][0], Board.laneY(targetLane) - drawY - clipBounds[0][1], Graphics.TOP|Graphics.LEFT);
        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
		} else if(this.targetLane > lane) {
			g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[0][2], clipBounds[0][3]);
        	g.drawImage(Board.sorceressEffectsImage, drawX - clipBounds[0][0], Board.laneY(targetLane) - drawY - clipBounds[0][1], Graphics.TOP|Graphics.LEFT);
        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
			
			g.setClip(drawX, Board.laneY(lane) - drawY, clipBounds[0][2], clipBounds[0][3]);
        	g.drawImage(Board.sorceressEffectsImage, drawX - clipBounds[0][0], Board.laneY(lane) - drawY - clipBounds[0][1], Graphics.TOP|Graphics.LEFT);
        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
		} else {
			g.setClip(drawX, Board.laneY(lane) - drawY, clipBounds[0][2], clipBounds[0][3]);
        	g.drawImage(Board.sorceressEffectsImage, drawX - clipBounds[0][0], Board.laneY(lane) - drawY - clipBounds[0][1], Graphics.TOP|Graphics.LEFT);
        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
			
			g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[0][2], clipBounds[0][3]);
        	g.drawImage(Board.sorceressEffectsImage, drawX - clipBounds[0][0], Board.laneY(targetLane) - drawY - clipBounds[0][1], Graphics.TOP|Graphics.LEFT);
        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
		}
	}
    
    /**
     * loops is 0 for state 0 and -1 for states 1 to 5. The state id also becomes the animator
     * sequence that onLoopEnd() reads back.
     */
    public final void setState(byte state) {
        this.stateId = state;
        switch(state) {
        
        case 0:
			animator.loops = 0;
			break;
			
        case 1:
        	animator.loops = -1;
        	break;
        	
        case 2:
        	animator.loops = -1;
        	this.drawX = 150;
        	this.moveDir = 0;
        	charged = false;
        	break;
        	
        case 3:
        	animator.loops = -1;
        	attacking = false;
        	break;
        	
        case 4:
        	animator.loops = -1;
        	break;
        	
        case 5:
        	animator.loops = -1;
        	break;
        }
        
        animator.setSequence(state);
    }
    
    public final void update() {
        
        animator.nextFrame();
        
        switch(this.stateId) {
            
        case 0:
        	if(this.comboCount == 1) {
        		this.cooldown++;
        	}
        	break;
    	 
        case 2:
        	// This is set on every state-2 tick and stays true after onLoopEnd() returns to state
        	// 0, until state 3 or reset() clears it.
        	attacking = true;
        	break;
        
        case 4:
        	move(0,-4);
        	break;
        	
        case 5:
        	move(0,4);
        	break;
        }
        
        if(attacking) {
        	if(this.moveDir == 0) {
        		// Example: starting from drawX 150, ticks at frames 6, 7 and 8 give 120, 90 and
        		// 60.
        		if(animator.frame > 5) {
        			this.drawX -= 30;
            	}
        	} else if(this.moveDir == 1) {
        		this.drawX += 30;
        	}
        } else {
        	this.moveDir = 0;
        }
    }
    
    public final int getX(){
        return x;
    }
    
    public final int getY(){
        return y;
    }
    
    public final byte getFlip() {
        return flip;
    }
    
    public final void move(int _x, int _y){
        x+=_x;
        y+=_y;
    }
    
    public final void onLoopEnd() {
    	switch(animator.current) {
    	case 0: 
    		break; 
    	case 1: 
    		setState((byte) 0);
    		hit = false; 
    		break;
    	case 2: 
    		setState((byte) 0);
    		cooldown = 0;
    		tick = 0;
    		drawX = 150;
    		break;
    	case 3: 
    		break;
    	case 4: 
    		setState((byte) 0);
    		// lane and targetLane move together, so the trail stays in a single lane after a lane
    		// change.
    		lane++;
        	targetLane++;
    		tick = 0;
    		break; //up
    	case 5: 
    		setState((byte) 0);
    		lane--; 
    		targetLane--;
    		tick = 0;
    		break; //down
    	}
	}  
    
}
