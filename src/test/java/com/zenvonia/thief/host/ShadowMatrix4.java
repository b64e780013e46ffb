/*
 * Robolectric shadow of libGDX Matrix4's native math. mul multiplies in place and inv inverts by
 * Gauss-Jordan elimination. Both work on 16-float column-major arrays, where element (row, col)
 * sits at col * 4 + row.
 */
package com.zenvonia.thief.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.math.Matrix4;

/** Test stand-in for libGDX's native 4x4 matrix math (column-major), which cameras and touch input use. */
@Implements(Matrix4.class)
public class ShadowMatrix4 {
	@Implementation
	protected static void mul(float[] a, float[] b) {
		// Products go to a scratch array because a is both an operand and the result; writing into
		// a directly would corrupt the terms still to come.
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					r[col * 4 + row] += a[k * 4 + row] * b[col * 4 + k];
		System.arraycopy(r, 0, a, 0, 16);
	}

	@Implementation
	protected static boolean inv(float[] m) {
		// Gauss-Jordan elimination on [m | I]; m[col * 4 + row]
		double[][] a = new double[4][8];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++)
				a[row][col] = m[col * 4 + row];
			a[row][4 + row] = 1;
		}
		for (int p = 0; p < 4; p++) {
			int best = p;
			// Partial pivoting swaps up the row with the largest magnitude in column p, so the
			// division never uses a smaller pivot than it must.
			for (int row = p + 1; row < 4; row++)
				if (Math.abs(a[row][p]) > Math.abs(a[best][p])) best = row;
			// A zero pivot means the matrix is singular; false is returned before m is written, so
			// m keeps its values.
			if (a[best][p] == 0) return false;
			double[] t = a[p];
			a[p] = a[best];
			a[best] = t;
			double d = a[p][p];
			for (int col = 0; col < 8; col++)
				a[p][col] /= d;
			for (int row = 0; row < 4; row++) {
				if (row == p) continue;
				double f = a[row][p];
				for (int col = 0; col < 8; col++)
					a[row][col] -= f * a[p][col];
			}
		}
		// The right half now holds the inverse, which is copied back in column-major order and
		// narrowed to float.
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				m[col * 4 + row] = (float) a[row][4 + col];
		return true;
	}
}
