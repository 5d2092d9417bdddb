import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Image and stage asset loading, per-frame collision checks, round reset and the top-level render dispatch
// of the main game canvas.
// Members used here and declared in other parts of this class:
//   private void startMusic()
//   private void stopMusic()
//   private void waitForIntro(Graphics graphics)
//   private void drawLevelMenu(Graphics graphics)
//   private void drawInfoScreen(Graphics graphics)
//   private void drawGameFrame(Graphics graphics)
//   private void drawHelpScreen(Graphics graphics)
//   private void drawStageClear(Graphics graphics)
//   private void drawIntroTransition(Graphics graphics)
//   private void drawRanking(Graphics graphics)
//   private void drawModeSelect(Graphics graphics)
//   private void movePlayer()
//   private void queueShots()
//   private void fireAttack()
//   private void updateProjectiles2()
//   private void endAttack()
//   private void playScript()
//   private void updateEnemies()
//   private void updateSlots()
//   private void moveProjectiles()
//   private void updateProjectiles()
//   private void collideExplosions()
//   private void updateExplosions()
//   private static void logMessage(String s)
//   private String unscrambleText(String s)
public final class GameCanvas extends Canvas implements Runnable {
	public static short screenWidth;
	public static short screenHeight;
	public static GameGraphics gfx;

	private Graphics currentGraphics;
	public boolean running;
	public AnimationLoader animCache;

	private int loopCounter;
	public Effects currentScene;
	private int elapsedFrames;
	private int phase;
	private Random random;

	public Sprite player;
	public Sprite[] units;

	// anim car
	public Sprite[] carAnims;
	public AnimationLoader[] carAnimLoaders;
	public Player bgmPlayer;
	public static byte difficulty;

	private byte battlePhase;
	private int fadeTimer;
	private int sceneTimer;
	private static byte[] flags2;
	private static Image[] backgroundImages;

	private static Image titleImage;
	private Image[] heroFrames;

	private Image iconImage;
	private static Image[] arrowImages;
	private static Image[] boltImages;

	private static Image[] explosionImages2;
	private static Image[] coinImages;
	private static Image[] hitImages;

	private static Image[] digitImages;
	private static Image[] boulderImages;

	private static Image[] boomIcons;

	private static Image arrowImage;
	private static Image digitFontImage; // num.png

	private static Image avatarIcon;
	public static Image backdropImage;
	private static Image blinkImage;
	private Image[] buttonImages;
	private static int activations;
	private PlayerState activeStage;
	private PlayerState[] cars;
	private int decodeIndex = 0;
	private byte currentCarIndex;
	private byte[][] levelRoutes;
	private int pos;
	private boolean attackActive;
	private static Image ghostImage;

	private Image backImage;

	private boolean[] flags;
	private int combo;
	private int cooldown;
	private int comboTimer;
	private int comboCount;
	private int introTimer;
	private int attackDelay;
	private int attackTimer;
	private int entryTimer;
	private int ammo;
	private int bombs;
	private int health;
	private int lastSkill;

	private Image cloudImage;
	private static Image gauzeImage;

	private static Image ghostImageUnused;

	private boolean bossActive;
	private static Image[][] explosionImages;
	private boolean bonusActive;

	public Sprite[][] animations;
	private static Image[][] effectImages;
	private boolean[] active;
	private int[] bulletX2;
	private Image[][] enemyShotImages;

	private boolean[] blockedCells;

	private static Image lifeIcon;
	public static boolean debugMode;

	private static String[] stringTable;

	private Image buttonImage;
	private Image[] menuItemImages;
	private Image backButton;
	private byte heroType;

	private Image backBuffer;
	private Image logoImage;
	private Image extraImageO;
	private Image[][] animationFrames;
	private Image[] buttonImages2;
	private Image splashImage;

