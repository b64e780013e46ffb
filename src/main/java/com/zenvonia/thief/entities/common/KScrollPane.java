/*
 * Lays out one LevelPreview per level in a horizontal row DELTA_X apart inside listGroup, and
 * scrolls listGroup so that one card sits at the pane's origin. showNext, showPrev,
 * showByMoveSpeed and stop move listGroup with actions and update idx and currentPreview. isMoving
 * holds off new moves until the final MoveToAction ends. Each act pass uses listGroup's x to set
 * each card's font alpha and to pick the card nearest the origin, then shows or hides the screen's
 * lock image to match that card.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.SnapshotArray;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.views.SecondSelectScreen;

import java.util.ArrayList;
import java.util.List;

public class KScrollPane extends Group {
	/**
	 * 移动的阻尼
	 */
	public static final float MOVE_DAMP = 2500;
	// 触摸滑动有效点
	public static final float TOUCH_DRAG_DISTANCE_1 = 100;
	public static final float TOUCH_DRAG_DISTANCE_2 = 20;
	/**
	 * Card i sits at x = i * DELTA_X, so moving listGroup to x = -DELTA_X * i brings card i to the
	 * pane's x 0.
	 */
	public static float DELTA_X = 400;
	private LevelPreview tmpLevelPrev;

	public float drag_speed = 0;
	// 速度行进种的小目标
	public float target_distance = 0;
	private List<LevelPreview> part_level_previews = new ArrayList<LevelPreview>();
	public int idx = 0;
	/**
	 * Index of the card last found near the origin in act. Its start value of -1 matches no card,
	 * so the first act pass always picks one.
	 */
	private int last_idx = -1;
	/**
	 * Multiplier for every card's font colour and alpha; a value of 0 hides all card text.
	 */
	public float alphaColor = 0;
	public boolean isMoving = false;
	public SecondSelectScreen screen;
	public Group listGroup;
	public LevelPreview currentPreview;

	public KScrollPane(List<LevelConfig> part_levels, int initPos, SecondSelectScreen screen,
		final TextureAtlas thumb_atlas) {
		this.screen = screen;

		// 只绘制屏幕附近的子元素的Group
		listGroup = new Group() {
			@Override
			protected void drawChildren(SpriteBatch batch, float parentAlpha) {
				// Draws only children whose x in this pane (child x plus group x) lies within 480
				// of 0, so cards far off screen are skipped.
				float childAlpha = parentAlpha * getColor().a;
				SnapshotArray<Actor> children = getChildren();
				Actor[] actors = children.begin();
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (child.isVisible() && Math.abs(child.getX() + getX()) < 480)
						child.draw(batch, childAlpha);
				}
				batch.flush();
			}

		};
		addActor(listGroup);

		// 为每一关创建预览
		for (int i = 0; i < part_levels.size(); i++) {
			LevelPreview lp = new LevelPreview(this, part_levels.get(i), i, thumb_atlas);
			part_level_previews.add(lp);
			listGroup.addActor(lp);
			lp.setPosition(i * DELTA_X, 0);
			// initPos is 1-based, so initPos 3 selects the card at index 2. It must lie between 1
			// and the level count, because showLevelPreview reads currentPreview.
			if (i == initPos - 1) {
				currentPreview = lp;
				idx = initPos - 1;
			}
		}
		showLevelPreview(currentPreview);
	}

	public int getNeedKey() {
		int rs = 0;
		// Counts locked levels from index 0 through the current card inclusive. For example,
		// current index 2 with levels 1 and 2 locked gives 2.
		for (int i = 0; i <= currentPreview.m_idx; i++) {
			if (part_level_previews.get(i).lockInfo.isLocked) {
				rs++;
			}
		}

		return rs;
	}

	public void unlock() {

		// 解锁当前及之前的所有关卡
		for (int i = 0; i <= currentPreview.m_idx; i++) {
			if (part_level_previews.get(i).lockInfo.isLocked) {
				part_level_previews.get(i).unlock();
			}
		}
		// Refreshes the lock image for the current card after unlocking.
		if (currentPreview.lockInfo.isLocked) {
			screen.lock.setVisible(true);
		} else {
			screen.lock.setVisible(false);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// real_pos is card i's x in pane coordinates, and it advances by DELTA_X for each card.
		float real_pos = listGroup.getX();
		for (int i = 0; i < part_level_previews.size(); i++) {
			tmpLevelPrev = part_level_previews.get(i);
			// Text alpha falls linearly from full at x 0 to 0 at 200 away. For example, a card at
			// x 50 gets 0.75 * alphaColor.
			if (real_pos > -200 && real_pos < 200) {
				tmpLevelPrev.setFontColor(alphaColor * 1, alphaColor * 1, alphaColor * 1, (1f - Math
					.abs(real_pos) / 200) * alphaColor);
			} else {
				tmpLevelPrev.setFontColor(alphaColor * 1, alphaColor * 1, alphaColor * 1, 0 * alphaColor);
			}
			// A card within 100 of the origin becomes current. last_idx keeps the lock update from
			// repeating every frame for the same card.
			if (real_pos > -100 && real_pos < 100 && i != last_idx) {
				last_idx = i;
				currentPreview = tmpLevelPrev;
				if(tmpLevelPrev.lockInfo.isLocked){
					screen.lock.setVisible(true);
				}else{
					screen.lock.setVisible(false);
				} 
			}
			real_pos += DELTA_X;
		}

	}

	public void showNext() {

		// Ignored while a move is running or when the last card is already selected.
		if (!isMoving && idx < part_level_previews.size() - 1) {
			idx++;
			currentPreview = part_level_previews.get(idx);
			isMoving = true;
			MoveToAction mta = new MoveToAction() {
				@Override
				protected void end() {
					isMoving = false;
					super.end();
				}
			};
			mta.setPosition(-DELTA_X * currentPreview.m_idx, listGroup
				.getY());
			// The duration is 0.2 s per DELTA_X still to travel, so going from x -400 to -800
			// takes 0.2 s.
			mta.setDuration(Math.abs(listGroup.getX() + DELTA_X
				* currentPreview.m_idx)
				/ DELTA_X * 0.2f);
			listGroup.addAction(mta);
		}

	}

	public void showPrev() {

		if (!isMoving && idx > 0) {
			isMoving = true;
			idx--;
			currentPreview = part_level_previews.get(idx);
			MoveToAction mta = new MoveToAction() {
				@Override
				protected void end() {
					isMoving = false;
					super.end();
				}
			};
			mta.setPosition(-DELTA_X * currentPreview.m_idx, listGroup
				.getY());
			mta.setDuration(Math.abs(listGroup.getX() + DELTA_X
				* currentPreview.m_idx)
				/ DELTA_X * 0.2f);
			listGroup.addAction(mta);
		}

	}

	public void showLevelPreview(LevelPreview levelPreview) {
		// Sets idx from the given card but positions listGroup from currentPreview, so
		// currentPreview must already be that card.
		idx = levelPreview.m_idx;
		listGroup.setPosition(-DELTA_X * currentPreview.m_idx, listGroup
			.getY());

	}

	/**
	 * 缓速移动关卡
	 * 
	 * @param speed
	 *            初速度
	 * @param dir
	 *            方向
	 */
	public void showByMoveSpeed(final float speed, final int dir) {
		if (!isMoving) {
			isMoving = true;
			float move_speed = 0;
			// Stopping distance under constant deceleration MOVE_DAMP, v² / (2·MOVE_DAMP). For
			// example, speed 1000 gives 1000 * 0.5 * 1000 / 2500 = 200.
			float dis = (move_speed + speed) * 0.5f * speed / MOVE_DAMP;
			System.out.println("old DIS = " + dis);
			System.out.println("-200");
			// Java's % keeps the sign of x. With x -500, dir -1 and dis 200: -500 % 400 = -100, so
			// dis = |-200 + 100| = 100.
			dis = Math.abs(dir * dis - listGroup.getX() % DELTA_X);
			System.out.println("new DIS = " + dis);
			// Inverts the stopping formula to get the speed that stops after exactly dis. For
			// example, dis 100 gives sqrt(500000), about 707.
			final float new_speed = (float) Math.sqrt(dis * MOVE_DAMP * 2);
			listGroup.clearActions();
			listGroup.addAction(new Action() {
				float move_speed = new_speed;
				// 1 right -1 left
				int move_dir = dir;
				float time = 0;

				@Override
				public boolean act(float delta) {
					time += delta;
					// Physics advances in fixed 1/60 s steps whatever the frame delta, so leftover
					// time carries into the next frame and the glide distance does not depend on
					// frame rate.
					final float FR = 1f / 60;
					while (time > FR) {
						time -= FR;
						listGroup.translate(move_dir
							* move_speed * FR, 0);
						move_speed -= FR * MOVE_DAMP;
						// 越过两端时反向
						if (move_dir == -1
							&& listGroup
								.getX() < -(part_level_previews
								.size() - 0.5f)
								* DELTA_X) {
							move_dir = 1;
							move_speed = 0;
						}
						if (move_dir == 1
							&& listGroup.getX() > 0.5f * DELTA_X) {
							move_dir = -1;
							move_speed = 0;
						}
						if (move_speed <= 0) {
							// Rounds to the nearest card; x -650 gives (650 + 200) / 400 = 2, then
							// the result is clamped to a valid index. The literals 200 and 400
							// match only while DELTA_X is 400.
							idx = (int) (-listGroup.getX()
								+ 200)
								/ 400;
							idx = Math
								.min(part_level_previews
									.size() - 1,
									idx);
							idx = Math.max(0, idx);
							System.out
								.println("idx=" + idx);
							currentPreview = part_level_previews
								.get(idx);
							MoveToAction mta = new MoveToAction() {
								@Override
								protected void end() {
									isMoving = false;
									super
										.end();
								}
							};
							mta
								.setPosition(
									-DELTA_X
										* currentPreview.m_idx,
									listGroup
										.getY());
							mta
								.setDuration(
									Math
										.abs((listGroup
											.getX() + DELTA_X
											* currentPreview.m_idx)
											/ DELTA_X) * 0.4f);
							listGroup.addAction(mta);
							// Removes itself once the snap is queued. Otherwise, returning false
							// keeps the glide running each frame.
							listGroup.removeAction(this);
						}
					}
					return false;
				}
			});
		} else {
			// A fling during a move cancels it and snaps to the nearest card instead.
			stop();
		}

	}

	public void stop() {
		// isMoving stays true until the snap MoveToAction ends, which blocks other moves
		// meanwhile.
		isMoving = true;
		listGroup.clearActions();
		// 查看现在应该停在那一关的卡片
		idx = (int) (-listGroup.getX() + 200)
			/ 400;
		idx = Math.min(part_level_previews.size() - 1, idx);
		idx = Math.max(0, idx);
		System.out.println("idx=" + idx);
		currentPreview = part_level_previews.get(idx);
		MoveToAction mta = new MoveToAction() {
			@Override
			protected void end() {
				isMoving = false;
				super.end();
			}
		};
		mta.setPosition(-DELTA_X * currentPreview.m_idx, listGroup
			.getY());
		// Takes 0.2 s per DELTA_X of distance to the chosen card.
		mta.setDuration(Math.abs((listGroup.getX() + DELTA_X
			* currentPreview.m_idx)
			/ DELTA_X) * 0.2f);
		listGroup.addAction(mta);

	}

	/**
	 * Disposes every preview and empties the list; listGroup still holds them as actors.
	 */
	public void dispose() {
		for (LevelPreview lp : part_level_previews) {
			lp.dispose();
		}
		part_level_previews.clear();
	}

}
