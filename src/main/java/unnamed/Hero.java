/*
 * Drives the player figure as a state machine. handleKeys turns key bit masks into state changes,
 * update advances the animator and moves the figure for the current state, and onLoopEnd picks the
 * next state when an animation ends. Every state change goes through setState, which records the
 * previous state and resets animator.loops and the lock flags. moveLock, actionLocked and the
 * static busy flag gate input; reset and respawn restore them. From Board.chapter 2 on, a charged
 * dash draws a region of Board.maceImage that slides away from the figure each update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends GameCharacter implements Actor {
    /**
     * 1 when the dash effect is drawn to the right and 0 when it is drawn mirrored to the left; it
     * is set from facingRight when state 7 begins.
     */
    public byte facing;
    public boolean dashing;
    /**
     * Counts updates while the dash is not ready; it recharges once the count passes 50, so a used
     * dash is ready again after 51 updates.
     */
    public int dashTimer;
    public boolean ready;
    public int bounceRange;
    public boolean dashEnabled;
    public boolean queued;
    /**
     * Static, so every instance shares it; walking and lane changes need it to be 0.
     */
    public static byte busy = 0;
    /**
     * 1 while moving up a lane and 2 while moving down; any nonzero value blocks another lane
     * change.
     */
    public byte moveLock;
    public int prevState;


    
    
    /**
     * Source region in Board.maceImage for the dash effect; only row 0 is used.
     */
    public int[][] hitBox = {{67,168,33,22}};   //x,y,width,height


    

    public Hero(GameWorld spec, int x, int y) {
        super(spec, x, y);



        try {
        	animator = new Animator(spec,this);
            // Starts in state 5; the animator must exist first, because setState calls it.
            setState((byte)5);
            
        } catch (Exception e) {

            System.out.println("Bheema() const error = "+e);
        }


        reset(false);

    }

    /**
     * Lane follows y only for 300, 284 and 268; any other y leaves lane unchanged. With onFail the
     * hero is also put in state 5 at mid-width on y 284, lane 1. Every call clears queued,
     * moveLock, busy, the dash timer and hurt, and sets health to 200.
     */
    public final void reset(boolean onFail) {
        flip = 0;
        switch(y) {
            case 300:
                lane = 0;
                break;
            case 284:
                lane = 1;
                break;
            case 268:
                lane = 2;
                break;
        }
        facingRight = 1;
        actionLocked =0;
        if(onFail) {
            setState((byte)5);
            x = Board.anchorX>>1;
            y = 284;
            lane=1;
        }
        
        prevState = 5;
        queued = false;
        moveLock = 0;
        busy = 0;
        health = 200;
        // Levels 0 and 1 have no dash; from level 2 the dash starts charged, and levels 3 and 4
        // raise attackPower to 20. A level outside 0..4 keeps the previous values.
        switch(Board.chapter) {
                    case 0:
                        attackPower=10;
                        bounceRange = 0;
                        dashEnabled =false;
                        ready = false;
                        dashing =false;
                        
                        break;
                     case 1:
                        attackPower=10;
                        bounceRange = 0;
                        dashEnabled =false;
                        ready = false;
                        dashing =false;
                        break;
                    case 2:
                        attackPower=10;
                        bounceRange = 20;
                        dashEnabled =true;
                        ready = true;
                        dashing =false;
                        break;
                    case 3:
                        attackPower=20;
                        bounceRange = 20;
                        dashEnabled =true;
                        ready = true;
                        dashing =false;
                        break;
                    case 4:
                        attackPower=20;
                        bounceRange = 20;
                        dashEnabled =true;
                        ready = true;
                        dashing =false;
                        break;
                }
        
        
        dashTimer = 0;
        hurt = false;
        effectX = 82; effectY = 60;
        facing =1;
    }

    public final void paint(Graphics g) {
        animator.paintAll(g);
        if(dashEnabled && dashing) {
            drawDashEffect(g);
        }
    }
    /**
     * effectX starts at 82 or -82 when state 7 begins, so the effect appears ahead of the hero on
     * the facing side. Facing 0 goes through drawStrip for a mirrored copy.
     */
    private  void drawDashEffect(Graphics g) {
        if (facing ==1) {
            g.setClip(x+effectX, y - effectY, hitBox[0][2], hitBox[0][3]);
            g.drawImage(Board.maceImage, x + effectX - hitBox[0][0], y - effectY - hitBox[0][1], Graphics.TOP | Graphics.LEFT);
            
            g.setClip(0,0,Board.anchorX,Board.anchorY);
        }
        else if(facing == 0) {
            drawStrip(g, Board.maceImage, x+effectX, y-effectY, hitBox[0][2],hitBox[0][3],hitBox[0][0],hitBox[0][1]);
        }
    }

    
    // draws the region one column at a time in reverse order, mirroring it horizontally
    private static void  drawStrip(Graphics g, Image image, int x, int y, int width, int height,int xOff, int yOff) {
        // Column i shows source column xOff + xPos, so with width 3, columns 0, 1 and 2 show
        // xOff+2, xOff+1 and xOff.
        int xPos = width-1;
        for(int i=0;i<width;i++) {
            g.setClip(x+i,y,1,height);
            g.drawImage(image, x+i-xOff-xPos,y-yOff,Graphics.TOP|Graphics.LEFT);
            g.setClip(0,0,Board.anchorX,Board.anchorY);
            xPos--;
        }
    }
    
    /**
     * Only the first matching pressed mask acts per call, in the order tested; releases are
     * checked separately afterwards.
     */
    public final void handleKeys(int keyPressed, int keyReleased) {
        // From state 5 this starts state 0 with facingRight 0 and flip 1; it is ignored while
        // Board.spawnPaused is set.
        if((keyPressed & 0x1010) != 0) {
            if(!Board.spawnPaused) {
                if(stateId==5) {

                    if(facingRight==1) {
                        facingRight=0;
                        flip = 1;
                        setState((byte)0);
                    }
                    else {
                        setState((byte)0);

                    }
                }
            }
        }
        else if((keyPressed & 0x2040) != 0) {
            if(stateId==5) {

                    if (facingRight==0) {
                        facingRight=1;
                        flip = 0;

                        setState((byte)0);

                        // While Board.spawnPaused is set, this also turns on world.fastMode, which
                        // setState(5) and the action key turn off again.
                        if(Board.spawnPaused) {
                            Board.world.fastMode = true;
                        }

                    }
                    else {
                        setState((byte)0);
                        if(Board.spawnPaused) {
                            Board.world.fastMode = true;
                        }
                    }
                }
        }
        else if((keyPressed & 0x404) != 0) {
            // Lane number rises as y falls, so lane up pairs with state 4, which moves y by -4
            // each update. moveLock stays set until onLoopEnd or setState(5) clears it.
            if(((stateId==5)||(stateId==0))&& busy==0 && lane < 2 && moveLock==0) {
                moveLock=1;
                lane+=1;
                setState((byte)4);
            }
        }
        else if((keyPressed & 0x900) != 0) {
            // Mirror of the lane-up case: state 8 moves y by +4 each update.
            if(((stateId==5)||(stateId==0))&& busy ==0&& lane > 0 && moveLock==0) {
                moveLock=2;
                lane-=1;
                setState((byte)8);
            }
        }
        else if((keyPressed & 0x4020) != 0) {
             if((stateId==0 || stateId==5)&&  actionLocked==0) {
                if(Board.spawnPaused) {
                    Board.world.fastMode = false;
                }
                // Blocks repeating this action until onLoopEnd handles its animation state or
                // setState(5) clears it.
                actionLocked = 1;
                setState((byte)6);
            }
        }
        else if((keyPressed & 0x80) != 0) {
            // Needs a charged dash and state 0 or 5; using it clears ready, and update recharges
            // it.
            if(dashEnabled) {
                  if(ready) {
                     if(stateId==0 || stateId==5) {
                        ready=false;
                        setState((byte)7);
                    }
                  }
              }
        }
        // Release stops walking only if the hero still faces the released direction; during a lane
        // change it is queued so onLoopEnd goes idle instead of resuming the walk.
        if((keyReleased & 0x2040) != 0) {
            if(facingRight==1) {
                if(stateId==0) {
                    setState((byte)5);
                }
                else if(stateId==4 || stateId==8){
                    queued=true;
                }
                
            }
        }
        else if((keyReleased & 0x1010) != 0 && !Board.spawnPaused) {
            if(facingRight==0) {
                if(stateId==0) {
                    setState((byte)5);
                }
                else if(stateId==4 || stateId==8){
                    queued=true;
                }
            }
            
        }
    }


 
    
     /**
      * States 0 and 5 set animator.loops to 0 and the other listed states set it to -1; state 5
      * also clears fastMode, actionLocked and moveLock. Calling with the current state makes
      * prevState equal to it.
      */
     public final void setState(byte state) {
            // prevState keeps the state being left; onLoopEnd uses it to resume walking after a
            // lane change.
            prevState = stateId;
            stateId = state;

            
            switch(state) {
                case 5:
                    animator.loops = 0;
                    Board.world.fastMode = false;
                    actionLocked = 0;
                    moveLock = 0;
                    break;
                case 4:
                    animator.loops = -1;
                    break;
                case 8:
                    animator.loops = -1;
                    break;
                case 0:
                    animator.loops = 0;
                    break;
                case 1:
                    animator.loops =-1;
                    break;
                case 2:
                    animator.loops =-1;
                    break;
                case 3:
                    animator.loops =-1;
                    break;
                // The dash direction is fixed when state 7 begins, so turning later does not
                // redirect an effect in flight.
                case 7:
                    animator.loops =-1;
                    if(facingRight==1) {
                       facing =1;
                       effectX =82;

                     }
                     else if(facingRight == 0) {
                         facing= 0;
                         effectX=-82;
                     }
                    break;
                case 6:
                    animator.loops =-1;
                    break;
            }
            // The state number is also the animation sequence number.
            animator.setSequence(state);
    }

     public final void update() {
         animator.nextFrame();
         switch(stateId) {
             case 0:
                 if(!Board.spawnPaused){
                     if(facingRight == 1) {
                         // Walking stops one 4 px step plus 28 px from either edge: with
                         // Board.anchorX 240, moving right needs x below 208 and moving left needs
                         // x above 32.
                         if(x+4+28 < Board.anchorX && busy ==0) {
                             move(4,0);
                         }
                     }
                     else if(facingRight ==0) {
                         if(x-4-28 > 0  && busy ==0) {
                             move(-4,0);
                         }
                     }
                 }
                 break;
             case 7:
                 if(dashEnabled) {
                     // The dash effect starts from animation frame 4 of state 7.
                     if(animator.frame>=4) {
                        dashing = true;
                    }
                 }
                 break;
             case 4:
                 move(0,-4);
                 break;
             case 8:
                 move(0,4);
                 break;

         }
         // Recharging and the effect's travel run in every state, not only in state 7.
         if(dashEnabled) {
         if(!ready) {
             dashTimer++;
             if(dashTimer >50) {
                 dashTimer=0;
                 ready=true;
             }
         }

         // The effect moves 30 px per update until effectX passes x + Board.anchorX: with x 100
         // and anchorX 240 it goes from 82 to 352 in nine updates, then resets to 82. The leftward
         // case mirrors this and resets to -82.
         if(dashing) {
             if(facing ==1) {
                 effectX+=30;
                 if(effectX>x+Board.anchorX) {
                     effectX = 82;
                     dashing = false;
                     return;
                }
             }
             else if(facing == 0) {
                 effectX-=30;
                 if(effectX<-(x+Board.anchorX)) {
                     effectX = -82;
                     dashing=false;
                 }
             }
         }
         }
     }

    /**
     * Sets y from the lane alone, so x stays where it was.
     */
    public final void respawn() {
        busy=0;
        y = Board.laneY(lane);
        setState((byte)5);
        
    }
        
    public final  int getX() {
        return x;
    }

    public final   int getY() {
        return y;
    }

    public final   byte getFlip() {
        return flip;
    }

    public final  void move(int xOff, int yOff) {
        x+=xOff;
        y+=yOff;

    }

    /**
     * Maps animator.current to the next state; state 2 goes idle while health remains and to
     * state 3 otherwise, and state 3 changes nothing.
     */
    public final   void onLoopEnd() {
        // After state 4 or 8 the hero returns to state 0 only if it was in state 0 before the lane
        // change and the key was not released meanwhile. moveLock is cleared either way, so
        // another lane change can start.
        switch(animator.current) {
            case 1:
                setState((byte)5);
                break;
            case 6:
                setState((byte)5);
                actionLocked=0;
                break;
            case 7:
                setState((byte)5);
                break;
            case 2:

                if(health > 0) {
                    setState((byte)5);
                    hurt = false;
                }
                else {
                    setState((byte)3);

                }
                break;
            case 3:
                break;
            case 4:
            case 8:
                // prevState was recorded by setState when the lane change began.
                if(prevState == 0 && !queued) {
                    setState((byte)prevState);
                }
                else {
                    queued = false;
                    setState((byte)5);
                }
                moveLock=0;
                
                break;

        }
    }

}
