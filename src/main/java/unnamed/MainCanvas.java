/*
 * A full-screen canvas that holds the menu, board and store screens and forwards updates, painting
 * and key events to the one that screenId selects. The constructor stores the midlet statically,
 * sizes MenuUi to the canvas, creates the screens, starts the repaint thread and opens the menu in
 * mode 1. The thread only requests repaints. paint() runs the active screen's update before its
 * draw, so logic advances once per completed paint.
 */
package unnamed;

import com.draletix.j2me.midlet.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
    
    public  Thread            thread; 
    
    public static MainMidlet  midlet;
    public    MenuScreen        menu;
    public    Board       stage;
    public    StoreScreen         store;
    
    // 0: menu, 1: game board, 2: store screen
    public    byte               screenId = 0; 
    /**
     * This is true for the duration of paint(). A paint that starts while it is true returns
     * without updating or drawing.
     */
    public   boolean            painting = false;
    
    public MainCanvas(MainMidlet _midlet) {
        midlet = _midlet;
        setFullScreenMode(true);
        
        MenuUi.setAnchor(getWidth(), getHeight());
        
        menu = new MenuScreen(this);
        stage = new Board(this);
        store = new StoreScreen(this);
        
        thread = new Thread(this);
        thread.start();
        
        setScreen((byte) 0, (byte) 1);
    }
    
    /**
     * These are left empty because a hidden canvas is detected instead by polling isShown() in
     * run().
     */
    public final void hideNotify() {}
    public final void showNotify() {}
        
    public final void run() {
        
        // The loop runs only while the thread field still refers to this thread, so replacing that
        // field ends the loop.
        while(thread == Thread.currentThread()) {
            try {
                // pause a running game while the canvas is hidden
                if((!this.isShown()) && (screenId == 1) && (Board.currentState == 15)) {
                    stage.changeState((byte) 16);
                }
                
                long startTime = System.currentTimeMillis();
                repaint();
    
                // repaint() only queues a paint, so the elapsed time mostly covers the request.
                // For example, 5 ms elapsed gives a 55 ms sleep, and anything over 60 ms gives a
                // sleep of 0.
                long delayTime = 60 - (System.currentTimeMillis() - startTime);
                if (delayTime < 0) { delayTime = 0; }
                    Thread.sleep(delayTime);
            } catch(Exception ex) {
                // The exception is printed and the loop carries on with the next cycle.
                System.out.println("Error in MainCanvas.run() :- " + ex);
            }
        }
    }
    
    public final void paint(Graphics g) {
        
        if(painting) return;
        
        painting = true;
        
        updateScreen();
        drawScreen(g);
        
        painting = false;
    }    
    
    /**
     * The id is stored first. Ids outside 0 to 2 match no screen, so updates, painting and keys
     * then do nothing.
     */
    public final void setScreen(byte id, byte mode) {
        screenId = id;
        switch(screenId) {
        case 0:
            menu.setState(mode);
            break;
        case 1:
            stage.changeState(mode);
            break;
        case 2:
        	store.setState(mode);
        	break;
        }
    }
    
    private void updateScreen() {
        switch(screenId) {
        case 0:
            menu.update();
            break;
        case 1:
            stage.updateFrame();
            break; 
        case 2:
        	store.update();
        	break;
        }
    }
    
    private void drawScreen(Graphics g) {
        switch(screenId) {
        case 0:
            menu.paint(g);
            break;
        case 1:
            stage.paintScene(g);
            break;
        case 2:
        	store.paint(g);
        	break;
        }
    }
    
    public final void keyPressed(int _key) {
        switch(screenId) {
        case 0:
            menu.setPressedKey(_key);
            break;
        case 1:
            stage.setPressedKey(_key);
            break;
        case 2:
        	store.setPressedKey(_key);
        	break;
        }
    }
    public final void keyReleased(int _key) {
        switch(screenId) {
        case 0:
            menu.setReleasedKey(_key);
            break;
        case 1:
            stage.setReleasedKey(_key);
            break;
        case 2:
        	store.setReleasedKey(_key);
        	break;
        }
    }
    
    public static void vibrate(int time){
        // Vibration is skipped when MenuUi.vibration is 0.
        if(MenuUi.vibration == 0) return;
        MainMidlet.display.vibrate(time);
    }
}
