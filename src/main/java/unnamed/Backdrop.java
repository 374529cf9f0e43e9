package unnamed;

import javax.microedition.lcdui.Graphics;

public final  class Backdrop
{    
    public  int[][] flameOffsets = {
        {
           18, -19
        },
        {
           17, -20
        },
        {
           16, -24
        }
    }, 
    glowOffsets = {
        {
           0, 0
        },
        {
           1, -1
        },
        {
           1, 0
        }
    };
   
    public  Board game;
    /**
     * layerOrder holds layer indices in screen order (left, centre, right). layerX and layerY are
     * indexed by layer, and each layer index always draws the same art.
     */
    public  int scrollX, layerOrder[], layerX[], 
    layerY[], moveStep, shakeTicks;
    
    public  byte moveDir;
    public  boolean shaking, animated, fastMode, moving;
    public  boolean returnRequested;
    public  boolean returning;
    public  int segment, pendingCount, frameIndex, startCount, travel;
    public  SqaSprite wallLayer, bgLayer, bgLayer2, 
    torchLayer, pillarLayer, crackLayer;
    
   
    
    public Backdrop(Board g) { game = g; resetState(); }
    
    /**
     * Each call loads one step, chosen by Board.scrollOffset: steps 0-2 for worlds 0-3 and steps
     * 0-1 for world 4, while any other step loads nothing. A pack that fails is only printed, and
     * its field keeps its previous value.
     */
    public void loadWorldPacks() {
        try {
            switch (Board.chapter) {
            	case 0:
            	case 1:
            	case 2:
            	case 3:
                       	switch (Board.scrollOffset) {
                	    case 0:
                           wallLayer = new SqaSprite("game/world/templeWall.sqa");
                           bgLayer = new SqaSprite("game/world/templeBg.sqa");
                           break;
                	    case 1:
                           torchLayer = new SqaSprite("game/world/torch.sqa");
                           pillarLayer = new SqaSprite("game/world/pillar.sqa");
                           break;
                	    case 2:
                           crackLayer = new SqaSprite("game/world/floorCrack.sqa");
                           break;
                        }
                        break;
                    case 4:
                        switch (Board.scrollOffset) {
                            case 0:
                                wallLayer = new SqaSprite("game/world/templeWall.sqa");
                                bgLayer2 = new SqaSprite("game/world/templeBg2.sqa");
                                break;
                            case 1:
                                torchLayer = new SqaSprite("game/world/torch.sqa");
                                crackLayer = new SqaSprite("game/world/floorCrack.sqa");
                                break;		
                        }
                        break;	
                }
        } catch (Exception e) { System.out.println("Error in loading world packs " + e); }
    }
    
    /**
     * Clears only the packs the given world loads, and that world need not be the current
     * Board.chapter.
     */
    public void unloadWorldPacks(byte worldId) {
        switch(worldId) {
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	    wallLayer = null;
                bgLayer = null;
                torchLayer = null;
                pillarLayer = null;
                crackLayer = null;
                break;
            case 4:
                wallLayer = null;
                bgLayer2 = null;
                torchLayer = null;
                crackLayer = null;
                break;
        }
    }
    
    
    /**
     * Only worlds 0-4 are reset; any other chapter leaves every field as it was.
     */
    public void resetState() {
        switch (Board.chapter) {
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	case 4:
            scrollX = 0;
            // layer move ordering variables
            layerOrder = new int[] { 2, 0, 1 };
            // Layer 0 starts centred, layer 1 one screen to the right and layer 2 one screen to
            // the left, which matches layerOrder {2, 0, 1}.
            layerX = new int[] { 0, Board.anchorX, -Board.anchorX };
            layerY = new int[] { 0, 0, 0 };
            moveStep = 4;
            moveDir = 1;
            // set layer screen shake state
            shaking = false;
            shakeTicks = 0;
            // std backdrop motion state flags
            fastMode = false;
           animated = true;
            // reset scroll counters
            segment = 0;
            pendingCount = 0;
            startCount = 0; 
            frameIndex = 0; // set torch animation frame to default
            // reset backdrop move state vars
            moving = false;
            returnRequested = false;
            returning = false;
            travel = 0;
            break;
        }
    }
    
