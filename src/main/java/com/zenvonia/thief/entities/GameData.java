/*
 * GameData holds the player's progress and settings in memory and mirrors each value into the
 * libGDX Preferences store named "ThiefData". loadData fills every field from that store, with a
 * default for each missing key, and each setter updates its field and then writes and flushes that
 * one key. Per-level best grades live in a map that is saved as one "part:idx:grade;" string.
 * Unlock flags live in a 2x10 grid that is saved as a comma list. checkGameResult compares a
 * finished result with the stored best, keeps improvements, and reports analytics events through
 * FlurryCounter.
 */
package com.zenvonia.thief.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GameData {

	/**
	 * Start of the power-free period in seconds, the unit getCurrentTime returns;
	 * getPowerFreeLeftTime adds a fixed 600 seconds to it.
	 */
	private long powerFreeStartTime;

	private int strength;
	private long lastTime;

	private int keyNum;
	private int coinNum;
	private boolean isFirstOpen;

	private boolean isFirstGameEnd;
	private boolean isNotClickMoreGame;
	private boolean adFree; // 免广告
	private boolean hasSound; // 是否有音效
	private boolean hasMusic; // 是否有背景音乐
	private boolean hasNotification; // 是否有通知

	private boolean isFirstPassLevel; // 是否是第一次通关

	private long lastRefreshSaleTime; // 上次刷新促销品的时间

	private boolean isTimeSaleStart;

	private boolean hasDailyBonus;

	private boolean hasPart2Open;
	/**
	 * 限时销售的开始时间
	 */
	private long timeSaleStartTime;
	private boolean isPowerFree;
	private boolean hasTimeSale;

	/**
	 * Key is idx for part 1 (1..10) and idx + 10 for part 2 (11..20), so part 2 idx 1 is stored
	 * under key 11. This differs from the 0-based index used by levelPlayTimes.
	 */
	private Map<Integer, LevelBestData> levelBestData;
	/**
	 * Indexed by getLevelIdxByPartIdAndIdx: 0..9 for part 1 and 10..19 for part 2; any index
	 * outside 0..19 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] levelPlayTimes = new int[20];

	/**
	 * Starts at 1 and is reset to 1 by loadData when no value is saved.
	 */
	private int part_1_last_play_idx = 1;
	private int part_2_last_play_idx = 1;

	/**
	 * loadData sets -1 when nothing has been saved yet.
	 */
	private int maxLevel;

	/**
	 * Row partid - 1, column idx - 1; a cell value of 1 means unlocked, and every other value
	 * reads as locked.
	 */
	private int[][] unlockInfo = new int[2][10];

	public GameData() {
		levelBestData = new HashMap<Integer, LevelBestData>();
	}

	/**
	 * Writes the grid row by row with a comma after each value, so part 1 comes first and there is
	 * a trailing comma, e.g. "1,0,...,0,". parseUnlockInfoFromString depends on this order.
	 */
	private String unlockInfo2String() {
		String rs = "";
		for (int i = 0; i < unlockInfo.length; i++) {
			for (int j = 0; j < unlockInfo[0].length; j++) {
				rs += unlockInfo[i][j];
				rs += ",";
			}
		}
		return rs;
	}

	/**
	 * Rebuilds the grid from the row-by-row list, so part 2 idx 3 reads entry 1 * 10 + 2 = 12.
	 * split drops the trailing empty piece. A list with fewer than 20 entries or with a non-number
	 * throws, and the rest of loadData is not reached.
	 */
	private void parseUnlockInfoFromString(String unlockinfo) {
		String[] rs = unlockinfo.split(",");
		for (int i = 0; i < unlockInfo.length; i++) {
			for (int j = 0; j < unlockInfo[0].length; j++) {
				unlockInfo[i][j] = Integer.parseInt(rs[i * unlockInfo[0].length
						+ j]);
			}
		}
	}

	/**
	 * partid and idx are 1-based; values outside 1..2 and 1..10 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isUnlock(int partid, int idx) {
		return unlockInfo[partid - 1][idx - 1] == 1;
	}

	/**
	 * Marks the cell, logs a key-use event for its 0-based level index, then saves the whole grid,
	 * not just the changed cell.
	 */
	public void unlock(int partid, int idx) {
		unlockInfo[partid - 1][idx - 1] = 1;
		// 用钥匙
		int levelIdx = getLevelIdxByPartIdAndIdx(partid, idx);
		FlurryCounter.flurryLogStageKeyUse(levelIdx);

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putString("unlockInfo", unlockInfo2String());
		prefs.flush();
	}

	/**
	 * Missing or empty saved data leaves every level locked.
	 */
	private void loadUnlock() {
		String tmp = Gdx.app.getPreferences("ThiefData").getString(
				"unlockInfo", "");
		if (!tmp.equals("")) {
			parseUnlockInfoFromString(tmp);
		} else {
			for (int i = 0; i < unlockInfo.length; i++) {
				for (int j = 0; j < unlockInfo[0].length; j++) {
					unlockInfo[i][j] = 0;
				}
			}
		}
	}

	/**
	 * Reads keys "levelPlayTimes0" through "levelPlayTimes19", one per array slot, with 0 for any
	 * that are missing.
	 */
	private void loadLevelPlayTimes() {
		for (int i = 0; i < levelPlayTimes.length; i++) {
			Preferences prefs = Gdx.app.getPreferences("ThiefData");
			levelPlayTimes[i] = prefs.getInteger("levelPlayTimes" + i, 0);
		}
	}

	private void loadIsPowerFree() {
		isPowerFree = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isPowerFree", false);
	}

	private void loadPowerFreeStartTime() {
		powerFreeStartTime = Gdx.app.getPreferences("ThiefData").getLong(
				"powerFreeStartTime", 0L);
	}

	private void loadStrength() {
		strength = Gdx.app.getPreferences("ThiefData").getInteger("strength", 0);
	}

	private void loadLastTime() {
		lastTime = Gdx.app.getPreferences("ThiefData").getLong("lastTime", 0L);
	}

	private void loadKeyNum() {
		keyNum = Gdx.app.getPreferences("ThiefData").getInteger("keyNum", 0);
	}

	private void loadCoinNum() {
		coinNum = Gdx.app.getPreferences("ThiefData").getInteger("coinNum", 0);
	}

	private void loadIsFirstOpen() {
		isFirstOpen = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isFirstOpen", true);
	}

	private void loadIsFirstGameEnd() {
		isFirstGameEnd = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isFirstGameEnd", true);
	}

	private void loadIsNotClickMoreGame() {
		isNotClickMoreGame = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isNotClickMoreGame", true);
	}

	private void loadAdFree() {
		adFree = Gdx.app.getPreferences("ThiefData").getBoolean("adFree", false);
	}

	private void loadHasSound() {
		hasSound = Gdx.app.getPreferences("ThiefData").getBoolean("hasSound",
				true);
	}

	private void loadHasMusic() {
		hasMusic = Gdx.app.getPreferences("ThiefData").getBoolean("hasMusic",
				true);
	}

	private void loadLastRefreshSaleTime() {
		lastRefreshSaleTime = Gdx.app.getPreferences("ThiefData").getLong(
				"lastRefreshSaleTime", 0L);
	}

	private void loadPart1LastPlayIdx() {
		part_1_last_play_idx = Gdx.app.getPreferences("ThiefData").getInteger(
				"part_1_last_play_idx", 1);
	}

	private void loadPart2LastPlayIdx() {
		part_2_last_play_idx = Gdx.app.getPreferences("ThiefData").getInteger(
				"part_2_last_play_idx", 1);
	}

	private void loadHasNotification() {
		hasNotification = Gdx.app.getPreferences("ThiefData").getBoolean(
				"hasNotification", true);
	}

	private void loadIsTimeSaleStart() {
		isTimeSaleStart = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isTimeSaleStart", false);
	}

	private void loadTimeSaleStartTime() {
		timeSaleStartTime = Gdx.app.getPreferences("ThiefData").getLong(
				"timeSaleStartTime", 0L);
	}

	private void loadHasTimeSale() {
		// Defaults to true, unlike isTimeSaleStart, which defaults to false.
		hasTimeSale = Gdx.app.getPreferences("ThiefData").getBoolean(
				"hasTimeSale", true);
	}

	private void loadIsFirstPassLevel() {
		isFirstPassLevel = Gdx.app.getPreferences("ThiefData").getBoolean(
				"isFirstPassLevel", true);
	}

	private void loadHasPart2Open() {
		hasPart2Open = Gdx.app.getPreferences("ThiefData").getBoolean(
				"hasPart2Open", false);
	}

	private void loadMaxLevel() {
		maxLevel = Gdx.app.getPreferences("ThiefData").getInteger("maxLevel",
				-1);
	}

	private void loadHasDailyBonus() {
		// The key "hasDailyBouns" must match the one setHasDailyBonus writes; changing the
		// spelling in only one place would make the saved flag read back as false.
		hasDailyBonus = Gdx.app.getPreferences("ThiefData").getBoolean(
				"hasDailyBouns", false);
	}

	/**
	 * Must run before the getters are trusted: until then the fields hold Java defaults, such as
	 * false for isFirstOpen, instead of the saved or documented defaults. The load calls do not
	 * depend on each other, but an unlock or level-data string that fails to parse throws here.
	 */
	public void loadData() {
		loadIsPowerFree();
		loadPowerFreeStartTime();

		loadUnlock();
		loadStrength();
		loadKeyNum();
		loadCoinNum();
		loadLastTime();

		loadIsFirstOpen();
		loadIsFirstGameEnd();
		loadIsNotClickMoreGame();
		loadAdFree();
		loadHasSound();
		loadHasMusic();
		loadLastRefreshSaleTime();

		loadPart1LastPlayIdx();
		loadPart2LastPlayIdx();

		loadHasNotification();

		// Clears the map and rebuilds it from "level_data", so calling loadData again does not
		// duplicate entries.
		loadLevelData();
		loadLevelPlayTimes();
		loadHasTimeSale();
		loadIsTimeSaleStart();
		loadTimeSaleStartTime();
		loadIsFirstPassLevel();
		loadMaxLevel();
		loadHasPart2Open();
		loadHasDailyBonus();
	}

	public boolean hasDailyBonus() {
		return hasDailyBonus;
	}

	public void setHasDailyBonus(boolean hasDailyBonus) {
		this.hasDailyBonus = hasDailyBonus;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasDailyBouns", this.hasDailyBonus);
		prefs.flush();
	}

	public boolean hasPart2Open() {
		return hasPart2Open;
	}

	public void setPart2Open(boolean hasPart2Open) {
		this.hasPart2Open = hasPart2Open;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasPart2Open", hasPart2Open);
		prefs.flush();
	}

	public boolean isPowerFree() {
		return isPowerFree;
	}

	public void setPowerFree(boolean isPowerFree) {
		this.isPowerFree = isPowerFree;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isPowerFree", this.isPowerFree);
		prefs.flush();
	}

	public long getPowerFreeStartTime() {
		return powerFreeStartTime;
	}

	public void setPowerFreeStartTime(long powerFreeStartTime) {
		this.powerFreeStartTime = powerFreeStartTime;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putLong("powerFreeStartTime", this.powerFreeStartTime);
		prefs.flush();
	}

	/**
	 * Seconds left in the power-free period: start + 600 - now. For example, start 1000 and now
	 * 1300 give 300. The value goes negative once the period has passed, so callers must compare
	 * it with zero themselves.
	 */
	public long getPowerFreeLeftTime() {
		return getPowerFreeStartTime() + 10 * 60 - getCurrentTime();
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("maxLevel", maxLevel);
		prefs.flush();
	}

	public boolean isFirstPassLevel() {
		return isFirstPassLevel;
	}

	public void setFirstPassLevel(boolean isFirstPassLevel) {
		this.isFirstPassLevel = isFirstPassLevel;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isFirstPassLevel", isFirstPassLevel);
		prefs.flush();
	}

	public boolean isHasTimeSale() {
		return hasTimeSale;
	}

	public void setHasTimeSale(boolean hasTimeSale) {
		this.hasTimeSale = hasTimeSale;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasTimeSale", hasTimeSale);
		prefs.flush();
	}

	public boolean isTimeSaleStart() {
		return isTimeSaleStart;
	}

	public void setTimeSaleStart(boolean isTimeSaleStart) {
		this.isTimeSaleStart = isTimeSaleStart;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isTimeSaleStart", isTimeSaleStart);
		prefs.flush();
	}

	public long getTimeSaleStartTime() {
		return timeSaleStartTime;
	}

	public void setTimeSaleStartTime(long timeSaleStartTime) {
		this.timeSaleStartTime = timeSaleStartTime;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putLong("timeSaleStartTime", timeSaleStartTime);
		prefs.flush();
	}

	/**
	 * level is the 0-based index from getLevelIdxByPartIdAndIdx, not the 1-based idx within a
	 * part.
	 */
	public int getLevelPlayTimes(int level) {
		return levelPlayTimes[level];
	}

	/**
	 * Increments the value in memory, then persists it through setLevelPlayTimes, so the count
	 * survives a restart.
	 */
	public void addPlayTimes(int level) {
		levelPlayTimes[level]++;
		setLevelPlayTimes(level, levelPlayTimes[level]);
	}

	public void setLevelPlayTimes(int level, int count) {
		levelPlayTimes[level] = count;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("levelPlayTimes" + level, levelPlayTimes[level]);
		prefs.flush();
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("strength", strength);
		prefs.flush();
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putLong("lastTime", lastTime);
		prefs.flush();
	}

	public int getKeyNum() {
		return keyNum;
	}

	public void setKeyNum(int keyNum) {
		this.keyNum = keyNum;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("keyNum", keyNum);
		prefs.flush();
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("coinNum", coinNum);
		prefs.flush();
	}

	public boolean isFirstOpen() {
		return isFirstOpen;
	}

	public void setFirstOpen(boolean isFirstOpen) {
		this.isFirstOpen = isFirstOpen;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isFirstOpen", isFirstOpen);
		prefs.flush();
	}

	public boolean isFirstGameEnd() {
		return isFirstGameEnd;
	}

	public void setFirstGameEnd(boolean isFirstGameEnd) {
		this.isFirstGameEnd = isFirstGameEnd;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isFirstGameEnd", isFirstGameEnd);
		prefs.flush();
	}

	public boolean isNotClickMoreGame() {
		return isNotClickMoreGame;
	}

	public void setNotClickMoreGame(boolean isNotClickMoreGame) {
		this.isNotClickMoreGame = isNotClickMoreGame;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("isNotClickMoreGame", isNotClickMoreGame);
		prefs.flush();
	}

	public boolean isAdFree() {
		return adFree;
	}

	public void setAdFree(boolean adFree) {
		this.adFree = adFree;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("adFree", adFree);
		prefs.flush();
	}

	public boolean isHasSound() {
		return hasSound;
	}

	public void setHasSound(boolean hasSound) {
		this.hasSound = hasSound;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasSound", hasSound);
		prefs.flush();
	}

	public boolean isHasMusic() {
		return hasMusic;
	}

	public void setHasMusic(boolean hasMusic) {
		this.hasMusic = hasMusic;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasMusic", hasMusic);
		prefs.flush();
	}

	public long getLastRefreshSaleTime() {
		return lastRefreshSaleTime;
	}

	public void setLastRefreshSaleTime(long lastRefreshSaleTime) {
		this.lastRefreshSaleTime = lastRefreshSaleTime;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putLong("lastRefreshSaleTime", lastRefreshSaleTime);
		prefs.flush();
	}

	public int getPart_1_last_play_idx() {
		return part_1_last_play_idx;
	}

	public void setPart_1_last_play_idx(int part_1_last_play_idx) {
		this.part_1_last_play_idx = part_1_last_play_idx;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("part_1_last_play_idx", part_1_last_play_idx);
		prefs.flush();
	}

	public int getPart_2_last_play_idx() {
		return part_2_last_play_idx;
	}

	public void setPart_2_last_play_idx(int part_2_last_play_idx) {
		this.part_2_last_play_idx = part_2_last_play_idx;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putInteger("part_2_last_play_idx", part_2_last_play_idx);
		prefs.flush();
	}

	public boolean isHasNotification() {
		return hasNotification;
	}

	public void setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;

		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putBoolean("hasNotification", hasNotification);
		prefs.flush();
	}

	/**
	 * Counts S grades across both parts by scanning every stored best result.
	 */
	public int getSNum() {
		int rs = 0;
		Collection<LevelBestData> collection = levelBestData.values();
		for (LevelBestData data : collection) {
			if (data.levelBestEvaluate == StaticValue.EVALUATE_LEVEL_S) {
				rs++;
			}
		}
		return rs;
	}

	/**
	 * Same count as above, restricted to entries whose partId matches.
	 */
	public int getSNum(int partId) {
		int rs = 0;
		Collection<LevelBestData> collection = levelBestData.values();
		for (LevelBestData data : collection) {
			if (data.levelBestEvaluate == StaticValue.EVALUATE_LEVEL_S && data.partId == partId) {
				rs++;
			}
		}
		return rs;
	}

	/**
	 * Matches the A grade exactly, so levels graded S are not included.
	 */
	public int getANum() {
		int rs = 0;
		Collection<LevelBestData> collection = levelBestData.values();
		for (LevelBestData data : collection) {
			if (data.levelBestEvaluate == StaticValue.EVALUATE_LEVEL_A) {
				rs++;
			}
		}
		return rs;
	}

	/**
	 * Records a finished level only if it beats the stored best. Grades are compared numerically,
	 * so a higher grade value counts as better here. Play counts are read but not changed, so
	 * whether addPlayTimes runs before or after this call decides which first-play events fire.
	 */
	public void checkGameResult(GameResult result) {
		LevelBestData d = getLevelBestData(result.getCurrentPartId(),
				result.getCurrentIdx());
		if (d == null) {
			// A first record needs a success with a grade of at least D. Anything else leaves the
			// level with no entry, and nothing is logged.
			if (result.isSuccess() && result.getEvaluateLevel() >= StaticValue.EVALUATE_LEVEL_D) {
				int levelIdx = getLevelIdxByPartIdAndIdx(
						result.getCurrentPartId(), result.getCurrentIdx());
				// The pass-by-once and S-by-once events fire only when the level's play count is
				// still 0. If the caller has already incremented the count for this play, they
				// never fire.
				if (levelPlayTimes[levelIdx] == 0) {
					FlurryCounter.flurryLogStagePassByOnce(levelIdx);
					if (result.getEvaluateLevel() >= StaticValue.EVALUATE_LEVEL_S) {
						FlurryCounter.flurryLogStageSByOnce(levelIdx);
						FlurryCounter.flurryLogStageSNum(levelIdx,
								levelPlayTimes[levelIdx]);
					}
				}
				FlurryCounter.flurryLogStagePassNum(levelIdx,
						levelPlayTimes[levelIdx]);
				d = new LevelBestData();
				d.partId = result.getCurrentPartId();
				d.idx = result.getCurrentIdx();
				d.levelBestEvaluate = result.getEvaluateLevel();
				// Uses the same key rule as parseLevelDataFromString. A partId other than 1 or 2
				// is not stored, but saveLevelData still runs.
				if (d.partId == 1) {
					levelBestData.put(result.getCurrentIdx(), d);
				} else if (d.partId == 2) {
					levelBestData.put(result.getCurrentIdx() + 10, d);
				}
				saveLevelData();
			}
		} else {
			// betterThan decides; when it returns false, the stored grade and the save are left as
			// they are.
			if (result.betterThan(d)) {
				int levelIdx = getLevelIdxByPartIdAndIdx(
						result.getCurrentPartId(), result.getCurrentIdx());
				// The S event is logged only on the first change from a lower grade to S, so
				// repeating an S later logs nothing.
				if (d.levelBestEvaluate != StaticValue.EVALUATE_LEVEL_S && result.getEvaluateLevel() == StaticValue.EVALUATE_LEVEL_S) {
					FlurryCounter.flurryLogStageSNum(levelIdx,
							levelPlayTimes[levelIdx]);
				}
				d.levelBestEvaluate = result.getEvaluateLevel();
				saveLevelData();
			}
		}

	}

	/**
	 * Part 1 idx 1..10 maps to 0..9, and any other part maps to idx + 9, so (2, 1) gives 10 and
	 * (2, 10) gives 19.
	 */
	public static int getLevelIdxByPartIdAndIdx(int partId, int idx) {
		return partId == 1 ? idx - 1 : idx + 9;
	}

	/**
	 * 存储参数
	 */
	public void saveLevelData() {
		// Rewrites the whole map as one string on each call, even when only one entry changed.
		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		prefs.putString("level_data", changeLevelDataToString());
		prefs.flush();
	}

	/**
	 * 读取存储的参数
	 */
	public void loadLevelData() {
		Preferences prefs = Gdx.app.getPreferences("ThiefData");
		parseLevelDataFromString(prefs.getString("level_data"));
	}

	/**
	 * Produces entries such as "1:3:4;2:1:5;" in HashMap iteration order. The order does not
	 * matter, because the parser rebuilds the keys from partId and idx.
	 */
	public String changeLevelDataToString() {
		String rs = "";
		Collection<LevelBestData> collection = levelBestData.values();
		for (LevelBestData data : collection) {
			rs += data.partId + ":" + data.idx + ":" + data.levelBestEvaluate
					+ ";";
		}
		return rs;
	}

	/**
	 * Clears first so entries missing from the string do not survive. Null or empty input leaves
	 * the map empty. A malformed entry throws NumberFormatException or
	 * ArrayIndexOutOfBoundsException, leaving the map partly filled.
	 */
	public void parseLevelDataFromString(String data) {
		clear();
		if (data == null || data.equals(""))
			return;
		// split drops the trailing empty piece after the last ';', so no empty entry is parsed.
		String[] levelDataStr = data.split(";");
		for (int i = 0; i < levelDataStr.length; i++) {
			String[] tmpStr = levelDataStr[i].split(":");

			LevelBestData d = new LevelBestData();
			d.partId = Integer.parseInt(tmpStr[0]);
			d.idx = Integer.parseInt(tmpStr[1]);
			d.levelBestEvaluate = Integer.parseInt(tmpStr[2]);

			// Entries whose partId is not 1 or 2 are parsed but dropped.
			if (d.partId == 1) {
				levelBestData.put(d.idx, d);
			} else if (d.partId == 2) {
				levelBestData.put(d.idx + 10, d);
			}
		}
	}

	private void clear() {
		levelBestData.clear();
	}

	/**
	 * Returns null both for a level with no recorded result and for any partId other than 1 or 2.
	 */
	public LevelBestData getLevelBestData(int partId, int idx) {
		return partId == 1 ? levelBestData.get(idx) : partId == 2 ? levelBestData
				.get(idx + 10) : null;
	}

	/**
	 * One-shot check: the first call returns true and saves the flag as false, and every later
	 * call, even after a restart, returns false.
	 */
	public boolean getFirstGameEnd() {
		boolean firstGameEnd = true;
		if (isFirstGameEnd()) {
			setFirstGameEnd(false);
		} else {
			firstGameEnd = false;
		}
		return firstGameEnd;
	}

	/**
	 * 获取当前时间
	 */
	public long getCurrentTime() {
		// Whole seconds since the Unix epoch. powerFreeStartTime must be stored in this unit for
		// getPowerFreeLeftTime to give sensible results.
		return System.currentTimeMillis() / 1000;
	}

}
