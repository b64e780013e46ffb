/*
 * Describes one fixture: its Box2D shape type, density, friction, restitution, collision-filter
 * bits, sensor flag and polygons. The polygon list starts empty, and numPolygons is a separate
 * field from that list.
 */
package com.zenvonia.kengine.physics;

import com.badlogic.gdx.physics.box2d.Shape;

import java.util.ArrayList;
import java.util.List;

class FixtureInfo {
	public Shape.Type type;
	public float density;
	public float friction;
	public float restitution;
	public short filter_categoryBits;
	public short filter_maskBits;
	public short filter_groupIndex;
	public boolean isSensor;
	public int numPolygons;
	public List<PolygonInfo> polygons;
	public FixtureInfo() {
		polygons = new ArrayList<PolygonInfo>();
	}
}
