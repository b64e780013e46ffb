/*
 * Builds an infrared light from three atlas images held in an inner lightGroup, mirrored when it
 * faces right, and ties it to a dynamic Box2D body described in XML. The constructor sets the
 * position so that the given x,y is the pivot. It then starts any of three looping behaviours
 * selected by actType bit flags: a back-and-forth move, a back-and-forth swing and an on/off
 * twinkle. All three run as scene2d actions on lightGroup. act() copies the group's position and
 * rotation onto the body every frame, and the twinkle and dispose paths write "lighton" or
 * "lightoff" into the body's user data.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zenvonia.kengine.physics.Xml2Body;
import com.zenvonia.thief.singleton.ResourceManager;

public class KLight extends Group {
	public TextureAtlas atlas;
	private Image light_on,light_off,light;
	private Group lightGroup=new Group();
	/**
	 * The value is tested bit by bit with &, so flags combine: ACT_MOVE|ACT_TWINKLE is 5 and runs
	 * both behaviours.
	 */
	private int actType;//行为类型，1代表移动，2代表旋转，4代表闪烁
	private float amount_x,amount_y;//移动的改变量
	private float moveDuring;//移一次的时间
	private float rotationAmount;//旋转角度改变量
	private float rotationDuring;//旋转一次的时间
	/**
	 * moveAction and rotateAction flip these flags at their end. Each flag therefore holds the
	 * direction of the next leg: false means the next leg goes by +amount, true means it goes by
	 * -amount.
	 */
	private boolean isMoving=false,isRotating=false;//移动和旋转状态
	private float twinkleOnDuring,twinkleOffDuring;//闪烁状态的时间
	private float twinkleInitTime=0.0f;
	private boolean isLightOn=true;//灯是否亮着
	public static final int	ACT_NONE=0;//无行为
	public static final int ACT_MOVE=1;//移动
	public static final int ACT_ROTATION=1<<1;//旋转
	public static final int ACT_TWINKLE=1<<2;//闪烁
	private Body body;
	private KBox2DUserData userData=new KBox2DUserData();
	private World world;
	//灯泡的身体
	public static Xml2Body physicsBodies = new Xml2Body("data/images/thief_infrared_light/thief_box2d.xml");
	//闪烁片段的间隔时间
	public static final float DELAY=0.1f;
	
	//各个delay参数是对应行为第一次触发的时间
	public KLight(float x,float y,float initDegree,boolean toRight,int actType,
			float amount_x,float amount_y,float moveDuring,float moveDelay,
			float rotationAmount,float rotationDuring,float rotationDelay,
			float twinkleOnDuring,float twinkleOffDuring,float twinkleDelay,World world){
		setX(x);
		setY(y);	
		this.actType=actType;
		this.amount_x=amount_x;
		this.amount_y=amount_y;
		this.moveDuring=moveDuring;
		this.rotationAmount=rotationAmount;
		this.rotationDuring=rotationDuring;
		this.twinkleOnDuring=twinkleOnDuring;
		this.twinkleOffDuring=twinkleOffDuring;
		this.world=world;
		
		addActor(lightGroup);
		//赋予灯图片
		TextureAtlas atlas= ResourceManager.getInstance().getTextureAtlas("thief_infrared_light");
		 Sprite tmp1,tmp2,tmp3;
		 //左
		 tmp1= atlas.createSprite("light_on");tmp2=atlas.createSprite("light_off");tmp3=atlas.createSprite("light");
		if(toRight){//右
			 tmp1.flip(true,false);tmp2.flip(true,false);tmp3.flip(true,false);
		}
		light_on=new Image(tmp1);light_off=new Image(tmp2);light=new Image(tmp3);
		lightGroup.addActor(light_on);
		lightGroup.addActor(light_off);
		lightGroup.addActor(light);
		//默认关灯隐藏
		light_off.setVisible(false);
		// This is the pivot inside the left-facing image; a right-facing light mirrors it to
		// width-ox. Translating the KLight by the negative offset puts the pivot back on the
		// constructor's x,y. For example, facing left, the KLight moves to (x-193, y-73), and
		// origin (193,73) lands on (x,y).
		float ox=193,oy=73;
		if(toRight){
			lightGroup.setOrigin(light_on.getWidth()-ox, oy);
			translate( ox-light_on.getWidth(),-oy);
			light.setPosition(0, 40);
		}else{
			lightGroup.setOrigin(ox, oy);
			light.setPosition(169, 40);
			translate(-ox, -oy);
		}
		lightGroup.setRotation(initDegree);
		
		//按灯的朝向创建Box2D的body
		if(!toRight){
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			body = physicsBodies.createBody("light_on", world, bodyDef, lightGroup.getOriginX(),lightGroup.getOriginY(), 1, 1, false, false);
			body.setTransform(lightGroup.getX()+lightGroup.getOriginX(),lightGroup.getY()+lightGroup.getOriginY(),(float)(lightGroup.getRotation()/180*Math.PI));
		}else{
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			body = physicsBodies.createBody("light_on", world, bodyDef, lightGroup.getOriginX()-light_on.getWidth(),lightGroup.getOriginY(), 1, 1, true, false);
			body.setTransform(lightGroup.getX()+lightGroup.getOriginX(),lightGroup.getY()+lightGroup.getOriginY(),(float)(lightGroup.getRotation()/180*Math.PI));
		}
		userData.light=this;
		userData.info="lighton";
		body.setUserData(userData);
		System.out.println("\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffdBody");
		
		/**初始化方法*/
		//移动相关
		if((this.actType&ACT_MOVE)==ACT_MOVE){
			moveAction(moveDelay);
		}
		//旋转相关
		if((this.actType&ACT_ROTATION)==ACT_ROTATION){
			rotateAction(rotationDelay);
		}
		//twinkle
		if((this.actType&ACT_TWINKLE)==ACT_TWINKLE){
			twinkleAction(twinkleDelay);
		}
	}
	
	
	/**
	 * Runs one leg of the shuttle and schedules the next leg from end(), so the group moves
	 * between its start and start+amount until its actions are cleared. The delay is first reduced
	 * by whole round trips. The part of the current leg that has already elapsed is applied at
	 * once, and only the rest is animated. Example with moveDuring 2, amount_x 100 and delay 3:
	 * the forward leg jumps +100, the 1 s already spent on the return jumps -50, and a
	 * MoveByAction of -50 over 1 s finishes the leg.
	 */
	public void moveAction(float delay){//参数是第一次触发的时间
		while (delay>2*moveDuring){
			delay-=2*moveDuring;
		}
			// A delay past one leg means the light starts on the return leg: the forward leg is
			// applied whole, the direction flips and only the remainder counts.
			if (delay>moveDuring){
				isMoving=!isMoving;
				delay-=moveDuring;
				lightGroup.translate(amount_x, amount_y);
				
				}	
			
			MoveByAction mba = new MoveByAction(){
				@Override
				protected void end() {
					moveAction(0);
					super.end();
				}		
			};
			
			if (!isMoving){
				lightGroup.translate(amount_x*(delay/moveDuring), amount_y*(delay/moveDuring));
			}else{
				lightGroup.translate(-amount_x*(delay/moveDuring), -amount_y*(delay/moveDuring));
			}
		
			if (!isMoving){
				// The action covers the remaining fraction, so the jump plus the animation always
				// add up to exactly one amount per leg.
				mba.setAmount(amount_x*(1-delay/moveDuring),amount_y*(1-delay/moveDuring));
				mba.setDuration(moveDuring*(1-delay/moveDuring));
			}else{
				mba.setAmount(-amount_x*(1-delay/moveDuring), -amount_y*(1-delay/moveDuring));
				mba.setDuration(moveDuring*(1-delay/moveDuring));
			}
			
			lightGroup.addAction(mba);
			
			isMoving=isMoving ? false:true;						
	}
	
	/**
	 * Uses the same phased, self-rescheduling scheme as moveAction, but on lightGroup's rotation
	 * about its pivot, swinging between the starting angle and starting angle + rotationAmount.
	 * Example with rotationDuring 1, rotationAmount 30 and delay 1.5: the first swing is applied
	 * whole (+30), half of the return (-15) is applied at once, and a RotateByAction of -15 over
	 * 0.5 s completes it.
	 */
	public void rotateAction(float delay){
	while (delay>2*rotationDuring){ 
		delay-=2*rotationDuring;
	}
		if (delay>rotationDuring){
			isRotating=!isRotating;
			delay-=rotationDuring;
			{//若要delay起作用的话
				lightGroup.setRotation(lightGroup.getRotation()+rotationAmount);
			}
			
		}
		
		RotateByAction rba = new RotateByAction(){
			@Override
			protected void end() {
				super.end();
				rotateAction(0);
			}
		};
		
		if (!isRotating){
			lightGroup.setRotation(lightGroup.getRotation()+rotationAmount*(delay/rotationDuring));
		}else{
			lightGroup.setRotation(lightGroup.getRotation()-rotationAmount*(delay/rotationDuring));
		}
		
		if (!isRotating){
			rba.setAmount(rotationAmount*(1-delay/rotationDuring));
			rba.setDuration(rotationDuring*(1-delay/rotationDuring));
		}else{
			rba.setAmount(-rotationAmount*(1-delay/rotationDuring));
			rba.setDuration(rotationDuring*(1-delay/rotationDuring));
		}
		
		lightGroup.addAction(rba);
		
		isRotating=isRotating ? false:true;						
	}
	

	
	/**
	 * Starts an endless cycle that shows the light for twinkleOnDuring and hides it for
	 * twinkleOffDuring, switching the body's info to match. The delay is reduced by whole periods
	 * and then picks both the starting state and the timer's start value. Example with on 1, off
	 * 0.5 and delay 2: the delay becomes 0.5, the light starts on, goes off at time 1 and comes
	 * back on at 1.5.
	 */
	public void twinkleAction(float delay){
		
		while (delay>twinkleOnDuring+twinkleOffDuring){
			delay-=(twinkleOnDuring+twinkleOffDuring);
		}
		
		if (delay<twinkleOnDuring){
			twinkleInitTime=delay;
			light_on.setVisible(true);
			{//开灯的时候，body更改
				userData.info="lighton";
				body.setUserData(userData);
			}
			isLightOn=true;
		}else{
			twinkleInitTime=delay;
			light_on.setVisible(false);
			{//关灯的时候，body更改
				userData.info="lightoff";
				body.setUserData(userData);
			}
			isLightOn=false;
		}
		
		Action ta = new Action(){
			float time=twinkleInitTime;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if (time>=twinkleOnDuring){
					if (isLightOn){
						light_on.setVisible(false);
						{//关灯的时候，body更改
							userData.info="lightoff";
							body.setUserData(userData);
						}
						isLightOn=false;
					}else{
						if (time>=twinkleOnDuring+twinkleOffDuring){
							// The cycle restarts at zero, so any time past the period in this
							// frame is dropped.
							time=0;
							light_on.setVisible(true);
							{//开灯的时候，body更改
								userData.info="lighton";
								body.setUserData(userData);
							}
							isLightOn=true;
						}
					}
				}
				return false;
			}
			
		};
		
		lightGroup.addAction(ta);
	}

	/**
	 * Plays a failure blink. It stops every behaviour on lightGroup, then swaps the on and off
	 * images every DELAY seconds. After six swaps (0.6 s), the action removes itself, leaving the
	 * on image shown and the off image hidden. The body's info is not touched.
	 */
	public void defeatAction(){
		lightGroup.clearActions();
		Action ta = new Action(){
			float time=0;
			int count=0;
			boolean flag=true;
			@Override
			public boolean act(float delta) {
				time+=delta;
				if(time>=DELAY){//闪烁间隔时间
					time=0;
					count++;
					if(flag){//关灯
						light_on.setVisible(false);
						light_off.setVisible(true);
						flag=false;
					}else{
						light_on.setVisible(true);
						light_off.setVisible(false);
						flag=true;
					}
				}
				if(count==6){//闪三次
					lightGroup.removeAction(this);
				}
				
				return false;
			}
			
		};
		
		lightGroup.addAction(ta);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Runs after super.act so the body matches the positions the actions just produced. The
		// body sits on the pivot: the KLight's offset plus lightGroup's offset plus its origin,
		// with the rotation converted to radians.
		body.setTransform(this.getX()+lightGroup.getX()+lightGroup.getOriginX(),this.getY()+lightGroup.getY()+lightGroup.getOriginY(),(float)((lightGroup.getRotation()/180)*Math.PI));
	}


	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void clearActions(){
		super.clearActions();
		for (Actor tmp:getChildren()){
			tmp.clearActions();
		}
	}
	
	/**
	 * Box2D must not destroy bodies while the world is locked during a step. In that case the body
	 * stays in the world but is already flagged "lightoff".
	 */
	public void dispose(){
		clear();
		if (world!=null && body!=null){
			userData.info="lightoff";
			body.setUserData(userData);
			if (!world.isLocked()){
				world.destroyBody(body);
			}
			
			System.out.println("\ufffd\ufffd\ufffd\u04bb\ufffd\ufffdBody");
		}
	}
}
