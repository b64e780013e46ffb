/*
 * Runs a wire-cutting minigame on a libGDX stage. The constructor builds the background, score
 * board, pause button and three invisible tap areas; initLevel plays a looping demo until the
 * guide layer is tapped, and gameStart begins the first of six rounds. Each round stacks one to
 * six randomly chosen wire images, each a fixed reordering of three positions, and applies those
 * reorderings to 123 to get result. The digits of result give the order in which the left, center
 * and right wires must be cut. The view scrolls down to the bottom box at the round's speed, then
 * the countdown resumes and each tap is checked digit by digit; a wrong cut or a timeout calls
 * defeat, and clearing the sixth round calls success.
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
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.entities.GameLevel;
import com.zenvonia.thief.entities.GameResult;
import com.zenvonia.thief.entities.LevelConfig;
import com.zenvonia.thief.entities.common.Accumulator;
import com.zenvonia.thief.entities.common.KProgressBar;
import com.zenvonia.thief.entities.common.LoseLayer;
import com.zenvonia.thief.entities.common.ScoreShow;
import com.zenvonia.thief.entities.common.Timer;
import com.zenvonia.thief.entities.common.TimerCallback;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.ResourceManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.singleton.TimerManager;
import com.zenvonia.thief.utils.StaticValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪电线的游戏
 */
public class CutWireLevel extends GameLevel {

    private Image front_box; // 上面的盒子
    private Image back_box; // 下面的盒子
    private Image wire1; // 上面盒子的电线
    private Image num1, num2, num3;
    private LoseLayer loseLayer; // 失败层
    private Image boom1, boom2; // 爆炸效果

    /**
     * Seconds between laying out a round in randomWires and starting the scroll in move.
     */
    private final float waitTime = 0.5f; // 开始的延迟时间
    private int wireNum = 0; // 电线的个数
    private float speed = 0; // 移动的速度
    // 模式，行号和速度共同拟定的
    private final int[] wireNums = new int[] {1,2,3,4,5,6};
    /**
     * Indexed by roundCount together with wireNums, so round n (from 0) has wireNums[n] wires
     * scrolling at speeds[n] pixels per second. Both arrays must keep the same length, which also
     * sets the number of rounds judgeResult treats as a win.
     */
    private final float[] speeds = new float[] {200f,250f,300f,400f,450f,480f};

    /**
     * Drives both the score display and evaluate's grade.
     */
    private int successCount = 0; // 成功的次数
    /**
     * newRound reads the arrays at this index before incrementing it, so it runs from 0 to 6.
     */
    private int roundCount = 0; // 轮数

    private KProgressBar progressBar = new KProgressBar(); // 进度条
    private Group group1 = new Group(); // 上下盒子和电线的组
    private Group group2 = new Group(); // 遮罩的组
    /**
     * newRound sets it to count down from the timeout. renderLevel steps it and calls defeat when
     * it reaches zero, so it must stay paused whenever no cut is expected.
     */
    private Accumulator accumulator = new Accumulator(); // 记录时间的累加器，因为需要暂停
    /**
     * Type of each stacked wire from top to bottom; randomWires never lets two neighbours be
     * equal.
     */
    private List<Integer> wireList = new ArrayList<Integer>(); // 电线的顺序
    private Image[] wires; // 需要剪的电线,数组个数等于电线的个数
    /**
     * One good and one broken image per column. Both sit at the same spot, and cutting a wire only
     * swaps their visibility.
     */
    private Image[] good_wires = new Image[3]; // 好的电线
    private Image[] broken_wires = new Image[3]; // 坏的电线
    // 固定的序列
    private final int type2 = 132;
    private final int type3 = 213;
    private final int type4 = 231;
    private final int type5 = 312;
    private final int type6 = 321;
    /**
     * The five orderings of 1, 2, 3 other than 123. The k-th digit of a type, from the left, names
     * which position of the incoming value moves to position k (see transOnce). The switch in
     * getImageByType uses these as case labels, so they must stay constants.
     */
    private final int[] types = new int[] {type2,type3,type4,type5,type6};
    // 是否有操作过
    private boolean isLeftBroken = false;
    private boolean isCenterBroken = false;
    private boolean isRightBroken = false;
    /**
     * rs[0], rs[1] and rs[2] hold the cut number (1 to 3) given to the left, center and right
     * wire; idx counts the cuts made this round.
     */
    private int[] rs = new int[] {0,0,0}; // 用户操作剪的顺序，和结果顺序
    private int idx = 0;
    /**
     * Set through enableBtn when the scroll ends and cleared at the start of each round. It is not
     * cleared after the third cut; the per-wire broken flags block further taps instead.
     */
    boolean canPress = false; // 是否能够点击而剪电线
    int evaluate_level = 0; // 评分等级

