/*
 * Central singleton that holds the game's shared state and drives its flow. loadConfig reads level
 * definitions from an XML asset into two GamePart slots. loadLevelTip, loadLevelTutorial and
 * loadLevel then build the object for a chosen LevelConfig, and changeScreen or realChangeScreen
 * turns that stored object into the matching screen, disposing the previous one. getLockInfo and
 * isLock decide which levels are open from grades and best results kept in GameData. GameData is
 * loaded lazily and also backs the strength, key and coin counters. Strength refills over time
 * through calcStrength, and notifications and full-screen ads go through the Android activity.
 */
package com.zenvonia.thief.singleton;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.zenvonia.thief.MainActivity;
import com.zenvonia.thief.entities.GameData;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GamePart;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelBestData;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.LevelTip;
import com.zenvonia.thief.entities.LevelTutorial;
import com.zenvonia.thief.entities.LockInfo;
import com.zenvonia.thief.entities.common.KCallback;
import com.zenvonia.thief.entities.levels.ClimbRopeLevel;
import com.zenvonia.thief.entities.levels.ClimbStairsLevel;
import com.zenvonia.thief.entities.levels.CoinOrDiamondLevel;
import com.zenvonia.thief.entities.levels.CrackOfDoorLevel;
import com.zenvonia.thief.entities.levels.CreditCardLevel;
import com.zenvonia.thief.entities.levels.CutWireLevel;
import com.zenvonia.thief.entities.levels.InfraredRayLevel;
import com.zenvonia.thief.entities.levels.InsertKeyLevel;
import com.zenvonia.thief.entities.levels.MazeLevel;
import com.zenvonia.thief.entities.levels.OpenLockLevel;
import com.zenvonia.thief.entities.levels.PhotographLevel;
import com.zenvonia.thief.entities.levels.PryDoorLevel;
import com.zenvonia.thief.entities.levels.RememberFaceLevel;
import com.zenvonia.thief.entities.levels.SafeLevel;
import com.zenvonia.thief.entities.levels.SeparateMoneyLevel;
import com.zenvonia.thief.entities.levels.StealCarLevel;
import com.zenvonia.thief.entities.levels.StealWalletLevel;
import com.zenvonia.thief.entities.levels.TakeThiefHandLevel;
import com.zenvonia.thief.entities.levels.TakeValuableThingLevel;
import com.zenvonia.thief.entities.levels.ThrowPacketLevel;
import com.zenvonia.thief.entities.leveltutorial.ClimbRopeTutorial;
import com.zenvonia.thief.entities.leveltutorial.ClimbStairsTutorial;
import com.zenvonia.thief.entities.leveltutorial.CoinOrDiamondTutorial;
import com.zenvonia.thief.entities.leveltutorial.CrackOfDoorTutorial;
import com.zenvonia.thief.entities.leveltutorial.CreditCardTutorial;
import com.zenvonia.thief.entities.leveltutorial.CutWireTutorial;
import com.zenvonia.thief.entities.leveltutorial.InfraredRayTutorial;
import com.zenvonia.thief.entities.leveltutorial.InsertKeyTutorial;
import com.zenvonia.thief.entities.leveltutorial.MazeTutorial;
import com.zenvonia.thief.entities.leveltutorial.OpenLockTutorial;
import com.zenvonia.thief.entities.leveltutorial.PhotographTutorial;
import com.zenvonia.thief.entities.leveltutorial.PryDoorTutorial;
import com.zenvonia.thief.entities.leveltutorial.RememberFaceTutirial;
import com.zenvonia.thief.entities.leveltutorial.SafeTutorial;
import com.zenvonia.thief.entities.leveltutorial.SeparateMoneyTutorial;
import com.zenvonia.thief.entities.leveltutorial.StealCarTutorial;
import com.zenvonia.thief.entities.leveltutorial.StealWalletTutorial;
import com.zenvonia.thief.entities.leveltutorial.TakeThiefHandTutorial;
import com.zenvonia.thief.entities.leveltutorial.ThrowPacketTutorial;
import com.zenvonia.thief.transitions.AbstractGameScreen;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.zenvonia.thief.views.BaseScreen;
import com.zenvonia.thief.views.EvaluateScreen;
import com.zenvonia.thief.views.FirstSelectScreen;
import com.zenvonia.thief.views.GameScreen;
import com.zenvonia.thief.views.LoadingScreen;
import com.zenvonia.thief.views.MenuScreen;
import com.zenvonia.thief.views.SecondSelectScreen;
import com.zenvonia.thief.views.ShopScreen;
import com.zenvonia.thief.views.TipScreen;
import com.zenvonia.thief.views.TransScreen;
import com.zenvonia.thief.views.TutorialScreen;
import com.doodlemobile.gamecenter.fullscreen.Resources;

import java.io.IOException;

