/*
 * Finds the largest texture size that OpenGL ES reports by building a throwaway offscreen EGL
 * setup. It creates a display, a config, a 4x4 pbuffer surface and a context, makes the context
 * current so the GL query has something to read, then tears the setup down. Devices at API 17 or
 * higher use EGL14 with an ES 2 context and GLES20; older devices use the EGL10 interface with an
 * ES 1 context and GLES10. The result is cached in a static field where 0 means not yet known, so
 * a successful probe runs once and a failed probe is retried on the next call.
 */
package com.Dratenex.SaveTheDate;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;

public final class GlUtils {
	/**
	 * Cached result; it stays 0 after any failure, so 0 both marks a missing value and triggers a
	 * new probe.
	 */
	private static int maxTextureSize = 0;

	/**
	 * Gets the size of the maximum texture.
	 *
	 * @return maximum texture size, or 0 if it could not be determined
	 */
	public static int getMaxTextureSize() {
		if (maxTextureSize == 0) {
			try {
				int[] maxSize = new int[1];

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Code for API 17+ (Android 4.2+).
					EGLDisplay mEglDisplay;
					EGLContext mEglContext;
					EGLSurface mEglSurface;

					// Any failed step throws, and the outer catch swallows it, leaving the cache
					// at 0 so the method returns 0.
					mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
					if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
						throw new RuntimeException("eglGetDisplay failed");
					}

					int[] version = new int[2];
					// Fills version[0] and version[1] with the EGL major and minor version; the
					// values are not read afterwards.
					if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
						throw new RuntimeException("eglInitialize failed");
					}

					// Asks for an RGB config that can render OpenGL ES 2 into pbuffer surfaces at
					// the main overlay level; the attribute list must end with EGL_NONE.
					int[] configAttr = {EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
										EGL14.EGL_LEVEL, 0,
										EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
										EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
										EGL14.EGL_NONE
					};
					EGLConfig[] configs = new EGLConfig[1];
					int[] numConfig = new int[1];
					EGL14.eglChooseConfig(
							mEglDisplay, configAttr, 0, configs, 0, configs.length,
							numConfig, 0);
					// Only the count is tested: numConfig[0] of 0 means no config matched the
					// attributes, and at most one config is returned.
					if (numConfig[0] == 0) {
						throw new RuntimeException("chooseConfig failed");
					}

					EGLConfig eglConfig = configs[0];
					// A 4x4 surface is enough because it exists only so that a context can be made
					// current without a window.
					int[] surfaceAttr = {EGL14.EGL_WIDTH, 4,
										 EGL14.EGL_HEIGHT, 4,
										 EGL14.EGL_NONE
					};
					mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, eglConfig, surfaceAttr, 0);
					if (mEglSurface == EGL14.EGL_NO_SURFACE) {
						throw new RuntimeException("eglCreatePbufferSurface failed");
					}

					int[] contextAttr = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
					mEglContext = EGL14.eglCreateContext(mEglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttr, 0);
					// Failure is checked twice, first as a pending EGL error code and then as a
					// missing context handle.
					int error = EGL14.eglGetError();
					if (error != EGL14.EGL_SUCCESS) {
						throw new RuntimeException("eglCreateContext: EGL error: 0x" + Integer.toHexString(error));
					}
					if (mEglContext == EGL14.EGL_NO_CONTEXT || mEglContext == null) {
						throw new RuntimeException("eglCreateContext failed");
					}

					// glGetIntegerv reads state from the context that is current on this thread,
					// so the query needs this binding.
					if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
						throw new RuntimeException("eglMakeCurrent failed");
					}


					GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

					// Unbinds before destroying, then releases the surface, the context and the
					// display connection in that order.
					EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
					EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
					EGL14.eglDestroyContext(mEglDisplay, mEglContext);
					EGL14.eglTerminate(mEglDisplay);

					// A query that fails without throwing leaves maxSize[0] at 0, so nothing is
					// cached and the next call retries.
					maxTextureSize = maxSize[0];
				} else {
					// Code for API 16- (Android 4.1-).
					EGL10 egl = (EGL10)javax.microedition.khronos.egl.EGLContext.getEGL();
					javax.microedition.khronos.egl.EGLDisplay mEglDisplay;
					javax.microedition.khronos.egl.EGLContext mEglContext;
					javax.microedition.khronos.egl.EGLSurface mEglSurface;

					// Mirrors the API 17 path through the EGL10 interface and reads the limit
					// through GLES10.
					mEglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
					if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
						throw new RuntimeException("eglGetDisplay failed");
					}

					if (!egl.eglInitialize(mEglDisplay, new int[2])) {
						throw new RuntimeException("eglInitialize failed");
					}

					// Unlike the newer path, this list requests no renderable type, so EGL's
					// default applies.
					int[] configAttr = {EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
										EGL10.EGL_LEVEL, 0,
										EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
										EGL10.EGL_NONE
					};
					javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
					int[] numConfig = new int[1];
					egl.eglChooseConfig(mEglDisplay, configAttr, configs, 1, numConfig);
					if (numConfig[0] == 0) {
						throw new RuntimeException("chooseConfig failed");
					}

					javax.microedition.khronos.egl.EGLConfig eglConfig = configs[0];
					int[] surfaceAttr = {EGL14.EGL_WIDTH, 4,
										 EGL14.EGL_HEIGHT, 4,
										 EGL14.EGL_NONE
					};
					mEglSurface = egl.eglCreatePbufferSurface(mEglDisplay, eglConfig, surfaceAttr);
					if (mEglSurface == EGL10.EGL_NO_SURFACE) {
						throw new RuntimeException("eglCreatePbufferSurface failed");
					}

					// Client version 1 matches the GLES10 query made below.
					int contextAttrs[] = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};

					mEglContext = egl.eglCreateContext(mEglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
					int error = egl.eglGetError();
					if (error != EGL10.EGL_SUCCESS) {
						throw new RuntimeException("eglCreateContext: EGL error: 0x" + Integer.toHexString(error));
					}
					if (mEglContext == EGL10.EGL_NO_CONTEXT || mEglContext == null) {
						throw new RuntimeException("eglCreateContext failed");
					}

					if (!egl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
						throw new RuntimeException("eglMakeCurrent failed");
					}

					GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

					egl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					egl.eglDestroySurface(mEglDisplay, mEglSurface);
					egl.eglDestroyContext(mEglDisplay, mEglContext);
					egl.eglTerminate(mEglDisplay);

					maxTextureSize = maxSize[0];
				}
			} catch (final Exception e) {
			}
		}

		// Returns 0 while no probe has succeeded.
		return maxTextureSize;
	}
}
