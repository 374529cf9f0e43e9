/*
 * Plays keyframed animations whose tables live in a shared GameWorld. setSequence picks a sequence
 * and its frame count, nextFrame counts ticks against each frame's duration and then steps, loops
 * or ends the sequence, and paintAll draws the current frame's nodes. Every drawing helper mirrors
 * coordinates by getFlip() and adds getOriginX()/getOriginY(), which a subclass supplies along
 * with moveTo and onLoopEnd. setSequence must run before nextFrame or paintAll, since current and
 * frameRef only become valid there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract  class Animation
{
    /**
     * frameRef indexes frameNodeRanges for the frame on show; tick counts calls spent on the
     * current frame.
     */
    private  int frameRef, tick;
    /**
     * loops is the frame index a sequence restarts at after its last frame; a negative value ends
     * it through onLoopEnd instead.
     */
    public  int current, frame, frameCount, loops;
    private  GameWorld data;
    
    public Animation(GameWorld adata) {
        data = adata;
    }
    
    // sets sequence
    public  void setSequence(int seq) {
        current = seq;
        // sequenceRanges holds an inclusive start and end frame index per sequence, so start 10
        // and end 13 give frameCount 4.
        frameCount = data.sequenceRanges[(seq << 1) + 1] - data.sequenceRanges[seq << 1] + 1;
        setFrame(0);
    }
    
    // sets frame
    public  void setFrame(int f) {
        frame = f;
        tick = 0;
        int tmp = data.sequenceRanges[current << 1] + frame;
        // frameData keeps four shorts per frame: node-list index, duration in ticks, and an x and
        // y move offset.
        frameRef = data.frameData[tmp << 2];
    }
    
    // negociates frame time and movements
    public  void nextFrame() {
        int tmp = data.sequenceRanges[current << 1] + frame;
        // With duration d, a frame entered by setSequence stays for d+1 calls, one entered here
        // for d calls, since tick then starts at 1.
        if (tick < data.frameData[(tmp << 2) + 1])
            tick++;
        else {
            if (frame >= frameCount - 1) {
                if (loops < 0) {
                    // Unless onLoopEnd changes the sequence or loops, it runs again on every later
                    // call, because frame and tick stay as they are.
                    onLoopEnd();
                    return;
                }
                else frame = loops - 1;
            }
            setFrame(frame + 1);
            int i = data.sequenceRanges[current << 1] + frame;
            short offX = data.frameData[(i << 2) + 2];
            short offY = data.frameData[(i << 2) + 3];

            // The offset belongs to the frame just entered and is negated on the mirrored axis, so
            // with flip 1 an offX of 5 becomes -5.
            moveTo((getFlip() == 1) ? -offX : offX, (getFlip() == 2) ? -offY : offY);
            // setFrame reset tick to 0, so this counts the stepping call toward the new frame's
            // duration.
            tick ++;
        }
    }
    
    // paints all in frame into main graphics context
    public    void paintAll(Graphics g) {
        int iterator = data.frameNodeRanges[frameRef << 1];
        // frameNodeRanges holds a start and an exclusive end into nodeData, which stores four
        // shorts per node: offset, x, y and type.
        int limit = data.frameNodeRanges[(frameRef << 1) + 1];
        // clipping the parent
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        // The clip is saved because drawPart narrows it with clipRect for each image part.
        int clipHeight = g.getClipHeight();
        // drwaing the nodes
        while (iterator < limit) {
            short nodeOffset = data.nodeData[iterator ++];
            // Java evaluates arguments left to right, so the three increments read x, y and type
            // in that order.
            drawFrame(g, data.nodeData[iterator ++], data.nodeData[iterator ++], nodeOffset, (byte) data.nodeData[iterator ++]);
            // clipping the clip region considered as the parent !!
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    // decides what to draw
    public  void drawFrame(Graphics g, int x, int y, int nodeOffset, byte type) {
        
        // test for image part
        if ((type & 1) == 0) {
           
            // For image parts bits 3-7 hold the part index and bits 0-2 a flip; bit 0 is 0 here,
            // so the shift leaves 0 to 3.
            byte animType = (byte) ((type & 0xf8)>> 3);
            byte animFlip = (byte) (type & 0x7);
            drawPart(g, x, y, animType, nodeOffset, (byte) (animFlip >> 1));
            return;
        }
        // check for arc
        if (type == 1 || type == 3) {
            // Odd types select a shape record, with 3, 9 and 13 the filled forms of 1, 7 and 11;
            // any other odd type draws nothing. Arc and round-rect records are five ints and line
            // and rect records three, so nodeOffset is scaled to match.
            int offset = nodeOffset * 5;
            drawArc(g, x, y, data.arcData[offset],data.arcData[offset + 1], data.arcData[offset + 2], data.arcData[offset + 3], data.arcData[offset + 4], (type == 3));
            return;
        }
        else if (type == 5) {
            int offset = nodeOffset * 3;
            // A line record holds the end point and color; the node's x and y are the start point.
            drawLine(g, x, y, data.lineData[offset], data.lineData[offset + 1], data.lineData[offset + 2]);
            return;
        }
        else if (type == 7 || type == 9) {
            int offset = nodeOffset * 3;
            drawRect(g, x, y, data.rectData[offset], data.rectData[offset + 1], data.rectData[offset + 2], type == 9);
            return;
        }
        else if (type == 11 || type == 13) {
            int offset = nodeOffset * 5;
            drawRoundRect(g, x, y, data.roundRectData[offset], data.roundRectData[offset + 1], data.roundRectData[offset + 2], data.roundRectData[offset + 3], data.roundRectData[offset + 4], (type == 13));
            return;
        }
    }
    
    // draw img in context based on set parameter into main class
    public  void drawPart(Graphics g, int x, int y, byte part, int nodeOffset, byte animFlip) {
        // partRects keeps four shorts per image node: source x, y, width and height inside the
        // part's image.
        int offset = nodeOffset << 2;
        // scan animation data info for selected part
        int imgX = data.partRects[offset ++];
        int imgY = data.partRects[offset ++];
        short imgWidth = data.partRects[offset ++];
        short imgHeight = data.partRects[offset ];
        // configure draw state by calculating flip stuff
        byte flip = getFlip();
        byte transform = 0;
        // Equal flips cancel, so a flipped part inside an equally flipped animation shows
        // unflipped; when only one is nonzero, the sum is that one's value.
        if (animFlip == flip) transform = 0;
        else if (animFlip != 0 && flip != 0) {
            System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
            return;
        } else transform = (byte) (animFlip + flip);
        // change origin position
        if (flip == 1) x = -x - imgWidth;
        else if (flip == 2) y = -y - imgHeight;
        // parts are stored as separate images, draw the matching one
        if (data.pretransformed == true) {
            // Pretransformed parts are Image[][] lists indexed by the node offset relative to the
            // part's first node in partBaseIndex, then by transform.
            g.drawImage(((Image[][]) data.partImages.elementAt(part))[nodeOffset - data.partBaseIndex[part]][transform], x + getOriginX(), y + getOriginY(), Graphics.TOP | Graphics.LEFT);
        } else {
            // Otherwise the list holds one sheet per transform, with index 0 unmirrored.
            Image[] tmpPart = (Image[]) data.partImages.elementAt(part);
            
            if (transform == 1) {
                // Mirroring the sheet moves the part's source rectangle too: sheet width 100 with
                // x 10 and width 20 gives imgX 70.
                imgX = tmpPart[0].getWidth() - imgWidth - imgX;
            } else if (transform == 2) {
                imgY = tmpPart[0].getHeight() - imgHeight - imgY;
            }
            // Clip position in the screen and draw the necessary part
            int tx = x + getOriginX();
            int ty = y + getOriginY();
            // Clipping to the part's size and drawing the whole sheet shifted by the source
            // position shows only that part; paintAll restores the clip afterward.
            g.clipRect(tx, ty, imgWidth, imgHeight);
            g.drawImage(tmpPart[transform], tx - imgX, ty - imgY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    // draws a line
    public  void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        // test flip, and get xformation
        byte flip = getFlip();
        if (flip == 1) {
            // Line ends are points, so they are only negated, while boxes also subtract their
            // width.
            x1 = -x1; x2 = -x2;
        } else if (flip == 2) {
            y1 = -y1; y2 = -y2;
        }
        // main actions
        int tx1 = x1 + getOriginX();
        int tx2 = x2 + getOriginX();
        int ty1 = y1 + getOriginY();
        int ty2 = y2 + getOriginY();
        // draing the line
        g.setColor(color);
        g.drawLine(tx1, ty1, tx2, ty2);
    }
    
    // draws a rect
    public  void drawRect(Graphics g, int x, int y, int width, int height, int color, boolean fill) {
        byte flip = getFlip();
        // Mirroring a box puts its left edge at -x - width so it covers the reflected span: x 10
        // with width 30 gives -40.
        if (flip == 1) x = -x - width;
        else if (flip == 2) y = -y - height;
        // main actions
        int tx = x + getOriginX();
        int ty = y + getOriginY();
        // draing the rect
        g.setColor(color);
        if (fill) g.fillRect(tx, ty, width, height);
        else g.drawRect(tx, ty, width, height);
    }
    
    // draws an arc
    public   void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean fill) {
        byte flip = getFlip();
        // A mirrored arc also mirrors its angles: 0 to 90 becomes 90 to 180 across x, and -90 to 0
        // across y.
        if (flip == 1) { x = -x - width; startAngle = 180 - startAngle - arcAngle; }
        else if (flip == 2) { y = -y - height; startAngle = -startAngle - arcAngle; }
        // main actions
        int tx = x + getOriginX();
        int ty = y + getOriginY();
        // draing the arc
        g.setColor(color);
        if (fill) g.fillArc(tx, ty, width, height, startAngle, arcAngle);
        else g.drawArc(tx, ty, width, height, startAngle, arcAngle);
    }
    
    // draws round_rect
    public  void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean fill) {
        byte flip = getFlip();
        if (flip == 1) x = -x - width;
        else if (flip == 2) y = -y - height;
        // main actions
        int tx = x + getOriginX();
        int ty = y + getOriginY();
        // draing the round_rect
        g.setColor(color);
        if (fill) g.fillRoundRect(tx, ty, width, height, arcWidth, arcHeight);
        else g.drawRoundRect(tx, ty, width, height, arcWidth, arcHeight);
    }
    
    /**
     * All node coordinates are relative to this screen origin.
     */
    public abstract  int getOriginX();
    public abstract  int getOriginY();
    /**
     * moveTo receives each entered frame's offset, already mirrored.
     */
    public abstract  void moveTo(int x, int y);
    /**
     * 1 mirrors x and 2 mirrors y in every drawing helper.
     */
    public abstract  byte getFlip();
    public abstract void onLoopEnd();
}
