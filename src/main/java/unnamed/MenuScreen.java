/*
 * Runs the front end of the game before play starts: an ad fetched over HTTP, a start prompt,
 * splash and logo animations, a staged asset load, then the main menu and its sub-screens for
 * continuing, a new game, chapter selection, options, two text pages and exit. The owning canvas
 * is expected to call update() per tick and paint() per frame; update() reads key bits from
 * prevPressed and heldKeys and moves between states through setState(), which also prepares each
 * state's text. scrollOffset and cursorMode are reused per state as tick counters, load steps,
 * selection indices or popup flags, so their meaning depends on currentState. Images are loaded in
 * stages and dropped with null assignments before play begins, and settings go through
 * RecordManager as a four-string record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu and splash screen driven as a state machine. currentState holds the screen being
 * shown and previousState the one shown before it; update() and paint() both switch on
 * currentState, so a state needs a case in each.
 */
public final class MenuScreen extends MenuUi {

    /**
     * Labels of the list drawn in states 6 and 9; drawMenuItems highlights the entry at index
     * cursorMode.
     */
    public String[] menuLabels;
    /**
     * Viewport for the scrolling text of states 8 and 10: the panel rectangle becomes the clip,
     * textX/textY place the first wrapped line, and lineHeight spaces both those lines and popup
     * lines.
     */
    public int        panelLeft, panelTop, panelWidth, panelHeight,
    textX, textY, lineHeight = 20;
    /**
     * Wrapped lines of the popup drawn in states 6 and 8; paint reads its size only while that
     * state's popup flag is set, and the flag is set in the same step that fills this vector.
     */
    public Vector     popupLines;
    public Image background;
    /**
     * Two-frame overlays that drawMenuFrame swaps between to animate the menu background.
     */
    public Image[] hairFrames = new Image[2];
    public Image[] legFrames = new Image[2];
    public Image frameLower, frameUpper;
    public Image header;
    public Image icon;
    public Image textBg;

    /**
     * Filled by handleAdContent from the parsed ad response; adLoaded decides whether state 0
     * shows the waiting text and whether its key can leave the state.
     */
    public Image adImage = null;
    public String adText = "";
    public AdView adView = null;
    public boolean adLoaded = false;

// Splash Part
    public Image   logoFrames[]  ;
    /**
     * Splash images are set to null once their state ends: ackFrames after state 2, and the logo
     * frames, block frames and studioLogo after state 3.
     */
    public Image   blockFrames[] ;
    public Image   studioLogo    ;
    public Image[] ackFrames     ;
    public SqaSprite splash;

    /**
     * animTick counts paints from 0 to 9 in drawMenuFrame; logoFrame cycles 0..2 and picks the
     * logo image, the block image and both offset rows; blockFrame cycles 0..5 and only decides
     * whether the block is drawn.
     */
    public byte animTick = 0;
    public byte logoFrame = 0;
    public byte blockFrame = 0;
    /**
     * Top-left position of studioLogo in state 3.
     */
    public int   logoX = 16;
    public int   logoY = 219;
    /**
     * Rows are {x, y} top-left positions indexed by logoFrame; paint indexes blockOffsets by
     * logoFrame too, not by blockFrame.
     */
    public int   logoOffsets[][] = {{79,94},{80,105},{79,98}};
    public int   blockOffsets[][] = {{0,118},{39,0},{95,0}};

    /**
     * Loads only the splash art here; menu art is loaded later in state 4 so it spreads over
     * several ticks.
     */
    public MenuScreen(MainCanvas canvas) {
        super(canvas);

        try {
            this.logoFrames = new Image[3];
            this.blockFrames = new Image[3];

            byte index = 0;

            // Java evaluates the array index before the right side, so with index 0 the element at
            // 0 gets "block" + 1 after the increment; the loop fills both arrays from files
            // numbered 1 to 3.
            while(index < 3) {
                this.logoFrames[index] = Image.createImage("/logo/logo" + (index + 1) + ".png");
                this.blockFrames[index++] = Image.createImage("/logo/block" + (index) + ".png");
            }

            this.studioLogo = Image.createImage("/logo/draletix.png");
            this.ackFrames = new Image[2];
            index = 0;

            // The index on the left is taken first, then index++ yields the same old value for the
            // name, so slot 0 gets ack0 and slot 1 gets ack1.
            while(index < 2) {
                this.ackFrames[index] = Image.createImage("/logo/ack" + index++ + ".png");
            }
        } catch (Exception e) {
            // A failed load is only printed, and images after it in the sequence are not
            // attempted.
            System.out.println("Error in MenuScreen() : " + e);
        }
    }

