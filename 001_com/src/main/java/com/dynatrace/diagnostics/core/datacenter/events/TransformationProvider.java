/*
 * Exposes a transformation and its numeric id; LogEventRecord implements it and reports -1 when no
 * id is set.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.BasicTransformation;

public interface TransformationProvider {
	
	public int getTransformationId();
	
	public BasicTransformation getTransformation();

}
