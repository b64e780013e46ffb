// Stand-in for the Spine runtime's AnimationStateData: only the skeleton data it belongs to
// (no mixes).
package com.esotericsoftware.spine;

public class AnimationStateData {
	SkeletonData skeletonData;

	public AnimationStateData(SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}
}
