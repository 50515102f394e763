/*
 * Defines a fixed ladder of server sizing tiers, each holding frontend and backend heap sizes,
 * optional agent, client and transaction limits, recommended physical memory and cores, and a
 * storage thread count. The constants are declared in ascending size, and both
 * getTimeSeriesStoreOptimizationTarget and getBestMatchingCategory depend on that order.
 * verifyMemory and verifyCPU rate one tier against a machine as Information, Warning or Error.
 * getBestMatchingCategory runs these checks over the tiers from small to large and keeps the
 * largest tier that passes fully. Serialization strings map tiers to text and back, ignoring case.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.util.validation.Nullable;

/**
 * Memory categories
 */
public enum MemoryCategory {

	/**
	 * Server setup is below minimum requirements.
	 */
	Unsupported("unsupported", -1, -1, null, null, null, 2048, -1, -1),
	/**
	 * Demo server
	 */
	Demo("demo", 512, 1024, Limit.end(5), Limit.end(1), Limit.end(120), 2048, 2, 1),
	/**
	 * Small server with 3.5 GiB
	 */
	Small("small", 768, 2304, Limit.end(10), Limit.end(3), Limit.end(200), 3584, 4, 1),
	/**
	 * Medium server with 7 GiB
	 */
	Medium("medium", 2048, 4096, Limit.end(100), Limit.end(5), Limit.end(1200), 7168, 8, 1),
	/**
	 * Large server with 15 GiB
	 */
	Large("large", 4096, 8192, Limit.end(750), Limit.end(10), Limit.end(3000), 15360, 16, 1),
	/**
	 * Large server with 30 GiB
	 */
	xLarge("xlarge", 8192, 14336, Limit.end(1600), Limit.end(20), Limit.end(4300), 30720, 24, 2),
	/**
	 * Very large server (56 GiB).
	 */
	xxLarge("xxlarge", 32 * 1024, 48 * 1024, null, null, null, 56 * 1024, 24, 3);

	public static final String MEMORY_MODEL_VM_ARGUMENTS = "com.dynatrace.diagnostics.memorymodel";
	public static final String MEMORY_MODEL_NATIVE_LAUNCHER_PARAM = "memory";

	/**
	 * Sum of frontend and backend heap, set once in the constructor; for example Medium gives 2048
	 * + 4096 = 6144, and Unsupported gives -1 + -1 = -2.
	 */
	private final long totalHeapInMB;
	private final int backendHeapInMB;
	private final int frontendHeapInMB;

	/**
	 * @return the default {@link MemoryCategory}
	 */
	public static MemoryCategory getDefault() {
		// checkIfPotentiallyUndersized measures against this tier's backend heap, so changing the
		// default also moves that threshold.
		return Demo;
	}

	/**
	 * Physical memory below this value makes verifyMemory warn even when the heap fits into it.
	 */
	private final int recommendedPhysicalMemoryInMB;
	private final int recommendedPhysicalCores;
	/**
	 * Null for Unsupported and xxLarge, so callers must handle a missing limit.
	 */
	@Nullable
	private final Limit agentLimit;
	@Nullable
	private final Limit clientLimit;
	@Nullable
	private final Limit transactionLimit;
	private final String serializationString;
	private final int numberOfStorageThreads;

	// maximum heap size per process on a 32-bit server
	private final int MEM_MAX_PHYSICAL_MB_CLIENT = 1280;

	private MemoryCategory(final String serializationString, final int frontendHeapInMB, final int backendHeapInMB, final Limit agentLimit, final Limit clientLimit,
			final Limit transactionLimit, final int recommendedPhysicalMemoryInMB, final int recommendedPhysicalCores, final int numberOfStorageThreads) {
		this.frontendHeapInMB = frontendHeapInMB;
		this.backendHeapInMB = backendHeapInMB;
		this.serializationString = serializationString;
		this.totalHeapInMB = frontendHeapInMB + backendHeapInMB;
		this.recommendedPhysicalMemoryInMB = recommendedPhysicalMemoryInMB;
		this.recommendedPhysicalCores = recommendedPhysicalCores;

		this.agentLimit = agentLimit;
		this.clientLimit = clientLimit;
		this.transactionLimit = transactionLimit;

		this.numberOfStorageThreads = numberOfStorageThreads;
	}

	public int getRecommendedPhysicalCores() {
		return recommendedPhysicalCores;
	}

	public int getRecommendedPhysicalMemoryInMB() {
		return recommendedPhysicalMemoryInMB;
	}

	public long getTotalHeapInMB() {
		return totalHeapInMB;
	}

	public int getBackendHeapInMB() {
		return backendHeapInMB;
	}

	public int getFrontendHeapInMB() {
		return frontendHeapInMB;
	}

	@Nullable
	public Limit getAgentLimit() {
		return agentLimit;
	}

