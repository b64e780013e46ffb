/*
 * Defines no behaviour beyond LevelTutorial; its constructor passes the LevelConfig straight to
 * the superclass.
 */
package com.zenvonia.thief.entities.leveltutorial;

import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.LevelTutorial;

public class RememberFaceTutirial extends LevelTutorial {

	public RememberFaceTutirial(LevelConfig levelConfig) {
		super(levelConfig);
	}
}
