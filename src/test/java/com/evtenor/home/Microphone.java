/*
 * Robolectric shadow of MediaRecorder, enabled by ChatVoiceTest's Config. It saves each output
 * path in a static field for the test, and makes setAudioSource throw while refused is set.
 */
package com.evtenor.home;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import android.media.MediaRecorder;

/** The recorder's stand-in microphone: remembers where the app's recorder writes, and can be refused. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
	/**
	 * Static and volatile, so one value is shared by every recorder and across threads.
	 */
	static volatile String output;
	static volatile boolean refused;

	@Override
	@Implementation
	protected void setAudioSource(int source) {
		if (refused) {
			throw new RuntimeException("setAudioSource failed.");
		}
		super.setAudioSource(source);
	}

	@Override
	@Implementation
	protected void setOutputFile(String path) {
		super.setOutputFile(path);
		output = path;
	}
}
