/*
 * Shared constants: the config file path, the 480 by 800 virtual window size, integer screen ids,
 * button background ids and evaluation grades.
 */
package com.zenvonia.thief.utils;

public class StaticValue {
	
	public static final String CONFIG_FILE_PATH = "data/config/config.xml";
	public static final float WINDOW_WIDTH = 480;
	public static final float WINDOW_HEIGHT = 800;
	public static final boolean STRETCH_MODE = false;
	
	public static final int SCREEN_LOADING = 1;
	public static final int SCREEN_MENU = 2;
	public static final int SCREEN_FIRST_SELECT = 3;
	public static final int SCREEN_SECOND_SELECT = 4;
	public static final int SCREEN_TIP = 5;
	public static final int SCREEN_TUTORIAL = 6;
	public static final int SCREEN_GAME = 7;
	public static final int SCREEN_EVALUATE = 8;
	
	public static final int SCREEN_SHOP = 9;
	public static final int SCREEN_SHOP2 = 10;
	
	public static final int BUTTON_BG_1 = 1;
	public static final int BUTTON_BG_2 = 2;
	public static final int BUTTON_BG_3 = 3;
	
	/**
	 * Grades run from S at 5 down to E at 0, so a higher number means a better result and grades
	 * can be compared numerically.
	 */
	public static final int EVALUATE_LEVEL_S = 5;
	public static final int EVALUATE_LEVEL_A = 4;
	public static final int EVALUATE_LEVEL_B = 3;
	public static final int EVALUATE_LEVEL_C = 2;
	public static final int EVALUATE_LEVEL_D = 1;
	public static final int EVALUATE_LEVEL_E = 0;
	
}
