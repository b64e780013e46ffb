/*
 * Shows a modal notice dialog over the whole screen, with one or two centred text lines and a
 * single cancel button. It shares the layout of the confirm dialog: an inner window group at (240,
 * 445) holds the background, labels and button, and show() scales it up from 0 to 1 over 0.2
 * seconds. A cancel click runs the callback, if one is set, and then hides. hide() clears the
 * callback, so it must be set again for each showing.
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

public class KPopWindow2 extends Group {
	private KCallback callback;
	private Group window = new Group();
	final float dis2center = 90;
	final float dis2bottom = -60;
	private BitmapFont font;
	private Image bg;
	private Label textLabel;
	private Label textLabel2;
	private ImageButton cancel;


	public KPopWindow2(TextureAtlas atlas) {
		font = new BitmapFont(Gdx.files.internal("data/fonts/nu_world_tight.fnt"));
		font.setScale(0.65f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		
		setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		setPosition(0, 0);
		addActor(window);
		window.setPosition(240, 445);
		
		bg = new Image(atlas.createPatch("pop_window"));
		// The background is 390 by 251 and is centred on the window origin by the next line.
		bg.setSize(390, 251);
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
		
		tmp1 = atlas.createSprite("cancel_up");
		tmp2 = atlas.createSprite("cancel_down");
		cancel = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		// Cancel is centred horizontally, 60 units below the dialog centre.
		cancel.setPosition(- cancel.getWidth() / 2,
				dis2bottom - cancel.getHeight() / 2);
		window.addActor(cancel);
		
		cancel
		.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				if (callback != null) {
					// The callback must run before hide(), because hide() sets it to null.
					callback.onCallback();
				}
				hide();
			}
		});
	
		hide();
	}

	public void setText(String text) {
		textLabel.setText(text);
		// The single line goes at y = 65, and textLabel2 keeps whatever text it last held.
		textLabel.setPosition(-font.getBounds(text).width / 2, 50+5*3);
	}
	
	public void setText(String text1, String text2){
		textLabel.setText(text1);
		// The two lines go at y = 90 and y = 40, each centred by half its measured width.
		textLabel.setPosition(-font.getBounds(text1).width / 2, 50+20*2);
		textLabel2.setText(text2);
		textLabel2.setPosition(-font.getBounds(text2).width / 2, 20*2);
	}

	public void setYesCallback(KCallback callback) {
		this.callback = callback;
	}

	public void show() {
		setVisible(true);
		// Starting at scale 0 and clearing earlier actions makes each show() replay the full grow.
		window.setScale(0f);
		window.clearActions();
		window.addAction(new Action() {
			final float delay = 0.2f;
			float time = 0;

			@Override
			public boolean act(float delta) {
				time += delta;
				// For example, after 0.05 s the scale is 0.25; it reaches 1 at 0.2 s and stays
				// there.
				window.setScale(Math.min(1.0f, time / delay));
				if (time > delay)
					window.removeAction(this);
				return false;
			}

		});
	}

	public void hide() {
		setVisible(false);
		// Dropping the callback means a later click does nothing until setYesCallback is called
		// again.
		callback = null;
	}

	public void dispose() {
		// Only the font is released, because the atlas regions come from the caller.
		font.dispose();
	}
	
}
