// Stand-in for the Spine runtime's SkeletonJson (skeleton animation, used by the menu's two
// running figures): it reads no file and needs none of the atlas's regions; it keeps the scale
// and the file's name.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonJson {
	TextureAtlas atlas;
	float scale = 1;

	public SkeletonJson(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Missing files pass here; Spine throws.
	 */
	public SkeletonData readSkeletonData(FileHandle file) {
		return new SkeletonData(file.nameWithoutExtension(), scale);
	}
}
