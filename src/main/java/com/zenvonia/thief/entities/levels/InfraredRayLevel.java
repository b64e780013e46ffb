/*
 * Runs a tap-the-path level in which the player taps triangular zones to move a thief up through
 * five bands and back down before a countdown runs out; tapping a gap between bands loses the
 * level. The constructor builds the stage and a guide overlay. initLevel starts the animated
 * guide, tapping the overlay calls guideEnd, and gameStart opens a round. Each frame renderLevel
 * steps the countdown; when it reaches zero, finishRound scores the steps taken and either
 * schedules another round or calls success. pause, resume and onBack coordinate the shared isPause
 * and isFinish flags with the timer managers.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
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
import com.zenvonia.thief.entities.common.KProgressBar;
import com.zenvonia.thief.entities.common.KTriangle;
import com.zenvonia.thief.entities.common.KTriangleArea;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

public class InfraredRayLevel extends GameLevel {

	/**
	 * Number of rounds before success; with 1, the first time the countdown runs out the level
	 * ends.
	 */
	private int roundCount=1;
	
	/**
	 * Successful moves in the current round; the score display shows it and round scoring uses it.
	 */
	private int currentStep=0;
	private int currentRound=0;
	
	/**
	 * Thief positions for bands 1 to 5, indexed by band minus 1; the guide hand also walks through
	 * these.
	 */
	private float pos_x[]={70f,71f,100f,340f,184f};
	private float pos_y[]={0f,156f,308f,450f,600f};
	
	/**
	 * Corners of the tap zones: the p0x points lie on the left edge at x=24, the p2x points on the
	 * right edge at x=456, and the p1x points inside.
	 */
	private Vector2 p01=new Vector2(24,0);
	private Vector2 p02=new Vector2(24,115);
	private Vector2 p03=new Vector2(24,150);
	private Vector2 p04=new Vector2(24,255);
	private Vector2 p05=new Vector2(24,309);
	private Vector2 p06=new Vector2(24,432);
	private Vector2 p07=new Vector2(24,436);
	private Vector2 p08=new Vector2(24,609);
	private Vector2 p09=new Vector2(24,800);
	private Vector2 p11=new Vector2(100,128);
	private Vector2 p12=new Vector2(417,176);
	private Vector2 p13=new Vector2(129,273);
	private Vector2 p14=new Vector2(66,435);
	private Vector2 p15=new Vector2(31,442);
	private Vector2 p16=new Vector2(369,568);
	private Vector2 p21=new Vector2(456,0);
	private Vector2 p22=new Vector2(456,29);
	private Vector2 p23=new Vector2(456,162);
	private Vector2 p24=new Vector2(456,182);
	private Vector2 p25=new Vector2(456,332);
	private Vector2 p26=new Vector2(456,424);
	private Vector2 p27=new Vector2(456,558);
	private Vector2 p28=new Vector2(456,600);
	private Vector2 p29=new Vector2(456,800);
	
	/**
	 * Each band 1..5 is covered by three triangles, tri1 to tri15 in order. tri16 to tri22 fill
	 * the gaps between bands, and the constructor tags them -1.
	 */
	private KTriangle tri1=new KTriangle(p01,p02,p21);
	private KTriangle tri2=new KTriangle(p02,p22,p21);
	private KTriangle tri3=new KTriangle(p02,p11,p22);
	private KTriangle tri4=new KTriangle(p03,p12,p11);
	private KTriangle tri5=new KTriangle(p03,p04,p12);
	private KTriangle tri6=new KTriangle(p04,p13,p12);
	private KTriangle tri7=new KTriangle(p05,p06,p14);
	private KTriangle tri8=new KTriangle(p05,p14,p13);
	private KTriangle tri9=new KTriangle(p14,p25,p13);
	private KTriangle tri10=new KTriangle(p14,p15,p26);
	private KTriangle tri11=new KTriangle(p15,p16,p26);
	private KTriangle tri12=new KTriangle(p16,p27,p26);
	private KTriangle tri13=new KTriangle(p08,p09,p16);
	private KTriangle tri14=new KTriangle(p16,p09,p29);
	private KTriangle tri15=new KTriangle(p16,p29,p28);
	private KTriangle tri16=new KTriangle(p02,p03,p11);
	private KTriangle tri17=new KTriangle(p11,p24,p22);
	private KTriangle tri18=new KTriangle(p04,p05,p13);
	private KTriangle tri19=new KTriangle(p13,p25,p23);
	private KTriangle tri20=new KTriangle(p14,p26,p25);
	private KTriangle tri21=new KTriangle(p07,p08,p16);
	private KTriangle tri22=new KTriangle(p16,p28,p27);
	
	/**
	 * Hit-test order for btnDown: the first triangle containing the tap wins, so band triangles
	 * are checked before gap triangles.
	 */
	private KTriangle tris[]={tri1,tri2,tri3,tri4,tri5,
			tri6,tri7,tri8,tri9,tri10,
			tri11,tri12,tri13,tri14,tri15,
			tri16,tri17,tri18,tri19,tri20,
			tri21,tri22};
	
	/**
	 * stage must already exist here; Java runs the superclass constructor before these field
	 * initializers, so stage.getCamera() can be called.
	 */
	private KTriangleArea tri_area1=new KTriangleArea(tri1,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area2=new KTriangleArea(tri2,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area3=new KTriangleArea(tri3,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area4=new KTriangleArea(tri4,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area5=new KTriangleArea(tri5,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area6=new KTriangleArea(tri6,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area7=new KTriangleArea(tri7,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area8=new KTriangleArea(tri8,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area9=new KTriangleArea(tri9,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area10=new KTriangleArea(tri10,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area11=new KTriangleArea(tri11,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area12=new KTriangleArea(tri12,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area13=new KTriangleArea(tri13,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area14=new KTriangleArea(tri14,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	private KTriangleArea tri_area15=new KTriangleArea(tri15,stage.getCamera(),KTriangleArea.COLOR_GREEN);
	
	/**
	 * Row r holds the green highlights of band r+1, so showNext can light one band with
	 * tri_areas[band-1].
	 */
	private KTriangleArea tri_areas[][]={
			{tri_area1,tri_area2,tri_area3},
			{tri_area4,tri_area5,tri_area6},
			{tri_area7,tri_area8,tri_area9},
			{tri_area10,tri_area11,tri_area12},
			{tri_area13,tri_area14,tri_area15}
	};
	
	private KProgressBar progressBar = new KProgressBar();
	
	/**
	 * Sum of currentStep over the rounds; finishRound turns it into the average before evaluate
	 * reads it.
	 */
	private int avgCount=0;
	
	/**
	 * True only while a round's countdown runs; it gates taps in btnDown and keeps finishRound
	 * from firing twice.
	 */
	private boolean isRoundStart=false;
	
	/**
	 * Counts how often the guide hand has appeared; this count mod 8 picks its position.
	 */
	private int guideHandShowCount=0;
	
	/**
	 * idx is the thief's current band (0 only before the first setIdx), and isUp is its direction
	 * of travel.
	 */
	private int idx=0;
	private boolean isUp=true;
	
	/**
	 * Stays 0 unless evaluate runs, so a defeat reports 0.
	 */
	int evaluate_level=0;
	
	private Image bg;
	private Group packet_group;
	private Image area;
	private Group error_group;
	private Image bg2;
	private Image thief1;
	private Image thief2;
	private Image thief3;
	private Image scoreBoard;
	private ScoreShow scoreShow;
	private Actor btn;
	private LoseLayer loseLayer;
	private DefeatLayer defeatLayer;
	
	private ImageButton pause;
	
	private KEvaluate eval;
	private Accumulator accumulator;
	
	private Group guideGroup;
	private Image guideMask1;
	private Image guideWord1;
	private Image guideHand;
	
	public InfraredRayLevel(LevelConfig config) {
		super(config);
		TextureAtlas atlas1=ResourceManager.getInstance().getTextureAtlas("thief_infrared_ray");
		TextureAtlas atlas2=ResourceManager.getInstance().getTextureAtlas("thief_common");
		
		// Actors are added in draw order: background, packet group, zone art, red error marks,
		// green highlights, foreground bg2, thieves, HUD, the full-screen tap catcher, the pause
		// button, the evaluation, and the guide overlay on top.
		Sprite sprite=atlas1.createSprite("bg");
		bg=new Image(sprite);
		stage.addActor(bg);
		
		packet_group=new Group();
		stage.addActor(packet_group);
		
		sprite=atlas1.createSprite("area");
		area=new Image(sprite);
		area.setPosition(0, 0);
		stage.addActor(area);
		
		error_group=new Group();
		stage.addActor(error_group);
		
		for(int i=0;i<tri_areas.length;i++)
			for(int j=0;j<tri_areas[i].length;j++)
				stage.addActor(tri_areas[i][j]);
		
		tri1.setIdx(1);
		tri2.setIdx(1);
		tri3.setIdx(1);
		
		tri4.setIdx(2);
		tri5.setIdx(2);
		tri6.setIdx(2);
		
		tri7.setIdx(3);
		tri8.setIdx(3);
		tri9.setIdx(3);
		
		tri10.setIdx(4);
		tri11.setIdx(4);
		tri12.setIdx(4);
		
		tri13.setIdx(5);
		tri14.setIdx(5);
		tri15.setIdx(5);
		
		tri16.setIdx(-1);
		tri17.setIdx(-1);
		tri18.setIdx(-1);
		tri19.setIdx(-1);
		tri20.setIdx(-1);
		tri21.setIdx(-1);
		tri22.setIdx(-1);
		
		sprite=atlas1.createSprite("bg2");
		bg2=new Image(sprite);
		stage.addActor(bg2);
		// Anchors bg2 so its top edge sits at y=800.
		bg2.setPosition(0, 800-bg2.getHeight());
		
		sprite=atlas1.createSprite("thief0");
		thief1=new Image(sprite);
		stage.addActor(thief1);
		
		sprite=atlas1.createSprite("thief1");
		// Flipped so the descending thief faces the opposite way from thief1.
		sprite.flip(true, false);
		thief2=new Image(sprite);
		stage.addActor(thief2);
		
		sprite=atlas1.createSprite("thief2");
		thief3=new Image(sprite);
		stage.addActor(thief3);
		// Hidden until a gap is tapped; it then plays the shock animation at the tap point.
		thief3.setVisible(false);
		
		sprite=atlas2.createSprite("scoreboard");
		scoreBoard=new Image(sprite);
		scoreBoard.setPosition(10, 720);
		stage.addActor(scoreBoard);
		
		scoreShow=new ScoreShow(3);
		scoreShow.setPosition(185, 725);
		stage.addActor(scoreShow);
		
		progressBar.setSize(400, 23);
		progressBar.setPosition(40, 680);
		stage.addActor(progressBar);
		
		// Invisible full-screen actor whose taps feed btnDown; actors added later, such as the
		// pause button and the guide overlay, lie above it.
		btn = new Actor();
		btn.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		btn.setPosition(0, 0);
		btn.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button)
			{
				btnDown(x,y);
				// Returning false means this listener gets no touchUp or drag for the touch; only
				// the press position is used.
				return false;
			}
		});
		stage.addActor(btn);
		
		sprite=atlas2.createSprite("stopup");
		Sprite downSprite=atlas2.createSprite("stopdown");
		pause=new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable(downSprite));
		pause.setPosition(391, 710);
		pause.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored after the level has ended or while it is already paused.
				if(!isFinish && !isPause)
				{
					SoundEffectManager.getInstance().playSound("button");
					GameManager.getInstance().pause();
				}
				super.clicked(event, x, y);
			}
			
		});
		stage.addActor(pause);
		
		eval=new KEvaluate();
		stage.addActor(eval);
		
		accumulator=new Accumulator();
		
		guideGroup=new Group();
		guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		stage.addActor(guideGroup);
		// Any tap on the overlay dismisses the guide.
		guideGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				guideEnd();
			}
		});
		
		guideMask1=new Image(atlas1.createSprite("guide_mask"));
		guideMask1.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		guideGroup.addActor(guideMask1);
		
		guideWord1=new Image(atlas2.createSprite("guide_word"));
		guideGroup.addActor(guideWord1);
		guideWord1.setPosition(240-guideWord1.getWidth()/2, 692);
		
		guideHand=new Image(atlas2.createSprite("guide_hand"));
		// The hand rotates about a point 200 units above its corner. Its start at (560,-200)
		// matches band position 1, and guideAction shifts it by offsets from pos_x[1] and
		// pos_y[1].
		guideHand.setOrigin(0, 200);
		guideHand.setRotation(150f);
		guideHand.setPosition(560, -200);
		guideGroup.addActor(guideHand);
	}
	
	public void guideAction()
	{
		// Puts the thief at band 1 and lights band 2; setIdx(1) makes thief1 visible again right
		// after it is hidden here.
		clearTriArea();
		idx=0;
		isUp=true;
		thief1.setVisible(false);
		thief2.setVisible(false);
		setIdx(1);
		showNext();
		
		guideHand.setVisible(false);
		guideHand.addAction(new Action(){
			float time=0;
			float delay=0.3f;
			boolean isShow=false;
			@Override
			public boolean act(float delta) {
				// Every 0.3 s the flag flips, so the hand is hidden for 0.3 s and then shown for
				// 0.3 s at its next position.
				time+=delta;
				if(time>delay)
				{
					time=0;
					isShow=!isShow;
					if(isShow)
					{
						guideHand.setVisible(false);
					}
					else
					{
						guideHandShowCount++;
						// Maps the count to a back-and-forth walk: counts 1 to 8 give positions
						// 1,2,3,4,3,2,1,0, and then the walk repeats.
						int idx=guideHandShowCount%8;
						if(idx>=5)
							idx=8-idx;
						guideHand.setPosition(560+pos_x[idx]-pos_x[1], -200+pos_y[idx]-pos_y[1]);
						guideHand.setVisible(true);
					}
				}
				// The action never finishes; it stops running once guideEnd takes the group off
				// the stage.
				return false;
			}
		});
	}
	
	public void guideEnd()
	{
		// Removing the overlay also removes the hand and its blinking action before Go321 is
		// called.
		guideGroup.remove();
		guideGroup=null;
		Go321();
	}
	
	/**
	 * Hides every highlight and lights the three triangles of the band to tap next; for example,
	 * at band 5 going down that is band 4, tri_areas[3].
	 */
	private void showNext() {
		clearTriArea();
		for(KTriangleArea tri:tri_areas[getNextIdx()-1])
			tri.show();
	}

	/**
	 * One band in the current direction: idx 3 going up gives 4, and idx 5 with isUp false gives
	 * 4.
	 */
	private int getNextIdx() {
		return isUp?idx+1:idx-1;
	}

	/**
	 * Moves the thief to a band and reverses at the ends: reaching 1 sets isUp and shows thief1,
	 * reaching 5 clears isUp and shows thief2, and in between the direction and visible sprite are
	 * kept. Values outside 1..5 leave this.idx unchanged.
	 */
	private void setIdx(int idx)
	{
		if(idx>0&&idx<=5)
			this.idx=idx;
		
		if(this.idx<=1)
		{
			isUp=true;
			thief1.setVisible(true);
			thief2.setVisible(false);
		}
		
		if(this.idx>=5)
		{
			isUp=false;
			thief1.setVisible(false);
			thief2.setVisible(true);
		}
		
		// The position uses the argument, so callers pass 1..5; band 1 maps to pos_x[0] and
		// pos_y[0].
		if(isUp)
			thief1.setPosition(pos_x[idx-1], pos_y[idx-1]);
		else
			thief2.setPosition(pos_x[idx-1], pos_y[idx-1]);
	}
	
	private void clearTriArea() {
		for(int i=0;i<tri_areas.length;i++)
			for(KTriangleArea tri:tri_areas[i])
				tri.hide();
	}

	private void btnDown(float x,float y)
	{	
		// Taps count only while a round runs and the level is neither paused nor finished.
		if(isPause || isFinish || !isRoundStart)
			return;
		
		for(int i=0;i<tris.length;i++)
		{
			if(tris[i].ContainPoint(new Vector2(x,y)))
			{
				// A gap: the red mark goes into error_group, beneath the green highlights, and the
				// level is lost.
				if(tris[i].getIdx()==-1)
				{
					SoundEffectManager.getInstance().playSound("step");
					KTriangleArea err_tri_area=new KTriangleArea(tris[i],stage.getCamera(),KTriangleArea.COLOR_RED);
					err_tri_area.show();
					error_group.addActor(err_tri_area);
					
					tip=config.getErrorStr1();
					SoundEffectManager.getInstance().playSound("die");
					electricShockAction();
					// 0.3 s matches the shock animation: 0.1 s up, 0.1 s down, 0.1 s rotate.
					defeat(0.3f);
					
					thief3.setVisible(true);
					thief3.setPosition(x-thief3.getWidth()/2f, y-thief3.getHeight()/2f);
				}
				else
				{
					// Tapping any other band, including the current one, is ignored without
					// penalty.
					if(tris[i].getIdx()==getNextIdx())
					{
						SoundEffectManager.getInstance().playSound("step");
						setIdx(tris[i].getIdx());
						showNext();
						currentStep++;
					}
						
				}
				break;
			}
		}
	}
	
	public void electricShockAction()		//流电动作
	{
		// Clears leftover actions so the chain of moves and rotation starts from the sprite's
		// current placement.
		thief3.clearActions();
		jumpUpAction();
	}

	public void jumpUpAction()	//弹起
	{
		MoveByAction mba=new MoveByAction(){
			@Override
			protected void end() {
				super.end();
				jumpDownAction();
			}
		};
		mba.setAmountY(30);
		mba.setDuration(0.1f);
		thief3.addAction(mba);
	}
	public void jumpDownAction()	//落下
	{
		MoveByAction mba=new MoveByAction(){
			@Override
			protected void end() {
				super.end();
				dieAction();
			}
		};
		mba.setAmountY(-30);
		mba.setDuration(0.1f);
		thief3.addAction(mba);
	}
	public void dieAction()	//躺下
	{
		// Rotates 60 degrees about (50,10) in the sprite's own coordinates, tipping it over.
		thief3.setOrigin(50, 10);
		RotateByAction rba=new RotateByAction(){
			@Override
			protected void end() {
				super.end();
			}
		};
		rba.setAmount(60);
		rba.setDuration(0.1f);
		thief3.addAction(rba);
	}
	
	private void newRound()	//新一轮
	{
		// Refills the countdown to the configured timeout, resets the step count, and puts the
		// thief at band 1 heading up with band 2 lit.
		clearTriArea();
		accumulator.setIncrease(false);
		accumulator.setValue(config.getTimeout());
		accumulator.resume();
		
		currentStep=0;
		currentRound++;
		isRoundStart=true;
		eval.showNone();
		
		idx=0;
		isUp=true;
		thief1.setVisible(false);
		thief2.setVisible(false);
		setIdx(1);
		showNext();
	}
	
	private void finishRound()	//完成一轮
	{
		// Cleared first, because the zero check in renderLevel runs every frame; this way
		// finishRound runs once per round.
		isRoundStart=false;
		accumulator.pause();
		
		showEvaluate(currentStep);
		avgCount+=currentStep;
		if(currentRound==roundCount)
		{
			// For example, rounds of 10, 12 and 14 steps sum to 36, which becomes 12. With
			// roundCount 1 the sum is already the average, and integer division drops any
			// remainder.
			avgCount=avgCount/roundCount;
			success();
		}
		else
		{
			// The next round starts 2 s later through TimerManager, which pause() also halts.
			TimerManager.getInstance().addTimer(new Timer(2f,new TimerCallback(){

				@Override
				public void OnTimer() {
					newRound();
				}
				
			}));
		}
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		// The countdown is loaded but held until gameStart calls newRound, so the guide screen
		// costs no time.
		accumulator.setIncrease(false);
		accumulator.setValue(config.getTimeout());
		accumulator.pause();
		
		thief1.setVisible(false);
		thief2.setVisible(false);
		
		// The pause button stays off while the guide is up; gameStart turns it back on.
		pause.setTouchable(Touchable.disabled);
		
		guideAction();
	}

	@Override
	public void gameStart()	//游戏开始
	{
		pause.setTouchable(Touchable.enabled);
		isGameStart=true;
		newRound();
	}

	@Override
	public void renderLevel(float deltaTime) {
		if (stage != null) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			super.renderLevel(deltaTime);
			if (!isPause) {
				// 模拟游戏逻辑
				accumulator.step(deltaTime);
				// The bar shows the remaining fraction; for example, timeout 30 with 15 left gives
				// 50.
				progressBar.setPercent(accumulator.getValue()/config.getTimeout() * 100);
				// 舞台逻辑
				stage.act(deltaTime);
			} else {
				// 游戏暂停
				if(pauseLayer!=null)
					pauseLayer.act(deltaTime);
			}
			// This runs even while paused, but then the countdown is held and cannot change.
			// Clamping to 0 keeps the bar from going below empty.
			if (!isFinish && accumulator.getValue() <= 0f)
			{
				accumulator.setValue(0);
				if(isRoundStart)
					finishRound();
			}
			scoreShow.setValue(currentStep);
			stage.draw();
		}
	}

	@Override
	public void pause() {
		// The guard keeps TimerManager and the countdown from being paused twice; super.pause() is
		// called either way.
		if(!isPause)
		{
			TimerManager.getInstance().pause();
			accumulator.pause();
			System.out.println("\ufffd\ufffd\u0363");
		}
		super.pause();
	}

	@Override
	public void resume() {
		if(isPause)
		{
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			// The countdown resumes only during a live game: before gameStart it must stay held,
			// and after the end it stays stopped.
			if(!isFinish&&isGameStart)
				accumulator.resume();
			TimerManager.getInstance().resume();
		}
		super.resume();
	}

	private void defeat(float t) {
		// Runs at most once; setting isFinish also blocks further taps and success. A LoseLayer
		// appears after t+0.8 s, and 2 s later it is replaced by a DefeatLayer carrying the
		// failure GameResult.
		if (!isFinish) {
			
			thief1.setVisible(false);
			thief2.setVisible(false);
			
			System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();

			float delay = 0.8f;

			TimerManager.getInstance().addTimer(
					new Timer(t + delay, new TimerCallback() {

						@Override
						public void OnTimer() {
							loseLayer = new LoseLayer();
							stage.addActor(loseLayer);
						}

					}));

			TimerManager.getInstance().addTimer(
					new Timer(t + delay + 2, new TimerCallback() {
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
	
	private void success() {
		// Shares the isFinish guard with defeat. It grades avgCount, then after 1 s hands a
		// successful GameResult to GameManager.finishLevel.
		if (!isFinish) {
			System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
			isFinish = true;
			accumulator.pause();
			evaluate();
			TimerManager.getInstance().addTimer(
					new Timer(1f, new TimerCallback() {
						@Override
						public void OnTimer() {
							GameResult gr = new GameResult();
							gr.setCurrentLevel(config.getLevelId());
							gr.setSuccess(true);				//是否成功
							gr.setEvaluateLevel(evaluate_level);		//评价
							gr.setTipString(tip);				//提示
							
							gr.setCurrentPartId(config.getPartId());
							gr.setCurrentIdx(config.getIdx());
							GameManager.getInstance().finishLevel(gr);
						}
					}));
		}
	}
	
	private void evaluate()
	{
		// The first threshold met, from S downward, wins, and anything below E still gets E; the
		// ladder only makes sense when the S to E thresholds do not increase.
		if(avgCount>=config.getEvaluateS())
			evaluate_level=StaticValue.EVALUATE_LEVEL_S;
		else if(avgCount>=config.getEvaluateA())
			evaluate_level=StaticValue.EVALUATE_LEVEL_A;
		else if(avgCount>=config.getEvaluateB())
			evaluate_level=StaticValue.EVALUATE_LEVEL_B;
		else if(avgCount>=config.getEvaluateC())
			evaluate_level=StaticValue.EVALUATE_LEVEL_C;
		else if(avgCount>=config.getEvaluateD())
			evaluate_level=StaticValue.EVALUATE_LEVEL_D;
		else if(avgCount>=config.getEvaluateE())
			evaluate_level=StaticValue.EVALUATE_LEVEL_E;
		else
			evaluate_level=StaticValue.EVALUATE_LEVEL_E;
	}
	
	private void showEvaluate(int count)
	{
		// Round feedback uses only the S, B and D thresholds; for example, with S=20, B=12 and
		// D=5, a count of 14 shows the perfect label.
		if(count>=this.config.getEvaluateS())
			eval.showFantastico();
		else if(count>=this.config.getEvaluateB())
			eval.showPerfect();
		else if(count>=this.config.getEvaluateD())
			eval.showGood();
		else
			eval.showBad();
	}
	
	@Override
	public void destroyLevel() {
		super.destroyLevel();
		if(defeatLayer!=null)
		{
			defeatLayer.destroy();
			defeatLayer=null;
		}
		// Atlases are released only in low-performance mode; otherwise they are left with
		// ResourceManager.
		if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW)
		{
			ResourceManager.getInstance().releaseTextureAtlas("thief_infrared_ray");
			ResourceManager.getInstance().releaseTextureAtlas("thief_common");
		}
	}

	@Override
	public void onBack() {
		// During play Back toggles pause. After a loss it leaves for the second selection screen
		// only once the DefeatLayer exists. After a win it does nothing here.
		if(!isFinish)
		{
			if(isPause)
				resume();
			else
				pause();
		}
		else
		{
			if(defeatLayer!=null)
			{
				GameManager.getInstance().setGamePart(
						config.getPartId(), 
						config.getIdx());
				GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			}
		}
			
	}

}
