/*
 * A tap-reflex level in five rounds. Three arms rise from pockets, and the player must tap the
 * column of each arm holding cash before it leaves the top of the screen. The constructor builds
 * the stage and shuffles the rise times. initLevel shows a looping hand guide, and tapping the
 * guide calls guideEnd, which hands off to Go321; gameStart then opens the first round. newRound
 * picks which arms carry cash and schedules takeOut for each arm through TimerManager. Taps and
 * arms leaving the screen both feed judgeResult, which advances the round or calls success, while
 * defeat ends the level on any wrong tap or missed arm.
 */
package com.zenvonia.thief.entities.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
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

public class TakeThiefHandLevel extends GameLevel {
    private DefeatLayer defeatLayer;
    private LoseLayer loseLayer;

    // 这个是每轮取出现金数的个数，共5轮，编号从0开始
    private final int[] roundMoneyCount = new int[]{3, 3, 2, 2, 3};
    // 这个是3只手在5轮中的随机出手时间表格(range)
    private final float[][] initTakeOutTime = new float[][]{
            {0.6f, 2.0f, 2.0f, 1.0f, 2.4f},
            {3.0f, 2.8f, 3.0f, 3.0f, 3.6f},
            {4.0f, 4.0f, 3.4f, 4.0f, 4.0f}
    };
    /**
     * Indexed [arm][round]. randomTime fills it from the columns of initTakeOutTime, so each round
     * hands its three delays to the arms in a random order.
     */
    private float[][] takeOutTime = new float[3][5]; // 3只手5轮出手时间表格(real)
    /**
     * Counts arms settled this round, either a correct tap or an empty arm leaving the top.
     * judgeResult ends the round when the count reaches 3.
     */
    private int takeOutHandCount = 0; // 每轮已经成功伸出的手数,每轮初始为0

    /**
     * Sum of the tap scores in this round. judgeResult turns it into a mean by dividing by the
     * number of cash arms in the round.
     */
    private int roundDistanceAvg = 0; // 每一轮平均距离
    /**
     * Sum of the five round means, divided by 5 after the last round. evaluate grades it, and a
     * lower value grades better.
     */
    private int levelDistanceAvg = 0; // 每关的总平均距离

    /**
     * newRound increments this after reading it. Code that runs later in the same round must
     * therefore use currentRound - 1 as the round index.
     */
    private int currentRound = 0; // 当前第几轮，初始为0
    private int[] moneyFlag = new int[]{0, 0, 0}; // 记录每臂中是否有钱
    private int[] btnFlag = new int[]{0, 0, 0}; // 记录每臂的按钮是否被按过
    /**
     * Set only by takeOut, for a cash arm that has started rising, and cleared on the first tap. A
     * tap while this is false counts as a wrong tap.
     */
    private boolean[] canBtnDown = new boolean[]{false, false, false}; // 是否可以按下按钮
    private boolean[] isTakeOut = new boolean[]{false, false, false}; // 3手是否成功伸出
    /**
     * The tap handlers ignore every touch while this is false, for example during the guide or the
     * 2 s gap between rounds.
     */
    private boolean isRoundStart = false; // 是否开始轮

    /**
     * Holds the arm groups and pockets. Each pocket is a sibling of the arms, so newRound can
     * bring it to the front and draw it over them.
     */
    private Group game_group = new Group();

    //每一臂一个组，便于单独控制
    private Group[] arm_group = new Group[3];
    /**
     * Inner group for the cash image. newRound clears its actions and sets it back to (0,0) each
     * round.
     */
    private Group[] obj_group = new Group[3];
    private Image[] arm = new Image[3]; // 3只手臂
    private Image[] money = new Image[3]; // 3只手的3个现金
    private Image[] pocket = new Image[3]; // 3只手的3个口袋

    //数字组
    private Group showNumGroup = new Group();

    // 各个位置
    private final float arm_pos_x = 20;
    private final float arm_pos_y = 20;

    private final float money_pos_x = 35;
    private final float money_pos_y = -130;

    private final float card_pos_x = 35;
    private final float card_pos_y = -109;

    private final float photo_pos_x = 35;
    private final float photo_pos_y = -109;

    private final float pocket_pos_x = 5;
    private final float pocket_pos_y = 0;

    private final float group_pos_x = 0;
    private final float group_pos_y = 0;

