package com.dynatrace.diagnostics.agent.sdk.impl;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;

/**
 * The TaggingSDK when no agent is there: no thread is ever tagged, and every call leaves the
 * application's behaviour as it is.
 */
public class DummyTaggingSDKImpl implements TaggingSDK {

	private static final int TAG_SIZE = 24;

	/**
	 * A new array of 24 bytes of -1 (no tag).
	 */
	public byte[] getTag() {
		byte[] tag = new byte[TAG_SIZE];
		java.util.Arrays.fill(tag, (byte) -1);
		return tag;
	}

	public String getTagAsString() {
		return "";
	}

	public void setTag(byte[] tag) {
	}

	public void setTagFromString(String tag) {
	}

	public void linkClientPath(boolean isAsync) {
	}

	public void startServerPath() {
	}

	public void endServerPath() {
	}

	/**
	 * The runnable itself: there is no tag to carry.
	 */
	public Runnable createServerPathRunnable(Runnable runnable) {
		return runnable;
	}
}
