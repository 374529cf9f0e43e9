/*
 * Runs the playable chapters of a lane-based side-scrolling fighter. changeState stores the
 * current mode in currentState (15 play, 16 pause menu, 17 staged loading, 18 result prompt,
 * 20 cutscene), and updateFrame and paintScene both switch on that value every frame. Loading does
 * one loadStageAssets step per frame, indexed by scrollOffset, and ends in resetStage, which
 * rebuilds the flags and the per-chapter trigger tables keyed on world.segment. Each play frame
 * checks hits, runs the demon, minion and boss AI, moves the actors, then fires the next due entry
 * of each trigger table. Shared actors live in static fields so the static hit helpers can reach
 * them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board extends MenuUi {

    // Loading progress
    public int stepCount;
    /**
     * Together with stepCount above, this sizes the loading bar. paintScene fills scrollOffset *
     * stepWidth of a 200-pixel track, so five steps give 40 pixels each. Three steps give 200 / 3
     * = 66 each, so the full bar stops at 198.
     */
    public int stepWidth;

    // Core gameplay objects
    public static Backdrop world;
    /**
     * The hero is static, like world, so the static helpers checkBossOneHit, updateBossOne,
     * checkBossTwoHit, updateBossTwo and checkGateHit can read and damage him. Every chapter load
     * replaces him with a new Hero at half the screen width in the middle lane.
     */
    public static Hero hero;
    /**
     * Built in chapter 1 with variant 0 and in chapter 3 with variant 1. The variant decides
     * whether defeat sends the boss off screen to end the level or drops the gem. It also sets
     * which maximum health the HUD bar divides by, 70 or 120.
     */
    public static Boss bossOne;
    /**
     * Built only in chapter 4. Her HUD bar treats 180 as full health, and the end of her defeat
     * animation drops the gem and stops the spike lanes.
     */
    public static Sorceress bossTwo;
    /**
     * Chapter 0 wall pair. wallA (type 0) starts at x 196 and takes damage in checkWallHit. wallB
     * (type 1) starts at x 2420, y 320 and is the wall checkGateHit tests against the hero.
     * updateFrame recomputes both positions from world offsets every frame while wallsActive is
     * set.
     */
    public static Wall wallA;
    public static Wall wallB;
    /**
     * Gem dropped by a defeated boss. In chapter 3 it is kind 1 and opens the next story prompt;
     * in chapter 4 it is kind 0 and wins the game, as handled in updateGem.
     */
    public static Gem gem;
    /**
     * Chapter 2 gate, a Wall built with 300 health. updateFrame regenerates it up to that value,
     * and checkWallHit uses 200 and 100 as its damage-stage thresholds.
     */
    public static Wall gate;
    /**
     * Index of the current chapter, 0 to 4. It selects the asset steps, the trigger tables and the
     * rebuild code. Outside replay mode, the win prompt in changeState raises it by one (never past
     * 4) before the player answers, which is why several state-18 handlers unload chapter - 1.
     */
    public static byte chapter;
    /**
     * Animation models loaded through SpriteLoader and passed to entity constructors.
     * spawnEnemyWave and spawnMinionWave keep building new Demon and Minion objects from
     * demonModel and priestModel during play, so those must stay set while the chapter runs.
     */
    public GameWorld bheemaModel;
    public GameWorld demonModel;
    public GameWorld bossOneModel;
    public GameWorld sorceressModel;
    public GameWorld wallModel;
    public GameWorld gemModel;
    public GameWorld priestModel;
    public GameWorld gateModel;
    /**
     * Live Demon objects of the current wave. spawnEnemyWave and spawnRandomEnemies replace the
     * whole Vector. An empty Vector is one of the conditions for walking the hero back to the
     * centre and for winning at the gate.
     */
    public Vector enemies;
    /**
     * Live Minion objects, filled only from the chapter 3 tables. An empty Vector counts as
     * cleared in the same way as enemies.
     */
    public Vector minions;
    /**
     * Integer ids of power ups lying on the ground. spawnEvent always stores exactly one entry,
     * and only element 0 is ever read, drawn or removed.
     */
    public Vector pendingEvents;
    public static Image maceImage;
    public static Image bossEffectsImage;
    public static Image sorceressEffectsImage;
    public static Image spikeImage;
    public static Image priestEffectsImage;
    /**
     * Sprite sheet for the HUD and the story portraits. buildPrompt measures frames 7, 8 and 9 of
     * it, so it has to be loaded before resetStage runs.
     */
    public SqaSprite hudSprites;
    public SqaSprite weaponSprites;
    public SqaSprite healthSprites;
    public SqaSprite indicatorSprites;
    public SqaSprite cutsceneOne;
    public SqaSprite cutsceneTwo;
    public SqaSprite fireSprites;

    // Execution state
    public static boolean spawnPaused;
    /**
     * Together with spawnPaused above. While spawnPaused is true, no hit checks, AI or updates run
     * for demons, minions, bosses, walls, gate or gem, and demons, minions and the first boss are
     * not painted. While cameraLocked is true, the pressed keys are not passed to hero.handleKeys
     * during scripted movement.
     */
    public static boolean cameraLocked;
    /**
     * Set when the walls arrive, and cleared once wallA has stopped moving and finished its
     * state-5 animation. Until then the walls cannot count as open.
     */
    public boolean wallAOpening;
    public boolean wallsActive;
    /**
     * Once true, wallB's tick grows by 2 each frame, as long as the hero is not in state 3 and
     * wallA is not broken.
     */
    public boolean wallsOpen;
    public boolean gateActive;
    public boolean bossOneActive;
    public boolean bossOneCharging;
    public boolean bossTwoActive;
    public boolean bossTwoCharging;
    public boolean gemActive;
    public boolean levelWon;
    public boolean levelLost;
    /**
     * Set only by collecting the kind-0 gem. In state 18 it sends a confirmed win to the state-20
     * cutscene instead of loading another chapter, and it reduces the result screen to a single Ok
     * key.
     */
    public boolean gameWon;
    /**
     * Runs for 31 frames after the hero has been walked back to the centre, while paintCountdown
     * draws the blinking indicator.
     */
    public boolean countdownActive;
    /**
     * True only in chapter 4, where it enables the three fire spikes. It is cleared when the
     * sorceress's defeat animation ends.
     */
    public boolean spikeRowActive;
    /**
     * While true, the play frame only waits for the 0x8000 bit, which calls advancePrompt, and
     * paintScene draws the prompt band over the game.
     */
    public boolean dialogVisible;
    /**
     * Each index points at the next unused entry of its trigger array. updateFrame compares only
     * that one entry with world.segment and advances the index on a match. So every trigger fires
     * once, and each array must be in ascending segment order, or the later entries never fire.
     */
    public int wallATriggerIndex;
    public int gateTriggerIndex;
    public int enemyWaveIndex;
    public int minionWaveIndex;
    public int bossOneTriggerIndex;
    public int bossTwoTriggerIndex;
    public int eventIndex;
    public int eventTimer;
    public int countdownTicks;
    /**
     * These arrays hold the world segments at which each scripted event starts. An empty array
     * means that event never happens in the chapter.
     */
    public int[] wallATriggers;
    public int[] gateTriggers;
    public int[] enemyWaveTriggers;
    public int[] minionWaveTriggers;
    public int[] bossOneTriggers;
    public int[] bossTwoTriggers;
    /**
     * Unlike the other triggers, these values are compared with world.segment + 1, so a power up
     * appears one segment early. The same value times anchorX, plus eventOffsetX, gives its
     * position before scrollX is subtracted.
     */
    public int[] eventTriggerFrames;
    /**
     * Parallel to enemyWaveTriggers: entry k is the number of demons in wave k. It must not exceed
     * the length of row k of enemyXPositions, enemyYPositions and enemyDifficulties, because
     * spawnEnemyWave reads those rows by position.
     */
    public int[] enemyWaveCounts;
    /**
     * Spawn x of each demon in screen coordinates. anchorX + 37 and similar values start just past
     * the right edge; negative values start just past the left edge.
     */
    public int[][] enemyXPositions;
    public int[][] enemyYPositions;               // each element is a laneY(...) value
    /**
     * Difficulty of each demon, the fourth Demon constructor argument. Chapters 0 and 1 use only
     * 0, while chapters 2 and 3 mix 0 and 1.
     */
    public int[][] enemyDifficulties;
    /**
     * Minion counterparts of the enemy tables, read by spawnMinionWave. resetStage rebuilds them
     * only in chapters 3 and 4, which is enough because the other chapters have no minion
     * triggers.
     */
    public int[] minionWaveCounts;
    public int[][] minionXPositions;
    public int[][] minionYPositions;
    /**
     * For each power up, the x added to anchorX * trigger value and the baseline y it is drawn on.
     * Every chapter uses half the screen width and the middle lane.
     */
    public int[] eventOffsetX, eventOffsetY;
    public int[] eventIds;                  // 0: weapon, 1: health
    /**
     * 0 while the power up waits and flashes. 1 from the frame checkEventProximity sees the hero
     * touch it until updateEvent removes it.
     */
    public int eventPhase;

    // Story sequence
    public int storyStage;
    /**
     * Flips between 0 and 2 every fourth frame in paintCountdown, shifting the indicator by two
     * pixels. storyStage above counts weapon pickups: 1 grants the fire bolt and 2 the stronger
     * mace. Chapters 2 to 4 start it at 1 or 2 so earlier upgrades still count.
     */
    public int blinkPhase;
    /**
     * Current frame of the fire sprite sheet. It advances every fourth frame and wraps to 0 after
     * the last frame.
     */
    public int fireFrame;
    /**
     * World x of the spike in lane 2 (A), lane 1 (B) and lane 0 (C). resetStage puts them at 696,
     * 708 and 720. Their screen x is the value minus world.scrollX.
     */
    public int spikeLaneA;
    public int spikeLaneB;
    public int spikeLaneC;
    /**
     * State of each spike: 0 resting, 1 sliding toward the left edge, 2 sliding back.
     * updateSpikeLanes starts a spike only when the other two are resting.
     */
    public int spikeStateA;
    public int spikeStateB;
    public int spikeStateC;
    /**
     * Index into stageMessages and into the layout switches of buildPrompt and paintPrompt. The
     * chapters start it at 0, 0, 1, 2 and 4, and advancePrompt moves it forward through the
     * dialogue.
     */
    public int promptStage;
    /**
     * Entries 0 and 1 are the weapon-pickup messages shown when storyStage becomes 1 and 2.
     * Entries 2 and 3 are the chapter 3 dialogue, and entries 4 to 6 the chapter 4 dialogue.
     */
    public String[] stageMessages = {"Well done!! You have acquired the fire bolt!! ^Press 7 to use it.", "Well done!! You have acquired a stronger mace!!", "It can't be!! But this time I shall banish you forever!!", "Bheema!! Save us... The sorceress has turned us all to stone", "Release my brothers and I shall spare your life...", "Forget them... Be mine forever and I shall set them free!!", "You leave me no option, prepare to die!!"};
    /**
     * Result texts that changeState wraps into menuItems when state 18 starts.
     */
    public String retryPrompt = "You have failed. ^^Retry?";
    public String levelCompletePrompt = "Level Complete!! ^^Proceed?";
    public String replayPrompt = "Level Complete!! ^^Play again?";

    /**
     * Copy of texts[4] in which items 1 and 2 get the current volume and the vibration
     * label appended. activateMenuItem rewrites those two entries whenever they change.
     */
    public String[] menuLabels;
    /**
     * Wrapped lines of texts[0][15], shown in the info box while scrollOffset is 1 in the pause
     * menu.
     */
    public Vector optionList;
    /**
     * Pixel height of one info-box line. It sets both the box size and where the text is placed.
     */
    public int lineSpacing = 20;

    // Definitions
    public int[] weaponFrames = {
        2, 2, 2, 2, 3, 2, 0
    };

    // Lifecycle
    public Board(MainCanvas mainCanvas) {
        // No chapter data exists after construction. world, hero and the trigger tables are
        // created by loadStageAssets and resetStage once state 17 runs.
        super(mainCanvas);
        int[] offsetX = {
            -16, -28, -33, -12
        };
        int[] offsetY = {
            -35, -75, -22, -34
        };
    }

    /**
     * Enters a new mode. The old currentState moves to previousState and currentState
     * becomes next, so currentState always holds the current mode that updateFrame and
     * paintScene switch on. scrollOffset is zeroed on every change because it serves as the
     * loading step counter in states 17 and 20 and as the info-box flag in state 16.
     */
    public final void changeState(byte next) {
        previousState = currentState;
        currentState = next;
        scrollOffset = 0;
        switch (currentState) {
            case 15:
                // Entering play rebuilds the chapter only after a finished level: a win replays
                // when replayMode is set, and a loss always retries. Coming from loading, both
                // flags are false after resetStage, so nothing is rebuilt. The pause menu resumes by
                // setting currentState directly, so it never reaches this code.
                if (levelWon) {
                    if (replayMode) {
                        // Play same level again (replay)
                        switch (chapter) {
                            case 0:
                                // Level - 1
                            {
                                // The rebuild reuses the loaded models. world.clear and
                                // hero.reset(true) reset the existing objects, and only the
                                // chapter's walls, gate, boss position or gem are recreated, with
                                // the same values loadStageAssets uses.
                                world.resetState();
                                hero.reset(true);
                                wallA = new Wall(wallModel, 196, 0, (byte) 0, 100);
                                wallB = new Wall(wallModel, 2420, 320, (byte) 1, 100);
                                break;
                            }

                            case 1:
                                // Level - 2
                            {
                                world.resetState();
                                hero.reset(true);
                                // Puts the boss past the right edge so the charge-in in
                                // updateFrame can scroll it into view. For a width of 240 this is
                                // 240 + 120 - 28 - 27 - 10 = 295, and the charge stops once x is
                                // at most 240 - 42 = 198.
                                bossOne.x = (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10;
                                bossOne.y = laneY((byte) 1);
                                bossOne.variant = 0;
                                bossOne.reset();
                                break;
                            }

                            case 2:
                                // Level - 3
                            {
                                world.resetState();
                                hero.reset(true);
                                gate = new Wall(gateModel, 192, 0, (byte) 0, 300);
                                break;
                            }

                            case 3:
                                // Level - 4
                            {
                                world.resetState();
                                hero.reset(true);
                                bossOne.x = (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10;
                                bossOne.y = laneY((byte) 1);
                                bossOne.variant = 1;
                                bossOne.reset();
                                gem = new Gem(gemModel, 122, 240, (byte) 1);
                                break;
                            }

                            case 4:
                                // Level - 5
                            {
                                world.resetState();
                                hero.reset(true);
                                // The sorceress starts at (anchorX + anchorX / 2 - 28) - 40, which
                                // is 292 for a width of 240. She charges in until her x is at most
                                // anchorX - 40.
                                bossTwo.x = (anchorX + (anchorX >> 1) - 28) - 4 * 10;
                                bossTwo.y = laneY((byte) 1);
                                bossTwo.reset();
                                gem = new Gem(gemModel, 122, 240, (byte) 0);
                                break;
                            }
                        }

                        // resetStage must follow the rebuild. It restores every flag, trigger
                        // index and table, and it also resets storyStage and promptStage to the
                        // chapter's starting values.
                        resetStage();
                        return;
                    }
                } else if (levelLost) {
                    // A loss rebuilds exactly as a replay does, whether or not replayMode is set.
                    switch (chapter) {
                        case 0:
                            // Level - 1
                        {
                            world.resetState();
                            hero.reset(true);
                            wallA = new Wall(wallModel, 196, 0, (byte) 0, 100);
                            wallB = new Wall(wallModel, 2420, 320, (byte) 1, 100);
                            break;
                        }

                        case 1:
                            // Level - 2
                        {
                            world.resetState();
                            hero.reset(true);
                            bossOne.x = (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10;
                            bossOne.y = laneY((byte) 1);
                            bossOne.variant = 0;
                            bossOne.reset();
                            break;
                        }

                        case 2:
                            // Level - 3
                        {
                            world.resetState();
                            hero.reset(true);
                            gate = new Wall(gateModel, 192, 0, (byte) 0, 300);
                            break;
                        }

                        case 3:
                            // Level - 4
                        {
                            world.resetState();
                            hero.reset(true);
                            bossOne.x = (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10;
                            bossOne.y = laneY((byte) 1);
                            bossOne.variant = 1;
                            bossOne.reset();
                            gem = new Gem(gemModel, 122, 240, (byte) 1);
                            break;
                        }

                        case 4:
                            // Level - 5
                        {
                            world.resetState();
                            hero.reset(true);
                            bossTwo.x = (anchorX + (anchorX >> 1) - 28) - 4 * 10;
                            bossTwo.y = laneY((byte) 1);
                            bossTwo.reset();
                            gem = new Gem(gemModel, 122, 240, (byte) 0);
                            break;
                        }
                    }

                    resetStage();
                }
                return;
            // Opening the pause menu copies the labels, so appending values never changes
            // texts[4]. vibration, which is toggled between 0 and 1, selects texts[0][17] or
            // texts[0][18] for item 2.
            case 16:
                // In-game menu
                menuLabels = new String[texts[4].length];
                System.arraycopy(texts[4], 0, menuLabels, 0, menuLabels.length);
                menuLabels[1] = texts[4][1] + " - " + Sounds.getVolume();
                menuLabels[2] = texts[4][2] + " - " + texts[0][17 + vibration];
                // Highlights the first item, which resumes play.
                cursorMode = 0;

                scrollOffset = 0;
                return;
            case 17: {
                // Start loading the chapter
                Sounds.stopAll();
                // Sets how many one-frame steps loadStageAssets needs. Chapters 0 to 3 have five
                // asset steps (scrollOffset 0 to 4), and chapter 4 has three.
                switch (chapter) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Prepare loading bar for 5 steps
                        stepCount = 5;
                        stepWidth = 200 / stepCount;
                        return;
                    case 4:
                        stepCount = 3;
                        stepWidth = 200 / stepCount;
                        return;
                }
                return;
            }
            case 18: {
                // Result prompt: the text is wrapped to anchorX - 40 into menuItems, which
                // paintRetryScreen or paintDefeatScreen then draws. A win calls
                // Sounds.play(1, 1) and a loss Sounds.play(2, 1).
                menuItems = new Vector();
                if (replayMode) {
                    if (levelWon) {
                        // Replay
                        menuItems = BitmapFont.wrapText(darkFont, this.replayPrompt, anchorX - 40);
                        Sounds.play(1, 1);
                        return;
                    } else if (levelLost) {
                        // Try again
                        menuItems = BitmapFont.wrapText(darkFont, this.retryPrompt, anchorX - 40);
                        Sounds.play(2, 1);
                        return;
                    }
                } else {
                    // Normal play: a win advances chapter straight away, so when the player
                    // confirms, chapter already names the next chapter and the finished one is
                    // chapter - 1. Chapter 4 stays 4.
                    if (levelWon) {
                        // Next level
                        menuItems = BitmapFont.wrapText(darkFont, this.levelCompletePrompt, anchorX - 40);
                        Sounds.play(1, 1);
                        if (chapter < 4) {
                            chapter = (byte) (chapter + 1);
                        } else {
                            chapter = 4;
                        }
                    } else if (levelLost) {
                        // Try again
                        menuItems = BitmapFont.wrapText(darkFont, this.retryPrompt, anchorX - 40);
                        Sounds.play(2, 1);
                    }
                    // chapterReached is then saved with the other settings by
                    // showResultsDialog, after a win or a loss.
                    chapterReached = chapter;
                    // Save progress
                    showResultsDialog();
                }
                return;
            }
            // Cutscene mode needs no setup here. scrollOffset is already 0, so the first state-20
            // frame loads the cutscene sheet.
            case 20:
                return;
        }
        return;
    }

    /**
     * Loads one step of the current chapter, chosen by scrollOffset, which updateFrame raises
     * after each call. Step 0 must create world because updateFrame calls world.loadNext right
     * after every step. The last step calls resetStage, which needs hudSprites from step 0 for
     * buildPrompt. Chapters 0 to 3 use steps 0 to 4; chapter 4 packs its work into steps 0 to 2.
     */
    private void loadStageAssets() {
        try {
            switch (chapter) {
                case 0:
                    switch (scrollOffset) {
                        case 0: {
                            world = new Backdrop(this);
                            // Hud
                            hudSprites = new SqaSprite("game/hud/hud.sqa");
                            indicatorSprites = new SqaSprite("game/indicator/indicator.sqa");
                            break;
                        }
                        case 1: {
                            // Loading some hero anims
                            bheemaModel = SpriteLoader.load("/game/bheema/bheema.anu", true, SpriteLoader2.getInstance());
                            // The hero starts at half the screen width in the middle lane, whose
                            // baseline is y 284.
                            hero = new Hero(bheemaModel, (anchorX >> 1), laneY((byte) 1));
                            maceImage = Image.createImage("/game/bheema/mace.png");
                            break;
                        }
                        case 2: {
                            demonModel = SpriteLoader.load("/game/demon/demon.anu", true, SpriteLoader2.getInstance());
                            break;
                        }
                        case 3: {
                            wallModel = SpriteLoader.load("/game/wall/wall.anu", true, SpriteLoader2.getInstance());
                            // These positions must match the rebuild in changeState and the wall
                            // scrolling in updateFrame, which recomputes wallA.x from 196 and
                            // wallB.x from 2420.
                            wallA = new Wall(wallModel, 196, 0, (byte) 0, 100);
                            wallB = new Wall(wallModel, 2420, 320, (byte) 1, 100);
                            spikeImage = Image.createImage("/game/wall/spike.png");
                            break;
                        }
                        case 4: {
                            weaponSprites = new SqaSprite("game/powerups/weapon.sqa");
                            healthSprites = new SqaSprite("game/powerups/healthRestore.sqa");
                            // Get started with the level
                            resetStage();
                            break;
                        }
                    }
                    break;
                case 1:
                    switch (scrollOffset) {
                        case 0: {
                            world = new Backdrop(this);
                            // Hud
                            hudSprites = new SqaSprite("game/hud/hud.sqa");
                            indicatorSprites = new SqaSprite("game/indicator/indicator.sqa");
                            break;
                        }
                        case 1: {
                            // Loading some hero anims
                            bheemaModel = SpriteLoader.load("/game/bheema/bheema.anu", true, SpriteLoader2.getInstance());
                            hero = new Hero(bheemaModel, (anchorX >> 1), laneY((byte) 1));
                            maceImage = Image.createImage("/game/bheema/mace.png");
                            break;
                        }
                        case 2: {
                            demonModel = SpriteLoader.load("/game/demon/demon.anu", true, SpriteLoader2.getInstance());
                            break;
                        }
                        case 3: {
                            bossOneModel = SpriteLoader.load("/game/boss1/boss.anu", true, SpriteLoader2.getInstance());
                            // Variant 0 here: when its health runs out, the boss runs off screen
                            // and the level is won.
                            bossOne = new Boss(bossOneModel, (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10, laneY((byte) 1), 0);
                            bossEffectsImage = Image.createImage("/game/boss1/effects.png");
                            break;
                        }
                        case 4: {
                            weaponSprites = new SqaSprite("game/powerups/weapon.sqa");
                            healthSprites = new SqaSprite("game/powerups/healthRestore.sqa");
                            // Get started with the level
                            resetStage();
                            break;
                        }
                    }
                    break;
                case 2:
                    switch (scrollOffset) {
                        case 0: {
                            world = new Backdrop(this);
                            // Hud
                            hudSprites = new SqaSprite("game/hud/hud.sqa");
                            indicatorSprites = new SqaSprite("game/indicator/indicator.sqa");
                            break;
                        }
                        case 1: {
                            // Loading some hero anims
                            bheemaModel = SpriteLoader.load("/game/bheema/bheema.anu", true, SpriteLoader2.getInstance());
                            hero = new Hero(bheemaModel, (anchorX >> 1), laneY((byte) 1));
                            maceImage = Image.createImage("/game/bheema/mace.png");
                            break;
                        }
                        case 2: {
                            demonModel = SpriteLoader.load("/game/demon/demon.anu", true, SpriteLoader2.getInstance());
                            break;
                        }
                        case 3: {
                            gateModel = SpriteLoader.load("/game/gate/gate.anu", true, SpriteLoader2.getInstance());
                            gate = new Wall(gateModel, 192, 0, (byte) 0, 300);
                            break;
                        }
                        case 4: {
                            weaponSprites = new SqaSprite("game/powerups/weapon.sqa");
                            healthSprites = new SqaSprite("game/powerups/healthRestore.sqa");
                            // Get started with the level
                            resetStage();
                            break;
                        }
                    }
                    break;
                case 3:
                    switch (scrollOffset) {
                        case 0: {
                            world = new Backdrop(this);
                            // Hud
                            hudSprites = new SqaSprite("game/hud/hud.sqa");
                            indicatorSprites = new SqaSprite("game/indicator/indicator.sqa");
                            break;
                        }
                        case 1: {
                            // Loading some hero anims
                            bheemaModel = SpriteLoader.load("/game/bheema/bheema.anu", true, SpriteLoader2.getInstance());
                            hero = new Hero(bheemaModel, (anchorX >> 1), laneY((byte) 1));
                            maceImage = Image.createImage("/game/bheema/mace.png");
                            break;
                        }
                        case 2: {
                            demonModel = SpriteLoader.load("/game/demon/demon.anu", true, SpriteLoader2.getInstance());
                            break;
                        }
                        case 3: {
                            // Chapter 3 also loads the priest model, which spawnMinionWave uses
                            // for every minion. It builds the boss as variant 1, whose defeat
                            // drops the gem.
                            priestModel = SpriteLoader.load("/game/priest/priest.anu", true, SpriteLoader2.getInstance());
                            priestEffectsImage = Image.createImage("/game/priest/effects.png");
                            bossOneModel = SpriteLoader.load("/game/boss1/boss.anu", true, SpriteLoader2.getInstance());
                            bossOne = new Boss(bossOneModel, (anchorX + (anchorX >> 1) - 28) - 3 * 9 - 10, laneY((byte) 1), 1);
                            bossEffectsImage = Image.createImage("/game/boss1/effects.png");
                            break;
                        }
                        case 4: {
                            gemModel = SpriteLoader.load("/game/gem/gem.anu", true, SpriteLoader2.getInstance());
                            // Kind 1 gem: collecting it opens the next story prompt instead of
                            // ending the level.
                            gem = new Gem(gemModel, 122, 240, (byte) 1);
                            weaponSprites = new SqaSprite("game/powerups/weapon.sqa");
                            healthSprites = new SqaSprite("game/powerups/healthRestore.sqa");
                            // Get started with the level
                            resetStage();
                            break;
                        }
                    }
                    break;
                case 4:
                    switch (scrollOffset) {
                        case 0: {
                            world = new Backdrop(this);
                            hudSprites = new SqaSprite("game/hud/hud.sqa");
                            // Chapter 4 loads the fire sheet for the spike lanes and no indicator
                            // sheet.
                            fireSprites = new SqaSprite("game/world/fire.sqa");
                            break;
                        }
                        case 1: {
                            bheemaModel = SpriteLoader.load("/game/bheema/bheema.anu", true, SpriteLoader2.getInstance());
                            hero = new Hero(bheemaModel, (anchorX >> 1), laneY((byte) 1));
                            maceImage = Image.createImage("/game/bheema/mace.png");
                            break;
                        }
                        case 2: {
                            sorceressModel = SpriteLoader.load("/game/boss2/sorceress.anu", true, SpriteLoader2.getInstance());
                            bossTwo = new Sorceress(sorceressModel, (anchorX + (anchorX >> 1) - 28) - 4 * 10, laneY((byte) 1));
                            sorceressEffectsImage = Image.createImage("/game/boss2/effects.png");
                            gemModel = SpriteLoader.load("/game/gem/gem.anu", true, SpriteLoader2.getInstance());
                            // Kind 0 gem: collecting it wins the level and sets gameWon.
                            gem = new Gem(gemModel, 122, 240, (byte) 0);
                            // Get started with the level
                            resetStage();
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors are only printed, and updateFrame still advances scrollOffset, so a failed
            // step leaves its fields null and loading carries on.
            System.out.println("problem loading anu based objects " + e);
        }
        return;
    }

    /**
     * Puts the current chapter into its starting state. Every branch clears the same flags and
     * trigger indices, then installs that chapter's trigger and spawn tables, storyStage and
     * promptStage. It calls buildPrompt so menuItems holds the text for the first dialog.
     * spawnPaused starts true, so only the hero moves until the first trigger fires. It runs as
     * the last loading step and after each replay or retry rebuild.
     */
    private void resetStage() {
        switch (chapter) {
            case 0: {
                spawnPaused = true;
                cameraLocked = false;
                wallAOpening = false;
                wallsActive = false;
                wallsOpen = false;
                gateActive = false;
                bossOneActive = false;
                bossOneCharging = false;
                bossTwoActive = false;
                bossTwoCharging = false;
                gemActive = false;
                levelWon = false;
                levelLost = false;
                gameWon = false;
                countdownActive = false;
                spikeRowActive = false;
                dialogVisible = false;
                wallATriggerIndex = 0;
                gateTriggerIndex = 0;
                enemyWaveIndex = 0;
                minionWaveIndex = 0;
                bossOneTriggerIndex = 0;
                bossTwoTriggerIndex = 0;
                eventIndex = 0;
                eventTimer = 0;
                fireFrame = 0;
                // The two walls arrive at segment 12, after the last demon wave at segment 11.
                wallATriggers = new int[]{
                    12
                };
                gateTriggers = new int[]{
                };
                enemies = new Vector();
                // Demon waves spawn at these segments. Each entry must be later than the one
                // before, or the remaining waves never spawn.
                enemyWaveTriggers = new int[]{
                    1, 3, 6, 8, 9, 11
                };
                // Example: wave 2 (segment 6) spawns two demons, one at anchorX + 37 in lane 1 and
                // one at x -45 in lane 0.
                enemyWaveCounts = new int[]{
                    1, 1, 2, 2, 3, 3
                };
                enemyXPositions = new int[][]{
                    {
                        (anchorX + 37)
                    },
                    {
                        (anchorX + 37)
                    },
                    {
                        (anchorX + 37), (-45)
                    },
                    {
                        (anchorX + 37 + 8), (-37)
                    },
                    {
                        (anchorX + 37), (anchorX + 37 + 8), (-45)
                    },
                    {
                        (-37), (-45), (anchorX + 37)
                    }
                };
                enemyYPositions = new int[][]{
                    {
                        laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 2), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 2), laneY((byte) 0), laneY((byte) 1)
                    }
                };
                enemyDifficulties = new int[][]{
                    {
                        0
                    },
                    {
                        0
                    },
                    {
                        0, 0
                    },
                    {
                        0, 0
                    },
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    }
                };
                minionWaveTriggers = new int[]{
                };
                bossOneTriggers = new int[]{
                };
                bossTwoTriggers = new int[]{
                };
                minions = new Vector();
                pendingEvents = new Vector();
                // One health pickup, spawned when world.segment reaches 6. It is placed at anchorX
                // * 7 + anchorX / 2 before scrollX is subtracted.
                eventTriggerFrames = new int[]{
                    7
                };
                eventOffsetX = new int[]{
                    (anchorX >> 1)
                };
                eventOffsetY = new int[]{
                    laneY((byte) 1)
                };
                eventIds = new int[]{
                    1
                };
                eventPhase = 0;
                // Chapter 0 has only health pickups, so both values stay 0. Chapter 1 starts from
                // the same values, so its weapon pickup raises storyStage to 1 and shows
                // stageMessages[0].
                storyStage = 0;
                promptStage = 0;
                buildPrompt();
                return;
            }
            case 1: {
                spawnPaused = true;
                cameraLocked = false;
                wallAOpening = false;
                wallsActive = false;
                wallsOpen = false;
                gateActive = false;
                bossOneActive = false;
                bossOneCharging = false;
                bossTwoActive = false;
                bossTwoCharging = false;
                gemActive = false;
                levelWon = false;
                levelLost = false;
                gameWon = false;
                countdownActive = false;
                spikeRowActive = false;
                dialogVisible = false;
                wallATriggerIndex = 0;
                gateTriggerIndex = 0;
                enemyWaveIndex = 0;
                minionWaveIndex = 0;
                bossOneTriggerIndex = 0;
                bossTwoTriggerIndex = 0;
                eventIndex = 0;
                eventTimer = 0;
                fireFrame = 0;
                wallATriggers = new int[]{
                };
                gateTriggers = new int[]{
                };
                enemies = new Vector();
                enemyWaveTriggers = new int[]{
                    2, 5, 7, 10, 12, 13
                };
                enemyWaveCounts = new int[]{
                    3, 3, 3, 3, 3, 3
                };
                enemyXPositions = new int[][]{
                    {
                        (anchorX + 37), (anchorX + 37 + 8), (-45)
                    },
                    {
                        (anchorX + 37), (-45), (-37)
                    },
                    {
                        (anchorX + 37 + 8), (anchorX + 37), (-45)
                    },
                    {
                        (-37), (-45), (-64 - 14)
                    },
                    {
                        (anchorX + 37), (anchorX + 74 + 4), (anchorX + 37 + 8)
                    },
                    {
                        (anchorX + 37), (anchorX + 37 + 8), (-49)
                    }
                };
                enemyYPositions = new int[][]{
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 1), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2), laneY((byte) 0)
                    }
                };
                enemyDifficulties = new int[][]{
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 0
                    }
                };
                minionWaveTriggers = new int[]{
                };
                // The first boss (variant 0) charges in at segment 15, after the last demon wave
                // at segment 13.
                bossOneTriggers = new int[]{
                    15
                };
                bossTwoTriggers = new int[]{
                };
                minions = new Vector();
                pendingEvents = new Vector();
                eventTriggerFrames = new int[]{
                    3, 9, 14
                };
                eventOffsetX = new int[]{
                    (anchorX >> 1), (anchorX >> 1), (anchorX >> 1)
                };
                eventOffsetY = new int[]{
                    laneY((byte) 1), laneY((byte) 1), laneY((byte) 1)
                };
                // The middle pickup is a weapon, spawned at segment 8. It raises storyStage from 0
                // to 1, grants the fire bolt and shows stageMessages[0], which matches promptStage
                // 0.
                eventIds = new int[]{
                    1, 0, 1
                };
                eventPhase = 0;
                storyStage = 0;
                promptStage = 0;
                buildPrompt();
                return;
            }
            case 2: {
                spawnPaused = true;
                cameraLocked = false;
                wallAOpening = false;
                wallsActive = false;
                wallsOpen = false;
                gateActive = false;
                bossOneActive = false;
                bossOneCharging = false;
                bossTwoActive = false;
                bossTwoCharging = false;
                gemActive = false;
                levelWon = false;
                levelLost = false;
                gameWon = false;
                countdownActive = false;
                spikeRowActive = false;
                dialogVisible = false;
                wallATriggerIndex = 0;
                gateTriggerIndex = 0;
                enemyWaveIndex = 0;
                minionWaveIndex = 0;
                bossOneTriggerIndex = 0;
                bossTwoTriggerIndex = 0;
                eventIndex = 0;
                eventTimer = 0;
                fireFrame = 0;
                wallATriggers = new int[]{
                };
                // The gate appears at segment 19, after the last wave. From then on updateFrame
                // sends two random demons whenever the field is empty, until the gate breaks.
                gateTriggers = new int[]{
                    19
                };
                enemies = new Vector();
                enemyWaveTriggers = new int[]{
                    2, 4, 7, 9, 10, 13, 14, 15
                };
                enemyWaveCounts = new int[]{
                    3, 3, 3, 3, 3, 3, 3, 2
                };
                enemyXPositions = new int[][]{
                    {
                        (-37), (-49), (anchorX + 37 + 8)
                    },
                    {
                        (-45), (-49), (anchorX + 37)
                    },
                    {
                        (anchorX + 37 + 8), (anchorX + 37), (-45)
                    },
                    {
                        (anchorX + 37), (anchorX + 37 + 8), (-74)
                    },
                    {
                        (-37), (-74), (anchorX + 37 + 8)
                    },
                    {
                        (anchorX + 37), (anchorX + 37 + 8), (-49)
                    },
                    {
                        (-37), (-49), (anchorX + 37 + 8)
                    },
                    {
                        (anchorX + 37), (anchorX + 37 + 12)
                    }
                };
                enemyYPositions = new int[][]{
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 1), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2), laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0)
                    }
                };
                // Directions now mix 0 and 1, unlike the earlier chapters.
                enemyDifficulties = new int[][]{
                    {
                        0, 0, 0
                    },
                    {
                        0, 0, 1
                    },
                    {
                        1, 0, 1
                    },
                    {
                        1, 1, 0
                    },
                    {
                        0, 1, 1
                    },
                    {
                        1, 1, 1
                    },
                    {
                        1, 1, 1
                    },
                    {
                        1, 1
                    }
                };
                minionWaveTriggers = new int[]{
                };
                bossOneTriggers = new int[]{
                };
                bossTwoTriggers = new int[]{
                };
                minions = new Vector();
                pendingEvents = new Vector();
                eventTriggerFrames = new int[]{
                    6, 11, 16, 18
                };
                eventOffsetX = new int[]{
                    (anchorX >> 1), (anchorX >> 1), (anchorX >> 1), (anchorX >> 1)
                };
                eventOffsetY = new int[]{
                    laneY((byte) 1), laneY((byte) 1), laneY((byte) 1), laneY((byte) 1)
                };
                eventIds = new int[]{
                    1, 1, 1, 0
                };
                eventPhase = 0;
                // Starts at 1 so the weapon pickup spawned at segment 17 raises it to 2. That
                // grants the stronger mace and shows stageMessages[1], which matches promptStage
                // 1.
                storyStage = 1;
                promptStage = 1;
                buildPrompt();
                return;
            }
            case 3: {
                spawnPaused = true;
                cameraLocked = false;
                wallAOpening = false;
                wallsActive = false;
                wallsOpen = false;
                gateActive = false;
                bossOneActive = false;
                bossOneCharging = false;
                bossTwoActive = false;
                bossTwoCharging = false;
                gemActive = false;
                levelWon = false;
                levelLost = false;
                gameWon = false;
                countdownActive = false;
                spikeRowActive = false;
                dialogVisible = false;
                wallATriggerIndex = 0;
                gateTriggerIndex = 0;
                enemyWaveIndex = 0;
                minionWaveIndex = 0;
                bossOneTriggerIndex = 0;
                bossTwoTriggerIndex = 0;
                eventIndex = 0;
                eventTimer = 0;
                fireFrame = 0;
                wallATriggers = new int[]{
                };
                gateTriggers = new int[]{
                };
                enemies = new Vector();
                // Chapter 3 mixes a few demon waves with minion waves built from the priest model.
                enemyWaveTriggers = new int[]{
                    6, 7, 9, 10
                };
                enemyWaveCounts = new int[]{
                    1, 2, 1, 1
                };
                enemyXPositions = new int[][]{
                    {
                        (-37)
                    },
                    {
                        (-37), (-45)
                    },
                    {
                        (-37)
                    },
                    {
                        (-45)
                    }
                };
                enemyYPositions = new int[][]{
                    {
                        laneY((byte) 0)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2)
                    },
                    {
                        laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1)
                    }
                };
                enemyDifficulties = new int[][]{
                    {
                        0
                    },
                    {
                        0, 1
                    },
                    {
                        0
                    },
                    {
                        1
                    }
                };
                minions = new Vector();
                minionWaveTriggers = new int[]{
                    1, 4, 6, 7, 9, 10, 14, 16
                };
                minionWaveCounts = new int[]{
                    1, 2, 1, 1, 2, 2, 3, 3
                };
                // Minion x values use 36 where demons use 37. anchorX + 36 and anchorX + 44 are
                // past the right edge; negative values are past the left edge.
                minionXPositions = new int[][]{
                    {
                        (anchorX + 36)
                    },
                    {
                        (anchorX + 36), (anchorX + 36 + 8)
                    },
                    {
                        (anchorX + 36 + 8)
                    },
                    {
                        (anchorX + 36 + 8)
                    },
                    {
                        (anchorX + 36), (anchorX + 36 + 8)
                    },
                    {
                        (anchorX + 36), (anchorX + 36 + 8)
                    },
                    {
                        (anchorX + 36), (anchorX + 36 + 8), (-36)
                    },
                    {
                        (anchorX + 36), (-44), (-48)
                    }
                };
                minionYPositions = new int[][]{
                    {
                        laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 2)
                    },
                    {
                        laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 2)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 0), laneY((byte) 1)
                    },
                    {
                        laneY((byte) 1), laneY((byte) 1), laneY((byte) 2)
                    }
                };
                // The variant 1 boss arrives at segment 19. Its charge-in ends by opening the
                // dialog at promptStage 2.
                bossOneTriggers = new int[]{
                    19
                };
                bossTwoTriggers = new int[]{
                };
                pendingEvents = new Vector();
                eventTriggerFrames = new int[]{
                    8, 12, 18
                };
                eventOffsetX = new int[]{
                    (anchorX >> 1), (anchorX >> 1), (anchorX >> 1)
                };
                eventOffsetY = new int[]{
                    laneY((byte) 1), laneY((byte) 1), laneY((byte) 1)
                };
                eventIds = new int[]{
                    1, 1, 1
                };
                eventPhase = 0;
                // storyStage 2 keeps the mace strength from chapter 2. All three pickups here are
                // health.
                storyStage = 2;
                promptStage = 2;
                buildPrompt();
                return;
            }
            case 4: {
                spawnPaused = true;
                cameraLocked = false;
                wallAOpening = false;
                wallsActive = false;
                wallsOpen = false;
                gateActive = false;
                bossOneActive = false;
                bossOneCharging = false;
                bossTwoActive = false;
                bossTwoCharging = false;
                gemActive = false;
                levelWon = false;
                levelLost = false;
                gameWon = false;
                countdownActive = false;
                // Chapter 4 is the only chapter with the spike lanes active.
                spikeRowActive = true;
                dialogVisible = false;
                wallATriggerIndex = 0;
                gateTriggerIndex = 0;
                enemyWaveIndex = 0;
                minionWaveIndex = 0;
                bossOneTriggerIndex = 0;
                bossTwoTriggerIndex = 0;
                eventIndex = 0;
                eventTimer = 0;
                fireFrame = 0;
                wallATriggers = new int[]{
                };
                gateTriggers = new int[]{
                };
                enemies = new Vector();
                enemyWaveTriggers = new int[]{
                };
                enemyWaveCounts = new int[]{
                };
                enemyXPositions = new int[][]{
                };
                enemyYPositions = new int[][]{
                };
                enemyDifficulties = new int[][]{
                };
                minions = new Vector();
                minionWaveTriggers = new int[]{
                };
                minionWaveCounts = new int[]{
                };
                minionXPositions = new int[][]{
                };
                minionYPositions = new int[][]{
                };
                bossOneTriggers = new int[]{
                };
                // The sorceress is the only trigger, at segment 2; every other table is empty.
                bossTwoTriggers = new int[]{
                    2
                };
                pendingEvents = new Vector();
                eventTriggerFrames = new int[]{
                };
                eventOffsetX = new int[]{
                };
                eventOffsetY = new int[]{
                };
                eventIds = new int[]{
                };
                eventPhase = 0;
                storyStage = 2;
                // The dialogue starts at stageMessages[4], shown when the sorceress finishes her
                // charge-in.
                promptStage = 4;
                buildPrompt();
                // spikes reset
                spikeLaneA = 696;
                // Spike start positions. updateSpikeLanes uses the same three values as the limits
                // for the return slide.
                spikeLaneB = 708;
                spikeLaneC = 720;
                spikeStateA = 0;
                spikeStateB = 0;
                spikeStateC = 0;
                break;
            }
        }
    }

    /**
     * Releases the assets and entities of stage, which need not be the current chapter: after a
     * won level it is chapter - 1, because changeState has already advanced chapter.
     * world.unloadChapter runs first, while world is still set. System.gc then asks the VM to
     * reclaim the dropped models and images.
     */
    private void unloadStageAssets(byte stage) {
        switch (stage) {
            case 0:
                // Unload level1 assets here
                world.unloadWorldPacks(stage);
                hudSprites = null;
                indicatorSprites = null;
                bheemaModel = null;
                maceImage = null;
                // Enemies
                demonModel = null;
                // Level specific
                wallModel = null;
                spikeImage = null;
                weaponSprites = null;
                healthSprites = null;
                // Entities
                world = null;
                hero = null;
                wallA = null;
                wallB = null;
                break;
            case 1:
                // Unload level2 assets here
                world.unloadWorldPacks(stage);
                hudSprites = null;
                indicatorSprites = null;
                bheemaModel = null;
                maceImage = null;
                // Enemies
                demonModel = null;
                // Level Specific
                bossOneModel = null;
                bossEffectsImage = null;
                weaponSprites = null;
                healthSprites = null;
                // Entities
                world = null;
                hero = null;
                bossOne = null;
                break;
            case 2:
                // Unload level3 assets here
                world.unloadWorldPacks(stage);
                hudSprites = null;
                indicatorSprites = null;
                bheemaModel = null;
                maceImage = null;
                // Enemies
                demonModel = null;
                // Level Specific
                gateModel = null;
                weaponSprites = null;
                healthSprites = null;
                // Entities
                world = null;
                hero = null;
                gate = null;
                break;
            case 3:
                // Unload level4 assets here
                world.unloadWorldPacks(stage);
                hudSprites = null;
                indicatorSprites = null;
                bheemaModel = null;
                maceImage = null;
                // Enemies
                demonModel = null;
                // Level Specific
                priestModel = null;
                priestEffectsImage = null;
                bossOneModel = null;
                bossEffectsImage = null;
                gemModel = null;
                weaponSprites = null;
                healthSprites = null;
                // Entities
                world = null;
                hero = null;
                bossOne = null;
                gem = null;
                break;
            case 4:
                // Unload level5 assets here
                world.unloadWorldPacks(stage);
                hudSprites = null;
                bheemaModel = null;
                maceImage = null;
                // Level Specific
                sorceressModel = null;
                sorceressEffectsImage = null;
                gemModel = null;
                fireSprites = null;
                // Entities
                world = null;
                hero = null;
                bossTwo = null;
                gem = null;
                break;
        }
        System.gc();
        return;
    }

    /**
     * Saves four values under recordStoreName as decimal strings, in this order: the volume,
     * vibration, inputMode and chapterReached. That order is the record layout.
     */
    private void showResultsDialog() {
        // save records
        RecordManager.saveRecords(recordStoreName, new String[]{
            "" + Sounds.getVolume(), "" + vibration, "" + inputMode, "" + chapterReached
        });
    }

    /**
     * Maps a lane index to the baseline y of sprites on it: 1 gives 284, 2 gives 268, and 0 or any
     * other value gives 300. Higher lanes sit further up the screen, which is why paintScene draws
     * row 2 first and row 0 last.
     */
    public static int laneY(byte lane) {
        int result = 0;
        if (lane != 0) {
            if (lane == 1) {
                return 284;
            }
            if (lane == 2) {
                return 268;
            }
        }
        return 300;
    }

    private void spawnEnemyWave() {
        // The initial capacity equals the wave's count and the loop runs to capacity(), so exactly
        // that many demons are added. Each reads column i of row enemyWaveIndex in every table,
        // and the caller increments enemyWaveIndex only afterwards.
        enemies = new Vector(enemyWaveCounts[enemyWaveIndex]);
        for (int i = 0; i < enemies.capacity(); i++) {
            enemies.addElement(new Demon(demonModel, this.enemyXPositions[enemyWaveIndex][i], this.enemyYPositions[enemyWaveIndex][i], this.enemyDifficulties[enemyWaveIndex][i]));
        }
    }

    private void spawnRandomEnemies() {
        // Spawn 2 enemies
        enemies = new Vector(2);
        for (int i = 0; i < enemies.capacity(); i++) {
            // Two demons just past the left edge, at x between -37 and -45, each in a random lane
            // and all with direction 1.
            enemies.addElement(new Demon(demonModel, -ImageLoader.randomInt(37, 45), laneY((byte) ImageLoader.randomInt(0, 2)), 1));
        }
    }

    private void spawnMinionWave() {
        minions = new Vector(minionWaveCounts[minionWaveIndex]);
        for (int i = 0; i < minions.capacity(); i++) {
            // Every minion is built from priestModel, which is loaded only in chapter 3.
            minions.addElement(new Minion(priestModel, minionXPositions[minionWaveIndex][i], minionYPositions[minionWaveIndex][i]));
        }
    }

    private void spawnEvent() {
        // Replacing the Vector drops any power up not yet picked up when the next one spawns.
        // eventIndex must still point at the new entry; the caller advances it afterwards.
        pendingEvents = new Vector(1);
        // Spawn power ups
        for (int i = 0; i < pendingEvents.capacity(); i++) {
            pendingEvents.addElement(new Integer(eventIds[eventIndex]));
        }
    }

    // Main loop
    public final void updateFrame() {
        // One frame of the current mode. frameCounter counts frames and drives every % timing in
        // this class, such as the 20-frame gate cycle and the 4-frame animation steps. In play,
        // hits, AI and moves run before the hero and actor updates, and the segment triggers run
        // last, so anything a trigger spawns first moves on the next frame.
        frameCounter++;
        endFrame();
        switch (currentState) {
            case 15:
                // The result prompt takes over on the frame after a win or loss is flagged. A win
                // also switches the hero to state 1; a loss leaves his state as it is.
                if (levelWon) {
                    // Retry or next level
                    changeState((byte) 18);
                    hero.setState((byte) 1);
                    return;
                }
                if (levelLost) {
                    // Retry
                    changeState((byte) 18);
                    return;
                }
                if (chapter == 4) {
                    Sounds.play(6, -1);
                }
                // With a prompt open nothing moves, and only the 0x8000 bit advances the dialogue.
                if (dialogVisible) {
                    if ((prevPressed & 0x8000) != 0) {
                        advancePrompt();
                        return;
                    }
                } else {
                    // The level is lost only once the hero's state-3 animation reaches its last
                    // frame, so that animation always plays to the end first.
                    if (hero.stateId == 3 && hero.animator.frame >= hero.animator.frameCount - 1) {
                        // Hero has fallen
                        levelLost = true;
                    }
                    // During play the same 0x8000 bit opens the pause menu. The rest of this frame
                    // still runs after changeState.
                    if ((prevPressed & 0x8000) != 0) {
                        // pause
                        hero.respawn();
                        changeState((byte) 16);
                    }
                    // Update moving parts
                    world.update();
                    // Move the fire spikes
                    if (spikeRowActive) {
                        updateSpikeLanes();
                    }
                    if (countdownActive) {
                        tickCountdown();
                    }
                    // Power ups
                    if (pendingEvents.size() != 0) {
                        // checkEventProximity reads entry eventIndex - 1, the one spawned last. It
                        // runs before updateEvent so a touch detected this frame starts the
                        // phase-1 timer at once.
                        checkEventProximity();
                        updateEvent();
                    }
                    // Check whether or not the spikes reached the hero
                    if (spikeRowActive) {
                        // Spike contact is tested after updateSpikeLanes has moved the spikes, and
                        // does not depend on spawnPaused.
                        checkSpikeLanes();
                    }
                    // Move enemies, minions and bosses
                    if (!spawnPaused) {
                        // Enemies not attacking now
                        Hero.busy = 0;
                        // Enemies
                        if (enemies.size() != 0) {
                            // For each group, the hit checks run first and set hit and health. The
                            // AI then reads lanes and ranges into idleTicks and hitCount, or alert
                            // and flags. The move step turns those into new modes.
                            checkEnemyHits();
                            updateEnemyAI();
                            moveEnemies();
                        }
                        // Minions
                        if (minions.size() != 0) {
                            checkMinionHits();
                            updateMinionAI();
                            moveMinions();
                        }
                        // First boss
                        if (bossOneActive) {
                            if (bossOneCharging) {
                                // Scroll the boss into view
                                if (bossOne.x > anchorX - 42) {
                                    // Charge-in: the boss and the hero both shift left by
                                    // moveStep while the world advances. The boss seems to walk
                                    // in while the hero keeps his place relative to the scenery.
                                    bossOne.x -= world.moveStep;
                                    hero.x -= world.moveStep;
                                    world.advance();
                                } else {
                                    bossOneCharging = false;
                                    cameraLocked = false;
                                    // Only the variant 1 boss talks; its arrival shows
                                    // stageMessages[2].
                                    if (bossOne.variant == 1) {
                                        dialogVisible = true;
                                    }
                                }
                            } else {
                                // Check if he was hit by the hero
                                checkBossOneHit();
                                updateBossOne();
                                moveBossOne();
                            }
                        }
                        // Second boss
                        if (bossTwoActive) {
                            if (bossTwoCharging) {
                                // Scroll the boss into view
                                if (bossTwo.x > anchorX - 40) {
                                    bossTwo.x -= world.moveStep;
                                    hero.x -= world.moveStep;
                                    world.advance();
                                } else {
                                    bossTwoCharging = false;
                                    cameraLocked = false;
                                    // The sorceress always opens the chapter 4 dialogue when she
                                    // arrives.
                                    dialogVisible = true;
                                }
                            } else {
                                // Check if she was hit by the hero
                                checkBossTwoHit();
                                updateBossTwo();
                                moveBossTwo();
                            }
                        }
                        // Check if the walls were hit by the hero
                        if (wallsActive) {
                            checkWallHit(wallA, false);
                            // While wallA is not broken (state 4), wallB can still mark the hero
                            // busy and can crush him. Once wallA breaks, wallB is only animated.
                            if (wallA.stateId != 4) {
                                checkWallHit(wallB, false);
                                // Check if the closing wall reached the hero
                                checkGateHit(wallB);
                            }
                        }
                        // Check if the gate was hit by the hero
                        if (gateActive && gate.stateId != 4) {
                            checkWallHit(gate, true);
                        }
                        // Receive GEM
                        if (gemActive) {
                            updateGem();
                        }
                    }
                    // Move hero even if other objects are paused
                    if (!cameraLocked) {
                        // The hero is updated even while spawns are paused, so he can walk between
                        // triggers.
                        hero.handleKeys(prevPressed, prevReleased);
                    }
                    hero.update();
                    if (!spawnPaused) {
                        // Update enemies
                        for (int i = 0; i < enemies.size(); i++) {
                            ((Demon) enemies.elementAt(i)).update();
                            // Remove dead objects
                            if (((Demon) enemies.elementAt(i)).finished) {
                                // Demons that their own update has flagged as removed leave the
                                // list here, and the next one, moved into slot i, is updated too.
                                enemies.removeElementAt(i--);
                            }
                        }
                        // Update minions
                        for (int i = 0; i < minions.size(); i++) {
                            ((Minion) minions.elementAt(i)).update();
                            // Remove dead objects
                            if (((Minion) minions.elementAt(i)).removed) {
                                minions.removeElementAt(i--);
                            }
                        }
                        // Animate bosses
                        if (bossOneActive) {
                            bossOne.update();
                        }
                        if (bossTwoActive) {
                            bossTwo.update();
                        }
                        // Animate walls
                        if (wallsActive) {
                            wallA.update();
                            wallB.update();
                        }
                        // Animate gate
                        if (gateActive) {
                            gate.update();
                        }
                        if (gemActive) {
                            gem.update();
                        }
                        // Nothing left to fight: bring the hero back to the centre
                        if (enemies.size() == 0 && minions.size() == 0 && !bossOneActive && !bossTwoActive && !wallsActive && !gateActive) {
                            // Field cleared: the hero is stopped and walked back to half the
                            // screen width, one moveStep per frame of world scrolling. Example
                            // with anchorX 240 and speed 4: from x 100, 104 is at most 120, so the
                            // world scrolls with direction 2. From x 118, neither 122 <= 120 nor
                            // 114 >= 120 holds, so he stops and the countdown starts.
                            hero.respawn();
                            cameraLocked = true;
                            if (hero.x + world.moveStep <= (anchorX >> 1)) {
                                world.moveDir = 2;
                                world.advance();
                                hero.x += world.moveStep;
                            } else if (hero.x - world.moveStep >= (anchorX >> 1)) {
                                world.moveDir = 1;
                                world.advance();
                                hero.x -= world.moveStep;
                            } else {
                                world.moveDir = 1;
                                cameraLocked = false;
                                spawnPaused = true;
                                // Start countdown
                                startCountdown();
                            }
                        }
                    }
                    // The gate arrives. The camera is locked while world.shake(10) and
                    // vibrate(500) run, and spawns are unpaused so the gate and demons update.
                    if (gateTriggerIndex < gateTriggers.length && gateTriggers[gateTriggerIndex] == world.segment) {
                        // Bring in the gate
                        cameraLocked = true;
                        spawnPaused = false;
                        hero.respawn();
                        gateActive = true;
                        world.shake(10);
                        MainCanvas.vibrate(500);
                        gateTriggerIndex++;
                    }
                    if (gateActive) {
                        // The camera unlocks once the gate's state-5 animation has finished.
                        if (gate.stateId == 5 && gate.animator.frame >= gate.animator.frameCount - 1) {
                            cameraLocked = false;
                        }
                        // While the gate stands and the field is empty, two random demons arrive
                        // on every frame number divisible by 20. The level is won only when the
                        // gate is broken (state 4) and the last demon is gone.
                        if (gate.stateId != 4 && enemies.size() == 0) {
                            // Spawn some monsters every few cycles
                            if (frameCounter % 20 == 0) {
                                spawnRandomEnemies();
                            }
                        } else if (gate.stateId == 4 && enemies.size() == 0) {
                            levelWon = true;
                        }
                        // The gate slowly recovers
                        if (gate.health < 300 && gate.stateId != 4 && frameCounter % 20 == 0) {
                            // Regeneration adds 2 health every 20 frames while the gate is below
                            // 300 and not broken. A gate at 250 needs 25 such steps, 500 frames in
                            // all, to be full again.
                            gate.health += 2;
                        }
                    }
                    // The walls arrive at their segment. wallAOpening keeps them from counting as
                    // open until wallA's opening animation ends.
                    if (wallATriggerIndex < wallATriggers.length && wallATriggers[wallATriggerIndex] == world.segment) {
                        // Bring in the walls
                        wallAOpening = true;
                        cameraLocked = true;
                        spawnPaused = false;
                        hero.respawn();
                        wallsActive = true;
                        world.shake(10);
                        MainCanvas.vibrate(500);
                        wallATriggerIndex++;
                    }
                    // wallA has finished opening, so world.startMove((byte) 2, 2) starts the world
                    // scroll that the wallsActive block follows.
                    if (wallAOpening && !wallA.moving && wallA.stateId == 5 && wallA.animator.frame >= wallA.animator.frameCount - 1) {
                        world.startMove((byte) 2, 2);
                        wallAOpening = false;
                    }
                    if (wallsActive) {
                        if (world.moving) {
                            // Scroll walls
                            hero.x = (anchorX >> 1) - world.travel;
                            // While the world scrolls, the hero and wallA are pinned to
                            // world.travel so they move with the scenery.
                            wallA.x = 196 - world.travel;
                            // The walls open once travel passes -(2 * anchorX - moveStep);
                            // with anchorX 240 and speed 4 that is -476.
                            if (world.travel <= -(2 * anchorX - world.moveStep)) {
                                wallsOpen = true;
                                world.shake(anchorX / 4);
                                MainCanvas.vibrate(1000);
                            }
                            // Reveal the second wall
                            if (wallB.tick >= (anchorX >> 1) && !world.returnRequested && !world.returning) {
                                // returnRequested is set once wallB's tick reaches half the screen
                                // width, unless the return has already been requested or run.
                                world.returnRequested = true;
                            }
                            if (world.returning && world.travel >= 0) {
                                wallB.tick = 60;
                            }
                        }
                        // When the world is not scrolling, the walls count as open as soon as
                        // wallA has finished opening.
                        if (!world.moving && !wallAOpening) {
                            wallsOpen = true;
                        }
                        // The second wall closes in on the hero
                        if (wallsOpen && hero.stateId != 3 && wallA.stateId != 4) {
                            // wallB gains 2 pixels of tick each frame while the walls are open,
                            // the hero is not in state 3 and wallA is not broken. The screen
                            // shakes and the device vibrates on each of those frames.
                            wallB.tick += 2;
                            world.shake(10);
                            MainCanvas.vibrate(500);
                        }
                        // wallB's screen x is its world x 2420, minus scrollX, plus tick. So tick
                        // moves it independently of the scenery.
                        wallB.x = 2420 - world.scrollX + wallB.tick;
                        if (wallA.stateId == 4 && wallA.animator.frame >= wallA.animator.frameCount - 1) {
                            // After wallA breaks and its animation ends, wallB rises 10 pixels per
                            // frame. From y 320 it reaches 0 after 32 frames, and the level is
                            // won.
                            wallB.y -= 10;
                            if (wallB.y <= 0) {
                                wallB.y = 0;
                                levelWon = true;
                            }
                        }
                    }
                    // Spawn enemies on trigger
                    if (enemyWaveIndex < enemyWaveTriggers.length && enemyWaveTriggers[enemyWaveIndex] == world.segment) {
                        // A wave wakes the paused scene, stops the hero's current action and
                        // spawns the demons. The index then advances, so the wave fires only once.
                        spawnPaused = false;
                        hero.respawn();
                        spawnEnemyWave();
                        enemyWaveIndex++;
                    }
                    // Spawn minions on trigger
                    if (minionWaveIndex < minionWaveTriggers.length && minionWaveTriggers[minionWaveIndex] == world.segment) {
                        spawnPaused = false;
                        hero.respawn();
                        spawnMinionWave();
                        minionWaveIndex++;
                    }
                    // The boss trigger locks the camera and sets bossOneCharging, so the following
                    // frames scroll the boss into view.
                    if (bossOneTriggerIndex < bossOneTriggers.length && bossOneTriggers[bossOneTriggerIndex] == world.segment) {
                        cameraLocked = true;
                        spawnPaused = false;
                        bossOneActive = true;
                        bossOneCharging = true;
                        hero.respawn();
                        bossOneTriggerIndex++;
                    }
                    if (bossTwoTriggerIndex < bossTwoTriggers.length && bossTwoTriggers[bossTwoTriggerIndex] == world.segment) {
                        cameraLocked = true;
                        spawnPaused = false;
                        bossTwoActive = true;
                        bossTwoCharging = true;
                        hero.respawn();
                        bossTwoTriggerIndex++;
                    }
                    // Power ups trigger one segment early (segment + 1); checkEventProximity shows
                    // how that value also places them.
                    if (eventIndex < eventTriggerFrames.length && eventTriggerFrames[eventIndex] == world.segment + 1) {
                        // Spawn event
                        spawnEvent();
                        eventIndex++;
                    }
                }
                return;
            case 16: {
                // Pause menu. With the info box open (scrollOffset 1), the 0x8000 bit quits to the
                // main menu and the 0x10000 bit closes the box. Otherwise 0x404 moves the
                // highlight to the previous item and 0x900 to the next, both wrapping around, and
                // 0x4020 activates the highlighted item.
                if ((prevPressed & 0x8000) != 0) {
                    if (scrollOffset == 1) {
                        // Outside replay mode, the reached chapter is stored in chapterReached
                        // before leaving.
                        if (!replayMode) {
                            chapterReached = chapter;
                        }
                        unloadStageAssets(chapter);
                        // Go Back to main menu
                        owner.menu = new MenuScreen(owner);
                        owner.setScreen((byte) 0, (byte) 6);
                        return;
                    }
                } else if ((prevPressed & 0x10000) != 0) {
                    if (scrollOffset == 1) {
                        // Close the info box
                        scrollOffset = 0;
                        return;
                    }
                } else {
                    if ((prevPressed & 0x404) != 0) {
                        if (cursorMode > 0) {
                            cursorMode--;
                            return;
                        }
                        cursorMode = (byte) (menuLabels.length - 1);
                        return;
                    }
                    if ((prevPressed & 0x900) != 0) {
                        if (cursorMode < menuLabels.length - 1) {
                            cursorMode++;
                            return;
                        }
                        cursorMode = 0;
                        return;
                    }
                    if ((prevPressed & 0x4020) != 0) {
                        activateMenuItem();
                    }
                }
                return;
            }
            case 17: {
                try {
                    // Loading runs one asset step per frame, then world.loadWorldPacks. Once
                    // scrollOffset reaches stepCount, play starts. With five steps, frames 0 to 4
                    // load and the sixth frame switches to state 15.
                    if (scrollOffset >= stepCount) {
                        changeState((byte) 15);
                        return;
                    }
                    // Load pack appropriate for each level
                    loadStageAssets();
                    world.loadWorldPacks();
                    scrollOffset++;
                    return;
                } catch (Exception e) {
                    System.out.println("Error in loading  game packs " + e);
                    return;
                }
            }
            case 18: {
                // Waiting for user to confirm
                hero.update();
                // The result screen keeps the hero and the sorceress animating behind the text.
                if (bossTwoActive) {
                    bossTwo.update();
                }
                // replay mode never advances chapter, so both answers either replay or leave the
                // same chapter.
                if (replayMode) {
                    if (levelWon) {
                        // Yes or No
                        if ((prevPressed & 0x8000) != 0) {
                            // Replay
                            changeState((byte) 15);
                        }
                        if ((prevPressed & 0x10000) != 0) {
                            unloadStageAssets(chapter);
                            // Back to menu
                            owner.menu = new MenuScreen(owner);
                            owner.setScreen((byte) 0, (byte) 6);
                            return;
                        }
                    } else if (levelLost) {
                        if ((prevPressed & 0x8000) != 0) {
                            // Retry
                            changeState((byte) 15);
                        }
                        if ((prevPressed & 0x10000) != 0) {
                            unloadStageAssets(chapter);
                            // Back to menu
                            owner.menu = new MenuScreen(owner);
                            owner.setScreen((byte) 0, (byte) 6);
                            return;
                        }
                    }
                } else if (levelWon) {
                    // Yes or No
                    if ((prevPressed & 0x8000) != 0) {
                        // Load next level
                        if (chapter <= 4 && !gameWon) {
                            // Confirmed win: chapter already holds the next chapter, so the
                            // finished one, chapter - 1, is unloaded before loading starts. After
                            // the kind-0 gem (gameWon), the current chapter is unloaded and
                            // the closing cutscene follows instead.
                            unloadStageAssets((byte) (chapter - 1));
                            changeState((byte) 17);
                        } else {
                            unloadStageAssets(chapter);
                            changeState((byte) 20);
                        }
                    }
                    if ((prevPressed & 0x10000) != 0) {
                        // Declining after a win also unloads chapter - 1, for the same reason,
                        // or the current chapter after the kind-0 gem.
                        unloadStageAssets((byte) (gameWon ? chapter : chapter - 1));
                        // Back to menu
                        owner.menu = new MenuScreen(owner);
                        owner.setScreen((byte) 0, (byte) 6);
                        return;
                    }
                } else if (levelLost) {
                    // A loss never changes chapter. Retry rebuilds it through changeState(15), and
                    // quitting unloads chapter itself.
                    if ((prevPressed & 0x8000) != 0) {
                        // Retry
                        changeState((byte) 15);
                        return;
                    }
                    if ((prevPressed & 0x10000) != 0) {
                        unloadStageAssets(chapter);
                        // Back to menu
                        owner.menu = new MenuScreen(owner);
                        owner.setScreen((byte) 0, (byte) 6);
                    }
                }
                return;
            }
            case 20: {
                try {
                    // Cutscene: the first frame only loads the sheet for chapter 0 or 4 and raises
                    // scrollOffset, so the loading text shows during that frame. Later frames wait
                    // for a key. Chapter 0's cutscene leads into loading chapter 0; chapter 4's
                    // returns to the main menu.
                    if (scrollOffset < 1) {
                        switch (chapter) {
                            case 0:
                                cutsceneOne = new SqaSprite("game/cutscene/cutscene1.sqa");
                                break;
                            case 4:
                                cutsceneTwo = new SqaSprite("game/cutscene/cutscene2.sqa");
                                break;
                        }
                        scrollOffset++;
                        return;
                    }
                    switch (chapter) {
                        case 0:
                            if ((prevPressed & 0x8000) != 0 || (prevPressed & 0x4020) != 0) {
                                // Proceed to first level
                                cutsceneOne = null;
                                changeState((byte) 17);
                                return;
                            }
                            break;
                        case 4:
                            if ((prevPressed & 0x8000) != 0) {
                                cutsceneTwo = null;
                                // Back to menu
                                owner.menu = new MenuScreen(owner);
                                owner.setScreen((byte) 0, (byte) 6);
                            }
                            break;
                    }
                } catch (Exception e) {
                    System.out.println("Error in loading cutscene");
                }
                return;
            }
        }
    }

    /**
     * Decides, for each demon, whether the hero is blocked (Hero.busy = 1) and whether his attack
     * damages it. On the same lane, states 0 and 5 mark busy only with no lane-change bit pressed
     * and the demon within 64 pixels ahead. State 6 deals attackPower on frame 0, state 7 deals
     * bounceRange on its last frame, and a dash deals bounceRange. On other lanes, a lane-change
     * bit marks busy if a demon blocks the target lane, and state 6 also strikes adjacent lanes.
     * demon.hit blocks double damage.
     */
    private void checkEnemyHits() {
        Demon demon;
        // Check if the hero was facing any of the demons
        for (int i = 0; i < enemies.size(); i++) {
            demon = ((Demon) enemies.elementAt(i));
            if (hero.lane == demon.lane) {
                // Same row
                switch (hero.stateId) {
                    case 0:
                        // Making certain the hero is not changing lanes
                        if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                            // Example: the hero is at x 100 facing 1. A demon at 130 is below 100
                            // + 64 and marks him busy; a demon at 170 does not.
                            if (hero.facingRight == 1) {
                                // Demon is in front
                                if (demon.x > hero.x && demon.x < hero.x + 60 + 4) {
                                    Hero.busy = 1;
                                }
                            } else if (hero.facingRight == 0) {
                                if (demon.x < hero.x && demon.x > hero.x - 60 - 4) {
                                    Hero.busy = 1;
                                }
                            }
                        }
                        break;
                    case 5:
                        // Making certain the hero is not changing lanes
                        if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                            if (hero.facingRight == 1) {
                                // Demon is in front
                                if (demon.x > hero.x && demon.x < hero.x + 60 + 4) {
                                    Hero.busy = 1;
                                }
                            } else if (hero.facingRight == 0) {
                                if (demon.x < hero.x && demon.x > hero.x - 60 - 4) {
                                    Hero.busy = 1;
                                }
                            }
                        }
                        break;
                    case 6:
                        // In state 6, busy is recomputed for this demon alone, so the damage test
                        // just below uses only this demon's range.
                        Hero.busy = 0;
                        if (hero.facingRight == 1) {
                            if (demon.x > hero.x && demon.x < hero.x + 60 + 4) {
                                Hero.busy = 1;
                            }
                        } else if (hero.facingRight == 0) {
                            if (demon.x < hero.x && demon.x > hero.x - 60 - 4) {
                                Hero.busy = 1;
                            }
                        }
                        // Did the hero hit
                        if (!demon.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                            demon.hit = true;
                            demon.health -= hero.attackPower;
                        }
                        break;
                    case 7:
                        // Hit lands on the last frame
                        if (!demon.hit && hero.animator.frame == hero.animator.frameCount - 1) {
                            if (hero.facingRight == 1) {
                                if (demon.x > hero.x && demon.x < hero.x + 60 + 4) {
                                    demon.hit = true;
                                    demon.health -= hero.bounceRange;
                                }
                            } else if (hero.facingRight == 0) {
                                if (demon.x < hero.x && demon.x > hero.x - 60 - 4) {
                                    demon.hit = true;
                                    demon.health -= hero.bounceRange;
                                }
                            }
                        }
                        break;
                }
                if (hero.dashEnabled && !demon.hit && hero.dashing) {
                    // Check for successful hits
                    if (hero.facingRight == 1) {
                        // Facing 1, the strike point is effectX + hitBox[0][2]; facing 0, it
                        // is hero.x + effectX. Either way it must fall within 37 pixels of
                        // the demon's x.
                        if (hero.effectX + hero.hitBox[0][2] > demon.x - 37 && hero.effectX + hero.hitBox[0][2] < demon.x + 37) {
                            demon.hit = true;
                            demon.health -= hero.bounceRange;
                        }
                    } else if (hero.facingRight == 0) {
                        if (hero.x + hero.effectX < demon.x + 37 && hero.x + hero.effectX > demon.x - 37) {
                            demon.hit = true;
                            demon.health -= hero.bounceRange;
                        }
                    }
                }
            } else {
                switch (hero.stateId) {
                    case 0:
                    case 5:
                        // 0x404 tests the lane one above the hero (demon.lane - hero.lane == 1);
                        // 0x900 tests the lane one below.
                        if ((prevPressed & 0x404) != 0) {
                            // Demon is one lane away
                            if (demon.lane - hero.lane == 1 && (demon.x < hero.x + 60 && demon.x > hero.x || demon.x > hero.x - 60 && demon.x < hero.x)) {
                                Hero.busy = 1;
                            }
                        } else if ((prevPressed & 0x900) != 0) {
                            if (hero.lane - demon.lane == 1 && (demon.x < hero.x + 60 && demon.x > hero.x || demon.x > hero.x - 60 && demon.x < hero.x)) {
                                Hero.busy = 1;
                            }
                        }
                        break;
                    case 6:
                        Hero.busy = 0;
                        if (Math.abs(hero.lane - demon.lane) == 1 && (demon.x < hero.x + 60 && demon.x > hero.x || demon.x > hero.x - 60 && demon.x < hero.x)) {
                            Hero.busy = 1;
                        }
                        // Did the hero hit
                        if (!demon.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                            demon.hit = true;
                            demon.health -= hero.attackPower;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Recomputes, for each demon every frame, what moveEnemies acts on. idleTicks becomes 30 when
     * the hero is in reach: 64 pixels ahead on the same lane, or 60 either side on an adjacent
     * lane. hitCount collects blocking bits from other demons within 60 pixels. It gets 4 for one
     * ahead while facing 1, 2 for one ahead while facing 0, 0x10 for one in the lane below and 8
     * for one above. A demon in mode 1 hurts the hero on its attack's last frame.
     */
    private void updateEnemyAI() {
        // Update all enemies AI
        Demon demon;
        for (int i = 0; i < enemies.size(); i++) {
            demon = ((Demon) enemies.elementAt(i));
            demon.idleTicks = 0;
            demon.hitCount = 0;
            // Same row as hero
            if (demon.lane == hero.lane) {
                switch (demon.mode) {
                    case 0:
                        if (demon.facing == 1) {
                            // Demon is watching the hero
                            if (hero.x > demon.x && hero.x < demon.x + 60 + 4) {
                                demon.idleTicks = 30;
                            }
                        } else if (demon.facing == 0) {
                            if (hero.x < demon.x && hero.x > demon.x - 60 - 4) {
                                demon.idleTicks = 30;
                            }
                        }
                        break;
                    case 1:
                        // The attack lands on the last frame
                        if (!hero.hurt && demon.animator.frame >= demon.animator.frameCount - 1) {
                            // Damage is taken only while health is above 0. At 0 or below, the
                            // next hit switches the hero to state 3, whose finished animation
                            // loses the level. hero.hurt blocks further damage until it is cleared
                            // again.
                            if (hero.health > 0) {
                                hero.setState((byte) 2);
                                hero.hurt = true;
                                hero.health -= demon.attackPower;
                            } else {
                                hero.hurt = true;
                                hero.setState((byte) 3);
                            }
                        }
                        break;
                    case 2:
                        if (demon.facing == 1) {
                            if (hero.x > demon.x && hero.x < demon.x + 60 + 4) {
                                demon.idleTicks = 30;
                            }
                        } else if (demon.facing == 0) {
                            if (hero.x < demon.x && hero.x > demon.x - 60 - 4) {
                                demon.idleTicks = 30;
                            }
                        }
                        break;
                }
            } else {
                switch (demon.mode) {
                    case 0:
                        // Lane is next to hero so look
                        if (Math.abs(demon.lane - hero.lane) == 1 && (hero.x < demon.x + 60 && hero.x > demon.x || hero.x > demon.x - 60 && hero.x < demon.x)) {
                            demon.idleTicks = 30;
                        }
                        break;
                    case 1:
                        if (!hero.hurt && demon.animator.frame >= demon.animator.frameCount - 1) {
                            if (hero.health > 0) {
                                hero.setState((byte) 2);
                                hero.hurt = true;
                                hero.health -= demon.attackPower;
                            } else {
                                hero.hurt = true;
                                hero.setState((byte) 3);
                            }
                        }
                        break;
                    case 2:
                        if (Math.abs(demon.lane - hero.lane) == 1 && (hero.x < demon.x + 60 && hero.x > demon.x || hero.x > demon.x - 60 && hero.x < demon.x)) {
                            demon.idleTicks = 30;
                        }
                        break;
                }
            }
            // Look for other monsters blocking the way
            for (int j = 0; j < enemies.size(); j++) {
                // Every pair of demons is compared, so the cost grows with the square of the wave
                // size.
                if (j != i) {
                    Demon other = ((Demon) enemies.elementAt(j));
                    if (demon.lane == other.lane) {
                        switch (demon.mode) {
                            case 0:
                            case 2:
                                if (demon.facing == 1) {
                                    if (other.x > demon.x && other.x < demon.x + 60 + 4) {
                                        demon.hitCount |= 4;
                                    }
                                } else if (demon.facing == 0) {
                                    if (other.x < demon.x && other.x > demon.x - 60 - 4) {
                                        demon.hitCount |= 2;
                                    }
                                }
                                break;
                        }
                    } else {
                        switch (demon.mode) {
                            case 0:
                            case 2:
                                if (demon.lane - other.lane == 1) {
                                    if (other.x < demon.x + 60 && other.x > demon.x || other.x > demon.x - 60 && other.x < demon.x) {
                                        demon.hitCount |= 0x10;
                                    }
                                } else if (demon.lane - other.lane == -1) {
                                    if (other.x < demon.x + 60 && other.x > demon.x || other.x > demon.x - 60 && other.x < demon.x) {
                                        demon.hitCount |= 8;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the AI results into modes. A fresh hit knocks a living demon back (mode 3, 2 pixels)
     * or kills it (mode 4). A knocked-back demon stays in mode 3 while the hero's state-6 attack
     * runs, then returns to mode 0. On the hero's lane it faces him, walks (mode 2) until in reach
     * or blocked, and attacks (mode 1) at cooldown 15, or 20 at difficulty 1. Otherwise it waits
     * 11 frames, then moves to a free lane: mode 5 toward a lower index, 6 toward a higher one.
     */
    private void moveEnemies() {
        Demon demon;
        for (int i = 0; i < enemies.size(); i++) {
            demon = ((Demon) enemies.elementAt(i));
            if (demon.hit && demon.mode != 3 && demon.mode != 4) {
                if (demon.health > 0) {
                    // Knocked back
                    demon.setMode((byte) 3);
                    // The knockback push happens only once, because later frames see mode 3 and
                    // skip this branch.
                    demon.move(-2, 0);
                    if (hero.stateId == 6) {
                        Sounds.play(3, 1);
                    }
                } else {
                    demon.setMode((byte) 4);
                    demon.tick = 0;
                    Sounds.play(4, 1);
                }
            } else {
                if (demon.hit && demon.mode == 3) {
                    if (hero.stateId != 6) {
                        continue;
                    }
                    if (hero.animator.frame < hero.animator.frameCount - 1) {
                        Sounds.play(3, 1);
                        if (demon.animator.frame >= demon.animator.frameCount - 1) {
                            demon.setMode((byte) 3);
                        }
                        continue;
                    }
                    demon.hit = false;
                } else if (demon.lane == hero.lane) {
                    switch (demon.mode) {
                        case 0:
                            // Face the hero
                            if (hero.x < demon.x) {
                                demon.setDirection((byte) 0);
                            } else {
                                demon.setDirection((byte) 1);
                            }
                            if (demon.facing == 0) {
                                if ((demon.hitCount & 2) == 0) {
                                    if (demon.idleTicks == 0) {
                                        demon.setMode((byte) 2);
                                    } else if (demon.idleTicks == 30) {
                                        // idleTicks is either 0 or 30 as set by updateEnemyAI this
                                        // frame. Example: at difficulty 0, a demon with cooldown
                                        // 14 waits another frame, and one with cooldown 15
                                        // attacks.
                                        if (demon.difficulty == 0) {
                                            if (demon.cooldown >= 15) {
                                                demon.setMode((byte) 1);
                                            }
                                        } else if (demon.difficulty == 1) {
                                            if (demon.cooldown >= 20) {
                                                demon.setMode((byte) 1);
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if ((demon.hitCount & 4) == 0) {
                                if (demon.idleTicks == 0) {
                                    demon.setMode((byte) 2);
                                } else if (demon.idleTicks == 30) {
                                    if (demon.difficulty == 0) {
                                        if (demon.cooldown >= 15) {
                                            demon.setMode((byte) 1);
                                        }
                                    } else if (demon.difficulty == 1) {
                                        if (demon.cooldown >= 20) {
                                            demon.setMode((byte) 1);
                                        }
                                    }
                                }
                            }
                            continue;
                        case 2:
                            // Face the hero
                            if (hero.x < demon.x) {
                                demon.setDirection((byte) 0);
                            } else {
                                demon.setDirection((byte) 1);
                            }
                            if (demon.idleTicks == 30) {
                                demon.setMode((byte) 0);
                                continue;
                            }
                            if (demon.facing == 0) {
                                if ((demon.hitCount & 2) != 0) {
                                    demon.setMode((byte) 0);
                                }
                                continue;
                            }
                            if ((demon.hitCount & 4) != 0) {
                                demon.setMode((byte) 0);
                            }
                            continue;
                        default:
                            continue;
                    }
                } else {
                    switch (demon.mode) {
                        case 0:
                            // Face the hero
                            if (hero.x < demon.x) {
                                demon.setDirection((byte) 0);
                            } else {
                                demon.setDirection((byte) 1);
                            }
                            // tick counts frames spent off the hero's lane. Every eleventh frame
                            // (tick > 10) the demon decides again.
                            demon.tick++;
                            if (demon.tick > 10) {
                                demon.tick = 0;
                                if (demon.idleTicks == 0) {
                                    // Lane changes happen only while the demon's x is inside 0 to
                                    // anchorX, exclusive; outside that range it walks in first.
                                    if (demon.x > 0 && demon.x < anchorX) {
                                        // Change lane towards the hero if it is free
                                        if (demon.lane > hero.lane) {
                                            if ((demon.hitCount & 0x10) == 0) {
                                                demon.setMode((byte) 5);
                                            }
                                        } else if (demon.lane < hero.lane) {
                                            if ((demon.hitCount & 8) == 0) {
                                                demon.setMode((byte) 6);
                                            }
                                        }
                                    } else {
                                        demon.setMode((byte) 2);
                                    }
                                } else if (demon.difficulty == 0) {
                                    if (demon.cooldown >= 15) {
                                        demon.setMode((byte) 1);
                                    }
                                } else if (demon.difficulty == 1) {
                                    if (demon.cooldown >= 20) {
                                        demon.setMode((byte) 1);
                                    }
                                }
                            }
                            continue;
                        case 2:
                            // Face the hero
                            if (hero.x < demon.x) {
                                demon.setDirection((byte) 0);
                            } else {
                                demon.setDirection((byte) 1);
                            }
                            if (demon.x >= 0 && demon.x <= anchorX) {
                                if (demon.idleTicks == 0) {
                                    // Change lane towards the hero if it is free
                                    if (demon.lane > hero.lane) {
                                        if ((demon.hitCount & 0x10) == 0) {
                                            demon.setMode((byte) 5);
                                        } else {
                                            demon.setMode((byte) 0);
                                        }
                                    } else {
                                        if ((demon.hitCount & 8) == 0) {
                                            demon.setMode((byte) 6);
                                        } else {
                                            demon.setMode((byte) 0);
                                        }
                                    }
                                    continue;
                                }
                                break;
                            }
                            continue;
                        default:
                            continue;
                    }
                }
                // Reached when a knockback finishes, or when a walking demon on another lane is on
                // screen but already in reach. In both cases it stops in mode 0.
                demon.setMode((byte) 0);
            }
        }
    }

    /**
     * Applies the same hit rules as checkEnemyHits to minions, with a 36-pixel half width for the
     * dash test instead of 37.
     */
    private void checkMinionHits() {
        Minion minion;
        // Check if the hero was facing any of the minions
        for (int i = 0; i < minions.size(); i++) {
            minion = ((Minion) minions.elementAt(i));
            if (hero.lane == minion.lane) {
                // Same row
                switch (hero.stateId) {
                    case 0:
                        // Making certain the hero is not changing lanes
                        if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                            if (hero.facingRight == 1) {
                                if (minion.x > hero.x && minion.x < hero.x + 60 + 4) {
                                    Hero.busy = 1;
                                }
                            } else if (hero.facingRight == 0) {
                                if (minion.x < hero.x && minion.x > hero.x - 60 - 4) {
                                    Hero.busy = 1;
                                }
                            }
                        }
                        break;
                    case 5:
                        // Making certain the hero is not changing lanes
                        if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                            if (hero.facingRight == 1) {
                                if (minion.x > hero.x && minion.x < hero.x + 60 + 4) {
                                    Hero.busy = 1;
                                }
                            } else if (hero.facingRight == 0) {
                                if (minion.x < hero.x && minion.x > hero.x - 60 - 4) {
                                    Hero.busy = 1;
                                }
                            }
                        }
                        break;
                    case 6:
                        Hero.busy = 0;
                        if (hero.facingRight == 1) {
                            if (minion.x > hero.x && minion.x < hero.x + 60 + 4) {
                                Hero.busy = 1;
                            }
                        } else if (hero.facingRight == 0) {
                            if (minion.x < hero.x && minion.x > hero.x - 60 - 4) {
                                Hero.busy = 1;
                            }
                        }
                        // Did the hero hit
                        if (!minion.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                            minion.hit = true;
                            minion.health -= hero.attackPower;
                        }
                        break;
                    case 7:
                        // Hit lands on the last frame
                        if (!minion.hit && hero.animator.frame == hero.animator.frameCount - 1) {
                            if (hero.facingRight == 1) {
                                if (minion.x > hero.x && minion.x < hero.x + 60 + 4) {
                                    minion.hit = true;
                                    minion.health -= hero.bounceRange;
                                }
                            } else if (hero.facingRight == 0) {
                                if (minion.x < hero.x && minion.x > hero.x - 60 - 4) {
                                    minion.hit = true;
                                    minion.health -= hero.bounceRange;
                                }
                            }
                        }
                        break;
                }
                if (hero.dashEnabled && !minion.hit && hero.dashing) {
                    // Check for successful hits
                    if (hero.facingRight == 1) {
                        if (hero.effectX + hero.hitBox[0][2] > minion.x - 36 && hero.effectX + hero.hitBox[0][2] < minion.x + 36) {
                            minion.hit = true;
                            minion.health -= hero.bounceRange;
                        }
                    } else if (hero.facingRight == 0) {
                        if (hero.x + hero.effectX < minion.x + 36 && hero.x + hero.effectX > minion.x - 36) {
                            minion.hit = true;
                            minion.health -= hero.bounceRange;
                        }
                    }
                }
            } else {
                switch (hero.stateId) {
                    case 0:
                    case 5:
                        if ((prevPressed & 0x404) != 0) {
                            // Minion is one lane away
                            if (minion.lane - hero.lane == 1 && (minion.x < hero.x + 60 && minion.x > hero.x || minion.x > hero.x - 60 && minion.x < hero.x)) {
                                Hero.busy = 1;
                            }
                        } else if ((prevPressed & 0x900) != 0) {
                            if (hero.lane - minion.lane == 1 && (minion.x < hero.x + 60 && minion.x > hero.x || minion.x > hero.x - 60 && minion.x < hero.x)) {
                                Hero.busy = 1;
                            }
                        }
                        break;
                    case 6:
                        Hero.busy = 0;
                        if (Math.abs(hero.lane - minion.lane) == 1 && (minion.x < hero.x + 60 && minion.x > hero.x || minion.x > hero.x - 60 && minion.x < hero.x)) {
                            Hero.busy = 1;
                        }
                        // Did the hero hit
                        if (!minion.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                            minion.hit = true;
                            minion.health -= hero.attackPower;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Minion sensing. In mode 0, alert becomes 30 when the hero is anywhere in front on the same
     * lane, with no distance limit, or within 78 pixels on an adjacent lane. In modes 0 and 6,
     * flags gets 0x10 for any minion one lane below and 8 for one above, whatever its x. Attacks
     * (mode 1) hurt within 78 pixels: on the same lane from frame 8, on an adjacent lane on the
     * last frame. A live projectile within 28 pixels also hurts.
     */
    private void updateMinionAI() {
        // Update all minions AI
        Minion minion;
        for (int i = 0; i < minions.size(); i++) {
            minion = ((Minion) minions.elementAt(i));
            minion.alert = 0;
            minion.flags = 0;
            // Same row as hero
            if (minion.lane == hero.lane) {
                switch (minion.mode) {
                    case 0:
                        // Hero is in front of the minion
                        if (minion.facing == 1) {
                            if (hero.x > minion.x) {
                                minion.alert = 30;
                            }
                        } else if (minion.facing == 0) {
                            if (hero.x < minion.x) {
                                minion.alert = 30;
                            }
                        }
                        break;
                    case 1:
                        // Check if the hero is hit
                        if (!hero.hurt && minion.animator.frame >= 8 && (hero.x < minion.x + 78 && hero.x > minion.x || hero.x > minion.x - 78 && hero.x < minion.x)) {
                            if (hero.health > 0) {
                                hero.setState((byte) 2);
                                hero.y = laneY(hero.lane);
                                hero.hurt = true;
                                hero.health -= minion.attackPower;
                            } else {
                                hero.hurt = true;
                                hero.setState((byte) 3);
                            }
                        }
                        break;
                }
                // Projectile reaching the hero
                if (!hero.hurt && minion.projectileActive && minion.projectileX < hero.x + 28 && minion.projectileX > hero.x - 28) {
                    if (hero.health > 0) {
                        hero.setState((byte) 2);
                        hero.y = laneY(hero.lane);
                        hero.hurt = true;
                        hero.health -= minion.attackPower;
                    } else {
                        hero.hurt = true;
                        hero.setState((byte) 3);
                    }
                }
            } else {
                switch (minion.mode) {
                    case 0:
                        if (Math.abs(minion.lane - hero.lane) == 1 && (hero.x < minion.x + 78 && hero.x > minion.x || hero.x > minion.x - 78 && hero.x < minion.x)) {
                            minion.alert = 30;
                        }
                        break;
                    case 1:
                        if (!hero.hurt && (hero.x < minion.x + 78 && hero.x > minion.x || hero.x > minion.x - 78 && hero.x < minion.x) && minion.animator.frame >= minion.animator.frameCount - 1) {
                            if (hero.health > 0) {
                                hero.setState((byte) 2);
                                hero.hurt = true;
                                hero.health -= minion.attackPower;
                            } else {
                                hero.hurt = true;
                                hero.setState((byte) 3);
                            }
                        }
                        break;
                }
            }
            // Look for minions in the neighbouring lanes
            for (int j = 0; j < minions.size(); j++) {
                if (j != i) {
                    Minion other = ((Minion) minions.elementAt(j));
                    switch (minion.mode) {
                        case 0:
                        case 6:
                            if (minion.lane - other.lane == 1) {
                                minion.flags |= 0x10;
                            } else if (minion.lane - other.lane == -1) {
                                minion.flags |= 8;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Minion counterpart of moveEnemies using setState codes. A hit gives state 2 with health
     * left, or state 3 at zero. Minions attack (1) when alert is 30 and cooldown reaches 25. They
     * walk back (6) when x is outside 0 to anchorX and stop once inside 36 to anchorX - 36. Off
     * the hero's lane they decide every ninth frame, switching to state 5 toward a lower lane
     * index or 4 toward a higher one when flags show that lane free.
     */
    private void moveMinions() {
        Minion minion;
        for (int i = 0; i < minions.size(); i++) {
            minion = ((Minion) minions.elementAt(i));
            if (minion.hit && minion.mode != 2 && minion.mode != 3) {
                if (minion.health > 0) {
                    minion.setState((byte) 2);
                    Sounds.play(3, 1);
                } else {
                    minion.setState((byte) 3);
                    minion.tick = 0;
                    Sounds.play(4, 1);
                }
            } else {
                if (minion.hit && minion.mode == 2) {
                    if (hero.stateId != 6) {
                        continue;
                    }
                    if (hero.animator.frame < hero.animator.frameCount - 1) {
                        if (minion.animator.frame >= minion.animator.frameCount - 1) {
                            minion.setState((byte) 2);
                            Sounds.play(3, 1);
                        }
                        continue;
                    }
                    minion.hit = false;
                } else if (minion.lane == hero.lane) {
                    switch (minion.mode) {
                        case 0:
                            if (minion.x > 0 && minion.x < anchorX) {
                                if (minion.alert == 30 && minion.cooldown >= 25) {
                                    minion.setState((byte) 1);
                                }
                            } else {
                                // Walk back on screen
                                minion.setState((byte) 6);
                            }
                            continue;
                        case 6:
                            if (minion.x >= 36 && minion.x <= anchorX - 36) {
                                minion.setState((byte) 0);
                            }
                            continue;
                        default:
                            continue;
                    }
                } else {
                    switch (minion.mode) {
                        case 0:
                            minion.tick++;
                            if (minion.tick > 8) {
                                minion.tick = 0;
                                if (minion.alert == 0) {
                                    if (minion.x > 0 && minion.x < anchorX) {
                                        // Change lane towards the hero if it is free
                                        if (minion.lane > hero.lane) {
                                            if ((minion.flags & 0x10) == 0) {
                                                minion.setState((byte) 5);
                                            }
                                        } else if (minion.lane < hero.lane) {
                                            if ((minion.flags & 8) == 0) {
                                                minion.setState((byte) 4);
                                            }
                                        }
                                    } else {
                                        minion.setState((byte) 6);
                                    }
                                } else if (minion.cooldown >= 25) {
                                    minion.setState((byte) 1);
                                }
                            }
                            continue;
                        case 6:
                            if (minion.x >= 36 && minion.x <= anchorX - 36) {
                                if (minion.alert == 0) {
                                    if (minion.lane > hero.lane) {
                                        if ((minion.flags & 0x10) == 0) {
                                            minion.setState((byte) 5);
                                        } else {
                                            minion.setState((byte) 0);
                                        }
                                    } else {
                                        if ((minion.flags & 8) == 0) {
                                            minion.setState((byte) 4);
                                        } else {
                                            minion.setState((byte) 0);
                                        }
                                    }
                                    continue;
                                }
                                break;
                            }
                            continue;
                        default:
                            continue;
                    }
                }
                minion.setState((byte) 0);
            }
        }
    }

    /**
     * Registers a hero strike on the first boss when effectX + hitBox[0][2] falls within 42
     * pixels of its x. No lane or hero state is checked, and bossOne.hit prevents repeat damage.
     */
    private static void checkBossOneHit() {
        // Did the hero hit the boss
        if (!bossOne.hit && hero.effectX + hero.hitBox[0][2] > bossOne.x - 42 && hero.effectX + hero.hitBox[0][2] < bossOne.x + 42) {
            bossOne.hit = true;
            bossOne.health -= hero.bounceRange;
        }
    }

    /**
     * Sets hitCount to 1 when the boss may start an attack: always when idle on the hero's lane,
     * and from another lane only while the hero is in state 0. During its attack (state 1) the
     * hero is hurt when drawX is within 28 pixels of him, and off lane only if he is in
     * targetLane. A hurt hero at x 58 or more is pushed back 30, so from 58 he lands at 28.
     */
    private static void updateBossOne() {
        bossOne.hitCount = 0;
        if (bossOne.lane == hero.lane) {
            switch (bossOne.stateId) {
                case 0:
                    bossOne.hitCount = 1;
                    return;
                case 1:
                    // Check if the hero is hit
                    if (!hero.hurt && bossOne.drawX < hero.x + 28 && bossOne.drawX > hero.x - 28) {
                        if (hero.health > 0) {
                            hero.setState((byte) 2);
                            hero.y = laneY(hero.lane);
                            hero.hurt = true;
                            hero.health -= bossOne.attackPower;
                            // Knock the hero back
                            if (hero.x >= 58) {
                                hero.move(-30, 0);
                                return;
                            }
                            break;
                        }
                        hero.hurt = true;
                        hero.setState((byte) 3);
                    }
                    break;
            }
            return;
        }
        switch (bossOne.stateId) {
            case 0:
                if (hero.stateId == 0) {
                    bossOne.hitCount = 1;
                    return;
                }
                break;
            case 1:
                // Check if the hero is hit in the targeted lane
                if (!hero.hurt && hero.lane == bossOne.targetLane && bossOne.drawX < hero.x + 28 && bossOne.drawX > hero.x - 28) {
                    if (hero.health > 0) {
                        hero.setState((byte) 2);
                        hero.y = laneY(hero.lane);
                        hero.hurt = true;
                        hero.health -= bossOne.attackPower;
                        if (hero.x >= 58) {
                            hero.move(-30, 0);
                            return;
                        }
                        break;
                    }
                    hero.hurt = true;
                    hero.setState((byte) 3);
                }
                break;
        }
    }

    /**
     * Applies hits and picks the first boss's next state. A hit with health left gives state 2. At
     * zero, variant 0 enters state 6 and wins the level once its x passes anchorX + 42; variant 1
     * enters state 3 and drops the gem when that animation ends. When ready on the hero's lane, it
     * attacks at once if he is in state 0, otherwise at cooldown 30. Off lane it attacks into his
     * lane or, every eleventh frame, steps one lane toward him.
     */
    private void moveBossOne() {
        if (bossOne.hit && bossOne.stateId != 2 && bossOne.stateId != 3 && bossOne.stateId != 6) {
            if (bossOne.health > 0) {
                bossOne.setState((byte) 2);
            } else {
                if (bossOne.variant == 0) {
                    bossOne.setState((byte) 6);
                } else if (bossOne.variant == 1) {
                    bossOne.setState((byte) 3);
                }
                bossOne.tick = 0;
            }
        } else if (bossOne.stateId == 6) {
            // Boss has run off screen
            if (bossOne.x > anchorX + 42) {
                bossOneActive = false;
                levelWon = true;
            }
        } else if (bossOne.stateId == 3) {
            // Defeated boss drops the gem
            if (bossOne.animator.frame >= bossOne.animator.frameCount - 1) {
                gemActive = true;
            }
        } else if (bossOne.lane == hero.lane) {
            switch (bossOne.stateId) {
                case 0:
                    if (bossOne.hitCount == 1) {
                        if (hero.stateId == 0) {
                            bossOne.targetLane = bossOne.lane;
                            bossOne.setState((byte) 1);
                            break;
                        }
                        if (bossOne.cooldown >= 30) {
                            bossOne.targetLane = bossOne.lane;
                            bossOne.setState((byte) 1);
                        }
                    }
                    break;
            }
        } else {
            switch (bossOne.stateId) {
                case 0:
                    if (bossOne.hitCount == 0) {
                        bossOne.tick++;
                        if (bossOne.tick > 10) {
                            bossOne.tick = 0;
                            if (bossOne.lane > hero.lane) {
                                bossOne.setState((byte) 5);
                                break;
                            }
                            if (bossOne.lane < hero.lane) {
                                bossOne.setState((byte) 4);
                            }
                        }
                        break;
                    }
                    // Ready to attack
                    bossOne.targetLane = hero.lane;
                    bossOne.setState((byte) 1);
                    break;
            }
        }
        // Shake the screen while the attack lands
        if (bossOne.stateId == 1 && bossOne.animator.frame >= 2) {
            // From frame 2 of an attack, world.shake(5) and vibrate(500) are applied every
            // frame, which shakes the screen.
            world.shake(5);
            MainCanvas.vibrate(500);
        }
    }

    /**
     * The sorceress takes hero strikes within 40 pixels of her x, except in states 4 and 5, which
     * moveBossTwo uses for lane changes. moveDir 1 marks a reflected attack: it is set below when
     * the hero, in state 6 on her lane, has her drawX within 28 pixels ahead. Once drawX is
     * back within 40 of her, she loses the hero's attackPower and her attack ends. In states 0 and
     * 5, a hero facing her within 64 pixels is marked busy.
     */
    private static void checkBossTwoHit() {
        if (!bossTwo.hit && bossTwo.stateId != 5 && bossTwo.stateId != 4) {
            // Did the hero hit the boss
            if (hero.effectX + hero.hitBox[0][2] > bossTwo.x - 40 && hero.effectX + hero.hitBox[0][2] < bossTwo.x + 40) {
                bossTwo.hit = true;
                bossTwo.health -= hero.bounceRange;
            }
            // Reflected attack hits the boss
            if (bossTwo.drawX > bossTwo.x - 40 && bossTwo.drawX < bossTwo.x + 40 && bossTwo.moveDir == 1 && bossTwo.lane == hero.lane) {
                bossTwo.hit = true;
                bossTwo.health -= hero.attackPower;
                bossTwo.attacking = false;
            }
        }
        switch (hero.stateId) {
            case 0:
                if (hero.facingRight == 1 && bossTwo.x > hero.x && bossTwo.x < hero.x + 60 + 4) {
                    Hero.busy = 1;
                    return;
                }
                break;
            case 5:
                if (hero.facingRight == 1 && bossTwo.x > hero.x && bossTwo.x < hero.x + 60 + 4) {
                    Hero.busy = 1;
                    return;
                }
                break;
            case 6:
                if (hero.facingRight == 1 && hero.lane == bossTwo.lane && bossTwo.drawX > hero.x && bossTwo.drawX < hero.x + 28) {
                    bossTwo.moveDir = 1;
                }
                break;
        }
    }

    /**
     * comboCount is the sorceress's ready flag, reset each frame and set like the first boss's
     * hitCount. Her attack (state 2) hurts from animation frame 5 within 28 pixels. On her lane, a
     * hero in state 6 is spared, which lets him reflect the attack. Every landed hit also clears
     * attacking, and a hero at x 58 or more is pushed back 30.
     */
    private static void updateBossTwo() {
        bossTwo.comboCount = 0;
        if (bossTwo.lane == hero.lane) {
            switch (bossTwo.stateId) {
                case 0:
                    bossTwo.comboCount = 1;
                    return;
                case 2:
                    // Check if the hero is hit
                    if (!hero.hurt && bossTwo.animator.frame >= 5 && hero.stateId != 6 && bossTwo.drawX < hero.x + 28 && bossTwo.drawX > hero.x - 28) {
                        if (hero.health > 0) {
                            hero.setState((byte) 2);
                            hero.y = laneY(hero.lane);
                            hero.hurt = true;
                            hero.health -= bossTwo.attackPower;
                            bossTwo.attacking = false;
                            // Knock the hero back
                            if (hero.x >= 58) {
                                hero.move(-30, 0);
                                return;
                            }
                            break;
                        }
                        hero.hurt = true;
                        bossTwo.attacking = false;
                        hero.setState((byte) 3);
                    }
                    break;
            }
            return;
        }
        switch (bossTwo.stateId) {
            case 0:
                if (hero.stateId == 0) {
                    bossTwo.comboCount = 1;
                    return;
                }
                break;
            case 2:
                // Check if the hero is hit in the targeted lane
                if (!hero.hurt && hero.lane == bossTwo.targetLane && bossTwo.animator.frame >= 5 && bossTwo.drawX < hero.x + 28 && bossTwo.drawX > hero.x - 28) {
                    if (hero.health > 0) {
                        hero.setState((byte) 2);
                        hero.y = laneY(hero.lane);
                        hero.hurt = true;
                        hero.health -= bossTwo.attackPower;
                        bossTwo.attacking = false;
                        if (hero.x >= 58) {
                            hero.move(-30, 0);
                            return;
                        }
                        break;
                    }
                    hero.hurt = true;
                    bossTwo.attacking = false;
                    hero.setState((byte) 3);
                }
                break;
        }
    }

    /**
     * Advances the sorceress. When her state-3 animation ends, the gem drops and the spikes stop.
     * A hit gives state 1, or state 3 at zero health. On the hero's lane she may dodge once per
     * dash (charged is held until the dash ends) when roll % 3 == 0, and once for a reflected
     * attack (dodged) when roll % 2 == 0. Ready, she attacks at once if he is in state 0,
     * otherwise at cooldown 10. Off lane she steps every sixth frame or attacks across lanes.
     */
    private void moveBossTwo() {
        if (bossTwo.stateId == 3 && bossTwo.animator.frame >= bossTwo.animator.frameCount - 1) {
            // Defeated sorceress drops the gem
            gemActive = true;
            spikeRowActive = false;
        }
        if (bossTwo.hit && bossTwo.stateId != 1 && bossTwo.stateId != 3) {
            if (bossTwo.health > 0) {
                bossTwo.setState((byte) 1);
                return;
            }
            bossTwo.setState((byte) 3);
            bossTwo.tick = 0;
            return;
        }
        if (bossTwo.lane == hero.lane) {
            if (!hero.dashing) {
                bossTwo.charged = false;
            }
            // Sometimes dodge a dash
            if (hero.dashing && !bossTwo.charged) {
                bossTwo.charged = true;
                int chance = ImageLoader.randomInt(1, 10);
                if (chance % 3 == 0) {
                    // Dodge direction: lane 0 can only take state 4 and lane 2 only state 5, while
                    // lane 1 decides with a second roll.
                    if (bossTwo.lane == 0) {
                        bossTwo.setState((byte) 4);
                    } else if (bossTwo.lane == 2 || ImageLoader.randomInt(1, 10) % 2 != 0) {
                        bossTwo.setState((byte) 5);
                    } else {
                        bossTwo.setState((byte) 4);
                    }
                }
            }
            // Sometimes dodge a reflected attack
            if (bossTwo.moveDir == 1 && !bossTwo.dodged) {
                bossTwo.dodged = true;
                int chance = ImageLoader.randomInt(1, 10);
                if (chance % 2 == 0) {
                    if (bossTwo.lane == 0) {
                        bossTwo.setState((byte) 4);
                    } else if (bossTwo.lane == 2 || ImageLoader.randomInt(1, 10) % 2 != 0) {
                        bossTwo.setState((byte) 5);
                    } else {
                        bossTwo.setState((byte) 4);
                    }
                }
            }
            switch (bossTwo.stateId) {
                case 0:
                    if (bossTwo.comboCount == 1) {
                        if (hero.stateId == 0) {
                            bossTwo.targetLane = bossTwo.lane;
                            bossTwo.setState((byte) 2);
                            return;
                        }
                        if (bossTwo.cooldown >= 10) {
                            bossTwo.targetLane = bossTwo.lane;
                            bossTwo.setState((byte) 2);
                        }
                    }
                    break;
            }
            return;
        }
        switch (bossTwo.stateId) {
            case 0:
                if (bossTwo.comboCount == 0) {
                    bossTwo.tick++;
                    if (bossTwo.tick > 5) {
                        bossTwo.tick = 0;
                        if (bossTwo.lane > hero.lane) {
                            bossTwo.setState((byte) 5);
                            return;
                        }
                        if (bossTwo.lane < hero.lane) {
                            bossTwo.setState((byte) 4);
                            return;
                        }
                    }
                    break;
                }
                // Ready to attack
                bossTwo.targetLane = hero.lane;
                bossTwo.setState((byte) 2);
                break;
        }
    }

    /**
     * Handles hero contact with a wall, or the gate when wallType is true. States 0 and 5 mark
     * Hero.busy only when the wall is within 64 pixels ahead and no lane-change bit is pressed. In
     * state 6, a type-0 wall takes attackPower on frame 0. The stage comes from health before the
     * blow: at or above 70 or 40 for walls (200 or 100 for the gate), stages 1 and 2; above 0,
     * stage 3; otherwise state 4. Example: a wall at 10 hit for 20 shows stage 3 at -10; the next
     * blow breaks it.
     */
    private void checkWallHit(Wall wall, boolean wallType) {
        switch (hero.stateId) {
            case 0:
                if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                    if (hero.facingRight == 1) {
                        if (wall.x > hero.x && wall.x < hero.x + 60 + 4) {
                            Hero.busy = 1;
                            return;
                        }
                        break;
                    }
                    if (hero.facingRight == 0 && wall.x < hero.x && wall.x > hero.x - 60 - 4) {
                        Hero.busy = 1;
                        return;
                    }
                }
                break;
            case 5:
                if ((prevPressed & 0x404) == 0 && (prevPressed & 0x900) == 0) {
                    if (hero.facingRight == 1) {
                        if (wall.x > hero.x && wall.x < hero.x + 60 + 4) {
                            Hero.busy = 1;
                            return;
                        }
                        break;
                    }
                    if (hero.facingRight == 0 && wall.x < hero.x && wall.x > hero.x - 60 - 4) {
                        Hero.busy = 1;
                        return;
                    }
                }
                break;
            case 6:
                Hero.busy = 0;
                if (hero.facingRight == 1) {
                    if (wall.x > hero.x && wall.x < hero.x + 60 + 4) {
                        Hero.busy = 1;
                    }
                } else if (hero.facingRight == 0 && wall.x < hero.x && wall.x > hero.x - 60 - 4) {
                    Hero.busy = 1;
                }
                if (wall.type == 0) {
                    if (!wallType) {
                        // Wall damage stages
                        if (!wall.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                            if (wall.health >= 70) {
                                wall.setState((byte) 1);
                            } else if (wall.health >= 40) {
                                wall.setState((byte) 2);
                            } else if (wall.health > 0) {
                                wall.setState((byte) 3);
                            } else {
                                wall.setState((byte) 4);
                            }
                            wall.hit = true;
                            wall.health -= hero.attackPower;
                            Sounds.play(3, 1);
                        }
                        // While the hero's swing is still running and the wall's hit animation has
                        // ended, the same damage stage is set again from the current health.
                        if (wall.hit && wall.stateId != 4 && hero.stateId == 6 && hero.animator.frame < hero.animator.frameCount - 1 && wall.animator.frame >= wall.animator.frameCount - 1) {
                            if (wall.health >= 70) {
                                wall.setState((byte) 1);
                                return;
                            }
                            if (wall.health >= 40) {
                                wall.setState((byte) 2);
                                return;
                            }
                            wall.setState((byte) 3);
                            return;
                        }
                        break;
                    }
                    // Gate damage stages
                    if (!wall.hit && Hero.busy == 1 && hero.animator.frame == 0) {
                        if (wall.health >= 200) {
                            wall.setState((byte) 1);
                        } else if (wall.health >= 100) {
                            wall.setState((byte) 2);
                        } else if (wall.health > 0) {
                            wall.setState((byte) 3);
                        } else {
                            wall.setState((byte) 4);
                        }
                        wall.hit = true;
                        wall.health -= hero.attackPower;
                        Sounds.play(3, 1);
                    }
                    if (wall.hit && wall.stateId != 4 && hero.stateId == 6 && hero.animator.frame < hero.animator.frameCount - 1 && wall.animator.frame >= wall.animator.frameCount - 1) {
                        if (wall.health >= 200) {
                            wall.setState((byte) 1);
                            return;
                        }
                        if (wall.health >= 100) {
                            wall.setState((byte) 2);
                            return;
                        }
                        wall.setState((byte) 3);
                    }
                }
                break;
        }
    }

    /**
     * Crushes the hero when the type-1 wall's x + 36 lies within 28 pixels of him. His health goes
     * straight to 0, hurt is set and he enters state 2.
     */
    private static void checkGateHit(Wall wall) {
        // The closing wall crushes the hero
        if (wall.type == 1 && wall.x + 36 > hero.x - 28 && wall.x + 36 < hero.x + 28 && !hero.hurt) {
            hero.hurt = true;
            hero.health = 0;
            hero.setState((byte) 2);
        }
    }

    /**
     * Once the pickup animation (mode 2) reaches the last controller frame, the gem is gone. Kind
     * 1 then opens the next prompt, while kind 0 wins and sets gameWon. Before that, a gem in
     * any mode other than 0 or 3 is collected when it is within 28 pixels of the hero.
     */
    private void updateGem() {
        if (gem.mode == 2) {
            if (gem.animator.frame >= gem.animator.frameCount - 1) {
                // Obtained GEM
                gemActive = false;
                if (gem.kind == 1) {
                    dialogVisible = true;
                    return;
                }
                if (gem.kind == 0) {
                    levelWon = true;
                    gameWon = true;
                    return;
                }
            }
        } else if (gem.mode != 0 && gem.mode != 3 && gem.x > hero.x - 28 && gem.x < hero.x + 28) {
            // Hero picks up the gem
            gem.setMode((byte) 2);
            Sounds.play(5, 1);
        }
    }

    private void checkEventProximity() {
        // Screen x of the last spawned power up: anchorX * trigger + offset - scrollX. Example
        // with anchorX 240, trigger 7 and offset 120: 1800 - scrollX. It is collected when within
        // 28 pixels of the hero, and only once, because eventPhase then leaves 0.
        int spriteX = anchorX * eventTriggerFrames[eventIndex - 1] - world.scrollX + eventOffsetX[eventIndex - 1];
        if (eventPhase == 0 && spriteX > hero.x - 28 && spriteX < hero.x + 28) {
            // Hero picked up the power up
            eventPhase = 1;
            eventTimer = 0;
            Sounds.play(5, 1);
        }
    }

    /**
     * The spikes map to lanes as A to 2, B to 1 and C to 0. Touching the spike in the hero's lane,
     * resting or not, costs 20 health and pushes him back 15 if his x is 43 or more. An incoming
     * spike (state 1) is also sent back.
     */
    private void checkSpikeLanes() {
        boolean hit = false;
        switch (hero.lane) {
            case 0:
                if (spikeLaneC - world.scrollX > hero.x - 28 && spikeLaneC - world.scrollX < hero.x + 28) {
                    hit = true;
                    if (spikeStateC == 1) {
                        // Send the spike back
                        spikeStateC = 2;
                    }
                }
                break;
            case 1:
                if (spikeLaneB - world.scrollX > hero.x - 28 && spikeLaneB - world.scrollX < hero.x + 28) {
                    hit = true;
                    if (spikeStateB == 1) {
                        // Send the spike back
                        spikeStateB = 2;
                    }
                }
                break;
            case 2:
                if (spikeLaneA - world.scrollX > hero.x - 28 && spikeLaneA - world.scrollX < hero.x + 28) {
                    hit = true;
                    if (spikeStateA == 1) {
                        // Send the spike back
                        spikeStateA = 2;
                    }
                }
                break;
        }
        if (hit && !hero.hurt) {
            if (hero.health > 0) {
                hero.setState((byte) 2);
                hero.y = laneY(hero.lane);
                hero.hurt = true;
                hero.health -= 20;
                if (hero.x >= 43) {
                    hero.move(-15, 0);
                }
            } else {
                hero.hurt = true;
                hero.setState((byte) 3);
            }
        }
    }

    /**
     * Drives the pickup animation of element 0. eventTimer ticks every 4th frame while waiting and
     * every 2nd frame after contact. A weapon flashes through timer 0 to 9; about 14 frames after
     * contact it is removed, storyStage rises and its message opens. Stage 1 enables the dash with
     * attackPower 10 and bounceRange 20, and stage 2 sets attackPower 20. A health pickup loops
     * timer 0 to 1 and after 3 ticks sets health to 200.
     */
    private void updateEvent() {
        // Animate the power up and apply it once picked up
        int eventId = ((Integer) pendingEvents.elementAt(0)).intValue();
        int ticks = 0;
        if (eventPhase == 0) {
            ticks = 4;
        } else if (eventPhase == 1) {
            ticks = 2;
        }
        // ticks is 4 or 2, because eventPhase only holds 0 or 1, so this modulo never divides by
        // zero.
        if (frameCounter % ticks == 0) {
            eventTimer++;
        }
        switch (eventId) {
            case 0:
                if (eventPhase == 0) {
                    if (eventTimer >= 10) {
                        // Let it flash again
                        eventTimer = 0;
                        return;
                    }
                } else if (eventPhase == 1 && eventTimer >= 7) {
                    eventTimer = 0;
                    eventPhase = 0;
                    pendingEvents.removeElementAt(0);
                    storyStage++;
                    dialogVisible = true;
                    // resetStage set promptStage so that stageMessages[promptStage] matches this
                    // upgrade.
                    switch (storyStage) {
                        case 1:
                            // Fire bolt
                            hero.dashEnabled = true;
                            hero.attackPower = 10;
                            hero.bounceRange = 20;
                            return;
                        case 2:
                            // Stronger mace
                            hero.attackPower = 20;
                            break;
                    }
                    return;
                }
                break;
            case 1:
                if (eventPhase == 0) {
                    if (eventTimer >= 2) {
                        eventTimer = 0;
                        return;
                    }
                } else if (eventPhase == 1 && eventTimer >= 3) {
                    eventTimer = 0;
                    eventPhase = 0;
                    pendingEvents.removeElementAt(0);
                    hero.health = 200;
                }
                break;
        }
    }

    // Power up painting
    private void paintEvent(Graphics g) {
        // Draws element 0 only, since spawnEvent stores a single entry.
        int eventId = ((Integer) pendingEvents.elementAt(0)).intValue();
        switch (eventId) {
            case 0:
                paintWeaponPickup(g);
                return;
            case 1:
                paintHealthPickup(g);
                break;
        }
    }

    /**
     * Weapon pickup drawing. While waiting, it alternates frames 0 and 1 by eventTimer parity.
     * From timer 4 it adds sparkle frame 4 + (timer - 4), raised by the heights of the earlier
     * sparkle frames; at timer 6, frame 6 sits above frames 4 and 5. After contact it shows
     * weaponFrames[eventTimer], which covers timer 0 to 6 because updateEvent removes the pickup
     * at 7. Overlay frame 10 + timer is added up to timer 3.
     */
    private void paintWeaponPickup(Graphics g) {
        int spriteX = anchorX * eventTriggerFrames[eventIndex - 1] - world.scrollX;
        if (eventPhase == 0) {
            if (eventTimer % 2 == 0) {
                weaponSprites.drawFrame(g, 0, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                weaponSprites.drawFrame(g, 1, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (eventTimer >= 4) {
                // Stack the sparkle frames above the weapon
                int offsetY = 0;
                for (int i = 0; i < eventTimer - 4; i++) {
                    offsetY += weaponSprites.frameHeight(4 + i);
                }
                weaponSprites.drawFrame(g, 4 + (eventTimer - 4), spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1] - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
        } else if (eventPhase == 1) {
            weaponSprites.drawFrame(g, weaponFrames[eventTimer], spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
            if (eventTimer <= 3) {
                weaponSprites.drawFrame(g, 10 + eventTimer, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Health pickup: frames 0 and 1 alternate while it waits. After contact, frames 2 to 4 follow
     * eventTimer 0 to 2 until it is removed at 3.
     */
    private void paintHealthPickup(Graphics g) {
        int spriteX = anchorX * eventTriggerFrames[eventIndex - 1] - world.scrollX;
        if (eventPhase == 0) {
            if (eventTimer % 2 == 0) {
                healthSprites.drawFrame(g, 0, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            healthSprites.drawFrame(g, 1, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        if (eventPhase == 1) {
            healthSprites.drawFrame(g, 2 + eventTimer, spriteX + eventOffsetX[eventIndex - 1], eventOffsetY[eventIndex - 1], Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // HUD method
    private void paintHud(Graphics g) {
        // Draw sides and separator on top
        for (int i = 0; i < 3; i++) {
            // Tiles frame 0 three times across the top of the screen before the fixed icons are
            // drawn.
            hudSprites.drawFrame(g, 0, i * hudSprites.frameWidth(0), 0, Graphics.TOP | Graphics.LEFT);
        }
        // Draw stationary Hud icons
        hudSprites.drawFrame(g, 1, 0, 0, Graphics.TOP | Graphics.LEFT);
        hudSprites.drawFrame(g, 5, 0, 2, Graphics.TOP | Graphics.LEFT);
        if (hero.dashEnabled) {
            // Draw dash timer
            int dashTime = hero.dashTimer * 100 / 50;
            // Dash gauge: dashTimer out of 50 is scaled to 59 pixels, and the gauge is drawn full
            // while the hero is ready. Example: dashTimer 25 gives 50 percent and a 29-pixel bar.
            int dashWidth = dashTime * 59 / 100;
            hudSprites.drawFrame(g, 3, 34, 19, Graphics.TOP | Graphics.LEFT);
            // Set the colour to light blue
            g.setColor(0xe4ff);
            if (hero.ready) {
                g.fillRect(39, 20, 59, 6);
            } else {
                g.fillRect(39, 20, dashWidth, 6);
            }
        } else {
            hudSprites.drawFrame(g, 2, 37, 16, Graphics.TOP | Graphics.LEFT);
        }
        // Calculate health bar
        int health = hero.health * 100 / 200;
        // Hero bar: health out of 200 is scaled to 81 pixels, so 150 gives 75 percent and 60
        // pixels. Negative health gives a negative width, which the check below skips.
        int greenWidth = health * 81 / 100;
        // Clear top health bar
        g.setColor(0x0);
        g.fillRect(40, 8, 81, 7);

        if (greenWidth >= 0) {
            // Draw health
            g.setColor(0xff0000);
            g.fillRect(40, 8, greenWidth, 7);
        }
        // Boss 1 is active
        if (bossOneActive) {
            // Boss id
            hudSprites.drawFrame(g, 4, anchorX, 0, Graphics.TOP | Graphics.RIGHT);
            hudSprites.drawFrame(g, 6, 202, 0, Graphics.TOP | Graphics.LEFT);
            // Draw his health
            if (bossOne.variant == 0) {
                health = bossOne.health * 100 / 70;
            } else if (bossOne.variant == 1) {
                health = bossOne.health * 100 / 120;
            }
            // 58 width max
            int redWidth = (100 - health) * 58 / 100;
            // The 58-pixel boss bar fills from the right, offset by the missing share. For the
            // sorceress at 90 of 180: 50 percent, an offset of 29 and a 29-pixel fill starting at
            // x 165.
            greenWidth = health * 58 / 100;
            if (greenWidth >= 0) {
                // Draw health
                g.setColor(0xff0000);
                g.fillRect(136 + redWidth, 8, greenWidth, 7);
            }
        }
        if (bossTwoActive) {
            // Boss id
            hudSprites.drawFrame(g, 4, anchorX, 0, Graphics.TOP | Graphics.RIGHT);
            hudSprites.drawFrame(g, 7, 200, 0, Graphics.TOP | Graphics.LEFT);
            // Draw her health
            health = bossTwo.health * 100 / 180;
            // 58 width max
            int redWidth = (100 - health) * 58 / 100;
            greenWidth = health * 58 / 100;
            if (greenWidth >= 0) {
                // Draw health
                g.setColor(0xff0000);
                g.fillRect(136 + redWidth, 8, greenWidth, 7);
            }
        }
    }

    /**
     * Shown for a lost level: a black screen with the wrapped retry text, the hero (and the
     * sorceress if she is active) and Yes/No keys.
     */
    private void paintDefeatScreen(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, anchorX, anchorY);
        BitmapFont.drawLines(g, darkFont, menuItems, 10, 18, (anchorX >> 1), 60, Graphics.TOP | Graphics.HCENTER, 0);
        hero.paint(g);
        if (bossTwoActive) {
            bossTwo.draw(g);
        }
        // Buttons
        drawSoftKeys(g, "Yes", "No");
    }

    /**
     * Shown for a won level. The soft keys shrink to a single Ok only after the final gem in
     * normal play, where confirming leads to the cutscene.
     */
    private void paintRetryScreen(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, anchorX, anchorY);
        BitmapFont.drawLines(g, darkFont, menuItems, 10, 18, (anchorX >> 1), 60, Graphics.TOP | Graphics.HCENTER, 0);
        hero.paint(g);
        if (bossTwoActive) {
            bossTwo.draw(g);
        }
        // Buttons
        if (replayMode) {
            drawSoftKeys(g, "Yes", "No");
            return;
        }
        if (chapter <= 4 && !gameWon) {
            drawSoftKeys(g, "Yes", "No");
            return;
        }
        drawSoftKeys(g, "Ok", "");
    }

    // Countdown
    private void startCountdown() {
        // The countdown lasts 31 frames: tickCountdown ends it once countdownTicks exceeds 30.
        blinkPhase = 0;
        countdownActive = true;
        countdownTicks = 0;
    }

    private void tickCountdown() {
        countdownTicks++;
        if (countdownTicks > 30) {
            countdownActive = false;
        }
    }

    /**
     * blinkPhase flips between 0 and 2 on every fourth frame, and frame 0 of the indicator is left
     * out on those same frames, which makes it blink.
     */
    private void paintCountdown(Graphics g) {
        if (frameCounter % 4 == 0) {
            blinkPhase = 2 - blinkPhase;
        }
        // Draw the blinking indicator
        this.indicatorSprites.drawFrame(g, 1, 157 + blinkPhase, 107, Graphics.TOP | Graphics.LEFT);
        if (frameCounter % 4 != 0) {
            this.indicatorSprites.drawFrame(g, 0, 165, 107 + this.indicatorSprites.frameHeight(1), Graphics.TOP | Graphics.LEFT);
        }
    }

    // Story
    private void buildPrompt() {
        // Wraps stageMessages[promptStage] to the width paintPrompt leaves for it. The pickup
        // messages get the full width minus 20. Stages 2, 4 and 6 lose the left portrait (frame 9
        // at x 14, plus 4). Stages 3 and 5 lose the right portrait (frame 8 or 7) plus margins.
        switch (promptStage) {
            case 0:
            case 1:
                menuItems = BitmapFont.wrapText(lightFont, stageMessages[promptStage], anchorX - 20);
                return;
            case 2:
            case 4:
            case 6:
                menuItems = BitmapFont.wrapText(lightFont, stageMessages[promptStage], anchorX - (14 + hudSprites.frameWidth(9) + 4));
                return;
            case 3:
                menuItems = BitmapFont.wrapText(lightFont, stageMessages[promptStage], anchorX - 2 - hudSprites.frameWidth(8) - 4);
                return;
            case 5:
                menuItems = BitmapFont.wrapText(lightFont, stageMessages[promptStage], anchorX - 2 - hudSprites.frameWidth(7) - 4);
                break;
        }
    }

    /**
     * Advances the story when the prompt is confirmed. In chapter 3, stage 2 closes and moves on
     * to 3, which the gem later shows, and confirming 3 wins the level. In chapter 4, stages 4 and
     * 5 step to the next line while the prompt stays open, and 6 closes it for the fight. Pickup
     * messages 0 and 1 just close. hero.respawn runs every time.
     */
    private void advancePrompt() {
        switch (promptStage) {
            case 0:
                dialogVisible = false;
                break;
            case 1:
                dialogVisible = false;
                break;
            case 2: {
                dialogVisible = false;
                promptStage++;
                buildPrompt();
                break;
            }
            case 3: {
                dialogVisible = false;
                levelWon = true;
                break;
            }
            case 4: {
                promptStage++;
                buildPrompt();
                break;
            }
            case 5: {
                promptStage++;
                buildPrompt();
                break;
            }
            case 6: {
                dialogVisible = false;
                break;
            }
        }
        hero.respawn();
    }

    /**
     * Draws a black band 60 pixels high at the top for the text, with portraits in the dialogue
     * stages, and a 20-pixel soft-key bar at the bottom.
     */
    private void paintPrompt(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, anchorX, 60);
        switch (promptStage) {
            case 0:
            case 1:
                BitmapFont.drawLines(g, lightFont, menuItems, 10, 18, (anchorX >> 1), 2, Graphics.TOP | Graphics.HCENTER, 0);
                break;
            case 2:
            case 4:
            case 6:
                hudSprites.drawFrame(g, 5, 0, 2, Graphics.TOP | Graphics.LEFT);
                hudSprites.drawFrame(g, 9, 14, 28, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawLines(g, lightFont, menuItems, 10, 18, 14 + hudSprites.frameWidth(9) + 4, 2, Graphics.TOP | Graphics.LEFT, 0);
                break;
            case 3:
                this.hudSprites.drawFrame(g, 8, anchorX - 2, 2, Graphics.TOP | Graphics.RIGHT);
                BitmapFont.drawLines(g, lightFont, menuItems, 10, 18, 2, 2, Graphics.TOP | Graphics.LEFT, 0);
                break;
            case 5:
                this.hudSprites.drawFrame(g, 7, anchorX - 2, 2, Graphics.TOP | Graphics.RIGHT);
                BitmapFont.drawLines(g, lightFont, menuItems, 10, 18, 2, 2, Graphics.TOP | Graphics.LEFT, 0);
                break;
        }
        // Soft key bar
        g.setColor(0x0);
        g.fillRect(0, anchorY - 20, anchorX, 20);
        drawSoftKeys(g, "Ok", "");
    }

    // Spike lanes
    private void updateSpikeLanes() {
        // Animate the fire
        if (frameCounter % 4 == 0) {
            // Moves the chapter 4 fire spikes. The flame animation always runs; the spikes move
            // only while the sorceress is in place. A resting spike starts when the hero is in its
            // lane and both others rest, so at most one moves at a time. It slides left 2 pixels
            // per frame while its screen x minus 17 stays non-negative, then back while x + 17
            // fits under its start. From 696, spike A comes to rest at 680.
            fireFrame++;
            if (fireFrame > fireSprites.frameCount() - 1) {
                fireFrame = 0;
            }
        }
        if (bossTwoActive && !bossTwoCharging) {
            // Only one lane fires at a time, aimed at the hero's lane
            switch (spikeStateA) {
                case 0:
                    if (hero.lane == 2 && spikeStateB == 0 && spikeStateC == 0) {
                        spikeStateA = 1;
                    }
                    break;
                case 1:
                    // Incoming spike
                    if (spikeLaneA - 15 - 2 - world.scrollX >= 0) {
                        spikeLaneA -= 2;
                    } else {
                        spikeStateA = 2;
                    }
                    break;
                case 2:
                    // Return to the start position
                    if (spikeLaneA + 15 + 2 <= 696) {
                        spikeLaneA += 2;
                    } else {
                        spikeStateA = 0;
                    }
                    break;

            }
            switch (spikeStateB) {
                case 0:
                    if (hero.lane == 1 && spikeStateA == 0 && spikeStateC == 0) {
                        spikeStateB = 1;
                    }
                    break;
                case 1:
                    // Incoming spike
                    if (spikeLaneB - 15 - 2 - world.scrollX >= 0) {
                        spikeLaneB -= 2;
                    } else {
                        spikeStateB = 2;
                    }
                    break;
                case 2:
                    // Return to the start position
                    if (spikeLaneB + 15 + 2 <= 708) {
                        spikeLaneB += 2;
                    } else {
                        spikeStateB = 0;
                    }
                    break;

            }
            switch (spikeStateC) {
                case 0:
                    if (hero.lane == 0 && spikeStateA == 0 && spikeStateB == 0) {
                        spikeStateC = 1;
                        return;
                    }
                    break;
                case 1:
                    // Incoming spike
                    if (spikeLaneC - 15 - 2 - world.scrollX >= 0) {
                        spikeLaneC -= 2;
                        return;
                    }
                    spikeStateC = 2;
                    return;
                case 2:
                    // Return to the start position
                    if (spikeLaneC + 15 + 2 <= 720) {
                        spikeLaneC += 2;
                        return;
                    }
                    spikeStateC = 0;
                    break;

            }
        }
    }

    /**
     * The fire is anchored bottom-centre on the lane baseline at the spike's screen x.
     */
    private void paintFire(Graphics g, int x, int y) {
        fireSprites.drawFrame(g, this.fireFrame, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // Menu Utilities
    private void paintMenu(Graphics g, String[] items, int x, int y, int anchor) {
        // Menu items are drawn in upper case in 18-pixel rows; the cursorMode row uses lightFont
        // and the rest darkFont.
        for (int i = 0; i < items.length; i++) {
            if (i == cursorMode) {
                lightFont.drawString(g, items[i].toUpperCase(), x, y + i * 18, anchor);
            } else {
                darkFont.drawString(g, items[i].toUpperCase(), x, y + i * 18, anchor);
            }
        }
    }

    private void activateMenuItem() {
        // Resume sets currentState without calling changeState, so play continues without a
        // rebuild. Item 1 raises the volume by 10 and wraps to 0 once it is at 100 or more. Item 2
        // toggles vibration between 0 and 1. Item 3 opens the info box (scrollOffset 1), which
        // the 0x10000 bit in updateFrame closes.
        switch (cursorMode) {
            case 0:
                // Resume game
                currentState = 15;
                return;
            case 1:
                // Step through the volume levels
                if (Sounds.getVolume() < 100) {
                    Sounds.setVolume(Sounds.getVolume() + 10);
                } else {
                    Sounds.setVolume(0);
                }
                menuLabels[1] = texts[4][1] + " - " + Sounds.getVolume();
                return;
            case 2:
                vibration = (byte) (1 - vibration);
                menuLabels[2] = texts[4][2] + " - " + texts[0][17 + vibration];
                return;
            case 3:
                if (scrollOffset == 0) {
                    optionList = BitmapFont.wrapText(darkFont, texts[0][15], anchorX - 30);
                    scrollOffset = 1;
                }
                return;
        }
    }

    // Default render function
    public final void paintScene(Graphics g) {
        // Draws the current mode. In play the drawing order gives depth: world, wallA and gate
        // first. Then lanes run from 2 (y 268) down to 0 (y 300), each with its demons, minions,
        // first boss, hero, fire and sorceress, so nearer lanes overlap farther ones. wallB, gem,
        // power up, HUD, countdown and prompt come last, on top.
        g.setClip(0, 0, anchorX, anchorY);
        g.setColor(0x0);
        g.fillRect(0, 0, anchorX, anchorY);
        // Set default text font
        g.setFont(ImageLoader.font);
        g.setColor(0x0);
        switch (currentState) {
            case 15:
                // Paint gameplay
                g.setColor(0x0);
                g.fillRect(0, 0, anchorX, anchorY);
                world.draw(g);
                if (wallsActive) {
                    wallA.paint(g);
                }
                if (gateActive) {
                    gate.paint(g);
                }
                for (int row = 2; row >= 0; row--) {
                    if (!spawnPaused) {
                        // Paint Demons
                        for (int i = 0; i < enemies.size(); i++) {
                            if (((Demon) enemies.elementAt(i)).lane == row) {
                                ((Demon) enemies.elementAt(i)).paint(g);
                            }
                        }
                        // Paint Minions
                        for (int i = 0; i < minions.size(); i++) {
                            if (((Minion) minions.elementAt(i)).lane == row) {
                                ((Minion) minions.elementAt(i)).paint(g);
                            }
                        }
                        // Paint Boss 1
                        if (bossOneActive && bossOne.lane == row) {
                            bossOne.draw(g);
                        }
                    }
                    // Paint Hero
                    if (hero.lane == row) {
                        hero.paint(g);
                    }
                    // Draw the fire spikes
                    if (spikeRowActive) {
                        if (row == 2) {
                            paintFire(g, spikeLaneA - world.scrollX, laneY((byte) 2));
                        }
                        if (row == 1) {
                            paintFire(g, spikeLaneB - world.scrollX, laneY((byte) 1));
                        }
                        if (row == 0) {
                            paintFire(g, spikeLaneC - world.scrollX, laneY((byte) 0));
                        }
                    }
                    // Paint boss 2
                    if (bossTwoActive && bossTwo.lane == row) {
                        bossTwo.draw(g);
                    }
                }
                // Paint the second wall on top
                if (wallsActive) {
                    wallB.paint(g);
                }
                if (gemActive) {
                    gem.paint(g);
                }

                // Paint power ups
                for (int i = 0; i < pendingEvents.size(); i++) {
                    paintEvent(g);
                }
                paintHud(g);
                if (countdownActive) {
                    paintCountdown(g);
                }
                // Story prompt
                if (dialogVisible) {
                    paintPrompt(g);
                }
                return;
            case 16:
                // Render in-game menu over the dimmed world
                world.draw(g);
                g.setColor(0x0);
                g.drawRect(0, 0, anchorX, anchorY);
                // Black lines every 2 pixels, vertical and horizontal, are drawn over the world
                // behind the pause menu.
                for (int i = 0; i < anchorX / 2; i++) {
                    g.drawLine(0 + i * 2, 0, 0 + i * 2, anchorY);
                }
                for (int i = 0; i < anchorY / 2; i++) {
                    g.drawLine(0, 0 + i * 2, anchorX, 0 + i * 2);
                }
                paintMenu(g, menuLabels, (anchorX >> 1), 90, Graphics.TOP | Graphics.HCENTER);
                // Info box
                if (scrollOffset == 1) {
                    g.setColor(0x0);
                    // The info box grows upward from 20 pixels above the bottom edge: lineSpacing
                    // per wrapped line, plus padding.
                    g.fillRect(10, anchorY - 20 - optionList.size() * lineSpacing - 15, anchorX - 20, optionList.size() * lineSpacing + 10);
                    g.setColor(0xffffffff);
                    g.drawRect(10, anchorY - 20 - optionList.size() * lineSpacing - 15, anchorX - 20, optionList.size() * lineSpacing + 10);
                    BitmapFont.drawLines(g, lightFont, this.optionList, 0, lineSpacing, (anchorX >> 1), anchorY - 25 - (optionList.size() * lineSpacing), Graphics.TOP | Graphics.HCENTER, 0xffffffff);
                    drawSoftKeys(g, this.texts[0][2], texts[0][3]);
                }
                return;
            case 17:
                // Paint loading screen
                darkFont.drawString(g, "Chapter " + (chapter + 1), (anchorX >> 1), (anchorY >> 1) - 4, Graphics.BOTTOM | Graphics.HCENTER);
                darkFont.drawString(g, texts[3][chapter], (anchorX >> 1), (anchorY >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
                // Paint a progressive line
                lightFont.drawString(g, texts[0][8], (anchorX >> 1), anchorY - 20, Graphics.BOTTOM | Graphics.HCENTER);
                // Loading bar: a 200-pixel track at y 305 and a fill of scrollOffset * stepWidth
                // in a second colour.
                g.fillRect(20, 305, 200, 3);
                g.setColor(0xffe373);
                g.fillRect(20, 305, scrollOffset * stepWidth, 3);
                return;
            case 18:
                // Level result
                if (levelWon) {
                    paintRetryScreen(g);
                    return;
                }
                if (levelLost) {
                    paintDefeatScreen(g);
                }
                return;
            case 20:
                // While the cutscene sheet loads, the bar has zero width because scrollOffset is
                // still 0 on that frame.
                if (scrollOffset < 1) {
                    // Paint loading screen
                    lightFont.drawString(g, texts[0][8], (anchorX >> 1), anchorY - 20, Graphics.BOTTOM | Graphics.HCENTER);
                    g.fillRect(20, 305, 200, 3);
                    g.setColor(0xffe373);
                    g.fillRect(20, 305, scrollOffset * stepWidth, 3);
                    return;
                }
                switch (chapter) {
                    case 0:
                        cutsceneOne.drawFrame(g, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                        return;
                    case 4:
                        cutsceneTwo.drawFrame(g, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                return;
        }
    }
}
