package com.lordedor.pansy3d.engine.scene;

import android.opengl.Matrix;

import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.common.Vector3;

/**
 * Holds the viewport size, a perspective projection and a look-at view matrix. The scratch vectors
 * below are reused on every rebuild, so a single instance must not be updated from two threads at
 * once.
 */
public final class Camera {
	public int width;
	public int height;

	public Matrix2 projectionMatrix = new Matrix2();
	public Matrix2 viewMatrix = new Matrix2();
	Vector3 eye = new Vector3(0.0f, 100.0f, 250.0f);
	Vector3 center = new Vector3(0.0f, 0.0f, 0.0f);
	Vector3 up = new Vector3(0.0f, 1.0f, 0.0f);
	Vector3 referenceRight = new Vector3(1.0f, 0.0f, 0.0f);

	float nearPlane = 2.0f;
	float farPlane = 1000.0f;
	float halfWidth = 1.0f;
	float aspect = 1.0f;

	/**
	 * Dummy members so we don't have to allocate temporary vectors during
	 * calculation.
	 */
	Vector3 unusedVector = new Vector3();
	Vector3 forward = new Vector3();
	Vector3 side = new Vector3();

	Vector3 zAxis = new Vector3();
	Vector3 xAxis = new Vector3();
	Vector3 eyeCopy = new Vector3();
	Vector3 centerCopy = new Vector3();
	Vector3 upCopy = new Vector3();

	/**
	 * Sets the size of the viewport, resets the projection matrix, and
	 * recomputes the view matrix.
	 * 
	 * @param width
	 *            new width of the viewport
	 * @param height
	 *            new height of the viewport
	 */
	public final void setViewportSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Aspect is height over width, for example 480 / 800 = 0.6. A width of 0 gives an infinite
		// or NaN aspect, because float division does not throw.
		aspect = (float) height / width;
		// The frustum spans ±halfWidth horizontally and ±aspect vertically, with near 2 and far
		// 1000.
		Matrix.frustumM(projectionMatrix.data, 0, -halfWidth, halfWidth,
				-aspect, aspect, nearPlane, farPlane);
		updateViewMatrix();
	}

	/**
	 * Sets the location of the eye that looks at the scene.
	 */
	public final void setEye(float x, float y, float z) {
		eye.x = x;
		eye.y = y;
		eye.z = z;
	}

	/**
	 * Recomputes the up vector from the reference right axis, then rebuilds
	 * the view matrix the way this would:
	 * 
	 * Matrix.setLookAtM(viewMatrix.data, 0, eye.x, eye.y, eye.z, center.x,
	 * center.y, center.z, up.x, up.y, up.z);
	 * 
	 * The member vectors are reused to avoid allocations.
	 */
	public final void updateViewMatrix() {
		// Up is overwritten on every call. The cross product makes it perpendicular to the forward
		// direction, so any up set earlier is discarded.
		Vector3.subtract(forward, center, eye);
		Vector3.subtract(side, referenceRight, eye);
		Vector3.cross(up, side, forward);
		up.normalize();

		float[] rm = viewMatrix.data;
		float eyeX = eye.x;
		float eyeY = eye.y;
		float eyeZ = eye.z;
		float centerX = center.x;
		float centerY = center.y;
		float centerZ = center.z;
		float upX = up.x;
		float upY = up.y;
		float upZ = up.z;

		eyeCopy.set(eyeX, eyeY, eyeZ);
		centerCopy.set(centerX, centerY, centerZ);
		upCopy.set(upX, upY, upZ);

		// This builds an orthonormal basis. Up is recomputed at line 100 so that it is exactly
		// perpendicular to zAxis even when the stored up is not.
		Vector3.subtract(zAxis, centerCopy, eyeCopy);
		zAxis.normalize();
		Vector3.cross(xAxis, zAxis, upCopy);
		xAxis.normalize();
		Vector3.cross(upCopy, xAxis, zAxis);

		// Column-major layout: the rows hold xAxis, up and -zAxis, so the camera looks down its
		// own -Z.
		rm[0] = xAxis.x;
		rm[1] = upCopy.x;
		rm[2] = -zAxis.x;
		rm[3] = 0.0f;
		rm[4] = xAxis.y;
		rm[5] = upCopy.y;
		rm[6] = -zAxis.y;
		rm[7] = 0.0f;
		rm[8] = xAxis.z;
		rm[9] = upCopy.z;
		rm[10] = -zAxis.z;
		rm[11] = 0.0f;
		rm[12] = 0.0f;
		rm[13] = 0.0f;
		rm[14] = 0.0f;
		rm[15] = 1.0f;

		// The translation is post-multiplied, so the eye is moved to the origin before the
		// rotation is applied.
		Matrix.translateM(rm, 0, -eyeX, -eyeY, -eyeZ);
	}
}