    // advances and animates backdrop scene
    public void update() {
        //animate torch
        if (animated && game.frameCounter % 4 == 0) {
            // The torch frame advances every 4th frame and cycles 0-2, completing a cycle every 12
            // frames. flameOffsets and glowOffsets need one row per frame.
            frameIndex++;
            // update torch animation frame
            if (frameIndex >= 3) frameIndex = 0;
         }
         // Fast scrolling takes precedence over a timed move.
         if (fastMode) advance();
         else if (moving) updateMove();
        //update screen shaking effect
        if (shaking) {
            // Layers alternate between 0 and 2 pixels for shakeTicks updates, then go back to 0 on
            // the next update.
            if (shakeTicks > 0) {
                // toggle vertical offset between 0 and 2
                for (int i = 0; i < 3; i++)
                    layerY[layerOrder[i]] = 2 - layerY[layerOrder[i]];
                shakeTicks--;
            } else {
                for (int i = 0; i < 3; i++) layerY[layerOrder[i]] = 0;
                shaking = false;
                shakeTicks = 0;
            }
        }
    }
    
    // starts the screen shake fx unless one is already running
    public void shake(int dt) {
        // A shake that is already running is neither restarted nor extended.
        if (!shaking) {
            // set screen shake state
            shaking = true;
            shakeTicks = 0;
            // add data to shaking var, shaking calculations perfromed in update()
            shakeTicks = dt;
        }
        
    }
    
    // initializes scroll variables to go back or forward x amt of tiles with scrolling
    public void startMove(byte dir, int len) {
        // len counts whole-screen rotations, not pixels; startCount keeps it so the return trip
        // covers the same count.
        moving = true;
        fastMode = false;
        moveDir = dir;
        pendingCount = len;
        startCount = len; // kept so the move can be reversed
    }
    
    /**
     * A forward move stops advancing at zero but stays active until returnRequested is set. The
     * return move then clears the move state and Board.cameraLocked.
     */
    private void updateMove() {
        // update backdrop scroll state
        if (pendingCount > 0) {
            advance();
        } else if (returning) {
            // the reversed move has finished
            returning = false;
            moving = false;
            travel = 0;
            Board.cameraLocked = false;
            moveDir = 1;
            
        }
        // move back the same distance in the opposite direction
        if (returnRequested) {
            // This check runs after the finish branch, so the return move begins on the same
            // update that sees returnRequested.
            returnRequested = false;
            returning = true;
            if (moveDir == 1) startMove((byte) 2, startCount);
            else if (moveDir == 2) startMove((byte) 1, startCount);
            
        }
    }
    
    // advances and shifts backdrop tile so background is formed
    public void advance() {
        // fast mode scrolls by 4, timed moves by 8
        if (fastMode) {
            // The step is 4 in fast mode and 8 in a timed move; with neither set, the previous
            // step is kept.
            moveStep = 4;
        } else if (moving) {
            moveStep = 8;
         }
          
        // The layers shift while the centre one can take another step without passing one screen
        // left. With width 240 and step 8 it slides from 0 to -240 in 30 steps, and the 31st step
        // rotates.
        if (moveDir == 1) {
            // default moving horizontally
            if (layerX[layerOrder[1]] >= -(Board.anchorX-moveStep)) {
                // default scrolling motion
                layerX[layerOrder[0]] -= moveStep;
                layerX[layerOrder[1]] -= moveStep;
                layerX[layerOrder[2]] -= moveStep;
            } else {
            	// shifts background to new position and adjusts offsets
                layerOrder[0] = layerOrder[1];
                // Rotating counts as the step: the old centre moves on to -(step + width).
                // layerOrder always runs cyclically left to right (2,0,1 -> 0,1,2 -> 1,2,0), so
                // the next index mod 3 is the old right layer.
                layerOrder[1] = (layerOrder[1] == 2) ? 0 : (layerOrder[1] + 1);
                layerOrder[2] = (layerOrder[2] == 2) ? 0 : (layerOrder[2] + 1);
                layerX[layerOrder[0]] = -(moveStep + Board.anchorX);
                layerX[layerOrder[1]] = -moveStep;
                layerX[layerOrder[2]] = -moveStep + Board.anchorX;
                // count passed layers
                if (fastMode) segment++;
                // Counted only when a whole screen has passed: segment in fast mode,
                // pendingCount in a timed move.
                if (moving) pendingCount--;
            }
            // update backdrop move travel distance
            if (moving) {
                travel = travel + moveStep;
            }
            scrollX = scrollX + moveStep;
        } else if (moveDir == 2) {
            // moving the other way
            if (layerX[layerOrder[1]] <= Board.anchorX-moveStep) {
                
                layerX[layerOrder[2]] += moveStep;
                layerX[layerOrder[1]] += moveStep;
                layerX[layerOrder[0]] += moveStep;
            } else {
            	// shift layer position and correct offsets
                layerOrder[2] = layerOrder[1];
                // This mirrors the forward case: the new centre is the old left layer, and the new
                // left is the old right one.
                layerOrder[1] = (layerOrder[1] == 0) ? 2 : (layerOrder[1] - 1);
                layerOrder[0] = (layerOrder[0] == 0) ? 2 : (layerOrder[0] - 1);
                layerX[layerOrder[2]] = moveStep + Board.anchorX;
                layerX[layerOrder[1]] = moveStep;
                layerX[layerOrder[0]] = moveStep - Board.anchorX;
                // update scroll back distance
                if (moving) pendingCount--;
            }
            // update backdrop move travel distance
            if (moving) travel = travel - moveStep;
            scrollX = scrollX - moveStep;
        }
    }
    
