/*
 * Runs the in-game shop screen on a scene2d Stage: a swinging light-mask background, strength,
 * coin and key counter panels, two tabbed pages of item buttons and a back button. The goods page
 * spends coins on strength or keys. The deposit page adds coins directly on desktop or debug
 * builds, and otherwise starts a purchase through the activity. Each item button's listener calls
 * btnDown with its page and grid column/row, which changes state in GameManager and then calls
 * flushStr to re-read the counts into the labels. render steps the stage, counts down any timed
 * free-power period and rewrites the strength label every frame. dispose tears down the font and
 * stage, and releases the atlas on low-performance devices.
 */
package com.zenvonia.thief.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.DoodleGame;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.entities.common.KPopWindow2;
import com.zenvonia.thief.entities.common.KPowerFreeNum;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;
import com.unity3d.ads.UnityAds;

public class ShopScreen extends BaseScreen{
	private Group baseGroup = new Group();
	private Group bgGroup = new Group();
	private Group strengthGroup = new Group();
	private Group moneyGroup = new Group();
	private Group keyGroup = new Group();
	private Group keyLabelGroup = new Group();
	private Group shopGroup;
	private Group depositGroup;
	private Group contextGroup;
	private Group goodsGroup;
	private Image goodsImg;
	private Image depositImg;
    private Group popGroup = new Group();
    private KPopWindow2 popWindow2;
    private boolean hasUnityAds = false;
    private boolean isDebugVersion = false;
	private Image picture;
    private KImage bg1_maskL;
    private KImage bg1_maskR;
    private KImage bg1_maskT;
    private KImage bg1_maskB;
	private Image keyPanel;
	private Label keyLabel;
	private Image strengthPanel;
	private Label strengthLabel;
	private Image moneyPanel;
    private Image powerFreeImg;
    private KPowerFreeNum powerFreeNum;
    private ImageButton goodsBtn;
	private ImageButton depositBtn;
	private ImageButton back;
	private ImageButton freeImg;
	private TextureAtlas atlas;
	private Image bg1;
	private Image bg2;
	
	private Label moneyLabel;
	String keyStr;
	Label.LabelStyle ls11;
	Label.LabelStyle ls12;

    private Accumulator accumulator;
    private boolean isPowerFree = false;
    
