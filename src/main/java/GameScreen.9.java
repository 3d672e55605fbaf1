import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Canvas that draws every screen of the game; each frame is built from sprite strips clipped to a
 * fixed 176x208 screen.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    public TextPager currentMenu;
    public TextPager hud;
    private boolean confirmPending = false;
    private static Image overlayImage;
    private static Image logoImage;
    /**
     * Reading a static field through a null-typed cast never dereferences the null, so no
     * NullPointerException is raised; each array gets one slot per entry of that name table.
     */
    private static Image[] cardImages = new Image[((GameScreen) null).imageNames2.length];
    private static Image[] p1Frames = new Image[((GameScreen) null).p1AnimNames.length];
    private static Image[] bodyImages = new Image[((GameScreen) null).p2AnimNames.length];
    public static final Font charFont = Font.getFont(0, 0, 8);
    /**
     * Graphics anchors: 16|4 is TOP|LEFT, 1|16 is HCENTER|TOP and 1|2 is HCENTER|VCENTER, which
     * only suits drawImage and not drawString.
     */
    public int anchor = 16 | 4;
    public int anchorTopCenter = 1 | 16;
    public int altAnchor = 1 | 2;
    private int helpScroll;
    private boolean paused = false;
    private boolean inRecords = false;
    private boolean debugMode = false;
    private int frameDelayMillis = 80;
    private int frameCounter;
    private int ballSpeed;
    private int maxRounds = 2;
    private int modeOption = 1;
    private int cursor;
    private byte[] courtType;
    private int[] cellValues;
    private int[] cellStates;
    private boolean ready;
    private int frameCount;
    private int[] ballVelY;
    private int[][] animTable;
    private int extraFrames;
    private boolean[] flags;
    private int[] ballBounced;
    /**
     * Car positions are held in hundredths of a pixel and divided by 100 when drawn.
     */
    private int[] carX;
    private int[] carY;
    private int[] carTicks;
    private int[] actionParam;
    private int[] counters;
    private int[] acceleration;
    private int[] actionDuration;
    private int[] lastChoice;
    private int[][] frameSizes;
    private int[][] frameSizes2;
    private int[][] moveTable;
    private int[][] jumpTable;
    private int[][] courtRects;
    private int[][][] animFrameTable;
    public static Random sharedRandom;
    public int flashFrame;
    public int ballX;
    public int ballY;
    public boolean finished;
    public int score;
    public int MODE_MENU;
    public int MODE_PLAY;
    public int MODE_PAUSE;
    public static int charWidthCn;
    public static Image[] ballImages;
    public static Image[] hintImages;
    public static final String[] imageNames;
    public static Image[] uiImages;
    public static int playerIndex;
    public static int opponentIndex;
    public static final String[] menuLabels;
    public static final String[] labels;
    public static final short[] labelPositions;
    public static final short[] arrowPositions;
    public static final short[] menuRects;
    public static final short[] levelPositions;
    public static final String[] playerNames;
    public static final String[] descriptions;
    public static final String[] buttonLabels;
    public static final short[] boxCoords;
    public byte[] bytes;
    public static final short[] hintPositions;

    /**
     * Maps codes 0 to 3 onto 0, 15, 30 and 40 pixels; any other code gives 0.
     */
    private final int codeToPixels(int code) {
        if (code == 0) {
            return 0;
        }
        if (code == 1) {
            return 15;
        }
        if (code == 2) {
            return 30;
        }
        if (code == 3) {
            return 40;
        }
        return 0;
    }

    // Draws the text four times offset by one pixel in the outline color, then once in the fill color.
    private final void drawOutlinedString(Graphics graphics, String text, int x, int y, int fillColor, int outlineColor, int anchorFlags, Font font) {
        // Every pass, outline and fill alike, is drawn 4 pixels above the y given.
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        graphics.drawString(text, 0 + x - 1, 0 + y - 4, anchorFlags);
        graphics.drawString(text, 0 + x + 1, 0 + y - 4, anchorFlags);
        graphics.drawString(text, 0 + x, 0 + y - 1 - 4, anchorFlags);
        graphics.drawString(text, 0 + x, 0 + y + 1 - 4, anchorFlags);
        graphics.setColor(fillColor);
        graphics.drawString(text, 0 + x, 0 + y - 4, anchorFlags);
    }

    /**
     * Picks player 0's animation frame from its state in ballBounced[0] and tick count, draws it
     * bottom-centred on the car position, and applies the frame's horizontal step.
     */
    private final void drawLeftReel(Graphics graphics) {
        int unusedX = 0;
        int unusedY = 0;
        int frameIndex;
        // The tick count wraps at the clip length, so the divisor must stay positive or an
        // ArithmeticException is thrown. States 18 to 24, 25 to 26 and 14 to 15 lengthen the clip
        // by their extra terms.
        if (ballBounced[0] >= 18 && ballBounced[0] <= 24) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + actionParam[0] - 2 + extraFrames);
        } else if (ballBounced[0] >= 25 && ballBounced[0] <= 26) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + actionDuration[0]);
        } else if (ballBounced[0] >= 14 && ballBounced[0] <= 15) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + 2 * courtType[opponentIndex]);
        } else if (ballBounced[0] == 5) {
            // State 5 moves on only every second tick, so its clip plays at half speed.
            frameIndex = carTicks[0] / 2 % courtRects[0][ballBounced[0]];
        } else {
            frameIndex = carTicks[0] % courtRects[0][ballBounced[0]];
        }
        int spriteIndex = 0;
        int unusedValue = 0;
        switch (ballBounced[0]) {
            case 0:
                spriteIndex = 1;
                break;
            case 1:
                spriteIndex = 2;
                break;
            case 2:
                spriteIndex = 3;
                // From here on, frameIndex is a position in the sprite strip, looked up from the
                // clip position in animFrameTable where a case does so.
                frameIndex = animFrameTable[0][1][frameIndex];
                break;
            case 3:
                spriteIndex = 0;
                frameIndex = 0;
                break;
            case 4:
                // The last three ticks of the clip switch to sprite 4.
                if (frameIndex >= courtRects[0][ballBounced[0]] - 3) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 0;
                }
                frameIndex = animFrameTable[0][2][frameIndex];
                break;
            case 5:
                spriteIndex = 4;
                frameIndex = animFrameTable[0][0][frameIndex];
                break;
            case 6:
                spriteIndex = 5;
                break;
            case 7:
                spriteIndex = 6;
                break;
            case 8:
                spriteIndex = 10;
                break;
            case 9:
                spriteIndex = 10;
                break;
            case 10:
                spriteIndex = 7;
                // The first two frames of this strip are skipped.
                frameIndex += 2;
                break;
            case 11:
                spriteIndex = 8;
                frameIndex += 2;
                break;
            case 14:
                // Only the very last tick of the lengthened clip uses sprite 4.
                if (frameIndex == courtRects[0][ballBounced[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 7;
                }
                frameIndex = animFrameTable[0][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 15:
                if (frameIndex == courtRects[0][ballBounced[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 8;
                }
                frameIndex = animFrameTable[0][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 18:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 11;
                    }
                    // Rows 3 to 6 of animFrameTable belong to states 18 to 21, chosen by
                    // actionParam, which must therefore be 1 or more.
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 19:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 20:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 21:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 22:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 13;
                    }
                    // States 22 and 23 use rows from 7 up, and state 24 uses rows from 11 up, by
                    // the same actionParam rule.
                    int row = 7 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 23:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 14;
                    }
                    int row = 7 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 24:
                {
                    // State 24 switches to sprite 4 two ticks sooner than states 18 to 23 and also
                    // counts extraFrames.
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 4 + extraFrames) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 0;
                    }
                    int row = 11 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 25:
                // With flags[0] set, the clip ends on sprite 4 once the tick passes the base
                // length; without it the whole clip uses the row 18 frames.
                if (flags[0]) {
                    if (frameIndex >= courtRects[0][ballBounced[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 15;
                    }
                    frameIndex = animFrameTable[0][17][frameIndex];
                    break;
                }
                spriteIndex = 17;
                frameIndex = animFrameTable[0][18][frameIndex];
                break;
            case 26:
                if (flags[0]) {
                    if (frameIndex >= courtRects[0][ballBounced[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 16;
                    }
                    frameIndex = animFrameTable[0][17][frameIndex];
                    break;
                }
                spriteIndex = 18;
                frameIndex = animFrameTable[0][18][frameIndex];
                break;
            // States not listed here, such as 12, 13, 16 and 17, fall through to sprite 0 with the
            // unmapped tick as the frame.
            default:
                break;
        }
        // Each frameSizes row holds the height at index 1 and the frame widths from index 2 on.
        int frameHeight = frameSizes[spriteIndex][1];
        int frameWidth = frameSizes[spriteIndex][2 + frameIndex];
        int pixelOffset = 0;
        // The source x is the sum of the earlier frame widths; for widths 10, 12 and 14, frame 2
        // starts at x 22.
        for (int f = 0; f < frameIndex; f++) {
            pixelOffset += frameSizes[spriteIndex][2 + f];
        }
        // The step is applied only when the frame changes, so a frame held over several ticks
        // moves the car once. One table unit is one pixel, or 100 in stored units.
        if (lastChoice[0] != frameIndex) {
            carX[0] += moveTable[spriteIndex][frameIndex] * 100;
        }
        // The car position marks the bottom centre of the sprite. Example: carX 5000 with a frame
        // 11 wide draws from x 50 - 6 = 44.
        drawImageClipped(graphics, p1Frames[spriteIndex], 0 + carX[0] / 100 - (frameWidth + 1) / 2, 0 + carY[0] / 100 - frameHeight, frameWidth, frameHeight, pixelOffset, 0);
        lastChoice[0] = frameIndex;
    }

    /**
     * Does the same for player 1, using frameSizes2, jumpTable and bodyImages, whose sprite
     * numbers differ from player 0's.
     */
    private final void drawRightReel(Graphics graphics) {
        int unusedX = 0;
        int frameIndex;
        if (ballBounced[1] >= 18 && ballBounced[1] <= 24) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + actionParam[1] - 2 + extraFrames);
        } else if (ballBounced[1] >= 25 && ballBounced[1] <= 26) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + actionDuration[1]);
        } else if (ballBounced[1] >= 14 && ballBounced[1] <= 15) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + 2 * courtType[opponentIndex]);
        } else if (ballBounced[1] == 5) {
            frameIndex = carTicks[1] / 2 % courtRects[1][ballBounced[1]];
        } else {
            frameIndex = carTicks[1] % courtRects[1][ballBounced[1]];
        }
        int spriteIndex = 0;
        int unusedZ = 0;
        switch (ballBounced[1]) {
            case 0:
                spriteIndex = 1;
                break;
            case 1:
                spriteIndex = 1;
                break;
            case 2:
                spriteIndex = 2;
                frameIndex = animFrameTable[1][1][frameIndex];
                break;
            case 3:
                spriteIndex = 0;
                frameIndex = 0;
                break;
            case 4:
                spriteIndex = 0;
                frameIndex = animFrameTable[1][2][frameIndex];
                break;
            case 5:
                spriteIndex = 3;
                frameIndex = animFrameTable[1][0][frameIndex];
                break;
            case 6:
                spriteIndex = 4;
                break;
            case 7:
                spriteIndex = 5;
                break;
            case 8:
                spriteIndex = 9;
                break;
            case 9:
                spriteIndex = 8;
                break;
            case 10:
                spriteIndex = 6;
                frameIndex += 2;
                break;
            case 11:
                spriteIndex = 7;
                frameIndex += 2;
                break;
            case 14:
                // As for player 0, sprite 3 is shown only on the last tick of the lengthened clip.
                if (frameIndex == courtRects[1][ballBounced[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 6;
                }
                frameIndex = animFrameTable[1][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 15:
                if (frameIndex == courtRects[1][ballBounced[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 7;
                }
                frameIndex = animFrameTable[1][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 18:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 10;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 19:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 20:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 10;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 21:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 22:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 7 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 23:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 13;
                    }
                    int row = 7 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 24:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 4 + extraFrames) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 0;
                    }
                    int row = 11 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 25:
                if (flags[1]) {
                    if (frameIndex >= courtRects[1][ballBounced[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 14;
                    }
                    frameIndex = animFrameTable[1][17][frameIndex];
                    break;
                }
                spriteIndex = 16;
                frameIndex = animFrameTable[1][18][frameIndex];
                break;
            case 26:
                if (flags[1]) {
                    if (frameIndex >= courtRects[1][ballBounced[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 15;
                    }
                    frameIndex = animFrameTable[1][17][frameIndex];
                    break;
                }
                spriteIndex = 17;
                frameIndex = animFrameTable[1][18][frameIndex];
                break;
            default:
                break;
        }
        int frameHeight = frameSizes2[spriteIndex][1];
        int frameWidth = frameSizes2[spriteIndex][2 + frameIndex];
        int pixelOffset = 0;
        for (int f = 0; f < frameIndex; f++) {
            pixelOffset += frameSizes2[spriteIndex][2 + f];
        }
        if (lastChoice[1] != frameIndex) {
            carX[1] += jumpTable[spriteIndex][frameIndex] * 100;
        }
        // Drawn bottom-centred at carX[1]/100, the same way as player 0.
        drawImageClipped(graphics, bodyImages[spriteIndex], 0 + carX[1] / 100 - (frameWidth + 1) / 2, 0 + carY[1] / 100 - frameHeight, frameWidth, frameHeight, pixelOffset, 0);
        lastChoice[1] = frameIndex;
    }

    // Draws one frame of a horizontal sprite strip by clipping to the target rectangle.
    private final void drawImageClipped(Graphics graphics, Image image, int x, int y, int width, int height, int sourceX, int sourceY) {
        // Drawing only inside the frame's box lets one strip image hold every frame. The image is
        // shifted left by sourceX so the chosen frame lands in the box.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - sourceX, y - sourceY, anchor);
        // The clip is always reset to this fixed rectangle rather than put back to what the caller
        // had set.
        graphics.setClip(0, -5, 176, 208);
    }

    public final void updateSoundLabel() {
        // A helpScroll of 1 picks the first label, and any other value picks the second.
        if (helpScroll == 1) {
            menuItems[3] = "\u58f0\u97f3/\u5f00";
            return;
        }
        menuItems[3] = "\u58f0\u97f3/\u5173";
    }

    public final void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        // Fills the whole 176x208 screen, and the text is centred on 88,104.
        graphics.fillRect(0, 0, 176, 208);
        // 16777215 is 0xFFFFFF, white.
        graphics.setColor(16777215);
        graphics.setFont(charFont);
        graphics.drawString("\u8f7d\u5165\u6e38\u620f....", 88, 104, anchorTopCenter);
    }

    public final void drawGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.drawString("\u6e38\u620f\u7ed3\u675f\uff01", 88, 104, anchorTopCenter);
    }

    /**
     * The images are loaded before the text pagers and the first state is set. The collection at
     * the end frees what was left over from loading.
     */
    public final void initGame() {
        loadBaseImages();
        loadLevelImages();
        loadUiImages();
        loadTracks();
        currentMenu = new TextPager("/help.txt", 176, 208);
        hud = new TextPager("/about.txt", 176, 208);
        setState(2);
        playTrack(3, 1);
        System.gc();
    }

    /**
     * Slots 0 and 1 start in state 1 and slots 2 to 9 in state 0; cellStates must hold at least
     * ten entries.
     */
    public final void resetSlots() {
        ballSpeed = 0;
        for (int index = 0; index < 2; index++) {
            cellStates[index] = 1;
        }
        for (int index = 2; index < 10; index++) {
            cellStates[index] = 0;
        }
    }

    // Cycles the opponent through the ten slots, skipping the player's own slot.
    public final void changeLevel(boolean forward) {
        // Given playerIndex in 0 to 9, the result stays in 0 to 9 and never equals playerIndex.
        // Example: player 0 and opponent 9 going forward gives 10, wraps to 0, then skips to 1.
        if (forward) {
            opponentIndex++;
            if (opponentIndex == playerIndex) {
                opponentIndex++;
            }
            if (opponentIndex > 9) {
                opponentIndex = 0;
            }
            if (opponentIndex == playerIndex) {
                opponentIndex++;
                return;
            }
        } else {
            // Going back with player 9 and opponent 0 gives -1, wraps to 9, then skips to 8.
            opponentIndex--;
            if (opponentIndex == playerIndex) {
                opponentIndex--;
            }
            if (opponentIndex < 0) {
                opponentIndex = 9;
            }
            if (opponentIndex == playerIndex) {
                opponentIndex--;
            }
        }
    }

    public final void drawMainMenu(Graphics graphics) {
        graphics.drawImage(cardImages[33], 0, 0, anchor);
        drawCourtStripes(graphics);
        graphics.drawImage(uiImages[14], 88, 15, anchorTopCenter);
        graphics.drawImage(uiImages[16], 2, 76, anchor);
        // Players 0 to 4 have their hint drawn beneath uiImages[15], and players 5 to 9 have it
        // drawn on top.
        if (playerIndex < 5) {
            // Position tables hold x,y pairs, so entry i is at indices 2i and 2i+1.
            graphics.drawImage(hintImages[playerIndex], 0 + hintPositions[playerIndex << 1], 0 + hintPositions[(playerIndex << 1) + 1], anchor);
            graphics.drawImage(uiImages[15], 11, 97, anchor);
            return;
        }
        graphics.drawImage(uiImages[15], 11, 97, anchor);
        graphics.drawImage(hintImages[playerIndex], 0 + hintPositions[playerIndex << 1], 0 + hintPositions[(playerIndex << 1) + 1], anchor);
    }

    public final void drawLevelInfo(Graphics graphics) {
        graphics.drawImage(uiImages[1], 0, 0, anchor);
        graphics.drawImage(ballImages[playerIndex], 11, 12, anchor);
        graphics.setFont(charFont);
        graphics.setColor(0);
        for (int index = 0; index < menuLabels.length; index++) {
            // Rows are spaced at charWidthCn + 2 pixels, and the values start three character
            // widths to the right of the labels.
            graphics.drawString(menuLabels[index], 65, 11 + index * (charWidthCn + 2), anchor);
        }
        graphics.drawString(playerNames[playerIndex << 1], 65 + 3 * charWidthCn, 11, anchor);
        graphics.drawString(playerNames[(playerIndex << 1) + 1], 65 + 3 * charWidthCn, 11 + charWidthCn + 2, anchor);
        // bytes[playerIndex] gives how many icons are drawn, 14 pixels apart.
        for (int index = 0; index < bytes[playerIndex]; index++) {
            graphics.drawImage(uiImages[0], 65 + 3 * charWidthCn + index * 14, 11 + 2 * (charWidthCn + 2) + 2, anchor);
        }
        graphics.drawString(descriptions[playerIndex], 65 + 3 * charWidthCn, 11 + 3 * (charWidthCn + 2), anchor);
        for (int index = 0; index < labels.length; index++) {
            graphics.drawString(labels[index], 0 + labelPositions[index << 1], 0 + labelPositions[(index << 1) + 1], anchor);
        }
        for (int index = 0; index < 4; index++) {
            int offset = 0;
            // The arrow image is a strip of two 5x9 frames. Arrows 0 and 1 use the frame at x 0,
            // and arrows 2 and 3 the one at x 5.
            if (index > 1) {
                offset = 5;
            }
            drawImageClipped(graphics, uiImages[2], 0 + arrowPositions[index << 1], 0 + arrowPositions[(index << 1) + 1], 5, 9, offset, 0);
        }
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append(maxRounds).toString(), 64, 128, anchor);
        graphics.drawString(modeOption == 0 ? "\u65e0" : "\u6709", 60, 172, anchor);
        graphics.drawImage(uiImages[3], 0 + menuRects[cursor << 1], 0 + menuRects[(cursor << 1) + 1], anchor);
        if (confirmPending) {
            try {
                // The overlay is loaded again on every paint while the confirmation is pending. A
                // failed load keeps whatever image overlayImage held before.
                overlayImage = Image.createImage("/176_1.png");
            } catch (Exception ex) {
            }
            // Anchor 3 is HCENTER|VCENTER, which centres the overlay on the screen.
            graphics.drawImage(overlayImage, 88, 104, 3);
        }
    }

    public final void resetCursor() {
        score = 0;
        flashFrame = 0;
    }

    public final void drawLevelMap(Graphics graphics) {
        graphics.drawImage(uiImages[4], 0, 0, anchor);
        graphics.setFont(charFont);
        graphics.setColor(0);
        for (int index = 0; index < buttonLabels.length; index++) {
            graphics.drawString(buttonLabels[index], 0 + boxCoords[index << 1], 0 + boxCoords[(index << 1) + 1], anchor);
        }
        for (int index = 0; index < bytes[opponentIndex]; index++) {
            graphics.drawImage(uiImages[0], 0 + boxCoords[4] + (3 * charWidthCn - 10) + index * 14, 0 + boxCoords[5] + 2, anchor);
        }
        graphics.drawString(playerNames[opponentIndex << 1], 0 + boxCoords[0] + (3 * charWidthCn - 10), 0 + boxCoords[1], anchor);
        graphics.drawString(playerNames[(opponentIndex << 1) + 1], 0 + boxCoords[2] + (3 * charWidthCn - 10), 0 + boxCoords[3], anchor);
        for (int index = 0; index < 10; index++) {
            // Only slots in state 2 get the uiImages[11] mark.
            if (cellStates[index] == 2) {
                graphics.drawImage(uiImages[11], 0 + levelPositions[index << 1], 0 + levelPositions[(index << 1) + 1], altAnchor);
            }
        }
        // Which marker is drawn depends on whether score matches MODE_MENU, MODE_PAUSE or
        // MODE_PLAY; any other value draws no marker.
        if (score == MODE_MENU) {
            graphics.drawImage(uiImages[12], 0 + levelPositions[opponentIndex << 1] + 15, 0 + levelPositions[(opponentIndex << 1) + 1], altAnchor);
            graphics.drawImage(uiImages[5], 0 + levelPositions[playerIndex << 1], 0 + levelPositions[(playerIndex << 1) + 1], altAnchor);
            return;
        }
        if (score == MODE_PAUSE) {
            graphics.drawImage(uiImages[5], 0 + levelPositions[opponentIndex << 1], 0 + levelPositions[(opponentIndex << 1) + 1], altAnchor);
            return;
        }
        if (score == MODE_PLAY) {
            // In MODE_PLAY the marker follows the free position ballX, ballY rather than a slot.
            graphics.drawImage(uiImages[5], ballX, ballY, altAnchor);
        }
    }

    // Fixed-point interpolation between "from" and "to", mirrored around "base".
    public final int interpolate(int shift, int progress, int total, int from, int to, int base) {
        // This computes base + to*progress/total - from*progress/total, each term shifted left
        // before the division and right after it. Large products can overflow int. total must not
        // be zero.
        int value = -((progress * from << shift) / total >> shift) + (base + ((progress * to << shift) / total >> shift));
        int result;
        // Mirrors the value around base, since value - 2*(value - base) equals 2*base - value.
        // Example: shift 0, progress 1, total 2, from 0, to 10, base 100 gives value 105 and a
        // result of 95.
        return result = value - 2 * (value - base);
    }

    public static final Image loadImage(String name) {
        try {
            // Names are resolved from the jar root, so "p1" becomes "/p1.png". A missing file
            // returns null instead of throwing.
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException ex) {
            return null;
        }
    }

    public final void loadLevelImages() {
        for (int index = 0; index < 10; index++) {
            // Image files are numbered from 1, so slot 0 loads "p1" and "h1".
            ballImages[index] = loadImage(new StringBuffer("p").append(index + 1).toString());
            hintImages[index] = loadImage(new StringBuffer("h").append(index + 1).toString());
        }
    }

    public final void loadUiImages() {
        // uiImages and imageNames must be equally long or at least matched in order, one name per
        // slot.
        for (int index = 0; index < uiImages.length; index++) {
            uiImages[index] = loadImage(imageNames[index]);
        }
    }

    public static final int randomInt(int bound) {
        // bound must be positive; zero throws an ArithmeticException.
        return Math.abs(sharedRandom.nextInt()) % bound;
    }

    // Sends the purchase text message; returns true when it was sent.
    public final boolean sendConfirmationSms() {
        // Returns true only when the send finishes without an exception. An Exception while
        // opening or sending returns false, and any other Throwable is thrown again unchanged. On
        // every path the connection is closed, close errors are ignored, and a collection follows.
        try {
            MessageConnection connection = null;
            Object placeholder = null;
            Throwable fatal;
            l1: {
                l2: {
                    Exception sendFailure;
                    try {
                        try {
                            String payload = "YOUR_BILLING_CODE";
                            String address = "sms://00000000";
                            TextMessage message;
                            (message = (TextMessage) (connection = (MessageConnection) Connector.open("sms://00000000"))
                                    .newMessage("text")).setPayloadText(payload);
                            connection.send(message);
                        } catch (Exception ex) {
                            sendFailure = ex;
                            break l2;
                        }
                    } catch (Throwable ex) {
                        fatal = ex;
                        break l1;
                    }
                    // Errors from close are swallowed so that a send that went through still
                    // returns true.
                    if (connection != null) {
                        try {
                            ((Connection) connection).close();
                            connection = null;
                        } catch (Exception ex) {
                        }
                    }
                    System.gc();
                    try {
                        return true;
                    } catch (Exception ex) {
                        sendFailure = ex;
                    }
                }
                try {
                } catch (Throwable ex) {
                    fatal = ex;
                    break l1;
                }
                if (connection != null) {
                    try {
                        ((Connection) connection).close();
                    } catch (Exception ex) {
                    }
                }
                System.gc();
                return false;
            }
            if (connection != null) {
                try {
                    ((Connection) connection).close();
                } catch (Exception ex) {
                }
            }
            System.gc();
            throw fatal;
        } catch (Throwable unexpected) {
            throw rethrowUnchecked(unexpected);
        }
    }

    /**
     * The cast to T is unchecked and erased, so a checked Throwable leaves without being declared.
     * The RuntimeException return type lets callers write "throw" to end the method.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