    /**
     * Shifts the current screen into previousState, makes newState current and restarts the
     * per-state counter scrollOffset at 0. Case 6 in update() relies on previousState to tell
     * whether it was reached from 16, 18 or 20.
     */
    public final void setState(byte newState) {
        // previousState is overwritten even for -128, which immediately replaces the new state.
        this.previousState = this.currentState;
        this.currentState = newState;
        this.scrollOffset = 0;

        switch(this.currentState) {
            // Leaves currentState at 6 and hands control to the owner's screen 2 without running
            // the state 6 setup below.
            case -128:
                this.currentState = 6;
                owner.setScreen((byte)2, (byte)0);
                break;
            case 0:
        String serverUrl = Config.getServerUrl();
        String gameId = Config.getGameId();
        // The screen size goes in as wd and ht so the server can size the ad; update() in state 0
        // polls this request for data.
        String url = "" + serverUrl + "adWrapServlet?gid=" + gameId + "&wd=" + this.anchorX + "&ht=" + this.anchorY + "&msisdn=1212121212&reqID=101";
        this.request = new HttpRequest(url);
        this.request.execute();
        break;

        case 1:
            break;
        case 2:
            break;
        case 3:
            break;
        case 4:
            break;
        case 5:
            Sounds.play(0, -1);
            break;
        case 6:
        // Copies texts[1] into a fresh array and puts the cursor on the first entry each time the
        // main menu is entered.
        this.menuLabels = new String[this.texts[1].length];
        System.arraycopy(this.texts[1], 0, this.menuLabels, 0, this.menuLabels.length);
        this.cursorMode = 0;
        break;
        case 7:
        break;
        case 8:
        this.cursorMode = 0;
        // Wrapping to anchorX - 30 leaves a 15-pixel margin on each side, matching textX 15; with
        // anchorX 240 lines are at most 210 pixels wide.
        this.menuItems = BitmapFont.wrapText(this.lightFont, this.texts[2][0], this.anchorX - 30);
        this.panelLeft = 0;
        this.panelTop = 40;
        this.panelWidth = this.anchorX;
        this.panelHeight = this.anchorY - 60;
        this.textX = 15;
        // Starts the text 5 pixels below the panel bottom, so it scrolls up into view from below.
        this.textY = this.panelTop + this.panelHeight + 5;
        break;
        case 9:
        // Chapter list; the cursor starts at chapter 0, and update() limits it to
        // 0..chapterReached.
        this.menuLabels = this.texts[3];
        this.cursorMode = 0;
        break;
        case 10:
        this.menuItems = BitmapFont.wrapText(this.lightFont, this.texts[2][0], this.anchorX - 30);
        this.panelLeft = 0;
        this.panelTop = 40;
        this.panelWidth = this.anchorX;
        this.panelHeight = this.anchorY - 60;
        this.textX = 15;
        this.textY = this.panelTop + this.panelHeight + 5;
        break;
        case 11:
        this.cursorMode = 0;
        break;
        case 12:
        this.menuItems = BitmapFont.wrapText(this.lightFont, this.texts[2][1], this.anchorX - 30);
        this.textX = this.anchorX >> 1;
        // Subtraction binds tighter than the shift, so this is (anchorY - height) / 2: with
        // anchorY 320 and 4 lines of 20 pixels, textY is 120 and the block is centred vertically.
        this.textY = this.anchorY - this.menuItems.size() * this.lineHeight >> 1;
        break;
        case 13:
        // Builds the text from the two Config labels and texts[2][2], with the caret sequences as
        // markup that BitmapFont.wrapText handles.
        String about = Config.getFirstLabel() + " ^v " + Config.getSecondLabel() + " ^^" + this.texts[2][2];
        this.menuItems = BitmapFont.wrapText(this.lightFont, about, this.anchorX - 30);
        this.textX = this.anchorX >> 1;
        this.textY = this.anchorY - this.menuItems.size() * this.lineHeight >> 1;
        break;
        case 14:
        break;
        case 127:
        break;
        default:
        break;
    }
    }

