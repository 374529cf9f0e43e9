package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.MainCanvas;
import unnamed.Sounds;

public class MainMidlet extends MIDlet {

    public static MainCanvas mainCanvas;
    public static Display display;
    public boolean started;

    public MainMidlet() {
        Config.init(this);
        display = Display.getDisplay(this);
    }

    /**
     * Creates and shows the game canvas the first time the midlet is started.
     */
    public void startApp() {
        // startApp runs again on every resume after a pause, and this flag stops a second canvas
        // from being built.
        if (!started) {
            try {
                mainCanvas = new MainCanvas(this);
                display.setCurrent(mainCanvas);
                started = true;
            } catch (Exception error) {
                System.out.println("Error in startApp() :- " + error);
                exitMidlet(true);
            }
        }
    }

    /**
     * Pause midlet.
     */
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Releases all sounds and exits the midlet.
     *
     * @param unconditional
     */
    public void exitMidlet(boolean unconditional) {
        // Players are released first because notifyDestroyed ends the midlet without calling
        // destroyApp.
        Sounds.releaseAll();
        destroyApp(unconditional);
        notifyDestroyed();
    }

}