public class GameManager {
	/**
	 * Performance tiers stored by setPerformance; the manager starts at PERFORMANCE_LOW and never
	 * reads the value itself.
	 */
	public static final int PERFORMANCE_LOW = 0;
	public static final int PERFORMANCE_MIDDLE = 1;
	public static final int PERFORMANCE_HIGH = 2;
	
	/**
	 * Only toggled and reported here; nothing in this class changes behavior on it.
	 */
	private boolean useGL20 = false;
	
	/**
	 * Both first-visit flags live in memory only, not in GameData, so a new instance starts them
	 * at true again.
	 */
	private boolean isFirstToMenuShowSignIn = true;
	private boolean isFirstToMenuShowTimeSale = true;
	private boolean hasAD = true;
	private boolean hasMoreGame = true;
	/**
	 * Set by setUnLock; getLockInfo then reports every level as open without consulting saved
	 * progress.
	 */
	private boolean NoLock = false;
	
	/**
	 * Level position remembered for the shop: SCREEN_SHOP opens ShopScreen with these values,
	 * while SCREEN_SHOP2 passes 0, 0.
	 */
	public int lastPartId = 0;
	public int lastIdx = 0;
	
	/**
	 * Makes hasNetwork report true whatever the connectivity; once set, nothing here clears it.
	 */
	private boolean forceUseSignIn = false;
	private static GameManager instance;
	/**
	 * In-memory first-open flag, separate from the persisted one that isFirstOpen reads from
	 * GameData.
	 */
	private boolean cacheFirstOpen ;
	
	private Game game;
	private GamePart gamePart;
	/**
	 * levelTip, levelTutorial, gameLevel and gameResult are filled by the loaders and finishLevel,
	 * and realChangeScreen reads them when it builds the matching screen.
	 */
	private LevelTip levelTip;
	private LevelTutorial levelTutorial;
	private GameLevel gameLevel;
	private GameResult gameResult;
	private Activity activity;
	private int performance = PERFORMANCE_LOW;
	private boolean isfinish = false;

	/**
	 * Two slots indexed by part id minus one, so every method taking a partId expects 1 or 2;
	 * other values fall outside the array.
	 */
	private GamePart[] parts;
	/**
	 * Level index handed to SecondSelectScreen together with gamePart.
	 */
	private int idx;
	private AbstractGameScreen screen;
	/**
	 * Updated only when realChangeScreen actually builds a screen; pause and resume use it to
	 * forward lifecycle calls only during play.
	 */
	private int currentScreenId;
	private GameData gameData;
	/**
	 * Level id from the last loadLevel or loadLevelTutorial call, set even when the id has no
	 * matching class.
	 */
	private int currentLevel;
	private SpriteBatch batch;
	
	/**
	 * Strength cap, and the number of clock units of GameData's current time needed to earn one
	 * point.
	 */
	public final int maxStrength = 20;
	public final int timeToGiveStrength = 120;
	/**
	 * Time until the next point as computed by calcStrength; it is not saved.
	 */
	public float leftTimeToGetStrength = 0;
	
	/**
	 * Counts interruptions between full-screen ads; see addInterrupt.
	 */
	public int interrupt_count = 0;
	/**
	 * When true, the notification methods skip every activity call.
	 */
	public boolean isDesktop = false;
	
	private boolean dailyBonus = false;
	/**
	 * Created on first request and then shared. libGDX needs a GL context to build a SpriteBatch,
	 * so the first call must come from the render thread. destroy disposes it.
	 */
	public SpriteBatch getSpriteBatch(){
		if(batch == null){
			batch = new SpriteBatch();
		}
		return batch;
	}
	
	public boolean isFirstToMenuShowSignIn(){
		return isFirstToMenuShowSignIn;
	}
	
	public void setFirstToMenuShowSignIn(boolean isFirstToMenuShowSignIn){
		this.isFirstToMenuShowSignIn = isFirstToMenuShowSignIn;
	}
	
	public boolean isFirstToMenuShowTimeSale(){
		return isFirstToMenuShowTimeSale;
	}
	
	public void setFirstToMenuShowTimeSale(boolean isFirstToMenuShowTimeSale){
		this.isFirstToMenuShowTimeSale = isFirstToMenuShowTimeSale;
	}
	
	public boolean isUsingGL20(){
		return useGL20;
	}
	
	public void useGL20(){
		useGL20 = true;
	}
	
	public void unuseGL20(){
		useGL20 = false;
	}

	/**
	 * Once ads are off, addInterrupt runs callbacks straight away; nothing here turns ads back on.
	 */
	public void setNoAD(){
		hasAD = false;
	}

	public boolean isHasAd(){
		return hasAD;
	}
	
	public void setHasMoreGame(boolean hasMoreGame){
		this.hasMoreGame = hasMoreGame;
	}
	
