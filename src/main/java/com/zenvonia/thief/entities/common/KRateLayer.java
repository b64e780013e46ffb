/*
 * Shows a full-screen rating prompt: a screen-sized mask, then a title, a 450 by 400 frame, a star
 * and a word image, each centred on x = 240. The yes and close buttons both hide the layer and
 * then call onCallback(). Yes also sends message 8 to the platform handler first, except on
 * desktop. The constructor does not hide the layer, so it is visible as soon as it is built.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.utils.StaticValue;
import com.doodlemobile.gamecenter.Platform;

public class KRateLayer extends Group {
	private Image mask;
	private Image title;
	private Image frame;
	private Image rate_star;
	private Image rate_word;
	private ImageButton yes;
	private ImageButton close;

	public KRateLayer() {
		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas("thief_rate");
		mask = new Image(atlas.createPatch("mask"));
		// The mask spans the whole screen behind the other images.
		mask.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		addActor(mask);
		
		title = new Image(atlas.createSprite("title"));
		title.setPosition(240 - title.getWidth() / 2, 527);
		addActor(title);
		
		frame = new Image(atlas.createPatch("frame"));
		frame.setSize(450, 400);
		// Centring a 450 by 400 frame on (240, 400) puts its corner at (15, 200).
		frame.setPosition(240 - frame.getWidth() / 2, 400 - frame.getHeight()
				/ 2);
		addActor(frame);
		
		rate_star = new Image(atlas.createSprite("rate_star"));
		rate_star.setPosition(240 - rate_star.getWidth() / 2, 463);
		addActor(rate_star);
		
		rate_word = new Image(atlas.createSprite("rate_word"));
		rate_word.setPosition(240 - rate_word.getWidth() / 2, 365);
		addActor(rate_word);
		
		Sprite tmp1;
		Sprite tmp2;
		
		tmp1 = atlas.createSprite("rate_yes_up");
		tmp2 = atlas.createSprite("rate_yes_down");
		yes = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		yes.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The platform handler needs the activity, which is not used when running on
				// desktop.
				if (!GameManager.getInstance().isDesktop)
					Platform.getHandler(GameManager.getInstance().getActivity())
							.sendEmptyMessage(8);
				hide();
				// onCallback() runs after hide(), so an override sees the layer already hidden.
				onCallback();
			}
		});
		yes.setPosition(240 - yes.getWidth() / 2, 230);
		addActor(yes);
		
		tmp1 = atlas.createSprite("button_close_up");
		tmp2 = atlas.createSprite("button_close_down");
		close = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
				onCallback();
			}
		});
		close.setPosition(395, 537);
		addActor(close);
	}

	/**
	 * This does nothing here; a subclass can override it to react after either button.
	 */
	public void onCallback() {
	};

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	public void destroy() {
		// This hands the rate atlas back to ResourceManager, while the images here still use its
		// regions, so the layer should not be drawn afterwards.
		ResourceManager.getInstance().releaseTextureAtlas("thief_rate");
	}
}
