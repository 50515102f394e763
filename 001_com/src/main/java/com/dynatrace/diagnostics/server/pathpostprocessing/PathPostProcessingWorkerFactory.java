/*
 * Builds a new PathPostProcessingWorker on each create call. It wires in application detection,
 * tier detection and path categorization in that fixed order, and gives application detection the
 * context's application cache.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection.PostProcessingApplicationDetection;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategorizer;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config.DetectorManager;
import com.dynatrace.diagnostics.server.pathpostprocessing.tierdetection.TierDetectionPostProcessor;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * Factory for the {@link PathPostProcessingWorker}.
 */
public class PathPostProcessingWorkerFactory {

	private final PathPostProcessingContext context;

	public PathPostProcessingWorkerFactory(PathPostProcessingContext context) {
		// Fails fast on a null context, because create dereferences it for every worker it builds.
		this.context = Preconditions.checkNotNull(context);
	}

	public PathPostProcessingWorker create() {
		// The order of this list is the execution order in the worker: each processor finishes its
		// whole traversal of a root path before the next one starts, so appending keeps existing
		// processors' relative order intact.
		ImmutableList.Builder<PathPostProcessor> listBuilder = ImmutableList.builder();
		listBuilder.add(new PostProcessingApplicationDetection(context.getAutoDetectedAppCache()));
		listBuilder.add(new TierDetectionPostProcessor());
		listBuilder.add(new PathCategorizer(new DetectorManager()));
		//NOTE Always add new  processors AFTER all existing ones!!
		return new PathPostProcessingWorker(listBuilder.build());
	}

}
