package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite pack (.sqa): frames cut from one PNG. The file is big-endian: the PNG's resource path
 * (UTF), the frame count (short), then x, y, width and height of each frame (shorts).
 */
public final class SqaSprite {
    private Image sheet;
    private short[] frames;

    // name is a resource path without the leading "/"
    public SqaSprite(String name) throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
        try {
            sheet = Image.createImage(in.readUTF());
            frames = new short[in.readShort() << 2];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = in.readShort();
            }
        } finally {
            in.close();
        }
    }

    public int frameCount() {
        return frames.length >> 2;
    }

    public int frameWidth(int frame) {
        return frames[(frame << 2) + 2];
    }

    public int frameHeight(int frame) {
        return frames[(frame << 2) + 3];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        g.drawRegion(sheet, frames[frame << 2], frames[(frame << 2) + 1], frameWidth(frame), frameHeight(frame), Sprite.TRANS_NONE, x, y, anchor);
    }

    // Draws the frame mirrored left to right with its top-left corner at (x, y); every caller
    // passes 0 as the third argument.
    public void drawMirrored(Graphics g, int frame, int zero, int x, int y) {
        g.drawRegion(sheet, frames[frame << 2], frames[(frame << 2) + 1], frameWidth(frame), frameHeight(frame), Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
