/*
 * Mutable record of one finished level attempt: where it was played, whether it succeeded, the
 * evaluation reached and a tip text. betterThan compares that evaluation against stored best data.
 */
package com.zenvonia.thief.entities;

public class GameResult {
	private int currentPartId;
	private int currentIdx;
	private int currentLevel;
	private boolean isSuccess;
	private int evaluateLevel;
	
	/**
	 * Starts empty rather than null.
	 */
	private String tipString = "";
	
	public boolean betterThan(LevelBestData levelBestData){
		// Strictly greater only, so a result of 3 against a stored best of 3 returns false and a
		// tie does not count as better.
		return evaluateLevel>levelBestData.levelBestEvaluate;
	}
	
	public int getCurrentPartId() {
		return currentPartId;
	}

	public void setCurrentPartId(int currentPartId) {
		this.currentPartId = currentPartId;
	}

	public int getCurrentIdx() {
		return currentIdx;
	}

	public void setCurrentIdx(int currentIdx) {
		this.currentIdx = currentIdx;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getEvaluateLevel() {
		return evaluateLevel;
	}

	public void setEvaluateLevel(int evaluateLevel) {
		this.evaluateLevel = evaluateLevel;
	}

	public String getTipString() {
		return tipString;
	}

	public void setTipString(String tipString) {
		this.tipString = tipString;
	}
}
