/*
 * A timed catch level: valuables fall from above the screen in scheduled waves, and a countdown
 * drives the progress bar and the end of the level. The constructor builds the stage layers bottom
 * to top: bg1, the back item group, the front item group, bg2, score, pause button, progress bar,
 * then a guide overlay. Clicking the overlay removes it and calls Go321. gameStart then schedules
 * one newOne timer per wave. Each frame, renderLevel steps the countdown; when it reaches zero,
 * success grades the score and reports a GameResult half a second later. Each KDropObj is handed
 * this level, and addScore is public.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.KDropObj;
import com.zenvonia.thief.entities.common.KProgressBar;
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

import java.util.ArrayList;
import java.util.List;

/*
 * frontDropObjGroup is always drawn above backDropObjGroup
 * every drop time new objs of 5 types
 * */

public class TakeValuableThingLevel extends GameLevel{
	/**
	 * Never negative, because addScore clamps it at 0; it is copied to scoreShow each unpaused
	 * frame and graded by evaluate.
	 */
	private int score;
	/*
	 *    关卡配置,包含此关刷新金钱、钻石等物品的时机与数量
	 *    float[] waitTime是刷新的时间间隔
	 *    int[] obj1num是1种物品的数量
	 * */
	private float[] waitTime = new float[]{0.1f, 1.6f, 1.8f, 2.0f, 2.2f, 2.4f, 2.2f, 2.0f,1.6f, 1.8f, 2.0f, 2.0f, 2.0f};
	/**
	 * Each array has 13 entries, one per wave, matching waitTime, and is indexed by
	 * currentDropTimes; for example, wave 0 drops 1 lipstick, 4 money, 2 candy, 1 diamond and 1
	 * kerchief.
	 */
	private int[]  obj1num = new int[]{1, 2, 1, 2, 2, 3, 2, 2, 1, 2, 1, 3, 2};
	private int[]  obj2num = new int[]{4, 3, 3, 4, 3, 3, 4, 8, 4, 2, 3, 8, 5};
	private int[]  obj3num = new int[]{2, 1, 2, 3, 2, 2, 3, 1, 2, 1, 2, 2, 2};
	private int[]  obj4num = new int[]{1, 3, 1, 1, 2, 4, 2, 1, 1, 4, 0, 2, 2};
	private int[]  obj5num = new int[]{1, 1, 2, 2, 1, 1, 2, 3, 2, 2, 3, 1, 1};
	
	//已生成几拨物品
	private int currentDropTimes = 0;
	
	/**
	 * Added to the stage before frontDropObjGroup, so lipstick, candy and kerchief always draw
	 * beneath money and diamonds.
	 */
	private Group backDropObjGroup = new Group();
	/**
	 * Both groups cover the whole window, so the plain Group hit would return the group itself for
	 * a touch on empty space and swallow it; returning null lets the touch reach backDropObjGroup
	 * underneath.
	 */
	private Group frontDropObjGroup = new Group(){
		@Override
		public Actor hit(float x, float y, boolean touchable) {
			Actor act = super.hit(x, y, touchable);
			if(act == this) act = null;
			return act;}
	};
	private Accumulator accumulator = new Accumulator();
	private KProgressBar progressBar = new KProgressBar();
	
	/**
	 * Staging list that dropObj fills and newOne empties into a group in random order.
	 */
	List<Actor> tmpList = new ArrayList<Actor>();
	List<Actor> oldBackList = new ArrayList<Actor>();
	List<Actor> oldFrontList = new ArrayList<Actor>();
	
	/**
	 * Set by evaluate and passed in the GameResult.
	 */
	int evaluate_level = 0;
	
	private TextureAtlas atlas;
	private Image bg1;
	private Image bg2;
	private Image scoreBoard;
	private ScoreShow scoreShow;
	private ImageButton pause;
	private Image mask;
	
	private Group guideGroup;
	private Image guideMask1;
	private Image guideWord1;
	private Image guideHand;
	private Image money;
	private Image diamond;

