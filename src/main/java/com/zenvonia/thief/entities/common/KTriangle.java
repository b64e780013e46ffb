/*
 * Stores a triangle as private copies of three corner points plus a settable integer index, and
 * tests whether a point lies inside it. The getters return fresh copies, so callers cannot move
 * the stored corners.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.math.Vector2;

public class KTriangle {
	private int idx;
	
	private Vector2 pointA;
	private Vector2 pointB;
	private Vector2 pointC;
	
	public KTriangle(Vector2 a, Vector2 b, Vector2 c){
		idx = 0;
		pointA = new Vector2();
		pointB = new Vector2();
		pointC = new Vector2();
		
		pointA.x = a.x;
		pointA.y = a.y;
		
		pointB.x = b.x;
		pointB.y = b.y;
		
		pointC.x = c.x;
		pointC.y = c.y;
	}
	public int getIdx(){
		return this.idx;
	}
	public void setIdx(int in){
		this.idx = in;
	}
	
	public Vector2 getA(){
		return new Vector2(pointA);
	}
	public Vector2 getB(){
		return new Vector2(pointB);
	}
	public Vector2 getC(){
		return new Vector2(pointC);
	}
	
	// point-in-triangle test using barycentric coordinates
	public boolean ContainPoint(Vector2 p){
		// Copies are needed because Vector2.sub changes the vector it is called on. For example,
		// A(0,0), B(1,0), C(0,1) and p(0.25,0.25) give u = 0.25 and v = 0.25, whose sum of 0.5
		// puts the point inside. Points on an edge also count as inside.
		Vector2 v0 = getC().sub(pointA);
		Vector2 v1 = getB().sub(pointA);
		Vector2 v2 = new Vector2(p).sub(pointA);
		
		float dot00 = v0.dot(v0);
		float dot01 = v0.dot(v1);
		float dot02 = v0.dot(v2);
		float dot11 = v1.dot(v1);
		float dot12 = v1.dot(v2);
		
		float inverDeno = 1 / (dot00 * dot11 - dot01 * dot01);
		float u = (dot11 * dot02 - dot01 * dot12) * inverDeno;
		if (u < 0 || u > 1) { // if u out of range, return directly
			return false;
		}
		
		float v = (dot00 * dot12 - dot01 * dot02) * inverDeno;
		if (v < 0 || v > 1) { // if v out of range, return directly
			return false;
		}
		
		return u + v <= 1 ;
	}
}