    // background draw module, offsets accrodingly for layer 1
    private void drawBackLayer(Graphics g) {
        switch (Board.chapter) {
	        case 0:
	        case 1:
	        case 2:
	        case 3:
	            // 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
	            wallLayer.drawFrame(g, 0, layerX[0], layerY[0] + 0, 20);
	            bgLayer.drawFrame(g, 5, layerX[0] + 11, layerY[0] + 53, 20);
	            bgLayer.drawFrame(g, 0, layerX[0] + 10, layerY[0] +111, 20);
	            bgLayer.drawFrame(g, 6, layerX[0] + 99, layerY[0] + 60, 20);
	            pillarLayer.drawFrame(g, 0, layerX[0] + 23, layerY[0] + 23, 20);
	            pillarLayer.drawFrame(g, 1, layerX[0] + 27, layerY[0] + 103, 20);		
	            crackLayer.drawFrame(g, 0, layerX[0] + 30, layerY[0] + 297, 20);
	            break;
	        case 4:
                wallLayer.drawFrame(g, 0,layerX[0] + 0, layerY[0] + 0, 20);
                bgLayer2.drawFrame(g, 0, layerX[0] + 0, layerY[0] + 156, 20);
                bgLayer2.drawFrame(g, 2, layerX[0] + 0, layerY[0] + 26, 20);
                bgLayer2.drawFrame(g, 3, layerX[0] + 108, layerY[0] + 72, 20);
                bgLayer2.drawFrame(g, 8, layerX[0] + 33, layerY[0] + 22, 20);
                break;
	       }
    }
    