	public TakeValuableThingLevel(LevelConfig config) {
		super(config);
		atlas =  ResourceManager.getInstance().getTextureAtlas("thief_take_valuable_thing");
		TextureAtlas commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		Sprite sprite = atlas.createSprite("bg1");
		bg1 = new Image(sprite);
		stage.addActor(bg1);
		
		backDropObjGroup.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		backDropObjGroup.setPosition(0, 0);
		stage.addActor(backDropObjGroup);
		
		frontDropObjGroup.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		frontDropObjGroup.setPosition(0, 0);
		stage.addActor(frontDropObjGroup);
		
		sprite = atlas.createSprite("bg2");
		bg2 = new Image(sprite);
		// Aligns bg2's top edge with y = 800, the same line above which newOne spawns items.
		bg2.setPosition(0, 800 - bg2.getHeight());
		stage.addActor(bg2);
		
		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard = new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		
		scoreShow = new ScoreShow(3);
		scoreShow.setPosition(185, 725);
		stage.addActor(scoreShow);	
		
		sprite = commonAtlas.createSprite("stopup");
		Sprite presseSprite = commonAtlas.createSprite("stopdown");
		//pause button生成点击事件响应
		pause = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(presseSprite));
		stage.addActor(pause);
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {	
				//暂停
				if(!isFinish && !isPause)
				{
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();					
				}
				super.clicked(event, x, y);
			}
		});
		
		progressBar.setSize(400, 23);
		progressBar.setPosition(40, 680);
		stage.addActor(progressBar);
		
		// The countdown starts at the configured timeout and stays paused until gameStart, so it
		// does not run during the guide.
		accumulator.setIncrease(false);
		accumulator.setValue(config.getTimeout());
		accumulator.pause();
		
		// Never added to the stage; renderLevel acts and draws it separately, so the flash covers
		// everything.
		mask = new Image(atlas.createSprite("mask"));
		mask.setColor(1, 1, 1, 0);
		
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		// Any click anywhere on the full-window overlay ends the guide.
		guideGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		
		guideMask1 = new Image(commonAtlas.createPatch("mask"));
		guideMask1.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask1);
		
		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240-guideWord1.getWidth()/2, 800 - 108);
		
		money = new Image(atlas.createSprite("money"));
		money.setPosition(100-money.getWidth()/2, 320-money.getHeight()/2);
		guideGroup.addActor(money);
		
		diamond = new Image(atlas.createSprite("diamond"));
		diamond.setPosition(310-diamond.getWidth()/2, 400-diamond.getHeight()/2);
		guideGroup.addActor(diamond);
		
		guideHand = new Image(commonAtlas.createSprite("guide_hand"));
		// Rotating 150 degrees about this origin makes the hand point down at the items from below
		// the screen.
		guideHand.setOrigin(0, 200);
		guideHand.setRotation(150);
		guideHand.setPosition(650, -100);
		guideGroup.addActor(guideHand);
	}

	/**
	 * Flashes the mask twice. Alpha ramps from 0 to 1 over 0.1 s (count 1), back to 0 (count 2),
	 * up again (3) and down (4), and at count 4 the action removes itself. act always returns
	 * false, so that removal is the only way it ends.
	 */
	public void actionMask(){
		mask.setVisible(true);
		mask.clearActions();
		mask.setColor(1, 1, 1, 0);
		mask.addAction(new Action()
				{
					int count = 0;
					float delay = 0.1f;
					float time = 0;
					boolean isUp = true;
					@Override
					public boolean act(float delta) {
						if(isUp)
						{
							time += delta;
							mask.setColor(1, 1, 1, Math.min(1, time/delay));
							if(time>=delay)
							{
								time = delay;
								count++;
								isUp = false;
							}
						}
						else
						{
							time -= delta;
							mask.setColor(1, 1, 1, Math.max(0, time/delay));
							if(time<0){
								time = 0;
								count ++;
								isUp = true;
							}
						}
						if(count>=4)
						{
							mask.removeAction(this);
						}
						return false;
					}
				});
	}
	
	/**
	 * Loops a tap demo on a 0.3 s tick: at tick 1 the hand appears at (530,-100) and money hides;
	 * at tick 2 it hides; at tick 3 the diamond hides and the hand moves to (720,0); at tick 4 it
	 * hides; tick 5 is a pause. At tick 6 it restarts by calling itself, which shows both items
	 * again and adds a fresh action, then removes the old one. Because time resets to 0, leftover
	 * frame time is dropped.
	 */
	public void guideAction(){
		money.setVisible(true);
		diamond.setVisible(true);
		guideHand.setVisible(false);
		guideHand.addAction(new Action(){
			float time = 0;
			float delay = 0.3f;
			int count = 0;
			@Override
			public boolean act(float delta) {
				time += delta;
				if(time>delay)
				{
					time = 0;
					count++;
					if(count == 1)
					{
						guideHand.setVisible(true);
						money.setVisible(false);
						guideHand.setPosition(530, -100);
					}
					else if (count == 2)
					{
						guideHand.setVisible(false);
					}
					else if (count == 3)
					{
						diamond.setVisible(false);
						guideHand.setVisible(true);
						guideHand.setPosition(720, 0);
					}
					else if (count == 4)
					{
						guideHand.setVisible(false);
					}
					else if (count == 6)
					{
						guideAction();
						guideHand.removeAction(this);						
					}
				}
				return false;
			}});
	}
	
	/**
	 * Nulls the group after removing it, so the overlay cannot be clicked again.
	 */
	public void guideEnd(){
		guideGroup.remove();
		guideGroup = null;
		Go321();//prepare countdown
	}

	@Override
	public void gameStart() {
		isGameStart = true;
		// Re-enables the pause button that initLevel disabled.
		pause.setTouchable(Touchable.enabled);
		accumulator.resume();
		float time = 0;
		// Delays are running sums of waitTime, so waves fire at 0.1, 1.7, 3.5, 5.5 s and so on, up
		// to 23.7 s for the 13th.
		for(int i = 0; i < waitTime.length; i++)
		{
			time += waitTime[i];
			TimerManager.getInstance().addTimer(new Timer(time, new TimerCallback(){

				@Override
				public void OnTimer() {
					newOne();
				}}));
		}
	}
	
	@Override
	public void initLevel() {
		super.initLevel();	
		pause.setTouchable(Touchable.disabled);
		guideAction();
	}	

	/**
	 * Each call spawns the next wave and advances currentDropTimes even past the last wave, so
	 * extra timer calls add nothing. Back-layer items are built and shuffled into their group
	 * before front-layer items, because both use tmpList.
	 */
	public void newOne(){
		/*生成配置的物品数量
		 * 调用dropObj初始化物品并位于界面上方
		 * 
		 * */
		if(currentDropTimes < obj1num.length)
		{			
			int i = (int) (Math.random() * 4 + 1);
			tmpList.clear();
			int j;
			for(j = 0; j < obj1num[currentDropTimes]; j ++)
			{				
				int type = 1;
				Sprite tex = atlas.createSprite("lipstick");
				// The item centre x falls in [80, 400) and y in [800, 1200), so items start above
				// the top edge at different heights.
				dropObj((float) (Math.random() * 320 + 80 - tex.getWidth()/2), 
						(float) (800 + Math.random() * 400), type, tex);
			}
			for(j = 0; j < obj3num[currentDropTimes]; j ++)
			{				
				// Candy counts come from obj3num but use type 4, while diamonds below come from
				// obj4num with type 3.
				int type = 4;
				Sprite tex = atlas.createSprite("candy");
				dropObj((float) (Math.random() * 320 + 80 - tex.getWidth()/2), 
						(float) (800 + Math.random() * 400), type, tex);
			}			
			for(j = 0; j < obj5num[currentDropTimes]; j ++)
			{				
				int type = 5;
				Sprite tex = atlas.createSprite("kerchief");
				dropObj((float) (Math.random() * 320 + 80 - tex.getWidth()/2), 
						(float) (800 + Math.random() * 400), type, tex);
			}
			int num = tmpList.size();
			// Picks a random remaining index each time and adds that item, so draw order within
			// the group is random and later-added items draw on top.
			for(j = 0; j < num; j++)
			{
				int idx = (int)(Math.random() * tmpList.size());
				backDropObjGroup.addActor(tmpList.get(idx));
				tmpList.remove(idx);
			}
			//money和diamond放在前层
			for(j = 0; j < obj2num[currentDropTimes]; j ++)
			{
				int type = 2;
				Sprite tex = atlas.createSprite("money");
				dropObj((float) (Math.random() * 320 + 80 - tex.getWidth()/2), 
						(float) (800 + Math.random() * 400), type, tex);
			}
			for(j = 0; j < obj4num[currentDropTimes]; j ++)
			{				
				int type = 3;
				Sprite tex = atlas.createSprite("diamond");
				dropObj((float) (Math.random() * 320 + 80 - tex.getWidth()/2), 
						(float) (800 + Math.random() * 400), type, tex);
			}			
			num = tmpList.size();
			for(j = 0; j < num; j++)
			{
				int idx = (int)(Math.random() * tmpList.size());
				frontDropObjGroup.addActor(tmpList.get(idx));
				tmpList.remove(idx);
			}
		}
		currentDropTimes ++ ;
	}
	
	
	/**
	 * 得分增加函数
	 *@param delta 需要增减的分值
	 * */
	public void addScore(int delta){
		if(delta == 0)
		{
			System.out.println("\ufffd\ufffd\ufffd");
			scoreShow.changeRed();
			actionMask();
		}
		score += delta;
		score = Math.max(0, score);
	}

	private void dropObj(float x, float y, int type, Sprite tex){
		KDropObj obj = new KDropObj(x, y, type, tex, atlas, this);
		tmpList.add(obj);
	}

	/**
	 * 关卡启动则更新游戏界面
	 *@param deltaTime 
	 * */
	@Override
	public void renderLevel(float deltaTime) {
		if(stage != null){
			Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			super.renderLevel(deltaTime);
			// While paused, the countdown is not stepped and only the pause layer acts, so no time
			// passes in the level.
			if(!isPause){
				stage.act();
				scoreShow.setValue(score);
				accumulator.step(deltaTime);
				// Remaining time as a percentage: a timeout of 30 with 15 left gives 50.
				progressBar.setPercent(accumulator.getValue()/config.getTimeout() * 100);
			}
			else {
				if(pauseLayer != null)
				{
					pauseLayer.act(deltaTime);
				}
			}				
			// Checked after the pause branch, but the countdown only moves when unpaused; the
			// value is pinned to 0 so the bar cannot go negative.
			if(!isFinish && accumulator.getValue() <= 0 )
			{
				accumulator.setValue(0);
				success();
			}			

			// Acted even while paused, so a flash already under way finishes.
			mask.act(deltaTime);
			stage.draw();
			
			//mask在stage之上单独绘制
			batch.begin();
			mask.draw(batch, 1);
			batch.end();
		}
	}

	/**
	 * 关卡销毁函数
	 * */
	@Override
	public void destroyLevel() {
		super.destroyLevel();
		//手机配置差 解除资源
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_take_valuable_thing");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	/**
	 * 暂停
	 * */
	@Override
	public void pause() {
		// The guard keeps a second pause from pausing the timers and countdown again before
		// super.pause changes isPause.
		if(!isPause)
		{
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}
	
	/**
	 * 继续
	 * */
	@Override
	public void resume() {
		if(isPause)
		{
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The countdown resumes only after gameStart and before the finish, so resuming during
			// the guide or after the end does not restart it. Timers resume in every case.
			if(!isFinish && isGameStart)
				accumulator.resume();
			TimerManager.getInstance().resume();
		}
		super.resume();
	}
	
	/**
	 * 成功
	 * */
	private void success(){
		// isFinish makes this run once even though renderLevel can call it again on later frames.
		if(!isFinish)
		{System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			
			//evaluate the results
			evaluate();
			
			// The result is sent after 0.5 s through TimerManager, so pausing in that window also
			// delays it.
			TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback(){
				public void OnTimer(){
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(true);
					gr.setEvaluateLevel(evaluate_level);
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					GameManager.getInstance().finishLevel(gr);
				}
			}));
		}
	}
	
	/**
	 * Thresholds are checked from S downward and the first one met wins: with S=100 and A=80, a
	 * score of 85 gets A. A score below E still gets E.
	 */
	private void evaluate(){
		//0 ~ 5
		
		if(score >= config.getEvaluateS())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		}
		else if(score >= config.getEvaluateA())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		}
		else if(score >= config.getEvaluateB())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		}
		else if(score >= config.getEvaluateC())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		}
		else if(score >= config.getEvaluateD())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		}
		else if(score >= config.getEvaluateE())
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
		else
		{
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	}
	

	
	@Override
	public void onBack() {
		if(!isFinish)
		{
			if(isPause)
				resume();
			else
				pause();
		}
	}
}