	@Nullable
	public Limit getClientLimit() {
		return clientLimit;
	}

	@Nullable
	public Limit getTransactionLimit() {
		return transactionLimit;
	}

	public int getNumberStorageThreads() {
		return numberOfStorageThreads;
	}

	/**
	 * What the in-memory time series store is laid out for: categories up to Small save memory,
	 * the larger ones favour speed.
	 */
	public TimeSeriesStoreOptimizationTarget getTimeSeriesStoreOptimizationTarget() {
		// Relies on declaration order: Unsupported, Demo and Small have ordinals up to Small's,
		// and Medium and every later constant fall into the second branch, so inserting or moving
		// constants changes the result.
		return ordinal() <= Small.ordinal() ? TimeSeriesStoreOptimizationTarget.LOW_MEMORY_FOOTPRINT
				: TimeSeriesStoreOptimizationTarget.HIGH_PERFORMANCE;
	}

	public enum TimeSeriesStoreOptimizationTarget {
		LOW_MEMORY_FOOTPRINT, HIGH_PERFORMANCE
	}

	public String getSerializationString() {
		return serializationString;
	}

	/**
	 * Returns null both for null input and for text matching no tier; for example "MEDIUM" and
	 * "medium" both give Medium.
	 */
	public static MemoryCategory fromSerializationString(final String serializationString) {
		if (serializationString == null) {
			return null;
		}
		for (final MemoryCategory memoryCategory : MemoryCategory.values()) {
			final String other = memoryCategory.getSerializationString();
			if (other.equalsIgnoreCase(serializationString)) {
				return memoryCategory;
			}
		}
		return null;
	}

	/**
	 * Checks run in a fixed order: the Unsupported and xxLarge tiers always get a Warning whatever
	 * the hardware, then the 32-bit heap limit, then heap against physical memory, then physical
	 * memory against the recommendation.
	 */
	public VerificationResult verifyMemory(final long systemMemoryInMB, final ServerSetupMessages serverSetupMessages, final boolean is64Bit) {
		if(this == Unsupported){
			return new VerificationResult(MessageType.Warning, serverSetupMessages.unsupportedMemorySetupWarning());
		}
		if (this == xxLarge) {
			return new VerificationResult(MessageType.Warning, serverSetupMessages.xxLargeMemorySetupWarning());
		}
		// On a 32-bit system any heap above 1280 MB is an Error; Demo (512/1024) passes, while
		// Small already fails on its 2304 MB backend heap.
		if (!is64Bit && (getBackendHeapInMB() > MEM_MAX_PHYSICAL_MB_CLIENT || getFrontendHeapInMB() > MEM_MAX_PHYSICAL_MB_CLIENT)) {
			return new VerificationResult(MessageType.Error, serverSetupMessages.tooLessMemoryOn32BitServerForSmall());
		} else if (systemMemoryInMB <= this.totalHeapInMB) {
			// heap is at least as large as physical memory
			final String heapSize = formatInGigabyte(this.totalHeapInMB);
			final String memoryAvailable = formatInGigabyte(systemMemoryInMB);
			// Reached when physical memory does not exceed the total heap; for example Medium
			// (6144 MB heap) on a 6000 MB machine.
			return new VerificationResult(MessageType.Error, serverSetupMessages.tooLessPhysicalMemory(heapSize, memoryAvailable));
		} else if (systemMemoryInMB < this.recommendedPhysicalMemoryInMB) {
			// heap is less then physical memory, but below the recommended physical memory
			final long remaining = systemMemoryInMB - this.totalHeapInMB;
			// What the operating system keeps after the heap; for example Medium on 7000 MB leaves
			// 856 MB, shown in megabytes, while Large (12288 MB heap) on 14000 MB leaves 1712 MB,
			// shown as about 1.67 GiB.
			final String remainingString;
			if (remaining < 1024) {
				remainingString = TextUtils.formatValueWithUnit(remaining, CommonUnit.Megabyte);
			} else {
				remainingString = formatInGigabyte(remaining);
			}
			return new VerificationResult(MessageType.Warning, serverSetupMessages.tooLessMemoryForOperatingSystem(remainingString));
		} else {
			// Information only when physical memory reaches at least the recommended amount.
			return new VerificationResult(MessageType.Information, serverSetupMessages.memorySetupOk());
		}
	}

	public static String formatInGigabyte(final long memoryInMB) {
		// Converts megabytes to gigabytes by dividing by 1024, so 3584 becomes 3.5.
		return TextUtils.formatValueWithUnit(((double) memoryInMB) / 1024.0, 1, CommonUnit.Gigabyte);
	}