    public final void update() {
        this.endFrame();
        switch(this.currentState) {
            case -128:
                if((this.prevPressed & 65536) != 0) {
                    this.setState((byte)6);
                }
                break;
            case 0:
        //      Parse the ad content from the response
        if (this.request != null && this.request.data != null) {
            AdParser parser = new AdParser();
            Vector adItems = parser.parse(new ByteArrayInputStream(this.request.data));
            handleAdContent(adItems);
            request = null;


        }

        // The key is ignored until handleAdContent has run, so the prompt cannot be skipped while
        // the ad loads.
        if((this.prevPressed & 32768) != 0 && adLoaded) {
            // Close adView if exists
            if (this.adView != null) {
                this.adView.close();
                this.adView = null;
            }
            this.setState((byte)1);
        }
        break;
    case 1:
        if ((this.prevPressed & 32768) != 0 ) {
            this.setState((byte)2);
            // Both keys lead to state 2 and load the same sound list, differing only in the second
            // argument, 100 or 0.
            Sounds.loadSounds(new String[]{"/sounds/menu.mid", "/sounds/lvlComplete.mid", "/sounds/lvlFail.mid", "/sounds/hit.mid", "/sounds/die.mid", "/sounds/collect.mid", "/sounds/battle.mid"}, 100);
        } else if ((this.prevPressed & 65536) != 0) {
            this.setState((byte)2);
            Sounds.loadSounds(new String[]{"/sounds/menu.mid", "/sounds/lvlComplete.mid", "/sounds/lvlFail.mid", "/sounds/hit.mid", "/sounds/die.mid", "/sounds/collect.mid", "/sounds/battle.mid"}, 0);
        }
        break;
    case 2:
        // Holds the ack screen for 40 ticks, then drops its images before the logo animation.
        if(this.scrollOffset < 40) {
            ++this.scrollOffset;
        } else {
            this.ackFrames = null;
            this.setState((byte)3);
        }
        break;
    case 3:
        if(this.scrollOffset < 40) {
            // Frames advance only on even ticks, so the 40 ticks give 20 animation steps.
            if(this.scrollOffset % 2 == 0) {
                if(this.logoFrame < 2) {
                    ++this.logoFrame;
                } else {
                    this.logoFrame = 0;
                }

                // blockFrame runs 0..5 while paint draws the block only below 3, so the block
                // shows for three steps and hides for three.
                if(this.blockFrame < 5) {
                    ++this.blockFrame;
                } else {
                    this.blockFrame = 0;
                }
            }

            ++this.scrollOffset;
        } else {
            // The logo art is no longer needed once the menu loads, so it is released here.
            this.logoFrames    = null;
            this.blockFrames   = null;
            this.studioLogo    = null;

            this.setState((byte)4);
        }
        break;
    case 4:
        // Loads one group per tick so paint can advance the loading bar between groups; steps 4 to
        // 9 load nothing and only move the bar.
        if(this.scrollOffset < 10) {
            switch(this.scrollOffset) {
                case 0:
                    this.loadSettings();
                    break;
                case 1:
                    this.background = ImageLoader.load("/menu/bg.png");
                    this.hairFrames[0] = ImageLoader.load("/menu/bghair0.png");
                    this.hairFrames[1] = ImageLoader.load("/menu/bghair1.png");
                    this.legFrames[0] = ImageLoader.load("/menu/bglegs0.png");
                    this.legFrames[1] = ImageLoader.load("/menu/bglegs1.png");
                    break;
                case 2:
                    this.frameLower = ImageLoader.load("/menu/frameLower.png");
                    this.frameUpper = ImageLoader.load("/menu/frameUpper.png");
                    this.header = ImageLoader.load("/menu/header.png");
                    this.icon = ImageLoader.load("/menu/icon.png");
                    this.textBg = ImageLoader.load("/menu/textBg.png");
                    break;
                case 3:
                    try {
                        this.splash = new SqaSprite("splash/splash.sqa");
                    } catch (Exception e) {}
                    break;
            }

            ++this.scrollOffset;
        } else {
            this.setState((byte)5);
        }
        break;
    case 5:
        // Any of the bits in this mask leaves the splash.
        if((this.prevPressed & 0xdffff) != 0) {
            this.splash = null;

            this.setState((byte)6);
        }
        break;
    case 6:
        // Images are reloaded only when arriving from states 16, 18 or 20. After the 10 ticks,
        // previousState is forced to 6 so the load does not run again.
        if(this.scrollOffset < 10 && (this.previousState == 20 || this.previousState == 16 || this.previousState == 18)) {
            // The post-increment means the case uses the old value; ticks 5 to 9 load nothing and
            // only fill the bar drawn by paint.
            switch(this.scrollOffset++) {
                case 0:
                    this.background = ImageLoader.load("/menu/bg.png");
                    break;
                case 1:
                    this.hairFrames[0] = ImageLoader.load("/menu/bghair0.png");
                    this.hairFrames[1] = ImageLoader.load("/menu/bghair1.png");
                    break;
                case 2:
                    this.legFrames[0] = ImageLoader.load("/menu/bglegs0.png");
                    this.legFrames[1] = ImageLoader.load("/menu/bglegs1.png");
                    break;
                case 3:
                    this.frameLower = ImageLoader.load("/menu/frameLower.png");
                    this.frameUpper = ImageLoader.load("/menu/frameUpper.png");
                    break;
                case 4:
                    this.header = ImageLoader.load("/menu/header.png");
                    this.icon = ImageLoader.load("/menu/icon.png");
                    this.textBg = ImageLoader.load("/menu/textBg.png");
                    break;
            }
        } else {
            // Once the reload finishes, scrollOffset goes back to 0 and previousState is set to 6
            // so the load condition above stays false.
            if(this.scrollOffset == 10) {
                this.scrollOffset = 0;
                this.previousState = 6;
            }

            // scrollOffset 1 marks the open popup; this key closes it.
            if((this.prevPressed & 65536) != 0) {
                if(this.scrollOffset == 1) {
                    this.scrollOffset = 0;
                }
            } else if((this.prevPressed & 1028) != 0) {
                // Moves only when no popup is open; from the first entry it wraps to the last.
                if(this.scrollOffset == 0) {
                    if(this.cursorMode > 0) {
                        --this.cursorMode;
                    } else {
                        this.cursorMode = (byte)(this.menuLabels.length - 1);
                    }
                }
            } else if((this.prevPressed & 2304) != 0) {
                // Moves down, wrapping from the last entry back to the first.
                if(this.scrollOffset == 0) {
                    if(this.cursorMode < this.menuLabels.length - 1) {
                        ++this.cursorMode;
                    } else {
                        this.cursorMode = 0;
                    }
                }
            } else if((this.prevPressed & 16416) != 0) {
                // With cursorMode 0 and chapterReached -1, the popup (texts[0][16]) is shown
                // instead of state 7. Any other item maps to state 7 + cursorMode.
                if(this.cursorMode == 0 && this.chapterReached == -1) {
                    this.scrollOffset = 1;
                    this.popupLines = BitmapFont.wrapText(this.darkFont, this.texts[0][16], this.anchorX - 30);
                } else {
                    this.setState((byte)(6 + this.cursorMode + 1));
                }
            }
        }

        // Called on every tick spent in state 6, including the reload ticks.
        Sounds.play(0, 1);
        break;
    case 7:
        if((this.prevPressed & 32768) != 0) {
            // Leaves the menu: clears replayMode, frees the menu art and drops the owner's
            // reference to this screen before switching.
            this.replayMode = false;
            this.releaseImages();
            owner.menu = null;
            // Resumes at the level stored in chapterReached.
            Board.chapter = (byte)this.chapterReached;
            owner.setScreen((byte)1, (byte)17);
        } else if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        }
        break;
    case 8:
        // The text auto-scrolls up 2 pixels a tick only while the confirmation popup is closed.
        if(this.cursorMode == 0) {
            // Once the last line is 10 pixels above the panel, the text restarts below it; with
            // panelTop 40 and 5 lines the limit is 40 - 100 - 10 = -70.
            if(this.textY > this.panelTop - this.menuItems.size() * this.lineHeight - 10) {
                this.textY -= 2;
            } else {
                this.textY = this.panelTop + this.panelHeight + 10;
            }
        }

        // Closes the popup if it is open, otherwise returns to the main menu.
        if((this.prevPressed & 65536) != 0) {
            if(this.cursorMode == 0) {
                this.setState((byte)6);
            } else {
                this.cursorMode = 0;
            }
        } else if((this.prevPressed & 32768) != 0) {
            // When chapterReached is not -1, the first press opens the confirmation popup
            // (texts[0][15]) and the second press starts from level 0. When chapterReached is -1,
            // play starts at once.
            if(this.chapterReached != -1) {
                if(this.cursorMode == 0) {
                    this.popupLines = BitmapFont.wrapText(this.darkFont, this.texts[0][15], this.anchorX - 30);
                    this.cursorMode = 1;
                } else {
                    // Second press with the popup open: starts play from level 0 with screen
                    // argument 20, unlike the 17 used when continuing.
                    this.replayMode = false;
                    this.releaseImages();
                    owner.menu = null;
                    Board.chapter = 0;
                    owner.setScreen((byte)1, (byte)20);
                }
            } else {
                this.replayMode = false;
                this.releaseImages();
                owner.menu = null;
                Board.chapter = 0;
                owner.setScreen((byte)1, (byte)20);
            }
        } else if((this.heldKeys & 2304) != 0) {
            if(this.cursorMode == 0) {
                this.textY -= 4;
            }
        } else if((this.heldKeys & 1028) != 0 && this.cursorMode == 0) {
            // Adding 2 cancels the automatic 2-pixel step, so holding this key stops the scroll.
            this.textY += 2;
        }
        break;
    case 9:
        if((this.prevPressed & 1028) != 0) {
            // The selectable range is 0..chapterReached, wrapping at both ends. With chapterReached
            // -1 the cursor stays at 0.
            if(this.cursorMode > 0) {
                --this.cursorMode;
            } else if(this.chapterReached == -1) {
                this.cursorMode = 0;
            } else {
                this.cursorMode = (byte)this.chapterReached;
            }
        } else if((this.prevPressed & 2304) != 0) {
            // Moves down up to chapterReached, then wraps to 0; with chapterReached -1 the cursor
            // stays at 0.
            if(this.cursorMode < this.chapterReached) {
                ++this.cursorMode;
            } else {
                this.cursorMode = 0;
            }
        } else if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        } else if((this.prevPressed & 16416) != 0) {
            // replayMode is set to true here, while the other ways of starting play set it to false.
            this.replayMode = true;
            // Starts play at the chosen chapter with the same screen arguments as continuing.
            this.releaseImages();
            owner.menu = null;
            Board.chapter = (byte)this.cursorMode;
            owner.setScreen((byte)1, (byte)17);
        }
        break;
    case 10:
        // Same scrolling as state 8 but with no popup, so it always runs.
        if(this.textY > this.panelTop - this.menuItems.size() * this.lineHeight - 10) {
            this.textY -= 2;
        } else {
            this.textY = this.panelTop + this.panelHeight + 10;
        }