	public boolean hasMoreGame(){
		return hasMoreGame;
	}
	
	public void setUnLock(){
		NoLock = true;
	}
	
	/**
	 * hasNetwork, addInterrupt and the notification methods all depend on this activity.
	 */
	public void setActivity(Activity act){
		activity = act;
	}
	
	public Activity getActivity(){
		return activity;
	}
	
	public void setLastPartAndIdx(int partid, int idx){
		lastPartId = partid;
		lastIdx = idx;
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. Without an activity it returns false,
	 * and forceUseSignIn skips the check.
	 */
	public boolean hasNetwork(){
		if(forceUseSignIn)
			return true;
		if(activity!=null){
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		     NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		     for(NetworkInfo net : networkInfo){
		    	 if(net.getState() == NetworkInfo.State.CONNECTED){
		    		 return true;
		    	 }
		     }
		}
		return false;
	}
	
	/**
	 * Divides GameData's current time by 86400, which turns a count in seconds into whole days;
	 * for example 172800 gives 2, and any time within the same day gives the same value.
	 */
	public long getCurrentDate(){
		return getGameData().getCurrentTime()/60/60/24;
	}
	
	/**
	 * Created lazily without locking. After releaseInstance, the next call builds a fresh manager
	 * with default fields and no loaded config.
	 */
	public static GameManager getInstance() {
		if (instance == null)
			instance = new GameManager();
		return instance;
	}
	
	public void setForceUseSignIn(){
		forceUseSignIn = true;
	}
	
	/**
	 * destroy clears references and disposes the sprite batch before the static reference is
	 * dropped.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

	public void setPerformance(int perf) {
		performance = perf;
	}

	public int getPerformance() {
		return performance;
	}

	private GameManager() {
	}
	
	/**
	 * Must run before any method that reads parts, such as getGamePart, hasLevel or isLock,
	 * because parts stays null until here. A second call reuses the existing parts and puts each
	 * config again.
	 */
	public void loadConfig() {
		if (parts == null)
			parts = new GamePart[2];

		FileHandle fh = Gdx.files.internal(StaticValue.CONFIG_FILE_PATH);
		XmlReader reader = new XmlReader();
		try {
			// Level elements are searched at any depth under the LevelConfig child of the root.
			Array<Element> levels = reader.parse(fh).getChildByName("LevelConfig")
					.getChildrenByNameRecursively("Level");
			for (int i = 0; i < levels.size; ++i) {
				Element level = levels.get(i);
				// Entries with an empty index are skipped, so they never reach a part.
				if (level.getAttribute("index_of_level_in_part").equals(""))
					continue;

				// A missing part_id defaults to 1; the value must be 1 or 2 to fit the parts
				// array.
				int part_id = level.getIntAttribute("part_id", 1);
				// The first level seen for a part creates its GamePart at slot part_id - 1; later
				// levels with the same id reuse it.
				GamePart part = getGamePart(part_id);
				if (part == null) {
					part = new GamePart();
					part.setPartId(part_id);
					parts[part_id - 1] = part;
				}
				LevelConfig tmpConfig = new LevelConfig();
				tmpConfig.setPartId(part.getPartId());
				// This index becomes the key for putLevelConfig below and for every later lookup
				// by part and idx.
				tmpConfig.setIdx(level.getIntAttribute("index_of_level_in_part", 1));
				tmpConfig.setLevelId(level.getIntAttribute("level_id"));
				tmpConfig.setLevelName(level.getAttribute("name"));
				
				String timeoutStr = level.getAttribute("timeout");
				float timeout = 0;
				// The literal text "null" means no timeout and is stored as 0.
				if(timeoutStr!=null && !timeoutStr.equals("null"))
					timeout = Float.parseFloat(timeoutStr);
				tmpConfig.setTimeout(timeout);
				
				// The six grade thresholds default to 0 when absent.
				tmpConfig.setEvaluateS(level.getFloatAttribute("evaluate_s", 0));
				tmpConfig.setEvaluateA(level.getFloatAttribute("evaluate_a", 0));
				tmpConfig.setEvaluateB(level.getFloatAttribute("evaluate_b", 0));
				tmpConfig.setEvaluateC(level.getFloatAttribute("evaluate_c", 0));
				tmpConfig.setEvaluateD(level.getFloatAttribute("evaluate_d", 0));
				tmpConfig.setEvaluateE(level.getFloatAttribute("evaluate_e", 0));

				tmpConfig.setTip(level.getAttribute("tip", "no tip!"));
				tmpConfig.setErrorStr1(level.getAttribute("error_str1", "no error1!"));
				tmpConfig.setErrorStr2(level.getAttribute("error_str2", "no error2!"));
				tmpConfig.setErrorStr3(level.getAttribute("error_str3", "no error3!"));
				
				part.putLevelConfig(tmpConfig.getIdx(), tmpConfig);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwarded to the level only while the game screen is current, so a pause on other screens
	 * does nothing.
	 */
	public void pause() {
		if(currentScreenId==StaticValue.SCREEN_GAME && gameLevel!=null){
			gameLevel.pause();
		}
	}

	public void resume() {
		if(currentScreenId==StaticValue.SCREEN_GAME  && gameLevel!=null){
			gameLevel.resume();
		}
	}

	/**
	 * Loaded from storage on first access; every counter and unlock check goes through this one
	 * instance.
	 */
	public GameData getGameData() {
		if (gameData == null) {
			gameData = new GameData();
			gameData.loadData();
		}
		return gameData;
	}

	public void registerGame(Game game) {
		this.game = game;
	}
	
	public void setGameResult(GameResult result) {
		this.gameResult = result;
	}

	/**
	 * Throws if partId is outside 1..2 or its part was never loaded; otherwise returns whatever
	 * GamePart holds for idx.
	 */
	public LevelConfig getLevelConfigByPartAndIdx(int partId, int idx) {
		return parts[partId - 1].getLevelConfig(idx);
	}

	public void setGamePart(int partId, int idx) {
		gamePart = parts[partId - 1];
		this.idx = idx;
	}

	public GamePart getGamePart(int partId) {
		return parts[partId - 1];
	}

	/**
	 * Timers are cleared before any screen work, even when no screen ends up being built.
	 */
	public void realChangeScreen(int screenId) {
		TimerManager.getInstance().clearAllTimer();
		BaseScreen tmpScreen = null;
		switch (screenId) {
		case StaticValue.SCREEN_LOADING:
			tmpScreen = new LoadingScreen();
			currentScreenId = screenId;
			break;

		case StaticValue.SCREEN_MENU:
			tmpScreen = new MenuScreen();
			currentScreenId = screenId;
			break;

		case StaticValue.SCREEN_FIRST_SELECT:
			tmpScreen = new FirstSelectScreen();
			currentScreenId = screenId;
			break;

		case StaticValue.SCREEN_SECOND_SELECT:
			// Screens that need prepared state are built only when that state exists. Otherwise
			// tmpScreen stays null, and the current screen and id are kept.
			if (gamePart != null) {
				tmpScreen = new SecondSelectScreen(gamePart, idx);
				currentScreenId = screenId;
			}
			break;

		case StaticValue.SCREEN_TIP:
			if (levelTip != null) {
				tmpScreen = new TipScreen(levelTip);
				currentScreenId = screenId;
			}
			break;

		case StaticValue.SCREEN_TUTORIAL:
			if (levelTutorial != null) {
				tmpScreen = new TutorialScreen(levelTutorial);
				currentScreenId = screenId;
			}
			break;

		case StaticValue.SCREEN_GAME:
			if (gameLevel != null) {
				tmpScreen = new GameScreen(gameLevel);
				currentScreenId = screenId;
			}
			break;

		case StaticValue.SCREEN_EVALUATE:
			if (gameResult != null) {
				tmpScreen = new EvaluateScreen(gameResult);
				currentScreenId = screenId;
				// The result is consumed here, so switching to the evaluate screen again without a
				// new finishLevel does nothing.
				gameResult = null;
			}
			break;
		case StaticValue.SCREEN_SHOP:
			tmpScreen = new ShopScreen(lastPartId, lastIdx);
			currentScreenId = screenId;
			break;
		case StaticValue.SCREEN_SHOP2:
			tmpScreen = new ShopScreen(0, 0);
			currentScreenId = screenId;
			break;

		// An unknown id builds nothing and leaves the current screen in place.
		default:
			System.out.println("场景类型错误, id = " + screenId);
		}

		// The old screen is disposed before the new one is set, and input is then routed to the
		// new screen's processor.
		if (tmpScreen != null) {
			if (screen != null) {
				screen.dispose();
				screen = null;
			}
			screen = tmpScreen;
			game.setScreen(screen);
			Gdx.input.setInputProcessor(screen.getInputProcessor());
		}
	}

	/**
	 * Shows a TransScreen carrying the target id instead of the target itself. Unlike
	 * realChangeScreen, it leaves currentScreenId and the input processor unchanged, and it asks
	 * the JVM for a garbage collection after the swap.
	 */
	public void changeScreen(int screenId) {
		TimerManager.getInstance().clearAllTimer();
		BaseScreen tmpScreen = new TransScreen(screenId);

		if (tmpScreen != null) {
			if (screen != null) {
				screen.dispose();
				screen = null;
			}
			screen = tmpScreen;
			game.setScreen(screen);
			
			System.gc();
		}
	}

	/**
	 * Stores the tip for SCREEN_TIP; unlike the loaders below, it does not change currentLevel.
	 */
	public void loadLevelTip(LevelConfig config) {
		levelTip = new LevelTip(config);
		isfinish = false;
	   
	}

	/**
	 * Picks the tutorial class by level id. Ids missing from the switch, such as 10, 17 and 21,
	 * only print a message and keep the previous tutorial, although currentLevel already holds the
	 * new id.
	 */
	public void loadLevelTutorial(LevelConfig config) {
		currentLevel = config.getLevelId();
		switch (config.getLevelId()) {
		case 1:
			levelTutorial = new StealWalletTutorial(config);
			isfinish = false;
			break;
		case 2:
			levelTutorial = new SafeTutorial(config);
			isfinish = false;
			break;
		case 3:
			levelTutorial = new PryDoorTutorial(config);
			isfinish = false;
			break;
		case 4:
			levelTutorial = new PhotographTutorial(config);
			isfinish = false;
			break;
		case 5:
			levelTutorial = new StealCarTutorial(config);
			isfinish = false;
			break;
		case 6:
			levelTutorial = new ClimbStairsTutorial(config);
			isfinish = false;
			break;
		case 7:
			levelTutorial = new ClimbRopeTutorial(config);
			isfinish = false;
			break;
		case 8:
			levelTutorial = new CreditCardTutorial(config);
			isfinish = false;
			break;
		case 9:
			levelTutorial = new RememberFaceTutirial(config);
			isfinish = false;
			break;
		case 11:
			levelTutorial = new OpenLockTutorial(config);
			isfinish = false;
			break;
		case 12:
			levelTutorial = new TakeThiefHandTutorial(config);
			isfinish = false;
			break;
		case 13:
			levelTutorial = new CrackOfDoorTutorial(config);
			isfinish = false;
			break;
		case 14:
			levelTutorial = new TakeThiefHandTutorial(config);
			isfinish = false;
			break;
		case 15:
			levelTutorial = new InfraredRayTutorial(config);
			isfinish = false;
			break;
		case 16:
			levelTutorial = new CoinOrDiamondTutorial(config);
			isfinish = false;
			break;
		case 18:
			levelTutorial = new CutWireTutorial(config);
			isfinish = false;
			break;
		case 19:
			levelTutorial = new MazeTutorial(config);
			isfinish = false;
			break;
		case 20:
			levelTutorial = new ThrowPacketTutorial(config);
			isfinish = false;
			break;
		case 22:
			levelTutorial = new SeparateMoneyTutorial(config);
			isfinish = false;
			break;
		case 23:
			levelTutorial = new InsertKeyTutorial(config);
			isfinish = false;
			break;
		default: {
			System.out.println("GameLevelTutorial:关卡id错误，请检查关卡id!!!");
		}
		}
	}

	/**
	 * Uses the same id table as loadLevelTutorial to build the playable level that
	 * realChangeScreen wraps in a GameScreen. An unknown id leaves the previous gameLevel in place
	 * while currentLevel takes the new id, and isfinish is reset only on a match.
	 */
	public void loadLevel(LevelConfig config) {
		currentLevel = config.getLevelId();
		
		switch (config.getLevelId()) {
		case 1:
			gameLevel = new StealWalletLevel(config);
			isfinish = false;
			break;
		case 2:
			gameLevel = new SafeLevel(config);
			isfinish = false;
			break;
		case 3:
			gameLevel = new PryDoorLevel(config);
			isfinish = false;
			break;
		case 4:
			gameLevel = new PhotographLevel(config);
			isfinish = false;
			break;
		case 5:
			gameLevel = new StealCarLevel(config);
			isfinish = false;
			break;
		case 6:
			gameLevel = new ClimbStairsLevel(config);
			isfinish = false;
			break;
		case 7:
			gameLevel = new ClimbRopeLevel(config);
			isfinish = false;
			break;
		case 8:
			gameLevel = new CreditCardLevel(config);
			isfinish = false;
			break;
		case 9:
			gameLevel = new RememberFaceLevel(config);
			isfinish = false;
			break;
		case 11:
			gameLevel = new OpenLockLevel(config);
			isfinish = false;
			break;
		case 12:
			gameLevel = new TakeThiefHandLevel(config);
			isfinish = false;
			break;
		case 13:
			gameLevel = new CrackOfDoorLevel(config);
			isfinish = false;
			break;
		case 14:
			gameLevel = new TakeValuableThingLevel(config);
			isfinish = false;
			break;
		case 15:
			gameLevel = new InfraredRayLevel(config);
			isfinish = false;
			break;
		case 16:
			gameLevel = new CoinOrDiamondLevel(config);
			isfinish = false;
			break;
		case 18:
			gameLevel = new CutWireLevel(config);
			isfinish = false;
			break;
		case 19:
			gameLevel = new MazeLevel(config);
			isfinish = false;
			break;
		case 20:
			gameLevel = new ThrowPacketLevel(config);
			isfinish = false;
			break;
		case 22:
			gameLevel = new SeparateMoneyLevel(config);
			isfinish = false;
			break;
		case 23:
			gameLevel = new InsertKeyLevel(config);
			isfinish = false;
			break;
		default: {
			System.out.println("GameLevel:关卡id错误，请检查关卡id!!!");
		}
		}
	}

	
	public int getCurrentLevelNum(){
		return currentLevel;
	}
	
	/**
	 * Returns false for an unloaded part instead of throwing; partId still has to be 1 or 2.
	 */
	public boolean hasLevel(int partId, int idx) {
		if(parts[partId-1]==null)
			return false;
		return (parts[partId-1].getLevelConfig(idx)!=null);
	}
	
	
	/**
	 * Checks in order: the global unlock flag, the saved unlock for this level, then a fixed table
	 * of requirements for parts 1 and 2 at indexes 1 to 10. In the first two cases, partId, idx
	 * and needNum keep LockInfo's defaults. Unknown positions print a message and return that
	 * default object as well.
	 */
	public LockInfo getLockInfo(int partId, int idx){
		LockInfo rs = new LockInfo();
		if(NoLock){
			rs.lockType = LockInfo.NEED_NONE;
			rs.isLocked = false;
		}else{
			if(getGameData().isUnlock(partId, idx)){
				rs.lockType = LockInfo.NEED_NONE;
				rs.isLocked = false;
			}else{
				// Table example: part 1 index 8 needs 3 S grades and, through isLock, a best
				// result on index 7.
				if(partId==1){
					switch (idx) {
					case 1:
						rs.lockType = LockInfo.NEED_NONE;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 2:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 3:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 4:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 5:
						rs.lockType = LockInfo.NEED_A;
						rs.needNum = 1;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 6:
						rs.lockType = LockInfo.NEED_A;
						rs.needNum = 2;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 7:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 8:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 3;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 9:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 10:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 8;
						rs.partId = 1;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					default: //表明未制作的
						System.out.println("解锁判定关卡错误PartId(" + partId + ") idx(" + idx + ")");
					}
				}
				// Part 2 index 1 has idx 1, so isLock checks only its grade count and not the last
				// level of part 1.
				if(partId == 2){
					switch (idx) {
					case 1:
						rs.lockType = LockInfo.NEED_A;
						rs.needNum = 4;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 2:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 3:
						rs.lockType = LockInfo.NEED_A;
						rs.needNum = 6;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 4:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 5:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 6:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 10;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 7:
						rs.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 8:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 14;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 9:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 16;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					case 10:
						rs.lockType = LockInfo.NEED_S;
						rs.needNum = 18;
						rs.partId = 2;
						rs.idx = idx;
						rs.isLocked = isLock(rs);
						return rs;
					default: //表明未制作的
						System.out.println("解锁判定关卡错误PartId(" + partId + ") idx(" + idx + ")");
					}
				}
			}
		}
		
		return rs;
	}
	
	//所有的解锁条件都基于 完成的就不用解锁，没有完成的就和上一关有关系
	public boolean isLock(LockInfo lockInfo){
		// Returns true unless the rule in lockType is met. For NEED_S and NEED_A with idx above 1,
		// it rewrites lockInfo.lockType to NEED_PREV_LEVEL_SUCCESS when the grade count is enough
		// but the previous level has no best data, so callers see the condition that remains.
		boolean rs = true;
		switch (lockInfo.lockType) {
		case LockInfo.NEED_NONE:
			rs = false;
			break;
		case LockInfo.NEED_S:
		{
			// Index 1 has no previous level in its part, so only the grade count matters.
			if(lockInfo.idx==1){
				int betterThanS = getGameData().getSNum();
				if(betterThanS>=lockInfo.needNum){
					rs = false;
				}
			}else{
				// The previous level must exist in the loaded config, because its part and index
				// are read from the returned object.
				LevelConfig config2 = getLevelConfigByPartAndIdx(lockInfo.partId, lockInfo.idx-1);
				LevelBestData d2 = getGameData().getLevelBestData(config2.getPartId(), config2.getIdx());
				int betterThanS = getGameData().getSNum();
				if(betterThanS>=lockInfo.needNum){
					if(d2!=null)
						rs = false;
					else
						lockInfo.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
				}
			}
		}
			break;
		case LockInfo.NEED_A:
		{
			if(lockInfo.idx==1){
				// S grades also count toward an A requirement: with needNum 2, one A and one S
				// make 2 and pass.
				int betterThanA = getGameData().getANum()+getGameData().getSNum();
				if(betterThanA>=lockInfo.needNum){
					rs = false;
				}
			}else{
				LevelConfig config1 = getLevelConfigByPartAndIdx(lockInfo.partId, lockInfo.idx-1);
				LevelBestData d1 = getGameData().getLevelBestData(config1.getPartId(), config1.getIdx());
				int betterThanA = getGameData().getANum()+getGameData().getSNum();
				if(betterThanA>=lockInfo.needNum){
					if(d1!=null)
						rs = false;
					else
						lockInfo.lockType = LockInfo.NEED_PREV_LEVEL_SUCCESS;
				}
			}
		}
			break;
		case LockInfo.NEED_PREV_LEVEL_SUCCESS:
			// Index 1 is always open under this rule; any other index needs saved best data on the
			// previous level.
			if(lockInfo.idx!=1){
				LevelConfig config3 = getLevelConfigByPartAndIdx(lockInfo.partId, lockInfo.idx-1);
				LevelBestData d3 = getGameData().getLevelBestData(config3.getPartId(), config3.getIdx());
				if(d3!=null)
					rs = false;
			}else{
				rs = false;
			}
			break;
		default:
			break;
		}
		
		return rs;
	}
	
	public boolean isGameLevelFinish() {
		return isfinish;
	}

	/**
	 * The result must be stored before changeScreen, because SCREEN_EVALUATE is built from
	 * gameResult and builds nothing while it is null. isfinish turns true only after the switch
	 * has started.
	 */
	public void finishLevel(GameResult result) {
		SoundEffectManager.getInstance().unloadSoundByLevelId(result.getCurrentLevel());
		setGameResult(result);
		getInstance().changeScreen(StaticValue.SCREEN_EVALUATE);
		isfinish = true;
	}
	
	public float getStrengthTime(){
		return leftTimeToGetStrength;
	}
	
	/**
	 * Refills whole points for the time since the last refill, and only while strength is below
	 * the cap.
	 */
	public void calcStrength(){
		GameData gd = getGameData();

		int s = gd.getStrength();
		if(s<maxStrength){
			long ctime = getGameData().getCurrentTime();
			long ltime = getGameData().getLastTime();
			long delta = ctime-ltime;
			// Computed from the old last time, so it goes negative once a point is due and stays
			// negative until the next call.
			leftTimeToGetStrength = timeToGiveStrength-delta;
			if(delta>=timeToGiveStrength){
				// Example: delta 300 gives ds 2. Last time moves forward 240, so the remaining 60
				// count toward the next point, and strength rises by 2 but never past 20.
				int ds = (int) (delta/timeToGiveStrength);
				ltime += ds*timeToGiveStrength;
				gd.setStrength(Math.min(maxStrength, gd.getStrength()+ds));
				gd.setLastTime(ltime);
			}
		}
	}
	
	/**
	 * In power-free mode every request succeeds and nothing is deducted. Otherwise the spend fails
	 * without change when strength is below num.
	 */
	public boolean consumeStrength(int num){
		GameData gd = getGameData();
		if(!gd.isPowerFree()){
			int s = gd.getStrength();
			if(s<num)
				return false;
			else{
				// Spending from full starts the refill clock now, not at the last refill.
				if(s>=maxStrength)
					gd.setLastTime(gd.getCurrentTime());
				gd.setStrength(s-num);
				return true;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * num may be negative; a change that would push keys below zero is refused, and nothing is
	 * written.
	 */
	public boolean addKey(int num){
		GameData gd = getGameData();
		
		int s = gd.getKeyNum();
		if((s+num)<0)
			return false;
		else
			gd.setKeyNum(s+num);
		return true;
		
	}
	
	/**
	 * Fails without change when fewer than num keys remain.
	 */
	public boolean consumeKey(int num){
		GameData gd = getGameData();
		
		int s = gd.getKeyNum();
		if(s<num)
			return false;
		else
			gd.setKeyNum(s-num);
		return true;
		
	}
	
	/**
	 * Same rule as addKey. There is no cap at maxStrength here, so strength can rise above the
	 * value that calcStrength refills to.
	 */
	public boolean addStrength(int num) {
		GameData gd = getGameData();

		int s = gd.getStrength();
		if ((s + num) < 0)
			return false;
		else
			gd.setStrength(s + num);
		return true;
	}

	/**
	 * Drops references to the game, screens, levels and data, and frees the batch's GL resources.
	 */
	private void destroy() {
		game = null;
		gamePart = null;
		levelTutorial = null;
		gameLevel = null;
		gameResult = null;
		parts = null;
		screen = null;
		gameData = null;
		if(batch!=null){
			batch.dispose();
		}
	}
	
	/**
	 * Back presses go to whatever screen is held, which is a TransScreen right after changeScreen.
	 */
	public void onBack(){
		if(screen!=null){
			screen.backDown();
		}
	}
	
	public boolean isFirstOpen(){
		return getGameData().isFirstOpen();
	}
	
	public void setIsFirstOpen(boolean flag){
		getGameData().setFirstOpen(flag);
	}
	
	public boolean getCacheFirstOpen(){
		return cacheFirstOpen;
	}
	
	public void setCacheFirstOpen(boolean flag){
		cacheFirstOpen = flag;
	}

	/**
	 * Each call counts one interruption while ads are on. From the second call on, a full-screen ad
	 * shows if one is ready, and the callback then runs from the ad's close listener. Every other
	 * path runs the callback straight away.
	 */
	public void addInterrupt(final KCallback callback) {
		if(getInstance().isHasAd()==true){
			interrupt_count++;
			if(interrupt_count>=2&&com.doodlemobile.gamecenter.Platform.isFullScreenSmallIsReady()){
				// Two close listeners are registered. Each runs the callback and logs its own
				// analytics event, and only the first also resumes TimerManager.
				com.doodlemobile.gamecenter.Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
					@Override
					public void onAdmobFullClosed() {
						TimerManager.getInstance().resume();
						FlurryCounter.flurryLogViewAdmobAdsShow();
						if(callback!=null){
							callback.onCallback();
						}
					}
				});
				com.doodlemobile.gamecenter.Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
					@Override
					public void onFullSCreenClosed() {
						FlurryCounter.flurryLogViewDoodleAdsShow();
						if(callback!=null){
							callback.onCallback();
						}
					}
				});
				com.doodlemobile.gamecenter.Platform.getHandler(getInstance().getActivity()).sendEmptyMessage(9);
				// The counter resets only when an ad is shown. If no ad is ready, it keeps
				// counting, and the next interruption with an ad ready shows it.
				interrupt_count = 0;
			}else{
				if(callback!=null)
					callback.onCallback();
			}
		}else{
			if(callback!=null)
				callback.onCallback();
		}
	}



    /**
     * Always true, so the extra notification branches below always run outside desktop mode.
     */
    public boolean hasNotification() {
        return true;
    }

    /**
     * There is no bounds check, so a negative delta can take coins below zero.
     */
    public void addMoney(int deltaMoney){
        int oldCoinNum = GameManager.getInstance().getGameData().getCoinNum();
        GameManager.getInstance().getGameData().setCoinNum(oldCoinNum+deltaMoney);
    }

    /**
     * Deducts only when the balance covers the full amount; an exactly equal amount succeeds and
     * leaves 0.
     */
    public boolean consumeMoney(int money) {
        int oldCoinNum = GameManager.getInstance().getGameData().getCoinNum();
        if (money <= oldCoinNum){
            GameManager.getInstance().getGameData().setCoinNum(oldCoinNum-money);
            return true;
        }else{
            return false;
        }
    }

	/**
	 * Cancels the same ids 0, 1 and 2 that setThiefGameNotification schedules; activity must be a
	 * MainActivity.
	 */
	public void cancelThiefGameNotification(){
		if(!isDesktop){
			((MainActivity)activity).internalCancelNotification(2);
			if(GameManager.getInstance().hasNotification()) {
				((MainActivity)activity).internalCancelNotification(0);
				((MainActivity)activity).internalCancelNotification(1);
			}
		}
	}
	
	/**
	 * Schedules id 2 three days out (259200000 ms) and id 1 with no delay. Id 0 is set only when
	 * strength is 1 or less, timed for when refills reach maxStrength: with strength 1 and 30
	 * units since the last refill, (20-1)*120-30 = 2250, passed as 2250000 ms. It reads the
	 * gameData field directly, so getGameData must have run earlier.
	 */
	public void setThiefGameNotification() {
		if(!isDesktop){
			((MainActivity)activity).internalSetNotification(2, 3*24*60*60*1000, "Thief King", "You have gone away for a long time, the police is happy now!");
			if(GameManager.getInstance().hasNotification()) {
				((MainActivity)activity).internalSetNotification(1, 0, "Thief King", "Come\u00a0back\u00a0to\u00a0claim\u00a0new\u00a0bonus!");
				long lt = gameData.getLastTime();
				long ct = gameData.getCurrentTime();
				long delta = ct-lt;
				if(gameData.getStrength()<=1) {
					long delay = (maxStrength-gameData.getStrength())*timeToGiveStrength-delta;
					((MainActivity)activity).internalSetNotification(0, delay*1000, "Thief King", "Full lives now, come back to play!");
				}
			}
		}
	}
	
	/**
	 * The daily-bonus flag is in memory only; showDailyBonus is the same as
	 * setShowDailyBonus(true).
	 */
	public void showDailyBonus(){
		dailyBonus = true;
	}
	
	public void setShowDailyBonus(boolean flag){
		dailyBonus = flag;
	}
	
	public boolean isShowDailyBonus(){
		return dailyBonus;
	}
}
