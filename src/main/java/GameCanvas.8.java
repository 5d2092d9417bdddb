import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also runs as a Runnable; the enemy code below keeps up to 20 enemies in slot-indexed
 * parallel arrays.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public boolean running;
    public static short screenWidth;
    public static short screenHeight;

    private Random random;

    private Image image;

    private static Image[] digitImages;

    private int frameCount;
    private int fadeTimer;

    public int stage;

    public Sprite[][] animations;
    private static Image[][] effectImages;
    /**
     * Per-slot enemy state, indexed 0..19. Going by the code: bulletX2 is the type, bulletY2 is x,
     * bulletSpeed is y, bulletDamage is the phase, bulletFrame is the x step and explosionX is the
     * y step per frame. explosionY and damages hold the sprite's width and height.
     */
    private boolean[] active;
    private int[] bulletX2;
    private int[] bulletY2;
    private int[] bulletSpeed;
    private int[] bulletDamage;
    private int[] bulletFrame;
	private int[] explosionX;
	private int[] explosionY;
    private int[] damages;
    private int[] baseY;
    private int[] currentY;
    private int[] delay;
    private int[] angles;
    private int[] frameCounter;
    private boolean[] doneFlags;
    private boolean[] attackFlags;
    private byte battlePhase;

    public short[] shortData;

    // Takes the first free slot, searching from the last one, and places an enemy of the given type in it.
    private void spawnEnemy(int type, int x, int y, int damage, int delay) {
	    // A slot is free only if it is inactive and angles is at least 18. Claiming a slot sets
	    // angles to 99, so it cannot be reused until angles drops back below 99 and reaches at
	    // least 18 again.
	    for (int i = 19; i >= 0; i--) {
	        if (!active[i] && angles[i] >= 18) {
	            // Only types 11, 12, 40, 46, 50, 51 and 52 build a new sprite here. Any other type
	            // reuses whatever sprite animations[type][i] already holds, and that sprite must
	            // exist before line 113.
	            AnimationLoader loader13 = new AnimationLoader();
	            switch (type) {
	                case 11:
	                    try {
	                        loader13.load("/anim/enemy/enemy_e2_11_0.anim");
	                        animations[11][i] = new Sprite(loader13, effectImages[11]);
	                        animations[11][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 12:
	                    try {
	                        loader13.load("/anim/enemy/enemyPurple_e12.anim");
	                        animations[12][i] = new Sprite(loader13, effectImages[12]);
	                        animations[12][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 40:
	                    try {
	                        loader13.load("/anim/enemy/enemyYellow_e40_0.anim");
	                        animations[40][i] = new Sprite(loader13, effectImages[40]);
	                        animations[40][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 46:
	                    try {
	                        loader13.load("/anim/enemy/enemySmall_e46_0_effect.anim");
	                        animations[46][i] = new Sprite(loader13, effectImages[46]);
	                        animations[46][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 50:
	                    try {
	                        loader13.load("/anim/enemy/enemy_e3_50.anim");
	                        animations[50][i] = new Sprite(loader13, effectImages[50]);
	                        animations[50][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 51:
	                    try {
	                        loader13.load("/anim/enemy/enemy_e3_51.anim");
	                        animations[51][i] = new Sprite(loader13, effectImages[51]);
	                        animations[51][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 52:
	                    try {
	                        loader13.load("/anim/enemy/enemy_e3_52.anim");
	                        animations[52][i] = new Sprite(loader13, effectImages[52]);
	                        animations[52][i].play(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                default:
	                    break;
	            }
	            // Every per-slot field is rewritten here, so no state from the slot's earlier
	            // occupant survives.
	            active[i] = true;
	            angles[i] = 99;
	            frameCounter[i] = 0;
	            doneFlags[i] = false;
	            attackFlags[i] = false;
	            bulletX2[i] = type;
	            bulletY2[i] = x;
	            bulletSpeed[i] = y;
	            animations[type][i].x = bulletY2[i];
	            animations[type][i].y = bulletSpeed[i];
	            bulletDamage[i] = damage;
	            this.delay[i] = delay;
	            bulletFrame[i] = 0;
	            // The y step starts at 0. An enemy only moves down once its phase handling in
	            // updateEnemies sets a step.
	            explosionX[i] = 0;
	            // Types 49, 43 and 47 take their size from another type's image and shortData
	            // entry. Every other type reads shortData[type - 10], so type 52 reads
	            // shortData[42].
	            if(type == 49) {
		            explosionY[i] = (int)effectImages[13][0].getWidth();
		            damages[i] = (int)effectImages[13][0].getHeight();
		            baseY[i] = shortData[3];
		            currentY[i] = baseY[i];
	            } else if(type == 43 || type == 47) {
		            explosionY[i] = (int)effectImages[40][0].getWidth();
		            damages[i] = (int)effectImages[40][0].getHeight();
		            baseY[i] = shortData[30];
		            currentY[i] = baseY[i];
	            } else {
		            explosionY[i] = (int)effectImages[type][0].getWidth();
		            damages[i] = (int)effectImages[type][0].getHeight();
		            baseY[i] = shortData[type - 10];
		            currentY[i] = baseY[i];
	            }
	
	            // Only the first free slot is filled. If all 20 are taken, the spawn is dropped
	            // silently.
	            return;
	        }
	    }
	}
    
    /**
     * Same as spawnEnemy, with the delay fixed at 99.
     */
    private void queueEnemy(int type, int x, int y, int damage) {
        spawnEnemy(type, x, y, damage, 99);
    }

    /**
     * Passes everything straight through to spawnEnemy unchanged.
     */
    private void spawnEnemyAt(int type, int x, int y, int damage, int delay) {
        spawnEnemy(type, x, y, damage, delay);
    }

    /**
     * Places the enemies for one wave number. Waves not listed spawn nothing.
     */
    private void spawnWave(int wave) {
        switch (wave) {
            case 10:
                // Integer division happens first: with a width of 176, screenWidth / 5 is 35, so
                // the columns are 35, 70, 105 and 140.
                queueEnemy(10, screenWidth / 5, -10, 0);
                queueEnemy(10, screenWidth / 5 * 2, -60, 0);
                queueEnemy(10, screenWidth / 5 * 3, -20, 0);
                queueEnemy(10, screenWidth / 5 * 4, -70, 0);
                // Shares the first enemy's column but starts further up.
                queueEnemy(10, screenWidth / 5, -70, 0);
                break;
    	case 11:
    		queueEnemy(11, screenWidth / 3, -22, 1);
    		break;
    	case 12:
    		queueEnemy(12, screenWidth >> 2, -23, 1);
    		queueEnemy(12, screenWidth >> 1, -50, 2);
    		queueEnemy(12, screenWidth / 3 * 2, -50, 1);
    		break;
    	case 13:
    		// Starts just off either side edge. The phase is 1 on the left and -1 on the right.
    		queueEnemy(40, -15, 0, 1);
    		queueEnemy(12, -45, 0, 1);
    		queueEnemy(12, screenWidth + 15, 0, -1);
    		queueEnemy(40, screenWidth + 45, 0, -1);
    		break;
    	case 14:
    		spawnEnemyAt(11, screenWidth / 3, -22, 14, 99);
    		break;
    	case 15:
    		spawnEnemyAt(12, screenWidth >> 1, -22, 15, 99);
    		break;
    	case 16:
    		spawnEnemyAt(12, screenWidth / 3 * 2, -22, 16, 99);
    		break;
    	case 17:
    		queueEnemy(11, screenWidth / 3, -22, 1);
    		queueEnemy(12, screenWidth >> 1, -80, 3);
    		queueEnemy(12, screenWidth / 3, -22, 2);
    		break;
    	case 18:
    		// Picks a count of 3 to 5, because the remainder of nextInt() % 3 lies in -2..2 before
    		// abs.
    		byte count18 = (byte)(Math.abs(random.nextInt() % 3) + 3);
    		for (int i = 1; i <= count18; i++) {
    			// Spacing is width / (count + 1) * i; for 176 and 3 enemies that gives 44, 88 and
    			// 132. The y value is -|r%70 + 22|, which lies in -91..0, and the phase lies in
    			// 1..4.
    			queueEnemy(12, screenWidth / (count18 + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
    		}
    		break;
    	case 20:
            // The count can be 0, which spawns no enemies.
            byte count20 = (byte)Math.abs(random.nextInt() % 4);
            for (int i = 1; i <= count20; i++) {
                // A negative random int picks type 12, otherwise type 11, so roughly half of each.
                if (random.nextInt() < 0) {
                    queueEnemy(12, screenWidth / 4 * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                } else {
                    queueEnemy(11, screenWidth / 4 * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                }
            }
            break;
    	case 40:
            queueEnemy(40, screenWidth >> 2, -20, 0);
            queueEnemy(40, screenWidth >> 1, 0, 0);
            queueEnemy(40, (screenWidth >> 2) * 3, -20, 0);
            break;
        case 41:
            queueEnemy(40, -15, -30, 1);
            queueEnemy(40, -75, 0, 1);
            queueEnemy(40, screenWidth + 15, -30, -1);
            queueEnemy(40, screenWidth + 45, 0, -1);
            break;
        case 42:
            queueEnemy(40, -20, -20, 0);
            queueEnemy(40, screenWidth + 20, -20, 1);
            break;
        case 43:
            queueEnemy(40, -30, -30, 0);
            queueEnemy(40, screenWidth + 30, -30, 1);
            break;
        case 44:
            // Starts below the bottom edge, unlike the other type-40 waves.
            queueEnemy(40, -30, screenHeight + 30, 0);
            queueEnemy(40, screenWidth + 30, screenHeight + 30, 1);
            break;
        case 45:
            queueEnemy(40, 5, -30, 0);
            queueEnemy(40, (screenWidth >> 2) * 3, -20, 0);
            queueEnemy(40, screenWidth - 5, -30, 0);
            queueEnemy(40, screenWidth >> 2, -20, 0);
            break;
        case 46:
            // Passes the current fadeTimer as the delay instead of 99.
            spawnEnemyAt(46, screenWidth / 3, 0, 0, fadeTimer);
            break;
        case 47:
            spawnEnemyAt(40, screenWidth / 3 * 2, 0, 0, 0);
            break;
        case 48:
            spawnEnemyAt(46, screenWidth >> 1, 0, 0, fadeTimer);
            break;
        case 49:
            queueEnemy(49, screenWidth >> 2, 0, 0);
            queueEnemy(49, screenWidth >> 1, -30, 0);
            queueEnemy(49, (screenWidth >> 2) * 3, -20, 0);
            break;
        case 50:
            queueEnemy(50, screenWidth >> 2, -36, 2);
            queueEnemy(50, screenWidth >> 1, -18, 1);
            queueEnemy(50, screenWidth / 4 * 3, -25, 2);
            break;
        case 51:
            queueEnemy(51, screenWidth / 5, -10, 0);
            queueEnemy(51, screenWidth / 5 * 3, -10, 0);
            queueEnemy(51, screenWidth / 5 * 2, -80, 0);
            queueEnemy(51, screenWidth / 5 * 4, -80, 0);
            break;
        case 52:
            queueEnemy(52, 35, -22, 1);
            queueEnemy(52, 85, -69, 1);
            queueEnemy(52, 133, -40, 1);
            break;
        case 53:
            byte count95 = (byte)(Math.abs(random.nextInt() % 3) + 3);
            for (int i = 1; i <= count95; i++) {
                queueEnemy(50, screenWidth / (count95 + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
            }
            break;
        case 54:
            byte count96 = (byte)(Math.abs(random.nextInt() % 3) + 3);
            for (int i = 1; i <= count96; i++) {
                queueEnemy(51, screenWidth / (count96 + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
            }
            break;
        case 58:
            spawnEnemyAt(52, screenWidth / 3, -18, 58, fadeTimer);
            break;
        case 59:
            queueEnemy(51, screenWidth / 5 * 2, -80, 0);
            queueEnemy(51, screenWidth / 5 * 4, -80, 0);
            spawnEnemyAt(52, screenWidth >> 1, -18, 59, fadeTimer);
            break;
        case 60:
            queueEnemy(50, screenWidth / 5 * 2, -80, 0);
            queueEnemy(50, screenWidth / 5 * 4, -80, 0);
            spawnEnemyAt(52, screenWidth / 3 * 2, -18, 60, fadeTimer);
            break;
        case 70:
            // x lies in 10..165 and y in -99..0, both independent of the screen size.
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
	    	break;
        // These waves deliberately spawn nothing.
        case 0:
        case 19:
        case 29:
        case 55:
		default:
			break;
    	}
	}

    /**
     * Advances every slot one frame. Each type updates its phase and steps, then the position
     * moves by those steps.
     */
    private void updateEnemies() {
	    for (int i = 0; i < 20; i++) {
	        // Runs before the active check, so any slot whose stored position lies more than 100
	        // px outside the screen is marked inactive. The 100 px margin keeps spawns such as y =
	        // -99 or x = width + 45 alive.
	        if (bulletY2[i] < -100 || bulletY2[i] > screenWidth + 100 
	         || bulletSpeed[i] < -100 || bulletSpeed[i] > screenHeight + 100) {
	        	active[i] = false;
	            continue;
	        }
	
	        if (!active[i]) {
	            continue;
	        }
	
	        switch (bulletX2[i]) {
	            case 10:
	                // Falls at stage + 1. The phase goes 0 to 1 once y reaches a third of the
	                // height, then 1 to 2 on the next frame.
	                explosionX[i] = stage + 1;
	                switch (bulletDamage[i]) {
		                case 0:
		                    if (bulletSpeed[i] >= screenHeight / 3) {
		                        bulletDamage[i] += 1;
		                    }
		                    break;
		                case 1:
		                    bulletDamage[i] += 1;
		                    break;
	                }
	                break;
	            case 11:
	            	if (battlePhase != 1) {
	            		// Any phase from 0 to 99 is turned into 100 with a y step of 2 on the
	            		// first update. Values outside that range, such as -1, are left alone.
	            		if ((bulletDamage[i] < 100) && (bulletDamage[i] >= 0)) {
	            			if (bulletX2[i] == 11) {
	            				explosionX[i] = 2;
            				}
            				if (bulletX2[i] == 12) {
	            				explosionX[i] = 5;
            				}
	            			bulletDamage[i] = 100;
            			}
	            		// Phase 100 moves to 101 at a third of the height, then 102 on the next
	            		// frame. Phase 102 no longer changes anything.
	            		switch (bulletDamage[i]) {
			                case 100:
			                    if ((bulletX2[i] == 11) && (bulletSpeed[i] >= screenHeight / 3)) {
			                        bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                            }
	
	                            if ((bulletX2[i] == 12) && (bulletSpeed[i] >= (screenHeight >> 1))) {
	                                bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                            }
	                            break;
		                case 101:
	                            bulletDamage[i] += 1;
	                            break;
	                    }
		                break;
	            	} else {
	            		if ((bulletDamage[i] < 100) && (bulletDamage[i] >= 0)) {
	            			explosionX[i] = 2;
	        				bulletDamage[i] = 100;	
            			}
	            		switch (bulletDamage[i]) {
			                case 100:
			                    if ((bulletX2[i] == 11) && (bulletSpeed[i] >= screenHeight / 3)) {
			                        bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                            }
			
			                    if ((bulletX2[i] == 12) && (bulletSpeed[i] >= (screenHeight >> 1))) {
			                        bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                            }
			                    break;
			                case 101:
			                    bulletDamage[i] += 1;
			                    break;
	                    }
	            		break;
	            	}
	            case 12:
                    // Type 12 normalizes to phase 100 with a y step of 3, in the same way as type
                    // 11.
                    if ((bulletDamage[i] < 100) && (bulletDamage[i] >= 0)) {
                        explosionX[i] = 3;
	                    bulletDamage[i] = 100;
	            	}

	                switch (bulletDamage[i]) {
	                    case 100:
	                        if ((bulletX2[i] == 11) && (bulletSpeed[i] >= screenHeight / 6)) {
	                            bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                        }
	
	                        if ((bulletX2[i] == 12) && (bulletSpeed[i] >= (screenHeight >> 3))) {
	                            bulletDamage[i] = (int) (bulletDamage[i] + 1);
	                        }
	                        break;
	                    case 101:
	                        bulletDamage[i] += 1;
	                        break;
	                }

	                // Drifts right from a quarter of the height and left from half. The later
	                // check wins, so with a height of 208 it moves right for y 52..103 and left
	                // from 104 on.
	                if (bulletSpeed[i] >= (screenHeight >> 2)) {
                        bulletFrame[i] = 1;
	                }
	
	                if (bulletSpeed[i] >= (screenHeight >> 1)) {
                        bulletFrame[i] = -1;
	                }
	
	                // The animation follows the sign of the x step: right plays 2, still plays 0,
	                // left plays 1.
	                if (bulletFrame[i] > 0) {
	                    animations[bulletX2[i]][i].play(2, false, true);
	                } else if (bulletFrame[i] == 0) {
	                    animations[bulletX2[i]][i].play(0, false, true);
	                } else if (bulletFrame[i] < 0) {
	                    animations[bulletX2[i]][i].play(1, false, true);
	                }
	                break;
	            case 13:
	                switch ((int)bulletDamage[i]) {
	                	// Phases ±1 set a diagonal step of ±4 and 4, then move to phase 0. The
	                	// steps persist because phase 0 has no case.
	                	case -1:
	                		explosionX[i] = 4;
	                		bulletFrame[i] = -4;
	                		bulletDamage[i] = 0;
	                		break;
	                    case 1:
	                        explosionX[i] = 4;
	                        bulletFrame[i] = 4;
	                        bulletDamage[i] = 0;
	                        break;
	                    case 14:
                        case 15:
                        case 16:
                            explosionX[i] = 7;
                            bulletDamage[i] = 99;
                            break;
	                }
	                break;
	            // Diagonal at 3 across, with 5 down for type 29 and 5 up for type 39. The phase (0
	            // or 1) gives the direction.
	            case 29:
	                switch ((int)bulletDamage[i]) {
	                    case 0:
	                        bulletFrame[i] = 3;
	                        explosionX[i] = 5;
	                        break;
	                    case 1:
	                        bulletFrame[i] = -3;
	                        explosionX[i] = 5;
	                        break;
	                }
	                break;
	            case 39:
	                switch ((int)bulletDamage[i]) {
	                    case 0:
	                        bulletFrame[i] = 3;
	                        explosionX[i] = -5;
	                        break;
	                    case 1:
	                        bulletFrame[i] = -3;
	                        explosionX[i] = -5;
	                        break;
	                }
	                break;
	            case 40:
	                explosionX[i] = 3;
	                // Falls at 3. The phase goes 0 to 1 at a quarter of the height, then to 2.
	                switch (bulletDamage[i]) {
	                	case 0:
	                        if (((bulletSpeed[i] >= (screenHeight >> 2)))) {
	                        	bulletDamage[i] += 1;
	                        }
	                        break;
	                    case 1:
	                        bulletDamage[i] += 1;
	                        break;
	                }
	                break;
	            case 41:
	                switch ((int)bulletDamage[i]) {
                        case 0:
                            bulletFrame[i] = 3;
                            explosionX[i] = 5;
                            // Moves diagonally until x passes a third (moving right) or two thirds
                            // (moving left), then goes to phase 3 by way of phase 2.
                            if (bulletY2[i] >= screenWidth / 3) {
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 1:
                            bulletFrame[i] = -3;
                            explosionX[i] = 5;
                            if (bulletY2[i] <= screenWidth / 3 * 2) {
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 2:
                            bulletDamage[i] += 1;
                            break;
                        case 3:
                            // In phase 3 the y step drops by 1 on frames where y is a multiple of
                            // 4, so the fall slows and then reverses into a rise.
                            if (bulletSpeed[i] % 4 == 0) {
                                explosionX[i] = explosionX[i] - 1;
                            }
                            break;
                    }
                    break;
	            case 42:
                    // Stops completely at the third mark for one frame, then phase 3 resumes
                    // straight down at 3.
                    switch ((int)bulletDamage[i]) {
                        case 0:
                            bulletFrame[i] = 3;
                            explosionX[i] = 3;
                            if (bulletY2[i] >= screenWidth / 3) {
                                bulletFrame[i] = 0;
                                explosionX[i] = 0;
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 1:
                            bulletFrame[i] = -3;
                            explosionX[i] = 3;
                            if (bulletY2[i] <= screenWidth / 3 * 2) {
                                bulletFrame[i] = 0;
                                explosionX[i] = 0;
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 2:
                            bulletDamage[i] += 1;
                            break;
                        case 3:
                            explosionX[i] = 3;
                            break;
                    }
                    break;
	            case 43:
	                // Rises diagonally until it reaches a quarter or three quarters of the width,
	                // then falls straight down at 3. Phase 3 has no case, so those steps are kept.
	                switch ((int)bulletDamage[i]) {
                        case 0:
                            bulletFrame[i] = 3;
                            explosionX[i] = -3;
                            if (bulletY2[i] >= screenWidth / 4 * 3) {
                                bulletFrame[i] = 0;
                                explosionX[i] = 3;
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 1:
                            bulletFrame[i] = -3;
                            explosionX[i] = -3;
                            if (bulletY2[i] <= screenWidth / 4) {
                                bulletFrame[i] = 0;
                                explosionX[i] = 3;
                                bulletDamage[i] = 2;
                            }
                            break;
                        case 2:
                            bulletDamage[i] = 3;
                            break;
                    }
                    break;
	            case 46:
                    // Falls at 1 while the phase counts 0..40 and wraps to 0, which is a 41-frame
                    // cycle. Phases outside 0..40 stay as they are.
                    explosionX[i] = 1;
                    switch (bulletDamage[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                            bulletDamage[i] += 1;
                            break;
                        case 40:
                            bulletDamage[i] = 0;
                            break;
                    }
                    break;
	            case 47:
                    // Bounces sideways while falling at 2. It turns at half the width and again
                    // once x goes below 0.
                    switch (bulletDamage[i]) {
                        case 0:
                            bulletFrame[i] = 2;
                            explosionX[i] = 2;
                            if (bulletY2[i] > screenWidth >> 1) {
                                bulletDamage[i] = 1;
                            }
                            break;
                        case 1:
                            bulletFrame[i] = -2;
                            explosionX[i] = 2;
                            if (bulletY2[i] < 0) {
                                bulletDamage[i] = 0;
                            }
                            break;
                    }
                    break;
	            case 49:
	                explosionX[i] = 6;
	                // Falls at 6. After reaching a quarter of the height, the phase cycles 1..5
	                // and back to 0 every frame.
	                switch (bulletDamage[i]) {
	                    case 0:
	                        if (bulletSpeed[i] >= (screenHeight >> 2)) {
	                            bulletDamage[i] += 1;
	                        }
	                        break;
	                    case 1:
	                        bulletDamage[i] += 1;
	                        break;
	                    case 2:
	                        bulletDamage[i] += 1;
	                        break;
	                    case 3:
	                        bulletDamage[i] += 1;
	                        break;
	                    case 4:
	                        bulletDamage[i] += 1;
	                        break;
	                    case 5:
	                        bulletDamage[i] = 0;
	                        break;
	                }
                    break;
	            case 50:
                    // Phases 0..9 become a y step of stage + phase, and the phase is set to 10.
                    // Phase 58 instead gets stage + 1 and becomes 59.
                    if ((bulletDamage[i] >= 0) && (bulletDamage[i] < 10)) {
	                    bulletFrame[i] = 0;
	                    explosionX[i] = (int) (stage + bulletDamage[i]);
	                    bulletDamage[i] = 10;
                    }
                    
                    if (bulletDamage[i] == 58) {
                        bulletFrame[i] = 0;
	                    explosionX[i] = stage + 1;
	                    bulletDamage[i] += 1;
                    }
	
	                switch (bulletDamage[i]) {
	                    case 10:
	                        if (bulletSpeed[i] >= screenHeight / 3) {
	                            bulletDamage[i] = 11;
	                        }
	                        break;
	                    case 11:
	                        bulletDamage[i] = 12;
	                        break;
	                }
	                break;
	            case 51:
	                // Phase 0 falls at 4 until a third of the height, then at 2. The default case
	                // counts the phase up to 10, where the step becomes 5 and the counting stops.
	                // A spawn phase of 1..3 skips phase 0 and keeps a step of 0 until it reaches
	                // 10.
	                switch (bulletDamage[i]) {
	                    case 0:
	                        explosionX[i] = 4;
	                        if (bulletSpeed[i] >= screenHeight / 3) {
	                            explosionX[i] = 2;
	                            bulletDamage[i] += 1;
	                        }
	                        break;
	                    case 10:
	                        explosionX[i] = 5;
	                        break;
	                    default:
	                        bulletDamage[i] += 1;
	                        break;
	                }
	                break;
	            case 52:
	                // Phase 1 sets the fall speed. Phase 3 speeds up to stage * 4 and raises
	                // attackFlags. Other phases change nothing here.
	                switch (bulletDamage[i]) {
	                    case 1:
	                        explosionX[i] = stage + 1;
	                        bulletDamage[i] += 1;
	                        break;
	                    case 2:
	                        // The window is as wide as one step, so the enemy cannot jump past it.
	                        // With a height of 208 and stage 2 (step 3), it triggers for y 50..54.
	                        if (Math.abs(bulletSpeed[i] - screenHeight / 4) < explosionX[i]) {
	                            bulletDamage[i] += 1;
	                        }
	                        break;
	                    case 3:
	                        explosionX[i] = stage << 2;
	                        attackFlags[i] = true;
	                        bulletDamage[i] += 1;
	                        break;
	                }
	                break;
	            case 59:
	                // Falls at a fixed 15 per frame.
	                explosionX[i] = 15;
	                break;
	        }
	
	        // Applied after the type logic, so any step changed this frame takes effect at once.
	        // The sprite position is then synced to the slot.
	        bulletY2[i] = (int) (bulletY2[i] + bulletFrame[i]);
	        bulletSpeed[i] = (int) (bulletSpeed[i] + explosionX[i]);
	        animations[bulletX2[i]][i].x = bulletY2[i];
	        animations[bulletX2[i]][i].y = bulletSpeed[i];
	    }
	}

}
