/*
 * Specializes the generic schedule container so that every reference it builds is a
 * ServerTaskScheduleReference, which can create the server-side schedule types.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * Server task schedule container, creates server task schedule references
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class ServerTaskScheduleContainer extends TaskScheduleContainer {


	/**
	 * The memento mi is not read here; each call returns a new, empty server reference.
	 */
	@Override
	protected TaskScheduleReference<?, ? extends TaskResult> createReferenceObjectInstance(MementoInterface mi) {
		return new ServerTaskScheduleReference<Object, TaskResult>();		
	}


	/**
	 * Narrows the inherited clone's return type, so callers get this class without casting.
	 */
	@Override
	public ServerTaskScheduleContainer clone() {
		return (ServerTaskScheduleContainer) super.clone();
	}

}
