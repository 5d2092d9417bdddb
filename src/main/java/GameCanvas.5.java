import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean blinkOn;
    public Player bgmPlayer;
    public MenuHandler currentScene;
    public static short GAME_WIDTH;
    public static short GAME_HEIGHT;
    public static GameGraphics gfx;
    public AnimSprite player;
    private int[] highScores;
    private int phase;
    private Ship ship;
    private boolean paused2;
    private Image extraImage;
    private int stepCount;
    private int waitTimer;
    public static byte subState;
    private static Image[] menuImages;
    private static Image gauzeImage;
    private static Image cachedImage;
    private Image iconImage;
    private static Image[] digitImages;
    private static Image[] boulderImages;
    private static Image[] explosionImages;
    private static Image[] bonusImages;
    public static byte stageStep;
    // 菜单文字图（7 行）
    private static Image menuTextImage;
    public static boolean stageStepOn;
    private static Image maskImage;
    private Image extraImageO;
    private Image backButton;
    private Image choiceBgImage;
    private Image choiceLineImage;
    private Image iconImage2;
    private byte cursorCol;
    private Image[] buttonImages;
    private Image[] buttonImages2;
    public AnimSprite[] carAnims;
    public AnimSprite mover;
    private int bgs;
    private boolean[] flags;
    private int tick;
    private boolean paused;
    private int elapsed;
    private int stageTimer;
    private int ammo;
    private int bombs;
    private int health;
    private boolean hasChanged;
    private int clicked;
    private int pauseTimer;
    private boolean[] shotActive;
    private int spawnDelay;
    private int stageScore;
    public int stage;
    public AnimSprite[][] animations;
    private boolean[] active;
    private int[] bulletX2;
    private int[] bulletY2;
    private int[] bulletSpeed;
    private int[] delay;
    private int[] angles;
    private boolean[] doneFlags;
    private boolean[] attackFlags;
    // 为 true 表示该位置不能用于产生新雨点（避免边缘重叠）
    private boolean[] blockedCells;
    private boolean[] bossAlive;
    private int loadTick;
    private int menuTick;
    private byte currentBossPhase;
    private boolean stageCleared;
    private boolean bufferDirty;
    private boolean bossActive;
    private int[] dropX;
    private int[] bonusTable;
    private byte carI;
    private Ship[] cars;
    public int scrollX;
    public long startTime;
    private boolean hasStarted;
    private int menuIndex;
    private byte menuOffsetX;
    private int dialogOffset;
    public int loadProgress;
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    private String[] dialogLines;
    private int dialogIndex;
    private boolean flashScreen;
    private boolean warningShown;

    private void drawModeSelect(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
        g.drawImage(buttonImages[1], 151, 38, Graphics.TOP | Graphics.LEFT);
        // Transform 2 mirrors the image horizontally, and anchor 0 acts as TOP|LEFT.
        g.drawRegion(buttonImages[1], 0, 0, buttonImages[1].getWidth(), buttonImages[1].getHeight(), 2, 13, 181, 0);
        // Only the side chosen by cursorCol advances its animation. The other side is drawn at a
        // fixed frame.
        if (cursorCol == 0) {
            mover.x = 183; mover.y = 84;
            mover.setAnim(3, false, true);
            mover.draw(gfx, mover.x, mover.y, false, false);
            mover.update();
            mover.draw(gfx, 51, 228, 0, false, false);
        } else if (cursorCol == 1) {
            mover.x = 51; mover.y = 228;
            mover.setAnim(1, false, true);
            mover.draw(gfx, mover.x, mover.y, false, false);
            mover.update();
            mover.draw(gfx, 183, 84, 8, false, false);
        }
        // The strip is drawn at scrollX and one image-width to the left of it so that the loop has
        // no gap. For example, with width 240 and scrollX 10, it draws at 10 and at -230.
        ++scrollX;
        if (scrollX > choiceLineImage.getWidth()) scrollX = 0;
        g.drawImage(choiceBgImage, GAME_WIDTH >> 1, GAME_HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(choiceLineImage, scrollX, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, scrollX - choiceLineImage.getWidth(), 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, scrollX, 260, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, scrollX - choiceLineImage.getWidth(), 260, Graphics.TOP | Graphics.LEFT);

        g.drawImage(buttonImages[0], 10, 24, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), 2, GAME_WIDTH - buttonImages[0].getWidth() - 10, 186, 0);
        g.drawImage(iconImage2, 0, GAME_HEIGHT - iconImage2.getHeight(), Graphics.TOP | Graphics.LEFT);
        if (cursorCol == 0) {
            carAnims[0].draw(gfx, 60, 80, false, false);
            carAnims[0].update();
            carAnims[1].draw(gfx, 185, 239, 1, false, false);

            g.drawImage(buttonImages2[1], 185, 239, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (cursorCol == 1) {
            carAnims[0].draw(gfx, 60, 80, 2, false, false);
            carAnims[1].draw(gfx, 185, 239, false, false);
            carAnims[1].update();
            g.drawImage(buttonImages2[0], 56, 80, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawBottomCorners(g, extraImageO, backButton);
    }

    private void waitForIntro(Graphics g) {
        try {
            System.gc();
            // 加载动画资源
            loadStep(0, true, 30);
            setState((byte) 1);
            menuTick = 0; menuIndex = 0;
            // 启动画面至少显示 1.5 秒
            if (1500L - (now() - startTime) > 0L) Thread.sleep(1500L - (now() - startTime));
            hasStarted = true;
        } catch (Exception e) { }
    }

    // ========= 主菜单 =========
    private void drawMainMenu(Graphics g) {
        menuTick++;
        g.setColor(0x000000);
        g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
        g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (subState) {
            // The first three frames show only the background, while subState steps from 0 to 3.
            case 0:
            case 1:
            case 2:
                subState++;
                return;
            case 3: {
                if (menuIndex == 4) {
                    // Entry 4 gets an extra quarter-width blinking piece to the right of center.
                    // blinkOn shows the first quarter of row 0, and otherwise the second quarter
                    // of row 6.
                    if (blinkOn) {
                        g.drawRegion(menuTextImage, 0, 0, menuTextImage.getWidth() / 4, menuTextImage.getHeight() / 7, 0,
                                (GAME_WIDTH >> 1) + menuTextImage.getWidth() / 4, GAME_HEIGHT - 23, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawRegion(menuTextImage, menuTextImage.getWidth() / 4, 6 * menuTextImage.getHeight() / 7, menuTextImage.getWidth() / 4,
                                menuTextImage.getHeight() / 7, 0, (GAME_WIDTH >> 1) + menuTextImage.getWidth() / 4, GAME_HEIGHT - 23, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                if (menuIndex != 1 && menuIndex != 4) {
                    menuOffsetX = 0;
                } else {
                    menuOffsetX = 6;
                }
                // menuTextImage holds 7 equal rows, and menuIndex selects the row. It must stay
                // between 0 and 6.
                g.drawRegion(menuTextImage, 0, menuIndex * menuTextImage.getHeight() / 7, menuTextImage.getWidth(), menuTextImage.getHeight() / 7, 0,
                        (GAME_WIDTH >> 1) + menuOffsetX, GAME_HEIGHT - 23, Graphics.BOTTOM | Graphics.HCENTER);
                Image arrow = loadImage("/arrow.png");
                // The shift applies to the whole sum, so the two arrow x values always add up to
                // GAME_WIDTH. For example, with width 240, text 100 and arrow 10, the arrows sit
                // at 60 and 180.
                g.drawImage(arrow, GAME_WIDTH - menuTextImage.getWidth() - arrow.getWidth() - 10 >> 1, 297 - arrow.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2,
                        GAME_WIDTH + menuTextImage.getWidth() + arrow.getWidth() + 10 >> 1, 297 - arrow.getHeight(), 0);
                break;
            }
            default:
                break;
        }
    }

    private void drawEnemyRowsA(Graphics g) {
        // Slots run from 19 down to 0, so a lower slot is drawn over a higher one.
        for (int k = 19; k >= 0; k--) {
            if (bulletX2[k] < 10 || bulletX2[k] > 29) continue;
            // Active slots draw and advance their animation and clear both per-frame flags. Types
            // 14 to 28 pass the range check but match no case, so they are not drawn, though their
            // flags are still cleared.
            if (active[k]) {
                switch (bulletX2[k]) {
                    case 10: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 11: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 12: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 13: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 29: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                }
                attackFlags[k] = false;
                doneFlags[k] = false;

            } else {
                // An inactive slot plays a short digit effect while its counter is below 18, one
                // step per frame. resetRound sets the counter to 99, so nothing is drawn until the
                // counter is set below 18.
                if (angles[k] < 18) {
                    if (bulletX2[k] == 11 || bulletX2[k] == 46) {
                        drawSmallDigit(g, angles[k], bulletY2[k], bulletSpeed[k]);
                        drawSmallDigit(g, angles[k], bulletY2[k] + 20, bulletSpeed[k] + 20);
                        drawSmallDigit(g, angles[k], bulletY2[k] - 20, bulletSpeed[k] - 40);
                        drawSmallDigit(g, angles[k], bulletY2[k], bulletSpeed[k] - 60);
                        angles[k]++;
                    } else {
                        drawSmallDigit(g, angles[k], bulletY2[k], bulletSpeed[k]);
                        angles[k]++;
                    }
                }
            }
        }
    }

    private void drawEnemyRowsB(Graphics g) {
        for (int k = 19; k >= 0; k--) {
            // This draws after the ship (drawEnemyRowsA draws before it), so these types are
            // layered above the ship.
            if (bulletX2[k] < 40) continue;                      // 只渲染 40 及以上的类型
            if (active[k]) {
                switch (bulletX2[k]) {
                    case 40: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 46: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 49: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 50: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 51: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 52: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                    case 59: {
                        animations[bulletX2[k]][k].draw(gfx, animations[bulletX2[k]][k].x, animations[bulletX2[k]][k].y, false, false);
                        animations[bulletX2[k]][k].update();
                        break;
                    }
                }
                attackFlags[k] = false;
                doneFlags[k] = false;

            } else {
                if (angles[k] < 18) {
                    if (bulletX2[k] == 46) {
                        drawSmallDigit(g, angles[k], bulletY2[k], bulletSpeed[k]);
                        drawSmallDigit(g, angles[k], bulletY2[k] + 20, bulletSpeed[k] - 20);
                        drawSmallDigit(g, angles[k], bulletY2[k] - 20, bulletSpeed[k] + 20);
                        angles[k]++;
                    } else {
                        drawSmallDigit(g, angles[k], bulletY2[k], bulletSpeed[k]);
                        angles[k]++;
                    }
                }
            }
        }
    }

    // ========= 游戏绘制 =========
    private void drawGameFrame(Graphics g) {
        // ===== 背景 =====
        drawScrollingBackground(g);
        // When hasChanged is false, the frame shows play. When it is true, it shows only drops,
        // the player and the dialog, and resetRound starts each round that way.
        if (hasChanged == false) {
            drawDrops(g);
            // The background is redrawn only for even bgs between 2 and 8, which alternates it on
            // and off while bgs counts.
            if (bgs > 0 && bgs < 10 && bgs % 2 == 0) {
                drawBackground(g);
            }
            drawEnemyRowsA(g);
            if (bufferDirty) {
                Ship.render(ship, g);
                // The entering check clears the flag in the same step, so the reward is added only
                // once per ship. All 80 blocked cells are released when it fires.
                if (ship.counter < 0 && ship.entering) {
                    ship.entering = false;
                    addProgress(ship.reward);
                    for (int i = 0; i < 10 * 8; i++) {
                        blockedCells[i] = false;
                    }
                }
                if (ship.entering) {
                    Ship.renderOverlay(ship, g);
                } else if (Ship.renderLeave(ship, g)) {
                    // 切换到下一段，位置沿用上一段
                    if (carI < cars.length - 1) {
                        ship = cars[++carI];
                        ship.entering = true; ship.x = cars[carI - 1].x;
                        ship.y = cars[carI - 1].y;
                    } else {
                        bufferDirty = false; bossActive = true;
                        waitTimer = 100; stageStep = 0;
                        stageStepOn = false;
                    }
                }

            }
            drawEnemyRowsB(g);

            drawExplosions(g);
            paintProjectiles(g);
            drawPlayerAndShots(g);
            drawProjectiles(g);
            drawHud(g);
            drawGameOver(g);
            updateDying();
        } else {
            drawDrops(g);
            drawPlayerAndShots(g);
            if (currentBossPhase == 1) {
                if (dialogIndex == 1 || dialogIndex == 2 || dialogIndex == 4 || dialogIndex == 5 || dialogIndex == 7
                        || dialogIndex == 9 || dialogIndex == 11)
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
            if (currentBossPhase == 2) {
                dialogOffset = 11;
                // dialogOffset selects this phase's block of dialogLines. With offset 11,
                // dialogIndex 1 and 2 (lines 12 and 13) use the left layout. With offset 14,
                // indexes 3, 4, 6 and 7 (lines 17, 18, 20, 21) do.
                if (((dialogIndex + dialogOffset) == 12) || (((dialogIndex + dialogOffset) == 13)))
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
            if (currentBossPhase == 3) {
                dialogOffset = 14;
                if (((dialogIndex + dialogOffset) == 17) || (((dialogIndex + dialogOffset) == 18)) || ((dialogIndex + dialogOffset) == 20) || (((dialogIndex + dialogOffset) == 21)))
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
        }
    }

    // ========= 对话框绘制（左右 icon 动画） =========
    private void drawDialogLeft(Graphics g) {
        // The speaker's icon panel is mirrored at the top-left. The listener is drawn at a fixed
        // frame with its button overlay.
        g.drawRegion(buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), 2, GAME_WIDTH - buttonImages[0].getWidth() - 10, 10, 0);
        g.drawImage(buttonImages[0], 10, GAME_HEIGHT - 7 - buttonImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        carAnims[0].draw(gfx, 65, GAME_HEIGHT - 15, 2, false, false);
        g.drawImage(buttonImages2[0], 60, GAME_HEIGHT - 15, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 2, 0, 0, Graphics.TOP | Graphics.LEFT);
        carAnims[1].draw(gfx, 172, 65, false, false);
        carAnims[1].update();

        // Each line wraps at 6 characters wide, with '^' as the separator, into a box two lines
        // high. The index dialogOffset + dialogIndex must stay within dialogLines.
        WrappedText mtext1 = wrapText(dialogLines[dialogOffset + dialogIndex], font, charWidth * 6, '^');
        String[] textf1 = new String[mtext1.count];
        mtext1.copy(textf1);
        // The shift halves the whole difference. For example, with an icon width of 200 and
        // charWidth of 12, tx is (200 - 40 - 72) >> 1 = 44.
        int tx = iconImage.getWidth() - 40 - 6 * charWidth >> 1; int ty = 0 + (iconImage.getHeight() - 2 * lineHeight >> 1);
        drawLines(g, textf1, tx, ty, 6 * charWidth, 2 * lineHeight, 0xFFFFFF, 0x000000, 0);
    }


    private void drawDialogRight(Graphics g) {
        g.drawImage(buttonImages[0], 10, GAME_HEIGHT - buttonImages[0].getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), 2, GAME_WIDTH - buttonImages[0].getWidth() - 10, 10, 0);
        carAnims[1].draw(gfx, 172, 65, 1, false, false);
        g.drawImage(buttonImages2[1], 172, 65, Graphics.BOTTOM | Graphics.HCENTER);

        // The speaker's panel is unmirrored and sits at the bottom-right. The text starts 30 px
        // into it.
        g.drawImage(iconImage, GAME_WIDTH - iconImage.getWidth() - 10, GAME_HEIGHT - iconImage.getHeight() - 10, Graphics.TOP | Graphics.LEFT);
        carAnims[0].draw(gfx, 65, GAME_HEIGHT - 15, false, false);
        carAnims[0].update();

        WrappedText mtext1 = wrapText(dialogLines[dialogOffset + dialogIndex], font, charWidth * 6, '^');
        String[] textf1 = new String[mtext1.count];
        mtext1.copy(textf1);
        int tx = GAME_WIDTH - iconImage.getWidth() - 10 + 30; int ty = GAME_HEIGHT - iconImage.getHeight() - 10 + (iconImage.getHeight() - 2 * lineHeight >> 1);
        drawLines(g, textf1, tx, ty, 6 * charWidth, 2 * lineHeight, 0xFFFFFF, 0x000000, 0);
    }

    private void drawIntroTransition(Graphics g) {
        switch (subState) {
            case 0: {
                loadStep(2, false, 30);
                loadTick = -1;
                subState++;
                break;
            }
            case 1: {
                // Each loading stage returns true once it finishes. Resetting loadTick to -1 makes
                // the increment below bring it to 0 for the next stage's first frame.
                loadProgress = loadTick / 2;
                if (loadStep(1, true, loadTick)) {
                    loadTick = -1;
                    subState++;
                }
                break;
            }
            case 2: {
                loadProgress += loadTick / 2;
                if (loadStep(2, true, loadTick)) {
                    resetRound();
                    loadTick = -1;
                    // The progress is set to -1, and the next increment (of loadTick, not
                    // loadProgress) keeps the border from drawing.
                    loadProgress = loadTick;
                    initSlices();
                    animateSlices();
                    setState((byte) 3);
                }
                break;
            }
            default:
                break;
        }
        if (loadProgress > 30) loadProgress = 30;
        ++loadTick;

        // 半透明黑色遮罩
        fillRectWithColor(g, 0, 0, GAME_WIDTH, GAME_HEIGHT, 0x5F000000);
        if (cursorCol == 0) {
            mover.setAnim(2, false, true);
            mover.x = mover.x - 1;
            // The mover eases 1 px per frame toward (GAME_WIDTH/2, GAME_HEIGHT/2 + 40), the
            // player's start point in resetRound. If it starts on the far side of that point, the
            // clamp snaps it there on the first frame.
            if (mover.x <= GAME_WIDTH >> 1) {
                mover.x = GAME_WIDTH >> 1;
            }
            mover.y = mover.y + 1;
            if (mover.y >= (GAME_HEIGHT >> 1) + 40) {
                mover.y = (GAME_HEIGHT >> 1) + 40;
            }
            mover.draw(gfx, mover.x, mover.y, false, false);
            mover.update();
            // Residues 1 to 4 of loadProgress % 6 each draw one edge of a 64x58 box around the
            // mover. Residues 0 and 5, and negative values, draw nothing.
            if (loadProgress % 6 == 1) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32, mover.y - 50, mover.x - 32 + 64, mover.y - 50);
            } else if (loadProgress % 6 == 2) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32 + 64, mover.y - 50, mover.x - 32 + 64, mover.y - 50 + 58);
            } else if (loadProgress % 6 == 3) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32, mover.y - 50 + 58, mover.x - 32 + 64, mover.y - 50 + 58);
            } else if (loadProgress % 6 == 4) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32 + 64, mover.y - 50 + 58, mover.x - 32 + 64, mover.y - 50);
            }
        } else if (cursorCol == 1) {
            mover.x = mover.x + 1;
            if (mover.x >= GAME_WIDTH >> 1) {
                mover.x = GAME_WIDTH >> 1;
            }
            mover.y = mover.y - 1;
            if (mover.y <= (GAME_HEIGHT >> 1) + 40) {
                mover.y = (GAME_HEIGHT >> 1) + 40;
            }
            mover.setAnim(0, false, true);
            mover.draw(gfx, mover.x, mover.y, false, false);
            mover.update();
            if (loadProgress % 6 == 1) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32, mover.y - 50, mover.x - 32 + 64, mover.y - 50);
            } else if (loadProgress % 6 == 2) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32 + 64, mover.y - 50, mover.x - 32 + 64, mover.y - 50 + 58);
            } else if (loadProgress % 6 == 3) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32, mover.y - 50 + 58, mover.x - 32 + 64, mover.y - 50 + 58);
            } else if (loadProgress % 6 == 4) {
                g.setColor(0xFFFFFF); g.drawLine(mover.x - 32 + 64, mover.y - 50 + 58, mover.x - 32 + 64, mover.y - 50);
            }
        }
        // The white fill lasts for one frame only, because the flag is cleared right after.
        if (flashScreen) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
            flashScreen = false;
        }
    }

    private void resetRound() {
        if (currentBossPhase == 1) {
            // Ammo, bombs and clicked are reset only in phase 1, so later phases keep them.
            // clicked becomes 1 or 2 from cursorCol.
            paused2 = true; phase = 0;
            ammo = 3;
            bombs = 3; clicked = cursorCol + 1; pauseTimer = 1;
        }
        resetKeys();
        paused = true; elapsed = 0; stageTimer = 60;
        warningShown = false; spawnDelay = 20;
        player.x = GAME_WIDTH >> 1;
        player.y = (GAME_HEIGHT >> 1) + 40;
        health = 100;
        stageStep = 0;
        dialogIndex = 1;
        stageCleared = false;
        stepCount = 0; hasChanged = true;
        stageScore = 0;
        stage = 1;
        bufferDirty = false; bossActive = false;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        // These loop bounds (40 shots, 20 slots, 80 cells, 10 bosses) must match the array sizes.
        for (int i = 0; i < 40; i++) {
            shotActive[i] = false;
        }
        for (int i = 0; i < 20; i++) {
            active[i] = false;
            // A value of 99 marks the slot idle, because the digit effect runs only below 18.
            angles[i] = 99;
            delay[i] = 99;
        }
        for (int i = 0; i < 10 * 8; i++) {
            blockedCells[i] = false;
        }
        for (int i = 0; i < 10; i++) {
            bossAlive[i] = false;
        }

    }

    private void drawFooterTexts(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        // An empty string leaves that corner blank.
        if (left.length() != 0) {
            drawOutlinedText(g, left, 1, GAME_HEIGHT - 1, 0xFFFFFF, 0, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right.length() != 0) {
            drawOutlinedText(g, right, GAME_WIDTH - 1, GAME_HEIGHT - 1, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    // ========= 小工具 =========
    private static void drawBottomCorners(Graphics g, Image left, Image right) {
        g.drawImage(left, 0, GAME_HEIGHT - left.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(right, GAME_WIDTH - right.getWidth(), GAME_HEIGHT - right.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private static void drawTiledStrip(Graphics g, int x, int y, int width, int height, boolean vertical) {
        // The gauze tile is 60x10 and the +1 covers a partial last tile. For example, width 130
        // draws at 0, 60 and 120, and the clip cuts off the last one at 130.
        g.setClip(x, y, width, height);
        for (int i = 0; i < height / 10 + 1; i++) {
            for (int j = 0; j < width / 60 + 1; j++) {
                g.drawImage(gauzeImage, x + j * 60, y + i * 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The clip is reset to the full screen, not to any clip set before.
        g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
    }

    // ========= 排行榜页 =========
    private void drawRanking(Graphics g) {
        g.drawImage(menuImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        drawOutlinedText(g, "排行榜", GAME_WIDTH >> 1, 68, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
        // Rows are 20 px apart starting at y 90 and are numbered from 1.
        for (int i = 0; i < highScores.length; i++) {
            drawText(g, 1, new StringBuffer().append(i + 1).toString(), 49, 90 + i * 20);
            drawText(g, 1, new StringBuffer().append(highScores[i]).toString(), (GAME_WIDTH >> 1) + 10, 90 + i * 20);
        }
        drawFooterTexts(g, "", "返回");
    }
}
