import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
   public Midlet midlet;
   public TextPager hud;
   private boolean handbrakeKeyDown = false;
   private static Image[] cardImages = new Image[((GameScreen) null).imageNames2.length];
   /**
    * The leading space pads the zero label to the same two characters as the others.
    */
   private static String[] scoreLabels = new String[]{" 0", "15", "30", "40"};
   private int phase;
   /**
    * Both fonts are the system face, plain, small size.
    */
   public static final Font smallFont = Font.getFont(0, 0, 8);
   public static final Font charFont = Font.getFont(0, 0, 8);
   /**
    * Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER, and 3 is VCENTER|HCENTER.
    */
   public int anchor = 20;
   public int anchorTopCenter = 17;
   public int altAnchor = 3;
   private Random random;
   private boolean paused = false;
   private boolean inHelp = false;
   private boolean faulted = false;
   private boolean boardPoint = false;
   private boolean inSettings = false;
   private boolean hasPlayedRound = false;
   private boolean isDirty = false;
   private int frameDelayMillis = 80;
   private int frameCounter;
   private int bonusCount = 0;
   private int ballSpeed;
   private int baseX2;
   private int baseX;
   private int maxRounds = 2;
   private int modeOption = 1;
   private int gamesPerRound = 6;
   private int currentSet = 1;
   private int ballX2;
   private int ballY2;
   private int bounceY;
   private int aiDelay;
   private int aiTargetX;
   private int aiTargetY;
   private int opponentReach;
   private int currentPlayer2;
   private byte[] courtType;
   private int[] scores;
   private int[] cellValues;
   private int[] curve;
   private int levelIndex;
   private boolean ready;
   private int frameCount;
   private int cameraDistance;
   private int cameraPosition;
   private int cameraTarget;
   private int currentIndex;
   private int cooldown;
   private int[][] animTable;
   private boolean[] flags;
   private int[] ballBounced;
   private int[] carTicks;
   private int[] ballXs;
   private int[] ballYs;
   private static final int[][] SCORE_TABLE;
   private boolean brakeApplied;
   public int flagAz;
   public boolean netHit;
   public int flashFrame;
   public int round;
   public static Image[] ballImages;
   public static Image[] uiImages;
   public static int playerIndex;
   public static int opponentIndex;
   public static final String[] playerNames;
   public static final String[] descriptions;
   public byte[] bytes;

   /**
    * Two panels are drawn side by side, the player on the left and the opponent on the right, with
    * the round name above and a text between them.
    */
   private final void drawRoundPanel(Graphics graphics) {
      this.drawCourtBackground(graphics);
      graphics.setColor(16248586);
      graphics.fillRect(9, 89, 58, 10);
      graphics.fillRect(9, 99, 66, 65);
      graphics.setColor(0);
      graphics.drawRect(75, 98, 1, 67);
      graphics.drawRect(10, 164, 65, 0);
      graphics.drawRect(11, 165, 65, 0);
      graphics.drawImage(cardImages[28], 66, 89, this.anchor);
      // altAnchor centres the portrait in the panel, which spans x 9 to 75, at x 42. The right
      // panel is the same layout shifted 92 px, centred at 134.
      graphics.drawImage(ballImages[playerIndex], 42, 126, this.altAnchor);
      graphics.setColor(16248586);
      graphics.fillRect(101, 89, 58, 10);
      graphics.fillRect(101, 99, 66, 65);
      graphics.setColor(0);
      graphics.drawRect(167, 98, 1, 67);
      graphics.drawRect(102, 164, 65, 0);
      graphics.drawRect(103, 165, 65, 0);
      graphics.drawImage(cardImages[28], 158, 89, this.anchor);
      graphics.drawImage(ballImages[opponentIndex], 134, 126, this.altAnchor);
      this.drawOutlinedString(graphics, this.getRoundName(this.baseX), 88, 56, 16777215, 0, this.anchorTopCenter, smallFont);
      this.drawOutlinedString(graphics, "\u5bf9", 88, 116, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   /**
    * Indices 0 to 4 each have a name. Any other index gives an empty string, which draws nothing.
    */
   private final String getRoundName(int index) {
      if(index == 0) {
         return "\u7b2c\u4e00\u56de\u5408";
      } else if(index == 1) {
         return "\u7b2c\u4e8c\u56de\u5408";
      } else if(index == 2) {
         return "\u7b2c\u4e09\u56de\u5408";
      } else if(index == 3) {
         return "\u534a\u51b3\u8d5b";
      } else {
         return index == 4?"\u51b3\u8d5b":"";
      }
   }

   private final void drawEliminatedScreen(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawRightReel(graphics);
      this.drawCourtLabel(graphics);
      this.drawLeftReel(graphics);
      this.drawOutlinedString(graphics, "\u51fa\u5c40\uff01", 88, 99, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   private final void drawWinScreen(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawRightReel(graphics);
      this.drawCourtLabel(graphics);
      this.drawLeftReel(graphics);
      this.drawOutlinedString(graphics, "\u606d\u559c\uff01", 88, 99, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   private final void drawChampionCupScreen(Graphics graphics) {
      // The colour test checks for 1 while the label test checks for 0. A court type of anything
      // else gets the second colour and the label row at source y 16.
      if(this.courtType[opponentIndex] == 1) {
         graphics.setColor(210, 114, 70);
      } else {
         graphics.setColor(119, 177, 133);
      }

      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(252, 242, 234);
      graphics.drawLine(35, 72, 142, 72);
      graphics.drawLine(43, 95, 134, 95);
      graphics.drawLine(35, 148, 142, 148);
      graphics.drawLine(35, 149, 142, 149);
      graphics.drawLine(8, 185, 168, 185);
      graphics.drawLine(8, 186, 168, 186);
      graphics.drawLine(35, 72, 8, 185);
      graphics.drawLine(36, 72, 9, 185);
      graphics.drawLine(47, 72, 28, 185);
      graphics.drawLine(48, 72, 29, 185);
      graphics.drawLine(88, 98, 88, 148);
      graphics.drawLine(129, 72, 148, 185);
      graphics.drawLine(128, 72, 147, 185);
      graphics.drawLine(142, 72, 168, 185);
      graphics.drawLine(141, 72, 167, 185);
      graphics.drawImage(cardImages[33], 0, 0, this.anchor);
      graphics.drawImage(cardImages[34], 0, 61, this.anchor);
      if(this.courtType[opponentIndex] == 0) {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 0);
      } else {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      }

      // This restores the full-screen clip so the text and image that follow are not confined by a
      // clip left from the label.
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(16248586);
      graphics.setFont(smallFont);
      graphics.drawString("\u60a8\u8d62\u5f97\u4e00\u679a\u7389\u9525\uff01", 88, 152, this.anchorTopCenter);
      graphics.drawImage(uiImages[7], 48, 52, this.anchor);
   }

   private final void drawFinalCrowdScreen(Graphics graphics) {
      graphics.setColor(210, 114, 70);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(252, 242, 234);
      graphics.drawLine(35, 72, 142, 72);
      graphics.drawLine(43, 95, 134, 95);
      graphics.drawLine(35, 148, 142, 148);
      graphics.drawLine(35, 149, 142, 149);
      graphics.drawLine(8, 185, 168, 185);
      graphics.drawLine(8, 186, 168, 186);
      graphics.drawLine(35, 72, 8, 185);
      graphics.drawLine(36, 72, 9, 185);
      graphics.drawLine(47, 72, 28, 185);
      graphics.drawLine(48, 72, 29, 185);
      graphics.drawLine(88, 98, 88, 148);
      graphics.drawLine(129, 72, 148, 185);
      graphics.drawLine(128, 72, 147, 185);
      graphics.drawLine(142, 72, 168, 185);
      graphics.drawLine(141, 72, 167, 185);
      this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      // These black bands cover the top 76 and the bottom 55 rows, since 153 + 55 = 208, and hide
      // the court lines there.
      graphics.fillRect(0, 0, 176, 76);
      graphics.fillRect(0, 153, 176, 55);
      graphics.drawImage(uiImages[8], 88, 1, this.anchorTopCenter);
      graphics.drawImage(ballImages[playerIndex], 1, 100, this.anchor);
      graphics.drawImage(uiImages[7], 88, 80, this.anchorTopCenter);
      int i;
      if(this.frameCounter <= 39) {
         // the crowd fills in one figure every four frames
         for(i = 0; i < this.frameCounter / 4; ++i) {
            if(i < 6) {
               graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
            } else if(i < 9) {
               graphics.drawImage(uiImages[9], 50 + 28 * (i - 6), 182, this.anchor);
            }
         }

      } else if(this.frameCounter <= 59) {
         for(i = 0; i < 6; ++i) {
            graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
         }

         for(i = 0; i < 3; ++i) {
            graphics.drawImage(uiImages[9], 50 + 28 * i, 182, this.anchor);
         }

         this.drawOutlinedString(graphics, "\u795d\u8d3a\u60a8\uff01", 88, 135, 11206146, 0, this.anchorTopCenter, smallFont);
      } else {
         for(i = 0; i < 6; ++i) {
            graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
         }

         for(i = 0; i < 3; ++i) {
            graphics.drawImage(uiImages[9], 50 + 28 * i, 182, this.anchor);
         }

         this.drawOutlinedString(graphics, "\u60a8\u662f", 88, 123, 16776960, 0, this.anchorTopCenter, smallFont);
         this.drawOutlinedString(graphics, "\u4e16\u754c\u51a0\u519b\uff01", 88, 143, 16776960, 0, this.anchorTopCenter, smallFont);
      }
   }

   /**
    * This covers indices 0 to 17, the same range as getPlayerSurname. Anything else gives an empty
    * string.
    */
   private final String getPlayerName(int index) {
      if(index == 0) {
         return "\u79d1\u66fc";
      } else if(index == 1) {
         return "\u963f\u5c14\u8d1d\u6258";
      } else if(index == 2) {
         return "\u9ea6\u514b";
      } else if(index == 3) {
         return "\u8bf6\u7c73\u6d1b";
      } else if(index == 4) {
         return "\u7406\u67e5\u5fb7";
      } else if(index == 5) {
         return "\u4ea8\u5229";
      } else if(index == 6) {
         return "\u5e15\u65af\u5361";
      } else if(index == 7) {
         return "\u5c24\u91d1";
      } else if(index == 8) {
         return "\u7eb3\u8bfa";
      } else if(index == 9) {
         return "\u5f7c\u5f97";
      } else if(index == 10) {
         return "\u6cfd\u6839";
      } else if(index == 11) {
         return "\u5723\u6587";
      } else if(index == 12) {
         return "\u5965\u7ef4";
      } else if(index == 13) {
         return "\u5965\u5fb7";
      } else if(index == 14) {
         return "\u9a6c\u65af\u6d1b";
      } else if(index == 15) {
         return "\u5360";
      } else if(index == 16) {
         return "\u6797\u5fb7\u82e5";
      } else if(index == 17) {
         return "\u7f57\u4f2f\u7279";
      } else {
         return "";
      }
   }

   /**
    * This must keep the same 0 to 17 range as getPlayerName.
    */
   private final String getPlayerSurname(int index) {
      if(index == 0) {
         return "\u6c49\u65af\u514b";
      } else if(index == 1) {
         return "\u52a0\u897f\u4e9a";
      } else if(index == 2) {
         return "\u514b\u9c81";
      } else if(index == 3) {
         return "\u8499\u7279\u62c9";
      } else if(index == 4) {
         return "\u54c8\u592b\u66fc";
      } else if(index == 5) {
         return "\u79d1\u65af\u7279";
      } else if(index == 6) {
         return "\u514b\u5362\u5609";
      } else if(index == 7) {
         return "\u5e03\u9c81\u8bfa";
      } else if(index == 8) {
         return "\u9a6c\u7279\u65af";
      } else if(index == 9) {
         return "\u79d1\u52d2";
      } else if(index == 10) {
         return "\u5fb7\u5821";
      } else if(index == 11) {
         return "\u674e";
      } else if(index == 12) {
         return "\u675c\u52a0";
      } else if(index == 13) {
         return "\u7ea6\u7ff0\u900a";
      } else if(index == 14) {
         return "\u5e15\u8482\u62c9";
      } else if(index == 15) {
         return "\u531d\u7279\u7f57\u5361";
      } else if(index == 16) {
         return "\u9a6c\u5c14\u8482\u5c3c";
      } else if(index == 17) {
         return "\u5218\u6613\u65af";
      } else {
         return "";
      }
   }

   private final void drawMatchScene(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawRightReel(graphics);
      this.drawCourtLabel(graphics);
      this.drawServeBall(graphics);
      this.drawLeftReel(graphics);
      this.drawServeMeter(graphics);
      this.drawSpeedReading(graphics);
      this.drawScoreboard(graphics);
   }

   private final void drawCourtBackground(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 176, 208);
      this.drawCourtStripes(graphics);
      graphics.setColor(252, 242, 234);
      graphics.drawLine(35, 70, 142, 70);
      graphics.drawLine(43, 93, 133, 93);
      graphics.drawLine(35, 146, 142, 146);
      graphics.drawLine(35, 147, 142, 147);
      graphics.drawLine(8, 183, 168, 183);
      graphics.drawLine(8, 184, 168, 184);
      graphics.drawLine(35, 70, 8, 183);
      graphics.drawLine(36, 70, 9, 183);
      graphics.drawLine(47, 70, 28, 183);
      graphics.drawLine(48, 70, 29, 183);
      graphics.drawLine(88, 96, 88, 146);
      graphics.drawLine(129, 70, 148, 183);
      graphics.drawLine(128, 70, 147, 183);
      graphics.drawLine(142, 70, 168, 183);
      graphics.drawLine(141, 70, 167, 183);
      graphics.drawImage(cardImages[33], 0, 0, this.anchor);
      graphics.drawImage(cardImages[34], 0, 61, this.anchor);
   }

   public final void drawCourtStripes(Graphics graphics) {
      int unused = 0;
      int y = 40;

      // alternating grass stripes, growing taller towards the viewer
      for(int stripe = 0; stripe < 8; ++stripe) {
         if(stripe % 2 == 0) {
            graphics.setColor(6853140);
         } else {
            graphics.setColor(8693818);
         }

         graphics.fillRect(0, y, 176, 10 + stripe * 4);
         y += 10 + stripe * 4;
      }

   }

   private final void drawCourtLabel(Graphics graphics) {
      if(this.courtType[opponentIndex] == 0) {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 0);
      } else {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      }

   }

   private final void drawTitleBar(Graphics graphics, int titleIndex) {
      graphics.setColor(16777215);
      graphics.drawRect(5, 1, 166, 0);
      graphics.drawRect(4, 25, 168, 0);
      graphics.drawRect(4, 2, 0, 20);
      graphics.drawRect(4, 26, 0, 176);
      graphics.setColor(0);
      graphics.drawRect(4, 22, 168, 1);
      graphics.drawRect(5, 203, 167, 1);
      graphics.drawRect(172, 2, 1, 23);
      graphics.drawRect(172, 26, 1, 176);
      graphics.setColor(11508667);
      graphics.fillRect(5, 2, 167, 20);
      if(titleIndex == 5) {
         this.drawOutlinedString(graphics, "\u6bd4\u8d5b\u573a\u5730", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 6) {
         this.drawOutlinedString(graphics, "\u6bd4\u8d5b\u89c4\u5219", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 7) {
         this.drawOutlinedString(graphics, "\u5bf9\u65b9\u4fe1\u606f", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex > 0) {
         this.drawOutlinedString(graphics, roundNames[titleIndex], 88, 10, 16776960, 6710937, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 0) {
         this.drawOutlinedString(graphics, "\u6bd4  \u8d5b", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      }
   }

   private final void drawServeBall(Graphics graphics) {
      // Positions are kept in hundredths of a pixel, so 4400 draws at 44. When cameraTarget equals
      // cameraDistance and currentIndex is 1, a single 5x3 frame is drawn. Otherwise the
      // cardImages[1] sprite plus a 4x4 frame is drawn. In both cases flagAz picks the frame
      // column.
      if(this.cameraTarget - this.cameraDistance == 0 && this.currentIndex == 1) {
         this.drawImageClipped(graphics, cardImages[30], 0 + this.frameCount / 100, 0 + this.cameraDistance / 100, 5, 3, this.flagAz * 5, 0);
      } else {
         graphics.drawImage(cardImages[1], 0 + this.cameraPosition / 100, 0 + this.cameraTarget / 100, this.anchor);
         this.drawImageClipped(graphics, cardImages[0], 0 + this.frameCount / 100, 0 + this.cameraDistance / 100, 4, 4, this.flagAz * 4, 0);
      }

   }

   private final void drawServeMeter(Graphics graphics) {
      if(this.hasPlayedRound) {
         graphics.setColor(5144704);
         graphics.drawRect(0 + this.ballX2 / 100, 0 + this.ballY2 / 100 - 39, 7, 28);
         graphics.setColor(16777215);
         graphics.drawRect(0 + this.ballX2 / 100 + 1, 0 + this.ballY2 / 100 - 38, 5, 26);
         graphics.drawImage(cardImages[31], 0 + this.ballX2 / 100 + 2, 0 + this.ballY2 / 100 - 37, this.anchor);
         // New meter values are taken only while the state is 3. In every other state the last
         // bounceY and aiDelay stay as they are and are drawn again.
         if(this.ballBounced[this.currentPlayer2] == 3) {
            this.bounceY = this.curve[this.carTicks[this.currentPlayer2]];
            // Meter strength rises with the tick and then falls: ticks 7 to 13 give 1 to 7, and
            // ticks 14 to 19 give 6 down to 1. For example, tick 10 gives 4 and tick 16 also gives
            // 4. A zero bar height adds 2 more, so the top value is 9.
            this.aiDelay = this.carTicks[this.currentPlayer2] > 13?20 - this.carTicks[this.currentPlayer2]:this.carTicks[this.currentPlayer2] - 6;
            if(this.bounceY == 0) {
               this.aiDelay += 2;
            }
         }

         graphics.setColor(0);
         // The bar height is bounceY. It is drawn inside the 26 px inner frame, starting 37 px
         // above the ball.
         graphics.fillRect(0 + this.ballX2 / 100 + 2, 0 + this.ballY2 / 100 - 37, 4, this.bounceY);
         // This text blinks, showing only on even ticks, and only at state 4 with an empty bar.
         if(this.ballBounced[this.currentPlayer2] == 4 && this.bounceY == 0 && this.carTicks[this.currentPlayer2] % 2 == 0) {
            this.drawOutlinedString(graphics, "\u6700\u5927\uff01", 0 + this.ballX2 / 100, 0 + this.ballY2 / 100 - 47, 16248586, 16711680, this.anchorTopCenter, smallFont);
         }

         ++this.aiTargetX;
         // The meter stays up for 28 frames. In phase 5 it closes at once unless the state is 4.
         if(this.aiTargetX >= 28 || this.phase == 5 && this.ballBounced[this.currentPlayer2] != 4) {
            this.aiTargetX = 0;
            this.hasPlayedRound = false;
         }
      }

      if(this.netHit) {
         ++this.flashFrame;
         graphics.setColor(16777215);
         graphics.setFont(charFont);
         graphics.drawString(descriptions[playerIndex], 0 + this.ballX2 / 100 - 6, 0 + (this.ballY2 / 100 - 50) - this.flashFrame, this.anchorTopCenter);
         // The text rises one pixel per frame and is cleared after its seventh frame.
         if(this.flashFrame > 6) {
            this.netHit = false;
            this.flashFrame = 0;
         }
      }

   }

   private final void drawSpeedReading(Graphics graphics) {
      if(this.isDirty) {
         // The jitter is picked only on the first frame of a reading, so the number stays steady
         // for the 20 frames it is shown.
         if(this.aiTargetY == 0) {
            this.opponentReach = Math.abs(this.random.nextInt()) % 10;
         }

         // serve speed shown in the corner: base value plus meter strength and a random jitter
         int speed = 130 + this.aiDelay * 10 + this.opponentReach;
         graphics.setColor(65280);
         graphics.setFont(charFont);
         // Anchor 24 is TOP|RIGHT, so the number grows leftwards from x 168.
         graphics.drawString((new StringBuffer()).append(speed).toString(), 168, 17, 24);
         ++this.aiTargetY;
         if(this.aiTargetY >= 20) {
            this.isDirty = false;
         }
      }

   }

   /**
    * While paused, the fault, game-over, set-point and score texts are shown in the centre.
    * Otherwise the two-side label bar is shown at the top.
    */
   private final void drawScoreboard(Graphics graphics) {
      if(this.paused) {
         // For the first 10 frames of a pause after a fault, only the fault message is drawn, and
         // the method returns before any score. Cooldown values other than 2 or 3 draw nothing.
         if(this.faulted && this.frameCounter <= 10) {
            switch(this.cooldown) {
            case 2:
               this.drawOutlinedString(graphics, "\u51fa\u754c", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               break;
            case 3:
               // A bonusCount of 1 picks the first message; any other count picks the second.
               if(this.bonusCount == 1) {
                  this.drawOutlinedString(graphics, "\u53d1\u7403\u5931\u8bef", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               } else {
                  this.drawOutlinedString(graphics, "\u53cc\u53d1\u5931\u8bef", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               }
            }
            return;
         } else if(this.inHelp) {
            // Equal scores show no winner line.
            if(this.scores[0] > this.scores[1]) {
               // playerNames holds two entries per player, so player 3 reads entry 6.
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[playerIndex << 1]).append("\u80dc\u4e00\u5c40").toString(), 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
            } else if(this.scores[0] < this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[opponentIndex << 1]).append("\u80dc\u4e00\u5c40").toString(), 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
            }

            // This line is shown only while neither side has reached maxRounds.
            if(this.cellValues[0] != this.maxRounds && this.cellValues[1] != this.maxRounds) {
               this.drawOutlinedString(graphics, "\u4ea4\u6362\u53d1\u7403", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            }

            graphics.setFont(smallFont);
            this.drawImageClipped(graphics, cardImages[36], 0, 0, 5, 17, 0, 0);
            this.drawImageClipped(graphics, cardImages[36], 5, 0, 70, 21, 10, 0);

            int i;
            // Game cells sit 16 px apart but are 17 px wide, so neighbours overlap by one column.
            // With 6 games the row spans x 75 to 171. Cells at maxRounds or beyond get a second
            // layer, and cells below the side's count get a third, drawn 2 px lower.
            for(i = 0; i < this.gamesPerRound; ++i) {
               this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 0, 17, 21, 80, 0);
               if(i >= this.maxRounds) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 0, 17, 21, 97, 0);
               }

               if(i < this.cellValues[0]) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 2, 17, 21, 114, 0);
               }
            }

            graphics.setColor(16777215);
            graphics.drawString(playerNames[playerIndex << 1], 10, 3, this.anchor);
            this.drawImageClipped(graphics, cardImages[36], 0, 20, 5, 17, 5, 0);
            this.drawImageClipped(graphics, cardImages[36], 5, 20, 70, 21, 10, 0);

            for(i = 0; i < this.gamesPerRound; ++i) {
               this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 20, 17, 21, 80, 0);
               if(i >= this.maxRounds) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 20, 17, 21, 97, 0);
               }

               if(i < this.cellValues[1]) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 22, 17, 21, 114, 0);
               }
            }

            graphics.setColor(16777215);
            graphics.drawString(playerNames[opponentIndex << 1], 10, 24, this.anchor);
            return;
         } else if(this.inSettings) {
            this.drawOutlinedString(graphics, "\u8d5b\u70b9", 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
         } else if(this.boardPoint) {
            this.drawOutlinedString(graphics, "\u76d8\u70b9", 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
         }

         // In mode 1, once both sides have 3 or more, text is shown for a lead or for a tie
         // instead of the numbers.
         if(this.modeOption == 1 && this.scores[0] >= 3 && this.scores[1] >= 3) {
            if(this.scores[0] < this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[opponentIndex << 1]).append(" \u5360\u5148").toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            } else if(this.scores[0] > this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[playerIndex << 1]).append(" \u5360\u5148").toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            } else {
               this.drawOutlinedString(graphics, "\u5e73\u5206", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            }
         } else if(this.currentSet == 11) {
            this.drawOutlinedString(graphics, (new StringBuffer()).append(this.scores[this.currentPlayer2]).append("-").append(this.scores[(this.currentPlayer2 + 1) % 2]).toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
         } else {
            this.drawOutlinedString(graphics, (new StringBuffer()).append(this.codeToPixels(this.scores[this.currentPlayer2])).append("-").append(this.codeToPixels(this.scores[(this.currentPlayer2 + 1) % 2])).toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
         }
      } else if(!this.inHelp) {
         this.drawOutlinedString(graphics, "\u5bf9\u624b", 2, 7, 16777215, 0, this.anchor, smallFont);
         this.drawOutlinedString(graphics, "\u81ea\u5df1", 70, 7, 16777215, 0, this.anchor, smallFont);
         // scoreLabels has four entries, so a score of 4 or more gets no label here. Indexing it
         // would go out of bounds.
         if(this.modeOption == 0) {
            if(this.scores[1] < 4) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[1]], 30, 7, 16248586, 0, this.anchor, smallFont);
            }

            if(this.scores[0] < 4) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[0]], 50, 7, 16248586, 0, this.anchor, smallFont);
            }
         } else if(this.scores[1] < 4 && this.scores[0] < 4) {
            // at deuce no point labels are shown
            if(this.scores[1] != 3 || this.scores[0] != 3) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[1]], 30, 7, 16248586, 0, this.anchor, smallFont);
               this.drawOutlinedString(graphics, scoreLabels[this.scores[0]], 50, 7, 16248586, 0, this.anchor, smallFont);
            }
         } else if(this.scores[1] > this.scores[0]) {
            this.drawOutlinedString(graphics, "*", 35, 10, 16248586, 0, this.anchor, smallFont);
         } else if(this.scores[1] < this.scores[0]) {
            this.drawOutlinedString(graphics, "*", 35, 10, 16248586, 0, this.anchor, smallFont);
         }
      }

   }

}
