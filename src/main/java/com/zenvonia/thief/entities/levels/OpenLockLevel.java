/*
 * A tilt-driven lock-picking level: the device accelerometer pushes a cross-hair around the
 * screen, and a tap anywhere tries to open the lock, which succeeds only while the cross is within
 * a radius of the centre that shrinks each round. The constructor builds the stage and a guide
 * overlay; tapping the overlay removes it and calls Go321, and gameStart begins the first round
 * through newRound. Each frame, renderLevel turns tilt into speed, keeps the cross on screen,
 * advances the Accumulator round clock and checks the per-round timeout. btnDown judges each tap:
 * a hit rates the time, plays the door animation and schedules the next round (or success after
 * the fifth), and a miss calls defeat.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

/*
 * 开锁
 */
public class OpenLockLevel extends GameLevel{ // 开锁Level

	/**
	 * Only defeatLayer is released in destroyLevel; loseLayer is removed from the stage when the
	 * defeat result layer replaces it.
	 */
	private DefeatLayer defeatLayer;
	private LoseLayer loseLayer;
	
	/**
	 * Per-round tuning tables indexed by currentRound, so each must hold at least roundCount
	 * entries: tilt-to-speed gain, clamp on accelerometer magnitude, speed cap in pixels per
	 * second, and success radius in pixels.
	 */
	private float[] roundAcceScale = new float[] { 12, 16, 20, 24, 28 };
	private float[] roundMaxLimit = new float[] { 5, 5, 5, 5, 5};
	private float[] roundMaxSpeed = new float[] { 800, 800, 800, 800, 800 };
	private float[] dis2centers = new float[]{33,28,25,21,15};
	
	private float center_x = 237;
	private float center_y = 324;
	
	/**
	 * Counts rounds started; newRound reads the tables at this index and then increments it, so
	 * after the fifth round it equals roundCount (5).
	 */
	private int currentRound = 0;
	private int roundCount = roundAcceScale.length;
	
	/**
	 * One marker per round; showRedPoint shows only the current one.
	 */
	private Image[] redpoints = new Image[5];
	
	/**
	 * Bottom-left corner of the cross when it is centred on (center_x, center_y); isOpenLock
	 * compares the cross's own bottom-left corner with this, so the gap equals the distance
	 * between centres.
	 */
	private float target_pos_x = 0;
	private float target_pos_y = 0;
	private float speed_x = 0;
	private float speed_y = 0;
	/**
	 * Sum of per-round times in hundredths, divided by roundCount only once the last round is won.
	 */
	private int avgTime = 0;
	
	/**
	 * Gates both cross movement in renderLevel and tap handling in btnDown; btnDown clears it on
	 * the first tap, so each round allows one attempt.
	 */
	private boolean isRoundStart = false;
	
	// 当前关卡变量
	private float distance = 0; // 距离
	private float scaleRate = 1; // 加速度系数
	private float limit = 0;
	private float max_speed = 0;
	
	private Image bg;
	private Image handle;
	private Image cross;
	private Image bg2;
	private Actor btn;
	private ImageButton pause;
	private Image scoreBoard;
	private TimeShow timeShow;
	private KEvaluate eval;
	
	private Accumulator accumulator;
	
	private Group guideGroup;
	private Image guideMask;
	private Image phone;
	private Image guideWord1;
	
	/**
	 * Left at 0 on defeat, because only success runs evaluate().
	 */
	int evaluate_level = 0;
	
