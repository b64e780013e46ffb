/*
 * Draws a thief figure whose current animation frame is centred horizontally on its x. A throw
 * switches to a two-frame throw animation facing the given side. After 0.3 s, if no newer throw
 * has arrived, the thief falls back into a wander loop around a stored centre point. The wander
 * loop chains half-second MoveToActions to random spots within 20 units of the centre, turning to
 * face each target.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.TimerManager;

class KTopThief extends Group {

	/**
	 * The wander centre; setCenterPoint copies the actor's current position here, and every wander
	 * target lies within 20 units of old_pos_x at height old_pos_y.
	 */
	private float old_pos_x;

	private float old_pos_y;

	/**
	 * Sampled on every act; delayTime is reset whenever it is replaced, so the new animation
	 * starts from its first frame.
	 */
	private Animation curAnim = null;

	private float delayTime = 0;

	/**
	 * act adds dir * speed * delta to x each frame; with dir at 0, as the throw methods set it,
	 * only actions move the thief.
	 */
	private int dir = 0;

	private float speed = 200f;

	// Counts the throws, so only the timer of the latest one restarts the wander loop.
	private int throwCount = 0;

	// 当前显示图片
	TextureRegion tr;

	// 小偷动画
	private Animation standleft;
	private Animation standright;
	private Animation throwLeft;
	private Animation throwRight;

	public KTopThief(TextureAtlas atlas) {

		TextureRegion[] standLeftTexs = { atlas.createSprite("thief4") };
		standleft = new Animation(1.0f, standLeftTexs);

		TextureRegion[] standRightTexs = { atlas.createSprite("thief4") };
		// Each flipped region comes from its own createSprite call, so flipping it leaves the
		// left-facing frames untouched.
		standRightTexs[0].flip(true, false);
		standright = new Animation(1.0f, standRightTexs);

		TextureRegion[] throwLeftTexs = { atlas.createSprite("thief2"), atlas.createSprite("thief3") };
		throwLeft = new Animation(0.1f, throwLeftTexs);

		TextureRegion[] throwRightTexs = { atlas.createSprite("thief2"), atlas.createSprite("thief3") };
		throwRightTexs[0].flip(true, false);
		throwRightTexs[1].flip(true, false);
		throwRight = new Animation(0.1f, throwRightTexs);
		
		curAnim = standleft;
	}

	public void throwDiamondPacket(boolean toRight){

		// Removing the current move stops the wander chain, because an action cleared before it
		// finishes never reaches its end().
		clearActions();

		// 设置新的动画效果
		if (toRight) {
			curAnim = throwRight;
			dir = 0;
		} else {
			curAnim = throwLeft;
			dir = 0;
		}
		
		delayTime = 0;
		final int thisThrow = ++throwCount;
		
		// After 0.3 s (three 0.1 s frames) the wander loop restarts through idle, unless a later
		// throw has come since.
		TimerManager.getInstance().addTimer(new Timer(0.3f, new TimerCallback() {

			@Override
			public void OnTimer() {
				
				// 设置新的动画效果
				if (thisThrow == throwCount)
					idle();

			}
		}));
	}

	public void throwMoneyPacket(boolean toRight) {
		
		clearActions();

		// 设置新的动画效果
		if (toRight) {
			curAnim = throwRight;
			dir = 0;
		} else {
			curAnim = throwLeft;
			dir = 0;
		}
		
		delayTime = 0;
		final int thisThrow = ++throwCount;
		
		TimerManager.getInstance().addTimer(new Timer(0.3f, new TimerCallback() {

			@Override
			public void OnTimer() {
				
				// 设置新的动画效果
				if (thisThrow == throwCount)
					idle();

			}
		}));
	}

	public void idle(){
		
		AiRun();
	}

	@Override
	public void act(float delta) {

		super.act(delta);
		if (curAnim != null) {
			delayTime += delta;
			// With looping off, the throw holds its second frame after 0.2 s until the next
			// switch.
			tr = curAnim.getKeyFrame(delayTime, false);
			setX(getX() + dir * speed * delta);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);
		if (tr != null) {
			// Subtracting half the region width centres the frame on x, while y is its bottom
			// edge.
			batch.draw(tr, getX() - (tr.getRegionWidth() / 2), getY());
		}
	}
	
	public void setCenterPoint(float x, float y) {

		old_pos_x = getX();
		old_pos_y = getY();
	}

	public void AiRun() {

		addAIAction();
	}

	// 在中心点附近随机左右移动，结束后继续下一次移动
	private void addAIAction() {

		MoveToAction ac = new MoveToAction() {

			@Override
			protected void end() {

				// Each finished move queues the next, so the loop runs until clearActions.
				super.end();
				addAIAction();
			}
		};
		// dx falls in [-20, 20); with old_pos_x 100, dx -5 and x 102, the target 95 lies left, so
		// the thief faces left.
		float dx = (float) (Math.random() * 40 - 20);
		if ((old_pos_x + dx - getX()) < 0) {
			curAnim = standleft;
		} else {
			curAnim = standright;
		}
		delayTime = 0;
		ac.setPosition(old_pos_x + dx, old_pos_y);
		ac.setDuration(0.5f);
		addAction(ac);
	}
}
