/*
 * Draws a horizontal progress bar from three patches: progress_bar3 is the inner track, inset by
 * 1; progress_bar2 is the fill at (2, 1); progress_bar1 is the outer piece at full size, added
 * last so it draws on top. The percent runs from 0 to 100 and sets the fill width to (width - 4) *
 * percent / 100. For example, at the default width 25 and 50 percent the fill is 10.5 wide.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.zenvonia.thief.singleton.ResourceManager;

public class KProgressBar extends Group {
	/**
	 * Integer division gives a default size of 25 by 23.
	 */
	private float default_width = 50 / 2;
	private float default_height = 46 / 2;
	/**
	 * Starting at -1 means the setPercent(0) in the constructor passes the change check and sets
	 * the fill.
	 */
	private float percent = -1f;

	private KImage progressBar1;
	private KImage progressBar2;
	private KImage progressBar3;

	public KProgressBar() {

		TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas(
				"thief_common");

		progressBar1 = new KImage(atlas.createPatch("progress_bar1"));
		progressBar2 = new KImage(atlas.createPatch("progress_bar2"));
		progressBar3 = new KImage(atlas.createPatch("progress_bar3"));

		progressBar3.setPosition(1, 1);
		addActor(progressBar3);
		progressBar2.setPosition(2, 1);
		addActor(progressBar2);
		
		addActor(progressBar1);

		setSize(default_width, default_height);
		setPercent(0);
	}
	
	public KProgressBar(TextureAtlas atlas) {

		progressBar1 = new KImage(atlas.createPatch("progress_bar1"));
		progressBar2 = new KImage(atlas.createPatch("progress_bar2"));
		progressBar3 = new KImage(atlas.createPatch("progress_bar3"));

		progressBar3.setPosition(1, 1);
		addActor(progressBar3);
		progressBar2.setPosition(2, 1);
		addActor(progressBar2);
		
		addActor(progressBar1);

		setSize(default_width, default_height);
		setPercent(0);
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		// Setting the same percent again does nothing, so the fill width is refreshed only here or
		// in setSize.
		if (this.percent != percent) {
			this.percent = percent;
			progressBar2.setWidth(Math.max(0, (getWidth() - 4) * percent / 100));
		}
	}

	/**
	 * Sizes the fill to the kept percent of the new width.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		progressBar1.setSize(width, height);
		progressBar3.setSize(width - 2, height - 2);
		// max() keeps the fill from going negative; with percent -1 during construction it comes
		// out 0.
		progressBar2.setSize(Math.max(0, (width - 4) * percent / 100), height - 2);
	}
}
