/*
 * Draws a lock as a vertical stack of segment images, one tooth per segment, with a key group
 * above it that descends one segment per insertion. insertOneNode hides the next tooth, lowers the
 * key and plays a sound until every tooth is gone. Any call after that tints the key red and
 * returns false.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;

public class KLock extends Group {
	public KLock(int num,int type){
		// num is the segment count and must be at least 1: teeth holds num entries, and num 0
		// would index teeth[-1].
		int lock_node=num-1;
		this.nodeNum=lock_node;
		TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_insert_key");
		Sprite tmp1 =  atlas1.createSprite("lockbg1");
		lockbg1 = new Image(tmp1);
		lockbg1.setPosition(-lockbg1.getWidth()/2, -lockbg1.getHeight());
		addActor(lockbg1);
		
		float dx=60;
		teeth=new Image[lock_node+1];
		tmp1= atlas1.createSprite("lock1");
		lock1 = new Image(tmp1);
		lock1.setPosition(-lock1.getWidth()/2, -lock1.getHeight());
		addActor(lock1);
		for(int i=0;i<lock_node;i++){
			tmp1= atlas1.createSprite("lockbg2");
			Image lockbg2 = new Image(tmp1);
			// Each middle segment sits node_len (69) below the previous one, counting down from
			// the top background piece.
			lockbg2.setPosition(-lockbg2.getWidth()/2,lockbg1.getY()-(i+1)*node_len);
			addActor(lockbg2);	
			
			teeth[i]=new Image(atlas1.createSprite("tooth"));
			teeth[i].setPosition(-lockbg2.getWidth()/2+dx,lockbg1.getY()-(i+1)*node_len);
			addActor(teeth[i]);
			
			tmp1= atlas1.createSprite("lock2");
			Image lock2 = new Image(tmp1);
			lock2.setPosition(-lock2.getWidth()/2, lock1.getY()-(i+1)*node_len);
			addActor(lock2);
			
		}
		tmp1= atlas1.createSprite("lockbg3");
		lockbg3 = new Image(tmp1);
		lockbg3.setPosition(-lockbg3.getWidth()/2, lockbg1.getY()-lock_node*node_len-lockbg3.getHeight());
		addActor(lockbg3);
		
		teeth[lock_node]=new Image(atlas1.createSprite("tooth"));
		teeth[lock_node].setPosition(-lockbg1.getWidth()/2+dx,lock1.getY()-(lock_node+1)*node_len);
		addActor(teeth[lock_node]);
		
		tmp1= atlas1.createSprite("lock3");
		lock3 = new Image(tmp1);
		lock3.setPosition(-lock3.getWidth()/2, lock1.getY()-lock_node*node_len-lock3.getHeight()+3);
		addActor(lock3);		
				
		//关于锁头key
		addActor(key);
		key.setPosition(0, 0);
		float delta=14;
		tmp1= atlas1.createSprite("key"+type+"1");
		key1= new Image(tmp1);
		key1.setPosition(-key1.getWidth()/2-delta+0.5f, 0);
		key.addActor(key1);
		for(int i=0;i<lock_node;i++){
			tmp1= atlas1.createSprite("key"+type+"2");
			Image key2 = new Image(tmp1);
			key2.setPosition(-key2.getWidth()/2-delta, -node_len*(i+1));
			key.addActor(key2);			
		}
		tmp1= atlas1.createSprite("key"+type+"3");
		key3= new Image(tmp1);
		key3.setPosition(-key3.getWidth()/2, -node_len*(lock_node+1));
		key.addActor(key3);
		
		//底下那个lock0
		tmp1= atlas1.createSprite("lock0");
		lock0= new Image(tmp1);
		lock0.setPosition(-lock0.getWidth()/2, -lock0.getHeight());
		addActor(lock0);
		lock0.setVisible(true);
		// Starts the key nodeNum segments up, minus 10; with num 3 that is 2*69-10 = 128.
		key.setY(node_len*nodeNum-10);
	}
	
	/**
	 * Field initializers run before the constructor body wherever they appear in the file, so key
	 * and node_len are ready when the constructor uses them.
	 */
	private Group key=new Group();
	private Image lockbg1,lock1,lock3,lockbg3,key1,key3,lock0;
	private Image[] teeth;
	private int nodeNum=0,insertCount=0;
	private final float node_len=69;
	/**
	 * 插入一节钢条
	 */
	public boolean insertOneNode(){
		boolean sound=false;
		if(insertCount<nodeNum+1){
			teeth[insertCount].setVisible(false);
			insertCount++;
			key.setY(key.getY()-node_len);
			SoundEffectManager.getInstance().playSound("insert_key");
			sound=true;
		}else{
			changeToRed();
		}
		return sound;
	}
	
	private void changeToRed(){
		Array<Actor> children=key.getChildren();
		for(Actor item : children){
			item.setColor(0.75f, 0, 0, 1);
		}
	}
}
