/*
 * Each test starts from the MIDlet that Emulated boots and walks the menus with GameDriver's key
 * presses and frame steps. It checks MenuUi's static state, the canvas's menu fields, Sounds and
 * the saved record store. Main-menu cursor positions 0 to 7 lead to states 7 to 14.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class MenuTest {

    @Test
    public void rightSoftKeyStartsWithTheSoundOff() {
        press(RIGHT_SOFT);
        assertEquals(2, state());
        // The right soft key at the first prompt moves to state 2 with the volume at 0.
        assertEquals(0, Sounds.getVolume());
        assertEquals(7, Sounds.count);
        // a sound that fails to load (this emulator plays no AMR) leaves the others playable
        Sounds.loadSounds(new String[] {"/sounds/hit.amr", "/sounds/hit.mid"}, 50);
        Sounds.play(0, 1);
        Sounds.play(1, 1);
        assertEquals(50, Sounds.getVolume());
    }

    @Test
    public void introReadsTheSavedSettingsAndEndsInTheMainMenu() {
        // The settings are saved before the intro, in the order volume, vibration, an unchecked
        // third value, then the chapter reached.
        RecordManager.saveRecords(canvas.menu.recordStoreName, new String[] {"50", "0", "1", "2"});
        press(LEFT_SOFT);
        // The left soft key sets the volume to 100, and the saved "50" does not change it.
        assertEquals(100, Sounds.getVolume());
        assertEquals(2, state());
        // 41 frames per intro state; the saved vibration and chapter are read one frame into state
        // 4.
        frames(41);
        assertEquals(3, state());
        frames(41);
        assertEquals(4, state());
        frames(1);
        assertEquals(0, MenuUi.vibration);
        assertEquals(2, MenuUi.chapterReached);
        frames(10);
        assertEquals(5, state());
        assertNotNull(canvas.menu.splash);
        press(FIRE);
        assertEquals(6, state());
    }

    @Test
    public void mainMenuWrapsAndContinueWithoutASaveShowsThePopup() {
        toMenu();
        press(UP);
        // The cursor wraps: UP from 0 gives 7, and DOWN from 7 gives 0.
        assertEquals(7, canvas.menu.cursorMode);
        press(DOWN);
        assertEquals(0, canvas.menu.cursorMode);
        press(FIRE);
        assertEquals(6, state());
        // Continue with nothing saved stays in state 6 and sets scrollOffset to 1; while it is
        // set, DOWN leaves the cursor alone, and the right soft key clears it.
        assertEquals(1, MenuUi.scrollOffset);
        press(DOWN);
        assertEquals(0, canvas.menu.cursorMode);
        press(RIGHT_SOFT);
        assertEquals(0, MenuUi.scrollOffset);
        assertEquals(6, state());
    }

    @Test
    public void continueLoadsTheSavedChapter() {
        MenuUi.chapterReached = 2;
        toMenu();
        press(FIRE);
        assertEquals(7, state());
        press(LEFT_SOFT);
        assertEquals(1, canvas.screenId);
        assertEquals(2, Board.chapter);
        assertFalse(MenuUi.replayMode);
        waitForState(15);
    }

    @Test
    public void newGameScrollsTheStoryAsksOverASaveAndOpensTheCutscene() {
        MenuUi.chapterReached = 1;
        toMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(8, state());
        int top = canvas.menu.textY;
        frames(5);
        // The story text scrolls up 2 pixels a frame, so 5 frames move it by 10.
        assertEquals(top - 10, canvas.menu.textY);
        press(LEFT_SOFT);
        // With a chapter already saved, the first left soft key sets cursorMode to 1, and the
        // second one starts chapter 0.
        assertEquals(1, canvas.menu.cursorMode);
        press(LEFT_SOFT);
        assertEquals(1, canvas.screenId);
        assertEquals(0, Board.chapter);
        assertEquals(20, state());
        assertNotNull(board().cutsceneOne);
        press(FIRE);
        assertEquals(17, state());
    }

    @Test
    public void selectLevelReachesTheSavedChaptersAndReplaysTheChosenOne() {
        MenuUi.chapterReached = 1;
        toMenu();
        press(DOWN, 2);
        press(FIRE);
        assertEquals(9, state());
        // With chapterReached 1 there are two choices, 0 and 1, so two DOWNs from 0 wrap back to
        // 0.
        press(DOWN, 2);
        assertEquals(0, canvas.menu.cursorMode);
        press(UP);
        assertEquals(1, canvas.menu.cursorMode);
        press(FIRE);
        assertTrue(MenuUi.replayMode);
        assertEquals(1, Board.chapter);
        assertEquals(17, state());
    }

    @Test
    public void storyHelpAndAboutShowTheirTextsAndGoBack() {
        toMenu();
        press(DOWN, 3);
        press(FIRE);
        assertEquals(10, state());
        assertEquals(BitmapFont.wrapText(MenuUi.lightFont, MenuUi.texts[2][0], 210), canvas.menu.menuItems);
        // A caret splits lines, so the first line is "one".
        assertEquals("one", BitmapFont.wrapText(MenuUi.lightFont, "one^two ", 210).elementAt(0));
        press(RIGHT_SOFT);
        // Going back resets the cursor to 0, so DOWN 5 reaches position 5 (state 12), and later UP
        // 2 wraps from 0 to 6 (state 13).
        press(DOWN, 5);
        press(FIRE);
        assertEquals(12, state());
        press(RIGHT_SOFT);
        press(UP, 2);
        press(FIRE);
        assertEquals(13, state());
        assertEquals("Lane Fighter", ((String) canvas.menu.menuItems.elementAt(0)).trim());
        assertEquals("v 1.0.0", ((String) canvas.menu.menuItems.elementAt(1)).trim());
        press(RIGHT_SOFT);
        assertEquals(6, state());
    }

    @Test
    public void settingsStepTheVolumeToggleVibrationAndAreSavedOnExit() throws Exception {
        toMenu();
        press(DOWN, 4);
        press(FIRE);
        assertEquals(11, state());
        // Two presses on the first row leave the volume at 10; after DOWN, one press turns
        // vibration off.
        press(FIRE, 2);
        assertEquals(10, Sounds.getVolume());
        press(DOWN);
        press(FIRE);
        assertEquals(0, MenuUi.vibration);
        press(RIGHT_SOFT);
        // UP from the reset cursor reaches Exit, and the left soft key confirms it, which writes
        // the records.
        press(UP);
        press(FIRE);
        press(LEFT_SOFT);
        RecordStore store = RecordStore.openRecordStore(canvas.menu.recordStoreName, false);
        assertEquals("10", new String(store.getRecord(1)));
        assertEquals("0", new String(store.getRecord(2)));
    }
}
