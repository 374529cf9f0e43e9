package unnamed;

import static org.junit.Assert.assertTrue;

import com.draletix.j2me.midlet.MainMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the MIDlet that Emulated booted: stops the canvas's own frame thread and steps frames by
 * painting the canvas onto an off-screen image, feeding keys through the canvas in between.
 * MicroEmulator 2.0.4 instruments every class it loads with ASM 3, which cannot read lambdas, so
 * the tests use anonymous classes.
 */
public final class GameDriver {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, KEY_7 = 55;
    public static MainCanvas canvas;
    private static Graphics graphics;
    private static volatile boolean queued;

    // called by Emulated once the emulator has started the MIDlet
    public static void attach() throws InterruptedException {
        for (int i = 0; i < 100 && MainMidlet.mainCanvas == null; i++) {
            Thread.sleep(50);
        }
        canvas = MainMidlet.mainCanvas;
        Thread frameThread = canvas.thread;
        canvas.thread = null;
        frameThread.join();
        // the emulator's events queued so far (the showing of the canvas, which asks for a repaint)
        // run before this one; then the repaints asked for so far are painted by the emulator
        queued = false;
        Display.getDisplay(MainCanvas.midlet).callSerially(new Runnable() {
            public void run() {
                queued = true;
            }
        });
        while (!queued) {
            Thread.sleep(10);
        }
        canvas.serviceRepaints();
        graphics = Image.createImage(240, 320).getGraphics();
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
    }

    public abstract static class Until {
        public abstract boolean done();
    }

    // steps frames until the condition holds, failing after 3000
    public static void waitFor(Until condition) {
        for (int i = 0; i < 3000 && !condition.done(); i++) {
            frames(1);
        }
        assertTrue(condition.done());
    }

    public static void waitForState(final int state) {
        waitFor(new Until() {
            public boolean done() {
                return state() == state;
            }
        });
    }

    // a key pressed on one frame and released on the next
    public static void press(int key) {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    public static byte state() {
        return MenuUi.currentState;
    }

    public static Board board() {
        return canvas.stage;
    }

    // sound on, then through the intro to the main menu
    public static void toMenu() {
        press(LEFT_SOFT);
        waitForState(5);
        press(FIRE);
    }

    // plays chapter through the main menu's Continue, as if it were the saved one
    public static void play(int chapter) {
        MenuUi.chapterReached = chapter;
        toMenu();
        press(FIRE);
        press(LEFT_SOFT);
        waitForState(15);
    }

    // holds the right key (pressing it again whenever the hero stops) until the world has
    // scrolled to segment
    public static void walkTo(final int segment) {
        waitFor(new Until() {
            public boolean done() {
                if (Board.hero.stateId == 5) {
                    canvas.keyPressed(RIGHT);
                }
                return Board.world.segment >= segment;
            }
        });
        canvas.keyReleased(RIGHT);
        frames(1);
    }

    // moves the world to segment as if the earlier triggers had fired, so that the triggers of
    // segment fire on the next frame
    public static void skipTo(int segment) {
        Board b = board();
        Board.world.segment = segment;
        Board.world.scrollX = segment * MenuUi.anchorX;
        b.enemyWaveIndex = firstFrom(b.enemyWaveTriggers, segment);
        b.minionWaveIndex = firstFrom(b.minionWaveTriggers, segment);
        b.wallATriggerIndex = firstFrom(b.wallATriggers, segment);
        b.gateTriggerIndex = firstFrom(b.gateTriggers, segment);
        b.bossOneTriggerIndex = firstFrom(b.bossOneTriggers, segment);
        b.bossTwoTriggerIndex = firstFrom(b.bossTwoTriggers, segment);
        b.eventIndex = firstFrom(b.eventTriggerFrames, segment + 1);
    }

    private static int firstFrom(int[] triggers, int segment) {
        int i = 0;
        while (i < triggers.length && triggers[i] < segment) {
            i++;
        }
        return i;
    }

    // presses 5 when the target is within the mace's reach, else steps toward it
    public static void strike(int targetX) {
        if (Board.hero.stateId == 5) {
            if (Math.abs(targetX - Board.hero.x) < 64) {
                press(FIRE);
            } else {
                press(targetX > Board.hero.x ? RIGHT : LEFT);
            }
        } else {
            frames(1);
        }
    }
}
