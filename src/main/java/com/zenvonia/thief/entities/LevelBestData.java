/*
 * Public fields holding the best evaluation saved for one level.
 */
package com.zenvonia.thief.entities;

public class LevelBestData {
	public int partId;
	public int idx;
	public int levelBestEvaluate;
}
