/*
 * Builds one level card for a scrolling level-select list: a thumbnail between two borders,
 * overlaid with either lock details or the best grade earned. Each frame, a title frame and the
 * level name are drawn on top. Lock state is read from GameManager at construction. unlock spends
 * a key, updates the game data and strips the lock overlay, or shakes the lock icon when the
 * unlock is refused. Children draw in the order they are added, so the outer border goes first and
 * the inner border last.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.thief.entities.LevelBestData;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.LockInfo;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.utils.StaticValue;

public class LevelPreview extends Group{
	private float levelNamePosX = 0.0F;
	private final float levelNamePosY = 250.0F;//在图片中心，偏移+？个像素
	/**
	 * Stays -1 unless saved best data exists for this level.
	 */
	private int levelBestEvaluate = -1;
	private int needNum = 0;
	private float titleFrameWidth = 0.0F;
	private float titleFrameHeight = 0.0F;
	private float titleFrameY = 0.0F;
	private final float pos_delta_x = -80;//大奖图标比（锁上图标或者评级图标）的位置向左偏移的像素
	private Color color = new Color();

	/**
	 * Provides the list group whose x offset places the title while drawing.
	 */
	private KScrollPane m_scrollPane;
	/**
	 * Zero-based position; the shown title uses it plus one.
	 */
	public int m_idx;
	public LevelConfig m_config;
	
	private Image previewImg;//预览图片
	private BitmapFont font;
	private String levelName;
	private NinePatch titleFrame;
	/**
	 * Replaced by unlock after a key is spent.
	 */
	public LockInfo lockInfo;
	
	private Image maskImg;
	private Image lockImg;
	private Image bottomImg;
	private Image needImg;
	private Image num2;
	private Image num1;
	private Image conn;
	private Image evaluateImg;
	//使用的双边框
	private Image previewBg1, previewBg2;
	private Image gradeImg;
	
	public LevelPreview(KScrollPane scrollPane, LevelConfig config, int idx, TextureAtlas thumbnail_atlas){
		
		System.out.println("\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\u063f\ufffd\u0524\ufffd\ufffd");
		m_scrollPane = scrollPane;
		m_idx = idx;
		m_config = config;
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_select");
		
		//外围白框
		previewBg2 = new Image(atlas.createSprite("border2"));
		// Each child is centered on the group origin by offsetting it by half its size.
		previewBg2.setPosition(-previewBg2.getWidth() / 2, -previewBg2.getHeight() / 2);
		addActor(previewBg2);
		
		previewImg = new Image(thumbnail_atlas.createSprite(ResourceManager.getInstance().getLevelImageNameById(config.getLevelId())));
		previewImg.setPosition(-previewImg.getWidth() / 2, -previewImg.getHeight() / 2);
		// Scaling about the center keeps the enlarged thumbnail centered.
		previewImg.setOrigin(previewImg.getWidth() / 2, previewImg.getHeight() / 2);
		previewImg.setScale(1.372549F);
		addActor(previewImg);
		
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.setScale(0.75f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		levelName = m_config.getLevelName();
		levelName = (idx + 1) + "." + levelName;
		// The text is centered on x = 0. The frame is 30 px wider and 20 px taller than the text,
		// and its y is 237.5 minus the text height.
		levelNamePosX = -font.getBounds(levelName).width / 2;
		titleFrameWidth = font.getBounds(levelName).width + 30;
		titleFrameHeight = font.getBounds(levelName).height + 20;
		titleFrameY = 275 - 37.5F - font.getBounds(levelName).height;
		titleFrame = atlas.createPatch("title_frame");
		
		lockInfo = GameManager.getInstance().getLockInfo(config.getPartId(), config.getIdx());
		// The locked branch adds a mask, a lock icon and a black bottom strip. It then shows a
		// required count and grade for grade locks, or a previous-level notice for any other lock
		// type.
		if(lockInfo.isLocked){
			System.out.println("关卡未解锁");
			maskImg = new Image(atlas.createSprite("mask"));
			addActor(maskImg);
			maskImg.setPosition(-maskImg.getWidth() / 2, -maskImg.getHeight() / 2);
			lockImg = new Image(atlas.createSprite("lock"));
			lockImg.setOrigin(lockImg.getWidth() / 2, lockImg.getHeight() / 2);
			addActor(lockImg);
			lockImg.setPosition(-lockImg.getWidth() / 2, -lockImg.getHeight() / 2 + 30);
			
			bottomImg = new Image(atlas.createSprite("bottom_black"));
			bottomImg.setPosition(-bottomImg.getWidth() / 2, -previewBg2.getHeight() / 2);
			addActor(bottomImg);
			if(lockInfo.lockType == LockInfo.NEED_A || lockInfo.lockType == LockInfo.NEED_S){
				needImg = new Image(atlas.createSprite("need_word"));
				needImg.setPosition(pos_delta_x - needImg.getWidth() / 2, -(100 + 18.0F) - needImg.getHeight() / 2);
				addActor(needImg);
				
				//锁的数量是一位数还是2位数？
				needNum = lockInfo.needNum;
				// Two-digit counts use separate tens and ones sprites placed 30 px apart. For
				// example, 12 loads countnum21 then countnum22, while 7 loads only countnum27 in
				// the tens slot.
				if(needNum >= 10){
					num2 = new Image(atlas.createSprite("countnum2" + needNum / 10));
					num2.setPosition(pos_delta_x + needImg.getWidth() / 2 + 15.0F, -(32.0F + 54.0F) - needImg.getHeight() / 2 - num2.getHeight() / 2);
					addActor(num2);
					num1 = new Image(atlas.createSprite("countnum2" + needNum % 10));
					addActor(num1);
					num1.setPosition(pos_delta_x + needImg.getWidth() / 2 + 45.0F, -(32.0F + 54.0F) - needImg.getHeight() / 2 - num1.getHeight() / 2);
				}else{
					num1 = new Image(atlas.createSprite("countnum2" + needNum % 10));
					addActor(num1);
					num1.setPosition(pos_delta_x + needImg.getWidth() / 2 + 15.0F, -(32.0F + 54.0F) - needImg.getHeight() / 2 - num1.getHeight() / 2);
				}
				
				conn = new Image(atlas.createSprite("conn2"));
				// conn and evaluateImg are placed relative to num1, so they follow wherever the
				// count ends.
				conn.setPosition(num1.getX() + 35, -105.0F - needImg.getHeight() / 2);
				addActor(conn);
				
				if(lockInfo.lockType == LockInfo.NEED_A){//锁还可能是用完全解锁的关卡或者收集完某难度所有关卡的方式解锁
					evaluateImg = new Image(atlas.createSprite("lock_need_a"));
				}else{
					evaluateImg = new Image(atlas.createSprite("lock_need_s"));
				}
				evaluateImg.setPosition(conn.getX() + 40, -118.0F - evaluateImg.getHeight() / 2);
				addActor(evaluateImg);
			}else{
				needImg = new Image(atlas.createSprite("need_prev_level"));
				needImg.setPosition(-needImg.getWidth() / 2, -118.0F - needImg.getHeight() / 2);
				addActor(needImg);
			}
		}else{
			System.out.println("关卡已经解锁");
			// An unlocked level with no saved best data shows only the thumbnail and borders.
			LevelBestData lbd = GameManager.getInstance().getGameData().getLevelBestData(config.getPartId(), config.getIdx());
			
			if(lbd != null){
				levelBestEvaluate = lbd.levelBestEvaluate;
				bottomImg = new Image(atlas.createSprite("bottom_white"));
				bottomImg.setPosition(-bottomImg.getWidth() / 2, -previewBg2.getHeight() / 2);
				addActor(bottomImg);
				
				gradeImg = new Image(atlas.createSprite("grade2"));
				gradeImg.setPosition(pos_delta_x - gradeImg.getWidth() / 2, -118.0F - gradeImg.getHeight() / 2);
				addActor(gradeImg);
				
				Image shadowImg = new Image(atlas.createSprite("shadow"));
				shadowImg.setPosition((30.0F + 80.0F) - shadowImg.getWidth() / 2, -150.0F - shadowImg.getHeight() / 2);
				addActor(shadowImg);
				
				// This is a local variable, so the grade letter is not stored in the evaluateImg
				// field and unlock leaves it in place.
				Image evaluateImg = null;
				// An unmatched grade leaves this null, so no letter is added, although the grade
				// frame and shadow still are.
				switch(levelBestEvaluate){
				case StaticValue.EVALUATE_LEVEL_E:
					evaluateImg = new Image(atlas.createSprite("word_e"));
					break;
				case StaticValue.EVALUATE_LEVEL_D:
					evaluateImg = new Image(atlas.createSprite("word_d"));
					break;
				case StaticValue.EVALUATE_LEVEL_C:
					evaluateImg = new Image(atlas.createSprite("word_c"));
					break;
				case StaticValue.EVALUATE_LEVEL_B:
					evaluateImg = new Image(atlas.createSprite("word_b"));
					break;
				case StaticValue.EVALUATE_LEVEL_A:
					evaluateImg = new Image(atlas.createSprite("word_a"));
					break;
				case StaticValue.EVALUATE_LEVEL_S:
					evaluateImg = new Image(atlas.createSprite("word_s"));
					break;
				}
				if(evaluateImg != null){
					evaluateImg.setPosition((30.0F + 80.0F) - evaluateImg.getWidth() / 2, -80.0F - evaluateImg.getHeight() / 2);
					addActor(evaluateImg);
				}
			}
		}
		
		// Added last so the inner border draws above every overlay.
		previewBg1 = new Image(atlas.createSprite("border1"));
		previewBg1.setPosition(-previewBg1.getWidth() / 2, -previewBg1.getHeight() / 2 - 0.5F);
		addActor(previewBg1);
	}
	
	/**
	 * Returns true only when this call leaves the level unlocked. Any index other than 1 first
	 * requires the previous index in the same part to be unlocked; index 1 skips that check.
	 */
	public boolean unlock(){
		boolean rs = false;
		boolean lock = false;
		//检查前置关卡是否已解锁
		if(m_config.getIdx() != 1){
			LockInfo tmpLockInfo = GameManager.getInstance().getLockInfo(m_config.getPartId(), m_config.getIdx() - 1);
			lock = tmpLockInfo.isLocked;
		}
		if(lock){
			if(lockImg != null){
				//晃动锁头，因为要解锁的关卡前置关卡还未完成
				lockImg.clearActions();
				shake(lockImg);
			}
		}else{
			// A key is spent before unlocking. If the level still reports locked afterwards, the
			// key is given back.
			if(GameManager.getInstance().consumeKey(1)){
				//解锁，注意Part2开启
				GameManager.getInstance().getGameData().unlock(m_config.getPartId(), m_config.getIdx());
				// Lock info is read again so the result reflects the game data after the unlock.
				lockInfo = GameManager.getInstance().getLockInfo(m_config.getPartId(), m_config.getIdx());
				if(!lockInfo.isLocked){
					//全部移除
					if(maskImg != null){
						maskImg.remove();
					}
					if(lockImg != null){
						lockImg.remove();
					}
					if(needImg != null){
						needImg.remove();
					}
					if(evaluateImg != null){
						evaluateImg.remove();
					}
					if(num1 != null){
						num1.remove();	
					}
					if(num2 != null){
						num2.remove();
					}
					if(bottomImg != null){
						bottomImg.remove();
					}
					if(conn != null){
						conn.remove();
					}
					
					rs = true;
					
					// Unlocking index 1 of part 2 also marks part 2 as open.
					if(m_config.getPartId() == 2){
						if(m_config.getIdx() == 1){
							//新关开启
							GameManager.getInstance().getGameData().setPart2Open(true);
						}
					}
				}else{
					//解锁失败了，直接返还钥匙
					GameManager.getInstance().addKey(1);
				}
			}else{
				//晃动锁头，因为没有钥匙
				if(lockImg != null){
					lockImg.clearActions();
					shake(lockImg);
				}
			}
		}
		return rs;
	}
	
	private void shake(Image img){
		// Rotation is about the image center and restarts from 0. Callers clear earlier actions
		// first, so repeated taps restart the wobble instead of stacking it.
		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		img.setRotation(0);
		// Each step is queued from the previous step's end: +8, -16, +16, -16 and +8 degrees over
		// 0.04, 0.08, 0.08, 0.08 and 0.04 s. That totals 0.32 s and ends back at 0 degrees.
		RotateByAction ac1 = new RotateByAction(){
			@Override
			protected void end() {
				super.end();
				RotateByAction ac2 = new RotateByAction(){
					@Override
					protected void end() {
						super.end();
						RotateByAction ac3 = new RotateByAction(){
							@Override
							protected void end() {
								super.end();
								RotateByAction ac4 = new RotateByAction(){
									@Override
									protected void end() {
										super.end();
										RotateByAction ac5 = new RotateByAction();
										ac5.setDuration(0.04f);
										ac5.setAmount(8);
										img.addAction(ac5);
									}
								};
								ac4.setDuration(0.08f);
								ac4.setAmount(-16);
								img.addAction(ac4);
							}
						};
						ac3.setDuration(0.08f);
						ac3.setAmount(16);
						img.addAction(ac3);
					}
				};
				ac2.setDuration(0.08f);
				ac2.setAmount(-16);
				img.addAction(ac2);
			}
		};
		ac1.setDuration(0.04f);
		ac1.setAmount(8);
		img.addAction(ac1);
	}
	
	/**
	 * Tints both the level name and the title frame, reusing the shared Color field for the frame.
	 */
	public void setFontColor(float r, float g, float b, float a){
		if(font != null){
			color.r = r;
			color.g = g;
			color.b = b;
			color.a = a;
			font.setColor(r, g, b, a);
			titleFrame.setColor(color);
		}
	}
	
	@Override
	public void act(float delta){
		super.act(delta);
	}
	
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Both x positions subtract the list group's x, so the title shifts opposite to the list's
		// scroll offset. The name is drawn after the frame so it sits on top.
		titleFrame.draw(batch, -m_scrollPane.listGroup.getX() - titleFrameWidth / 2, titleFrameY,
				titleFrameWidth, titleFrameHeight);
		font.draw(batch, levelName, levelNamePosX - m_scrollPane.listGroup.getX(), levelNamePosY);
	}
	
	/**
	 * Only the font, which this class loads itself, is disposed here.
	 */
	public void dispose(){
		if(font != null){
			font.dispose();
		}
	}
}
