package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Heap sizes and counts taken before the dump. Both the client-server and the memory dump
 * serializers write this class, so a field change affects both formats.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
public class MemoryDumpMainOverviewInfo {
	
	private long heapMaxSizeBeforeDump = 0L;
	
	private long heapTotalSizeBeforeDump = 0L;
	
	private long heapFreeSizeBeforeDump = 0L;
	
	// The class count is an int, while object and reference counts are long.
	private int numberClasses = 0;

	private long numberObjects = 0L;
	
	private long numberReferences = 0L;
	
	// Defaults to -1, meaning not available, unlike the other fields, which start at 0.
	private long processMemory = -1L;

	// the biggest classes by their instances' shallow size, descending, and those sizes; null if not known
	private String[] topClassesByShallowSize = null;

	private long[] topClassSizes = null;
	
	
	/**
	 * The amount of physical memory the JVM process occupies
	 * 
	 * @return -1 if not supported / not available
	 */
	public long getProcessMemory() {
		return processMemory;
	}
	
	
	public void setProcessMemory(long processMemory) {
		this.processMemory = processMemory;
	}
	
	
    public long getHeapMaxSizeBeforeDump() {
        return heapMaxSizeBeforeDump;
    }

    public void setHeapMaxSizeBeforeDump(long heapMaxSizeBeforeDump) {
        this.heapMaxSizeBeforeDump = heapMaxSizeBeforeDump;
    }


    public long getHeapTotalSizeBeforeDump() {
        return heapTotalSizeBeforeDump;
    }


    public void setHeapTotalSizeBeforeDump(long heapTotalSizeBeforeDump) {
        this.heapTotalSizeBeforeDump = heapTotalSizeBeforeDump;
    }


    public long getHeapFreeSizeBeforeDump() {
        return heapFreeSizeBeforeDump;
    }


    public void setHeapFreeSizeBeforeDump(long heapFreeSizeBeforeDump) {
        this.heapFreeSizeBeforeDump = heapFreeSizeBeforeDump;
    }


    public int getNumberClasses() {
        return numberClasses;
    }


    public void setNumberClasses(int numberClasses) {
        this.numberClasses = numberClasses;
    }


    public long getNumberObjects() {
        return numberObjects;
    }


    public void setNumberObjects(long numberObjects) {
        this.numberObjects = numberObjects;
    }


    public long getNumberReferences() {
        return numberReferences;
    }


    public void setNumberReferences(long numberReferences) {
        this.numberReferences = numberReferences;
    }
    

    /** The names of the biggest classes by the shallow size of their instances, biggest first; null if not known. */
    public String[] getTopClassesByShallowSize() {
        return topClassesByShallowSize;
    }

    public void setTopClassesByShallowSize(String[] topClassesByShallowSize) {
        this.topClassesByShallowSize = topClassesByShallowSize;
    }

    /** The shallow sizes of {@link #getTopClassesByShallowSize()}'s classes, in the same order. */
    public long[] getTopClassSizes() {
        return topClassSizes;
    }

    public void setTopClassSizes(long[] topClassSizes) {
        this.topClassSizes = topClassSizes;
    }
}