	public OpenLockLevel(LevelConfig config) {
		super(config);
		
		TextureAtlas openLockAtlas = ResourceManager.getInstance().getTextureAtlas("thief_open_lock");
		 
		 TextureAtlas commonAtlas = ResourceManager.getInstance().getTextureAtlas("thief_common");
		 
		Sprite sprite;
		
		sprite = openLockAtlas.createSprite("bg");
		bg = new Image(sprite);
		stage.addActor(bg);
		
		for(int i = 0;i < 5; i++){
			sprite = openLockAtlas.createSprite("redpoint"+i);
			redpoints[i] = new Image(sprite);
			// Centres each marker on the lock centre.
			redpoints[i].setPosition(center_x - redpoints[i].getWidth()/2, center_y - redpoints[i].getHeight()/2);
			stage.addActor(redpoints[i]);
		}
		
		sprite = openLockAtlas.createSprite("handle");
		handle = new Image(sprite);
		handle.setPosition(-30, 450);
		// Pivot for the 40-degree turn in openDoor.
		handle.setOrigin(271,35);
		stage.addActor(handle);
		
		sprite = openLockAtlas.createSprite("cross");
		cross = new Image(sprite);
		stage.addActor(cross);
		cross.setPosition(center_x - cross.getWidth()/2, center_y - cross.getHeight()/2);
		
		// Captured after the cross is centred, so this is the success target for every round.
		target_pos_x = cross.getX();
		target_pos_y = cross.getY();
		
		sprite = openLockAtlas.createSprite("bg2");
		bg2 = new Image(sprite);
		// Hidden until openDoor2 shows it, and closeDoor hides it again.
		bg2.setVisible(false);
		stage.addActor(bg2);
		
		
		
		// Invisible full-screen actor that catches taps; it is added before the pause button and
		// guide group, so those sit above it and take their own taps first.
		btn = new Actor();
		btn.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		btn.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				btnDown();
				// Returning false leaves the ClickListener not tracking the touch; each press runs
				// btnDown once.
				return false;
			}
		});
		
		stage.addActor(btn);
		
		sprite = commonAtlas.createSprite("stopup");
		Sprite downSprite = commonAtlas.createSprite("stopdown");
		pause  = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(downSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished or already paused.
				if(!isFinish && !isPause){
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
			
		});
		stage.addActor(pause);
		
		sprite = commonAtlas.createSprite("scoreboard");
		scoreBoard  = new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		
		timeShow = new TimeShow();
		timeShow.setPosition(25, 730);
		stage.addActor(timeShow);
		
		eval = new KEvaluate();
		stage.addActor(eval);
		
		accumulator = new Accumulator();
		
		guideGroup = new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		
		// Tapping anywhere on the overlay ends the guide; it is added last, so it covers
		// everything while present.
		guideGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
			
		});
		
		guideMask = new Image(commonAtlas.createPatch("mask"));
		guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask);
		
		phone = new Image(openLockAtlas.createSprite("phone"));
		phone.setPosition(240 - phone.getWidth()/2, 400 - phone.getHeight()/2);
		phone.setOrigin(phone.getWidth()/2, phone.getHeight()/2);
		guideGroup.addActor(phone);
		
		Image pointer = new Image(openLockAtlas.createSprite("pointer"));
		pointer.setPosition(240 - pointer.getWidth()/2, 400 - pointer.getHeight()/2);
		guideGroup.addActor(pointer);
		
		guideWord1 = new Image(commonAtlas.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240 - guideWord1.getWidth()/2, 692);
		
		showRedPoint(0);
	}
	
	/**
	 * i must be 0 to 4; newRound passes currentRound before incrementing it, which keeps it in
	 * range.
	 */
	public void showRedPoint(int i){
		for(Image image : redpoints){
			image.setVisible(false);
		}
		redpoints[i].setVisible(true);
	}
	
	public void guideAction(){
		phoneAction();
	}
	
	public void phoneAction(){
		phoneAction1();
	}
	
	/**
	 * Starts a swing loop: rotate to 20 degrees in 0.5s, then phoneAction4 and phoneAction3
	 * alternate between -20 and 20 degrees, one second each, for as long as the phone stays on the
	 * stage and is acted.
	 */
	public void phoneAction1(){
		RotateToAction rta = new RotateToAction(){

			@Override
			protected void end() {
				phoneAction4();
				super.end();
			}
			
		};
		rta.setRotation(20);
		rta.setDuration(0.5f);
		phone.addAction(rta);
	}
	
	public void phoneAction3(){
		RotateToAction rta = new RotateToAction(){

			@Override
			protected void end() {
				phoneAction4();
				super.end();
			}
			
		};
		rta.setRotation(20);
		rta.setDuration(1);
		phone.addAction(rta);
	}
	
	public void phoneAction4(){
		RotateToAction rta = new RotateToAction(){

			@Override
			protected void end() {
				phoneAction3();
				super.end();
			}
			
		};
		rta.setRotation(-20);
		rta.setDuration(1);
		phone.addAction(rta);
	}
	
	public void guideEnd(){
		// Setting the field to null after removal keeps the overlay from being reused.
		guideGroup.remove();
		guideGroup = null;
		// 倒计时321开始
		Go321();
	}
	
	private void btnDown() {
		 if(!isPause && !isFinish && isRoundStart){
			 isRoundStart = false;
			 // Stops any running actions on the cross, freezing it where it was tapped.
			 cross.clearActions();
			 // Freezes the round clock so the value read below is the time of this tap.
			 accumulator.pause();
			 
			 if(isOpenLock(cross.getX(), cross.getY())){ // 开锁成功
				 
				 cross.setVisible(false);
				 TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback(){

					@Override
					public void OnTimer() {
						openDoor();
					}
					 
				 }));
				 
				 // The clock value is scaled to hundredths, e.g. 1.234 becomes 123, which both
				 // rates the round and adds to the running total.
				 showEvaluate((int)(accumulator.getValue() * 100));
				 
				 avgTime += (int) (accumulator.getValue() * 100);
				 // currentRound was already incremented in newRound, so this is true right after
				 // the fifth hit; e.g. a total of 600 gives an average of 120.
				 if(currentRound == roundCount){ // 游戏结束了
					 avgTime = avgTime / roundCount;
					 success();
				 }else{ // 下一轮游戏
					 // The 2.5s delay leaves time for the 0.5s door opening and the rating before
					 // the lock resets.
					 TimerManager.getInstance().addTimer(new Timer(2.5f, new TimerCallback(){

						@Override
						public void OnTimer() {
							newRound();
						}
						 
					 }));
					 
				 }
			 }else{ // 开锁失败
				tip = config.getErrorStr2();
				defeat();
			 }
		 }
	 }
	
	/**
	 * Resets the door visuals that openDoor changed, ready for a new round.
	 */
	private void closeDoor(){
		bg2.setVisible(false);
		handle.clearActions();
		handle.setRotation(0);
		cross.setVisible(true);
	}
	
	/**
	 * Turns the handle 40 degrees in 0.15s, then openDoor2 shows the open-door image.
	 */
	private void openDoor(){
		RotateByAction openAction = new RotateByAction(){

			@Override
			protected void end() {
				openDoor2();
				super.end();
			}
			
		};
		openAction.setDuration(0.15f);
		openAction.setAmount(40);
		handle.addAction(openAction);
	}
	
	private void openDoor2(){
		// A one-off delay action: it returns false every frame and removes itself once 0.4s have
		// passed, after revealing bg2.
		handle.addAction(new Action(){
			 
			 float delay = 0.4f;
			 float time = 0;
			 @Override
			 public boolean act(float delta) {
				time += delta;
				if(time > delay){
					bg2.setVisible(true);
					handle.removeAction(this);
				}
				return false;
			 }
			 
		 });
	}
	
	
	private boolean isOpenLock(float x, float y){
		// Euclidean distance between the tapped and target corners; a distance equal to the radius
		// still counts. For example, an offset of (20, 20) gives about 28.3, which passes round
		// 1's radius of 33 but fails round 5's radius of 15.
		float real_dis = (float) Math.sqrt((target_pos_x - x)*(target_pos_x - x) + (target_pos_y - y)*(target_pos_y - y));
		if(real_dis > distance){ // 距离超出范围不能开锁
			return false;
		}
		return true;
	} 
	
	private void newRound(){
		closeDoor();
		isRoundStart = true;
		eval.showNone();
		
		speed_x = 0;
		speed_y = 0;
		
		// Random direction, always 165 pixels from the target, so every round starts equally far
		// from the centre.
		double degree = Math.random() * 2 * Math.PI;
		
		
		double dis = 165;
		
		cross.setVisible(true);
		cross.setPosition((float) (target_pos_x + Math.cos(degree)*dis), (float) (target_pos_y + Math.sin(degree) * dis));
		
		scaleRate = roundAcceScale[currentRound];
		limit = roundMaxLimit[currentRound];
		max_speed = roundMaxSpeed[currentRound];
		distance = dis2centers[currentRound];
		showRedPoint(currentRound);
		currentRound ++;
		
		
		// The clock restarts at zero each round, so the timeout in renderLevel applies to each
		// round on its own.
		accumulator.setValue(0);
		accumulator.resume();
	}

	
	public void initLevel(){
		super.initLevel();
		
		// Keeps the clock stopped while the guide is shown; the cross stays hidden and the pause
		// button disabled until the round starts.
		accumulator.pause();
		
		cross.setVisible(false);
		pause.setTouchable(Touchable.disabled);
		guideAction();
	}
	
	public void gameStart(){
		isGameStart = true;
		// The pause button becomes usable only now, after the guide.
		pause.setTouchable(Touchable.enabled);
		
		newRound();
	}
	
	 public void renderLevel(float deltaTime) {
		 
		if(stage != null){
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			super.renderLevel(deltaTime);
			
			if(!isPause){
				
				if(isRoundStart){
					
					// Order matters: speed is updated and clamped at the edges before this frame's
					// move is applied.
					calcSpeed(deltaTime);
					
					limitPos();
					
					cross.translate(speed_x*deltaTime, speed_y*deltaTime);
					
				}
				
				// Only advances while not paused, so time spent in the pause layer does not count.
				accumulator.step(deltaTime);
				
				stage.act(deltaTime);
			}else if(pauseLayer != null){
				pauseLayer.act(deltaTime);
			}
			
			// 判断倒计时
			if(!isFinish && accumulator.getValue() >= config.getTimeout()){
				accumulator.setValue(config.getTimeout());
				tip = config.getErrorStr1();
				defeat();
			}
			
			timeShow.setMinute(accumulator.getSecond());
			timeShow.setSecond(accumulator.getTicks());
			
			stage.draw();
		}
	 }
	 

	private void calcSpeed(float deltaTime) {
		// Each axis is clamped to ±limit, then subtracted with gain scaleRate, so tilting one way
		// pushes the cross the opposite way along that axis. The result is capped at ±max_speed
		// and damped by a factor of (1 - 5·dt).
		float ax = Gdx.input.getAccelerometerX(); // 获得X轴的加速度
		float ay = Gdx.input.getAccelerometerY(); // 获得Y轴的加速度
		
		if(ax > 0){
			ax = Math.min(ax, limit);
		}else{
			ax = Math.max(ax, -limit);
		}
		
		if(ay > 0){
			ay = Math.min(ay, limit);
		}else{
			ay = Math.max(ay, -limit);
		}
		
		// Example: round 1 with gain 12 and full tilt (clamped to 5) subtracts 60 per frame; at 60
		// fps damping is about 0.917, so speed settles near -660 px/s, under the 800 cap.
		speed_x -= scaleRate*ax;
		speed_y -= scaleRate*ay;
		
		if(speed_x < 0){
			speed_x = Math.max(speed_x, -max_speed);
		}else{
			speed_x = Math.min(speed_x, max_speed);
		}
		if(speed_y < 0){
			speed_y = Math.max(speed_y, -max_speed);
		}else{
			speed_y = Math.min(speed_y, max_speed);
		}
		
		// 模拟摩擦力
		speed_x *= (1 - deltaTime*5);
		speed_y *= (1 - deltaTime*5);
	}
	 
	/**
	 * Keeps the cross's centre inside 480×800 and zeroes the speed along an axis only when the
	 * cross is moving toward that edge. It checks the position from before this frame's move, so
	 * an overshoot is snapped back on the next frame.
	 */
	private void limitPos() {
		
		if(speed_x < 0){
			if(cross.getX() + cross.getWidth()/2 <= 0){
				cross.setX(-cross.getWidth()/2);
				speed_x = 0;
			}
		}else if(speed_x > 0){
			if(cross.getX() + cross.getWidth()/2 >= 480){
				cross.setX(-cross.getWidth()/2 + 480);
				speed_x = 0;
			}
		}
		if(speed_y < 0){
			if(cross.getY() + cross.getHeight()/2 <= 0){
				cross.setY(-cross.getHeight()/2);
				speed_y = 0;
			}
		}else if(speed_y > 0){
			if(cross.getY() + cross.getHeight()/2 >= 800){
				cross.setY(-cross.getHeight()/2 + 800);
				speed_y = 0;
			}
		}
	}
	 
	 public void destroyLevel(){
		super.destroyLevel();
		 
		if(defeatLayer != null){
			defeatLayer.destroy();
			defeatLayer = null;
		}
		 
		// Atlases are released only on the low-performance setting.
		if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_open_lock");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	 }
	 
	 public void pause(){
		// The guard keeps a second pause from pausing timers and the clock again.
		if(!isPause){
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	 }
	 
	 public void resume(){
		 if(isPause){
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The clock resumes only during play, so it stays frozen during the guide and after a
			// result, while scheduled timers always resume.
			if(!isFinish && isGameStart){
				accumulator.resume();
			}
			TimerManager.getInstance().resume();
		 }
		 super.resume();
	 }
	 
	 // 失败
	 private void defeat(){
		 // The guard makes later calls, such as a timeout after a failed tap, do nothing.
		 if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			
			accumulator.pause();
			isRoundStart = false;
			
			// 失败弹框
			
			float delay = 0.8f;
			// The lose layer appears after 0.8s and is replaced by the defeat result at 2.8s. The
			// second timer calls loseLayer.remove(), so it relies on the first timer having
			// already run.
			TimerManager.getInstance().addTimer(new Timer(delay, new TimerCallback(){

				@Override
				public void OnTimer() {
					loseLayer = new LoseLayer();
			 		stage.addActor(loseLayer);
				}
				 
			 }));

			TimerManager.getInstance().addTimer(new Timer(2+delay, new TimerCallback(){

				@Override
				public void OnTimer() {
					GameResult gr = new GameResult();
					gr.setCurrentLevel(config.getLevelId());
					gr.setSuccess(false);
					gr.setEvaluateLevel(evaluate_level);
					gr.setTipString(tip);
					gr.setCurrentPartId(config.getPartId());
					gr.setCurrentIdx(config.getIdx());
					
					loseLayer.remove();
					defeatLayer = new DefeatLayer(gr);
					stage.addActor(defeatLayer);
					isShowLose = true;
				}
				 
			 }));
		 }
	 }
	 
	 // 成功
	 private void success(){
		 // Reports the result 1.5s after the last hit, leaving time for the door animation.
		 if(!isFinish){
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			
			accumulator.pause();
			
			evaluate();
			
			
			TimerManager.getInstance().addTimer(new Timer(1.5f, new TimerCallback(){

				@Override
				public void OnTimer() {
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
	 
	 private void evaluate() {
		// Thresholds are checked from best to worst, e.g. with S=100 and A=150 an average of 120
		// gives A; anything above D falls to E.
		if(avgTime <= config.getEvaluateS()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_S;
		}else if(avgTime <= config.getEvaluateA()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_A;
		}else if(avgTime <= config.getEvaluateB()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_B;
		}else if(avgTime <= config.getEvaluateC()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_C;
		}else if(avgTime <= config.getEvaluateD()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_D;
		}else if(avgTime <= config.getEvaluateE()){
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}else{
			evaluate_level = StaticValue.EVALUATE_LEVEL_E;
		}
	 }
	 
	 /**
	  * Rates one round's time in hundredths into four bands using only the S, B and D thresholds.
	  */
	 private void showEvaluate(int time){
		 if(time <= config.getEvaluateS()){
			 eval.showFantastico();
		 }else if(time <= config.getEvaluateB()){
			 eval.showPerfect();
		 }else if(time <= config.getEvaluateD()){
			 eval.showGood();
		 }else{
			 eval.showBad();
		 }
	 }
	 
	 public void onBack(){
		 // During play the back key toggles pause. After the finish it leaves for the selection
		 // screen only once the defeat result is shown, so during the success delay or before
		 // defeatLayer exists it does nothing.
		 if(!isFinish){ // 游戏未结束
			 if(isPause){ // 如果暂停了，继续
				 this.resume();
			 }else{ // 游戏继续时，显示暂停页面
				 this.pause();
			 }
		 }
		 else if(defeatLayer != null){ // 弹框显示，退到关卡系统
			GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
		 }
	 }
	

	
}
