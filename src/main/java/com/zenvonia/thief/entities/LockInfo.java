/*
 * Plain record of a level's lock: whether it is locked, its part and index, a lock type code and a
 * needed count, with type constants 0, 1, 2 and 4.
 */
package com.zenvonia.thief.entities;

public class LockInfo{
	public static final int NEED_NONE = 0;
	public static final int NEED_S = 1;
	public static final int NEED_A = 2;
	public static final int NEED_PREV_LEVEL_SUCCESS = 4;
	
	public boolean isLocked;
	public int partId;
	public int idx;
	public int lockType;
	public int needNum;
}
