/*
 * Checks that the first frame shows state 1 on screen 0 over the whole 240 × 320 screen, and that
 * confirming Exit saves the four setting records and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.GameDriver.*;

import com.draletix.j2me.midlet.MainMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Emulated.class)
public class StartTest {

    @Test
    public void startShowsTheSoundPromptOnTheWholeScreen() {
        frames(1);
        assertEquals(0, canvas.screenId);
        assertEquals(1, state());
        assertEquals(240, MenuUi.anchorX);
        assertEquals(320, MenuUi.anchorY);
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        toMenu();
        press(UP);
        press(FIRE);
        assertEquals(14, state());
        press(LEFT_SOFT);
        RecordStore store = RecordStore.openRecordStore(canvas.menu.recordStoreName, false);
        assertEquals(4, store.getNumRecords());
        assertEquals("100", new String(store.getRecord(1)));
        // No chapter has been reached in this run, so record 4 holds "-1".
        assertEquals("-1", new String(store.getRecord(4)));
        // Once Exit is confirmed, the emulator's current MIDlet is no longer the game's.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
    }
}
