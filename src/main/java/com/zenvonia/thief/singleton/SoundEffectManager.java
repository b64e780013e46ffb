/*
 * Loads, plays and frees the game's audio: one looping background track and a map of short Sounds
 * keyed by bare file name. Each sound is taken from the AssetManager when it already holds the
 * file; otherwise it is created directly and disposed here when unloaded. init loads the track and
 * the common sounds once, loadSoundByLevelId and unloadSoundByLevelId add and drop a level's extra
 * sounds, and the play methods check the game data's sound and music switches on every call.
 * releaseInstance frees the track and the common sounds, then discards the instance.
 */
package com.zenvonia.thief.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

/**
 * 音效分两类：背景音乐用Music处理，短音效用Sound处理
 * Sound采用Map<String,Sound> sounds按名称管理，
 * 已由AssetManager加载的资源直接从中获取，否则自行加载和释放
 **/
public class SoundEffectManager {
	public static final float musicVolume = 1.0f;
	public static final float soundVolume = 1.0f;

	public static final String BasePath = "data/audio/sounds/";
	public static final String SuffixOgg = ".ogg";
	public static final String SuffixWav = ".wav";

	/**
	 * Common sounds, loaded by init and freed by destroy.
	 */
	public static String[] SoundNameOgg = { "button", "e", "s", "success",
			"lose", "pop_ok", "pop_good", "pop_perfect",
			"readygo", "s1", "s2", "a2", "ef" };
	public static String[] SoundNameWav = {};

	// 按关卡id索引的音效列表
	public static String[][] levelSoundNameOgg = new String[][] {
			new String[] { "button", "e", "s", "success", "pop_ok", "pop_good",
					"pop_perfect" },
			new String[] { "get_money" }, new String[] { "light_on" },
			new String[] { "crydoor", "opendoor" },// level 3
			new String[] {}, new String[] { "car_die" },// level 5
			new String[] { "opendoor", "step" },
			new String[] {}, new String[] { "pos_button" },// level 8
			new String[] { "thief_button", "medicalcar" }, new String[] {},
			new String[] {}, new String[] { "get_money" },// level 12
			new String[] { "thief_button" }, new String[] { "get_money" },
			new String[] { "step", "die" },// level 15
			new String[] { "gold_collect", "diamond_collect" }, new String[] {},// level 17
			new String[] { "car_die" },
			new String[] { "thief_button" }, new String[] {},
			new String[] {}, new String[] { "get_money" }, new String[] {
			"insert_key" },// level 23
	};

	/**
	 * Both level tables have 24 rows, so level ids 0 to 23 are valid and row i of each is used for
	 * level i; any other id throws ArrayIndexOutOfBoundsException. Row 0 of the ogg table repeats
	 * common names, which loadSound skips when they are already present.
	 */
	public static String[][] levelSoundNameWav = new String[][] { new String[] {}, new String[] {},
			new String[] {}, new String[] {}, new String[] { "photograph" }, // level 4
			new String[] { "car_drive" }, new String[] {},
			new String[] {}, new String[] {}, new String[] {},
			new String[] {}, new String[] {}, new String[] {},
			new String[] {}, new String[] {}, new String[] {},
			new String[] {}, new String[] {}, new String[] {},
			new String[] {}, new String[] {}, new String[] {},// level 21
			new String[] {}, new String[] {},// level 23
	};
	/**
	 * Static, so it is shared beyond a single instance; init sets it and destroy clears it.
	 */
	public static Music bgmusic;

	private static SoundEffectManager instance;

	/**
	 * Records that PlayBGM was requested, not that the Music is really playing; it is set even
	 * when bgmusic is null or the music switch later changes.
	 */
	private boolean isPlayingBGM = false;

	public void loadSoundByLevelId(int level_id){
		// Names already in the map are skipped, so a sound shared with the common list or another
		// level is held only once.
		loadSounds(levelSoundNameOgg[level_id], SoundEffectManager.SuffixOgg);
		loadSounds(levelSoundNameWav[level_id], SoundEffectManager.SuffixWav);
	}
	
	public void unloadSoundByLevelId(int level_id){
		// Removal is by name, so a name also used by the common list or another loaded level, such
		// as get_money or opendoor, is dropped for them as well.
		unloadSounds(levelSoundNameOgg[level_id], SoundEffectManager.SuffixOgg);
		unloadSounds(levelSoundNameWav[level_id], SoundEffectManager.SuffixWav);
	}
	private AssetManager manager;

	private SoundEffectManager() {
	}

	public void setAssetManager(AssetManager manager) {
		this.manager = manager;
	}

	//初始化背景音乐和公共音效
	public void init() {
		// Only the first call loads anything. destroy does not reset this flag, so reloading after
		// destroy needs a fresh instance from releaseInstance and getInstance.
		if (isNotInit) {
			if (manager != null && manager.isLoaded("data/audio/music/startmenubgm.ogg")) {
				bgmusic = manager.get("data/audio/music/startmenubgm.ogg");
			} else {
				bgmusic = Gdx.audio.newMusic(Gdx.files.internal("data/audio/music/startmenubgm.ogg"));
			}
			loadSounds(SoundEffectManager.SoundNameOgg,SoundEffectManager.SuffixOgg);
			loadSounds(SoundEffectManager.SoundNameWav,SoundEffectManager.SuffixWav);
			isNotInit =  false;
		}
	}
	
