/*
 * Runs a seven-round observation level in which thieves of up to three types walk sideways behind
 * a door, and the player must press the buttons for exactly the types that passed. The constructor
 * builds the fixed scene, initLevel stops timing and disables pause, and gameStart opens the first
 * round. Each newRound places randomly chosen thieves through initMoveGroup and restarts the
 * per-round accumulator. Button handlers record presses in btnflag against the spawned types in
 * flag. A press for an absent type, or a per-round timeout checked in renderLevel, ends the level
 * through defeat, while finishing every round averages the round times and reports success through
 * success.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.TimeShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

import java.util.Comparator;

public class CrackOfDoorLevel extends GameLevel{

    /**
     * Result panel added two seconds after the lose layer. While it exists, onBack can leave to
     * the selection screen, and destroyLevel destroys it.
     */
    private DefeatLayer defeatLayer;
    /**
     * Lose overlay added after the defeat delay, then removed when the defeat panel replaces it.
     */
    private LoseLayer loseLayer;

    // 显示时间
    private TimeShow timeShow;

    //UI控件
    private ImageButton pause;      // 暂停游戏按钮

    /**
     * Number of thieves per round, indexed by round minus one, so seven entries make seven rounds.
     * Each value must stay at most 3, because initMoveGroup probes for a free type among three and
     * would loop forever on a fourth.
     */
    private int[] roundThiefNum = new int[]{1, 2, 2, 1, 2, 3, 1};
    /**
     * Base walking speed in units per second, indexed [thief order within the round][round minus
     * one]. Rows beyond a round's thief count are never read, e.g. round 1 uses only 350.
     */
    private float[][] roundSpeed = new float[][]{
            {350,400,440,500,450,600,600},
            {50,420,440,50,500,500,50},
            {50,50,50,50,50,500,50}
    };
    /**
     * Success is declared when currentRound reaches this count after a correct round.
     */
    private int roundCount = roundThiefNum.length;
    /**
     * Becomes one-based once newRound runs, because it is incremented before use.
     */
    private int currentRound = 0;

    // 计时器
    private Accumulator accumulator = new Accumulator();
    // 结果
    private int avgTime = 0;

    // 图片位置
    private float[] left_pos_x = new float[]{0,0,0,0};
    /**
     * Four lanes: thieves start at x 0 when walking right or at x 480 when walking left, at y 0,
     * 100, 200 or 300.
     */
    private float[] left_pos_y = new float[]{0,100,200,300};
    private float[] right_pos_x = new float[]{480,480,480,480};
    private float[] right_pos_y = new float[]{0,100,200,300};
    /**
     * Lane occupancy for the current round, so no two thieves share a lane; cleared in newRound.
     */
    private int[] posflag = new int[]{0,0,0,0};

    /**
     * Types present this round: flag[t] is 1 when a thief of type t+1 was spawned.
     */
    int[] flag = new int[]{0,0,0};
    /**
     * Types the player pressed this round, compared slot by slot with flag.
     */
    int[] btnflag = new int[]{0,0,0};

    private Image bg;
    private Image desk0;
    private Image desk;
    private Image door;
    private Image bottomBg;
    private Image btn1img;
    private Image btn2img;
    private Image btn3img;
    private Image scoreBoard;

    /**
     * True only while a round accepts presses; cleared on the final press or a wrong press, and
     * set again by newRound.
     */
    private boolean isRoundStart = false;
    /**
     * Holds the desk and this round's thieves so they can be depth-sorted together. The
     * constructor replaces this instance with the one it adds to the stage.
     */
    private Group moveGroup = new Group();

    /**
     * Thieves spawned this round versus buttons pressed; judgeResult acts when the two match.
     */
    private int thiefCount = 0;
    private int btnCount = 0;
    /**
     * Each button counts at most once per round, so btnCount tracks distinct types pressed.
     */
    private boolean canBtn1Down = true;
    private boolean canBtn2Down = true;
    private boolean canBtn3Down = true;

    /**
     * Grade set by evaluate and passed in the GameResult on both success and defeat; it stays 0 on
     * defeat.
     */
    int evaluate_level = 0;

    /**
     * Per-round rating overlay, cleared at each newRound.
     */
    private KEvaluate eval;

    private Actor btn1;
    private Actor btn2;
    private Actor btn3;

    /**
     * Builds the scene in draw order: the back desk, the moving group, then the door above it, so
     * walkers are covered by the door image until openDoor hides it. The button artwork, score
     * board and rating follow, with the invisible touch areas and the pause button on top.
     */
    public CrackOfDoorLevel(LevelConfig config) {
        super(config);

        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_common");
        TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_crack_of_door");

        Sprite tmp1 = atlas1.createSprite("stopup");
        Sprite tmp2 = atlas1.createSprite("stopdown");
        pause = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));

        tmp1 = atlas2.createSprite("bg");
        bg = new Image(tmp1);
        stage.addActor(bg);

        tmp1 = atlas2.createSprite("desk");
        desk0 = new Image(tmp1);
        desk0.setPosition(240 - desk0.getWidth()/2,150);
        stage.addActor(desk0);

        tmp1 = atlas2.createSprite("desk");
        desk = new Image(tmp1);

        moveGroup = new Group();
        stage.addActor(moveGroup);

        tmp1 = atlas2.createSprite("door");
        door = new Image(tmp1);
        stage.addActor(door);

        tmp1 = atlas2.createSprite("bottom_bg");
        bottomBg = new Image(tmp1);
        stage.addActor(bottomBg);

        tmp1 = atlas2.createSprite("btn1");
        btn1img = new Image(tmp1);
        btn1img.setPosition(17,30);
        stage.addActor(btn1img);

        tmp1 = atlas2.createSprite("btn2");
        btn2img = new Image(tmp1);
        btn2img.setPosition(172,30);
        stage.addActor(btn2img);

        tmp1 = atlas2.createSprite("btn3");
        btn3img = new Image(tmp1);
        btn3img.setPosition(301,30);
        stage.addActor(btn3img);

        tmp1 = atlas1.createSprite("scoreboard");
        scoreBoard = new Image(tmp1);
        scoreBoard.setPosition(10,720);
        stage.addActor(scoreBoard);

        eval = new KEvaluate();
        stage.addActor(eval);

        // 透明的按钮触摸区域
        btn1 = new Actor();
        // touchDown returns false, so the press acts at once and this listener does not track the
        // rest of the gesture.
        btn1.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("btn1 down");
                btn1down();
                return false;
            }
        });
        btn1.setSize(131,131);
        btn1.setPosition(20,30);
        stage.addActor(btn1);

        btn2 = new Actor();
        btn2.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("btn2 down");
                btn2down();
                return false;
            }
        });
        btn2.setSize(131,131);
        btn2.setPosition(174.5f,30);
        stage.addActor(btn2);

        btn3 = new Actor();
        btn3.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("btn3 down");
                btn3down();
                return false;
            }
        });
        btn3.setSize(131,131);
        btn3.setPosition(329,30);
        stage.addActor(btn3);

        stage.addActor(pause);
        pause.setPosition(391,710);
        // Pauses only while the level is running and not already paused.
        pause.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isFinish && !isPause) {
                    SoundEffectManager.getInstance().playSound("button");
                    GameManager.getInstance().pause();
                }
                super.clicked(event, x, y);
            }
        });
    }

    @Override
    public void initLevel() {
        super.initLevel();

        timeShow = new TimeShow();
        timeShow.setPosition(25, 730);
        stage.addActor(timeShow);

        // Timing and the pause button stay off until gameStart re-enables the button and newRound
        // restarts the accumulator.
        accumulator.pause();
        pause.setTouchable(Touchable.disabled);
        Go321();
    }

    @Override
    public void gameStart() {
        isGameStart = true;
        pause.setTouchable(Touchable.enabled);
        newRound();
    }

    /**
     * True when pressed types equal spawned types in all three slots; with nothing spawned and
     * nothing pressed it is also true.
     */
    private boolean isEqual(){
        for(int i = 0;i<3;i++){

            if(flag[i] != btnflag[i])
                return false;
        }
        return true;
    }

    /**
     * After 0.2 s, hides the door to reveal the walkers. If the answer matched, it shows the
     * rating for the round time read when the timer fires; that time is the stopped value, because
     * judgeResult pauses the accumulator right after calling this.
     */
    private void openDoor(){
        TimerManager.getInstance().addTimer(new Timer(0.2f, new TimerCallback() {
            @Override
            public void OnTimer() {
                door.setVisible(false);
                if(isEqual()){
                    showEvaluate((int)(accumulator.getValue() * 100));
                }
            }
        }));
    }

    /**
     * A slot with btnflag set whose flag differs means a button was pressed with no such thief;
     * those buttons turn red and shake.
     */
    private void showErrorThief(){
        if(btnflag[0] != 0 && flag[0] != btnflag[0]) {
            btn1img.setColor(0.75f,0f,0f,1f);

            shake(btn1img);
        }
        if (btnflag[1] != 0 && flag[1] != btnflag[1]) {
            btn2img.setColor(0.75f,0f,0f,1f);

            shake(btn2img);
        }
        if(btnflag[2] != 0 && flag[2] != btnflag[2]) {
            btn3img.setColor(0.75f,0f,0f,1f);

            shake(btn3img);
        }
    }

    /**
     * Tints button 1, 2 or 3 green; any other value does nothing.
     */
    private void changeToGreen(int pos){
        switch(pos){
            case 1:
                btn1img.setColor(0,0.75f,0,1f);
                break;
            case 2:
                btn2img.setColor(0,0.75f,0,1f);
                break;
            case 3:
                btn3img.setColor(0,0.75f,0,1f);
                break;
            default:
                break;
        }
    }

    /**
     * Chains five rotations, each started from the previous one's end(): 8, -16, 16, -16 and 8
     * degrees over 0.04, 0.08, 0.08, 0.08 and 0.04 s. The result is a 0.32 s wobble that sums to
     * zero, so the button returns to its starting angle.
     */
    private void shake(final Image img){
        // Rotates around the centre rather than the corner.
        img.setOrigin(img.getWidth()/2,img.getHeight()/2);
        RotateByAction ac1 = new RotateByAction(){
            @Override
            protected void end() {
                super.end();

                RotateByAction ac2 = new RotateByAction(){
                    @Override
                    protected void end() {
                        super.end();

                        RotateByAction ac3 = new RotateByAction(){
                            @Override
                            protected void end() {
                                super.end();

                                RotateByAction ac4 = new RotateByAction(){
                                    @Override
                                    protected void end() {
                                        super.end();

                                        RotateByAction ac5 = new RotateByAction();
                                        ac5.setDuration(0.04f);
                                        ac5.setAmount(8);
                                        img.addAction(ac5);
                                    }
                                };
                                ac4.setDuration(0.08f);
                                ac4.setAmount(-16);
                                img.addAction(ac4);
                            }
                        };
                        ac3.setDuration(0.08f);
                        ac3.setAmount(16);
                        img.addAction(ac3);
                    }
                };
                ac2.setDuration(0.08f);
                ac2.setAmount(-16);
                img.addAction(ac2);
            }
        };

        ac1.setDuration(0.04f);
        ac1.setAmount(8);

        img.addAction(ac1);
    }

    /**
     * Ignores the press if this button was already used this round, or if the level is finished,
     * paused or between rounds. A type with a thief goes to judgeResult. A type with none ends the
     * round at once, reveals the walkers, marks wrong buttons and calls defeat with a one-second
     * delay before the lose layer.
     */
    private void btn1down(){
        if(!canBtn1Down || isFinish || isPause || !isRoundStart)
            return;

        SoundEffectManager.getInstance().playSound("thief_button");

        // Counted before the check, so a wrong press also counts; clearing isRoundStart on that
        // path blocks any later press.
        btnCount++;
        btnflag[0] = 1;
        canBtn1Down = false;
        if(flag[0] == 1){   // up
            btnEffect(btn1img);
            changeToGreen(1);
            judgeResult();
        }else{              // Down

            isRoundStart = false;
            openDoor();
            showErrorThief();

            tip = config.getErrorStr2();
            defeat(1.0f);
        }
    }
    /**
     * Same rules as btn1down, for type 2.
     */
    private void btn2down(){
        if(!canBtn2Down || isFinish || isPause || !isRoundStart)
            return;

        SoundEffectManager.getInstance().playSound("thief_button");

        btnCount++;
        btnflag[1] = 1;
        canBtn2Down = false;
        if(flag[1] == 1){   // up
            btnEffect(btn2img);
            changeToGreen(2);
            judgeResult();
        }else{              // down
            isRoundStart = false;
            openDoor();
            showErrorThief();

            tip = config.getErrorStr2();
            defeat(1.0f);
        }

    }
    /**
     * Same rules as btn1down, for type 3.
     */
    private void btn3down(){
        if(!canBtn3Down || isFinish || isPause || !isRoundStart)
            return;

        SoundEffectManager.getInstance().playSound("thief_button");

        btnCount++;
        btnflag[2] = 1;
        canBtn3Down = false;
        if(flag[2] == 1){   // up
            btnEffect(btn3img);
            changeToGreen(3);
            judgeResult();
        }else{              // down
            isRoundStart = false;
            openDoor();
            showErrorThief();

            tip = config.getErrorStr2();
            defeat(1.0f);
        }


    }

    /**
     * Raises the scale by 0.1 over 0.1 s, then lowers it by the same amount once the first action
     * ends, so the net scale is unchanged.
     */
    private void btnEffect(final Image btn){
        btn.setOrigin(btn.getWidth()/2,btn.getHeight()/2);

        ScaleByAction ac1 = new ScaleByAction(){
            @Override
            protected void end() {
                super.end();

                ScaleByAction ac2 = new ScaleByAction();
                ac2.setAmount(-0.1f);
                ac2.setDuration(0.1f);
                btn.addAction(ac2);
            }
        };

        ac1.setAmount(0.1f);
        ac1.setDuration(0.1f);
        btn.addAction(ac1);
    }

    /**
     * Waits until the press count equals the thief count. Each press that reaches here was for a
     * spawned type, so at that point every spawned type was pressed. The round time in hundredths
     * is added to avgTime. After the last round the sum is divided by seven, e.g. a total of 630
     * gives 90; otherwise the next round starts 1.5 s later.
     */
    private void judgeResult(){
        System.out.println("btnCount:" + btnCount);
        if(btnCount == thiefCount) {
            isRoundStart = false;
            openDoor();
            // Stopping time here freezes the value that openDoor reads when its timer fires, and
            // keeps the 1.5 s gap out of the timeout.
            accumulator.pause();
            if (isEqual()) {
                // 进入下一关
                System.out.println("Equal");

                avgTime += (int) (accumulator.getValue() * 100);

                // currentRound was incremented when this round started, so equality means the last
                // round just finished.
                if (currentRound == roundCount) {
                    avgTime /= roundCount;
                    success();
                } else {
                    TimerManager.getInstance().addTimer(new Timer(1.5f, new TimerCallback() {
                        @Override
                        public void OnTimer() {
                            newRound();
                        }
                    }));
                }
            } else {
                showErrorThief();

                tip = config.getErrorStr2();
                defeat(1.0f);
            }

        }
    }

    /**
     * Resets per-round input state, spawns the round's thieves, restores the door and button
     * tints, and restarts the accumulator from zero. As a result, the timeout in renderLevel
     * applies to each round separately.
     */
    private void newRound(){
        currentRound++;
        canBtn1Down = true;
        canBtn2Down = true;
        canBtn3Down = true;
        btnCount = 0;
        int i;
        for(i=0;i<3;i++)
            btnflag[i] = 0;

        for(i=0;i<4;i++)
            posflag[i] = 0;

        // currentRound is one-based here, so round 1 reads index 0.
        thiefCount = roundThiefNum[currentRound-1];
        System.out.println(thiefCount);
        initMoveGroup(thiefCount);

        accumulator.clear();
        accumulator.resume();

        eval.showNone();
        btn1img.setColor(1,1,1,1);
        btn2img.setColor(1,1,1,1);
        btn3img.setColor(1,1,1,1);
        door.setVisible(true);
        isRoundStart = true;
    }

    /**
     * Moves the actor along x and derives the duration from distance over speed, e.g. 380 units at
     * 350 per second takes about 1.09 s. The distance is negated for leftward walkers.
     */
    private void action(Actor actor,boolean toRight,float speed,float distance){

        if(!toRight)
            distance = -distance;

        MoveByAction ac1 = new MoveByAction();
        ac1.setAmountX(distance);
        ac1.setDuration(Math.abs(distance) / speed);
        actor.addAction(ac1);

    }

    /**
     * Clears the types and rebuilds the group with the desk. For each thief it then picks an
     * unused type and an unused lane by a random start plus linear probing, a random direction,
     * and a walk of 380 plus dx units.
     */
    private void initMoveGroup(int thief_num){
        int i;
        for(i=0;i<3;i++){
            flag[i] = 0;
        }

        moveGroup.clear();
        desk.setPosition(240 - desk.getWidth()/2,150);
        moveGroup.addActor(desk);

        for(i=0;i<thief_num;i++){
            // Starts at a random slot and steps to the next free one modulo 3; this ends only
            // while a slot is free.
            int idx = (int)(Math.random()*3);
            while(true){
                if(flag[idx]!=0){
                    idx = (idx+1)%3;
                }else{
                    break;
                }
            }
            flag[idx] = 1;

            boolean toR;
            if(Math.random()>0.5)
                toR = true;
            else
                toR = false;

            Group g = newThief(idx+1,toR);

            int pos = (int)(Math.random()*4);

            while(true){
                if(posflag[pos] != 0)
                    pos=(pos+1)%4;
                else
                    break;
            }

            posflag[pos] = 1;
            System.out.println("pos:" + pos);

            float dx = 0;
            // The first thief keeps the table speed. Later thieves get dx in [0, 80), which
            // lengthens the walk, slows rightward walkers and speeds leftward ones. For example,
            // dx 40 at base 420 gives 420 units at 380/s (about 1.11 s) to the right, or at 460/s
            // (about 0.91 s) to the left.
            if(i != 0)
                dx = (float)(Math.random()*80);

            // Rightward walkers go from x 0 to 380 plus dx; leftward walkers go from 480 to 100
            // minus dx.
            if(toR){
                g.setPosition(left_pos_x[pos],left_pos_y[pos]);

                action(g,true,roundSpeed[i][currentRound - 1] - dx,380f + dx);
            }else {
                g.setPosition(right_pos_x[pos],right_pos_y[pos]);

                action(g,false, roundSpeed[i][currentRound - 1] + dx,380f + dx);
            }

            moveGroup.addActor(g);
        }

        Array<Actor> children = moveGroup.getChildren();

        // Orders children by descending y, so lower figures draw later and overlap higher ones.
        // The desk at y 150 sits in front of the 200 and 300 lanes and behind the 0 and 100 lanes.
        // Movement is only along x, so this order holds for the whole round.
        children.sort(new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                return o1.getY()>o2.getY()?-1:1;
            }
        });

    }

    /**
     * Builds a group holding the sprite for type 1 to 3, mirrored horizontally when walking right
     * and centred on the group's x; any other type yields an empty group.
     */
    private Group newThief(int type,boolean toRight){
        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_crack_of_door");
        Group group = new Group();
        Sprite sprite;
        Image tmpImg;
        switch(type) {
            case 1:
                sprite = atlas1.createSprite("thief1");
                sprite.flip(toRight, false);
                tmpImg = new Image(sprite);
                tmpImg.setPosition(-tmpImg.getWidth() / 2, 0);
                group.addActor(tmpImg);
                break;
            case 2:
                sprite = atlas1.createSprite("thief2");
                sprite.flip(toRight, false);
                tmpImg = new Image(sprite);
                tmpImg.setPosition(-tmpImg.getWidth() / 2, 0);
                group.addActor(tmpImg);
                break;
            case 3:
                sprite = atlas1.createSprite("thief3");
                sprite.flip(toRight, false);
                tmpImg = new Image(sprite);
                tmpImg.setPosition(-tmpImg.getWidth() / 2, 0);
                group.addActor(tmpImg);
                break;
        }

        return group;
    }

    @Override
    public void renderLevel(float deltaTime) {
        if (stage == null) return;
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); //清空屏幕

        super.renderLevel(deltaTime);

        // 更新关卡
        if (!isPause) {

            // Actions and round time advance only while unpaused; the pause layer still animates
            // while paused.
            accumulator.step(deltaTime);
            stage.act(deltaTime);

        } else {
            if (pauseLayer != null)
                pauseLayer.act(deltaTime);
        }

        // Per-round timeout: clamps the shown time to the limit and defeats with a near-immediate
        // lose layer. Because defeat sets isFinish, this fires once.
        if(!isFinish && accumulator.getValue() >= config.getTimeout()){
            accumulator.setValue(config.getTimeout());
            tip = config.getErrorStr1();
            defeat(0.01f);
        }

        // Refreshed every frame from the accumulator, even while paused or finished.
        timeShow.setMinute(accumulator.getSecond());
        timeShow.setSecond(accumulator.getTicks());

        stage.draw();
    }

    @Override
    public void destroyLevel() {
        super.destroyLevel();

        // The atlases are released only at low performance; otherwise they stay loaded.
        if (defeatLayer != null) {
            defeatLayer.destroy();
            defeatLayer = null;
        }

        if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
            ResourceManager.getInstance().releaseTextureAtlas("thief_crack_of_door");       // 删除纹理
            ResourceManager.getInstance().releaseTextureAtlas("thief_common");
        }
    }

    @Override
    public void pause() {
        // Pausing TimerManager freezes pending door, round and result timers along with the round
        // time.
        if (!isPause) {
            TimerManager.getInstance().pause();
            accumulator.pause();
            System.out.println("\ufffd\ufffd\u0363");
        }

        super.pause();
    }

    @Override
    public void resume() {
        if (isPause) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd");

            // Time resumes only during play, so resuming before gameStart or after the end leaves
            // it stopped.
            if (!isFinish && isGameStart) {
                accumulator.resume();
            }
            TimerManager.getInstance().resume();
        }

        super.resume();
    }

    /**
     * Acts once per level through isFinish. It stops time, shows the lose layer after delay
     * seconds, and at delay plus two seconds swaps it for the defeat panel carrying the tip and
     * grade, then sets isShowLose.
     */
    private void defeat(float delay) {
        if (!isFinish) {
            System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
            isFinish = true;
            accumulator.pause();

            TimerManager.getInstance().addTimer(new Timer(delay, new TimerCallback() {
                @Override
                public void OnTimer() {
                    if (stage != null) {
                        loseLayer = new LoseLayer();
                        stage.addActor(loseLayer);
                    }
                }
            }));

            TimerManager.getInstance().addTimer(new Timer(2 + delay, new TimerCallback() {

                @Override
                public void OnTimer() {
                    GameResult gr = new GameResult();
                    gr.setCurrentLevel(config.getLevelId());
                    gr.setSuccess(false);
                    gr.setEvaluateLevel(evaluate_level);
                    gr.setTipString(tip);
                    gr.setCurrentPartId(config.getPartId());
                    gr.setCurrentIdx(config.getIdx());

                    if (loseLayer != null)
                        loseLayer.remove();

                    defeatLayer = new DefeatLayer(gr);
                    stage.addActor(defeatLayer);
                    isShowLose = true;
                }
            }));
        }
    }

    /**
     * Acts once through isFinish: stops time, grades the averaged time, and one second later hands
     * the result to GameManager.finishLevel.
     */
    private void success() {
        if (!isFinish) {
            System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
            isFinish = true;

            accumulator.pause();
            evaluate();

            TimerManager.getInstance().addTimer(new Timer(1.0f, new TimerCallback() {
                @Override
                public void OnTimer() {
                    GameResult gr = new GameResult();
                    gr.setCurrentLevel(config.getLevelId());
                    gr.setSuccess(true);
                    gr.setEvaluateLevel(evaluate_level);
                    gr.setTipString(tip);
                    gr.setCurrentPartId(config.getPartId());
                    gr.setCurrentIdx(config.getIdx());

                    GameManager.getInstance().finishLevel(gr);
                }
            }));

        }
    }

    /**
     * Maps avgTime to the first threshold it does not exceed, testing from S down to E. A lower
     * average time earns a better grade, and anything above the E threshold is also graded E.
     */
    private void evaluate() {

        if (avgTime <= config.getEvaluateS()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_S;
        } else if (avgTime <= config.getEvaluateA()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_A;
        } else if (avgTime <= config.getEvaluateB()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_B;
        } else if (avgTime <= config.getEvaluateC()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_C;
        } else if (avgTime <= config.getEvaluateD()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_D;
        } else if (avgTime <= config.getEvaluateE()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        } else {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        }
    }

    /**
     * Per-round rating on a coarser scale that uses only the S, B and D thresholds, e.g. a time
     * above S but within B shows perfect.
     */
    private void showEvaluate(int time){
        if(time <= config.getEvaluateS()){
            eval.showFantastico();
        }else if(time <= config.getEvaluateB()){
            eval.showPerfect();
        }else if(time <= config.getEvaluateD()){
            eval.showGood();
        }else{
            eval.showBad();
        }
    }

    /**
     * Back toggles pause during play. After the end, it leaves for the selection screen only once
     * the defeat panel exists, so it does nothing during the lose overlay or after success.
     */
    @Override
    public void onBack() {
        if (!isFinish) {
            if (isPause) {
                resume();
            } else {
                pause();
            }
        } else {
            if (defeatLayer != null) {
                GameManager.getInstance().setGamePart(config.getPartId(), config.getIdx());
                GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
            }
        }
    }
}
