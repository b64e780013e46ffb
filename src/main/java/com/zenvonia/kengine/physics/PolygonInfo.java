/*
 * Holds a vertex count and a flat vertex array; copies clone the array, so they never share it.
 */
package com.zenvonia.kengine.physics;

class PolygonInfo {
	public int numVertexes;
	public float[] vets;
	
	public PolygonInfo() {}
	
	public PolygonInfo(PolygonInfo info) {
		this.numVertexes = info.numVertexes;
		this.vets = info.vets.clone();
	}
}