    // background layer 2 draw mod(torch)
    private void drawMidLayer(Graphics g) {
        switch (Board.chapter) {
            case 0:
            case 1:
            case 2:
            case 3:
                wallLayer.drawFrame(g, 0, layerX[1], layerY[1], 20);
                bgLayer.drawMirrored(g, 0, 0, layerX[1] + 14, layerY[1] + 111);
                torchLayer.drawFrame(g, 4 + frameIndex, layerX[1] + 92 + glowOffsets[frameIndex][0], layerY[1] + 64 + glowOffsets[frameIndex][1], 20);
                torchLayer.drawFrame(g, 1 + frameIndex, layerX[1] + 122 + flameOffsets[frameIndex][0],layerY[1] +121 + flameOffsets[frameIndex][1], 20);
                // The torch base is drawn after the flame frame so that it sits over it.
                torchLayer.drawFrame(g, 0, layerX[1] + 122, layerY[1] + 121, 20);
                bgLayer.drawFrame(g, 1, layerX[1] + 175, layerY[1] + 123, 20);
                pillarLayer.drawFrame(g, 0, layerX[1] + 14, layerY[1] + 23, 20);
                pillarLayer.drawFrame(g, 2, layerX[1] + 18, layerY[1] + 103, 20);
                crackLayer.drawFrame(g, 0, layerX[1] + 127, layerY[1] + 300, 20);
                break;
            case 4:
                wallLayer.drawFrame(g, 0, layerX[1] + 0, layerY[1] + 0, 20);
                torchLayer.drawFrame(g, 4 + frameIndex, layerX[1] + 63 + glowOffsets[frameIndex][0], layerY[1] + 62 +glowOffsets[frameIndex][1], 20);
                torchLayer.drawFrame(g, 1 + frameIndex, layerX[1] + 92  + flameOffsets[frameIndex][0], layerY[1] + 119+flameOffsets[frameIndex][1] , 20);
                torchLayer.drawFrame(g, 0, layerX[1] + 92, layerY[1] + 119, 20);
                crackLayer.drawFrame(g, 0, layerX[1] + 88, layerY[1] +303, 20);
                bgLayer2.drawFrame(g, 0, layerX[1] + 0, layerY[1] + 156, 20);
                bgLayer2.drawFrame(g, 4, layerX[1] + 2, layerY[1] + 118, 20);
                bgLayer2.drawMirrored(g, 4, 0, layerX[1] + 159, layerY[1] + 118);
                bgLayer2.drawFrame(g, 6, layerX[1] + 21, layerY[1] + 30, 20);
                bgLayer2.drawMirrored(g, 8, 0, layerX[1] + 115, layerY[1] + 22);
                break;
        }
    }
    
    // front layer
    private void drawFrontLayer(Graphics g) {
        switch (Board.chapter) {
            case 0:
            case 1:
            case 2:
            case 3:
                wallLayer.drawFrame(g, 0, layerX[2] + 0, layerY[2] + 0, 20);
                bgLayer.drawFrame (g, 2, layerX[2] + 8, layerY[2] + 116, 20);
                bgLayer.drawFrame(g, 5, layerX[2] + 85, layerY[2] + 123, 20);
                // Only i = 2, 8 and 14 pass both tests. This piece is placed through scrollX at
                // world x screenWidth*i rather than on the layer, and it is drawn only within one
                // screen of view.
                for (int i = 0; i < 20; i++) {
                    if ((i % 3 == 2) && (i % 2 == 0)) {
                         if (((Board.anchorX*i) - scrollX) > -Board.anchorX && ((Board.anchorX*i) - scrollX) < Board.anchorX) {
                        bgLayer.drawFrame(g, 3, (Board.anchorX*i) - scrollX + 69, layerY[2] + 11, 20);
                        }
                    }
                }
                bgLayer.drawMirrored(g, 2, 0, layerX[2] + 191, layerY[2] + 116);
                pillarLayer.drawFrame(g, 0, layerX[2] + 4, layerY[2] + 23, 20);
                pillarLayer.drawFrame(g, 1, layerX[2] + 8, layerY[2] + 103, 20);
                break;
            case 4:
                wallLayer.drawFrame(g, 0, layerX[2] + 0, layerY[2] + 0, 20);
                bgLayer2.drawFrame(g, 0, layerX[2] + 0, layerY[2] + 156, 20);
                bgLayer2.drawFrame(g, 1, layerX[2] + 75, layerY[2] + 156, 20);
               bgLayer2.drawFrame(g, 5, layerX[2] + 22, layerY[2] + 47, 20);
               bgLayer2.drawFrame(g, 6, layerX[2] + 0, layerY[2] + 30, 20);
               // Placed at a fixed world x through scrollX, not on the layer.
               bgLayer2.drawFrame(g, 7, 686 - scrollX, layerY[2] + 241, 20);
                break;
        }
    }
    
    // draws the layer of background tiles onto the screen, based on orde
    public void draw(Graphics g) {
        // draw the tiles in order, skipping those that are not visible
        if (layerX[0] > -Board.anchorX && layerX[0] < Board.anchorX)
            drawBackLayer(g);
        // Each layer is drawn only when its left edge is strictly within one screen width of 0.
        // Drawing goes in layer index order, not screen order.
        if (layerX[1] > -Board.anchorX && layerX[1] < Board.anchorX )
            drawMidLayer(g);
        if (layerX[2] > -Board.anchorX && layerX[2] < Board.anchorX )
            drawFrontLayer(g);
    }
    
    
}