    /**
     * Reset to 123 each round and replaced by every transOnce step in randomWires; its final value
     * is copied into result.
     */
    int initValue = 123; // 上部分的初始值
    /**
     * A three-digit arrangement of 1, 2 and 3. Its hundreds, tens and units digits are the
     * required cut order of the left, center and right wire.
     */
    int result = 0; // 结果

    // 背景
    private Image bg1,bg2;
    // 上下盒子的位置
    final float pos_x = 0;
    /**
     * Vertical step between stacked wire images: wire i (from 0) sits at wire1_pos_y - height * (i
     * + 1), and the good wires and back box are placed below the last one.
     */
    final float height = 318;
    // 上面盒子的起始位置
    final float front_box_pos_x = 65;
    final float front_box_pos_y = 607;
    // 上面盒子的第一根电线的坐标
    final float wire1_pos_x = 103.5f;
    final float wire1_pos_y = 516f;
    // 下面盒子的起始位置
    final float back_box_pos_x = 21;
    // 窗口
    private Image mask1,mask2;
    // 三个按钮的区域
    private Actor leftBtn,centerBtn,rightBtn;
    // 计分板
    private Image scoreBoard;
    // 显示分数
    private ScoreShow scoreShow;
    /**
     * Kept in its own group so actionScoreShow can scale the score around an origin without
     * touching the score board.
     */
    private Group scoreShowGroup;
    // 暂停
    private ImageButton pause;

    // 引导
    private Group guideGroup;
    private Image guideMask1;
    private Image guideHand;
    private Image guideWord1;

