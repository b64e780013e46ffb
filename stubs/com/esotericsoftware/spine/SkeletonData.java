// Stand-in for the Spine runtime's SkeletonData: only the name and scale it was read with; it
// has no bones, slots or animations.
package com.esotericsoftware.spine;

public class SkeletonData {
	String name;
	float scale;

	SkeletonData(String name, float scale) {
		this.name = name;
		this.scale = scale;
	}
}
