/*
 * Owns an EGL window surface on the given SurfaceTexture and runs a render loop on a thread
 * started from the constructor. run() sets up EGL, calls the subclass's setup(), then calls
 * drawFrame() over and over and swaps buffers only when it returns true. Once the rendering flag
 * is cleared, it calls teardown() and releases EGL on that same thread, so every GL call stays on
 * one thread.
 */
package com.prinero.auvilink.texture;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressLint("NewApi")
public abstract class TextureRenderer implements Runnable {
	/** 渲染输出的 SurfaceTexture */
	protected SurfaceTexture surfaceTexture;
	public static String TAG = TextureRenderer.class.getSimpleName();
	/**
	 * Written by other threads through stopRendering and read by the loop on every pass, hence
	 * volatile.
	 */
	private volatile boolean rendering = false;

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	private EGLContext eglContext;
	protected int viewWidth;
	protected int viewHeight;

	public boolean running;

	public TextureRenderer(SurfaceTexture surfaceTexture, int width, int height) {
		this.surfaceTexture = surfaceTexture;
		Log.e(TAG, "surfaceTexture obj="+surfaceTexture.toString());
		viewWidth = width;
		viewHeight = height;
		rendering = true;

		// The thread starts here, before any subclass constructor body runs.
		new Thread(this).start();
	}

	/**
	 * Only stores the size; subclasses read viewWidth and viewHeight when they draw.
	 */
	public void updateSize(int width, int height) {
		Log.e(TAG, "surfaceTexture obj="+surfaceTexture.toString());
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public void run() {
		initEgl();
		setup();
		Log.d(TAG, "OpenGL init OK. start draw...");
		// The loop does not sleep when drawFrame returns false. It ends once stopRendering(),
		// finalize() or a failed initEgl() clears the flag.
		while (rendering) {
			if (drawFrame()) {
				egl.eglSwapBuffers(eglDisplay, eglSurface);
			}
		}
		teardown();
		releaseEgl();
	}

	private void initEgl() {
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// Initialise EGL
		int[] version = new int[2];
		egl.eglInitialize(eglDisplay, version);

		// Specify the required configuration attributes
		EGLConfig eglConfig = chooseConfig();

		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig,
				surfaceTexture, null);
		eglContext = createContext(egl, eglDisplay, eglConfig);
		// Failures are printed and end rendering: run() still calls setup() and teardown(), but
		// never draws without a current context.
		try {
			if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
				throw new RuntimeException("GL error:"
						+ GLUtils.getEGLErrorString(egl.eglGetError()));
			}
			if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
					eglContext))
				throw new RuntimeException("GL Make current Error"
						+ GLUtils.getEGLErrorString(egl.eglGetError()));
		} catch (Exception e) {
			e.printStackTrace();
			rendering = false;
		}

	}

	/**
	 * Unbinds the context from this thread before destroying the surface and context, then
	 * terminates the display.
	 */
	private void releaseEgl() {
		// Release all resources
		egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(eglDisplay, eglSurface);
		egl.eglDestroyContext(eglDisplay, eglContext);
		egl.eglTerminate(eglDisplay);
		Log.d(TAG, "OpenGL deinit OK.");
	}

	/**
	 * 创建上下文
	 */
	private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay,
			EGLConfig eglConfig) {
		int[] attrib_list = { 0x3098, 2, EGL10.EGL_NONE };
		return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
				attrib_list);
	}

	/**
	 * 设置OpenGL属性
	 */
	private EGLConfig chooseConfig() {
		// am_value receives the number of matching configs; only one is requested, and null is
		// returned when none match.
		int[] am_value = new int[1];
		EGLConfig[] configs = new EGLConfig[1];

		int[] configAttribs = buildConfigAttribs();

		if (!egl.eglChooseConfig(eglDisplay, configAttribs, configs, 1, am_value)) {
			throw new IllegalArgumentException("Failed to choose config:"
					+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}

		return am_value[0] > 0 ? configs[0] : null;
	}

	/**
	 * 创建OpenGL属性
	 */
	private int[] buildConfigAttribs() {
		// Fifteen entries: seven attribute/value pairs plus the EGL_NONE terminator, asking for 8
		// bits per RGBA channel and no depth or stencil buffer.
		int[] attribs = new int[15];
		int i = 0;
		attribs[i++] = EGL10.EGL_RENDERABLE_TYPE;
		attribs[i++] = 4; // EGL_OPENGL_ES2_BIT
		attribs[i++] = EGL10.EGL_RED_SIZE;
		attribs[i++] = 8;
		attribs[i++] = EGL10.EGL_GREEN_SIZE;
		attribs[i++] = 8;
		attribs[i++] = EGL10.EGL_BLUE_SIZE;
		attribs[i++] = 8;
		attribs[i++] = EGL10.EGL_ALPHA_SIZE;
		attribs[i++] = 8;
		attribs[i++] = EGL10.EGL_DEPTH_SIZE;
		attribs[i++] = 0;
		attribs[i++] = EGL10.EGL_STENCIL_SIZE;
		attribs[i++] = 0;
		attribs[i++] = EGL10.EGL_NONE;
		return attribs;
	}

	/**
	 * Only clears the flag: the loop finishes its current pass, then teardown and EGL release run
	 * on the render thread, possibly after this method has returned.
	 */
	public void stopRendering() {
		rendering = false;
	}

	protected void finalize() throws Throwable {
		super.finalize();
		rendering = false;
	}

	/**
	 * 设置主动渲染时使用
	 */
	protected abstract void setup();

	/**
	 * 绘制图象
	 */
	protected abstract boolean drawFrame();

	/**
	 * 退出时事件
	 */
	protected abstract void teardown();

	public abstract SurfaceTexture getSurfaceTexture();

	public abstract void setMirrored(boolean mirrored);

	public abstract void setSize(int width, int height);
	
}