	/**
	 * Loads one batch of images per step so loading can be spread over many calls. Only step 30
	 * returns true, marking the end, and steps without a case load nothing. With root false it
	 * drops every image this method holds and requests a garbage collection.
	 */
	private boolean loadImages(boolean root, int step)
	{
		if (step < 0)
		{
			logMessage("error in loadData_1 guage < 0");
			return false;
		}

		if (root) //imageCreate
		{
			switch (step)
			{
			case 30:
				return true;
			case 0:
				backdropImage = loadImage("/danger.png");
				titleImage = loadImage("/PlayHP.png");
				iconImage = loadImage("/imgDlg.png");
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
						// For heroType 1 only the first frame is loaded, so heroFrames[1] stays
						// null.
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
					// The sprite is built only if the animation loaded. On an IOException, player
					// keeps whatever value it had before.
					player = new Sprite(animCache, heroFrames);
					player.setFrame(0, true, true);
				}
				catch (IOException e)
				{
				}
				break;

			case 1:
				buttonImages = new Image[1];
				buttonImages[0] = loadImage("/imgChoiceSmall_0.png");

				boomIcons = new Image[2];
				for (int idx = 0; idx < boomIcons.length; ++idx)
				{
					boomIcons[idx] = loadImage("/boomIcon_" + idx + ".png");
				}
				if (heroType == 0)
				{
					backImage = loadImage("/imgSuper.png");
				}
				else if (heroType == 1)
				{
					backImage = loadImage("/imgSuper2.png");
				}
				break;

			case 2:
				loadHelp("/pop.txt");
				arrowImages = new Image[1];
				arrowImages[0] = loadImage("/shot1.png");

				avatarIcon = loadImage("/imgProp.png");
				break;

			case 3:
				boltImages = new Image[2];
				explosionImages2 = new Image[3];
				boltImages[0] = loadImage("/shot2_0.png");
				explosionImages2[0] = loadImage("/shot3_0.png");
				explosionImages2[1] = loadImage("/shot3_1.png");
				explosionImages2[2] = loadImage("/shot3_2.png");
				break;

			case 4:
				backBuffer = loadImage("/imgPopBg.png");
				logoImage = loadImage("/imgPOPmenu.png");
				menuItemImages = new Image[5];
				for (int idx = 0; idx < menuItemImages.length; ++idx)
				{
					menuItemImages[idx] = loadImage("/imgPopMenu_" + idx + ".png");
				}
				buttonImage = loadImage("/imgChBg.png");
				// This writes into the array created at step 3, so step 3 must run before step 4
				// or this throws a NullPointerException.
				boltImages[1] = loadImage("/shot2_1.png");
				break;

			case 5:
				// This replaces the one-entry array from step 1. animationFrames, buttonImages2,
				// carAnimLoaders and carAnims must already hold at least two entries each.
				buttonImages = new Image[2];
				for (int idx = 0; idx < 2; ++idx)
				{
					buttonImages[idx] = loadImage("/imgChoiceSmall_" + idx + ".png");

					animationFrames[idx][0] = loadImage("/imgChoiceHero_" + idx + ".png");
					buttonImages2[idx] = loadImage("/imgChoiceHero_" + idx + "_" + idx + ".png");

				}
				try
				{
					for (int idx = 0; idx < 2; ++idx)
					{
						carAnimLoaders[idx] = new AnimationLoader();
						carAnimLoaders[idx].load("/anim/carTon/car" + idx + ".anim");
						carAnims[idx] = new Sprite(carAnimLoaders[idx], animationFrames[idx]);
						carAnims[idx].setFrame(0, true, true);
					}
				}
				catch (IOException j)
				{
					j.printStackTrace();
				}
				break;

			case 6:
				debugMode = false;
				blinkImage = loadImage("/over.png");
				ghostImage = loadImage("/bomb_enemy.png");
				break;

			case 8:
				digitImages = new Image[1];
				for (int idx = 0; idx < digitImages.length; ++idx)
				{
					digitImages[idx] = loadImage("/sa2_" + idx + ".png");
				}
				break;

			case 9:
				boulderImages = new Image[1];
				for (int idx = 0; idx < boulderImages.length; ++idx)
				{
					boulderImages[idx] = loadImage("/sa3_" + idx + ".png");
				}
				break;

			case 11:
				hitImages = new Image[2];
				hitImages[0] = loadImage("/hited_0.png");
				hitImages[1] = loadImage("/hited_1.png");
				break;

			case 12:
				enemyShotImages = new Image[4][4];
				for (int idx = 0; idx < enemyShotImages.length; ++idx)
				{
					int count = 0;
					// idx never exceeds 3 here, so each row loads only its first shot image and
					// entries 1 to 3 stay null.
					if (idx <= 3)
					{
						count = 1;
					}
					for (int sub = 0; sub < count; ++sub)
					{
						enemyShotImages[idx][sub] = loadImage("/enemyshot" + idx + "_" + sub + ".png");
					}
				}
				break;

			case 13:
				explosionImages = new Image[4][2];
				for (int i = 0; i < explosionImages.length; ++i)
				{
					explosionImages[i][0] = loadImage("/item_" + i + "_0.png");
					explosionImages[i][1] = loadImage("/item_" + i + "_1.png");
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
				digitFontImage = loadImage("/num.png");
				gauzeImage = loadImage("/gauze.png");
				break;

			case 17:
				coinImages = new Image[4];
				int index = 0;
				coinImages[index++] = loadImage("/subShotDan_0.png");
				coinImages[index++] = loadImage("/subShotDan_1.png");
				coinImages[index++] = loadImage("/subShotDan_2.png");
				coinImages[index++] = loadImage("/subShotDan_3.png");
				break;

			default:
				break;
			}
		}
		else
		{
			if (backdropImage != null)
			{
				backdropImage = null;
			}

			if (titleImage != null)
			{
				titleImage = null;
			}
			if (iconImage != null)
			{
				iconImage = null;
			}
			if (heroFrames != null)
			{
				heroFrames = null;
			}
			player.release();
			if (player != null)
			{
				player = null;
			}

			if (buttonImages != null)
			{
				buttonImages = null;
			}

			if (backImage != null)
			{
				backImage = null;
			}

			if (arrowImages != null)
			{
				arrowImages = null;
			}
			if (boltImages != null)
			{
				boltImages = null;
			}

			if (explosionImages2 != null)
			{
				explosionImages2 = null;
			}
			if (backBuffer != null)
			{
				backBuffer = null;
			}
			if (logoImage != null)
			{
				logoImage = null;
			}
			if (menuItemImages != null)
			{
				menuItemImages = null;
			}

			if (buttonImage != null)
			{
				buttonImage = null;
			}

			if (blinkImage != null)
			{
				blinkImage = null;
			}
			if (ghostImage != null)
			{
				ghostImage = null;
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

			if (coinImages != null)
			{
				coinImages = null;
			}

			if (digitImages != null)
			{
				digitImages = null;
			}

			if (boulderImages != null)
			{
				boulderImages = null;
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
	 * Loads stage data one id per call for the 1-based battlePhase, and only id 30 returns true.
	 * With flag false it frees the cars and stage images and requests a garbage collection.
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

			if (cars != null)
			{
				for (int idx = 0; idx < cars.length; ++idx)
				{
					if (cars[idx].loaders != null)
					{
						for (int count = 0; count < cars[idx].loaders.length; ++count)
						{
							cars[idx].loaders[count] = null;
						}
						cars[idx].loaders = null;
					}
				}
				cars = null;
				activeStage = null;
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
			// effectImages must not be null here.
			for (int idx = 0; idx < effectImages.length; ++idx)
			{
				for (int count = 0; count < effectImages[idx].length; ++count)
				{
					effectImages[idx][count] = null;
				}
			}
			System.gc();
			return false;
		}

		switch (id)
		{
		case 2:
			// The cars are built once per load cycle, so repeated calls keep the current car and
			// index. cars becomes null again only in the release branch.
			if (cars == null)
			{
				cars = new PlayerState[levelRoutes[battlePhase - 1].length];
				for (int idx = 0; idx < cars.length; ++idx)
				{
					cars[idx] = new PlayerState(this, levelRoutes[battlePhase - 1][idx]);
				}
				activeStage = cars[0];
				currentCarIndex = 0;
			}
			break;

		case 7:
			// For example, battlePhase 2 with flags2[1] equal to 3 loads /stage2/0.png through
			// /stage2/2.png.
			backgroundImages = new Image[flags2[battlePhase - 1]];
			for (int idx = 0; idx < backgroundImages.length; ++idx)
			{
				backgroundImages[idx] = loadImage("/stage" + battlePhase + "/" + idx + ".png");
			}
			break;
		default:
			break;
		}

		// ステージ画像呼び込み
		switch (battlePhase)
		{
		case 1:
			switch (id)
			{
			case 10:
				cloudImage = loadImage("/cloud/cloud" + battlePhase + ".png");
				break;
			case 11:
				for (int idx = 0; idx < 1; ++idx)
				{
					effectImages[40][0] = loadImage("/enemy/e40_" + 0 + ".png");
				}
				break;
			case 13:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						effectImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						effectImages[46][1] = loadImage("/effect.png");
					}
				}
				break;
			case 14:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						effectImages[11][0] = loadImage("/enemy/e_2_11_" + 0 + ".png");
					}
					else
					{
						// The second frame is shared with the image loaded at step 13 rather than
						// loaded again, so in stage 1 step 13 must run before step 14.
						effectImages[11][1] = effectImages[46][1];
					}
				}
				for (int idx = 0; idx < 1; ++idx)
				{
					effectImages[12][0] = loadImage("/enemy/e_2_12_" + 0 + ".png");
				}
				break;
			}
			break;
		case 2:
			switch (id)
			{
			case 10:
				cloudImage = loadImage("/cloud/cloud" + battlePhase + ".png");
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						effectImages[11][0] = loadImage("/enemy/e_2_11_" + 0 + ".png");
					}
					else
					{
						effectImages[11][1] = loadImage("/effect.png");
					}
				}
				break;
			case 11:
				for (int idx = 0; idx < 1; ++idx)
				{
					effectImages[12][0] = loadImage("/enemy/e_2_12_" + 0 + ".png");
				}
				break;
			case 12:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						effectImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						// The second frame is shared with the effect image loaded at step 10 of
						// this stage, so step 10 must run before step 12.
						effectImages[46][1] = effectImages[11][1];
					}
				}
				break;
			case 13:
				for (int idx = 0; idx < 1; ++idx)
				{
					effectImages[40][0] = loadImage("/enemy/e40_" + 0 + ".png");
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
					effectImages[50][0] = loadImage("/enemy/e_3_50_" + 0 + ".png");
				}
				break;
			case 11:
				effectImages[51][0] = loadImage("/enemy/e_3_51_0.png");
				break;
			case 12:
				for (int idx = 0; idx < 2; ++idx)
				{
					if (idx == 0)
					{
						effectImages[46][0] = loadImage("/enemy/e46_" + 0 + ".png");
					}
					else
					{
						effectImages[46][1] = loadImage("/effect.png");
					}
				}
				break;
			case 13:
				effectImages[52][0] = loadImage("/enemy/e_3_52.png");
				break;
			}
			break;
		case 4:
			switch (id)
			{
			case 10:
				for (int idx = 0; idx < 1; ++idx)
				{
					effectImages[59][0] = loadImage("/enemy/e_4_61_" + 0 + ".png");
				}
				break;
			}

			break;

		}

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
	 * When the image can't be created, this prints the path and returns null, so a missing file
	 * shows up later as a null image when drawing.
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
	 * Tests the 20 shot slots against the player, then the current car. active and bulletX2 need
	 * at least 20 entries, and bulletX2[idx] selects the animation row for slot idx. Edges 0 to 3
	 * added to the sprite position give min x, min y, max x and max y.
	 */
	private void checkCollisions() {
		for (int idx = 0; idx < 20; ++idx) {
			if (active[idx]) {
				Sprite sprite = animations[bulletX2[idx]][idx];
				int count = sprite.edge(0, false) + sprite.x;
				int sub = sprite.edge(1, false) + sprite.y;
				int xx = sprite.edge(2, false) + sprite.x;
				int yy = sprite.edge(3, false) + sprite.y;
				sprite = player;
				int xxx = sprite.edge(0, false) + sprite.x;
				int yyy = sprite.edge(1, false) + sprite.y;
				int xxxx = sprite.edge(2, false) + sprite.x;
				int yyyy = sprite.edge(3, false) + sprite.y;

				if (active[idx]) {
					if (attackActive) {
						if (animations[bulletX2[idx]][idx].overlaps(count, sub, xx, yy, xxx,
								yyy, xxxx, yyyy)) {
							endAttack();
							// A hit counts only while an attack is active, and the slot is freed
							// so it cannot hit again.
							active[idx] = false;
						}
					}
				}
			}
		}

		if (attackActive) {
			if (activeStage.ready) {
				// lane is 1-based: lane 1 maps to units[0].
				Sprite car = units[activeStage.lane - 1];
				int axmin = car.edge(0, false) + car.x;
				int aymin = car.edge(1, false) + car.y;
				int axmax = car.edge(2, false) + car.x;
				int aymax = car.edge(3, false) + car.y;
				Sprite player = this.player;
				int bxmin = player.edge(0, false) + player.x;
				int bymin = player.edge(1, false) + player.y;
				int bxmax = player.edge(2, false) + player.x;
				int bymax = player.edge(3, false) + player.y;
				if (units[activeStage.lane - 1].overlaps(axmin, aymin, axmax, aymax, bxmin,
						bymin, bxmax, bymax)) {
					endAttack();

				}
			}
		}

	}

	private void resetStage() {
		bonusActive = false;
		attackActive = true;
		entryTimer = 0;
		health = 100;
		bombs = 3;
		attackTimer = 60;
		pos = 0;
		// Shots start after half the cooldown: a cooldown of 40 gives 20 frames before queueShots
		// is first called.
		introTimer = cooldown >> 1;
		attackDelay = 0;
		// The player spawns horizontally centred and 40 pixels below the vertical centre.
		player.x = screenWidth / 2;
		player.y = (screenHeight >> 1) + 40;
	}

	private void updateGame2() {
		movePlayer();
		if (cooldown > 0) {
			--cooldown;
		}
		if (attackTimer > 0) {
			--attackTimer;
		}

		// This is not clamped at zero. Once negative, queueShots is called on every later frame
		// until resetStage sets the timer again.
		--introTimer;
		if (introTimer < 0) {

			queueShots();
		}

		// attackDelay counts down only while comboCount is at least 2. fireAttack is called on
		// each such frame where the delay is zero.
		if (comboCount >= 2) {
			if (attackDelay > 0) {
				--attackDelay;
			}
			if (attackDelay == 0) {

				fireAttack();

			}
		}

		updateProjectiles2();
		// only the first active flag is handled, and the timer only advances while one is active
		for (int idx = 0; idx < flags.length; ++idx) {
			if (flags[idx]) {

				// Blocked cells are cleared on every frame while a flag is active.
				for (int count = 0; count < blockedCells.length; ++count) {
					blockedCells[count] = false;
				}

				switch (idx) {
				case 0:
					// sceneTimer is not reset here, so it must be cleared before a flag is raised
					// for the thresholds of 70 and 89 frames to hold.
					if (sceneTimer >= 70)
						flags[0] = false;
					break;
				case 1:
					if (sceneTimer >= 89)
						flags[1] = false;
					break;
				}
				++sceneTimer;
				return;
			}
		}
	}

	private void updateSpawns() {
		// The script runs when lastSkill is 1, 31, 61 and so on. For a negative lastSkill the
		// remainder is never 1, so it never runs.
		if (lastSkill % 30 == 1) {
			playScript();
		}
		updateEnemies();
		updateSlots();
		moveProjectiles();
		updateProjectiles();
	}

	private void updateCarControl() {
		if (bossActive) {
			if (activeStage.ready) {

				if (units[activeStage.lane - 1].getStatus() == 1) {
					if (units[activeStage.lane - 1].finished) {
						// Once the status 1 animation has finished, the car restarts at frame 0 at
						// the vertical screen centre, and the same value is stored in startX.
						units[activeStage.lane - 1].setFrame(0, false, true);
						activeStage.startX = screenHeight >> 1;
						units[activeStage.lane - 1].y = activeStage.startX;
					}
				} else {
					PlayerState.advance(activeStage);

					if (activeStage.finished)
						PlayerState.finish(activeStage);

				}
			}
		}

	}

	private void updateOverlays() {
		collideExplosions();
		updateExplosions();
	}

	private void drawTitleScreen(Graphics g)
	{
		drawTiledStrip(g, 0, 0, screenWidth, screenHeight, true);

		//上枠
		g.drawImage(buttonImage, screenWidth >> 1, 0, 17);
		// The shift binds more loosely than the minus, so x is (screenWidth - width) >> 1. For
		// example, a 240 wide screen and a 200 wide image give x 20. Anchor 20 is TOP|LEFT, and 17
		// on the line above is HCENTER|TOP.
		g.drawImage(backBuffer, screenWidth - backBuffer.getWidth() >> 1, screenHeight
				- backBuffer.getHeight(), 20);

		drawBottomCorners(g, extraImageO, backButton);
		if (elapsedFrames == 0)
		{
			g.drawImage(menuItemImages[0], 132, 4, 20);
		}
		else if (elapsedFrames == 1)
		{
			if (running)
			{
				g.drawImage(menuItemImages[1], 72, 39, 20);
			}
			else
			{
				g.drawImage(menuItemImages[2], 72, 39, 20);
			}
		}
		else if (elapsedFrames == 2)
		{
			g.drawImage(menuItemImages[3], 114, 50, 20);
		}
		else
		{
			g.drawImage(menuItemImages[4], 93, 93, 20);
		}

		// The logo holds four stacked bands and elapsedFrames picks one, so elapsedFrames must
		// stay within 0 to 3 to read inside the image.
		g.drawRegion(logoImage, 0, elapsedFrames * logoImage.getHeight() / 4,
				logoImage.getWidth(), logoImage.getHeight() / 4, 0, screenWidth
						- logoImage.getWidth() >> 1, screenHeight - backBuffer.getHeight() + 10,
				0);
	}

	public final void paint(Graphics g) {
		if (activations < 1) {
			if (decodeIndex < 20) {
				// Before the first activation, each paint decodes one more string table entry.
				// Entries 0 to 19 are ready only after 20 paints; after that, paints just show the
				// splash screen.
				stringTable[decodeIndex] = unscrambleText(stringTable[decodeIndex]);
				decodeIndex++;
			}
			//背景
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			if (splashImage != null) {
				g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		}

		// The modulus keeps the counter in 0..0x7FFFFFFD. It wraps back to 0 instead of
		// overflowing past Integer.MAX_VALUE.
		loopCounter = (loopCounter + 1) % (0x7FFFFFFF - 1);
		gfx = wrapGraphics(g);
		currentGraphics = g;
		render(g);
	}

	private static GameGraphics wrapGraphics(Graphics graphics) {
		return GraphicsFactory.create(graphics);
	}

	/**
	 * difficulty holds the screen state code here, and codes not listed draw nothing. Most states
	 * call startMusic on every frame, while the title screen stops the music.
	 */
	private void render(Graphics g) {
		byte code = difficulty;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		switch (code) {
			case 20:
				drawScene(g);
				break;
			case 0:
				waitForIntro(g);
				break;
			case 1:
				startMusic();
				drawLevelMenu(g);
				break;
			case 2:
				startMusic();
				drawInfoScreen(g);
				break;
			case 12:
				startMusic();
				drawModeSelect(g);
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
				drawTitleScreen(g);
				break;
		}
	}

	private void drawScene(Graphics graphics) {
		currentScene.draw(graphics);
	}

}
