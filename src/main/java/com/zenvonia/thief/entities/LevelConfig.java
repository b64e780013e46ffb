/*
 * Holds one level's settings as plain bean fields with getters and setters, and does no checking
 * of its own. PhotographLevel reads the timeout, grade thresholds and defeat messages during play.
 * DefeatLayer passes part id and index back to GameManager to find the level again.
 */
package com.zenvonia.thief.entities;

/**
 * One level's settings, filled from data/config/config.xml by GameManager.loadConfig. The
 * timeout is in seconds; the evaluate thresholds are in the level's own score unit (hundredths of
 * a second for timed levels); errorStr1..3 are the defeat messages.
 */
public class LevelConfig {
	/**
	 * partId and idx together name the level for GameManager.getLevelConfigByPartAndIdx and
	 * setGamePart.
	 */
	private int partId;
	private int idx;
	private int levelId;
	private String levelName;
	/**
	 * PhotographLevel compares this with its accumulator's seconds and clamps the clock to it on a
	 * loss.
	 */
	private float timeout;
	/**
	 * The thresholds are tested in order S, A, B, C, D, E, and the first one the score is at or
	 * under gives the grade. So a threshold lower than the one before it can never be reached.
	 */
	private float evaluateS;
	private float evaluateA;
	private float evaluateB;
	private float evaluateC;
	private float evaluateD;
	private float evaluateE;
	private String tip;
	/**
	 * PhotographLevel shows errorStr1 when time runs out and errorStr2 for a shot taken outside
	 * the frame.
	 */
	private String errorStr1;
	private String errorStr2;
	private String errorStr3;

	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public float getTimeout() {
		return timeout;
	}

	public void setTimeout(float timeout) {
		this.timeout = timeout;
	}

	public float getEvaluateS() {
		return evaluateS;
	}

	public void setEvaluateS(float evaluateS) {
		this.evaluateS = evaluateS;
	}

	public float getEvaluateA() {
		return evaluateA;
	}

	public void setEvaluateA(float evaluateA) {
		this.evaluateA = evaluateA;
	}

	public float getEvaluateB() {
		return evaluateB;
	}

	public void setEvaluateB(float evaluateB) {
		this.evaluateB = evaluateB;
	}

	public float getEvaluateC() {
		return evaluateC;
	}

	public void setEvaluateC(float evaluateC) {
		this.evaluateC = evaluateC;
	}

	public float getEvaluateD() {
		return evaluateD;
	}

	public void setEvaluateD(float evaluateD) {
		this.evaluateD = evaluateD;
	}

	public float getEvaluateE() {
		return evaluateE;
	}

	public void setEvaluateE(float evaluateE) {
		this.evaluateE = evaluateE;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getErrorStr1() {
		return errorStr1;
	}

	public void setErrorStr1(String errorStr1) {
		this.errorStr1 = errorStr1;
	}

	public String getErrorStr2() {
		return errorStr2;
	}

	public void setErrorStr2(String errorStr2) {
		this.errorStr2 = errorStr2;
	}

	/**
	 * The third defeat message has a setter only.
	 */
	public void setErrorStr3(String errorStr3) {
		this.errorStr3 = errorStr3;
	}
}
