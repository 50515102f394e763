package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.MemoryManagedObjectContainer;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ResponseObjectProvider;

/**
 * Gives the objects the records of an analyzer result are read into, reusing the objects of the data model
 * where it can, and drops records while the memory manager reports too little heap.
 */
public class AnalyzerResultRecordProvider implements ResponseObjectProvider<AnalyzerResultRecordInterface> {

	/** the record class read into reused objects; null when records of the analyzer are not reused */
	private final Class<? extends AnalyzerResultRecordInterface> recordType;
	private final MemoryManagedObjectContainer<?> container;
	private MemoryManagerInterface memoryManager;
	private volatile MemoryHeapState memoryState = MemoryHeapState.Ok;

	private AnalyzerResultRecordProvider(Class<? extends AnalyzerResultRecordInterface> recordType, MemoryManagedObjectContainer<?> container) {
		this.recordType = recordType;
		this.container = container;
	}

	/**
	 * PurePath results are read as {@link PathInfo}, PurePath node results as {@link NodeInfo},
	 * both into reused objects; the records of other analyzers are read as new objects.
	 */
	public static AnalyzerResultRecordProvider getRecordProviderByAnalyzerType(AnalyzerType analyzerType, MemoryManagedObjectContainer<?> container) {
		if (analyzerType == AnalyzerType.purePath) {
			return new AnalyzerResultRecordProvider(PathInfo.class, container);
		}
		if (analyzerType == AnalyzerType.purePathNode) {
			return new AnalyzerResultRecordProvider(NodeInfo.class, container);
		}
		return new AnalyzerResultRecordProvider(null, container);
	}

	public boolean providesReusableRecords() {
		return recordType != null;
	}

	public MemoryManagerInterface getMemoryManager() {
		return memoryManager;
	}

	@Override
	public void setMemoryManager(MemoryManagerInterface memoryManager) {
		this.memoryManager = memoryManager;
	}

	@Override
	public AnalyzerResultRecordInterface getResponseObject() {
		if (recordType == null) {
			return null;
		}
		Object reused = container != null ? container.takeReusableObject() : null;
		if (recordType.isInstance(reused)) {
			return recordType.cast(reused);
		}
		try {
			return recordType.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create record of " + recordType.getName(), e);
		}
	}

	@Override
	public AnalyzerResultRecordInterface validate(AnalyzerResultRecordInterface responseObject) {
		if (memoryManager != null) {
			memoryState = memoryManager.getMemoryHeapState();
			if (!memoryManager.isMemoryAvailable()) {
				return null;
			}
		}
		return responseObject;
	}

	@Override
	public MemoryHeapState getMemoryState() {
		return memoryState;
	}
}
