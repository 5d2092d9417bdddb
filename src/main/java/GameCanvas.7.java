import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public boolean running;

	public static short screenWidth;

	public static short screenHeight;

	public Sprite player;

	public Sprite[] units;

	private PlayerState activeStage;

	private int cursorX;

	private static Image[] arrowImages;

	private static Image[] explosionImages2;

	private static Image[] coinImages;

	private static Image[] hitImages;

	private static Image[] boulderImages;

	private static Image[] rocketImages;

	private int ammo;

	private int cooldown;

	private int attackTimer;

	private int combo;

	private boolean attackActive;

	private int introTimer;

	private boolean bossActive;

	public Sprite[][] animations;

	private int[] baseY;

	private int[] bulletSpeed;

	private int[] explosionY;

	private int[] damages;

	private int fadeTimer;

	private int[] bulletY2;

	/**
	 * Bullet positions are kept in tenths of a pixel: drawing and collision divide by 10, so
	 * bulletX 1235 lands on pixel 123. All bullet loops cover slots 0 to 39.
	 */
	private int[] bulletX;

	private int[] bulletY;

	private int[] bulletDx;

	private int[] bulletDy;

	private boolean[] bulletActive;

	private int[] bulletType;

	private Image backImage;

	private static Image[] boltImages;

	private Image iconImage;

	private boolean[] active;

	private int[] bulletX2;

	private int phase;

	private byte battlePhase;

	private boolean bossAlive2;

	private int[] bufferValues;

	private int bufferTimer;

	private boolean bufferDirty;

	private byte controlMode;

	private boolean[] flags;

	private boolean[] hitFlags;

	private int[] endingX;

	// Spawns the bullets of the current weapon and combo level around the player.
	private void fireWeapon() {
		// fadeTimer selects the weapon and combo selects its level from 1 to 4. Any other combo
		// spawns nothing and leaves introTimer unchanged. Higher levels mostly add bullets and
		// lower introTimer.
		switch (fadeTimer) {
		case 0:

			switch (combo) {
			case 1:

				spawnBullet(0, -10, -90, player.x - 5, player.y - 10);
				spawnBullet(0, 10, -90, player.x + 5, player.y - 10);
				introTimer = 3;
				break;

			case 2:

				spawnBullet(0, -15, -100, player.x - 5, player.y - 10);
				spawnBullet(0, 0, -100, player.x, player.y - 10);
				spawnBullet(0, 15, -100, player.x + 5, player.y - 10);
				introTimer = 3;
				break;

			case 3:

				spawnBullet(0, -20, -100, player.x - 10, player.y - 8);
				spawnBullet(0, -5, -110, player.x - 5, player.y - 10);
				spawnBullet(0, 5, -110, player.x + 5, player.y - 10);
				spawnBullet(0, 20, -100, player.x + 10, player.y - 8);
				introTimer = 3;
				break;

			case 4:

				spawnBullet(0, 0, -120, player.x, player.y - 10);
				spawnBullet(0, -15, -120, player.x - 7, player.y - 8);
				spawnBullet(0, 15, -120, player.x + 7, player.y - 8);
				spawnBullet(0, -25, -110, player.x - 14, player.y - 6);
				spawnBullet(0, 25, -110, player.x + 14, player.y - 6);
				introTimer = 2;
				break;

			default:
				break;
			}
			break;

		case 1:

			switch (combo) {
			case 1:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				introTimer = 5;
				break;

			case 2:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				introTimer = 4;
				break;

			case 3:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				introTimer = 3;
				break;

			case 4:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				introTimer = 2;
				break;

			default:
				break;
			}
			break;

		case 2:

			switch (combo) {
			case 1:

				spawnBullet(1, 0, -110, player.x - 5, player.y - 19);
				spawnBullet(1, 0, -110, player.x + 5, player.y - 19);
				introTimer = 3;
				break;

			case 2:

				spawnBullet(1, 0, -120, player.x - 5, player.y - 19);
				spawnBullet(1, 0, -120, player.x + 5, player.y - 19);
				spawnBullet(1, 0, -110, player.x - 8, player.y - 19);
				spawnBullet(1, 0, -110, player.x + 8, player.y - 19);
				introTimer = 3;
				break;

			case 3:
				spawnBullet(1, 0, -120, player.x, player.y - 19);
				spawnBullet(1, 0, -120, player.x - 3, player.y - 17);
				spawnBullet(1, 0, -120, player.x + 3, player.y - 17);
				spawnBullet(1, 0, -110, player.x - 6, player.y - 14);
				spawnBullet(1, 0, -110, player.x + 6, player.y - 14);
				introTimer = 3;
				break;

			case 4:

				spawnBullet(1, 0, -130, player.x, player.y - 19);
				spawnBullet(1, 0, -130, player.x - 3, player.y - 17);
				spawnBullet(1, 0, -130, player.x + 3, player.y - 17);
				spawnBullet(1, 0, -115, player.x - 6, player.y - 14);
				spawnBullet(1, 0, -115, player.x + 6, player.y - 14);
				spawnBullet(1, 0, -115, player.x - 9, player.y - 11);
				spawnBullet(1, 0, -115, player.x + 9, player.y - 11);
				introTimer = 2;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void moveBullets() {
		for (int i = 39; i >= 0; i--) {
			if (bulletActive[i]) {
				// Coin-type bullets (10 to 12) lose 2 from dy every step, so they speed up toward
				// negative y.
				if (bulletType[i] == 10 || bulletType[i] == 11 || bulletType[i] == 12)
					bulletDy[i] -= 2;
				// Rockets and boulders curve at a rate set by their slot: dy drops by i % 5 each
				// step, or by 1 when that is 0. Slot 7 loses 2 per step and slot 10 loses 1.
				if (bulletType[i] == 5 || bulletType[i] == 4)
					bulletDy[i] -= i % 5 == 0 ? 1 : i % 5;

				bulletX[i] += bulletDx[i];
				bulletY[i] += bulletDy[i];
			}
		}
	}

	// Tests every active bullet against the enemies and the active stage unit and applies the damage.
	private void checkBulletHits(Graphics g) {
		// Ends up true only if some type 3, 4 or 5 bullet was still active on this pass.
		flags[2] = false;
		for (int i = 0; i < 40; ++i) {

			if (bulletActive[i]) {
				switch (bulletType[i]) {

				case 0:

				case 1:

				case 2:

				case 10:

				case 11:

				case 12: {

					// Division truncates toward zero, so bulletY -109 still gives -10 and the
					// bullet is kept. At -110 it gives -11 and the bullet is dropped, as is any
					// bullet with x outside 0 to screenWidth.
					if (bulletY[i] / 10 >= -10 && bulletX[i] / 10 >= 0 && bulletX[i] / 10 <= screenWidth) {

						for (int j = 0; j < 20; ++j)
							if (active[j]) {

								int x1;
								int y1;
								int x2;
								int y2;

								Sprite s = animations[bulletX2[j]][j];

								x1 = s.getCollisionOffset(0, false)
										+ s.x;
								y1 = s.getCollisionOffset(1, false)
										+ s.y;

								x2 = s.getCollisionOffset(2, false)
										+ s.x;
								y2 = s.getCollisionOffset(3, false)
										+ s.y;

								if (bulletX2[j] != 11) {
									// The bullet must be horizontally within the collision box
									// width of s.x, and at or above s.y by no more than the box
									// height.
									if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1)
											&& s.y - bulletY[i] / 10 <= Math.abs(y2 - y1) && s.y - bulletY[i] / 10 >= 0) {
										bulletActive[i] = false;
										// An enemy whose baseY is already 0 or below is released
										// by the next hit instead of being damaged further.
										if (baseY[j] <= 0) {
											releaseSlot(j);
										} else {
											hitFlags[j] = true;
											// Type 1 deals 6. Every other type deals 20 below
											// combo 2 and 30 from combo 2 up. The stage unit uses
											// the same values.
											if (bulletType[i] != 1) {
												if (combo < 2) {
													baseY[j] -= 20;
												} else {
													baseY[j] -= 30;
												}
											} else {
												baseY[j] -= 6;
											}
											// The hit sprite alternates between its two frames
											// every 2 ticks of cursorX.
											if (cursorX % 4 < 2)
												g.drawImage(hitImages[0], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
											else
												g.drawImage(hitImages[1], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
										}
									}
								} else {
									if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1)
											&& s.y - bulletY[i] / 10 <= Math.abs(y2 - y1) && s.y - bulletY[i] / 10 >= 0) {
										bulletActive[i] = false;
										if (baseY[j] <= 0) {
											releaseSlot(j);
										} else {
											hitFlags[j] = true;
											if (bulletType[i] != 1) {
												if (combo < 2) {
													baseY[j] -= 20;
												} else {
													baseY[j] -= 30;
												}
											} else {
												baseY[j] -= 6;
											}
											if (cursorX % 4 < 2)
												g.drawImage(hitImages[0], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
											else
												g.drawImage(hitImages[1], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
										}
									}
								}
							}

						if (activeStage.started && activeStage.alive) {

							int x1;
							int y1;
							int x2;
							int y2;

							// stage is 1-based, so stage 1 uses units[0].
							Sprite s = units[activeStage.stage - 1];

							x1 = s.getCollisionOffset(0, false) + s.x;
							y1 = s.getCollisionOffset(1, false) + s.y;
							x2 = s.getCollisionOffset(2, false) + s.x;
							y2 = s.getCollisionOffset(3, false) + s.y;

							if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1) && s.y - bulletY[i] / 10 <= Math.abs(y2 - y1)
									&& s.y - bulletY[i] / 10 >= 0) {
								bulletActive[i] = false;
								if (bulletType[i] != 1) {
									if (combo < 2) {
										PlayerState.damage(activeStage, 20);
									} else {
										PlayerState.damage(activeStage, 30);
									}
								} else {
									PlayerState.damage(activeStage, 6);
								}
								if (cursorX % 4 < 2)
									g.drawImage(hitImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.BOTTOM);
								else
									g.drawImage(hitImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.BOTTOM);
							}
						}
					} else {
						bulletActive[i] = false;
					}
					break;
				}

				case 3:

				case 4: {
					flags[2] = true;
					// Area bullets are not consumed on contact. They damage every enemy in reach
					// on every pass and are dropped only when bulletY / 10 + 66 < 0, which means
					// their 66-pixel reach has left the top. At bulletY -670 that is -67 + 66 =
					// -1, so the bullet is dropped.
					if (bulletY[i] / 10 + 66 < 0) {
						bulletActive[i] = false;
					} else {
						for (int j = 0; j < 20; ++j)
							if (active[j] && Math.abs(bulletX[i] / 10 - bulletY2[j]) <= (explosionY[j] >> 1) + 8
									&& Math.abs(bulletY[i] / 10 - bulletSpeed[j]) <= (damages[j] >> 1) + 66) {
								if (baseY[j] <= 0) {
									releaseSlot(j);
								} else {
									hitFlags[j] = true;
									baseY[j] -= 6;
								}
							}

						if (activeStage.started && activeStage.alive) {

							int x1;
							int x2;
							int x = 0;
							int y = 0;

							Sprite s = units[activeStage.stage - 1];

							x1 = s.getCollisionOffset(0, false) + s.x;
							x2 = s.getCollisionOffset(2, false) + s.x;

							// The stage unit is hit only within 4 pixels of its y. The width is
							// the span of its collision box. It takes 18 damage on each pass while
							// overlapped.
							if (Math.abs(bulletX[i] / 10 - activeStage.x) <= Math.abs(x2 - x1)
									&& Math.abs(bulletY[i] / 10 - activeStage.y) <= 4) {
								PlayerState.damage(activeStage, 18);
							}
						}
					}
					break;
				}

				case 5:

				{
					flags[2] = true;
					if (bulletY[i] / 10 + 66 < 0) {
						bulletActive[i] = false;
					} else {
						for (int j = 0; j < 20; ++j)
							if (active[j] && Math.abs(bulletX[i] / 10 - bulletY2[j]) <= (explosionY[j] >> 1) + 8
									&& Math.abs(bulletY[i] / 10 - bulletSpeed[j]) <= (damages[j] >> 1) + 66) {
								if (baseY[j] <= 0) {
									releaseSlot(j);
								} else {
									hitFlags[j] = true;
									baseY[j] -= 6;
								}
							}

						if (activeStage.started && activeStage.alive) {

							int x1;
							int x2;
							int x = 0;
							int y = 0;

							Sprite s = units[activeStage.stage - 1];

							x1 = s.getCollisionOffset(0, false) + s.x;
							x2 = s.getCollisionOffset(2, false) + s.x;

							if (Math.abs(bulletX[i] / 10 - activeStage.x) <= Math.abs(x2 - x1)
									&& Math.abs(bulletY[i] / 10 - activeStage.y) <= 4) {
								PlayerState.damage(activeStage, 18);
							}
						}
					}
				}

				default:
					break;
				}
			}
		}
	}

	private void drawBullets(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		// Hits are resolved and hit sprites drawn even when the bullet images themselves are not
		// drawn below.
		checkBulletHits(g);

		if (attackActive && !bufferDirty) {

			for (int i = 0; i < 40; ++i) {
				if (bulletActive[i]) {
					switch (bulletType[i]) {
					case 0:
						g.drawImage(arrowImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 1:
						if (combo < 2)
							g.drawImage(boltImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(boltImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 2:
						if (combo < 2)
							g.drawImage(explosionImages2[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else if (combo == 2)
							g.drawImage(explosionImages2[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(explosionImages2[2], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 4:
						g.drawImage(rocketImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 5:
						g.drawImage(boulderImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 10:
						g.drawImage(coinImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 11:
						g.drawImage(coinImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 12:
						if (bulletX[i] / 10 >= player.x)
							g.drawImage(coinImages[3], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else {
							// mirror the image when the bullet is left of the player
							g.drawRegion(coinImages[3], 0, 0, coinImages[3].getWidth(), coinImages[3].getHeight(), 2,
									bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void advancePhase(int dt) {
		phase += dt;
		// If phase falls back below the first threshold, controlMode resets to 0. ammo is not
		// reduced.
		if (phase < endingX[0] && controlMode != 0) {
			controlMode = 0;
		}

		// Only one threshold is crossed per call. With endingX {100, 200} and a jump from 0 to
		// 250, controlMode goes to 1 now and to 2 on the next call, and ammo gains 1 each time.
		// The length check keeps endingX[controlMode] in range once every threshold has passed.
		if (controlMode < endingX.length && phase >= endingX[controlMode]) {
			++controlMode;
			++ammo;
		}
	}

	private static void drawOutlinedString(Graphics g, String str, int x, int y, int textColor, int shadowColor, int anchor) {
		// The shadow is drawn at all nine offsets from -1 to 1, which leaves a 1-pixel outline.
		// The centre copy is then covered by the text colour.
		g.setColor(shadowColor);
		for (byte x_offset = -1; x_offset <= 1; x_offset++) {
			for (byte y_offset = -1; y_offset <= 1; y_offset++) {
				g.drawString(str, x + x_offset, y + y_offset, anchor);
			}
		}
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}

	// The first call loads the spawn script of the current phase; later calls spawn one entry each,
	// and once the script is used up the stage unit is started.
	private void updateWaves() {
		// bossAlive2 marks that a script is loaded, and bufferTimer indexes into it. Zero entries
		// are passed to spawnWave like any other value, one per call.
		if (!bossAlive2) {
			switch (battlePhase) {
			case 1:
				bufferValues = new int[] { 0, 0, 46, 0, 45, 0, 44, 0, 46, 0,
						42, 0, 44, 0, 0, 40, 42, 0, 45, 0,
						44, 0, 40, 42, 0, 40, 0, 45, 0, 45,
						0, 44, 0, 44, 0, 46, 0, 45, 0, 40,
						0, 42, 0, 0, 42, 0, 45, 0, 44, 0,
						40, 42, 0, 40, 0, 45, 0, 45, 0, 44,
						0, 44, 0, 0, 16, 0, 0, 12, 0, 12,
						0, 0, 18, 0, 0, 0, 13, 0, 0, 12,
						0, 0, 16, 0, 0, 11, 0, 0, 0, 16,
						0, 16, 0, 12, 0, 0, 44, 0, 44, 0,
						40, 42, 0, 40, 0, 0, 0 };
				break;

			case 2:
				bufferValues = new int[] { 0, 0, 16, 0, 12, 0, 0, 44, 0, 0,
						0, 16, 0, 0, 12, 0, 12, 0, 0, 18,
						0, 0, 0, 13, 0, 0, 12, 0, 0, 16,
						0, 0, 11, 0, 0, 0, 16, 0, 0, 44,
						0, 40, 42, 0, 40, 0, 45, 0, 45, 0,
						44, 0, 44, 0, 46, 0, 45, 0, 40, 0,
						42, 0, 0, 42, 0, 45, 0, 44, 0, 40,
						42, 0, 40, 0, 45, 0, 45, 0, 44, 0,
						44, 0, 0, 0, 11, 0, 16, 0, 0, 45,
						0, 44, 0, 40, 0, 12, 0, 0, 12, 0,
						0, 0, 16, 0, 0, 0 };
				break;

			case 3:
				bufferValues = new int[] { 0, 52, 0, 52, 0, 50, 51, 0, 51, 0,
						0, 50, 0, 58, 50, 0, 0, 0, 50, 0,
						0, 51, 51, 0, 50, 0, 51, 0, 51, 50,
						0, 50, 0, 0, 0, 50, 0, 50, 0, 51,
						0, 51, 58, 0, 51, 0, 0, 59, 50, 58,
						0, 59, 0, 0, 51, 0, 0, 51, 0, 0,
						50, 0, 51, 0, 59, 0, 51, 0, 58, 0,
						0, 58, 0, 51, 0, 59, 0, 58, 0, 0,
						0, 51, 0, 52, 0, 51, 0, 50, 0, 0,
						0, 59, 0, 0, 50, 52, 50, 0, 51, 0,
						0, 53, 0, 52, 0, 51, 0, 0, 50, 0,
						0, 51, 0, 52, 58, 0, 0, 0, 0, 0 };
				break;

			case 4:
				bufferValues = new int[] { 0, 0, 70, 70, 0, 70, 70, 0, 0, 70,
						0, 70, 0, 70, 0, 0 };
				break;
			default:
				break;
			}
			bossAlive2 = true;
			bufferTimer = 0;
		} else if (bufferTimer < bufferValues.length) {
			spawnWave(bufferValues[bufferTimer++]);
		} else if (bufferTimer++ == bufferValues.length) {
			bossActive = true;
			activeStage.started = true;
			// Stage 3 starts on animation 0, and every other stage on animation 1.
			if (activeStage.stage != 3)
				units[activeStage.stage - 1].setAnimation(1, false, false);
			else
				units[activeStage.stage - 1].setAnimation(0, false, false);
		}
	}

}
