import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
    public Midlet midlet;
    public TextPanel scrollPanel;
    public TextPanel infoPanel;
    private boolean mirrorHeld = false;
    private boolean selectHeld = false;
    private boolean tossHeld = false;
    private boolean starHeld = false;
    private boolean zeroHeld = false;
    private boolean hashHeld = false;
    private boolean shieldHeld = false;
    private boolean repairHeld = false;
    private boolean confirmPending = false;
    private static Image logoImage;
    private static Image[] cardImages = new Image[imageNames.length];
    private int mState;
    private int previousState;
    /**
     * Face 0, style 0 and size 8 are the MIDP FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL constants,
     * so both fonts resolve to the same small system font.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font charFont = Font.getFont(0, 0, 8);
    /**
     * Anchor values are MIDP Graphics flags: 20 is TOP|LEFT (16+4), 17 is TOP|HCENTER (16+1), 3 is
     * VCENTER|HCENTER (2+1).
     */
    public int anchorTopLeft = 20;
    public int anchorTopCenter = 17;
    public int anchorCenter = 3;
    private int textScroll;
    // number of text lines that fit on one page
    public final int linesPerPage = (185 - smallFont.getHeight() - 1) / (smallFont.getHeight() + 1);
    private int soundMode;
    private int menuIndex = 1;
    private int pauseMenuIndex = 1;
    private boolean inputHeld = false;
    private boolean paused = false;
    private boolean showHint = false;
    private boolean newGameSelected = true;
    private boolean dirty = false;
    private int tickDelay = 80;
    private int frameCounter;
    private int lastKey;
    private int score;
    private int totalScore;
    private int minFrames = 20;
    private int stageTimer;
    private int levelIndex;
    private int gamesPerRound = 2;
    private int modeOption = 1;
    private int maxRounds = 6;
    private int gameMode;
    private int optionIndex;
    private int[] scores;
    private int[] cellStates;
    private int timer;
    private boolean active;
    private int ballDelay;
    private int[] posX;
    private int[] posY;
    private int[][] grid;
    private boolean[] visible;
    private int[] ranks;
    private int[] ballStates;
    private int[] values;
    private int[][] paths;
    private static final int[] table;
    private static final int[][] tables;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    public int keyCode;
    public boolean keyDown;
    public int ballHit;
    public boolean ballOut;
    public int levelAction;
    public boolean finished;
    public int levelPhase;
    public int phaseWaiting;
    public int phaseStart;
    public int phaseReady;
    public int actionStart;
    public static Image[] uiImages;
    public static int playerIndex;
    public static int cursor;
    public byte[] playerSkill;
    public static final byte[] playerPower;

    /**
     * The raw code is translated before anything else, so every comparison below and the public
     * keyCode field use translated codes.
     */
    public final void keyPressed(int keyCode) {
        keyCode = translateKey(keyCode);
        this.keyCode = keyCode;
        keyDown = true;
        switch (mState) {
            case -1: // logo
                setState(0);
                return;

            case 1:
                if (keyCode == -5 || keyCode == -6) {
                    setState(0);
                    return;
                }
                break;

            case 2: // main menu
                if (keyCode == 2) {
                    menuIndex--;
                    if (menuIndex < 1) {
                        menuIndex = 5;
                        return;
                    }
                } else if (keyCode == 5) {
                    menuIndex++;
                    if (menuIndex > 5) {
                        menuIndex = 1;
                        return;
                    }
                } else if (keyCode == -6 || keyCode == -5) {
                    switch (menuIndex) {
                        case 0:
                            gameMode = 1;
                            setState(14);
                            playTrack(1, -1);
                            resetSlots();
                            finished = false;
                            playerIndex = 0;
                            return;
                        case 1:
                            gameMode = 1;
                            setState(14);
                            playTrack(1, -1);
                            resetSlots();
                            finished = false;
                            playerIndex = 0;
                            return;
                        case 2:
                            setState(10);
                            return;
                        case 3: // toggle sound
                            // Pre-increment then modulo flips soundMode between 0 and 1; the menu
                            // label is rewritten to match and the track stops when sound goes off.
                            soundMode = ++soundMode % 2;
                            if (soundMode == 1) {
                                menuItems[3] = "\u58f0\u97f3/\u5f00";
                            } else {
                                menuItems[3] = "\u58f0\u97f3/\u5173";
                            }
                            if (soundMode == 0)
                                stopTrack();
                            return;
                        case 4:
                            setState(13);
                            return;
                        case 5:
                            exitGame();
                            return;
                    }
                }
                break;

            case 3:
                // Any key sets frameCounter to 20, the same as the default minFrames.
                frameCounter = 20;
                return;

            case 4:
                lastKey = keyCode;
                // Opening the pause menu does not return, so the same press still reaches the ball
                // checks below.
                if (keyCode == -6) {
                    setState(15);
                }
                if (ballStates[0] == 2) {
                    if (keyCode == 55 || keyCode == -5 || keyCode == 57) {
                        ballDelay = -10000;
                        setBallState(0, 3);
                    }
                } else if (ballStates[0] == 3 && (keyCode == 55 || keyCode == -5 || keyCode == 57)) {
                    assignStates(5);
                    setState(5);
                    // Chance of the special hit scales with skill; with skill 5 the threshold is
                    // 30, so randomInt(100) must return 30 or less.
                    if (randomInt(100) <= 6 * playerSkill[playerIndex]) {
                        ballOut = true;
                        ballHit = playerPower[playerIndex];
                        return;
                    }
                    // ballOut is left as it was on this path; only ballHit is set.
                    ballHit = 1;
                    return;
                }
                switch (keyCode) {
                    case 2:
                        leftHeld = true;
                        break;
                    case 5:
                        rightHeld = true;
                        break;
                }
                inputHeld = true;
                return;

            case 5:
                if (keyCode == -6) {
                    setState(15);
                }
                lastKey = keyCode;
                // Each flag stays true until keyReleased clears it for the same translated code,
                // which is how held keys are tracked while keyRepeated does nothing.
                switch (keyCode) {
                    case -5:
                        selectHeld = true;
                        break;
                    case 1:
                        upHeld = true;
                        break;
                    case 2:
                        leftHeld = true;
                        break;
                    case 5:
                        rightHeld = true;
                        break;
                    case 6:
                        downHeld = true;
                        break;
                    case 49:
                        shieldHeld = true;
                        break;
                    case 51:
                        repairHeld = true;
                        break;
                    case 55:
                        mirrorHeld = true;
                        break;
                    case 57:
                        tossHeld = true;
                        break;
                }
                inputHeld = true;
                break;

            case 6:
                // Presses during the first minFrames frames of this screen are ignored.
                if (frameCounter > minFrames) {
                    resetRound();
                    frameCounter = 0;
                    setState(21);
                    return;
                }
                break;

            case 7:
                if (keyCode != -6 && frameCounter > minFrames && (keyCode == -5 || keyCode == -7)) {
                    System.out.println("nGameFrame:" + frameCounter);
                    levelIndex++;
                    resetRound();
                    frameCounter = 0;
                    setState(14);
                    gameMode = 2;
                    resetCursor();
                    return;
                }
                break;

            case 8:
                if (frameCounter > minFrames && keyCode != -6 && (keyCode == -5 || keyCode == -7)) {
                    // With fewer than 9 hits the cursor steps cyclically through cells 0..9 to the
                    // next cell in state 2; at least one such cell must exist or the loop does not
                    // end.
                    if (countHits() < 9) {
                        do {
                            cursor++;
                            if (cursor > 9)
                                cursor = 0;
                        } while (cellStates[cursor] != 2);
                        gameMode = 2;
                        resetCursor();
                        frameCounter = 0;
                        setState(14);
                        System.out.println("countCelarMacth():" + countHits());
                        return;
                    }
                    frameCounter = 0;
                    setState(9);
                    playTrack(4, 1);
                    return;
                }
                break;

            case 9:
                // This screen accepts -5 or -7 only after more than 70 frames.
                if (keyCode != -5 && keyCode != -7 || frameCounter <= 70) {
                    break;
                }
                stopTrack();
                frameCounter = 0;
                setState(2);
                resetCursor();
                return;

            case 10: // scrolling text, one page per key press
                if (keyCode == 1) {
                    textScroll -= linesPerPage;
                    if (textScroll < 0) {
                        textScroll = 0;
                        return;
                    }
                } else if (keyCode == 6) {
                    textScroll += linesPerPage;
                    // Scrolling past the end snaps to the start of the last full page; with 25
                    // lines and 8 per page the scroll goes to 24.
                    if (textScroll >= textLines.length - 1) {
                        textScroll = textLines.length / linesPerPage * linesPerPage;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -7) {
                    setState(16);
                    return;
                }
                break;

            case 11:
                if ((keyCode == -5) || (keyCode == -7)) {
                    setState(16);
                    return;
                }
                break;

            case 12:
                if (keyCode == 2) {
                    soundMode--;
                    if (soundMode < 0) {
                        soundMode = 1;
                        return;
                    }
                } else if (keyCode == 5) {
                    soundMode++;
                    if (soundMode > 1) {
                        soundMode = 0;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -7) {
                    saveState();
                    setState(16);
                    return;
                }
                break;

            case 13:
                if ((keyCode == -5) || (keyCode == -7)) {
                    setState(16);
                    return;
                }
                break;

            case 14:
                switch (gameMode) {
                    case 0: // new game or continue
                        if (keyCode != 1 && keyCode != 6) {
                            if (keyCode != -5 && keyCode != -6) {
                                break;
                            }
                            // A new game while progress exists first routes through the delete
                            // confirmation.
                            if (newGameSelected && countHits() > 0) {
                                gameMode = 4; // ask before deleting saved data
                                break;
                            }
                            gameMode++;
                            // Advances the cursor to the next cell in state 1; once countHits()
                            // reaches 10 the loop stops after one step.
                            do {
                                cursor++;
                                if (cursor > 9)
                                    cursor = 0;
                            } while (cellStates[cursor] != 1 && countHits() < 10);
                            levelIndex = 0;
                            break;
                        }
                        // Up/down switches between new game and continue only when some but not
                        // all 10 cells count as hits.
                        if (countHits() > 0 && countHits() < 10) {
                            newGameSelected = !newGameSelected;
                        }
                        break;
                    case 1:
                        if (keyCode == 2) {
                            // Adding 10 before the modulo keeps the result in 0..9, since Java's %
                            // keeps the sign of a negative dividend.
                            playerIndex = (playerIndex - 1 + 10) % 10;
                            break;
                        }
                        if (keyCode == 5) {
                            playerIndex = (playerIndex + 1) % 10;
                            break;
                        }
                        if (keyCode != -5 && keyCode != -6) {
                            if (keyCode == -7) {
                                setState(16);
                            }
                            break;
                        }
                        frameCounter = 0;
                        gameMode++;
                        break;
                    case 2:
                        // While confirmation is pending, only confirm or -7 (cancel) is handled;
                        // the level starts only when confirmUnlock() returns true.
                        if (confirmPending) {
                            if (keyCode != -5 && keyCode != -6) {
                                if (keyCode == -7) {
                                    confirmPending = false;
                                }
                                break;
                            }
                            if (confirmUnlock()) {
                                confirmPending = false;
                                resetRound();
                                gameMode++;
                                changeLevel(true);
                            }
                            break;
                        }
                        if (keyCode == 1) {
                            optionIndex--;
                            if (optionIndex < 0) {
                                optionIndex = 1;
                            }
                        } else if (keyCode == 6) {
                            optionIndex++;
                            if (optionIndex > 1) {
                                optionIndex = 0;
                            }
                        } else if (keyCode == 2) {
                            // optionIndex 0 cycles gamesPerRound through 1..maxRounds; optionIndex
                            // 1 cycles modeOption through 0..1.
                            switch (optionIndex) {
                                case 0:
                                    gamesPerRound--;
                                    if (gamesPerRound < 1)
                                        gamesPerRound = maxRounds;
                                    break;
                                case 1:
                                    modeOption--;
                                    if (modeOption < 0)
                                        modeOption = 1;
                                    break;
                            }
                        } else if (keyCode == 5) {
                            switch (optionIndex) {
                                case 0:
                                    gamesPerRound++;
                                    if (gamesPerRound > maxRounds)
                                        gamesPerRound = 1;
                                    break;
                                case 1:
                                    modeOption++;
                                    if (modeOption > 1)
                                        modeOption = 0;
                                    break;
                            }
                        }
                        if (keyCode != -5 && keyCode != -6) {
                            // Stepping back to player select is blocked when this screen was
                            // entered from state 6 or 8, or once finished is set.
                            if (keyCode == -7 && previousState != 6 && previousState != 8 && !finished) {
                                gameMode--;
                            }
                            break;
                        }
                        // Player 0 starts without the confirmation step that other players need.
                        if (playerIndex == 0) {
                            resetRound();
                            gameMode++;
                            changeLevel(true);
                            break;
                        }
                        confirmPending = true;
                        break;
                    case 3:
                        if (keyCode != -5 && keyCode != -6) {
                            if (keyCode != -7) {
                                if (keyCode == 2) {
                                    changeLevel(false);
                                    break;
                                }
                                if (keyCode == 5) {
                                    changeLevel(true);
                                }
                            }
                            break;
                        }
                        // Confirm only moves levelPhase forward from phaseWaiting when the cursor
                        // cell is not in state 2.
                        if (levelPhase == phaseWaiting) {
                            if (cellStates[cursor] != 2) {
                                levelPhase = phaseStart;
                            }
                            break;
                        }
                        if (levelPhase == phaseReady) {
                            levelAction = actionStart;
                        }
                        break;
                    case 4: // confirm deleting saved data
                        if (keyCode != -6 && keyCode != -5) {
                            break;
                        }
                        score = 0;
                        totalScore = score;
                        updateLevelBand();
                        // Cells 0 and 1 are put back to state 1 and the rest to 0, so the cursor
                        // search below always finds a cell in state 1.
                        for (int i1 = 0; i1 < 2; i1++)
                            cellStates[i1] = 1;
                        for (int i1 = 2; i1 < 10; i1++)
                            cellStates[i1] = 0;
                        // The reset is saved before leaving for player select.
                        saveState();
                        gameMode = 1;
                        do {
                            cursor++;
                            if (cursor > 9)
                                cursor = 0;
                        } while (cellStates[cursor] != 1 && countHits() < 10);
                        levelIndex = 0;
                        break;
                }
                return;

            case 15: // pause menu
                if (keyCode == 1) {
                    // Pause menu entries run 1..5 and wrap at both ends.
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 1) {
                        pauseMenuIndex = 5;
                        return;
                    }
                } else if (keyCode == 6) {
                    pauseMenuIndex++;
                    if (pauseMenuIndex > 5) {
                        pauseMenuIndex = 1;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    switch (pauseMenuIndex) {
                        case 1:
                            setState(16);
                            playTrack(0, -1);
                            return;
                        case 2:
                            setState(10);
                            return;
                        case 3:
                            soundMode = ++soundMode % 2;
                            updateSoundLabel();
                            return;
                        case 4:
                            setState(13);
                            return;
                        case 5:
                            setState(2);
                            return;
                    }
                } else if (keyCode == -7) {
                    setState(16);
                    playTrack(0, -1);
                    return;
                }
                break;
        }
    }

    public final void keyRepeated(int i) {
    }

    public final void keyReleased(int keyCode) {
        // Any key release clears inputHeld and keyDown, even if another key is still down.
        inputHeld = false;
        keyDown = false;
        switch (translateKey(keyCode)) {
            case -5:
                selectHeld = false;
                break;
            case 1:
                upHeld = false;
                break;
            case 2:
                leftHeld = false;
                break;
            case 5:
                rightHeld = false;
                break;
            case 6:
                downHeld = false;
                break;
            case 35:
                hashHeld = false;
                break;
            case 42:
                starHeld = false;
                break;
            case 48:
                zeroHeld = false;
                break;
            case 49:
                shieldHeld = false;
                break;
            case 51:
                repairHeld = false;
                break;
            case 55:
                mirrorHeld = false;
                break;
            // Releasing 56 clears selectHeld as releasing -5 does.
            case 56:
                selectHeld = false;
                break;
            case 57:
                tossHeld = false;
                break;
        }
        // Ball states 6..9 fall back to state 5 once no direction flag remains set.
        switch (ballStates[0]) {
            case 6:
            case 7:
            case 8:
            case 9:
                if (!leftHeld && !rightHeld && !upHeld && !downHeld) {
                    setBallState(0, 5);
                    repaint();
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        // Screens 0 and 20 share the loading draw; state 1 draws nothing.
        switch (mState) {
            case -1: // logo
                drawLogo(g);
                return;

            case 0:
                drawLoading(g);
                return;

            case 1:
                return;

            case 2: // main menu
                drawTitleMenu(g);
                return;

            case 3:
                drawRoundPanel(g);
                return;

            case 4:
            case 5:
                drawMatchScene(g);
                break;

            case 6:
                drawEliminatedScreen(g);
                return;

            case 7:
                drawWinScreen(g);
                return;

            case 8:
                drawChampionCupScreen(g);
                return;

            case 9:
                drawFinalCrowdScreen(g);
                return;

            case 10:
                drawScrollPanel(g);
                return;

            case 11:
                drawPlayerInfo(g);
                return;

            case 12:
                drawSoundScreen(g);
                return;

            case 13:
                drawInfoPanel(g);
                return;

            case 14:
                switch (gameMode) {
                    case 0:
                        drawNewOrContinue(g);
                        break;
                    case 1:
                        drawPlayerSelect(g);
                        break;
                    case 2:
                        drawLevelInfo(g);
                        break;
                    case 3:
                        drawLevelMap(g);
                        break;
                    case 4:
                        drawDeleteConfirm(g);
                        break;
                }
                return;

            case 15: // pause menu
                drawPauseMenu(g);
                return;

            case 20:
                drawLoading(g);
                return;

            case 21:
                drawGameOver(g);
                return;
        }
    }

    private final void drawLogo(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        // Centres the logo on the 176x208 screen, lifted 5 pixels; a 40-pixel logo gets its top at
        // 104 - 20 - 5 = 79.
        g.drawImage(logoImage, 88, 104 - logoImage.getHeight() / 2 - 5, anchorTopCenter);
    }

    private final void drawTitleMenu(Graphics g) {
        g.drawImage(uiImages[13], 0, 0, anchorTopLeft);
        g.drawImage(uiImages[14], 88, 125, anchorTopCenter);

        drawImageClipped(g, uiImages[2], 43, 184, 5, 9, 0, 0);
        drawImageClipped(g, uiImages[2], 130, 184, 5, 9, 5, 0);
        drawShadowText(g, 88, 182, menuItems[menuIndex], 0xff, 0xffffff);
    }

    /**
     * Draws the text four times at one-pixel offsets in color to form an outline, then once on top
     * in textColor; the order keeps the fill above the outline.
     */
    public final void drawShadowText(Graphics g, int x, int y, String text, int color, int textColor) {
        g.setFont(charFont);
        g.setColor(color);
        g.drawString(text, x - 1, y, anchorTopCenter);
        g.drawString(text, x + 1, y, anchorTopCenter);
        g.drawString(text, x, y - 1, anchorTopCenter);
        g.drawString(text, x, y + 1, anchorTopCenter);
        g.setColor(textColor);
        g.drawString(text, x, y, anchorTopCenter);
    }

    public final void drawPauseMenu(Graphics g) {
        drawCourtBackground(g);
        drawCourtLabel(g);
        for (int i = 1; i < 6; i++) {
            if (i == pauseMenuIndex) {
                // Items sit 20 pixels apart, item i at y = 71 + i*20, so item 1 is at 91.
                drawOutlinedString(g, pauseItems[i], 88, 71 + i * 20, 0xffff00, 0x666699, anchorTopCenter, smallFont);
                // The cursor image is drawn 2 pixels above its item's text, at x 53.
                g.drawImage(uiImages[3], 53, 69 + pauseMenuIndex * 20, anchorTopLeft);
            } else {
                drawOutlinedString(g, pauseItems[i], 88, 71 + i * 20, 0xffff00, 0x666699, anchorTopCenter, smallFont);
            }
        }
    }

    private final void drawNewOrContinue(Graphics g) {
        drawTitleBar(g, 0);
        g.setFont(smallFont);
        g.setColor(0);
        // Each label is drawn in black one pixel lower first, then in yellow, giving a drop
        // shadow.
        g.drawString("\u65b0\u6e38\u620f", 88, 66, anchorTopCenter);
        g.drawString("\u7ee7\u7eed", 88, 116, anchorTopCenter);

        g.setColor(0xf7ef0a);
        g.drawString("\u65b0\u6e38\u620f", 88, 65, anchorTopCenter);
        // Continue is greyed out when there is nothing to continue (0 hits) or all 10 cells count
        // as hits, matching the cases where keyPressed will not select it.
        if ((countHits() == 0) || (countHits() == 10)) {
            g.setColor(0xc0c0c0);
        }
        g.drawString("\u7ee7\u7eed", 88, 115, anchorTopCenter);

        // The marker sits 1 pixel below the selected label's shadow row.
        if (newGameSelected) {
            g.drawImage(cardImages[3], 34, 67, anchorTopLeft);
            return;
        }
        g.drawImage(cardImages[3], 34, 117, anchorTopLeft);
    }

    // Splits text into lines no wider than width; '&' forces a line break,
    // '~' marks an extra break point and is removed from the output.
    public static final String[] wrapText(Font fn, String s, int width) {
        int len = s.length();
        int capacity;
        // Initial capacity is three times the number of full widths the text spans, at least 10;
        // 500 px of text at width 160 gives 3*3 = 9, raised to 10.
        if ((capacity = fn.stringWidth(s) / width * 3) < 10) {
            capacity = 10;
        }
        String[] result = new String[capacity];
        boolean enter = false;
        int lineCount = 0;
        int start = 0;
        int curBlank = 0;
        int end = 0;
        int idEnter = s.indexOf('&');
        if (-1 == idEnter) {
            idEnter = len;
        }
        do {
            // A '~' that comes before the next space is taken as the break candidate.
            int theBreak = s.indexOf("~", curBlank + 1);
            curBlank = s.indexOf(' ', curBlank + 1);
            if (-1 == curBlank) {
                curBlank = len;
            }
            if (theBreak != -1 && theBreak < curBlank) {
                curBlank = theBreak;
            }
            if (-1 != curBlank) {
                // end is the break point after curBlank, so the test below asks whether the next
                // word would still fit on this line.
                int nextBreak = s.indexOf("~", curBlank + 1);
                end = s.indexOf(' ', curBlank + 1);
                if (-1 == end) {
                    end = len;
                }
                if (nextBreak != -1 && nextBreak < end) {
                    end = nextBreak;
                }
                int nextEnter;
                if (idEnter != len && (nextEnter = s.indexOf('&', curBlank + 1)) < end) {
                    end = nextEnter;
                }
            }
            // A pending '&' at or before the candidate forces the break there and moves on to the
            // next '&'.
            if (idEnter <= curBlank) {
                enter = true;
                curBlank = idEnter;
                idEnter = s.indexOf('&', idEnter + 1);
                if (-1 == idEnter) {
                    idEnter = len;
                }
            }
            if (enter || width < fn.substringWidth(s, start, end - start)) {
                enter = false;
                // If even the text up to curBlank is too wide, characters are dropped until it
                // fits within width - 10; the extra decrement offsets the increment below, so the
                // next line starts at the cut character.
                if (width < fn.substringWidth(s, start, curBlank - start)) {
                    do {
                        curBlank--;
                    } while (width - 10 < fn.substringWidth(s, start, curBlank - start));
                    result[lineCount] = s.substring(start, curBlank);
                    curBlank--;
                } else {
                    result[lineCount] = s.substring(start, curBlank);
                    int tilde;
                    // Only the first '~' in a line is removed.
                    if ((tilde = result[lineCount].indexOf('~')) != -1) {
                        result[lineCount] = result[lineCount].substring(0, tilde) + result[lineCount].substring(tilde + 1);
                    }
                }
                // Once the array is full its capacity doubles; the old contents are copied across
                // so no line is lost.
                if (++lineCount >= capacity) {
                    String[] ano = new String[capacity];
                    System.arraycopy(result, 0, ano, 0, capacity);
                    result = new String[capacity *= 2];
                    System.arraycopy(ano, 0, result, 0, ano.length);
                }
                // Skips the space or '&' the line was broken at.
                curBlank++;
                start = curBlank;
            }
        } while (curBlank < len);
        // Trims the result to exactly the lines produced.
        String[] ano = new String[lineCount];
        System.arraycopy(result, 0, ano, 0, lineCount);
        return ano;
    }

    private final void drawScrollPanel(Graphics g) {
        scrollPanel.paint(g);
    }

    private final void drawPlayerInfo(Graphics g) {
        drawTitleBar(g, 2);
        g.setColor(0xf7ef0a);
        g.fillRect(7, 29, 58, 10);
        g.fillRect(7, 39, 66, 65);

        g.setColor(0);
        g.drawRect(73, 38, 1, 67);
        g.drawRect(8, 104, 65, 0);
        g.drawRect(9, 105, 65, 0);
        g.drawImage(cardImages[28], 64, 29, anchorTopLeft);
        g.drawImage(cardImages[22], 40, 66, anchorCenter);

        drawImageClipped(g, cardImages[29], 80, 38, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 80, 95, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 12, 114, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 12, 152, 5, 5, 5, 0);

        g.setFont(smallFont);
        g.setColor(0);
        g.drawString("\u59d3\u540d: ", 91, 35, anchorTopLeft);
        g.drawString("\u5206\u6570: ", 91, 92, anchorTopLeft);
        g.drawString("\u5f53\u524d\u6392\u540d: ", 22, 111, anchorTopLeft);
        g.drawString("\u9526\u6807\u8d5b\u6218\u7ee9: ", 22, 149, anchorTopLeft);

        g.setColor(0xf7ef0a);
        g.drawString("\u59d3\u540d: ", 91, 34, anchorTopLeft);
        g.drawString("\u5206\u6570: ", 91, 91, anchorTopLeft);
        g.drawString("\u5f53\u524d\u6392\u540d: ", 22, 110, anchorTopLeft);
        g.drawString("\u9526\u6807\u8d5b\u6218\u7ee9: ", 22, 148, anchorTopLeft);

        g.setColor(0xffffff);
        g.drawString(getPlayerName(17) + ".", 91, 53, anchorTopLeft);
        g.drawString(getPlayerSurname(17), 103, 72, anchorTopLeft);
        g.drawString("" + score, 127, 91, anchorTopLeft);
        // ranks[0] is zero-based, so 1 is added before display.
        g.drawString("\u7b2c" + (ranks[0] + 1) + "\u4f4d", 22, 129, anchorTopLeft);
        int winRounds = 0;
        // One icon is drawn per cell in state 2, 26 pixels apart from x 22.
        for (int i1 = 0; i1 < 10; i1++) {
            if (cellStates[i1] == 2)
                winRounds++;
        }

        for (int i2 = 0; i2 < winRounds; i2++) {
            g.drawImage(uiImages[9], 22 + 26 * i2, 171, anchorTopLeft);
        }
    }

    private final void drawSoundScreen(Graphics g) {
        Object font = null;
        drawTitleBar(g, 3);
        // soundMode 1 draws the on label in red; 0 draws the off label in blue.
        if (soundMode == 1) {
            drawOutlinedString(g, "\u5f00", 89, 88, 0xff0000, 0, anchorTopCenter, smallFont);
        } else if (soundMode == 0) {
            drawOutlinedString(g, "\u5173", 89, 88, 0x33cc, 0, anchorTopCenter, smallFont);
        }

        drawImageClipped(g, cardImages[4], 55, 86, 5, 9, 0, 0);
        drawImageClipped(g, cardImages[4], 121, 86, 5, 9, 5, 0);

        g.setFont(smallFont);
        g.setColor(0);
        g.drawString("\u58f0\u97f3", 88, 130, anchorTopCenter);
        g.setColor(0xf7ef0a);
        g.drawString("\u58f0\u97f3", 88, 129, anchorTopCenter);
    }

    private final void drawInfoPanel(Graphics g) {
        infoPanel.paint(g);
    }

    private final void drawDeleteConfirm(Graphics g) {
        drawTitleBar(g, 0);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("\u91cd\u65b0\u9009\u62e9\u65b0\u6e38\u620f\u65f6", 88, 56, anchorTopCenter);
        g.drawString("\u4ee5\u524d\u6570\u636e", 88, 76, anchorTopCenter);
        g.drawString("\u5c06\u81ea\u52a8\u88ab\u5220\u9664.", 88, 116, anchorTopCenter);
        g.drawString("\u662f\u5426\u7ee7\u7eed?", 88, 141, anchorTopCenter);
    }
}
