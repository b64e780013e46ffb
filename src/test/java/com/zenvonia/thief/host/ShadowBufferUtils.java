/*
 * Robolectric shadow of libGDX BufferUtils that puts plain Java in place of its native calls. New
 * buffers come from ByteBuffer.allocateDirect in native byte order, and freeing does nothing.
 * Every copy from an array into a buffer is skipped, so destination buffers keep whatever bytes
 * they had.
 */
package com.zenvonia.thief.host;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.utils.BufferUtils;

/** Test stand-in for libGDX's native buffer helpers: plain direct buffers, no copies (nothing reads them). */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {
	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		// The buffer is zero-filled, direct and in native byte order; the garbage collector
		// reclaims it, which is why freeMemory below can be empty.
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
	}

	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
	}
}
