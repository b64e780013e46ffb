/*
 * Sends analytics events to Flurry, using a category name (stage, buy, view or LTO) as the event
 * name. Each public helper builds one parameter name and value from its argument and passes them
 * to flurryLog. flurryLog wraps them in a single-entry map and calls FlurryAgent.logEvent. Every
 * call is skipped when GameManager reports a desktop run, so the Android SDK is not touched there.
 * Stage helpers take zero-based level ids and report them one-based.
 */
package com.zenvonia.thief.utils;

import com.zenvonia.thief.singleton.GameManager;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryCounter {
	/**主目录*/
	public static String stage = "Stage";                                //目录名字
	public static String playerProgress = "Player Progress";             //用户进度
	public static String stagePass = "StagePass";                        //一星通过了几次
	public static String stagePassNum = "StagePassNum";                  //一星通过的数目
	public static String stageS = "StageS";                              //得到S的通过
	public static String stageSNum = "StageSNum";                        //得到S的数目
	public static String keyUse = "KeyUse";                              //关卡钥匙的使用情况
	/**
	 * Grade keys are used as parameter names by the per-grade stage helpers, with the level as the
	 * value.
	 */
	public static String S = "S";
	public static String A = "A";
	public static String B = "B";
	public static String C = "C";
	public static String D = "D";
	public static String E = "E";
	public static String Fail = "Fail";
	public static String stagePlay = "StagePlay";
	
	/**主目录*/
	public static String buy = "Buy";                                    //目录名字
	public static String coinBuy = "Coin Buy";                           //购买金币的情况
	/**
	 * Indexed directly by the level argument of flurryLogBuyCoinBuy, so valid levels are 0 to 5.
	 */
	public static String[] coinBuyLevel = {"Buy$1.99","Buy$4.99",
		                                   "Buy$9.99","Buy$19.99",
		                                   "Buy$49.99","Buy$99.99"};
	public static String keyBuy = "Key Buy";                             //购买钥匙的情况
	/**
	 * Indexed by flurryLogBuyKeyBuy, so level must be 0 or 1.
	 */
	public static String[] keyBuyLevel = {"Buy 1 key","Buy 3 key"};
	public static String strengthBuy = "HP Buy";                         //购买体力的情况
	/**
	 * Indexed by flurryLogBuyPowerBuy, so level must be 0 or 1.
	 */
	public static String[] strengthBuyLevel = {"Buy 20 HP","Buy 60 HP"};
	
	/**主目录*/
    public static String LTO = "LTO";                                    //目录名字
	public static String view = "View";                                  //目录名字
	public static String moreGameClick = "More Game Click";              //点击moregame
	public static String seven = "Seven";                              //抽奖
	public static String ads_show = "Ads Show";                          //广告显示
	public static String admob_show = "Admob ads show";
	public static String company_ads_show = "Doodle ads show";
	
	
	/**
	 * Builds a new map on every call holding exactly one pair, so each event carries one
	 * parameter. The desktop check here also covers callers that skip their own, such as direct
	 * calls to this method.
	 */
	public static void flurryLog(String info,String paraName,String paraValue){
	  if (!GameManager.getInstance().isDesktop){	
		  Map<String,String> map = new HashMap<String,String>();
		  map.put(paraName, paraValue);
		  FlurryAgent.logEvent(info, map);
	  }
	}
	
	//stage
	public static void flurryLogStageS(int levelId){
		// levelId is zero-based, so levelId 0 is logged as "level1".
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,S,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageA(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,A,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageB(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,B,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageC(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,C,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageD(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,D,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageE(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,E,"level" + (levelId + 1));
	}
	
	public static void flurryLogStageFail(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,Fail,"level" + (levelId + 1));
	}
	
	public static void flurryLogStagePlay(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,stagePlay,"level" + (levelId + 1));
	}
	
	/**
	 * The value has no space before the number: levelId 4 gives "reach level5".
	 */
	public static void flurryLogStagePlayerProgress(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,playerProgress,"reach level" + (levelId + 1));
	}
	
	public static void flurryLogStagePassByOnce(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,stagePass,"pass by once in level" + (levelId + 1));
	}
	
	/**
	 * The level goes into the parameter name, not the value. For example, levelId 2 with times 4
	 * logs StagePassNum3 = "pass use 4 times", so each level gets its own parameter.
	 */
	public static void flurryLogStagePassNum(int levelId,int times){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,stagePassNum + (levelId + 1),"pass use " + times + " times");
	}
	
	public static void flurryLogStageSByOnce(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,stageS,"Get S by once in level" + (levelId + 1));
	}
	
	/**
	 * Follows the same naming as flurryLogStagePassNum: levelId 0 with times 2 gives StageSNum1 =
	 * "Get S use 2 times".
	 */
	public static void flurryLogStageSNum(int levelId,int times){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,stageSNum + (levelId + 1),"Get S use " + times + " times");
	}

	public static void flurryLogStageKeyUse(int levelId){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(stage,keyUse,"Level" + (levelId + 1));
	}
	
	//buy
	public static void flurryLogBuyCoinBuy(int level){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(buy,coinBuy,coinBuyLevel[level]);
	}
	
	public static void flurryLogBuyKeyBuy(int level){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(buy,keyBuy,keyBuyLevel[level]);
	}
	
	public static void flurryLogBuyPowerBuy(int level){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(buy,strengthBuy,strengthBuyLevel[level]);
	}
	
	//view
	public static void flurryLogViewMoreGame(){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(view,moreGameClick,"Moregame Click");
	}
	
	/**
	 * idx is logged as given, with no offset: idx 3 gives "Day3".
	 */
	public static void flurryLogViewSeven(int idx){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(view,seven,"Day" + idx);
	}
	
	/**
	 * Both ad helpers share the "Ads Show" parameter and differ only in the value string.
	 */
	public static void flurryLogViewAdmobAdsShow(){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(view,ads_show,admob_show);
	}
	
	public static void flurryLogViewDoodleAdsShow(){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(view,ads_show,company_ads_show);
	}
	
	public static void flurryLogLTOShow(){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(LTO,"LTO_Show","Show LTO");
	}
	
	public static void flurryLogLTOBuy(){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(LTO,"LTO_buy","Buy LTO");
	}
	
	/**
	 * Unlike the stage helpers, level is not shifted by one: level 2 is logged as "Level2".
	 */
	public static void flurryLogLTOLevel(int level){
		if (!GameManager.getInstance().isDesktop)
		flurryLog(LTO,"LTO_Level","Level" + level);
	}
}
