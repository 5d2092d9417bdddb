import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public boolean wasButtonPressed;

	public Effects currentScene;

	public static short screenWidth, screenHeight;

	public Sprite player;

	private Random random;

	private PlayerState activeStage;

	private boolean paused2;

	private Image backImage;

	private int cursorX;

	public static byte difficulty;

	public static byte subState;

	private byte[] dirXTable;

	private byte[] dataBytes;

	private byte[] hitRadius;

	private static Image titleImage;

	private Image iconImage;

	private static Image[] hitImages;

	private Image iconImage2;

	private byte heroType;

	private Image[] buttonImages;

	private Image[][] animationFrames;

	private Image[] buttonImages2;

	public Sprite[] carAnims;

	public AnimLoader[] carAnimLoaders;

	private boolean attackActive;

	private int entryTimer;

	private int attackTimer;

	private int ammo;

	private int bombs;

	private int health;

	private boolean deathFade;

	private int recoveryTimer;

	private int combo;

	private int introTimer;

	private int attackDelay;

	private int lastSkill;

	private boolean upPressed;

	private boolean downPressed;

	private boolean leftPressed;

	private boolean rightPressed;

	private boolean[] active;

	private int[] bulletX2;
	private int[] bulletY2;
	private int[] bulletSpeed;
	private int[] bulletDamage;
	private int[] explosionX;
	private int[] currentY;
	private int[] delay;
	private int[] angles;
	private int[] frameCounter;
	private boolean[] attackFlags;
	private Image[][] enemyShotImages;
	private boolean[] blockedCells;
	private int[] jumpTimes;
	private int[] jumpHeights;
	private int[] gravities;
	private int[] fallSpeeds;
	private int[] lifeTimes;
	private int[] frameIndexes;
	private int[] bestScores;
	private static Image[][] explosionImages;
	private boolean[] bossAlive;
	private int[] bossX;
	private int[] bossY;
	private int[] bossHp;

	private int[] bossTimer;

	private int[] bossPhase;

	private int[] bounds;

	private int bufferSize;

	private byte battlePhase;

	private String[] menuItems;

	private int elapsedFrames;

	private int bonusScore;

	public int fadeAmount;

	public int animStep;

	private byte[][] hitBoxes;

	public byte[][] directionTable;

	private int cellSize;

	public static final int lineHeight;

	private int counter;

	private boolean isSaving;

	private boolean bonusActive;

	private void spawnPattern(int pattern, int x, int y, int slot) {
		switch (pattern) {
		case 0:
			spawnProjectile(2, x, y, -40, 20, slot);
			spawnProjectile(2, x, y, -10, 25, slot);
			spawnProjectile(2, x, y, 10, 25, slot);
			spawnProjectile(2, x, y, 40, 25, slot);
			break;
		case 1:
			spawnProjectile(0, x, y, -8, 15, slot);
			spawnProjectile(0, x, y, 0, 18, slot);
			spawnProjectile(0, x, y, 8, 15, slot);
			break;
		case 2:
			// computeVelocity output is in tenths of a pixel per update. With speed 4, the long
			// axis moves 16 tenths, or 1.6 px.
			bestScores = computeVelocity(x, y, player.x, player.y, 4);
			spawnProjectile(0, x, y, bestScores[0], bestScores[1], slot);
			bestScores = computeVelocity(x, y, player.x + 10, player.y, 4);
			spawnProjectile(0, x, y, bestScores[0], bestScores[1], slot);
			break;
		case 3:
			spawnProjectile(0, x - 5, y, 0, 35, slot);
			break;
		case 4:
			spawnProjectile(0, x, y, -40, 60, slot);
			spawnProjectile(0, x, y, -10, 65, slot);
			spawnProjectile(0, x, y, 10, 65, slot);
			spawnProjectile(0, x, y, 40, 65, slot);
			break;
		case 5:
			spawnProjectile(0, x - 5, y, 0, 80, slot);
			spawnProjectile(0, x + 5, y, 0, 80, slot);
			break;
		case 6:
			spawnProjectile(0, x - 3, y - 25, 0, 80, slot);
			spawnProjectile(0, x + 3, y - 25, 0, 80, slot);
			break;
		case 7:
			// All ten shots share one of two aims, at the player and 10 px to its right, offset
			// from the spawn point.
			bestScores = computeVelocity(x, y, player.x, player.y, 16);
			spawnProjectile(0, x - 5, y - 91, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x - 11, y - 88, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x - 10, y - 84, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x - 11, y - 79, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x - 5, y - 76, bestScores[0], bestScores[1], slot);
			bestScores = computeVelocity(x, y, player.x + 10, player.y, 16);
			spawnProjectile(0, x + 5, y - 91, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x + 11, y - 88, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x + 10, y - 84, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x + 11, y - 79, bestScores[0], bestScores[1],
					slot);
			spawnProjectile(0, x + 5, y - 76, bestScores[0], bestScores[1], slot);
			break;
		case 8:
			animStep++;
			// animStep is increased before the test. Steps 0 to 7 fire mirrored in x, 8 and 9 fire
			// nothing, and 10 to 17 fire unmirrored. Indices reach 30, so both tables need at
			// least 31 entries.
			if (animStep >= 0 && animStep <= 7)
				spawnProjectile(2, x, y, -dirXTable[animStep * 2 + 16] * 3,
						dataBytes[animStep * 2 + 16] * 3, 999);
			else if (animStep >= 10 && animStep <= 17) {
				spawnProjectile(2, x, y, dirXTable[(animStep - 10) * 2 + 16] * 3,
						dataBytes[(animStep - 10) * 2 + 16] * 3, 999);
				if (animStep > 17)
					animStep = 0;
			}
			break;
		default:
			break;
		}
	}

	private void updateSlots() {
		// bulletX2 selects the firing behaviour of each of the 20 slots, and bulletDamage is the
		// value each behaviour fires on.
		for (int slot = 0; slot < 20; slot++) {
			if (!active[slot])
				continue;
			switch (bulletX2[slot]) {
			case 10:
				if (bulletDamage[slot] == 1)
					if (random.nextInt() < 0)
						spawnPattern(1, bulletY2[slot], bulletSpeed[slot], slot);
					else
						spawnPattern(2, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 11:
				if (bulletDamage[slot] == 101)
					if (random.nextInt() < 0)
						spawnPattern(1, bulletY2[slot],
								bulletSpeed[slot] - 68, slot);
					else
						spawnPattern(2, bulletY2[slot],
								bulletSpeed[slot] - 68, slot);
				break;
			case 12:
				if (bulletDamage[slot] == 101)
					if (random.nextInt() < 0)
						spawnPattern(1, bulletY2[slot], bulletSpeed[slot], slot);
					else
						spawnPattern(2, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 13:
				// The counter is increased first, so this fires once, on the update it reaches 30.
				if (++frameCounter[slot] == 30 && bulletDamage[slot] == 0)
					spawnPattern(1, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 20:
				frameCounter[slot]++;
				break;
			case 40:
				if (bulletDamage[slot] == 1)
					spawnPattern(5, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 41:
				if (bulletDamage[slot] == 2)
					spawnPattern(2, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 42:
				if (bulletDamage[slot] == 2)
					spawnPattern(4, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 43:
				if (explosionX[slot] == 3 && bulletDamage[slot] == 2)
					spawnPattern(4, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 46:
				switch (bulletDamage[slot]) {
				case 0:
				case 2:
				case 4:
				case 6:
				case 8:
					spawnPattern(6, bulletY2[slot], bulletSpeed[slot], slot);
					break;
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					spawnPattern(7, bulletY2[slot], bulletSpeed[slot], slot);
					break;
				case 22:
				case 24:
				case 26:
				case 28:
				case 30:
					spawnPattern(6, bulletY2[slot], bulletSpeed[slot], slot);
					break;
				}
				break;
			case 49:
				if (bulletDamage[slot] == 2)
					spawnPattern(5, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 50:
				if (bulletDamage[slot] == 11)
					if (random.nextInt() < 0)
						spawnPattern(2, bulletY2[slot], bulletSpeed[slot], slot);
					else
						spawnPattern(1, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 51:
				if (bulletDamage[slot] == 5)
					if (random.nextInt() < 0)
						spawnPattern(1, bulletY2[slot], bulletSpeed[slot], slot);
					else
						spawnPattern(2, bulletY2[slot], bulletSpeed[slot], slot);
				break;
			case 52:
				// This fires on every update while attackFlags is set, and spawnProjectile sets it
				// for each shot owned by the slot.
				if (attackFlags[slot])
					spawnPattern(1, bulletY2[slot], bulletSpeed[slot] - 30, slot);
				break;
			}
		}
	}

	private void release(int slot) {
		int x = bulletY2[slot];
		int y = bulletSpeed[slot];
		// Only delay values 0 to 3 leave an explosion; explosionImages has rows for those four
		// only.
		if (delay[slot] < 4)
			spawnExplosion(delay[slot], x, y);
		addProgress(currentY[slot] * 10);
		active[slot] = false;
		angles[slot] = 0;
	}

	// Takes the highest free projectile slot; positions are stored in tenths of a pixel.
	private void spawnProjectile(int type, int x, int y, int dx, int dy, int attackIndex) {
		int i = 79;
		while (i >= 0) {
			if (blockedCells[i])
				i--;
			else {
				blockedCells[i] = true;
				jumpTimes[i] = type;
				jumpHeights[i] = 10 * x;
				gravities[i] = 10 * y;
				fallSpeeds[i] = dx;
				lifeTimes[i] = dy;
				// Type 3 counts down from 10 and bursts after 11 updates; every other type starts
				// its counter at 0.
				if (type == 3)
					frameIndexes[i] = 10;
				else
					frameIndexes[i] = 0;
				// 999 marks a shot with no owning slot. Any other value must be a valid slot
				// index, and spawning sets that slot's attackFlags. If all 80 cells are taken, the
				// shot is dropped.
				if (attackIndex != 999) {
					attackFlags[attackIndex] = true;
					return;
				} else
					break;
			}
		}
	}

	private void drawProjectiles(Graphics g) {
		for (int i = 79; i >= 0; i--) {
			if (!blockedCells[i])
				continue;
			switch (jumpTimes[i]) {
			case 0:
			case 1:
			case 2:
			case 3:
				g.drawImage(enemyShotImages[jumpTimes[i]][0],
						jumpHeights[i] / 10, gravities[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 4:
				// (cursorX % 8) / 2 gives frames 0 to 3, each held for two cursorX steps, so
				// enemyShotImages[4] needs four frames.
				g.drawImage(enemyShotImages[jumpTimes[i]][(cursorX % 8) / 2],
						jumpHeights[i] / 10, gravities[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		}
	}

	private void moveProjectiles() {
		for (int i = 79; i >= 0; i--)
			if (blockedCells[i])
				if (jumpTimes[i] == 4 && frameIndexes[i] > -26) {
					jumpHeights[i] = activeStage.x * 10;
					gravities[i] = (activeStage.y + activeStage.offsetTable[7][1] + activeStage.baseOffsets[0] + 84) * 10;
				} else {
					jumpHeights[i] += fallSpeeds[i];
					gravities[i] += lifeTimes[i];
				}
	}

	private void updateProjectiles() {
		for (int i = 79; i >= 0; i--) {
			if (!blockedCells[i])
				continue;
			frameIndexes[i]--;
			// The cell is freed before the burst, so the first burst shot may reuse it. Burst
			// shots take every even index of dirXTable and dataBytes as a velocity pair, doubled.
			if (jumpTimes[i] == 3 && frameIndexes[i] < 0) {
				blockedCells[i] = false;
				int x0 = jumpHeights[i] / 10;
				int y0 = gravities[i] / 10;
				for (int k = 0; k < dirXTable.length; k += 2)
					spawnProjectile(0, x0, y0, dirXTable[k] * 2,
							dataBytes[k] * 2, 999);
			}
			// A shot is kept only while its pixel position is on screen, edges included; anything
			// outside frees the cell.
			if (jumpHeights[i] / 10 >= 0
					&& jumpHeights[i] / 10 <= GameCanvas.screenWidth
					&& gravities[i] / 10 >= 0
					&& gravities[i] / 10 <= GameCanvas.screenHeight) {
				if (attackActive
						&& Math.abs(jumpHeights[i] / 10 - player.x) <= hitRadius[0]
								+ hitBoxes[jumpTimes[i]][0]
						&& Math.abs(gravities[i] / 10 - player.y) <= hitRadius[1]
								+ hitBoxes[jumpTimes[i]][1]) {
					// Type 4 survives a hit, so it takes 10 health on every update it overlaps the
					// player. Hits only cost health while attackTimer is zero or below.
					if (jumpTimes[i] != 4)
						blockedCells[i] = false;
					if (attackTimer <= 0)
						health -= 10;
					if (health <= 0)
						endAttack();
				}
			} else
				blockedCells[i] = false;
		}
	}

	private void drawExplosions(Graphics g) {
		for (int i = 9; i >= 0; i--)
			if (bossAlive[i] && bossX[i] <= 3)
				g.drawImage(explosionImages[bossX[i]][(cursorX % 10) / 5],
						bossY[i], bossHp[i], Graphics.HCENTER
								| Graphics.VCENTER);
	}

	private void spawnExplosion(int frame, int x, int y) {
		int i = 9;
		while (true) {
			if (i < 0)
				return;
			if (!bossAlive[i])
				break;
			i--;
		}
		bossAlive[i] = true;
		bossX[i] = frame;
		// Lifetime in updates. While it lasts, the item bounces inside a 10 px margin; afterwards
		// it drifts and is dropped once more than 10 px off screen.
		bounds[i] = 500;
		bossY[i] = x;
		bossHp[i] = y;
		byte dir;
		// The remainder lies between -7 and 7, so its absolute value is 0 to 7. Values 4 to 7
		// reuse directionTable rows 0 to 3 negated, so the table needs four rows.
		if ((dir = (byte) Math.abs(random.nextInt() % 8)) < 4) {
			bossTimer[i] = directionTable[dir][0];
			bossPhase[i] = directionTable[dir][1];
		} else {
			bossTimer[i] = -directionTable[dir - 4][0];
			bossPhase[i] = -directionTable[dir - 4][1];
		}
	}

	private void updateExplosions() {
		for (int i = 9; i >= 0; i--)
			if (bossAlive[i]) {
				if (--bounds[i] > 0) {
					// The position is clamped before the velocity is reversed, so it cannot stick
					// outside the margin and flip every update.
					if (bossY[i] < 10 || bossY[i] > screenWidth - 10) {
						if (bossY[i] < 10)
							bossY[i] = 10;
						if (bossY[i] > screenWidth - 10)
							bossY[i] = screenWidth - 10;
						bossTimer[i] *= -1;
					}
					if (bossHp[i] < 10 || bossHp[i] > screenHeight - 10) {
						if (bossHp[i] < 10)
							bossHp[i] = 10;
						if (bossHp[i] > screenHeight - 10)
							bossHp[i] = screenHeight - 10;
						bossPhase[i] *= -1;
					}
				} else if (bossY[i] < -10 || bossY[i] > screenWidth + 10
						|| bossHp[i] < -10 || bossHp[i] > screenHeight + 10)
					bossAlive[i] = false;
				bossY[i] += bossTimer[i];
				bossHp[i] += bossPhase[i];
			}
	}

	private void collideExplosions() {
		for (int i = 9; i >= 0; i--)
			if (bossAlive[i] && attackActive
					&& Math.abs(player.x - bossY[i]) <= 21
					&& Math.abs(player.y - bossHp[i]) <= 12) {
				addCombo(bossX[i]);
				bossAlive[i] = false;
			}
	}

	// Step towards the target: the longer axis moves 4, the other in proportion, both scaled by speed.
	public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int speed) {
		// Integer division truncates, so a short axis can become 0. For example, from (0,0) to
		// (20,10) at speed 4 gives (16,8), while a short axis of 4 against a long axis of 20 gives
		// 0.
		int offsetX = 0, offsetY = 0;
		if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
			if (toX < fromX)
				offsetX = -4;
			else
				offsetX = 4;
			if (toY < fromY)
				offsetY = -(4 * Math.abs(fromY - toY) / Math.abs(fromX - toX));
			else
				offsetY = 4 * Math.abs(fromY - toY) / Math.abs(fromX - toX);
		} else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
			if (toY < fromY)
				offsetY = -4;
			else
				offsetY = 4;
			if (toX < fromX)
				offsetX = -(4 * Math.abs(fromX - toX) / Math.abs(fromY - toY));
			else
				offsetX = 4 * Math.abs(fromX - toX) / Math.abs(fromY - toY);
		} else {
			// Equal distances move diagonally. Identical points also land here and give (4*speed,
			// 4*speed).
			if (toX < fromX)
				offsetX = -4;
			else
				offsetX = 4;
			if (toY < fromY)
				offsetY = -4;
			else
				offsetY = 4;
		}
		int[] result = new int[2];
		result[0] = offsetX * speed;
		result[1] = offsetY * speed;
		return result;
	}

	private static void drawWhiteString(String text, int x, int y, int anchor, Graphics g) {
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}

	private static void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Handle keyPressed.
	 * @param keyCode the key code
	 */
	public final void keyPressed(int keyCode) {
		switch (difficulty) {
		case 1:
			if (subState != 3)
				return;
			switch (keyCode) {
			case -4:
			case Canvas.KEY_NUM6:
				// Menu cursor wraps over six entries, 0 to 5.
				if (++elapsedFrames >= 6)
					elapsedFrames = 0;
				bufferSize = 0;
				return;
			case -3:
			case Canvas.KEY_NUM4:
				if (--elapsedFrames < 0)
					elapsedFrames = 5;
				bufferSize = 0;
				return;
			case -5:
			case Canvas.KEY_NUM5:
			case -6:
				switch (elapsedFrames) {
				case 0:
					if (Effects.levelFlags[0] == 1)
						setState((byte) 12);
					else
						currentScene.back();
					break;
				case 1:
					setState((byte) 9);
					break;
				case 2:
					bonusScore = 0;
					loadAbout("/help.txt");
					setState((byte) 4);
					break;
				case 3:
					bonusScore = 0;
					loadLabels("/about.txt");
					setState((byte) 2);
					break;
				case 4:
					toggleSound();
					break;
				case 5:
					// Sound is toggled before the app exits.
					toggleSound();
					GameMidlet.exitApp();
					break;
				}
				bufferSize = 0;
				return;
			}
			break;
		case 2:
		case 4:
		case 9:
			switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				// The down key lowers the scroll offset and the up key raises it, one lineHeight
				// per press.
				bonusScore -= lineHeight;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				bonusScore += lineHeight;
				return;
			}
			if (keyCode == -7) {
				if (paused2) {
					setState((byte) 8);
					return;
				}
				setState((byte) 1);
				bufferSize = 0;
				subState = 3;
			}
			break;
		case 3:
			if (!deathFade) {
				if (keyCode == Canvas.KEY_NUM0) {
					fireWeapon();
					bonusActive = false;
					return;
				}
				if (keyCode == Canvas.KEY_NUM3) {
					activeStage.dirX = -1;
					return;
				}
				if (keyCode == Canvas.KEY_NUM1) {
					// cellSize counts every press, but only the first three grant the 60-update
					// attackTimer window.
					cellSize++;
					if (cellSize <= 3) {
						attackTimer = 60;
						bonusActive = true;
					}
					return;
				}
				switch (keyCode) {
				case -4:
				case Canvas.KEY_NUM6:
					rightPressed = true;
					return;
				case -3:
				case Canvas.KEY_NUM4:
					leftPressed = true;
					return;
				case -2:
				case Canvas.KEY_NUM8:
					downPressed = true;
					return;
				case -1:
				case Canvas.KEY_NUM2:
					upPressed = true;
					return;
				}
			} else
				switch (keyCode) {
				case -5:
				case Canvas.KEY_NUM5:
					// && short-circuits, so counter only advances for the current battlePhase.
					// Phases 1, 2 and 3 need 12, 4 and 8 presses.
					if (battlePhase == 1 && ++counter > 11) {
						deathFade = false;
						counter = 1;
						releaseResources();
					}
					if (battlePhase == 2 && ++counter > 3) {
						deathFade = false;
						counter = 1;
						releaseResources();
					}
					if (battlePhase == 3 && ++counter > 7) {
						deathFade = false;
						counter = 1;
						releaseResources();
					}
				}
			// Checked after the other keys, so -7 opens state 8 even during the death fade.
			if (keyCode == -7) {
				setState((byte) 8);
				elapsedFrames = 0;
				return;
			}
			break;
		case 6:
			loadStep(2, false, 30);
			loadStep(0, true, 30);
			setState((byte) 1);
			elapsedFrames = 0;
			bufferSize = 0;
			subState = 3;
			paused2 = false;
			fadeAmount = 0;
			break;
		case 8:
			switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				// menuItems must not be empty; a zero length makes this modulo throw.
				elapsedFrames = (elapsedFrames + 1) % menuItems.length;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				if (--elapsedFrames < 0)
					elapsedFrames = menuItems.length - 1;
				return;

			case -5:
			case -6:
			case Canvas.KEY_NUM5:
				switch (elapsedFrames) {

				case 0:
					resetKeys();
					setState((byte) 3);
					break;

				case 1:
					toggleSound();
					break;

				case 2:
					resetKeys();

					setState((byte) 1);
					elapsedFrames = 0;
					bufferSize = 0;
					subState = 3;
					paused2 = false;
					loadStep(2, false, 30);
					loadStep(0, true, 30);
					insertScore();
					break;

				case 3:
					toggleSound();
					GameMidlet.exitApp();
					break;
				}
				break;
			case -7:
				resetKeys();
				setState((byte) 3);
				return;
			}
			break;
		case 12:
			switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				if (++heroType > 1)
					heroType = 0;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				if (--heroType < 0)
					heroType = 1;
				return;

			case -5:
			case -6:
			case Canvas.KEY_NUM5:

				switch (heroType) {
				case 0:
					loadStep(3, false, 30);
					battlePhase = 1;
					// Only hero type 0 sets isSaving; otherwise both choices load the same step.
					isSaving = true;
					setState((byte) 7);
					break;

				case 1:
					loadStep(3, false, 30);
					battlePhase = 1;
					setState((byte) 7);
					break;
				}
				break;

			case -7:
				setState((byte) 1);
			}
			break;

		case 20:
			currentScene.handleKey(keyCode);
		}
	}

	private void releaseResources() {
		for (int i = 0; i < 2; i++) {
			carAnimLoaders[i] = null;
			// Every carAnims entry must still be set; a second call before reloading reaches
			// release() on null.
			carAnims[i].release();
			carAnims[i] = null;
			animationFrames[i][0] = null;
			buttonImages[i] = null;
			buttonImages2[i] = null;
		}
		System.gc();
	}

	/**
	 * Handle keyReleased.
	 * @param keyCode the key code
	 */
	public final void keyReleased(int keyCode) {
		switch (difficulty) {
		case 3:
			// Presses are matched on raw key codes, but releases are matched here by game action.
			// A direction flag clears only when both map to the same direction.
			switch (getGameAction(keyCode)) {

			case Canvas.UP:
				upPressed = false;
				return;

			case Canvas.LEFT:
				leftPressed = false;
				return;

			case Canvas.RIGHT:
				rightPressed = false;
				return;

			case Canvas.DOWN:
				downPressed = false;
				return;
			}
			break;
		}
	}
}
