/*
 * Robolectric shadow of AndroidGL20 that makes object creation and status queries succeed without
 * a GL context, so the game can set up its shaders, buffers and textures.
 */
package com.zenvonia.thief.host;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.backends.android.AndroidGL20;

/** Test stand-in for the GPU: shaders compile and link, buffers and textures get names, nothing is drawn. */
@Implements(AndroidGL20.class)
public class ShadowAndroidGL20 {
	/**
	 * The standard link-status enum; of all program queries, only this one answers 1.
	 */
	private static final int GL_LINK_STATUS = 0x8B82;

	@Implementation
	protected int glCreateShader(int type) {
		// Any nonzero name counts as created, so every shader gets 1.
		return 1;
	}

	@Implementation
	protected int glCreateProgram() {
		return 1;
	}

	@Implementation
	protected void glGenBuffers(int n, IntBuffer buffers) {
		// Writes names 1 to n from the buffer's position onward using absolute puts, so the
		// position does not move; for n = 2 at position 0, slots 0 and 1 get 1 and 2.
		for (int i = 0; i < n; i++)
			buffers.put(buffers.position() + i, i + 1);
	}

	@Implementation
	protected void glGenTextures(int n, IntBuffer textures) {
		glGenBuffers(n, textures);
	}

	@Implementation
	protected void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Every shader query answers 1, which reads as a successful compile.
		params.put(0, 1);
	}

	@Implementation
	protected void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(0, pname == GL_LINK_STATUS ? 1 : 0);
	}
}
