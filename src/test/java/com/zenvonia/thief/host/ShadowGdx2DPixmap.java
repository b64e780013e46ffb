/*
 * Robolectric shadow of libGDX Gdx2DPixmap that fakes image loading. load takes the width and
 * height from a PNG header, and newPixmap fills the native data array and returns a zeroed RGBA
 * buffer of that size.
 */
package com.zenvonia.thief.host;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

/** Test stand-in for libGDX's native image decoder: reads a PNG's size from its header, decodes no pixel. */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		// A PNG's 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte type, put the
		// big-endian width at 16 and the height at 20.
		int w = readInt(buffer, offset + 16), h = readInt(buffer, offset + 20);
		// The requested format is ignored; every image becomes RGBA8888, four bytes a pixel.
		return newPixmap(nativeData, w, h, Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		// Slots hold a nonzero handle, the width, the height and the format; a 480x800 image gets
		// a buffer of 1,536,000 bytes.
		nativeData[0] = 1;
		nativeData[1] = width;
		nativeData[2] = height;
		nativeData[3] = format;
		return ByteBuffer.allocateDirect(width * height * 4);
	}

	private static int readInt(byte[] b, int i) {
		// Big-endian read: the bytes 00 00 01 E0 give 480.
		return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
	}
}
