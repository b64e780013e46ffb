// Stand-in for the Spine runtime's Skeleton: keeps its data and the position it is given; it
// has no bones to transform.
package com.esotericsoftware.spine;

public class Skeleton {
	SkeletonData data;
	float x, y;

	public Skeleton(SkeletonData data) {
		this.data = data;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void updateWorldTransform() {
	}
}
