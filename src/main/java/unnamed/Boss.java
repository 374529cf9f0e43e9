/*
 * A lane-based enemy driven by numbered states, each of which is also the index of its Animator
 * sequence. The constructor builds the Animator, enters state 0 and calls reset(), which takes
 * lane and targetLane from y and takes health and attackPower from variant. Each update() advances
 * the animation and then applies the current state's effect. onLoopEnd() sends finished sequences
 * 1, 2, 4 and 5 back to state 0. drawX is shared: reset(), update() and onLoopEnd() write it, and
 * drawRows() reads it to lay out the row painted during state 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy whose state 1 fires a row of projectile tiles. clipBounds lists source rectangles on
 * Board.bossEffectsImage: index 7 is one repeated tile, 12 is the row end, and 8 is an extra
 * piece drawn at x 98.
 */
public final class Boss extends GameCharacter implements Actor {
    
    public    int[][]        clipBounds = new int[][]{{0,0,59,69},{59,0,67,69},{0,69,88,87},{184,0,82,74},{187,74,60,73},{126,0,58,84},{133,84,54,67},{140,151,48,40},{88,127,45,30},{80,171,43,13},{88,69,38,58},{192,147,52,61},{0,156,66,48}};
    /**
     * reset() sets this equal to lane. drawRows() paints one row when the two match and one row in
     * each lane when they differ.
     */
    public    byte           targetLane;
    /**
     * reset() zeroes this. While it is exactly 1 in state 0, update() raises cooldown by one per
     * tick.
     */
    public    int          hitCount;
    public    int  variant;
    
    public Boss(GameWorld resourceWrapper, int x, int y, int variant) {
        super(resourceWrapper, x ,y);
        try {
        	animator = new Animator(resourceWrapper, this);
            setState((byte) 0);
        }
        catch(Exception ex) {
            System.out.println("Boss() const error = " + ex);
        }
        // variant must be set before reset(), because reset() chooses health and attackPower from
        // it. A variant other than 0 or 1 leaves both unchanged.
        this.variant = variant;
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
        hitCount = 0;
        
        if(variant == 0) {
        	health = 70;
        	attackPower = 15;
        } else if(variant == 1) {
        	health = 120;
        	attackPower = 20;
        }
        
        hit = false;
        // The row starts at column drawX and is drawn drawY pixels above the lane's y from
        // Board.laneY().
        drawX = 98;
        drawY = 31;
    }
    
    public final void draw(Graphics g) {
		animator.paintAll(g);
		
		if(this.stateId == 1) {
        	drawRows(g);
        }
    }
    
