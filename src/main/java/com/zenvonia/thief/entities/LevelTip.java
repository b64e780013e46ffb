/*
 * Builds the screen shown before a level: a title, a nine-patch frame, the e_word and s_word
 * images with ge and le markers, and a play button, all fading in over half a second.
 * renderLevelTip draws the stage and then, in a separate batch pass, the tip text and the two
 * needed values. The play button charges one strength and hands the config to the tutorial screen,
 * and onBack returns to the second select screen. destroyLevel disposes the fonts and the stage
 * and, on low performance, releases the tip atlas.
 */
package com.zenvonia.thief.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.common.KImage;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;

public class LevelTip {
	protected SpriteBatch batch;
	protected Stage stage;
	protected BitmapFont font1;
	protected BitmapFont font2;
	protected BitmapFont font3;
	
	protected LevelConfig config;
	
	protected boolean isPause = false;
	
	private Group uiGroup = new Group();
	
	private Image title;

	protected KImage frame;
	protected Image e_word;
	protected Image s_word;
	protected Image ge;
	protected Image le;
	
	protected String tip = "";
	
	protected ImageButton play;
	
	protected String[] tipLines = null;
	
	protected String e_need = "";
	protected String s_need = "";
	
	public LevelTip(LevelConfig config){
		this.config = config;
		batch = GameManager.getInstance().getSpriteBatch();
		stage = new Stage(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT, false, batch);
		// Three fonts load the same file so each can keep its own scale and colour; linear
		// filtering smooths them when scaled.
		font1 = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font1.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		font2 = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		font3 = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font3.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// The fade action below changes only the fonts' alpha, so these colours stay.
		font1.setScale(0.5f);
		
		font2.setScale(1.0f);
		font2.setColor(254.0f/255.0f, 207.0f/255.0f, 16.0f/255.0f, 1.0f);
		
		font3.setScale(0.75f);
		font3.setColor(28.0f/255.0f, 222.0f/255.0f, 151.0f/255.0f, 1.0f);
		
		tip = config.getTip();
		SoundEffectManager.getInstance().loadSoundByLevelId(config.getLevelId());
		
		stage.addActor(uiGroup);
		
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_tip");
		
		Sprite sprite = atlas.createSprite("how_to_play");
		title = new Image(sprite);
		title.setPosition(10, 612);
		uiGroup.addActor(title);
		
		frame = new KImage(atlas.createPatch("frame"));
		// The frame spans x 5 to 475 and y 120 to 741.
		frame.setBounds(5, 120, 470, 621);
		uiGroup.addActor(frame);
		
		
		sprite = atlas.createSprite("e_word");
		e_word = new Image(sprite);
		e_word.setPosition(280, 320);
		uiGroup.addActor(e_word);
		
		sprite = atlas.createSprite("s_word");
		s_word = new Image(sprite);
		s_word.setPosition(80, 320);
		uiGroup.addActor(s_word);
		
		sprite = atlas.createSprite("ge");
		// When evaluateS is below evaluateD both markers are mirrored horizontally, so their
		// direction follows which threshold is larger.
		if(config.getEvaluateS()<config.getEvaluateD()){
			sprite.flip(true, false);
		}
		ge = new Image(sprite);
		// ge sits 55 px right of s_word and le 40 px right of e_word, both at y 320.
		ge.setPosition(s_word.getX()+55, 320);
		uiGroup.addActor(ge);
		
		sprite = atlas.createSprite("le");
		if(config.getEvaluateS()<config.getEvaluateD()){
			sprite.flip(true, false);
		}
		le = new Image(sprite);
		le.setPosition(e_word.getX()+40, 320);
		uiGroup.addActor(le);
		
		Sprite sprite1 = atlas.createSprite("play_up");
		Sprite sprite2 = atlas.createSprite("play_down");
		play = new ImageButton(new TextureRegionDrawable(sprite1), new TextureRegionDrawable(sprite2));
		// Centred on x = 240.
		play.setPosition(240-play.getWidth()/2, 160);
		play.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				// When consumeStrength refuses, only the button sound plays and the screen stays.
				if(GameManager.getInstance().consumeStrength(1)){
					System.out.println("\ufffd\ufffd\ufffd\ufffd\u0333\u0333\ufffd\ufffd\ufffd");
					// The config is handed over before the screen switches to the tutorial.
					GameManager.getInstance().loadLevelTutorial(LevelTip.this.config);
					GameManager.getInstance().changeScreen(StaticValue.SCREEN_TUTORIAL);
				}
				super.clicked(event, x, y);
			}
		});
		uiGroup.addActor(play);
		
		// Casting truncates, so a threshold of 12.9 shows as "12"; note that e_need shows
		// evaluateD and s_need shows evaluateS.
		e_need = ((int)config.getEvaluateD())+"";
		s_need = ((int)config.getEvaluateS())+"";
		
		// Fade the whole tip screen in
		stage.getRoot().setColor(1f, 1f, 1f, 0.0f);
		// Fades the root and the fonts from alpha 0 to 1 over 0.5 s; at 0.25 s the alpha is 0.5.
		// At the end it snaps to full and removes itself. Each font keeps its own colour.
		stage.getRoot().addAction(new Action() {
			final float delay = 0.5f;
			float time = 0.0f;
			// Copied once when the action is built, after the colours above are set, so each frame
			// rebuilds the colour from fixed RGB values.
			final Color c1 = new Color(font1.getColor()), c2 = new Color(font2.getColor()), c3 = new Color(font3.getColor());
			@Override
			public boolean act(float delta) {
				time += delta;
				// On the last frame alpha is set to exactly 1 instead of a fraction, then the
				// action removes itself.
				if(time>=delay){
					stage.getRoot().setColor(1f, 1f, 1f, 1.0f);
					font1.setColor(c1.r, c1.g, c1.b, 1.0f);
					font2.setColor(c2.r, c2.g, c2.b, 1.0f);
					font3.setColor(c3.r, c3.g, c3.b, 1.0f);
					stage.getRoot().removeAction(this);
				}else{
					stage.getRoot().setColor(1f, 1f, 1f, Math.min(1.0f, time/delay));
					font1.setColor(c1.r, c1.g, c1.b, Math.min(1.0f, time/delay));
					font2.setColor(c2.r, c2.g, c2.b, Math.min(1.0f, time/delay));
					font3.setColor(c3.r, c3.g, c3.b, Math.min(1.0f, time/delay));
				}
				
				return false;
			}
		});
	}
	
	public Stage getStage(){
		return stage;
	}
	
	public void initLevelTutorial(){
		
	}
	
	public void renderLevelTip(float deltaTime){
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(stage!=null){
			stage.act(deltaTime);
			stage.draw();
		}
		
		// The stage has finished drawing before the batch begins again, so the text appears over
		// the frame and images.
		if(batch!=null){
			batch.begin();
			// Tip text wraps within 380 px from (60, 600); the values sit at fixed offsets from
			// their word images, s_need at (164, 380) and e_need at (340, 360).
			font1.drawWrapped(batch, tip, 60, 600, 380);
			font2.draw(batch, s_need, s_word.getX()+84, s_word.getY()+60);
			font3.draw(batch, e_need, e_word.getX()+60, e_word.getY()+40);
			batch.end();
		}
	}
	
	public void destroyLevel(){
		font1.dispose();
		font1 = null;
		font2.dispose();
		font2 = null;
		font3.dispose();
		font3 = null;
		stage.dispose();
		stage = null;
		// At other performance settings the atlas stays loaded.
		if(GameManager.getInstance().getPerformance()==GameManager.PERFORMANCE_LOW){
			ResourceManager.getInstance().releaseTextureAtlas("thief_tip");
		}
	}
	
	public void pause(){
		// Only the flag changes; renderLevelTip does not check it, so the stage and the fade keep
		// running.
		isPause = true;
	}
	
	public void resume(){
		isPause = false;
	}
	
	public InputProcessor getInputProcessor() {
		return stage;
	}
	
	public void onBack(){
		// Stores this level's part and index in GameManager before switching to the second select
		// screen.
		GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
		GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
	}
}