        if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        } else if((this.heldKeys & 2304) != 0) {
            this.textY -= 4;
        } else if((this.heldKeys & 1028) != 0) {
            this.textY += 2;
        }
        break;
    case 11:
        if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        } else if((this.prevPressed & 1028) != 0) {
            // Options has two rows, so the cursor wraps within 0..1.
            if(this.cursorMode > 0) {
                --this.cursorMode;
            } else {
                this.cursorMode = 1;
            }
        } else if((this.prevPressed & 2304) != 0) {
            if(this.cursorMode < 1) {
                ++this.cursorMode;
            } else {
                this.cursorMode = 0;
            }
        } else if((this.prevPressed & 16416) != 0) {
            if(this.cursorMode == 0) {
                // Each press adds 10 and wraps from 100 to 0: 90 becomes 100, then 100 becomes 0.
                if(Sounds.getVolume() < 100) {
                    Sounds.setVolume(Sounds.getVolume() + 10);
                } else {
                    Sounds.setVolume(0);
                }
            } else if(this.cursorMode == 1) {
                // The value flips between 0 and 1, which keeps texts[0][17 + vibration] in range
                // in paint.
                this.vibration = (byte)(1 - this.vibration);
            } else if(this.cursorMode == 2) {
                this.inputMode = (byte)(1 - this.inputMode);
            }
        }
        break;
    case 12:
        if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        }
        break;
    case 13:
        if((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        }
        break;
    case 14:
        if ((this.prevPressed & 32768) != 0)  {
            // Settings are written before exiting so volume, vibration, input mode and chapter
            // progress persist.
            this.saveSettings();
            MainCanvas.midlet.exitMidlet(true);
        } else if ((this.prevPressed & 65536) != 0) {
            this.setState((byte)6);
        }
        break;
    case 127:
    }

    }

    /**
     * Clears the whole screen to black, then draws the current state. frameCounter counts frames
     * and drives the blinking below.
     */
    public final void paint(Graphics graphics) {
        // Counted on every paint; states 2 and 5 blink by taking it modulo 2 and 4.
        ++this.frameCounter;
        graphics.setFont(ImageLoader.font);
        // Restores the full-screen clip, since states 8 and 10 narrow it to the text panel.
        setClipRect(graphics, 0, 0, this.anchorX, this.anchorY);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.anchorX, this.anchorY);
        graphics.setFont(ImageLoader.font);
        graphics.setColor(0xFFFFFF);
        switch(this.currentState) {
            case -128:
                this.drawSoftKeys(graphics, null, this.texts[0][5]);
                break;
            case 0:
        // Anchor 17 is TOP|HCENTER, so the string is centred on x.
        graphics.drawString("Advertisement", this.anchorX >> 1, 10, 17);
        if (!this.adLoaded) {
            graphics.drawString("please wait ...", this.anchorX >> 1, this.anchorY >> 1, 17);
        } else {
            if (adImage != null) {
                graphics.drawImage(this.adImage, this.anchorX >> 1, 40, 17);
            }
            if (this.adText != null && !this.adText.equals("")) {
                // Anchor 33 is BOTTOM|HCENTER, so the text sits with its bottom 40 pixels above
                // the screen bottom.
                graphics.drawString(this.adText, this.anchorX >> 1, this.anchorY - 40, 33);
            }
            if (this.adView != null) {
                this.adView.draw();
            }

            this.drawSoftKeys(graphics, this.texts[0][4], "");

        }
        break;
    case 1:
        this.darkFont.drawString(graphics, this.texts[0][6], this.anchorX >> 1, this.anchorY >> 1, 17);

        this.drawSoftKeys(graphics, this.texts[0][18], this.texts[0][17]);
        break;
    case 2:
        graphics.drawImage(this.ackFrames[0], 0, 0, 20);
        // The second ack image is drawn on even frames only, so it blinks.
        if(this.frameCounter % 2 == 0) {
            graphics.drawImage(this.ackFrames[1], 54, 80, 20);
        }
        break;
    case 3:
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.anchorX, this.anchorY);
        // The block image, chosen by logoFrame, is drawn only in the first half of blockFrame's
        // cycle.
        if(this.blockFrame < 3) {
            graphics.drawImage(this.blockFrames[this.logoFrame], this.blockOffsets[this.logoFrame][0], this.blockOffsets[this.logoFrame][1], 20);
        }
        graphics.drawImage(this.logoFrames[this.logoFrame], this.logoOffsets[this.logoFrame][0], this.logoOffsets[this.logoFrame][1], 20);
        graphics.drawImage(this.studioLogo, this.logoX, this.logoY, 20);
        break;
    case 4:
        this.lightFont.drawString(graphics, this.texts[0][8], this.anchorX >> 1, this.anchorY - 20, 33);
        // Draws a 200-pixel white track, then a yellow fill of scrollOffset * 20 pixels, which
        // covers the track when the step count reaches 10.
        graphics.fillRect(20, this.anchorY - 15, 200, 3);
        graphics.setColor(0xFFE373);
        graphics.fillRect(20, this.anchorY - 15, this.scrollOffset * 20, 3);

        break;
    case 5:
        this.splash.drawFrame(graphics, 0,0,0,20);
        // The prompt is hidden on every fourth frame to make it blink.
        if (this.frameCounter%4 != 0) {
            this.lightFont.drawString(graphics, this.texts[0][9], this.anchorX >> 1, this.anchorY, 33);
        }
        break;
    case 6:
        // Uses the same condition as update(), so the loading bar shows while state 6 reloads its
        // art.
        if(this.scrollOffset < 10 && (this.previousState == 20 || this.previousState == 16 || this.previousState == 18)) {
            this.lightFont.drawString(graphics, this.texts[0][8], this.anchorX >> 1, this.anchorY - 20, 33);
            graphics.fillRect(20, this.anchorY - 15, 200, 3);
            graphics.setColor(0xFFE373);
            graphics.fillRect(20, this.anchorY - 15, this.scrollOffset * 20, 3);
        } else {
            this.drawMenuFrame(graphics, true);
            this.drawMenuItems(graphics, this.menuLabels, this.anchorX >> 1, 98, 17);
            // Popup box: with 2 lines it is 50 pixels tall, its top at anchorY - 75, and its text
            // starts at anchorY - 65, 10 pixels inside the border.
            if(this.scrollOffset == 1) {
                graphics.setColor(0);
                graphics.fillRect(10, this.anchorY - 20 - this.popupLines.size() * this.lineHeight - 15, this.anchorX - 20, this.popupLines.size() * this.lineHeight + 10);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(10, this.anchorY - 20 - this.popupLines.size() * this.lineHeight - 15, this.anchorX - 20, this.popupLines.size() * this.lineHeight + 10);
                BitmapFont.drawLines(graphics, this.lightFont, this.popupLines, 0, this.lineHeight, this.anchorX >> 1, this.anchorY - 25 - this.popupLines.size() * this.lineHeight, 17, -1);
                this.drawSoftKeys(graphics, null, this.texts[0][0]);
            }
        }
        break;
    case 7:
        this.drawMenuFrame(graphics, false);
        // Anchor 3 is VCENTER|HCENTER, centring the string on the screen.
        this.darkFont.drawString(graphics, "Reload and play last saved game", this.anchorX >> 1, this.anchorY >> 1, 3);
        this.drawSoftKeys(graphics, this.texts[0][4], this.texts[0][5]);
        break;
    case 8:
        this.drawMenuFrame(graphics, false);
        this.darkFont.drawString(graphics, this.texts[1][3], this.anchorX >> 1, 10, 17);
        // Clipping to the panel cuts the scrolling lines at its edges; the full clip is restored
        // right after.
        setClipRect(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
        BitmapFont.drawLines(graphics, this.lightFont, this.menuItems, 0, this.lineHeight, this.textX, this.textY, 20, -1);
        setClipRect(graphics, 0, 0, this.anchorX, this.anchorY);
        // cursorMode 1 means the new-game confirmation is open; it uses the same box geometry as
        // the state 6 popup.
        if(this.cursorMode == 1) {
            graphics.setColor(0);
            graphics.fillRect(10, this.anchorY - 20 - this.popupLines.size() * this.lineHeight - 15, this.anchorX - 20, this.popupLines.size() * this.lineHeight + 10);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(10, this.anchorY - 20 - this.popupLines.size() * this.lineHeight - 15, this.anchorX - 20, this.popupLines.size() * this.lineHeight + 10);
            BitmapFont.drawLines(graphics, this.lightFont, this.popupLines, 0, this.lineHeight, this.anchorX >> 1, this.anchorY - 25 - this.popupLines.size() * this.lineHeight, 17, -1);
        }

        // The soft key labels change while the confirmation is open.
        if(this.cursorMode == 0) {
            this.drawSoftKeys(graphics, this.texts[0][4], this.texts[0][5]);
        } else {
            this.drawSoftKeys(graphics, this.texts[0][2], this.texts[0][3]);
        }
        break;
    case 9:
        this.drawMenuFrame(graphics, false);
        // Chapters are drawn left-aligned at x 20 with anchor 20, so drawMenuItems draws one icon
        // to their left.
        this.drawMenuItems(graphics, this.menuLabels, 20, 98, 20);
        this.drawSoftKeys(graphics, null, this.texts[0][5]);
        break;
    case 10:
        this.drawMenuFrame(graphics, false);
        this.darkFont.drawString(graphics, this.texts[1][3], this.anchorX >> 1, 10, 17);
        setClipRect(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
        BitmapFont.drawLines(graphics, this.lightFont, this.menuItems, 0, this.lineHeight, this.textX, this.textY, 20, -1);
        setClipRect(graphics, 0, 0, this.anchorX, this.anchorY);
        this.drawSoftKeys(graphics, null, this.texts[0][5]);
        break;
    case 11:
        this.drawMenuFrame(graphics, false);
        this.darkFont.drawString(graphics, this.texts[1][4], this.anchorX >> 1, 10, 17);
        graphics.setColor(0xFF0000);
        int boxY = 0;
        // Moves the red highlight to the row at y 80 or 120, matching the rows drawn below.
        if(this.cursorMode == 0) {
            boxY = 80;
        } else if(this.cursorMode == 1) {
            boxY = 120;
        } else if(this.cursorMode == 2) {
            boxY = 160;
        }

        // The box starts 5 pixels above the row and is 25 pixels tall, framing its text.
        graphics.drawRect(10, boxY - 5, this.anchorX - 20, 25);
        this.lightFont.drawString(graphics, this.texts[0][11], 60, 80, 20);
        this.lightFont.drawString(graphics, ":", this.anchorX >> 1, 80, 20);
        this.lightFont.drawString(graphics, "" + Sounds.getVolume(), (this.anchorX >> 1) + 20, 80, 20);
        this.lightFont.drawString(graphics, this.texts[0][12], 60, 120, 20);
        this.lightFont.drawString(graphics, ":", this.anchorX >> 1, 120, 20);
        // vibration is 0 or 1, picking texts[0][17] or texts[0][18].
        this.lightFont.drawString(graphics, this.texts[0][17 + this.vibration], (this.anchorX >> 1) + 20, 120, 20);
        this.drawSoftKeys(graphics, null, this.texts[0][5]);
        break;

    case 12:
        this.drawMenuFrame(graphics, false);
        this.darkFont.drawString(graphics, this.texts[1][5], this.anchorX >> 1, 10, 17);
        BitmapFont.drawLines(graphics, this.lightFont, this.menuItems, 0, this.lineHeight, this.textX, this.textY, 17, -1);
        this.drawSoftKeys(graphics, null, this.texts[0][5]);
        break;

    case 13:
        this.drawMenuFrame(graphics, false);
        this.darkFont.drawString(graphics, this.texts[1][6], this.anchorX >> 1, 10, 17);
        BitmapFont.drawLines(graphics, this.lightFont, this.menuItems, 0, this.lineHeight, this.textX, this.textY, 17, -1);
        this.drawSoftKeys(graphics, null, this.texts[0][5]);
        break;
    case 14:
        drawMenuFrame(graphics, false);
        darkFont.drawString(graphics, this.texts[0][7], this.anchorX >> 1, this.anchorY >> 1, 17);
        drawSoftKeys(graphics, texts[0][2], texts[0][3]);
        break;
    case 127:
        DemoScreen.paint(graphics);
        break;

    }

    }

    /**
     * Draws the menu backdrop shared by every menu state; withTextBg is true for the main list,
     * otherwise a black mesh darkens the whole frame behind the page content.
     */
    private void drawMenuFrame(Graphics graphics, boolean withTextBg) {
        graphics.drawImage(this.background, 0, 0, 20);
        graphics.drawImage(this.header, 46, 13, 20);

        // animTick cycles 0..9 on each call, one step per paint.
        ++this.animTick;
        if(this.animTick == 10) {
            this.animTick = 0;
        }

        // Values 1..3 and 0 draw no overlay, 4..6 draw frame 0 and 7..9 frame 1 with a one-pixel
        // shift, giving a 10-frame loop.
        if(this.animTick > 3 && this.animTick <= 6) {
            graphics.drawImage(this.hairFrames[0], 186, 133, 20);
            graphics.drawImage(this.legFrames[0], 164, 235, 20);
        } else if(this.animTick > 6 && this.animTick <= 9) {
            graphics.drawImage(this.hairFrames[1], 185, 134, 20);
            graphics.drawImage(this.legFrames[1], 165, 236, 20);
        }

        if(withTextBg) {
            graphics.drawImage(this.textBg, 0, 80, 20);
        }

        graphics.drawImage(this.frameUpper, 0, 0, 20);
        // Anchor 36 is BOTTOM|LEFT, so the lower frame is pinned to the screen bottom whatever its
        // height.
        graphics.drawImage(this.frameLower, 0, this.anchorY, 36);
        // Black lines every second column and row form a mesh over the frame so the page text
        // stands out.
        if(!withTextBg) {
            graphics.setColor(0);
            graphics.drawRect(0, 0, this.anchorX, this.anchorY);

            int i;
            for(i = 0; i < this.anchorX / 2; ++i) {
                graphics.drawLine(0 + i * 2, 0, 0 + i * 2, this.anchorY);
            }

            for(i = 0; i < this.anchorY / 2; ++i) {
                graphics.drawLine(0, 0 + i * 2, this.anchorX, 0 + i * 2);
            }
        }
    }


    /**
     * Draws the labels 18 pixels apart in upper case, the entry at cursorMode in lightFont with
     * the icon, the rest in darkFont.
     */
    private void drawMenuItems(Graphics graphics, String[] items, int x, int y, int anchor) {
        for(int index = 0; index < items.length; ++index) {
            if(index == this.cursorMode) {
                this.lightFont.drawString(graphics, items[index].toUpperCase(), x, y + index * 18, anchor);
                if(anchor == 20) {
                    // Anchor 24 is TOP|RIGHT, so the icon's right edge sits 4 pixels left of the
                    // left-aligned text.
                    graphics.drawImage(this.icon, x - 4, y + index * 18 - 2, 24);
                } else if(anchor == 17) {
                    // For centred text the icons go half the string width plus 4 pixels either
                    // side of x, one right-anchored and one left-anchored.
                    graphics.drawImage(this.icon, x - (this.lightFont.stringWidth(items[index]) >> 1) - 4, y + index * 18 - 2, 24);
                    graphics.drawImage(this.icon, x + (this.lightFont.stringWidth(items[index]) >> 1) + 4, y + index * 18 - 2, 20);
                }
            } else {
                this.darkFont.drawString(graphics, items[index].toUpperCase(), x, y + index * 18, anchor);
            }
        }
    }

    /**
     * Drops the menu art before play and asks for a collection; state 6 reloads the same files
     * when reached from 16, 18 or 20.
     */
    private void releaseImages() {
        this.background = null;
        this.hairFrames[0] = null;
        this.hairFrames[1] = null;
        this.legFrames[0] = null;
        this.legFrames[1] = null;
        this.frameLower = null;
        this.frameUpper = null;
        this.header = null;
        this.icon = null;
        this.textBg = null;
        System.gc();
    }

    /**
     * Writes volume, vibration, input mode and chapterReached as decimal strings into the record
     * store named by recordStoreName.
     */
    private void saveSettings() {
        // The field order (volume, vibration, inputMode, chapterReached) must match the indices
        // read in loadSettings.
        String[] record = new String[]{"" + Sounds.getVolume(), "" + this.vibration, "" + this.inputMode, "" + this.chapterReached};
        RecordManager.saveRecords(this.recordStoreName, record);
    }

    /**
     * On first run no record exists, so the current values are written as the initial record;
     * otherwise entries 1 to 3 are parsed, and a non-numeric entry would throw
     * NumberFormatException.
     */
    private void loadSettings() {
        String[] record;
        if((record = RecordManager.loadRecords(this.recordStoreName)) == null) {
            this.saveSettings();
        } else {
            this.vibration = (byte)Integer.parseInt(record[1]);
            this.inputMode = (byte)Integer.parseInt(record[2]);
            this.chapterReached = Integer.parseInt(record[3]);
        }
    }


    /**
     * Takes the first image, string and AdView from the parsed items, with a later item of the
     * same type replacing an earlier one; items of other types are ignored.
     */
    private void handleAdContent(Vector content) {
        for (int i = 0; i < content.size(); i++) {
            Object obj = content.elementAt(i);
            if (obj instanceof Image) {
                adImage = (Image) obj;
            } else if (obj instanceof String) {
                adText = (String) obj;
            } else if (obj instanceof AdView) {
                adView = (AdView) obj;
            }
        }
        // Mark the ad as loaded, whatever it contained
        adLoaded = true;
    }

}