    /**
     * Lays out length/34 copies of tile 7, spaced 34 apart from drawX, then the end tile 12 at
     * drawX, in targetLane, in lane, or in both.
     */
    private void drawRows(Graphics g) {
    	
    	if(animator.frame >= 2) {
    		// Example: with x 300 and drawX 98, length is 160, and 160/34 gives 4 tiles at 98,
    		// 132, 166 and 200. After one moving tick drawX is 64, length is 194 and 5 tiles fit.
    		// A length below 34, or a negative one, draws no tiles but still draws the end tile.
    		int length = x-42 - drawX;
    		
    		if(this.targetLane == lane) {
	    		// Each tile sets the clip to the tile's size, then draws the whole sheet shifted
	    		// by the source rectangle's origin so that only that rectangle shows. The clip is
	    		// then reset to the full Board.anchorX by Board.anchorY area.
	    		for(int i=0; i<length/34; i++) {
	    			g.setClip(drawX + i*34, Board.laneY(targetLane) - drawY, clipBounds[7][2], clipBounds[7][3]);
	    			g.drawImage(Board.bossEffectsImage, drawX + i*34 - clipBounds[7][0], Board.laneY(targetLane) - drawY - clipBounds[7][1], Graphics.TOP|Graphics.LEFT);
	            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
	    		}
	    		g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[12][2], clipBounds[12][3]);
    			g.drawImage(Board.bossEffectsImage, drawX - clipBounds[12][0], Board.laneY(targetLane) - drawY - clipBounds[12][1], Graphics.TOP|Graphics.LEFT);
            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
			} else if(this.targetLane > lane) {
				for(int i=0; i<length/34; i++) {
					g.setClip(drawX + i*34, Board.laneY(targetLane) - drawY, clipBounds[7][2], clipBounds[7][3]);
			    	g.drawImage(Board.bossEffectsImage, drawX + i*34 - clipBounds[7][0], Board.laneY(targetLane) - drawY - clipBounds[7][1], Graphics.TOP|Graphics.LEFT);
			    	g.setClip(0, 0, Board.anchorX, Board.anchorY);
	    		}
				g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[12][2], clipBounds[12][3]);
    			g.drawImage(Board.bossEffectsImage, drawX - clipBounds[12][0], Board.laneY(targetLane) - drawY - clipBounds[12][1], Graphics.TOP|Graphics.LEFT);
            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
				
				for(int i=0; i<length/34; i++) {
					g.setClip(drawX + i*34, Board.laneY(lane) - drawY, clipBounds[7][2], clipBounds[7][3]);
		        	g.drawImage(Board.bossEffectsImage, drawX + i*34 - clipBounds[7][0], Board.laneY(lane) - drawY - clipBounds[7][1], Graphics.TOP|Graphics.LEFT);
		        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
	    		}
				g.setClip(drawX, Board.laneY(lane) - drawY, clipBounds[12][2], clipBounds[12][3]);
    			g.drawImage(Board.bossEffectsImage, drawX - clipBounds[12][0], Board.laneY(lane) - drawY - clipBounds[12][1], Graphics.TOP|Graphics.LEFT);
            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
			} else {
				for(int i=0; i<length/34; i++) {
					g.setClip(drawX + i*34, Board.laneY(lane) - drawY, clipBounds[7][2], clipBounds[7][3]);
		        	g.drawImage(Board.bossEffectsImage, drawX + i*34 - clipBounds[7][0], Board.laneY(lane) - drawY - clipBounds[7][1], Graphics.TOP|Graphics.LEFT);
		        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
	    		}
				g.setClip(drawX, Board.laneY(lane) - drawY, clipBounds[12][2], clipBounds[12][3]);
    			g.drawImage(Board.bossEffectsImage, drawX - clipBounds[12][0], Board.laneY(lane) - drawY - clipBounds[12][1], Graphics.TOP|Graphics.LEFT);
            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
				
				for(int i=0; i<length/34; i++) {
					g.setClip(drawX + i*34, Board.laneY(targetLane) - drawY, clipBounds[7][2], clipBounds[7][3]);
		        	g.drawImage(Board.bossEffectsImage, drawX + i*34 - clipBounds[7][0], Board.laneY(targetLane) - drawY - clipBounds[7][1], Graphics.TOP|Graphics.LEFT);
		        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
	    		}
				g.setClip(drawX, Board.laneY(targetLane) - drawY, clipBounds[12][2], clipBounds[12][3]);
    			g.drawImage(Board.bossEffectsImage, drawX - clipBounds[12][0], Board.laneY(targetLane) - drawY - clipBounds[12][1], Graphics.TOP|Graphics.LEFT);
            	g.setClip(0, 0, Board.anchorX, Board.anchorY);
    		
	    		g.setClip(98, Board.laneY(targetLane) - drawY, clipBounds[8][2], clipBounds[8][3]);
				g.drawImage(Board.bossEffectsImage, 98 - clipBounds[8][0], Board.laneY(targetLane) - drawY - clipBounds[8][1], Graphics.TOP|Graphics.LEFT);
	        	g.setClip(0, 0, Board.anchorX, Board.anchorY);
			}
    	}
	}
	
    /**
     * States 0 and 6 set loops to 0, and states 1 to 5 set it to -1. Any other value leaves loops
     * unchanged, but it is still passed to setSequence(), and onLoopEnd() later reads it back from
     * animator.current.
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
        	
        case 6:
        	animator.loops = 0;
        	break;
        }
        
        animator.setSequence(state);
    }
    
    public final void update() {
        
        // The frame advances before the state logic, so the frame test in state 1 sees this tick's
        // frame.
        animator.nextFrame();
        
        switch(this.stateId) {
            
        case 0:
        	if(this.hitCount == 1) {
        		this.cooldown++;
        	}
        	break;
    	 
        case 1:
        	// Each tick after frame 2, drawX moves 34 to the left, matching the tile spacing.
        	// onLoopEnd resets it to 98, the same value reset() uses.
        	if(animator.frame > 2) {
        		this.drawX -= 34;
        	}
        	
        	break;
        
        // States 4 and 5 shift y by 4 per tick, up and down respectively. onLoopEnd() adjusts lane
        // when the sequence ends.
        case 4:
        	move(0,-4);
        	break;
        	
        case 5:
        	move(0,4);
        	break; 
        	
        case 6:
        	move(4,0);
        	break;       	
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
    	// Sequence 1 clears the attack timers and puts drawX back. Sequence 2 clears hit.
    	// Sequences 0 and 3 change nothing.
    	switch(animator.current) {
    	case 0: 
    		break; 
    	case 1: 
    		setState((byte) 0);
    		cooldown = 0;
    		tick = 0;
    		this.drawX = 98;
    		break;
    	case 2: 
    		setState((byte) 0);
    		hit = false; 
    		break;
    	case 3: 
    		break;
    	case 4: 
    		setState((byte) 0);
    		// Only lane changes here. targetLane keeps its old value, so drawRows() paints in both
    		// lanes until reset() aligns them again.
    		lane++;
        	tick = 0;
    		break; //up
    	case 5: 
    		setState((byte) 0);
    		lane--; 
    		tick = 0;
    		break; //down
    	}
	}  
}
