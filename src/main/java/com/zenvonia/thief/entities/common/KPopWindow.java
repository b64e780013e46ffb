/*
 * Shows a modal confirm dialog over the whole screen, with one or two centred text lines and
 * yes/no buttons, plus an optional go button. All dialog parts hang off the inner window group,
 * whose origin is the dialog centre, so every child offset is measured from that point. show()
 * makes the dialog visible and grows it from scale 0 to 1 over 0.2 seconds. Yes and go run the
 * stored callback, and no just hides. Since hide() drops the callback, setYesCallback must be
 * called again after each hide and before the next show.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.StaticValue;

public class KPopWindow extends Group {
	private KCallback callback;
	private Group window = new Group();
	/**
	 * Button centres sit 90 units left or right of the dialog centre and 60 units below it.
	 */
	final float dis2center = 90;
	final float dis2bottom = -60;
	private BitmapFont font;
	private Image bg;
	private Label textLabel;
	private Label textLabel2;
	private ImageButton yes;
	private ImageButton no;
	private ImageButton go;

	public KPopWindow(TextureAtlas atlas, boolean hasGo) {
		// The font belongs to this window and is released only by dispose().
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.setScale(0.65f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		
		setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		setPosition(0, 0);
		addActor(window);
		window.setPosition(240, 445);
		
		bg = new Image(atlas.createPatch("big_pop_window"));
		// 26*15 by 19*15 gives 390 by 285, and the next line centres the patch on the window
		// origin.
		bg.setSize(26 * 15, 19 * 15);
		bg.setPosition(-bg.getWidth() / 2, -bg.getHeight() / 2);
		window.addActor(bg);
		
		Color c = new Color();
		c.set(1, 1, 1, 1);
		Label.LabelStyle ls;
		ls = new Label.LabelStyle(font, c);
		textLabel = new Label("", ls);
		window.addActor(textLabel);
		
		textLabel2 = new Label("", ls);
		window.addActor(textLabel2);
		
		Sprite tmp1;
		Sprite tmp2;
		
		tmp1 = atlas.createSprite("yes_up");
		tmp2 = atlas.createSprite("yes_down");
		yes = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		// This puts the yes centre at (-90, -60), left of centre.
		yes.setPosition(-dis2center - yes.getWidth() / 2,
				dis2bottom - yes.getHeight() / 2);
		window.addActor(yes);
		
		yes.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				// The callback is null after hide() or before setYesCallback, and then a click
				// only plays the sound.
				if (callback != null) {
					callback.onCallback();
				}
			}
		});
		
		tmp1 = atlas.createSprite("no_up");
		tmp2 = atlas.createSprite("no_down");
		no = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		no.setPosition(dis2center - no.getWidth() / 2, dis2bottom
				- no.getHeight() / 2);
		window.addActor(no);
		
		no.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				// Besides hiding, this clears the callback, so yes or go do nothing until a new
				// callback is set.
				hide();
			}
		});
		
		if(hasGo){
			tmp1 = atlas.createSprite("go_up");
			tmp2 = atlas.createSprite("go_down");
			go = new ImageButton(new TextureRegionDrawable(tmp1),
					new TextureRegionDrawable(tmp2));
			go.setPosition(-go.getWidth()/2, dis2bottom-go.getHeight()/2);
			window.addActor(go);
			
			go.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					SoundEffectManager.getInstance().playSound("button");
					if (callback != null) {
						callback.onCallback();
					}
				}
			});
			// Go stays hidden until setOneGoBtn() turns it on.
			go.setVisible(false);
		}
		
		// The window starts hidden and with no callback.
		hide();
	}

	public void setText(String text) {
		textLabel.setText(text);
		// Clearing the second label stops text left from a two-line call from showing under the
		// single line.
		textLabel2.setText("");
		// Subtracting half the text width centres it: a 120-wide string starts at x = -60, and y =
		// 80 puts it above the centre.
		textLabel.setPosition(-font.getBounds(text).width / 2, 80);
	}
	
	public void setText(String text1, String text2){
		textLabel.setText(text1);
		// The two lines sit at y = 100 and y = 40 above the dialog centre.
		textLabel.setPosition(-font.getBounds(text1).width / 2, 50*2);
		textLabel2.setText(text2);
		textLabel2.setPosition(-font.getBounds(text2).width / 2, 20*2);
	}

	public void setYesCallback(KCallback callback) {
		this.callback = callback;
	}

	public void show() {
		setVisible(true);
		window.setScale(0f);
		// Clearing drops a grow still running from an earlier show(), so the new one starts again
		// from scale 0.
		window.clearActions();
		window.addAction(new Action() {
			final float delay = 0.2f;
			float time = 0;

			@Override
			public boolean act(float delta) {
				time += delta;
				// At time 0.1 the scale is 0.1/0.2 = 0.5; min() caps it at 1 once the delay has
				// passed.
				window.setScale(Math.min(1.0f, time / delay));
				if (time > delay)
					window.removeAction(this);
				// The action removes itself instead of returning true, so the return value is
				// always false.
				return false;
			}

		});
	}

	public void hide() {
		setVisible(false);
		callback = null;
	}

	public void dispose() {
		font.dispose();
	}
	
	/**
	 * Go exists only when the window was built with hasGo true, so calling this on any other
	 * window dereferences null.
	 */
	public void setOneGoBtn(){
		no.setVisible(false);
		yes.setVisible(false);
		go.setVisible(true);
		
	}
	
	/**
	 * Moves yes to the centre for good; a later show() does not put it back at the left.
	 */
	public void setOneYesBtn(){
		no.setVisible(false);
		yes.setVisible(true);
		yes.setPosition(- yes.getWidth() / 2,
				dis2bottom - yes.getHeight() / 2);
		// Go is null when the window was built without hasGo.
		if (go != null)
			go.setVisible(false);
		
	}
}
