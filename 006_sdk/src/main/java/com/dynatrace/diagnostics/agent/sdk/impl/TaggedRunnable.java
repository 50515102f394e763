/*
 * Captures a tag on the creating thread and, on run, applies it to the running thread, bracketing
 * the wrapped Runnable with startServerPath and a finally-guarded endServerPath.
 */
package com.dynatrace.diagnostics.agent.sdk.impl;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;

public final class TaggedRunnable implements Runnable {

	private TaggingSDK taggingSDK;
	private Runnable runnable;
	private byte[] tag;

	TaggedRunnable(TaggingSDK taggingSDK, Runnable runnable, byte[] tag) {
		this.taggingSDK = taggingSDK;
		this.runnable = runnable;
		this.tag = tag;
	}

	public void run() {
		taggingSDK.setTag(tag);
		taggingSDK.startServerPath();
		try {
			runnable.run();
		} finally {
			taggingSDK.endServerPath();
		}
	}
}
