package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.http;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

/**
 * PathTag implementation for HTTP Code tag
 */
public class HttpCodeTag extends PathTag {

	/**
	 * Min is inclusive and max is exclusive, so adjacent tags 200–300 and 300–400 do not both
	 * match 300.
	 */
	private final int httpCodeMin;
	private final int httpCodeMax;

	/**
	 * Construct new HttpCodeTag
	 * @param position "bit" index representing the tag
	 * @param name tag name
	 * @param httpCodeMin lower bound for HTTP code to match
	 * @param httpCodeMax upper bound (exclusive) for HTTP code to match
	 */
	public HttpCodeTag(PathTagPosition position, String name, int httpCodeMin, int httpCodeMax) {
		super(position, name);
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