	public VerificationResult verifyCPU(final int physicalCores, final ServerSetupMessages serverSetupMessages) {
		// Never yields an Error, so CPU shortage alone cannot stop getBestMatchingCategory;
		// Unsupported's -1 cores can never trigger the warning.
		if (physicalCores < this.recommendedPhysicalCores) {
			return new VerificationResult(MessageType.Warning, serverSetupMessages.tooLessCPUCores(this.recommendedPhysicalCores, physicalCores));
		} else {
			// Success carries no message text.
			return new VerificationResult(MessageType.Information, null);
		}
	}

	public int getFrontendPermSize() {
		return getPermSizeForHeap(getFrontendHeapInMB());
	}

	public int getBackendPermSize() {
		return getPermSizeForHeap(getBackendHeapInMB());
	}

	/**
	 * A heap of at least INCREASED_PERM_SIZE_THRESHOLD MB gets 256 MiB, anything smaller 128; for
	 * example Medium's 4096 MB backend gets 256, its 2048 MB frontend 128.
	 */
	private int getPermSizeForHeap(final int heapSize) {
		int permSize = DEFAULT_PERM_SIZE;
		if (heapSize >= INCREASED_PERM_SIZE_THRESHOLD) {
			permSize = INCREASED_PERM_SIZE;
		}
		return permSize;
	}

	public static boolean checkIfPotentiallyUndersized(final int backendHeapSize, final long physicalMemorySizeInMB) {
		// True when the backend heap is no larger than Demo's 1024 MB while the machine has at
		// least Small's recommended 3584 MB; for example 1024 MB heap on 8192 MB gives true.
		return backendHeapSize <= getDefault().getBackendHeapInMB() && physicalMemorySizeInMB >= Small.getRecommendedPhysicalMemoryInMB();
	}

	/**
	 * Detects the category that best matches the given hardware.
	 * 
	 * @param physicalMemoryInMB the physical memory in MB
	 * @param physicalCores the number of physical cores
	 * @param is64Bit whether the server runs on a 64-bit system
	 * @return MemoryCategory or null if none is matching
	 */
	public static MemoryCategory getBestMatchingCategory(final long physicalMemoryInMB, final int physicalCores, final boolean is64Bit) {
		// Later tiers that fully pass overwrite earlier ones, and tiers that only warn are kept as
		// a fallback. Example with 64-bit, 8192 MB and 8 cores: Demo, Small and Medium all pass,
		// Large's 12288 MB heap exceeds 8192 and gives an Error, the loop stops, and Medium is
		// returned.
		MemoryCategory lastAcceptedStrategy = null;
		MemoryCategory lastNotRecommendedStrategy = null;
		for (final MemoryCategory memoryCategory : MemoryCategory.values()) {
			// Skipped because verifyMemory always warns for this tier, which would otherwise make
			// it a fallback choice.
			if (memoryCategory == Unsupported) {
				continue;
			}
			if (memoryCategory == xxLarge) {
				continue;
			}
			// Only the result types are read in this loop, so the message texts are never used.
			final ServerSetupMessages serverSetupMessages = new DummyServerSetupMessage();

			final VerificationResult resultCpu = memoryCategory.verifyCPU(physicalCores, serverSetupMessages);
			final VerificationResult resultMemory = memoryCategory.verifyMemory(physicalMemoryInMB, serverSetupMessages, is64Bit);

			final boolean validStrategy = resultCpu.getType() == MessageType.Information
					&& resultMemory.getType() == MessageType.Information;
			if (validStrategy) {
				lastAcceptedStrategy = memoryCategory;
			} else if (resultCpu.getType() == MessageType.Error || resultMemory.getType() == MessageType.Error) {
				// An Error ends the search, since each later tier has a larger heap than this one.
				break;
			} else {
				lastNotRecommendedStrategy = memoryCategory;
			}
		}
		// Null only when the first checked tier, Demo, already gives an Error, for example on a
		// machine with at most 1536 MB.
		return lastAcceptedStrategy != null ? lastAcceptedStrategy : lastNotRecommendedStrategy;
	}

	/**
	 * Pairs a message type with an optional text; isValid also accepts Warning, unlike
	 * getBestMatchingCategory, which requires Information.
	 */
	public static class VerificationResult {
		private final MessageType type;
		private final String text;

		public VerificationResult(final MessageType type, final String text) {
			this.type = type;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public MessageType getType() {
			return type;
		}

		public boolean isValid() {
			return this.type == MessageType.Information || this.type == MessageType.Warning;
		}

	}

	/**
	 * Heap size in MB from which getPermSizeForHeap switches to INCREASED_PERM_SIZE.
	 */
	public static int INCREASED_PERM_SIZE_THRESHOLD = 3022;
	public static int DEFAULT_PERM_SIZE = 128; // 128 MiB
	public static int INCREASED_PERM_SIZE = 256; // 256 MiB

	public static int AVERAGE_NODES_FOR_TRANSACTION_LIMITS = 100;
}