	String coinStr;
	String strengthStr;
	String stStr;
	/**
	 * Item buttons indexed [row][column]: 2x2 on the goods page, 3x2 on the deposit page.
	 */
	private ImageButton[][] btn1Imgs = new ImageButton[2][2];
	private ImageButton[][] btn2Imgs = new ImageButton[3][2];
	/**
	 * Active tab: 0 is goods, 1 is deposit. Each tab listener acts only when switching away from
	 * the other page.
	 */
	private int page = 0;
	/**
	 * Used as loop counters in init. Each button listener copies them into its own final fields
	 * when the listener is created.
	 */
	int i = 0;
	int j = 0;
	/**
	 * Starts at -1. render compares the current strength against it to choose which text the
	 * strength label shows.
	 */
	private int tmpStrength = -1;
	private int tmpCoinNum = -1;
	private int tmpKeyNum = -1;
	private SpriteBatch batch;
	private Stage stage;
	private BitmapFont font;
	private int partid;
	private int idx;
	/**
	 * partid and idx are kept for leaving the screen: a nonzero partid returns to the second
	 * selection screen at that part, and zero returns to the first selection screen.
	 */
	public ShopScreen(int partid, int idx) {
		super();		
		SoundEffectManager.getInstance().PlayBGM();
		batch = GameManager.getInstance().getSpriteBatch();
		// Fixed virtual size from StaticValue, drawn with the batch shared through GameManager.
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		// The font is scaled down to 0.55, and linear filtering keeps the scaled glyphs smooth.
		font.setScale(0.55f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.partid = partid;
		this.idx = idx;
        // Must run after the font is created, because init builds label styles from it.
        init();
        if (GameManager.getInstance().isHasAd())
            Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(6);
		// fade the whole stage in
		stage.getRoot().setColor(1, 1, 1, 0);
		// Runs each frame until delay has passed, with alpha rising linearly (time 0.25 gives
		// alpha 0.5). It then forces full alpha and removes itself; returning false keeps it
		// attached until then.
		stage.getRoot().addAction(new Action() {
			final float delay = 0.5f;
			float time = 0;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if(time>=delay)
				{
					stage.getRoot().setColor(1, 1, 1, 1);
					stage.getRoot().removeAction(this);
				}
				else {
					stage.getRoot().setColor(1, 1, 1, Math.min(1,time/delay));
				}
				return false;
			}
		});
	}
	/**
	 * The order of addActor calls sets draw order: background, counter panels, shop, back button,
	 * and popGroup last so pop windows draw on top.
	 */
	private void init() {		
		atlas = ResourceManager.getInstance().getTextureAtlas("thief_shop");
		
		bg1 = new Image(atlas.createSprite("bg1_light"));
		stage.addActor(bg1);
		
		bg2 = new Image(atlas.createSprite("bg1_mask"));
		bgGroup.addActor(bg2);
		
		baseGroup = new Group();
		stage.addActor(baseGroup);
		// Offsetting by -240 makes bgGroup's travel range of 0..480 span stage x -240..240.
		baseGroup.setPosition(-240, 0);
		baseGroup.addActor(bgGroup);
		// swings the light mask left and right along a sine curve
		bgGroup.addAction(new Action() {		
			float speed_x = 200f;
			float max_y = 50f;					
			boolean toRight = true;
			@Override
			public boolean act(float delta) {
				// Speed scales with distance to the nearer end of 0..480 and peaks at x=240. For
				// example, at delta 1/60 and x=120, 200*(1/60)*0.5 is about 1.67, so the floor of
				// 2 applies. The floor keeps the mask moving at the ends, where the formula gives
				// zero.
				float speed;				
				if(toRight)
				{					
					// Reaching 480 only flips direction; that frame does not move the mask.
					if(bgGroup.getX()>=480)
					{
						toRight = false;						
					}
					else 
					{
						if(bgGroup.getX()<240)
							speed = Math.max(2,speed_x*delta*bgGroup.getX()/240f);
						else 
							speed = Math.max(2,speed_x*delta*(480-bgGroup.getX())/240f);
						bgGroup.translate(speed, 0);
						// Moving right, y = -sin(x/480*2π)*50, so x=120 gives y=-50. Moving left
						// uses +sin, so the return pass is mirrored vertically and the mask traces
						// a loop.
						bgGroup.setY((float)(-Math.sin(bgGroup.getX()/480f*2*Math.PI)*max_y));
					}
				}
				else 
				{					
					// Flips once x goes below 0, so the mask may overshoot zero by one step.
					if(bgGroup.getX()<0)
					{
						toRight = true;
					}
					else 
					{
						if(bgGroup.getX()<240)
							speed = Math.max(2,speed_x*delta*bgGroup.getX()/240f);
						else 
							speed = Math.max(2,speed_x*delta*(480-bgGroup.getX())/240f);
						bgGroup.translate(-speed, 0);
						bgGroup.setY((float)(Math.sin(bgGroup.getX()/480f*2*Math.PI)*max_y));
					}
				}			
				// Returning false keeps this action running for the screen's whole life.
				return false;
			}
		});
		
		// Four border patches frame the 480x800 mask on its left, right, top and bottom. Top and
		// bottom are 1440 wide starting at -480, so they stay covering the screen as the group
		// slides and bobs.
		NinePatch np = atlas.createPatch("bg1_mask_border");
		bg1_maskL = new KImage(np);
		bg1_maskL.setSize(480, 800);
		bg1_maskL.setPosition(-480, 0);
		bgGroup.addActor(bg1_maskL);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskR = new KImage(np);
		bg1_maskR.setSize(480, 800);
		bg1_maskR.setPosition(480, 0);
		bgGroup.addActor(bg1_maskR);

		bg1_maskT = new KImage(np);
		bg1_maskT.setSize(1440, 800);
		bg1_maskT.setPosition(-480, 800);
		bgGroup.addActor(bg1_maskT);
		
		np = atlas.createPatch("bg1_mask_border");
		bg1_maskB = new KImage(np);
		bg1_maskB.setSize(1440, 800);
		bg1_maskB.setPosition(-480, -800);
		bgGroup.addActor(bg1_maskB);
		
		// Lifts the top row of counter panels by 25.
		float delta_y = 25;
		strengthPanel = new Image(atlas.createSprite("strength_panel"));
		strengthGroup.setSize(strengthPanel.getWidth(), strengthPanel.getHeight());
		// Visual press feedback only: the panel shrinks to 0.95 on touch down and returns to 1 on
		// touch up, scaling around the center origin set below.
		strengthGroup.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				strengthGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				strengthGroup.setScale(1);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
		
		Color c11 = new Color();
		c11.set(29f/255f,187f/255f,250f/255f,1);
		
		ls11 = new Label.LabelStyle(font, c11);
		Color c12 = new Color();
		c12.set(1,0.5f,0.5f,1);
		ls12 = new Label.LabelStyle(font, c12);
		
		strengthGroup.setOrigin(strengthPanel.getWidth()/2, strengthPanel.getHeight()/2);
		strengthGroup.setPosition(90, 700+delta_y);
		strengthGroup.addActor(strengthPanel);
		strengthLabel = new Label("0", ls11);
		// The initial placement uses the bounds of "0"; render re-positions the label every frame.
		strengthLabel.setPosition(100- font.getBounds("0").width, 
				strengthGroup.getHeight() / 2.0f - font.getBounds("0").height / 2.0f);
		strengthGroup.addActor(strengthLabel);

        powerFreeImg = new Image(atlas.createSprite("free_power"));
        powerFreeImg.setPosition(45,17);
        strengthGroup.addActor(powerFreeImg);
        powerFreeImg.setOrigin(powerFreeImg.getWidth()/2, powerFreeImg.getHeight()/2);
        // Starts the endless pulse between scale 1.1 and 0.9.
        powerFreeAction1();


        powerFreeNum = new KPowerFreeNum(atlas);
        powerFreeNum.setPosition(30,-8);
        strengthGroup.addActor(powerFreeNum);
        // When free power is active, counts the saved remaining seconds down toward zero.
        accumulator = new Accumulator();
        // An active free-power period with time left hides the strength label and shows the
        // countdown. An expired one clears the saved flag and start time so it is not checked
        // again.
        if(GameManager.getInstance().getGameData().isPowerFree()){
            long leftSecond = GameManager.getInstance().getGameData().getPowerFreeLeftTime();
            if(leftSecond>0){
                isPowerFree = true;
                accumulator.setIncrease(false);
                accumulator.setValue(leftSecond);
                strengthLabel.setVisible(false);
            }else {
                powerFreeImg.setVisible(false);
                powerFreeImg.clearActions();
                powerFreeNum.setVisible(false);
                GameManager.getInstance().getGameData().setPowerFree(false);
                GameManager.getInstance().getGameData().setPowerFreeStartTime(0);
            }

        }else{
            powerFreeImg.setVisible(false);
            powerFreeImg.clearActions();
            powerFreeNum.setVisible(false);
        }

		stage.addActor(strengthGroup);		
		moneyPanel = new Image(atlas.createSprite("money_panel"));
		moneyGroup.setSize(moneyPanel.getWidth(), moneyPanel.getHeight());
		moneyGroup.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyGroup.setScale(1);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
		Color c2 = new Color();
		c2.set(69f/255f,197f/255f,95f/255f,1);
		
		Label.LabelStyle ls2 = new Label.LabelStyle(font, c2);
		
		moneyGroup.setOrigin(moneyPanel.getWidth()/2, moneyPanel.getHeight()/2);		
		// The money and key panels sit 6 units above the strength panel's y.
		moneyGroup.setPosition(220, 706+delta_y+0);
		moneyGroup.addActor(moneyPanel);
		moneyLabel = new Label("0", ls2);
				
		moneyGroup.addActor(moneyLabel);
		
		stage.addActor(moneyGroup);
		
				
		//KEY
		keyPanel = new Image(atlas.createSprite("key_panel"));
		keyGroup.setSize(moneyPanel.getWidth(), moneyPanel.getHeight());
		keyGroup.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				keyGroup.setScale(0.95f);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				keyGroup.setScale(1);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
		Color c3 = new Color();
		c3.set(210f/255f,204f/255f,39f/255f,1);
		
		Label.LabelStyle ls3 = new Label.LabelStyle(font, c3);
		
		keyGroup.setOrigin(keyPanel.getWidth()/2, keyPanel.getHeight()/2);		
		keyGroup.setPosition(360, 706+delta_y+0);
		keyGroup.addActor(keyPanel);
		keyLabel = new Label("0", ls3);
				
		keyGroup.addActor(keyLabel);
		
		stage.addActor(keyGroup);
		
		
		//SHOP
		shopGroup = new Group();
		shopGroup.setBounds(0, 0, 480, 630);
		stage.addActor(shopGroup);
		Sprite sprite;
		sprite = atlas.createSprite("deposit_hide");
		depositBtn = new ImageButton(new TextureRegionDrawable(sprite));
		// Works only from the goods page. It swaps the two tabs' z-indices: starting from
		// [deposit, frame, goods], this gives [goods, frame, deposit], so the selected tab draws
		// in front of the frame and the other behind it. It also swaps which page group and which
		// tab overlay are visible.
		depositBtn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {	
				if(page==0)
				{
					SoundEffectManager.getInstance().playSound("button");
					int gzIdx = goodsBtn.getZIndex();
					int dzIdx = depositBtn.getZIndex();
					goodsBtn.setZIndex(dzIdx);
					depositBtn.setZIndex(gzIdx);
					page = 1;
					goodsGroup.setVisible(false);
					depositGroup.setVisible(true);
					depositImg.setVisible(true);
					goodsImg.setVisible(false);
				}
				super.clicked(event, x, y);
			}		
		});
		depositBtn.setPosition(260, 637);
		
		shopGroup.addActor(depositBtn);
		
		// Added between the two tab buttons, so at the start only the goods tab draws over the
		// frame.
		KImage frame1 = new KImage(atlas.createPatch("frame"));
		frame1.setSize(468, 620);
		frame1.setPosition(6, 20);
		
		shopGroup.addActor(frame1);
		sprite = atlas.createSprite("goods_hide");
		goodsBtn = new ImageButton(new TextureRegionDrawable(sprite));
		goodsBtn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Mirror of the deposit tab listener; runs only when leaving the deposit page.
				if(page==1)
				{
					SoundEffectManager.getInstance().playSound("button");
					int gzIdx = goodsBtn.getZIndex();
					int dzIdx = depositBtn.getZIndex();
					goodsBtn.setZIndex(dzIdx);
					depositBtn.setZIndex(gzIdx);		
					page = 0;
					depositGroup.setVisible(false);
					goodsGroup.setVisible(true);
					goodsImg.setVisible(true);
					depositImg.setVisible(false);
				}
				super.clicked(event, x, y);
			}		
		});
		goodsBtn.setPosition(80, 637);
		shopGroup.addActor(goodsBtn);
		
		contextGroup = new Group();
		contextGroup.setBounds(0, 0, 464, 565);
		shopGroup.addActor(contextGroup);
		
		goodsGroup = new Group();
		contextGroup.addActor(goodsGroup);
		
		
		// Offsets both page groups inside the frame. Positions of children subtract the offset so
		// they can be given in shop coordinates; freeImg is centered at (240, 512).
		float init_x = 41;
		float init_y = 58;
		goodsGroup.setPosition(init_x, init_y);			

		sprite = atlas.createSprite("free_up");
		Sprite sprite2 = atlas.createSprite("free_down");
		sprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);		
		freeImg = new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable(sprite2));
		freeImg.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				freeBtnDown();
			}	
			
		});
		freeImg.setPosition(240-init_x-freeImg.getWidth()/2, 512-init_y-freeImg.getHeight()/2);
		goodsGroup.addActor(freeImg);
		// Without ads, the free button is disabled and hidden, and a static picture takes its
		// place, centered slightly higher at y 527.
		if(!hasUnityAds){
			freeImg.setTouchable(Touchable.disabled);
			freeImg.setVisible(false);
			picture = new Image(atlas.createSprite("picture"));
			picture.setPosition(240-init_x-picture.getWidth()/2, 527-init_y-picture.getHeight()/2);
			goodsGroup.addActor(picture);
		}
			
		
		
		for(i=0;i<2;i++)
		{
			for(j = 0; j<2; j++)
			{
				// Sprite names are built from the indices: row 1, column 0 uses "btndown110" when
				// pressed and "10" when up.
				sprite = atlas.createSprite("btndown1"+i+j);
				sprite2 = atlas.createSprite(""+i+j);
				btn1Imgs[i][j] = new ImageButton(new TextureRegionDrawable(sprite2),new TextureRegionDrawable(sprite));
				btn1Imgs[i][j].addListener(new ClickListener()
				{
					// These initializers run when the listener is constructed, freezing the
					// current loop values. Reading the i and j fields at click time would give
					// their values after the loops finish instead.
					final int posx = j;
					final int posy = i;
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						SoundEffectManager.getInstance().playSound("button");
						btnDown(0, posx, posy);
					}				
				});
				// Column j moves right by 204, and row i=0 is the upper row at y=185. For example,
				// i=0, j=1 sits at (204, 185).
				btn1Imgs[i][j].setPosition(j*204, (1-i)*185);
				goodsGroup.addActor(btn1Imgs[i][j]);
			}		
		}	
		
		depositGroup = new Group();
		contextGroup.addActor(depositGroup);
		depositGroup.setVisible(false);
		depositGroup.setPosition(init_x, init_y);
		for(i=0;i<3;i++)
		{
			for(j = 0; j<2; j++)
			{				
				System.out.println(""+i+j);
				sprite = atlas.createSprite("btndown2"+i+j);
				Sprite sprite1 = atlas.createSprite(""+i+j);
				btn2Imgs[i][j] = new ImageButton(new TextureRegionDrawable(sprite1),new TextureRegionDrawable(sprite));
				btn2Imgs[i][j].addListener(new ClickListener()
				{
					final int posx = j;
					final int posy = i;
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						SoundEffectManager.getInstance().playSound("button");
						btnDown(1, posx, posy);
					}				
				});
				// Three rows: i=0 at y=370, i=1 at 185 and i=2 at 0.
				btn2Imgs[i][j].setPosition(j*204, (2-i)*185);
				depositGroup.addActor(btn2Imgs[i][j]);
			}		
		}	
		
		goodsImg = new Image(atlas.createSprite("goods_up"));
		// Tab overlays sit 26 below their buttons. Exactly one is visible, marking the active tab.
		goodsImg.setPosition(goodsBtn.getX(), goodsBtn.getY()-26);
		shopGroup.addActor(goodsImg);	
		
		depositImg = new Image(atlas.createSprite("deposit_up"));
		depositImg.setPosition(depositBtn.getX(), depositBtn.getY()-26);
		shopGroup.addActor(depositImg);
		depositImg.setVisible(false);
		
		sprite = atlas.createSprite("backup");
		sprite2 = atlas.createSprite("backdown");
		back = new ImageButton(new TextureRegionDrawable(sprite),new TextureRegionDrawable(sprite2));
		back.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// Same navigation as onBack: a nonzero partid restores the part and index before
				// opening the second selection screen.
				if(partid!=0)
				{
					GameManager.getInstance().setGamePart(partid, idx);
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
					System.out.println("");
				}
				else
				{
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_FIRST_SELECT);		
					System.out.println("");
				}
				super.clicked(event, x, y);
			}	
			
		});
		back.setPosition(10, 720);
		stage.addActor(back);
        // Added last so a pop window draws above all other actors.
        stage.addActor(popGroup);
		// Fills the coin and key labels before the first frame.
		flushStr();
	}

    /**
     * Scales to 1.1 over one second, then end() starts powerFreeAction2, which scales to 0.9 and
     * calls back here, forming an endless loop. clearActions stops the loop, because the next step
     * is only queued from end().
     */
    public void powerFreeAction1(){
        ScaleToAction sta = new ScaleToAction(){
            @Override
            protected void end() {
                powerFreeAction2();
                super.end();
            }
        };
        sta.setScale(1.1f);
        sta.setDuration(1.0f);
        powerFreeImg.addAction(sta);
    }

    public void powerFreeAction2(){
        ScaleToAction sta = new ScaleToAction(){
            @Override
            protected void end() {
                powerFreeAction1();
                super.end();
            }
        };
        sta.setScale(0.9f);
        sta.setDuration(1.0f);
        powerFreeImg.addAction(sta);
    }

    /**
     * Creates the pop window once on first use and reuses it afterward, only calling show again.
     */
    private void showNoMoneyPopWindow(){
        if(popWindow2 != null){
            popWindow2.show();
        }else{
            popWindow2 = new KPopWindow2(atlas);
            popGroup.addActor(popWindow2);
            popWindow2.setText("Money is not enough!");
            popWindow2.show();
        }
    }
	/**
	 * The page parameter shadows the field. posx is the column and posy is the row. Goods prices
	 * are 20 coins for 20 strength, 60 for 60, 300 for 1 key and 900 for 3 keys. consumeMoney
	 * returning false shows the not-enough-money pop window instead.
	 */
	private void btnDown(int page, int posx, int posy)
	{
		if(page==0)
		{
			if(posx==0 && posy==0)
			{			
				if(GameManager.getInstance().consumeMoney(20))
                {
                    GameManager.getInstance().addStrength(20);
                    FlurryCounter.flurryLogBuyPowerBuy(0);
                }
				else {
                    showNoMoneyPopWindow();
					System.out.println("");
				}				
			}
			if(posx==1 && posy==0)
			{
				if(GameManager.getInstance().consumeMoney(60))
				{
					GameManager.getInstance().addStrength(60);
                    FlurryCounter.flurryLogBuyPowerBuy(1);
				}
				else {
                    showNoMoneyPopWindow();
					System.out.println("");
				}					
			}
			if(posx==0 && posy==1)
			{
				if(GameManager.getInstance().consumeMoney(300))
				{
					GameManager.getInstance().addKey(1);
                    FlurryCounter.flurryLogBuyKeyBuy(posx);
				}
				else {
                    showNoMoneyPopWindow();
					System.out.println("");
				}	
			}
			if(posx==1 && posy==1)
			{
				if(GameManager.getInstance().consumeMoney(900))
				{
					GameManager.getInstance().addKey(3);
                    FlurryCounter.flurryLogBuyKeyBuy(posx);
				}
				else {
                    showNoMoneyPopWindow();
					System.out.println("");
				}	
			}
		
		}
		else if(page==1)
		{
			// Desktop or debug builds add coins directly without a purchase.
			if(GameManager.getInstance().isDesktop || this.isDebugVersion) {
				if (posx == 0 && posy == 0) {
					System.out.println("");
					GameManager.getInstance().addMoney(50);

				}
				if (posx == 1 && posy == 0) {
					System.out.println("");
					GameManager.getInstance().addMoney(130);

				}
				if (posx == 0 && posy == 1) {
					System.out.println("");
					GameManager.getInstance().addMoney(300);

				}
				if (posx == 1 && posy == 1) {
					System.out.println("");
					GameManager.getInstance().addMoney(650);

				}
				if (posx == 0 && posy == 2) {
					System.out.println("");
					GameManager.getInstance().addMoney(1700);
					
				}
				if (posx == 1 && posy == 2) {
					System.out.println("");
					GameManager.getInstance().addMoney(3500);
					
				}
			}
			else {
				// The purchase index is row*2+column, so row 2, column 1 requests purchase 5.
				DoodleGame doodleGame = (DoodleGame) GameManager.getInstance().getActivity();
				if (posx == 0 && posy == 0) {
					System.out.println("");
                    doodleGame.purchase(0);
				}
				if (posx == 1 && posy == 0) {
					System.out.println("");
                    doodleGame.purchase(1);
				}
				if (posx == 0 && posy == 1) {
					System.out.println("");
                    doodleGame.purchase(2);
				}
				if (posx == 1 && posy == 1) {
					System.out.println("");
                    doodleGame.purchase(3);
				}
				if (posx == 0 && posy == 2) {
					System.out.println("");
                    doodleGame.purchase(4);
				}
				if (posx == 1 && posy == 2) {
					System.out.println("");
                    doodleGame.purchase(5);
				}
			}
		}
		
		// Refreshes the coin and key labels after any change, including a failed buy.
		flushStr();
	}

	/**
	 * On a device with ads available and ready, shows a Unity ad. Otherwise, and always on
	 * desktop, grants 100 coins directly.
	 */
	private void freeBtnDown()
	{
		System.out.println("free btn down");
        if(!GameManager.getInstance().isDesktop){

            if(hasUnityAds&&UnityAds.isReady()) {
                UnityAds.show(GameManager.getInstance().getActivity());
            }else{
                GameManager.getInstance().addMoney(100);
            }
        }
        else
            GameManager.getInstance().addMoney(100);
	}

	/**
	 * Reads coin, strength and key counts from game data. Strength is shown as "n/20".
	 */
	private void flushStr()
	{
		coinStr = GameManager.getInstance().getGameData().getCoinNum()+"";
		strengthStr = GameManager.getInstance().getGameData().getStrength()+"/20";
		keyStr = GameManager.getInstance().getGameData().getKeyNum()+"";
		float st = GameManager.getInstance().getStrengthTime();
		// time until next strength point, formatted mm:ss
		stStr = "";
		// The cast applies before the division, so st=125.7 becomes 125 seconds and formats as
		// "02:05". Minutes are not capped: 6000 seconds gives "100:00".
		if((int)st/60<10)
			stStr += "0";
		stStr += (int)st/60;
		stStr += ":";
		if((int)st%60<10)
			stStr += "0";
		stStr += (int)st%60; 
		keyLabel.setText(keyStr);
		// Subtracting the text width right-aligns the labels, keeping their right edges at x 99
		// for keys and 119 for money whatever the digit count.
		keyLabel.setPosition(99- font.getBounds(keyStr).width, 
				keyGroup.getHeight() / 2.0f - font.getBounds(keyStr).height / 2.0f-4);
		moneyLabel.setText(coinStr);
		moneyLabel.setPosition(119- font.getBounds(coinStr).width, 
				moneyGroup.getHeight() / 2.0f - font.getBounds(coinStr).height / 2.0f-4);
	}
	
	
	@Override
	public void render(float delta) {
		// Set by dispose, so no frame touches the disposed stage or font.
		if(stopRender) return;
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);		
		if(stage!=null){
			// With no argument, act uses the frame's graphics delta time.
			stage.act();
            if(isPowerFree){
                accumulator.step(delta);
                // When the countdown reaches zero, stops the pulse, hides the countdown, shows the
                // strength label again and clears the saved flag.
                if(accumulator.getValue()<=0) {
                    powerFreeImg.clearActions();
                    powerFreeImg.setVisible(false);
                    powerFreeNum.setVisible(false);
                    isPowerFree = false;
                    strengthLabel.setVisible(true);
                    GameManager.getInstance().getGameData().setPowerFree(false);
                }else{
                    powerFreeNum.setHour(accumulator.getHour());
                    powerFreeNum.setMinute(accumulator.getMinute());
                    powerFreeNum.setSecond(accumulator.getSecond());
                }
            }

            // With strength above zero and different from tmpStrength, shows "n/20" in the first
            // label style. Otherwise it shows the mm:ss time until the next strength point in the
            // reddish style. The label is right-aligned at x 110 in both cases.
            if (GameManager.getInstance().getGameData().getStrength()>0&&GameManager.getInstance()
					.getGameData().getStrength() != tmpStrength) {
				flushStr();
				strengthLabel.setStyle(ls11);
				strengthLabel.setText(strengthStr);
				strengthLabel.setPosition(
						110 - font.getBounds(strengthStr).width,
						strengthGroup.getHeight() / 2.0f
								- font.getBounds(strengthStr).height / 2.0f - 4);
			} else {		
				flushStr();
				strengthLabel.setStyle(ls12);
				strengthLabel.setText(stStr);
				strengthLabel.setPosition(
						110 - font.getBounds(stStr).width,
						strengthGroup.getHeight() / 2.0f
								- font.getBounds(stStr).height / 2.0f - 4);
			}
			stage.draw();
		}
		
		drawSysInfo(stage.getSpriteBatch());
		super.render(delta);
	}
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}
	@Override
	public void show() {
		super.show();
	}
	@Override
	public void hide() {		
		super.hide();
	}
	@Override
	public void pause() {
		super.pause();
	}
	@Override
	public void resume() {
		super.resume();
	}
	@Override
	protected void drawSysInfo(SpriteBatch batch) {
		super.drawSysInfo(batch);
	}
	@Override
	public void dispose() {
		// Set before disposal so render stops first.
		stopRender = true;
		if(font!=null)
		{
			font.dispose();
			font = null;
		}
		stage.dispose();
		stage = null;
		super.dispose();
        // The shop atlas is released only on low-performance devices; otherwise it stays in
        // ResourceManager.
        if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW)
		    ResourceManager.getInstance().releaseTextureAtlas("thief_shop");
	}
	@Override
	public InputProcessor getInputProcessor() {
		// Hands the stage to input handling so the scene2d listeners receive touches.
		return stage;
	}
    @Override
    public void onBack(){
    	super.onBack();
    	if(partid!=0)
		{
			GameManager.getInstance().setGamePart(partid, idx);
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
			System.out.println("");
		}
		else
		{
			GameManager.getInstance().changeScreen(StaticValue.SCREEN_FIRST_SELECT);		
			System.out.println("");
		}
    }
}
