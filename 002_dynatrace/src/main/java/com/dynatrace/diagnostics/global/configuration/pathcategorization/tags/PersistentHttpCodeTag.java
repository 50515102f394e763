/*
 * Tag of the HttpCode category holding a range of HTTP status codes as a minimum and a maximum;
 * the constructor stores both as given, without checking that the minimum is not above the
 * maximum.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentHttpCodeTag extends PersistentBaseTag {

	private final int httpCodeMin;
	private final int httpCodeMax;

	public PersistentHttpCodeTag(PathTagPosition bitPosition, String name, int httpCodeMin, int httpCodeMax) {
		super(bitPosition, name);
		this.httpCodeMin = httpCodeMin;
		this.httpCodeMax = httpCodeMax;
	}

	public int getHttpCodeMin() {
		return httpCodeMin;
	}

	public int getHttpCodeMax() {
		return httpCodeMax;
	}
}
