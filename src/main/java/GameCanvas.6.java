import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean running;
    public static short SCREEN_WIDTH;
    public static short SCREEN_HEIGHT;
    public static GameGraphics gfx;
    public Sprite player;   // player sprite
    private int phase;      // total score (added to when scoring)

    private boolean paused2;
    private Image backImage;
    private int cursorX;
    private int cursorY;
    public static byte subState;

    private static Image[] menuImages;
    private static Image[] backgroundImages;
    private static Image titleImage;
    private Image iconImage;
    private static Image[] boomIcons;
    private static Image lifeIcon;
    private static Image digitFontImage;
    private static Image avatarIcon;
    private static Image blinkImage;
    private Image buttonImage;
    private Image extraImageO;
    private Image iconImage2;

    private int sceneTimer;

    private boolean[] flags;
    private int moveSpeed;
    private boolean attackActive;
    private int deathFrame;
    private int cooldown;
    private int attackTimer;
    private int ammo;
    private int bombs;
    private int health;
    private int fadeTimer;
    private int combo;

    // bullet pool
    private boolean[] bulletActive;
    private int[] bulletType;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;

    private int attackDelay;
    private int scrollOffset;

    // direction keys currently held
    private boolean upPressed, downPressed, leftPressed, rightPressed;
    private static Image digitSheet;

    private int bufferSize;
    private byte battlePhase;
    private int bufferOffset;
    private boolean bufferDirty;
    private int offsetX;
    private int offsetY;
    private int elapsedFrames;
    private int Counter;
    public int curtainHeight;
    public int glyphWidth;
    public int scaleW;
    public static Font font;
    public static final int lineHeight;
    private String[] infoTexts;
    private String[] aboutLines;
    private boolean boosted;

    private void drawHelpScreen(Graphics g) {
        g.drawImage(menuImages[1], 0, 0, 20);
        StringList wl = wrapText(aboutLines[1], font, 144, '^');
        String[] arr = new String[wl.count];
        wl.fill(arr);
        // Clamps scrolling so the last line can reach the bottom of the 180-pixel window. With
        // lineHeight 16 and 12 lines the bound is -(13 * 16 - 180) = -28, so Counter stays in
        // [-28, 0].
        if (Counter <= -((arr.length + 1) * lineHeight - 180)) {
            Counter = -((arr.length + 1) * lineHeight - 180);
        }
        // This clamp runs second and wins. Text shorter than the window makes the first bound
        // positive (6 lines: +84), and this pulls Counter back to 0.
        if (Counter >= 0) {
            Counter = 0;
        }
        drawLines(g, arr, 49, 68, SCREEN_WIDTH, 180, 16777215, 0, Counter);
        drawFooterTexts(g, "", "返回");
    }

    private void drawInfoScreen(Graphics g) {
        g.drawImage(menuImages[1], 0, 0, 20);
        StringList wl = wrapText(infoTexts[1], font, 144, '^');
        String[] arr = new String[wl.count];
        wl.fill(arr);
        if (Counter <= -((arr.length + 1) * lineHeight - 180)) {
            Counter = -((arr.length + 1) * lineHeight - 180);
        }
        if (Counter >= 0) {
            Counter = 0;
        }
        drawLines(g, arr, 49, 70, SCREEN_WIDTH, 178, 16777215, 0, Counter);
        drawFooterTexts(g, "", "返回");
        drawFooterTexts(g, "", "返回");
    }

    private void drawStageClear(Graphics g) {
        // the black curtain opens from the middle of the screen until it covers it fully
        if (curtainHeight < SCREEN_HEIGHT >> 1) {
            curtainHeight += 4;
        }
        if (curtainHeight >= SCREEN_HEIGHT >> 1) {
            curtainHeight = SCREEN_HEIGHT >> 1;
        }

        drawTiledStrip(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true);
        g.setClip(0, (SCREEN_HEIGHT >> 1) - curtainHeight, SCREEN_WIDTH, curtainHeight * 2);
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawWhiteString("通    关", SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 33, g);
        drawWhiteString("按任意键继续", SCREEN_WIDTH >> 1, (SCREEN_HEIGHT >> 1) + 20, 33, g);
    }

    // draw scrolling background
    private void drawScrollingBackground(Graphics g) {
        // Two copies one screen apart cover the wrap. With height 208 and scrollOffset 300, 300 %
        // 209 = 91, so copies are drawn at 91 and -117.
        g.drawImage(backgroundImages[0], 0, scrollOffset % (SCREEN_HEIGHT + 1), 20);
        g.drawImage(backgroundImages[0], 0, scrollOffset % (SCREEN_HEIGHT + 1) - SCREEN_HEIGHT, 20);
    }

    private void drawGameOver(Graphics g) {
        if (ammo <= 0) { // player out of lives
            // The image appears only from frame 40, 10 frames on and 10 off.
            if (bufferOffset >= 40 && bufferOffset % 20 < 10) {
                g.drawImage(blinkImage, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 17);
            }
            // After 100 frames the counters reset and state 1 is entered; the loadSteps run in the
            // order 2, 1, 0, and only the last passes true.
            if (bufferOffset >= 100) {
                bufferOffset = 0;
                setState((byte) 1);
                subState = 3;
                bufferSize = 0;
                elapsedFrames = 0;
                paused2 = false;
                loadStep(2, false, 30);
                loadStep(1, false, 30);
                loadStep(0, true, 30);
                insertScore();
                return;
            }
            bufferOffset++;
        }
    }

    private void updateDying() {
        if (bufferDirty) {
            if (cursorY > 0) {
                cursorY--;
            }
            // The rise speeds up as cursorY falls below 70: (70 - cursorY) / 10 is 1 at 60 and 7
            // at 0.
            if (cursorY < 70 && player.y + 10 > 0) {
                player.y -= (70 - cursorY) / 10;
            }
            // Ends when the countdown reaches 0 or the sprite is more than 10 pixels above the
            // top. Phases 0..2 advance to state 7; the last goes to state 6 and records the score.
            if (cursorY <= 0 || player.y + 10 < 0) {
                if (battlePhase < 3) {
                    battlePhase++;
                    setState((byte) 7);
                } else {
                    setState((byte) 6);
                    insertScore();
                }
            }
        }
    }

    private void drawPlayerAndShots(Graphics g) {
        if (attackActive) {
            if (combo >= 2 || boosted) {
                // The aura is drawn only when boosted; with combo >= 2 and no boost the same 9..17
                // actions are used without it.
                if (attackTimer > 0 && boosted) { // draw the bomb aura around the player
                    gfx.drawLayer(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 0, player.x, player.y, 40);
                    gfx.drawLayer(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 2, player.x, player.y, 36);
                    gfx.drawLayer(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 1, player.x, player.y, 24);
                    gfx.drawLayer(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 3, player.x, player.y, 20);
                    // Diagonals are tested before single directions so a held diagonal always
                    // wins. Action numbers do not follow test order: left-up is 17, right-up is
                    // 16.
                    if (leftPressed && downPressed) {
                        player.setAction(14, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (rightPressed && downPressed) {
                        player.setAction(15, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (leftPressed && upPressed) {
                        player.setAction(17, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (rightPressed && upPressed) {
                        player.setAction(16, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (leftPressed) {
                        player.setAction(10, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (rightPressed) {
                        player.setAction(11, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (upPressed) {
                        player.setAction(12, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else if (downPressed) {
                        player.setAction(13, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    } else {
                        player.setAction(9, false, true);
                        player.render(gfx, player.x, player.y, false, false);
                        player.update();
                        return;
                    }
                }
                if (leftPressed && downPressed) {
                    player.setAction(14, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && downPressed) {
                    player.setAction(15, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed && upPressed) {
                    player.setAction(17, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && upPressed) {
                    player.setAction(16, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed) {
                    player.setAction(10, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed) {
                    player.setAction(11, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (upPressed) {
                    player.setAction(12, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (downPressed) {
                    player.setAction(13, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else {
                    player.setAction(9, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                }
            }
            // Without combo or boost, while attackTimer is running the sprite is drawn only on
            // frames divisible by 3, so it blinks.
            if (attackTimer > 0 && attackTimer % 3 == 0) {
                if (leftPressed && downPressed) {
                    player.setAction(5, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && downPressed) {
                    player.setAction(6, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed && upPressed) {
                    player.setAction(8, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && upPressed) {
                    player.setAction(7, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed) {
                    player.setAction(1, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed) {
                    player.setAction(2, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (upPressed) {
                    player.setAction(3, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (downPressed) {
                    player.setAction(4, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else {
                    player.setAction(0, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                }
            }
            if (attackTimer <= 0) {
                if (leftPressed && downPressed) {
                    player.setAction(5, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && downPressed) {
                    player.setAction(6, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed && upPressed) {
                    player.setAction(8, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed && upPressed) {
                    player.setAction(7, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (leftPressed) {
                    player.setAction(1, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (rightPressed) {
                    player.setAction(2, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (upPressed) {
                    player.setAction(3, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else if (downPressed) {
                    player.setAction(4, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                } else {
                    player.setAction(0, false, true);
                    player.render(gfx, player.x, player.y, false, false);
                    player.update();
                    return;
                }
            }
        } else {
            // The death sequence lasts 40 frames and health is held at 0 throughout. For the first
            // 18 frames the sprite sinks 1 pixel per frame under the digit-sheet animation, of
            // which drawDigit shows frames 0..14 only. After that the fall speeds up by deathFrame
            // - 1 per frame.
            if (deathFrame < 40) {
                if (deathFrame < 18) {
                    drawDigit(g, deathFrame, player.x, player.y);
                    player.y += 1;
                } else {
                    player.y += deathFrame - 1;
                }
                deathFrame++;
                health = 0;
                return;
            }
            // The stage restarts only if ammo remains. Otherwise nothing more happens here and
            // drawGameOver takes over.
            if (ammo > 0) {
                resetStage();
            }
        }
    }

    private void movePlayer() {
        // Nothing moves unless an attack is active and cooldown has run out.
        if (attackActive && cooldown <= 0) {
            if (upPressed) {
                // The bound is checked before moving, so the sprite can end up to moveSpeed - 1
                // pixels past a margin and is snapped back on the next press. Margins are 10
                // pixels vertically and 7 horizontally.
                if (player.y <= 10) {
                    player.y = 10;
                } else {
                    player.y -= moveSpeed;
                }
            }
            if (downPressed) {
                if (player.y >= SCREEN_HEIGHT - 10) {
                    player.y = SCREEN_HEIGHT - 10;
                } else {
                    player.y += moveSpeed;
                }
            }
            if (leftPressed) {
                if (player.x <= 7) {
                    player.x = 7;
                } else {
                    player.x -= moveSpeed;
                }
            }
            if (rightPressed) {
                if (player.x >= SCREEN_WIDTH - 7) {
                    player.x = SCREEN_WIDTH - 7;
                    return;
                }
                player.x += moveSpeed;
            }
        }
    }

    // only mode 1 is drawn; the font image holds glyphs from '0' upward
    private void drawText(Graphics g, int mode, String s, int x, int y) {
        Object glyph = null;

        int glyphW = 0;
        int glyphH = 0;
        int fontW = 0;
        int fontH = 0;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            // A one-character String's hashCode equals its char code, so this is the character's
            // code; for example '7' gives 55.
            int ascii = ch.hashCode();
            int drawX = i * (glyphWidth + scaleW) + x;
            int drawY = y;

            int glyphIndex = ascii - 32;
            if (mode == 1) {
                g.setClip(drawX, drawY, glyphWidth, digitFontImage.getHeight());
                // glyphIndex - 16 is the code minus 48, so '0' is column 0 of the strip; for '7'
                // the strip is shifted left by 7 * glyphWidth and the clip shows only that one
                // glyph.
                g.drawImage(digitFontImage, drawX - (glyphIndex - 16) * glyphWidth, drawY, 20);
            }
        }

        // Restores the full-screen clip after each string; drawHud relies on this to clear the
        // health-bar clip it set before these calls.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    private void drawHud(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawImage(avatarIcon, 10 + offsetX, SCREEN_HEIGHT - offsetY - avatarIcon.getHeight() - 10, 20);
        g.drawImage(lifeIcon, offsetX + 80, SCREEN_HEIGHT - offsetY - 18, 20);
        // Bar width is a percentage of the image, so health is read as 0..100. For example a
        // 60-pixel bar at health 50 shows 30 pixels.
        g.setClip(10 + offsetX, SCREEN_HEIGHT - offsetY - 1 - titleImage.getHeight() - 10, titleImage.getWidth() * health / 100, titleImage.getHeight());
        g.drawImage(titleImage, 11 + offsetX, SCREEN_HEIGHT - titleImage.getHeight() - 11 - offsetY, 20);
        // The counter shows ammo - 1, floored at "0" when ammo is 0.
        if (ammo - 1 < 0) {
            drawText(g, 1, "0", offsetX + 95, SCREEN_HEIGHT - offsetY - 18);
        } else {
            drawText(g, 1, new StringBuffer(String.valueOf(ammo - 1)).toString(), offsetX + 95, SCREEN_HEIGHT - offsetY - 18);
        }
        drawText(g, 1, new StringBuffer(String.valueOf(phase)).toString(), offsetX + 5, 1);
        // Drawn after the drawText calls above, which have already reset the clip to the full
        // screen.
        g.drawImage(boomIcons[0], offsetX + 130, SCREEN_HEIGHT - offsetY - 18, 20);
        if (bombs > 0) {
            drawText(g, 1, new StringBuffer(String.valueOf(bombs)).toString(), offsetX + 120 + 30, SCREEN_HEIGHT - offsetY - 18);
        } else {
            // Shows "00" when there are no bombs; otherwise the value is shown without padding.
            drawText(g, 1, "00", offsetX + 120 + 30, SCREEN_HEIGHT - offsetY - 18);
        }
    }

    /**
     * Values 0..14 map to five equal columns of the sheet, three values each (digit / 3). Anchor 3
     * centres the frame on x, y. Other values draw nothing.
     */
    private static void drawDigit(Graphics g, int digit, int x, int y) {
        if (digit >= 0 && digit < 15) {
            int index = digit / 3;
            g.drawRegion(digitSheet, index * digitSheet.getWidth() / 5, 0, digitSheet.getWidth() / 5, digitSheet.getHeight(), 0, x, y, 3);
        }
    }

    private static void drawSmallDigit(Graphics g, int digit, int x, int y) {
        if (digit >= 0 && digit < 15) {
            int index = digit / 3;
            g.drawRegion(digitSheet, index * digitSheet.getWidth() / 5, 0, digitSheet.getWidth() / 5, digitSheet.getHeight(), 0, x, y, 3);
        }
    }

    private static void drawLargeDigit(Graphics g, int digit, int x, int y) {
        if (digit >= 0 && digit < 15) {
            int index = digit / 3;
            g.drawRegion(digitSheet, index * digitSheet.getWidth() / 5, 0, digitSheet.getWidth() / 5, digitSheet.getHeight(), 0, x, y, 3);
        }
    }

    private void addCombo(int kind) {
        // Kinds 0..2 are compared with fadeTimer. A match raises combo up to 4, and after that
        // each match adds 1000 to phase. A mismatch always sets fadeTimer to 2, whatever kind was.
        if (kind < 3) {
            if (fadeTimer == kind) {
                if (combo >= 4) {
                    phase += 1000;
                } else {
                    combo++;
                }
            } else {
                fadeTimer = 2;
            }
        } else if (kind == 3) {
            bombs++;
        }
    }

    private void drawBackground(Graphics g) {
        // Only 0..2 set a colour; any other value fills with whatever colour was last set.
        switch (fadeTimer) {
            case 0:
                g.setColor(205, 243, 250);
                break;
            case 1:
                g.setColor(207, 255, 172);
                break;
            case 2:
                g.setColor(252, 241, 143);
                break;
        }
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Leaves white set for text drawn after the background.
        g.setColor(16777215);
    }

    private void fireWeapon() {
        // Only one bomb at a time: any set flag blocks another. fadeTimer selects both the flag
        // and the formation.
        if (bombs > 0 && attackActive && !flags[0] && !flags[1] && !flags[2]) {
            // 50 is the frame count for the bomb effect, and the boosted aura shows while it is
            // positive.
            attackTimer = 50;
            sceneTimer = 0;
            bombs--;
            flags[fadeTimer] = true;
            switch (fadeTimer) {
                case 0:
                    spawnBullet(3, 0, -10, player.x, player.y - 90);
                    spawnBullet(3, 0, -2, player.x, player.y);
                    spawnBullet(3, -10, -2, player.x - 50, player.y);
                    spawnBullet(3, 10, -2, player.x + 50, player.y);
                    spawnBullet(3, 0, 10, player.x, player.y + 90);
                    break;
                case 1:
                    // five shots rising from below the screen
                    int interval = SCREEN_WIDTH / 5;
                    spawnBullet(4, 0, -10, interval, SCREEN_HEIGHT + 66);
                    spawnBullet(4, 0, -15, interval * 4, SCREEN_HEIGHT + 132);
                    spawnBullet(4, 0, 0, interval * 2, SCREEN_HEIGHT + 150);
                    spawnBullet(4, 0, -5, interval * 3, SCREEN_HEIGHT + 150);
                    spawnBullet(4, 0, -10, interval + 15, SCREEN_HEIGHT + 190);
                    break;
                case 2:
                    // same formation with another bullet type
                    spawnBullet(5, 0, -10, SCREEN_WIDTH / 5, SCREEN_HEIGHT + 66);
                    spawnBullet(5, 0, -15, SCREEN_WIDTH / 5 * 4, SCREEN_HEIGHT + 132);
                    spawnBullet(5, 0, 0, SCREEN_WIDTH / 5 * 2, SCREEN_HEIGHT + 150);
                    spawnBullet(5, 0, -5, SCREEN_WIDTH / 5 * 3, SCREEN_HEIGHT + 150);
                    spawnBullet(5, 0, -10, SCREEN_WIDTH / 5 + 15, SCREEN_HEIGHT + 190);
                    break;
            }
        }
    }

    private void fireAttack() {
        switch (fadeTimer) {
            case 0:
                spawnBullet(10, 0, -30, player.x - 10, player.y);
                spawnBullet(10, 0, -30, player.x + 10, player.y);
                // The two wider shots of mode 2 fire twice as often (delay 5).
                attackDelay = 10;
                break;
            case 1:
                spawnBullet(11, -10, -30, player.x - 10, player.y);
                spawnBullet(11, 10, -30, player.x + 10, player.y);
                attackDelay = 10;
                break;
            case 2:
                spawnBullet(12, -50, -20, player.x - 20, player.y - 6);
                spawnBullet(12, 50, -20, player.x + 20, player.y - 6);
                attackDelay = 5;
                break;
        }
    }

    private void endAttack() {
        // Runs only after attackTimer has expired. Combo 3..4 gives two explosions and 1..2 one;
        // other values give none.
        if (attackTimer <= 0) {
            int dmg = combo;
            switch (dmg) {
                case 3:
                case 4:
                    spawnExplosion(fadeTimer, player.x - 20, player.y - 50);
                    spawnExplosion(fadeTimer, player.x + 10, player.y - 30);
                    break;
                case 1:
                case 2:
                    spawnExplosion(fadeTimer, player.x, player.y - 30);
            }
            // Three or more held bombs add a kind-3 explosion.
            if (bombs >= 3) {
                spawnExplosion(3, player.x, player.y - 50);
            }
            // Each attack end costs one ammo, which the HUD shows as ammo - 1. combo goes back to
            // 1, not 0.
            ammo--;
            attackActive = false;
            combo = 1;
        }
    }

    // bullet pool helper (spawn one bullet into a free slot)
    private void spawnBullet(int type, int dx, int dy, int x, int y) {
        // Spawns are ignored while no attack is active.
        if (attackActive) {
            int idx = 0;
            // Takes the first free slot of a fixed pool of 40; each bullet array must hold at
            // least 40 entries.
            while (idx < 40 && bulletActive[idx]) {
                idx++;
            }
            // When the pool is full the bullet is dropped without notice.
            if (idx >= 40) return; // pool full
            bulletActive[idx] = true;
            bulletType[idx] = type;
            bulletDx[idx] = dx;
            bulletDy[idx] = dy;
            // Positions are stored times 10; for example x = 88 is kept as 880.
            bulletX[idx] = x * 10;
            bulletY[idx] = y * 10;
        }
    }
}
