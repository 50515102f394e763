/*
 * Implements ServerSetupMessages with each of its methods returning an empty string, so no memory,
 * CPU or edition warning text is produced.
 */
package com.dynatrace.diagnostics.sdk;

public class DummyServerSetupMessage implements ServerSetupMessages {

	@Override
	public String tooLessPhysicalMemory(String os, String memory) {
		return "";
	}

	@Override
	public String tooLessMemoryForOperatingSystem(String os) {
		return "";
	}

	@Override
	public String memorySetupOk() {
		return "";
	}

	@Override
	public String unsupportedMemorySetupWarning() {
		return "";
	}

	/**
	 * Both core counts are ignored; the result is empty even when fewer cores than recommended are
	 * passed.
	 */
	@Override
	public String tooLessCPUCores(int cores, int recommmended) {
		return "";
	}

	@Override
	public String xxLargeMemorySetupWarning() {
		return "";
	}
	
	@Override
	public String tooLessMemoryOn32BitServerForSmall() {
		return "";
	}
}
