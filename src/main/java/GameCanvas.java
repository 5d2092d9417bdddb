import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so a thread, such as the one held in gameThread, can run it apart from the
 * event thread that drives the Canvas callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public boolean running;
	public Player bgmPlayer;
	public Effects currentScene;
	/**
	 * Static, so every instance shares one size. A short holds at most 32767 per axis.
	 */
	public static short screenWidth;
	public static short screenHeight;
	public static GameGraphics gfx;
	public AnimationLoader animCache;
	public Sprite player;
	public Sprite[] units;
	private Image backBuffer;
	private Image logoImage;
	private Vector events;
	private int[] highScores;
	private int phase;
	private GameMidlet mainMidlet;
	private Thread gameThread;
	private Random random;
	private PlayerState activeStage;
	private boolean paused2;
	public boolean paused;
	private Image backImage;
	private int cursorX;
	private int cursorY;
	/**
	 * Byte range is -128 to 127, so values outside it wrap when cast in.
	 */
	public static byte difficulty;
	public static byte subState;
	private byte[] dirXTable;
	private byte[] dataBytes;
	private byte[] hitRadius;
	/**
	 * Static images stay loaded while the class is loaded and are shared by all instances.
	 */
	private static Image[] menuImages;
	private static Image gauzeImage;
	private static byte[] flags2;
	private static Image[] backgroundImages;
	private Image[] heroFrames;
	private static Image titleImage;
	private Image iconImage;
	private static Image[] arrowImages;
	private static Image[] boltImages;
	private static Image[] explosionImages2;
	private static Image[] coinImages;
	private static Image[] hitImages;
	private static Image[] digitImages;
	private static Image[] boulderImages;
	private static Image[] boomIcons;
	private static Image lifeIcon;
	private static Image arrowImage;
	private static Image digitFontImage;
	private static Image avatarIcon;
	public static Image backdropImage;
	public static byte mode;
	private static Image cachedImage;
	public static boolean debugMode;
	private static Image blinkImage;
	private Image buttonImage;
	private Image extraImageO;
	private Image backButton;
	private Image[] menuItemImages;
	private Image choiceBgImage;
	private Image choiceLineImage;
	private Image iconImage2;
	private Image[] planeTonImages;
	private byte heroType;
	private Image[] buttonImages;
	private Image[][] animationFrames;
	private Image[] buttonImages2;
	public Sprite[] carAnims;
	public AnimationLoader[] carAnimLoaders;
	public AnimationLoader cursorTile;
	public Sprite mover;
	private int sceneTimer;
	private boolean[] flags;
	private int comboCount;
	private boolean attackActive;
	private int entryTimer;
	private int cooldown;
	private int attackTimer;
	private int ammo;
	private int bombs;
	private int health;
	private boolean hasChanged;
	private int fadeTimer;
	private int combo;
	private boolean[] bulletActive;
	private int[] bulletType;
	private int[] bulletX;
	private int[] bulletY;
	private int[] bulletDx;
	private int[] bulletDy;
	private int introTimer;
	private int attackDelay;
	private int lastSkill;
	public int stage;
	private boolean fireHeld;
	private boolean downPressed;
	private boolean downHeld;
	private boolean isHidden;
	private static Image digitSheet;
	public Sprite[][] animations;
	private static Image[][] effectImages;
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
	private int bufferCount;
	private int bufferSize;
	private byte battlePhase;
	private boolean bossAlive2;
	private int[] bufferValues;
	private boolean bossActive;
	private int bufferOffset;
	private boolean bufferDirty;
	private Image cloudImage;
	private int[] dropFrames;
	private int[] dropX;
	private int[] dropY;
	private int[] bonusTable;
	private int[] dropSpeedY;
	private int dialogIndex;
	private int dialogCount;
	public boolean isLoaded;
	private byte currentCarIndex;
	private byte[][] levelRoutes;
	private PlayerState[] cars;
	private String[] menuItems;
	public int frameCount;
	public long startTime;
	private boolean hasStarted;
	private int elapsedFrames;
	private byte fadeState;
	private int hitCount;
	public int animTick;
	private int bonusScore;
	public int fadeAmount;
	public int glyphWidth;
	public int bonusTime;
	private byte controlMode;
	private int[] offsets;
	private int cellCount;
	public short[] shortData;
	public int animStep;
	private byte[][] hitBoxes;
	public byte[][] directionTable;
	private int cellSize;
	public static Font font;
	/**
	 * Java requires this blank static final to be assigned exactly once in a static initializer
	 * before the class finishes loading, or the class will not compile.
	 */
	public static final int SCREEN_WIDTH_KEY;
	/**
	 * Like the field above, this is a blank static final, so it is fixed once at class load and
	 * shared by every instance.
	 */
	public static final int lineHeight;
	private String[] infoTexts;
	private String[] aboutLines;
	private String[] dialogLines;
	private int counter;
	public int fps;
	public int frameTicks;
	public int lastTick;
	public int sliceStep;
	public int canvasWidth;
	public int canvasHeight;
	private Graphics currentGraphics;
	private boolean isSaving;
	private boolean bonusActive;
	private static String[] stringTable;
	private static byte[] byteTable;
	/**
	 * Explicit zero matches the default, so the first read before any assignment returns 0.
	 */
	private int randomChoice = 0;
	private int loopCounter;
	private long endTime;
	private static long baseTime;
	private static MIDlet midlet;
	private Image ghostImage;
	/**
	 * Starts at 2 rather than the default 0.
	 */
	private byte musicVolume = 2;
	/**
	 * The final modifier fixes only the array reference; its 256 entries can still be overwritten.
	 * Every value of an unsigned byte (b & 0xFF, 0 to 255) is a valid index.
	 */
	private final byte keyBuffer[] = new byte[256];
	private int cipherIndex;
	private int cipherOffset;
	private int digestA;
	private int digestB;
	private int digestC;
	private int digestD;
	private int digestE;
	/**
	 * A long so the running count does not overflow where an int would stop at 2147483647.
	 */
	private long byteCount;
	private int bufferLength;
	private byte[] blockBuffer;
	private int[] tileOffsets;
	private static int activations;
	/**
	 * These static values are set once when the class loads and are shared by all instances. Int
	 * literals assigned to the long fields are sign-extended, so a negative literal stays negative
	 * as a long.
	 */
	private static int seedB = 3172254;
	private static long seedC = -126577053;
	private static int seedD = 3172577;
	private static long seedE = 2094005527;
	private static int seedF = 1181748058;
	private static long seedG = -1484669029;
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

}
