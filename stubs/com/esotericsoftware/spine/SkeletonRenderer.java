// Stand-in for the Spine runtime's SkeletonRenderer: draws nothing.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SkeletonRenderer {
	public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
	}
}
