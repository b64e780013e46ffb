/*
 * Mutable integer 2D point with a copying constructor.
 */
package com.zenvonia.thief.entities.common;

public class KVec {
	public int x;
	public int y;
	
	public KVec(KVec v){
		x = v.x;
		y = v.y;
	}
	
	public KVec(int _x, int _y){
		x = _x;
		y = _y;
	}
}
