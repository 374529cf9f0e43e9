/*
 * End-to-end tests of Board under the Emulated runner: each boots the game, reaches play through
 * the GameDriver helpers and drives whole chapters by keys and frame steps. state() values the
 * tests rely on are 17 while loading, 15 in play, 16 in the pause menu, 18 at a chapter's end, 20
 * in the closing cutscene and 6 after returning to the menu. Polling loops often refill the hero's
 * health or clear the enemies, so that random hits cannot end a run before the step under test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import com.draletix.j2me.midlet.MainMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class BoardTest {

    @Test
    public void loadingStepsThroughTheAssetsIntoPlay() {
        MenuUi.chapterReached = 0;
        toMenu();
        press(FIRE);
        canvas.keyPressed(LEFT_SOFT);
        frames(1);
        // Loading takes one step per frame, with MenuUi.scrollOffset counting the steps; by step 5
        // wallA exists and spawning is paused, and the next frame enters play.
        assertEquals(17, state());
        assertEquals(40, board().stepWidth);
        frames(1);
        assertEquals(1, MenuUi.scrollOffset);
        assertNotNull(board().hudSprites);
        frames(1);
        assertNotNull(Board.hero);
        frames(3);
        assertEquals(5, MenuUi.scrollOffset);
        assertNotNull(Board.wallA);
        assertTrue(Board.spawnPaused);
        frames(1);
        assertEquals(15, state());
    }

    @Test
    public void chapterOneSendsItsDemonWavesAndTheHealthPickUp() {
        play(0);
        walkTo(1);
        assertEquals(1, board().enemies.size());
        assertFalse(Board.spawnPaused);
        skipTo(6);
        frames(1);
        assertEquals(2, board().enemies.size());
        // After skipTo(6), one frame brings a second demon and one pending event.
        assertEquals(1, board().pendingEvents.size());
        board().enemies.removeAllElements();
        // Health is halved and the enemies removed, so walking on until the pick-up shows as
        // health back at 200 with the event consumed.
        Board.hero.health = 100;
        waitFor(new Until() {
            public boolean done() {
                if (Board.hero.stateId == 5 && Board.spawnPaused) {
                    canvas.keyPressed(RIGHT);
                }
                return Board.hero.health == 200;
            }
        });
        assertEquals(0, board().pendingEvents.size());
    }

    @Test
    public void breakingWallABeforeTheClosingWallArrivesWinsChapterOne() {
        play(0);
        skipTo(12);
        frames(1);
        assertTrue(board().wallsActive);
        // From skipTo(12) the walls become active and the camera locks; wallA can only be struck
        // once the camera frees.
        assertTrue(Board.cameraLocked);
        waitFor(new Until() {
            public boolean done() {
                return !Board.cameraLocked;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                strike(Board.wallA.x);
                return Board.wallA.stateId == 4;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                return state() == 18;
            }
        });
        assertTrue(board().levelWon);
    }

    @Test
    public void theClosingWallCrushesTheHeroAndRetryRebuildsTheChapter() {
        play(0);
        skipTo(12);
        final Wall first = Board.wallA;
        // Left alone, the closing wall ends the chapter lost with the hero at 0 health.
        waitForState(18);
        assertTrue(board().levelLost);
        assertEquals(0, Board.hero.health);
        press(LEFT_SOFT);
        assertEquals(15, state());
        assertEquals(200, Board.hero.health);
        // Retry rebuilds the chapter from segment 0 with a new wallA, inactive walls and full
        // health.
        assertTrue(Board.wallA != first);
        assertFalse(board().wallsActive);
        assertEquals(0, Board.world.segment);
    }

    @Test
    public void theWeaponPickUpGrantsTheFireBoltWhichDrivesTheFirstBossOff() {
        play(1);
        assertFalse(Board.hero.dashEnabled);
        skipTo(8);
        waitFor(new Until() {
            public boolean done() {
                if (Board.hero.stateId == 5) {
                    canvas.keyPressed(RIGHT);
                }
                return board().dialogVisible;
            }
        });
        canvas.keyReleased(RIGHT);
        assertTrue(Board.hero.dashEnabled);
        // The pick-up enables the dash, sets bounceRange 20 and opens the dialog for story stage
        // 1, which LEFT_SOFT closes.
        assertEquals(20, Board.hero.bounceRange);
        assertEquals(1, board().storyStage);
        press(LEFT_SOFT);
        assertFalse(board().dialogVisible);
        skipTo(15);
        frames(1);
        assertTrue(board().bossOneCharging);
        waitFor(new Until() {
            public boolean done() {
                return !board().bossOneCharging;
            }
        });
        // Boss one's charge ends at or left of anchorX - 42; the bolt is then fired whenever the
        // hero stands ready, until the boss reaches state 6.
        assertTrue(Board.bossOne.x <= MenuUi.anchorX - 42);
        waitFor(new Until() {
            public boolean done() {
                if (Board.hero.stateId == 5 && Board.hero.ready) {
                    press(KEY_7);
                }
                return Board.bossOne.stateId == 6;
            }
        });
        waitForState(18);
        assertTrue(board().levelWon);
        assertFalse(board().bossOneActive);
    }

    @Test
    public void theGateRegeneratesSendsDemonsAndOnceBrokenWithTheFieldClearWinsChapterThree() {
        play(2);
        skipTo(19);
        frames(1);
        assertTrue(board().gateActive);
        waitFor(new Until() {
            public boolean done() {
                return board().enemies.size() == 2;
            }
        });
        Board.gate.health = 250;
        frames(20);
        // The gate regenerates: 250 becomes 252 over 20 frames.
        assertEquals(252, Board.gate.health);
        board().enemies.removeAllElements();
        Board.gate.health = 0;
        waitFor(new Until() {
            public boolean done() {
                // Enemies are cleared on every frame, so the field stays clear while the gate is
                // struck.
                board().enemies.removeAllElements();
                strike(Board.gate.x);
                return Board.gate.stateId == 4;
            }
        });
        waitForState(18);
        assertTrue(board().levelWon);
    }

    @Test
    public void theTalkingBossDropsTheGemThatOpensTheLastPromptOfChapterFour() {
        play(3);
        skipTo(19);
        waitFor(new Until() {
            public boolean done() {
                return board().dialogVisible;
            }
        });
        // The first prompt is stage 2, and picking up the gem opens stage 3.
        assertEquals(2, board().promptStage);
        press(LEFT_SOFT);
        assertFalse(board().dialogVisible);
        Board.bossOne.health = 20;
        waitFor(new Until() {
            public boolean done() {
                // random rolls decide how often the boss hits, so the hero is kept alive
                Board.hero.health = 200;
                if (Board.hero.stateId == 5 && Board.hero.ready) {
                    press(KEY_7);
                }
                return board().gemActive;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                // One key press per frame walks the hero toward the gem.
                press(Board.gem.x > Board.hero.x ? RIGHT : LEFT);
                return board().dialogVisible;
            }
        });
        assertEquals(3, board().promptStage);
        press(LEFT_SOFT);
        waitForState(18);
        assertTrue(board().levelWon);
    }

    @Test
    public void theSorceressTalksFiresTheSpikesAndHerGemEndsTheGameWithTheClosingCutscene() {
        play(4);
        walkTo(2);
        waitFor(new Until() {
            public boolean done() {
                return board().dialogVisible;
            }
        });
        // Three LEFT_SOFT presses step through the sorceress's prompts to stage 6.
        press(LEFT_SOFT, 3);
        assertFalse(board().dialogVisible);
        assertEquals(6, board().promptStage);
        waitFor(new Until() {
            public boolean done() {
                return board().spikeStateB == 1;
            }
        });
        Board.bossTwo.health = 20;
        waitFor(new Until() {
            public boolean done() {
                Hero hero = Board.hero;
                hero.health = 200;
                if (hero.stateId == 5 && Board.bossTwo.stateId == 0) {
                    // The hero first steps toward the sorceress's lane and fires only when they
                    // share it and she is idle.
                    if (hero.lane != Board.bossTwo.lane) {
                        press(hero.lane < Board.bossTwo.lane ? UP : DOWN);
                    } else if (hero.ready) {
                        press(KEY_7);
                    }
                }
                return board().gemActive;
            }
        });
        // The spike row is off once her gem appears.
        assertFalse(board().spikeRowActive);
        waitFor(new Until() {
            public boolean done() {
                press(Board.gem.x > Board.hero.x ? RIGHT : LEFT);
                return state() == 18;
            }
        });
        assertTrue(board().gameWon);
        press(LEFT_SOFT);
        assertEquals(20, state());
        assertNotNull(board().cutsceneTwo);
        press(LEFT_SOFT);
        assertEquals(0, canvas.screenId);
        // After the closing cutscene, LEFT_SOFT returns to menu screen 0 in state 6.
        assertEquals(6, state());
    }

    @Test
    public void aWinSavesTheReachedChapterAndLoadsTheNext() throws Exception {
        play(0);
        board().levelWon = true;
        frames(1);
        assertEquals(18, state());
        assertEquals(1, Board.chapter);
        // A win stores the reached chapter as the text "1" in record 4 and advances Board.chapter.
        assertEquals("1", new String(RecordStore.openRecordStore(board().recordStoreName, false).getRecord(4)));
        press(LEFT_SOFT);
        waitForState(15);
        assertNotNull(Board.bossOne);
        assertEquals(1, Board.chapter);
    }

    @Test
    public void replayModeReplaysTheChapterAndTheRightSoftKeyReturnsToTheMenu() {
        MenuUi.chapterReached = 1;
        toMenu();
        press(DOWN, 2);
        press(FIRE);
        press(FIRE);
        waitForState(15);
        walkTo(1);
        board().levelWon = true;
        frames(1);
        assertEquals(18, state());
        // In replay a win keeps Board.chapter at 0, and LEFT_SOFT replays the same chapter from
        // segment 0 instead of advancing.
        assertEquals(0, Board.chapter);
        press(LEFT_SOFT);
        assertEquals(15, state());
        assertFalse(board().levelWon);
        assertEquals(0, Board.world.segment);
        board().levelLost = true;
        frames(1);
        // After a loss in replay, RIGHT_SOFT leaves for the menu, which is done once its
        // background is set and scrollOffset is back to 0.
        press(RIGHT_SOFT);
        assertEquals(0, canvas.screenId);
        waitFor(new Until() {
            public boolean done() {
                return canvas.menu.background != null && MenuUi.scrollOffset == 0;
            }
        });
        assertEquals(6, state());
    }

    @Test
    public void thePauseMenuResumesChangesTheSettingsAndQuitsAfterConfirming() {
        play(0);
        press(LEFT_SOFT);
        assertEquals(16, state());
        assertEquals("Volume - 100", board().menuLabels[1]);
        press(DOWN);
        press(FIRE);
        // FIRE on a settings row flips it: volume from 100 to 0, then vibration to off.
        assertEquals("Volume - 0", board().menuLabels[1]);
        press(DOWN);
        press(FIRE);
        assertEquals("Vibration - Off", board().menuLabels[2]);
        press(UP, 2);
        press(FIRE);
        assertEquals(15, state());
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        // Choosing quit raises scrollOffset to 1 for the confirmation; RIGHT_SOFT cancels it, and
        // confirming with LEFT_SOFT returns to screen 0 with chapterReached reset.
        assertEquals(1, MenuUi.scrollOffset);
        press(RIGHT_SOFT);
        assertEquals(0, MenuUi.scrollOffset);
        press(FIRE);
        press(LEFT_SOFT);
        assertEquals(0, canvas.screenId);
        assertEquals(0, MenuUi.chapterReached);
    }

    @Test
    public void playPausesWhenTheCanvasIsHidden() throws Exception {
        play(0);
        canvas.thread = new Thread(canvas);
        canvas.thread.start();
        MainMidlet.display.setCurrent(new Form(""));
        // Once another Displayable is current, the running loop must reach state 16 within 100
        // polls of 20 ms, about two seconds.
        for (int i = 0; i < 100 && state() != 16; i++) {
            Thread.sleep(20);
        }
        // The thread is kept before the field is cleared, because join needs the thread object
        // after canvas.thread no longer holds it.
        Thread loop = canvas.thread;
        canvas.thread = null;
        loop.join();
        assertEquals(16, state());
    }
}
