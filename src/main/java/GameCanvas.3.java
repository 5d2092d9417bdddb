import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean m_flgSound;
    public Player m_player;
    public Effects m_Effect;
    public static short m_iGameWidth;
    public static short m_iGameHeight;

    public AnimationLoader _ani;
    public Sprite _ASprite;
    private Image m_imgZ;
    private Image m_imgzhegai_01;

    private Vector vGameChara;
    private int[] ids;
    private int m_iGameState;
    private GameMidlet mMidlet;
    private Thread mThread;
    private Random random;
    private boolean m_iRand;
    public boolean m_flgRun;

    private Image m_img1_3;
    private int m_iRand1, m_iRand2;

    public static byte gameState;
    public static byte gameStateStep;
    private byte[] m_byteCos;
    private byte[] m_byteSin;
    private byte[] m_byteStepPair;

    private static Image[] m_imgTitle;
    private static Image m_imgGauze;
    private Image[] m_imgPair;
    private static Image m_imgShared;
    private Image m_imgCache;
    private static Image[] m_imgHero;
    private static Image[] m_imgEnemyBullet;
    private static Image[] m_imgEffect;
    private static Image m_imgNum;
    private static Image m_imgMainMenu;
    private static Image m_imgFrame;
    private Image m_imgMenuTitle;
    private Image m_imgMenuOK;
    private Image m_imgMenuBack;
    private Image[] m_imgMenuIcons;
    private Image m_imgChoiceBg;
    private Image m_imgChoiceLine;
    private Image m_imgControlBg;
    private Image[] m_imgChoicePlane;

    private byte heroIndex;
    private Image[] m_imgChoiceSmall;
    private Image[][] m_imgChoiceHero;
    private Image[] m_imgChoiceHeroLarge;

    public Sprite[] carSprites;
    public AnimationLoader[] carAnims;

    public AnimationLoader cursorAnim;
    public Sprite selectedSprite;

    private int gameFrame;
    private boolean[] m_flgOptions;
    private int lives;
    private boolean hasDoubleBullet;
    private int heroX;
    private int heroY;
    private int heroFrame;

    private int heroAttack;
    private int heroDefense;
    private int heroPower;
    private boolean isPaused;
    private int bulletCount;
    private int bombCount;

    private boolean[] bBulletUsed;
    private int[] nBulletType;
    private int[] nBulletX;
    private int[] nBulletY;
    private int[] nBulletVX;
    private int[] nBulletVY;

    private int mapScroll;
    public int scrollSpeed;
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyRight;
    private boolean keyLeft;

    public Sprite[][] enemySprites;
    private boolean[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyType;
    private int[] enemyHp;
    private int[] enemyVX;
    private int[] enemyVY;
    private int[] enemyFrame;
    private int[] enemyTimer;
    private int[] enemyState;
    private int[] enemyScore;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyShootTimer;
    private boolean[] enemyHit;
    private boolean[] enemyMirror;
    private Image[][] m_imgEnemy;

    private boolean[] enemyBulletUsed;
    private int[] enemyBulletType;
    private int[] enemyBulletX;
    private int[] enemyBulletY;
    private int[] enemyBulletVX;
    private int[] enemyBulletVY;
    private int[] enemyBulletFrame;
    private int[] bestScores;

    private boolean[] explosionUsed;
    private int[] explosionX;
    private int[] explosionY;
    private int[] explosionFrame;
    private int[] explosionType;
    private int[] explosionVX;
    private int[] explosionVY;

    private int bossTimer;
    private int bossPhase;
    private byte bossLevel;
    private boolean bossAlive;
    private int[] bossPath;
    private boolean bossWarning;
    private int warnFrame;
    private boolean bossDead;

    private int[] itemX;
    private int[] itemY;
    private int[] itemType;
    private int[] itemVX;
    private int[] itemVY;
    private int itemTimer;
    private int itemCount;

    public boolean soundBeforeHide;
    private byte menuIndex;
    private byte[][] menuGroups;
    private String[] MENU_ITEM;
    public int m_dtime;
    public long m_lasttime;
    private boolean musicStarted;
    private int pauseMenuIndex;
    private byte confirmIndex;
    private int loadGauge;
    public int selectedIndex;
    private int menuTimer;
    public int animFrame;
    public int animFrameCount;
    public int animStep;
    private byte levelIndex;
    private int[] scoreThresholds;
    public short[] levelParams;
    public int levelParamIndex;
    private byte[][] bulletPatterns;
    public byte[][] moveOffsets;
    private int pageIndex;
    private int pageCount;
    public int screenWidth;
    public int screenHeight;
    private boolean menuReady;
    private boolean loadFinished;
    private int frameDelay;
    private long playTimeLimit;
    private static long elapsedTime;
    private static int launchCount;

    private void loadMusic() {
        try {
            // The player is realized and prefetched here so that start() later does not wait on
            // loading. A loop count of -1 repeats indefinitely. Any failure is swallowed and
            // leaves m_player as it was.
            m_player = Manager.createPlayer(getResourceStream(getClass(), "/0.mid"), "audio/midi");
            m_player.realize();
            m_player.prefetch();
            m_player.setLoopCount(-1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void startMusic() {
        if (m_flgSound) {
            try {
                // The catch also absorbs a failure from a player that never loaded, so callers
                // need no null check.
                m_player.start();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void stopMusic() {
        try {
            m_player.stop();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void toggleSound() {
        // Turning sound on does not start playback; only turning it off stops the player.
        m_flgSound = !m_flgSound;
        if (!m_flgSound) {
            stopMusic();
        }
    }

    public GameCanvas(GameMidlet midlet) {
        m_flgSound = true;
        _ani        =  new AnimationLoader();
        m_imgZ = null;
        m_imgzhegai_01 = null;
        vGameChara  =  new Vector();
        ids = new int[5];
        m_iGameState = 0;
        random = new Random();
        m_iRand = false;
        m_flgRun = true;
        m_img1_3 = null;
        m_iRand1 = 0;
        m_iRand2 = 0;
        // direction tables over 33 steps, scaled to -10..10
        m_byteCos    = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
        m_byteSin = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
        m_byteStepPair = new byte[]{4, 5};
        m_imgPair = new Image[2];
        m_imgCache = null;
        m_imgMenuTitle = null;
        m_imgMenuOK = null;
        m_imgMenuBack = null;
        m_imgMenuIcons = new Image[5];
        m_imgChoiceBg = null;
        m_imgChoiceLine = null;
        m_imgControlBg = null;
        m_imgChoicePlane    =  new Image[1];
        heroIndex    =  0;
        m_imgChoiceSmall = new Image[2];
        m_imgChoiceHero = new Image[2][1];
        m_imgChoiceHeroLarge = new Image[2];
        carSprites = new Sprite[2];
        carAnims   =  new AnimationLoader[2];
        cursorAnim = new AnimationLoader();
        selectedSprite = new Sprite();
        gameFrame = 0;
        m_flgOptions = new boolean[3];
        lives = 3;
        hasDoubleBullet = true;
        heroX = 0;
        heroY = 0;
        heroFrame = 0;
        heroAttack = 3;
        heroDefense = 3;
        heroPower = 100;
        isPaused = false;
        bulletCount = 1;
        bombCount = 1;
        // Player bullets use 40 slots held in parallel arrays indexed by slot, so all six arrays
        // must keep the same length.
        bBulletUsed = new boolean[40];
        nBulletType = new int[40];
        nBulletX = new int[40];
        nBulletY = new int[40];
        nBulletVX    =  new int[40];
        nBulletVY    =  new int[40];
        scrollSpeed = 1;
        keyUp    =  false;
        keyDown    =  false;
        keyRight    =  false;
        keyLeft    =  false;
        // The second dimension matches the 20 enemy slots used by every enemy array below.
        enemySprites = new Sprite[60][20];
        enemyActive = new boolean[20];
        enemyX = new int[20];
        enemyY = new int[20];
        enemyType = new int[20];
        enemyHp = new int[20];
        enemyVX = new int[20];
        enemyVY = new int[20];
        enemyFrame = new int[20];
        enemyTimer = new int[20];
        enemyState = new int[20];
        enemyScore = new int[20];
        enemyWidth = new int[20];
        enemyHeight = new int[20];
        enemyShootTimer = new int[20];
        enemyHit = new boolean[20];
        enemyMirror = new boolean[20];
        m_imgEnemy = new Image[4][4];
        // Enemy bullets use 80 slots in parallel arrays, which must stay the same length.
        enemyBulletUsed = new boolean[80];
        enemyBulletType = new int[80];
        enemyBulletX = new int[80];
        enemyBulletY = new int[80];
        enemyBulletVX = new int[80];
        enemyBulletVY = new int[80];
        enemyBulletFrame = new int[80];
        bestScores = new int[2];
        // Explosions and items below each use 10 parallel slots.
        explosionUsed = new boolean[10];
        explosionX = new int[10];
        explosionY = new int[10];
        explosionFrame = new int[10];
        explosionType = new int[10];
        explosionVX = new int[10];
        explosionVY = new int[10];
        bossTimer = 0;
        bossPhase = 0;
        bossLevel = 1;
        bossAlive = false;
        bossPath = null;
        bossWarning = false;
        warnFrame = 0;
        bossDead = false;
        itemX = new int[10];
        itemY = new int[10];
        itemType = new int[10];
        itemVX = new int[10];
        itemVY = new int[10];
        itemTimer = 0;
        itemCount = 0;
        soundBeforeHide = m_flgSound;
        menuIndex = 0;
        menuGroups = new byte[][]{{1}, {2}, {3}, {1, 2, 3}};
        short[][] menuTiles = {{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
        this.MENU_ITEM = new String[]{"\u56de\u5230\u6e38\u620f", "\u58f0\u97f3", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"};
        Runtime.getRuntime().totalMemory();
        this.m_dtime = 0;
        this.m_lasttime = 0;
        musicStarted = false;
        pauseMenuIndex = 0;
        confirmIndex = 0;
        short[][] zoneOffsets = new short[][]{{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64}, {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
        loadGauge = 0;
        selectedIndex = -1;
        animFrame = 0;
        animFrameCount = 8;
        animStep = 1;
        short[][] zoneSizes = {{41, 20}, {50, 9}, {18, 14}, {15, 25}};
        levelIndex = 0;
        // Thresholds are in ascending order.
        scoreThresholds = new int[]{200000, 800000, 1000000};
        levelParams = new short[]{6, 1500, 5, 6, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26, 27, 28, 500, 1, 6, 6, 6, 6, 6, 100, 3, 1, 2, 6, 6, 100, 3, 4, 5, 6, 7, 8, 9};
        levelParamIndex = 0;
        bulletPatterns = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
        moveOffsets = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
        pageIndex = 0;
        pageCount = 1;
        screenWidth = m_iGameWidth;
        screenHeight = m_iGameHeight;
        menuReady = false;
        loadFinished = false;
        this.mMidlet = midlet;
        setupScreen();
        loadMusic();
        this.m_Effect = new Effects();
        // The state is set before the thread starts, so the first frame already sees state 0. The
        // thread runs alongside startGame, which is called after it has started.
        setState((byte) 0);
        this.mThread = new Thread(this);
        this.mThread.start();
        startGame();
    }

    private void setupScreen() {
        setFullScreenMode(true);
        m_iGameHeight = 320;
    }

    private static void setState(byte state) {
        gameState = state;
        // Every state change restarts its step counter at 0.
        gameStateStep = 0;
    }

    public final void run() {
        // first launch: frame loop limited by the accumulated play time
        if (launchCount < 1) {
            while (elapsedTime < playTimeLimit) {
                if (isShown()) {
                    long beginn = System.currentTimeMillis();
                    tickFrame();
                    repaint();
                    serviceRepaints();
                    int spent = (int) (System.currentTimeMillis() - beginn);
                    if (spent < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - spent);
                        } catch (Exception e) {}
                        // Both branches add the nominal frameDelay rather than the measured time,
                        // so an overrunning frame costs the same as a fast one. The continue only
                        // skips the second add below.
                        elapsedTime += (long) frameDelay;
                        continue;
                    }
                    elapsedTime += (long) frameDelay;
                }
            }
            onTimeUp();
            try {
                quitGame();
            } catch (Exception e) {}
            return;
        }
        // 40 ms is 25 frames per second. A frame that overruns is not made up later, so the rate
        // simply drops.
        long pretime = 40L; // ms per frame
        long noww = 0L;
        long prenoww = 0L;
        long lastFrame = 0L;
        // Clearing m_flgRun ends this loop, and notifyDestroyed then ends the whole MIDlet, not
        // just the canvas.
        while (this.m_flgRun) {
            long beginn = System.currentTimeMillis();
            Thread.yield();
            updateGame();
            repaint();
            serviceRepaints();
            long endTime = System.currentTimeMillis();
            long spent = endTime - beginn;
            if (spent < pretime) {
                try {
                    Thread.sleep(pretime - spent);
                } catch (Exception e) {
                    printDebug("sleep error in run()");
                }
            }
        }
        this.mMidlet.notifyDestroyed();
    }

    private void resetKeys() {
        this.keyUp = false;
        this.keyDown = false;
        this.keyRight = false;
        this.keyLeft = false;
        this._ASprite.setAnimation(0, true, true);
    }

    public final void hideNotify() {
        // While launchCount is 1, a hide only bumps the count to 2 and leaves sound and game state
        // untouched.
        if (launchCount == 1) {
            launchCount++;
            return;
        }
        // Saved before muting so showNotify can restore the setting the player actually had.
        soundBeforeHide = m_flgSound;
        if (m_flgSound) {
            toggleSound();
        }
        // A hide during play (state 3) switches to state 8 with the first pause entry selected.
        // Direction flags are cleared so a key held at hide time does not keep moving the hero on
        // return. resetKeys needs _ASprite to be set.
        if (gameState == 3) {
            setState((byte) 8);
            this.pauseMenuIndex = 0;
            resetKeys();
        }
    }

    public final void showNotify() {
        // startMusic itself does nothing while the flag is off, and music is only resumed if it
        // had been started before.
        m_flgSound = soundBeforeHide;
        if (musicStarted) {
            startMusic();
        }
    }

    private void updateGame() {
        switch (gameState) {
            case 3:
                // Scrolling and the background keep moving while paused; only the hero, enemies,
                // bullets and collisions stop.
                mapScroll += scrollSpeed;
                updateBackground();
                if (!isPaused) {
                    updatePlayer();
                    updateEnemies();
                    updatePlayerBullets();
                    updateEnemyBullets();
                    checkCollisions();
                }
                break;
            default:
                break;
        }
    }

    private boolean loadData(int step, boolean isLoad, int gauge) {
        // Steps 0 to 4 select a loader. Any other step is logged and reports false.
        switch (step) {
            case 0:
                return loadAllAssets(isLoad);
            case 1:
                return loadImages(isLoad, gauge);
            case 2:
                return loadStageImages(isLoad, gauge);
            case 3:
                return unloadImages(isLoad);
            case 4:
                return loadPlaneData(isLoad, gauge);
            default:
                printDebug("error in loadData(int step,boolean is)");
                printDebug(new StringBuffer("step = ").append(step).toString());
                return false;
        }
    }

    private static boolean loadPlaneData(boolean isLoad, int gauge) {
        // A negative gauge is rejected before any loading work.
        if (gauge < 0) {
            printDebug("error in loadData_2 guage < 0");
            return false;
        }
        // When loading, this reports true only once gauge equals 30. Unloading always collects
        // garbage and reports false.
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
        // of m_imgChoiceSmall is cleared.
        if (!isLoad) {
            for (int i = 0; i < m_imgTitle.length; i++) {
                m_imgTitle[i] = null;
            }
            m_imgMainMenu = null;
            m_imgChoiceBg = null;
            m_imgChoiceLine = null;
            m_imgControlBg = null;
            m_imgChoiceSmall[1] = null;
            System.gc();
            return true;
        }
        return true;
    }

    private boolean loadAllAssets(boolean isLoad) {
        if (isLoad) {
            this.heroIndex = (byte) 0;
            // Collecting first frees memory before the images below are decoded.
            System.gc();
            menuReady = false;
            for (int i = 0; i < m_imgTitle.length; i++) {
                m_imgTitle[i] = loadImage(new StringBuffer("/title_").append(i).append(".png").toString());
            }
            m_imgMainMenu = loadImage("/mainMenu.png");
            this.m_imgChoiceLine    =  loadImage("/imgChoiceLine.png");
            this.m_imgMenuOK    =  loadImage("/imgMenuOK.png");
            this.m_imgMenuBack    =  loadImage("/imgMenuBack.png");
            m_imgNum    =  loadImage("/num.png");
            m_imgGauze = loadImage("/gauze.png");
            this.m_imgChoiceBg = loadImage("/imgChoiceBg.png");
            this.m_imgControlBg = loadImage("/imgControlBg.png");
            this.m_imgChoicePlane[0] = loadImage("/imgChoicePlaneCarTon.png");
            // The array is replaced on each load, so references to the old array still point at
            // stale images.
            this.m_imgChoiceSmall = new Image[2];
            for (int i = 0; i < 2; i++) {
                this.m_imgChoiceSmall[i] = loadImage(new StringBuffer("/imgChoiceSmall_").append(i).append(".png").toString());
                this.m_imgChoiceHero[i][0] = loadImage(new StringBuffer("/imgChoiceHero_").append(i).append(".png").toString());
                // For i = 1 this loads "/imgChoiceHero_1_1.png".
                this.m_imgChoiceHeroLarge[i] = loadImage(new StringBuffer("/imgChoiceHero_").append(i).append("_").append(i).append(".png").toString());
            }
            try {
                this.cursorAnim.load("/anim/carTon/ChoicePlane.anim");
                this.selectedSprite = new Sprite(this.cursorAnim, this.m_imgChoicePlane);
                for (int i = 0; i < 2; i++) {
                    this.carAnims[i] = new AnimationLoader();
                    this.carAnims[i].load(new StringBuffer("/anim/carTon/car").append(i).append(".anim").toString());
                    // Each car sprite uses the one-image array loaded for that car above, so those
                    // images must be loaded before this line.
                    this.carSprites[i] = new Sprite(this.carAnims[i], this.m_imgChoiceHero[i]);
                    this.carSprites[i].setAnimation(0, true, true);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        for (int i = 0; i < m_imgTitle.length; i++) {
            m_imgTitle[i] = null;
        }
        // The bound comes from carSprites while carAnims is cleared; both have 2 entries.
        for (int i = 0; i < this.carSprites.length; i++) {
            this.carAnims[i] = null;
        }
        m_imgMainMenu = null;
        m_imgGauze = null;
        m_imgNum = null;
        this.m_imgMenuTitle = null;
        this.m_imgChoiceBg = null;
        this.m_imgMenuOK = null;
        this.m_imgMenuBack = null;
        this.m_imgChoiceLine = null;
        System.gc();
        return true;
    }
}
