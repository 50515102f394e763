package com.dynatrace.diagnostics.sdk;

/**
 * Texts that tell the outcome of checking a server's memory and CPU setup.
 */
public interface ServerSetupMessages {

	String tooLessPhysicalMemory(String os, String memory);

	String tooLessMemoryForOperatingSystem(String os);

	String memorySetupOk();

	String unsupportedMemorySetupWarning();

	String tooLessCPUCores(int cores, int recommmended);

	String xxLargeMemorySetupWarning();

	String tooLessMemoryOn32BitServerForSmall();
}
