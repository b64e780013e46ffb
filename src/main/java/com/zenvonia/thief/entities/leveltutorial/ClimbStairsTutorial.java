/*
 * Adds nothing to LevelTutorial; the constructor simply hands the given LevelConfig to the
 * superclass.
 */
package com.zenvonia.thief.entities.leveltutorial;

import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.LevelTutorial;

public class ClimbStairsTutorial extends LevelTutorial {

	public ClimbStairsTutorial(LevelConfig levelConfig) {
		super(levelConfig);
	}

}
