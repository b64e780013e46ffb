// Stand-in for the Spine runtime's AnimationState: keeps the animation's name, loop flag and
// time as it is updated; apply poses nothing, since the skeleton has no bones.
package com.esotericsoftware.spine;

public class AnimationState {
	AnimationStateData data;
	String animationName;
	boolean loop;
	float time;

	public AnimationState(AnimationStateData data) {
		this.data = data;
	}

	/**
	 * Unknown names pass here; Spine throws.
	 */
	public void setAnimation(int trackIndex, String animationName, boolean loop) {
		this.animationName = animationName;
		this.loop = loop;
		this.time = 0;
	}

	public void update(float delta) {
		time += delta;
	}

	public void apply(Skeleton skeleton) {
	}
}
