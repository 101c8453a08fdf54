/*
 * Draws frames that arrive on an internal SurfaceTexture, backed by an external OES texture, onto
 * the output surface that TextureRenderer manages. On the render thread, setup() builds the
 * vertex, index and texture-coordinate buffers, creates the OES texture and its SurfaceTexture
 * (returned by getSurfaceTexture), and compiles the shader program from raw resources.
 * onFrameAvailable sets a flag under this object's lock; drawFrame checks and clears it, latches
 * the newest image with updateTexImage and draws one full quad, or the left and right halves
 * separately when mirrored is set. teardown frees the texture, program and SurfaceTexture after
 * the base loop ends.
 */
package com.prinero.auvilink.texture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.prinero.auvilink.jsx.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@SuppressLint("NewApi")
public class OesTextureRenderer extends TextureRenderer implements
		SurfaceTexture.OnFrameAvailableListener {

	public static final String TAG2 = OesTextureRenderer.class.getSimpleName();
	// 纹理坐标
	private float[] texCoords = { 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f };

	private static float unit=1f;
	/**
	 * Corners of the clip-space square in the order top-left, bottom-left, bottom-right,
	 * top-right, at plus or minus unit.
	 */
	private static float[] quadVertices = { -unit, unit, -unit, -unit, unit,
			-unit, unit, unit };

	/**
	 * Left half of the square, with x from -unit to 0, in the same corner order as quadVertices;
	 * rightHalfVertices covers x from 0 to unit.
	 */
	private static float[] leftHalfVertices = { -unit, unit, -unit, -unit,
			0.0f, -unit, 0.0f, unit };

	private static float[] rightHalfVertices =
			{ 0.0f, unit, 0.0f, -unit,  unit, -unit, unit, unit };

	/**
	 * Indices for the two triangles (0,1,2) and (0,2,3) that split each four-corner quad.
	 */
	private static short[] drawIndices = { 0, 1, 2, 0, 2, 3 };

	// 渐变纹理数组，由于只使用一张图片，因此为int[1]
	private int[] textureIds = new int[1];
	// 绑定到OES纹理上的SurfaceTexture
	private SurfaceTexture surfaceTexture2;
	/**
	 * Direct buffers in native byte order, as client-side arrays passed to glVertexAttribPointer
	 * and glDrawElements must be; each holds a copy of its static array, so later edits to the
	 * arrays do not reach GL.
	 */
	private FloatBuffer fullVertexBuffer;
	private FloatBuffer leftVertexBuffer;
	private FloatBuffer rightVertexBuffer;
	private ShortBuffer fullIndexBuffer;
	private ShortBuffer leftIndexBuffer;
	private ShortBuffer rightIndexBuffer;
	private FloatBuffer texCoordBuffer;
	// 顶点片段程序
	private int program;
	/**
	 * Uniform and attribute handles read back in initProgram and used by every draw in drawQuads.
	 */
	int uTextureLocation;

	int aTexCoordLocation;
	int aPositionLocation;
	int uTransformLocation;
	// 帧是否准备好，一个类似标志一样看待既可
	private boolean frameAvailable = false;

	// 是否需要镜像
	public boolean mirrored = false;

	/**
	 * 4x4 matrix refreshed from the SurfaceTexture on each new frame and passed as the
	 * textureTransform uniform.
	 */
	private float[] transformMatrix;
	private Context context;

	/**
	 * surfaceTexture is the output target passed to the base class; the frames to draw come in
	 * through the separate SurfaceTexture that initTexture creates.
	 */
	public OesTextureRenderer(Context context, SurfaceTexture surfaceTexture,
			int width, int height) {
		super(surfaceTexture, width, height);
		this.context = context;
		transformMatrix = new float[16];
	}

	/**
	 * Runs on the render thread with the EGL context current; the four names passed to
	 * createProgram are the same variables whose handles are read back below.
	 */
	private void initProgram()
       {
		// 顶点片段着色器
		final String vertexShaderSource = ResourceReader.readRawResource(
				context, R.raw.vetext_sharder);
		final String fragmentShaderSource = ResourceReader.readRawResource(
				context, R.raw.fragment_sharder);

		// GLES20.GL_VERTEX_SHADER 是顶点程序，GLES20.GL_FRAGMENT_SHADER 是像素程序
		final int vertexShader = ShaderProgramFactory.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		final int fragmentShader = ShaderProgramFactory.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

		//  创建顶点和像素渲染程序
		program = ShaderProgramFactory.createProgram(vertexShader,
				fragmentShader, new String[] { "texture", "vPosition",
						"vTexCoordinate", "textureTransform" });

		// 使用成功的顶点和像素渲染
		GLES20.glUseProgram(program);

		// 建立渲染链接
		// 从程序中获取各变量的句柄
		uTextureLocation = GLES20.glGetUniformLocation(program, "texture");
		aTexCoordLocation = GLES20.glGetAttribLocation(program, "vTexCoordinate");
		aPositionLocation = GLES20.glGetAttribLocation(program, "vPosition");
		uTransformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
	}

	/**
	 * Each buffer is sized as element count times bytes per element: 6 shorts take 12 bytes and 8
	 * floats take 32. position(0) after put rewinds it so GL reads from the first element.
	 */
	private void initBuffers() {
		// 顶点放置
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(drawIndices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		leftIndexBuffer = byteBuffer.asShortBuffer();
		leftIndexBuffer.put(drawIndices);
		leftIndexBuffer.position(0);

		ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(leftHalfVertices.length * 4);
		byteBuffer2.order(ByteOrder.nativeOrder());
		leftVertexBuffer = byteBuffer2.asFloatBuffer();
		leftVertexBuffer.put(leftHalfVertices);
		leftVertexBuffer.position(0);

		ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(drawIndices.length * 2);
		byteBuffer3.order(ByteOrder.nativeOrder());
		rightIndexBuffer = byteBuffer3.asShortBuffer();
		rightIndexBuffer.put(drawIndices);
		rightIndexBuffer.position(0);

		ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect(rightHalfVertices.length * 4);
		byteBuffer4.order(ByteOrder.nativeOrder());
		rightVertexBuffer = byteBuffer4.asFloatBuffer();
		rightVertexBuffer.put(rightHalfVertices);
		rightVertexBuffer.position(0);

		ByteBuffer byteBuffer5 = ByteBuffer.allocateDirect(drawIndices.length * 2);
		byteBuffer5.order(ByteOrder.nativeOrder());
		fullIndexBuffer = byteBuffer5.asShortBuffer();
		fullIndexBuffer.put(drawIndices);
		fullIndexBuffer.position(0);

		ByteBuffer byteBuffer6 = ByteBuffer.allocateDirect(quadVertices.length * 4);
		byteBuffer6.order(ByteOrder.nativeOrder());
		fullVertexBuffer = byteBuffer6.asFloatBuffer();
		fullVertexBuffer.put(quadVertices);
		fullVertexBuffer.position(0);
	}

	/**
	 * The texture name is bound as GL_TEXTURE_EXTERNAL_OES before the SurfaceTexture wraps it, and
	 * this renderer becomes its frame listener.
	 */
	private void initTexture() {
		// 显示图片放置
		ByteBuffer byteBuffer7 = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuffer7.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer7.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

		// 打开渐变贴图开始设置
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, textureIds, 0);
		this.checkGlError("Texture generate");

		// 绑定OES TEXURE操作
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
		this.checkGlError("Texture bind");

		// OES纹理附在SurfaceTexture上，设置帧可用监听
		surfaceTexture2 = new SurfaceTexture(textureIds[0]);
		surfaceTexture2.setOnFrameAvailableListener(this);
	}

	/**
	 * Returns false without any GL drawing when no new frame has been signalled, so the base loop
	 * skips eglSwapBuffers. The flag is cleared inside the same lock that onFrameAvailable takes,
	 * so a frame signalled during updateTexImage sets the flag again afterwards and is not lost.
	 */
	@Override
	protected boolean drawFrame() 
	{
		synchronized (this) 
		{
			if (!frameAvailable) 
			{
				return false;
			}

			// 更新渐变纹理
			surfaceTexture2.updateTexImage();
			surfaceTexture2.getTransformMatrix(transformMatrix);

			// 渐变纹理渐变完成
			frameAvailable = false;
		}
		// 清除图像
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// 设置视口
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		Log.d(TAG2, "draw width:" + viewWidth + " height:" + viewHeight);
		// 使用渲染器
		drawQuads();
		return true;
	}

	/**
	 * 调整左右顶点坐标所绘的图片的镜像关系， 并绘出呈现帧缓冲中的图像
	 * 
	 */
	private void drawQuads() {
		// Mirrored mode draws the whole texture twice, once into each half of the screen, because
		// both halves use the full texCoords; each copy is squeezed to half width.
		if (mirrored) {// 左右两半分别绘制
			// 设置 OpenGL draw顶点数据  
			GLES20.glEnableVertexAttribArray(aPositionLocation);
			GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
					false, 0, leftVertexBuffer);

			// 绑定渐变纹理
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					textureIds[0]);
			// 绑定渲染输入纹理
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(uTextureLocation, 0);

			GLES20.glEnableVertexAttribArray(aTexCoordLocation);
			// Texture coordinates are read four floats per vertex, so the 16 values in texCoords
			// cover the four vertices.
			GLES20.glVertexAttribPointer(aTexCoordLocation, 4, GLES20.GL_FLOAT,
					false, 0, texCoordBuffer);

			GLES20.glUniformMatrix4fv(uTransformLocation, 1, false,
					transformMatrix, 0);

			// 绘制顶点
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, drawIndices.length,
					GLES20.GL_UNSIGNED_SHORT, leftIndexBuffer);

			// 不允许绘制
			GLES20.glDisableVertexAttribArray(aPositionLocation);
			GLES20.glDisableVertexAttribArray(aTexCoordLocation);

			GLES20.glEnableVertexAttribArray(aPositionLocation);
			GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
					false, 0, rightVertexBuffer);

			// 绑定渐变纹理
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					textureIds[0]);
			//绑定渲染纹理
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(uTextureLocation, 0);

			GLES20.glEnableVertexAttribArray(aTexCoordLocation);
			GLES20.glVertexAttribPointer(aTexCoordLocation, 4, GLES20.GL_FLOAT,
					false, 0, texCoordBuffer);

			GLES20.glUniformMatrix4fv(uTransformLocation, 1, false,
					transformMatrix, 0);

			// 绘制顶点
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, drawIndices.length,
					GLES20.GL_UNSIGNED_SHORT, rightIndexBuffer);

			// 不允许顶点
			GLES20.glDisableVertexAttribArray(aPositionLocation);
			GLES20.glDisableVertexAttribArray(aTexCoordLocation);

		} else {// 整幅绘制
			GLES20.glEnableVertexAttribArray(aPositionLocation);
			GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
					false, 0, fullVertexBuffer);

			// 绑定渐变纹理
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					textureIds[0]);
            
			//绑定渐变纹理
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(uTextureLocation, 0);

			GLES20.glEnableVertexAttribArray(aTexCoordLocation);
			GLES20.glVertexAttribPointer(aTexCoordLocation, 4, GLES20.GL_FLOAT,
					false, 0, texCoordBuffer);

			GLES20.glUniformMatrix4fv(uTransformLocation, 1, false,
					transformMatrix, 0);

			// 渲染顶点数据
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, drawIndices.length,
					GLES20.GL_UNSIGNED_SHORT, fullIndexBuffer);

			GLES20.glDisableVertexAttribArray(aPositionLocation);
			GLES20.glDisableVertexAttribArray(aTexCoordLocation);
		}
	}

	/**
	 * Called by the base run() right after initEgl, so all GL calls here run on the render thread
	 * with its context current.
	 */
	@Override
	protected void setup() {

		initBuffers();
		initTexture();
		initProgram();
	}

	/**
	 * Runs after the render loop ends and before releaseEgl, while the context is still current.
	 */
	@Override
	protected void teardown() {

		GLES20.glDeleteTextures(1, textureIds, 0);
		GLES20.glDeleteProgram(program);
		surfaceTexture2.release();
		surfaceTexture2.setOnFrameAvailableListener(null);
	}

	/**
	 * glGetError returns one pending error per call, so the loop logs each one until GL_NO_ERROR.
	 */
	public void checkGlError(String op) {
		int error = 0;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
		}
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture2;
	}

	/**
	 * May be called off the render thread, hence the lock. Several frames arriving between draws
	 * collapse into one flag, and drawFrame then latches only the newest.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this) {
			frameAvailable = true;
		}
		
	}

	/**
	 * 设置是否镜像
	 */
	@Override
	public void setMirrored(boolean mirrored) {
		// drawQuads reads this on the next frame it draws.
		this.mirrored = mirrored;
	}

	/**
	 * 设置显示窗口大小
	 */
	@Override
	public void setSize(int width, int height) {
		// Only stores the size; the next drawFrame applies it to the viewport.
		updateSize(width, height);
	}



}
