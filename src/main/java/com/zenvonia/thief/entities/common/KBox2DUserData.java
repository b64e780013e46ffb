package com.zenvonia.thief.entities.common;

/**
 * User data of a light's Box2D body: the light it belongs to and its state, "lighton" or
 * "lightoff".
 */
public class KBox2DUserData {
	public KLight light;
	public String info;
}
