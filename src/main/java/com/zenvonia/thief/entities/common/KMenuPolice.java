/*
 * Runs a Spine police skeleton across the menu, looping animation "2" while the actor walks right
 * at 250 units per second. The stage's SpriteBatch cannot draw a skeleton, so draw() ends it,
 * renders through a private PolygonSpriteBatch and begins it again. destroy() releases that batch.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.zenvonia.thief.utils.StaticValue;

public class KMenuPolice extends Actor {
	SkeletonRenderer renderer;
	TextureAtlas atlas;
	Skeleton skeleton;
	AnimationState state;
	PolygonSpriteBatch pbatch=new PolygonSpriteBatch();
	public boolean stop=false;
	/**
	 * Skeleton scale follows the screen width relative to StaticValue.WINDOW_WIDTH, cut to 65%.
	 * The same factor maps the actor's x onto the skeleton's x.
	 */
	private float scale=Gdx.graphics.getWidth()/StaticValue.WINDOW_WIDTH*0.65f;
	private float scaleY=Gdx.graphics.getHeight()/StaticValue.WINDOW_HEIGHT;
	private final float speed=250;
	

	public KMenuPolice(TextureAtlas atlas){
		this.renderer = new SkeletonRenderer();
		this.atlas=atlas;
		final SkeletonJson json = new SkeletonJson(atlas); 
		json.setScale(this.scale); 
		final SkeletonData skeletonData = json.readSkeletonData(Gdx.files
				.internal("data/anims/jingcha.json"));
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(
				0,
				0);
		final AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "2", true);
	}
	
	@Override
    public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);		
		batch.end();
		pbatch.begin();
		renderer.draw(pbatch, skeleton);
		pbatch.end();	
		batch.begin();
	}
	
	@Override
	public void act(float delta){
		
		// While stop is set, movement, animation and bone updates all freeze, but draw() keeps
		// showing the last pose.
		if(!stop){
			aiRun(delta);
			super.act(delta);
			skeleton.setPosition(
					this.getX()*scale,
					this.getY()*scaleY);
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}		
	}
	private void aiRun(float delta){
		translate(speed*delta, 0);
	}
	
	public void init(){
		// Starts well behind the thief. At -1600 against the thief's -200, and 50 units/s faster,
		// the police closes the 1400 gap after 28 s of acting time.
		setX(-1600);
	}
	
	public void destroy(){
		pbatch.dispose();
	}
}
