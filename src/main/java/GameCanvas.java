/*
 * Runs a vertical-scrolling shooter on a MIDP canvas. A frame thread calls updateGame about every
 * 40 ms and then repaints, and paint dispatches on the static gameState code to draw the menus,
 * loading screen, play, pause and result screens. Key events change gameState, stateStep and the
 * held-direction flags. Play keeps player shots, 20 enemy slots, 80 enemy bullets and 10 items in
 * fixed parallel arrays, and several rules (bullet damage, death, respawn, stage exit) run inside
 * paint rather than updateGame. Images load in numbered batches through loadData so the loading
 * screen can advance one batch per frame. A second constructor first shows an image decrypted from
 * byteTable for a fixed frame budget, then counts an activation and hands control to the MIDlet.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Both the frame loop (run, on its own thread) and the display callbacks (paint, key and
 * visibility events) live here, so every field below is shared between those two threads.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Whether music may play. toggleSound flips it and stops the player when it turns off, and
	 * startMusic checks it before every start.
	 */
	public boolean soundOn;
	/**
	 * Looping MIDI player made by loadMusic. It stays null when creation fails, and every use sits
	 * inside a try that absorbs the resulting exception.
	 */
	public Player bgmPlayer;
	/**
	 * Scene that is drawn and receives keys while gameState is 20. The main menu's first entry
	 * calls its show method when Effects.levelFlags[0] is not 1.
	 */
	public Effects currentScene;
	/**
	 * Logical screen size used by all layout code, fixed at 240 by 320 in the static block.
	 * setupScreen sets the height to 320 again.
	 */
	public static short screenWidth;
	public static short screenHeight;
	/**
	 * Wrapper around the Graphics of the current paint, rebuilt on every paint. Sprites render
	 * through it, so it is only meaningful while a paint is running.
	 */
	public static GameGraphics gfx;
	/**
	 * Hero animation data, loaded in loadImages step 0 from the file that matches heroType.
	 */
	public AnimationLoader animCache;
	/**
	 * Hero sprite; its x and y are the player's position in whole pixels. loadImages step 0
	 * creates it and the release path nulls it, and resetKeys, resetRound, collisions and shots
	 * all need it set.
	 */
	public Sprite player;
	/**
	 * Boss sprites indexed by boss number minus 1. This class only reads the array, whenever
	 * currentBoss has started.
	 */
	public Sprite[] bossSprites;
	/**
	 * Pause-menu panel background; popupMenuImage below holds the four-band selector. Both load in
	 * loadImages step 4.
	 */
	private Image popupBgImage;
	private Image popupMenuImage;
	/**
	 * Record-store ids in the order loadScores enumerated them, followed by any ids saveRecord
	 * adds. saveRecord takes a position in this vector, not a record id.
	 */
	private Vector recordIds;
	/**
	 * Top five scores, highest first. loadScores fills it and insertScore keeps it ordered.
	 */
	private int[] highScores;
	/**
	 * Current score. resetRound zeroes it only in stage 1, so it carries across stages.
	 */
	private int score;
	private GameMidlet mainMidlet;
	private Thread gameThread;
	private Random random;
	/**
	 * Boss currently fighting, taken from bosses in order by bossIndex. loadStageImages id 2 sets
	 * it and its release branch nulls it.
	 */
	private PlayerState currentBoss;
	/**
	 * True from the start of stage 1 until the game returns to the main menu. The text screens use
	 * it to send key -7 back to pause rather than to the menu.
	 */
	private boolean gameInProgress;
	/**
	 * Loop flag for the frame loop in run. Clearing it ends the loop, and the MIDlet is then
	 * destroyed.
	 */
	public boolean gameRunning;
	private Image auraImage;
	/**
	 * Counts paints during play and drives frame alternation for hit sparks, items and beam
	 * frames. It wraps just below Integer.MAX_VALUE.
	 */
	private int paintTick;
	/**
	 * Countdown set to 100 when the last boss leaves. updateStageExit lifts the player with it and
	 * ends the stage at 0.
	 */
	private int stageClearTimer;
	/**
	 * Screen state code read by render, keyPressed and updateGame: for example 1 main menu, 3
	 * play, 7 loading, 8 pause, 12 hero select. Change it through setState so stateStep restarts.
	 */
	public static byte gameState;
	/**
	 * Sub-step inside a state, restarted at 0 by setState. The main menu and the loading screen
	 * advance it frame by frame.
	 */
	public static byte stateStep;
	/**
	 * With dirYTable, entry k is a direction scaled to about ±10 that turns from (10, 0) at 0
	 * through (0, -10), straight up on screen, at 8, (-10, 0) at 16 and (0, 10) at 24, back to
	 * (10, 0) at 32.
	 */
	private byte[] dirXTable;
	private byte[] dirYTable;
	/**
	 * Half-size of the player's hurt box, x then y. updateProjectiles adds the bullet type's
	 * hitBoxes row to it.
	 */
	private byte[] hitRadius;
	/**
	 * Two title images: index 0 behind the main menu and index 1 behind the ranking, help and
	 * about screens.
	 */
	private static Image[] menuImages;
	private static Image gauzeImage;
	/**
	 * Number of background images per stage, indexed by stageNumber - 1. drawScrollingBackground
	 * only draws entry 0.
	 */
	private static byte[] stageBackgroundCounts;
	private static Image[] backgroundImages;
	/**
	 * Hero image frames. loadImages step 0 fills both slots for hero 0 and only slot 0 for hero 1.
	 */
	private Image[] heroFrames;
	private static Image hpBarImage;
	private Image dialogPanelImage;
	private static Image[] shot1Images;
	private static Image[] shot2Images;
	private static Image[] shot3Images;
	private static Image[] subShotImages;
	private static Image[] hitImages;
	private static Image[] bombShot2Images;
	private static Image[] bombShot3Images;
	private static Image[] boomIcons;
	private static Image lifeIcon;
	private static Image arrowImage;
	private static Image digitFontImage;
	private static Image hpBarFrameImage;
	public static Image dangerImage;
	public static byte mode;
	private static Image mainMenuImage;
	public static boolean debugMode;
	private static Image gameOverImage;
	private Image pauseHeaderImage;
	private Image okButtonImage;
	private Image backButton;
	private Image[] pauseMenuItemImages;
	private Image choiceBgImage;
	private Image choiceLineImage;
	private Image controlBgImage;
	private Image[] choicePlaneImages;
	/**
	 * 0 or 1, picked on the hero-select screen. It chooses hero images and animation, the stage 1
	 * weaponType (heroType + 1) and the direction the choice plane drifts while loading.
	 */
	private byte heroType;
	private Image[] choiceSmallImages;
	private Image[][] heroPortraitImages;
	private Image[] heroPortraitOverlayImages;
	public Sprite[] heroPortraitSprites;
	public AnimationLoader[] heroPortraitLoaders;
	public AnimationLoader choicePlaneAnim;
	public Sprite choicePlaneSprite;
	/**
	 * Frames since the last bomb. It advances only while a bomb flag is set and drives the flash
	 * in drawGameFrame.
	 */
	private int bombTimer;
	/**
	 * One flag per weaponType for a bomb in progress. While any is set, fireBomb refuses another
	 * bomb and updatePlayer clears every enemy bullet each frame.
	 */
	private boolean[] bombFlags;
	/**
	 * Pixels moved per frame for each held direction.
	 */
	private int moveSpeed;
	private boolean playerAlive;
	/**
	 * Paints since death. The death sequence runs until it reaches 40, after which the player
	 * respawns if lives remain.
	 */
	private int deathTimer;
	/**
	 * While positive, movePlayer ignores input. respawnPlayer also halves it into shotDelay.
	 */
	private int cooldown;
	/**
	 * Frames of invulnerability. While positive, enemy bullets cost no health and killPlayer does
	 * nothing.
	 */
	private int invincibleTimer;
	/**
	 * Lives including the one in play, so the HUD shows lives - 1. At 0 the game-over sequence
	 * runs.
	 */
	private int lives;
	private int bombs;
	/**
	 * 0 to 100. Each enemy bullet hit costs 10 while not invulnerable, and at 0 or below the
	 * player dies.
	 */
	private int health;
	/**
	 * True while a stage's opening dialogue is up. Play logic pauses and the fire key advances the
	 * lines.
	 */
	private boolean dialogShowing;
	/**
	 * 0, 1 or 2. It selects the main shot, sub shot, bomb formation, flash colour and the item
	 * kind the player drops; collected items can change it.
	 */
	private int weaponType;
	/**
	 * 1 to 4. Higher levels add bullets and raise damage, and from 2 sub shots fire. Death sets it
	 * back to 1.
	 */
	private int weaponLevel;
	/**
	 * Player bullet pool of 40 parallel slots. Positions and velocities are in tenths of a pixel,
	 * so bulletX / 10 is the pixel column.
	 */
	private boolean[] bulletActive;
	private int[] bulletType;
	private int[] bulletX;
	private int[] bulletY;
	private int[] bulletDx;
	private int[] bulletDy;
	/**
	 * Frames until the next main shot; fireMainShots sets it to 2..5 each time it fires.
	 */
	private int shotDelay;
	/**
	 * Frames until the next pair of sub shots, used only from weaponLevel 2.
	 */
	private int attackDelay;
	/**
	 * Scroll units since resetRound. It offsets the background and triggers a wave-script call
	 * every 30 units.
	 */
	private int scrollY;
	public int scrollSpeed;
	/**
	 * Held-direction flags, set by keyPressed and cleared by keyReleased or resetKeys. movePlayer
	 * moves by them and drawPlayer picks poses from them.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private static Image explosionSheetImage;
	/**
	 * Enemy sprites indexed by [enemy type][slot], so each of the 20 slots owns one sprite per
	 * type. spawnEnemy builds new ones for some types.
	 */
	public Sprite[][] animations;
	/**
	 * Enemy images by type, up to six frames each. loadStageImages fills the rows the stage uses
	 * and clears every entry on release.
	 */
	private static Image[][] enemyImages;
	/**
	 * Enemy pool of 20 slots kept in the parallel arrays below. Enemy positions are whole pixels,
	 * unlike bullets.
	 */
	private boolean[] enemyActive;
	private int[] enemyType;
	private int[] enemyX;
	private int[] enemyY;
	/**
	 * Per-slot step counter whose meaning depends on the type. moveEnemies advances it and
	 * updateEnemyFire fires on particular values.
	 */
	private int[] enemyPhase;
	private int[] enemyDx;
	private int[] enemyDy;
	private int[] enemyWidth;
	private int[] enemyHeight;
	private int[] enemyHp;
	private int[] enemyMaxHp;
	/**
	 * Item kind 0..3 dropped when the enemy is destroyed, or 99 for no drop.
	 */
	private int[] enemyDropType;
	/**
	 * Blast frame of a destroyed enemy. killEnemy sets 0 to start the blast, and 18 or more means
	 * the slot is idle.
	 */
	private int[] enemyExplosionFrame;
	/**
	 * Per-slot frame count, used as the type 13 firing timer.
	 */
	private int[] frameCounter;
	private boolean[] enemyHit;
	/**
	 * Set when a slot fires, or for type 52 when it should fire. The enemy draw pass clears it
	 * after each paint.
	 */
	private boolean[] attackFlags;
	/**
	 * Enemy-bullet images by bullet type. Row 4 has four animation frames and the others one.
	 */
	private Image[][] enemyShotImages;
	/**
	 * Enemy bullet pool of 80 slots, positions in tenths of a pixel. enemyBulletTimer counts down
	 * once per update for the burst and beam behaviour.
	 */
	private boolean[] enemyBulletActive;
	private int[] enemyBulletType;
	private int[] enemyBulletX;
	private int[] enemyBulletY;
	private int[] enemyBulletDx;
	private int[] enemyBulletDy;
	private int[] enemyBulletTimer;
	/**
	 * Last result of computeVelocity for aimed volleys; other classes read and replace it through
	 * the static accessors.
	 */
	private int[] aimVelocity;
	private static Image[][] itemImages;
	/**
	 * Item pool of 10 slots in whole pixels; itemTimer is the bouncing time left.
	 */
	private boolean[] itemActive;
	private int[] itemType;
	private int[] itemX;
	private int[] itemY;
	private int[] itemDx;
	private int[] itemDy;
	private int[] itemTimer;
	/**
	 * Index into waveScript during play. The loading screen also uses it as its batch counter
	 * before play starts.
	 */
	private int waveIndex;
	private int menuTick;
	/**
	 * Current stage, 1-based. It indexes stageBossIds and stageBackgroundCounts at stageNumber -
	 * 1.
	 */
	private byte stageNumber;
	private boolean waveScriptLoaded;
	/**
	 * Spawn codes for the stage, consumed one per updateWaves call; 0 spawns nothing.
	 */
	private int[] waveScript;
	private boolean bossActive;
	private int gameOverTimer;
	private boolean stageCleared;
	private Image cloudImage;
	/**
	 * Ten clouds in parallel arrays. The frame value picks one 95-pixel-wide cell of cloudImage.
	 */
	private int[] cloudFrames;
	private int[] cloudX;
	private int[] cloudY;
	private int[] cloudSpeedX;
	private int[] cloudSpeedY;
	private int hudOffsetX;
	private int hudOffsetY;
	/**
	 * soundOn as it was when the canvas was hidden; showNotify restores it.
	 */
	public boolean soundBeforeHide;
	private byte bossIndex;
	/**
	 * Boss numbers for each stage. A stage with several numbers fights them one after another.
	 */
	private byte[][] stageBossIds;
	private PlayerState[] bosses;
	/**
	 * Pause-menu entries; only the length, 4, is used here, to wrap menuCursor.
	 */
	private String[] menuItems;
	public int choiceLineScrollX;
	/**
	 * Reference time for the minimum splash time in loadMainMenu.
	 */
	public long startTime;
	/**
	 * Set once the main menu has loaded; showNotify restarts music only after that.
	 */
	private boolean hasStarted;
	/**
	 * Selected entry: 0..5 on the main menu, 0..3 on the pause menu.
	 */
	private int menuCursor;
	private byte menuTextOffsetX;
	/**
	 * Offset of the current stage's block in dialogLines; drawGameFrame sets it per stage.
	 */
	private int dialogLineBase;
	/**
	 * Loading-screen progress, capped at 30. Its value mod 6 picks which edge of the box is drawn.
	 */
	public int loadProgress;
	/**
	 * Vertical offset of the help and about text. Keys change it by one lineHeight and the draw
	 * methods clamp it.
	 */
	private int textScrollY;
	public int curtainHeight;
	/**
	 * Cell width in the digit font image. drawText advances glyphWidth + glyphSpacing pixels per
	 * character.
	 */
	public int glyphWidth;
	public int glyphSpacing;
	private byte scoreThresholdIndex;
	private int[] scoreThresholds;
	private int cellCount;
	/**
	 * Starting hp indexed by enemy type - 10, so type 11 reads entry 1 (1500) and type 40 reads
	 * entry 30 (1).
	 */
	public short[] enemyHpTable;
	public int spiralShotStep;
	/**
	 * Half-sizes by enemy-bullet type 0..4, added to hitRadius. Type 4 is 50 wide, so it hits
	 * across a wide band.
	 */
	private byte[][] hitBoxes;
	/**
	 * Four item drift directions. spawnItem negates them to get the other four.
	 */
	public byte[][] directionTable;
	private int shieldUseCount;
	public static Font font;
	/**
	 * Width of one wide glyph, used to size the dialogue text box.
	 */
	public static final int charWidth;
	public static final int lineHeight;
	private String[] infoTexts;
	private String[] helpLines;
	private String[] dialogLines;
	/**
	 * 1-based line within the stage's dialogue; the fire key advances it.
	 */
	private int dialogLineIndex;
	/**
	 * Number of bands animateSlices draws, set to 4 by initSlices.
	 */
	public int fps;
	/**
	 * Height of each reveal band. lastTick is the height revealed so far and sliceStep its growth
	 * per call.
	 */
	public int frameTicks;
	public int lastTick;
	public int sliceStep;
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * Graphics of the paint in progress, kept so animateSlices can draw from inside the loading
	 * screen.
	 */
	private Graphics currentGraphics;
	private boolean whiteFlashPending;
	private boolean shieldActive;
	/**
	 * Twenty strings. loadSplashImage fills them from the first 80 decrypted bytes and paint
	 * converts them one per call during the first launch; the checksum methods read entries 6 and
	 * 18.
	 */
	private static String[] stringTable;
	/**
	 * Encrypted payload set in the static block. loadSplashImage replaces it with the decrypted
	 * bytes and then sets it to null.
	 */
	private static byte[] byteTable;
	/**
	 * Next stringTable index that paint converts during the first launch; it stops at 20.
	 */
	private int randomChoice = 0;
	/**
	 * Milliseconds per first-launch frame, and also the amount added to baseTime per shown frame.
	 */
	private int loopCounter;
	private long endTime;
	private static long baseTime;
	/**
	 * MIDlet passed to the second constructor. startGame and the failure paths of loadSplashImage
	 * use it.
	 */
	private static MIDlet midlet;
	/**
	 * Image decoded from the payload and centred on screen during the first launch.
	 */
	private Image ghostImage;
	/**
	 * Besides its name, it is the value decryptPayload requires as the payload's first byte.
	 */
	private byte musicVolume = 2;
	/**
	 * RC4 state permutation of 256 bytes, set up by initRc4 and stepped by applyRc4.
	 */
	private final byte keyBuffer[] = new byte[256];
	/**
	 * RC4 i and j indexes, kept between applyRc4 calls so the keystream continues across calls.
	 */
	private int cipherIndex;
	private int cipherOffset;
	/**
	 * SHA-1 chaining words. resetDigest loads the start values and writeDigest emits them in the
	 * order D, C, B, A, E.
	 */
	private int digestA;
	private int digestB;
	private int digestC;
	private int digestD;
	private int digestE;
	/**
	 * Bits already compressed, growing by 512 per block; writeDigest adds the buffered bits for
	 * the length field.
	 */
	private long byteCount;
	private int bufferLength;
	/**
	 * Partial 64-byte block awaiting compression. writeDigest nulls it, so resetDigest must run
	 * before hashing more data.
	 */
	private byte[] blockBuffer;
	/**
	 * 80-word message schedule used by processDigestBlock.
	 */
	private int[] tileOffsets;
	/**
	 * Completed first launches: 0 until run finishes its timed loop, then 1, and the first
	 * hideNotify after that makes it 2. While it is 0, now returns 0 and openResource returns
	 * null.
	 */
	private static int activations;
	private static int seedB = 3172254;
	private static long seedC = -126577053;
	private static int seedD = 3172577;
	private static long seedE = 2094005527;
	private static int seedF = 1181748058;
	private static long seedG = -1484669029;
	/**
	 * Compared by verifyChecksumB; checksumB below is compared by verifyChecksumA.
	 */
	private static int checksumA = -1597112596;
	private static long seedI = 456141970;
	private static int seedJ = -1814324598;
	private static long seedK = 408513641;
	private static int seedL = 162494330;
	private static long seedM = -598366446;
	private static int seedN = 987902690;
	private static long seedO = -531976851;
	private static int seedP = 1760009450;
	private static long seedQ = -108681091;
	private static int seedR = -664336614;
	private static long seedS = 1760009450;
	private static int checksumB = -664336614;
	private static long seedU = -779149751;


    static {
        // Static defaults, set once per class load, so statics such as gameState and the static
        // images carry over between canvas instances.
        stringTable = new String[20];
        byteTable = new byte[1083];
        activations = 0;
        screenWidth = 240;
        screenHeight = 320;
        gameState = 0;
        stateStep = 0;
        menuImages = new Image[2];
        stageBackgroundCounts = new byte[] { (byte) 1, (byte) 1, (byte) 1, (byte) 1 };
        hpBarImage = null;
        shot1Images = new Image[1];
        shot2Images = new Image[2];
        shot3Images = new Image[3];
        subShotImages = new Image[4];
        hitImages = new Image[2];
        bombShot2Images = new Image[1];
        bombShot3Images = new Image[1];
        boomIcons = new Image[2];
        hpBarFrameImage = null;
        dangerImage = null;
        mode = 0;
        mainMenuImage = null;
        debugMode = false;
        gameOverImage = null;
        explosionSheetImage = null;
        enemyImages = new Image[60][6];
        itemImages = new Image[4][2];
        // Default system font. charWidth and lineHeight below fall back to derived values when the
        // font reports zero.
        font = Font.getFont(0, 0, 0);
        // A font reporting 0 for the ideograph falls back to the width of the two-letter string
        // instead.
        charWidth = font.charWidth('\u4e2d') <= 0 ? font.stringWidth("qn") : font.charWidth('\u4e2d');
        // A reported height of 0 becomes charWidth + 2, for example 14 for a 12-pixel glyph.
        lineHeight = font.getHeight() <= 0 ? charWidth + 2 : font.getHeight();
        Object holder = null;
        byte[] data = new byte[1083];
        int i = 0;
        // The assignments that follow fill byteTable in order; i ends at 1083, the array size, and
        // deriveKey later passes the whole table to decryptPayload.
        byteTable[i++] = (byte) 2;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) 58;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) 2;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) 28;
        byteTable[i++] = (byte) -115;
        byteTable[i++] = (byte) 29;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) -14;
        byteTable[i++] = (byte) -32;
        byteTable[i++] = (byte) 30;
        byteTable[i++] = (byte) -117;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) 42;
        byteTable[i++] = (byte) -12;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) -51;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) -34;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 28;
        byteTable[i++] = (byte) 13;
        byteTable[i++] = (byte) -102;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) 65;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) 35;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) 17;
        byteTable[i++] = (byte) -88;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) 21;
        byteTable[i++] = (byte) 66;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) 13;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) 27;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) -64;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) -47;
        byteTable[i++] = (byte) 88;
        byteTable[i++] = (byte) 62;
        byteTable[i++] = (byte) 66;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) -10;
        byteTable[i++] = (byte) -99;
        byteTable[i++] = (byte) 81;
        byteTable[i++] = (byte) -83;
        byteTable[i++] = (byte) 42;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) 11;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) 8;
        byteTable[i++] = (byte) 119;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) -27;
        byteTable[i++] = (byte) -121;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) 21;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) -62;
        byteTable[i++] = (byte) 19;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) -87;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) 72;
        byteTable[i++] = (byte) 38;
        byteTable[i++] = (byte) 114;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) -32;
        byteTable[i++] = (byte) -32;
        byteTable[i++] = (byte) 57;
        byteTable[i++] = (byte) 118;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) 20;
        byteTable[i++] = (byte) -26;
        byteTable[i++] = (byte) -54;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) 23;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) -53;
        byteTable[i++] = (byte) -34;
        byteTable[i++] = (byte) 126;
        byteTable[i++] = (byte) 55;
        byteTable[i++] = (byte) -31;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) -13;
        byteTable[i++] = (byte) 29;
        byteTable[i++] = (byte) 94;
        byteTable[i++] = (byte) 114;
        byteTable[i++] = (byte) -55;
        byteTable[i++] = (byte) 32;
        byteTable[i++] = (byte) 0;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) -63;
        byteTable[i++] = (byte) -44;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) -10;
        byteTable[i++] = (byte) 66;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) 56;
        byteTable[i++] = (byte) -123;
        byteTable[i++] = (byte) 78;
        byteTable[i++] = (byte) 34;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) 103;
        byteTable[i++] = (byte) -28;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) -26;
        byteTable[i++] = (byte) -71;
        byteTable[i++] = (byte) -19;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) 112;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) -73;
        byteTable[i++] = (byte) -15;
        byteTable[i++] = (byte) -104;
        byteTable[i++] = (byte) 110;
        byteTable[i++] = (byte) -121;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) 82;
        byteTable[i++] = (byte) -87;
        byteTable[i++] = (byte) 5;
        byteTable[i++] = (byte) -30;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) -80;
        byteTable[i++] = (byte) 71;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) 30;
        byteTable[i++] = (byte) -52;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) -12;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) -85;
        byteTable[i++] = (byte) 103;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) 93;
        byteTable[i++] = (byte) 81;
        byteTable[i++] = (byte) -9;
        byteTable[i++] = (byte) -82;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) -1;
        byteTable[i++] = (byte) 96;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) 5;
        byteTable[i++] = (byte) 72;
        byteTable[i++] = (byte) 30;
        byteTable[i++] = (byte) -106;
        byteTable[i++] = (byte) -12;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) -120;
        byteTable[i++] = (byte) -71;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) 93;
        byteTable[i++] = (byte) 61;
        byteTable[i++] = (byte) -37;
        byteTable[i++] = (byte) 7;
        byteTable[i++] = (byte) -44;
        byteTable[i++] = (byte) 29;
        byteTable[i++] = (byte) -66;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) 88;
        byteTable[i++] = (byte) 0;
        byteTable[i++] = (byte) -82;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) 116;
        byteTable[i++] = (byte) 78;
        byteTable[i++] = (byte) -73;
        byteTable[i++] = (byte) -29;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) 10;
        byteTable[i++] = (byte) 114;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) 18;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) -41;
        byteTable[i++] = (byte) 65;
        byteTable[i++] = (byte) -17;
        byteTable[i++] = (byte) 54;
        byteTable[i++] = (byte) -107;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) -9;
        byteTable[i++] = (byte) 88;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 57;
        byteTable[i++] = (byte) -99;
        byteTable[i++] = (byte) 72;
        byteTable[i++] = (byte) -94;
        byteTable[i++] = (byte) -26;
        byteTable[i++] = (byte) 117;
        byteTable[i++] = (byte) -13;
        byteTable[i++] = (byte) -117;
        byteTable[i++] = (byte) 25;
        byteTable[i++] = (byte) 53;
        byteTable[i++] = (byte) -6;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 49;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) 21;
        byteTable[i++] = (byte) 50;
        byteTable[i++] = (byte) 61;
        byteTable[i++] = (byte) -4;
        byteTable[i++] = (byte) 27;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) -41;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) -116;
        byteTable[i++] = (byte) -52;
        byteTable[i++] = (byte) -52;
        byteTable[i++] = (byte) 75;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -46;
        byteTable[i++] = (byte) 2;
        byteTable[i++] = (byte) -76;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -99;
        byteTable[i++] = (byte) 54;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) -62;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) -50;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) -92;
        byteTable[i++] = (byte) -98;
        byteTable[i++] = (byte) -32;
        byteTable[i++] = (byte) 57;
        byteTable[i++] = (byte) -114;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) -29;
        byteTable[i++] = (byte) -38;
        byteTable[i++] = (byte) 97;
        byteTable[i++] = (byte) 83;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) -53;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) 112;
        byteTable[i++] = (byte) -92;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) 53;
        byteTable[i++] = (byte) -126;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) 34;
        byteTable[i++] = (byte) -82;
        byteTable[i++] = (byte) -49;
        byteTable[i++] = (byte) 112;
        byteTable[i++] = (byte) -70;
        byteTable[i++] = (byte) 28;
        byteTable[i++] = (byte) 125;
        byteTable[i++] = (byte) 12;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) 100;
        byteTable[i++] = (byte) 95;
        byteTable[i++] = (byte) -7;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) 50;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) -116;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) -29;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) -31;
        byteTable[i++] = (byte) 51;
        byteTable[i++] = (byte) -1;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) -34;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) -98;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) -15;
        byteTable[i++] = (byte) -114;
        byteTable[i++] = (byte) -94;
        byteTable[i++] = (byte) 104;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) 65;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) 83;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) -31;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) -19;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) 53;
        byteTable[i++] = (byte) 87;
        byteTable[i++] = (byte) -112;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) -6;
        byteTable[i++] = (byte) -68;
        byteTable[i++] = (byte) 59;
        byteTable[i++] = (byte) 17;
        byteTable[i++] = (byte) -16;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) -79;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) -62;
        byteTable[i++] = (byte) 42;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) -27;
        byteTable[i++] = (byte) -86;
        byteTable[i++] = (byte) -48;
        byteTable[i++] = (byte) 71;
        byteTable[i++] = (byte) -104;
        byteTable[i++] = (byte) -90;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) -68;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) 42;
        byteTable[i++] = (byte) -98;
        byteTable[i++] = (byte) -109;
        byteTable[i++] = (byte) 17;
        byteTable[i++] = (byte) 125;
        byteTable[i++] = (byte) -79;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) 60;
        byteTable[i++] = (byte) -37;
        byteTable[i++] = (byte) -87;
        byteTable[i++] = (byte) -10;
        byteTable[i++] = (byte) 59;
        byteTable[i++] = (byte) 92;
        byteTable[i++] = (byte) 57;
        byteTable[i++] = (byte) 29;
        byteTable[i++] = (byte) 119;
        byteTable[i++] = (byte) -104;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) 13;
        byteTable[i++] = (byte) -37;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) -14;
        byteTable[i++] = (byte) -16;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) 73;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) 98;
        byteTable[i++] = (byte) -16;
        byteTable[i++] = (byte) 12;
        byteTable[i++] = (byte) 75;
        byteTable[i++] = (byte) -100;
        byteTable[i++] = (byte) 75;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) 96;
        byteTable[i++] = (byte) -84;
        byteTable[i++] = (byte) -17;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -117;
        byteTable[i++] = (byte) 64;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) -114;
        byteTable[i++] = (byte) 116;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) -10;
        byteTable[i++] = (byte) -78;
        byteTable[i++] = (byte) -72;
        byteTable[i++] = (byte) -83;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) 11;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) 105;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) 44;
        byteTable[i++] = (byte) -4;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) -128;
        byteTable[i++] = (byte) -104;
        byteTable[i++] = (byte) -53;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) 122;
        byteTable[i++] = (byte) -55;
        byteTable[i++] = (byte) -53;
        byteTable[i++] = (byte) 104;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) -51;
        byteTable[i++] = (byte) -48;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) 53;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) -5;
        byteTable[i++] = (byte) -95;
        byteTable[i++] = (byte) -92;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) -36;
        byteTable[i++] = (byte) 19;
        byteTable[i++] = (byte) -121;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) 87;
        byteTable[i++] = (byte) -47;
        byteTable[i++] = (byte) 73;
        byteTable[i++] = (byte) -106;
        byteTable[i++] = (byte) 80;
        byteTable[i++] = (byte) -33;
        byteTable[i++] = (byte) -70;
        byteTable[i++] = (byte) 60;
        byteTable[i++] = (byte) 36;
        byteTable[i++] = (byte) 72;
        byteTable[i++] = (byte) 98;
        byteTable[i++] = (byte) 51;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) 103;
        byteTable[i++] = (byte) 51;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) 101;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) -119;
        byteTable[i++] = (byte) -96;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) -1;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) -88;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) -70;
        byteTable[i++] = (byte) 119;
        byteTable[i++] = (byte) 56;
        byteTable[i++] = (byte) -70;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) -66;
        byteTable[i++] = (byte) 118;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) 73;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) 92;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) 19;
        byteTable[i++] = (byte) -94;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) -11;
        byteTable[i++] = (byte) 9;
        byteTable[i++] = (byte) 2;
        byteTable[i++] = (byte) -43;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) -49;
        byteTable[i++] = (byte) 44;
        byteTable[i++] = (byte) 27;
        byteTable[i++] = (byte) 91;
        byteTable[i++] = (byte) 19;
        byteTable[i++] = (byte) -111;
        byteTable[i++] = (byte) 124;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) 125;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) -26;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) 40;
        byteTable[i++] = (byte) 113;
        byteTable[i++] = (byte) 26;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) -5;
        byteTable[i++] = (byte) -11;
        byteTable[i++] = (byte) -73;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) -33;
        byteTable[i++] = (byte) -96;
        byteTable[i++] = (byte) 114;
        byteTable[i++] = (byte) -122;
        byteTable[i++] = (byte) -9;
        byteTable[i++] = (byte) 23;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) -113;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) 108;
        byteTable[i++] = (byte) 12;
        byteTable[i++] = (byte) 122;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) 40;
        byteTable[i++] = (byte) -44;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) 18;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) 35;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) -100;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) -123;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) -118;
        byteTable[i++] = (byte) 8;
        byteTable[i++] = (byte) -16;
        byteTable[i++] = (byte) 80;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 9;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) 85;
        byteTable[i++] = (byte) 35;
        byteTable[i++] = (byte) -117;
        byteTable[i++] = (byte) 67;
        byteTable[i++] = (byte) -70;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) 106;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) 95;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -95;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) -5;
        byteTable[i++] = (byte) 106;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) -109;
        byteTable[i++] = (byte) -105;
        byteTable[i++] = (byte) 91;
        byteTable[i++] = (byte) 116;
        byteTable[i++] = (byte) 28;
        byteTable[i++] = (byte) 21;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -14;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) 4;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) -119;
        byteTable[i++] = (byte) -86;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) -120;
        byteTable[i++] = (byte) 116;
        byteTable[i++] = (byte) 75;
        byteTable[i++] = (byte) -76;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) -23;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) 121;
        byteTable[i++] = (byte) -80;
        byteTable[i++] = (byte) 10;
        byteTable[i++] = (byte) 31;
        byteTable[i++] = (byte) -123;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) -79;
        byteTable[i++] = (byte) 10;
        byteTable[i++] = (byte) -9;
        byteTable[i++] = (byte) 41;
        byteTable[i++] = (byte) -37;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) 28;
        byteTable[i++] = (byte) 42;
        byteTable[i++] = (byte) -112;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) -106;
        byteTable[i++] = (byte) 97;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) 5;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) -109;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) 101;
        byteTable[i++] = (byte) -20;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) -50;
        byteTable[i++] = (byte) -20;
        byteTable[i++] = (byte) -17;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) -68;
        byteTable[i++] = (byte) -68;
        byteTable[i++] = (byte) -20;
        byteTable[i++] = (byte) -74;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) -66;
        byteTable[i++] = (byte) 103;
        byteTable[i++] = (byte) 81;
        byteTable[i++] = (byte) -52;
        byteTable[i++] = (byte) 101;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -105;
        byteTable[i++] = (byte) -78;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) 51;
        byteTable[i++] = (byte) 43;
        byteTable[i++] = (byte) -38;
        byteTable[i++] = (byte) -64;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) 54;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) -67;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) -15;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) -87;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) -91;
        byteTable[i++] = (byte) -54;
        byteTable[i++] = (byte) 85;
        byteTable[i++] = (byte) -95;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) 35;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) -106;
        byteTable[i++] = (byte) 78;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) -7;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -27;
        byteTable[i++] = (byte) -128;
        byteTable[i++] = (byte) 62;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) 43;
        byteTable[i++] = (byte) -113;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) -20;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) 102;
        byteTable[i++] = (byte) 70;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) 125;
        byteTable[i++] = (byte) -11;
        byteTable[i++] = (byte) 49;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) -95;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -28;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) -86;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) -100;
        byteTable[i++] = (byte) -48;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) 97;
        byteTable[i++] = (byte) 67;
        byteTable[i++] = (byte) 59;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) -113;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) 17;
        byteTable[i++] = (byte) 110;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 73;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) 67;
        byteTable[i++] = (byte) -10;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) 38;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) 76;
        byteTable[i++] = (byte) 126;
        byteTable[i++] = (byte) -97;
        byteTable[i++] = (byte) -62;
        byteTable[i++] = (byte) -123;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) 44;
        byteTable[i++] = (byte) 32;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) 32;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) 114;
        byteTable[i++] = (byte) 34;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -5;
        byteTable[i++] = (byte) -115;
        byteTable[i++] = (byte) -121;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) -60;
        byteTable[i++] = (byte) 32;
        byteTable[i++] = (byte) -124;
        byteTable[i++] = (byte) -38;
        byteTable[i++] = (byte) 113;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) 74;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) 80;
        byteTable[i++] = (byte) -88;
        byteTable[i++] = (byte) 61;
        byteTable[i++] = (byte) -50;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) -11;
        byteTable[i++] = (byte) -35;
        byteTable[i++] = (byte) 124;
        byteTable[i++] = (byte) -5;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) -106;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) 95;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) -67;
        byteTable[i++] = (byte) 106;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) 24;
        byteTable[i++] = (byte) 101;
        byteTable[i++] = (byte) -46;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) 112;
        byteTable[i++] = (byte) -43;
        byteTable[i++] = (byte) 67;
        byteTable[i++] = (byte) 120;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) 98;
        byteTable[i++] = (byte) -114;
        byteTable[i++] = (byte) 50;
        byteTable[i++] = (byte) -99;
        byteTable[i++] = (byte) -31;
        byteTable[i++] = (byte) 97;
        byteTable[i++] = (byte) 59;
        byteTable[i++] = (byte) 65;
        byteTable[i++] = (byte) 98;
        byteTable[i++] = (byte) -3;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) 8;
        byteTable[i++] = (byte) -105;
        byteTable[i++] = (byte) 10;
        byteTable[i++] = (byte) -79;
        byteTable[i++] = (byte) -27;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) -89;
        byteTable[i++] = (byte) 121;
        byteTable[i++] = (byte) 4;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) -43;
        byteTable[i++] = (byte) 83;
        byteTable[i++] = (byte) -67;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) 82;
        byteTable[i++] = (byte) 18;
        byteTable[i++] = (byte) -99;
        byteTable[i++] = (byte) -21;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) -12;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) 62;
        byteTable[i++] = (byte) -90;
        byteTable[i++] = (byte) -74;
        byteTable[i++] = (byte) -14;
        byteTable[i++] = (byte) 84;
        byteTable[i++] = (byte) -23;
        byteTable[i++] = (byte) 15;
        byteTable[i++] = (byte) -85;
        byteTable[i++] = (byte) -46;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) -24;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) 60;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) 65;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) 7;
        byteTable[i++] = (byte) -119;
        byteTable[i++] = (byte) 71;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) 85;
        byteTable[i++] = (byte) 53;
        byteTable[i++] = (byte) 84;
        byteTable[i++] = (byte) -59;
        byteTable[i++] = (byte) -78;
        byteTable[i++] = (byte) -65;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) -48;
        byteTable[i++] = (byte) -68;
        byteTable[i++] = (byte) -80;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) -7;
        byteTable[i++] = (byte) -83;
        byteTable[i++] = (byte) 94;
        byteTable[i++] = (byte) -125;
        byteTable[i++] = (byte) -118;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) -28;
        byteTable[i++] = (byte) -76;
        byteTable[i++] = (byte) 0;
        byteTable[i++] = (byte) -89;
        byteTable[i++] = (byte) 93;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) 45;
        byteTable[i++] = (byte) 12;
        byteTable[i++] = (byte) 101;
        byteTable[i++] = (byte) 71;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) -82;
        byteTable[i++] = (byte) -76;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) -25;
        byteTable[i++] = (byte) -112;
        byteTable[i++] = (byte) -2;
        byteTable[i++] = (byte) 4;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) -121;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -25;
        byteTable[i++] = (byte) 89;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -120;
        byteTable[i++] = (byte) -61;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) 75;
        byteTable[i++] = (byte) 25;
        byteTable[i++] = (byte) 37;
        byteTable[i++] = (byte) -46;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) 31;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) 54;
        byteTable[i++] = (byte) -113;
        byteTable[i++] = (byte) 19;
        byteTable[i++] = (byte) -61;
        byteTable[i++] = (byte) -17;
        byteTable[i++] = (byte) -7;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) 94;
        byteTable[i++] = (byte) 121;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) -120;
        byteTable[i++] = (byte) -15;
        byteTable[i++] = (byte) 117;
        byteTable[i++] = (byte) -76;
        byteTable[i++] = (byte) -43;
        byteTable[i++] = (byte) 112;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -86;
        byteTable[i++] = (byte) -37;
        byteTable[i++] = (byte) -117;
        byteTable[i++] = (byte) 66;
        byteTable[i++] = (byte) 6;
        byteTable[i++] = (byte) -14;
        byteTable[i++] = (byte) -63;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -120;
        byteTable[i++] = (byte) 0;
        byteTable[i++] = (byte) -101;
        byteTable[i++] = (byte) -41;
        byteTable[i++] = (byte) -19;
        byteTable[i++] = (byte) -103;
        byteTable[i++] = (byte) -85;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) -75;
        byteTable[i++] = (byte) -32;
        byteTable[i++] = (byte) 81;
        byteTable[i++] = (byte) 106;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) -12;
        byteTable[i++] = (byte) 86;
        byteTable[i++] = (byte) -71;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) 1;
        byteTable[i++] = (byte) 55;
        byteTable[i++] = (byte) -116;
        byteTable[i++] = (byte) -82;
        byteTable[i++] = (byte) -115;
        byteTable[i++] = (byte) -55;
        byteTable[i++] = (byte) -56;
        byteTable[i++] = (byte) -93;
        byteTable[i++] = (byte) -49;
        byteTable[i++] = (byte) -115;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) -83;
        byteTable[i++] = (byte) -27;
        byteTable[i++] = (byte) -88;
        byteTable[i++] = (byte) 2;
        byteTable[i++] = (byte) 55;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) 7;
        byteTable[i++] = (byte) 108;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) 44;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) -86;
        byteTable[i++] = (byte) -39;
        byteTable[i++] = (byte) -67;
        byteTable[i++] = (byte) -28;
        byteTable[i++] = (byte) 38;
        byteTable[i++] = (byte) 48;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) 51;
        byteTable[i++] = (byte) 123;
        byteTable[i++] = (byte) 46;
        byteTable[i++] = (byte) 63;
        byteTable[i++] = (byte) 58;
        byteTable[i++] = (byte) 108;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) 18;
        byteTable[i++] = (byte) -102;
        byteTable[i++] = (byte) -108;
        byteTable[i++] = (byte) 31;
        byteTable[i++] = (byte) 36;
        byteTable[i++] = (byte) -119;
        byteTable[i++] = (byte) 34;
        byteTable[i++] = (byte) 99;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) -101;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) 21;
        byteTable[i++] = (byte) -36;
        byteTable[i++] = (byte) 12;
        byteTable[i++] = (byte) 87;
        byteTable[i++] = (byte) 84;
        byteTable[i++] = (byte) -1;
        byteTable[i++] = (byte) -78;
        byteTable[i++] = (byte) -63;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 98;
        byteTable[i++] = (byte) -95;
        byteTable[i++] = (byte) 45;
        byteTable[i++] = (byte) -126;
        byteTable[i++] = (byte) 90;
        byteTable[i++] = (byte) -94;
        byteTable[i++] = (byte) -101;
        byteTable[i++] = (byte) 125;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) 126;
        byteTable[i++] = (byte) 83;
        byteTable[i++] = (byte) -88;
        byteTable[i++] = (byte) 13;
        byteTable[i++] = (byte) 3;
        byteTable[i++] = (byte) 115;
        byteTable[i++] = (byte) 30;
        byteTable[i++] = (byte) -87;
        byteTable[i++] = (byte) -127;
        byteTable[i++] = (byte) 104;
        byteTable[i++] = (byte) 47;
        byteTable[i++] = (byte) 23;
        byteTable[i++] = (byte) -18;
        byteTable[i++] = (byte) -69;
        byteTable[i++] = (byte) 22;
        byteTable[i++] = (byte) -19;
        byteTable[i++] = (byte) -96;
        byteTable[i++] = (byte) 14;
        byteTable[i++] = (byte) -89;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 39;
        byteTable[i++] = (byte) 11;
        byteTable[i++] = (byte) -58;
        byteTable[i++] = (byte) -57;
        byteTable[i++] = (byte) 88;
        byteTable[i++] = (byte) 8;
        byteTable[i++] = (byte) -42;
        byteTable[i++] = (byte) -13;
        byteTable[i++] = (byte) 97;
        byteTable[i++] = (byte) 11;
        byteTable[i++] = (byte) 81;
        byteTable[i++] = (byte) -25;
        byteTable[i++] = (byte) 79;
        byteTable[i++] = (byte) 33;
        byteTable[i++] = (byte) -115;
        byteTable[i++] = (byte) 111;
        byteTable[i++] = (byte) -77;
        byteTable[i++] = (byte) 77;
        byteTable[i++] = (byte) -110;
        byteTable[i++] = (byte) -8;
        byteTable[i++] = (byte) -40;
        byteTable[i++] = (byte) 78;
        byteTable[i++] = (byte) -89;
        byteTable[i++] = (byte) 109;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) 104;
        byteTable[i++] = (byte) 68;
        byteTable[i++] = (byte) 40;
        byteTable[i++] = (byte) 36;
        byteTable[i++] = (byte) 72;
        byteTable[i++] = (byte) -45;
        byteTable[i++] = (byte) -29;
        byteTable[i++] = (byte) 59;
        byteTable[i++] = (byte) -81;
        byteTable[i++] = (byte) -47;
        byteTable[i++] = (byte) -33;
        byteTable[i++] = (byte) -22;
        byteTable[i++] = (byte) 107;
        byteTable[i++] = (byte) 52;
        byteTable[i++] = (byte) -114;
        byteTable[i++] = (byte) -20;
        byteTable[i++] = (byte) -80;
        byteTable[i++] = (byte) 16;
        byteTable[i++] = (byte) -66;
    }


    /**
     * openResource returns null until the first launch has completed, and createPlayer then throws
     * into the catch, leaving bgmPlayer null.
     */
    private void loadMusic() {
        try {
            // The player is realized and prefetched here so that start() later does not wait on
            // loading. A loop count of -1 repeats indefinitely. Any failure is swallowed and
            // leaves bgmPlayer as it was.
            bgmPlayer = Manager.createPlayer(openResource(getClass(), "/0.mid"), "audio/midi");
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            bgmPlayer.setLoopCount(-1);
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * render calls this on most frames; Player.start returns at once on a player that is already
     * started, and a null player throws inside the try and is ignored.
     */
    private void startMusic() {
        if (soundOn) {
            try {
                bgmPlayer.start();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }


    /**
     * Stops regardless of soundOn; the pause menu calls it on every frame.
     */
    private void stopMusic() {
        try {
            bgmPlayer.stop();
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Turning sound back on does not start the player here; the next render that calls startMusic
     * does.
     */
    private void toggleSound() {
        soundOn = !soundOn;
        if (!soundOn) {
            stopMusic();
        }
    }


    /**
     * Builds a canvas for play: field defaults, full screen, music and scene, then state 0 so the
     * first paint loads the main menu. The frame thread starts before loadScores, so reading saved
     * scores overlaps the first frames.
     */
    public GameCanvas(GameMidlet midlet) {
        soundOn = true;
        animCache        =  new AnimationLoader();
        popupBgImage = null;
        popupMenuImage = null;
        recordIds  =  new Vector();
        highScores = new int[5];
        score = 0;
        random = new Random();
        gameInProgress = false;
        gameRunning = true;
        auraImage = null;
        paintTick = 0;
        stageClearTimer = 0;
        // direction tables over 33 steps, scaled to -10..10
        dirXTable    = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
        dirYTable = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
        hitRadius = new byte[]{4, 5};
        heroFrames = new Image[2];
        dialogPanelImage = null;
        pauseHeaderImage = null;
        okButtonImage = null;
        backButton = null;
        pauseMenuItemImages = new Image[5];
        choiceBgImage = null;
        choiceLineImage = null;
        controlBgImage = null;
        choicePlaneImages    =  new Image[1];
        heroType    =  0;
        choiceSmallImages = new Image[2];
        heroPortraitImages = new Image[2][1];
        heroPortraitOverlayImages = new Image[2];
        heroPortraitSprites = new Sprite[2];
        heroPortraitLoaders   =  new AnimationLoader[2];
        choicePlaneAnim = new AnimationLoader();
        choicePlaneSprite = new Sprite();
        bombTimer = 0;
        bombFlags = new boolean[3];
        moveSpeed = 3;
        playerAlive = true;
        deathTimer = 0;
        cooldown = 0;
        invincibleTimer = 0;
        lives = 3;
        bombs = 3;
        health = 100;
        dialogShowing = false;
        weaponType = 1;
        weaponLevel = 1;
        bulletActive = new boolean[40];
        bulletType = new int[40];
        bulletX = new int[40];
        bulletY = new int[40];
        bulletDx    =  new int[40];
        bulletDy    =  new int[40];
        scrollSpeed = 1;
        upPressed    =  false;
        downPressed    =  false;
        rightPressed    =  false;
        leftPressed    =  false;
        // 60 enemy types by 20 slots, matching the enemyImages rows and the enemy pool size.
        animations = new Sprite[60][20];
        enemyActive = new boolean[20];
        enemyType = new int[20];
        enemyX = new int[20];
        enemyY = new int[20];
        enemyPhase = new int[20];
        enemyDx = new int[20];
        enemyDy = new int[20];
        enemyWidth = new int[20];
        enemyHeight = new int[20];
        enemyHp = new int[20];
        enemyMaxHp = new int[20];
        enemyDropType = new int[20];
        enemyExplosionFrame = new int[20];
        frameCounter = new int[20];
        enemyHit = new boolean[20];
        attackFlags = new boolean[20];
        enemyShotImages = new Image[4][4];
        // 80 enemy bullets; other loops write this size as 10 * 8 or start from 79.
        enemyBulletActive = new boolean[80];
        enemyBulletType = new int[80];
        enemyBulletX = new int[80];
        enemyBulletY = new int[80];
        enemyBulletDx = new int[80];
        enemyBulletDy = new int[80];
        enemyBulletTimer = new int[80];
        aimVelocity = new int[2];
        // Items below each use 10 parallel slots.
        itemActive = new boolean[10];
        itemType = new int[10];
        itemX = new int[10];
        itemY = new int[10];
        itemDx = new int[10];
        itemDy = new int[10];
        itemTimer = new int[10];
        waveIndex = 0;
        menuTick = 0;
        stageNumber = 1;
        waveScriptLoaded = false;
        waveScript = null;
        bossActive = false;
        gameOverTimer = 0;
        stageCleared = false;
        cloudFrames = new int[10];
        cloudX = new int[10];
        cloudY = new int[10];
        cloudSpeedX = new int[10];
        cloudSpeedY = new int[10];
        hudOffsetX = 0;
        hudOffsetY = 0;
        soundBeforeHide = soundOn;
        bossIndex = 0;
        // Stages 1 to 3 fight one boss each, and entry 4 chains bosses 1, 2 and 3.
        stageBossIds = new byte[][]{{1}, {2}, {3}, {1, 2, 3}};
        this.menuItems = new String[]{"\u56de\u5230\u6e38\u620f", "\u58f0\u97f3", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"};
        Runtime.getRuntime().totalMemory();
        this.choiceLineScrollX = 0;
        this.startTime = 0;
        hasStarted = false;
        menuCursor = 0;
        menuTextOffsetX = 0;
        dialogLineBase = 0;
        loadProgress = -1;
        curtainHeight = 0;
        glyphWidth = 8;
        glyphSpacing = 1;
        scoreThresholdIndex = 0;
        // Crossing each threshold grants one extra life through addScore.
        scoreThresholds = new int[]{200000, 800000, 1000000};
        enemyHpTable = new short[]{6, 1500, 5, 6, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26, 27, 28, 500, 1, 6, 6, 6, 6, 6, 100, 3, 1, 2, 6, 6, 100, 3, 4, 5, 6, 7, 8, 9};
        spiralShotStep = 0;
        hitBoxes = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
        directionTable = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
        shieldUseCount = 0;
        dialogLineIndex = 1;
        // The slice reveal measures the canvas by these copies of the logical screen size.
        canvasWidth = screenWidth;
        canvasHeight = screenHeight;
        whiteFlashPending = false;
        shieldActive = false;
        this.mainMidlet = midlet;
        setupScreen();
        loadMusic();
        this.currentScene = new Effects();
        // State 0 makes the first paint run loadMainMenu.
        setState((byte) 0);
        this.gameThread = new Thread(this);
        this.gameThread.start();
        loadScores();
    }


    /**
     * Layout keeps using the fixed 240 by 320 size, not getWidth and getHeight.
     */
    private void setupScreen() {
        setFullScreenMode(true);
        screenHeight = 320;
    }


    /**
     * Every state change restarts stateStep at 0. Callers that want a later step, such as the menu
     * at step 3, set stateStep after this call.
     */
    private static void setState(byte state) {
        gameState = state;
        stateStep = 0;
    }


    /**
     * Two modes chosen by activations: the first launch shows the splash for a fixed frame budget,
     * and later runs drive the game at about 25 frames a second.
     */
    public final void run() {
        // first launch: frame loop limited by the accumulated play time
        if (activations < 1) {
            // With loopCounter 64 and endTime 2048 this is 32 shown frames, about two seconds.
            // Time while the canvas is hidden does not count.
            while (baseTime < endTime) {
                if (isShown()) {
                    long beginn = System.currentTimeMillis();
                    // init does nothing, so each first-launch frame only repaints.
                    init();
                    repaint();
                    serviceRepaints();
                    int spent = (int) (System.currentTimeMillis() - beginn);
                    if (spent < loopCounter) {
                        try {
                            Thread.sleep(loopCounter - spent);
                        } catch (Exception e) {}
                        // Both branches add the nominal loopCounter rather than the measured time,
                        // so an overrunning frame costs the same as a fast one. The continue only
                        // skips the second add below.
                        baseTime += (long) loopCounter;
                        continue;
                    }
                    baseTime += (long) loopCounter;
                } else {
                    // Not shown yet: wait a frame rather than spin until the display shows it.
                    try {
                        Thread.sleep(loopCounter);
                    } catch (Exception e) {}
                }
            }
            // The activation is counted only after the budget is spent, which turns on now and
            // openResource before the MIDlet resumes.
            incrementActivation();
            try {
                startGame();
            } catch (Exception e) {}
            return;
        }
        long pretime = 40L; // ms per frame
        // Clearing gameRunning ends this loop, and notifyDestroyed then ends the whole MIDlet, not
        // just the canvas.
        while (this.gameRunning) {
            long beginn = System.currentTimeMillis();
            // Yielding before the update gives the event thread a chance to deliver keys between
            // frames.
            Thread.yield();
            // updateGame only moves play state; the drawing and the checks done in paint follow in
            // serviceRepaints, which blocks until paint has returned.
            updateGame();
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - beginn;
            // A frame that took 40 ms or more skips the sleep, so slow frames run back to back.
            if (spent < pretime) {
                try {
                    Thread.sleep(pretime - spent);
                } catch (Exception e) {
                    logMessage("sleep error in run()");
                }
            }
        }
        this.mainMidlet.notifyDestroyed();
    }


    /**
     * Also sets the hero to action 0, the pose drawPlayer uses with no key held.
     */
    private void resetKeys() {
        this.upPressed = false;
        this.downPressed = false;
        this.rightPressed = false;
        this.leftPressed = false;
        this.player.setAction(0, true, true);
    }


    public final void hideNotify() {
        // While activations is 1, a hide only bumps the count to 2 and leaves sound and game state
        // untouched.
        if (activations == 1) {
            activations++;
            return;
        }
        // Sound is switched off while hidden and the earlier setting kept for showNotify.
        soundBeforeHide = soundOn;
        if (soundOn) {
            toggleSound();
        }
        // A hide during play (state 3) switches to state 8 with the first pause entry selected.
        // Direction flags are cleared so a key held at hide time does not keep moving the hero on
        // return. resetKeys needs player to be set.
        if (gameState == 3) {
            setState((byte) 8);
            this.menuCursor = 0;
            resetKeys();
        }
    }


    /**
     * Restores the sound setting saved on hide. Before the main menu has loaded, music waits until
     * render starts it.
     */
    public final void showNotify() {
        soundOn = soundBeforeHide;
        if (hasStarted) {
            startMusic();
        }
    }


    private void updateGame() {
        switch (gameState) {
            case 3:
                // Scrolling and the background keep moving while the dialogue shows; only the hero, enemies,
                // bullets and collisions stop.
                scrollY += scrollSpeed;
                updateClouds();
                if (!dialogShowing) {
                    updatePlayer();
                    updateEnemies();
                    updateBoss();
                    updateItems();
                    checkCollisions();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Routes a loading request by step: 0 menu assets, 1 shared game images in batches, 2 stage
     * data in batches, 3 menu release, 4 a batch list that loads nothing. isLoad false releases
     * instead, and gauge is the batch number for the batched steps.
     */
    private boolean loadData(int step, boolean isLoad, int gauge) {
        switch (step) {
            case 0:
                return loadMenuAssets(isLoad);
            case 1:
                return loadImages(isLoad, gauge);
            case 2:
                return loadStageImages(isLoad, gauge);
            case 3:
                return unloadImages(isLoad);
            case 4:
                return loadPlaneData(isLoad, gauge);
            default:
                // An unknown step is logged and reports false.
                logMessage("error in loadData(int step,boolean is)");
                logMessage(new StringBuffer("step = ").append(step).toString());
                return false;
        }
    }


    /**
     * Loads nothing: with isLoad it only reports true for gauge 30, and the release path only
     * requests a collection.
     */
    private static boolean loadPlaneData(boolean isLoad, int gauge) {
        if (gauge < 0) {
            logMessage("error in loadData_2 guage < 0");
            return false;
        }
        if (isLoad) {
            switch (gauge) {
                case 30 :
                    return true;
                default :
                    break;
            }
        } else {
            System.gc();
        }
        return false;
    }


    private boolean unloadImages(boolean isLoad) {
        // Images are released only when isLoad is false, but both paths report true. Only slot 1
        // of choiceSmallImages is cleared.
        if (!isLoad) {
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }
            mainMenuImage = null;
            choiceBgImage = null;
            choiceLineImage = null;
            controlBgImage = null;
            choiceSmallImages[1] = null;
            System.gc();
            return true;
        }
        return true;
    }


    /**
     * Loads or releases what the title, main menu and hero-select screens draw. Loading returns
     * true even when an animation file fails to read.
     */
    private boolean loadMenuAssets(boolean isLoad) {
        if (isLoad) {
            // Every visit to the menu starts hero selection on hero 0.
            this.heroType = 0;
            System.gc();
            whiteFlashPending = false;
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = loadImage(new StringBuffer("/title_").append(i).append(".png").toString());
            }
            mainMenuImage = loadImage("/mainMenu.png");
            this.choiceLineImage    =  loadImage("/imgChoiceLine.png");
            this.okButtonImage    =  loadImage("/imgMenuOK.png");
            this.backButton    =  loadImage("/imgMenuBack.png");
            digitFontImage    =  loadImage("/num.png");
            gauzeImage = loadImage("/gauze.png");
            this.choiceBgImage = loadImage("/imgChoiceBg.png");
            this.controlBgImage = loadImage("/imgControlBg.png");
            this.choicePlaneImages[0] = loadImage("/imgChoicePlaneCarTon.png");
            // A fresh two-entry array, since loadImages step 1 may have left a one-entry array in
            // this field.
            this.choiceSmallImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                this.choiceSmallImages[i] = loadImage(new StringBuffer("/imgChoiceSmall_").append(i).append(".png").toString());
                this.heroPortraitImages[i][0] = loadImage(new StringBuffer("/imgChoiceHero_").append(i).append(".png").toString());
                this.heroPortraitOverlayImages[i] = loadImage(new StringBuffer("/imgChoiceHero_").append(i).append("_").append(i).append(".png").toString());
            }
            try {
                this.choicePlaneAnim.load("/anim/carTon/ChoicePlane.anim");
                this.choicePlaneSprite = new Sprite(this.choicePlaneAnim, this.choicePlaneImages);
                for (int i = 0; i < 2; i++) {
                    this.heroPortraitLoaders[i] = new AnimationLoader();
                    this.heroPortraitLoaders[i].load(new StringBuffer("/anim/carTon/car").append(i).append(".anim").toString());
                    // Each portrait sprite uses the one-image array loaded for that portrait above, so those
                    // images must be loaded before this line.
                    this.heroPortraitSprites[i] = new Sprite(this.heroPortraitLoaders[i], this.heroPortraitImages[i]);
                    this.heroPortraitSprites[i].setAction(0, true, true);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        // The release path frees the title images and drops the portrait loaders, but the portrait
        // sprites stay referenced.
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }
        // The bound comes from heroPortraitSprites while heroPortraitLoaders is cleared; both have 2 entries.
        for (int i = 0; i < this.heroPortraitSprites.length; i++) {
            this.heroPortraitLoaders[i] = null;
        }
        mainMenuImage = null;
        gauzeImage = null;
        digitFontImage = null;
        this.pauseHeaderImage = null;
        this.choiceBgImage = null;
        this.okButtonImage = null;
        this.backButton = null;
        this.choiceLineImage = null;
        System.gc();
        return true;
    }

	// Image and stage asset loading, per-frame collision checks, round reset and the top-level render dispatch
	// of the main game canvas.


	/**
	 * Loads one batch of images per step so loading can be spread over many calls. Only step 30
	 * returns true, marking the end, and steps without a case load nothing. With isLoad false it
	 * drops every image this method holds and requests a garbage collection.
	 */
	private boolean loadImages(boolean isLoad, int step)
	{
		if (step < 0)
		{
			logMessage("error in loadData_1 guage < 0");
			return false;
		}

		if (isLoad) //imageCreate
		{
			switch (step)
			{
			case 30:
				return true;
			case 0:
				dangerImage = loadImage("/danger.png");
				hpBarImage = loadImage("/PlayHP.png");
				dialogPanelImage = loadImage("/imgDlg.png");
				heroFrames = new Image[2];
				for (int idx = 0; idx < heroFrames.length; ++idx)
				{
					if (heroType == 0)
					{
						heroFrames[0] = loadImage("/player_0.png");
						heroFrames[1] = loadImage("/player_00.png");
					}
					else if (heroType == 1)
					{
						heroFrames[0] = loadImage("/player_1.png");
					}
				}
				try
				{
					if (heroType == 0)
					{
						animCache.load("/anim/player/hero.anim");
					}
					else if (heroType == 1)
					{
						animCache.load("/anim/player/hero2.anim");
					}
					// The hero sprite is rebuilt on each pass through step 0. If the animation
					// fails to load, player keeps its old value, which after a release is null.
					player = new Sprite(animCache, heroFrames);
					player.setAction(0, true, true);
				}
				catch (IOException e)
				{
				}
				break;

			case 1:
				// A one-entry array for now; step 5 replaces it with both entries.
				choiceSmallImages = new Image[1];
				choiceSmallImages[0] = loadImage("/imgChoiceSmall_0.png");

				boomIcons = new Image[2];
				for (int idx = 0; idx < boomIcons.length; ++idx)
				{
					boomIcons[idx] = loadImage("/boomIcon_" + idx + ".png");
				}
				if (heroType == 0)
				{
					auraImage = loadImage("/imgSuper.png");
				}
				else if (heroType == 1)
				{
					auraImage = loadImage("/imgSuper2.png");
				}
				break;

			case 2:
				// Reads the dialogue for every stage at once; drawGameFrame picks each stage's
				// block by offset.
				loadDialog("/pop.txt");
				shot1Images = new Image[1];
				shot1Images[0] = loadImage("/shot1.png");

				hpBarFrameImage = loadImage("/imgProp.png");
				break;

			case 3:
				shot2Images = new Image[2];
				shot3Images = new Image[3];
				shot2Images[0] = loadImage("/shot2_0.png");
				shot3Images[0] = loadImage("/shot3_0.png");
				shot3Images[1] = loadImage("/shot3_1.png");
				shot3Images[2] = loadImage("/shot3_2.png");
				break;

			case 4:
				popupBgImage = loadImage("/imgPopBg.png");
				popupMenuImage = loadImage("/imgPOPmenu.png");
				pauseMenuItemImages = new Image[5];
				for (int idx = 0; idx < pauseMenuItemImages.length; ++idx)
				{
					pauseMenuItemImages[idx] = loadImage("/imgPopMenu_" + idx + ".png");
				}
				pauseHeaderImage = loadImage("/imgChBg.png");
				// Fills the second slot of the array created in step 3, so step 3 must run first
				// in the same load.
				shot2Images[1] = loadImage("/shot2_1.png");
				break;

			case 5:
				// This replaces the one-entry array from step 1. heroPortraitImages, heroPortraitOverlayImages,
				// heroPortraitLoaders and heroPortraitSprites must already hold at least two entries each.
				choiceSmallImages = new Image[2];
				for (int idx = 0; idx < 2; ++idx)
				{
					choiceSmallImages[idx] = loadImage("/imgChoiceSmall_" + idx + ".png");

					heroPortraitImages[idx][0] = loadImage("/imgChoiceHero_" + idx + ".png");
					heroPortraitOverlayImages[idx] = loadImage("/imgChoiceHero_" + idx + "_" + idx + ".png");

				}
				try
				{
					for (int idx = 0; idx < 2; ++idx)
					{
						heroPortraitLoaders[idx] = new AnimationLoader();
						heroPortraitLoaders[idx].load("/anim/carTon/car" + idx + ".anim");
						heroPortraitSprites[idx] = new Sprite(heroPortraitLoaders[idx], heroPortraitImages[idx]);
						heroPortraitSprites[idx].setAction(0, true, true);
					}
				}
				catch (IOException j)
				{
					j.printStackTrace();
				}
				break;

			case 6:
				debugMode = false;
				gameOverImage = loadImage("/over.png");
				explosionSheetImage = loadImage("/bomb_enemy.png");
				break;

			case 8:
				bombShot2Images = new Image[1];
				for (int idx = 0; idx < bombShot2Images.length; ++idx)
				{
					bombShot2Images[idx] = loadImage("/sa2_" + idx + ".png");
				}
				break;

			case 9:
				bombShot3Images = new Image[1];
				for (int idx = 0; idx < bombShot3Images.length; ++idx)
				{
					bombShot3Images[idx] = loadImage("/sa3_" + idx + ".png");
				}
				break;

			case 11:
				hitImages = new Image[2];
				hitImages[0] = loadImage("/hited_0.png");
				hitImages[1] = loadImage("/hited_1.png");
				break;

			case 12:
				// The array built at construction has four rows; this five-row array must be in
				// place before a type 4 beam is drawn.
				enemyShotImages = new Image[5][4];
				for (int idx = 0; idx < enemyShotImages.length; ++idx)
				{
					int count = 0;
					// Rows 0 to 3 load only their first shot image; row 4, the boss's beam, loads
					// its four frames.
					if (idx <= 3)
					{
						count = 1;
					}
					else
					{
						count = 4;
					}
					for (int sub = 0; sub < count; ++sub)
					{
						enemyShotImages[idx][sub] = loadImage("/enemyshot" + idx + "_" + sub + ".png");
					}
				}
				break;

			case 13:
				itemImages = new Image[4][2];
				for (int i = 0; i < itemImages.length; ++i)
				{
					itemImages[i][0] = loadImage("/item_" + i + "_0.png");
					itemImages[i][1] = loadImage("/item_" + i + "_1.png");
				}
				break;

			case 14:
				if (heroType == 0)
				{
					lifeIcon = loadImage("/imglife1.png");
				}
				else
				{
					lifeIcon = loadImage("/imglife2.png");
				}
				arrowImage = loadImage("/imgRide.png");
				break;

			case 15:
				// Reloads the digit font and gauze that the menu release cleared.
				digitFontImage = loadImage("/num.png");
				gauzeImage = loadImage("/gauze.png");
				break;

			case 17:
				subShotImages = new Image[4];
				int index = 0;
				subShotImages[index++] = loadImage("/subShotDan_0.png");
				subShotImages[index++] = loadImage("/subShotDan_1.png");
				subShotImages[index++] = loadImage("/subShotDan_2.png");
				subShotImages[index++] = loadImage("/subShotDan_3.png");
				break;

			default:
				break;
			}
		}
		else
		{
			// Release path: drops every image this method loads and releases the hero sprite, so
			// loading must restart at step 0 before play.
			if (dangerImage != null)
			{
				dangerImage = null;
			}

			if (hpBarImage != null)
			{
				hpBarImage = null;
			}
			if (dialogPanelImage != null)
			{
				dialogPanelImage = null;
			}
			if (heroFrames != null)
			{
				heroFrames = null;
			}
			if (player != null)
			{
				player.release();
				player = null;
			}

			if (choiceSmallImages != null)
			{
				choiceSmallImages = null;
			}

			if (auraImage != null)
			{
				auraImage = null;
			}

			if (shot1Images != null)
			{
				shot1Images = null;
			}
			if (shot2Images != null)
			{
				shot2Images = null;
			}

			if (shot3Images != null)
			{
				shot3Images = null;
			}
			if (popupBgImage != null)
			{
				popupBgImage = null;
			}
			if (popupMenuImage != null)
			{
				popupMenuImage = null;
			}
			if (pauseMenuItemImages != null)
			{
				pauseMenuItemImages = null;
			}

			if (pauseHeaderImage != null)
			{
				pauseHeaderImage = null;
			}

			if (gameOverImage != null)
			{
				gameOverImage = null;
			}
			if (explosionSheetImage != null)
			{
				explosionSheetImage = null;
			}
			if (hitImages != null)
			{
				hitImages = null;
			}
			if (enemyShotImages != null)
			{
				enemyShotImages = null;
			}
			if (lifeIcon != null)
			{
				lifeIcon = null;
			}

			if (arrowImage != null)
			{
				arrowImage = null;
			}
			if (gauzeImage != null)
			{
				gauzeImage = null;
			}

			if (subShotImages != null)
			{
				subShotImages = null;
			}

			if (bombShot2Images != null)
			{
				bombShot2Images = null;
			}

			if (bombShot3Images != null)
			{
				bombShot3Images = null;
			}

			if (boomIcons != null)
			{
				boomIcons = null;
			}
			System.gc();
		}
		return false;
	}


	/**
	 * Loads stage data one id per call for the 1-based stageNumber, and only id 30 returns true.
	 * With flag false it frees the bosses and stage images and requests a garbage collection.
	 */
	private boolean loadStageImages(boolean flag, int id)
	{
		if (id < 0)
		{
			logMessage("error in loadData_2 guage < 0");
			return false;
		}

		if (!flag) //メモリ2解放
		{

			if (bosses != null)
			{
				for (int idx = 0; idx < bosses.length; ++idx)
				{
					// A boss whose loaders are already null is skipped.
					if (bosses[idx].loaders != null)
					{
						for (int count = 0; count < bosses[idx].loaders.length; ++count)
						{
							bosses[idx].loaders[count] = null;
						}
						bosses[idx].loaders = null;
					}
				}
				bosses = null;
				currentBoss = null;
			}
			if (cloudImage != null)
			{
				cloudImage = null;
			}
			if (backgroundImages != null)
			{
				for (int idx = 0; idx < backgroundImages.length; ++idx)
				{
					backgroundImages[idx] = null;
				}
				backgroundImages = null;
			}
			// Only the entries are cleared and the outer array is kept for the next stage, so
			// enemyImages must not be null here.
			for (int idx = 0; idx < enemyImages.length; ++idx)
			{
				for (int count = 0; count < enemyImages[idx].length; ++count)
				{
					enemyImages[idx][count] = null;
				}
			}
			System.gc();
			return false;
		}

		switch (id)
		{
		case 2:
			// The bosses are built once per load cycle, so repeated calls keep the current boss and
			// index. bosses becomes null again only in the release branch.
			if (bosses == null)
			{
				// stageNumber is 1-based, so stage 1 reads stageBossIds[0] = {1}, and entry 4
				// would build three bosses fought in order.
				bosses = new PlayerState[stageBossIds[stageNumber - 1].length];
				for (int idx = 0; idx < bosses.length; ++idx)
				{
					bosses[idx] = new PlayerState(this, stageBossIds[stageNumber - 1][idx]);
				}
				currentBoss = bosses[0];
				bossIndex = 0;
			}
			break;

		case 7:
			// For example, stageNumber 2 with stageBackgroundCounts[1] equal to 3 loads /stage2/0.png through
			// /stage2/2.png.
			backgroundImages = new Image[stageBackgroundCounts[stageNumber - 1]];
			for (int idx = 0; idx < backgroundImages.length; ++idx)
			{
				backgroundImages[idx] = loadImage("/stage" + stageNumber + "/" + idx + ".png");
			}
			break;
		default:
			break;
		}

		// ステージ画像呼び込み
		switch (stageNumber)
		{
		// Stage-specific images use ids 10 to 14, after the shared ids 2 and 7 above.
		case 1:
			switch (id)
			{
			case 10:
				cloudImage = loadImage("/cloud/cloud" + stageNumber + ".png");
				break;
			case 11:
				for (int idx = 0; idx < 1; ++idx)
				{
					enemyImages[40][0] = loadImage("/enemy/e40_" + 0 + ".png");
				}
				break;
			case 13:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						enemyImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						enemyImages[46][1] = loadImage("/effect.png");
					}
				}
				break;
			case 14:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						enemyImages[11][0] = loadImage("/enemy/e_2_11_" + 0 + ".png");
					}
					else
					{
						// Shares the image loaded at id 13, so id 13 must run before id 14 in the
						// same load.
						enemyImages[11][1] = enemyImages[46][1];
					}
				}
				for (int idx = 0; idx < 1; ++idx)
				{
					enemyImages[12][0] = loadImage("/enemy/e_2_12_" + 0 + ".png");
				}
				break;
			}
			break;
		case 2:
			switch (id)
			{
			case 10:
				cloudImage = loadImage("/cloud/cloud" + stageNumber + ".png");
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						enemyImages[11][0] = loadImage("/enemy/e_2_11_" + 0 + ".png");
					}
					else
					{
						enemyImages[11][1] = loadImage("/effect.png");
					}
				}
				break;
			case 11:
				for (int idx = 0; idx < 1; ++idx)
				{
					enemyImages[12][0] = loadImage("/enemy/e_2_12_" + 0 + ".png");
				}
				break;
			case 12:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						enemyImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						// Shares the effect image loaded at id 10 of this stage.
						enemyImages[46][1] = enemyImages[11][1];
					}
				}
				break;
			case 13:
				for (int idx = 0; idx < 1; ++idx)
				{
					enemyImages[40][0] = loadImage("/enemy/e40_" + 0 + ".png");
				}
				break;
			}

			break;
		case 3:
			switch (id)
			{
			case 10:
				for (int idx = 0; idx < 1; ++idx)
				{
					enemyImages[50][0] = loadImage("/enemy/e_3_50_" + 0 + ".png");
				}
				break;
			case 11:
				enemyImages[51][0] = loadImage("/enemy/e_3_51_0.png");
				break;
			case 12:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						enemyImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						enemyImages[46][1] = loadImage("/effect.png");
					}
				}
				break;
			case 13:
				enemyImages[52][0] = loadImage("/enemy/e_3_52.png");
				break;
			}
			break;
		case 4:
			switch (id)
			{
			case 10:
				for (int idx = 0; idx < 1; ++idx)
				{
					// Stage 4's enemy type 59 reads the e_4_61 file.
					enemyImages[59][0] = loadImage("/enemy/e_4_61_" + 0 + ".png");
				}
				break;
			}

			break;

		}

		// Ids arrive one per frame, so a stage takes 31 calls, ids 0 to 30, before this returns
		// true.
		if (id == 30)
		{

			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Returns null instead of throwing when the resource is missing or cannot be decoded, after
	 * printing the path and the error.
	 */
	private static Image loadImage(String file) {
		Image image = null;
		try {
			image = Image.createImage(file);
		} catch (Exception e) {
			System.out.println("initImage ### " + file + " ### error  &&  "
					+ e.toString());
		}
		return image;
	}


	/**
	 * Tests the 20 enemy slots against the player, then the current boss. enemyActive and enemyType need
	 * at least 20 entries, and enemyType[idx] selects the animation row for slot idx. Edges 0 to 3
	 * added to the sprite position give min x, min y, max x and max y.
	 */
	private void checkCollisions() {
		for (int idx = 0; idx < 20; ++idx) {
			if (enemyActive[idx]) {
				Sprite sprite = animations[enemyType[idx]][idx];
				int axmin = sprite.edge(0, false) + sprite.x;
				int aymin = sprite.edge(1, false) + sprite.y;
				int axmax = sprite.edge(2, false) + sprite.x;
				int aymax = sprite.edge(3, false) + sprite.y;
				sprite = player;
				int bxmin = sprite.edge(0, false) + sprite.x;
				int bymin = sprite.edge(1, false) + sprite.y;
				int bxmax = sprite.edge(2, false) + sprite.x;
				int bymax = sprite.edge(3, false) + sprite.y;

				if (enemyActive[idx]) {
					if (playerAlive) {
						if (animations[enemyType[idx]][idx].overlaps(axmin, aymin, axmax, aymax, bxmin,
								bymin, bxmax, bymax)) {
							killPlayer();
							// A hit counts only while the player is alive, and the slot is freed
							// so it cannot hit again.
							enemyActive[idx] = false;
						}
					}
				}
			}
		}

		if (playerAlive) {
			if (currentBoss.started) {
				// number is 1-based: boss 1 maps to bossSprites[0].
				Sprite boss = bossSprites[currentBoss.number - 1];
				int axmin = boss.edge(0, false) + boss.x;
				int aymin = boss.edge(1, false) + boss.y;
				int axmax = boss.edge(2, false) + boss.x;
				int aymax = boss.edge(3, false) + boss.y;
				int bxmin = player.edge(0, false) + player.x;
				int bymin = player.edge(1, false) + player.y;
				int bxmax = player.edge(2, false) + player.x;
				int bymax = player.edge(3, false) + player.y;
				if (bossSprites[currentBoss.number - 1].overlaps(axmin, aymin, axmax, aymax, bxmin,
						bymin, bxmax, bymax)) {
					killPlayer();

				}
			}
		}

	}


	/**
	 * Brings the player back after the death sequence with full health, three bombs and 60 frames
	 * of invulnerability; killPlayer has already taken the life.
	 */
	private void respawnPlayer() {
		shieldActive = false;
		playerAlive = true;
		deathTimer = 0;
		health = 100;
		bombs = 3;
		invincibleTimer = 60;
		shieldUseCount = 0;
		// Shots start after half the cooldown: a cooldown of 40 gives 20 frames before fireMainShots
		// is first called.
		shotDelay = cooldown >> 1;
		attackDelay = 0;
		// The start point resetRound also uses: the centre column, 40 pixels below the middle,
		// (120, 200) on a 240 by 320 screen.
		player.x = screenWidth / 2;
		player.y = (screenHeight >> 1) + 40;
	}


	/**
	 * Per-frame hero logic: move, tick timers, fire main and sub shots, move player bullets, then
	 * run any bomb in progress.
	 */
	private void updatePlayer() {
		movePlayer();
		if (cooldown > 0) {
			--cooldown;
		}
		if (invincibleTimer > 0) {
			--invincibleTimer;
		}

		// This is not clamped at zero. Once negative, fireMainShots is called on every later frame
		// until respawnPlayer sets the timer again.
		--shotDelay;
		if (shotDelay < 0) {

			fireMainShots();
		}

		// attackDelay counts down only while weaponLevel is at least 2. fireSubShots is called on
		// each such frame where the delay is zero.
		if (weaponLevel >= 2) {
			if (attackDelay > 0) {
				--attackDelay;
			}
			if (attackDelay == 0) {

				fireSubShots();

			}
		}

		moveBullets();
		// only the first active flag is handled, and the timer only advances while one is active
		for (int idx = 0; idx < bombFlags.length; ++idx) {
			if (bombFlags[idx]) {

				// Enemy bullets are cleared on every frame while a flag is active.
				for (int count = 0; count < enemyBulletActive.length; ++count) {
					enemyBulletActive[count] = false;
				}

				switch (idx) {
				case 0:
					// bombTimer is not reset here, so it must be cleared before a flag is raised
					// for the thresholds of 70 and 89 frames to hold.
					if (bombTimer >= 70)
						bombFlags[0] = false;
					break;
				case 1:
					if (bombTimer >= 89)
						bombFlags[1] = false;
					break;
				}
				++bombTimer;
				return;
			}
		}
	}


	/**
	 * Enemies move before they fire, so a phase that moveEnemies holds for one frame is seen
	 * exactly once by updateEnemyFire before the next move advances it.
	 */
	private void updateEnemies() {
		// The script runs when scrollY is 1, 31, 61 and so on. For a negative scrollY the
		// remainder is never 1, so it never runs.
		if (scrollY % 30 == 1) {
			updateWaves();
		}
		moveEnemies();
		updateEnemyFire();
		moveProjectiles();
		updateProjectiles();
	}


	/**
	 * While the boss sprite reports status 1 it only waits for that animation to end. Otherwise
	 * PlayerState advances the boss each frame and finishes it once its finished flag is set.
	 */
	private void updateBoss() {
		if (bossActive) {
			if (currentBoss.started) {

				if (bossSprites[currentBoss.number - 1].getStatus() == 1) {
					if (bossSprites[currentBoss.number - 1].finished) {
						// Once the status 1 animation has finished, the boss restarts at frame 0 at
						// the vertical screen centre, and the same value is stored in fightY.
						bossSprites[currentBoss.number - 1].setAction(0, false, true);
						currentBoss.fightY = screenHeight >> 1;
						bossSprites[currentBoss.number - 1].y = currentBoss.fightY;
					}
				} else {
					PlayerState.advance(currentBoss);

					if (currentBoss.finished)
						PlayerState.finish(currentBoss);

				}
			}
		}

	}


	/**
	 * Pickups are checked before items move, so an item is collected at the position drawn last
	 * frame.
	 */
	private void updateItems() {
		collectItems();
		moveItems();
	}


	/**
	 * Draws the pause overlay: gauze over whatever the screen last showed, since nothing else
	 * draws in state 8, then the header, panel, the highlight for menuCursor and the selector
	 * band.
	 */
	private void drawPauseMenu(Graphics g)
	{
		drawTiledStrip(g, 0, 0, screenWidth, screenHeight, true);

		//上枠
		g.drawImage(pauseHeaderImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		// The shift binds more loosely than the minus, so x is (screenWidth - width) >> 1. For
		// example, a 240 wide screen and a 200 wide image give x 20.
		g.drawImage(popupBgImage, screenWidth - popupBgImage.getWidth() >> 1, screenHeight
				- popupBgImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		drawBottomCorners(g, okButtonImage, backButton);
		if (menuCursor == 0)
		{
			// Each entry has its own highlight image at a fixed position laid out for a
			// 240-pixel-wide screen.
			g.drawImage(pauseMenuItemImages[0], 132, 4, Graphics.TOP | Graphics.LEFT);
		}
		else if (menuCursor == 1)
		{
			if (soundOn)
			{
				g.drawImage(pauseMenuItemImages[1], 72, 39, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(pauseMenuItemImages[2], 72, 39, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (menuCursor == 2)
		{
			g.drawImage(pauseMenuItemImages[3], 114, 50, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(pauseMenuItemImages[4], 93, 93, Graphics.TOP | Graphics.LEFT);
		}

		// popupMenuImage holds four stacked bands and menuCursor picks one, so menuCursor must
		// stay within 0 to 3 to read inside the image.
		g.drawRegion(popupMenuImage, 0, menuCursor * popupMenuImage.getHeight() / 4,
				popupMenuImage.getWidth(), popupMenuImage.getHeight() / 4, 0, screenWidth
						- popupMenuImage.getWidth() >> 1, screenHeight - popupBgImage.getHeight() + 10,
				0);
	}


	/**
	 * During the first launch each paint converts one stringTable entry and shows the splash.
	 * Afterwards it counts paintTick, wraps the Graphics and dispatches render.
	 */
	public final void paint(Graphics g) {
		if (activations < 1) {
			if (randomChoice < 20) {
				stringTable[randomChoice] = unscrambleText(stringTable[randomChoice]);
				randomChoice++;
			}
			//背景
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			if (ghostImage != null) {
				g.drawImage(ghostImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		}

		// The modulus keeps paintTick non-negative, so the % 4, % 8 and % 10 frame picks never see
		// a negative value.
		paintTick = (paintTick + 1) % (Integer.MAX_VALUE - 1);
		// gfx and currentGraphics are refreshed every paint because a paint's Graphics is only
		// valid during that call.
		gfx = wrapGraphics(g);
		currentGraphics = g;
		render(g);
	}


	private static GameGraphics wrapGraphics(Graphics graphics) {
		return GraphicsFactory.create(graphics);
	}


	/**
	 * gameState holds the screen state code here, and codes not listed draw nothing. Most states
	 * call startMusic on every frame, while the pause menu stops the music.
	 */
	private void render(Graphics g) {
		// The font is set on each paint because each paint may hand over a Graphics with default
		// settings.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		switch (gameState) {
			case 20:
				drawScene(g);
				break;
			case 0:
				loadMainMenu(g);
				break;
			case 1:
				startMusic();
				drawMainMenu(g);
				break;
			case 2:
				startMusic();
				drawAboutScreen(g);
				break;
			case 12:
				startMusic();
				drawHeroSelect(g);
				break;
			case 7:
				startMusic();
				drawIntroTransition(g);
				break;
			case 9:
				startMusic();
				drawRanking(g);
				break;
			case 3:
				startMusic();
				drawGameFrame(g);
				break;
			case 4:
				startMusic();
				drawHelpScreen(g);
				break;
			case 6:
				startMusic();
				drawStageClear(g);
				break;

			case 8:
				stopMusic();
				drawPauseMenu(g);
				break;
		}
	}


	private void drawScene(Graphics graphics) {
		currentScene.draw(graphics);
	}


    /**
     * Draws the hero-select screen: mirrored frame pieces, the plane and both portraits, scrolling
     * stripes and the OK and back corners.
     */
    private void drawHeroSelect(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(choiceSmallImages[1], 151, 38, Graphics.TOP | Graphics.LEFT);
        // Transform 2 mirrors the image left to right, so one small frame image serves both sides.
        g.drawRegion(choiceSmallImages[1], 0, 0, choiceSmallImages[1].getWidth(), choiceSmallImages[1].getHeight(), 2, 13, 181, 0);
        // Only the side chosen by heroType advances its animation. The other side is drawn at a
        // fixed frame.
        if (heroType == 0) {
            choicePlaneSprite.x = 183; choicePlaneSprite.y = 84;
            choicePlaneSprite.setAction(3, false, true);
            choicePlaneSprite.render(gfx, choicePlaneSprite.x, choicePlaneSprite.y, false, false);
            choicePlaneSprite.update();
            choicePlaneSprite.render(gfx, 51, 228, 0, false, false);
        } else if (heroType == 1) {
            choicePlaneSprite.x = 51; choicePlaneSprite.y = 228;
            choicePlaneSprite.setAction(1, false, true);
            choicePlaneSprite.render(gfx, choicePlaneSprite.x, choicePlaneSprite.y, false, false);
            choicePlaneSprite.update();
            choicePlaneSprite.render(gfx, 183, 84, 8, false, false);
        }
        // The strip is drawn at choiceLineScrollX and one image-width to the left of it so that the loop has
        // no gap. For example, with width 240 and choiceLineScrollX 10, it draws at 10 and at -230.
        ++choiceLineScrollX;
        if (choiceLineScrollX > choiceLineImage.getWidth()) choiceLineScrollX = 0;
        g.drawImage(choiceBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(choiceLineImage, choiceLineScrollX, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, choiceLineScrollX - choiceLineImage.getWidth(), 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, choiceLineScrollX, 260, Graphics.TOP | Graphics.LEFT);
        g.drawImage(choiceLineImage, choiceLineScrollX - choiceLineImage.getWidth(), 260, Graphics.TOP | Graphics.LEFT);

        g.drawImage(choiceSmallImages[0], 10, 24, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(choiceSmallImages[0], 0, 0, choiceSmallImages[0].getWidth(), choiceSmallImages[0].getHeight(), 2, screenWidth - choiceSmallImages[0].getWidth() - 10, 186, 0);
        // The control strip sits flush with the bottom edge.
        g.drawImage(controlBgImage, 0, screenHeight - controlBgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        if (heroType == 0) {
            heroPortraitSprites[0].render(gfx, 60, 80, false, false);
            heroPortraitSprites[0].update();
            heroPortraitSprites[1].render(gfx, 185, 239, 1, false, false);

            g.drawImage(heroPortraitOverlayImages[1], 185, 239, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (heroType == 1) {
            heroPortraitSprites[0].render(gfx, 60, 80, 2, false, false);
            heroPortraitSprites[1].render(gfx, 185, 239, false, false);
            heroPortraitSprites[1].update();
            g.drawImage(heroPortraitOverlayImages[0], 56, 80, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawBottomCorners(g, okButtonImage, backButton);
    }


    /**
     * Runs on the first paint in state 0: loads the menu assets, switches to state 1 and holds for
     * at least 1.5 s from startTime. The sleep blocks this paint and with it the frame thread
     * waiting in serviceRepaints; if startTime is still 0, the remaining time is negative and no
     * wait happens.
     */
    private void loadMainMenu(Graphics g) {
        try {
            System.gc();
            // 加载动画资源
            loadData(0, true, 30);
            // The state switches before the sleep, so the next paint goes straight to the menu.
            setState((byte) 1);
            menuTick = 0; menuCursor = 0;
            // 启动画面至少显示 1.5 秒
            if (1500L - (now() - startTime) > 0L) Thread.sleep(1500L - (now() - startTime));
            hasStarted = true;
        } catch (Exception e) { }
    }


    // ========= 主菜单 =========
    private void drawMainMenu(Graphics g) {
        // Draws the title background every frame and, after three background-only frames, the band
        // for menuCursor with an arrow on each side.
        menuTick++;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (stateStep) {
            // The first three frames show only the background, while stateStep steps from 0 to 3.
            case 0:
            case 1:
            case 2:
                stateStep++;
                return;
            case 3: {
                if (menuCursor == 4) {
                    // Entry 4 (sound) gets an extra quarter-width piece to the right of center that
                    // shows the setting.
                    // soundOn shows the first quarter of row 0, and otherwise the second quarter
                    // of row 6.
                    if (soundOn) {
                        g.drawRegion(mainMenuImage, 0, 0, mainMenuImage.getWidth() / 4, mainMenuImage.getHeight() / 7, 0,
                                (screenWidth >> 1) + mainMenuImage.getWidth() / 4, screenHeight - 23, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawRegion(mainMenuImage, mainMenuImage.getWidth() / 4, 6 * mainMenuImage.getHeight() / 7, mainMenuImage.getWidth() / 4,
                                mainMenuImage.getHeight() / 7, 0, (screenWidth >> 1) + mainMenuImage.getWidth() / 4, screenHeight - 23, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                if (menuCursor != 1 && menuCursor != 4) {
                    menuTextOffsetX = 0;
                } else {
                    menuTextOffsetX = 6;
                }
                // mainMenuImage holds 7 equal rows, and menuCursor selects the row. It must stay
                // between 0 and 6.
                g.drawRegion(mainMenuImage, 0, menuCursor * mainMenuImage.getHeight() / 7, mainMenuImage.getWidth(), mainMenuImage.getHeight() / 7, 0,
                        (screenWidth >> 1) + menuTextOffsetX, screenHeight - 23, Graphics.BOTTOM | Graphics.HCENTER);
                // The arrow image is read from the resource on each frame of step 3; nothing keeps
                // it between frames.
                Image arrow = loadImage("/arrow.png");
                // The shift applies to the whole sum, so the two arrow x values always add up to
                // screenWidth. For example, with width 240, text 100 and arrow 10, the arrows sit
                // at 60 and 180.
                g.drawImage(arrow, screenWidth - mainMenuImage.getWidth() - arrow.getWidth() - 10 >> 1, 297 - arrow.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2,
                        screenWidth + mainMenuImage.getWidth() + arrow.getWidth() + 10 >> 1, 297 - arrow.getHeight(), 0);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Draws enemy types 10 to 29 before the boss. Slots run from 19 down to 0, so lower slots end
     * up on top, and each live slot's hit and attack flags are cleared once drawn.
     */
    private void drawEnemiesUnderBoss(Graphics g) {
        for (int k = 19; k >= 0; k--) {
            if (enemyType[k] < 10 || enemyType[k] > 29) continue;
            if (enemyActive[k]) {
                switch (enemyType[k]) {
                    case 10: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 11: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 12: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 13: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 29: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                }
                attackFlags[k] = false;
                enemyHit[k] = false;

            } else {
                // An inactive slot plays a short blast while its enemyExplosionFrame is below 18, one
                // step per frame. resetRound sets enemyExplosionFrame to 99, so nothing is drawn until
                // it is set below 18.
                if (enemyExplosionFrame[k] < 18) {
                    if (enemyType[k] == 11 || enemyType[k] == 46) {
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k], enemyY[k]);
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k] + 20, enemyY[k] + 20);
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k] - 20, enemyY[k] - 40);
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k], enemyY[k] - 60);
                        // Frames 15 to 17 draw nothing but still count, so spawnEnemy can reuse
                        // the slot only from frame 18 on.
                        enemyExplosionFrame[k]++;
                    } else {
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k], enemyY[k]);
                        enemyExplosionFrame[k]++;
                    }
                }
            }
        }
    }


    /**
     * Draws enemy types 40 and up after the boss, in the same slot order and with the same flag
     * clearing, and plays the blast for inactive slots of those types.
     */
    private void drawEnemiesOverBoss(Graphics g) {
        for (int k = 19; k >= 0; k--) {
            // This draws after the boss (drawEnemiesUnderBoss draws before it), so these types are
            // layered above the boss.
            if (enemyType[k] < 40) continue;                      // 只渲染 40 及以上的类型
            if (enemyActive[k]) {
                switch (enemyType[k]) {
                    case 40: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 46: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 49: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 50: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 51: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 52: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                    case 59: {
                        animations[enemyType[k]][k].render(gfx, animations[enemyType[k]][k].x, animations[enemyType[k]][k].y, false, false);
                        animations[enemyType[k]][k].update();
                        break;
                    }
                }
                attackFlags[k] = false;
                enemyHit[k] = false;

            } else {
                if (enemyExplosionFrame[k] < 18) {
                    // Type 46 bursts in three places, with offsets that differ from the pattern in
                    // drawEnemiesUnderBoss.
                    if (enemyType[k] == 46) {
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k], enemyY[k]);
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k] + 20, enemyY[k] - 20);
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k] - 20, enemyY[k] + 20);
                        enemyExplosionFrame[k]++;
                    } else {
                        drawEnemyBlast(g, enemyExplosionFrame[k], enemyX[k], enemyY[k]);
                        enemyExplosionFrame[k]++;
                    }
                }
            }
        }
    }


    // ========= 游戏绘制 =========
    private void drawGameFrame(Graphics g) {
        // ===== 背景 =====
        drawScrollingBackground(g);
        // When dialogShowing is false, the frame shows play. When it is true, it shows only clouds,
        // the player and the dialog, and resetRound starts each round that way.
        if (!dialogShowing) {
            drawClouds(g);
            // The bomb flash is drawn only for even bombTimer between 2 and 8, which alternates it on
            // and off while bombTimer counts.
            if (bombTimer > 0 && bombTimer < 10 && bombTimer % 2 == 0) {
                drawBombFlash(g);
            }
            // Layer order from here: enemies under the boss, the boss, enemies over it, items,
            // player bullets (whose draw also applies bullet damage), the player (whose draw also
            // runs death and respawn), enemy bullets, then the HUD and the end-of-game checks.
            drawEnemiesUnderBoss(g);
            if (bossActive) {
                PlayerState.render(currentBoss, g);
                // The rewardPending check clears the flag in the same step, so the reward is added only
                // once per boss. All 80 enemy bullets are released when it fires.
                if (currentBoss.hp < 0 && currentBoss.rewardPending) {
                    currentBoss.rewardPending = false;
                    addScore(currentBoss.reward);
                    for (int i = 0; i < 10 * 8; i++) {
                        enemyBulletActive[i] = false;
                    }
                }
                if (currentBoss.rewardPending) {
                    PlayerState.renderOverlay(currentBoss, g);
                } else if (PlayerState.renderLeave(currentBoss, g)) {
                    // 切换到下一段，位置沿用上一段
                    if (bossIndex < bosses.length - 1) {
                        // The next boss starts where the previous one stood, with its reward
                        // pending.
                        currentBoss = bosses[++bossIndex];
                        currentBoss.rewardPending = true; currentBoss.x = bosses[bossIndex - 1].x;
                        currentBoss.y = bosses[bossIndex - 1].y;
                    } else {
                        // After the last boss, stageCleared hands control to updateStageExit,
                        // which lifts the player away over about 100 frames.
                        bossActive = false; stageCleared = true;
                        stageClearTimer = 100; mode = 0;
                        debugMode = false;
                    }
                }

            }
            drawEnemiesOverBoss(g);

            drawItems(g);
            drawBullets(g);
            drawPlayer(g);
            drawProjectiles(g);
            drawHud(g);
            drawGameOver(g);
            updateStageExit();
        } else {
            drawClouds(g);
            drawPlayer(g);
            if (stageNumber == 1) {
                // Stage 1's block starts at 0, so dialogLineIndex 1..11 reads dialogLines[1..11];
                // stage 2 reads 12..14 and stage 3 reads 15..21, so pop.txt needs at least 22
                // lines.
                dialogLineBase = 0;
                if (dialogLineIndex == 1 || dialogLineIndex == 2 || dialogLineIndex == 4 || dialogLineIndex == 5 || dialogLineIndex == 7
                        || dialogLineIndex == 9 || dialogLineIndex == 11)
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
            if (stageNumber == 2) {
                dialogLineBase = 11;
                // dialogLineBase selects this stage's block of dialogLines. With offset 11,
                // dialogLineIndex 1 and 2 (lines 12 and 13) use the left layout. With offset 14,
                // indexes 3, 4, 6 and 7 (lines 17, 18, 20, 21) do.
                if (((dialogLineIndex + dialogLineBase) == 12) || (((dialogLineIndex + dialogLineBase) == 13)))
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
            if (stageNumber == 3) {
                dialogLineBase = 14;
                if (((dialogLineIndex + dialogLineBase) == 17) || (((dialogLineIndex + dialogLineBase) == 18)) || ((dialogLineIndex + dialogLineBase) == 20) || (((dialogLineIndex + dialogLineBase) == 21)))
                    drawDialogLeft(g);
                else
                    drawDialogRight(g);
            }
        }
    }


    // ========= 对话框绘制（左右 icon 动画） =========
    private void drawDialogLeft(Graphics g) {
        // Layout with the mirrored panel at the top left: portrait 1 at the top right animates,
        // and portrait 0 at the bottom left is drawn at a fixed frame.
        g.drawRegion(choiceSmallImages[0], 0, 0, choiceSmallImages[0].getWidth(), choiceSmallImages[0].getHeight(), 2, screenWidth - choiceSmallImages[0].getWidth() - 10, 10, 0);
        g.drawImage(choiceSmallImages[0], 10, screenHeight - 7 - choiceSmallImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        heroPortraitSprites[0].render(gfx, 65, screenHeight - 15, 2, false, false);
        g.drawImage(heroPortraitOverlayImages[0], 60, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawRegion(dialogPanelImage, 0, 0, dialogPanelImage.getWidth(), dialogPanelImage.getHeight(), 2, 0, 0, Graphics.TOP | Graphics.LEFT);
        heroPortraitSprites[1].render(gfx, 172, 65, false, false);
        heroPortraitSprites[1].update();

        // Each line wraps at 6 characters wide, with '^' as the separator, into a box two lines
        // high. The index dialogLineBase + dialogLineIndex must stay within dialogLines.
        StringList mtext1 = wrapText(dialogLines[dialogLineBase + dialogLineIndex], font, charWidth * 6, '^');
        String[] textf1 = new String[mtext1.count];
        mtext1.fill(textf1);
        // Centres a six-glyph, two-line box inside the panel less 40 pixels; with a 200-pixel
        // panel and charWidth 12, tx = (200 - 40 - 72) >> 1 = 44.
        int tx = dialogPanelImage.getWidth() - 40 - 6 * charWidth >> 1; int ty = dialogPanelImage.getHeight() - 2 * lineHeight >> 1;
        drawLines(g, textf1, tx, ty, 6 * charWidth, 2 * lineHeight, 0xFFFFFF, 0x000000, 0);
    }



    /**
     * Mirror of drawDialogLeft: the panel sits at the bottom right, portrait 0 at the bottom left
     * animates, and portrait 1 is drawn at a fixed frame.
     */
    private void drawDialogRight(Graphics g) {
        g.drawImage(choiceSmallImages[0], 10, screenHeight - choiceSmallImages[0].getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(choiceSmallImages[0], 0, 0, choiceSmallImages[0].getWidth(), choiceSmallImages[0].getHeight(), 2, screenWidth - choiceSmallImages[0].getWidth() - 10, 10, 0);
        heroPortraitSprites[1].render(gfx, 172, 65, 1, false, false);
        g.drawImage(heroPortraitOverlayImages[1], 172, 65, Graphics.BOTTOM | Graphics.HCENTER);

        g.drawImage(dialogPanelImage, screenWidth - dialogPanelImage.getWidth() - 10, screenHeight - dialogPanelImage.getHeight() - 10, Graphics.TOP | Graphics.LEFT);
        heroPortraitSprites[0].render(gfx, 65, screenHeight - 15, false, false);
        heroPortraitSprites[0].update();

        StringList mtext1 = wrapText(dialogLines[dialogLineBase + dialogLineIndex], font, charWidth * 6, '^');
        String[] textf1 = new String[mtext1.count];
        mtext1.fill(textf1);
        // The text starts 30 pixels into the panel and is centred vertically within it.
        int tx = screenWidth - dialogPanelImage.getWidth() - 10 + 30; int ty = screenHeight - dialogPanelImage.getHeight() - 10 + (dialogPanelImage.getHeight() - 2 * lineHeight >> 1);
        drawLines(g, textf1, tx, ty, 6 * charWidth, 2 * lineHeight, 0xFFFFFF, 0x000000, 0);
    }


    /**
     * Loading screen before each stage. Step 0 frees the old stage, step 1 runs loadImages batches
     * 0..30 one per frame, step 2 runs loadStageImages batches, and then the round resets and play
     * begins. Each frame also dims the screen and eases the choice plane toward the start point.
     */
    private void drawIntroTransition(Graphics g) {
        switch (stateStep) {
            case 0: {
                loadData(2, false, 30);
                waveIndex = -1;
                stateStep++;
                break;
            }
            case 1: {
                // Each loading stage returns true once it finishes. Resetting waveIndex (the load step here) to -1 makes
                // the increment below bring it to 0 for the next stage's first frame.
                loadProgress = waveIndex / 2;
                if (loadData(1, true, waveIndex)) {
                    waveIndex = -1;
                    stateStep++;
                }
                break;
            }
            case 2: {
                loadProgress += waveIndex / 2;
                if (loadData(2, true, waveIndex)) {
                    resetRound();
                    waveIndex = -1;
                    // The progress is set to -1, and the next increment (of waveIndex, not
                    // loadProgress) keeps the border from drawing.
                    loadProgress = waveIndex;
                    initSlices();
                    // Draws the first band of the reveal into this paint; on a 320-high canvas the
                    // four bands are 80 high and this first call shows 3 rows of each.
                    animateSlices();
                    setState((byte) 3);
                }
                break;
            }
            default:
                break;
        }
        // During step 2 loadProgress grows by waveIndex / 2 each frame, so the cap keeps the
        // border index bounded.
        if (loadProgress > 30) loadProgress = 30;
        ++waveIndex;

        // 半透明黑色遮罩
        fillRectWithColor(g, 0, 0, screenWidth, screenHeight, 0x5F000000);
        if (heroType == 0) {
            choicePlaneSprite.setAction(2, false, true);
            choicePlaneSprite.x = choicePlaneSprite.x - 1;
            // The plane eases 1 px per frame toward (screenWidth/2, screenHeight/2 + 40), the
            // player's start point in resetRound. If it starts on the far side of that point, the
            // clamp snaps it there on the first frame.
            if (choicePlaneSprite.x <= screenWidth >> 1) {
                choicePlaneSprite.x = screenWidth >> 1;
            }
            choicePlaneSprite.y = choicePlaneSprite.y + 1;
            if (choicePlaneSprite.y >= (screenHeight >> 1) + 40) {
                choicePlaneSprite.y = (screenHeight >> 1) + 40;
            }
            choicePlaneSprite.render(gfx, choicePlaneSprite.x, choicePlaneSprite.y, false, false);
            choicePlaneSprite.update();
            // Residues 1 to 4 of loadProgress % 6 each draw one edge of a 64x58 box around the
            // plane. Residues 0 and 5, and negative values, draw nothing.
            if (loadProgress % 6 == 1) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32, choicePlaneSprite.y - 50, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50);
            } else if (loadProgress % 6 == 2) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58);
            } else if (loadProgress % 6 == 3) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32, choicePlaneSprite.y - 50 + 58, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58);
            } else if (loadProgress % 6 == 4) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50);
            }
        } else if (heroType == 1) {
            choicePlaneSprite.x = choicePlaneSprite.x + 1;
            if (choicePlaneSprite.x >= screenWidth >> 1) {
                choicePlaneSprite.x = screenWidth >> 1;
            }
            choicePlaneSprite.y = choicePlaneSprite.y - 1;
            if (choicePlaneSprite.y <= (screenHeight >> 1) + 40) {
                choicePlaneSprite.y = (screenHeight >> 1) + 40;
            }
            choicePlaneSprite.setAction(0, false, true);
            choicePlaneSprite.render(gfx, choicePlaneSprite.x, choicePlaneSprite.y, false, false);
            choicePlaneSprite.update();
            if (loadProgress % 6 == 1) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32, choicePlaneSprite.y - 50, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50);
            } else if (loadProgress % 6 == 2) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58);
            } else if (loadProgress % 6 == 3) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32, choicePlaneSprite.y - 50 + 58, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58);
            } else if (loadProgress % 6 == 4) {
                g.setColor(0xFFFFFF); g.drawLine(choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50 + 58, choicePlaneSprite.x - 32 + 64, choicePlaneSprite.y - 50);
            }
        }
        // Set when hero 0 is chosen, this whites out the whole screen for one frame.
        if (whiteFlashPending) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            whiteFlashPending = false;
        }
    }


    /**
     * Prepares a round at the start of each stage. Stage 1 also starts a fresh game, and every
     * stage re-centres the player, clears all pools and opens with the dialogue.
     */
    private void resetRound() {
        if (stageNumber == 1) {
            // Lives, bombs and weaponType are reset only in stage 1, so later stages keep them.
            // weaponType becomes 1 or 2 from heroType.
            gameInProgress = true; score = 0;
            lives = 3;
            bombs = 3; weaponType = heroType + 1; weaponLevel = 1;
            // A new game starts with its three shields, whatever the last game used.
            shieldUseCount = 0;
        }
        resetKeys();
        playerAlive = true; deathTimer = 0; invincibleTimer = 60;
        // The first main shot comes once shotDelay runs below 0, 21 frames into play.
        shieldActive = false; shotDelay = 20;
        player.x = screenWidth >> 1;
        player.y = (screenHeight >> 1) + 40;
        health = 100;
        mode = 0;
        dialogLineIndex = 1;
        waveScriptLoaded = false;
        paintTick = 0; dialogShowing = true;
        // scrollY keeps counting during the dialogue, so the first wave call comes at the first
        // value of 1 mod 30 after the dialogue closes.
        scrollY = 0;
        scrollSpeed = 1;
        bossActive = false; stageCleared = false;
        for (int i = 0; i < bombFlags.length; i++) {
            bombFlags[i] = false;
        }
        // These loop bounds (40 shots, 20 enemies, 80 enemy bullets, 10 items) must match the array sizes.
        for (int i = 0; i < 40; i++) {
            bulletActive[i] = false;
        }
        for (int i = 0; i < 20; i++) {
            enemyActive[i] = false;
            // A value of 99 marks the slot idle, because the blast runs only below 18.
            enemyExplosionFrame[i] = 99;
            enemyDropType[i] = 99;
        }
        for (int i = 0; i < 10 * 8; i++) {
            enemyBulletActive[i] = false;
        }
        for (int i = 0; i < 10; i++) {
            itemActive[i] = false;
        }

    }


    /**
     * Draws soft-key labels in the bottom corners; an empty label leaves that side blank.
     */
    private void drawFooterTexts(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        if (left.length() != 0) {
            drawOutlinedText(g, left, 1, screenHeight - 1, 0xFFFFFF, 0, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right.length() != 0) {
            drawOutlinedText(g, right, screenWidth - 1, screenHeight - 1, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }


    // ========= 小工具 =========
    private static void drawBottomCorners(Graphics g, Image left, Image right) {
        // The left image goes flush in the bottom-left corner and the right image flush in the
        // bottom-right.
        g.drawImage(left, 0, screenHeight - left.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(right, screenWidth - right.getWidth(), screenHeight - right.getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Covers the area with gauzeImage in 60 by 10 cells, clipped to the area; 240 by 320 takes 5
     * columns by 33 rows. The clip is reset to the full screen afterwards, so a caller's own clip
     * must come after this call.
     */
    private static void drawTiledStrip(Graphics g, int x, int y, int width, int height, boolean vertical) {
        g.setClip(x, y, width, height);
        for (int i = 0; i < height / 10 + 1; i++) {
            for (int j = 0; j < width / 60 + 1; j++) {
                g.drawImage(gauzeImage, x + j * 60, y + i * 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    // ========= 排行榜页 =========
    private void drawRanking(Graphics g) {
        // Lists the five high scores with their ranks, 20 pixels apart from y 90, using the digit
        // font.
        g.drawImage(menuImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        drawOutlinedText(g, "排行榜", screenWidth >> 1, 68, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < highScores.length; i++) {
            drawText(g, 1, new StringBuffer().append(i + 1).toString(), 49, 90 + i * 20);
            drawText(g, 1, new StringBuffer().append(highScores[i]).toString(), (screenWidth >> 1) + 10, 90 + i * 20);
        }
        drawFooterTexts(g, "", "返回");
    }


    private void drawHelpScreen(Graphics g) {
        g.drawImage(menuImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        StringList wl = wrapText(helpLines[1], font, 144, '^');
        String[] arr = new String[wl.count];
        wl.fill(arr);
        // Clamps scrolling so the last line can reach the bottom of the 180-pixel window. With
        // lineHeight 16 and 12 lines the bound is -(13 * 16 - 180) = -28, so textScrollY stays in
        // [-28, 0].
        if (textScrollY <= -((arr.length + 1) * lineHeight - 180)) {
            textScrollY = -((arr.length + 1) * lineHeight - 180);
        }
        // This clamp runs second and wins. Text shorter than the window makes the first bound
        // positive (6 lines: +84), and this pulls textScrollY back to 0.
        if (textScrollY >= 0) {
            textScrollY = 0;
        }
        drawLines(g, arr, 49, 68, screenWidth, 180, 16777215, 0, textScrollY);
        drawFooterTexts(g, "", "返回");
    }


    /**
     * Same as the help screen, using about.txt and a 178-high window starting at y 70.
     */
    private void drawAboutScreen(Graphics g) {
        g.drawImage(menuImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        StringList wl = wrapText(infoTexts[1], font, 144, '^');
        String[] arr = new String[wl.count];
        wl.fill(arr);
        if (textScrollY <= -((arr.length + 1) * lineHeight - 180)) {
            textScrollY = -((arr.length + 1) * lineHeight - 180);
        }
        if (textScrollY >= 0) {
            textScrollY = 0;
        }
        drawLines(g, arr, 49, 70, screenWidth, 178, 16777215, 0, textScrollY);
        drawFooterTexts(g, "", "返回");
        drawFooterTexts(g, "", "返回");
    }


    /**
     * Final screen after stage 3: a black band grows 4 pixels each way per frame from the centre,
     * covering 320 pixels in 40 frames, and shows the message. Any key returns to the menu.
     */
    private void drawStageClear(Graphics g) {
        // the black curtain opens from the middle of the screen until it covers it fully
        if (curtainHeight < screenHeight >> 1) {
            curtainHeight += 4;
        }
        if (curtainHeight >= screenHeight >> 1) {
            curtainHeight = screenHeight >> 1;
        }

        drawTiledStrip(g, 0, 0, screenWidth, screenHeight, true);
        // This clip comes after drawTiledStrip, which resets the clip, so the fill and the text
        // are confined to the band.
        g.setClip(0, (screenHeight >> 1) - curtainHeight, screenWidth, curtainHeight * 2);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawWhiteString("通    关", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER, g);
        drawWhiteString("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, Graphics.BOTTOM | Graphics.HCENTER, g);
    }


    // draw scrolling background
    private void drawScrollingBackground(Graphics g) {
        // Two copies one screen apart cover the wrap. With height 208 and scrollY 300, 300 %
        // 209 = 91, so copies are drawn at 91 and -117.
        g.drawImage(backgroundImages[0], 0, scrollY % (screenHeight + 1), Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImages[0], 0, scrollY % (screenHeight + 1) - screenHeight, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Runs every paint once lives are gone. From 40 paints the image blinks 10 on and 10 off, and
     * at 100 the game returns to the menu and records the score.
     */
    private void drawGameOver(Graphics g) {
        if (lives <= 0) { // player out of lives
            if (gameOverTimer >= 40 && gameOverTimer % 20 < 10) {
                g.drawImage(gameOverImage, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            // After 100 frames the counters reset and state 1 is entered; the loadData steps run in the
            // order 2, 1, 0, and only the last passes true.
            if (gameOverTimer >= 100) {
                gameOverTimer = 0;
                setState((byte) 1);
                stateStep = 3;
                menuTick = 0;
                menuCursor = 0;
                gameInProgress = false;
                loadData(2, false, 30);
                loadData(1, false, 30);
                loadData(0, true, 30);
                insertScore();
                return;
            }
            gameOverTimer++;
        }
    }


    private void updateStageExit() {
        if (stageCleared) {
            if (stageClearTimer > 0) {
                stageClearTimer--;
            }
            // The rise speeds up as stageClearTimer falls below 70: (70 - stageClearTimer) / 10 is 1 at 60 and 7
            // at 0.
            if (stageClearTimer < 70 && player.y + 10 > 0) {
                player.y -= (70 - stageClearTimer) / 10;
            }
            // Ends when the countdown reaches 0 or the sprite is more than 10 pixels above the
            // top. Stages 1 and 2 advance to state 7; stage 3 goes to state 6 and records the score.
            if (stageClearTimer <= 0 || player.y + 10 < 0) {
                if (stageNumber < 3) {
                    stageNumber++;
                    setState((byte) 7);
                } else {
                    setState((byte) 6);
                    insertScore();
                }
            }
        }
    }


    /**
     * Draws the hero and, since it runs inside paint, also drives the death sequence and respawn.
     * Actions 0..8 are idle, left, right, up, down, left-down, right-down, right-up and left-up;
     * 9..17 are the same set used from weaponLevel 2 or with the shield.
     */
    private void drawPlayer(Graphics g) {
        if (playerAlive) {
            if (weaponLevel >= 2 || shieldActive) {
                // The aura is drawn only with the shield; with weaponLevel >= 2 and no shield the same 9..17
                // actions are used without it.
                if (invincibleTimer > 0 && shieldActive) { // draw the shield aura around the player
                    gfx.drawLayer(auraImage, 0, 0, auraImage.getWidth(), auraImage.getHeight(), 0, player.x, player.y, Graphics.BOTTOM | Graphics.RIGHT);
                    gfx.drawLayer(auraImage, 0, 0, auraImage.getWidth(), auraImage.getHeight(), 2, player.x, player.y, Graphics.BOTTOM | Graphics.LEFT);
                    gfx.drawLayer(auraImage, 0, 0, auraImage.getWidth(), auraImage.getHeight(), 1, player.x, player.y, Graphics.TOP | Graphics.RIGHT);
                    gfx.drawLayer(auraImage, 0, 0, auraImage.getWidth(), auraImage.getHeight(), 3, player.x, player.y, Graphics.TOP | Graphics.LEFT);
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
            // Below weaponLevel 2 and without the shield, while invincibleTimer is running the sprite
            // is drawn only on frames divisible by 3, so it blinks.
            if (invincibleTimer > 0 && invincibleTimer % 3 == 0) {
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
            if (invincibleTimer <= 0) {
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
            // 18 frames the sprite sinks 1 pixel per frame under the explosion-sheet animation, of
            // which drawBlast shows frames 0..14 only. After that the fall speeds up by deathTimer
            // - 1 per frame.
            if (deathTimer < 40) {
                if (deathTimer < 18) {
                    drawBlast(g, deathTimer, player.x, player.y);
                    player.y += 1;
                } else {
                    // From deathTimer 18 to 39 the drop totals 17 + 18 + ... + 38 = 605 pixels,
                    // taking the sprite well below the screen.
                    player.y += deathTimer - 1;
                }
                deathTimer++;
                health = 0;
                return;
            }
            // The player respawns only if lives remain. Otherwise nothing more happens here and
            // drawGameOver takes over.
            if (lives > 0) {
                respawnPlayer();
            }
        }
    }


    /**
     * Moves by moveSpeed per held key and clamps to a margin of 10 pixels top and bottom and 7 at
     * the sides. The clamp acts on the frame after a step passes the margin: from y 11 a step up
     * gives 8, and the next frame sets 10.
     */
    private void movePlayer() {
        // Nothing moves unless the player is alive and cooldown has run out.
        if (playerAlive && cooldown <= 0) {
            if (upPressed) {
                if (player.y <= 10) {
                    player.y = 10;
                } else {
                    player.y -= moveSpeed;
                }
            }
            if (downPressed) {
                if (player.y >= screenHeight - 10) {
                    player.y = screenHeight - 10;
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
                if (player.x >= screenWidth - 7) {
                    player.x = screenWidth - 7;
                    return;
                }
                player.x += moveSpeed;
            }
        }
    }


    // only mode 1 is drawn; the font image holds glyphs from '0' upward
    private void drawText(Graphics g, int mode, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            // For a one-character String, hashCode equals the char code, so '7' gives 55.
            int ascii = ch.hashCode();
            int drawX = i * (glyphWidth + glyphSpacing) + x;

            int glyphIndex = ascii - 32;
            if (mode == 1) {
                g.setClip(drawX, y, glyphWidth, digitFontImage.getHeight());
                // glyphIndex - 16 is the character minus '0', so '7' shifts the font strip 7
                // glyphs left and the clip shows only that glyph; with width 8 and spacing 1, each
                // character starts 9 pixels after the last.
                g.drawImage(digitFontImage, drawX - (glyphIndex - 16) * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Draws the HP bar frame, the bar cut to the health percentage, lives, the score at the top
     * and the bomb count; hudOffsetX and hudOffsetY shift the bottom group.
     */
    private void drawHud(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawImage(hpBarFrameImage, 10 + hudOffsetX, screenHeight - hudOffsetY - hpBarFrameImage.getHeight() - 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(lifeIcon, hudOffsetX + 80, screenHeight - hudOffsetY - 18, Graphics.TOP | Graphics.LEFT);
        // The clip width scales with health: an 80-pixel bar at health 50 shows 40 pixels.
        // drawText below resets the clip to the full screen.
        g.setClip(10 + hudOffsetX, screenHeight - hudOffsetY - 1 - hpBarImage.getHeight() - 10, hpBarImage.getWidth() * health / 100, hpBarImage.getHeight());
        g.drawImage(hpBarImage, 11 + hudOffsetX, screenHeight - hpBarImage.getHeight() - 11 - hudOffsetY, Graphics.TOP | Graphics.LEFT);
        // The counter shows lives - 1, floored at "0" when lives is 0.
        if (lives - 1 < 0) {
            drawText(g, 1, "0", hudOffsetX + 95, screenHeight - hudOffsetY - 18);
        } else {
            drawText(g, 1, new StringBuffer(String.valueOf(lives - 1)).toString(), hudOffsetX + 95, screenHeight - hudOffsetY - 18);
        }
        drawText(g, 1, new StringBuffer(String.valueOf(score)).toString(), hudOffsetX + 5, 1);
        g.drawImage(boomIcons[0], hudOffsetX + 130, screenHeight - hudOffsetY - 18, Graphics.TOP | Graphics.LEFT);
        if (bombs > 0) {
            drawText(g, 1, new StringBuffer(String.valueOf(bombs)).toString(), hudOffsetX + 120 + 30, screenHeight - hudOffsetY - 18);
        } else {
            drawText(g, 1, "00", hudOffsetX + 120 + 30, screenHeight - hudOffsetY - 18);
        }
    }


    /**
     * Values 0..14 map to five equal columns of the sheet, three values each (frame / 3). The
     * anchor centres the frame on x, y. Other values draw nothing.
     */
    private static void drawBlast(Graphics g, int frame, int x, int y) {
        if (frame >= 0 && frame < 15) {
            int index = frame / 3;
            // Frame 7 picks column 2, which starts two fifths of the way across the sheet.
            g.drawRegion(explosionSheetImage, index * explosionSheetImage.getWidth() / 5, 0, explosionSheetImage.getWidth() / 5, explosionSheetImage.getHeight(), 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * The same five-column blast as drawBlast, used for destroyed enemies.
     */
    private static void drawEnemyBlast(Graphics g, int frame, int x, int y) {
        if (frame >= 0 && frame < 15) {
            int index = frame / 3;
            g.drawRegion(explosionSheetImage, index * explosionSheetImage.getWidth() / 5, 0, explosionSheetImage.getWidth() / 5, explosionSheetImage.getHeight(), 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * The same blast again; other classes reach it through paintBossBlast.
     */
    private static void drawBossBlast(Graphics g, int frame, int x, int y) {
        if (frame >= 0 && frame < 15) {
            int index = frame / 3;
            g.drawRegion(explosionSheetImage, index * explosionSheetImage.getWidth() / 5, 0, explosionSheetImage.getWidth() / 5, explosionSheetImage.getHeight(), 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    private void applyItem(int kind) {
        // Kinds 0..2 are compared with weaponType. A match raises weaponLevel up to 4, and after that
        // each match adds 1000 to score. A mismatch switches weaponType to the picked kind.
        if (kind < 3) {
            if (weaponType == kind) {
                if (weaponLevel >= 4) {
                    score += 1000;
                } else {
                    weaponLevel++;
                }
            } else {
                weaponType = kind;
            }
        } else if (kind == 3) {
            // Kind 3 adds one bomb, with no upper limit.
            bombs++;
        }
    }


    /**
     * Fills the screen with a pale colour chosen by weaponType, then restores white for the
     * drawing that follows.
     */
    private void drawBombFlash(Graphics g) {
        switch (weaponType) {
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
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
    }


    private void fireBomb() {
        // Only one bomb at a time: any set flag blocks another. weaponType selects both the flag
        // and the formation.
        if (bombs > 0 && playerAlive && !bombFlags[0] && !bombFlags[1] && !bombFlags[2]) {
            // 50 is the frame count for the bomb effect; the player is invincible while it is
            // positive.
            invincibleTimer = 50;
            bombTimer = 0;
            bombs--;
            bombFlags[weaponType] = true;
            switch (weaponType) {
                case 0:
                    // The five type-3 shots form a cross around the player, out to 50 and 90
                    // pixels; four of them drift upward and the lowest moves down.
                    spawnBullet(3, 0, -10, player.x, player.y - 90);
                    spawnBullet(3, 0, -2, player.x, player.y);
                    spawnBullet(3, -10, -2, player.x - 50, player.y);
                    spawnBullet(3, 10, -2, player.x + 50, player.y);
                    spawnBullet(3, 0, 10, player.x, player.y + 90);
                    break;
                case 1:
                    // five shots rising from below the screen
                    int interval = screenWidth / 5;
                    spawnBullet(4, 0, -10, interval, screenHeight + 66);
                    spawnBullet(4, 0, -15, interval * 4, screenHeight + 132);
                    spawnBullet(4, 0, 0, interval * 2, screenHeight + 150);
                    spawnBullet(4, 0, -5, interval * 3, screenHeight + 150);
                    spawnBullet(4, 0, -10, interval + 15, screenHeight + 190);
                    break;
                case 2:
                    // same formation with another bullet type
                    spawnBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
                    spawnBullet(5, 0, -15, screenWidth / 5 * 4, screenHeight + 132);
                    spawnBullet(5, 0, 0, screenWidth / 5 * 2, screenHeight + 150);
                    spawnBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
                    spawnBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
                    break;
            }
        }
    }


    /**
     * Fires a pair of sub shots for weaponType: type 10 straight up, type 11 splaying slightly,
     * type 12 wide to the sides. The delay is 10 frames, or 5 for type 12.
     */
    private void fireSubShots() {
        switch (weaponType) {
            case 0:
                spawnBullet(10, 0, -30, player.x - 10, player.y);
                spawnBullet(10, 0, -30, player.x + 10, player.y);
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


    private void killPlayer() {
        // Runs only after invincibleTimer has expired. Weapon level 3..4 drops two items and 1..2 one;
        // other values give none.
        if (invincibleTimer <= 0) {
            switch (weaponLevel) {
                case 3:
                case 4:
                    spawnItem(weaponType, player.x - 20, player.y - 50);
                    spawnItem(weaponType, player.x + 10, player.y - 30);
                    break;
                case 1:
                case 2:
                    spawnItem(weaponType, player.x, player.y - 30);
            }
            // Three or more held bombs add a kind-3 item.
            if (bombs >= 3) {
                spawnItem(3, player.x, player.y - 50);
            }
            // Each death costs one life, which the HUD shows as lives - 1. weaponLevel goes back to
            // 1, not 0.
            lives--;
            // Shots stop at once, since spawnBullet ignores calls while playerAlive is false.
            playerAlive = false;
            weaponLevel = 1;
        }
    }


    // bullet pool helper (spawn one bullet into a free slot)
    private void spawnBullet(int type, int dx, int dy, int x, int y) {
        // Spawns are ignored while the player is dead.
        if (playerAlive) {
            int idx = 0;
            while (idx < 40 && bulletActive[idx]) {
                idx++;
            }
            if (idx >= 40) return; // pool full
            bulletActive[idx] = true;
            bulletType[idx] = type;
            bulletDx[idx] = dx;
            bulletDy[idx] = dy;
            // Stored in tenths of a pixel, so a dy of -90 moves 9 pixels up per frame.
            bulletX[idx] = x * 10;
            bulletY[idx] = y * 10;
        }
    }


	// Spawns the bullets of the current weapon and weapon level around the player.
	private void fireMainShots() {
		// weaponType selects the weapon and weaponLevel its level from 1 to 4. Any other weaponLevel
		// spawns nothing and leaves shotDelay unchanged. Higher levels mostly add bullets and
		// lower shotDelay.
		switch (weaponType) {
		case 0:

			switch (weaponLevel) {
			case 1:

				spawnBullet(0, -10, -90, player.x - 5, player.y - 10);
				spawnBullet(0, 10, -90, player.x + 5, player.y - 10);
				shotDelay = 3;
				break;

			case 2:

				spawnBullet(0, -15, -100, player.x - 5, player.y - 10);
				spawnBullet(0, 0, -100, player.x, player.y - 10);
				spawnBullet(0, 15, -100, player.x + 5, player.y - 10);
				shotDelay = 3;
				break;

			case 3:

				spawnBullet(0, -20, -100, player.x - 10, player.y - 8);
				spawnBullet(0, -5, -110, player.x - 5, player.y - 10);
				spawnBullet(0, 5, -110, player.x + 5, player.y - 10);
				spawnBullet(0, 20, -100, player.x + 10, player.y - 8);
				shotDelay = 3;
				break;

			case 4:

				spawnBullet(0, 0, -120, player.x, player.y - 10);
				spawnBullet(0, -15, -120, player.x - 7, player.y - 8);
				spawnBullet(0, 15, -120, player.x + 7, player.y - 8);
				spawnBullet(0, -25, -110, player.x - 14, player.y - 6);
				spawnBullet(0, 25, -110, player.x + 14, player.y - 6);
				shotDelay = 2;
				break;

			default:
				break;
			}
			break;

		case 1:

			switch (weaponLevel) {
			case 1:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				shotDelay = 5;
				break;

			case 2:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				shotDelay = 4;
				break;

			case 3:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				shotDelay = 3;
				break;

			case 4:

				spawnBullet(2, 0, -100, player.x, player.y - 10);
				shotDelay = 2;
				break;

			default:
				break;
			}
			break;

		case 2:

			switch (weaponLevel) {
			case 1:

				spawnBullet(1, 0, -110, player.x - 5, player.y - 19);
				spawnBullet(1, 0, -110, player.x + 5, player.y - 19);
				shotDelay = 3;
				break;

			case 2:

				spawnBullet(1, 0, -120, player.x - 5, player.y - 19);
				spawnBullet(1, 0, -120, player.x + 5, player.y - 19);
				spawnBullet(1, 0, -110, player.x - 8, player.y - 19);
				spawnBullet(1, 0, -110, player.x + 8, player.y - 19);
				shotDelay = 3;
				break;

			case 3:
				spawnBullet(1, 0, -120, player.x, player.y - 19);
				spawnBullet(1, 0, -120, player.x - 3, player.y - 17);
				spawnBullet(1, 0, -120, player.x + 3, player.y - 17);
				spawnBullet(1, 0, -110, player.x - 6, player.y - 14);
				spawnBullet(1, 0, -110, player.x + 6, player.y - 14);
				shotDelay = 3;
				break;

			case 4:

				spawnBullet(1, 0, -130, player.x, player.y - 19);
				spawnBullet(1, 0, -130, player.x - 3, player.y - 17);
				spawnBullet(1, 0, -130, player.x + 3, player.y - 17);
				spawnBullet(1, 0, -115, player.x - 6, player.y - 14);
				spawnBullet(1, 0, -115, player.x + 6, player.y - 14);
				spawnBullet(1, 0, -115, player.x - 9, player.y - 11);
				spawnBullet(1, 0, -115, player.x + 9, player.y - 11);
				shotDelay = 2;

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
				// Sub shots (types 10 to 12) lose 2 from dy every step, so they speed up toward
				// negative y.
				if (bulletType[i] == 10 || bulletType[i] == 11 || bulletType[i] == 12)
					bulletDy[i] -= 2;
				// Bomb shots (types 4 and 5) curve at a rate set by their slot: dy drops by i % 5 each
				// step, or by 1 when that is 0. Slot 7 loses 2 per step and slot 10 loses 1.
				if (bulletType[i] == 5 || bulletType[i] == 4)
					bulletDy[i] -= i % 5 == 0 ? 1 : i % 5;

				bulletX[i] += bulletDx[i];
				bulletY[i] += bulletDy[i];
			}
		}
	}


	// Tests every active bullet against the enemies and the current boss and applies the damage.
	private void checkBulletHits(Graphics g) {
		// This method runs from drawBullets, inside paint. bombFlags[2] is cleared here and raised
		// again while any type 3, 4 or 5 shot is alive, so it follows the bombs still on screen.
		bombFlags[2] = false;
		for (int i = 0; i < 40; ++i) {

			if (bulletActive[i]) {
				switch (bulletType[i]) {

				case 0:

				case 1:

				case 2:

				case 10:

				case 11:

				case 12: {

					// Shots more than 10 pixels above the top or off either side are freed without
					// testing.
					if (bulletY[i] / 10 >= -10 && bulletX[i] / 10 >= 0 && bulletX[i] / 10 <= screenWidth) {

						// A shot stops at the first enemy it hits, because the loop also checks
						// bulletActive[i].
						for (int j = 0; j < 20 && bulletActive[i]; ++j)
							if (enemyActive[j]) {

								int x1;
								int y1;
								int x2;
								int y2;

								Sprite s = animations[enemyType[j]][j];

								x1 = s.edge(0, false)
										+ s.x;
								y1 = s.edge(1, false)
										+ s.y;

								x2 = s.edge(2, false)
										+ s.x;
								y2 = s.edge(3, false)
										+ s.y;

								if (enemyType[j] != 11) {
									// The box width serves as a half-width around s.x, and the
									// shot must be at or above s.y by no more than the box height.
									if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1)
											&& s.y - bulletY[i] / 10 <= Math.abs(y2 - y1) && s.y - bulletY[i] / 10 >= 0) {
										bulletActive[i] = false;
										// An enemy whose enemyHp is already 0 or below is released
										// by the next hit instead of being damaged further.
										if (enemyHp[j] <= 0) {
											killEnemy(j);
										} else {
											enemyHit[j] = true;
											// Type 1 deals 6. Every other type deals 20 below
											// weapon level 2 and 30 from level 2 up. The boss uses
											// the same values.
											if (bulletType[i] != 1) {
												if (weaponLevel < 2) {
													// Example: a type 40 enemy starts with 1 hp, drops
													// to -19 after one level-1 shot and is removed by
													// the next hit, scoring 10.
													enemyHp[j] -= 20;
												} else {
													enemyHp[j] -= 30;
												}
											} else {
												enemyHp[j] -= 6;
											}
											// The hit sprite alternates between its two frames
											// every 2 ticks of paintTick.
											if (paintTick % 4 < 2)
												g.drawImage(hitImages[0], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
											else
												g.drawImage(hitImages[1], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
										}
									}
								} else {
									if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1)
											&& s.y - bulletY[i] / 10 <= Math.abs(y2 - y1) && s.y - bulletY[i] / 10 >= 0) {
										bulletActive[i] = false;
										if (enemyHp[j] <= 0) {
											killEnemy(j);
										} else {
											enemyHit[j] = true;
											if (bulletType[i] != 1) {
												if (weaponLevel < 2) {
													enemyHp[j] -= 20;
												} else {
													enemyHp[j] -= 30;
												}
											} else {
												enemyHp[j] -= 6;
											}
											if (paintTick % 4 < 2)
												g.drawImage(hitImages[0], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
											else
												g.drawImage(hitImages[1], bulletX[i] / 10, s.y, Graphics.HCENTER | Graphics.BOTTOM);
										}
									}
								}
							}

						// A shot that hit an enemy this frame is already inactive and skips the
						// boss.
						if (bulletActive[i] && currentBoss.started && currentBoss.alive) {

							int x1;
							int y1;
							int x2;
							int y2;

							// number is 1-based, so boss 1 uses bossSprites[0].
							Sprite s = bossSprites[currentBoss.number - 1];

							x1 = s.edge(0, false) + s.x;
							y1 = s.edge(1, false) + s.y;
							x2 = s.edge(2, false) + s.x;
							y2 = s.edge(3, false) + s.y;

							if (Math.abs(bulletX[i] / 10 - s.x) <= Math.abs(x2 - x1) && s.y - bulletY[i] / 10 <= Math.abs(y2 - y1)
									&& s.y - bulletY[i] / 10 >= 0) {
								bulletActive[i] = false;
								if (bulletType[i] != 1) {
									if (weaponLevel < 2) {
										PlayerState.damage(currentBoss, 20);
									} else {
										PlayerState.damage(currentBoss, 30);
									}
								} else {
									PlayerState.damage(currentBoss, 6);
								}
								if (paintTick % 4 < 2)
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
					bombFlags[2] = true;
					// Bomb shots survive their hits and are freed only once more than 66 pixels
					// above the top.
					if (bulletY[i] / 10 + 66 < 0) {
						bulletActive[i] = false;
					} else {
						// Every overlapping enemy takes 6 damage per frame for as long as the bomb
						// overlaps it.
						for (int j = 0; j < 20; ++j)
							if (enemyActive[j] && Math.abs(bulletX[i] / 10 - enemyX[j]) <= (enemyWidth[j] >> 1) + 8
									&& Math.abs(bulletY[i] / 10 - enemyY[j]) <= (enemyHeight[j] >> 1) + 66) {
								if (enemyHp[j] <= 0) {
									killEnemy(j);
								} else {
									enemyHit[j] = true;
									enemyHp[j] -= 6;
								}
							}

						if (currentBoss.started && currentBoss.alive) {

							int x1;
							int x2;

							Sprite s = bossSprites[currentBoss.number - 1];

							x1 = s.edge(0, false) + s.x;
							x2 = s.edge(2, false) + s.x;

							// The boss is hit only within 4 pixels of its y. The width is
							// the span of its collision box. It takes 18 damage on each pass while
							// overlapped.
							if (Math.abs(bulletX[i] / 10 - currentBoss.x) <= Math.abs(x2 - x1)
									&& Math.abs(bulletY[i] / 10 - currentBoss.y) <= 4) {
								PlayerState.damage(currentBoss, 18);
							}
						}
					}
					break;
				}

				case 5:

				{
					bombFlags[2] = true;
					if (bulletY[i] / 10 + 66 < 0) {
						bulletActive[i] = false;
					} else {
						for (int j = 0; j < 20; ++j)
							if (enemyActive[j] && Math.abs(bulletX[i] / 10 - enemyX[j]) <= (enemyWidth[j] >> 1) + 8
									&& Math.abs(bulletY[i] / 10 - enemyY[j]) <= (enemyHeight[j] >> 1) + 66) {
								if (enemyHp[j] <= 0) {
									killEnemy(j);
								} else {
									enemyHit[j] = true;
									enemyHp[j] -= 6;
								}
							}

						if (currentBoss.started && currentBoss.alive) {

							int x1;
							int x2;

							Sprite s = bossSprites[currentBoss.number - 1];

							x1 = s.edge(0, false) + s.x;
							x2 = s.edge(2, false) + s.x;

							if (Math.abs(bulletX[i] / 10 - currentBoss.x) <= Math.abs(x2 - x1)
									&& Math.abs(bulletY[i] / 10 - currentBoss.y) <= 4) {
								PlayerState.damage(currentBoss, 18);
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


	/**
	 * Resolves hits first, then draws player shots unless the player is dead or the stage is
	 * cleared. Types 1 and 2 change image with weaponLevel.
	 */
	private void drawBullets(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		checkBulletHits(g);

		if (playerAlive && !stageCleared) {

			for (int i = 0; i < 40; ++i) {
				if (bulletActive[i]) {
					switch (bulletType[i]) {
					case 0:
						g.drawImage(shot1Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 1:
						if (weaponLevel < 2)
							g.drawImage(shot2Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(shot2Images[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 2:
						if (weaponLevel < 2)
							g.drawImage(shot3Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else if (weaponLevel == 2)
							g.drawImage(shot3Images[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(shot3Images[2], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 4:
						g.drawImage(bombShot2Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 5:
						g.drawImage(bombShot3Images[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 10:
						g.drawImage(subShotImages[0], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 11:
						g.drawImage(subShotImages[1], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case 12:
						if (bulletX[i] / 10 >= player.x)
							g.drawImage(subShotImages[3], bulletX[i] / 10, bulletY[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
						else {
							// mirror the image when the bullet is left of the player
							g.drawRegion(subShotImages[3], 0, 0, subShotImages[3].getWidth(), subShotImages[3].getHeight(), 2,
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


	private void addScore(int points) {
		score += points;
		// If score falls back below the first threshold, scoreThresholdIndex resets to 0. lives is not
		// reduced.
		if (score < scoreThresholds[0] && scoreThresholdIndex != 0) {
			scoreThresholdIndex = 0;
		}

		// Only one threshold is crossed per call. With scoreThresholds {100, 200} and a jump from 0 to
		// 250, scoreThresholdIndex goes to 1 now and to 2 on the next call, and lives gains 1 each time.
		// The length check keeps scoreThresholds[scoreThresholdIndex] in range once every threshold has passed.
		if (scoreThresholdIndex < scoreThresholds.length && score >= scoreThresholds[scoreThresholdIndex]) {
			++scoreThresholdIndex;
			++lives;
		}
	}


	/**
	 * Draws the string nine times in the shadow colour at every offset from -1 to 1 (the centre
	 * included), then once in the text colour, giving a one-pixel outline.
	 */
	private static void drawOutlinedText(Graphics g, String str, int x, int y, int textColor, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		for (byte x_offset = -1; x_offset <= 1; x_offset++) {
			for (byte y_offset = -1; y_offset <= 1; y_offset++) {
				g.drawString(str, x + x_offset, y + y_offset, anchor);
			}
		}
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}


	// The first call loads the spawn script of the current stage; later calls spawn one entry each,
	// and once the script is used up the boss is started.
	private void updateWaves() {
		// waveScriptLoaded marks that a script is loaded, and waveIndex indexes into it. Zero entries
		// are passed to spawnWave like any other value, one per call.
		if (!waveScriptLoaded) {
			switch (stageNumber) {
			case 1:
				// Stage 1 has 107 entries, so the boss starts 108 calls after the loading call,
				// 3240 scroll units later: about 130 seconds at scrollSpeed 1 and 40 ms per frame.
				waveScript = new int[] { 0, 0, 46, 0, 45, 0, 44, 0, 46, 0,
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
				waveScript = new int[] { 0, 0, 16, 0, 12, 0, 0, 44, 0, 0,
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
				waveScript = new int[] { 0, 52, 0, 52, 0, 50, 51, 0, 51, 0,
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
				waveScript = new int[] { 0, 0, 70, 70, 0, 70, 70, 0, 0, 70,
						0, 70, 0, 70, 0, 0 };
				break;
			default:
				break;
			}
			waveScriptLoaded = true;
			waveIndex = 0;
		} else if (waveIndex < waveScript.length) {
			spawnWave(waveScript[waveIndex++]);
		} else if (waveIndex++ == waveScript.length) {
			// Runs once, when waveIndex equals the length; the post-increment then pushes
			// waveIndex past it and later calls do nothing.
			bossActive = true;
			currentBoss.started = true;
			// Bosses other than number 3 open on action 1, and boss 3 on action 0.
			if (currentBoss.number != 3)
				bossSprites[currentBoss.number - 1].setAction(1, false, false);
			else
				bossSprites[currentBoss.number - 1].setAction(0, false, false);
		}
	}

	// The enemy code below keeps up to 20 enemies in slot-indexed parallel arrays.


    // Takes the first free slot, searching from the last one, and places an enemy of the given type in it.
    private void spawnEnemy(int type, int x, int y, int phase, int dropType) {
	    // A slot is free only if it is inactive and enemyExplosionFrame is at least 18. Claiming a slot sets
	    // enemyExplosionFrame to 99, so the slot cannot be reused until killEnemy sets it to 0
	    // and the blast counts it back up to 18.
	    for (int i = 19; i >= 0; i--) {
	        if (!enemyActive[i] && enemyExplosionFrame[i] >= 18) {
	            // Only types 11, 12, 40, 46, 50, 51 and 52 build a new sprite here. Any other type
	            // reuses whatever sprite animations[type][i] already holds, and that sprite must
	            // already exist.
	            AnimationLoader loader = new AnimationLoader();
	            switch (type) {
	                case 11:
	                    try {
	                        loader.load("/anim/enemy/enemy_e2_11_0.anim");
	                        animations[11][i] = new Sprite(loader, enemyImages[11]);
	                        animations[11][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 12:
	                    try {
	                        loader.load("/anim/enemy/enemyPurple_e12.anim");
	                        animations[12][i] = new Sprite(loader, enemyImages[12]);
	                        animations[12][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 40:
	                    try {
	                        loader.load("/anim/enemy/enemyYellow_e40_0.anim");
	                        animations[40][i] = new Sprite(loader, enemyImages[40]);
	                        animations[40][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 46:
	                    try {
	                        loader.load("/anim/enemy/enemySmall_e46_0_effect.anim");
	                        animations[46][i] = new Sprite(loader, enemyImages[46]);
	                        animations[46][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 50:
	                    try {
	                        loader.load("/anim/enemy/enemy_e3_50.anim");
	                        animations[50][i] = new Sprite(loader, enemyImages[50]);
	                        animations[50][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 51:
	                    try {
	                        loader.load("/anim/enemy/enemy_e3_51.anim");
	                        animations[51][i] = new Sprite(loader, enemyImages[51]);
	                        animations[51][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                case 52:
	                    try {
	                        loader.load("/anim/enemy/enemy_e3_52.anim");
	                        animations[52][i] = new Sprite(loader, enemyImages[52]);
	                        animations[52][i].setAction(0, false, true);
	                    } catch (IOException ex) {}
	                    break;
	                default:
	                    break;
	            }
	            enemyActive[i] = true;
	            enemyExplosionFrame[i] = 99;
	            frameCounter[i] = 0;
	            enemyHit[i] = false;
	            attackFlags[i] = false;
	            enemyType[i] = type;
	            enemyX[i] = x;
	            enemyY[i] = y;
	            animations[type][i].x = enemyX[i];
	            animations[type][i].y = enemyY[i];
	            enemyPhase[i] = phase;
	            enemyDropType[i] = dropType;
	            enemyDx[i] = 0;
	            // The y step starts at 0. An enemy only moves down once its phase handling in
	            // moveEnemies sets a step.
	            enemyDy[i] = 0;
	            // Types 49, 43 and 47 take their size from another type's image and enemyHpTable
	            // entry. Every other type reads enemyHpTable[type - 10], so type 52 reads
	            // enemyHpTable[42].
	            if(type == 49) {
		            enemyWidth[i] = enemyImages[13][0].getWidth();
		            enemyHeight[i] = enemyImages[13][0].getHeight();
		            enemyHp[i] = enemyHpTable[3];
		            enemyMaxHp[i] = enemyHp[i];
	            } else if(type == 43 || type == 47) {
		            enemyWidth[i] = enemyImages[40][0].getWidth();
		            enemyHeight[i] = enemyImages[40][0].getHeight();
		            enemyHp[i] = enemyHpTable[30];
		            enemyMaxHp[i] = enemyHp[i];
	            } else {
		            // The hit-box size comes from the first frame of the type's image, so that
		            // enemyImages row must be loaded for the stage.
		            enemyWidth[i] = enemyImages[type][0].getWidth();
		            enemyHeight[i] = enemyImages[type][0].getHeight();
		            // Type 11 starts with enemyHpTable[1] = 1500, so it takes 75 level-1 hits and
		            // scores 15000 when destroyed.
		            enemyHp[i] = enemyHpTable[type - 10];
		            enemyMaxHp[i] = enemyHp[i];
	            }
	
	            return;
	        }
	    }
	}

    
    /**
     * Same as spawnEnemy, with the drop type fixed at 99 (none).
     */
    private void queueEnemy(int type, int x, int y, int phase) {
        spawnEnemy(type, x, y, phase, 99);
    }


    /**
     * Pass-through to spawnEnemy with an explicit drop type.
     */
    private void spawnEnemyAt(int type, int x, int y, int phase, int dropType) {
        spawnEnemy(type, x, y, phase, dropType);
    }


    /**
     * Turns one wave code into a group of spawns. x positions are fractions of screenWidth and y
     * starts at or above the top; codes without a case spawn nothing.
     */
    private void spawnWave(int wave) {
        switch (wave) {
            case 10:
                queueEnemy(10, screenWidth / 5, -10, 0);
                queueEnemy(10, screenWidth / 5 * 2, -60, 0);
                queueEnemy(10, screenWidth / 5 * 3, -20, 0);
                queueEnemy(10, screenWidth / 5 * 4, -70, 0);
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
    		// 3 to 5 type 12 enemies, evenly spaced: with 4 of them and width 240 they sit at 48,
    		// 96, 144 and 192, each up to 91 pixels above the top, with a random phase of 1 to 4.
    		byte count18 = (byte)(Math.abs(random.nextInt() % 3) + 3);
    		for (int i = 1; i <= count18; i++) {
    			queueEnemy(12, screenWidth / (count18 + 1) * i, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
    		}
    		break;
    	case 20:
            // 0 to 3 enemies; random.nextInt() < 0 picks type 12 or type 11 with about even odds.
            byte count20 = (byte)Math.abs(random.nextInt() % 4);
            for (int i = 1; i <= count20; i++) {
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
            // These start 30 pixels below the bottom edge.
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
            // Passes the current weaponType as the drop type instead of 99.
            spawnEnemyAt(46, screenWidth / 3, 0, 0, weaponType);
            break;
        case 47:
            spawnEnemyAt(40, screenWidth / 3 * 2, 0, 0, 0);
            break;
        case 48:
            spawnEnemyAt(46, screenWidth >> 1, 0, 0, weaponType);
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
            spawnEnemyAt(52, screenWidth / 3, -18, 58, weaponType);
            break;
        case 59:
            queueEnemy(51, screenWidth / 5 * 2, -80, 0);
            queueEnemy(51, screenWidth / 5 * 4, -80, 0);
            spawnEnemyAt(52, screenWidth >> 1, -18, 59, weaponType);
            break;
        case 60:
            queueEnemy(50, screenWidth / 5 * 2, -80, 0);
            queueEnemy(50, screenWidth / 5 * 4, -80, 0);
            spawnEnemyAt(52, screenWidth / 3 * 2, -18, 60, weaponType);
            break;
        case 70:
            // Four type 59 enemies at random x from 10 to 165, each up to 99 pixels above the top.
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
            queueEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
	    	break;
        case 0:
        case 19:
        case 29:
        case 55:
		default:
			break;
    	}
	}


    /**
     * Applies each type's movement rule to its velocity and phase, then moves the slot and its
     * sprite. Any slot more than 100 pixels beyond an edge is released first, with no score and no
     * blast.
     */
    private void moveEnemies() {
	    for (int i = 0; i < 20; i++) {
	        if (enemyX[i] < -100 || enemyX[i] > screenWidth + 100 
	         || enemyY[i] < -100 || enemyY[i] > screenHeight + 100) {
	        	// A slot released here keeps enemyExplosionFrame at 99, which spawnEnemy treats as
	        	// free.
	        	enemyActive[i] = false;
	            continue;
	        }
	
	        if (!enemyActive[i]) {
	            continue;
	        }
	
	        switch (enemyType[i]) {
	            case 10:
	                // Falls at scrollSpeed + 1. The phase goes 0 to 1 once y reaches a third of the
	                // height, then 1 to 2 on the next frame.
	                enemyDy[i] = scrollSpeed + 1;
	                switch (enemyPhase[i]) {
		                case 0:
		                    if (enemyY[i] >= screenHeight / 3) {
		                        enemyPhase[i] += 1;
		                    }
		                    break;
		                case 1:
		                    enemyPhase[i] += 1;
		                    break;
	                }
	                break;
	            case 11:
	            	if (stageNumber != 1) {
	            		if ((enemyPhase[i] < 100) && (enemyPhase[i] >= 0)) {
	            			if (enemyType[i] == 11) {
	            				enemyDy[i] = 2;
            				}
            				if (enemyType[i] == 12) {
	            				enemyDy[i] = 5;
            				}
	            			enemyPhase[i] = 100;
            			}
	            		switch (enemyPhase[i]) {
			                case 100:
			                    if ((enemyType[i] == 11) && (enemyY[i] >= screenHeight / 3)) {
			                        enemyPhase[i] = enemyPhase[i] + 1;
	                            }
	
	                            if ((enemyType[i] == 12) && (enemyY[i] >= (screenHeight >> 1))) {
	                                enemyPhase[i] = enemyPhase[i] + 1;
	                            }
	                            break;
		                case 101:
	                            enemyPhase[i] += 1;
	                            break;
	                    }
		                break;
	            	} else {
	            		if ((enemyPhase[i] < 100) && (enemyPhase[i] >= 0)) {
	            			enemyDy[i] = 2;
	        				enemyPhase[i] = 100;	
            			}
	            		switch (enemyPhase[i]) {
			                case 100:
			                    if ((enemyType[i] == 11) && (enemyY[i] >= screenHeight / 3)) {
			                        enemyPhase[i] = enemyPhase[i] + 1;
	                            }
			
			                    if ((enemyType[i] == 12) && (enemyY[i] >= (screenHeight >> 1))) {
			                        enemyPhase[i] = enemyPhase[i] + 1;
	                            }
			                    break;
			                case 101:
			                    enemyPhase[i] += 1;
			                    break;
	                    }
	            		break;
	            	}
	            case 12:
                    // On a 320-high screen a type 12 falls 3 per frame, reaches phase 101 (its one
                    // firing frame) at y 40, drifts right from y 80 and left from y 160.
                    if ((enemyPhase[i] < 100) && (enemyPhase[i] >= 0)) {
                        enemyDy[i] = 3;
	                    enemyPhase[i] = 100;
	            	}

	                switch (enemyPhase[i]) {
	                    case 100:
	                        if ((enemyType[i] == 11) && (enemyY[i] >= screenHeight / 6)) {
	                            enemyPhase[i] = enemyPhase[i] + 1;
	                        }
	
	                        if ((enemyType[i] == 12) && (enemyY[i] >= (screenHeight >> 3))) {
	                            enemyPhase[i] = enemyPhase[i] + 1;
	                        }
	                        break;
	                    case 101:
	                        enemyPhase[i] += 1;
	                        break;
	                }

	                if (enemyY[i] >= (screenHeight >> 2)) {
                        enemyDx[i] = 1;
	                }
	
	                if (enemyY[i] >= (screenHeight >> 1)) {
                        enemyDx[i] = -1;
	                }
	
	                // The sprite's action follows the drift: 2 for right, 0 for none, 1 for left.
	                if (enemyDx[i] > 0) {
	                    animations[enemyType[i]][i].setAction(2, false, true);
	                } else if (enemyDx[i] == 0) {
	                    animations[enemyType[i]][i].setAction(0, false, true);
	                } else if (enemyDx[i] < 0) {
	                    animations[enemyType[i]][i].setAction(1, false, true);
	                }
	                break;
	            case 13:
	                switch (enemyPhase[i]) {
	                	case -1:
	                		enemyDy[i] = 4;
	                		enemyDx[i] = -4;
	                		enemyPhase[i] = 0;
	                		break;
	                    case 1:
	                        enemyDy[i] = 4;
	                        enemyDx[i] = 4;
	                        enemyPhase[i] = 0;
	                        break;
	                    case 14:
                        case 15:
                        case 16:
                            enemyDy[i] = 7;
                            enemyPhase[i] = 99;
                            break;
	                }
	                break;
	            case 29:
	                switch (enemyPhase[i]) {
	                    case 0:
	                        enemyDx[i] = 3;
	                        enemyDy[i] = 5;
	                        break;
	                    case 1:
	                        enemyDx[i] = -3;
	                        enemyDy[i] = 5;
	                        break;
	                }
	                break;
	            case 39:
	                switch (enemyPhase[i]) {
	                    case 0:
	                        enemyDx[i] = 3;
	                        enemyDy[i] = -5;
	                        break;
	                    case 1:
	                        enemyDx[i] = -3;
	                        enemyDy[i] = -5;
	                        break;
	                }
	                break;
	            case 40:
	                enemyDy[i] = 3;
	                // Type 40 holds phase 1 for a single frame after reaching a quarter of the
	                // height, so it fires once there.
	                switch (enemyPhase[i]) {
	                	case 0:
	                        if (((enemyY[i] >= (screenHeight >> 2)))) {
	                        	enemyPhase[i] += 1;
	                        }
	                        break;
	                    case 1:
	                        enemyPhase[i] += 1;
	                        break;
	                }
	                break;
	            case 41:
	                switch (enemyPhase[i]) {
                        case 0:
                            enemyDx[i] = 3;
                            enemyDy[i] = 5;
                            if (enemyX[i] >= screenWidth / 3) {
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 1:
                            enemyDx[i] = -3;
                            enemyDy[i] = 5;
                            if (enemyX[i] <= screenWidth / 3 * 2) {
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 2:
                            enemyPhase[i] += 1;
                            break;
                        case 3:
                            if (enemyY[i] % 4 == 0) {
                                enemyDy[i] = enemyDy[i] - 1;
                            }
                            break;
                    }
                    break;
	            case 42:
                    switch (enemyPhase[i]) {
                        case 0:
                            enemyDx[i] = 3;
                            enemyDy[i] = 3;
                            if (enemyX[i] >= screenWidth / 3) {
                                enemyDx[i] = 0;
                                enemyDy[i] = 0;
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 1:
                            enemyDx[i] = -3;
                            enemyDy[i] = 3;
                            if (enemyX[i] <= screenWidth / 3 * 2) {
                                enemyDx[i] = 0;
                                enemyDy[i] = 0;
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 2:
                            enemyPhase[i] += 1;
                            break;
                        case 3:
                            enemyDy[i] = 3;
                            break;
                    }
                    break;
	            case 43:
	                switch (enemyPhase[i]) {
                        case 0:
                            enemyDx[i] = 3;
                            enemyDy[i] = -3;
                            if (enemyX[i] >= screenWidth / 4 * 3) {
                                enemyDx[i] = 0;
                                enemyDy[i] = 3;
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 1:
                            enemyDx[i] = -3;
                            enemyDy[i] = -3;
                            if (enemyX[i] <= screenWidth / 4) {
                                enemyDx[i] = 0;
                                enemyDy[i] = 3;
                                enemyPhase[i] = 2;
                            }
                            break;
                        case 2:
                            enemyPhase[i] = 3;
                            break;
                    }
                    break;
	            case 46:
                    // Type 46 falls 1 pixel per frame while its phase cycles 0..40 and wraps, a
                    // 41-frame cycle that updateEnemyFire uses to time its volleys.
                    enemyDy[i] = 1;
                    switch (enemyPhase[i]) {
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
                            enemyPhase[i] += 1;
                            break;
                        case 40:
                            enemyPhase[i] = 0;
                            break;
                    }
                    break;
	            case 47:
                    switch (enemyPhase[i]) {
                        case 0:
                            enemyDx[i] = 2;
                            enemyDy[i] = 2;
                            if (enemyX[i] > screenWidth >> 1) {
                                enemyPhase[i] = 1;
                            }
                            break;
                        case 1:
                            enemyDx[i] = -2;
                            enemyDy[i] = 2;
                            if (enemyX[i] < 0) {
                                enemyPhase[i] = 0;
                            }
                            break;
                    }
                    break;
	            case 49:
	                enemyDy[i] = 6;
	                // Once below a quarter of the height, type 49 cycles phases 0..5, reaching
	                // phase 2 and firing every six frames.
	                switch (enemyPhase[i]) {
	                    case 0:
	                        if (enemyY[i] >= (screenHeight >> 2)) {
	                            enemyPhase[i] += 1;
	                        }
	                        break;
	                    case 1:
	                        enemyPhase[i] += 1;
	                        break;
	                    case 2:
	                        enemyPhase[i] += 1;
	                        break;
	                    case 3:
	                        enemyPhase[i] += 1;
	                        break;
	                    case 4:
	                        enemyPhase[i] += 1;
	                        break;
	                    case 5:
	                        enemyPhase[i] = 0;
	                        break;
	                }
                    break;
	            case 50:
                    // Phases 0..9 become a y step of scrollSpeed + phase, and the phase is set to 10.
                    // Phase 58 instead gets scrollSpeed + 1 and becomes 59.
                    if ((enemyPhase[i] >= 0) && (enemyPhase[i] < 10)) {
	                    enemyDx[i] = 0;
	                    enemyDy[i] = scrollSpeed + enemyPhase[i];
	                    enemyPhase[i] = 10;
                    }
                    
                    if (enemyPhase[i] == 58) {
                        enemyDx[i] = 0;
	                    enemyDy[i] = scrollSpeed + 1;
	                    enemyPhase[i] += 1;
                    }
	
	                switch (enemyPhase[i]) {
	                    case 10:
	                        if (enemyY[i] >= screenHeight / 3) {
	                            enemyPhase[i] = 11;
	                        }
	                        break;
	                    case 11:
	                        enemyPhase[i] = 12;
	                        break;
	                }
	                break;
	            case 51:
	                // Type 51 falls at 4 until a third of the height, then at 2 while its phase
	                // counts up one per frame; it fires at phase 5 and from phase 10 on falls at
	                // 5.
	                switch (enemyPhase[i]) {
	                    case 0:
	                        enemyDy[i] = 4;
	                        if (enemyY[i] >= screenHeight / 3) {
	                            enemyDy[i] = 2;
	                            enemyPhase[i] += 1;
	                        }
	                        break;
	                    case 10:
	                        enemyDy[i] = 5;
	                        break;
	                    default:
	                        enemyPhase[i] += 1;
	                        break;
	                }
	                break;
	            case 52:
	                // Phase 1 sets the fall speed. Phase 3 speeds up to scrollSpeed * 4 and raises
	                // attackFlags. Other phases change nothing here.
	                switch (enemyPhase[i]) {
	                    case 1:
	                        enemyDy[i] = scrollSpeed + 1;
	                        enemyPhase[i] += 1;
	                        break;
	                    case 2:
	                        // The window is as wide as one step, so the enemy cannot jump past it.
	                        // With a height of 208 and scrollSpeed 2 (step 3), it triggers for y 50..54.
	                        if (Math.abs(enemyY[i] - screenHeight / 4) < enemyDy[i]) {
	                            enemyPhase[i] += 1;
	                        }
	                        break;
	                    case 3:
	                        enemyDy[i] = scrollSpeed << 2;
	                        attackFlags[i] = true;
	                        enemyPhase[i] += 1;
	                        break;
	                }
	                break;
	            case 59:
	                enemyDy[i] = 15;
	                break;
	        }
	
	        // Enemy velocities are whole pixels per frame, unlike bullets.
	        enemyX[i] = enemyX[i] + enemyDx[i];
	        enemyY[i] = enemyY[i] + enemyDy[i];
	        animations[enemyType[i]][i].x = enemyX[i];
	        animations[enemyType[i]][i].y = enemyY[i];
	    }
	}


	/**
	 * Spawns one volley of enemy bullets at (x, y) in pixels. dx and dy are tenths of a pixel per
	 * frame, and slot is the firing enemy, or 999 for none.
	 */
	private void spawnPattern(int pattern, int x, int y, int slot) {
		switch (pattern) {
		case 0:
			spawnProjectile(2, x, y, -40, 20, slot);
			spawnProjectile(2, x, y, -10, 25, slot);
			spawnProjectile(2, x, y, 10, 25, slot);
			spawnProjectile(2, x, y, 40, 25, slot);
			break;
		case 1:
			// Three shots fanned 0.8 pixels per frame to each side, falling 1.5 to 1.8 pixels per
			// frame.
			spawnProjectile(0, x, y, -8, 15, slot);
			spawnProjectile(0, x, y, 0, 18, slot);
			spawnProjectile(0, x, y, 8, 15, slot);
			break;
		case 2:
			// Aimed pair: speed 4 gives 16 tenths on the longer axis, so from (120, 40) toward
			// (120, 200) the shot falls 1.6 pixels per frame.
			aimVelocity = computeVelocity(x, y, player.x, player.y, 4);
			spawnProjectile(0, x, y, aimVelocity[0], aimVelocity[1], slot);
			aimVelocity = computeVelocity(x, y, player.x + 10, player.y, 4);
			spawnProjectile(0, x, y, aimVelocity[0], aimVelocity[1], slot);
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
			// Two columns of five shots start above the enemy, each side with one aimed velocity
			// at speed 16, 64 tenths on the longer axis.
			aimVelocity = computeVelocity(x, y, player.x, player.y, 16);
			spawnProjectile(0, x - 5, y - 91, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x - 11, y - 88, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x - 10, y - 84, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x - 11, y - 79, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x - 5, y - 76, aimVelocity[0], aimVelocity[1], slot);
			aimVelocity = computeVelocity(x, y, player.x + 10, player.y, 16);
			spawnProjectile(0, x + 5, y - 91, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x + 11, y - 88, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x + 10, y - 84, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x + 11, y - 79, aimVelocity[0], aimVelocity[1],
					slot);
			spawnProjectile(0, x + 5, y - 76, aimVelocity[0], aimVelocity[1], slot);
			break;
		case 8:
			spiralShotStep++;
			// spiralShotStep is increased before the test. Steps 0 to 7 fire mirrored in x, 8 and 9 fire
			// nothing, and 10 to 17 fire unmirrored. Indices reach 30, so both tables need at
			// least 31 entries.
			if (spiralShotStep >= 0 && spiralShotStep <= 7)
				spawnProjectile(2, x, y, -dirXTable[spiralShotStep * 2 + 16] * 3,
						dirYTable[spiralShotStep * 2 + 16] * 3, 999);
			else if (spiralShotStep >= 10 && spiralShotStep <= 17) {
				spawnProjectile(2, x, y, dirXTable[(spiralShotStep - 10) * 2 + 16] * 3,
						dirYTable[(spiralShotStep - 10) * 2 + 16] * 3, 999);
				if (spiralShotStep > 17)
					spiralShotStep = 0;
			}
			break;
		default:
			break;
		}
	}


	private void updateEnemyFire() {
		// enemyType selects the firing behaviour of each of the 20 slots, and enemyPhase is the
		// value each behaviour fires on.
		for (int slot = 0; slot < 20; slot++) {
			if (!enemyActive[slot])
				continue;
			switch (enemyType[slot]) {
			case 10:
				if (enemyPhase[slot] == 1)
					if (random.nextInt() < 0)
						spawnPattern(1, enemyX[slot], enemyY[slot], slot);
					else
						spawnPattern(2, enemyX[slot], enemyY[slot], slot);
				break;
			case 11:
				if (enemyPhase[slot] == 101)
					if (random.nextInt() < 0)
						spawnPattern(1, enemyX[slot],
								enemyY[slot] - 68, slot);
					else
						spawnPattern(2, enemyX[slot],
								enemyY[slot] - 68, slot);
				break;
			case 12:
				if (enemyPhase[slot] == 101)
					if (random.nextInt() < 0)
						spawnPattern(1, enemyX[slot], enemyY[slot], slot);
					else
						spawnPattern(2, enemyX[slot], enemyY[slot], slot);
				break;
			case 13:
				// Type 13 fires only on the frame its counter reaches 30, and only if its phase is
				// 0 then.
				if (++frameCounter[slot] == 30 && enemyPhase[slot] == 0)
					spawnPattern(1, enemyX[slot], enemyY[slot], slot);
				break;
			case 20:
				frameCounter[slot]++;
				break;
			case 40:
				if (enemyPhase[slot] == 1)
					spawnPattern(5, enemyX[slot], enemyY[slot], slot);
				break;
			case 41:
				if (enemyPhase[slot] == 2)
					spawnPattern(2, enemyX[slot], enemyY[slot], slot);
				break;
			case 42:
				if (enemyPhase[slot] == 2)
					spawnPattern(4, enemyX[slot], enemyY[slot], slot);
				break;
			case 43:
				if (enemyDy[slot] == 3 && enemyPhase[slot] == 2)
					spawnPattern(4, enemyX[slot], enemyY[slot], slot);
				break;
			case 46:
				switch (enemyPhase[slot]) {
				case 0:
				case 2:
				case 4:
				case 6:
				case 8:
					spawnPattern(6, enemyX[slot], enemyY[slot], slot);
					break;
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					spawnPattern(7, enemyX[slot], enemyY[slot], slot);
					break;
				case 22:
				case 24:
				case 26:
				case 28:
				case 30:
					spawnPattern(6, enemyX[slot], enemyY[slot], slot);
					break;
				}
				break;
			case 49:
				if (enemyPhase[slot] == 2)
					spawnPattern(5, enemyX[slot], enemyY[slot], slot);
				break;
			case 50:
				if (enemyPhase[slot] == 11)
					if (random.nextInt() < 0)
						spawnPattern(2, enemyX[slot], enemyY[slot], slot);
					else
						spawnPattern(1, enemyX[slot], enemyY[slot], slot);
				break;
			case 51:
				if (enemyPhase[slot] == 5)
					if (random.nextInt() < 0)
						spawnPattern(1, enemyX[slot], enemyY[slot], slot);
					else
						spawnPattern(2, enemyX[slot], enemyY[slot], slot);
				break;
			case 52:
				// spawnProjectile sets attackFlags again, and the next paint clears it, so with
				// one paint per update a type 52 fires one volley.
				if (attackFlags[slot])
					spawnPattern(1, enemyX[slot], enemyY[slot] - 30, slot);
				break;
			}
		}
	}


	/**
	 * Removes a destroyed enemy: drops its item, scores ten times its starting hp and starts the
	 * blast at frame 0.
	 */
	private void killEnemy(int slot) {
		int x = enemyX[slot];
		int y = enemyY[slot];
		// Only drop types 0 to 3 leave an item; itemImages has rows for those four
		// only.
		if (enemyDropType[slot] < 4)
			spawnItem(enemyDropType[slot], x, y);
		addScore(enemyMaxHp[slot] * 10);
		enemyActive[slot] = false;
		enemyExplosionFrame[slot] = 0;
	}


	// Takes the highest free projectile slot; positions are stored in tenths of a pixel.
	private void spawnProjectile(int type, int x, int y, int dx, int dy, int attackIndex) {
		int i = 79;
		while (i >= 0) {
			if (enemyBulletActive[i])
				i--;
			else {
				enemyBulletActive[i] = true;
				enemyBulletType[i] = type;
				enemyBulletX[i] = 10 * x;
				enemyBulletY[i] = 10 * y;
				enemyBulletDx[i] = dx;
				enemyBulletDy[i] = dy;
				// Type 3 bursts on its eleventh update, when the timer drops below 0; other types
				// start at 0 and count into negatives.
				if (type == 3)
					enemyBulletTimer[i] = 10;
				else
					enemyBulletTimer[i] = 0;
				// 999 marks a shot with no owning slot. Any other value must be a valid slot
				// index, and spawning sets that slot's attackFlags. If all 80 enemy-bullet slots are taken, the
				// shot is dropped.
				if (attackIndex != 999) {
					attackFlags[attackIndex] = true;
					return;
				} else
					break;
			}
		}
	}


	/**
	 * Draws enemy bullets from the top slot down; types above 4 are not drawn.
	 */
	private void drawProjectiles(Graphics g) {
		for (int i = 79; i >= 0; i--) {
			if (!enemyBulletActive[i])
				continue;
			switch (enemyBulletType[i]) {
			case 0:
			case 1:
			case 2:
			case 3:
				g.drawImage(enemyShotImages[enemyBulletType[i]][0],
						enemyBulletX[i] / 10, enemyBulletY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 4:
				// (paintTick % 8) / 2 gives frames 0 to 3, each held for two paintTick steps, so
				// enemyShotImages[4] needs four frames.
				g.drawImage(enemyShotImages[enemyBulletType[i]][(paintTick % 8) / 2],
						enemyBulletX[i] / 10, enemyBulletY[i] / 10,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		}
	}


	/**
	 * Type 4 shots stay pinned under the boss while their timer is above -26, which with a start
	 * of 0 is their first 26 updates; after that they fly on their own velocity.
	 */
	private void moveProjectiles() {
		for (int i = 79; i >= 0; i--)
			if (enemyBulletActive[i])
				if (enemyBulletType[i] == 4 && enemyBulletTimer[i] > -26) {
					enemyBulletX[i] = currentBoss.x * 10;
					enemyBulletY[i] = (currentBoss.y + currentBoss.offsetTable[7][1] + currentBoss.baseOffsets[0] + 84) * 10;
				} else {
					enemyBulletX[i] += enemyBulletDx[i];
					enemyBulletY[i] += enemyBulletDy[i];
				}
	}


	/**
	 * Ticks each enemy bullet's timer, bursts type 3 shots, frees shots that leave the screen and
	 * applies hits on the player.
	 */
	private void updateProjectiles() {
		for (int i = 79; i >= 0; i--) {
			if (!enemyBulletActive[i])
				continue;
			enemyBulletTimer[i]--;
			// The slot is freed before the burst, so the first burst shot may reuse it. Burst
			// shots take every even index of dirXTable and dirYTable as a velocity pair, doubled.
			if (enemyBulletType[i] == 3 && enemyBulletTimer[i] < 0) {
				enemyBulletActive[i] = false;
				int x0 = enemyBulletX[i] / 10;
				int y0 = enemyBulletY[i] / 10;
				// dirXTable has 33 entries, so the burst spawns 17 shots; k = 0 gives (20, 0), 2
				// pixels per frame to the right.
				for (int k = 0; k < dirXTable.length; k += 2)
					spawnProjectile(0, x0, y0, dirXTable[k] * 2,
							dirYTable[k] * 2, 999);
			}
			// A shot is kept only while its pixel position is on screen, edges included; anything
			// outside frees the slot.
			if (enemyBulletX[i] / 10 >= 0
					&& enemyBulletX[i] / 10 <= GameCanvas.screenWidth
					&& enemyBulletY[i] / 10 >= 0
					&& enemyBulletY[i] / 10 <= GameCanvas.screenHeight) {
				// A type 0 shot hits within 6 pixels across and 7 down: hitRadius (4, 5) plus
				// hitBoxes[0] (2, 2).
				if (playerAlive
						&& Math.abs(enemyBulletX[i] / 10 - player.x) <= hitRadius[0]
								+ hitBoxes[enemyBulletType[i]][0]
						&& Math.abs(enemyBulletY[i] / 10 - player.y) <= hitRadius[1]
								+ hitBoxes[enemyBulletType[i]][1]) {
					// Type 4 survives a hit, so it takes 10 health on every update it overlaps the
					// player. Hits only cost health while invincibleTimer is zero or below.
					if (enemyBulletType[i] != 4)
						enemyBulletActive[i] = false;
					if (invincibleTimer <= 0)
						health -= 10;
					if (health <= 0)
						killPlayer();
				}
			} else
				enemyBulletActive[i] = false;
		}
	}


	/**
	 * Each item alternates between its two frames every 5 paints.
	 */
	private void drawItems(Graphics g) {
		for (int i = 9; i >= 0; i--)
			if (itemActive[i] && itemType[i] <= 3)
				g.drawImage(itemImages[itemType[i]][(paintTick % 10) / 5],
						itemX[i], itemY[i], Graphics.HCENTER
								| Graphics.VCENTER);
	}


	/**
	 * Takes the highest free slot, or gives up when all 10 are used, and sends the item one of
	 * eight random directions for 500 frames of bouncing; dir 5, for example, gives -(1, -2) =
	 * (-1, 2).
	 */
	private void spawnItem(int kind, int x, int y) {
		int i = 9;
		while (true) {
			if (i < 0)
				return;
			if (!itemActive[i])
				break;
			i--;
		}
		itemActive[i] = true;
		itemType[i] = kind;
		itemTimer[i] = 500;
		itemX[i] = x;
		itemY[i] = y;
		byte dir;
		if ((dir = (byte) Math.abs(random.nextInt() % 8)) < 4) {
			itemDx[i] = directionTable[dir][0];
			itemDy[i] = directionTable[dir][1];
		} else {
			itemDx[i] = -directionTable[dir - 4][0];
			itemDy[i] = -directionTable[dir - 4][1];
		}
	}


	/**
	 * While the timer runs, the item bounces inside a 10-pixel margin. Afterwards it drifts on and
	 * is released once more than 10 pixels off screen.
	 */
	private void moveItems() {
		for (int i = 9; i >= 0; i--)
			if (itemActive[i]) {
				if (--itemTimer[i] > 0) {
					// Clamping before reversing keeps an item from staying outside the margin.
					if (itemX[i] < 10 || itemX[i] > screenWidth - 10) {
						if (itemX[i] < 10)
							itemX[i] = 10;
						if (itemX[i] > screenWidth - 10)
							itemX[i] = screenWidth - 10;
						itemDx[i] *= -1;
					}
					if (itemY[i] < 10 || itemY[i] > screenHeight - 10) {
						if (itemY[i] < 10)
							itemY[i] = 10;
						if (itemY[i] > screenHeight - 10)
							itemY[i] = screenHeight - 10;
						itemDy[i] *= -1;
					}
				} else if (itemX[i] < -10 || itemX[i] > screenWidth + 10
						|| itemY[i] < -10 || itemY[i] > screenHeight + 10)
					itemActive[i] = false;
				itemX[i] += itemDx[i];
				itemY[i] += itemDy[i];
			}
	}


	/**
	 * Picks up items within 21 pixels across and 12 down of the player's point.
	 */
	private void collectItems() {
		for (int i = 9; i >= 0; i--)
			if (itemActive[i] && playerAlive
					&& Math.abs(player.x - itemX[i]) <= 21
					&& Math.abs(player.y - itemY[i]) <= 12) {
				applyItem(itemType[i]);
				itemActive[i] = false;
			}
	}


	// Step towards the target: the longer axis moves 4, the other in proportion, both scaled by speed.
	public static int[] computeVelocity(int fromX, int fromY, int toX, int toY, int speed) {
		int offsetX = 0, offsetY = 0;
		// Example: from (0, 0) to (30, 10) at speed 4 the x axis is longer, so the step is (4, 4 *
		// 10 / 30 = 1) and the result (16, 4). Integer division drops fractions, and equal
		// distances give a 4 by 4 diagonal.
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
		// Keys act by gameState: menu navigation, text scrolling, play input, pause menu, hero
		// select, or the scene in state 20.
		switch (gameState) {
		case 1:
			// Keys are ignored until the menu has finished its three background-only frames.
			if (stateStep != 3)
				return;
			switch (keyCode) {
			// -4 and -3 count as right and left together with keys 6 and 4; the cursor wraps
			// within 0..5.
			case -4:
			case Canvas.KEY_NUM6:
				if (++menuCursor >= 6)
					menuCursor = 0;
				menuTick = 0;
				return;
			case -3:
			case Canvas.KEY_NUM4:
				if (--menuCursor < 0)
					menuCursor = 5;
				menuTick = 0;
				return;
			case -5:
			case Canvas.KEY_NUM5:
			case -6:
				switch (menuCursor) {
				case 0:
					// The first entry opens hero select only when Effects.levelFlags[0] is 1;
					// otherwise the scene is shown.
					if (Effects.levelFlags[0] == 1)
						setState((byte) 12);
					else
						currentScene.show();
					break;
				case 1:
					setState((byte) 9);
					break;
				case 2:
					textScrollY = 0;
					loadHelp("/help.txt");
					setState((byte) 4);
					break;
				case 3:
					textScrollY = 0;
					loadAbout("/about.txt");
					setState((byte) 2);
					break;
				case 4:
					toggleSound();
					break;
				case 5:
					toggleSound();
					GameMidlet.exitApp();
					break;
				}
				menuTick = 0;
				return;
			}
			break;
		case 2:
		case 4:
		case 9:
			switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				textScrollY -= lineHeight;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				textScrollY += lineHeight;
				return;
			}
			// -7 leaves a text screen: back to pause while a game is under way, otherwise to the
			// menu at step 3, past its background-only frames.
			if (keyCode == -7) {
				if (gameInProgress) {
					setState((byte) 8);
					return;
				}
				setState((byte) 1);
				menuTick = 0;
				stateStep = 3;
			}
			break;
		case 3:
			if (!dialogShowing) {
				if (keyCode == Canvas.KEY_NUM0) {
					fireBomb();
					shieldActive = false;
					return;
				}
				if (keyCode == Canvas.KEY_NUM3) {
					// Key 3 sets the current boss's dirX to -1.
					currentBoss.dirX = -1;
					return;
				}
				if (keyCode == Canvas.KEY_NUM1) {
					// shieldUseCount counts every press, but only the first three grant the 60-update
					// invincibleTimer window.
					shieldUseCount++;
					if (shieldUseCount <= 3) {
						invincibleTimer = 60;
						shieldActive = true;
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
					// && short-circuits, so dialogLineIndex only advances for the current stageNumber.
					// Stages 1, 2 and 3 need 11, 3 and 7 presses.
					if (stageNumber == 1 && ++dialogLineIndex > 11) {
						dialogShowing = false;
						dialogLineIndex = 1;
						releaseResources();
					}
					if (stageNumber == 2 && ++dialogLineIndex > 3) {
						dialogShowing = false;
						dialogLineIndex = 1;
						releaseResources();
					}
					if (stageNumber == 3 && ++dialogLineIndex > 7) {
						dialogShowing = false;
						dialogLineIndex = 1;
						releaseResources();
					}
				}
			// Checked after the other keys, so -7 opens state 8 even during the dialogue.
			if (keyCode == -7) {
				setState((byte) 8);
				menuCursor = 0;
				return;
			}
			break;
		case 6:
			// Any key on the final screen frees the stage, reloads the menu and returns to it.
			loadData(2, false, 30);
			loadData(0, true, 30);
			setState((byte) 1);
			menuCursor = 0;
			menuTick = 0;
			stateStep = 3;
			gameInProgress = false;
			curtainHeight = 0;
			break;
		case 8:
			switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				// Down and up wrap over the four pause entries.
				menuCursor = (menuCursor + 1) % menuItems.length;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				if (--menuCursor < 0)
					menuCursor = menuItems.length - 1;
				return;

			case -5:
			case -6:
			case Canvas.KEY_NUM5:
				switch (menuCursor) {

				case 0:
					resetKeys();
					setState((byte) 3);
					break;

				case 1:
					toggleSound();
					break;

				case 2:
					// Leaving for the menu releases the stage, reloads the menu assets and tries
					// to enter the score in the table.
					resetKeys();

					setState((byte) 1);
					menuCursor = 0;
					menuTick = 0;
					stateStep = 3;
					gameInProgress = false;
					loadData(2, false, 30);
					loadData(0, true, 30);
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
				// heroType is a byte, so decrementing 0 gives -1, which wraps to 1.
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
					// Both heroes release the menu images first, then start stage 1 through
					// loading state 7.
					loadData(3, false, 30);
					stageNumber = 1;
					// Only hero type 0 sets whiteFlashPending; otherwise both choices load the same step.
					whiteFlashPending = true;
					setState((byte) 7);
					break;

				case 1:
					loadData(3, false, 30);
					stageNumber = 1;
					setState((byte) 7);
					break;
				}
				break;

			// -7 returns to the main menu at its first step.
			case -7:
				setState((byte) 1);
			}
			break;

		case 20:
			currentScene.handleKey(keyCode);
		}
	}


	/**
	 * Frees the hero-select images and portraits once the opening dialogue ends; loadImages steps
	 * 1 and 5 rebuild them for the next stage's dialogue.
	 */
	private void releaseResources() {
		for (int i = 0; i < 2; i++) {
			heroPortraitLoaders[i] = null;
			// Every heroPortraitSprites entry must still be set; a second call before reloading reaches
			// release() on null.
			heroPortraitSprites[i].release();
			heroPortraitSprites[i] = null;
			heroPortraitImages[i][0] = null;
			choiceSmallImages[i] = null;
			heroPortraitOverlayImages[i] = null;
		}
		System.gc();
	}


	/**
	 * Handle keyReleased.
	 * @param keyCode the key code
	 */
	public final void keyReleased(int keyCode) {
		switch (gameState) {
		case 3:
			// Presses are matched on raw key codes; releases by game action, or by the raw digit
			// code where the device gives the digit none (MicroEmulator maps only the arrows).
			int action = getGameAction(keyCode);
			switch (action != 0 ? action : keyCode) {

			case Canvas.UP:
			case Canvas.KEY_NUM2:
				upPressed = false;
				return;

			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				leftPressed = false;
				return;

			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				rightPressed = false;
				return;

			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				downPressed = false;
				return;
			}
			break;
		}
	}


    private void loadScores()
    {
        int scoreIndex = 0;
        RecordStore recordStore = null;

        try
        {
            recordIds.removeAllElements();
            highScores = new int[5];
            // Opens or creates the store; each record holds one score as decimal text.
            recordStore = RecordStore.openRecordStore("QX84", true);

            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, true);
            while (recordEnum.hasNextElement())
            {
                int id = recordEnum.nextRecordId();
                String scoreStr = new String(recordStore.getRecord(id));

                // insertScore adds a record for every score that enters, so the store can hold
                // more than five: each one sinks into slots 0..4 (highest first) and only the five
                // highest stay. Every record id still goes into recordIds. A record that is not a
                // decimal integer throws NumberFormatException, which this catch does not handle.
                int score = Integer.parseInt(scoreStr);
                for (scoreIndex = 0; scoreIndex <= 4; scoreIndex++)
                {
                    if (score > highScores[scoreIndex])
                    {
                        int lower = highScores[scoreIndex];
                        highScores[scoreIndex] = score;
                        score = lower;
                    }
                }

                recordIds.addElement(new Integer(id));
            }
        }
        catch (RecordStoreException recordstoreexception)
        {
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException ex)
                {
                }
            }
        }

        // Simple bubble sort for scores
        for (int i = 0; i < 4; i++)
        {
            // The insertion above already leaves the five values in descending order, so this pass
            // leaves them as they are.
            for (int j = 0; j < 4 - i; j++)
            {
                if (highScores[j] < highScores[j + 1])
                {
                    int temp = highScores[j];
                    highScores[j] = highScores[j + 1];
                    highScores[j + 1] = temp;
                }
            }
        }
    }


    private boolean saveRecord(int i, String s)
    {
        RecordStore recordstore = null;

        try
        {
            recordstore = RecordStore.openRecordStore("QX84", true);

            // A non-negative i is a position in recordIds, not a record id. An empty string deletes
            // that record instead of writing it.
            if (i >= 0)
            {
                int j = ((Integer)recordIds.elementAt(i)).intValue();
                if (s.length() > 0)
                {
                    byte abyte0[] = s.getBytes();
                    recordstore.setRecord(j, abyte0, 0, abyte0.length);
                }
                else
                    recordstore.deleteRecord(j);

                return true;
            }

            // Returns false when the store fails or lacks room for a new record.
            if (recordstore.getSizeAvailable() >= s.getBytes().length)
            {
                byte abyte1[] = s.getBytes();
                i = recordstore.addRecord(abyte1, 0, abyte1.length);
                recordIds.addElement(new Integer(i));

                return true;
            }
        }
        catch (RecordStoreException recordstoreexception)
        {
            return false;
        }
        finally
        {
            if (recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch (RecordStoreException _ex)
                {
                }
            }
        }

        return false;
    }


    /**
     * Puts the current score into the first slot it beats, shifts the lower ones down, drops the
     * fifth and adds it as a new record. A score equal to an entry goes below it, and one that
     * beats none is not saved.
     */
    private void insertScore()
    {
        for (int i = 0; i <= 4; i++)
            if (score > highScores[i])
            {
                for (int j = 4; j > i; j--)
                    highScores[j] = highScores[j - 1];

                highScores[i] = score;
                saveRecord(-1, new StringBuffer().append(score).toString());

                return;
            }
    }


    private void drawClouds(Graphics g)
    {
        if (stageNumber >= 3)
            return;

        for (int i = 0;  i < cloudFrames.length; i++)
        {
            // Clouds also move here on every paint, in addition to the fall applied in updateClouds.
            moveCloud(i);
            // Frames sit side by side, 95 pixels apart. The offsets of -47 and -39 place the frame
            // around the cloud's point. The clip shows that frame only.
            g.setClip(cloudX[i] - 47, cloudY[i] - 39, 95, cloudImage.getHeight());
            g.drawImage(cloudImage, cloudX[i] - 47 - cloudFrames[i] * 95, cloudY[i] - 39, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }


    private void updateClouds()
    {
        if (stageNumber >= 3)
            return;

        for (int i = 0; i < cloudFrames.length; i++)
            if (cloudY[i] >= screenHeight + 40)
            {
                // Each cloud cycles through frames 0..3 by index. It re-enters at a random x in [0,
                // screenWidth) and a y in [-109, -10], above the top edge.
                cloudFrames[i] = i & 3;
                cloudX[i] = Math.abs(random.nextInt() % screenWidth);
                cloudY[i] = -Math.abs(random.nextInt() % 100) - 10;
            }
            else
            {
                cloudY[i] += 4;
            }
    }


    /**
     * Adds each cloud's own speed; drawClouds calls this once per paint.
     */
    private void moveCloud(int i)
    {
        cloudX[i] += cloudSpeedX[i];
        cloudY[i] += cloudSpeedY[i];
    }


    /**
     * Compares the char as a signed short, so it is true below 255 and also for chars from 0x8000
     * up, whose short value is negative.
     */
    private static boolean isLatin1(char c)
    {
        return (short) c < 255;
    }


    /**
     * Splits s into lines no wider than maxWidth, breaking before the character that would
     * overflow and at each endflag, one of which is appended to end the text. "ab^cd" with room to
     * spare gives "ab" and "cd". The candidate in i only sets the cut at an endflag; an overflow
     * always cuts at the current character.
     */
    private static StringList wrapText(String s, Font font, int maxWidth, char endflag)
    {
        StringList stringlist = new StringList();

        try {
            String s1 = new StringBuffer(String.valueOf(s)).append(endflag).toString();
            int len = s1.length();
            int i = 0;
            int j = 0;

            for (int k = 0; k < len; k++) {
                boolean flag = false;
                char c = s1.charAt(k);
                boolean flag1;
                if (c == endflag)
                    flag1 = true;
                else
                    flag1 = false;

                if ((c != ' ' && c != ',') || !isLatin1(c)) {
                    if (((!flag1) && (isLatin1(c)))) {
                    } else {
                        i = k;
                    }
                } else {
                    i = k;
                }

                // Measures the pending line including the current character.
                if (font.stringWidth(s1.substring(j, k + 1)) <= maxWidth) {
                    flag = false;
                } else {
                    flag = true;
                }

                if (flag || flag1) {
                    if (flag)
                        i = k;

                    stringlist.add(s1.substring(j, i));
                    // After an endflag the next line starts past it, so the marker is never drawn;
                    // after an overflow it starts at the overflowing character.
                    if (flag1)
                        j = i + 1;
                    else
                        j = i;
                }

            }

            return stringlist;

        }
        catch (Exception _ex)
        {
        }
        return stringlist;
    }


    /**
     * Draws each line one lineHeight below the last, shifted by offsetY and clipped to the box,
     * with an eight-way outline; anchor 0 means top-left in MIDP. Returns offsetY unchanged.
     */
    private static int drawLines(Graphics g, String[] list, int sx, int sy, int limitedWidth, int limitedHeight, int fillColor, int strokeColor, int offsetY)
    {
        g.setClip(sx, sy, limitedWidth, limitedHeight);
        g.setColor(fillColor);
        for (int i = 0; i < list.length; i++)
            drawOutlinedString(g, list[i], sx, sy + offsetY + i * lineHeight, strokeColor, fillColor, 0);

        g.setClip(0, 0, screenWidth, screenHeight);

        return offsetY;
    }


    /**
     * Reads a resource as 16-bit big-endian chars after skipping two bytes, splitting at '\n' and
     * dropping the char before each newline, as with CR LF line ends. Reading stops when readChar
     * throws at the end, which the catch absorbs, and text after the last newline becomes the
     * final line.
     */
    private static String[] readLines(String fileName)
    {
        StringList stringlist = new StringList();
        DataInputStream datainputstream = openStream(fileName);
        StringBuffer stringbuffer = new StringBuffer();

        try
        {
            datainputstream.skip(2L);
            char c;
            while ((c = datainputstream.readChar()) != -1)
            {
                if (c == '\n')
                {
                    System.out.println();
                    stringbuffer.deleteCharAt(stringbuffer.length() - 1);
                    stringlist.add(stringbuffer.toString());
                    stringbuffer.delete(0, stringbuffer.length());
                } else
                {
                    stringbuffer.append(c);
                    System.out.print(c);
                }
            }
        }
        catch (Exception _ex)
        {
        }
        finally
        {
            closeStream(datainputstream);
        }

        if (stringbuffer.length() > 0)
            stringlist.add(stringbuffer.toString());

        String as[] = new String[stringlist.count];
        stringlist.fill(as);

        return as;
    }


    private static void closeStream(DataInputStream stream)
    {
        try {
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }


    /**
     * Wraps openResource, which gives null before the first launch has completed.
     */
    private static DataInputStream openStream(String s)
    {
        System.out.println((new StringBuffer()).append("OPENSTREAM  OK......").append(s).toString());

        return new DataInputStream(openResource(GameCanvas.class, s));
    }


    /**
     * Draws the string at the eight neighbouring offsets in strokeColor, then once at the centre
     * in fillColor.
     */
    private static void drawOutlinedString(Graphics g, String s, int x, int y, int strokeColor, int fillColor, int anchor){
        g.setColor(strokeColor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }


    private void loadDialog(String fileName)
    {
        dialogLines = readLines(fileName);
    }


    private void loadHelp(String fileName)
    {
        helpLines = readLines(fileName);
    }


    private void loadAbout(String fileName)
    {
        infoTexts = readLines(fileName);
    }


    /**
     * Fills a rectangle with an ARGB colour: opaque colours use fillRect, fully transparent ones
     * draw nothing, and others build a pixel buffer for drawRGB with alpha.
     */
    private static void fillRectWithColor(Graphics g, int x, int y, int width, int height, int color)
    {
        if (width <= 0 || height <= 0)
            return;

        if ((color & 0xff000000) == 0xff000000)
        {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            return;
        }

        if ((color & 0xff000000) == 0)
            return;

        // A full-screen fill allocates 240 * 320 = 76800 ints on each call.
        int[] pixels = new int[width * height];
        pixels[0] = color;

        // Doubles the filled prefix each pass: for 10 pixels the copies are 1, 2, 4 and then the
        // remaining 2, four copies in all.
        for (int i = 1; i < pixels.length; i += i)
        {
            int length = i;
            if (i + length > pixels.length)
                length = pixels.length - i;
            System.arraycopy(pixels, 0, pixels, i, length);
        }

        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }


    /**
     * Sets up the reveal: four bands each a quarter of the canvas high, nothing shown yet, and a
     * starting step of 8 at 176 wide, 2 at 128 and 3 otherwise.
     */
    private void initSlices()
    {
        frameTicks = canvasHeight >> 2;
        fps = 4;
        lastTick = 0;

        if (canvasWidth == 176)
        {
            sliceStep = 8;
        }
        else if (canvasWidth == 128)
        {
            sliceStep = 2;
        }
        else
        {
            sliceStep = 3;
        }
    }


    private void drawSlice()
    {
        drawGameFrame(currentGraphics);
    }


    /**
     * Each call grows the revealed height by sliceStep, then increments sliceStep, and redraws the
     * game frame clipped to the top lastTick rows of each band. Once lastTick reaches the band
     * height it does nothing.
     */
    private void animateSlices()
    {
        currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        if (lastTick >= frameTicks)
        {
            return;
        }

        lastTick += sliceStep++;
        int i = fps;
        while (--i >= 0)
        {
            currentGraphics.setClip(0, i * frameTicks, canvasWidth, lastTick);
            drawSlice();
            currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        }
    }


    private void init()
    {
    }


    /**
     * Hands over to the MIDlet given to the second constructor, which must be a GameMidlet.
     */
    public void startGame()
    {
        ((GameMidlet)midlet).activate();
        ((GameMidlet)midlet).resume();
    }


    /**
     * Static accessors from here on let other classes reach this canvas's state and helpers; where
     * the value is static, the canvas argument is not read.
     */
    public static Image imageFor(GameCanvas canvas, String path)
    {
        return loadImage(path);
    }

    public static boolean isBossActive(GameCanvas canvas) {
        return canvas.bossActive;
    }

    public static void paintBossBlast(GameCanvas canvas, Graphics g, int frame, int x, int y)
    {
        drawBossBlast(g, frame, x, y);
    }

    public static PlayerState getCurrentBoss(GameCanvas canvas) {
        return canvas.currentBoss;
    }

    public static void paintBlast(GameCanvas canvas, Graphics g, int frame, int x, int y) {
        drawBlast(g, frame, x, y);
    }

    public static void setAimVelocity(GameCanvas canvas, int[] velocity) {
        canvas.aimVelocity = velocity;
    }


    public static int[] getAimVelocity(GameCanvas canvas) {
        return canvas.aimVelocity;
    }

    /**
     * Returns the live array itself, so callers see and can change the pool directly.
     */
    public static int[] getEnemyTypes(GameCanvas canvas) {
        return canvas.enemyType;
    }

    public static boolean[] getEnemyActive(GameCanvas canvas) {
        return canvas.enemyActive;
    }

    /**
     * Spawns an enemy bullet for another class under the same rules as spawnProjectile.
     */
    public static void addProjectile(GameCanvas canvas, int type, int x, int y, int dx, int dy, int attackIndex)
    {
        canvas.spawnProjectile(type, x, y, dx, dy, attackIndex);
    }

    public static byte[] getDirXTable(GameCanvas canvas) {
        return canvas.dirXTable;
    }

    public static byte[] getDirYTable(GameCanvas canvas) {
        return canvas.dirYTable;
    }


    public static Random getRandom(GameCanvas canvas) {
        return canvas.random;
    }

    public static void addScoreTo(GameCanvas canvas, int points) {
        canvas.addScore(points);
    }

    // RC4 密钥编排
    private void initRc4(byte[] paramArrayOfByte) {
        // RC4 key schedule: keyBuffer starts as 0..255, each entry is swapped with one chosen by
        // the running sum of state and key bytes, and both stream indexes are reset.
        for (int i = 0; i < 256; i++)
            this.keyBuffer[i] = (byte)i;
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Java bytes are signed, but masking the whole sum with 0xFF gives the same index as
            // unsigned arithmetic mod 256.
            j = j + this.keyBuffer[i] + paramArrayOfByte[(i % paramArrayOfByte.length)] & 0xFF;

            byte k = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = k;
        }

        this.cipherIndex = (this.cipherOffset = 0);
    }

    /**
     * Folds the bytes from last to first into i = i * 147 ^ b, starting at 147; for "A" (65) that
     * is 21609 ^ 65 = 21544. Overflow wraps as int arithmetic.
     */
    private static final int hashString(String paramString) {
        byte[] arrayOfByte = paramString.getBytes();
        int i = 147;
        try
        {
            int j = arrayOfByte.length;

            while (j > 0) {
                i = i * 147 ^ arrayOfByte[(j -= 1)];
            }
        }
        catch (Exception localException) {
        }
        return i;
    }

    /**
     * Wall-clock milliseconds once the first launch has completed, 0 before.
     */
    public static long now() {
        return activations >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Loads through the given class, or through String's class with a leading '/' added when the
     * class is null; returns null until the first launch has completed.
     */
    public static InputStream openResource(Class paramClass, String paramString) {
        if (activations >= 1) {
            if (paramClass != null) {
                return paramClass.getResourceAsStream(paramString);
            }

            if (!paramString.startsWith("/")) {
                paramString = new StringBuffer().append("/").append(paramString).toString();
            }
            return "".getClass().getResourceAsStream(paramString);
        }
        return null;
    }

    /**
     * Maps each char to (c - 1) ^ i for its index i, so "bb" becomes "a`".
     */
    private String unscrambleText(String paramString)
    {
        char[] arrayOfChar = new char[paramString.length()];
        paramString.getChars(0, paramString.length(), arrayOfChar, 0);
        char c = 0;
        for (int i = 0; i < arrayOfChar.length; i++) {
            arrayOfChar[i] = ((char)(arrayOfChar[i] - 1 ^ c++));
        }
        return new String(arrayOfChar);
    }

    /**
     * RC4 keystream: for each byte, steps i, adds keyBuffer[i] to j, swaps the two entries and
     * XORs the input with keyBuffer[(S[i] + S[j]) & 0xFF]. The indexes are stored back, so
     * successive calls continue one stream.
     */
    private void applyRc4(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        int x = this.cipherIndex;
        int y = this.cipherOffset;
        for (int i = 0; i < paramInt3; i++) {
            x = x + 1 & 0xFF;
            y = y + this.keyBuffer[x] & 0xFF;

            byte k = this.keyBuffer[x];
            this.keyBuffer[x] = this.keyBuffer[y];
            this.keyBuffer[y] = k;
            int t = this.keyBuffer[x] + this.keyBuffer[y] & 0xFF;
            paramArrayOfByte2[(paramInt2 + i)] = ((byte)(paramArrayOfByte1[(paramInt1 + i)] ^ this.keyBuffer[t]));
        }
        this.cipherIndex = x;
        this.cipherOffset = y;
    }

    /**
     * Starts a new SHA-1 run with its initial words, an empty buffer and fresh block and schedule
     * arrays; digestE is cleared and then given the fifth initial word.
     */
    private final void resetDigest() {
        this.digestD = 1732584193;
        this.digestC = -271733879;
        this.digestB = -1732584194;
        this.digestA = 271733878;
        this.digestE = 0;
        this.byteCount = 0L;
        this.bufferLength = 0;
        this.digestE = -1009589776;

        this.blockBuffer = new byte[64];
        this.tileOffsets = new int[80];
    }

    /**
     * Writes the int as four bytes, most significant first: 0x01020304 becomes 01 02 03 04.
     */
    private static void writeIntBigEndian(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        paramArrayOfByte[paramInt1] = ((byte)(paramInt2 >>> 24));
        paramArrayOfByte[(paramInt1 + 1)] = ((byte)(paramInt2 >>> 16));
        paramArrayOfByte[(paramInt1 + 2)] = ((byte)(paramInt2 >>> 8));
        paramArrayOfByte[(paramInt1 + 3)] = ((byte)paramInt2);
    }

    // SHA-1 单块压缩
    private void processDigestBlock(byte[] paramArrayOfByte, int paramInt) {
        // Compresses one 64-byte block: loads 16 big-endian words, extends them to 80, runs the
        // four 20-round groups and adds the result into the chaining words, with m, n, j, k and i1
        // as the working a to e.
        int[] arrayOfInt = this.tileOffsets;
        int i = 0;
        int k;
        for (k = 0; k < 16; k++) {
            // The first byte needs no mask, because shifting left by 24 pushes its sign-extension
            // bits out.
            arrayOfInt[k] = (paramArrayOfByte[paramInt] << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
                    paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF);

            paramInt += 4;
        }
        int j = 16;
        while (j < 80) {
            k = arrayOfInt[(j - 3)] ^ arrayOfInt[(j - 8)] ^ arrayOfInt[(j - 14)] ^ arrayOfInt[(j - 16)];

            arrayOfInt[j] = (k << 1 | k >>> 31);

            j++;
        }
        int m = this.digestD;
        int n = this.digestC;
        j = this.digestB;
        k = this.digestA;
        int i1 = this.digestE;
        while (i < 20) {
            int i2 = (m << 5 | m >>> 27) + (n & j | (n ^ 0xFFFFFFFF) & k) + i1 + arrayOfInt[i] + 1518500249;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 40) {
            int i2 = (m << 5 | m >>> 27) + (n ^ j ^ k) + i1 + arrayOfInt[i] + 1859775393;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 60) {
            int i2 = (m << 5 | m >>> 27) + (n & j | n & k | j & k) + i1 + arrayOfInt[i] + -1894007588;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 80) {
            int i2 = (m << 5 | m >>> 27) + (n ^ j ^ k) + i1 + arrayOfInt[i] + -899497514;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        this.digestD += m;
        this.digestC += n;
        this.digestB += j;
        this.digestA += k;
        this.digestE += i1;
        // byteCount counts bits, so each block adds 512.
        this.byteCount += 512L;
    }

    /**
     * Finishes the hash once: pads with 0x80, zeros and the 64-bit bit length, compressing one or
     * two blocks, then nulls the buffers and writes the five words. With 60 bytes buffered the
     * 0x80 lands at 60, so a full block goes first and the length takes a second block; with 55 it
     * fits in one.
     */
    private final void writeDigest(byte[] paramArrayOfByte, int paramInt) {
        byte[] arrayOfByte = this.blockBuffer;
        if (arrayOfByte != null) {
            int i = this.bufferLength;
            // Compressed bits plus the buffered bytes times 8; 3 buffered bytes with nothing
            // compressed give 24.
            long l = this.byteCount + (i << 3);

            arrayOfByte[(i++)] = -128;
            if (i > 56) {
                while (i < 64) {
                    arrayOfByte[(i++)] = 0;
                }
                processDigestBlock(arrayOfByte, 0);
                i = 0;
            }
            while (i < 56) {
                arrayOfByte[(i++)] = 0;
            }
            writeIntBigEndian(arrayOfByte, 56, (int)(l >> 32));
            writeIntBigEndian(arrayOfByte, 60, (int)l);
            processDigestBlock(arrayOfByte, 0);
            this.blockBuffer = null;
            this.tileOffsets = null;
        }
        writeIntBigEndian(paramArrayOfByte, paramInt, this.digestD);
        writeIntBigEndian(paramArrayOfByte, paramInt + 4, this.digestC);
        writeIntBigEndian(paramArrayOfByte, paramInt + 8, this.digestB);
        writeIntBigEndian(paramArrayOfByte, paramInt + 12, this.digestA);
        writeIntBigEndian(paramArrayOfByte, paramInt + 16, this.digestE);
    }

    /**
     * Returns the 20-byte digest; this finishes the run, so resetDigest is needed before hashing
     * anything else.
     */
    private final byte[] digestBytes() {
        byte[] arrayOfByte = new byte[20];
        writeDigest(arrayOfByte, 0);
        return arrayOfByte;
    }

    /**
     * Compresses each complete 64-byte block and buffers the rest. For example, 7 bytes then 16
     * bytes leave 23 buffered and nothing compressed until writeDigest.
     */
    private final void updateDigest(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        if (this.bufferLength > 0) {
            int i = 64 - this.bufferLength;
            if (paramInt2 >= i) {
                System.arraycopy(paramArrayOfByte, paramInt1, this.blockBuffer, this.bufferLength, i);
                processDigestBlock(this.blockBuffer, 0);
                this.bufferLength = 0;
                paramInt1 += i;
                paramInt2 -= i;
            }
        }
        while (paramInt2 >= 64) {
            processDigestBlock(paramArrayOfByte, paramInt1);
            paramInt1 += 64;
            paramInt2 -= 64;
        }
        System.arraycopy(paramArrayOfByte, paramInt1, this.blockBuffer, this.bufferLength, paramInt2);
        this.bufferLength += paramInt2;
    }

    private void incrementActivation() {
        activations += 1;
    }

    /**
     * Reads four bytes as a big-endian int, the inverse of writeIntBigEndian.
     */
    private static int readIntBigEndian(byte[] paramArrayOfByte, int paramInt)
    {
        return (paramArrayOfByte[paramInt] & 0xFF) << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
                paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF;
    }

    // 用 SHA-1 派生的 RC4 密钥解密数据，并校验末尾 20 字节摘要
    private byte[] decryptPayload(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        // Needs at least 36 bytes with data[0] equal to musicVolume. The RC4 key is the SHA-1 of
        // data[1..7] followed by the key; the decrypted rest holds a 4-byte output length, a
        // 4-byte marker that must be -1, the payload, and a 20-byte SHA-1 of data[0..7] plus
        // everything before it. Any mismatch throws IllegalArgumentException.
        int i = paramArrayOfByte2.length;
        if ((i >= 36) && (paramArrayOfByte2[0] == this.musicVolume))
        {
            resetDigest();
            updateDigest(paramArrayOfByte2, 1, 7);
            updateDigest(paramArrayOfByte1, 0, paramArrayOfByte1.length);
            initRc4(digestBytes());

            // For the 1083-byte table the decrypted part is 1075 bytes and the payload 1047.
            byte[] arrayOfByte1 = new byte[i - 8];
            applyRc4(paramArrayOfByte2, 8, arrayOfByte1, 0, i - 8);

            resetDigest();
            updateDigest(paramArrayOfByte2, 0, 8);
            updateDigest(arrayOfByte1, 0, i - 28);
            byte[] arrayOfByte2 = digestBytes();
            for (int j = 0; j < 20; j++) {
                if (arrayOfByte2[j] != arrayOfByte1[(i - 28 + j)]) {
                    throw new IllegalArgumentException();
                }
            }
            int m = readIntBigEndian(arrayOfByte1, 0);
            int k = readIntBigEndian(arrayOfByte1, 4);
            // The output is sized by the stored length, so a stored length below i - 36 makes the
            // copy throw.
            arrayOfByte2 = new byte[m];
            if (k == -1) {
                System.arraycopy(arrayOfByte1, 8, arrayOfByte2, 0, i - 36);

                return arrayOfByte2;
            }
            throw new IllegalArgumentException();
        }

        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of each converted literal and decrypts byteTable
     * with it; any exception, including a failed check, gives null.
     */
    private byte[] deriveKey()
    {
        try
        {
            byte[] arrayOfByte = new byte[16];
            System.arraycopy(unscrambleText("1a1c65?e").getBytes(), 0, arrayOfByte, 0, 8);
            System.arraycopy(unscrambleText("ec85c32e").getBytes(), 0, arrayOfByte, 8, 8);
            arrayOfByte = decryptPayload(arrayOfByte, byteTable);

            return arrayOfByte;
        }
        catch (Exception _ex)
        {
            return null;
        }
    }

    /**
     * Decrypts byteTable, turns its first 80 bytes into twenty decimal strings of big-endian ints
     * for stringTable, and decodes the bytes after them as the splash image. A null from deriveKey
     * makes the indexing throw, and that path, like any other failure, drops the table and
     * destroys the MIDlet.
     */
    private void loadSplashImage() {
        try
        {
            byteTable = deriveKey();

            int i = 0;
            for (int j = 0; j < stringTable.length; j++) {
                stringTable[j] = (
                        new StringBuffer()).append("").append((
                        byteTable[i] & 0xFF) << 24 | (
                        byteTable[(i + 1)] & 0xFF) << 16 | (
                        byteTable[(i + 2)] & 0xFF) << 8 | byteTable[(i + 3)] & 0xFF).toString();

                i += 4;
            }
            Image localImage = Image.createImage(byteTable, 80, byteTable.length - 80);
            byteTable = null;
            if (localImage == null)
                midlet.notifyDestroyed();
            ghostImage = localImage;
        }
        catch (Exception localException) {
            byteTable = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Entry point for the first launch: sets the frame budget (64 ms frames until baseTime reaches
     * 2048), prepares the splash and makes this canvas current.
     */
    public GameCanvas(MIDlet paramMIDlet, int paramInt) {
        this.musicVolume = 2;
        this.loopCounter = 64;
        this.endTime = 2048L;
        baseTime = 0L;

        midlet = paramMIDlet;
        loadSplashImage();

        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Starts another run loop on this canvas; with activations still 0 it is the first-launch
     * loop.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * True when checksumB differs from the hash of stringTable[18] minus baseTime; the hash
     * depends on whether paint has already converted that entry.
     */
    public static boolean verifyChecksumA() {
        return checksumB != hashString(stringTable[18]) - baseTime;
    }

    /**
     * The same test with checksumA and stringTable[6].
     */
    public static boolean verifyChecksumB() {
        return checksumA != hashString(stringTable[6]) - baseTime;
    }
}
