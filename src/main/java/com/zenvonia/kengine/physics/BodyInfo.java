/*
 * Holds one body's name, anchor point and fixture list, which starts empty.
 */
package com.zenvonia.kengine.physics;

import java.util.ArrayList;
import java.util.List;

class BodyInfo {
	public String name;
	public float anchorpoint_x;
	public float anchorpoint_y;
	public List<FixtureInfo> fixtures;
	public BodyInfo() {
		fixtures = new ArrayList<FixtureInfo>();
	}
}
