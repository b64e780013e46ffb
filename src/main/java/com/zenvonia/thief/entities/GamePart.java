/*
 * Groups one part's level configurations by index and averages the saved best evaluations of those
 * levels.
 */
package com.zenvonia.thief.entities;

import com.zenvonia.thief.singleton.GameManager;

import java.util.HashMap;
import java.util.Map;

public class GamePart {
	private int partId;
	
	private Map<Integer,LevelConfig> levelConfigs;

	public Map<Integer,LevelConfig> getLevelConfigs() {
		return levelConfigs;
	}

	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	public void putLevelConfig(int idx,LevelConfig config) {
		if(levelConfigs==null){
			// The map is created on the first insert, and a duplicate index replaces the earlier
			// config.
			levelConfigs = new HashMap<Integer, LevelConfig>();
		}
		levelConfigs.put(idx,config);
	}
	
	public LevelConfig getLevelConfig(int idx){
		return levelConfigs.get(idx);
	}
	
	public int getLevelCount(){
		// Zero until any config has been added.
		return levelConfigs!=null?levelConfigs.size():0;
	}
	
	public int getAvgScore(){
		int avgScore = 0;
		int unlockNum=0;
		
		for (LevelConfig lc : levelConfigs.values()) {
			LevelBestData lbd = GameManager.getInstance().getGameData().getLevelBestData(lc.getPartId(), lc.getIdx());
			if(lbd!=null){
				avgScore += lbd.levelBestEvaluate;
				unlockNum +=1;
			}
		}
		// Only levels with saved best data count. The divisor is forced to 1 when none have any,
		// giving 0 / 1 = 0, while bests of 3 and 4 give 7 / 2 = 3 by integer division.
		if(unlockNum==0){
			unlockNum = 1;
		}
		return avgScore/unlockNum;
	}
}
