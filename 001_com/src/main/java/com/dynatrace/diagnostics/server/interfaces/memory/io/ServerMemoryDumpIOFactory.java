package com.dynatrace.diagnostics.server.interfaces.memory.io;

public class ServerMemoryDumpIOFactory extends BaseMemoryDumpIOFactory {

	private boolean inProcessPostProcessingAllowed = true;
	
	// 200 MB
	private static long maxUseableMemory = 209715200L; 
	// 100 MB
	private static long minUseableMemory = 104857600L;
	
	
	// ****************************************************************
	// *** Constructors ***
	// ****************************************************************

	public ServerMemoryDumpIOFactory (boolean inProcessPostProcessingAllowed) {
		this.inProcessPostProcessingAllowed = inProcessPostProcessingAllowed;
	}
	
	
	// ****************************************************************
	// *** public methods ***
	// ****************************************************************

	
	@Override
	public boolean isInProcessPostProcessingAllowed() {
		return this.inProcessPostProcessingAllowed;
	}
	
	public void setInProcessPostProcessingAllowed(
			boolean inProcessPostProcessingAllowed) {
		this.inProcessPostProcessingAllowed = inProcessPostProcessingAllowed;
	}
	
	@Override
	public MemoryDumpWriterInput getWriterInputParams(boolean allowInProcessPostProcessing) {
		// get max and total memory
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		
		// Free heap plus heap not yet claimed from the OS; e.g. max 1024 MB, total 512 MB and free
		// 100 MB give 612 MB.
		long freeMemAdjusted = freeMem + (maxMem - totalMem);
		
		MemoryDumpWriterInput input = new MemoryDumpWriterInput();
		
		// set max memory
		input.setMaxMemory(maxMem);

		if (allowInProcessPostProcessing) {
			// in-process post-processing
			// use 80% of free memory
			input.setUseableMemory((long)((double)freeMemAdjusted * 0.8));
			
		} else {
			// off-line (spool-process) post-processing
			// do not use any fractions here; if free memory is abundant use constants
			// otherwise use a smaller number to avoid ending-up in swapping
			if (((freeMemAdjusted - maxUseableMemory) >= minUseableMemory)) {
				input.setUseableMemory(maxUseableMemory);	
			} else if (((freeMemAdjusted - minUseableMemory) >= minUseableMemory)) {
				input.setUseableMemory(minUseableMemory);	
			} else {
				input.setUseableMemory(freeMemAdjusted / 2);
			}	
		}
		
		return input;
	}
}
