/*
 * An exit-confirmation dialog for the menu screen: a full-screen nine-patch mask, a title image
 * and three buttons. The yes and more-games buttons only set flags on the parent MenuScreen
 * (gameFinish, moreGameBtnDown), and the menu screen acts on them. The no button calls hide.
 * show() picks one of two layouts: when ads are on, a network is available and the platform's
 * small full-screen ad is ready, it sends messages to the platform handler, spreads the dialog to
 * the top and bottom edges, and registers a close listener that hides the dialog. Otherwise the
 * dialog is grouped in the middle of the screen. isShow guards show and hide, so repeated calls do
 * nothing.
 */
package com.zenvonia.thief.entities.common;

import android.os.Message;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvonia.thief.singleton.GameManager;
import com.zenvonia.thief.singleton.SoundEffectManager;
import com.zenvonia.thief.utils.FlurryCounter;
import com.zenvonia.thief.utils.StaticValue;
import com.zenvonia.thief.views.MenuScreen;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class KExitGame extends Group {
	private MenuScreen parent;
	private KImage mask;
	private Image exitStr;
	private ImageButton yes,no,moregame;
	private boolean isShow = false;
	public KExitGame(TextureAtlas atlas,MenuScreen parent) {
		super();
		this.parent = parent;
		mask = new KImage(atlas.createPatch("mask"));
		// The mask covers the whole window behind the dialog.
		mask.setBounds(0, 0, StaticValue.WINDOW_WIDTH, StaticValue.WINDOW_HEIGHT);
		addActor(mask);
		Sprite tmp1 = atlas.createSprite("exit_str");
		
		exitStr = new Image(tmp1);
		addActor(exitStr);
		
		tmp1 = atlas.createSprite("exit_yes_up");
		Sprite tmp2 = atlas.createSprite("exit_yes_down");
		
		yes = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		yes.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				// Exiting is left to the menu screen, which reads this flag.
				KExitGame.this.parent.gameFinish = true;
			}
		});
		addActor(yes);
		
		tmp1 = atlas.createSprite("exit_no_up");
		tmp2 = atlas.createSprite("exit_no_down");
		
		no = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		no.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundEffectManager.getInstance().playSound("button");
				hide();
			}
		});
		addActor(no);
		
		tmp1 = atlas.createSprite("exit_moregame_up");
		tmp2 = atlas.createSprite("exit_moregame_down");
		
		moregame = new ImageButton(new TextureRegionDrawable(tmp1),
				new TextureRegionDrawable(tmp2));
		moregame.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundEffectManager.getInstance().playSound("button");
				//moregame
				if (GameManager.getInstance().hasMoreGame()) {
					FlurryCounter.flurryLogViewMoreGame();
					KExitGame.this.parent.moreGameBtnDown = true;
				} else {
					System.out.println("MoreGame\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
				super.clicked(event, x, y);
			}
		});
		addActor(moregame);
		// The dialog starts hidden; its visibility changes only through show and hide.
		setVisible(false);
	}
	public boolean isShow() {
		return isShow;
	}

	public void show() {
		if (!isShow) {
			isShow = true;
			if (GameManager.getInstance().isHasAd() && GameManager.getInstance().hasNetwork() && Platform.isFullScreenSmallIsReady()) {
				Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(6);
				// Top-and-bottom layout used while the ad is shown: title at y 650, buttons at y
				// 50, centred on x 90, 240 and 390. A 120-wide button centred on 90 starts at x
				// 30.
				exitStr.setPosition(240-exitStr.getWidth()/2, 650);
				yes.setPosition(90-yes.getWidth()/2, 50);
				moregame.setPosition(240-moregame.getWidth()/2, 50);
				no.setPosition(390-no.getWidth()/2, 50);
				FlurryCounter.flurryLogViewDoodleAdsShow();
				Message msg = Platform.getHandler(GameManager.getInstance().getActivity())
				.obtainMessage(17,true);
				Platform.getHandler(GameManager.getInstance().getActivity()).sendMessage(msg);
				// Closing the ad also closes the dialog, and hide then sends its own handler
				// messages.
				Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
				    @Override
				    public void onFullSCreenClosed(){
				    	hide();
				    }                   
				});   
			} else {
				// Middle layout without an ad: title at y 420, buttons at y 260, on the same x
				// centres.
				exitStr.setPosition(240-exitStr.getWidth()/2, 420);
				yes.setPosition(90-yes.getWidth()/2, 260);
				moregame.setPosition(240-moregame.getWidth()/2, 260);
				no.setPosition(390-no.getWidth()/2, 260);
			}
			setVisible(true);
		}
	}
	public void hide() {
		if (isShow) {
			isShow = false;
			setVisible(false);
			// These messages are sent on every hide while ads are on, whether or not show took the
			// ad branch.
			if (GameManager.getInstance().isHasAd()) {
				Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(16);
				Platform.getHandler(GameManager.getInstance().getActivity()).sendEmptyMessage(5);
			}
		}
	}
}
