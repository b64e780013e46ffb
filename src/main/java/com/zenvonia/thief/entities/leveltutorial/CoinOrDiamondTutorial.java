/*
 * A distinct LevelTutorial type with no logic; its constructor passes LevelConfig straight to
 * LevelTutorial.
 */
package com.zenvonia.thief.entities.leveltutorial;

import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.LevelTutorial;

public class CoinOrDiamondTutorial extends LevelTutorial {

	public CoinOrDiamondTutorial(LevelConfig levelConfig) {
		super(levelConfig);
	}

}
