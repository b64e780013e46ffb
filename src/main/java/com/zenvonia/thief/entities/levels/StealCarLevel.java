/*
 * Runs a two-finger charging mini-game on a libGDX stage. The player holds the left and right
 * halves of the lower screen to lower both wheels, which starts a charge timed against one entry
 * of delayTime. Each frame renderLevel calls ChargeRun, which steps the accumulator and turns
 * elapsed time over allotted time into a gauge angle and engine volume. Lifting either finger
 * calls ChargeEnd, which scores the round or triggers defeat if time ran over, then schedules the
 * next round through TimerManager. After the fifth round the summed score is averaged and graded,
 * and the result goes to GameManager.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.DefeatLayer;
import com.zenvonia.thief.entities.common.KEvaluate;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

// 偷车关卡
public class StealCarLevel extends GameLevel {

    /**
     * Handle from playLoopSound for the engine loop, passed back to setVolume and stopLoopSound;
     * set to 0 once the loop is stopped.
     */
    private long car_drive_sound_id;

    /**
     * Set by ChargeStart and cleared by ChargeRun or ChargeEnd; the wheel jitter actions and both
     * touchUp handlers test it.
     */
    private boolean isCharging; // 蓄力中

    //------------- 配置参数
    private final float[] delayTime = {//各等待时间
            2.2f,
            1.7f,
            1.6f,
            1.4f,
            0.9f,
    };

    /**
     * Index of the next delayTime entry, advanced each time a charge starts, so it also counts
     * rounds begun; ChargeEnd finishes the level once it reaches delayTime.length (5).
     */
    private int chargeIdx = 0;
    private final float waitTime = 1.5f;   //每轮结束后的等待时间
    /**
     * Start positions are where a wheel rests while lifted, end positions where it lands while
     * held, in carGroup coordinates.
     */
    private final float left_start_pos_x = -350f;
    private final float left_start_pos_y = -200f;
    private final float left_end_pos_x = -250f;
    private final float left_end_pos_y = -180f;

    private final float right_start_pos_x = 320f;
    private final float right_start_pos_y = -200f;
    private final float right_end_pos_x = 230f;
    private final float right_end_pos_y = -180f;

    private final float percent_img_pos_x = 162f;   //百分号X坐标
    private final float num1_img_pos_x = 114f;    //个位数X坐标
    private final float num2_img_pos_x = 72f;    //十位数X坐标
    private final float num3_img_pos_x = 30f;    //百位数X坐标
    private final float percent_pos_y = 740f;   //百分比Y坐标
    //-------------

    private Group carGroup;

    /**
     * Each wheel reuses one MoveToAction: every move resets it and sets a new target and duration,
     * and the jitter actions of either wheel retarget both.
     */
    private MoveToAction leftMove;
    private MoveToAction rightMove;
    /**
     * Opens the touch areas; newRound sets it and lifting a finger during a charge clears it, so
     * no second charge can start in the same round.
     */
    private boolean isRoundStart;   //一轮开始

    /**
     * Allotted time for the current round, copied from delayTime by ChargeStart; the gauge reads
     * full when the accumulator reaches it.
     */
    private float chargeTime;  //充电时间

    /**
     * Stepped with the frame delta while charging; its value compared to chargeTime decides
     * overrun, and ChargeEnd clears it after a scored round.
     */
    private Accumulator accumulator; // 累积器

    /**
     * Elapsed over allotted time, recomputed each charging frame; it can pass 1 by up to 0.1 /
     * chargeTime before ChargeRun ends the level, and it sets the gauge, volume and round score.
     */
    private float percent;
    /**
     * Running sum of round scores, replaced by its integer average when the last round ends and
     * then graded by evaluate.
     */
    private int score;

    /**
     * Which touch area is currently held; a charge needs both true.
     */
    private boolean isLeftBtnDown;
    private boolean isRightBtnDown;

    /**
     * Grade written by evaluate and reported in GameResult; a defeat reports it as still 0.
     */
    int evaluate_level = 0;

    /**
     * Kept so showPercent can build digit sprites from this atlas later.
     */
    private TextureAtlas atlas;

    private Image bg;

    private Image percentImg;   //百分号

    //烟雾
    private Image smoke1;

    //左轮胎
    private Image left;

    //右轮胎
    private Image right;

    //指针
    private Image pointer;

    //油量表
    private Image circle;

    //烟雾2
    private Image smoke2;

    //暂停按钮
    private ImageButton pause;

    //评价显示
    private KEvaluate eval;

    /**
     * Tutorial overlay sized to the window and added after the touch areas, so it sits on top and
     * takes touches until tapped away.
     */
    private Group guideGroup;
    private Image guideMask;
    private Image guideWord1;
    private Image guideHand;
    private Image guideHand2;
    private Image guideTip;

    /**
     * Builds every actor once; actor order on the stage sets draw order and which actor receives a
     * touch first.
     */
    public StealCarLevel(LevelConfig config) {
        super(config);
        carGroup = new Group();
        leftMove = new MoveToAction();
        rightMove = new MoveToAction();
        isRoundStart = false;
        chargeTime = 0f;
        accumulator = new Accumulator();
        percent = 0f;
        score = 0;
        isLeftBtnDown = false;
        isRightBtnDown = false;

        evaluate_level = 0;

        ResourceManager rm = ResourceManager.getInstance();

        // thief_oil_gauge holds this level's art, thief_common the shared pause button and guide
        // images.
        TextureAtlas atlas1 = rm.getTextureAtlas("thief_oil_gauge");

        //加载公共资源
        TextureAtlas atlas2 = rm.getTextureAtlas("thief_common");

        //记录图片集 以便释放
        atlas = atlas1;

        // carGroup holds the background, smoke1, wheels, pointer and gauge, so boomAction's shake
        // moves them together; percentImg, smoke2 and the digits sit on the stage and do not
        // shake.
        stage.addActor(carGroup);
        bg = new Image(atlas.createSprite("bg"));

        carGroup.addActor(bg);

        //%
        percentImg = new Image(atlas.createSprite("percent"));
        stage.addActor(percentImg);
        // Centers the percent sign on (percent_img_pos_x, percent_pos_y); the digits in
        // showPercent use the same centering.
        percentImg.setPosition(this.percent_img_pos_x - percentImg.getWidth() / 2f, this.percent_pos_y - percentImg.getHeight() / 2f);

        //烟雾1
        smoke1 = new Image(atlas.createSprite("smoke1"));
        carGroup.addActor(smoke1);

        //轮胎1
        left = new Image(atlas.createSprite("left"));
        carGroup.addActor(left);
        // Wheels start lifted; leftDownAction and rightDownAction move them to the end positions.
        left.setPosition(left_start_pos_x, left_start_pos_y);

        //轮胎2
        right = new Image(atlas.createSprite("right"));
        carGroup.addActor(right);
        right.setPosition(right_start_pos_x, right_start_pos_y);

        //指针
        float pos_x = 238f;
        float pos_y = 425f;
        pointer = new Image(atlas.createSprite("pointer"));
        carGroup.addActor(pointer);
        // The pointer's bottom center sits on the gauge center (238, 425) and the origin is set
        // there, so rotation swings it around that point.
        pointer.setPosition(pos_x - pointer.getWidth() / 2f, pos_y);
        pointer.setOrigin(pointer.getWidth() / 2f, 0f);

        //油量表
        circle = new Image(atlas.createSprite("circle"));
        carGroup.addActor(circle);
        // Added after the pointer so the dial draws over it, centered on the same point.
        circle.setPosition(pos_x - circle.getWidth() / 2f, pos_y - circle.getHeight() / 2f);

        //烟雾2
        smoke2 = new Image(atlas.createSprite("smoke2"));
        stage.addActor(smoke2);
        smoke2.setPosition(156f, 157f);

        //暂停按钮
        Sprite tmp1 = atlas2.createSprite("stopup");
        Sprite tmp2 = atlas2.createSprite("stopdown");
        pause = new ImageButton(new TextureRegionDrawable(tmp1), new TextureRegionDrawable(tmp2));
        stage.addActor(pause);
        pause.setPosition(391f, 710f);


        // Opens the pause menu only during play; clicks after the level ends or while paused just
        // play nothing.
        pause.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isFinish && !isPause) {
                    SoundEffectManager.getInstance().playSound("button");
                    GameManager.getInstance().pause();
                }
                super.clicked(event, x, y);
            }
        });


        // Hides smoke1 and sets smoke2 to zero alpha before the first round.
        clearSmoke();

        eval = new KEvaluate();
        stage.addActor(eval);

        //触摸事件
        Group gBtn1 = new Group();
        // Left touch area spans x 0–240 and the bottom 300 pixels; gBtn2 covers x 241–481.
        gBtn1.setBounds(0f, 0f, 240f, 300f);
        gBtn1.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false declines the touch, so this listener gets no touchUp for that
                // pointer.
                if (!isRoundStart || isFinish || isPause) {
                    return false;
                } else {
                    isLeftBtnDown = true;
                    leftDownAction();
                    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd");
                    // A charge starts only when the other wheel is already down and no charge is
                    // live, so the round begins on the second press and an extra finger does not
                    // restart it. The chargeIdx <= 4 check keeps the index inside delayTime. From
                    // the third round onward smoke is shown.
                    if (isRightBtnDown && !isCharging && chargeIdx <= 4) {
                        if (chargeIdx >= 2) {
                            setSmoke1();
                        } else
                            clearSmoke();
                        ChargeStart(delayTime[chargeIdx]);
                        chargeIdx++;
                    }
                    return true;
                }

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Lifting either finger mid-charge closes the round; ChargeEnd then scores it or
                // calls defeat.
                if (isCharging)
                    isRoundStart = false;
                System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                isLeftBtnDown = false;
                leftUpAction();
                if (isCharging) {
                    clearSmoke();
                    ChargeEnd();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        stage.addActor(gBtn1);


        Group gBtn2 = new Group();
        gBtn2.setBounds(241f, 0f, 240f, 300f);
        gBtn2.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!isRoundStart || isFinish || isPause) {
                    return false;
                } else {
                    isRightBtnDown = true;
                    rightDownAction();
                    System.out.println("\ufffd\u04bc\ufffd\ufffd\ufffd");
                    // Mirror of the left handler: the second wheel to land starts the charge.
                    if (isLeftBtnDown && !isCharging && chargeIdx <= 4) {
                        if (chargeIdx >= 2) {
                            setSmoke1();
                        } else
                            clearSmoke();
                        ChargeStart(delayTime[chargeIdx]);
                        chargeIdx++;
                    }
                    return true;
                }

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (isCharging) {
                    isRoundStart = false;
                }
                System.out.println("\ufffd\u04bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                isRightBtnDown = false;
                rightUpAction();
                if (isCharging) {
                    clearSmoke();
                    ChargeEnd();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        stage.addActor(gBtn2);

        //----------------------------------引导逻辑

        guideGroup = new Group();

        // Covers the whole window so a tap anywhere dismisses the guide.
        guideGroup.setBounds(0f, 0f, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);

        stage.addActor(guideGroup);

        guideGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Removing the group from the stage also stops its hand-blink action, since only
                // actors on the stage are acted; Go321 is inherited from GameLevel.
                guideEnd();
            }

        });

        guideMask = new Image(atlas2.createPatch("mask"));
        guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
        guideGroup.addActor(guideMask);

        guideWord1 = new Image(atlas2.createSprite("guide_word"));
        guideGroup.addActor(guideWord1);
        guideWord1.setPosition(240f - guideWord1.getWidth() / 2f, 692f);

        guideHand = new Image(atlas2.createSprite("guide_hand"));
        // guide_hand is used twice, for two hands placed at opposite corners in guideAction.
        guideHand.setOrigin(0f, 200f);
        guideGroup.addActor(guideHand);

        guideHand2 = new Image(atlas2.createSprite("guide_hand"));
        guideHand2.setOrigin(0f, 200f);
        guideGroup.addActor(guideHand2);

        guideTip = new Image(atlas.createSprite("tip"));
        guideTip.setPosition(240f - guideTip.getWidth() / 2f, 50f);
        guideGroup.addActor(guideTip);
        guideTip.setOrigin(guideTip.getWidth() / 2f, guideTip.getHeight() / 2f);
        // Base scale for the pulse set up by actionGuideTip1 and actionGuideTip2.
        guideTip.setScale(1f);

    }

    /**
     * Each ScaleToAction queues the other from end(), so the tip pulses between 1.1 and 1 every
     * 0.8 s until the guide group is removed.
     */
    private void actionGuideTip1() {
        ScaleToAction sta = new ScaleToAction() {

            @Override
            protected void end() {

                actionGuideTip2();

                super.end();
            }
        };
        sta.setDuration(0.8f);
        sta.setScale(1.1f);
        guideTip.addAction(sta);
    }

    private void actionGuideTip2() {
        ScaleToAction sta = new ScaleToAction() {

            @Override
            protected void end() {

                actionGuideTip1();

                super.end();
            }
        };
        sta.setDuration(0.8f);
        sta.setScale(1f);
        guideTip.addAction(sta);
    }


    /**
     * Prepares the pre-game state: gauge pointer at 90 degrees (empty), digits hidden, pause
     * button untouchable until gameStart.
     */
    @Override
    public void initLevel() {
        super.initLevel();

        actionGuideTip1();

        percentImg.setVisible(false);
        pointer.setRotation(90f);
        pause.setTouchable(Touchable.disabled);
        guideAction();
    }

    //----------------------------------引导逻辑
    public void guideAction() {
        // Places the hands at the lower corners, rotated toward the screen, hidden until the first
        // blink.
        this.guideHand.setPosition(750f, -210f);
        this.guideHand2.setPosition(-250f, -250f);
        this.guideHand.setRotation(150f);
        this.guideHand2.setRotation(30f);
        this.guideHand.setVisible(false);
        this.guideHand2.setVisible(false);
        handAction();
    }

    /**
     * Never-ending action: every 1.5 s it flips flag and toggles both hands, so the hands first
     * appear 1.5 s in and then blink on and off.
     */
    public void handAction() {
        this.guideGroup.addAction(new Action() {

            float delay = 1.5f;
            float time = 0f;
            boolean flag = true;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (time > delay) {
                    time = 0f;
                    flag = !flag;
                    if (!flag) {
                        guideHand.setVisible(true);
                        guideHand2.setVisible(true);
                    } else {
                        guideHand.setVisible(false);
                        guideHand2.setVisible(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Tapping the guide dismisses it and starts the countdown.
     */
    public void guideEnd() {
        guideGroup.remove();
        Go321();
    }

    /**
     * Enables pause and opens the first round; chargeIdx is still 0, so the first charge uses 2.2
     * s.
     */
    @Override
    public void gameStart() {
        isGameStart = true;
        pause.setTouchable(Touchable.enabled);
        newRound();
    }


    //--------------------------------------逻辑
    //左轮落地
    private void leftDownAction() {
        // Lands the wheel in 0.3 s, then adds a jitter action that runs while charging and removes
        // itself once isCharging is false.
        leftMove.reset();
        leftMove.setDuration(0.3f);
        leftMove.setPosition(left_end_pos_x, left_end_pos_y);
        left.addAction(leftMove);


        final float startTime = 0.3f;
        left.addAction(new Action() {

            float time = 0f;
            float dtime = 0f;

            @Override
            public boolean act(float delta) {
                // Jitter fires each time more than one second of delta has built up, then
                // retargets both wheels over 1 s: left by an offset in [-8, 8), right in [-5, 5).
                dtime += delta;
                if (dtime > 1) {
                    time += dtime;
                    dtime = 0f;
                    // time only grows by more than 1 per tick, so the 0.3 s startTime check passes
                    // from the first tick; only isCharging gates the move.
                    if (time > startTime && isCharging) {
                        leftMove.reset();
                        leftMove.setDuration(1f);
                        float dx1 = ((float) Math.random()) * 16f - 8f;
                        float dy1 = ((float) Math.random()) * 16f - 8f;
                        leftMove.setPosition(
                                left_end_pos_x + dx1,
                                left_end_pos_y + dy1
                        );
                        left.addAction(leftMove);

                        rightMove.reset();
                        rightMove.setDuration(1f);
                        float dx2 = ((float) Math.random()) * 10f - 5f;
                        float dy2 = ((float) Math.random()) * 10f - 5f;
                        rightMove.setPosition(
                                right_end_pos_x + dx2,
                                right_end_pos_y + dy2
                        );
                        right.addAction(rightMove);
                    }
                    if (!isCharging) {
                        left.removeAction(this);
                    }
                }

                return false;
            }
        });
    }

    //左轮升起
    private void leftUpAction() {
        // Reusing leftMove replaces any landing or jitter target, so the wheel rises straight back
        // to its start position in 0.3 s.
        leftMove.reset();
        leftMove.setPosition(left_start_pos_x, left_start_pos_y);
        leftMove.setDuration(0.3f);
        left.addAction(leftMove);
    }

    //右轮落地
    private void rightDownAction() {
        // Same as leftDownAction for the right wheel; its jitter also moves both wheels.
        rightMove.reset();
        rightMove.setDuration(0.3f);
        rightMove.setPosition(right_end_pos_x, right_end_pos_y);
        right.addAction(rightMove);


        final float startTime = 0.3f;
        right.addAction(new Action() {

            float time = 0f;
            float dtime = 0f;

            @Override
            public boolean act(float delta) {
                dtime += delta;
                if (dtime > 1) {
                    time += dtime;
                    dtime = 0f;
                    if (time > startTime && isCharging) {
                        leftMove.reset();
                        leftMove.setDuration(1f);
                        float dx1 = ((float) Math.random()) * 16f - 8f;
                        float dy1 = ((float) Math.random()) * 16f - 8f;
                        leftMove.setPosition(
                                left_end_pos_x + dx1,
                                left_end_pos_y + dy1
                        );
                        left.addAction(leftMove);

                        rightMove.reset();
                        rightMove.setDuration(1f);
                        float dx2 = ((float) Math.random()) * 10f - 5f;
                        float dy2 = ((float) Math.random()) * 10f - 5f;
                        rightMove.setPosition(
                                right_end_pos_x + dx2,
                                right_end_pos_y + dy2
                        );
                        right.addAction(rightMove);
                    }
                    if (!isCharging) {
                        right.removeAction(this);
                    }
                }

                return false;
            }
        });
    }

    //右轮升起
    private void rightUpAction() {
        rightMove.reset();
        rightMove.setDuration(0.3f);
        rightMove.setPosition(right_start_pos_x, right_start_pos_y);
        right.addAction(rightMove);
    }

    /**
     * Sets rotation to 90 − 180 × value: 0 gives 90 (empty), 0.5 gives 0 (upright), 1 gives −90
     * (full); zeroing first makes the two relative rotates act as an absolute set.
     */
    private void setOilGaugeValue(float value) {
        float degree = 90f - 180f * value;
        pointer.rotate(-pointer.getRotation());
        pointer.rotate(degree);
    }

    //蓄力开始
    private void ChargeStart(float chargeTime) {

        // Starts the engine loop; ChargeRun raises its volume with percent.
        car_drive_sound_id = SoundEffectManager.getInstance().playLoopSound("car_drive");

        System.out.println("ChargeStart");
        this.chargeTime = chargeTime;
        isCharging = true;
    }

    //蓄力值变化
    private void ChargeRun(float delta) {
        // Called every frame from renderLevel, even while paused; it does nothing unless a charge
        // is running.
        if (isCharging == false) {
            return;
        }//蓄力结束
        accumulator.step(delta);
        // Holding past the limit loses without a release: with chargeTime 2.2, defeat comes once
        // the accumulator exceeds 2.3.
        if (accumulator.getValue() > chargeTime + 0.1f) {
            isCharging = false;

            SoundEffectManager.getInstance().stopLoopSound("car_drive", car_drive_sound_id);
            car_drive_sound_id = 0L;

            SoundEffectManager.getInstance().playSound("car_die");
            boomAction();
            right.clearActions();
            left.clearActions();
            tip = config.getErrorStr1();
            defeat();
            eval.showNone();
        }

        SoundEffectManager.getInstance().setVolume("car_drive", car_drive_sound_id, this.percent);

        //蓄力相关
        percent = accumulator.getValue() / chargeTime;
        // Example: 1.1 s into a 2.2 s charge gives percent 0.5, pointer upright.
        setOilGaugeValue(percent);
    }

    //蓄力结束
    private void ChargeEnd() {
        // Returns if the level already ended, e.g. when ChargeRun called defeat while a finger was
        // still down.
        if (this.isFinish) {
            return;
        }
        showPercent(accumulator.getValue() / chargeTime);
        // Released after the allotted time but within ChargeRun's 0.1 s margin: still a defeat,
        // with the overrun percent shown.
        if (accumulator.getValue() > chargeTime) {
            isCharging = false;

            SoundEffectManager.getInstance().stopLoopSound("car_drive", car_drive_sound_id);
            car_drive_sound_id = 0L;

            SoundEffectManager.getInstance().playSound("car_die");
            boomAction();
            right.clearActions();
            left.clearActions();
            tip = config.getErrorStr1();
            defeat();
            eval.showNone();
        } else {
            SoundEffectManager.getInstance().stopLoopSound("car_drive", car_drive_sound_id);
            car_drive_sound_id = 0L;

            System.out.println("ChargeEnd");
            isCharging = false;
            accumulator.clear();
            // Uses percent from the last ChargeRun frame, at most 1 here, so a round scores 0–190;
            // percent 0.9 gives 171.
            int roundScore = (int) (percent * 190);


            // Round rating uses the S, B and D thresholds of the same config that evaluate uses
            // for the final grade.
            if (roundScore >= config.getEvaluateS()) {
                eval.showFantastico();
            } else if (roundScore >= config.getEvaluateB()) {
                eval.showPerfect();
            } else if (roundScore >= config.getEvaluateD()) {
                eval.showGood();
            } else {
                eval.showBad();
            }

            //轮次评分累加
            this.score = this.score + roundScore;
            // chargeIdx is already advanced by ChargeStart, so this is true after the fifth round;
            // scores 171, 150, 180, 160, 140 sum to 801 and average to 160 by integer division.
            if (chargeIdx >= delayTime.length) {
                score = score / delayTime.length;
                success();
            } else {
                // Input stays closed for waitTime (1.5 s) while the rating shows, then newRound
                // reopens it.
                TimerManager.getInstance().addTimer(new Timer(waitTime, new TimerCallback() {
                    @Override
                    public void OnTimer() {
                        newRound();
                    }
                }));
            }


        }

    }

    //开始新一轮
    private void newRound() {
        // Clears the previous round's digits, gauge and rating before reopening the touch areas.
        hidePercent();
        setOilGaugeValue(0f);
        isRoundStart = true;
        eval.showNone();
    }

    private void clearSmoke() {
        smoke1.setVisible(false);
        // Also stops and resets the smoke2 fade, so the next setSmoke1 fades in from zero.
        smoke2.clearActions();
        smoke2.setColor(1f, 1f, 1f, 0f);
    }

    /**
     * Shows smoke1 at once and fades smoke2 from alpha 0 to 1 over one second, then pins it at 1
     * and removes the fade.
     */
    private void setSmoke1() {
        smoke1.setVisible(true);

        smoke2.addAction(new Action() {
            final float delayTime = 1f;
            float time = 0f;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (time > delayTime) {
                    smoke2.setColor(1f, 1f, 1f, 1f);
                    smoke2.removeAction(this);
                } else {
                    smoke2.setColor(1f, 1f, 1f, time / delayTime);
                }
                return false;
            }
        });
        smoke2.setVisible(true);
    }

    /**
     * Clearing carGroup's actions first drops any shake chain still running before a new one
     * starts.
     */
    private void boomAction() {
        carGroup.clearActions();
        carGroup.addAction(new Action() {
            float delay = 1.0f;
            float time = 0f;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (time > delay)
                    carGroup.removeAction(this);
                return false;
            }
        });

        // Four 0.08 s moves of −10, +10, −10, +10 on y, each queued from the previous one's end(),
        // shake the car for 0.32 s and return it to where it was.
        MoveByAction mba1 = new MoveByAction() {
            @Override
            protected void end() {

                MoveByAction mba2 = new MoveByAction() {

                    @Override
                    protected void end() {

                        MoveByAction mba3 = new MoveByAction() {
                            @Override
                            protected void end() {
                                MoveByAction mba4 = new MoveByAction() {

                                    @Override
                                    protected void end() {
                                        super.end();
                                    }
                                };
                                mba4.setDuration(0.08f);
                                mba4.setAmountY(10f);
                                carGroup.addAction(mba4);
                                super.end();
                            }
                        };
                        mba3.setDuration(0.08f);
                        mba3.setAmountY(-10f);
                        carGroup.addAction(mba3);

                        super.end();
                    }
                };

                mba2.setDuration(0.08f);
                mba2.setAmountY(10f);
                carGroup.addAction(mba2);

                super.end();
            }
        };
        mba1.setDuration(0.08f);
        mba1.setAmountY(-10f);

        carGroup.addAction(mba1);
    }


    /**
     * Draws and advances the level each frame; ChargeRun runs before the stage acts, so gauge and
     * touch state update in the same frame.
     */
    @Override
    public void renderLevel(float deltaTime) {

        if (stage != null) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);//清空
            super.renderLevel(deltaTime);

            ChargeRun(deltaTime);

            if (!isPause) {
                // The no-argument Stage.act uses libGDX's own frame delta, capped at 1/30 s,
                // rather than deltaTime.
                stage.act();
            } else {
                if (pauseLayer != null) {
                    pauseLayer.act(deltaTime);
                }
            }

            stage.draw();

        }
    }

    //百分比相关对象
    private Image num1img;
    private Image num2img;
    private Image num3img;

    private void showPercent(float percent) {
        // Adding 1 before truncating shifts the shown value up: 0.734 gives 74, shown as 7 and 4;
        // 0.03 gives 4, shown as 04; 1.0 gives 101.
        int pnum = (int) (100f * percent + 1f);
        int num3 = pnum / 100;
        int num2 = (pnum % 100) / 10;
        int num1 = (pnum % 10);
        if (num1img != null) {
            num1img.remove();
        }

        if (num2img != null) {
            num2img.remove();
        }

        if (num3img != null) {
            num3img.remove();
        }

        // The hundreds digit appears only from 100 upward; the tens digit is shown even when it is
        // 0.
        if (num3 != 0) {
            Sprite tmp1 = atlas.createSprite("num" + num3);
            num3img = new Image(tmp1);
            stage.addActor(num3img);
            num3img.setPosition(this.num3_img_pos_x - num3img.getWidth() / 2f,
                    this.percent_pos_y - num3img.getHeight() / 2f
            );
        }

        // Digit sprites are looked up by name, num0 to num9, in the level atlas.
        Sprite tmp1 = atlas.createSprite("num" + num2);
        num2img = new Image(tmp1);
        stage.addActor(num2img);
        num2img.setPosition(this.num2_img_pos_x - num2img.getWidth() / 2f,
                this.percent_pos_y - num2img.getHeight() / 2f
        );

        tmp1 = atlas.createSprite("num" + num1);
        num1img = new Image(tmp1);
        stage.addActor(num1img);
        num1img.setPosition(this.num1_img_pos_x - num1img.getWidth() / 2f,
                this.percent_pos_y - num1img.getHeight() / 2f
        );
        percentImg.setVisible(true);
    }

    /**
     * Nulls the references so a later showPercent does not remove actors that are already gone.
     */
    public void hidePercent() {
        if (num1img != null) {
            num1img.remove();
            num1img = null;
        }
        if (num2img != null) {
            num2img.remove();
            num2img = null;
        }
        if (num3img != null) {
            num3img.remove();
            num3img = null;
        }
        percentImg.setVisible(false);
    }

    private DefeatLayer defeatLayer;
    LoseLayer loseLayer;
    /**
     * Guarded by isFinish so only the first of defeat or success takes effect; both freeze the
     * accumulator.
     */
    private void defeat() {
        if (isFinish)
            return;
        System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
        isFinish = true;
        accumulator.pause();

        // LoseLayer appears after 0.5 s and is replaced at 2.5 s by DefeatLayer, which carries the
        // failed GameResult with the tip set by the caller.
        TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
            @Override
            public void OnTimer() {
                loseLayer = new LoseLayer();
                stage.addActor(loseLayer);
            }
        }));

        TimerManager.getInstance().addTimer(new Timer(2.5f, new TimerCallback() {
            @Override
            public void OnTimer() {

                GameResult gr = new GameResult();
                gr.setCurrentLevel(config.getLevelId());
                gr.setSuccess(false);
                gr.setEvaluateLevel(evaluate_level);
                gr.setTipString(tip);
                gr.setCurrentPartId(config.getPartId());
                gr.setCurrentIdx(config.getIdx());

                loseLayer.remove();
                defeatLayer = new DefeatLayer(gr);
                stage.addActor(defeatLayer);
                isShowLose = true;
            }
        }));
    }

    /**
     * Grades the averaged score at once, then after 2 s hands the result to
     * GameManager.finishLevel.
     */
    private void success() {
        if (isFinish)
            return;
        System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
        isFinish = true;
        accumulator.pause();
        evaluate();

        //2s后结算
        TimerManager.getInstance().addTimer(new Timer(2.0f, new TimerCallback() {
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

    /**
     * Thresholds are checked from S down; a score below the D threshold gets E in both remaining
     * branches.
     */
    private void evaluate() {
        if (this.score >= this.config.getEvaluateS()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_S;
        } else if (this.score >= this.config.getEvaluateA()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_A;
        } else if (this.score >= this.config.getEvaluateB()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_B;
        } else if (this.score >= this.config.getEvaluateC()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_C;
        } else if (this.score >= this.config.getEvaluateD()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_D;
        } else if (this.score >= this.config.getEvaluateE()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        } else {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        }
    }

    /**
     * Destroys any result layers before the base cleanup; both atlases are released only on the
     * low-performance setting and otherwise stay loaded in ResourceManager.
     */
    @Override
    public void destroyLevel() {
        if (defeatLayer != null) {
            defeatLayer.destroy();
            defeatLayer = null;
        }
        if (loseLayer != null) {
            loseLayer.destroy();
            loseLayer = null;
        }

        pause = null;

        accumulator = null;

        super.destroyLevel();

        if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
            ResourceManager.getInstance().releaseTextureAtlas("thief_oil_gauge");
            ResourceManager.getInstance().releaseTextureAtlas("thief_common");
        }

    }

    /**
     * TimerManager is shared, so pausing it also holds the round-delay and result timers queued by
     * this level.
     */
    @Override
    public void pause() {
        if (!isPause) {
            TimerManager.getInstance().pause();
            if (accumulator != null) {
                accumulator.pause();
            }
            System.out.println("\ufffd\ufffd\u0363");
        }
        super.pause();

    }


    /**
     * TimerManager resumes even after the level ends, so the pending result timers still fire.
     */
    @Override
    public void resume() {
        if (isPause) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd");
            // The charge clock restarts unless the level has ended; a pause before the game has
            // started paused it too.
            if (!isFinish) {
                if (accumulator != null) {
                    accumulator.resume();
                }
            }
            TimerManager.getInstance().resume();
        }
        super.resume();
    }

    /**
     * During play Back toggles pause; after a defeat, once DefeatLayer is showing, it returns to
     * the selection screen for this part; after a success it does nothing.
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
                GameManager.getInstance().setGamePart(this.config.getPartId(), config.getIdx());
                GameManager.getInstance().changeScreen(StaticValue.SCREEN_SECOND_SELECT);
            }
        }
    }

}
