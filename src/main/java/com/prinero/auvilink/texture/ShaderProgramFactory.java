package com.prinero.auvilink.texture;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles the shaders of OesTextureRenderer and links them into a program. Both return 0 on
 * failure, after logging the GL info log.
 */
public class ShaderProgramFactory {

	private static final String TAG = ShaderProgramFactory.class.getSimpleName();

	public static int compileShader(int glShaderType, String source) {
		int shader = GLES20.glCreateShader(glShaderType);
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Attribute i of attributeNames is bound to location i before linking; names that are
	 * uniforms in the shaders are left to glGetUniformLocation.
	 */
	public static int createProgram(int vertexShader, int fragmentShader, String[] attributeNames) {
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		for (int i = 0; attributeNames != null && i < attributeNames.length; i++) {
			GLES20.glBindAttribLocation(program, i, attributeNames[i]);
		}
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
