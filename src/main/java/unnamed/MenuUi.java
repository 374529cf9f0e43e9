/*
 * Keeps the shared state of a menu screen: the constructor loads the text table and two bitmap
 * fonts, and static fields hold the screen anchor and the last clip rectangle. Key events set
 * per-frame pressed and released masks. endFrame folds those masks into heldKeys and clears them,
 * so it has to run once after each frame's input has been handled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * UI menu
 */
public class MenuUi {
    public MainCanvas owner;

    public static int anchorX;
    public static int anchorY;

    public HttpRequest request;

    public Vector menuItems;
    public static byte previousState;
    public static byte currentState;
    public byte menuState;

    public static int scrollOffset;

    public static int chapterReached = -1;

    public byte frameCounter = 0;

    public byte cursorMode;

    public static byte vibration = 1;
    public static byte inputMode = 1;

    public static BitmapFont darkFont;
    public static BitmapFont lightFont;

    public static boolean replayMode;

    public String recordStoreName;

    public static String[][] texts;

    public int prevPressed = 0;
    public int prevReleased = 0;
    public int heldKeys = 0;
    public int pressedKeys = 0;
    public int releasedKeys = 0;

    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;

    public MenuUi(MainCanvas owner) {
        this.recordStoreName = "" + Config.getPrefix() + "default";
        this.owner = owner;
        texts = ImageLoader.loadTexts("/texts.txt");
        Image fontImg;
        fontImg = ImageLoader.load("/menu_dark.png");
        darkFont = new BitmapFont(fontImg, "/menufont.txt", 4);
        fontImg = ImageLoader.load("/menu_light.png");
        lightFont = new BitmapFont(fontImg, "/menufont.txt", 4);
    }

    public static void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    public static void drawSoftKeys(Graphics graphics, String leftLabel, String rightLabel) {
        // Null labels become empty strings, so both drawString calls below always get a string and
        // one side can be left blank.
        if (leftLabel == null) {
            leftLabel = "";
        }
        if (rightLabel == null) {
            rightLabel = "";
        }
        // 4|0x20 and 8|0x20 equal Graphics LEFT|BOTTOM and RIGHT|BOTTOM, placing the labels 2
        // pixels in from the bottom-left and bottom-right corners given by the anchor.
        darkFont.drawString(graphics, leftLabel, 2, anchorY - 2, 4 | 0x20);
        darkFont.drawString(graphics, rightLabel, anchorX - 2, anchorY - 2, 8 | 0x20);
    }

    public static void setClipRect(Graphics graphics, int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        // The static fields keep the last clip, so other code can read back or restore it.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void setPressedKey(int key) {
        // Each call replaces the mask rather than OR-ing into it, so only the last key pressed in
        // a frame is kept.
        pressedKeys = keyToMask(key);
    }

    public final void setReleasedKey(int key) {
        releasedKeys = keyToMask(key);
    }

    public final void endFrame() {
        prevPressed = pressedKeys;
        prevReleased = releasedKeys;

        // The press is added before the release is removed, so a key pressed and released in the
        // same frame ends up not held. For 1024, heldKeys gains 1024 and then loses it, while
        // prevPressed still shows it for one frame.
        heldKeys |= pressedKeys;
        heldKeys &= ~releasedKeys;

        pressedKeys = 0;
        releasedKeys = 0;
    }

    // Maps a key code to its bit in the key masks
    public static int keyToMask(int key) {
        // The negative and positive form of each code share one bit. Digits 48 to 57 map to 1
        // through 512, so '5' (53) gives 32. Unknown codes return 0 and leave the masks unchanged.
        switch (key) {
            case -6:
            case 6:
                return 32768;
            case -5:
            case 5:
                return 16384;
            case -4:
            case 4:
                return 8192;
            case -3:
            case 3:
                return 4096;
            case -2:
            case 2:
                return 2048;
            case -1:
            case 1:
                return 1024;
            case 48: //keypad zero
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            case 42: //keypad *
                return 262144;
            case 35: //keypad #
                return 524288;
            case -7:
            case 7:
                return 65536;
        }
        return 0;
    }
}
