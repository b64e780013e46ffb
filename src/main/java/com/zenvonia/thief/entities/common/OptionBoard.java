/*
 * Builds the settings panel shown over the menu: a full-screen mask, then a window group holding a
 * title, a frame, a close button and two pages that swap places, an options page and a credits
 * page. The three checkboxes on the options page write the sound, music and notification flags
 * into the shared game data, and the music box also stops or starts the background music.
 * initOptionBoard copies those flags back into the boxes, returns to the options page and calls
 * show, which grows the window from scale 0 to 1. onClose only hides the board, and destroy
 * disposes the two fonts the credits page draws with.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;
import com.zenvonia.thief.views.MenuScreen;

public class OptionBoard extends Group {
	
	private Group window = new Group();
	private Group optionGroup = new Group();
	private Image title;
	private Image title2;

	private KImage frame;
	private ImageButton close;
	
	private Image sound;
	private KCheckBox soundCheckBox;
	
	private Image music;
	private KCheckBox musicCheckBox;
	
	private Image notification;
	private KCheckBox notificationCheckBox;
	
	private ImageButton credits;
	
	/**
	 * dy spaces one credit heading from the next, and dy2 drops each name below its heading.
	 */
	private final float dy = 95;
	private final float dy2= 52;
	private String productManagerWord = "Product Manager";
	private float productManagerWordPosX = 0;
	private float productManagerWordPosY = 600;
	
	private String productManagerName = "Alex";
	private float productManagerNamePosX = 0;
	/**
	 * Heading rows fall from 600 by dy, giving 600, 505, 410 and 315, and each name sits dy2
	 * lower, at 548, 453, 358 and 263.
	 */
	private float productManagerNamePosY = productManagerWordPosY -dy2;
	
	private String engineerWord = "Engineer";
	private float engineerWordPosX = 0;
	private float engineerWordPosY = productManagerWordPosY-dy;
	
	private String engineerName = "Sam";
	private float engineerNamePosX = 0;
	private float engineerNamePosY = engineerWordPosY -dy2;
	
	private String qualityAssuranceWord = "Quality Assurance";
	private float qualityAssuranceWordPosX = 0;
	private float qualityAssuranceWordPosY = productManagerWordPosY - dy -dy;
	
	private String qualityAssuranceName = "Robin";
	private float qualityAssuranceNamePosX = 0;
	private float qualityAssuranceNamePosY = qualityAssuranceWordPosY -dy2;
	
	private String artistWord = "Artist";
	private float artistWordPosX = 0;
	private float artistWordPosY = productManagerWordPosY - dy -dy -dy;
	
	private String artistName = "Jordan";
	private float artistNamePosX = 0;
	private float artistNamePosY = artistWordPosY- dy2;
	/**
	 * Shifts every options-page row down by 17, so the sound label ends up at y 543 and its
	 * checkbox at 537.
	 */
	private float deltaY = -17;
	
	/**
	 * Draws the credit text after its children, using the fonts and positions set in the
	 * constructor, so destroy must not run while this group can still be drawn.
	 */
	private Group creditsGroup = new Group(){
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			font.draw(batch, productManagerWord, productManagerWordPosX, productManagerWordPosY);
			font2.draw(batch, productManagerName, productManagerNamePosX, productManagerNamePosY);
			
			font.draw(batch, engineerWord, engineerWordPosX, engineerWordPosY);
			font2.draw(batch, engineerName, engineerNamePosX, engineerNamePosY);
			
			font.draw(batch, qualityAssuranceWord, qualityAssuranceWordPosX, qualityAssuranceWordPosY);
			font2.draw(batch, qualityAssuranceName, qualityAssuranceNamePosX, qualityAssuranceNamePosY);
			
			font.draw(batch, artistWord, artistWordPosX, artistWordPosY);
			font2.draw(batch, artistName, artistNamePosX, artistNamePosY);
		}
	};
	
	private BitmapFont font;
	private BitmapFont font2;
	private KImage mask;
	
	public OptionBoard(final MenuScreen menuScreen) {
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		font.setScale(0.6f);
	
		
		font2 = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		font2.setScale(0.5f);
	
		
		// Each x is 240 minus half the measured text width, which centres the string on x 240. For
		// example, text 200 wide starts at x 140.
		productManagerWordPosX = 240 - font.getBounds(productManagerWord).width/2f;
		productManagerNamePosX = 240- font2.getBounds(productManagerName).width/2f;
		
		engineerWordPosX = 240 - font.getBounds(engineerWord).width/2f;
		engineerNamePosX = 240- font2.getBounds(engineerName).width/2f;
		
		qualityAssuranceWordPosX = 240 - font.getBounds(qualityAssuranceWord).width/2f;
		qualityAssuranceNamePosX = 240- font2.getBounds(qualityAssuranceName).width/2f;
		
		artistWordPosX = 240 - font.getBounds(artistWord).width/2f;
		artistNamePosX = 240- font2.getBounds(artistName).width/2f;
		
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_sign_in_and_setting");
		mask = new KImage(atlas.createPatch("mask"));
		mask.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		addActor(mask);
		
		
		// show scales the window about this point, so the panel grows out of (240, 400) rather
		// than out of its corner.
		window.setOrigin(240, 400);
		addActor(window);
		
		Sprite sprite = atlas.createSprite("setting");
		title = new Image(sprite);
		title.setPosition(18, 611);
		window.addActor(title);
		
		sprite = atlas.createSprite("credits");
		title2 = new Image(sprite);
		title2.setPosition(18, 611);
		window.addActor(title2);
		// The credits title starts hidden because only one page and its matching title are shown
		// at a time.
		title2.setVisible(false);
		
		frame = new KImage(atlas.createPatch("setting_frame"));
		frame.setBounds(8, 187, 464, 509);
		window.addActor(frame);
		
		optionGroup.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		window.addActor(optionGroup);
		
		
		creditsGroup.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		window.addActor(creditsGroup);
		// The credits page is hidden until the credits button is clicked.
		creditsGroup.setVisible(false);
		
		
		sprite = atlas.createSprite("close");
		close = new ImageButton(new TextureRegionDrawable(new TextureRegion(sprite)));
		close.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closing only hides the board, so the same instance can be shown again through
				// initOptionBoard.
				onClose();
				super.clicked(event, x, y);
			}
		});
		
		close.setPosition(406, 628);
		window.addActor(close);
		
		sprite = atlas.createSprite("sound_word");
		sound = new Image(sprite);
		sound.setPosition(70, 560+deltaY);
		optionGroup.addActor(sound);
		
		sprite = atlas.createSprite("check_off");
		Sprite sprite2 = atlas.createSprite("check_on");
		// checkOff stores the new state without a click sound. checkOn stores the state first and
		// only then plays the button sound. Both read isChecked after the super call.
		soundCheckBox = new KCheckBox(sprite, sprite2){
			@Override
			public void checkOff() {
				super.checkOff();
				GameManager.getInstance().getGameData().setHasSound(isChecked);
			}
			
			@Override
			public void checkOn() {
				super.checkOn();
				GameManager.getInstance().getGameData().setHasSound(isChecked);
				SoundEffectManager.getInstance().playSound("button");
			}
			
		};
		// Sets the box's starting look from the saved flag.
		if(GameManager.getInstance().getGameData().isHasSound()){
			soundCheckBox.setShow(true);
		}else{
			soundCheckBox.setShow(false);
		}
		soundCheckBox.setPosition(300, 554+deltaY);
		optionGroup.addActor(soundCheckBox);
		
		sprite = atlas.createSprite("music_word");
		music = new Image(sprite);
		music.setPosition(70, 490+deltaY);
		optionGroup.addActor(music);
		
		sprite = atlas.createSprite("check_off");
		sprite2 = atlas.createSprite("check_on");
		// Turning music off stops the background music before the flag is stored. Turning it on
		// stores the flag before PlayBGM is called.
		musicCheckBox = new KCheckBox(sprite, sprite2){
			@Override
			public void checkOff() {
				super.checkOff();
				SoundEffectManager.getInstance().playSound("button");
				SoundEffectManager.getInstance().StopBGM();
				GameManager.getInstance().getGameData().setHasMusic(isChecked);
			}
			
			@Override
			public void checkOn() {
				super.checkOn();
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().getGameData().setHasMusic(isChecked);
				SoundEffectManager.getInstance().PlayBGM();
			}
			
		};
		if(GameManager.getInstance().getGameData().isHasMusic()){
			musicCheckBox.setShow(true);
		}else{
			musicCheckBox.setShow(false);
		}
		musicCheckBox.setPosition(300, 484+deltaY);
		optionGroup.addActor(musicCheckBox);
		
		sprite = atlas.createSprite("notification_word");
		notification = new Image(sprite);
		notification.setPosition(70, 422+deltaY);
		optionGroup.addActor(notification);
		
		sprite = atlas.createSprite("check_off");
		sprite2 = atlas.createSprite("check_on");
		notificationCheckBox = new KCheckBox(sprite, sprite2){
			@Override
			public void checkOff() {
				super.checkOff();
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().getGameData().setHasNotification(isChecked);
			}
			
			@Override
			public void checkOn() {
				super.checkOn();
				SoundEffectManager.getInstance().playSound("button");
				GameManager.getInstance().getGameData().setHasNotification(isChecked);
			}
			
		};
		if(GameManager.getInstance().getGameData().isHasNotification()){
			notificationCheckBox.setShow(true);
		}else{
			notificationCheckBox.setShow(false);
		}
		notificationCheckBox.setPosition(300, 414+deltaY);
		optionGroup.addActor(notificationCheckBox);
		
		sprite = atlas.createSprite("creadits_up");
		sprite2 = atlas.createSprite("creadits_down");
		credits = new ImageButton(new TextureRegionDrawable(sprite), new TextureRegionDrawable(sprite2));
		// Swaps the options page and its title for the credits page and its title. Only
		// initOptionBoard switches them back.
		credits.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");

				creditsGroup.setVisible(true);
				title2.setVisible(true);
				optionGroup.setVisible(false);
				title.setVisible(false);
			}});
		// Centres the button on x 240 using its own width.
		credits.setPosition(240-credits.getWidth()/2, 235);
		optionGroup.addActor(credits);
	}
	
	/**
	 * Re-reads all three flags because they can change while the board is hidden, for example
	 * through the pause screen's toggles, which write the same game data.
	 */
	public void initOptionBoard(){
		if(GameManager.getInstance().getGameData().isHasSound()){
			soundCheckBox.setShow(true);
		}else{
			soundCheckBox.setShow(false);
		}
		if(GameManager.getInstance().getGameData().isHasMusic()){
			musicCheckBox.setShow(true);
		}else{
			musicCheckBox.setShow(false);
		}
		if(GameManager.getInstance().getGameData().isHasNotification()){
			notificationCheckBox.setShow(true);
		}else{
			notificationCheckBox.setShow(false);
		}
		
		optionGroup.setVisible(true);
		creditsGroup.setVisible(false);	
		
		title.setVisible(true);
		title2.setVisible(false);
		show();
	}

	public void onClose(){
		setVisible(false);
		SoundEffectManager.getInstance().playSound("button");

	}

	/**
	 * Sets each font to null after disposing it, so a second call does nothing.
	 */
	public void destroy(){
		if(font!=null){
			font.dispose();
			font = null;
		}
		if(font2!=null){
			font2.dispose();
			font2 = null;
		}
	}
	
	/**
	 * Resets the scale to 0 and clears any grow action still running, so reopening always starts a
	 * fresh 0.2 second grow.
	 */
	public void show() {
		setVisible(true);
		window.setScale(0);
		window.clearActions();
		// scale the window up from 0 to 1 over the delay
		window.addAction(new Action(){
			
			final float delay = 0.2f;
			float time = 0;
			
			@Override
			public boolean act(float delta) {
				// With frame deltas of 0.1, 0.1 and 0.05, the scale goes to 0.5, then 1, then
				// stays at 1, and the action removes itself on the third frame once time passes
				// 0.2. It always returns false, so removing itself is the only way it ends.
				time += delta;
				window.setScale(Math.min(1,time/delay));
				if(time>delay){
					window.removeAction(this);
				}
				return false;
			}
		});
		
	}
}