    /**
     * 初始化电器的皮肤和位置
     * @param config
     */
    public CutWireLevel(LevelConfig config) {
        // Builds the actors that live for the whole level. The per-round ones (boxes, wires,
        // numbers, explosions) are made later in guideAction, newRound and randomWires.
        super(config);
        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_cut_wire");

        TextureAtlas atlas2 = ResourceManager.getInstance().getTextureAtlas("thief_common");

        // The six cut/uncut images are made once and re-added to group1 each round after it is
        // cleared.
        for(int i = 0; i < 3; i++) {
            Sprite tmp = atlas1.createSprite("good_wire");
            good_wires[i] = new Image(tmp);
            tmp = atlas1.createSprite("broken_wire");
            broken_wires[i] = new Image(tmp);
        }
        // 背景
        Sprite tmp = atlas1.createSprite("bg");
        bg1 = new Image(tmp);
        stage.addActor(bg1);
        tmp = atlas1.createSprite("bg");
        bg2 = new Image(tmp);
        stage.addActor(bg2);
        // Two copies of the background, stacked 800 apart, so the scroll action in move can wrap
        // one behind the other.
        bg2.setPosition(0, -800);

        // group1 is added between the background and the mask group2, so the mask draws over the
        // wires.
        stage.addActor(group1);
        // 遮罩
        tmp = atlas1.createSprite("mask");
        mask1 = new Image(tmp);
        group2.addActor(mask1);
        tmp = atlas1.createSprite("mask");
        mask2 = new Image(tmp);
        // The second mask sits 800 above the first, and the two move together as group2.
        mask2.setPosition(0, 800);
        group2.addActor(mask2);

        stage.addActor(group2);

        tmp = atlas2.createSprite("scoreboard");
        scoreBoard = new Image(tmp);
        scoreBoard.setPosition(10,720);
        stage.addActor(scoreBoard);

        // 计分
        scoreShowGroup = new Group();
        stage.addActor(scoreShowGroup);
        scoreShow = new ScoreShow(3);
        scoreShow.setPosition(185,725);
        scoreShowGroup.addActor(scoreShow);

        // 暂停
        Sprite tmp1 = atlas2.createSprite("stopup");
        Sprite tmp2 = atlas2.createSprite("stopdown");
        pause = new ImageButton(new TextureRegionDrawable(tmp1),new TextureRegionDrawable(tmp2));
        pause.setPosition(391,710);
        pause.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only pauses a running level; the isPause check ignores a second press while the
                // pause is already showing.
                if(!isFinish && !isPause) {
                    SoundEffectManager.getInstance().playSound("button");
                    GameManager.getInstance().pause();
                }
                super.clicked(event, x, y);
            }
        });
        stage.addActor(pause);

        // 进度条
        progressBar.setSize(400,23);
        progressBar.setPosition(40,680);
        stage.addActor(progressBar);

        // 左侧区域,0-160
        leftBtn = new Actor();
        leftBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The isFinish check stops taps after the level ends; leftDown also checks
                // canPress and whether the wire is already cut.
                if (!isFinish) {
                    leftDown();
                }

                super.clicked(event, x, y);
            }
        });
        leftBtn.setPosition(0,160);
        leftBtn.setSize(160,160);
        stage.addActor(leftBtn);

        // 中部区域,160-320
        centerBtn = new Actor();
        centerBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isFinish) {
                    centerDown();
                }

                super.clicked(event, x, y);
            }
        });
        centerBtn.setPosition(160,160);
        centerBtn.setSize(160,160);
        stage.addActor(centerBtn);

        // 右侧区域,320-480
        rightBtn = new Actor();
        rightBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isFinish) {
                    rightDown();
                }

                super.clicked(event, x, y);
            }
        });
        rightBtn.setPosition(320,160);
        rightBtn.setSize(160,160);
        stage.addActor(rightBtn);

        // 引导
        guideGroup = new Group();
        // Covers the whole window and is added last, so it sits above the tap areas and takes the
        // first tap anywhere, which ends the guide.
        guideGroup.setBounds(0,0,StaticValue.WINDOW_WIDTH,StaticValue.WINDOW_HEIGHT);
        stage.addActor(guideGroup);
        // 点击关闭
        guideGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                guideEnd();
            }
        });
        //引导遮罩
        guideMask1 = new Image(atlas1.createSprite("guide_mask"));
        guideMask1.setSize(StaticValue.WINDOW_WIDTH,StaticValue.WINDOW_HEIGHT);
        guideGroup.addActor(guideMask1);
        // 手指
        guideHand = new Image(atlas2.createSprite("guide_hand"));
        guideGroup.addActor(guideHand);
        guideHand.setRotation(100f);
        // 文本提示1
        guideWord1 = new Image(atlas2.createSprite("guide_word"));
        guideGroup.addActor(guideWord1);
        guideWord1.setPosition(240 - guideWord1.getWidth() / 2,692);
    }

    // 按电线类型变换一次三位数的顺序
    private int transOnce(int type,int value) {
        // Reads digits from the unchanged value and writes them into newValue, so digit k of the
        // output, from the left, is the digit of value at left-to-right position type[k]. The
        // expression 4 - d turns that left-to-right position into getI's right-to-left one.
        // Example: type 213 applied to 132 takes digits 3, 1, 2, giving 312.
        int newValue = value;
        newValue = setI(newValue,3,getI(value,4 - getI(type,3)));
        newValue = setI(newValue,2,getI(value,4 - getI(type,2)));
        newValue = setI(newValue,1,getI(value,4 - getI(type,1)));
        return newValue;
    }

    // 获得 num 的第 pos 位，逆序
    private int getI(int num,int pos) {
        // pos counts from the units digit starting at 1. For example, getI(132, 3) divides twice
        // to get 1, and getI(132, 1) returns 2. Callers only pass 1 to 3.
        int newValue = num;
        for(int i = pos; i != 1; i--) {
            newValue /= 10;
        }
        return newValue % 10;
    }

    // 设置 num 的第 pos 位为 value，逆序
    private int setI(int num,int pos,int value) {
        // Drops the lowest pos digits, appends value's last digit, then re-appends the pos - 1
        // lower digits of num, so only the digit at pos changes. Example: setI(123, 2, 5) goes 1,
        // then 15, then 153.
        int newValue = num;
        for(int i = pos; i != 0; i--) {
            newValue /= 10;
        }
        newValue *= 10;
        newValue += value % 10;
        for(int i = pos - 1; i != 0; i--) {
            newValue *= 10;
            newValue += getI(num,i);
        }
        return newValue;
    }

    /**
     * Builds a one-wire demo round with the same reset steps as newRound, but with a fixed wire3
     * image, and leaves result at 123. The demo loop cuts right, then left, then center. That
     * matches 231, the type getImageByType draws as wire3: 123 through 231 gives digits 2, 3, 1.
     */
    public void guideAction() {
        bg1.setPosition(0,0);
        bg2.setPosition(0,-800);
        group1.setPosition(0,0);
        group1.clear();
        for(int i = 0;i < 3;i++) {
            good_wires[i].remove();
            broken_wires[i].remove();
        }
        // Cutting stays off during the demo, so taps on the tap areas do nothing until a round has
        // scrolled in.
        disableBtn();
        group2.clearActions();
        group2.setPosition(0,-100);

        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_cut_wire");
        // 上部盒子的第一根电线
        Sprite tmp = atlas1.createSprite("wire1");
        wire1 = new Image(tmp);
        group1.addActor(wire1);
        tmp = atlas1.createSprite("front_box");
        front_box = new Image(tmp);
        group1.addActor(front_box);
        for(int i = 0;i < 3;i++) {
            group1.addActor(good_wires[i]);
            group1.addActor(broken_wires[i]);
            good_wires[i].setVisible(true);
            broken_wires[i].setVisible(false);
        }
        tmp = atlas1.createSprite("back_box");
        back_box = new Image(tmp);
        group1.addActor(back_box);
        tmp = atlas1.createSprite("wire3");
        Image wire = new Image(tmp);
        group1.addActor(wire);

        front_box.setPosition(front_box_pos_x,front_box_pos_y);
        wire1.setPosition(wire1_pos_x,wire1_pos_y);
        // The single demo wire hangs one height below wire1, just as wire 0 does in randomWires.
        wire.setPosition(0,wire1_pos_y - height);
        result = initValue;

        float[] back_wire_pos_x = new float[]{104,227.5f,351};
        for(int i = 0; i < 3; i++) {
            good_wires[i].setPosition(back_wire_pos_x[i],wire1_pos_y - height - 105);
            broken_wires[i].setPosition(back_wire_pos_x[i],wire1_pos_y - height - 105);
            broken_wires[i].setVisible(false);
        }
        back_box.setPosition(back_box_pos_x,wire1_pos_y - height - 162 - 105);
        // 左中右的编号
        float[] num_pos_xs = new float[]{90,220,340};
        tmp = atlas1.createSprite("1");
        num1 = new Image(tmp);
        num1.setPosition(num_pos_xs[0],500f);
        group1.addActor(num1);
        tmp = atlas1.createSprite("2");
        num2 = new Image(tmp);
        num2.setPosition(num_pos_xs[1],500f);
        group1.addActor(num2);
        tmp = atlas1.createSprite("3");
        num3 = new Image(tmp);
        num3.setPosition(num_pos_xs[2],500f);
        group1.addActor(num3);

        group1.setPosition(0,40);
        cutAction();
    }

    // 动作执行剪电线
    public void cutAction() {
        // Starts a loop driven by one-off Actions on guideGroup. It resets all wires; after 1 s
        // cutAction3 cuts the right wire, after 0.5 s cutAction1 the left, after 0.5 s cutAction2
        // the center, and 0.5 s later the loop returns here. Each Action returns false and removes
        // itself once its delay passes, so only one step is pending at a time.
        for(int i = 0;i < 3;i++) {
            good_wires[i].setVisible(true);
            broken_wires[i].setVisible(false);
        }
        guideHand.setVisible(false);
        guideGroup.addAction(new Action() {
            float time = 0f;
            float delay = 1f;

            @Override
            public boolean act(float delta) {
                time += delta;
                if(time > delay) {
                    cutAction3();
                    guideGroup.removeAction(this);
                }
                return false;
            }
        });
    }

    public void cutAction1() {
        guideHand.setVisible(true);
        // The hand moves to x 420, 540 and 670 for the left, center and right steps, keeping y at
        // -240.
        guideHand.setPosition(420,-240);
        good_wires[0].setVisible(false);
        broken_wires[0].setVisible(true);
        guideGroup.addAction(new Action() {
            float time = 0f;
            float delay = 0.5f;
            @Override
            public boolean act(float delta) {
                time += delta;
                if(time > delay) {
                    cutAction2();
                    guideGroup.removeAction(this);
                }
                return false;
            }
        });
    }

    public void cutAction2() {
        guideHand.setVisible(true);
        guideHand.setPosition(540,-240);
        good_wires[1].setVisible(false);
        broken_wires[1].setVisible(true);
        guideGroup.addAction(new Action() {
            float time = 0f;
            float delay = 0.5f;
            @Override
            public boolean act(float delta) {
                time += delta;
                if(time > delay) {
                    cutAction();
                    guideGroup.removeAction(this);
                }
                return false;
            }
        });
    }

    public void cutAction3() {
        guideHand.setVisible(true);
        guideHand.setPosition(670,-240);
        good_wires[2].setVisible(false);
        broken_wires[2].setVisible(true);
        guideGroup.addAction(new Action() {
            float time = 0f;
            float delay = 0.5f;
            @Override
            public boolean act(float delta) {
                time += delta;
                if(time > delay) {
                    cutAction1();
                    guideGroup.removeAction(this);
                }
                return false;
            }
        });
    }

    // 关闭引导
    public void guideEnd() {
        // Once guideGroup is removed from the stage, the stage no longer acts it, so the pending
        // demo Action never fires and the loop stops. The wires are reset so the demo's cut state
        // does not carry into the first round.
        guideGroup.remove();
        guideGroup = null;
        for(int i = 0;i < 3;i++) {
            good_wires[i].setVisible(true);
            broken_wires[i].setVisible(false);
        }
        Go321();
    }

    /**
     * 新的一轮,产生新的电线的数量和移动速度
     */
    private void newRound() {
        // 暂停，防止游戏早早结束
        accumulator.setValue(config.getTimeout());
        // The countdown restarts from the full timeout but stays paused until move finishes
        // scrolling, so scroll time never counts against the player.
        accumulator.setIncrease(false);
        accumulator.pause(); // 暂停
        initValue = 123; // 默认为初始值
        // roundCount is read before the increment, so the first round uses index 0 (1 wire at 200
        // px/s) and the sixth uses index 5 (6 wires at 480 px/s). judgeResult calls success once
        // roundCount reaches wireNums.length, so no seventh read of the arrays happens.
        wireNum = wireNums[roundCount];
        speed = speeds[roundCount];
        roundCount++;

        // loseLayer exists only after a defeat has shown it.
        if(loseLayer != null) {
            loseLayer.remove();
        }

        bg1.setPosition(0,0);
        bg2.setPosition(0,-800);
        group1.setPosition(0,0);
        // Everything in group1 is rebuilt each round. The shared wire images are detached first,
        // then re-added so they draw after the front box and before the back box.
        group1.clear();
        for(int i = 0;i < 3;i++) {
            good_wires[i].remove();
            broken_wires[i].remove();
        }
        // Cutting stays off until the scroll ends. group2 drops any unfinished slide and returns
        // to y -100 so move can slide it again.
        disableBtn();
        group2.clearActions();
        group2.setPosition(0,-100);

        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_cut_wire");
        // 上部盒子的第一根电线
        Sprite tmp = atlas1.createSprite("wire1");
        wire1 = new Image(tmp);
        group1.addActor(wire1);
        tmp = atlas1.createSprite("front_box");
        front_box = new Image(tmp);
        group1.addActor(front_box);
        for(int i = 0;i < 3;i++) {
            group1.addActor(good_wires[i]);
            group1.addActor(broken_wires[i]);
            good_wires[i].setVisible(true);
            broken_wires[i].setVisible(false);
        }
        tmp = atlas1.createSprite("back_box");
        back_box = new Image(tmp);
        group1.addActor(back_box);

        // 生成，电线的数组
        randomWires(wireNum);

        // 左中右的编号
        float[] num_pos_xs = new float[]{90,220,340};
        tmp = atlas1.createSprite("1");
        num1 = new Image(tmp);
        num1.setPosition(num_pos_xs[0],500f);
        group1.addActor(num1);
        tmp = atlas1.createSprite("2");
        num2 = new Image(tmp);
        num2.setPosition(num_pos_xs[1],500f);
        group1.addActor(num2);
        tmp = atlas1.createSprite("3");
        num3 = new Image(tmp);
        num3.setPosition(num_pos_xs[2],500f);
        group1.addActor(num3);

        // Applied after the reset to 0 above, so every round starts with group1 at y -30.
        group1.translate(0,-30);
    }

    // 传入电线的个数,然后随机生成的电线的顺序
    private void randomWires(int size) {
        // A type equal to the previous one is rejected, and i-- retries the same index, so
        // wireList never holds two equal neighbours. With five types, each retry succeeds with
        // probability 4/5.
        wires = new Image[size];
        wireList.clear();
        TextureAtlas atlas1 = ResourceManager.getInstance().getTextureAtlas("thief_cut_wire");

        for(int i = 0; i < size; i++) {
            // 随机生成数字
            int type = types[(int)(Math.random() * types.length)];
            // 判断是否与上一个重复
            if(wireList.size() > 0) {
                if(wireList.get(wireList.size() - 1) != type) {
                    wireList.add(type);
                    wires[i] = getImageByType(atlas1,type);
                } else i--; // 重来
            } else {
                wireList.add(type);
                wires[i] = getImageByType(atlas1,type);
            }
        }

        front_box.setPosition(front_box_pos_x,front_box_pos_y);
        wire1.setPosition(wire1_pos_x,wire1_pos_y);

        // Debug output of initValue before any transform.
        System.out.println("\ufffd\u4efb\u01f0\ufffd\ufffd\u05b5:" + initValue);
        for(int i = 0; i < size; i++) {
            // Each wire hangs one height lower than the one above, starting one height under
            // wire1.
            wires[i].setPosition(pos_x,wire1_pos_y - height * (i+1));
            group1.addActor(wires[i]);
            // 在变换一次
            initValue = transOnce(wireList.get(i),initValue);
            System.out.println("\ufffd\u4efb\ufffd\ufffd\ufffd\u05b5:" + initValue);
        }

        result = initValue;

        float[] back_wire_pos_x = new float[]{104,227.5f,351};
        for(int i = 0; i < 3; i++) {
            // The good wires hang 105 below the last stacked wire: at y 516 - 318 - 105 = 93 for
            // one wire, and 516 - 1908 - 105 = -1497 for six.
            good_wires[i].setPosition(back_wire_pos_x[i],wire1_pos_y - height * size - 105);
            broken_wires[i].setPosition(back_wire_pos_x[i],wire1_pos_y - height * size - 105);
            broken_wires[i].setVisible(false);
        }
        // The back box sits a further 162 below the good wires.
        back_box.setPosition(back_box_pos_x,wire1_pos_y - height * size - 162 - 105);

        // 爆炸效果，放在下面盒子的位置
        Sprite tmp = atlas1.createSprite("boom2");
        boom2 = new Image(tmp);
        group1.addActor(boom2);
        boom2.setVisible(false);
        tmp = atlas1.createSprite("boom1");
        boom1 = new Image(tmp);
        boom1.setVisible(false);
        group1.addActor(boom1);
        boom2.setPosition(0,wire1_pos_y - height * size - 162 - 105);
        boom1.setPosition(0,wire1_pos_y - height * size - 162 - 105);

        // 定时延迟开始移动电线
        TimerManager.getInstance().addTimer(new Timer(waitTime,new TimerCallback() {
            @Override
            public void OnTimer() {
                move();
            }
        }));
    }

    private void move() {
        // Scrolls in two stages. First the mask group2 slides down 280 pixels; then group1 rises
        // until the back box is in view while the background scrolls. Both durations divide
        // distance by speed, so motion runs at speed pixels per second. Example at 200 px/s with
        // one wire: the mask takes 1.4 s, then group1 rises 318 - 248 = 70 pixels in 0.35 s.
        MoveByAction m1 = new MoveByAction() {
            @Override
            protected void end() {
                super.end();
                MoveByAction m = new MoveByAction() {
                    @Override
                    protected void end() {
                        // Cutting is allowed and the countdown resumed only once the wires arrive;
                        // clearing bg1's actions then stops the background scroll.
                        enableBtn();
                        accumulator.resume(); // 继续计时
                        bg1.clearActions();
                        super.end();
                    }
                };
                m.reset();
                m.setAmount(0,wires.length * height - 248);
                m.setDuration((wires.length * height - 248) / speed);
                group1.addAction(m);
                // 开始移动背景
                bg1.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        bg1.translate(0,speed * delta);
                        bg2.translate(0,speed * delta);
                        if(bg1.getY() >= 800) {
                            bg1.setY(bg2.getY() - 800);
                        }
                        if(bg2.getY() >= 800) {
                            bg2.setY(bg1.getY() - 800);
                        }

                        return false;
                    }
                });
            }
        };
        m1.reset();
        m1.setAmount(0,-280); // 向下移动
        m1.setDuration(280 / speed);
        group2.addAction(m1);

    }

    // 根据电线类型来返回指定的图片类型
    private Image getImageByType(TextureAtlas atlas,int type) {
        // Two images cover four types by horizontal flipping. Mirroring a wire swaps left and
        // right, which turns 132 into 213 and 231 into 312, while 321 has its own image. The
        // default branch only logs and returns null, and no entry of types reaches it.
        Image tmp = null;
        switch (type) {
            // 直接变换 2-13
            case type2 : {
                Sprite tmpS;
                tmpS = atlas.createSprite("wire2");
                tmp = new Image(tmpS);
            }
            break;
            // 同2 翻转 213
            case type3 : {
                Sprite tmpS;
                tmpS = atlas.createSprite("wire2");
                tmpS.flip(true,false);
                tmp = new Image(tmpS);
            }
            break;
            // 同3 直接变换 231
            case type4 : {
                Sprite tmpS;
                tmpS = atlas.createSprite("wire3");
                tmp = new Image(tmpS);
            }
            break;
            // 同3 翻转 312
            case type5 : {
                Sprite tmpS;
                tmpS = atlas.createSprite("wire3");
                tmpS.flip(true,false);
                tmp = new Image(tmpS);
            }
            break;
            // 同4 直接变换 321
            case type6 : {
                Sprite tmpS;
                tmpS = atlas.createSprite("wire4");
                tmp = new Image(tmpS);
            }
            break;

            default:{
                System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0374\ufffd\ufffd\udb4e\udf3b\ufffd\u0221Image\u02a7\ufffd\ufffd!");
            }

        }

        return tmp;
    }


    @Override
    public void initLevel() {
        // Starts in guide mode: the countdown is loaded but paused, the mask is hidden, and the
        // pause button stays untouchable until gameStart.
        super.initLevel();

        // 暂停，防止游戏早早结束
        accumulator.setValue(config.getTimeout());
        accumulator.setIncrease(false);
        accumulator.pause(); // 暂停

        group2.setVisible(false);
        pause.setTouchable(Touchable.disabled);

        guideAction();
    }

    @Override
    public void gameStart() {
        // Re-enables pause, shows the mask and starts round one; roundCount and successCount begin
        // at 0 from their field initializers.
        pause.setTouchable(Touchable.enabled);
        isGameStart = true;
        group2.setVisible(true);

        newRound();
    }
    // 指定电线掉落
    private void break_wire(int pos) {
        // pos is 1-based (1 left, 2 center, 3 right) and indexes the arrays at pos - 1.
        broken_wires[pos - 1].setVisible(true);
        good_wires[pos - 1].setVisible(false);
    }
    // 判断结果
    private void judgeResult() {
        // 能剪3次才开始执行
        if(idx == 3) {
            // Stops the countdown as soon as the third cut lands. num rebuilds a three-digit
            // number from the cut orders (rs {3, 1, 2} gives 312) and compares it with result.
            accumulator.pause();

            int num = rs[0] * 100 + rs[1] * 10 + rs[2];
            if(result == num) {
                // 成功(切断)一次
                successCount++;
                // 更新分数
                scoreShow.setValue(successCount);
                actionScoreShow();
                // After all six rounds the level is won; otherwise the next round starts after 2
                // s, with the countdown still paused.
                if(roundCount == wireNums.length) {
                    success();
                } else {
                    // 延迟
                    TimerManager.getInstance().addTimer(new Timer(2f,new TimerCallback() {
                        @Override
                        public void OnTimer() {
                            newRound();
                        }
                    }));
                }

            } else {
                defeat();
            }
        }
    }

    // 电线爆炸
    private void boomAction() {
        // Clearing group1's actions stops any scroll still running. boom1 fades from alpha 1 to 0
        // over one second (half opacity at 0.5 s), while boom2 stays visible.
        SoundEffectManager.getInstance().playSound("car_die");
        group1.clearActions();
        boom1.setVisible(true);
        boom2.setVisible(true);
        // 特效1
        group1.addAction(new Action() {
            float delay = 1f;
            float time = 0f;
            @Override
            public boolean act(float delta) {
                time += delta;
                boom1.setColor(1,1,1,Math.max(0,1 - time / delay));
                if(time > delay) {
                    boom1.setVisible(false);
                    group1.removeAction(this);
                }
                return false;
            }
        });

        // 震动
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

                                };
                                mba4.setDuration(0.1f);
                                mba4.setAmountY(20);
                                group1.addAction(mba4);
                                super.end();
                            }
                        };
                        mba3.setDuration(0.1f);
                        mba3.setAmountY(-20);
                        group1.addAction(mba3);
                        super.end();
                    }
                };
                mba2.setDuration(0.1f);
                mba2.setAmountY(20);
                group1.addAction(mba2);
                super.end();
            }
        };
        mba1.setDuration(0.1f);
        mba1.setAmountY(-20);
        group1.addAction(mba1);
    }

    // 激活剪线按钮
    private void enableBtn() {
        // Opens a new cutting phase. The cut counter and per-wire flags are reset here, when the
        // scroll ends, rather than in newRound.
        canPress = true;
        idx = 0;
        isLeftBroken = false;
        isCenterBroken = false;
        isRightBroken = false;
    }
    // 禁用剪线按钮
    private void disableBtn() {
        canPress = false;
    }

    private void leftDown() {
        // Each wire can be cut once per round, and its cut number is the next idx. The hundreds
        // digit of result must equal that number; result 312, for example, needs the left wire cut
        // third. A match goes to judgeResult, which acts only on the third cut, and a mismatch
        // ends the level through defeat at once.
        if(canPress && !isLeftBroken) {
            isLeftBroken = true;
            break_wire(1);

            rs[0] = ++idx;
            // 开始判断
            if(result / 100 == rs[0]) {
                // 对
                judgeResult();
            } else {
                // 错
                defeat();
            }
        }
    }

    private void centerDown() {
        if(canPress && !isCenterBroken) {
            isCenterBroken = true;
            break_wire(2);

            // Checks the tens digit of result; for 312, (312 % 100) / 10 = 1, so the center wire
            // must be cut first.
            rs[1] = ++idx;
            // 开始判断
            if((result % 100) / 10 == rs[1]) {
                // 对
                judgeResult();
            } else {
                // 错
                defeat();
            }
        }
    }

    private void rightDown() {
        if(canPress && !isRightBroken) {
            isRightBroken = true;
            break_wire(3);

            // Checks the units digit of result; for 312, the right wire must be cut second.
            rs[2] = ++idx;
            // 开始判断
            if(result % 10 ==rs[2]) {
                // 对
                judgeResult();
            } else {
                // 错
                defeat();
            }
        }

    }

    @Override
    public void renderLevel(float deltaTime) {
        // While paused, neither the stage nor the countdown advances, which also freezes the
        // scroll, guide and shake actions. stage.act() with no argument uses libGDX's frame delta
        // capped at 1/30 s, while the accumulator is stepped with deltaTime.
        if(stage != null) {
            // 清理屏幕
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            super.renderLevel(deltaTime);
            // 步进
            if(!isPause) {
                stage.act();
                accumulator.step(deltaTime);
                // Shows remaining time as a percent; for example, 2.5 s left of a 10 s timeout
                // gives 25.
                progressBar.setPercent(accumulator.getValue() / config.getTimeout() * 100);
            }
            // 结束
            if(!isFinish) {
                // The check runs every frame, even while paused, but the value only drops when
                // stepped. It is clamped to 0, and defeat sets isFinish, so this fires once.
                if(accumulator.getValue()  <= 0) {
                    accumulator.setValue(0);
                    defeat();
                    // 开始爆炸
                }
            } else {
                // After the level finishes, only the pause layer keeps acting.
                if(pauseLayer != null) {
                    pauseLayer.act(deltaTime);
                }
            }
            stage.draw();
        }
    }

    // 只销毁电线图片相关的资源即可
    @Override
    public void destroyLevel() {
        // Drops the per-round wire references. The atlases are released only when performance is
        // set to low; otherwise they stay loaded in ResourceManager.
        super.destroyLevel();
        wires = null;
        wireList = null;
        // 释放游戏图片资源
        if(GameManager.getInstance().getPerformance() == GameManager.PERFORMANCE_LOW) {
            ResourceManager.getInstance().releaseTextureAtlas("thief_cut_wire");
            ResourceManager.getInstance().releaseTextureAtlas("thief_common");
        }
    }

    // 此内部定时器没有暂停的问题，因为先暂停accumulator，在执行动作的！
    // 游戏失败
    private void defeat() {
        // Runs once, guarded by isFinish. It plays the explosion and freezes the countdown, shows
        // LoseLayer after 2 s, and passes a GameResult with the grade to GameManager after 4 s.
        if(!isFinish) {
            boomAction();
            System.out.println("\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd");
            isFinish = true;
            accumulator.pause();
            // 定时，生成失败层
            TimerManager.getInstance().addTimer(new Timer(2f,new TimerCallback() {
                @Override
                public void OnTimer() {
                    loseLayer = new LoseLayer();
                    stage.addActor(loseLayer);
                }
            }));

            // Runs before the timers fire, so evaluate_level is already set when the GameResult is
            // built.
            evaluate();

            // 延迟下个关卡的登场
            TimerManager.getInstance().addTimer(new Timer(4f,new TimerCallback() {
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

    // 游戏成功，不做处理,除了标注成功外，其他什么都没有
    private void success() {
        // Follows the same finish path as defeat but without the explosion or lose layer, and
        // reports after 0.5 s.
        if(!isFinish) {
            System.out.println("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd");
            isFinish = true;
            accumulator.pause();

            evaluate();

            TimerManager.getInstance().addTimer(new Timer(0.5f,new TimerCallback() {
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

    // 评分,成功的次数
    private void evaluate() {
        // Checks thresholds from S down to E and takes the first one successCount meets; counts
        // below E still get E. For instance, if S needed 6 and A needed 5, five successes would
        // give A.
        if(successCount >= config.getEvaluateS()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_S;
        } else if(successCount >= config.getEvaluateA()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_A;
        } else if(successCount >= config.getEvaluateB()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_B;
        } else if(successCount >= config.getEvaluateC()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_C;
        } else if(successCount >= config.getEvaluateD()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_D;
        } else if(successCount >= config.getEvaluateE()) {
            evaluate_level = StaticValue.EVALUATE_LEVEL_E;
        } else evaluate_level = StaticValue.EVALUATE_LEVEL_E;
    }

    @Override
    public void pause() {
        // Pauses both the countdown and TimerManager, so pending round and result timers wait too.
        if(!isPause) {
            TimerManager.getInstance().pause();
            accumulator.pause();
            System.out.println("\ufffd\ufffd\u0363");
        }
        super.pause();
    }

    @Override
    public void resume() {
        if(isPause) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd");
            // The countdown resumes only while cutting is open and the round's cuts are not all
            // made, so pausing during the guide, the wire scroll or the gap between rounds doesn't
            // start the clock.
            if(!isFinish && canPress && idx < 3) {
                accumulator.resume();
            }
            TimerManager.getInstance().resume();
        }
        super.resume();
    }

    @Override
    public void onBack() {
        // Back toggles the pause while the level runs and does nothing once it has finished.
        if(!isFinish) {
            if (isPause) {
                resume();
            } else {
                pause();
            }
        }
    }

    // 分数的缩放动作
    private void actionScoreShow() {
        actionScoreShowOn();
    }

    private void actionScoreShowOn() {
        // Scales the score group to 1.1 over 0.1 s about (100, 750), and its end() then chains
        // actionScoreShowOff back to 1, giving a 0.2 s pulse for each success.
        scoreShowGroup.setOrigin(100,750);
        ScaleToAction sta = new ScaleToAction() {
            @Override
            protected void end() {
                actionScoreShowOff();
                super.end();
            }
        };
        sta.setScale(1.1f);
        sta.setDuration(0.1f);
        scoreShowGroup.addAction(sta);
    }

    private void actionScoreShowOff() {
        ScaleToAction sta = new ScaleToAction() {
            @Override
            protected void end() {
                super.end();
            }
        };
        sta.setScale(1f);
        sta.setDuration(0.1f);
        scoreShowGroup.addAction(sta);
    }

}
