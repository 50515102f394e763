package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;

/**
 * A rendering activity that knows the region it painted. A negative top left x means the region is
 * not known.
 */
public class FirefoxRenderActivity extends RenderActivity {

	private final int topLeftX;
	private final int topLeftY;
	private final int width;
	private final int height;

	public FirefoxRenderActivity(String details, long id, NativeInstrumentationRule rule, int topLeftX, int topLeftY,
			int width, int height) {
		super(details, id, rule);
		this.topLeftX = topLeftX;
		this.topLeftY = topLeftY;
		this.width = width;
		this.height = height;
	}

	public int getTopLeftX() {
		return topLeftX;
	}

	public int getTopLeftY() {
		return topLeftY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