    /**
     * Round timer. It steps only while the level is not paused, and success, defeat, pause and the
     * end of a round all stop it.
     */
    private Accumulator accumulator = new Accumulator();

    /**
     * Three invisible full-height columns, each 160 wide, that act as the tap areas for the left,
     * centre and right arms.
     */
    private Actor leftBtn = new Actor();
    private Actor centerBtn = new Actor();
    private Actor rightBtn = new Actor();

    int evaluate_level = 0; // 用来记录星级评价

    private TextureAtlas numAtlas;

    private ImageButton pause; // 暂停按钮
    private Image bg; // 背景
    private KEvaluate eval;//评价
    private Group guideGroup;

    private Image guideMask;
    private Image guideHand;
    private Image guideWord1;

    public TakeThiefHandLevel(LevelConfig _config) {
        super(_config);
        TextureAtlas atlas = ResourceManager.getInstance().getTextureAtlas(
                "thief_common");
        numAtlas = ResourceManager.getInstance().getTextureAtlas("thief_take_hand");
        //暂停按钮
        Sprite sp1 = atlas.createSprite("stopup");
        Sprite sp2 = atlas.createSprite("stopdown");
        pause = new ImageButton(new TextureRegionDrawable(sp1),
                new TextureRegionDrawable(sp2));
        //背景
        sp1 = numAtlas.createSprite("bg");
        bg = new Image(sp1);
        stage.addActor(bg);

        stage.addActor(game_group);

        for (int i = 0; i < 3; ++i) {
            // 这里是用一个group包起来，便于单独控制每一臂
            arm_group[i] = new Group() {
                // Once isFinish is set, the arm stops running its actions, so the rising or
                // shaking animation freezes where it is on success or defeat.
                @Override
                public void act(float delta) {
                    if (!isFinish)
                        super.act(delta);
                }
            };

            // Arms are spaced 162 units apart along x, and their pockets use the same spacing with
            // a 5 unit offset.
            arm_group[i].setPosition(0 + group_pos_x + i * 162, group_pos_y);
            game_group.addActor(arm_group[i]);

            obj_group[i] = new Group();
            arm_group[i].addActor(obj_group[i]);

            // 定的都是除口袋以外的元素坐标
            sp1 = numAtlas.createSprite("money");
            money[i] = new Image(sp1);
            money[i].setPosition(money_pos_x, money_pos_y);
            obj_group[i].addActor(money[i]);

            sp1 = numAtlas.createSprite("arm" + (i + 1));
            arm[i] = new Image(sp1);
            arm[i].setPosition(arm_pos_x, arm_pos_y);
            arm_group[i].addActor(arm[i]);

            // 口袋层放在game_group中
            sp1 = numAtlas.createSprite("pocket" + (i + 1));
            pocket[i] = new Image(sp1);
            pocket[i].setPosition(pocket_pos_x + i * 162, pocket_pos_y);
            game_group.addActor(pocket[i]);
        }
        stage.addActor(showNumGroup);

        eval = new KEvaluate();
        stage.addActor(eval);

        leftBtn.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                leftBtnDown();
                // Returning false means this listener does not take part in the rest of the touch.
                // All the game logic runs on touch down.
                return (false);
            }
        });
        leftBtn.setPosition(0, 0);
        leftBtn.setSize(160, 800);
        stage.addActor(leftBtn);

        centerBtn.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                centerBtnDown();
                return (false);
            }
        });
        centerBtn.setPosition(160, 0);
        centerBtn.setSize(160, 800);
        stage.addActor(centerBtn);

        rightBtn.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                rightBtnDown();
                return (false);
            }
        });
        rightBtn.setPosition(320, 0);
        rightBtn.setSize(160, 800);
        stage.addActor(rightBtn);

        stage.addActor(pause);
        pause.setPosition(391, 710);
        pause.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pausing is only allowed while play is still running. The pause button is also
                // disabled during the guide until gameStart turns it on.
                if (!isFinish && !isPause) {
                    SoundEffectManager.getInstance().playSound("button");
                    GameManager.getInstance().pause();
                }
                super.clicked(event, x, y);
            }

        });

        // 按照各手的位置各生成1个随机序列
        randomTime();

        guideGroup = new Group();
        // A full-window group that catches the first click anywhere and ends the guide. It sits
        // above the tap columns, so no round input reaches them while it is shown.
        guideGroup.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
        stage.addActor(guideGroup);
        guideGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                guideEnd();
            }
        });
        guideMask = new Image(atlas.createPatch("mask"));
        guideMask.setSize(StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
        guideGroup.addActor(guideMask);

        guideHand = new Image(atlas.createSprite("guide_hand"));
        guideGroup.addActor(guideHand);

        guideWord1 = new Image(atlas.createSprite("guide_word"));
        guideGroup.addActor(guideWord1);
        guideWord1.setPosition(240 - guideWord1.getWidth() / 2, 692);

    }

    /**
     * 随即生成三只手的出手时间
     */
    private void randomTime() {
        // Marks which arms already received a delay in the current round. It is reset after every
        // round.
        int[] nums = {0, 0, 0};
        for (int i = 0; i < initTakeOutTime[0].length; ++i) {
            for (int k = 0; k < 3; ++k) {
                // Picks a random arm and probes forward to the next free one. This gives each of
                // the three delays in column i to a different arm.
                int j = (int) (Math.random() * 3);
                while (nums[j] != 0) {
                    j = (j + 1) % 3;
                }
                this.takeOutTime[j][i] = this.initTakeOutTime[k][i];
                nums[j] = 1;
            }
            for (int k = 0; k < 3; ++k) {
                nums[k] = 0;
            }
        }
    }

    /**
     * 显示数字
     *
     * @param pos
     *            ：代表按钮位置，对应左、中、右
     */
    public void showNum(int pos, float offsetY, int value) {
        // The pos argument 1, 2 or 3 maps to the column centres 80, 240 and 400 on x, and y is
        // clamped to the range 100 to 600. Each call adds a new digit group, and clearNum removes
        // all of them.
        float offsetX = 0;
        float y;
        Group tmpGroup = new Group();
        showNumGroup.addActor(tmpGroup);
        float num_w = 0;
        y = Math.min(600, Math.max(100, offsetY));
        switch (pos) {
            case 1:
                offsetX = 80;
                break;
            case 2:
                offsetX = 240;
                break;
            case 3:
                offsetX = 400;
                break;
            default:
                System.out.println("showNum() with Error pos!");
                break;
        }
        if (value == 0) {
            Image img = new Image(numAtlas.createSprite("" + 0));
            img.setPosition(num_w - img.getWidth(), 0);
            tmpGroup.addActor(img);
            num_w += img.getWidth();
        } else {
            // Digits are added from the last digit to the first, each placed left of the previous
            // one, so the group's right edge stays at x = 0. For 57 with 30-wide glyphs, the 7
            // sits at -30 and the 5 at -65, and num_w ends at 65.
            while (value > 0) {
                int tmp = value % 10;
                Image img = new Image(numAtlas.createSprite("" + tmp));
                img.setPosition(-num_w - img.getWidth(), 0);
                tmpGroup.addActor(img);
                value /= 10;
                num_w += img.getWidth() + 5;
            }
            num_w -= 5;
        }
        // Shifting by half the width centres the digits on offsetX. In the 57 example the group
        // origin is at offsetX + 32.5, so the digits span offsetX - 32.5 to offsetX + 32.5.
        tmpGroup.setPosition(num_w / 2 + offsetX, y);
    }

    public void clearNum() {
        showNumGroup.clearChildren();
    }

    /**
     * 左按钮事件
     */
    private void leftBtnDown() {

        // All three handlers share this shape. They ignore touches outside a round. A tap on an
        // arm that is allowed to be tapped and holds cash scores points. Any other tap, such as
        // tapping too early, tapping twice or tapping an empty arm, calls defeat.
        if (isRoundStart) { // 非正常触发第一关，第一轮开始前就有触摸会导致出错
            if (canBtnDown[0]) { // 允许响应按钮事件
                System.out.println("left btn Down");
                canBtnDown[0] = false;
                if (this.moneyFlag[0] == 1) { // 左手有钱
                    takeOutHandCount += 1;
                    SoundEffectManager.getInstance().playSound("get_money");
                    // Stops the rising action so the arm stays at the height where it was caught.
                    // This also keeps it from reaching y = 930, where a cash arm would count as
                    // missed.
                    arm_group[0].clearActions();
                    // 手臂伸出的距离,用0减，是因为初始坐标是0
                    int distance = (int) (arm_group[0].getY() - group_pos_y - 200);

                    // 距离换算成分数，负值按0计
                    distance = (int) (Math.max(0, distance) / 2.5f);
                    showNum(1, arm_group[0].getY() - 20, distance);
                    roundDistanceAvg += distance;
                    this.btnFlag[0] = 1;
                    // Brings the caught arm in front of its pocket so the arm and its score stay
                    // visible.
                    arm_group[0].toFront();
                    judgeResult();
                } else {
                    tip = config.getErrorStr2();
                    defeat(); // 左手没有钱
                }
            } else {
                tip = config.getErrorStr2();
                defeat(); // 非法点击
            }
        }
    }

    /**
     * 中按钮事件
     */
    private void centerBtnDown() {

        if (isRoundStart) {
            if (canBtnDown[1]) {
                System.out.println("center btn Down");
                canBtnDown[1] = false;
                if (this.moneyFlag[1] == 1) {
                    arm_group[1].clearActions();
                    SoundEffectManager.getInstance().playSound("get_money");
                    takeOutHandCount += 1;
                    btnFlag[1] = 1;
                    // 手臂伸出的距离
                    int distance = (int) (arm_group[1].getY() - group_pos_y - 200);
                    distance = (int) (Math.max(0, distance) / 2.5f);
                    showNum(2, arm_group[1].getY() - 20, distance);
                    roundDistanceAvg += distance;
                    arm_group[1].toFront();
                    judgeResult();
                } else {
                    tip = config.getErrorStr2();
                    defeat();
                }
            } else {// 非法点击
                tip = config.getErrorStr2();
                defeat();
            }
        }
    }

    /**
     * 右按钮事件
     */
    private void rightBtnDown() {

        if (isRoundStart) {
            if (canBtnDown[2]) {
                System.out.println("right btn Down");
                canBtnDown[2] = false;
                if (this.moneyFlag[2] == 1) { // 右手有钱
                    SoundEffectManager.getInstance().playSound("get_money");
                    takeOutHandCount += 1;
                    // 要清除手上的动作
                    arm_group[2].clearActions();
                    btnFlag[2] = 1;
                    // 手臂伸出的距离
                    int distance = (int) (arm_group[2].getY() - group_pos_y - 200);
                    distance = (int) (Math.max(0, distance) / 2.5f);
                    showNum(3, arm_group[2].getY() - 20, distance);
                    roundDistanceAvg += distance;
                    arm_group[2].toFront();
                    judgeResult();
                } else {
                    tip = config.getErrorStr2();
                    defeat();
                }
            } else {// 非法点击
                tip = config.getErrorStr2();
                defeat();
            }
        }
    }

    /**
     * 判定本轮是否结束
     */
    private void judgeResult() {
        boolean isOver = false;
        System.out.println("takeOutHandCount:" + takeOutHandCount);
        // The count includes empty arms, which add 1 when they pass the top without scoring. It
        // therefore reaches 3 only once every arm in the round is settled.
        if (takeOutHandCount == 3) {
            isOver = true;
        }
        if (isOver) {
            accumulator.pause(); // 计时停止
            this.isRoundStart = false;
            // Divides by the number of cash arms, because only they add a score. In round 3 (index
            // 2) two cash arms scoring 40 and 60 give 100 / 2 = 50.
            roundDistanceAvg /= roundMoneyCount[this.currentRound - 1];
            levelDistanceAvg += roundDistanceAvg;
            showEvaluate(roundDistanceAvg);
            // currentRound has already been incremented for the round that just ended, so it
            // equals 5 after the last round.
            if (this.currentRound == this.roundMoneyCount.length) {// 已经完成最后一轮，判定成功
                levelDistanceAvg /= roundMoneyCount.length;
                success();
            } else {// 重新来一轮
                // A defeat during the same frame must not start a new round. The 2 s delay leaves
                // the per-round rating on screen before newRound clears it.
                if (!isFinish) {
                    TimerManager.getInstance().addTimer(new Timer(2.0f, new TimerCallback() {

                        @Override
                        public void OnTimer() {
                            newRound();
                        }
                    }));
                }
            }
        }
    }

    /**
     * Goes through TimerManager, so pause and resume also hold back arms that are waiting to rise.
     */
    public void delayTakeOutOne(final int arm_id, float time) {
        TimerManager.getInstance().addTimer(new Timer(time, new TimerCallback() {

            @Override
            public void OnTimer() {
                takeOut(arm_id);
            }
        }));
    }

    @Override
    public void initLevel() {
        super.initLevel();
        // Keeps the pause button untouchable while the guide is shown. gameStart turns it back on.
        pause.setTouchable(Touchable.disabled);
        guideAction();
    }

    //指引手势
    public void guideAction() {
        // Raises all arms to y = 300 for the demonstration and shows cash only on arms 1 and 2.
        for (int i = 0; i < 3; i++) {
            arm_group[i].setPosition(group_pos_x + 162 * i, 300);
            money[i].setVisible(false);
        }
        money[1].setVisible(true);
        money[2].setVisible(true);
        guideHand.setVisible(false);
        guideHand.addAction(new Action() {
            // Fields of an anonymous per-call action. The timer ticks every 0.3 s: the hand is
            // shown at tick 1, hidden at 2, shown rotated at a second spot at 3 and hidden at 4.
            float time = 0f;
            float delay = 0.3f;
            int count = 0;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (time > delay) {
                    time = 0f;
                    count++;
                    if (count == 1) {
                        guideHand.setVisible(true);
                        guideHand.setRotation(70);
                        guideHand.setPosition(300, -230);
                    } else if (count == 2) {
                        guideHand.setVisible(false);
                    } else if (count == 3) {
                        guideHand.setRotation(110);
                        guideHand.setVisible(true);
                        guideHand.setPosition(780, -70);
                    } else if (count == 4) {
                        guideHand.setVisible(false);
                    } else if (count == 6) {
                        guideAction();
                        guideHand.removeAction(this);
                    }
                }
                // Always returns false so the action never ends on its own. Every exit goes
                // through removeAction.
                return false;
            }
        });
    }

    //指引结束
    public void guideEnd() {
        // The field is set to null after removal, so the guide is one-shot. Code must not touch
        // guideGroup after this point.
        guideGroup.remove();
        guideGroup = null;
        for (int i = 0; i < 3; i++) {
            // Puts every arm back at rest height before the countdown starts.
            arm_group[i].setPosition(0 + 162 * i, 0);
        }
        Go321();
    }

    @Override
    public void gameStart() {
        pause.setTouchable(Touchable.enabled);
        isGameStart = true;
        newRound();
    }

    /**
     * 随机在某几只手(this.moneyFlag对应位置)上放现金
     *
     * @param num
     *            : 代表随机的手的个数
     */
    private void randomMoney(int num) {
        // Requires num ≤ 3 and moneyFlag to be all zeros. With num greater than the number of free
        // slots, the probing loop would never end. newRound clears the flags right before calling
        // this.
        for (int i = 0; i < num; ++i) {
            int j = (int) (Math.random() * moneyFlag.length);
            while (moneyFlag[j] != 0) {
                j = (j + 1) % moneyFlag.length;
            }
            moneyFlag[j] = 1;
        }
    }

    /**
     * 每一轮的初始化动作：口袋回原位，手回原位，隐藏现金，清除延时，随机现金
     */
    private void newRound() {
        clearNum();
        roundDistanceAvg = 0;
        takeOutHandCount = 0; // 已伸出手的数量清0
        eval.showNone();
        for (int i = 0; i < 3; ++i) {
            // Brings each pocket to the front so arms that are reset to y = 0 appear to sit inside
            // it.
            pocket[i].toFront(); // 口袋置顶
            // 同时手回位
            arm_group[i].setPosition(0 + 162 * i, 0);
            // Starts the idle jiggle at the arm's rest position, with radius 10 and a random speed
            // of 15 to 21 units/s. The jiggle runs until takeOut clears the group's actions.
            shakeHand1(arm_group[i], i * 162, 0, 10, (float) (15 + Math.random() * 6));
            money[i].setVisible(false);
            this.moneyFlag[i] = 0;
            this.btnFlag[i] = 0;
            this.isTakeOut[i] = false;
            obj_group[i].clearActions();
            obj_group[i].setPosition(0, 0);
        }
        // Uses currentRound before it is incremented, so this reads the rounds at indexes 0 to 4.
        // Per round, 3, 3, 2, 2 and 3 of the arms carry cash.
        randomMoney(roundMoneyCount[this.currentRound]);
        for (int i = 0; i < 3; ++i) {
            // The delays in takeOutTime count from the start of the round, so in round 0 one arm
            // rises after 0.6 s, another after 3.0 s and the last after 4.0 s.
            delayTakeOutOne(i, takeOutTime[i][currentRound]);
        }
        accumulator.clear();
        accumulator.resume();
        // Incremented last, so code that runs later in this round reads the round index as
        // currentRound - 1.
        this.currentRound += 1;
        isRoundStart = true;
        System.out.println("round" + this.currentRound);
    }

    // 伸出第i只手
    private void takeOut(final int arm_id) {
        // The scheduled timers can still fire after the level has ended. This check keeps them
        // from moving arms or re-enabling taps.
        if (!isFinish) {// 防止exception
            System.out.println("\ufffd\u00f3\ufffd\ufffd\ufffd:" + arm_id);
            isTakeOut[arm_id] = true;
            // Stops the idle jiggle and snaps the arm back to rest, so every rise starts from y =
            // 0.
            arm_group[arm_id].clearActions();
            arm_group[arm_id].setPosition(0 + 162 * arm_id, 0);
            if (this.moneyFlag[arm_id] == 1) {// 手上有钱
                money[arm_id].setVisible(true);
                canBtnDown[arm_id] = true;
            } else {// 手上没有钱
                money[arm_id].setVisible(false);
            }
            arm_group[arm_id].addAction(new Action() {

                // Rise speed. The arm goes from 0 to 930 in 930 / 600 = 1.55 s, which is the time
                // the player has to tap a cash arm.
                final float s = 600;

                @Override
                public boolean act(float delta) {
                    arm_group[arm_id].setY(arm_group[arm_id].getY() + s * delta);
                    // Reaching 930 without being caught means a missed cash arm, which calls
                    // defeat. An empty arm that gets there is simply counted as settled.
                    if (arm_group[arm_id].getY() > 930) {
                        if (moneyFlag[arm_id] == 1) { // 有钱的手没有被抓住
                            tip = config.getErrorStr1();
                            defeat();
                        } else {
                            takeOutHandCount += 1;
                            judgeResult();//判断下有没有胜利的可能
                        }
                        arm_group[arm_id].removeAction(this);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 丢出弹出对象的动作
     */
    private void throwThingAction(final Group objGroup, Image card, Image photo) {
        // Spins both items by 360 to 720 degrees (in magnitude) over 3 s while the group falls.
        RotateByAction rba1 = new RotateByAction();
        rba1.setDuration(3);
        rba1.setAmount((Math.random() > 0 ? 1 : -1)
                * ((float) Math.random() * 360 + 360));
        card.addAction(rba1);

        RotateByAction rba2 = new RotateByAction();
        rba2.setDuration(3);
        rba2.setAmount((Math.random() > 0 ? 1 : -1)
                * ((float) Math.random() * 360 + 360));
        photo.addAction(rba2);

        objGroup.addAction(new Action() {

            // Random fall speed of 500 to 900 units/s per call. The action removes itself once the
            // group is below y = -900.
            private float speed = 500 + (float) Math.random() * 400;

            @Override
            public boolean act(float delta) {
                objGroup.translate(0, -speed * delta);
                if (objGroup.getY() < -900) {
                    objGroup.removeAction(this);
                }
                return false;
            }
        });
    }

    private void shakeHand1(final Group group, final float x, final float y, final float r, final float speed) {
        MoveToAction ac = new MoveToAction() {
            @Override
            protected void end() {
                super.end();
                // Each short move has an 8% chance of being followed by a quick pop upwards, so
                // the arm sometimes twitches out of its pocket while idle.
                if (Math.random() > 0.92f) {
                    shakeHand2(group, x, y, r, speed);
                } else {
                    shakeHand1(group, x, y, r, speed);
                }
            }
        };
        // The target lies within ±r of (x,y) on each axis. With r = 10 the move is at most about
        // 14.1 units, which takes under 1 s at the slowest speed of 15.
        float nx = (float) (x + r - Math.random() * r * 2);
        float ny = (float) (y + r - Math.random() * r * 2);
        float distance = (float) Math.sqrt((nx - x) * (nx - x) + (ny - y) * (ny - y));
        float time = distance / speed;
        ac.setPosition(nx, ny);
        ac.setDuration(time);
        group.addAction(ac);
    }

    private void shakeHand2(final Group group, final float x, final float y, final float r, final float speed) {
        MoveToAction ac = new MoveToAction() {
            @Override
            protected void end() {
                super.end();
                shakeHand1(group, x, y, r, speed);
            }
        };
        // Snaps to rest before popping 130 units up in 130 / 600 ≈ 0.22 s. The following
        // shakeHand1 then moves back close to the rest point.
        group.setPosition(x, y);
        float nx = x;
        float ny = y + 130;
        float distance = 130;
        float time = distance / 600;
        ac.setPosition(nx, ny);
        ac.setDuration(time);
        group.addAction(ac);
    }

    @Override
    public void renderLevel(float deltaTime) {
        if (stage != null) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            super.renderLevel(deltaTime);
            // When paused, the stage and accumulator stop acting, but the stage is still drawn.
            // Only the pause layer goes on animating.
            if (!isPause) {
                accumulator.step(deltaTime);
                stage.act(deltaTime);
            } else if (pauseLayer != null) {
                pauseLayer.act(deltaTime);
            }
            stage.draw();
        }
    }

    @Override
    public void destroyLevel() {
        super.destroyLevel();

        if (defeatLayer != null) {
            defeatLayer.destroy();
            defeatLayer = null;
        }
        // The atlases are released only on low-performance devices. On other devices they stay
        // loaded for reuse.
        if (GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
            ResourceManager.getInstance().releaseTextureAtlas("thief_take_hand");
            ResourceManager.getInstance().releaseTextureAtlas("thief_common");
        }
    }

    @Override
    public void pause() { // 暂停时，定时器停止计时
        if (!isPause) {
            // Pausing TimerManager also freezes the scheduled arm rises and the 2 s round delay.
            TimerManager.getInstance().pause();

            accumulator.pause();
            System.out.println("\ufffd\ufffd\u0363");
        }
        super.pause();
    }

    @Override
    public void resume() {// 继续运行时，定时器继续计数
        if (isPause) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd");
            // Restarts the round timer only while a game is running. It must stay stopped after
            // the level has finished or before it has started.
            if (!isFinish && isGameStart) {
                accumulator.resume();
            }
            TimerManager.getInstance().resume();
        }
        super.resume();
    }

    private void defeat() {
        // Several wrong taps or arms can call this during a single round. The isFinish check makes
        // sure only the first one counts.
        if (!isFinish) {
            System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
            this.isFinish = true;
            accumulator.pause();
            float delay = 0f;
            loseLayer = new LoseLayer();
            stage.addActor(loseLayer);
            // Shows the lose overlay for 2 s, then replaces it with the result layer. onBack only
            // leaves the level once that layer exists.
            TimerManager.getInstance().addTimer(new Timer(2.0f + delay, new TimerCallback() {
                @Override
                public void OnTimer() {
                    System.out.println("==================================\ufffd\ufffd\ufffd\ufffd===============================================");
                    GameResult gr = new GameResult();
                    gr.setCurrentLevel(config.getLevelId());
                    gr.setSuccess(false);
                    // In this class only evaluate, which only success calls, sets evaluate_level,
                    // so a defeat reports its starting value of 0.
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
    }

    private void success() {
        if (!isFinish) {
            System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
            this.isFinish = true;
            accumulator.pause();
            evaluate();
            // Waits 0.5 s after grading before reporting success to GameManager.
            TimerManager.getInstance().addTimer(new Timer(0.5f, new TimerCallback() {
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

    private void evaluate() {// 根据levelDistanceAvg评分
        // Checks the thresholds in order and takes the first one the average does not exceed. With
        // S = 40 and A = 60, an average of 50 grades A.
        if (levelDistanceAvg <= config.getEvaluateS()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_S;
        } else if (levelDistanceAvg <= config.getEvaluateA()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_A;
        } else if (levelDistanceAvg <= config.getEvaluateB()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_B;
        } else if (levelDistanceAvg <= config.getEvaluateC()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_C;
        } else if (levelDistanceAvg <= config.getEvaluateD()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_D;
        } else if (levelDistanceAvg <= config.getEvaluateE()) {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        } else {
            this.evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        }
    }

    private void showEvaluate(float distance) {
        System.out.println("distance = " + distance);
        // Rates a single round using only the S, B and D thresholds. The banner shows between
        // rounds and newRound hides it again.
        if (distance <= config.getEvaluateS()) {
            eval.showFantastico();
        } else if (distance <= config.getEvaluateB()) {
            eval.showPerfect();
        } else if (distance <= config.getEvaluateD()) {
            eval.showGood();
        } else {
            eval.showBad();
        }
    }

    @Override
    public void onBack() {
        // During play, back toggles pause. After the level ends, back leaves to the selection
        // screen only once the defeat layer is showing.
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
