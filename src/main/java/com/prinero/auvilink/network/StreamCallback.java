/*
 * Sink for decoded stream data; CameraManager hands the instance given to its init to each
 * camera's video and audio start, and DrawerManager implements it.
 */
package com.prinero.auvilink.network;

public interface StreamCallback
{
	public int onVideoData(byte[] data, int width, int height, int type, int jni_id);
	public int onAudioData(byte[] data, int length, int jni_id);
}
