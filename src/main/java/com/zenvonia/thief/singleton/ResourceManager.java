/*
 * Hands out texture atlases by name, each read from data/images/<name>/<name>.atlas. An atlas
 * already loaded by the shared AssetManager is taken from it. Any other atlas is loaded directly
 * and kept in a local cache whose oldest entry is released once more than five are held.
 * setAssetManager must run before getTextureAtlas for the AssetManager path to apply, and
 * releaseInstance disposes both the local cache and that AssetManager.
 */
package com.zenvonia.thief.singleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 资源管理器，管理动画图集
 * 最多缓存5个图集，第6个来时，自动去掉第一个
 */
public class ResourceManager {
	private static ResourceManager instance;
	private AssetManager manager;
	private Map<String, TextureAtlas> all_atlas = new HashMap<String, TextureAtlas>();

	/**
	 * Names of directly loaded atlases in load order; the head of the queue is the next one to be
	 * evicted.
	 */
	private Queue<String> atlas_str = new LinkedList<String>();
	private int maxCacheTextureAtlasNum = 5;

	private ResourceManager() {
	}

	public static ResourceManager getInstance() {
		if (null == instance) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public static void releaseInstance() {
		if (null != instance) {
			instance.destroy();
			instance = null;
		}
	}

	public void setAssetManager(AssetManager manager) {
		this.manager = manager;
	}

	/**
	 * 获取图集，优先从AssetManager中取，否则自行加载并缓存
	 */
	public TextureAtlas getTextureAtlas(String name) {
		TextureAtlas ta = null;
		// The AssetManager path is checked first, so an atlas it holds is never copied into the
		// local cache or counted toward the limit.
		if (manager != null
				&& manager.isLoaded("data/images/" + name + "/" + name
						+ ".atlas", TextureAtlas.class)) {
			ta = manager.get("data/images/" + name + "/" + name + ".atlas",
					TextureAtlas.class);
		} else {//最大缓存数量为maxCacheTextureAtlasNum
			ta = all_atlas.get(name);
			if (null != ta) {
				return ta;
			}
			System.out.println("加载图集：==========" + name);
			ta = new TextureAtlas(Gdx.files.internal("data/images/" + name
					+ "/" + name + ".atlas"));
			all_atlas.put(name, ta);
			// Eviction example with the limit of 5: after a, b, c, d and e are loaded, loading f
			// makes the queue size 6, so a is polled and released.
			if (!atlas_str.contains(name)) {
				atlas_str.add(name);
				if (atlas_str.size() > maxCacheTextureAtlasNum) {
					String nam = atlas_str.poll();
					if (null != nam) {
						releaseTextureAtlas(nam);
					}
				}
			}
		}
		// Runs for AssetManager atlases and for newly loaded ones; local cache hits return
		// earlier, their filters having been set when first loaded.
		for (Texture t : ta.getTextures()) {
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return ta;
	}

	/**
	 * 释放图集
	 * 
	 * @param name 图集名称
	 */
	public void releaseTextureAtlas(String name) {
		// Unloads through the AssetManager if it owns the atlas, then disposes any locally cached
		// copy; a name held by neither is ignored.
		if (manager != null
				&& manager.isLoaded("data/images/" + name + "/" + name
						+ ".atlas", TextureAtlas.class)) {
			manager.unload("data/images/" + name + "/" + name + ".atlas");
			System.out.println("释放图集：============" + name);
		}

		// 在这里进行图集的释放
		TextureAtlas ta = all_atlas.get(name);
		if (null != ta) {
			System.out.println("释放图集：============" + name);
			ta.dispose();
			all_atlas.remove(name);
		}
	}

	/**
	 * Maps a level id to its image name; ids with no case, such as 0, 21 or 24, return null.
	 */
	public String getLevelImageNameById(int levelId) {
		String tmp = null;
		switch (levelId) {
		case 1:
			tmp = "stealwallet_s";
			break;
		case 2:
			tmp = "safe_s";
			break;
		case 3:
			tmp = "prydoor_s";
			break;
		case 4:
			tmp = "photograph_s";
			break;
		case 5:
			tmp = "stealcar_s";
			break;
		case 6:
			tmp = "climbstairs_s";
			break;
		case 7:
			tmp = "ropeclimb_s";
			break;
		case 8:
			tmp = "creditcard_s";
			break;
		case 9:
			tmp = "remenberface_s";
			break;
		case 10:
			tmp = "infraredlight_s";
			break;
		case 11:
			tmp = "openlock_s";
			break;
		case 12:
			tmp = "takehand_s";
			break;
		case 13:
			tmp = "crackofdoor_s";
			break;
		case 14:
			tmp = "takevaluablething_s";
			break;
		case 15:
			tmp = "infraredray_s";
			break;
		case 16:
			tmp = "coinordiamond_s";
			break;
		case 17:
			tmp = "norunning_s";
			break;
		case 18:
			tmp = "cutwire_s";
			break;
		case 19:
			tmp = "maze_s";
			break;
		case 20:
			tmp = "throwpacket_s";
			break;
		case 22:
			tmp = "separatemoney_s";
			break;
		case 23:
			tmp = "insertkey_s";
			break;
		}
		return tmp;
	}

	/**
	 * Disposes every locally cached atlas and also the AssetManager itself, so that AssetManager
	 * cannot be used after releaseInstance.
	 */
	private void destroy() {
		for (TextureAtlas ta : all_atlas.values()) {
			if (null != ta) {
				ta.dispose();
			}
		}
		all_atlas.clear();
		if (null != manager) {
			manager.dispose();
			manager = null;
		}
	}

}
