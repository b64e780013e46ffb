/*
 * Compares two millisecond timestamps by calendar date.
 */
package com.zenvonia.thief.utils;

import java.text.SimpleDateFormat;

public class TimeUtils {
	/**
	 * return:0：同一天
	 *        1: 是第二天
	 *       -1: 其他 */
	public static int isSameDay(long lastTime, long currentTime) {
		 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		 System.out.println(currentTime+":"+
		 sf.format(currentTime)+lastTime+"+"+sf.format(lastTime+(24*60*60*1000)));
		 String last_time = sf.format(lastTime);
		 String current_time = sf.format(currentTime);
		 if (last_time.equals(current_time)){
			 return 0;
		 }
		 else if (current_time.equals(sf.format(lastTime+(24*60*60*1000)))){
			 return 1;
		 }
		 else return -1;
	}
}
