/*
 * Tests of the actors run under the Emulated runner, each against a freshly booted game. Through
 * the GameDriver helpers they start a chapter, press keys, step frames or poll a condition frame
 * by frame, and then read the public fields of Hero, Demon, Minion, Boss, Wall, Gem and Sorceress.
 * Two tests call the actors' constructors and update or paint directly, bypassing the board.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class ActorTest {

    @Test
    public void walkingScrollsTheEmptyWorldAndMovesTheHeroOnceEnemiesAreOut() {
        play(0);
        canvas.keyPressed(RIGHT);
        frames(10);
        // With no enemy out, the world scrolls under held RIGHT and the hero reaches x 120; once
        // an enemy is on the board, five more frames take the hero to 140 with the scroll
        // unchanged.
        assertEquals(120, Board.hero.x);
        assertTrue(Board.world.scrollX > 0);
        canvas.keyReleased(RIGHT);
        frames(1);
        // Stateid 5 is the standing state that the other tests wait for before sending the next
        // key.
        assertEquals(5, Board.hero.stateId);
        assertFalse(Board.world.fastMode);
        walkTo(1);
        assertEquals(1, board().enemies.size());
        int scroll = Board.world.scrollX;
        canvas.keyPressed(RIGHT);
        frames(5);
        assertEquals(140, Board.hero.x);
        assertEquals(scroll, Board.world.scrollX);
    }

    @Test
    public void laneKeysMoveTheHeroOneLaneAndSevenDoesNothingBeforeTheFireBolt() {
        play(0);
        press(UP);
        frames(4);
        // Lane 2 sits on baseline 268, and a second UP leaves the lane at 2; the four frames
        // between presses let each lane move finish.
        assertEquals(2, Board.hero.lane);
        assertEquals(268, Board.hero.y);
        assertEquals(5, Board.hero.stateId);
        press(UP);
        assertEquals(2, Board.hero.lane);
        press(DOWN);
        frames(4);
        press(DOWN);
        frames(4);
        assertEquals(0, Board.hero.lane);
        assertEquals(300, Board.hero.y);
        press(KEY_7);
        // In the first chapter KEY_7 leaves the hero standing, while from play(2) it puts the hero
        // in state 7.
        assertEquals(5, Board.hero.stateId);
    }

    @Test
    public void theMaceDamagesTheDemonInFrontWhichRecoversFromTheKnockback() {
        play(0);
        walkTo(1);
        final Demon demon = (Demon) board().enemies.elementAt(0);
        canvas.keyPressed(RIGHT);
        waitFor(new Until() {
            public boolean done() {
                // The strike waits until Hero.busy is 1 and the demon is idle, so the mace meets a
                // demon that can be knocked back.
                return Hero.busy == 1 && demon.mode == 0;
            }
        });
        canvas.keyReleased(RIGHT);
        frames(1);
        press(FIRE);
        // One mace hit leaves the demon at 20 health and in mode 3, from which it must return to 0
        // with hit cleared.
        assertEquals(20, demon.health);
        assertEquals(3, demon.mode);
        waitFor(new Until() {
            public boolean done() {
                return demon.mode == 0;
            }
        });
        assertFalse(demon.hit);
    }

    @Test
    public void theFireBoltFliesFromChapterThreeAndRecharges() {
        play(2);
        assertTrue(Board.hero.ready);
        press(KEY_7);
        assertEquals(7, Board.hero.stateId);
        waitFor(new Until() {
            public boolean done() {
                return Board.hero.dashing;
            }
        });
        frames(2);
        // Two frames into the dash the bolt's effectX has already passed 82.
        assertTrue(Board.hero.effectX > 82);
        waitFor(new Until() {
            public boolean done() {
                return !Board.hero.dashing;
            }
        });
        assertFalse(Board.hero.ready);
        // After the bolt lands, ready stays false for some time; within 50 frames it must be true
        // again.
        frames(50);
        assertTrue(Board.hero.ready);
    }

    @Test
    public void everyModelLoadsAndEachActorEndsItsOneShotSequences() throws Exception {
        play(3);
        Hero hero = Board.hero;
        hero.health = 100;
        hero.setState((byte) 2);
        Demon demon = new Demon(board().demonModel, 100, 284, 1);
        // A freshly built Demon starts on sequence 7.
        assertEquals(7, demon.animator.current);
        demon.setMode((byte) 6);
        Boss boss = Board.bossOne;
        boss.setState((byte) 4);
        Gem gem = Board.gem;
        Minion minion = new Minion(board().priestModel, 100, 284);
        minion.setState((byte) 3);
        Wall wall = new Wall(SpriteLoader.load("/game/wall/wall.anu", true, SpriteLoader2.getInstance()), 196, 0, (byte) 0, 100);
        Wall gate = new Wall(SpriteLoader.load("/game/gate/gate.anu", true, SpriteLoader2.getInstance()), 192, 0, (byte) 0, 300);
        Sorceress sorceress = new Sorceress(SpriteLoader.load("/game/boss2/sorceress.anu", true, SpriteLoader2.getInstance()), 200, 284);
        sorceress.setState((byte) 5);
        // Each actor is put into a play-once sequence and given 40 updates, enough for each of
        // them to reach onLoopEnd. A minion in state 3 counts tick once per update, so on the 31st
        // update tick passes 30 and removed is set.
        for (int i = 0; i < 40; i++) {
            hero.update();
            demon.update();
            boss.update();
            gem.update();
            minion.update();
            wall.update();
            gate.update();
            sorceress.update();
        }
        assertEquals(5, hero.stateId);
        assertFalse(hero.hurt);
        assertEquals(0, demon.mode);
        // The demon, boss and sorceress each end idle on a new lane, matching the baselines 268
        // for lane 2 and 300 for lane 0.
        assertEquals(268, demon.y);
        assertEquals(2, demon.lane);
        assertEquals(0, boss.stateId);
        assertEquals(268, boss.y);
        assertEquals(2, boss.lane);
        assertEquals(4, gem.mode);
        assertTrue(minion.removed);
        assertEquals(0, wall.stateId);
        assertEquals(320, wall.y);
        assertEquals(0, gate.stateId);
        assertEquals(0, sorceress.stateId);
        assertEquals(300, sorceress.y);
        assertEquals(0, sorceress.lane);
    }

    @Test
    public void aMirroredActorMirrorsTheArcsItDraws() {
        GameWorld model = new GameWorld(true);
        // A hand-built model with one sequence, one frame and one arc node, so only the arc is
        // drawn.
        model.sequenceRanges = new short[] {0, 0};
        model.frameData = new short[] {0, 0, 0, 0};
        model.frameNodeRanges = new short[] {0, 4};
        // one filled quarter arc, 0 to 90 degrees, in a 20x20 box above and right of the origin
        model.nodeData = new short[] {0, 0, -20, 3};
        model.arcData = new int[] {20, 20, 0, 90, 0xFF0000};
        Demon demon = new Demon(model, 100, 100, 0);
        demon.setDirection((byte) 1);
        // A new mutable MIDP image is filled white, so any pixel the arc leaves untouched reads
        // 0xFFFFFF.
        Image image = Image.createImage(240, 320);
        demon.paint(image.getGraphics());
        int[] pixel = new int[1];
        // mirrored across x, the box spans 80 to 100 and the arc fills its upper left quarter
        image.getRGB(pixel, 0, 1, 84, 84, 1, 1);
        // getRGB returns ARGB, so the alpha byte is masked off before comparing.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 96, 84, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void minionsWalkInAttackTheHeroAndDieUnderTheMace() {
        play(3);
        walkTo(1);
        final Minion minion = (Minion) board().minions.elementAt(0);
        // The minion spawns past the right edge and must walk in, stopping idle at or left of
        // anchorX - 36 before it attacks.
        assertTrue(minion.x > MenuUi.anchorX);
        waitFor(new Until() {
            public boolean done() {
                return minion.mode == 0 && minion.x <= MenuUi.anchorX - 36;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                return Board.hero.health < 200;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                // The strike is retried on every polled frame until the minion enters state 3,
                // since one hit need not finish its 40 health.
                strike(minion.x);
                return minion.mode == 3;
            }
        });
        waitFor(new Until() {
            public boolean done() {
                return board().minions.size() == 0;
            }
        });
    }
}