	public void loadSounds(String[] names){
		for(String name : names){
			loadSound(name);
		}
	}
	
	public void loadSounds(String[] names,String suffix){
		for(String name : names){
			loadSound(name,suffix);
		}
	}
	
	public void loadSound(String name){
		loadSound(name,SoundEffectManager.SuffixOgg);
	}
	
	public void loadSound(String name,String suffix){
		// The key omits the suffix, so one name cannot be held as both .ogg and .wav; whichever
		// loads first stays.
		if (!sounds.containsKey(name)) {
			Sound tmpSound;
			if (manager != null
					&& manager.isLoaded(BasePath + name+suffix, Sound.class)) {
				tmpSound = manager.get(
						BasePath + name+suffix, Sound.class);
			} else {
				tmpSound = Gdx.audio.newSound(Gdx.files
						.internal(BasePath + name+suffix));
			}
			sounds.put(name, tmpSound);
		}
	}
	
	public void playSound(String name) {
		//短音效
		if (GameManager.getInstance().getGameData().isHasSound()) {
			// Does nothing when the sound switch is off or the name was never loaded.
			Sound s = sounds.get(name);
			if (null != s) {
				s.play(soundVolume);
			}

		}
	}
	/**循环播放音效，返回该次播放的 Id **/
	public long playLoopSound(String name) {
		//短音效
		long l = -1l;
		// Returns -1 when sound is off or the name is not loaded; otherwise returns the id from
		// Sound.loop, which stopLoopSound and setVolume need later.
		if (GameManager.getInstance().getGameData().isHasSound()) {
			Sound s = sounds.get(name);
			if (null != s) {
				l =s.loop(soundVolume);
			}
		}
		return l;
	}

	/**停止到某个name对应的音效播放，要用soundid才能找到 **/
	public void stopLoopSound(String name,long soundid) {
		// There is no sound-switch check here, so a loop started earlier can still be stopped
		// after sound is turned off.
		Sound s = sounds.get(name);
		if (null != s) {
			s.stop(soundid);
		}
	}

	/**设置某个name对应音效的音量，要用soundid才能找到 **/
	public void setVolume(String name,long soundid,float volume) {
		if (GameManager.getInstance().getGameData().isHasSound()) {
			Sound s = sounds.get(name);
			if (null != s) {
				s.setVolume(soundid,volume);
			}
		}
	}

	public void unloadSound(String name,String suffix) {
		System.out.println("卸载音效:"+name+suffix);
		Sound s = sounds.get(name);
		if (null != s) {
			// Ownership is decided at unload time: a file the AssetManager holds is unloaded
			// through it, and any other file is disposed directly.
			if (manager != null
					&& manager.isLoaded(BasePath + name+suffix,
							Sound.class)) {
				manager.unload(BasePath + name+suffix);
			} else {
				s.dispose();
			}
			sounds.remove(name);
		}
	}

	public void unloadSounds(String[] names,String suffix){
		for(String name : names){
			unloadSound(name,suffix);
		}
	}
	/**短音效MAP，不对外提供获取**/
	private  final Map<String, Sound> sounds = new HashMap<String, Sound>();

	/**
	 * Starts true so the first init call loads; instance fields are set at construction, so the
	 * methods above can use this field and sounds despite their position in the class.
	 */
	private boolean isNotInit = true;

	public static SoundEffectManager getInstance() {
		if (null == instance) {
			instance = new SoundEffectManager();
		}
		return instance;
	}

	public static void releaseInstance() {
		if (null != instance) {
			instance.destroy();
			instance = null;
		}
	}

	/**
	 * 释放背景音乐和公共音效
	 * */
	public void destroy() {
		// Only the track and the common sounds are freed here; level sounds still in the map are
		// untouched, so unloadSoundByLevelId has to run for them first.
		if (null != bgmusic) {
			if (manager != null
					&& manager.isLoaded("data/audio/music/startmenubgm.ogg")) {
				manager.unload("data/audio/music/startmenubgm.ogg");
			} else {
				bgmusic.dispose();
			}
			bgmusic = null;
		}
		
		unloadSounds(SoundEffectManager.SoundNameOgg, SoundEffectManager.SuffixOgg);
		unloadSounds(SoundEffectManager.SoundNameWav, SoundEffectManager.SuffixWav);
	}

	public void setBGMvolume(final float volume) {
		if (null != bgmusic) {
			bgmusic.setVolume(volume);
		}
	}

	public void PlayBGM() {
		if(GameManager.getInstance().getGameData().isHasMusic()){
			// Repeated calls while the flag is set do nothing, so the track is not restarted.
			if(!isPlayingBGM){
				isPlayingBGM = true;
				if (null != bgmusic) {
					bgmusic.setLooping(true);
					bgmusic.setVolume(musicVolume);
					bgmusic.play();
				}
			}

		}
	}

	// 停止播放BGM
	public void StopBGM() {
		// Stops the track only if PlayBGM set the flag; clearing it lets the next PlayBGM start
		// the track again.
		if(isPlayingBGM){
			isPlayingBGM = false;
			if (null != bgmusic) {
				bgmusic.stop();
			}
		}


	}
}
